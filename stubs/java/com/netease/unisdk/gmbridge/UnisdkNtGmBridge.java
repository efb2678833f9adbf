/*
 * Stand-in for the GM question page bridge: the page is a web service, not rebuilt, so the bridge
 * only opens it in a browser with the app code and the test flag.
 */
package com.netease.unisdk.gmbridge;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class UnisdkNtGmBridge {
    private static String indexPage = "";

    public static void setIndexPage(String page) {
        indexPage = page;
    }

    public static void openBrowser(Activity activity, String url, String appCode, boolean isTest) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url + indexPage));
        intent.putExtra("app_code", appCode);
        intent.putExtra("is_test", isTest);
        activity.startActivity(intent);
    }
}

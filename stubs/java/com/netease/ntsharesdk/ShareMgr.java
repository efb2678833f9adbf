/*
 * Stand-in for the NetEase share SDK, which no registry serves. The platforms are other apps and
 * are not rebuilt: a share hands its values to the platform's app with an ACTION_SEND intent.
 */
package com.netease.ntsharesdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Parcelable;

import java.util.Map;

public class ShareMgr {
    private static final ShareMgr inst = new ShareMgr();
    private static final Map<String, String> PACKAGES =
            Map.of("Yixin", "im.yixin", "Weixin", "com.tencent.mm", "Weibo", "com.sina.weibo");
    private Context context;
    private OnShareEndListener listener;

    public static ShareMgr getInst() {
        return inst;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setShareEndListener(OnShareEndListener listener) {
        this.listener = listener;
    }

    /** Whether the platform's app is installed. */
    public Boolean hasPlatform(String platform) {
        try {
            context.getPackageManager().getPackageInfo(PACKAGES.get(platform), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void share(ShareArgs args, String platform) {
        if (!hasPlatform(platform)) {
            args.failMsg = platform + " is not installed";
            listener.onShareEnd(platform, 2, args);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(PACKAGES.get(platform));
        for (Map.Entry<String, Object> e : args.values.entrySet()) {
            Object value = e.getValue();
            if (value instanceof Parcelable) intent.putExtra(e.getKey(), (Parcelable) value);
            else if (value instanceof Integer) intent.putExtra(e.getKey(), (int) (Integer) value);
            else intent.putExtra(e.getKey(), String.valueOf(value));
        }
        context.startActivity(intent);
        listener.onShareEnd(platform, 0, args);
    }
}

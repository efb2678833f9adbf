/*
 * Stand-in for the native side of the cocos2d-x engine, which is not rebuilt: AppActivity's
 * native calls are answered under Robolectric by logging each under one tag with its arguments.
 */
package org.cocos2dx.lib;

import android.util.Log;

import org.cocos2dx.lua.AppActivity;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

@Implements(AppActivity.class)
public class ShadowAppActivity extends ShadowActivity {
    public static final String TAG = "engine";

    static void call(String name, Object... args) {
        Log.i(TAG, name + Arrays.toString(args));
    }

    @Implementation
    protected static void nativeNetworkChangedCallback(String type, int state) {
        call("nativeNetworkChangedCallback", type, state);
    }

    @Implementation
    protected static void nativeLocationCallback(double longitude, double latitude) {
        call("nativeLocationCallback", longitude, latitude);
    }

    @Implementation
    protected static void shareCallback(int type, String msg) {
        call("shareCallback", type, msg);
    }

    @Implementation
    protected static void onEndMakeImage(String saveFname) {
        call("onEndMakeImage", saveFname);
    }

    @Implementation
    protected static void onNativeLowMemoryWarning(int level) {
        call("onNativeLowMemoryWarning", level);
    }
}

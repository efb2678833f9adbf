/*
 * Stand-in for the NetEase push SDK, which no registry serves. The push server is not rebuilt:
 * the device id that it would give is made here once and kept.
 */
package com.netease.pushclient;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {
    static Context context;

    public static void init(Context context) {
        PushManager.context = context.getApplicationContext();
    }

    private static SharedPreferences prefs() {
        return context.getSharedPreferences("push_device", Context.MODE_PRIVATE);
    }

    public static void startService() {
        if (!prefs().contains("dev_id")) prefs().edit().putString("dev_id", UUID.randomUUID().toString()).apply();
    }

    public static String getDevId() {
        return context == null ? null : prefs().getString("dev_id", null);
    }
}

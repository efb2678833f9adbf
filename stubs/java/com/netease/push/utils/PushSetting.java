/*
 * Stand-in for the NetEase push SDK, which no registry serves: keeps the local alarms and the set
 * of their names in SharedPreferences.
 */
package com.netease.push.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.inner.pushclient.NativePushData;

import java.util.HashSet;
import java.util.Set;

public class PushSetting {
    private static SharedPreferences prefs(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static Set<String> getNativePushNames(Context context) {
        return new HashSet<String>(prefs(context, "native_push").getStringSet("names", new HashSet<String>()));
    }

    public static void setNativePushNames(Context context, Set<String> names) {
        prefs(context, "native_push").edit().putStringSet("names", names).apply();
    }

    public static void rmNativePushNames(Context context, String name) {
        Set<String> names = getNativePushNames(context);
        names.remove(name);
        setNativePushNames(context, names);
        prefs(context, name).edit().clear().apply();
    }

    /** The alarm kept under that name, or null. */
    public static NativePushData getNativeNotification(Context context, String name) {
        SharedPreferences p = prefs(context, name);
        if (!p.contains("id")) return null;
        NativePushData data = new NativePushData(name);
        data.id = p.getInt("id", 0);
        data.title = p.getString("title", null);
        data.msg = p.getString("msg", null);
        data.sound = p.getString("sound", null);
        data.hour = p.getInt("hour", 0);
        data.minute = p.getInt("minute", 0);
        data.timeZone = p.getString("timeZone", null);
        data.weekRepeat = p.getInt("weekRepeat", 0);
        data.onceUnixtime = p.getLong("onceUnixtime", 0);
        return data;
    }

    public static void setNativeNotification(Context context, NativePushData data) {
        prefs(context, data.name).edit().putInt("id", data.id).putString("title", data.title)
                .putString("msg", data.msg).putString("sound", data.sound).putInt("hour", data.hour)
                .putInt("minute", data.minute).putString("timeZone", data.timeZone)
                .putInt("weekRepeat", data.weekRepeat).putLong("onceUnixtime", data.onceUnixtime).apply();
    }
}

/*
 * Stand-in for the NetEase push SDK, which no registry serves: sets up and starts local alarms,
 * each kept by PushSetting under "nn_" + its id. Every call before PushManager.init fails.
 */
package com.netease.pushclient;

import com.netease.inner.pushclient.NativePushData;
import com.netease.push.utils.PushSetting;

import java.util.Set;

public class NativePushManager {
    private static NativePushData load(String id) {
        return PushManager.context == null ? null : PushSetting.getNativeNotification(PushManager.context, "nn_" + id);
    }

    private static boolean save(NativePushData data) {
        if (data == null) return false;
        PushSetting.setNativeNotification(PushManager.context, data);
        return true;
    }

    public static boolean newAlarm(String id, String title, String msg, String sound) {
        if (PushManager.context == null) return false;
        NativePushData data = new NativePushData("nn_" + id);
        data.createPushID(PushManager.context);
        data.title = title;
        data.msg = msg;
        data.sound = sound;
        return save(data);
    }

    public static boolean setAlarmTime(String id, int hour, int minute, String timeZone) {
        NativePushData data = load(id);
        if (data != null) {
            data.hour = hour;
            data.minute = minute;
            data.timeZone = timeZone;
        }
        return save(data);
    }

    public static boolean setWeekRepeat(String id, int weekRepeat) {
        NativePushData data = load(id);
        if (data != null) data.weekRepeat = weekRepeat;
        return save(data);
    }

    public static boolean setOnceUnixtime(String id, long unixtime) {
        NativePushData data = load(id);
        if (data != null) data.onceUnixtime = unixtime;
        return save(data);
    }

    public static boolean startAlarm(String id) {
        NativePushData data = load(id);
        if (data == null) return false;
        data.startAlarm(PushManager.context);
        Set<String> names = PushSetting.getNativePushNames(PushManager.context);
        names.add(data.name);
        PushSetting.setNativePushNames(PushManager.context, names);
        return true;
    }

    public static boolean stopPush(String id) {
        NativePushData data = load(id);
        if (data == null) return false;
        data.stopAlarm(PushManager.context);
        PushSetting.rmNativePushNames(PushManager.context, data.name);
        return true;
    }
}

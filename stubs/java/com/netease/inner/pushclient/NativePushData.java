/*
 * Stand-in for the NetEase push SDK, which no registry serves. Local alarms are Android's own
 * work, so this one works for real: an alarm scheduled with AlarmManager.
 */
package com.netease.inner.pushclient;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;
import java.util.TimeZone;

public class NativePushData {
    public final String name;
    public int id;
    public String title;
    public String msg;
    public String sound;
    public int hour;
    public int minute;
    public String timeZone;
    /** Bit 0 Monday to bit 6 Sunday; 0 fires once, at onceUnixtime. */
    public int weekRepeat;
    public long onceUnixtime;

    public NativePushData(String name) {
        this.name = name;
    }

    /** The id follows from the name, so that the same name always reaches the same alarm. */
    public void createPushID(Context context) {
        id = name.hashCode();
    }

    private PendingIntent alarmIntent(Context context) {
        Intent intent = new Intent(context, AlarmReceiver.class).putExtra("name", name);
        return PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /** The first firing after now, in milliseconds. */
    long nextTime(long now) {
        if ((weekRepeat & 0x7f) == 0) return onceUnixtime * 1000L;
        Calendar time = Calendar.getInstance(TimeZone.getTimeZone(timeZone));
        time.setTimeInMillis(now);
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minute);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        while (time.getTimeInMillis() <= now
                || (weekRepeat & 1 << (time.get(Calendar.DAY_OF_WEEK) + 5) % 7) == 0) {
            time.add(Calendar.DAY_OF_MONTH, 1);
        }
        return time.getTimeInMillis();
    }

    public void startAlarm(Context context) {
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarms.set(AlarmManager.RTC_WAKEUP, nextTime(System.currentTimeMillis()), alarmIntent(context));
    }

    public void stopAlarm(Context context) {
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(alarmIntent(context));
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
    }
}

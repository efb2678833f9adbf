/*
 * Stand-in for the NetEase push SDK, which no registry serves: posts a local alarm's notification
 * when it fires, and schedules a repeating one again.
 */
package com.netease.inner.pushclient;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.netease.push.utils.PushSetting;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        NativePushData data = PushSetting.getNativeNotification(context, intent.getStringExtra("name"));
        if (data == null) return;
        Notification notification = new Notification.Builder(context).setContentTitle(data.title)
                .setContentText(data.msg).setSmallIcon(android.R.drawable.ic_dialog_info)
                .setAutoCancel(true).build();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(data.id, notification);
        if (data.weekRepeat != 0) data.startAlarm(context);
    }
}

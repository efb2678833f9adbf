/*
 * Tests of local push notifications: scripts schedule named alarms that post a notification when
 * they fire. An alarm is set for a given time or after a delay, to fire once, daily or weekly, and
 * scripts can stop one or all of them. Each test launches the app, runs pushInit and inspects
 * AlarmManager through its shadow. Names come back with an nn_ prefix, and PushSetting keeps the
 * set of scheduled names.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;

import com.netease.push.utils.PushSetting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * A day in seconds, since push times are Unix seconds.
     */
    private static final long DAY = 86400;
    private AppActivity app;
    private ShadowAlarmManager alarms;
    // Two days and an hour from now, on a whole minute, in Unix seconds.
    private int target;

    @Before
    public void launch() throws Exception {
        app = Launch.app();
        AppActivity.pushInit();
        alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // Dividing milliseconds by 60000 and multiplying by 60 floors the time to the minute in
        // seconds: 125000 ms gives 120 s.
        target = (int) (Calendar.getInstance().getTimeInMillis() / 60000 * 60 + 2 * DAY + 3600);
    }

    private Map<String, ShadowAlarmManager.ScheduledAlarm> scheduled() {
        Map<String, ShadowAlarmManager.ScheduledAlarm> byName = new HashMap<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Alarms are keyed by the name extra of their saved PendingIntent, so if two alarms
            // shared a name, only the last would be kept.
            byName.put(shadowOf(alarm.operation).getSavedIntent().getStringExtra("name"), alarm);
        }
        return byName;
    }

    @Test
    public void pushStartAtSchedulesAndFires() {
        // Repeat 0 means once, 1 daily and 2 weekly.
        assertTrue(AppActivity.pushStartAt("once", "Title", "Msg", target, 0));
        assertTrue(AppActivity.pushStartAt("daily", "Title", "Msg", target, 1));
        assertTrue(AppActivity.pushStartAt("weekly", "Title", "Msg", target, 2));
        // A one-off time three days back, about 23 hours before now, is refused and never
        // scheduled.
        assertFalse(AppActivity.pushStartAt("past", "Title", "Msg", target - 3 * (int) DAY, 0));
        Map<String, ShadowAlarmManager.ScheduledAlarm> byName = scheduled();
        assertEquals(Set.of("nn_once", "nn_daily", "nn_weekly"), byName.keySet());
        assertEquals(target * 1000L, byName.get("nn_once").triggerAtTime);
        // A daily alarm moves to its first coming time of day: target minus two days is one hour
        // from now. The weekly alarm stays at target, which already falls within a week.
        assertEquals((target - 2 * DAY) * 1000L, byName.get("nn_daily").triggerAtTime);
        assertEquals(target * 1000L, byName.get("nn_weekly").triggerAtTime);

        alarms.fireAlarm(byName.get("nn_daily"));
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Title", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Msg", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
        // After firing, the daily alarm stays scheduled.
        assertTrue(scheduled().containsKey("nn_daily"));
    }

    @Test
    public void pushStopAndStopAll() {
        AppActivity.pushStartAfter("a", "Title", "Msg", 600, 0);
        AppActivity.pushStartAfter("b", "Title", "Msg", 600, 1);
        assertTrue(AppActivity.pushStop("a"));
        // Stopping an unknown name still returns true.
        assertTrue(AppActivity.pushStop("unknown"));
        assertEquals(Set.of("nn_b"), scheduled().keySet());
        // The stored names follow the alarms.
        assertEquals(Set.of("nn_b"), PushSetting.getNativePushNames(app));
        assertTrue(AppActivity.pushStopAll());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertTrue(PushSetting.getNativePushNames(app).isEmpty());
    }

    @Test
    public void regIdIsKept() {
        String id = AppActivity.getRegId();
        assertNotNull(id);
        AppActivity.pushInit();
        assertEquals(id, AppActivity.getRegId());
    }
}

package org.cocos2dx.lua;

import android.content.Context;
import android.content.Intent;

import org.cocos2dx.lib.ShadowAppActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Starts the game as Android does, and reads what reached the engine and the SDK. */
class Launch {
    static ActivityController<AppActivity> controller() throws Exception {
        // AppActivity's setup runs once a process: a new launch is a new process.
        Field isinit = AppActivity.class.getDeclaredField("isinit");
        isinit.setAccessible(true);
        isinit.set(null, false);
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return Robolectric.buildActivity(AppActivity.class, launch).setup();
    }

    /** A private field of a stand-in, for what it was handed. */
    static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    static AppActivity app() throws Exception {
        return controller().get();
    }

    /** The messages logged under the tag, in order; "engine" holds the scripts' native calls. */
    static List<String> log(String tag) {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) messages.add(item.msg);
        return messages;
    }

    static List<String> engine() {
        return log(ShadowAppActivity.TAG);
    }
}

/*
 * Helpers the tests share: they build a freshly launched AppActivity, read private fields and the
 * Robolectric log, advance the main looper and write test images. A test calls controller or app
 * first, then idle to run posted work, then engine or log to see which native or SDK calls
 * happened, in the order they were logged.
 */
package org.cocos2dx.lua;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import org.cocos2dx.lib.ShadowAppActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Starts the game as Android does, and reads what reached the engine and the SDK. */
class Launch {
    /**
     * The activity is built from the package's launch intent, and setup takes it through create,
     * start, resume and visible.
     */
    static ActivityController<AppActivity> controller() throws Exception {
        // AppActivity's setup runs once a process: a new launch is a new process.
        Field isinit = AppActivity.class.getDeclaredField("isinit");
        isinit.setAccessible(true);
        isinit.set(null, false);
        Context context = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage returns null if the manifest declares no launcher activity.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return Robolectric.buildActivity(AppActivity.class, launch).setup();
    }

    /** A private field of a stand-in, for what it was handed. */
    static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the object's own runtime class, so a field declared in a
        // superclass throws NoSuchFieldException.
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
        // The returned list is a copy taken at call time, so a later call is needed to see newer
        // messages.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) messages.add(item.msg);
        return messages;
    }

    static List<String> engine() {
        return log(ShadowAppActivity.TAG);
    }

    /** Runs what the main looper has due in that time. */
    static void idle(long millis) {
        // Advances Robolectric's clock for the main looper and runs the tasks that fall due,
        // taking no real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Writes a PNG of that size to the file. */
    static File writeImage(File file, int width, int height) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A new ARGB_8888 bitmap is fully transparent; PNG is lossless, so the quality of 100
            // is ignored.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}

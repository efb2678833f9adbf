/*
 * Tests of what launch sets up: the content view holds the game view with a brand page above it,
 * and the SDK and share managers receive the view and the activity. The crash handler also becomes
 * the default handler, with project h22. The brand page tests drive the page with taps and
 * setHide. The crash test makes a thread die and reads the report the handler writes.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.netease.androidcrashhandler.AndroidCrashHandler;
import com.netease.ntsharesdk.ShareMgr;
import com.netease.ntunisdk.base.SdkMgr;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void start() throws Exception {
        AppActivity app = Launch.app();
        FrameLayout content = app.findViewById(android.R.id.content);
        assertEquals(2, content.getChildCount());
        assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        // Private fields show what the managers were handed: the game view for SdkMgr, and the
        // activity as both context and listener for ShareMgr.
        assertSame(content.getChildAt(0), Launch.field(SdkMgr.getInst(), "glView"));
        assertSame(app, Launch.field(ShareMgr.getInst(), "context"));
        assertSame(app, Launch.field(ShareMgr.getInst(), "listener"));
        assertSame(AndroidCrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        assertTrue(AndroidCrashHandler.getInstance().getNetworkUtils().getDefaultPostEntity().toString()
                .contains("project=h22"));
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // A lone ACTION_UP at 0,0, with no ACTION_DOWN before it, is what counts as a tap here.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void brandPageGoesAfterDelayAndSetHide() throws Exception {
        FrameLayout content = Launch.app().findViewById(android.R.id.content);
        View brandPage = content.getChildAt(1);
        Launch.idle(3500);
        tap(brandPage);
        // A tap after 3.5 s but before setHide leaves the page in place; after setHide, it goes
        // within 1.5 s.
        Launch.idle(1500);
        assertEquals(brandPage, content.getChildAt(1));
        AppActivity.setHide();
        Launch.idle(1500);
        assertEquals(1, content.getChildCount());
    }

    @Test
    public void brandPageTapAfterSetHideEndsIt() throws Exception {
        FrameLayout content = Launch.app().findViewById(android.R.id.content);
        View brandPage = content.getChildAt(1);
        AppActivity.setHide();
        Launch.idle(1500);
        // setHide alone keeps the page for at least 1.5 s; a tap then removes it within 1.1 s.
        assertEquals(brandPage, content.getChildAt(1));
        tap(brandPage);
        Launch.idle(1100);
        assertEquals(1, content.getChildCount());
    }

    @Test
    public void crashReportCarriesProjectAndStack() throws Exception {
        AppActivity app = Launch.app();
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        crashing.start();
        // The default handler runs on the dying thread before that thread ends, so join returns
        // only after the report is written.
        crashing.join();
        String id = AndroidCrashHandler.getInstance().getCrashIdentity();
        // The file name comes from the identity the handler drew for this crash.
        String report = new String(Files.readAllBytes(new File(app.getFilesDir(), "crash_" + id + ".txt").toPath()));
        assertTrue(report.startsWith("project=h22\n"));
        // Between the project line and the trace, the report is expected to carry a stack file
        // named after the identity, followed by its text.
        assertTrue(report.contains("file " + id + ".stack (text/plain)\ntest lua content\n"));
        assertTrue(report.contains("IllegalStateException: boom"));
    }
}

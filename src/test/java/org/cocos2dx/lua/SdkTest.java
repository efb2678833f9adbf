/*
 * Tests that the activity passes its lifecycle and results on to SdkMgr, confirms exit through the
 * SDK dialog and opens the question page. SDK calls show up under the SdkMgr log tag, and the game
 * view's resumes under the Cocos2dxGLSurfaceView tag.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SdkTest {
    @Test
    public void lifecycleReachesSdk() throws Exception {
        ActivityController<AppActivity> controller = Launch.controller();
        // getIgnoreMsg stays true through launch and pause, and turns false once the activity is
        // stopped.
        assertTrue(AppActivity.getIgnoreMsg());
        controller.pause();
        assertTrue(AppActivity.getIgnoreMsg());
        controller.stop();
        assertFalse(AppActivity.getIgnoreMsg());
        controller.restart().start().resume().newIntent(new Intent("again"));
        // Request code 7 with RESULT_OK, which is -1, as the log line shows.
        shadowOf(controller.get()).callOnActivityResult(7, Activity.RESULT_OK, null);
        assertTrue(Launch.log("SdkMgr").containsAll(List.of("handleOnResume", "handleOnPause",
                "handleOnStop", "handleOnRestart", "handleOnActivityResult 7 -1")));
        // The new intent is logged through its toString, so only the start is matched.
        assertTrue(Launch.log("SdkMgr").stream().anyMatch(m -> m.startsWith("handleOnNewIntent Intent { act=again")));
        // The launch resumes the game view; after the pause, the start (through the field that
        // the activity reads) and the resume do, and so does the resume after the new intent.
        assertEquals(4, Collections.frequency(Launch.log("Cocos2dxGLSurfaceView"), "onResume"));
    }

    @Test
    public void exitConfirmedEndsTheGame() throws Exception {
        AppActivity app = Launch.app();
        // Here tryExit returns 1, with the dialog showing.
        assertEquals(1, AppActivity.tryExit());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Confirming runs the SDK's exit and finishes the activity once the looper runs.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Launch.log("SdkMgr").contains("exit"));
        assertTrue(app.isFinishing());
    }

    @Test
    public void gmBridgeOpensQuestionPage() throws Exception {
        AppActivity app = Launch.app();
        AppActivity.openGmBridge("token", "h22", true, "https://gm.test");
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The page is the given base URL with /submit_question.html appended; the app code and
        // test flag travel as extras.
        assertEquals(Uri.parse("https://gm.test/submit_question.html"), page.getData());
        assertEquals("h22", page.getStringExtra("app_code"));
        assertTrue(page.getBooleanExtra("is_test", false));
    }
}

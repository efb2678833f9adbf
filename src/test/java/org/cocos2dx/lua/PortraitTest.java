/*
 * Tests of the portrait flow: a script asks for an image of a given name and aspect, and a chooser
 * offers picking from the album or taking a photo. The picked image is cropped in the crop
 * library's activity, and the result is saved in the files directory and reported to scripts.
 * choose and crop drive the chooser and the crop activity. They hand each activity result back to
 * the app by hand, because Robolectric records started activities but never runs them on its own.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.soundcloud.android.crop.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PortraitTest {
    /** Shows the chooser for the name and size, and picks the item. */
    private static ShadowActivity.IntentForResult choose(AppActivity app, String name, int x, int y, int item) {
        AppActivity.onStartMakeImage(name, x, y);
        // The chooser shows only after posted work runs, so 300 ms of looper time pass before the
        // latest dialog is read.
        Launch.idle(300);
        ShadowAlertDialog chooser = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("选择图片", chooser.getTitle());
        // Item 0 leads to a content pick and item 1 to a capture, as the tests below check.
        assertEquals(List.of("相册", "拍照", "取消"), List.of(chooser.getItems()));
        chooser.clickOnItem(item);
        return shadowOf(app).getNextStartedActivityForResult();
    }

    /** Runs the crop that the app started, presses done and hands its result back. */
    private static Intent crop(AppActivity app) throws Exception {
        Intent request = shadowOf(app).getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), request.getComponent().getClassName());
        // The crop activity is built from the exact request, so it sees the same input Uri and
        // extras such as aspect_x.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, request).setup().get();
        Launch.idle(300);
        cropper.findViewById(com.soundcloud.android.crop.R.id.btn_done).performClick();
        // Saving may finish on another thread, so real sleeps alternate with looper time until the
        // cropper finishes. The loop gives up after 250 rounds, about 5 seconds of sleep.
        for (int i = 0; i < 250 && !cropper.isFinishing(); i++) {
            Thread.sleep(20);
            Launch.idle(300);
        }
        // The cropper's result code and intent go back to the app together with the original
        // request, as the system would deliver them.
        shadowOf(app).receiveResult(request, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        Launch.idle(300);
        return request;
    }

    @Test
    public void albumImageIsCroppedScaledAndReported() throws Exception {
        AppActivity app = Launch.app();
        // Name head/face.png with aspect 1 by 1, picking item 0.
        ShadowActivity.IntentForResult pick = choose(app, "head/face.png", 1, 1, 0);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        File picked = Launch.writeImage(new File(app.getFilesDir(), "picked.png"), 800, 600);
        // The picked file's Uri becomes the data of the crop request.
        shadowOf(app).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals(Uri.fromFile(picked), crop(app).getData());
        Bitmap saved = BitmapFactory.decodeFile(new File(app.getFilesDir(), "face.png").getPath());
        // The saved square is 105 by 105 from an 800 by 600 pick, and it lands as face.png in the
        // files directory while scripts get the whole name back.
        assertEquals(List.of(105, 105), List.of(saved.getWidth(), saved.getHeight()));
        assertEquals(List.of("onEndMakeImage[head/face.png]"), Launch.engine());
    }

    /** Robolectric's Android has no media scanner: the camera gets the file's own Uri. */
    @Implements(MediaStore.class)
    public static class ShadowMediaScanner {
        @Implementation
        protected static Uri scanFile(ContentResolver resolver, File file) {
            return Uri.fromFile(file);
        }
    }

    @Test
    @Config(shadows = ShadowMediaScanner.class)
    public void cameraImageIsCroppedToTheAspect() throws Exception {
        AppActivity app = Launch.app();
        // Aspect 200 by 100, picking item 1; EXTRA_OUTPUT tells the camera to write to temp.jpg.
        ShadowActivity.IntentForResult shot = choose(app, "face.jpg", 200, 100, 1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertTrue(output.getPath().endsWith("/temp.jpg"));
        // A cancelled capture starts no crop.
        shadowOf(app).receiveResult(shot.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(app).getNextStartedActivityForResult());

        shot = choose(app, "face.jpg", 200, 100, 1);
        Launch.writeImage(new File(output.getPath()), 800, 600);
        // RESULT_OK comes with no data, so the app must use the output Uri it handed out, and the
        // crop input equals it.
        shadowOf(app).receiveResult(shot.intent, Activity.RESULT_OK, null);
        Intent request = crop(app);
        assertEquals(output, request.getData());
        assertEquals(200, request.getIntExtra("aspect_x", 0));
        Bitmap saved = BitmapFactory.decodeFile(new File(app.getFilesDir(), "face.jpg").getPath());
        // For x 200 and y 100, the saved image is exactly 200 by 100.
        assertEquals(List.of(200, 100), List.of(saved.getWidth(), saved.getHeight()));
    }
}

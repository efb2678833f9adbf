/*
 * Tests of sharing to a platform app: scripts pass a JSON object and a platform number, and the
 * activity sends an ACTION_SEND intent to that platform's package. It then reports shareCallback
 * with a code and a message. launchWithWeixin installs a package named com.tencent.mm, so platform
 * 1 counts as present, while platform 2 has no package and fails.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private static AppActivity launchWithWeixin() throws Exception {
        AppActivity app = Launch.app();
        PackageInfo weixin = new PackageInfo();
        weixin.packageName = "com.tencent.mm";
        // Installing a bare PackageInfo with that name is enough for hasPlatform(1) to be true.
        shadowOf(app.getPackageManager()).installPackage(weixin);
        return app;
    }

    @Test
    public void shareReachesThePlatformApp() throws Exception {
        AppActivity app = launchWithWeixin();
        File image = Launch.writeImage(new File(app.getFilesDir(), "shot.png"), 1920, 1080);
        // The JSON keys map to extras: link becomes url and desc becomes comment, while text,
        // title and to_blog keep their names.
        AppActivity.shareToPlatform("{\"text\":\"hi\",\"link\":\"https://h22.test\",\"title\":\"T\",\"desc\":\"D\","
                + "\"to_blog\":1,\"img_path\":\"" + image + "\",\"thumb_path\":\"" + image + "\"}", 1);
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.tencent.mm", sent.getPackage());
        assertEquals("hi", sent.getStringExtra("text"));
        assertEquals("https://h22.test", sent.getStringExtra("url"));
        assertEquals("T", sent.getStringExtra("title"));
        assertEquals("D", sent.getStringExtra("comment"));
        assertEquals(1, sent.getIntExtra("to_blog", 0));
        Bitmap img = sent.getParcelableExtra("img_data");
        // The 1920 by 1080 image is sent halved, at 960 by 540, and the thumbnail at width 100,
        // both as bitmaps.
        assertEquals(List.of(960, 540), List.of(img.getWidth(), img.getHeight()));
        assertEquals(100, ((Bitmap) sent.getParcelableExtra("thumb_data")).getWidth());
        // Success is reported once, with code 0.
        assertEquals(List.of("shareCallback[0, no error]"), Launch.engine());
    }

    @Test
    public void shareErrorsReachTheScripts() throws Exception {
        AppActivity app = launchWithWeixin();
        File notImage = new File(app.getFilesDir(), "note.txt");
        Files.write(notImage.toPath(), "not an image".getBytes());
        // Errors come back in call order, each with code 2. Platform 3 is unknown, and the second
        // JSON parses but lacks to_blog, which every call that gets past parsing has. The text
        // file is not an image, and platform 2 is not installed.
        AppActivity.shareToPlatform("{\"to_blog\":0}", 3);
        AppActivity.shareToPlatform("{\"text\":\"hi\"}", 1);
        AppActivity.shareToPlatform("{\"to_blog\":0,\"img_path\":\"" + notImage + "\"}", 1);
        AppActivity.shareToPlatform("{\"to_blog\":0}", 2);
        assertEquals(List.of("shareCallback[2, params platform error]", "shareCallback[2, json parse error]",
                "shareCallback[2, read img file error]", "shareCallback[2, Weibo is not installed]"), Launch.engine());
        assertTrue(AppActivity.hasPlatform(1));
        assertFalse(AppActivity.hasPlatform(2));
        // Negative platform numbers are never present.
        assertFalse(AppActivity.hasPlatform(-1));
    }
}

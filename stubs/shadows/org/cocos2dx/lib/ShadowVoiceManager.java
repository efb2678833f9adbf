/*
 * Stand-in for the native side of the cocos2d-x engine, which is not rebuilt: VoiceManager's
 * native calls are logged like AppActivity's; getTmpPath answers a temp folder with audio/ in it.
 */
package org.cocos2dx.lib;

import org.cocos2dx.lua.VoiceManager;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

@Implements(VoiceManager.class)
public class ShadowVoiceManager {
    @Implementation
    protected static void onAudioFinished(String fileName) {
        ShadowAppActivity.call("onAudioFinished", fileName);
    }

    @Implementation
    protected static void onAudioFailed(String msg) {
        ShadowAppActivity.call("onAudioFailed", msg);
    }

    @Implementation
    protected static void setVolumnProgress(int progress) {
        ShadowAppActivity.call("setVolumnProgress", progress);
    }

    @Implementation
    protected static void onPlayAudioFinished() {
        ShadowAppActivity.call("onPlayAudioFinished");
    }

    @Implementation
    protected static String getTmpPath() {
        File tmp = new File(Cocos2dxHelper.getCocos2dxWritablePath(), "tmp");
        new File(tmp, "audio").mkdirs();
        return tmp.getPath();
    }
}

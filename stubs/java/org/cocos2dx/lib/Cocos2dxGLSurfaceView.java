/*
 * Stand-in for the cocos2d-x engine's GL view. The renderer is not rebuilt, so there is no GL
 * thread: queued events run at once, and resume and pause are only logged.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
    private static final String TAG = "Cocos2dxGLSurfaceView";

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume");
    }

    @Override
    public void onPause() {
        Log.i(TAG, "onPause");
    }

    @Override
    public void queueEvent(Runnable event) {
        // The event runs on the caller's thread, while Android's GLSurfaceView passes events to
        // its render thread.
        event.run();
    }
}

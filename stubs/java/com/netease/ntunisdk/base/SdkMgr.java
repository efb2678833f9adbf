/*
 * Stand-in for the NetEase unified SDK (sign-in and billing), which no registry serves and which
 * is not rebuilt: each call is logged, and its exit dialog is a plain AlertDialog.
 */
package com.netease.ntunisdk.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;

public class SdkMgr {
    private static final String TAG = "SdkMgr";
    private static SdkMgr inst;
    private final Context context;
    private OnExitListener exitListener;
    private View glView;

    /** Called when the player confirms the exit dialog. */
    public interface OnExitListener {
        void onExit(Context context);
    }

    private SdkMgr(Context context) {
        this.context = context;
    }

    private static void log(String call) {
        Log.i(TAG, call);
    }

    public static void init(Context context) {
        inst = new SdkMgr(context);
        log("init");
    }

    public static SdkMgr getInst() {
        return inst;
    }

    public static void destroyInst() {
        inst = null;
        log("destroyInst");
    }

    public void setGlView(View view) {
        glView = view;
        log("setGlView");
    }

    public void start() {
        log("start");
    }

    public void setExitListener(OnExitListener listener) {
        exitListener = listener;
    }

    /** Shows the exit dialog on the activity the SDK was given; false when it has none. */
    public boolean showExitDialog() {
        if (!(context instanceof Activity)) return false;
        new AlertDialog.Builder(context).setMessage("Exit?")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        exitListener.onExit(context);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null).show();
        return true;
    }

    public void handleOnNewIntent(Intent intent) {
        log("handleOnNewIntent " + intent);
    }

    public void handleOnResume() {
        log("handleOnResume");
    }

    public void handleOnPause() {
        log("handleOnPause");
    }

    public void handleOnStop() {
        log("handleOnStop");
    }

    public void handleOnRestart() {
        log("handleOnRestart");
    }

    public void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
        log("handleOnActivityResult " + requestCode + " " + resultCode);
    }

    public void exit() {
        log("exit");
    }
}

/*
 * Connects the game to SdkMgr: it registers an exit listener that closes the app through
 * AppActivity, starts the SDK, and asks the SDK to show its exit dialog.
 */
package org.cocos2dx.lua;

import android.content.Context;

import com.netease.ntunisdk.base.SdkMgr;

// Joins the game to the unified SDK.
public class UniSdkWrapper {

	// The SDK calls this back when the player confirms its exit dialog.
	public static void ntRegisterCallbacks() {
		SdkMgr.getInst().setExitListener(new SdkMgr.OnExitListener() {
			@Override
			public void onExit(Context context) {
				((AppActivity)context).exitApp();
			}
		});
	}

	public static void ntInit() {
		SdkMgr.getInst().start();
	}

	// True when the SDK shows its exit dialog.
	public static boolean tryExit() {
		return SdkMgr.getInst().showExitDialog();
	}
}

/* Stand-in for the cocos2d-x engine's helper, which is not rebuilt: the writable path only. */
package org.cocos2dx.lib;

import android.content.Context;

public class Cocos2dxHelper {
    private static Context sContext;

    static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static String getCocos2dxWritablePath() {
        return sContext.getFilesDir().getAbsolutePath();
    }
}

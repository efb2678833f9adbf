/* Stand-in for NetEase's crash handler, which no registry serves: called on a crash. */
package com.netease.androidcrashhandler;

public interface MyCrashCallBack {
    void crashCallBack();
}

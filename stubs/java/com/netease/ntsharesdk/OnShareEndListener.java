/* Stand-in for the NetEase share SDK, which no registry serves: the listener of a share's end. */
package com.netease.ntsharesdk;

public interface OnShareEndListener {
    void onShareEnd(String platform, int result, ShareArgs args);
}

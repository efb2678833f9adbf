/* Stand-in for NetEase's crash handler, which no registry serves: holds the report's entity. */
package com.netease.androidcrashhandler;

public class MyNetworkUtils {
    private final MyPostEntity defaultPostEntity = new MyPostEntity();

    public MyPostEntity getDefaultPostEntity() {
        return defaultPostEntity;
    }
}

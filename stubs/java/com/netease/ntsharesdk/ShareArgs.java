/* Stand-in for the NetEase share SDK, which no registry serves: the values of one share. */
package com.netease.ntsharesdk;

import java.util.HashMap;
import java.util.Map;

public class ShareArgs {
    final Map<String, Object> values = new HashMap<String, Object>();
    String failMsg;

    public void setValue(String key, Object value) {
        values.put(key, value);
    }

    public String getFailMsg() {
        return failMsg;
    }
}

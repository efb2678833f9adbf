/* Stand-in for NetEase's crash handler, which no registry serves: the params and files of a report. */
package com.netease.androidcrashhandler;

import java.util.LinkedHashMap;
import java.util.Map;

public class MyPostEntity {
    private final Map<String, String> params = new LinkedHashMap<String, String>();
    private final StringBuilder files = new StringBuilder();

    public void setParam(String key, String value) {
        params.put(key, value);
    }

    public void setFile(String content, String fileName, String mimeType) {
        files.append("file ").append(fileName).append(" (").append(mimeType).append(")\n")
                .append(content).append('\n');
    }

    @Override
    public String toString() {
        StringBuilder report = new StringBuilder();
        for (Map.Entry<String, String> p : params.entrySet()) {
            report.append(p.getKey()).append('=').append(p.getValue()).append('\n');
        }
        return report.append(files).toString();
    }
}

/*
 * Stand-in for NetEase's crash handler, which no registry serves. Its crash server is not
 * rebuilt: the report is written to a file in the app's files directory in place of the upload.
 */
package com.netease.androidcrashhandler;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.UUID;

public class AndroidCrashHandler implements Thread.UncaughtExceptionHandler {
    private static final AndroidCrashHandler instance = new AndroidCrashHandler();
    private final MyNetworkUtils networkUtils = new MyNetworkUtils();
    private MyCrashCallBack callBack;
    private String crashIdentity;
    private File reportDir;
    private Thread.UncaughtExceptionHandler previous;

    public static AndroidCrashHandler getInstance() {
        return instance;
    }

    public MyNetworkUtils getNetworkUtils() {
        return networkUtils;
    }

    public String getCrashIdentity() {
        return crashIdentity;
    }

    public void setCallBack(MyCrashCallBack callBack) {
        this.callBack = callBack;
    }

    public void startCrashHandle(Context context) {
        reportDir = context.getFilesDir();
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable crash) {
        crashIdentity = UUID.randomUUID().toString();
        if (callBack != null) callBack.crashCallBack();
        try (PrintWriter report = new PrintWriter(new FileWriter(new File(reportDir, "crash_" + crashIdentity + ".txt")))) {
            report.print(networkUtils.getDefaultPostEntity());
            crash.printStackTrace(report);
        } catch (IOException e) {
            Log.e("AndroidCrashHandler", "report not written", e);
        }
        if (previous != null) previous.uncaughtException(thread, crash);
    }
}

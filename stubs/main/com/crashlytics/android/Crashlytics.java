// Stand-in for Crashlytics: log lines go to the Android log instead of crash reports.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    public static void log(String msg) {
        Log.d("Crashlytics", msg);
    }
}

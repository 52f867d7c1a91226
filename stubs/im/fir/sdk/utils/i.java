// Stand-in for the update/crash SDK's log helper (im.fir.sdk.utils.i) over android.util.Log.
package im.fir.sdk.utils;

import android.util.Log;

public final class i {
    private static final String TAG = "FIR";

    public static void a(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void a(String msg) {
        Log.d(TAG, msg);
    }

    public static void b(String msg) {
        Log.v(TAG, msg);
    }

    public static void c(String msg) {
        Log.e(TAG, msg);
    }
}

package b.a.a.a.g;

import android.util.Log;

/**
 * The library's log switch, set by ShazamKit.allowLogs, and its log lines.
 */
public class a {
    public static boolean a = false;

    public static void d(String message) {
        if (a) Log.d("ShazamKit", message);
    }
}

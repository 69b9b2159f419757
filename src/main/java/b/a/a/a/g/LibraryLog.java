package b.a.a.a.g;

import android.util.Log;

/**
 * The library's log switch, set by ShazamKit.allowLogs, and its log lines.
 */
public class LibraryLog {
    public static boolean enabled = false;

    public static void d(String message) {
        if (enabled) Log.d("ShazamKit", message);
    }
}

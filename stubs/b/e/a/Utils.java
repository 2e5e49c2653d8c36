package b.e.a;

import android.util.Log;

/**
 * Stand-in for the image loader's log helper (Picasso).
 */
public class Utils {
    public static void log(String owner, String verb, String logId, String extras) {
        Log.d("Picasso", owner + ' ' + verb + ' ' + logId + ' ' + extras);
    }
}

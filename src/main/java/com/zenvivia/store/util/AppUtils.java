package com.zenvivia.store.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

/**
 * The app's own helpers: its preference store and the network check.
 */
public class AppUtils {

    /** Stores value under key in the app's preferences, "HDM_Preference". */
    public static void savePreference(Context context, String key, String value) {
        // apply saves to disk in the background; the new value is readable in memory at once.
        context.getSharedPreferences("HDM_Preference", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /** Whether a network connection is up; when it is not, the user is told so. */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager counts as no network.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            return true;
        }
        // A Toast needs a thread with a Looper, so call this from the main thread.
        Toast.makeText(context, "네트워크에 연결되어 있지 않습니다. 연결 상태를 확인해 주세요.", Toast.LENGTH_LONG).show();
        return false;
    }
}

/*
 * Exposes two methods to a WebView page through @JavascriptInterface and forwards them to
 * FirebaseAnalytics. Event calls bring their parameters as a JSON string, which toBundle turns
 * into a Bundle before logEvent; user-property calls pass straight through.
 */
package app.webview.config;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * The page's analytics calls, handed on to FirebaseAnalytics.
 */
public class AnalyticsWebInterface {

    public final FirebaseAnalytics analytics;

    public AnalyticsWebInterface(Context context) {
        analytics = FirebaseAnalytics.getInstance(context);
    }

    /** Logs the event with the parameters of the JSON object jsonParams. */
    @JavascriptInterface
    public void logEvent(String name, String jsonParams) {
        // toBundle never returns null, so the event is logged even when the parameters are null or
        // not valid JSON, just with fewer or no parameters.
        analytics.logEvent(name, toBundle(jsonParams));
    }

    @JavascriptInterface
    public void setUserProperty(String name, String value) {
        analytics.setUserProperty(name, value);
    }

    private Bundle toBundle(String jsonParams) {
        Bundle bundle = new Bundle();
        if (jsonParams == null) {
            return bundle;
        }
        try {
            // Only this constructor can throw here, since get is called with keys the object
            // itself lists, so malformed text yields an empty bundle.
            JSONObject json = new JSONObject(jsonParams);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = json.get(key);
                if (value instanceof String) {
                    bundle.putString(key, (String) value);
                } else if (value instanceof Integer) {
                    bundle.putInt(key, (Integer) value);
                } else if (value instanceof Long) {
                    bundle.putLong(key, (Long) value);
                } else if (value instanceof Double) {
                    bundle.putDouble(key, (Double) value);
                } else {
                    // Booleans, nested objects, arrays and JSON null reach here and are left out
                    // of the bundle.
                    Log.w("AnalyticsWebInterface", "지원하지 않는 값 : " + key);
                }
            }
        } catch (JSONException e) {
            Log.w("AnalyticsWebInterface", "JSON 변환 실패 : " + jsonParams, e);
        }
        return bundle;
    }
}

/*
 * WebView value callback that logs the received value under the tag onReceiveValue.
 */
package app.webview;

import android.util.Log;
import android.webkit.ValueCallback;

import com.zenvivia.store.MainActivity;

public class LoggingValueCallback implements ValueCallback {
    public LoggingValueCallback(MainActivity activity) {
    }

    @Override
    public void onReceiveValue(Object value) {
        // The value must be a Boolean: any other type throws ClassCastException, and null throws
        // NullPointerException.
        Log.d("onReceiveValue", ((Boolean)value).toString());
    }
}

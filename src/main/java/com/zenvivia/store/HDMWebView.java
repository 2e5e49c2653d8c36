package com.zenvivia.store;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The app's WebView, for the layout and for popup windows.
 */
public class HDMWebView extends WebView {

    public HDMWebView(Context context) {
        super(context);
    }

    /**
     * Layout inflation uses this constructor, so it must stay.
     */
    public HDMWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

package app.webview;

import a.b.k.e_2;

import android.os.Bundle;

import com.zenvivia.store.R;

/**
 * Shows activity_hdm and calls e() on the object returned by q() right after the content view is
 * set.
 */
public class HdmActivity extends e_2 {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hdm);

        q().e();
    }
}

package app.webview;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zenvivia.store.R;

/**
 * Shows activity_hdm and hides the action bar right after the content view is set.
 */
public class HdmActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hdm);

        getSupportActionBar().hide();
    }
}

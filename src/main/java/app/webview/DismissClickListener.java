/*
 * Dialog button listener that only dismisses the dialog it was clicked in.
 */
package app.webview;

import android.content.DialogInterface;

import com.zenvivia.store.MainActivity;

public class DismissClickListener implements DialogInterface.OnClickListener {
    /**
     * The activity argument is not stored or used.
     */
    public DismissClickListener(MainActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}

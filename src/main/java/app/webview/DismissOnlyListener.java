/*
 * Dialog button listener that does nothing but dismiss the clicked dialog.
 */
package app.webview;

import android.content.DialogInterface;

import com.zenvivia.store.MainActivity;

public class DismissOnlyListener implements DialogInterface.OnClickListener {
    /**
     * The print task argument is ignored; no state is kept.
     */
    public DismissOnlyListener(MainActivity.PrintTask printTask) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}

/*
 * Dialog button listener that starts a new printer initialisation task on the print task's
 * activity, then dismisses the dialog.
 */
package app.webview;

import android.content.DialogInterface;

import com.zenvivia.store.MainActivity;

public class ExecuteTaskClickListener implements DialogInterface.OnClickListener {
    public final MainActivity.PrintTask owner;

    public ExecuteTaskClickListener(MainActivity.PrintTask printTask) {
        owner = printTask;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MainActivity activity = owner.mainActivity;
        // The new task replaces the activity's printerInitTask reference before it is executed.
        activity.printerInitTask = activity.new PrinterInitTask(false);
        activity.printerInitTask.execute();
        dialog.dismiss();
    }
}

/*
 * Builds a two-button dialog from text, colors and flags given to the constructor, and applies
 * them to the dialog_comm layout when the dialog is created. While it is shown, it sets the main
 * activity's updateInProgress flag, and the confirm or cancel button clears it. The button that
 * closed the dialog is recorded in confirmed or cancelled, which callers can read after dismissal.
 * With checkNetwork, cancel is refused while the network check fails.
 */
package app.webview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zenvivia.store.MainActivity;
import com.zenvivia.store.R;
import com.zenvivia.store.util.AppUtils;

public class CommonDialog extends Dialog {

    public Context context;

    public String title;
    public String message;

    public String confirmText;
    public String cancelText;
    public int confirmTextColor;
    public int cancelTextColor;
    public int confirmBackgroundColor;
    public int cancelBackgroundColor;
    public boolean hideCancelButton;
    public boolean checkNetwork;

    /**
     * Both start false and only a button click sets one; a dismissal by any other route leaves
     * both false.
     */
    public boolean confirmed = false;
    public boolean cancelled = false;

    public Button confirmButton;
    public Button cancelButton;
    public TextView titleView;
    public TextView messageView;

    /**
     * Only stores the values; no view exists until onCreate, so they take effect when the dialog
     * is first shown.
     */
    public CommonDialog(Context context, String title, String message, String confirmText, String cancelText, int confirmTextColor, int cancelTextColor, int confirmBackgroundColor, int cancelBackgroundColor, boolean hideCancelButton, boolean checkNetwork) {
        super(context);
        this.context = context;
        this.title = title;
        this.message = message;
        this.confirmText = confirmText;
        this.cancelText = cancelText;
        this.confirmTextColor = confirmTextColor;
        this.cancelTextColor = cancelTextColor;
        this.confirmBackgroundColor = confirmBackgroundColor;
        this.cancelBackgroundColor = cancelBackgroundColor;
        this.hideCancelButton = hideCancelButton;
        this.checkNetwork = checkNetwork;

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        // FLAG_DIM_BEHIND with dimAmount 0.6 darkens the content behind the dialog to 60 percent.
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.6f;
        getWindow().setAttributes(lpWindow);

        // 다이얼로그에 사용할 xml 파일을 불러옴.
        setContentView(R.layout.dialog_comm);

        // Both ids must exist in dialog_comm, or the setters below throw NullPointerException.
        confirmButton = findViewById(R.id.btn1);
        cancelButton = findViewById(R.id.btn2);

        confirmButton.setText(this.confirmText);
        confirmButton.setTextColor(this.confirmTextColor);
        confirmButton.setBackgroundColor(this.confirmBackgroundColor);

        cancelButton.setText(this.cancelText);
        cancelButton.setTextColor(this.cancelTextColor);
        cancelButton.setBackgroundColor(this.cancelBackgroundColor);

        titleView = findViewById(R.id.tvDialogTitle);
        messageView = findViewById(R.id.tvDialogMessage);

        titleView.setText(this.title);
        messageView.setText(this.message);

        // 해당 버튼을 누를때 확인 버튼을 누를때
        ((MainActivity)MainActivity.appThis).updateInProgress = true;
        // The flag set just above stays true until a button handler clears it.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)MainActivity.appThis).updateInProgress = false;
                confirmed = true;
                dismiss();
            }
        });

        // 해당 버튼을 누를때 취소 버튼을 누를때
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With checkNetwork, cancel does nothing until AppUtils.isNetworkConnected returns
                // true for the context, and even then it leaves updateInProgress set.
                if(checkNetwork) {
                    if(!AppUtils.isNetworkConnected(context)) {
                        return;
                    }
                } else {
                    ((MainActivity)MainActivity.appThis).updateInProgress = false;
                }
                // This is reached only after the network check passes, or when checkNetwork is
                // off.
                cancelled = true;
                dismiss();
            }
        });

        // GONE removes the cancel button from the layout, so it also takes up no space.
        if(this.hideCancelButton) {
            cancelButton.setVisibility(View.GONE);
        }
    }
}

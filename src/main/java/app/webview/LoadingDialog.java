/*
 * Shows only a spinner on a transparent window; since it is not cancelable, back presses leave it
 * up and code must dismiss it.
 */
package app.webview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ProgressBar;

/**
 * 웹뷰 로딩 중 표시하는 스피너 다이얼로그
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        setContentView(new ProgressBar(context));
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(false);
    }
}

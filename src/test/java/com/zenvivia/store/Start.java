/*
 * Starts MainActivity under Robolectric and prints what a user would see, then saves a picture of
 * the window. After setup it prints the URL the WebView last loaded and every visible button. It
 * also prints the title and message of a dialog if one is showing. Last, it draws the decor view
 * into a bitmap and writes it as a PNG file.
 */
package com.zenvivia.store;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * Starts the app as Android does, on Robolectric, and shows what is on screen: the URL the WebView
 * loaded, the buttons, any dialog, and a PNG of the window in target/start.png.
 * Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivityTest.versionChecked();

        System.out.println("WebView URL: " + shadowOf(activity.webView).getLastLoadedUrl());
        printButtons(activity.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a dialog that is still showing is reported, so one that was created and then
        // dismissed during startup is skipped.
        if (dialog != null && dialog.isShowing()) {
            // Either view can be null when the dialog uses a different layout, and the print then
            // uses an empty string for it.
            TextView title = dialog.findViewById(R.id.tvDialogTitle);
            TextView message = dialog.findViewById(R.id.tvDialogMessage);
            System.out.println("Dialog: " + (title != null ? title.getText() : "") + " / " + (message != null ? message.getText() : ""));
        }

        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. The view must have a nonzero width and
        // height by now, because createBitmap rejects zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target folder must already exist
        // there.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window: target/start.png");
    }

    /**
     * Walks the view tree depth first and prints each visible Button with its resource entry name
     * and text. Only the button's own visibility is checked, so a visible button inside a hidden
     * parent is printed as well.
     */
    private static void printButtons(View view) {
        if (view instanceof Button && view.getVisibility() == View.VISIBLE) {
            System.out.println("Button: " + view.getResources().getResourceEntryName(view.getId()) + " \"" + ((Button) view).getText() + "\"");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printButtons(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

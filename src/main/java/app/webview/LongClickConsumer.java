/*
 * Long-click listener that consumes every long press without acting on it.
 */
package app.webview;

import android.view.View;

import com.zenvivia.store.MainActivity;

public class LongClickConsumer implements View.OnLongClickListener {
    public LongClickConsumer(MainActivity activity) {
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning true marks the press as handled, so no default long-press behaviour follows.
        return true;
    }
}

/*
 * Handles the confirm click of a single-choice server picker. The checked position selects
 * development (0), production (1) or stage (2). The listener writes that server's main and sub
 * URLs into the shared ServerConfig, shows a toast, loads the login page under the new main URL
 * and sets the host button label. Afterwards the device-id cookie is set again for the main URL
 * now in effect.
 */
package app.webview;

import android.content.DialogInterface;
import android.provider.Settings;
import android.webkit.CookieManager;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.webview.config.ServerConfig;

import com.zenvivia.store.MainActivity;

public class ServerSelectListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public ServerSelectListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        ListView listView = ((AlertDialog) dialog).getListView();
        // With nothing checked this is ListView.INVALID_POSITION (-1), which matches no case, so
        // the URLs and page stay as they were.
        int position = listView.getCheckedItemPosition();

        String deviceId;

        switch (position) {

            case 0 :
            {
                ServerConfig.getInstance().mainUrl = "https://admin-dev.shop.example/front"; // 개발
                ServerConfig.getInstance().subUrl = "https://www-dev.shop.example/front"; // 개발
                Toast.makeText(activity, "개발서버 : " + ServerConfig.getInstance().mainUrl, Toast.LENGTH_LONG).show();
                // All three cases append the same login path to the newly set mainUrl.
                activity.webView.loadUrl(ServerConfig.getInstance().mainUrl + "/cu/cua/login.do");
                // Only the development server shows a label; production and stage clear it.
                activity.hostChangeButton.setText("개발");
                break;
            }
            case 1 :
            {
                ServerConfig.getInstance().mainUrl = "https://admin.shop.example/front"; // 운영
                ServerConfig.getInstance().subUrl = "https://www.shop.example/front"; // 운영
                Toast.makeText(activity, "운영서버 : " + ServerConfig.getInstance().mainUrl, Toast.LENGTH_LONG).show();
                activity.webView.loadUrl(ServerConfig.getInstance().mainUrl + "/cu/cua/login.do");
                activity.hostChangeButton.setText("");
                break;
            }
            case 2 :
            {
                ServerConfig.getInstance().mainUrl = "https://admin-stg.shop.example/front"; // 스테이지
                ServerConfig.getInstance().subUrl = "https://www-stg.shop.example/front"; // 스테이지
                Toast.makeText(activity, "스테이지서버 : " + ServerConfig.getInstance().mainUrl, Toast.LENGTH_LONG).show();
                activity.webView.loadUrl(ServerConfig.getInstance().mainUrl + "/cu/cua/login.do");
                activity.hostChangeButton.setText("");
                break;
            }
        }
        // This runs after the switch and also when no case matched, so the cookie always targets
        // the main URL that ServerConfig holds at that point.
        deviceId = Settings.Secure.getString(
                activity.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        CookieManager.getInstance().setCookie(ServerConfig.getInstance().mainUrl, "hdmStoreDeviceId=" + deviceId);
    }
}

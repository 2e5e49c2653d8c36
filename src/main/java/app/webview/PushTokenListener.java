/*
 * Runs when the Firebase instance-ID request completes. A failure is logged and nothing else
 * happens. On success it takes the push token, sets it as the Crashlytics user identifier, saves
 * it as the psId preference and sets the device-id cookie for the current main server URL.
 */
package app.webview;

import android.provider.Settings;
import android.util.Log;
import android.webkit.CookieManager;

import app.webview.config.ServerConfig;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CacheUserDataTask;
import com.crashlytics.android.core.CrashlyticsController;
import com.crashlytics.android.core.CrashlyticsCore;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.InstanceIdResult;
import com.zenvivia.store.MainActivity;
import com.zenvivia.store.util.AppUtils;

import io.fabric.sdk.android.Fabric;

public class PushTokenListener implements OnCompleteListener<InstanceIdResult> {

    public final MainActivity activity;

    public PushTokenListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Task<InstanceIdResult> task) {
        // Returning here leaves the stored psId preference and the cookie untouched.
        if (!task.isSuccessful()) {
            Log.w("MainActivity", "getInstanceId failed", task.getException());
            return;
        }
        // Get new Instance ID token
        String fcmToken = task.getResult().getToken();
        Log.d("MainActivity", "파이어베이스 ID : " + fcmToken);
        // Use the token as the crash reporter's user identifier
        if (Fabric.getKit(Crashlytics.class) == null) {
            // Thrown out of onComplete when no Crashlytics kit is registered with Fabric; the
            // token is then neither saved nor used for the cookie.
            throw new IllegalStateException("Crashlytics must be initialized by calling Fabric.with(Context) prior to calling Crashlytics.getInstance()");
        }
        CrashlyticsCore core = Fabric.getKit(Crashlytics.class).core;
        // When the core is disabled or the check fails, only the identifier is skipped; the
        // preference and cookie below are still written.
        if (!core.disabled && CrashlyticsCore.ensureFabricWithCalled("prior to setting user data.")) {
            String identifier;
            if (fcmToken != null) {
                identifier = fcmToken.trim();
                // A token is trimmed, then cut to 1024 characters; for example, a 1030-character
                // token keeps characters 0 through 1023.
                if (identifier.length() > 1024) {
                    identifier = identifier.substring(0, 1024);
                }
            } else {
                identifier = fcmToken;
            }
            core.userId = identifier;
            CrashlyticsController controller = core.controller;
            // The identifier is cached on the controller's background worker together with the
            // current user name and email.
            controller.backgroundWorker.submit(new CacheUserDataTask(controller, identifier, core.userName, core.userEmail));
        }
        AppUtils.savePreference(activity, "psId", fcmToken);
        String deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The cookie carries ANDROID_ID and is scoped to whatever mainUrl ServerConfig holds at
        // this moment.
        CookieManager.getInstance().setCookie(ServerConfig.getInstance().mainUrl, "hdmStoreDeviceId=" + deviceId);
    }
}

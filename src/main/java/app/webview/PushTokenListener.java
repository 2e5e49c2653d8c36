package app.webview;

import a.b.k.o;

import android.provider.Settings;
import android.util.Log;
import android.webkit.CookieManager;

import app.webview.config.ServerConfig;

import b.b.a.a_2;
import b.b.a.d.e0;
import b.b.a.d.m;
import b.b.a.d.u;
import b.c.a.b.j.c_2;
import b.c.a.b.j.h;
import b.c.b.k.v;

import com.zenvivia.store.MainActivity;

import d.a.a.a.f;

public class PushTokenListener implements c_2<v> {

    public final MainActivity activity;

    public PushTokenListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(h<v> task) {
        // A failed task is only logged, so no crash identifier, psId or device cookie is set.
        if (!task.j()) {
            Log.w("MainActivity", "getInstanceId failed", task.g());
            return;
        }
        // Get new Instance ID token
        String fcmToken = task.h().a();
        Log.d("MainActivity", "파이어베이스 ID : " + fcmToken);
        // Use the token as the crash reporter's user identifier
        if (f.b(a_2.class) == null) {
            throw new IllegalStateException("Crashlytics must be initialized by calling Fabric.with(Context) prior to calling Crashlytics.getInstance()");
        }
        e0 core = f.b(a_2.class).h;
        // The identifier is trimmed and cut to 1024 characters, so a 1500-character token is
        // stored as its first 1024; a null token is passed on as null.
        if (!core.r && e0.v("prior to setting user data.")) {
            String identifier;
            if (fcmToken != null) {
                identifier = fcmToken.trim();
                if (identifier.length() > 1024) {
                    identifier = identifier.substring(0, 1024);
                }
            } else {
                identifier = fcmToken;
            }
            core.n = identifier;
            u controller = core.m;
            String userName = core.p_2;
            String userEmail = core.o_2;
            controller.b_4.b(new m(controller, identifier, userName, userEmail));
        }
        // psId is stored even when the crash-reporter step was skipped.
        o.L0(activity, "psId", fcmToken);
        String deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The cookie is tied to the current mainUrl, so it must be set again when the server
        // changes.
        CookieManager.getInstance().setCookie(ServerConfig.getInstance().mainUrl, "hdmStoreDeviceId=" + deviceId);
    }
}

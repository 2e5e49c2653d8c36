package com.zenvivia.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;
import android.widget.TextView;

import app.webview.CommonDialog;
import app.webview.config.AnalyticsWebInterface;
import app.webview.config.ServerConfig;

import com.zenvivia.store.util.ForecdTerminationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startLoadsLoginPageWithBridgesAndStoresPushToken() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(activity.getSupportActionBar().isShowing());
        ShadowWebView webView = shadowOf(activity.webView);
        assertEquals("https://admin.shop.example/front/cu/cua/login.do", webView.getLastLoadedUrl());
        assertTrue(activity.webView.getSettings().getUserAgentString().contains("||hdm-store-android||"));
        assertNotNull(webView.getJavascriptInterface("hdmMall"));
        assertTrue(webView.getJavascriptInterface("FirebaseAnalyticsWebInterface") instanceof AnalyticsWebInterface);

        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(ForecdTerminationService.class.getName(), service.getComponent().getClassName());

        // Offline, the version check tells the user that the server can't be reached.
        CommonDialog dialog = (CommonDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.str_dns_error_title), ((TextView) dialog.findViewById(R.id.tvDialogTitle)).getText());

        String psId = activity.getSharedPreferences("HDM_Preference", 0).getString("psId", "");
        assertFalse(psId.isEmpty());
        assertTrue(CookieManager.getInstance().getCookie(ServerConfig.getInstance().mainUrl).contains("hdmStoreDeviceId="));
    }
}

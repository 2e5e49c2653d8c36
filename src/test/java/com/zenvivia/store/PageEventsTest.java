/*
 * Drives MainActivity's WebView callbacks by hand and checks how the app reacts. Setup builds the
 * activity and takes the WebViewClient and WebChromeClient that the shadow WebView holds. Each
 * test then feeds them page, SSL, JavaScript, popup or network events. Dialogs are answered
 * through the answer helper, which also runs the main looper so that work posted by a click has
 * finished before the asserts.
 */
package com.zenvivia.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.webview.config.ServerConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** What the WebView engine reports to MainActivity's WebViewClient and WebChromeClient. */
@RunWith(RobolectricTestRunner.class)
public class PageEventsTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WebViewClient client;
    private WebChromeClient chrome;
    private String main;

    /**
     * Runs before each test, so every test starts with a newly set-up activity and with clients
     * taken from that activity's WebView.
     */
    @Before
    public void start() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        MainActivityTest.versionChecked();
        client = shadowOf(activity.webView).getWebViewClient();
        chrome = shadowOf(activity.webView).getWebChromeClient();
        // Page URLs in the tests are built on this base, so they point at the configured server
        // rather than a fixed host.
        main = ServerConfig.getInstance().mainUrl;
    }

    /**
     * Clicks the given button of the most recently created dialog, then idles the main looper so
     * handlers posted by the click have run. The dialog is returned so its message can still be
     * read after the click.
     */
    private AlertDialog answer(int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /**
     * Reads the text the AlertDialog shows in the platform message view, which is where setMessage
     * text appears.
     */
    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void loadingDialogAndTestButtonsFollowPages() {
        // The buttons' visibility alternates with the index. Indexes 0 and 2 (goods list, sales)
        // expect GONE, while 1 and 3 (order info, login) expect VISIBLE.
        String[] pages = {"/pd/pdm/selectGoodsList.do", "/od/ode/selectOrdCrstInfo.do", "/sa/sas/selectSales.do", "/cu/cua/login.do"};
        for (int i = 0; i < pages.length; i++) {
            client.onPageStarted(activity.webView, main + pages[i], null);
            // The loading dialog must be up between onPageStarted and onPageFinished, and down
            // after onPageFinished.
            assertTrue(activity.loadingDialog.isShowing());
            int shown = i % 2 == 0 ? View.GONE : View.VISIBLE;
            // The page path is passed as the assert message, so a failure names the page that
            // broke.
            assertEquals(pages[i], shown, activity.printButton.getVisibility());
            assertEquals(pages[i], shown, activity.pushButton.getVisibility());
            assertEquals(pages[i], shown, activity.pushStopButton.getVisibility());
            client.onPageFinished(activity.webView, main + pages[i]);
            assertFalse(activity.loadingDialog.isShowing());
        }
    }

    @Test
    public void sslErrorsAreExplainedAndCancelled() {
        // Each error code is paired by index with the string the dialog must show.
        // SSL_DATE_INVALID has no string of its own here and expects the default text.
        int[] errors = {SslError.SSL_NOTYETVALID, SslError.SSL_EXPIRED, SslError.SSL_IDMISMATCH, SslError.SSL_UNTRUSTED, SslError.SSL_INVALID, SslError.SSL_DATE_INVALID};
        int[] texts = {R.string.str_ssl_notyetvalid, R.string.str_ssl_expired, R.string.str_ssl_idmismatch, R.string.str_ssl_untrusted, R.string.str_ssl_invalid, R.string.str_ssl_default};
        // The certificate's contents do not matter to these asserts; SslError simply needs one.
        SslCertificate certificate = new SslCertificate("admin.shop.example", "CA", "20200101000000Z", "20210101000000Z");
        for (int i = 0; i < errors.length; i++) {
            SslErrorHandler handler = new SslErrorHandler();
            client.onReceivedSslError(activity.webView, handler, new SslError(errors[i], certificate, main));
            // Even indexes press the positive button and odd ones the negative, so both answers
            // are checked. Either one must cancel the handler and never proceed.
            AlertDialog dialog = answer(i % 2 == 0 ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE);
            assertEquals(activity.getString(texts[i]), message(dialog));
            assertTrue(shadowOf(handler).wasCancelCalled());
        }
    }

    @Test
    public void jsAlertAndConfirmAnswerThePage() {
        List<JsResult> confirmed = new ArrayList<>();
        // Each JsResult reports to the list through the receiver, which lets the test see which
        // results came back through it and in what order.
        JsResult alert = new JsResult(confirmed::add);
        assertTrue(chrome.onJsAlert(activity.webView, main, "저장되었습니다.", alert));
        assertEquals("저장되었습니다.", message(answer(DialogInterface.BUTTON_POSITIVE)));
        JsResult no = new JsResult(confirmed::add);
        assertTrue(chrome.onJsConfirm(activity.webView, main, "삭제할까요?", no));
        assertEquals("삭제할까요?", message(answer(DialogInterface.BUTTON_NEGATIVE)));
        // Declining the confirm dialog must cancel the page's JsResult.
        assertTrue(shadowOf(no).wasCancelled());
        JsResult yes = new JsResult(confirmed::add);
        chrome.onJsConfirm(activity.webView, main, "삭제할까요?", yes);
        answer(DialogInterface.BUTTON_POSITIVE);
        // Only the alert and the accepted confirm reach the list, in that order.
        assertEquals(List.of(alert, yes), confirmed);
    }

    @Test
    public void popupUrlLoadsInMainWebView() {
        while (shadowOf(activity).getNextStartedActivity() != null) ; // the Bluetooth enable request
        // The transport travels as the message's object, and onCreateWindow puts the popup WebView
        // into it.
        WebView.WebViewTransport transport = activity.webView.new WebViewTransport();
        assertTrue(chrome.onCreateWindow(activity.webView, false, true, Message.obtain(new Handler(Looper.getMainLooper()), 0, transport)));
        WebView popup = transport.getWebView();
        String url = main + "/od/ode/selectOrdDetail.do?ordNo=1";
        // Returning true means the popup handles the URL itself and does not load it. The test
        // expects it to start MainActivity with that URL.
        assertTrue(shadowOf(popup).getWebViewClient().shouldOverrideUrlLoading(popup, url));

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // Delivering the intent to the existing activity must load the popup's URL in the main
        // WebView.
        controller.newIntent(intent);
        assertEquals(url, shadowOf(activity.webView).getLastLoadedUrl());
    }

    @Test
    public void offlineErrorTellsUser() {
        // With no active network, the error handler treats the failure as being offline.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(main + "/cu/cua/login.do"); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
        // A host-lookup failure on the main frame, together with the missing network, must produce
        // the offline toast.
        client.onReceivedError(activity.webView, request, new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_INTERNET_DISCONNECTED"; }
        });
        assertEquals("네트워크에 연결되어 있지 않습니다. 연결 상태를 확인해 주세요.", ShadowToast.getTextOfLatestToast());
    }
}

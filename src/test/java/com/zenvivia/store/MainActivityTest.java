/*
 * Robolectric tests for the main web-view screen. They drive it through the JavaScript bridge
 * registered as hdmMall, its buttons and dialogs, local broadcasts, new intents and lifecycle
 * steps. The start helper builds the activity, waits for the background version check and drains
 * started activities, and most tests begin with it. Version answers come from a local
 * VersionServer whose URL is written into the shared ServerConfig. Until a test does that, the
 * check fails and the DNS-error dialog is shown first. The helpers idle the main looper after each
 * action because dialog and page updates run there. The After method stops any server a test
 * started.
 */
package com.zenvivia.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.webview.CommonDialog;
import app.webview.config.AnalyticsWebInterface;
import app.webview.config.ServerConfig;

import com.zenvivia.store.util.ForecdTerminationService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import shopserver.VersionServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The store link that the update dialogs are expected to open with ACTION_VIEW.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.zenvivia.store";
    /**
     * Kept so that tests can send new intents and drive pause, stop and destroy on the same
     * activity that start created.
     */
    private ActivityController<MainActivity> controller;
    /**
     * Set only by tests that answer version checks, and null otherwise, hence the null check at
     * teardown.
     */
    private VersionServer server;

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    /**
     * Sets up the activity, lets the startup version check finish, and discards every activity
     * started so far, so later getNextStartedActivity checks see only what the test itself
     * triggers.
     */
    private MainActivity start() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        versionChecked();
        while (shadowOf(controller.get()).getNextStartedActivity() != null) ; // the Bluetooth enable request
        return controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The version check asks the server in the background: waits for it, then handles its answer.
    static void versionChecked() throws Exception {
        // A serial executor runs tasks one at a time in order, so this no-op task completes only
        // after the version check queued before it.
        FutureTask<Void> done = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(done);
        // Waits at most 30 s; past that, a TimeoutException fails the test.
        done.get(30, TimeUnit.SECONDS);
        // The check's answer is handled on the main thread, so the looper is idled to let its
        // dialog appear.
        idle();
    }

    private static void checkUpdate(MainActivity activity) throws Exception {
        // An empty JSON object as the param is enough to start a check.
        call(activity, "checkUpdate", "{}");
        versionChecked();
    }

    private static void click(View button) {
        button.performClick();
        idle();
    }

    private static void call(MainActivity activity, String cmd, String param) throws Exception {
        // The param is inserted raw, so it must already be JSON. The whole message is URL-encoded
        // as UTF-8 before it reaches callNative.
        String msg = "{\"cmd\":\"" + cmd + "\",\"callback\":\"cb\",\"param\":" + param + "}";
        ((MainActivity.NativeBridge) shadowOf(activity.webView).getJavascriptInterface("hdmMall")).callNative(URLEncoder.encode(msg, "UTF-8"));
    }

    private static String lastUrl(MainActivity activity) {
        // Also returns javascript: URLs, which is how the tests observe what the activity sends to
        // the page.
        return shadowOf(activity.webView).getLastLoadedUrl();
    }

    private static String title(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.tvDialogTitle)).getText().toString();
    }

    private static SharedPreferences prefs(MainActivity activity) {
        // The preference file holding the push token (psId) and the running flag. Mode 0 is
        // MODE_PRIVATE.
        return activity.getSharedPreferences("HDM_Preference", 0);
    }

    @Test
    public void startLoadsLoginPageWithBridgesAndStoresPushToken() throws Exception {
        // Built without start, so the Bluetooth enable request stays queued. This test only
        // inspects services, dialogs, settings and cookies.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        versionChecked();

        assertFalse(activity.getSupportActionBar().isShowing());
        ShadowWebView webView = shadowOf(activity.webView);
        assertEquals("https://admin.shop.example/front/cu/cua/login.do", webView.getLastLoadedUrl());
        // The user agent carries a marker that the pages can use to recognise the app.
        assertTrue(activity.webView.getSettings().getUserAgentString().contains("||hdm-store-android||"));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, activity.webView.getSettings().getMixedContentMode());
        assertNotNull(webView.getJavascriptInterface("hdmMall"));
        assertTrue(webView.getJavascriptInterface("FirebaseAnalyticsWebInterface") instanceof AnalyticsWebInterface);

        // Startup launches the termination service, checked here as the first started service.
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(ForecdTerminationService.class.getName(), service.getComponent().getClassName());

        // Offline, the version check tells the user that the server can't be reached.
        CommonDialog dialog = (CommonDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.str_dns_error_title), ((TextView) dialog.findViewById(R.id.tvDialogTitle)).getText());

        // Startup stores a non-empty push token under psId even without a version server.
        String psId = activity.getSharedPreferences("HDM_Preference", 0).getString("psId", "");
        assertFalse(psId.isEmpty());
        // A device-id cookie is set for the main URL.
        assertTrue(CookieManager.getInstance().getCookie(ServerConfig.getInstance().mainUrl).contains("hdmStoreDeviceId="));
    }

    @Test
    public void checkUpdateWaitsForOpenDialogThenForcesUpdate() throws Exception {
        MainActivity activity = start();
        Dialog dnsDialog = ShadowDialog.getLatestDialog();
        // updateInProgress stays true while the DNS-error dialog from startup is open.
        assertTrue(activity.updateInProgress);
        server = new VersionServer("/front", "1.0.10", "1.0.10");
        // Points subUrl at the local server, so the next check asks it instead of the unreachable
        // default.
        ServerConfig.getInstance().subUrl = server.url();
        checkUpdate(activity);
        // While a version dialog is still open, a new check shows nothing: the latest dialog is
        // unchanged.
        assertSame(dnsDialog, ShadowDialog.getLatestDialog());

        // The DNS-error dialog's close button ends the app.
        click(dnsDialog.findViewById(R.id.btn1));
        // Closing the dialog clears updateInProgress, which lets the next check show its own
        // dialog.
        assertFalse(activity.updateInProgress);
        assertTrue(activity.isFinishing());
        // Clears the finishing flag so that the same activity can go on to the next case.
        shadowOf(activity).resetIsFinishing();

        // 1.0.8 is below the mandatory 1.0.10: confirm goes to the store.
        checkUpdate(activity);
        Dialog force = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.str_version_move_store_force), title(force));
        // The flag is set again while the forced dialog is showing.
        assertTrue(activity.updateInProgress);
        // btn2 confirms: it starts the store intent and finishes the activity.
        click(force.findViewById(R.id.btn2));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(STORE, store.getDataString());
        assertTrue(activity.isFinishing());
        shadowOf(activity).resetIsFinishing();

        // Cancel ends the app without the store.
        checkUpdate(activity);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn1));
        assertTrue(activity.isFinishing());
        // No store intent was started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void checkUpdateOffersStoreBelowLatestAndNothingWhenCurrent() throws Exception {
        MainActivity activity = start();
        // Offline start: the DNS-error dialog's close ends the app; the test lets it run on.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn1));
        shadowOf(activity).resetIsFinishing();
        // With 1.0.0 and 1.0.9, the app's 1.0.8 is not forced but is older than the newest
        // version, so the optional store dialog is expected.
        server = new VersionServer("/front", "1.0.0", "1.0.9");
        ServerConfig.getInstance().subUrl = server.url();
        Dialog dnsDialog = ShadowDialog.getLatestDialog();
        // The caller (onCreate or the page) does not wait for the server: its answer is shown later.
        call(activity, "checkUpdate", "{}");
        assertSame(dnsDialog, ShadowDialog.getLatestDialog());
        versionChecked();
        Dialog later = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.str_version_move_store_title), title(later));
        // In the optional dialog, btn1 dismisses it without finishing the activity or opening the
        // store.
        click(later.findViewById(R.id.btn1));
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        checkUpdate(activity);
        Dialog move = ShadowDialog.getLatestDialog();
        // Once the previous dialog is closed, each check shows a fresh dialog.
        assertTrue(move != later && move.isShowing());
        click(move.findViewById(R.id.btn2));
        assertEquals(STORE, shadowOf(activity).getNextStartedActivity().getDataString());
        // Confirming even the optional update finishes the activity after opening the store.
        assertTrue(activity.isFinishing());

        server.stop();
        // With both versions equal to the app's 1.0.8 no dialog appears, so the latest dialog is
        // still the previous one.
        server = new VersionServer("/front", "1.0.8", "1.0.8");
        ServerConfig.getInstance().subUrl = server.url();
        checkUpdate(activity);
        assertSame(move, ShadowDialog.getLatestDialog());
    }

    @Test
    public void getPsIdSendsTokenOrEndsAppWithoutOne() throws Exception {
        MainActivity activity = start();
        String psId = prefs(activity).getString("psId", "");
        call(activity, "getPsId", "{}");
        // Idles so that the javascript: reply is loaded before it is read.
        idle();
        assertEquals("javascript:sendPsId('" + psId + "')", lastUrl(activity));

        // Without a stored token, the bridge shows a dialog instead of replying, and closing that
        // dialog finishes the activity.
        prefs(activity).edit().remove("psId").commit();
        call(activity, "getPsId", "{}");
        Dialog noToken = ShadowDialog.getLatestDialog();
        assertEquals("푸시토큰이 없습니다.", title(noToken));
        assertFalse(activity.isFinishing());
        click(noToken.findViewById(R.id.btn1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pushTestButtonsNotifyAndStop() throws Exception {
        MainActivity activity = start();
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        // kinds are the query codes the page receives, and names are the labels expected in the
        // notification text, matched by index.
        String[] kinds = {"OS", "WT", "RS", "QR"};
        String[] names = {"주문", "웨이팅", "예약", "QR"};
        for (int i = 0; i < kinds.length; i++) {
            click(activity.pushButton);
            AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
            // Selects the i-th choice before confirming.
            choice.getListView().performItemClick(null, i, i);
            click(choice.getButton(DialogInterface.BUTTON_POSITIVE));
            assertEquals("javascript:updateCnt('" + kinds[i] + "')", lastUrl(activity));
            // After each confirm, the notification under id 1 is checked for its channel and its
            // text.
            Notification notification = shadowOf(manager).getNotification(1);
            assertEquals("hdm_store_noti_channel", notification.getChannelId());
            assertEquals(names[i] + " 주문이 접수되었습니다. 확인해주세요.", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        }
        // The channel is created with high importance.
        assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel("hdm_store_noti_channel").getImportance());

        click(activity.pushStopButton);
        // The stop button cancels every posted notification.
        assertEquals(0, shadowOf(manager).size());

        click(activity.pushButton);
        // Confirming without picking a choice still posts one notification.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(1, shadowOf(manager).size());
        // The bridge command stopNotification cancels notifications just as the stop button does.
        call(activity, "stopNotification", "{}");
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void disableScrollAndWaitingListSwitchVerticalScrolling() throws Exception {
        MainActivity activity = start();
        // An ACTION_MOVE event. The touch listener returns true when it consumes moves, which is
        // how scrolling is blocked.
        MotionEvent move = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 0, 0);
        // p01 "Y" turns the scroll bar off and makes the listener consume moves, and "N" restores
        // both.
        call(activity, "disableScroll", "{\"p01\":\"Y\"}");
        assertFalse(activity.webView.isVerticalScrollBarEnabled());
        assertTrue(shadowOf(activity.webView).getOnTouchListener().onTouch(activity.webView, move));
        call(activity, "disableScroll", "{\"p01\":\"N\"}");
        assertTrue(activity.webView.isVerticalScrollBarEnabled());
        assertFalse(shadowOf(activity.webView).getOnTouchListener().onTouch(activity.webView, move));

        String waiting = ServerConfig.getInstance().mainUrl + "/rs/rsw/selectRestWaitngCustList.do";
        activity.webView.loadUrl(waiting);
        // The shadow web view runs no page loads, so onPageFinished is called by hand. Finishing
        // the waiting-list page turns scrolling off without any bridge call.
        shadowOf(activity.webView).getWebViewClient().onPageFinished(activity.webView, waiting);
        assertFalse(activity.webView.isVerticalScrollBarEnabled());
        assertTrue(shadowOf(activity.webView).getOnTouchListener().onTouch(activity.webView, move));
    }

    /**
     * A long press on the host button opens a password dialog whose custom view holds the EditText
     * as its first child. After confirming, the helper returns the latest dialog: the server list
     * for the right password, or the same password dialog, now dismissed, for a wrong one.
     */
    private static Dialog enterPassword(MainActivity activity, String password) {
        activity.hostChangeButton.performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ViewGroup custom = dialog.findViewById(androidx.appcompat.R.id.custom);
        ((EditText) custom.getChildAt(0)).setText(password);
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void serverSwitchOnLoginPage() throws Exception {
        MainActivity activity = start();
        // Index 1 is the server selected at start, and labels holds the expected host-button text
        // for each server.
        String[] servers = {"https://admin-dev.shop.example/front", "https://admin.shop.example/front", "https://admin-stg.shop.example/front"};
        String[] labels = {"개발", "", ""};
        int current = 1;
        // Visits 0, then 2, then returns to 1, so each choice differs from the current one and the
        // list's checked item must follow it.
        for (int chosen : new int[] {0, 2, 1}) {
            AlertDialog list = (AlertDialog) enterPassword(activity, "1234");
            assertEquals(current, list.getListView().getCheckedItemPosition());
            list.getListView().performItemClick(null, chosen, chosen);
            click(list.getButton(DialogInterface.BUTTON_POSITIVE));
            assertEquals(servers[chosen] + "/cu/cua/login.do", lastUrl(activity));
            assertEquals(labels[chosen], activity.hostChangeButton.getText().toString());
            // Switching servers also sets the device-id cookie for the new server.
            assertTrue(CookieManager.getInstance().getCookie(servers[chosen]).contains("hdmStoreDeviceId="));
            current = chosen;
        }

        Dialog password = enterPassword(activity, "0000");
        assertTrue(password instanceof AlertDialog && !password.isShowing());
        // A wrong password shows this toast and opens no list.
        assertEquals("올바른 관리자 암호를 입력하세요.", ShadowToast.getTextOfLatestToast());

        activity.webView.loadUrl(servers[1] + "/od/ode/selectOrdCrstInfo.do");
        // Away from the login page, a long press opens no dialog: the latest is still the
        // dismissed password dialog.
        activity.hostChangeButton.performLongClick();
        assertSame(password, ShadowDialog.getLatestDialog());
    }

    @Test
    public void incomingOrderUpdatesPageWhileOpen() throws Exception {
        MainActivity activity = start();
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(activity);
        // The order number holds a quote, a backslash, a newline and a percent sign to exercise
        // escaping.
        broadcasts.sendBroadcast(new Intent("hdmStorePush").putExtra("query", "OS").putExtra("orderNo", "A'1\\\n%"));
        idle();
        // As expected here: a quote becomes \', a backslash becomes \\, a newline becomes a
        // backslash followed by n, and % becomes %25.
        assertEquals("javascript:updateCnt('OS','A\\'1\\\\\\n%25')", lastUrl(activity));

        String orderPage = ServerConfig.getInstance().mainUrl + "/od/ode/selectOrdCrstInfo.do";
        activity.webView.loadUrl(orderPage);
        // A new intent is also passed to the page while the order page is loaded.
        controller.newIntent(new Intent().putExtra("query", "WT").putExtra("orderNo", "B'2"));
        assertEquals("javascript:updateCnt('WT','B\\'2')", lastUrl(activity));

        String login = ServerConfig.getInstance().mainUrl + "/cu/cua/login.do";
        activity.webView.loadUrl(login);
        // On the login page a new push intent loads nothing, so the last URL stays the login page.
        controller.newIntent(new Intent().putExtra("query", "WT").putExtra("orderNo", "B3"));
        assertEquals(login, lastUrl(activity));

        // After pause and stop, the same broadcast no longer updates the page.
        controller.pause().stop();
        broadcasts.sendBroadcast(new Intent("hdmStorePush").putExtra("query", "OS").putExtra("orderNo", "C4"));
        idle();
        assertEquals(login, lastUrl(activity));
    }

    /**
     * Starts the activity, replaces the cookies for the main URL with the given ones, destroys the
     * activity and returns the cookies left. Destroying it is also expected to set isRunningYn to
     * N.
     */
    private String cookiesAfterClosing(String... cookies) throws Exception {
        MainActivity activity = start();
        String url = ServerConfig.getInstance().mainUrl;
        // Cookies set during start, such as the device id, are removed so that only the given ones
        // are judged.
        CookieManager.getInstance().removeAllCookies(null);
        for (String cookie : cookies) CookieManager.getInstance().setCookie(url, cookie);
        controller.pause().stop().destroy();
        assertEquals("N", prefs(activity).getString("isRunningYn", ""));
        return CookieManager.getInstance().getCookie(url);
    }

    @Test
    public void closingKeepsOrClearsLoginCookies() throws Exception {
        // The three cases trace these rules. Without isAutoYn=Y, the session cookie and isAutoYn
        // are dropped while idSaveYn=Y keeps the saved id. With idSaveYn=N, the id and idSaveYn
        // are also dropped and loginGb=M is added. With isAutoYn=Y, everything is kept.
        assertEquals("idSaveYn=Y; userInputId=kim; loginGb=S",
                cookiesAfterClosing("JSESSIONID=s1", "isAutoYn=N", "idSaveYn=Y", "userInputId=kim", "loginGb=S"));
        assertEquals("loginGb=M", cookiesAfterClosing("JSESSIONID=s1", "idSaveYn=N", "userInputId=kim"));
        assertEquals("JSESSIONID=s1; isAutoYn=Y; loginGb=S", cookiesAfterClosing("JSESSIONID=s1", "isAutoYn=Y", "loginGb=S"));
    }

    @Test
    public void removingTaskMarksAppNotRunning() throws Exception {
        MainActivity activity = start();
        // start sets the running flag to Y.
        assertEquals("Y", prefs(activity).getString("isRunningYn", ""));
        Intent intent = shadowOf(activity).getNextStartedService();
        // The service is built from the same intent the activity started it with.
        ForecdTerminationService service = Robolectric.buildService(ForecdTerminationService.class, intent).create().get();
        // Removing the task sets the flag to N and has the service stop itself.
        service.onTaskRemoved(intent);
        assertEquals("N", prefs(activity).getString("isRunningYn", ""));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void analyticsFromPageReachFirebase() throws Exception {
        MainActivity activity = start();
        AnalyticsWebInterface analytics = (AnalyticsWebInterface) shadowOf(activity.webView).getJavascriptInterface("FirebaseAnalyticsWebInterface");
        // Params arrive as JSON. The string, the int, a long beyond int range and the double are
        // expected in the log, while the boolean is expected to be left out.
        analytics.logEvent("order_view", "{\"orderNo\":\"A1\",\"qty\":2,\"big\":12345678901,\"price\":1.5,\"ok\":true}");
        // Text that isn't JSON still logs the event, but with empty params.
        analytics.logEvent("broken", "not json");
        analytics.setUserProperty("store", "S1");

        // The calls are observed through the log entries under this tag, in call order.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FirebaseAnalytics");
        String event = logs.get(0).msg;
        assertTrue(event.startsWith("logEvent order_view {") && event.endsWith(" }"));
        // Each param is checked with contains, including its leading space, so their order in the
        // line does not matter.
        for (String part : new String[] {" orderNo=A1", " qty=2", " big=12345678901", " price=1.5"}) {
            assertTrue(event, event.contains(part));
        }
        assertFalse(event.contains("ok="));
        assertEquals("logEvent broken { }", logs.get(1).msg);
        assertEquals("setUserProperty store=S1", logs.get(2).msg);
    }
}

package com.zenvivia.store;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.webview.BluetoothDisconnectReceiver;
import app.webview.CommonDialog;
import app.webview.DismissOnlyListener;
import app.webview.ExecuteTaskClickListener;
import app.webview.HdmActivity;
import app.webview.LoadingDialog;
import app.webview.LoggingValueCallback;
import app.webview.LongClickConsumer;
import app.webview.PushTokenListener;
import app.webview.ServerSelectListener;
import app.webview.config.AnalyticsWebInterface;
import app.webview.config.PrinterStatusHolder;
import app.webview.config.ServerConfig;
import app.webview.config.StringSplitter;
import channel.IdleWatchdog;
import printer.PosPrinter;
import printer.port.BluetoothPrinterConnection;
import printer.request.PrinterWorker;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;
import com.zenvivia.store.util.AppUtils;
import com.zenvivia.store.util.ForecdTerminationService;

import io.fabric.sdk.android.Fabric;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class MainActivity extends HdmActivity {

    public boolean updateInProgress = false;

    public BluetoothAdapter bluetoothAdapter;

    /***
     * 웹뷰
     */
    public HDMWebView webView;

    public HDMWebView popupWebView;

    /***
     * 웹뷰 로딩 레이아웃 다이얼로그
     */
    public LoadingDialog loadingDialog;

    /**
     * 원산지 이미지 로드 후 출력하는 타겟
     */
    public Target target = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

            Log.d("MainActivity","이미지로드 성공 : "+ bitmap);

            try {
                int bitmapWith = bitmap.getWidth();
                double bitmapByteSize = bitmap.getByteCount() / 1000;

                Log.d("MainActivity","이미지 바이트 : "+bitmapByteSize);
                Log.d("MainActivity","이미지 가로 : "+bitmapWith);

                if(bitmapWith >600){
                    Toast.makeText(MainActivity.this, "원산지 이미지의 가로사이즈는 600px를 초과할 수 없습니다.", Toast.LENGTH_LONG).show();
                    escPrinter.printText("\n\n\n\n",0, 0, 0);
                    return;
                }

                if (bitmapByteSize > 2200) {
                    Toast.makeText(MainActivity.this, "원산지 이미지의 크기는 1MB를 초과할 수 없습니다.", Toast.LENGTH_LONG).show();
                    escPrinter.printText("\n\n\n\n",0, 0, 0);
                    return;
                }

                escPrinter.printBitmap(bitmap, 1, 0, 127, 0, 1);
                escPrinter.printText("\n\n\n\n",0, 0, 0);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                imageLoading = false;
            }
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            imageLoading = false;

        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    };

    // 서버 선택용 임시 버튼
    public Button hostChangeButton;
    /**
     * 영수증 출력용 임시 버튼
     */
    public Button printButton;
    /**
     * PUSH 처리 확인 버튼
     */
    public Button pushButton;
    /***
     * PUSH STOP 처리 확인 버튼
     */
    public Button pushStopButton;

    public BluetoothDevice printerDevice; // 블루투스 기기 디바이스 객체
    public BluetoothPrinterConnection printerConnection; // 블루투스 연결 확인 및 관리를 위해 사용하는 객체
    public BroadcastReceiver connectionReceiver; // 블루투스 기기 연결 해제 시 브로드캐스트 메시지를 받을 리시버 객체
    public Thread printThread; // 프린터 연결 관리 쓰레드 객체
    public boolean printerReleased; // 프린터 연결 해제 완료 여부
    public volatile boolean imageLoading; // 원산지 이미지 로딩 중 여부 (로드, 거부 또는 실패할 때까지 연결을 해제하지 않는다)

    public PosPrinter escPrinter; // ESC/POS 프린터 객체

    /**
     * 프린터 관련 상태 정보를 들고있는 데이터 객체 (인쇄하기를 누를때마다 생성)
     */
    public PrinterStatusHolder printerStatus;
    /***
     * 제일 최근의 출력 상태값
     */
    public int lastPrintStatus;
    /**
     * 출력 후 프린터 초기화용 AsyncTask
     */
    public PrinterInitTask printerInitTask;

    public BroadcastReceiver pushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String query = intent.getExtras().getString("query");

            String orderNo = intent.getExtras().getString("orderNo");

            Log.d("MainActivity", "쿼리 : " + query);

            Log.d("MainActivity", "주문번호 : " + orderNo);

            webView.loadUrl("javascript:updateCnt('" + escapeJsString(query) + "','" + escapeJsString(orderNo) + "')");
        }
    };

    public static Context appThis;

    /**
     * 주문 알림을 표시한다.
     * @param activity 알림을 띄울 액티비티
     * @param orderType 주문 구분명
     */
    public static void showOrderNotification(MainActivity activity, String orderType) {
        AudioAttributes attributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build();
        Uri soundUri = Uri.parse("android.resource://" + activity.getPackageName() + "/" + R.raw.diring3);
        NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("hdm_store_noti_channel", "매장앱", NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.enableVibration(false);
            channel.setSound(soundUri, attributes);
            notificationManager.createNotificationChannel(channel);
            notification = new Notification.Builder(activity, "hdm_store_noti_channel")
                    .setContentTitle("주문알림")
                    .setContentText(orderType + " 주문이 접수되었습니다. 확인해주세요.")
                    .setSmallIcon(R.mipmap.ic_app_icon)
                    .setLargeIcon(BitmapFactory.decodeResource(activity.getResources(), R.mipmap.ic_app_icon))
                    .setAutoCancel(true)
                    .build();
            notification.flags = Notification.FLAG_INSISTENT;
        } else {
            notification = new Notification.Builder(activity)
                    .setContentTitle("주문알림")
                    .setContentText(orderType + " 주문이 접수되었습니다. 확인해주세요.")
                    .setSmallIcon(R.mipmap.ic_app_icon)
                    .setLargeIcon(BitmapFactory.decodeResource(activity.getResources(), R.mipmap.ic_app_icon))
                    .setSound(soundUri, attributes)
                    .build();
        }
        notificationManager.notify(1, notification);
    }

    // 자바스크립트 문자열 리터럴에 넣을 값을 이스케이프한다.
    private static String escapeJsString(String value) {
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r").replace("%", "%25");
    }

    @SuppressLint("JavascriptInterface")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        //화면 꺼짐 방지 설정
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        FirebaseApp.initializeApp(this);

        Fabric.with(this, new Crashlytics());

        // safe area top
        float safeAreaTop = 0f;
        int statusBarHeightId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");

        if (statusBarHeightId > 0) {
            int statusBarHeight = this.getResources().getDimensionPixelSize(statusBarHeightId);
            float density = this.getResources().getDisplayMetrics().density;
            safeAreaTop = statusBarHeight / density;
        }

        // safe area bottom
        int safeAreaBottom = 0;
        boolean hasNavigationBar = false;
        int navBarOverrideId = this.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
        if (navBarOverrideId > 0) {
            hasNavigationBar = this.getResources().getBoolean(navBarOverrideId);
        }
        else {
            boolean hasMenuKey = ViewConfiguration.get(this).hasPermanentMenuKey();
            boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            hasNavigationBar = (!hasMenuKey && !hasBackKey);
        }

        if (hasNavigationBar) {
            int navigationBarHeightId = this.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            if (navigationBarHeightId > 0) {
                int navigationBarHeight = this.getResources().getDimensionPixelSize(navigationBarHeightId);
            }
        }

        // override user agent
        String userAgent = "||hdm-store-android||hdm-mall-android||safetop=" + safeAreaTop + "||safebottom=" + safeAreaBottom + "||appv=1.0.8||";
        ServerConfig.getInstance().userAgentSuffix = userAgent;

        // 블루투스 확인 후 활성화 되어있지 않다면 활성화한다.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter(); // 기기의 블루투스 어댑터를 가져온다.
        if (bluetoothAdapter != null) {
            if (!bluetoothAdapter.isEnabled()) { // 현재 상태 확인
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, 2); // 블루투스를 활성화 한다.
            }
        }

        connectionReceiver = new BluetoothDisconnectReceiver(this); // 브로드캐스트 리시버 생성
        // 연결 객체는 싱글톤으로 공유한다.
        if (BluetoothPrinterConnection.instance == null) {
            BluetoothPrinterConnection.instance = new BluetoothPrinterConnection();
        }
        printerConnection = BluetoothPrinterConnection.instance;
        printerConnection.reconnectEnabled = false;

        hostChangeButton = findViewById(R.id.btnHostChange);

        ServerConfig.getInstance().mainUrl = "https://admin.shop.example/front";
        ServerConfig.getInstance().subUrl = "https://www.shop.example/front";

        hostChangeButton.setText("");

        appThis = this;
        checkAppVersion();

        // 웹뷰 설정
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        loadingDialog = new LoadingDialog(this);


        // 숨은 기능 1. 서버 환경 전환 (로그인 화면에서 길게 누름)
        appThis = this;
        hostChangeButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                String url = webView.getUrl();

                if(url.contains("cu/cua/login.do")){
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setTitle("관리자 암호 입력");
                    final EditText input = new EditText(MainActivity.this);
                    builder.setView(input);

                    // 예를 클릭했을 때
                    DialogInterface.OnClickListener okClick = new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            String password = input.getText().toString();
                            if(password.equals("1234")){

                                String devEnv = "https://admin-dev.shop.example/front";
                                String stgEnv = "https://admin-stg.shop.example/front";
                                String realEnv = "https://admin.shop.example/front";
                                int selectPosition = 0;

                                String baseUrl = ServerConfig.getInstance().mainUrl;
                                if(baseUrl.equals(devEnv)){
                                    selectPosition = 0;
                                }else if(baseUrl.equals(realEnv)){
                                    selectPosition = 1;
                                }else if(baseUrl.equals(stgEnv)){
                                    selectPosition = 2;
                                }

                                String[] serverNames = {"개발", "운영", "스테이지"};
                                new AlertDialog.Builder(MainActivity.this)
                                        .setSingleChoiceItems(serverNames, selectPosition, null)
                                        .setPositiveButton("확인", new ServerSelectListener(MainActivity.this)).show();

                            }else{
                                Toast.makeText(MainActivity.this, "올바른 관리자 암호를 입력하세요.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    };
                    builder.setPositiveButton("확인", okClick);
                    builder.show();
                }
                return false;
            }
        });


        // 프린트 테스트 버튼
        printButton = findViewById(R.id.btnPrint);
        printButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String pStr = "";

                    pStr += "<BT>[샘플마트 매장APP]\n";
                    pStr += "프린터 테스트 입니다.\n";
                    pStr += "\n";
                    pStr += "\n";
                    pStr += "\n";
                    printViaBluetooth(pStr);

                } catch (Exception e) {

                }
            }
        });

        // PUSH STOP 테스트 버튼
        pushStopButton = findViewById(R.id.btnPushStop);
        pushStopButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d("stopNoti","stop!");
                NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
                notificationManager.cancel(1);
            }
        });


        // PUSH 테스트 버튼
        pushButton = findViewById(R.id.btnPush);
        pushButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                final String[] items = {"주문", "웨이팅", "예약", "QR"};
                int position = 0;

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);

                alertDialog.setSingleChoiceItems(items, position, null);

                alertDialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss(); // AlertDialog를 종료
                        int selectedItem = ((AlertDialog)dialog).getListView().getCheckedItemPosition(); // 선택된 항목의 위치
                        showOrderNotification(MainActivity.this, items[selectedItem]);
                        switch (selectedItem) { // 선택한 항목에 따라 웹에 알림
                            case 0:
                                Log.d("MainActivity", "호출 : " + items[selectedItem]);
                                webView.loadUrl("javascript:updateCnt('OS')");
                                break;
                            case 1:
                                Log.d("MainActivity", "호출 : " + items[selectedItem]);
                                webView.loadUrl("javascript:updateCnt('WT')");
                                break;
                            case 2:
                                Log.d("MainActivity", "호출 : " + items[selectedItem]);
                                webView.loadUrl("javascript:updateCnt('RS')");
                                break;
                            case 3:
                                Log.d("MainActivity", "호출 : " + items[selectedItem]);
                                webView.loadUrl("javascript:updateCnt('QR')");
                                break;
                            default:
                                break;
                        }
                    }
                });

                alertDialog.show();

            }
        });


        String loginUrl = ServerConfig.getInstance().mainUrl + "/cu/cua/login.do";

        // 웹뷰 설정
        webView = findViewById(R.id.wvComm);

        webView.setNestedScrollingEnabled(true);

        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.addJavascriptInterface(new AnalyticsWebInterface(this), "FirebaseAnalyticsWebInterface");

        WebView.setWebContentsDebuggingEnabled(true);

        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        webView.setOnLongClickListener(new LongClickConsumer(MainActivity.this));

        // 쿠키 설정
        CookieManager cookieManager = CookieManager.getInstance();
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        cookieManager.setAcceptThirdPartyCookies(webView,true);
        cookieManager.setAcceptCookie(true);

        // Add User-Agent
        String newUserAgent = webView.getSettings().getUserAgentString();
        newUserAgent += " " + ServerConfig.getInstance().userAgentSuffix;
        webView.getSettings().setUserAgentString(newUserAgent);

        // Multi Window 설정
        webView.getSettings().setSupportMultipleWindows(true);
        webView.setWebChromeClient(new MainWebChromeClient());
        webView.setWebViewClient(new MainWebViewClient());

        webView.addJavascriptInterface(new NativeBridge(), "hdmMall");

        webView.loadUrl(loginUrl);

        // firebase
        final Task<InstanceIdResult> task = FirebaseInstanceId.getInstance().getInstanceId();
        final PushTokenListener pushTokenListener = new PushTokenListener(this);
        task.addOnCompleteListener(TaskExecutors.MAIN_THREAD, pushTokenListener);

        //인텐트 생성.
        Intent intent = new Intent(this,ForecdTerminationService.class);

        //서비스 시작
        startService(intent);
    }

    public class NativeBridge {
        @JavascriptInterface
        public void callNative(String msg){

            try{
                String cmd = null;
                String callback = null;
                String p01 = null;

                JSONObject paramJson;

                String decodeMsg = null;
                try {
                    decodeMsg = URLDecoder.decode(msg,"UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                JSONObject jsonObj = new JSONObject(decodeMsg);
                cmd = jsonObj.getString("cmd");
                callback = jsonObj.getString("callback");
                paramJson = jsonObj.getJSONObject("param");

                System.out.println("cmd : " + cmd);
                System.out.println("callback : " + callback);
                System.out.println("param : " + paramJson);

                if(cmd.equals("receiptPrint")){
                    p01 = paramJson.getString("p01");

                    printViaBluetooth(p01);

                }else if (cmd.equals("getPsId")){
                    SharedPreferences shared = getSharedPreferences("HDM_Preference", MODE_PRIVATE);
                    String psId;
                    psId = shared.getString("psId", "");

                    Log.d("MainActivity","푸시아이디 : "+psId);
                    if(psId.length()==0 || psId.equals("null") ){

                        CommonDialog psIdDialog = new CommonDialog(MainActivity.this,
                                "푸시토큰이 없습니다.",
                                "와이파이를 Store_WiFi 로 연결 후 매장앱을 다시 한번 실행한 뒤, DEV2로 연결하여 로그인 해 주세요.",
                                getString(R.string.str_close),
                                getString(R.string.str_confirm),
                                getResources().getColor(R.color.colorPrimBlack),
                                getResources().getColor(R.color.colorPrimWhite),
                                getResources().getColor(R.color.colorTransparent),
                                getResources().getColor(R.color.colorPrimBlack),
                                true,
                                false
                        );
                        psIdDialog.setCancelable(false);
                        psIdDialog.show();
                        psIdDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dlgInterface){

                                if (psIdDialog.confirmed) {
                                    finishAffinity();
                                }
                            }
                        });

                    }else{
                        webView.post(new Runnable() {
                            @Override
                            public void run() {

                                webView.loadUrl("javascript:sendPsId("+"'"+ psId+"'"+")");
                            }
                        });
                    }

                }else if("stopNotification".equals(cmd)){
                    Log.d("stopNoti","stop!");
                    NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
                    notificationManager.cancel(1);
                } else if ("checkUpdate".equals(cmd)) {
                    if (!updateInProgress) {
                        checkAppVersion();
                    }
                }

                else if ("disableScroll".equals(cmd)) {
                    String scrollFlag = paramJson.getString("p01");

                    //세로 스크롤 비활성화
                    if ("Y".equals(scrollFlag)) {
                        webView.setVerticalScrollBarEnabled(false);
                    } else {
                        webView.setVerticalScrollBarEnabled(true);
                    }

                    webView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            //세로 스크롤 비활성화
                            if ("Y".equals(scrollFlag)){
                                if(motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                                    return true;
                                }
                            }
                            return false;
                        }
                    });
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /*==============================================
     * 팝업 WebView 의 WebViewClient 클래스 영역
     ===============================================*/
    public class PopupWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Intent intent = new Intent(appThis, MainActivity.class);
            intent.putExtra("moveUrl", url);
            appThis.startActivity(intent);
            return true;
        }
    }

    /*==============================================
     * Main WebViewClient 클래스 영역
     ===============================================*/
    public class MainWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            if(loadingDialog != null && !isFinishing())
                loadingDialog.dismiss(); // 로딩중 레이아웃 숨김

            // 웨이팅 고객 목록 페이지에서는 스크롤바를 제거하고 세로 스크롤을 비활성화 한다.
            if (MainActivity.this.webView.getUrl().contains("selectRestWaitngCustList")) {
                webView.setVerticalScrollBarEnabled(false);
            }
            else {
                webView.setVerticalScrollBarEnabled(true);
            }
            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    //세로 스크롤 비활성화
                    if (MainActivity.this.webView.getUrl().contains("selectRestWaitngCustList")){
                        if (event.getAction() == MotionEvent.ACTION_MOVE) {
                            return true;
                        }
                    }
                    return false;
                }
            });

            CookieManager cookieManager = CookieManager.getInstance();
            String cookieStr = cookieManager.getCookie(url);
            HashMap<String, String> cookieMap = new HashMap<String, String>();

            if (cookieStr != null) {
                String splitCookies[] = StringSplitter.split(cookieStr, ";");
                if (splitCookies != null && splitCookies.length > 0) {
                    for (int i = 0; i < splitCookies.length;i++ ) {
                        try {

                            String splitCookies2[] = StringSplitter.split(splitCookies[i], "=");
                            String cookieValue = "";
                            if (splitCookies2 != null) {
                                if (splitCookies2.length > 1) {
                                    cookieValue = splitCookies2[1];
                                    System.out.println("쿠키 Key : " + splitCookies2[0]);
                                }

                                cookieMap.put(splitCookies2[0].trim(), cookieValue);
                            }
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            CookieManager.getInstance().flush();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // 주문현황, 로그인 화면에서만 테스트 버튼 표시
            if (!url.contains("/od/ode/selectOrdCrstInfo.do") && !url.contains("/cu/cua/login.do")) {
                printButton.setVisibility(View.GONE);
                pushButton.setVisibility(View.GONE);
                pushStopButton.setVisibility(View.GONE);
            }else{
                printButton.setVisibility(View.VISIBLE);
                pushButton.setVisibility(View.VISIBLE);
                pushStopButton.setVisibility(View.VISIBLE);
            }

            if(loadingDialog != null && !isFinishing())
                loadingDialog.show(); // 로딩중 레이아웃 보여줌
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);

            AppUtils.isNetworkConnected(MainActivity.this);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d("MainActivity", "로딩 URL : "+url);
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {

            AlertDialog.Builder builder = new AlertDialog.Builder(appThis);
            String message = "";
            int primaryError = error.getPrimaryError();
            switch (primaryError) {
                case SslError.SSL_NOTYETVALID:
                    message = getString(R.string.str_ssl_notyetvalid);
                    break;

                case SslError.SSL_EXPIRED:
                    message = getString(R.string.str_ssl_expired);
                    break;

                case SslError.SSL_IDMISMATCH:
                    message = getString(R.string.str_ssl_idmismatch);
                    break;

                case SslError.SSL_UNTRUSTED:
                    message = getString(R.string.str_ssl_untrusted);
                    break;

                case SslError.SSL_INVALID:
                    message = getString(R.string.str_ssl_invalid);
                    break;

                default:
                    message = getString(R.string.str_ssl_default);
            }
            builder.setMessage(message);
            builder.setPositiveButton(getString(R.string.str_confirm), new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dlgInterface, int which) {

                    handler.cancel();
                }
            });

            String noLabel = getString(R.string.str_no);
            DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dlgInterface, int which) {

                    handler.cancel();
                }
            };

            builder.setNegativeButton(noLabel, noListener);

            builder.create().show();
        }
    }


    /*==============================================
     * Main WebChromeClient 클래스 영역
     ===============================================*/
    public class MainWebChromeClient extends WebChromeClient {
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {

            popupWebView = new HDMWebView(appThis);
            popupWebView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString());
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(popupWebView);

            popupWebView.setWebViewClient(new PopupWebViewClient());

            resultMsg.sendToTarget();
            return true;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setTitle("");
            builder.setMessage(message);
            DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.confirm();
                }
            };

            builder.setPositiveButton(android.R.string.ok, dialogListener);
            builder.setCancelable(false);
            builder.create().show();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setTitle("");
            builder.setMessage(message);
            DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.confirm();
                }
            };
            builder.setPositiveButton(android.R.string.ok, confirmListener);
            DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.cancel();
                }
            };
            builder.setNegativeButton(android.R.string.cancel, cancelListener);
            builder.setCancelable(false);
            builder.create().show();
            return true;
        }
    }
    private Handler updateHandler = new Handler();

    public void checkAppVersion() {
        ContentValues values = new ContentValues();

        String nowApkVer = "1.0.8";

        // 버전 조회는 백그라운드에서 하고, 결과는 UI 스레드에서 처리한다.
        new HttpPostTask(this, ServerConfig.getInstance().subUrl+"/co/coc/selectShopAppVersionInfo.do", values) {
            @Override
            public void onPostExecute(String resultApi) {
                try {

                    Log.d("MainActivity","버전 조회 결과 : "+resultApi);

                    if(resultApi.equals("UnknownHost")){
                        CommonDialog dialog = new CommonDialog(
                                MainActivity.this,
                                getString(R.string.str_dns_error_title),
                                getString(R.string.str_dns_error_message),
                                getString(R.string.str_close),
                                getString(R.string.str_confirm),
                                getResources().getColor(R.color.colorPrimBlack),
                                getResources().getColor(R.color.colorPrimWhite),
                                getResources().getColor(R.color.colorTransparent),
                                getResources().getColor(R.color.colorPrimBlack),
                                true,
                                false
                        );
                        dialog.setCancelable(false);
                        dialog.show();
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dlgInterface){

                                if (dialog.confirmed) {
                                    finishAffinity();
                                }
                            }
                        });
                        return;
                    }

                    JSONObject resultObj = new JSONObject(resultApi);
                    String mndrAppVerNo =  resultObj.getString("mndrAppVerNo"); // 필수 버전
                    String lastAppVerNo =  resultObj.getString("lastAppVerNo"); // 최신 버전

                    Log.d("MainActivity","필수 버전 : " + mndrAppVerNo);
                    Log.d("MainActivity","최종 버전 : " + lastAppVerNo);
                    Log.d("MainActivity","현재 버전 : " + nowApkVer);


                    String url = "https://play.google.com/store/apps/details?id=com.zenvivia.store";

                    if(compareVersion(nowApkVer, mndrAppVerNo) < 0){
                        showForceUpdateDialog(url);
                    }else if(compareVersion(nowApkVer, lastAppVerNo) < 0){
                        showMoveToStoreDialog(url);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.execute();

    }


    // 버전 문자열을 점으로 나눈 숫자끼리 비교한다. (1.0.8 < 1.0.10)
    private static int compareVersion(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) return d;
        }
        return 0;
    }

    /***
     * 스토어로 이동 다이얼로그
     * @param url 앱 URL
     */
    public void showMoveToStoreDialog(String url){
        CommonDialog dialog = new CommonDialog(
                MainActivity.this,
                getString(R.string.str_version_move_store_title),
                getString(R.string.str_version_move_store_message),
                getString(R.string.str_later),
                getString(R.string.str_confirm),
                getResources().getColor(R.color.colorPrimBlack),
                getResources().getColor(R.color.colorPrimWhite),
                getResources().getColor(R.color.colorTransparent),
                getResources().getColor(R.color.colorPrimBlack),
                false,
                false
        );
        dialog.setCancelable(false);
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dlgInterface){

                if (dialog.cancelled) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    finish();
                }

            }
        });
    }

    /***
     * 강제 업데이트 다이얼로그
     * @param url 앱 URL
     */
    public void showForceUpdateDialog(String url) {
        CommonDialog dialog = new CommonDialog(
                MainActivity.this,
                getString(R.string.str_version_move_store_force),
                "",
                getString(R.string.str_cancel),
                getString(R.string.str_confirm),
                getResources().getColor(R.color.colorPrimBlack),
                getResources().getColor(R.color.colorPrimWhite),
                getResources().getColor(R.color.colorTransparent),
                getResources().getColor(R.color.colorPrimBlack),
                false,
                false
        );

        dialog.setCancelable(false);
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dlgInterface) {
                if (dialog.cancelled) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    finish();
                } else if (dialog.confirmed) {
                    finishAffinity();
                }
            }
        });
    }


    /******************************************************************************
     ***** 앱 관련 이벤트처리 부분
     ******************************************************************************/

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        String moveUrl = intent.getStringExtra("moveUrl");
        if (moveUrl != null) {
            webView.loadUrl(moveUrl);
        }

        if(webView.getUrl().endsWith("/od/ode/selectOrdCrstInfo.do")) {
            String orderno = intent.getStringExtra("orderNo");
            String query = intent.getStringExtra("query");

            if(orderno != null) {
                Log.d("MainActivity", "앱 백그라운드 시 PUSH 메세지 클릭 시 확인");
                webView.loadUrl("javascript:updateCnt('" + escapeJsString(query) + "','" + escapeJsString(orderno) + "')");
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("MainActivity","홈 버튼 빠져나감 or 전원 꺼짐");
    }

    @Override
    public void onStart() {
        super.onStart();

        //화면안에서 푸시받는 리시버
        //로컬 브로드캐스트
        Log.d("MainActivity","홈 버튼 들어옴 or 전원 켜짐");
        AppUtils.savePreference(MainActivity.this,"isRunningYn","Y");

        LocalBroadcastManager.getInstance(MainActivity.this).registerReceiver(pushReceiver, new IntentFilter("hdmStorePush"));

    }

    @Override
    public void onStop() {
        super.onStop();

        LocalBroadcastManager.getInstance(MainActivity.this).unregisterReceiver(pushReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("MainActivity","디스트로이");
        AppUtils.savePreference(MainActivity.this,"isRunningYn","N");

        //--------------------------
        // 자동로그인 설정에 따른 쿠키초기화 처리
        //--------------------------
        String cookieValue = CookieManager.getInstance().getCookie(ServerConfig.getInstance().mainUrl);
        String isAutoYn = "N";//자동로그인 유
        String idSaveYn = "N";//id저장 유
        String userId = "";//id
        String loginGb = "M";

        HashMap<String, String> cookieMap = new HashMap<String, String>();
        if (cookieValue != null) {
            String splitCookies[] = StringSplitter.split(cookieValue, ";");
            if (splitCookies != null && splitCookies.length > 0) {
                for (int i = 0; i < splitCookies.length;i++ ) {
                    try {

                        String splitCookies2[] = StringSplitter.split(splitCookies[i], "=");
                        if (splitCookies2 != null) {
                            String cookieValue2 = "";
                            if (splitCookies2.length > 1) {
                                cookieValue2 = splitCookies2[1];
                                if(splitCookies2[0].trim().equals("isAutoYn"))
                                    isAutoYn = cookieValue2;
                                if(splitCookies2[0].trim().equals("idSaveYn"))
                                    idSaveYn = cookieValue2;
                                if(splitCookies2[0].trim().equals("userInputId"))
                                    userId = cookieValue2;
                                if(splitCookies2[0].trim().equals("loginGb"))
                                    loginGb = cookieValue2;
                            }

                            cookieMap.put(splitCookies2[0].trim(), cookieValue2);
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        if(isAutoYn.equals("N")){
            CookieManager.getInstance().removeAllCookies(new LoggingValueCallback(MainActivity.this));
            if(idSaveYn.equals("Y")){
                CookieManager.getInstance().setCookie(ServerConfig.getInstance().mainUrl, "idSaveYn="+idSaveYn);
                CookieManager.getInstance().setCookie(ServerConfig.getInstance().mainUrl, "userInputId="+userId);
            }

            CookieManager.getInstance().setCookie(ServerConfig.getInstance().mainUrl, "loginGb="+loginGb);
            CookieManager.getInstance().flush();
        }
        //--------------------------

        // 프린터 연결을 끊고 리시버를 해제한다.
        try {
            // 프린터 접속 해제
            if (printerConnection.connected) {
                printerConnection.disconnect();
                unregisterReceiver(connectionReceiver);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // 프린터 연결 관리 쓰레드 종료
        if (printThread != null && printThread.isAlive()) {
            printThread.interrupt();
            printThread = null;
        }

    }

    /***
     * 페어링된 블루투스 프린터를 찾아 영수증을 출력한다.
     * @param printText 출력할 영수증 문자열
     */
    public void printViaBluetooth (String printText) {

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter(); // 어댑터를 가져온다.

        if (bluetoothAdapter == null) {
            Toast.makeText(MainActivity.this, "블루투스를 활성화 하고, 프린터를 연결해주세요.", Toast.LENGTH_LONG).show();
        } else {
            Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices(); // 페어링된 장비 목록 가져오기

            if (pairedDevices.size() > 0) {
                boolean deviceFound = false;
                for (BluetoothDevice device : pairedDevices) {
                    BluetoothClass bluetoothClass = device.getBluetoothClass(); // 장치 타입이 프린터인지 확인한다.
                    int classOfDevice = bluetoothClass.getMajorDeviceClass();

                    if (classOfDevice == BluetoothClass.Device.Major.IMAGING) {
                        printerDevice = device;
                        deviceFound = true;
                    }
                }

                if (deviceFound) { // 프린터를 찾았다면...
                    PrintTask printTask = new PrintTask(printText);
                    printTask.execute(printerDevice);
                } else { // 블루투스는 켜져있는데 프린터가 없다면...
                    Toast.makeText(MainActivity.this, "블루투스에 연결된 프린터가 없습니다.", Toast.LENGTH_LONG).show();
                }
            } else { // 페어링된 장치가 없다면...
                Toast.makeText(MainActivity.this, "블루투스에 연결된 프린터가 없습니다.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * 출력 후 프린터 연결을 해제하는 AsyncTask
     */
    public class PrinterInitTask extends AsyncTask<Void, Void, Void>{

        public ProgressDialog progressDialog = new ProgressDialog(MainActivity.this); // 진행 메시지 다이얼로그

        public boolean isInitPrint;

        public PrinterInitTask(boolean isInitPrint){
            this.isInitPrint = isInitPrint;
        }

        @Override
        public void onPreExecute() {
            // 프로그레스 다이얼로그 생성 및 초기화
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

            if(isInitPrint){
                progressDialog.setMessage("프린터 출력 중 입니다.");
            }else{
                progressDialog.setMessage("프린터 초기화 중 입니다.");
            }

            progressDialog.setCancelable(false);
            progressDialog.show();
            super.onPreExecute();
        }
        @Override
        public Void doInBackground(Void... params) {

            try {
                try {
                    // 원산지 이미지가 출력 대기열에 들어갈 때까지 기다린 후 프린터 접속 해제
                    while (imageLoading) {
                        Thread.sleep(100);
                    }
                    printerConnection.disconnect();
                    unregisterReceiver(connectionReceiver);
                    if (printThread != null && printThread.isAlive())
                        printThread.interrupt();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    printerReleased = true;
                }

                while (printerReleased == false) {
                    Thread.sleep(100);
                }

            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return null;
        }
        @Override
        public void onPostExecute(Void result) {
            // AsyncTask 종료시 프로그레스 다이얼로그 종료
            progressDialog.dismiss();

            printerReleased = false;

            super.onPostExecute(result);
        }
    }
    /**
     * 프린터 연결 처리와 출력 동작 실행을 담당하는 비동기 테스크
     */
    public class PrintTask extends AsyncTask<BluetoothDevice, Void, Integer> {

        public android.app.AlertDialog.Builder errorDialogBuilder = new android.app.AlertDialog.Builder(MainActivity.this); // 오류 메시지 다이얼로그
        public ProgressDialog progressDialog = new ProgressDialog(MainActivity.this); // 연결 대기 메시지 다이얼로그

        public String printText; // 인쇄하고자 하는 영수증 구성 String값

        public int prtResult; // 상태 확인 후 출력 결과
        public Exception printError; // 출력 중 발생한 예외

        public MainActivity mainActivity = MainActivity.this;

        /**
         * 생성자
         * @param printText 인쇄할 영수증 문자열
         */
        public PrintTask(String printText) {
            super();

            this.printText = printText;
        }

        /**
         * 백그라운드에서 블루투스 프린터에 연결하고, 프린터 상태를 확인한 뒤 영수증을 출력한다.
         */
        @Override
        public Integer doInBackground(BluetoothDevice... params) {

            Integer result = 0;
            try {
                if (!printerConnection.connected) {
                    printerConnection.connect(params[0]);
                }
            } catch (IOException e) {
                e.printStackTrace();
                result = -1;
            }

            if (0 == result) { // 프린터 연결 성공 시 (상태 확인은 최대 5초 기다리므로 UI 스레드에서 하지 않는다)
                PrinterWorker printerWorker = new PrinterWorker();
                printThread = new Thread(printerWorker);
                printThread.start();

                registerReceiver(connectionReceiver, new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED)); // 연결 성공 시 브로드 캐스트 받을 리시버 추가
                registerReceiver(connectionReceiver, new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED)); // 연결 해지 시 브로드 캐스트 받을 리시버 추가

                try {
                    escPrinter = new PosPrinter("EUC-KR");
                    printerStatus = new PrinterStatusHolder();

                    prtResult = printReceipt(printText);
                } catch (Exception e) {
                    printError = e;
                }
            }

            return result;
        }
        /**
         * 연결 대기 다이얼로그 표시
         */
        @Override
        public void onPreExecute() {
            // 프로그레스 다이얼로그 생성 및 초기화
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("프린터 준비 중 입니다.");
            progressDialog.setCancelable(false);

            progressDialog.show();
            super.onPreExecute();
        }
        /**
         * 다이얼로그 제거 및 결과에 따라 연결 해제 또는 팝업 표시처리
         */
        @Override
        public void onPostExecute(Integer result) {
            // AsyncTask 종료시 프로그레스 다이얼로그 종료
            progressDialog.dismiss();

            if (0 == result) { // 프린터 연결 성공 시
                try {
                    if (printError != null) throw printError;

                    if(prtResult == 0){
                        // 출력성공 후 프린터 초기화.
                        printerInitTask = new PrinterInitTask(true);
                        printerInitTask.execute();

                    }else{
                        String errorMessage = new String();

                        if((prtResult & 0x10) > 0)
                            errorMessage += "Cover Open\r\n";
                        if((prtResult & 0x20) > 0)
                            errorMessage += "Paper Empty\r\n";
                        if((prtResult & 0x08) > 0)
                            errorMessage += "Battery Low\r\n";
                        if((prtResult & 0x80) > 0)
                            errorMessage += "Printer Power OFF\r\nReconnect and print\r\n";
                        if((prtResult & 0x100) > 0)
                            errorMessage += "Timeout error\n프린터기 전원을 껏다가 다시 켜시고, 재시도해 주세요.";

                        // 출력이 실패한 경우이므로 메세지 표시
                        new android.app.AlertDialog.Builder(MainActivity.this).setTitle("Error").setMessage(errorMessage)
                                .setPositiveButton("OK", new ExecuteTaskClickListener(this)).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(MainActivity.this, "출력 실패", Toast.LENGTH_SHORT).show();
                }
            } else { // 프린터 연결 실패 시 처리
                errorDialogBuilder
                        .setTitle("프린터 연결 필요")
                        .setMessage("블루투스 프린터 연결을 확인하시고, 연결 후 재시도 하세요.")
                        .setNegativeButton("닫기", new DismissOnlyListener(this)).show();
            }

            super.onPostExecute(result);
        }
    }

    /**
     * 프린터 상태를 확인하고, 정상인 경우 영수증 문자열을 출력한다.
     * 문자열은 "|" 로 줄을 나누며 <BT>(큰 글씨), <BO>(진하게), <CA>/<LA>/<RA>(정렬), <IU>(이미지 주소) 태그를 처리한다.
     * @param prtString 인쇄하고자 하는 영수증 구성 String값
     * @return 성공 시 0, 그 외 에러코드
     */
    public int printReceipt(final String prtString) throws UnsupportedEncodingException {
        String[] print = new String[0];

        PrinterStatusHolder statusHolder = printerStatus;
        PosPrinter printer = escPrinter;

        printer.timeout = 5000;

        // 프린터 상태 확인 (DLE EOT 요청)
        boolean checkDone = false;
        int rv;
        do {
            // GS a n : 자동 상태 전송 설정 명령
            byte[] asbCommand = new byte[3];
            asbCommand[0] = 29;
            asbCommand[1] = 97;
            printer.timeout = 5000;
            printer.lastStatus = 0;
            byte[] statusBuffer = new byte[64];
            printer.comq.enqueue(printer.comm.makeCommand((byte) 16, '\u0004', 5), false);
            rv = -1;

            int readCount = 0;
            boolean requestFailed = false;
            try {
                Thread.sleep(200L);
                Thread requestThread = new Thread(new IdleWatchdog(printer.comm.makeCommand((byte) 16, '\u0004', 5), 5000));
                requestThread.start();
                readCount = printer.readStatus(statusBuffer);
                if (requestThread.isAlive()) {
                    requestThread.interrupt();
                }
                if (readCount < 0) {
                    Log.e("ESC/POS", "LK_STS_TIMEOUT(DLE EOT) : rv=" + readCount);
                }
            } catch (Exception e) {
                requestFailed = true;
            }

            if (!requestFailed) {
                if (readCount > 0) {
                    Log.e("ESC/POS", "rv > 0 = rv=" + readCount);
                    int lastIndex = readCount - 1;
                    Log.e("ESC/POS", "status[rv-1]=" + statusBuffer[lastIndex]);

                    // 응답 앞이나 뒤에 0xFD 0xFE 가 있으면 전원 꺼짐
                    boolean powerOff = readCount >= 2
                            && (((statusBuffer[0] & 0xff) == 253 && (statusBuffer[1] & 0xff) == 254)
                            || ((statusBuffer[readCount - 2] & 0xff) == 253 && (statusBuffer[lastIndex] & 0xff) == 254));
                    if (powerOff) {
                        rv = 128;
                        printer.lastStatus = 128;
                    } else {
                        printer.lastStatus = statusBuffer[lastIndex] & 0xff;
                        if (printer.lastStatus == 0) {
                            Log.e("ESC/POS", "statusVal=" + printer.lastStatus);
                            asbCommand[2] = 0;
                            printer.comq.enqueue(asbCommand, false);
                        }
                        rv = 0;
                    }
                } else {
                    if (readCount == 0) {
                        printer.lastStatus = 0;
                    }
                    rv = 256; // 응답 없음
                }
            }

            if (rv != 100) {
                checkDone = true;
            } else {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } while (!checkDone);

        statusHolder.status = rv;

        if (rv == 0) {
            rv = printer.lastStatus;
            statusHolder.status = rv;
            if (rv != 0) {
                if ((rv & 0x10) > 0) {
                    rv = 0x10; // 커버 열림
                } else if ((rv & 0x20) > 0) {
                    rv = 0x20; // 용지 없음
                } else if ((rv & 0x08) > 0) {
                    rv = 0x08; // 배터리 부족
                } else
                    rv = 0;
            }
        }

        lastPrintStatus = rv;

        if (lastPrintStatus != 0) {
            return lastPrintStatus;
        }

        Log.d("MainActivity","프린터 내용 : "+prtString);
        print = prtString.split("\\|");
        for (int i = 0; i < print.length; i++) {
            String str = print[i];
            Log.d("MainActivity","콘텐츠 : "+str);
            int fontSize = 0;
            int fontAttribute = 0;
            int fontPos = 0;
            // 큰 글씨
            if (str.contains("<BT>")) {
                fontSize = 1;
                str = str.replace("<BT>", "");
            }

            // 문자열 진하게
            if (str.contains("<BO>")) {
                fontAttribute = 8;
                str = str.replace("<BO>", "");
            }
            // 가운데 정렬
            if (str.contains("<CA>")) {
                fontPos = 1;
                str = str.replace("<CA>", "");
            }
            // 왼쪽 정렬
            if (str.contains("<LA>")) {
                fontPos = 0;
                str = str.replace("<LA>", "");
            }
            // 오른쪽 정렬
            if (str.contains("<RA>")) {
                fontPos = 2;
                str = str.replace("<RA>", "");
            }

            // 이미지 주소태그
            if (str.contains("<IU>")) {
                str = str.replace("<IU>", "");

                // 이미지로딩 시작. 로드되면 target 에서 출력한다. (into 는 UI 스레드에서)
                final RequestCreator image = Picasso.with(this).load(str);
                imageLoading = true;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        image.into(target);
                    }
                });

            } else {
                str = str.replace("|", "");
                if (i == print.length - 1) str += "\n\n\n\n"; // 끝에 개행추가
                escPrinter.printText(str, fontPos, fontAttribute, fontSize);
            }
        }
        return 0;
    }

    /**
     * 서버간 통신용 POST 방식 AsyncTask
     */
    public class HttpPostTask extends AsyncTask<Void, Void, String> {

        public String url;

        public ContentValues params;

        public Context context;

        public HttpPostTask(Context context, String url, ContentValues params){
            this.url = url;
            this.params = params;

            this.context = context;
        }

        @Override
        public void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        public String doInBackground(Void... unused) {

            String res = null;
            HttpURLConnection conn = null;

            StringBuffer sb = new StringBuffer();

            // 파라미터 없으면 ""
            if (params == null)
                sb.append("");
            else {
                boolean isAnd = false;

                String key;
                String value;
                for (Map.Entry<String, Object> parameter : params.valueSet()) {
                    key = parameter.getKey();
                    value = parameter.getValue().toString();
                    value = Uri.encode(value);

                    if (isAnd)
                        sb.append("&");
                    sb.append(key).append("=").append(value);

                    if (!isAnd) {
                        if (params.size() >= 2)
                            isAnd = true;
                    }
                }
            }

            try {
                URL connectURL = new URL(url);
                conn = (HttpURLConnection) connectURL.openConnection();
                conn.setReadTimeout(10000);
                conn.setConnectTimeout(10000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setRequestProperty("charset", "utf-8");

                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                CookieManager cookieManager = CookieManager.getInstance();
                String cookieValue = cookieManager.getCookie(ServerConfig.getInstance().mainUrl);
                if(cookieValue != null){
                    conn.setRequestProperty("Cookie", cookieValue);
                }

                conn.setDoOutput(true);

                PrintWriter out = new PrintWriter(new OutputStreamWriter(conn.getOutputStream()));
                out.write(sb.toString());

                out.flush();
                out.close();

                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    String body = "";
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));

                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        body += line;
                    }
                    res = body;
                }
            } catch (UnknownHostException ex) {

                ex.printStackTrace();
                res = "UnknownHost";

            } catch (MalformedURLException ex) {
                ex.printStackTrace();
            } catch (IOException ex) {
                ex.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (conn != null)
                    conn.disconnect();
            }

            return res;
        }
    }
}

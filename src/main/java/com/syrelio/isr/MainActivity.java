package com.syrelio.isr;

import Numerator.BluetoothChatService;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.Volley;
import com.seldatra.nfccardreader.api.reader.NFCCreditCardReaderProvider;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.syrelio.isr.LoginSMS.LoginSmsActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.simple.JSONArray;

import static com.syrelio.isr.HandleJsActionTypes.*;

public class MainActivity extends Activity implements MediaPlayer.OnCompletionListener {

    static final String IMEI = "imei";
    static final String SPMSERVERIP = "";
    static final String CONFIGFILE = "config";
    static final String MOVEMENTCONTROLFILE = "movementControl";
    public static final String ALERTREGIONS = "AlertRegions";
    public static final String SYSTEMEVENTS = "SystemEvents";
    public static final String REGIONSEVENTS = "RegionEvents";
    static final String DESTINATIONS = "destinations";
    /**
     * Used as the request code when opening UserSettingActivity and also as the result code that
     * onActivityResult checks before rereading the server address. It shares the value 100 with
     * MY_PERMISSIONS_REQUEST_READ_PHONE_STATE, but that one only travels through
     * onRequestPermissionsResult, so the two are never compared with each other.
     */
    public static final int IP_SERVER_ADDRESS = 100;
    static final String IP = "Ip";
    /**
     * Name of the older preference file: onCreate writes Version into it and reads fallback values
     * from it for keys that are empty in the default preferences.
     */
    public final static String PREFS_NAME = "MyPrefsFile";
    /**
     * Base of every dispatch API URL built in this class; each path is appended directly after it,
     * so it must keep its trailing slash.
     */
    static final String urlStart = "https://dispatch.example/";

    /**
     * Request codes for ActivityCompat.requestPermissions and showMessageOKCancel;
     * onRequestPermissionsResult and showMessageOKCancel both switch on them, so they must stay
     * distinct from one another.
     */
    public final static int MY_PERMISSIONS_REQUEST_LOCATION = 99;
    private final static int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 100;
    private static final int OVERLAY_PERMISSION_REQ_CODE = 101;
    public final static int MY_PERMISSIONS_WRITE_SETTINGS = 102;
    private final static int MY_PERMISSIONS_CALL_PHONE = 103;
    private final static int MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE = 104;
    private final static int MY_PERMISSIONS_REQUEST_FOREGROUND_SERVICE = 105;
    private final static int MY_PERMISSIONS_REQUEST_BACKGROUND_LOCATION = 106;
    public final static int MY_PERMISSIONS_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS = 108;
    public final static int MY_PERMISSIONS_REQUEST_POST_NOTIFICATIONS = 109;

    @SuppressLint("StaticFieldLeak")
    static Context context;
    /**
     * Read by the waiting thread in onActivityResult as one of the ways to end the location wait;
     * nothing in this class sets it.
     */
    public static boolean hasLocation = false;
    public static String Version = "Unknown";
    /**
     * While true, androidToJs drops every script instead of holding it, so page updates sent
     * meanwhile are lost; the page sets it through FOCUS_KEY_BORD, and
     * continueAfterLocationGranted resets it to false.
     */
    public static boolean keybord = false;
    /**
     * Copy of the "garageMode" preference; ChangeStats, updateADstate and getCurrentStatus reread
     * the preference into it before using it, and the default when nothing is stored is true.
     */
    public static Boolean garageMode = true;
    public static byte LastSerNum = 0;
    public static byte LastSerNumM = 0;
    public static MovementControl movementControl = new MovementControl();
    public static final String INDEX_TAB = "file:///android_asset/newTab.html";
    public static final String INDEX_PON = "file:///android_asset/newPon.html";
    private static MainActivity mainActivity = new MainActivity();
    @SuppressLint("StaticFieldLeak")
    static AlarmManager alarm;
    @SuppressLint("StaticFieldLeak")
    static WebView myWebView;
    @SuppressLint("StaticFieldLeak")
    static PendingIntent pintent;
    /**
     * Default preferences, set in onCreate; status, tokens, lists and flags used across this class
     * are read from and written to it.
     */
    static SharedPreferences sharedPref;
    /**
     * Held by requestQueue(Context) and created on first use.
     */
    private static RequestQueue requestQueue;
    public static String nameRegions = "";
    static boolean previousWiFiState;
    static boolean initialized = false;
    /**
     * Charset used to turn protocol text into bytes in sendBidRegion, sendMesssage and
     * sendCodName; several of those paths name windows-1255 directly instead of using this field.
     */
    public static Charset charset = Charset.forName("windows-1255");
    static boolean retry = true;
    public static boolean rgstr;
    /**
     * Display mode from the "TubPon" preference. "Pon" runs the portrait page; "Tub" and "A2270"
     * run landscape pages; an empty value sends the user to activityTab_Pon to choose.
     * shouldOverrideUrlLoading switches between Tub and Pon and stores the new value.
     */
    public static String TubPon;
    /**
     * Server address from "ipServerConfig"; when it is empty, checkIpServerExists opens
     * Registration instead of letting the service start.
     */
    public static String ipServer;
    static int serverPort;
    public static String insiteName;
    public static String DestinationList;
    public static String SevdMsgList;
    public static String HistotyMsgList;
    public static int serNum;
    public static String smallQuery;
    public static String APN;
    /**
     * Set in onCreate on KitKat and later; verifyWindowOverlay reads it only on M and later, so it
     * is always set before that use.
     */
    AppOpsManager appOpsMgr;
    Intent IOverlayService;
    /**
     * The single permission-explanation dialog; showMessageOKCancel dismisses the previous one
     * before building a new one, and onResume dismisses it once every check passes.
     */
    Dialog dialog;
    boolean permissionRequestedOverlay;
    boolean permissionRequestedWriteSettinge;
    AlertDialog.Builder alertDialog;
    LocationManager lm;
    /**
     * Progress dialog shown while waiting for a location after the location dialog returns; a
     * worker thread dismisses it.
     */
    ProgressDialog myPd_ring;
    private boolean clearHistory;
    private String batteryTxt;
    public static final int SYSTEM_UI_FLAG_HIDE_NAVIGATION = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
    boolean test = false;
    final Handler mHandler = new Handler();
    Button ptt;
    boolean abort = false;
    /**
     * Keeps openLocationSettings from stacking location dialogs. It is cleared when that dialog
     * returns a result and when broadcast type 19 arrives.
     */
    boolean gpsMissingNotified = false;
    public Lib lib = new Lib();
    private StringBuffer mOutStringBuffer;
    private BluetoothChatService mChatService = new BluetoothChatService();
    /**
     * Messenger to the bound service. It is null until onServiceConnected and again after
     * onServiceDisconnected, which is why most callers test it before sendComplexMessage.
     */
    protected Messenger clientToServiceCommunicator;
    /**
     * Set by showButton and cleared by cancelButton; onSaveInstanceState stores it under the same
     * key.
     */
    private boolean exitToNavigation = false;
    String currentRegion;
    byte[] buffer = new byte[99];
    private Handler myHandler = new Handler();
    String message;
    /**
     * Instance that Java uses to push scripts to the page; the page calls into a different
     * DemoJavaScriptInterface instance, the one registered in onCreate.
     */
    public DemoJavaScriptInterface jsInterface = new DemoJavaScriptInterface();
    Intent spmServiceIntent;
    MediaPlayer mediaPlayer;
    /**
     * One-shot hint from the launching intent's "notificationResponse" extra; getCurrentStatus
     * acts on "newMessage" or "newBid" once, then clears both this field and the extra.
     */
    String intentMessage;
    protected int REQUEST_ENABLE_BT = 1;
    boolean abortLog = false;
    /**
     * Keeps openNetworkConnectionLostDialog from opening a second dialog; onActivityResult clears
     * it when request 5 returns.
     */
    private boolean networkConnectionNotified;
    private ProgressDialog progressDialog;
    private String driverID;
    private boolean dontDisplayLogin;

    /**
     * Binding callbacks for SpmMainService, passed to bindService in startSpmService and to
     * unbindService in onStop and closeApp.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The Messenger has to be set before the three calls below, because sendComplexMessage
            // sends through it. After code 13 goes out, checkCurrentStatus and sendAppDetails run
            // in that order.
            clientToServiceCommunicator = new Messenger(binder);
            sendComplexMessage(13, null);
            checkCurrentStatus();
            sendAppDetails();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing it makes the null tests before sendComplexMessage skip sending until a new
            // connection arrives.
            clientToServiceCommunicator = null;
        }
    };

    // Handles the events broadcast by SpmMainService
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The string array may be null; the cases that index it rely on the service sending
            // enough elements for that type.
            String[] message = intent.getStringArrayExtra("message");
            if (message != null)
                System.out.println("Service test in mMessageReceiver. got: " + message[0]);
            // A missing "type" extra gives -1, which falls through to default and is only logged.
            int type = intent.getIntExtra("type", -1);
            switch (type) {
                case 1:
                    openApplicationSettings();
                    break;
                case 2:
                    System.out.println("service test. coonnected to Service");
                    break;
                case 99: {
                    Intent dialogIntent = new Intent(context, DialogActivity.class);
                    dialogIntent.putExtra("dialogType", 2);
                    startActivityForResult(dialogIntent, 20);
                    break;
                }
                case 130:
                    // Shows the list, then keeps it both in the static field and in preferences,
                    // so IS_SEVD_MSG_LIST can serve it later without asking the service again.
                    loadJsUrl("loadSevdMsgList", message[0]);
                    SevdMsgList = message[0];
                    sharedPref.edit().putString("SevdMsgList", message[0]).apply();
                    break;
                case 132:
                    sendMsgToGUIAD(message[0], message[1]);
                    // A third element makes the update silent: the message is still shown, but
                    // neither the beep nor the acknowledgement sound plays.
                    if (message.length > 2)
                        break;
                    // The extra beep plays before the main sound only when the driver turned the
                    // addDing option on.
                    if (sharedPref.getBoolean("addDing", false))
                        vois("voisBeep");
                    vois("voisMsgAcked");
                    break;
                // Types 134 and 193 share one path. It is like 132, but it always sounds, whatever
                // the array length.
                case 134:
                case 193:
                    sendMsgToGUIAD(message[0], message[1]);
                    if (sharedPref.getBoolean("addDing", false))
                        vois("voisBeep");
                    vois("voisMsgAcked");
                    break;
                case 138:
                    loadJsUrl("loadCurrntRegion", message[0]);
                    break;
                case 190:
                    ChangeStats(message);
                    break;
                case 192:
                    loadJsUrl("loadupdeteNumQ", message[0]);
                    break;
                case 227: {
                    // message[0] chooses the query kind: 0, 2 and 3 each go to their own page
                    // callback, and any other number is ignored. Integer.valueOf throws on text
                    // that is not a number.
                    int queryType = Integer.valueOf(message[0]);
                    if (queryType == 0) {
                        loadJsUrl("lodeansswerQuery", message[1]);
                    } else if (queryType == 2) {
                        loadJsUrl("lodeansswerFirstInQ", message[1]);
                    } else if (queryType == 3) {
                        loadJsUrl("lodeansswerGenrlQ", message[1]);
                        // After a general-queue answer, a stored "DevelopmentTaxis" flag also
                        // triggers that page callback with an empty message.
                        if (sharedPref.getBoolean("DevelopmentTaxis", false))
                            loadJsUrl("DevelopmentTaxis", "");
                    }
                    break;
                }
                case 228:
                    loadJsUrl("loadDestination", message[0]);
                    // The list is stored first and then read back into the static DestinationList
                    // that IS_DESTINATION serves, so the field and the preference always end up
                    // equal.
                    sharedPref.edit().putString("DestinationList", message[0]).apply();
                    DestinationList = sharedPref.getString("DestinationList", "");
                    break;
                case 13:
                    openLocationSettings();
                    break;
                case 14:
                    System.out.println("before loadNumSatellites " + Integer.valueOf(message[0]));
                    // message[0] must hold a decimal integer; the number goes to the page
                    // unchanged.
                    numSatellites(Integer.valueOf(message[0]));
                    break;
                case 15:
                    System.out.println("got new status busy");
                    updateADstate(1, "");
                    break;
                case 16:
                    System.out.println("got new network lost");
                    // -131 is pushed as the signal level before the lost-connection dialog opens;
                    // a later type 17 closes that dialog.
                    numRssi(-131);
                    openNetworkConnectionLostDialog();
                    break;
                case 17:
                    System.out.println("got new network recovered");
                    closeDialog();
                    break;
                case 18:
                    System.out.println("got cancel new bid");
                    loadJsUrl("loadCancelBid", "");
                    break;
                case 19:
                    // Clearing the flag lets the next type 13 open the location dialog again, and
                    // closeDialog removes any location dialog still showing.
                    gpsMissingNotified = false;
                    closeDialog();
                    break;
                case 20:
                    System.out.println("got activity_registration entry");
                    loadJsUrl("loadRegistrationRegion", "show");
                    break;
                case 21:
                    System.out.println("got activity_registration exit");
                    loadJsUrl("loadRegistrationRegion", "hide");
                    break;
                case 216:
                    showToast(0, message[0]);
                    break;
                case 217: {
                    // The first two bytes of message[0], in the platform default charset, are
                    // taken as the new and old status, so the string must encode to at least two
                    // bytes.
                    byte[] ackBytes = message[0].getBytes();
                    sendAcktoAD(ackBytes[0], ackBytes[1]);
                    break;
                }
                case 218:
                    sendMsgToGUIAD(message[0], message[1], message[2]);
                    // A fourth element makes the new address silent; with three elements the beep
                    // (if enabled) and a sound chosen by the target play.
                    if (message.length > 3)
                        break;
                    if (sharedPref.getBoolean("addDing", false))
                        vois("voisBeep");
                    // The target decides the sound: "futureAddres" plays future, anything else
                    // plays dispatch.
                    if (message[1].equalsIgnoreCase("futureAddres"))
                        vois("future");
                    else
                        vois("dispatch");
                    break;
                case 219: {
                    // Only the first byte of message[0] counts: 1 resets the page state to 0, 3
                    // runs ProcessDispatchCancel, and any other value does nothing.
                    byte dispatchState = message[0].getBytes()[0];
                    if (dispatchState == 1)
                        updateADstate(0, "");
                    else if (dispatchState == 3)
                        ProcessDispatchCancel();
                    break;
                }
                case 220: {
                    int bidType = Integer.valueOf(message[0]);
                    // Bid type 10 is an acknowledgement, which stays silent when a third element
                    // came. Types 54, 92 and 164 show the bid, and other types are ignored.
                    if (bidType == 10) {
                        if (message.length > 2)
                            break;
                        vois("voisbidAck");
                    } else if (bidType == 54 || bidType == 92 || bidType == 164) {
                        // The auction sound plays only when exactly two elements came, while the
                        // bid is shown either way.
                        if (message.length == 2)
                            vois("voisAuction");
                        loadJsUrl("loadNewBid", message[1]);
                    }
                    break;
                }
                default:
                    System.out.println("got unknown command from service: " + type);
                    break;
            }
        }
    };

    public static Context getAppContext() {
        // Null until onCreate has stored the application context.
        return MainActivity.context;
    }

    /** The app's one request queue, made on first use; its dispatcher threads serve every web call. */
    public static synchronized RequestQueue requestQueue(Context context) {
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        return requestQueue;
    }

    /**
     * Routes the start-up before any screen is built. Devices that are not registered go to
     * Registration, and an empty TubPon goes to activityTab_Pon; both finish this activity and
     * return. Otherwise it sets up the WebView and its bridge, fills stored values and sets the
     * static context. Loading the page waits for onResume and continueAfterLocationGranted.
     */
    @JavascriptInterface
    @Override
    public void onCreate(Bundle savedInstanceState) {
        System.out.println("main activity home");
        super.onCreate(savedInstanceState);
        Intent exitIntent = getIntent();

        // An EXIT extra finishes the activity; the code below still runs for this call.
        boolean exit = exitIntent.getBooleanExtra("EXIT", false);
        if (exit) {
            System.out.println("main activity home not authorized");
            finish();
        }
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Any stored server address counts as a finished registration, so the flag is written here
        // and read back on the next line. A configured device therefore never goes to
        // Registration.
        ipServer = sharedPref.getString("ipServerConfig", "");
        if (!ipServer.equalsIgnoreCase("")) {
            sharedPref.edit().putBoolean("activity_registration", true).apply();
        }
        rgstr = sharedPref.getBoolean("activity_registration", false);

        TubPon = sharedPref.getString("TubPon", "");
        // Each redirect returns right after finish(), so nothing below runs for a device that is
        // not ready.
        if (!rgstr) {
            startActivity(new Intent(this, Registration.class));
            finish();
            return;
        } else if (TubPon == "") {
            startActivity(new Intent(this, activityTab_Pon.class));
            finish();
            return;
        }
        // Mode A2270 turns on the multimedia flag in FileTools before any page loads.
        if (TubPon.equalsIgnoreCase("A2270")) {
            FileTools.isMultimedia = true;
        }

        intentMessage = getIntent().getStringExtra("notificationResponse");
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Keeps the screen on for as long as this window is visible.
        lp.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        getWindow().setAttributes(lp);

        // A saved driver ID and birth date log in silently through logeInDriver. With no saved ID,
        // the login screen opens unless the driver chose not to see it again.
        driverID = sharedPref.getString("driverID", "");
        dontDisplayLogin = sharedPref.getBoolean("dontDisplayLogin", false);
        if (!driverID.equalsIgnoreCase(""))
            logeInDriver(driverID, sharedPref.getString("driverBirthDate", ""));
        else if (!dontDisplayLogin)
            startActivity(new Intent(this, driverLogin.class));

        SharedPreferences mySharedPref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor mySPREdit = mySharedPref.edit();
        setContentView(R.layout.activity_main);
        myWebView = findViewById(R.id.webview);
        // Remote WebView debugging is turned on for every build on KitKat and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        WebSettings webSettings = myWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // The page reaches this class as window.jsFrontend. A fresh DemoJavaScriptInterface is
        // registered, separate from the jsInterface field that Java uses for its own pushes.
        myWebView.addJavascriptInterface(new DemoJavaScriptInterface(), "jsFrontend");
        myWebView.setWebChromeClient(new MyWebChromeClient());
        myWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                System.out.println("webview flow shouldOverrideUrlLoading " + url);

                // In Pon mode any navigation whose path differs from newPon.html switches to Tub:
                // the mode is committed, the screen locks to landscape and the Tub page loads in
                // place of the requested URL. For example, a link to newTab.html ends in Tub mode.
                // Tub mode is the mirror image.
                if (TubPon.equalsIgnoreCase("Pon")) {
                    Uri ponUri = Uri.parse(url);
                    if (Uri.parse(INDEX_PON).getPath().equals(ponUri.getPath())) {
                        // This is my web site, so do not override; let my WebView load the page
                        return false;
                    } else {
                        TubPon = "Tub";
                        sharedPref.edit().putString("TubPon", TubPon).commit();
                        // Requesting landscape first and then LOCKED holds the screen in the
                        // rotation that the first request produced.
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
                        myWebView.loadUrl(INDEX_TAB);
                    }
                    // Returning true tells the WebView not to load the requested URL itself; the
                    // loadUrl above has already replaced it.
                    return true;
                } else if (TubPon.equalsIgnoreCase("Tub")) {
                    Uri tabUri = Uri.parse(url);
                    if (Uri.parse(INDEX_TAB).getPath().equals(tabUri.getPath())) {
                        // This is my web site, so do not override; let my WebView load the page
                        return false;
                    } else {
                        TubPon = "Pon";
                        sharedPref.edit().putString("TubPon", TubPon).commit();
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
                        myWebView.loadUrl(INDEX_PON);
                    }
                    return true;
                }
                // Other modes, such as A2270, let every navigation load normally.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Checks history of current page and clears webview history.
                System.out.println("webview flow onPageFinished " + url);

                // Only in Pon mode the back history is pruned: once there are more than two
                // entries and the last two have the same URL, or the current page is the Pon home
                // page, the whole history is cleared.
                if (sharedPref != null && "Pon".equalsIgnoreCase(sharedPref.getString("TubPon", ""))) {
                    WebBackForwardList mWebBackForwardList = view.copyBackForwardList();
                    if (mWebBackForwardList.getSize() > 2) {
                        String currentPage = mWebBackForwardList.getItemAtIndex(mWebBackForwardList.getSize() - 1).getUrl();
                        String prevPage = mWebBackForwardList.getItemAtIndex(mWebBackForwardList.getSize() - 2).getUrl();
                        if (currentPage.equalsIgnoreCase(prevPage))
                            clearHistory = true;
                    }
                    // clearHistory is reset before clearing, so one duplicate URL clears the
                    // history only once.
                    if (clearHistory || INDEX_PON.equalsIgnoreCase(mWebBackForwardList.getCurrentItem().getUrl())) {
                        clearHistory = false;
                        view.clearHistory();
                    }
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                System.out.println("webview flow onPageStarted " + url);
                super.onPageStarted(view, url, favicon);
            }
        });
        PackageManager manager = this.getPackageManager();
        try {
            // The version name is kept in MyPrefsFile and in the static Version field, and
            // seadmyIP and sendAppDetails report it; if the package lookup fails, Version stays
            // "Unknown".
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            mySPREdit.putString("Version", info.versionName);
            Version = info.versionName;
        } catch (final PackageManager.NameNotFoundException e) {
        }
        mySPREdit.apply();

        // For each value the default preferences win. Only an empty string, or 0 for serNum, falls
        // back to MyPrefsFile, and the fallback is written back to the default store. For example,
        // an empty insiteName with "X" in MyPrefsFile leaves "X" in both stores and in the field.
        insiteName = sharedPref.getString("insiteName", "");
        DestinationList = sharedPref.getString("DestinationList", "");
        SevdMsgList = sharedPref.getString("SevdMsgList", "");
        HistotyMsgList = sharedPref.getString("HistotyMsgList", "");
        serNum = sharedPref.getInt("serNum", 0);
        smallQuery = sharedPref.getString("smallQuery", "");

        if (insiteName.equalsIgnoreCase("")) {
            insiteName = mySharedPref.getString("insiteName", "");
            sharedPref.edit().putString("insiteName", insiteName).apply();
        }
        if (DestinationList.equalsIgnoreCase("")) {
            DestinationList = mySharedPref.getString("DestinationList", "");
            sharedPref.edit().putString("DestinationList", DestinationList).apply();
        }
        if (SevdMsgList.equalsIgnoreCase("")) {
            SevdMsgList = mySharedPref.getString("SevdMsgList", "");
            sharedPref.edit().putString("SevdMsgList", SevdMsgList).apply();
        }
        if (HistotyMsgList.equalsIgnoreCase("")) {
            HistotyMsgList = mySharedPref.getString("HistotyMsgList", "");
            sharedPref.edit().putString("HistotyMsgList", HistotyMsgList).apply();
        }
        if (serNum == 0) {
            serNum = mySharedPref.getInt("serNum", 0);
            sharedPref.edit().putInt("serNum", serNum).apply();
        }
        if (smallQuery.equalsIgnoreCase("")) {
            // smallQuery is the one value whose fallback is "Off" rather than empty, so after this
            // step it is never empty.
            smallQuery = mySharedPref.getString("smallQuery", "Off");
            sharedPref.edit().putString("smallQuery", smallQuery).apply();
        }

        if (charset == null) System.out.println("no charset");
        else System.out.println("charset fetched");
        context = getApplicationContext();

        // FileTools receives the activity itself, while the static context above holds the
        // application context.
        FileTools.context = this;
        lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            appOpsMgr = (AppOpsManager) getSystemService(APP_OPS_SERVICE);
        }
    }

    /**
     * Shown when Google Play services are not usable. The dialog cannot be cancelled, and its one
     * button opens the store and finishes this activity.
     */
    private void updateGoogleplay() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Update Google Play Services");
        builder.setMessage("This Application Want To Update You Google Play Services App")
                .setCancelable(false)
                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callMarketPlace();
                        finish();
                    }
                });
        builder.show();
    }

    /** and you can call this function for open playstore for update your google play service  **/
    public void callMarketPlace() {

        // Without an app to handle market: links, startActivityForResult throws
        // ActivityNotFoundException and the general settings screen opens instead. Both use
        // request code 1, which onActivityResult has no branch for.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.gms"));
            startActivityForResult(intent, 1);
        } catch (ActivityNotFoundException e) {
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            startActivityForResult(intent, 1);
        }
    }

    /**
     * Returns false after opening Registration when no server address is stored. Otherwise it
     * starts and binds the service, makes sure the receiver is registered for "spm-event" exactly
     * once, and returns true. Location itself is not checked here.
     */
    private boolean checkIpServerAndLocationEnabled() {
        if (checkIpServerExists()) {
            startSpmService();
            try{
                // Unregistering first means the repeated calls from onResume leave a single
                // registration, so each broadcast is handled once.
                LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
                LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("spm-event"));
                System.out.println("register to receiver");
            } catch (IllegalArgumentException e) {
                System.out.println("register to receiver ex");
                LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("spm-event"));
                e.printStackTrace();
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Starts the service through a repeating alarm and binds to it. The PendingIntent uses request
     * code 11, so each call finds the same PendingIntent instead of adding another.
     */
    public void startSpmService() {
        Calendar cal = Calendar.getInstance();
        spmServiceIntent = new Intent(this, SpmMainService.class);
        // From Android 12 on, a PendingIntent must declare whether it is mutable, so FLAG_MUTABLE
        // is given there and FLAG_UPDATE_CURRENT on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pintent = PendingIntent.getService(MainActivity.this.getApplication(), 11, spmServiceIntent, PendingIntent.FLAG_MUTABLE);
        } else {
            pintent = PendingIntent.getService(MainActivity.this.getApplication(), 11, spmServiceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // The alarm fires first at the current time and then about every 10 × 1000 = 10000 ms.
        // setInexactRepeating lets the system shift or batch the firings, and RTC_WAKEUP wakes the
        // device for them.
        alarm.setInexactRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), 10 * 1000, pintent);
        // BIND_AUTO_CREATE creates the service if it is not running; mConnection then receives the
        // binder.
        bindService(new Intent(this, SpmMainService.class), mConnection, BIND_AUTO_CREATE);
    }

    /**
     * Tub and A2270 modes are always authorized, and the flag is committed so later reads agree.
     * Other modes return whatever "authorized" holds, false by default.
     */
    private boolean checkAuthorized() {
        if ("Tub".equalsIgnoreCase(TubPon) || TubPon.equalsIgnoreCase("A2270")) {
            sharedPref.edit().putBoolean("authorized", true).commit();
            return true;
        }
        return sharedPref.getBoolean("authorized", false);
    }

    public void startLog() {
        new File(MainActivity.this.getFilesDir(), "log.txt");
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Without usable Play services, nothing below runs: the update dialog shows and the
        // permission chain waits.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getApplicationContext()) != ConnectionResult.SUCCESS) {
            //show dialog that update your google play service first
            updateGoogleplay();
            return;
        }
        System.out.println("main activity on resume");
        // Each missing permission shows its request or explanation and returns, so at most one
        // request is open at a time. After the user answers, the activity resumes and the chain
        // runs again from the top until every check passes.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            showMessageOKCancel(MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.FOREGROUND_SERVICE) != PackageManager.PERMISSION_GRANTED) {
                showMessageOKCancel(MY_PERMISSIONS_REQUEST_FOREGROUND_SERVICE);
                return;
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Coarse and background location are asked for together under the location request
                // code, which onRequestPermissionsResult handles like fine location.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);
                return;
            } else {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    showMessageOKCancel(MY_PERMISSIONS_REQUEST_BACKGROUND_LOCATION);
                    return;
                }
            }
        }
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            showMessageOKCancel(MY_PERMISSIONS_REQUEST_LOCATION);
            return;
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            showMessageOKCancel(MY_PERMISSIONS_CALL_PHONE);
            return;
        }
        // Storage write permission is only checked below Android M.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            showMessageOKCancel(MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE);
            return;
        }
        // Until the app is exempt from battery optimization, each resume opens the system request
        // screen and stops the chain here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !getSystemService(PowerManager.class).isIgnoringBatteryOptimizations(getPackageName())) {
            startActivity(new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS).setData(Uri.parse("package:" + getPackageName())));
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            showMessageOKCancel(MY_PERMISSIONS_REQUEST_POST_NOTIFICATIONS);
            return;
        }
        // Every check has passed, so any leftover explanation dialog is removed before the service
        // and page start.
        if (dialog != null)
            dialog.dismiss();
        continueAfterLocationGranted();
        NFCCreditCardReaderProvider.getInstance(this);
    }

    /**
     * Always answers false.
     */
    public boolean verifyWriteSeettings() {
        return false;
    }

    /**
     * From Android M on, the overlay right counts as granted when either AppOps reports
     * MODE_ALLOWED or Settings.canDrawOverlays agrees; below M the result is false.
     */
    public boolean verifyWindowOverlay() {
        boolean result = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result =
                    appOpsMgr.checkOpNoThrow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, android.os.Process.myUid(), getPackageName())
                            == AppOpsManager.MODE_ALLOWED || Settings.canDrawOverlays(this);
        }
        return result;
    }

    /**
     * Runs on every resume once all permissions are in place. It starts the service when a server
     * address exists, loads the page for the current mode the first time, or else re-sends the
     * stored state to the page that is already showing. It ends by locking the orientation.
     */
    private void continueAfterLocationGranted() {
        // Resetting the flag makes sure the page updates sent from here are not dropped by
        // androidToJs.
        keybord = false;
        if (checkIpServerAndLocationEnabled()) {
            // On a resume where the service is still bound, code 13 is sent right away; on a first
            // start the binding is not ready yet and onServiceConnected sends it instead.
            if (mConnection != null && clientToServiceCommunicator != null)
                sendComplexMessage(13, null);
            // A null URL means this activity instance has not loaded a page yet; otherwise the
            // page is already running and only needs the state from getCurrentStatus.
            if (myWebView.getUrl() == null) {
                if (TubPon.equals(""))
                    startActivity(new Intent(this, activityTab_Pon.class));
                else if (TubPon.equalsIgnoreCase("Tub")) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
                    myWebView.loadUrl(INDEX_TAB);
                } else if (TubPon.equalsIgnoreCase("Pon")) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
                    myWebView.loadUrl(INDEX_PON);
                    WebBackForwardList mWebBackForwardList = myWebView.copyBackForwardList();
                    // The push-to-talk button is wired but hidden, so only handleJs PTT reaches
                    // pttStart through the page.
                    ptt = findViewById(R.id.ptt);
                    ptt.setVisibility(View.GONE);
                    ptt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            pttStart();
                        }
                    });
                } else if (TubPon.equalsIgnoreCase("A2270")) {
                    myWebView.loadUrl("file:///android_asset/A2270.html");
                    myWebView.copyBackForwardList();
                }
            } else getCurrentStatus();
        }
        // Every mode except Pon ends locked in landscape, even when no page was loaded above.
        if (!TubPon.equalsIgnoreCase("Pon")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        }
    }

    @Override
    protected void onPause() {
        System.out.println("onPause");
        test = true;
        super.onPause();
    }

    @Override
    protected void onStop() {
        //destroy myLocation service and broadcast receiver
        super.onStop();
        // The last known position is saved so isLocation can still find one after a restart.
        if (InfoForUser.currentPosition != null)
            FileTools.saveLastPositionToFile("lastPosition.txt", new LastPosition(InfoForUser.currentPosition));
        // The service receives code 14 before unbinding. An IllegalArgumentException from
        // unbindService, thrown when the service is not bound, is only logged.
        if (mConnection != null && clientToServiceCommunicator != null) {
            try {
                sendComplexMessage(14, null);
                unbindService(mConnection);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        // Without this, the receiver would stay registered while the activity is stopped;
        // checkIpServerAndLocationEnabled registers it again on the next resume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    /**
     * Replaces any open explanation dialog with one whose text and OK action match the request
     * code. OK asks for the matching permission and closes the dialog. A code with no case still
     * shows the layout's default text with an OK button that does nothing.
     */
    private void showMessageOKCancel(final int requestPermission) {
        if (dialog != null)
            dialog.dismiss();
        dialog = new Dialog(MainActivity.this);
        dialog.setContentView(R.layout.custom_dialog);
        dialog.getWindow().setGravity(Gravity.CENTER);
        // The dialog cannot be dismissed by back or by touching outside, so the only way out is
        // OK.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Button dialogButon = dialog.findViewById(R.id.customDialogOk);
        TextView dialogContent = dialog.findViewById(R.id.dialogContent);
        switch (requestPermission) {
            case MY_PERMISSIONS_REQUEST_LOCATION:
                dialogContent.setText(getResources().getString(R.string.requestEnableLocationMessage));
                dialogButon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ActivityCompat.requestPermissions(MainActivity.this,
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                MY_PERMISSIONS_REQUEST_LOCATION);
                        dialog.dismiss();
                    }
                });
                break;
            case MY_PERMISSIONS_REQUEST_BACKGROUND_LOCATION:
                dialogContent.setText(getResources().getString(R.string.requestEnableLocationMessage));
                dialogButon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ActivityCompat.requestPermissions(MainActivity.this,
                                new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                                MY_PERMISSIONS_REQUEST_BACKGROUND_LOCATION);
                        dialog.dismiss();
                    }
                });
                break;
            case MY_PERMISSIONS_REQUEST_READ_PHONE_STATE:
                dialogContent.setText(getResources().getString(R.string.requestEnablePhoneMessage));
                dialogButon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ActivityCompat.requestPermissions(MainActivity.this,
                                new String[]{Manifest.permission.READ_PHONE_STATE},
                                MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
                        dialog.dismiss();
                    }
                });
                break;
            case MY_PERMISSIONS_WRITE_SETTINGS:
                dialogContent.setText(getResources().getString(R.string.requestEnableWriteSettiong));
                dialogButon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ActivityCompat.requestPermissions(MainActivity.this,
                                new String[]{Manifest.permission.WRITE_SETTINGS},
                                MY_PERMISSIONS_WRITE_SETTINGS);
                        dialog.dismiss();
                    }
                });
                break;
            case MY_PERMISSIONS_CALL_PHONE:
                dialogContent.setText(getResources().getString(R.string.requestEnableCallPon));
                dialogButon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ActivityCompat.requestPermissions(MainActivity.this,
                                new String[]{Manifest.permission.CALL_PHONE},
                                MY_PERMISSIONS_CALL_PHONE);
                        dialog.dismiss();
                    }
                });
                break;
            case MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE:
                dialogContent.setText(getResources().getString(R.string.requestEnableWriteExternalStorage));
                dialogButon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ActivityCompat.requestPermissions(MainActivity.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE);
                        dialog.dismiss();
                    }
                });
                break;
            case MY_PERMISSIONS_REQUEST_FOREGROUND_SERVICE:
                dialogContent.setText(getResources().getString(R.string.requestEnableForegroundService));
                dialogButon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ActivityCompat.requestPermissions(MainActivity.this,
                                new String[]{Manifest.permission.FOREGROUND_SERVICE},
                                MY_PERMISSIONS_REQUEST_FOREGROUND_SERVICE);
                        dialog.dismiss();
                    }
                });
                break;
            case MY_PERMISSIONS_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS:
                dialogContent.setText(getResources().getString(R.string.requestEnableIgnoreBatteryOptimization));
                dialogButon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ActivityCompat.requestPermissions(MainActivity.this,
                                new String[]{Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS},
                                MY_PERMISSIONS_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                        dialog.dismiss();
                    }
                });
                break;
            case MY_PERMISSIONS_REQUEST_POST_NOTIFICATIONS:
                dialogContent.setText(getResources().getString(R.string.requestPostNotifications));
                dialogButon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // POST_NOTIFICATIONS exists only from Android 13, so on older systems OK
                        // just closes the dialog.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            ActivityCompat.requestPermissions(MainActivity.this,
                                    new String[]{Manifest.permission.POST_NOTIFICATIONS},
                                    MY_PERMISSIONS_REQUEST_POST_NOTIFICATIONS);

                        }
                        dialog.dismiss();
                    }
                });
                break;
        }
        dialog.show();
    }

    /**
     * Runs a command, gathers its standard output line by line and returns it. It returns stderr
     * instead when the process left error output, and "success" when neither stream had text. For
     * example, a command printing "a" then "b" returns "a\nb\n". On IOException or interruption it
     * returns whatever output was read.
     */
    public static String sendShellCommand(String command) {
        String stdout = "";
        String stderr = "";
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(command);
            BufferedReader inputStream = new BufferedReader(new InputStreamReader(process.getInputStream()));

            String line = "";
            // Output is read to the end before waitFor, so a process that writes a lot is not left
            // blocked on a full pipe while this thread waits for it.
            while ((line = inputStream.readLine()) != null) {
                stdout += line;
                stdout += "\n";
            }
            process.waitFor();
            InputStream errorStream = process.getErrorStream();
            // available() only sees error output that is already buffered once the process has
            // ended; output that is not yet readable counts as none.
            if (errorStream.available() > 0) {
                inputStream = new BufferedReader(new InputStreamReader(errorStream));
                line = "";
                while ((line = inputStream.readLine()) != null) {
                    stderr += line;
                    stderr += "\n";
                }
                if (!stderr.isEmpty())
                    return stderr;
                return stdout;
            } else if (stdout.isEmpty()) {
                // A command with no output at all still reports "success", so an empty result can
                // only come from an exception.
                stdout = "success";
            }
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
        return stdout;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                // An empty grantResults array, as when the request was interrupted, takes no
                // action here.
                if (grantResults.length > 0
                        && grantResults[0] != PackageManager.PERMISSION_GRANTED) {   //permission denied
                    // After a denial, shouldShowRequestPermissionRationale returning false means
                    // the system will not ask again, so the app details screen opens for the user
                    // to grant the permission by hand.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                            !shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        startActivity(intent);
                    }
                }
                break;
            }
            case MY_PERMISSIONS_REQUEST_READ_PHONE_STATE: {
                if (grantResults.length > 0
                        && grantResults[0] != PackageManager.PERMISSION_GRANTED) {   //permission denied
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                            !shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        startActivity(intent);
                    }
                }
                break;
            }
            case MY_PERMISSIONS_WRITE_SETTINGS: {
                // WRITE_SETTINGS is handled by the system's manage-write-settings screen rather
                // than the app details screen.
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {   //permission denied
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                            !shouldShowRequestPermissionRationale(Manifest.permission.WRITE_SETTINGS)) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        startActivity(intent);
                    }
                }
                break;
            }
            case MY_PERMISSIONS_CALL_PHONE: {
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {   //permission denied
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                            !shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE)) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        startActivity(intent);
                    }
                }
                break;
            }
            case MY_PERMISSIONS_REQUEST_FOREGROUND_SERVICE: {
                // For foreground service, background location and notifications, a final denial
                // brings back the in-app explanation dialog instead of a settings screen; the
                // return skips the break, with the same result.
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                            !shouldShowRequestPermissionRationale(Manifest.permission.FOREGROUND_SERVICE)) {
                        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.FOREGROUND_SERVICE)
                                != PackageManager.PERMISSION_GRANTED) {
                            showMessageOKCancel(MY_PERMISSIONS_REQUEST_FOREGROUND_SERVICE);
                            return;
                        }
                    }
                }
                break;
            }
            case MY_PERMISSIONS_REQUEST_BACKGROUND_LOCATION: {
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {   //permission denied
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                            !shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                                != PackageManager.PERMISSION_GRANTED) {
                            showMessageOKCancel(MY_PERMISSIONS_REQUEST_BACKGROUND_LOCATION);
                            return;
                        }
                    }
                }
                break;
            }
            case MY_PERMISSIONS_REQUEST_POST_NOTIFICATIONS:
                // This case does not look at grantResults; it asks the current permission state
                // directly, so it behaves the same for an empty result.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                        !shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                        showMessageOKCancel(MY_PERMISSIONS_REQUEST_POST_NOTIFICATIONS);
                        return;
                    }
                }
                break;
        }
    }

    /**
     * Returns the first IPv4 address that is not a loopback, in the order the interfaces are
     * listed. It returns null when there is none or listing fails, and seadmyIP turns null into an
     * empty field.
     */
    public static InetAddress getipAddress() {
        try {
            for (NetworkInterface intf : Collections.list(NetworkInterface
                    .getNetworkInterfaces())) {
                for (InetAddress inetAddress : Collections.list(intf
                        .getInetAddresses())) {
                    if (!inetAddress.isLoopbackAddress()
                            && (inetAddress instanceof Inet4Address)) {
                        return inetAddress;
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e("com.syrelio.isr",
                    "Socket exception in GetIP Address of Utilities");
        }

        return null;
    }

    public void openLocationSettings() {
        // The flag blocks repeated broadcasts from opening a second location dialog until
        // onActivityResult or type 19 clears it.
        if (!gpsMissingNotified) {
            gpsMissingNotified = true;
            Intent intent = new Intent(this, DialogActivity.class);
            intent.putExtra("dialogType", 1);
            startActivityForResult(intent, 0);
        }
    }

    public void openNetworkConnectionLostDialog() {
        // Only one lost-connection dialog opens at a time; the flag clears when request 5 returns
        // with either result.
        if (!networkConnectionNotified) {
            networkConnectionNotified = true;
            Intent intent = new Intent(this, DialogActivity.class);
            intent.putExtra("dialogType", 3);
            startActivityForResult(intent, 5);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only on Android M through N, a closed overlay screen without the overlay right shows a
        // toast and reopens the same screen, so the user cannot leave it without granting.
        if (requestCode == OVERLAY_PERMISSION_REQ_CODE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                !Settings.canDrawOverlays(this) && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            Toast.makeText(this, R.string.requestDrawOverlay, Toast.LENGTH_SHORT).show();
            startActivityForResult(
                    new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())), OVERLAY_PERMISSION_REQ_CODE);
        } else if (resultCode == RESULT_OK) {
            // Request code 0 is used both by the location dialog and by ISRcreditStart's dialog,
            // so an OK result from either lands in this branch.
            if (requestCode == 0) {
                if (data != null)
                    if (data.getBooleanExtra("GpsSettingsOpened", true)) {
                        // A missing "GpsSettingsOpened" extra counts as true. The flag is reset,
                        // codes 13 and 12 go to the service, and a progress dialog stays until a
                        // location exists.
                        gpsMissingNotified = false;
                        System.out.println("onActivityresult gps opened");
                        sendComplexMessage(13, null);
                        sendComplexMessage(12, null);
                        myPd_ring = ProgressDialog.show(MainActivity.this, "", "מקבל מיקום אנא המתן...", true);
                        myPd_ring.setCancelable(true);
                        (new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The worker checks in a loop without sleeping. It stops once
                                // hasLocation is true or a position exists while the dialog shows,
                                // and the dismiss call succeeds; a failed dismiss is logged and
                                // the loop checks again.
                                boolean dismissMyPdRing = false;
                                while (!dismissMyPdRing) {
                                    System.out.println("check location");
                                    if (hasLocation || (InfoForUser.currentPosition != null && myPd_ring != null && myPd_ring.isShowing())) {
                                        System.out.println("has Location!!!");
                                        try {
                                            myPd_ring.dismiss();
                                            dismissMyPdRing = true;
                                        } catch (Exception ex) {
                                            System.out.println("dismiss failed " + ex.getMessage());
                                        }
                                    }
                                }
                            }
                        })).start();
                    }
            } else if (requestCode == 20) {     //button closeTaxiIsr
                if (data != null) {
                    // A missing "closeTaxiIsr" extra counts as true, so an OK result without data
                    // extras still closes the app.
                    if (data.getBooleanExtra("closeTaxiIsr", true))
                        closeApp();
                }
            } else if (requestCode == 5) {      //network connection lost dialog
                if (data != null) {
                    networkConnectionNotified = false;
                    // A missing "OpenDeviceSettings" extra counts as true and opens the system
                    // settings app by its component name.
                    if (data.getBooleanExtra("OpenDeviceSettings", true)) {
                        Intent intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings"));
                        startActivity(intent);
                    }
                }
            }
        } else if (resultCode == IP_SERVER_ADDRESS) {
            // Result code 100 means the settings screen may have changed the server address, so it
            // is reread. When one exists, the service starts and the page for the current mode
            // loads.
            ipServer = sharedPref.getString("ipServerConfig", "");
            if (checkIpServerExists()) {
                startSpmService();
                // This path registers the receiver without unregistering first, unlike
                // checkIpServerAndLocationEnabled.
                LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("spm-event"));
                if (TubPon == "")
                    startActivity(new Intent(this, activityTab_Pon.class));
                else if (TubPon.equalsIgnoreCase("Tub"))
                    myWebView.loadUrl(INDEX_TAB);
                else if (TubPon.equalsIgnoreCase("Pon"))
                    myWebView.loadUrl(INDEX_PON);
                else if (TubPon.equalsIgnoreCase("A2270"))
                    myWebView.loadUrl("file:///android_asset/A2270.html");
            }
        } else if (resultCode == RESULT_CANCELED) {         //cancel from dialog activity
            // A cancel from the lost-connection dialog only re-arms it, and a cancel from the
            // close dialog is ignored.
            if (requestCode == 5) {   //cancel from network connection lost dialog
                networkConnectionNotified = false;
            } else if (requestCode == 20)     //button closeTaxiIsr
                return;
            else {
                // Any other cancel needs data. A false or missing "GpsSettingsOpened" re-arms the
                // location dialog; otherwise a false or missing "OpenDeviceSettings" re-arms the
                // connection dialog.
                if (data == null) return;
                if (!data.getBooleanExtra("GpsSettingsOpened", false)) {
                    gpsMissingNotified = false;
                } else if (!data.getBooleanExtra("OpenDeviceSettings", false))
                    networkConnectionNotified = false;
            }
        }
    }

    private boolean checkIpServerExists() {
        // An empty address opens Registration in a cleared task and reports false, so callers skip
        // starting the service.
        if ("".equalsIgnoreCase(ipServer)) {
            openApplicationSettings();
            return false;
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handed to the page as loadBack, and returning true keeps the activity from
        // finishing; other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            loadJsUrl("loadBack", "");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings screen is opened for a result so that a result code of IP_SERVER_ADDRESS
        // can restart the service.
        if (item.getItemId() == R.id.action_settings) {
            startActivityForResult(new Intent(this, UserSettingActivity.class), IP_SERVER_ADDRESS);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void extendedQuery(org.json.simple.JSONArray points) {
        // The same JSON text goes to the page both as a callback and as a log entry.
        loadJsUrl("extendedQuery", points.toJSONString());
        loadJsUrlLog("extendedQuery", points.toJSONString());
    }

    public void loadSmallQuery(String mag) {
        loadJsUrl("smallQuery", mag);
    }

    public void tripInvitation(JSONObject messageJson) {
        String messageBody = messageJson.toString();
        // Double quotes gain a backslash before the JSON is handed over, so {"a":1} becomes
        // {\"a\":1}.
        messageBody = messageBody.replace("\"", "\\\"");
        loadJsUrl("tripInvitation", messageBody);
    }

    /**
     * Each element must look like "key:value"; only the parts before the first and second colon
     * count, so "a:b:c" stores a → b. The array must include an addDing entry, because its value
     * sets the addDing preference before the whole map is saved to the "driverOp" file.
     */
    private void saveDriverOption(String[] message) {
        org.json.simple.JSONObject driverOptions = new org.json.simple.JSONObject();
        for (int i = 0; i < message.length; i++)
            driverOptions.put(message[i].split(":")[0], message[i].split(":")[1]);

        if ((driverOptions.get("addDing")).toString().equalsIgnoreCase("true"))
            sharedPref.edit().putBoolean("addDing", true).commit();
        else
            sharedPref.edit().putBoolean("addDing", false).commit();
        FileTools.saveToFileDriverOp("driverOp", driverOptions);
    }

    /**
     * The username must have at least two space-separated words; the first becomes Fname and the
     * second Lname, so "A B C" stores A and B. The page then gets the login object and
     * LoginDriverOk, and the object is saved for getCurrentStatus to reload.
     */
    public void checkLoging(final String idFromServer, final String username) {
        org.json.simple.JSONObject loginDriver = new org.json.simple.JSONObject();
        loginDriver.put("ID", idFromServer);
        loginDriver.put("Fname", username.split(" ")[0]);
        loginDriver.put("Lname", username.split(" ")[1]);
        loadJsUrl("setLoginDriver", loginDriver.toString());
        loadJsUrl("LoginDriverOk", "");
        FileTools.saveToFileDetailsDriver("DriverLogin", loginDriver);
    }

    private void openMap(String point) {
        // When the navigation app is installed, a navigate link is built from its URL scheme with
        // point added as query text; otherwise its store page opens.
        if (getPackageManager().getLaunchIntentForPackage("com.waze") != null) {
            String url = "waze://?";
            url += point;
            url += "&navigate=yes";
            Intent wintent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(wintent);
        } else {
            Uri uri = Uri.parse("market://details?id=com.waze");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    /**
     * Re-sends all stored driver state to the page, for example after a resume or when the page
     * asks with CHECK_STATUS. The status-dependent part runs only when "currentStatus" is 0 or
     * more; the driver options, details, login, order-info button and additionals list go out in
     * every case.
     */
    private void getCurrentStatus() {
        int stats = MainActivity.sharedPref.getInt("currentStatus", -1);
        if (stats > -1) {
            String newAddres = "";
            // In states 1 and 2 a stored address gets a suffix for its source: "::SavedClient"
            // when sourceAddress is "fromApp", otherwise "::Regular", so "X" becomes "X::Regular".
            if (stats == 1 || stats == 2) {
                if (!"".equalsIgnoreCase(sharedPref.getString("newAddress", ""))) {
                    newAddres = sharedPref.getString("newAddress", "");
                    if ("fromApp".equalsIgnoreCase(sharedPref.getString("sourceAddress", "")))
                        newAddres += "::SavedClient";
                    else newAddres += "::Regular";
                }
            }
            updateADstate(stats, newAddres);
            if (stats == 2 || stats == 4) {
                // The stopwatch value is whole seconds since StoperTimerStartTime: a start 95000
                // ms ago sends "95". With no stored start, the count runs from 0, the epoch.
                loadJsUrl("lodeUpdatestoper", String.valueOf((System.currentTimeMillis() - sharedPref.getLong("StoperTimerStartTime", 0)) / 1000));
                System.out.println("lodeUpdatestoper: " + String.valueOf(System.currentTimeMillis() / 1000) + "  " + String.valueOf(SpmMainService.stopperTimerStartTime / 1000));
            }
            String dest = MainActivity.sharedPref.getString("driverDestination", "");
            // In state 3 the stored destination goes to the page unless it is "0"; an empty string
            // is still sent.
            if (stats == 3 && !"0".equalsIgnoreCase(dest)) {
                loadJsUrl("lodeSetDest", dest);
            }
            garageMode = MainActivity.sharedPref.getBoolean("garageMode", true);
            String registeredRegion = MainActivity.sharedPref.getString("registratedRegion", "");
            // "enter" shows the registration region, "register" shows it in registered form only
            // in state 0, and "exit" hides it.
            if (registeredRegion.equalsIgnoreCase("enter"))
                loadJsUrl("loadRegistrationRegion", "show");
            else if (registeredRegion.equalsIgnoreCase("register") && stats == 0)
                loadJsUrl("loadRegistrationRegion", "register");
            else if (registeredRegion.equalsIgnoreCase("exit"))
                loadJsUrl("loadRegistrationRegion", "hide");
            String numQ = MainActivity.sharedPref.getString("numQ", "");
            // While the region is "enter", the queue number and current region carry a ":show"
            // suffix, for example "5:show".
            if (!"".equalsIgnoreCase(numQ)) {
                if (registeredRegion.equalsIgnoreCase("enter"))
                    loadJsUrl("loadupdeteNumQ", numQ + ":show");
                else loadJsUrl("loadupdeteNumQ", numQ);
            }
            String region = MainActivity.sharedPref.getString("currentRegion", "");
            if (!"".equalsIgnoreCase(region)) {
                currentRegion = region;
                if (registeredRegion.equalsIgnoreCase("enter"))
                    loadJsUrl("loadCurrntRegion", currentRegion + ":show");
                else loadJsUrl("loadCurrntRegion", currentRegion);
            }
            // The notification hint is consumed once: it is acted on, then cleared along with the
            // intent extra, so a later call does not show the same message or bid again.
            if (intentMessage != null) {
                System.out.println("main activity got notificationResponse: " + intentMessage);
                if ("newMessage".equalsIgnoreCase(intentMessage)) {
                    sendMsgToGUIAD(sharedPref.getString("newMessage", ""), "newMsg");
                    sharedPref.edit().putString("newMessage", "").commit();
                }
                if ("newBid".equalsIgnoreCase(intentMessage)) {
                    loadJsUrl("loadNewBid", sharedPref.getString("newBid", ""));
                    sharedPref.edit().putString("newBid", "").commit();
                }
            }
            intentMessage = null;
            getIntent().removeExtra("notificationResponse");
        }

        // Stored driver options also reset the addDing preference, so the two stay equal after
        // every status refresh.
        org.json.simple.JSONObject DriverOp = FileTools.readDriverOpFile("driverOp");
        if (DriverOp != null) {
            if ((DriverOp.get("addDing")).toString().equalsIgnoreCase("true"))
                sharedPref.edit().putBoolean("addDing", true).commit();
            else
                sharedPref.edit().putBoolean("addDing", false).commit();
            loadJsUrl("setDriverOp", DriverOp.toString());
        }
        if (!sharedPref.getString("driverDetail", "").equalsIgnoreCase(""))
            loadJsUrl("driverDetail", sharedPref.getString("driverDetail", ""));
        org.json.simple.JSONObject DriverLogin = FileTools.readDetailsDriverFile("DriverLogin");
        if (DriverLogin != null)
            loadJsUrl("setLoginDriver", DriverLogin.toString());

        // The saved order-info button value is sent only when the file holds text.
        String show  = FileTools.readFromFile("orderInfoBtn.txt");
        if(!show.equalsIgnoreCase(""))
            loadJsUrl("setOrderInfoBtn", show);
        getAdditionals();
    }

    /**
     * Reports the app name, version and last update time through Lib.sendText, then sends the
     * version to the service as code 16. The app name goes as code 15 only when it is at most 9
     * characters long. If the package lookup fails, only the name step runs.
     */
    protected void sendAppDetails() {

        String appName = getResources().getString(R.string.app_name);

        PackageManager manager = this.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(

                    this.getPackageName(), 0);
            Lib.sendText("APPDETAILS," + appName + "," + info.versionName + "," + Lib.getFormattedDate(info.lastUpdateTime));
            Lib.PowerMsg(1, "mainAct");
            sendComplexMessage(16, info.versionName);

        } catch (final PackageManager.NameNotFoundException e) {
        }
        if (appName.length() <= 9) {
            sendComplexMessage(15, appName);
        }
    }

    public void vois(String vois) {
        // Maps a sound name, matched without regard to case, to a raw resource; an unknown name
        // returns without playing anything.
        int file;
        if ("voisClick".equalsIgnoreCase(vois))
            file = R.raw.click;
        else if ("voisMsgSent".equalsIgnoreCase(vois))
            file = R.raw.msgsent;
        else if ("voisMsgAcked".equalsIgnoreCase(vois))
            file = R.raw.msgacked;
        else if ("voisNewMission".equalsIgnoreCase(vois))
            file = R.raw.newmission;
        else if ("voisbidSend".equalsIgnoreCase(vois))
            file = R.raw.bidsent;
        else if ("voisbidAck".equalsIgnoreCase(vois))
            file = R.raw.bidack;
        else if ("dispatch".equalsIgnoreCase(vois))
            file = R.raw.dispatch;
        else if ("voisAuction".equalsIgnoreCase(vois))
            file = R.raw.auction;
        else if ("voisBeep".equalsIgnoreCase(vois))
            file = R.raw.beep;
        else if ("future".equalsIgnoreCase(vois))
            file = R.raw.future;
        else
            return;
        // A new player is created for each sound, so sounds can overlap. MediaPlayer.create
        // returns null when it fails, and that failure, like any other here, ends silently in the
        // catch.
        try {
            synchronized (this) {
                mediaPlayer = MediaPlayer.create(this, file);
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.start();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Releases the player that has just finished, so each sound frees its own player.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void support() {
        // Opens the support app when it is installed, otherwise its store page; the package is
        // looked up on each call.
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.teamviewer.quicksupport.market");
        if (launchIntent != null) {
            startActivity(launchIntent);//null pointer check in case package name was not found
        } else {
            launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.teamviewer.quicksupport.market"));
            startActivity(launchIntent);
        }
    }

    private void TMCcreditStart() {
        // Only Pon and Tub modes open the payment app or its store page; in any other mode the
        // call does nothing.
        if (TubPon.equalsIgnoreCase("Pon")) {
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.isrtech.isrpay");
            if (launchIntent != null) {
                startActivity(launchIntent);//null pointer check in case package name was not found
            } else {
                launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.isrtech.isrpay"));
                startActivity(launchIntent);
            }
        } else if (TubPon.equalsIgnoreCase("Tub")) {
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.isrtech.isrpay");
            if (launchIntent != null) {
                startActivity(launchIntent);//null pointer check in case package name was not found
            } else {
                launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.isrtech.isrpay"));
                startActivity(launchIntent);
            }
        }

    }

    private void ISRcreditStart(String amount) {
        // When NFC is off, a listener that does nothing is registered for NFC state changes. The
        // payment dialog (type 4) then opens under request code 0, whatever the NFC state.
        if (!NFCCreditCardReaderProvider.getInstance(this).isNFCEnabled()) {
            NFCCreditCardReaderProvider.getInstance(this).listenToNFCStatusChange(nfcState -> { });
        }
        Intent intent = new Intent(this, DialogActivity.class);
        intent.putExtra("dialogType", 4);
        startActivityForResult(intent, 0);
    }

    private void pttStart() {
        // Opens the push-to-talk app when it is installed, otherwise its store page.
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.MobileTornado.Main");
        if (launchIntent != null) {
            startActivity(launchIntent);//null pointer check in case package name was not found
        } else {
            launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.MobileTornado.Main"));
            startActivity(launchIntent);
        }
    }

    public void isLocation() {
        // The page is told there is no location when either the current position or the saved last
        // position is missing.
        if (InfoForUser.currentPosition == null || FileTools.readLastPositionFile("lastPosition.txt") == null) {
            loadJsUrl("noLocation", "");
        }
    }

    public void logeInDriver(String email, String password) {
        // password is a birth date in day/month/year form; anything without exactly three parts
        // returns without a request. For example "d/m/y" becomes "&year=y&month=m&date=d" in the
        // URL.
        String[] date = password.split("/");
        if (date.length != 3) return;
        String url = urlStart + "v3/civil-dob-auth/login?civil-id=" + email + "&year=" + date[2] + "&month=" + date[1] + "&date=" + date[0];

        try {
            JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.d("Response", "login isError: " + response.optBoolean("isError"));
                    try {
                        Boolean isError = response.getBoolean("isError");
                        // On success both tokens are committed for later payment and refresh
                        // calls, the first name goes to the page, and the login screen is turned
                        // off.
                        if (isError == false) {
                            JSONObject jsonObject = response.getJSONObject("body");
                            sharedPref.edit().putString("jwtToken", jsonObject.getString("jwtToken")).commit();
                            sharedPref.edit().putString("refreshToken", jsonObject.getString("refreshToken")).commit();

                            JSONObject userData = jsonObject.getJSONObject("userData");
                            String driverDetail=userData.getString("firstName");
                            loadJsUrl("driverDetail", driverDetail);
                            sharedPref.edit().putBoolean("dontDisplayLogin", true).commit();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The error text is taken from error.errorMessage["he-il"] in the body. A body
                    // that is not in that shape is passed on as raw text, and no body at all gives
                    // a fixed Hebrew failure text.
                    try {
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            JSONObject obj = new JSONObject(new String(error.networkResponse.data));
                            org.json.JSONObject errObj = obj.getJSONObject("error");
                            org.json.JSONObject errorMessage = errObj.getJSONObject("errorMessage");
                            String errorString1 = errorMessage.get("he-il").toString();
                            loginFailed(errorString1);
                        } else loginFailed("התחברות נכשלה");
                    } catch (Exception e) {
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            loginFailed(new String(error.networkResponse.data));
                        } else loginFailed("התחברות נכשלה");
                        e.printStackTrace();
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Station", new String(Lib.organization.getBytes(), Charset.forName("UTF-8")));
                    return params;
                }
            };
            try {
                // Volley's policy here is a 150000 ms first timeout and one retry, with the
                // timeout growing by 1.0 × itself, so the retry waits 300000 ms.
                postRequest.setRetryPolicy(new DefaultRetryPolicy(150000, 1, (float) 1.0));
                requestQueue(this).add(postRequest);
            } catch (Exception ex) {
                loginFailed("התחברות נכשלה");
            }
        } catch (Exception ex1) {
            loginFailed("התחברות נכשלה");
        }
    }

    /**
     * Login and refresh failures are stored under "errorString", each failure overwriting the
     * previous one, and open driverLogin, which shows it, unless the driver ticked "don't show
     * again".
     */
    public void loginFailed(String errorString) {
        // commit writes synchronously, so the new text is stored before startActivity below opens
        // the next screen.
        sharedPref.edit().putString("errorString", errorString).commit();
        if (!sharedPref.getBoolean("dontDisplayLogin", false))
            startActivity(new Intent(this, driverLogin.class));
    }

    /** After a new access token is stored, resend runs the payment that got 401 again. */
    public void refreshToken(Runnable resend) {
        // Sends the stored refresh token as a cookie. On success it stores the new access token
        // and runs resend; any failure goes to loginFailed, so resend never runs then.
        try {
            JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.GET, urlStart + "v3/base-auth/refresh-token", null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.d("Response", "refresh isError: " + response.optBoolean("isError"));
                    try {
                        Boolean isError = response.getBoolean("isError");
                        if (isError == false) {
                            JSONObject jsonObject = response.getJSONObject("body");
                            // Only the access token is replaced; the stored refresh token stays
                            // the same for the next refresh.
                            sharedPref.edit().putString("jwtToken", jsonObject.getString("jwtToken")).commit();
                            sharedPref.edit().putBoolean("dontDisplayLogin", true).commit();
                            resend.run();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            JSONObject obj = new JSONObject(new String(error.networkResponse.data));
                            org.json.JSONObject errObj = obj.getJSONObject("error");
                            org.json.JSONObject errorMessage = errObj.getJSONObject("errorMessage");
                            String errorString1 = errorMessage.get("he-il").toString();
                            loginFailed(errorString1);
                        } else loginFailed("יש להתחבר שנית");
                    } catch (Exception e) {
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            loginFailed(new String(error.networkResponse.data));
                        } else loginFailed("יש להתחבר שנית");
                        e.printStackTrace();
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Station", new String(Lib.organization.getBytes(), Charset.forName("UTF-8")));
                    // An empty stored refresh token still sends the cookie, with an empty value.
                    params.put("Cookie", "refresh-token=" + sharedPref.getString("refreshToken", ""));
                    return params;
                }
            };
            try {
                postRequest.setRetryPolicy(new DefaultRetryPolicy(150000, 1, (float) 1.0));
                requestQueue(this).add(postRequest);
            } catch (Exception ex) {
                loginFailed("יש להתחבר שנית");
            }
        } catch (Exception ex1) {
            loginFailed("התחברות נכשלה");
        }
    }

    /**
     * Charges a saved client's wallet for one payment and reports the outcome to the page through
     * savedClientPaymentStatus: "Done", the server's message, or an error text.
     */
    public void paymentSend_Wallet(String pricePay, String Order) {
        try {
            final double pricePay1 = Double.parseDouble(pricePay);
            // The amount goes to the server in agorot, truncated rather than rounded and exactly
            // (no binary fraction), so "12.5" becomes 1250, "19.99" 1999 and "19.999" 1999. A
            // non-numeric amount throws and is reported through the outer catch.
            String priceFinal = String.valueOf(BigDecimal.valueOf(pricePay1).movePointRight(2).intValue());         //convert total to agorot
            Map<String, String> postParam = new HashMap<String, String>();
            postParam.put("orderId", Order);
            postParam.put("paymentAmount", priceFinal);
            postParam.put("currency", "NIS");
            postParam.put("amountOfPayments", "1");

            JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, urlStart + "v3/credit-card-payment/wallet", new JSONObject(postParam), new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        Boolean isError = response.getBoolean("isError");
                        if (isError == false) {
                            // querySuccessful wins over queryFailed; when both are false, nothing
                            // is reported.
                            Boolean sucsses = response.getJSONObject("body").getBoolean("querySuccessful");
                            if (sucsses) {
                                loadJsUrl("savedClientPaymentStatus", "Done");
                            } else if (response.getJSONObject("body").getBoolean("queryFailed")) {
                                loadJsUrl("savedClientPaymentStatus", response.getJSONObject("body").getString("responseMessage"));
                            }
                        } else {
                            // With isError true, the Hebrew text is read from
                            // error.errorMessage.entry[1] and used only when that entry's key is
                            // "he-il".
                            org.json.JSONObject errObj = response.getJSONObject("error");
                            org.json.JSONObject errorMessage = errObj.getJSONObject("errorMessage");
                            org.json.JSONArray jsonArray = errorMessage.getJSONArray("entry");
                            org.json.JSONObject jsonObject = (org.json.JSONObject) jsonArray.get(1);
                            if (jsonObject.getString("key").equalsIgnoreCase("he-il")) {
                                String errorString = jsonObject.get("value").toString();
                                loadJsUrl("savedClientPaymentStatus", errorString);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            JSONObject obj = new JSONObject(new String(error.networkResponse.data));
                            org.json.JSONObject errObj = obj.getJSONObject("error");
                            String errorCode = errObj.getString("errorCode");
                            switch (errorCode) {
                                // A 401 does not report an error to the page. It calls
                                // refreshToken, and on success refreshToken sends this wallet
                                // payment again with the same amount and order.
                                case "401": {
                                    //do refresh-token
                                    refreshToken(() -> paymentSend_Wallet(pricePay, Order));
                                    break;
                                }
                                default: {
                                    // Any other error code reports error.errorMessage["he-il"]. A
                                    // body that fails to parse reports "error: " plus the raw
                                    // body, and no body gives a fixed Hebrew text.
                                    org.json.JSONObject errorMessage = errObj.getJSONObject("errorMessage");
                                    String errorString1 = errorMessage.get("he-il").toString();
                                    loadJsUrl("savedClientPaymentStatus", errorString1);
                                }
                            }

                        } else {
                            loadJsUrl("savedClientPaymentStatus", "שגיאה באפליקציה");
                        }
                    } catch (Exception e) {
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            loadJsUrl("savedClientPaymentStatus", "error: " + new String(error.networkResponse.data));
                        } else {
                            loadJsUrl("savedClientPaymentStatus", "שגיאה: באפליקציה");
                        }
                        e.printStackTrace();
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Station", new String(Lib.organization.getBytes(), Charset.forName("UTF-8")));
                    // The bearer header is always sent, empty after "Bearer " when no token is
                    // stored, and the server answers with the 401 that starts the refresh.
                    params.put("Authorization", "Bearer " + sharedPref.getString("jwtToken", ""));
                    return params;
                }
            };
            try {
                postRequest.setRetryPolicy(new DefaultRetryPolicy(150000, 1, (float) 1.0));
                requestQueue(this).add(postRequest);
            } catch (Exception ex) {
                loadJsUrl("savedClientPaymentStatus", "שגיאה:: באפליקציה");
            }
        } catch (Exception ex) {
            loadJsUrl("savedClientPaymentStatus", "שגיאה:: באפליקציה!!!");
        }
    }

    /**
     * Charges a card for one payment in agorot and reports through savedClientPaymentStatus like
     * paymentSend_Wallet; a 401 likewise refreshes the token and sends the same card details
     * again.
     */
    public void paymentSendCard(String pricePay, String cardNum, String cv2Number, String holderId, String holderName, String validUntil, String Order) {
        try {
            final double pricePay1 = Double.parseDouble(pricePay);
            // Same conversion as the wallet payment: "7" becomes 700 and "0.5" becomes 50.
            String priceFinal = String.valueOf(BigDecimal.valueOf(pricePay1).movePointRight(2).intValue());             //convert total to agorot
            // validUntil must hold month and year separated by "/"; without the slash, split gives
            // one part, the index throws, and the outer catch reports an error.
            String validUntilMonth = validUntil.split("/")[0];
            String validUntilYear = validUntil.split("/")[1];
            Map<String, String> postParam = new HashMap<String, String>();
            // An empty order ID leaves the field out of the body entirely.
            if (!Order.equalsIgnoreCase(""))
                postParam.put("orderId", Order);
            // NUL characters are removed from the driver name before it goes into the body.
            postParam.put("taxiName", InfoForUser.myName.replace("\0", ""));
            postParam.put("creditCardNumber", cardNum);
            postParam.put("verificationNumber", cv2Number);
            postParam.put("holderId", holderId);
            postParam.put("holderFullName", holderName);
            postParam.put("validUntilMonth", validUntilMonth);
            postParam.put("validUntilYear", validUntilYear);
            postParam.put("paymentAmount", priceFinal);
            postParam.put("currency", "NIS");
            postParam.put("amountOfPayments", "1");

            JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, urlStart + "v3/credit-card-payment/card", new JSONObject(postParam), new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        Boolean isError = response.getBoolean("isError");
                        if (isError == false) {
                            Boolean sucsses = response.getJSONObject("body").getBoolean("querySuccessful");
                            if (sucsses) {
                                loadJsUrl("savedClientPaymentStatus", "Done");
                            } else if (response.getJSONObject("body").getBoolean("queryFailed")) {
                                loadJsUrl("savedClientPaymentStatus", response.getJSONObject("body").getString("responseMessage"));
                            }
                        } else {
                            // With isError true, this path reads error["he-il"] directly, a
                            // different shape from the wallet response.
                            String errorString = response.getJSONObject("error").getString("he-il");
                            loadJsUrl("savedClientPaymentStatus", errorString);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            JSONObject obj = new JSONObject(new String(error.networkResponse.data));
                            org.json.JSONObject errObj = obj.getJSONObject("error");
                            String errorCode = errObj.getString("errorCode");
                            switch (errorCode) {
                                case "401": {
                                    //do refresh-token
                                    refreshToken(() -> paymentSendCard(pricePay, cardNum, cv2Number, holderId, holderName, validUntil, Order));
                                    break;
                                }
                                default: {
                                    org.json.JSONObject errorMessage = errObj.getJSONObject("errorMessage");
                                    String errorString1 = errorMessage.getString("he-il");
                                    loadJsUrl("savedClientPaymentStatus", errorString1);
                                }
                            }

                        } else {
                            loadJsUrl("savedClientPaymentStatus", "שגיאה באפליקציה");
                        }
                    } catch (Exception e) {
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            loadJsUrl("savedClientPaymentStatus", "error: " + new String(error.networkResponse.data));
                        } else {
                            loadJsUrl("savedClientPaymentStatus", "שגיאה: באפליקציה");
                        }
                        e.printStackTrace();
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Station", new String(Lib.organization.getBytes(), Charset.forName("UTF-8")));
                    // Unlike the wallet call, the Authorization header is left out when no token
                    // is stored.
                    if (!sharedPref.getString("jwtToken", "").equalsIgnoreCase("")) {
                        params.put("Authorization", "Bearer " + sharedPref.getString("jwtToken", ""));
                    }
                    return params;
                }
            };
            try {
                postRequest.setRetryPolicy(new DefaultRetryPolicy(150000, 1, (float) 1.0));
                requestQueue(this).add(postRequest);
            } catch (Exception ex) {
                loadJsUrl("savedClientPaymentStatus", "שגיאה:: באפליקציה");
            }
        } catch (Exception ex) {
            loadJsUrl("savedClientPaymentStatus", "שגיאה:: באפליקציה!!!");
        }
    }

    public void getFutureDrives() {
        // When Lib.isHebrew reports the first character of the organization as Hebrew, the station
        // name is sent reversed; otherwise it is sent as it is.
        String station = Lib.isHebrew(Lib.organization.charAt(0)) ? new StringBuilder(Lib.organization).reverse().toString() : Lib.organization;
        // "%1s" is a string with a minimum width of 1, so for non-empty values it adds nothing.
        // NUL characters are removed from the finished URL.
        String url = String.format("%1sv3/driver/get-taxi-future-drives?taxiName=%2s&station=%3s", urlStart, InfoForUser.myName, station).replace("\0", "");

        try {
            JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.d("Response", response.toString());
                    try {
                        Boolean isError = response.getBoolean("isError");
                        if (isError == false) {
                            org.json.JSONArray jsonArray = response.getJSONArray("body");
                            String jArrayString = jsonArray.toString();
                            // Escaped quotes inside the JSON text become "~~" before the list goes
                            // to the page.
                            jArrayString = jArrayString.replace("\\\"", "~~");
                            loadJsUrl("loadSetFutureDrive", (jArrayString));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            JSONObject obj = new JSONObject(new String(error.networkResponse.data));
                            org.json.JSONObject errObj = obj.getJSONObject("error");
                            org.json.JSONObject errorMessage = errObj.getJSONObject("errorMessage");
                            String errorString1 = errorMessage.get("he-il").toString();
                            // A structured error body goes to loginFailed; other failures are only
                            // logged.
                            loginFailed(errorString1);
                        }
                    } catch (Exception e) {
                        if (error.networkResponse != null) {
                            byte[] htmlBodyBytes = error.networkResponse.data;
                        }
                        e.printStackTrace();
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    return params;
                }
            };
            getRequest.setRetryPolicy(new DefaultRetryPolicy(150000, 1, (float) 1.0));
            requestQueue(this).add(getRequest);
        } catch (Exception ex) {
        }

    }

    /**
     * Asks for the driver's past drives between the two given times, sent as "after" and "before"
     * in a POST body, and gives the list to the page.
     */
    public void getTaxiHistoryDrives(String fromDateTime, String toDateTime) {
        String station = Lib.isHebrew(Lib.organization.charAt(0)) ? new StringBuilder(Lib.organization).reverse().toString() : Lib.organization;
        String url = String.format("%1sv3/driver/get-taxi-history-drives?taxiName=%2s&station=%3s", urlStart, InfoForUser.myName, station).replace("\0", "");

        Map<String, String> postParam = new HashMap<String, String>();
        postParam.put("after", fromDateTime);
        postParam.put("before", toDateTime);

        try {
            JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(postParam), new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.d("Response", response.toString());
                    try {
                        Boolean isError = response.getBoolean("isError");
                        if (isError == false) {
                            org.json.JSONArray jsonArray = response.getJSONArray("body");
                            String jArrayString = jsonArray.toString();
                            jArrayString = jArrayString.replace("\\\"", "~~");
                            // Besides escaped quotes turning into "~~", single quotes are removed
                            // from the history text.
                            jArrayString = jArrayString.replace("'", "");
                            loadJsUrl("loadSetHistoryDrive", (jArrayString));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            JSONObject obj = new JSONObject(new String(error.networkResponse.data));
                            org.json.JSONObject errObj = obj.getJSONObject("error");
                            org.json.JSONObject errorMessage = errObj.getJSONObject("errorMessage");
                            String errorString1 = errorMessage.get("he-il").toString();
                        }
                    } catch (Exception e) {
                        if (error.networkResponse != null) {
                            byte[] htmlBodyBytes = error.networkResponse.data;
                        }
                        e.printStackTrace();
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    return params;
                }
            };
            getRequest.setRetryPolicy(new DefaultRetryPolicy(150000, 1, (float) 1.0));
            requestQueue(this).add(getRequest);
        } catch (Exception ex) {
        }
    }

    /**
     * This method is static and reaches the app's request queue through the static application
     * context, so it works without this activity instance. On a decline, the stored nextAddress is cleared only when
     * its "id" equals the declined order.
     */
    public static void acceptInstitution(final String orderId, final Boolean accept) {
        /*accept order id*/
        if (!(accept) && !sharedPref.getString("nextAddress", "").equalsIgnoreCase("")) {
            try {
                JSONObject nextAddress = new JSONObject(sharedPref.getString("nextAddress", ""));
                String id = nextAddress.getString("id");
                if (id.equalsIgnoreCase(orderId))
                    sharedPref.edit().putString("nextAddress", "").apply();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        try {
            // A decline is still reported to the server after the stored next address is cleared.
            String station = Lib.isHebrew(Lib.organization.charAt(0)) ? new StringBuilder(Lib.organization).reverse().toString() : Lib.organization;
            String url = urlStart + "v3/driver/driver-accept-drive?station=" + station;

            // The accept flag goes as a JSON boolean, and NUL characters are removed from the
            // driver name.
            JSONObject postParam = new JSONObject();
            postParam.put("orderId", orderId);
            postParam.put("taxiName", InfoForUser.myName.replace("\0", ""));
            postParam.put("accept", accept);

            JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.POST, url, postParam, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        Boolean isError = response.getBoolean("isError");
                        if (!isError) {
                            // After a successful report, any stored future address that was not
                            // accepted is cleared.
                            if (!sharedPref.getString("futureAddressNotAccept", "").equalsIgnoreCase("")) {
                                sharedPref.edit().putString("futureAddressNotAccept", "").apply();
                            }
                        } else {
                            org.json.JSONObject errObj = response.getJSONObject("error");
                            String errorString = errObj.getString("he-il");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            JSONObject obj = new JSONObject(new String(error.networkResponse.data));
                            org.json.JSONObject errObj = obj.getJSONObject("error");
                            String errorCode = errObj.getString("errorCode");
                            org.json.JSONObject errorMessage = errObj.getJSONObject("errorMessage");
                            String errorString = errorMessage.getString("he-il");
                        }
                    } catch (Exception e) {
                        if (error.networkResponse != null) {
                            byte[] data = error.networkResponse.data;
                        }
                        e.printStackTrace();
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    return params;
                }
            };
            getRequest.setRetryPolicy(new DefaultRetryPolicy(150000, 1, (float) 1.0));
            // Uses the static application context, because this method has no activity instance.
            requestQueue(context).add(getRequest);
        } catch (Exception ex) {
        }
    }

    public void updatePassengerStatus(String orderId, String passengerIndex, String passengerEvent) {
        try {
            String station = Lib.isHebrew(Lib.organization.charAt(0)) ? new StringBuilder(Lib.organization).reverse().toString() : Lib.organization;
            String url = urlStart + "v3/driver/update-passenger-status?station=" + station;

            JSONObject postParam = new JSONObject();
            // The order ID must parse as a long and the passenger index as an int; otherwise the
            // outer catch swallows the NumberFormatException and no request goes out.
            postParam.put("orderId", Long.parseLong(orderId));
            postParam.put("taxiName", InfoForUser.myName.replace("\0", ""));
            postParam.put("passengerIndex", Integer.parseInt(passengerIndex));
            postParam.put("passengerEvent", passengerEvent);

            JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.POST, url, postParam, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        Boolean isError = response.getBoolean("isError");
                        if (isError) {
                            String errorString = response.getJSONObject("error").getString("he-il");
                            // A reported error is shown through the payment status callback.
                            loadJsUrl("savedClientPaymentStatus", errorString);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            JSONObject obj = new JSONObject(new String(error.networkResponse.data));
                            org.json.JSONObject errObj = obj.getJSONObject("error");
                            String errorCode = errObj.getString("errorCode");
                            org.json.JSONObject errorMessage = errObj.getJSONObject("errorMessage");
                            String errorString1 = errorMessage.getString("he-il");
                            System.out.println("address error: " + errorString1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    return params;
                }
            };
            getRequest.setRetryPolicy(new DefaultRetryPolicy(150000, 1, (float) 1.0));
            requestQueue(this).add(getRequest);
        } catch (Exception ex) {
        }
    }

    public void getAdditionals() {
        // An empty organization gives an empty station rather than reading a first character.
        String station = Lib.organization.length() == 0? "" : (Lib.isHebrew(Lib.organization.charAt(0)) ? new StringBuilder(Lib.organization).reverse().toString() : Lib.organization);
        String url = String.format("%1sv3/driver/get-additionals?station=%2s", urlStart, station);

        try {
            JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.d("Response", response.toString());
                    try {
                        Boolean isError = response.getBoolean("isError");
                        if (isError == false) {
                            // The raw list is committed under additionalsList, and the page gets
                            // it with every "-" removed, so "a-b" becomes "ab".
                            sharedPref.edit().putString("additionalsList", response.getString("body")).commit();
                            loadJsUrl("setAdditionalsList", (response.getString("body")).replace("-",""));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            JSONObject obj = new JSONObject(new String(error.networkResponse.data));
                            org.json.JSONObject errObj = obj.getJSONObject("error");
                            org.json.JSONObject errorMessage = errObj.getJSONObject("errorMessage");
                            String errorString1 = errorMessage.get("he-il").toString();
                            loginFailed(errorString1);
                        }
                    } catch (Exception e) {
                        if (error.networkResponse != null) {
                            byte[] htmlBodyBytes = error.networkResponse.data;
                        }
                        e.printStackTrace();
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    return params;
                }
            };
            getRequest.setRetryPolicy(new DefaultRetryPolicy(150000, 1, (float) 1.0));
            requestQueue(this).add(getRequest);
        } catch (Exception ex) {
        }
    }

    public void updateAdditionals(String orderId, String additionals) {
        try {
            // Sends the additionals chosen for an order. NUL characters are removed from the URL,
            // and a response or error is only logged.
            String station = Lib.isHebrew(Lib.organization.charAt(0)) ? new StringBuilder(Lib.organization).reverse().toString() : Lib.organization;
            String url = String.format("%1sv3/driver/update-additionals-per-order?orderId=%2s&taxiName=%3s&station=%4s", urlStart, orderId, InfoForUser.myName, station).replace("\0", "");

            // validates that the additionals are a JSON array
            org.json.JSONArray postParam = new org.json.JSONArray(additionals);

            try{
                // The original string, not postParam, is sent as the body; postParam only proves
                // it parses as a JSON array, and invalid text skips the request.
                JsonRequest<JSONObject> arrayRequest = new JsonRequest<JSONObject>(Request.Method.POST, url, additionals,
                        new com.android.volley.Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    Boolean isError = response.getBoolean("isError");
                                    if (isError) {
                                        String errorString = response.getJSONObject("error").getString("he-il");
                                        System.out.println("address error: " + errorString);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        },
                        new com.android.volley.Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                try {
                                    if (error.networkResponse != null && error.networkResponse.data != null) {
                                        JSONObject obj = new JSONObject(new String(error.networkResponse.data));
                                        org.json.JSONObject errObj = obj.getJSONObject("error");
                                        Integer errorCode = errObj.getInt("errorCode");
                                        org.json.JSONObject errorMessage = errObj.getJSONObject("errorMessage");
                                        String errorString1 = errorMessage.getString("he-il");
                                        System.out.println("address error: " + errorString1);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }){

                    @Override
                    protected com.android.volley.Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                        // parseCacheHeaders returns null when the headers forbid caching, so a new
                        // entry is built and the fixed lifetimes below apply in every case.
                        Cache.Entry cacheEntry = HttpHeaderParser.parseCacheHeaders(response);
                        if (cacheEntry == null) {
                            cacheEntry = new Cache.Entry();
                        }
                        final long cacheHitButRefreshed = 3 * 60 * 1000; // in 3 minutes cache will be hit, but also refreshed on background
                        final long cacheExpired = 24 * 60 * 60 * 1000; // in 24 hours this cache entry expires completely
                        long now = System.currentTimeMillis();
                        final long softExpire = now + cacheHitButRefreshed;
                        final long ttl = now + cacheExpired;
                        // Soft TTL is 180000 ms and hard TTL 86400000 ms from now, whatever the
                        // server's cache headers say.
                        cacheEntry.data = response.data;
                        cacheEntry.softTtl = softExpire;
                        cacheEntry.ttl = ttl;
                        String headerValue;
                        headerValue = response.headers.get("Date");
                        if (headerValue != null) {
                            cacheEntry.serverDate = HttpHeaderParser.parseDateAsEpoch(headerValue);
                        }
                        headerValue = response.headers.get("Last-Modified");
                        if (headerValue != null) {
                            cacheEntry.lastModified = HttpHeaderParser.parseDateAsEpoch(headerValue);
                        }
                        cacheEntry.responseHeaders = response.headers;
                        final String jsonString1;
                        try {
                            // The body is decoded with the charset named in the response headers
                            // and must be a JSON object; anything else becomes a ParseError.
                            jsonString1 = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                            try {
                                return com.android.volley.Response.success(new JSONObject(jsonString1), cacheEntry);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                return com.android.volley.Response.error(new ParseError(e));
                            }
                        } catch (
                                UnsupportedEncodingException e) {
                            e.printStackTrace();
                            return com.android.volley.Response.error(new ParseError(e));
                        }
                    }

                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> params = new HashMap<String, String>();
                        // The Station header carries the organization text, unlike the other
                        // driver calls, which send no headers.
                        params.put("Station", new String(Lib.organization.getBytes(), Charset.forName("UTF-8")));
                        return params;
                    }
                };

                try {
                    arrayRequest.setRetryPolicy(new DefaultRetryPolicy(150000, 1, (float) 1.0));
                    requestQueue(this).add(arrayRequest);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Without READ_PHONE_STATE it returns silently. Otherwise it sends the page one
     * comma-separated line: ID, this device's host name, app version, taxi serial, server address
     * and SIM serial.
     */
    public void seadmyIP() {
        TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // From Android Q on, the SIM serial is not read and a fixed Hebrew text takes its place.
        String simSerial = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? "לא ניתן לקבל מספר סים בגירסת אנדרואיד זו" : telephonyManager.getSimSerialNumber();
        String myInfo = new String(InfoForUser.myId);
        String taxiSerial = String.valueOf(InfoForUser.serial);
        InetAddress ipAddress = getipAddress();
        // getHostName may do a reverse lookup on the address found by getipAddress; a null address
        // gives an empty field.
        loadJsUrl("myIp", myInfo + "," + (ipAddress == null ? "" : ipAddress.getHostName()) + "," + Version + "," + taxiSerial + "," + ipServer + "," + simSerial);
    }

    /**
     * Maps a query name to type 0–3 without regard to case; an unknown name still goes to
     * Lib.TaxiQuery as -1.
     */
    private void TaxiQuery(String TraveQuery) {
        byte Type = -1;
        if ("RegionPopulationQuery".equalsIgnoreCase(TraveQuery))
            Type = 0;
        else if ("QueueTopQuery".equalsIgnoreCase(TraveQuery))
            Type = 1;
        else if ("AreaQueueQuery".equalsIgnoreCase(TraveQuery))
            Type = 2;
        else if ("GeneralQueueQuery".equalsIgnoreCase(TraveQuery))
            Type = 3;
        Lib.TaxiQuery(Type);

    }

    /**
     * statuses[0] names the new status, and in garage mode statuses[1] starts with the destination
     * number before any ":". An unknown name returns without sending. Outside garage mode neither
     * is read, and DriverBusy with destination 0 is sent.
     */
    public void ChangeStats(String[] statuses) {
        garageMode = sharedPref.getBoolean("garageMode", true);
        byte Stat = MyLocation.DriverBusy, destination = 0;
        if (garageMode) {
            // The number is cast to a byte, so values over 127 wrap: "300:x" gives 300 − 256 = 44.
            destination = (byte) Integer.parseInt(statuses[1].split(":")[0]);
            System.out.println("---destination" + destination);
            if ("DriverAvailable".equalsIgnoreCase(statuses[0])) {
                // Becoming available clears the address source and any stored next address.
                sharedPref.edit().putString("sourceAddress", "").apply();
                if (!(sharedPref.getString("nextAddress", "").equalsIgnoreCase("")))
                    sharedPref.edit().putString("nextAddress", "").apply();
                Stat = MyLocation.DriverAvailable;
            } else if ("DriverBusy".equalsIgnoreCase(statuses[0]))
                Stat = MyLocation.DriverBusy;
            else if ("DriverEnRoute".equalsIgnoreCase(statuses[0]))
                Stat = MyLocation.DriverEnRoute;
            else if ("DriverPassenger".equalsIgnoreCase(statuses[0]))
                Stat = MyLocation.DriverPassenger;
            else if ("DriverBreak".equalsIgnoreCase(statuses[0]))
                Stat = MyLocation.DriverBreak;
            else if ("DriverElectric".equalsIgnoreCase(statuses[0]))
                Stat = MyLocation.DriverElectric;
            else if ("DriverEnRouteTicket".equalsIgnoreCase(statuses[0]))
                Stat = MyLocation.DriverEnRouteTicket;
            else return;
        }
        // Any status other than available turns a "register" region state into "enter".
        if (!"DriverAvailable".equalsIgnoreCase(statuses[0]) &&
                sharedPref.getString("registratedRegion", "").equalsIgnoreCase("register"))
            sharedPref.edit().putString("registratedRegion", "enter").apply();

        if (mConnection != null && clientToServiceCommunicator != null)
            sendComplexMessage(13, null);
        // Code 13 goes to the service first when it is bound, then the state goes out through
        // Lib.SendTaxiState.
        Lib.SendTaxiState(Stat, false, destination);
    }

    private void updateADstate(int adState, String fromAddress) {
        garageMode = sharedPref.getBoolean("garageMode", true);
        // In garage mode the page gets "state::address"; otherwise the state is always 1. Single
        // quotes become "~", so updateADstate(0, "") sends "0::".
        if (garageMode)
            loadJsUrl("lodeUpdateADstate", String.valueOf(adState) + "::" + fromAddress.replace("'", "~"));
        else
            loadJsUrl("lodeUpdateADstate", "1::" + fromAddress.replace("'", "~"));
    }

    public void sendAcktoAD(byte newStatus, byte oldStatus) {
        // Shows a Hebrew label for the acknowledged status. En-route and break also send the
        // stopwatch in seconds, and passenger sends the stored destination. Electric and ticket
        // statuses send an empty label, and other values send nothing. oldStatus is not read.
        switch (newStatus) {
            case MyLocation.DriverAvailable:
                loadJsUrl("lodeNewStatus", "פנוי");
                break;
            case MyLocation.DriverBusy:
                loadJsUrl("lodeNewStatus", "עסוק");
                break;
            case MyLocation.DriverEnRoute:
                loadJsUrl("lodeNewStatus", "בדרך");
                loadJsUrl("lodeUpdatestoper", String.valueOf((System.currentTimeMillis() - sharedPref.getLong("StoperTimerStartTime", 0)) / 1000));
                break;
            case MyLocation.DriverPassenger:
                loadJsUrl("lodeNewStatus", "יעד");
                loadJsUrl("lodeUpdateDest", sharedPref.getString("driverDestination", ""));
                break;
            case MyLocation.DriverBreak:
                loadJsUrl("lodeNewStatus", "יורד");
                loadJsUrl("lodeUpdatestoper", String.valueOf((System.currentTimeMillis() - sharedPref.getLong("StoperTimerStartTime", 0)) / 1000));
                break;
            case MyLocation.DriverElectric:
                loadJsUrl("lodeNewStatus", "");
                break;
            case MyLocation.DriverEnRouteTicket:
                loadJsUrl("lodeNewStatus", "");
                break;
        }
    }

    public void sendDriverMsg(String simpleMsg) {
        int msgtype = -1;
        // NoShow, Hand and TrafficJam map to 1, 2 and 3. Any other text sends nothing and plays no
        // sound.
        if ("NoShow".equalsIgnoreCase(simpleMsg)) msgtype = 1;
        else if ("Hand".equalsIgnoreCase(simpleMsg)) msgtype = 2;
        else if ("TrafficJam".equalsIgnoreCase(simpleMsg)) msgtype = 3;
        if (msgtype > 0) {
            vois("voisMsgSent");
            Lib.DriverMessage((byte) msgtype, false);
        }
    }

    /**
     * bidRegion[0] must be BidMsg, DoubleBidMsg, LineBidMsg or TimedBidMsg; each picks a buffer
     * size of 20, 30, 48 or 22 bytes. Every layout has byte 0 set to -36 and bytes 1–9 holding the
     * first nine bytes of InfoForUser.myId.
     */
    private void sendBidRegion(String[] bidRegion) {
        byte[] AuctionMsg = null;
        if ("BidMsg".equalsIgnoreCase(bidRegion[0]))
            AuctionMsg = new byte[20];
        else if ("DoubleBidMsg".equalsIgnoreCase(bidRegion[0])) {
            AuctionMsg = new byte[30];
            // The region text is reversed with Lib.reverseStringOrder, encoded in windows-1255 and
            // cut to 10 bytes at offset 10; a 12-byte encoding keeps only its first 10. The second
            // region fills offset 20 the same way.
            byte[] temp = (Lib.reverseStringOrder(bidRegion[1])).getBytes(Charset.forName("windows-1255"));
            if (temp.length > 10)
                temp = Arrays.copyOf(temp, 10);
            System.arraycopy(temp, 0, AuctionMsg, 10, temp.length);
            System.out.println("----DoubleBidMsg 3 " + bidRegion[0]);
            temp = (Lib.reverseStringOrder(bidRegion[2])).getBytes(Charset.forName("windows-1255"));
            System.out.println("----DoubleBidMsg 4");
            if (temp.length > 10)
                temp = Arrays.copyOf(temp, 10);
            System.out.println("----DoubleBidMsg 5");
            System.arraycopy(temp, 0, AuctionMsg, 20, temp.length);
            System.out.println("----DoubleBidMsg 6");
        } else if ("LineBidMsg".equalsIgnoreCase(bidRegion[0])) {
            AuctionMsg = new byte[48];
            byte[] temp = (Lib.reverseStringOrder(bidRegion[1])).getBytes(Charset.forName("windows-1255"));
            // The line text is not cut, so it fits only if it encodes to at most 48 − 10 = 38
            // bytes.
            System.arraycopy(temp, 0, AuctionMsg, 10, temp.length);
        } else if ("TimedBidMsg".equalsIgnoreCase(bidRegion[0])) {
            AuctionMsg = new byte[22];
            byte[] temp = (Lib.reverseStringOrder(bidRegion[1])).getBytes(Charset.forName("windows-1255"));
            if (temp.length > 10)
                temp = Arrays.copyOf(temp, 10);
            System.arraycopy(temp, 0, AuctionMsg, 10, temp.length);
            // Bytes 20 and 21 take the first encoded byte of elements 2 and 3.
            AuctionMsg[20] = (bidRegion[2].getBytes(charset))[0];
            AuctionMsg[21] = (bidRegion[3].getBytes(charset))[0];
        }
        AuctionMsg[0] = -36;
        System.arraycopy(InfoForUser.myId, 0, AuctionMsg, 1, 9);
        Lib.BidRegion(AuctionMsg);
    }

    public void showPrisePage() {
        loadJsUrl("lodePrisePage", "");
    }

    private void updeteNumQ(byte[] q) {
        //- currently does not check if there are differences from former update

        byte[] currQ = new byte[2];
        // Bytes 10–11 hold the current queue value and bytes 12–13 the next; each pair goes
        // through Lib.B2W, and the page gets "current,next".
        System.arraycopy(q, 10, currQ, 0, 2);
        byte[] nextQ = new byte[2];
        System.arraycopy(q, 12, nextQ, 0, 2);
        message = Lib.B2W(currQ, 0) + "," + Lib.B2W(nextQ, 0);
        loadJsUrl("loadupdeteNumQ", message);
    }

    private void sendCodName(byte[] cod) {
        int length = 18;
        byte[] nameCod = new byte[length];
        // Bytes 10–27 (18 bytes) are decoded as windows-1255 and only logged.
        System.arraycopy(cod, 10, nameCod, 0, length);
        String message = new String(nameCod, charset);
        System.out.println("nameCod  " + message);
    }

    private void sendMesssage(String[] msg) {
        // Only text shorter than 40 characters is sent; longer text is dropped without a sound or
        // history entry.
        if (msg[0].length() < 40) {
            msg[0] = msg[0].replace('~', '"');
            // "~" becomes a double quote before sending. msg[1] is parsed as a decimal int and
            // cast to a byte, and msg[2] as a base-10 long.
            Lib.SendUserMessage(Lib.reverseStringOrder(msg[0]).getBytes(Charset.forName("windows-1255")),
                    (byte) (Integer.parseInt(msg[1])), Long.parseLong(msg[2], 10));
            vois("voisMsgSent");
            JSONObject msgHistoryJsonMssage = new JSONObject();
            JSONArray msgHistoryJSONArray;
            try {
                msgHistoryJSONArray = FileTools.readHistotyMsgFile("HistoryMsgList");
                // When the history holds just the placeholder entry with the fixed Hebrew
                // no-messages text, it is replaced by an empty list before the new message is
                // added.
                if (msgHistoryJSONArray == null)
                    msgHistoryJSONArray = new JSONArray();
                else if (msgHistoryJSONArray.size() == 1)
                    if (((org.json.simple.JSONObject) msgHistoryJSONArray.get(0)).get("stringMsg").toString().equalsIgnoreCase("לא קיימות הודעות")) {
                        msgHistoryJSONArray.clear();
                        msgHistoryJSONArray = new JSONArray();
                    }
                msgHistoryJsonMssage = new JSONObject();
                // Types 8 and 0, and any type other than 1, get the fixed Hebrew dispatcher label
                // as sender; type 1 uses msg[2].
                if (msg[1].equalsIgnoreCase("8") || msg[1].equalsIgnoreCase("0"))
                    msgHistoryJsonMssage.put("sender", "סדרן");
                else if (msg[1].equalsIgnoreCase("1"))
                    msgHistoryJsonMssage.put("sender", msg[2]);
                else
                    msgHistoryJsonMssage.put("sender", "סדרן");
                // Quotes are stored as "~~", matching what retrievalHistoryMsgList sends to the
                // page.
                msgHistoryJsonMssage.put("stringMsg", msg[0].replace("\"", "~~"));
                msgHistoryJsonMssage.put("typMsg", "outcomming");
                msgHistoryJSONArray.add(msgHistoryJsonMssage);

                FileTools.saveHistoryMsgToFile("HistoryMsgList", msgHistoryJSONArray);
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void spmName() {
        Lib.getSpmName(this);
    }

    public void setMyName(String myName) {
        InfoForUser.myName = myName;
        loadJsUrl("myName", myName);
    }

    public void sendMsgToGUIAD(String msg, String dest, String addresSource) {
        msg = msg.replace("'", "~");
        // Backslashes are doubled before quotes gain a backslash, so the added escape is not
        // doubled again: a"b becomes a\"b and a\b becomes a\\b.
        msg = msg.replace("\\", "\\\\");
        msg = msg.replace("\"", "\\\"");
        switch (dest) {
            case "newMsg":
                msg = msg.replaceAll("#", " ");
                loadJsUrl("loadNewMsg", msg);
                break;
            case "newAddres":
                JSONObject addressJson = new JSONObject();

                try {
                    // Both branches store the same text; only AddresSource records where the
                    // address came from.
                    if (addresSource.equalsIgnoreCase("fromApp"))
                        addressJson.put("text", msg);
                    else addressJson.put("text", msg);
                    addressJson.put("AddresSource", addresSource);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                loadJsUrl("loadNewAddres", addressJson.toString());

                System.out.println("!!!loadNewAddres");
                break;
            case "futureAddres":
                JSONObject ftrAddress = new JSONObject();
                try {
                    ftrAddress.put("text", msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                loadJsUrl("loadFutureAddres", ftrAddress.toString());
                break;

        }
    }

    /**
     * Unlike the three-argument form, double quotes become "~~" here, before backslashes are
     * doubled. "%" becomes "% ", so "50%" arrives as "50% ". A target other than the three handled
     * ones shows nothing.
     */
    public void sendMsgToGUIAD(String msg, String dest) {
        msg = msg.replace("'", "~");
        msg = msg.replace("\"", "~~");
        msg = msg.replace("\\", "\\\\");
        msg = msg.replace("%", "% ");

        if ("newMsg".equalsIgnoreCase(dest)) {
            msg = msg.replaceAll("#", " ");
            loadJsUrl("loadNewMsg", msg);
        } else if ("newAddres".equalsIgnoreCase(dest)) {
            loadJsUrl("loadNewAddres", msg);
            System.out.println("!!!loadNewAddres");
        } else if ("upDateMsg".equalsIgnoreCase(dest)) {
            msg = msg.replaceAll("#", " ");
            loadJsUrl("loadNewMsg", msg);
        }
    }

    public void retrievalHistoryMsgList() {
        JSONArray msgHistorytList = FileTools.readHistotyMsgFile("HistoryMsgList");
        try {
            // The list is written back unchanged before any edits.
            FileTools.saveHistoryMsgToFile("HistoryMsgList", (msgHistorytList));
        } catch (IOException e) {
            e.printStackTrace();
        }
        String msgHistory;
        if (msgHistorytList == null)
            msgHistory = "";
        else {
            if (msgHistorytList.size() > 0) {
                for (Object o : msgHistorytList) {
                    org.json.simple.JSONObject historyEntry = (org.json.simple.JSONObject) o;
                    // Quotes left in stored messages become "~~" and the list is saved again, so
                    // later reads find them already converted.
                    if ((historyEntry.get("stringMsg")).toString().contains("\""))
                        historyEntry.put("stringMsg", (historyEntry.get("stringMsg").toString().replace("\"", "~~")));
                }
                try {
                    FileTools.saveHistoryMsgToFile("HistoryMsgList", msgHistorytList);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Double backslashes in the JSON text become "^^" before the list reaches the page; a
            // missing file sends an empty string.
            msgHistory = msgHistorytList.toString().replace("\\\\", "^^");

        }
        System.out.println("---msg java" + msgHistory);
        loadJsUrl("loadHistoryMsgList", msgHistory);
    }

    public void DeleteMessageHistory() {
        FileTools.DeleteHistoryMsgFile("HistoryMsgList");
    }

    public boolean deleteMessageFromH(String indxMsg) {
        JSONArray msgHistorytList = FileTools.readHistotyMsgFile("HistoryMsgList");
        if (msgHistorytList == null)
            return false;
        // indxMsg must be a decimal position inside the list; the entry at that position is
        // removed, the file saved and the list sent to the page again.
        msgHistorytList.remove(Integer.parseInt(indxMsg));
        try {
            FileTools.saveHistoryMsgToFile("HistoryMsgList", msgHistorytList);
            retrievalHistoryMsgList();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private void ProcessDispatchCancel() {
        updateADstate(1, "");
    }

    private void processAuctionMsg(DatagramSocket socket, InetAddress address, int port, byte[] msg, int bytesRead) {
        String storedMsg = null;

        // Only messages of 54 or 92 bytes are handled, and callers must pass one of these lengths.
        // A 54-byte message keeps bytes 2–41 as four 10-byte blocks, and a 92-byte one keeps bytes
        // 2–81 as eight blocks, each group passed to Lib.storeMessage with its own prefix.
        switch (msg.length) {
            case 54:
                msg = Arrays.copyOfRange(msg, 2, 42);
                byte[][] auction = new byte[4][10];
                for (int k = 0; k < 4; k++)
                    auction[k] = Arrays.copyOfRange(msg, k * 10, (k * 10) + 10);
                storedMsg = "Auction:" + Lib.storeMessage(auction);
                break;
            case 92:
                msg = Arrays.copyOfRange(msg, 2, 82);
                byte[][] auction1 = new byte[8][10];
                for (int k1 = 0; k1 < 8; k1++)
                    auction1[k1] = Arrays.copyOfRange(msg, k1 * 10, (k1 * 10) + 10);
                storedMsg = "DoubleAuction:" + Lib.storeMessage(auction1);
                break;
        }

        String[] lines = storedMsg.split("\\n");
        System.out.println("---loadNewBid " + storedMsg);
        loadJsUrl("loadNewBid", storedMsg);
    }

    public void numeratorResever(String msg) {
        loadJsUrl("loadNumeratorResever", msg);
    }

    public void ShowNumeretor() {
        loadJsUrl("loadNumeretor", "Show");
    }

    public void HideNumeretor() {

        loadJsUrl("loadNumeretor", "Hide");
    }

    public void numSatellites(int num) {
        loadJsUrl("loadNumSatellites", String.valueOf(num));
    }

    public void numRssi(int lev) {
        loadJsUrl("loadNumRssi", String.valueOf(lev));
    }

    public void dispatchLatLon(double latVal, double lonVal) {
        // Coordinates are joined with ";", for example 32.1 and 34.8 become "32.1;34.8".
        message = latVal + ";" + lonVal;
        loadJsUrl("loadDispatchLatLon", message);
    }

    public void loadJsUrl(String jsLoader, String message) {
        // Builds javascript:androidCallBack(`name`,`message`); both values are escaped for a
        // template literal, and a null message arrives as the text null.
        String jsUrl = "javascript:androidCallBack(`" + escapeTemplateText(jsLoader) + "`,`" + escapeTemplateText(message) + "`)";

        jsInterface.androidToJs(jsUrl);
    }

    public void loadJsUrlLog(String jsLoader, String message) {
        // Same as loadJsUrl but calls androidLog in the page.
        String jsUrl = "javascript:androidLog(`" + escapeTemplateText(jsLoader) + "`,`" + escapeTemplateText(message) + "`)";

        jsInterface.androidToJs(jsUrl);
    }

    private static String escapeTemplateText(String value) {
        if (value == null)
            return null;
        return value.replace("`", "\\u0060")
                .replace("$", "\\u0024")
                .replace("%", "%25");
    }

    public static void showToast(int st, final String text) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // A Toast needs a Looper on the calling thread, so this worker prepares one before
                // showing it, and quits it once the toast is gone so the thread ends.
                Looper.prepare();
                // The application context from onCreate is used; st is not read.
                Toast toast = Toast.makeText(MainActivity
                        .getAppContext(), text, Toast.LENGTH_SHORT);
                toast.show();
                // The looper is quit 5000 ms after showing, longer than LENGTH_SHORT, which lets
                // loop() return and the thread end.
                new Handler().postDelayed(() -> Looper.myLooper().quitSafely(), 5000);
                Looper.loop();
            }
        });
        thread.start();
    }

    private void pairDevice(BluetoothDevice device) {
        try {
            Log.d("pairDevice()", "Start Pairing...");
            // createBond and setPin are called through reflection with a fixed PIN; any failure is
            // only logged.
            Method m = device.getClass().getMethod("createBond", (Class[]) null);
            m.invoke(device, (Object[]) null);
            Log.d("pairDevice()", "Pairing before pin sent.");
            device.getClass().getMethod("setPin", byte[].class).invoke(device, new Object[]{"1234".getBytes()});
            Log.d("pairDevice()", "Pairing finished.");
        } catch (Exception e) {
            Log.e("pairDevice()", e.getMessage());
        }
    }

    public StringBuffer getmOutStringBuffer() {
        return mOutStringBuffer;
    }

    public void setmOutStringBuffer(StringBuffer mOutStringBuffer) {
        this.mOutStringBuffer = mOutStringBuffer;
    }

    public void NMT_send(String msg) {
        // Nothing is sent unless the Bluetooth link reports STATE_CONNECTED; empty text sends
        // nothing but is still logged.
        if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED)
            return;
        if (msg.length() > 0) {
            byte[] send = msg.getBytes();
            mChatService.write(send);
            // mOutStringBuffer must have been set through setmOutStringBuffer before a non-empty
            // send.
            mOutStringBuffer.setLength(0);
        }

        System.out.println("]]]" + msg);
    }

    public void NMT_resever(String msg) {
        numeratorResever(msg);
    }

    private void checkCurrentStatus() {
        int storedCurrentStatus = MainActivity.sharedPref.getInt("currentStatus", -1);
        // With no stored status (-1), the service is sent available and then busy, both with
        // destination "0", and garage mode is forced on afterwards. The two ChangeStats calls use
        // whatever garageMode preference exists before that write.
        if (storedCurrentStatus == -1) {

            String[] statuses = new String[2];
            statuses[0] = "DriverAvailable";
            statuses[1] = "0";
            ChangeStats(statuses);

            statuses[0] = "DriverBusy";
            statuses[1] = "0";
            ChangeStats(statuses);

            garageMode = true;
            MainActivity.sharedPref.edit().putBoolean("garageMode", true).commit();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
// Save UI state changes to the savedInstanceState.
// This bundle will be passed to onCreate if the process is
// killed and restarted.

        savedInstanceState.putBoolean("exitToNavigation", exitToNavigation);
        // Stores exitToNavigation under the same key name.
        super.onSaveInstanceState(savedInstanceState);
    }

    public void showButton() {
        Message msg = new Message();
        // arg1 = 1 with data true; exitToNavigation is set before sending, so it stays true even
        // when the send fails.
        msg.arg1 = 1;
        Bundle bundle = new Bundle();
        bundle.putBoolean("data", true);
        msg.setData(bundle);
        try {
            exitToNavigation = true;
            clientToServiceCommunicator.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void cancelButton() {
        Message msg = new Message();
        msg.arg1 = 1;
        Bundle bundle = new Bundle();
        bundle.putBoolean("data", false);
        msg.setData(bundle);
        try {
            // Here the flag is cleared only after a successful send.
            clientToServiceCommunicator.send(msg);
            exitToNavigation = false;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void BidTMCAuction(String mag, int distance, String upUrl) {

        // Only tells the page to show the bid; the arguments are not read.
        loadJsUrl("loadBidTMC", "");

    }

    public void TrkTMCTask(String id, String status) {
        // Fields are joined with ";", e.g. "7;done".
        loadJsUrl("loadTrkTaskTMC", id + ";" + status);
    }

    public void TrkTMCPass(String id, String status, String name) {
        loadJsUrl("loadTrkPassTMC", id + ";" + status + ";" + name);
    }

    public void openApplicationSettings() {
        Intent mIntent = new Intent(this, Registration.class);
        // NEW_TASK with CLEAR_TASK starts Registration in a fresh task and removes this activity
        // from the back stack.
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mIntent);
    }

    private void closeDialog() {
        // Sends the local "close-dialog" broadcast to any receiver registered for that action.
        Intent intent = new Intent("close-dialog");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    void closeApp() {
        // Cancelling the alarm stops the service restarts every 10 s. startSpmService must have
        // run earlier, so alarm and pintent are set.
        alarm.cancel(pintent);
        // In Pon mode the stored trip state is reset, so the next start sees no status, queue,
        // region, address, destination, message, bid or stopwatch.
        if (sharedPref.getString("TubPon", "").equalsIgnoreCase("Pon")) {
            Lib.PowerMsg(0, "closeApp");
            sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            sharedPref.edit().putInt("currentStatus", -1).apply();
            sharedPref.edit().putString("numQ", "").apply();
            sharedPref.edit().putString("currentRegion", "").apply();
            sharedPref.edit().putString("newAddress", "").apply();
            sharedPref.edit().putString("driverDestination", "").apply();
            sharedPref.edit().putString("newMessage", "").apply();
            sharedPref.edit().putString("newBid", "").apply();
            sharedPref.edit().putLong("StoperTimerStartTime", 0L).apply();
        }
        // Only Pon mode sends code 17 to the service before unbinding.
        if (TubPon.equalsIgnoreCase("Pon"))
            sendComplexMessage(17, null);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        try {
            unbindService(mConnection);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        try {
            // Waits 1000 ms on the calling thread before finishing; from Lollipop on, the task is
            // also removed from recents.
            Thread.sleep(1000);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                finishAndRemoveTask();
            finish();
        } catch (InterruptedException e) {
            System.out.println(e);
        }
    }

    private void sendComplexMessage(int what, String text) {
        Message msg = new Message();
        // arg1 carries the code and the bundle's "message" carries text, which may be null.
        // clientToServiceCommunicator must be non-null: onServiceConnected sets it first, and
        // other callers test it.
        msg.arg1 = what;
        Bundle bundle = new Bundle();
        bundle.putString("message", text);
        msg.setData(bundle);
        try {
            clientToServiceCommunicator.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // JavaScript alerts appear as native dialogs that cannot be cancelled.
            new AlertDialog.Builder(MainActivity.this)
                    .setMessage(message)
                    .setPositiveButton("אישור", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming releases the page script waiting on the alert; returning
                            // true below tells the WebView the alert was handled here.
                            result.confirm();
                        }
                    })
                    .setCancelable(false)
                    .create()
                    .show();
            return true;
        }
    }

    /**
     * Methods the page calls through window.jsFrontend; each parses a numeric code from
     * HandleJsActionTypes and runs the matching Java action. Bridge calls arrive off the UI
     * thread, so page updates go through androidToJs, which posts to the view.
     */
    final class DemoJavaScriptInterface {

        @JavascriptInterface
        public synchronized void androidToJs(String jsUrl) {
            // While the keyboard flag is set, scripts are dropped, not queued.
            if (keybord)
                return;

            myWebView.post(new Runnable() {
                @Override
                public void run() {
                    // The script runs only if the view is shown when the posted task runs;
                    // otherwise it is dropped.
                    if (myWebView.isShown()) {
                        myWebView.loadUrl(jsUrl);
                    }
                }
            });
        }

        @JavascriptInterface
        public synchronized void handleJsLogIn(boolean jwtToken) {
            // true opens the SMS login screen and finishes this activity; false clears both tokens
            // and the stored driver details.
            if (jwtToken){
                Intent intent = new Intent(getAppContext() ,LoginSmsActivity.class);
                startActivity(intent);
                finish();
            } else {
                sharedPref.edit().putString("jwtToken", "").apply();
                sharedPref.edit().putString("refreshToken", "").apply();
                sharedPref.edit().putString("driverDetail", "").apply();
            }
        }

        @JavascriptInterface
        public synchronized void handleJsLogAction(String action, boolean param) {
            // action must be a decimal code; the flag for sending logs is stored, or Lib sends
            // logcat.
            switch (Integer.parseInt(action)) {
                case SEND_LOG_TO_SERVER:
                    if (param) {
                        sharedPref.edit().putBoolean("sendLog", true).apply();
                    } else {
                        sharedPref.edit().putBoolean("sendLog", false).apply();
                    }
                    break;
                case SEND_LOGCAT_TO_FTP:
                    lib.sendLogcat();
                    break;
            }
        }

        @JavascriptInterface
        public synchronized void handleJsPermanentClient(String param, String[] messageStringArray) {
            // param selects the action and messageStringArray carries its arguments by position; a
            // non-numeric param throws NumberFormatException.
            switch (Integer.parseInt(param)) {
                case GET_FUTURE_DRIVE:
                    getFutureDrives();
                    break;
                case GET_EXTRA_LIST:
                    getAdditionals();
                    break;
                case SEND_EXTRA:
                    System.out.println("Additionals java " + param + "message[1] " + messageStringArray[1]);
                    updateAdditionals(messageStringArray[0], messageStringArray[1]);
                    break;
                case GET_HISTORY_DRIVE:
                    getTaxiHistoryDrives(messageStringArray[0], messageStringArray[1]);
                    break;
                case STATUS_PASSENGERS:
                    updatePassengerStatus(messageStringArray[0], messageStringArray[1], messageStringArray[2]);
                    break;
                case ACCEPT_FUTURE:
                    acceptInstitution(messageStringArray[0], Boolean.parseBoolean(messageStringArray[1]));
                    // Code 18 goes to the service right after the accept is queued, without
                    // waiting for the server's answer.
                    sendComplexMessage(18, null);
                    break;
                case SEND_TripEnd:
                    // Element 0 chooses card or wallet. The card form passes price, card number,
                    // CVV, holder ID, holder name, expiry and order in elements 1–7; the wallet
                    // form passes price and order.
                    switch (Integer.parseInt(messageStringArray[0])) {
                        case SEND_TripEnd_Card:
                            paymentSendCard(messageStringArray[1], messageStringArray[2],
                                    messageStringArray[3], messageStringArray[4], messageStringArray[5],
                                    messageStringArray[6], messageStringArray[7]);
                            break;
                        case SEND_TripEnd_Wallet:
                            paymentSend_Wallet(messageStringArray[1], messageStringArray[2]);
                            break;
                    }
                    break;
                case CHECK_NFC:
                    boolean isNfcDevice = NFCCreditCardReaderProvider.getInstance().deviceHaveNFC();
                    if (isNfcDevice)
                        loadJsUrl("deviceHaveNFC", "true");
                    else
                        loadJsUrl("deviceHaveNFC", "false");
                    break;
                case SEVAD_ORDER_DET:
                    try {
                        org.json.JSONObject dispatchIdJson = new org.json.JSONObject(messageStringArray[0]);
                        // Element 0 must be JSON with a dispatchId, which is committed as OrderId;
                        // bad JSON is only logged.
                        sharedPref.edit().putString("OrderId", dispatchIdJson.getString("dispatchId")).commit();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case STATUS_INSTITUTION:
                    // "New" and "End" send the organization, the event and element 1 through
                    // Lib.sendText; other values send nothing.
                    switch (messageStringArray[0]) {
                        case "New":             //new trip start
                            Lib.sendText(Lib.organization + ",NewInstitutionTrip," + messageStringArray[1]);
                            break;
                        case "End":
                            Lib.sendText(Lib.organization + ",EndInstitutionTrip," + messageStringArray[1]);
                            break;
                    }
                    break;
            }
        }

        @JavascriptInterface
        public synchronized void handleJsMessage(String param, String[] messageStringArray) {
            switch (Integer.parseInt(param)) {
                case SEND_MSG:
                    if (mConnection != null && clientToServiceCommunicator != null)
                        sendComplexMessage(13, null);
                    sendMesssage(messageStringArray);
                    break;
                case IS_SEVD_MSG_LIST:
                    // The list kept in memory by broadcast 130 or onCreate is replayed only when
                    // it is not empty.
                    if (!"".equalsIgnoreCase(SevdMsgList))
                        loadJsUrl("loadSevdMsgList", SevdMsgList);
                    break;
                case SET_HISTORE_MSGLIST:
                    retrievalHistoryMsgList();
                    break;
                case DELETE_MESSAGE_FROM_HISTORE:

                    deleteMessageFromH(messageStringArray[0]);
                    break;
            }
        }

        @JavascriptInterface
        public synchronized void handleJs(String param, String[] messageStringArray) {
            System.out.println("---handleJs: " + param);
            // param must be a decimal action code; codes with no case are logged and ignored.
            switch (Integer.parseInt(param)) {
                case IS_DESTINATION:
                    // The destination list kept in memory is replayed only when not empty.
                    if (!DestinationList.isEmpty())
                        loadJsUrl("loadDestination", DestinationList);
                    break;
                case IS_LOCATION:
                    isLocation();
                    break;
                case CHECK_STATUS:
                    getCurrentStatus();
                    break;
                case SMALL_QUERY:
                    smallQuery = sharedPref.getString("smallQuery", "");
                    // A non-empty setting goes both to the page and out through Lib.sendText.
                    if (!smallQuery.equalsIgnoreCase("")) {
                        loadJsUrl("smallQuery", smallQuery);
                        Lib.sendText("Taxi,smallQuery," + smallQuery);
                    }
                    break;
                case VOIS:
                    vois(messageStringArray[0]);
                    break;
                case LOGIN_DRIVER:
                    Lib.sendText("Taxi,LogInAttempt," + messageStringArray[0]);
                    break;
                case CALL_NUMBER:
                    Intent callIntnt = new Intent(Intent.ACTION_CALL);
                    // The permission is checked when the call is made; when it is missing, the
                    // explanation dialog opens and no call is placed.
                    callIntnt.setData(Uri.parse("tel: " + messageStringArray[0]));
                    if (ActivityCompat.checkSelfPermission(MainActivity.this,
                            Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        showMessageOKCancel(MY_PERMISSIONS_CALL_PHONE);
                    } else
                        startActivity(callIntnt);
                    break;
                case SUPPORT:
                    support();
                    break;
                case ISR_CREDIT:
                    // With an amount the NFC payment dialog opens; with no elements the external
                    // payment app opens.
                    if (messageStringArray.length > 0)
                        ISRcreditStart(messageStringArray[0]);
                    else
                        TMCcreditStart();
                    break;
                case REGISTER:
                    // When region registration succeeds the state becomes "register"; otherwise
                    // the region is hidden and the state becomes "exit".
                    if (lib.sendRegisterRegionEntry() == true) {
                        sharedPref.edit().putString("registratedRegion", "register").commit();
                    } else {
                        loadJsUrl("loadRegistrationRegion", "hide");
                        sharedPref.edit().putString("registratedRegion", "exit").commit();
                    }
                    break;
                case DRIVER_OPTION:
                    saveDriverOption(messageStringArray);
                    break;
                case SEND_EMERGENCY:
                    if (mConnection != null && clientToServiceCommunicator != null)
                        sendComplexMessage(13, null);
                    Lib.sendEmergency(false);
                    break;
                case IP_SERVER_CHANGE:
                    openApplicationSettings();
                    break;
                case MAP:
                    openMap(messageStringArray[0]);
                    break;
                case GET_MY_IP:
                    System.out.println("getMyIp " + param);
                    seadmyIP();
                    break;
                case TAXI_QUERY:
                    if (mConnection != null && clientToServiceCommunicator != null)
                        sendComplexMessage(13, null);
                    TaxiQuery(messageStringArray[0]);
                    break;
                case CHANGE_STATS:
                    ChangeStats(messageStringArray);
                    break;
                case DRIVER_MSG:
                    if (mConnection != null && clientToServiceCommunicator != null)
                        sendComplexMessage(13, null);
                    sendDriverMsg(messageStringArray[0]);
                    break;
                case BID_MSG:
                    if (mConnection != null && clientToServiceCommunicator != null)
                        sendComplexMessage(13, null);
                    sendBidRegion(messageStringArray);
                    break;
                case BID_MSG_TMC:
                    if (mConnection != null && clientToServiceCommunicator != null)
                        sendComplexMessage(13, null);
                    // Three elements send elements 1 and 2; otherwise element 2 is left empty.
                    // Element 0 is not sent.
                    if (messageStringArray.length == 3)
                        Lib.sendText("Rom+,Bid," + messageStringArray[1] + "," + messageStringArray[2]);
                    else
                        Lib.sendText("Rom+,Bid," + messageStringArray[1] + "," + "");
                    break;
                case SEND_PRICE_TMC:
                    Lib.sendText(messageStringArray[0]);
                    break;
                case SEND_DIRECTION:
                    Lib.sendText("DIRECTION," + messageStringArray[0]);
                    System.out.println("didn't found " + param);
                    break;
                case ORDER_INFOBTN:
                    FileTools.saveToFile("orderInfoBtn.txt", messageStringArray[0]);
                    break;
                case MY_NAME:
                    if (mConnection != null && clientToServiceCommunicator != null)
                        sendComplexMessage(13, null);
                    spmName();
                    break;
                case BID_TMC:
                    Lib.sendText("BidTMC;" + messageStringArray[0] + ";" + messageStringArray[1] + ";");
                    break;
                case TRK_TMC:
                    if (messageStringArray.length == 3)
                        Lib.sendText("TrkTMC;" + messageStringArray[0] + ";" + messageStringArray[1] + ";" + messageStringArray[2] + ";");
                    else
                        Lib.sendText("TrkTMC;" + messageStringArray[0] + ";" + messageStringArray[1] + ";");
                    break;
                case CHANGE_BRIGHTNESS:
                    ContentResolver cResolver = getContentResolver();
                    // On Android M and later, brightness needs the write-settings right; without
                    // it the explanation dialog opens.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                            !Settings.System.canWrite(getAppContext())) {
                        showMessageOKCancel(MY_PERMISSIONS_WRITE_SETTINGS);
                    } else {
                        int brightnessValue = Integer.parseInt(messageStringArray[0]);
                        // Only 0–255 is written; other values are ignored, and non-numeric text
                        // throws.
                        if (brightnessValue >= 0 && brightnessValue <= 255)
                            Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS, brightnessValue);
                    }
                    break;
                case PTT:
                    pttStart();
                    break;
                case FOCUS_KEY_BORD:
                    focusKeybordFlag(messageStringArray[0]);
                    break;
                case CHANGE_VOLUME:
                    AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    // Sets the music volume to its current value with FLAG_SHOW_UI, so the only
                    // effect is showing the volume control.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                            audioManager.getStreamVolume(AudioManager.STREAM_MUSIC), AudioManager.FLAG_SHOW_UI);
                    break;
                case EXIT:
                    // && binds before ||, so exit is blocked in Tub mode unless BlockShutdown is
                    // stored false, and in Pon mode only when it is stored true. Other modes
                    // always reach the close dialog under request code 20.
                    if (TubPon.equalsIgnoreCase("Tub") && sharedPref.getBoolean("BlockShutdown", true)
                            || TubPon.equalsIgnoreCase("Pon") && sharedPref.getBoolean("BlockShutdown", false))
                        break;
                    Intent shutdownIntent = new Intent(context, DialogActivity.class);
                    shutdownIntent.putExtra("dialogType", 2);
                    startActivityForResult(shutdownIntent, 20);
                    break;
                case SEND_TripACKDr:
                    Lib.sendText("TripACKDr," + messageStringArray[0] + "," + InfoForUser.myName);
                    break;
                default:
                    System.out.println("didn't found " + param);
                    break;
            }
        }

        private void focusKeybordFlag(String param) {
            // Boolean.valueOf is true only for "true" in any case; any other text, or null, clears
            // the flag.
            keybord = Boolean.valueOf(param);
        }

    }

}

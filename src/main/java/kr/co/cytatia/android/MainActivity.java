/*
 * Runs the service's web front end in one WebView and adds native functions around it. On create,
 * and on each new intent, it picks a start target and loads the server's app-login page, with the
 * stored member id (log=in) or without it (log=out), passing the target as goURL. Login state is a
 * member id kept in SharedPreferences under app_tag+"_ID" and mirrored in the userid field; the
 * JavaScript bridge and logout write it, and foreground return, create and new intents read it.
 * Child activities started for a result (splash 10, login 20, broadcast setup 50, upload chooser
 * 111) report back through onActivityResult, which maps their result codes to dialogs, logout,
 * reload or exit. A chrome client handles fullscreen video, JS alerts, pop-up windows and file
 * uploads; a web view client routes intent: and market: links out, and a download listener saves
 * files to the public Downloads folder.
 */
package kr.co.cytatia.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends BaseActivity, whose permissionCheck and permission listener pair are used at the end of
 * onCreate.
 */
public class MainActivity extends BaseActivity {
    /**
     * Request code for the upload chooser; onActivityResult matches it to hand the picked URI back
     * to whichever WebView upload callback is pending.
     */
    private final static int INPUT_FILE_REQUEST_CODE = 111;
    /**
     * The pattern matches every MIME type, so the picker offers files of any kind, not only
     * images.
     */
    private final static String TYPE_IMAGE = "*/*";

    /**
     * Dialogs built from the chrome client and the bridge use this activity as their context.
     */
    final Context ctx = this;

    WebView mainWeb;

    RelativeLayout BakSplash;
    /**
     * Reset to 0 each time the splash activity returns.
     */
    int ACTIVE = 0;
    /**
     * Set when a pop-up window opens and cleared by its close, by the pop close button and by the
     * back key; while it is true the back key only clears it.
     */
    boolean POP_ENABLE = false;

    ImageLoader imageLoader;

    /**
     * Capture files and their "file:" URIs from the latest chooser; getResultUri falls back to
     * these when the chooser returns no data.
     */
    private File photoFile;
    private File videoFile;
    private String mCameraPhotoPath;
    private String mCameraVideoPath;

    /**
     * Pending upload callbacks, single-URI for the old openFileChooser hook and array for
     * onShowFileChooser; each must get one onReceiveValue call and then be cleared, or the page
     * cannot open a chooser again.
     */
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mFilePathCallback;

    boolean isLoading = false;
    /**
     * Set when the splash activity returns result code 17.
     */
    boolean isFacebook = false;

    /**
     * Mirror of the stored member id; the empty string means logged out, and the branches in
     * onCreate, onNewIntent and goLogin test it against "".
     */
    String userid = "";

    private long backKeyPressedTime = 0;

    /**
     * Requested through BaseActivity.permissionCheck at the end of onCreate.
     */
    String[] permissions = {
            android.Manifest.permission.INTERNET,
            android.Manifest.permission.ACCESS_NETWORK_STATE,
            android.Manifest.permission.ACCESS_WIFI_STATE,
            android.Manifest.permission.CAMERA,
            android.Manifest.permission.RECORD_AUDIO,
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Registered in onCreate; each return to the foreground re-reads the stored id and restarts
     * the splash with request code 10, passing RESUME "OK" when logged in and "" otherwise, and
     * the splash's answer is handled under request code 10 in onActivityResult.
     */
    Foreground.Listener myListener = new Foreground.Listener() {
        @Override
        public void onBecameForeground() {
            Log.w(getString(R.string.app_tag) + "_INFO", "STATUS onBecameForeground");

            SharedPreferences pref = getSharedPreferences(getString(R.string.app_tag), MODE_PRIVATE);
            // Read again because the bridge or logout may have changed the stored id while the app
            // was in the background.
            userid = pref.getString(getString(R.string.app_tag) + "_ID", "");

            if (userid != null && !userid.equals("")) {
                Log.i(getString(R.string.app_tag) + "_INFO", "STATUS Resume with Login");

                Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                intent.putExtra("RESUME", "OK");
                startActivityForResult(intent, 10);
            } else {
                Log.i(getString(R.string.app_tag) + "_INFO", "STATUS Resume with no Login");

                Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                intent.putExtra("RESUME", "");
                startActivityForResult(intent, 10);
            }
        }

        @Override
        public void onBecameBackground() {
            Log.w(getString(R.string.app_tag) + "_INFO", "STATUS onBecameBackground");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Registered here, so every later return to the foreground runs the splash check.
        Foreground.get(this).addListener(myListener);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        Log.i(getString(R.string.app_tag) + "_INFO", "STATUS onCreate");

        // Subscribes this install to the "news" messaging topic; the token is only logged here.
        FirebaseMessaging.getInstance().subscribeToTopic("news");
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(getString(R.string.app_tag), "Refreshed token: " + refreshedToken);

        // The shared ImageLoader must be initialized with a configuration before any other use;
        // the default one is used.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));

        // The "start_url" extra is replaced by the goURL query of a launch URI when the intent has
        // a scheme; getQueryParameter already decodes once and URLDecoder decodes again, so a
        // value sent as %252Fboard arrives as /board.
        String start_url = getIntent().getStringExtra("start_url");
        if (getIntent().getScheme() != null && !getIntent().getScheme().equals("") && getIntent().getData().getQueryParameter("goURL") != null) {
            start_url = URLDecoder.decode(getIntent().getData().getQueryParameter("goURL"));
        }

        // The goURL extra only takes effect when start_url ends up null or empty.
        String goURL = "";
        Intent intent = getIntent();
        if (intent != null) {
            String goURLParam = intent.getStringExtra("goURL");
            if (goURLParam != null) goURL = goURLParam;
        }

        Log.w(getString(R.string.app_tag) + "_INFO", "start_url : " + start_url);
        Log.w(getString(R.string.app_tag) + "_INFO", "goURL : " + goURL);

        mainWeb = findViewById(R.id.WebMain);
        mainWeb.getSettings().setJavaScriptEnabled(true);
        mainWeb.getSettings().setDomStorageEnabled(true);
        mainWeb.getSettings().setUseWideViewPort(true);
        mainWeb.getSettings().setLoadWithOverviewMode(true);
        // Page scripts reach MyJavaScriptInterface as window.appRun; its methods move their work
        // to the UI thread and check the page host there.
        mainWeb.addJavascriptInterface(new MyJavaScriptInterface(mainWeb), "appRun");

        mainWeb.dispatchWindowFocusChanged(true);
        mainWeb.dispatchSetSelected(true);
        mainWeb.setVerticalScrollBarEnabled(true);
        mainWeb.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        mainWeb.getSettings().setJavaScriptEnabled(true);
        // Multiple windows plus automatic window opening route window.open calls to onCreateWindow
        // in the chrome client below.
        mainWeb.getSettings().setSupportMultipleWindows(true);
        mainWeb.getSettings().setGeolocationEnabled(true);
        mainWeb.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mainWeb.getSettings().setBuiltInZoomControls(true);
        mainWeb.setWebViewClient(new WebViewClient());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and later, HTTP subresources inside HTTPS pages are blocked.
            mainWeb.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        String userAgent = mainWeb.getSettings().getUserAgentString();
        // Pop-up WebViews append the same suffix, so requests from every view of the app carry it.
        mainWeb.getSettings().setUserAgentString(userAgent + " AndroidAPP RoyalAppDirect");

        mainWeb.setWebChromeClient(new FullscreenableChromeClient(this));
        mainWeb.setWebViewClient(new MyWebViewClient());
        // Every download link goes to downloadFileAsync with a file name guessed from the URL, the
        // Content-Disposition header and the MIME type.
        mainWeb.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                downloadFileAsync(url, URLUtil.guessFileName(url, contentDisposition, mimetype));
            }
        });

        SharedPreferences pref = getSharedPreferences(getString(R.string.app_tag), MODE_PRIVATE);
        userid = pref.getString(getString(R.string.app_tag) + "_ID", "");

        // The live buttons appear only when the stored app_tag+"_LV" flag is exactly "Y"; both
        // open BroadListActivity.
        String isLive = pref.getString(getString(R.string.app_tag) + "_LV", "");
        if (isLive.equals("Y")) {
            findViewById(R.id.AreaBtnLive).setVisibility(View.VISIBLE);
            findViewById(R.id.SideBtnLive).setVisibility(View.VISIBLE);
        }
        View.OnClickListener goBroadList = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), BroadListActivity.class));
            }
        };
        findViewById(R.id.AreaBtnLive).setOnClickListener(goBroadList);
        findViewById(R.id.SideBtnLive).setOnClickListener(goBroadList);

        Log.w(getString(R.string.app_tag) + " URL", "goURL Recovery: " + goURL);
        // Picks one of six app-login URLs: log=in with app_MemberID when an id is stored, log=out
        // otherwise, each with goURL set to start_url if non-empty, else to the goURL extra if
        // non-empty, else none. URLEncoder writes spaces as +, so they are turned into %20; for
        // example "/a b?x=1" is sent as %2Fa%20b%3Fx%3D1.
        if (!userid.equals("")) {
            if (start_url != null && !start_url.equals("")) {
                Log.w(getString(R.string.app_tag) + " URL", start_url);
                try {
                    mainWeb.loadUrl("https://" + getString(R.string.app_host) + "/app/app-login.php?&app_MemberID=" + userid + "&log=in&goURL=" + URLEncoder.encode(start_url, "UTF-8").replaceAll("\\+", "%20"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                if (goURL.equals("")) {
                    mainWeb.loadUrl("https://" + getString(R.string.app_host) + "/app/app-login.php?&app_MemberID=" + userid + "&log=in");
                } else {
                    try {
                        mainWeb.loadUrl("https://" + getString(R.string.app_host) + "/app/app-login.php?&app_MemberID=" + userid + "&log=in&goURL=" + URLEncoder.encode(goURL, "UTF-8").replaceAll("\\+", "%20"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            if (start_url != null && !start_url.equals("")) {
                Log.w(getString(R.string.app_tag) + " URL", start_url);
                try {
                    mainWeb.loadUrl("https://" + getString(R.string.app_host) + "/app/app-login.php?&log=out&goURL=" + URLEncoder.encode(start_url, "UTF-8").replaceAll("\\+", "%20"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                if (goURL.equals("")) {
                    mainWeb.loadUrl("https://" + getString(R.string.app_host) + "/app/app-login.php?&log=out");
                } else {
                    try {
                        mainWeb.loadUrl("https://" + getString(R.string.app_host) + "/app/app-login.php?&log=out&goURL=" + URLEncoder.encode(goURL, "UTF-8").replaceAll("\\+", "%20"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // The pop close button hides AreaPop and clears the pop flag.
        findViewById(R.id.BtnPopClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.AreaPop).setVisibility(View.GONE);
                POP_ENABLE = false;
            }
        });

        setPermissionCheckListener(new PermissionCheckListener() {
            @Override
            public void permissionCheckFinish() {
            }
        });

        // When permissionCheck returns true, onCreate stops here; otherwise the finish callback
        // runs at once.
        if (permissionCheck(permissions)) {
            return;
        }

        getPermissionCheckListener().permissionCheckFinish();
    }

    /**
     * Delivers a new intent to the running activity: it re-reads the stored id, then repeats
     * onCreate's target choice and login URL choice, reloading mainWeb.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Read here only for the log line; it is reassigned below, with null turned into "".
        String goURL = intent.getStringExtra("goURL");
        Log.w(getString(R.string.app_tag) + "_INFO", "goURL : " + goURL);

        SharedPreferences pref = getSharedPreferences(getString(R.string.app_tag), MODE_PRIVATE);
        userid = pref.getString(getString(R.string.app_tag) + "_ID", "");

        String start_url = intent.getStringExtra("start_url");
        if (intent.getScheme() != null && !intent.getScheme().equals("") && intent.getData().getQueryParameter("goURL") != null) {
            start_url = URLDecoder.decode(intent.getData().getQueryParameter("goURL"));
        }

        String goURLParam = intent.getStringExtra("goURL");
        goURL = goURLParam != null ? goURLParam : "";

        if (goURL.equals("")) {
            long intentTime = Long.parseLong(pref.getString(getString(R.string.app_tag) + "BACKTIME", "0"));
            if (System.currentTimeMillis() - intentTime > 15000) goURL = "";
        }

        // Same six-way choice as in onCreate: stored id picks log=in or log=out, then start_url,
        // then goURL, then no target.
        Log.w(getString(R.string.app_tag) + " URL", "goURL Recovery: " + goURL);
        if (!userid.equals("")) {
            if (start_url != null && !start_url.equals("")) {
                Log.w(getString(R.string.app_tag) + " URL", start_url);
                try {
                    mainWeb.loadUrl("https://" + getString(R.string.app_host) + "/app/app-login.php?&app_MemberID=" + userid + "&log=in&goURL=" + URLEncoder.encode(start_url, "UTF-8").replaceAll("\\+", "%20"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                if (goURL.equals("")) {
                    mainWeb.loadUrl("https://" + getString(R.string.app_host) + "/app/app-login.php?&app_MemberID=" + userid + "&log=in");
                } else {
                    try {
                        mainWeb.loadUrl("https://" + getString(R.string.app_host) + "/app/app-login.php?&app_MemberID=" + userid + "&log=in&goURL=" + URLEncoder.encode(goURL, "UTF-8").replaceAll("\\+", "%20"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            if (start_url != null && !start_url.equals("")) {
                Log.w(getString(R.string.app_tag) + " URL", start_url);
                try {
                    mainWeb.loadUrl("https://" + getString(R.string.app_host) + "/app/app-login.php?&log=out&goURL=" + URLEncoder.encode(start_url, "UTF-8").replaceAll("\\+", "%20"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                if (goURL.equals("")) {
                    mainWeb.loadUrl("https://" + getString(R.string.app_host) + "/app/app-login.php?&log=out");
                } else {
                    try {
                        mainWeb.loadUrl("https://" + getString(R.string.app_host) + "/app/app-login.php?&log=out&goURL=" + URLEncoder.encode(goURL, "UTF-8").replaceAll("\\+", "%20"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.w(getString(R.string.app_tag) + "_INFO", "STATUS onDestroy");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.w(getString(R.string.app_tag) + "_INFO", "STATUS onResume");

        SharedPreferences pref = getSharedPreferences(getString(R.string.app_tag), MODE_PRIVATE);

        if (Foreground.get().isForeground()) {
            Log.w(getString(R.string.app_tag) + "_INFO", "STATUS onResume isForeground");

            final String token = FirebaseInstanceId.getInstance().getToken();
        } else {
            Log.w(getString(R.string.app_tag) + "_INFO", "STATUS onResume noForeground");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.w(getString(R.string.app_tag) + "_INFO", "STATUS onStop");
    }

    /**
     * The checks run in order: pop flag, home page, WebView history, then load home.
     */
    @Override
    public void onBackPressed() {
        if (POP_ENABLE) {
            // Only clears the flag; the page and its history are left as they are.
            POP_ENABLE = false;
        } else {
            // The home page is matched in three spellings: "/", "/index.html" and "//index.html"
            // under app_host; at any of them the back key asks before exiting instead of
            // navigating.
            if (mainWeb.getUrl().equals("https://" + getString(R.string.app_host) + "/") ||
                    mainWeb.getUrl().equals("https://" + getString(R.string.app_host) + "/index.html") ||
                    mainWeb.getUrl().equals("https://" + getString(R.string.app_host) + "//index.html")) {
                AlertDialog.Builder alert_confirm = new AlertDialog.Builder(MainActivity.this);
                alert_confirm.setTitle("알림");
                alert_confirm.setMessage(getString(R.string.app_name) + "를 종료하시겠습니까?");
                alert_confirm.setPositiveButton("예", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishApp();
                    }
                });
                alert_confirm.setNegativeButton("취소", null);
                alert_confirm.show();
            } else if (mainWeb.canGoBack()) {
                mainWeb.goBack();
            } else {
                goMain();
            }
        }
    }

    /**
     * Turns a chooser result into one URI: the picked item's data string is used as is on API 21
     * and later, or resolved to a file path through RealPathUtil on older versions; with no data,
     * as after a camera capture, the stored capture path is used. For example, a photo capture
     * returns no data and yields the "file:" URI of the JPEG made by createImageFile.
     */
    private Uri getResultUri(Intent data) {
        Uri result = null;

        if (data != null && !TextUtils.isEmpty(data.getDataString())) {
            String filePath = "";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                filePath = data.getDataString();
            } else {
                filePath = "file:" + RealPathUtil.getRealPath(this, data.getData());
            }
            result = Uri.parse(filePath);
        } else {
            // Set by imageChooser whenever a photo file was created, so it is the default capture
            // result.
            if (mCameraPhotoPath != null && !mCameraPhotoPath.equals("")) {
                result = Uri.parse(mCameraPhotoPath);
            }

            // Both capture files are made before the chooser opens; only the one the camera wrote is not empty
            if (mCameraVideoPath != null && !mCameraVideoPath.equals("") && new File(Uri.parse(mCameraVideoPath).getPath()).length() > 0) {
                result = Uri.parse(mCameraVideoPath);
            }
        }

        return result;
    }

    /**
     * The request-code tests are separate ifs, and only one matches for any given result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.w(getString(R.string.app_tag) + "_INFO", "Return STATUS : " + requestCode + " " + resultCode);

        if (requestCode == INPUT_FILE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // A null callback means no upload is pending; the result goes to the
                    // superclass and handling stops.
                    if (mFilePathCallback == null) {
                        super.onActivityResult(requestCode, resultCode, data);
                        return;
                    }

                    // The page receives a one-element array built from getResultUri.
                    Uri[] results = new Uri[]{getResultUri(data)};
                    mFilePathCallback.onReceiveValue(results);
                    mFilePathCallback = null;
                } else {
                    if (mUploadMessage == null) {
                        super.onActivityResult(requestCode, resultCode, data);
                        return;
                    }

                    Uri result = getResultUri(data);
                    Log.d(getClass().getName(), "openFileChooser : " + result);
                    mUploadMessage.onReceiveValue(result);
                    mUploadMessage = null;
                }
            } else {
                // On cancel or failure both callbacks get null so the page can open a chooser
                // again, and both are cleared.
                if (mFilePathCallback != null)
                    mFilePathCallback.onReceiveValue(null);
                if (mUploadMessage != null)
                    mUploadMessage.onReceiveValue(null);
                mFilePathCallback = null;
                mUploadMessage = null;
                super.onActivityResult(requestCode, resultCode, data);
            }
        }

        // Splash results: 12 shows that internet access is required and exits on confirm, 13
        // reports a blocked account and logs out on confirm, 14 logs out, 17 sets isFacebook, and
        // 11 and 15 do nothing.
        if (requestCode == 10) {
            ACTIVE = 0;

            if (resultCode == 11) {
            } else if (resultCode == 12) {
                AlertDialog.Builder alert_confirm = new AlertDialog.Builder(MainActivity.this);
                alert_confirm.setTitle("알림");
                alert_confirm.setMessage("인터넷 사용이 가능해야 서비스 이용이 가능합니다.");
                alert_confirm.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishApp();
                    }
                });
                alert_confirm.show();
            } else if (resultCode == 13) {
                AlertDialog.Builder alert_confirm = new AlertDialog.Builder(MainActivity.this);
                alert_confirm.setTitle("알림");
                alert_confirm.setMessage("블럭된 계정입니다. 아이디 확인 후 다시 이용해 주세요. 감사합니다.");
                alert_confirm.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logout();
                    }
                });
                alert_confirm.show();
            } else if (resultCode == 14) {
                logout();
            } else if (resultCode == 15) {
            } else if (resultCode == 17) {
                isFacebook = true;
            }
        }

        // Login results: 21 loads home, 22 only shows a message, 23 logs out and reports a blocked
        // account, 25 logs out and loads home, 26 exits, 30 hands a stored SNS id to the join
        // page, and 24 and 27 to 29 do nothing.
        if (requestCode == 20) {
            if (resultCode == 21) {
                goMain();
            } else if (resultCode == 22) {
                AlertDialog.Builder alert_confirm = new AlertDialog.Builder(MainActivity.this);
                alert_confirm.setTitle("알림");
                alert_confirm.setMessage("아이디 확인 후 다시 이용해 주세요. 감사합니다.");
                alert_confirm.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alert_confirm.show();
            } else if (resultCode == 23) {
                logout();

                AlertDialog.Builder alert_confirm = new AlertDialog.Builder(MainActivity.this);
                alert_confirm.setTitle("알림");
                alert_confirm.setMessage("블럭된 계정입니다. 아이디 확인 후 다시 이용해 주세요. 감사합니다.");
                alert_confirm.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alert_confirm.show();
            } else if (resultCode == 24) {
            } else if (resultCode == 25) {
                logout();
                goMain();
            } else if (resultCode == 26) {
                finishApp();
            } else if (resultCode == 27) {
            } else if (resultCode == 28) {
            } else if (resultCode == 29) {
            } else if (resultCode == 30) {
                SharedPreferences pref = getSharedPreferences(getString(R.string.app_tag), MODE_PRIVATE);
                // The _FACEBOOKID key is checked before _NAVERID, so at most one handoff runs; the
                // id goes to app-join-sns-move.php through an ACTION_VIEW intent and the key is
                // cleared afterwards so the handoff happens once.
                if (!pref.getString(getString(R.string.app_tag) + "_FACEBOOKID", "").equals("")) {
                    goMain();

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://" + getString(R.string.app_host) + "/app/app-join-sns-move.php?facebook_id=" + pref.getString(getString(R.string.app_tag) + "_FACEBOOKID", "")));
                    startActivity(intent);

                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString(getString(R.string.app_tag) + "_FACEBOOKID", "");
                    editor.commit();
                } else if (!pref.getString(getString(R.string.app_tag) + "_NAVERID", "").equals("")) {
                    goMain();

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://" + getString(R.string.app_host) + "/app/app-join-sns-move.php?access_id=" + pref.getString(getString(R.string.app_tag) + "_NAVERID", "")));
                    startActivity(intent);

                    SharedPreferences.Editor editor = pref.edit();
                    // The _NAVERID branch clears the id, token and type keys together.
                    editor.putString(getString(R.string.app_tag) + "_NAVERID", "");
                    editor.putString(getString(R.string.app_tag) + "_NAVERTOKEN", "");
                    editor.putString(getString(R.string.app_tag) + "_NAVERTYPE", "");
                    editor.commit();
                }
            }
        }
    }

    /**
     * Clears the stored app_tag+"VIEW" value, sends the task to the back, finishes the activity
     * and then kills the process.
     */
    public void finishApp() {
        SharedPreferences pref = getSharedPreferences(getString(R.string.app_tag), MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(getString(R.string.app_tag) + "VIEW", "");
        // commit writes synchronously; the process is killed at the end of this method, so a
        // deferred apply could be lost.
        editor.commit();

        ArrayList<Activity> task = new ArrayList<Activity>();

        int size = task.size();
        for (int i = 0; i < size; i++) {
            Log.i(getString(R.string.app_tag) + "_INFO", task.get(i).getLocalClassName());
            task.get(i).finish();
        }

        moveTaskToBack(true);
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Stores id, nickname and stream under the app_tag keys; unlike the bridge's linkLogin it
     * leaves the userid field untouched until the next re-read.
     */
    public void linkLogin(String _memberid, String _nickname, String _stream) {
        SharedPreferences pref = getSharedPreferences(getString(R.string.app_tag), MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();
        editor.putString(getString(R.string.app_tag) + "_ID", _memberid);
        editor.putString(getString(R.string.app_tag) + "_NICK", _nickname);
        editor.putString(getString(R.string.app_tag) + "_STREAM", _stream);
        editor.commit();

        Log.i(getString(R.string.app_tag) + "_INFO LOGIN", "LOG IN : " + _memberid + " " + _nickname + " " + _stream);
    }

    /**
     * Clears the three login keys and the userid field; it does not reload the page, so callers
     * follow with goMain where a reload is needed.
     */
    private void logout() {
        SharedPreferences pref = getSharedPreferences(getString(R.string.app_tag), MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();
        editor.putString(getString(R.string.app_tag) + "_ID", "");
        editor.putString(getString(R.string.app_tag) + "_NICK", "");
        editor.putString(getString(R.string.app_tag) + "_STREAM", "");
        editor.commit();

        userid = "";
    }

    private void goDirect(String _url) {
        mainWeb.loadUrl(_url);
    }

    /**
     * Loads the site root, the first of the three home forms onBackPressed recognizes.
     */
    private void goMain() {
        mainWeb.loadUrl("https://" + getString(R.string.app_host) + "/");
    }

    private boolean isConfig() {
        String path = getApplicationContext().getFilesDir().toString() + File.separator;
        String startfile = path + "config.json";

        File file = new File(startfile);
        return file.exists();
    }

    private ImageView appendLine() {
        ImageView line = new ImageView(this);
        line.setImageResource(R.drawable.list_line);
        line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return line;
    }

    /**
     * Creates an empty JPEG file in the public Pictures folder named
     * JPEG_<yyyyMMdd_HHmmss>_<random>.jpg; createTempFile's random part keeps two captures in the
     * same second apart.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }

    /**
     * Same as createImageFile but in the public Movies folder with a MOV_ prefix and a .mov
     * suffix; the file starts empty, which getResultUri's length test relies on.
     */
    private File createVideoFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String videoFileName = "MOV_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        return File.createTempFile(videoFileName, ".mov", storageDir);
    }

    /**
     * Serves both the main view and every pop-up view: it moves HTML5 fullscreen content into a
     * black holder on the window's decor view, shows JS alerts natively, opens window.open targets
     * in a dialog and starts the upload chooser.
     */
    public class FullscreenableChromeClient extends WebChromeClient {
        /**
         * Non-null exactly while a fullscreen view is shown; the callback and saved orientation
         * belong to that view.
         */
        private View mCustomView;
        private CustomViewCallback mCustomViewCallback;
        private Activity mActivity = null;
        private FrameLayout mFullscreenContainer;
        private int mOriginalOrientation;
        private final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        public FullscreenableChromeClient(Activity activity) {
            this.mActivity = activity;
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                // A second show request while one is active is refused by telling its callback
                // that the view is hidden.
                if (mCustomView != null) {
                    callback.onCustomViewHidden();
                    return;
                }

                // Saved so onHideCustomView can restore the orientation the activity had before
                // fullscreen.
                mOriginalOrientation = mActivity.getRequestedOrientation();
                FrameLayout decor = (FrameLayout) mActivity.getWindow().getDecorView();
                mFullscreenContainer = new FullscreenHolder(mActivity);
                mFullscreenContainer.addView(view, COVER_SCREEN_PARAMS);
                decor.addView(mFullscreenContainer, COVER_SCREEN_PARAMS);
                mCustomView = view;
                setFullscreen(true);
                mCustomViewCallback = callback;
            }
            super.onShowCustomView(view, callback);
        }

        @Override
        public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
            // The requested orientation is ignored; this overload is handled like the two-argument
            // one.
            onShowCustomView(view, callback);
        }

        @Override
        public void onHideCustomView() {
            // A hide with nothing shown does nothing.
            if (mCustomView == null) {
                return;
            }

            // Runs before mCustomView is nulled, because setFullscreen(false) resets that view's
            // system UI visibility only while the field is set.
            setFullscreen(false);
            FrameLayout decor = (FrameLayout) mActivity.getWindow().getDecorView();
            decor.removeView(mFullscreenContainer);
            mFullscreenContainer = null;
            mCustomView = null;
            mCustomViewCallback.onCustomViewHidden();
            mActivity.setRequestedOrientation(mOriginalOrientation);
        }

        private void setFullscreen(boolean enabled) {
            Window win = mActivity.getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_FULLSCREEN;
            if (enabled) {
                // FLAG_FULLSCREEN hides the status bar while the custom view is shown; clearing
                // the bit restores it.
                winParams.flags |= bits;
            } else {
                winParams.flags &= ~bits;

                if (mCustomView != null) {
                    mCustomView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                }
            }
            win.setAttributes(winParams);
        }

        /**
         * Black backdrop for the fullscreen view; it consumes every touch its children leave
         * unhandled, so taps never reach the activity's views underneath.
         */
        private class FullscreenHolder extends FrameLayout {
            public FullscreenHolder(Context ctx) {
                super(ctx);
                setBackgroundColor(ContextCompat.getColor(ctx, android.R.color.black));
            }

            @Override
            public boolean onTouchEvent(MotionEvent evt) {
                return true;
            }
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            new AlertDialog.Builder(MainActivity.this.ctx)
                    .setTitle(getString(R.string.app_name))
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    result.confirm();
                                }
                            })
                    .setCancelable(false)
                    .create()
                    .show();

            return true;
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            Log.w(getString(R.string.app_tag) + "_INFO", "Window Create");
            POP_ENABLE = true;

            view.removeAllViews();

            final WebView childView = new WebView(view.getContext());
            String userAgent = childView.getSettings().getUserAgentString();
            childView.getSettings().setUserAgentString(userAgent + " AndroidAPP RoyalAppDirect");
            childView.getSettings().setJavaScriptEnabled(true);
            // The pop-up gets its own bridge bound to itself, so fromApp checks the pop-up's URL,
            // not the main view's.
            childView.addJavascriptInterface(new MyJavaScriptInterface(childView), "appRun");

            childView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            childView.getSettings().setSupportMultipleWindows(true);
            // Returns false for every URL, so all navigation stays inside the pop-up; for the
            // Google account host it first swaps in a fixed user agent string.
            childView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (url.contains("accounts.google.com")) {
                        view.getSettings().setUserAgentString("Mozilla/5.0 AppleWebKit/535.19 Chrome/56.0.0 Mobile Safari/535.19 AndroidAPP");
                    }

                    return false;
                }
            });

            Log.w(getString(R.string.app_tag) + "_INFO", "Pop URL : " + childView.getUrl());

            final Dialog dialog = new Dialog(view.getContext());
            // Dismissing the dialog, for example with the back key, runs window.close() in the
            // pop-up so its close path reaches onCloseWindow.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Log.w(getString(R.string.app_tag) + "_INFO", "Window Pop Dialog Close");
                    childView.loadUrl("javascript:window.close();");
                }
            });
            dialog.setContentView(childView);

            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setAttributes(params);
            dialog.show();

            // The pop-up's client overrides onCloseWindow to remove its views, dismiss the dialog,
            // run the parent's close handling, which clears the pop flag, and then destroy the
            // WebView.
            childView.setWebChromeClient(new FullscreenableChromeClient(mActivity) {
                @Override
                public void onCloseWindow(WebView window) {
                    window.removeAllViews();
                    Log.w(getString(R.string.app_tag) + "_INFO", "Window Pop Close");
                    dialog.dismiss();
                    super.onCloseWindow(window);
                    window.destroy();
                }
            });

            // The child must be set on the transport and the message sent, or the opener's
            // window.open gets no window; returning true reports that a window was created.
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(childView);
            resultMsg.sendToTarget();

            return true;
        }

        @Override
        public void onCloseWindow(WebView window) {
            POP_ENABLE = false;
            Log.w(getString(R.string.app_tag) + "_INFO", "Window Close");

            super.onCloseWindow(window);
        }

        /**
         * Not an override: older WebViews call a method with exactly this signature for file
         * inputs, so renaming it or changing its parameters silences uploads there; acceptType and
         * capture are only logged.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            Log.d(getClass().getName(), "openFileChooser : " + acceptType + "/" + capture);
            mUploadMessage = uploadMsg;

            imageChooser();
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            String message = "WebViewActivity A>5, OS Version : " + Build.VERSION.SDK_INT + "\t onSFC(WV,VCUB,FCP), n=3";
            System.out.println(message);

            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(null);
            }
            mFilePathCallback = filePathCallback;

            imageChooser();

            return true;
        }

        /**
         * Builds a chooser whose main entry is a GET_CONTENT picker for any type, with photo and
         * video capture intents added as extra entries when a camera app exists and the capture
         * file could be created; the result returns under INPUT_FILE_REQUEST_CODE.
         */
        private void imageChooser() {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                photoFile = null;
                try {
                    photoFile = createImageFile();
                    takePictureIntent.putExtra("PhotoPath", mCameraPhotoPath);
                } catch (IOException ex) {
                    Log.e(getClass().getName(), "Unable to create Image File", ex);
                }

                if (photoFile == null)
                    takePictureIntent = null;
                else {
                    // Stored with the "file:" prefix so getResultUri can pass it straight to
                    // Uri.parse.
                    mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                }
            }

            Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            if (takeVideoIntent.resolveActivity(getPackageManager()) != null) {
                videoFile = null;
                try {
                    videoFile = createVideoFile();
                    takeVideoIntent.putExtra("VideoPath", mCameraVideoPath);
                } catch (IOException ex) {
                    Log.e(getClass().getName(), "Unable to create Video File", ex);
                }

                if (videoFile == null)
                    takeVideoIntent = null;
                else {
                    // Kept alongside the photo path; getResultUri picks whichever capture file has
                    // bytes.
                    mCameraVideoPath = "file:" + videoFile.getAbsolutePath();
                    takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(videoFile));
                }
            }

            Intent contentSelectionIntent = new Intent(Intent.ACTION_CHOOSER);
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType(TYPE_IMAGE);
            contentSelectionIntent.putExtra(Intent.EXTRA_INTENT, i);

            Intent[] intentArray;
            // Entry order in the chooser: photo capture first, then video capture.
            if (takePictureIntent != null && takeVideoIntent != null) {
                intentArray = new Intent[]{takePictureIntent, takeVideoIntent};
            } else if (takePictureIntent != null) {
                intentArray = new Intent[]{takePictureIntent};
            } else {
                intentArray = new Intent[0];
            }

            contentSelectionIntent.putExtra(Intent.EXTRA_TITLE, "업로드 선택");
            contentSelectionIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
            startActivityForResult(contentSelectionIntent, INPUT_FILE_REQUEST_CODE);
        }
    }

    /**
     * Handles navigation in the main view only; pop-ups use their own client from onCreateWindow.
     */
    public class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.w(getString(R.string.app_tag) + " URL", "loading : " + url);

            // config.json is read again on every navigation, so a changed file takes effect
            // without a restart; a file like {"hosts":["a","b"]} gives two entries, and a missing
            // file or bad JSON leaves the list empty.
            List<String> configHosts = new ArrayList<>();

            String path = getApplicationContext().getFilesDir().toString() + File.separator;
            String startfile = path + "config.json";

            try {
                BufferedReader bufferedReader = new BufferedReader(new FileReader(startfile));
                StringBuffer stringBuffer = new StringBuffer();

                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuffer.append(line + "\n");
                }

                bufferedReader.close();

                JSONObject jObj = new JSONObject(stringBuffer.toString());
                JSONArray jsonArray = jObj.getJSONArray("hosts");
                for (int i = 0; i < jsonArray.length(); i++) {
                    configHosts.add(jsonArray.getString(i));
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Without a readable host list from config.json, the WebView handles every URL itself
            if (configHosts.isEmpty()) {
                Log.w(getString(R.string.app_tag) + "_INFO", "loading hosts isEmpty");
                return false;
            }

            if (url != null && url.startsWith("intent:")) {
                try {
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    // A page may only open what a browser could: no named component or selector
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    // getLaunchIntentForPackage is non-null only when that package is installed
                    // with a launcher entry; otherwise the store page for the package opens
                    // instead.
                    if (getPackageManager().getLaunchIntentForPackage(intent.getPackage()) != null) {
                        startActivity(intent);
                    } else {
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                        marketIntent.setData(Uri.parse("market://details?id=" + intent.getPackage()));
                        startActivity(marketIntent);
                    }
                    return true;
                } catch (Exception e) {
                    // A parse or start failure falls through to return false, so the WebView tries
                    // to load the URL itself.
                    e.printStackTrace();
                }
            } else if (url != null && url.startsWith("market://")) {
                try {
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    if (intent != null) startActivity(intent);
                    return true;
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            }

            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            String path = getApplicationContext().getFilesDir().toString() + File.separator;
            String startfile = path + "config.json";

            try {
                BufferedReader bufferedReader = new BufferedReader(new FileReader(startfile));
                StringBuffer stringBuffer = new StringBuffer();

                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuffer.append(line + "\n");
                }

                bufferedReader.close();

                JSONObject jObj = new JSONObject(stringBuffer.toString());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.w(getString(R.string.app_tag) + "_INFO", "onPageFinished");
            Log.w(getString(R.string.app_tag) + " URL", url);

            if (url.contains("test")) {
                Log.w(getString(R.string.app_tag) + "_INFO", "onPageFinished - view");
            }

            if (url.indexOf("log_mode=out") > -1) {
                logout();
            }
        }
    }

    /**
     * Bridge methods are called on the WebView's JavaScript thread, so each posts its work to the
     * UI thread through mainWeb.post; the fromApp check runs inside the posted block because
     * WebView.getUrl must be called on the UI thread.
     */
    class MyJavaScriptInterface {
        private final Handler handler = new Handler();
        /**
         * The view this bridge was added to, either mainWeb or a pop-up.
         */
        private final WebView web;

        MyJavaScriptInterface(WebView web) {
            this.web = web;
        }

        // Only the service's own pages may use the bridge, in the main view or in a pop-up window
        private boolean fromApp() {
            return web.getUrl() != null && getString(R.string.app_host).equals(Uri.parse(web.getUrl()).getHost());
        }

        @JavascriptInterface
        public void goLogin() {
            mainWeb.post(new Runnable() {
                @Override
                public void run() {
                    if (!fromApp()) return;
                    if (userid.equals("")) {
                        goMain();

                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        intent.putExtra("RESUME", "");
                        startActivityForResult(intent, 20);
                    } else {
                        goMain();
                    }
                }
            });
        }

        @JavascriptInterface
        public void goBroadLive() {
            mainWeb.post(new Runnable() {
                @Override
                public void run() {
                    if (!fromApp()) return;
                    Intent intent = new Intent(getApplicationContext(), BroadSetActivity.class);
                    startActivityForResult(intent, 50);
                }
            });
        }

        @JavascriptInterface
        public void appLogout() {
            mainWeb.post(new Runnable() {
                @Override
                public void run() {
                    if (!fromApp()) return;
                    logout();
                    goMain();
                }
            });
        }

        @JavascriptInterface
        public void appLogoutMsg(final String msg) {
            AlertDialog.Builder alert_confirm = new AlertDialog.Builder(MainActivity.this.ctx);
            alert_confirm.setTitle("알림");
            alert_confirm.setMessage(msg);
            alert_confirm.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mainWeb.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!fromApp()) return;
                            logout();
                            goMain();
                        }
                    });
                }
            });
            alert_confirm.show();
        }

        @JavascriptInterface
        public void appGoPage(final String msg) {
            mainWeb.post(new Runnable() {
                @Override
                public void run() {
                    if (!fromApp()) return;
                    mainWeb.loadUrl(msg);
                }
            });
        }

        @JavascriptInterface
        public void linkLogin(final String _memberid, final String _nickname, final String _stream) {
            mainWeb.post(new Runnable() {
                @Override
                public void run() {
                    if (!fromApp()) return;
                    SharedPreferences pref = getSharedPreferences(getString(R.string.app_tag), MODE_PRIVATE);

                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString(getString(R.string.app_tag) + "_ID", _memberid);
                    editor.putString(getString(R.string.app_tag) + "_NICK", _nickname);
                    editor.putString(getString(R.string.app_tag) + "_STREAM", _stream);
                    editor.commit();
                    userid = _memberid;

                    Log.i(getString(R.string.app_tag) + "_INFO LOGIN", "LOG IN : " + _memberid + " " + _nickname + " " + _stream);
                }
            });
        }
    }

    /**
     * Runs the download as an AsyncTask: a horizontal progress dialog in onPreExecute, the HTTP
     * fetch in doInBackground, and a toast plus dismissal in onPostExecute.
     */
    private void downloadFileAsync(final String url, final String filename) {
        AsyncTask<String, Void, String> dAsync = new AsyncTask<String, Void, String>() {
            ProgressDialog asyncDialog = new ProgressDialog(MainActivity.this);
            Boolean isDownload = false;
            String SDCard;

            @Override
            protected void onPreExecute() {
                asyncDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                asyncDialog.setMessage("다운로드");
                asyncDialog.show();

                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... urls) {
                try {
                    URL url = new URL(urls[0]);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setDoOutput(true);
                    conn.connect();
                    int fileLength = conn.getContentLength();

                    // Files land in the public Downloads folder, whose path is also used for the
                    // free-name search below.
                    SDCard = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString();
                    String fileName = urls[1];
                    String orgfilename = fileName;

                    // Append "(n)" before the extension until the name is free
                    for (int ii = 0; new File(SDCard, fileName).exists(); ii++) {
                        // Pass 0 only tests the given name; from pass 1 the counter goes before
                        // the extension, so if "a.pdf" exists it becomes "a(1).pdf", then
                        // "a(2).pdf" while that exists. With an empty name, the last URL path
                        // segment is used instead, so ".../files/b.zip" gives "b(1).zip".
                        if (ii > 0) {
                            if (urls[1].length() > 0) {
                                orgfilename = urls[1].substring(0, urls[1].lastIndexOf("."));
                                String ext = urls[1].replace(orgfilename, "");
                                fileName = orgfilename + "(" + ii + ")" + ext;
                            } else {
                                orgfilename = urls[0].substring(urls[0].lastIndexOf("/") + 1);
                                String fullfilename = orgfilename.substring(0, orgfilename.lastIndexOf("."));
                                String ext = orgfilename.replace(fullfilename, "");
                                fileName = fullfilename + "(" + ii + ")" + ext;
                            }
                        }
                    }

                    File snapshotFile = new File(SDCard, fileName);
                    FileOutputStream fileOutput = new FileOutputStream(snapshotFile, true);
                    InputStream inputStream = conn.getInputStream();
                    byte[] buffer = new byte[1024];
                    int bufferLength = 0;
                    long total = 0;
                    while ((bufferLength = inputStream.read(buffer)) != -1) {
                        total += bufferLength;
                        // Progress is the share of Content-Length read so far, as a percent:
                        // 512000 of 1024000 bytes gives 50.
                        asyncDialog.setProgress((int) (total * 100 / fileLength));
                        fileOutput.write(buffer, 0, bufferLength);
                    }
                    fileOutput.flush();
                    fileOutput.close();
                    inputStream.close();
                    // Set only after every stream is closed; any exception leaves it false, so no
                    // toast is shown.
                    isDownload = true;
                } catch (Exception e) {
                }

                // Returns the requested name, not the numbered name actually written.
                return urls[1];
            }

            @Override
            protected void onPostExecute(String fName) {
                if (isDownload) {
                    Toast.makeText(getApplicationContext(), "다운로드 되었습니다.", Toast.LENGTH_SHORT).show();
                }
                // The progress dialog is dismissed whether or not the download succeeded.
                asyncDialog.dismiss();

                super.onPostExecute(fName);
            }
        };
        dAsync.execute(url, filename);
    }
}

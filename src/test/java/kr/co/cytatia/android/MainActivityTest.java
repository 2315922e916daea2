/*
 * Exercises MainActivity under Robolectric: the login page URL it builds from the saved ID and the
 * launch intent, the result codes it handles from the splash, login and file-chooser screens, the
 * appRun JavaScript bridge, the back key, popup windows, JS alerts, fullscreen video, URL
 * overriding and downloads. Each test starts a fresh activity through launch, which keeps the
 * controller and activity in fields that the helpers web, url, appRun and lastAlert read.
 * Host.saveId runs before launch wherever the saved ID must shape the first page load.
 */
package kr.co.cytatia.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Prefix of every expected start URL; the query goes on with app_MemberID=ID&log=in or
     * log=out, then an encoded goURL when one is given.
     */
    static final String LOGIN = "https://app-host.example/app/app-login.php?&";

    ActivityController<MainActivity> controller;
    MainActivity main;

    @Before
    public void reset() {
        // Cleared before each test so a static value from an earlier test cannot change how this
        // activity starts.
        Foreground.instance = null;
    }

    MainActivity launch(Intent intent) {
        // setup runs the activity through create, start, resume and visible, so the first page
        // load and the permission request have happened by the time this returns.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        main = controller.get();
        return main;
    }

    WebView web() {
        return (WebView) main.findViewById(R.id.WebMain);
    }

    String url() {
        return shadowOf(web()).getLastLoadedUrl();
    }

    CharSequence lastAlert() {
        // Reads only the latest AlertDialog, so each assertion on it sees the alert the step just
        // before it raised.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
    }

    MainActivity.MyJavaScriptInterface appRun() {
        // The bridge object MainActivity registers on the WebView under the name appRun; tests
        // call its methods directly, as page JavaScript would.
        return (MainActivity.MyJavaScriptInterface) shadowOf(web()).getJavascriptInterface("appRun");
    }

    /** The system's media scanner, to which starting a camera intent hands its file: here it gives back the file's uri. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            // Answers any method name the same way: a file Uri built from the path argument, put
            // under EXTRA_STREAM.
            Bundle scanned = new Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return scanned;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** Lets another app answer the intent, as one installed on a device would. */
    void installed(Intent intent) {
        // Registers an activity of another package as resolving this intent, so a lookup for
        // handlers of a camera capture or launcher intent finds one.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.other";
        info.activityInfo.name = "com.example.other.Main";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    @Test
    public void launchLoadsTheLoginPageForTheSavedIdOrLoggedOut() {
        // With a saved ID the start page logs that ID in.
        Host.saveId("seller1");
        launch(new Intent());
        assertEquals(LOGIN + "app_MemberID=seller1&log=in", url());
        // The WebView must also refuse mixed HTTP content inside HTTPS pages.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web().getSettings().getMixedContentMode());

        // With no ID the page is asked to log out, and the goURL extra is appended encoded: "a
        // b?c=1" becomes a%20b%3Fc%3D1, with ':' and '/' as %3A and %2F.
        Host.saveId("");
        launch(new Intent().putExtra("goURL", "https://app-host.example/a b?c=1"));
        assertEquals(LOGIN + "log=out&goURL=https%3A%2F%2Fapp-host.example%2Fa%20b%3Fc%3D1", url());
    }

    @Test
    public void deepLinkAndStartUrlAreAppendedToTheLoginPage() {
        Host.saveId("seller1");
        // A deep link's goURL query parameter shows up in the page URL encoded just as it was in
        // the link.
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("chajang://open?goURL=https%3A%2F%2Fapp-host.example%2Fshop")));
        assertEquals(LOGIN + "app_MemberID=seller1&log=in&goURL=https%3A%2F%2Fapp-host.example%2Fshop", url());

        // A start_url extra is appended under the goURL name, like a goURL extra.
        launch(new Intent().putExtra("start_url", "https://app-host.example/live"));
        assertEquals(LOGIN + "app_MemberID=seller1&log=in&goURL=https%3A%2F%2Fapp-host.example%2Flive", url());

        // A deep link without goURL adds nothing to the query.
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("chajang://open")));
        assertEquals(LOGIN + "app_MemberID=seller1&log=in", url());
        web().loadUrl("https://app-host.example/item");
        // A new goURL-less deep link, arriving while another page is showing, reloads the plain
        // start page instead of keeping the current one.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("chajang://open")));
        assertEquals(LOGIN + "app_MemberID=seller1&log=in", url());
    }

    @Test
    public void comingToTheForegroundOpensSplashAndItsResultIsHandled() {
        Host.saveId("seller1");
        launch(new Intent());
        // Starts the SplashActivity that MainActivity asked for when it came to the foreground;
        // with an ID saved its RESUME extra is OK, and finishing it hands code 15 back.
        ActivityController<SplashActivity> splash = Host.startNext(main, SplashActivity.class);
        assertEquals("OK", splash.get().getIntent().getStringExtra("RESUME"));
        assertEquals(15, Host.finishInto(main, splash));

        // Going to the background and back opens it again; without an ID it is not a resume.
        Host.saveId("");
        // The ID is cleared before the stop, so the splash intent built on the next start carries
        // an empty RESUME.
        controller.pause().stop();
        controller.start();
        assertEquals("", Host.startNext(main, SplashActivity.class).get().getIntent().getStringExtra("RESUME"));
    }

    @Test
    public void splashResultCodesAlertLogOutOrFlagFacebook() {
        Host.saveId("seller1");
        launch(new Intent());
        // Request code 10 is the splash's; result 12 raises an alert.
        main.onActivityResult(10, 12, null);
        assertEquals("인터넷 사용이 가능해야 서비스 이용이 가능합니다.", lastAlert());

        // For 13 the ID survives until the alert's OK is pressed and is cleared only then.
        main.onActivityResult(10, 13, null);
        assertTrue(lastAlert().toString().startsWith("블럭된 계정입니다."));
        assertEquals("seller1", Host.pref("_ID"));
        Host.pressOk();
        assertEquals("", Host.pref("_ID"));

        Host.saveId("seller1");
        // Result 14 clears the ID straight away, with no OK press needed.
        main.onActivityResult(10, 14, null);
        assertEquals("", Host.pref("_ID"));

        assertFalse(main.isFacebook);
        // Result 17 turns isFacebook on.
        main.onActivityResult(10, 17, null);
        assertTrue(main.isFacebook);
    }

    @Test
    public void permissionsAreAskedForAndTheAnswerFinishesTheCheck() {
        launch(new Intent());
        // Launch already requested every entry of main.permissions; since BaseActivity asks only
        // for ungranted ones, none was granted in the fresh app.
        assertArrayEquals(main.permissions, shadowOf(main).getLastRequestedPermission().requestedPermissions);

        final boolean[] finished = {false};
        main.setPermissionCheckListener(new BaseActivity.PermissionCheckListener() {
            @Override
            public void permissionCheckFinish() {
                finished[0] = true;
            }
        });
        // The same request code is fed back so BaseActivity calls the listener; the grant results
        // do not matter, because that call happens whatever they hold.
        int requestCode = shadowOf(main).getLastRequestedPermission().requestCode;
        main.onRequestPermissionsResult(requestCode, main.permissions, new int[main.permissions.length]);
        assertTrue(finished[0]);

        // Once all are granted permissionCheck makes no request and returns false.
        shadowOf(main.getApplication()).grantPermissions(main.permissions);
        assertFalse(main.permissionCheck(main.permissions));
    }

    @Test
    public void aNewIntentReloadsWithItsGoUrl() {
        Host.saveId("seller1");
        launch(new Intent());
        // A new intent with goURL reloads the login page with that goURL after the saved-ID login
        // part.
        controller.newIntent(new Intent().putExtra("goURL", "https://app-host.example/notice"));
        assertEquals(LOGIN + "app_MemberID=seller1&log=in&goURL=https%3A%2F%2Fapp-host.example%2Fnotice", url());
    }

    @Test
    public void backKeyConfirmsExitOnTheHomePageElseGoesBackOrHome() {
        launch(new Intent());
        // While a popup is open, back clears POP_ENABLE without showing the exit alert.
        main.POP_ENABLE = true;
        main.onBackPressed();
        assertFalse(main.POP_ENABLE);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // On the site's home URL back asks to confirm leaving the app.
        web().loadUrl("https://app-host.example/");
        main.onBackPressed();
        assertEquals("CHAJANG를 종료하시겠습니까?", lastAlert());

        // On another page with history, back calls goBack once.
        web().loadUrl("https://app-host.example/item");
        shadowOf(web()).setCanGoBack(true);
        main.onBackPressed();
        assertEquals(1, shadowOf(web()).getGoBackInvocations());

        // With no history it loads the home URL instead.
        shadowOf(web()).setCanGoBack(false);
        main.onBackPressed();
        assertEquals("https://app-host.example/", url());
    }

    @Test
    public void fileChooserResultGoesBackToThePage() throws Exception {
        launch(new Intent());
        final Uri[][] received = {null};
        ValueCallback<Uri[]> callback = new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                received[0] = value;
            }
        };
        // The chooser is started for a result, and the page's callback is kept until
        // onActivityResult with request code 111 delivers the choice.
        shadowOf(web()).getWebChromeClient().onShowFileChooser(web(), callback, null);
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

        Uri picked = Uri.parse("content://media/external/images/1");
        // A picked Uri in the result data reaches the callback as a one-element array.
        main.onActivityResult(111, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, received[0]);

        // With a camera app the chooser offers its capture intents, leaving out one whose file could not be made.
        installed(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        installed(new Intent(MediaStore.ACTION_VIDEO_CAPTURE));
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        File movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        // Videos go to a folder where even root can make no file, so the video file can't be made.
        assertTrue(movies.delete());
        Files.createSymbolicLink(movies.toPath(), Paths.get("/proc/self"));
        shadowOf(web()).getWebChromeClient().onShowFileChooser(web(), callback, null);
        chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        // Two capture apps resolve but only one capture intent is offered, since the video file
        // could not be made.
        assertEquals(1, chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS).length);

        Files.delete(movies.toPath());
        // With the link removed the first initial intent is the photo capture, whose EXTRA_OUTPUT
        // Uri names the file to be written.
        shadowOf(web()).getWebChromeClient().onShowFileChooser(web(), callback, null);
        chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        Intent photo = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        Uri taken = photo.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes the file as a camera app would; the OK result carries no data, yet the callback
        // gets a Uri with that file's path.
        Files.write(Paths.get(taken.getPath()), new byte[]{1, 2, 3});
        main.onActivityResult(111, Activity.RESULT_OK, null);
        assertEquals(taken.getPath(), received[0][0].getPath());
    }

    @Test
    public void javascriptBridgeOpensScreensAndLogsInAndOut() {
        launch(new Intent());
        // Drops intents started at launch, so the peek checks below see only those the bridge
        // calls start.
        shadowOf(main).clearNextStartedActivities();

        // linkLogin saves ID, nickname and stream key; the test waits on the stream key, then
        // checks the other two.
        appRun().linkLogin("seller1", "판매왕", "stream-seller1");
        Host.waitFor(() -> Host.pref("_STREAM").equals("stream-seller1"));
        assertEquals("seller1", Host.pref("_ID"));
        assertEquals("판매왕", Host.pref("_NICK"));

        appRun().goBroadLive();
        Host.waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        // goBroadLive starts a screen for a result with request code 50, the code BroadActivity is
        // opened with.
        assertEquals(50, shadowOf(main).getNextStartedActivityForResult().requestCode);

        // appGoPage loads the given URL in the main WebView.
        appRun().appGoPage("https://app-host.example/mypage");
        Host.waitFor(() -> "https://app-host.example/mypage".equals(url()));

        // appLogout clears the saved ID and returns to the home page.
        appRun().appLogout();
        Host.waitFor(() -> "https://app-host.example/".equals(url()));
        assertEquals("", Host.pref("_ID"));

        appRun().goLogin();
        Host.waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        // goLogin starts the login screen with request code 20, the code
        // loginResultCodesAreHandled feeds back.
        assertEquals(20, shadowOf(main).getNextStartedActivityForResult().requestCode);

        Host.saveId("seller1");
        // appLogoutMsg shows its message first; the ID is cleared after OK is pressed.
        appRun().appLogoutMsg("다시 로그인해 주세요.");
        assertEquals("다시 로그인해 주세요.", lastAlert());
        Host.pressOk();
        Host.waitFor(() -> Host.pref("_ID").equals(""));
    }

    @Test
    public void loginResultCodesAreHandled() {
        launch(new Intent());
        // Result 22, a wrong password or unknown ID, raises an alert.
        main.onActivityResult(20, 22, null);
        assertEquals("아이디 확인 후 다시 이용해 주세요. 감사합니다.", lastAlert());

        Host.saveId("blocked1");
        // Result 23, a blocked user, raises an alert and clears the saved ID.
        main.onActivityResult(20, 23, null);
        assertTrue(lastAlert().toString().startsWith("블럭된 계정입니다."));
        assertEquals("", Host.pref("_ID"));

        // Result 21, a successful login, reloads the home page.
        main.onActivityResult(20, 21, null);
        assertEquals("https://app-host.example/", url());
    }

    @Test
    public void popupWindowsJsAlertsAndFullscreenVideo() {
        launch(new Intent());
        WebChromeClient chrome = shadowOf(web()).getWebChromeClient();

        Message message = Message.obtain(new android.os.Handler(), 0);
        // onCreateWindow expects a WebViewTransport in the message's obj and puts the new child
        // WebView into it, which is how the test reaches the child.
        message.obj = web().new WebViewTransport();
        // Handling the window returns true, sets POP_ENABLE and shows a dialog.
        assertTrue(chrome.onCreateWindow(web(), false, true, message));
        assertTrue(main.POP_ENABLE);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        WebView child = ((WebView.WebViewTransport) message.obj).getWebView();
        // The child WebView gets its own appRun bridge.
        MainActivity.MyJavaScriptInterface childRun = (MainActivity.MyJavaScriptInterface) shadowOf(child).getJavascriptInterface("appRun");
        Host.saveId("seller1");
        child.loadUrl("https://other.example/");
        childRun.appLogout();
        // Running everything queued on the main looper shows that appLogout from a page on another
        // host leaves the ID in place.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("seller1", Host.pref("_ID"));
        // From the app host's sns-done page the same call does clear the ID.
        child.loadUrl("https://app-host.example/app/sns-done.php");
        childRun.appLogout();
        Host.waitFor(() -> Host.pref("_ID").equals(""));
        // Closing the child window dismisses the popup dialog.
        shadowOf(child).getWebChromeClient().onCloseWindow(child);
        assertFalse(popup.isShowing());

        final boolean[] confirmed = {false};
        // The receiver runs when the JsResult is confirmed, so confirmed turns true once the
        // alert's OK is pressed.
        JsResult result = new JsResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult result) {
                confirmed[0] = true;
            }
        });
        // The page's alert text appears in a native AlertDialog, and true reports the alert as
        // handled.
        assertTrue(chrome.onJsAlert(web(), url(), "저장되었습니다.", result));
        assertEquals("저장되었습니다.", lastAlert());
        Host.pressOk();
        assertTrue(confirmed[0]);

        View video = new View(main);
        // A custom view, as for fullscreen video, turns on FLAG_FULLSCREEN and sits inside a
        // FrameLayout.
        chrome.onShowCustomView(video, new WebChromeClient.CustomViewCallback() {
            @Override
            public void onCustomViewHidden() {
            }
        });
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue(video.getParent() instanceof FrameLayout);
        // Hiding it clears the flag and detaches that FrameLayout, so the video's parent is left
        // with no parent.
        chrome.onHideCustomView();
        assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertNull(video.getParent().getParent());
    }

    @Test
    public void urlHandlingUsesConfigHostsAndLogsOutOnLogModeOut() throws Exception {
        launch(new Intent());
        WebViewClient client = shadowOf(web()).getWebViewClient();
        String market = "market://details?id=com.example.other";
        // Without config.json in the files directory, a market: URL is not overridden.
        assertFalse(client.shouldOverrideUrlLoading(web(), market));

        // A config.json listing the app host under hosts makes the client open market: URLs
        // outside the WebView.
        FileWriter config = new FileWriter(new File(main.getFilesDir(), "config.json"));
        config.write("{\"hosts\":[\"app-host.example\"]}");
        config.close();
        assertTrue(client.shouldOverrideUrlLoading(web(), market));
        assertEquals(Uri.parse(market), shadowOf(main).getNextStartedActivity().getData());

        assertTrue(client.shouldOverrideUrlLoading(web(), "intent://scan#Intent;scheme=zxing;package=com.example.scanner;end"));
        assertEquals("market://details?id=com.example.scanner", shadowOf(main).getNextStartedActivity().getDataString());
        // Once the package has a launcher activity, the intent is sent to that package with its
        // component removed and BROWSABLE added.
        installed(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.other"));
        assertTrue(client.shouldOverrideUrlLoading(web(), "intent://open#Intent;package=com.example.other;component=com.example.other/.Settings;end"));
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals("com.example.other", opened.getPackage());
        assertNull(opened.getComponent());
        assertTrue(opened.hasCategory(Intent.CATEGORY_BROWSABLE));
        // Ordinary https pages on the app host stay in the WebView.
        assertFalse(client.shouldOverrideUrlLoading(web(), "https://app-host.example/item"));

        Host.saveId("seller1");
        // A finished page whose URL has log_mode=out clears the saved ID.
        client.onPageFinished(web(), "https://app-host.example/?log_mode=out");
        assertEquals("", Host.pref("_ID"));
    }

    @Test
    public void liveButtonsShowAfterALiveSellerLogsInAndOpenTheProductList() {
        launch(new Intent());
        // Live buttons are hidden before anyone logs in.
        assertEquals(View.GONE, main.findViewById(R.id.AreaBtnLive).getVisibility());
        // seller1's login saves _LV as Y; the activity is then destroyed so a fresh launch shows
        // the buttons from the saved login.
        assertEquals(21, LoginActivityTest.loginFrom(main, "seller1", "pass1"));
        controller.pause().stop().destroy();

        launch(new Intent());
        shadowOf(main).clearNextStartedActivities();
        assertEquals(View.VISIBLE, main.findViewById(R.id.AreaBtnLive).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.SideBtnLive).getVisibility());
        // Both live buttons start BroadListActivity.
        main.findViewById(R.id.AreaBtnLive).performClick();
        assertEquals(BroadListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.SideBtnLive).performClick();
        // Started for real, the list is waited on until it shows three products; the first one's
        // title is checked.
        BroadListActivity list = Host.startNext(main, BroadListActivity.class).get();
        ListView listview = (ListView) list.findViewById(R.id.listview);
        Host.waitFor(() -> listview.getAdapter() != null && listview.getAdapter().getCount() == 3);
        assertEquals("겨울 코트", BroadListActivityTest.text(listview.getAdapter().getView(0, null, listview), R.id.ProductTitle));
    }

    @Test
    public void downloadsAreSavedUnderDownloadsWithNumberedNames() {
        launch(new Intent());
        final File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        String url = "https://list-host.example/tv/thumb1.png";
        String disposition = "attachment; filename=\"thumb1.png\"";

        // The first download keeps thumb1.png, the name from Content-Disposition.
        shadowOf(web()).getDownloadListener().onDownloadStart(url, "", disposition, "image/png", 0);
        Host.waitFor(() -> new File(downloads, "thumb1.png").length() > 0);
        // The same download again does not overwrite it: the number goes before the extension,
        // giving thumb1(1).png, with the same length as the first copy.
        shadowOf(web()).getDownloadListener().onDownloadStart(url, "", disposition, "image/png", 0);
        Host.waitFor(() -> new File(downloads, "thumb1(1).png").length() > 0);
        assertEquals(new File(downloads, "thumb1.png").length(), new File(downloads, "thumb1(1).png").length());
    }
}

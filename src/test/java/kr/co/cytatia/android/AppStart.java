package kr.co.cytatia.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app the way its host does, under Robolectric: the manifest's launcher activity,
 * then each of the app's activities it starts for a result, whose result is handed back to it. Prints the app's
 * log lines and the URL the WebView loads. Run it with: stubs/with-server mvn -q test -Dtest=AppStart
 * (add -Dapp.userid=ID to start with a saved ID).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        Context context = Host.context();
        Host.saveId(System.getProperty("app.userid", ""));

        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity main = Robolectric.buildActivity(launcher, launch).setup().get();

        Intent next;
        while ((next = shadowOf(main).peekNextStartedActivity()) != null) {
            if (next.getComponent() == null) { // the system's own screen, such as the permission request
                System.out.println("host: system screen " + shadowOf(main).getNextStartedActivity());
                continue;
            }
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            ActivityController<? extends Activity> started = Host.startNext(main, type);
            System.out.println("host: " + type.getSimpleName() + " returned " + Host.finishInto(main, started));
        }
        System.out.println("WebView loads: " + shadowOf((WebView) main.findViewById(R.id.WebMain)).getLastLoadedUrl());
    }
}

package kr.co.cytatia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    int run(String resume) {
        Activity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Host.context(), SplashActivity.class).putExtra("RESUME", resume)).setup().get();
        Host.waitFor(splash::isFinishing);
        return shadowOf(splash).getResultCode();
    }

    String config() throws Exception {
        return new String(Files.readAllBytes(new File(Host.context().getFilesDir(), "config.json").toPath()), "UTF-8");
    }

    @Test
    public void withoutSavedIdTheConfigIsFetchedAndTheResultIs11() throws Exception {
        assertEquals(11, run(""));
        assertTrue(config().contains("\"hosts\":[\"app-host.example\""));
    }

    @Test
    public void anErrorPageKeepsTheConfigAndTheResultIs12() throws Exception {
        assertEquals(11, run(""));
        String saved = config();
        try (Host.ErrorPages server = new Host.ErrorPages(false)) {
            assertEquals(12, run(""));
        }
        assertEquals(saved, config());
    }

    @Test
    public void withSavedIdTheRequestsWaitOffTheScreenAndAnErrorPageGives13() throws Exception {
        Host.saveId("seller1");
        try (Host.ErrorPages server = new Host.ErrorPages(true)) {
            ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class,
                    new Intent(Host.context(), SplashActivity.class).putExtra("RESUME", "OK")).setup();
            assertEquals(0, server.answered.get());
            server.release();
            Host.waitFor(() -> server.answered.get() == 2 && splash.get().isFinishing());
            // Long enough for any other one-second timer to have set its code too.
            Thread.sleep(1500);
            assertEquals(13, shadowOf(splash.get()).getResultCode());
        }
    }

    @Test
    public void withSavedIdTheDeviceIsRegisteredAndTheResultIs15() throws Exception {
        Host.saveId("seller1");
        assertEquals(15, run("OK"));
        assertTrue(config().contains("\"hosts\""));
        assertTrue(Host.serverLog().contains("token stored: userid=seller1 token=" + FirebaseInstanceId.getInstance().getToken()));
    }

    @Test
    public void withoutNetworkTheResultIs12() {
        ConnectivityManager cm = (ConnectivityManager) Host.context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("No", NetworkUtil.getConnectivityStatusString(Host.context()));
        assertEquals(12, run(""));
    }
}

package kr.co.cytatia.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The host's part in tests and in AppStart: waiting for the app's threads, and handing results back. */
class Host {

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static void saveId(String id) {
        context().getSharedPreferences("CHAJANG", 0).edit().putString("CHAJANG_ID", id).commit();
    }

    static String pref(String key) {
        return context().getSharedPreferences("CHAJANG", 0).getString("CHAJANG" + key, "");
    }

    /** Runs the main looper until the condition holds (the app's background work posts back to it). */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Presses the OK button of the latest alert and runs what it posts. */
    static void pressOk() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sets the activity up as on a device, where its first frame is drawn before a reply from the server. */
    static <T extends Activity> ActivityController<T> setup(ActivityController<T> controller) {
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        try {
            controller.setup();
        } finally {
            ShadowPausedAsyncTask.reset();
        }
        held.forEach(AsyncTask.SERIAL_EXECUTOR::execute);
        return controller;
    }

    /** Starts the activity that the caller started, as the system would. */
    static <T extends Activity> ActivityController<T> startNext(Activity caller, Class<T> type) {
        Intent intent = shadowOf(caller).peekNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            fail("expected " + type.getSimpleName() + " to be started, got " + intent);
        }
        shadowOf(caller).getNextStartedActivity();
        return setup(Robolectric.buildActivity(type, intent));
    }

    /** Waits for the started activity to finish and hands its result back to the caller. */
    static int finishInto(Activity caller, ActivityController<? extends Activity> started) {
        Activity activity = started.get();
        waitFor(activity::isFinishing);
        ShadowActivity shadow = shadowOf(activity);
        shadowOf(caller).receiveResult(activity.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        started.pause().stop().destroy();
        return shadow.getResultCode();
    }

    static String serverLog() throws Exception {
        return new String(Files.readAllBytes(Paths.get(System.getenv("STUB_LOG"))), "UTF-8");
    }
}

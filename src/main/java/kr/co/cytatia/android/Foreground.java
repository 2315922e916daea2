/*
 * Counts the activities that are started and not yet stopped, to tell when the app as a whole
 * enters the foreground or the background. get(Context) creates the single shared instance and
 * registers it with the Application the first time it is called; later calls, and get(), return
 * that same instance. Listeners hear onBecameForeground when the count goes from 0 to 1, and
 * onBecameBackground when it falls back to 0.
 */
package kr.co.cytatia.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells when the app comes to the foreground (its first activity starts) and goes to the
 * background (its last started activity stops).
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {

    public interface Listener {
        void onBecameForeground();

        void onBecameBackground();
    }

    /**
     * Shared by both get methods. get() returns null until get(Context) has run once, and the
     * tests set it back to null to start fresh.
     */
    static Foreground instance;

    private final List<Listener> listeners = new ArrayList<Listener>();
    /**
     * Activities started and not yet stopped. Only the change from 0 to 1 and the change from 1 to
     * 0 notify listeners.
     */
    private int started = 0;

    public static Foreground get(Context context) {
        if (instance == null) {
            instance = new Foreground();
            ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public static Foreground get() {
        return instance;
    }

    public boolean isForeground() {
        return started > 0;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The post-increment compares the old value, so only the start that takes the count from 0
        // to 1 fires.
        if (started++ == 0) {
            // Iterates over a copy, so a listener can add listeners while it is being notified
            // without breaking the loop.
            for (Listener listener : new ArrayList<Listener>(listeners)) {
                listener.onBecameForeground();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The > 0 guard keeps the count from going negative when a stop arrives without a counted
        // start, such as for an activity started before registration.
        if (started > 0 && --started == 0) {
            for (Listener listener : new ArrayList<Listener>(listeners)) {
                listener.onBecameBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}

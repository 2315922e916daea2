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

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/** The host's part in tests and in AppStart: waiting for the app's threads, and handing results back. */
class Host {

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static void saveId(String id) {
        // Writes CHAJANG_ID into the CHAJANG preferences file. commit stores it synchronously,
        // before the next activity is built.
        context().getSharedPreferences("CHAJANG", 0).edit().putString("CHAJANG_ID", id).commit();
    }

    static String pref(String key) {
        // Keys take the CHAJANG prefix, so pref("_STREAM") reads CHAJANG_STREAM. A missing key
        // gives "".
        return context().getSharedPreferences("CHAJANG", 0).getString("CHAJANG" + key, "");
    }

    /** Runs the main looper until the condition holds (the app's background work posts back to it). */
    static void waitFor(BooleanSupplier condition) {
        // A 15-second budget. Each round idles the looper first, so a condition made true by a
        // posted callback is seen in that same round.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                // Sleeps between checks so that background threads can make progress and post
                // back.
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
        // Robolectric's AsyncTask executor is swapped for a list, so tasks started during create,
        // start and resume are queued instead of run.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        try {
            controller.setup();
        } finally {
            // Restores the default executor in finally, so it is back in place even if setup
            // throws.
            ShadowPausedAsyncTask.reset();
        }
        // The held tasks run only after setup has finished, in the order they were started.
        held.forEach(AsyncTask.SERIAL_EXECUTOR::execute);
        return controller;
    }

    /** Starts the activity that the caller started, as the system would. */
    static <T extends Activity> ActivityController<T> startNext(Activity caller, Class<T> type) {
        Intent intent = shadowOf(caller).peekNextStartedActivity();
        // Fails unless the next started intent names exactly this class, and a null intent also
        // fails.
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            fail("expected " + type.getSimpleName() + " to be started, got " + intent);
        }
        // Takes the intent off the queue, so the next startNext sees the one after it.
        shadowOf(caller).getNextStartedActivity();
        // Built with the caller's intent, so the new activity reads the extras the caller put in
        // it.
        return setup(Robolectric.buildActivity(type, intent));
    }

    /** Waits for the started activity to finish and hands its result back to the caller. */
    static int finishInto(Activity caller, ActivityController<? extends Activity> started) {
        Activity activity = started.get();
        // The activity finishes on its own, for example through its close button or a task's
        // onPostExecute, and this waits for that.
        waitFor(activity::isFinishing);
        ShadowActivity shadow = shadowOf(activity);
        // Delivers the result to the caller as onActivityResult, with the request code that
        // belongs to the started intent.
        shadowOf(caller).receiveResult(activity.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        // Runs the rest of the lifecycle, so the finished activity's teardown happens before the
        // caller goes on.
        started.pause().stop().destroy();
        return shadow.getResultCode();
    }

    static String serverLog() throws Exception {
        // STUB_LOG names the file that the stub server writes its request log to, and the whole
        // file is read as UTF-8.
        return new String(Files.readAllBytes(Paths.get(System.getenv("STUB_LOG"))), "UTF-8");
    }

    /**
     * While open, the app's requests go through a proxy that answers each one itself, over TLS with
     * the stub's certificate, with a server error page. When held, it answers only after release(),
     * or after five seconds.
     */
    static class ErrorPages implements AutoCloseable {
        /**
         * Port 0 lets the OS pick a free port on the loopback address.
         */
        final ServerSocket proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        /**
         * Kept so that close() can put back the JVM-wide proxy selector.
         */
        final ProxySelector before = ProxySelector.getDefault();
        /**
         * Each answer waits on this latch. With hold false it is released at once, so pages go out
         * right away.
         */
        final CountDownLatch held = new CountDownLatch(1);
        final AtomicInteger answered = new AtomicInteger();

        ErrorPages(boolean hold) throws Exception {
            if (!hold) release();
            // The PKCS12 store named by javax.net.ssl.trustStore holds the stub's key and
            // certificate, and this password opens it and its key.
            char[] password = "changeit".toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
                keys.load(in, password);
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, password);
            SSLContext tls = SSLContext.getInstance("TLS");
            // Server-side TLS with those keys. The null trust managers and null randomness take
            // the defaults.
            tls.init(keyManagers.getKeyManagers(), null, null);
            // One thread serves connections one at a time. Once the socket is closed, accept
            // throws, and the loop check then ends the thread.
            new Thread(() -> {
                while (!proxy.isClosed()) {
                    try (Socket socket = proxy.accept()) {
                        answer(tls, socket);
                    } catch (Exception e) {
                        // closed, or the app gave up on the request
                    }
                }
            }).start();
            // OkHttp clients built with defaults consult this selector, so from here their
            // requests go to the proxy.
            ProxySelector.setDefault(ProxySelector.of((InetSocketAddress) proxy.getLocalSocketAddress()));
        }

        void answer(SSLContext tls, Socket socket) throws Exception {
            BufferedReader connect = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
            // Skips the CONNECT line and its headers, up to the blank line.
            while (!connect.readLine().isEmpty()) {
            }
            // Tells the client the tunnel is open. After this, the bytes on the socket are the TLS
            // handshake.
            socket.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("ISO-8859-1"));
            // Layers TLS over the same socket as the server side. With autoClose false, closing
            // page leaves the socket to the try-with-resources.
            SSLSocket page = (SSLSocket) tls.getSocketFactory().createSocket(socket, null, socket.getPort(), false);
            page.setUseClientMode(false);
            BufferedReader request = new BufferedReader(new InputStreamReader(page.getInputStream(), "ISO-8859-1"));
            // Skips the HTTP request line and headers. Any request body is not read.
            while (!request.readLine().isEmpty()) {
            }
            // Waits at most five seconds for release and then answers anyway. The result of await
            // is not used.
            held.await(5, TimeUnit.SECONDS);
            byte[] body = "<html><body><h1>500 Internal Server Error</h1></body></html>".getBytes("ISO-8859-1");
            // Content-Length and Connection: close let the client read the whole page and stop it
            // from reusing the connection.
            page.getOutputStream().write(("HTTP/1.1 500 Internal Server Error\r\nContent-Type: text/html\r\nContent-Length: "
                    + body.length + "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
            page.getOutputStream().write(body);
            page.getOutputStream().flush();
            // Counted before the close, so a test can see how many requests got a page.
            answered.incrementAndGet();
            page.close();
        }

        void release() {
            held.countDown();
        }

        @Override
        public void close() throws Exception {
            // Puts the selector back first, then releases any held answers and closes the socket,
            // which ends the accept thread.
            ProxySelector.setDefault(before);
            release();
            proxy.close();
        }
    }
}

/*
 * Shows a splash screen, fetches app configuration from the server and then closes itself with a
 * result code that tells the starting activity what happened. The RESUME extra picks the path:
 * "OK" fetches the configuration for the saved user id and registers the Firebase token,
 * "FACEBOOK" only waits, and any other value or none fetches the configuration without an id. Both
 * network paths run off the main thread and overwrite config.json in internal storage with a
 * successful reply. Each outcome is reported by a short thread that sleeps one second, sets a
 * result code and finishes the activity. Response bodies are decoded as EUC-KR by the helper
 * methods.
 */
package kr.co.cytatia.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@SuppressWarnings("deprecation")
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // setStatusBarColor exists only from API 21, so older devices skip the call and keep the
        // theme's status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.setStatusBarColor(Color.parseColor("#000000"));
        }

        // This policy only logs, which replaces the default penalty for main-thread network
        // access. LoginRun and JustRun make their requests on worker threads.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build();
        StrictMode.setThreadPolicy(policy);

        // Splash INIT
        Intent intent = getIntent();
        // A missing extra gives null, which falls through to the JustRun branch.
        String resume = intent.getStringExtra("RESUME");

        if (resume != null && resume.equals("OK")) {
            // The preferences file is named by the app_tag resource and the id key adds "_ID".
            // With no saved id, idSaved is "" and LoginRun posts an empty userid.
            SharedPreferences tPrefs = getSharedPreferences(getString(R.string.app_tag), Context.MODE_PRIVATE);
            final String idTAG = getString(R.string.app_tag) + "_ID";
            final String idSaved = tPrefs.getString(idTAG, "");

            // LoginRun makes blocking calls, so it must not run on the main thread.
            new Thread() {
                public void run() {
                    LoginRun(idSaved);
                }
            }.start();
            // LoginRun's timer sets its result code a second after its requests, replacing 17.
            setResult(17);
        } else if (resume != null && resume.equals("FACEBOOK")) {
            // No request is made on this path; after one second the activity closes with 17.
            Thread timer = new Thread() {
                public void run() {
                    try {
                        sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } finally {
                        setResult(17);
                        finish();
                    }
                }
            };
            timer.start();
        } else {
            JustRun();
        }
    }

    /**
     * Left empty so the back key cannot close the splash before a result code is set.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * The class does not override finish, so this has the same effect as finish().
     */
    public void finishApp() {
        super.finish();
    }

    /**
     * Encodes str into charset bytes and decodes them again with the same charset. Characters the
     * charset cannot represent come back as replacement characters, and an unknown charset name
     * throws UnsupportedEncodingException.
     */
    String convert(String str, String charset) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bos.write(str.getBytes(charset));
        return bos.toString(charset);
    }

    /**
     * Round-trips value through EUC-KR and then through UTF-8. Characters outside EUC-KR become
     * "?" in the first step, so an emoji comes back as "?" while Hangul and ASCII are unchanged.
     */
    String endcodeEUCtoUTF(String value) {
        CharBuffer charBuffer = null;
        try {
            charBuffer = CharBuffer.wrap(new String(value.getBytes("euc-kr"), "euc-kr").toCharArray());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Charset charset = Charset.forName("UTF-8");
        ByteBuffer byteBuffer = charset.encode(charBuffer);
        // The backing array can be longer than the encoded bytes, so only bytes up to limit are
        // used. The String constructor decodes them with the platform default charset, which is
        // UTF-8 on Android.
        return new String(byteBuffer.array(), 0, byteBuffer.limit());
    }

    /**
     * Reads the whole stream as EUC-KR text, line by line. Every line gets "\n" appended, so
     * "a\r\nb" becomes "a\nb\n". An empty stream returns "".
     */
    String endcodeEUCstream(InputStream inputStream) throws IOException {

        String eucKrCode = "euc-kr";

        StringBuffer data = new StringBuffer();
        InputStreamReader inputStreamReader = new InputStreamReader(inputStream, eucKrCode);
        BufferedReader br = new BufferedReader(inputStreamReader);

        String temp;

        while ((temp = br.readLine()) != null) {
            data.append(temp + "\n");
        }

        // Closing the reader also closes the response body stream.
        br.close();

        return data.toString();
    }

    /**
     * On a worker thread, posts an empty form to app-info and overwrites config.json with a
     * successful reply. A timer then reports the result code.
     */
    void JustRun() {
        Thread timer = new Thread() {
            public void run() {

                Log.w(getString(R.string.app_tag) + "_INFO", "Just Run App");

                String net = "";
                String returned = "";

                try {

                    OkHttpClient client = SFSSLSocketFactory.generateDefaultOkHttp();

                    // Unlike LoginRun, no userid field is sent.
                    FormBody formBody = new FormBody.Builder()
                            .build();

                    Request request = new Request.Builder()
                            .url("https://" + getString(R.string.app_api) + "/app-info-android.php")
                            .post(formBody)
                            .build();

                    Response response = client.newCall(request).execute();
                    // An error page is no config: it goes to the catch, and config.json is kept.
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("HTTP " + response.code());
                    }

                    // returned stays "" until this line finishes, and the finally block uses it to
                    // choose between 11 and 12.
                    returned = endcodeEUCstream(response.body().byteStream());

                    String CONFIGPATH = getApplicationContext().getFilesDir().toString() + File.separator;
                    String SAVECONFIGPATH = CONFIGPATH + "config.json";
                    File CONFIGFile = new File(SAVECONFIGPATH);
                    // FileWriter without append truncates any existing config.json. It writes with
                    // the platform default charset, so the saved file is UTF-8 even though the
                    // body was read as EUC-KR.
                    FileWriter fileWriter = new FileWriter(CONFIGFile);

                    fileWriter.write(returned);
                    fileWriter.close();
                } catch (Exception e) {
                    e.printStackTrace();

                    // Runs alongside the timer started in finally. Both set 12 after one second, as
                    // returned is still "" when the request failed.
                    Thread exceptiontimer = new Thread() {
                        public void run() {
                            try {
                                sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            } finally {
                                setResult(12);
                                finish();
                            }
                        }
                    };
                    exceptiontimer.start();
                } finally {
                    // Runs after success or failure. A status of "No" gives 12 even when
                    // config.json was just written.
                    net = NetworkUtil.getConnectivityStatusString(getApplicationContext());

                    Log.w(getString(R.string.app_tag) + "_INFO", net);

                    if (net.equals("No")) {
                        Thread networktimer = new Thread() {
                            public void run() {
                                try {
                                    sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                } finally {
                                    setResult(12);
                                    finish();
                                }
                            }
                        };
                        networktimer.start();
                    } else {
                        // An empty but successful body also leads to 12, although config.json has
                        // then been overwritten with an empty file.
                        if (returned != null && !returned.isEmpty()) {
                            Thread timer = new Thread() {
                                public void run() {
                                    try {
                                        sleep(1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    } finally {
                                        setResult(11);
                                        finish();
                                    }
                                }
                            };
                            timer.start();
                        } else {
                            Thread errtimer = new Thread() {
                                public void run() {
                                    try {
                                        sleep(1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    } finally {
                                        setResult(12);
                                        finish();
                                    }
                                }
                            };
                            errtimer.start();
                        }
                    }
                }
            }
        };
        // Despite its name, this thread performs the request; the result timers are started from
        // inside it.
        timer.start();
    }

    /**
     * Makes two blocking requests on the calling thread: a configuration fetch for IDVALUE, then a
     * device registration with the Firebase token. The result code is 15 if both succeed, 13 if
     * the configuration request fails (the registration is still sent), and 11 if only the
     * registration fails.
     */
    void LoginRun(final String IDVALUE) {
        // Set by the first failure, so that only one timer reports the result.
        boolean failed = false;

        OkHttpClient client = SFSSLSocketFactory.generateDefaultOkHttp();

        // IDVALUE can be "" when no id was saved; it is sent as given.
        FormBody formBody = new FormBody.Builder()
                .add("userid", IDVALUE)
                .build();

        Request request = new Request.Builder()
                .url("https://" + getString(R.string.app_api) + "/app-info-android.php")
                .post(formBody)
                .build();

        try {
            Response response = client.newCall(request).execute();
            // A non-2xx reply counts as a failure and leads to 13 through the catch block.
            if (!response.isSuccessful()) {
                response.close();
                throw new IOException("HTTP " + response.code());
            }

            String ReturnedValue = endcodeEUCstream(response.body().byteStream());

            String CONFIGPATH = getApplicationContext().getFilesDir().toString() + File.separator;
            String SAVECONFIGPATH = CONFIGPATH + "config.json";
            File CONFIGFile = new File(SAVECONFIGPATH);
            // Overwrites config.json in the same way as JustRun.
            FileWriter fileWriter = new FileWriter(CONFIGFile);

            fileWriter.write(ReturnedValue);
            fileWriter.close();

        } catch (Exception e) {
            e.printStackTrace();
            failed = true;

            Thread timer = new Thread() {
                public void run() {
                    try {
                        sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } finally {
                        setResult(13);
                        finish();
                    }
                }
            };
            timer.start();
        } finally {

            // Running in finally means registration is attempted even after the configuration
            // request failed.
            String token = FirebaseInstanceId.getInstance().getToken();

            String TOKENVALUE = "";

            // A null token is sent as an empty "android" field rather than skipping the request.
            if (token != null) {
                TOKENVALUE = token;
            }

            OkHttpClient client1 = SFSSLSocketFactory.generateDefaultOkHttp();

            FormBody formBody1 = new FormBody.Builder()
                    .add("userid", IDVALUE)
                    .add("android", TOKENVALUE)
                    .build();

            Request request1 = new Request.Builder()
                    .url("https://" + getString(R.string.app_api) + "/app-device-android.php")
                    .post(formBody1)
                    .build();

            try {
                Response response1 = client1.newCall(request1).execute();
                if (!response1.isSuccessful()) {
                    response1.close();
                    throw new IOException("HTTP " + response1.code());
                }

                String ReturnedValue1 = endcodeEUCstream(response1.body().byteStream());

                // The registration reply is only logged, never parsed.
                Log.w(getString(R.string.app_tag) + "_INFO", "LONIN RESULT : " + ReturnedValue1);

            } catch (Exception e) {
                e.printStackTrace();

                Thread timer = new Thread() {
                    public void run() {
                        try {
                            sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } finally {
                            setResult(11);
                            finish();
                        }
                    }
                };
                // Started only when the configuration request succeeded, so an 11 can never
                // replace a 13 that is already pending.
                if (!failed) timer.start();
                // Prevents the success timer in the inner finally from also scheduling 15.
                failed = true;
            } finally {

                // Scheduled only when both requests worked; otherwise the first failure's timer (13
                // or 11) reports.
                Thread timer = new Thread() {
                    public void run() {
                        try {
                            sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } finally {
                            setResult(15);
                            finish();
                        }
                    }
                };
                if (!failed) timer.start();
            }
        }
    }
}

/*
 * Sends the typed ID and password to the server's login-check page on a background thread and
 * turns the JSON reply into this screen's result code. LoginCheck posts the two fields as a form,
 * reads the reply as EUC-KR text, and adds to it the userid it sent. onPostExecute then runs on
 * the main thread, reads the "result" field and, for "1", stores the ID, nick, stream and lv in
 * private preferences before finishing.
 */
package kr.co.cytatia.android;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ID and password login, opened by MainActivity for result 20. It ends with 21 (logged in, ID,
 * nick, stream and level saved), 22 (wrong ID or password, or no reply) or 23 (blocked account).
 */
public class LoginActivity extends AppCompatActivity {

    EditText editID;
    EditText editPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        editID = findViewById(R.id.editID);
        editPassword = findViewById(R.id.editPassword);

        findViewById(R.id.BtnLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts a new task. params[0] is the ID and params[1] the password, the
                // order that doInBackground relies on.
                new LoginCheck().execute(editID.getText().toString(), editPassword.getText().toString());
            }
        });

        findViewById(R.id.BtnLoginClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Reads the whole stream as EUC-KR text, line by line, and ends every line with \n, the last
     * one included. It then closes the reader, which also closes the stream.
     */
    String endcodeEUCstream(InputStream is) throws IOException {
        StringBuffer sb = new StringBuffer();
        BufferedReader br = new BufferedReader(new InputStreamReader(is, "euc-kr"));
        String data;
        while ((data = br.readLine()) != null) {
            sb.append(data + "\n");
        }
        br.close();
        return sb.toString();
    }

    // 로그인 확인 (1:성공 2:블럭 0:실패)
    private class LoginCheck extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(String... params) {
            OkHttpClient client = SFSSLSocketFactory.generateDefaultOkHttp();

            FormBody body = new FormBody.Builder()
                    .add("userid", params[0])
                    .add("passwd", params[1])
                    .build();

            Request request = new Request.Builder()
                    .url("https://" + getString(R.string.app_host) + "/app/app-login-check.php")
                    .post(body)
                    .build();

            try {
                Response resp = client.newCall(request).execute();
                // The body must parse as one JSON object. A network failure or a non-JSON body,
                // such as an HTML error page, ends up in the catch and yields null.
                JSONObject jsonobject = new JSONObject(endcodeEUCstream(resp.body().byteStream()));
                // The reply's own fields are kept. userid is added from the request so that
                // onPostExecute can save the ID that logged in.
                jsonobject.put("userid", params[0]);
                return jsonobject;
            } catch (IOException | JSONException e) {
                Log.e(getString(R.string.app_tag), "LOGIN ERROR : " + e.getMessage());
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject jsonobject) {
            // A null reply (request or parse failed) and a reply without "result" both count as
            // "0", which ends in result code 22.
            String result = jsonobject == null ? "0" : jsonobject.optString("result", "0");

            if (result.equals("1")) {
                SharedPreferences pref = getSharedPreferences(getString(R.string.app_tag), MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString(getString(R.string.app_tag) + "_ID", jsonobject.optString("userid"));
                editor.putString(getString(R.string.app_tag) + "_NICK", jsonobject.optString("nick"));
                editor.putString(getString(R.string.app_tag) + "_STREAM", jsonobject.optString("stream"));
                editor.putString(getString(R.string.app_tag) + "_LV", jsonobject.optString("lv"));
                // commit writes synchronously, so the four values are stored before setResult and
                // finish run.
                editor.commit();

                setResult(21);
            } else if (result.equals("2")) {
                setResult(23);
            } else {
                setResult(22);
            }
            // Reached in every branch, so each tap ends this screen with a result once the reply
            // or the failure comes back.
            finish();
        }
    }
}

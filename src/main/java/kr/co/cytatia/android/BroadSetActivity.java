/*
 * Lets a user set up and start a live broadcast: title, password, broadcast type, fan level,
 * category and bitrate. When the screen is created, DownloadJSON posts the stored user id and
 * fills the form and the fan-level and category spinners from the server's reply. The broadcast
 * button runs RunLive, which posts the form. On a result of "1", RunLive opens BroadActivity with
 * the returned stream key and the bitrate position, under request code 50. When that activity
 * returns with code 50, CloseLive posts the user id to the close endpoint. The three AsyncTasks
 * share the activity's fields (the live_* values, resultString, stream and one mProgressDialog),
 * writing them in doInBackground and reading them in onPostExecute on the UI thread.
 */
package kr.co.cytatia.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every server reply is read as EUC-KR text and parsed as a JSON object, and its "result" field
 * decides which branch each task takes.
 */
public class BroadSetActivity extends AppCompatActivity {

    EditText editTitle;
    EditText editPswd;
    EditText editFanPoint;
    Spinner spinnerFan;
    Spinner spinnerCategory;
    Spinner spinnerType;
    Spinner spinnerBitrate;

    /**
     * Backing lists for the fan-level and category adapters. DownloadJSON appends entries built
     * from each "key" and "val" pair, and the spinner listeners copy the selected entry's getId
     * into live_fan or live_category.
     */
    ArrayList<Broadcast> arraylistFan;
    ArrayList<Broadcast> arraylistCategory;
    ArrayAdapter<Broadcast> adapterFan;
    ArrayAdapter<Broadcast> adapterCategory;

    /**
     * Written by every task and read in their onPostExecute. It starts at "0". When RunLive or
     * DownloadJSON gets no reply it can parse, it becomes "-1", a failure for both.
     */
    String resultString = "0";
    /**
     * Read from preferences in onCreate and read again in CloseLive; it is sent as "userid" in all
     * three requests.
     */
    String userid;
    /**
     * Stream key, set by DownloadJSON when its result is "1" and by RunLive on a "1" reply;
     * RunLive passes it on to BroadActivity.
     */
    String stream;
    /**
     * Form values sent by RunLive. DownloadJSON fills them from the reply's "data" object,
     * RunLive's onPreExecute overwrites title, pass and type from the widgets, and the spinner
     * listeners overwrite live_fan and live_category.
     */
    String live_title;
    String live_pass;
    String live_type;
    String live_fan;
    String live_category;
    String live_fanName;
    String live_fanPoint;
    String live_categoryName;
    String live_adult;


    JSONObject jsonobject;
    JSONArray jsonArrayFan;
    JSONArray jsonArrayCategory;

    /**
     * Adapter positions whose key matched the saved fan and category. They stay 0 when nothing
     * matches, and when keys repeat, the last match wins.
     */
    int selectFan;
    int selectCategory;

    /**
     * Bitrate position captured when RunLive starts.
     */
    int selectBitrate;
    /**
     * Shared by all three tasks. Each onPreExecute replaces it with a new dialog, and each
     * onPostExecute dismisses whichever dialog it holds at that moment.
     */
    ProgressDialog mProgressDialog;
    Context ctx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_broad_set);

        // setStatusBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(Color.parseColor("#000000"));
        }

        ctx = this;
        arraylistFan = new ArrayList<Broadcast>();
        arraylistCategory = new ArrayList<Broadcast>();
        // If no login has been stored, userid is "", and that value is still sent to the server.
        SharedPreferences getLoginSettings = getSharedPreferences(getString(R.string.app_tag), MODE_PRIVATE);
        userid = getLoginSettings.getString(getString(R.string.app_tag)+"_ID","");

        editTitle = findViewById(R.id.editTitle);
        editPswd  = findViewById(R.id.editPswd);
        spinnerFan = findViewById(R.id.spinPan);
        spinnerCategory = findViewById(R.id.spinCategory);

        spinnerType = findViewById(R.id.spinType);
        spinnerType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // getChildAt(0) is the view showing the current choice and can be null before
                // layout, hence the check; the same recoloring is repeated in every spinner
                // listener.
                TextView tv = (TextView) adapterView.getChildAt(0);
                if (tv != null)
                    tv.setTextColor(Color.DKGRAY);

                        // Position 0 of the type spinner hides the fan-level row, and any other
                        // position shows it. Both branches reset the fan spinner to its first
                        // entry, and through that spinner's listener this also resets live_fan.
                        if(position == 0){
                            LinearLayout llFan = findViewById(R.id.AreaFanLevel);
                            llFan.setVisibility(View.GONE);
                            spinnerFan.setSelection(0);
                        }else{
                            LinearLayout llFan = findViewById(R.id.AreaFanLevel);
                            llFan.setVisibility(View.VISIBLE);
                            spinnerFan.setSelection(0);
                        }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        adapterFan = new ArrayAdapter<Broadcast>(getBaseContext(), android.R.layout.simple_spinner_item , arraylistFan);
        adapterFan.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerFan.setAdapter(adapterFan);
        spinnerFan.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                TextView tv = (TextView) adapterView.getChildAt(0);
                if (tv != null)
                    tv.setTextColor(Color.DKGRAY);

                // The selected Broadcast's id becomes live_fan, the value RunLive sends; the
                // category listener below does the same for live_category.
                Broadcast item = (Broadcast) adapterView.getSelectedItem();
                live_fan = item.getId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spinnerBitrate = findViewById(R.id.spinBitrate);
        // Defaults to the second bitrate entry. Its position, not its label, is what BroadActivity
        // later receives as "bitrate".
        spinnerBitrate.setSelection(1);
        spinnerBitrate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                TextView tv = (TextView) adapterView.getChildAt(0);
                if (tv != null)
                    tv.setTextColor(Color.DKGRAY);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        adapterCategory = new ArrayAdapter<Broadcast>(getBaseContext(), android.R.layout.simple_spinner_item , arraylistCategory);
        adapterCategory.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCategory.setAdapter(adapterCategory);
        spinnerCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                TextView tv = (TextView) adapterView.getChildAt(0);
                if (tv != null)
                    tv.setTextColor(Color.DKGRAY);

                Broadcast item = (Broadcast) adapterView.getSelectedItem();
                live_category = item.getId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        RelativeLayout rl = findViewById(R.id.activity_broad_set);
        // Tapping the background or the settings area hides the keyboard for both text fields.
        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editTitle.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(editPswd.getWindowToken(), 0);
            }
        });

        LinearLayout settingArea = findViewById(R.id.settingArea);
        settingArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editTitle.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(editPswd.getWindowToken(), 0);
            }
        });

        ImageView back = findViewById(R.id.BtnBack);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BroadSetActivity.this.finish();
            }
        });

        ImageView btnBroadcast = findViewById(R.id.btnBroadcast);
        btnBroadcast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap starts a new RunLive, which reads the form values in its onPreExecute.
                new RunLive().execute();
            }
        });
        String user_lv = getLoginSettings.getString(getString(R.string.app_tag)+"_LV","");
        if(user_lv.equals("THKUFIRST")){
        }

        // Runs after the adapters are set, because its onPostExecute selects positions in them and
        // notifies them.
        new DownloadJSON().execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(getString(R.string.app_tag), "Return Broad : " + requestCode + " " + resultCode);
        // 50 is the request code RunLive uses for BroadActivity. Any result for it, whatever
        // resultCode, resets resultString and posts the close request.
        if(requestCode == 50){
            resultString = "0";

            Log.i(getString(R.string.app_tag),"Close Broadcast!!");
            new CloseLive().execute();
        }
    }

    /**
     * Serializes a request body into an okio Buffer and reads it back as UTF-8. A null body gives
     * "", and an IOException while writing gives the literal "did not work".
     */
    public static String bodyToString(final RequestBody request){
        try {
            final Buffer buffer = new Buffer();
            if(request != null)
                request.writeTo(buffer);
            else
                return "";
            return buffer.readUtf8();
        }
        catch (final IOException e) {
            return "did not work";
        }
    }

    /**
     * Decodes the whole stream as EUC-KR, line by line, appending "\n" after each line. For
     * example, "a\r\nb" becomes "a\nb\n", and an empty stream gives "". Closing the reader also
     * closes the given stream.
     */
    String endcodeEUCstream(InputStream is) throws IOException
    {
        StringBuffer sb = new StringBuffer();
        InputStreamReader isr = new InputStreamReader(is, "euc-kr");
        BufferedReader br = new BufferedReader(isr);
        String data = null;
        while ((data = br.readLine()) != null) {
            sb.append(data + "\n");
        }
        br.close();
        return sb.toString();
    }

    // CloseLive Start
    private class CloseLive extends AsyncTask<Void, Void, Void> {

        /**
         * CloseLive shows its own dialog, posts the user id to the close endpoint and only logs
         * the outcome.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mProgressDialog = new ProgressDialog(ctx);
            mProgressDialog.setTitle("방송종료");
            mProgressDialog.setMessage("Loading...");
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            String resultJSON = "";
            SharedPreferences getLoginSettings = getSharedPreferences(getString(R.string.app_tag), MODE_PRIVATE);
            // userid is read again from preferences here rather than reused from onCreate, so the
            // currently stored login is the one sent.
            userid = getLoginSettings.getString(getString(R.string.app_tag)+"_ID","");

            // Each task gets its own client from SFSSLSocketFactory for its single request.
            OkHttpClient client = SFSSLSocketFactory.generateDefaultOkHttp();

            RequestBody body = new FormBody.Builder()
                    .add("userid", userid)
                    .build();

            Request request = new Request.Builder()
                    .url("https://" + getString(R.string.app_host) + "/app/app-live-close.php")
                    .post(body)
                    .build();
            try {
                // execute blocks until the reply arrives, which is why it runs in doInBackground.
                // On any exception the activity is finished and resultJSON stays empty.
                Response resp = client.newCall(request).execute();
                InputStream is = resp.body().byteStream();
                resultJSON = endcodeEUCstream(is);
                Log.i(getString(R.string.app_tag), "CLOSE RESULT : " + resultJSON);
            } catch (Exception e) {
                e.printStackTrace();
                finish();
            } finally {
                try {
                    // A parse failure here leaves resultString as it was, "0" from
                    // onActivityResult, and onPostExecute does not read it.
                    JSONObject jsonobject = new JSONObject(resultJSON);
                    resultString = jsonobject.getString("result");
                } catch (JSONException e) {
                    Log.e("Error", e.getMessage());
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void args) {
            // Only dismisses the dialog and logs; no other state changes after closing.
            mProgressDialog.dismiss();
            Log.i(getString(R.string.app_tag),"Close Broadcast!!");
        }

    }
    // CloseLive End

    // Run Live Start
    private class RunLive extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mProgressDialog = new ProgressDialog(ctx);
            mProgressDialog.setTitle("방송시작하기");
            mProgressDialog.setMessage("Loading...");
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.show();

            // Title, password and type are read from the widgets on the UI thread, before
            // doInBackground sends them.
            live_title = editTitle.getText().toString();
            live_pass = editPswd.getText().toString();
            // The type follows the selected label, not the position: only that exact label string
            // gives "open", and any other item gives "fan".
            if(spinnerType.getSelectedItem().equals("일반방송")){
                live_type = "open";
            }else{
                live_type = "fan";
            }

            SharedPreferences preferences = getSharedPreferences(getString(R.string.app_tag), MODE_PRIVATE);
            selectBitrate = spinnerBitrate.getSelectedItemPosition();

        }

        @Override
        protected Void doInBackground(Void... params) {

            String resultJSON = "";

            OkHttpClient client = SFSSLSocketFactory.generateDefaultOkHttp();

            // Sends the user id and five form values. live_fan and live_category come from the
            // spinner listeners or, if none fired, from DownloadJSON.
            RequestBody body = new FormBody.Builder()
                    .add("userid", userid)
                    .add("live_title", live_title)
                    .add("live_pass", live_pass)
                    .add("live_type", live_type)
                    .add("live_fan", live_fan)
                    .add("live_category", live_category)
                    .build();

            Request request = new Request.Builder()
                    .url("https://" + getString(R.string.app_host) + "/app/app-live-set.php")
                    .post(body)
                    .build();
            // A network failure finishes the activity. resultJSON then stays empty, fails to parse
            // in finally and sets resultString to "-1".
            try {
                Response resp = client.newCall(request).execute();
                InputStream is = resp.body().byteStream();
                resultJSON = endcodeEUCstream(is);
                // the response carries the stream key, so its body is not logged
                Log.i(getString(R.string.app_tag)+" INFO","SETTING RESULT received");
            } catch (Exception e) {
                e.printStackTrace();
                finish();
            } finally {
                // The stream key is only read when result is "1".
                try {
                    JSONObject jsonobject = new JSONObject(resultJSON);
                    resultString = jsonobject.getString("result");
                    if(resultString.equals("1")) {
                        stream = jsonobject.getString("stream");
                    }
                } catch (JSONException e) {
                    Log.e("Error", e.getMessage());
                    e.printStackTrace();
                    resultString = "-1";
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void args) {
            // Only "1" starts the broadcast, with the stream key of this reply.
            if(resultString.equals("1")) {
                Intent i = new Intent(getApplicationContext(), BroadActivity.class);
                i.putExtra("stream", stream);
                // The bitrate is sent as the spinner position, read again from the spinner at this
                // point.
                i.putExtra("bitrate", spinnerBitrate.getSelectedItemPosition());

                // Request code 50 ties this launch to onActivityResult, which runs CloseLive when
                // BroadActivity returns.
                startActivityForResult(i, 50);
            }else{
                // Any result other than "1" shows an alert whose button only closes it, leaving
                // the form filled for another try.
                AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
                alert.setTitle("알림");
                alert.setMessage("방송 초기화 중 오류가 발생했습니다. 다시 시도해 주세요.");

                alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                alert.show();
            }
            // Dismissed after either branch.
            mProgressDialog.dismiss();
        }

    }
    // Run Live End

    // DownloadJSON AsyncTask
    private class DownloadJSON extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mProgressDialog = new ProgressDialog(ctx);
            mProgressDialog.setTitle("방송정보 부르기");
            mProgressDialog.setMessage("Loading...");
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Posts only the user id to the info endpoint; the reply's "data" object carries the
            // saved form values and the full fan-level and category choices.
            String resultJSON = "";
            OkHttpClient client = SFSSLSocketFactory.generateDefaultOkHttp();

            RequestBody body = new FormBody.Builder()
                    .add("userid", userid)
                    .build();

            Request request = new Request.Builder()
                    .url("https://" + getString(R.string.app_host) + "/app/app-info-live.php")
                    .post(body)
                    .build();

            // A network failure finishes the activity and leaves resultJSON empty, so parsing in
            // finally fails and resultString becomes "-1".
            try{
                Response resp = client.newCall(request).execute();
                InputStream is = resp.body().byteStream();
                resultJSON = endcodeEUCstream(is);
                // the response carries the room password and stream key, so its body is not logged
                Log.i(getString(R.string.app_tag)+" INFO","LIST RESULT received");
            }catch (Exception e){
                e.printStackTrace();
                finish();
            }finally {
                try {
                    // Unlike the other tasks, this stores the parsed reply in the jsonobject field
                    // rather than a local.
                    jsonobject = new JSONObject(resultJSON);
                    // The result is read with getInt and turned into a string, so a non-numeric
                    // result throws a JSONException and sets resultString to "-1".
                    resultString = String.valueOf(jsonobject.getInt("result"));
                    // Both "0" and "1" carry form data; only "1" also carries a stream key, which
                    // is read after the lists are filled.
                    if(resultString.equals("0") || resultString.equals("1")) {
                        live_title = jsonobject.getJSONObject("data").getString("title");
                        live_pass = jsonobject.getJSONObject("data").getString("pass");
                        live_fan = jsonobject.getJSONObject("data").getString("fan");
                        live_fanName = jsonobject.getJSONObject("data").getString("fanName");
                        live_type = jsonobject.getJSONObject("data").getString("type");
                        live_category = jsonobject.getJSONObject("data").getString("category");
                        live_categoryName = jsonobject.getJSONObject("data").getString("categoryName");

                        // Entries are appended to the adapter list, not replacing it. For keys [A,
                        // B, C] with live_fan "B", the list gets three entries and selectFan ends
                        // as 1.
                        jsonArrayFan = jsonobject.getJSONObject("data").getJSONArray("fanAll");
                        for (int i = 0; i < jsonArrayFan.length(); i++) {
                            JSONObject obj = jsonArrayFan.getJSONObject(i);
                            arraylistFan.add(new Broadcast(obj.getString("key"), obj.getString("val")));

                            if(obj.getString("key").equals(live_fan)){
                                selectFan = i;
                            }
                        }

                        // Same pattern for categories: each entry is appended, and selectCategory
                        // gets the index whose key equals live_category.
                        jsonArrayCategory = jsonobject.getJSONObject("data").getJSONArray("categoryAll");
                        for (int i = 0; i < jsonArrayCategory.length(); i++) {
                            JSONObject obj = jsonArrayCategory.getJSONObject(i);
                            arraylistCategory.add(new Broadcast(obj.getString("key"), obj.getString("val")));

                            if(obj.getString("key").equals(live_category)){
                                selectCategory = i;
                            }
                        }

                        if(resultString.equals("1")) {
                            stream = jsonobject.getJSONObject("data").getString("stream");
                        }
                    }
                } catch (JSONException e) {
                    // A missing key stops parsing where it occurs. Entries already appended stay
                    // in the lists, but resultString becomes "-1", so the error alert is shown
                    // instead of the form.
                    Log.e("Error", e.getMessage());
                    e.printStackTrace();
                    resultString = "-1";
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void args) {
            // The adapters are notified here because their lists were changed in doInBackground,
            // off the UI thread.
            if(resultString.equals("0") || resultString.equals("1")) {

                editTitle.setText(live_title);
                editPswd.setText(live_pass);
                spinnerFan.setSelection(selectFan);
                adapterFan.notifyDataSetChanged();
                spinnerCategory.setSelection(selectCategory);
                adapterCategory.notifyDataSetChanged();

                if(resultString.equals("1")) {
                    // On "1" the stream key is stored under the app tag plus "_STREAM", in the
                    // same preferences file that holds the login.
                    SharedPreferences getLoginSettings = getSharedPreferences(getString(R.string.app_tag), MODE_PRIVATE);
                    SharedPreferences.Editor lEditor = getLoginSettings.edit();
                    // commit writes synchronously, so the key is stored at once.
                    lEditor.putString(getString(R.string.app_tag)+"_STREAM", stream);
                    lEditor.commit();
                }

            }else{
                // On failure the alert's button finishes the activity, so the form is never shown
                // without its fan-level and category choices.
                AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
                alert.setTitle("알림");
                alert.setMessage("방송정보를 가져오는 중 오류가 발생했습니다. 다시 시도해 주세요.");

                alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        BroadSetActivity.this.finish();
                    }
                });
                alert.show();



            }
            // Dismissed in both branches, after the form is filled or the alert is shown.
            mProgressDialog.dismiss();
        }

    }
    // DownloadJSON AsyncTask
}

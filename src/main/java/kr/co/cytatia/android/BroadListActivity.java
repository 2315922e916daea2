/*
 * Shows a searchable product list and starts or ends a broadcast for the selection held in SELECT.
 * DownloadJSON posts the saved user id to a product endpoint, decodes the EUC-KR reply into
 * arraylist as string maps keyed index, title, sub, price and thumb, and binds the result to the
 * list view through ListViewAdapter. The search box rebuilds the adapter from arraylist on each
 * edit and starts a new download when cleared. goLive requires a non-empty SELECT; RunLive then
 * posts the selection and, when the reply's result is "1", opens BroadActivity with request code
 * 50. On return, onActivityResult resets the result and the selection and runs CloseLive, which
 * reloads the list; all three tasks share userid, resultString and mProgressDialog.
 */
package kr.co.cytatia.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BroadListActivity extends AppCompatActivity {

    /**
     * Assigned in onCreate and again in DownloadJSON.onPostExecute; every filter path binds a
     * newly built adapter to it rather than changing the items of the current one.
     */
    ListView listview;
    /**
     * Scratch state for DownloadJSON's parse: jsonobject first holds the whole reply, and is then
     * reused for each element of its "list" array.
     */
    JSONArray jsonarray;
    JSONObject jsonobject;
    /**
     * Adapter last built by DownloadJSON or by the search watcher; justListAll binds it and then
     * binds a second adapter straight after.
     */
    ListViewAdapter adapter;

    /**
     * Replaced in each task's onPreExecute and dismissed in onPostExecute through this field, not
     * through a reference kept by the task.
     */
    ProgressDialog mProgressDialog;
    /**
     * Full product list from the latest download: each DownloadJSON replaces it with a new empty
     * list on the background thread before filling it, and the title search reads it.
     */
    ArrayList<HashMap<String, String>> arraylist;

    /**
     * Map keys for the product fields; DownloadJSON writes the same names as string literals, so
     * changing a constant here alone would make lookups miss the values.
     */
    static String INDEX = "index";
    static String TITLE = "title";
    static String SUB = "sub";
    static String PRICE = "price";
    static String THUMB = "thumb";
    /**
     * Static, so the selection is shared by every instance of the activity and outlives it; goLive
     * refuses to start while it is empty, RunLive sends it and onActivityResult clears it.
     */
    static List SELECT = new ArrayList();

    String hosturl = "broadcast.example";
    /**
     * Used as the log tag and also as the shared-preferences file name and key prefix, giving keys
     * such as CHAJANG_ID and CHAJANG_STREAM.
     */
    String AppTAG = "CHAJANG";
    String userid = "";
    /**
     * Last "result" value read by RunLive or CloseLive; "1" means success, and the field starts at
     * "0" and is reset to "0" on return from the broadcast screen.
     */
    String resultString = "0";

    EditText mEditText;

    ListViewAdapter globalListAdapter;
    /**
     * globalQuery mirrors the search text set in afterTextChanged; globalList starts empty and is
     * the list that filteredList filters and justListAll shows.
     */
    String globalQuery="";
    ArrayList<HashMap<String, String>> globalList = new ArrayList<>();
    ListViewAdapter globalAdapter = null;

    /**
     * Rebuilds the shown list from globalList for globalQuery. An item matches when its title,
     * sub, price or thumb begins with the query, ignoring case, so "ap" matches the title "Apple".
     * The else-if chain stops at the first matching field, so each item is added at most once.
     */
    public void filteredList() {
        ListView filteredListView = findViewById(R.id.listview);

        if( globalList != null ) {
            // items of globalList that match the search query
            ArrayList<HashMap<String, String>> refilteredList = new ArrayList<>();
            // filter only when there is an input in the search bar
            if (!globalQuery.trim().equals("")) {
                // becomes true as soon as one item matches
                boolean tempState = false;
                for (int i = 0; i < globalList.size(); i++) {
                    HashMap<String, String> local = globalList.get(i);

                    String localIndex = local.get(INDEX);
                    String localTitle = local.get(TITLE);
                    String localSub = local.get(SUB);
                    String localPrice = local.get(PRICE);
                    String localThumb = local.get(THUMB);

                    // an item matches when one of its fields starts with the query (case-insensitive)
                    if (localTitle.regionMatches(true, 0, globalQuery, 0, globalQuery.length())) {
                        refilteredList.add(local);
                        tempState = true;
                    }
                    else if (localSub.regionMatches(true, 0, globalQuery, 0, globalQuery.length())) {
                        refilteredList.add(local);
                        tempState = true;
                    }
                    else if (localPrice.regionMatches(true, 0, globalQuery, 0, globalQuery.length())) {
                        refilteredList.add(local);
                        tempState = true;
                    }
                    else if (localThumb.regionMatches(true, 0, globalQuery, 0, globalQuery.length())) {
                        refilteredList.add(local);
                        tempState = true;
                    }
                }

                // With no match the view gets a null adapter and shows nothing, instead of keeping
                // the earlier results.
                if (tempState) {
                    // displaying refiltered results
                    ListViewAdapter refilteredlistAdaptor = new ListViewAdapter(BroadListActivity.this, refilteredList);
                    listview.setAdapter(refilteredlistAdaptor);
                    filteredListView.setAdapter(refilteredlistAdaptor);
                    refilteredlistAdaptor.notifyDataSetChanged();
                } else {
                    // when no results found
                    filteredListView.setAdapter(null);
                }
            }
            else{
                // when search string is Empty
                justListAll();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        // The user id must be loaded before DownloadJSON starts, because that task builds its
        // request body from the userid field; a missing preference leaves it empty.
        SharedPreferences preferences = getSharedPreferences(AppTAG, MODE_PRIVATE);
        userid = preferences.getString(AppTAG + "_ID", "");

        // The first product load starts here. The list view field is assigned first, as the search
        // box may be used before this task finishes.
        listview = findViewById(R.id.listview);
        new DownloadJSON().execute();

        // Close
        ImageView btnlistclose = findViewById(R.id.BtnListClose);
        btnlistclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Go Live
        ImageView btnlivego = findViewById(R.id.BtnListLive);
        btnlivego.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goLive();
            }
        });

        mEditText = findViewById(R.id.inputSearch);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            // Filters arraylist by a case-sensitive substring of the title, so "pp" matches
            // "Apple" but "AP" does not. When the box is empty, a fresh DownloadJSON starts
            // instead, and because this call then binds the empty result list, the view stays
            // blank until that download binds the full list.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // items whose title contains the search text
                ArrayList<HashMap<String, String>> refilteredNewText = new ArrayList<>();
                String inputSearch = mEditText.getText().toString();
                if(inputSearch.equals("")) {
                    new DownloadJSON().execute();
                }else {
                    for (int i = 0; i < arraylist.size(); i++) {
                        String titlename=arraylist.get(i).get(TITLE);
                        if (titlename.contains(inputSearch)) {
                            refilteredNewText.add(arraylist.get(i));
                        }
                    }
                }
                // passing our newArrayList to adapter
                adapter = new ListViewAdapter(BroadListActivity.this, refilteredNewText);
                // linking adapter with the listview
                listview.setAdapter(adapter);
                // notifying adapter (DATASET change)
                adapter.notifyDataSetChanged();
            }

            // Runs after onTextChanged for the same edit, so when the box is cleared the adapter
            // from justListAll replaces the one just set, until the reload started in
            // onTextChanged binds its own.
            @Override
            public void afterTextChanged(Editable s) {
                if(s.toString().length()>0){
                    globalQuery=s.toString();
                } else {
                    // our search bar is empty
                    globalQuery="";
                   justListAll();
                }
            }
        });
    }

    /**
     * 50 is the request code RunLive uses to open BroadActivity; any other code is only logged.
     * For code 50 the response code is not checked: whatever it is, the result and selection are
     * reset, the list is refreshed and the server is asked to close the broadcast.
     */
    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        Log.i(AppTAG, "Return : " + requestCode + " " + responseCode);
        switch(requestCode) {
            case (50) :
                // 방송안내 초기화
                resultString = "0";
                // 선택상품 초기화
                SELECT.clear();
                justListAll();
                new CloseLive().execute();
                break;
        }

    }

    /**
     * Handler of the live button; RunLive needs a non-empty SELECT because it sends the selection
     * as the product field.
     */
    private void goLive() {
        // 선택된 상품이 없을 경우, 알림창 뛰우기
        if(SELECT.size() == 0) {
            AlertDialog.Builder alertdialog = new AlertDialog.Builder(this);
            alertdialog.setTitle("알림");
            alertdialog.setMessage("방송할 상품을 선택하세요.");
            alertdialog.setPositiveButton("확인",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            alertdialog.show();
            return;
        }

        // 방송요청 보내기
        new RunLive().execute();
    }

    /**
     * Reads the whole stream as EUC-KR text, one line at a time, and appends "\n" after each line,
     * so "a\r\nb" gives "a\nb\n" and an empty stream gives "". Closing the reader also closes the
     * given stream.
     */
    String endcodeEUCstream(InputStream input) throws IOException{
        StringBuffer strBuf = new StringBuffer();
        InputStreamReader isr = new InputStreamReader(input, "euc-kr");
        BufferedReader bufreader = new BufferedReader(isr);
        String line = "";
        while((line = bufreader.readLine()) != null) {
            strBuf.append(line + "\n");
        }
        bufreader.close();
        return strBuf.toString();
    }

    // 방송 종료하기 (1:성공 0:실패)
    private class CloseLive extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Create a progressdialog
            mProgressDialog = new ProgressDialog(BroadListActivity.this);
            // Set progressdialog title
            mProgressDialog.setTitle("방송종료");
            // Set progressdialog message
            mProgressDialog.setMessage("Loading...");
            mProgressDialog.setIndeterminate(false);
            // Show progressdialog
            mProgressDialog.show();
        }

        /**
         * Re-reads the user id from preferences before posting it to the close endpoint. The
         * finally block parses even after a network failure; jsonString is then still empty,
         * JSONObject throws, and resultString keeps its earlier value.
         */
        @Override
        protected Void doInBackground(Void... params) {

            // 사용자 정보 PREF 불러오기
            SharedPreferences preferences = getSharedPreferences(AppTAG, MODE_PRIVATE);
            userid = preferences.getString(AppTAG + "_ID", "");
            String jsonString = "";

            OkHttpClient client = new OkHttpClient();

            FormBody body = new FormBody.Builder()
                    .add("userid", userid)
                    .build();

            Request request = new Request.Builder()
                    .url("https://" + hosturl + "/app/app-product-close.php")
                    .post(body)
                    .build();

            try {
                Response response = client.newCall(request).execute();
                jsonString = endcodeEUCstream(response.body().byteStream());
                Log.i(AppTAG, "CLOSE RESULT : " + jsonString);
            } catch (Exception e) {
                e.printStackTrace();
                // finish() does not stop this task, so onPostExecute still runs and starts a
                // reload.
                finish();
            } finally {
                try {
                    // JSON 파싱하여 정보 읽어드릴
                    JSONObject jsonObject = new JSONObject(jsonString);
                    // 방송 성공여부 0:실패, 1:성공
                    resultString = jsonObject.getString("result");
                } catch (JSONException e) {
                    Log.e("Error", e.getMessage());
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Close the progressdialog
            mProgressDialog.dismiss();

            Log.i(AppTAG, "Close Broadcast!!");

            new DownloadJSON().execute();
        }
    }

    // 방송 켜기 (1:성공 0:실패)
    private class RunLive extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Create a progressdialog
            mProgressDialog = new ProgressDialog(BroadListActivity.this);
            // Set progressdialog title
            mProgressDialog.setTitle("방송시작하기");
            // Set progressdialog message
            mProgressDialog.setMessage("Loading...");
            mProgressDialog.setIndeterminate(false);
            // Show progressdialog
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            String jsonString = "";

            OkHttpClient client = new OkHttpClient();

            // The list's toString is stripped of brackets and of every space, so a selection
            // holding 3 and 7 prints as "[3, 7]" and is sent as "3,7"; spaces inside an element
            // are removed too.
            FormBody body = new FormBody.Builder()
                    .add("userid", userid)
                    .add("product", SELECT.toString().replaceAll("\\[|\\]","").replaceAll(" ",""))
                    .build();

            Request request = new Request.Builder()
                    .url("https://" + hosturl + "/app/app-product-live.php")
                    .post(body)
                    .build();

            try {
                Response response = client.newCall(request).execute();
                jsonString = endcodeEUCstream(response.body().byteStream());
                Log.i(AppTAG, "LONIN RESULT : " + jsonString);
            } catch (Exception e) {
                e.printStackTrace();
                finish();
            } finally {
                try {
                    // JSON 파싱하여 정보 읽어드릴
                    JSONObject jsonObject = new JSONObject(jsonString);
                    // 방송 성공여부 0:실패, 1:성공
                    resultString = jsonObject.getString("result");
                } catch (JSONException e) {
                    Log.e("Error", e.getMessage());
                    e.printStackTrace();
                    // a failed request or a reply that cannot be parsed is no success
                    resultString = "0";
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Only the exact string "1" opens the broadcast screen. Any other value shows the
            // error alert.
            if (resultString.equals("1")) {
                // The stream name comes from preferences and falls back to "ildo" when none is
                // saved; request code 50 sends the return to onActivityResult.
                SharedPreferences sPrefs = getSharedPreferences(AppTAG, MODE_PRIVATE);
                Intent mainIntent = new Intent(getApplicationContext(), BroadActivity.class);
                mainIntent.putExtra("stream", sPrefs.getString(AppTAG + "_STREAM", "ildo"));
                startActivityForResult(mainIntent, 50);
            } else {
                AlertDialog.Builder alertdialog = new AlertDialog.Builder(BroadListActivity.this);
                alertdialog.setTitle("알림");
                alertdialog.setMessage("방송 초기화 중 오류가 발생했습니다. 다시 시도해 주세요.");
                alertdialog.setPositiveButton("확인",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                alertdialog.show();
            }
            // Close the progressdialog
            mProgressDialog.dismiss();
        }
    }

    // 상품정보 불러오기
    private class DownloadJSON extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Create a progressdialog
            mProgressDialog = new ProgressDialog(BroadListActivity.this);
            // Set progressdialog title
            mProgressDialog.setTitle("상품정보 부르기");
            // Set progressdialog message
            mProgressDialog.setMessage("Loading...");
            mProgressDialog.setIndeterminate(false);
            // Show progressdialog
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Create an array to populate the data
            arraylist = new ArrayList<HashMap<String, String>>();

            String jsonString = "";

            OkHttpClient client = new OkHttpClient();

            FormBody body = new FormBody.Builder()
                    .add("userid", userid)
                    .build();

            Request request = new Request.Builder()
                    .url("https://" + hosturl + "/app/app-product.php")
                    .post(body)
                    .build();

            try {
                Response response = client.newCall(request).execute();
                jsonString = endcodeEUCstream(response.body().byteStream());
            } catch (Exception e) {
                e.printStackTrace();
                finish();
            } finally {
                try {
                    // JSON 파싱하여 정보 읽어드림
                    jsonobject = new JSONObject(jsonString);

                    // Locate the array name in JSON
                    jsonarray = jsonobject.getJSONArray("list");

                    for (int i = 0; i < jsonarray.length(); i++) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        jsonobject = jsonarray.getJSONObject(i);
                        // 상품번호
                        map.put("index", jsonobject.getString("index"));
                        // 상품이름
                        map.put("title", jsonobject.getString("title"));
                        // 상품 서브이름
                        map.put("sub", jsonobject.getString("sub"));
                        // 상품가격
                        map.put("price", jsonobject.getString("price"));
                        // 상품 썸네일
                        map.put("thumb", jsonobject.getString("thumb"));

                        arraylist.add(map);
                    }

                } catch (JSONException e) {
                    Log.e("Error", e.getMessage());
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Locate the listview
            listview = findViewById(R.id.listview);
            // Pass the results into ListViewAdapter.java
            adapter = new ListViewAdapter(BroadListActivity.this, arraylist);
            // Binds the Adapter to the ListView
            listview.setAdapter(adapter);
            // Close the progressdialog
            mProgressDialog.dismiss();
        }
    }

    /**
     * Both listview and the view found by R.id.listview refer to the same view, so the second
     * setAdapter wins: after this call the adapter over globalList is the one bound.
     */
    public void justListAll() {
        // refreshing adapter when text input is empty
        ListViewAdapter refreshedAdapter = new ListViewAdapter(BroadListActivity.this, globalList);
        listview.setAdapter(adapter);
        ListView setNothingListView = findViewById(R.id.listview);
        setNothingListView.setAdapter(refreshedAdapter);

        refreshedAdapter.notifyDataSetChanged();
    }
}

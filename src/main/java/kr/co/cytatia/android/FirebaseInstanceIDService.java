package kr.co.cytatia.android;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class FirebaseInstanceIDService extends FirebaseInstanceIdService {
    private static final String TAG = "FirebaseInstIDService";
    String hosturl = "app-host.example";
    String AppTAG = "MAINAPP";
    String userid = "";

    /**
     * Called if InstanceID token is updated. Note that this is called when the InstanceID token
     * is initially generated so this is where the token is retrieved.
     */
    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        // Reads the user id stored under the app_tag key plus "_ID" in the app_tag preferences;
        // when nothing is stored, the token is sent with an empty userid.
        this.userid = getSharedPreferences(getString(R.string.app_tag), Context.MODE_PRIVATE).getString(getString(R.string.app_tag)+"_ID", "");

        sendRegistrationToServer(refreshedToken);
    }
    /**
     * Sends the token together with the stored user id to the server.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
        // A new client is built on every token refresh.
        OkHttpClient client = new OkHttpClient();
        FormBody body = new FormBody.Builder()
                .add("device", "android")
                .add("token",token)
                .add("userid", this.userid)
                .build();
        Request request = new Request.Builder()
                .url("https://"+this.hosturl+"/app/app-device.php")
                .post(body)
                .build();

        try {
            // This blocks until the server answers. An IOException is only logged, and nothing
            // here checks the response or sends the token again.
            client.newCall(request).execute().close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

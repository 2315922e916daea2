/*
 * Reports the kind of the device's active network connection as a short label, for callers that
 * only need to know whether the app is online and how.
 */
package kr.co.cytatia.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    /**
     * "No" without an active connection, else the kind of the active one.
     */
    public static String getConnectivityStatusString(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        // A network that exists but is not connected also gives "No".
        if (activeNetwork == null || !activeNetwork.isConnected()) {
            return "No";
        }
        if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
            return "Wifi";
        }
        if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
            return "Mobile";
        }
        return "Other";
    }
}

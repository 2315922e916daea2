/*
 * Holds shared constants: the APK file name and the service base address.
 */
package kr.co.cytatia.android;

import android.app.Activity;

public class Value extends Activity {

    public static final String APKNAME = "streamapp.apk";

    public static final String IPADDRESS = "https://streamapp.example";

}

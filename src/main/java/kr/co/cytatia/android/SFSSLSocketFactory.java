package kr.co.cytatia.android;

import okhttp3.OkHttpClient;

/**
 * Builds the HTTPS client the screens use to talk to the server.
 */
public class SFSSLSocketFactory {

    public static OkHttpClient generateDefaultOkHttp() {
        return new OkHttpClient();
    }
}

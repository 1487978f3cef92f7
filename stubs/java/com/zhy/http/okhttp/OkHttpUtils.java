// Stand-in for com.zhy.http.okhttp.OkHttpUtils of the okhttputils library (not served by any
// registry): builds form POST requests and hands them to OkHttp 3.14.
package com.zhy.http.okhttp;

import okhttp3.OkHttpClient;

public class OkHttpUtils {

    /** The one client every request goes through. */
    static final OkHttpClient CLIENT = new OkHttpClient();

    private OkHttpUtils() {
    }

    /** Starts a form POST (application/x-www-form-urlencoded). */
    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }
}

// Stand-in for the okhttputils RequestCall: enqueues one built request on the shared client and
// reports to a Callback on the main thread.
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {

    private static final int ID = 0;

    private final Request request;

    RequestCall(Request request) {
        this.request = request;
    }

    /**
     * onBefore is posted to the main thread before the call is enqueued, so it runs ahead of the
     * result; then onResponse (2xx, parsed) or onError (I/O failure, non-2xx, parse failure) and
     * finally onAfter are posted together. Parsing runs on OkHttp's thread.
     */
    public <T> void execute(final Callback<T> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onBefore(request, ID);
            }
        });
        OkHttpUtils.CLIENT.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postError(main, callback, call, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        postError(main, callback, call,
                                new IOException("HTTP " + response.code() + " " + response.message()));
                        return;
                    }
                    final T result;
                    try {
                        result = callback.parseNetworkResponse(response, ID);
                    } catch (Exception e) {
                        postError(main, callback, call, e);
                        return;
                    }
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                callback.onResponse(result, ID);
                            } finally {
                                callback.onAfter(ID);
                            }
                        }
                    });
                } finally {
                    response.close();
                }
            }
        });
    }

    private static <T> void postError(Handler main, final Callback<T> callback, final Call call,
                                      final Exception e) {
        main.post(new Runnable() {
            @Override
            public void run() {
                try {
                    callback.onError(call, e, ID);
                } finally {
                    callback.onAfter(ID);
                }
            }
        });
    }
}

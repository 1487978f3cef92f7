// Stand-in for com.zhy.http.okhttp.callback.Callback of the okhttputils library: the hooks a
// request reports to, all called on the main thread.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public abstract class Callback<T> {

    /** Called before the request is sent. */
    public void onBefore(Request request, int id) {
    }

    /** Called last, after onResponse or onError. */
    public void onAfter(int id) {
    }

    /** Turns a 2xx response into the result; runs off the main thread. */
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}

// Stand-in for the maker's com.sobot.network.http.callback.StringCallback: a request answered with its body as text.
// Called on the main thread.
package com.sobot.network.http.callback;

import okhttp3.Call;

public abstract class StringCallback {
    public abstract void onResponse(String response);

    public abstract void onError(Call call, Exception e);
}

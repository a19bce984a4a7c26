// Stand-in for the maker's com.sobot.network.http.SobotOkHttpUtils: builder-style HTTP requests through OkHttp 3,
// answers delivered on the main thread, requests cancelled by tag.
package com.sobot.network.http;

import android.os.Handler;
import android.os.Looper;

import com.sobot.network.http.callback.FileCallBack;
import com.sobot.network.http.callback.StringCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Timeout;

public class SobotOkHttpUtils {
    private static final long DEFAULT_TIMEOUT = 10000;
    private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType MEDIA_TYPE_TEXT = MediaType.parse("text/plain; charset=utf-8");

    private static SobotOkHttpUtils instance;
    private final OkHttpClient okHttpClient;
    private final Handler mainHandler;

    private SobotOkHttpUtils() {
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS)
                .readTimeout(DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS)
                .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS)
                .build();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static synchronized SobotOkHttpUtils getInstance() {
        if (instance == null) {
            instance = new SobotOkHttpUtils();
        }
        return instance;
    }

    /** GET，params 作为查询参数 */
    public static RequestBuilder get() {
        return new RequestBuilder("GET");
    }

    /** POST 表单，params 作为表单字段 */
    public static RequestBuilder post() {
        return new RequestBuilder("POST");
    }

    /** POST 文字正文（content + mediaType） */
    public static RequestBuilder postString() {
        return new RequestBuilder("POST_STRING");
    }

    /** PUT，requestBody 作为 JSON 正文 */
    public static RequestBuilder put() {
        return new RequestBuilder("PUT");
    }

    /** PATCH，requestBody 作为正文（默认 JSON，可用 mediaType 指定） */
    public static RequestBuilder patch() {
        return new RequestBuilder("PATCH");
    }

    /**
     * 取消 tag 相同的所有请求，被取消的请求不再回调
     */
    public void cancelTag(Object tag) {
        if (tag == null) {
            return;
        }
        for (Call call : okHttpClient.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : okHttpClient.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    public static class RequestBuilder {
        private final String method;
        private String url;
        private Object tag;
        private Map<String, Object> params;
        private final Map<String, String> headers = new LinkedHashMap<>();
        private String body;
        private MediaType mediaType;

        RequestBuilder(String method) {
            this.method = method;
        }

        public RequestBuilder url(String url) {
            this.url = url;
            return this;
        }

        public RequestBuilder tag(Object tag) {
            this.tag = tag;
            return this;
        }

        public RequestBuilder params(Map<String, Object> params) {
            this.params = params;
            return this;
        }

        public RequestBuilder headers(Map<String, String> headers) {
            if (headers != null) {
                this.headers.putAll(headers);
            }
            return this;
        }

        public RequestBuilder addHeader(String name, String value) {
            headers.put(name, value);
            return this;
        }

        /** PUT / PATCH 的正文 */
        public RequestBuilder requestBody(String body) {
            this.body = body;
            return this;
        }

        /** postString 的正文 */
        public RequestBuilder content(String content) {
            this.body = content;
            return this;
        }

        public RequestBuilder mediaType(MediaType mediaType) {
            this.mediaType = mediaType;
            return this;
        }

        public RequestCall build() {
            return new RequestCall(this);
        }

        Request toRequest() {
            Request.Builder builder = new Request.Builder();
            if ("GET".equals(method)) {
                HttpUrl httpUrl = HttpUrl.get(url);
                if (params != null && !params.isEmpty()) {
                    HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
                    for (Map.Entry<String, Object> entry : params.entrySet()) {
                        if (entry.getKey() != null && entry.getValue() != null) {
                            urlBuilder.addQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
                        }
                    }
                    httpUrl = urlBuilder.build();
                }
                builder.url(httpUrl).get();
            } else {
                builder.url(url);
                if ("POST".equals(method)) {
                    FormBody.Builder form = new FormBody.Builder();
                    if (params != null) {
                        for (Map.Entry<String, Object> entry : params.entrySet()) {
                            if (entry.getKey() != null && entry.getValue() != null) {
                                form.add(entry.getKey(), String.valueOf(entry.getValue()));
                            }
                        }
                    }
                    builder.post(form.build());
                } else {
                    MediaType type = mediaType != null ? mediaType : ("POST_STRING".equals(method) ? MEDIA_TYPE_TEXT : MEDIA_TYPE_JSON);
                    RequestBody requestBody = RequestBody.create(type, body == null ? "" : body);
                    builder.method("POST_STRING".equals(method) ? "POST" : method, requestBody);
                }
            }
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    builder.addHeader(entry.getKey(), entry.getValue());
                }
            }
            builder.tag(tag);
            return builder.build();
        }
    }

    public static class RequestCall {
        private final RequestBuilder requestBuilder;
        private long readTimeOut;
        private long writeTimeOut;
        private long connTimeOut;

        RequestCall(RequestBuilder requestBuilder) {
            this.requestBuilder = requestBuilder;
        }

        public RequestCall readTimeOut(long ms) {
            readTimeOut = ms;
            return this;
        }

        public RequestCall writeTimeOut(long ms) {
            writeTimeOut = ms;
            return this;
        }

        public RequestCall connTimeOut(long ms) {
            connTimeOut = ms;
            return this;
        }

        private Call newCall(Request request) {
            OkHttpClient client = getInstance().okHttpClient;
            if (readTimeOut > 0 || writeTimeOut > 0 || connTimeOut > 0) {
                OkHttpClient.Builder builder = client.newBuilder();
                if (readTimeOut > 0) {
                    builder.readTimeout(readTimeOut, TimeUnit.MILLISECONDS);
                }
                if (writeTimeOut > 0) {
                    builder.writeTimeout(writeTimeOut, TimeUnit.MILLISECONDS);
                }
                if (connTimeOut > 0) {
                    builder.connectTimeout(connTimeOut, TimeUnit.MILLISECONDS);
                }
                client = builder.build();
            }
            return client.newCall(request);
        }

        /**
         * 应答正文按文字回调；非 2xx 应答、网络错误、地址不合法回调 onError
         */
        public void execute(final StringCallback callback) {
            final Call call;
            try {
                call = newCall(requestBuilder.toRequest());
            } catch (RuntimeException e) {
                final Call failed = new UnsentCall(requestBuilder.url);
                deliver(failed, new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(failed, new IOException("请求无法发出: " + requestBuilder.url, e));
                    }
                });
                return;
            }
            call.enqueue(new Callback() {
                @Override
                public void onFailure(final Call call, final IOException e) {
                    deliver(call, new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(call, e);
                        }
                    });
                }

                @Override
                public void onResponse(final Call call, Response response) {
                    try {
                        final int code = response.code();
                        final String text = response.body() != null ? response.body().string() : "";
                        if (!response.isSuccessful()) {
                            deliver(call, new Runnable() {
                                @Override
                                public void run() {
                                    callback.onError(call, new IOException("请求失败, 应答码: " + code));
                                }
                            });
                            return;
                        }
                        deliver(call, new Runnable() {
                            @Override
                            public void run() {
                                callback.onResponse(text);
                            }
                        });
                    } catch (final IOException e) {
                        onFailure(call, e);
                    } finally {
                        response.close();
                    }
                }
            });
        }

        /**
         * 应答正文写入 callback 的文件，过程中回调进度
         */
        public void execute(final FileCallBack callback) {
            final Call call;
            try {
                call = newCall(requestBuilder.toRequest());
            } catch (RuntimeException e) {
                final Call failed = new UnsentCall(requestBuilder.url);
                deliver(failed, new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(failed, new IOException("请求无法发出: " + requestBuilder.url, e));
                    }
                });
                return;
            }
            call.enqueue(new Callback() {
                @Override
                public void onFailure(final Call call, final IOException e) {
                    deliver(call, new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(call, e);
                        }
                    });
                }

                @Override
                public void onResponse(final Call call, Response response) {
                    try {
                        ResponseBody responseBody = response.body();
                        if (!response.isSuccessful() || responseBody == null) {
                            throw new IOException("请求失败, 应答码: " + response.code());
                        }
                        final File file = new File(callback.getFilePath());
                        File dir = file.getParentFile();
                        if (dir != null && !dir.exists()) {
                            dir.mkdirs();
                        }
                        final long total = responseBody.contentLength();
                        long sum = 0;
                        int lastPercent = -1;
                        byte[] buf = new byte[8192];
                        try (InputStream is = responseBody.byteStream(); FileOutputStream fos = new FileOutputStream(file)) {
                            int len;
                            while ((len = is.read(buf)) != -1) {
                                fos.write(buf, 0, len);
                                sum += len;
                                if (total > 0) {
                                    final float progress = sum * 1.0f / total;
                                    int percent = (int) (progress * 100);
                                    if (percent != lastPercent) {
                                        lastPercent = percent;
                                        deliver(call, new Runnable() {
                                            @Override
                                            public void run() {
                                                callback.inProgress(progress, total);
                                            }
                                        });
                                    }
                                }
                            }
                            fos.flush();
                        }
                        deliver(call, new Runnable() {
                            @Override
                            public void run() {
                                callback.onResponse(file);
                            }
                        });
                    } catch (IOException e) {
                        onFailure(call, e);
                    } finally {
                        response.close();
                    }
                }
            });
        }

        private static void deliver(final Call call, final Runnable runnable) {
            getInstance().mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!call.isCanceled()) {
                        runnable.run();
                    }
                }
            });
        }
    }

    /**
     * 地址不合法等原因没有发出的请求，仅供 onError 回调时说明是哪个地址
     */
    private static class UnsentCall implements Call {
        private final String url;

        UnsentCall(String url) {
            this.url = url;
        }

        @Override
        public Request request() {
            return null;
        }

        @Override
        public Response execute() throws IOException {
            throw new IOException("请求无法发出: " + url);
        }

        @Override
        public void enqueue(Callback responseCallback) {
            responseCallback.onFailure(this, new IOException("请求无法发出: " + url));
        }

        @Override
        public void cancel() {
        }

        @Override
        public boolean isExecuted() {
            return true;
        }

        @Override
        public boolean isCanceled() {
            return false;
        }

        @Override
        public Timeout timeout() {
            return Timeout.NONE;
        }

        @Override
        public Call clone() {
            return new UnsentCall(url);
        }

        @Override
        public String toString() {
            return "Call{" + url + "}";
        }
    }
}

// Stand-in for the maker's com.sobot.pictureframe.SobotBitmapUtil (image loading): loads a network/file/resource
// image into an ImageView on a background thread (HttpURLConnection + BitmapFactory), with placeholder and error images.
package com.sobot.pictureframe;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SobotBitmapUtil {
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * @param path            图片地址：http(s) 地址、本地文件路径，或资源 id 的数字文字
     * @param placeholderResId 加载中显示的图片
     * @param errorResId       加载失败显示的图片
     */
    public static void display(Context context, final String path, final ImageView imageView, int placeholderResId, final int errorResId) {
        if (imageView == null) {
            return;
        }
        if (TextUtils.isEmpty(path)) {
            setResource(imageView, errorResId);
            return;
        }
        if (TextUtils.isDigitsOnly(path)) {
            imageView.setTag(path);
            setResource(imageView, Integer.parseInt(path));
            return;
        }
        setResource(imageView, placeholderResId);
        // 记下本次要显示的地址，列表复用时只显示最后一次请求的图片
        imageView.setTag(path);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(path);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!path.equals(imageView.getTag())) {
                            return;
                        }
                        if (bitmap != null) {
                            imageView.setImageBitmap(bitmap);
                        } else {
                            setResource(imageView, errorResId);
                        }
                    }
                });
            }
        });
    }

    private static void setResource(ImageView imageView, int resId) {
        if (resId != 0) {
            imageView.setImageResource(resId);
        }
    }

    private static Bitmap load(String path) {
        try {
            if (path.startsWith("http://") || path.startsWith("https://")) {
                HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                try {
                    if (conn.getResponseCode() / 100 != 2) {
                        return null;
                    }
                    InputStream is = conn.getInputStream();
                    try {
                        return BitmapFactory.decodeStream(is);
                    } finally {
                        is.close();
                    }
                } finally {
                    conn.disconnect();
                }
            }
            String file = path.startsWith("file://") ? path.substring("file://".length()) : path;
            return BitmapFactory.decodeFile(file);
        } catch (Exception e) {
            return null;
        }
    }
}

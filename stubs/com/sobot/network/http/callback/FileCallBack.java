// Stand-in for the maker's com.sobot.network.http.callback.FileCallBack: a request whose body is saved to a file.
// Called on the main thread.
package com.sobot.network.http.callback;

import java.io.File;

import okhttp3.Call;

public abstract class FileCallBack {
    private final String filePath;

    /**
     * @param filePath 保存文件的完整路径
     */
    public FileCallBack(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }

    public abstract void onError(Call call, Exception e);

    public abstract void onResponse(File response);

    /**
     * @param progress 已下载比例 0..1
     * @param total    总字节数，未知时为 -1
     */
    public abstract void inProgress(float progress, long total);
}

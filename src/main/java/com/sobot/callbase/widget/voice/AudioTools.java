/*
 * Wraps one process-wide MediaPlayer and tracks in mPrepared whether it has finished preparing.
 * play resets the player, installs listeners and prepares asynchronously. The prepared listener
 * sets the flag before calling through, so the caller's onPrepared can call start. Every other
 * method reaches MediaPlayer only while the flag is set, and an error clears the flag and is
 * delivered as a completion.
 */
package com.sobot.callbase.widget.voice;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;

/**
 * 全局唯一的录音播放器（MediaPlayer）。只在播放器处于可用状态时转给 MediaPlayer，
 * 其它状态下的调用不做事（取值返回 0 / false），避免 MediaPlayer 的状态异常。
 */
public class AudioTools {
    private static AudioTools instance;

    private final MediaPlayer mPlayer = new MediaPlayer();
    /** 已准备好（prepared / started / paused / completed） */
    private boolean mPrepared;

    private AudioTools() {
    }

    public static synchronized AudioTools getInstance() {
        if (instance == null) {
            instance = new AudioTools();
        }
        return instance;
    }

    /**
     * 重置后开始异步准备 url，准备好后回调 preparedListener；播完或出错时回调 completionListener
     */
    void play(Context context, String url, final MediaPlayer.OnPreparedListener preparedListener,
              final MediaPlayer.OnCompletionListener completionListener) throws java.io.IOException {
        // Cleared before reset, so no call reaches the player between the reset and the end of the
        // new prepare.
        mPrepared = false;
        mPlayer.reset();
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mPrepared = true;
                preparedListener.onPrepared(mp);
            }
        });
        mPlayer.setOnCompletionListener(completionListener);
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mPrepared = false;
                completionListener.onCompletion(mp);
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener and the caller gets only one end callback.
                return true;
            }
        });
        // setDataSource may throw IOException, which goes up to the caller after the listeners are
        // already installed.
        mPlayer.setDataSource(context, Uri.parse(url));
        mPlayer.prepareAsync();
    }

    public void start() {
        if (mPrepared) {
            mPlayer.start();
        }
    }

    public void pause() {
        if (mPrepared && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
    }

    /**
     * 停止播放，之后需重新 play
     */
    public void stop() {
        if (mPrepared) {
            mPlayer.stop();
        }
        // Stays false even if the player was never prepared; a stopped player needs play again
        // before start or seekTo do anything.
        mPrepared = false;
    }

    public boolean isPlaying() {
        return mPrepared && mPlayer.isPlaying();
    }

    /**
     * 当前播放位置（毫秒）
     */
    public int getCurrentPosition() {
        return mPrepared ? mPlayer.getCurrentPosition() : 0;
    }

    /**
     * 录音总时长（毫秒）
     */
    public int getDuration() {
        return mPrepared ? mPlayer.getDuration() : 0;
    }

    /**
     * 跳到 msec 毫秒处
     */
    public void seekTo(int msec) {
        if (mPrepared) {
            mPlayer.seekTo(msec);
        }
    }

    /**
     * 设置播放参数（倍速）；Android 6.0 起可用
     */
    public void setPlaybackParams(PlaybackParams params) {
        if (mPrepared) {
            mPlayer.setPlaybackParams(params);
        }
    }
}

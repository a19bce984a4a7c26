/*
 * Plays one recording at a time through the shared AudioTools player and reports start and end to
 * the caller. mCurrentModel names the recording that owns the player. Each listener first checks
 * that it still matches its own model, so callbacks for a replaced recording are dropped. Player
 * errors arrive through the completion listener, and exceptions during setup are posted later, so
 * every failure also ends in onPlayEnd.
 */
package com.sobot.callbase.widget.voice;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.sobot.utils.SobotLogUtils;

/**
 * 录音播放：用 AudioTools 的播放器从头播放一条录音，开始与结束（播完、出错或无法播放）时回调 AudioPlayCallBack
 */
public class AudioPlayPresenter {
    private final Context mContext;
    /**
     * Main-looper handler, so the setup-failure callback runs on the UI thread after clickAudio
     * has returned.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AudioInfoModel mCurrentModel;

    public AudioPlayPresenter(Context context) {
        // Keeps the application context, because it is handed to the process-wide player.
        mContext = context.getApplicationContext();
    }

    /**
     * 从头播放 model 的录音。正在播放的其它录音被替换，它不再收到结束回调。
     */
    public void clickAudio(final AudioInfoModel model, final AudioPlayCallBack callBack) {
        // Set before play, so a prepare or completion callback from the previous recording no
        // longer matches and is ignored.
        mCurrentModel = model;
        try {
            AudioTools.getInstance().play(mContext, model.getAudioUrl(), new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (mCurrentModel != model) {
                        return;
                    }
                    AudioTools.getInstance().start();
                    model.setVoideIsPlaying(true);
                    if (callBack != null) {
                        callBack.onPlayStart(model);
                    }
                }
            }, new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (mCurrentModel != model) {
                        return;
                    }
                    mCurrentModel = null;
                    model.setVoideIsPlaying(false);
                    if (callBack != null) {
                        callBack.onPlayEnd(model);
                    }
                }
            });
        } catch (Exception e) {
            SobotLogUtils.e("录音无法播放: " + model.getAudioUrl(), e);
            mCurrentModel = null;
            model.setVoideIsPlaying(false);
            // 与播放器的结束回调一样在稍后回调，调用方在 clickAudio 返回后才绑定进度条等控件
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callBack != null) {
                        callBack.onPlayEnd(model);
                    }
                }
            });
        }
    }
}

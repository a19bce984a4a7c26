/*
 * Callback pair that receives the AudioInfoModel being played, once when its playback starts and
 * once when it ends.
 */
package com.sobot.callbase.widget.voice;

public interface AudioPlayCallBack {
    public void onPlayStart(AudioInfoModel audioInfoModel);

    public void onPlayEnd(AudioInfoModel audioInfoModel);
}

/*
 * Holds one recording to play: its URL, duration, speed multiplier, and a playing flag that
 * AudioPlayPresenter sets.
 */
package com.sobot.callbase.widget.voice;

/**
 * 一条要播放的录音：地址、时长、播放倍速与是否正在播放
 */
public class AudioInfoModel {
    private String audioUrl;
    /** 录音时长（来自通话记录，单位同记录） */
    private long duration;
    /** 播放倍速，1 为原速 */
    private float speed = 1f;
    /**
     * Set to true when playback starts, and to false on end or failure, by AudioPlayPresenter; it
     * has no getter here.
     */
    private boolean voideIsPlaying;

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setVoideIsPlaying(boolean voideIsPlaying) {
        this.voideIsPlaying = voideIsPlaying;
    }
}

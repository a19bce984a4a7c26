/*
 * Binds a list of call records to rows showing call details and, when a record has a recording URL
 * and the permission check passes, an inline player. All rows share one player through the
 * AudioTools singleton, so the adapter tracks a single active row: its time label, seek bar and
 * play/pause icons go into the m_voice_* fields, and the playing URL and duration go into
 * playingRecordingUrl and playingRecordingDuration. A play tap either resumes the paused player or
 * calls clickPlayAudio, which stops playback, re-acquires audio focus and hands the model to
 * AudioPlayPresenter. Either way voiceRunnable then makes the tapped row active and starts a 200
 * ms handler tick that copies the player position into it. A pause tap, the end of playback and
 * transient focus loss each cancel that tick.
 */
package com.sobot.callsdk.v6.adapter;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sobot.callbase.CallPermissionManager;
import com.sobot.callbase.dialog.SobotActionItem;
import com.sobot.callbase.model.callinfo.CallMainCDRInfo;
import com.sobot.callbase.model.callinfo.CallSatisfactionModel;
import com.sobot.callbase.utils.SobotDateUtils;
import com.sobot.callbase.utils.SobotStringUtils;
import com.sobot.callbase.widget.voice.AudioInfoModel;
import com.sobot.callbase.widget.voice.AudioPlayCallBack;
import com.sobot.callbase.widget.voice.AudioPlayPresenter;
import com.sobot.callbase.widget.voice.AudioTools;
import com.sobot.callsdk.R;
import com.sobot.callsdk.v6.dialog.CallSpeedMenu;
import com.sobot.gson.SobotGsonUtil;
import com.sobot.utils.SobotDensityUtil;
import com.sobot.utils.SobotLogUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * 任务明细里面，录音列表
 */
public class CallTaskRecordAdapter extends RecyclerView.Adapter {
    /**
     * new Handler() binds to the looper of the thread that builds the adapter; the progress ticks
     * run there and update views, so that thread has to own the UI.
     */
    private Handler handler = new Handler();
    /**
     * The one progress tick that may be scheduled. Every place that cancels it also sets it to
     * null, so a non-null value means a tick may still be pending.
     */
    private Runnable runnable;
    private Context mContext;
    /**
     * Kept as passed, not copied; onBindViewHolder and getItemCount read it directly.
     */
    private List<CallMainCDRInfo> mData;
    /**
     * Holds the last speed popup so its item click can dismiss it.
     */
    private PopupWindow popupWindow;
    /**
     * 当前播放的音频时间
     */
    private long playingRecordingDuration;
    /**
     * 当前播放的音频的url地址
     */
    private String playingRecordingUrl;
    /**
     * 是否点击了暂停
     */
    private boolean isPauseRecording;
    /**
     * These four point at the controls of the active row. voiceRunnable sets them, and the tick
     * and onPlayEnd write to them. They stay null until the first play tap.
     */
    private TextView m_voice_time;
    private SeekBar m_voice_schedule;
    private ImageView m_voice_play;
    private ImageView m_voice_pause;
    //service
    public AudioManager audioManager = null;
    private AudioManager.OnAudioFocusChangeListener audioFocusChangeListener;
    /**
     * Built only on API 26 and above; older levels use the listener-based focus calls.
     */
    private AudioFocusRequest mFocusRequest;
    /**
     * Created once on first play and reused for every row.
     */
    AudioPlayPresenter mAudioPlayPresenter = null;
    /**
     * Created once and shared by all rows. It updates the m_voice_* fields rather than the row it
     * was first built for, so it always resets whichever row is active when playback ends.
     */
    AudioPlayCallBack mAudioPlayCallBack = null;
    private AudioAttributes mAttribute;

    /**
     * Time zone passed to formatYMDHM when showing each record's start time.
     */
    private String zone;

    public CallTaskRecordAdapter(Context context, List<CallMainCDRInfo> data, String zone) {
        this.mContext = context;
        this.mData = data;
        this.zone = zone;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false gives the row the RecyclerView's layout params without
        // adding it; RecyclerView attaches it itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.call_item_task_record, parent, false);
        RecyclerView.ViewHolder holder = new CallTaskRecordVH(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final CallMainCDRInfo info = mData.get(position);
        final CallTaskRecordVH viewHolder = (CallTaskRecordVH) holder;
        if (info != null) {
            // The last row hides its trailing line. The first row paints v_line with alpha 0
            // (0x00000000), so only rows after it show the divider colour.
            if (position == getItemCount() - 1) {
                viewHolder.v_line_end.setVisibility(View.GONE);
            } else {
                viewHolder.v_line_end.setVisibility(View.VISIBLE);

            }
            if (position == 0) {
                viewHolder.v_line.setBackgroundColor(0x00000000);
            } else {
                viewHolder.v_line.setBackgroundColor(mContext.getResources().getColor(R.color.call_line_second));
            }
            viewHolder.tv_time.setText(SobotDateUtils.formatYMDHM(info.getStartTime(), zone));

            // 呼叫类型 1内呼 2呼入 3呼出
            if (info.getCallType() == 1) {
                viewHolder.tv_call_type.setText(this.mContext.getResources().getString(R.string.sobot_custom_tnternal_call));
            } else if (info.getCallType() == 2) {
                viewHolder.tv_call_type.setText(this.mContext.getResources().getString(R.string.sobot_call_record_in));
            } else if (info.getCallType() == 3) {
                viewHolder.tv_call_type.setText(this.mContext.getResources().getString(R.string.call_pick_type_out));
            } else {
                viewHolder.tv_call_type.setText("- -");
            }
            // "- -" is the placeholder for any missing value in this row.
            viewHolder.tv_customer_phone.setText(TextUtils.isEmpty(info.getScreenNumber()) ? "- -" : info.getScreenNumber());
            // The four branches cover every case. Province "A" with city "B" gives "A-B", either
            // one alone is shown by itself, and neither gives "- -".
            if (TextUtils.isEmpty(info.getAreaProvince()) && TextUtils.isEmpty(info.getAreaCity())) {
                viewHolder.tv_belonging_place.setText("- -");
            } else if ((!TextUtils.isEmpty(info.getAreaProvince())) && (!TextUtils.isEmpty(info.getAreaCity()))) {
                viewHolder.tv_belonging_place.setText(info.getAreaProvince() + "-" + info.getAreaCity());
            } else if (TextUtils.isEmpty(info.getAreaCity())) {
                viewHolder.tv_belonging_place.setText(info.getAreaProvince());
            } else if (TextUtils.isEmpty(info.getAreaProvince())) {
                viewHolder.tv_belonging_place.setText(info.getAreaCity());
            }
            viewHolder.tv_relay_number.setText(info.getGatewayNumber());
            if (TextUtils.isEmpty(info.getBelongAgentName())) {
                viewHolder.tv_answering_seat.setText("- -");
            } else {
                // The agent ID is added in parentheses only when present. Name "Ann" with ID "7"
                // gives "Ann(7)"; with an empty ID it gives "Ann".
                viewHolder.tv_answering_seat.setText(info.getBelongAgentName() + (TextUtils.isEmpty(info.getBelongAgentID()) ? "" : ("(" + info.getBelongAgentID() + ")")));
            }
            viewHolder.tv_call_duration.setText(SobotDateUtils.formatCallTimeDuration(info.getDuration()));
            // Only codes 1–10, 21 and 22 have text. Any other value, including 0 or 11–20, shows
            // "- -".
            if (info.getCallResult() == 1) {
                viewHolder.tv_call_result.setText(this.mContext.getResources().getString(R.string.call_str_other_reasons));
            } else if (info.getCallResult() == 2) {
                viewHolder.tv_call_result.setText(this.mContext.getResources().getString(R.string.call_str_arrears));
            } else if (info.getCallResult() == 3) {
                viewHolder.tv_call_result.setText(this.mContext.getResources().getString(R.string.call_str_customer_number_blacklist));
            } else if (info.getCallResult() == 4) {
                viewHolder.tv_call_result.setText(this.mContext.getResources().getString(R.string.call_str_seat_side_not_found));
                //呼入挂机 库里面的id    5客户快挂、6座席侧无应答、7客户无应答 8双方接通
            } else if (info.getCallResult() == 5) {
                viewHolder.tv_call_result.setText(this.mContext.getResources().getString(R.string.call_str_customer_quick_hang));
            } else if (info.getCallResult() == 6) {
                viewHolder.tv_call_result.setText(this.mContext.getResources().getString(R.string.call_str_seat_side_not_answering));
            } else if (info.getCallResult() == 7) {
                viewHolder.tv_call_result.setText(this.mContext.getResources().getString(R.string.call_str_customer_not_answering));
            } else if (info.getCallResult() == 8) {
                viewHolder.tv_call_result.setText(this.mContext.getResources().getString(R.string.call_str_both_answered));
            } else if (info.getCallResult() == 9) {
                viewHolder.tv_call_result.setText(this.mContext.getResources().getString(R.string.call_str_relay_number_disabled));
                //10未分配22系统未接听
            } else if (info.getCallResult() == 10) {
                viewHolder.tv_call_result.setText(this.mContext.getResources().getString(R.string.call_result_not_assigned));
            } else if (info.getCallResult() == 21) {
                viewHolder.tv_call_result.setText(this.mContext.getResources().getString(R.string.call_result_customer_answered));
            } else if (info.getCallResult() == 22) {
                viewHolder.tv_call_result.setText(this.mContext.getResources().getString(R.string.cal_result_system_unanswered));
            } else {
                viewHolder.tv_call_result.setText("- -");
            }
            // The field holds a JSON list. The raw JSON is set first and then replaced by the
            // built text. Each entry with a non-empty key adds "key keyName;", so keys 1 and 2
            // named Good and Fast give "1 Good;2 Fast;". If no entry has a key, the label ends up
            // empty rather than "- -".
            if (!TextUtils.isEmpty(info.getSatisfyResult())) {
                List<CallSatisfactionModel> list = SobotGsonUtil.jsonToList(info.getSatisfyResult(), CallSatisfactionModel.class);
                viewHolder.tv_satisfaction.setText(info.getSatisfyResult());
                StringBuffer sb = new StringBuffer();
                if(list!=null&&list.size()>0){
                    for (int i = 0; i < list.size(); i++) {
                        CallSatisfactionModel model = list.get(i);
                        if(!TextUtils.isEmpty(model.getKey())){
                            sb.append(SobotStringUtils.checkStringIsNull(model.getKey()));
                            sb.append(" ");
                            sb.append(SobotStringUtils.checkStringIsNull(model.getKeyName()));
                            sb.append(";");
                        }
                    }
                }
                viewHolder.tv_satisfaction.setText(sb.toString());
            } else {
                viewHolder.tv_satisfaction.setText("- -");
            }
            viewHolder.tv_call_id.setText(!TextUtils.isEmpty(info.getCallID()) ? info.getCallID() : "- -");
        }
        // The player shows only when the record has a recording URL and the permission key passes.
        // The else branch hides it, so a recycled holder does not keep a previous record's player.
        if (!SobotStringUtils.isEmpty(info.getRecordUrl())&&CallPermissionManager.isHasPermission("cccv6-thxq-lybf")) {
            viewHolder.ll_voice_sound.setVisibility(View.VISIBLE);
            // 语音
            final AudioInfoModel au = new AudioInfoModel();
            au.setAudioUrl(info.getRecordUrl());
            au.setDuration((info.getDuration()));
            au.setSpeed(info.getTmpSpeed());
            // Each bind resets the label to 00:00 over the record's duration. The tick overwrites
            // it once this row is playing.
            viewHolder.tv_voice_time.setText("00:00" + "/" + SobotDateUtils.formatCallTimeDurationTwo(info.getDuration()));//显示音频总时长
            viewHolder.iv_voice_pause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag lets the next play tap on the same URL resume instead of
                    // restarting. Removing the tick first keeps the paused position on screen,
                    // because the tick would write 00:00 once the player stops playing.
                    isPauseRecording = true;
                    stopVoiceRunnable();
                    viewHolder.iv_voice_play.setVisibility(View.VISIBLE);
                    viewHolder.iv_voice_pause.setVisibility(View.GONE);
                    AudioTools.getInstance().pause();
                }
            });
            viewHolder.iv_voice_play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewHolder.iv_voice_play.setVisibility(View.GONE);
                    viewHolder.iv_voice_pause.setVisibility(View.VISIBLE);
                    au.setVoideIsPlaying(true);
                    //暂停后继续播放同一条录音时不重新播放
                    if (isPauseRecording && (TextUtils.isEmpty(playingRecordingUrl) || playingRecordingUrl.equals(au.getAudioUrl()))) {
                        AudioTools.getInstance().start();
                    } else {
                        clickPlayAudio(au);
                    }
                    // Runs on both paths, so the tapped row becomes active and any previous row's
                    // controls are reset.
                    voiceRunnable(au.getAudioUrl(), au.getDuration(), viewHolder.iv_voice_play, viewHolder.iv_voice_pause,
                            viewHolder.sb_voice_schedule, viewHolder.tv_voice_time,viewHolder.tv_voice_play_frequency);
                }
            });
            viewHolder.tv_voice_play_frequency.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Five fixed speeds. Each item's obj holds the Float that the click handler
                    // reads back with a cast.
                    List<SobotActionItem> speedList = new ArrayList<SobotActionItem>();
                    speedList.add(new SobotActionItem("0.5", false, 0.5f));
                    speedList.add(new SobotActionItem("1.0", false, 1f));
                    speedList.add(new SobotActionItem("1.25", false, 1.25f));
                    speedList.add(new SobotActionItem("1.5", false, 1.5f));
                    speedList.add(new SobotActionItem("2.0", false, 2f));
                    CallSpeedMenu menu = new CallSpeedMenu(mContext, speedList, SobotDensityUtil.dp2px(mContext, 100), new CallSpeedMenu.PopItemClick() {
                        @Override
                        public void onPopItemClick(SobotActionItem item, int pos) {
                            if (item != null) {
                                // The speed is stored on the record, so later binds pick it up,
                                // and on the model, so the next onPlayStart applies it. It also
                                // takes effect at once when the player is playing on API 23 and
                                // above; otherwise it is only stored.
                                info.setTmpSpeed((Float) item.obj);
                                au.setSpeed((Float) item.obj);
                                viewHolder.tv_voice_play_frequency.setText("x "+item.mTitle);
                                if (AudioTools.getInstance().isPlaying() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    AudioTools.getInstance().setPlaybackParams(new PlaybackParams().setSpeed((Float) item.obj));
                                }
                            }
                            // Dismissed even when the item is null.
                            popupWindow.dismiss();
                        }
                    });
                    popupWindow = menu.getPopWindow();
                    // Dropped below the speed label, shifted 50 dp to the left.
                    popupWindow.showAsDropDown(viewHolder.tv_voice_play_frequency, SobotDensityUtil.dp2px(mContext, -50), 0);
                }
            });
            //进度条变化
            viewHolder.sb_voice_schedule.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // The tick's own setProgress calls also fire this listener with fromUser
                    // false. Without this check every tick would seek the player to where it
                    // already is. Progress is in the player's position units, because the tick
                    // sets both progress and max from AudioTools.
                    if (fromUser) {
                        try {
                            // An IllegalStateException from the seek is caught and printed, so
                            // dragging while the player is not ready leaves playback as it is.
                            AudioTools.getInstance().seekTo(seekBar.getProgress());
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        }else{
            // Hidden explicitly so a recycled holder drops a player shown for an earlier record.
            viewHolder.ll_voice_sound.setVisibility(View.GONE);

        }
    }

    /**
     * Makes the given row the active one. If a different URL was active, that row's label, icons
     * and seek bar go back to their idle state. The method then stores the new row's controls,
     * cancels any running tick, and posts a fresh tick that first runs after 100 ms and then every
     * 200 ms.
     */
    public void voiceRunnable(String audioUrl, final long duration, ImageView iv_voice_play, ImageView iv_voice_pause, SeekBar sb_voice_schedule, TextView tv_voice_time,TextView tv_voice_play_frequency) {
        // Nothing is reset when the same URL was already active, as when resuming after a pause,
        // or when nothing has played yet.
        if (!TextUtils.isEmpty(playingRecordingUrl) && !playingRecordingUrl.equals(audioUrl)) {
            if (m_voice_time != null)//重置上一个未播放完毕的音频（进度条、暂停改播放、重头播放，）
                m_voice_time.setText("00:00" + "/" + SobotDateUtils.formatCallTimeDurationTwo(playingRecordingDuration));
            if (m_voice_play != null)
                m_voice_play.setVisibility(View.VISIBLE);
            if (m_voice_pause != null)
                m_voice_pause.setVisibility(View.GONE);
            if (m_voice_schedule != null)
                m_voice_schedule.setProgress(0);
        }

        // From here on the tick and onPlayEnd write only to this row's views.
        m_voice_time = tv_voice_time;
        m_voice_schedule = sb_voice_schedule;
        m_voice_play = iv_voice_play;
        m_voice_play.setVisibility(View.GONE);
        m_voice_pause = iv_voice_pause;
        m_voice_pause.setVisibility(View.VISIBLE);
        playingRecordingUrl = audioUrl;
        playingRecordingDuration = duration;
        //重置handler
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
            runnable = null;
        }
        runnable = new Runnable() {
            public void run() {
                // The runnable reposts itself before reading the player, so it keeps ticking every
                // 200 ms until removeCallbacks is called on it: a pause, the end of the recording or
                // the host's view going away stops it, and a play tap starts it again.
                handler.postDelayed(this, 200);//设置周期，200ms
                // The seek bar range follows the player, so progress and max share its units. The
                // label shows the record's duration when it is 0 or more, and otherwise the
                // player's own duration. A position of 65000 is shown as "01:05".
                if (AudioTools.getInstance().isPlaying()) {
                    int currPosition = AudioTools.getInstance().getCurrentPosition();
                    int totalPosition = AudioTools.getInstance().getDuration();
                    SobotLogUtils.i("Current position: " + currPosition + " duration: " + totalPosition + "播放进度");
                    m_voice_schedule.setProgress(currPosition);
                    m_voice_schedule.setMax(totalPosition);
                    if (playingRecordingDuration >= 0) {
                        m_voice_time.setText(parseTime((long) currPosition) + "/"
                                + SobotDateUtils.formatCallTimeDurationTwo(playingRecordingDuration));//显示播放进度
                    } else {
                        m_voice_time.setText(parseTime((long) currPosition) + "/" + parseTime((long) totalPosition));//显示播放进度
                    }
                } else {
                    // The player is not playing, for example before it has started or after it
                    // stopped. The row shows 00:00 and an empty seek bar.
                    m_voice_time.setText("00:00" + "/" + SobotDateUtils.formatCallTimeDurationTwo(playingRecordingDuration));
                    m_voice_schedule.setProgress(0);
                }
            }
        };
        handler.postDelayed(runnable, 100);//100ms后开始执行
    }


    /**
     * Stops the progress ticks; the pause button and the host's onDestroyView call it.
     */
    public void stopVoiceRunnable() {
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
            runnable = null;
        }
    }

    @Override
    public int getItemCount() {
        // bind also compares positions against this count to find the last row.
        return mData.size();
    }

    /**
     * The order matters. abandonAudioFocus releases the previous request and clears audioManager;
     * initAudioManager then builds a new listener and request; requestAudioFocus asks for
     * transient focus. Stopping first keeps two recordings from playing over each other.
     */
    public void clickPlayAudio(AudioInfoModel audioInfoModel) {
        if (AudioTools.getInstance().isPlaying()) {
            AudioTools.getInstance().stop();
        }
        abandonAudioFocus();
        initAudioManager();
        requestAudioFocus();
        audioInfoModel.getSpeed();
        if (mAudioPlayPresenter == null) {
            // The application context keeps the presenter from holding on to an Activity context.
            mAudioPlayPresenter = new AudioPlayPresenter(mContext.getApplicationContext());
        }
        if (mAudioPlayCallBack == null) {
            mAudioPlayCallBack = new AudioPlayCallBack() {
                @Override
                public void onPlayStart(AudioInfoModel audioInfoModel) {
                    // The model's speed is applied when playback starts. Below API 23
                    // PlaybackParams is not available, so playback stays at normal speed.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        AudioTools.getInstance().setPlaybackParams(new PlaybackParams().setSpeed(audioInfoModel.getSpeed()));
                    }
                }

                @Override
                public void onPlayEnd(AudioInfoModel audioInfoModel) {
                    // Clearing the flag makes the next tap on this row start over rather than call
                    // start() on a finished player.
                    isPauseRecording = false;
                    abandonAudioFocus();
                    //重置handler
                    if (handler != null && runnable != null) {
                        handler.removeCallbacks(runnable);
                        runnable = null;
                    }
                    //播放完毕，初始样式
                    m_voice_time.setText("00:00" + "/" + SobotDateUtils.formatCallTimeDurationTwo(audioInfoModel.getDuration()));
                    m_voice_schedule.setProgress(0);
                    m_voice_play.setVisibility(View.VISIBLE);
                    m_voice_pause.setVisibility(View.GONE);
                }
            };
        }
        mAudioPlayPresenter.clickAudio(audioInfoModel, mAudioPlayCallBack);
    }


    /**
     * Each call replaces the listener and the focus request. The listener reacts only to transient
     * loss, and then only by cancelling the progress tick; it does not touch the player.
     */
    public void initAudioManager() {
        if (audioManager == null) {
            audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        }
        audioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
            public void onAudioFocusChange(int focusChange) {
                if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                    if (handler != null && runnable != null) {
                        handler.removeCallbacks(runnable);
                        runnable = null;
                    }
                }
            }
        };
        // Media usage with music content. The attributes are read only by the API 26 focus request
        // built below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mAttribute = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Asks for transient focus and accepts a delayed grant. The listener runs on a Handler
            // bound to the calling thread.
            mFocusRequest = new AudioFocusRequest.Builder(
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                    .setWillPauseWhenDucked(true)
                    .setAcceptsDelayedFocusGain(true)
                    .setOnAudioFocusChangeListener(audioFocusChangeListener, new Handler())
                    .setAudioAttributes(mAttribute)
                    .build();
        }
    }

    /**
     * 请求音频焦点
     */
    public void requestAudioFocus() {
        // API level 7 and below have no audio focus calls, so these levels skip the request
        // entirely.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR_MR1) {
            return;
        }
        if (audioManager == null) {
            audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        }
        if (audioManager != null) {//有焦点管理对象
            // API 26 and above use the request object. Older levels use the stream-based call with
            // the same listener.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (mFocusRequest != null)
                    audioManager.requestAudioFocus(mFocusRequest);
            } else {
                if (audioFocusChangeListener != null)
                    audioManager.requestAudioFocus(audioFocusChangeListener,
                            AudioManager.STREAM_MUSIC,
                            AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            }
        }
    }

    /**
     * 放弃音频焦点
     */
    public void abandonAudioFocus() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR_MR1) {
            return;
        }
        if (audioManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (mFocusRequest != null)
                    audioManager.abandonAudioFocusRequest(mFocusRequest);
            } else {
                if (audioFocusChangeListener != null)
                    audioManager.abandonAudioFocus(audioFocusChangeListener);
            }
            // Setting this to null makes the next initAudioManager fetch the service again. It
            // also makes a repeated abandon call do nothing.
            audioManager = null;
        }
    }

    /**
     * Formats milliseconds as minutes:seconds by treating the value as a UTC instant, so the local
     * time zone does not shift it. 65000 gives "01:05". Minutes wrap at an hour, so 3,665,000 also
     * gives "01:05".
     */
    private String parseTime(long oldTime) {
        SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        String newTime = formatter.format(new Date(oldTime));
        return newTime;
    }

    /**
     * Looks up each view by id once when the row is inflated, so binds do not search the layout
     * again.
     */
    class CallTaskRecordVH extends RecyclerView.ViewHolder {
        private LinearLayout ll_voice_sound;
        public TextView tv_time;//时间
        public TextView tv_call_type;//通话类型
        public TextView tv_customer_phone;//客户号码
        public TextView tv_belonging_place;//号码归属地
        public TextView tv_relay_number;//中继号码
        public TextView tv_answering_seat;//应答座席
        public TextView tv_call_duration;//通话时长
        public TextView tv_call_result;//通话结果
        public TextView tv_call_id;
        public TextView tv_satisfaction;//满意度


        public View v_line;
        public View v_line_end;
        //语音
        public ImageView iv_voice_play;
        public ImageView iv_voice_pause;
        public SeekBar sb_voice_schedule;
        private TextView tv_voice_play_frequency;
        private TextView tv_voice_time;

        public CallTaskRecordVH(View view) {
            super(view);
            ll_voice_sound = (LinearLayout) view.findViewById(R.id.ll_voice_sound);
            tv_call_type = (TextView) view.findViewById(R.id.tv_call_type);
            tv_time = (TextView) view.findViewById(R.id.tv_time);
            tv_call_duration = (TextView) view.findViewById(R.id.tv_call_duration);
            tv_answering_seat = (TextView) view.findViewById(R.id.tv_answering_seat);
            tv_call_result = (TextView) view.findViewById(R.id.tv_call_result);
            v_line = (View) view.findViewById(R.id.v_line);
            v_line_end = (View) view.findViewById(R.id.v_line_end);
            iv_voice_play = (ImageView) view.findViewById(R.id.iv_voice_play);
            iv_voice_pause = (ImageView) view.findViewById(R.id.iv_voice_pause);
            sb_voice_schedule = (SeekBar) view.findViewById(R.id.sb_voice_schedule);
            tv_voice_time = (TextView) view.findViewById(R.id.tv_voice_time);
            tv_voice_play_frequency = (TextView) view.findViewById(R.id.tv_voice_play_frequency);
            tv_customer_phone = (TextView) view.findViewById(R.id.tv_customer_phone);
            tv_belonging_place = (TextView) view.findViewById(R.id.tv_belonging_place);
            tv_relay_number = (TextView) view.findViewById(R.id.tv_relay_number);
            tv_satisfaction = (TextView) view.findViewById(R.id.tv_satisfaction);
            tv_call_id = (TextView) view.findViewById(R.id.tv_call_id);
        }
    }

}

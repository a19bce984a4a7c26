/*
 * Runs as an Android service that holds a Janus SIP plugin session and a WebRTC peer connection
 * for voice calls, and turns call events into floating windows, ringing and call-screen launches.
 * onStartCommand connects the Janus client once unless callType is 1, wiring janusCallback: it
 * attaches the SIP plugin, tracks registration and, on an incoming call, builds a peer connection
 * with local audio, which a later "accept" start command answers. Separately, an observer on the
 * receive_stomp_msg bus reacts to STOMP agent and call events by updating or destroying the
 * call_status, call_float_incoming_notice and call_tip_float windows. Both paths share
 * peerConnection, jsepStr, callType and arrangeDuration; arrangeDuration drives the after-call
 * countdown in showWrapUp. The static flags isServiceRunning and isRegistedSuccess expose service
 * and SIP registration state to other code.
 */
package com.sobot.callsdk.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.sobot.callbase.CallPermissionManager;
import com.sobot.callbase.api.SobotCallBaseUrl;
import com.sobot.callbase.api.utils.CallBaseSharedPreferencesUtils;
import com.sobot.callbase.janus.SobotJanusClient;
import com.sobot.callbase.model.CallCurrentStatusModel;
import com.sobot.callbase.model.CallStompMsgModel;
import com.sobot.callbase.model.SobotAgentStatusInfo;
import com.sobot.callbase.model.SobotCallEvent;
import com.sobot.callbase.model.SobotCallStatusEntity;
import com.sobot.callbase.model.SobotEventAgentLogin;
import com.sobot.callbase.stomp.SobotStompClient;
import com.sobot.callbase.utils.CommonUtils;
import com.sobot.callbase.websocket.SobotWebSocketManager;
import com.sobot.callbase.websocket.WebSocketHandler;
import com.sobot.callbase.websocket.netchange.NetStateChangeObserver;
import com.sobot.callbase.websocket.netchange.NetworkType;
import com.sobot.callbase.websocket.netchange.SobotNetStateChangeReceiver;
import com.sobot.callbase.widget.floatwindow.FloatingWindowPermissionUtil;
import com.sobot.callbase.widget.floatwindow.IFloatWindow;
import com.sobot.callbase.widget.floatwindow.SobotFloatWindow;
import com.sobot.callsdk.R;
import com.sobot.callsdk.SobotCallOpenApi;
import com.sobot.callsdk.janus.SobotJanusSipPhoneUtils;
import com.sobot.callsdk.listener.SobotPhoneStatusListener;
import com.sobot.callsdk.listener.SobotRegistrationListener;
import com.sobot.callsdk.utils.CallSharedPreferencesUtils;
import com.sobot.callsdk.utils.MyActivityLifeCycle;
import com.sobot.callsdk.v6.activity.CallStatusActivity;
import com.sobot.callsdk.v6.callenum.CallStage;
import com.sobot.common.login.SobotLoginTools;
import com.sobot.common.login.callback.SobotResultBlock;
import com.sobot.common.login.callback.SobotResultCode;
import com.sobot.common.login.model.SobotServiceInfoModel;
import com.sobot.gson.SobotGsonUtil;
import com.sobot.utils.SobotLogUtils;
import com.sobot.utils.SobotStringUtils;
import com.sobot.widget.livedatabus.SobotLiveEventBus;
import com.sobot.widget.ui.toast.SobotToastUtil;

import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.DataChannel;
import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtpReceiver;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

/**
 * Implements NetStateChangeObserver so that later network changes can reconnect websockets in
 * onNetConnected. onBind returns null, so callers drive this service only through start intents
 * and read its state through the two static flags.
 */
public class SobotJanusService extends Service implements NetStateChangeObserver {
    /**
     * The most recent call-screen intent built by the incomingcall handler or the ringing handler.
     * It is replaced on each such event and is started only when the sp_key_sdk_model_type
     * preference is 0.
     */
    public Intent intent;
    /**
     * Counts onNetConnected callbacks. The first callback, seen while the count is still 0, only
     * increments it; websocket reconnects happen from the second callback on.
     */
    public int connectivity_action_count = 0;
    /**
     * Read from the callType extra of each non-null start intent, defaulting to 0; a null intent
     * keeps the previous value. A value of 1 skips the Janus connect in onStartCommand and the
     * network reconnect, and changes which windows the ringing and established handlers open.
     */
    int callType = 0;// 0外呼 1 来电
    private String tag = "SobotJanusService";
    /**
     * Kept as a field so onDestroy can remove this exact observer from the bus; it is registered
     * with observeForever, which has no lifecycle owner to detach it.
     */
    private Observer<CallStompMsgModel> stompMsgObserver;
    /**
     * The ringtone player; it is non-null only between startRinging and stopRinging, and
     * startRinging always releases the previous one first.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Filled from the _otherAgentName attached-data key when a ringing or dialing event arrives
     * while the app is in the background. For an Internal call it replaces the customer nick in
     * the notice. It keeps its last value across events until a later event overwrites it.
     */
    private String _otherAgentName = "";
    /**
     * JSON text of the latest JSEP received on any sip message. The notice window click handlers
     * pass it to the call screen as the incomimgJsep extra.
     */
    private String jsepStr;
    /**
     * After-call work length as reported by EventReleased or by the state 4 session status; the
     * visible countdown itself runs on arrangeDuration.
     */
    private int wrapUpDuration;
    /**
     * Seconds left in the after-call countdown. EventReleased and session state 4 set it,
     * EventDelayCallAfterWork adds 60, and ringing, dialing, ready, complete and set-busy reset it
     * to 0, which ends a running countdown at its next tick.
     */
    private int arrangeDuration;
    /**
     * Created in onCreate with the no-argument constructor, so it posts to the thread that runs
     * onCreate, the main thread for a service; the countdown ticks use it so they can update views
     * directly.
     */
    private Handler mHandler;
    CallCurrentStatusModel callCurrentStatusModel;
    /**
     * Built in onStartCommand before the Janus connect starts, so it already exists when an
     * incoming-call event later calls createPeerConnection and startLocalAudioCapture.
     */
    PeerConnectionFactory peerConnectionFactory;
    /**
     * EGL context handed to the video encoder and decoder factories; it has to be assigned before
     * createPeerConnectionFactory reads it.
     */
    EglBase.Context eglBaseContext;
    /**
     * Receives Janus client events. Creating a session leads to attaching the SIP plugin,
     * attaching may rerun the SIP login, onMessage handles SIP plugin events, and onError
     * recreates the session for two codes, so the chain session, attach, login can repeat.
     */
    private SobotJanusClient.JanusCallback janusCallback = new SobotJanusClient.JanusCallback() {
        // The isAutoRegister flag is passed on to attachPlugin so that onAttached, when it fires
        // for this attach, knows whether to log in to SIP again.
        @Override
        public void onCreateSession(final BigInteger session_id, boolean isAutoRegister) {
            //sessionid
            SobotJanusClient.getInstance().attachPlugin("janus.plugin.sip", isAutoRegister);
        }

        // After the session is claimed again, an ICE restart renegotiates media on the current
        // peer connection; iceRestart does nothing if there is none.
        @Override
        public void onClaimSuccess() {
            iceRestart();
        }

        // Only an attach flagged as auto-register starts the SIP login; with the flag false
        // nothing beyond the log line happens here.
        @Override
        public void onAttached(BigInteger handle_id, boolean isAutoRegister) {
            //handle attach
            SobotLogUtils.d("sobotjanusservice onAttached ,isAutoRegister =" + isAutoRegister);
            if (isAutoRegister) {
                // 自动重新注册
                SobotJanusSipPhoneUtils.login(getApplicationContext());
            }
        }

        // Empty: subscriber attachments trigger no handling in this service.
        @Override
        public void onSubscribeAttached(BigInteger handle_id, BigInteger feed_id) {
        }

        // Acts only on messages that carry a sip key whose value is "event". A result holding an
        // event string drives the registration and call branches; without such a result, an
        // error_code of 445 is handled as a successful registration. All other messages are
        // ignored apart from storing their JSEP.
        @Override
        public void onMessage(BigInteger sender, BigInteger handle_id, JSONObject msg, JSONObject jsep) {
            // A JSONException from getJSONObject or jsep.getString is caught and printed, so a
            // malformed message aborts only the rest of its own handling.
            try {
                if (msg.has("sip")) {//sip plugin
                    if (jsep != null) {
                        // Stored for every sip message that has a JSEP, before the event type is
                        // examined, so the latest offer or answer is always available to the
                        // notice window handlers.
                        jsepStr = jsep.toString();
                    }
                    if ("event".equals(msg.optString("sip", ""))) {
                        JSONObject result = null;
                        // The isNull check skips a JSON null result, which getJSONObject would
                        // reject by throwing.
                        if (msg.has("result") && !msg.isNull("result")) {
                            result = msg.getJSONObject("result");
                        }

                        if (result != null && result.has("event")) {
                            String event = result.optString("event", "");

                            if (!TextUtils.isEmpty(event)) {
                                // On registered: the STOMP connection is restarted when the
                                // service info has callV6Flag 1 and STOMP is not connected; then
                                // the registered flag is set and, depending on a preference, the
                                // registration listener is told.
                                if ("registered".equals(event)) {
                                    SobotServiceInfoModel service = SobotLoginTools.getInstance().getServiceInfo();
                                    // 离线消息走stomp 连接  重启stomp
                                    if (service != null && service.getCallV6Flag() == 1) {
                                        String accessToken = SobotLoginTools.getInstance().getAccessToken();
                                        // Reconnecting only when STOMP is down keeps repeated
                                        // registered events from opening a second STOMP session.
                                        if (!SobotStompClient.getInstance(SobotJanusService.this).isConnected()) {
                                            // The language defaults to "zh" when no
                                            // SobotLanguageStr preference is saved; it is sent as
                                            // a query parameter next to the bearer access token.
                                            String language = CallBaseSharedPreferencesUtils.getInstance(SobotJanusService.this).get("SobotLanguageStr", "zh");
                                            // over is given the OKHTTP provider and the STOMP URI
                                            // with authorization and language in its query string;
                                            // connectStomp is called right after it on the same
                                            // client instance.
                                            SobotStompClient.getInstance(SobotJanusService.this).over(SobotStompClient.ConnectionProviderType.OKHTTP, SobotCallBaseUrl.getStompSocketUri() + "?authorization=Bearer " + accessToken + "&language=" + language, null, null);
                                            SobotStompClient.getInstance(SobotJanusService.this).connectStomp(0);
                                            SobotLogUtils.i("janus stomp 再次链接");
                                        }
                                    }

                                    SobotLogUtils.d("janus=========注册成功");
                                    isRegistedSuccess = true;
                                    // The listener's registrationOK is called only when
                                    // sp_key_call_model_type_V6 is 2; with the default of 3 no
                                    // callback happens, although isRegistedSuccess is still set.
                                    if (2 == CallSharedPreferencesUtils.getInstance(getApplicationContext()).get("sp_key_call_model_type_V6", 3)) {
                                        SobotRegistrationListener.getInstance().registrationOK();
                                    }
                                } else if ("unregistered".equals(event)) {
                                    // unregistered and registration_failed both clear the
                                    // registered flag but call different listener methods,
                                    // registrationCleared and registrationFailed.
                                    SobotLogUtils.e("janus=========取消注册");
                                    isRegistedSuccess = false;
                                    SobotRegistrationListener.getInstance().registrationCleared();
                                } else if ("registration_failed".equals(event)) {
                                    SobotLogUtils.e("janus=========注册失败");
                                    isRegistedSuccess = false;
                                    SobotRegistrationListener.getInstance().registrationFailed();
                                } else if ("hangup".equals(event)) {
                                    // 收到此消息证明通讯与对端断开
                                    SobotLogUtils.d("janus=========通话挂断");
                                    // On a remote hangup, ringing stops, listeners get callEnd,
                                    // and the peer connection is closed and dropped, so the next
                                    // incoming call builds a fresh one.
                                    stopRinging();
                                    SobotPhoneStatusListener.getInstance().callEnd();
                                    if (peerConnection != null) {
                                        peerConnection.close();
                                        peerConnection = null;
                                    }

                                } else if ("accepted".equals(event)) {
                                    /*窗口显示通话中*/
                                    //================通话建立了
                                    SobotLogUtils.d("janus=========通话已经建立");
                                    // On accepted: ringing stops, listeners get callConnected, the
                                    // call_status window text switches to the in-call string, and
                                    // any answer JSEP is applied as the remote description of the
                                    // existing peer connection.
                                    stopRinging();
                                    SobotPhoneStatusListener.getInstance().callConnected();
                                    // 更新窗口中的 状态
                                    IFloatWindow floatWindow = SobotFloatWindow.get("call_status");
                                    if (floatWindow != null) {
                                        View view = floatWindow.getView();
                                        TextView tv_call_statue = view.findViewById(R.id.tv_call_statue);
                                        tv_call_statue.setText(getResources().getString(R.string.sobot_custom_tonghuazhong));
                                    }

                                    // A missing JSEP or missing peer connection skips only the SDP
                                    // step; the listener and the window text have already been
                                    // updated.
                                    if (jsep != null && peerConnection != null) {
                                        String sdpStr = jsep.getString("sdp");
                                        String type = jsep.optString("type");
                                        // fromCanonicalForm turns the JSEP type string, for
                                        // example "answer", into the WebRTC
                                        // SessionDescription.Type value.
                                        SessionDescription.Type sdpType = SessionDescription.Type.fromCanonicalForm(type);
                                        // This observer only logs; neither success nor failure of
                                        // setting the remote description is reported anywhere
                                        // else.
                                        peerConnection.setRemoteDescription(new SdpObserver() {
                                            @Override
                                            public void onCreateSuccess(SessionDescription sessionDescription) {
                                                SobotLogUtils.d("SobotJanusService setRemoteDescription onCreateSuccess");
                                            }

                                            @Override
                                            public void onSetSuccess() {
                                                SobotLogUtils.d("SobotJanusService setRemoteDescription onSetSuccess");
                                            }

                                            @Override
                                            public void onCreateFailure(String s) {
                                                SobotLogUtils.d("SobotJanusService setRemoteDescription onCreateFailure " + s);
                                            }

                                            @Override
                                            public void onSetFailure(String s) {
                                                SobotLogUtils.d("SobotJanusService setRemoteDescription onSetFailure " + s);
                                            }
                                        }, new SessionDescription(sdpType, sdpStr));
                                    }
                                } else if ("incomingcall".equals(event)) {
                                    // An incoming call is handled only when it carries a JSEP
                                    // offer. The call-screen intent is built with the display
                                    // name, listeners are told, and a new peer connection is
                                    // created last, so a later "accept" start command can apply
                                    // the offer to it.
                                    if (jsep != null) {
                                        SobotLogUtils.d("janus=========来电了");
                                        String displayname = result.optString("displayname", "");
                                        if (!TextUtils.isEmpty(displayname)) {
                                            // Double quotes are stripped from the display name, so
                                            // "\"1001\"" becomes "1001".
                                            displayname = displayname.replace("\"", "");
                                        }
                                        // 收到该消息跳转页面接电话
                                        intent = CallStatusActivity.initCallMeIntent(getApplicationContext(), displayname);
                                        // 传入jsep
                                        if (jsep != null) {
                                            intent.putExtra("incomimgJsep", jsep.toString());
                                        }
                                        // The call screen opens directly only when
                                        // sp_key_sdk_model_type is 0, its default. NEW_TASK is
                                        // required to start an activity from a service context;
                                        // CLEAR_TOP with SINGLE_TOP reuses an existing call screen
                                        // on top instead of stacking another.
                                        if (CallSharedPreferencesUtils.getInstance(SobotJanusService.this).get("sp_key_sdk_model_type", 0) == 0) {
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(intent);
                                        }

                                        String call_info = msg.optString("call_info", "");
                                        // When call_info contains answer-after=0, no ringtone
                                        // plays and incomingCall is called with true; any other or
                                        // empty call_info rings and calls incomingCall with false.
                                        if (!TextUtils.isEmpty(call_info) && call_info.contains("answer-after=0")) {
                                            SobotLogUtils.d("janus=========外呼来电不响铃");
                                            //外呼来电   应答超时为0  不响铃  直接发送应答
                                            if (jsep != null) {
                                                SobotPhoneStatusListener.getInstance().incomingCall(jsep.toString(), true);
                                            }
                                        } else {
                                            // 来电通知
                                            // 播放声音
                                            startRinging();
                                            // After the ringtone starts, the play category is
                                            // switched with true before the listener is told of
                                            // the call, for the ringing path only.
                                            if (jsep != null) {
                                                //停止音乐播放
                                                SobotCallOpenApi.changedPlayCategory(getApplicationContext(), true, null);
                                                // 内呼来电
                                                SobotPhoneStatusListener.getInstance().incomingCall(jsep.toString(), false);
                                            }
                                        }
                                        // Assigned after the listeners are called; the "accept"
                                        // action in onStartCommand sets the remote offer on this
                                        // instance and creates the answer from it.
                                        peerConnection = createPeerConnection();
                                    }
                                }
                            }
                        } else if (msg.has("error_code")) {
                            // Reached only when there is no result event. Error code 445 is
                            // handled like registered, including the same preference check before
                            // registrationOK; other codes are ignored.
                            if (msg.optString("error_code", "").equals("445")) {
                                isRegistedSuccess = true;
                                if (2 == CallSharedPreferencesUtils.getInstance(getApplicationContext()).get("sp_key_call_model_type_V6", 3)) {
                                    SobotRegistrationListener.getInstance().registrationOK();
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Remote trickle candidates are added to the peer connection. An end-of-candidates
        // message, marked by a completed key, and any candidate that arrives while there is no
        // peer connection are dropped.
        @Override
        public void onIceCandidate(BigInteger sender, JSONObject candidate) {
            try {
                if (!candidate.has("completed") && peerConnection != null) {
                    peerConnection.addIceCandidate(new IceCandidate(candidate.getString("sdpMid"),
                            candidate.getInt("sdpMLineIndex"),
                            candidate.getString("candidate")));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onDestroySession(BigInteger session_id) {

        }

        @Override
        public void onHangup() {

        }

        @Override
        public void onDetached(BigInteger session_id) {

        }

        // Codes 458 and 457 both recreate the session with auto-register, which flows through
        // onCreateSession and onAttached back into the SIP login; every other code is ignored.
        @Override
        public void onError(int errorCode, String errorMsg) {
            if (errorCode == 458) {
                //重连服务
                SobotJanusClient.getInstance().createSession(true);
            } else if (errorCode == 457) {
                //重连服务
                SobotJanusClient.getInstance().createSession(true);
            }
        }
    };


    /**
     * The connection for the current call. It is created on an incoming call, and closed and set
     * to null on hangup, release, lock, other agent states and onDestroy; most uses check it for
     * null first.
     */
    PeerConnection peerConnection;
    /**
     * One observer shared by every peer connection the service creates. It sends local ICE
     * candidates to Janus by trickle, signals the end of gathering, restarts ICE on failure and
     * sets the gain of incoming audio.
     */
    private PeerConnection.Observer peerConnectionObserver = new PeerConnection.Observer() {

        @Override
        public void onSignalingChange(PeerConnection.SignalingState signalingState) {//回调当SignalingState更改。
            SobotLogUtils.d("sobotjanusservice onSignalingChange " + signalingState);
        }

        @Override
        public void onIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState) {
            //回调的时候PeerConnection的IceConnectionState更改。
            SobotLogUtils.d("sobotjanusservice onIceConnectionChange " + iceConnectionState);
            // Only FAILED triggers a restart; DISCONNECTED and every other state is only logged.
            // iceRestart then also requires a live Janus connection.
            if (iceConnectionState != null && iceConnectionState == PeerConnection.IceConnectionState.FAILED) {

                iceRestart();
            }
        }

        @Override
        public void onIceConnectionReceivingChange(boolean b) {
            SobotLogUtils.d("sobotjanusservice onIceConnectionReceivingChange " + b);
        }

        @Override
        public void onIceGatheringChange(PeerConnection.IceGatheringState iceGatheringState) {
            //候选人完成收集时触发。
            SobotLogUtils.d("sobotjanusservice onIceGatheringChange " + iceGatheringState);
            // COMPLETE tells Janus that trickling has ended, closing the series of
            // trickleCandidate calls made from onIceCandidate below.
            if (iceGatheringState == PeerConnection.IceGatheringState.COMPLETE) {
                SobotJanusClient.getInstance().trickleCandidateComplete();
            }
        }

        @Override
        public void onIceCandidate(IceCandidate iceCandidate) {
            //收集到新的候选人时触发，通过trickle发送
            SobotLogUtils.d("sobotjanusservice onIceCandidate");
            // Each local candidate goes to Janus as soon as it is found rather than after
            // gathering finishes, which shortens call setup.
            SobotJanusClient.getInstance().trickleCandidate(iceCandidate);
        }

        @Override
        public void onIceCandidatesRemoved(IceCandidate[] iceCandidates) {
            SobotLogUtils.d("sobotjanusservice onIceCandidatesRemoved");
            if (peerConnection != null) {
                // Candidates the library reports as removed are removed from this same connection.
                peerConnection.removeIceCandidates(iceCandidates);
            }
        }

        @Override
        public void onAddStream(MediaStream mediaStream) {//收到远程流
            SobotLogUtils.d("sobotjanusservice onAddStream:" + mediaStream);
            // Only the first remote audio track gets the gain; a stream with no audio tracks is
            // left unchanged.
            List<AudioTrack> audioTracks = mediaStream.audioTracks;

            if (audioTracks != null && audioTracks.size() > 0) {
                AudioTrack audioTrack = audioTracks.get(0);
                if (audioTrack != null) {
                    // VOLUME, 10, is passed straight to setVolume as the gain for that remote
                    // track.
                    audioTrack.setVolume(VOLUME);
                }
            }
        }

        @Override
        public void onRemoveStream(MediaStream mediaStream) {//流被丢弃时触发。
            SobotLogUtils.d("sobotjanusservice onRemoveStream");
        }

        @Override
        public void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {
            SobotLogUtils.d("sobotjanusservice onAddTrack ");
        }

        @Override
        public void onDataChannel(DataChannel dataChannel) {

        }

        @Override
        public void onRenegotiationNeeded() {

        }
    };

    /**
     * Stream ids passed to addTrack; createPeerConnection makes a new empty list for each
     * connection, so the local track is added without stream ids.
     */
    List streamList;
    /**
     * Label of the local media stream that startLocalAudioCapture adds to each connection.
     */
    public static final String LOCAL_AUDIO_STREAM = "localAudioStream";

    /**
     * Gain applied to the first remote audio track in onAddStream.
     */
    public static final int VOLUME = 10;
    /**
     * Id given to the local audio track created for each call.
     */
    public static final String AUDIO_TRACK_ID = "audiotrack";

    /**
     * A null intent, as after a sticky restart, is treated as action "Start" and keeps the
     * previous callType. Unless callType is 1, a Janus connection is started when none exists;
     * then the "accept" action answers the stored offer. The return value is whatever Service
     * returns by default.
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        String action;
        if (intent == null) {
            SobotLogUtils.d("SobotJanusService onStartCommand with null intent");
            action = "Start";
        } else {
            action = intent.getAction();
            SobotLogUtils.d("SobotJanusService onStartCommand action " + action);
            callType = intent.getIntExtra("callType", 0);
        }

        if (callType != 1) {
            // Setup order matters here: the network receiver and observer are registered, the EGL
            // context is created before the factory that reads it, and the callback is set before
            // connect so no early session event is missed.
            if (!SobotJanusClient.getInstance().isConnected()) {
                SobotNetStateChangeReceiver.registerReceiver(getApplicationContext());
                SobotNetStateChangeReceiver.registerObserver(this);
                eglBaseContext = EglBase.create().getEglBaseContext();
                peerConnectionFactory = createPeerConnectionFactory();
                SobotJanusClient.getInstance().setJanusCallback(janusCallback);
                SobotJanusClient.getInstance().connect(this, SobotCallBaseUrl.getJanusSocketUri());
            }
        }


        // An intent without an action returns right after the connect step.
        if (action == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        switch (action) {
            // Expects a jsep extra holding the offer JSON. The offer becomes the remote
            // description; only after that succeeds is an answer created, set locally and sent
            // through accept. Any exception, including a null or unparsable jsep, is swallowed and
            // nothing is answered.
            case "accept":
                try {
                    String jsep = intent.getStringExtra("jsep");
                    JSONObject jsepJObj = new JSONObject(jsep);

                    // With no peer connection, because no incomingcall event has created one, the
                    // offer is parsed but not used.
                    if (peerConnection != null) {
                        String sdpStr = jsepJObj.getString("sdp");
                        String type = jsepJObj.optString("type");
                        SessionDescription.Type sdpType = SessionDescription.Type.fromCanonicalForm(type);
                        peerConnection.setRemoteDescription(new SdpObserver() {
                            @Override
                            public void onCreateSuccess(SessionDescription sessionDescription) {
                                SobotLogUtils.d("SobotJanusService setRemoteDescription onCreateSuccess");
                            }

                            @Override
                            public void onSetSuccess() {
                                SobotLogUtils.d("SobotJanusService setRemoteDescription onSetSuccess");
                                // Creating the answer inside onSetSuccess keeps the order WebRTC
                                // requires: an answer can only be made once the remote offer is
                                // applied.
                                createAnswer(peerConnection, new CreateAnswerCallback() {
                                    @Override
                                    public void onSetAnswerSuccess(SessionDescription sdp) {
                                        SobotJanusClient.getInstance().accept(sdp);
                                    }

                                    @Override
                                    public void onSetAnswerFailed(String error) {

                                    }
                                });
                            }

                            @Override
                            public void onCreateFailure(String s) {
                                SobotLogUtils.d("SobotJanusService setRemoteDescription onCreateFailure " + s);
                            }

                            @Override
                            public void onSetFailure(String s) {
                                SobotLogUtils.d("SobotJanusService setRemoteDescription onSetFailure " + s);
                            }
                        }, new SessionDescription(sdpType, sdpStr));
                    }

                } catch (Exception e) {

                }

                break;
            default:
                break;
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Initializes the WebRTC library and builds a factory with the default video encoder and
     * decoder tied to the EGL context. The internal tracer enabled here is the one stopped and
     * shut down in onDestroy.
     */
    private PeerConnectionFactory createPeerConnectionFactory() {
        final DefaultVideoEncoderFactory encoderFactory;
        final DefaultVideoDecoderFactory decoderFactory;

        // The two flags turn off the Intel VP8 encoder and allow the H.264 High profile.
        encoderFactory = new DefaultVideoEncoderFactory(
                eglBaseContext, /* enableIntelVp8Encoder */false, /* enableH264HighProfile */true);
        decoderFactory = new DefaultVideoDecoderFactory(eglBaseContext);

        PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(this).setEnableInternalTracer(true).createInitializationOptions());

        PeerConnectionFactory.Builder builder = PeerConnectionFactory.builder()
                .setVideoEncoderFactory(encoderFactory)
                .setVideoDecoderFactory(decoderFactory);
        // Null options leave the factory on library defaults.
        builder.setOptions(null);

        return builder.createPeerConnectionFactory();
    }


    /**
     * Builds a connection whose ICE uses one TURN server over UDP with a username and password,
     * attaches the shared observer and adds the local microphone track before returning. If the
     * factory returns null, audio capture is skipped and null is returned.
     */
    private PeerConnection createPeerConnection() {
        streamList = new ArrayList();
        // A new streamList is made on the line above for each connection, so every call starts
        // with its own empty list.
        List<PeerConnection.IceServer> iceServers = new ArrayList<>();
        iceServers.add(new PeerConnection.IceServer("turn:ice.callrelay.example?transport=udp", "TURN_USERNAME", "TURN_PASSWORD"));
        PeerConnection.RTCConfiguration configuration = new PeerConnection.RTCConfiguration(iceServers);
        PeerConnection peerConnection = peerConnectionFactory.createPeerConnection(configuration, peerConnectionObserver);
        startLocalAudioCapture(peerConnection);
        return peerConnection;
    }

    /**
     * Creates an audio source with echo cancellation, automatic gain control, high-pass filtering
     * and noise suppression set as mandatory, wraps it in one track, and attaches that track both
     * through addTrack and inside a local stream through addStream. A null connection returns at
     * once.
     */
    private void startLocalAudioCapture(PeerConnection peerConnection) {
        if (peerConnection == null) {
            return;
        }
        MediaConstraints mediaConstraints = new MediaConstraints();
        mediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googEchoCancellation", "true"));
        mediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googAutoGainControl", "true"));
        mediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googHighpassFilter", "true"));
        mediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googNoiseSuppression", "true"));

        AudioSource audioSource = peerConnectionFactory.createAudioSource(mediaConstraints);

        AudioTrack localAudioTrack = peerConnectionFactory.createAudioTrack(AUDIO_TRACK_ID, audioSource);

        MediaStream localMediaStream = peerConnectionFactory.createLocalMediaStream(LOCAL_AUDIO_STREAM);

        localMediaStream.addTrack(localAudioTrack);

        // streamList is empty at this point, so the track is added without any stream ids;
        // addStream below adds the same track again inside a labelled stream.
        peerConnection.addTrack(localAudioTrack,streamList);

        peerConnection.addStream(localMediaStream);
    }

    /**
     * Creates a new offer with IceRestart and sends it through Janus update, so media can recover
     * after an ICE failure or after the session is claimed again. It is skipped when there is no
     * connection or Janus is disconnected, and offer failures are ignored.
     */
    void iceRestart(){
        if (peerConnection != null && SobotJanusClient.getInstance().isConnected()) {
            SobotLogUtils.i("SobotJanusService IceRestart");
            createOffer(peerConnection, new CreateOfferCallback() {
                @Override
                public void onCreateOfferSuccess(SessionDescription sessionDescription) {
                    SobotJanusClient.getInstance().update(sessionDescription);
                }

                @Override
                public void onCreateFailed(String error) {

                }
            });
        }
    }


    /**
     * Asks for an audio-only offer with IceRestart. On success the offer is set as the local
     * description and handed to the callback at once; create failures go to onCreateFailed. A null
     * connection returns without calling the callback.
     */
    private void createOffer(final PeerConnection peerConnection, final CreateOfferCallback callback) {
        if (peerConnection == null) {
            return;
        }
        MediaConstraints mediaConstraints = new MediaConstraints();

        mediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("offerToReceiveAudio", "true"));
        mediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("offerToReceiveVideo", "false"));
        mediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("IceRestart", "true"));

        peerConnection.createOffer(new SdpObserver() {
            @Override
            public void onCreateSuccess(SessionDescription sessionDescription) {
                SobotLogUtils.d("SobotJanusService createOffer onCreateSuccess " + sessionDescription.toString());
                peerConnection.setLocalDescription(new SdpObserver() {
                    @Override
                    public void onCreateSuccess(SessionDescription sessionDescription) {
                        SobotLogUtils.d("SobotJanusService createOffer setLocalDescription onCreateSuccess");
                    }

                    @Override
                    public void onSetSuccess() {
                        SobotLogUtils.d("SobotJanusService createOffer setLocalDescription onSetSuccess");
                    }

                    @Override
                    public void onCreateFailure(String s) {
                        SobotLogUtils.d("SobotJanusService createOffer setLocalDescription onCreateFailure " + s);
                    }

                    @Override
                    public void onSetFailure(String s) {
                        SobotLogUtils.d("SobotJanusService createOffer setLocalDescription onSetFailure " + s);
                    }
                }, sessionDescription);
                // The callback fires right after setLocalDescription is called, not from its
                // onSetSuccess, so the offer may be sent while the local set is still pending.
                if (callback != null) {
                    callback.onCreateOfferSuccess(sessionDescription);
                }
            }

            @Override
            public void onSetSuccess() {
                SobotLogUtils.d("SobotJanusService createOffer onSetSuccess");

            }

            @Override
            public void onCreateFailure(String s) {
                SobotLogUtils.d("SobotJanusService createOffer onCreateFailure " + s);
                if (callback != null) {
                    callback.onCreateFailed(s);
                }
            }

            @Override
            public void onSetFailure(String s) {
                SobotLogUtils.d("SobotJanusService createOffer onSetFailure " + s);
                if (callback != null) {
                    callback.onCreateFailed(s);
                }
            }
        }, mediaConstraints);
    }

    /**
     * Creates an audio-only answer with DTLS-SRTP key agreement, sets it locally, and reports it
     * to the callback only once setLocalDescription succeeds. Create failures are only logged. The
     * connection must already hold the remote offer.
     */
    private void createAnswer(final PeerConnection peerConnection, final CreateAnswerCallback callback) {

        MediaConstraints mediaConstraints = new MediaConstraints();

        mediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("offerToReceiveAudio", "true"));
        mediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("offerToReceiveVideo", "false"));
        mediaConstraints.optional.add(new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement","true"));

        peerConnection.createAnswer(new SdpObserver() {
            @Override
            public void onCreateSuccess(SessionDescription sessionDescription) {
                SobotLogUtils.d("SobotJanusService createAnswer onCreateSuccess");
                SobotLogUtils.d(sessionDescription.type + "-------------------------" + sessionDescription.description);
                peerConnection.setLocalDescription(new SdpObserver() {
                    @Override
                    public void onCreateSuccess(SessionDescription sessionDescription) {

                    }

                    @Override
                    public void onSetSuccess() {
                        SobotLogUtils.d("SobotJanusService createAnswer setLocalDescription onSetSuccess");
                        // sessionDescription here is the created answer captured from the
                        // enclosing onCreateSuccess; the set step itself delivers no description.
                        if (callback != null) {
                            callback.onSetAnswerSuccess(sessionDescription);
                        }
                    }

                    @Override
                    public void onCreateFailure(String s) {
                        SobotLogUtils.d("SobotJanusService createAnswer setLocalDescription onCreateFailure " + s);
                        if (callback != null) {
                            callback.onSetAnswerFailed(s);
                        }
                    }

                    @Override
                    public void onSetFailure(String s) {
                        SobotLogUtils.d("SobotJanusService createAnswer setLocalDescription onSetFailure " + s);
                        if (callback != null) {
                            callback.onSetAnswerFailed(s);
                        }
                    }
                }, sessionDescription);

            }

            @Override
            public void onSetSuccess() {
                SobotLogUtils.d("SobotJanusService createAnswer onSetSuccess");

            }

            @Override
            public void onCreateFailure(String s) {
                SobotLogUtils.d("SobotJanusService createAnswer onCreateFailure " + s);
            }

            @Override
            public void onSetFailure(String s) {
                SobotLogUtils.d("SobotJanusService createAnswer onSetFailure " + s);
            }
        }, mediaConstraints);
    }

    /**
     * Result of createAnswer: success carries the answer after it became the local description,
     * failure carries the error text from setting it.
     */
    interface CreateAnswerCallback {

        void onSetAnswerSuccess(SessionDescription sessionDescription);

        void onSetAnswerFailed(String error);
    }

    /**
     * Result of createOffer: success receives the offer as soon as it is created, failure receives
     * the error text from creating it.
     */
    interface CreateOfferCallback {
        void onCreateOfferSuccess(SessionDescription sessionDescription);

        void onCreateFailed(String error);
    }

    /**
     * Moves the service to the foreground, applies the saved language, marks the service running
     * with registration cleared, starts listening for STOMP messages and creates the countdown
     * handler. Exceptions are swallowed, so if an earlier step throws, the later ones, including
     * the handler, are skipped.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        try {
            setForeground();
            changeAppLanguage();
            isServiceRunning = true;
            isRegistedSuccess = false;
            receiveStompMsg();
            mHandler = new Handler();
        } catch (Exception e) {

        }
    }

    /**
     * Applies a Locale saved under SobotLanguage to this service's resources, so strings fetched
     * later with getResources follow it; nothing changes when no locale is stored. API 24 and up
     * also set a locale list, 17 to 23 use setLocale, and older versions assign the locale field.
     */
    public void changeAppLanguage() {
        try {

            Locale sysLocale = CallSharedPreferencesUtils.getInstance(SobotJanusService.this).get("SobotLanguage", Locale.class);
            if (sysLocale != null) {
                Resources resources = this.getResources();// 获取res资源对象
                DisplayMetrics dm = resources.getDisplayMetrics();// 获得屏幕参数：主要是分辨率，像素等。
                Configuration config = resources.getConfiguration();// 获取设置对象
                if (Build.VERSION.SDK_INT >= 24) {
                    config.setLocale(sysLocale);
                    LocaleList localeList = new LocaleList(sysLocale);
                    config.setLocales(localeList);
                    // The context returned by createConfigurationContext is discarded; the
                    // updateConfiguration call on the next line is what changes these resources.
                    this.createConfigurationContext(config);
                    resources.updateConfiguration(config, dm);
                } else if (Build.VERSION.SDK_INT >= 17) {
                    config.setLocale(sysLocale);
                    resources.updateConfiguration(config, dm);
                } else {
                    config.locale = sysLocale;
                    resources.updateConfiguration(config, dm);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 接收stomp 消息
     * 以观察者模式接收消息
     */
    private void receiveStompMsg() {
        // Each STOMP message is routed by its message id; unknown ids are ignored. Most branches
        // stop ringing first, parse the content as a call event, and then update, show or destroy
        // floating windows or tell other components through the bus.
        stompMsgObserver = new Observer<CallStompMsgModel>() {
            @Override
            public void onChanged(CallStompMsgModel callStompMsgModel) {
                if (callStompMsgModel != null) {
                    SobotLogUtils.i("SobotJanusService 收到stomp 消息:" + SobotStringUtils.checkStringIsNull(callStompMsgModel.getStompMessageID()));
                    final String stompMessageID = SobotStringUtils.checkStringIsNull(callStompMsgModel.getStompMessageID());
                    final String content = SobotStringUtils.checkStringIsNull(callStompMsgModel.getStompMessageContent());

                    String status = SobotStringUtils.checkStringIsNull(callStompMsgModel.getAgentStatusInfo());
                    String callStatusInfo = SobotStringUtils.checkStringIsNull(callStompMsgModel.getAgentCallStatusInfo());

                    // 客户端类型
                    final String clientType = SobotStringUtils.checkStringIsNull(callStompMsgModel.getClientType());
                    SobotStringUtils.checkStringIsNull(callStompMsgModel.getErrorMessage());

                    // Messages with an empty content or an empty id are dropped entirely;
                    // EventWebSocketSession also needs non-empty content even though it reads the
                    // status fields.
                    if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(stompMessageID)) {

                        // 接收到退出消息   关闭浮窗
                        if ("EventAgentLogout".equals(stompMessageID) || "EventAgentConnectionChanged".equals(stompMessageID)) {
                            // 离线状态  也属于退出登录
                            // 停止电话振铃
                            stopRinging();

                            // On logout or a connection change: ringing stops, both call windows
                            // close, and when the attached data has force set to true a
                            // forced-offline tip shows the name of the operating agent.
                            if (SobotFloatWindow.get("call_status") != null) {
                                SobotFloatWindow.destroy("call_status");
                            }
                            if (SobotFloatWindow.get("call_float_incoming_notice") != null) {
                                SobotFloatWindow.destroy("call_float_incoming_notice");
                            }

                            SobotCallEvent sobotCallEvent = SobotGsonUtil.jsonToBean(content, SobotCallEvent.class);
                            if (sobotCallEvent != null) {
                                // 有值的情况下强制下线
                                String operationAgentName = "";
                                Map<String, String> attachedData = sobotCallEvent.getAttachedData();
                                // 遍历map中的键
                                Boolean force = false;
                                // Keys are matched over the whole map. force uses
                                // Boolean.parseBoolean, so any value other than "true", ignoring
                                // case, counts as false, and a missing key leaves force false.
                                if (attachedData != null) {
                                    for (Map.Entry<String, String> entry : attachedData.entrySet()) {
                                        if ("force".equals(entry.getKey())) {
                                            boolean forcedTemp = Boolean.parseBoolean(entry.getValue());
                                            force = forcedTemp;
                                        }
                                        if ("operationAgentName".equals(entry.getKey())) {
                                            operationAgentName = entry.getValue();
                                        }
                                    }
                                }
                                if (force) {
                                    String forceTip1 = getResources().getString(R.string.call_force_offline);
                                    // The tip template's #name# and #status# placeholders are
                                    // filled by plain string replacement; an absent
                                    // operationAgentName leaves the name empty.
                                    String forceTip2 = getResources().getString(R.string.call_force_tip).replace("#name#", operationAgentName);
                                    forceTip2 = forceTip2.replace("#status#", getResources().getString(R.string.sobot_custom_offline));
                                    showTipFloat(forceTip1, forceTip2, 0);

                                }
                            }
                        } else if ("EventRinging".equals(stompMessageID) || "EventDialing".equals(stompMessageID)) {
                            // 正在呼入呼出根据类型打开页面  来电  或者内呼  去电
                            arrangeDuration = 0;

                            // A ringing or dialing event resets the countdown, opens the call
                            // screen for callType 1, and, when the app is in the background, fills
                            // and shows the incoming-call notice window from the event's attached
                            // data.
                            if (callType == 1) {
                                intent = CallStatusActivity.initCallMeIntent(getApplicationContext(), "");
                                // For callType 1 the screen opens only in SDK model type 0, and
                                // the message id, content and callType go with it as extras.
                                if (CallSharedPreferencesUtils.getInstance(SobotJanusService.this).get("sp_key_sdk_model_type", 0) == 0) {
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.putExtra("stompMessageID", stompMessageID);
                                    intent.putExtra("stompMessageContent", content);
                                    intent.putExtra("inComingcallType", callType);
                                    startActivity(intent);
                                }
                            }

                            // The notice window is built only while the app is in the background;
                            // in the foreground no window appears here.
                            if (!MyActivityLifeCycle.getInstance().isForground()) {
                                SobotLogUtils.d("显示启动浮窗来电");
                                SobotCallEvent sobotCallEvent = SobotGsonUtil.jsonToBean(content, SobotCallEvent.class);
                                if (sobotCallEvent != null) {

                                    Map<String, String> attachedData = sobotCallEvent.getAttachedData();
                                    // The start time is taken when the event arrives and passed to
                                    // the call screen on a tap, so durations count from the
                                    // notice, not from the tap.
                                    long callDurationStart = System.currentTimeMillis();
                                    String customerNick = "";
                                    String customerProvanceName = "";
                                    String customerCity = "";
                                    String customerPhone = "";
                                    // 遍历map中的键
                                    if (attachedData != null) {
                                        for (Map.Entry<String, String> entry : attachedData.entrySet()) {
                                            if ("customerNick".equals(entry.getKey())) {

                                                customerNick = entry.getValue();


                                            }
                                            if ("_otherAgentName".equals(entry.getKey())) {
                                                _otherAgentName = entry.getValue();
                                            }
                                            if ("customerProvince".equals(entry.getKey())) {
                                                customerProvanceName = entry.getValue();
                                            }
                                            if ("customerCity".equals(entry.getKey())) {
                                                customerCity = entry.getValue();
                                            }
                                        }
                                    }
                                    // An empty nick falls back to the unknown-customer string;
                                    // further down, an Internal call type replaces it with
                                    // _otherAgentName even if that is empty.
                                    if (SobotStringUtils.isEmpty(customerNick)) {
                                        customerNick = getResources().getString(R.string.call_unknown_customer);
                                    }
                                    // Province and city are joined as Province-City; with only one
                                    // of them, that one is shown; with neither, the address is
                                    // empty. For example province A and city B give "A-B", and
                                    // only city B gives "B".
                                    if (!TextUtils.isEmpty(customerProvanceName) && !TextUtils.isEmpty(customerCity)) {
                                        customerProvanceName = customerProvanceName + "-" + customerCity;
                                    } else if (TextUtils.isEmpty(customerProvanceName)) {
                                        if (!TextUtils.isEmpty(customerCity)) {
                                            customerProvanceName = customerCity;
                                        } else {
                                            customerProvanceName = "";
                                        }
                                    }
                                    if ("Internal".equals(SobotStringUtils.checkStringIsNull(sobotCallEvent.getCallType()))) {
                                        // 内呼来电 显示坐席
                                        customerNick = _otherAgentName;
                                    }
                                    // otherDN, when present, is shown as the customer number;
                                    // otherwise the number field stays empty.
                                    if (!SobotStringUtils.isEmpty(sobotCallEvent.getOtherDN())) {
                                        // 需要拼接到显示号码去
                                        customerPhone = sobotCallEvent.getOtherDN();
                                    }

                                    // 启动一个来电提示窗口
                                    if (FloatingWindowPermissionUtil.hasSuspendedWindowPermission(getApplicationContext())) {

                                        // Needs overlay permission, otherwise no notice appears.
                                        // An existing notice is reused and shown; otherwise one is
                                        // built at 1% from the left, 2% from the top and 99% of
                                        // the screen width, shown on the desktop.
                                        IFloatWindow iFloatWindow = SobotFloatWindow.get("call_float_incoming_notice");
                                        if (iFloatWindow != null) {
                                            iFloatWindow.show();
                                        } else {
                                            SobotFloatWindow
                                                    .with(getApplicationContext())
                                                    .setView(R.layout.call_float_incoming_notice)
                                                    .setTag("call_float_incoming_notice")
                                                    .setX(0, 0.01f)
                                                    .setY(1, 0.02f)  // 距离顶部2%
                                                    .setWidth(0, 0.99f)  // 宽度99%
                                                    .setMoveType(1)// 固定在屏幕内
                                                    .setDesktopShow(true)     // 桌面是否显示浮窗
                                                    .build();
                                            if (SobotFloatWindow.get("call_float_incoming_notice") != null) {
                                                SobotFloatWindow.get("call_float_incoming_notice").show();
                                            }
                                        }


                                        // The window is looked up again after build, and its views
                                        // are filled in place, so a reused notice shows the newest
                                        // caller.
                                        View view = SobotFloatWindow.get("call_float_incoming_notice").getView();
                                        if (view != null) {
                                            ImageView iv_logo = view.findViewById(R.id.iv_logo);
                                            // A result of 0 from getAppIcon means no icon was
                                            // found, and the logo is hidden instead.
                                            int appIcon = CommonUtils.getAppIcon(getApplicationContext(), CommonUtils.getPackageName(getApplicationContext()));
                                            if (appIcon != 0) {
                                                iv_logo.setVisibility(View.VISIBLE);
                                                iv_logo.setImageResource(CommonUtils.getAppIcon(getApplicationContext(), CommonUtils.getPackageName(getApplicationContext())));
                                            } else {
                                                iv_logo.setVisibility(View.GONE);
                                            }
                                            // 客户昵称
                                            TextView tv_customer_nick = view.findViewById(R.id.tv_customer_nick);
                                            // 接听电话
                                            TextView tv_accept = view.findViewById(R.id.tv_accept);
                                            // 拒绝电话
                                            TextView tv_hung = view.findViewById(R.id.tv_hung);
                                            // 客户电话号码
                                            TextView tv_customer_no = view.findViewById(R.id.tv_customer_no);
                                            // 客户地址
                                            TextView tv_address = view.findViewById(R.id.tv_address);

                                            if (callType == 1) {// 呼出不显示接听按钮 直接点击窗口可进入
                                                tv_accept.setVisibility(View.GONE);
                                                tv_hung.setVisibility(View.GONE);
                                            }
                                            // 获取来电信息  拼接来电显示
                                            tv_customer_nick.setText(SobotStringUtils.checkStringIsNull(customerNick));

                                            tv_customer_no.setText(SobotStringUtils.checkStringIsNull(customerPhone));
                                            // 获取客户地址
                                            tv_address.setText(SobotStringUtils.checkStringIsNull(customerProvanceName));

                                            // Tapping the body opens the call screen with the
                                            // event, the last JSEP and the start time, marked as
                                            // incoming type 1, then destroys the notice.
                                            view.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Intent intent = CallStatusActivity.initCallMeIntent(getApplicationContext(), "");
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    intent.putExtra("stompMessageID", stompMessageID);
                                                    intent.putExtra("stompMessageContent", content);
                                                    intent.putExtra("incomimgJsep", jsepStr);
                                                    intent.putExtra("callDurationStart", callDurationStart);
                                                    intent.putExtra("inComingcallType", 1);
                                                    startActivity(intent);
                                                    if (SobotFloatWindow.get("call_float_incoming_notice") != null) {
                                                        SobotFloatWindow.destroy("call_float_incoming_notice");
                                                    }
                                                }
                                            });
                                            // 自动接听
                                            tv_accept.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // Accept sends the same extras as the body tap plus
                                                    // isAutoAccept set to true, then destroys the
                                                    // notice.
                                                    Intent intent = CallStatusActivity.initCallMeIntent(getApplicationContext(), "");
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    intent.putExtra("stompMessageID", stompMessageID);
                                                    intent.putExtra("stompMessageContent", content);
                                                    intent.putExtra("inComingcallType", 1);
                                                    intent.putExtra("incomimgJsep", jsepStr);
                                                    intent.putExtra("callDurationStart", callDurationStart);
                                                    intent.putExtra("isAutoAccept", true);
                                                    startActivity(intent);
                                                    if (SobotFloatWindow.get("call_float_incoming_notice") != null) {
                                                        SobotFloatWindow.destroy("call_float_incoming_notice");
                                                    }
                                                }
                                            });
                                            // 拒绝电话
                                            tv_hung.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // Reject hangs up through the call open API with no
                                                    // result callback, then destroys the notice without
                                                    // waiting for the hangup to finish.
                                                    SobotCallOpenApi.hangup(getApplicationContext(), null);
                                                    if (SobotFloatWindow.get("call_float_incoming_notice") != null) {
                                                        SobotFloatWindow.destroy("call_float_incoming_notice");
                                                    }
                                                }
                                            });


                                        }
                                    }
                                }
                            }
                        } else if ("EventEstablished".equals(stompMessageID)) {
                            // 通话建立   更新窗口中的状态
                            stopRinging();
                            // On EventEstablished the play category is switched with false, the
                            // call_status window shows the in-call text, and the JSON call model
                            // in its tv_data is rewritten. In the background with callType 1, an
                            // existing notice turns into a tap-to-open banner.
                            SobotCallOpenApi.changedPlayCategory(getApplicationContext(), false, null);
                            // 更新窗口中的 状态
                            IFloatWindow fw = SobotFloatWindow.get("call_status");

                            if (fw != null) {
                                View view = fw.getView();
                                if (view != null) {
                                    // 显示通话状态
                                    TextView tv_call_statue = view.findViewById(R.id.tv_call_statue);
                                    if (tv_call_statue != null) {
                                        tv_call_statue.setText(getResources().getString(R.string.sobot_custom_tonghuazhong));
                                    }

                                    // 修改data条件
                                    TextView tv_data = view.findViewById(R.id.tv_data);
                                    // tv_data holds the call model as JSON text; it is parsed,
                                    // updated and written back, so later readers of that view see
                                    // status 4, restarted timers and the call ids. An empty
                                    // tv_data is left unchanged.
                                    if (tv_data != null && !SobotStringUtils.isEmpty(tv_data.getText().toString())) {
                                        String sobottext = tv_data.getText().toString();
                                        CallCurrentStatusModel callCurrentStatusModel = (CallCurrentStatusModel) SobotGsonUtil.jsonToBean(sobottext, CallCurrentStatusModel.class);
                                        if (callCurrentStatusModel != null) {
                                            callCurrentStatusModel.setCurrentStatus(4);
                                            // The call, user and third-party timers all restart at
                                            // the same instant, the time this event is handled.
                                            long currentTimeMillis1 = System.currentTimeMillis();
                                            callCurrentStatusModel.setCurrentCallDuration(currentTimeMillis1);
                                            callCurrentStatusModel.setCurrentUserDuration(currentTimeMillis1);
                                            callCurrentStatusModel.setCurrentThirdDuration(currentTimeMillis1);

                                            SobotCallEvent sobotCallEvent = SobotGsonUtil.jsonToBean(content, SobotCallEvent.class);
                                            if (sobotCallEvent != null) {
                                                callCurrentStatusModel.setCallType(SobotStringUtils.checkStringIsNull(sobotCallEvent.getCallType()));
                                                callCurrentStatusModel.setCallId(SobotStringUtils.checkStringIsNull(sobotCallEvent.getCallID()));
                                                Map<String, String> attachedData = sobotCallEvent.getAttachedData();
                                                if (attachedData != null) {
                                                    // 遍历map中的键
                                                    for (Map.Entry<String, String> entry : attachedData.entrySet()) {
                                                        if ("_otherAgentName".equals(entry.getKey())) {
                                                            callCurrentStatusModel.set_otherAgentName(SobotStringUtils.checkStringIsNull(entry.getValue()));
                                                        }
                                                    }
                                                }
                                                String otherDNRole = sobotCallEvent.getOtherDNRole();

                                                // When the other party's role is ConsultBy, the
                                                // status becomes 5 and the third-party timer is set
                                                // again.
                                                if (!TextUtils.isEmpty(otherDNRole) && otherDNRole.equals(CallStage.ConsultBy.getValue())) {
                                                    callCurrentStatusModel.setCurrentStatus(5);
                                                    callCurrentStatusModel.setCurrentThirdDuration(System.currentTimeMillis());
                                                }
                                            }
                                        }
                                        String text1 = SobotGsonUtil.beanToJson(callCurrentStatusModel);
                                        if (tv_data != null && !SobotStringUtils.isEmpty(text1)) {
                                            tv_data.setText(text1);
                                        }
                                    }
                                }
                            }
                            //后台展示浮窗
                            if (!MyActivityLifeCycle.getInstance().isForground() && callType == 1) {
                                SobotLogUtils.d("显示启动浮窗通话中");
                                if (FloatingWindowPermissionUtil.hasSuspendedWindowPermission(getApplicationContext())) {

                                    // Only a notice window that already exists is converted here;
                                    // none is created by this branch.
                                    IFloatWindow iFloatWindow = SobotFloatWindow.get("call_float_incoming_notice");
                                    if (iFloatWindow != null) {
                                        View view = iFloatWindow.getView();

                                        if (view != null) {
                                            ImageView iv_logo = view.findViewById(R.id.iv_logo);
                                            int appIcon = CommonUtils.getAppIcon(getApplicationContext(), CommonUtils.getPackageName(getApplicationContext()));
                                            if (appIcon != 0) {
                                                iv_logo.setVisibility(View.VISIBLE);
                                                iv_logo.setImageResource(CommonUtils.getAppIcon(getApplicationContext(), CommonUtils.getPackageName(getApplicationContext())));
                                            } else {
                                                iv_logo.setVisibility(View.GONE);
                                            }
                                            // 点击窗口可以进入
                                            TextView tv_accept = view.findViewById(R.id.tv_accept);
                                            TextView tv_hung = view.findViewById(R.id.tv_hung);
                                            TextView tv_customer_nick = view.findViewById(R.id.tv_customer_nick);
                                            TextView tv_customer_no = view.findViewById(R.id.tv_customer_no);
                                            TextView tv_address = view.findViewById(R.id.tv_address);

                                            // A tap opens the call screen with the customer text
                                            // currently shown in the notice, and both
                                            // callDurationStart and currentCallDuration set to the
                                            // moment of the tap.
                                            view.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    long callDurationStart = System.currentTimeMillis();
                                                    Intent intent = CallStatusActivity.initCallMeIntent(getApplicationContext(), "");
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    long currentCallDuration = System.currentTimeMillis();
                                                    intent.putExtra("stompMessageID", stompMessageID);
                                                    intent.putExtra("stompMessageContent", content);
                                                    intent.putExtra("incomimgJsep", jsepStr);
                                                    intent.putExtra("callDurationStart", callDurationStart);
                                                    intent.putExtra("inComingcallType", 1);
                                                    intent.putExtra("customerNick", tv_customer_nick != null ? tv_customer_nick.getText().toString() : "");
                                                    intent.putExtra("customerPhone", tv_customer_no != null ? tv_customer_no.getText().toString() : "");
                                                    intent.putExtra("customerAddress", tv_address != null ? tv_address.getText().toString() : "");
                                                    intent.putExtra("currentCallDuration", currentCallDuration);
                                                    startActivity(intent);
                                                    if (SobotFloatWindow.get("call_float_incoming_notice") != null) {
                                                        SobotFloatWindow.destroy("call_float_incoming_notice");
                                                    }
                                                }
                                            });
                                            // Accept and reject are hidden, leaving a tap on the
                                            // window as the only action.
                                            tv_accept.setVisibility(View.GONE);
                                            tv_hung.setVisibility(View.GONE);
                                        }


                                        iFloatWindow.show();
                                    }
                                }
                            }

                        } else if ("EventPartyChanged".equals(stompMessageID)) {
                            // On EventPartyChanged a third-party role of ConferenceBy sets status
                            // 6 and TransferBy sets 7; any other role leaves the model as parsed,
                            // and it is still written back to tv_data.
                            stopRinging();
                            // 更新窗口中的 状态
                            IFloatWindow fw = SobotFloatWindow.get("call_status");

                            if (fw != null) {
                                View view = fw.getView();
                                // 修改data条件
                                TextView tv_data = view.findViewById(R.id.tv_data);
                                if (tv_data != null && !SobotStringUtils.isEmpty(tv_data.getText().toString())) {
                                    String sobottext = tv_data.getText().toString();
                                    CallCurrentStatusModel callCurrentStatusModel = (CallCurrentStatusModel) SobotGsonUtil.jsonToBean(sobottext, CallCurrentStatusModel.class);
                                    if (callCurrentStatusModel != null) {

                                        SobotCallEvent sobotCallEvent = SobotGsonUtil.jsonToBean(content, SobotCallEvent.class);
                                        if (sobotCallEvent != null) {
                                            String thirdDNRole = sobotCallEvent.getThirdDNRole();
                                            if (!TextUtils.isEmpty(thirdDNRole)) {
                                                if (thirdDNRole.equals(CallStage.ConferenceBy.getValue())) {
                                                    callCurrentStatusModel.setCurrentStatus(6);
                                                }
                                                if (thirdDNRole.equals(CallStage.TransferBy.getValue())) {
                                                    callCurrentStatusModel.setCurrentStatus(7);
                                                }
                                            }
                                        }
                                    }
                                    String text1 = SobotGsonUtil.beanToJson(callCurrentStatusModel);
                                    if (tv_data != null && !SobotStringUtils.isEmpty(text1)) {
                                        tv_data.setText(text1);
                                    }
                                }
                            }

                        } else if ("EventPartyDeleted".equals(stompMessageID)) {
                            // On EventPartyDeleted a DeletedBy role sets status 7 and BargeinTo
                            // sets status 4; other roles leave the status as it was.
                            stopRinging();
                            IFloatWindow fw = SobotFloatWindow.get("call_status");

                            if (fw != null) {
                                View view = fw.getView();
                                // 修改data条件
                                TextView tv_data = view.findViewById(R.id.tv_data);
                                if (tv_data != null && !SobotStringUtils.isEmpty(tv_data.getText().toString())) {
                                    String sobottext = tv_data.getText().toString();
                                    CallCurrentStatusModel callCurrentStatusModel = (CallCurrentStatusModel) SobotGsonUtil.jsonToBean(sobottext, CallCurrentStatusModel.class);
                                    if (callCurrentStatusModel != null) {

                                        SobotCallEvent sobotCallEvent = SobotGsonUtil.jsonToBean(content, SobotCallEvent.class);
                                        if (sobotCallEvent != null) {
                                            String thirdDNRole = sobotCallEvent.getThirdDNRole();
                                            if (!TextUtils.isEmpty(thirdDNRole)) {
                                                if (thirdDNRole.equals(CallStage.DeletedBy.getValue())) {
                                                    callCurrentStatusModel.setCurrentStatus(7);
                                                } else if (thirdDNRole.equals(CallStage.BargeinTo.getValue())) {
                                                    callCurrentStatusModel.setCurrentStatus(4);
                                                }
                                            }
                                        }
                                    }
                                    String text1 = SobotGsonUtil.beanToJson(callCurrentStatusModel);
                                    if (tv_data != null && !SobotStringUtils.isEmpty(text1)) {
                                        tv_data.setText(text1);
                                    }
                                }
                            }

                        } else if ("EventPartyAdded".equals(stompMessageID)) {
                            // On EventPartyAdded the added agent's name comes from
                            // _otherAgentName; the model records it, restarts the third-party
                            // timer and takes status 9, and a tip formats that name into the
                            // joined-third-party template.
                            stopRinging();
                            String otherAgentName = "";
                            SobotCallEvent sobotCallEvent = SobotGsonUtil.jsonToBean(content, SobotCallEvent.class);
                            if (sobotCallEvent != null) {
                                Map<String, String> attachedData = sobotCallEvent.getAttachedData();

                                // 遍历map中的键
                                if (attachedData != null) {
                                    for (Map.Entry<String, String> entry : attachedData.entrySet()) {
                                        if ("_otherAgentName".equals(entry.getKey())) {
                                            otherAgentName = entry.getValue();
                                        }
                                    }
                                }
                            }
                            // 更新窗口中的 状态
                            IFloatWindow fw = SobotFloatWindow.get("call_status");

                            if (fw != null) {
                                View view = fw.getView();
                                // 修改data条件
                                TextView tv_data = view.findViewById(R.id.tv_data);
                                if (tv_data != null && !SobotStringUtils.isEmpty(tv_data.getText().toString())) {
                                    String sobottext = tv_data.getText().toString();
                                    CallCurrentStatusModel callCurrentStatusModel = (CallCurrentStatusModel) SobotGsonUtil.jsonToBean(sobottext, CallCurrentStatusModel.class);
                                    if (callCurrentStatusModel != null) {
                                        callCurrentStatusModel.set_otherAgentName(otherAgentName);
                                        callCurrentStatusModel.setCurrentThirdDuration(System.currentTimeMillis());
                                        callCurrentStatusModel.setCurrentStatus(9);
                                    }
                                    String text1 = SobotGsonUtil.beanToJson(callCurrentStatusModel);
                                    if (tv_data != null && !SobotStringUtils.isEmpty(text1)) {
                                        tv_data.setText(text1);
                                    }
                                }
                            }

                            String intrusion_tips_recordings1_call = getResources().getString(R.string.call_str_intrusion_call);
                            String formatString = getResources().getString(R.string.call_str_joined_third_party);
                            String panel_recordings2 = String.format(formatString, SobotStringUtils.checkStringIsNull(otherAgentName));
                            showTipFloat(intrusion_tips_recordings1_call, panel_recordings2, 0);

                        } else if ("EventDelayCallAfterWork".equals(stompMessageID)) {
                            // Adds 60 seconds to the running countdown and toasts the extension;
                            // for example 12 seconds left becomes 72, and the next tick shows 71.
                            arrangeDuration += 60;
                            String sobot_call_extend = getResources().getString(R.string.call_str_extend_tip);
                            String formatted_sobot_call_extend = String.format(sobot_call_extend, "60");
                            SobotToastUtil.showCustomToast(SobotJanusService.this, formatted_sobot_call_extend);
                        } else if ("EventReleased".equals(stompMessageID)) {
                            // On release the peer connection closes and the play category is
                            // reset. A positive wrap-up length starts the countdown window,
                            // otherwise call_status closes. It also warns when the call was
                            // intercepted, posts campaignRecordId and bridgeUepoch on
                            // sobot_action_call_released, and closes the incoming notice.
                            stopRinging();
                            if (peerConnection != null) {
                                peerConnection.close();
                                peerConnection = null;
                            }
                            SobotCallOpenApi.changedPlayCategory(SobotJanusService.this, false, null);
                            // 有话后处理时长则展示倒计时窗口，否则关闭窗口
                            SobotCallEvent sobotCallEvent = SobotGsonUtil.jsonToBean(content, SobotCallEvent.class);
                            if (sobotCallEvent != null) {
                                wrapUpDuration = sobotCallEvent.getWrapUpDuration();
                                arrangeDuration = sobotCallEvent.getWrapUpDuration();
                                // For example a wrap-up of 30 shows 30 seconds and then counts
                                // down to 0; a wrap-up of 0 resets the countdown and closes
                                // call_status at once.
                                if (sobotCallEvent.getWrapUpDuration() > 0) {
                                    showWrapUp();
                                } else {
                                    arrangeDuration = 0;
                                    if (SobotFloatWindow.get("call_status") != null) {
                                        SobotFloatWindow.destroy("call_status");
                                    }
                                }
                                Map<String, String> attachedData = sobotCallEvent.getAttachedData();
                                // 被抢接时提示
                                if (!SobotStringUtils.isEmpty(sobotCallEvent.getThirdDNRole()) && CallStage.InterceptBy.getValue().equals(sobotCallEvent.getThirdDNRole())) {

                                    String sobot_str_be_snatched_tips1_call = getResources().getString(R.string.call_str_be_snatched);
                                    String queueByName = "";
                                    if (attachedData != null) {
                                        for (Map.Entry<String, String> entry : attachedData.entrySet()) {
                                            if ("_thirdAgentName".equals(entry.getKey())) {
                                                queueByName = entry.getValue();
                                            }
                                        }
                                    }
                                    // The interceptor's name prefers the _thirdAgentName attached
                                    // value and falls back to thirdDN when that is missing or
                                    // empty.
                                    if (SobotStringUtils.isEmpty(queueByName)) {
                                        queueByName = sobotCallEvent.getThirdDN();
                                    }
                                    String sobot_str_be_snatched_tips2_call = String.format(getResources().getString(R.string.call_str_be_snatched_tip), SobotStringUtils.checkStringIsNull(queueByName));
                                    showTipFloat(sobot_str_be_snatched_tips1_call, sobot_str_be_snatched_tips2_call, 0);
                                }
                                // 获取campaignid
                                String campaignRecordId = "";
                                if (attachedData != null) {
                                    // 遍历map中的键
                                    for (Map.Entry<String, String> entry : attachedData.entrySet()) {
                                        if ("campaignRecordId".equals(entry.getKey())) {
                                            campaignRecordId = entry.getValue();
                                        }
                                    }
                                }

                                // campaignRecordId is posted as an empty string when the key is
                                // absent; the map is posted in every case where the event parsed.
                                HashMap<String, Object> map = new HashMap<>();
                                map.put("campaignRecordId", campaignRecordId);
                                map.put("bridgeUepoch", sobotCallEvent.getBridgeUepoch());
                                SobotLiveEventBus.get("sobot_action_call_released").post(map);

                            }

                            if (SobotFloatWindow.get("call_float_incoming_notice") != null) {
                                SobotFloatWindow.destroy("call_float_incoming_notice");
                            }


                        } else if ("EventAgentReady".equals(stompMessageID)) {
                            // 坐席变为空闲
                            stopRinging();
                            // On EventAgentReady the login status 1 is stored, any countdown ends,
                            // call_status closes, and a forced-ready tip shows when force is true.
                            CallSharedPreferencesUtils.getInstance(SobotJanusService.this).put("sobot_call_loginStatus", "1");
                            arrangeDuration = 0;

                            if (SobotFloatWindow.get("call_status") != null) {
                                SobotFloatWindow.destroy("call_status");
                            }
                            SobotCallEvent sobotCallEvent = SobotGsonUtil.jsonToBean(content, SobotCallEvent.class);
                            if (sobotCallEvent != null) {
                                // 有值的情况下为强制置闲
                                String operationAgentName = "";
                                Map<String, String> attachedData = sobotCallEvent.getAttachedData();
                                // 遍历map中的键
                                Boolean force = false;
                                if (attachedData != null) {
                                    for (Map.Entry<String, String> entry : attachedData.entrySet()) {
                                        if ("force".equals(entry.getKey())) {
                                            boolean forcedTemp = Boolean.parseBoolean(entry.getValue());
                                            force = forcedTemp;
                                        }
                                        if ("operationAgentName".equals(entry.getKey())) {
                                            operationAgentName = entry.getValue();
                                        }
                                    }
                                }
                                if (force) {
                                    String forceTip1 = getResources().getString(R.string.call_force_online);
                                    String forceTip2 = getResources().getString(R.string.call_force_tip).replace("#name#", operationAgentName);
                                    forceTip2 = forceTip2.replace("#status#", getResources().getString(R.string.sobot_custom_v6_free));
                                    showTipFloat(forceTip1, forceTip2, 0);


                                }
                            }
                        } else if ("EventAgentNotReady".equals(stompMessageID)) {
                            // On EventAgentNotReady a non-empty reason code is stored as the login
                            // status. Code 98 shows the lock tip with subID 1, which in the
                            // background writes the showTipFloat preference instead. A true force
                            // flag shows the forced busy tip.
                            stopRinging();
                            SobotEventAgentLogin sobotEventAgentLogin = SobotGsonUtil.jsonToBean(content, SobotEventAgentLogin.class);
                            if (sobotEventAgentLogin != null) {
                                if (!SobotStringUtils.isEmpty(sobotEventAgentLogin.getReasonCode())) {
                                    CallSharedPreferencesUtils.getInstance(getApplicationContext()).put("sobot_call_loginStatus", SobotStringUtils.checkStringIsNull(sobotEventAgentLogin.getReasonCode()) + "");

                                    // 98 为系统锁定
                                    if ("98".equals(sobotEventAgentLogin.getReasonCode())) {
                                        String forceTip1 = getResources().getString(R.string.call_str_system_Lock);
                                        String forceTip2 = getResources().getString(R.string.call_str_system_Lock_tip);
                                        showTipFloat(forceTip1, forceTip2, 1);
                                    }

                                }

                                Map<String, String> attachedData = sobotEventAgentLogin.getAttachedData();
                                boolean force = false;
                                String operationAgentName = "";
                                if (attachedData != null) {
                                    // 遍历map中的键
                                    for (Map.Entry<String, String> entry : attachedData.entrySet()) {
                                        // Here operationAgentName is checked with else-if; since
                                        // one key can only match one name, the outcome is the same
                                        // as in the other force loops.
                                        if ("force".equals(entry.getKey())) {
                                            boolean forcedTemp = Boolean.parseBoolean(entry.getValue());
                                            force = forcedTemp;
                                        } else if ("operationAgentName".equals(entry.getKey())) {
                                            operationAgentName = entry.getValue();
                                        }
                                    }
                                }
                                if (force) {
                                    String forceTip1 = getResources().getString(R.string.call_force_busy);
                                    String forceTip2 = getResources().getString(R.string.call_force_tip).replace("#name#", operationAgentName);
                                    forceTip2 = forceTip2.replace("#status#", getResources().getString(R.string.sobot_custom_do_not_disturb));
                                    showTipFloat(forceTip1, forceTip2, 0);


                                }
                            }

                        } else if ("EventWebSocketSession".equals(stompMessageID)) {
                            // Handled only for client type SysAppAndroid with a non-empty status
                            // JSON. workStatus, when present, overrides agentState, and the chosen
                            // state selects one of the branches below.
                            if ("SysAppAndroid".equals(clientType) && !TextUtils.isEmpty(status)) {
                                SobotAgentStatusInfo sobotAgentStatusInfo = SobotGsonUtil.jsonToBean(status, SobotAgentStatusInfo.class);
                                if (sobotAgentStatusInfo != null) {
                                    String agentState = "";
                                    if (!SobotStringUtils.isEmpty(sobotAgentStatusInfo.getWorkStatus())) {
                                        // 该字段存在的情况下，取该字段做 坐席状态
                                        agentState = sobotAgentStatusInfo.getWorkStatus();
                                    } else {
                                        agentState = sobotAgentStatusInfo.getAgentState();
                                    }
                                    // 获取通话状态
                                    SobotCallStatusEntity sobotCallStatusEntity = SobotGsonUtil.jsonToBean(callStatusInfo, SobotCallStatusEntity.class);

                                    // callStatusInfo can be empty; the state 4 branch treats a
                                    // null parse result by closing both windows.
                                    if (!SobotStringUtils.isEmpty(agentState)) {
                                        // States 5 and 6 leave everything as it is; an empty state
                                        // does nothing either.
                                        if ("5".equals(agentState) || "6".equals(agentState)) {
                                            // 5、6 状态不处理
                                        } else if ("7".equals(agentState) || "8".equals(agentState)) {
                                            //通话中
                                            stopRinging();
                                            // States 7 and 8 stop ringing, set the in-call text on
                                            // call_status, and set status 4 in its tv_data model.
                                            IFloatWindow floatWindow = SobotFloatWindow.get("call_status");
                                            if (floatWindow != null) {
                                                View view = floatWindow.getView();
                                                if (view != null) {

                                                    TextView tv_call_statue = view.findViewById(R.id.tv_call_statue);
                                                    if (tv_call_statue != null) {
                                                        tv_call_statue.setText(getResources().getString(R.string.sobot_custom_tonghuazhong));
                                                    }

                                                    // 修改data条件
                                                    TextView tv_data = view.findViewById(R.id.tv_data);
                                                    if (tv_data != null && !SobotStringUtils.isEmpty(tv_data.getText().toString())) {
                                                        String sobottext = tv_data.getText().toString();
                                                        CallCurrentStatusModel callCurrentStatusModel = (CallCurrentStatusModel) SobotGsonUtil.jsonToBean(sobottext, CallCurrentStatusModel.class);
                                                        if (callCurrentStatusModel != null) {
                                                            callCurrentStatusModel.setCurrentStatus(4);
                                                        }
                                                        String text1 = SobotGsonUtil.beanToJson(callCurrentStatusModel);
                                                        if (tv_data != null && !SobotStringUtils.isEmpty(text1)) {
                                                            tv_data.setText(text1);
                                                        }
                                                    }
                                                }
                                            }
                                        } else if ("98".equals(agentState)) {
                                            // 系统锁定
                                            stopRinging();
                                            // State 98 ends the call, shows the lock tip with
                                            // subID 0 so no preference is written, and closes both
                                            // windows.
                                            if (peerConnection != null) {
                                                peerConnection.close();
                                                peerConnection = null;
                                            }
                                            String forceTip1 = getResources().getString(R.string.call_str_system_Lock);
                                            String forceTip2 = getResources().getString(R.string.call_str_system_Lock_tip);
                                            showTipFloat(forceTip1, forceTip2, 0);
                                            // 关闭浮窗
                                            if (SobotFloatWindow.get("call_status") != null) {
                                                SobotFloatWindow.destroy("call_status");
                                            }
                                            if (SobotFloatWindow.get("call_float_incoming_notice") != null) {
                                                SobotFloatWindow.destroy("call_float_incoming_notice");
                                            }
                                        } else if ("4".equals(agentState)) {
                                            //话后处理
                                            stopRinging();
                                            // State 4 closes the connection. The countdown resumes
                                            // only when both the wrap-up length and the remaining
                                            // time are above 0, starting from the remaining time;
                                            // for example a wrap-up of 60 with 25 left shows 25.
                                            if (peerConnection != null) {
                                                peerConnection.close();
                                                peerConnection = null;
                                            }
                                            // With no parsable call status, both call windows
                                            // close instead of showing the countdown.
                                            if (sobotCallStatusEntity != null) {
                                                if (sobotCallStatusEntity.getWrapUpDuration() > 0 && sobotCallStatusEntity.getAcwRemainTime() > 0) {
                                                    wrapUpDuration = sobotCallStatusEntity.getWrapUpDuration();
                                                    arrangeDuration = sobotCallStatusEntity.getAcwRemainTime();
                                                    showWrapUp();
                                                } else {
                                                    if (SobotFloatWindow.get("call_status") != null) {
                                                        SobotFloatWindow.destroy("call_status");
                                                    }
                                                }
                                            } else {
                                                if (SobotFloatWindow.get("call_status") != null) {
                                                    SobotFloatWindow.destroy("call_status");
                                                }
                                                if (SobotFloatWindow.get("call_float_incoming_notice") != null) {
                                                    SobotFloatWindow.destroy("call_float_incoming_notice");
                                                }
                                            }
                                        } else {
                                            // 其他状态，停止电话振铃
                                            stopRinging();
                                            // Any other non-empty state ends the call and closes
                                            // both call windows.
                                            if (peerConnection != null) {
                                                peerConnection.close();
                                                peerConnection = null;
                                            }
                                            if (SobotFloatWindow.get("call_status") != null) {
                                                SobotFloatWindow.destroy("call_status");
                                            }
                                            if (SobotFloatWindow.get("call_float_incoming_notice") != null) {
                                                SobotFloatWindow.destroy("call_float_incoming_notice");
                                            }


                                        }

                                    }
                                }
                            }
                        } else if ("EventUnreachable".equals(stompMessageID)) {
                            // 号码拨打错误
                            String call_tip1 = getResources().getString(R.string.call_str_tip);
                            // EventUnreachable shows a generic tip about a wrong number, using
                            // subID 0.
                            String call_tip2 = getResources().getString(R.string.call_str_telephone_strip_error);
                            showTipFloat(call_tip1, call_tip2, 0);
                        }
                    }


                }

            }
        };

        // observeForever keeps the observer active without a lifecycle owner, so it receives
        // messages for the service's whole life until onDestroy removes it.
        SobotLiveEventBus.get("receive_stomp_msg", CallStompMsgModel.class).observeForever(stompMsgObserver);
    }

    /**
     * Notification id used by both startForeground calls in AssistServiceConnection, so the
     * helper's stopForeground removes the same notification.
     */
    private final int PID = 99998;
    /**
     * Non-null only while the helper binding is pending; onServiceConnected unbinds and clears it.
     */
    private AssistServiceConnection mAssistConnection;

    /**
     * 展示话后处理倒计时窗口
     */
    private void showWrapUp() {
        // Shows or reuses call_status as an after-call countdown panel. Without overlay permission
        // nothing shows and the countdown does not run. The panel starts collapsed with only
        // complete visible, and the expand arrow shows only with the extend or set-busy
        // permission.
        if (FloatingWindowPermissionUtil.hasSuspendedWindowPermission(getApplicationContext())) {
            IFloatWindow iFloatWindow = SobotFloatWindow.get("call_status");

            if (iFloatWindow != null) {
                // A window away from the left edge is moved back to 73% of the screen width, the
                // same place a new window uses.
                if (iFloatWindow.getX() > 0) {
                    iFloatWindow.updateX(0, 0.73f);
                }
                iFloatWindow.show();
            } else {
                SobotFloatWindow
                        .with(getApplicationContext())
                        .setView(R.layout.call_float_window)
                        .setTag("call_status")
                        .setX(0, 0.73f)
                        .setY(1, 0.2f)     //屏幕高度 20% 的位置
                        .setMoveType(3)
                        .setMoveStyle(500, new BounceInterpolator())
                        .setDesktopShow(true)     // 桌面是否显示浮窗
                        .build();
                if (SobotFloatWindow.get("call_status") != null) {
                    SobotFloatWindow.get("call_status").show();
                }
            }
            // Fetched after build; the views are reconfigured on each call, which also replaces
            // every click listener set by an earlier call.
            View view = SobotFloatWindow.get("call_status").getView();


            ImageView iv_call = view.findViewById(R.id.iv_call);
            iv_call.setVisibility(View.GONE);

            TextView tv_call_statue = view.findViewById(R.id.tv_call_statue);
            TextView tv_complete = view.findViewById(R.id.tv_complete);
            TextView tv_extend = view.findViewById(R.id.tv_extend);
            TextView tv_set_busy = view.findViewById(R.id.tv_set_busy);
            ImageView tv_up = view.findViewById(R.id.iv_expand);
            // The first text shows the full arrangeDuration, for example 30 seconds; the first
            // decrement happens one second later.
            tv_complete.setVisibility(View.VISIBLE);
            tv_extend.setVisibility(View.GONE);
            tv_set_busy.setVisibility(View.GONE);

            // 显示初始倒计时
            tv_call_statue.setText(getResources().getString(R.string.sobot_call_finishing) + " " + arrangeDuration + getResources().getString(R.string.sobot_call_second));

            // 有延长或设置忙碌权限时才显示展开按钮
            if ((CallPermissionManager.isHasPermission("app-cccv6-dht-yczlsc")) || (CallPermissionManager.isHasPermission("app-cccv6-dht-jszlbzm"))) {
                tv_up.setVisibility(View.VISIBLE);
            } else {
                tv_up.setVisibility(View.GONE);
            }

            // 定时修改文本
            String finishTip = getResources().getString(R.string.sobot_call_finishing);
            String second = getResources().getString(R.string.sobot_call_second);
            // The countdown ticks once a second from arrangeDuration. For example, 3 shows 2, 1
            // and 0, then closes the window. Other code that sets arrangeDuration to 0, such as
            // complete, set busy or a new ringing event, ends it at the next tick. Any countdown
            // still pending on the handler is cleared first, so only one chain runs at a time.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // temptime keeps the displayed number at 0 when the count is already 0, for
                    // example after complete or set busy reset it.
                    int temptime = 0;
                    if (arrangeDuration > 0) {
                        --arrangeDuration;
                        temptime = arrangeDuration;

                    } else {
                        temptime = 0;
                    }
                    tv_call_statue.setText(finishTip + " " + temptime + second);
                    SobotLogUtils.i("会话小结倒计时：" + arrangeDuration);
                    // 如果计时结束，则关闭窗口
                    if (arrangeDuration == 0) {
                        if (SobotFloatWindow.get("call_status") != null) {
                            SobotFloatWindow.destroy("call_status");
                        }
                        mHandler.removeCallbacks(this);
                    } else {
                        // 1 秒后继续倒计时
                        mHandler.postDelayed(this, 1000);
                    }
                }
            }, 1000);

            // 默认收起
            tv_up.setTag(0);

            // The tag tracks expansion, 0 collapsed and 1 expanded. Expanding shows extend and set
            // busy only with their permissions; collapsing hides both, leaving complete.
            tv_up.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if ((int) tv_up.getTag() == 0) {
                        tv_complete.setVisibility(View.VISIBLE);
                        tv_up.setVisibility(View.VISIBLE);
                        tv_up.setImageResource(R.drawable.icon_call_arraw_up);
                        tv_up.setTag(1);
                        if (CallPermissionManager.isHasPermission("app-cccv6-dht-yczlsc")) {
                            tv_extend.setVisibility(View.VISIBLE);
                        } else {
                            tv_extend.setVisibility(View.GONE);
                        }
                        if (CallPermissionManager.isHasPermission("app-cccv6-dht-jszlbzm")) {
                            tv_set_busy.setVisibility(View.VISIBLE);
                        } else {
                            tv_set_busy.setVisibility(View.GONE);
                        }

                    } else {
                        tv_complete.setVisibility(View.VISIBLE);
                        tv_extend.setVisibility(View.GONE);
                        tv_set_busy.setVisibility(View.GONE);
                        tv_up.setVisibility(View.VISIBLE);
                        tv_up.setImageResource(R.drawable.icon_call_arraw_down);
                        tv_up.setTag(0);
                    }
                }
            });

            // Complete zeroes the countdown first, so the next tick closes the window even if the
            // request is slow; the callback destroys the window whatever the result code.
            tv_complete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 结束话后处理
                    arrangeDuration = 0;
                    SobotCallOpenApi.finishCallAfterWork(getApplicationContext(), new SobotResultBlock() {
                        @Override
                        public void resultBolok(SobotResultCode code, String message, Object obj) {

                            if (SobotFloatWindow.get("call_status") != null) {
                                SobotFloatWindow.destroy("call_status");
                            }
                        }
                    });
                }
            });

            // Extend requests 60 more seconds; the visible countdown changes only when the
            // EventDelayCallAfterWork message arrives and adds them.
            tv_extend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 延长话后处理
                    SobotCallOpenApi.delayCallAfterWork(getApplicationContext(), 60, new SobotResultBlock() {
                        @Override
                        public void resultBolok(SobotResultCode code, String message, Object obj) {
                        }
                    });
                }
            });
            // Set busy requests not-ready with reason "2", zeroes the countdown, and destroys the
            // window in the callback whatever the result code.
            tv_set_busy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 设置忙碌
                    arrangeDuration = 0;
                    SobotCallOpenApi.agentNotReady(getApplicationContext(), "2", new SobotResultBlock() {
                        @Override
                        public void resultBolok(SobotResultCode code, String message, Object obj) {
                            if (SobotFloatWindow.get("call_status") != null) {
                                SobotFloatWindow.destroy("call_status");
                            }

                        }
                    });
                }
            });

            // The panel body has no click action while the countdown is shown.
            view.setOnClickListener(null);
        }

    }

    /**
     * Shows a two-line tip in the shared call_tip_float window. In the background nothing shows,
     * and subID 1 records a showTipFloat flag in preferences. Without overlay permission a long
     * toast shows the message, or the title when the message is empty.
     */
    private void showTipFloat(String mMessageTop, String mMessage, int subID) {
        if (!MyActivityLifeCycle.getInstance().isForground()) {

            if (subID == 1) {
                CallSharedPreferencesUtils.getInstance(this).put("showTipFloat", true);
            }
            // 页面在后台时不弹窗
            return;
        }
        if (FloatingWindowPermissionUtil.hasSuspendedWindowPermission(getApplicationContext())) {
            IFloatWindow iFloatWindow = SobotFloatWindow.get("call_tip_float");
            // A tip window already on screen is reused, so a newer tip replaces the text of an
            // older one.
            if (iFloatWindow != null) {
                iFloatWindow.show();
            } else {
                SobotFloatWindow
                        .with(getApplicationContext())
                        .setView(R.layout.call_dialog_common_tip)
                        .setTag("call_tip_float")
                        .setX(0, 0.1f)
                        .setY(1, 0.36f)     //屏幕高度 36% 的位置
                        .setWidth(0, 0.8f)                       //以屏幕宽度的比例设置宽度
                        .setMoveType(1)
                        .setDesktopShow(true)     // 桌面是否显示浮窗
                        .build();
                if (SobotFloatWindow.get("call_tip_float") != null) {
                    SobotFloatWindow.get("call_tip_float").show();
                }
            }
            View view = SobotFloatWindow.get("call_tip_float").getView();

            TextView tv_message_top = view.findViewById(R.id.tv_message_top);
            TextView tv_message = view.findViewById(R.id.tv_message);
            tv_message_top.setText(SobotStringUtils.checkStringIsNull(mMessageTop));
            tv_message.setText(SobotStringUtils.checkStringIsNull(mMessage));


            Button btn_cancel = view.findViewById(R.id.btn_cancel);
            // Only the cancel button closes the tip; clicks on the body do nothing.
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (SobotFloatWindow.get("call_tip_float") != null) {
                        SobotFloatWindow.destroy("call_tip_float");
                    }

                }
            });
            view.setOnClickListener(null);
        } else {
            // 没有悬浮窗权限时用吐司提示
            if (!SobotStringUtils.isEmpty(mMessageTop) || !SobotStringUtils.isEmpty(mMessage)) {
                String temp = "";
                // The message wins over the title: title "A" with message "B" toasts "B", and an
                // empty message toasts "A".
                if (!SobotStringUtils.isEmpty(mMessage)) {
                    temp += SobotStringUtils.checkStringIsNull(mMessage);
                } else if (!SobotStringUtils.isEmpty(mMessageTop)) {
                    temp += SobotStringUtils.checkStringIsNull(mMessageTop);
                }

                if (!SobotStringUtils.isEmpty(temp)) {
                    SobotToastUtil.showCustomLongToast(this, temp);
                }
            }

        }
    }

    /**
     * Removes the STOMP observer, clears both flags, disconnects STOMP, unregisters the network
     * receiver and observer, stops ringing, closes the peer connection, shuts down the WebRTC
     * tracer, disconnects Janus and clears the default websocket. An exception ends the remaining
     * teardown early, but super.onDestroy still runs.
     */
    @Override
    public void onDestroy() {
        SobotLogUtils.d("SobotJanusService onDestroy");
        if (stompMsgObserver != null) {

            SobotLiveEventBus.get("receive_stomp_msg", CallStompMsgModel.class).removeObserver(stompMsgObserver);
        }
        try {
            isServiceRunning = false;
            isRegistedSuccess = false;
            if ((null != SobotStompClient.getInstance(this) && SobotStompClient.getInstance(this).isConnected())) {
                SobotStompClient.getInstance(this).disconnect();
            }
            SobotNetStateChangeReceiver.unRegisterObserver(this);
            SobotNetStateChangeReceiver.unRegisterReceiver(getApplicationContext());
            abandonAudioFocus();
            stopRinging();
            if (peerConnection != null) {
                peerConnection.close();
                peerConnection = null;
            }
            PeerConnectionFactory.stopInternalTracingCapture();
            PeerConnectionFactory.shutdownInternalTracer();
            SobotJanusClient.getInstance().disConnect();
            WebSocketHandler.setDefaultWebSocket(null);
        } catch (Exception e) {

        }

        super.onDestroy();
    }

    /**
     * Returns null, so the service can only be started, never bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Nothing happens on loss; reconnecting waits for onNetConnected.
     */
    @Override
    public void onNetDisconnected() {

    }

    /**
     * From the second callback on, and unless callType is 1, reconnects the default websocket and
     * each registered one whose settings ask for reconnect on network change, at most once per
     * 2000 ms. For example a pass at 10000 ms blocks another until after 12000 ms.
     */
    @Override
    public void onNetConnected(NetworkType networkType) {
        if (connectivity_action_count > 0) {
            // 网络切换后重连websocket
            if (callType != 1) {
                long currentTime = Calendar.getInstance().getTimeInMillis();
                // lastConnectivitytime moves only when a reconnect pass runs, so throttled
                // callbacks do not push the window further.
                if ((currentTime - lastConnectivitytime) > 2000) {
                    lastConnectivitytime = currentTime;
                    if (WebSocketHandler.getDefault() != null
                            && WebSocketHandler.getDefault().getSetting()
                            .reconnectWithNetworkChanged()) {
                        WebSocketHandler.getDefault().reconnect();
                    }
                    if (!WebSocketHandler.getAllWebSocket().isEmpty()) {
                        Map<String, SobotWebSocketManager> webSocketManagers = WebSocketHandler
                                .getAllWebSocket();
                        for (String key : webSocketManagers.keySet()) {
                            SobotWebSocketManager manager = webSocketManagers.get(key);
                            if (manager != null
                                    && manager.getSetting()
                                    .reconnectWithNetworkChanged()) {
                                manager.reconnect();
                            }
                        }
                    }
                }
            }
        }
        // Incremented on every callback, including the skipped first one and throttled ones.
        connectivity_action_count += 1;
    }

    /**
     * Static, so other components can check the state without binding; onCreate sets it true and
     * onDestroy sets it false.
     */
    public final static boolean isServiceRunning() {
        return isServiceRunning;
    }

    private static boolean isServiceRunning = false;

    /**
     * Set on registered or on error 445; cleared on unregistered, registration failure, onCreate
     * and onDestroy.
     */
    private static boolean isRegistedSuccess = false;

    public final static boolean isRegistedSuccess() {
        return isRegistedSuccess;
    }

    /**
     * Below API 18 and from API 25 up, startForeground is called directly. From 18 to 24 it binds
     * AssistService; the connection then starts both services in the foreground with the same id
     * and stops the helper's foreground, removing its notification.
     */
    public void setForeground() {
        if (Build.VERSION.SDK_INT < 18) {
            startForeground(PID, getNotification());
        } else if (Build.VERSION.SDK_INT >= 25) {
            startForeground(PID, getNotification());
        } else {
            if (null == mAssistConnection) {
                mAssistConnection = new AssistServiceConnection();
            }
            bindService(new Intent(this, AssistService.class), mAssistConnection, Service.BIND_AUTO_CREATE);
        }
    }

    /**
     * 自定义新的服务
     */
    public static class AssistService extends Service {
        public AssistService() {
        }

        /**
         * The binder gives the connection a direct reference to this instance, so it can call
         * startForeground and stopForeground on it.
         */
        @Override
        public IBinder onBind(Intent intent) {
            return new LocalBinder();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }

        public class LocalBinder extends Binder {
            public AssistService getService() {
                return AssistService.this;
            }
        }
    }

    /**
     * 连接AssistService 服务
     */
    private class AssistServiceConnection implements ServiceConnection {

        /**
         * Runs once per binding: after both startForeground calls it unbinds and clears
         * mAssistConnection, so the next setForeground builds a new connection.
         */
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast holds because AssistService runs in this process and its onBind returns a
            // LocalBinder.
            AssistService.LocalBinder binder = (AssistService.LocalBinder) service;
            AssistService assistService = binder.getService();
            startForeground(PID, getNotification());
            assistService.startForeground(PID, getNotification());
            // stopForeground(true) removes the helper's notification, which shares PID with this
            // service's notification.
            assistService.stopForeground(true);
            unbindService(mAssistConnection);
            mAssistConnection = null;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

    }

    /**
     * On API 26 and up, registers the sobot_custom_channel_id channel at default importance and
     * builds a notification on it, or returns null if the notification manager is unavailable.
     * Older versions get an empty Notification.
     */
    private Notification getNotification() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) {
                Notification.Builder builder;
                builder = new Notification.Builder(getApplicationContext(), SOBOT_CHANNEL_ID);
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel mChannel = new NotificationChannel(SOBOT_CHANNEL_ID, SOBOT_CHANNEL_NAME, importance);
                nm.createNotificationChannel(mChannel);
                return builder.build();
            } else {
                return null;
            }
        } else {
            return new Notification();
        }

    }

    /**
     * Channel id and name used by getNotification; creating a channel again with the same id does
     * not make a second channel.
     */
    private static final String SOBOT_CHANNEL_ID = "sobot_custom_channel_id";
    private static final String SOBOT_CHANNEL_NAME = "call_service";


    /**
     * Time in ms of the last network-triggered reconnect pass; the initial 0 lets the first pass
     * run.
     */
    private long lastConnectivitytime = 0;

    /**
     * Plays the bundled bell_ring raw resource in a loop at half volume on both channels until
     * stopRinging is called.
     */
    private final void startRinging() {
        // Any earlier player is stopped and released before a new one is created, so
        // stopRinging always releases the only player.
        stopRinging();
        mediaPlayer = new MediaPlayer();
        // openRawResourceFd returns a range inside the APK file, so the start offset and length
        // must be passed to setDataSource with the descriptor.
        AssetFileDescriptor afd = getResources().openRawResourceFd(R.raw.bell_ring);
        try {
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            mediaPlayer.prepare();
            afd.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mediaPlayer.setVolume(0.5f, 0.5f);// 设置音量

        // 无限循环播放
        mediaPlayer.setLooping(true);
        // prepare above ran synchronously, so playback starts here without waiting for a prepared
        // callback.
        mediaPlayer.start();
    }

    /**
     * Does nothing when no player exists, so each event handler can call it unconditionally; after
     * it runs the player field is null.
     */
    private final void stopRinging() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private final void requestAudioFocus(int focusGain) {
    }

    private final void abandonAudioFocus() {
    }
}

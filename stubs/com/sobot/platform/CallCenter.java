/*
 * Stand-in for the call-center platform: its agent and call state machine. It runs the
 * Request* messages that the app sends over STOMP to /cc/app/request and answers with the
 * Event* messages on the agent's event destination; it rings WebRTC agents through the Janus
 * stand-in and v1 SIP agents through the linphone stand-in (org.linphone.core, same process).
 */
package com.sobot.platform;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.linphone.core.LinphoneCoreFactoryImpl;

import static com.sobot.platform.PlatformData.str;

/**
 * The agent state machine. Request (messageID) -> events sent to the agent:
 * <pre>
 * RequestAgentLogin        -> EventAgentLogin, then EventAgentReady | EventAgentNotReady
 * RequestAgentReady        -> EventAgentReady        (ends after-call work)
 * RequestAgentNotReady     -> EventAgentNotReady     (reasonCode; ends after-call work)
 * RequestAgentLogout       -> EventAgentLogout       (refused during a call)
 * RequestAgentResetLogout  -> EventAgentLogout       (also ends a call)
 * RequestMakeCall          -> [WebRTC: Janus incomingcall answer-after=0, app accepts], EventDialing,
 *                             EventDialOriginated, (customer answers) EventEstablished
 *                             | EventUnreachable for a number that is not a phone number
 * RequestAnswerCall        -> EventEstablished       (inbound ringing call)
 * RequestHangup            -> EventReleased          (wrapUpDuration > 0: after-call work,
 *                             then EventAgentNotReady with reasonCode 4)
 * RequestHoldCall / RequestRetrieveCall -> EventHeld / EventRetrieved
 * RequestMute / RequestUnmute -> EventMuted / EventUnmuted
 * RequestSendDtmf          -> (digits kept on the call, no event)
 * RequestSendSatisfaction  -> EventReleased          (customer sent to the survey)
 * RequestDelayCallAfterWork delayTime > 0 -> EventDelayCallAfterWork (after-call work extended)
 * RequestDelayCallAfterWork delayTime <= 0 -> EventAgentReady (after-call work completed)
 * after-call work runs out -> EventAgentReady
 * anything refused         -> EventAgentError {errorCode, retCode, retMsg, errorMessage}
 * PlatformStandIn.incomingCall(number) -> EventRinging [+ Janus incomingcall | linphone ring];
 *                             the agent answers (Janus accept, SIP phone answer or RequestAnswerCall)
 *                             -> EventEstablished
 * </pre>
 * Public methods are the same operations for the HTTP half (v1 agents, open-API calls); they throw
 * {@link Refused} with a code and a Chinese message when the agent's state does not allow them.
 * Every method takes the PlatformState lock.
 */
public class CallCenter {

    /** An operation the agent's state does not allow. */
    public static class Refused extends Exception {
        public final String code;

        public Refused(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    static final String ERR_NO_AGENT = "330001";
    static final String ERR_NOT_LOGGED_IN = "330002";
    static final String ERR_EXT_NOT_REGISTERED = "330003";
    static final String ERR_NO_CALL = "330004";
    static final String ERR_NO_NUMBER = "330005";
    static final String ERR_UNKNOWN_REQUEST = "330006";
    static final String ERR_NOT_IN_ACW = "330007";
    static final String ERR_AGENT_MISMATCH = "330008";
    static final String ERR_NO_PHONE = "330009";
    /** Has a string in the app: 当前正在通话中，请稍后再试 */
    static final String ERR_IN_CALL = "330035";

    private final PlatformState state;
    private final long customerAnswerMs;
    private final ScheduledExecutorService timer;
    private final AtomicLong callSeq = new AtomicLong();
    private StompServer stomp;
    private JanusServer janus;
    /** referenceID of the request being handled, echoed in the events it causes. */
    private JsonElement referenceID;

    CallCenter(PlatformState state, long customerAnswerMs) {
        this.state = state;
        this.customerAnswerMs = customerAnswerMs;
        this.timer = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread thread = new Thread(r, "platform-call-center");
            thread.setDaemon(true);
            return thread;
        });
    }

    void attach(StompServer stomp, JanusServer janus) {
        this.stomp = stomp;
        this.janus = janus;
    }

    void shutdown() {
        timer.shutdownNow();
    }

    // ------------------------------------------------------------------ STOMP requests

    /** A SEND to /cc/app/request from the STOMP session of agentId. */
    void onStompRequest(String agentId, String body) {
        synchronized (state) {
            JsonObject request;
            try {
                request = JsonParser.parseString(body).getAsJsonObject();
            } catch (RuntimeException e) {
                emitError(agentId, null, ERR_UNKNOWN_REQUEST, "请求格式错误");
                return;
            }
            String messageID = str(request, "messageID");
            referenceID = request.get("referenceID");
            try {
                String requestAgent = str(request, "agentID");
                if (requestAgent != null && !requestAgent.equals(agentId)) {
                    throw new Refused(ERR_AGENT_MISMATCH, "坐席与连接不符");
                }
                dispatch(agentId, messageID == null ? "" : messageID, request);
            } catch (Refused refused) {
                emitError(agentId, messageID, refused.code, refused.getMessage());
            } finally {
                referenceID = null;
            }
        }
    }

    private void dispatch(String agentId, String messageID, JsonObject request) throws Refused {
        switch (messageID) {
            case "RequestAgentLogin":
                login(agentId, str(request, "agentState"), str(request, "phoneType"), str(request, "bindExt"),
                        str(request, "bindMobile"), queues(request.get("thisQueues")));
                break;
            case "RequestAgentReady":
                ready(agentId);
                break;
            case "RequestAgentNotReady":
                notReady(agentId, str(request, "reasonCode"));
                break;
            case "RequestAgentLogout":
                logout(agentId, false);
                break;
            case "RequestAgentResetLogout":
                logout(agentId, true);
                break;
            case "RequestMakeCall":
                makeCall(agentId, str(request, "otherDN"), stringMap(request.get("userData")));
                break;
            case "RequestAnswerCall":
                answer(agentId);
                break;
            case "RequestHangup":
                hangup(agentId);
                break;
            case "RequestHoldCall":
                hold(agentId, true);
                break;
            case "RequestRetrieveCall":
                hold(agentId, false);
                break;
            case "RequestMute":
                mute(agentId, true);
                break;
            case "RequestUnmute":
                mute(agentId, false);
                break;
            case "RequestSendDtmf":
                sendDtmf(agentId, str(request, "dtmfDigits"));
                break;
            case "RequestSendSatisfaction":
                sendSatisfaction(agentId);
                break;
            case "RequestDelayCallAfterWork": {
                String delay = str(request, "delayTime");
                int seconds = 0;
                try {
                    seconds = delay == null ? 0 : (int) Double.parseDouble(delay);
                } catch (NumberFormatException ignored) {
                    seconds = 0;
                }
                if (seconds > 0) {
                    delayCallAfterWork(agentId, seconds);
                } else {
                    finishCallAfterWork(agentId);
                }
                break;
            }
            default:
                throw new Refused(ERR_UNKNOWN_REQUEST, "不支持的请求：" + messageID);
        }
    }

    /**
     * The EventWebSocketSession snapshot sent when a STOMP client subscribes: agentStatusInfo is
     * left out while the agent is offline; agentCallStatusInfo is there during a call or after-call
     * work.
     */
    JsonObject sessionSnapshot(String agentId, String clientType, String simpSessionId) {
        synchronized (state) {
            PlatformState.Agent agent = state.agent(agentId);
            JsonObject event = new JsonObject();
            event.addProperty("messageID", "EventWebSocketSession");
            event.addProperty("simpSessionId", simpSessionId);
            event.addProperty("currentInstanceId", "platform-stand-in");
            event.addProperty("clientType", clientType);
            if (agent != null) {
                event.addProperty("agentID", agent.agentId);
                event.addProperty("companyId", agent.companyId);
                if (!PlatformState.STATE_OFFLINE.equals(agent.agentState)) {
                    JsonObject status = new JsonObject();
                    status.addProperty("phoneType", agent.phoneType);
                    status.addProperty("agentState", agent.agentState);
                    status.addProperty("reasonCode", agent.reasonCode);
                    String workStatus = workStatus(agent);
                    if (workStatus != null) {
                        status.addProperty("workStatus", workStatus);
                    }
                    status.addProperty("bindExt", agent.bindExt);
                    status.addProperty("bindMobile", agent.bindMobile);
                    JsonArray queueInfos = new JsonArray();
                    for (String queue : agent.queues) {
                        JsonObject info = new JsonObject();
                        info.addProperty("queueID", queue);
                        info.addProperty("queueName", state.queueNames.get(queue));
                        queueInfos.add(info);
                    }
                    status.add("agentLoginQueueInfos", queueInfos);
                    status.add("agentBelongInQueueInfos", queueInfos.deepCopy());
                    event.add("agentStatusInfo", status);
                }
                if (agent.call != null) {
                    JsonObject callStatus = callFields(agent.call);
                    callStatus.addProperty("wrapUpDuration", agent.wrapUpDuration);
                    callStatus.addProperty("acwRemainTime", 0);
                    event.add("agentCallStatusInfo", callStatus);
                } else if (PlatformState.STATE_AFTER_CALL_WORK.equals(agent.agentState)) {
                    JsonObject callStatus = new JsonObject();
                    callStatus.addProperty("wrapUpDuration", agent.wrapUpDuration);
                    long remain = Math.max(0, (agent.acwEndTime - System.currentTimeMillis() + 999) / 1000);
                    callStatus.addProperty("acwRemainTime", remain);
                    event.add("agentCallStatusInfo", callStatus);
                }
            }
            event.addProperty("creationTime", System.currentTimeMillis());
            return event;
        }
    }

    // ------------------------------------------------------------------ agent status

    public void login(String agentId, String agentState, String phoneType, String bindExt, String bindMobile,
                      List<String> queues) throws Refused {
        synchronized (state) {
            PlatformState.Agent agent = agent(agentId);
            if (agent.call != null) {
                throw new Refused(ERR_IN_CALL, "当前正在通话中，请稍后再试");
            }
            phoneType = phoneType == null ? "" : phoneType;
            bindExt = bindExt == null || "null".equals(bindExt) ? "" : bindExt;
            bindMobile = bindMobile == null || "null".equals(bindMobile) ? "" : bindMobile;
            if ("webrtc".equals(phoneType) && !janus.isRegistered(bindExt)) {
                throw new Refused(ERR_EXT_NOT_REGISTERED, "分机" + bindExt + "未注册");
            }
            if ("pstn".equals(phoneType) && bindExt.isEmpty() && bindMobile.isEmpty()) {
                throw new Refused(ERR_NO_PHONE, "请填写分机号或手机号");
            }
            agent.phoneType = phoneType;
            agent.bindExt = bindExt;
            agent.bindMobile = bindMobile;
            agent.queues = queues == null ? new ArrayList<String>() : queues;
            boolean ready = agentState == null || agentState.isEmpty()
                    || PlatformState.STATE_OFFLINE.equals(agentState) || PlatformState.STATE_READY.equals(agentState);
            agent.agentState = ready ? PlatformState.STATE_READY : PlatformState.STATE_NOT_READY;
            agent.reasonCode = ready ? "0" : agentState;

            JsonObject login = new JsonObject();
            login.addProperty("agentState", ready ? 1 : 2);
            login.addProperty("reasonCode", agent.reasonCode);
            login.addProperty("phoneType", agent.phoneType);
            login.addProperty("bindExt", agent.bindExt);
            login.addProperty("bindMobile", agent.bindMobile);
            JsonArray queueArray = new JsonArray();
            for (String queue : agent.queues) {
                queueArray.add(queue);
            }
            login.add("thisQueues", queueArray);
            emit(agent, "EventAgentLogin", login);
            emitStatus(agent);
        }
    }

    public void ready(String agentId) throws Refused {
        synchronized (state) {
            PlatformState.Agent agent = loggedInAgent(agentId);
            if (agent.call != null) {
                throw new Refused(ERR_IN_CALL, "当前正在通话中，请稍后再试");
            }
            agent.agentState = PlatformState.STATE_READY;
            agent.reasonCode = "0";
            emitStatus(agent);
        }
    }

    public void notReady(String agentId, String reasonCode) throws Refused {
        synchronized (state) {
            PlatformState.Agent agent = loggedInAgent(agentId);
            if (agent.call != null) {
                throw new Refused(ERR_IN_CALL, "当前正在通话中，请稍后再试");
            }
            agent.agentState = PlatformState.STATE_NOT_READY;
            agent.reasonCode = reasonCode == null || reasonCode.isEmpty() ? PlatformState.STATE_NOT_READY : reasonCode;
            emitStatus(agent);
        }
    }

    /** reset: also ends a call in progress (RequestAgentResetLogout). */
    public void logout(String agentId, boolean reset) throws Refused {
        synchronized (state) {
            PlatformState.Agent agent = agent(agentId);
            if (agent.call != null) {
                if (!reset) {
                    throw new Refused(ERR_IN_CALL, "当前正在通话中，请稍后再试");
                }
                release(agent.call, false);
            }
            agent.agentState = PlatformState.STATE_OFFLINE;
            agent.reasonCode = "0";
            JsonObject logout = new JsonObject();
            logout.add("attachedData", new JsonObject());
            emit(agent, "EventAgentLogout", logout);
        }
    }

    // ------------------------------------------------------------------ calls

    /**
     * The agent calls a customer. Returns the call, or null when the number is not a phone number
     * (the agent gets EventUnreachable).
     */
    public PlatformState.Call makeCall(String agentId, String otherDN, Map<String, String> userData) throws Refused {
        synchronized (state) {
            PlatformState.Agent agent = loggedInAgent(agentId);
            if (agent.call != null) {
                throw new Refused(ERR_IN_CALL, "当前正在通话中，请稍后再试");
            }
            if (otherDN == null || otherDN.trim().isEmpty()) {
                throw new Refused(ERR_NO_NUMBER, "外呼号码不能为空");
            }
            boolean webrtc = agent.callV6Flag == 1 && "webrtc".equals(agent.phoneType);
            if (webrtc && !janus.isRegistered(agent.bindExt)) {
                throw new Refused(ERR_EXT_NOT_REGISTERED, "分机" + agent.bindExt + "未注册");
            }
            String number = otherDN.trim().replace("-", "").replace(" ", "");
            if (!number.matches("\\+?[0-9]{3,20}")) {
                JsonObject unreachable = new JsonObject();
                unreachable.addProperty("otherDN", otherDN);
                emit(agent, "EventUnreachable", unreachable);
                return null;
            }
            if (PlatformState.STATE_AFTER_CALL_WORK.equals(agent.agentState)) {
                // a new call ends the after-call work, as completing it does
                endAcw(agent);
            }
            PlatformState.Call call = newCall(agent, number, "Outbound", "dialing");
            if (userData != null) {
                call.attachedData.putAll(userData);
            }
            agent.call = call;
            if (webrtc) {
                call.janusExt = agent.bindExt;
                if (!janus.ring(agent.bindExt, call, number, true)) {
                    // the agent's phone is busy with another leg
                    call.janusExt = null;
                    release(call, false);
                }
                // otherwise the customer is dialled once the agent's leg answers (onAgentLegAnswered)
            } else if (agent.callV6Flag != 1 && "sip".equals(agent.phoneType) && ringSipPhone(call, true)) {
                // a v1 SIP agent's phone answers the call-back leg by itself; then the customer is dialled
            } else {
                emit(agent, "EventDialing", callFields(call));
                dialCustomer(call);
            }
            return call;
        }
    }

    /** A customer calls in: the first ready agent rings. Returns the call, or null when no agent is ready. */
    public PlatformState.Call incomingCall(String number) {
        synchronized (state) {
            PlatformState.Agent agent = null;
            for (PlatformState.Agent candidate : state.agents.values()) {
                if (PlatformState.STATE_READY.equals(candidate.agentState) && candidate.call == null) {
                    agent = candidate;
                    break;
                }
            }
            if (agent == null) {
                System.err.println("[platform] incoming call from " + number + ": no agent is ready");
                return null;
            }
            PlatformState.Call call = newCall(agent, number, "Inbound", "ringing");
            agent.call = call;
            emit(agent, "EventRinging", callFields(call));
            if (agent.callV6Flag == 1) {
                if ("webrtc".equals(agent.phoneType) && janus.ring(agent.bindExt, call, number, false)) {
                    call.janusExt = agent.bindExt;
                }
            } else if (!ringSipPhone(call, false)) {
                System.err.println("[platform] incoming call from " + number + ": agent " + agent.agentId + "'s SIP phone is not registered");
                release(call, false);
                return null;
            }
            return call;
        }
    }

    /** The agent answers the ringing inbound call (also reached from the Janus accept). */
    public void answer(String agentId) throws Refused {
        synchronized (state) {
            PlatformState.Agent agent = agent(agentId);
            PlatformState.Call call = agent.call;
            if (call == null || !"ringing".equals(call.stage)) {
                throw new Refused(ERR_NO_CALL, "当前没有可接听的来电");
            }
            connect(agent, call);
        }
    }

    public void hangup(String agentId) throws Refused {
        synchronized (state) {
            PlatformState.Agent agent = agent(agentId);
            if (agent.call == null) {
                throw new Refused(ERR_NO_CALL, "当前没有通话");
            }
            release(agent.call, true);
        }
    }

    public void hold(String agentId, boolean hold) throws Refused {
        synchronized (state) {
            PlatformState.Agent agent = agent(agentId);
            PlatformState.Call call = talkingCall(agent);
            call.held = hold;
            emit(agent, hold ? "EventHeld" : "EventRetrieved", callFields(call));
        }
    }

    public void mute(String agentId, boolean mute) throws Refused {
        synchronized (state) {
            PlatformState.Agent agent = agent(agentId);
            PlatformState.Call call = talkingCall(agent);
            call.muted = mute;
            emit(agent, mute ? "EventMuted" : "EventUnmuted", callFields(call));
        }
    }

    public void sendDtmf(String agentId, String digits) throws Refused {
        synchronized (state) {
            PlatformState.Call call = talkingCall(agent(agentId));
            if (digits != null) {
                call.dtmf.append(digits);
            }
        }
    }

    /** The customer goes on to the satisfaction survey; the call ends for the agent. */
    public void sendSatisfaction(String agentId) throws Refused {
        synchronized (state) {
            PlatformState.Call call = talkingCall(agent(agentId));
            call.satisfactionSent = true;
            release(call, true);
        }
    }

    public void delayCallAfterWork(String agentId, int seconds) throws Refused {
        synchronized (state) {
            PlatformState.Agent agent = agent(agentId);
            if (!PlatformState.STATE_AFTER_CALL_WORK.equals(agent.agentState)) {
                throw new Refused(ERR_NOT_IN_ACW, "当前不在话后处理中");
            }
            agent.acwEndTime += seconds * 1000L;
            scheduleAcwEnd(agent);
            JsonObject delay = new JsonObject();
            delay.addProperty("delayTime", seconds);
            delay.addProperty("acwRemainTime", Math.max(0, (agent.acwEndTime - System.currentTimeMillis() + 999) / 1000));
            emit(agent, "EventDelayCallAfterWork", delay);
        }
    }

    /** Ends after-call work now: the agent is ready. */
    public void finishCallAfterWork(String agentId) throws Refused {
        synchronized (state) {
            PlatformState.Agent agent = agent(agentId);
            if (!PlatformState.STATE_AFTER_CALL_WORK.equals(agent.agentState)) {
                throw new Refused(ERR_NOT_IN_ACW, "当前不在话后处理中");
            }
            endAcw(agent);
        }
    }

    // ------------------------------------------------------------------ Janus legs

    /** The agent's phone answered (Janus accept, or the v1 SIP phone). */
    void onAgentLegAnswered(String ext, String callID) {
        synchronized (state) {
            PlatformState.Call call = currentCall(callID);
            if (call == null) {
                return;
            }
            call.agentLegUp = true;
            PlatformState.Agent agent = state.agent(call.agentId);
            if ("Outbound".equals(call.callType) && "dialing".equals(call.stage)) {
                emit(agent, "EventDialing", callFields(call));
                dialCustomer(call);
            } else if ("ringing".equals(call.stage)) {
                connect(agent, call);
            }
        }
    }

    /** The agent's phone hung up or declined (Janus, or the v1 SIP phone). */
    void onAgentLegHungUp(String ext, String callID) {
        synchronized (state) {
            PlatformState.Call call = currentCall(callID);
            if (call != null) {
                call.janusExt = null;
                release(call, true);
            }
        }
    }

    // ------------------------------------------------------------------ inside

    private PlatformState.Call newCall(PlatformState.Agent agent, String number, String callType, String stage) {
        PlatformState.Call call = new PlatformState.Call();
        call.callID = System.currentTimeMillis() + "" + callSeq.incrementAndGet();
        call.agentId = agent.agentId;
        call.otherDN = number;
        call.callType = callType;
        call.stage = stage;
        call.createTime = System.currentTimeMillis();
        Map<String, String> customer = state.customerLookup.apply(number);
        if (customer != null) {
            call.attachedData.putAll(customer);
        }
        return call;
    }

    /** The platform dials the customer; the customer answers after customerAnswerMs. */
    private void dialCustomer(final PlatformState.Call call) {
        PlatformState.Agent agent = state.agent(call.agentId);
        emit(agent, "EventDialOriginated", callFields(call));
        final String callID = call.callID;
        timer.schedule(() -> {
            synchronized (state) {
                PlatformState.Call current = currentCall(callID);
                if (current != null && "dialing".equals(current.stage)) {
                    connect(state.agent(current.agentId), current);
                }
            }
        }, customerAnswerMs, TimeUnit.MILLISECONDS);
    }

    private void connect(PlatformState.Agent agent, PlatformState.Call call) {
        call.stage = "talking";
        call.answerTime = System.currentTimeMillis();
        emit(agent, "EventEstablished", callFields(call));
    }

    /** Ends the call; after-call work follows a call that was connected, when the agent has a wrap-up time. */
    private void release(PlatformState.Call call, boolean withAfterCallWork) {
        PlatformState.Agent agent = state.agent(call.agentId);
        call.stage = "released";
        call.endTime = System.currentTimeMillis();
        agent.call = null;
        state.callHistory.add(call);
        if (call.janusExt != null) {
            janus.hangupLeg(call.janusExt, call.callID, 200, "Session Terminated");
        }
        int wrapUp = 0;
        boolean loggedIn = !PlatformState.STATE_OFFLINE.equals(agent.agentState);
        if (withAfterCallWork && loggedIn && call.answerTime > 0 && agent.wrapUpDuration > 0) {
            wrapUp = agent.wrapUpDuration;
            agent.agentState = PlatformState.STATE_AFTER_CALL_WORK;
            agent.reasonCode = PlatformState.STATE_AFTER_CALL_WORK;
            agent.acwEndTime = System.currentTimeMillis() + wrapUp * 1000L;
            scheduleAcwEnd(agent);
        }
        JsonObject released = callFields(call);
        released.addProperty("wrapUpDuration", wrapUp);
        released.addProperty("bridgeUepoch", call.answerTime * 1000L);
        emit(agent, "EventReleased", released);
        if (wrapUp > 0) {
            emitStatus(agent);
        }
    }

    private void scheduleAcwEnd(final PlatformState.Agent agent) {
        final long deadline = agent.acwEndTime;
        timer.schedule(() -> {
            synchronized (state) {
                if (PlatformState.STATE_AFTER_CALL_WORK.equals(agent.agentState) && agent.acwEndTime == deadline) {
                    endAcw(agent);
                }
            }
        }, Math.max(0, deadline - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
    }

    /** After-call work ends (completed, expired or ended by a new call): the agent is ready. */
    private void endAcw(PlatformState.Agent agent) {
        agent.agentState = PlatformState.STATE_READY;
        agent.reasonCode = "0";
        agent.acwEndTime = 0;
        emitStatus(agent);
    }

    /**
     * EventAgentReady or EventAgentNotReady for the agent's present state; after-call work is
     * EventAgentNotReady with agentState and reasonCode 4, which the app stores as its status.
     */
    private void emitStatus(PlatformState.Agent agent) {
        if (PlatformState.STATE_READY.equals(agent.agentState)) {
            JsonObject ready = new JsonObject();
            ready.addProperty("agentState", 1);
            ready.add("attachedData", new JsonObject());
            emit(agent, "EventAgentReady", ready);
        } else if (PlatformState.STATE_NOT_READY.equals(agent.agentState)
                || PlatformState.STATE_AFTER_CALL_WORK.equals(agent.agentState)) {
            JsonObject notReady = new JsonObject();
            notReady.addProperty("agentState", Integer.parseInt(agent.agentState));
            notReady.addProperty("reasonCode", agent.reasonCode);
            notReady.add("attachedData", new JsonObject());
            emit(agent, "EventAgentNotReady", notReady);
        }
    }

    private static String workStatus(PlatformState.Agent agent) {
        PlatformState.Call call = agent.call;
        if (call != null) {
            if ("ringing".equals(call.stage)) {
                return PlatformState.WORK_RINGING;
            }
            if ("dialing".equals(call.stage)) {
                return PlatformState.WORK_DIALING;
            }
            return "Outbound".equals(call.callType) ? PlatformState.WORK_OUTBOUND_TALKING : PlatformState.WORK_INBOUND_TALKING;
        }
        if (PlatformState.STATE_AFTER_CALL_WORK.equals(agent.agentState)) {
            return PlatformState.STATE_AFTER_CALL_WORK;
        }
        return null;
    }

    private JsonObject callFields(PlatformState.Call call) {
        PlatformState.Agent agent = state.agent(call.agentId);
        boolean outbound = "Outbound".equals(call.callType);
        JsonObject fields = new JsonObject();
        fields.addProperty("callID", call.callID);
        fields.addProperty("callType", call.callType);
        fields.addProperty("thisDN", agent.bindExt);
        fields.addProperty("thisDNRole", outbound ? "Origination" : "Destination");
        fields.addProperty("otherDN", call.otherDN);
        fields.addProperty("otherDNRole", outbound ? "Destination" : "Origination");
        // a pstn agent's own phone is rung by the platform showing the customer's number
        fields.addProperty("ANI", outbound && !"pstn".equals(agent.phoneType) ? agent.bindExt : call.otherDN);
        fields.addProperty("DNIS", outbound ? call.otherDN : agent.bindExt);
        JsonObject attached = new JsonObject();
        for (Map.Entry<String, String> entry : call.attachedData.entrySet()) {
            attached.addProperty(entry.getKey(), entry.getValue());
        }
        fields.add("attachedData", attached);
        return fields;
    }

    /** Sends an event to the agent's STOMP clients (v1 agents have none). */
    private void emit(PlatformState.Agent agent, String messageID, JsonObject fields) {
        JsonObject event = new JsonObject();
        event.addProperty("messageID", messageID);
        if (referenceID != null) {
            event.add("referenceID", referenceID);
        }
        event.addProperty("agentID", agent.agentId);
        event.addProperty("companyId", agent.companyId);
        for (Map.Entry<String, JsonElement> entry : fields.entrySet()) {
            event.add(entry.getKey(), entry.getValue());
        }
        event.addProperty("creationTime", System.currentTimeMillis());
        if (stomp != null) {
            stomp.sendToAgent(agent.agentId, event);
        }
    }

    private void emitError(String agentId, String requestMessageID, String code, String message) {
        PlatformState.Agent agent = state.agent(agentId);
        if (agent == null) {
            return;
        }
        JsonObject error = new JsonObject();
        error.addProperty("requestMessageID", requestMessageID);
        error.addProperty("errorCode", code);
        error.addProperty("retCode", code);
        error.addProperty("retMsg", message);
        error.addProperty("errorMessage", message);
        emit(agent, "EventAgentError", error);
    }

    private PlatformState.Agent agent(String agentId) throws Refused {
        PlatformState.Agent agent = state.agent(agentId);
        if (agent == null) {
            throw new Refused(ERR_NO_AGENT, "坐席不存在");
        }
        return agent;
    }

    private PlatformState.Agent loggedInAgent(String agentId) throws Refused {
        PlatformState.Agent agent = agent(agentId);
        if (PlatformState.STATE_OFFLINE.equals(agent.agentState)) {
            throw new Refused(ERR_NOT_LOGGED_IN, "坐席未签入");
        }
        return agent;
    }

    private static PlatformState.Call talkingCall(PlatformState.Agent agent) throws Refused {
        if (agent.call == null || !"talking".equals(agent.call.stage)) {
            throw new Refused(ERR_NO_CALL, "当前没有通话");
        }
        return agent.call;
    }

    private PlatformState.Call currentCall(String callID) {
        if (callID == null) {
            return null;
        }
        for (PlatformState.Agent agent : state.agents.values()) {
            if (agent.call != null && callID.equals(agent.call.callID)) {
                return agent.call;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ v1 SIP phone (linphone stand-in)

    /**
     * Rings the v1 agent's SIP phone: the linphone stand-in, which runs in the app's process. The
     * phone's answer and hang-up come back as the agent's leg (onAgentLegAnswered / onAgentLegHungUp);
     * the app's HTTP hang-up ends the call too. autoAnswer: the call-back leg of the agent's own call.
     */
    private boolean ringSipPhone(PlatformState.Call call, boolean autoAnswer) {
        final String callID = call.callID;
        return LinphoneCoreFactoryImpl.ringIncoming(call.otherDN, autoAnswer, new LinphoneCoreFactoryImpl.RemoteParty() {
            @Override
            public void answered() {
                onAgentLegAnswered(null, callID);
            }

            @Override
            public void hungUp() {
                onAgentLegHungUp(null, callID);
            }
        });
    }

    // ------------------------------------------------------------------ JSON helpers

    /** thisQueues comes as a JSON array, or as the text of one. */
    private static List<String> queues(JsonElement element) {
        List<String> queues = new ArrayList<>();
        if (element == null || element.isJsonNull()) {
            return queues;
        }
        if (element.isJsonPrimitive()) {
            try {
                element = JsonParser.parseString(element.getAsString());
            } catch (RuntimeException e) {
                return queues;
            }
        }
        if (element.isJsonArray()) {
            for (JsonElement item : element.getAsJsonArray()) {
                if (!item.isJsonNull()) {
                    queues.add(item.getAsString());
                }
            }
        }
        return queues;
    }

    private static Map<String, String> stringMap(JsonElement element) {
        Map<String, String> map = new LinkedHashMap<>();
        if (element != null && element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                JsonElement value = entry.getValue();
                map.put(entry.getKey(), value.isJsonNull() ? "" : value.isJsonPrimitive() ? value.getAsString() : value.toString());
            }
        }
        return map;
    }
}

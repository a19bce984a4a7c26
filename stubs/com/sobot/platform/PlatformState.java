/*
 * Stand-in for the call-center platform: its in-memory state, shared by the real-time half
 * (STOMP events, Janus gateway, CallCenter) and the HTTP half (open-API and call-API hosts).
 */
package com.sobot.platform;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/**
 * Everything the stand-in knows, for one run. One lock guards all of it: every reader or writer
 * does {@code synchronized (state) { ... }} (the CallCenter, the STOMP and Janus servers all do).
 *
 * <p>The HTTP half fills {@link #agents}, {@link #tokens}, {@link #extensions} (at start, from its
 * data file), {@link #queueNames} and {@link #customerLookup}; it reads {@link Agent#agentState}, {@link Agent#call} and
 * {@link #callHistory} for its status and record answers, and changes agent status only through
 * {@link CallCenter} (which sends the STOMP events that go with a change).
 */
public class PlatformState {

    /** Agent state codes (agentState / workStatus in the STOMP events). */
    public static final String STATE_OFFLINE = "0";
    public static final String STATE_READY = "1";
    public static final String STATE_NOT_READY = "2";
    public static final String STATE_AFTER_CALL_WORK = "4";
    /** workStatus while a call is on: inbound ringing, outbound dialing, outbound talking, inbound talking. */
    public static final String WORK_RINGING = "5";
    public static final String WORK_DIALING = "6";
    public static final String WORK_OUTBOUND_TALKING = "7";
    public static final String WORK_INBOUND_TALKING = "8";

    /** One agent account and its live status. */
    public static class Agent {
        /** The serviceId the app sends as agentID. */
        public String agentId;
        public String companyId;
        public String agentName;
        /** 1: WebRTC/STOMP (v6) agent; 0: v1 SIP agent. */
        public int callV6Flag;

        /** Live status; see the STATE_* codes. */
        public String agentState = STATE_OFFLINE;
        /** Busy reason while agentState is STATE_NOT_READY, "4" during after-call work, else "0". */
        public String reasonCode = "0";
        /** How the agent answers: "webrtc" or "pstn" (v6); the HTTP half may use its own for v1. */
        public String phoneType = "";
        public String bindExt = "";
        public String bindMobile = "";
        /** Queue ids the agent signed in to. */
        public List<String> queues = new ArrayList<>();
        /** After-call work after each call, seconds; 0 means none. */
        public int wrapUpDuration = 30;

        /** The call in progress (ringing, dialing or talking), or null. */
        public Call call;

        /** After-call work: when it ends (ms). */
        public long acwEndTime;
    }

    /** A SIP extension that an agent registers with through the Janus gateway. */
    public static class Extension {
        public String ext;
        public String password;
        public String domain;
        /** The agent it is bound to, or null. */
        public String agentId;
    }

    /** One call, from ringing/dialing to release. Finished calls go to {@link #callHistory}. */
    public static class Call {
        public String callID;
        public String agentId;
        /** The customer's number. */
        public String otherDN;
        /** "Inbound" or "Outbound". */
        public String callType;
        /** "ringing", "dialing", "talking", "released". */
        public String stage;
        /** For a WebRTC agent: the extension whose Janus handle carries the agent's leg. */
        public String janusExt;
        /** For a WebRTC agent: true once the agent's leg answered on Janus. */
        public boolean agentLegUp;
        public boolean held;
        public boolean muted;
        public StringBuilder dtmf = new StringBuilder();
        /** True when the agent sent the customer to the satisfaction survey. */
        public boolean satisfactionSent;
        /** Extra data shown with the call (customerNick, privacyNumber, ...). */
        public Map<String, String> attachedData = new LinkedHashMap<>();
        public long createTime;
        /** When the customer and the agent were connected, ms; 0 if never. */
        public long answerTime;
        public long endTime;
    }

    /** Agents by agentId, in data-file order. */
    public final Map<String, Agent> agents = new LinkedHashMap<>();
    /** Access token (as given out by the HTTP log-in) to agentId. */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** SIP extensions by extension number. */
    public final Map<String, Extension> extensions = new LinkedHashMap<>();
    /** Queue names by queue id (for the queue infos in the session snapshot). */
    public final Map<String, String> queueNames = new LinkedHashMap<>();
    /** Released calls, oldest first. */
    public final List<Call> callHistory = new ArrayList<>();
    /**
     * Customer details for a phone number, as attachedData keys (customerNick, customerId,
     * customerProvince, customerCity). The HTTP half points this at its customers.
     */
    public Function<String, Map<String, String>> customerLookup = phone -> Collections.emptyMap();

    public synchronized Agent agent(String agentId) {
        return agentId == null ? null : agents.get(agentId);
    }

    public synchronized Agent agentByToken(String token) {
        if (token == null) {
            return null;
        }
        String agentId = tokens.get(token);
        return agentId == null ? null : agents.get(agentId);
    }

    public synchronized void addAgent(Agent agent) {
        agents.put(agent.agentId, agent);
    }

    public synchronized void addExtension(Extension extension) {
        extensions.put(extension.ext, extension);
    }
}

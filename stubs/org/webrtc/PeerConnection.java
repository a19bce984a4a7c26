// Stand-in for the WebRTC Android API's PeerConnection, written from its callers.
package org.webrtc;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A peer connection carrying one audio m-line over loopback. Offers and answers are SDP text made
 * from the descriptions it is given; every observer call comes on the factory's signaling thread, in
 * this order:
 * <ul>
 * <li>createOffer / createAnswer: SdpObserver.onCreateSuccess (an answer needs a remote offer set);</li>
 * <li>setLocalDescription / setRemoteDescription: Observer.onSignalingChange if the state changes,
 * then SdpObserver.onSetSuccess;</li>
 * <li>after a local description with new ICE credentials is set: onIceGatheringChange(GATHERING),
 * onIceCandidate (a 127.0.0.1 host candidate), onIceGatheringChange(COMPLETE);</li>
 * <li>once both descriptions are set and signaling is STABLE: onIceConnectionChange(CHECKING), then
 * (CONNECTED), then onAddStream and onAddTrack with the remote audio track (once per connection).</li>
 * </ul>
 */
public class PeerConnection {

    public enum IceGatheringState {
        NEW,
        GATHERING,
        COMPLETE
    }

    /**
     * This stub only ever reports NEW, CHECKING, CONNECTED and CLOSED; WebRTC also reports
     * COMPLETED, FAILED and DISCONNECTED as checks finish, fail or lose the peer.
     */
    public enum IceConnectionState {
        NEW,
        CHECKING,
        CONNECTED,
        COMPLETED,
        FAILED,
        DISCONNECTED,
        CLOSED
    }

    public enum SignalingState {
        STABLE,
        HAVE_LOCAL_OFFER,
        HAVE_LOCAL_PRANSWER,
        HAVE_REMOTE_OFFER,
        HAVE_REMOTE_PRANSWER,
        CLOSED
    }

    /**
     * This stub never calls onIceConnectionReceivingChange, onIceCandidatesRemoved, onRemoveStream
     * or onDataChannel, which WebRTC calls as connectivity, candidates, remote streams and data
     * channels change.
     */
    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();
    }

    public static class IceServer {
        public final List<String> urls;
        public final String username;
        public final String password;

        public IceServer(String uri, String username, String password) {
            this.urls = Collections.singletonList(uri);
            this.username = username;
            this.password = password;
        }

        @Override
        public String toString() {
            return urls + " [" + username + ":" + password + "]";
        }
    }

    public static class RTCConfiguration {
        public List<IceServer> iceServers;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String ICE_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    private static final String DEFAULT_PROTO = "UDP/TLS/RTP/SAVPF";
    private static final String[] DEFAULT_FORMATS = {"111", "0", "8", "126"};
    private static final String[] DEFAULT_CODEC_LINES = {
            "a=rtpmap:111 opus/48000/2",
            "a=fmtp:111 minptime=10;useinbandfec=1",
            "a=rtpmap:0 PCMU/8000",
            "a=rtpmap:8 PCMA/8000",
            "a=rtpmap:126 telephone-event/8000"};

    private final Executor signalingThread;
    private final Observer observer;
    private final List<AudioTrack> localTracks = new CopyOnWriteArrayList<>();
    private final List<MediaStream> localStreams = new CopyOnWriteArrayList<>();
    private final AtomicBoolean renegotiationPending = new AtomicBoolean(false);
    private volatile boolean closed;

    // Touched on the signaling thread only, but for remoteDescription, also read by addIceCandidate.
    private SignalingState signalingState = SignalingState.STABLE;
    private IceConnectionState iceConnectionState = IceConnectionState.NEW;
    private SessionDescription localDescription;
    private volatile SessionDescription remoteDescription;
    private String iceUfrag = randomIceString(4);
    private String icePwd = randomIceString(24);
    private String gatheredUfrag;
    private boolean remoteStreamAdded;
    /**
     * Announced in the SDP and the candidate, but no socket is bound to it here, so no RTP flows;
     * WebRTC announces ports it has actually bound.
     */
    private final int localPort = 50000 + RANDOM.nextInt(10000);
    private final long sessionId = Math.abs(RANDOM.nextLong() >> 2);
    private int sessionVersion = 1;
    private final long ssrc = 1 + (RANDOM.nextLong() & 0xffffffffL) % 0xfffffffeL;
    private final String cname = randomIceString(16);
    /**
     * Random bytes, not the hash of any certificate, and no DTLS handshake follows; in WebRTC the
     * fingerprint is the SHA-256 of its DTLS certificate.
     */
    private final String fingerprint = randomFingerprint();

    /**
     * The configuration and its ICE servers are ignored here; WebRTC uses those STUN and TURN
     * servers to gather reflexive and relay candidates.
     */
    PeerConnection(Executor signalingThread, RTCConfiguration config, Observer observer) {
        this.signalingThread = signalingThread;
        this.observer = observer;
    }

    // ---------------------------------------------------------------- local media

    public void addTrack(AudioTrack track, List<String> streamIds) {
        // streamIds is ignored: the a=msid stream id comes only from a stream added through
        // addStream, else "-", whereas WebRTC uses the ids passed here.
        if (closed || track == null || localTracks.contains(track)) {
            return;
        }
        localTracks.add(track);
        renegotiationNeeded();
    }

    public boolean addStream(MediaStream stream) {
        if (closed || stream == null) {
            return false;
        }
        if (!localStreams.contains(stream)) {
            localStreams.add(stream);
        }
        for (AudioTrack track : stream.audioTracks) {
            if (!localTracks.contains(track)) {
                localTracks.add(track);
            }
        }
        renegotiationNeeded();
        return true;
    }

    private void renegotiationNeeded() {
        if (renegotiationPending.compareAndSet(false, true)) {
            signalingThread.execute(new Runnable() {
                @Override
                public void run() {
                    renegotiationPending.set(false);
                    if (!closed && signalingState == SignalingState.STABLE) {
                        observer.onRenegotiationNeeded();
                    }
                }
            });
        }
    }

    // ---------------------------------------------------------------- offer / answer

    public void createOffer(final SdpObserver sdpObserver, final MediaConstraints constraints) {
        signalingThread.execute(new Runnable() {
            @Override
            public void run() {
                if (closed) {
                    sdpObserver.onCreateFailure("CreateOffer called when PeerConnection is closed.");
                    return;
                }
                String ufrag = iceUfrag;
                String pwd = icePwd;
                if (isTrue(constraints, "IceRestart", false) && localDescription != null) {
                    ufrag = randomIceString(4);
                    pwd = randomIceString(24);
                }
                List<Section> base = remoteDescription != null ? Section.parseAll(remoteDescription.description) : null;
                String sdp = buildSdp(true, base, ufrag, pwd, isTrue(constraints, "offerToReceiveAudio", true));
                sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, sdp));
            }
        });
    }

    public void createAnswer(final SdpObserver sdpObserver, final MediaConstraints constraints) {
        signalingThread.execute(new Runnable() {
            @Override
            public void run() {
                if (closed || remoteDescription == null || (signalingState != SignalingState.HAVE_REMOTE_OFFER
                        && signalingState != SignalingState.HAVE_LOCAL_PRANSWER)) {
                    sdpObserver.onCreateFailure("CreateAnswer failed because remote offer is not set, in state " + signalingState);
                    return;
                }
                List<Section> base = Section.parseAll(remoteDescription.description);
                String sdp = buildSdp(false, base, iceUfrag, icePwd, isTrue(constraints, "offerToReceiveAudio", true));
                sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, sdp));
            }
        });
    }

    public void setLocalDescription(final SdpObserver sdpObserver, final SessionDescription sdp) {
        signalingThread.execute(new Runnable() {
            @Override
            public void run() {
                String error = check(sdp, true);
                if (error != null) {
                    sdpObserver.onSetFailure("Failed to set local " + typeName(sdp) + " sdp: " + error);
                    return;
                }
                localDescription = sdp;
                String ufrag = Section.sessionOrMediaValue(sdp.description, "a=ice-ufrag:");
                String pwd = Section.sessionOrMediaValue(sdp.description, "a=ice-pwd:");
                if (ufrag != null && pwd != null) {
                    iceUfrag = ufrag;
                    icePwd = pwd;
                }
                changeSignalingState(sdp.type == SessionDescription.Type.OFFER ? SignalingState.HAVE_LOCAL_OFFER
                        : sdp.type == SessionDescription.Type.PRANSWER ? SignalingState.HAVE_LOCAL_PRANSWER
                        : SignalingState.STABLE);
                sdpObserver.onSetSuccess();
                gatherIfNeeded();
                connectIfReady();
            }
        });
    }

    public void setRemoteDescription(final SdpObserver sdpObserver, final SessionDescription sdp) {
        signalingThread.execute(new Runnable() {
            @Override
            public void run() {
                String error = check(sdp, false);
                if (error != null) {
                    sdpObserver.onSetFailure("Failed to set remote " + typeName(sdp) + " sdp: " + error);
                    return;
                }
                remoteDescription = sdp;
                changeSignalingState(sdp.type == SessionDescription.Type.OFFER ? SignalingState.HAVE_REMOTE_OFFER
                        : sdp.type == SessionDescription.Type.PRANSWER ? SignalingState.HAVE_REMOTE_PRANSWER
                        : SignalingState.STABLE);
                sdpObserver.onSetSuccess();
                connectIfReady();
            }
        });
    }

    /**
     * Taken once a remote description is set; this engine reaches the remote end over loopback
     * whatever the candidate.
     */
    public boolean addIceCandidate(IceCandidate candidate) {
        return !closed && candidate != null && remoteDescription != null;
    }

    public boolean removeIceCandidates(IceCandidate[] candidates) {
        // The candidates are never looked at, and this returns true whenever the connection is
        // open; WebRTC removes them and can report failure.
        return !closed;
    }

    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        signalingThread.execute(new Runnable() {
            @Override
            public void run() {
                changeSignalingState(SignalingState.CLOSED);
                iceConnectionState = IceConnectionState.CLOSED;
                observer.onIceConnectionChange(IceConnectionState.CLOSED);
            }
        });
    }

    // ---------------------------------------------------------------- signaling thread

    /**
     * Null when the description may be set now, else why not.
     */
    private String check(SessionDescription sdp, boolean local) {
        if (closed) {
            return "Called in wrong state: " + SignalingState.CLOSED;
        }
        if (sdp == null || sdp.type == null || sdp.description == null) {
            return "SessionDescription is NULL.";
        }
        // Only the v=0 start and at least one m-line are checked; WebRTC also rejects descriptions
        // it cannot apply, such as ones lacking ICE credentials or a DTLS fingerprint.
        if (!sdp.description.startsWith("v=0") || Section.parseAll(sdp.description).isEmpty()) {
            return "Failed to parse SessionDescription.";
        }
        boolean offer = sdp.type == SessionDescription.Type.OFFER;
        boolean ok;
        if (local) {
            ok = offer ? (signalingState == SignalingState.STABLE || signalingState == SignalingState.HAVE_LOCAL_OFFER)
                    : (signalingState == SignalingState.HAVE_REMOTE_OFFER || signalingState == SignalingState.HAVE_LOCAL_PRANSWER);
        } else {
            ok = offer ? (signalingState == SignalingState.STABLE || signalingState == SignalingState.HAVE_REMOTE_OFFER)
                    : (signalingState == SignalingState.HAVE_LOCAL_OFFER || signalingState == SignalingState.HAVE_REMOTE_PRANSWER);
        }
        return ok ? null : "Called in wrong state: " + signalingState;
    }

    private void changeSignalingState(SignalingState state) {
        if (signalingState != state) {
            signalingState = state;
            observer.onSignalingChange(state);
        }
    }

    /**
     * Gathers the loopback host candidate for the ICE credentials in force, once per credentials.
     */
    private void gatherIfNeeded() {
        if (closed || iceUfrag.equals(gatheredUfrag)) {
            return;
        }
        gatheredUfrag = iceUfrag;
        List<Section> sections = Section.parseAll(localDescription.description);
        int index = 0;
        String mid = "0";
        for (int i = 0; i < sections.size(); i++) {
            Section section = sections.get(i);
            if (section.isActiveAudio()) {
                index = i;
                mid = section.mid != null ? section.mid : String.valueOf(i);
                break;
            }
        }
        observer.onIceGatheringChange(IceGatheringState.GATHERING);
        observer.onIceCandidate(new IceCandidate(mid, index,
                "candidate:1 1 udp 2122260223 127.0.0.1 " + localPort + " typ host generation 0 ufrag " + iceUfrag + " network-id 1"));
        observer.onIceGatheringChange(IceGatheringState.COMPLETE);
    }

    /**
     * Connects over loopback once both descriptions are set and signaling is stable.
     */
    private void connectIfReady() {
        if (closed || localDescription == null || remoteDescription == null || signalingState != SignalingState.STABLE) {
            return;
        }
        // No connectivity checks run: CHECKING and CONNECTED are reported back to back whatever
        // the candidates, while WebRTC waits for STUN checks to succeed and can end in FAILED.
        if (iceConnectionState != IceConnectionState.CONNECTED) {
            iceConnectionState = IceConnectionState.CHECKING;
            observer.onIceConnectionChange(IceConnectionState.CHECKING);
            iceConnectionState = IceConnectionState.CONNECTED;
            observer.onIceConnectionChange(IceConnectionState.CONNECTED);
        }
        if (remoteStreamAdded) {
            return;
        }
        // The remote stream is reported only after this loopback connect and only once per
        // connection; WebRTC reports remote tracks while it applies each remote description.
        for (Section section : Section.parseAll(remoteDescription.description)) {
            if (section.isActiveAudio()) {
                if ("sendrecv".equals(section.direction) || "sendonly".equals(section.direction)) {
                    remoteStreamAdded = true;
                    String[] msid = section.msid();
                    MediaStream stream = new MediaStream(msid[0]);
                    // This remote track carries no audio, since nothing is received on the
                    // loopback port.
                    stream.addTrack(new AudioTrack(msid[1]));
                    observer.onAddStream(stream);
                    observer.onAddTrack(new RtpReceiver(), new MediaStream[]{stream});
                }
                return;
            }
        }
    }

    /**
     * The SDP text. An offer has one audio m-line (or, once a remote description is known, the
     * m-lines of that negotiation); an answer mirrors the remote offer's m-lines, taking its first
     * audio m-line with the same formats and rejecting the others.
     */
    private String buildSdp(boolean offer, List<Section> base, String ufrag, String pwd, boolean receive) {
        if (base == null || base.isEmpty()) {
            base = Collections.singletonList(Section.defaultAudio());
        }
        boolean hasTrack = !localTracks.isEmpty();
        String streamId = "-";
        String trackId = null;
        if (hasTrack) {
            AudioTrack track = localTracks.get(0);
            trackId = track.id();
            for (MediaStream stream : localStreams) {
                if (stream.audioTracks.contains(track)) {
                    streamId = stream.getId();
                    break;
                }
            }
        }
        int accepted = -1;
        for (int i = 0; i < base.size(); i++) {
            if (base.get(i).isActiveAudio()) {
                accepted = i;
                break;
            }
        }
        StringBuilder media = new StringBuilder();
        String bundleMid = null;
        for (int i = 0; i < base.size(); i++) {
            Section section = base.get(i);
            String mid = section.mid != null ? section.mid : String.valueOf(i);
            if (i != accepted) {
                media.append("m=").append(section.kind).append(" 0 ").append(section.proto).append(' ').append(section.formatList()).append("\r\n");
                media.append("c=IN IP4 0.0.0.0\r\n");
                media.append("a=mid:").append(mid).append("\r\n");
                media.append("a=inactive\r\n");
                continue;
            }
            bundleMid = mid;
            String direction;
            String setup;
            if (offer) {
                direction = direction(hasTrack, receive);
                setup = "actpass";
            } else {
                boolean remoteSends = "sendrecv".equals(section.direction) || "sendonly".equals(section.direction);
                boolean remoteReceives = "sendrecv".equals(section.direction) || "recvonly".equals(section.direction);
                direction = direction(hasTrack && remoteReceives, receive && remoteSends);
                setup = "active".equals(section.setup) ? "passive" : "active";
            }
            // The answer copies the offer's format list and codec lines unchanged; WebRTC answers
            // only with the codecs it supports.
            media.append("m=audio ").append(localPort).append(' ').append(section.proto).append(' ').append(section.formatList()).append("\r\n");
            media.append("c=IN IP4 127.0.0.1\r\n");
            media.append("a=rtcp:").append(localPort).append(" IN IP4 127.0.0.1\r\n");
            media.append("a=candidate:1 1 udp 2122260223 127.0.0.1 ").append(localPort).append(" typ host generation 0\r\n");
            media.append("a=ice-ufrag:").append(ufrag).append("\r\n");
            media.append("a=ice-pwd:").append(pwd).append("\r\n");
            media.append("a=ice-options:trickle\r\n");
            media.append("a=fingerprint:sha-256 ").append(fingerprint).append("\r\n");
            media.append("a=setup:").append(setup).append("\r\n");
            media.append("a=mid:").append(mid).append("\r\n");
            if (trackId != null && direction.startsWith("send")) {
                media.append("a=msid:").append(streamId).append(' ').append(trackId).append("\r\n");
            }
            media.append("a=").append(direction).append("\r\n");
            media.append("a=rtcp-mux\r\n");
            for (String line : section.codecLines) {
                media.append(line).append("\r\n");
            }
            if (trackId != null && direction.startsWith("send")) {
                media.append("a=ssrc:").append(ssrc).append(" cname:").append(cname).append("\r\n");
                media.append("a=ssrc:").append(ssrc).append(" msid:").append(streamId).append(' ').append(trackId).append("\r\n");
            }
        }
        StringBuilder sdp = new StringBuilder();
        sdp.append("v=0\r\n");
        sdp.append("o=- ").append(sessionId).append(' ').append(sessionVersion++).append(" IN IP4 127.0.0.1\r\n");
        sdp.append("s=-\r\n");
        sdp.append("t=0 0\r\n");
        if (bundleMid != null) {
            sdp.append("a=group:BUNDLE ").append(bundleMid).append("\r\n");
        }
        sdp.append("a=msid-semantic: WMS").append("-".equals(streamId) ? "" : " " + streamId).append("\r\n");
        sdp.append(media);
        return sdp.toString();
    }

    private static String direction(boolean send, boolean receive) {
        if (send && receive) {
            return "sendrecv";
        } else if (send) {
            return "sendonly";
        } else if (receive) {
            return "recvonly";
        }
        return "inactive";
    }

    private static boolean isTrue(MediaConstraints constraints, String key, boolean byDefault) {
        String value = constraints != null ? constraints.find(key) : null;
        return value == null ? byDefault : "true".equalsIgnoreCase(value);
    }

    private static String typeName(SessionDescription sdp) {
        return sdp == null || sdp.type == null ? "" : sdp.type.canonicalForm();
    }

    private static String randomIceString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(ICE_CHARS.charAt(RANDOM.nextInt(ICE_CHARS.length())));
        }
        return sb.toString();
    }

    private static String randomFingerprint() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            if (i > 0) {
                sb.append(':');
            }
            sb.append(String.format(Locale.US, "%02X", RANDOM.nextInt(256)));
        }
        return sb.toString();
    }

    /**
     * One m-section of an SDP text: what this engine reads from it.
     */
    private static class Section {
        String kind;
        String port;
        String proto;
        final List<String> formats = new ArrayList<>();
        final List<String> codecLines = new ArrayList<>();
        String mid;
        String direction = "sendrecv";
        String setup;
        String msidLine;

        static Section defaultAudio() {
            Section section = new Section();
            section.kind = "audio";
            section.port = "9";
            section.proto = DEFAULT_PROTO;
            Collections.addAll(section.formats, DEFAULT_FORMATS);
            Collections.addAll(section.codecLines, DEFAULT_CODEC_LINES);
            section.mid = "0";
            return section;
        }

        static List<Section> parseAll(String sdp) {
            List<Section> sections = new ArrayList<>();
            if (sdp == null) {
                return sections;
            }
            Section current = null;
            for (String raw : sdp.split("\r?\n")) {
                String line = raw.trim();
                if (line.startsWith("m=")) {
                    String[] parts = line.substring(2).split(" ");
                    if (parts.length < 3) {
                        continue;
                    }
                    current = new Section();
                    current.kind = parts[0];
                    current.port = parts[1];
                    current.proto = parts[2];
                    for (int i = 3; i < parts.length; i++) {
                        current.formats.add(parts[i]);
                    }
                    sections.add(current);
                } else if (current != null && line.startsWith("a=")) {
                    current.read(line);
                }
            }
            return sections;
        }

        /**
         * The first value of an attribute, in the session part or any m-section.
         */
        static String sessionOrMediaValue(String sdp, String prefix) {
            for (String raw : sdp.split("\r?\n")) {
                String line = raw.trim();
                if (line.startsWith(prefix)) {
                    return line.substring(prefix.length()).trim();
                }
            }
            return null;
        }

        void read(String line) {
            if (line.startsWith("a=mid:")) {
                mid = line.substring(6).trim();
            } else if (line.equals("a=sendrecv") || line.equals("a=sendonly") || line.equals("a=recvonly") || line.equals("a=inactive")) {
                direction = line.substring(2);
            } else if (line.startsWith("a=setup:")) {
                setup = line.substring(8).trim();
            } else if (line.startsWith("a=msid:")) {
                msidLine = line.substring(7).trim();
            } else if (line.startsWith("a=ssrc:") && line.contains(" msid:") && msidLine == null) {
                msidLine = line.substring(line.indexOf(" msid:") + 6).trim();
            } else if (line.startsWith("a=rtpmap:") || line.startsWith("a=fmtp:") || line.startsWith("a=rtcp-fb:")) {
                String payload = line.substring(line.indexOf(':') + 1).split(" ")[0];
                if (formats.contains(payload)) {
                    codecLines.add(line);
                }
            }
        }

        boolean isActiveAudio() {
            return "audio".equals(kind) && !"0".equals(port);
        }

        String formatList() {
            StringBuilder sb = new StringBuilder();
            for (String format : formats) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(format);
            }
            return sb.toString();
        }

        /**
         * The remote stream and track ids, from a=msid or a=ssrc msid, else "default".
         */
        String[] msid() {
            if (msidLine != null) {
                String[] parts = msidLine.split(" ");
                if (parts.length >= 2 && !parts[0].isEmpty()) {
                    return new String[]{parts[0], parts[1]};
                }
            }
            return new String[]{"default", "defaulta0"};
        }
    }
}

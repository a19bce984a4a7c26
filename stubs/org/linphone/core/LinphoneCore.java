// Stand-in for the SIP phone library's LinphoneCore (old Java API), written from its callers.
package org.linphone.core;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A SIP phone with no network. It keeps the proxy configs, auth infos and calls it is given, and
 * reports to its listeners the states a phone would: registering a config gives RegistrationProgress
 * then RegistrationOk, clearing it RegistrationCleared; an invite gives OutgoingInit then
 * OutgoingProgress; a call rung in through {@link LinphoneCoreFactoryImpl#ringIncoming} gives
 * IncomingReceived; accepting gives Connected then StreamsRunning; ending gives CallEnd then
 * CallReleased. The far end of a call rung in hears this phone answer and hang up.
 * <p>
 * Methods may be called from any thread. What they cause is queued and told to the listeners by
 * {@link #iterate()}, on the thread that iterates the core, one step per iteration.
 */
public class LinphoneCore {

    public enum RegistrationState {
        RegistrationNone,
        RegistrationProgress,
        RegistrationOk,
        RegistrationCleared,
        RegistrationFailed
    }

    public enum GlobalState {
        GlobalOff,
        GlobalStartup,
        GlobalOn,
        GlobalShutdown,
        GlobalConfiguring
    }

    private final List<LinphoneCoreListenerBase> listeners = new CopyOnWriteArrayList<>();
    private final List<LinphoneProxyConfig> proxyConfigs = new ArrayList<>();
    private final List<LinphoneAuthInfo> authInfos = new ArrayList<>();
    private final List<LinphoneCall> calls = new ArrayList<>();
    /**
     * Steps waiting for the next iterate(). A step may queue the next one, which then waits for the
     * iteration after.
     */
    private final List<Runnable> pending = new ArrayList<>();
    private LinphoneProxyConfig defaultProxyConfig;
    private boolean keepAlive;
    private boolean micMuted;
    private boolean speakerEnabled;
    private boolean destroyed;

    LinphoneCore() {
        post(new Runnable() {
            @Override
            public void run() {
                notifyGlobal(GlobalState.GlobalStartup, "Starting up");
                post(new Runnable() {
                    @Override
                    public void run() {
                        notifyGlobal(GlobalState.GlobalOn, "Ready");
                    }
                });
            }
        });
    }

    public void addListener(LinphoneCoreListenerBase listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(LinphoneCoreListenerBase listener) {
        listeners.remove(listener);
    }

    /**
     * Tells the listeners what was queued since the last iteration.
     */
    public void iterate() {
        List<Runnable> steps;
        synchronized (this) {
            if (destroyed || pending.isEmpty()) {
                return;
            }
            steps = new ArrayList<>(pending);
            pending.clear();
        }
        for (Runnable step : steps) {
            step.run();
        }
    }

    // ---------------------------------------------------------------- accounts

    public LinphoneProxyConfig createProxyConfig(String identity, String proxy, String route, boolean enableRegister) throws LinphoneCoreException {
        LinphoneAddress address = LinphoneAddress.parse(identity);
        if (proxy != null) {
            LinphoneAddress.parse(proxy);
        }
        return new LinphoneProxyConfig(address, proxy, enableRegister);
    }

    /**
     * Adds the config; the first one added becomes the default. With register enabled it registers.
     */
    public synchronized void addProxyConfig(final LinphoneProxyConfig cfg) {
        if (destroyed || cfg == null || proxyConfigs.contains(cfg)) {
            return;
        }
        proxyConfigs.add(cfg);
        if (defaultProxyConfig == null) {
            defaultProxyConfig = cfg;
        }
        if (cfg.registerEnabled()) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (!hasProxyConfig(cfg)) {
                        return;
                    }
                    notifyRegistration(cfg, RegistrationState.RegistrationProgress, "Registration in progress");
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (hasProxyConfig(cfg)) {
                                notifyRegistration(cfg, RegistrationState.RegistrationOk, "Registration successful");
                            }
                        }
                    });
                }
            });
        }
    }

    private synchronized boolean hasProxyConfig(LinphoneProxyConfig cfg) {
        return proxyConfigs.contains(cfg);
    }

    public synchronized void setDefaultProxyConfig(LinphoneProxyConfig cfg) {
        defaultProxyConfig = cfg;
    }

    public synchronized LinphoneProxyConfig getDefaultProxyConfig() {
        return defaultProxyConfig;
    }

    /**
     * Removes every config; those registered or registering report RegistrationCleared.
     */
    public synchronized void clearProxyConfigs() {
        for (final LinphoneProxyConfig cfg : proxyConfigs) {
            RegistrationState state = cfg.getState();
            if (state == RegistrationState.RegistrationOk || state == RegistrationState.RegistrationProgress
                    || cfg.registerEnabled()) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        notifyRegistration(cfg, RegistrationState.RegistrationCleared, "Registration cleared");
                    }
                });
            }
        }
        proxyConfigs.clear();
        defaultProxyConfig = null;
    }

    public synchronized void addAuthInfo(LinphoneAuthInfo info) {
        if (info != null) {
            authInfos.add(info);
        }
    }

    public synchronized void clearAuthInfos() {
        authInfos.clear();
    }

    /**
     * Only stored, and nothing reads it. No keep-alive packets are ever sent, unlike the library.
     */
    public void enableKeepAlive(boolean enable) {
        keepAlive = enable;
    }

    // ---------------------------------------------------------------- calls

    /**
     * A number or a SIP URI; a bare number is taken at the default proxy's domain.
     */
    public synchronized LinphoneAddress interpretUrl(String url) throws LinphoneCoreException {
        if (url == null || url.trim().isEmpty()) {
            throw new LinphoneCoreException("Cannot interpret empty url");
        }
        String text = url.trim();
        if (text.toLowerCase().startsWith("sip:") || text.toLowerCase().startsWith("sips:")) {
            return LinphoneAddress.parse(text);
        }
        if (text.contains("@")) {
            return LinphoneAddress.parse("sip:" + text);
        }
        if (defaultProxyConfig == null) {
            throw new LinphoneCoreException("Cannot interpret [" + url + "] without a default proxy config");
        }
        return LinphoneAddress.parse("sip:" + text + "@" + defaultProxyConfig.getIdentity().getDomain());
    }

    public LinphoneCallParams createCallParams(LinphoneCall call) {
        if (call != null && call.getParams() != null) {
            return new LinphoneCallParams(call.getParams());
        }
        return new LinphoneCallParams();
    }

    /**
     * An outgoing call here stops at OutgoingProgress: nothing ever answers or rejects it, so it
     * only leaves that state when terminated. A call placed through the library goes on to
     * ringing, Connected or Error.
     */
    public synchronized LinphoneCall inviteAddressWithParams(LinphoneAddress to, LinphoneCallParams params) throws LinphoneCoreException {
        if (destroyed) {
            throw new LinphoneCoreException("Core is destroyed");
        }
        if (to == null) {
            throw new LinphoneCoreException("Cannot call a null address");
        }
        LinphoneCall call = new LinphoneCall(false, to, params != null ? params : new LinphoneCallParams());
        calls.add(call);
        report(call, LinphoneCall.State.OutgoingInit, LinphoneCall.State.OutgoingProgress);
        return call;
    }

    /**
     * The way in for a call from outside: only a core whose default proxy config is registered takes it.
     */
    synchronized boolean receiveCall(String fromNumber, boolean autoAnswer, LinphoneCoreFactoryImpl.RemoteParty remote) {
        if (destroyed || fromNumber == null || fromNumber.trim().isEmpty()
                || defaultProxyConfig == null || !defaultProxyConfig.isRegistered()) {
            return false;
        }
        LinphoneAddress from = new LinphoneAddress("sip", null, fromNumber.trim(), defaultProxyConfig.getIdentity().getDomain(), 0);
        LinphoneCall call = new LinphoneCall(true, from, new LinphoneCallParams());
        call.remote = remote;
        calls.add(call);
        report(call, LinphoneCall.State.IncomingReceived);
        if (autoAnswer) {
            answer(call, new LinphoneCallParams());
        }
        return true;
    }

    public synchronized LinphoneCall[] getCalls() {
        return calls.toArray(new LinphoneCall[0]);
    }

    /**
     * The call in progress: an outgoing call, or an incoming one once accepted.
     */
    public synchronized LinphoneCall getCurrentCall() {
        for (LinphoneCall call : calls) {
            if (!call.isTerminated() && (!call.isIncoming() || call.isAccepted())) {
                return call;
            }
        }
        return null;
    }

    public synchronized void acceptCallWithParams(LinphoneCall call, LinphoneCallParams params) throws LinphoneCoreException {
        if (call == null || !calls.contains(call) || !call.isIncoming() || call.isTerminated() || call.isAccepted()
                || call.getState() != LinphoneCall.State.IncomingReceived) {
            throw new LinphoneCoreException("Cannot accept call " + call);
        }
        answer(call, params != null ? params : new LinphoneCallParams());
    }

    private void answer(final LinphoneCall call, LinphoneCallParams params) {
        call.accept(params);
        report(call, LinphoneCall.State.Connected, LinphoneCall.State.StreamsRunning);
        tellRemote(call, true);
    }

    /**
     * The far end hears the answer or the hang-up at the next iteration, outside this core's lock.
     */
    private void tellRemote(final LinphoneCall call, final boolean answered) {
        if (call.remote == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (answered) {
                    call.remote.answered();
                } else {
                    call.remote.hungUp();
                }
            }
        });
    }

    public synchronized void terminateCall(LinphoneCall call) {
        if (call == null || !calls.contains(call) || call.isTerminated()) {
            return;
        }
        call.terminate();
        report(call, LinphoneCall.State.CallEnd, LinphoneCall.State.CallReleased);
        tellRemote(call, false);
    }

    public synchronized void terminateAllCalls() {
        for (LinphoneCall call : new ArrayList<>(calls)) {
            terminateCall(call);
        }
    }

    /**
     * This phone holds no conference.
     */
    public boolean isInConference() {
        return false;
    }

    /**
     * Empty body here, whereas the library ends the running conference.
     */
    public void terminateConference() {
    }

    /**
     * Only stored, and nothing reads it. Audio capture is not muted, as it would be by the
     * library.
     */
    public void muteMic(boolean isMuted) {
        micMuted = isMuted;
    }

    /**
     * Only stored and read back. No audio is routed to the speaker, as the library would do.
     */
    public void enableSpeaker(boolean enable) {
        speakerEnabled = enable;
    }

    public boolean isSpeakerEnabled() {
        return speakerEnabled;
    }

    /**
     * Ends the calls and shuts the core down, telling the listeners still added at once.
     */
    public void destroy() {
        List<LinphoneCall> live = new ArrayList<>();
        synchronized (this) {
            if (destroyed) {
                return;
            }
            destroyed = true;
            pending.clear();
            for (LinphoneCall call : calls) {
                if (!call.isTerminated()) {
                    call.terminate();
                    live.add(call);
                }
            }
            calls.clear();
            proxyConfigs.clear();
            authInfos.clear();
            defaultProxyConfig = null;
        }
        for (LinphoneCall call : live) {
            notifyCall(call, LinphoneCall.State.CallEnd);
            notifyCall(call, LinphoneCall.State.CallReleased);
            if (call.remote != null) {
                call.remote.hungUp();
            }
        }
        notifyGlobal(GlobalState.GlobalShutdown, "Shutdown");
        notifyGlobal(GlobalState.GlobalOff, "Off");
        listeners.clear();
        LinphoneCoreFactoryImpl.coreDestroyed(this);
    }

    // ---------------------------------------------------------------- reporting

    private synchronized void post(Runnable step) {
        if (!destroyed) {
            pending.add(step);
        }
    }

    /**
     * Queues the states one iteration apart. Once a call is ended, only CallEnd and CallReleased
     * are still told; the call leaves the list when it is released.
     */
    private void report(final LinphoneCall call, final LinphoneCall.State... states) {
        post(new Runnable() {
            @Override
            public void run() {
                LinphoneCall.State state = states[0];
                boolean endState = state == LinphoneCall.State.CallEnd || state == LinphoneCall.State.CallReleased;
                if (call.isTerminated() && !endState) {
                    return;
                }
                if (state == LinphoneCall.State.CallReleased) {
                    synchronized (LinphoneCore.this) {
                        calls.remove(call);
                    }
                }
                notifyCall(call, state);
                if (states.length > 1) {
                    LinphoneCall.State[] rest = new LinphoneCall.State[states.length - 1];
                    System.arraycopy(states, 1, rest, 0, rest.length);
                    report(call, rest);
                }
            }
        });
    }

    private void notifyCall(LinphoneCall call, LinphoneCall.State state) {
        String message;
        switch (state) {
            case IncomingReceived:
                message = "Incoming call";
                break;
            case OutgoingInit:
                message = "Starting outgoing call";
                break;
            case OutgoingProgress:
                message = "Outgoing call in progress";
                break;
            case Connected:
                message = "Connected";
                break;
            case StreamsRunning:
                message = "Streams running";
                break;
            case CallEnd:
                message = "Call terminated";
                break;
            case CallReleased:
                message = "Call released";
                break;
            default:
                message = state.name();
                break;
        }
        call.setState(state);
        for (LinphoneCoreListenerBase listener : listeners) {
            listener.callState(this, call, state, message);
        }
    }

    private void notifyRegistration(LinphoneProxyConfig cfg, RegistrationState state, String message) {
        cfg.setState(state);
        for (LinphoneCoreListenerBase listener : listeners) {
            listener.registrationState(this, cfg, state, message);
        }
    }

    private void notifyGlobal(GlobalState state, String message) {
        for (LinphoneCoreListenerBase listener : listeners) {
            listener.globalState(this, state, message);
        }
    }
}

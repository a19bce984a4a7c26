// Stand-in for the WebRTC Android API's PeerConnectionFactory, written from its callers.
package org.webrtc;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Makes peer connections and local audio (the device's microphone and speaker). {@link #initialize(InitializationOptions)} must run before
 * a factory is built. The peer connections of one factory tell their observers everything on the
 * factory's one signaling thread, in order.
 */
public class PeerConnectionFactory {
    private static volatile boolean initialized;

    /**
     * How the engine is initialised. This engine keeps no internal trace, so the tracer flag is
     * taken and not used.
     */
    public static class InitializationOptions {

        private InitializationOptions() {
        }

        public static Builder builder(Context applicationContext) {
            return new Builder();
        }

        public static class Builder {

            Builder() {
            }

            public Builder setEnableInternalTracer(boolean enable) {
                return this;
            }

            public InitializationOptions createInitializationOptions() {
                return new InitializationOptions();
            }
        }
    }

    /**
     * Factory options; none are read by this engine.
     */
    public static class Options {
    }

    /**
     * Builds a factory. Calls made with this engine carry audio only, so the options and the video
     * factories are taken and not used.
     */
    public static class Builder {

        private Builder() {
        }

        public Builder setOptions(Options options) {
            return this;
        }

        public Builder setVideoEncoderFactory(DefaultVideoEncoderFactory encoderFactory) {
            return this;
        }

        public Builder setVideoDecoderFactory(DefaultVideoDecoderFactory decoderFactory) {
            return this;
        }

        public PeerConnectionFactory createPeerConnectionFactory() {
            if (!initialized) {
                throw new IllegalStateException("PeerConnectionFactory.initialize was not called before creating a PeerConnectionFactory.");
            }
            return new PeerConnectionFactory();
        }
    }

    private final ExecutorService signalingThread = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "webrtc-signaling");
            thread.setDaemon(true);
            return thread;
        }
    });

    private PeerConnectionFactory() {
    }

    public static void initialize(InitializationOptions options) {
        // Only a flag is set here, whereas WebRTC's initialize also loads and sets up its native
        // library.
        initialized = true;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * This and shutdownInternalTracer do nothing here, unlike WebRTC, where both reach its native
     * tracer.
     */
    public static void stopInternalTracingCapture() {
    }

    public static void shutdownInternalTracer() {
    }

    public PeerConnection createPeerConnection(PeerConnection.RTCConfiguration rtcConfig, PeerConnection.Observer observer) {
        if (rtcConfig == null || observer == null) {
            return null;
        }
        return new PeerConnection(signalingThread, rtcConfig, observer);
    }

    public AudioSource createAudioSource(MediaConstraints constraints) {
        // The constraints are ignored here, whereas WebRTC builds its native audio source from
        // them.
        return new AudioSource();
    }

    public AudioTrack createAudioTrack(String id, AudioSource source) {
        // The source is ignored, so this track is tied to no source, unlike WebRTC's.
        return new AudioTrack(id);
    }

    public MediaStream createLocalMediaStream(String label) {
        return new MediaStream(label);
    }
}

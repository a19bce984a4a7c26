// Stand-in for the WebRTC Android API's SessionDescription, written from its callers.
package org.webrtc;

import java.util.Locale;

/**
 * An SDP offer or answer.
 */
public class SessionDescription {

    public enum Type {
        OFFER,
        PRANSWER,
        ANSWER;

        /**
         * "offer", "pranswer" or "answer", as JSEP writes the type.
         */
        public String canonicalForm() {
            return name().toLowerCase(Locale.US);
        }

        /**
         * @throws IllegalArgumentException for a type that is none of the three
         */
        public static Type fromCanonicalForm(String canonical) {
            if (canonical == null) {
                throw new IllegalArgumentException("No SDP type: null");
            }
            return Type.valueOf(canonical.toUpperCase(Locale.US));
        }

        /**
         * The canonical form, so that the type goes into a JSON jsep as JSEP writes it.
         */
        @Override
        public String toString() {
            // WebRTC leaves the enum's own toString, which gives OFFER, where this stub gives
            // offer.
            return canonicalForm();
        }
    }

    public final Type type;
    public final String description;

    public SessionDescription(Type type, String description) {
        this.type = type;
        this.description = description;
    }
}

// Stand-in for the SIP phone library's LinphoneCoreException (old Java API), written from its callers.
package org.linphone.core;

public class LinphoneCoreException extends Exception {

    public LinphoneCoreException(String detailMessage) {
        super(detailMessage);
    }
}

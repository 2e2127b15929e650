package com.dalvitia.deviceidgenerator.common.net.httpclient;

/**
 * A generic checked exception thrown by the {@link HttpClient} facilities. It
 * may wrap an underlying cause.
 */
public class HttpClientException extends Exception {
    
    private static final long serialVersionUID = 1L;
    
    HttpClientException(final String message, final Throwable cause) {
        super(message);
        // initCause(null) is allowed, so the one-argument form leaves no cause; a second initCause
        // call would throw IllegalStateException.
        initCause(cause);
    }
    
    HttpClientException(final String message) {
        this(message, null);
    }
    
}

package com.dalvitia.deviceidgenerator.common.net.httpclient;

import android.content.Intent;

/**
 * A special kind of {@link HttpClientException} signalling that the current
 * request requires a user intervention. The {@link #getUserIntent()} method can
 * be called from the exception handler to get the intent to be started.
 */
public class UserInteractionRequiredException extends HttpClientException {
    
    private static final long serialVersionUID = 1L;
    
    private final Intent userIntent;
    
    public UserInteractionRequiredException(final Intent userIntent) {
        // No cause is set. userIntent is stored as given, possibly null, and getUserIntent returns
        // that same reference.
        super("User interaction required: please start the intent");
        this.userIntent = userIntent;
    }
    
    /**
     * Gets the intent that the client can start to let the user interact.
     */
    public Intent getUserIntent() {
        return userIntent;
    }
    
}

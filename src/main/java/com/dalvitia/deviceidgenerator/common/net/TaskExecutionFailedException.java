/*
 * Checked exception signalling that a task failed, carrying a message and optionally the
 * underlying cause.
 */
package com.dalvitia.deviceidgenerator.common.net;

public class TaskExecutionFailedException extends Exception {
    
    private static final long serialVersionUID = 1L;
    
    public TaskExecutionFailedException(final String detailMessage, final Throwable throwable) {
        super(detailMessage, throwable);
    }
    
    public TaskExecutionFailedException(final String detailMessage) {
        // Passes a null cause, so getCause() returns null.
        this(detailMessage, null);
    }
    
}

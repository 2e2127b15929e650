package com.dalvitia.deviceidgenerator.common.net.httpclient;

/**
 * Handles the response produced by a {@link HttpClient} instance. A successful
 * request flow will generate a call to {@link #onResponse(HttpResponse)}, while
 * an expired request will generate a call to {@link #onTimeout()}.
 * <p>
 * This class can be extended to allow custom handling of the response.
 */
public class HttpResponseHandler {
    
    /**
     * Called when the underlying request expires. By default this method
     * throws an {@link HttpClientException}.
     * <p>
     * If the caller wants instead to perform a fallback strategy, it can
     * override this method and carry out some other actions instead.
     */
    public void onTimeout() throws Exception {
        // By default a timeout is a failure, and this exception propagates to the caller of the
        // handler. Subclasses override this to fall back instead.
        throw new HttpClientException("Timeout");
    }
    
    /**
     * Called when a response is received. The implementation can read and
     * process the payload if available.
     * 
     * @param response
     *            the actual response obtained through the HTTP stack.
     */
    public void onResponse(final HttpResponse response) throws Exception {
    }
    
}

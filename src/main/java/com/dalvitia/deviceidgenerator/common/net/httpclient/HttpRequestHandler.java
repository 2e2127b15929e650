package com.dalvitia.deviceidgenerator.common.net.httpclient;

import java.net.HttpURLConnection;

/**
 * Handles a new HTTP request, used by an instance of {@link HttpClient}.
 * This class can be extended to allow custom processing on the
 * {@link HttpURLConnection} object before issuing the request.
 */
public class HttpRequestHandler {
    
    /**
     * Invoked before issuing the request. The caller can customize the
     * connection, for example by setting some headers.
     * 
     * @param connection
     *            the connection object, that can be customized by the caller
     *            before the request is issued.
     */
    public void onRequest(final HttpURLConnection connection) throws Exception {
    }
    
}

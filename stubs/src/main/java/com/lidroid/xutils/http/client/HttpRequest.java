/*
 * Small working replacement for xUtils' HttpRequest, written from the app's calls: only the
 * request methods HttpUtils sends with.
 */
package com.lidroid.xutils.http.client;

public final class HttpRequest {

    public enum HttpMethod {
        GET, POST
    }
}

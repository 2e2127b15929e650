/*
 * Small working replacement for xUtils' ResponseInfo, written from the app's calls: what a
 * successful request hands to RequestCallBack.onSuccess.
 */
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {

    /** The reply body as a String for send(), the written File for download(). */
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}

/*
 * Small working replacement for xUtils' HttpException, written from the app's calls: the error an
 * upload or download reports. Its message is never null, because callers print getMessage().
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    private static final long serialVersionUID = 1L;

    /** A reply with a status outside 2xx; the message is the reason phrase. */
    public HttpException(int exceptionCode, String reason) {
        super(reason != null ? reason : "HTTP " + exceptionCode);
    }

    /** A failure before any reply, such as an I/O error. */
    public HttpException(Throwable cause) {
        super(String.valueOf(cause), cause);
    }
}

/*
 * Small working replacement for xUtils' DbException, written from the app's calls: the error
 * DbUtils reports when storing or reading fails.
 */
package com.lidroid.xutils.exception;

public class DbException extends Exception {

    private static final long serialVersionUID = 1L;

    public DbException(Throwable cause) {
        super(String.valueOf(cause), cause);
    }
}

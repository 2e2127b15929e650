/*
 * Adapter base class for this app, passing the context on to the uilib SimpleBaseAdapter that it
 * extends.
 */
package com.ixdaro.xiaoviedeochat.adapter;

import android.content.Context;

/**
 * 应用内适配器基类，行为见 com.zalvovel.uilib.base.SimpleBaseAdapter
 */
public abstract class SimpleBaseAdapter<T> extends com.zalvovel.uilib.base.SimpleBaseAdapter<T> {

    public SimpleBaseAdapter(Context context) {
        super(context);
    }
}

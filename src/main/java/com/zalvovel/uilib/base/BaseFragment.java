/*
 * A Fragment base class that inflates the layout from getContentView() and injects annotated
 * fields from it. Those fields are therefore set by the time onCreateView returns. finish() closes
 * the host Activity only while the fragment is attached.
 */
package com.zalvovel.uilib.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvovel.uilib.ViewUtils;

/**
 * Fragment 基类：加载 getContentView() 的布局并注入 @ViewInject 字段
 */
public abstract class BaseFragment extends Fragment {

    protected abstract int getContentView();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment system adds the returned view to the
        // container itself.
        View view = inflater.inflate(getContentView(), container, false);
        ViewUtils.inject(this, view);
        return view;
    }

    /**
     * 关闭所在的 Activity
     */
    protected void finish() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }
}

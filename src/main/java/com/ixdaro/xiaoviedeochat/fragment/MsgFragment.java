/*
 * Loads the user's messages through MsgLogic and shows them in a pull-to-refresh list, or in a
 * lazily inflated empty view when there are none. Each item's agree, refuse and read actions send
 * a request and, on success, write the new state into the cached list and refill the adapter.
 * Selected items can be deleted in one batch after a confirmation dialog; the shared delete
 * callback reloads the whole list. A single ProgressDialog, created on first use, is shown around
 * loads and deletes.
 */
package com.ixdaro.xiaoviedeochat.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvovel.uilib.widget.PullRefreshListView;
import com.ixdaro.xiaoviedeochat.R;
import com.ixdaro.xiaoviedeochat.adapter.MsgListAdapter;
import com.ixdaro.xiaoviedeochat.application.MyApplication;
import com.ixdaro.xiaoviedeochat.domain.MsgInfo;
import com.ixdaro.xiaoviedeochat.domain.SimpleResponse;
import com.ixdaro.xiaoviedeochat.logic.MsgLogic;
import com.ixdaro.xiaoviedeochat.utils.ToastUtils;

import java.util.HashMap;
import java.util.List;

public class MsgFragment extends Fragment implements View.OnClickListener {
    ViewStub emptyView;
    PullRefreshListView lv_msg_list;
    View mRootView;
    /**
     * Holds the last list loaded; replaceMsginfo updates items in it by message id.
     */
    List<MsgInfo> mListMsg;
    TextView tv_empty;
    Button btn_loadingData;
    /**
     * Created by the first showLoadData call and reused for every later load and delete.
     */
    ProgressDialog dialog;
    MsgLogic mLogic = new MsgLogic();
    MsgListAdapter mAdapter;
    TextView tvRemove;
    TextView tvChangleAll;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is inflated once and kept, so later view re-creations reuse it along with
        // its loaded list.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_msg_list, null);
            initView(mRootView);
            initData();
        }

        // A view can have only one parent, so it is detached from the container it kept from the
        // last time before being returned again.
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }

        return mRootView;
    }

    private void initView(View rootView) {
        lv_msg_list = (PullRefreshListView) rootView.findViewById(R.id.lv_msg_list);
        emptyView = (ViewStub) rootView.findViewById(R.id.view_emtpy);

        tvRemove = (TextView) rootView.findViewById(R.id.tv_remove);
        tvChangleAll = (TextView) rootView.findViewById(R.id.tv_changleAll);

        tvChangleAll.setOnClickListener(this);
        tvRemove.setOnClickListener(this);
        lv_msg_list.setPullRefreshListener(new PullRefreshListView.PullRefreshListener() {

            @Override
            public void onListViewRefresh() {
                getNetData();
            }

            @Override
            public void onListViewLoadMore() {}
        });

        mAdapter = new MsgListAdapter(MyApplication.getAppContext());

        // The first load starts as soon as the views are bound; pulling down to refresh runs the
        // same request.
        getNetData();
    }

    private void initData() {

    }

    /**
     * 请求网络数据
     */
    private void getNetData() {
        // Shows the progress dialog before the request; both callbacks hide it again.
        showLoadData(true);
        MsgLogic logic = new MsgLogic();
        logic.getMsgList(new MsgLogic.IMsgCallback<List<MsgInfo>>() {
            @SuppressLint("NewApi")
            @Override
            public void ok(List<MsgInfo> t) {
                // The callback may arrive after the activity is gone, so the UI is touched only
                // while it still exists.
                if (!getActivity().isDestroyed()) {

                    showLoadData(false);
                    // A null list and an empty list both show the empty view.
                    if (t == null || t.isEmpty()) {
                        // 没有数据加载空界面
                        showEmpty(true);

                    } else {
                        // 加载消息列表
                        showEmpty(false);
                        mListMsg = t;
                        fillListview(t);
                    }
                }

            }

            @Override
            public void error() {
                showLoadData(false);
                Toast.makeText(MyApplication.getAppContext(), R.string.msgList_getData_error, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 显示和隐藏进度加载条
     * 
     * @param isShow
     */
    private void showLoadData(boolean isShow) {
        // ProgressDialog.show creates and displays the dialog at once, so a first call with false
        // creates it and dismisses it right away.
        if (dialog == null) {
            dialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.loadData));

        }

        if (isShow) {
            dialog.show();
        } else {
            dialog.dismiss();
        }
    }

    /**
     * @param show
     *            true显示空界面，false显示列表界面
     */
    private void showEmpty(boolean show) {

        // tv_empty is null until the stub has been inflated, which keeps the inflation to one
        // time.
        if (tv_empty == null) {

            emptyView.inflate();
            tv_empty = (TextView) mRootView.findViewById(R.id.tv_empty);
            btn_loadingData = (Button) mRootView.findViewById(R.id.btn_loadingData);

            btn_loadingData.setOnClickListener(this);
        }

        if (show) {
            lv_msg_list.setVisibility(View.GONE);
            // After inflation the ViewStub passes its visibility on to the inflated layout.
            emptyView.setVisibility(View.VISIBLE);
        } else {
            lv_msg_list.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * 填充listView
     * 
     * @param listData
     */
    private void fillListview(List<MsgInfo> listData) {
        // 添加到适配器
        mAdapter.clearData();
        mAdapter.addAllData(listData);
        mAdapter.setOnClickListener(mItemClick);
        lv_msg_list.setAdapter(mAdapter);
    }

    /**
     * Each item action sends its request and, on success, records the new state on the item so the
     * row redraws.
     */
    MsgListAdapter.MyOnclickListener mItemClick = new MsgListAdapter.MyOnclickListener() {

        @Override
        public void agreeAction(final MsgInfo msg) {
            mLogic.responseAction(new MsgLogic.IMsgCallback<SimpleResponse>() {
                @Override
                public void ok(SimpleResponse t) {
                    Toast.makeText(getContext(), getResources().getString(R.string.action_ok), Toast.LENGTH_LONG).show();
                    // The local state is changed only after the server accepts the answer; on
                    // error the item stays as it was.
                    msg.setIsAccpet(MsgInfo.ACTION_ACCPET_AGREE);
                    replaceMsginfo(msg);
                }

                @Override
                public void error() {
                    Toast.makeText(getContext(), getResources().getString(R.string.action_error), Toast.LENGTH_LONG).show();
                }
            }, true, "", msg);
        }

        @Override
        public void refuseAction(final MsgInfo msg) {
            mLogic.responseAction(new MsgLogic.IMsgCallback<SimpleResponse>() {
                @Override
                public void ok(SimpleResponse t) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.action_ok), Toast.LENGTH_LONG).show();
                    msg.setIsAccpet(MsgInfo.ACTION_ACCPET_REFUSE);
                    replaceMsginfo(msg);
                }

                @Override
                public void error() {
                    Toast.makeText(getActivity(), getResources().getString(R.string.action_error), Toast.LENGTH_LONG).show();
                }
            }, false, "", msg);
        }

        @Override
        public void readActon(final MsgInfo msg) {
            mLogic.readAction(msg.getMsgId(), new MsgLogic.IMsgCallback<SimpleResponse>() {
                @Override
                public void ok(SimpleResponse t) {
                    // A failed read request is ignored, so the item keeps its unread state.
                    msg.setIsAccpet(MsgInfo.ACTION_IS_READ);
                    replaceMsginfo(msg);
                }

                @Override
                public void error() {}
            });
        }

        @Override
        public void selected(int position, MsgInfo info) {
            // Adds the item to the adapter's selection, which tv_remove later reads to build the
            // delete request.
            mAdapter.addChangle(info);
        }
    };

    /**
     * 删除消息的结果回调
     */
    MsgLogic.IMsgCallback<SimpleResponse> callback = new MsgLogic.IMsgCallback<SimpleResponse>() {

        @SuppressLint("NewApi")
        @Override
        public void ok(SimpleResponse t) {
            showLoadData(false);
            if (!getActivity().isDestroyed()) {
                Toast.makeText(getContext(), R.string.message_deleted, Toast.LENGTH_LONG).show();
                getNetData();
            }
        }

        @Override
        public void error() {
            Toast.makeText(getContext(), R.string.fail_to_delete_message, Toast.LENGTH_LONG).show();
            showLoadData(false);
        }
    };

    /**
     * Finds the first item with the same message id, replaces it and refills the adapter; for ids
     * [a, b, c] and an info with id b, index is 1. When no id matches, nothing changes.
     */
    private void replaceMsginfo(MsgInfo info) {
        int index = -1;
        int len = mListMsg.size();

        for (int i = 0; i < len; i++) {
            MsgInfo m = mListMsg.get(i);
            // Ids are compared with equals, so the same id on a different object still matches.
            if (m.getMsgId().equals(info.getMsgId())) {
                index = i;
                break;
            }
        }

        if (index > -1) {
            mListMsg.set(index, info);
            mAdapter.clearData();
            mAdapter.addAllData(mListMsg);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_remove:
                // The selection is keyed by String; an empty or null map only shows a hint and
                // deletes nothing.
                HashMap<String, MsgInfo> list = mAdapter.getChangleMsginfo();
                if (list == null || list.isEmpty()) {
                    ToastUtils.showShort(R.string.select_del_msg);
                    break;
                }
                showDelDialog(list);
                break;

            case R.id.tv_changleAll:
                // 切换全选或反选
                if (mAdapter == null) {
                    ToastUtils.showShort(R.string.no_message_to_delete);
                    break;
                }

                // In selected mode the button clears every selection and reads "all"; otherwise it
                // selects every item and offers to cancel.
                if (mAdapter.getSelectedMode()) {
                    tvChangleAll.setText(R.string.all);
                    mAdapter.clearChangle();
                } else {
                    mAdapter.addChangleAll();
                    tvChangleAll.setText(R.string.select_cancel_all);
                }

                break;

            case R.id.btn_loadingData:
                // 点击加载数据
                getNetData();
                break;
        }
    }

    /**
     * Only the positive button starts the delete; the negative button just closes the
     * confirmation.
     */
    private void showDelDialog(final HashMap<String, MsgInfo> list) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage(R.string.confirm_to_delete);

        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The progress dialog stays up until the shared delete callback hides it.
                showLoadData(true);
                MsgLogic logic = new MsgLogic();
                logic.delMsg(list, callback);
                // Here dialog is the DialogInterface parameter, so this closes the confirmation
                // and not the progress dialog.
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }
}

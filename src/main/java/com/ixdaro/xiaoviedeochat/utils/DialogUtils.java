/*
 * Keeps one app-wide ProgressDialog behind a lazily created singleton. Callers create the dialog
 * with createProgressDialog, then show it, then close it. Showing and closing do nothing when no
 * dialog exists, and closing drops the reference, so each later use needs a new create call.
 */
package com.ixdaro.xiaoviedeochat.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * <p>
 * 创建对话.
 *
 */

public class DialogUtils {

    public static final int MSG_CLOSE_LOADER_DIALOG = 10000;  //关闭加载框
    public static final int MSG_SHOW_LOADER_DIALOG = 10001;   //显示加载框

    private static DialogUtils mUtils;
    // 加载框
    private ProgressDialog progressDialog;

    private DialogUtils() {

    }

    /**
     * 获取DialogUtils的实例
     *
     * @return
     */
    public static DialogUtils getInstance() {
        if (mUtils == null) {
            mUtils = new DialogUtils();
        }
        return mUtils;
    }


    /**
     * cancelable controls both the back key and touches outside the dialog, so the two always
     * behave the same.
     */
    public void createProgressDialog(Context ctx,String strTitle, String strMsg,boolean cancelable) {
        progressDialog = new ProgressDialog(ctx);
        progressDialog.setTitle(strTitle);
        progressDialog.setMessage(strMsg);
        progressDialog.setCancelable(cancelable);
        progressDialog.setCanceledOnTouchOutside(cancelable);
    }

    public void showProgressDialog() {
        if (progressDialog != null) {
            progressDialog.show();
        }
    }

    public void closeProgressDialog() {
        // Only a showing dialog is cancelled and cleared; a dialog that was created but never
        // shown stays referenced.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
            progressDialog = null;
        }
    }
}

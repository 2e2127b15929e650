/*
 * Shows one pushed message as a modal dialog and sends the user's answer back through MsgLogic.
 * The message code picks the title, body text and which of the three buttons show in action(); the
 * same code then maps each button press to a refuse, agree or mark-as-read request. All requests
 * share one callback that dismisses the dialog, shows a result toast and, for some codes,
 * broadcasts "action_contact". The message must be set through the constructor, showDilaog or the
 * saved state before onCreateDialog runs, since every step reads its code.
 */
package com.ixdaro.xiaoviedeochat.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdaro.xiaoviedeochat.R;
import com.ixdaro.xiaoviedeochat.application.MyApplication;
import com.ixdaro.xiaoviedeochat.domain.MsgInfo;
import com.ixdaro.xiaoviedeochat.domain.SimpleResponse;
import com.ixdaro.xiaoviedeochat.jpush.JpushConstant;
import com.ixdaro.xiaoviedeochat.logic.MsgLogic;

import java.util.regex.Matcher;

public class MsgDialogFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Built in onCreateDialog and dismissed by mCallback once a request finishes, whether it
     * succeeds or fails.
     */
    Dialog mDilaog;
    TextView tv_dialogTitle;
    LinearLayout ll_viewGroup;
    ImageView iv_dialogType;
    TextView tv_dialogType;
    TextView tv_dialogContext;
    Button btn_dialogLeft;
    Button btn_dialogCenter;
    Button btn_dialogRight;
    /**
     * Taken in onCreate, so it is set before onCreateDialog uses it to build and inflate the
     * dialog.
     */
    private Activity mActivity;
    private MsgInfo mMsginfo;

    private MsgLogic mLogic;

    /**
     * A null info leaves mMsginfo unchanged, so it stays null unless showDilaog or the saved state
     * supplies one.
     */
    public MsgDialogFragment(MsgInfo info) {
        super();
        mLogic = new MsgLogic();
        if (info != null) {
            mMsginfo = info;
        }
    }

    /**
     * When the system re-creates the fragment it uses this constructor, and mMsginfo then comes
     * back from the bundle in onCreate.
     */
    public MsgDialogFragment() {
        mLogic = new MsgLogic();
    }

    @SuppressLint("NewApi")
    public void showDilaog(Activity activity, MsgInfo info) {
        // Returns before show(), so no fragment transaction is started on a destroyed activity's
        // fragment manager.
        if (activity.isDestroyed()) {
            return;
        }
        if (info != null) {
            mMsginfo = info;
        }
        show(activity.getFragmentManager(), "MyDialogFragment");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        // Restores the message stored under "msgInfo" by onSaveInstanceState, which a re-created
        // fragment needs because it has no constructor argument.
        if (savedInstanceState != null) {
            mMsginfo = (MsgInfo) savedInstanceState.getSerializable("msgInfo");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("msgInfo", mMsginfo);
    }

    /**
     * Binds every view first, then lets action() fill them from the message, so the dialog is
     * complete when it is returned.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // 自定义布局
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

        View dialogView = mActivity.getLayoutInflater().inflate(R.layout.dialog, null);

        ll_viewGroup = (LinearLayout) dialogView.findViewById(R.id.ll_viewGroup);
        tv_dialogTitle = (TextView) dialogView.findViewById(R.id.tv_dialogTitle);
        iv_dialogType = (ImageView) dialogView.findViewById(R.id.iv_dialogype);
        tv_dialogType = (TextView) dialogView.findViewById(R.id.tv_dialogType);
        tv_dialogContext = (TextView) dialogView.findViewById(R.id.tv_dialogContext);
        btn_dialogLeft = (Button) dialogView.findViewById(R.id.btn_dialogLeft);
        btn_dialogCenter = (Button) dialogView.findViewById(R.id.btn_dialogCenter);
        btn_dialogRight = (Button) dialogView.findViewById(R.id.btn_dialogRight);

        btn_dialogLeft.setOnClickListener(this);
        btn_dialogCenter.setOnClickListener(this);
        btn_dialogRight.setOnClickListener(this);
        // 默认隐藏
        iv_dialogType.setVisibility(View.GONE);
        tv_dialogType.setVisibility(View.GONE);

        builder.setView(dialogView);
        mDilaog = builder.create();

        // Needs the views bound above and a non-null mMsginfo, because it reads the message code.
        action();

        return mDilaog;
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the button id; the three handlers below each pick their request from the
        // message code.
        switch (v.getId()) {
            case R.id.btn_dialogLeft:
                leftAction();
                break;

            case R.id.btn_dialogCenter:
                centerAction();
                break;

            case R.id.btn_dialogRight:
                rightAction();
                break;

            default:
                break;
        }
    }

    /**
     * 左按钮事件
     */
    private void leftAction() {

        // Only the three request codes have a refuse answer; for any other code this button does
        // nothing.
        int code = Integer.valueOf(mMsginfo.getCode());
        switch (code) {
            case JpushConstant.INVITE:
                // 应用用户申请绑定设备 不同意
                mLogic.responseAction(mCallback, false, "", mMsginfo);
                break;

            case JpushConstant.BIND_RECEIVED_APPLICATION:
                // 应用用户申请添加好友 不同意
                mLogic.responseAction(mCallback, false, "", mMsginfo);
                break;

            case JpushConstant.DEV_CLIENT:
                // 应用用户申请设备与设备连接 不同意
                mLogic.responseAction(mCallback, false, "", mMsginfo);
                break;
        }
    }

    /**
     * 中按钮事件
     */
    private void centerAction() {
        // Only UNBIND_DEV has a center button, so only that code triggers the read request.
        int code = Integer.valueOf(mMsginfo.getCode());
        switch (code) {
            case JpushConstant.UNBIND_DEV:
                // 应用用户主动解绑设备，已成功发送消息给设备,点消息，把消息改为已读
                mLogic.readAction(mMsginfo.getMsgId(), mCallback);
                break;
        }
    }

    /**
     * 右按钮事件
     */
    private void rightAction() {
        // Mirrors leftAction with the same three codes, sending true to accept.
        int code = Integer.valueOf(mMsginfo.getCode());
        switch (code) {
            case JpushConstant.INVITE:
                // 应用用户申请绑定设备 同意
                mLogic.responseAction(mCallback, true, "", mMsginfo);
                break;

            case JpushConstant.BIND_RECEIVED_APPLICATION:
                // 应用用户申请添加好友 同意
                mLogic.responseAction(mCallback, true, "", mMsginfo);
                break;

            case JpushConstant.DEV_CLIENT:
                // 应用用户申请设备与设备连接 同意
                mLogic.responseAction(mCallback, true, "", mMsginfo);
                break;
        }
    }

    /**
     * Shared by every request from this dialog, so it closes the dialog first and then reports by
     * the message's code.
     */
    MsgLogic.IMsgCallback<SimpleResponse> mCallback = new MsgLogic.IMsgCallback<SimpleResponse>() {

        @Override
        public void ok(SimpleResponse t) {
            mDilaog.dismiss();

            int code = Integer.valueOf(mMsginfo.getCode());
            switch (code) {
                // There is no break here, so after the broadcast control falls into default and
                // the response toast is still shown.
                case JpushConstant.INVITE:
                    // 应用用户申请绑定设备，广播后继续提示结果
                    sendBroadcast("action_contact", null);

                default:
                    // Response 0 shows the error text, 1 the success text and 2 the admin-approval
                    // text; any other value shows no toast.
                    switch (t.reposne) {
                        case 0:
                            Toast.makeText(mActivity, R.string.action_error, Toast.LENGTH_LONG).show();
                            break;

                        case 1:
                            Toast.makeText(mActivity, R.string.action_ok, Toast.LENGTH_LONG).show();
                            break;

                        case 2:
                            Toast.makeText(mActivity, R.string.add_friends_apply_with_admin, Toast.LENGTH_LONG).show();
                            break;
                    }
                    break;

                // The read confirmation for an unbind only broadcasts; it shows no toast.
                case JpushConstant.UNBIND_DEV:
                    sendBroadcast("action_contact", null);
                    break;
            }

        }

        @Override
        public void error() {
            mDilaog.dismiss();
            Toast.makeText(mActivity, R.string.action_error, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * 发送广播
     * 
     * @param budle
     */
    private void sendBroadcast(String action, Bundle budle) {
        // Sent through the application context rather than mActivity, so it does not depend on the
        // dialog's activity.
        Intent intent = new Intent(action);

        if (budle != null) {
            intent.putExtras(budle);
        }

        MyApplication.getAppContext().sendBroadcast(intent);
    }

    /**
     * 根据不同的消息，Dialog执行不同的程序
     */
    private void action() {
        // Stays empty for a code not handled below, and the body text is then set to an empty
        // string.
        String dialogContext = "";
        int code = Integer.valueOf(mMsginfo.getCode());

        switch (code) {
            case JpushConstant.INVITE:
                // 应用用户申请绑定设备
                tv_dialogTitle.setText(R.string.prompt);
                tv_dialogTitle.setTextColor(Color.parseColor("#F8850d"));
                dialogContext = mActivity.getResources().getString(R.string.bindDev);
                // replaceFirst treats its pattern as a regex, and quoteReplacement escapes '$' and
                // '\' so a nickname such as "a$1" is inserted as written rather than read as a
                // group reference.
                dialogContext = dialogContext.replaceFirst("S1", Matcher.quoteReplacement(mMsginfo.getExecNickname()));// 申请人
                dialogContext = dialogContext.replaceFirst("_A_S2_A_", Matcher.quoteReplacement(mMsginfo.getDevNickname()));// 设备

                btn_dialogLeft.setText(R.string.msgList_refuse);
                btn_dialogRight.setText(R.string.agree);
                // A request has two answers, refuse on the left and agree on the right, so the
                // center button is hidden.
                btn_dialogCenter.setVisibility(View.GONE);
                break;

            case JpushConstant.UNBIND_DEV:
                // 应用用户主动解绑设备，已成功发送消息给设备
                tv_dialogTitle.setText(R.string.prompt);
                tv_dialogTitle.setTextColor(Color.parseColor("#F8850d"));
                dialogContext = mActivity.getResources().getString(R.string.unBindDev);
                dialogContext = dialogContext.replaceFirst("S1", Matcher.quoteReplacement(mMsginfo.getExecNickname()));// 申请人
                dialogContext = dialogContext.replaceFirst("_A_S2_A_", Matcher.quoteReplacement(mMsginfo.getDevNickname()));// 设备

                // An unbind notice has one answer, so only the center button stays, labeled OK.
                btn_dialogLeft.setVisibility(View.GONE);
                btn_dialogCenter.setText(R.string.ok);
                btn_dialogRight.setVisibility(View.GONE);
                break;

            case JpushConstant.BIND_RECEIVED_APPLICATION:
                // 应用用户申请添加好友
                tv_dialogTitle.setText(R.string.add_friends_apply);
                tv_dialogTitle.setTextColor(Color.parseColor("#333333"));
                dialogContext = mActivity.getResources().getString(R.string.bindHint);
                dialogContext = dialogContext.replaceFirst("S1", Matcher.quoteReplacement(mMsginfo.getExecNickname()));// 申请人
                dialogContext = dialogContext.replaceFirst("_A_S2_A_", Matcher.quoteReplacement(mMsginfo.getDevNickname()));// 设备

                btn_dialogLeft.setText(R.string.msgList_refuse);
                btn_dialogRight.setText(R.string.agree);
                btn_dialogCenter.setVisibility(View.GONE);
                break;

            case JpushConstant.DEV_CLIENT:
                // 应用用户申请设备与设备连接
                tv_dialogTitle.setText(R.string.device_linke_device);
                tv_dialogTitle.setTextColor(Color.parseColor("#333333"));
                dialogContext = mActivity.getResources().getString(R.string.devClient);
                // Only the applicant is filled in for this code; the device placeholder is not
                // replaced.
                dialogContext = dialogContext.replaceFirst("S1", Matcher.quoteReplacement(mMsginfo.getExecNickname()));// 申请人

                btn_dialogLeft.setText(R.string.msgList_refuse);
                btn_dialogRight.setText(R.string.agree);
                btn_dialogCenter.setVisibility(View.GONE);
                break;
        }

        tv_dialogContext.setText(dialogContext);
    }

    /**
     * The getters return the views made in onCreateDialog; before that call each of them is still
     * null.
     */
    public Dialog getDilaog() {
        return mDilaog;
    }

    public TextView getTv_dialogTitle() {
        return tv_dialogTitle;
    }

    public ImageView getIv_dialogype() {
        return iv_dialogType;
    }

    public TextView getTv_dialogType() {
        return tv_dialogType;
    }

    public TextView getTv_dialogContext() {
        return tv_dialogContext;
    }

    public Button getBtn_dialogLeft() {
        return btn_dialogLeft;
    }

    public Button getBtn_dialogCenter() {
        return btn_dialogCenter;
    }

    public Button getBtn_dialogRight() {
        return btn_dialogRight;
    }

}

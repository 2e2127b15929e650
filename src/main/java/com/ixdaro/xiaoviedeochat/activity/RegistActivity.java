/*
 * Collects an account (phone number or email) and a password, validates them, and sends
 * registration down one of two paths. A phone number goes to ResistPhoneVerifyActivity with the
 * plain password. An email is registered here with a POST that carries the MD5 of the password,
 * and success opens EmailRegCompleteActivity. Both child screens are started for a result, and a
 * RESULT_OK from either makes this screen pass RESULT_OK on and close. A RegistFinishEvent with
 * the message "regist_finish" also closes it.
 */
package com.ixdaro.xiaoviedeochat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalvovel.uilib.view.annotation.ViewInject;
import com.google.gson.reflect.TypeToken;
import com.ixdaro.xiaoviedeochat.R;
import com.ixdaro.xiaoviedeochat.account.AccountInfoManager;
import com.ixdaro.xiaoviedeochat.api.GsonRequest;
import com.ixdaro.xiaoviedeochat.base.SimpleBaseActivity;
import com.ixdaro.xiaoviedeochat.domain.BaseResponse;
import com.ixdaro.xiaoviedeochat.domain.DeviceInfo;
import com.ixdaro.xiaoviedeochat.event.RegistFinishEvent;
import com.ixdaro.xiaoviedeochat.utils.CheckUtils;
import com.ixdaro.xiaoviedeochat.utils.ToastUtils;
import com.ixdaro.xiaoviedeochat.utils.Utils;
import com.ixdaro.xiaoviedeochat.widget.LoadingProgressDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册页面
 *
 */
public class RegistActivity extends SimpleBaseActivity implements View.OnClickListener {

    @ViewInject(R.id.ll_back)
    public LinearLayout back;
    //手机号/邮箱与密码
    @ViewInject(R.id.et_phone_email)
    public EditText	et_phone_email;
    @ViewInject(R.id.et_password)
    public EditText	et_password;
    //确认密码
    @ViewInject(R.id.et_confirm_password)
    public EditText et_confirm_password;

    //注册
    @ViewInject(R.id.tv_submit)
    public TextView tv_submit;
    //注册协议
    @ViewInject(R.id.tv_agree)
    public TextView tv_agree;

    //最小密码长度
    private final static int PWD_MIN_LENGTH = 6;

    //同意注册协议勾选框
    @ViewInject(R.id.checkBox_lincense)
    CheckBox checkBox_lincense;
    //密码可见按钮
    Button passVisibleBtn;

    /**
     * Request code shared by both child screens. onActivityResult never checks it, so any child
     * that returns RESULT_OK closes this screen.
     */
    private static final int REQUESTCODE_REGIST = 1;

    @Override
    public int getContentViewResId() {
        return R.layout.activity_regist;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Listeners are attached after super.onCreate because they use the @ViewInject fields,
        // which must be filled by then. passVisibleBtn is the only control that is looked up with
        // findViewById.
        initOnclickListener();
    }

    /**
     * 初始化监听
     */
    private void initOnclickListener() {
        //密码按钮
        passVisibleBtn = (Button) findViewById(R.id.activity_regist_et_password_visible);
        //注册
        tv_submit.setOnClickListener(this);
        //注册协议
        tv_agree.setOnClickListener(this);
        //返回
        back.setOnClickListener(this);
        //密码可见按钮
        passVisibleBtn.setOnClickListener(this);
    }

    /**
     * Dispatches every click by view id. The agreement link opens LicenseActivity without asking
     * for a result, so coming back from it leaves the form as it was.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //返回
            case R.id.ll_back:
                finish();
                break;
            //密码可见
            case R.id.activity_regist_et_password_visible:
                passMethod();
                break;
            //注册
            case R.id.tv_submit:
                checkInputContent();
                break;
            //注册协议
            case R.id.tv_agree:
                startActivity(new Intent(v.getContext(), LicenseActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * 密码处理
     */
    private void passMethod() {
        // The button's tag holds the current state and must already be a String before the first
        // click. A tag of "hide" means the password is masked, so the click reveals it; any other
        // tag masks it again. The tag and the background are switched together so the icon matches
        // the state.
        if (((String) passVisibleBtn.getTag()).equals("hide")) {
            //显示密码
            et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            passVisibleBtn.setTag("visible");
            passVisibleBtn.setBackgroundResource(R.drawable.icon_password_normal);
        } else {
            //隐藏密码
            et_password
                    .setTransformationMethod(PasswordTransformationMethod.getInstance());
            passVisibleBtn.setTag("hide");
            passVisibleBtn.setBackgroundResource(R.drawable.icon_password_disable);
        }

        // After the display changes, the caret is placed after the last character so typing
        // carries on at the end. For an 8-character password the selection is set to 8.
        CharSequence charSequence = et_password.getText();

        if (charSequence instanceof Spannable) {
            Spannable spanText = (Spannable) charSequence;
            Selection.setSelection(spanText, charSequence.length());
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure: agreement box, empty account,
     * empty password, password length, then account format. Both fields are trimmed, so "  abc12 "
     * counts as 5 characters and fails the 6-character minimum. Only input that passes every check
     * reaches RegisterUser, again trimmed.
     */
    private void checkInputContent() {
        if (!checkBox_lincense.isChecked()) {
            // 请阅读并同意协议内容
            ToastUtils.showShort(R.string.please_read_and_agree);
        } else if (TextUtils.isEmpty(et_phone_email.getText().toString().trim())) {
            // 手机号/邮箱不能为空
            Toast.makeText(RegistActivity.this, R.string.phone_email_not_empty,
                    Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(et_password.getText().toString().trim())) {
            // 密码不能为空
            Toast.makeText(RegistActivity.this,
                    R.string.Password_cannot_be_empty,
                    Toast.LENGTH_SHORT).show();
        } else if (et_password.getText().toString().trim().length() < PWD_MIN_LENGTH) {
            // 密码长度不能少于6位
            ToastUtils.showShort(R.string.Password_length_is_not_more_than_six);
        } else if (!(CheckUtils.checkEmail(et_phone_email.getText().toString()
                .trim()) || CheckUtils.isMobileNO(et_phone_email.getText()
                .toString().trim()))) {
            // 您输入的不是邮箱或手机号，请重新输入
            ToastUtils.showShort(R.string.input_email_is_not_regular);
        } else {
            RegisterUser(et_phone_email.getText().toString().trim(), et_password
                    .getText().toString().trim());
        }
    }


    /**
     * Whenever a child started from RegisterUser ends with RESULT_OK, that result is passed on to
     * this screen's caller and this screen closes. Any other result code leaves it open for
     * another attempt.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * 注册
     * @param account
     * @param password
     */
    private void RegisterUser(final String account, final String password) {
        // The MD5 hash is sent only on the email path. The phone path hands the plain password on,
        // and ResistPhoneVerifyActivity hashes it before sending.
        String encryptPassword = Utils.getMD5(password);
        Map<String, String> params = new HashMap<>();

        // The phone test runs first, so input that matched both checks would take the phone path.
        // Input that matches neither does nothing here, and checkInputContent already rejects such
        // input.
        if (CheckUtils.isMobileNO(account)) {
            //手机号
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), ResistPhoneVerifyActivity.class);
            intent.putExtra("title", "注册");
            intent.putExtra("account", account);
            intent.putExtra("password", password);
            this.startActivityForResult(intent, REQUESTCODE_REGIST);
        } else if(CheckUtils.checkEmail(account)) {
            //邮箱
            LoadingProgressDialog.show(this, getString(R.string.resistPhone_progress));
            params.put("email", account);
            params.put("passwd", encryptPassword);
            // Email registration closes the loading dialog in both the success and the error
            // listener, so every reply or failure ends it.
            GsonRequest<BaseResponse<DeviceInfo>> request = new GsonRequest<BaseResponse<DeviceInfo>>(
                    Request.Method.POST, " http://app.example/rom/api/101", params,
                    new TypeToken<BaseResponse<DeviceInfo>>() {
                    }.getType(),
                    new Response.Listener<BaseResponse<DeviceInfo>>() {
                        @Override
                        public void onResponse(BaseResponse<DeviceInfo> baseResponse) {
                            LoadingProgressDialog.dismiss();

                            // Only code 1 counts as success here, while the phone registration
                            // treats 0 as success. Codes other than 1, -2 and -40 close the dialog
                            // without showing a message.
                            if (1 == baseResponse.getCode()) {
                                // The account and the plain password are kept in
                                // AccountInfoManager as temporary values before the completion
                                // screen opens. That screen also receives the address and password
                                // as extras.
                                AccountInfoManager.getInstance().setTempAccount(account);
                                AccountInfoManager.getInstance().setTemppass(password);
                                if (CheckUtils.checkEmail(account)) {
                                    Intent intent = new Intent(getApplicationContext(),  EmailRegCompleteActivity.class);
                                    intent.putExtra("sent_email", "" + account);
                                    intent.putExtra("pwd", password);
                                    RegistActivity.this.startActivityForResult(intent, REQUESTCODE_REGIST);
                                }
                            } else if (-2 == baseResponse.getCode()) {
                                ToastUtils.showShort(R.string.account_has_been_registed);
                            } else if (-40 == baseResponse.getCode()) {
                                ToastUtils.showShort("" + baseResponse.getMessage());
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // A failed request only closes the dialog, with no message, and the
                            // form is left unchanged.
                            LoadingProgressDialog.dismiss();
                        }
                    }
            );
            executeRequest(request);
        }
    }

    /**
     * Closes this screen when a RegistFinishEvent carries the message "regist_finish"; any other
     * message is ignored.
     */
    public void onEventMainThread(RegistFinishEvent event) {
        if (event.getMsg().equals("regist_finish"))
            finish();
    }

}

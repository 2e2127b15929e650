/*
 * Signs the user in with an email or mobile number and a password, and leads to registration or
 * password recovery. onCreate fills the fields from AccountInfoManager. When launched with the
 * "isLoginInvalid" extra, it instead calls setJpushAlias(true), stops the application's
 * getQavsdkControl() context, clears the saved password and shows a notice dialog. A login tap
 * validates the input, and then LoginLogic signs in under a progress dialog and opens MainActivity
 * on success. The back key is swallowed, and an OK result from registration or recovery ends this
 * screen with OK as well.
 */
package com.ixdaro.xiaoviedeochat.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvovel.uilib.view.annotation.ViewInject;
import com.ixdaro.xiaoviedeochat.R;
import com.ixdaro.xiaoviedeochat.account.AccountInfoManager;
import com.ixdaro.xiaoviedeochat.application.MyApplication;
import com.ixdaro.xiaoviedeochat.av.Util;
import com.ixdaro.xiaoviedeochat.base.BaseActivity;
import com.ixdaro.xiaoviedeochat.logic.LoginLogic;
import com.ixdaro.xiaoviedeochat.utils.CheckUtils;
import com.ixdaro.xiaoviedeochat.utils.ToastUtils;
import com.ixdaro.xiaoviedeochat.widget.LoadingProgressDialog;

public class LoginActivity extends BaseActivity implements View.OnClickListener{

    @ViewInject(R.id.et_account)
    public EditText et_account;

    @ViewInject(R.id.et_password)
    public EditText et_password;

    @ViewInject(R.id.tv_login)
    public TextView tv_login;

    @ViewInject(R.id.tv_regist)
    public TextView tv_regist;

    @ViewInject(R.id.tv_forget_pass)
    public TextView tv_forget_pass;

    /**
     * Unlike the annotated fields, the two clear buttons are looked up by hand in initView.
     */
    public Button accountClearBtn; //账号清除按钮

    public Button passwordClearBtn; //密码清除按钮

    private String account;
    private String password;
    private Context mContext;
    private int mLoginErrorCode = 0;

    @Override
    public int getContentViewResId() {
        return R.layout.activity_login;
    }


    /**
     * The progress dialog is closed through a static call, including when success has just
     * finished this activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LoadingProgressDialog.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;

        // initView must come before initOnclickListener, because the clear buttons are null until
        // they are looked up.
        initView();

        initOnclickListener();

        // The saved account is prefilled on every launch; the saved password is prefilled only
        // when the session was not invalidated.
        account = AccountInfoManager.getInstance().getAccount();
        if (account != null) {
            et_account.setText(account);
        }
        // On an invalidated session the password is cleared in both the field and storage, so the
        // else branch cannot refill it on a later launch.
        if (getIntent().hasExtra("isLoginInvalid")) {
            setEmptyAlias();
            ((MyApplication) getApplicationContext()).getQavsdkControl()
                    .stopContext();
            et_password.setText("");
            AccountInfoManager.getInstance().setPassword("");
            AlertDialog.Builder hintDialog = new AlertDialog.Builder(this);
            hintDialog.setTitle(getResources().getString(R.string.login_title_hint));
            hintDialog.setMessage(getResources().getString(R.string.login_account_err_login));
            hintDialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            hintDialog.create().show();
        } else {
            password = AccountInfoManager.getInstance().getPassword();
            if (password != null) {
                et_password.setText(password);
            }
        }

        Log.i("Login", "account="+account);
    }

    private void initView(){
        passwordClearBtn = (Button) findViewById(R.id.activity_login_password_clear_btn);
        accountClearBtn = (Button) findViewById(R.id.activity_login_account_clear_btn);
    }

    private void setEmptyAlias() {
        MyApplication.setJpushAlias(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so this screen cannot be left with it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    private void initOnclickListener(){
        tv_login.setOnClickListener(this);
        tv_regist.setOnClickListener(this);
        tv_forget_pass.setOnClickListener(this);
        accountClearBtn.setOnClickListener(this);
        passwordClearBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch(v.getId()){
            case R.id.activity_login_account_clear_btn:
                et_account.setText("");
                break;
            case R.id.activity_login_password_clear_btn:
                et_password.setText("");
                break;
            case R.id.tv_login:
                // Both fields are trimmed before validation, so input that is only spaces counts
                // as empty.
                login(et_account.getText().toString().trim(),et_password.getText().toString().trim());
                break;
            case R.id.tv_regist:
                // Registration and recovery both use request code 1; onActivityResult looks only
                // at the result code.
                startActivityForResult(new Intent(v.getContext(),RegistActivity.class),1);
                break;
            case R.id.tv_forget_pass:
                startActivityForResult(new Intent(v.getContext(),ForgetPass1Activity.class),1);
                break;
            default:
                break;
        }
    }

    private void login(String account, String password) {
        // Checks run in order, and the first failure shows its toast and stops: network, empty
        // account, empty password, then format, where the account must pass either the email or
        // the mobile-number check.
        if (!Util.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.the_current_network,
                    Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(account)) {
            Toast.makeText(LoginActivity.this,
                    R.string.User_name_cannot_be_empty, Toast.LENGTH_SHORT)
                    .show();
        } else if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, R.string.Password_cannot_be_empty,
                    Toast.LENGTH_SHORT).show();
        } else {
            if(!CheckUtils.checkEmail(account) && !CheckUtils.isMobileNO(account)){
                ToastUtils.showShort(R.string.input_email_is_not_regular);
            }else {
                loginUser(account, password);

            }
        }
    }

    private void loginUser(final String account, final String password) {
        // The progress dialog is skipped when the activity is already finishing.
        if (!isFinishing()) {
            LoadingProgressDialog.show(this,R.string.login_progress);
        }
        LoginLogic loginc =  new LoginLogic();
        // loginOk replaces this screen with MainActivity; loginErr only removes the progress
        // dialog, leaving the fields filled for another attempt.
        loginc.loginUser(false, true,new LoginLogic.ILoginCallback() {
            @Override
            public void loginOk() {
                startActivity(new Intent(LoginActivity.this,MainActivity.class));
                finish();
            }
            @Override
            public void loginErr() {
                LoadingProgressDialog.dismiss();
            }
        }, mContext, account, password);
    }


    @Override
    protected void onActivityResult(int requestCode,int resultCode ,Intent result){
        super.onActivityResult(requestCode, resultCode, result);
        // A RESULT_OK from registration or recovery is passed on to this activity's own caller and
        // closes login; any other result keeps login open.
        if(resultCode == RESULT_OK){
            setResult(RESULT_OK);
            finish();
        }
    }

}

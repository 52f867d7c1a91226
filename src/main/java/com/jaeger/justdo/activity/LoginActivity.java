/*
 * Logs a user in with email and password and reports the outcome to its caller through the
 * activity result. A tap on login checks both fields, shows a spinner dialog and signs in in the
 * background. The callback closes the dialog and either finishes with RESULT_OK or toasts a
 * message chosen by the error code. Sign-up is started for a result so that a successful sign-up
 * also ends this screen with RESULT_OK. The find-password screen receives the typed email as an
 * extra.
 */
package com.jaeger.justdo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.LogInCallback;
import com.jaeger.justdo.R;

public class LoginActivity extends BaseActivity {
    private EditText etEmail;
    private EditText etPwd;
    private TextView tvLogin;
    private TextView tvSignUp;
    private TextView tvFindPwd;
    /**
     * Request code for the sign-up screen; onActivityResult acts on this code alone.
     */
    private static final int REQUEST_CODE_SIGN_UP = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        translucentStatusBar(findViewById(R.id.ll_root), THEME_CYAN_DEEP);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_login);
        etEmail = (EditText) findViewById(R.id.et_email);
        etPwd = (EditText) findViewById(R.id.et_pwd);
        tvLogin = (TextView) findViewById(R.id.tv_login);
        tvSignUp = (TextView) findViewById(R.id.tv_sign_up);
        tvFindPwd = (TextView) findViewById(R.id.tv_find_pwd);
        tvLogin.setOnClickListener(this);
        tvSignUp.setOnClickListener(this);
        tvFindPwd.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.tv_login:
                login();
                break;
            case R.id.tv_sign_up:
                intent = new Intent(this, SignUpActivity.class);
                // Started for a result because a successful sign-up leaves the user signed in,
                // which onActivityResult turns into this screen's own RESULT_OK.
                startActivityForResult(intent, REQUEST_CODE_SIGN_UP);
                break;
            case R.id.tv_find_pwd:
                intent = new Intent(this, FindPasswordActivity.class);
                // Sends whatever is typed, an empty string when nothing is, under the extra name
                // email.
                intent.putExtra("email", etEmail.getText().toString());
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 注册成功即已登录，直接返回
        switch (requestCode) {
            case REQUEST_CODE_SIGN_UP:
                // Any other result, such as leaving sign-up with back, keeps the login screen
                // open.
                if (resultCode == Activity.RESULT_OK) {
                    setResult(Activity.RESULT_OK);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Both fields must be non-empty; the dialog is shown only after that check, so an empty-field
     * tap leaves nothing to dismiss.
     */
    private void login() {
        String email = etEmail.getText().toString();
        String pwd = etPwd.getText().toString();
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(pwd)) {
            toastS("邮箱和密码不能为空");
            return;
        }
        // Indeterminate spinner, dismissed first thing in the callback for success and failure
        // alike.
        final MaterialDialog loginDialog = new MaterialDialog.Builder(this)
                .content("正在登录...")
                .progress(true, 0).show();
        // The email is used as the username at sign-up
        AVUser.logInInBackground(email, pwd, new LogInCallback<AVUser>() {
            @Override
            public void done(AVUser user, AVException e) {
                loginDialog.dismiss();
                if (e == null) {
                    toastS("登录成功");
                    // RESULT_OK tells the caller that a user is now signed in, so it can refresh
                    // what it shows of the account.
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    // Two error codes get their own message; every other failure falls to the
                    // generic retry toast.
                    switch (e.getCode()) {
                        case AVException.USERNAME_PASSWORD_MISMATCH:
                            toastS("密码错误，请重试");
                            break;
                        case AVException.USER_DOESNOT_EXIST:
                            toastS("该邮箱还没有注册");
                            break;
                        default:
                            toastS("登录失败，请重试");
                            break;
                    }
                }
            }
        });
    }
}

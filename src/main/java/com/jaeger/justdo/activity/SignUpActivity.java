/*
 * Collects an email and a password typed twice, checks them locally, and registers a new AVUser in
 * the background whose username and email are both the typed email. On success it opens
 * AccountEditActivity for a result. When that returns RESULT_OK, this screen passes RESULT_OK on
 * to its own caller and closes, so the caller sees a finished sign-up only after account editing.
 * Any validation failure shows a dialog or a short toast and sends no request.
 */
package com.jaeger.justdo.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.afollestad.materialdialogs.MaterialDialog;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SignUpCallback;
import com.jaeger.justdo.R;

public class SignUpActivity extends BaseActivity {
    private EditText etEmail;
    private EditText etPwd;
    private EditText etConfirmPwd;
    private TextView tvSignUp;
    /**
     * Ties the AccountEditActivity launch in the sign-up callback to the check in
     * onActivityResult.
     */
    private static final int REQUEST_CODE_EDIT_ACCOUNT = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run first because it calls setContentView; before that,
        // findViewById(R.id.sv_root) would find no view.
        initView();
        translucentStatusBar(findViewById(R.id.sv_root), Color.WHITE);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_sign_up);
        etEmail = (EditText) findViewById(R.id.et_email);
        etPwd = (EditText) findViewById(R.id.et_pwd);
        etConfirmPwd = (EditText) findViewById(R.id.et_confirm_pwd);
        tvSignUp = (TextView) findViewById(R.id.tv_sign_up);
        // The activity itself is the listener, and onClick dispatches by view id.
        tvSignUp.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_sign_up:
                signUp();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_EDIT_ACCOUNT:
                // Any other result, such as a cancel, leaves this screen open so the user stays on
                // sign-up.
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
     * Checks run in order (empty fields, mismatch, length), and the first failure wins. Returns
     * true only when the request was started, not when it succeeded, since the outcome arrives
     * later in the callback.
     */
    private boolean signUp() {
        boolean isStartSignUp = false;
        AlertDialogWrapper.Builder builder = new AlertDialogWrapper.Builder(this);
        // One builder serves both dialog branches; the null listener means the button only closes
        // the dialog.
        builder.setTitle("提示").setPositiveButton("确定", null);

        String pwd = etPwd.getText().toString();
        String email = etEmail.getText().toString();
        String confrimPwd = etConfirmPwd.getText().toString();
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(pwd) || TextUtils.isEmpty(confrimPwd)) {
            builder.setMessage("输入不可以为空，请检查您的输入。").create().show();
        } else if (!pwd.equals(confrimPwd)) {
            builder.setMessage("两次输入的密码不一致，请检查您的输入。").create().show();
        } else if (pwd.length() < 6 || pwd.length() > 12) {
            toastS("密码为6~12位，请检查");
        } else {
            //start sign up...
            isStartSignUp = true;
            final MaterialDialog signUpingDialog = new MaterialDialog.Builder(this)
                    .content("正在注册...")
                    .progress(true, 0).show();

            AVUser avUser = new AVUser();
            // Username and email hold the same value, so a reused email can come back as either
            // USERNAME_TAKEN or EMAIL_TAKEN, and both get one message below.
            avUser.setUsername(email);
            avUser.setEmail(email);
            avUser.setPassword(pwd);
            avUser.signUpInBackground(new SignUpCallback() {
                @Override
                public void done(AVException e) {
                    // Dismissed before branching, so the progress dialog closes whatever the
                    // outcome.
                    signUpingDialog.dismiss();
                    if (e == null) {
                        toastS("注册成功");
                        Intent intent = new Intent(SignUpActivity.this, AccountEditActivity.class);
                        startActivityForResult(intent, REQUEST_CODE_EDIT_ACCOUNT);
                    } else {
                        int errorCode = e.getCode();
                        // Every failure code is logged under the tag "main" before it is mapped to
                        // a toast.
                        Log.d("main", "" + errorCode);
                        switch (errorCode) {
                            case AVException.USERNAME_TAKEN:
                            case AVException.EMAIL_TAKEN:
                                toastS("邮箱已经被注册,请尝试登录");
                                break;
                            // Codes 107 and 125 are matched as bare numbers, each with its own
                            // toast; any unlisted code falls to the generic failure toast.
                            case 107:
                                toastS("无返回数据，请检查网络连接");
                                break;
                            case 125:
                                toastS("输入的邮箱无效，请重试");
                                break;
                            default:
                                toastS("注册失败，请重试");
                                break;
                        }
                    }
                }
            });
        }
        return isStartSignUp;
    }
}

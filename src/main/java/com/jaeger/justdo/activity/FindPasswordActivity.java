/*
 * Sends a password-reset email for the address typed in, which is pre-filled from the "email"
 * intent extra. Tapping tv_verify runs resetPassword: it shows a progress dialog, checks the input
 * and calls AVUser's background reset request. The callback closes the dialog and finishes the
 * activity on success. The phone helpers follow the same AVUser callback pattern and read the same
 * text field.
 */
package com.jaeger.justdo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVMobilePhoneVerifyCallback;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.RequestMobileCodeCallback;
import com.avos.avoscloud.RequestPasswordResetCallback;
import com.jaeger.justdo.R;

public class FindPasswordActivity extends BaseActivity {
	private EditText etEmail;
	private TextView tvVerify;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		translucentStatusBar(findViewById(R.id.rl_root), THEME_CYAN_DEEP);
		// initView must run first so etEmail exists; a missing extra leaves the field empty.
		etEmail.setText(getIntent().getStringExtra("email"));
	}

	protected void initView() {
		setContentView(R.layout.activity_find_password);
		etEmail = (EditText)findViewById(R.id.et_email);
		tvVerify = (TextView)findViewById(R.id.tv_verify);

		tvVerify.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_verify:
				resetPassword();
				break;
		}
	}

	private void resetPassword() {
		// The dialog is shown before validation, so the empty-input branch has to dismiss it
		// straight away.
		final MaterialDialog dialog = new MaterialDialog.Builder(this).content("正在发送重置密码邮件...").progress(true, 0).show();
		String email = etEmail.getText().toString();
		// Only an empty string is rejected; text made of spaces is sent to the server.
		if (email.isEmpty()) {
			dialog.dismiss();
			toastS("请输入邮箱地址");
		} else {
			AVUser.requestPasswordResetInBackground(email, new RequestPasswordResetCallback() {
				@Override
				public void done(AVException e) {
					// The dialog is dismissed on both outcomes; the screen closes only when e is
					// null.
					dialog.dismiss();
					if (null == e) {
						toastS("重置密码邮件发送成功，请查收");
						finish();
					} else {
						toastS("邮件发送失败，请重试");
					}
				}
			});
		}
	}

	/**
	 * 手机验证
	 */
	private void verifyPhone() {
		String verifyCode = etEmail.getText().toString();

		// Only the length is checked here; any six characters are sent for verification.
		if (verifyCode.length() != 6) {
			toastS("验证码位数不正确，请重新输入");
		} else {
			AVUser.verifyMobilePhoneInBackground(verifyCode, new AVMobilePhoneVerifyCallback() {
				@Override
				public void done(AVException e) {
					if (e == null) {
						toastS("手机号验证成功！");
						Intent intent = new Intent(FindPasswordActivity.this, AccountEditActivity.class);
						startActivity(intent);//跳转到账户信息的界面
						finish();
					} else {
						toastS("验证失败，请检查");
					}
				}
			});
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * 手机号没验证的时候重新发送验证码
	 * @param phoneNumber 手机号
	 */
	private void reVerityMobilePhone(String phoneNumber) {
		toastS("手机号未验证，请先验证");
		AVUser.requestMobilePhoneVerifyInBackground(phoneNumber, new RequestMobileCodeCallback() {
			@Override
			public void done(AVException e) {
				if (e == null) {
					toastS("验证码已发送，请注意查收");
				}
			}
		});
	}
}

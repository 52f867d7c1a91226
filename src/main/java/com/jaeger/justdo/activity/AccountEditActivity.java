/*
 * Lets the current user enter a nickname and a sign, and prefills both from the current user when
 * the intent extra account_edit_mode is true. A tap on save needs a non-empty nickname, puts both
 * values on the current user and uploads them in the background. Success ends the screen with
 * RESULT_OK; failure keeps it open with a retry toast.
 */
package com.jaeger.justdo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.jaeger.justdo.R;

/**
 * Edits the nickname and sign of the current user
 */
public class AccountEditActivity extends BaseActivity {
    private EditText etNickname;
    private EditText etSign;
    private TextView tvSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        translucentStatusBar(findViewById(R.id.ll_root), THEME_CYAN_DEEP);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_account_edit);
        etNickname = (EditText) findViewById(R.id.et_nickname);
        etSign = (EditText) findViewById(R.id.et_sign);
        tvSave = (TextView) findViewById(R.id.tv_save);
        tvSave.setOnClickListener(this);
        // 编辑模式下显示当前的资料
        if (getIntent().getBooleanExtra("account_edit_mode", false)) {
            // A missing current user leaves both fields empty, the same as when the extra is
            // absent.
            AVUser user = AVUser.getCurrentUser();
            if (user != null) {
                etNickname.setText(user.getString("nickname"));
                etSign.setText(user.getString("sign"));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_save:
                saveInfo();
                break;
            default:
                break;
        }
    }

    /**
     * Runs only from the save button.
     */
    private void saveInfo() {
        String nickname = etNickname.getText().toString();
        // Only the nickname is checked; an empty sign is saved as an empty string.
        if (TextUtils.isEmpty(nickname)) {
            toastS("昵称不能为空");
            return;
        }
        AVUser user = AVUser.getCurrentUser();
        // The values are put on the current user object itself and then uploaded with
        // saveInBackground.
        user.put("nickname", nickname);
        user.put("sign", etSign.getText().toString());
        user.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    toastS("保存成功");
                    // The caller gets RESULT_OK only after the upload succeeded; on failure the
                    // screen stays open with the typed values for another try.
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    toastS("保存失败，请重试");
                }
            }
        });
    }
}

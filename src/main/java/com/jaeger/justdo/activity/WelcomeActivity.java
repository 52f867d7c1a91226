/*
 * First-launch screen whose only action leads to the main screen. The start button and the back
 * key take the same path: they store version 1 in the AppInfo preferences, start MainActivity and
 * finish.
 */
package com.jaeger.justdo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jaeger.justdo.R;
import com.jaeger.justdo.utils.SPUtils;

/**
 * Shown on first launch, until AppInfo/version is 1
 */
public class WelcomeActivity extends BaseActivity {
    private TextView tvStart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        translucentStatusBar(findViewById(R.id.ll_root), THEME_CYAN_DEEP);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_welcome);
        tvStart = (TextView) findViewById(R.id.tv_start);
        tvStart.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_start:
                startMain();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        startMain();
    }

    // 记录已看过欢迎页，进入主界面
    private void startMain() {
        new SPUtils("AppInfo").putInt("version", 1);
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // Finishing removes the welcome page from the back stack, so back from the main screen
        // does not return to it.
        finish();
    }
}

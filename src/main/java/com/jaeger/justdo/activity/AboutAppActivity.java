/*
 * Shows the installed app version and offers two actions: opening a more-info screen or starting
 * an update check. onCreate builds the views through initView, then tints the status bar against
 * the root layout. Both buttons send clicks to this activity's shared onClick, which picks the
 * action by view id. Analytics session tracking follows the pause and resume lifecycle.
 */
package com.jaeger.justdo.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.gc.materialdesign.views.ButtonFlat;
import com.jaeger.justdo.R;
import com.jaeger.justdo.task.CheckUpdateTask;

public class AboutAppActivity extends BaseActivity {

    private ButtonFlat bnMoreInfo;
    private ButtonFlat btnCheckUpdate;

    @Override
    protected void onPause() {
        super.onPause();
        AVAnalytics.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AVAnalytics.onResume(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // Runs after initView because the root view exists only once the layout is set.
        translucentStatusBar(findViewById(R.id.ll_root), THEME_CYAN_DEEP);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_about);
        TextView tvVersionName = (TextView) findViewById(R.id.tv_version_name);
        bnMoreInfo = (ButtonFlat) findViewById(R.id.bn_more_info);
        btnCheckUpdate = (ButtonFlat) findViewById(R.id.btn_check_update);

        // The activity itself is passed as listener, so BaseActivity must implement
        // View.OnClickListener.
        bnMoreInfo.setOnClickListener(this);
        btnCheckUpdate.setOnClickListener(this);

        //获取版本号
        PackageManager packageManager = getPackageManager();
        PackageInfo packageInfo;
        try {
            // The version comes from the package manager for this package, so it matches the
            // installed build; if the lookup fails, the label keeps its layout text.
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            String versionName = packageInfo.versionName;
            tvVersionName.setText("版本号:" + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bn_more_info:
                Intent intent = new Intent(this, MoreInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_check_update:
                // A new task is built on each click, so repeated taps start separate checks.
                CheckUpdateTask checkUpdateTask = new CheckUpdateTask(this);
                checkUpdateTask.start(false);
                break;
        }
    }
}

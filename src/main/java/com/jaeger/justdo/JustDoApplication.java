/*
 * Starts the app by initializing the fir.im SDK, then LeanCloud with crash reporting, installation
 * registration and a default push target, before LitePal's own startup.
 */
package com.jaeger.justdo;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.PushService;
import com.jaeger.justdo.activity.MainActivity;

import im.fir.sdk.FIR;

import org.litepal.LitePalApplication;

public class JustDoApplication extends LitePalApplication {
    @Override
    public void onCreate() {
        // fir.im SDK 初始化
        FIR.init(this);
        // LeanCloud 初始化
        AVOSCloud.initialize(this, "YOUR_APP_ID", "YOUR_APP_KEY");
        AVAnalytics.enableCrashReport(this, true);
        AVInstallation.getCurrentInstallation().saveInBackground();
        // 默认推送跳转设置
        PushService.setDefaultPushCallback(this, MainActivity.class);

        // LitePal's base startup runs last, after every cloud service is set up.
        super.onCreate();
    }
}

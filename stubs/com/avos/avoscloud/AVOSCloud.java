// Stand-in for the cloud SDK's entry point: keeps the app context; callbacks go to the main looper.
package com.avos.avoscloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class AVOSCloud {
    static Context context;

    public static void initialize(Context context, String appId, String appKey) {
        AVOSCloud.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        AVUser.current = null; // 新的应用实例从自己的偏好设置读取当前用户
    }

    // 保存当前用户的 objectId
    static SharedPreferences prefs() {
        return context == null ? null : context.getSharedPreferences("avoscloud", Context.MODE_PRIVATE);
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}

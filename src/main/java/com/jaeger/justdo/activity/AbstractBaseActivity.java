/*
 * Base activity that logs every setContentView(View) call and makes each subclass supply initView
 * to build its views.
 */
package com.jaeger.justdo.activity;

import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.jaeger.justdo.utils.LogUtils;

public abstract class AbstractBaseActivity extends AppCompatActivity {
    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        LogUtils.d("super");
    }

    protected abstract void initView();

}

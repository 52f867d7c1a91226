package com.jaeger.justdo.activity;

import android.os.Bundle;

import com.jaeger.justdo.R;

public class ContactUsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		// -1 is THEME_CYAN_DEEP, so the status strip is drawn in cyan_deep.
		translucentStatusBar(findViewById(R.id.ll_root), -1);
	}

	protected void initView() {
		setContentView(R.layout.activity_contact_us);
	}
}

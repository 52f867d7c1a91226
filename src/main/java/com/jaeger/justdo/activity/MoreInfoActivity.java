/*
 * Shows a fixed layout of further app information under a translucent deep cyan status bar, with
 * no input handling.
 */
package com.jaeger.justdo.activity;

import android.os.Bundle;

import com.jaeger.justdo.R;

public class MoreInfoActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		translucentStatusBar(findViewById(R.id.ll_root), THEME_CYAN_DEEP);
	}

	protected void initView() {
		setContentView(R.layout.activity_more_info);
	}
}

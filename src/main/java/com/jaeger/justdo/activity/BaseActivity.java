/*
 * Base activity that the others extend, giving them shared theming, toast helpers, storage paths
 * and a click hook. setColorTheme maps a THEME_ index to a cached color and paints the root view.
 * On Lollipop and later it also tints the system bars; on KitKat it falls back to
 * translucentStatusBar, which uses getStatusHeight to size a colored strip. AVAnalytics session
 * timing is tied to pause and resume for every subclass.
 */
package com.jaeger.justdo.activity;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.avos.avoscloud.AVAnalytics;
import com.jaeger.justdo.R;

import java.io.File;
import java.lang.reflect.Field;

/**
 * Activity基类
 */
public class BaseActivity extends AbstractBaseActivity implements View.OnClickListener{
	/**
	 * Intent extra key for a habit's database id; HabitDetailActivity reads and writes the same
	 * "habit_id" text as a literal.
	 */
	static final String	INTENT_EXTRA_HABIT_ID		= "habit_id";

	/**
	 * Static, so it is filled on the first setColorTheme call and then shared by every instance.
	 * Its order matches THEME_PINK through THEME_TEAL, so a THEME_ value indexes it directly.
	 */
	static int[] themeColors;

	static final int THEME_PINK = 0;
	static final int THEME_BLUE = 1;
	static final int THEME_GREEN = 2;
	static final int THEME_PURPLE = 3;
	static final int THEME_AMBER = 4;
	static final int THEME_ORANGE = 5;
	static final int THEME_TEAL = 6;

	/**
	 * Passed to translucentStatusBar in place of a real color to select the cyan_deep resource.
	 */
	static final int THEME_CYAN_DEEP = -1;

	static final int JUST_DO_FOLDER = 0;
	static final int JUST_DO_PHOTO_FOLDER = 1;


	@Override
	protected void onPause() {
		super.onPause();
		//统计时长
		AVAnalytics.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		//统计时长
		AVAnalytics.onResume(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		
	}

	@Override
	public void onClick(View v) {
	}

	public void setColorTheme(int colorTheme, View rootView) {
		if (themeColors == null) {
			Resources rsc = getResources();
			themeColors = new int[]{rsc.getColor(R.color.pink_main),
					rsc.getColor(R.color.blue_main),
					rsc.getColor(R.color.green_main),
					rsc.getColor(R.color.purple_main),
					rsc.getColor(R.color.amber_main),
					rsc.getColor(R.color.orange_main),
					rsc.getColor(R.color.teal_main)};
		}
		// colorTheme must be 0 to 6; any other value throws ArrayIndexOutOfBoundsException.
		int color = themeColors[colorTheme];
		rootView.setBackgroundColor(color);
		// Lollipop can color the bars directly. KitKat can only make the status bar translucent
		// and draw a view behind it. Older versions get the root background only.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor(color);
			getWindow().setNavigationBarColor(color);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			translucentStatusBar(rootView, color);
		}
	}

	//获取应用路径,(JustDoPath, JustdoPhotoPath)
	public static String[] appFilePath() {
		// Both entries stay null when external storage is not mounted, so callers must check them
		// before building file paths.
		String[] path = new String[2];
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			File sdDir = Environment.getExternalStorageDirectory();
			path[0] = sdDir.getPath() + "/JustDo";
			File JustDoPath = new File(path[0]);
			if (!JustDoPath.exists()) {
				JustDoPath.mkdir();
			}
			// The photo folder lives inside the JustDo folder, so the parent is created first.
			path[1] = path[0] + "/.photo";
			File photoFolderPath = new File(path[1]);
			if (!photoFolderPath.exists()) {
				photoFolderPath.mkdir();
			}
		}
		return path;
	}

	/**
	 * 显示一个短时间的Toast
	 * @param text
	 */
	public void toastS(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示一个较长时间的Toast
	 * @param text
	 */
	public void toastL(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}

	//获取状态栏高度
	protected int getStatusHeight() {
		int statusBarHeight = 0;
		try {
			// Reads the platform's internal status_bar_height resource id by reflection and
			// converts it to pixels. Any failure is printed and 0 is returned, which gives a
			// zero-height strip.
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = getResources().getDimensionPixelSize(x);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return statusBarHeight;
	}

	//设置透明状态栏
	@TargetApi(Build.VERSION_CODES.KITKAT)
	@SuppressWarnings("ConstantConditions")
	public void translucentStatusBar(View rootView, int statusColor) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			View rectView = new View(this);

			// The strip is as tall as the status bar, so it fills the area under the translucent
			// bar.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusHeight());
			rectView.setLayoutParams(params);
			if (statusColor == THEME_CYAN_DEEP) {
				rectView.setBackgroundColor(getResources().getColor(R.color.cyan_deep));
			} else {
				rectView.setBackgroundColor(statusColor);
			}
			ViewGroup view = (ViewGroup)getWindow().getDecorView();
			view.addView(rectView);

			//调整它们的布局,否则某些界面状态栏会遮挡上面的内容
			ViewGroup vg = (ViewGroup) rootView;
			// rootView must be a ViewGroup, or the cast above throws ClassCastException.
			vg.setFitsSystemWindows(true);
			vg.setClipToPadding(true);
		}

	}
}

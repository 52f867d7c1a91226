/*
 * Hosts the app's home screen: a sorted list of the user's habits plus a side drawer for the
 * account, sync, feedback, update checks and info pages. onCreate builds the views, refreshes the
 * habit list and account header from local data and the AVUser session, then may show the update
 * log, a login prompt, a daily update check, and starts RemindService and UpdateDBTask. Screens
 * opened with startActivityForResult come back through onActivityResult, which re-reads habits
 * and, for login or account screens, the account header. The hasAccount flag is set only by
 * updateAccountInfo and read by onCreate and the account-header click.
 */
package com.jaeger.justdo.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.afollestad.materialdialogs.MaterialDialog;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.feedback.FeedbackAgent;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.balysv.materialmenu.extras.toolbar.MaterialMenuIconCompat;
import com.gc.materialdesign.views.ButtonFlat;
import com.jaeger.justdo.R;
import com.jaeger.justdo.adapter.HabitItemAdapter;
import com.jaeger.justdo.model.Habit;
import com.jaeger.justdo.service.RemindService;
import com.jaeger.justdo.task.CheckUpdateTask;
import com.jaeger.justdo.task.UpdateDBTask;
import com.jaeger.justdo.utils.CompareHabit;
import com.jaeger.justdo.utils.DateTimeUtils;
import com.jaeger.justdo.utils.ImageTools;
import com.jaeger.justdo.utils.SPUtils;
import com.melnykov.fab.FloatingActionButton;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class MainActivity extends BaseActivity{
	/*常量*/
	private static final int REQUEST_CODE_LOOK_HABIT = 1;
	/**
	 * Request codes for startActivityForResult; onActivityResult treats habit, add and sync
	 * screens as a habits-only refresh, and account and login screens as a habits-plus-account
	 * refresh.
	 */
	private static final int REQUEST_CODE_ADD_HABIT = 2;
	private static final int REQUEST_CODE_ACCOUNT_INFO = 3;
	private static final int REQUEST_CODE_LOGIN = 4;
	private static final int REQUEST_CODE_SYNC_MANAGE = 5;
	/*视图组件*/
	private DrawerLayout drawerLayout;
	private RelativeLayout drawerView;
	private LinearLayout llAccountInfo;
	private ImageView ivPhoto;
	private TextView tvName;
	private TextView tvSign;
	private ButtonFlat bnAddAccount;
	private TextView tvUseTips;
	private TextView tvAbout;
	private TextView tvContact;
	private TextView tvCheckUpdate;
	private TextView tvFeedback;
	private TextView tvSyncManage;

	private ImageView ivPromptAdd;
	private ListView lvHabits;
	private FloatingActionButton fabAddHabit;
	/*变量*/
	private ArrayList<Habit> habits;
	private ActionBarDrawerToggle drawerToggle;
	private MaterialMenuIconCompat materialMenu;
	/*账号是否存在的标记*/
	private boolean hasAccount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, and setContentView runs inside
		// initView, so this call has to come first.
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		super.onCreate(savedInstanceState);
		initView();
		translucentStatusBar(findViewById(R.id.rl_root),Color.WHITE);
		// Created after initView so the icon exists before the drawer callbacks in
		// initDrawerLayout animate it on open and close.
		materialMenu = new MaterialMenuIconCompat(this, Color.WHITE, MaterialMenuDrawable.Stroke.THIN);
		UpdateDBTask.updateHabitDatabase8();
		updateHabits();
		updateAccountInfo();
		// hasAccount is only valid here because updateAccountInfo ran on the line above; swapping
		// the two calls would read the default false and always prompt.
		if(!hasAccount){
			loadToLogin();
		}
		/*显示更新日志*/
		showUpdateLog();
		/**每天检测更新 */
		checkUpdateEveryDay();
		/*启动后台服务*/
		Intent service = new Intent(this,RemindService.class);
		startService(service);
		UpdateDBTask.start();
		// If the stored "version" in AppInfo is not 1, this screen closes and WelcomeActivity is
		// shown instead, after the service and database task have already been started.
		if(new SPUtils("AppInfo").getInt("version") != 1){
			finish();
			Intent intent = new Intent(this,WelcomeActivity.class);
			startActivity(intent);
		}
	}
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Guards against onPostCreate running without onCreate having built the icon, so syncState
		// below never hits null.
		if (materialMenu == null)
			materialMenu = new MaterialMenuIconCompat(this, Color.WHITE, MaterialMenuDrawable.Stroke.THIN);
		materialMenu.syncState(savedInstanceState);
		// Aligns the toggle's indicator with whether the drawer is already open, which matters
		// after a configuration change restores the drawer state.
		drawerToggle.syncState();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the menu icon state so the onPostCreate syncState call can restore it from the
		// same bundle.
		materialMenu.onSaveInstanceState(outState);
	}

	/**
	 * 初始化视图
	 */
	@Override
	protected void initView() {
		setContentView(R.layout.activity_main);
		ivPromptAdd = (ImageView) findViewById(R.id.iv_prompt_add_new_habit);
		lvHabits = (ListView) findViewById(R.id.lv_habits);
		fabAddHabit = (FloatingActionButton) findViewById(R.id.fab_add_habit);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		llAccountInfo = (LinearLayout) findViewById(R.id.ll_account_info);
		ivPhoto = (ImageView) findViewById(R.id.iv_photo);
		tvName = (TextView) findViewById(R.id.tv_name);
		tvSign = (TextView) findViewById(R.id.tv_sign);
		bnAddAccount = (ButtonFlat) findViewById(R.id.bn_add_account);
		llAccountInfo.setOnClickListener(this);
		bnAddAccount.setOnClickListener(this);
		tvAbout = (TextView) findViewById(R.id.tv_about);
		tvContact = (TextView) findViewById(R.id.tv_contact);
		tvCheckUpdate = (TextView) findViewById(R.id.tv_check_update);
		tvUseTips = (TextView) findViewById(R.id.tv_use_tips);
		tvFeedback = (TextView) findViewById(R.id.tv_feedback);
		tvSyncManage = (TextView) findViewById(R.id.tv_sync_manager);
		tvAbout.setOnClickListener(this);
		tvContact.setOnClickListener(this);
		tvCheckUpdate.setOnClickListener(this);
		tvUseTips.setOnClickListener(this);
		tvFeedback.setOnClickListener(this);
		tvSyncManage.setOnClickListener(this);
		fabAddHabit.setOnClickListener(this);
		// Binds the floating button to the list's scrolling so it can react as the list moves.
		fabAddHabit.attachToListView(lvHabits);
    /*Foot*/
		View footer = getLayoutInflater().inflate(R.layout.simple_text,null);
		// Added with isSelectable false so the footer row is not clickable; taps therefore land
		// only on habit rows, and position indexes straight into habits.
		lvHabits.addFooterView(footer, null, false);
    
		lvHabits.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// habits holds the list the adapter was built from in updateHabits, so position
				// maps to the same sorted order shown on screen.
				Habit habit = habits.get(position);
				Intent intent = new Intent(MainActivity.this,HabitDetailActivity.class);
				intent.putExtra("habit_id",habit.getId());
				startActivityForResult(intent, REQUEST_CODE_LOOK_HABIT);
			}
		});
		initDrawerLayout();
	}
	/**
	 * 侧面栏的相关效果
	 */
	private void initDrawerLayout(){
		drawerView = (RelativeLayout) findViewById(R.id.drawer_view);
		// Open and close callbacks animate the menu icon between burger and arrow; opening also
		// calls invalidateOptionsMenu so the action bar menu is rebuilt.
		drawerToggle= new ActionBarDrawerToggle( this ,
				drawerLayout,R.string.drawer_open, R.string.drawer_close){ 
			@Override
			public void onDrawerClosed(View view) {
				materialMenu.animatePressedState(MaterialMenuDrawable.IconState.BURGER);
				super.onDrawerClosed(view);
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				materialMenu.animatePressedState(MaterialMenuDrawable.IconState.ARROW);
				super.onDrawerOpened(drawerView);
				invalidateOptionsMenu();
			}
		}; 
		drawerLayout.setDrawerListener(drawerToggle); 
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the drawer toggle consumes menu items; every other item returns false and is left
		// to default handling.
		if(drawerToggle.onOptionsItemSelected(item)){
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// Most drawer entries close the drawer before starting their screen so it is not left open
		// on return; the floating button and the add-account button open their screens without
		// closing it.
		switch(v.getId()){
		case R.id.ll_account_info:
			drawerLayout.closeDrawer(drawerView);
			// The header row opens account details when signed in and login otherwise; both use
			// the account request code so either return refreshes habits and the header.
			if(hasAccount){
				intent = new Intent(this,AccountInfoActivity.class);
			}else{
				intent = new Intent(this,LoginActivity.class);
			}
			startActivityForResult(intent, REQUEST_CODE_ACCOUNT_INFO);
			break;
		case R.id.tv_feedback:
			drawerLayout.closeDrawer(drawerView);
			FeedbackAgent agent = new FeedbackAgent(this); 
			agent.startDefaultThreadActivity();
			break;
		case R.id.fab_add_habit:
			intent = new Intent(this,AddHabitActivity.class);
			startActivityForResult(intent, REQUEST_CODE_ADD_HABIT);
			break;
		case R.id.bn_add_account:
			intent = new Intent(this,LoginActivity.class);
			startActivityForResult(intent, REQUEST_CODE_LOGIN);
			break;
		case R.id.tv_about:
			drawerLayout.closeDrawer(drawerView);
			intent = new Intent(this,AboutAppActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_contact:
			drawerLayout.closeDrawer(drawerView);
			intent = new Intent(this,ContactUsActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_use_tips:
			drawerLayout.closeDrawer(drawerView);
			intent = new Intent(this,UseTipsActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_sync_manager:
			drawerLayout.closeDrawer(drawerView);
			// Sync management needs a signed-in AVUser; without one a login dialog is shown
			// instead of the screen.
			if(AVUser.getCurrentUser() == null) showLoginDialog();
			else{
				intent = new Intent(this,SyncManageActivity.class);
				startActivityForResult(intent, REQUEST_CODE_SYNC_MANAGE);
			}
			break;
		case R.id.tv_check_update:
			drawerLayout.closeDrawer(drawerView);
			// Manual check from the drawer passes false, while the daily automatic check in
			// checkUpdateEveryDay passes true.
			new CheckUpdateTask(this).start(false);
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode and data are ignored: any return from a tracked screen, including cancel,
		// triggers the refresh.
		switch(requestCode){
		case REQUEST_CODE_LOOK_HABIT:
		case REQUEST_CODE_ADD_HABIT:
		case REQUEST_CODE_SYNC_MANAGE:
			updateHabits();
			break;
		case REQUEST_CODE_ACCOUNT_INFO:
		case REQUEST_CODE_LOGIN:
			updateHabits();
			updateAccountInfo();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back first closes an open drawer and only leaves the activity when the drawer is already
		// closed.
		if(drawerLayout.isDrawerOpen(drawerView)){
			drawerLayout.closeDrawer(drawerView);
		}else{
			super.onBackPressed();
		}
	}
	private void updateHabits(){
		// Reloads all non-deleted habits from storage each time; the result is cast to ArrayList,
		// so the list type returned must be an ArrayList.
		habits = (ArrayList<Habit>) Habit.getNotDeletedHabits();
		CompareHabit comparator = new CompareHabit();
		// Sorted in place with CompareHabit before the adapter is built, so list positions follow
		// this order.
		Collections.sort(habits, comparator);
		// An empty list shows the add-habit prompt image; any habit hides it.
		if(habits.size() == 0){
			ivPromptAdd.setVisibility(View.VISIBLE);
		}else{
			ivPromptAdd.setVisibility(View.GONE);
		}
		// A fresh adapter replaces the old one on each refresh rather than updating it.
		HabitItemAdapter adapter = new HabitItemAdapter(this,R.layout.layout_habit_item,habits);
		lvHabits.setAdapter(adapter);
	}
	
	private void updateAccountInfo(){
		AVUser user = AVUser.getCurrentUser();
		// A non-null current AVUser means signed in: the header shows nickname and sign and hides
		// the add-account button; otherwise the default photo and the button are shown.
		if (user != null) {
			hasAccount = true;
			llAccountInfo.setClickable(true);
			bnAddAccount.setVisibility(View.GONE);
			tvName.setVisibility(View.VISIBLE);
			tvSign.setVisibility(View.VISIBLE);
			String name = user.getString("nickname");
			String sign = user.getString("sign");
			tvName.setText(name);
			tvSign.setText(sign);
      /*获得头像*/
			File photoFile = new File(appFilePath()[JUST_DO_PHOTO_FOLDER],user.getObjectId() + ".jpg");
			// If no avatar file exists the ImageView keeps whatever image it already had.
			if(photoFile.exists()){
				Bitmap photo = BitmapFactory.decodeFile(photoFile.getPath());
				photo = ImageTools.toRoundBitmap(photo);
				ivPhoto.setImageBitmap(photo);
			}
		}else{
			hasAccount = false;
			llAccountInfo.setFocusable(false);
			ivPhoto.setImageResource(R.drawable.ic_default_photo);
			bnAddAccount.setVisibility(View.VISIBLE);
			tvName.setVisibility(View.GONE);
			tvSign.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 检查是否弹出更新日志对话框
	 */
	private void showUpdateLog(){
		final SPUtils spAppInfo = new SPUtils("AppInfo");
		// The update-log dialog appears on every launch until its button stores 9 under
		// "version_code"; it cannot be cancelled, so that button is the only way to close it.
		if(spAppInfo.getInt("version_code") != 9){
			AlertDialogWrapper.Builder builder = new AlertDialogWrapper.Builder(this);
			builder.setTitle("更新啦").setCancelable(false).setMessage(R.string.update_log_1_5_2)
			.setPositiveButton("知道啦", new DialogInterface.OnClickListener() { //设置确定按钮

				@Override
				public void onClick(DialogInterface dialog, int which) {
					spAppInfo.putInt("version_code", 9);
				}
			});
			builder.create().show();

		}
	}
	
	/**
	 * 引导用户登录
	 */
	private void loadToLogin(){
		final SPUtils spAppConfig = new SPUtils();
		// Defaults to true, so the login prompt shows until the user picks the negative button,
		// which stores false.
		boolean remindLogin = spAppConfig.getBoolean("remind_login",true);
		if(remindLogin){
			MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
			builder.title("提示").content("您还没有登录帐号，请去登录或者注册~")
			.negativeText("不再提醒").positiveText("去做").cancelable(false)
			.callback(new MaterialDialog.ButtonCallback() {
				
				@Override
				public void onPositive(MaterialDialog dialog) {
					Intent intent = new Intent(MainActivity.this,LoginActivity.class);
						// Uses the account request code so that returning from login refreshes the
						// habit list and the header.
						startActivityForResult(intent, REQUEST_CODE_ACCOUNT_INFO);
				}
				
				@Override
				public void onNegative(MaterialDialog dialog) {
					spAppConfig.putBoolean("remind_login", false);
				}
			});
			builder.show();
		}
	}
	/**
	 * 每天检查更新
	 */
	private void checkUpdateEveryDay(){
		SPUtils spAppConfig = new SPUtils();
		String checkDay = spAppConfig.getString("check_day");
		// "check_day" holds the date string of the last automatic check; a differing or absent
		// value triggers a check and records today, so at most one automatic check runs per day.
		if(!DateTimeUtils.getToday().equals(checkDay)){
			new CheckUpdateTask(this).start(true);
			spAppConfig.putString("check_day", DateTimeUtils.getToday());
		}
	}
	/**
	 * 提示用户登录
	 */
	private void showLoginDialog(){
		MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
		builder.title("提示").content("您还没有登录帐号，请去登录或者注册~")
		.positiveText("去做").negativeText("取消").cancelable(false)
		.callback(new MaterialDialog.ButtonCallback() {
			
			@Override
			public void onPositive(MaterialDialog dialog) {
				Intent intent = new Intent(MainActivity.this,LoginActivity.class);
					// Same request code as the header click, so coming back from login refreshes
					// both the habits and the account header.
					startActivityForResult(intent, REQUEST_CODE_ACCOUNT_INFO);
			}
		});
		builder.show();
	}
	
}

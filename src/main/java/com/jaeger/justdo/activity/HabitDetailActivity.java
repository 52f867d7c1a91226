/*
 * Shows one habit loaded from the LitePal database by the id in the intent. From it the user can
 * punch today's card, undo it with a long press, toggle the reminder, open the count and edit
 * screens, or give the habit up. updateHabit reloads the record and refreshes every view from it;
 * it runs at creation and again when the count or edit screen returns. Changes to today's record
 * refresh the widget list, and leaving with back starts an upload SyncTask.
 */
package com.jaeger.justdo.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.avos.avoscloud.AVAnalytics;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.jaeger.justdo.R;
import com.jaeger.justdo.model.Habit;
import com.jaeger.justdo.receiver.JustdoWidgetProvider;
import com.jaeger.justdo.task.SyncTask;

import org.litepal.crud.DataSupport;

/**
 * 好习惯详情界面
 */
public class HabitDetailActivity extends BaseActivity {

	/**
	 * These request codes only tell onActivityResult which screen returned, and both lead to the
	 * same reload.
	 */
	private static final int REQUEST_CODE_SHOW_COUNT = 0;
	private static final int REQUEST_CODE_EDIT_HABIT = 1;

	private RelativeLayout	rlRoot;
	private TextView		tvTitle;
	private TextView		tvFinishedDays;
	private TextView		tvLeftDays;
	private TextView		tvRemindDays;
	private TextView		tvRemindTime;
	private LinearLayout	llRemind;
	private ImageView		ivRemind;
	private ImageView		ivPunchCard;
	private ImageView		ivCount;
	private ImageView		ivEdit;
	private ImageView		ivDelete;

	/**
	 * Defaults to 0 when the extra is absent. It must name an existing row, since updateHabit uses
	 * the loaded habit without a null check.
	 */
	private int			id;
	private Habit		habit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content view is set here because this class's initView only looks views up.
		setContentView(R.layout.activity_habit_detail);

		id = getIntent().getIntExtra("habit_id", 0);
		initView();
		updateHabit();
	}

	@Override
	protected void initView() {
		rlRoot = (RelativeLayout) findViewById(R.id.rl_root);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvFinishedDays = (TextView) findViewById(R.id.tv_finished_days);
		tvLeftDays = (TextView) findViewById(R.id.tv_left_days);
		llRemind = (LinearLayout) findViewById(R.id.ll_remind);
		ivRemind = (ImageView) findViewById(R.id.iv_remind);
		tvRemindTime = (TextView) findViewById(R.id.tv_remind_time);
		ivPunchCard = (ImageView) findViewById(R.id.iv_punch_card);
		tvRemindDays = (TextView) findViewById(R.id.tv_remind_days);
		findViewById(R.id.iv_back).setOnClickListener(this);
		ivCount = (ImageView) findViewById(R.id.iv_count);
		ivEdit = (ImageView) findViewById(R.id.iv_edit);
		ivDelete = (ImageView) findViewById(R.id.iv_delete);

		tvFinishedDays.setOnClickListener(this);
		ivCount.setOnClickListener(this);
		ivEdit.setOnClickListener(this);
		ivDelete.setOnClickListener(this);
		llRemind.setOnClickListener(this);
		ivPunchCard.setOnClickListener(this);
		// Returning true consumes the long press, so no normal click, which would punch the card,
		// follows it.
		ivPunchCard.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				cancelTodayRecord();
				return true;
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code is ignored, so the view is refreshed whether the child screen saved or
		// was cancelled.
		switch (requestCode) {
			case REQUEST_CODE_SHOW_COUNT:
			case REQUEST_CODE_EDIT_HABIT:
				updateHabit();
				break;
			default:
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.iv_back:
				onBackPressed();
				break;
			case R.id.iv_count:
			case R.id.tv_finished_days:
				showCount();
				break;
			case R.id.iv_edit:
				editHabit();
				break;
			case R.id.iv_delete:
				deleteHabit();
				break;
			case R.id.ll_remind:
				// The flag is flipped first so setRemindAlarm works from the new value; the icon
				// is updated after it.
				habit.changeRemind(!habit.isRemind());
				habit.setRemindAlarm(this);
				changeRemind();
				break;
			case R.id.iv_punch_card:
				AVAnalytics.onEvent(this, "punch card");
				punchCard();
				break;
			default:
				break;
		}
	}

	//更新界面数据
	private void updateHabit() {
		habit = DataSupport.find(Habit.class, id);
		setColorTheme(habit.getColorTheme(), rlRoot);
		tvTitle.setText(habit.getTitle());
		// Concatenating with "" makes a String, because setText with a bare int would be read as a
		// string resource id.
		tvFinishedDays.setText("" + habit.getFinishedDays());
		changeLeftDays();

		changeRemind();
		tvRemindTime.setText(habit.getRemindTime());

		// This only switches to the done icon; a habit not yet done today keeps the icon it
		// already shows.
		if (habit.checkToday()) {
			ivPunchCard.setImageResource(R.drawable.ic_done_white);
		}
		updateRemindDays();
	}

	//更新提醒天数
	private void updateRemindDays() {
		//重复日期字符串从周日开始,每一位为'1'表示当天提醒
		String repeatDays = habit.getRepeatDayOfWeek();
		int remindDay = 0;//要提醒的天数
		boolean[] dayOfWeekIsRemind = new boolean[7];//这天是否需要提醒
		char[] dayOfWeek = new char[]{'日', '一', '二', '三', '四', '五', '六'};
		for (int i = 0; i < 7; i ++) {
			// repeatDays needs at least seven characters, with index 0 being Sunday. For example,
			// "0100010" marks Monday and Friday and gives remindDay 2.
			dayOfWeekIsRemind[i] = repeatDays.charAt(i) == '1';
			if (dayOfWeekIsRemind[i]) {
				remindDay ++;
			}
		}

		//对于需要提醒的天数,给出最简化的描述
		final StringBuilder strBuilder = new StringBuilder();
		// One to three days are listed directly and four to six are listed by exception, so the
		// text never names more than three days.
		switch (remindDay) {
			//如果是一个都没有选
			case 0:
				strBuilder.append("不提醒");
				break;
			//要提醒的有1, 2, 3天,按周*****提醒
			case 1:
			case 2:
			case 3:
				strBuilder.append("周");
				for (int i = 0; i < 7; i ++) {
					boolean isRemind = dayOfWeekIsRemind[i];
					if (isRemind) {
						//每一项后面要加一个顿号,最后要把它去掉
						strBuilder.append(dayOfWeek[i] + "、");
					}
				}
				//去掉最后一个顿号
				strBuilder.deleteCharAt(strBuilder.length() - 1);
				// Tracing "0100010": the loop builds "周一、五、", the trailing 、 is dropped, and the
				// result is "周一、五提醒". This branch always appends at least one day, so there is
				// always a character to delete.
				strBuilder.append("提醒");
				break;
			//如果要提醒的天的数量大于3,按周*****以外提醒
			//不要提醒的有3, 2, 1天
			case 4:
			case 5:
			case 6:
				strBuilder.append("除周");
				for (int i = 0; i < 7; i ++) {
					boolean isRemind = dayOfWeekIsRemind[i];
					if (!isRemind) {
						//每一项后面要加一个顿号,最后要把它去掉
						strBuilder.append(dayOfWeek[i] + "、");
					}
				}
				//去掉最后一个顿号
				strBuilder.deleteCharAt(strBuilder.length() - 1);
				// For "1111100" the days without a reminder are Friday and Saturday, which gives
				// "除周五、六外".
				strBuilder.append("外");
				break;
			case 7:
				strBuilder.append("每天");
				break;
		}
		tvRemindDays.setText(strBuilder.toString());
	}

	//改变提醒图标
	private void changeRemind() {
		if (habit.isRemind()) {
			ivRemind.setImageResource(R.drawable.ic_notifications);
		} else {
			ivRemind.setImageResource(R.drawable.ic_notifications_off_white_48dp);
		}
	}

	//打卡
	private void punchCard() {
		// This guard stops a second record for the same day; a repeat tap only shows the
		// long-press hint.
		if (!habit.checkToday()) {
			habit.setTodayRecord();
			JustdoWidgetProvider.updateWidgetList(this);
			ivPunchCard.setImageResource(R.drawable.ic_done_white);
			tvFinishedDays.setText("" + habit.getFinishedDays());
			changeLeftDays();
			YoYo.with(Techniques.FlipInX).duration(1000).playOn(findViewById(R.id.tv_finished_days));
		} else {
			Toast.makeText(this, "今天已经记录过啦~\n长按可以取消今日打卡", Toast.LENGTH_SHORT).show();
		}
	}

	//取消今日打卡
	private void cancelTodayRecord() {
		// Nothing happens when today has no record, so a long press on an unpunched card is
		// silent.
		if (habit.checkToday()) {
			habit.cancelTodayRecord();
			JustdoWidgetProvider.updateWidgetList(this);
			ivPunchCard.setImageResource(R.drawable.ic_punch_card);
			tvFinishedDays.setText("" + habit.getFinishedDays());
			changeLeftDays();
		}
	}

	//更新剩余天数提示
	private void changeLeftDays() {
		// Example: a goal of 21 with 5 finished shows "习惯养成还需 16 天"; zero or below shows the habit
		// as formed.
		int leftDays = habit.getGoalDays() - habit.getFinishedDays();
		if (leftDays > 0) {
			tvLeftDays.setText("习惯养成还需 " + leftDays + " 天");
		} else {
			tvLeftDays.setText("习惯已经养成，请继续坚持");
		}
	}

	private void showCount() {
		Intent intent = new Intent(this, ShowCountActivity.class);
		// The id is passed under the same key this activity reads, and the request code makes
		// onActivityResult reload on return.
		intent.putExtra("habit_id", id);
		startActivityForResult(intent, REQUEST_CODE_SHOW_COUNT);
	}

	private void editHabit() {
		Intent intent = new Intent(this, AddHabitActivity.class);
		intent.putExtra("habit_id", id);
		startActivityForResult(intent, REQUEST_CODE_EDIT_HABIT);
	}

	// Cancel the habit's reminder and mark it as deleted.
	private void deleteHabit() {
		AlertDialogWrapper.Builder builder = new AlertDialogWrapper.Builder(this);
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Remind is cleared before setRemindAlarm, so the alarm call sees the reminder as
				// off.
				habit.setRemind(false);
				habit.setRemindAlarm(HabitDetailActivity.this);
				habit.setToDefault("remind");
				habit.changeDeleted(true);
				JustdoWidgetProvider.updateWidgetList(HabitDetailActivity.this);
				finish();
			}
		});
		builder.setMessage("确定放弃该习惯了吗？");
		builder.setNegativeButton("取消", null);
		builder.create().show();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// super runs first and finishes the screen; the upload then starts on every back press,
		// including the back arrow, which routes here.
		new SyncTask(SyncTask.TYPE_UPLOAD_DATA).start();
	}

}

/*
 * Shows one habit's punch-card calendar for a month, with a finished-day count and a circular
 * progress bar, and lets the user toggle recent days. The habit is loaded by the "habit_id" extra,
 * then updateCalendar builds the month grid through getRecordsByCalendar, which also sets
 * firstOfMonth, the count text and the progress bar. Horizontal swipes on the grid shift the
 * shared calendar by a month; taps go to rePunchCard, which updates the habit's stored records and
 * adjusts the count through changeCount.
 */
package com.jaeger.justdo.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.jaeger.justdo.R;
import com.jaeger.justdo.adapter.CalendarItemAdapter;
import com.jaeger.justdo.model.Habit;
import com.jaeger.justdo.model.Record;
import com.jaeger.justdo.utils.DateTimeUtils;
import com.jaeger.justdo.view.RoundProgressBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.litepal.crud.DataSupport;

public class ShowCountActivity extends BaseActivity implements View.OnTouchListener{
	/**
	 * These values are also the month offsets passed to Calendar.add in updateCalendar, so they
	 * must stay -1, 0 and 1.
	 */
	private static final int NEXT_MONTH = 1;
	private static final int CURRENT_MONTH = 0;
	private static final int LAST_MONTH = -1;
	private TextView tvTitle;
	private GridView gvCalendar;
	private Calendar calendar = Calendar.getInstance();
	private TextView tvYearAndMonth;
	private TextView tvCountNum;
	private RoundProgressBar rpFinishedPer;
	private int currentCountMonth;

	private int firstOfMonth;//标志被完成的每月第一天是周几(0-6)
	Habit habit = null;//记录传入的习惯
	int id;
	private float touchDownX;//实现简单手势
	private float touchUpX;
	private LinearLayout lnRoot;
	/**日历中的天和被完成的标志类，全局可用于不触发数据库*/
	ArrayList<Record> recordsTmp = new ArrayList<>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_count);
		// A missing extra gives -1; the habit lookup result is then used without a null check.
		id = getIntent().getIntExtra("habit_id", -1);
		habit = DataSupport.find(Habit.class, id);
		initView();
		// Runs after initView so lnRoot exists when the habit's colour theme is applied to it.
		setColorTheme(habit.getColorTheme(),lnRoot);
		updateCalendar(CURRENT_MONTH);
	}
	/**
	 * 初始化视图
	 */
	@Override
	protected void initView() {
		lnRoot = (LinearLayout) findViewById(R.id.ln_root);
		gvCalendar = (GridView) findViewById(R.id.gv_calendar);
		tvYearAndMonth = (TextView) findViewById(R.id.tv_year_and_month);
		tvCountNum = (TextView) findViewById(R.id.tv_count_num);
		rpFinishedPer = (RoundProgressBar) findViewById(R.id.rp_finished_percent);
		tvTitle = (TextView) findViewById(R.id.tv_title_and_count);
		tvTitle.setText(habit.getTitle());
		// Swipes are read by onTouch while taps still reach the item click listener below.
		gvCalendar.setOnTouchListener(this);
		gvCalendar.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Grid cells before firstOfMonth are blanks, so day = position - firstOfMonth + 1;
				// with firstOfMonth 3, position 5 gives day 3, and blank cells give values below
				// 1.
				rePunchCard(view,(position-firstOfMonth + 1));
			}
			
		});
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		
		}
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch(v.getId()){
		case R.id.gv_calendar:
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				touchDownX = event.getX();
				// Returning false on down lets the GridView keep receiving the gesture, so a plain
				// tap still becomes an item click.
				return false;
			}else if(event.getAction() == MotionEvent.ACTION_UP){
				touchUpX = event.getX();
				// A horizontal move of at least 100 pixels counts as a swipe: rightward shows the
				// previous month, leftward the next; a shorter move returns false so it can act as
				// a tap.
				if(touchUpX - touchDownX >= 100){
					updateCalendar(LAST_MONTH);
					return true;
				}else if(touchDownX - touchUpX >= 100){
					updateCalendar(NEXT_MONTH);
					return true;
				}
				return false;
			}
			// Other actions on the grid, such as moves, are consumed here.
			return true;
		default:
			return true;
		}
	}
	/**
	 * 更新日历
	 * @param monthMode
	 */
	private void updateCalendar(int monthMode){
		switch(monthMode){
		case LAST_MONTH:
			// The shared calendar field is changed in place, so each swipe builds on the month
			// shown before it.
			calendar.add(Calendar.MONTH, LAST_MONTH);
			break;
		case NEXT_MONTH:
			calendar.add(Calendar.MONTH, NEXT_MONTH);
			break;
		}
		// Calendar.MONTH is zero-based, so the title adds 1 for the month shown to the user.
		currentCountMonth = calendar.get(Calendar.MONTH);
		String title = new StringBuilder().append(calendar.get(Calendar.YEAR))
				.append("年").append(currentCountMonth + 1).append("月").toString();
		tvYearAndMonth.setText(title);
		ArrayList<Record> records = getRecordsByCalendar(calendar);
		CalendarItemAdapter adapter = new CalendarItemAdapter(this,R.layout.layout_calendar_item,records);
		/*选择效果*/
		switch(monthMode){
		case LAST_MONTH:
			YoYo.with(Techniques.FadeInLeft)
				.duration(400)
				.playOn(findViewById(R.id.gv_calendar));
			break;
		case NEXT_MONTH:
			YoYo.with(Techniques.FadeInRight)
				.duration(400)
				.playOn(findViewById(R.id.gv_calendar));
			break;
		}
		// The slide animation starts on the grid before the new adapter is set on it.
		gvCalendar.setAdapter(adapter);
	}
	/**
	 * 获得打卡记录
	 * @param calendar
	 */
	private ArrayList<Record> getRecordsByCalendar(Calendar calendar){
		// The same list object is cleared and refilled on every call and handed to each new
		// adapter.
		recordsTmp.clear();//删除所有
		firstOfMonth = DateTimeUtils.getWeekDayOfMonthFirstDay(calendar);
		int end = DateTimeUtils.getDaysOfMonth(calendar);
		// Builds firstOfMonth blank cells followed by one cell per day; a 30-day month starting at
		// weekday index 3 gives 33 cells, with day 1 at index 3.
		for(int i = 0; i < firstOfMonth + end;i++){
			if(i>=firstOfMonth){
				Record record = new Record();//无原型
				int day = i - firstOfMonth + 1;
				record.setDay(String.valueOf(day));
				record.setFinished(false);
				recordsTmp.add(record);
			}else{
				Record record = new Record();//无原型
				record.setDay("");
				record.setFinished(false);
				recordsTmp.add(record);
			}
		}
		// Encodes the month as year*100 + month, with the month one-based; March gives year*100 +
		// 3.
		int yearAndMonth = calendar.get(Calendar.YEAR) * 100 + calendar.get(Calendar.MONTH) + 1;
		ArrayList<Record> recordsOfMonth = habit.getRecordsOfMonth(yearAndMonth);
		for(Record record:recordsOfMonth){
			// A finished record for day d marks cell d - 1 + firstOfMonth; with firstOfMonth 3,
			// day 3 marks index 5.
			recordsTmp.get(record.getDayOfMonth() - 1 + firstOfMonth).setFinished(true);
		}
		// The count is the number of records returned for the month, and it also becomes the
		// progress value against the month's day count.
		int countNum = recordsOfMonth.size();
		tvCountNum.setText("" + countNum);
		changeProgressBar(end,countNum);
		return recordsTmp;
	}
	
	private ArrayList<Record> getResultRecords(Calendar calendar){
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int search = year * 1000 + month * 100;
		String startStr = new StringBuilder().append(year)
				.append("/").append(month>=10 ? month : "0" + month).toString();
		ArrayList<Record> resultRecord = new ArrayList<Record>();
		List<Record> records = habit.getRecords();
		int size = records.size();
		for(int i = (size-1);i >= 0;i--){
			Record record = records.get(i);
			if(search > Integer.valueOf(record.getDay().replace("/", ""))){
				break;
			}
			if(record.getDay().startsWith(startStr)){
				resultRecord.add(record);
			}
		}
		return resultRecord;
	}
	/**
	 * 改变打卡记录
	 * @param view 点击的view
	 * @param day 将要更改的提取的天,已经处理过
	 */
	private void rePunchCard(View view,int day){
		// Taps on leading blank cells give day values below 1 and are ignored.
		if(day<1){
			return;
		}
		TextView tvDay = (TextView) view.findViewById(R.id.tv_day);
		Calendar changeDayCal = Calendar.getInstance();//根据点击的OfMonth设置日历
		Calendar todayCal = Calendar.getInstance();
		// Builds the tapped date from the year and month currently shown, not from today.
		changeDayCal.set(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),day);
		int diffDays = DateTimeUtils.daysOfTwo(changeDayCal, todayCal);
		// Only a difference of 1 to 3 days passes; per the inline note 0 is today, and it, larger
		// gaps and negative values only show a toast.
		if(diffDays <= 0 || diffDays > 3){//diffDays=0，是今天
			Toast.makeText(this, "只能更改前三天的记录~", Toast.LENGTH_SHORT).show();	
		}else{
			Calendar startDayCal = DateTimeUtils.dayToCalendar(habit.getStartDay());
			// Days before the habit's start day are refused so no record is created before the
			// habit existed.
			if(DateTimeUtils.daysOfTwo(startDayCal, changeDayCal) < 0){
				Toast.makeText(this, "那时候，你还没添加该习惯呢~", Toast.LENGTH_SHORT).show();
				return;
			}
			Record changeDayRecord = habit.getRecordByCalendar(changeDayCal);
			// An existing record is flipped and the habit's finished-day count moves by one. A
			// missing record is created finished and the count rises by one.
			if(changeDayRecord != null){
				boolean isFinished = !changeDayRecord.isFinished();//根据已存在的取反
				changeDayRecord.changeFinished(isFinished);
				// Flipping a record moves the habit's finished-day total by +1 or -1 and the
				// on-screen count the same way.
				habit.changeFinishedDays(isFinished ? 1:-1);
				changeCount(isFinished);
				if(isFinished){
					tvDay.setTextColor(getResources().getColor(R.color.grey));
					tvDay.setBackgroundResource(R.drawable.shape_round_white);
				}else{
					tvDay.setTextColor(getResources().getColor(R.color.white));
					tvDay.setBackgroundResource(0);
				}
			}else{
				// A day with no record is created finished, so the total and the count both rise
				// by one.
				habit.setRecordByCalendar(changeDayCal);
				habit.changeFinishedDays(1);
				changeCount(true);
				tvDay.setTextColor(getResources().getColor(R.color.grey));
				tvDay.setBackgroundResource(R.drawable.shape_round_white);
			}
		}
	}
	/**
	 * 改变打卡计数
	 * @param isFinished 是否完成
	 */
	private void changeCount(boolean isFinished){
		// Reads the current count back from the TextView, so it depends on getRecordsByCalendar
		// having written a number there first.
		int countNum = Integer.valueOf(tvCountNum.getText().toString());
		if(isFinished){
			countNum ++;
		}else{
			countNum --;
		}
		tvCountNum.setText(""+countNum);
		// The new count becomes the progress value; the maximum stays the month's day count set in
		// changeProgressBar.
		rpFinishedPer.setProgress(countNum);
	}
	/**
	 * 改变圆形进度条参数
	 * @param max
	 * @param progress
	 */
	private void changeProgressBar(int max,int progress){
		// max is the number of days in the shown month, so 15 finished days in a 30-day month
		// fills half the ring.
		rpFinishedPer.setMax(max);
		rpFinishedPer.setProgress(progress);
	}
	
}

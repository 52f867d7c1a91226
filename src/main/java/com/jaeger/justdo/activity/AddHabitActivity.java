/*
 * An Android screen for creating a new habit or editing a stored one, persisted through LitePal's
 * DataSupport. onCreate reads the "habit_id" extra: -1 means add mode, and any other value loads
 * that row through enterEditMode. Until saving, most choices live only as view text: goal days as
 * "N天", start day as "yyyy/MM/dd", remind mode as "开" or "关" and remind time as "HH:mm". The rest
 * sit in dayOfWeekIsSelected and ringtoneUriStr, while changeTheme writes the colour index into
 * habit straight away. finishAddHabit calls setHabit to parse all of this back into habit, then
 * saves or updates it, sets the reminder alarm, refreshes the widget list and closes the screen.
 */
package com.jaeger.justdo.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.avos.avoscloud.AVAnalytics;
import com.gc.materialdesign.views.ButtonRectangle;
import com.jaeger.justdo.R;
import com.jaeger.justdo.model.Habit;
import com.jaeger.justdo.receiver.JustdoWidgetProvider;
import com.jaeger.justdo.utils.DateTimeUtils;
import com.jaeger.justdo.utils.SoftKeyBoard;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class AddHabitActivity extends BaseActivity {

    /**
     * Starts as an empty Habit for add mode and is replaced by the stored row in enterEditMode;
     * changeTheme writes into it at once, and setHabit fills in the other fields only at save
     * time.
     */
    private Habit habit = new Habit();
    private ScrollView svRoot;
    private MaterialEditText etTitle;
    private ImageView ivColorBlue, ivColorPink, ivColorGreen, ivColorPurple,
            ivColorTeal, ivColorAmber, ivColorOrange;
    private TextView tvSun, tvMon, tvTues, tvWed, tvThur, tvFri, tvSat;

    private TextView tvGoalDays, tvStartDay, tvRemindMode, tvRemindTime, tvRingtone;
    private LinearLayout llRemindTime, llRingtone;
    private ButtonRectangle btFinishAdd;

    /**
     * Index 0 is Sunday through 6 for Saturday, the same order used by changeDayOfWeekStatus and
     * the day listener; all true, so a new habit repeats on every day.
     */
    private boolean dayOfWeekIsSelected[] = {true, true, true, true, true, true, true};
    /**
     * -1 selects add mode; otherwise it is the primary key used both to load the habit and to
     * update it in finishAddHabit.
     */
    private int id;

    private final static int REQUEST_CODE_PICK_RINGTONE = 0;
    /**
     * Stays null until the picker returns a sound or edit mode loads a non-default ringtone;
     * setHabit stores Habit.DEFAULT_RINGTONE while it is null.
     */
    private String ringtoneUriStr;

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
        setContentView(R.layout.activity_add_habit);
        // Must run before the extra is handled, because both enterEditMode and setColorTheme write
        // into the views that initView looks up.
        initView();

        id = getIntent().getIntExtra("habit_id", -1);
        if (id != -1) {
            enterEditMode();
        } else {
            // Add mode only recolours the background with theme 1; changeTheme is not called, so
            // no swatch is drawn as selected and habit's theme field is not set here.
            setColorTheme(1, svRoot);
        }

    }

    @Override
    public void onClick(View view) {
        // Tapping anything other than the title field closes the soft keyboard before the tapped
        // action runs.
        if (view.getId() != R.id.et_title) {
            SoftKeyBoard.closeKeyboard(view, this);
        }

        switch (view.getId()) {
            // Theme indices are pink 0, blue 1, green 2, purple 3, amber 4, orange 5 and teal 6,
            // which must match the order of the swatch array in changeTheme.
            case R.id.iv_color_blue:
                changeTheme(1);
                break;
            case R.id.iv_color_pink:
                changeTheme(0);
                break;
            case R.id.iv_color_amber:
                changeTheme(4);
                break;
            case R.id.iv_color_orange:
                changeTheme(5);
                break;
            case R.id.iv_color_green:
                changeTheme(2);
                break;
            case R.id.iv_color_purple:
                changeTheme(3);
                break;
            case R.id.iv_color_teal:
                changeTheme(6);
                break;
            case R.id.tv_goal_days:
                setGoalDays();
                break;
            case R.id.tv_start_day:
                changeStartDay();
                break;
            case R.id.tv_remind_mode:
                // The current label decides the toggle: if it reads "关" the call passes true and
                // turns reminders on, otherwise it passes false and turns them off.
                changeRemindMode(tvRemindMode.getText().toString().equals("关"));
                break;
            case R.id.tv_remind_time:
                setRemindTime();
                break;
            case R.id.tv_ringtone:
                setRingtone();
                break;
            case R.id.bn_finish_add:
                finishAddHabit();
                break;
        }
    }

    @Override
    protected void initView() {
        svRoot = (ScrollView) findViewById(R.id.sv_root);

        ivColorBlue = (ImageView) findViewById(R.id.iv_color_blue);
        ivColorPink = (ImageView) findViewById(R.id.iv_color_pink);
        ivColorGreen = (ImageView) findViewById(R.id.iv_color_green);
        ivColorPurple = (ImageView) findViewById(R.id.iv_color_purple);
        ivColorAmber = (ImageView) findViewById(R.id.iv_color_amber);
        ivColorOrange = (ImageView) findViewById(R.id.iv_color_orange);
        ivColorTeal = (ImageView) findViewById(R.id.iv_color_teal);
        llRemindTime = (LinearLayout) findViewById(R.id.line_remind_time);
        llRingtone = (LinearLayout) findViewById(R.id.ll_remind_ringtone);

        ivColorBlue.setOnClickListener(this);
        ivColorPink.setOnClickListener(this);
        ivColorGreen.setOnClickListener(this);
        ivColorPurple.setOnClickListener(this);
        ivColorAmber.setOnClickListener(this);
        ivColorOrange.setOnClickListener(this);
        ivColorTeal.setOnClickListener(this);

        tvSun = (TextView) findViewById(R.id.tv_sun);
        tvMon = (TextView) findViewById(R.id.tv_mon);
        tvTues = (TextView) findViewById(R.id.tv_tues);
        tvWed = (TextView) findViewById(R.id.tv_wed);
        tvThur = (TextView) findViewById(R.id.tv_thur);
        tvFri = (TextView) findViewById(R.id.tv_fri);
        tvSat = (TextView) findViewById(R.id.tv_sat);

        tvSun.setOnClickListener(onSetDayOfWeekListener);
        tvMon.setOnClickListener(onSetDayOfWeekListener);
        tvTues.setOnClickListener(onSetDayOfWeekListener);
        tvWed.setOnClickListener(onSetDayOfWeekListener);
        tvThur.setOnClickListener(onSetDayOfWeekListener);
        tvFri.setOnClickListener(onSetDayOfWeekListener);
        tvSat.setOnClickListener(onSetDayOfWeekListener);

        etTitle = (MaterialEditText) findViewById(R.id.et_title);
        tvGoalDays = (TextView) findViewById(R.id.tv_goal_days);
        tvStartDay = (TextView) findViewById(R.id.tv_start_day);
        tvRemindMode = (TextView) findViewById(R.id.tv_remind_mode);
        tvRemindTime = (TextView) findViewById(R.id.tv_remind_time);
        tvRingtone = (TextView) findViewById(R.id.tv_ringtone);

        tvGoalDays.setOnClickListener(this);
        tvStartDay.setOnClickListener(this);
        tvRemindMode.setOnClickListener(this);
        tvRemindTime.setOnClickListener(this);
        tvRingtone.setOnClickListener(this);

        btFinishAdd = (ButtonRectangle) findViewById(R.id.bn_finish_add);
        btFinishAdd.setOnClickListener(this);

        // changeStartDay later splits this text on "/" into year, month and day, so any text
        // written here must keep that three-part numeric form.
        tvStartDay.setText(DateTimeUtils.getToday());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // A null URI leaves the previous choice and its label unchanged.
                case REQUEST_CODE_PICK_RINGTONE:
                    Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                    if (uri != null) {
                        Ringtone rt = RingtoneManager.getRingtone(this, uri);
                        String title = rt.getTitle(this);
                        ringtoneUriStr = uri.toString();
                        tvRingtone.setText(title);
                    }
                    break;
            }
        }
    }

    private void enterEditMode() {
        // From here on, habit is the stored row, and finishAddHabit writes it back with update(id)
        // rather than save().
        habit = DataSupport.find(Habit.class, id);
        changeTheme(habit.getColorTheme());
        etTitle.setText(habit.getTitle());
        // The "天" suffix is stripped again in setHabit, so this label must keep the
        // number-plus-suffix form.
        tvGoalDays.setText(habit.getGoalDays() + "天");
        tvStartDay.setText("" + habit.getStartDay());
        changeRemindMode(habit.isRemind());

        // The stored repeat string is read one character per day, and only '1' selects a day; it
        // needs at least seven characters. Passing false redraws each day without toggling it.
        for (int i = 0; i < 7; i++) {
            char c = habit.getRepeatDayOfWeek().charAt(i);
            dayOfWeekIsSelected[i] = (c == '1');
            changeDayOfWeekStatus(i, false);
        }
        tvRemindTime.setText(habit.getRemindTime());
        // A custom ringtone's URI is kept in ringtoneUriStr so that saving without picking again
        // keeps it; if RingtoneManager returns null, the label keeps its layout text.
        if (!habit.isDefaultRingtone()) {
            ringtoneUriStr = habit.getRingtone();
            Ringtone ringtone = RingtoneManager.getRingtone(this, Uri.parse(ringtoneUriStr));
            if (ringtone != null) {
                tvRingtone.setText(ringtone.getTitle(this));
            }
        } else {
            tvRingtone.setText("系统默认");
        }

        btFinishAdd.setText("完成修改");
    }

    /**
     * Marks the swatch at the same index with its "choosed" drawable and resets the other six,
     * gives the button the colour at that index in buttonColor, and then recolours the root view.
     * An index outside 0..6 leaves every swatch plain and the button colour unchanged.
     */
    private void changeTheme(int themeColor) {
        habit.setColorTheme(themeColor);
        Resources rsc = getResources();
        ImageView[] themeColorImageView = {ivColorPink, ivColorBlue, ivColorGreen, ivColorPurple, ivColorAmber, ivColorOrange, ivColorTeal};
        int[] imageSelected = {R.drawable.shape_round_pink_choosed, R.drawable.shape_round_blue_choosed,
                R.drawable.shape_round_green_choosed, R.drawable.shape_round_purple_choosed, R.drawable.shape_round_amber_choosed,
                R.drawable.shape_round_orange_choosed, R.drawable.shape_round_teal_choosed};
        int[] imageNoSelected = {R.drawable.shape_round_pink, R.drawable.shape_round_blue,
                R.drawable.shape_round_green, R.drawable.shape_round_purple, R.drawable.shape_round_amber,
                R.drawable.shape_round_orange, R.drawable.shape_round_teal};
        int[] buttonColor = {rsc.getColor(R.color.teal_main), rsc.getColor(R.color.pink_main),
                rsc.getColor(R.color.orange_main), rsc.getColor(R.color.amber_main),
                rsc.getColor(R.color.green_main), rsc.getColor(R.color.grey_700), rsc.getColor(R.color.blue_main)};
        for (int i = 0; i < 7; i++) {
            if (themeColor == i) {
                themeColorImageView[i].setImageResource(imageSelected[i]);
                btFinishAdd.setBackgroundColor(buttonColor[i]);
            } else {
                themeColorImageView[i].setImageResource(imageNoSelected[i]);
            }
        }
        setColorTheme(themeColor, svRoot);
    }

    private void setGoalDays() {
        // The custom entry must stay at position 3, because showItemsDialog recognises it by index
        // rather than by text.
        final String[] value = {"21天", "60天", "120天", "自定义"};
        showItemsDialog(value, tvGoalDays);
    }

    private void showItemsDialog(final String[] items, final TextView changeTextView) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.items(items).itemsGravity(GravityEnum.CENTER)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                        // Positions 0 to 2 copy their label directly, e.g. choosing position 1
                        // sets "60天"; position 3 opens the number input instead.
                        if (i != 3) {
                            changeTextView.setText(items[i]);
                        } else {
                            showInputDialog(changeTextView);
                        }
                    }
                });
        MaterialDialog dialog = builder.build();
        dialog.show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Applied after show() and keeps the height the dialog worked out, changing only the width
        // to 560 pixels.
        dialog.getWindow().setLayout(560, params.height);
    }

    private void showInputDialog(final TextView changeTextView) {
        new MaterialDialog.Builder(this)
                .title("目标天数")
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .input("输入数字", null, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        // Empty input leaves the label unchanged.
                        if (!TextUtils.isEmpty(input)) {
                            int goalDays;
                            try {
                                goalDays = Integer.valueOf(input.toString());
                            } catch (NumberFormatException e) {
                                goalDays = 0;// too long for an int: out of range
                            }
                            // The accepted range is 21 to 365 inclusive: "20" only shows the
                            // toast, "100" sets the label to "100天", and an overflowing entry that
                            // became 0 is also rejected.
                            if (goalDays < 21 || goalDays > 365) {
                                toastL("目标在21~365天之间，请重新输入~");
                            } else {
                                changeTextView.setText(goalDays + "天");

                                // Hide Softkeyboard
                                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                            }
                        }
                    }
                }).show();
    }

    private void changeStartDay() {
        String nowStartDay = tvStartDay.getText().toString();
        // DatePickerDialog counts months from 0, so the month is reduced by one here, e.g. month 3
        // becomes index 2, and onDateSet adds the 1 back.
        int nowYear = Integer.valueOf(nowStartDay.split("/")[0]);
        int nowMonth = Integer.valueOf(nowStartDay.split("/")[1]) - 1;
        int nowDay = Integer.valueOf(nowStartDay.split("/")[2]);
        DatePickerDialog dp = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // The zero-padded output keeps the "/"-separated form that this method parses on
                // the next tap.
                tvStartDay.setText(String.format("%04d/%02d/%02d", year, month + 1, day));
            }
        }, nowYear, nowMonth, nowDay);
        dp.show();
    }

    /**
     * The label set here is what onClick reads to decide the next toggle and what setHabit reads
     * to set the remind flag. Hiding the rows does not clear the chosen time or ringtone.
     */
    private void changeRemindMode(boolean remindMode) {
        if (remindMode) {
            tvRemindMode.setText("开");
            llRemindTime.setVisibility(View.VISIBLE);
            llRingtone.setVisibility(View.VISIBLE);
        } else {
            tvRemindMode.setText("关");
            llRemindTime.setVisibility(View.GONE);
            llRingtone.setVisibility(View.GONE);
        }
    }

    private void setRemindTime() {
        String nowTime = tvRemindTime.getText().toString();
        // The label must already hold "H:M" numbers. In add mode that text comes from the layout,
        // in edit mode from the stored remind time.
        int nowHour = Integer.valueOf(nowTime.split(":")[0]);
        int nowMinute = Integer.valueOf(nowTime.split(":")[1]);

        TimePickerDialog tp = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(RadialPickerLayout radialPickerLayout, int hour, int minute) {
                // The picker is 24-hour, and padding turns hour 7, minute 5 into "07:05", which
                // splits back cleanly on the next tap.
                tvRemindTime.setText(String.format("%02d:%02d", hour, minute));
            }
        }, nowHour, nowMinute, true);
        tp.show(getFragmentManager(), "TimePickerDialog");
    }

    private void setRingtone() {
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        // Offer both notification and alarm sounds
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION | RingtoneManager.TYPE_ALARM);
        // With the default and silent entries hidden, the picker lists only specific sounds.
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, false);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "设置提醒铃声");
        startActivityForResult(intent, REQUEST_CODE_PICK_RINGTONE);
    }

    /**
     * Builds one Ringtone per cursor row by position for the given RingtoneManager type; an empty
     * cursor gives an empty list.
     */
    public List<Ringtone> getRingtoneList(int type) {
        List<Ringtone> resArr = new ArrayList<>();
        RingtoneManager manager = new RingtoneManager(this);
        manager.setType(type);
        Cursor cursor = manager.getCursor();
        int count = cursor.getCount();
        for (int i = 0; i < count; i++) {
            resArr.add(manager.getRingtone(i));
        }
        return resArr;
    }

    private void finishAddHabit() {
        // The edit path skips the empty-title and duplicate-title checks that saveHabit applies to
        // new habits. It updates row id, then sets the alarm again and refreshes the widget before
        // closing.
        if (id == -1) {
            saveHabit();
        } else {
            setHabit();
            habit.update(id);
            habit.setRemindAlarm(this);
            JustdoWidgetProvider.updateWidgetList(this);
            Toast.makeText(this, "修改习惯“" + habit.getTitle() + "”成功", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void saveHabit() {
        // The event is logged on every attempt, including ones rejected below for an empty or
        // duplicate title.
        AVAnalytics.onEvent(this, "create new habit");
        String title = etTitle.getText().toString();
        if (!title.equals("")) {
            if (!checkHabitExist(title)) {
                setHabit();
                // If save() returns false, only a failure toast is shown and the screen stays open
                // so the user can try again.
                if (habit.save()) {
                    habit.setRemindAlarm(this);
                    JustdoWidgetProvider.updateWidgetList(this);
                    Toast.makeText(this, "添加新习惯“" + habit.getTitle() + "”成功", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(this, "添加新习惯“" + habit.getTitle() + "”失败", Toast.LENGTH_SHORT).show();
                }
            } else {
                showAlertDialog("该习惯已经添加过啦~ :)");
            }
        } else {
            showAlertDialog("你需要养成啥习惯呢？:)");
        }
    }

    /**
     * Parses the view labels back into habit. Every label must still be in the form written by the
     * pickers and dialogs, or the Integer parsing throws.
     */
    private void setHabit() {
        habit.setTitle(etTitle.getText().toString());
        // "60天" becomes the string "60" and then the integer 60.
        habit.setGoalDays(Integer.valueOf(tvGoalDays.getText().toString().replace("天", "")));
        habit.setStartDay(tvStartDay.getText().toString());
        if (tvRemindMode.getText().toString().equals("开")) {
            habit.setRemind(true);
        } else {
            // LitePal's update skips fields that hold their Java default, so a plain
            // setRemind(false) would leave an earlier true in the row when editing; setToDefault
            // forces the column to be written. The field is cleared too, so setRemindAlarm cancels.
            habit.setRemind(false);
            habit.setToDefault("remind");
        }
        habit.setRepeatDayOfWeek(getRepeatDayOfWeek());
        habit.setRemindTime(tvRemindTime.getText().toString());
        if (ringtoneUriStr != null) {
            habit.setRingtone(ringtoneUriStr);
        } else {
            habit.setRingtone(Habit.DEFAULT_RINGTONE);
        }
        // When theme index 1 is selected, the colorTheme column is also marked with LitePal's
        // setToDefault.
        if (habit.getColorTheme() == 1) {
            habit.setToDefault("colorTheme");
        }
    }

    private boolean checkHabitExist(String title) {
        // Counts rows whose title matches and whose deleted column is "0", so a title held only by
        // a deleted habit can be reused.
        return (DataSupport.where("title = ? and deleted = ?", title, "0").count(Habit.class) != 0);
    }

    /**
     * A single cancel button with no listener only dismisses the dialog.
     */
    private void showAlertDialog(String message) {
        AlertDialogWrapper.Builder builder = new AlertDialogWrapper.Builder(this);
        builder.setTitle("提示");
        builder.setMessage(message);
        builder.setNegativeButton("取消", null);
        Dialog dialog = builder.create();
        dialog.show();
    }

    /**
     * A true isChanged flips the day's flag before redrawing, and false only redraws from the
     * current flag. Selected days get a white round background with grey text, and unselected days
     * get white text with no background.
     */
    private void changeDayOfWeekStatus(int index, boolean isChanged) {
        if (isChanged) {
            dayOfWeekIsSelected[index] = !dayOfWeekIsSelected[index];
        }
        // An index outside 0..6 falls through to this new view, which is not on screen, so nothing
        // visible changes.
        TextView tvDay = new TextView(this);
        switch (index) {
            case 0:
                tvDay = (TextView) findViewById(R.id.tv_sun);
                break;
            case 1:
                tvDay = (TextView) findViewById(R.id.tv_mon);
                break;
            case 2:
                tvDay = (TextView) findViewById(R.id.tv_tues);
                break;
            case 3:
                tvDay = (TextView) findViewById(R.id.tv_wed);
                break;
            case 4:
                tvDay = (TextView) findViewById(R.id.tv_thur);
                break;
            case 5:
                tvDay = (TextView) findViewById(R.id.tv_fri);
                break;
            case 6:
                tvDay = (TextView) findViewById(R.id.tv_sat);
                break;
        }

        if (dayOfWeekIsSelected[index]) {
            tvDay.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_round_white));
            tvDay.setTextColor(getResources().getColor(R.color.grey_700));
        } else {
            tvDay.setTextColor(getResources().getColor(R.color.white));
            tvDay.setBackgroundDrawable(null);
        }
    }

    /**
     * Writes '1' for a selected day and '0' otherwise, Sunday first; with Sunday and Saturday off
     * the result is "0111110", the format enterEditMode reads back.
     */
    private String getRepeatDayOfWeek() {
        StringBuilder repeatDayOfWeek = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            if (dayOfWeekIsSelected[i]) {
                repeatDayOfWeek.append(1);
            } else {
                repeatDayOfWeek.append(0);
            }
        }
        return repeatDayOfWeek.toString();
    }

    /**
     * Maps each day view to its index, Sunday 0 through Saturday 6, and toggles that day.
     */
    final View.OnClickListener onSetDayOfWeekListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_wed:
                    changeDayOfWeekStatus(3, true);
                    break;
                case R.id.tv_tues:
                    changeDayOfWeekStatus(2, true);
                    break;
                case R.id.tv_mon:
                    changeDayOfWeekStatus(1, true);
                    break;
                case R.id.tv_sun:
                    changeDayOfWeekStatus(0, true);
                    break;
                case R.id.tv_thur:
                    changeDayOfWeekStatus(4, true);
                    break;
                case R.id.tv_fri:
                    changeDayOfWeekStatus(5, true);
                    break;
                case R.id.tv_sat:
                    changeDayOfWeekStatus(6, true);
                    break;
            }
        }
    };
}

/*
 * Shows the logged-in account's nickname, signature and round avatar, plus how many non-deleted
 * habits exist and how many were checked today, drawn as a round progress bar. onCreate calls
 * initView, which binds the views and loads the profile through updateInfo, then tints the status
 * bar and fills in the counts. The options menu either opens the edit screen for a result, which
 * reloads the profile on return, or asks before logging out. Logging out deletes every local Habit
 * row before clearing the LeanCloud session.
 */
package com.jaeger.justdo.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.avos.avoscloud.AVUser;
import com.jaeger.justdo.R;
import com.jaeger.justdo.model.Habit;
import com.jaeger.justdo.utils.ImageTools;
import com.jaeger.justdo.view.RoundProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.litepal.crud.DataSupport;

public class AccountInfoActivity extends BaseActivity {
    /**
     * Matched in onActivityResult to reload the profile after editing.
     */
    private static final int REQUEST_CODE_EDIT = 0x00;
    private ImageView ivPhoto;
    private TextView tvName;
    private TextView tvSign;
    private TextView tvAllHabitsNum;
    private TextView tvTodayFinishedNum;
    private RoundProgressBar rpTodayFinishedPer;

    /**
     * Both counters are reset to zero on every updateTodayCount call.
     */
    private int allHabitNum = 0;
    private int todayFinishedNum = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        translucentStatusBar(findViewById(R.id.ll_root), THEME_CYAN_DEEP);
        updateTodayCount();
    }

    @Override
    protected void initView() {
        // The action bar can be absent depending on the theme, so the up arrow is enabled only
        // when it exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setContentView(R.layout.activity_account_info);
        ivPhoto = (ImageView) findViewById(R.id.iv_photo);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvSign = (TextView) findViewById(R.id.tv_sign);
        tvAllHabitsNum = (TextView) findViewById(R.id.tv_all_habits_num);
        tvTodayFinishedNum = (TextView) findViewById(R.id.tv_today_finished_num);
        rpTodayFinishedPer = (RoundProgressBar) findViewById(R.id.rp_finished_percent);

        ivPhoto.setOnClickListener(this);
        // The profile loads at the end of initView, so the views above must be bound first.
        updateInfo();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_edit:
                Intent intent = new Intent(this, AccountEditActivity.class);
                intent.putExtra("account_edit_mode", true);
                startActivityForResult(intent, REQUEST_CODE_EDIT);
                break;
            case R.id.action_exit:
                logOutAccount();
                break;
        }
        // Returning true marks every item as handled, including ids not matched above.
        return true;
    }

    private void updateInfo() {
        AVUser user = AVUser.getCurrentUser();
        // With no logged-in user, the fields keep their layout defaults.
        if (user != null) {
            tvName.setText(user.getString("nickname"));
            tvSign.setText(user.getString("sign"));
            // 头像文件位于第二个应用目录
            File photoFile = new File(appFilePath()[JUST_DO_PHOTO_FOLDER], user.getObjectId() + ".jpg");
            // The avatar file is named after the user's object id; if it is missing, the image
            // view keeps whatever it already shows.
            if (photoFile.exists()) {
                Bitmap photo = BitmapFactory.decodeFile(photoFile.getPath());
                photo = ImageTools.toRoundBitmap(photo);
                ivPhoto.setImageBitmap(photo);
            }
        }
    }

    private void logOutAccount() {
        AlertDialogWrapper.Builder builder = new AlertDialogWrapper.Builder(this);
        builder.setTitle("提示");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Local habits are wiped before the session ends, so the next user starts with an
                // empty local table.
                DataSupport.deleteAll(Habit.class);
                AVUser.logOut();
                AccountInfoActivity.this.finish();
            }
        });
        builder.setMessage("确定退出帐号吗？\n退出后本地的数据将会清空，已保存到服务器上的数据不受影响，下次登录时恢复。");
        builder.setNegativeButton("取消", null);
        builder.create().show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_account_info, menu);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // The profile is reloaded for any result code, including a cancelled edit.
            case REQUEST_CODE_EDIT:
                updateInfo();
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 更新今日完成统计的数量
     */
    private void updateTodayCount() {
        allHabitNum = 0;
        todayFinishedNum = 0;
        // The cast throws ClassCastException if getNotDeletedHabits returns a List that is not an
        // ArrayList.
        ArrayList<Habit> habits = (ArrayList<Habit>) Habit.getNotDeletedHabits();
        allHabitNum = habits.size();
        for (Habit habit : habits) {
            if (habit.checkToday()) {
                todayFinishedNum++;
            }
        }
        tvAllHabitsNum.setText(allHabitNum + "");
        tvTodayFinishedNum.setText(todayFinishedNum + "");
        // Max is the total and progress the finished count; for example, 4 habits with 3 checked
        // today show 3 of 4, and with zero habits both are 0.
        rpTodayFinishedPer.setMax(allHabitNum);
        rpTodayFinishedPer.setProgress(todayFinishedNum);
    }

    /**
     * 保存分享图片
     */
    private void saveShareImg(Bitmap bmp) throws IOException {
        // Writes to JustDo/share/share_image.png under the external storage root, replacing the
        // previous image on each call; nothing is written when storage is not mounted.
        String storePath = null;
        String sdStatus = Environment.getExternalStorageState();
        /*** 检测SD卡是否可用 **/
        if (Environment.MEDIA_MOUNTED.equals(sdStatus)) {
            File sdDir = Environment.getExternalStorageDirectory();// 获取根目录
            // 创建文件夹
            storePath = sdDir.getPath() + "/" + "JustDo";
            File readingPath = new File(storePath);
            if (!readingPath.exists()) {
                // mkdir creates only one level, so JustDo is made before its share subfolder.
                readingPath.mkdir();
            }
            storePath = readingPath + "/" + "share";
            File shareImgPath = new File(storePath);
            if (!shareImgPath.exists()) {
                shareImgPath.mkdir();
            }
            File shareImg = new File(shareImgPath, "share_image.png");
            if (!shareImg.exists()) {
                shareImg.createNewFile();
            }
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(shareImg);
                // PNG is lossless, so the quality value of 100 has no effect.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}

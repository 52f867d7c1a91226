/*
 * Shows the current user's profile and counts of habits and records not yet synced, and drives
 * upload and download through SyncTask. Each operation shows a non-cancelable progress dialog,
 * starts a SyncTask of one type, and in the listener callback dismisses the dialog and posts a
 * message code to mHandler. handleMessage then refreshes counts, asks the next question, or
 * finishes. Download runs as a chain: a cloud check, a confirm dialog using habitNumInCloud, an
 * optional local clear, the download itself, and a retry dialog on failure. habitNumInCloud is the
 * one value carried between those steps.
 */
package com.jaeger.justdo.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.avos.avoscloud.AVUser;
import com.jaeger.justdo.R;
import com.jaeger.justdo.model.Habit;
import com.jaeger.justdo.model.Record;
import com.jaeger.justdo.task.SyncTask;
import com.jaeger.justdo.utils.ImageTools;

import java.io.File;

import org.litepal.crud.DataSupport;

public class SyncManageActivity extends BaseActivity {
    /**
     * Each code maps to exactly one case in mHandler.handleMessage.
     */
    private static final int MESSAGE_UPLOAD_SUCCESS = 0;
    private static final int MESSAGE_UPLOAD_FAIL = 1;
    private static final int MESSAGE_HAVE_DATA_IN_CLOUD = 2;
    private static final int MESSAGE_NO_DATA_IN_CLOUD = 3;
    private static final int MESSAGE_DOWNLOAD_SUCCESS = 4;
    private static final int MESSAGE_DOWNLOAD_FAIL = 5;
    private ImageView ivPhoto;
    private TextView tvName;
    private TextView tvSign;
    private TextView tvNotSyncedHabitsNum;
    private TextView tvNotSyncedRecordNum;
    private TextView tvSync;
    /**
     * Written by the check's success callback and read later by handleDataInCloud to fill in the
     * prompt text.
     */
    private int habitNumInCloud;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must come before translucentStatusBar and the two update calls, because they
        // look up or write the views it binds.
        initView();
        translucentStatusBar(findViewById(R.id.rl_root), Color.WHITE);
        updateAccountInfo();
        updateCountInfo();
    }

    @Override
    protected void initView() {
        // The up arrow enabled here arrives as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_sync_manage);
        ivPhoto = (ImageView) findViewById(R.id.iv_photo);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvSign = (TextView) findViewById(R.id.tv_sign);
        tvNotSyncedHabitsNum = (TextView) findViewById(R.id.tv_not_synced_habits_num);
        tvNotSyncedRecordNum = (TextView) findViewById(R.id.tv_not_synced_record_num);
        tvSync = (TextView) findViewById(R.id.tv_sync);
        tvSync.setOnClickListener(this);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_sync_manage, menu);
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_sync:
                // This button is visible only while updateCountInfo finds unsynced rows.
                uploadData();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_download:
                // The download item starts with a cloud check rather than downloading directly.
                checkDataInCloud();
                break;
            default:
                break;

        }
        // Returns true for every item, including ids that hit the default case.
        return true;
    }

    private void updateAccountInfo() {
        AVUser user = AVUser.getCurrentUser();
        // With no signed-in user, the views keep their layout defaults.
        if (user != null) {
            tvName.setText(user.getString("nickname"));
            tvSign.setText(user.getString("sign"));
            // The avatar is looked up as "<objectId>.jpg" in the app photo folder; if the file is
            // absent, the layout image stays.
            File photo = new File(appFilePath()[JUST_DO_PHOTO_FOLDER],
                    user.getObjectId() + ".jpg");
            if (photo.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(photo.getPath());
                Bitmap circleBitmap = ImageTools.toRoundBitmap(bitmap);
                ivPhoto.setImageBitmap(circleBitmap);
            }
        }
    }

    private void updateCountInfo() {
        // Counts rows that match each not-synced condition with "0" as its argument.
        int notSyncedHabitCount = DataSupport.where(Habit.HABITS_NOT_SYNCED_CONDITION, "0")
                .count(Habit.class);
        int notSyncedRecordCount = DataSupport.where(Record.Record_NOT_SYNCED_CONDITION, "0")
                .count(Record.class);
        tvNotSyncedHabitsNum.setText(notSyncedHabitCount + "");
        tvNotSyncedRecordNum.setText(notSyncedRecordCount + "");

        // The button hides only when both counts are zero: 0 habits and 2 records keeps it
        // visible.
        if (notSyncedHabitCount == 0 && notSyncedRecordCount == 0) {
            tvSync.setVisibility(View.GONE);
        } else {
            tvSync.setVisibility(View.VISIBLE);
        }
    }

    private void uploadData() {
        final MaterialDialog uploadingDialog = new MaterialDialog.Builder(this)
                .content("正在同步数据，请耐心等待...")
                .cancelable(false)
                .progress(true, 0)
                .build();
        uploadingDialog.show();
        // The result arrives only through the listener below; cancelable(false) keeps the dialog
        // up until one callback dismisses it.
        final SyncTask task = new SyncTask(SyncTask.TYPE_UPLOAD_DATA);
        task.setOnResultListener(new SyncTask.OnResultListener() {
            @Override
            public void onSuccess() {
                uploadingDialog.dismiss();
                // Success and failure both refresh the counts in handleMessage, and failure also
                // shows a toast.
                mHandler.sendEmptyMessage(MESSAGE_UPLOAD_SUCCESS);
            }

            @Override
            public void onFail() {
                uploadingDialog.dismiss();
                mHandler.sendEmptyMessage(MESSAGE_UPLOAD_FAIL);
            }
        });

        task.start();
    }

    private void checkDataInCloud() {
        final MaterialDialog checkingDialog = new MaterialDialog.Builder(this)
                .content("正在检查...")
                .cancelable(false)
                .progress(true, 0)
                .show();

        // Reset before each check so a count from an earlier check cannot reach the prompt.
        habitNumInCloud = 0;
        final SyncTask task = new SyncTask(SyncTask.TYPE_CHECK_DATA);
        task.setOnResultListener(new SyncTask.OnResultListener() {
            @Override
            public void onSuccess() {
                checkingDialog.dismiss();
                // Read from the task only on success: a count above 0 leads to the prompt, and 0
                // finishes the screen.
                habitNumInCloud = task.getHabitNumInCloud();
                if (habitNumInCloud > 0) {
                    mHandler.sendEmptyMessage(MESSAGE_HAVE_DATA_IN_CLOUD);
                } else {
                    mHandler.sendEmptyMessage(MESSAGE_NO_DATA_IN_CLOUD);
                }
            }

            @Override
            public void onFail() {
                checkingDialog.dismiss();
                // A failed check is handled like an empty cloud, and the screen finishes with no
                // error message.
                mHandler.sendEmptyMessage(MESSAGE_NO_DATA_IN_CLOUD);
            }
        });

        task.start();
    }

    private void handleDataInCloud() {
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title("提示")
                .cancelable(false)
                .content("在服务器上发现您的帐号有" + habitNumInCloud + "个习惯，要同步到本地吗？")
                .positiveText("同步")
                .negativeText("不同步")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog materialDialog) {
                        startDownLoadData();
                    }

                    @Override
                    public void onNegative(MaterialDialog materialDialog) {
                        // Declining closes the screen without downloading anything.
                        finish();
                    }
                })
                .build();

        dialog.show();
    }

    private void startDownLoadData() {
        // With no local habits, the download starts at once. Otherwise both answers download, and
        // only "清空" first deletes all Habit rows; Record rows are not touched by this call.
        if (DataSupport.count(Habit.class) == 0) {
            downloadDataFromCloud();
        } else {
            MaterialDialog dialog = new MaterialDialog.Builder(this)
                    .title("提示")
                    .cancelable(false)
                    .content("发现本地数据，是否先清空本地数据？")
                    .positiveText("清空")
                    .negativeText("不清空")
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog materialDialog) {
                            //clear local data...
                            DataSupport.deleteAll(Habit.class);
                            downloadDataFromCloud();
                        }

                        @Override
                        public void onNegative(MaterialDialog materialDialog) {
                            downloadDataFromCloud();
                        }
                    })
                    .build();
            dialog.show();
        }

    }

    private void downloadDataFromCloud() {
        final MaterialDialog downloadingDialog = new MaterialDialog.Builder(this)
                .content("正在下载数据，请耐心等待...")
                .cancelable(false)
                .progress(true, 0)
                .build();
        downloadingDialog.show();
        // Follows the same dialog and listener pattern as uploadData. On failure,
        // handleDownloadError can call this method again to retry, building a new dialog and a new
        // task each time.
        final SyncTask task = new SyncTask(SyncTask.TYPE_DOWNLOAD_DATA);
        task.setOnResultListener(new SyncTask.OnResultListener() {
            @Override
            public void onSuccess() {
                downloadingDialog.dismiss();
                mHandler.sendEmptyMessage(MESSAGE_DOWNLOAD_SUCCESS);
            }

            @Override
            public void onFail() {
                downloadingDialog.dismiss();
                mHandler.sendEmptyMessage(MESSAGE_DOWNLOAD_FAIL);
            }
        });

        task.start();
    }

    private void handleDownloadError() {
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title("提示")
                .cancelable(false)
                .content("同步遇到错误，请检查网络后重试")
                .positiveText("重试")
                .negativeText("取消")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog materialDialog) {
                        downloadDataFromCloud();
                    }

                    @Override
                    public void onNegative(MaterialDialog materialDialog) {
                        finish();
                    }
                })
                .build();

        dialog.show();
    }

    /**
     * Created with the no-argument constructor while the activity is built on the main thread, so
     * messages posted from task callbacks are handled there, where the dialogs and views may be
     * touched.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_UPLOAD_SUCCESS:
                    updateCountInfo();
                    break;
                case MESSAGE_UPLOAD_FAIL:
                    updateCountInfo();
                    toastS("同步出错了，请检查网络连接后重试");
                    break;
                case MESSAGE_HAVE_DATA_IN_CLOUD:
                    handleDataInCloud();
                    break;
                case MESSAGE_NO_DATA_IN_CLOUD:
                    // An empty cloud and a finished download both just close the screen.
                    finish();
                    break;
                case MESSAGE_DOWNLOAD_SUCCESS:
                    finish();
                    break;
                case MESSAGE_DOWNLOAD_FAIL:
                    handleDownloadError();
                    break;
                default:
                    break;
            }
        }
    };
}

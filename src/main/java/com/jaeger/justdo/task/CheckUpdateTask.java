/*
 * Checks a remote update service for a newer build of the app and, if the user agrees, downloads
 * and opens the new APK. The check callback compares the installed versionCode with the remote one
 * and passes newer versions to findNewVersion. That method stores the download URL and shows a
 * dialog whose confirm button opens the progress dialog and starts the downloadNewApk runnable on
 * a new thread. The thread writes progress and the output file into fields and posts DOWN_*
 * messages to mHandler. The handler reads those fields on its own thread to move the bar, launch
 * the installer or show a failure toast.
 */
package com.jaeger.justdo.task;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jaeger.justdo.activity.BaseActivity;

import im.fir.sdk.FIR;
import im.fir.sdk.callback.VersionCheckCallback;
import im.fir.sdk.version.AppVersion;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CheckUpdateTask {
    /**
     * Set by findNewVersion before the download thread that reads it is started.
     */
    private String apkDownloadUrl;
    private File newApk;
    /**
     * Whole percent from 0 to 100, written by the download thread and read by mHandler on each
     * DOWN_UPDATE.
     */
    private int progress;
    /**
     * Set by the dialog's cancel button on the UI thread and polled by the download loop after
     * each chunk, so it must be volatile to be seen across threads.
     */
    private volatile boolean cancelDownload;
    private MaterialDialog pdDownload;
    private Activity activity;

    /**
     * Message codes sent from the download thread to mHandler.
     */
    private static final int DOWN_UPDATE = 0;
    private static final int DOWN_OVER = 1;
    private static final int DOWN_FAIL = 2;

    public CheckUpdateTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * With isAuto true the check is silent: no spinner, no "up to date" or failure toast, but a
     * newer version still brings up the update dialog.
     */
    public void start(boolean isAuto) {
        checkUpdate(isAuto);
    }

    private void checkUpdate(final boolean isAuto) {
        FIR.checkForUpdateInFIR("YOUR_FIR_API_TOKEN", new VersionCheckCallback() {
            // Built once per check; it is shown in onStart and dismissed in onFinish only for a
            // manual check.
            MaterialDialog dialog = new MaterialDialog.Builder(activity)
                    .content("正在检查更新...")
                    .progress(true, 0)
                    .build();

            @Override
            public void onSuccess(AppVersion appVersion, boolean b) {
                // If the app cannot read its own package info, the check ends with no feedback.
                int versionCode;
                try {
                    versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    return;
                }

                // Only a strictly higher remote code counts as new: installed 7 against remote 8
                // opens the dialog, while 8 against 8 is treated as current.
                if (versionCode < appVersion.getVersionCode()) {
                    findNewVersion(appVersion);
                } else {
                    if (!isAuto) {
                        Toast.makeText(activity, "当前已经是最新版", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFail(String s, int i) {
                if (!isAuto) {
                    Toast.makeText(activity, "检查更新失败", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Exception e) {

            }

            @Override
            public void onStart() {
                if (!isAuto)
                    dialog.show();
            }

            @Override
            public void onFinish() {
                if (!isAuto)
                    dialog.dismiss();
            }
        });
    }

    /**
     * The dialog cannot be dismissed by touching outside it, so the user must choose; the negative
     * button has no listener and just closes it.
     */
    private void findNewVersion(AppVersion appVersion) {
        apkDownloadUrl = appVersion.getUpdateUrl();
        AlertDialogWrapper.Builder builder = new AlertDialogWrapper.Builder(activity);
        // The changelog's HTML line breaks are turned into newlines because the message is shown
        // as plain text.
        builder.setTitle("发现新版本 " + " V" + appVersion.getVersionName())
                .setMessage(appVersion.getChangeLog().replace("<br />", "\n"))
                .setNegativeButton("下次再说", null)
                .setCancelable(false)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Cleared before each download so a cancel from an earlier download does
                        // not stop this one at its first chunk.
                        cancelDownload = false;
                        // A determinate bar with maximum 100 matches the percentage kept in
                        // progress.
                        pdDownload = new MaterialDialog.Builder(activity)
                                .title("正在下载更新")
                                .progress(false, 100)
                                .cancelable(false)
                                .negativeText("取消下载")
                                .callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onNegative(MaterialDialog dialog) {
                                        cancelDownload = true;
                                    }
                                })
                                .show();
                        // Network I/O runs on a separate thread because Android does not allow it
                        // on the main thread.
                        new Thread(downloadNewApk).start();
                    }
                });
        builder.create().show();
    }

    private Runnable downloadNewApk = new Runnable() {
        @Override
        public void run() {
            // An empty URL skips the whole download, so no message is posted and the progress
            // dialog is not closed by this runnable.
            boolean isDownloadUrlEmpty = apkDownloadUrl.equals("");
            try {
                if (!isDownloadUrlEmpty) {
                    URL url = new URL(apkDownloadUrl);

                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.connect();
                    // Returns -1 when the server sends no length; the progress formula below
                    // handles that case.
                    int length = connection.getContentLength();
                    InputStream is = connection.getInputStream();
                    // The APK always goes to the same name in the first app file directory,
                    // replacing any earlier download.
                    newApk = new File(BaseActivity.appFilePath()[0], "JustDo.apk");
                    FileOutputStream fos = new FileOutputStream(newApk);
                    int count = 0;
                    byte buf[] = new byte[1024];
                    // Reads 1 KB at a time. With a length of 2048 the first read gives count 1024
                    // and progress 50, and the second gives 100.
                    do {
                        int numread = is.read(buf);
                        // the end of the stream (-1) adds nothing, so the bar ends at 100
                        count += Math.max(numread, 0);
                        // a length of -1 (not given by the server) shows no progress
                        progress = length > 0 ? (int) (((float) count / length) * 100) : 0;
                        mHandler.sendEmptyMessage(DOWN_UPDATE);
                        // A read of -1 marks the end of the stream; only this path sends
                        // DOWN_OVER, so a cancelled download leaves a partial file and is not
                        // installed.
                        if (numread <= 0) {
                            pdDownload.dismiss();
                            mHandler.sendEmptyMessage(DOWN_OVER);
                            break;
                        }
                        fos.write(buf, 0, numread);
                    } while (!cancelDownload);
                    fos.close();
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                pdDownload.dismiss();
                mHandler.sendEmptyMessage(DOWN_FAIL);
            }
        }
    };

    /**
     * A Handler built with no arguments binds to the Looper of the constructing thread, so this
     * object must be created on the UI thread for the dialog and toast calls to run there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWN_UPDATE:
                    pdDownload.setProgress(progress);
                    break;
                case DOWN_OVER:
                    installApk();
                    break;
                case DOWN_FAIL:
                    Toast.makeText(activity, "下载更新失败", Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };

    private void installApk() {
        if (newApk.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.parse("file://" + newApk.toString()), "application/vnd.android.package-archive");
            activity.startActivity(intent);
        }
    }
}

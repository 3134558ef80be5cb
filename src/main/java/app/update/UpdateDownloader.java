/*
 * Downloads a file through ApiClient into a target path, optionally with a status-bar notification
 * whose progress ends in an install action. A single shared instance holds the notification
 * builder, the texts and the target path, so a second download overwrites the state of the first.
 * download records the path and starts fetchApk before showing the notification. Progress from the
 * request is throttled and posted to a main-thread Handler that redraws the notification. On
 * success the result is moved to the target path and then handed to the caller's listener.
 */
package app.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import app.log.CrashLogger;
import app.log.Logger;
import app.progress.ProgressListener;
import app.util.AppUtils;
import app.util.ToastUtil;

import com.vellevex.base.util.FileUtil;
import com.quatatec.credit.app.App;
import com.quatatec.credit.net.ApiClient;
import com.quatatec.credit.net.BaseResponse;
import com.quatatec.credit.net.CreditRequest;
import com.quatatec.credit.net.ResponseCallback;
import com.quatatec.location.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Calendar;

public class UpdateDownloader {
    private static final String TAG = "DownloadManager";
    private static final int MSG_UPDATE_PROGRESS = 1;

    /**
     * Package-private, so only code in this package can supply a listener.
     */
    interface DownloadListener {
        void onSucceeded(File file);

        void onFailed();
    }

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile UpdateDownloader instance;
    /**
     * Bound to the main looper, so notification updates run on the main thread whichever thread
     * sends the progress.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_UPDATE_PROGRESS) {
                //收到消息，更新通知栏进度的UI
                updateNotification(msg.arg1);
            }
        }
    };

    private NotificationCompat.Builder builder;

    private NotificationManager notificationManager;

    /**
     * False unless configure sets it; while false, fetchApk's listener sends no progress and the
     * notification keeps its indeterminate bar.
     */
    private boolean showProgress;

    /**
     * Read when the request succeeds, not when it starts, so it names the target of the latest
     * download call.
     */
    private String downloadPath;

    private String contentText;

    private String contentTitle;

    private String tickerText;

    private String progressText;

    private String completeText;

    /**
     * Zero until showNotification runs; onFailure relies on that to tell whether there is a
     * notification to cancel.
     */
    private int notificationId;

    private Intent installIntent;

    /**
     * Default texts come from app resources; configure can replace them.
     */
    private UpdateDownloader() {
        contentText = App.getInstance().getString(R.string.app_download_laster_version);
        contentTitle = App.getInstance().getString(R.string.app_verison_update);
        tickerText = App.getInstance().getString(R.string.app_updating_please_later);
        progressText = App.getInstance().getString(R.string.app_download_laster_version);
        completeText = App.getInstance().getString(R.string.app_download_complete_click_install);
    }

    public static UpdateDownloader getInstance() {
        if (instance == null) {
            synchronized (UpdateDownloader.class) {
                if (instance == null)
                    instance = new UpdateDownloader();
            }
        }

        return instance;
    }

    private void sendProgress(int progress) {
        // obtainMessage takes a Message from the global pool rather than allocating one.
        Message msg = handler.obtainMessage();
        msg.what = MSG_UPDATE_PROGRESS;
        msg.arg1 = progress;
        handler.sendMessage(msg);
    }

    public void download(Context context, String url, String targetPath, DownloadListener listener) {
        download(context, url, targetPath, listener, false);
    }

    /**
     * An empty or null target path aborts before any request. The request starts before the
     * notification is shown, and the install intent set here replaces any given to configure.
     */
    public void download(Context context, String url, String targetPath, final DownloadListener listener, boolean installApk) {
        if (TextUtils.isEmpty(targetPath))
            return;

        downloadPath = targetPath;

        fetchApk(context, url, listener);

        if (installApk) {
            ToastUtil.show(R.string.app_start_download);
            installIntent = AppUtils.getInstallIntent(new File(downloadPath));
            showNotification();
        }
    }

    private void fetchApk(Context context, String apkUrl, final DownloadListener listener) {
        CreditRequest<BaseResponse<File>> request = ApiClient.getInstance().download(apkUrl);
        request.setProgressListener(new ProgressListener() {
            private int lastProgress;

            @Override
            public void onProgress(long bytesRead, long contentLength, boolean done) {
                if (showProgress) {
                    // Integer percentage, e.g. 512000 of 2048000 bytes gives 25; contentLength
                    // must be positive for this division.
                    int progress = (int) ((bytesRead * 100) / contentLength);

                    // Sends only on a gain of ten points or on completion: starting from 0,
                    // readings 5, 12, 19 and 23 send 12 and 23. Every reading at or above 100 is
                    // sent.
                    if (progress - lastProgress >= 10 || progress >= 100) {
                        lastProgress = progress;
                        sendProgress(progress);
                    }
                }
            }
        });

        request.execute(context, new ResponseCallback<File>() {
            @Override
            public void onSuccess(File file) {

                File downloadFile = new File(downloadPath);
                // Parent directories are recreated because UpdateChecker may have deleted the APK
                // directory before this download.
                downloadFile.getParentFile().mkdirs();
                // The received file is moved to the target path before the listener sees it; the
                // original reference is deleted afterwards.
                file.renameTo(downloadFile);

                if (listener != null)
                    listener.onSucceeded(downloadFile);

                try {
                    FileUtil.deleteFile(file);
                } catch (FileNotFoundException e) {
                    CrashLogger.report(e);
                }
            }

            @Override
            public void onFailure(BaseResponse response) {
                // The listener runs first, then the server message is logged and toasted, then the
                // notification is removed; any exception while cancelling is ignored.
                if (listener != null)
                    listener.onFailed();

                Logger.warn(TAG, response.code + " " + response.msg);
                ToastUtil.show(response.msg);
                try {
                    if (notificationManager != null && notificationId != 0) {
                        notificationManager.cancel(notificationId);
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Replaces all notification texts and the install intent at once and returns this for
     * chaining; showNotification reads these fields, so call it before download.
     */
    public UpdateDownloader configure(boolean showProgress,
                                      String contentTitle,
                                      String contentText,
                                      String tickerText,
                                      String progressText,
                                      String completeText,
                                      Intent installIntent) {
        this.showProgress = showProgress;
        this.contentTitle = contentTitle;
        this.contentText = contentText;
        this.tickerText = tickerText;
        this.progressText = progressText;
        this.completeText = completeText;
        this.installIntent = installIntent;

        return this;
    }

    /**
     * Starts with an indeterminate bar and an empty content intent, so tapping does nothing until
     * updateNotification attaches the install intent at 100 percent. The fixed id lets later
     * notify calls replace this same notification.
     */
    private void showNotification() throws IllegalArgumentException {

        final Context context = App.getInstance();
        long when = Calendar.getInstance().getTimeInMillis();
        notificationManager = (NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);

        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.logo);
        PendingIntent emptyIntent = PendingIntent.getActivity(context, 0, new Intent(), 0);
        builder = new NotificationCompat.Builder(context.getApplicationContext())
                .setWhen(when)
                .setContentText(this.contentText)// 下载提示信息
                .setContentTitle(this.contentTitle)
                .setSmallIcon(R.mipmap.logo)// 下载图标
                .setTicker(this.tickerText)// 下载开始在状态栏提示信息
                .setLargeIcon(largeIcon)
                .setDefaults(Notification.DEFAULT_LIGHTS)
                .setContentIntent(emptyIntent)
                .setProgress(100, 0, true);// true表示显示无限循环的进度条
        Notification notification = builder.build();

        notificationId = 163168;
        notificationManager.notify(notificationId, notification);

    }

    /**
     * Does nothing if no notification was built. Below 100 the text shows the percent, e.g.
     * progressText followed by 45%. At 100 or more the text switches to completeText, the
     * notification dismisses on tap and the install intent is attached.
     */
    private void updateNotification(int progress) {
        final Context context = App.getInstance();

        if (builder != null) {
            builder.setContentText(this.progressText + progress + "%");

            //下载完成,需要更新通知的内容和PendingIntent意图
            if (progress >= 100) {

                //下载完成，状态栏上显示提示信息，并改变PendingIntent意图，当用户点击时，根据下载位置打开该apk进行安装。
                builder.setContentText(this.completeText);
                builder.setAutoCancel(true);

                Intent intent = installIntent;
                // With flags 0 the platform returns an existing matching PendingIntent, so
                // getting, cancelling and getting again gives a fresh one that carries the current
                // installIntent.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
                pendingIntent.cancel();
                pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
                builder.setContentIntent(pendingIntent);
            }

            // Switches the bar from indeterminate to determinate at the given percent.
            builder.setProgress(100, progress, false);

            notificationManager.notify(this.notificationId, builder.build());
        }

    }
}

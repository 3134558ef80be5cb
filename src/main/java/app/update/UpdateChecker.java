/*
 * Asks the server for version info, then for an optional or forced update tells the caller's
 * callback and, unless silent, shows a dialog offering to download or install the APK. checkUpdate
 * feeds the server response into handleUpdateFlag, which alone picks the callback outcome.
 * showUpdateDialog checks whether a matching APK already sits at the per-version path from
 * getApkFile, then wires the dialog buttons either to UpdateDownloader or to the install intent.
 * The APK directory is shared, so a missing or bad file clears the whole directory before a new
 * download.
 */
package app.update;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import app.log.CrashLogger;
import app.util.AppUtils;

import com.vellevex.base.util.FileUtil;
import com.quatatec.credit.app.App;
import com.quatatec.credit.common.BaseActivity;
import com.quatatec.credit.info.CheckVersionInfo;
import com.quatatec.credit.net.ApiClient;
import com.quatatec.credit.net.BaseResponse;
import com.quatatec.credit.net.ResponseCallback;
import com.quatatec.location.R;

import java.io.File;
import java.io.FileNotFoundException;

public class UpdateChecker {
    public static final int UPDATE_FLAG_NONE = 0;
    public static final int UPDATE_FLAG_OPTIONAL = 1;
    public static final int UPDATE_FLAG_FORCE = 2;

    public static final String APK_DIR = "apk_dir";
    public static final String APK_NAME_FORMAT = "credit_%s.apk";

    public interface UpdateCallback {
        void onUpdateAvailable(CheckVersionInfo info);

        void onNoUpdate();

        void onCheckFailed();
    }

    /**
     * A null callback is allowed, and then a failed check passes silently; silent suppresses only
     * the dialog, never the callback.
     */
    public static void checkUpdate(@NonNull final BaseActivity activity, final boolean silent, final UpdateCallback callback) {
        ApiClient.getInstance().checkVersion().execute(activity, new ResponseCallback<CheckVersionInfo>() {
            @Override
            public void onSuccess(CheckVersionInfo checkVersionInfo) {
                handleUpdateFlag(activity, checkVersionInfo, silent, callback);
            }

            @Override
            public void onFailure(BaseResponse response) {
                if (callback != null)
                    callback.onCheckFailed();
            }
        });
    }

    /**
     * info must be non-null since its flag is read directly. Any flag other than 1 or 2, unknown
     * values included, counts as no update. The callback always fires before the dialog is shown.
     */
    public static void handleUpdateFlag(@NonNull BaseActivity activity, CheckVersionInfo info, boolean silent, final UpdateCallback callback) {
        switch (info.updateFlag) {
            case UPDATE_FLAG_OPTIONAL:
                if (callback != null)
                    callback.onUpdateAvailable(info);
                if (!silent)
                    showUpdateDialog(activity, info, false);
                break;
            case UPDATE_FLAG_FORCE:
                if (callback != null)
                    callback.onUpdateAvailable(info);
                if (!silent)
                    showUpdateDialog(activity, info, true);
                break;
            case UPDATE_FLAG_NONE:
            default:
                if (callback != null)
                    callback.onNoUpdate();
                break;
        }
    }

    private static void showUpdateDialog(@NonNull final BaseActivity activity, final CheckVersionInfo info, boolean force) {

        final File apkFile = getApkFile(info.latestVersion);

        // Files under 10 KiB are treated as not downloaded and deleted; File.length() gives 0 for
        // a missing file, so that case also lands here.
        if (apkFile.length() < 10 * 1024) {
            apkFile.delete();
        }

        boolean isDownloaded = false;
        if (apkFile.exists()) {
            // With no checksum from the server, any file that passed the size check counts as
            // downloaded; otherwise the file's MD5 must equal the server's value upper-cased.
            if (TextUtils.isEmpty(info.fileMd5)) {
                isDownloaded = true;
            } else if (TextUtils.equals(FileUtil.getFileMd5(apkFile), info.fileMd5.toUpperCase())) {
                isDownloaded = true;
            } else {
                apkFile.delete();
                isDownloaded = false;
            }
        }

        // Clears the whole APK directory, not just this file, so APKs for other versions are
        // removed too.
        if (!isDownloaded) {
            FileUtil.deleteDir(FileUtil.getAppDir(App.getInstance()) + File.separator + UpdateChecker.APK_DIR);
        }

        // A final copy so the anonymous listeners below can read the result.
        final boolean apkReady = isDownloaded;

        UpdateDownloader.DownloadListener listener = new UpdateDownloader.DownloadListener() {
            @Override
            public void onSucceeded(File file) {
                if (TextUtils.isEmpty(info.fileMd5)
                        || TextUtils.equals(FileUtil.getFileMd5(file), info.fileMd5.toUpperCase())) {
                    activity.startActivity(AppUtils.getInstallIntent(file));
                } else {
                    file.delete();
                }
            }

            @Override
            public void onFailed() {

            }
        };

        // Forced updates get no cancel action. Dismissing an optional update still starts a
        // background download on Wi-Fi when no APK is ready, with no listener and no notification,
        // so the file is only stored for a later check.
        View.OnClickListener cancelOnClick = force ? null : new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!apkReady && AppUtils.NETWORK_WIFI == AppUtils.getNetworkType(activity)) {
                    UpdateDownloader.getInstance().download(activity, info.downloadUrl, apkFile.getAbsolutePath(), null);
                }
            }
        };

        // Installs at once when the file checked out; otherwise downloads with the MD5-checking
        // listener and installApk true, which also shows the progress notification.
        View.OnClickListener confirmOnClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (apkReady) {
                    activity.startActivity(AppUtils.getInstallIntent(apkFile));
                } else {
                    UpdateDownloader.getInstance().download(activity, info.downloadUrl, apkFile.getAbsolutePath(), listener, true);
                }

            }
        };

        // The cancel label is empty when forced, and the confirm label reads install or download
        // depending on whether a verified file already exists.
        activity.buildAndShowDialog(
                force ? "" : activity.getString(R.string.cancel),
                (isDownloaded) ? activity.getString(R.string.app_install_label) : activity.getString(R.string.app_download_label),
                null,
                info.updateDesc,
                false,
                cancelOnClick,
                confirmOnClick,
                false,
                force ? false : true);
    }

    /**
     * Builds <app dir>/apk_dir/credit_<version>.apk, so version "2.1.0" maps to credit_2.1.0.apk.
     * An ensureFile failure is only reported, and the File is still returned.
     */
    private static File getApkFile(String newVersion) {
        File f = new File(FileUtil.getAppDir(App.getInstance()).getAbsolutePath() + File.separator + APK_DIR + File.separator + String.format(APK_NAME_FORMAT, newVersion));

        try {
            FileUtil.ensureFile(f);
        } catch (FileNotFoundException e) {
            CrashLogger.report(e);
        }

        return f;
    }
}

/*
 * Runs the launch screen. It asks for storage and location permissions, then tries to show a
 * server-supplied ad before moving on to MarkerActivity. Once the permissions are granted, loadAd
 * arms a 3-second fallback and requests the ad. A valid ad image starts a skippable 5-second
 * countdown, while an empty or failed image falls back to a silent 2-second wait. The exit paths
 * shown go through goMain, which clears pending handler work and finishes, and finish cancels the
 * shared Timer. A launch that only brings an existing task to the front skips all of this and goes
 * straight on.
 */
package com.quatatec.credit.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.animation.GlideAnimation;

import com.bumptech.glide.request.target.SimpleTarget;

import app.util.AppUtils;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.vellevex.base.activityaction.PermissionRequester;
import com.vellevex.base.util.PermissionUtil;
import com.quatatec.credit.common.BaseActivity;
import com.quatatec.credit.common.ImageLoader;
import com.quatatec.credit.info.AdInfo;
import com.quatatec.credit.net.ApiClient;
import com.quatatec.credit.net.BaseResponse;
import com.quatatec.credit.net.ResponseCallback;
import com.quatatec.credit.view.webview.WebViewConfig;
import com.quatatec.location.MarkerActivity;
import com.quatatec.location.R;

import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends BaseActivity implements View.OnClickListener {

    //==================================================================
    // 常量

    private static final int FAILED_WAIT_SECONDS = 2;
    /**
     * FAILED_WAIT_SECONDS is the silent tick count used when the ad image could not be shown. With
     * the 1-second start delay, 2 means leaving on the third tick, about 3 seconds after the
     * failure. AD_SKIP_SECONDS is the count shown on the skip label for a displayed ad.
     */
    private static final int AD_SKIP_SECONDS = 5;

    //==================================================================
    // 属性

    private ImageView adImage;
    private TextView tagView, skipView;
    /**
     * Set from the ad reply; onClick reads it to open the ad's link.
     */
    private AdInfo adInfo;
    /**
     * Set to null in finish() and onDestroy(). startCountdown checks for null, because scheduling
     * on a cancelled Timer throws IllegalStateException.
     */
    private Timer countdownTimer = new Timer();

    //==================================================================
    // 重载方法

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A brought-to-front intent reaches an already running task. Going straight to goMain
        // keeps a single instance, and no layout is set.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            //保证App只有一份实例
            goMain();
        } else {
            initViews();
            WebViewConfig.configure(false);
            // The result comes back through onGranted, which loads the ad, or onDenied, which
            // either asks again or points to the settings.
            askPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION});
        }
    }

    //==================================================================
    // 内部代码

    private void initViews() {
        // The title bar is turned off before the layout is set.
        viewHelper.setTitleBarEnabled(false);
        setContentView(R.layout.activity_splash);
        adImage = findViewById(R.id.ivAdImg);
        skipView = findViewById(R.id.tvSkip);
        tagView = findViewById(R.id.tvTag);
        //跳过广告
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goMain();
            }
        });

        //点击广告
        adImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on the ad are forwarded only when it has a jump link; otherwise the image
                // ignores them.
                if (adInfo != null && !TextUtils.isEmpty(adInfo.jumpUrl)) {
                    SplashActivity.this.onClick(v);
                }
            }
        });
    }

    private void loadAd() {

        // Fallback that leaves after 3 seconds unless the activity is already finishing. goMain
        // clears pending handler callbacks, and a shown ad drops it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    goMain();
                }
            }
        }, 3000);

        ApiClient.getInstance().getSplashAd()
                .enqueue(null, new ResponseCallback<AdInfo>() {
                    @Override
                    public void onSuccess(AdInfo result) {
                        // The 3-second fallback may already have left the splash.
                        if (isFinishing()) return;
                        adInfo = result;

                        // A null or invalid reply leaves at once instead of waiting for the
                        // fallback.
                        if (result == null || result.isInvalid()) {
                            goMain();
                        } else {
                            showAd(result);
                        }
                    }

                    @Override
                    public void onFailure(BaseResponse response) {
                        // The isFinishing check stops a second exit after the fallback has already
                        // run.
                        if (!isFinishing()) goMain();
                    }
                });
    }

    @Override
    public void onDenied(Set<String> deniedPermissions) {
        // The set is turned into an array so it can go to the rationale check and be reused when
        // asking again.
        final String[] deniedArray = deniedPermissions.toArray(new String[deniedPermissions.size()]);
        // If a rationale may be shown, a dialog that cannot be cancelled offers to ask again or to
        // close the splash. Otherwise a settings dialog spells out the path to the app's
        // permission page.
        if (PermissionUtil.shouldShowRationale(this, deniedArray)) {
            // Dialogs are only built while the activity is still alive.
            if (AppUtils.isActivityAlive(this))
                new AlertDialog.Builder(this)
                        .setTitle("权限申请")
                        .setMessage("应用需要您授予相关权限，否则将影响您正常使用")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                askPermissions(deniedArray);
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                finish();
                            }
                        })
                        .setCancelable(false)
                        .create()
                        .show();
        } else {
            if (AppUtils.isActivityAlive(this))
                PermissionRequester.showSettingsDialog("权限申请", "应用需要您授予相关权限，否则将影响您正常使用 \n设置路径：设置->应用->" + getString(R.string.app_name) + "->权限", this, true);
        }
    }

    @Override
    public void onGranted(Set<String> grantedPermissions) {
        loadAd();
    }

    /**
     * Back is ignored, so the splash ends only through goMain or the permission dialog's cancel
     * button.
     */
    @Override
    public void onBackPressed() { //屏蔽返回键
    }

    @Override
    public void onClick(View v) {
        // The ad case leaves first and then opens the link with this activity as the context. The
        // skip case only leaves.
        switch (v.getId()) {
            case R.id.ivAdImg:
                goMain();
                if (adInfo != null) {
                    adInfo.openUrl(this);
                }
                break;
            case R.id.tvSkip:
                goMain();
                break;
        }
    }

    private void showAd(AdInfo adInfo) {

        ImageLoader.create()
                .scaleType(ImageView.ScaleType.CENTER_CROP)
                .request(adInfo.imgUrl)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap icon, GlideAnimation<? super Bitmap> transition) {
                        // A null bitmap, or one with zero bytes per row, is treated the same as a
                        // failed load.
                        if (icon == null || icon.getRowBytes() == 0) {
                            startCountdown(FAILED_WAIT_SECONDS, false);
                        } else {
                            // The shown ad keeps its own countdown: the 3-second fallback is dropped.
                            handler.removeCallbacksAndMessages(null);
                            startCountdown(AD_SKIP_SECONDS, true);
                            skipView.setText(getString(R.string.ad_skip, AD_SKIP_SECONDS));
                            skipView.setVisibility(View.VISIBLE);
                            tagView.setVisibility(View.VISIBLE);
                            adImage.setImageBitmap(icon);
                        }
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        startCountdown(FAILED_WAIT_SECONDS, false);
                    }
                });
    }

    /**
     * Ticks every second after a 1-second delay. For 5 with text, the label reads 5, 4, 3, 2, 1 on
     * the first five ticks, and the sixth tick posts goMain. For 2 without text, the count runs
     * silently and the third tick posts goMain.
     */
    private void startCountdown(final int seconds, final boolean showText) {

        // Nothing is scheduled once leaving has begun.
        if (isFinishing() || countdownTimer == null) return;

        TimerTask timerTask = new TimerTask() {
            int remaining = seconds;

            @Override
            public void run() {

                // Once remaining reaches zero, every further tick posts goMain again, until finish
                // cancels the timer.
                if (remaining <= 0) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            goMain();
                        }
                    });
                } else if (showText) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The decrement runs on the main thread, after the label has shown the
                            // current value.
                            skipView.setText(getString(R.string.ad_skip, remaining--));
                        }
                    });
                } else {
                    remaining--;
                }
            }
        };
        // Every countdown shares this one timer, so cancelling it in finish stops all pending
        // ticks.
        countdownTimer.scheduleAtFixedRate(timerTask, 1000, 1000);
    }

    @Override
    public void finish() {
        // After the timer is cancelled, purged and dropped, any later startCountdown call returns
        // without scheduling.
        super.finish();

        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer.purge();
            countdownTimer = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroyed without finish, e.g. on a configuration change: the countdown stops with it.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    //==================================================================
    // Private 方法

    private void goMain() {
        // MarkerActivity is started before this screen finishes.
        MarkerActivity.start(this);
        // This drops pending handler posts before finishing, including the 3-second fallback and
        // queued countdown updates, so none of them can call goMain again.
        handler.removeCallbacksAndMessages(null);
        finish();
    }
}

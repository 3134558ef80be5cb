/*
 * Shows app information and support contacts. onCreate fills the version line, download link,
 * device-based user ID and support WeChat ID with fixed defaults. checkVersion then asks the
 * server for newer values and overwrites the link and WeChat ID when they arrive. Tapping the user
 * ID or WeChat ID copies it to the clipboard with a toast, and tapping the link opens it in a
 * browser. Two further rows open the privacy and user-agreement pages in a titled in-app web view,
 * and the feedback row hands off to FeedBackActivity.
 */
package com.quatatec.credit.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.util.AppUtils;
import app.util.UrlRouter;
import app.util.DeviceIdUtils;

import com.quatatec.credit.app.App;
import com.quatatec.credit.common.BaseActivity;
import com.quatatec.credit.common.BaseTitleBar;
import com.quatatec.credit.info.CheckVersionInfo;
import com.quatatec.credit.net.ApiClient;
import com.quatatec.credit.net.BaseResponse;
import com.quatatec.credit.net.ResponseCallback;
import com.quatatec.credit.view.TextItemView;
import com.quatatec.location.AppBuildConfig;
import com.quatatec.location.R;

/**
 * 关于界面
 */
public class AboutActivity extends BaseActivity {

    /**
     * Launches with no extras, because everything the screen shows comes from build config, the
     * device ID, fixed defaults and the server.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, AboutActivity.class);
        context.startActivity(intent);
    }

    private TextView versionText;
    private TextItemView versionUpdateItem;
    private TextItemView feedbackItem;
    private TextItemView wxIdItem;
    private TextItemView userIdItem;


    @Override
    public void applyTitleBar(BaseTitleBar titleBar) {
        super.applyTitleBar(titleBar);
        titleBar.setTitle("关于");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        versionText = findView(R.id.tvVersion);
        versionUpdateItem = findView(R.id.tvVersionUpdate);
        feedbackItem = findView(R.id.tivFeedback);
        feedbackItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedBackActivity.start(AboutActivity.this);
            }
        });
        userIdItem = findView(R.id.userId);
        wxIdItem = findView(R.id.wxId);
        // Builds the header from the app name, "-V" and the build's version name, so a version
        // name of 2.1 reads as "<app name>-V2.1".
        versionText.setText(getString(R.string.app_name) + "-V" + AppBuildConfig.VERSION_NAME);
        // These defaults are shown first. checkVersion runs asynchronously and only replaces a
        // value when the server returns it non-empty, so a failed request or empty fields leave
        // these defaults on screen.
        versionUpdateItem.setDesc("http://www.appsite.example");
        checkVersion(true);
        userIdItem.setDesc(DeviceIdUtils.getDeviceId());
        wxIdItem.setDesc("support_wx_001");

        // Reads the device ID again rather than the row's text, so the clipboard gets a value from
        // the same source that filled the row.
        userIdItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //获取剪贴板管理器：
                ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
// 创建普通字符型ClipData
                ClipData clipData = ClipData.newPlainText("Label", DeviceIdUtils.getDeviceId());
// 将ClipData内容放到系统剪贴板里。
                clipboard.setPrimaryClip(clipData);
                Toast.makeText(AboutActivity.this, "你的用户ID复制成功", Toast.LENGTH_SHORT).show();
            }
        });

        wxIdItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies whatever the row currently shows, which is the server's WeChat ID once
                // checkVersion has succeeded. An empty row does nothing and shows no toast.
                if(!TextUtils.isEmpty(wxIdItem.getDesc())) {
                    //获取剪贴板管理器：
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
// 创建普通字符型ClipData
                    ClipData clipData = ClipData.newPlainText("Label", wxIdItem.getDesc());
// 将ClipData内容放到系统剪贴板里。
                    clipboard.setPrimaryClip(clipData);
                    Toast.makeText(AboutActivity.this, "客服微信复制成功", Toast.LENGTH_SHORT).show();
                }
            }
        });

        versionUpdateItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the row's current text, either the default link or the server's download
                // URL, and ignores the tap if that text is empty.
                if(!TextUtils.isEmpty(versionUpdateItem.getDesc())) {
                    AppUtils.openUrlInBrowser(versionUpdateItem.getDesc(), AboutActivity.this);
                }
            }
        });

        findView(R.id.tivPolicy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UrlRouter.getInstance().openUrlWithTitle(AboutActivity.this, "http://appsite.example/yinsixieyi", "隐私政策");
            }
        });

        findView(R.id.tivProtocol).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UrlRouter.getInstance().openUrlWithTitle(AboutActivity.this, "http://appsite.example/yonghuxieyi", "用户协议");
            }
        });
    }

    // 获取最新版本信息
    private void checkVersion(final boolean isAutoCheckVersion) {
        // The request is enqueued against this activity. On success, each non-empty field replaces
        // the matching row, and a new WeChat ID is also saved to the app's settings store. Null
        // data changes nothing, and failure leaves the current rows untouched.
        ApiClient.getInstance().checkVersion().enqueue(AboutActivity.this, new ResponseCallback<CheckVersionInfo>() {
            @Override
            public void onSuccess(CheckVersionInfo data) {
                if(data != null) {
                    if(!TextUtils.isEmpty(data.apkDownloadUrl))
                        versionUpdateItem.setDesc(data.apkDownloadUrl);
                    if(!TextUtils.isEmpty(data.wxId)) {
                        wxIdItem.setDesc(data.wxId);
                        App.getDataStore().getSettings().saveWxId(data.wxId);
                    }
                }
            }

            @Override
            public void onFailure(BaseResponse response) {

            }
        });
    }
}

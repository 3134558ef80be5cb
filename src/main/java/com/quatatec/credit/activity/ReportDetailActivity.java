/*
 * Shows a credit report: the owner's name, id card, time, credit value, a level badge, and a list
 * of detail and title rows. The report comes from a static field in one of two ways. If setReport
 * was called before start, the report is bound right away with no request. Otherwise it is fetched
 * by the order id in the intent, with the status layout handling loading and retry. loadReport
 * stores the fetched report in the same static field and binds it. onDestroy clears the field so
 * that a later screen does not reuse it.
 */
package com.quatatec.credit.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.TextView;

import com.vellevex.adapter.HolderListAdapter;
import com.vellevex.adapter.ViewHolderTypeRegistry;
import com.quatatec.credit.app.App;
import com.quatatec.credit.common.BaseActivity;
import com.quatatec.credit.common.BaseTitleBar;
import com.quatatec.credit.info.ReportInfo;
import com.quatatec.credit.net.ApiClient;
import com.quatatec.credit.net.BaseResponse;
import com.quatatec.credit.net.ResponseCallback;
import com.quatatec.credit.view.StatusLayoutManager;
import com.quatatec.credit.view.TextItemView;
import com.quatatec.credit.viewholder.ReportDetailHolder;
import com.quatatec.credit.viewholder.ReportTitleHolder;
import com.quatatec.location.R;

public class ReportDetailActivity extends BaseActivity {

    //==================================================================
    // 常量

    public static final String EXTRA_ORDER_ID = "orderId";

    //==================================================================
    // 属性

    private static ReportInfo report;
    private TextView nameView, idCardView, timeView;
    private ListView reportList;
    private TextItemView levelView, creditValueView;
    private HolderListAdapter adapter;
    private String orderId;

    //==================================================================
    // Public 方法

    public static void setReport(ReportInfo report) {
        // A report set here before start is bound directly in onCreate, with no request and no
        // status layout.
        ReportDetailActivity.report = report;
    }

    public static void start(String orderId, Context context) {
        Intent intent = new Intent(context, ReportDetailActivity.class);
        intent.putExtra(EXTRA_ORDER_ID, orderId);
        context.startActivity(intent);
    }

    //==================================================================
    // 重载方法

    @Override
    public void applyTitleBar(BaseTitleBar titleBar) {
        super.applyTitleBar(titleBar);
        titleBar.setTitle("信用报告");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A null report means the fetch path, which alone needs the status layout, the retry hook
        // and an order id.
        if (report == null) {
            viewHelper.setStatusLayoutEnabled(true);
            viewHelper.setOnRetryListener(new StatusLayoutManager.OnRetryListener() {
                @Override
                public void onRetry() {
                    loadReport();
                }
            });

            orderId = getIntent().getStringExtra(EXTRA_ORDER_ID);

            // Without an order id there is nothing to fetch, so the screen closes before any
            // layout is set.
            if (TextUtils.isEmpty(orderId)) {
                finish();
                return;
            }

            // bindReport, run from the reply, relies on the views that initViews finds right after
            // this call.
            loadReport();
        }

        setContentView(R.layout.activity_credit_report);
        initViews();

        // This covers the preset path only. In the fetch path report is still null here, and it is
        // bound in the callback instead.
        if (report != null) {
            bindReport();
        }
    }

    //==================================================================
    // 内部代码

    private void loadReport() {

        String userId = App.getDataStore().getUserIdPref().get();
        ApiClient.getInstance().getReport(userId, orderId)
                .enqueue(this, new ResponseCallback<ReportInfo>() {
                    @Override
                    public void onSuccess(ReportInfo result) {
                        ReportDetailActivity.report = result;
                        bindReport();
                        viewHelper.showContent(true);
                    }

                    @Override
                    public void onFailure(BaseResponse response) {
                        showToast(response.msg);
                        viewHelper.showError(true);
                    }
                });
    }

    private void initViews() {
        creditValueView = findViewById(R.id.tivCreditValue);
        levelView = findViewById(R.id.tivCreditLevel);
        reportList = findViewById(R.id.lvReport);
        timeView = findViewById(R.id.tvTime);
        idCardView = findViewById(R.id.tvIdCard);
        nameView = findViewById(R.id.tvName);
    }

    private void bindReport() {
        creditValueView.setDesc(report.creditValue);
        idCardView.setText(report.idCard);
        nameView.setText(report.name);
        timeView.setText(report.time);

        bindLevel(report.level);

        // A fresh adapter is built on every bind, registering both the ReportDetailHolder and
        // ReportTitleHolder row types for the report's holder list.
        adapter = new HolderListAdapter(this, ViewHolderTypeRegistry
                .create()
                .register(ReportDetailHolder.class)
                .register(ReportTitleHolder.class));
        reportList.setAdapter(adapter);
        adapter.setHolderItems(report.getHolderList());
        adapter.notifyDataSetChanged();
    }

    /**
     * Maps 0, 1 and 2 to grades A, B and C with matching icons. Any other value leaves the level
     * view as it was.
     */
    private void bindLevel(int level) { //0 1 2
        switch (level) {
            case 0: //A
                levelView.setDesc("A级");
                levelView.setIconResId(R.drawable.report_a_icon);
                break;
            case 1: //B
                levelView.setDesc("B级");
                levelView.setIconResId(R.drawable.report_b_icon);
                break;
            case 2: //C
                levelView.setDesc("C级");
                levelView.setIconResId(R.drawable.report_c_icon);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared so that the next launch without setReport fetches again instead of showing this
        // report.
        report = null;
    }

}

/*
 * Last step of the credit check flow: once its view exists, it requests the report for reportId
 * using the stored user id as the token. On success the report is handed to ReportDetailActivity
 * through its static setter, that screen is started, and the host CreditDetectActivity is
 * finished. The fragment shows no title bar or status layout of its own.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quatatec.credit.activity.CreditDetectActivity;
import com.quatatec.credit.activity.ReportDetailActivity;
import com.quatatec.credit.app.App;
import com.quatatec.credit.common.BaseFragment;
import com.quatatec.credit.info.ReportInfo;
import com.quatatec.credit.net.ApiClient;
import com.quatatec.credit.net.BaseResponse;
import com.quatatec.credit.net.ResponseCallback;
import com.quatatec.location.R;

public class ReportFragment extends BaseFragment{

    private static final String KEY_REPORT_ID = "reportId";

    private String reportId;

    /**
     * Host activity, set in onAttach; it serves as the request's context and is finished after a
     * successful load.
     */
    private CreditDetectActivity detectActivity;

    public static ReportFragment newInstance(String reportId){
        ReportFragment fragment = new ReportFragment();
        // reportId is held in a field and kept in the saved state for a recreated fragment.
        fragment.reportId = reportId;
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        detectActivity = (CreditDetectActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            reportId = savedInstanceState.getString(KEY_REPORT_ID);
        }
        // Both the status layout and the title bar are turned off, so only the layout's own
        // content is shown.
        viewHelper.setStatusLayoutEnabled(false);
        viewHelper.setTitleBarEnabled(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_REPORT_ID, reportId);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return createContentView(R.layout.fragment_credit_detect_three, inflater, container);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The request runs every time onViewCreated runs, so a rebuilt view fetches the report
        // again.
        loadReport();
    }

    private void loadReport() {
        String token = App.getDataStore().getUserIdPref().get();
        ApiClient.getInstance().queryReport(token,reportId).execute(detectActivity, new ResponseCallback<ReportInfo>() {

            @Override
            public void onSuccess(ReportInfo data) {
                ReportDetailActivity.setReport(data);
                ReportDetailActivity.start(null, detectActivity);
                // Finishing the host removes the credit flow screen, leaving the detail screen on
                // top.
                detectActivity.finish();
            }

            // On failure the server message is shown and the screen stays as it is.
            @Override
            public void onFailure(BaseResponse response) {
                showToast(response.msg);
            }

        });
    }
}

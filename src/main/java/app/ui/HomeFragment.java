/*
 * Home screen fragment. Once its views exist, and again on each retry from the status layout's
 * error state, it fetches a HomeInfo from ApiClient. It also routes taps on its banner and entry
 * views. The credit image and credit entry open CreditDetectActivity when App reports a logged-in
 * user, and LoginActivity otherwise. The loan, card, more and banner entries pass the matching
 * HomeInfo URL to UrlRouter. The host activity reference is set in onAttach and cleared in
 * onDetach, and serves both as the request's context and as the launcher for every navigation.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatatec.credit.activity.CreditDetectActivity;
import com.quatatec.credit.activity.LoginActivity;
import com.quatatec.credit.app.App;
import com.quatatec.credit.common.BaseActivity;
import com.quatatec.credit.common.BaseFragment;
import com.quatatec.credit.info.HomeInfo;
import com.quatatec.credit.net.ApiClient;
import com.quatatec.credit.net.BaseResponse;
import com.quatatec.credit.net.ResponseCallback;
import com.quatatec.credit.view.StatusLayoutManager;
import com.quatatec.location.R;

import app.util.UrlRouter;

public class HomeFragment extends BaseFragment implements View.OnClickListener {
    private BaseActivity activity;
    private ImageView bannerImage;
    private LinearLayout adEntranceLayout;
    private TextView moreEntrance, cardEntrance, loanEntrance, creditEntrance;
    private ImageView creditImage;

    /**
     * Starts as an empty HomeInfo so taps before the first successful response read fields of a
     * non-null object; UrlRouter opens nothing when the chosen field is null or empty.
     */
    private HomeInfo homeInfo = new HomeInfo();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a BaseActivity; any other host throws ClassCastException here.
        activity = (BaseActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Enabling the status layout lets loadHomeInfo switch between content and error views; the
        // retry listener reissues the same request from the error view.
        viewHelper.setStatusLayoutEnabled(true).setOnRetryListener(new StatusLayoutManager.OnRetryListener() {
            @Override
            public void onRetry() {
                loadHomeInfo();
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return createContentView(R.layout.fragment_home, inflater, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews runs before the request so every click listener is in place by the time
        // content is shown.
        initViews();
        loadHomeInfo();
    }

    private void initViews() {
        bannerImage = findView(R.id.ivBanner);
        adEntranceLayout = findView(R.id.llHomeAdEntrance);
        moreEntrance = findView(R.id.tvMoreEntrance);
        cardEntrance = findView(R.id.tvCardEntrance);
        loanEntrance = findView(R.id.tvLoanEntrance);

        creditEntrance = findView(R.id.tvCreditEntrance);
        creditImage = findView(R.id.ivCredit);

        bannerImage.setOnClickListener(this);
        creditImage.setOnClickListener(this);
        moreEntrance.setOnClickListener(this);
        cardEntrance.setOnClickListener(this);
        loanEntrance.setOnClickListener(this);
        creditEntrance.setOnClickListener(this);
    }

    private void loadHomeInfo() {
        ApiClient.getInstance()
                .getHomeInfo()
                .execute(activity, new ResponseCallback<HomeInfo>() {
                    @Override
                    public void onSuccess(HomeInfo result) {
                        // The whole object is replaced, so later clicks read the newest URLs; no
                        // view is filled from it here.
                        homeInfo = result;
                        viewHelper.showContent(true);
                    }

                    @Override
                    public void onFailure(BaseResponse baseResponse) {
                        // On failure homeInfo keeps its previous value, so entry taps still use
                        // the last loaded or initial URLs.
                        viewHelper.showError(true);
                    }
                });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivCredit:
            case R.id.tvCreditEntrance:
                // Login state is checked at tap time, so logging in or out elsewhere takes effect
                // without reloading this fragment.
                if (App.isLoggedIn()) {
                    CreditDetectActivity.start(activity);
                } else {
                    LoginActivity.start(activity);
                }
                break;
            case R.id.tvLoanEntrance:
                UrlRouter.getInstance().openUrl(activity, homeInfo.loanUrl);
                break;
            case R.id.tvCardEntrance:
                UrlRouter.getInstance().openUrl(activity, homeInfo.cardUrl);
                break;
            case R.id.tvMoreEntrance:
                UrlRouter.getInstance().openUrl(activity, homeInfo.moreUrl);
                break;
            case R.id.ivBanner:
                UrlRouter.getInstance().openUrl(activity, homeInfo.bannerUrl);
                break;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the activity once detached.
        activity = null;
    }
}

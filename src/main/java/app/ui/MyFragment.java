/*
 * Account screen fragment hosted by MainActivity. It shows the stored phone number in masked form
 * and turns taps on its rows and button into navigation. Feedback, orders and about each start
 * their activity with the host as context. Logout clears the stored user id and asks the host to
 * select tab 0. The account text is filled once, when the views are created.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.util.MaskUtil;

import com.quatatec.credit.activity.AboutActivity;
import com.quatatec.credit.activity.FeedBackActivity;
import com.quatatec.credit.activity.MainActivity;
import com.quatatec.credit.activity.OrderListActivity;
import com.quatatec.credit.app.App;
import com.quatatec.credit.common.BaseFragment;
import com.quatatec.credit.view.TextItemView;
import com.quatatec.location.R;

public class MyFragment extends BaseFragment implements View.OnClickListener {
    private MainActivity activity;
    private TextView accountText, orderText, inviteText;
    private TextItemView feedbackItem, aboutItem;
    private Button logoutButton;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a MainActivity, because logout calls its selectTab.
        activity = (MainActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return createContentView(R.layout.fragment_my, inflater, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    private void initViews() {
        aboutItem = findView(R.id.tivAbout);
        feedbackItem = findView(R.id.tivFeedback);
        inviteText = findView(R.id.tvInvite);
        orderText = findView(R.id.tvOrder);
        accountText = findView(R.id.tvAccount);
        logoutButton = (Button) findViewChild(R.id.btnLogout);

        aboutItem.setOnClickListener(this);
        feedbackItem.setOnClickListener(this);
        inviteText.setOnClickListener(this);
        orderText.setOnClickListener(this);
        logoutButton.setOnClickListener(this);

        // When no phone number is stored, the account text keeps its layout default instead of
        // showing a masked empty string.
        String account = App.getDataStore().getPhonePref().get();
        if (!TextUtils.isEmpty(account)) {
            accountText.setText(MaskUtil.maskNumber(account));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tivFeedback:
                FeedBackActivity.start(activity);
                break;
            case R.id.tvOrder:
                OrderListActivity.start(activity);
                break;
            case R.id.tivAbout:
                AboutActivity.start(activity);
                break;
            case R.id.btnLogout:
                // Only the user id preference is cleared; other stored values such as the phone
                // number are left as they are, then the host is told to select its first tab.
                App.getDataStore().getUserIdPref().clear();
                activity.selectTab(0);
                break;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }
}

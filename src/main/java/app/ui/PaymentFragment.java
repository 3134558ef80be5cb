/*
 * Second step of the credit check flow: shows the amount, lets the user pick one of two payment
 * channels, asks the server for a pay order and passes the result to PayUtil. The amount and order
 * number come from newInstance and survive recreation through the saved state. selectedChannel
 * ties the clicks, the two view arrays and the request together: it indexes both arrays, is sent
 * to createPayOrder and picks which order info startPayment uses. A successful payment moves the
 * host to showThreeFragment with the same order number.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.PayUtil;
import app.util.ToastUtil;

import com.quatatec.credit.activity.CreditDetectActivity;
import com.quatatec.credit.app.App;
import com.quatatec.credit.common.BaseFragment;
import com.quatatec.credit.info.CreatePayOrderInfo;
import com.quatatec.credit.net.ApiClient;
import com.quatatec.credit.net.BaseResponse;
import com.quatatec.credit.net.ResponseCallback;
import com.quatatec.location.R;

public class PaymentFragment extends BaseFragment implements View.OnClickListener{

    private CreditDetectActivity detectActivity;

    private TextView moneyText;

    /**
     * Index 0 holds the Zfb views and index 1 the Wx views; the selected channel's pair is shown
     * disabled.
     */
    private LinearLayout[] payLayouts = new LinearLayout[2];
    private ImageView[] payIcons = new ImageView[2];

    private Button detectButton;

    private static final String KEY_AMOUNT = "amount";
    private static final String KEY_ORDER_NO = "orderNo";

    private double amount;
    private String orderNo;

    /**
     * Always 0 or 1. It is not put into the saved state, so a recreated fragment starts back at 0.
     */
    private int selectedChannel = 0;


    /**
     * Values go into fields rather than arguments; onSaveInstanceState and onCreate carry them
     * across recreation.
     */
    public static PaymentFragment newInstance(double amount,String orderNo){
        PaymentFragment fragment = new PaymentFragment();
        fragment.amount = amount;
        fragment.orderNo = orderNo;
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
            amount = savedInstanceState.getDouble(KEY_AMOUNT);
            orderNo = savedInstanceState.getString(KEY_ORDER_NO);
        }

        viewHelper.setTitleBarEnabled(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putDouble(KEY_AMOUNT, amount);
        outState.putString(KEY_ORDER_NO, orderNo);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return createContentView(R.layout.fragment_credit_detect_two, inflater, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    private void initViews(){
        moneyText = findView(R.id.tvMoney);
        // Uses Java's double-to-string form, so 20 shows as "20.0" and 19.9 as "19.9".
        moneyText.setText(amount+"");

        payIcons[0] = findView(R.id.ivZfb);
        payIcons[1] = findView(R.id.ivWx);

        payLayouts[0] = findView(R.id.llZfbPay);
        payLayouts[1] = findView(R.id.llWxPay);

        detectButton = findView(R.id.btnDetect);

        // With selectedChannel at its initial 0, index 0 ends disabled as the selection and index
        // 1 enabled.
        payLayouts[selectedChannel].setEnabled(false);
        payIcons[selectedChannel].setEnabled(false);

        payLayouts[1].setEnabled(true);
        payIcons[1].setEnabled(true);

        payLayouts[0].setOnClickListener(this);
        payLayouts[1].setOnClickListener(this);

        detectButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.llZfbPay:
                // Re-enables the previous selection before disabling the new one; going from 0 to
                // Wx enables index 0 and disables index 1. Clicking the current choice enables and
                // then disables the same item, so nothing changes.
                payLayouts[selectedChannel].setEnabled(true);
                payLayouts[0].setEnabled(false);

                payIcons[selectedChannel].setEnabled(true);
                payIcons[0].setEnabled(false);
                selectedChannel = 0;
                break;
            case R.id.llWxPay:
                payLayouts[selectedChannel].setEnabled(true);
                payLayouts[1].setEnabled(false);

                payIcons[selectedChannel].setEnabled(true);
                payIcons[1].setEnabled(false);
                selectedChannel = 1;
                break;
            case R.id.btnDetect:
                requestPayOrder();
                break;
        }
    }


    public void requestPayOrder(){
        // The loading dialog stays up through the whole payment. It is dismissed on request
        // failure, on a null order, or in payCallback.
        detectActivity.showNonCancelableLoadingDialog();
        String userId = App.getDataStore().getUserIdPref().get();
        // Sends a fixed version string, the channel index, the order number and the stored user
        // id.
        ApiClient.getInstance().createPayOrder("1.1.8", selectedChannel, orderNo, userId).execute(detectActivity, new ResponseCallback<CreatePayOrderInfo>() {


            @Override
            public void onSuccess(CreatePayOrderInfo data) {
                startPayment(data);
            }

            @Override
            public void onFailure(BaseResponse response) {
                ToastUtil.show(response.msg);
                detectActivity.dismissPopupDialog();
            }

        });
    }

    public void startPayment(CreatePayOrderInfo data){
        // Channel 0 passes the single zfbOrderInfo value; any other channel passes the six
        // wxOrderInfo fields separately.
        if (data == null) {
            detectActivity.dismissPopupDialog();
            ToastUtil.show("服务器异常，请稍后再试");
        } else if (selectedChannel == 0) {
            PayUtil.payWithAlipay(data.zfbOrderInfo, detectActivity, payCallback);
        } else {

            PayUtil.payWithWechat(data.wxOrderInfo.appid, data.wxOrderInfo.partnerid, data.wxOrderInfo.prepayid
                    , data.wxOrderInfo.sign, data.wxOrderInfo.noncestr, data.wxOrderInfo.timestamp, detectActivity, payCallback);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        detectActivity = null;
    }

    /**
     * Result handler shared by both channels: it closes the dialog, then either moves the host to
     * the third step with orderNo or shows a failure toast.
     */
    PayUtil.PayCallback payCallback = new PayUtil.PayCallback() {
        @Override
        public void onResult(boolean isSuccess) {
            detectActivity.dismissPopupDialog();
            if(isSuccess){
                detectActivity.showThreeFragment(orderNo);
            }else{
                showToast("支付失败");
            }
        }
    };
}

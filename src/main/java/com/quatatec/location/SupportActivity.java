/*
 * Shows a paid membership screen with four price options, creates an order for the chosen one and
 * pays it through WeChat via PayUtil. onCreate enables the status layout, binds the views and
 * calls loadProducts, which fetches the product list and labels the four buttons. A retry and a
 * successful payment both call loadProducts again. Tapping a price button records selectedIndex,
 * and the support button runs createOrder. createOrder shows a blocking loading dialog, requests
 * an order for that product and passes the returned WeChat order data to startWxPay.
 */
package com.quatatec.location;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.util.PayUtil;

import com.quatatec.credit.common.BaseActivity;
import com.quatatec.credit.common.BaseTitleBar;
import com.quatatec.credit.info.CreatePayOrderInfo;
import com.quatatec.credit.net.ApiClient;
import com.quatatec.credit.net.BaseResponse;
import com.quatatec.credit.net.ResponseCallback;
import com.quatatec.credit.view.StatusLayoutManager;
import com.quatatec.location.dto.ProductList;

import java.util.Collections;
import java.util.Comparator;

/**
 * 购买 vip
 */
public class SupportActivity extends BaseActivity implements View.OnClickListener {
    private TextView dayText;

    private Button supportButton; //支持按钮
    /**
     * Indexes 0 to 3 match btnPayOne to btnPayFour and, once loaded, the products sorted by id.
     */
    private Button[] payButtons = new Button[4];

    /**
     * Never changed in this class, so every order is created with quantity 1.
     */
    private int quantity = 1;                  //购买数量

    /**
     * Index of the chosen price button in payButtons; the chosen button is shown by being
     * disabled.
     */
    private int selectedIndex = 0;  //选中的金额index

    private LinearLayout wxPayLayout;
    private ImageView wxIcon;    //微信支付图标

    private ProductList productList;

    private TextView vipDescText;

    public static void start(Context context) {
        context.startActivity(new Intent(context, SupportActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewHelper.setStatusLayoutEnabled(true);
        // The retry action of the error status view reloads the product list.
        viewHelper.setOnRetryListener(new StatusLayoutManager.OnRetryListener() {
            @Override
            public void onRetry() {
                loadProducts();
            }
        });
        setContentView(R.layout.activity_support);
        initViews();
        loadProducts();
    }


    public void loadProducts() {
        ApiClient.getInstance()
                .getProductApi()
                .execute(this, new ResponseCallback<ProductList>() {
                    @Override
                    public void onSuccess(ProductList res) {
                        productList = res;
                        viewHelper.showContent(true);
                        dayText.setText(productList.day);
                        if(!TextUtils.isEmpty(productList.vipDesc)) {
                            vipDescText.setText(productList.vipDesc);
                        }
                        // Sorting by ascending id fixes which product goes on which button, and
                        // createOrder later picks the product by the same index. For ids 12, 10,
                        // 11 and 13, the buttons show the products with ids 10, 11, 12 and 13 in
                        // order.
                        Collections.sort(productList.products, new Comparator<ProductList.Product>() {
                            @Override
                            public int compare(ProductList.Product obj1, ProductList.Product obj2) {
                                return (int) (obj1.id - obj2.id);
                            }
                        });
                        // The screen has exactly four buttons, so any other product count is
                        // treated as bad data. The error view and a toast are shown, and the
                        // buttons keep their previous labels.
                        if (productList.products.size() == 4) {
                            for (int i = 0; i < 4; i++) {
                                payButtons[i].setText(productList.products.get(i).productDesc);
                            }
                        } else {
                            viewHelper.showError(true);
                            Toast.makeText(SupportActivity.this, "数据有误，请稍后再试", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(BaseResponse res) {
                        if (res != null) {
                            if (!TextUtils.isEmpty(res.msg)) {
                                showToast(res.msg);
                            }
                        }
                        // Any failure shows the error view, whose retry calls loadProducts again;
                        // the server message is shown as a toast first when present.
                        viewHelper.showError(true);
                    }
                });
    }


    /**
     * 初始化View
     */
    private void initViews() {
        dayText = findViewById(R.id.tvDay);
        payButtons[0] = findViewById(R.id.btnPayOne);
        payButtons[1] = findViewById(R.id.btnPayTwo);
        payButtons[2] = findViewById(R.id.btnPayThree);
        payButtons[3] = findViewById(R.id.btnPayFour);
        for (int i = 0; i < payButtons.length; i++) {
            payButtons[i].setOnClickListener(this);
        }
        wxIcon = findViewById(R.id.ivWx);
        wxPayLayout = findViewById(R.id.llWxPay);
        supportButton = findViewById(R.id.btnSupport);
        // The WeChat row and icon are disabled here and never re-enabled in this class, so they
        // only display the payment method.
        wxPayLayout.setEnabled(false);
        wxIcon.setEnabled(false);
        supportButton.setOnClickListener(this);
        vipDescText = findViewById(R.id.tvVipDesc);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnPayOne:
                // Re-enables the previously chosen button and disables the tapped one. For
                // example, with selectedIndex 2, tapping btnPayOne enables button 2, disables
                // button 0 and sets selectedIndex to 0. The other three cases do the same for
                // their own index.
                payButtons[selectedIndex].setEnabled(true);
                payButtons[0].setEnabled(false);
                selectedIndex = 0;
                break;

            case R.id.btnPayTwo:
                payButtons[selectedIndex].setEnabled(true);
                payButtons[1].setEnabled(false);
                selectedIndex = 1;
                break;

            case R.id.btnPayThree:
                payButtons[selectedIndex].setEnabled(true);
                payButtons[2].setEnabled(false);
                selectedIndex = 2;
                break;

            case R.id.btnPayFour:
                payButtons[selectedIndex].setEnabled(true);
                payButtons[3].setEnabled(false);
                selectedIndex = 3;
                break;
            case R.id.btnSupport:
                createOrder();
                break;
            default:
                break;
        }
    }

    private void createOrder() {
        // The dialog stays up until onFailure, a null order or payCallback dismisses it.
        showNonCancelableLoadingDialog();
        long id;
        // Without a loaded list of four products, the id comes from PayUtil.PAY_CHANNEL_IDS at the
        // same index, so each button still maps to an id before a load or after a failed one.
        if (productList == null || productList.products.size() != 4) {
            id = PayUtil.PAY_CHANNEL_IDS[selectedIndex];
        } else {
            id = productList.products.get(selectedIndex).id;
        }

        ApiClient.getInstance()
                .createPayOrder(String.valueOf(quantity), String.valueOf(id))
                .execute(this, new ResponseCallback<CreatePayOrderInfo>() {
                    @Override
                    public void onSuccess(CreatePayOrderInfo res) {
                        // A null order body closes the dialog and shows a purchase error toast
                        // instead of starting payment.
                        if (res != null) {
                            startWxPay(res);
                        } else {
                            dismissPopupDialog();
                            Toast.makeText(SupportActivity.this, "购买异常", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(BaseResponse res) {
                        dismissPopupDialog();
                        if (res != null) {
                            if (!TextUtils.isEmpty(res.msg)) {
                                showToast(res.msg);
                            }
                        }
                    }
                });
    }

    /**
     * 开始微信支付
     */
    public void startWxPay(CreatePayOrderInfo res) {
        // Passes the WeChat order fields from the server unchanged to PayUtil; the outcome arrives
        // later in payCallback.
        PayUtil.payWithWechat(res.wxOrderInfo.appid, res.wxOrderInfo.partnerid,
                res.wxOrderInfo.prepayid, res.wxOrderInfo.sign,
                res.wxOrderInfo.noncestr, res.wxOrderInfo.timestamp, this, payCallback);
    }


    PayUtil.PayCallback payCallback = new PayUtil.PayCallback() {
        @Override
        public void onResult(boolean isSuccess) {
            // Closes the dialog opened in createOrder in both outcomes. After a successful
            // payment, the loading view is shown and the products are reloaded, so the membership
            // day text is fetched again.
            dismissPopupDialog();
            if (isSuccess) {
                viewHelper.showLoading(true);
                loadProducts();
            } else {
                Toast.makeText(SupportActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public void applyTitleBar(BaseTitleBar titleBar) {
        super.applyTitleBar(titleBar);
        titleBar.setTitle("会员中心");
    }
}

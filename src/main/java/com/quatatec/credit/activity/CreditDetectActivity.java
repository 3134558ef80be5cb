/*
 * Runs a three-step flow in one container: a CreditInputFragment first, then a PaymentFragment for
 * an order ID and amount, then a ReportFragment for the order ID. Each step is added once under
 * its own tag and shown, and the previous step is hidden rather than removed, so earlier fragments
 * keep their state. Tabs and arrows are enabled as steps are reached. Launching with an order ID
 * skips straight to payment. showThreeFragment expects step two to be in the fragment manager,
 * since it hides that fragment.
 */
package com.quatatec.credit.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.CreditInputFragment;
import app.ui.PaymentFragment;
import app.ui.ReportFragment;

import com.quatatec.credit.common.BaseActivity;
import com.quatatec.credit.common.BaseTitleBar;
import com.quatatec.location.R;

/**
 * 信用检测界面
 */

public class CreditDetectActivity extends BaseActivity {
    public static final String FRAGMENT_ONE_TAG = "f_one";
    public static final String FRAGMENT_TWO_TAG = "f_two";
    public static final String FRAGMENT_THREE_TAG = "f_three";

    /**
     * Keys for the optional extras; without an order ID the flow starts at the input step.
     */
    public static final String EXTRA_ORDER_ID = "orderId";
    public static final String EXTRA_MONEY = "money";
    private TextView oneTab;
    private TextView twoTab;
    private TextView threeTab;
    private ImageView oneArrow;
    private ImageView twoArrow;

    private LinearLayout contentLayout;
    private CreditInputFragment fragmentOne;
    private PaymentFragment fragmentTwo;
    private ReportFragment fragmentThree;

    private String orderId;
    /**
     * Payment amount; it stays 0 when no amount extra is supplied.
     */
    private double money;

    public static void start(Context context) {
        Intent intent = new Intent(context, CreditDetectActivity.class);
        context.startActivity(intent);
    }

    public static void start(Context context, String orderId, double money) {
        Intent intent = new Intent(context, CreditDetectActivity.class);
        intent.putExtra(EXTRA_ORDER_ID, orderId);
        intent.putExtra(EXTRA_MONEY, money);
        context.startActivity(intent);
    }


    @Override
    public void applyTitleBar(BaseTitleBar titleBar) {
        super.applyTitleBar(titleBar);
        titleBar.setTitle("信用检测");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detect);
        if(getIntent().getExtras() != null) {
            orderId = getIntent().getStringExtra(EXTRA_ORDER_ID);
            // The default of 0 applies when extras exist but carry no amount; for example, an
            // order ID alone opens the payment step with an amount of 0.
            money = getIntent().getDoubleExtra(EXTRA_MONEY, 0);
        }
        initViews();
    }

    private void initViews() {
        contentLayout = findViewById(R.id.llContent);
        threeTab = findViewById(R.id.tvThreeTab);
        twoArrow = findViewById(R.id.ivTopArrowTwo);
        twoTab = findViewById(R.id.tvTwoTab);
        oneArrow = findViewById(R.id.ivTopArrowOne);
        oneTab = findViewById(R.id.tvOneTab);
        // Only step one's tab and arrow are set active here. Step two's arrow is disabled, and the
        // second and third tabs keep whatever state the layout gives them until their step is
        // shown.
        oneTab.setEnabled(true);
        oneArrow.setEnabled(true);
        twoArrow.setEnabled(false);
        FragmentManager fManager = getSupportFragmentManager();
        // Reusing the tagged fragment after recreation avoids adding a second input fragment on
        // top of the restored one.
        fragmentOne = (CreditInputFragment) fManager.findFragmentByTag(FRAGMENT_ONE_TAG);
        if(fragmentOne == null)
            fragmentOne = new CreditInputFragment();
        FragmentTransaction transaction = fManager.beginTransaction();
        if(!fragmentOne.isAdded()) {
            transaction.add(R.id.llContent, fragmentOne, FRAGMENT_ONE_TAG);
        }
        transaction.show(fragmentOne);
        // commitAllowingStateLoss lets the transaction run even after state has been saved, with
        // the trade-off that it may be lost if the activity is then restored.
        transaction.commitAllowingStateLoss();
        if(!TextUtils.isEmpty(orderId)) //下单进入
            showTwoFragment(orderId, money);
    }

    /**
     * Enables the second tab and arrow, adds PaymentFragment if it is not already added, and hides
     * step one. A fragment already found under the tag keeps the order number and amount it was
     * created with, so a later call with different values does not change it.
     */
    public void showTwoFragment(String orderNo, double money) {
        twoArrow.setEnabled(true);
        twoTab.setEnabled(true);
        fragmentTwo = (PaymentFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TWO_TAG);
        if(fragmentTwo == null)
            fragmentTwo = PaymentFragment.newInstance(money, orderNo);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if(!fragmentTwo.isAdded()) {
            transaction.add(R.id.llContent, fragmentTwo, FRAGMENT_TWO_TAG);
        }
        transaction.show(fragmentTwo).hide(fragmentOne);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Hides fragmentTwo, found by tag when this activity instance was recreated after step two.
     */
    public void showThreeFragment(String orderNo) {
        threeTab.setEnabled(true);
        if(fragmentTwo == null)
            fragmentTwo = (PaymentFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TWO_TAG);
        fragmentThree = (ReportFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_THREE_TAG);
        if(fragmentThree == null)
            fragmentThree = ReportFragment.newInstance(orderNo);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if(!fragmentThree.isAdded()) {
            transaction.add(R.id.llContent, fragmentThree, FRAGMENT_THREE_TAG);
        }
        // hide receives whatever the field or the tag lookup produced, so step two must already be
        // in the fragment manager before this runs.
        transaction.show(fragmentThree).hide(fragmentTwo);
        transaction.commitAllowingStateLoss();
    }
}

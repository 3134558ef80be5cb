/*
 * Lists the signed-in user's orders inside a status layout that switches between content, empty
 * and error views. onCreate first enables that layout and wires its retry to loadOrders, and only
 * then sets the content. It builds an adapter that knows only OrderHolder and starts the first
 * load. loadOrders fetches the orders using the user id stored at login and picks the view from
 * the reply.
 */
package com.quatatec.credit.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.vellevex.adapter.HolderListAdapter;
import com.vellevex.adapter.ViewHolderTypeRegistry;
import com.quatatec.credit.app.App;
import com.quatatec.credit.common.BaseActivity;
import com.quatatec.credit.common.BaseTitleBar;
import com.quatatec.credit.info.OrderItem;
import com.quatatec.credit.net.ApiClient;
import com.quatatec.credit.net.BaseResponse;
import com.quatatec.credit.net.ResponseCallback;
import com.quatatec.credit.view.StatusLayoutManager;
import com.quatatec.credit.viewholder.OrderHolder;
import com.quatatec.location.R;

import java.util.ArrayList;

public class OrderListActivity extends BaseActivity {

    //==================================================================
    // region 属性

    private ListView listView;
    private HolderListAdapter adapter;

    // endregion

    //==================================================================
    // region Public方法

    public static void start(Context context) {
        context.startActivity(new Intent(context, OrderListActivity.class));
    }

    // endregion

    //==================================================================
    // region 重载方法

    @Override
    public void applyTitleBar(BaseTitleBar titleBar) {
        super.applyTitleBar(titleBar);
        titleBar.setTitle("订单列表");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewHelper.setStatusLayoutEnabled(true);
        // Retry runs the same request again, so one loadOrders method serves both the first load
        // and every retry.
        viewHelper.setOnRetryListener(new StatusLayoutManager.OnRetryListener() {
            @Override
            public void onRetry() {
                loadOrders();
            }
        });
        setContentView(R.layout.fragment_order_list);
        listView = findView(R.id.lvOrders);
        // Only OrderHolder is registered, so every row passed through setData must be of that
        // type.
        adapter = new HolderListAdapter(this, ViewHolderTypeRegistry
                .create()
                .register(OrderHolder.class));
        listView.setAdapter(adapter);
        loadOrders();
    }

    // endregion

    //==================================================================
    // region 内部代码

    public void loadOrders() {

        // This is the id that LoginActivity saved after a successful login. The request is sent
        // with whatever the preference currently holds.
        String userId = App.getDataStore().getUserIdPref().get();
        ApiClient.getInstance().getOrderList(userId)
                .enqueue(this, new ResponseCallback<ArrayList<OrderItem>>() {
                    @Override
                    public void onSuccess(ArrayList<OrderItem> orderItems) {
                        // A non-empty list replaces the adapter data and shows the content. An
                        // empty list shows the empty view and leaves any earlier rows in the
                        // adapter untouched.
                        if (orderItems.size() > 0) {
                            viewHelper.showContent(true);
                            adapter.setData(OrderHolder.class, orderItems);
                            adapter.notifyDataSetChanged();
                        } else {
                            viewHelper.showEmpty(true);
                        }
                    }

                    @Override
                    public void onFailure(BaseResponse response) {
                        // A failed request ends in the error view, whose retry loads again, plus the server message.
                        viewHelper.showError(true);
                        showToast(response.msg);
                    }
                });
    }

// endregion

}

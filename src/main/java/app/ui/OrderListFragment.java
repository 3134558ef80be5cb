/*
 * Order list fragment. Once its views exist, it requests the orders of the stored user id through
 * ApiClient. It shows them in a ListView through a HolderListAdapter that renders each OrderItem
 * with OrderHolder. The status layout shows content for a non-empty result, the empty view for an
 * empty one and the error view on failure. The error view's retry sends the request again, as does
 * the public loadOrders. A title bar is enabled only when the instance was built with
 * showBackButton true.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.vellevex.adapter.HolderListAdapter;
import com.vellevex.adapter.ViewHolderTypeRegistry;
import com.quatatec.credit.app.App;
import com.quatatec.credit.common.BaseActivity;
import com.quatatec.credit.common.BaseFragment;
import com.quatatec.credit.common.BaseTitleBar;
import com.quatatec.credit.common.NormalTitleBar;
import com.quatatec.credit.info.OrderItem;
import com.quatatec.credit.net.ApiClient;
import com.quatatec.credit.net.BaseResponse;
import com.quatatec.credit.net.ResponseCallback;
import com.quatatec.credit.view.StatusLayoutManager;
import com.quatatec.credit.viewholder.OrderHolder;
import com.quatatec.location.R;

import java.util.ArrayList;

public class OrderListFragment extends BaseFragment {
    private ListView listView;

    private HolderListAdapter adapter;

    private BaseActivity activity;

    /**
     * Set only by newInstance and read in onAttach; a fragment built any other way keeps false and
     * gets no title bar.
     */
    private boolean showBackButton;

    public static OrderListFragment newInstance(boolean showBackButton) {
        OrderListFragment fragment = new OrderListFragment();
        fragment.showBackButton = showBackButton;
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (BaseActivity) context;
        // Configured in onAttach, which the lifecycle runs before onCreateView and so before
        // createContentView builds the view.
        viewHelper.setTitleBarEnabled(showBackButton);
        viewHelper.setStatusLayoutEnabled(true);

        viewHelper.setOnRetryListener(new StatusLayoutManager.OnRetryListener() {
            @Override
            public void onRetry() {
                loadOrders();
            }
        });
    }

    @Override
    public void applyTitleBar(BaseTitleBar titleBar) {
        super.applyTitleBar(titleBar);
        // Sets a fixed title, then casts to NormalTitleBar to hide its left buttons; a different
        // BaseTitleBar type would throw ClassCastException.
        titleBar.setTitle("订单列表");
        ((NormalTitleBar) titleBar).hideLeftButtons();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle bundle) {
        return createContentView(R.layout.fragment_order_list, inflater, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initList();
    }

    private void initList() {
        listView = (ListView) findViewChild(R.id.lvOrders);
        // Only OrderHolder is registered, so the adapter has a single item type.
        adapter = new HolderListAdapter(activity,
                ViewHolderTypeRegistry
                        .create()
                        .register(OrderHolder.class));
        listView.setAdapter(adapter);

        loadOrders();
    }

    public void loadOrders() {
        // The buyer id is read on each call, so a reload after login or logout asks for the
        // current user's orders.
        String buyerId = App.getDataStore().getUserIdPref().get();
        ApiClient.getInstance().getOrderList(buyerId).execute(activity, new ResponseCallback<ArrayList<OrderItem>>() {
            @Override
            public void onSuccess(ArrayList<OrderItem> result) {
                // An empty list shows the empty state and leaves whatever data the adapter already
                // had.
                if (result.size() > 0) {
                    viewHelper.showContent(true);
                    // setData hands the list to the adapter under OrderHolder;
                    // notifyDataSetChanged then makes the ListView redraw.
                    adapter.setData(OrderHolder.class, result);
                    adapter.notifyDataSetChanged();
                } else {
                    viewHelper.showEmpty(true);
                }
            }

            @Override
            public void onFailure(BaseResponse baseResponse) {
                // A failure shows the error state, whose retry loads again, with the server message as a toast.
                viewHelper.showError(true);
                showToast(baseResponse.msg);
            }
        });
    }
}

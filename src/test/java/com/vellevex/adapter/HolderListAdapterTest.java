/*
 * Covers the adapter helpers. ViewHolderTypeRegistry gives each holder class a view type id in
 * first-registration order and keeps a flag per type. HolderListAdapter takes its view type count
 * from the registry and binds rows through the holder class passed to setData. TabFragmentList
 * pairs fragments with titles by index and feeds TabPagerAdapter.
 */
package com.vellevex.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quatatec.credit.info.OrderItem;
import com.quatatec.credit.viewholder.OrderHolder;
import com.quatatec.credit.viewholder.ReportTitleHolder;
import com.quatatec.location.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Rows shown through their registered holders, one view type per holder class. */
@RunWith(RobolectricTestRunner.class)
public class HolderListAdapterTest {

    @Test
    public void typesFollowRegistrationAndRowsRebind() {
        // OrderHolder is registered twice. It keeps type 0 and the flag true from its first
        // registration, so the later false does not replace it.
        ViewHolderTypeRegistry registry = ViewHolderTypeRegistry.create()
                .register(OrderHolder.class, true).register(ReportTitleHolder.class).register(OrderHolder.class, false);
        assertEquals(Integer.valueOf(0), registry.typeIds.get(OrderHolder.class));
        assertEquals(ReportTitleHolder.class, registry.typeClasses.get(1));
        assertTrue(registry.typeFlags.get(0));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HolderListAdapter adapter = new HolderListAdapter(activity, registry);
        assertEquals(2, adapter.getViewTypeCount());
        // An empty registry still reports one view type.
        assertEquals(1, new HolderListAdapter(activity, ViewHolderTypeRegistry.create()).getViewTypeCount());

        OrderItem paid = order("o1", "张三", 1);
        OrderItem unpaid = order("o2", "李四", 0);
        adapter.setData(OrderHolder.class, Arrays.asList(paid, unpaid));
        ListView parent = new ListView(activity);
        // A null convertView makes the adapter inflate a new row.
        View row = adapter.getView(0, null, parent);
        assertEquals("支付成功", ((TextView) row.findViewById(R.id.tvStatus)).getText().toString());
        // Passing the row back as convertView returns the same view, rebound to the second order.
        // Its status reads 待支付 for payResult 0, against 支付成功 for 1.
        assertSame(row, adapter.getView(1, row, parent));
        assertEquals("李四", ((TextView) row.findViewById(R.id.tvName)).getText().toString());
        assertEquals("待支付", ((TextView) row.findViewById(R.id.tvStatus)).getText().toString());
        // The top line is INVISIBLE on the row bound at position 1.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.vLineTop).getVisibility());

    }

    @Test
    public void tabFragmentListMatchesTitlesByIndex() {
        Fragment first = new Fragment();
        Fragment second = new Fragment();
        // The second fragment has no title, yet hasTitles is true because the first one does.
        TabFragmentList list = TabFragmentList.create().addFragment(first, "一").addFragment(second);
        assertEquals(2, list.getCount());
        assertTrue(list.hasTitles());
        assertEquals("一", list.getTitle(0));
        assertSame(second, list.getFragment(1));

        // Once a fixed title array is set, adding a fragment with its own title throws
        // UnsupportedOperationException.
        TabFragmentList fixed = TabFragmentList.create().setTitleArray(new String[]{"a"});
        try {
            fixed.addFragment(first, "b");
            fail();
        } catch (UnsupportedOperationException expected) {
        }

        // A null fragment manager is enough for count and item lookups, and with no titles the
        // page title is null.
        TabPagerAdapter pager = new TabPagerAdapter(null, TabFragmentList.create().addFragment(first));
        assertEquals(1, pager.getCount());
        assertSame(first, pager.getItem(0));
        assertNull(pager.getPageTitle(0));
    }

    private static OrderItem order(String id, String name, int payResult) {
        OrderItem item = new OrderItem();
        item.orderId = id;
        item.queryName = name;
        item.payResult = payResult;
        // Every test order gets the same creation time.
        item.createTime = "2024-01-01 10:00:00";
        return item;
    }
}

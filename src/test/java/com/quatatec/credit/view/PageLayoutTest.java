package com.quatatec.credit.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.quatatec.credit.common.BaseActivity;
import com.quatatec.credit.common.BaseTitleBar;
import com.quatatec.location.AppDriver;
import com.quatatec.location.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 24: a page with title bar and status layout: loading, then content, empty or error with retry. */
@RunWith(RobolectricTestRunner.class)
public class PageLayoutTest {

    public static class PageActivity extends BaseActivity {
        int retries;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            viewHelper.setStatusLayoutEnabled(true);
            viewHelper.setOnRetryListener(new StatusLayoutManager.OnRetryListener() {
                @Override
                public void onRetry() {
                    retries++;
                }
            });
            setContentView(R.layout.fragment_order_list);
        }

        @Override
        public void applyTitleBar(BaseTitleBar titleBar) {
            titleBar.setTitle("订单列表");
        }
    }

    @Test
    public void pageShowsTitleThenLoadingContentEmptyAndErrorWithRetry() {
        PageActivity page = Robolectric.buildActivity(PageActivity.class).setup().get();
        View content = page.findViewById(R.id.base_content);
        View progress = page.findViewById(R.id.base_progress);
        ErrorView error = page.findViewById(R.id.base_error);
        View empty = page.findViewById(R.id.base_empty);
        assertTrue(AppDriver.texts(page.findViewById(R.id.titlebar)).contains("订单列表"));
        assertNotNull(((View) content).findViewById(R.id.lvOrders));
        assertEquals(View.VISIBLE, progress.getVisibility());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ((View) progress.getParent()).getLayoutParams();
        assertEquals(R.id.titlebar, params.getRules()[RelativeLayout.BELOW]);

        page.viewHelper.showContent(false);
        assertEquals(View.VISIBLE, content.getVisibility());
        assertEquals(View.GONE, progress.getVisibility());

        page.viewHelper.showEmptyDetail(false, "还没有订单", 0, null);
        assertEquals(View.GONE, content.getVisibility());
        assertEquals("还没有订单\n", AppDriver.texts(empty));

        page.viewHelper.showErrorDetail(false, "网络不给力", "再试一次", null, 0);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals("网络不给力\n再试一次\n", AppDriver.texts(error));
        error.getErrorBtn().performClick();
        assertEquals(1, page.retries);
        page.viewHelper.setErrorButtonVisible(false);
        assertEquals(View.GONE, error.getErrorBtn().getVisibility());
    }

    @Test
    public void fadesKeepTheLatestTargetAndPagesWithoutStatusIgnoreShows() {
        PageActivity page = Robolectric.buildActivity(PageActivity.class).setup().get();
        View content = page.findViewById(R.id.base_content);
        View progress = page.findViewById(R.id.base_progress);
        page.viewHelper.showLoading(true);
        page.viewHelper.showContent(true);
        page.viewHelper.showLoading(true);
        AppDriver.pass(StatusLayoutManager.animDuration + 100);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(View.GONE, content.getVisibility());

        page.viewHelper.showError(true);
        AppDriver.pass(StatusLayoutManager.animDuration + 100);
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.base_error).getVisibility());

        PageLayout plain = new PageLayout();
        plain.showError(false);
        plain.setOnRetryListener(null);
    }
}

/*
 * Drives a BaseActivity whose view helper has the status layout turned on. It issues several show
 * calls in a row, then runs the clock past the fade time, and only the last requested state may
 * remain visible. It also calls a bare PageLayout and a layout wrapped by StatusLayoutManager, to
 * show that shows there neither throw nor hide the content.
 */
package com.quatatec.credit.view;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.quatatec.credit.common.BaseActivity;
import com.quatatec.location.AppDriver;
import com.quatatec.location.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The states that no screen's test reaches (the screens drive title, loading, content, empty,
 * error and retry): a fade superseded by a later show, and shows on a page without a status layout.
 */
@RunWith(RobolectricTestRunner.class)
public class PageLayoutTest {

    public static class PageActivity extends BaseActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Turns on the status layout that supplies the base_content, base_progress and
            // base_error views the test reads.
            viewHelper.setStatusLayoutEnabled(true);
            setContentView(R.layout.fragment_order_list);
        }
    }

    @Test
    public void fadesKeepTheLatestTargetAndPagesWithoutStatusIgnoreShows() {
        PageActivity page = Robolectric.buildActivity(PageActivity.class).setup().get();
        View content = page.findViewById(R.id.base_content);
        View progress = page.findViewById(R.id.base_progress);
        // Loading, then content, then loading again: content's fade has already started when the
        // last show arrives, yet the last show must win.
        page.viewHelper.showLoading(true);
        page.viewHelper.showContent(true);
        page.viewHelper.showLoading(true);
        // Running the looper clock 100 ms past animDuration lets every pending fade finish.
        AppDriver.pass(StatusLayoutManager.animDuration + 100);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(View.GONE, content.getVisibility());

        page.viewHelper.showError(true);
        AppDriver.pass(StatusLayoutManager.animDuration + 100);
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.base_error).getVisibility());

        // A bare PageLayout has no views, so these calls need only return.
        PageLayout plain = new PageLayout();
        plain.showError(false);
        plain.setOnRetryListener(null);

        View root = LayoutInflater.from(page).inflate(R.layout.layout_load_base, null);
        // Without animation, showContent takes effect at once and needs no clock.
        StatusLayoutManager.wrap(root).build().showContent(false);
        assertEquals(View.VISIBLE, root.findViewById(R.id.base_content).getVisibility());
    }
}

/*
 * Drives the address search in Robolectric. The map screen's address field starts
 * SearchAddressActivity for a result, passing the city as an extra. A keyword submitted through
 * the editor's search action fills the result list, and a tapped row finishes the search with
 * RESULT_OK. That result intent is then handed back to the map by hand. After each action,
 * AppDriver.waitFor is called with a condition that never holds and a zero timeout before the
 * views are read.
 */
package com.quatatec.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.quatatec.credit.app.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The address search opened from the map screen lists the suggestions for a keyword within
 * the city, and a tapped one is marked on the map.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchAddressActivityTest {

    @Before
    public void setUp() {
        AppDriver.setUpDevice();
        // These are stored before any activity starts, so the first launch already reads them.
        App.getDataStore().privacyAccepted().set("true");
        // Stores a time one hour (3,600,000 ms) past the current clock under updateCheckTime(0L).
        App.getDataStore().updateCheckTime(0L).set(System.currentTimeMillis() + 3600000L);
    }

    /**
     * Sets the keyword and fires IME_ACTION_SEARCH as the keyboard's search key would, then
     * returns the list's texts. As the expected strings show, each text ends in a newline: a
     * suggestion with a name and an address reads "name\naddress\n".
     */
    private static String search(SearchAddressActivity search, String keyword) {
        EditText input = search.findViewById(R.id.etSearchAddress);
        input.setText(keyword);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppDriver.waitFor(() -> false, 0);
        return AppDriver.texts(search.findViewById(R.id.rvAddressList));
    }

    private static String address(MarkerActivity map) {
        return ((TextView) map.findViewById(R.id.ftvAddress)).getText().toString();
    }

    @Test
    public void keywordInCityListsSuggestionsAndTappedOneIsMarked() {
        MarkerActivity map = AppDriver.start(MarkerActivity.class);
        View mapView = map.findViewById(R.id.map);
        long now = SystemClock.uptimeMillis();
        float x = mapView.getWidth() / 2f;
        float y = mapView.getHeight() / 2f + 10;
        // A down and an up at the same point, 50 ms apart, make a tap on the map view 10 px below
        // its centre.
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppDriver.waitFor(() -> false, 0);

        map.findViewById(R.id.ftvAddress).performClick();
        // The start is only peeked, so AppDriver.next can still take it, while this request intent
        // is kept to match the result delivered further down.
        Intent request = shadowOf(map).peekNextStartedActivityForResult().intent;
        SearchAddressActivity search = AppDriver.next(map, SearchAddressActivity.class);
        assertEquals("北京市", request.getStringExtra(SearchAddressActivity.EXTRA_CITY));
        assertEquals("故宫博物院\n北京市东城区景山前街4号\n", search(search, "故宫"));

        RecyclerView list = search.findViewById(R.id.rvAddressList);
        // Row 0 is the only suggestion listed for this keyword.
        list.getChildAt(0).performClick();
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        // Robolectric does not pass results back by itself, so the search's result intent is fed
        // to the map against the original request.
        shadowOf(map).receiveResult(request, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        AppDriver.waitFor(() -> false, 0);
        // The map shows the chosen suggestion's address line, not its name.
        assertEquals("北京市东城区景山前街4号", address(map));
    }

    @Test
    public void searchStaysWithinTheCity() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchAddressActivity.class)
                .putExtra(SearchAddressActivity.EXTRA_CITY, "北京市");
        SearchAddressActivity search = AppDriver.start(SearchAddressActivity.class, intent);
        search(search, "北京");

        // An empty keyword keeps the list; the clear button empties both.
        EditText input = search.findViewById(R.id.etSearchAddress);
        input.setText("");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppDriver.waitFor(() -> false, 0);
        assertTrue(AppDriver.texts(search.findViewById(R.id.rvAddressList)).contains("北京站\n"));
        search.findViewById(R.id.ivClear).performClick();
        AppDriver.waitFor(() -> false, 0);
        assertEquals("", AppDriver.texts(search.findViewById(R.id.rvAddressList)));

        // Without a city the search is in Hangzhou.
        search = AppDriver.start(SearchAddressActivity.class);
        String found = search(search, "西湖");
        assertTrue(found, found.contains("西湖风景区\n") && found.contains("西湖文化广场\n"));
        // Backing out sets no result, so the code read is RESULT_CANCELED.
        search.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(search).getResultCode());
    }
}

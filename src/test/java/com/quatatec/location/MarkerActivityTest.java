/*
 * Tests MarkerActivity, the map screen, against the backend and a map whose markers are read by
 * reflection. It covers the privacy prompt and its stored answer, marking by tap or device fix
 * with the address shown, the title bar's about and VIP buttons, the update prompt and its one-day
 * delay, and starting and stopping mock locations. Values in App's data store carry state between
 * launches, so most tests first accept privacy and push the update check an hour ahead, which
 * keeps dialogs off the map. The backend refuses the trial check, so passTrialCheck calls the
 * screen's own callback directly.
 */
package com.quatatec.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.quatatec.credit.activity.AboutActivity;
import com.quatatec.credit.app.App;
import com.quatatec.credit.common.NormalTitleBar;
import com.quatatec.credit.net.ResponseCallback;
import com.quatatec.location.dto.UserState;
import com.quatatec.location.dto.VLocation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

import app.location.TestProviderShadowLocationManager;

/**
 * The map screen (privacy dialog, marking a point, about / VIP, update prompt) and
 * location mocking behind the trial check.
 */
@RunWith(RobolectricTestRunner.class)
public class MarkerActivityTest {

    @Before
    public void setUp() {
        AppDriver.setUpDevice();
    }

    private static void acceptPrivacy() {
        // Stored as the string "true"; the privacy test shows that declining leaves the value
        // null.
        App.getDataStore().privacyAccepted().set("true");
    }

    private static void postponeUpdate() {
        // Putting the next update check an hour ahead keeps the screen from asking about a new
        // version during the test.
        App.getDataStore().updateCheckTime(0L).set(System.currentTimeMillis() + 3600000L);
    }

    private static void tap(View view, float x, float y) {
        // Down and up share one position 50 ms apart, so the map sees a tap, not a drag. One
        // looper turn then runs whatever the tap posted.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppDriver.waitFor(() -> false, 0);
    }

    /** The positions of the markers on the map stand-in. */
    private static List<?> markers(MarkerActivity map) throws Exception {
        // The map object keeps its markers in a field named markers, read here by reflection.
        Object baiduMap = ((com.baidu.mapapi.map.MapView) map.findViewById(R.id.map)).getMap();
        Field field = baiduMap.getClass().getDeclaredField("markers");
        field.setAccessible(true);
        return (List<?>) field.get(baiduMap);
    }

    private static LatLng onlyMarker(MarkerActivity map) throws Exception {
        List<?> markers = markers(map);
        // Each new mark replaces the previous one, so any marking leaves exactly one marker.
        assertEquals("one marker", 1, markers.size());
        Field position = markers.get(0).getClass().getDeclaredField("position");
        position.setAccessible(true);
        return (LatLng) position.get(markers.get(0));
    }

    private static String address(MarkerActivity map) {
        return ((TextView) map.findViewById(R.id.ftvAddress)).getText().toString();
    }

    private static void setDeviceFix(double latitude, double longitude) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        // Robolectric's shadow LocationManager hands this fix back as the GPS last known location.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /**
     * Searches the tree depth-first for the first NormalTitleBar and returns its rightIcon, or
     * null when the tree has none.
     */
    private static View findTitleBarRightIcon(View view) {
        if (view instanceof NormalTitleBar) {
            return ((NormalTitleBar) view).rightIcon;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findTitleBarRightIcon(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void resetDialogs() {
        // Both shadows keep their latest dialog across screen starts, so resetting makes
        // getLatest* see only what the next screen shows.
        ShadowDialog.reset();
        ShadowAlertDialog.reset();
    }

    private static Intent nextStarted(MarkerActivity map) {
        // Consumes the next intent the screen started.
        return shadowOf(map).getNextStartedActivity();
    }

    @Test
    public void tapAndDeviceFixMarkOnePointAndShowItsAddress() throws Exception {
        acceptPrivacy();
        postponeUpdate();
        MarkerActivity map = AppDriver.start(MarkerActivity.class);
        View mapView = map.findViewById(R.id.map);
        assertTrue(markers(map).isEmpty());

        // The tap lands 10 px below the centre. The asserted 39.915 and 116.404 are the
        // coordinates the map gives that point, and the address is the one the screen shows for
        // it.
        tap(mapView, mapView.getWidth() / 2f, mapView.getHeight() / 2f + 10);
        LatLng tapped = onlyMarker(map);
        assertEquals(39.915, tapped.latitude, 0.001);
        assertEquals(116.404, tapped.longitude, 0.001);
        assertEquals("北京市东城区王府井大街", address(map));

        // A device fix (wgs84) near Hangzhou station replaces the marker with its gcj02 point.
        VLocation wgs = MarkerActivity.gcj02ToWgs84(30.2436, 120.1824);
        // gcj02ToWgs84 gives the device coordinate that converts back to the wanted gcj02 point,
        // so the marker can be checked to within 2e-5 degrees.
        setDeviceFix(wgs.latitude, wgs.longitude);
        // The locate button reads the device's last known fix and marks it.
        map.findViewById(R.id.ivStartLocation).performClick();
        AppDriver.waitFor(() -> false, 0);
        LatLng fixed = onlyMarker(map);
        assertEquals(30.2436, fixed.latitude, 2e-5);
        assertEquals(120.1824, fixed.longitude, 2e-5);
        assertEquals("浙江省杭州市上城区环城东路1号", address(map));

        // A tap beside a place drawn on the map marks that place.
        tap(mapView, mapView.getWidth() / 2f, mapView.getHeight() / 2f + 15);
        // The snapped marker matches the place to 1e-6 degrees, far closer than a point taken from
        // the tap position would.
        assertEquals(30.2436, onlyMarker(map).latitude, 1e-6);
    }

    @Test
    public void privacyDialogAcceptIsRememberedDeclineCloses() {
        postponeUpdate();
        MarkerActivity map = AppDriver.start(MarkerActivity.class);
        // Without acceptPrivacy the prompt shows as soon as the screen starts.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(AppDriver.texts(map).contains("温馨提示"));
        assertEquals("暂不使用", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // Declining closes the screen and stores no answer.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(map.isFinishing());
        assertNull(App.getDataStore().privacyAccepted().get());

        resetDialogs();
        map = AppDriver.start(MarkerActivity.class);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Accepting dismisses the prompt, keeps the screen open and stores "true".
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(map.isFinishing());
        assertEquals("true", App.getDataStore().privacyAccepted().get());

        resetDialogs();
        // With the answer stored, and the update still postponed, a third start shows no dialog at
        // all.
        AppDriver.start(MarkerActivity.class);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aboutAndVipButtonsOpenTheirScreens() {
        acceptPrivacy();
        postponeUpdate();
        MarkerActivity map = AppDriver.start(MarkerActivity.class);

        // The about screen is reached through the title bar's right icon, found by searching the
        // decor view.
        findTitleBarRightIcon(map.getWindow().getDecorView()).performClick();
        assertEquals(AboutActivity.class.getName(), nextStarted(map).getComponent().getClassName());
        map.findViewById(R.id.goSupportBtn).performClick();
        assertEquals(SupportActivity.class.getName(), nextStarted(map).getComponent().getClassName());
    }

    @Test
    public void updatePromptOpensDownloadLinkAndCancelWaitsADay() {
        acceptPrivacy();
        MarkerActivity map = AppDriver.start(MarkerActivity.class);
        // The update check is not postponed here, so the screen asks the backend, which offers
        // version 1.1.9.
        assertTrue("update prompt", AppDriver.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(AppDriver.texts(map).contains("发现新版本 1.1.9"));
        // Choosing update opens the apk link as an ACTION_VIEW intent and leaves the stored check
        // time at 0.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent browser = nextStarted(map);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().endsWith("/files/app-1.1.9.apk"));
        assertEquals(0L, (long) (Long) App.getDataStore().updateCheckTime(0L).get());

        // Update chosen: the next launch asks again; cancelled: not for a day.
        resetDialogs();
        map = AppDriver.start(MarkerActivity.class);
        assertTrue(AppDriver.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
        // Cancelling stores a next-check time more than 23 hours ahead, about a day away.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        long next = (Long) App.getDataStore().updateCheckTime(0L).get();
        assertTrue(next > System.currentTimeMillis() + 23 * 3600000L);

        resetDialogs();
        AppDriver.start(MarkerActivity.class);
        // Within that day a new launch shows no prompt for a full second.
        assertFalse(AppDriver.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 1000));
    }

    /**
     * The test's own call past the trial check (the backend stand-in always refuses): the answer
     * the start button's callback gets when the trial is still valid.
     */
    @SuppressWarnings("unchecked")
    private static void passTrialCheck(MarkerActivity map) throws Exception {
        // Tries MarkerActivity's nested classes $1, $2 and so on until one extends
        // ResponseCallback<UserState>. The loop has no upper bound, so if none matches,
        // Class.forName ends it with ClassNotFoundException.
        for (int i = 1; ; i++) {
            Class<?> type = Class.forName(MarkerActivity.class.getName() + "$" + i);
            Type parent = type.getGenericSuperclass();
            if (parent instanceof ParameterizedType
                    && ((ParameterizedType) parent).getRawType() == ResponseCallback.class
                    && ((ParameterizedType) parent).getActualTypeArguments()[0] == UserState.class) {
                // The callback's constructor takes the enclosing screen. Calling onSuccess with
                // valid set to true plays the answer the start button waits for, and one looper
                // turn then lets the screen act on it.
                java.lang.reflect.Constructor<?> constructor = type.getDeclaredConstructor(MarkerActivity.class);
                constructor.setAccessible(true);
                UserState valid = new UserState();
                valid.valid = true;
                ((ResponseCallback<UserState>) constructor.newInstance(map)).onSuccess(valid);
                AppDriver.waitFor(() -> false, 0);
                return;
            }
        }
    }

    /**
     * Reads the system's last known fix for one provider, which is where the mocked location shows
     * up.
     */
    private static Location lastKnown(String provider) {
        return ((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .getLastKnownLocation(provider);
    }

    @Test
    public void startAsksTrialCheckAndRefusalLeadsToVipCenter() throws Exception {
        acceptPrivacy();
        postponeUpdate();
        MarkerActivity map = AppDriver.start(MarkerActivity.class);
        Button start = map.findViewById(R.id.startBtn);
        View mapView = map.findViewById(R.id.map);
        // Marks a point first, as a user would before starting.
        tap(mapView, mapView.getWidth() / 2f, mapView.getHeight() / 2f + 10);

        start.performClick();
        // The loading text appears right after the click, before the backend has answered.
        assertTrue(AppDriver.texts(map).contains("加载中..."));
        assertTrue("upgrade dialog", AppDriver.waitFor(() -> AppDriver.texts(map).contains("免费体验期已到"), 5000));
        assertFalse(map.progressDialog.isShowing());
        // Confirming the refusal dialog opens SupportActivity. Nothing was mocked: the button text
        // is unchanged, no location is saved and GPS has no fix.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(SupportActivity.class.getName(), nextStarted(map).getComponent().getClassName());
        assertEquals("启动模拟", start.getText().toString());
        assertNull(App.getDataStore().virtualLocation().get());
        assertNull(lastKnown(LocationManager.GPS_PROVIDER));
    }

    @Test
    public void behindTrialCheckMocksConvertedPointWithGuidesUntilStartedAgain() throws Exception {
        acceptPrivacy();
        postponeUpdate();
        MarkerActivity map = AppDriver.start(MarkerActivity.class);
        Button start = map.findViewById(R.id.startBtn);
        View mapView = map.findViewById(R.id.map);
        tap(mapView, mapView.getWidth() / 2f, mapView.getHeight() / 2f + 10);
        LatLng marked = onlyMarker(map);

        // Developer options off: the first guide leads to the settings; the point is saved.
        passTrialCheck(map);
        // The saved JSON holds the marker's own gcj02 point, exactly; the conversion to wgs84
        // happens only when mocking.
        VLocation saved = new Gson().fromJson(App.getDataStore().virtualLocation().get(), VLocation.class);
        assertEquals(marked.latitude, saved.latitude, 0);
        assertEquals(marked.longitude, saved.longitude, 0);
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(AppDriver.texts(guide.getWindow().getDecorView()).contains("打开开发者模式"));
        guide.findViewById(R.id.btnOpen).performClick();
        assertFalse(guide.isShowing());
        assertEquals(Settings.ACTION_SETTINGS, nextStarted(map).getAction());

        // Developer options on, but not the mock location app: the second guide.
        Settings.Secure.putInt(map.getContentResolver(), Settings.Secure.DEVELOPMENT_SETTINGS_ENABLED, 1);
        // The shadow still refuses mock locations, so the second guide points to the development
        // settings and the mock does not start.
        TestProviderShadowLocationManager.allowMockLocation(false);
        passTrialCheck(map);
        guide = ShadowDialog.getLatestDialog();
        assertFalse(AppDriver.texts(guide.getWindow().getDecorView()).contains("打开开发者模式"));
        guide.findViewById(R.id.btnOpen).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, nextStarted(map).getAction());
        assertEquals("启动模拟", start.getText().toString());

        // With mock locations allowed the mock starts. Both the GPS and network providers report
        // the wgs84 conversion of the marked point and are enabled.
        TestProviderShadowLocationManager.allowMockLocation(true);
        passTrialCheck(map);
        assertEquals("位置模拟中...", start.getText().toString());
        assertEquals(View.VISIBLE, map.findViewById(R.id.tvTip).getVisibility());
        assertEquals("正在模拟位置", ShadowToast.getTextOfLatestToast());
        VLocation wgs = MarkerActivity.gcj02ToWgs84(marked.latitude, marked.longitude);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            assertEquals(wgs.latitude, lastKnown(provider).getLatitude(), 0);
            assertEquals(wgs.longitude, lastKnown(provider).getLongitude(), 0);
            assertTrue(((LocationManager) map.getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(provider));
        }
        // The device now reports the mocked wgs84 fix, which the map shows on the marked point.
        map.findViewById(R.id.ivStartLocation).performClick();
        AppDriver.waitFor(() -> false, 0);
        assertEquals(marked.latitude, onlyMarker(map).latitude, 2e-5);
        assertEquals(marked.longitude, onlyMarker(map).longitude, 2e-5);

        // A second click stops the mock: the button text and toast change, the tip hides and the
        // GPS fix is cleared.
        start.performClick();
        assertEquals("启动模拟", start.getText().toString());
        assertEquals("模拟位置已停止", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, map.findViewById(R.id.tvTip).getVisibility());
        assertNull(lastKnown(LocationManager.GPS_PROVIDER));

        // Started again after stopping; the next launch marks the saved point, with no update check.
        LatLng shown = onlyMarker(map);
        passTrialCheck(map);
        assertEquals(wgs.latitude, lastKnown(LocationManager.GPS_PROVIDER).getLatitude(), 1e-6);
        // A check time of 0 would let an ordinary launch ask about the update, so the final wait
        // is what shows this launch skips the check.
        App.getDataStore().updateCheckTime(0L).set(0L);
        resetDialogs();
        MarkerActivity again = AppDriver.start(MarkerActivity.class);
        // Exact equality: the relaunched screen marks the saved point with no drift.
        assertEquals(shown.latitude, onlyMarker(again).latitude, 0);
        assertEquals(shown.longitude, onlyMarker(again).longitude, 0);
        assertEquals(address(map), address(again));
        assertFalse(AppDriver.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 1000));
    }
}

// Stands in for the Baidu map SDK's com.baidu.mapapi.map.MapView: a plain view with no map tiles.
// It draws the places of the stand-in place table and the markers around the centre (web mercator
// projection at the current zoom); a drag pans it, and a tap reaches BaiduMap.OnMapClickListener:
// onMapPoiClick when it lands on a drawn place, onMapClick with the tapped point otherwise.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.baidu.mapapi.PlaceTable;
import com.baidu.mapapi.model.LatLng;

public class MapView extends View {

    private static final int TILE_SIZE = 256;

    private final BaiduMap map;
    private final float density;
    private final int touchSlop;
    private final Paint placePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean dragging;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        map = new BaiduMap(this);
        density = getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setBackgroundColor(Color.rgb(243, 241, 236));
        placePaint.setColor(Color.rgb(66, 133, 244));
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(12 * density);
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * This view has no zoom controls.
     */
    public void showZoomControls(boolean show) {
    }

    // The SDK's lifecycle hooks: this view holds nothing to pause, save or free.
    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
    }

    private double worldSize() {
        return TILE_SIZE * density * Math.pow(2, map.zoom);
    }

    private double worldX(double longitude) {
        return (longitude + 180) / 360 * worldSize();
    }

    private double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize();
    }

    private float screenX(LatLng point) {
        return (float) (worldX(point.longitude) - worldX(map.center.longitude) + getWidth() / 2.0);
    }

    private float screenY(LatLng point) {
        return (float) (worldY(point.latitude) - worldY(map.center.latitude) + getHeight() / 2.0);
    }

    private LatLng fromScreen(float x, float y) {
        double wx = worldX(map.center.longitude) + x - getWidth() / 2.0;
        double wy = worldY(map.center.latitude) + y - getHeight() / 2.0;
        double longitude = wx / worldSize() * 360 - 180;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / worldSize()))));
        return new LatLng(latitude, longitude);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (PlaceTable.Place place : PlaceTable.all()) {
            float x = screenX(place.point);
            float y = screenY(place.point);
            if (x < 0 || y < 0 || x > getWidth() || y > getHeight()) {
                continue;
            }
            canvas.drawCircle(x, y, 5 * density, placePaint);
            canvas.drawText(place.name, x + 8 * density, y + 4 * density, textPaint);
        }
        // Markers are drawn but never moved, even with draggable set, where the Baidu map lets a
        // long press drag such a marker.
        for (MarkerOptions marker : map.markers) {
            if (marker.icon == null || marker.position == null) {
                continue;
            }
            Drawable icon = getResources().getDrawable(marker.icon.resourceId);
            int x = (int) screenX(marker.position);
            int y = (int) screenY(marker.position);
            int w = icon.getIntrinsicWidth();
            int h = icon.getIntrinsicHeight();
            // The image's bottom centre is the point.
            icon.setBounds(x - w / 2, y - h, x - w / 2 + w, y);
            icon.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // Only a one-finger drag and a tap are handled here; pinch, double-tap and rotate
        // gestures, which the Baidu map handles, do nothing.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(x - downX, y - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    map.center = fromScreen(getWidth() / 2f + lastX - x, getHeight() / 2f + lastY - y);
                    lastX = x;
                    lastY = y;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    performClick();
                    tap(x, y);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void tap(float x, float y) {
        if (map.clickListener == null) {
            return;
        }
        // A place counts as tapped within 24dp of its dot.
        for (PlaceTable.Place place : PlaceTable.all()) {
            if (Math.hypot(screenX(place.point) - x, screenY(place.point) - y) <= 24 * density) {
                map.clickListener.onMapPoiClick(new MapPoi(place.point));
                return;
            }
        }
        map.clickListener.onMapClick(fromScreen(x, y));
    }
}

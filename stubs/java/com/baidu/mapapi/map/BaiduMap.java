// Stands in for the Baidu map SDK's com.baidu.mapapi.map.BaiduMap: the state of one MapView
// (centre, zoom, markers) and its tap listener.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);

        boolean onMapPoiClick(MapPoi mapPoi);
    }

    private final MapView mapView;
    LatLng center = new LatLng(39.915, 116.404);
    float zoom = 12;
    final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
    OnMapClickListener clickListener;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (update.zoom != null) {
            zoom = update.zoom;
        }
        if (update.target != null) {
            center = update.target;
        }
        mapView.invalidate();
    }

    public void clear() {
        markers.clear();
        mapView.invalidate();
    }

    /**
     * Nothing is returned here, where the Baidu SDK returns the added Overlay, so one marker can't
     * be removed alone; only clear drops them.
     */
    public void addOverlay(MarkerOptions options) {
        markers.add(options);
        mapView.invalidate();
    }
}

// Stands in for the Baidu map SDK's com.baidu.mapapi.map.MapPoi: a labelled place on the map (here
// a place of the stand-in place table) that the user tapped.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapPoi {
    private final LatLng position;

    MapPoi(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }
}

// Stands in for the Baidu search SDK's com.baidu.mapapi.search.geocode.GeoCoder. Reverse geocoding
// answers with the nearest place of the stand-in place table (com/baidu/mapapi/places.txt), on the
// main thread after the call returns, as the SDK answers from its server.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.PlaceTable;

public class GeoCoder {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    // After destroy no answer reaches the listener.
    public void destroy() {
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        // Any point gets the nearest table place however far away, where the Baidu service answers
        // with the address at that point.
        PlaceTable.Place place = PlaceTable.nearest(option.location);
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult(place.address, place.city);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }
}

// Stands in for the Baidu search SDK's com.baidu.mapapi.search.sug.SuggestionSearch. It lists the
// places of the stand-in place table (com/baidu/mapapi/places.txt) in the option's city whose name
// holds the keyword, on the main thread after the call returns, as the SDK answers from its server.
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.PlaceTable;

import java.util.ArrayList;
import java.util.List;

public class SuggestionSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetSuggestionResultListener listener;

    private SuggestionSearch() {
    }

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        this.listener = listener;
    }

    public boolean requestSuggestion(SuggestionSearchOption option) {
        List<SuggestionResult.SuggestionInfo> infos = new ArrayList<SuggestionResult.SuggestionInfo>();
        // Only names holding the keyword as written in that city match here; the Baidu service
        // also suggests near matches and, without citylimit, other cities.
        for (PlaceTable.Place place : PlaceTable.search(option.city, option.keyword)) {
            infos.add(new SuggestionResult.SuggestionInfo(place.name, place.address, place.point));
        }
        final SuggestionResult result = new SuggestionResult(infos);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetSuggestionResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }
}

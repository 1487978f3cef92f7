// Stand-in for the Baidu search SDK's SuggestionSearch: answers from the bundled place list with
// every place whose name contains the keyword (none for an empty keyword), posted on the main thread.
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PlaceList;

public class SuggestionSearch {
    private OnGetSuggestionResultListener listener;
    private boolean destroyed;

    private SuggestionSearch() { }

    public static SuggestionSearch newInstance() { return new SuggestionSearch(); }
    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) { this.listener = listener; }

    public boolean requestSuggestion(SuggestionSearchOption option) {
        if (destroyed || option == null) return false;
        final SuggestionResult result = new SuggestionResult();
        // The option's city is ignored here, whereas the SDK uses it to scope the suggestions it
        // returns.
        String keyword = option.keyword == null ? "" : option.keyword.trim();
        if (!keyword.isEmpty()) {
            for (PlaceList.Place p : PlaceList.all()) {
                if (!p.name.contains(keyword)) continue;
                SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
                info.key = p.name;
                info.city = p.city;
                info.district = p.district;
                info.pt = p.pt;
                result.getAllSuggestions().add(info);
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) listener.onGetSuggestionResult(result);
            }
        });
        return true;
    }

    public void destroy() { destroyed = true; listener = null; }
}

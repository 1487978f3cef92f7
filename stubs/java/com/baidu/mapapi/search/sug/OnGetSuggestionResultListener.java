// Stand-in for the Baidu search SDK's OnGetSuggestionResultListener: receives a SuggestionResult.
package com.baidu.mapapi.search.sug;

public interface OnGetSuggestionResultListener {
    void onGetSuggestionResult(SuggestionResult result);
}

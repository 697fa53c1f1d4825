/*
 * Single-method callback that hands a goods search result to its implementer.
 */
package com.selronix.voicerecognized.searched.callback;

import com.selronix.voicerecognized.network.bean.SearchedRes;

public interface SearchedCallback {
    void onSearchedGoods(SearchedRes res);
}

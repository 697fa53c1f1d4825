/*
 * Reports selected search goods, either one with a Boolean flag or a whole list, plus an
 * argument-less reOpenVoice signal.
 */
package com.selronix.voicerecognized.searched.callback;

import com.selronix.voicerecognized.network.bean.SearchedGoods;

import java.util.List;

public interface SelectedGoodsCallback {
    void onSelectedGoods(final SearchedGoods goods, Boolean isver);
    void onSelectedMultipleGoods(List<SearchedGoods> listTemp);
    void reOpenVoice();
}

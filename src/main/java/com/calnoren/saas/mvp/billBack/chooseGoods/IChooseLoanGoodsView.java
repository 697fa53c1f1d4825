/*
 * Contract the loan-goods presenter drives: a rebuilt row list, the empty state, the select-all
 * box, the selected count and redraws of changed rows.
 */
package com.calnoren.saas.mvp.billBack.chooseGoods;

import com.sum.adapter.RecyclerDataHolder;
import com.calnoren.saas.mvp.IMVPBaseView;

import java.util.List;

public interface IChooseLoanGoodsView extends IMVPBaseView {
    int REQUEST_EDIT_GOODS_CODE = 257;
    String EXTRA_REPAY_DATE = "repay_date";

    void updateList(List<RecyclerDataHolder> dataHolderList);

    void showEmptyView();

    void updateAllChecked(boolean allChecked);

    void updateSelectedCount(int size);

    void notifyDataChange();
}

/*
 * Pairs a loan-bill goods row with its selection state in two public mutable fields, which
 * ChooseGoodsDataHolder reads and writes directly.
 */
package com.calnoren.saas.mvp.billBack.chooseGoods;

import com.calnoren.saas.pojo.ItemOperateBean;
import com.calnoren.saas.pojo.LoanBillGoodsBean;

/**
 * 选择借货明细的条目: 借货单商品 + 选中状态
 */
public class ChooseGoodsItemBean {

    public LoanBillGoodsBean mGoodsBean;
    public ItemOperateBean mOperateBean;

    public ChooseGoodsItemBean(LoanBillGoodsBean goodsBean, ItemOperateBean operateBean) {
        mGoodsBean = goodsBean;
        mOperateBean = operateBean;
    }
}

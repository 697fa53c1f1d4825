/*
 * Drives a screen that picks goods from a loan bill. requestGoods fetches the loan bill's goods
 * for one warehouse, with an optional search text, and rebuilds the rows so that goods already
 * kept in hasCheckedMap stay checked across searches. Each row reports its toggles back through
 * onGoodsSelectedChanged, and performanceCheckAll applies one state to every shown row; both keep
 * the map, the select-all box and the selected count in step. transformLoanBillGoods2Goods then
 * turns the selections into local Goods records carrying the loan-bill prices and quantities.
 * initParams must run before requestGoods, because the request parameters come from it.
 */
package com.calnoren.saas.mvp.billBack.chooseGoods;

import cn.memedai.okhttp.callback.IHttpListener;

import com.sum.adapter.RecyclerDataHolder;
import com.sum.library.utils.Logger;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.dao.GoodsDao;
import com.calnoren.saas.mvp.IMVPBasePresenter;
import com.calnoren.saas.pojo.ItemOperateBean;
import com.calnoren.saas.pojo.LoanBillGoodsBean;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.service.sync.SyncDataManager;
import com.calnoren.saas.service.sync.task.SyncTaskGoods;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

public class ChooseLoanGoodsPresenter extends IMVPBasePresenter<IChooseLoanGoodsView> implements ChooseGoodsDataHolder.OnGoodsSelectedChangedListener {

    /**
     * Both ids go into every request, where String.valueOf turns a null id into the text "null";
     * customerId is only stored and handed back by getCustomerId.
     */
    private Long warehouseId;
    private Long loanBillId;

    /**
     * Shared select-all state for the rows on screen. mergeCheckedList recomputes it,
     * isAllShowingChecked() rewrites it, and performanceCheckAll sets it directly.
     */
    private boolean isAllShowingChecked = false;

    // 记录已经被选中的商品， key:商品的unitKey， value：包装类 ChooseGoodsItemBean对象
    private HashMap<String, ChooseGoodsItemBean> hasCheckedMap = new HashMap<>();
    // 记录当前显示列表的条目holder
    private List<RecyclerDataHolder> showingHolders = new ArrayList<>();
    private ChooseLoanGoodsModel mModel = new ChooseLoanGoodsModel();
    private Long customerId;

    public void initParams(Long warehouseId, Long loanBillId, Long customerId) {
        this.warehouseId = warehouseId;
        this.loanBillId = loanBillId;
        this.customerId = customerId;
    }

    /**
     * Selections are keyed by unitKey, so rows with the same key share one entry. Unchecking
     * clears select-all at once, but checking sets it only after a full scan; for example, with 3
     * rows of which 2 are checked, checking the third makes the scan succeed and the count shows
     * 3.
     */
    @Override
    public void onGoodsSelectedChanged(boolean isSelected, ChooseGoodsItemBean data) {
        if (isSelected){
            hasCheckedMap.put(data.mGoodsBean.getUnitKey(), data);
            if (isAllShowingChecked()){
                mView.updateAllChecked(true);
            }
        }else{
            hasCheckedMap.remove(data.mGoodsBean.getUnitKey());
            mView.updateAllChecked(false);
        }
        mView.updateSelectedCount(hasCheckedMap.size());
    }

    @Override
    public void detachView() {
        super.detachView();
        cancelRequest();
    }

    public void requestGoods(String queryText) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("loanBillId", String.valueOf(loanBillId));
        params.put("warehouseId", String.valueOf(warehouseId));
        // An empty search text is left out, so the request returns the unfiltered list.
        if (StringUtils.isNotEmpty(queryText)){
            params.put("queryText", queryText);
        }
        mModel.requestLoanBillGoods(params, new IHttpListener<List<LoanBillGoodsBean>>() {
            @Override
            public void onNetworkUnavailable() {
                mView.showTips("当前网络不可用，请稍后重试");
            }

            @Override
            public void onPreExecute() {
                mView.showLoading();
            }

            @Override
            public void onCacheSuccess(List<LoanBillGoodsBean> data, String result) {}

            @Override
            public void onResponseSuccess(List<LoanBillGoodsBean> data) {
                if (data != null && !data.isEmpty()){
                    // Rebuilding from hasCheckedMap keeps selections made under earlier searches,
                    // including ones the new list does not show.
                    showingHolders = mergeCheckedList(data);
                    mView.updateList(showingHolders);
                    mView.updateAllChecked(isAllShowingChecked);
                }else{
                    // A null or empty result clears only the shown rows, so selections in
                    // hasCheckedMap survive a search that matches nothing.
                    showingHolders.clear();
                    mView.showEmptyView();
                }
            }

            @Override
            public void onResponseError(String error, String errorCode) {
                mView.showTips(error);
            }

            @Override
            public void onNetworkError(String error) {
                mView.showTips("网络错误，请稍后重试");
            }

            @Override
            public void onPostExecute() {
                mView.hideLoading();
            }
        });
    }

    /**
     * 检测当前显示列表是否全部选中
     */
    public boolean isAllShowingChecked(){
        // Besides returning the result, this rewrites the shared flag. With no rows shown the loop
        // never runs and both stay true.
        boolean isAllChecked = true;
        isAllShowingChecked = true;
        for (RecyclerDataHolder dataHolder : showingHolders) {
            // The cast holds because showingHolders is only ever assigned lists built by
            // mergeCheckedList.
            ChooseGoodsDataHolder goodsDataHolder = (ChooseGoodsDataHolder)dataHolder;
            if (!goodsDataHolder.getData().mOperateBean.isChecked()){
                isAllChecked = false;
                isAllShowingChecked = false;
                break;
            }
        }
        return isAllChecked;
    }

    /**
     * 全选/取消
     */
    public void performanceCheckAll(boolean isCheckAll) {
        isAllShowingChecked = isCheckAll;
        for (RecyclerDataHolder dataHolder : showingHolders) {
            ChooseGoodsDataHolder goodsDataHolder = (ChooseGoodsDataHolder)dataHolder;
            goodsDataHolder.getData().mOperateBean.setChecked(isCheckAll);
            // Every shown row gets a fresh check time, even rows that were already checked. This
            // time later becomes sortTimestamp in transformLoanBillGoods2Goods.
            goodsDataHolder.getData().mOperateBean.setCheckTime(System.currentTimeMillis());
            String goodsKey = goodsDataHolder.getData().mGoodsBean.getUnitKey();
            if (isCheckAll){
                hasCheckedMap.put(goodsKey, goodsDataHolder.getData());
            }else{
                // Only keys of rows now shown are removed, so selections hidden by the current
                // search stay selected.
                hasCheckedMap.remove(goodsKey);
            }
        }
        mView.updateSelectedCount(hasCheckedMap.size());
        // The rows' beans were changed in place, so the list must be redrawn to show the new check
        // state.
        mView.notifyDataChange();
    }

    public void cancelRequest() {
        mModel.cancelRequest();
    }


    public Long getWarehouseId() {
        return warehouseId;
    }

    public Long getCustomerId() {
        return customerId;
    }

    /**
     * 已选中的借货单中携带的商品数据，并非本地完整Goods信息，这里查询补充完善后得到完整Goods数据
     */
    public List<Goods> transformLoanBillGoods2Goods() {
        long t1 = System.currentTimeMillis();
        List<Goods> goodsList = new ArrayList<>();
        // 记录 哪些商品是没有找到的，如果有商品数据未找到，记录日志，并重新强制同步商品数据
        boolean isAllGoodsFound = true;
        // With nothing selected, this returns an empty list without opening the database.
        if (hasCheckedMap.size() == 0){
            return goodsList;
        }
        GoodsDao goodsDao = DaoSessionUtil.getDaoSession().getGoodsDao();
        // Results follow HashMap order, not the order of checking; sortTimestamp carries the check
        // time for any later ordering.
        for (ChooseGoodsItemBean chooseBean : hasCheckedMap.values()) {
            Goods goods = null;
            Goods tempGoods = goodsDao.getGoodsById(chooseBean.mGoodsBean.getGoodsId() + "");
            if (tempGoods != null){
                // Loan-bill fields are written onto the deepClone result, not onto the record the
                // DAO returned.
                goods = tempGoods.deepClone();
            }
            if (goods != null){
                // 借货单信息
                goods.setLoanBillDetailId(chooseBean.mGoodsBean.getLoanBillDetailId());
                // 借货单中实际价格
                goods.setPkgRealPrice(chooseBean.mGoodsBean.getPkgPrice());
                goods.setMidRealPrice(chooseBean.mGoodsBean.getMidPrice());
                goods.setBaseRealPrice(chooseBean.mGoodsBean.getBasePrice());
                // 记录借货单剩余的数量(单位为基本单位)
                goods.setBaseLeftQuantity(chooseBean.mGoodsBean.getBaseLeftQuantity());
                // 借货单剩余数量的描述
                goods.setLimitQuantityStr(chooseBean.mGoodsBean.getLeftQuantityStr());
                // 借货单价格的描述
                goods.setLimitPriceStr(chooseBean.mGoodsBean.getPriceStr());
                // 记录选中的时间，用于列表排序
                goods.setSortTimestamp(chooseBean.mOperateBean.getCheckTime());
                goodsList.add(goods);
            }else{
                Logger.d("补全商品信息耗时，发现商品不存在 goodsId=" + chooseBean.mGoodsBean.getGoodsId());
                isAllGoodsFound = false;
            }
        }
        // A goods id missing from the local table is dropped from the result. One sync is started
        // after the loop, however many ids were missing.
        if (!isAllGoodsFound){
            startSyncTask();    // 强制同步商品数据
        }
        Logger.d("补全商品信息耗时 time=" + (System.currentTimeMillis() - t1) + "毫秒");
        return goodsList;
    }

    private void startSyncTask() {
        // Each call builds a new manager holding a single goods sync task.
        SyncDataManager syncDataManager = new SyncDataManager();
        syncDataManager.addTask(new SyncTaskGoods())
                .startSync();
    }

    private void sortGoods(List<Goods> realCheckedGoods) {
        if (realCheckedGoods != null && !realCheckedGoods.isEmpty()){
            // Sorts ascending by check time. A pair where either timestamp is null compares as
            // equal.
            Collections.sort(realCheckedGoods, new Comparator<Goods>() {
                @Override
                public int compare(Goods g1, Goods g2) {
                    if (g1.getSortTimestamp() != null && g2.getSortTimestamp() != null){
                        return Long.compare(g1.getSortTimestamp(), g2.getSortTimestamp());
                    }
                    return 0;
                }
            });
        }
    }


    /**
     * For each goods item a new operate bean is made, checked only if its unitKey is in
     * hasCheckedMap. The flag starts true and one unchecked row clears it; for example, rows A and
     * B with only A selected give A checked and the flag false.
     */
    private List<RecyclerDataHolder> mergeCheckedList(List<LoanBillGoodsBean> data) {
        isAllShowingChecked = true;
        List<RecyclerDataHolder> dataHolderList = new ArrayList<>();
        for (LoanBillGoodsBean newGoodsBean : data) {
            ItemOperateBean operateBean = new ItemOperateBean();
            if (isChecked(newGoodsBean.getUnitKey())){
                operateBean.setChecked(true);
                // 已选中的数据复用原始数据
                newGoodsBean = hasCheckedMap.get(newGoodsBean.getUnitKey()).mGoodsBean;
            }else{
                isAllShowingChecked = false;
            }
            ChooseGoodsItemBean bean = new ChooseGoodsItemBean(newGoodsBean, operateBean);
            ChooseGoodsDataHolder dataHolder = new ChooseGoodsDataHolder(bean);
            dataHolder.setOnGoodsSelectedChangedListener(this);
            dataHolderList.add(dataHolder);
        }
        return dataHolderList;
    }

    private boolean isChecked(String loanBillGoodsBeanUnitKey){
        // A goods item without a unitKey can never show as checked.
        if (loanBillGoodsBeanUnitKey == null){
            return false;
        }
        return hasCheckedMap.containsKey(loanBillGoodsBeanUnitKey);
    }

    private String getWarehouseName(Long warehouseId) {
        // Looks up the warehouse by id in the local DAO and returns its name.
        return DaoSessionUtil.getDaoSession().getWarehouseDao().getWarehouse(warehouseId).getName();
    }
}

/*
 * Shared presenter for sale-bill screens. initData stores the current bill and bill type, which
 * checkWarehouseInSelf later uses to look up a warehouse and push its id and name to the view. A
 * voice-search result becomes a local Goods through updateVoiceGoodsToLocalGoods, which reads the
 * goods from the local DAO or, if it is absent, fetches and stores it from the service. syncGoods
 * then copies the matched unit's price, quantity, discount and give quantity onto the goods,
 * writes the unit back into the voice text and hands the goods to the callback. Two
 * shared-preference methods record the first voice use and decide whether the try tag still shows.
 */
package com.calnoren.saas.mvp.bill.salebill;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import androidx.lifecycle.Observer;

import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.MainApplication;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.CommonHandler;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.commons.SharedPreferenceUtil;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.dao.GoodsDao;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.pojo.server.SaleBill;
import com.calnoren.saas.pojo.server.SaleBillDetail;
import com.calnoren.saas.pojo.server.Warehouse;
import com.calnoren.saas.service.CommonService;
import com.selronix.voicerecognized.network.bean.SearchedGoods;
import com.selronix.voicerecognized.network.bean.SearchedRes;

import java.util.List;

public class BaseSaleBillPresenter extends SaleBillContract.PresenterInterface {

    /**
     * Two weeks in milliseconds: 2*7*24*60*60*1000 = 1,209,600,000, which fits in an int; in
     * shouldShowTryTagForVoice it is widened when compared with a long time difference.
     */
    private static final int INTERVAL_SHOW_VOICE_TIME = 2 * 7 * 24 * 60 * 60 * 1000;
    private static final String TAG_VOICE_FIRST_USE_TIME = "tag_voice_first_use_time";
    protected SaleBillContract.View mView;
    protected SaleBill mCurrentSaleBill;

    /**
     * Set only by initData; checkWarehouseInSelf passes it to the warehouse lookup, so initData
     * should run first or the type stays 0.
     */
    protected int mCurrentBillType;

    public BaseSaleBillPresenter(SaleBillContract.View view) {
        super(view);
        this.mView = view;
    }

    @Override
    public void initData(SaleBill saleBill, int currentBillType) {
        this.mCurrentSaleBill = saleBill;
        this.mCurrentBillType = currentBillType;
    }

    @SuppressLint("HandlerLeak")
    @Override
    public void updateVoiceGoodsToLocalGoods(SearchedRes searchedRes, SearchedGoods searchedGoods, Observer<Goods> callback) {
        // The searched id is turned into a string key because both the DAO lookup and the service
        // call take it in that form.
        String goodsId = String.valueOf(searchedGoods.getId());
        GoodsDao goodsDao = DaoSessionUtil.getDaoSession().getGoodsDao();
        Goods loadedGoods = goodsDao.getGoodsById(goodsId);
        // On a local miss the goods is fetched remotely, and syncGoods runs inside the handler's
        // handleMessage; when the goods is found locally, syncGoods runs directly in this call.
        if (loadedGoods == null) {
            CommonService.getInstance().getGoodsById(goodsId, new CommonHandler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == CommonService.GETGOODSBYID_OK) {
                        Goods remoteGoods = (Goods) msg.obj;
                        // The fetched goods is stored before syncing, so the next search for the
                        // same id is answered from the local DAO.
                        goodsDao.insertOrReplace(remoteGoods);

                        syncGoods(remoteGoods, searchedRes, searchedGoods, callback);

                    } else {
                        // For any other message result the user sees a network-error toast, and
                        // the callback is never called.
                        ToastUtils.showShort(R.string.toast_net_work_error);
                    }
                }
            });
        } else {
            syncGoods(loadedGoods, searchedRes, searchedGoods, callback);
        }
    }

    /**
     * 绑定 特价商品 和 SpecialPriceBean
     *
     * @param finalGoods
     * @param searchedGoods
     */
    private void wrapperSpecialGoods(Goods finalGoods, SearchedGoods searchedGoods) {
        if (null == searchedGoods || null == finalGoods) {
            return;
        }
        // Only special-price results change the goods; the special-price info is serialised to
        // JSON and parsed back as Goods.SpecialPriceBean, so fields carry over by matching names.
        if (searchedGoods.isSpecialPrice() && null != finalGoods) {
            finalGoods.setSpecialPrice(true);
            Gson gson = new Gson();
            String specialPriceInfoJson = gson.toJson(searchedGoods.getSpecialPriceInfo());
            Goods.SpecialPriceBean specialPriceBean = gson.fromJson(specialPriceInfoJson, Goods.SpecialPriceBean.class);

            finalGoods.setSpecialPriceBean(specialPriceBean);
        }
    }

    private void syncGoods(Goods finalGoods, SearchedRes searchedRes, SearchedGoods searchedGoods, Observer<Goods> callback) {

        // Special-price data is applied first, whichever unit matched below.
        wrapperSpecialGoods(finalGoods, searchedGoods);


        /**
         * 服务器返回的 quantity 可能为整箱，也可能为单瓶，所以这儿用 pkg 和 base 做了判断
         * 服务器返回的 guidePriceDiscount,guidePrice,realPrice 是对应 Unit 的，也就是 matchedUnitName
         */

        finalGoods.setDisPlayProductDate(searchedGoods.getProductionDate());

        // An empty matched unit, or one equal to neither the package nor the middle unit name,
        // falls back to the base unit, and that base name is what gets written to the voice text.
        String matchedUnitName = searchedGoods.getMatchedUnitName();
        if (StringUtils.isEmpty(matchedUnitName)) {
            matchedUnitName = finalGoods.getBaseUnitName();

            updateGoodsBaseInfo(finalGoods, searchedGoods);
        } else {
            // Example: with matched unit equal to the package unit, realPrice 12 and quantity 3,
            // the package original and real prices become 12, the package quantity 3 and the
            // package subtotal 12*3 = 36.
            if (matchedUnitName.equals(searchedGoods.getPkgUnitName())) {
                finalGoods.setPkgOrigPrice(searchedGoods.getRealPrice());
                finalGoods.setPkgRealPrice(searchedGoods.getRealPrice());
                finalGoods.setPkgQuantity(searchedGoods.getQuantity());
                finalGoods.setPkgGuidePrice(searchedGoods.getGuidePrice());
                finalGoods.setPkgDiscount(searchedGoods.getGuidePriceDiscount());
                // A zero real price marks the line as free: the quantity moves to the give
                // quantity and the sale quantity becomes null, so the subtotal check below is
                // skipped.
                if (Utils.isZero(searchedGoods.getRealPrice())) {
                    finalGoods.setPkgGiveQuantity(searchedGoods.getQuantity());
                    finalGoods.setPkgQuantity(null);
                }
                if (finalGoods.getPkgQuantity() != null && finalGoods.getPkgRealPrice() != null) {
                    finalGoods.setPkgSubAmounte(Utils.multiply(finalGoods.getPkgRealPrice(), finalGoods.getPkgQuantity()));
                }
            } else if (matchedUnitName.equals(searchedGoods.getMidUnitName())) {
                finalGoods.setMidOrigPrice(searchedGoods.getRealPrice());
                finalGoods.setMidRealPrice(searchedGoods.getRealPrice());
                finalGoods.setMidQuantity(searchedGoods.getQuantity());
                finalGoods.setMidGuidePrice(searchedGoods.getGuidePrice());
                finalGoods.setMidDiscount(searchedGoods.getGuidePriceDiscount());
                if (Utils.isZero(searchedGoods.getRealPrice())) {
                    finalGoods.setMidGiveQuantity(searchedGoods.getQuantity());
                    finalGoods.setMidQuantity(null);
                }
                if (finalGoods.getMidQuantity() != null && finalGoods.getMidRealPrice() != null) {
                    finalGoods.setMidSubAmounte(Utils.multiply(finalGoods.getMidRealPrice(), finalGoods.getMidQuantity()));
                }
            } else {
                matchedUnitName = finalGoods.getBaseUnitName();
                updateGoodsBaseInfo(finalGoods, searchedGoods);
            }
        }

        //售卖单 语音识别返回unitName
        searchedRes.getVoiceText().setUnit(matchedUnitName);
        if (callback != null) {
            callback.onChanged(finalGoods);
        }
    }

    /**
     * Same mapping as the package and middle branches, for base-unit fields; for example realPrice
     * 0 and quantity 2 give baseGiveQuantity 2, baseQuantity null and no base subtotal.
     */
    private void updateGoodsBaseInfo(Goods finalGoods, SearchedGoods searchedGoods) {
        finalGoods.setBaseOrigPrice(searchedGoods.getRealPrice());
        finalGoods.setBaseRealPrice(searchedGoods.getRealPrice());
        finalGoods.setBaseQuantity(searchedGoods.getQuantity());
        finalGoods.setBaseGuidePrice(searchedGoods.getGuidePrice());
        finalGoods.setBaseDiscount(searchedGoods.getGuidePriceDiscount());
        if (Utils.isZero(searchedGoods.getRealPrice())) {
            finalGoods.setBaseGiveQuantity(searchedGoods.getQuantity());
            finalGoods.setBaseQuantity(null);
        }
        if (finalGoods.getBaseQuantity() != null && finalGoods.getBaseRealPrice() != null) {
            finalGoods.setBaseSubAmounte(Utils.multiply(finalGoods.getBaseRealPrice(), finalGoods.getBaseQuantity()));
        }

    }

    @Override
    public void checkWarehouseInSelf(Long warehouseId) {
        // A null or non-positive id returns without touching the view; a positive id that the
        // service cannot resolve clears the view's warehouse to a null id and an empty name.
        if (warehouseId != null && warehouseId > 0) {
            Warehouse warehouse = CommonService.getInstance().getWarehouse(warehouseId, mCurrentBillType);
            if (warehouse != null) {
                mView.updateWareHouseInfo(warehouse.getId(), warehouse.getName());
            } else {
                mView.updateWareHouseInfo(null, "");
            }
        }
    }

    @Override
    public void submitBill(String customer, String salesMan, String remark, String deptId, String treaty, String linkman, String amounts) {

    }

    @Override
    public List<Long> deleteDetailAttachment(Long detailAttachmentNum) {
        return null;
    }

    @Override
    public void redDash(String billNo, Handler handler) {

    }

    @Override
    public boolean hasDraft() {
        return false;
    }

    @Override
    public void deleteBill() {

    }

    @Override
    public void modifyBill() {

    }

    @Override
    public void print() {

    }

    @Override
    public void initBill() {

    }

    @Override
    public void clearBill() {

    }

    @Override
    public Long getNewDetailAttachmentNum() {
        return null;
    }

    @Override
    public void getWareHouseInfo(SaleBill currentSaleBill, int billType) {

    }

    @Override
    public void onPushClick(SaleBill saleBill, List<SaleBillDetail> goodsList) {

    }

    @Override
    public boolean shouldShowTryTagForVoice() {
        // A stored value of 0, the default when nothing has been saved, means voice has not been
        // used yet, so the tag shows.
        long firstUseTime = SharedPreferenceUtil.getLong(MainApplication.getContext(), TAG_VOICE_FIRST_USE_TIME, 0);
        if (firstUseTime == 0) {
            return true;
        }
        // The tag shows while less than two weeks have passed since first use; for example first
        // use 1,000,000,000 ms ago gives true and 1,300,000,000 ms ago gives false.
        if (System.currentTimeMillis() - firstUseTime < INTERVAL_SHOW_VOICE_TIME) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void setVoiceFirstUserTime() {
        long firstUseTime = SharedPreferenceUtil.getLong(MainApplication.getContext(), TAG_VOICE_FIRST_USE_TIME, 0);
        // Only the first call stores a timestamp, so later calls keep the original time and the
        // two-week window is not restarted.
        if (firstUseTime == 0) {
            SharedPreferenceUtil.putLong(MainApplication.getContext(), TAG_VOICE_FIRST_USE_TIME, System.currentTimeMillis());
        }

    }
}

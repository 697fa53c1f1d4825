/*
 * Manages a sale bill stored in the local database: the constructor opens the promotion-detail,
 * detail and bill DAOs from the shared session, and the warehouse and push methods work against
 * the server. A push copies the detail lines, drops special-price lines, fills the operator fields
 * from the cached user, attaches promotion details, then validates and numbers the lines before
 * posting a PushBill. The local promotion details, detail rows and draft bill are deleted, and the
 * view closed, only after the server reports success. New attachment numbers continue from the
 * highest one stored locally.
 */
package com.calnoren.saas.mvp.bill.salebill;

import android.text.TextUtils;

import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.MainApplication;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.commons.JsonUtils;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.okhttp.AbstractResult;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.dao.DaoSession;
import com.calnoren.saas.dao.SaleBillDao;
import com.calnoren.saas.dao.SaleBillDetailDao;
import com.calnoren.saas.dao.SalePromotionDetailDao;
import com.calnoren.saas.mvp.MainCallBack;
import com.calnoren.saas.mvp.bill.PushBillManager;
import com.calnoren.saas.pojo.server.PushBill;
import com.calnoren.saas.pojo.server.SaleBill;
import com.calnoren.saas.pojo.server.SaleBillDetail;
import com.calnoren.saas.pojo.server.SalePromotionDetail;
import com.calnoren.saas.ui.PushBillDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 销售单据本地化管理类
 */


public class SaleBillLocalPresenter extends BaseSaleBillPresenter {
    private SaleBillDetailDao mSaleBillDetailDao; // 销售单详情
    private SaleBillDao mSaleBillDao; // 销售单
    private SalePromotionDetailDao salePromotionDetailDao;

    public SaleBillLocalPresenter(SaleBillContract.View mView) {
        super(mView);
        initDao();
    }

    /**
     * Called from the constructor, so all three DAOs are set before any other method runs; they
     * all come from the same DaoSession.
     */
    private void initDao() {
        DaoSession mSession = DaoSessionUtil.getDaoSession();
        this.salePromotionDetailDao = mSession.getSalePromotionDetailDao();
        this.mSaleBillDetailDao = mSession.getSaleBillDetailDao();
        this.mSaleBillDao = mSession.getSaleBillDao();
    }

    /**
     * 获取本次操作应该有的附件编号
     */
    @Override
    public Long getNewDetailAttachmentNum() {
        // The stored maximum plus one, e.g. a maximum of 7 gives 8; because it is read from the
        // database each time, two calls with nothing saved in between return the same number.
        return salePromotionDetailDao.getMaxDetailAttachmentNum() + 1;
    }

    @Override
    public void getWareHouseInfo(final SaleBill saleBill, int mCurrentBillType) {
        if (saleBill == null) return;

        HashMap<String, String> params = new HashMap<>();

        params.put("warehouseId", String.valueOf(saleBill.getWarehouseId()));

        // Type "1" is sent only for the normal bill type; every other type sends "2".
        params.put("type", mCurrentBillType == Constants.BillType.NORMAL.getValue() ? "1" : "2");//仓库类型

        // Kept as the id that was sent, so the error and empty-response paths check this id rather
        // than one the response may write into the bill.
        final Long wareHouseId = saleBill.getWarehouseId();
        HttpUtils.post(Api.ACTION.getStaffWarehouse, params, new MainCallBack() {
            @Override
            public void onError(Call call, Exception e) {
                // A network error falls back to checking the bill's own warehouse.
                checkWarehouseInSelf(wareHouseId);
            }

            @Override
            public void onResponseBack(ResultRsp res) {
                // A failed result leaves the bill unchanged and runs no check.
                if (res.isResult()) {
                    String retData = res.getRetData() == null ? "" : res.getRetData().toString();
                    if (StringUtils.isNotEmpty(retData)) {
                        try {
                            JSONObject retObj = new JSONObject(retData);
                            Long warehouseId = JsonUtils.getLong(retObj, "id");
                            String warehouseName = JsonUtils.getString(retObj, "name");
                            // Only a non-blank name lets the server's warehouse replace the bill's
                            // id and name and be checked; a blank name runs no check.
                            if (!TextUtils.isEmpty(warehouseName)) {
                                saleBill.setWarehouseName(warehouseName);
                                saleBill.setWarehouseId(warehouseId);
                                //-----------校验当前仓库与服务器返回的仓库ID是否一致
                                checkWarehouseInSelf(warehouseId);
                            }
                        } catch (JSONException e) {
                            // A parse error only logs, with no check run.
                            e.printStackTrace();
                        }
                    } else {
                        checkWarehouseInSelf(wareHouseId);
                    }
                }
            }
        });
    }

    /**
     * 点击推送按钮
     */
    @Override
    public void onPushClick(final SaleBill saleBill, final List<SaleBillDetail> listSaleBillDetails) {
        if (saleBill == null || listSaleBillDetails == null || listSaleBillDetails.isEmpty()) {
            mView.showTips("单据为空");
            return;
        }
        //使用原始数据的副本
        List<SaleBillDetail> details = Utils.deepCopy(listSaleBillDetails);
        // 特价商品
        List<SaleBillDetail> listSpecialItem = new ArrayList<>();
        for (SaleBillDetail item : details) {
            if (item.isSpecialPrice()) {
                listSpecialItem.add(item);
            }
        }
        if (!listSpecialItem.isEmpty()) {
            details.removeAll(listSpecialItem);
        }
        // Empty here means every line was special-price, e.g. two lines that are both special
        // leave nothing to push.
        if (details.isEmpty()) {
            mView.showTips("暂不支持推送特价促销商品，请删除后重新推送");
            return;
        }


        // The bill now carries the filtered copy, not the caller's list.
        saleBill.setDetails(details);

        //填充推送人信息
        saleBill.setWorkOperName(AppCache.getInstance().getUser().getRealname());
        saleBill.setWorkOperPhone(AppCache.getInstance().getUser().getUsername());
        saleBill.setWorkOperId(AppCache.getInstance().getUser().getId());
        updateDetailsInfo4Push(saleBill);
        // 设置推送的促销明细
        PushBillManager.getInstance().setPromotionDetailsForPush(salePromotionDetailDao, saleBill, details);
        // 检查推送的详情是否合法
        if (!checkPushDetail(details)) {
            return;
        }
        // 推送的状态和类型
        PushBill pushBill = new PushBill(PushBill.PushState.STATE_PUSHED,
                PushBill.PushBillType.TYPE_FACE).toPushBill(saleBill);

        pushBill.setId(null);

        // No form parameters are sent; the body is pushBill, and the loading indicator is shown in
        // onBefore and hidden in onAfter.
        HttpUtils.postNew(Api.ACTION.ADD_PUSHBILL, null, new AbstractResult(MainApplication.getContext()) {
            @Override
            public void onBefore(Request request) {
                mView.showLoading();
            }

            @Override
            public void onFailure(Call call, Exception e) {
                mView.showTips("请求失败，请稍后重试");
            }

            @Override
            public void onAfter() {
                mView.hideLoading();
            }

            @Override
            public void onResponse(ResultRsp resultRsp) {
                String info = resultRsp.getInfo();
                if (!resultRsp.isResult()) {
                    mView.showTips(info);
                } else {
                    mView.showTips("推送成功");

                    // 清空单据和明细的本地数据
                    clearBillData(saleBill, listSaleBillDetails);

                    // The returned data is parsed as a long id and passed on with the current bill
                    // type.
                    if (resultRsp.getRetData() != null) {
                        PushBillDetailActivity.getPushBillDetailIntent(MainApplication.getContext(),
                                Utils.parseLong(resultRsp.getRetData().toString()), mCurrentBillType);
                    }
                    // The view exits after any successful push, whether or not an id came back.
                    mView.exit();
                }
            }
        }, null, false, pushBill);
    }

    /**
     * 功能：检测推送的销售明细是否合法，并设置序号
     */
    private boolean checkPushDetail(List<SaleBillDetail> details) {
        // Numbering starts at 1 and rises only after a line passes, e.g. three valid lines get 1,
        // 2, 3; the first rejected line ends the loop, so earlier lines keep their new seq.
        int seq = 1;
        for (SaleBillDetail item : details) {
            item.setSeq(seq);

            // 校验是否存在还货商品
            if (item.getIsBack() != null && item.getIsBack() == 1) {
                mView.showTips("暂不支持推送还货商品，请删除后重新推送");
                return false;
            }

            // 校验是否存在退货商品
            if (item.getGoodState() != null && item.getGoodState() == SaleBillDetail.GoodState.REJECT.getValue()) {
                mView.showTips("暂不支持推送退货商品，请删除后重新推送");
                return false;
            }

            SalePromotionDetail salePromotionDetail = item.getSalePromotionDetail();
            // The cost-contract check applies only when the line has an attachment number and its
            // promotion detail has the flag set; a value of 1 rejects the whole push.
            if (item.getDetailAttachmentNum() != null && salePromotionDetail != null && salePromotionDetail.getIsCostcontract() != null) {
                if (salePromotionDetail.getIsCostcontract() == 1) {
                    mView.showTips("暂不支持推送费用合同，请删除后重新推送");
                    return false;
                }
            }
            seq++;
        }
        return true;
    }

    /**
     * 清空单据和明细的本地数据
     */
    private void clearBillData(SaleBill saleBill, List<SaleBillDetail> listSaleBillDetails) {
        if (saleBill == null || listSaleBillDetails == null || listSaleBillDetails.isEmpty()) {
            return;
        }
        // 删除促销单明细
        deleteSalePromotionDetail(listSaleBillDetails);
        // 删除销售单明细
        deleteSaleDetail(listSaleBillDetails);
        // 删除销售单
        if (saleBill.getLid() != null) {
            mSaleBillDao.deleteDraftByLid(saleBill.getLid());
        }
    }

    /**
     * 删除销售单促销明细
     */
    private void deleteSalePromotionDetail(List<SaleBillDetail> saleBillDetails) {
        if (saleBillDetails == null || saleBillDetails.isEmpty()) {
            return;
        }
        for (SaleBillDetail item : saleBillDetails) {
            Long detailAttachmentNum = item.getDetailAttachmentNum();
            // Each line's attachment number is passed as is, null included.
            salePromotionDetailDao.deleteByDetailAttachmentNum(detailAttachmentNum);
        }
    }

    /**
     * 删除销售单明细
     */
    private void deleteSaleDetail(List<SaleBillDetail> saleBillDetails) {
        if (saleBillDetails == null) {
            return;
        }
        for (SaleBillDetail item : saleBillDetails) {
            // Null lines and lines without a local id were never stored, so they are skipped.
            if (item == null || null == item.getLid()) {
                continue;
            }
            mSaleBillDetailDao.deleteByKey(item.getLid());
        }
    }

    /**
     * 删除附件编号对应的促销明细
     */
    @Override
    public List<Long> deleteDetailAttachment(Long detailAttachmentNum) {
        // Returns whatever list the DAO produces for the removed rows.
        return salePromotionDetailDao.deleteByDetailAttachmentNum(detailAttachmentNum);
    }

}

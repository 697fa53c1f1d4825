/*
 * Submits stock-take reports to the server and builds local red-dash drafts. addStockReport clears
 * unit fields on the report's details and posts the report. It answers a CommonHandler with
 * ADDSTOCKREPORT_OK, ADDSTOCKREPORT_ERROR, or Integer.MIN_VALUE for network problems.
 * copyOnRedDashed deep-copies a report and its details through a JSON round trip, resets the copy
 * as a new draft and inserts it, but refuses while a draft with details already exists. The
 * red-remark check and the red-dash request are delegated to SaleBillService.
 */
package com.calnoren.saas.service;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.MainApplication;
import com.calnoren.saas.commons.CommonHandler;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.commons.JsonUtils;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.okhttp.AbstractResult;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.dao.StockReportDao;
import com.calnoren.saas.dao.StockReportDetailDao;
import com.calnoren.saas.pojo.server.StockReport;
import com.calnoren.saas.pojo.server.StockReportDetail;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONObject;

/**
 * <pre>
 * 库存盘点
 */
public class StockReportService {

    private static StockReportService mInstance;
    /**
     * The DAOs are taken when the singleton is first built, so DaoSessionUtil's session must be
     * ready before the first getInstance call.
     */
    private StockReportDao stockReportDao = DaoSessionUtil.getDaoSession().getStockReportDao();
    private StockReportDetailDao stockReportDetailDao = DaoSessionUtil.getDaoSession().getStockReportDetailDao();
    //新增 成功
    public static final int ADDSTOCKREPORT_OK =  1;
    //新增失败
    public static final int ADDSTOCKREPORT_ERROR =  2;

    private StockReportService() {
    }

    /**
     * 返回一个单例
     *
     * @return
     */
    public static StockReportService getInstance() {
        if (mInstance == null) {
            mInstance = new StockReportService();
        }
        return mInstance;
    }

    /**
     * 新增库存盘点信息
     *
     * @param stockReport
     * @param handler
     */
    public void addStockReport(StockReport stockReport, final CommonHandler handler) {

        // No network gives Integer.MIN_VALUE with no text, and the report is neither modified nor
        // sent.
        if (!Utils.checkNetWork(MainApplication.getContext())) {
            Message msg = Message.obtain();
            msg.what = Integer.MIN_VALUE;
            handler.sendMessage(msg);
            return;
        }

        // Fields are cleared on the caller's own StockReport and detail objects before posting, so
        // the caller's copy loses this unit data even if the request then fails.
        removeGossip(stockReport);
        HttpUtils.post(Api.ACTION.ADDSTOCKREPORT, new AbstractResult(MainApplication.getContext()) {

            @Override
            public void onResponse(ResultRsp rsp) {
                Message msg = Message.obtain();
                try {
                    // what is set first and may be overwritten by the catch. A non-empty info
                    // stays in obj either way.
                    if (rsp.isResult()) {
                        msg.what = ADDSTOCKREPORT_OK;
                    } else {
                        msg.what = ADDSTOCKREPORT_ERROR;
                    }
                    String info = rsp.getInfo();
                    if (StringUtils.isNotEmpty(info)) {
                        msg.obj = info;
                    }
                    // A reply whose retData is not a JSON object, or has no id, makes this throw,
                    // so even a successful result is then reported as ADDSTOCKREPORT_ERROR.
                    // Example: result true with retData holding only currTime gives what 2, info
                    // in obj and no bundle.
                    JSONObject retData = (JSONObject) rsp.getRetData();
                    // currTime falls back to an empty string when missing, unlike id, which must
                    // be present.
                    String currTime = JsonUtils.getString(retData, "currTime", "");
                    Long stockReportId = retData.getLong("id");

                    Bundle b = new Bundle();

                    b.putString("currTime", currTime);
                    b.putLong("id", stockReportId);
                    msg.setData(b);
                } catch (Exception e) {
                    msg.what = ADDSTOCKREPORT_ERROR;
                } finally {
                    // Sending in finally gives exactly one message for each response, whichever
                    // branch ran.
                    handler.sendMessage(msg);
                }
            }

            // Transport failures are reported to the handler as Integer.MIN_VALUE, like no
            // network, since they carry no server text for ADDSTOCKREPORT_ERROR's msg.obj.
            @Override
            public void onFailure(Call call, Exception e) {
                Message msg = Message.obtain();
                msg.what = Integer.MIN_VALUE;
                handler.sendMessage(msg);
            }

            @Override
            public void onBefore(Request request) {

            }
        }, stockReport);
    }

    /**
     * <pre>
     * 去除服务端不需要的列
     */
    private void removeGossip(StockReport report) {
        List<StockReportDetail> detailsList = report.getDetail();
        if (detailsList == null || detailsList.isEmpty()) {
            return;
        }

        for (StockReportDetail detail : detailsList) {
            // Only these unit fields are nulled; quantities and all other values are left as they
            // are.
            detail.setUnitFactor(null);
            detail.setMidUnitFactor(null);
            StockReportDetail.Purchase pur = detail.getPurchase();
            if (pur != null) {
                pur.setPkgUnit(null);
                pur.setMidUnit(null);
                pur.setBaseUnit(null);
            }

            List<StockReportDetail.Stock> stock = detail.getStock();
            if (stock != null && !stock.isEmpty()) {
                removeGossip(stock);
            }
        }
    }

    /**
     * <pre>
     * 去除表体库存不需要的数据
     */
    private void removeGossip(List<StockReportDetail.Stock> stockList) {
        for (StockReportDetail.Stock stock : stockList) {
            stock.setBaseUnit(null);
            stock.setMidUnit(null);
            stock.setPkgUnit(null);
        }
    }

    /**
     * <pre>
     * 红冲
     */
    public boolean copyOnRedDashed(int billType, StockReport report, List<StockReportDetail> detailList) {
        // Refuses an empty detail list, and refuses while a draft with details exists, so such a
        // draft is not replaced by this method. Otherwise deleteDraft runs before the copy is
        // stored.
        if (detailList == null || detailList.isEmpty()) {
            return false;
        }
        if (hasDraftDetailList()) {
            return false;
        }
        stockReportDao.deleteDraft();

        // 复制数据
        List<StockReportDetail> list = cloneStockReportDetailList(detailList);
        StockReport newReport = cloneStockReport(report);

        retsetStockReport(newReport);
        // The report is inserted first so that the id the insert assigns can be written into each
        // detail's stockRportId. With the steps in the other order, the details would be linked to
        // a null id.
        stockReportDao.insert(newReport);

        retsetStockReportDetailList(list, newReport);
        // insertInTx stores all details in one transaction.
        stockReportDetailDao.insertInTx(list);

        return true;
    }

    /**
     * <pre>
     * 重置stock
     */
    private void retsetStockReport(StockReport newReport) {
        if (newReport == null) {
            return;
        }

        // Clearing id makes insert create a new row rather than target the source report's key.
        // The copy also starts with redFlag 0 and no serid.
        newReport.setId(null);
        newReport.setRedFlag(0);
        newReport.setSerid(null);

        // Operation time and submit time both get the same current moment, formatted as yyyy-MM-dd
        // HH:mm:ss.
        Date date = Utils.getTodayDate();
        newReport.setOperTime(Utils.parseDate(date, "yyyy-MM-dd HH:mm:ss"));
        newReport.setSubmitTime(Utils.parseDate(date, "yyyy-MM-dd HH:mm:ss"));
        newReport.setBillState(Constants.BillState.DRAFT.getValue());
        // A fresh bill number for the stock-report type and a new UUID keep the copy distinct from
        // the source bill.
        String billNo = Utils.getSeq(Constants.BillType.STOCK_REPORT.getValue());
        newReport.setBillNo(billNo);
        newReport.setUuid(Utils.getUUID());
    }

    /**
     * <pre>
     * 还原表体列表
     */
    private void retsetStockReportDetailList(List<StockReportDetail> list, StockReport newReport) {
        if (newReport == null) {
            return;
        }

        if (list == null || list.isEmpty()) {
            return;
        }

        for (StockReportDetail detail : list) {
            // Clearing each detail id lets insertInTx create new rows, and each copy is relinked
            // to the new report.
            detail.setId(null);
            detail.setStockRportId(newReport.getId());
        }
    }

    /**
     * <pre>
     * 对象复制
     */
    private List<StockReportDetail> cloneStockReportDetailList(List<StockReportDetail> detailList) {
        if (detailList == null || detailList.isEmpty()) {
            // Returns null rather than an empty list for no input. copyOnRedDashed checks for this
            // first, so it never reaches this case.
            return null;
        }

        List<StockReportDetail> newList = new ArrayList<StockReportDetail>();

        for (StockReportDetail detail : detailList) {
            StockReportDetail newDetail = cloneStockReportDetail(detail);
            newList.add(newDetail);
        }

        return newList;
    }

    /**
     * <pre>
     * 深层拷贝
     */
    private StockReport cloneStockReport(StockReport report) {
        Type retType = new TypeToken<StockReport>() {
        }.getType();
        // The report is serialized and rebuilt from JSON, so resetting the copy does not alter the
        // source report.
        String tempJson = Utils.objToJson(report);
        StockReport newReport = (StockReport) Utils.jsonToObj(tempJson, retType);
        return newReport;
    }

    /**
     * Copies one detail by serializing and rebuilding it, the same way cloneStockReport copies the
     * header.
     */
    public StockReportDetail cloneStockReportDetail(StockReportDetail detail) {
        Type retType = new TypeToken<StockReportDetail>() {
        }.getType();
        String tempJson = Utils.objToJson(detail);
        StockReportDetail detail2 = (StockReportDetail) Utils.jsonToObj(tempJson, StockReportDetail.class);
        return detail2;
    }

    /**
     * <pre>
     *      库存盘点新增页面，判断是否有草稿
     *      return: true 有草稿   false 无草稿
     */
    public boolean hasDraftDetailList() {
        List<StockReportDetail> detailList = null;
        StockReport draft = getDraft();

        if (draft != null) {
            // A draft counts only if it has at least one detail row; a draft header with no
            // details gives false.
            detailList = stockReportDetailDao.findByStockRportId(draft.getId());
        }

        if (detailList == null || detailList.isEmpty()) {
            return false;
        } else {
            return true;
        }
    }

    public StockReport getDraft() {
        StockReport report = null;
        List<StockReport> stockReportList;
        stockReportList = stockReportDao.findByBillState(Constants.BillState.DRAFT.getValue());
        if (stockReportList != null && !stockReportList.isEmpty()) {
            // If several reports are in draft state, the first one returned by findByBillState is
            // used.
            report = stockReportList.get(0);
        }
        return report;
    }

    /**
     * 是否在备注红冲
     *
     * @param _remark
     * @param context
     * @return
     */
    public boolean isRedRemark(TextView _remark, Activity context) {
        // Delegates to SaleBillService, so stock reports share the sale bills' red-remark check.
        return SaleBillService.getInstance().isRedRemark(_remark, context);
    }

    /**
     * 进行红冲
     *
     * @param _billId
     * @param _billType
     * @param dashedReason
     * @param handler
     */
    public void redDash(Long _billId, int _billType, String dashedReason, Handler handler) {
        // Delegates to SaleBillService, which sends the red-dash request and answers on the given
        // handler.
        SaleBillService.getInstance().redDash(_billId, _billType, dashedReason, handler);
    }

}

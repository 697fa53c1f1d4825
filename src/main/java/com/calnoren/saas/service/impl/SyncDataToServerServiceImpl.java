/*
 * Uploads locally saved sale bills and pending visit records to the server, then reports the
 * overall result through an optional Handler. start checks the network and runs excute on an IO
 * thread. excute loads each bill type in a fixed order and runs processSaleBill to prepare the
 * details, then syncData to post each bill. syncData builds the payment accounts and promotion
 * details, clears local-only fields, posts the bill and, on success, stores the server id, time
 * and submitted state. The shared post, response and success counters decide which message
 * SendMessage sends.
 */
package com.calnoren.saas.service.impl;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import androidx.core.app.ActivityCompat;

import com.sum.library.utils.TaskExecutor;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.commons.JsonUtils;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.event.EventTrackHelper;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.dao.SaleBillDao;
import com.calnoren.saas.dao.SaleBillDetailDao;
import com.calnoren.saas.dao.SalePromotionDetailDao;
import com.calnoren.saas.dao.VisitRecordDao;
import com.calnoren.saas.pojo.GoodsTasteDetail;
import com.calnoren.saas.pojo.server.Account;
import com.calnoren.saas.pojo.server.ConsumerVisitRecord;
import com.calnoren.saas.pojo.server.SaleBill;
import com.calnoren.saas.pojo.server.SaleBillDetail;
import com.calnoren.saas.pojo.server.SalePromotionDetail;
import com.calnoren.saas.service.SaleBillService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SyncDataToServerServiceImpl {
    private static final int TIMER = 100;
    private static final String TAG = "SyncDataToServerServiceImpl";
    private Context context;
    private SaleBillDao saleBillDao;
    private SaleBillDetailDao saleBillDetailDao;
    private VisitRecordDao visitRecordDao;
    private SalePromotionDetailDao salePromotionDetailDao;
    private Handler mSyncHandler;
    /**
     * Reused for every bill: syncData clears and refills this one list for each bill before
     * attaching it with setAccounts.
     */
    List<Account> listAccounts = new ArrayList<Account>();
    /**
     * These counters only move when a Handler was given, and nothing in the class resets them.
     * SendMessage compares them to choose the result message.
     */
    private int postCount = 0;
    private int responseCount = 0;
    private int successCount = 0;

    /**
     * Without a Handler the counters stay at zero and SendMessage sends nothing, so the upload
     * runs with no result reported.
     */
    public SyncDataToServerServiceImpl(Context context) {
        this.context = context;
        saleBillDao = DaoSessionUtil.getDaoSession().getSaleBillDao();
        saleBillDetailDao = DaoSessionUtil.getDaoSession().getSaleBillDetailDao();
        visitRecordDao = DaoSessionUtil.getDaoSession().getVisitRecordDao();
        salePromotionDetailDao = DaoSessionUtil.getDaoSession().getSalePromotionDetailDao();
    }

    /**
     * The handler receives a Constants.SyncBillState value in Message.what once a result can be
     * decided.
     */
    public SyncDataToServerServiceImpl(Context context, Handler handler) {
        this.context = context;
        saleBillDao = DaoSessionUtil.getDaoSession().getSaleBillDao();
        saleBillDetailDao = DaoSessionUtil.getDaoSession().getSaleBillDetailDao();
        visitRecordDao = DaoSessionUtil.getDaoSession().getVisitRecordDao();
        salePromotionDetailDao = DaoSessionUtil.getDaoSession().getSalePromotionDetailDao();
        this.mSyncHandler = handler;
    }

    /**
     * Must run before syncData, because syncData reads getDetails to collect promotion details.
     * Details are numbered from 0 in load order and stamped with the current user's cid.
     */
    private void processSaleBill(List<SaleBill> bills) {
        for (SaleBill saleBill : bills) {
            List<SaleBillDetail> details = saleBillDetailDao.loadByLbillId(saleBill.getLid());

            int seq = 0;
            int billType = saleBill.getType();
            for (SaleBillDetail detail : details) {
                detail.setSeq(seq);
                detail.setCid(AppCache.getInstance().getUser().getCid());
                updateDetailHttpParams(detail, billType);
                seq++;
            }
            saleBill.setDetails(details);
        }
    }

    /**
     * Taking the absolute value first means an amount already stored as negative is not flipped
     * back: a quantity of 3 or -3 both become -3.
     */
    private void updateDetailHttpParams(SaleBillDetail detail, int billType) {
        // Rejected goods on normal and order bills are posted with negative quantity and amount
        if ((billType == Constants.BillType.NORMAL.getValue() || billType == Constants.BillType.ORDER.getValue()) && detail.getGoodState().intValue() == SaleBillDetail.GoodState.REJECT.getValue()) {
            if (detail.getQuantity() != null) {
                detail.setQuantity(Utils.getAbsDouble(detail.getQuantity()) * -1);
            }
            if (detail.getSubAmount() != null) {
                detail.setSubAmount(Utils.getAbsDouble(detail.getSubAmount()) * -1);
            }
        }
        // The attachment number is cleared after the taste details are adjusted.
        // setPromotionDetails later skips details whose number is null, so a detail with number 0
        // gets no promotion lookup.
        updateTasteDetailHttpParams(detail.getGoodsTasteDetail(), detail, billType);
        updateDetailAttachmentNum(detail);
    }

    private void updateDetailAttachmentNum(SaleBillDetail detail) {
        // An attachment number of 0 is sent as null
        if (detail.getDetailAttachmentNum() != null && detail.getDetailAttachmentNum() == 0) {
            detail.setDetailAttachmentNum(null);
        }
    }

    /**
     * Gathers the promotion rows linked to each detail's attachment number. When the details are
     * null or empty, the bill's promotion details are left as they were. The gathered list is
     * passed to SaleBillService to have property values removed before posting.
     */
    private void setPromotionDetails(SaleBill saleBill, List<SaleBillDetail> details) {
        if (details != null && !details.isEmpty()) {
            List<SalePromotionDetail> promotionDetailList = new ArrayList<>();
            for (SaleBillDetail detail : details) {
                if (detail.getDetailAttachmentNum() != null) {
                    List<SalePromotionDetail> findDetailList = salePromotionDetailDao.getByDetailAttachmentNum(detail.getDetailAttachmentNum());
                    promotionDetailList.addAll(findDetailList);
                }
            }
            saleBill.setPromotionDetails(promotionDetailList);
            SaleBillService.getInstance().removePromotionDetailsPropertyValue(promotionDetailList);
        }
    }

    /**
     * Unlike the detail quantity, num and origNum are negated directly, without an absolute value.
     * This is safe only because each detail passes through here once per excute.
     */
    private void updateTasteDetailHttpParams(List<GoodsTasteDetail> details, SaleBillDetail detail, int billType) {
        if (details != null && !details.isEmpty()) {
            if ((billType == Constants.BillType.NORMAL.getValue() || billType == Constants.BillType.ORDER.getValue()) && detail.getGoodState().intValue() == SaleBillDetail.GoodState.REJECT.getValue()) {
                for (GoodsTasteDetail goodsTasteDetail : details) {
                    goodsTasteDetail.setNum(goodsTasteDetail.getNum() * -1);
                    goodsTasteDetail.setOrigNum(goodsTasteDetail.getOrigNum() * -1);
                }
            }
        } else {
            // An empty taste list is sent as null, the same as no list.
            detail.setGoodsTasteDetail(null);
        }
    }

    /**
     * Sends one bill synchronously on the calling worker thread and reports progress after the
     * reply.
     */
    private void syncData(SaleBill saleBill) {
        listAccounts.clear();
        // Each payment slot becomes an account entry only when it has a name. Both slots, one or
        // none may be added.
        if (StringUtils.isNotEmpty(saleBill.getPay1AccountName())) {
            Account accountPay1 = new Account();
            accountPay1.setId(saleBill.getPay1AccountId());
            accountPay1.setName(saleBill.getPay1AccountName());
            accountPay1.setType(saleBill.getPay1AccountType());
            accountPay1.setAmount(saleBill.getPay1Amount());
            listAccounts.add(accountPay1);
        }
        if (StringUtils.isNotEmpty(saleBill.getPay2AccountName())) {
            Account accountPay2 = new Account();
            accountPay2.setId(saleBill.getPay2AccountId());
            accountPay2.setName(saleBill.getPay2AccountName());
            accountPay2.setType(saleBill.getPay2AccountType());
            accountPay2.setAmount(saleBill.getPay2Amount());
            listAccounts.add(accountPay2);
        }
        // The pre-order account's name and type come from the local account table, and the amount
        // comes from the bill. This must happen before clearValueForHttpPost, which nulls
        // preOrderAccountId and preOrderAmount.
        if (saleBill.getPreOrderAccountId() != null && saleBill.getPreOrderAccountId() > 0) {
            Long accountId = saleBill.getPreOrderAccountId();
            Account account = DaoSessionUtil.getDaoSession().getAccountDao().getPayAccounts(accountId);
            String name = account.getName();
            String type = account.getType();
            Account accountPreOrder = new Account();
            accountPreOrder.setId(accountId);
            accountPreOrder.setName(name);
            accountPreOrder.setType(type);
            accountPreOrder.setAmount(saleBill.getPreOrderAmount());
            listAccounts.add(accountPreOrder);
        }
        saleBill.setAccounts(listAccounts);

        setPromotionDetails(saleBill, saleBill.getDetails());

        clearValueForHttpPost(saleBill);
        // ORDER and REJECTED_ORDER both post to ADDORDERSALEBILL, and PRE_ORDER posts to
        // ADDPREORDERBILL. NORMAL, REJECTED and any other type keep ADDSALEBILL.
        Api.ACTION api = Api.ACTION.ADDSALEBILL;
        if (saleBill.getType() == Constants.BillType.ORDER.getValue()) {
            api = Api.ACTION.ADDORDERSALEBILL;
        } else if (saleBill.getType() == Constants.BillType.PRE_ORDER.getValue()) {
            api = Api.ACTION.ADDPREORDERBILL;
        } else if (saleBill.getType() == Constants.BillType.REJECTED_ORDER.getValue()) {
            api = Api.ACTION.ADDORDERSALEBILL;
        }

        // Mark the bill as submitted from offline data
        saleBill.setOffline(1);

        // The post and response counters bracket the call. A reply, even a null one, makes the two
        // counts equal again before SendMessage runs.
        increasePostCount();
        ResultRsp resultRsp = HttpUtils.postsync(api, null, null, false, saleBill);
        increaseResponseCount();
        // A bill counts as a success only when the reply has result true, non-null data and a
        // parsable "id". If the id can't be read, the error is logged and the local bill is not
        // updated.
        if (resultRsp != null && resultRsp.getRetData() != null && resultRsp.isResult()) {
            String currTime = null;
            Long serid = null;
            try {
                JSONObject retData = (JSONObject) resultRsp.getRetData();
                serid = retData.getLong("id");
                currTime = JsonUtils.getString(retData, "currTime", "");
            } catch (Exception e) {
                Log.e(TAG, "error = " + e.getMessage());
            }
            if (serid != null) {
                saleBill.setSerid(serid);

                // Use the server time as the bill's times
                if (StringUtils.isNotEmpty(currTime)) {
                    saleBill.setWorkTime(currTime);
                    saleBill.setOperTime(currTime);
                    saleBill.setApproveTime(currTime);
                }
                // The SUBMIT state, server id and times are written back together in a single
                // update.
                saleBill.setState(Constants.BillState.SUBMIT.getValue());
                saleBillDao.update(saleBill);
                increaseSuccessCount();
            }
        }
        // Runs after every reply. Because posts run one at a time, each
        // one sends a message covering all bills so far. For example, 2 posts with 1 success
        // gives SYNC_FAILED.
        SendMessage();
    }

    /**
     * Nulls the fixed cash, bank, other, prepay and pre-order fields, because payments are sent in
     * the accounts list. A deliver or warehouse id of 0 is treated as none: for example, deliverId
     * 0 with a name becomes null id and null name. A null id also clears its name.
     */
    public void clearValueForHttpPost(SaleBill saleBill) {
        saleBill.setCashAccountId(null);
        saleBill.setCashAmount(null);
        saleBill.setBankAccountId(null);
        saleBill.setBankAmount(null);
        saleBill.setOtherAccountId(null);
        saleBill.setOtherAmount(null);
        saleBill.setPrepayAccountId(null);
        saleBill.setPrepayAmount(null);
        saleBill.setPreOrderAccountId(null);
        saleBill.setPreOrderAmount(null);
        if (saleBill.getDeliverId() != null && saleBill.getDeliverId().equals((long) 0)) {
            saleBill.setDeliverId(null);
            saleBill.setDeliverName(null);
        } else if (saleBill.getDeliverId() == null) {
            saleBill.setDeliverName(null);
        }
        if (saleBill.getWarehouseId() != null && saleBill.getWarehouseId().equals((long) 0)) {
            saleBill.setWarehouseId(null);
            saleBill.setWarehouseName(null);
        } else if (saleBill.getWarehouseId() == null) {
            saleBill.setWarehouseName(null);
        }
    }

    /**
     * Bill types are sent in this order: ORDER, NORMAL, PRE_ORDER, REJECTED_ORDER, REJECTED. Each
     * list is fully prepared before any of its bills is posted. An exception at any point is
     * logged and skips everything after it, including the final message.
     */
    public void excute() {
        try {
            List<SaleBill> orderGoodsSaleBill = saleBillDao.getSycnData(Constants.BillType.ORDER.getValue());
            if (orderGoodsSaleBill != null) {
                processSaleBill(orderGoodsSaleBill);
                for (SaleBill saleBill : orderGoodsSaleBill) {
                    EventTrackHelper.trackBillCommit(Constants.BillType.ORDER.getValue(), false, null);
                    syncData(saleBill);
                }
            }

            List<SaleBill> orgSaleBills = saleBillDao.getSycnData(Constants.BillType.NORMAL.getValue());
            if (orgSaleBills != null) {
                processSaleBill(orgSaleBills);
                for (SaleBill saleBill : orgSaleBills) {
                    EventTrackHelper.trackBillCommit(Constants.BillType.NORMAL.getValue(), false, null);
                    syncData(saleBill);
                }
            }

            List<SaleBill> preOrderGoodsSaleBill = saleBillDao.getSycnData(Constants.BillType.PRE_ORDER.getValue());
            if (preOrderGoodsSaleBill != null) {
                processSaleBill(preOrderGoodsSaleBill);
                for (SaleBill saleBill : preOrderGoodsSaleBill) {
                    EventTrackHelper.trackBillCommit(Constants.BillType.PRE_ORDER.getValue(), false, null);
                    syncData(saleBill);
                }
            }

            List<SaleBill> rejectOrderGoodsSaleBill = saleBillDao.getSycnData(Constants.BillType.REJECTED_ORDER.getValue());
            if (rejectOrderGoodsSaleBill != null) {
                processSaleBill(rejectOrderGoodsSaleBill);
                for (SaleBill saleBill : rejectOrderGoodsSaleBill) {
                    EventTrackHelper.trackBillCommit(Constants.BillType.REJECTED_ORDER.getValue(), false, null);
                    syncData(saleBill);
                }
            }

            List<SaleBill> returnSaleBill = saleBillDao.getSycnData(Constants.BillType.REJECTED.getValue());
            if (returnSaleBill != null) {
                processSaleBill(returnSaleBill);
                for (SaleBill saleBill : returnSaleBill) {
                    EventTrackHelper.trackBillCommit(Constants.BillType.REJECTED.getValue(), false, null);
                    syncData(saleBill);
                }
            }

            // Visit records are uploaded only when storage write permission is held. These uploads
            // go through SubmitVisitRecordServiceImp and do not touch the counters here.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                List<ConsumerVisitRecord> records = visitRecordDao.queryNoUploadRecord();
                if (records != null && records.size() > 0) {
                    for (ConsumerVisitRecord record : records) {
                        new SubmitVisitRecordServiceImp(context).start(record);
                        EventTrackHelper.trackBillCommit(R.string.text_customer_visit, false, null);
                    }
                }
            }

            // When no bill was posted, send one message now, which SendMessage turns into
            // SYNC_FAILED. With bills posted, the last syncData call has already reported.
            if (postCount == 0) {
                SendMessage();
            }
        } catch (Exception e) {
            Log.e("", "error = " + e.getMessage());
        }
    }

    /**
     * With no network the sync is never tried: postCount is 0, so the Handler, if any, gets
     * SYNC_FAILED at once.
     */
    public void start() {
        if (!Utils.checkNetWork(context)) {
            SendMessage();
            return;
        }
        TaskExecutor.ioMThread(this::excute);
    }

    private void increasePostCount() {
        if (mSyncHandler != null) {
            postCount++;
        }
    }

    private void increaseResponseCount() {
        if (mSyncHandler != null) {
            responseCount++;
        }
    }

    private void increaseSuccessCount() {
        if (mSyncHandler != null) {
            successCount++;
        }
    }

    /**
     * Sends SYNC_SUCCESSFUL when every post has a response and all succeeded, for example 3 posts,
     * 3 responses and 3 successes. Sends SYNC_FAILED when any of them failed, or when nothing was
     * posted. While a response is still pending (postCount greater than responseCount), nothing is
     * sent.
     */
    private void SendMessage() {
        if (mSyncHandler != null) {
            Message message = Message.obtain();
            if (postCount > 0 && postCount == responseCount) {
                if (postCount == successCount) {
                    message.what = Constants.SyncBillState.SYNC_SUCCESSFUL.getValue();
                    mSyncHandler.sendMessage(message);
                } else {
                    message.what = Constants.SyncBillState.SYNC_FAILED.getValue();
                    mSyncHandler.sendMessage(message);
                }
            } else if (postCount == 0) {
                message.what = Constants.SyncBillState.SYNC_FAILED.getValue();
                mSyncHandler.sendMessage(message);
            }
        }
    }
}

/*
 * Handles the data side of purchase bills. It loads, creates, saves and clears local draft bills
 * and their detail lines through the session DAOs. It also sends supplier, warehouse and bill
 * requests to the server and reports results to an OnPresenterCallBackListener, using code 1000
 * for data, 1001 for an empty result and onStateFail for local or network errors. A bill's payment
 * is held two ways: as a list of Account objects, also serialised into accountJson, and as cash,
 * bank, other and prepay id/amount pairs. The submit and approve requests rebuild the pairs from
 * the list, and resetAccountsData rebuilds the list from the pairs. Totals come from
 * getQuantityStatis, which writes the totalAmount field that updateStatistAmountToInitState reads
 * next, and the flag field carries the last server result from onResponse to onAfter.
 */
package com.calnoren.saas.mvp.purchase;

import android.app.Activity;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.MainApplication;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.JsonUtils;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.okhttp.AbstractResult;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.dao.AccountDao;
import com.calnoren.saas.dao.GoodsDao;
import com.calnoren.saas.dao.PurachseBillDetailDao;
import com.calnoren.saas.dao.PurchaseBillDao;
import com.calnoren.saas.dao.SeqDao;
import com.calnoren.saas.dao.StockDao;
import com.calnoren.saas.dao.WarehouseDao;
import com.calnoren.saas.mvp.IMVPBaseModel;
import com.calnoren.saas.mvp.OnPresenterCallBackListener;
import com.calnoren.saas.pojo.SupplierAccount;
import com.calnoren.saas.pojo.server.Account;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.pojo.server.MaterialGoodsWithFactor;
import com.calnoren.saas.pojo.server.PurchaseBill;
import com.calnoren.saas.pojo.server.PurchaseBillDetail;
import com.calnoren.saas.pojo.server.Supplier;
import com.calnoren.saas.pojo.server.Warehouse;
import com.calnoren.saas.service.BillService;
import com.calnoren.saas.service.CommonService;
import com.calnoren.saas.service.GeneralSeq;
import com.calnoren.saas.service.SaleBillService;
import com.calnoren.saas.service.StoreService;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseOrderModelImpl extends IMVPBaseModel {
    private static final String TAG = "PurchaseOrderModelImpl";

    /**
     * 选中的付款账户列表
     */
    private List<Account> selectedAccounts = null;

    /**
     * Supplies bill numbers. getSeq is called with the bill's own type for a new bill, and with
     * the purchase-order type when a copied bill is reset.
     */
    private GeneralSeq generalSeq = GeneralSeq
            .getInstance();

    /**
     * Field initialisers run before the constructor body, so daoSession from the base model must
     * already be set when these DAOs are fetched. Only accountDao is fetched later, in the
     * constructor.
     */
    private PurchaseBillDao purchaseBillDao = daoSession.getPurchaseBillDao();

    private PurachseBillDetailDao purachseBillDetailDao = daoSession
            .getPurachseBillDetailDao();

    private SeqDao seqDao = daoSession.getSeqDao();

    private WarehouseDao warehouseDao = daoSession.getWarehouseDao();

    private StockDao stockDao = daoSession.getStockDao();

    private GoodsDao goodsDao = daoSession.getGoodsDao();

    /**
     * Loaded once in the constructor and shared. getNewBill zeroes its amount, and
     * updateStatistAmountToInitState sets it to the bill total. getCashDefaultAccount returns this
     * same instance, so callers holding it see those changes.
     */
    private Account cashDefaultAccount;

    private AccountDao accountDao;

    private StoreService storeService;


    /**
     * Set from rsp.isResult() in each server onResponse and read in the matching onAfter. It keeps
     * the value of the most recent response from one call to the next.
     */
    private boolean flag;
    /**
     * Holds the row id from the insert in updateStatistAmountToInitState, or -1 when that method
     * skipped the insert. A value of 0 is treated as a failed insert.
     */
    private Long newLiD;
    /**
     * Summary text built on the worker thread of updateStatistAmountToInitState and read back in
     * its onNext on the main thread.
     */
    private String quantityStatist;
    /**
     * Running total of detail subAmounts. getTotalQuantity writes it, and getQuantityStatis resets
     * it to 0 for an empty list. updateStatistAmountToInitState reads it right after calling
     * getQuantityStatis, so those two steps must stay in that order.
     */
    private double totalAmount;

    /**
     * 默认现金账户
     *
     * @return
     */
    public Account getCashDefaultAccount() {
        return cashDefaultAccount;
    }

    public PurchaseOrderModelImpl() {
        // accountDao must be assigned before the default cash account is read from it. Every
        // method that looks up pay accounts depends on it too.
        accountDao = daoSession.getAccountDao();
        this.cashDefaultAccount = accountDao
                .getCashDefaultAccount();
        // StoreService receives the warehouse DAO field, which is already set because field
        // initialisers run before this body.
        this.storeService = new StoreService(mContext,warehouseDao);
        storeService.initSelectStoreDialog(1);
    }


    /**
     * 取最新的采购草稿单.
     *
     * @return
     */
    public PurchaseBill getDraftBillFromDB() {

        // 获取采购草稿单
        PurchaseBill purchaseBill = purchaseBillDao.getDraft();

        // When no draft exists, null is returned unchanged.
        if (purchaseBill != null) {
            // The draft reopens as a local bill, so any server order id is dropped from this
            // in-memory copy. The change is not written back here.
            purchaseBill.setOrderBillId(null);
            // 解析收款账户
            if (StringUtils.isEmpty(purchaseBill.getAccountJson()) == false) {
                List<Account> list = gson.fromJson(purchaseBill.getAccountJson(),
                        new TypeToken<List<Account>>() {
                        }.getType());
                if (list != null && list.size() != 0) {
                    purchaseBill.setAccounts(list);
                }
            }

            // 获取采购草稿明细
            List<PurchaseBillDetail> dets = purachseBillDetailDao
                    .getListByBillId(purchaseBill.getLid());
            if (dets != null && dets.size() != 0) {
                purchaseBill.setDetails(dets);
            }
        }

        return purchaseBill;
    }


    /**
     * 获取采购草稿单.
     *
     * @param id
     * @return
     */
    public PurchaseBill getDraftByLidFromDB(Long id) {

        // 获取采购草稿单
        PurchaseBill purchaseBill = purchaseBillDao.load(id);

        // Loads the same way as getDraftBillFromDB but by primary key, and the order bill id is
        // kept.
        if (purchaseBill != null) {
            if (StringUtils.isEmpty(purchaseBill.getAccountJson()) == false) {
                List<Account> list = gson.fromJson(purchaseBill.getAccountJson(),
                        new TypeToken<List<Account>>() {
                        }.getType());
                if (list != null && list.size() != 0) {
                    purchaseBill.setAccounts(list);
                }
            }

            // 获取采购草稿明细
            List<PurchaseBillDetail> dets = purachseBillDetailDao
                    .getListByBillId(id);
            if (dets != null && dets.size() != 0) {
                purchaseBill.setDetails(dets);
            }
        }
        return purchaseBill;
    }


    /**
     * 获取一张新采购草稿
     *
     * @return
     */
    public PurchaseBill getNewBill(int billType) {
        PurchaseBill bill = new PurchaseBill();
        // 客户端程序不需要维护企业ID,默认为登陆用户的企业ID
        bill.setCid(AppCache.getInstance().getUser().getCid());
        // 客户端生成单据UUID
        bill.setUuid(Utils.getUUID());
        // One timestamp string is reused for the operation, work and approval times, so all three
        // match.
        String dateStr = Utils.getDateTime();

        bill.setOperTime(dateStr);

        bill.setOperId(AppCache.getInstance().getUser().getCid());
        bill.setOperName(AppCache.getInstance().getUser()
                .getRealname());
        bill.setWorkTime(dateStr);

        bill.setWorkOperId(AppCache.getInstance().getUser().getCid());
        bill.setWorkOperName(AppCache.getInstance().getUser()
                .getRealname());
        bill.setState(Constants.BillState.DRAFT.getValue());// 设置开单默认草稿状态

        bill.setRedFlag(0);// 设置开单默认为正常单状态
        bill.setBillType(billType);
        bill.setType(0);
        bill.setApproveFlag(0);
        bill.setWorkOperName(AppCache.getInstance().getUser()
                .getRealname());
        bill.setWorkOperPhone(AppCache.getInstance().getUser()
                .getUsername());
        bill.setApproveOperId(AppCache.getInstance().getUser().getCid());
        bill.setApproveOperName(AppCache.getInstance().getUser()
                .getRealname());
        bill.setApproveTime(dateStr);
        // 默认现金账户
        if (cashDefaultAccount != null) {
            cashDefaultAccount.setAmount(0d);
            List<Account> accounts = new ArrayList<Account>();

            accounts.add(cashDefaultAccount);

            bill.setAccounts(accounts);
            bill.setAccountJson(gson.toJson(accounts));
        }

        // The bill number comes from the sequence for the given bill type.
        bill.setBillNo(generalSeq.getSeq(billType));

        return bill;
    }

    /**
     * 保存新草稿单
     *
     * @return
     */
    public long insertOrReplace(PurchaseBill purchaseBill) {
        // accountJson is refreshed from the accounts list even when the write below is skipped.
        purchaseBill.setAccountJson(gson.toJson(purchaseBill.getAccounts()));
        long id = -1;
        // Only a bill with a null id is written. Otherwise nothing is stored and -1 is returned,
        // so callers can tell the two cases apart.
        if (purchaseBill.getId() == null) {
            id = purchaseBillDao.insertOrReplace(purchaseBill);
        }
        return id;
    }

    /**
     * 保存商品明细
     *
     * @return
     */
    public long insertOrReplaceDetail(PurchaseBillDetail det) {
        long id = -1;
        // Follows the same rule as insertOrReplace: a detail with a non-null id is not written,
        // and -1 is returned.
        if (det.getId() == null) {
            id = purachseBillDetailDao.insertOrReplace(det);
        }
        return id;
    }

    /**
     * 请求供应商相关欠款信息.
     *
     * @param supplierId
     */
    public void requestSupplierMoreId(final OnPresenterCallBackListener callBackListener, Long supplierId) {

        // The network check runs before the id check, so an offline call reports failure even when
        // the supplier id is missing.
        if (!Utils.checkNetWork(MainApplication.getContext())) {
            if (callBackListener != null) {
                callBackListener.onStateFail(0, "请检查网络连接");
            }
            return;
        }

        // A null or zero supplier id returns without any callback.
        if (supplierId == null || 0 == supplierId) {
            return;
        }

        Map<String, Object> requestParam = new TreeMap<>();
        requestParam.put("supplierId", supplierId);
        HttpUtils.postNew(Api.ACTION.GETSUPPLIERMOREBYID, requestParam, new AbstractResult(mContext) {
            @Override
            public void onResponse(ResultRsp rsp) {
                // A successful response with data gives 1000 and the parsed SupplierAccount, or
                // 1001 with a message when Gson yields null. A rejected response passes the
                // server's info text to onStateFail.
                if (rsp.isResult() && rsp.getRetData() != null) {


                    if (callBackListener != null) {
                        SupplierAccount supplierAccount = gson.fromJson(rsp.getRetData().toString(), SupplierAccount.class);

                        if (supplierAccount == null) {
                            callBackListener.onStateSuccess(1001, "未获取到供应商数据");
                        } else {
                            //取2位小数
                            supplierAccount.setPrepayAmount(transNum(supplierAccount.getPrepayAmount()));
                            supplierAccount.setMaxDebtAmount(transNum(supplierAccount.getMaxDebtAmount()));
                            supplierAccount.setDebtAmount(transNum(supplierAccount.getDebtAmount()));
                            callBackListener.onStateSuccess(1000, supplierAccount);
                        }
                    }

                } else {
                    if (callBackListener != null) {
                        callBackListener.onStateFail(0, rsp.getInfo());
                    }
                }
            }

            @Override
            public void onFailure(Call call, Exception e) {
                if (callBackListener != null) {
                    callBackListener.onStateFail(0, "网络错误");
                }
            }
        }, null, false, null);
    }


    /**
     * Formats an amount string to two decimal places with half-up rounding. It is used for the
     * supplier's prepay, max debt and debt amounts before they reach the listener.
     */
    private String transNum(String num) {
        if (num != null && !num.equals("")) {
            BigDecimal prepayAmountDecimal = new BigDecimal(num);
            // With ROUND_HALF_UP, "12.345" becomes "12.35" and "3"
            // becomes "3.00". Null or empty input gives "0.0". A non-numeric string throws
            // NumberFormatException.
            BigDecimal prepayAmountDecimal2 = prepayAmountDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
            return prepayAmountDecimal2.toPlainString();
        } else {
            return "0.0";
        }
    }


    /**
     * 请求供应商列表
     *
     * @return
     */
    public void requestSupplierList(final OnPresenterCallBackListener callBackListener) {

        if (!Utils.checkNetWork(mContext)) {
            if (callBackListener != null) {
                callBackListener.onStateFail(0, "请检查网络连接");
            }
            return;
        }

        // Asks the server for suppliers with the state parameter fixed to "0". The list is read
        // from the rows field of the returned JSON.
        Map<String, String> map = new TreeMap<String, String>();
        map.put("state", "0");

        HttpUtils.post(Api.ACTION.GETSUPPLIERLIST, map, new AbstractResult(mContext) {
            @Override
            public void onFailure(Call call, Exception e) {

                if (callBackListener != null) {
                    callBackListener.onStateFail(0, "网络错误");
                }
            }

            @Override
            public void onResponse(ResultRsp rsp) {
                if (rsp.isResult() && rsp.getRetData() != null) {

                    // The cast assumes retData arrives as an org.json JSONObject.
                    JSONObject retJson = (JSONObject) rsp.getRetData();

                    if (callBackListener != null) {

                        List<Supplier> list = null;
                        try {
                            list = gson.fromJson(retJson.getString("rows")
                                    .toString(), new TypeToken<List<Supplier>>() {
                            }.getType());
                        } catch (JSONException e) {
                            Log.e(TAG, "error = " + e.getMessage());
                            callBackListener.onStateFail(0, "数据解析错误");
                        }

                        // An empty or unparsed list is reported as success code 1001 with a
                        // message, not as a failure.
                        if (list == null || list.size() == 0) {
                            callBackListener.onStateSuccess(1001, "未获取到供应商数据");
                        } else {
                            // 将实体列表传回去
                            callBackListener.onStateSuccess(1000, list);
                        }
                    }

                } else {
                    if (callBackListener != null) {
                        callBackListener.onStateFail(0, rsp.getInfo());
                    }
                }
            }
        });

    }


    /**
     * Reads warehouses from the local cache through CommonService, without a network call. Nothing
     * happens when no listener is given.
     */
    public void getLocalDBWareHouseListFrom(OnPresenterCallBackListener callBackListener){
        if (callBackListener!=null){
            List<Warehouse> warehouses = CommonService.getInstance().getPurchaseOrderWarehouses();
            if (warehouses == null || warehouses.size() == 0) {
                callBackListener.onStateSuccess(1001, "未获取到仓库数据");
            } else {
                callBackListener.onStateSuccess(1000, warehouses);
            }
        }

    }


    /**
     * 请求仓库列表
     *
     * @return
     */
    public void requestWareHouseList(String pageType,
                                     final OnPresenterCallBackListener callBackListener) {

        if (!Utils.checkNetWork(mContext)) {
            if (callBackListener != null) {
                callBackListener.onStateFail(0, "请检查网络连接");
            }
            return;
        }

        Map<String, String> map = new TreeMap<String, String>();
        // pageType is sent as given, and the list is read from the warehouseList field of the
        // response.
        map.put("pageType", pageType);
        HttpUtils.post(Api.ACTION.GETUSERDEPARTMENTWAREHOUSELIST, map, new AbstractResult(mContext) {
            @Override
            public void onFailure(Call call, Exception e) {

                if (callBackListener != null) {
                    callBackListener.onStateFail(0, "网络错误");
                }
            }

            @Override
            public void onResponse(ResultRsp rsp) {
                if (rsp.isResult() && rsp.getRetData() != null) {

                    JSONObject retJson = (JSONObject) rsp.getRetData();

                    if (callBackListener != null) {

                        List<Warehouse> list = null;
                        try {
                            list = gson.fromJson(retJson.getString("warehouseList")
                                    .toString(), new TypeToken<List<Warehouse>>() {
                            }.getType());
                        } catch (JSONException e) {
                            Log.e(TAG, "error = " + e.getMessage());
                            callBackListener.onStateFail(0, "数据解析错误");
                        }

                        if (list == null || list.size() == 0) {
                            callBackListener.onStateSuccess(1001, "未获取到仓库数据");
                        } else {
                            // 将实体列表传回去
                            callBackListener.onStateSuccess(1000, list);
                        }
                    }

                } else {
                    if (callBackListener != null) {
                        callBackListener.onStateFail(0, rsp.getInfo());
                    }
                }
            }
        });

    }


    /**
     * 删除某条采购明细
     *
     * @param lid
     */
    public void deletePurchaseDetailByLid(Long lid) {
        // A null lid is ignored.
        if (lid == null) {
            return;
        }
        purachseBillDetailDao.deleteByLId(lid);
    }

    /**
     * 根据收款账户ID列表json导出对应的收款账户列表
     *
     * @param payAccountIdJsonStr
     * @return
     */
    public List<Account> getPayAccounts(String payAccountIdJsonStr) {
        // Expects a JSON array of account ids, for example "[3,7]", and returns the accounts that
        // accountDao finds for those ids.
        List<Long> payAccountIds = gson.fromJson(payAccountIdJsonStr,
                new TypeToken<List<Long>>() {
                }.getType());

        return accountDao.getPayAccounts(payAccountIds);
    }


    /**
     * 删除所有采购单商品明细,并同时清空涉及的账户金额
     *
     * @param purchaseBill
     */
    public void deletePurchaseDetails(PurchaseBill purchaseBill) {
        // Only bills that already have a local lid are cleared. The accounts list must be
        // non-null, because it is iterated without a check.
        if (purchaseBill.getLid() == null) {
            return;
        }

        // 清空账户
        for (Account account : purchaseBill.getAccounts()) {
            account.setAmount(0d);
        }
        if (purchaseBill.getDetails() != null) {
            purchaseBill.getDetails().clear();
        }
        purchaseBill.setAccountJson(gson.toJson(purchaseBill.getAccounts()));
        purchaseBill.setTotalAmount(0d);
        purchaseBill.setNowPaidAmount(0d);
        purchaseBill.setAfterDiscountAmount(0d);
        purchaseBill.setPaidAmount(0d);

        purchaseBill.setDiscountAmount(0d);
        purchaseBill.setLeftAmount(0d);
        purchaseBill.setNowLeftAmount(0d);
        purchaseBill.setCashAmount(0d);
        purchaseBill.setCashAccountId(null);
        purchaseBill.setBankAccountId(null);
        purchaseBill.setBankAmount(0d);
        purchaseBill.setOtherAccountId(null);
        purchaseBill.setOtherAmount(0d);
        purchaseBill.setPrepayAccountId(null);
        purchaseBill.setPrepayAmount(0d);
        if (purchaseBill.getId() == null) {// 新单据,保存草稿并清空其明细
            purchaseBillDao.insertOrReplace(purchaseBill);
            // Stored details are removed by bill lid after the bill row is rewritten. Bills with a
            // non-null id keep their stored rows, and only the in-memory details list is emptied.
            purachseBillDetailDao.deleteByBillId(purchaseBill.getLid());
        }
    }


    /**
     * 异步统计更新本地采购单的统计字段(商品数,总数量,总金额,实际金额,待付金额等).
     *
     * @param purchaseBill
     */
    public void updateStatistAmountToInitState(final PurchaseBill purchaseBill, final OnPresenterCallBackListener callBackListener) {

        // The work runs on the computation scheduler and results come back on the main thread. The
        // disposable joins mCompositeDisposable so the base model can cancel it.
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Object> e) throws Exception {

                // Must run first, because it fills the totalAmount field that the rest of this
                // block reads.
                quantityStatist = getQuantityStatis(purchaseBill.getDetails());

                List<Account> accountList = new ArrayList<>();
                // The whole total goes on the default cash account, which becomes the only payment
                // account. Example: details summing to 150.5 give cash 150.5 with discount and
                // left amounts of 0, so the paid, now-paid and after-discount amounts are all
                // 150.5.
                cashDefaultAccount.setAmount(totalAmount);
                accountList.add(cashDefaultAccount);

                purchaseBill.setAccountJson(gson.toJson(accountList));
                purchaseBill.setAccounts(accountList);
                purchaseBill.setTotalAmount(totalAmount);
                purchaseBill.setDiscountAmount(0d);
                purchaseBill.setLeftAmount(0d);
                purchaseBill.setNowLeftAmount(0d);
                purchaseBill.setCashAmount(totalAmount);
                purchaseBill.setCashAccountId(null);
                purchaseBill.setBankAccountId(null);
                purchaseBill.setBankAmount(0d);
                purchaseBill.setOtherAccountId(null);
                purchaseBill.setOtherAmount(0d);
                purchaseBill.setPrepayAccountId(null);
                purchaseBill.setPrepayAmount(0d);

                // With the discount and left amounts just set to 0, this always equals the total.
                Double paidAmount = (purchaseBill
                        .getTotalAmount() - purchaseBill
                        .getLeftAmount())
                        - purchaseBill
                        .getDiscountAmount();
                purchaseBill.setPaidAmount(paidAmount);
                purchaseBill.setNowPaidAmount(paidAmount);
                purchaseBill.setAfterDiscountAmount(purchaseBill
                        .getTotalAmount()
                        - purchaseBill
                        .getDiscountAmount());
                purchaseBill.setNowDiscountAmount(purchaseBill
                        .getDiscountAmount());
                // A bill with a non-null id is not written, and -1 stands in as the result.
                // Otherwise the insert's returned row id becomes newLiD.
                if (purchaseBill.getId() != null) {
                    newLiD = -1l;
                } else {
                    newLiD = purchaseBillDao.insertOrReplace(purchaseBill);
                }

                // Only 0 is treated as an error, so the -1 from a skipped insert still leads to
                // onNext.
                if (newLiD == 0) {
                    e.onError(new Throwable("insertOrReplace purchaseBill error..."));
                } else {
                    e.onNext(newLiD);
                }
            }
        }).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        mCompositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(@NonNull Object o) {
                        // The values come from the instance fields set on the worker thread, not
                        // from the emitted item.
                        if (callBackListener != null) {
                            callBackListener.onStateSuccess(1000,
                                    quantityStatist, totalAmount, getCashDefaultAccount());
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        if (callBackListener != null) {
                            callBackListener.onStateFail(0, -1);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private String getQuantityStatis(
            List<PurchaseBillDetail> details) {
        // An empty or null list resets totalAmount to 0 and returns null instead of a string.
        if (details == null || details.size() == 0) {
            totalAmount = 0d;
            return null;
        } else {
            StringBuffer sb = new StringBuffer();
            // The label resource is filled with the number of detail lines and the per-unit
            // quantity text from getTotalQuantity, which also recomputes totalAmount.
            sb.append(mContext.getString(
                    R.string.lable_totalquantity,
                    String.valueOf(details.size()),
                    getTotalQuantity(details)));
            return sb.toString();
        }
    }

    /**
     * Public entry to getQuantityStatis. Calling it also overwrites the totalAmount field.
     */
    public String getQuantityStatist(
            List<PurchaseBillDetail> details) {
        return getQuantityStatis(details);
    }


    /**
     * 构造简略消息列表中合计商品大包、小包、零数的数量
     *
     * @param list
     * @return
     */
    private String getTotalQuantity(List<PurchaseBillDetail> list) {
        if (list == null || list.size() == 0) {
            return "";
        }

        // totalAmount is reset here, so each call sums from zero.
        totalAmount = 0d;
        double totalPkgQuantity = 0.0;
        double totalBaseQuantity = 0.0;
        double totalMidQuantity = 0.0;
        for (PurchaseBillDetail detail : list) {
            // Details with no unit factor or no unit id add neither quantity nor amount.
            if (detail == null || detail.getCurrUnitFactor() == null
                    || StringUtils.isEmpty(detail.getCurrUnitId())) {
                continue;
            }

            // The unit id prefix picks the bucket: B for base, P for package, M for mid.
            // Quantities count by absolute value, so a line of -3 base units adds 3. A unit id
            // with any other prefix adds no quantity, but its subAmount still counts toward the
            // total.
            if (detail.getCurrUnitId().startsWith("B")) {
                totalBaseQuantity += Math.abs(detail.getQuantity());
            } else if (detail.getCurrUnitId().startsWith("P")) {
                totalPkgQuantity += Math.abs(detail.getQuantity());
            } else if (detail.getCurrUnitId().startsWith("M")) {
                totalMidQuantity += Math.abs(detail.getQuantity());
            }
            // Summed as BigDecimal and rounded half-up to two places at each step, then converted
            // back to double. For example, 12.5 plus 3.25 gives 15.75.
            totalAmount = Utils.toBigDecimal(totalAmount)
                    .add(Utils.toBigDecimal(detail.getSubAmount()))
                    .setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros()
                    .doubleValue();

        }

        // A bucket is described only when its total is positive, so a zero bucket adds an empty
        // string.
        String totalPkgQuantityDesc = totalPkgQuantity > 0 ? MainApplication
                .getContext().getString(R.string.lable_totalpkgquantity,
                        Utils.formatQuantity(totalPkgQuantity))
                : "";

        String totalMidQuantityDesc = totalMidQuantity > 0 ? MainApplication
                .getContext().getString(R.string.lable_totalmidquantity,
                        Utils.formatQuantity(totalMidQuantity))
                : "";

        String totalBaseQuantityDesc = totalBaseQuantity > 0 ? MainApplication
                .getContext().getString(R.string.lable_totalbasequantity,
                        Utils.formatQuantity(totalBaseQuantity))
                : "";

        // The parts are joined in package, mid, base order with no separator.
        return String.format("%s%s%s", totalPkgQuantityDesc,
                totalMidQuantityDesc, totalBaseQuantityDesc);
    }


    /**
     * 提交采购单到服务器.
     *
     * @param purchaseBill
     */
    public void postPurchaseBillToServer(final PurchaseBill purchaseBill, final OnPresenterCallBackListener callBackListener) {

        if (!Utils.checkNetWork(MainApplication.getContext())) {
            if (callBackListener != null) {
                callBackListener.onStateFail(0, "请检查网络连接");
            }
            return;
        }

        // All eight per-type fields are cleared first, so a type absent from the accounts list is
        // sent as null rather than as an old value.
        purchaseBill.setCashAccountId(null);
        purchaseBill.setCashAmount(null);
        purchaseBill.setBankAccountId(null);
        purchaseBill.setBankAmount(null);
        purchaseBill.setOtherAccountId(null);
        purchaseBill.setOtherAmount(null);
        purchaseBill.setPrepayAccountId(null);
        purchaseBill.setPrepayAmount(null);

        for (Account account : purchaseBill
                .getAccounts()) {
            // The account type picks the slot. If two accounts share a type, the later one
            // overwrites the earlier, and types other than these four are skipped.
            switch (account.getType()) {
                case "c"://现金
                    purchaseBill.setCashAccountId(account
                            .getId());
                    purchaseBill.setCashAmount(account
                            .getAmount());
                    break;
                case "b": // 银行卡
                    purchaseBill.setBankAccountId(account
                            .getId());
                    purchaseBill.setBankAmount(account
                            .getAmount());
                    break;
                case "o": // 其它
                    purchaseBill.setOtherAccountId(account
                            .getId());
                    purchaseBill.setOtherAmount(account
                            .getAmount());
                    break;
                case "pp": // 预付款
                    purchaseBill.setPrepayAccountId(account
                            .getId());
                    purchaseBill.setPrepayAmount(account
                            .getAmount());
                    break;
            }
        }

        // The submit time is stamped before the detail check, so the in-memory bill gets it even
        // when submission is refused.
        purchaseBill
                .setSubmitTime(Utils.getDateTime());
        if (purchaseBill.getDetails() == null
                || purchaseBill.getDetails().size() == 0) {
            if (callBackListener != null) {
                callBackListener
                        .onStateFail(0, "请添加商品明细");
            }
        } else {

            HttpUtils.post(Api.ACTION.ADDPURCHASEBILL, new AbstractResult(mContext) {
                @Override
                public void onFailure(Call call,
                                      Exception e) {

                    if (callBackListener != null) {
                        callBackListener.onStateFail(0,
                                mContext.getString(
                                        R.string.msg_request_iserr2));
                    }
                }

                @Override
                public void onAfter() {
                    // onResponseAfter fires only when the last response was a success.
                    if (callBackListener != null && flag) {
                        callBackListener.onResponseAfter(purchaseBill, flag);
                    }
                }

                @Override
                public void onResponse(ResultRsp rsp) {

                    String msg = rsp.getInfo();
                    flag = rsp.isResult();
                    // A server rejection goes to onStateSuccess with code 0 and the server
                    // message, not to onStateFail.
                    if (!rsp.isResult()) {
                        if (callBackListener != null) {
                            callBackListener.onStateSuccess(0, msg);
                        }
                    } else {
                        JSONObject retJson = (JSONObject) rsp
                                .getRetData();
                        String currTime = null;
                        Long orderId = null;
                        try {
                            // If the id cannot be read, the error is only logged and the local
                            // bill is not updated, but the 1000 callback still follows.
                            orderId = retJson.getLong("id");
                            currTime = JsonUtils.getString(retJson, "currTime", "");
                        } catch (JSONException e) {
                            Log.e(TAG, "error = " + e.getMessage());
                        }

                        if (orderId != null) {
                            // The times and the server order id are applied only when the server
                            // returned a non-empty currTime.
                            if (StringUtils.isNotEmpty(currTime)) {
                                purchaseBill.setWorkTime(currTime);
                                purchaseBill.setOrderBillId(orderId);
                                purchaseBill.setOperTime(currTime);
                                purchaseBill.setApproveTime(currTime);
                            }

                            purchaseBill
                                    .setState(Constants.BillState.SUBMIT
                                            .getValue());
                            // Bills for a cloud warehouse are always marked unapproved. Other
                            // bills follow the company's auto-approve setting.
                            if (SaleBillService.getInstance().isCloudWarehouse(purchaseBill.getWarehouseId())) {
                                purchaseBill.setApproveFlag(0);
                            } else {
                                if (AppCache.getInstance().getCompanyConfig().isAutoApprovePurchaseBill()) {
                                    purchaseBill.setApproveFlag(1);
                                } else {
                                    purchaseBill.setApproveFlag(0);
                                }
                            }
                            purchaseBill
                                    .setWorkOperName(AppCache
                                            .getInstance()
                                            .getUser()
                                            .getRealname());
                            purchaseBill
                                    .setWorkOperPhone(AppCache
                                            .getInstance()
                                            .getUser()
                                            .getUsername());
                            // Writes the submitted state, approval flag and operator to the local
                            // store.
                            purchaseBillDao
                                    .insertOrReplace(purchaseBill);
                        }

                        if (callBackListener != null) {
                            callBackListener
                                    .onStateSuccess(1000,
                                            purchaseBill, msg);
                        }
                    }
                }
            }, purchaseBill);
        }
    }


    /**
     * 离线采购单同步到服务器的方法.
     *
     * @return
     */
    public void syncPurchaseBill(final PurchaseBill purchaseBill,
                                 final OnPresenterCallBackListener callBackListener) {

        if (!Utils.checkNetWork(MainApplication.getContext())) {
            if (callBackListener != null) {
                callBackListener.onStateFail(0, "请检查网络连接");
            }
            return;
        }
        // 判断提交前单据是否检测通过

        if (purchaseBill.getDetails() == null
                || purchaseBill.getDetails().size() == 0) {
            if (callBackListener != null) {
                callBackListener.onStateFail(0, "请添加商品明细");
            }
        } else {

            // Each detail needs a real price. The first missing one stops the call with a failure
            // and sends no request.
            for (PurchaseBillDetail det : purchaseBill.getDetails()) {
                if (det.getRealPrice() == null) {
                    if (callBackListener != null) {
                        callBackListener.onStateFail(0, "商品价格不能为空");
                    }
                    return;
                }
            }

            // This keeps the bill's existing per-type fields instead of rebuilding them from the
            // accounts list. It blanks only a slot whose amount is null or zero, and clears that
            // slot's account id too. For example, a bank amount of 0.0 sends both bank fields as
            // null.
            if (purchaseBill.getCashAmount() == null || purchaseBill.getCashAmount() == 0) {
                purchaseBill.setCashAccountId(null);
                purchaseBill.setCashAmount(null);
            }

            if (purchaseBill.getBankAmount() == null || purchaseBill.getBankAmount() == 0) {
                purchaseBill.setBankAccountId(null);
                purchaseBill.setBankAmount(null);
            }

            if (purchaseBill.getOtherAmount() == null || purchaseBill.getOtherAmount() == 0) {
                purchaseBill.setOtherAccountId(null);
                purchaseBill.setOtherAmount(null);
            }

            if (purchaseBill.getPrepayAmount() == null || purchaseBill.getPrepayAmount() == 0) {
                purchaseBill.setPrepayAccountId(null);
                purchaseBill.setPrepayAmount(null);
            }

            HttpUtils.post(Api.ACTION.SYNCPURCHASEBILL, new AbstractResult(mContext) {
                @Override
                public void onFailure(Call call,
                                      Exception e) {

                    if (callBackListener != null) {
                        callBackListener.onStateFail(0,
                                mContext.getString(
                                        R.string.msg_request_iserr2));
                    }
                }

                @Override
                public void onAfter() {
                    // Called for every finished request with the current flag, whether it
                    // succeeded or not.
                    if (callBackListener != null) {
                        callBackListener.onResponseAfter(purchaseBill, flag);
                    }
                }

                @Override
                public void onResponse(ResultRsp rsp) {

                    String msg = rsp.getInfo();
                    flag = rsp.isResult();
                    if (!rsp.isResult()) {
                        if (callBackListener != null) {
                            // As in submit, a rejection arrives through onStateSuccess with code
                            // 0. Success sends code 1000 with no data.
                            callBackListener.onStateSuccess(0, msg);
                        }
                    } else {
                        if (callBackListener != null) {
                            callBackListener
                                    .onStateSuccess(1000);
                        }
                    }
                }
            }, purchaseBill);
        }

    }


    /**
     * 审核采购单
     */
    public void approvePurchaseBill(final PurchaseBill purchaseBill,
                                    final OnPresenterCallBackListener callBackListener) {

        if (!Utils.checkNetWork(MainApplication.getContext())) {
            if (callBackListener != null) {
                callBackListener.onStateFail(0, "请检查网络连接");
            }
            return;
        }
        // 判断提交前单据是否检测通过

        if (purchaseBill.getDetails() == null
                || purchaseBill.getDetails().size() == 0) {
            if (callBackListener != null) {
                callBackListener.onStateFail(0, "请添加商品明细");
            }
        } else {

            // Each detail must have a real price before approval is requested.
            for (PurchaseBillDetail det : purchaseBill.getDetails()) {
                if (det.getRealPrice() == null) {
                    if (callBackListener != null) {
                        callBackListener.onStateFail(0, "商品价格不能为空");
                    }
                    return;
                }
            }

            // Rebuilds the per-type account fields from the accounts list the same way
            // postPurchaseBillToServer does.
            purchaseBill.setCashAccountId(null);
            purchaseBill.setCashAmount(null);
            purchaseBill.setBankAccountId(null);
            purchaseBill.setBankAmount(null);
            purchaseBill.setOtherAccountId(null);
            purchaseBill.setOtherAmount(null);
            purchaseBill.setPrepayAccountId(null);
            purchaseBill.setPrepayAmount(null);

            for (Account account : purchaseBill
                    .getAccounts()) {
                switch (account.getType()) {
                    case "c"://现金
                        purchaseBill.setCashAccountId(account
                                .getId());
                        purchaseBill.setCashAmount(account
                                .getAmount());
                        break;
                    case "b": // 银行卡
                        purchaseBill.setBankAccountId(account
                                .getId());
                        purchaseBill.setBankAmount(account
                                .getAmount());
                        break;
                    case "o": // 其它
                        purchaseBill.setOtherAccountId(account
                                .getId());
                        purchaseBill.setOtherAmount(account
                                .getAmount());
                        break;
                    case "pp": // 预付款
                        purchaseBill.setPrepayAccountId(account
                                .getId());
                        purchaseBill.setPrepayAmount(account
                                .getAmount());
                        break;
                }
            }

            HttpUtils.post(Api.ACTION.APPROVE_PURCHASEBILL, new AbstractResult(mContext) {
                @Override
                public void onFailure(Call call,
                                      Exception e) {

                    if (callBackListener != null) {
                        callBackListener.onStateFail(0,
                                mContext.getString(
                                        R.string.msg_request_iserr2));
                    }
                }

                @Override
                public void onAfter() {
                    if (callBackListener != null) {
                        // Unlike submit, this fires after every finished request.
                        callBackListener.onResponseAfter(purchaseBill, flag);
                    }
                }

                @Override
                public void onResponse(ResultRsp rsp) {

                    String msg = rsp.getInfo();
                    flag = rsp.isResult();
                    if (!rsp.isResult()) {
                        if (callBackListener != null) {
                            callBackListener.onStateSuccess(0, msg);
                        }
                    } else {
                        if (callBackListener != null) {
                            callBackListener
                                    .onStateSuccess(1000);
                        }
                    }
                }
            }, purchaseBill);
        }

    }


    /**
     * 将账户金额同步给收款账户列表
     *
     * @param purchaseBill
     */
    public PurchaseBill resetAccountsData(
            PurchaseBill purchaseBill) {
        // Reverses the mapping used before submission. Each pay account whose id matches one of
        // the bill's four account ids gets that slot's amount and joins a new list. Example:
        // cashAccountId 5 with cashAmount 30 puts account 5 in the list with amount 30.
        List<Account> allAccounts = accountDao
                .getPayAccounts();

        // A local list that hides the selectedAccounts field, which stays untouched.
        List<Account> selectedAccounts = new ArrayList<Account>();

        // 循环判断，使用原始账户列表Id初始化所有传入的收款账户，确保账户是都是同一份新数据。
        for (Account account : allAccounts) {
            // 现金
            if (purchaseBill
                    .getCashAccountId() != null
                    && purchaseBill
                    .getCashAccountId().longValue() == account
                    .getId().longValue()) {
                account.setAmount(purchaseBill
                        .getCashAmount());
                // The new list follows the order accountDao returns, not the slot order.
                selectedAccounts.add(account);
            }

            // 银行卡
            if (purchaseBill
                    .getBankAccountId() != null
                    && purchaseBill
                    .getBankAccountId().longValue() == account
                    .getId().longValue()) {
                account.setAmount(purchaseBill
                        .getBankAmount());
                selectedAccounts.add(account);
            }

            // 预付款账户
            if (purchaseBill
                    .getPrepayAccountId() != null
                    && purchaseBill
                    .getPrepayAccountId().longValue() == account
                    .getId().longValue()) {
                account.setAmount(purchaseBill
                        .getPrepayAmount());
                selectedAccounts.add(account);
            }

            // 其它账户
            if (purchaseBill
                    .getOtherAccountId() != null
                    && purchaseBill
                    .getOtherAccountId().longValue() == account
                    .getId().longValue()) {
                account.setAmount(purchaseBill
                        .getOtherAmount());
                selectedAccounts.add(account);
            }
        }

        // The JSON and the list are updated together, so a later save stores the same accounts
        // shown on the bill.
        purchaseBill.setAccountJson(gson
                .toJson(selectedAccounts));
        purchaseBill.setAccounts(selectedAccounts);

        return purchaseBill;
    }


    /*
    跟单
     */


    /**
     * 判断是否有草稿明细
     *
     * @return
     */
    public boolean hasDraftDetailList() {
        //草稿单
        PurchaseBill bill = purchaseBillDao
                .getDraft();
        List<PurchaseBillDetail> details = null;
        if (bill != null) {
            // 取采购明细
            details = purachseBillDetailDao
                    .getListByBillId(bill.getLid());
        }
        // True only when a draft exists and has at least one stored detail.
        return details != null && !details.isEmpty();
    }

    /**
     * 红冲单或复制单
     */
    public void requestRedDashBill(Activity activity,
                                   final int type,
                                   final boolean isCopyOnDraftExists,
                                   String reason, PurchaseBill purchaseBill, OnPresenterCallBackListener callBackListener) {


        if (!Utils.checkNetWork(MainApplication.getContext())) {
            if (callBackListener != null) {
                callBackListener.onStateFail(0, "请检查网络连接");
            }
            return;
        }

        // The draft check runs only for copy requests that have a listener. An existing draft
        // stops the copy with a failure.
        if (isCopyOnDraftExists && callBackListener != null) {
            // 存在采购草稿单则停止后续操作
            if (purchaseBillDao.getDraft() != null) {
                callBackListener.onStateFail(0, "存在草稿明细，不能复制");
                return;
            }
        }
        Long billLid = null;
        // 查看已提交的单据时使用服务端订单ID
        if (type == Constants.IntentType.ViewBill.getValue()
                && purchaseBill.getState() != null
                && purchaseBill.getState() == Constants.BillState.SUBMIT.getValue()) {
            // Viewing a submitted bill uses the server order id. Every other case uses the local
            // id.
            billLid = purchaseBill.getOrderBillId();
        } else {
            billLid = purchaseBill.getId();
        }
        // Stock checking and the rest of the red-dash or copy flow are handed to BillService with
        // the chosen id.
        BillService.getInstance()
                .checkStockForRedByPurchase(activity,
                        isCopyOnDraftExists, billLid,
                        purchaseBill,
                        reason,
                        callBackListener);

    }

    /**
     * 根据单据（红冲单，复制单）复制采购草稿.
     *
     * @param purchaseBill
     * @return
     */
    public boolean copyOnRedDashed(
            PurchaseBill purchaseBill) {

        // 1:覆盖采购草稿(删除草稿)
        purchaseBillDao.deleteDraft();

        // 2:深复制出一份明细备用
        List<PurchaseBillDetail> details = cloneSaleBillDetailList(purchaseBill
                .getDetails());
        // 3:深复制出一份单据备用
        purchaseBill = cloneSaleBill(purchaseBill);

        // 4:重置单据
        retsetSaleBill(purchaseBill);

        // 5:保存单据
        long id = purchaseBillDao.insert(purchaseBill);
        // The row id returned by the insert becomes the lid, which the details must carry before
        // they are stored.
        purchaseBill.setLid(id);

        // 6:保存单据商品明细（注意绑定单据ID）
        retsetSaleBillDetailList(details, purchaseBill);
        // Details are stored in one transaction, and only when the source had any.
        if (details != null && !details.isEmpty()) {
            purachseBillDetailDao.insertInTx(details);
        }

        // The result is always true.
        return true;
    }


    /**
     * 重置复制的单据明细
     *
     * @param details 明细
     * @param bill    单据
     */
    private void retsetSaleBillDetailList(List<PurchaseBillDetail> details, PurchaseBill bill) {
        // Nothing changes when the bill or the list is missing.
        if (bill == null) return;
        if (details == null || details.isEmpty()) return;
        for (PurchaseBillDetail det : details) {
            // 重置单据id,形成新的复制单
            det.setLid(null);
            // Each detail's lid is cleared so the copies are stored as new rows. Each is then
            // bound to the new bill's lid and bill number.
            det.setBillId(bill.getLid());
            det.setBillNo(bill.getBillNo());
        }
    }

    /**
     * 重置复制的单据
     *
     * @param bill 被复制的单据
     * @return
     */
    private void retsetSaleBill(PurchaseBill bill) {
        if (bill == null) return;

        // Clearing the lid keeps the later insert from reusing the source bill's row.
        bill.setLid(null);
        bill.setRedFlag(0);

        bill.setApproveFlag(0);

        bill.setWorkOperName(AppCache.getInstance()
                .getUser().getRealname());
        bill.setWorkOperPhone(AppCache.getInstance()
                .getUser().getUsername());
        // One timestamp is used for all four times.
        String now = Utils.parseDate2(new Date());
        bill.setWorkTime(now);
        bill.setSubmitTime(now);
        bill.setApproveTime(now);
        bill.setOperTime(now);
        bill.setState(Constants.BillState.DRAFT
                .getValue());
        bill.setType(bill.getType());

        // The number always comes from the purchase-order sequence, whatever billType the copy
        // has.
        bill.setBillNo(generalSeq
                .getSeq(Constants.BillType.PURCHASE_ORDER.getValue()));
        bill.setUuid(Utils.getUUID());
        // The per-type account ids are cleared, but their amounts, the accounts list and
        // accountJson carry over from the source.
        bill.setCashAccountId(null);
        bill.setBankAccountId(null);
        bill.setOtherAccountId(null);
        bill.setPrepayAccountId(null);
    }


    /**
     * 深复制出一份新明细列表
     *
     * @param details 原始明细列表
     * @return
     */

    private List<PurchaseBillDetail> cloneSaleBillDetailList(List<PurchaseBillDetail> details) {
        // Returns null for empty input, which copyOnRedDashed treats as having no details to
        // store.
        if (details == null || details.isEmpty()) {
            return null;
        }

        List<PurchaseBillDetail> result = new ArrayList<>();

        for (PurchaseBillDetail det : details) {
            result.add(cloneSaleBillDetail(det));
        }

        return result;
    }

    /**
     * 深复制出一份新单据
     *
     * @param purchaseBill 原始单据
     * @return
     */
    private PurchaseBill cloneSaleBill(PurchaseBill purchaseBill) {
        // Makes a deep copy by a Gson round trip. Fields Gson skips, such as transient ones, come
        // back at their defaults in the copy.
        String json = gson.toJson(purchaseBill);
        return gson.fromJson(json, PurchaseBill.class);
    }

    /**
     * 深复制出一份新明细
     *
     * @param det 原始明细
     * @return
     */
    private PurchaseBillDetail cloneSaleBillDetail(PurchaseBillDetail det) {
        String json = gson.toJson(det);
        return gson.fromJson(json, PurchaseBillDetail.class);
    }


    /**
     * 复制.
     *
     * @param purchaseBill
     */
    public void copyPurchaseBill(final PurchaseBill purchaseBill
            , final OnPresenterCallBackListener callBackListener) {


        // Without a listener, nothing is copied. When a draft is present the copy is refused;
        // otherwise copyOnRedDashed runs and its result is sent with code 1002.
        if (callBackListener != null) {
            // 存在采购草稿单则停止后续操作

            if (purchaseBillDao.getDraft() != null) {
                callBackListener.onStateFail(0, "存在草稿明细，不能复制");
                return;
            } else {
                // 根据已有单据复制采购草稿
                callBackListener.onStateSuccess(1002, copyOnRedDashed(purchaseBill));
            }
        }
    }


    //取本地最后一次采购商品价格
    public Map<String, Double> getLocalLastPrice(Long goodId, Long supplierId) {
        // Details are scanned in the order the DAO returns them.
        List<PurchaseBillDetail> list = purachseBillDetailDao.getLastCachedSaleBill(goodId, supplierId);
        Map<String, Double> prices = new HashMap<String, Double>();
        for (PurchaseBillDetail detail : list) {
            if (StringUtils.isEmpty(detail.getCurrUnitId())) {
                continue;
            }
            // Only lines for the requested goods count. For each unit prefix, the first non-zero
            // real price is kept: midPrice for M, basePrice for B, maxPrice for P. Example: B-unit
            // prices of 0, 4.5 and 5.0 in that order give a basePrice of 4.5. A missing key means
            // no such price was found.
            if (detail.getGoodsId().equals(goodId)) {
                if (detail.getCurrUnitId().startsWith("M")) {
                    if (!prices.containsKey("midPrice") && detail.getRealPrice() != 0) {
                        prices.put("midPrice", detail.getRealPrice());
                    }

                } else if (detail.getCurrUnitId().startsWith("B")) {
                    if (!prices.containsKey("basePrice") && detail.getRealPrice() != 0) {
                        prices.put("basePrice", detail.getRealPrice());
                    }


                } else if (detail.getCurrUnitId().startsWith("P")) {
                    if (!prices.containsKey("maxPrice") && detail.getRealPrice() != 0) {
                        prices.put("maxPrice", detail.getRealPrice());
                    }
                }

            }
        }

        return prices;
    }


    public List<Goods> loadGoodFromDBByLikeName(String name) {

        // Looks up goods by name within the user's company, passing 1, 50 and an ordering clause
        // on shortName.
        List<Goods> list = goodsDao
                .loadByName(name, AppCache
                                .getInstance()
                                .getUser().getCid(),
                        Integer.valueOf(1),
                        Integer.valueOf(50),
                        " shortName asc");
        return list;
    }

    /**
     * 判断草稿单的本地状态是否已被更新
     *
     * @param purchaseBill
     * @return
     */
    public boolean isBillStateError(PurchaseBill purchaseBill) {
        // Returns true only for a bill held as a draft in memory whose stored state number is now
        // higher than its in-memory state.
        if (purchaseBill != null) {
            if (purchaseBill.getLid() != null) {
                if (purchaseBill.getState() != null) {
                    if (purchaseBill.getState() == Constants.BillState.DRAFT.getValue()) {
                        int storedState = purchaseBillDao.getSateByLid(purchaseBill.getLid());
                        if (storedState > purchaseBill.getState()) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }


    /**
     * 查询当前商品的发货单位和基本单位的换算关系
     *
     * @param goodsId
     * @return
     */
    public List<MaterialGoodsWithFactor> getMaterialGoods(Long goodsId) {
        // A null or zero id returns null, not an empty list.
        if (goodsId == null || goodsId == 0) {
            return null;
        }
        List<MaterialGoodsWithFactor> list = goodsDao.queryMaterialGoodWithFactor(goodsId);
        return list;
    }


}

/*
 * Runs one customer visit screen from sign-in to sign-out: it holds the visit record, its head
 * photo, its display photos, its per-group brand photos and its reported goods, and it pushes each
 * change to the contract's view. initData loads a record passed in or resumes an unfinished local
 * draft, and the onTake* methods must be called before onTakePicSuc because they set the shared
 * mCurEntity that it fills. Sign-out runs as a chain of callbacks: onSignOutClick,
 * refreshServerTime, startSignOut, uploadFiles, uploadHeaderImg, then uploadDisplayImg once per
 * photo, then requestSignOut, which ends in onSignOutSuc or onSignOutFail. The isSigningOut flag
 * guards that chain and is cleared on every failure path.
 */
package com.calnoren.saas.mvp.visit;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.lifecycle.Observer;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calnoren.common.utils.LiveDataEventHelper;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.MainApplication;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.commons.DateUtils;
import com.calnoren.saas.commons.EventLogUtils;
import com.calnoren.saas.commons.JsonUtils;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.event.EventTrackHelper;
import com.calnoren.saas.commons.helper.LocationHelper;
import com.calnoren.saas.commons.okhttp.AbstractResult;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.dao.DaoSession;
import com.calnoren.saas.dao.ReportGoodsDao;
import com.calnoren.saas.dao.VisitRecordDao;
import com.calnoren.saas.dao.WaterMarkDao;
import com.calnoren.saas.mvp.MainCallBack;
import com.calnoren.saas.mvp.bill.payadvance.PayAdvanceActivity;
import com.calnoren.saas.mvp.billBack.BackBillActivity;
import com.calnoren.saas.mvp.billLoan.LoanBillActivity;
import com.calnoren.saas.mvp.visit.model.VisitBtnModel;
import com.calnoren.saas.mvp.visit.model.VisitResultModel;
import com.calnoren.saas.mvp.visit.model.WaterMark;
import com.calnoren.saas.pojo.server.Consumer;
import com.calnoren.saas.pojo.server.ConsumerVisitRecord;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.pojo.server.ReportGoods;
import com.calnoren.saas.pojo.server.SimpleVisitGroup;
import com.calnoren.saas.pojo.server.VisitGroup;
import com.calnoren.saas.right.RightManger;
import com.calnoren.saas.service.CommonService;
import com.calnoren.saas.ui.AddGoodsActivity;
import com.calnoren.saas.ui.CostAgreementActivity;
import com.calnoren.saas.ui.CostPayActivity;
import com.calnoren.saas.ui.PaidBillActivity;
import com.calnoren.saas.ui.PreOrderBillActivity;
import com.calnoren.saas.ui.RejectedOrderBillActivity;
import com.calnoren.saas.ui.SaleBillActivity;
import com.calnoren.saas.ui.StockReportActivity;

import java.io.File;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Presenter for one visit. Most methods assume initData has run, and the methods that touch
 * mRecord directly also assume a record exists.
 */
public class CustomerVisitPresenter implements CustomerVisitContract.PresenterInterface {
    private static final String TAG = "CustomerVisitPresenter";
    /**
     * Every result, progress update and error is handed to this view. Most callbacks use it
     * without a null check.
     */
    private CustomerVisitContract.View mView;
    /**
     * Written into a newly created record as a string, and only when isTaskVisit is true.
     */
    private int mVisitTaskId;
    /**
     * A value above 0 marks a task visit. The record-based constructor leaves it at 0, so those
     * visits are never task visits.
     */
    private int mTaskId;
    private Consumer mConsumer;
    /**
     * Stays null until initData finds a record or confirmSignIn creates one. isSignIn and
     * isSignOut read its flags.
     */
    private ConsumerVisitRecord mRecord;
    /**
     * Display photos that belong to no group. New shots go in at index 0, so the newest comes
     * first.
     */
    private List<WaterMark> mPictureEntities;
    /**
     * Filled by requestGroupListByVisitTask and attached to the record only when confirmSignIn
     * creates it.
     */
    private List<VisitGroup> mGroupList;
    /**
     * Head (storefront) photo entry. After a successful head shot it is replaced by the entry that
     * was just filled.
     */
    private WaterMark mHeadEntry;
    /**
     * Entry waiting for a camera result. The onTake*Picture methods set it through
     * createLocalPicFile, and onTakePicSuc or onTakePicFail consume it.
     */
    private WaterMark mCurEntity;
    /**
     * Re-entry guard for the sign-out chain. Each failure path clears it through
     * resSetSignOutState; success leaves it set because the screen exits.
     */
    private boolean isSigningOut;
    /**
     * Entry the user opened in the preview screen, kept until onPreViewActivityResult handles the
     * result.
     */
    private WaterMark mPreviewPictureEntity;
    /**
     * Route id. Null and -1 both mean no route, so updateRouteId skips them.
     */
    private Long mRouteId;
    private VisitRecordDao mVisitRecordDao;
    private ReportGoodsDao mReportGoodsDao;
    /**
     * Row id of the head photo in the watermark table. It is reused so insertOrReplace overwrites
     * the one head row instead of adding a new one.
     */
    private Long mHeadWaterMarkId;
    /**
     * Index into the record's group list, set by onTakeBrandGroupPicture and read by onTakePicSuc
     * to find the group that gets the new photo.
     */
    private int mBrandPosition;

    private WaterMarkDao mWaterMarkDao;

    /**
     * Used for a fresh visit started from a route or a task. No record exists yet; initData or
     * confirmSignIn supplies one.
     */
    public CustomerVisitPresenter(int visitTaskId, int taskId, Long routeId, Consumer consumer, CustomerVisitContract.View view) {
        this.mHeadEntry = new WaterMark("head");
        this.mPictureEntities = new ArrayList<WaterMark>();
        this.mCurEntity = null;
        isSigningOut = false;
        this.mView = view;
        this.mVisitTaskId = visitTaskId;
        this.mTaskId = taskId;
        this.mRouteId = routeId;
        this.mConsumer = consumer;
        initDao();
    }

    /**
     * Used to open an existing record. Task and route ids stay at their defaults, so this visit is
     * never treated as a task visit.
     */
    public CustomerVisitPresenter(ConsumerVisitRecord record, Consumer consumer, CustomerVisitContract.View view) {
        this.mHeadEntry = new WaterMark("head");
        this.mPictureEntities = new ArrayList<WaterMark>();
        this.mCurEntity = null;
        isSigningOut = false;
        this.mView = view;
        this.mRecord = record;
        this.mConsumer = consumer;
        initDao();
    }

    /**
     * If no session is available, the three DAO fields stay null. The rest of the presenter calls
     * them without checking.
     */
    private void initDao() {
        DaoSession daoSession = DaoSessionUtil.getDaoSession();
        if (daoSession != null) {
            mVisitRecordDao = daoSession.getVisitRecordDao();
            mWaterMarkDao = daoSession.getWaterMarkDao();
            mReportGoodsDao = daoSession.getReportGoodsDao();
        }
    }

    /**
     * Needs mRecord from the record-based constructor, because initRecord dereferences it. Loads
     * the head photo and the display photos from the local tables.
     */
    public void initForOfflineSubmit() {
        initRecord();
        updatePictureEntities(mRecord);
    }

    @Override
    public void reloadBrandWaterMarkListFromDB() {
        // Replaces each group's photo list with the rows stored for this record id and group id. A
        // null query result keeps the group's current list. The view then gets a null group
        // together with the count of groups that have photos and the total group count.
        if (mRecord != null && mRecord.getGroupList() != null) {
            for (VisitGroup visitGroup : mRecord.getGroupList()) {
                List<WaterMark> waterMarkList = mWaterMarkDao.getWaterMarkListByBrand(mRecord.getId(), visitGroup.getGroupId());
                if (waterMarkList != null) {
                    visitGroup.setWaterMarkList(waterMarkList);
                }
            }
            mView.onGetBrandPicSuc(null,
                    mRecord.getNotEmptyBrandCount(), mRecord.getGroupList().size());
        }
    }

    /**
     * There are two modes. A record passed in comes from the server and takes its photo URLs from
     * its own fields. A null record resumes the local draft that is not signed out, and its photos
     * are reloaded from the watermark table.
     */
    @Override
    public void initData(ConsumerVisitRecord record) {
        boolean isUpdateRecordFromDB = true;

        if (record != null) {
            isUpdateRecordFromDB = false;
            mRecord = record;
        } else {
            // May still be null when no unfinished draft exists; then every record-dependent step
            // below is skipped.
            mRecord = mVisitRecordDao.getNoSignoutRecord();
            reloadBrandWaterMarkListFromDB();
        }

        if (mRecord != null) {
            initRecord();

            // Only a local draft is stamped with the current user and route and reloads its photos
            // from the database. A server record instead builds entries from its server paths.
            if (isUpdateRecordFromDB) {
                mRecord.setUserId(AppCache.getInstance().getUser().getId());
                updateRouteId();
                updatePictureEntities(mRecord);
            } else {
                updatePicFromServer();
            }
            // Builds the reported-goods item and pushes the result list to the view before any
            // network result arrives.
            updateReportGoods();
        }

        if (RightManger.getInstance(MainApplication.getContext()).hasPushRight(false)
                && mConsumer != null && mConsumer.getId() != null) {
            checkCustomerWhetherOpenCloud(mConsumer.getId());
        }

        // Null when the visit is already signed out, so the view gets no bill buttons then.
        List<VisitBtnModel> visitBtnModels = initVisitBtnModels();

        // 视图一次性刷新
        mView.updateView(mConsumer, mRecord, visitBtnModels);
    }

    private boolean isTaskVisit() {
        return mTaskId > 0;
    }

    @Override
    public void deleteDraft() {
        if (mRecord != null) {
            mVisitRecordDao.delete(mRecord);
            mWaterMarkDao.deleteByRecordId(mRecord.getId());
            mReportGoodsDao.deleteReportGoodsByRecordId(mRecord.getId());
            FileUtils.delete(mRecord.getHeaderPicture());
            for (WaterMark entry : mPictureEntities) {
                FileUtils.delete(entry.getLocalPath());
            }
        }
        AppCache.getInstance().setCurSignedCustomerId(null);
        AppCache.getInstance().setCurSignedCustomerName(null);
    }

    /**
     * Server records carry URLs or ids instead of local files, so every entry gets only a server
     * path and no local path.
     */
    private void updatePicFromServer() {
        if (mRecord == null) {
            return;
        }
        mHeadEntry.setServerPath(mRecord.getHeaderPicture());

        if (mRecord.getPicList() != null && !mRecord.getPicList().isEmpty()) {
            for (String picId : mRecord.getPicList()) {
                WaterMark entry = new WaterMark(mRecord.getId());
                entry.setServerPath(picId);
                mPictureEntities.add(entry);
            }
            return;
        }
    }

    @Override
    public void requestGroupListByVisitTask(int visitID) {
        if (!Utils.checkNetWork(MainApplication.getContext())) {
            return;
        }

        Map<String, Object> map = new TreeMap<>();
        map.put("visitId", visitID);
        map.put("visitType", "1");
        mView.showLoading();
        HttpUtils.postNew(Api.ACTION.GET_GROUP_LIST_BY_VISIT_TASK, map, new MainCallBack() {

            @Override
            public void onError(Call call, Exception e) {
                mView.hideLoading();
                mView.onNetworkError();
            }

            @Override
            public void onResponseBack(ResultRsp rsp) {
                mView.hideLoading();
                if (rsp == null) {
                    mView.onNetworkError();
                    return;
                }
                if (rsp.isResult()) {
                    // A fresh list on each successful response, so groups from an earlier call
                    // never mix in. Empty data gives the view an empty list.
                    mGroupList = new ArrayList<>();
                    String data = rsp.getRetData().toString();
                    if (StringUtils.isEmpty(data)) {
                        mView.onGroupListCallback(mGroupList);
                        return;
                    }
                    try {
                        // Each element must be an object with id and groupName. Non-object
                        // elements are skipped. A parse error leaves the view with loading hidden
                        // and no group callback.
                        JSONArray dataA = new JSONArray(data);
                        for (int i = 0; i < dataA.length(); i++) {
                            JSONObject jo = dataA.optJSONObject(i);
                            if (jo != null) {
                                VisitGroup visitGroup = new VisitGroup();
                                visitGroup.setGroupId(jo.optString("id"));
                                visitGroup.setGroupName(jo.optString("groupName"));
                                mGroupList.add(visitGroup);
                            }
                        }
                        mView.onGroupListCallback(mGroupList);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    mView.onNetworkError();
                }
            }
        });
    }

    @Override
    public void getBoardData() {
        if (!Utils.checkNetWork(MainApplication.getContext())) {
            return;
        }

        if (mConsumer == null) {
            return;
        }

        if (isSignOut()) { // 已经签退了就不在给后台发请求了，容错
            return;
        }

        Map<String, Object> map = new TreeMap<>();
        String signInDate;
        if (mRecord != null) {
            // The sign-in time in yyyy-MM-dd HH:mm:ss format is cut down to its yyyy-MM-dd day.
            // Without a record, today's date is used.
            signInDate = DateUtils.parseDate(DateUtils.parseDateFormat(mRecord.getSigninTime(), "yyyy-MM-dd HH:mm:ss"), "yyyy-MM-dd");
        } else {
            signInDate =  Utils.getTodayDate2();
        }

        map.put("consumerId", mConsumer.getId());
        map.put("signInTime", signInDate);
        mView.showLoading();
        HttpUtils.postNew(Api.ACTION.GETSALESMANVISITBOARD, map, new MainCallBack(MainApplication.getContext()) {


            @Override
            public void onError(Call call, Exception e) {
                mView.hideLoading();
                if (e != null) {
                    mView.onGetBoardFail(e.getMessage());
                }
            }

            @Override
            public void onResponseBack(ResultRsp rsp) {
                mView.hideLoading();
                if (rsp != null) {
                    if (rsp.isResult()) {
                        // A success whose payload is not a JSON object is shown as a failure with
                        // an empty message.
                        if (rsp.getRetData() != null && rsp.getRetData() instanceof JSONObject) {
                            mView.onGetBoardSuc((JSONObject) rsp.getRetData());
                        } else {
                            mView.onGetBoardFail("");
                        }
                    } else {
                        mView.onGetBoardFail(rsp.getInfo());
                    }
                } else {
                    mView.onGetBoardFail("");
                }
            }
        }, null, false, null);
    }

    @Override
    public String getUserId() {
        if (mRecord != null) {
            return String.valueOf(mRecord.getUserId());
        }
        return "";
    }

    @Override
    public void onRemarkClick(String remark) {
        mView.showRemarkDialog(remark);
    }

    private static final String CATEGORY_HEADER = "header";
    private static final String CATEGORY_DISPLAY = "display";
    private static final int UPLOAD_SIZE = 1;
    private List<VisitResultModel> mVisitResultModelList;
    private VisitResultModel mVisitAddGoods;
    private List<WaterMark> currentUploadFiles;

    /**
     * Sets mVisitAddGoods to the single reported-goods item, or to null. It resets to null first
     * so a removed goods list no longer shows. A signed-out record uses the list returned by the
     * server, and its no-goods flag gives a fixed item that can't be clicked. Otherwise the local
     * table is used.
     */
    private void buildReportGoods() {
        mVisitAddGoods = null;
        if (mRecord == null) {
            return;
        }
        List<ReportGoods> reportGoodsList;
        if (isSignOut()) {
            reportGoodsList = mRecord.getReportGoods();
            if (mRecord.isNoGoodsReport()) {
                mVisitAddGoods = buildNoReportGoods();
                mVisitAddGoods.setCanClick(false);
                return;
            }
        } else {
            reportGoodsList = mReportGoodsDao.loadAll(mRecord.getId());
        }

        // An empty list leaves mVisitAddGoods null, so the result list shows no goods item at all.
        if (reportGoodsList == null || reportGoodsList.isEmpty()) {
            return;
        }
        if (isNoReportGoodsList(reportGoodsList)) {
            mVisitAddGoods = buildNoReportGoods();
            return;
        }
        // Summary item that counts the reported goods. For example, three rows give a label built
        // from the string resource with "3".
        VisitResultModel visitResultModel = new VisitResultModel();
        visitResultModel.setHasRight(AppCache.getInstance().getCompanyConfig().isOpenVisitReportGoods());
        visitResultModel.setBillCount(reportGoodsList.size());
        visitResultModel.setBillType(Constants.BillType.UPLOAD_GOODS.getValue());
        visitResultModel.setType(VisitResultModel.VisitResultEventLog.GOOD_REPORT_RESULT);
        visitResultModel.setItem(MainApplication.getContext().getResources()
                .getString(R.string.good_upload_str, String.valueOf(visitResultModel.getBillCount())));
       mVisitAddGoods = visitResultModel;
    }

    /**
     * 标记了无上报商品
     */
    private boolean isNoReportGoodsList(List<ReportGoods> reportGoodsList) {
        // Only a list of exactly one row whose goods id is -1 counts as the "no goods" marker. A
        // -1 row among other rows is treated as real goods.
        boolean isNoReportGoodsList = false;
        if (reportGoodsList.size() == 1) {
            if (reportGoodsList.get(0).getGoodsId() == -1) {
                isNoReportGoodsList = true;
            }
        }
        return isNoReportGoodsList;
    }

    /**
     * 无上报商品的结果
     */
    private VisitResultModel buildNoReportGoods() {
        // The "no report goods" item, which can never be clicked. Its visibility still follows the
        // company's report-goods setting.
        VisitResultModel visitResultModel = new VisitResultModel();
        visitResultModel.setHasRight(AppCache.getInstance().getCompanyConfig().isOpenVisitReportGoods());
        visitResultModel.setBillType(Constants.BillType.UPLOAD_GOODS.getValue());
        visitResultModel.setCanClick(false);
        visitResultModel.setType(VisitResultModel.VisitResultEventLog.NO_REPORT_GOODS);
        visitResultModel.setItem("无上报商品");
        return visitResultModel;
    }

    @Override
    public void getVisitResult() {
        if (!Utils.checkNetWork(MainApplication.getContext())) {
            return;
        }

        if (!isSignIn()) {
            return;
        }
        if (mConsumer == null || mRecord == null) {
            return;
        }

        Map<String, Object> map = new TreeMap<>();
        String date = DateUtils.parseDate(DateUtils.parseDateFormat(mRecord.getSigninTime(), "yyyy-MM-dd HH:mm:ss"), "yyyy-MM-dd");
        map.put("consumerId", mConsumer.getId());
        map.put("signInTime", date);
        // The visitor sent is the record's user, not the logged-in user, so a record opened from
        // the server queries its own visitor.
        map.put("visitorId", mRecord.getUserId());
        HttpUtils.postNew(Api.ACTION.GETSALESMANVISITACHIEVE, map, new MainCallBack(MainApplication.getContext()) {


            @Override
            public void onError(Call call, Exception e) {
                if (e != null) {
                    mView.onGetVisitResultFail(e.getMessage());
                }
            }

            @Override
            public void onResponseBack(ResultRsp rsp) {
                if (rsp != null) {
                    if (rsp.isResult()) {
                        if (rsp.getRetData() != null && rsp.getRetData() instanceof JSONObject) {
                            // A success without an object payload clears the server items, so the
                            // view shows only the goods item.
                            updateVisitResult((JSONObject) rsp.getRetData());
                        } else {
                            updateVisitResult(null);
                        }
                    } else {
                        mView.onGetVisitResultFail(rsp.getInfo());
                    }
                } else {
                    mView.onGetVisitResultFail("");
                }
            }
        }, null, false, null);
    }

    /**
     * The server items are replaced as a whole, and the reported-goods item is always added last.
     * For example, a response with saleBill and consumerPaidBill gives [sale, paid, goods] when
     * goods exist.
     */
    private void updateVisitResult(JSONObject jsonObject) {

        if (mVisitResultModelList == null) {
            mVisitResultModelList = new ArrayList<>();
        } else {
            mVisitResultModelList.clear();
        }

        if (jsonObject != null) {
            Gson gson = new Gson();
            List<VisitResultModel> visitResultModels = updateVisitResultModels(gson
                    .fromJson(jsonObject.toString(), new TypeToken<HashMap<String, VisitResultModel>>() {
                    }.getType()));
            if (visitResultModels != null && !visitResultModels.isEmpty()) {
                mVisitResultModelList.addAll(visitResultModels);
            }
        }

        List<VisitResultModel> visitResultModelList = new ArrayList<>();
        if (mVisitResultModelList != null && !mVisitResultModelList.isEmpty()) {
            visitResultModelList.addAll(mVisitResultModelList);
        }
        if (mVisitAddGoods != null) {
            visitResultModelList.add(mVisitAddGoods);
        }
        mView.onGetVisitResultSuc(visitResultModelList);
    }

    @Override
    public synchronized boolean isSignIn() {
        return mRecord != null && mRecord.getId() != null && mRecord.getId() != 0 && mRecord.isSignIn();
    }

    @Override
    public synchronized boolean isSignOut() {
        return mRecord != null && mRecord.isSignout();
    }

    @Override
    public String getSigninDate() {
        if (mRecord != null && mRecord.isSignIn()) {
            String signedTime = DateUtils.parseDate(DateUtils.parseDateFormat(mRecord.getSigninTime(), "yyyy-MM-dd HH:mm:ss"), "yyyy-MM-dd");
            return signedTime;
        }
        return "";
    }

    @Override
    public List<ReportGoods> getReportGoods() {
        if (mRecord == null) {
            return null;
        }
        if (isSignOut()) {
            return mRecord.getReportGoods();
        } else {
            return mReportGoodsDao.loadAll(mRecord.getId());
        }
    }

    /**
     * Only updates a row that already exists. A record not yet inserted keeps the route id in
     * memory until its insert.
     */
    private void updateRouteId() {
        if (mRecord == null) {
            return;
        }
        if (mRouteId != null && mRouteId != -1l) {
            mRecord.setRouteId(mRouteId);
            if (mVisitRecordDao.load(mRecord.getId()) != null) {
                mVisitRecordDao.update(mRecord);
            }
        }
    }

    @Override
    public void onSignInClick() {
        Observer<String> timeObserver = new Observer<String>() {

            @Override
            public void onChanged(String serviceTime) {
                if (!TextUtils.isEmpty(serviceTime)) {
                    mView.showConfirmSignDialog(mConsumer, serviceTime);
                }
            }
        };
        refreshServerTime(timeObserver);
    }

    /**
     * 是否需要添加客户位置信息，因为有些客户是没有位置信息的
     */
    private boolean isNeedUpdateCustomLocation(final double addLng, final double addLot, final String address) {
        if (addLng == 0 || addLot == 0 || StringUtils.isEmpty(address)) { //没有找到准确位置
            return false;
        }
        return !isConsumerHasLocation();
    }

    /**
     * 客户是否已经有位置信息
     */
    private boolean isConsumerHasLocation() {
        // Both coordinates must be non-null and non-zero. One missing value counts as no location.
        return mConsumer != null && mConsumer.getAddrLat() != null && Utils.isNotZero(mConsumer.getAddrLat()) && mConsumer.getAddrLng() != null && Utils.isNotZero(mConsumer.getAddrLng());
    }

    @Override
    public synchronized void confirmSignIn(double lng, double lat, String address, double distance, String signInTime) {
        if (mConsumer == null || mConsumer.getId() <= 0) {
            mView.showTips(MainApplication.getContext().getString(R.string.please_choose_consumer));
            return;
        }
        Log.i("点击签到:" + mConsumer.getName() + "," + mConsumer.getId());
        if (mRecord == null) {
            mRecord = new ConsumerVisitRecord();

            mRecord.setConsumerId(mConsumer.getId());
            if (isTaskVisit()) {
                mRecord.setVisitTaskId(String.valueOf(mVisitTaskId));
                mRecord.setVisitTaskDetailId(String.valueOf(mTaskId));
            }
            // Signed in and not signed out, with times taken from the server clock that the
            // confirm dialog passed in.
            mRecord.setIsSignin((byte) 1);
            mRecord.setSigninTime(signInTime);
            mRecord.setIsSignout((byte) 0);
            mRecord.setUserId(AppCache.getInstance().getUser().getId());

            // 位置信息
            mRecord.setSignInLat(lat);
            mRecord.setSignInLon(lng);
            // The sign-in spot is stored as the customer's address only when the consumer lacks
            // one. updateConsumerSqlite copies it to the consumer after a successful sign-out.
            if (isNeedUpdateCustomLocation(lng, lat, address)) {
                mRecord.setAddrLat(lat);
                mRecord.setAddrLng(lng);
                mRecord.setAddress(address);
            }
            mRecord.setSignInDistance(distance);
            mRecord.setGroupList(mGroupList);
            // The returned row id must be stored before initRecord and updateRouteId run.
            // Otherwise the head entry gets no record id, and updateRouteId finds no row to
            // update.
            long id = mVisitRecordDao.insertOrReplace(mRecord);
            mRecord.setId(id);
            initRecord();
            updateRouteId();
        } else {
            mRecord.setSigninTime(signInTime);
            mVisitRecordDao.update(mRecord);
        }
        // Records the route for the day and caches the signed-in customer, which deleteDraft and
        // saveSignOutState clear later.
        CommonService.putRouteOnDate(mRouteId);
        AppCache.getInstance().setCurSignedCustomerId(mConsumer.getId());
        AppCache.getInstance().setCurSignedCustomerName(mConsumer.getName());
        mView.onSignSuc(mRecord);
    }

    @Override
    public void getServiceTime(Observer<String> timeObserver) {
        refreshServerTime(timeObserver);
    }

    /**
     * Requests the server time and hands it to the observer. An empty string means failure, and
     * the caller must treat it that way.
     */
    private void refreshServerTime(Observer<String> timeObserver) {
        final MainCallBack callback = new MainCallBack() {
            @Override
            public void onError(Call call, Exception e) {
                // This path only shows a toast and does not notify the observer, unlike onFailure
                // below.
                ToastUtils.showShort(R.string.toast_network_error);
            }

            @Override
            public void onBefore(Request request) {
                mView.showLoading();
            }

            @Override
            public void onFailure(Call call, Exception e) {
                ToastUtils.showShort(R.string.toast_network_error);
                if (timeObserver != null) {
                    // 返回空字符串，表示服务器时间获取失败
                    timeObserver.onChanged("");
                }
            }

            @Override
            public void onAfter() {
                mView.hideLoading();
            }

            @Override
            public void onResponseBack(ResultRsp rsp) {
                // The time is read from the "time" field of the payload. A missing value falls
                // back to the device clock in yyyy-MM-dd HH:mm:ss format. A parse exception is
                // only printed, and the observer is not called.
                if (rsp.isResult()) {
                    try {
                        String retString = rsp.getRetData().toString();
                        JSONObject jsonObject1 = new JSONObject(retString);
                        String serverTime = JsonUtils.getString(jsonObject1, "time");
                        if (TextUtils.isEmpty(serverTime)) {
                            serverTime = Utils.parseDate(new Date(), "yyyy-MM-dd HH:mm:ss");
                        }

                        if (timeObserver != null) {
                            timeObserver.onChanged(serverTime);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (timeObserver != null) {
                        // 返回空字符串，表示服务器时间获取失败
                        timeObserver.onChanged("");
                    }
                }
            }

        };
        HttpUtils.post(Api.ACTION.getServerTime, callback);
    }

    @Override
    public File onTakeHeadPic() {
        WaterMark entry = new WaterMark("head");
        entry.setRecordId(mRecord.getId());
        return createLocalPicFile(entry);
    }

    @Override
    public void onTakePicSuc(String address, String picPath, String date) {
        if (mCurEntity == null) {
            Log.e(TAG, "mCurEntity is Null，图片保存失败:" + picPath);
            return;
        }

        Log.i(TAG, "onTakePicSuc->" + picPath + ",更新" + (mCurEntity.isHeadEntry() ? "门头照" : "成列照"));
        // An empty picPath keeps the path that createLocalPicFile cleared, so the existence check
        // below fails and the shot is dropped.
        if (!TextUtils.isEmpty(picPath)) {
            mCurEntity.setLocalPath(picPath);
        }
        // If the camera produced no file, the entry's path is cleared, and for a head photo the
        // record's header picture too, so hasHeadPic cannot report a missing image.
        if (!com.calnoren.saas.commons.FileUtils.isFileExist(mCurEntity.getLocalPath())) {
            Log.e(TAG, "拍照文件不存在，picPath=" + picPath);
            mCurEntity.setLocalPath(null);
            if (mCurEntity.isHeadEntry()) {
                mRecord.setHeaderPicture(null);
            }
            return;
        }

        if (mCurEntity.isHeadEntry()) {
            // The new entry becomes the head entry. Its watermark row reuses mHeadWaterMarkId, so
            // the old head row is overwritten.
            mHeadEntry = mCurEntity;
            updateCurEntryAfterTakePhoto(mConsumer.getName(), address, date); // 生成水印
            // The previous header file is deleted before the path is replaced. Without this, the
            // old file would stay on disk with nothing pointing to it.
            FileUtils.delete(mRecord.getHeaderPicture());// 删除本地旧文件
            mRecord.setHeaderPicture(mCurEntity.getLocalPath());
            mVisitRecordDao.update(mRecord);// 更新到数据库
            mView.onGetHeadPicSuc("file://" + mCurEntity.getLocalPath());
            return;
        }

        // Group photos need both group fields. mBrandPosition must still point at the group chosen
        // in onTakeBrandGroupPicture.
        if (mCurEntity.getGroupId() != null && mCurEntity.getGroupName() != null) {
            updateCurEntryAfterTakePhoto(mConsumer.getName(), address, date);
            // 更新品类上报图片
            VisitGroup visitGroup = mRecord.getGroupList().get(mBrandPosition);
            if (visitGroup.getWaterMarkList() == null) {
                visitGroup.setWaterMarkList(new ArrayList<WaterMark>());
            }
            // The contains check stops a repeated callback for the same entity from adding it
            // twice. New photos go to the front.
            if (!visitGroup.getWaterMarkList().contains(mCurEntity)) {
                visitGroup.getWaterMarkList().add(0, mCurEntity);
            }
            mVisitRecordDao.update(mRecord);// 更新到数据库
            mView.onGetBrandPicSuc(visitGroup,
                    mRecord.getNotEmptyBrandCount(), mRecord.getGroupList().size());
            return;
        }

        updateCurEntryAfterTakePhoto(mConsumer.getName(), address, date);

        // 更新成列照图片
        if (!mPictureEntities.contains(mCurEntity)) {
            mPictureEntities.add(0, mCurEntity);
        }
        mVisitRecordDao.update(mRecord);// 更新到数据库
        mView.onGetPicSuc();
    }

    @Override
    public void addReportGoods(List<Goods> list) {
        if (list == null || list.isEmpty() || mRecord == null) {
            return;
        }

        List<ReportGoods> reportGoodsList = new ArrayList<>();
        // 升序排序
        Collections.sort(list, new Comparator<Goods>() {
            @Override
            public int compare(Goods o1, Goods o2) {
                if (o1.getSortTimestamp() == null || o2.getSortTimestamp() == null) {
                    return 0;
                }
                return Long.compare(o1.getSortTimestamp(), o2.getSortTimestamp());
            }
        });

        for (Goods goods : list) {
            if (goods == null) {
                continue;
            }
            // Each row carries the user's company id, the local record id, and the goods id, name
            // and sort time. Null items are skipped.
            reportGoodsList.add(new ReportGoods(
                    AppCache.getInstance().getUser().getCid(),
                    mRecord.getId(), goods.getId(),
                    goods.getName(), goods.getSortTimestamp()));
        }

        // The old rows are deleted before the insert, so the table ends up matching the given list
        // exactly, with no merging.
        mReportGoodsDao.deleteReportGoodsByRecordId(mRecord.getId());
        mReportGoodsDao.insertOrReplaceInTx(reportGoodsList);

        updateReportGoods();
    }

    /**
     * Keeps the last server items in mVisitResultModelList, rebuilds only the goods item, and
     * pushes the combined list.
     */
    private void updateReportGoods() {
        if (mVisitResultModelList == null) {
            mVisitResultModelList = new ArrayList<>();
        }
        buildReportGoods();
        List<VisitResultModel> visitResultModelList = new ArrayList<>();
        if (mVisitResultModelList != null && !mVisitResultModelList.isEmpty()) {
            visitResultModelList.addAll(mVisitResultModelList);
        }
        if (mVisitAddGoods != null) {
            visitResultModelList.add(mVisitAddGoods);
        }
        mView.onGetVisitResultSuc(visitResultModelList);
    }

    @Override
    public File onTakeStorePicture() {
        WaterMark entry = new WaterMark(System.currentTimeMillis() + "");
        entry.setRecordId(mRecord.getId());
        return createLocalPicFile(entry);
    }

    @Override
    public File onTakeBrandGroupPicture(VisitGroup mCurVisitGroup, int position) {
        mBrandPosition = position;
        WaterMark entry = new WaterMark(System.currentTimeMillis() + "");
        entry.setRecordId(mRecord.getId());
        entry.setGroupId(mCurVisitGroup.getGroupId());
        entry.setGroupName(mCurVisitGroup.getGroupName());
        return createLocalPicFile(entry);
    }

    @Override
    public void onTakePicFail() {
        if (mCurEntity != null && !mCurEntity.isHeadEntry()) {
            mPictureEntities.remove(mCurEntity);
            mCurEntity = null;
        }
    }

    @Override
    public void onAddRemark(String remark) {
        if (mRecord != null) {
            mRecord.setRemark(remark);
            mVisitRecordDao.update(mRecord);
        }
    }

    @Override
    public void onSignOutClick() {
        if (isSigningOut) {
            return;
        }
        isSigningOut = true;

        if (!isSignIn()) {
            mView.showTips(MainApplication.getContext().getString(R.string.msg_visit_needsignin));
            resSetSignOutState();
            return;
        }

        if (AppCache.getInstance().getCompanyConfig().isVisitNeedPhoto() && !hasHeadPic()) {
            mView.showTips(MainApplication.getContext().getString(R.string.msg_visit_needheaderpic));
            resSetSignOutState();
            return;
        }

        if (AppCache.getInstance().getCompanyConfig().isForceReportGoods()) {
            //强制上报商品
            List<ReportGoods> mReportGoodsList = getReportGoods();
            if (mReportGoodsList == null || mReportGoodsList.isEmpty()) {
                mView.showTips("请先添加上报商品");
                resSetSignOutState();
                return;
            }
        }

        CustomerVisitPresenter mCustomerVisitPresenter = this;
        // Observer has a single method, so a lambda is enough. Sign-out continues only inside the
        // time callback.
        refreshServerTime((String serviceTime) -> {
            mCustomerVisitPresenter.startSignOut(serviceTime);
        });
    }

    /**
     * An empty server time stops here. Otherwise the sign-out location and time are set on the
     * record before anything is uploaded.
     */
    private void startSignOut(String serviceTime) {
        Log.i("签退服务端时间:" + serviceTime);
        if (TextUtils.isEmpty(serviceTime)) {
            resSetSignOutState();
            return;
        }

        mView.showLoading();

        mRecord.setSignOutLat(LocationHelper.getInstance().getCurLat());
        mRecord.setSignOutLon(LocationHelper.getInstance().getCurLng());
        mRecord.setSignoutTime(serviceTime);

        // Non-task visits are saved before the network call, so a crash or failure still leaves
        // the sign-out time and location stored locally.
        if (!isTaskVisit()) {
            // 非任务拜访时先保存签退状态
            saveSignOutState();
        }

        // Only non-task visits can sign out offline. The record is flagged as signed out and
        // offline for a later submit, and the screen closes. Task visits always go to the upload
        // path, even without a network.
        if ((!isTaskVisit() && !Utils.checkNetWork(MainApplication.getContext()))) {
            EventLogUtils.addOfflineEventValue(String.valueOf(mRecord.getConsumerId()), "", Utils.getDateTime(), EventLogUtils.Module.VISIT_ORDER_BILL.getValue());
            Log.i("离线签退:" + mConsumer.getName() + "," + mConsumer.getId());
            mRecord.setIsSignout((byte) 1);
            mRecord.setOffline(1);
            mVisitRecordDao.update(mRecord);
            mView.showTips(MainApplication.getContext().getString(R.string.msg_request_iserr2));
            mView.exit();
            return;
        }
        Log.i("开始签退:" + mConsumer.getName() + "," + mConsumer.getId());
        uploadFiles();
    }

    /**
     * Clears the guard and the in-memory sign-out flag. requestSignOut sets that flag before
     * posting, so every failure must undo it here.
     */
    private void resSetSignOutState() {
        isSigningOut = false;
        if (mRecord != null) {
            mRecord.setIsSignout((byte) 0);
        }
    }

    /**
     * Writes the whole record, then clears the cached signed-in customer so no visit is shown as
     * in progress.
     */
    private void saveSignOutState() {
        mVisitRecordDao.update(mRecord);
        AppCache.getInstance().setCurSignedCustomerId(null);//签退之后将当前签到客户ID置空。
        AppCache.getInstance().setCurSignedCustomerName(null);//签退之后将当前签到客户name置空。
    }

    @Override
    public Long getConsumerId() {
        if (mConsumer == null) {
            return null;
        }
        return mConsumer.getId();
    }

    @Override
    public void deleteReportGood(ReportGoods reportGoods) {
        mReportGoodsDao.delete(reportGoods);
        updateReportGoods();
    }

    @Override
    public void onItemPreview(WaterMark entry) {
        this.mPreviewPictureEntity = entry;
    }

    @Override
    public void onPreViewActivityResult(boolean isSend, Intent data) {
        if (mPreviewPictureEntity == null) {
            return;
        }
        if (isSend) {
            if (mPreviewPictureEntity.isHeadEntry()) {
                mView.onTakeHeadPic();
                return;
            }

            if (data == null) {
                mPreviewPictureEntity = null;
                return;
            }

            ArrayList<String> list = data.getStringArrayListExtra("CHANGE_PIC_PATH");
            if (list == null || list.isEmpty()) {
                mPreviewPictureEntity = null;
                return;
            }

            for (String localPath : list) {
                // Empty paths are skipped.
                if (StringUtils.isEmpty(localPath) || !StringUtils.isNotEmpty(localPath)) {
                    continue;
                }
                for (WaterMark entry : mPictureEntities) {
                    if (entry == null) {
                        continue;
                    }
                    if (localPath.equals(entry.getLocalPath())) {
                        // Removing during the for-each works only because of the break right
                        // after. Only the first entry with this path is removed, and group photos
                        // are not searched.
                        mPictureEntities.remove(entry);
                        try {
                            mWaterMarkDao.delete(entry);
                        }catch (Exception e){
                            Log.e(TAG, "error onPreViewActivityResult e = " + e.getMessage() );
                        }
                        com.calnoren.saas.commons.FileUtils.deleteFile(localPath);
                        break;
                    }
                }
            }
            mView.onGetPicSuc();
            mPreviewPictureEntity = null;
        } else {
            mPreviewPictureEntity = null;
        }
    }

    @Override
    public Consumer getConsumer() {
        return mConsumer;
    }

    @Override
    public void refreshData() {
        if (!Utils.checkNetWork(MainApplication.getContext())) {
            Toast.makeText(MainApplication.getContext(), MainApplication.getContext().getString(R.string.msg_net_iserr), Toast.LENGTH_SHORT).show();
        }

        if (RightManger.getInstance(MainApplication.getContext()).hasPushRight(false)
                && mConsumer != null && mConsumer.getId() != null) {
            checkCustomerWhetherOpenCloud(mConsumer.getId());
        }
        getBoardData();
        getVisitResult();
    }

    @Override
    public ArrayList<String> onPicListClick() {
        if (mPictureEntities == null || mPictureEntities.isEmpty()) {
            return null;
        }
        ArrayList<String> pictures = new ArrayList<>();

        if (isSignOut()) {
            for (int i = 0; i < mPictureEntities.size(); i++) {
                pictures.add(mPictureEntities.get(i).getServerPath());
            }
        } else {
            for (int i = 0; i < mPictureEntities.size(); i++) {
                pictures.add(mPictureEntities.get(i).getLocalPath());
            }
        }

        return pictures;
    }

    @Override
    public void showLoading() {
        if (mView != null)
            mView.showLoading();
    }

    @Override
    public void hideLoading() {
        if (mView != null)
            mView.hideLoading();
    }

    /**
     * 从数据库更新图片到内存
     */
    private void updatePictureEntities(ConsumerVisitRecord record) {
        if (record == null) {
            return;
        }
        updateHeadPic(record);
        List<WaterMark> dataList = mWaterMarkDao.getWaterMarkContentByrecordID(record.getId());
        if (dataList != null && !dataList.isEmpty()) {
            for (WaterMark tempWaterMark : dataList) {
                String key = tempWaterMark.getKey();
                if (StringUtils.isNotEmpty(key)) {
                    WaterMark waterMark = new WaterMark();
                    waterMark.setRecordId(record.getId());
                    waterMark.setId(tempWaterMark.getId());
                    waterMark.setImgId(tempWaterMark.getImgId());

                    waterMark.setLocalPath(tempWaterMark.getLocalPath());
                    waterMark.setServerPath(tempWaterMark.getServerPath());
                    waterMark.setAddress(tempWaterMark.getAddress());
                    waterMark.setDate(tempWaterMark.getDate());
                    waterMark.setCustomerName(tempWaterMark.getCustomerName());
                    waterMark.setKey(key);

                    mPictureEntities.add(waterMark);
                }
            }
            return;
        }

        if (record.getPicList() == null || record.getPicList().size() <= 0) {
            return;
        }

        for (int i = 0; i < record.getPicList().size(); i++) {
            String picPath = record.getPicList().get(i);
            WaterMark entry = new WaterMark(record.getId());
            entry.setRecordId(record.getId());
            // Values starting with "http" are server paths. Existing files are local paths.
            // Anything else gives an entry with neither path.
            if (picPath.startsWith("http")) {
                entry.setServerPath(picPath);
            } else if (com.calnoren.saas.commons.FileUtils.isFileExist(picPath)) {
                entry.setLocalPath(picPath);
            }

            entry.setKey(System.currentTimeMillis() + "");
            mPictureEntities.add(entry);
            // Each fallback entry is saved, so the next load reads the table instead of the pic
            // list.
            mWaterMarkDao.insertOrReplace(entry);
        }
    }

    /**
     * 从水印表更新头图
     */
    private void updateHeadPic(ConsumerVisitRecord record) {
        if (record == null) {
            return;
        }
        mHeadEntry.setRecordId(record.getId());
        WaterMark tempWaterMark = mWaterMarkDao.getWaterMarkByIDAndHead(record.getId());
        if (tempWaterMark != null) {
            mHeadWaterMarkId = tempWaterMark.getId();
            mHeadEntry.setRecordId(record.getId());
            mHeadEntry.setId(tempWaterMark.getId());
            mHeadEntry.setImgId(tempWaterMark.getImgId());
            String headerPicture = record.getHeaderPicture();
            if (!TextUtils.isEmpty(headerPicture)) {
                mHeadEntry.setLocalPath(headerPicture);
            } else {
                mHeadEntry.setLocalPath(tempWaterMark.getLocalPath());
            }
            mHeadEntry.setServerPath(tempWaterMark.getServerPath());
            mHeadEntry.setAddress(tempWaterMark.getAddress());
            mHeadEntry.setDate(tempWaterMark.getDate());
            mHeadEntry.setCustomerName(tempWaterMark.getCustomerName());
            mHeadEntry.setKey(tempWaterMark.getKey());
        }
    }

    @Override
    public boolean hasWaterMark() {
        if (mPictureEntities != null && !mPictureEntities.isEmpty()) {
            return true;
        }

        if (mRecord.getGroupList() != null && !mRecord.getGroupList().isEmpty()) {
            for (VisitGroup visitGroup : mRecord.getGroupList()) {
                if (visitGroup.getWaterMarkList() != null && !visitGroup.getWaterMarkList().isEmpty()) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public List<WaterMark> getWaterMarkList() {
        if (mPictureEntities != null && !mPictureEntities.isEmpty()) {
            Iterator<WaterMark> iterator = mPictureEntities.iterator();
            while (iterator.hasNext()) {
                WaterMark entry = iterator.next();
                if (StringUtils.isEmpty(entry.getServerPath())) {
                    if (StringUtils.isEmpty(entry.getLocalPath())
                            || !com.calnoren.saas.commons.FileUtils.isFileExist(entry.getLocalPath())) {
                        iterator.remove();
                    }
                }
            }
        }
        return mPictureEntities;
    }

    @Override
    public WaterMark getHeadEntry() {
        return mHeadEntry;
    }

    @Override
    public String getHeadPicPath() {
        if (StringUtils.isNotEmpty(mHeadEntry.getServerPath())) {
            return mHeadEntry.getServerPath();
        }

        if (StringUtils.isNotEmpty(mHeadEntry.getLocalPath())) {
            if (com.calnoren.saas.commons.FileUtils.isFileExist(mHeadEntry.getLocalPath())) {
                return "file://" + mHeadEntry.getLocalPath();
            } else {
                Log.e(TAG, "head local file not exit:" + mHeadEntry.getLocalPath());
                mHeadEntry.setLocalPath("");
            }
        }
        return "";
    }

    @Override
    public boolean hasHeadPic() {
        if (!StringUtils.isEmpty(getHeadPicPath())) {
            return true;
        }
        return false;
    }

    @Override
    public ConsumerVisitRecord getRecord() {
        return mRecord;
    }

    /**
     * Makes the entry the pending camera target and clears its path, so onTakePicSuc can tell a
     * real result from none. Without a record, mCurEntity is left unchanged.
     */
    private File createLocalPicFile(WaterMark entry) {
        if (entry != null && mRecord != null) {
            mCurEntity = entry;
            mCurEntity.setLocalPath(null);
        }
        return null;
    }

    /**
     * Stamps the pending entry with the watermark text and saves it. A given date string is turned
     * into epoch milliseconds; an empty one uses the current time. For a head entry the stored
     * head row id is reused and then updated to the id returned.
     */
    private void updateCurEntryAfterTakePhoto(String customer, String address, String date) {
        String content = AppCache.getInstance().getCompanyConfig().getAddContentToWaterMark();
        Log.i("company water mark:" + content);
        long id = 0;
        if (mCurEntity != null) {
            mCurEntity.setCustomerName(customer);
            mCurEntity.setContent(content);
            mCurEntity.setAddress(address);
            if (TextUtils.isEmpty(date)) {
                mCurEntity.setDate(System.currentTimeMillis() + "");
            } else {
                mCurEntity.setDate(TimeUtils.string2Millis(date) + "");
            }
            if (mCurEntity.isHeadEntry()) {
                mCurEntity.setId(mHeadWaterMarkId);
            }
            id = mWaterMarkDao.insertOrReplace(mCurEntity);
            if (mCurEntity.isHeadEntry()) {
                mHeadWaterMarkId = id;
            }
            mCurEntity.setId(id);
        }
    }

    /**
     * Links the head entry to the record id once the record has one. mRecord must be non-null.
     */
    private void initRecord() {
        if (mHeadEntry == null || mRecord.getId() == null) {
            return;
        }
        mHeadEntry.setRecordId(mRecord.getId());
    }

    /**
     * 获取所有需要上传的照片
     */
    private List<WaterMark> getAllUploadWaterMarkList() {
        List<WaterMark> uploadWaterMarkList = new ArrayList<>();
        if (mRecord.getGroupList() == null || mRecord.getGroupList().isEmpty()) {
            for (WaterMark entry : mPictureEntities) {
                if (StringUtils.isNotEmpty(entry.getLocalPath())
                        && StringUtils.isEmpty(entry.getServerPath())) {
                    uploadWaterMarkList.add(entry);
                }
            }
        } else {
            for (VisitGroup visitGroup : mRecord.getGroupList()) {
                if (visitGroup == null) {
                    continue;
                }
                List<WaterMark> visitGroupWaterMarkList = visitGroup.getWaterMarkList();
                if (visitGroupWaterMarkList == null || visitGroupWaterMarkList.isEmpty()) {
                    continue;
                }
                for (WaterMark entry : visitGroupWaterMarkList) {
                    if (StringUtils.isNotEmpty(entry.getLocalPath())
                            && StringUtils.isEmpty(entry.getServerPath())) {
                        uploadWaterMarkList.add(entry);
                    }
                }
            }
        }
        return uploadWaterMarkList;
    }

    /**
     * 获取需要上传的头图
     */
    private WaterMark getHeaderWaterMark() {
        // The head entry is returned only while it has a local file path and no server URL.
        // Otherwise null.
        WaterMark uploadWaterMark = null;
        if (mHeadEntry != null
                && StringUtils.isNotEmpty(mHeadEntry.getLocalPath())
                && StringUtils.isEmpty(mHeadEntry.getServerPath())) {
            uploadWaterMark = mHeadEntry;
        }
        return uploadWaterMark;
    }

    /**
     * Progress counter shown to the view, counting the head step as one.
     */
    private int currentUploadCount = 0;
    /**
     * Denominator for progress: pending photos, plus one when the head entry has a record id and a
     * row id.
     */
    private int totalUploadCount;
    /**
     * Snapshot of the pending photos taken at the start of each upload run.
     */
    private List<WaterMark> totalUploadFiles;
    /**
     * Start of the next scan in totalUploadFiles. It moves forward one per batch sent.
     */
    private int currentDisplayUploadIndex = 0;

    /**
     * 获取下一批要上传的展示照片（不含头图）
     */
    private List<WaterMark> getDisplayWaterMarkList() {
        List<WaterMark> uploadWaterMarkList = new ArrayList<>();

        if (totalUploadFiles == null || totalUploadFiles.isEmpty()) {
            return uploadWaterMarkList;
        }

        for (int i = currentDisplayUploadIndex; i < totalUploadFiles.size(); i++) {
            WaterMark entry = totalUploadFiles.get(i);
            if (StringUtils.isNotEmpty(entry.getLocalPath())
                    && StringUtils.isEmpty(entry.getServerPath())) {
                uploadWaterMarkList.add(entry);
            }
            if (uploadWaterMarkList.size() == UPLOAD_SIZE) {
                return uploadWaterMarkList;
            }
        }
        return uploadWaterMarkList;
    }

    /**
     * Start time of the run, used only to log how long the uploads took before the sign-out post.
     */
    private long mUploadFileTime = 0L;

    @Override
    public void uploadFiles() {
        mUploadFileTime = System.currentTimeMillis();
        totalUploadFiles = getAllUploadWaterMarkList();
        // 每次上传都从头计数，避免重试时跳过未上传的照片
        currentUploadCount = 0;
        currentDisplayUploadIndex = 0;
        boolean hasHead = mHeadEntry != null && mHeadEntry.getRecordId() != null && mHeadEntry.getId() != null;
        totalUploadCount = hasHead ? totalUploadFiles.size() + 1 : totalUploadFiles.size();
        Log.i(TAG, "上传图片总数:" + totalUploadCount + "，has head:" + hasHead);

        if (totalUploadCount > 0) {
            uploadHeaderImg();
        } else {
            // With nothing to upload, the display paths are saved and the record is posted right
            // away.
            updateDaoAfterUploadDisplay();
            requestSignOut(mRecord);
        }
    }

    /**
     * The head step always counts toward progress. When there is no pending head file, it goes
     * straight to the display photos.
     */
    private synchronized void uploadHeaderImg() {
        currentUploadCount++;
        mView.showUploadProgress(totalUploadCount, currentUploadCount);

        WaterMark headWaterMark = getHeaderWaterMark();
        if (headWaterMark == null || !com.calnoren.saas.commons.FileUtils.isFileExist(headWaterMark.getLocalPath())) {
            uploadDisplayImg();
            return;
        }

        List<WaterMark> entries = new ArrayList<>();
        entries.add(headWaterMark);

        Map<String, File> fileMap = new HashMap<>();
        // The file part is named key + ".jpg". imageData packs the entry's watermark data under
        // the header category.
        fileMap.put(headWaterMark.getKey() + ".jpg", new File(headWaterMark.getLocalPath()));
        Map<String, String> params = new HashMap<>();
        params.put("imageData", WaterMark.getWaterMarkListPack(CATEGORY_HEADER, entries));

        HttpUtils.uploadFiles(Api.ACTION.UPLOADFILESIMAGE, fileMap, new MainCallBack() {

            @Override
            public void onError(Call call, Exception e) {
                mView.hideLoading();
                resSetSignOutState();
                if (Utils.checkNetWork(MainApplication.getContext())) {
                    EventLogUtils.addNetWorkNotWillEventValue(String.valueOf(mConsumer.getId()), "", Utils.getDateTime(), EventLogUtils.Module.VISIT_ORDER_BILL.getValue());
                } else {
                    EventLogUtils.addOfflineEventValue(String.valueOf(mConsumer.getId()), "", Utils.getDateTime(), EventLogUtils.Module.VISIT_ORDER_BILL.getValue());
                }
                mView.onUploadPicFail(e instanceof ConnectException);
            }

            @Override
            public void onResponseBack(ResultRsp rsp) {
                if (rsp.isResult()) {
                    // 返回格式: {"文件名.jpg":{"imgId":..., "downloadUrl":...}}
                    JSONObject jsonObject = (JSONObject) rsp.getRetData();
                    Iterator<String> iterator = jsonObject.keys();
                    if (iterator.hasNext()) {
                        JSONObject pictureInfo = jsonObject.optJSONObject(iterator.next());
                        if (pictureInfo == null) {
                            mView.hideLoading();
                            mView.showTips("系统异常，请稍后再试！");
                            resSetSignOutState();
                            Log.e(TAG, "upload file rsp is null!!!");
                            return;
                        }
                        String imgID = pictureInfo.optString("imgId");
                        String onLinePic = pictureInfo.optString("downloadUrl");
                        mHeadEntry.setServerPath(onLinePic);
                        mHeadEntry.setImgId(imgID);
                        mWaterMarkDao.insertOrReplace(mHeadEntry);
                        // Saves the head row with its server URL and image id, then copies the URL
                        // into the record's header picture.
                        updateDaoAfterUploadHeader(); // 更新到数据库
                    }
                    uploadDisplayImg();
                } else {
                    mView.hideLoading();
                    EventLogUtils.addSubmitErrorEventValue(String.valueOf(mConsumer.getId()), "", Utils.getDateTime(), EventLogUtils.Module.VISIT_ORDER_BILL.getValue());
                    if (!TextUtils.isEmpty(rsp.getInfo())) {
                        ToastUtils.showLong(rsp.getInfo());
                    }
                    resSetSignOutState();
                }
            }
        }, params);
    }

    /**
     * Called again from its own success callback, one batch at a time. An empty batch means every
     * photo is done, and the record is posted. Progress and index are capped at the total so the
     * counter never goes past it.
     */
    private synchronized void uploadDisplayImg() {
        currentUploadFiles = getDisplayWaterMarkList();
        if (currentUploadFiles.isEmpty()) {
            mView.hideLoading();
            updateDaoAfterUploadDisplay();
            requestSignOut(mRecord);
            return;
        }

        currentUploadCount++;
        if (currentUploadCount > totalUploadCount) {
            currentUploadCount = totalUploadCount;
        }
        currentDisplayUploadIndex++;
        if (currentDisplayUploadIndex > totalUploadCount) {
            currentDisplayUploadIndex = totalUploadCount;
        }
        mView.showUploadProgress(totalUploadCount, currentUploadCount);

        Map<String, File> fileMap = new HashMap<>();
        List<WaterMark> entries = new ArrayList<>();
        for (WaterMark entry : currentUploadFiles) {
            if (entry == null) {
                continue;
            }
            Log.i("uploadDisplay display=" + entry.toString());
            entries.add(entry);
            fileMap.put(entry.getKey() + ".jpg", new File(entry.getLocalPath()));
        }
        Map<String, String> params = new HashMap<>();
        params.put("imageData", WaterMark.getWaterMarkListPack(CATEGORY_DISPLAY, entries));

        HttpUtils.uploadFiles(Api.ACTION.UPLOADFILESIMAGE, fileMap, new MainCallBack() {

            @Override
            public void onError(Call call, Exception e) {
                mView.hideLoading();
                resSetSignOutState();
                if (Utils.checkNetWork(MainApplication.getContext())) {
                    EventLogUtils.addNetWorkNotWillEventValue(String.valueOf(mConsumer.getId()), "", Utils.getDateTime(), EventLogUtils.Module.VISIT_ORDER_BILL.getValue());
                } else {
                    EventLogUtils.addOfflineEventValue(String.valueOf(mConsumer.getId()), "", Utils.getDateTime(), EventLogUtils.Module.VISIT_ORDER_BILL.getValue());
                }
                mView.onUploadPicFail(e instanceof ConnectException);
            }

            @Override
            public void onResponseBack(ResultRsp rsp) {
                if (rsp.isResult()) {
                    // 返回格式: {"文件名.jpg":{"imgId":..., "downloadUrl":...}}
                    JSONObject jsonObject = (JSONObject) rsp.getRetData();
                    Iterator<String> iterator = jsonObject.keys();
                    if (iterator.hasNext()) {
                        String key = iterator.next();
                        JSONObject pictureInfo = jsonObject.optJSONObject(key);
                        String imgID = pictureInfo.optString("imgId");
                        String onLinePic = pictureInfo.optString("downloadUrl");
                        // The response key is matched back to the entry by key + ".jpg". The
                        // matched entry gets its URL and image id and is saved, so a retry run
                        // skips it.
                        for (WaterMark entry : currentUploadFiles) {
                            if ((entry.getKey() + ".jpg").equals(key)) {
                                entry.setServerPath(onLinePic);
                                entry.setImgId(imgID);
                                mWaterMarkDao.insertOrReplace(entry);
                            }
                        }
                    }
                    // Failures stop the chain, clear the guard and keep the already uploaded
                    // photos marked, so the next sign-out attempt uploads only the rest.
                    uploadDisplayImg();
                } else {
                    mView.hideLoading();
                    EventLogUtils.addSubmitErrorEventValue(String.valueOf(mConsumer.getId()), "", Utils.getDateTime(), EventLogUtils.Module.VISIT_ORDER_BILL.getValue());
                    if (!TextUtils.isEmpty(rsp.getInfo())) {
                        ToastUtils.showLong(rsp.getInfo());
                    }
                    resSetSignOutState();
                }
            }
        }, params);
    }

    /**
     * 更新数据库中头图的服务地址
     */
    private void updateDaoAfterUploadHeader() {
        if (mHeadEntry != null && StringUtils.isNotEmpty(mHeadEntry.getServerPath())) {
            mRecord.setHeaderPicture(mHeadEntry.getServerPath());
        }
        mVisitRecordDao.update(mRecord);
    }

    /**
     * 更新数据库中表格中所有展示照片的服务地址
     */
    private void updateDaoAfterUploadDisplay() {
        if (mRecord.getGroupList() == null) {
            ArrayList<String> picList = new ArrayList<>();
            if (mPictureEntities != null) {
                for (WaterMark entry : mPictureEntities) {
                    if (entry == null) {
                        continue;
                    }
                    if (StringUtils.isNotEmpty(entry.getServerPath())) {
                        picList.add(entry.getServerPath());
                    }
                }
            }
            mRecord.setPicList(picList);
            mVisitRecordDao.update(mRecord);
        } else {
            mVisitRecordDao.update(mRecord);
        }
    }

    /**
     * Reported goods are read from the local table. A lone -1 row is sent as the empty flag "1"
     * instead of as goods. The live record is marked signed out before the post, and the body is a
     * clone built by buildRecord.
     */
    private void requestSignOut(ConsumerVisitRecord record) {
        if (record == null) {
            return;
        }
        Log.i(TAG, "sign out upload image time:" + (System.currentTimeMillis() - mUploadFileTime));
        List<ReportGoods> reportGoodsList = mReportGoodsDao.loadAll(record.getId());
        record.setEmptyVisitReportGoods("0");
        if (reportGoodsList != null && !reportGoodsList.isEmpty()) {
            if (isNoReportGoodsList(reportGoodsList)) {
                record.setEmptyVisitReportGoods("1");
            } else {
                record.setReportGoods(reportGoodsList);
            }
        }
        record.setDeviceNo(MainApplication.getInstance().getDEVICE_IMIE());
        record.setIsSignout((byte) 1);
        mView.showLoading();
        HttpUtils.post(Api.ACTION.ADDCONSUMERVISITRECORD, new MainCallBack() {
            @Override
            public void onError(Call call, Exception e) {
                onSignOutFail(false, "");
            }

            @Override
            public void onResponseBack(ResultRsp rsp) {
                mView.hideLoading();
                if (rsp == null) {
                    onSignOutFail(true, "数据异常,请稍后重试");
                    return;
                }
                EventTrackHelper.trackBillCommit(R.string.text_customer_visit, true, rsp.getInfo());
                if (rsp.isResult()) {
                    // Watermark rows are deleted only after the server accepts the record. After a
                    // failure they remain, so a retry still knows which photos have server URLs.
                    mWaterMarkDao.deleteByRecordId(record.getId());
                    onSignOutSuc(rsp);
                } else {
                    onSignOutFail(true, rsp.getInfo());
                }
            }

        }, buildRecord(record));
    }

    /**
     * Works on a clone, so the server gets image ids while the local record keeps its paths and
     * URLs. Display photos become a list of image ids. Each group becomes a group id with its
     * image ids; a group without photos keeps an unset list. A failed clone returns null.
     */
    private ConsumerVisitRecord buildRecord(ConsumerVisitRecord record) {
        ConsumerVisitRecord cloneRecord = null;
        try {
            cloneRecord = record.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        if (cloneRecord == null) {
            return null;
        }
        cloneRecord.setHeaderImageId(mHeadEntry.getImgId());
        cloneRecord.setPicList(null);
        if (mPictureEntities != null && !mPictureEntities.isEmpty()) {
            List<String> imgIDList = new ArrayList<>();
            for (WaterMark entry : mPictureEntities) {
                if (entry == null) {
                    continue;
                }
                imgIDList.add(entry.getImgId());
            }
            cloneRecord.setPicList(imgIDList);
        }
        List<VisitGroup> groupList = mRecord.getGroupList();
        if (groupList != null && !groupList.isEmpty()) {
            List<SimpleVisitGroup> simpleVisitGroupList = new ArrayList<>();
            for (VisitGroup visitGroup : groupList) {
                SimpleVisitGroup simpleVisitGroup = new SimpleVisitGroup();
                simpleVisitGroup.setGroupId(visitGroup.getGroupId());
                List<WaterMark> waterMarkList = visitGroup.getWaterMarkList();
                if (waterMarkList != null && !waterMarkList.isEmpty()) {
                    List<String> imageIdList = new ArrayList<>();
                    for (WaterMark waterMark : waterMarkList) {
                        imageIdList.add(waterMark.getImgId());
                    }
                    simpleVisitGroup.setPicList(imageIdList);
                }
                simpleVisitGroupList.add(simpleVisitGroup);
            }
            cloneRecord.setGroupPics(simpleVisitGroupList);
        }
        return cloneRecord;
    }

    /**
     * The response payload is the server record id. The record is saved, its goods rows are
     * deleted, the consumer's address is filled in, and the screen exits. Local photo files are
     * deleted last.
     */
    private void onSignOutSuc(ResultRsp rsp) {
        String recordID = rsp.getRetData().toString();
        mRecord.setServerId(recordID);
        saveSignOutState();
        mReportGoodsDao.deleteReportGoodsByRecordId(mRecord.getId());
        //将record中的地址信息给consumer
        updateConsumerSqlite();
        EventLogUtils.addSubmitSucEventValue(String.valueOf(mRecord.getConsumerId()), "", Utils.getDateTime(), EventLogUtils.Module.VISIT_ORDER_BILL.getValue());
        Log.i(TAG, "签退成功:" + mRecord.toString());
        mView.showTips("签退成功");
        LiveDataEventHelper.notifyTaskPlanChangeAll();
        mView.exit();
        deletePhotoFile();
    }

    /**
     * submitError means the server answered but rejected the record. Otherwise it is a request
     * error, logged as network-unusable or offline by the current connection. Both paths clear the
     * guard and show msg, which can be empty.
     */
    private void onSignOutFail(boolean submitError, String msg) {
        mView.hideLoading();
        if (submitError) { // 提交（上传服务器）失败
            EventLogUtils.addSubmitErrorEventValue(String.valueOf(mConsumer.getId()), "", Utils.getDateTime(), EventLogUtils.Module.VISIT_ORDER_BILL.getValue());
        } else { // 网络错误
            if (Utils.checkNetWork(MainApplication.getContext())) { // 网络可用时仍出错，可能是请求被拒绝
                EventLogUtils.addNetWorkNotWillEventValue(String.valueOf(mConsumer.getId()), "", Utils.getDateTime(), EventLogUtils.Module.VISIT_ORDER_BILL.getValue());
            } else {
                EventLogUtils.addOfflineEventValue(String.valueOf(mConsumer.getId()), "", Utils.getDateTime(), EventLogUtils.Module.VISIT_ORDER_BILL.getValue());

            }
        }
        resSetSignOutState();
        mView.showTips(msg);
    }

    /**
     * 删除sd卡中相关的照片
     */
    private void deletePhotoFile() {
        if (StringUtils.isNotEmpty(mHeadEntry.getLocalPath())) {
            deleteSignalFile(mHeadEntry.getLocalPath());
        }
        for (WaterMark entry : mPictureEntities) {
            if (StringUtils.isNotEmpty(entry.getLocalPath())) {
                deleteSignalFile(entry.getLocalPath());
            }
        }
    }

    /**
     * After deleting the file, its folder is removed too if nothing is left in it.
     */
    private void deleteSignalFile(String localPath) {
        File file = new File(localPath);
        com.calnoren.saas.commons.FileUtils.deleteFile(localPath);
        File parentFile = file.getParentFile();
        if (parentFile != null) {
            File[] files = parentFile.listFiles();
            if (files == null || files.length <= 0) { //删除空文件夹
                com.calnoren.saas.commons.FileUtils.deleteFile(parentFile.getAbsolutePath());
            }
        }
    }

    /**
     * Runs only when sign-in stored an address, which happens only for consumers that had no
     * location. It saves the record's coordinates and address to the local consumer row.
     */
    private void updateConsumerSqlite() {
        if (mRecord.getAddrLat() == null || mRecord.getAddrLng() == null || mRecord.getAddress() == null) {
            return;
        }
        mConsumer.setAddrLat(mRecord.getAddrLat());
        mConsumer.setAddrLng(mRecord.getAddrLng());
        mConsumer.setAddress(mRecord.getAddress());
        DaoSessionUtil.getDaoSession().getConsumerDao().update(mConsumer);
    }

    @Override
    public void checkCustomerWhetherOpenCloud(final Long consumerId) {
        if (!Utils.checkNetWork(MainApplication.getContext())) {
            mView.onGetApproveSateUpdateFail();
            return;
        }
        Api.ACTION action = Api.ACTION.WHETERH_CONSUMEROPENED;
        Map<String, Object> params = new TreeMap<>();
        params.put("consumerId", consumerId);

        HttpUtils.postNew(action, params, new AbstractResult(MainApplication.getContext()) {
            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
            }

            @Override
            public void onFailure(Call call, Exception e) {
                mView.onGetApproveSateUpdateFail();
            }

            @Override
            public void onResponse(ResultRsp rsp) {
                if (rsp == null || !rsp.isResult()) {
                    mView.onGetApproveSateUpdateSuc(false);
                    return;
                }
                mView.onGetApproveSateUpdateSuc(true);
            }

            @Override
            public void onAfter() {
            }

        }, null, false, null);
    }

    /**
     * Turns the server map into result items in a fixed order. Each key that is present gets a
     * bill type, a view right, a label and an event type; absent keys are skipped. Returns null
     * when there is no context.
     */
    private List<VisitResultModel> updateVisitResultModels(HashMap<String, VisitResultModel> resultModelHashMap) {
        Context context = MainApplication.getContext();
        if (context == null) {
            return null;
        }
        List<VisitResultModel> visitResultModelList = new ArrayList<>();
        RightManger rightManger = RightManger.getInstance(context);

        //销售单
        VisitResultModel saleBill = resultModelHashMap.get("saleBill");
        if (saleBill != null) {
            saleBill.setBillType(Constants.BillType.NORMAL.getValue());
            saleBill.setHasRight(rightManger.hasViewRight(Constants.BillType.NORMAL.getValue()));
            saleBill.setItem(MainApplication.getContext().getResources()
                    .getString(R.string.sale_amount_str, String.valueOf(saleBill.getBillCount()), Utils.formatDoubleByPlan(saleBill.getBillAmount())));
            saleBill.setType(VisitResultModel.VisitResultEventLog.SALE_RESULT);
            visitResultModelList.add(saleBill);
        }

        //退货单
        VisitResultModel returnSaleBill = resultModelHashMap.get("returnSaleBill");
        if (returnSaleBill != null) {
            returnSaleBill.setBillType(Constants.BillType.REJECTED.getValue());
            returnSaleBill.setHasRight(rightManger.hasViewRight(Constants.BillType.REJECTED.getValue()));
            returnSaleBill.setItem(MainApplication.getContext().getResources()
                    .getString(R.string.reject_amount_str, String.valueOf(returnSaleBill.getBillCount()), Utils.formatDoubleByPlan(returnSaleBill.getBillAmount())));
            returnSaleBill.setType(VisitResultModel.VisitResultEventLog.REJECT_RESULT);
            visitResultModelList.add(returnSaleBill);
        }

        //销售订单
        VisitResultModel saleOrderBill = resultModelHashMap.get("saleOrderBill");
        if (saleOrderBill != null) {
            saleOrderBill.setBillType(Constants.BillType.ORDER.getValue());
            saleOrderBill.setHasRight(rightManger.hasViewRight(Constants.BillType.ORDER.getValue()));
            saleOrderBill.setItem(MainApplication.getContext().getResources()
                    .getString(R.string.sale_order_amount_str, String.valueOf(saleOrderBill.getBillCount()), Utils.formatDoubleByPlan(saleOrderBill.getBillAmount())));
            saleOrderBill.setType(VisitResultModel.VisitResultEventLog.SALE_ORDER_RESULT);
            visitResultModelList.add(saleOrderBill);
        }

        //退货订单
        VisitResultModel returnSaleOrderBill = resultModelHashMap.get("returnSaleOrderBill");
        if (returnSaleOrderBill != null) {
            returnSaleOrderBill.setBillType(Constants.BillType.REJECTED_ORDER.getValue());
            returnSaleOrderBill.setHasRight(rightManger.hasViewRight(Constants.BillType.REJECTED_ORDER.getValue()));
            returnSaleOrderBill.setItem(MainApplication.getContext().getResources()
                    .getString(R.string.reject_order_amount_str, String.valueOf(returnSaleOrderBill.getBillCount()), Utils.formatDoubleByPlan(returnSaleOrderBill.getBillAmount())));
            returnSaleOrderBill.setType(VisitResultModel.VisitResultEventLog.REJECT_ORDER_RESULT);
            visitResultModelList.add(returnSaleOrderBill);
        }

        //收款
        VisitResultModel consumerPaidBill = resultModelHashMap.get("consumerPaidBill");
        if (consumerPaidBill != null) {
            consumerPaidBill.setBillType(Constants.BillType.PAID.getValue());
            consumerPaidBill.setHasRight(rightManger.hasViewRight(Constants.BillType.PAID.getValue()));
            consumerPaidBill.setItem(MainApplication.getContext().getResources()
                    .getString(R.string.paid_amount_str, String.valueOf(consumerPaidBill.getBillCount()), Utils.formatDoubleByPlan(consumerPaidBill.getBillAmount())));
            consumerPaidBill.setType(VisitResultModel.VisitResultEventLog.PAID_RESULT);
            visitResultModelList.add(consumerPaidBill);
        }

        //预订单
        VisitResultModel preOrderBill = resultModelHashMap.get("preOrderBill");
        if (preOrderBill != null) {
            preOrderBill.setBillType(Constants.BillType.PRE_ORDER.getValue());
            preOrderBill.setHasRight(rightManger.hasViewRight(Constants.BillType.PRE_ORDER.getValue()));
            preOrderBill.setItem(MainApplication.getContext().getResources()
                    .getString(R.string.pre_order_amount_str, String.valueOf(preOrderBill.getBillCount()), Utils.formatDoubleByPlan(preOrderBill.getBillAmount())));
            preOrderBill.setType(VisitResultModel.VisitResultEventLog.PREORDER_RESULT);
            visitResultModelList.add(preOrderBill);
        }

        //预收款
        VisitResultModel consumerPrepayBill = resultModelHashMap.get("consumerPrepayBill");
        if (consumerPrepayBill != null) {
            consumerPrepayBill.setBillType(Constants.BillType.PAY_ADVANCE.getValue());
            consumerPrepayBill.setHasRight(rightManger.hasViewRight(Constants.BillType.PAY_ADVANCE.getValue()));
            consumerPrepayBill.setItem(MainApplication.getContext().getResources()
                    .getString(R.string.pay_advance_amount_str, String.valueOf(consumerPrepayBill.getBillCount()), Utils.formatDoubleByPlan(consumerPrepayBill.getBillAmount())));
            consumerPrepayBill.setType(VisitResultModel.VisitResultEventLog.PREPAY_RESULT);
            visitResultModelList.add(consumerPrepayBill);
        }

        //费用
        VisitResultModel expenditureBill = resultModelHashMap.get("expenditureBill");
        if (expenditureBill != null) {
            expenditureBill.setBillType(Constants.BillType.COST.getValue());
            expenditureBill.setHasRight(rightManger.hasViewRight(Constants.BillType.COST.getValue()));
            expenditureBill.setItem(MainApplication.getContext().getResources()
                    .getString(R.string.cost_amount_str, String.valueOf(expenditureBill.getBillCount()), Utils.formatDoubleByPlan(expenditureBill.getBillAmount())));
            expenditureBill.setType(VisitResultModel.VisitResultEventLog.COST_RESULT);
            visitResultModelList.add(expenditureBill);
        }

        //费用登记协议
        VisitResultModel costContract = resultModelHashMap.get("costContract");
        if (costContract != null) {
            costContract.setBillType(Constants.BillType.COST_AGREE.getValue());
            costContract.setHasRight(rightManger.hasViewRight(Constants.BillType.COST_AGREE.getValue()));
            costContract.setItem(MainApplication.getContext().getResources()
                    .getString(R.string.cost_agreement_amount_str, String.valueOf(costContract.getBillCount())));
            costContract.setType(VisitResultModel.VisitResultEventLog.COST_AGREEMENT_RESULT);
            visitResultModelList.add(costContract);
        }

        //库存上报
        VisitResultModel stockReport = resultModelHashMap.get("stockReport");
        if (stockReport != null) {
            // Stock report items can't be clicked, and their label shows only the count.
            stockReport.setCanClick(false);
            stockReport.setBillType(Constants.BillType.STOCK_REPORT.getValue());
            stockReport.setHasRight(rightManger.hasViewRight(Constants.BillType.STOCK_REPORT.getValue()));
            stockReport.setItem(MainApplication.getContext().getResources()
                    .getString(R.string.stock_upload_str, String.valueOf(stockReport.getBillCount())));
            stockReport.setType(VisitResultModel.VisitResultEventLog.STOCK_RESULT);
            visitResultModelList.add(stockReport);
        }

        //借货单
        VisitResultModel loanGoodsBill = resultModelHashMap.get("loanGoodsBill");
        if (loanGoodsBill != null) {
            loanGoodsBill.setBillType(Constants.BillType.LOAN_BILL.getValue());
            loanGoodsBill.setHasRight(rightManger.hasViewRight(Constants.BillType.LOAN_BILL.getValue()));
            loanGoodsBill.setItem(MainApplication.getContext().getResources()
                    .getString(R.string.loan_amount_str, String.valueOf(loanGoodsBill.getBillCount()), Utils.formatDoubleByPlan(loanGoodsBill.getBillAmount())));
            // Loan and back-goods items reuse the sale event type.
            loanGoodsBill.setType(VisitResultModel.VisitResultEventLog.SALE_RESULT);
            visitResultModelList.add(loanGoodsBill);
        }

        //还货单
        VisitResultModel backGoodsBill = resultModelHashMap.get("backGoodsBill");
        if (backGoodsBill != null) {
            backGoodsBill.setBillType(Constants.BillType.BACK_BILL.getValue());
            backGoodsBill.setHasRight(rightManger.hasViewRight(Constants.BillType.BACK_BILL.getValue()));
            backGoodsBill.setItem(MainApplication.getContext().getResources()
                    .getString(R.string.back_amount_str, String.valueOf(backGoodsBill.getBillCount()), Utils.formatDoubleByPlan(backGoodsBill.getBillAmount())));
            backGoodsBill.setType(VisitResultModel.VisitResultEventLog.SALE_RESULT);
            visitResultModelList.add(backGoodsBill);
        }
        return visitResultModelList;
    }

    /**
     * Null after sign-out, so no bill buttons show. Each button depends on the user's view right
     * for its bill type. Goods report instead depends on the company setting.
     */
    private List<VisitBtnModel> initVisitBtnModels() {
        Context context = MainApplication.getContext();
        if (context == null) {
            return null;
        }

        if (isSignOut()) { // 已经签退了就不需要按钮了
            return null;
        }

        List<VisitBtnModel> visitBtnModels = new ArrayList<>();
        RightManger rightManger = RightManger.getInstance(context);
        //销售单
        if (rightManger.hasViewRight(Constants.BillType.NORMAL.getValue())) {
            visitBtnModels.add(new VisitBtnModel(context.getResources().getString(R.string.text_sale_bills),
                    SaleBillActivity.class, Constants.BillType.NORMAL.getValue(), mConsumer, VisitBtnModel.VitBtnModelEventLog.SALE));
        }

        //退货单
        if (rightManger.hasViewRight(Constants.BillType.REJECTED.getValue())) {
            visitBtnModels.add(new VisitBtnModel(context.getResources().getString(R.string.text_back_bills),
                    SaleBillActivity.class, Constants.BillType.REJECTED.getValue(), mConsumer, VisitBtnModel.VitBtnModelEventLog.REJECT));
        }

        //销售订单
        if (rightManger.hasViewRight(Constants.BillType.ORDER.getValue())) {
            visitBtnModels.add(new VisitBtnModel(context.getResources().getString(R.string.text_sale_dbills),
                    SaleBillActivity.class, Constants.BillType.ORDER.getValue(), mConsumer, VisitBtnModel.VitBtnModelEventLog.SALE_ORDER));
        }

        //退货订单
        if (rightManger.hasViewRight(Constants.BillType.REJECTED_ORDER.getValue())) {
            visitBtnModels.add(new VisitBtnModel(context.getResources().getString(R.string.lable_rejetedorder_title),
                    RejectedOrderBillActivity.class, Constants.BillType.REJECTED_ORDER.getValue(), mConsumer, VisitBtnModel.VitBtnModelEventLog.REJECT_ORDER));
        }

        //收款
        if (rightManger.hasViewRight(Constants.BillType.PAID.getValue())) {
            visitBtnModels.add(new VisitBtnModel(context.getResources().getString(R.string.text_shouku),
                    PaidBillActivity.class, Constants.BillType.PAID.getValue(), mConsumer, VisitBtnModel.VitBtnModelEventLog.PAID));
        }

        //预订单
        if (rightManger.hasViewRight(Constants.BillType.PRE_ORDER.getValue())) {
            visitBtnModels.add(new VisitBtnModel(context.getResources().getString(R.string.menu_preorder_title),
                    PreOrderBillActivity.class, Constants.BillType.PRE_ORDER.getValue(), mConsumer, VisitBtnModel.VitBtnModelEventLog.PREORDER));
        }

        //预收款
        if (rightManger.hasViewRight(Constants.BillType.PAY_ADVANCE.getValue())) {
            visitBtnModels.add(new VisitBtnModel(context.getResources().getString(R.string.label_paid_advanced_order),
                    PayAdvanceActivity.class, Constants.BillType.PAY_ADVANCE.getValue(), mConsumer, VisitBtnModel.VitBtnModelEventLog.PREPAY));
        }

        //费用
        if (rightManger.hasViewRight(Constants.BillType.COST.getValue())) {
            visitBtnModels.add(new VisitBtnModel(context.getResources().getString(R.string.text_cost_pay),
                    CostPayActivity.class, Constants.BillType.COST.getValue(), mConsumer, VisitBtnModel.VitBtnModelEventLog.COST));
        }

        //费用登记协议
        if (rightManger.hasViewRight(Constants.BillType.COST_AGREE.getValue())) {
            visitBtnModels.add(new VisitBtnModel(context.getResources().getString(R.string.text_pay_agreement),
                    CostAgreementActivity.class, Constants.BillType.COST_AGREE.getValue(), mConsumer, VisitBtnModel.VitBtnModelEventLog.COST_AGREEMENT));
        }

        //库存上报
        if (rightManger.hasViewRight(Constants.BillType.STOCK_REPORT.getValue())) {
            visitBtnModels.add(new VisitBtnModel(context.getResources().getString(R.string.menu_stock_report),
                    StockReportActivity.class, Constants.BillType.STOCK_REPORT.getValue(),
                    mConsumer, VisitBtnModel.VitBtnModelEventLog.STOCK));
        }

        //商品上报
        if (AppCache.getInstance().getCompanyConfig().isOpenVisitReportGoods()) {
            visitBtnModels.add(new VisitBtnModel(context.getResources().getString(R.string.goods_report),
                    AddGoodsActivity.class, Constants.BillType.UPLOAD_GOODS.getValue(),
                    mConsumer, VisitBtnModel.VitBtnModelEventLog.GOOD_REPORT));
        }

        //借货单
        if (rightManger.hasViewRight(Constants.BillType.LOAN_BILL.getValue())) {
            visitBtnModels.add(new VisitBtnModel(context.getResources().getString(R.string.menu_loanorder_title),
                    LoanBillActivity.class, Constants.BillType.LOAN_BILL.getValue(),
                    mConsumer, VisitBtnModel.VitBtnModelEventLog.LOAN_BILL));
        }

        //还货单
        if (rightManger.hasViewRight(Constants.BillType.BACK_BILL.getValue())) {
            visitBtnModels.add(new VisitBtnModel(context.getResources().getString(R.string.menu_backorder_title),
                    BackBillActivity.class, Constants.BillType.BACK_BILL.getValue(),
                    mConsumer, VisitBtnModel.VitBtnModelEventLog.BACK_BILL));
        }

        return visitBtnModels;
    }

}

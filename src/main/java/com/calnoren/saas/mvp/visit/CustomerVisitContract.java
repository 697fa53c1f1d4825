/*
 * Holds the contract between the customer-visit screen and its presenter. It has shared constants
 * for extras and limits, a View interface the screen implements to receive results, and a
 * PresenterInterface the screen calls for data, sign-in and sign-out, pictures, remarks and report
 * goods. Results come back through View callbacks in pairs such as onGetVisitResultSuc and
 * onGetVisitResultFail. CustomerLocationMap uses only showLoading, hideLoading, confirmSignIn and
 * getVisitResult.
 */
package com.calnoren.saas.mvp.visit;

import android.content.Intent;

import androidx.lifecycle.Observer;

import com.calnoren.saas.mvp.IMVPBaseView;
import com.calnoren.saas.mvp.IMvpBaseContract;
import com.calnoren.saas.mvp.visit.model.VisitBtnModel;
import com.calnoren.saas.mvp.visit.model.VisitResultModel;
import com.calnoren.saas.mvp.visit.model.WaterMark;
import com.calnoren.saas.pojo.server.Consumer;
import com.calnoren.saas.pojo.server.ConsumerVisitRecord;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.pojo.server.ReportGoods;
import com.calnoren.saas.pojo.server.VisitGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CustomerVisitContract implements IMvpBaseContract {
    public static final int PAGE_ITEM_COUNT = 4;
    public static final float LESS_GOOD_HEIGHT_RATIO = 0.4647f;
    public static final float MORE_GOOD_HEIGHT_RATIO = 0.8065f;


    /**
     * These strings are shared key names, so changing a value changes it for every place that
     * reads or writes that key.
     */
    public static final String CONSUMER_ID = "consumerId";
    public static final String VISITOR_ID = "visitorId";

    public static final String SETTLE_CONSUMER_ID = "settleConsumerId";
    public static final String SETTLE_CONSUMER_NAME = "settleConsumerName";
    public static final String SALE_BILL = "saleBill";
    public static final String RETURN_SALE_BILL = "returnSaleBill";
    public static final String SALE_ORDER_BILL = "saleOrderBill";
    public static final String RETURN_SALE_ORDER_BILL = "returnSaleOrderBill";
    public static final String LOAN_BILL = "loanGoodsBill";
    public static final String COST_CONTRACT = "costContract";
    public static final String CONSUMER_PAID_BILL = "consumerPaidBill";
    public static final String CONSUMER_PREPAY_BILL = "consumerPrepayBill";
    public static final String CONSUMER_NAME = "consumerName";
    public static final String UPLOAD_GOODS = "upload_goods";
    public static final String PRE_ORDER_BILL = "preOrderBill";
    public static final String EXPENDITURE_BILL = "expenditureBill";
    public static final String DATE_TIME = "DateTime";
    public static final String STOCK_REPORT = "stockReport";
    public static final String IS_FROM_VISIT = "isFromVisit";
    public static final String IS_SHOW_GUID = "isShowGuid";
    public static final String BACK_BILL = "backGoodsBill";
    public static final String SIGNIN_TIME = "signInTime";
    /**
     * Evaluates to 128.
     */
    public static final int MAX_PIC_COUNT = 16 * 8;
    public static final int MAX_REMARK_COUNT = 1000;

    /**
     * Extends IMVPBaseView, so an implementation also provides that base interface's methods.
     */
    public interface View extends IMVPBaseView {
        void updateView(Consumer consumer, ConsumerVisitRecord record, List<VisitBtnModel> btnList);

        void onTakeHeadPic();

        void onGetPicSuc();

        void onGetHeadPicSuc(String path);

        void onGetBrandPicSuc(VisitGroup visitGroup, int groupSize, int curGroupPosition);

        void onGetVisitResultFail(String content);

        void onGetVisitResultSuc(List<VisitResultModel> visitResultModels);

        void onSignSuc(ConsumerVisitRecord record);

        /**
         * Takes the consumer and sign time that CustomerLocationMap.initDefaultData expects,
         * together with the presenter.
         */
        void showConfirmSignDialog(Consumer consumer, String signTime);

        void showRemarkDialog(String title);

        void showUploadProgress(int totalCount, int uploadCount);

        void onGetApproveSateUpdateFail();

        void onGetApproveSateUpdateSuc(boolean changed);

        void onUploadPicFail(boolean isHeadPic);

        void exit();

        /**
         * 当网络关闭后不能进行任何操作
         */
        void onNetworkError();

        void onGroupListCallback(List<VisitGroup> groupList);

        void onGetBoardSuc(JSONObject board);

        void onGetBoardFail(String msg);
    }

    /**
     * Does not extend IMvpBaseContract or any base presenter type; callers depend only on the
     * methods listed here.
     */
    public interface PresenterInterface {

        void initData(ConsumerVisitRecord record);

        void getVisitResult();

        void getBoardData();

        boolean isSignIn();

        boolean isSignOut();

        void uploadFiles();

        WaterMark getHeadEntry();

        /**
         * Returns a File, unlike the View method of the same name, which returns nothing.
         */
        File onTakeHeadPic();

        File onTakeStorePicture();

        File onTakeBrandGroupPicture(VisitGroup group, int size);

        void checkCustomerWhetherOpenCloud(Long consumerId);

        void onSignInClick();

        void onSignOutClick();

        Consumer getConsumer();

        ConsumerVisitRecord getRecord();

        void onTakePicSuc(String e, String visitType, String parentType);

        void onTakePicFail();

        ArrayList<String> onPicListClick();

        void onItemPreview(WaterMark waterMark);

        void onPreViewActivityResult(boolean isSend, Intent data);

        void onRemarkClick(String remark);

        void onAddRemark(String remark);

        void refreshData();

        void deleteDraft();

        void addReportGoods(List<Goods> returnedList);

        List<WaterMark> getWaterMarkList();

        List<ReportGoods> getReportGoods();

        void deleteReportGood(ReportGoods report);

        String getSigninDate();

        /**
         * 请求某品牌的拜访组列表
         *
         * @param brandId: 品牌id
         */
        void requestGroupListByVisitTask(int brandId);

        /**
         * CustomerLocationMap calls showLoading before a location refresh and this method in the
         * refresh callback.
         */
        void hideLoading();

        void showLoading();

        Long getConsumerId();

        boolean hasHeadPic();

        String getHeadPicPath();

        /**
         * Longitude comes before latitude; CustomerLocationMap passes distance in meters, or 0
         * with no consumer, or -1 when the customer has no coordinates.
         */
        void confirmSignIn(double lng, double lat, String address, double distance, String signinDate);

        /**
         * The result is delivered through the androidx Observer's onChanged, not returned.
         */
        void getServiceTime(Observer<String> consumer);

        String getUserId();

        void reloadBrandWaterMarkListFromDB();

        boolean hasWaterMark();

    }
}

/*
 * Acts as a headless view so that CustomerVisitPresenter can resubmit a visit record saved
 * offline. start() marks the record as offline, builds a minimal Consumer from the record's own
 * fields, and has the presenter prepare the data and upload its files. Every view callback below
 * has an empty body, so the presenter's progress, success and error reports are all dropped here.
 */
package com.calnoren.saas.service.impl;

import android.content.Context;

import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.dao.VisitRecordDao;
import com.calnoren.saas.mvp.visit.CustomerVisitContract;
import com.calnoren.saas.mvp.visit.CustomerVisitPresenter;
import com.calnoren.saas.mvp.visit.model.VisitBtnModel;
import com.calnoren.saas.mvp.visit.model.VisitResultModel;
import com.calnoren.saas.pojo.server.Consumer;
import com.calnoren.saas.pojo.server.ConsumerVisitRecord;
import com.calnoren.saas.pojo.server.VisitGroup;

import java.util.List;

import org.json.JSONObject;

/**
 * 离线拜访记录提交服务实现类
 */
public class SubmitVisitRecordServiceImp implements CustomerVisitContract.View {

    private VisitRecordDao visitRecordDao;
    private CustomerVisitPresenter mPresenter;
    private Context mContext;
    private ConsumerVisitRecord mRecord;

    public SubmitVisitRecordServiceImp(Context context) {
        this.mContext = context;
        visitRecordDao = DaoSessionUtil.getDaoSession().getVisitRecordDao();
    }

    /**
     * A null record makes this a no-op, and a new presenter is created for each call, replacing
     * any earlier one.
     */
    public void start(ConsumerVisitRecord record) {
        mRecord = record;
        if (mRecord == null) {
            return;
        }
        // Sets the offline flag on the record before the presenter receives it, so the submission
        // is treated as an offline one.
        mRecord.setOffline(1);
        // Only the id and the name are copied from the record; the consumer's other fields are
        // left unset.
        Consumer consumer = new Consumer();
        consumer.setId(mRecord.getConsumerId());
        consumer.setName(mRecord.getConsumerName());
        // Passes this object as the view, which routes every presenter callback to the empty
        // methods below.
        mPresenter = new CustomerVisitPresenter(mRecord, consumer, SubmitVisitRecordServiceImp.this);
        //初始化离线提交数据
        mPresenter.initForOfflineSubmit();
        //上传文件
        mPresenter.uploadFiles();
    }

    /**
     * Upload progress is ignored, as no UI is attached.
     */
    @Override
    public void showUploadProgress(int i, int j) {
    }

    @Override
    public void onUploadPicFail(boolean b) {
    }

    @Override
    public void onGetPicSuc() {
    }

    @Override
    public void updateView(Consumer mConsumer, ConsumerVisitRecord visitRecord, List<VisitBtnModel> list) {
    }

    @Override
    public void onGetHeadPicSuc(String filePath) {
    }

    @Override
    public void showTips(String tips) {
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void onGroupListCallback(List<VisitGroup> ls) {

    }

    @Override
    public void onTakeHeadPic() {

    }

    @Override
    public void onSignSuc(ConsumerVisitRecord remoteVisitRecord) {

    }

    @Override
    public void showConfirmSignDialog(Consumer consumer, String remote) {

    }

    @Override
    public void onNetworkError() {
    }

    @Override
    public void showRemarkDialog(String addressBrief) {
    }

    @Override
    public void onGetVisitResultSuc(List<VisitResultModel> mDatas) {
    }

    @Override
    public void onGetVisitResultFail(String errorMsg) {
    }

    @Override
    public void onGetApproveSateUpdateSuc(boolean approveStateHasUpdate) {
    }

    @Override
    public void onGetApproveSateUpdateFail() {
    }

    @Override
    public void startNewActivityForResult(Object visitRecordDetailActivityIntent) {
    }

    @Override
    public void startNewActivity(int i, Object intent) {
    }

    @Override
    public void exit() {
    }

    @Override
    public void onGetBrandPicSuc(VisitGroup mCurrBrandGroup, int delItemRebate, int delItemRebateIndex) {
    }

    @Override
    public void onGetBoardSuc(JSONObject boardJson) {
    }

    @Override
    public void onGetBoardFail(String msg) {
    }
}

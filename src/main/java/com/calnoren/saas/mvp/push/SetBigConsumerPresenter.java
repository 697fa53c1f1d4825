/*
 * Loads and edits the list of big consumers shown by a view. getConsumerForService asks the server
 * for details of the IDs given to the constructor and fills mConsumerList. onItemDeleteClick and
 * onBackFromSelectConsumer then remove or add single entries, keeping mConsumerList,
 * mConsumerIdList and mAddConsumerIdList in step and mirroring the big-consumer flag into the
 * local ConsumerMapDao table. needRefreshBigConsumer records that something changed, for the
 * caller to read. onDestory drops the view, and each network onResponseBack checks mView for null
 * before reporting.
 */
package com.calnoren.saas.mvp.push;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calnoren.saas.MainApplication;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.dao.ConsumerMapDao;
import com.calnoren.saas.mvp.MainCallBack;
import com.calnoren.saas.mvp.push.model.ConsumerForPush;
import com.calnoren.saas.mvp.push.model.ConsumerOtherInfo;
import com.calnoren.saas.mvp.push.model.ListConsuermId;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;

public class SetBigConsumerPresenter implements SetBigConsumerContract.PresenterInterface{
    private static final String TAG = "SetBigConsumerPresenter";

    private SetBigConsumerContract.View mView;

    /**
     * Null until getConsumerForService first runs; after that the same instance is cleared and
     * refilled, and getConumserList returns it directly rather than a copy.
     */
    private ArrayList<ConsumerOtherInfo> mConsumerList = null;
    /**
     * IDs as decimal strings; getConsumerForService sends this list to the server, and deletes and
     * additions keep it in step with mConsumerList.
     */
    private List<String> mConsumerIdList = null;
    /**
     * IDs added through onBackFromSelectConsumer, newest first; a later successful delete of the
     * same consumer takes its ID out again.
     */
    private ArrayList<String> mAddConsumerIdList = new ArrayList<>();

    private ConsumerMapDao mConsumerMapDao;

    /**
     * Set to true by a successful delete or add; nothing in this class sets it back to false.
     */
    private boolean needRefreshBigConsumer = false; // 是否需要刷新大客户列表

    public SetBigConsumerPresenter(SetBigConsumerContract.View view, List<String> consumerIdList){
        this.mView = view;
        this.mConsumerIdList = consumerIdList;
        if(mConsumerIdList == null){
            mConsumerIdList = new ArrayList<>();
        }

        mConsumerMapDao = DaoSessionUtil.getDaoSession().getConsumerMapDao();
    }

    @Override
    public void getConsumerForService(List<String> consymerIdList){
        // Reusing one instance keeps any list the view got from an earlier onGetConsumerSuc
        // pointing at current data.
        if(mConsumerList == null) {
            mConsumerList = new ArrayList<>();
        }else{
            mConsumerList.clear();
        }
        // 根据ID 列表从服务器上获取对应的客户信息列表
        if(mConsumerIdList != null && mConsumerIdList.isEmpty() == false) {

            HttpUtils.post(Api.ACTION.LISTCONSUMEROTHERINFO, new MainCallBack(MainApplication.getContext()) {
                @Override
                public void onBefore(Request request) {
                    super.onBefore(request);
                }

                // Parses retData as a JSON array of ConsumerOtherInfo with Gson and appends the
                // entries to mConsumerList, which onResponseBack hands to the view.
                @Override
                public void onAyncResponse(ResultRsp result) {
                    super.onAyncResponse(result);
                    try{
                        if(result.isResult() && result.getRetData() != null){
                            // A retData that is not a JSONArray, or JSON that Gson cannot parse,
                            // lands in the catch and is only logged, so mConsumerList stays as it
                            // was cleared.
                            JSONArray retDataJsonArray = (JSONArray)result.getRetData();
                            List<ConsumerOtherInfo> consuermList = new Gson().fromJson(retDataJsonArray.toString(), new TypeToken<List<ConsumerOtherInfo>>(){}.getType());

                            if(consuermList != null && consuermList.isEmpty() == false){
                                mConsumerList.addAll(consuermList);
                            }
                        }
                    }catch (Exception e){
                        Log.e(TAG, "error = "+e.getMessage());
                    }
                }

                @Override
                public void onError(Call call, Exception e) {

                }

                @Override
                public void onResponseBack(ResultRsp result) {
                    if(mView == null){
                        return;
                    }

                    // A null result reports failure with an empty message; a failed result passes
                    // the server's info text.
                    if(result != null && result.isResult()){
                        mView.onGetConsumerSuc(mConsumerList);
                    }else{
                        mView.onGetConsumerFail(result == null ? "" : result.getInfo());
                    }
                }

                @Override
                public void onAfter() {

                }
            }, ListConsuermId.buildByIdList(mConsumerIdList));
        }else{
            // With no IDs there is nothing to fetch, so the cleared, empty list is reported as
            // success without a request.
            mView.onGetConsumerSuc(mConsumerList);
        }
    }

    @Override
    public void onKeepBigConsumerClick() {

    }


    @Override
    public ArrayList<ConsumerOtherInfo> getConumserList(){
        return mConsumerList;
    }

    /**
     * Builds a new local list, not the mConsumerIdList field: entries with ids 5 and 9 give ["5",
     * "9"]. Null entries are skipped, and an absent or empty mConsumerList returns null rather
     * than an empty list.
     */
    @Override
    public ArrayList<String> getBigConsumerIdList() {
        if(mConsumerList == null || mConsumerList.isEmpty()){
            return null;
        }
        ArrayList<String> mConsumerIdList = new ArrayList<>();
        for(ConsumerOtherInfo info : mConsumerList){

            if(info != null){
                mConsumerIdList.add(String.valueOf(info.getId()));
            }
        }

        return mConsumerIdList;
    }

    @Override
    public boolean needRefreshBigConsumerList() {
        return needRefreshBigConsumer;
    }

    @Override
    public ArrayList<String> getAddConsumerIdList() {
        return mAddConsumerIdList;
    }

    @Override
    public void onDestory(){
        mView = null;
    }

    /**
     * Posts type 1 and the consumer's id to the ADDWORKERBIGCONSUMER action; only after the server
     * accepts does it drop the consumer from the local lists and store flag 0 locally. Null input
     * returns before showLoading.
     */
    @Override
    public void onItemDeleteClick(final ConsumerOtherInfo mConsumerShowInfo){
        if(mConsumerShowInfo == null){
            return;
        }
        mView.showLoading();
        Map<String, Object> params = new TreeMap<>();
        params.put("type", 1);
        params.put("consumerId", mConsumerShowInfo.getId());

        HttpUtils.postNew(Api.ACTION.ADDWORKERBIGCONSUMER, params, new MainCallBack(MainApplication.getContext()) {
            @Override
            public void onAfter() {
                super.onAfter();
                if(mView != null){
                    mView.hideLoading();
                }
            }
            @Override
            public void onError(Call call, Exception e) {
            }

            @Override
            public void onResponseBack(ResultRsp result) {
                if(mView != null){
                    mView.hideLoading();
                }
                // Every failure path ends in onDeleteConsumerFail: an empty message for a null
                // result, otherwise the server's info text.
                if(result == null){
                    if(mView != null){
                        mView.onDeleteConsumerFail("");
                    }
                }else{
                    if(!result.isResult()){
                        if(mView != null){
                            mView.onDeleteConsumerFail(result.getInfo());
                        }
                    }else{
                        try{
                            // Set before the local updates, so the caller still reloads if a later
                            // step throws after the server has accepted the change.
                            needRefreshBigConsumer = true;
                            if(mConsumerList != null){
                                mConsumerList.remove(mConsumerShowInfo);
                            }
                            if(mConsumerIdList != null){
                                // Passing a String selects remove(Object), not remove(int); id 42
                                // removes the entry "42" from both ID lists.
                                mConsumerIdList.remove(String.valueOf(mConsumerShowInfo.getId()));
                            }
                            mAddConsumerIdList.remove(String.valueOf(mConsumerShowInfo.getId()));

                            mConsumerShowInfo.setBigConsumerFlag(0);
                            // Updates the stored row when one exists for this id, otherwise
                            // inserts a row built from the info object; a database exception goes
                            // to the catch and is reported as a failure even though the server
                            // change went through.
                            ConsumerForPush temp = mConsumerMapDao.load(mConsumerShowInfo.getId());
                            if(temp != null){
                                temp.setBigConsumerFlag(0);

                                mConsumerMapDao.update(temp);
                            }else{
                                mConsumerMapDao.insertInTx(mConsumerShowInfo.toConsumerForPush());
                            }

                            if(mView != null){
                                mView.onDeleteConsumerSuc();
                            }
                        }catch (Exception e){
                            if(mView != null){
                                mView.onDeleteConsumerFail("");
                            }
                        }
                    }
                }
            }
        }, null, false, null);
    }

    /**
     * Applies a consumer picked on the selection screen locally, with no server request: when suc
     * is true and the info is non-null, it goes to the front of all three lists and gets flag 1 in
     * memory and in the local table, and then the adapter is refreshed.
     */
    @Override
    public void onBackFromSelectConsumer(boolean suc, final ConsumerOtherInfo mConsumerShowInfo) {
        if(suc && mConsumerShowInfo != null){
            needRefreshBigConsumer = true;

            if(mConsumerIdList == null) {
                mConsumerIdList = new ArrayList<>();
            }
            mAddConsumerIdList.add(0, String.valueOf(mConsumerShowInfo.getId()));

            // Requires mConsumerList to exist, so getConsumerForService must have run first; index
            // 0 keeps the newest addition first in every list.
            mConsumerList.add(0, mConsumerShowInfo);
            mConsumerIdList.add(0, String.valueOf(mConsumerShowInfo.getId()));


            mConsumerShowInfo.setBigConsumerFlag(1);
            ConsumerForPush temp = mConsumerMapDao.load(mConsumerShowInfo.getId());
            if(temp != null){
                temp.setBigConsumerFlag(1);
                mConsumerMapDao.update(temp);
            }else{
                mConsumerMapDao.insertInTx(mConsumerShowInfo.toConsumerForPush());
            }

            mView.refreshAdapter();
        }

    }
}

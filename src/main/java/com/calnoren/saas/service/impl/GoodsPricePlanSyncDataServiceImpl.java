/*
 * Synchronises the local goods price plan table with the server, following the same delete, count
 * and paged update order as the other sync services. It reads the last sync time from shared
 * preferences and removes the records reported as deleted. It counts the changes and fetches them
 * 1000 at a time, upserting each page in one transaction. The stored time advances to the server's
 * reply date only when there is nothing to fetch or when the last page is written.
 */
package com.calnoren.saas.service.impl;

import android.content.Context;
import android.os.SystemClock;

import com.calnoren.saas.commons.JsonUtils;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.SharedPreferenceUtil;
import com.calnoren.saas.commons.event.EventTrackHelper;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.dao.GoodsPricePlanDao;
import com.calnoren.saas.pojo.server.GoodsPricePlan;
import com.calnoren.saas.service.SyncDataService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoodsPricePlanSyncDataServiceImpl extends SyncDataService implements Runnable {

    private static final String TAG = "Sync.GoodsPricePlan";
    private int globeCount;
    /**
     * Assigned at the start of run rather than in the constructor, so deleteSqlite and
     * updateSqlite depend on run having set it.
     */
    private GoodsPricePlanDao goodsPricePlanDao;
    private Context context;

    public GoodsPricePlanSyncDataServiceImpl(Context context){
        this.context=context;
    }

    @Override
    public void run(){
        long millis = SystemClock.elapsedRealtime();
        goodsPricePlanDao=getGoodsPricePlanDao(context);
        // The key is separate from the consumer sync key, so each table keeps its own starting
        // point.
        String lastTime = SharedPreferenceUtil.getString(context, "last_sync_time_goods_priceplan", "2016-01-01 00:00:00");
        Log.i(TAG, "同步价格方案开始：" + lastTime);
        Map<String,String> params=new TreeMap();
        params.put("lastTime", lastTime);

        //同步已删除的价格方案
        ResultRsp resp = HttpUtils.postsync(Api.ACTION.GETGOODSPLSYNCDELETEDATA, params,null, false, null);
        if(resp==null){
            return;
        }
        // An unsuccessful delete reply or a parse failure ends the run before any update is
        // fetched, and the old sync time is kept.
        if(resp.isResult()){
            try {
                deleteSqlite((JSONObject) resp.getRetData());
            } catch (Exception e) {
                Log.e(TAG, "error = " + e.getMessage());
                return;
            }
        }else{
            Log.d(TAG, resp.getInfo());
            return;
        }

        int rows=1000;
        // Added after the delete request, so that request sends only lastTime, while the count and
        // page requests also carry rows.
        params.put("rows",String.valueOf(rows));
        resp = HttpUtils.postsync(Api.ACTION.GETGOODSPLSYNCUPDATEDATACOUNT,params,null, false, null);
        if(resp==null){
            return;
        }
        if(resp.isResult()){
            try {
                int dataCounts=Integer.parseInt(resp.getRetData().toString());
                if(dataCounts==0){
                    SharedPreferenceUtil.putString(context, "last_sync_time_goods_priceplan", resp.getRepDate());
                    return;
                }
                // Rounds up, so 1001 changes give 1 + 1 = 2 pages and 1000 give 1.
                int totalPage=dataCounts%rows==0?dataCounts/rows:dataCounts/rows+1;
                Log.d(TAG, "价格方案的数量:" + dataCounts + ",分页总数：" +totalPage);
                getData(params,totalPage);
            } catch (Exception e) {
                Log.e(TAG, "error = " + e.getMessage());
            }
        }else{
            Log.d(TAG, resp.getInfo());
        }

        Log.i(TAG, "同步价格方案结束:" + (SystemClock.elapsedRealtime() - millis));

        //数据埋点 价格方案同步计时统计
        EventTrackHelper.trackDuration("k_time_counting_goods_price_plan_sync",(int) (SystemClock.elapsedRealtime() - millis));
    }

    //获取需要更新服务器数据
    private void getData(Map<String,String> params,int totalPage){
        // Page numbers start at 1 from globeCount, which this instance never resets. A failed page
        // stops the recursion without saving the time, so the next run starts again from the old
        // lastTime.
        params.put("page",String.valueOf(globeCount+1));
        ResultRsp resp = HttpUtils.postsync(Api.ACTION.GETGOODSPLSYNCUPDATEDATA,params, null, false, null);
        if(resp==null){
            return;
        }
        if(resp.isResult()){
            try {
                updateSqlite((JSONObject)resp.getRetData());
                globeCount++;
                // Only after the final page does the server's reply date replace the stored time.
                if(globeCount==totalPage){
                    SharedPreferenceUtil.putString(context, "last_sync_time_goods_priceplan", resp.getRepDate());
                } else{
                    getData(params,totalPage);
                }
            } catch (Exception e) {
                Log.e(TAG, "error = " + e.getMessage());
            }
        }else{
            Log.d(TAG, resp.getInfo());
        }
    }


    //删除本地已经删除的价格方案
    private void deleteSqlite(JSONObject jsonObj) throws Exception {
        // Ids under "deleteList" are removed by primary key in one transaction; a missing key
        // throws and ends the run.
        JSONArray jsonArray = jsonObj.getJSONArray("deleteList");
        if (jsonArray != null && jsonArray.length() > 0) {
            List<Long> deleteids = new ArrayList<>();
            for(int i=0;i<jsonArray.length();i++){
                deleteids.add(jsonArray.getLong(i));
            }
            goodsPricePlanDao.deleteByKeyInTx(deleteids);
        }
    }

    //更新价格方案
    private void updateSqlite(JSONObject jsonObj) throws Exception {
        JSONArray jsonArray = jsonObj.getJSONArray("updateList");
        if (jsonArray != null && jsonArray.length() > 0) {
            List<GoodsPricePlan> goodsPricePlanList=new ArrayList();
            JSONObject updateInfo;
            for (int i = 0; i < jsonArray.length(); i++) {
                updateInfo = jsonArray.getJSONObject(i);
                GoodsPricePlan goodsPricePlan = new GoodsPricePlan();
                // Missing ids default to -100 rather than 0, so an entry without an id is stored
                // under key -100.
                goodsPricePlan.setId(JsonUtils.getLong(updateInfo, "id",-100L));
                goodsPricePlan.setCid(JsonUtils.getLong(updateInfo, "cid",-100L));
                goodsPricePlan.setGoodsId(JsonUtils.getLong(updateInfo, "goodsId",-100L));
                goodsPricePlan.setPricePlanId(JsonUtils.getLong(updateInfo, "pricePlanId", -100L));
                // The three prices are read without a default, so they take whatever
                // JsonUtils.getDouble gives for an absent key.
                goodsPricePlan.setBasePlanPrice(JsonUtils.getDouble(updateInfo, "basePlanPrice"));
                goodsPricePlan.setPkgPlanPrice(JsonUtils.getDouble(updateInfo, "pkgPlanPrice"));
                goodsPricePlan.setMidPlanPrice(JsonUtils.getDouble(updateInfo, "midPlanPrice"));
                goodsPricePlan.setUpdateTime(JsonUtils.getString(updateInfo, "updateTime",""));
                goodsPricePlanList.add(goodsPricePlan);
            }
            // Existing rows with the same id are replaced by the new values.
            goodsPricePlanDao.insertOrReplaceInTx(goodsPricePlanList);
        }
    }
}

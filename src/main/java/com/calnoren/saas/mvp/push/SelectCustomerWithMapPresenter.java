/*
 * Loads the customers that can be picked for a push, copies them into a local database table, and
 * tracks which ones are selected under one of three modes: local big customers with a distance
 * range, area tree nodes, or routes. Each server request carries the current push settings, and
 * its reply is parsed in onAyncResponse into the shared fields. onResponseBack then reports those
 * fields to the view, so it relies on onAyncResponse having run first. Selection lives on the
 * ConsumerForPush objects themselves, which the flat list, the big-customer list, the area leaves
 * and the routes hold by reference, so a flag set through one is seen by all. Entering one mode
 * clears the selections made under the others, and getViewLine turns customer coordinates into an
 * outline polygon for the map.
 */
package com.calnoren.saas.mvp.push;

import android.os.AsyncTask;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.mapapi.utils.SpatialRelationUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.MainApplication;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.commons.JsonUtils;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.dao.ConsumerMapDao;
import com.calnoren.saas.mvp.MainCallBack;
import com.calnoren.saas.mvp.push.model.AreaTreeNode;
import com.calnoren.saas.mvp.push.model.ChooseGroup;
import com.calnoren.saas.mvp.push.model.ChooseRouteForPush;
import com.calnoren.saas.mvp.push.model.ConsumerForPush;
import com.calnoren.saas.mvp.push.model.ConsumerOtherInfo;
import com.calnoren.saas.mvp.push.model.GetPushDataPresetToServer;
import com.calnoren.saas.mvp.push.model.ListConsuermId;
import com.calnoren.saas.mvp.push.model.PushItemSettingData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Presenter behind the map screen for choosing push customers; every view call goes through mView,
 * which callbacks check for null after onDestory.
 */
public class SelectCustomerWithMapPresenter implements
        SelectCustomerWithMapContract.PresenterInterface {
    private static final String TAG = "SelectCustomerWithMapPresenter";
    /**
     * Set to null by onDestory; callbacks that can arrive after that return early when it is null.
     */
    private SelectCustomerWithMapContract.View mView;
    /**
     * Full customer list; it starts as a synchronized wrapper but is reassigned with the Gson
     * result in getConsumerFormService and with loadAll in onBackFromSetBigConsumer.
     */
    private List<ConsumerForPush> mConsumerList;
    /**
     * Customers whose isBigConsumer flag is set, in display order; it can also hold big customers
     * that have dropped out of mConsumerList, which filterConsumerList keeps at the end.
     */
    private List<ConsumerForPush> mBigConsumerList;
    /**
     * Group choices fetched once; their checked flags are re-synced from mPushItemSettingData each
     * time the settings dialog opens.
     */
    private List<ChooseGroup> mGroupList;
    /**
     * Current filter and range settings, sent as request parameters with the customer, area and
     * route fetches.
     */
    private PushItemSettingData mPushItemSettingData;
    /**
     * Children of the first root node returned by the area request; null until that request
     * succeeds.
     */
    private List<AreaTreeNode> mAreaTreeNodeList;
    private List<ChooseRouteForPush> mChooseRouteForPushList;
    // 1:本地大客户，2:区域,3:路线,
    private int mCurConumserTab;
    /**
     * Local table mirroring mConsumerList, so the big-customer screen and onBackFromSetBigConsumer
     * work from the same rows.
     */
    private ConsumerMapDao mConsumerMapDao;
    /**
     * Priority order of ids chosen on the big-customer screen, newest batch first; stays null
     * until onBackFromSetBigConsumer receives a non-empty list.
     */
    private List<String> mAddConsumerIdList;

    /**
     * Starts in big-customer mode (tab 1) with the stored settings and an empty local table.
     */
    public SelectCustomerWithMapPresenter(SelectCustomerWithMapContract.View view) {
        this.mConsumerList = Collections.synchronizedList(new ArrayList<ConsumerForPush>());
        this.mBigConsumerList = Collections.synchronizedList(new ArrayList<ConsumerForPush>());
        this.mAddConsumerIdList = null;
        this.mView = view;
        mPushItemSettingData = PushItemSettingData.build();
        mCurConumserTab = 1;
        mConsumerMapDao = DaoSessionUtil.getDaoSession().getConsumerMapDao();
        // Emptying the table here means loadAll in onBackFromSetBigConsumer can only see rows
        // written during this presenter's life.
        mConsumerMapDao.deleteAll();
    }

    @Override
    public void getConsumerFormService() {
        // The server is asked only when nothing is cached; onPushSettingOkBtnClick clears
        // mConsumerList first to force a new fetch after the filters change.
        if (mConsumerList == null || mConsumerList.isEmpty()) {
            mView.showLoading();
            HttpUtils.post(Api.ACTION.PRESETSELECTCONSUMERLIST,
                    new MainCallBack(MainApplication.getContext()) {
                        @Override
                        public void onAyncResponse(ResultRsp result) {
                            super.onAyncResponse(result);
                            if (result != null && result.isResult()) {
                                // retData is turned to a string and parsed by Gson as a JSON array
                                // of customers, replacing the whole list and its objects.
                                mConsumerList = new Gson()
                                        .fromJson(
                                                result.getRetData().toString(),
                                                new TypeToken<List<ConsumerForPush>>() {
                                                }.getType());
                                if (mConsumerList != null) {
                                    //先清除，再写入更新
                                    mConsumerMapDao.deleteAll();
                                    // Runs after deleteAll, so the table ends up holding exactly
                                    // the newly fetched customers.
                                    mConsumerMapDao.insertOrReplaceInTx(mConsumerList);
                                }
                                // Reorders the new list and rebuilds mBigConsumerList, then binds
                                // the new objects into any area and route lists already loaded;
                                // those two calls return at once while their lists are still null.
                                filterConsumerList();
                                filterAreaConsumer(mAreaTreeNodeList);
                                filterRouteConsumer(mChooseRouteForPushList);
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            if (mView == null) {
                                return;
                            }

                            mView.onGetConsumerFail("");
                            mView.hideLoading();
                        }

                        @Override
                        public void onResponseBack(ResultRsp result) {
                            if (mView == null) {
                                return;
                            }
                            mView.hideLoading();
                            if (result == null) {
                                mView.onGetConsumerFail("");
                            } else {
                                if (!result.isResult()) {
                                    mView.onGetConsumerFail(result.getInfo());
                                } else {
                                    try {
                                        mView.onGetConsumerSuc(mConsumerList);
                                    } catch (Exception e) {
                                        mView.onGetConsumerFail("");
                                    }
                                }

                            }
                        }
                    },
                    GetPushDataPresetToServer.buildFromPushItemSettingData(mPushItemSettingData));
        } else {
            // Cached list is handed back without a request and without showing the loading state.
            mView.onGetConsumerSuc(mConsumerList);
        }
    }

    /**
     * Uses the stored priority list, which is null until the big-customer screen has returned ids.
     */
    private void filterConsumerList() {
        filterConsumerList(this.mAddConsumerIdList);
    }

    /**
     * 过滤大客户数据，把本地大客户放到顶部
     */
    private void filterConsumerList(List<String> addConsumerIdList) {
        if (mConsumerList == null || mConsumerList.isEmpty()) {
            return;
        }
        //把保存的大客户的顺序记录
        List<ConsumerForPush> listOld = new ArrayList<>(mBigConsumerList);
        listOld.removeAll(mConsumerList);
        //去掉原来在mBigConsumerList里的，但是新的列表为里面没有的
        mBigConsumerList.removeAll(listOld);
        //先将所有的大客户列表摘除，准备重新排序
        mConsumerList.removeAll(mBigConsumerList);
        // Moves the remembered big customers to the end of the list; Collections.sort below is
        // stable, so this order only shows among entries that compare as equal.
        mConsumerList.addAll(mBigConsumerList);
        mBigConsumerList.clear();
        for (ConsumerForPush consumer : mConsumerList) {
            if (consumer == null) {
                continue;
            }
            if (consumer.isBigConsumer()) {
                mBigConsumerList.add(consumer);
                //本地逻辑重新将范围内的客户勾上
                if (isSelectBigConsumerTab() && consumer.isSelect()) {
                    // Side effect only: every non-big customer within the range takes the big
                    // customer's selected state, which restores range selections after a refetch;
                    // the returned list is unused.
                    getRangeConsumerList(consumer);
                }
            }
        }
        if (!listOld.isEmpty()) {
            mBigConsumerList.addAll(listOld);
        }
        // Orders all customers by short name; a pair with a null entry or an empty name compares
        // as equal and keeps its relative order.
        Collections.sort(mConsumerList, new Comparator<ConsumerForPush>() {
            @Override
            public int compare(ConsumerForPush lhs, ConsumerForPush rhs) {
                if (lhs == null || rhs == null || StringUtils.isEmpty(lhs.getShortName()) || StringUtils.isEmpty(rhs.getShortName())) {
                    return 0;
                }
                return lhs.getShortName().compareTo(rhs.getShortName());
            }
        });
        //大客户按最新指定的优先级排序
        if (addConsumerIdList == null || addConsumerIdList.isEmpty()) {
            Collections.sort(mBigConsumerList, new Comparator<ConsumerForPush>() {
                @Override
                public int compare(ConsumerForPush lhs, ConsumerForPush rhs) {
                    if (lhs == null || rhs == null || StringUtils.isEmpty(lhs.getShortName()) || StringUtils.isEmpty(rhs.getShortName())) {
                        return 0;
                    }
                    return lhs.getShortName().compareTo(rhs.getShortName());
                }
            });
        } else {
            // Ids in addConsumerIdList come first in list order, unlisted ids follow, and entries
            // with the same index are ordered by short name. Example: list ["7", "3"] with ids 3,
            // 7 and 9 gives 7 (index 0), 3 (index 1), then 9 (index -1).
            Collections.sort(mBigConsumerList, new Comparator<ConsumerForPush>() {
                @Override
                public int compare(ConsumerForPush lhs, ConsumerForPush rhs) {
                    if (lhs == null || rhs == null) {
                        return 0;
                    }
                    // indexOf returns the first match, so an id added twice keeps the position of
                    // its newest addition at the front.
                    int indexLhs = addConsumerIdList.indexOf(String.valueOf(lhs.getId()));
                    int indexRhs = addConsumerIdList.indexOf(String.valueOf(rhs.getId()));
                    if (indexLhs == indexRhs) {
                        if (StringUtils.isEmpty(lhs.getShortName()) || StringUtils.isEmpty(rhs.getShortName())) {
                            return 0;
                        }
                        return lhs.getShortName().compareTo(rhs.getShortName());
                    }
                    if (indexLhs < 0) {
                        return 1;
                    }
                    if (indexRhs < 0) {
                        return -1;
                    }
                    if (indexLhs > indexRhs) {
                        return 1;
                    }
                    if (indexLhs < indexRhs) {
                        return -1;
                    }
                    return 0;
                }
            });
        }
    }

    @Override
    public List<ConsumerForPush> getConumserList() {
        return mConsumerList;
    }

    @Override
    public ArrayList<ConsumerForPush> getSelectConumserList() {
        ArrayList<ConsumerForPush> returnList = new ArrayList<>();
        if (mConsumerList != null && !mConsumerList.isEmpty()) {
            for (ConsumerForPush consumer : mConsumerList) {
                if (consumer.isSelect()) {
                    returnList.add(consumer);
                }
            }
        }
        List<ConsumerForPush> listBig = new ArrayList<>(mBigConsumerList);
        if (mConsumerList != null) {
            // removeAll uses equals, so a big customer that also appears in mConsumerList is added
            // only once.
            listBig.removeAll(mConsumerList);
        }
        if (!listBig.isEmpty()) {
            for (ConsumerForPush consumer : listBig) {
                if (consumer.isSelect()) {
                    returnList.add(consumer);
                }
            }
        }
        return returnList;
    }

    @Override
    public void onPushSettingClick() {
        if (mGroupList == null || mGroupList.isEmpty()) {
            getGroupServerData();
        } else {
            setChooseGroupList();
        }
    }

    private void getGroupServerData() {
        mView.showLoading();
        // Empty condition map: the group list request sends no parameters.
        TreeMap<String, String> condition = new TreeMap<String, String>();
        HttpUtils.post(Api.ACTION.GETGROUPLIST, condition, new MainCallBack(
                MainApplication.getContext()) {

            @Override
            public void onError(Call call, Exception e) {

            }

            @Override
            public void onAfter() {
                if (mView == null) {
                    return;
                }
                mView.hideLoading();
            }

            @Override
            public void onResponseBack(ResultRsp result) {
                if (mView == null) {
                    return;
                }
                try {
                    // Parse failures, including a retData that is not a JSONObject, are caught and
                    // logged, so the dialog is then not shown.
                    parseRusult((JSONObject) result.getRetData());
                } catch (Exception e) {
                    Log.e(TAG, "error = " + e.getMessage());
                }
            }
        });
    }

    /**
     * Expects an object with a "rows" array whose items carry "id" (read as a string and passed to
     * Utils.parseLong) and "name"; the list is cleared first so a repeat load does not duplicate
     * groups.
     */
    private void parseRusult(JSONObject jsonObject) throws Exception {
        if (mGroupList == null) {
            mGroupList = new ArrayList<>();
        } else {
            mGroupList.clear();
        }

        JSONArray array = jsonObject.getJSONArray("rows");
        for (int i = 0; i < array.length(); i++) {
            ChooseGroup temp = new ChooseGroup();
            JSONObject temObj = (JSONObject) array.get(i);
            temp.setId(Utils.parseLong(temObj.getString("id")));
            temp.setName(temObj.getString("name"));
            mGroupList.add(temp);
        }

        setChooseGroupList();
    }

    /**
     * Sets each group's checked flag from the saved settings before showing the dialog, so
     * unconfirmed ticks from an earlier cancelled dialog are not shown again.
     */
    private void setChooseGroupList() {
        if (mGroupList == null || mGroupList.isEmpty()) {
            return;
        }
        for (ChooseGroup model : mGroupList) {
            if (model == null) {
                continue;
            }
            if (mPushItemSettingData.hasTheGroup(model.getId())) {
                model.setChecked(true);
            } else {
                model.setChecked(false);
            }
        }
        mView.showPushSettingDialog(mGroupList, mPushItemSettingData);
    }

    @Override
    public void onPushSettingOkBtnClick(PushItemSettingData settingData, boolean isFilterChanged) {
        mPushItemSettingData = settingData;
        // 是否重设置过组别
        boolean isGroupMatch = true;
        for (ChooseGroup group : mGroupList) {
            // 需要存放在持有类中
            if (group.isChecked()) {
                // isGroupMatch turns false at the first group whose checked flag differs from the
                // settings; the loop then still copies every flag into the settings. Example:
                // settings hold {1} and groups 1 and 2 are checked, so group 2 causes a mismatch
                // and a refetch.
                if (isGroupMatch && !mPushItemSettingData.hasTheGroup(group.getId())) {
                    isGroupMatch = false;
                }
                mPushItemSettingData.addGroupId(group.getId());
            } else {
                if (isGroupMatch && mPushItemSettingData.hasTheGroup(group.getId())) {
                    isGroupMatch = false;
                }
                mPushItemSettingData.removeGroupId(group.getId());
            }
        }
        // Changed filters or groups change which customers the server returns, so the settings are
        // saved and mConsumerList is cleared to get past the cache check in
        // getConsumerFormService.
        if (isFilterChanged || !isGroupMatch) {
            PushItemSettingData.writeToDisk(mPushItemSettingData);
            // 因为筛选条件发生改变。需要重新拉取数据
            mConsumerList.clear();
            getConsumerFormService();
        } else {
            // Nothing else changed, so only range-based selections are redone, and only in
            // big-customer mode where ranges apply.
            if (isSelectBigConsumerTab()) {
                updateBigConsumerList();
            }
        }
    }

    /**
     * Runs the range recalculation on an AsyncTask, which shows loading first and refreshes the
     * view when done.
     */
    private void updateBigConsumerList(){
        new MyUpdateBigConsumerList().execute();
    }

    @Override
    public List<ConsumerForPush> getBigConsumerList() {
        return mBigConsumerList;
    }

    @Override
    public void onChooseAreaClick() {
        // The area tree is fetched once; later calls return the cached tree.
        if (mAreaTreeNodeList == null || mAreaTreeNodeList.isEmpty()) {
            mView.showLoading();
            HttpUtils.post(Api.ACTION.LISTSALESMANAREA,
                    new MainCallBack(MainApplication.getContext()) {

                        @Override
                        public void onError(Call call, Exception e) {
                            if (mView == null) {
                                return;
                            }
                            mView.onGetAreaFail("");
                        }

                        @Override
                        public void onAfter() {
                            if (mView == null) {
                                return;
                            }
                            mView.hideLoading();
                        }

                        @Override
                        public void onBefore(Request request) {
                            super.onBefore(request);
                        }

                        @Override
                        public void onResponseBack(ResultRsp result) {
                            if (mView == null) {
                                return;
                            }
                            // On success it reports mAreaTreeNodeList as set by onAyncResponse,
                            // which stays null or unchanged if that response was empty.
                            if (result == null || !result.isResult()) {
                                mView.onGetAreaFail(result == null ? "" : result.getInfo());
                                return;
                            }
                            mView.onGetAreaSuc(mAreaTreeNodeList);
                        }

                        @Override
                        public void onAyncResponse(ResultRsp result) {
                            super.onAyncResponse(result);
                            // A failed result, a null retData or a parse error leaves
                            // mAreaTreeNodeList unchanged; errors are only logged.
                            try {
                                if (!result.isResult()) {
                                    return;
                                }
                                if (result.getRetData() == null) {
                                    return;
                                }
                                JSONArray array = (JSONArray) result.getRetData();
                                Gson gson = new Gson();
                                List<AreaTreeNode> areas = gson.fromJson(array.toString(),
                                        new TypeToken<List<AreaTreeNode>>() {
                                        }.getType());
                                if (areas != null && !areas.isEmpty()) {
                                    // Only the children of the first root node are kept;
                                    // filterAreaConsumer then attaches the loaded customers to the
                                    // leaf areas.
                                    mAreaTreeNodeList = areas.get(0).getChildren();
                                    filterAreaConsumer(mAreaTreeNodeList);
                                }

                            } catch (Exception e) {
                                Log.e(TAG, "error = " + e.getMessage());
                            }
                        }
                    },
                    GetPushDataPresetToServer.buildFromPushItemSettingData(mPushItemSettingData));
        } else {
            mView.onGetAreaSuc(mAreaTreeNodeList);
        }

    }

    /**
     * Attaches each customer to the leaf node (isChild true) whose id equals its areaId, recursing
     * into non-leaf nodes; each recursion maps only the leaves of its own list. Returns at once
     * when either list is empty, so it must be called again when the other list arrives.
     */
    private void filterAreaConsumer(List<AreaTreeNode> list) {
        if (list == null || list.isEmpty() || mConsumerList == null || mConsumerList.isEmpty()) {
            return;
        }
        Map<Long, AreaTreeNode> map = new HashMap<>();
        for (AreaTreeNode treeNode : list) {
            if (treeNode == null) {
                continue;
            }
            if (treeNode.isChild()) {
                // The leaf's old customer list is reset so a repeat call after a refetch does not
                // keep stale objects or add duplicates.
                treeNode.setConsumerForPushList(null);
                map.put(treeNode.getId(), treeNode);
            } else {
                filterAreaConsumer(treeNode.getChildren());
            }
        }
        for (ConsumerForPush consumer : mConsumerList) {
            if (consumer == null) {
                continue;
            }
            AreaTreeNode treeNode = map.get(consumer.getAreaId());
            if (treeNode != null) {
                // chooseState 2 is the value getSelectAreaNode treats as chosen, so customers of a
                // chosen leaf become selected when bound.
                if (treeNode.getChooseState() == 2) {
                    consumer.setSelect(true);
                }
                treeNode.addConsumerForPush(consumer);
            }
        }
    }

    /**
     * Links every customer to each route in its routeIdList; a customer on several routes is added
     * to each of them and is selected if any of those routes is selected.
     */
    private void filterRouteConsumer(List<ChooseRouteForPush> list) {
        if (list == null || list.isEmpty() || mConsumerList == null || mConsumerList.isEmpty()) {
            return;
        }
        Map<String, ChooseRouteForPush> map = new HashMap<>();
        for (ChooseRouteForPush route : list) {
            if (route == null) {
                continue;
            }
            route.setConsumerForPushList(null);
            // Both sides are keyed by String.valueOf, so route ids and the Long values in
            // routeIdList match by their text.
            map.put(String.valueOf(route.getId()), route);
        }
        for (ConsumerForPush consumer : mConsumerList) {
            if (consumer == null || consumer.getRouteIdList() == null
                    || consumer.getRouteIdList().isEmpty()) {
                continue;
            }
            for (Long routeId : consumer.getRouteIdList()) {
                if (routeId == null) {
                    continue;
                }
                ChooseRouteForPush route = map.get(String.valueOf(routeId));
                if (route != null) {
                    if (route.isSelect()) {
                        consumer.setSelect(true);
                    }
                    route.addConsumerForPush(consumer);
                }
            }
        }
    }

    @Override
    public void onChooseRouteClick() {
        // Routes are fetched once; later calls return the cached list.
        if (mChooseRouteForPushList == null || mChooseRouteForPushList.isEmpty()) {
            mView.showLoading();
            HttpUtils.post(Api.ACTION.LISTSALESMANROUTE,
                    new MainCallBack(MainApplication.getContext()) {

                        @Override
                        public void onBefore(Request request) {
                        }

                        @Override
                        public void onAfter() {
                            super.onAfter();
                            if (mView == null) {
                                return;
                            }
                            mView.hideLoading();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            if (mView == null) {
                                return;
                            }
                            mView.onGetRouteFail("");
                        }

                        @Override
                        public void onAyncResponse(ResultRsp result) {
                            super.onAyncResponse(result);
                            if (result == null || !result.isResult()) {
                                return;
                            }
                            Gson gson = new Gson();
                            JSONArray array = (JSONArray) result.getRetData();
                            // Gson replaces the whole route list, so earlier route selections are
                            // lost; customers are then bound to the new route objects.
                            mChooseRouteForPushList = gson.fromJson(array.toString(),
                                    new TypeToken<List<ChooseRouteForPush>>() {
                                    }.getType());
                            filterRouteConsumer(mChooseRouteForPushList);
                        }

                        @Override
                        public void onResponseBack(ResultRsp result) {
                            try {
                                if (mView == null) {
                                    return;
                                }
                                if (result == null) {
                                    mView.onGetRouteFail("");
                                    return;
                                }
                                if (result.isResult()) {
                                    mView.onGetRouteSuc(mChooseRouteForPushList);
                                } else {
                                    mView.onGetRouteFail(result.getInfo());
                                }
                            } catch (Exception e) {
                                Log.e(TAG, "error = " + e.getMessage());
                            }

                        }
                    },
                    GetPushDataPresetToServer.buildFromPushItemSettingData(mPushItemSettingData));
        } else {
            mView.onGetRouteSuc(mChooseRouteForPushList);
        }

    }

    @Override
    public ArrayList<String> getBigConsumerIdList() {
        if (mBigConsumerList == null || mBigConsumerList.isEmpty()) {
            return null;
        }
        ArrayList<String> idList = new ArrayList<>();
        for (ConsumerForPush consumer : mBigConsumerList) {
            if (consumer == null) {
                continue;
            }
            idList.add(String.valueOf(consumer.getId()));
        }
        return idList;
    }

    @Override
    public List<LatLng> getViewLine(List<ConsumerForPush> list) {
        if (list == null || list.isEmpty()) {
            return null;
        }
        List<LatLng> returnList = new ArrayList<>();
        LatLng maxLat = null;
        LatLng minLat = null;
        LatLng maxLng = null;
        LatLng minLng = null;
        for (ConsumerForPush consumer : list) {
            // Customers with a missing or zero latitude or longitude are left out, so they never
            // take part in the outline.
            if (consumer == null || consumer.getAddrLat() == null || consumer.getAddrLng() == null
                    || Utils.isZero(consumer.getAddrLat())
                    || Utils.isZero(consumer.getAddrLng())) {
                continue;
            }
            LatLng temp = new LatLng(consumer.getAddrLat().doubleValue(), consumer.getAddrLng()
                    .doubleValue());
            returnList.add(temp);
            // 以下直接使用经纬度进行计算
            if (maxLat == null || maxLat.latitude < temp.latitude) {
                maxLat = temp;
            }
            if (minLat == null || minLat.latitude > temp.latitude) {
                minLat = temp;
            }
            if (maxLng == null || maxLng.longitude < temp.longitude) {
                maxLng = temp;
            }
            if (minLng == null || minLng.longitude > temp.longitude) {
                minLng = temp;
            }
        }
        if (returnList.size() < 4) {
            return returnList;
        }
        // 先查找4个矩形角点,剔除内部点
        List<LatLng> edgeList = new ArrayList<>();
        edgeList.add(minLat);
        edgeList.add(maxLat);
        edgeList.add(maxLng);
        edgeList.add(minLng);

        // removeinnerPoint tests only points that are not in edgeList, so maxLat and minLat stay
        // in returnList and both halves below get at least one point.
        removeinnerPoint(returnList, edgeList);
        //画出中点横线，将图像分为上下2部分，这样就可以保证每个区域是单调递增的了
        double midLatitude = (maxLat.latitude + minLat.latitude) / 2;
        List<LatLng> upHullPointList = new ArrayList<>();
        List<LatLng> lowHullPointList = new ArrayList<>();

        for (LatLng latLng : returnList) {
            if (latLng.latitude >= midLatitude) {
                upHullPointList.add(latLng);
            }
            if (latLng.latitude <= midLatitude) {
                lowHullPointList.add(latLng);
            }
        }
        //将2个半区的散点按经度从左往右排序
        Collections.sort(upHullPointList, new Comparator<LatLng>() {
            @Override
            public int compare(LatLng o1, LatLng o2) {
                if (o1.longitude - o2.longitude < 0) {
                    return -1;
                }
                if (o1.longitude - o2.longitude > 0) {
                    return 1;
                }
                return 0;
            }
        });
        //低部区域经度越来越大逆时针旋转排序才好画图，就得把排序反过来
        Collections.sort(lowHullPointList, new Comparator<LatLng>() {
            @Override
            public int compare(LatLng o1, LatLng o2) {
                if (o1.longitude - o2.longitude < 0) {
                    return 1;
                }
                if (o1.longitude - o2.longitude > 0) {
                    return -1;
                }
                return 0;
            }
        });
        //将两个区域都按逆时针绘图，这样就确保多边形水平竖直线都在中心线上了
        List<LatLng> upHullPointList2 = new ArrayList<>();
        upHullPointList2.add(upHullPointList.get(0));
        if (upHullPointList.size() > 1) {
            upHullPointList2.add(upHullPointList.get(1));
        }
        for (int i = 2; i < upHullPointList.size(); i++) {
            LatLng lastLatLng = upHullPointList.get(i);
            for (int j = 0; j <= upHullPointList2.size() - 2; ) {
                List<LatLng> searchpolygon = new ArrayList<>();
                searchpolygon.add(upHullPointList2.get(j));
                searchpolygon.add(new LatLng(midLatitude, upHullPointList2.get(j).longitude));
                searchpolygon.add(new LatLng(midLatitude, lastLatLng.longitude));
                searchpolygon.add(lastLatLng);
                LatLng neiborLatLng = upHullPointList2.get(j + 1);
                if (SpatialRelationUtil.isPolygonContainsPoint(searchpolygon, neiborLatLng)) {
                    // j does not advance after a removal, because the next point has shifted into
                    // position j + 1 and must be tested against the same point j.
                    upHullPointList2.remove(j + 1);
                } else {
                    j++;
                }
            }
            upHullPointList2.add(lastLatLng);
        }

        // Same pruning as the upper chain, walking east to west over the lower half.
        List<LatLng> lowHullPointList2 = new ArrayList<>();
        lowHullPointList2.add(lowHullPointList.get(0));
        if (lowHullPointList.size() > 1) {
            lowHullPointList2.add(lowHullPointList.get(1));
        }

        for (int i = 2; i < lowHullPointList.size(); i++) {
            LatLng lastLatLng = lowHullPointList.get(i);
            for (int j = 0; j <= lowHullPointList2.size() - 2; ) {
                List<LatLng> searchpolygon = new ArrayList<>();
                searchpolygon.add(lowHullPointList2.get(j));
                searchpolygon.add(new LatLng(midLatitude, lowHullPointList2.get(j).longitude));
                searchpolygon.add(new LatLng(midLatitude, lastLatLng.longitude));
                searchpolygon.add(lastLatLng);
                LatLng neiborLatLng = lowHullPointList2.get(j + 1);
                if (SpatialRelationUtil.isPolygonContainsPoint(searchpolygon, neiborLatLng)) {
                    lowHullPointList2.remove(j + 1);
                } else {
                    j++;
                }
            }
            lowHullPointList2.add(lastLatLng);
        }
        //上部和下部区域叠加
        for (LatLng point : upHullPointList2) {
            lowHullPointList2.remove(point);
        }

        // Upper chain west to east followed by lower chain east to west gives the ring's drawing
        // order.
        List<LatLng> hullPoints = new ArrayList<>(upHullPointList2);
        hullPoints.addAll(lowHullPointList2);
        // Points on neither chain are dropped here if they fall inside the ring; any left over lie
        // outside it.
        List<LatLng> inHullPoints = new ArrayList<>(returnList);
        inHullPoints.removeAll(lowHullPointList2);
        inHullPoints.removeAll(upHullPointList2);
        //去掉区域内散点
        for (int i = 0; i < inHullPoints.size(); ) {
            LatLng innerPoint = inHullPoints.get(i);
            if (SpatialRelationUtil.isPolygonContainsPoint(hullPoints, innerPoint)) {
                inHullPoints.remove(innerPoint);
            } else {
                i++;
            }
        }
        //区域边界封闭直线化
        if (!inHullPoints.isEmpty()
                && hullPoints.size() > 2) {
            if (upHullPointList2.get(0).longitude > lowHullPointList2
                    .get(lowHullPointList2.size() - 1).longitude) {
                lowHullPointList2.add(new LatLng(midLatitude, lowHullPointList2
                        .get(lowHullPointList2.size() - 1).longitude));
            } else {
                upHullPointList2.add(
                        0, new LatLng(midLatitude, upHullPointList2.get(0).longitude));
            }

            if (upHullPointList2.get(upHullPointList2.size() - 1).longitude >
                    lowHullPointList2.get(0).longitude) {
                upHullPointList2.add(new LatLng(midLatitude, upHullPointList2
                        .get(upHullPointList2.size() - 1).longitude));
            } else {
                lowHullPointList2
                        .add(0, new LatLng(midLatitude, lowHullPointList2.get(0).longitude));
            }
            hullPoints.clear();
            hullPoints.addAll(upHullPointList2);
            hullPoints.addAll(lowHullPointList2);
        }
        // The ring is open: its first point is not repeated at the end.
        return hullPoints;
    }

    /**
     * Removes from list every point other than the corners that lies inside the edgeList polygon;
     * the index advances only when nothing was removed, because removal shifts the next point into
     * position i.
     */
    private void removeinnerPoint(List<LatLng> list, List<LatLng> edgeList) {
        if (list == null || edgeList == null || list.isEmpty() || edgeList.isEmpty()) {
            return;
        }
        List<LatLng> listTemp = new ArrayList<>(list);
        listTemp.removeAll(edgeList);
        for (int i = 0; i < listTemp.size(); ) {
            LatLng temp = listTemp.get(i);
            if (temp == null) {
                continue;
            }
            if (SpatialRelationUtil.isPolygonContainsPoint(edgeList, temp)) {
                listTemp.remove(temp);
                list.remove(temp);
            } else {
                i++;
            }
        }
    }

    @Override
    public void onTobeBillClick() {
        ArrayList<ConsumerForPush> selectList = getSelectConumserList();
        if (selectList == null || selectList.isEmpty()) {
            mView.onNoConsumerSelected();
            return;
        }
        ArrayList<String> ids = new ArrayList<>();
        for (ConsumerForPush consumer : selectList) {
            ids.add(String.valueOf(consumer.getId()));
        }
        mView.goToPushSummery(ids);
    }

    @Override
    public boolean isSelectBigConsumerTab() {
        return mCurConumserTab == 1;
    }

    @Override
    public boolean isSelectAreaTab() {
        return mCurConumserTab == 2;
    }

    @Override
    public boolean isSelectRouteTab() {
        return mCurConumserTab == 3;
    }

    @Override
    public String getRange() {
        if (mPushItemSettingData.isCheckRange()) {
            return mPushItemSettingData.getRangeDistance();
        }
        return null;
    }

    @Override
    public ArrayList<ConsumerForPush> getRangeConsumerList(ConsumerForPush point) {
        if (point == null || point.getAddrLat() == null || point.getAddrLng() == null) {
            return null;
        }
        return getRangeConsumerList(point, mPushItemSettingData.getRangeMeterByIsCheck());
    }

    private ArrayList<ConsumerForPush> getRangeConsumerList(ConsumerForPush point, Double
            meterRange) {
        if (point == null || point.getAddrLat() == null || point.getAddrLng() == null
                || meterRange == null
                || meterRange <= 0) {
            return null;
        }
        //先记录大客户原来选择状态
        boolean isSelect = point.isSelect();
        LatLng basePoint = new LatLng(point.getAddrLat(), point.getAddrLng());
        ArrayList<ConsumerForPush> rangeList = new ArrayList<>();
        for (ConsumerForPush consumer : mConsumerList) {
            if (consumer == null || consumer.isBigConsumer() || consumer.getAddrLng() == null
                    || consumer
                    .getAddrLat() == null) {
                continue;
            }
            double distance = DistanceUtil.getDistance(basePoint, new LatLng(consumer.getAddrLat(),
                    consumer.getAddrLng()));
            // A distance of -1 from DistanceUtil is skipped instead of being counted as within
            // range.
            if (Utils.isTwoDoubleEquals(distance, -1)) {
                continue;
            }
            if (distance < meterRange) {
                consumer.setSelect(isSelect);
                rangeList.add(consumer);
            }
        }

        return rangeList;
    }

    @Override
    public void onBigConsumerClick(ConsumerForPush consumer) {
        //记录大客户点击前选择状态
        boolean isSelect = consumer.isSelect();
        if (!isSelectBigConsumerTab()) {
            // Entering big-customer mode clears area and route choices and every customer's
            // selection, keeping only the clicked customer's prior state, and then refreshes the
            // whole list instead of reporting the click.
            mCurConumserTab = 1;
            clearAreaSelectState(mAreaTreeNodeList);

            clearRouteSelectState(mChooseRouteForPushList);
            setConsumerListChooseOrNot(false, mConsumerList);
            consumer.setSelect(isSelect);
            mView.onGetConsumerSuc(mConsumerList);
            return;
        }
        // Already in big-customer mode: the view gets the click together with the customers in
        // range, whose selection getRangeConsumerList has already changed.
        mView.onBigConsumerClick(consumer, getRangeConsumerList(consumer));
    }

    @Override
    public void onSetSelectConsumerUpdate(List<ConsumerForPush> list) {
        // An empty selection reports a total of 0.0 without a server request.
        if (list == null || list.isEmpty()) {
            mView.onGetExpectSaleTotalAmountSuc(0.0);
            return;
        }
        mView.showLoading();
        HttpUtils.post(Api.ACTION.GETEXPECTSALETOTALAMOUNT,
                new MainCallBack(MainApplication.getContext()) {

                    @Override
                    public void onError(Call call, Exception e) {
                        if (mView == null) {
                            return;
                        }
                        mView.onGetExpectSaleTotalAmountFail("");
                    }

                    @Override
                    public void onAfter() {
                        if (mView == null) {
                            return;
                        }
                        mView.hideLoading();
                    }

                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                    }

                    @Override
                    public void onResponseBack(ResultRsp result) {
                        if (mView == null) {
                            return;
                        }
                        if (result == null || !result.isResult()) {
                            mView.onGetExpectSaleTotalAmountFail(result == null ? "" :
                                    result.getInfo());
                            return;
                        }
                        if (result.getRetData() != null) {
                            JSONObject jsonObject = (JSONObject) result.getRetData();
                            // Reads "totalAmount" from the returned object; a null retData is
                            // reported as a failure.
                            Double totalSumAmount = JsonUtils.getDouble(jsonObject, "totalAmount");
                            mView.onGetExpectSaleTotalAmountSuc(totalSumAmount);
                        } else {
                            mView.onGetExpectSaleTotalAmountFail("");
                        }
                    }
                },
                ListConsuermId.buildByConsumerList(list));
    }

    @Override
    public void onAreaItemClick(AreaTreeNode model) {
        if (model == null) {
            return;
        }
        // Entering area mode clears the big-customer, route and all customer selections before the
        // node's own state is applied.
        if (!isSelectAreaTab()) {
            clearBigConsumerChooseState();
            setConsumerListChooseOrNot(false, mConsumerList);
            clearRouteSelectState(mChooseRouteForPushList);
        }
        // The node's customers follow its chooseState: state 2 selects them and any other value
        // deselects them.
        setConsumerListChooseOrNot(
                model.getChooseState() == 2,
                model.getConsumerForPushList());
        mView.onAreaItemClick(model, model.getConsumerForPushList());
        // Only a leaf switches the mode to area, so after a non-leaf click a later leaf click runs
        // the clearing step again.
        if (model.isChild()) {
            mCurConumserTab = 2;
        }
    }

    /**
     * Resets the choose state of every leaf, recursing through non-leaf nodes.
     */
    private void clearAreaSelectState(List<AreaTreeNode> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        for (AreaTreeNode model : list) {
            if (model == null) {
                continue;
            }
            if (model.isChild()) {
                model.clearChooseState();
            } else {
                clearAreaSelectState(model.getChildren());
            }
        }
    }

    private void clearRouteSelectState(List<ChooseRouteForPush> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        for (ChooseRouteForPush model : list) {
            if (model == null) {
                continue;
            }
            model.setSelect(false);
        }
    }

    @Override
    public void onChooseRouteItemClick(ChooseRouteForPush model) {
        // Entering route mode clears big-customer, area and all customer selections; the route's
        // own isSelect then decides whether its customers are selected.
        if (!isSelectRouteTab()) {
            clearBigConsumerChooseState();
            setConsumerListChooseOrNot(false, mConsumerList);
            clearAreaSelectState(mAreaTreeNodeList);
        }
        setConsumerListChooseOrNot(model.isSelect(), model.getConsumerForPushList());
        mView.onChooseRouteItemClick(model, model.getConsumerForPushList());
        mCurConumserTab = 3;
    }

    @Override
    public void onGetConsumerListOtherInfo(int pageNumber) {
        List<ConsumerForPush> list = getSelectConumserList();
        if (list == null || list.isEmpty()) {
            mView.onGetConsumerListOtherInfoSuc(null);
            return;
        }
        // A second fresh list is built, so the subList view below is tied to this list only.
        List<ConsumerForPush> selectList = getSelectConumserList();
        if (pageNumber < 1) {
            pageNumber = 1;
        }
        // 每页 20 个客户
        int start = (pageNumber - 1) * 20;
        // start equal to the size passes this check but gives an empty subList, which the check
        // after it reports as null.
        if (start < 0 || start > selectList.size()) {
            mView.onGetConsumerListOtherInfoSuc(null);
            return;
        }
        int end = pageNumber * 20;
        if (end > selectList.size()) {
            end = selectList.size();
        }
        final List<ConsumerForPush> listTemp = selectList.subList(start, end);
        if (listTemp.isEmpty()) {
            mView.onGetConsumerListOtherInfoSuc(null);
            return;
        }
        mView.showLoading();
        HttpUtils.post(Api.ACTION.LISTCONSUMEROTHERINFO,
                new MainCallBack(MainApplication.getContext()) {

                    @Override
                    public void onError(Call call, Exception e) {
                        if (mView == null) {
                            return;
                        }
                        mView.onGetConsumerListOtherInfoFail("");
                    }

                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                    }

                    @Override
                    public void onAfter() {
                        if (mView == null) {
                            return;
                        }
                        mView.hideLoading();
                    }

                    @Override
                    public void onResponseBack(ResultRsp result) {
                        if (mView == null) {
                            return;
                        }
                        if (result == null || !result.isResult()) {
                            mView.onGetConsumerListOtherInfoFail(result == null ? "" :
                                    result.getInfo());
                            return;
                        }
                        if (result.getRetData() != null) {
                            JSONArray array = (JSONArray) result.getRetData();
                            Gson gson = new Gson();
                            ArrayList<ConsumerOtherInfo> models = gson.fromJson(
                                    array.toString(), new TypeToken<ArrayList<ConsumerOtherInfo>>() {
                                    }.getType());
                            // An empty or missing parsed list is reported as success with null,
                            // and a null retData is reported as failure.
                            if (models != null && !models.isEmpty()) {
                                mView.onGetConsumerListOtherInfoSuc(models);
                            } else {
                                mView.onGetConsumerListOtherInfoSuc(null);
                            }
                        } else {
                            mView.onGetConsumerListOtherInfoFail("");
                        }
                    }
                },
                ListConsuermId.buildByConsumerList(listTemp));
    }

    @Override
    public void onBackFromSetBigConsumer(boolean isSetOk, List<String> addConsumerIdList) {
        if (!isSetOk) {
            return;
        }
        // Snapshot of the current list taken before the reload, used to tell which loaded rows are
        // new (by equals).
        List<ConsumerForPush> listOld;
        if (mConsumerList != null) {
            listOld = new ArrayList<>(mConsumerList);
        } else {
            listOld = new ArrayList<>();
        }
        //按最新执行的客户优先级重新排序
        if (addConsumerIdList != null && !addConsumerIdList.isEmpty()) {
            if (mAddConsumerIdList == null) {
                mAddConsumerIdList = new ArrayList<>();
            }
            //加入到上次勾选之前
            mAddConsumerIdList.addAll(0, addConsumerIdList);
        }
        //重本地数据库查，记录变动内容
        mConsumerList = mConsumerMapDao.loadAll();
        //获得本地大客户列表变动内容
        List<ConsumerForPush> list = new ArrayList<>(mConsumerList);
        // list now holds rows loaded from the table that were not in the old list.
        list.removeAll(listOld);
        //重新排序，将新的本地客户加入顶部
        filterConsumerList();
        // New rows leave mConsumerList but stay in mBigConsumerList if flagged, where
        // getSelectConumserList still finds them.
        mConsumerList.removeAll(list);
        listOld.clear();
        list.clear();
        if (isSelectBigConsumerTab()) {
            mView.onGetConsumerSuc(mConsumerList);
        }
        // Rebinds area and route nodes, because the reload replaced the customer objects they
        // held.
        filterAreaConsumer(mAreaTreeNodeList);
        filterRouteConsumer(mChooseRouteForPushList);
    }

    @Override
    public void onSetBigConsumerClick() {
        // Writes the in-memory customers to the local table with updateInTx before the
        // big-customer screen works on those rows.
        mConsumerMapDao.updateInTx(mConsumerList);
    }

    @Override
    public List<AreaTreeNode> getSelectAreaNode(List<AreaTreeNode> list) {
        if (list == null || list.isEmpty()) {
            return null;
        }
        List<AreaTreeNode> temp = new ArrayList<>();
        for (AreaTreeNode model : list) {
            if (model == null) {
                continue;
            }
            if (model.isChild()) {
                if (model.getChooseState() == 2) {
                    temp.add(model);
                }
            } else {
                temp.addAll(getSelectAreaNode(model.getChildren()));
            }
        }
        return temp;
    }

    @Override
    public List<ChooseRouteForPush> getSelectRouteList() {
        // Returns null rather than an empty list when no routes are loaded.
        if (mChooseRouteForPushList == null || mChooseRouteForPushList.isEmpty()) {
            return null;
        }
        List<ChooseRouteForPush> temp = new ArrayList<>();
        for (ChooseRouteForPush model : mChooseRouteForPushList) {
            if (model == null) {
                continue;
            }
            if (model.isSelect()) {
                temp.add(model);
            }
        }
        return temp;
    }

    @Override
    public List<AreaTreeNode> getAllAreaNode() {
        return mAreaTreeNodeList;
    }

    @Override
    public void updateBottomView() {
        mView.showAllSelectConusmer();

    }

    @Override
    public void clearConsumerData() {
        // Empties the local table; the in-memory lists are not changed.
        mConsumerMapDao.deleteAll();
    }

    @Override
    public List<LatLng> getSelectPoints() {
        List<ConsumerForPush> list = getSelectConumserList();
        List<LatLng> returnList = new ArrayList<>();
        for (ConsumerForPush consumer : list) {
            if (consumer == null || consumer.getAddrLat() == null || consumer.getAddrLng() == null
                    || Utils.isZero(consumer.getAddrLat())
                    || Utils.isZero(consumer.getAddrLng())) {
                continue;
            }
            returnList.add(new LatLng(consumer.getAddrLat().doubleValue(),
                    consumer.getAddrLng().doubleValue()));
        }
        return returnList;
    }

    @Override
    public void onDestory() {
        // Drops the view reference; callbacks that check mView stop there.
        mView = null;
    }

    /**
     * Sets every non-null customer in the list to the given state; a null or empty list is a
     * no-op.
     */
    private void setConsumerListChooseOrNot(boolean isChoose, List<ConsumerForPush> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        for (ConsumerForPush consumer : list) {
            if (consumer == null) {
                continue;
            }
            consumer.setSelect(isChoose);
        }
    }

    /**
     * Deselects every big customer, including ones kept only in mBigConsumerList.
     */
    private void clearBigConsumerChooseState() {
        if (mBigConsumerList == null || mBigConsumerList.isEmpty()) {
            return;
        }
        for (ConsumerForPush consumer : mBigConsumerList) {
            if (consumer == null) {
                continue;
            }
            consumer.setSelect(false);
        }
    }
    /**
     * Redoes range selections after a range-only settings change: onPreExecute and onPostExecute
     * run on the main thread, and doInBackground runs on a worker thread.
     */
    private class MyUpdateBigConsumerList extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mView.showLoading();
        }

        @Override
        protected String doInBackground(String... params) {
            // build() is called before writeToDisk stores mPushItemSettingData, so settingData is
            // obtained ahead of that save.
            PushItemSettingData settingData = PushItemSettingData.build();
            PushItemSettingData.writeToDisk(mPushItemSettingData);
            if (mBigConsumerList == null || mBigConsumerList.isEmpty()) {
                return "success";
            }
            // The first pass deselects customers within each big customer's range from
            // settingData; the second re-selects around each selected big customer with the range
            // from mPushItemSettingData. If settingData carries 1000 m and the new range is 500 m,
            // a customer 700 m away is cleared and not selected again.
            for (ConsumerForPush consumer : mBigConsumerList) {
                setConsumerListChooseOrNot(false, getRangeConsumerList(consumer,
                        settingData.getRangeMeterByIsCheck()));
            }
            for (ConsumerForPush consumer : mBigConsumerList) {
                if (consumer.isSelect()) {
                    getRangeConsumerList(consumer);
                }
            }
            return "success";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The view may have been destroyed while the task ran, so it is checked before hiding
            // loading and refreshing.
            if (mView == null) {
                return;
            }
            mView.hideLoading();
            mView.onGetConsumerSuc(mConsumerList);
        }
    }
}

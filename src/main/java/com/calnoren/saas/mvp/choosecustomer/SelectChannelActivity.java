/*
 * Shows a single-choice list of either channels fetched from the server or visit routes read from
 * the local route store, and hands the picked entry back to the caller as JSON. The intent's
 * "type" extra fixes the mode in initParams, which must run before loadData because both the
 * empty-view text and the data source depend on isChannel. Every entry becomes a ChooseGroup
 * inside a RadioCheckDataHolder whose clicks return to onItemClick, where the clicked row is
 * remembered in selectedGroup. The confirm button serializes selectedGroup into the "chooseGroup"
 * extra and finishes with RESULT_OK.
 */
package com.calnoren.saas.mvp.choosecustomer;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.sum.adapter.RecyclerCallBack;
import com.sum.adapter.RecyclerDataHolder;
import com.calnoren.common.base.BaseAppListActivity;
import com.calnoren.common.base.RefreshType;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.JsonUtils;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.mvp.MainCallBack;
import com.calnoren.saas.mvp.choosecustomer.holder.RadioCheckDataHolder;
import com.calnoren.saas.mvp.push.model.ChooseGroup;
import com.calnoren.saas.mvp.push.model.ChooseRouteForPush;
import com.calnoren.saas.pojo.server.Route;
import com.calnoren.saas.service.RouteService;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择渠道/ 选择巡访线路
 */
public class SelectChannelActivity extends BaseAppListActivity implements
        RecyclerCallBack<ChooseGroup> {
    private static final String TAG = "SelectActivity";
    /**
     * Set in initParams to true only when the "type" extra equals "channel"; any other value, or
     * no extra, selects route mode.
     */
    private boolean isChannel = false;//入口是否是渠道过来的
    @BindView(R.id.navbar_title_text)
    TextView navbar_title_text;
    /**
     * Null until a row is clicked; replaced on each later click.
     */
    private ChooseGroup selectedGroup;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_choose_button;
    }

    @Override
    protected Class getPresenterClass() {
        return null;
    }

    @OnClick(R.id.navbar_back_btn)
    void goBack() {
        finish();
    }

    @OnClick({R.id.tv_confirm})
    void selected() {
        Intent intent = new Intent();
        intent.putExtra("chooseGroup", new Gson().toJson(selectedGroup));
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void initParams() {
        navbar_title_text.setText(getIntent().getStringExtra("title"));

        initRefreshRecyclerView();
        initSwipeRefreshLayout(RefreshType.TOP);

        //------- 是渠道过来还是线路过来的----------
        isChannel = "channel".equals(getIntent().getStringExtra("type")) ? true : false;

        // Same branch as loadData, so the empty message matches the list that will be loaded.
        if (isChannel) {
            initEmptyView(0, "暂无渠道信息");
        } else {
            initEmptyView(0, "暂无线路信息");
        }

        loadData();
    }

    //获取数据
    @Override
    public void loadData() {
        // Channel mode is asynchronous: it posts GETGROUPLIST with no parameters and fills the
        // list in the callback. Route mode reads synchronously from the local store.
        if (isChannel) {  //获取渠道列表
            TreeMap<String, String> params = new TreeMap<String, String>();
            Api.ACTION tag = Api.ACTION.GETGROUPLIST;
            HttpUtils.post(tag, params, new MainCallBack() {
                @Override
                public void onResponseBack(ResultRsp resultRsp) {
                    // Any cast or parse failure is only logged, so the list keeps whatever it
                    // showed before; onError below likewise leaves the list unchanged.
                    try {
                        JSONObject data = (JSONObject) resultRsp.getRetData();
                        parseResult(data);
                    } catch (Exception e) {
                        Log.e(TAG, "error = " + e.getMessage());
                    }
                }

                @Override
                public void onError(Call call, Exception e) {
                }
            });
        } else {  //获取巡访列表，从数据库获取
            List<Route> routes = RouteService.getInstance().getRouteList();
            translateRoute(routes);
        }
    }

    /**
     * Expects an object with a "rows" array whose items carry "id" and "name"; "description" falls
     * back to "". The "total" value is read but not stored, yet a missing "total" still throws and
     * stops parsing before any row is shown.
     */
    private void parseResult(JSONObject result) throws Exception {
        List<RecyclerDataHolder> dataHolders = new ArrayList<>();
        result.getInt("total");
        JSONArray rows = result.getJSONArray("rows");
        for (int index = 0; index < rows.length(); index++) {
            ChooseGroup chooseGroup = new ChooseGroup();
            JSONObject row = (JSONObject) rows.get(index);
            chooseGroup.setId(Utils.parseLong(row.getString("id")));
            chooseGroup.setDescription(JsonUtils.getString(row, "description", ""));
            chooseGroup.setName(row.getString("name"));
            chooseGroup.setChecked(false);
            dataHolders.add(new RadioCheckDataHolder(chooseGroup, this));
        }
        checkPageData(dataHolders);
        mAdapter.setDataHolders(dataHolders);
    }

    /**
     * A null route list yields an empty adapter, while checkPageData receives the raw list, null
     * included.
     */
    private void translateRoute(List<Route> routes) {

        List<RecyclerDataHolder> dataHolders = new ArrayList<>();
        if (routes != null) {
            for (Route route : routes) {
                ChooseGroup chooseGroup = new ChooseGroup();
                chooseGroup.setId(route.getId());
                chooseGroup.setName(route.getName());
                chooseGroup.setChecked(false);
                dataHolders.add(new RadioCheckDataHolder(chooseGroup, this));
            }
        }
        checkPageData(routes);
        mAdapter.setDataHolders(dataHolders);
    }

    //老接口的线路列表数据
    private void parseResultForRoute(List<ChooseRouteForPush> chooseRouteForPush) {
        // Maps routeId and routeName onto ChooseGroup the same way translateRoute maps a Route.
        List<RecyclerDataHolder> dataHolders = new ArrayList<>();
        for (int index = 0; index < chooseRouteForPush.size(); index++) {
            ChooseGroup chooseGroup = new ChooseGroup();
            chooseGroup.setId(chooseRouteForPush.get(index).getRouteId());
            chooseGroup.setName(chooseRouteForPush.get(index).getRouteName());
            chooseGroup.setChecked(false);
            dataHolders.add(new RadioCheckDataHolder(chooseGroup, this));
        }
        checkPageData(chooseRouteForPush);
        mAdapter.setDataHolders(dataHolders);
    }

    /**
     * Clears the checked flag on every holder's data, casting each one to ChooseGroup, then checks
     * only the clicked item. A full notifyDataSetChanged is needed because the previously checked
     * row may sit anywhere in the list.
     */
    @Override
    public void onItemClick(int type, int position, ChooseGroup data) {
        for (int i = 0; i < mAdapter.getDataHolders().size(); i++) {
            ((ChooseGroup) mAdapter.getDataHolders().get(i).getData()).setChecked(false);
        }
        data.setChecked(true);
        selectedGroup = data;
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The title follows the same isChannel flag as the data source.
     */
    @Override
    protected String getPageName() {
        if (isChannel) {
            return "选择渠道";
        } else {
            return "选择线路";
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }
}

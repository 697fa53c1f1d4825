/*
 * Home screen that shows today's visit, sales and new-customer figures and a draggable grid of
 * permitted menu entries. initParams binds the views and click handlers and builds the grid from
 * the saved custom menu; a menu-change event registered in onCreate rebuilds it the same way.
 * onResume clears the DAO session and re-requests the figures from the server. At most once per 30
 * seconds it also asks AllRights to refresh the rights from the service. The three figure tiles
 * open their report screens only when the matching report right is held.
 */
package com.calnoren.saas.mvp.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sum.library.utils.LiveDataEventBus;
import com.calnoren.common.base.BaseAppActivity;
import com.calnoren.common.utils.LiveDataEventHelper;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.event.EventTrackHelper;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.config.Constant;
import com.calnoren.saas.dao.DaoSession;
import com.calnoren.saas.mvp.MainCallBack;
import com.calnoren.saas.right.AllRights;
import com.calnoren.saas.right.RightBean;
import com.calnoren.saas.right.RightManger;
import com.calnoren.saas.ui.AboutusActivity;
import com.calnoren.saas.ui.AccountSettingsActivity;
import com.calnoren.saas.ui.AddedConsumerAnalysisActivity;
import com.calnoren.saas.ui.ConsumerVisitChartActivity;
import com.calnoren.saas.ui.SaleAmountAnalysisActivity;
import com.calnoren.saas.ui.base.DataDowngrade;
import com.calnoren.saas.view.DialogTempConfig;
import com.calnoren.saas.view.draggridview.DragGridView;
import com.calnoren.saas.view.draggridview.MyAdapter;

import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppStoreMainActivity extends BaseAppActivity implements View.OnClickListener {
    private static final String TAG = "AppStoreMainActivity";

    private TextView visitCountView;
    private TextView saleCountView;
    private TextView addCountView;
    private DaoSession daoSession;
    /**
     * Time of the last rights refresh in milliseconds; starting at 0 makes the first onResume
     * always refresh.
     */
    private long mLastRefreshRightsTime = 0;

    private MyAdapter adapter;
    private DragGridView dragGridView;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_app_store_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any posted menu-change event rebuilds the grid from the current rights list, whatever
        // value s carries.
        LiveDataEventHelper.eventMenuChange(this, s -> initLocalMenu());
    }

    @Override
    protected void initParams() {

        Constants.AllRightDebug = true;
        daoSession = DaoSessionUtil.getDaoSession();

        // Long-pressing the user name opens the temporary config dialog only in developer mode;
        // the press is consumed either way.
        findViewById(R.id.text_company).setOnLongClickListener(v -> {
            if(Constant.isDeveloperMode()) {
                new DialogTempConfig().showFast(mContext);
            }
            return true;
        });

        visitCountView = (TextView) this.findViewById(R.id.tv_visit_count);
        saleCountView = (TextView) this.findViewById(R.id.tv_sale_count);
        addCountView = (TextView) this.findViewById(R.id.tv_add_count);

        findViewById(R.id.ll_amount).setOnClickListener(this);
        findViewById(R.id.ll_visitcustom).setOnClickListener(this);
        findViewById(R.id.ll_newconsumer).setOnClickListener(this);
        findViewById(R.id.headImageView)
                .setOnClickListener(v -> startActivity(new Intent(mContext, AccountSettingsActivity.class)));

        findViewById(R.id.layout_about).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, AboutusActivity.class);
                startActivity(intent);
            }
        });


        TextView textCompany = (TextView) findViewById(R.id.text_company);
        TextView textCompanyName = (TextView) findViewById(R.id.text_company_name);
        // text_company shows the user's real name and text_company_name shows the company name.
        textCompany.setText(AppCache.getInstance().getUser().getRealname());
        textCompanyName.setText(AppCache.getInstance().getUser().getCname());

        //菜单
        dragGridView = (DragGridView) findViewById(R.id.gview);
        adapter = new MyAdapter(mContext);

        dragGridView.setOnItemClickListener((parent, view, position, id) -> {

            // In edit mode a tap goes to the grid's own clicked handling; otherwise the tapped
            // cell's label text is matched against all rights to find what to open.
            if (dragGridView.isEdit()) {
                dragGridView.clicked(position);
            } else {
                TextView tv = view.findViewById(R.id.name_tv);
                List<RightBean> list = AllRights.getInstance().getAllRightsList();
                // The lookup is by displayed name, so a label with no matching RightBean makes the
                // tap do nothing.
                RightBean rightBean = RightManger.getRightBean_name(tv.getText().toString(), list);
                if (rightBean != null) {
                    // The right's proxy decides how its target activity starts; the tap is then
                    // tracked under the right's name string.
                    rightBean.getProxy().goStart(this, rightBean.getTargetActivity(), this);
                    EventTrackHelper.trackDefaultEvent("k_rate_workspace", getString(rightBean.getNameId()));
                }
            }
        });

        dragGridView.setOnItemLongClickListener((parent, view, position, id) -> {
            // A long press starts dragging that cell and consumes the event so no click follows.
            dragGridView.startDrag(position);
            return true;
        });
        initLocalMenu();
    }

    /**
     * 本地更新
     */
    private void initLocalMenu() {
        initMenu(AllRights.getInstance().getAllRightsList());
    }

    private void initMenu(List<RightBean> list) {

        // A null or empty saved menu falls back to the default report rights; otherwise the saved
        // names are mapped to beans from the given list.
        List<String> customMenu = DataDowngrade.getCustomMenu();
        List<RightBean> unUsedRightBean;
        if (customMenu == null || customMenu.isEmpty()) {
            Log.e(TAG, "custom menu not exit,use default!!");
            unUsedRightBean = AllRights.getInstance().getAllReportsRight();
        } else {
            Log.i(TAG, "custom menu:" + customMenu + ",size:" + customMenu.size());
            unUsedRightBean = DataDowngrade.getRightByStringMenu(customMenu, list);
        }

        adapter.setDatas(unUsedRightBean);
        dragGridView.setAdapter(adapter);
        // Notifies allRightsUpdate observers after each rebuild.
        LiveDataEventBus.with("allRightsUpdate").postValue("1");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the DAO session's cached entities so data read after returning to this screen
        // comes from the database.
        daoSession.clear();

        refreshShowData();


        // Example: resuming at 0s refreshes, at 20s skips and at 45s refreshes again; the
        // timestamp is updated before the refresh is requested.
        if (System.currentTimeMillis() - mLastRefreshRightsTime > 30 * 1000) {
            mLastRefreshRightsTime = System.currentTimeMillis();
            AllRights.getInstance().refreshRightFromService(null);
        }
    }

    private void refreshShowData() {
        // Without network the figures keep their previous values.
        if (!Utils.checkNetWork(mContext)) {
            return;
        }
        HttpUtils.post(Api.ACTION.GETTODAYYESTERDAYDATA, new MainCallBack() {

            @Override
            public void onResponseBack(ResultRsp resultRsp) {
                // Only a successful result is parsed; errors and failures are ignored, leaving the
                // tiles unchanged.
                if (null != resultRsp && resultRsp.isResult()) {
                    JSONObject jsonObject = (JSONObject) resultRsp.getRetData();

                    try {
                        // A parse exception is logged here, so a malformed row stops updates for
                        // that row and for the rows after it.
                        getShowData(jsonObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, "error = " + e.getMessage());
                    }

                }
            }

            @Override
            public void onError(Call call, Exception e) {

            }

            @Override
            public void onFailure(Call call, Exception e) {

            }

        }, null);

    }

    private void getShowData(JSONObject jsonObject) throws Exception {
        if (null != jsonObject) {
            // getJSONArray throws when rows is missing, and the caller catches that.
            JSONArray dataArray = jsonObject.getJSONArray("rows");
            if (null != dataArray && dataArray.length() > 0) {
                // Each row is matched by its name; rows with other names or a null quantity leave
                // the tiles as they are.
                for (int index = 0; index < dataArray.length(); index++) {
                    JSONObject object = (JSONObject) dataArray.get(index);
                    if ("todayVisitConsumers".equals(object.getString("name"))) {
                        if (!object.isNull("quantity")) {
                            visitCountView.setText(String.valueOf(object.getInt("quantity")));
                        }
                    }

                    if ("todayAmount".equals(object.getString("name"))) {
                        if (!object.isNull("quantity")) {
                            // The amount is rounded by toFixed and then shortened by
                            // fomatBigNumber before display.
                            String money = Utils.fomatBigNumber(Utils.toFixed(object.getDouble("quantity")), null);
                            saleCountView.setText(money);
                        }
                    }

                    if ("todayNewConsumers".equals(object.getString("name"))) {
                        if (!object.isNull("quantity")) {
                            addCountView.setText(String.valueOf(object.getInt("quantity")));
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each tile opens its chart only when the user holds REPORT_09, REPORT_13 or REPORT_14
        // respectively; without the right the tap does nothing.
        switch (v.getId()) {
            case R.id.ll_visitcustom:
                if (AllRights.getInstance().hasRight(AllRights.RightId.REPORT_09.getId())) {
                    Intent intent = new Intent(mContext, ConsumerVisitChartActivity.class);
                    this.startActivity(intent);
                }
                break;
            case R.id.ll_amount:
                if (AllRights.getInstance().hasRight(AllRights.RightId.REPORT_13.getId())) {
                    Intent intent = new Intent(mContext, SaleAmountAnalysisActivity.class);
                    this.startActivity(intent);
                }
                break;
            case R.id.ll_newconsumer:
                if (AllRights.getInstance().hasRight(AllRights.RightId.REPORT_14.getId())) {
                    Intent intent = new Intent(mContext, AddedConsumerAnalysisActivity.class);
                    this.startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected String getPageName() {
        return "送审首页";
    }

    @Override
    protected Class getPresenterClass() {
        // This screen uses no presenter.
        return null;
    }
}

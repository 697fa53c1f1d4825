/*
 * Base screen for reports. It keeps the current filter (filterMap and its JSON text filterData)
 * and a custom date range (dateStart, dateEnd), which subclasses copy into request parameters
 * through addFilterParams and addOtherDateParams. The filter comes back from ReportFilterActivity
 * under request code 5000. A custom range comes from the date menu's "other" item, which opens
 * either a single-date dialog or a start-and-end dialog; both paths end in loadReportData.
 * loadReportData, handleOnDateItemClick, handleOnMoreMenuItemClick and handleOnOtherDatePick are
 * empty hooks for subclasses. Cached report filters in AppCache are removed on create and on
 * destroy unless needClearCacheData returns false.
 */
package com.calnoren.saas.report;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.reflect.TypeToken;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.base.DatePopItemListener;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.CommonOnClickListner;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.MyHandler;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.ViewUtils;
import com.calnoren.saas.pojo.User;
import com.calnoren.saas.ui.BasePrintActivity;
import com.calnoren.saas.ui.ViewAllBillActivity;
import com.calnoren.saas.view.ActionItem;
import com.calnoren.saas.view.TitleChartPopup;
import com.calnoren.saas.view.TitlePopup;

import java.util.Date;
import java.util.Map;

/**
 * 报表Activity基类
 */
public class BaseReportActivity extends BasePrintActivity implements View.OnClickListener {

    private static final String TAG = "BaseReportActivity";

    /**
     * 报表过滤数据
     */
    public Map<String, Object> filterMap;

    /**
     * 报表过滤数据 JSON格式
     */
    public String filterData;


    /**
     * 开始日期
     */
    public String dateStart = "";

    /**
     * 结束日期
     */
    public String dateEnd = "";

    /**
     * This is one cached listener: whichever getter runs first creates it, and later calls to
     * either getter return that same instance.
     */
    private DatePopItemListener datePopItemListener;
    /**
     * These point at the views of the most recently opened custom-date dialog; the date picker
     * callback writes the chosen date into them.
     */
    private TextView tvFixedDate;
    private TextView tvStartdate;
    private TextView tvEnddate;
    private TitlePopup moreMenu;
    private TitleChartPopup dateMenu;
    /**
     * Sent to ReportFilterActivity as the filter_mode extra; it is 0 until createMoreMenu or
     * createMoreMenuForCustom stores a value.
     */
    private int filterMode;

    /**
     * Shared by the date fields of both custom-date dialogs; the id of the clicked view decides
     * which DateType the picker receives, and therefore which text view gets the result.
     */
    private CommonOnClickListner onOtherDataClickListner = new CommonOnClickListner() {
        @Override
        protected void handleOnClick(View v) {
            switch (v.getId()) {
                case R.id.tv_enddate:
                    showDatePickerDialog(Constants.DateType.OTHER_END.getType());
                    break;
                case R.id.tv_startdate:
                    showDatePickerDialog(Constants.DateType.OTHER_START.getType());
                    break;
                case R.id.tv_fixdate:
                    showDatePickerDialog(Constants.DateType.OTHER.getType());
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cache is cleared here and again in onDestroy; a subclass that returns false from
        // needClearCacheData keeps the cached filters in both places.
        if (needClearCacheData()) {
            AppCache.removeReportFilterValueMap();
            AppCache.removeReportFilterMap();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (needClearCacheData()) {
            AppCache.removeReportFilterValueMap();
            AppCache.removeReportFilterMap();
        }
    }

    /**
     * Report screens supply no current object to the base class.
     */
    @Override
    protected Object initCurrentObject() {
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // An activity that finishes without setting result data delivers null here, and the
        // current filter then stays unchanged.
        if (data == null) {
            return;
        }

        switch (requestCode) {
            // 5000 is the request code used by goToFilterActivity. The "data" extra is JSON whose
            // entries become filterMap; for example, {"key":"1"} yields one entry with key "key".
            case 5000:
                filterData = data.getStringExtra("data");
                filterMap = (Map<String, Object>) Utils.jsonToObj(filterData, new TypeToken<Map<String, Object>>() {
                }.getType());
                // An exception thrown by a subclass's loadReportData is logged here instead of
                // propagating out of the result callback.
                try {
                    loadReportData();
                } catch (Exception e) {
                    Log.e(TAG, "error = " + e.getMessage());
                }
                break;
            default:
                break;
        }
    }

    /**
     * 添加过滤数据参数
     *
     * @param params
     */
    protected void addFilterParams(Map params) {
        // Copies every filter entry into params and overwrites keys that are already there; does
        // nothing before any filter has come back, or when params is null.
        if (filterMap == null || params == null) {
            return;
        }
        for (Map.Entry<String, Object> entry : filterMap.entrySet()) {
            params.put(entry.getKey(), entry.getValue());
        }
    }

    /**
     * 向更多菜单中添加选项
     *
     * @param itemName
     * @param resId
     */
    protected void addMoreMenu(String itemName, int resId) {
        // Creates the popup lazily, so items accumulate in call order; a later createMoreMenu
        // replaces the popup and drops them.
        if (moreMenu == null) {
            moreMenu = new TitlePopup(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        moreMenu.addAction(new ActionItem(this, itemName, resId));
    }

    /**
     * 向更多菜单中添加选项
     *
     * @param itemName
     */
    protected void addMoreMenu(String itemName) {
        if (moreMenu == null) {
            moreMenu = new TitlePopup(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        moreMenu.addAction(new ActionItem(this, itemName));
    }

    /**
     * 向日期菜单中添加选项
     *
     * @param itemName
     */
    protected void addDateMenu(String itemName) {
        // Date items appear in the order they are added.
        if (dateMenu == null) {
            dateMenu = new TitleChartPopup(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dateMenu.addAction(new ActionItem(this, itemName));
    }

    /**
     * 添加日期选项监听器
     */
    protected void addDateMenuListener(DatePopItemListener datePopItemListener) {
        // The listener is silently ignored unless an addDateMenu call came first, because dateMenu
        // is still null until then.
        if (dateMenu != null) {
            dateMenu.setItemOnClickListener(datePopItemListener);
        }
    }

    /**
     * 获取日期菜单中的监听器
     *
     * @return
     */
    protected DatePopItemListener getDatePopItemListener() {
        if (datePopItemListener == null) {
            datePopItemListener = new DatePopItemListener() {
                @Override
                public void onItemClick(ActionItem actionItem, int position) {
                    // An item whose title equals the localized "other" text opens the
                    // start-and-end dialog. Any preset item first clears the custom range, so
                    // addOtherDateParams sends no dates, and is then passed to the subclass.
                    if (actionItem.mTitle.equals(getString(R.string.text_other))) {
                        handleOnOtherDateItemClick(actionItem, position);
                    } else {
                        removeOtherDateValue();
                        handleOnDateItemClick(actionItem, position);
                    }
                }
            };
        }

        return datePopItemListener;
    }

    /**
     * 获取固定日期菜单中的监听器
     *
     * @return
     */
    protected DatePopItemListener getFixedDatePopItemListener() {
        if (datePopItemListener == null) {
            datePopItemListener = new DatePopItemListener() {
                @Override
                public void onItemClick(ActionItem actionItem, int position) {
                    // Same split as above, but "other" opens the single-date dialog, which sets
                    // start and end to the same day.
                    if (actionItem.mTitle.equals(getString(R.string.text_other))) {
                        handleOnFixedOtherDateItemClick(actionItem, position);
                    } else {
                        removeOtherDateValue();
                        handleOnDateItemClick(actionItem, position);

                    }

                }
            };
        }

        return datePopItemListener;
    }

    /**
     * 处理自定义日期事件的监听器
     *
     * @param actionItem 自定义日期菜单项
     * @param position   序号
     */
    private void handleOnFixedOtherDateItemClick(ActionItem actionItem, int position) {
        showFixedOtherDatePicker();
    }

    /**
     * 处理自定义日期事件的监听器
     *
     * @param actionItem 自定义日期菜单项
     * @param position   序号
     */
    private void handleOnOtherDateItemClick(ActionItem actionItem, int position) {
        showOtherDatePickerWithStart();
    }

    /**
     * 显示日期下拉菜单
     */
    protected void showDateMenu(View v, int offsetY) {
        // Requires at least one addDateMenu call beforehand, because dateMenu is null until then.
        dateMenu.show(v, offsetY);
    }

    protected void showDateMenu(View v, int offsetX, int offsetY) {
        dateMenu.show(v, offsetX, offsetY);
    }

    /**
     * 处理日期菜单项点击
     */
    protected void handleOnDateItemClick(ActionItem actionItem, int position) {

    }

    /**
     * 获取开始日期
     *
     * @return
     */
    public String getDateStart() {
        return dateStart;
    }

    /**
     * 获取结束日期
     *
     * @return
     */
    public String getDateEnd() {
        return dateEnd;
    }

    /**
     * 添加自定义日期字段
     *
     * @param params
     */
    protected void addOtherDateParams(Map params) {
        if (params == null) {
            return;
        }

        // Each bound is added only when it is non-empty, so after a preset clears both, params get
        // neither key.
        if (StringUtils.isNotEmpty(dateStart)) {
            params.put("dateStart", dateStart);
        }

        if (StringUtils.isNotEmpty(dateEnd)) {
            params.put("dateEnd", dateEnd);
        }
    }

    /**
     * 创建筛选菜单
     */
    protected void createMoreMenu(int filterMode) {
        // The button's click goes to onClick, which opens this popup when the view id is
        // navbar_right_more.
        rightMore.setVisibility(View.VISIBLE);
        rightMore.setOnClickListener(this);

        // Builds a fresh popup with the filter item first and replaces any earlier one. Items
        // added later through addMoreMenu join this popup and reach handleOnMoreMenuItemClick.
        moreMenu = new TitlePopup(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        moreMenu.addAction(new ActionItem(this, getString(R.string.text_filter), R.drawable.icon_item_salesman));
        moreMenu.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
            @Override
            public void onItemClick(ActionItem item, int position) {
                if (item.mTitle.equals(getString(R.string.text_filter))) {
                    goToFilterActivity();
                } else {
                    handleOnMoreMenuItemClick(item, position);
                }
            }
        });

        this.filterMode = filterMode;
    }


    /**
     * 创建筛选菜单
     */
    protected void createMoreMenuForCustom(int filterMode) {
        // Builds the same menu as createMoreMenu, but only when a user is cached and the workoper
        // switch is on. Otherwise the button is hidden and moreMenu is left as it was.
        AppCache appCache = AppCache.getInstance();
        User user = appCache.getUser();
        if (user != null) {
            if (user.isShowWorkoperSwitch()) {
                rightMore.setVisibility(View.VISIBLE);
                rightMore.setOnClickListener(this);

                moreMenu = new TitlePopup(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                moreMenu.addAction(new ActionItem(this, getString(R.string.text_filter), R.drawable.icon_item_salesman));
                moreMenu.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
                    @Override
                    public void onItemClick(ActionItem item, int position) {
                        if (item.mTitle.equals(getString(R.string.text_filter))) {
                            goToFilterActivity();
                        } else {
                            handleOnMoreMenuItemClick(item, position);
                        }
                    }
                });
            } else {
                rightMore.setVisibility(View.GONE);
            }

        } else {
            rightMore.setVisibility(View.GONE);
        }
        // filterMode is stored in every branch, so goToFilterActivity still sends it when the
        // button is hidden.
        this.filterMode = filterMode;
    }

    /**
     * 显示更多按钮菜单
     *
     * @param v
     * @param offsetY
     */
    protected void showMoreMenu(View v, int offsetY) {
        // moreMenu must already exist, built by createMoreMenu, createMoreMenuForCustom or
        // addMoreMenu.
        moreMenu.show(v, offsetY);
    }

    /**
     * 处理更多操作
     *
     * @param actionItem
     * @param position
     */
    protected void handleOnMoreMenuItemClick(ActionItem actionItem, int position) {
    }

    /**
     * 除去自定义日期项的数据
     */
    private void removeOtherDateValue() {
        // Resetting both bounds to empty makes addOtherDateParams leave out both dates on the next
        // load.
        dateStart = "";
        dateEnd = "";
    }

    /**
     * 加载报表数据接口
     */
    protected void loadReportData() {

    }

    /**
     * 跳转到报表过滤界面
     */
    protected void goToFilterActivity() {
        Intent intent = new Intent();
        intent.setClass(this, ReportFilterActivity.class);
        intent.putExtra("filter_mode", filterMode);
        // The result comes back through onActivityResult under the same code, 5000.
        startActivityForResult(intent, 5000);
    }

    /**
     * 自定义时间选择框(单个日期)
     */
    protected void showFixedOtherDatePicker() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View queryView = LayoutInflater.from(this).inflate(R.layout.dialog_query_fixeddate, null);
        builder.setView(queryView);
        builder.setTitle(getString(R.string.text_querydate));

        // Only tv_fixdate is wired in this dialog, and its picker writes into tvFixedDate.
        tvFixedDate = (TextView) queryView.findViewById(R.id.tv_fixdate);
        Button btnQuery = (Button) queryView.findViewById(R.id.btn_query);

        //日期选择按钮
        tvFixedDate.setOnClickListener(onOtherDataClickListner);

        final AlertDialog queryDialog = builder.create();
        queryDialog.show();

        //日期查询按钮
        btnQuery.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String fixedDate = tvFixedDate.getText().toString();
                // An empty date, or a date after today, shows a toast and leaves the dialog open.
                // A valid day D becomes both dateStart and dateEnd, giving a one-day range.
                if (!StringUtils.isNotEmpty(fixedDate)) {
                    showToast(getString(R.string.msg_select_tdate));
                    return;
                } else {
                    Date fixedDateTmp = Utils.parseDateFormat(fixedDate, "yyyy-MM-dd");
                    if (fixedDateTmp.after(Utils.getTodayDate())) {
                        showToast(getString(R.string.msg_query_date));
                        return;
                    }
                    dateStart = fixedDate;
                    dateEnd = fixedDate;
                }
                // The subclass hook runs before the reload, and the dialog closes only after both
                // have run.
                handleOnOtherDatePick();
                loadReportData();
                queryDialog.dismiss();
            }
        });
    }


    /**
     * 自定义时间选择框(起止日期)
     */
    protected void showOtherDatePickerWithStart() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View queryView = LayoutInflater.from(this).inflate(R.layout.dialog_querydate, null);
        builder.setView(queryView);
        builder.setTitle(getString(R.string.text_querydate));

        // Both fields share onOtherDataClickListner, which routes each field to its own picker
        // target.
        tvStartdate = (TextView) queryView.findViewById(R.id.tv_startdate);
        tvEnddate = (TextView) queryView.findViewById(R.id.tv_enddate);
        Button btnQuery = (Button) queryView.findViewById(R.id.btn_query);

        //起始日期选择按钮
        tvStartdate.setOnClickListener(onOtherDataClickListner);

        //截止日期选择按钮
        tvEnddate.setOnClickListener(onOtherDataClickListner);

        final AlertDialog queryDialog = builder.create();
        queryDialog.show();

        //日期查询按钮
        btnQuery.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String startdate = tvStartdate.getText().toString();
                String enddate = tvEnddate.getText().toString();
                // Four cases. When both dates are set, they must be in order and neither may be
                // after today. A start alone runs up to today. An end alone runs from 1970-01-01.
                // Neither set gives 1970-01-01 to today. Any rejection shows a toast and keeps the
                // dialog open.
                if (StringUtils.isNotEmpty(startdate) && StringUtils.isNotEmpty(enddate)) {
                    Date startdateTmp = Utils.parseDateFormat(startdate, "yyyy-MM-dd");
                    Date enddateTmp = Utils.parseDateFormat(enddate, "yyyy-MM-dd");
                    if (startdateTmp.after(enddateTmp)) {
                        showToast(getString(R.string.msg_querydate));
                        return;
                    } else {
                        Date nowDate = Utils.getTodayDate();
                        if (startdateTmp.after(nowDate)) {
                            showToast(getString(R.string.msg_query_startdate));
                            return;
                        } else if (enddateTmp.after(nowDate)) {
                            showToast(getString(R.string.msg_query_enddate));
                            return;
                        } else if (startdateTmp.after(enddateTmp)) {
                            showToast(getString(R.string.msg_querydate));
                            return;
                        }
                    }
                } else if (StringUtils.isNotEmpty(startdate)) {
                    Date startdateTmp = Utils.parseDateFormat(startdate, "yyyy-MM-dd");
                    if (startdateTmp.after(Utils.getTodayDate())) {
                        showToast(getString(R.string.msg_query_startdate));
                        return;
                    }
                    enddate = Utils.getTodayDate2();
                } else if (StringUtils.isNotEmpty(enddate)) {
                    Date enddateTmp = Utils.parseDateFormat(enddate, "yyyy-MM-dd");
                    Date nowDate = Utils.getTodayDate();
                    if (enddateTmp.after(nowDate)) {
                        showToast(getString(R.string.msg_query_enddate));
                        return;
                    }
                    startdate = "1970-01-01";
                } else {
                    startdate = "1970-01-01";
                    enddate = Utils.getTodayDate2();
                }
                //保存参数，进行筛选操作
                dateStart = startdate;
                dateEnd = enddate;
                // Unlike the single-date dialog, this one also relabels rightBtn to "other" and
                // clears its tag before the hook and the reload.
                rightBtn.setText(getString(R.string.text_other));
                rightBtn.setTag("");

                handleOnOtherDatePick();
                loadReportData();
                queryDialog.dismiss();

            }
        });


    }

    /**
     * 选择自定义检索日期监听器
     */
    protected void handleOnOtherDatePick(){}

    /**
     * 显示日期选择对话框
     */
    private void showDatePickerDialog(final int dateType) {

        // The picker reports a chosen date as message what 1, with the date string in obj; other
        // messages are ignored.
        ViewUtils.showDatePickerDialog(this, new MyHandler() {
            @Override
            public void onHandleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        String date = (String) msg.obj;
                        // OTHER_START fills tvStartdate and OTHER fills tvFixedDate; any other
                        // type, including the end type, fills tvEnddate.
                        if (dateType == ViewAllBillActivity.DateType.OTHER_START.getType()) {
                            tvStartdate.setText(date);
                        } else if (dateType == ViewAllBillActivity.DateType.OTHER.getType()) {
                            tvFixedDate.setText(date);
                        } else {
                            tvEnddate.setText(date);
                        }

                        break;
                    default:
                        break;
                }
            }

        });
    }

    /**
     * 获取更多按钮菜单
     *
     * @return
     */
    public TitlePopup getMoreMenu() {
        return moreMenu;
    }

    /**
     * 判断activity onCreate和onDestroy时，是否需要清除搜索的数据
     *
     * @return
     */
    protected boolean needClearCacheData() {
        // Subclasses return false to keep the AppCache filter data when this screen is created and
        // destroyed.
        return true;
    }


    @Override
    public void onClick(View v) {
        // Only the navbar more button is handled here; 10 is the vertical offset passed to the
        // popup.
        if (v.getId() == R.id.navbar_right_more) {
            showMoreMenu(v, 10);
        }
    }
}

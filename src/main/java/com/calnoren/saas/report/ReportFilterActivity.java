/*
 * Builds a report filter screen where the launching intent's bitmask decides which of up to ten
 * filter rows appear. Each row is inflated into one container, given a fixed view id, and filled
 * from values already held in AppCache. Tapping a row opens a picker: another activity, a dialog,
 * or a salesman list loaded from CommonService. Each picker's result handler updates the row text
 * and clear icon and writes two AppCache maps: query parameters by string key, and display text by
 * row view id. Submitting returns the query map as JSON together with the display map.
 */
package com.calnoren.saas.report;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.appcompat.app.AlertDialog;

import com.google.gson.reflect.TypeToken;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.SalesmanAdapter;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.CommonOnClickListner;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.MyHandler;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.ViewUtils;
import com.calnoren.saas.pojo.ChartVo;
import com.calnoren.saas.pojo.Salesman;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.pojo.server.TreeNode;
import com.calnoren.saas.service.CommonService;
import com.calnoren.saas.ui.AreaSelectDialog;
import com.calnoren.saas.ui.BranchSelectActivity;
import com.calnoren.saas.ui.BrandSelectDialog;
import com.calnoren.saas.ui.SalesmanSelectDialog;
import com.calnoren.saas.ui.SelectCustomerActivity;
import com.calnoren.saas.ui.SelectGoodsActivity;
import com.calnoren.saas.ui.ViewAllBillActivity;
import com.calnoren.saas.view.InputEditText;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity keeps no chosen values of its own beyond the mode and the open dialog's views.
 * Selections live in the two AppCache maps, and initFilterValue reads them back when the screen
 * opens, so earlier choices reappear for as long as AppCache still holds them.
 */
public class ReportFilterActivity extends BaseActivity {

	/**
	 * These are intent extra keys. MODE is read as the row bitmask on launch. DATA carries the
	 * query map as JSON and DATA_VALUE the display map, in the result that submit sets.
	 */
	public static final String MODE = "filter_mode";
	public static final String DATA = "data";
	public static final String DATA_VALUE = "DATA_VALUE";

	/**
	 * Each constant's value is a distinct power of two, so any set of filters can be ORed into one
	 * int mode and tested with isAddFilterItem. The same single value also serves as the row type
	 * passed to initFilterItem and addFilterItemListener.
	 */
	public enum ReportFilter {
		CONSUMER(1), // 1客户名称
		AREA(2),// 2客户区域
		OTHER_USER(4),// 4员工
		BRAND(8),// 8品牌
		GOOD(16),// 16商品
		GOOD_CATALOG(32),// 32商品类别
		UNVISITDAYS(64),// 64未拜访天数
		OTHER_DATE(128),// 128特定日期
		CALCULATE(256),//日均销量计算方式
		SALESMAN(512);//送货人员

		private int value;

		ReportFilter(int v) {
			value = v;
		}

		public int getValue() {
			return value;
		}
	}

	private TextView tvBack;
	private Button btSubmit;
	private Button btnClear;
	/**
	 * This vertical container receives one inflated row per enabled filter. Every later row lookup
	 * searches it by the id that addFilterItemListener assigned.
	 */
	private LinearLayout llFilter;

	// 过滤器显示模式
	private int filter_mode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setmNameForMobclickAgent(getString(R.string.text_filter));
		setContentView(R.layout.activity_report_filter);
		super.onCreate(savedInstanceState);

		// The order matters: initData sets the mode, loadUI inflates and ids the rows for it, and
		// initFilterValue then looks those rows up by id. Listeners are attached last, once the
		// rows exist.
		this.initView();
		this.initData();
		this.loadUI();
		this.initFilterValue();
		this.addListner();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Picker results are routed by request code only; resultCode is not read. Each handler
		// instead returns early when the data intent is null.
		switch (requestCode) {
		case Constants.CUSTOMER_REQUESTCODE:
			this.handleRetConsumer(data);
			break;
		case Constants.GOODS_REQUESTCODE:
			this.handleRetGood(data);
			break;
		case Constants.BRANCH_SELECT_REQUESTCODE:
			this.handleRetGoodCatalog(data);
			break;
		default:
			break;
		}
	}

	/**
	 * The hardware back key takes the same path as the navbar back button. Only submit calls
	 * setResult before finishing.
	 */
	@Override
	public void onBackPressed() {
		this.goToBack();
	}

	private void initView() {
		setNavTitle(R.string.text_filter);
		llFilter = (LinearLayout) findViewById(R.id.ll_filter);
		tvBack = (TextView) this.findViewById(R.id.navbar_back_btn);
		btSubmit = (Button) this.findViewById(R.id.b_submit);
		btnClear = (Button) this.findViewById(R.id.b_clear);

		tvBack.setVisibility(View.VISIBLE);
	}

	/**
	 * Only the three fixed buttons are wired here. Row clicks are wired per row in
	 * addFilterItemListener, because rows exist only after loadUI.
	 */
	private void addListner() {
		this.tvBack.setOnClickListener(this.myOnClickListener);
		this.btSubmit.setOnClickListener(this.myOnClickListener);
		this.btnClear.setOnClickListener(this.myOnClickListener);
	}

	private void initData() {
		// Without a MODE extra, the default ORs all ten values, 1+2+4+...+512 = 1023, so every row
		// is shown. A caller passing 1|16 = 17 gets only the customer and goods rows.
		Intent intent = this.getIntent();
		// 过滤器显示方式
		this.filter_mode = intent.getIntExtra(MODE,
				ReportFilter.CONSUMER.getValue() |
						ReportFilter.AREA.getValue() |
						ReportFilter.OTHER_USER.getValue()|
						ReportFilter.BRAND.getValue()|
						ReportFilter.GOOD.getValue()|
						ReportFilter.GOOD_CATALOG.getValue()|
						ReportFilter.UNVISITDAYS.getValue() |
						ReportFilter.OTHER_DATE.getValue()|
						ReportFilter.CALCULATE.getValue() |
						ReportFilter.SALESMAN.getValue()
		);
	}

	/**
	 * 初始化过滤器显示值
	 */
	private void initFilterValue() {
		// getFilterValueView has already copied each cached display string into its row's tag. A
		// null tag, meaning nothing was cached for that row, leaves the hint visible. The
		// calculation row gets no tag there, so it keeps the default text initFilterItem gave it.
		List<TextView> list = this.getFilterValueView();
		for (TextView tvValue : list) {
			Object value = tvValue.getTag();
			if (value != null) {
				tvValue.setText(String.valueOf(value));
			}
		}
		// This runs after the texts are set, because each clear icon's visibility is decided from
		// the row's current text.
		initClearViews();
	}

	private void initClearViews() {
		// With no cached display map, nothing was restored, and every icon keeps its inflated
		// visibility.
		if (AppCache.getReportFilterValueMap() == null) {
			return;
		}
		View btn;
		// Each enabled row shows its clear icon only when its text is non-empty; the calculation
		// row is not among the rows handled here. The same check is repeated per row because every
		// row uses the same child ids and is reached through its own row id.
		if (isAddFilterItem(ReportFilter.CONSUMER.getValue())) {
			View consumer = llFilter.findViewById(R.id.report_filter_consumer);
			btn = consumer.findViewById(R.id.iv_clear);
			TextView tvValue = (TextView) consumer.findViewById(R.id.tv_value);
			if (tvValue == null || tvValue.getText() == null || tvValue.getText().toString().equals("")) {
				btn.setVisibility(View.INVISIBLE);
			} else {
				btn.setVisibility(View.VISIBLE);
			}
		}
		if (isAddFilterItem(ReportFilter.AREA.getValue())) {
			View area = llFilter.findViewById(R.id.report_filter_area);
			btn = area.findViewById(R.id.iv_clear);
			TextView tvValue = (TextView) area.findViewById(R.id.tv_value);
			if (tvValue == null || tvValue.getText() == null || tvValue.getText().toString().equals("")) {
				btn.setVisibility(View.INVISIBLE);
			} else {
				btn.setVisibility(View.VISIBLE);
			}
		}
		if (isAddFilterItem(ReportFilter.OTHER_USER.getValue())) {
			View otherUser = llFilter.findViewById(R.id.report_filter_otheruser);
			btn = otherUser.findViewById(R.id.iv_clear);
			TextView tvValue = (TextView) otherUser.findViewById(R.id.tv_value);
			if (tvValue == null || tvValue.getText() == null || tvValue.getText().toString().equals("")) {
				btn.setVisibility(View.INVISIBLE);
			} else {
				btn.setVisibility(View.VISIBLE);
			}
		}
		if (isAddFilterItem(ReportFilter.BRAND.getValue())) {
			View brand = llFilter.findViewById(R.id.report_filter_brand);
			btn = brand.findViewById(R.id.iv_clear);
			TextView tvValue = (TextView) brand.findViewById(R.id.tv_value);
			if (tvValue == null || tvValue.getText() == null || tvValue.getText().toString().equals("")) {
				btn.setVisibility(View.INVISIBLE);
			} else {
				btn.setVisibility(View.VISIBLE);
			}
		}
		if (isAddFilterItem(ReportFilter.GOOD.getValue())) {
			View good = llFilter.findViewById(R.id.report_filter_good);
			btn = good.findViewById(R.id.iv_clear);
			TextView tvValue = (TextView) good.findViewById(R.id.tv_value);
			if (tvValue == null || tvValue.getText() == null || tvValue.getText().toString().equals("")) {
				btn.setVisibility(View.INVISIBLE);
			} else {
				btn.setVisibility(View.VISIBLE);
			}
		}
		if (isAddFilterItem(ReportFilter.GOOD_CATALOG.getValue())) {
			View goodCatalog = llFilter.findViewById(R.id.report_filter_goodcatalog);
			btn = goodCatalog.findViewById(R.id.iv_clear);
			TextView tvValue = (TextView) goodCatalog.findViewById(R.id.tv_value);
			if (tvValue == null || tvValue.getText() == null || tvValue.getText().toString().equals("")) {
				btn.setVisibility(View.INVISIBLE);
			} else {
				btn.setVisibility(View.VISIBLE);
			}
		}
		if (isAddFilterItem(ReportFilter.UNVISITDAYS.getValue())) {
			View unvisitdays = llFilter.findViewById(R.id.report_filter_unvisitdays);
			btn = unvisitdays.findViewById(R.id.iv_clear);
			TextView tvValue = (TextView) unvisitdays.findViewById(R.id.tv_value);
			if (tvValue == null || tvValue.getText() == null || tvValue.getText().toString().equals("")) {
				btn.setVisibility(View.INVISIBLE);
			} else {
				btn.setVisibility(View.VISIBLE);
			}
		}
		if (isAddFilterItem(ReportFilter.OTHER_DATE.getValue())) {
			View otherDate = llFilter.findViewById(R.id.report_filter_otherdate);
			btn = otherDate.findViewById(R.id.iv_clear);
			TextView tvValue = (TextView) otherDate.findViewById(R.id.tv_value);
			if (tvValue == null || tvValue.getText() == null || tvValue.getText().toString().equals("")) {
				btn.setVisibility(View.INVISIBLE);
			} else {
				btn.setVisibility(View.VISIBLE);
			}
		}
		if (isAddFilterItem(ReportFilter.SALESMAN.getValue())) {
			View salesman = llFilter.findViewById(R.id.report_filter_salesman);
			btn = salesman.findViewById(R.id.iv_clear);
			TextView tvValue = (TextView) salesman.findViewById(R.id.tv_value);
			if (tvValue == null || tvValue.getText() == null || tvValue.getText().toString().equals("")) {
				btn.setVisibility(View.INVISIBLE);
			} else {
				btn.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * 获取过滤器显示值控件
	 */
	private List<TextView> getFilterValueView() {
		List<TextView> list = new ArrayList<TextView>();
		TextView tvValue = null;
		// A null display map yields an empty list, so the loops in initFilterValue and clear then
		// touch no row.
		Map<Integer, String> filterValueMap = AppCache.getReportFilterValueMap();
		if (filterValueMap == null) {
			return list;
		}
		/** 日均销量计算方式 */
		if (isAddFilterItem(ReportFilter.CALCULATE.getValue())) {
			// The calculation row is collected so clear can blank it. It is not tagged from the
			// cache, because its tag holds the numeric cost type set by handleCalculate or clear.
			tvValue = (TextView) llFilter.findViewById(R.id.report_filter_calcu).findViewById(R.id.tv_value);
			list.add(tvValue);
		}
		/** 客户过滤器 */
		if (isAddFilterItem(ReportFilter.CONSUMER.getValue())) {
			tvValue = (TextView) llFilter.findViewById(R.id.report_filter_consumer).findViewById(R.id.tv_value);
			// The tag is the cached display string keyed by the row's own view id, the same key
			// every result handler writes. A missing key simply stores a null tag.
			tvValue.setTag(filterValueMap.get(R.id.report_filter_consumer));
			list.add(tvValue);
		}
		/** 区域过滤器 */
		if (this.isAddFilterItem(ReportFilter.AREA.getValue())) {
			tvValue = (TextView) llFilter.findViewById(R.id.report_filter_area).findViewById(R.id.tv_value);
			tvValue.setTag(filterValueMap.get(R.id.report_filter_area));
			list.add(tvValue);
		}
		/** 员工过滤器 */
		if (this.isAddFilterItem(ReportFilter.OTHER_USER.getValue())) {
			tvValue = (TextView) llFilter.findViewById(R.id.report_filter_otheruser).findViewById(R.id.tv_value);
			tvValue.setTag(filterValueMap.get(R.id.report_filter_otheruser));
			list.add(tvValue);
		}
		/** 品牌过滤器 */
		if (this.isAddFilterItem(ReportFilter.BRAND.getValue())) {
			tvValue = (TextView) llFilter.findViewById(R.id.report_filter_brand).findViewById(R.id.tv_value);
			tvValue.setTag(filterValueMap.get(R.id.report_filter_brand));
			list.add(tvValue);
		}
		/** 商品过滤器 */
		if (this.isAddFilterItem(ReportFilter.GOOD.getValue())) {
			tvValue = (TextView) llFilter.findViewById(R.id.report_filter_good).findViewById(R.id.tv_value);
			tvValue.setTag(filterValueMap.get(R.id.report_filter_good));
			list.add(tvValue);
		}
		/** 商品类别过滤器 */
		if (this.isAddFilterItem(ReportFilter.GOOD_CATALOG.getValue())) {
			tvValue = (TextView) llFilter.findViewById(R.id.report_filter_goodcatalog).findViewById(R.id.tv_value);
			tvValue.setTag(filterValueMap.get(R.id.report_filter_goodcatalog));
			list.add(tvValue);
		}
		/** 未拜访天数 */
		if (this.isAddFilterItem(ReportFilter.UNVISITDAYS.getValue())) {
			tvValue = (TextView) llFilter.findViewById(R.id.report_filter_unvisitdays).findViewById(R.id.tv_value);
			tvValue.setTag(filterValueMap.get(R.id.report_filter_unvisitdays));
			list.add(tvValue);
		}
		/** 特定日期 */
		if (this.isAddFilterItem(ReportFilter.OTHER_DATE.getValue())) {
			tvValue = (TextView) llFilter.findViewById(R.id.report_filter_otherdate).findViewById(R.id.tv_value);
			tvValue.setTag(filterValueMap.get(R.id.report_filter_otherdate));
			list.add(tvValue);
		}
		/** 送货人员 */
		if (this.isAddFilterItem(ReportFilter.SALESMAN.getValue())) {
			tvValue = (TextView) llFilter.findViewById(R.id.report_filter_salesman).findViewById(R.id.tv_value);
			tvValue.setTag(filterValueMap.get(R.id.report_filter_salesman));
			list.add(tvValue);
		}
		return list;
	}

	/**
	 * 载入过滤器显示
	 */
	private void loadUI() {
		/** 日均销量计算方式 */
		if (isAddFilterItem(ReportFilter.CALCULATE.getValue())) {
			// Rows are appended in this order. When enabled, the calculation row is therefore
			// first on screen, followed by customer, area, staff, brand, goods, category,
			// unvisited days, date and delivery staff.
			addFilterItem(ReportFilter.CALCULATE.getValue());
		}
		/** 客户 */
		if (isAddFilterItem(ReportFilter.CONSUMER.getValue())) {
			addFilterItem(ReportFilter.CONSUMER.getValue());
		}
		/** 区域 */
		if (isAddFilterItem(ReportFilter.AREA.getValue())) {
			addFilterItem(ReportFilter.AREA.getValue());
		}
		/** 员工 */
		if (isAddFilterItem(ReportFilter.OTHER_USER.getValue())) {
			addFilterItem(ReportFilter.OTHER_USER.getValue());
		}
		/** 品牌 */
		if (isAddFilterItem(ReportFilter.BRAND.getValue())) {
			addFilterItem(ReportFilter.BRAND.getValue());
		}
		/** 商品 */
		if (isAddFilterItem(ReportFilter.GOOD.getValue())) {
			addFilterItem(ReportFilter.GOOD.getValue());
		}
		/** 商品类别 */
		if (isAddFilterItem(ReportFilter.GOOD_CATALOG.getValue())) {
			addFilterItem(ReportFilter.GOOD_CATALOG.getValue());
		}
		/** 未拜访天数 */
		if (isAddFilterItem(ReportFilter.UNVISITDAYS.getValue())) {
			addFilterItem(ReportFilter.UNVISITDAYS.getValue());
		}
		/** 特定日期 */
		if (isAddFilterItem(ReportFilter.OTHER_DATE.getValue())) {
			addFilterItem(ReportFilter.OTHER_DATE.getValue());
		}
		/** 送货人员 */
		if (isAddFilterItem(ReportFilter.SALESMAN.getValue())) {
			addFilterItem(ReportFilter.SALESMAN.getValue());
		}
	}

	/**
	 * 是否加入到过滤器中
	 *
	 * @return true为包含
	 */
	private boolean isAddFilterItem(int filterItem) {
		// This is true only when every bit of filterItem is set in the mode. With mode 19
		// (1|2|16), testing 16 gives 19 & 16 = 16, so true; testing 8 gives 0, so false.
		return (this.filter_mode & filterItem) == filterItem;
	}

	/**
	 * 添加过滤器
	 */
	private void addFilterItem(int filterItem) {
		// Every row is a fresh copy of the same item layout, inflated with no parent and then
		// added. The title, hint and clear action are set next, and the id and click listener
		// last.
		View itemView = this.getLayoutInflater().inflate(R.layout.activity_report_filter_item, null);
		llFilter.addView(itemView);
		this.initFilterItem(filterItem, itemView);
		this.addFilterItemListener(filterItem, itemView);
	}

	/**
	 * 初始化过滤器
	 */
	private void initFilterItem(final int filter_mode, final View itemView) {
		// Here filter_mode is the single bit of the row being built, not the screen's mask. It
		// picks the title, the hint, and which cache entries the clear icon removes.
		TextView tv_title = (TextView) itemView.findViewById(R.id.tv_title);
		final TextView tv_value = (TextView) itemView.findViewById(R.id.tv_value);
		final View viewClear = itemView.findViewById(R.id.iv_clear);
		if (viewClear != null) {
			viewClear.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Clearing removes both the query key and the display entry for this row,
						// so submit no longer sends it and the next opening shows the row empty.
						// The date row removes both dateStart and dateEnd. The calculation row has
						// no branch here, so clearing it only blanks its text.
						tv_value.setText("");
						if (filter_mode == ReportFilter.CONSUMER.getValue()) {
							AppCache.removeReportFilterMap("consumerId");
							AppCache.removeReportFilterValueMap(R.id.report_filter_consumer);
						} else if (filter_mode == ReportFilter.AREA.getValue()) {
							AppCache.removeReportFilterMap("areaChain");
							AppCache.removeReportFilterValueMap(R.id.report_filter_area);
						} else if (filter_mode == ReportFilter.BRAND.getValue()) {
							AppCache.removeReportFilterMap("brandId");
							AppCache.removeReportFilterValueMap(R.id.report_filter_brand);
						} else if (filter_mode == ReportFilter.GOOD.getValue()) {
							AppCache.removeReportFilterMap("goodsId");
							AppCache.removeReportFilterValueMap(R.id.report_filter_good);
						} else if (filter_mode == ReportFilter.GOOD_CATALOG.getValue()) {
							AppCache.removeReportFilterMap("inTypeChains");
							AppCache.removeReportFilterValueMap(R.id.report_filter_goodcatalog);
						} else if (filter_mode == ReportFilter.UNVISITDAYS.getValue()) {
							AppCache.removeReportFilterMap("unvisitdays");
							AppCache.removeReportFilterValueMap(R.id.report_filter_unvisitdays);
						} else if (filter_mode == ReportFilter.OTHER_DATE.getValue()) {
							AppCache.removeReportFilterMap("dateStart");
							AppCache.removeReportFilterMap("dateEnd");
							AppCache.removeReportFilterValueMap(R.id.report_filter_otherdate);
						} else if (filter_mode == ReportFilter.OTHER_USER.getValue()) {
							AppCache.removeReportFilterMap("workOperId");
							AppCache.removeReportFilterValueMap(R.id.report_filter_otheruser);
						} else if (filter_mode == ReportFilter.SALESMAN.getValue()) {
							AppCache.removeReportFilterMap("salesman");
							AppCache.removeReportFilterValueMap(R.id.report_filter_salesman);
						}
						// The icon hides itself after clearing, which matches what initClearViews
						// decides for an empty row.
						viewClear.setVisibility(View.INVISIBLE);
					}
				});
		}
		String title = "";
		if (filter_mode == ReportFilter.CONSUMER.getValue()) {
			title = this.getString(R.string.text_consumer_name);
		} else if (filter_mode == ReportFilter.AREA.getValue()) {
			title = this.getString(R.string.text_consumer_area);
		} else if (filter_mode == ReportFilter.OTHER_USER.getValue()) {
			title = this.getString(R.string.text_staff);
		} else if (filter_mode == ReportFilter.BRAND.getValue()) {
			title = this.getString(R.string.text_good_brand);
		} else if (filter_mode == ReportFilter.GOOD.getValue()) {
			title = this.getString(R.string.text_good);
		} else if (filter_mode == ReportFilter.GOOD_CATALOG.getValue()) {
			title = this.getString(R.string.text_good_catalog);
		} else if (filter_mode == ReportFilter.UNVISITDAYS.getValue()) {
			title = this.getString(R.string.text_unvisitdays);
		} else if (filter_mode == ReportFilter.OTHER_DATE.getValue()) {
			title = this.getString(R.string.text_date);
		} else if (filter_mode == ReportFilter.CALCULATE.getValue()) {
			title = this.getString(R.string.text_calu);
			// The calculation row starts with the type-1 label. This matches the initial
			// currentcostType of 1 and the preselection showCalculate makes when the row has no
			// tag.
			tv_value.setText(this.getString(R.string.text_monthprofit_dsjqpj));
		} else if (filter_mode == ReportFilter.SALESMAN.getValue()) {
			title = this.getString(R.string.text_salesman);
		}
		tv_title.setText(title);
		// The hint prefixes the row title with a "please select" phrase and shows only while the
		// value text is empty.
		tv_value.setHint("请选择" + title);
	}

	private void addFilterItemListener(int filter_mode, View itemView) {
		// The id stays -1 only for a value outside the ten known bits. Otherwise it becomes the
		// row's view id, which lets the shared click listener dispatch by id and lets other
		// methods find the row under llFilter.
		int id = -1;
		if (filter_mode == ReportFilter.CONSUMER.getValue()) {
			id = R.id.report_filter_consumer;
		} else if (filter_mode == ReportFilter.AREA.getValue()) {
			id = R.id.report_filter_area;
		} else if (filter_mode == ReportFilter.OTHER_USER.getValue()) {
			id = R.id.report_filter_otheruser;
		} else if (filter_mode == ReportFilter.BRAND.getValue()) {
			id = R.id.report_filter_brand;
		} else if (filter_mode == ReportFilter.GOOD.getValue()) {
			id = R.id.report_filter_good;
		} else if (filter_mode == ReportFilter.GOOD_CATALOG.getValue()) {
			id = R.id.report_filter_goodcatalog;
		} else if (filter_mode == ReportFilter.UNVISITDAYS.getValue()) {
			id = R.id.report_filter_unvisitdays;
		} else if (filter_mode == ReportFilter.OTHER_DATE.getValue()) {
			id = R.id.report_filter_otherdate;
		} else if (filter_mode == ReportFilter.CALCULATE.getValue()) {
			id = R.id.report_filter_calcu;
		} else if (filter_mode == ReportFilter.SALESMAN.getValue()) {
			id = R.id.report_filter_salesman;
		}
		itemView.setId(id);
		itemView.setOnClickListener(this.myOnClickListener);
	}

	// ---------------------------------------------------------------------------------------------------------------------------单击事件
	private CommonOnClickListner myOnClickListener = new CommonOnClickListner() {

			@Override
			protected void handleOnClick(View v) {
				// Dispatch is by the clicked view's id: either one of the three layout buttons or
				// a row id assigned in addFilterItemListener.
				switch (v.getId()) {
					case R.id.navbar_back_btn:
						goToBack();
						break;
					case R.id.b_submit:
						submit();
						break;
					case R.id.b_clear:
						clear();
						break;
					case R.id.report_filter_consumer:
						goToQueryConsumer();
						break;
					case R.id.report_filter_area:
						goToQueryArea();
						break;
					case R.id.report_filter_otheruser:
						goToQueryOtherUser();
						break;
					case R.id.report_filter_brand:
						goToQueryBrand();
						break;
					case R.id.report_filter_good:
						goToQueryGood();
						break;
					case R.id.report_filter_goodcatalog:
						goToQueryGoodCatalog();
						break;
					case R.id.report_filter_unvisitdays:
						showUnvisitdaysDialog();
						break;
					case R.id.report_filter_otherdate:
						showOtherDate();
						break;
					case R.id.report_filter_calcu: {
						// The calculation row's tag holds the cost type last applied by
						// handleCalculate or clear, or null before any choice. It is passed on so
						// the dialog can preselect it.
						View itemView = llFilter.findViewById(R.id.report_filter_calcu);
						TextView tv_value = (TextView) itemView.findViewById(R.id.tv_value);
						showCalculate(tv_value.getTag());
					}

					break;
					case R.id.report_filter_salesman:
						doLoadSalemanList();
						break;
					default:
						break;
				}

			}
		};

	// ---------------------------------------------------------------------------------------------------------------------------具体操作
	private void goToQueryConsumer() {
		// 显示客户选择界面
		Intent intent = new Intent(this, SelectCustomerActivity.class);
		intent.putExtra("allowUnselect", "allowed");
		// The chosen customer comes back through onActivityResult under CUSTOMER_REQUESTCODE and
		// is applied by handleRetConsumer.
		this.startActivityForResult(intent, Constants.CUSTOMER_REQUESTCODE);
	}

	/**
	 * 跳转区域选择
	 */
	private void goToQueryArea() {
		// The area dialog reports through areaSelectHandler, where message codes 2 and 3 both lead
		// to handleRetArea.
		AreaSelectDialog.getInstance().show(this, areaSelectHandler);
	}

	/**
	 * 跳转员工选择
	 */
	private void goToQueryOtherUser() {
		// No dialog is opened on a finishing activity. The selection arrives in
		// otherUserSelectHandler: code 6000 with a list, or 6004 with none.
		if (this.isFinishing()) {
			return;
		}
		final SalesmanSelectDialog salesmanSelectDialog = SalesmanSelectDialog.getInstance();
		salesmanSelectDialog.show(this, otherUserSelectHandler);
		salesmanSelectDialog.setNoSubmitButton();

	}

	private void goToQueryBrand() {
		if (this.isFinishing()) {
			return;
		}
		final BrandSelectDialog dialog = BrandSelectDialog.getInstance();
		// As with the staff picker, the result reaches brandrSelectHandler with code 6000 for a
		// chosen list and 6004 for none.
		dialog.show(this, brandrSelectHandler);
		dialog.setNoSubmitButton();
	}

	private void goToQueryGood() {
		// 跳到商品选择页面进行选择
		Intent intent = new Intent(this, SelectGoodsActivity.class);
		intent.putExtra("allowUnselect", "allowed");// 允许不选择产品
		// Single selection is requested. handleRetGood reads only the first entry of the JSON list
		// that returns under GOODS_REQUESTCODE.
		intent.putExtra("isFromFilter", true);
		intent.putExtra("is_multiple_select_good", false);
		this.startActivityForResult(intent, Constants.GOODS_REQUESTCODE);
	}

	private void goToQueryGoodCatalog() {
		Intent intent = new Intent(this, BranchSelectActivity.class);
		intent.putExtra("isFromFilter", true);
		// The chosen category returns in a Bundle extra named data and is applied by
		// handleRetGoodCatalog.
		this.startActivityForResult(intent, Constants.BRANCH_SELECT_REQUESTCODE);// branch
	}

	private void showUnvisitdaysDialog() {
		View layout = this.getLayoutInflater().inflate(R.layout.list_input_one_item2, null);
		final InputEditText et_num = (InputEditText) layout.findViewById(R.id.et_num);
		// Signed number input is used, so a leading minus is accepted; the text later goes through
		// Utils.parseLong in handleUnvisitDays.
		et_num.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
		ViewUtils.showDialog(this, getString(R.string.title_unvisitdays), "", layout, 2,
				new ViewUtils.OnPositiveDialogRet() {

					@Override
					public Map onRet() {
						// This builds the map that unvisitdaysHandler reads back under the same
						// unvisitdays key.
						Map map = new HashMap();
						map.put("unvisitdays", et_num.getText().toString());
						return map;
					}
				}, this.unvisitdaysHandler);
	}

	/**
	 * 载入送货人员
	 */
	private void doLoadSalemanList() {
		// The progress dialog shown here is dismissed in the handler for every message code:
		// success (1), network error (Integer.MIN_VALUE), or anything else.
		showProgressDialog();
		Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (1 == msg.what) {
						// On code 1, msg.obj is cast unchecked to the salesman list and shown in
						// the selection dialog.
						@SuppressWarnings("unchecked") List<Salesman> salesmans = (List<Salesman>) msg.obj;
						doShowSalemanDialog(salesmans);
					} else if (Integer.MIN_VALUE == msg.what) {
						showToast(R.string.msg_net_iserr);
					}
					dismissProgressDialog();
				}
			};
		CommonService.getInstance().getSalesmanList(handler);
	}

	private void doShowSalemanDialog(List<Salesman> salesmans) {
		// This opens a full-screen list of salesmen. Tapping a row moves the adapter's highlighted
		// position and redraws the list. The confirm and back buttons both only dismiss the
		// dialog.
		final SalesmanAdapter arrayAdapter = new SalesmanAdapter(ReportFilterActivity.this,
				R.layout.list_salesman_item, salesmans);
		View view = LayoutInflater.from(this).inflate(R.layout.list_salesman_list, null);
		view.findViewById(R.id.lay_right).setVisibility(View.GONE);
		TextView tvTitle = (TextView) view.findViewById(R.id.navbar_title_text);
		TextView btnCancel = (TextView) view.findViewById(R.id.navbar_back_btn);
		Button btnSure = (Button) view.findViewById(R.id.btn_sure);
		btnCancel.setVisibility(View.VISIBLE);
		ListView listView = (ListView) view.findViewById(R.id.lv_select);
		listView.setAdapter(arrayAdapter);

		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogFullscreen);
		builder.setView(view);
		tvTitle.setText(this.getString(R.string.title_salesman_list));
		final AlertDialog dialog = builder.create();
		btnCancel.setOnClickListener(new View.OnClickListener () {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		btnSure.setOnClickListener(new View.OnClickListener () {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener () {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
					arrayAdapter.setSelectedPosition(i);
					arrayAdapter.notifyDataSetChanged();
				}
			});
		dialog.show();
	}

	/**
	 * These point at the views of the most recently opened date dialog. showOtherDate reassigns
	 * them each time, so the date picker callback writes into the dialog currently on screen.
	 */
	private TextView tvStartdate;
	private TextView tvEnddate;
	private String dateStart = "";
	private String dateEnd = "";

	/**
	 * 显示更多时间过滤
	 */
	private void showOtherDate() {
		// Each call builds a new date dialog. Its two date fields open the picker through
		// onOtherDataClickListner, and the OK button validates the dates before passing them on.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View layout = LayoutInflater.from(this).inflate(R.layout.dialog_querydate, null);
		builder.setView(layout);
		builder.setTitle(getString(R.string.text_querydate));
		tvStartdate = (TextView) layout.findViewById(R.id.tv_startdate);
		tvEnddate = (TextView) layout.findViewById(R.id.tv_enddate);
		Button btnOk = (Button) layout.findViewById(R.id.btn_query);
		btnOk.setText(getString(R.string.text_sure));
		tvStartdate.setOnClickListener(this.onOtherDataClickListner);
		tvEnddate.setOnClickListener(this.onOtherDataClickListner);
		final AlertDialog dialog = builder.create();
		dialog.show();

		btnOk.setOnClickListener(new View.OnClickListener () {

				@Override
				public void onClick(View v) {
					String start = tvStartdate.getText().toString();
					String end = tvEnddate.getText().toString();

					// Validation runs only when both dates are filled. A start later than the end,
					// or either date later than today, shows a toast and keeps the dialog open.
					// With one or both empty, the values go straight to handleOtherDate.
					if (StringUtils.isNotEmpty(start) && StringUtils.isNotEmpty(end)) {
						Date startDate = Utils.parseDateFormat(start, "yyyy-MM-dd");
						Date endDate = Utils.parseDateFormat(end, "yyyy-MM-dd");
						if (startDate.after(endDate)) {
							showToast(getString(R.string.msg_querydate));
							return;
						}

						// Dates are compared with Utils.getTodayDate using Date.after, which is
						// strict, so a date equal to that value passes.
						Date current = Utils.getTodayDate();
						if (startDate.after(current)) {
							showToast(getString(R.string.msg_query_startdate));
							return;
						}
						if (endDate.after(current)) {
							showToast(getString(R.string.msg_query_enddate));
							return;
						}

						if (startDate.after(endDate)) {
							showToast(getString(R.string.msg_querydate));
							return;
						}

					}
					// This is reached on success or when a date is missing. The dialog closes only
					// after handleOtherDate has updated the row and the cache.
					dateStart = start;
					dateEnd = end;
					handleOtherDate(start, end);
					dialog.dismiss();
				}
			});
	}

	/**
	 * 显示日均销量计算方式
	 */
	private void showCalculate(Object costTypeF) {
		// This shows the cost-type choice dialog; costTypeF is the calculation row's tag, which is
		// expected to be an Integer or null.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View layout = LayoutInflater.from(this).inflate(R.layout.dialog_costtype, null);
		builder.setView(layout);
		Button btnOk = (Button) layout.findViewById(R.id.btn_query);
		btnOk.setText(getString(R.string.text_sure));
		RadioGroup costTypeRG = (RadioGroup) layout.findViewById(R.id.rb_costtype);
		RadioButton btn0 = (RadioButton) layout.findViewById(R.id.btn_0);
		RadioButton btn1 = (RadioButton) layout.findViewById(R.id.btn_1);

		if (costTypeF == null) {
			// A null tag means no type has been applied on this screen yet, so type 1 is
			// preselected, matching the row's initial label.
			costTypeF = 1;
		}

		int i = (Integer) costTypeF;
		if (costTypeF != null) {
			// Type 1 checks btn_0 and type 2 checks btn_1; type 3 or any other value leaves every
			// button unchecked. Checking happens before the change listener is set, so
			// preselection neither applies a type nor closes the dialog.
			switch (i) {
				case 1:
					btn0.setChecked(true);
					break;
				case 2:
					btn1.setChecked(true);
					break;
			}

		}
		final AlertDialog dialog = builder.create();
		dialog.show();

		costTypeRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
					// Picking a button applies its type at once (btn_0 → 1, btn_1 → 2, btn_2 → 3)
					// and closes the dialog. currentcostType is updated first, so the OK button
					// reuses the same value.
					switch (checkedId) {
						case R.id.btn_0:
							currentcostType = 1;
							handleCalculate(currentcostType);
							dialog.dismiss();
							break;
						case R.id.btn_1:
							currentcostType = 2;
							handleCalculate(currentcostType);
							dialog.dismiss();
							break;
						case R.id.btn_2:
							currentcostType = 3;
							handleCalculate(currentcostType);
							dialog.dismiss();
							break;
					}
				}
			});

		btnOk.setOnClickListener(new View.OnClickListener () {
				@Override
				public void onClick(View v) {
					// OK applies currentcostType: the last type picked in this activity, or its
					// initial 1.
					handleCalculate(currentcostType);
					dialog.dismiss();
				}
			});
	}

	private void showDatePickerDialog(final int dateTypeF) {
		// The picker answers with code 1 and the date string in msg.obj; any other code changes
		// nothing. A type equal to OTHER_START fills the start view, and every other type fills
		// the end view.
		ViewUtils.showDatePickerDialog(this, new MyHandler () {
				@Override
				public void onHandleMessage(Message msg) {
					if (msg.what == 1) {
						String date = (String) msg.obj;
						if (dateTypeF == ViewAllBillActivity.DateType.OTHER_START.getType()) {
							tvStartdate.setText(date);
						} else {
							tvEnddate.setText(date);
						}
					}
				}


			});
	}

	/**
	 * 返回上级页面
	 */
	private void goToBack() {
		// No setResult call is made on this path; submit is the only method here that makes one
		// before finishing.
		this.finishThis();
	}

	/**
	 * 提交查询条件
	 */
	private void submit() {
		Intent intent = new Intent();
		// The caller receives the query map as JSON under DATA and the display map, keyed by row
		// view id, under DATA_VALUE, with the result code
		// Constants.ActivityResultCode.ReportFilter.
		String json = Utils.objToJson(AppCache.getReportFilterMap());
		Map<Integer, String> filterValues = AppCache.getReportFilterValueMap();
		intent.putExtra(DATA, json);
		intent.putExtra(DATA_VALUE, (Serializable) filterValues);
		this.setResult(Constants.ActivityResultCode.ReportFilter, intent);
		this.finishThis();
	}

	/**
	 * 清空
	 */
	private void clear() {
		// Texts are blanked before initClearViews runs, so every clear icon it handles turns
		// invisible. Both maps are then emptied in place, which also drops the values the next
		// opening would restore.
		List<TextView> list = this.getFilterValueView();
		for (TextView tv : list) {
			tv.setText("");
		}
		initClearViews();
		AppCache.getReportFilterValueMap().clear();
		AppCache.getReportFilterMap().clear();
		// The calculation row is reset rather than blanked: it gets the type-1 label, tag 1 for
		// showCalculate, and its display entry re-added. The query map gets no costType entry
		// here, so submit sends none until a type is applied again.
		View itemView = llFilter.findViewById(R.id.report_filter_calcu);
		if (itemView != null) {
			TextView tv_value = (TextView) itemView.findViewById(R.id.tv_value);
			tv_value.setText(this.getString(R.string.text_monthprofit_dsjqpj));
			tv_value.setTag(1);
			AppCache.addReportFilterValueMap(R.id.report_filter_calcu, tv_value.getText().toString());
		}
	}

	// ---------------------------------------------------------------------------------------------------------------------------Handler
	MyHandler otherUserSelectHandler = new MyHandler () {

			@Override
			public void onHandleMessage(Message msg) {
				switch (msg.what) {
					case 6000:
						handleRetOtherUser((List<Salesman>) msg.obj);
						break;
					case 6004:
						handleRetOtherUser(null);
						break;
				}
			}
		};

	/**
	 * Both date views of the dialog from showOtherDate share this listener; the view id decides
	 * which view the picker result fills.
	 */
	private CommonOnClickListner onOtherDataClickListner = new CommonOnClickListner() {

			@Override
			protected void handleOnClick(View v) {
				switch (v.getId()) {
					case R.id.tv_startdate:
						showDatePickerDialog(Constants.DateType.OTHER_START.getType());
						break;
					case R.id.tv_enddate:
						showDatePickerDialog(Constants.DateType.OTHER_END.getType());
						break;
				}
			}
		};

	/**
	 * Codes 2 and 3 are treated the same, and both expect a TreeNode list in msg.obj; other codes
	 * are ignored.
	 */
	MyHandler areaSelectHandler = new MyHandler () {
			@Override

			public void onHandleMessage(Message msg) {
				switch (msg.what) {
					case 2:
					case 3:
						handleRetArea((List<TreeNode>) msg.obj);
						break;
				}
			}
		};

	/**
	 * This follows the same protocol as the staff handler: 6000 carries a ChartVo list, and 6004
	 * clears the row.
	 */
	MyHandler brandrSelectHandler = new MyHandler() {

			@Override
			public void onHandleMessage(Message msg) {
				switch (msg.what) {
					case 6000:
						handleRetBrand((List<ChartVo>) msg.obj);
						break;
					case 6004:
						handleRetBrand(null);
						break;
				}
			}
		};

	/**
	 * Only code 2 is acted on. msg.obj must be a map with an unvisitdays key, like the one built
	 * in showUnvisitdaysDialog.
	 */
	MyHandler unvisitdaysHandler = new MyHandler() {
			@Override
			public void onHandleMessage(Message msg) {
				switch (msg.what) {
					case 2:
						Map<String, String> map = (Map<String, String>) msg.obj;
						String unvisitdays = map.get("unvisitdays");
						handleUnvisitDays(unvisitdays);
						break;
				}
			}
		};

	// ---------------------------------------------------------------------------------------------------------------------------返回结果处理
	/**
	 * 处理客户返回数值
	 */
	private void handleRetConsumer(Intent data) {
		// When no intent came back, the row and both cache maps stay as they were.
		if (data == null) {
			return;
		}
		// Both extras are read as strings. The id becomes the consumerId query parameter, and the
		// name becomes the row text and its display entry.
		String consumerId = data.getStringExtra("id");
		String consumerName = data.getStringExtra("name");

		View itemView = llFilter.findViewById(R.id.report_filter_consumer);
		TextView tv_value = (TextView) itemView.findViewById(R.id.tv_value);
		tv_value.setText(consumerName);
		itemView.findViewById(R.id.iv_clear).setVisibility(View.VISIBLE);
		AppCache.addReportFilterMap("consumerId", consumerId);
		AppCache.addReportFilterValueMap(R.id.report_filter_consumer, tv_value.getText().toString());
	}

	/**
	 * 处理商品返回数值
	 */
	private void handleRetGood(Intent data) {
		if (data == null) {
			return;
		}

		View itemView = llFilter.findViewById(R.id.report_filter_good);
		TextView tv_value = (TextView) itemView.findViewById(R.id.tv_value);
		String json = data.getStringExtra("json");
		// The picker returns a JSON array of goods, and only the first element is used. Its id is
		// stored as goodsId and its name as the row text and display entry.
		List<Goods> goodsList = (List<Goods>) Utils.jsonToObj(json, new TypeToken < List < Goods >> () {}.getType());
		if (goodsList != null && !goodsList.isEmpty()) {
			Goods goods = goodsList.get(0);
			tv_value.setText(goods.getName());
			itemView.findViewById(R.id.iv_clear).setVisibility(View.VISIBLE);
			AppCache.addReportFilterMap("goodsId", goods.getId());
			AppCache.addReportFilterValueMap(R.id.report_filter_good, tv_value.getText().toString());
		} else {
			// A null or empty list empties the row text and removes both goods entries from the
			// cache.
			tv_value.setText("");
			AppCache.removeReportFilterMap("goodsId");
			AppCache.removeReportFilterValueMap(R.id.report_filter_good);
		}
	}

	private void handleRetArea(List<TreeNode> areas) {
		View itemView = llFilter.findViewById(R.id.report_filter_area);
		TextView tv_value =(TextView) itemView.findViewById(R.id.tv_value);
		int areaId = R.id.report_filter_area;
		// Only the first node counts. Its display text is cached even when the node has no extra
		// map, and in that case no areaChain key is written at all.
		if (areas != null && !areas.isEmpty()) {
			TreeNode area = areas.get(0);
			tv_value.setText(area.getText());
			itemView.findViewById(R.id.iv_clear).setVisibility(View.VISIBLE);
			AppCache.addReportFilterValueMap(areaId, tv_value.getText().toString());
			if (area.getExtra() != null) {
				String typeChain = area.getExtra().get("typeChain");
				// An empty or missing typeChain stores the literal string -99 as areaChain instead
				// of leaving the key out.
				if (StringUtils.isNotEmpty(typeChain)) {
					AppCache.addReportFilterMap("areaChain",typeChain);

				} else {
					AppCache.addReportFilterMap("areaChain", "-99");
				}
			}
		} else {
			// A null or empty list empties the row text and removes areaChain and the area display
			// entry.
			tv_value.setText("");
			AppCache.removeReportFilterMap("areaChain");
			AppCache.removeReportFilterValueMap(areaId);
		}
	}

	/**
	 * 处理员工返回数值
	 * 请注意：仅第一条数据
	 */
	private void handleRetOtherUser(List<Salesman> otherUserList) {
		int otherUserId = R.id.report_filter_otheruser;
		View itemView = llFilter.findViewById(otherUserId);
		TextView tv_value =(TextView) itemView.findViewById(R.id.tv_value);
		// Only the first staff member is used, and its id becomes workOperId. A null or empty
		// list, which code 6004 produces, empties the row, hides the icon and removes both
		// entries.
		if (otherUserList != null && !otherUserList.isEmpty()) {
			Salesman otherUser = otherUserList.get(0);
			tv_value.setText(otherUser.getName());
			itemView.findViewById(R.id.iv_clear).setVisibility(View.VISIBLE);
			AppCache.addReportFilterMap("workOperId", otherUser.getId());
			AppCache.addReportFilterValueMap(otherUserId, tv_value.getText().toString());
		} else {
			tv_value.setText("");
			itemView.findViewById(R.id.iv_clear).setVisibility(View.INVISIBLE);
			AppCache.removeReportFilterMap("workOperId");
			AppCache.removeReportFilterValueMap(otherUserId);
		}
	}

	private void handleRetBrand(List<ChartVo> brands) {
		int brandId = R.id.report_filter_brand;
		View itemView = llFilter.findViewById(brandId);
		TextView tv_value = (TextView) itemView.findViewById(R.id.tv_value);
		// The first brand's id becomes brandId. A null or empty list, as passed for code 6004,
		// resets the row, hides the icon and removes both entries.
		if (brands != null && !brands.isEmpty()) {
			ChartVo brand = brands.get(0);
			tv_value.setText(brand.getName());
			itemView.findViewById(R.id.iv_clear).setVisibility(View.VISIBLE);
			AppCache.addReportFilterMap("brandId", brand.getId());
			AppCache.addReportFilterValueMap(brandId, tv_value.getText().toString());
		} else {
			tv_value.setText("");
			itemView.findViewById(R.id.iv_clear).setVisibility(View.INVISIBLE);
			AppCache.removeReportFilterMap("brandId");
			AppCache.removeReportFilterValueMap(brandId);
		}
	}

	/**
	 * 处理商品类别返回数值
	 */
	private void handleRetGoodCatalog(Intent data) {
		if (data == null) {
			return;
		}

		// The result Bundle under data supplies the label as branchText and the category chain as
		// branchTypeChain, which is sent under the inTypeChains query key.
		Bundle goodCatalog = data.getBundleExtra("data");

		String goodCatalogName = goodCatalog.getString("branchText");
		String inTypeChains = goodCatalog.getString("branchTypeChain");

		View itemView = llFilter.findViewById(R.id.report_filter_goodcatalog);
		TextView tv_value = (TextView) itemView.findViewById(R.id.tv_value);
		tv_value.setText(goodCatalogName);
		itemView.findViewById(R.id.iv_clear).setVisibility(View.VISIBLE);
		AppCache.addReportFilterMap("inTypeChains", inTypeChains);
		AppCache.addReportFilterValueMap(R.id.report_filter_goodcatalog, tv_value.getText().toString());
	}

	// ---------------------------------------------------------------------------------------------------------------------------结果更新
	/**
	 * 未拜访天数更新回调
	 */
	private void handleUnvisitDays(String unvisitDays) {
		View itemView = llFilter.findViewById(R.id.report_filter_unvisitdays);
		TextView tv_value = (TextView) itemView.findViewById(R.id.tv_value);
		tv_value.setText(unvisitDays);
		itemView.findViewById(R.id.iv_clear).setVisibility(View.VISIBLE);
		// The query map stores the parsed number while the display map keeps the typed text. For
		// example, typing 30 stores the value from Utils.parseLong under unvisitdays and the
		// string 30 under the row id.
		AppCache.addReportFilterMap("unvisitdays", Utils.parseLong(unvisitDays));
		AppCache.addReportFilterValueMap(R.id.report_filter_unvisitdays, tv_value.getText().toString());
	}

	private void handleCalculate(int costType) {
		// Zero means no type and changes nothing. Types 1, 2 and 3 each set their own label, while
		// any other non-zero value keeps the current label but still updates the tag and cache.
		if (costType == 0) {
			return;
		}
		TextView tv_value = (TextView) llFilter.findViewById(R.id.report_filter_calcu).findViewById(R.id.tv_value);
		switch (costType) {
			case 1:
				tv_value.setText(this.getString(R.string.text_monthprofit_dsjqpj));
				break;
			case 2:
				tv_value.setText(this.getString(R.string.text_monthprofit_xzjqpj));
				break;
			case 3:
				tv_value.setText(this.getString(R.string.text_monthprofit_xzysjj));
				break;
		}
		// The tag lets showCalculate preselect this type next time. The query value is stored as
		// text, so type 2 stores costType as the string 2.
		tv_value.setTag(costType);
		AppCache.addReportFilterMap("costType", String.valueOf(costType));
		AppCache.addReportFilterValueMap(R.id.report_filter_calcu, tv_value.getText().toString());
	}

	/**
	 * 处理其他时间类型
	 */
	private void handleOtherDate(String dateStart, String dateEnd) {
		View itemView = llFilter.findViewById(R.id.report_filter_otherdate);
		TextView tv_value = (TextView) itemView.findViewById(R.id.tv_value);
		// Both keys are written first, even when one is empty, and are removed below only when
		// both are empty. With both set, the row shows them joined by a full-width tilde;
		// otherwise it shows whichever one is set.
		AppCache.addReportFilterMap("dateStart", dateStart);
		AppCache.addReportFilterMap("dateEnd", dateEnd);
		// If both dates are empty the row is cleared the same way as its clear button does.
		if (StringUtils.isNotEmpty(dateStart) && StringUtils.isNotEmpty(dateEnd)) {
			tv_value.setText(dateStart + "～" + dateEnd);
		} else if (StringUtils.isNotEmpty(dateStart)) {
			tv_value.setText(dateStart);
		} else if (StringUtils.isNotEmpty(dateEnd)) {
			tv_value.setText(dateEnd);
		} else {
			tv_value.setText("");
			itemView.findViewById(R.id.iv_clear).setVisibility(View.INVISIBLE);
			AppCache.removeReportFilterMap("dateStart");
			AppCache.removeReportFilterMap("dateEnd");
			AppCache.removeReportFilterValueMap(R.id.report_filter_otherdate);
			return;
		}
		// This is reached for any non-empty combination. The icon is shown, and the text displayed
		// on the row, not the raw dates, is cached as the display entry.
		itemView.findViewById(R.id.iv_clear).setVisibility(View.VISIBLE);
		AppCache.addReportFilterValueMap(R.id.report_filter_otherdate, tv_value.getText().toString());
	}

	/**
	 * This is the last cost type picked in the calculation dialog, starting at 1; the radio
	 * listener writes it and the OK button reads it.
	 */
	private int currentcostType = 1;

}

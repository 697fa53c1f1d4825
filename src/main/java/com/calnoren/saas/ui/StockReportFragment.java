/*
 * Lists locally stored stock reports from StockReportDao in pages of 20 under a header row, and
 * loads the next page when the list is pulled from the bottom. Each onResume resets to page 1 and
 * builds a new adapter on a fresh first page. refresh appends the following pages to the same list
 * object that adapter holds. Tapping a row opens StockReportActivity with that report's id, after
 * removing the header's offset from the position.
 */
package com.calnoren.saas.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.ViewStockReportAdapter;
import com.calnoren.saas.base.BaseFragment;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.dao.StockReportDao;
import com.calnoren.saas.pojo.server.StockReport;

import java.util.List;

/**
 * 验货单
 * 
 */
public class StockReportFragment extends BaseFragment implements SwipyRefreshLayout.OnRefreshListener {
	private View fragmentView;

	private ListView listView;
	private ViewStockReportAdapter adapter;
	private StockReportDao stockReportDao;
	private List<StockReport> list;
	/**
	 * Highest page loaded so far, counted from 1; onResume resets it to 1.
	 */
	private int currentPage = 1;
	private static final int rowSizeByPage = 20;
	private SwipyRefreshLayout swipyrefreshlayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 为fragment加载布局
		fragmentView = inflater.inflate(R.layout.fragment_salebill, container, false);
		initView();
		addListner();
		return fragmentView;
	}

	@Override
	public void onResume() {
		super.onResume();

		currentPage = 1;
		initData();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void initView() {
		listView = (ListView) fragmentView.findViewById(R.id.listview);
		View convertView = LayoutInflater.from(mContext).inflate(R.layout.list_viewsalebill_item, null);
		// The header takes list position 0, so every data row's position is one higher than its
		// index in list.
		listView.addHeaderView(convertView);

		// 刷新组件
		swipyrefreshlayout = (SwipyRefreshLayout) fragmentView.findViewById(R.id.swipyrefreshlayout);
		swipyrefreshlayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
				android.R.color.holo_orange_light, android.R.color.holo_green_light);
		swipyrefreshlayout.setOnRefreshListener(this);
	}

	private void initData() {
		stockReportDao = DaoSessionUtil.getDaoSession().getStockReportDao();
		// Replaces the list instead of appending, so pages loaded before a resume are dropped
		// together with the old adapter.
		list = getStockReportList(currentPage);
		adapter = new ViewStockReportAdapter(getContext(), list);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	/** 添加监听器 */
	private void addListner() {

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Removes the header offset: a tap on the header gives -1 and is ignored, and
				// position 1 maps to list index 0.
				position = position - 1;
				if (position < 0)
					return;
				goToStockReport(position);
			}
		});
	}

	private void goToStockReport(int position) {
		Intent intent = new Intent(mContext, StockReportActivity.class);
		// The report id is passed under the extra key "stockReportId".
		intent.putExtra("stockReportId", list.get(position).getId());
		startActivity(intent);
	}

	private List<StockReport> getStockReportList(int currentPage) {
		return stockReportDao.findByPage(currentPage, rowSizeByPage);
	}

	boolean refreshing = false;

	private void refresh() {
		long allCount = stockReportDao.count();
		// Ceiling division: 41 reports give (41 + 19) / 20 = 3 pages, and 0 reports give 0 pages.
		long totalPage = (allCount + rowSizeByPage - 1) / rowSizeByPage;

		// 当前页码加一
		currentPage++;

		// Past the last page the counter is stepped back, so the next pull tries the same page
		// again; with 3 pages, currentPage 3 becomes 4 and then returns to 3.
		if (currentPage > totalPage) {
			currentPage--;
			// The no-data toast and the spinner stop happen only once onRefresh has set refreshing
			// to true.
			if (refreshing) {
				showToast(R.string.msg_no_data);
				swipyrefreshlayout.setRefreshing(false);
			}
			return;
		}

		// This local list shadows the field; the new rows are appended to the field, the same
		// object handed to the adapter in initData.
		List<StockReport> list = getStockReportList(currentPage);
		StockReportFragment.this.list.addAll(list);

		// 刷新
		adapter.notifyDataSetChanged();
		// 关闭刷新组件
		swipyrefreshlayout.setRefreshing(false);
	}

	@Override
	public void onRefresh(final SwipyRefreshLayoutDirection direction) {
		// 模拟耗时操作，更新完后调用该方法收起刷新视图
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mContext.runOnUiThread(new Runnable() {
					public void run() {
						// Only a pull from the bottom loads more rows; a pull from any other
						// direction takes no action here.
						if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
							refreshing = true;
							// 刷新
							refresh();
						}
					}
				});
			}
		}, 500);
	}

}

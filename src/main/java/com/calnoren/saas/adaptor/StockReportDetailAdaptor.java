/*
 * Binds a list of StockReportDetail records to list rows. Each row shows the goods name, a
 * purchase quantity line, a summed stock total and one small sub-row per stock batch. getView
 * reuses inflated rows through a ViewHolder kept in the view tag. It fills the text views through
 * toPurchaseNumStr and toStockNumTotalStr, then rebuilds the batch rows with addStockNumView.
 * Every quantity string is built from up to three unit levels (package, middle and base), each
 * appended as number then unit in that fixed order. The list is held by reference, and setDataList
 * does not notify the list view itself.
 */
package com.calnoren.saas.adaptor;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.pojo.server.StockReportDetail;
import com.calnoren.saas.pojo.server.StockReportDetail.Purchase;
import com.calnoren.saas.pojo.server.StockReportDetail.Stock;

import java.util.List;

public class StockReportDetailAdaptor extends BaseAdapter {

	/**
	 * Holder for the row currently being bound; getView reassigns it on every call, so it only
	 * means something during that call.
	 */
	ViewHolder viewHolder;

	private Context context;
	/**
	 * Null is allowed: getCount then reports 0 and getItem returns null.
	 */
	private List<StockReportDetail> dataList;

	public List<StockReportDetail> getDataList() {
		return dataList;
	}

	public void setDataList(List<StockReportDetail> dataList) {
		this.dataList = dataList;
	}

	public StockReportDetailAdaptor(Context c, List<StockReportDetail> list) {
		this.context = c;
		this.dataList = list;
	}

	public int getCount() {
		if (dataList == null) {
			return 0;
		} else {
			return dataList.size();
		}
	}

	public StockReportDetail getItem(int position) {
		if (dataList == null) {
			return null;
		} else {
			return dataList.get(position);
		}
	}

	/**
	 * Row ids are just positions, so they do not stay with an item when the list changes.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Caches the four child views of one inflated row, so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		TextView tvGoodname;
		TextView tvPurchasenum;
		TextView tvStocknumtotal;
		LinearLayout llStocknumdetail;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// attachToRoot is false because the AdapterView adds the returned row itself; parent
			// is passed so the layout params from the XML apply.
			convertView = LayoutInflater.from(context).inflate(R.layout.list_stockreportdetail_item, parent, false);

			viewHolder = new ViewHolder();
			convertView.setTag(viewHolder);
			viewHolder.tvGoodname = (TextView) convertView.findViewById(R.id.tv_goodname);
			viewHolder.tvPurchasenum = (TextView) convertView.findViewById(R.id.tv_purchasenum);
			viewHolder.tvStocknumtotal = (TextView) convertView.findViewById(R.id.tv_stocknumtotal);
			viewHolder.llStocknumdetail = (LinearLayout) convertView.findViewById(R.id.ll_stocknumdetail);

		} else {
			// A recycled row already carries the holder that was put in its tag when it was
			// inflated.
			viewHolder = (ViewHolder) convertView.getTag();
		}

		StockReportDetail stockReportDetail = getItem(position);

		viewHolder.tvGoodname.setText(stockReportDetail.getGoodsName());
		viewHolder.tvPurchasenum.setText(toPurchaseNumStr(stockReportDetail));
		viewHolder.tvStocknumtotal.setText(toStockNumTotalStr(stockReportDetail));
		addStockNumView(viewHolder.llStocknumdetail, stockReportDetail);

		return convertView;
	}

	private void addStockNumView(LinearLayout llstocknumdetail, StockReportDetail stockReportDetail) {
		// A recycled row still holds the batch sub-rows of the item it showed before, so they are
		// cleared first; otherwise sub-rows from earlier items would pile up.
		llstocknumdetail.removeAllViews();
		List<Stock> stockList = stockReportDetail.getStock();
		if (stockList != null && !stockList.isEmpty()) {
			for (Stock stock : stockList) {
				View stockItem = createStockNumItem(stock);
				llstocknumdetail.addView((LinearLayout) stockItem);
			}
		}

	}

	/**
	 * Builds one horizontal sub-row of production date followed by that batch's quantity string,
	 * both light gray at 10sp. A batch with no production date yields an empty layout, which still
	 * takes a child slot but shows nothing.
	 */
	private View createStockNumItem(Stock stock) {
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		TextView tvProduceDate = new TextView(context);
		TextView tvStocknum = new TextView(context);

		tvProduceDate.setTextColor(ContextCompat.getColor(context,R.color.light_gray));
		tvProduceDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		tvStocknum.setTextColor(ContextCompat.getColor(context,R.color.light_gray));
		tvStocknum.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);

		if (StringUtils.isNotEmpty(stock.getProductionDate())) {
			tvProduceDate.setText(stock.getProductionDate());
			// Two leading spaces separate the quantity from the date within the sub-row.
			tvStocknum.setText("  " + toStockNumStr(stock));
			linearLayout.addView(tvProduceDate);
			linearLayout.addView(tvStocknum);
		}
		return linearLayout;
	}

	/**
	 * Sums each unit level over all batches and formats the totals, returning null for a null or
	 * empty list. Each unit name comes from the last batch with a non-empty one for that level.
	 * For example, package quantities 2 and 1 with base quantities 3 and null give a package total
	 * of 3 and a base total of 3, appended package first. Unlike toStockNumStr, a total of 0 is
	 * still printed when a unit is known.
	 */
	private String toStockNumTotalStr(StockReportDetail stockReportDetail) {

		List<Stock> stockList = stockReportDetail.getStock();
		String stockStr = null;

		if (stockList != null && !stockList.isEmpty()) {
			StringBuilder sb = new StringBuilder();

			String pkgStockUnit = null;
			Double pkgStockNum = null;
			String midStockUnit = null;
			Double midStockNum = null;
			String baseStockUnit = null;
			Double baseStockNum = null;

			for (Stock stock : stockList) {
				if (StringUtils.isNotEmpty(stock.getPkgUnit())) {
					pkgStockUnit = stock.getPkgUnit();
				}

				if (StringUtils.isNotEmpty(stock.getMidUnit())) {
					midStockUnit = stock.getMidUnit();
				}

				if (StringUtils.isNotEmpty(stock.getBaseUnit())) {
					baseStockUnit = stock.getBaseUnit();
				}

				// A null quantity is skipped rather than counted as zero, so a level stays null,
				// and is left out, when no batch has it.
				if (stock.getPkgQuantity() != null) {
					if (pkgStockNum == null) {
						pkgStockNum = stock.getPkgQuantity();
					} else {
						pkgStockNum = Utils.addTwoDouble(pkgStockNum, stock.getPkgQuantity());
					}

				}

				if (stock.getMidQuantity() != null) {
					if (midStockNum == null) {
						midStockNum = stock.getMidQuantity();
					} else {
						midStockNum = Utils.addTwoDouble(midStockNum, stock.getMidQuantity());
					}

				}

				if (stock.getBaseQuantity() != null) {
					if (baseStockNum == null) {
						baseStockNum = stock.getBaseQuantity();
					} else {
						baseStockNum = Utils.addTwoDouble(baseStockNum, stock.getBaseQuantity());
					}
				}
			}

			// A level is printed only when it has both a total and a unit.
			if (pkgStockNum != null && StringUtils.isNotEmpty(pkgStockUnit)) {
				sb.append(Utils.formatQuantityByCutZero(pkgStockNum));
				sb.append(pkgStockUnit);
			}

			if (midStockNum != null && StringUtils.isNotEmpty(midStockUnit)) {
				sb.append(Utils.formatQuantityByCutZero(midStockNum));
				sb.append(midStockUnit);
			}

			if (baseStockNum != null && StringUtils.isNotEmpty(baseStockUnit)) {
				sb.append(Utils.formatQuantityByCutZero(baseStockNum));
				sb.append(baseStockUnit);
			}

			stockStr = sb.toString();
		}

		return stockStr;
	}

	/**
	 * Formats one batch as number plus unit for each level, skipping a level whose quantity is
	 * null or exactly 0 or whose unit is empty. When all three are skipped the result is an empty
	 * string; a null batch gives null.
	 */
	private String toStockNumStr(Stock stock) {
		String stockStr = null;

		if (stock != null) {
			StringBuilder sb = new StringBuilder();
			if (stock.getPkgQuantity() != null && stock.getPkgQuantity() != 0.0 && StringUtils.isNotEmpty(stock.getPkgUnit())) {
				sb.append(Utils.formatQuantityByCutZero(stock.getPkgQuantity()) + stock.getPkgUnit());
			}

			if (stock.getMidQuantity() != null && stock.getMidQuantity() != 0.0 && StringUtils.isNotEmpty(stock.getMidUnit())) {
				sb.append(Utils.formatQuantityByCutZero(stock.getMidQuantity()) + stock.getMidUnit());
			}

			if (stock.getBaseQuantity() != null && stock.getBaseQuantity() != 0.0 && StringUtils.isNotEmpty(stock.getBaseUnit())) {
				sb.append(Utils.formatQuantityByCutZero(stock.getBaseQuantity()) + stock.getBaseUnit());
			}

			stockStr = sb.toString();
		}

		return stockStr;
	}

	/**
	 * Same rules as toStockNumStr, applied to the item's purchase. Returns null when there is no
	 * purchase, which TextView.setText shows as empty text.
	 */
	private String toPurchaseNumStr(StockReportDetail stockReport) {
		String purChaseStr = null;

		Purchase purchase = stockReport.getPurchase();
		if (purchase != null) {
			StringBuilder sb = new StringBuilder();
			if (purchase.getPkgQuantity() != null && purchase.getPkgQuantity() != 0.0 && StringUtils.isNotEmpty(purchase.getPkgUnit())) {
				sb.append(Utils.formatQuantityByCutZero(purchase.getPkgQuantity()) + purchase.getPkgUnit());
			}

			if (purchase.getMidQuantity() != null && purchase.getMidQuantity() != 0.0 && StringUtils.isNotEmpty(purchase.getMidUnit())) {
				sb.append(Utils.formatQuantityByCutZero(purchase.getMidQuantity()) + purchase.getMidUnit());
			}

			if (purchase.getBaseQuantity() != null && purchase.getBaseQuantity() != 0.0 && StringUtils.isNotEmpty(purchase.getBaseUnit())) {
				sb.append(Utils.formatQuantityByCutZero(purchase.getBaseQuantity()) + purchase.getBaseUnit());
			}
			purChaseStr = sb.toString();
		}

		return purChaseStr;
	}

}

/*
 * Renders promotions and cost agreements as cards and tracks which detail rows the user ticks.
 * getView fills each card's header and rebuilds its container with one row per sub-good, present
 * or agreement detail, each built by setValue. Tapping a row toggles a "type-id" key in selecteds,
 * where type 0 is a promotion row and 1 is a cost-agreement detail, then redraws the list so the
 * tick is read back from that map. getRealSelecteds maps the stored keys back to objects in
 * dataList through findSelectObjects.
 */
package com.calnoren.saas.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.pojo.server.BaseSelectGoods;
import com.calnoren.saas.pojo.server.CostAgreement;
import com.calnoren.saas.pojo.server.CostAgreementDetail;
import com.calnoren.saas.pojo.server.GoodsPresent;
import com.calnoren.saas.pojo.server.PromotionGoods;
import com.calnoren.saas.pojo.server.SubGoods;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class SelectPresentGoodsAdaptor extends BaseAdapter {

	private Context context;	
	private List<BaseSelectGoods> dataList;
	/**
	 * Reassigned on every getView call, so it holds the item last bound rather than any fixed row.
	 */
	BaseSelectGoods goods;
	ViewHolder viewHolder; 
	
	/**
	 * Rebuilt from selecteds on each getRealSelecteds call, so a list stored through
	 * setRealSelecteds is replaced on the next read.
	 */
	private List<Object> realSelecteds;
	
	/**
	 * Keys are "type-lid" strings, and the adapter itself stores only null values, so key presence
	 * alone marks a row as ticked; insertion order sets the order of getRealSelecteds results.
	 */
	private LinkedHashMap<String, Object> selecteds;

	// Getter and Setter
	public LinkedHashMap<String, Object> getSelecteds() {
		return selecteds;
	}

	public void setSelecteds(LinkedHashMap<String, Object> selecteds) {
		this.selecteds = selecteds;
	}
	
	public List<BaseSelectGoods> getDataList() {
		return dataList;
	}

	public void setDataList(List<BaseSelectGoods> dataList) {
		this.dataList = dataList;
	}

	// 1.构造方法
	public SelectPresentGoodsAdaptor(Context context, List<BaseSelectGoods> dataList) {
		this.context = context;
		this.dataList = dataList;
		selecteds = new LinkedHashMap<String, Object>();
	}

	// 2.重载方法
	public int getCount() {
		if (dataList == null) {
			return 0;
		}
		return dataList.size();
	}

	@Override
	public BaseSelectGoods getItem(int position) {
		if (dataList == null) {
			return null;
		}
		return this.dataList.get(position);
	}

	/**
	 * Recomputes the list from the current keys before returning it, so the result reflects every
	 * toggle made so far.
	 */
	public List<Object> getRealSelecteds() {
		findSelectObjects();
		return realSelecteds;
	}

	public void setRealSelecteds(List<Object> realSelecteds) {
		this.realSelecteds = realSelecteds;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// 缓存机制  ==>  减少findViewById 次数 
		if(convertView==null){
			// 3.初始化,加载一个个view
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context)
					.inflate(R.layout.list_present_goods_item_frame, parent,false);
			viewHolder.tvType = (TextView) convertView.findViewById(R.id.tvType);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			viewHolder.llContainer = (LinearLayout) convertView.findViewById(R.id.llContainer);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		Long lid = (long) position;
		this.goods = getItem(position);
		// Cleared before adding rows because a recycled convertView still holds the rows of the
		// item it showed before.
		viewHolder.llContainer.removeAllViews();
		
		// Compares exact classes, so a subclass of PromotionGoods or CostAgreement matches neither
		// branch and gets no rows.
		if (this.goods.getClass().equals(PromotionGoods.class) ){
			//返回赠品明细
			PromotionGoods goot = (PromotionGoods)goods;		
			viewHolder.tvType.setText(R.string.msg_present);
			viewHolder.tvName.setText(goot.getName());
			
			List<SubGoods> agreements = goot.getGoodsList();
			if (agreements != null && agreements.size()>0){
				for (int i=0;i<agreements.size();i++){
					SubGoods agreement = agreements.get(i);
							
					// Quantity text is the formatted quantity followed directly by the unit name,
					// e.g. a quantity formatted as "3" with unit "box" gives "3box".
					String leftQuantity = Utils.formatQuantity(agreement.getQuantity())+agreement.getCurrUnitName();
					// Sub-goods are keyed by their promotion id rather than an id of their own, so
					// all rows sharing a promotion id share one key and tick or untick together;
					// the empty occupied quantity hides the occupy label.
					View view = setValue(0, agreement.getPromotionId(), agreement.getGoodsName(), leftQuantity, Utils.formatMoneyByCutZero_4Decimal(agreement.getSalePrice()),"");
					viewHolder.llContainer.addView(view);
				}
			}
			
			List<GoodsPresent> agreements2 = goot.getGoodsPresentsList();
			if (agreements2 != null && agreements2.size()>0){
				for (int i=0;i<agreements2.size();i++){
					GoodsPresent agreement = agreements2.get(i);
							
					String leftQuantity = Utils.formatQuantity(agreement.getQuantity())+agreement.getCurrUnitName();
					// Presents use the same promotion-id key as that promotion's sub-goods and
					// show a fixed present label in the price column.
					View view = setValue(0, agreement.getPromotionId(), agreement.getGoodsName(), leftQuantity, context.getString(R.string.msg_present_single),"");
					viewHolder.llContainer.addView(view);
				}
			}
		} else if (this.goods.getClass().equals(CostAgreement.class) ){
			//返回费用协议
			CostAgreement goot = (CostAgreement)goods;		
			viewHolder.tvType.setText(R.string.msg_cost);
			viewHolder.tvName.setText(goot.getCostTypeName());
			
			List<CostAgreementDetail> agreements = goot.getDetails();
			if (agreements != null && agreements.size()>0){
				for (int i=0;i<agreements.size();i++){
					CostAgreementDetail agreement = agreements.get(i);
							
					String leftQuantity = agreement.getLeftQuantityStr();
					View view = null;
					// A positive month count fills the price column with the number plus a month
					// suffix, e.g. month 3 shows "3" and the suffix; zero or less leaves it blank.
					if (agreement.getMonth().intValue() > 0){	//按月
						String month = agreement.getMonth().toString()+context.getString(R.string.text_sale_trend_chart_type_month);
						// Cost rows use type 1 and the detail's own lid, so each detail toggles on
						// its own.
						view = setValue(1, agreement.getLid(), agreement.getGoodsName(), leftQuantity, month, agreement.getOccupiedQuantity());
					}else{
						view = setValue(1, agreement.getLid(), agreement.getGoodsName(), leftQuantity, "", agreement.getOccupiedQuantity());
					}
					viewHolder.llContainer.addView(view);
				}
			}
		}

		return convertView;
	}

		
	/**
	 * 设置item的值
	 * @param goodsName 商品
	 * @param quantity 数量
	 * @param price 单价
	 * @return
	 */
	private View setValue(final int type, Long lid, String goodsName, String quantity, 
			String price,final String occupiedQuantity) {
		View v = LayoutInflater.from(context).inflate(R.layout.list_present_goods_item, null);
		v.setBackgroundResource(R.color.light_yellow);
		// Type and lid ride on the row as tags so the click listener reads them back from the
		// tapped view.
		v.setTag(R.id.SELE_TYPE, type);
		v.setTag(R.id.SELECTED_TYPE, lid);
		final TextView tv_name = (TextView) v.findViewById(R.id.tv_name);
		TextView tv_count = (TextView) v.findViewById(R.id.tv_quantity);
		final TextView tv_order_occupy = (TextView) v.findViewById(R.id.tv_order_occupy);
		TextView tv_price = (TextView) v.findViewById(R.id.tv_price);
		final ImageView iv_selected = (ImageView) v.findViewById(R.id.iv_selected);

		tv_name.setText(goodsName);
		tv_count.setText(quantity);
		tv_price.setText(price);

		// 选择
		if (selecteds.containsKey(String.valueOf(type)+"-"+lid)) {
			iv_selected.setVisibility(View.VISIBLE);
		} else {
			iv_selected.setVisibility(View.INVISIBLE);
		}

		//显示选中在订单中已占有的费用协议数量
		if (StringUtils.isNotEmpty(occupiedQuantity)){
			tv_order_occupy.setText(context.getString(R.string.order_occupy, occupiedQuantity));
			tv_order_occupy.setVisibility(View.VISIBLE);
		}
		else{
			tv_order_occupy.setVisibility(View.GONE);
		}
		
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int type = (Integer)v.getTag(R.id.SELE_TYPE);
				Long lid = (Long)v.getTag(R.id.SELECTED_TYPE);
				// An existing key is removed and a missing one is added with a null value.
				if (selecteds.containsKey(String.valueOf(type)+"-"+lid)) {
					selecteds.remove(String.valueOf(type)+"-"+lid);
				} else {
					selecteds.put(String.valueOf(type)+"-"+lid, null);
				}
				// Redrawing makes getView rebuild every row, which re-reads selecteds to set each
				// tick.
				notifyDataSetChanged();
			}
		});
		return v;
	}

	//找出用户选择的所有对象列表
	private void findSelectObjects(){
		this.realSelecteds = new ArrayList<Object>();
		for (String key : selecteds.keySet()) {
			String[] keys = key.split("-");
			int type = Integer.parseInt(keys[0]);
			Long id = Long.parseLong(keys[1]);
			
			boolean exists = false;
			for (int i = 0; i < this.dataList.size(); i++) {
				// Stops the scan at the first item holding the id, so each key adds at most one
				// object.
				if (exists){
					break;
				}
				if (type == 0 && this.dataList.get(i).getClass().equals(PromotionGoods.class)){
					PromotionGoods agreement = (PromotionGoods)this.dataList.get(i);
					List<SubGoods> agreements = agreement.getGoodsList();
					if (agreements != null){
						for (int j = 0; j < agreements.size(); j++) {
							if (agreements.get(j).getPromotionId().equals(id)){
								this.realSelecteds.add(agreement);
								exists = true;
								break;
							}
						}						
					}
					List<GoodsPresent> presents = agreement.getGoodsPresentsList();
					// Presents are searched only when no sub-good matched, so one key never adds
					// the same promotion twice.
					if (!exists && presents != null){
						for (int j = 0; j < presents.size(); j++) {
							if (id.equals(presents.get(j).getPromotionId())){
								this.realSelecteds.add(agreement);
								exists = true;
								break;
							}
						}
					}
				}
				else if (type == 1 && this.dataList.get(i).getClass().equals(CostAgreement.class)){
					CostAgreement agreement = (CostAgreement)this.dataList.get(i);
					List<CostAgreementDetail> agreements = agreement.getDetails();
					if (agreements != null){
						for (int j = 0; j < agreements.size(); j++) {
							if (agreements.get(j).getLid().equals(id)){
								this.realSelecteds.add(agreements.get(j));
								exists = true;
								break;
							}
						}						
					}
				}
			}
		}		
	}
	
	private class ViewHolder {
		public TextView tvType;
		public TextView tvName;
		public LinearLayout llContainer;
	}
	
	public long getItemId(int position) {
		return position;
	}

}

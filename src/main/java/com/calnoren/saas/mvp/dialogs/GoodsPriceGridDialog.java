/*
 * Shows a list of price items passed in the arguments and reports the row the user taps. initData
 * copies the list into priceItems and builds the adapter on it, and initViewData attaches that
 * adapter to the ListView. A tap sends the row's view and item to the listener without closing the
 * dialog, and every dismissal sends a call with a null view.
 */
package com.calnoren.saas.mvp.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calnoren.saas.R;
import com.calnoren.saas.mvp.IBaseAdapter;
import com.calnoren.saas.mvp.IBaseFragmentDialog;
import com.calnoren.saas.mvp.IHodlerHelper;
import com.calnoren.saas.mvp.OnIViewClickListener;
import com.calnoren.saas.service.SaleBillService;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择商品单价
 */
public class GoodsPriceGridDialog extends IBaseFragmentDialog
{

	private OnIViewClickListener onIViewClickListener;

	private ListView lv_add_goods_price;

	private GoodsPriceGridAdapter adapter;

	private List<SaleBillService.PriceItem> priceItems;

	/**
	 * Argument key under which the caller stores a Serializable list of PriceItem.
	 */
	public static final String OBJECTS = "OBJECTS";

	@Override
	protected int getLayoutResourceId()
	{
		return R.layout.dialog_add_goods_select_price_lv;
	}

	@Override
	protected void initData(Bundle bundle)
	{
		// Starts as an empty list, so missing arguments or a missing entry produce an empty list
		// rather than a null.
		priceItems = new ArrayList<>();
		Bundle args = getArguments();
		if (args != null)
		{
			// Unchecked cast; a value of another type under OBJECTS fails here.
			List<SaleBillService.PriceItem> objs = (List<SaleBillService.PriceItem>) args.getSerializable(OBJECTS);
			if (objs != null)
			{
				priceItems.addAll(objs);
			}
		}

		// The adapter is given the same list instance that the click handler reads, so a row's
		// position indexes priceItems directly.
		adapter = new GoodsPriceGridAdapter(mContext, priceItems, R.layout.dialog_add_goods_select_price_lv_item);
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		super.onDismiss(dialog);
		if (onIViewClickListener != null)
		{
			onIViewClickListener.onIViewClick(null);
		}
	}

	@Override
	protected void initView(View view)
	{
		setNavTitle(R.string.title_dialog_selectprice);

		lv_add_goods_price = (ListView) view.findViewById(R.id.lv_add_goods_price);
	}

	@Override
	protected void initViewData()
	{
		lv_add_goods_price.setAdapter(adapter);
		backUp.setVisibility(View.GONE);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void initListener()
	{
		lv_add_goods_price.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				if (onIViewClickListener != null)
				{
					// The dialog stays open, and closing it later sends onIViewClick(null) as
					// well.
					onIViewClickListener.onIViewClick(view, priceItems.get(position));
				}
			}
		});
	}

	public void setOnIViewClickListener(OnIViewClickListener onIViewClickListener)
	{
		this.onIViewClickListener = onIViewClickListener;
	}

	public class GoodsPriceGridAdapter extends IBaseAdapter<SaleBillService.PriceItem>
	{

		public GoodsPriceGridAdapter(Context mContext, List<SaleBillService.PriceItem> mList, int itemLayoutID)
		{
			super(mContext, mList, itemLayoutID);
		}

		@Override
		public void convert(final IHodlerHelper helper, View v, final SaleBillService.PriceItem item, final int position)
		{
			// Null entries are skipped, so the row keeps whatever text its layout already has.
			if (item == null) return;

			helper.setText(R.id.tv_name, item.getName());
			helper.setText(R.id.tv_amount, item.getAmountStrByUnit());
		}
	}

}

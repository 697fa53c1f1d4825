/*
 * Shows the same price-item picker in a RecyclerView on BaseDialogFragment, with the items read
 * from the "data" argument. initParams builds the adapter, wires the back key and the fl_content
 * tap to onBackListener, then fills the rows. Every close path shown here calls dismiss, which
 * also notifies the optional OnDismissListener.
 */
package com.calnoren.saas.mvp.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sum.adapter.RecyclerAdapter;
import com.sum.adapter.RecyclerDataHolder;
import com.sum.adapter.RecyclerViewHolder;
import com.sum.library.app.BaseDialogFragment;
import com.calnoren.saas.R;
import com.calnoren.saas.mvp.OnIViewClickListener;
import com.calnoren.saas.service.SaleBillService;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择商品单价
 */
public class GoodsPriceGridDialog2 extends BaseDialogFragment
{

	private OnIViewClickListener onIViewClickListener;

	protected RecyclerView mRecyclerView;
	protected RecyclerAdapter mAdapter;
	private List<SaleBillService.PriceItem> priceItems;
	private OnDismissListener onDismissListener;

	/**
	 * Runs super.dismiss before the dismiss listener, so the listener is told after the dialog has
	 * been asked to close.
	 */
	@Override
	public void dismiss()
	{
		super.dismiss();
		if (onDismissListener != null)
		{
			onDismissListener.onDismiss();
		}
	}

	public void setOnDismissListener(OnDismissListener onDismissListener)
	{
		this.onDismissListener = onDismissListener;
	}

	@Override
	protected void initParams(View rootView)
	{
		mAdapter = new RecyclerAdapter();
		mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
		mRecyclerView.setAdapter(mAdapter);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
		mRecyclerView.setHasFixedSize(false);
		// A tap on the fl_content area counts the same as the back key.
		rootView.findViewById(R.id.fl_content).setOnClickListener(v -> onBackListener());
		getDialog().setOnKeyListener((dialog, keyCode, event) -> {
			if (keyCode == KeyEvent.KEYCODE_BACK)
			{
				onBackListener();
				// BACK is consumed and onBackListener dismisses the dialog itself.
				return true;
			}
			return false;
		});
		// An empty or missing "data" list produces no rows rather than a null.
		priceItems = new ArrayList<>();
		Bundle args = getArguments();
		if (args != null)
		{
			List<SaleBillService.PriceItem> objs = (List<SaleBillService.PriceItem>) args.getSerializable("data");
			if (objs != null)
			{
				priceItems.addAll(objs);
			}
		}
		setData();
	}

	/**
	 * Reports a null view to mean nothing was picked, then closes.
	 */
	protected void onBackListener()
	{
		if (onIViewClickListener != null)
		{
			onIViewClickListener.onIViewClick(null);
		}
		dismiss();
	}

	private void setData()
	{
		List<RecyclerDataHolder> holders = new ArrayList<>();
		for (SaleBillService.PriceItem item : priceItems)
		{
			holders.add(new PriceRecyclerDataHolder(item));
		}
		// Each holder wraps one PriceItem in list order, so the rows keep the order of the
		// argument list.
		mAdapter.setDataHolders(holders);
	}

	public void setOnIViewClickListener(OnIViewClickListener onIViewClickListener)
	{
		this.onIViewClickListener = onIViewClickListener;
	}

	private class PriceRecyclerDataHolder extends RecyclerDataHolder<SaleBillService.PriceItem>
	{

		private PriceRecyclerDataHolder(SaleBillService.PriceItem dataObj)
		{
			super(dataObj);
		}

		@Override
		protected RecyclerView.ViewHolder onCreateViewHolder(View itemView, int viewType)
		{
			return new RecyclerViewHolder(itemView);
		}

		@Override
		protected void onBindViewHolder(int position, RecyclerView.ViewHolder holder, SaleBillService.PriceItem item)
		{
			if (item == null) return;
			TextView tv_name = (TextView) holder.itemView.findViewById(R.id.tv_name);
			TextView tv_amount = (TextView) holder.itemView.findViewById(R.id.tv_amount);
			tv_name.setText(item.getName());
			tv_amount.setText(item.getAmountStrByUnit());
			// The click listener is set again on every bind and captures that row's item. It
			// reports the item first and then dismisses, so onDismiss fires after onIViewClick.
			holder.itemView.setOnClickListener(v -> {
				if (onIViewClickListener != null)
				{
					onIViewClickListener.onIViewClick(v, item);
				}
				GoodsPriceGridDialog2.this.dismiss();
			});
		}

		@Override
		protected int getItemViewLayoutId()
		{
			return R.layout.dialog_add_goods_select_price_lv_item;
		}
	}

	@Override
	protected int getDialogShowAnimation()
	{
		return 0;
	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.dialog_add_goods_select_price_lv2;
	}

	public interface OnDismissListener
	{
		void onDismiss();
	}
}

/*
 * Lets the user choose a production-date rule for a goods line (one of three option strings from
 * msg_specify_productdate_1/_2/_3), an optional accept-adjust flag, and an eight-character
 * year+month+day value. initData reads the starting state from the arguments, initViewData turns
 * it into button highlights and date fields, and onClick changes the same fields as the user taps.
 * The fields specifyDateOpt, acceptAdjust, isAcceptDiaoji and specifyDateValue are shared by all
 * of these. Confirm sends the selection to the OnIViewClickListener, and dismissing sends it again
 * with a null view.
 */
package com.calnoren.saas.mvp.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.MyHandler;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.ViewUtils;
import com.calnoren.saas.mvp.IBaseFragmentDialog;
import com.calnoren.saas.mvp.OnIViewClickListener;

import java.util.Date;

public class AddGoodsSpecifyProductDateDialog extends IBaseFragmentDialog implements View.OnClickListener
{
	private OnIViewClickListener onIViewClickListener;

	private TextView tv_zuixinriqi, tv_dayudengyu, tv_xiaoyudengyu;

	private View tv_confirm, tv_cancel, layout_accept, v_point, layout_viewstock, layout_product_date, layout_select_date_1;

	private boolean isAcceptDiaoji;

	/**
	 * Null while the _3 option is selected, otherwise 0 or 1 to match isAcceptDiaoji.
	 */
	private Integer acceptAdjust;

	private String specifyDateOpt;; // 指定生产日期选项 [大于等于,小于等于,最新日期]

	/**
	 * Either null (for the _3 option) or the year, month and day field texts joined with no
	 * separator, so a 4-digit year with 2-digit month and day gives 8 characters.
	 */
	private String specifyDateValue = null;

	/**
	 * Read once in initListener, so it only has an effect if it is set before that runs.
	 */
	private boolean isOpenFromAddGoodsSpecifDialog;

	private TextView tv_year_1, tv_month_1, tv_day_1;

	public void setOpenFromAddGoodsSpecifDialog(boolean isOpenFromAddGoodsSpecifDialog)
	{
		this.isOpenFromAddGoodsSpecifDialog = isOpenFromAddGoodsSpecifDialog;
	}

	@Override
	protected int getLayoutResourceId()
	{
		return R.layout.dialog_add_goods_specify_productdate;
	}

	@Override
	protected void initData(Bundle bundle)
	{
		Bundle args = getArguments();
		// getInt boxes its default of 0, so acceptAdjust is never null when this method finishes.
		this.acceptAdjust = args.getInt("acceptAdjust", 0);
		this.specifyDateOpt = args.getString("specifyDateOpt", null);
		this.specifyDateValue = args.getString("specifyDateValue", null);
	}

	@Override
	protected void initView(View view)
	{
		setNavTitle("指定生产日期");

		layout_product_date = getView(R.id.layout_product_date);
		tv_dayudengyu = (TextView) getView(R.id.tv_dayudengyu);
		tv_xiaoyudengyu = (TextView) getView(R.id.tv_xiaoyudengyu);
		tv_zuixinriqi = (TextView) getView(R.id.tv_zuixinriqi);
		tv_confirm = getView(R.id.tv_confirm);
		tv_cancel = getView(R.id.tv_cancel);
		layout_accept = getView(R.id.layout_accept);
		layout_select_date_1 = getView(R.id.layout_select_date_1);
		layout_viewstock = getView(R.id.layout_viewstock); // 查看商品库存
		v_point = getView(R.id.v_point);

		tv_year_1 = (TextView) getView(R.id.tv_year_1);
		tv_month_1 = (TextView) getView(R.id.tv_month_1);
		tv_day_1 = (TextView) getView(R.id.tv_day_1);
	}

	@Override
	protected void initViewData()
	{
		backUp.setVisibility(View.GONE);
		// 初始化年月日显示
		String[] dateStr = Utils.getTodayDate2().split("-");
		tv_year_1.setText(dateStr[0]);
		tv_month_1.setText(dateStr[1]);
		tv_day_1.setText(dateStr[2]);

		// With no option passed in, the _2 option is chosen by default, the accept flag is off,
		// and the value is taken from today's fields.
		if (StringUtils.isEmpty(specifyDateOpt))
		{
			specifyDateOpt = getString(R.string.msg_specify_productdate_2);
			updateSelectDateType(tv_xiaoyudengyu);
			acceptAdjust = 0;
			specifyDateValue = tv_year_1.getText().toString() + tv_month_1.getText().toString() + tv_day_1.getText().toString();
		}
		else if (specifyDateOpt.contains(getString(R.string.msg_specify_productdate_3)))
		{
			acceptAdjust = null;
			specifyDateValue = null;
			updateSelectDateType(tv_zuixinriqi); // 如果选择最新日期，则清空
			layout_accept.setVisibility(View.GONE); // 最新日期隐藏接受调剂
		}
		else
		{
			if (specifyDateOpt.contains(getString(R.string.msg_specify_productdate_1)))
			{
				updateSelectDateType(tv_dayudengyu);
			}
			else
			{
				updateSelectDateType(tv_xiaoyudengyu);
			}

			// 处理接受调剂
			if (acceptAdjust != null && acceptAdjust == 0)
			{
				this.v_point.setVisibility(View.GONE);

			}
			else
			{
				this.v_point.setVisibility(View.VISIBLE);
				isAcceptDiaoji = true;
			}

			// Only an 8-character value is split into fields, taking 4, 2 and 2 characters. Any
			// other length leaves today's date showing.
			if (StringUtils.isNotEmpty(specifyDateValue) && specifyDateValue.length() == 8)
			{
				tv_year_1.setText(specifyDateValue.substring(0, 4));
				tv_month_1.setText(specifyDateValue.substring(4, 6));
				tv_day_1.setText(specifyDateValue.substring(6));
			}
		}
	}

	@Override
	protected void initListener()
	{
		tv_dayudengyu.setOnClickListener(this);
		tv_xiaoyudengyu.setOnClickListener(this);
		tv_zuixinriqi.setOnClickListener(this);
		tv_confirm.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);
		layout_accept.setOnClickListener(this);
		layout_viewstock.setOnClickListener(this);
		layout_select_date_1.setOnClickListener(this);

		// Returning true from the key listener consumes BACK, so the dialog can then only be
		// closed through cancel or an explicit dismiss.
		if (isOpenFromAddGoodsSpecifDialog)
		{
			getDialog().setOnKeyListener(new DialogInterface.OnKeyListener()
			{
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
				{
					if (keyCode == KeyEvent.KEYCODE_BACK)
					{
						// 拦截返回键，不处理
						return true;
					}
					return false;
				}
			});
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.tv_dayudengyu: // [大于等于]
			specifyDateOpt = getString(R.string.msg_specify_productdate_1);
			updateSelectDateType(v);
			// Makes the accept row visible again after the _3 option hid it, and restores the
			// previous toggle state.
			showAcceptRow();
			break;
		case R.id.tv_xiaoyudengyu: // [小于等于]
			specifyDateOpt = getString(R.string.msg_specify_productdate_2);
			updateSelectDateType(v);
			showAcceptRow();
			break;
		case R.id.tv_zuixinriqi: // [最新日期]
			specifyDateOpt = getString(R.string.msg_specify_productdate_3);
			acceptAdjust = null;
			specifyDateValue = null;
			updateSelectDateType(v);
			layout_accept.setVisibility(View.GONE); // 最新日期隐藏接受调剂
			break;
		case R.id.layout_accept: // [接受调剂]
			// Flips the toggle, then keeps the dot's visibility and acceptAdjust (1 when on, 0
			// when off) in step with the new flag.
			isAcceptDiaoji = !isAcceptDiaoji;
			if (isAcceptDiaoji)
			{
				this.v_point.setVisibility(View.VISIBLE);
			}
			else
			{
				this.v_point.setVisibility(View.GONE);
			}

			if (isAcceptDiaoji)
			{
				acceptAdjust = 1;
			}
			else
			{
				acceptAdjust = 0;
			}

			break;
		case R.id.tv_confirm:
			// Confirm sends the selection to the listener but does not dismiss the dialog.
			if (StringUtils.isEmpty(specifyDateOpt))
			{
				showToast(getString(R.string.msg_query_seletate));
				return;
			}

			// The date is rebuilt from the shown fields, except for the latest-date option, which
			// keeps its null value.
			if (!specifyDateOpt.contains(getString(R.string.msg_specify_productdate_3)))
			{
				specifyDateValue = tv_year_1.getText().toString() + tv_month_1.getText().toString() + tv_day_1.getText().toString();
			}

			if (onIViewClickListener != null)
			{
				onIViewClickListener.onIViewClick(v, specifyDateOpt, acceptAdjust, specifyDateValue);
			}
			break;
		case R.id.layout_select_date_1:
			ViewUtils.showDatePickerDialog(mContext, new MyHandler()
			{
				@Override
				public void onHandleMessage(Message msg)
				{
					// The handler acts only on what == 1, and msg.obj is expected to be a
					// yyyy-MM-dd string.
					if (msg.what == 1)
					{// 确认
						String dateStr = (String) msg.obj;
						if (StringUtils.isNotEmpty(dateStr))
						{
							Date dateI = Utils.parseDateFormat(dateStr, "yyyy-MM-dd");
							// If today comes before the picked date, the pick is rejected with a
							// toast and the fields keep their old values.
							if (Utils.getTodayDate().before(dateI))
							{
								showToast(getString(R.string.msg_query_startdate2));
							}
							else
							{
								String[] dateStrs = dateStr.split("-");
								tv_year_1.setText(dateStrs[0]);
								tv_month_1.setText(dateStrs[1]);
								tv_day_1.setText(dateStrs[2]);
							}
						}
					}
				}
			});
			break;
		case R.id.layout_viewstock: // 查看库存
			if (onIViewClickListener != null)
			{
				onIViewClickListener.onIViewClick(v);
			}
			break;
		case R.id.tv_cancel:
			dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * Shared by the _1 and _2 buttons so that switching between options keeps the user's earlier
	 * accept choice.
	 */
	private void showAcceptRow()
	{
		layout_accept.setVisibility(View.VISIBLE);
		v_point.setVisibility(isAcceptDiaoji ? View.VISIBLE : View.GONE);
		acceptAdjust = isAcceptDiaoji ? 1 : 0;
	}

	/**
	 * specifyDateOpt must already hold the new option, because visibility is decided from it and
	 * not from v. The date row appears only on exact equality with _1 or _2, while initViewData
	 * matches options with contains.
	 */
	private void updateSelectDateType(View v)
	{
		if (StringUtils.isNotEmpty(specifyDateOpt) && (specifyDateOpt.equals(getString(R.string.msg_specify_productdate_1)) || specifyDateOpt.equals(getString(R.string.msg_specify_productdate_2))))
		{
			layout_product_date.setVisibility(View.VISIBLE);
		}
		else
		{
			layout_product_date.setVisibility(View.GONE);
		}

		// All three buttons are reset before one is highlighted, so exactly one stays highlighted
		// when v is one of them.
		tv_dayudengyu.setTextColor(ContextCompat.getColor(mContext, R.color.black));
		tv_xiaoyudengyu.setTextColor(ContextCompat.getColor(mContext, R.color.black));
		tv_zuixinriqi.setTextColor(ContextCompat.getColor(mContext, R.color.black));

		tv_dayudengyu.setBackgroundResource(R.drawable.shape_roundrect_linegray_bgwhite);
		tv_xiaoyudengyu.setBackgroundResource(R.drawable.shape_roundrect_linegray_bgwhite);
		tv_zuixinriqi.setBackgroundResource(R.drawable.shape_roundrect_linegray_bgwhite);

		switch (v.getId())
		{
		case R.id.tv_dayudengyu: // [大于等于]
			tv_dayudengyu.setTextColor(ContextCompat.getColor(mContext, R.color.color_00B6FF));
			tv_dayudengyu.setBackgroundResource(R.drawable.shape_roundrect_lineblue_bgwhite);
			break;
		case R.id.tv_xiaoyudengyu: // [小于等于]
			tv_xiaoyudengyu.setTextColor(ContextCompat.getColor(mContext, R.color.color_00B6FF));
			tv_xiaoyudengyu.setBackgroundResource(R.drawable.shape_roundrect_lineblue_bgwhite);
			break;
		case R.id.tv_zuixinriqi: // [最新日期]
			tv_zuixinriqi.setTextColor(ContextCompat.getColor(mContext, R.color.color_00B6FF));
			tv_zuixinriqi.setBackgroundResource(R.drawable.shape_roundrect_lineblue_bgwhite);
			break;
		}
	}

	// 当window消失的时候自动回调
	@Override
	public void onDismiss(DialogInterface dialog)
	{
		super.onDismiss(dialog);
		if (onIViewClickListener != null)
		{
			// The accept value is taken from isAcceptDiaoji here, so 0 or 1 is reported even when
			// acceptAdjust is null for the _3 option.
			onIViewClickListener.onIViewClick(null, specifyDateOpt, isAcceptDiaoji ? 1 : 0, specifyDateValue);
		}
	}

	public void setOnIViewClickListener(OnIViewClickListener onIViewClickListener)
	{
		this.onIViewClickListener = onIViewClickListener;
	}

}

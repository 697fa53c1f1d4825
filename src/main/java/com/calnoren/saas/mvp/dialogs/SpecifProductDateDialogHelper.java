/*
 * Wires a "specify production date" row inside a caller's view. The row is shown or hidden from a
 * sale-bill config, and the chosen option, date value and acceptAdjust are kept as tags on
 * tv_specify_date. The clear control wipes those tags and reports TYPE_CLEAR. Tapping the row
 * opens AddGoodsSpecifyProductDateDialog seeded from the tags; its confirm writes the new values
 * back and reports TYPE_CONFIRM, and its view-stock button loads warehouse stock and opens a stock
 * screen. The specifProductDateDialog field is shared across all of this and keeps one dialog open
 * at a time.
 */
package com.calnoren.saas.mvp.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.mvp.OnIViewClickCallBackListener;
import com.calnoren.saas.mvp.OnIViewClickListener;
import com.calnoren.saas.mvp.OnPresenterCallBackListener;
import com.calnoren.saas.mvp.addgoods.AddGoodsModeImpl;
import com.calnoren.saas.service.SaleBillService;
import com.calnoren.saas.ui.SpecifyProductDateStockActivity;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SpecifProductDateDialogHelper {

	public static final int TYPE_CLEAR = 1;
	public static final int TYPE_CONFIRM = 2;
	private AddGoodsSpecifyProductDateDialog specifProductDateDialog;
	/**
	 * 创建 选择生产日期 Dialog 界面
	 */
	public void createSpecifProductDateDailog(int billType,
			final String warehouseId, final BaseActivity baseActivity,
			String specifyDateOpt, String specifyDateValue,
			Integer acceptAdjust,
			final Long viewStockGoodsId, View view, final OnIViewClickCallBackListener callBackListener) {
		// Without a callback or a goods id, nothing is set up, not even click listeners.
		if (callBackListener == null || viewStockGoodsId == null) {
			return;
		}
		// An empty warehouseId is passed as null.
		boolean isShowSpecifyDateConfig = SaleBillService.getInstance().isShowSpecifyDateConfig(billType,
				StringUtils.isNotEmpty(warehouseId) ? Long.valueOf(warehouseId) : null);

		// Every view below is looked up in the passed view and must exist there, or the later
		// calls throw.
		final View iv_clear = view.findViewById(R.id.iv_clear);
		final View layout_specifydate_clear = view.findViewById(R.id.layout_specifydate_clear);

		View layoutSpecifyProductDate = view.findViewById(R.id.layout_specify_productdate);
		View layoutSpecifyDate = view.findViewById(R.id.layout_specifydate);
		final TextView tv_specify_date = (TextView) view.findViewById(R.id.tv_specify_date);
		if (isShowSpecifyDateConfig) {
			layoutSpecifyProductDate.setVisibility(View.VISIBLE);
			if (StringUtils.isNotEmpty(specifyDateOpt)) {
				// The option that equals msg_specify_productdate_3 carries no date, so only its
				// text and acceptAdjust are stored.
				if (specifyDateOpt.equals(baseActivity.getString(R.string.msg_specify_productdate_3))) {
					tv_specify_date.setText(specifyDateOpt);
					tv_specify_date.setTag(R.id.TAG_specifyDateOpt, specifyDateOpt);
					tv_specify_date.setTag(R.id.TAG_specifyDateValue, null);
					tv_specify_date.setTag(R.id.TAG_acceptAdjust, acceptAdjust);
				} else {
					// Any other option needs specifyDateValue of at least six characters, split by
					// position: "12345678" gives year "1234", month "56", day "78", shown as opt +
					// "1234/56/78" and stored back as "12345678".
					String year = specifyDateValue.substring(0, 4);
					String mounth = specifyDateValue.substring(4, 6);
					String day = specifyDateValue.substring(6);
					tv_specify_date.setText(specifyDateOpt + year + "/"
							+ mounth + "/" + day);
					tv_specify_date.setTag(R.id.TAG_specifyDateOpt, specifyDateOpt);
					tv_specify_date.setTag(R.id.TAG_specifyDateValue, year + mounth + day);
					tv_specify_date.setTag(R.id.TAG_acceptAdjust, acceptAdjust);
					iv_clear.setVisibility(View.VISIBLE);
					layout_specifydate_clear.setVisibility(View.VISIBLE);
				}
			} else {
				tv_specify_date.setText(R.string.msg_specify_productdate_0);
				tv_specify_date.setTag(R.id.TAG_specifyDateOpt, null);
				tv_specify_date.setTag(R.id.TAG_specifyDateValue, null);
				tv_specify_date.setTag(R.id.TAG_acceptAdjust, null);
				iv_clear.setVisibility(View.GONE);
				layout_specifydate_clear.setVisibility(View.GONE);
			}
		} else {
			// When hidden, the tags are left as they were, but both click listeners below are
			// still attached.
			layoutSpecifyProductDate.setVisibility(View.GONE);
		}
        
        //清除
        layout_specifydate_clear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
				// The tags are cleared before the callback, so the next dialog opened from this
				// row starts from its defaults.
				tv_specify_date.setTag(R.id.TAG_specifyDateOpt, null);
				tv_specify_date.setTag(R.id.TAG_specifyDateValue, null);
				tv_specify_date.setTag(R.id.TAG_acceptAdjust, null);
                callBackListener.onIViewClick(TYPE_CLEAR);

                tv_specify_date.setText(R.string.msg_specify_productdate_0);
                iv_clear.setVisibility(View.GONE);
                layout_specifydate_clear.setVisibility(View.GONE);
            }
        });
        
		/**
		 * 时间选择
		 */
		layoutSpecifyDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The field is set only here and cleared only when the dialog reports a null view,
				// so repeated taps cannot stack dialogs.
				if (specifProductDateDialog != null) {
					return;
				}
				specifProductDateDialog = new AddGoodsSpecifyProductDateDialog();
				Bundle bundle = new Bundle();
				// A null tag is passed as a null extra, so the dialog opens on its default.
				bundle.putString("specifyDateOpt", (String) tv_specify_date.getTag(R.id.TAG_specifyDateOpt));
				bundle.putString("specifyDateValue", tv_specify_date.getTag(R.id.TAG_specifyDateValue) == null?null:(String)tv_specify_date.getTag(R.id.TAG_specifyDateValue));
				// A missing acceptAdjust is passed as -1, since a Bundle int cannot hold null.
				bundle.putInt("acceptAdjust", tv_specify_date.getTag(R.id.TAG_acceptAdjust) == null?-1:(Integer)tv_specify_date.getTag(R.id.TAG_acceptAdjust));
				specifProductDateDialog.setArguments(bundle);
				FragmentManager fm = baseActivity.getSupportFragmentManager();
				FragmentTransaction transaction = fm.beginTransaction();
				transaction.add(specifProductDateDialog, AddGoodsSpecifyProductDateDialog.class.getSimpleName());
				// Allows the add even after the activity's state was saved, at the cost of that
				// add possibly being lost.
				transaction.commitAllowingStateLoss();
				specifProductDateDialog
						.setOnIViewClickListener(new OnIViewClickListener() {
							@Override
							public void onIViewClick(View view, Object... object) {
								// A null view is the dialog's signal that it has closed, which
								// frees the guard above.
								if (view == null) {
									specifProductDateDialog = null;
									return;
								}
								switch (view.getId()) {
								case R.id.tv_confirm:
									// The dialog sends option, acceptAdjust and date string in
									// this order.
									String specifyDateOpt = (String) object[0];
									Integer acceptAdjust = (Integer) object[1];
									String specifyDate = (String) object[2];
									String date = null;
									// If the option is empty, the date stays null and the text is
									// set to null, yet the clear controls are still shown.
									if (StringUtils.isNotEmpty(specifyDateOpt)) {
										// Options containing "最新" have no date, so acceptAdjust
										// and the date are nulled before they are stored and
										// reported.
										if (specifyDateOpt.contains("最新")) {
											date = specifyDateOpt;
											acceptAdjust = null;
											specifyDate = null;
										} else {
											String specifyDate2 = (String) object[2];
											date = specifyDateOpt + (specifyDate2
													.substring(0, 4) + "/"
													+ specifyDate2.substring(4, 6) + "/"
													+ specifyDate2.substring(6));
										}
									}
									tv_specify_date.setText(date);
									iv_clear.setVisibility(View.VISIBLE);
									layout_specifydate_clear.setVisibility(View.VISIBLE);
									
									tv_specify_date.setTag(R.id.TAG_specifyDateValue, specifyDate);
									tv_specify_date.setTag(R.id.TAG_specifyDateOpt, specifyDateOpt);
									tv_specify_date.setTag(R.id.TAG_acceptAdjust, acceptAdjust);

									// The caller receives the values after that nulling, the same
									// ones just written to the tags.
									callBackListener.onIViewClick(TYPE_CONFIRM, specifyDateOpt, acceptAdjust, specifyDate);
									if (specifProductDateDialog != null) {
										specifProductDateDialog.dismiss();
									}
									break;
								case R.id.layout_viewstock:
									// 查看库存点击事件
									Map<String, Object> params = new TreeMap<>();
									// The TreeMap keeps the parameter keys sorted; warehouseId
									// goes in as the raw String here, unlike the Long used for the
									// config check.
									params.put("cid", AppCache.getInstance().getUser().getCid());
									params.put("goodsId", viewStockGoodsId);
									params.put("warehouseId", warehouseId);
									baseActivity.showProgressDialog();
									new AddGoodsModeImpl().getGoodsStocksFromWMS(params, new OnPresenterCallBackListener() {

										@Override
										public void onStateSuccess(int state, Object... object) {
											baseActivity.dismissProgressDialog();
											// State 1001 is treated as a message result whose
											// first element is shown as a toast; any other success
											// state carries the stock list first.
											if(state == 1001){
												baseActivity.showToast(object[0].toString());
												return;
											}
											List<?> wMSStockList = (List<?>) object[0];
											Intent intent = new Intent(baseActivity, SpecifyProductDateStockActivity.class);
											Bundle bundle = new Bundle();
											// The list is cast to Serializable to fit the Bundle,
											// so the list object returned must actually be
											// serializable.
											bundle.putSerializable(SpecifyProductDateStockActivity.OBJECTS, (Serializable) wMSStockList);
											intent.putExtras(bundle);
											baseActivity.startActivity(intent);
										}

										@Override
										public void onStateFail(int state, Object... object) {
											// On failure the progress dialog is closed and the
											// first element is shown as the error text.
											baseActivity.dismissProgressDialog();
											baseActivity.showToast(object[0].toString());
										}
									});
									break;
								}
							}
						});
			}
		});
	}
}

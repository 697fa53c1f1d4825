package com.calnoren.saas.ui;

import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.adaptor.SaleBillAdaptor;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.CommonHandler;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.mvp.bill.pushbill.PushBillContract;
import com.calnoren.saas.pojo.server.SaleBill;
import com.calnoren.saas.pojo.server.SaleBillDetail;
import com.calnoren.saas.pojo.server.UnitPrice;
import com.calnoren.saas.service.BillService;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PushBillDetailActivity extends BaseActivity implements View.OnClickListener
		, PushBillContract.View
{
	private List<SaleBillDetail> listSaleBillDetails;

	private SaleBillAdaptor adapter;
	private int billType = Constants.BillType.PUSH.getValue();

	// 记录物料商品Id
	private List<Long> materialGoodIds = new ArrayList<>();




	// 单独查询物料商品价格（现场查询服务器）
	private void doLoadMaterialGoodsPrice()
	{
		// With no material goods recorded, no server price request is made.
		if (materialGoodIds == null || materialGoodIds.isEmpty())
		{
			return;
		}

		BillService.getInstance().getPriceForSelectedGoodsMapOnLine(getConsumerId(), materialGoodIds, getPriceType(),
				BillService.getInstance().getDocTypeFromBillType(billType), new CommonHandler()
				{
					@Override
					public void handleMessage(Message msg)
					{
						super.handleMessage(msg);
						switch (msg.what)
						{
							case 6000:
								Map<String, UnitPrice> priceMap = (Map<String, UnitPrice>) msg.obj;
								for (SaleBillDetail detail : listSaleBillDetails)
								{
									if (detail.isMaterial())
									{
										// Prices are keyed by goods id as a string; material lines
										// whose id is absent from the map keep their current
										// values.
										if (priceMap.containsKey(String.valueOf(detail.getGoodsId())))
										{
											UnitPrice unitPrice = priceMap.get(String.valueOf(detail.getGoodsId()));
											Double price = null;
											Double guidePrice = null;
											Double amount = null;
											if (unitPrice != null)
											{
												// The unit id prefix picks the price tier: B base, P
												// package, M mid. Any other prefix leaves both
												// prices null, and those nulls are still written to
												// the line.
												if (detail.getCurrUnitId().startsWith("B"))
												{
													price = unitPrice.getBaseGoodsPrice();
													guidePrice = unitPrice.getBaseGuidePrice();
												}
												else if (detail.getCurrUnitId().startsWith("P"))
												{
													price = unitPrice.getPkgGoodsPrice();
													guidePrice = unitPrice.getPkgGuidePrice();
												}
												else if (detail.getCurrUnitId().startsWith("M"))
												{
													price = unitPrice.getMidGoodsPrice();
													guidePrice = unitPrice.getMidGuidePrice();
												}
											}
											// Without a price the subtotal is set to null rather
											// than zero.
											if (price != null)
											{
												amount = Utils.multiply(price, detail.getQuantity());
											}
											detail.setOrigPrice(price);
											detail.setRealPrice(price);
											detail.setGuidePrice(guidePrice);
											detail.setPriceDiscountRate();
											detail.setSubAmount(amount);
											insertOrReplaceSaleBillDetail(detail);
										}
									}
									adapter.notifyDataSetChanged();
									countAmmount();
									insertOrReplaceSaleBill();

								}
								break;
						}
					}
				}
		);
	}


	/**
	 * Accepts an optional leading minus, so negative prices can be typed.
	 */
	private static class NegativePriceWatcher implements TextWatcher
	{
		private EditText mEditText;
		private String regex = "^(\\-\\d+\\.?\\d*)|(\\d+\\.?\\d*)$";
		private String start_regex = "^\\-|\\d$";

		public NegativePriceWatcher(EditText editText)
		{
			this.mEditText = editText;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int before, int count)
		{

		}

		@Override
		public void onTextChanged(CharSequence charSequence, int start, int before, int count)
		{
			String price = mEditText.getText().toString().toString();
			if (StringUtils.isNotEmpty(price))
			{

				if (StringUtils.isNotEmpty(price))
				{
					// A lone "-" or a single digit is left alone, so typing "-5" can start with
					// "-".
					if (price.matches(start_regex))
					{
						return;
					}
					if (!price.matches(regex))
					{
						// Drops the last typed character, e.g. "12.3a" becomes "12.3". setText
						// fires this watcher again on the shortened text.
						String nextP = price.substring(0, price.length() - 1);
						mEditText.setText(nextP);
					}
					else
					{
						// Keeps the cursor at the end after valid input.
						mEditText.setSelection(price.length());
					}
				}
			}

		}

		@Override
		public void afterTextChanged(Editable editable)
		{

		}
	}

	interface HandlePice
	{
		void onHandle();
	}

	@Override
	public void startNewActivityForResult(Object o)
	{

	}

	@Override
	public void startNewActivity(int i, Object o)
	{

	}

	@Override
	public void updateDeliverMan(SaleBill saleBill)
	{

	}
}

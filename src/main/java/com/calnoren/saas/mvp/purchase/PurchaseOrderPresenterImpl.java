/*
 * Backs the purchase-order screen by passing view requests to a PurchaseOrderModelImpl and turning
 * the integer flags in its OnPresenterCallBackListener callbacks into view calls: tips, loading
 * state, list refreshes and navigation. Most methods first fill the cached view reference from
 * getView(), and the anonymous callbacks later use that same field. Price lookup is the exception:
 * it posts straight through HttpUtils and fills unit-specific prices into detail lines. Adding
 * details also expands each master good into extra material lines, and detachView unbinds the view
 * before releasing the model.
 */
package com.calnoren.saas.mvp.purchase;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calnoren.common.utils.NumberUtils;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.MainApplication;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.okhttp.AbstractResult;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.mvp.IMVPBasePresenter;
import com.calnoren.saas.mvp.OnPresenterCallBackListener;
import com.calnoren.saas.pojo.server.Account;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.pojo.server.MaterialGoodsWithFactor;
import com.calnoren.saas.pojo.server.PurchaseBill;
import com.calnoren.saas.pojo.server.PurchaseBillDetail;
import com.calnoren.saas.service.SaleBillService;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;

/**
 * 进货单
 */
public class PurchaseOrderPresenterImpl extends
		IMVPBasePresenter<PurchaseOrderContract.PurchaseOrderView> implements
		PurchaseOrderContract.PurchaseOrderPresenter {

	/**
	 * Model used by every data method here; it is released through onDestory when the view
	 * detaches.
	 */
	private PurchaseOrderModelImpl modelImpl = new PurchaseOrderModelImpl();
	/**
	 * Filled lazily from getView() by most methods so the anonymous callbacks below can reach the
	 * view through this field.
	 */
	private PurchaseOrderContract.PurchaseOrderView mPurchaseOrderView;

	/**
	 * @despriction 加载供应商账户余额
	 */
	@Override
	public void loadSupplierAccount(Long supplierId) {
		if (mPurchaseOrderView == null) {
			mPurchaseOrderView = getView();
		}

		// A null or zero supplier clears the account area without making any request.
		if (supplierId == null || supplierId == 0) {
			mPurchaseOrderView.updateTopViewAccount(null);
		} else {
			modelImpl.requestSupplierMoreId(new OnPresenterCallBackListener() {
				@Override
				public void onStateSuccess(int flag, Object... args) {
					// On success, flag 1001 means args[0] is a message; any other flag passes
					// args[0] on as the account data.
					if (flag == 1001) {
						mPurchaseOrderView.showTips(args[0].toString());
					} else {
						mPurchaseOrderView.updateTopViewAccount(args[0]);
					}
				}

				@Override
				public void onStateFail(int flag, Object... args) {
					mPurchaseOrderView.hideLoading();
					// On failure, only flag 0 carries a message to show; other flags are silent.
					if (flag == 0) {
						mPurchaseOrderView.showTips(args[0].toString());
					}
				}
			}, supplierId);
		}
	}

	/**
	 * @despriction 获取供应商信息。
	 */
	@Override
	public void loadSupplierList() {
		if (mPurchaseOrderView == null) {
			mPurchaseOrderView = getView();
		}
		// Loading is shown before the request and hidden in both the success and failure
		// callbacks.
		mPurchaseOrderView.showLoading();
		modelImpl.requestSupplierList(new OnPresenterCallBackListener() {
			@Override
			public void onStateSuccess(int flag, Object... args) {
				mPurchaseOrderView.hideLoading();
				if (flag == 1001) {
					mPurchaseOrderView.showTips(args[0].toString());
				} else {
					// args[0] is cast to Serializable so the supplier list can be handed to the
					// next activity.
					mPurchaseOrderView.startNewActivityForResult((Serializable) args[0]);
				}
			}

			@Override
			public void onStateFail(int flag, Object... args) {
				mPurchaseOrderView.hideLoading();
				if (flag == 0) {
					mPurchaseOrderView.showTips(args[0].toString());
				}
			}
		});
	}

	@Override
	public void loadWareHouseList(String supplierName) {
		if (mPurchaseOrderView == null) {
			mPurchaseOrderView = getView();
		}
		modelImpl.requestWareHouseList(supplierName, new OnPresenterCallBackListener() {
			@Override
			public void onStateSuccess(int flag, Object... args) {
				// Flags 0 and 1001 both carry a message; any other flag carries the warehouse list
				// for the dialog.
				if (flag == 0) {
					mPurchaseOrderView.showTips(args[0].toString());
				} else if (flag == 1001) {
					mPurchaseOrderView.showTips(args[0].toString());
				} else {
					mPurchaseOrderView.showWarehousesDialog((List) args[0]);
				}
			}

			@Override
			public void onStateFail(int flag, Object... args) {
				if (flag == 0) {
					mPurchaseOrderView.showTips(args[0].toString());
				}
			}
		});
	}

	/**
	 * @despriction 进货单提交到服务器。
	 */
	@Override
	public void submitPurchaseBillToServer(PurchaseBill bill) {
		if (mPurchaseOrderView == null) {
			mPurchaseOrderView = getView();
		}

		mPurchaseOrderView.showLoading();
		modelImpl.postPurchaseBillToServer(bill, new OnPresenterCallBackListener() {
			@Override
			public void onStateSuccess(int flag, Object... args) {
				mPurchaseOrderView.hideLoading();
				// Flag 0 carries an error message; any other flag carries the bill as saved by the
				// server.
				if (flag == 0) {
					mPurchaseOrderView.showTips(args[0].toString());
				} else {
					mPurchaseOrderView.updateViewsDataAfterSubmitSuccess((PurchaseBill) args[0]);
				}
			}

			@Override
			public void onStateFail(int flag, Object... args) {
				mPurchaseOrderView.hideLoading();
				if (flag == 0) {
					mPurchaseOrderView.showTips(args[0].toString());
				}
			}

			@Override
			public void onResponseAfter(Object... args) {
				mPurchaseOrderView.hideLoading();
				mPurchaseOrderView.startNewActivity(1, args[0]);
			}
		});
	}

	/**
	 * 为价格为空的商品明细，按供应商从服务器加载进货价。
	 */
	@Override
	public void loadGoodPrice(String supplierId, List<PurchaseBillDetail> detailss) {
		if (mPurchaseOrderView == null) {
			mPurchaseOrderView = getView();
		}

		// Works on a copy so that dropping priced lines leaves the caller's list intact; the copy
		// still holds the same detail objects.
		List<PurchaseBillDetail> details = new ArrayList<PurchaseBillDetail>(detailss);
		List<PurchaseBillDetail> pick = new ArrayList<PurchaseBillDetail>();
		// Collects every line that already has a real price, so only lines priced null are left to
		// look up; with three lines and two priced, one remains.
		for (PurchaseBillDetail d : details) {
			if (d.getRealPrice() != null) {
				pick.add(d);
			}
		}
		details.removeAll(pick);

		StringBuilder goodIds = new StringBuilder();
		// With nothing to look up, an empty input is reported differently from one where every
		// line is priced, and the method returns before loading is shown.
		if (0 == details.size()) {
			if (detailss.size() == 0) {
				mPurchaseOrderView.updateGoodPriceResult("请添加商品", null);
			} else {
				mPurchaseOrderView.updateGoodPriceResult("没有价格为空的商品", null);
			}
			return;
		}
		// Ids are joined with a trailing comma, for example "12,15,".
		for (PurchaseBillDetail d : details) {
			goodIds.append(d.getGoodsId()).append(",");
		}

		mPurchaseOrderView.showLoading();
		// TreeMap keeps the form fields sorted by key name.
		Map<String, String> map = new TreeMap<String, String>();
		map.put("supplierId", supplierId);
		map.put("goodIds", goodIds.toString());

		HttpUtils.post(Api.ACTION.GET_GOODSPURCHASEPRICE, map, new AbstractResult(MainApplication.getContext()) {

			@Override
			public void onFailure(Call call, Exception e) {
				// A network failure is reported as "加载失败" with a null list.
				mPurchaseOrderView.updateGoodPriceResult("加载失败", null);
			}

			@Override
			public void onResponse(ResultRsp resultRsp) {
				// Only a successful result with retData is parsed, into a map from goods id to a
				// map of price key to value.
				if (resultRsp.isResult() && resultRsp.getRetData() != null) {
					// goodId , key
					Map<String, Map<String, Double>> data = new Gson().fromJson(resultRsp.getRetData().toString(),
							new TypeToken<Map<String, Map<String, Double>>>() {
							}.getType());
					// Each unpriced line is filled in place, so the objects in the caller's list
					// change as well; the view then receives only these lines.
					for (PurchaseBillDetail d : details) {
						setGoodPrice(d, data);
					}
					mPurchaseOrderView.updateGoodPriceResult(null, details);
				} else {
					mPurchaseOrderView.updateGoodPriceResult("加载失败", null);
				}
			}
		});
	}

	/**
	 * Picks a price pair by the first letter of the current unit id: M uses the mid keys, P the
	 * pkg keys, B the base keys. A line with an empty unit id, or with no purchase price under its
	 * key, keeps its null real price. Exceptions are printed and swallowed, so one bad line does
	 * not stop the others.
	 */
	private void setGoodPrice(PurchaseBillDetail d, Map<String, Map<String, Double>> data) {
		try {
			// 设置价格
			String currUnitId = d.getCurrUnitId();
			if (TextUtils.isEmpty(currUnitId)) {
				return;
			}
			// Concatenation turns the Long id into the map's string key; a null id becomes "null"
			// and finds no entry.
			String goodId = d.getGoodsId() + "";
			if (currUnitId.startsWith("M")) {
				// 设置中包进货价、商品建议售价
				Map<String, Double> map = data.get(goodId);
				if (map != null && map.get("midPurchase") != null) {
					d.setRealPrice(map.get("midPurchase"));
					d.setGuidePrice(map.get("midGuidePrice"));
				}
			} else if (currUnitId.startsWith("P")) {
				// 设置大包进货价、商品建议售价
				Map<String, Double> map = data.get(goodId);
				if (map != null && map.get("pkgPurchase") != null) {
					d.setRealPrice(map.get("pkgPurchase"));
					d.setGuidePrice(map.get("pkgGuidePrice"));
				}
			} else if (currUnitId.startsWith("B")) {
				// 设置小包进货价、商品建议售价
				Map<String, Double> map = data.get(goodId);
				if (map != null && map.get("basePurchase") != null) {
					d.setRealPrice(map.get("basePurchase"));
					d.setGuidePrice(map.get("baseGuidePrice"));
				}
			}

			// 设置折扣率
			d.setPriceDiscountRate();
			// 设置金额
			if (d.getRealPrice() != null && d.getQuantity() != null) {
				// Sub-amount is real price times quantity, rounded half-up to two places: 3.335 ×
				// 2 = 6.67, and 1.005 × 3 = 3.015 becomes 3.02. It is skipped when either value is
				// null.
				d.setSubAmount(Utils.toBigDecimal(d.getRealPrice()).multiply(Utils.toBigDecimal(d.getQuantity()))
						.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 同步进货单。
	 */
	@Override
	public void syncPurchaseBill(PurchaseBill bill) {
		if (mPurchaseOrderView == null) {
			mPurchaseOrderView = getView();
		}
		mPurchaseOrderView.showLoading();
		modelImpl.syncPurchaseBill(bill, new OnPresenterCallBackListener() {

			@Override
			public void onStateSuccess(int flag, Object... args) {
				mPurchaseOrderView.hideLoading();
				// Flag 0 carries a message; any other flag counts as a completed sync.
				if (flag == 0) {
					mPurchaseOrderView.showTips(args[0].toString());
				} else {
					mPurchaseOrderView.onSyncSuccess();
				}
			}

			@Override
			public void onStateFail(int flag, Object... args) {
				mPurchaseOrderView.hideLoading();
				if (flag == 0) {
					mPurchaseOrderView.showTips(args[0].toString());
				}
			}

			@Override
			public void onResponseAfter(Object... args) {
				mPurchaseOrderView.hideLoading();
			}
		});
	}

	/**
	 * 审核进货单。开启严格生产日期时，先检查需要生产日期的商品是否已填写。
	 */
	@Override
	public void apprvoePurchaseBill(PurchaseBill bill) {
		if (mPurchaseOrderView == null) {
			mPurchaseOrderView = getView();
		}

		// The production-date check runs only when strict dates are enabled and the bill has
		// details.
		if (SaleBillService.isOpenAllBillStrictDate() && bill != null && bill.getDetails() != null
				&& !bill.getDetails().isEmpty()) {
			for (PurchaseBillDetail detail : bill.getDetails()) {
				// The first line marked "1" with no production date shows a tip and stops approval
				// before loading or any request.
				if (("1".equals(detail.getProductionDateState()))
						&& StringUtils.isEmpty(detail.getProductionDate())) {
					mPurchaseOrderView.showTips(detail.getGoodsName() + "生产日不能为空");
					return;
				}
			}
		}
		mPurchaseOrderView.showLoading();
		modelImpl.approvePurchaseBill(bill, new OnPresenterCallBackListener() {

			@Override
			public void onStateSuccess(int flag, Object... args) {
				mPurchaseOrderView.hideLoading();
				// Flag 0 carries a message; any other flag reports approval success.
				if (flag == 0) {
					mPurchaseOrderView.showTips(args[0].toString());
				} else {
					mPurchaseOrderView.onApproveSuccess();
				}
			}

			@Override
			public void onStateFail(int flag, Object... args) {
				mPurchaseOrderView.hideLoading();
				if (flag == 0) {
					mPurchaseOrderView.showTips(args[0].toString());
				}
			}

			@Override
			public void onResponseAfter(Object... args) {
				mPurchaseOrderView.hideLoading();
			}

		});
	}

	/**
	 * @despriction 加载草稿进货单。
	 * @return PurchaseBill
	 */
	@Override
	public PurchaseBill loadDraftBill(int billType) {
		// Returns whatever draft the model reads from the local database.
		return modelImpl.getDraftBillFromDB();
	}

	@Override
	public PurchaseBill loadByLid(Long lid) {
		return modelImpl.getDraftByLidFromDB(lid);
	}

	/**
	 * @despriction 根据账户和商品明细计算底部结算金额。
	 */
	@Override
	public void calculateStatisDatas(PurchaseBill bill) {
		if (mPurchaseOrderView == null) {
			mPurchaseOrderView = getView();
		}
		modelImpl.updateStatistAmountToInitState(bill, new OnPresenterCallBackListener() {

			@Override
			public void onStateSuccess(int flag, Object... args) {
				// args[0] becomes a string or null, args[1] is parsed as a double with 0.0 when
				// null, and args[2] is the account.
				mPurchaseOrderView.resetViewStatistDatas(args[0] == null ? null : args[0].toString(),
						args[1] == null ? 0.0d : Double.valueOf(args[1].toString()), (Account) args[2]);
			}

			@Override
			public void onStateFail(int flag, Object... args) {
				// On failure the footer is reset to no text, zero and no account.
				mPurchaseOrderView.resetViewStatistDatas(null, 0.0d, null);
			}
		});
	}

	@Override
	public void redFlushPurchaseBill(final int dashType, boolean permission, String remark,
			final PurchaseBill purchaseBill) {
		if (mPurchaseOrderView == null) {
			mPurchaseOrderView = getView();
		}

		// The activity goes to the model along with the bill. Status 1000 shows a message; 1002
		// copies the bill locally and then opens activity type 2. Every outcome, success or
		// failure, finishes this page.
		modelImpl.requestRedDashBill(mPurchaseOrderView.getActivity(), dashType, permission, remark, purchaseBill,
				new OnPresenterCallBackListener() {
					@Override
					public void onStateSuccess(int status, Object... objects) {
						mPurchaseOrderView.hideLoading();
						if (status == 1000) {
							mPurchaseOrderView.showTips(objects[0].toString());
						}
						if (status == 1002) {
							modelImpl.copyOnRedDashed(purchaseBill);
							mPurchaseOrderView.startNewActivity(2, null);
						}
						mPurchaseOrderView.onFinishThis(); // 销毁本页面。
					}

					@Override
					public void onStateFail(int status, Object... objects) {
						mPurchaseOrderView.hideLoading();
						if (status == 0) {
							mPurchaseOrderView.showTips(objects[0].toString());
						}
						mPurchaseOrderView.onFinishThis(); // 销毁本页面。
					}
				});
	}

	@Override
	public Account loadCashAccount() {
		return modelImpl.getCashDefaultAccount();
	}

	@Override
	public PurchaseBill initNewBill(int billType) {
		return modelImpl.getNewBill(billType);
	}

	@Override
	public long insertOrReplace(PurchaseBill bill) {
		return modelImpl.insertOrReplace(bill);
	}

	@Override
	public long insertOrReplaceBillDetail(PurchaseBillDetail detail) {
		return modelImpl.insertOrReplaceDetail(detail);
	}

	@Override
	public void deletePurchaseDetailByLid(List<PurchaseBillDetail> details, PurchaseBillDetail detail) {
		// The row is deleted from storage by lid first, then a copy without it is sent to the
		// view; remove drops only the first element equal to detail.
		modelImpl.deletePurchaseDetailByLid(detail.getLid());

		List<PurchaseBillDetail> newdetails = new ArrayList<PurchaseBillDetail>();
		newdetails.addAll(details);
		newdetails.remove(detail);
		if (mPurchaseOrderView == null) {
			mPurchaseOrderView = getView();
		}
		mPurchaseOrderView.updateListAdapterAndBtmStatis(newdetails, 1);
	}

	@Override
	public void updatePurchaseDetail(List<PurchaseBillDetail> details, PurchaseBillDetail detail) {
		// Rebuilds the list in order, putting the given instance wherever an element equals it;
		// because each add(i) lands at the end, positions are kept, so [A, B', C] with B becomes
		// [A, B, C].
		List<PurchaseBillDetail> newdetails = new ArrayList<PurchaseBillDetail>();
		for (int i = 0; i < details.size(); i++) {
			PurchaseBillDetail temp = details.get(i);
			if (temp.equals(detail)) {
				newdetails.add(i, detail);
			} else {
				newdetails.add(i, temp);
			}
		}

		if (mPurchaseOrderView == null) {
			mPurchaseOrderView = getView();
		}
		mPurchaseOrderView.updateListAdapterAndBtmStatis(newdetails, 1);
	}

	@Override
	public void addPurchaseDetailList(String supplierId, List<PurchaseBillDetail> detailList) {
		if (mPurchaseOrderView == null) {
			mPurchaseOrderView = getView();
		}

		// Each detail is followed by its generated material lines, giving for example A, A's
		// materials, B.
		if (detailList != null && detailList.size() > 0) {
			List<PurchaseBillDetail> allPurchaseBillDetail = new ArrayList<PurchaseBillDetail>();
			boolean isMaster = false; // 主从商品price要统一加载，所以定一个isMaster变量
			for (PurchaseBillDetail detail : detailList) {
				allPurchaseBillDetail.add(detail);
				List<PurchaseBillDetail> materialDetails = createMaterialPurchaseBill(detail);

				if (materialDetails != null && materialDetails.size() > 0) {
					isMaster = true;
					allPurchaseBillDetail.addAll(materialDetails);
				}
			}
			mPurchaseOrderView.updateListAdapterAndBtmStatis(allPurchaseBillDetail, 0);
			// Prices are fetched only when some material line was added, and loadGoodPrice then
			// looks up only the lines still priced null.
			if (isMaster) {
				loadGoodPrice(supplierId, allPurchaseBillDetail);
			}
		} else {
			// A null or empty list is passed to the view unchanged.
			mPurchaseOrderView.updateListAdapterAndBtmStatis(detailList, 0);
		}
	}

	@Override
	public void clearPurchaseBillData(PurchaseBill bill) {
		// Details are removed from storage, then the view gets a fresh empty list in mode 1.
		modelImpl.deletePurchaseDetails(bill);
		if (mPurchaseOrderView == null) {
			mPurchaseOrderView = getView();
		}
		mPurchaseOrderView.updateListAdapterAndBtmStatis(new ArrayList<PurchaseBillDetail>(), 1);
	}

	@Override
	public void copyPurchaseBillData(PurchaseBill bill) {
		if (mPurchaseOrderView == null) {
			mPurchaseOrderView = getView();
		}

		mPurchaseOrderView.showLoading();
		modelImpl.copyPurchaseBill(bill, new OnPresenterCallBackListener() {
			@Override
			public void onStateSuccess(int status, Object... objects) {
				mPurchaseOrderView.hideLoading();

				// Status 1000 shows a message and 1002 opens activity type 2; either way this page
				// is finished afterwards.
				if (status == 1000) {
					mPurchaseOrderView.showTips(objects[0].toString());
				}
				if (status == 1002) {
					mPurchaseOrderView.startNewActivity(2, null);
				}
				mPurchaseOrderView.onFinishThis(); // 销毁本页面。
			}

			@Override
			public void onStateFail(int status, Object... objects) {
				mPurchaseOrderView.hideLoading();
				if (status == 0) {
					mPurchaseOrderView.showTips(objects[0].toString());
				}
				mPurchaseOrderView.onFinishThis(); // 销毁本页面。
			}
		});
	}

	@Override
	public PurchaseBill dealAccountsData(PurchaseBill purchaseBill) {
		return modelImpl.resetAccountsData(purchaseBill);
	}

	@Override
	public List<Goods> loadGoodsBy(String keyword) {
		return modelImpl.loadGoodFromDBByLikeName(keyword);
	}

	@Override
	public String loadFooterViewStatiDataByCalcu(List<PurchaseBillDetail> gridData) {
		return modelImpl.getQuantityStatist(gridData);
	}

	@Override
	public boolean isBillStateError(PurchaseBill purchaseBill) {
		return modelImpl.isBillStateError(purchaseBill);
	}

	@Override
	public List<Account> loadPayAccounts(String quickStr) {
		return modelImpl.getPayAccounts(quickStr);
	}

	/**
	 * @despriction 解绑视图，并释放模型中的资源。
	 */
	@Override
	public void detachView() {
		// The base class unbinds first, then the model releases its resources.
		super.detachView();
		modelImpl.onDestory();
	}

	/**
	 * @despriction 生成主从商品
	 * @param d
	 */
	private List<PurchaseBillDetail> createMaterialPurchaseBill(PurchaseBillDetail d) {
		// Stays null when d is null or the goods has no materials, so callers check for both null
		// and empty.
		List<PurchaseBillDetail> resultList = null;
		if (d != null) {
			Long goodsId = d.getGoodsId();
			Long warehouseId = d.getWarehouseId();
			// Planned quantity in base units is quantity times the current unit factor; for
			// example 3 × 12 gives 36.
			BigDecimal detailPlanQuantity = BigDecimal.valueOf(d.getQuantity())
					.multiply(BigDecimal.valueOf(d.getCurrUnitFactor()));

			List<MaterialGoodsWithFactor> materialGoodsList = modelImpl.getMaterialGoods(goodsId);
			if (materialGoodsList != null && !materialGoodsList.isEmpty()) {
				resultList = new ArrayList<>();
				PurchaseBillDetail materialPurchaseDetail;
				for (MaterialGoodsWithFactor materialGoods : materialGoodsList) {
					// Every material line gets the master line's warehouse and the same planned
					// quantity.
					materialPurchaseDetail = createPurchaseBillDetail(materialGoods, detailPlanQuantity.doubleValue(),
							warehouseId);
					resultList.add(materialPurchaseDetail);
				}
			}
		}
		return resultList;
	}

	/**
	 * Builds a material line in its base unit with factor 1, inout flag 1 and type 0. No real
	 * price is set, so loadGoodPrice treats the line as unpriced.
	 */
	private PurchaseBillDetail createPurchaseBillDetail(MaterialGoodsWithFactor goodsFactor,
			double detailPlanQuantity, Long warehouseId) {
		Goods good = goodsFactor.getGoodInfo();
		PurchaseBillDetail newPurchaseBillDetail = new PurchaseBillDetail();
		newPurchaseBillDetail.setWarehouseId(warehouseId);
		newPurchaseBillDetail.setCid(good.getCid());
		newPurchaseBillDetail.setInoutFlag(1);
		newPurchaseBillDetail.setGoodsId(good.getId());
		newPurchaseBillDetail.setGoodsName(good.getName());
		newPurchaseBillDetail.setCurrUnitFactorName(good.getUnitFactorName());
		newPurchaseBillDetail.setCostPrice(good.getCostPrice());
		newPurchaseBillDetail.setBarcode(good.getBaseBarcode());
		newPurchaseBillDetail.setProductionDateState(String.valueOf(good.getProductionDateState()));
		newPurchaseBillDetail.setProductionDate(good.getDisPlayProductDate());
		newPurchaseBillDetail.setType(0);
		newPurchaseBillDetail.setBaseUnitName(good.getBaseUnitName());
		// Quantity is planned × material factor ÷ main factor, kept to four places half-even and
		// then passed through NumberUtils.ceilDouble; for example 36 × 2 ÷ 3 gives 24.0000.
		newPurchaseBillDetail.setQuantity(NumberUtils.ceilDouble(BigDecimal.valueOf(detailPlanQuantity)
					.multiply(BigDecimal.valueOf(goodsFactor.getMaterialGoodsFactor()))
					.divide(BigDecimal.valueOf(goodsFactor.getMainGoodsFactor()), 4, BigDecimal.ROUND_HALF_EVEN)
					.doubleValue()));
		// The unit id is the base unit's, so setGoodPrice reads it by that id's first letter.
		newPurchaseBillDetail.setCurrUnitId(good.getBaseUnitId());
		newPurchaseBillDetail.setCurrUnitName(good.getBaseUnitName());
		newPurchaseBillDetail.setCurrUnitFactor(1d);
		newPurchaseBillDetail.setSalePrice(good.getBaseWholesale());
		return newPurchaseBillDetail;
	}
}

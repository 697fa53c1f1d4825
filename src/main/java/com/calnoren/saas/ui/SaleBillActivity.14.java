package com.calnoren.saas.ui;

import android.view.View;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.dao.SalePromotionDetailDao;
import com.calnoren.saas.mvp.bill.salebill.SaleBillContract;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.pojo.server.SaleBillDetail;
import com.calnoren.saas.pojo.server.SalePromotionDetail;
import com.calnoren.saas.service.TopGoodsCacheManager;

public class SaleBillActivity extends BaseActivity implements
		View.OnClickListener, SaleBillContract.View,SaleBillContract.IShareView{

	private SaleBillContract.PresenterInterface mPresenter;

	private int billType = -1;

	private SalePromotionDetailDao salePromotionDetailDao;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		clearUnApproveDetailS();
		unRegisterRefreshPreOrderEvent();
		// Keyed by bill type, which stays -1 until set.
		TopGoodsCacheManager.getInstance().remove(Constants.getType(billType));
	}


	/**
	 * 转换Goods实体类为SaleBillDetail实体类
	 * @param goods
	 * @param mDetaile
	 */
	private void changeGoodsToSaleBillDetail(Goods goods,SaleBillDetail mDetaile){
		mDetaile.productionDateSource = goods.productionDateSource;
		mDetaile.setParentId(goods.getParentId());
	}


	/**
	 * 转换Goods实体类为SaleBillDetail实体类
	 * @param goods
	 * @param mDetaile
	 */
	private void changeGoodsToSaleBillDetail(Goods goods,SaleBillDetail mDetaile, String msu, String mu, String bu){
		// An empty string becomes null, so that unit is skipped below; any other text must parse
		// as a number or Double.parseDouble throws.
		changeGoodsToSaleBillDetail(goods, mDetaile,
				StringUtils.isEmpty(msu) ? null : Double.parseDouble(msu),
				StringUtils.isEmpty(mu) ? null : Double.parseDouble(mu),
				StringUtils.isEmpty(bu) ? null : Double.parseDouble(bu));
	}


	/**
	 * 转换Goods实体类为SaleBillDetail实体类
	 */
	private void changeGoodsToSaleBillDetail(Goods goods, SaleBillDetail mDetaile, Double msu, Double mu, Double bu) {
		changeGoodsToSaleBillDetail(goods, mDetaile);

		Double baseDiscount;
		Double midDiscount;
		Double pkgDiscount;
		Double baseGuidePrice;
		Double midGuidePrice;
		Double pkgGuidePrice;
		pkgDiscount = goods.getPkgDiscount();
		midDiscount = goods.getMidDiscount();
		baseDiscount = goods.getBaseDiscount();

		pkgGuidePrice = goods.getPkgGuidePrice();
		midGuidePrice = goods.getMidGuidePrice();
		baseGuidePrice = goods.getBaseGuidePrice();
		// Each unit sets discount and guide price only when it is the current unit and its value
		// is non-null. If unit ids coincide, the later check wins, so base overrides mid and pkg.
		// With no match, both fields keep their old values.
		if (mDetaile.getCurrUnitId() != null && mDetaile.getCurrUnitId().equals(goods.getPkgUnitId())) {
			if (msu != null) {
				mDetaile.setPriceDiscountRate(pkgDiscount);
				mDetaile.setGuidePrice(pkgGuidePrice);
			}
		}
		if (mDetaile.getCurrUnitId() != null && mDetaile.getCurrUnitId().equals(goods.getMidUnitId())) {
			if ( mu != null) {
				mDetaile.setPriceDiscountRate(midDiscount);
				mDetaile.setGuidePrice(midGuidePrice);
			}
		}
		if (mDetaile.getCurrUnitId() != null && mDetaile.getCurrUnitId().equals(goods.getBaseUnitId())) {
			if (bu != null) {
				mDetaile.setPriceDiscountRate(baseDiscount);
				mDetaile.setGuidePrice(baseGuidePrice);
			}
		}
	}

	/**
	 * 处理特价
	 * @param goods
	 * @param mDetail
	 */
	private void dealSpecialPrice(Goods goods, SaleBillDetail mDetail) {
		Goods.SpecialPriceBean specialPriceBean = goods.getSpecialPriceBean();
		if (goods.isSpecialPrice() && specialPriceBean != null && !goods.isBack()) {
			// Keeps the price from before the special price, and only on non-return lines.
			mDetail.setOrigPrice(mDetail.getRealPrice());
			insertNewSpecialPricePromotion(mDetail, specialPriceBean);
			// Saved after the attachment number and original price are set, so the stored row
			// carries both.
			insertOrReplaceSaleBillDetail(mDetail);
		}
	}


	/**
	 * 生成新的特殊价格促销
	 * @param mDetaile
	 * @param specialPriceBean
	 */
	private void insertNewSpecialPricePromotion(SaleBillDetail mDetaile, Goods.SpecialPriceBean specialPriceBean){
		// One attachment number ties the detail to its promotion row.
		Long detailAttachmentNum = mPresenter.getNewDetailAttachmentNum();
		mDetaile.setDetailAttachmentNum(detailAttachmentNum);

		SalePromotionDetail promotionDetail = new SalePromotionDetail();
		promotionDetail.setDetailAttachmentNum(detailAttachmentNum);
		promotionDetail.setBillId(mDetaile.getId());
		promotionDetail.setBillNo(mDetaile.getBillNo());
		promotionDetail.setIsPromotion(1);
		// Sequence is one more than the stored maximum, or 1 when no promotion row has a sequence
		// yet; the maximum is read twice.
		promotionDetail.setPromotionSeq(salePromotionDetailDao.getMaxPromotionSeq() != null ? 1l + salePromotionDetailDao.getMaxPromotionSeq() : 1l);
		promotionDetail.setPromotionId(specialPriceBean.promotionId);
		promotionDetail.setPromotionGoodsId(specialPriceBean.promotionGoodsId);
		promotionDetail.setPromotionName(specialPriceBean.promotionName);
		promotionDetail.setPromotionType(specialPriceBean.promotionType);

		insertOrReplaceSalePromotionDetail(promotionDetail);

		mDetaile.setpDetail(promotionDetail);
		mDetaile.setSalePromotionDetail(promotionDetail);
	}
}

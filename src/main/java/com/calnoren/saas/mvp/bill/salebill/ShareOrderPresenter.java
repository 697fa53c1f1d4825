/*
 * Builds a share of a sale bill and hands it to the share manager, either as a mini-program card
 * or as a composed long image with a QR code. A caller runs shouldCheck first, which reads a
 * per-day flag from local storage and sets hasShareChecked; saveCheckState rewrites that flag.
 * checkNeedShare then either starts loadShareInfo or tells the view that no share is needed.
 * loadShareInfo asks the model for ShareInfo and renders bitmaps on an IO thread, then posts back
 * to the main thread to share, log an event and call onShared. The attached view supplies the bill
 * and its details and, when it is an Activity, the context used to inflate the goods card.
 */
package com.calnoren.saas.mvp.bill.salebill;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.sum.library.domain.BasePresenter;
import com.sum.library.utils.TaskExecutor;
import com.calnoren.common.bean.BitmapDrawEntity;
import com.calnoren.common.helper.IHttpListenerAdapter;
import com.calnoren.common.utils.BitmapUtils;
import com.calnoren.common.utils.DrawBitmapHelper;
import com.calnoren.common.utils.NumberUtils;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.common.wxshare.WXShareManager;
import com.calnoren.common.wxshare.entity.MiniProEntity;
import com.calnoren.saas.MainApplication;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.DateUtils;
import com.calnoren.saas.commons.EventLogUtils;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.QRCodeUtil;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.config.NetWorkConfig;
import com.calnoren.saas.mvp.bill.salebill.model.ShareInfo;
import com.calnoren.saas.mvp.bill.salebill.model.ShareInfoModel;
import com.calnoren.saas.pojo.server.SaleBill;
import com.calnoren.saas.pojo.server.SaleBillDetail;

import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Presenter whose model type is ShareInfoModel, as returned by getModelClass, so mModel is the
 * object that serves requestShareInfo.
 */
public class ShareOrderPresenter extends BasePresenter<ShareInfoModel> {
    /**
     * Filled on first use by getAssetManger from the application context, so asset loading on the
     * IO thread does not depend on the view.
     */
    private AssetManager mAssetManger;
    /**
     * Set by attachView and used on every path, so it must be attached before any other public
     * method is called.
     */
    SaleBillContract.IShareView mView;
    /**
     * Local-storage key for the string "yyyyMMdd,state" that saveCheckState writes and shouldCheck
     * parses.
     */
    private static final String HAS_TODAY_CHECKED = "tag_share_date_check";
    private static final String STATE_CHECKED = "1";
    private static final String STATE_UNCHECKED = "0";
    /**
     * shouldCheck splits on this and accepts only exactly two parts.
     */
    private static final String DATE_CHECK_STATE_DIVISION = ",";
    /**
     * Asset file names, resolved through getAssetManger.
     */
    private final String NAME_SHARE_LONG_PIC = "share_pic_bg.png";
    private final String NAME_DEFAULT_ACTIVE_PIC = "default_active_pic.png";
    /**
     * Passed as webPageUrl when building the mini-program entity.
     */
    private final String OFFICIAL_WEB_SITE = "www.vendor-site.example";
    /**
     * Written only by shouldCheck and saveCheckState; it stays false until one of them runs, so
     * checkNeedShare reports noNeedShare by default.
     */
    private boolean hasShareChecked = false;

    public void attachView(SaleBillContract.IShareView iShareView) {
        mView = iShareView;
    }

    @Override
    protected Class<ShareInfoModel> getModelClass() {
        return ShareInfoModel.class;
    }

    /**
     * Uses the flag set by shouldCheck or saveCheckState rather than reading storage again.
     */
    public void checkNeedShare(long billId, String billNo) {
        if (hasShareChecked) {
            loadShareInfo(billId, billNo);
        } else {
            mView.noNeedShare();
        }
    }

    /**
     * billId is the only request parameter; billNo is used later as the consumerid event value and
     * as the first argument of buildMiniProgramPath.
     */
    public void loadShareInfo(final long billId, final String billNo) {
        Map<String, String> params = new TreeMap<>();
        params.put("billId", String.valueOf(billId));
        mModel.requestShareInfo(params, new IHttpListenerAdapter<ShareInfo>() {

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                // The loading indicator shown here is hidden again in onPostExecute.
                mView.showLoading();
                mView.onStartGetShareInfo();
            }

            @Override
            public void onResponseSuccess(final ShareInfo shareInfo) {
                // A null body is treated like a failed request.
                if (shareInfo != null) {
                    // Downloading and drawing bitmaps is kept off the main thread; each share call
                    // and onShared call is posted back through mainThread.
                    TaskExecutor.ioMThread(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap goodsCardBitmap;
                            Bitmap qrCodeBitmap;
                            // storeType 0 shares a mini-program card; any other value builds the
                            // long QR image instead.
                            if (shareInfo.storeType == 0) {
                                Bitmap activePicBitmap;
                                // Without a promotion title the thumbnail is the goods picture
                                // scaled to 300x240, falling back to the default asset when the
                                // URL is empty or the download returns null.
                                if (StringUtils.isEmpty(shareInfo.promotionTitle)) {
                                    if (StringUtils.isNotEmpty(shareInfo.goodsPicUrl)) {
                                        Bitmap tempBmp = downloadBitmap(shareInfo.goodsPicUrl);
                                        if (tempBmp != null) {
                                            activePicBitmap = BitmapUtils.scaleBitmap(tempBmp, 300, 240, true);
                                        } else {
                                            activePicBitmap = BitmapUtils.createBitmapFromAsset(getAssetManger(), NAME_DEFAULT_ACTIVE_PIC);
                                        }
                                    } else {
                                        activePicBitmap = BitmapUtils.createBitmapFromAsset(getAssetManger(), NAME_DEFAULT_ACTIVE_PIC);
                                    }
                                } else {
                                    // With a promotion title the poster is drawn from a
                                    // type-specific background and scaled to the same 300x240 as
                                    // the goods picture.
                                    Bitmap posterBmp = drawActivePic(shareInfo.promotionType, shareInfo.promotionTitle);
                                    activePicBitmap = getScaleActivePic(posterBmp);
                                }
                                // Null here means the asset, poster or scaling step failed, so
                                // nothing is shared.
                                if (activePicBitmap != null) {
                                    // The title is a string resource filled with the current
                                    // user's real name, and the path embeds the user ids plus this
                                    // bill's ids.
                                    MiniProEntity entity = new MiniProEntity.Build()
                                            .title(MainApplication.getContext().getString(R.string.title_share_mini_program, AppCache.getInstance().getUser().getRealname()))
                                            .userName(shareInfo.mxAppId)
                                            .path(buildMiniProgramPath(billNo, billId, mView.getSaleBill().getBillNo()))
                                            .thumb(activePicBitmap)
                                            .miniProgramType(NetWorkConfig.isPrd() ? 0 : 2)
                                            .webPageUrl(OFFICIAL_WEB_SITE).builder();
                                    Log.i("share mini programe info is-> " + entity.toString());
                                    TaskExecutor.mainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            WXShareManager.getInstance().shareMiniProgram(MainApplication.getContext(), entity);
                                            // 记录接口
                                            Map<String, String> eventExtra = new HashMap<>();
                                            // The extra stores billNo under the key consumerid.
                                            eventExtra.put("consumerid", billNo);
                                            EventLogUtils.addNormalEventValue(MainApplication.getApplicationContext().getString(R.string.point_sale_bill_share_miniprogram), eventExtra);
                                            mView.onShared();
                                        }
                                    });
                                } else {
                                    ToastUtils.showShort(R.string.tip_share_failed);
                                    Log.e("store type common: create share bitmap error");
                                    mView.onGetShareInfoError();
                                }
                            } else {
                                // The long image is layered from the background asset, a goods
                                // card rendered from an inflated layout and a QR card.
                                goodsCardBitmap = null;
                                // The QR code encodes singleCodeUrl.
                                qrCodeBitmap = drawQrCodeBitmapWithBg(shareInfo.singleCodeUrl);
                                if (qrCodeBitmap == null) {
                                    Log.e("download QRCode error");
                                    mView.onGetShareInfoError();
                                } else {
                                    Bitmap longPicBitmap = getLongPicBg();
                                    if (longPicBitmap == null) {
                                        Log.e("get long pic error");
                                        mView.onGetShareInfoError();
                                    } else {
                                        Bitmap finalBitmap = null;
                                        if (StringUtils.isEmpty(shareInfo.promotionTitle)) {
                                            // Without a promotion, the card lists up to four bill
                                            // items and shows the extra dashes and bottom image.
                                            View goodsLayout = getGoodsLayoutView(false, shareInfo.phone);
                                            if (goodsLayout == null) {
                                                // A null layout means the view is not an Activity or
                                                // is finishing; bitmaps already made are recycled
                                                // before reporting the error and returning.
                                                qrCodeBitmap.recycle();
                                                longPicBitmap.recycle();
                                                mView.onGetShareInfoError();
                                                return;
                                            }
                                            // The layout was measured and laid out by
                                            // getGoodsLayoutView, so its measured size (598 wide)
                                            // is the size of the rendered bitmap.
                                            goodsCardBitmap = DrawBitmapHelper.buildBitmapByView(goodsLayout, goodsLayout.getMeasuredWidth(), goodsLayout.getMeasuredHeight());
                                            finalBitmap = drawLongPicWithoutActive(longPicBitmap, goodsCardBitmap, qrCodeBitmap);
                                        } else {
                                            // In this branch the poster is used at full size, not
                                            // scaled, and the card shows only the first item.
                                            Bitmap posterBmp = drawActivePic(shareInfo.promotionType, shareInfo.promotionTitle);
                                            View goodsLayout = getGoodsLayoutView(true, shareInfo.phone);
                                            if (goodsLayout == null) {
                                                posterBmp.recycle();
                                                qrCodeBitmap.recycle();
                                                longPicBitmap.recycle();
                                                mView.onGetShareInfoError();
                                                return;
                                            }
                                            goodsCardBitmap = DrawBitmapHelper.buildBitmapByView(goodsLayout, goodsLayout.getMeasuredWidth(), goodsLayout.getMeasuredHeight());
                                            finalBitmap = drawLongPicWithActive(longPicBitmap, posterBmp, goodsCardBitmap, qrCodeBitmap);
                                        }
                                        if (finalBitmap != null) {
                                            // Effectively final copy so the anonymous Runnable can
                                            // capture the result.
                                            Bitmap shareBitmap = finalBitmap;
                                            TaskExecutor.mainThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    WXShareManager.getInstance().sharePic(MainApplication.getContext(), shareBitmap, 0);
                                                    // 记录接口
                                                    Map<String, String> eventExtra = new HashMap<>();
                                                    eventExtra.put("consumerid", billNo);
                                                    EventLogUtils.addNormalEventValue(MainApplication.getApplicationContext().getString(R.string.point_sale_bill_share_pic), eventExtra);
                                                    mView.onShared();
                                                }
                                            });
                                        } else {
                                            ToastUtils.showShort(R.string.tip_share_failed);
                                            Log.e("store type special: create share bitmap error");
                                            mView.onGetShareInfoError();
                                        }
                                    }
                                }
                            }
                        }
                    });
                } else {
                    mView.onGetShareInfoError();
                }
            }

            @Override
            public void onResponseError(String code, String errorMsg) {
                super.onResponseError(code, errorMsg);
                // Each failure callback shows the same toast and reports onGetShareInfoError to
                // the view.
                ToastUtils.showShort(R.string.tip_share_failed);
                mView.onGetShareInfoError();
            }

            @Override
            public void onNetworkUnavailable() {
                ToastUtils.showShort(R.string.tip_share_failed);
                mView.onGetShareInfoError();
            }

            @Override
            public void onPostExecute() {
                mView.hideLoading();
            }

            @Override
            public void onNetworkError(String errorMsg) {
                ToastUtils.showShort(R.string.tip_share_failed);
                mView.onGetShareInfoError();
            }
        });
    }

    /**
     * Returns false only when the stored date equals today and the state is "0"; an empty value, a
     * value without exactly two parts, another day's date or today's "1" all return true. Example:
     * "<today>,0" gives false, "<yesterday>,0" gives true. The result is also kept in
     * hasShareChecked.
     */
    public boolean shouldCheck() {
        String checkState = Utils.getLocal(ShareOrderPresenter.HAS_TODAY_CHECKED);
        if (StringUtils.isEmpty(checkState)) {
            hasShareChecked = true;
            return true;
        }
        String[] values = checkState.split(DATE_CHECK_STATE_DIVISION);
        if (values.length != 2) {
            hasShareChecked = true;
            return true;
        }
        Date currentDate = new Date();
        // Dates are compared as yyyyMMdd strings, so a stored choice expires when the day string
        // changes.
        String currentDateStr = DateUtils.parseDate(currentDate, "yyyyMMdd");
        if (currentDateStr.equals(values[0])) {
            if (STATE_CHECKED.equals(values[1])) {
                hasShareChecked = true;
                return true;
            } else {
                hasShareChecked = false;
                return false;
            }
        } else {
            hasShareChecked = true;
            return true;
        }
    }

    /**
     * Always stamps today's date, so storing false suppresses sharing only for the rest of today.
     */
    public void saveCheckState(boolean checked) {
        hasShareChecked = checked;
        Date currentDate = new Date();
        String currentDateStr = DateUtils.parseDate(currentDate, "yyyyMMdd");
        String checkState = currentDateStr + DATE_CHECK_STATE_DIVISION + (checked ? STATE_CHECKED : STATE_UNCHECKED);
        Utils.putLocal(ShareOrderPresenter.HAS_TODAY_CHECKED, checkState);
    }

    /**
     * Returns null when the view is not an Activity or is finishing. Otherwise it inflates the
     * card, fills items and totals, then measures and lays it out at an exact size so it can be
     * drawn to a bitmap without being attached to a window.
     */
    private View getGoodsLayoutView(boolean hasPromotion, String phone) {
        if (!(mView instanceof Activity) || ((Activity) mView).isFinishing()) {
            return null;
        }
        // Inflated without a parent, so the root's XML layout parameters are not applied; its size
        // comes only from the explicit measure below.
        View shareView = LayoutInflater.from(((Activity) mView)).inflate(R.layout.share_goods_info_card, null);
        View topDashView = shareView.findViewById(R.id.top_dash_view);
        View secondDashView = shareView.findViewById(R.id.second_dash_view);
        View thirdDash = shareView.findViewById(R.id.third_dash_line);
        ImageView bottomImg = shareView.findViewById(R.id.bottom_img);
        // The promotion card shows only the top dash; the plain card shows the second and third
        // dashes and the bottom image.
        if (hasPromotion) {
            topDashView.setVisibility(View.VISIBLE);
            secondDashView.setVisibility(View.GONE);
            thirdDash.setVisibility(View.GONE);
            bottomImg.setVisibility(View.GONE);
        } else {
            topDashView.setVisibility(View.GONE);
            secondDashView.setVisibility(View.VISIBLE);
            thirdDash.setVisibility(View.VISIBLE);
            bottomImg.setVisibility(View.VISIBLE);
        }
        TextView shareHintTv = shareView.findViewById(R.id.share_card_title_tv);
        // The phone number fills the title placeholder.
        String hintStr = ((Activity) mView).getString(R.string.share_card_title_place_holder, phone);
        shareHintTv.setText(hintStr);
        SaleBill saleBill = mView.getSaleBill();
        List<SaleBillDetail> billDetails = mView.getSaleBillDetials();
        int goodsSize = 0;
        LinearLayout goodsLayout = (LinearLayout) shareView.findViewById(R.id.goods_items_layout);
        // Clears any children the layout file declares before items are added.
        goodsLayout.removeAllViews();
        // Items and totals are filled only when there is a bill with at least one detail;
        // otherwise goodsSize stays 0 and the base height is used.
        if (saleBill != null && billDetails != null && billDetails.size() > 0) {
            if (hasPromotion) {
                if(billDetails != null && billDetails.size() > 0) {
                    // A promotion card shows only the first detail.
                    goodsSize = 1;
                    SaleBillDetail billDetail = billDetails.get(0);
                    View goodsItemView = LayoutInflater.from(((Activity) mView)).inflate(R.layout.share_goods_item, null);
                    TextView nameTv = goodsItemView.findViewById(R.id.goods_name_tv);
                    TextView priceTv = goodsItemView.findViewById(R.id.goods_price_tv);
                    TextView countAndSumTv = goodsItemView.findViewById(R.id.goods_count_sum_price_tv);
                    nameTv.setText(billDetail.getGoodsName());
                    // The unit price is realPrice and the line total is quantity times realPrice,
                    // both formatted through formatMin2WithSeparator.
                    priceTv.setText(((Activity) mView).getString(R.string.place_holder_for_amount_unit, NumberUtils.formatMin2WithSeparator(billDetail.getRealPrice())));
                    String countAndSumStr = ((Activity) mView).getString(R.string.place_holder_for_count_and_price,
                            NumberUtils.formatMin2WithSeparator(billDetail.getQuantity()),
                            NumberUtils.formatMin2WithSeparator(billDetail.getQuantity() * billDetail.getRealPrice()));
                    countAndSumTv.setText(countAndSumStr);
                    goodsLayout.addView(goodsItemView);
                }
            } else {
                if (billDetails != null && billDetails.size() > 0) {
                    // Caps the list at four items, e.g. six details render four.
                    goodsSize = billDetails.size() < 4 ? billDetails.size() : 4;
                    // Items after the first get a 12 top margin, which matches the 12 per gap in
                    // the height formula.
                    LinearLayout.LayoutParams ps2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    ps2.topMargin = 12;
                    for (int i = 0; i < goodsSize; i++) {
                        SaleBillDetail billDetail = billDetails.get(i);
                        View goodsItemView = LayoutInflater.from(((Activity) mView)).inflate(R.layout.share_goods_item, null);
                        TextView nameTv = goodsItemView.findViewById(R.id.goods_name_tv);
                        TextView priceTv = goodsItemView.findViewById(R.id.goods_price_tv);
                        TextView countAndSumTv = goodsItemView.findViewById(R.id.goods_count_sum_price_tv);
                        nameTv.setText(billDetail.getGoodsName());
                        priceTv.setText(((Activity) mView).getString(R.string.place_holder_for_amount_unit, NumberUtils.formatMin2WithSeparator(billDetail.getRealPrice())));
                        String countAndSumStr = ((Activity) mView).getString(R.string.place_holder_for_count_and_price,
                                NumberUtils.formatMin2WithSeparator(billDetail.getQuantity()),
                                NumberUtils.formatMin2WithSeparator(billDetail.getQuantity() * billDetail.getRealPrice()));
                        countAndSumTv.setText(countAndSumStr);
                        if (i == 0) {
                            goodsLayout.addView(goodsItemView);
                        } else {
                            goodsLayout.addView(goodsItemView, ps2);
                        }
                    }
                }
            }
            TextView totalAmountTv = shareView.findViewById(R.id.sum_amount_tv);
            TextView discountTv = shareView.findViewById(R.id.discount_tv);
            TextView totalPay = shareView.findViewById(R.id.to_pay_tv);
            // Totals show the bill's total, discount and left amounts.
            totalAmountTv.setText(((Activity) mView).getString(R.string.place_holder_for_amount_unit, NumberUtils.formatMin2WithSeparator(saleBill.getTotalAmount())));
            discountTv.setText(((Activity) mView).getString(R.string.place_holder_for_amount_unit, NumberUtils.formatMin2WithSeparator(saleBill.getDiscountAmount())));
            totalPay.setText(((Activity) mView).getString(R.string.place_holder_for_amount_unit, NumberUtils.formatMin2WithSeparator(saleBill.getLeftAmount())));
        }
        // Height is a base plus 72 per item plus 12 per gap. Example: three plain items give 558 +
        // 216 + 24 = 798; one promotion item gives 314 + 72 = 386.
        int viewHeight = hasPromotion ? 314 : 558;
        if (goodsSize > 0) {
            viewHeight += 72 * goodsSize + (goodsSize - 1) * 12;
        }
        // Width is fixed at 598 for both kinds of card.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(598, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(viewHeight, View.MeasureSpec.EXACTLY);
        shareView.measure(widthSpec, heightSpec);
        shareView.layout(0, 0, 598, viewHeight);
        return shareView;
    }

    private Bitmap drawLongPicWithoutActive(Bitmap picBg, Bitmap goodsPanel, Bitmap qrCardBitmap) {
        // Wraps the goods panel in a white rounded card 60 larger in each dimension with corner
        // 28, e.g. a 598-wide panel gives a 658-wide card.
        Bitmap finalGoodsCard = DrawBitmapHelper.drawBitmapOnBitmap(DrawBitmapHelper.buildRoundRectBitmap(goodsPanel.getWidth() + 60, goodsPanel.getHeight() + 60, Color.WHITE, 28), goodsPanel, 28, 34, true, true);
        BitmapDrawEntity picBgEntity = new BitmapDrawEntity(picBg, 0, 0);
        BitmapDrawEntity goodsEntity = new BitmapDrawEntity(finalGoodsCard, 48, 102);
        BitmapDrawEntity qrcodeEntity = new BitmapDrawEntity(qrCardBitmap, 308, 1080);
        // Layers the background at 0,0, the goods card at 48,102 and the QR card at 308,1080 on a
        // canvas the size of the background.
        Bitmap longPicBitmap = DrawBitmapHelper.drawMulitBitmaps(picBg.getWidth(), picBg.getHeight(), picBgEntity, goodsEntity, qrcodeEntity);
        // Adds the fixed white caption in size 28 at 168,1222, in the same spot as in
        // drawLongPicWithActive.
        longPicBitmap = DrawBitmapHelper.drawTextOnBitmap(longPicBitmap, "长按关注公众号，查看您的详细订单", Color.WHITE, 28, 168, 1222, true);
        return longPicBitmap;
    }

    private Bitmap drawLongPicWithActive(Bitmap picBg, Bitmap activePic, Bitmap goodsPanel, Bitmap qrCardBitmap) {
        // A 650x942 white rounded card holds the full-size poster at 26,28 and the goods panel at
        // 26,528.
        Bitmap activeCardBitmap = DrawBitmapHelper.buildRoundRectBitmap(650, 942, Color.WHITE, 28);
        BitmapDrawEntity activeEntity = new BitmapDrawEntity(activeCardBitmap, 0, 0);
        BitmapDrawEntity activePicEntity = new BitmapDrawEntity(activePic, 26, 28);
        BitmapDrawEntity goodsEntity = new BitmapDrawEntity(goodsPanel, 26, 528);
        Bitmap activeBitmap = DrawBitmapHelper.drawMulitBitmaps(activeCardBitmap.getWidth(), activeCardBitmap.getHeight(), activeEntity, activePicEntity, goodsEntity);
        BitmapDrawEntity picBgEntity = new BitmapDrawEntity(picBg, 0, 0);
        // The combined card is placed at 50,98 on the background; the QR card and caption use the
        // same positions as the plain layout.
        BitmapDrawEntity finalActiveEntity = new BitmapDrawEntity(activeBitmap, 50, 98);
        BitmapDrawEntity qrcodeEntity = new BitmapDrawEntity(qrCardBitmap, 308, 1080);
        Bitmap longPicBitmap = DrawBitmapHelper.drawMulitBitmaps(picBg.getWidth(), picBg.getHeight(), picBgEntity, finalActiveEntity, qrcodeEntity);
        longPicBitmap = DrawBitmapHelper.drawTextOnBitmap(longPicBitmap, "长按关注公众号，查看您的详细订单", Color.WHITE, 28, 168, 1222, true);
        return longPicBitmap;
    }

    private Bitmap drawActivePic(int promotionType, String title) {
        // The background asset is chosen by promotion type, and the title is drawn centered on it
        // in white at size 36.
        String bgPath = getActiveBgById(promotionType);
        Bitmap activeBgBmp = BitmapUtils.createBitmapFromAsset(getAssetManger(), bgPath);
        activeBgBmp = DrawBitmapHelper.drawTextOnBitmapWithTextCenter(activeBgBmp, title, Color.WHITE, 36, 320, 320, true);
        return activeBgBmp;
    }

    private Bitmap getScaleActivePic(Bitmap bitmap) {
        // Scales to 300x240, the same size used for the downloaded goods picture.
        Bitmap scaleBitmap = BitmapUtils.scaleBitmap(bitmap, 300, 240, true);
        return scaleBitmap;
    }

    public Bitmap drawQrCodeBitmapWithBg(String qrUrl) {
        Bitmap bgBitmap = DrawBitmapHelper.buildRoundRectBitmap(130, 130, Color.WHITE, 7.5f);
        // A 120x120 QR is scaled to 110 and centered on a 130x130 white rounded square, leaving a
        // 10 border per side: (130 - 110) / 2.
        Bitmap qrCodeBitmap = QRCodeUtil.generateBitmap(qrUrl, 120, 120);
        qrCodeBitmap = BitmapUtils.scaleBitmap(qrCodeBitmap, 110, true);
        bgBitmap = DrawBitmapHelper.drawBitmapOnBitmapCenter(bgBitmap, qrCodeBitmap, true, true);
        return bgBitmap;
    }

    private Bitmap downloadBitmap(String imageUrl) {
        Bitmap bitmap = null;
        // try-with-resources closes the stream; a null stream or any exception yields null, and
        // exceptions are logged.
        try (InputStream is = HttpUtils.getImageStream(imageUrl)) {
            if (is != null) {
                bitmap = BitmapFactory.decodeStream(is);
            }
        } catch (Exception e) {
            Log.e("get image from net error: " + e.getLocalizedMessage());
        }
        return bitmap;
    }

    private Bitmap getLongPicBg() {
        // May be null, which loadShareInfo reports as an error.
        Bitmap bgBitmap = BitmapUtils.createBitmapFromAsset(getAssetManger(), NAME_SHARE_LONG_PIC);
        return bgBitmap;
    }

    private AssetManager getAssetManger() {
        if (mAssetManger == null) {
            mAssetManger = MainApplication.getApplicationContext().getAssets();
        }
        return mAssetManger;
    }

    /**
     * Types 1 to 4 map to active_1.png to active_4.png; any other value falls back to
     * active_1.png.
     */
    private String getActiveBgById(int promotionType) {
        String path = "";
        switch (promotionType) {
            case 1:
                path = "active_1.png";
                break;
            case 2:
                path = "active_2.png";
                break;
            case 3:
                path = "active_3.png";
                break;
            case 4:
                path = "active_4.png";
                break;
            default:
                path = "active_1.png";
                break;
        }
        return path;
    }

    private String buildMiniProgramPath(String custId, long billId, String billNo) {
        String path = "pages/receiptDetail/receiptDetail?cid=%d&consumerId=%s&billId=%d&billNo=%s&uid=%s";
        // Arguments fill the placeholders in order: user cid, custId as consumerId, billId, billNo
        // and user id. Example: custId "A1", billId 7 and billNo "B2" give
        // "...consumerId=A1&billId=7&billNo=B2...".
        path = String.format(path, AppCache.getInstance().getUser().getCid(), custId, billId, billNo, AppCache.getInstance().getUser().getId());
        return path;
    }
}

/*
 * Places, cancels and prices sales bills against a remote API through static methods that each
 * post one request through HttpUtils and report back through a small listener interface. Pricing
 * is a two-stage asynchronous chain. getBillAllDiscount first fetches at most one coupon, then
 * fetches the customer's red envelope configuration. onRedEnvelopBack then combines both into a
 * red envelope amount, the coupon actually applied and a display text. The coupon's
 * appUseCouponAmount is state shared along that chain: getCoupon sets it to the face amount,
 * getCouponAmountByLeftAmount lowers it when the coupon exceeds the amount owed, and the
 * helpTakeBill methods send it when the order is placed.
 */
package com.calnoren.saas.mvp.push;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.calnoren.common.utils.NumberUtils;
import com.calnoren.saas.MainApplication;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.mvp.MainCallBack;
import com.calnoren.saas.pojo.server.PushBillSummary;
import com.calnoren.saas.pojo.server.SaleBill;
import com.calnoren.saas.pojo.server.SaleBillDetail;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;

/**
 * 下单助手
 */
public class PushBillHelper {
    /**
     * Places the order for an existing bill by id, sending the red envelope amount and the value
     * of Utils.getUUID in a key-sorted TreeMap. Coupon fields are sent only for a coupon with a
     * positive id. The amount sent is appUseCouponAmount, which can be below the face value once
     * getCouponAmountByLeftAmount has capped it. With a null listener the result is dropped; a
     * transport error reports an empty message.
     */
    public static void helpTakeBill(Long mBillId, Double mRedEnvelopeAmount,Coupon coupon,
                                    final HelpTakePushBillInterface helpTakePushBillInterface) {

        TreeMap<String, Object> params = new TreeMap<>();
        params.put("billId", mBillId);
        params.put("redEnvelopeAmount", mRedEnvelopeAmount);
        params.put("uuid", Utils.getUUID());
        if(coupon!= null&&coupon.isCanUse()) {
            params.put("couponId", coupon.couponId);
            params.put("couponReceiveId", coupon.couponReceiveId);
            params.put("couponAmount", coupon.appUseCouponAmount);// 后台将优惠券金额存为优惠券使用金额
        }
        HttpUtils.postNew(Api.ACTION.EASYHELPADDORDERSALEBILL, params, new MainCallBack() {
            @Override
            public void onError(Call call, Exception e) {
                if (helpTakePushBillInterface != null) {
                    helpTakePushBillInterface.onTakePushBillFail("");
                }
            }

            @Override
            public void onResponseBack(ResultRsp rsp) {
                if (helpTakePushBillInterface == null) {
                    return;
                }
                // A null response and a false result both count as failure; the server's info text
                // is forwarded whenever a response exists.
                if (rsp != null && rsp.isResult()) {
                    helpTakePushBillInterface.onTakePushBillSuc();
                } else {
                    helpTakePushBillInterface.onTakePushBillFail(rsp != null ? rsp.getInfo() : "");
                }
            }
        });
    }


    /**
     * Sends the whole SaleBill as the request's extra argument instead of a bill id, so the map
     * holds only the UUID. A usable coupon is written onto the passed bill before posting, which
     * changes the caller's object even if the request then fails.
     */
    public static void helpTakeBillWithBillDetail(SaleBill pushBill,Coupon coupon,
                                                  final HelpTakePushBillInterface helpTakePushBillInterface) {
        TreeMap<String, Object> treeMap = new TreeMap<>();
        treeMap.put("uuid", Utils.getUUID());
        if(coupon!= null&&coupon.isCanUse()) {
            pushBill.setCouponId(coupon.couponId);
            pushBill.setCouponName(coupon.couponName);
            pushBill.setCouponReceiveId(coupon.couponReceiveId);
            pushBill.setCouponAmount(coupon.appUseCouponAmount);// 后台将优惠券金额存为优惠券使用金额
        }

        HttpUtils.postNew(Api.ACTION.HELPADDORDERSALEBILL, treeMap, new MainCallBack(MainApplication.getContext()) {
            @Override
            public void onError(Call call, Exception e) {
                if (helpTakePushBillInterface != null) {
                    helpTakePushBillInterface.onTakePushBillFail("");
                }
            }

            @Override
            public void onResponseBack(ResultRsp rsp) {
                if (helpTakePushBillInterface == null) {
                    return;
                }
                if (rsp != null && rsp.isResult()) {
                    helpTakePushBillInterface.onTakePushBillSuc();
                } else {
                    helpTakePushBillInterface.onTakePushBillFail(rsp != null ? rsp.getInfo() : "");
                }
            }
        }, pushBill);

    }

    /**
     * Outcome of either place-order call: success carries nothing, and failure carries the server
     * info or an empty string for transport errors.
     */
    public interface HelpTakePushBillInterface {
        void onTakePushBillSuc();

        void onTakePushBillFail(String msg);
    }

    /**
     * 微信取消推送单
     *
     * @param billId
     * @param cancelPushBilInterface
     */
    public static void cancelWechatPushBill(Long billId, final CancelPushBilInterface cancelPushBilInterface) {
        TreeMap<String, Object> params = new TreeMap<>();
        params.put("billId", billId);
        // Same success rule as the order calls: only a true result is success, and anything else
        // fails with the server info or an empty string.
        HttpUtils.postNew(Api.ACTION.CANCELWECHATPUSHBILL, params, new MainCallBack(MainApplication.getContext()) {
            @Override
            public void onError(Call call, Exception e) {
                if (cancelPushBilInterface != null) {
                    cancelPushBilInterface.onCancelPushBillFail("");
                }
            }

            @Override
            public void onResponseBack(ResultRsp rsp) {
                if (cancelPushBilInterface == null) {
                    return;
                }
                if (rsp != null && rsp.isResult()) {
                    cancelPushBilInterface.onCancelPushBillSuc();
                } else {
                    cancelPushBilInterface.onCancelPushBillFail(rsp != null ? rsp.getInfo() : "");
                }
            }
        });
    }
    public interface CancelPushBilInterface {
        void onCancelPushBillSuc();

        void onCancelPushBillFail(String msg);
    }

    /**
     * 获取SaleBill全部优惠【券和红包】
     *
     * @param callback 最终callback
     */
    public static void getBillAllDiscount(final SaleBill bill, final GetDiscountInterface callback) {
        // 优惠券仅有一张，依此判断
        getCoupon(bill, null,
                new GetCouponInterface() {
                    @Override
                    public void onGetCouponBack(Coupon coupon) {
                        // A coupon fetch that succeeds moves on to the red envelope step even when
                        // it found no coupon, in which case coupon is null. Only a failed fetch
                        // ends the chain early.
                        getBillRedEnvelopes(bill, coupon, callback);
                    }

                    @Override
                    public void onGetCouponFail(String errMsg) {
                        // The callback is called without a null check, so callers of this overload
                        // must pass a listener.
                        callback.onGetDiscountFail(errMsg);
                    }
                });
    }

    /**
     * 获取SaleBill可使用红包
     *
     * @param bill     SaleBill
     * @param coupon   Coupon 取得的优惠券
     * @param callback GetDiscountInterface
     */
    public static void getBillRedEnvelopes(final SaleBill bill, final Coupon coupon,
                                           final GetDiscountInterface callback) {
        // 红包需要判定 总的待支付金额是否大于将使用的优惠券金额
        final Long consumerId = bill.getConsumerId();
        // Rebuilds the amount owed before red envelope and coupon, so re-pricing an already
        // discounted bill starts from the same base. For example, left 70 + red envelope used 10 +
        // coupon applied 20 gives 100.
        final Double totalLeftPayAmount = bill.getLeftAmount() + bill.getUseRedEnvelopeAmount() // 总待支付金额
                + bill.getCouponAmount(); // 优惠券可能已使用,需要补上

        // Goods ids go into the red envelope request body; the full details list is also passed so
        // per-goods quotas can be summed line by line.
        final List<Long> goodIdList = new ArrayList<>();
        for (SaleBillDetail billDetail : bill.getDetails()) {
            goodIdList.add(billDetail.getGoodsId());
        }
        Double discountAmount = bill.getDiscountAmount();
        if (discountAmount == null) {
            discountAmount = 0D;
        }
        // 先减去优惠券
        double couponAmountByLeftAmount = getCouponAmountByLeftAmount(coupon, totalLeftPayAmount);
        // Amount left for red envelopes after the coupon. For example, 100 owed with a 30 coupon
        // leaves 70, while a 120 coupon is capped at 100 and leaves 0, which makes getRedEnvelopes
        // answer without a network call.
        final double redEnvelopeTotalLeftPayAmount = totalLeftPayAmount - couponAmountByLeftAmount;

        // Argument order matters. The post-coupon amount fills getRedEnvelopes' totalLeftPayAmount
        // slot, and the red envelope amount already used on this bill fills its
        // redEnvelopeTotalLeftPayAmount slot, where it is added back to the customer's balance. A
        // null pushBillId selects the per-goods branch for goods quotas.
        getRedEnvelopes(consumerId, discountAmount, coupon, redEnvelopeTotalLeftPayAmount, bill.getUseRedEnvelopeAmount(), null, goodIdList,
                bill.getDetails(), callback);
    }

    /**
     * Returns the coupon amount that can actually apply: 0 for a missing or unusable coupon,
     * otherwise the face amount capped at the amount owed. When capped, the cap is also written
     * into appUseCouponAmount; for example, face 50 against 30 owed returns 30 and sets
     * appUseCouponAmount to 30. Below the cap, appUseCouponAmount keeps the value getCoupon gave
     * it.
     */
    private static double getCouponAmountByLeftAmount(Coupon coupon, Double totalLeftPayAmount) {
        double couponAmount = 0D;
        if (coupon != null && coupon.isCanUse()) {
            couponAmount = coupon.couponAmount;
        }
        if (couponAmount > 0) {
            if (couponAmount > totalLeftPayAmount) {
                couponAmount = totalLeftPayAmount;
                coupon.appUseCouponAmount = couponAmount;
            }
        }
        return couponAmount;
    }

    /**
     * 获取PushBill全部优惠【券和红包】
     *
     * @param pushBillSummary PushBillSummary
     * @param callback        GetDiscountInterface
     */
    public static void getBillAllDiscount(final PushBillSummary pushBillSummary, final GetDiscountInterface callback) {
        // 优惠券仅有一张，依此判断
        getCoupon(null, pushBillSummary, new GetCouponInterface() {
            @Override
            public void onGetCouponBack(Coupon coupon) {
                // Same two-step chain as the SaleBill overload, except that getCoupon is keyed by
                // the push bill id.
                getPushBillRedEnvelopes(pushBillSummary, coupon, callback);
            }

            @Override
            public void onGetCouponFail(String errMsg) {
                callback.onGetDiscountFail(errMsg);
            }
        });
    }

    /**
     * 获取PushBillSummary可使用红包
     *
     * @param coupon   Coupon 取得的优惠券
     * @param callback GetDiscountInterface
     */
    private static void getPushBillRedEnvelopes(final PushBillSummary pushBillSummary, final Coupon coupon,
                                                final GetDiscountInterface callback) {
        // 红包需要判定 总的待支付金额是否大于将使用的优惠券金额
        final Long consumerId = pushBillSummary.getConsumerId();
        // For a push bill the base is the total minus its discount, e.g. 100 - 15 = 85. Nothing
        // already used is added back, and 0 is passed as the used red envelope amount.
        final double totalLeftPayAmount = pushBillSummary.getTotalAmount().doubleValue() - pushBillSummary.getDiscountAmount(); // 总待支付金额
        // 先减去优惠券
        double couponAmountByLeftAmount = getCouponAmountByLeftAmount(coupon, totalLeftPayAmount);
        final double redEnvelopeTotalLeftPayAmount = totalLeftPayAmount - couponAmountByLeftAmount;
        // A non-null pushBillId makes the goods red envelope type take the server's
        // canUsedRedEnvelopeAmount, and no goods list is sent.
        getRedEnvelopes(consumerId, pushBillSummary.getDiscountAmount(), coupon, redEnvelopeTotalLeftPayAmount, 0D,
                pushBillSummary.getId(), null, null, callback);
    }

    /**
     * 获取优惠券
     *
     * @param bill     SaleBill，【与下方参数summary必有一个非空】
     * @param summary  PushBillSummary，【与上方参数SaleBill必有一个非空】
     * @param callback GetCouponInterface
     */
    private static void getCoupon(SaleBill bill, PushBillSummary summary, final GetCouponInterface callback) {
        // Only the push bill id goes into the map; a SaleBill travels as the request's extra
        // argument, which is why the Javadoc requires exactly one of the two.
        TreeMap<String, Object> params = new TreeMap<>();
        if (summary != null) {
            params.put("pushBillId", summary.getId());
        }
        HttpUtils.postNew(Api.ACTION.GET_MAY_USE_COUPON, params, new MainCallBack() {
            @Override
            public void onError(Call call, Exception e) {
                callback.onGetCouponFail("获取优惠券失败");
            }

            @Override
            public void onResponseBack(ResultRsp rsp) {
                if (!rsp.isResult()) {
                    callback.onGetCouponFail(rsp.getInfo());
                    return;
                }
                // A missing or empty payload means no coupon: the chain continues with null
                // instead of failing.
                if (rsp.getRetData() == null) {
                    callback.onGetCouponBack(null);
                    return;
                }
                String retDataStr = rsp.getRetData().toString();
                if (TextUtils.isEmpty(retDataStr)) {
                    callback.onGetCouponBack(null);
                    return;
                } else {
                    Coupon result = new Gson().fromJson(retDataStr, Coupon.class);
                    // appUseCouponAmount starts at the full face amount;
                    // getCouponAmountByLeftAmount may lower it, and the display text and order
                    // requests read it.
                    result.appUseCouponAmount = result.couponAmount;
                    callback.onGetCouponBack(result);
                    return;
                }
            }
        }, bill);
    }


    /**
     * Fetches the customer's red envelope configuration and works out the quota that
     * onRedEnvelopBack then clamps. totalLeftPayAmount is the amount owed after the coupon.
     * redEnvelopeTotalLeftPayAmount receives the red envelope amount already used on the bill,
     * which is 0 for push bills.
     */
    private static void getRedEnvelopes(final Long consumerId, final double discountAmount, final Coupon coupon,
                                        final Double totalLeftPayAmount, final double redEnvelopeTotalLeftPayAmount, final Long pushBillId,
                                        final List<Long> goodIdList, final List<SaleBillDetail> goods,
                                        final GetDiscountInterface callback) {
        // 无需调用红包接口
        if ((totalLeftPayAmount == null || Utils.isZero(totalLeftPayAmount)) && callback != null) {
            // With nothing left to pay, the result is reported at once with a zero red envelope.
            // The coupon is handed back as given, and its line appears in the text only when
            // appUseCouponAmount is positive.
            if (coupon != null && coupon.appUseCouponAmount > 0) {
                callback.onGetDiscountBack("0", coupon, "券抵扣:¥" + Utils.formatDoubleByPlan(coupon.appUseCouponAmount) + "\n待支付:¥0.00");
            } else {
                callback.onGetDiscountBack("0", coupon, "待支付:¥0.00");
            }
            return;
        }
        TreeMap<String, Object> params = new TreeMap<>();
        params.put("consumerId", consumerId);
        // consumerId goes in the params map, and goods ids plus the push bill id go in a second
        // map passed as the extra argument. For SaleBills billId is null; for push bills
        // goodsIdList is null.
        final TreeMap<String, Object> treeMap = new TreeMap<>();
        treeMap.put("goodsIdList", goodIdList);
        treeMap.put("billId", pushBillId);
        HttpUtils.postNew(Api.ACTION.GETMINIAPPCONFIGURATIONBYCID, params, new MainCallBack() {
            @Override
            public void onError(Call call, Exception e) {
                if (callback != null) {
                    callback.onGetDiscountFail("获取红包失败");
                }
            }

            @Override
            public void onResponseBack(ResultRsp rsp) {
                if (callback == null) {
                    return;
                }
                // A false result or an empty payload fails the whole chain, even though the coupon
                // step already succeeded.
                if (!rsp.isResult() || rsp.getRetData() == null) {
                    callback.onGetDiscountFail(rsp.getInfo());
                    return;
                }
                Type token = new TypeToken<RedEnvelope>() {
                }.getType();
                RedEnvelope envelope = new Gson().fromJson(rsp.getRetData().toString(), token);

                // Largest red envelope available: the server's balance plus what this bill already
                // used, e.g. 20 + 10 = 30. It is the default quota and the upper bound that
                // onRedEnvelopBack clamps to, so type 0 simply grants that full amount.
                Double totalDiscount1 = envelope.redEnvelopeAmount + redEnvelopeTotalLeftPayAmount;
                Double redEnvelopeQuotas = totalDiscount1;
                int redEnvelopeQuotasType = envelope.redEnvelopeQuotasType;
                if (redEnvelopeQuotasType == 0) {
                    // 不限制
                    onRedEnvelopBack(discountAmount, coupon, redEnvelopeQuotas, totalLeftPayAmount, totalDiscount1, callback);
                } else if (redEnvelopeQuotasType == 2) {
                    // 红包百分比 保留两位
                    Double mutiply = Utils.multiplyWithFour(Utils.parseDouble(
                            envelope.redEnvelopeQuotasPercent), totalLeftPayAmount);
                    // Percent quota example: "10" against 85.50 owed gives 855 / 100 = 8.55, kept
                    // to two places.
                    redEnvelopeQuotas = Utils.divideByDouble(mutiply, 100D, 2);
                    onRedEnvelopBack(discountAmount, coupon, redEnvelopeQuotas, totalLeftPayAmount, totalDiscount1, callback);
                } else if (redEnvelopeQuotasType == 1) {
                    // The fixed amount is still capped later by the available balance and by the
                    // amount owed.
                    redEnvelopeQuotas = envelope.redEnvelopeQuotas;
                    // 固定金额
                    onRedEnvelopBack(discountAmount, coupon, redEnvelopeQuotas, totalLeftPayAmount, totalDiscount1, callback);
                } else if (redEnvelopeQuotasType == 3) {
                    // 商品红包
                    if (pushBillId != null) {
                        // 推送单
                        onRedEnvelopBack(discountAmount, coupon, envelope.canUsedRedEnvelopeAmount, totalLeftPayAmount, totalDiscount1, callback);
                        return;
                    }
                    Map<String, Double> quotasMap = envelope.quotasMap;
                    // Without quotas or goods lines the quota is 0, so no red envelope is applied.
                    if (quotasMap == null || quotasMap.isEmpty() || goods == null) {
                        // 没有商品红包额度
                        onRedEnvelopBack(discountAmount, coupon, 0D, totalLeftPayAmount, totalDiscount1, callback);
                    } else {
                        double totalRedEnvelopeQuotas = 0D;
                        for (SaleBillDetail detail : goods) {
                            // Quotas are keyed by the goods id as text, so the id is converted
                            // with String.valueOf before the lookup.
                            Double goodRedEnvelopeQuotas = quotasMap.get(String.valueOf(detail.getGoodsId()));
                            if (goodRedEnvelopeQuotas != null) {
                                // 保留两位
                                Double discount = Utils.divideByDouble(Utils.multiplyWithFour(goodRedEnvelopeQuotas, detail.getSubAmount()), 100D, 2);
                                // Lines in the SALE state add their share and every other state
                                // subtracts it. For example, sold 200 at 5% gives +10 and a
                                // non-sale line of 40 at 5% gives -2, for a total of 8. A negative
                                // total becomes 0 in onRedEnvelopBack.
                                if (detail.getGoodState().intValue() == SaleBillDetail.GoodState.SALE.getValue()) {
                                    totalRedEnvelopeQuotas = totalRedEnvelopeQuotas + discount;
                                } else {
                                    totalRedEnvelopeQuotas = totalRedEnvelopeQuotas - discount;
                                }
                            }
                        }
                        onRedEnvelopBack(discountAmount, coupon, totalRedEnvelopeQuotas, totalLeftPayAmount, totalDiscount1, callback);
                    }
                }
            }
        }, treeMap);
    }

    /**
     * @param coupon        可能null
     * @param totalDiscount 可能null
     */
    private static void onRedEnvelopBack(double discountAmount, Coupon coupon,
                                         Double discountRedEnvelope, Double totalLeftPayAmount, Double totalDiscount, GetDiscountInterface callback) {
        // Takes the smaller of the quota and the available total, e.g. a quota of 40 with 30
        // available gives 30. A null total forces the red envelope to 0.
        if (totalDiscount != null) {
            // 红包抵扣不超过可用红包总额
            if (!(totalDiscount > discountRedEnvelope)) {
                discountRedEnvelope = totalDiscount;
            }
        } else {
            // 没有卷没有红包，所以给的为0
            discountRedEnvelope = 0D;
        }
        // The amount goes through NumberUtils.formatCustomDown and is parsed back before any
        // subtraction, so leftAmount and the returned string both use that value.
        discountRedEnvelope = Double.valueOf(NumberUtils.formatCustomDown(discountRedEnvelope, 0, "0"));
        double leftAmount = Utils.subtract(totalLeftPayAmount, discountRedEnvelope);

        // 待支付变成负数
        if (!Utils.isZero(Double.valueOf(leftAmount)) && leftAmount < 0) {
            // A red envelope larger than what is owed is cut to the amount owed and nothing is
            // left to pay, e.g. 40 against 30 owed becomes 30 and leaves 0.
            discountRedEnvelope = Utils.subtract(totalLeftPayAmount, 0D);
            leftAmount = 0D;
        }
        if (discountRedEnvelope < 0) {
            // 红包不能为负数
            discountRedEnvelope = 0D;
        }

        StringBuilder content = new StringBuilder();
        Coupon usedCoupon = null;
        // Only a usable coupon is shown and returned; otherwise the callback gets null for the
        // coupon even if one was passed in.
        if (coupon != null && coupon.isCanUse()) {
            // This line shows appUseCouponAmount, the coupon amount actually applied.
            content.append("券抵扣:¥").append(Utils.formatDoubleByPlan(coupon.appUseCouponAmount)).append("\n");
            usedCoupon = coupon;
        }
        content.append("红包抵扣:¥").append(Utils.formatDoubleByPlan(discountRedEnvelope)).append("\n")
                .append("待支付:¥").append(Utils.formatDoubleByPlan(leftAmount));
        // callback is non-null here, because getRedEnvelopes returns before reaching this when it
        // is null.
        callback.onGetDiscountBack(String.valueOf(discountRedEnvelope), usedCoupon, content.toString());
    }

    public interface GetDiscountInterface {
        /**
         * 获取全部优惠【券和红包】
         *
         * @param redEnvelopeAmount 最终红包抵扣金额
         * @param coupon            优惠券，可能为null
         * @param content           文案
         */
        void onGetDiscountBack(String redEnvelopeAmount, Coupon coupon, String content);

        void onGetDiscountFail(String errorInfo);
    }

    /**
     * onGetCouponBack receives null when the server returns no coupon, and getBillAllDiscount
     * treats that as success.
     */
    public interface GetCouponInterface {
        void onGetCouponBack(Coupon coupon);

        void onGetCouponFail(String errorInfo);
    }

    /**
     * Gson target for the red envelope configuration, with fields matched by name; the percent
     * arrives as text and is read with Utils.parseDouble.
     */
    private static class RedEnvelope {
        /**
         * Read only for the goods type when a push bill id is present.
         */
        double canUsedRedEnvelopeAmount;
        /**
         * Customer's red envelope balance, added to the amount already used to form the cap.
         */
        double redEnvelopeAmount;
        double redEnvelopeQuotas;
        String redEnvelopeQuotasPercent;
        int redEnvelopeQuotasType;
        // 客户下针对商品类型的红包额度 Map<goodsId, Double>,无值为null
        Map<String, Double> quotasMap;
    }

    /**
     * 优惠券
     */
    public static class Coupon {
        /**
         * Gson reads the payload keys id and name into couponId and couponName; the other fields
         * keep their own names.
         */
        @SerializedName(value = "id")
        public long couponId;
        @SerializedName(value = "name")
        public String couponName;
        public long couponReceiveId;
        public double couponAmount;
        /**
         * Amount actually applied to the bill, set from couponAmount by getCoupon and lowered by
         * getCouponAmountByLeftAmount; the order calls send this value.
         */
        public double appUseCouponAmount;

        /**
         * A coupon built here starts with appUseCouponAmount 0; only getCoupon copies couponAmount
         * into it.
         */
        public Coupon(long couponId, String couponName, long couponReceiveId, double couponAmount) {
            this.couponId = couponId;
            this.couponName = couponName;
            this.couponReceiveId = couponReceiveId;
            this.couponAmount = couponAmount;
        }

        /**
         * Only a positive id makes a coupon usable, so a coupon with id 0 is never sent, shown or
         * returned as used.
         */
        boolean isCanUse() {
            return couponId > 0;
        }
    }
}

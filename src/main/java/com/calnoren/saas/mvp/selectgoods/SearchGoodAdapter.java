/*
 * Binds each Goods row of a goods search list. The bill type set through setBillType chooses what
 * the row shows: stock lines, a price, a cart icon or a bare quantity. Every row also gets a
 * selection icon and its name and article number, with any keyword set through setKeyWord
 * highlighted. convert reads both fields each time a row is drawn, so they should be set before
 * the list is refreshed. Clicks on the cart area go to the listener from setOnIViewClickListener,
 * together with the row position.
 */
package com.calnoren.saas.mvp.selectgoods;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.Utils;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.mvp.IBaseAdapter;
import com.calnoren.saas.mvp.IHodlerHelper;
import com.calnoren.saas.mvp.OnIViewClickListener;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.pojo.server.Stock;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchGoodAdapter extends IBaseAdapter<Goods> {

    /**
     * Receives clicks from lay_select_car; while null, those clicks are ignored.
     */
    private OnIViewClickListener onIViewClickListener;
    /**
     * Holds the keyword after its leading "*" or "+" is removed; an empty value turns highlighting
     * off in convert.
     */
    private String keyWord;
    /**
     * Compared against Constants.BillType values in convert; a value matching none of the listed
     * types leaves only the selection icon, name and code being bound.
     */
    private int billType;

    public void setBillType(int billType) {
        this.billType = billType;
    }

    public void setKeyWord(String keyWord) {
        // The keyword is normalised once here rather than on every row bind.
        this.keyWord = filterKeyword(keyWord);
    }

    /**
     * Only one leading character is dropped, so "*ab" becomes "ab" but "**ab" becomes "*ab"; null
     * or empty input yields "".
     */
    private String filterKeyword(String keyWord) {
        if (TextUtils.isEmpty(keyWord)) {
            return "";
        }
        if (keyWord.startsWith("*") || keyWord.startsWith("+")) {
            return keyWord.substring(1);
        }
        return keyWord;
    }

    public SearchGoodAdapter(final Context mContext, final List<Goods> mData, final int mLayoutId) {
        super(mContext, mData, mLayoutId);
    }

    /**
     * Row views are recycled, so each view that one case hides or fills is reset in the other
     * cases; dropping a reset would show data left from an earlier item. A null bean returns early
     * and leaves the recycled view as it was.
     */
    @Override
    public void convert(IHodlerHelper viewHolderHelper, View convertView, final Goods bean, final int position) {
        if (bean == null) {
            return;
        }

        Stock stock = bean.getStock();

        // Move bill types show two separate lines, the in-stock quantity and the available
        // quantity, each hidden with GONE when the stock or its text is missing.
        if ((this.billType == Constants.BillType.MOVE.getValue()) || (billType == Constants.BillType.MOVE_STOCK.getValue()) || (billType == Constants.BillType.MOVE_SHIP.getValue())) {
            String title_in = getStringValue(R.string.text_stock_in);
            String title_out = getStringValue(R.string.text_stock_out);

            if (stock != null && StringUtils.isNotEmpty(stock.getDisplayInQuantity())) {
                viewHolderHelper.getView(R.id.tv_labelUnitFactorName_in).setVisibility(View.VISIBLE);
                viewHolderHelper.setText(R.id.tv_labelUnitFactorName_in, title_in + stock.getDisplayInQuantity());// 存货量
            } else {
                viewHolderHelper.getView(R.id.tv_labelUnitFactorName_in).setVisibility(View.GONE);
                viewHolderHelper.setText(R.id.tv_labelUnitFactorName_in, "");// 存货量
            }

            if (stock != null && StringUtils.isNotEmpty(stock.getDisplayAvailableQuantity())) {
                viewHolderHelper.getView(R.id.tv_labelUnitFactorName_out).setVisibility(View.VISIBLE);
                viewHolderHelper.setText(R.id.tv_labelUnitFactorName_out, title_out + stock.getDisplayAvailableQuantity());// 存货量
            } else {
                viewHolderHelper.getView(R.id.tv_labelUnitFactorName_out).setVisibility(View.GONE);
                viewHolderHelper.setText(R.id.tv_labelUnitFactorName_out, "");// 存货量
            }
        } else if ((this.billType == Constants.BillType.NORMAL.getValue())
                || (this.billType == Constants.BillType.ORDER.getValue())
                || (this.billType == Constants.BillType.REJECTED.getValue())
                || (this.billType == Constants.BillType.REJECTED_ORDER.getValue())
                || (this.billType == Constants.BillType.PUSH.getValue())
                ) {
            if (stock != null && StringUtils.isNotEmpty(stock.getDisplayAvailableQuantity())) {
                viewHolderHelper.getView(R.id.tv_labelUnitFactorName).setVisibility(View.VISIBLE);
                viewHolderHelper.setText(R.id.tv_labelUnitFactorName, getStringValue(R.string.text_goods_stock1) + transfStr(stock.getDisplayAvailableQuantity()));// 存货量

            } else {
                // INVISIBLE rather than GONE keeps the row layout in place when no stock is shown.
                viewHolderHelper.getView(R.id.tv_labelUnitFactorName).setVisibility(View.INVISIBLE);
                viewHolderHelper.setText(R.id.tv_labelUnitFactorName, "");// 存货量
            }

            Double pkgPrice;
            Double midPrice;
            Double basePrice;
            // Special prices replace the real prices only for ORDER and NORMAL bills, and only
            // when the goods is flagged special and carries a special price bean.
            if (isSpecialPriceDoing(bean)) {
                pkgPrice = bean.getSpecialPriceBean().pkgPrice;
                midPrice = bean.getSpecialPriceBean().midPrice;
                basePrice = bean.getSpecialPriceBean().basePrice;

            } else {
                pkgPrice = bean.getPkgRealPrice();
                midPrice = bean.getMidRealPrice();
                basePrice = bean.getBaseRealPrice();
            }

            // 显示箱单位的价格
            if (pkgPrice != null && pkgPrice.doubleValue() != -1 && StringUtils.isNotEmpty(bean.getPkgUnitName())) {
                // Units are tried in the order package, base, middle, with -1 or null meaning no
                // price. For example, pkgPrice -1, basePrice 2.5 with a base unit name, and
                // midPrice 4.0 shows the base price.
                viewHolderHelper.getView(R.id.tv_labelPrice).setVisibility(View.VISIBLE);
                // The format string receives the price text passed through transfStr and the unit
                // name as its two arguments.
                viewHolderHelper.setText(R.id.tv_labelPrice, String.format(getStringValue(R.string.text_goods_price2), transfStr(pkgPrice.toString()), bean.getPkgUnitName()));
                // 显示散单位的价格
            } else if (basePrice != null && basePrice.doubleValue() != -1 && StringUtils.isNotEmpty(bean.getBaseUnitName())) {
                viewHolderHelper.getView(R.id.tv_labelPrice).setVisibility(View.VISIBLE);
                viewHolderHelper.setText(R.id.tv_labelPrice, String.format(getStringValue(R.string.text_goods_price2), transfStr(basePrice.toString()), bean.getBaseUnitName()));
                // 显示中单位的价格
            } else if (midPrice != null && midPrice.doubleValue() != -1 && StringUtils.isNotEmpty(bean.getMidUnitName())) {
                viewHolderHelper.getView(R.id.tv_labelPrice).setVisibility(View.VISIBLE);
                viewHolderHelper.setText(R.id.tv_labelPrice, String.format(getStringValue(R.string.text_goods_price2), transfStr(midPrice.toString()), bean.getMidUnitName()));

            } else {
                // Reached when no unit has both a usable price and a unit name.
                viewHolderHelper.getView(R.id.tv_labelPrice).setVisibility(View.GONE);
                viewHolderHelper.setText(R.id.tv_labelPrice, "");
            }

            // typeInput 1 shows ic_car; null or any other value shows ic_car_blue.
            if (bean.getTypeInput() != null && bean.getTypeInput().intValue() == 1) {
                viewHolderHelper.setImageBitmap(R.id.iv_car_state, R.drawable.ic_car);
            } else {
                viewHolderHelper.setImageBitmap(R.id.iv_car_state, R.drawable.ic_car_blue);
            }

            // A new listener is attached on every bind so that the captured position matches the
            // item this recycled view now shows.
            viewHolderHelper.getView(R.id.lay_select_car).setOnClickListener(new OnBaseClickListener(position));

        } else if (this.billType == Constants.BillType.PURCHASE_ORDER.getValue()) {
            // Purchase orders show the available quantity without the label prefix used for sales
            // bills.
            if (stock != null && StringUtils.isNotEmpty(stock.getDisplayAvailableQuantity())) {
                viewHolderHelper.getView(R.id.tv_labelUnitFactorName).setVisibility(View.VISIBLE);
                viewHolderHelper.setText(R.id.tv_labelUnitFactorName, transfStr(stock.getDisplayAvailableQuantity()));// 存货量
            } else {
                viewHolderHelper.getView(R.id.tv_labelUnitFactorName).setVisibility(View.GONE);
                viewHolderHelper.setText(R.id.tv_labelUnitFactorName, "");// 存货量
            }
        }


        // typeSelect 1 shows the selected icon; null or any other value shows the unselected one.
        if (bean.getTypeSelect() != null && bean.getTypeSelect().intValue() == 1) {
            viewHolderHelper.setImageBitmap(R.id.iv_select_state, R.drawable.ic_select_orange);
        } else {
            viewHolderHelper.setImageBitmap(R.id.iv_select_state, R.drawable.ic_unselect_orange);
        }

        int color = ContextCompat.getColor(Utils.getApp(), R.color.pub_match_input_color);
        // With a keyword, matches in the name and article number are coloured; an empty name is
        // set as plain text.
        if (StringUtils.isNotEmpty(keyWord)) {
            // 商品名称
            String goodsName = bean.getName();
            if (StringUtils.isNotEmpty(goodsName)) {
                viewHolderHelper.setText(R.id.tv_goods_name, matcherSearchText(color, goodsName, keyWord));
            } else {
                viewHolderHelper.setText(R.id.tv_goods_name, goodsName);
            }

            // 商品编码
            String articleNumber = bean.getArticleNumber();
            if (StringUtils.isNotEmpty(articleNumber)) {
                viewHolderHelper.setText(R.id.tv_labelCode, matcherSearchText(color, articleNumber, keyWord));
            }
        } else {
            // Without a keyword, both fields are set as plain text.
            viewHolderHelper.setText(R.id.tv_labelCode, transfStr(bean.getArticleNumber()));// 显示单品编码
            viewHolderHelper.setText(R.id.tv_goods_name, bean.getName());// 商品名称
        }

        // INVISIBLE keeps the space of the article number block when there is no code.
        if (StringUtils.isEmpty(bean.getArticleNumber())) {
            viewHolderHelper.getView(R.id.layout_articlnum).setVisibility(View.INVISIBLE);
        } else {
            viewHolderHelper.getView(R.id.layout_articlnum).setVisibility(View.VISIBLE);
        }
        // special_price_txt is only touched for bill types that support special prices.
        if (isSpecialPriceBillType()) {
            viewHolderHelper.getView(R.id.special_price_txt).setVisibility(bean.isSpecialPrice() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * ORDER and NORMAL are the only bill types that use special prices.
     */
    private boolean isSpecialPriceBillType() {
        return billType == Constants.BillType.ORDER.getValue() || billType == Constants.BillType.NORMAL.getValue();
    }

    /**
     * Null-safe and public, so callers outside the adapter can use the same rule that convert
     * applies to prices.
     */
    public boolean isSpecialPriceDoing(Goods bean) {
        return bean != null && isSpecialPriceBillType() && bean.isSpecialPrice() && bean.getSpecialPriceBean() != null;
    }

    /**
     * Matching ignores case because both the pattern and a copy of the text are lowercased.
     * Pattern.quote makes characters such as "*", "+" and "." match literally. Offsets found in
     * the lowercased copy are applied to the original text: for "Apple Juice" and "ju", the match
     * 6..8 colours "Ju". Any exception is printed and the text is returned without colour.
     */
    private SpannableString matcherSearchText(int color, final String goods_name, final String matcherText) {
        SpannableString spannableString = new SpannableString(goods_name);
        try {
            Pattern pattern = Pattern.compile(Pattern.quote(matcherText.toLowerCase()));
            SpannableString spanString = new SpannableString(goods_name.toLowerCase());
            Matcher matcher = pattern.matcher(spanString);

            // Each non-overlapping match gets its own span instance, because a single span object
            // cannot cover several ranges.
            while (matcher.find()) {
                int start = matcher.start();
                int end = matcher.end();
                spannableString.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return spannableString;
    }

    /**
     * Maps the start index of each occurrence to its end index. The search resumes one character
     * after the previous start, so overlapping matches count: for "aaa" and "aa" the result is
     * {0=2, 1=3}.
     */
    private Map<Integer, Integer> searchAllIndex(String str, String key) { // 查找所有字符key在str中出现的位置
        Map<Integer, Integer> map = new HashMap<Integer, Integer>();
        int index = str.indexOf(key);
        if (index != -1) {
            map.put(index, index + key.length());
        }


        while (index != -1) {
            index = str.indexOf(key, index + 1);
            if (index != -1) {
                map.put(index, index + key.length());
            }
        }

        return map;
    }

    public void setOnIViewClickListener(OnIViewClickListener onIViewClickListener) {
        this.onIViewClickListener = onIViewClickListener;
    }

    /**
     * The row position is fixed when the row is bound, while the outer listener field is read at
     * click time, so a listener set after binding still receives clicks.
     */
    private class OnBaseClickListener implements View.OnClickListener {
        private int mPosition;

        public OnBaseClickListener(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View v) {
            if (onIViewClickListener != null) {
                onIViewClickListener.onIViewClick(v, mPosition);
            }
        }
    }
}

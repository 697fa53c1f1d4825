/*
 * Binds each Goods row of a product search list, choosing which stock, price and cart views to
 * fill from the bill type given to setBillType, and colouring the search keyword inside the name
 * and article number. setKeyWord stores a cleaned keyword that convert reads for every row, so it
 * takes effect on rows bound after it is set. The cart area of some rows gets a listener that
 * reports the row position to the OnIViewClickListener registered on the adapter, looked up only
 * when the click happens.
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

/**
 * @ClassName SearchGoodNewAdapter
 * @Description 搜索商品列表适配器
 */
public class SearchGoodNewAdapter extends IBaseAdapter<Goods> {

    /**
     * Compared against Constants.BillType values in convert; a value matching none of the three
     * groups there leaves all stock, price and cart views as they were, and only selection, name
     * and article number are updated.
     */
    private int billType;
    /**
     * Never null once setKeyWord has run, because filterKeyword turns null or empty input into "".
     */
    private String keyWord;


    public void setBillType(int billType) {
        this.billType = billType;
    }

    public void setKeyWord(String keyword) {
        this.keyWord = filterKeyword(keyword);
    }

    /**
     * Drops a single leading "*" or "+" so that symbol is not searched for in the text; e.g.
     * "+cup" becomes "cup", "**a" becomes "*a", and "*" alone becomes "", which switches
     * highlighting off.
     */
    private String filterKeyword(String keyWord) {
        if (TextUtils.isEmpty(keyWord)) {
            return "";
        }else if (keyWord.startsWith("*") || keyWord.startsWith("+")){
            return keyWord.substring(1);
        }
        return keyWord;
    }

    public SearchGoodNewAdapter(Context ctx, List<Goods> mItems, int
        layoutId) {
        super(ctx, mItems, layoutId);
    }

    /**
     * Each branch writes both text and visibility for the views it handles, so a reused
     * convertView does not keep a previous item's stock or price. Views that belong to other
     * bill-type groups are not touched here.
     */
    @Override
    public void convert(IHodlerHelper helper, View convertView, Goods item, int position) {

        if (item == null){
            return;
        }
        Stock stock = item.getStock();
        // Move-type bills show two labels, stock in and available, each hidden with GONE and
        // cleared when the stock or its display string is missing.
        if (billType == Constants.BillType.MOVE.getValue() || billType == Constants.BillType.MOVE_SHIP.getValue() || billType == Constants.BillType.MOVE_STOCK.getValue()){
            String in = getStringValue(R.string.text_stock_in);
            String out =  getStringValue(R.string.text_stock_out);
            if (stock != null && StringUtils.isNotEmpty(stock.getDisplayInQuantity())) {
                helper.getView(R.id.tv_labelUnitFactorName_in).setVisibility(View.VISIBLE);
                helper.setText(R.id.tv_labelUnitFactorName_in, in + stock.getDisplayInQuantity());
            } else {
                helper.getView(R.id.tv_labelUnitFactorName_in).setVisibility(View.GONE);
                helper.setText(R.id.tv_labelUnitFactorName_in, "");
            }

            if (stock != null && StringUtils.isNotEmpty(stock.getDisplayAvailableQuantity())) {
                helper.getView(R.id.tv_labelUnitFactorName_out).setVisibility(View.VISIBLE);
                helper.setText(R.id.tv_labelUnitFactorName_out, out + stock.getDisplayAvailableQuantity());
            } else {
                helper.getView(R.id.tv_labelUnitFactorName_out).setVisibility(View.GONE);
                helper.setText(R.id.tv_labelUnitFactorName_out, "");
            }
        } else if (billType == Constants.BillType.NORMAL.getValue() ||
                billType == Constants.BillType.ORDER.getValue() ||
                billType == Constants.BillType.REJECTED.getValue() ||
                billType == Constants.BillType.REJECTED_ORDER.getValue() || billType == Constants.BillType.PUSH.getValue()
                ) {
            // A missing stock here uses INVISIBLE, which keeps the label's space in the row,
            // unlike the GONE used in the other two groups.
            if (stock != null && StringUtils.isNotEmpty(stock.getDisplayAvailableQuantity())) {
                helper.getView(R.id.tv_labelUnitFactorName).setVisibility(View.VISIBLE);
                helper.setText(R.id.tv_labelUnitFactorName, getStringValue(R.string.text_goods_stock1) + transfStr(stock.getDisplayAvailableQuantity()));
            } else {
                helper.getView(R.id.tv_labelUnitFactorName).setVisibility(View.INVISIBLE);
                helper.setText(R.id.tv_labelUnitFactorName, "");
            }
            //库存, 价格 --------
            //价格块中的售价
            if (item.getPkgRealPrice() != null && item.getPkgRealPrice() != -1 && StringUtils
                .isNotEmpty(item.getPkgUnitName())) {
                helper.getView(R.id.tv_labelPrice).setVisibility(View.VISIBLE);
                helper.setText(R.id.tv_labelPrice, String.format(getStringValue(R.string.text_goods_price2),
                    transfStr(item.getPkgRealPrice().toString()), item.getPkgUnitName()));
            } else if (item.getBaseRealPrice() != null && item
                .getBaseRealPrice() != -1 && StringUtils
                .isNotEmpty(item.getBaseUnitName())) {
                helper.getView(R.id.tv_labelPrice).setVisibility(View.VISIBLE);
                helper.setText(R.id.tv_labelPrice, String.format(getStringValue(R.string.text_goods_price2),
                    transfStr(item.getBaseRealPrice().toString()), item.getBaseUnitName()));
            } else if (item.getMidRealPrice() != null && item
                .getMidRealPrice() != -1 && StringUtils
                .isNotEmpty(item.getMidUnitName())) {
                helper.getView(R.id.tv_labelPrice).setVisibility(View.VISIBLE);
                helper.setText(R.id.tv_labelPrice, String.format(getStringValue(R.string.text_goods_price2),
                    transfStr(item.getMidRealPrice().toString()), item.getMidUnitName()));
            } else {
                helper.getView(R.id.tv_labelPrice).setVisibility(View.GONE);
                helper.setText(R.id.tv_labelPrice, "");
            }
            // A typeInput of 1 picks the edited cart icon; null or any other value shows the plain
            // one.
            if (item.getTypeInput() != null && item.getTypeInput() == 1) {
                helper.setImageBitmap(R.id.iv_car_state, R.drawable.ic_goods_car_edited);
            } else {
                helper.setImageBitmap(R.id.iv_car_state, R.drawable.ic_goods_car);
            }
            //价格块中的售价 end--------

            helper.getView(R.id.lay_select_car).setOnClickListener(new OnBaseClickListener(position));
        } else if(billType == Constants.BillType.PURCHASE_ORDER.getValue()) {
            if (stock != null && StringUtils.isNotEmpty(stock.getDisplayAvailableQuantity())) {
                helper.getView(R.id.tv_labelUnitFactorName).setVisibility(View.VISIBLE);
                helper.setText(R.id.tv_labelUnitFactorName, transfStr(stock.getDisplayAvailableQuantity()));
            } else {
                helper.getView(R.id.tv_labelUnitFactorName).setVisibility(View.GONE);
                helper.setText(R.id.tv_labelUnitFactorName, "");
            }
        }
        //库存 end --------
        if (item.getTypeSelect() != null && item.getTypeSelect() == 1) {
            helper.setImageBitmap(R.id.iv_select_state, R.drawable.ic_cloud_bill_checked);
        } else {
            helper.setImageBitmap(R.id.iv_select_state, R.drawable.ic_cloud_bill_unchecked);
        }

        //设置货号和货名 begin
        int textColor = ContextCompat.getColor(Utils.getApp(), R.color.pub_match_input_color);
        // With a keyword, name and article number go through matcherSearchText; without one they
        // are shown as plain text.
        if (StringUtils.isNotEmpty(keyWord)) {
            String name = item.getName();
            if (StringUtils.isNotEmpty(name)) {
                helper.setText(R.id.tv_goods_name, matcherSearchText(textColor, name, keyWord));
            } else {
                helper.setText(R.id.tv_goods_name, name);
            }

            String articleNumber = item.getArticleNumber();
            if (StringUtils.isNotEmpty(articleNumber)){
                helper.setText(R.id.tv_labelCode, matcherSearchText(textColor, articleNumber, keyWord));
            }


        } else {
            helper.setText(R.id.tv_labelCode, transfStr(item.getArticleNumber()));
            helper.setText(R.id.tv_goods_name, item.getName());
        }

        // The article-number block is hidden with INVISIBLE, keeping its space, whenever the item
        // has no article number, in both keyword branches.
        if (StringUtils.isEmpty(item.getArticleNumber())){
            helper.getView(R.id.layout_articlnum).setVisibility(View.INVISIBLE);
        } else {
            helper.getView(R.id.layout_articlnum).setVisibility(View.VISIBLE);
        }
        //设置货号和货名 end
    }

    /**
     * Matching ignores case: the keyword is lowercased and quoted, and offsets found in a
     * lowercased copy are applied to the original text. E.g. text "Blue Cup" with keyword "cu"
     * colours characters 5 to 7. find resumes after each match, so every non-overlapping
     * occurrence gets its own span. If anything throws, the stack trace is printed and the string
     * is returned with the spans added so far.
     */
    private SpannableString matcherSearchText(int color, String text, String keyword) {
        SpannableString spannableString = new SpannableString(text);
        Pattern pattern = null;
        try {
            // keyword is matched literally, not as a regular expression
            pattern = Pattern.compile(Pattern.quote(keyword.toLowerCase()));
            Matcher matcher = pattern.matcher(new SpannableString(text.toLowerCase()));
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
     * Maps each start index of key in data to its end index. Each search restarts one character
     * after the previous hit, so overlapping matches are all found: data "aaa" with key "aa" gives
     * {0=2, 1=3}.
     */
    private Map<Integer, Integer> searchAllIndex(String data, String key) {

        Map<Integer, Integer> posMap = new HashMap<>();

        int index = data.indexOf(key);
        if (index != -1) {
            posMap.put(index, index + key.length());
        }

        while (index != -1) {
            index = data.indexOf(key, index + 1);
            if (index != -1) {
                posMap.put(index, index + key.length());
            }
        }

        return posMap;
    }

    /**
     * Null until setOnIViewClickListener is called; clicks are ignored while it is null.
     */
    private OnIViewClickListener onIViewClickListener;

    public void setOnIViewClickListener(OnIViewClickListener onIViewClickListener) {
        this.onIViewClickListener = onIViewClickListener;
    }

    /**
     * Carries the position captured in convert and forwards the clicked view together with it.
     */
    private class OnBaseClickListener implements View.OnClickListener {
        private int mPosition = 0;

        public OnBaseClickListener(int position) {
            this.mPosition = position;
        }

        @Override
        public void onClick(View v) {
            if (onIViewClickListener != null) {
                onIViewClickListener.onIViewClick(v, mPosition);
            }
        }
    }


}

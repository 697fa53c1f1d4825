/*
 * Lists Goods as rows showing article number, name and a multi-line price text, with a check image
 * on positions marked true in a BaseSparseArray keyed by position. The caller must pass that array
 * through setSelecteds before the list is drawn, and may call setBillType to switch prices to
 * purchase values. getView rebuilds the price text from up to three unit levels, package, middle
 * and base, one per line. Rows are recycled through a ViewHolder stored as the row's tag.
 */
package com.calnoren.saas.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.BaseSparseArray;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.pojo.server.Goods;

import java.util.List;

/**
 * ClassName: SelectGoodsAdaptor Description: 选择商品
 * 
 */
public class SelectGoodsAdaptor extends BaseAdapter {
    ViewHolder viewHolder;

    Goods goods;

    /**
     * Maps position, as a Long, to a selection flag; a missing entry counts as unchecked.
     */
    private BaseSparseArray selecteds;

    public BaseSparseArray getSelecteds() {
        return selecteds;
    }

    public void setSelecteds(BaseSparseArray selecteds) {
        this.selecteds = selecteds;
    }

    private Context context;
    private List<Goods> dataList;
    /**
     * Compared against Constants.BillType.PURCHASE_ORDER; any other value shows wholesale prices.
     */
    private int billType;

    public void setBillType(int billType) {
        this.billType = billType;
    }

    public List<Goods> getDataList() {
        return dataList;
    }

    public void setDataList(List<Goods> dataList) {
        this.dataList = dataList;
    }

    public SelectGoodsAdaptor(Context context, List<Goods> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        if (dataList == null) {
            return 0;
        }
        return dataList.size();
    }

    @Override
    public Goods getItem(int position) {
        if (dataList == null) {
            return null;
        }
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Prefixes for the package, middle and base price lines; nothing in this class assigns them
     * after their initializers.
     */
    String pkgStr = "";
    String midStr = "";
    String baseStr = "";

    /**
     * getView replaces this with a new buffer on every call, so no text carries over from one row
     * to the next.
     */
    StringBuffer sb = null;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.list_goods_item, parent, false);
            viewHolder.no = (TextView) convertView.findViewById(R.id.tv_no);
            viewHolder.name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.price = (TextView) convertView.findViewById(R.id.tv_price);
            viewHolder.selected = (ImageView) convertView.findViewById(R.id.iv_selected);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The sparse array is keyed by Long, so the int position is boxed before lookup; selecteds
        // must be non-null here.
        Long positionL = (long) position;
        goods = getItem(position);
        if (selecteds.get(positionL) == null) {
            viewHolder.selected.setVisibility(View.INVISIBLE);
        } else {
            if (selecteds.get(positionL).equals(true)) {
                viewHolder.selected.setVisibility(View.VISIBLE);
            } else {
                viewHolder.selected.setVisibility(View.INVISIBLE);
            }
        }

        viewHolder.no.setText(String.valueOf(goods.getId()));
        viewHolder.no.setText(goods.getArticleNumber());
        viewHolder.name.setText(goods.getName());
        sb = new StringBuffer();
        // gePre records that a line was already written, so a newline goes before every later
        // level and never before the first. For example, with package and base set and middle
        // missing, the text is "<pkg price>/<pkg unit>", a newline, then "<base price>/<base
        // unit>".
        boolean gePre = false;
        // A level is shown only when both its wholesale price and its unit name are present. For a
        // purchase order the purchase price replaces the wholesale one on that line, but the
        // presence test still checks the wholesale price.
        if (goods.getPkgWholesale() != null && !StringUtils.isEmpty(goods.getPkgUnitName())) {
            Double pkgWholesalePrice = goods.getPkgWholesale();
            if (billType == Constants.BillType.PURCHASE_ORDER.getValue()) {
                pkgWholesalePrice = goods.getPkgPurchase();
            }
            sb.append(pkgStr + Utils.formatMoneyByCutZero_4Decimal(pkgWholesalePrice) + "/"
                    + goods.getPkgUnitName());
            gePre = true;
        }
        if (goods.getMidWholesale() != null && !StringUtils.isEmpty(goods.getMidUnitName())) {
            if (gePre == true) {
                sb.append("\n");
            }
            Double midWholesalePrice = goods.getMidWholesale();
            if (billType == Constants.BillType.PURCHASE_ORDER.getValue()) {
                midWholesalePrice = goods.getMidPurchase();
            }
            sb.append(midStr + Utils.formatMoneyByCutZero_4Decimal(midWholesalePrice) + "/"
                    + goods.getMidUnitName());
            gePre = true;
        }
        if (goods.getBaseWholesale() != null && !StringUtils.isEmpty(goods.getBaseUnitName())) {
            if (gePre == true) {
                sb.append("\n");
            }
            Double baseWholesalePrice = goods.getBaseWholesale();
            if (billType == Constants.BillType.PURCHASE_ORDER.getValue()) {
                baseWholesalePrice = goods.getBasePurchase();
            }
            sb.append(baseStr + Utils.formatMoneyByCutZero_4Decimal(baseWholesalePrice) + "/"
                    + goods.getBaseUnitName());
        }

        // If no level qualifies, the price view gets an empty string, which clears text left over
        // from a recycled row.
        viewHolder.price.setText(sb.toString());

        return convertView;
    }

    private class ViewHolder {
        TextView no;
        TextView name;
        TextView price;

        ImageView selected;
    }

}

/*
 * Backs a ListView with one row per detail line of a submitted stock-check bill, showing goods
 * name, production date, current stock and counted stock. getView reuses rows through a holder
 * kept in the view tag, then initView fills the four text views from the item at that position.
 * Positions outside the list and null items leave the row as it is. The stock flag given at
 * construction decides whether current stock shows a quantity or a placeholder. The list is
 * stored, not copied.
 */
package com.calnoren.saas.mvp.inventory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.mvp.inventory.model.InventoryBillDetail;
import com.calnoren.saas.service.SaleBillService;

import java.util.List;

/**
 * Description ：
 * <ul>
 *    <li>盘点单 总列表，已提交的盘点单 详情</li>
 * </ul>
 */
public class InventoryCompleteBillAdapter extends BaseAdapter{

    /**
     * May be null; getCount then reports 0 and getItem returns null.
     */
    private List<InventoryBillDetail> mData;
    /**
     * When false, every row's current stock shows the stars placeholder instead of a quantity.
     */
    private boolean mIsShowStockNum = false;//是否显示实际库存
    private Context mContext;

    public InventoryCompleteBillAdapter(Context context, boolean isShowStockNum , List<InventoryBillDetail> data) {
        mData = data;
        mContext = context;
        mIsShowStockNum = isShowStockNum;
    }

    @Override
    public int getCount() {
        if (mData == null){
            return  0;
        }
        return mData.size();
    }

    @Override
    public Object getItem(int i) {
        if (mData == null){
            return  null;
        }
        // Positions outside the list return null instead of throwing.
        if (i >= mData.size() || i < 0){
            return  null;
        }
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids do not tell rows apart.
        return 0;
    }
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHold vHold;
        // A row is inflated only when no recycled view is offered; the holder stored as its tag
        // lets recycled rows skip findViewById.
        if (view == null) {
            vHold = new ViewHold();
            // Inflated with a null parent, so the layout's root params are not resolved against
            // the ListView.
            view = LayoutInflater.from(mContext).inflate(R.layout.inventory_complete_item, null);

            vHold.mGoodsNameTxt = (TextView) view.findViewById(R.id.good_name);
            vHold.mProductDateTxt = (TextView) view.findViewById(R.id.product_date);
            vHold.mCurStockTxt  = (TextView) view.findViewById(R.id.cur_stock);
            vHold.mInventoryStockTxt = (TextView) view.findViewById(R.id.after_change_stock);

            view.setTag(vHold);
        } else {
            vHold = (ViewHold) view.getTag();
        }
        // Runs for new and recycled rows alike, so a recycled row is refilled with the current
        // item's values.
        initView(vHold , i);
        return view;
    }

    private void initView(ViewHold vHold, int i) {
        if (mData == null || i < 0 || i >= mData.size()){
            return;
        }
        InventoryBillDetail item = mData.get(i);
        if (item == null){
            return;
        }

        initGoodsName(vHold, item);
        initProductDate(vHold, item);
        initCurQunity(vHold,item);
        initInventoryQunity(vHold,item);
    }

    private void initGoodsName(ViewHold vHold, InventoryBillDetail item) {
        if (item == null){
            return;
        }
        vHold.mGoodsNameTxt.setText(item.getGoodName());
    }

    private void initProductDate(ViewHold vHold, InventoryBillDetail item) {
        if (item == null){
            return;
        }
        // The date line shows only when the item's date state is 1 and strict dates are on for all
        // bills; an empty date also hides it.
        if(item.getProductDateState() == 1 && SaleBillService.isOpenAllBillStrictDate()){
            vHold.mProductDateTxt.setVisibility(View.VISIBLE);
            if (!StringUtils.isEmpty(item.getProductionDate())) {
                vHold.mProductDateTxt.setVisibility(View.VISIBLE);
                // A date of "1970-01-01" is shown as the label plus a fixed resource string rather
                // than as the literal date.
                if("1970-01-01".equals(item.getProductionDate())){
                    vHold.mProductDateTxt.setText(mContext.getResources().getString(R.string.lable_productdate_name) + mContext.getResources().getString(R.string.lable_productdate_item));
                }else{
                    vHold.mProductDateTxt.setText(mContext.getResources().getString(R.string.lable_productdate_name) + item.getProductionDate());
                }
            } else {
                vHold.mProductDateTxt.setVisibility(View.GONE);
            }
        }else {
            vHold.mProductDateTxt.setVisibility(View.GONE);
        }

    }

    private void initCurQunity(ViewHold vHold,InventoryBillDetail item){
        if (item == null){
            return;
        }
        if (mIsShowStockNum) {
            // Items with no production date show getQuantity; items that have one show
            // getProductQuantity.
            Double quantity = StringUtils.isEmpty(item.getProductionDate()) ? item.getQuantity() : item.getProductQuantity();
            if (quantity == null) {
                // A null quantity fills the stock line with the failed-to-get-stock message
                // instead of a number.
                vHold.mCurStockTxt.setText(mContext.getResources().getString(R.string.cur_stock_num, mContext.getResources().getString(R.string.msg_get_stock_failed)));
            } else {

                // The quantity is turned into text with package, middle and base units, using the
                // item's unit factors and names.
                String stockText = Utils.parseQuantityWithUnit(quantity, item.getUnitFactor(), item.getMidUnitFactor(), item.getBaseUnitName(), item.getPkgUnitName(), item.getMidUnitName());
                vHold.mCurStockTxt.setText(mContext.getResources().getString(R.string.cur_stock_num, stockText));
            }
        } else {
            vHold.mCurStockTxt.setText(mContext.getResources().getString(R.string.cur_stock_num, mContext.getResources().getString(R.string.stars)));
        }
    }

    private void initInventoryQunity(ViewHold vHold,InventoryBillDetail item){
        if (item == null){
            return;
        }
        // A null counted quantity is shown as a bare "0" with no unit.
        if (item.getNewQuantity() == null) {
            vHold.mInventoryStockTxt.setText(mContext.getResources().getString(R.string.after_inventory_stock,
                    String.valueOf(0)));
        } else {
            String stockText = Utils.parseQuantityWithUnit(item.getNewQuantity(),
                    item.getUnitFactor(), item.getMidUnitFactor(), item.getBaseUnitName(),
                    item.getPkgUnitName(), item.getMidUnitName());
            vHold.mInventoryStockTxt.setText(mContext.getResources().getString(R.string.after_inventory_stock, stockText));
        }
    }
    /**
     * Holds a row's four text views so they are looked up once per inflated row.
     */
    static class ViewHold {
        TextView mGoodsNameTxt;
        TextView mProductDateTxt;
        TextView mCurStockTxt;
        TextView mInventoryStockTxt;
    }
}

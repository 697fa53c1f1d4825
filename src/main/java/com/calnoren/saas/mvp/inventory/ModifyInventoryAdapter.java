/*
 * Binds each InventoryBillDetail in the adapter's list to one editable stock-count row. The row
 * holds a sequence number, a duplicate marker, the goods name, a stock figure, an optional
 * production-date section and up to three unit quantity fields. onBindViewHolder checks its
 * arguments, then initView runs the init steps in a fixed order, and each step reads the detail
 * and writes only its own views in the holder. The presenter is shared by every row: its isModify
 * flag hides the number and the copy button, containsGoods decides the duplicate marker, and copy,
 * date-select and delete clicks are forwarded to it. Edits flow through InventoryWatcher objects
 * kept in each EditText's tag, so a later binding can detach them.
 */
package com.calnoren.saas.mvp.inventory;

import android.content.Context;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.mvp.IBaseRecylerViewAdapter;
import com.calnoren.saas.mvp.inventory.model.InventoryBillDetail;
import com.calnoren.saas.mvp.inventory.model.InventoryWatcher;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.service.SaleBillService;

import java.util.List;

/**
 * Description 盘点界面商品展示列表
 */
public class ModifyInventoryAdapter extends IBaseRecylerViewAdapter<InventoryBillDetail> {
    /**
     * Set once in the constructor; when false, both the total and the production-date stock show
     * the stars string instead of a quantity.
     */
    private boolean mIsShowStockNum = false;//是否需要展示库存


    /**
     * Used by every row without a null check, so it must be non-null for binding to work.
     */
    private ModifyInventoryDetailContract.PresenterInterface mPresenter;

    /**
     * datatList is a raw List handed to the base adapter with the row layout; rows are later read
     * back as InventoryBillDetail from mDatas.
     */
    public ModifyInventoryAdapter(Context context, boolean isShowStockNum, List datatList, ModifyInventoryDetailContract.PresenterInterface presenter) {
        super(context, R.layout.modify_ineventory_detail_item, datatList);
        this.mIsShowStockNum = isShowStockNum;
        this.mPresenter = presenter;
    }

    @Override
    public void onBindViewHolder(IBaseRecylerViewHolder holder, int position) {
        // A null holder, a missing list or an out-of-range position returns without touching the
        // views, so a recycled row keeps whatever it showed before.
        if (holder == null || mDatas == null || position < 0 || position >= mDatas.size()) {
            return;
        }
        initView(holder, position);

    }

    private void initView(IBaseRecylerViewHolder holder, int position) {
        InventoryBillDetail detail = mDatas.get(position);
        if (detail == null) {
            return;
        }
        // A null detail has already returned above; each step after this writes a separate set of
        // views, and together they reset everything a recycled row could carry over.
        initNum(holder, position);//初始化序号
        initDuplicateTips(holder, detail);//初始化重复商品提示
        initGoodsName(holder, detail);//初始化商品名称
        initSumStockNum(holder, detail);//初始化库存数
        initCopyItem(holder, position, detail);//初始化 复制子项按钮
        initProductLayout(holder, detail, position);//初始化生产日期布局
        initUnit(holder, detail, position);//初始化单位
        initUnitChange(holder, detail);//swu信息
        initDeleteBtn(holder, position);//删除按钮
    }


    private void initNum(IBaseRecylerViewHolder holder, int position) {
        //初始化序号
        TextView tvPosition = (TextView) holder.getView(R.id.item_num);
        // Shown 1-based: position 0 displays "1".
        tvPosition.setText(String.valueOf(position + 1));
        // INVISIBLE rather than GONE keeps the number's space, so columns stay aligned in modify
        // mode.
        if (mPresenter.isModify()) {
            tvPosition.setVisibility(View.INVISIBLE);
        } else {
            tvPosition.setVisibility(View.VISIBLE);
        }
    }


    private void initDuplicateTips(IBaseRecylerViewHolder holder, InventoryBillDetail detail) {
        //初始化重复商品提示
        String goodCodeWithDate;
        // The date is part of the key when strict dating is on and the goods has date state 1, or
        // when its date is not "1970-01-01"; otherwise the literal "null" is appended. Example: ID
        // 42 with date "1970-01-01" and strict dating off gives "42null", while strict dating on
        // with state 1 gives "421970-01-01".
        if ((SaleBillService.isOpenAllBillStrictDate() && detail.getProductDateState() == 1) || !"1970-01-01".equals(detail.getProductionDate())) {
            goodCodeWithDate = detail.getGoodID() + detail.getProductionDate();//商品ID+日期
        } else {
            goodCodeWithDate = detail.getGoodID() + "null";//商品ID+null
        }
        TextView tvDuplicateTips = (TextView) holder.getView(R.id.duplicate_tips);
        // The presenter decides whether this key already occurs; when it does not, GONE removes
        // the marker's space entirely.
        if (mPresenter.containsGoods(goodCodeWithDate)) {
            tvDuplicateTips.setVisibility(View.VISIBLE);
        } else {
            tvDuplicateTips.setVisibility(View.GONE);
        }
    }

    private void initGoodsName(IBaseRecylerViewHolder holder, InventoryBillDetail detail) {
        if (detail == null) {
            return;
        }
        //初始化商品名称
        TextView tvGoodName = (TextView) holder.getView(R.id.good_name);
        tvGoodName.setText(detail.getGoodName());
    }

    private void initSumStockNum(IBaseRecylerViewHolder holder, InventoryBillDetail detail) {
        if (detail == null) {
            return;
        }
        //初始化库存数
        TextView tvStockNum = (TextView) holder.getView(R.id.stock_num);
        if (mIsShowStockNum) {
            // A null quantity shows the failure message; otherwise the quantity is rendered by
            // Utils with the package, middle and base factors and unit names.
            if (detail.getQuantity() == null) {
                tvStockNum.setText(R.string.msg_get_stock_failed);
            } else {
                tvStockNum.setText(Utils.parseQuantityWithUnit(detail.getQuantity(), detail.getUnitFactor(), detail.getMidUnitFactor(), detail.getBaseUnitName(), detail.getPkgUnitName(), detail.getMidUnitName()));
            }
        } else {
            tvStockNum.setText(R.string.stars);
        }

    }

    private void initCopyItem(IBaseRecylerViewHolder holder, final int position, final InventoryBillDetail detail) {
        if (detail == null) {
            return;
        }
        //初始化 复制子项按钮
        ImageView imgCopyItem = (ImageView) holder.getView(R.id.copy_item_img);
        // The copy button needs the same date condition as the production-date section, and
        // additionally requires that the screen is not in modify mode.
        if (!mPresenter.isModify() && detail.getProductDateState() == 1 && SaleBillService.isOpenAllBillStrictDate()) {
            imgCopyItem.setVisibility(View.VISIBLE);
            imgCopyItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The goods is looked up by the detail's ID as a string; if the presenter has
                    // none, the click does nothing.
                    Goods goods = mPresenter.getGoodsByID(String.valueOf(detail.getGoodID()));
                    if (goods == null) {
                        return;
                    }
                    // The copy is a fresh detail built from the goods with only the quantity taken
                    // from the source; it is inserted directly below the row (position + 1) before
                    // the presenter is told.
                    InventoryBillDetail tmpDetail = InventoryBillDetail.builderByGoods(goods);
                    tmpDetail.setQuantity(detail.getQuantity());
                    addData(position + 1, tmpDetail);
                    mPresenter.onCopyClick();
                }
            });
        } else {
            // INVISIBLE keeps the button's slot so rows with and without it line up.
            imgCopyItem.setVisibility(View.INVISIBLE);//隐藏
        }

    }


    private void initProductLayout(IBaseRecylerViewHolder holder, InventoryBillDetail detail, int position) {
        if (detail == null) {
            return;
        }
        //初始化生产日期布局
        final RelativeLayout mLayoutProductDate = (RelativeLayout) holder.getView(R.id.product_layout);// 生产日期根布局
        // Without strict dating or date state 1, the whole date section is GONE and none of its
        // fields get a watcher.
        if (detail.getProductDateState() == 1 && SaleBillService.isOpenAllBillStrictDate()) {
            mLayoutProductDate.setVisibility(View.VISIBLE);

            EditText editProductDate = (EditText) holder.getView(R.id.product_edit);
            TextView tvProductStockNum = (TextView) holder.getView(R.id.prouct_stock_num);//生产日期库存

            //初始化生产日期 下拉组件
            initProductDateSelect(holder, detail, position);

            //初始化生产日期库存
            if (mIsShowStockNum) {
                // A missing date-level quantity leaves the field empty, unlike the total stock,
                // which shows a failure message.
                if (detail.getProductQuantity() != null) {
                    tvProductStockNum.setText(Utils.parseQuantityWithUnit(detail.getProductQuantity(), detail.getUnitFactor(), detail.getMidUnitFactor(), detail.getBaseUnitName(), detail.getPkgUnitName(), detail.getMidUnitName()));
                } else {
                    tvProductStockNum.setText("");
                }
            } else {
                tvProductStockNum.setText(R.string.stars);
            }

            // Recycled rows reuse the same EditText, so the watcher from the previous binding is
            // kept in the tag and removed here, before the text is set. This leaves one watcher per
            // field, bound to the current detail; otherwise this row's text and edits would also go
            // to the row this view showed before.
            if (editProductDate.getTag() != null) {
                editProductDate.removeTextChangedListener((TextWatcher) editProductDate.getTag());
            }

            //初始化生产日期 内容
            if ("19700101".equals(detail.getProductionDateInputStr())) {
                // An input string of "19700101" is not shown as digits; the field shows the
                // lable_productdate_item string instead.
                editProductDate.setText(mContext.getResources().getString(R.string.lable_productdate_item));
            } else {
                editProductDate.setText(detail.getProductionDateInputStr());
            }


            // KEY_PRODUCT_EDIT tells the watcher this field holds the production date. The unit
            // fields below use KEY_PKG_EDIT, KEY_MID_EDIT and KEY_BASE_EDIT.
            InventoryWatcher watcher = new InventoryWatcher(mPresenter, detail, InventoryWatcher.KEY_PRODUCT_EDIT, editProductDate, holder);
            // setOnFocusChangeListener replaces the old focus listener by itself, whereas
            // addTextChangedListener accumulates, which is why only the text watcher is removed by
            // hand above.
            editProductDate.setOnFocusChangeListener(watcher);
            editProductDate.setTag(watcher);
            // The watcher is added after setText, so filling the field for this binding does not
            // reach it.
            editProductDate.addTextChangedListener(watcher);

        } else {
            mLayoutProductDate.setVisibility(View.GONE);
        }

    }


    /**
     * 初始化生产日期 下拉组件
     */
    private void initProductDateSelect(IBaseRecylerViewHolder holder, final InventoryBillDetail detail, final int position) {
        if (detail == null) {
            return;
        }

        // The click sends the detail and the position captured at bind time to the presenter;
        // setting a new listener replaces the previous binding's.
        ImageView mDropSelectImg = (ImageView) holder.getView(R.id.drop_select_img);// 选择生产日期按钮
        mDropSelectImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.onItemProductSelectClick(detail, position);
            }
        });
    }


    private void initUnit(IBaseRecylerViewHolder holder, InventoryBillDetail detail, int position) {
        if (detail == null) {
            return;
        }

        // mLayoutSmallNum holds the middle unit, not the base unit.
        LinearLayout mLayoutLargeNum = (LinearLayout) holder.getView(R.id.big_layout);
        LinearLayout mLayoutSmallNum = (LinearLayout) holder.getView(R.id.mid_layout);
        LinearLayout mLayoutBaseUnit = (LinearLayout) holder.getView(R.id.base_layout);

        // All three unit boxes share one square size. Example: a 1080 px screen at density 3 gives
        // 108 dp = 324 px, so (1080 - 324) / 3 = 252, and each box is 252 by 252; integer division
        // drops any remainder.
        int totalWidth = getpkgStockWidth();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(totalWidth, totalWidth);
        mLayoutLargeNum.setLayoutParams(params);
        mLayoutSmallNum.setLayoutParams(params);
        mLayoutBaseUnit.setLayoutParams(params);

        //大单位
        String pkgUnitName = detail.getPkgUnitName();
        //中单位
        String midUnitName = detail.getMidUnitName();
        //小单位
        String baseUnitName = detail.getBaseUnitName();
        // An empty package unit name hides the field, its label and its box, and no new watcher is
        // attached.
        if (StringUtils.isEmpty(pkgUnitName)) {
            holder.getView(R.id.num_big_edit).setVisibility(View.GONE);
            holder.getView(R.id.big_unit).setVisibility(View.GONE);
            mLayoutLargeNum.setVisibility(View.GONE);
        } else {
            mLayoutLargeNum.setVisibility(View.VISIBLE);
            holder.getView(R.id.num_big_edit).setVisibility(View.VISIBLE);
            holder.getView(R.id.big_unit).setVisibility(View.VISIBLE);
            holder.setText(R.id.big_unit, pkgUnitName);
            EditText mEditLargeNum = (EditText) holder.getView(R.id.num_big_edit);
            // As for the date, the previous binding's watcher goes before the text is set.
            if (mEditLargeNum.getTag() != null) {
                mEditLargeNum.removeTextChangedListener((TextWatcher) mEditLargeNum.getTag());
            }
            // A null new quantity leaves the field empty; otherwise Utils.formatDouble formats it.
            // The text is set while no watcher is attached, so it is not reported as an edit.
            mEditLargeNum.setText(detail.getNewPkgQuantity() != null ? String.valueOf(Utils.formatDouble(detail.getNewPkgQuantity())) : "");
            InventoryWatcher watcher = new InventoryWatcher(mPresenter, detail, InventoryWatcher.KEY_PKG_EDIT, mEditLargeNum, holder);
            mEditLargeNum.setOnFocusChangeListener(watcher);
            mEditLargeNum.setTag(watcher);
            mEditLargeNum.addTextChangedListener(watcher);
        }

        // The middle unit follows the same pattern as the package unit, using KEY_MID_EDIT.
        if (StringUtils.isEmpty(midUnitName)) {
            mLayoutSmallNum.setVisibility(View.GONE);
            holder.getView(R.id.num_middle_edit).setVisibility(View.GONE);
            holder.getView(R.id.middle_unit).setVisibility(View.GONE);
        } else {
            mLayoutSmallNum.setVisibility(View.VISIBLE);
            holder.getView(R.id.num_middle_edit).setVisibility(View.VISIBLE);
            holder.getView(R.id.middle_unit).setVisibility(View.VISIBLE);
            holder.setText(R.id.middle_unit, midUnitName);
            EditText mMiddleNum = (EditText) holder.getView(R.id.num_middle_edit);
            if (mMiddleNum.getTag() != null) {
                mMiddleNum.removeTextChangedListener((TextWatcher) mMiddleNum.getTag());
            }
            mMiddleNum.setText(detail.getNewMidQuantity() != null ? String.valueOf(Utils.formatDouble(detail.getNewMidQuantity())) : "");
            InventoryWatcher watcher = new InventoryWatcher(mPresenter, detail, InventoryWatcher.KEY_MID_EDIT, mMiddleNum, holder);
            mMiddleNum.setOnFocusChangeListener(watcher);
            mMiddleNum.setTag(watcher);
            mMiddleNum.addTextChangedListener(watcher);
        }

        // The base unit follows the same pattern, using KEY_BASE_EDIT.
        if (StringUtils.isEmpty(baseUnitName)) {
            mLayoutBaseUnit.setVisibility(View.GONE);
            holder.getView(R.id.num_small_edit).setVisibility(View.GONE);
            holder.getView(R.id.small_unit).setVisibility(View.GONE);
        } else {
            mLayoutBaseUnit.setVisibility(View.VISIBLE);
            holder.getView(R.id.num_small_edit).setVisibility(View.VISIBLE);
            holder.getView(R.id.small_unit).setVisibility(View.VISIBLE);
            holder.setText(R.id.small_unit, baseUnitName);
            EditText mEditSmallNum = (EditText) holder.getView(R.id.num_small_edit);
            if (mEditSmallNum.getTag() != null) {
                mEditSmallNum.removeTextChangedListener((TextWatcher) mEditSmallNum.getTag());
            }
            mEditSmallNum.setText(detail.getNewBaseQuantity() != null ? String.valueOf(Utils.formatDouble(detail.getNewBaseQuantity())) : "");
            InventoryWatcher watcher = new InventoryWatcher(mPresenter, detail, InventoryWatcher.KEY_BASE_EDIT, mEditSmallNum, holder);
            mEditSmallNum.setOnFocusChangeListener(watcher);
            mEditSmallNum.setTag(watcher);
            mEditSmallNum.addTextChangedListener(watcher);
        }
    }

    private int getpkgStockWidth() {
        // 屏幕宽度减去固定边距后三等分
        int totalWidth = Utils.getScreenWidth(mContext) - Utils.dip2px(mContext, 108.0F);
        return totalWidth / 3;
    }

    private void initUnitChange(IBaseRecylerViewHolder holder, InventoryBillDetail detail) {
        if (detail == null) {
            return;
        }

        // The label comes from the SaleBillService singleton, keyed by the detail's unit factor
        // name.
        String strSwuInfo = SaleBillService.getInstance().getUnifactorLable(detail.getUnitFactorName());
        if (StringUtils.isEmpty(strSwuInfo)) {
            holder.getView(R.id.unit_change_name).setVisibility(View.GONE);
            // The text is cleared as well as hidden so a recycled row does not keep a stale label.
            holder.setText(R.id.unit_change_name, "");
        } else {
            holder.getView(R.id.unit_change_name).setVisibility(View.VISIBLE);
            holder.setText(R.id.unit_change_name, strSwuInfo);
        }
    }

    private void initDeleteBtn(IBaseRecylerViewHolder holder, final int position) {
        //初始化删除按钮
        ImageView imgDelete = (ImageView) holder.getView(R.id.delete_good_img);
        // Delete passes the position captured at bind time to the presenter, which carries out the
        // removal.
        imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.startDeleteItem(position);
            }
        });
    }
}

/*
 * Binds a list of Goods rows, each with up to three quantity fields (package, middle and base
 * unit), stock text and a specify-production-date control, and writes typed quantities straight
 * back into the Goods objects. Focus drives the editing path: a field that gains focus becomes
 * mFocusEditText and records its row position and view id, and only then carries the shared
 * mTextWatcher, which parses the text, stores it on the Goods and reports the change through
 * onIViewClickListener. Each bind re-requests focus on the field matching the recorded position
 * and id, so a rebuilt row keeps the same cell in focus. The setters for bill type, warehouse,
 * gift mode, stock hiding and date config are read during binding, so changes show on the next
 * bind.
 */
package com.calnoren.saas.mvp.addgoods.tastegoods;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.mvp.IBaseRecylerViewAdapter;
import com.calnoren.saas.mvp.OnIBaseTextWatcher;
import com.calnoren.saas.mvp.OnIViewClickListener;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.service.SaleBillService;

import java.util.List;

/**
 * 规格选择用的
 *
 */
public class AddGoodsSpecifAdapter extends IBaseRecylerViewAdapter<Goods> {

    /**
     * 空字符串
     */
    private static final String VALUE_NULL = "";

    /**
     * Quantity field that currently has focus; set when a field gains focus and cleared to null
     * when it loses it, so the watcher writes only while some field is focused.
     */
    private EditText mFocusEditText;
    
    /**
     * 是否隐藏库存不显示
     */
    private boolean isHideStockNum;

    /**
     * 单据类型
     */
    private int billType = -1;
    /**
     * 赠送价的标记
     */
    private boolean isGive;
    
    /**
     * 是否显示指定生产日期配置
     **/
    private boolean isShowSecifyDateConfig ;//是否显示指定生产日期配置

    /**
     * 仓库id
     */
    private Long warehouseId;

    /**
     * Adapter position of the row whose quantity field was last touched or focused, or whose date
     * control was last clicked. It starts at 0 while selectedEditTextId is -1, so on the first
     * bind the first row's quantity fields request focus.
     */
    private int selectedEditTextPosition = 0;

    /**
     * Id of the quantity field that last had focus. -1 means none yet.
     */
    private int selectedEditTextId = -1;

    /**
     * One watcher shared by every row, attached only to the focused field; it maps that field's id
     * to one of the three quantity setters on the Goods at selectedEditTextPosition.
     */
    private TextWatcher mTextWatcher = new OnIBaseTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            // Skips the write when no field is focused or the recorded position lies past the end
            // of the current list, for example after the list shrank.
            if ((selectedEditTextPosition != -1) && (mFocusEditText != null)
                    && (selectedEditTextPosition < mDatas.size())) {
                // Text starting with a dot such as ".5" is wiped instead of parsed; clearing the
                // text fires this watcher again with empty text, which then stores null.
                if (StringUtils.isNotEmpty(s) && (s.toString().indexOf(".") == 0)) {
                    mFocusEditText.setText(VALUE_NULL);
                    return;
                }
                Goods goods = mDatas.get(selectedEditTextPosition);
                // Detached while the Goods is updated and the listener is notified, so any text
                // change made meanwhile does not re-enter this watcher; it is reattached at the
                // end.
                mFocusEditText.removeTextChangedListener(this);
                Double value = null;
                // Empty text stores null rather than zero; non-empty text is parsed, passed
                // through the four-decimal formatter and parsed again.
                if (s.length() != 0) {
                    //事先截取保留4位小数
                    value = Double.parseDouble(Utils.formatMoneyByCutZero_4Decimal(Double.parseDouble(s.toString())));
                }
                int id = mFocusEditText.getId();

                // The field's view id selects which quantity changes; any other id leaves the
                // Goods untouched but still notifies the listener.
                switch (id) {
                case R.id.et_pkgNum:
                    goods.setPkgQuantity(value);//件数
                    break;
                case R.id.et_midNum:
                    goods.setMidQuantity(value);//中包数
                    break;
                case R.id.et_minNum:
                    goods.setBaseQuantity(value);//小包数
                    break;
                default:
                    break;
                }
                
                // Passes the edited field and its row position to the listener after the Goods
                // already holds the new value.
                onIViewClickListener.onIViewClick(mFocusEditText, selectedEditTextPosition);

                mFocusEditText.addTextChangedListener(this);
            }
        }
    };
    private OnIViewClickListener onIViewClickListener;

    public AddGoodsSpecifAdapter(Context context, List<Goods> datas, int layoutId) {
        super(context, layoutId, datas);
    }
    
    public void setShowSecifyDateConfig(boolean isShowSecifyDateConfig){
        this.isShowSecifyDateConfig = isShowSecifyDateConfig;
    }

    public void setOnIViewClickListener(OnIViewClickListener onIViewClickListener) {
        this.onIViewClickListener = onIViewClickListener;
    }

    /**
     * 设置单据类型
     *
     * @param billType
     */
    public void setBillType(int billType) {
        this.billType = billType;
    }

    /**
     * 仓库id
     */
    public void setWarehouseId(Long warehouseId) {
        this.warehouseId = warehouseId;
    }

    /**
     * 是否赠送商品
     *
     * @param give
     */
    public void setGive(boolean give) {
        isGive = give;
    }

    @Override
    public void onBindViewHolder(IBaseRecylerViewHolder holder, int position) {
        Goods goods = mDatas.get(position);
        if (goods == null) {
            return;
        }
        initListener(holder, goods, position);
        initBaseViewData(holder, goods, position);
        initEditTextSelection(holder);
        initSelectFocus(holder);

    }

    /**
     * Wires the row's three quantity fields and its two date controls; each date click listener
     * captures the position being bound.
     */
    private void initListener(IBaseRecylerViewHolder holder, Goods goods, int position) {
        EditText et_pkgNum = (EditText) holder.getView(R.id.et_pkgNum);
        EditText et_midNum = (EditText) holder.getView(R.id.et_midNum);
        EditText et_minNum = (EditText) holder.getView(R.id.et_minNum);

        addEditTextWatcher(position, et_pkgNum);
        addEditTextWatcher(position, et_midNum);
        addEditTextWatcher(position, et_minNum);

        holder.getView(R.id.layout_specifydate_clear).setOnClickListener(new OnBaseClickListener(position));
        holder.getView(R.id.tv_specify_date).setOnClickListener(new OnBaseClickListener(position));
    }
    
    /**
     * 为数量输入框绑定触摸、焦点监听，获得焦点时挂上文字监听
     *
     * @param position
     * @param et_pkgNum
     */
    private void addEditTextWatcher(final int position, EditText et_pkgNum) {
        // On finger lift the touched field's tag, its row position, becomes
        // selectedEditTextPosition; returning false lets the EditText still handle the touch as
        // usual.
        et_pkgNum.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    EditText editText = (EditText) v;
                    selectedEditTextPosition = (Integer) editText.getTag();
                }
                return false;
            }
        });
        // Gaining focus records the field, its row and its id; losing focus clears mFocusEditText
        // so the watcher stops writing.
        et_pkgNum.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                EditText editText = (EditText) v;
                if (hasFocus) {
                    mFocusEditText = editText;
                    selectedEditTextPosition = (Integer) editText.getTag();
                    selectedEditTextId = editText.getId();
                } else {
                    mFocusEditText = null;
                }
				int viewId = editText.getId();
				// Only the three quantity fields get the watcher, and only while focused, so the
				// shared watcher never edits a row that is out of focus.
				switch (viewId) {
				case R.id.et_pkgNum:
				case R.id.et_midNum:
				case R.id.et_minNum:
					if (hasFocus) {
						editText.addTextChangedListener(mTextWatcher);
					} else {
						editText.removeTextChangedListener(mTextWatcher);
					}
					break;
				default:
					break;
				}
            }
        });
        // The tag carries the row position the touch and focus listeners read; it is reset on
        // every bind because recycled views move between rows.
        et_pkgNum.setTag(position);
        // The field takes focus when its row is the remembered one and its id matches the
        // remembered id, or any id matches while none is recorded; every other field drops focus.
        // Example: after typing in the middle field of row 3, rebinding row 3 refocuses et_midNum
        // and clears et_pkgNum and et_minNum.
        if ((selectedEditTextPosition != -1) && (position == selectedEditTextPosition)
                && ((selectedEditTextId == -1) || (et_pkgNum.getId() == selectedEditTextId))) {
            et_pkgNum.requestFocus();
        } else {
            et_pkgNum.clearFocus();
        }
    }

    /**
     * Null quantities show as empty text, others go through the tail-zero helper; each unit's
     * field and label are hidden when that unit's name is empty, and shown with a hint and
     * select-all on focus otherwise.
     */
    private void initBaseViewData(IBaseRecylerViewHolder holder, Goods goods, int position) {
        holder.setText(R.id.tv_specif_goods_name, goods.getSpecifications1());
        if (goods.getPkgQuantity() == null) {
            holder.setText(R.id.et_pkgNum, VALUE_NULL);
        } else {
            // The Double's string form, such as "2.0", is passed through the tail-zero helper
            // before display.
            String pkgQty = Utils.cutDecimalTailZero(goods.getPkgQuantity().toString());
            holder.setText(R.id.et_pkgNum, pkgQty);
        }
        
        if (goods.getMidQuantity() == null) {
            holder.setText(R.id.et_midNum, VALUE_NULL);
        } else {
            String midQty = Utils.cutDecimalTailZero(goods.getMidQuantity().toString());
            
            holder.setText(R.id.et_midNum, midQty);
        }
        if (goods.getBaseQuantity() == null) {
            holder.setText(R.id.et_minNum, VALUE_NULL);
        } else {
            String baseQty = Utils.cutDecimalTailZero(goods.getBaseQuantity().toString());
            
            holder.setText(R.id.et_minNum, baseQty);
        }
        // The hint reads 赠送数 (gift quantity) in gift mode and 数量 (quantity) otherwise; hidden
        // fields get an empty hint.
        String hintText = "";
        if (isGive) {
            hintText = "赠送数";
        } else {
            hintText = "数量";
        }
        String pkgUnitName = goods.getPkgUnitName();
        String midUnitName = goods.getMidUnitName();
        String baseUnitName = goods.getBaseUnitName();
        if (StringUtils.isEmpty(pkgUnitName)) {
            holder.getView(R.id.et_pkgNum).setVisibility(View.GONE);
            holder.getView(R.id.tv_pkgUnit).setVisibility(View.GONE);
            holder.setText(R.id.tv_pkgUnit, VALUE_NULL);
            holder.setTextHint(R.id.et_pkgNum, VALUE_NULL);
            holder.setSelectAllOnFocus(R.id.et_pkgNum, false);
        } else {
            holder.getView(R.id.et_pkgNum).setVisibility(View.VISIBLE);
            holder.getView(R.id.tv_pkgUnit).setVisibility(View.VISIBLE);
            holder.setText(R.id.tv_pkgUnit, pkgUnitName);
            holder.setTextHint(R.id.et_pkgNum, hintText);
            holder.setSelectAllOnFocus(R.id.et_pkgNum, true);
        }

        if (StringUtils.isEmpty(midUnitName)) {
            holder.getView(R.id.et_midNum).setVisibility(View.GONE);
            holder.getView(R.id.tv_mid_unit).setVisibility(View.GONE);
            holder.setText(R.id.tv_mid_unit, VALUE_NULL);
            holder.setTextHint(R.id.et_midNum, VALUE_NULL);
            holder.setSelectAllOnFocus(R.id.et_midNum, false);
        } else {
            holder.getView(R.id.et_midNum).setVisibility(View.VISIBLE);
            holder.getView(R.id.tv_mid_unit).setVisibility(View.VISIBLE);
            holder.setText(R.id.tv_mid_unit, midUnitName);
            holder.setTextHint(R.id.et_midNum, hintText);
            holder.setSelectAllOnFocus(R.id.et_midNum, true);
        }
        if (StringUtils.isEmpty(baseUnitName)) {
            holder.getView(R.id.et_minNum).setVisibility(View.GONE);
            holder.getView(R.id.tv_min_unit).setVisibility(View.GONE);
            holder.setText(R.id.tv_min_unit, VALUE_NULL);
            holder.setTextHint(R.id.et_minNum, VALUE_NULL);
            holder.setSelectAllOnFocus(R.id.et_minNum, false);
        } else {
            holder.getView(R.id.et_minNum).setVisibility(View.VISIBLE);
            holder.getView(R.id.tv_min_unit).setVisibility(View.VISIBLE);
            holder.setText(R.id.tv_min_unit, baseUnitName);
            holder.setTextHint(R.id.et_minNum, hintText);
            holder.setSelectAllOnFocus(R.id.et_minNum, true);
        }

        setTasteStockName(holder, goods);
        
        //显示指定生产日期
        View specifyProductDateLayout = holder.getView(R.id.layout_specify_productdate);
        // The production-date section is shown only when the specify-date config is on.
        if(isShowSecifyDateConfig){
            specifyProductDateLayout.setVisibility(View.VISIBLE);
        }else{
            specifyProductDateLayout.setVisibility(View.GONE);
        }
        //设置指定生产日期
        if(isShowSecifyDateConfig){
            specifyProductDateLayout.setVisibility(View.VISIBLE);
        }else{
            specifyProductDateLayout.setVisibility(View.GONE);
        }
        // A non-empty option shows the clear controls. An option equal to the
        // msg_specify_productdate_3 text is shown on its own; any other option is followed by the
        // 8-character date value split into its first four, next two and last two characters
        // joined by slashes, and a value of another length leaves the text from the previous bind.
        if(StringUtils.isNotEmpty(goods.getSpecifyDateOpt())){
            if(goods.getSpecifyDateOpt().equals(mContext.getString(R.string.msg_specify_productdate_3))){
                holder.setText(R.id.tv_specify_date, goods.getSpecifyDateOpt());
            }else{
                String dateValue = goods.getSpecifyDateValue();
                if(StringUtils.isNotEmpty(dateValue) && dateValue.length() == 8){
                   String yyyy = dateValue.substring(0, 4);
                   String mm = dateValue.substring(4, 6);
                   String dd = dateValue.substring(6);
                   holder.setText(R.id.tv_specify_date, goods.getSpecifyDateOpt()+yyyy+"/"+ mm +"/"+ dd);
                }
            }
            holder.getView(R.id.iv_clear).setVisibility(View.VISIBLE);
            holder.getView(R.id.layout_specifydate_clear).setVisibility(View.VISIBLE);
            
        }else{
            // No option: the default msg_specify_productdate_0 text is shown and both clear
            // controls are hidden.
            holder.setText(R.id.tv_specify_date, R.string.msg_specify_productdate_0);
            holder.getView(R.id.iv_clear).setVisibility(View.GONE);
            holder.getView(R.id.layout_specifydate_clear).setVisibility(View.GONE);
        }

    }
    
    public void setHideStockNum(boolean isHideStockNum) {
		this.isHideStockNum = isHideStockNum;
	}
    
    /**
     * Fills the available and real stock texts, replacing both with transfStr("***") when stock is
     * hidden, then decides which stock rows and over-stock tips are visible.
     */
    private void setTasteStockName(IBaseRecylerViewHolder holder, Goods goods) {
        //可售库存
        if (StringUtils.isNotEmpty(goods.getDisPlayAvalibleStockStr())) {
            holder.setText(R.id.tv_stock_num, goods.getDisPlayAvalibleStockStr());
            if (isHideStockNum) {
				holder.setText(R.id.tv_stock_num, transfStr("***"));
			}
        } else {
            holder.setText(R.id.tv_stock_num, VALUE_NULL);
            if (isHideStockNum) {
				holder.setText(R.id.tv_stock_num, transfStr("***"));
			}
        }

        //实际库存
        if (StringUtils.isNotEmpty(goods.getDisPlayRealStockStr())) {
            holder.setText(R.id.tv_real_stock_num, goods.getDisPlayRealStockStr());
            if (isHideStockNum) {
				holder.setText(R.id.tv_real_stock_num, transfStr("***"));
			}
        } else {
            holder.setText(R.id.tv_real_stock_num, VALUE_NULL);
            if (isHideStockNum) {
				holder.setText(R.id.tv_real_stock_num, transfStr("***"));
			}
        }

        View ll_stock = holder.getView(R.id.ll_stock);
        View ll_real_stock = holder.getView(R.id.ll_real_stock);
        // Stock rows appear only when the goods counts stock or the warehouse is a cloud
        // warehouse, and the bill type is neither REJECTED_ORDER nor REJECTED; within that, real
        // stock also shows when isReserveStock accepts the bill type, otherwise only available
        // stock shows.
        if ((SaleBillService.getInstance().isCountStock(goods.getId()) || SaleBillService.getInstance().isCloudWarehouse(warehouseId))
                && (billType != Constants.BillType.REJECTED_ORDER.getValue())
                && (billType != Constants.BillType.REJECTED.getValue())) {
            if (SaleBillService.isReserveStock(billType)) {
                ll_real_stock.setVisibility(View.VISIBLE);
                ll_stock.setVisibility(View.VISIBLE);
            } else {
                ll_real_stock.setVisibility(View.GONE);
                ll_stock.setVisibility(View.VISIBLE);
            }
        } else {
            ll_real_stock.setVisibility(View.GONE);
            ll_stock.setVisibility(View.GONE);
        }
        
        // 是否超过可售库存数
        if (goods.isOverAvalibleStock()) {
            // The tips follow the over-stock flags that AddGoodsSpecifModelImpl sets on each Goods
            // from its stock comparison.
            holder.getView(R.id.tv_availablestockTip).setVisibility(View.VISIBLE);
        } else {
            holder.getView(R.id.tv_availablestockTip).setVisibility(View.GONE);
        }

        //是否超过实际库存数
        if (goods.isOverRealStock()) {
            holder.getView(R.id.tv_realstockTip).setVisibility(View.VISIBLE);
        } else {
            holder.getView(R.id.tv_realstockTip).setVisibility(View.GONE);
        }
    }

    private void initEditTextSelection(IBaseRecylerViewHolder holder) {
        holder.setSelection(R.id.et_pkgNum);
        holder.setSelection(R.id.et_midNum);
        holder.setSelection(R.id.et_minNum);
    }

    private void initSelectFocus(IBaseRecylerViewHolder holder) {
        holder.setSelectAllOnFocus(R.id.et_pkgNum, true);
        holder.setSelectAllOnFocus(R.id.et_midNum, true);
        holder.setSelectAllOnFocus(R.id.et_minNum, true);
    }

    /**
     * Click handler for one row's date controls; it keeps the position it was bound with.
     */
    private class OnBaseClickListener implements View.OnClickListener {
        private int mPosition;
        private EditText mInputEditText;
        private View mRootView;

        public OnBaseClickListener(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View v) {
            // Marks this row as the selected one, so the next bind restores focus to a field in
            // it.
            selectedEditTextPosition = mPosition;
            if (onIViewClickListener != null) {
               int id = v.getId();
               switch (id) {
               case R.id.layout_specifydate_clear:
               case R.id.tv_specify_date:
                   // Both the clear area and the date text pass the clicked view, the row position
                   // and that Goods' stock infos to the listener.
                   onIViewClickListener.onIViewClick(v, mPosition, mDatas.get(mPosition).getStockInfos(), mRootView);
                   break;

               default:
                   break;
               }
            }
        }
    }

}

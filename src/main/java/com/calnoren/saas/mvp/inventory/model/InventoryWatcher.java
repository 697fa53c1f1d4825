/*
 * Takes what the user types into one quantity or production-date EditText of an inventory-detail
 * list row and writes it into that row's InventoryBillDetail. The tag passed to the constructor
 * picks which of four fields the instance handles. afterTextChanged stores values only while the
 * field has focus. onFocusChange acts when focus leaves: quantity fields redraw all three quantity
 * boxes from the model, while the date field validates the typed date, asks the presenter for the
 * stock on that date and shows it in the row's stock label. Both listener roles share the model,
 * edit field and row holder given at construction.
 */
package com.calnoren.saas.mvp.inventory.model;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.MainApplication;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.mvp.IBaseRecylerViewAdapter;
import com.calnoren.saas.mvp.inventory.ModifyInventoryDetailContract;
import com.calnoren.saas.service.SaleBillService;

import java.util.Date;

public class InventoryWatcher implements TextWatcher, View.OnFocusChangeListener {
    /**
     * Tag values that select which field this instance handles; any other tag makes both callbacks
     * do nothing, since neither switch has a default branch.
     */
    public static final int KEY_PKG_EDIT = 1;
    public static final int KEY_MID_EDIT = 2;
    public static final int KEY_BASE_EDIT = 3;
    public static final int KEY_PRODUCT_EDIT = 4;
    /**
     * Presenter asked whether stock may be shown and for the stock quantity on a given production
     * date.
     */
    private ModifyInventoryDetailContract.PresenterInterface mPresenter;
    private InventoryBillDetail mInventoryBillDetail = null;
    private int mTag = -1;
    private EditText mEditText = null;
    /**
     * Row holder used to look up sibling views in the same list item: the three quantity boxes and
     * the stock label.
     */
    private IBaseRecylerViewAdapter.IBaseRecylerViewHolder mHolder;

    public InventoryWatcher(ModifyInventoryDetailContract.PresenterInterface presenter,
                            final InventoryBillDetail inventoryBillDetail, int tag, EditText editText, IBaseRecylerViewAdapter.IBaseRecylerViewHolder holder) {
        this.mPresenter = presenter;
        this.mInventoryBillDetail = inventoryBillDetail;
        this.mTag = tag;
        this.mEditText = editText;
        this.mHolder = holder;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Rows without a model are ignored, so a text change cannot throw here.
        if (mInventoryBillDetail == null) {
            return;
        }
        // Only edits made while the field is focused reach the model, so text set from code while
        // it is unfocused, such as the rewrite after focus leaves, is not stored back.
        if (mEditText.hasFocus()) {
            switch (mTag) {
                case KEY_PKG_EDIT:
                    // An empty box clears the quantity to null rather than zero.
                    if (StringUtils.isEmpty(s)) {
                        mInventoryBillDetail.setNewPkgQuantity(null);
                        return;
                    } else if (s.toString().startsWith(".")) {
                        s.delete(0, s.length());
                        mInventoryBillDetail.setNewPkgQuantity(null);
                        return;
                    }

                    // Valid text is parsed and stored; invalid text is undone by writing the text
                    // of the last stored value back into the box, so the model always keeps the
                    // last accepted quantity.
                    if (Utils.isValidQuantiy(s.toString())) {
                        mInventoryBillDetail.setNewPkgQuantity(Utils.parseDouble(s.toString()));
                    } else {
                        // restore the last valid value without re-triggering this watcher
                        int cursorOffset = mEditText.getSelectionStart();

                        // The watcher is detached around setText so the restore does not re-enter
                        // this method, then reattached.
                        mEditText.removeTextChangedListener(this);
                        mEditText.setText(String.valueOf(Utils.toBigDecimal(mInventoryBillDetail.getNewPkgQuantity())));
                        // The old cursor offset is kept only if it still fits in the restored
                        // text, otherwise the cursor goes to the end, because setSelection past
                        // the text length throws.
                        if (cursorOffset < mEditText.getText().length()) {
                            mEditText.setSelection(cursorOffset);
                        } else {
                            mEditText.setSelection(mEditText.getText().length());
                        }
                        mEditText.addTextChangedListener(this);
                    }
                    break;

                // Same steps as the package quantity, applied to the middle-unit quantity.
                case KEY_MID_EDIT:
                    if (StringUtils.isEmpty(s)) {
                        mInventoryBillDetail.setNewMidQuantity(null);
                        return;
                    } else if (s.toString().startsWith(".")) {
                        s.delete(0, s.length());
                        mInventoryBillDetail.setNewMidQuantity(null);
                        return;
                    }

                    if (Utils.isValidQuantiy(s.toString())) {
                        mInventoryBillDetail.setNewMidQuantity(Utils.parseDouble(s.toString()));
                    } else {
                        int cursorOffset = mEditText.getSelectionStart();

                        mEditText.removeTextChangedListener(this);
                        mEditText.setText(String.valueOf(Utils.toBigDecimal(mInventoryBillDetail.getNewMidQuantity())));
                        if (cursorOffset < mEditText.getText().length()) {
                            mEditText.setSelection(cursorOffset);
                        } else {
                            mEditText.setSelection(mEditText.getText().length());
                        }
                        mEditText.addTextChangedListener(this);
                    }
                    break;

                // Same steps again, applied to the base-unit quantity.
                case KEY_BASE_EDIT:
                    if (StringUtils.isEmpty(s)) {
                        mInventoryBillDetail.setNewBaseQuantity(null);
                        return;
                    } else if (s.toString().startsWith(".")) {
                        s.delete(0, s.length());
                        mInventoryBillDetail.setNewBaseQuantity(null);
                        return;
                    }

                    if (Utils.isValidQuantiy(s.toString())) {
                        mInventoryBillDetail.setNewBaseQuantity(Utils.parseDouble(s
                                .toString()));
                    } else {
                        int cursorOffset = mEditText.getSelectionStart();
                        mEditText.removeTextChangedListener(this);
                        mEditText.setText(String.valueOf(Utils.toBigDecimal(mInventoryBillDetail.getNewBaseQuantity())));
                        if (cursorOffset < mEditText.getText().length()) {
                            mEditText.setSelection(cursorOffset);
                        } else {
                            mEditText.setSelection(mEditText.getText().length());
                        }
                        mEditText.addTextChangedListener(this);
                    }
                    break;

                // The date text is stored raw with no checks here; validation waits until focus
                // leaves. Empty text is stored as "" rather than null.
                case KEY_PRODUCT_EDIT:
                    if (StringUtils.isEmpty(s)) {
                        mInventoryBillDetail.setProductionDateInputStr("");
                        return;
                    } else {
                        mInventoryBillDetail.setProductionDateInputStr(s.toString());
                    }
            }
        }
    }

    /**
     * 判断是否包含有效的生产日期
     */
    private int isCorrectForInputProductDate(InventoryBillDetail inventoryBillDetail) {
        // Returns -1 when the date is acceptable or strict-date checking is off, otherwise a
        // positive string resource id naming the error; the caller treats any value above zero as
        // an error.
        if (!SaleBillService.isOpenAllBillStrictDate()) {
            return -1;
        }
        // A missing date yields its own message, separate from the format error.
        if (StringUtils.isEmpty(inventoryBillDetail.getProductionDateInputStr())) {
            return R.string.msg_inputproductdate_null;

        }
        String productionDateInputStr = inventoryBillDetail.getProductionDateInputStr();
        // All-digit input is read as a date; six digits get a "20" prefix, e.g. "240315" becomes
        // "20240315", which is written back to the model before the Date is set.
        if (StringUtils.isNotEmpty(productionDateInputStr) && Utils.isNumeric(productionDateInputStr)) {
            if (productionDateInputStr.length() == 6) {

                productionDateInputStr = "20" + productionDateInputStr;
                if (!SaleBillService.getInstance().validateInputProductDate(productionDateInputStr)) {
                    return R.string.msg_inputproductdate_error;
                }
                inventoryBillDetail.setProductionDateInputStr(productionDateInputStr);
                inventoryBillDetail.setProductionDate(Utils.parseDate(Utils.parseDateFormat(
                        inventoryBillDetail.getProductionDateInputStr(),
                        "yyyyMMdd"), "yyyy-MM-dd"));
            } else if (productionDateInputStr.length() == 8) {
                inventoryBillDetail.setProductionDate(Utils.parseDate(Utils.parseDateFormat(
                        inventoryBillDetail.getProductionDateInputStr(),
                        "yyyyMMdd"), "yyyy-MM-dd"));
            }
            // This check runs for any all-digit length, so digits that are neither six nor eight
            // long are still tested here.
            if (!SaleBillService.getInstance().validateInputProductDate(
                    inventoryBillDetail.getProductionDateInputStr())) {
                return R.string.msg_inputproductdate_error;
            }
            // A date after today is rejected; if parsing gives null, this test is skipped and the
            // date is accepted.
            Date productDate = Utils.parseDateFormat(inventoryBillDetail.getProductionDateInputStr(), "yyyyMMdd");
            Date now = Utils.getTodayDate();
            if (productDate != null && productDate.after(now)) {
                return R.string.msg_query_date;
            }
            return -1;
        } else if (!productionDateInputStr.equals("无生产日期")) {
            return R.string.msg_inputproductdate_error;
        }
        return -1;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (mTag) {
            case KEY_PKG_EDIT:
            case KEY_MID_EDIT:
            case KEY_BASE_EDIT:
                // Leaving any quantity box rewrites all three boxes from the model in formatted
                // form.
                if (!hasFocus) {
                    updateInventoryBillQuantity(mInventoryBillDetail);
                }
                break;
            case KEY_PRODUCT_EDIT:
                if (!hasFocus) {

                    // The raw text is copied into the production date first; later steps may
                    // replace it.
                    mInventoryBillDetail.setProductionDate(mInventoryBillDetail.getProductionDateInputStr());
                    // The stock label is blanked, or masked with stars when stock display is off,
                    // before validation, so a failed check leaves no stale quantity showing.
                    TextView txt_stock = (TextView) mHolder.getView(R.id.prouct_stock_num);
                    if (mPresenter.isShowStockNum()) {
                        txt_stock.setText("");
                    } else {
                        txt_stock.setText(R.string.stars);
                    }

                    // Text equal to the row's placeholder label sets the date to the epoch date.
                    if (MainApplication.getContext().getString(R.string.lable_productdate_item).
                            equals(mInventoryBillDetail.getProductionDateInputStr())) {
                        mInventoryBillDetail.setProductionDate("1970-01-01");
                    }
                    // 校验生产日期格式
                    String productionDateInput = mInventoryBillDetail.getProductionDateInputStr();
                    // Null text, text longer than eight characters, or eight characters the
                    // service rejects shows an error toast and stops before the stock lookup.
                    if (productionDateInput == null || productionDateInput.length() > 8
                            || (((productionDateInput.length() == 8) && !SaleBillService
                            .getInstance().validateInputProductDate(
                                    productionDateInput)))) {
                        Toast.makeText(MainApplication.getContext(),
                                R.string.msg_inputproductdate_error, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // 校验生产日期是否正确
                    int error = isCorrectForInputProductDate(mInventoryBillDetail);
                    if (error > 0) {
                        Toast.makeText(MainApplication.getContext(),
                                error, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The presenter supplies the stock on that date, which is formatted across
                    // package, middle and base units using their factors and names.
                    mInventoryBillDetail.setProductQuantity(
                            mPresenter.getQuantityByProduction(mInventoryBillDetail));

                    String str = Utils.parseQuantityWithUnit(mInventoryBillDetail
                                    .getProductQuantity(),
                            mInventoryBillDetail.getUnitFactor(),
                            mInventoryBillDetail.getMidUnitFactor(),
                            mInventoryBillDetail.getBaseUnitName(),
                            mInventoryBillDetail.getPkgUnitName(),
                            mInventoryBillDetail.getMidUnitName());
                    if (mPresenter.isShowStockNum()) {
                        txt_stock.setText(str);
                    } else {
                        txt_stock.setText(R.string.stars);
                    }
                    // The field is rewritten with the stored input, so an expanded six-digit date
                    // now shows eight digits; focus has already left, so afterTextChanged ignores
                    // this text.
                    mEditText.setText(mInventoryBillDetail.getProductionDateInputStr());
                }
                break;
        }
    }

    /**
     * Null quantities show as empty boxes; other values pass through formatDouble.
     */
    private void updateInventoryBillQuantity(InventoryBillDetail detail) {
        ((EditText) mHolder.getView(R.id.num_big_edit)).setText(detail.getNewPkgQuantity() != null ? String.valueOf(Utils.formatDouble(detail.getNewPkgQuantity())) : "");
        ((EditText) mHolder.getView(R.id.num_middle_edit)).setText(detail.getNewMidQuantity() != null ? String.valueOf(Utils.formatDouble(detail.getNewMidQuantity())) : "");
        ((EditText) mHolder.getView(R.id.num_small_edit)).setText(detail.getNewBaseQuantity() != null ? String.valueOf(Utils.formatDouble(detail.getNewBaseQuantity())) : "");
    }
}

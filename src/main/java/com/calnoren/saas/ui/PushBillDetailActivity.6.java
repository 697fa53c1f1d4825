package com.calnoren.saas.ui;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.SaleBillAdaptor;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.KeyBoardUtils;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.ViewUtils;
import com.calnoren.saas.dao.GoodsDao;
import com.calnoren.saas.mvp.bill.pushbill.PushBillContract;
import com.calnoren.saas.pojo.StockInfo;
import com.calnoren.saas.pojo.server.BaseSelectGoods;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.pojo.server.OrderGoods;
import com.calnoren.saas.pojo.server.SaleBill;
import com.calnoren.saas.pojo.server.SaleBillDetail;
import com.calnoren.saas.service.AddOrModForCostAgreementDetail;
import com.calnoren.saas.service.BillService;
import com.calnoren.saas.service.ModGoodForBillHelper;
import com.calnoren.saas.service.PriceCountWatcher;
import com.calnoren.saas.service.SaleBillService;
import java.util.ArrayList;
import java.util.List;

public class PushBillDetailActivity extends BaseActivity implements View.OnClickListener, PushBillContract.View {
    @BindView(R.id.listView)
    ListView listView;

    private SaleBillAdaptor adapter;
    private List<SaleBillDetail> listSaleBillDetails;


    private TextView tvAvailableStockNum;
    private TextView tvStockTip;
    private TextView tvRealStockTip;
    private TextView tvStockNum;

    private EditText etDiaNum;
    private TextView tvUnifactorLable;
    private Spinner spinner;
    private EditText etDiaPrice;
    private EditText eTremark;
    private EditText etSubAmount;
    private TextView tvRemark,tvPreOrderStockNumText;
    private LinearLayout llSelPrice;

    private AlertDialog alertDialog;
    private AlertDialog.Builder builder;
    private View dialogView;

    private int curModifyPosition = -1;


    private SaleBill saleBill;
    private boolean isSupportModify = true;

    private ArrayAdapter<String> arrAdapter;
    private List<String> dataList;
    private int billType = Constants.BillType.PUSH.getValue();

    private int intentType = -1;//页面进来的类型
    String[] items = {"特价", "打折", "陈列", "其它"};
    private String selectedCurrUnitId = null;//选中的商品规格id
    private ScrollView svContent;

    private OrderGoods mPreOrderStock;

    private GoodsDao goodsDao;
    private Goods modifyGoods;
    LinearLayout llProductDate;
    EditText etProductDate;
    ImageView ivProductDate;
    LinearLayout llProductdateStock;
    TextView tvProductdateStockNum;
    TextView tvProductdateStockText;
    TextView tvProductdateStockTip;
    private LinearLayout view6;
    int goodState = SaleBillDetail.GoodState.SALE.getValue();
    TextView tvSelectck;


    SaleBillDetail saleBillDetailTemp = null;



    /**
     * 关联活动参数
     */
    private List<BaseSelectGoods> presentGoods;

    /**
     * 弹出选择生产日期弹窗中的库存
     */
    private List<StockInfo> dialogShowStockList = null;

    /**
     * This builds the full-screen edit dialog once and reuses it for every row. It also binds the
     * list adapter and the row click and long-press handlers. It must run after listView is bound.
     */
    private void initModifyGoodsDialog() {
        builder = new AlertDialog.Builder(this, R.style.DialogFullscreen);
        //设置对话框布局
        dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_salebill_modify_goods, null);
        // The remark choices come from BillService, replacing the defaults. Free-text entry is
        // offered only when "其它" appears in that list.
        items = BillService.getInstance().getGoodRemark();
        spinner = dialogView.findViewById(R.id.spinner);
        etDiaPrice = dialogView.findViewById(R.id.et_dia_price);
        llSelPrice = dialogView.findViewById(R.id.ll_selprice);
        etDiaNum = dialogView.findViewById(R.id.et_dia_num);
        // The quantity field gets the shared range limit used for bill quantities.
        ViewUtils.setQuantityRange(etDiaNum);
        etSubAmount = dialogView.findViewById(R.id.et_subAmount);
        tvUnifactorLable = dialogView.findViewById(R.id.tv_unifactorLable);
        eTremark = dialogView.findViewById(R.id.et_remark);
        // A typed remark is capped at 5 characters.
        eTremark.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
        tvRemark = dialogView.findViewById(R.id.tv_remark);
        tvAvailableStockNum = dialogView.findViewById(R.id.tv_stock_num);
        tvStockTip = dialogView.findViewById(R.id.tv_stock_tip);
        tvRealStockTip = dialogView.findViewById(R.id.tv_real_stock_tip);
        tvStockNum = dialogView.findViewById(R.id.tv_real_stock_num);

        //生产日期、添加生产日期入口、生产日期备注
        llProductDate = (LinearLayout) dialogView.findViewById(R.id.ll_productdate);
        etProductDate = (EditText) dialogView.findViewById(R.id.et_productdate);
        ivProductDate = (ImageView) dialogView.findViewById(R.id.iv_productdate);
        llProductdateStock = (LinearLayout) dialogView.findViewById(R.id.ll_productdate_stock);
        tvProductdateStockNum = (TextView) dialogView.findViewById(R.id.tv_productdate_stock_num);
        tvProductdateStockText = (TextView) dialogView.findViewById(R.id.tv_productdate_stock_text);
        tvProductdateStockTip = (TextView) dialogView.findViewById(R.id.tv_productdate_stock_tip);

        view6 = (LinearLayout) dialogView.findViewById(R.id.ll_v6);
        tvPreOrderStockNumText =  dialogView.findViewById(R.id.tv_preorderstock_num);

        dataList = new ArrayList<>();
        //适配器
        arrAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, dataList);
        //设置样式
        arrAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //加载适配器
        spinner.setAdapter(arrAdapter);


        //监听
        addListenerOnMod();
        // One watcher instance is attached to price, quantity and subtotal, so an edit to any of
        // the three updates the others.
        PriceCountWatcher textWatcher = new PriceCountWatcher(etDiaPrice, etDiaNum, etSubAmount);
        etDiaPrice.addTextChangedListener(textWatcher);
        etDiaNum.addTextChangedListener(textWatcher);
        etSubAmount.addTextChangedListener(textWatcher);

        tvRemark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                new AlertDialog.Builder(PushBillDetailActivity.this).setTitle(R.string.text_select)
                        .setItems(items, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                String text = items[which];
                                // Choosing "其它" swaps the label for an empty, focused edit box.
                                // Any other choice is written to both the label and the edit box,
                                // so the edit box holds the remark either way.
                                if ("其它".equals(text)) {
                                    v.setVisibility(View.GONE);
                                    eTremark.setText("");
                                    eTremark.setVisibility(View.VISIBLE);
                                    eTremark.requestFocus();
                                } else {
                                    ((TextView) v).setText(text);
                                    eTremark.setText(text);
                                }
                            }
                        }).setNegativeButton(R.string.text_cancel, null).show();
            }
        });


        //点击外部区域隐藏键盘
        dialogView.findViewById(R.id.rl_bottom).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // Returning false lets the touch carry on to scrolling and child views after the
                // keyboard is hidden.
                return false;
            }
        });

        builder.setView(dialogView);
        // The adapter and the click handlers share this list, so positions index straight into it.
        listSaleBillDetails = new ArrayList<SaleBillDetail>();
        adapter = new SaleBillAdaptor(this, listSaleBillDetails);
        adapter.setBillType(billType);
        adapter.setIntentType(Constants.IntentType.BillSummary.getValue());
        listView.setAdapter(adapter);
        //长按事件：删除
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if(position == 0){
                    return false;
                }
                // ListView positions count a leading header row, so position 0 is skipped and the
                // rest shift down by one. With 5 details, position 3 is index 2, and position 6
                // maps to index 5 == size: the trailing row, not a detail.
                position = position - 1;
                if(position==listSaleBillDetails.size()){
                    return false;
                }
                saleBillDetailTemp = listSaleBillDetails.get(position);
                // A non-null attachment number other than 0 or -1 marks an attached, non-regular
                // item. Only those get the delete dialog on long press. True is returned in every
                // case, so the long press is always consumed.
                if (saleBillDetailTemp.getDetailAttachmentNum() != null && saleBillDetailTemp.getDetailAttachmentNum() != 0 && saleBillDetailTemp.getDetailAttachmentNum() != -1) {
                    if (isSupportModify){
                        showDelSalebillDetailDialogForLongPress(saleBillDetailTemp, saleBillDetailTemp.getDetailAttachmentNum());

                    }


                    return true;
                }
                return true;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // When modification is not supported, rows ignore taps entirely.
                if(!isSupportModify) return;
                if(position == 0){
                    return;
                }
                position = position - 1;
                if (position == listSaleBillDetails.size()) {
                    return;
                }
                initUnApproveDetailS();
                // The position is recorded before the row type is checked, so it is set even for
                // rows that take the non-regular branch.
                curModifyPosition = position;

                saleBillDetailTemp = listSaleBillDetails.get(position);
                // Non-regular items never open the goods dialog below; they go to the
                // cost-agreement dialog or a toast, then return.
                if (saleBillDetailTemp.getDetailAttachmentNum() != null && saleBillDetailTemp.getDetailAttachmentNum() != 0 && saleBillDetailTemp.getDetailAttachmentNum() != -1) {
                    //非常规品
                    boolean flag = isBillSummary();
                    if (flag) {
                            // In summary mode the promotion check is given the whole detail and
                            // createModDialog gets true; otherwise it is given the attachment
                            // number and gets false.
                            if (SaleBillService.getInstance().isContactSalePromotionDetail(saleBillDetailTemp)) {
                                try {
                                    String currUnitId = tvSelectck.getTag() != null ? tvSelectck.getTag().toString() : null;
                                    AlertDialog mAlertDialog = AddOrModForCostAgreementDetail.getInstance(PushBillDetailActivity.this)
                                            .createModDialog(true, saleBillDetailTemp, Long.valueOf(currUnitId), presentGoods,billType, saleBill.getOrderBillId(),intentType);
                                    // A dialog is never shown on a finishing activity, nor when
                                    // the helper returned none.
                                    if (mAlertDialog == null || isFinishing()) {
                                        return;
                                    }
                                    mAlertDialog.show();
                                } catch (Exception e) {
                                    Log.e("PushBillDetailActivity", "error = " + e.getMessage());
                                }
                            } else {
                                showToast(R.string.msg_sele_salebill_unupdate);
                        }


                    } else {

                        if (SaleBillService.getInstance().isContactSalePromotionDetail(saleBillDetailTemp.getDetailAttachmentNum())) {
                            try {
                                String currUnitId = tvSelectck.getTag() != null ? tvSelectck.getTag().toString() : null;
                                AlertDialog mAlertDialog = AddOrModForCostAgreementDetail.getInstance(PushBillDetailActivity.this)
                                        .createModDialog(false, saleBillDetailTemp, Long.valueOf(currUnitId), presentGoods, billType, saleBill.getOrderBillId(),intentType);
                                if (mAlertDialog == null || isFinishing()) {
                                    return;
                                }
                                mAlertDialog.show();
                            } catch (Exception e) {
                                Log.e("PushBillDetailActivity", "error = " + e.getMessage());
                            }
                        } else {
                            showToast(R.string.msg_sele_salebill_unupdate);
                        }
                    }
                    return;
                }

                // goodState and saleBillDetailTemp are kept in fields because the product-date
                // picker reads them later, outside this handler.
                goodState = saleBillDetailTemp.getGoodState();
                modifyGoods = (Goods) goodsDao.load(saleBillDetailTemp.getGoodsId());
                // When the goods row is no longer in the local store there is nothing to edit, so
                // deletion is offered instead.
                if(modifyGoods == null){
                    showDelSalebillDetailDialog();
                    return;

                }
                // The pre-order linkage is copied onto modifyGoods before getGoodsPreOrderStock,
                // which receives modifyGoods.
                modifyGoods.setPreOrderBillId(saleBillDetailTemp.getPreOrderBillId());
                modifyGoods.setPreOrderBillDetailId(saleBillDetailTemp.getPreOrderBillDetailId());
                modifyGoods.setPreOrderBillNo(saleBillDetailTemp.getPreOrderBillNo());
                OrderGoods preOrderStock = getGoodsPreOrderStock(modifyGoods);
                mPreOrderStock = preOrderStock;
                ModGoodForBillHelper modGoodsFormBillHelper = new ModGoodForBillHelper(PushBillDetailActivity.this, billType, getWarehouseId());
                initViewForModDailog(saleBillDetailTemp, modifyGoods, preOrderStock, modGoodsFormBillHelper);
                modGoodsFormBillHelper.setCurrUnitName(saleBillDetailTemp.getCurrUnitName());
                initSpecifForModDialog(saleBillDetailTemp, etDiaNum, dialogView, modGoodsFormBillHelper);
                doInitProductDate(saleBillDetailTemp);//初始化生产日期


                setProductDate(saleBillDetailTemp);

                //有订货单时弹出数量键盘，否则弹出单价键盘
                if(!isPreOrder(preOrderStock)){
                    KeyBoardUtils.openKeybord(etDiaPrice, PushBillDetailActivity.this);
                }else{
                    KeyBoardUtils.openKeybord(etDiaNum, PushBillDetailActivity.this);
                }
                initModifyGoodsPreOrderStock(preOrderStock, modifyGoods, saleBillDetailTemp);
                // Units are listed in the order package, middle, base, skipping any without a
                // name, so the list holds 1 to 3 entries. The selection logic below depends on
                // this order.
                dataList.clear();
                if(StringUtils.isNotEmpty(modifyGoods.getPkgUnitName()))
                    dataList.add(modifyGoods.getPkgUnitName());
                if(StringUtils.isNotEmpty(modifyGoods.getMidUnitName()))
                    dataList.add(modifyGoods.getMidUnitName());
                if(StringUtils.isNotEmpty(modifyGoods.getBaseUnitName()))
                    dataList.add(modifyGoods.getBaseUnitName());
                arrAdapter.notifyDataSetChanged();
                final int size = dataList.size();
                selectedCurrUnitId = saleBillDetailTemp.getCurrUnitId();
                // With no current unit id the first entry is chosen. With an id that matches none
                // of the goods' units, the selection is left as it was.
                if (StringUtils.isEmpty(selectedCurrUnitId)) {
                    if (size > 0) {
                        spinner.setSelection(0, true);
                    }
                }else if (size == 1) {
                    spinner.setSelection(0, true);
                } else if (size == 2) {
                    if (selectedCurrUnitId.equals(modifyGoods.getPkgUnitId())) {
                        spinner.setSelection(0, true);
                    } else if (selectedCurrUnitId.equals(modifyGoods.getBaseUnitId())) {
                        spinner.setSelection(1, true);
                    } else if (selectedCurrUnitId.equals(modifyGoods.getMidUnitId())) {
                        spinner.setSelection(1, true);
                    }
                } else if (size == 3) {
                    if (selectedCurrUnitId.equals(modifyGoods.getPkgUnitId())) {
                        spinner.setSelection(0, true);
                    } else if (selectedCurrUnitId.equals(modifyGoods.getBaseUnitId())) {
                        spinner.setSelection(2, true);
                    } else if (selectedCurrUnitId.equals(modifyGoods.getMidUnitId())) {
                        spinner.setSelection(1, true);
                    }
                }
                // The tag holds the unit already applied. The listener compares against it, so a
                // selection callback that keeps the same unit does not fetch a price again.
                spinner.setTag(saleBillDetailTemp.getCurrUnitId());//第一次初始化单位TAG值
                initSelPrice(modifyGoods);
                // A new listener is installed on every row click. It captures this row's size,
                // goods and pre-order stock, replacing the previous row's listener.
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        String selectedCurrUnitName = (String) spinner.getItemAtPosition(position);

                        // This is the reverse of the index mapping above: it turns a spinner
                        // position back into a unit id.
                        if (size == 1) {
                            if (position == 0) {
                                selectedCurrUnitId = modifyGoods.getBaseUnitId();
                            }
                        } else if (size == 2) {
                            if (position == 0) {
                                selectedCurrUnitId = modifyGoods.getPkgUnitId();
                            } else if (position == 1) {
                                selectedCurrUnitId = modifyGoods.getBaseUnitId();
                            }
                        } else if (size == 3) {
                            if (position == 0) {
                                selectedCurrUnitId = modifyGoods.getPkgUnitId();
                            } else if (position == 1) {
                                selectedCurrUnitId = modifyGoods.getMidUnitId();
                            } else if (position == 2) {
                                selectedCurrUnitId = modifyGoods.getBaseUnitId();
                            }
                        }
                        modGoodsFormBillHelper.setCurrUnitName(getCurrUnitName(selectedCurrUnitId,modifyGoods));
                        initSpecifForModDialog(saleBillDetailTemp, etDiaNum, dialogView, modGoodsFormBillHelper);
                        //单位变化时重新取价
                        if(!spinner.getTag().equals(selectedCurrUnitId)){
                            getPrice(modifyGoods,selectedCurrUnitId, saleBillDetailTemp,preOrderStock);
                        }


                        // Only rows in the sale state recompute from the quantity when the unit
                        // changes.
                        if (saleBillDetailTemp.getGoodState() == SaleBillDetail.GoodState.SALE.getValue()) {
                            handleUnitNumTextChanged(etDiaNum, saleBillDetailTemp, modifyGoods);
                        }
                        // The tag is updated only after the comparison above, so the next change
                        // is measured against this unit.
                        spinner.setTag(selectedCurrUnitId);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                // Setting the listener again on each click replaces the earlier one. Dismissal
                // then runs the same reset as opening.
                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        initUnApproveDetailS();
                    }
                });
                alertDialog.show();
                // This highlights the edited row in the list while the dialog is open.
                adapter.setSelectItem(position);
                adapter.notifyDataSetChanged();




            }
        });

        // The date picker listener below uses alertDialog, so this create must come before it. The
        // row click handler reads alertDialog only when a row is tapped, after this line has run.
        alertDialog = builder.create();
        //弹出选择生产日期弹窗
        ivProductDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This passes whatever row was last opened, since saleBillDetailTemp, goodState
                // and modifyGoods are set by the row click handler.
                doShowSelectProductDateDialog(dialogShowStockList, alertDialog, null, goodState, saleBillDetailTemp, modifyGoods);
            }
        });


        svContent = dialogView.findViewById(R.id.sv_content);
        setScrollOnTouch();

    }

}

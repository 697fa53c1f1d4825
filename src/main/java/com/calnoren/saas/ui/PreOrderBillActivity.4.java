package com.calnoren.saas.ui;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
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
import com.sum.library.view.sheet.DialogChooseView;
import com.calnoren.common.utils.DialogHelper;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.SaleBillAdaptor;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.KeyBoardUtils;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.dao.GoodsDao;
import com.calnoren.saas.pojo.StockInfo;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.pojo.server.SaleBillDetail;
import com.calnoren.saas.service.BillService;
import com.calnoren.saas.service.ModGoodForBillHelper;
import com.calnoren.saas.service.PriceCountWatcher;
import com.calnoren.saas.service.SaleBillService;

import java.util.ArrayList;
import java.util.List;

public class PreOrderBillActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Stays -1 until assigned; initModifyGoodsDialog hands the adapter whatever value it holds at
     * that moment, so billType must be set before that method runs.
     */
    private int billType = -1;// 单据类型

    @BindView(R.id.listView)
    ListView listView;// 销售商品列表
    private List<SaleBillDetail> listSaleBillDetails;

    private AlertDialog alertDialog;
    private AlertDialog.Builder builder;

    private TextView tvRemark;
    private EditText eTremark;
    private Spinner spinner;
    private View dialogView;
    private EditText etDiaPrice, etDiaNum, etSubAmount;
    private TextView tvUnifactorLable;
    private TextView tvStockNum, tvStockNumText, tvStockTip;

    private TextView tvPreOrderStockNumText;// 订货库存

    // 保质期
    LinearLayout llProductDate, llProductdateStock;
    EditText etProductDate;
    ImageView ivProductDate;
    TextView tvProductdateStockNum, tvProductdateStockText, tvProductdateStockTip;

    // 列表头
    View selectcm, selectck;
    TextView seCustomer, tvSelectck, salebillid, salebilldate, tvCK;

    private boolean isSupportModify = true;// 是否支持修改商品
    /**
     * Index into listSaleBillDetails of the line being edited. It is already adjusted for the list
     * header, and -1 means no line has been opened yet.
     */
    private int curModifyPosition = -1;


    String[] items = {"特价", "打折", "陈列", "其它"};
    private ArrayAdapter<String> arrAdapter;
    private List<String> dataList;
    /**
     * The field is chosen by unit id prefix in setPriceByCompute: "P" goes to max, "B" to min and
     * "M" to mid. A field stays null until a price has been read for that unit.
     */
    private Double minPriceByGetPrice, maxPriceByGetPrice, midPriceByGetPrice;// 取价得到的值

    private GoodsDao goodsDao;

    private SaleBillAdaptor adapter;


    private View view4; // 修改的时候可用库存
    private LinearLayout view6; // 货品订货库存
    private Goods modifyGoods;//修改商品

    private ScrollView svContent; // 对话框的scrollview

    private String selectedCurrUnitId = null;// 当前选择的单位
    private List<StockInfo> stockList = null; // 批次库存

    /**
     * Base-unit total of this goods across the bill, minus the line being edited. initStockForMod
     * sets it.
     */
    double minNumSum = 0d; // 销售总数

    // 整单备注
    TextView tv_all_remark;

    View rl_00012;

    /**
     * 初始化修改商品对话框和列表头
     */
    private void initModifyGoodsDialog() {
        builder = new AlertDialog.Builder(this, R.style.DialogFullscreen);
        dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_salebill_modify_goods, null);

        // This replaces the default remark list. The free-text branch below only works if "其它" is
        // one of the returned items.
        items = BillService.getInstance().getGoodRemark();// 获取预订单编辑页面的备注.
        spinner = (Spinner) dialogView.findViewById(R.id.spinner);
        etDiaPrice = (EditText) dialogView.findViewById(R.id.et_dia_price);
        etDiaNum = (EditText) dialogView.findViewById(R.id.et_dia_num);
        etSubAmount = (EditText) dialogView.findViewById(R.id.et_subAmount);
        tvUnifactorLable = (TextView) dialogView.findViewById(R.id.tv_unifactorLable);
        eTremark = (EditText) dialogView.findViewById(R.id.et_remark); // 单项商品的备注
        tvRemark = (TextView) dialogView.findViewById(R.id.tv_remark); // 单项商品的备注
        tvStockNum = (TextView) dialogView.findViewById(R.id.tv_stock_num);// 账存数量
        tvStockNumText = (TextView) dialogView.findViewById(R.id.tv_stock_num_text);// 账存文本
        tvStockTip = (TextView) dialogView.findViewById(R.id.tv_stock_tip);// 账存提示

        view4 = dialogView.findViewById(R.id.ll_view4);
        llProductDate = (LinearLayout) dialogView.findViewById(R.id.ll_productdate);
        etProductDate = (EditText) dialogView.findViewById(R.id.et_productdate);
        ivProductDate = (ImageView) dialogView.findViewById(R.id.iv_productdate);

        llProductdateStock = (LinearLayout) dialogView.findViewById(R.id.ll_productdate_stock);
        tvProductdateStockNum = (TextView) dialogView.findViewById(R.id.tv_productdate_stock_num);
        tvProductdateStockText = (TextView) dialogView.findViewById(R.id.tv_productdate_stock_text);
        tvProductdateStockTip = (TextView) dialogView.findViewById(R.id.tv_productdate_stock_tip);

        view6 = (LinearLayout) dialogView.findViewById(R.id.ll_v6);
        tvPreOrderStockNumText = (TextView) dialogView.findViewById(R.id.tv_preorderstock_num);

        dataList = new ArrayList<String>();
        arrAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, dataList);// 适配器
        arrAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);// 设置样式
        spinner.setAdapter(arrAdapter);

        PriceCountWatcher watcher = new PriceCountWatcher(etDiaPrice, etDiaNum, etSubAmount);
        etDiaPrice.addTextChangedListener(watcher);
        etDiaNum.addTextChangedListener(watcher);
        etSubAmount.addTextChangedListener(watcher);

        tvRemark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                new AlertDialog.Builder(PreOrderBillActivity.this).setTitle(R.string.text_select).setItems(items,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int i) {
                                String item = items[i];
                                // "其它" switches to free text: it hides the picker label, then
                                // clears and focuses eTremark. Any other choice is copied into
                                // both the label and eTremark.
                                if ("其它".equals(item)) {
                                    v.setVisibility(View.GONE);
                                    eTremark.setText("");
                                    eTremark.setVisibility(View.VISIBLE);
                                    eTremark.requestFocus();
                                } else {
                                    ((TextView) v).setText(item);
                                    eTremark.setText(item);
                                }
                            }
                        }).setNegativeButton(R.string.text_cancel, null).show();
            }
        });

        builder.setView(dialogView);
        View headerView = LayoutInflater.from(this).inflate(R.layout.list_pre_order_bill_header, null);// 列表第一个头

        selectcm = headerView.findViewById(R.id.ll_sele_coustom);// 选择客户
        selectck = headerView.findViewById(R.id.ll_selectck);// 仓库

        rl_00012 = headerView.findViewById(R.id.rl_00012);
        tv_all_remark = (TextView) headerView.findViewById(R.id.tv_all_remark); // 备注信息

        seCustomer = (TextView) headerView.findViewById(R.id.tv_customer);// 选择客户名称
        tvSelectck = (TextView) headerView.findViewById(R.id.tv_selectck);// 先中仓库名称
        salebillid = (TextView) headerView.findViewById(R.id.tv_salebillid);// 订货单号
        salebilldate = (TextView) headerView.findViewById(R.id.tv_salebilldate);// 单据日期

        tvCK = (TextView) headerView.findViewById(R.id.tv_ck);// 仓库
        tvCK.setVisibility(View.GONE);

        selectck.setVisibility(View.GONE);

        selectcm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCoustom();// 选择客户
            }
        });


        listView.addHeaderView(headerView);// 给listview添加头布局
        // 库存销售单
        listSaleBillDetails = new ArrayList<SaleBillDetail>();
        adapter = new SaleBillAdaptor(PreOrderBillActivity.this, listSaleBillDetails);
        adapter.setBillType(billType);
        listView.setAdapter(adapter);

        // 给listview添加点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!isSupportModify) {
                    return;
                }
                if (position == 0) {
                    return;
                }

                // The header added at 193 takes list position 0, so detail rows start at position
                // 1. An index equal to size lies past the last detail and is ignored.
                int index = position - 1;
                if (index == listSaleBillDetails.size()) {
                    return;
                }
                curModifyPosition = index;
                final SaleBillDetail saleBillDetailTemp = listSaleBillDetails.get(index);
                modifyGoods = (Goods) goodsDao.load(saleBillDetailTemp.getGoodsId());

                // The goods is no longer in the local store, so the line cannot be edited. The
                // user is offered deletion instead.
                if (modifyGoods == null) {
                    showDelSalebillDetailDialog();
                    return;
                }

                ModGoodForBillHelper helper = new ModGoodForBillHelper(PreOrderBillActivity.this, billType,
                        getWarehouseId());// 初始化帮助类
                initViewForMod(saleBillDetailTemp, modifyGoods, null, helper);
                helper.setCurrUnitName(saleBillDetailTemp.getCurrUnitName());
                // 初始化这个订单的库存
                initStockForMod(saleBillDetailTemp);
                doInitProductDate(saleBillDetailTemp.getProductionDateState(),
                        saleBillDetailTemp.getProductionDate());
                KeyBoardUtils.openKeybord(etDiaPrice, PreOrderBillActivity.this);
                // A tag that is present and not "0" means a warehouse is selected. Hiding view4
                // then also turns off handleUnitNumTextChanged, because both the num watcher and
                // the unit listener check view4's visibility.
                if (tvSelectck.getTag() != null && !"0".equals(tvSelectck.getTag().toString())) {
                    tvStockNumText.setText(tvSelectck.getText().toString() + ": ");
                    view4.setVisibility(View.GONE);
                }
                initModifyGoodsPreOrderStock(null, modifyGoods, saleBillDetailTemp);
                // 给数量的输入框添加监听器
                etDiaNum.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (view4.getVisibility() == View.VISIBLE) {
                            handleUnitNumTextChanged(etDiaNum, saleBillDetailTemp);
                        }
                    }
                });

                // The order here is pkg, mid, base, and empty unit names are skipped. The spinner
                // positions used below depend on this order and on size.
                dataList.clear();
                if (StringUtils.isNotEmpty(modifyGoods.getPkgUnitName())) {
                    dataList.add(modifyGoods.getPkgUnitName());
                }
                if (StringUtils.isNotEmpty(modifyGoods.getMidUnitName())) {
                    dataList.add(modifyGoods.getMidUnitName());
                }
                if (StringUtils.isNotEmpty(modifyGoods.getBaseUnitName())) {
                    dataList.add(modifyGoods.getBaseUnitName());
                }
                arrAdapter.notifyDataSetChanged();
                final int size = dataList.size();

                // 初始化选中的单位
                selectedCurrUnitId = saleBillDetailTemp.getCurrUnitId();
                if (StringUtils.isEmpty(selectedCurrUnitId))// 选取的单位id
                {
                    if (size > 0) {
                        spinner.setSelection(0, true);
                    }
                } else {
                    if (size == 1) {// 只有一个单位
                        spinner.setSelection(0, true);
                    } else if (size == 2) {// 有两个单位
                        if (selectedCurrUnitId.equals(modifyGoods.getPkgUnitId())) {
                            spinner.setSelection(0, true);
                        } else if (selectedCurrUnitId.equals(modifyGoods.getBaseUnitId())) {
                            spinner.setSelection(1, true);
                        } else if (selectedCurrUnitId.equals(modifyGoods.getMidUnitId())) {
                            spinner.setSelection(1, true);
                        }
                    } else if (size == 3)// 三个单位
                    {
                        if (selectedCurrUnitId.equals(modifyGoods.getPkgUnitId())) {
                            spinner.setSelection(0, true);
                        } else if (selectedCurrUnitId.equals(modifyGoods.getBaseUnitId())) {
                            spinner.setSelection(2, true);
                        } else if (selectedCurrUnitId.equals(modifyGoods.getMidUnitId())) {
                            spinner.setSelection(1, true);
                        }
                    }
                }
                // The tag holds the unit id from before the change. onItemSelected compares
                // against it so a price is re-fetched only when the unit really changes, and it
                // updates the tag afterwards.
                spinner.setTag(saleBillDetailTemp.getCurrUnitId());
                // 选择单位变化
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // The unit name is stored first. It is replaced by an id only when size
                        // and position match one of the cases below.
                        String s = (String) spinner.getItemAtPosition(position);
                        selectedCurrUnitId = s;
                        if (size == 1)// 只有一个单位
                        {
                            if (position == 0) {// 第0个
                                selectedCurrUnitId = modifyGoods.getBaseUnitId();
                            }
                        } else if (size == 2)// 有两个单位
                        {
                            if (position == 0) {
                                selectedCurrUnitId = modifyGoods.getPkgUnitId();
                            } else if (position == 1) {
                                selectedCurrUnitId = modifyGoods.getBaseUnitId();
                            }
                        } else if (size == 3)// 三个单位
                        {
                            if (position == 0) {
                                selectedCurrUnitId = modifyGoods.getPkgUnitId();
                            } else if (position == 1) {
                                selectedCurrUnitId = modifyGoods.getMidUnitId();
                            } else if (position == 2) {
                                selectedCurrUnitId = modifyGoods.getBaseUnitId();
                            }
                        }

                        helper.setCurrUnitName(
                                getCurrUnitName(selectedCurrUnitId, modifyGoods));
                        // 初始化订货库存
                        initModifyGoodsPreOrderStock(null, modifyGoods, saleBillDetailTemp, selectedCurrUnitId);
                        // 设置单价
                        if (spinner.getTag() == null || !spinner.getTag().equals(selectedCurrUnitId)) {
                            getPrice(modifyGoods, selectedCurrUnitId);
                        }

                        if (view4.getVisibility() == View.VISIBLE) {
                            handleUnitNumTextChanged(etDiaNum, saleBillDetailTemp);
                        }
                        spinner.setTag(selectedCurrUnitId);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
                // 开启修改商品的窗口
                alertDialog.show();
                // 设置选中的
                adapter.setSelectItem(index);
                adapter.notifyDataSetChanged();
            }
        });

        // This is created once and reused for every row click. The row click handler and the
        // production date picker both refer to this same dialog.
        alertDialog = builder.create();

        ivProductDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doShowSelectProductDate(stockList, alertDialog, null);
            }
        });

        svContent = (ScrollView) dialogView.findViewById(R.id.sv_content);
        setScrollOnTouch();

        // 单据备注
        rl_00012.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remark();
            }
        });
    }

    private void setScrollOnTouch() {
        svContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                KeyBoardUtils.closeKeybord(svContent, PreOrderBillActivity.this);
                // Returning false lets the ScrollView still handle the touch, so scrolling keeps
                // working after the keyboard closes.
                return false;
            }
        });
    }

    /**
     * Returns 0 when no warehouse tag is set.
     */
    private long getWarehouseId() {
        return tvSelectck != null && tvSelectck.getTag() != null ? Utils.parseLong(tvSelectck.getTag()
                .toString()) : 0;
    }

    private void getPrice(Goods bill, String selectUnitId) {
        // Unit ids are told apart by their first letter: "B" for base, "P" for package, "M" for
        // mid. Any other prefix changes nothing in the price field.
        if (selectUnitId.startsWith("B")) {
            getBaseWholesalePrice(bill);
        } else if (selectUnitId.startsWith("P")) {
            getPkgWholesalePrice(bill);
        } else if (selectUnitId.startsWith("M")) {
            getMidWholesalePrice(bill);
        }

        // This runs after the wholesale lookup and records whatever text is then in the price
        // field. If the goods has no wholesale price for that unit, that is the text the field
        // held before.
        setPriceByCompute(selectUnitId);
    }

    private void setPriceByCompute(String selectUnitId) {
        String price = this.etDiaPrice.getText().toString();
        if (!StringUtils.isEmpty(price)) {
            Double priceValue = Utils.parseDouble(price);
            if (selectUnitId.startsWith("P")) {
                maxPriceByGetPrice = priceValue;
            } else if (selectUnitId.startsWith("B")) {
                minPriceByGetPrice = priceValue;
            } else if (selectUnitId.startsWith("M")) {
                midPriceByGetPrice = priceValue;
            }
        }
    }

    private void getBaseWholesalePrice(Goods bill) {
        if (bill == null) {
            return;
        }
        Double baseWholesale = bill.getBaseWholesale();
        if (baseWholesale != null) {
            etDiaPrice.setText(Utils.formatMoneyByCutZero_4Decimal(baseWholesale));
        }
    }

    private void getPkgWholesalePrice(Goods bill) {
        if (bill == null) {
            return;
        }
        Double pkgWholesale = bill.getPkgWholesale();
        if (pkgWholesale != null) {
            etDiaPrice.setText(Utils.formatMoneyByCutZero_4Decimal(pkgWholesale));
        }
    }

    private void getMidWholesalePrice(Goods bill) {
        if (bill == null) {
            return;
        }
        Double midWholesale = bill.getMidWholesale();
        if (midWholesale != null) {
            etDiaPrice.setText(Utils.formatMoneyByCutZero_4Decimal(midWholesale));
        }
    }

    /**
     * 提示是否要删除选中商品的消息窗口
     */
    private void showDelSalebillDetailDialog() {
        DialogHelper.showDialog(PreOrderBillActivity.this, getString(R.string.msg_del_salebill_detail),
                new DialogChooseView.ClickListener() {
                    @Override
                    public void onClick(DialogChooseView dialogChooseView) {
                        doDelGood();
                    }
                });
    }

    private String getCurrUnitName(String currUnitId, Goods good) {
        if (currUnitId.startsWith("B")) {
            return good.getBaseUnitName();
        } else if (currUnitId.startsWith("M")) {
            return good.getMidUnitName();
        } else if (currUnitId.startsWith("P")) {
            return good.getPkgUnitName();
        }
        // An id with no known prefix gives an empty unit name.
        return "";
    }

    /**
     * 计算除本明细外该商品的销售总数(基本单位)
     *
     * @param saleBillDetailTemp
     */
    private void initStockForMod(SaleBillDetail saleBillDetailTemp) {
        // This stays 0 if the field is empty or cannot be parsed, and then the whole stored total
        // is kept.
        double num1 = 0;
        if (etDiaNum != null && etDiaNum.getEditableText() != null) {
            String numStr = etDiaNum.getText().toString();
            if (StringUtils.isNotEmpty(numStr)) {
                try {
                    num1 = new Double(numStr);
                } catch (Exception e) {
                }
            }
        }

        // The goods state value multiplies the quantity, so it controls the sign and size of what
        // is subtracted. When the line has no state, SALE's value is used.
        int num2 = SaleBillDetail.GoodState.SALE.getValue();
        // A missing factor means the quantity is already counted in base units.
        double unifactor = 1;// 默认为1
        if (saleBillDetailTemp.getCurrUnitFactor() != null) {
            unifactor = saleBillDetailTemp.getCurrUnitFactor();
        }
        if (saleBillDetailTemp.getGoodState() != null) {
            num2 = saleBillDetailTemp.getGoodState();
        }

        // 从总量里面去掉本明细的数量
        double pm = num1 * unifactor * num2;
        minNumSum = SaleBillService.getInstance().getTotalQuantityByBaseUnit(saleBillDetailTemp.getGoodsId());
        minNumSum -= pm;
    }

    /**
     * 初始化保质期
     */
    private void doInitProductDate(Integer productionDateState, String productDate) {
        // Bill types or states without a production date hide the field and attach no watcher.
        if (!SaleBillService.getInstance().hasProductDateStatus(billType, productionDateState)) {
            llProductDate.setVisibility(View.GONE);
            return;
        }

        // The stored date is "yyyy-MM-dd"; the field shows the same date as "yyyyMMdd".
        String strTemp = Utils.parseDate(Utils.parseDateFormat(productDate, "yyyy-MM-dd"), "yyyyMMdd");
        etProductDate.setText(strTemp);
        etProductDate.addTextChangedListener(productDateWatcher);
        llProductDate.setVisibility(View.VISIBLE);

    }
}

/*
 * Drives the cost agreement bill screen, in two modes chosen by the "lid" extra. With no lid the
 * user edits a local draft: picks a customer and a cost type, adds goods rows through search, scan
 * or a goods picker, edits or deletes rows in a full-screen dialog, and submits the bill to the
 * server. With a lid the bill is fetched from the server and shown read-only or for approval,
 * reject, delete and print. The bill object currCostAgreement and the row list
 * listCostAgreementDetail are shared by every step, and each header or row change is written to
 * the local DAO at once, so an unsent draft is found again on the next open. The customer id
 * travels in the customer TextView's tag, and most actions refuse to run until it holds a real id.
 */
package com.calnoren.saas.ui;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.MainApplication;
import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.CostAgreementAdaptor;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.CommonHandler;
import com.calnoren.saas.commons.CommonOnClickListner;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.commons.DialogUtils;
import com.calnoren.saas.commons.JsonUtils;
import com.calnoren.saas.commons.KeyBoardUtils;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.ViewUtils;
import com.calnoren.saas.commons.camera.CameraHelper;
import com.calnoren.saas.commons.okhttp.AbstractResult;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.dao.ConsumerDao;
import com.calnoren.saas.dao.CostAgreementDao;
import com.calnoren.saas.dao.CostAgreementDetailDao;
import com.calnoren.saas.dao.DaoSession;
import com.calnoren.saas.dao.GoodsDao;
import com.calnoren.saas.dao.SeqDao;
import com.calnoren.saas.pojo.server.Consumer;
import com.calnoren.saas.pojo.server.CostAgreement;
import com.calnoren.saas.pojo.server.CostAgreementDetail;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.pojo.server.KeyValue;
import com.calnoren.saas.right.RightManger;
import com.calnoren.saas.right.annotation.ButtonRight;
import com.calnoren.saas.service.AddGoodsDialogForCostAgreement;
import com.calnoren.saas.service.CommonService;
import com.calnoren.saas.service.CostAgreementService;
import com.calnoren.saas.service.CostPayService;
import com.calnoren.saas.service.CustomDialogSingleton;
import com.calnoren.saas.service.GeneralSeq;
import com.calnoren.saas.service.ModGoodForBillHelper;
import com.calnoren.saas.service.SaleBillService;
import com.calnoren.saas.service.SelectGoodsService;
import com.calnoren.saas.view.ActionItem;
import com.calnoren.saas.view.InputEditText;
import com.calnoren.saas.view.TitlePopup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener for the back button, the overflow button and the reject button;
 * the other buttons get their own listeners.
 */
public class CostAgreementActivity extends BasePrintActivity implements View.OnClickListener{
    private static final String TAG = "CostAgreementActivity";
    /**
     * Month column heading in the list header; loadDataForUI makes it visible only when the bill's
     * useType is 1.
     */
    TextView headTvMonth;
    View selectcm;
    View selectType;
    private Gson gson;
    //tag中保存选中的客户Id
    TextView seCustomer;
    TextView tvCK;
    /**
     * Starts true. MyHandler turns it off for a server bill that is approved, has no approve flag,
     * is not an editable manager bill, or is rejected. It gates search, adding goods, row editing,
     * customer selection and the view-mode remark entries.
     */
    private boolean isSupportModify = true;
    /**
     * Supplies the cost-type picker dialog; built in onCreate after initView and used by
     * selectCostType.
     */
    CostPayService service = null;

    private TitlePopup titlePopup;
    private AlertDialog.Builder builder;
    /**
     * The bill on screen: a local draft or a freshly created one in edit mode, or the object
     * MyHandler receives in view mode (null until that message arrives).
     */
    CostAgreement currCostAgreement;
    TextView billid;
    TextView billdate;
    /**
     * True only when a successful save starts an automatic print, so the print-finished listener
     * closes the screen; the manual print entries set it back to false.
     */
    private boolean autoPrintFinish;
    //确认提交dialog
    private AlertDialog.Builder builderSave, builderAddGoods;
    private AlertDialog dialogSave, dialogAddGoods, deleteDialog;
    private AlertDialog.Builder deleteDialogBuilder;
    @BindView(R.id.navbar_back_btn) View backUp;
    @BindView(R.id.scan_code_bar) ImageView scanCodeBar;
    @BindView(R.id.et_goods_search) EditText goodsSearch;
    private ImageView imgSign;
    @BindView(R.id.rl_bottom) View rlBottom;
    @BindView(R.id.listView) ListView listView;
    TextView tvSelectType;
    /**
     * Total row under the goods list, inflated on first use; doLoadTotalquantity adds it while
     * rows exist and removes it when the list is empty.
     */
    View footerView = null;
    EditText etQuantity = null;
    Spinner etUnit = null;
    TextView tvUnit = null;
    EditText etRemark = null;
    /**
     * Backs arrAdapter, so initViewForMod refills it for each row and notifies the adapter;
     * spinner positions follow the order the unit names are added.
     */
    List unitDataList = new ArrayList();
    ArrayAdapter arrAdapter = null;
    private CostAgreementAdaptor adapter;
    private AlertDialog alertDialog;
    @BindView(R.id.id_img_state) ImageView imgState;
    @BindView(R.id.ll_total) LinearLayout llTotal;
    TextView tvBottomTotle;
    TextView tvBottomBig;
    TextView tvBottomMid;
    TextView tvBottomBase;
    /**
     * Rows on screen. It is replaced by showCostAgreementDetail and updateForm, which is why every
     * refresh hands the list to the adapter again.
     */
    private List<CostAgreementDetail> listCostAgreementDetail;
    private ScrollView svContent;
    /**
     * Index into listCostAgreementDetail of the row last opened for editing (list position minus
     * the header); -1 means no row has been opened, and doDelGood then does nothing.
     */
    private int curModifyPosition = -1;
    /**
     * SCANEDCODE_EVENT changes how an empty local search ends: a scan offers to create a goods
     * file, while a typed search only shows a toast.
     */
    static final int SCANEDCODE_EVENT = 1;
    static final int SEARCH_EVENT = 2;
    private TextView tvUnifactorLable;
    //进入修改商品界面选中的单位Id
    private String selectedCurrUnitId = null;
    private View dialogView;
    private EditText viewNum4;
    private EditText etSaleRemark;
    private CustomDialogSingleton customDialog4;

    private DaoSession daoSession;
    private GoodsDao goodsDao;
    private ConsumerDao consumerDao;
    private SeqDao seqDao;
    private GeneralSeq generalSeq;
    private CostAgreementDao costAgreementDao;
    private CostAgreementDetailDao costAgreementDetailDao;
    /**
     * Created empty in onCreate and handed to every add-goods dialog.
     */
    private Map<String, Double> goodsMap;
    Double productDateQuantity;
    /**
     * Text of the last search that did not find exactly one good; used in the message that offers
     * to add a new goods file.
     */
    private String searchTextTemp;
    private boolean isSupportSelectConsumer;
    /**
     * Month of the first detail of an editable server bill; doAddGood copies it onto each new row
     * when set.
     */
    private Integer cacheMonth;
    @BindView(R.id.tv_reject) TextView tvReject;
    /**
     * Created only in view mode, before the server request whose reply it handles.
     */
    MyHandler mHandler;
    /**
     * 是否为查看或汇总的单据。
     */
    boolean isViewOrSummary;
    /**
     * From the "isSummary" extra; together with isViewOrSummary it makes the right button approve
     * instead of save.
     */
    boolean isSummary;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setmNameForMobclickAgent(getString(R.string.text_pay_agreement));
        // The layout is set before super.onCreate, and ButterKnife.bind runs after it so that
        // listView and the other bound views exist before the init methods below touch them.
        setContentView(R.layout.activity_costagree_bill);
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        isSupportSelectConsumer = true;
        initDao();
        initDialog();
        // initModifyGoodsDialog also inflates the list header that holds seCustomer, tvSelectType,
        // billid and billdate, so it must run before initView and initData read those views.
        initSelectGoodDialog();
        initModifyGoodsDialog();
        initView(); //不能与initData顺序弄反
        service = new CostPayService(this);
        service.initSelectStoreDialog();
        initData();
        initKeyWordSearch();
        // Must exist before any add-goods dialog is built, since each dialog receives this same
        // map.
        goodsMap = new HashMap<String, Double>();
        addListener();
        //打印结束监听器
        setOnPrintFinishedListener(new OnPrintFinishedListener() {
            @Override
            public void onPrintFinished() {
                if (autoPrintFinish) {
                    finishThis();
                }
            }
        });
        // Rights are loaded again by initReject and loadDataForUI, because those steps show the
        // reject button or replace the popup after this first load.
        RightManger.getInstance(this).loadRight(this);
    }

    /**
     * The submit button's action is bound here rather than in onClick; submit decides between
     * saving and approving.
     */
    private void addListener() {
        rightBtn.setOnClickListener(new CommonOnClickListner() {
            @Override
            protected void handleOnClick(View view) {
                submit();
            }
        });

    }

    /**
     * Each getter exposes a view under a button id and right id for RightManger. Save and approve
     * both return rightBtn, and the three getters with id 219 return the same popup, differing
     * only in title.
     */
    @ButtonRight(id = "215", rightId = "168", title = 2131821936)
    public View getRight_save() {
        return rightBtn;
    }

    @ButtonRight(id = "217", rightId = "168", title = 2131821572)
    public View getRight_approve() {
        return rightBtn;
    }

    @ButtonRight(id = "221", rightId = "168")
    public View getRight_reject() {
        return tvReject;
    }

    @ButtonRight(id = "218", rightId = "168", title = 2131821840)
    public TitlePopup getRight_print() {
        return titlePopup;
    }

    @ButtonRight(id = "219", rightId = "168", title = 2131821865)
    public TitlePopup getRight_red() {
        return titlePopup;
    }

    @ButtonRight(id = "219", rightId = "168", title = 2131821867)
    public TitlePopup getRight_redMod() {
        return titlePopup;
    }

    @ButtonRight(id = "219", rightId = "168", title = 2131820922)
    public TitlePopup getRight_redCopy() {
        return titlePopup;
    }


    /**
     * The scroll listener is set on every resume, replacing the previous one.
     */
    @Override
    protected void onResume() {
        super.onResume();
        hideKeyboardOnListScrolling();
    }

    /**
     * Reads isSupportModify at call time only; a later change to the flag does not remove the
     * listener.
     */
    private void initKeyWordSearch() {
        if (!isSupportModify) {
            return;
        }
        goodsSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // A search needs a customer first, using the same null, empty or "0" tag rule
                    // as the other entry points.
                    if (seCustomer.getTag() == null || StringUtils.isEmpty(seCustomer.getTag().toString()) || "0".equals(seCustomer.getTag().toString())) {
                        showToast(R.string.msg_salebill_error1);
                    } else {
                        InputMethodManager imm = (InputMethodManager) goodsSearch.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getCurrentFocus()
                                .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        // Passing null makes processSearch read the text from the search field.
                        processSearch(null);
                    }
                }
                // Returning false leaves the IME action to the default handling as well.
                return false;
            }
        });
    }

    /**
     * Re-sets the list on the adapter, jumps to the last position (getCount includes the header
     * and any footer, so this lands at the bottom) and refreshes the bottom totals.
     */
    private void goToButtom() {
        adapter.setDataList(listCostAgreementDetail);
        adapter.notifyDataSetChanged();
        listView.setSelection(listView.getCount()); // 自动跳到明细底部
        updateBottomTotal();
    }

    /**
     * All DAOs come from the one session returned by DaoSessionUtil; the sequence generator is a
     * shared instance.
     */
    private void initDao() {
        daoSession = DaoSessionUtil.getDaoSession();
        seqDao = daoSession.getSeqDao();
        goodsDao = daoSession.getGoodsDao();
        consumerDao = daoSession.getConsumerDao();
        costAgreementDao = daoSession.getCostAgreementDao();
        costAgreementDetailDao = daoSession.getCostAgreementDetailDao();
        generalSeq = GeneralSeq.getInstance();
    }

    /**
     * 禁用编辑框并且不弹出键盘
     * @param editText
     * @param disable
     */
    public void setEditTextReadOnly(TextView editText, boolean disable) {
        if(editText instanceof EditText){
            if(disable){
                editText.setCursorVisible(false);
                editText.setFocusable(false);
                editText.setFocusableInTouchMode(false);
            } else{
                editText.setCursorVisible(true);
                editText.setFocusable(true);
                editText.setFocusableInTouchMode(true);
            }
        }
    }

    /**
     * 修改商品信息对话框初始化
     * @param costAgreementDetailTemp
     * @param helper
     */
    private void initViewForMod(final CostAgreementDetail costAgreementDetailTemp, final ModGoodForBillHelper helper) {

        final Long goodsId; //商品Id
        Goods goods;
        final int size;
        String unifactorName;   //取出当前单位因子描述

        // Without the inflated dialog view nothing can be filled, so the method returns before
        // touching any widget.
        if (dialogView == null) {
            return;
        }
        TextView tvGoodTitle = (TextView) dialogView.findViewById(R.id.tv_goodtitle);
        // These are looked up in the dialog layout and hide the activity fields of the same names
        // only inside this method.
        TextView rightBtn = (TextView) dialogView.findViewById(R.id.navbar_right_btn);
        TextView backUp = (TextView) dialogView.findViewById(R.id.navbar_back_btn);
        Button submitBtn = (Button) dialogView.findViewById(R.id.b_submit);
        TextView deleteBtn = (TextView) dialogView.findViewById(R.id.tv_delete);
        TextView tvTitle = (TextView) dialogView.findViewById(R.id.navbar_title_text);
        tvGoodTitle.setText(costAgreementDetailTemp.getGoodsName());
        tvTitle.setText(R.string.lable_mod_costagree_title);
        goodsId = costAgreementDetailTemp.getGoodsId();
        // The good is read from the local goods table only to build the unit factor label.
        goods = goodsDao.load(goodsId);

        // The cash row has one unit, its current unit name, and the field shows the amount, so the
        // spinner is made unclickable.
        if (costAgreementDetailTemp.getGoodsName()!=null && costAgreementDetailTemp.getGoodsName().equals("现金")) {
            //现金显示金额
            etQuantity.setText(String.valueOf(Utils.formatDouble(costAgreementDetailTemp.getAmount())));
            etUnit.setClickable(false);
            unitDataList.clear();
            unitDataList.add(costAgreementDetailTemp.getCurrUnitName());
        } else {
            etQuantity.setText(String.valueOf(Utils.formatQuantity(costAgreementDetailTemp.getQuantity())));
            etUnit.setClickable(true);
            unitDataList.clear();
            if (StringUtils.isNotEmpty(costAgreementDetailTemp.getPkgUnitName())) {
                unitDataList.add(costAgreementDetailTemp.getPkgUnitName());
            }
            if (StringUtils.isNotEmpty(costAgreementDetailTemp.getMidUnitName())) {
                unitDataList.add(costAgreementDetailTemp.getMidUnitName());
            }
            if (StringUtils.isNotEmpty(costAgreementDetailTemp.getBaseUnitName())) {
                unitDataList.add(costAgreementDetailTemp.getBaseUnitName());
            }
        }
        unifactorName = SaleBillService.getInstance().getUnifactorLable(goods);
        tvUnifactorLable.setText(unifactorName);
        etRemark.setText(costAgreementDetailTemp.getRemark());
        arrAdapter.notifyDataSetChanged();
        size = unitDataList.size();
        selectedCurrUnitId = costAgreementDetailTemp.getCurrUnitId();
        // With no current unit id, the first entry is selected whenever the list is not empty.
        if (StringUtils.isEmpty(selectedCurrUnitId)) {
            if (size > 0) {
                etUnit.setSelection(0, true);
            }
        } else {
            // One unit sits at position 0. With two units, the middle unit sits at 1 after a
            // package unit and at 0 without one. With three units, package is 0, middle 1 and base 2.
            if (size == 1) {
                etUnit.setSelection(0, true);
            } else if (size == 2) {
                // Example: units package and base, current id equal to the base id, so position 1
                // is selected.
                if (selectedCurrUnitId.equals(costAgreementDetailTemp.getPkgUnitId())) {
                    etUnit.setSelection(0, true);
                } else if (selectedCurrUnitId.equals(costAgreementDetailTemp.getBaseUnitId())) {
                    etUnit.setSelection(1, true);
                }  else if (selectedCurrUnitId.equals(costAgreementDetailTemp.getMidUnitId())) {
                    etUnit.setSelection(StringUtils.isNotEmpty(costAgreementDetailTemp.getPkgUnitName()) ? 1 : 0, true);
                }
            } else if (size == 3) {
                if (selectedCurrUnitId.equals(costAgreementDetailTemp.getPkgUnitId())) {
                    etUnit.setSelection(0, true);
                } else if (selectedCurrUnitId.equals(costAgreementDetailTemp.getBaseUnitId())) {
                    etUnit.setSelection(2, true);
                }  else if (selectedCurrUnitId.equals(costAgreementDetailTemp.getMidUnitId())) {
                    etUnit.setSelection(1, true);
                }
            }
        }
        // The spinner tag holds the chosen unit id; the listener below rewrites it on each
        // selection.
        etUnit.setTag(costAgreementDetailTemp.getCurrUnitId());
        etUnit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                String currSelectUnit = (String) etUnit.getItemAtPosition(arg2);
                // With one unit the choice is taken as the base unit. With two units, position 0
                // is the package unit and position 1 the base unit, the middle unit standing in
                // for whichever of them has no name.
                if (size == 1) {
                    if (arg2 == 0) {
                        selectedCurrUnitId = costAgreementDetailTemp.getBaseUnitId();
                    }
                } else if (size == 2) {
                    if (arg2 == 0) {
                        // Example: package and middle names, no base name. Position 0 gives the
                        // package id and position 1, whose base name is empty, gives the middle
                        // id.
                        selectedCurrUnitId = StringUtils.isNotEmpty(costAgreementDetailTemp.getPkgUnitName()) ? costAgreementDetailTemp.getPkgUnitId() : costAgreementDetailTemp.getMidUnitId();
                    } else if (arg2 == 1) {
                        selectedCurrUnitId = StringUtils.isNotEmpty(costAgreementDetailTemp.getBaseUnitName()) ? costAgreementDetailTemp.getBaseUnitId() : costAgreementDetailTemp.getMidUnitId();
                    }
                } else if (size == 3) {
                    if (arg2 == 0) {
                        selectedCurrUnitId = costAgreementDetailTemp.getPkgUnitId();
                    } else if (arg2 == 1) {
                        selectedCurrUnitId = costAgreementDetailTemp.getMidUnitId();
                    }else if (arg2 == 2) {
                        selectedCurrUnitId = costAgreementDetailTemp.getBaseUnitId();
                    }
                }
                etUnit.setTag(selectedCurrUnitId);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        rightBtn.setVisibility(View.VISIBLE);
        backUp.setVisibility(View.VISIBLE);

        View.OnClickListener ocl = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // alertDialog is created at the end of initModifyGoodsDialog; clicks before that
                // are ignored.
                if (alertDialog == null) {
                    return;
                }
                switch (v.getId()) {
                    case R.id.navbar_back_btn:
                        alertDialog.cancel();
                        break;
                    case R.id.b_submit:
                        //校验通过才关闭对话框
                        if (doModGood(costAgreementDetailTemp, helper)) {
                            alertDialog.cancel();
                        }
                        break;
                    case R.id.tv_delete:
                        // Removes the row at curModifyPosition, which the list click set before
                        // this dialog opened.
                        doDelGood();
                        alertDialog.cancel();
                        break;
                }

            }
        };

        backUp.setOnClickListener(ocl);
        submitBtn.setOnClickListener(ocl);
        deleteBtn.setOnClickListener(ocl);
    }

    /**
     * 修改商品信息
     * @param costAgreementDetailTemp
     * @param helper
     * @return
     */
    private boolean doModGood(CostAgreementDetail costAgreementDetailTemp, ModGoodForBillHelper helper) {
        boolean validatePass;

        validatePass = validateMod();
        String currUnitName = "";
        Double currUnitFactor = null;
        if (validatePass) {
            if (StringUtils.isNotEmpty(selectedCurrUnitId)) {
                // Unit ids carry their kind in the first letter. An id with none of the three
                // prefixes leaves the factor null and the name empty, and for non-cash rows those
                // values are still written.
                if (selectedCurrUnitId.startsWith("P")) { //包装单位
                    currUnitFactor = costAgreementDetailTemp.getPkgUnitFactor();
                    currUnitName = costAgreementDetailTemp.getPkgUnitName();
                } else if (selectedCurrUnitId.startsWith("B")) { //基本单位
                    // The base unit is the reference unit, so its factor is 1.
                    currUnitFactor = 1.0;
                    currUnitName = costAgreementDetailTemp.getBaseUnitName();
                } else if (selectedCurrUnitId.startsWith("M")) { //中间单位
                    currUnitFactor = costAgreementDetailTemp.getMidUnitFactor();
                    currUnitName = costAgreementDetailTemp.getMidUnitName();
                }
                //如果是现金，则不设置单位
                if (costAgreementDetailTemp.getGoodsName() == null || !costAgreementDetailTemp.getGoodsName().equals("现金")) {
                    costAgreementDetailTemp.setCurrUnitId(selectedCurrUnitId);
                    costAgreementDetailTemp.setCurrUnitFactor(currUnitFactor);
                    costAgreementDetailTemp.setCurrUnitName(currUnitName);
                }
            }

            // The entered value is the amount for the cash row and the quantity for other rows.
            // The remark is written for every row, and the row is saved locally before the form
            // is redrawn.
            if (costAgreementDetailTemp.getGoodsName() != null && costAgreementDetailTemp.getGoodsName().equals("现金")) {
                costAgreementDetailTemp.setAmount(Utils.parseDouble(etQuantity.getText().toString()));
            } else {
                costAgreementDetailTemp.setQuantity(Utils.parseDouble(etQuantity.getText().toString()));
            }
            costAgreementDetailTemp.setRemark(etRemark.getText().toString());
            // The row object is edited in place, so updateForm below redraws it from the bill's
            // detail list.
            insertOrReplaceCostAgreementBillDetail(costAgreementDetailTemp);
            updateForm();
        }
        // The caller closes the dialog only when this is true.
        return validatePass;
    }

    /**
     * Builds the full-screen row edit dialog once and also sets up the goods list: its header with
     * customer, cost type, bill number and date, its adapter and its row click handling.
     */
    private void initModifyGoodsDialog() {

        builder = new AlertDialog.Builder(this, R.style.DialogFullscreen);
        dialogView = LayoutInflater.from(this)
                .inflate(R.layout.dialog_costagree_modify_goods, null);
        etQuantity = (EditText) dialogView.findViewById(R.id.et_quantity);
        // Limits what the quantity field accepts through ViewUtils.
        ViewUtils.setQuantityRange(etQuantity);
        tvUnit = (TextView) dialogView.findViewById(R.id.tv_unit);
        etUnit = (Spinner) dialogView.findViewById(R.id.et_unit);
        tvUnifactorLable = (TextView) dialogView.findViewById(R.id.tv_unifactorLable);
        // Bound to the shared unitDataList, so refilling that list and notifying is enough to
        // change the spinner.
        arrAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, unitDataList);
        arrAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        etUnit.setAdapter(arrAdapter);
        etRemark = (EditText) dialogView.findViewById(R.id.et_remark);
        builder.setView(dialogView);
        //加载列表页面的头部
        View view = LayoutInflater.from(this).inflate(R.layout.list_costagree_item_header, null);
        headTvMonth = (TextView) view.findViewById(R.id.headTvMonth);
        selectcm =  view.findViewById(R.id.ll_sele_coustom);
        selectType =  view.findViewById(R.id.ll_selectType);
        seCustomer = (TextView) view.findViewById(R.id.tv_customer);
        tvSelectType = (TextView) view.findViewById(R.id.tv_selectType);
        billid = (TextView) view.findViewById(R.id.tv_billid);
        billdate = (TextView) view.findViewById(R.id.tv_billdate);
        selectcm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCoustom();
            }
        });
        selectType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCostType(tvSelectType);
            }
        });
        // The header is added before setAdapter, as list views on older platform versions require.
        listView.addHeaderView(view);
        listCostAgreementDetail = new ArrayList<CostAgreementDetail>();
        adapter = new CostAgreementAdaptor(this, listCostAgreementDetail);
        listView.setAdapter(adapter);

        svContent = (ScrollView) dialogView.findViewById(R.id.sv_content);
        //关闭键盘事件
        setScrollOnTouch();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (!isSupportModify) {
                    return;
                }
                //点击头部直接返回
                if (position == 0) {
                    return;
                }
                //列表有一个头部，所以明细的位置应该减一
                int modifyPosition = position - 1;
                // Example: three rows put the header at 0, rows at 1 to 3 and the footer at 4;
                // position 4 gives index 3, equal to the size, so the tap is ignored.
                if (modifyPosition == listCostAgreementDetail.size()) {
                    return; //点击的是底部合计行
                }
                curModifyPosition = modifyPosition;
                CostAgreementDetail costAgreementDetailTemp = listCostAgreementDetail.get(curModifyPosition);
                // A null entry cannot be edited, so the user is only offered deleting it.
                if (costAgreementDetailTemp == null) {
                    showDelSalebillDetailDialog();
                    return;
                }
                // A new helper is built for each tap, carrying the activity's current billType.
                ModGoodForBillHelper helper = new ModGoodForBillHelper(CostAgreementActivity.this, billType, 0L);
                initViewForMod(costAgreementDetailTemp, helper);
                //默认选中的单位
                helper.setCurrUnitName(costAgreementDetailTemp.getCurrUnitName());
                // Set again after initViewForMod, to the same value that method already took from
                // the row.
                selectedCurrUnitId = costAgreementDetailTemp.getCurrUnitId();

                alertDialog.show();
                adapter.notifyDataSetChanged();
            }
        });
        // Created once; the click handlers read the field when clicked, so they find it here.
        alertDialog = builder.create();
    }

    /**
     * Any touch on the dialog's scroll view closes the keyboard; returning false lets the touch
     * still scroll.
     */
    private void setScrollOnTouch() {
        svContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                //关闭键盘
                KeyBoardUtils.closeKeybord(svContent, CostAgreementActivity.this);
                return false;
            }
        });
    }

    /**
     * Registers the result listener first, then loads the cost types and shows the picker. A
     * chosen entry goes into the given TextView's text and tag and, when a bill exists, into the
     * bill, which is saved locally.
     */
    public void selectCostType(final TextView tv) {
        UMonEventValue("costConstract_bill_type", 13);
        service.setOnItemClickListener(new CostPayService.OnItemClickListener<KeyValue>() {

            @Override
            public void getReturnObj(KeyValue keyValue) {
                tv.setText(keyValue.getName());
                tv.setTag(keyValue.getId());
                if (currCostAgreement != null) {
                    currCostAgreement.setCostTypeId(keyValue.getId());
                    currCostAgreement.setCostTypeName(keyValue.getName());
                    insertOrReplaceCostAgreementBill(currCostAgreement);
                }
            }
        });
        service.getBrandServerData();
        service.getStroeAlertDialog().show();
        // AlertDialog buttons exist only once the dialog is shown, so the color is set after show.
        service.getStroeAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(CostAgreementActivity.this, R.color.titleback));
    }

    //删除点击弹出框
    private void showDelSalebillDetailDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.text_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //删除此行明细
                doDelGood();
            }
        });
        AlertDialog dialog = builder.create();
        String msg = getString(R.string.msg_del_salebill_detail);
        dialog.setMessage(msg);
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(CostAgreementActivity.this, R.color.titleback));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(CostAgreementActivity.this, R.color.titleback));
    }

    @Override
    protected Object initCurrentObject() {
        return currCostAgreement;
    }

    //单据有明细时才打印
    private void print() {
        if (currCostAgreement == null || currCostAgreement.getDetails() == null || currCostAgreement.getDetails().isEmpty()) {
           return;
        }
        // billType is set before printing because the base class prints by it.
        billType = Constants.BillType.COST_AGREE.getValue();
        startPrint();
    }

    //备注
    private void remark() {
        customDialog4.show();
        if (currCostAgreement != null) {
            viewNum4.setText(currCostAgreement.getRemark());
        }
    }

    /**
     * Asks for confirmation before doClear removes every row.
     */
    private void clearData() {
        AlertDialog dialog =new AlertDialog.Builder(this)
                .setMessage(R.string.msg_clear_salebill)
                .setPositiveButton(R.string.text_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doClear();
                    }
                })
                .setNegativeButton(R.string.text_cancel, null)
                .show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(CostAgreementActivity.this,R.color.titleback));
    }

    /**
     * 清空单据明细
     */
    private void doClear() {
        if (seCustomer.getTag() == null || StringUtils.isEmpty(seCustomer.getTag().toString())
                || "0".equals(seCustomer.getTag().toString())) {
            showToast(R.string.msg_salebill_error1);
            return;
        }

        if (listCostAgreementDetail != null) {
            for (CostAgreementDetail costAgreementDetail : listCostAgreementDetail) {
                deleteCostAgreementDetail(costAgreementDetail.getLid());
            }
            listCostAgreementDetail.clear();
            adapter.notifyDataSetChanged();
        }
        updateConsumerInfo();
        doLoadTotalquantity();
        updateBottomTotal();
    }

    /**
     * Requires a non-null tag. A String tag is parsed to a long and a Long tag is used directly;
     * other types leave the id unchanged. The shown name is always copied and the bill saved when
     * it exists.
     */
    private void updateConsumerInfo() {
        if (seCustomer.getTag().getClass().equals(String.class)) {
            String consumerId = (String) seCustomer.getTag();
            if (currCostAgreement != null) {
                currCostAgreement.setConsumerId(Long.parseLong(consumerId));
            }
        } else if (seCustomer.getTag().getClass().equals(Long.class)) {
            if (currCostAgreement != null) {
                currCostAgreement.setConsumerId((Long) seCustomer.getTag());
            }
        }
        if (currCostAgreement != null) {
            currCostAgreement.setConsumerName(seCustomer.getText().toString());
            insertOrReplaceCostAgreementBill(currCostAgreement);
        }
    }

    /**
     * Deletes by primary key only; the in-memory list is not touched.
     */
    private void deleteCostAgreementDetail(Long lid) {
        costAgreementDetailDao.deleteByKey(lid);
    }

    /**
     * The popup is created here with no entries; initData and loadDataForUI add them for each
     * mode.
     */
    private void initView() {
        setNavTitle(R.string.text_pay_agreement);
        imgSign = (ImageView) findViewById(R.id.id_img_state);

        gson = new Gson();

        //含有备注、删除等菜单的PopupWindow
        titlePopup = new TitlePopup(this, LinearLayout.LayoutParams.WRAP_CONTENT
                , LinearLayout.LayoutParams.WRAP_CONTENT);

        backUp.setVisibility(View.VISIBLE);
        backUp.setOnClickListener(this);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setText(R.string.text_submit);
        rightMore.setVisibility(View.VISIBLE);
        rightMore.setOnClickListener(this);
        tvBottomTotle = (TextView) findViewById(R.id.tvBottomTotle);
        tvBottomBig = (TextView) findViewById(R.id.tvBottomBig);
        tvBottomMid = (TextView) findViewById(R.id.tvBottomMid);
        tvBottomBase = (TextView) findViewById(R.id.tvBottomBase);
    }

    /**
     * Rejects an empty field and a value that Utils.isZero accepts as zero, each with its own
     * toast.
     */
    private boolean validateMod() {
        String strQuantity = etQuantity.getText().toString();
        if (StringUtils.isEmpty(strQuantity)) {
            showToast(R.string.msg_salebill_dia_num);
            return false;
        }

        if (Utils.isZero(Utils.parseDouble(etQuantity.getText().toString()))) {
            showToast(R.string.msg_input_not_zero);
            return false;
        }
        return true;
    }

    /**
     * Back finishes with the slide-out animation, the more button opens the popup, and reject
     * needs a loaded bill.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navbar_back_btn:
                finishthis();
                break;
            case R.id.navbar_right_more:
                titlePopup.show(v, 10);
                break;
            //审批拒绝订单按钮
            case R.id.tv_reject:
                if (currCostAgreement != null) {
                    reject(currCostAgreement.getId());
                }
                break;
            default:
                break;
        }
    }

    /**
     * The reject button appears only for a summary bill in state 0 with approve flag 0; rights are
     * reloaded because the button just became visible. MyHandler calls this after loading the
     * bill.
     */
    private void initReject() {
        if (isSummary) {
            if (currCostAgreement.getState() == 0 ) {
                if (currCostAgreement.getApproveFlag() == 0) {
                    tvReject.setVisibility(View.VISIBLE);
                    tvReject.setOnClickListener(this);
                    RightManger.getInstance(this).loadRight(this);
                }
            }
        }
    }

    /**
     * Asks for confirmation before doReject; cancel does nothing beyond closing the dialog.
     */
    private void reject(Long id) {
        builderSave = new AlertDialog.Builder(this);
        builderSave.setNegativeButton(R.string.text_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        builderSave.setPositiveButton(R.string.text_sure,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //拒绝
                        doReject(id);
                    }
                });
        builderSave.setMessage(R.string.msg_mess_reject);
        dialogSave = builderSave.create();
        dialogSave.show();
        dialogSave.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(CostAgreementActivity.this, R.color.titleback));
        dialogSave.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(CostAgreementActivity.this, R.color.titleback));
    }


    /***
     * 单据拒绝
     * @param id 单据Id
     */
    private void doReject(Long id) {
        CostAgreementService.getInstance().rejectCostContract(id, new CommonHandler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        tvReject.setVisibility(View.GONE);
                        rightBtn.setVisibility(View.GONE);
                        imgSign.setImageResource(R.drawable.icon_reject);
                        // State 2 is the value sign() and MyHandler treat as rejected. A bill kept
                        // locally is saved before the activity closes (one from the server has no lid).
                        currCostAgreement.setState(2);
                        if (currCostAgreement.getLid() != null) {
                            costAgreementDao.update(currCostAgreement);
                        }
                        finishthis();
                        break;
                    case 2:
                        if (msg.getData() != null) {
                            String info = msg.getData().getString("info");
                            showToast(info);
                        }
                        break;
                }
                // Drops any queued message with the same what and obj from this handler.
                removeMessages(msg.what, msg.obj);
            }
        });
    }

    /**
     * Closes the keyboard before finishing; the transition is set after finish so it applies to
     * this close.
     */
    private void finishthis() {
        if (goodsSearch != null) {
            //关闭键盘
            KeyBoardUtils.closeKeybord(goodsSearch, this);
        }
        finish();
        overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
    }

    /**
     * The event is recorded before any check, so it is sent even when selection is refused. The
     * tag is parsed through toString, which works for both String and Long tags; the pick comes
     * back in onActivityResult.
     */
    public void selectCoustom() {
        UMonEventValue("costConstract_bill_consumer", 10);
        if (!isSupportModify) {
            return;
        }
        //是否允许修改消费者
        if (!isSupportSelectConsumer) {
            showToast(R.string.cannt_select_customer);
            return;
        }
        Intent seCustom = new Intent(this, SelectCustomerActivity.class);
        Long currConsumerId = null;
        if (seCustomer.getTag() != null) {
            currConsumerId = Long.valueOf(seCustomer.getTag().toString());
        }
        seCustom.putExtra("from", "salebill");
        seCustom.putExtra("currConsumerId", currConsumerId);
        startActivityForResult(seCustom, Constants.CUSTOMER_REQUESTCODE);
    }

    /**
     * Adding needs both a customer and a cost type; the search then uses the text in the search
     * field.
     */
    @OnClick(R.id.btn_add)
    public void addGoods() {
        if (!isSupportModify) {
            return;
        }
        if (seCustomer.getTag() == null || StringUtils.isEmpty(seCustomer.getTag().toString()) || "0".equals(seCustomer.getTag().toString())) {
            showToast(R.string.msg_salebill_error1);
            return;
        }else if (tvSelectType.getTag() == null ||StringUtils.isEmpty(tvSelectType.getTag().toString())
                || "0".equals(tvSelectType.getTag().toString())) {
            showToast(R.string.msg_salebill_error8);
            return;
        }
        processSearch(null);
    }

    /**
     * In summary view the confirmation leads to review (approval); in every other case it leads to
     * save.
     */
    public void submit() {
        if (isViewOrSummary && isSummary){
            builderSave = new AlertDialog.Builder(this);
            builderSave.setNegativeButton(R.string.text_cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            builderSave.setPositiveButton(R.string.text_sure,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //提交审批
                            review();
                        }
                    });
            String approveid="";
            if (tvSelectType.getTag() != null && !"0".equals(tvSelectType.getTag().toString())) {
                approveid=tvSelectType.getText().toString();
            }
            builderSave.setMessage(R.string.msg_mess_save);
            dialogSave = builderSave.create();
            dialogSave.show();
            dialogSave.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(CostAgreementActivity.this, R.color.titleback));
            dialogSave.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(CostAgreementActivity.this, R.color.titleback));
        } else{
            builderSave = new AlertDialog.Builder(this);
            builderSave.setNegativeButton(R.string.text_cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
            builderSave.setPositiveButton(R.string.text_sure,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //保存数据
                                save();
                            }
                        });
            String agreeid="";
            if (tvSelectType.getTag() != null && !"0".equals(tvSelectType.getTag().toString())) {
                agreeid=tvSelectType.getText().toString();
            }
            builderSave.setMessage(R.string.msg_mess_save);
            dialogSave = builderSave.create();
            dialogSave.show();
            dialogSave.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(CostAgreementActivity.this, R.color.titleback));
            dialogSave.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(CostAgreementActivity.this, R.color.titleback));
        }
    }

    /**
     * Posts the current bill to the approve action after checking the network and that the bill
     * has details. The progress dialog opens in onBefore and closes in onAfter; a successful reply
     * closes the screen.
     */
    public void review() {
        if (!Utils.checkNetWork(this)) {
            showToast("请检查手机网络");
            return;
        }
        //判断明细是否有数据。
        if (currCostAgreement.getDetails() == null || currCostAgreement.getDetails().isEmpty()) {
            showToast("单据明细不能为空");
            return;
        }
        //审批
        HttpUtils.post(Api.ACTION.APPROVECOSTCONTRACT, new AbstractResult(this) {


            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                showProgressDialog();
            }

            @Override
            public void onFailure(Call call, Exception e) {
                Toast.makeText(CostAgreementActivity.this, getString(R.string.msg_request_iserr), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAfter() {

                dismissProgressDialog();
                //关闭软件盘
                KeyBoardUtils.closeKeybord(goodsSearch, CostAgreementActivity.this);
            }

            @Override
            public void onResponse(ResultRsp rsp) {
                String info = rsp.getInfo();
                if (!rsp.isResult()) {
                    showToast(info, true);
                } else {
                    showToast(info);
                    CostAgreementActivity.this.finish();
                }
            }
        }, currCostAgreement);
    }

    /**
     * 保存数据
     */
    public void save() {
        UMonEventValue("costConstract_bill_commit", 9);
        if (seCustomer.getTag() == null || "0".equals(seCustomer.getTag().toString())) {
            showToast(R.string.msg_salebill_error1);
            return;
        }

        if (listCostAgreementDetail.size() == 0) {
            showToast(R.string.msg_salebill_error3);
            return;
        }

        if (currCostAgreement.getLocalState() == Constants.BillState.SUBMIT.getValue()) {
            showToast(R.string.msg_success);
            finish();
            return;
        }
        // Rows are renumbered from 0 in list order before sending; rows with seq 5, 7 and 8 become
        // 0, 1 and 2. Each row gets the user's company id and is updated in the local table.
        long seq = 0;
        for (CostAgreementDetail costAgreementDetail : listCostAgreementDetail) {
            costAgreementDetail.setSeq(seq);
            costAgreementDetail.setCid(AppCache.getInstance().getUser()
                    .getCid());
            costAgreementDetailDao.update(costAgreementDetail);
            seq++;
        }
        currCostAgreement.setDetails(listCostAgreementDetail);

        Api.ACTION action = Api.ACTION.ADDCOSTCONTRACT;

        currCostAgreement.setUserId(AppCache.getInstance().getUser()
                .getId());
        currCostAgreement.setCreateTime(Utils.parseDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
        // Location is requested before the post is started.
        requestLocation();
        HttpUtils.post(action, new AbstractResult(this) {
            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                showProgressDialog();
            }

            @Override
            public void onFailure(Call call, Exception e) {
                Toast.makeText(CostAgreementActivity.this, getString(R.string.msg_request_iserr2), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAfter() {
                dismissProgressDialog();
            }

            @Override
            public void onResponse(ResultRsp rsp) {
                String info = rsp.getInfo();
                if (!rsp.isResult()) {
                    showToast(info, true);
                } else {
                    // retData is read as a JSON object holding the server id and an optional
                    // "currTime"; a parse error is logged and leaves the id null.
                    JSONObject info2 = (JSONObject) rsp.getRetData();
                    Long serid = null;
                    String currTime = null;
                    try {
                        serid = info2.getLong("id");
                        currTime = JsonUtils.getString(info2, "currTime", "");
                    } catch (JSONException e) {
                        Log.e(TAG, "error = " + e.getMessage());
                    }
                    if (StringUtils.isNotEmpty(currTime)) {
                        currCostAgreement.setOperTime(currTime);
                        currCostAgreement.setApproveTime(currTime);
                    }
                    // Marking the bill as submitted only after a server id arrives is what lets a
                    // later save skip the post.
                    if (serid != null) {
                        currCostAgreement.setSerid(serid);
                        currCostAgreement
                                .setLocalState(Constants.BillState.SUBMIT
                                        .getValue());
                        costAgreementDao.update(currCostAgreement);
                    }
                    showToast(info);
                    // With print settings present and auto print on for this bill type, the screen
                    // closes from the print-finished listener instead of here.
                    if (AppCache.getInstance().getPrintInfo() != null
                            && AppCache.isAutoPrint(Constants.BillType.COST_AGREE.getValue())) {
                        autoPrintFinish = true;
                        KeyBoardUtils.closeKeybord(goodsSearch, CostAgreementActivity.this);
                        print();
                    } else {
                        //关闭软件盘
                        KeyBoardUtils.closeKeybord(goodsSearch, CostAgreementActivity.this);
                        finish();
                    }
                }
            }
        }, currCostAgreement);
    }




    /**
     * A typed search; an empty result only shows a toast.
     */
    private void processSearch(String searchText) {
        processSearch(searchText, SEARCH_EVENT);
    }

    /**
     * A scan search; an empty result may offer to create a goods file.
     */
    private void processSearchOnScanedCodeEvent(String searchText) {
        processSearch(searchText, SCANEDCODE_EVENT);
    }

    /**
     * Null text means the search field's text, and blank text becomes empty, which opens the goods
     * picker with no preloaded list. Otherwise goods are looked up locally: exactly one hit opens
     * its add dialog, several hits open the picker with the hits as JSON, and a scan with no hit
     * offers a new goods file when the user has that right, or shows a toast when not.
     */
    private void processSearch(String searchText, final int event) {
        if (searchText == null) {
            searchText = goodsSearch.getText().toString();
        }
        if (StringUtils.isBlank(searchText)) {
            searchText = "";
        }
        if (StringUtils.isEmpty(searchText)) {
            //如果商品名称或者商品条码为空，则启动SelectGoodsActivity
            Intent intent = new Intent(this, SelectGoodsActivity.class);
            intent.putExtra("searchText", searchText);
            intent.putExtra("isLaunchSearch", false);
            intent.putExtra("billType", Constants.BillType.COST_AGREE.getValue());
            startActivityForResult(intent, Constants.GOODS_REQUESTCODE);
            return;
        }
        final String searchText2 = searchText;
        SelectGoodsService service = new SelectGoodsService(this,
                new SelectGoodsService.Datacomplete() {

                    @Override
                    public void onDatacomplete(List<Goods> dataList) {
                        //非扫码时本地查询不到
                        if (SCANEDCODE_EVENT != event && (dataList == null || dataList.size() == 0)) {
                            showToast(R.string.text_search_goods_data_empty);
                            return;
                        }
                        if (1 == dataList.size()) {
                            initAddGoodsDialog(dataList);
                        } else {
                            searchTextTemp = searchText2;
                            if (dataList.size() == 0 && SCANEDCODE_EVENT == event) {
                                if (RightManger.hasDocProduct()) { // 该输入条码并没有查询到实例。需要跳转
                                    builderAddGoods.setMessage(getString(
                                            R.string.msg_to_add_googs, searchTextTemp));
                                    dialogAddGoods = builderAddGoods.create();
                                    dialogAddGoods.show();

                                    dialogAddGoods
                                            .getButton(AlertDialog.BUTTON_POSITIVE)
                                            .setTextColor(ContextCompat.getColor(CostAgreementActivity.this,R.color.titleback));
                                    dialogAddGoods
                                            .getButton(AlertDialog.BUTTON_NEGATIVE)
                                            .setTextColor(ContextCompat.getColor(CostAgreementActivity.this,R.color.titleback));
                                } else {
                                    Toast.makeText(CostAgreementActivity.this, getString(R.string.msg_noright_addgoodfile, searchText2),
                                            Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Intent intent = new Intent(CostAgreementActivity.this, SelectGoodsActivity.class);

                                intent.putExtra("searchText", searchText2);
                                intent.putExtra("json", gson.toJson(dataList));
                                intent.putExtra("isLaunchSearch", true);
                                intent.putExtra("billType", Constants.BillType.COST_AGREE.getValue());
                                startActivityForResult(intent, Constants.GOODS_REQUESTCODE);
                            }
                        }
                    }
                });
        service.getLoclDataOnlyParent(searchText);
    }

    /**
     * 扫码未查到商品时跳转新增商品档案的对话框
     */
    private void initSelectGoodDialog() {
        builderAddGoods = new AlertDialog.Builder(this);
        builderAddGoods.setNegativeButton(R.string.text_cancel,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialogAddGoods.dismiss();
                    }
                });
        builderAddGoods.setPositiveButton(R.string.text_sure,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        Intent intent = new Intent(CostAgreementActivity.this, ViewGoodsFilesActivity.class);
                        startActivity(intent);
                    }
                });
    }

    /**
     * 扫码
     */

    @OnClick(R.id.scan_code_bar)
    public void scanCodeBar() {
        if (seCustomer.getTag() == null || StringUtils.isEmpty(seCustomer.getTag().toString()) || "0".equals(seCustomer.getTag().toString())) {
            showToast(R.string.msg_salebill_error1);
            return;
        }
        if (goodsSearch != null) {
            //保持关闭软件盘
            KeyBoardUtils.closeKeybord(goodsSearch, this);
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, Constants.REQUEST_CAMERA);
        }else{
            toZBarCodeCaptureActivity();
        }
    }

    private void toZBarCodeCaptureActivity() {
        CameraHelper.startScanActivity(this);
    }

    /**
     * A grant opens the scanner; a refusal shows the no-permission dialog. Other request codes go
     * to the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode){
            case Constants.REQUEST_CAMERA:
                if(grantResults.length>0&&grantResults[0]==PackageManager.PERMISSION_GRANTED){
                    toZBarCodeCaptureActivity();
                }
                else{
                    DialogUtils.showNoPermissionDialog(this, permissions, grantResults);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onBackPressed() {
        finishthis();
    }

    /**
     * A missing "lid" extra (-1) means edit mode: the local draft is reused or a new bill is
     * created, and the popup gets the remark, sale remark and clear entries. Otherwise the bill is
     * requested from the server and MyHandler fills the screen later.
     */
    private void initData() {
        Long serverBillId = getIntent().getLongExtra("lid", -1);
        isSummary = getIntent().getBooleanExtra("isSummary", false);
        boolean isFromVisit = getIntent().getBooleanExtra("isFromVisit", false);

        if (serverBillId == -1) { //非查看和汇总，新建单据
            isViewOrSummary = false;

            currCostAgreement = costAgreementDao.getDraft();
            if (currCostAgreement == null) {
                currCostAgreement = createOneCostAgreementBill();
            }
            rightBtn.setVisibility(View.VISIBLE);
            sign();
            titlePopup.addAction(new ActionItem(this, getString(R.string.text_all_remark), R.drawable.icon_item_remark));
            titlePopup.addAction(new ActionItem(this, getString(R.string.hint_saleRemark), R.drawable.icon_item_remark));
            titlePopup.addAction(new ActionItem(this, getString(R.string.text_delete_bill), R.drawable.icon_item_delete));
            titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
                @Override
                public void onItemClick(ActionItem item, int position) {
                    if (item.mTitle.equals(getString(R.string.text_all_remark))) {
                        UMonEventValue("costConstract_bill_remark",11);
                        remark();
                    } else if (item.mTitle.equals(getString(R.string.text_delete_bill))) {
                        UMonEventValue("costConstract_bill_clear",8);
                        clearData();
                    } else if (item.mTitle.equals(getString(R.string.hint_saleRemark))) {
                        UMonEventValue("costConstract_bill_saleRemark",12);
                        addSaleRemark();
                    }
                }
            });
            if(isFromVisit) {
                // currCostAgreement is never null at this point, since createOneCostAgreementBill
                // always returns a bill, so the bill-exists path is taken.
                updateConsumerFromVisit(currCostAgreement == null ? false : true, AppCache.getInstance().getCurSignedCustomerId(), AppCache.getInstance().getCurSignedCustomerName());
            }
        } else {
            isViewOrSummary = true;
            // This listener belongs to the popup made in initView; loadDataForUI replaces that
            // popup and sets its own listener once the server bill arrives.
            titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
                @Override
                public void onItemClick(ActionItem item, int position) {
                    if (item.mTitle.equals(getString(R.string.text_print))) {
                        autoPrintFinish = false;
                        print();
                    } else if (item.mTitle.equals(getString(R.string.text_delete))) {
                        if (deleteDialogBuilder == null || deleteDialog == null) {
                            initDeleteDialog();
                        }
                        showDeleteDialog();
                    } else if (item.mTitle.equals(getString(R.string.text_all_remark))) {
                        UMonEventValue("costConstract_bill_remark",11);
                        remark();
                    } else if (item.mTitle.equals(getString(R.string.text_delete_bill))) {
                        UMonEventValue("costConstract_bill_clear",8);
                        clearData();
                    } else if (item.mTitle.equals(getString(R.string.hint_saleRemark))) {
                        UMonEventValue("costConstract_bill_saleRemark",12);
                        addSaleRemark();
                    }
                }
            });
            goodsSearch.setEnabled(false);
            mHandler = new MyHandler(this);
            getBillFromServerData(serverBillId);
        }
        // In view mode the bill is still null here, so only edit mode fills the header at this
        // point.
        if (currCostAgreement!=null) {
            seCustomer.setText(currCostAgreement.getConsumerName());
            seCustomer.setTag(currCostAgreement.getConsumerId());
            tvSelectType.setText(currCostAgreement.getCostTypeName());
            tvSelectType.setTag(currCostAgreement.getCostTypeId());
            showCostAgreementDetail(currCostAgreement.getId());
            billid.setVisibility(View.VISIBLE);
            billdate.setVisibility(View.VISIBLE);
            billid.setText(currCostAgreement.getBillNo());
            billdate.setText(currCostAgreement.getOperTime());
            loadDataForUI();
        }
        //计算总计和包装数量
        updateForm();
    }

    /**
     * 从拜访选择的客户信息上更新消费者信息
     * @param customerId
     */
    private void updateConsumerFromVisit(boolean isSalebillExists, Long customerId, String customerName) {
        if(isSalebillExists) {
            if(currCostAgreement.getConsumerId() != null && currCostAgreement.getConsumerId() != 0 &&
                    !currCostAgreement.getConsumerId().equals(customerId)) {
                showHasDraftNotice(customerId, customerName);
            } else{
                seCustomer.setTag(String.valueOf(customerId));
                seCustomer.setText(customerName);
                updateConsumerInfo();
            }
        } else{
            seCustomer.setTag(String.valueOf(customerId));
            seCustomer.setText(customerName);
        }
    }

    /**
     * Confirming stores the new customer in the tag first, so doClear writes that customer into
     * the bill as it removes the rows.
     */
    private void showHasDraftNotice(final Long customerId, final String customerName) {

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(R.string.msg_change_consumer_clear_salebill)
                .setPositiveButton(R.string.text_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        seCustomer.setTag(String.valueOf(customerId));
                        seCustomer.setText(customerName);
                        doClear();
                    }
                })
                .setNegativeButton(R.string.text_cancel, null)
                .show();

        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(CostAgreementActivity.this,R.color.titleback));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(CostAgreementActivity.this,R.color.titleback));
    }


    /**
     * initDeleteDialog must have run first; both callers check that.
     */
    private void showDeleteDialog(){
        deleteDialog.show();
        deleteDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.titleback));
        deleteDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.titleback));
    }

    /**
     * Deletes the bill on the server by its id. Success closes the screen through the base class's
     * finishThis; failure shows the message in msg.obj; a network error shows its own text.
     */
    private void initDeleteDialog() {
        deleteDialogBuilder = new AlertDialog.Builder(this);
        deleteDialogBuilder.setTitle("确定删除该单据吗？");
        deleteDialogBuilder.setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        deleteDialogBuilder.setPositiveButton(R.string.text_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CommonService.deleteSalebillFromServer("FH", currCostAgreement.getId(), new CommonHandler() {
                    @Override
                    public void handleMessage(Message msg) {
                        switch (msg.what) {
                            case CommonService.DELETE_BILL_OK: //删除成功
                                finishThis();
                                break;
                            case CommonService.DELETE_BILL_FAIL: //删除失败
                                showToast((String) msg.obj);
                                break;
                            case CommonService.NETWORK_ERROR: //网络错误
                                showToast(R.string.msg_net_iserr2);
                                break;
                            default:
                                break;
                        }
                        super.handleMessage(msg);
                    }
                });

            }
        });
        deleteDialog = deleteDialogBuilder.create();
    }


    /**
     * In view mode the popup is rebuilt: delete only for a summary bill with approve flag 0 and a
     * deletable bill type, remark entries only when modifiable, and print always. The header is
     * filled and the right button set from the bill's state. In edit mode the header is refilled
     * and the rows reloaded from the local table.
     */
    private void loadDataForUI() {
        if (currCostAgreement == null) return;

        if (isViewOrSummary) {
            titlePopup = new TitlePopup(this, LinearLayout.LayoutParams.WRAP_CONTENT
                    , LinearLayout.LayoutParams.WRAP_CONTENT);
            if (isSummary && currCostAgreement.getApproveFlag() == 0) {
                if (CommonService.isBillDeleteAble(Constants.BillType.COST_AGREE.getValue())) {
                    titlePopup.addAction(new ActionItem(this, R.string.text_delete, R.drawable.icon_item_delete));
                }
            }
            if (isSupportModify) {
                titlePopup.addAction(new ActionItem(this, getString(R.string.text_all_remark), R.drawable.icon_item_remark));
                titlePopup.addAction(new ActionItem(this, getString(R.string.hint_saleRemark), R.drawable.icon_item_remark));
            }
            titlePopup.addAction(new ActionItem(this, R.string.text_print, R.drawable.icon_item_print));
            titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
                @Override
                public void onItemClick(ActionItem item, int position) {
                    if (item.mTitle.equals(getString(R.string.text_print))) {
                        autoPrintFinish = false;
                        print();
                    } else if (item.mTitle.equals(getString(R.string.text_delete))) {
                        if (deleteDialogBuilder == null || deleteDialog == null) {
                            initDeleteDialog();
                        }
                        showDeleteDialog();
                    } else if (item.mTitle.equals(getString(R.string.text_all_remark))) {
                        UMonEventValue("costConstract_bill_remark",11);
                        remark();
                    } else if (item.mTitle.equals(getString(R.string.hint_saleRemark))) {
                        UMonEventValue("costConstract_bill_saleRemark",12);
                        addSaleRemark();
                    }

                }
            });

            billid.setVisibility(View.VISIBLE);
            billdate.setVisibility(View.VISIBLE);
            billid.setText(currCostAgreement.getBillNo());
            billdate.setText(currCostAgreement.getOperTime());

            seCustomer.setText(currCostAgreement.getConsumerName());
            seCustomer.setTag(currCostAgreement.getConsumerId());
            tvSelectType.setText(currCostAgreement.getCostTypeName());
            tvSelectType.setTag(currCostAgreement.getCostTypeId());
            // A read-only bill loses the customer, cost type and scan click handlers.
            if (!isSupportModify) {
                selectcm.setOnClickListener(null);
                selectType.setOnClickListener(null);
                scanCodeBar.setOnClickListener(null);
            }
            //非汇总只查看单据，汇总为需要审核的单据。
            if (!isSummary) {
                rightBtn.setVisibility(View.INVISIBLE);
            } else if (currCostAgreement != null) {
                // Example: a summary bill in state 0 with approve flag 0 shows the button as
                // approve only if RightManger reports that button in use; flag 1 or any other
                // state hides it.
                if (currCostAgreement.getState() == 0) {
                    if (currCostAgreement.getApproveFlag() == 0) {
                        if (!RightManger.getInstance(this).isUsedButton(217L, 168L)) {
                            rightBtn.setVisibility(View.GONE);
                        } else {
                            rightBtn.setVisibility(View.VISIBLE);
                            rightBtn.setText(R.string.text_audioing);
                        }
                    } else if (currCostAgreement.getApproveFlag() == 1) {
                        rightBtn.setVisibility(View.INVISIBLE);
                    }
                } else {
                    rightBtn.setVisibility(View.INVISIBLE);
                }
            }
            sign();
        } else{
            seCustomer.setText(currCostAgreement.getConsumerName());
            seCustomer.setTag(currCostAgreement.getConsumerId());
            tvSelectType.setText(currCostAgreement.getCostTypeName());
            tvSelectType.setTag(currCostAgreement.getCostTypeId());
            showCostAgreementDetail(currCostAgreement.getId());
            billid.setVisibility(View.VISIBLE);
            billdate.setVisibility(View.VISIBLE);
            billid.setText(currCostAgreement.getBillNo());
            billdate.setText(currCostAgreement.getOperTime());
        }
        //useType为1时显示月份列
        if (currCostAgreement.getUseType() == 1) {
            headTvMonth.setVisibility(View.VISIBLE);
        }

        // Rights are loaded again because the popup was just replaced.
        RightManger.getInstance(this).loadRight(this);
    }


    /**
     * Handles three results: a picked customer, picked goods as a JSON list, and a scan result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null && Constants.CUSTOMER_REQUESTCODE == requestCode && resultCode == Constants.CUSTOMER_RESULTCODE) {
            //选中新的客户信息
            String consumerId = data.getStringExtra("id");
            String consumerName = data.getStringExtra("name");
            seCustomer.setTag(consumerId);
            seCustomer.setText(consumerName);
            // A picked customer is written into the bill only when the bill has none yet (null or
            // 0); when "needClear" is set, doClear writes it while clearing the rows.
            if (currCostAgreement != null && (currCostAgreement.getConsumerId() == null || currCostAgreement.getConsumerId() == 0)) {
                updateConsumerInfo();
            }
            //是否需要清空单据明细
            if (data.getBooleanExtra("needClear", false)) {
                doClear();
            }
        }
        if (data != null && Constants.GOODS_REQUESTCODE == requestCode && resultCode == Constants.GOODS_RESULTCODE) {
            //选中的商品
            String json = data.getStringExtra("json");
            // The decoded list becomes the queue that initAddGoodsDialog works through, one good
            // at a time.
            final List<Goods> dataList = gson.fromJson(json, new TypeToken<List<Goods>>() {
            }.getType());
            initAddGoodsDialog(dataList);
        }
        // 扫码返回扫码结果
        if (CameraHelper.isScanResult(requestCode, resultCode)) {
            String scanResult = CameraHelper.getScanResult(data);
            if (scanResult != null) {
                if (seCustomer.getTag() == null || StringUtils.isEmpty(seCustomer.getTag().toString()) || "0".equals(seCustomer.getTag().toString())) {
                    showToast(R.string.msg_salebill_error1);
                } else {
                    processSearchOnScanedCodeEvent(scanResult);
                }
            }
        }
    }



    /**
     * Only view mode shows a stamp. Rejected (state 2) wins over invalid (state 1), which wins
     * over auditing (approve flag 1); anything else is unaudited. Example: state 0 with flag 1
     * shows the auditing icon.
     */
    private void sign() {
        if (currCostAgreement == null) {
            return;
        }
        if (isViewOrSummary) {
            imgSign.setVisibility(View.VISIBLE);
            if (currCostAgreement.getState()!=null && currCostAgreement.getState().equals(2)) {
                imgSign.setImageResource(R.drawable.icon_reject);
            } else if (currCostAgreement.getState()!=null && currCostAgreement.getState().equals(1)) {
                imgSign.setImageResource(R.drawable.all_invalid);
            } else if (currCostAgreement.getApproveFlag()!=null && currCostAgreement.getApproveFlag().equals(1)) {
                imgSign.setImageResource(R.drawable.icon_aduding);
            } else {
                imgSign.setImageResource(R.drawable.icon_unaudit);
            }
        }
    }

    /**
     * The bill remark dialog is built once and limited to 100 characters. Saving needs a customer
     * and non-empty text, and writes the remark into the bill and the local table.
     */
    private void initDialog() {
        View viewz = LayoutInflater.from(this)
                .inflate(R.layout.list_input_one_item2, null);
        viewNum4 = (InputEditText) viewz.findViewById(R.id.et_num);
        viewNum4.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
        customDialog4 = new CustomDialogSingleton(this, R.string.text_input_remark, viewz, new CustomDialogSingleton.OnClickclistener() {
            @Override
            public void onClick(View view, AlertDialog dialog) {
                if (seCustomer.getTag() == null || StringUtils.isEmpty(seCustomer.getTag().toString()) || "0".equals(seCustomer.getTag().toString())) {
                    showToast(R.string.msg_salebill_error1);
                } else {
                    if (TextUtils.isEmpty(viewNum4.getText())) {
                        showToast(R.string.text_input_remark);
                        return;
                    }
                    if (currCostAgreement != null) {
                        currCostAgreement.setRemark(viewNum4.getText().toString());
                        insertOrReplaceCostAgreementBill(currCostAgreement);
                    }
                    dialog.dismiss();
                }
            }
        });
        customDialog4.initCustomDialog();
    }

    /**
     * A new view and dialog are built for each call. The sale remark is prefilled and saved only
     * when the bill has an id; the dialog closes after any non-empty entry.
     */
    private void addSaleRemark() {
        View viewz = LayoutInflater.from(this)
                .inflate(R.layout.list_input_one_item2, null);
        etSaleRemark = (InputEditText) viewz.findViewById(R.id.et_num);
        etSaleRemark.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
        if (currCostAgreement != null && currCostAgreement.getId()!= null) {
            etSaleRemark.setText(currCostAgreement.getSaleRemark());
        }
        CustomDialogSingleton singleton = new CustomDialogSingleton(this, R.string.text_input_saleremark, viewz, new CustomDialogSingleton.OnClickclistener() {
            @Override
            public void onClick(View view, AlertDialog dialog) {
                if (StringUtils.isEmpty(etSaleRemark.getText())) {
                    showToast(R.string.text_input_saleremark);
                    return;
                }

                if (currCostAgreement != null && currCostAgreement.getId() != null) {
                    currCostAgreement.setSaleRemark(etSaleRemark.getText().toString());
                    insertOrReplaceCostAgreementBill(currCostAgreement);
                }

                dialog.dismiss();
            }
        });
        singleton.initCustomDialog();
        singleton.show();
    }

    /**
     * The progress dialog opened here is closed by MyHandler on any reply.
     */
    private void getBillFromServerData(Long serverBillId) {
        showProgressDialog();
        CommonService.getInstance().getBillInfoFromServer(
                serverBillId, Constants.BillSummaryType.COST_AGREE.getValue(), mHandler);
    }


    /**
     * Holds the activity through a WeakReference so a late reply does not keep a closed screen in
     * memory; a cleared reference or a null message is ignored.
     */
    private static class MyHandler extends Handler {

        private final WeakReference<CostAgreementActivity> mActivity;
        public MyHandler(CostAgreementActivity activity) {
            mActivity = new WeakReference<CostAgreementActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            CostAgreementActivity activity = mActivity.get();
            if (activity==null || msg==null){
                return;
            }
            int what = msg.what;
            activity.dismissProgressDialog();
            switch (what) {
                case CommonService.GETBILLINFO_OK: //获取单据成功
                    activity.currCostAgreement = (CostAgreement) msg.obj;
                    // Editable only when the approve flag is set and not 1, useType is 2 and
                    // isFromMgr is 1. Example: flag 0, useType 2, isFromMgr 1 stays editable and
                    // caches the first row's month.
                    if (activity.currCostAgreement.getApproveFlag() == null || activity.currCostAgreement.getApproveFlag() == 1) {
                        activity.isSupportModify = false;
                    } else{
                        if (activity.currCostAgreement.getUseType() == 2 && activity.currCostAgreement.getIsFromMgr()==1) {
                            activity.isSupportModify = true;
                            if (activity.currCostAgreement.getDetails() != null && activity.currCostAgreement.getDetails().size() > 0) {
                                activity.cacheMonth = activity.currCostAgreement.getDetails().get(0).getMonth();
                            }
                        } else {
                            activity.isSupportModify = false;
                        }
                    }

                    if (activity.currCostAgreement.getState()!=null && activity.currCostAgreement.getState().intValue()==2) {//已拒绝
                        activity.isSupportModify = false;
                    }
                    // The flag must be decided before updateForm, since loadDataForUI reads it
                    // when building the popup and header.
                    activity.updateForm();
                    activity.initReject();
                    break;
                case CommonService.GETBILLINFO_ERROR: //获取单据失败
                    activity.showToast(R.string.msg_request_iserr);
                    break;
            }
        }
    }

    /**
     * Builds a new draft only when there is no bill or it has no id yet. It gets a bill number
     * from the sequence, a UUID, the user's company and user ids, the draft state and the fixed
     * type values, then is inserted so its id comes from the new row.
     */
    private CostAgreement createOneCostAgreementBill() {
        if (currCostAgreement == null || currCostAgreement.getId() == null) {
            currCostAgreement = new CostAgreement();
            String seq = generalSeq.getSeq(Constants.BillType.COST_AGREE.getValue());
            currCostAgreement.setBillNo(seq);
            currCostAgreement.setUuid(Utils.getUUID());
            currCostAgreement.setCid(AppCache.getInstance().getUser().getCid());
            currCostAgreement.setLocalState(Constants.BillState.DRAFT.getValue());
            currCostAgreement.setApproveFlag(0);
            String billDate = Utils.parseDate2(new Date());
            currCostAgreement.setOperTime(billDate);
            currCostAgreement.setUserId(AppCache.getInstance().getUser().getId());
            currCostAgreement.setBillType(2);
            currCostAgreement.setIsFromMgr(1);
            currCostAgreement.setUseType(2);
            currCostAgreement.setOperId(AppCache.getInstance().getUser().getId());
            // The year is the first four characters of the formatted date.
            String year = Utils.parseDate2(new Date()).substring(0, 4);
            currCostAgreement.setYear(year);

            billid.setVisibility(View.VISIBLE);
            billdate.setVisibility(View.VISIBLE);
            billid.setText(seq);
            billdate.setText(billDate);

            long costAgreementBillId = insertOrReplaceCostAgreementBill(currCostAgreement);
            currCostAgreement.setId(costAgreementBillId);

        }
        return currCostAgreement;
    }

    /**
     * A bill without lid is inserted and the new row key returned; one with lid is updated and its
     * getId() returned.
     */
    private long insertOrReplaceCostAgreementBill(CostAgreement costAgreement) {
        long lid;
        if (costAgreement.getLid() == null) {
            lid = costAgreementDao.insertOrReplace(costAgreement);
        } else {
            costAgreementDao.update(costAgreement);
            lid = costAgreement.getId();
        }
        return lid;
    }

    /**
     * A row without lid is inserted and the new key returned; otherwise it is updated and its own
     * lid returned.
     */
    private long insertOrReplaceCostAgreementBillDetail(CostAgreementDetail costAgreementDetail) {
        long lid;
        if(costAgreementDetail.getLid() == null) {
            lid = costAgreementDetailDao.insertOrReplace(costAgreementDetail);
        } else{
            costAgreementDetailDao.update(costAgreementDetail);
            lid = costAgreementDetail.getLid();
        }
        return lid;
    }



    /**
     * The list entry is removed even when it is null; only non-null rows are deleted from the
     * table. curModifyPosition keeps its value afterwards.
     */
    private void doDelGood() {
        if (curModifyPosition != -1) {
            CostAgreementDetail costAgreementDetail = listCostAgreementDetail.get(curModifyPosition);
            if (costAgreementDetail != null) {
                deleteCostAgreementDetail(costAgreementDetail.getLid());
            }
            listCostAgreementDetail.remove(curModifyPosition);
            adapter.setDataList(listCostAgreementDetail);
            adapter.notifyDataSetChanged();
            doLoadTotalquantity();
            updateBottomTotal();
        }
    }

    /**
     * 新增商品
     * @param addGoods
     * @param goods
     * @return
     */
    public boolean doAddGood(AddGoodsDialogForCostAgreement addGoods, Goods goods) {

        final CostAgreementDetail costAgreementDetail;
        if (listCostAgreementDetail == null) {
            listCostAgreementDetail = new ArrayList<CostAgreementDetail>();
        }
        String strMaxNum = addGoods.getEtMaxNum().getText().toString();
        String strMinNum = addGoods.getEtMinNum().getText().toString();
        String strMidNum = addGoods.getEtMidNum().getText().toString();

        String strMaxRemark = addGoods.getEtPkgRemark().getText().toString();
        String strMidRemark = addGoods.getEtMidRemark().getText().toString();
        String strMinRemark = addGoods.getEtBaseRemark().getText().toString();

        boolean isAddSuccess = false;
        if (StringUtils.isEmpty(strMaxNum)
                && StringUtils.isEmpty(strMinNum) && StringUtils.isEmpty(strMidNum)) {
            showToast(R.string.msg_input_once);
            return isAddSuccess;
        }
        // New rows continue from the last row's seq, or from -1 when empty. Example: last seq 4
        // with all three filled gives 5, 6 and 7; only the base filled gives 5.
        Long maxSeq = -1L;

        if (listCostAgreementDetail.size() > 0) {
            maxSeq = listCostAgreementDetail.get(listCostAgreementDetail.size() - 1).getSeq();
        }
        if (StringUtils.isNotEmpty(strMaxNum)) {
            costAgreementDetail = new CostAgreementDetail();
            costAgreementDetail.setGoodsId(goods.getId());
            costAgreementDetail.setGoodsName(goods.getName());
            costAgreementDetail.setQuantity(Utils.parseDouble(strMaxNum));
            costAgreementDetail.setCurrUnitName(goods.getPkgUnitName());
            costAgreementDetail.setPkgUnitId(goods.getPkgUnitId());
            costAgreementDetail.setPkgUnitName(goods.getPkgUnitName());
            costAgreementDetail.setBaseUnitId(goods.getBaseUnitId());
            costAgreementDetail.setBaseUnitName(goods.getBaseUnitName());
            costAgreementDetail.setMidUnitId(goods.getMidUnitId());
            costAgreementDetail.setMidUnitName(goods.getMidUnitName());
            costAgreementDetail.setPkgWholesale(goods.getPkgWholesale());
            costAgreementDetail.setBaseWholesale(goods.getBaseWholesale());
            costAgreementDetail.setBarcode(goods.getBaseBarcode());
            // The package row uses the good's unit factor, the middle row its middle factor, and
            // the base row 1.
            costAgreementDetail.setCurrUnitFactor(goods.getUnitFactor());
            costAgreementDetail.setPkgUnitFactor(goods.getUnitFactor());
            costAgreementDetail.setMidUnitFactor(goods.getMidUnitFactor());

            costAgreementDetail.setRemark(strMaxRemark);
            costAgreementDetail.setBaseBarcode(goods.getBaseBarcode());
            costAgreementDetail.setPkgBarcode(goods.getPkgBarcode());
            costAgreementDetail.setCurrUnitFactorName(goods.getUnitFactorName());
            costAgreementDetail.setCurrUnitId(goods.getPkgUnitId());
            costAgreementDetail.setBillId(currCostAgreement.getId());
            costAgreementDetail.setBillNo(currCostAgreement.getBillNo());
            maxSeq++;
            costAgreementDetail.setSeq(maxSeq);
            if (cacheMonth != null) {
                costAgreementDetail.setMonth(cacheMonth);
            }
            listCostAgreementDetail.add(costAgreementDetail);
            insertOrReplaceCostAgreementBillDetail(costAgreementDetail);
            goToButtom();
        }

        if (StringUtils.isNotEmpty(strMidNum)) {
            CostAgreementDetail costSalesBillDetailTemp = new CostAgreementDetail();
            costSalesBillDetailTemp.setGoodsId(goods.getId());
            costSalesBillDetailTemp.setGoodsName(goods.getName());
            costSalesBillDetailTemp.setBarcode(goods.getBaseBarcode());
            costSalesBillDetailTemp.setPkgUnitId(goods.getPkgUnitId());
            costSalesBillDetailTemp.setPkgUnitName(goods.getPkgUnitName());
            costSalesBillDetailTemp.setBaseUnitId(goods.getBaseUnitId());
            costSalesBillDetailTemp.setBaseUnitName(goods.getBaseUnitName());
            costSalesBillDetailTemp.setMidUnitId(goods.getMidUnitId());
            costSalesBillDetailTemp.setMidUnitName(goods.getMidUnitName());
            costSalesBillDetailTemp.setRemark(strMidRemark);
            costSalesBillDetailTemp.setQuantity(Utils.parseDouble(strMidNum));
            costSalesBillDetailTemp.setCurrUnitId(goods.getMidUnitId());
            costSalesBillDetailTemp.setCurrUnitName(goods.getMidUnitName());
            costSalesBillDetailTemp.setCurrUnitFactor(goods.getMidUnitFactor());
            costSalesBillDetailTemp.setCurrUnitFactorName(goods.getUnitFactorName());

            costSalesBillDetailTemp.setMidUnitFactor(goods.getMidUnitFactor());
            costSalesBillDetailTemp.setPkgUnitFactor(goods.getUnitFactor());

            costSalesBillDetailTemp.setBillId(currCostAgreement.getId());
            costSalesBillDetailTemp.setBillNo(currCostAgreement.getBillNo());
            maxSeq++; // 最大序号后新增
            costSalesBillDetailTemp.setSeq(maxSeq);
            if (cacheMonth != null) {
                costSalesBillDetailTemp.setMonth(cacheMonth);
            }
            listCostAgreementDetail.add(costSalesBillDetailTemp);
            insertOrReplaceCostAgreementBillDetail(costSalesBillDetailTemp);
            goToButtom();
        }

        if (StringUtils.isNotEmpty(strMinNum)) {
            CostAgreementDetail costSalesBillDetailTemp = new CostAgreementDetail();
            costSalesBillDetailTemp.setGoodsId(goods.getId());
            costSalesBillDetailTemp.setGoodsName(goods.getName());
            costSalesBillDetailTemp.setQuantity(Utils.parseDouble(strMinNum));
            costSalesBillDetailTemp.setPkgUnitId(goods.getPkgUnitId());
            costSalesBillDetailTemp.setPkgUnitName(goods.getPkgUnitName());
            costSalesBillDetailTemp.setBaseUnitId(goods.getBaseUnitId());
            costSalesBillDetailTemp.setBaseUnitName(goods.getBaseUnitName());
            costSalesBillDetailTemp.setMidUnitId(goods.getMidUnitId());
            costSalesBillDetailTemp.setMidUnitName(goods.getMidUnitName());
            costSalesBillDetailTemp.setPkgWholesale(goods.getPkgWholesale());
            costSalesBillDetailTemp.setBaseWholesale(goods.getBaseWholesale());
            costSalesBillDetailTemp.setBarcode(goods.getBaseBarcode());
            costSalesBillDetailTemp.setMidUnitFactor(goods.getMidUnitFactor());
            costSalesBillDetailTemp.setPkgUnitFactor(goods.getUnitFactor());

            costSalesBillDetailTemp.setRemark(strMinRemark);

            costSalesBillDetailTemp.setBaseBarcode(goods.getBaseBarcode());
            costSalesBillDetailTemp.setPkgBarcode(goods.getPkgBarcode());
            costSalesBillDetailTemp.setCurrUnitFactor(1D);
            costSalesBillDetailTemp.setCurrUnitName(goods.getBaseUnitName());
            costSalesBillDetailTemp.setCurrUnitFactorName(goods.getUnitFactorName());
            costSalesBillDetailTemp.setCurrUnitId(goods.getBaseUnitId());
            costSalesBillDetailTemp.setBillId(currCostAgreement.getId());
            costSalesBillDetailTemp.setBillNo(currCostAgreement.getBillNo());
            costSalesBillDetailTemp.setSeq(maxSeq + 1);
            if (cacheMonth != null) {
                costSalesBillDetailTemp.setMonth(cacheMonth);
            }
            listCostAgreementDetail.add(costSalesBillDetailTemp);
            insertOrReplaceCostAgreementBillDetail(costSalesBillDetailTemp);
            goToButtom();
        }

        isAddSuccess = true;
        // Closes the row edit dialog field and clears the search text once the rows are added.
        alertDialog.dismiss();
        goodsSearch.setText("");
        doLoadTotalquantity();
        return isAddSuccess;
    }

    /**
     * Takes the first good off the list and shows its add dialog. When that dialog is dismissed
     * the next good follows after 500 ms, until the list is empty; then focus and the keyboard
     * return to the search field. Needs a customer id in the tag, since the tag is parsed to load
     * the customer.
     */
    private void initAddGoodsDialog(final List<Goods> dataList) {

        if (dataList == null || dataList.size() == 0) {
            goodsSearch.requestFocus();
            KeyBoardUtils.openKeybord(goodsSearch, this); // 保持软键盘
            return;
        }
        Goods goods = dataList.remove(0);
        if (goods == null) {
            return;
        }

        Long customerId = Long.valueOf(seCustomer.getTag().toString());
        Consumer consumer = consumerDao.queryById(customerId);
        AddGoodsDialogForCostAgreement addGoods = new AddGoodsDialogForCostAgreement(this, goods, goodsMap, consumer);
        AlertDialog dialog = addGoods.initAddGoodsDialog(goods.getPkgUnitName(), goods.getBaseUnitName(), goods.getMidUnitName());
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                final Handler handler = new Handler();
                //延时弹出下一个商品的对话框
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        initAddGoodsDialog(dataList);
                    }
                }, 500);
            }

        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                //判断是否有已存在商品
                if (isDuplicatedGood(goods.getId(), listCostAgreementDetail)) {
                    showToast(R.string.msg_duplicatedGood);
                }
            }
        });
        // A failure to show the dialog is logged rather than thrown.
        try {
            dialog.show();
        }catch (Exception e) {
            Log.e(TAG, "error = " + e.getMessage());
        }
    }

    /**
     * Compares goods ids by value; for example id 12 matches a row whose goods id is 12 even when
     * the Long objects differ. Rows without a goods id never match.
     */
    public boolean isDuplicatedGood(Long newGoodsId, List<CostAgreementDetail> listCostSalesBillDetail) {
        if (newGoodsId == null || listCostSalesBillDetail == null || listCostSalesBillDetail.size() == 0) {
            return false;
        }

        for (CostAgreementDetail costSalesBillDetail : listCostSalesBillDetail) {
            if (costSalesBillDetail.getGoodsId() != null && costSalesBillDetail.getGoodsId().longValue() == newGoodsId.longValue()) {
                return true;
            }
        }

        return false;
    }

    /**
     * The footer is added once while rows exist and removed when the list empties; its text is the
     * row count plus the per-unit sums from getTotalQuantity.
     */
    private void doLoadTotalquantity() {
        if (currCostAgreement == null || listView == null) {
            return;
        }
        if (footerView == null){
            footerView = LayoutInflater.from(this).inflate(R.layout.list_salebill_item_footer, null);
        }
        if (listCostAgreementDetail != null && listCostAgreementDetail.size()>0) {
            if(listView.getFooterViewsCount() == 0) {
                //增加明细底部合计行
                listView.addFooterView(footerView);
            }
            int goodCount = listCostAgreementDetail.size();
            StringBuffer buffer = new StringBuffer();
            buffer.append(getString(R.string.lable_totalquantity, String.valueOf(goodCount), getTotalQuantity(listCostAgreementDetail)));
            TextView totallQTY = (TextView) footerView.findViewById(R.id.salebilldetail_totalquantity);
            totallQTY.setText(buffer.toString());
        } else{
            ((TextView)footerView.findViewById(R.id.salebilldetail_totalquantity)).setText("");
            listView.removeFooterView(footerView);
        }
    }

    /**
     * 当列表滚动时隐藏键盘
     */
    private void hideKeyboardOnListScrolling() {
        final EditText searchTextVar = goodsSearch;
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView listView, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        //关闭键盘
                        KeyBoardUtils.closeKeybord(searchTextVar, CostAgreementActivity.this);
                        break;
                }
            }
            public void onScroll(AbsListView listView, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) { }
        });
    }

    /**
     * 根据明细列表计算总量
     * @param listData
     * @return
     */
    public String getTotalQuantity(List<CostAgreementDetail> listData) {

        String strResult = "";
        if (listData == null || listData.size() == 0) {
            return strResult;
        }
        String strMax;
        String strMid;
        String strMin;
        double totalMax = 0D;
        double totalMid = 0D;
        double totalMin = 0D;

        for (CostAgreementDetail item : listData) {
            if(item != null) {
                if(item.getCurrUnitFactor() == null) {
                    continue;
                }
                if (StringUtils.isEmpty(item.getCurrUnitId())) {
                    continue;
                }
                if (item.getCurrUnitId().startsWith("B")) {
                    totalMin += item.getQuantity();
                } else if (item.getCurrUnitId().startsWith("P")) {
                    totalMax += item.getQuantity();
                } else if (item.getCurrUnitId().startsWith("M")) {
                    totalMid += item.getQuantity();
                }
            }
        }
        if (totalMax != 0D) {
            strMax = MainApplication.getContext().getString(R.string.lable_totalpkgquantity, Utils.formatQuantity(totalMax));
            strResult += strMax;
        }
        if (totalMid != 0D) {
            strMid = MainApplication.getContext().getString(R.string.lable_totalmidquantity, Utils.formatQuantity(totalMid));
            strResult += strMid;
        }
        if (totalMin != 0D) {
            strMin = MainApplication.getContext().getString(R.string.lable_totalbasequantity, Utils.formatQuantity(totalMin));
            strResult += strMin;
        }
        return strResult;
    }

    /**
     * 获取单据明细
     *
     * @param billId
     */
    private void showCostAgreementDetail(Long billId) {
        listCostAgreementDetail = costAgreementDetailDao.getListByBillId(billId);
        currCostAgreement.setDetails(listCostAgreementDetail);
    }

    /**
     * Rows are taken from the bill after loadDataForUI has possibly reloaded them; the adapter
     * also gets the bill's useType.
     */
    private void updateForm() {
        if (currCostAgreement != null) {
            loadDataForUI();
            listCostAgreementDetail = currCostAgreement.getDetails();
            adapter.setUserType(currCostAgreement.getUseType());
            adapter.setDataList(listCostAgreementDetail);
            adapter.notifyDataSetChanged();
        }
        updateBottomTotal();
    }

    /**
     * The count line carries no quantity text here; the three sums go in separate views and zero
     * sums are shown too. Example: P 2, M 3, B 4 fill all three views; rows with any other prefix
     * add to the count but to no sum.
     */
    private void updateBottomTotal() {
        double totalbig = 0;
        double totalMid = 0;
        double totalBase = 0;
        if (listCostAgreementDetail == null) {
            String str = getString(R.string.lable_totalquantity, "0", "");
            tvBottomTotle.setText(str);
        } else {
            String str = getString(R.string.lable_totalquantity, String.valueOf(listCostAgreementDetail.size()), "");
            tvBottomTotle.setText(str);
        }
        if (listCostAgreementDetail != null && listCostAgreementDetail.size() > 0) {
            for (CostAgreementDetail costAgreementDetail : listCostAgreementDetail) {
                if (costAgreementDetail.getCurrUnitId().startsWith("P")) {
                    totalbig += costAgreementDetail.getQuantity();
                } else if (costAgreementDetail.getCurrUnitId().startsWith("M")) {
                    totalMid += costAgreementDetail.getQuantity();
                } else if (costAgreementDetail.getCurrUnitId().startsWith("B")) {
                    totalBase += costAgreementDetail.getQuantity();
                }
            }
        }
        String strBig = getString(R.string.lable_totalpkgquantity, String.valueOf(Utils.formatMoney(totalbig)));
        tvBottomBig.setText(strBig);
        String strMid = getString(R.string.lable_totalmidquantity, String.valueOf(Utils.formatMoney(totalMid)));
        tvBottomMid.setText(strMid);
        String strBase = getString(R.string.lable_totalbasequantity, String.valueOf(Utils.formatMoney(totalBase)));
        tvBottomBase.setText(strBase);
    }


}

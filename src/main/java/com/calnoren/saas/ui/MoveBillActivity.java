/*
 * Screen for building, editing, submitting and approving a move bill that transfers goods from an
 * outbound warehouse to an inbound warehouse. onCreate picks one of three entry paths from the
 * intent: no lid loads or creates a local draft, a bill-summary intent fetches the bill from the
 * server through MyHandler into updateForm, and any other lid loads a stored bill. Rows are kept
 * in moveBillDetailList, which the adapter renders and which every add, modify, delete and
 * bulk-fill path changes in place; outside the summary path the rows are also written to local
 * DAOs. Goods go from search, scan or the selection screen into initAddGoodsDialog, then doAddGood
 * and createMoveBillDetails, after which preCheckStock and doLoadTotalquantity refresh the screen.
 * Saving runs validateSave, a confirm dialog, an optional stock check, a duplicate check for
 * drafts and then submitToServer, which posts the bill or, from the summary screen, approves it or
 * sends it to a cloud warehouse.
 */
package com.calnoren.saas.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;

import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sum.adapter.RecyclerDataHolder;
import com.calnoren.common.utils.DialogHelper;
import com.calnoren.common.utils.NumberUtils;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.MainApplication;
import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.MoveBillAdaptor;
import com.calnoren.saas.adaptor.MoveRejectAdapter;
import com.calnoren.saas.adaptor.SupplementAdapter;
import com.calnoren.saas.base.AppCacheManager;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.BluetoothService;
import com.calnoren.saas.commons.CommonHandler;
import com.calnoren.saas.commons.CommonOnClickListner;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.commons.DialogUtils;
import com.calnoren.saas.commons.JsonUtils;
import com.calnoren.saas.commons.KeyBoardUtils;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.ViewUtils;
import com.calnoren.saas.commons.camera.CameraHelper;
import com.calnoren.saas.commons.okhttp.AbstractResult;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.dao.GoodsDao;
import com.calnoren.saas.dao.MoveBillDao;
import com.calnoren.saas.dao.MoveBillDetailDao;
import com.calnoren.saas.dao.WarehouseDao;
import com.calnoren.saas.mvp.DataValue;
import com.calnoren.saas.mvp.bill.bar.ChooseGoodsDateBar;
import com.calnoren.saas.mvp.bill.movebill.GoodsErrorBean;
import com.calnoren.saas.mvp.bill.movebill.GoodsErrorHolder;
import com.calnoren.saas.mvp.print.RemotePrintActivity;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.pojo.server.MaterialGoodsWithFactor;
import com.calnoren.saas.pojo.server.MoveBill;
import com.calnoren.saas.pojo.server.MoveBillDetail;
import com.calnoren.saas.pojo.server.Warehouse;
import com.calnoren.saas.right.RightManger;
import com.calnoren.saas.right.annotation.ButtonRight;
import com.calnoren.saas.service.AddGoodsDialogForMoveBill;
import com.calnoren.saas.service.CommonService;
import com.calnoren.saas.service.CustomDialogSingleton;
import com.calnoren.saas.service.GeneralSeq;
import com.calnoren.saas.service.MoveBillService;
import com.calnoren.saas.service.SaleBillService;
import com.calnoren.saas.service.SelectGoodsService;
import com.calnoren.saas.service.StoreService;
import com.calnoren.saas.view.ActionItem;
import com.calnoren.saas.view.InputEditText;
import com.calnoren.saas.view.TitlePopup;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance edits one MoveBill held in moveBill. The chosen warehouses live only in the tags
 * of the two header text views until updateWarehouse copies them into the bill or its rows. Every
 * local write first checks isBillSummary: a bill opened from the summary screen is changed in
 * memory and sent to the server, and nothing is stored locally for it.
 */
public class MoveBillActivity extends BaseActivity {
    private static final String TAG = "MoveBillActivity";
    EditText goodsSearch;
    private Button addGoodsBtn;
    private ImageView imgSign;
    ListView listView;
    /**
     * Handed to the adapter at construction. Every path changes this list in place and then calls
     * notifyDataSetChanged; loaders append to it, so any reload must clear it first or rows are
     * doubled.
     */
    List<MoveBillDetail> moveBillDetailList = new ArrayList<>();
    private MoveBillAdaptor adapter;
    private GeneralSeq generalSeq;
    /**
     * Set true at the end of onCreate and reset by the first onResume, so the bill date and number
     * are stamped only on the first resume after creation.
     */
    boolean isExeCreated = false;
    /**
     * Overwritten from the "billType" extra in onCreate; a value of -1 stops setup right after
     * super.onCreate, leaving views, DAOs and adapter unset.
     */
    private int billType = Constants.BillType.MOVE.getValue();
    private TextView tvGoBack;// 返回按钮
    private TextView tvGoSave;// 保存按钮
    private TextView tvSelectwareout;// 出仓
    private TextView tvSelectwarein;// 入仓
    private TextView tv_bill_type;
    private LinearLayout llSelectwareout;// 选择出仓
    private LinearLayout llSelectwarein; // 选择入仓
    private LinearLayout ll_select_type; // 选择调拨单类型
    LinearLayout llProductdateStock;
    TextView tvProductdateStockText;
    TextView tvProductdateStockNum;
    TextView tv_productdate_stock_tip;
    private MoveBill moveBill;
    private MoveBillDao moveBillDao;
    private MoveBillDetailDao moveBillDetailDao;
    private WarehouseDao warehouseDao;
    private GoodsDao goodsDao;
    private TextView tvMovebillNo;
    private TextView tvMovebillDate;
    private TextView tvTitle;
    private Gson gson;
    /**
     * Server id captured in updateForm and written back onto the bill in submitToServer just
     * before approval or cloud sync.
     */
    private Long fromNetId;
    private StoreService storeService;
    private ImageButton btMore;
    private TitlePopup titlePopup;
    /**
     * Passed to processSearch so a scan that finds nothing can offer to create a goods file, while
     * an empty typed search only shows a toast.
     */
    static final int SCANEDCODE_EVENT = 1;
    static final int SEARCH_EVENT = 2;
    private TextView mTvPriceTitle;
    private TextView mTvAmountTitle;

    /**
     * Each annotated getter hands a view to the rights framework through RightManger.loadRight.
     * Approve and save both return the submit button, and every menu getter returns the current
     * titlePopup. createOverflowMenu replaces that popup, and loadRight runs again in updateForm
     * and addRedMenu after such rebuilds.
     */
    @ButtonRight(id = "115", rightId = "32", title = 2131821572)
    public View getRight_approve() {
        return tvGoSave;
    }

    @ButtonRight(id = "113", rightId = "32", title = 2131821936)
    public View getRight_save() {
        return tvGoSave;
    }

    @ButtonRight(id = "116", rightId = "32", title = 2131821840)
    public TitlePopup getRight_print() {
        return titlePopup;
    }

    @ButtonRight(id = "116", rightId = "32", title = 2131821843)
    public TitlePopup getRight_print_remote() {
        return titlePopup;
    }

    @ButtonRight(id = "117", rightId = "32", title = 2131821865)
    public TitlePopup getRight_red() {
        return titlePopup;
    }

    @ButtonRight(id = "117", rightId = "32", title = 2131821867)
    public TitlePopup getRight_redMod() {
        return titlePopup;
    }

    @ButtonRight(id = "117", rightId = "32", title = 2131820922)
    public TitlePopup getRight_redCopy() {
        return titlePopup;
    }

    @ButtonRight(id = "114", rightId = "32", title = 2131821680)
    public TitlePopup getRight_delete() {
        return titlePopup;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the base class's setup already runs with the
        // content view in place.
        setContentView(R.layout.activity_move_bill);
        super.onCreate(savedInstanceState);
        billType = getIntent().getIntExtra("billType", Constants.BillType.MOVE.getValue());
        // Clears the stored CARRYON_BILL_STATUS value each time the screen opens, before any bill
        // is loaded.
        CommonService.removeLocal("CARRYON_BILL_STATUS");
        if (-1 == billType) return;
        initDao();
        initView();
        // The adapter must exist before any loading path runs, because getDraft, loadMoveBill and
        // the server handler all call adapter methods.
        adapter = new MoveBillAdaptor(this, moveBillDetailList);
        adapter.setBillType(billType);
        adapter.setOutWarehouseId(getOutWarehouseId());
        listView.setAdapter(adapter);
        // A missing extra gives -1, which means a new bill with no local id.
        Long lid = getIntent().getLongExtra("lid", -1L);
        Log.i(TAG, "move lid = " + lid);
        // Three entry paths: no lid reuses or creates the local draft for this bill type; the
        // summary intent loads the bill from the server; any other lid loads that stored bill.
        // Both local paths set mIsFromDraft, so saving checks the server for a duplicate first.
        if (lid == -1)//打开新单据，无单据ID
        {
            mIsFromDraft = true;
            getDraft();
        } else if (isBillSummary())//从账单汇总界面打开
        {
            // Only the summary path needs the handler, because only loadMoveBillFromNet posts
            // results to it.
            mHandler = new MyHandler(this);
            loadMoveBillFromNet(lid);
        } else//从草稿箱打开
        {
            mIsFromDraft = true;
            loadMoveBill(lid);
            doLoadTotalquantity();
        }
        isExeCreated = true;
        RightManger.getInstance(this).loadRight(this);
        // On the summary path moveBill is still null here, so updateMoveBillModel does nothing
        // until updateForm calls it again after the server answers.
        updateCloudState();
        updateMoveBillModel();
    }

    /**
     * 是否可以切换调拨模式<br>
     */
    private boolean isSupportChangeStyle() {
        // When this right is off, changeBillModel offers only the ordinary mode.
        return RightManger.getInstance(this).isUsedButton(576L, 32L);
    }

    /**
     * 更新模式<br>
     */
    private void updateMoveBillModel() {
        // Switches the price and amount column titles and the mode label between contract and
        // wholesale wording, then passes the bill's mode to the adapter so rows show the matching
        // price. It does nothing while no bill is loaded.
        if (moveBill != null) {
            if (moveBill.isContractModel()) {
                mTvPriceTitle.setText("承包价");
                mTvAmountTitle.setText("承包金额");
                tv_bill_type.setText("承包");
            } else {
                mTvPriceTitle.setText("批发价");
                mTvAmountTitle.setText("批发金额");
                tv_bill_type.setText("普通");
            }
            adapter.setMoveBillType(moveBill.getMoveBillType());
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * 是否为账单汇总界面打开
     */
    private boolean isBillSummary() {
        // Read from the intent on every call. The Integer.MIN_VALUE default keeps a missing extra
        // from matching, so a bill opened any other way counts as local.
        return (getIntent().getIntExtra("intentType", Integer.MIN_VALUE) == Constants.IntentType.BillSummary
                .getValue());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume after onCreate stamps the date and number. Every resume refreshes the
        // shared row snapshot, and if the stored draft has moved past the draft state in the
        // meantime, the screen closes.
        if (isExeCreated) {
            setBillDateAndBillNo();
        }
        isExeCreated = false;
        initUnApproveDetailS();
        if (checkIsBillStateError(moveBill)) {
            finish();
        }
    }

    /**
     * 判断草稿单的状态是否错误(本地状态已超过草稿)
     */
    private boolean checkIsBillStateError(MoveBill moveBill) {
        // Applies only to a bill in memory that is a draft with a local id. Its state is compared
        // with the stored row: a larger stored state value means the bill was advanced elsewhere,
        // and the caller then finishes.
        if (moveBill != null && moveBill.getLid() != null && moveBill.getState() != null
                && moveBill.getState() == Constants.BillState.DRAFT.getValue()) {
            int localState = moveBillDao.getSateByLid(moveBill.getLid());
            if (localState > moveBill.getState()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces the process-wide DataValue.UNAPPROVE_BILLDETAILS with a deep copy of the current
     * rows, or leaves it null when there are none. Each stock request builds its query from this
     * snapshot, which is why every stock check calls this first.
     */
    private void initUnApproveDetailS() {
        clearUnApproveDetailS();
        if (moveBillDetailList != null && !moveBillDetailList.isEmpty()) {
            DataValue.UNAPPROVE_BILLDETAILS = Utils.deepCopy(moveBillDetailList);
        }
    }

    /**
     * Clears and nulls the shared snapshot so no stale rows remain once this screen is destroyed
     * or about to take a new copy.
     */
    private void clearUnApproveDetailS() {
        if (DataValue.UNAPPROVE_BILLDETAILS != null) {
            DataValue.UNAPPROVE_BILLDETAILS.clear();
            DataValue.UNAPPROVE_BILLDETAILS = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        clearUnApproveDetailS();
    }

    private void initView() {
        // 初始化组件
        goodsSearch = findViewById(R.id.et_goods_search);
        addGoodsBtn = findViewById(R.id.b_add_goods);
        imgSign = findViewById(R.id.id_img_sign);
        listView = findViewById(R.id.listView);
        // The bill header (warehouses, mode, number, date) is a list header view, so adapter rows
        // start at list position 1; onItemClick subtracts one for this.
        View headView = LayoutInflater.from(this).inflate(R.layout.list_movebill_item_header, null);
        listView.addHeaderView(headView);
        tvSelectwareout = headView.findViewById(R.id.tv_selectwareout);
        tvSelectwarein = headView.findViewById(R.id.tv_selectwarein);
        mTvPriceTitle = headView.findViewById(R.id.price);
        mTvAmountTitle = headView.findViewById(R.id.sum);
        ll_select_type = headView.findViewById(R.id.ll_select_type);
        tv_bill_type = headView.findViewById(R.id.tv_bill_type);
        llSelectwareout = headView.findViewById(R.id.ll_selectwareout);
        llSelectwarein = headView.findViewById(R.id.ll_selectwarein);
        tvMovebillNo = headView.findViewById(R.id.tv_movebill_no);
        tvMovebillDate = headView.findViewById(R.id.tv_movebill_date);

        String title = MoveBillService.getBillTitle(billType);
        tvTitle = findViewById(R.id.navbar_title_text);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(title);
        setNavTitle(title);
        setmNameForMobclickAgent(title);

        // 导航条
        tvGoBack = findViewById(R.id.navbar_back_btn);
        tvGoBack.setVisibility(View.VISIBLE);
        tvGoSave = findViewById(R.id.navbar_right_btn);
        // A local bill shows "submit" and a summary bill shows "approve"; updateCloudState may
        // later relabel the button for cloud warehouses.
        if (!isBillSummary()) {
            tvGoSave.setText(R.string.text_submit);
        } else {
            tvGoSave.setText(R.string.text_audioing);
        }
        // 更多操作
        btMore = findViewById(R.id.navbar_right_more);
        btMore.setVisibility(View.VISIBLE);
        // Starts with the editing menu (no print); updateForm and loadMoveBill rebuild it with
        // print items for bills that are no longer drafts.
        createOverflowMenu(false);
        btMore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                titlePopup.show(view, 10);
            }
        });

        scan_code_bar = findViewById(R.id.scan_code_bar);
        addGoodsBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                addGoods();
            }
        });
        // 联动出仓
        llSelectwareout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code 2 asks storeService for the outbound list; the inbound picker below passes
                // 1.
                addWareHouse(tvSelectwareout, 2);
            }
        });
        // 联动入仓
        llSelectwarein.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addWareHouse(tvSelectwarein, 1);
            }
        });

        //选择单据类型
        ll_select_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeBillModel();
            }
        });

        tvGoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A summary bill has nothing to save locally. A local bill with an id gets its
                // current warehouse choice written back before leaving, so the draft reopens with
                // it.
                if (isBillSummary()) {
                    finish();
                    return;
                }
                // insertOrReplaceMoveBill itself skips the write when either warehouse is unset.
                if (moveBill != null && moveBill.getLid() != null) {
                    updateWarehouse(moveBill);
                    insertOrReplaceMoveBill(moveBill);
                }
                finish();
            }
        });
        // The confirmation dialog is built once and reused for each save tap; validateSave runs
        // before it is shown.
        AlertDialog.Builder builderSave = new AlertDialog.Builder(this);
        builderSave.setMessage(R.string.msg_mess_save);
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
                        // For a local bill, when isNegativeStock is true for the outbound
                        // warehouse, the submit goes through validateStock, which continues to the
                        // duplicate check or the upload only if no row exceeds stock.
                        if (!isBillSummary()) {
                            if (MoveBillService.getInstance().isNegativeStock(
                                    getOutWarehouseId())) {
                                validateStock();
                                return;
                            }
                        }

                        UMonEventValue("move_bill_commit", 29);
                        // A local draft first asks the server whether its number and uuid already
                        // exist; a bill that came from the server goes straight to submitToServer.
                        if (mIsFromDraft) {
                            checkIsBillExist(moveBill);
                        } else {
                            submitToServer(moveBill);
                        }
                    }
                });
        final AlertDialog dialogSave = builderSave.create();

        tvGoSave.setOnClickListener(new CommonOnClickListner() {

            @Override
            protected void handleOnClick(View v) {
                if (!validateSave()) {
                    return;
                }
                dialogSave.show();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Position 0 is the header. Positions past the row count belong to the footer, so
                // with 3 rows position 4 is rejected, and position 1 maps to row index 0.
                if (position <= 0) {
                    return;
                }
                if (moveBillDetailList.size() < position) {
                    return;
                }
                MoveBillDetail detail = moveBillDetailList.get(position - 1);
                showModifyMoveBillDetailDialog(detail);
            }

        });
        scan_code_bar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanCodeBar();
            }
        });
        initKeyWordSearch();
        hideKeyboardOnListScrolling();
        initSelectGoodDialog();
    }

    private void initSelectGoodDialog() {
        // The prompt offered when a scanned barcode finds no goods. Its message is filled in by
        // processSearch, and confirming opens the goods-file screen.
        builderAddGoods = new AlertDialog.Builder(this);
        builderAddGoods.setNegativeButton(R.string.text_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialogAddGoods.dismiss();
                    }
                });

        builderAddGoods.setPositiveButton(R.string.text_sure,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(MoveBillActivity.this,
                                ViewGoodsFilesActivity.class);
                        startActivity(intent);
                    }
                });
    }

    private void initWare(Long wareId, TextView tv) {
        // Tags hold the warehouse id as a Long, which the id getters and validators read. A null
        // id or a warehouse that cannot be found clears both text and tag, so validation treats
        // that side as unselected.
        if (wareId == null) {
            tv.setTag(null);
            tv.setText("");
            return;
        }
        Warehouse warehouse = CommonService.getInstance().getWarehouse(wareId, Constants.BillType.MOVE.getValue());
        if (warehouse != null) {
            tv.setTag(warehouse.getId());
            tv.setText(warehouse.getName());
        } else {
            tv.setTag(null);
            tv.setText("");
        }
    }

    /**
     * 初始化入仓 出仓 只有一个的时候 默认选中
     **/
    private void initWare_stockMove_stockShip() {
        // For stock-move and ship-move bill types, any side with exactly one allowed warehouse is
        // preselected; with zero or several, that side is left as it was.
        List<Warehouse> warehouseList = storeService.getWareList_Move(billType, 1);
        List<Warehouse> warehouseList_out = storeService.getWareList_Move(billType, 2);
        if (!warehouseList.isEmpty() && warehouseList.size() == 1) {
            Warehouse warehouse = warehouseList.get(0);
            tvSelectwarein.setText(warehouse.getName());
            tvSelectwarein.setTag(warehouse.getId());
        }
        if (!warehouseList_out.isEmpty() && warehouseList_out.size() == 1) {
            Warehouse warehouse = warehouseList_out.get(0);
            tvSelectwareout.setText(warehouse.getName());
            tvSelectwareout.setTag(warehouse.getId());
        }
        // Copies the preselection into the bill and saves it; the save only happens once both
        // sides are set.
        updateWarehouse(moveBill);
        insertOrReplaceMoveBill(moveBill);

    }

    private void initDao() {
        // 单据序号
        generalSeq = GeneralSeq.getInstance();
        // 调拨单、调拨单明细DAO
        moveBillDao = DaoSessionUtil.getDaoSession().getMoveBillDao();
        moveBillDetailDao = DaoSessionUtil.getDaoSession().getMoveBillDetailDao();
        // 仓库DAO
        warehouseDao = DaoSessionUtil.getDaoSession().getWarehouseDao();
        // 货品DAO
        goodsDao = DaoSessionUtil.getDaoSession().getGoodsDao();
        // The warehouse picker dialog is prepared once here and reused by every addWareHouse call,
        // which replaces its item listener each time.
        storeService = new StoreService(this, warehouseDao);
        storeService.initSelectStoreDialog();
        gson = new Gson();
    }

    // 获取草稿
    private void getDraft() {

        // Reuses the single stored draft for this bill type if one exists; otherwise an in-memory
        // bill is made, which is not written until it has both warehouses.
        moveBill = moveBillDao.getDraft(billType);
        if (moveBill != null) {
            notifyDataChange();
        } else {
            createOneMoveBill();
        }

        // A new or draft bill can always be submitted, so the button is shown on this path.
        tvGoSave.setVisibility(View.VISIBLE);
        if (Constants.BillType.MOVE_STOCK.getValue() == billType
                || Constants.BillType.MOVE_SHIP.getValue() == billType) {
            initWare_stockMove_stockShip();
        }
    }

    // 检查后台是否已经存在该单据，如存在，提示重新生成单号
    private void checkIsBillExist(final MoveBill moveBill) {
        // Does nothing without a bill or a network connection. The server is asked by bill number
        // and uuid; a true result means the bill already exists.
        if (moveBill == null) {
            return;
        }
        if (!Utils.checkNetWork(this)) {
            showToast(R.string.msg_net_iserr);
            return;
        }
        Map<String, String> map = new TreeMap<String, String>();
        Api.ACTION action = Api.ACTION.GETBILLBYUUID;
        map.put("billNo", moveBill.getBillNo());
        map.put("uuid", moveBill.getUuid());

        HttpUtils.post(action, map, new AbstractResult(MainApplication.getContext()) {
            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                showProgressDialog();
            }

            @Override
            public void onAfter() {
                dismissProgressDialog();
            }

            @Override
            public void onFailure(Call call, Exception e) {
                String msg = getString(R.string.msg_request_iserr2);
                showToast(msg);
            }

            @Override
            public void onResponse(ResultRsp rsp) {
                // An existing bill leads to a prompt that renumbers it; otherwise the upload goes
                // ahead.
                if (rsp.isResult()) {//存在单据
                    showBillHasExistDialog();
                } else {
                    submitToServer(moveBill);
                }
            }
        });

    }

    private void showBillHasExistDialog() {
        // Both buttons renumber the bill. Because updateMoveBill re-stores the rows under the new
        // local id, the in-memory list is cleared and reloaded by notifyDataChange. Clearing first
        // keeps rows from appearing twice. Only the positive button then submits.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.bill_has_exist);
        builder.setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                updateMoveBill();
                moveBillDetailList.clear();
                notifyDataChange();
            }
        });
        builder.setPositiveButton(R.string.text_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                updateMoveBill();
                moveBillDetailList.clear();
                notifyDataChange();
                submitToServer(moveBill);
            }
        });
        AlertDialog dialog = builder.create();
        // Skips showing the dialog if the screen is already closing, since the network reply can
        // arrive after that.
        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * 更新新单号
     */
    private void updateMoveBill() {
        // Deletes the stored bill and its rows, drops the local id so the next insert creates a
        // new row, and issues a new uuid and bill number. The rows are then re-pointed at
        // moveBill.getLid() as it stands after that insert, their own ids are cleared, and they
        // are stored again as new rows.
        moveBillDao.delete(moveBill);
        moveBillDetailDao.deleteByBillId(moveBill.getLid());
        moveBill.setLid(null);
        moveBill.setUuid(Utils.getUUID());
        String seq = generalSeq.getSeq(Constants.BillType.MOVE.getValue());
        moveBill.setBillNo(seq);
        insertOrReplaceMoveBill(moveBill);
        setBillDateAndBillNo();
        for (MoveBillDetail detail : moveBillDetailList) {
            detail.setLid(null);
            detail.setBillId(moveBill.getLid());
            detail.setBillNo(moveBill.getBillNo());
            detail.setCid(AppCache.getInstance().getUser().getCid());
        }
        insertOrReplaceMoveBillDetail(moveBillDetailList);
    }

    /**
     * 单据信息更新后,刷新界面
     */
    private void notifyDataChange() {
        // Redraws the header warehouses from the bill, hides the status stamp and appends the
        // stored rows. Since it appends, callers holding rows already must clear the list first,
        // as showBillHasExistDialog does.
        initWare(moveBill.getOutWarehouseId(), tvSelectwareout);
        initWare(moveBill.getInWarehouseId(), tvSelectwarein);
        adapter.setBillType(billType);
        adapter.setOutWarehouseId(getOutWarehouseId());
        sign(false);
        showMoveBillDetail(moveBill.getLid());
        doLoadTotalquantity();
    }

    /**
     * 初始化关键字查询事件
     */
    private void initKeyWordSearch() {
        // 关键词搜索
        goodsSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // The search key on the soft keyboard hides the keyboard and runs the same add-goods
            // path as the button. Returning false leaves the default editor action handling in
            // place.
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    /*隐藏软键盘*/
                    InputMethodManager inputMethodManager = (InputMethodManager) goodsSearch.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    addGoods();
                }
                return false;
            }
        });
    }

    private void setBillDateAndBillNo() {
        // Nothing is shown until the bill has a state.
        if (moveBill != null && moveBill.getState() != null) {
            tvMovebillDate.setVisibility(View.VISIBLE);
            tvMovebillNo.setVisibility(View.VISIBLE);
            // Bills already submitted or audited keep their stored work time. Any other state is
            // re-stamped with the current time, and the new time is written to the database when
            // the bill has a local id.
            if (moveBill.getState() == Constants.BillState.AUDIT.getValue()
                    || moveBill.getState() == Constants.BillState.SUBMIT.getValue()
                    || moveBill.getState() == Constants.BillState.SERVER_AUDIT.getValue()
                    || moveBill.getState() == Constants.BillState.SERVER_UNAUDIT.getValue()) {
                tvMovebillDate.setText(moveBill.getWorkTime());
            } else {
                Date todayDate = Utils.getTodayDate();
                String todayStr = Utils.parseDate(todayDate, "yyyy-MM-dd HH:mm:ss");
                tvMovebillDate.setText(todayStr);
                String nowDateStr = Utils.parseDate(todayDate, "yyyy-MM-dd HH:mm:ss");
                moveBill.setWorkTime(nowDateStr);
                if (moveBill.getLid() != null) {
                    DaoSessionUtil.getDaoSession().getMoveBillDao().update(moveBill);
                }
            }
            // The bill number is shown in every state.
            tvMovebillNo.setText(moveBill.getBillNo());
        }
    }

    /**
     * 从服务器加载MoveBill
     */
    private void loadMoveBillFromNet(Long lid) {
        // The progress dialog is dismissed by MyHandler whatever message comes back.
        showProgressDialog();

        CommonService.getInstance().getBillInfoFromServer(lid, Constants.BillSummaryType.MOVE.getValue(), mHandler);

    }

    /**
     * 从网络取得数据更新界面
     */
    private void updateForm() {
        // Fills the screen from a server bill. It decides editability, rebuilds the menu with
        // print items and loads rows. Editing is switched off by removing listeners and the search
        // key listener when the bill is approved, the approve right is missing, or a
        // cloud-warehouse bill lacks cloud rights or has already been sent.
        if (moveBill != null) {
            updateMoveBillModel();
            fromNetId = moveBill.getId();
            initWare(moveBill.getOutWarehouseId(), tvSelectwareout);
            initWare(moveBill.getInWarehouseId(), tvSelectwarein);

            adapter.setBillType(billType);
            adapter.setOutWarehouseId(moveBill.getOutWarehouseId());
            tvMovebillNo.setText(moveBill.getBillNo());

            tvMovebillDate.setText(moveBill.getWorkTime());

            tvMovebillNo.setVisibility(View.VISIBLE);
            tvMovebillDate.setVisibility(View.VISIBLE);

            // Approve flag 0 keeps the approve button; any other value hides it but keeps its
            // space.
            if (moveBill.getApproveFlag() == 0) {
                tvGoSave.setVisibility(View.VISIBLE);
            } else {
                tvGoSave.setVisibility(View.INVISIBLE);
            }
            updateCloudState();
            // An approved summary bill is made read-only. A null key listener on the search field
            // also makes preCheckStock skip its stock lookup.
            if (isBillSummary() && moveBill.getApproveFlag() != null && moveBill.getApproveFlag().equals(1)) {
                listView.setOnItemClickListener(null);
                goodsSearch.setKeyListener(null);
                addGoodsBtn.setOnClickListener(null);
                scan_code_bar.setOnClickListener(null);
                llSelectwareout.setOnClickListener(null);
                llSelectwarein.setOnClickListener(null);
                ll_select_type.setOnClickListener(null);
            }
            initUnApproveDetailS();

            // Checks the same button right declared on getRight_approve; without it the bill is
            // read-only and the button is removed from the layout.
            if (!RightManger.getInstance(this).isUsedButton(115L, 32L)) {
                tvGoSave.setVisibility(View.GONE);
                listView.setOnItemClickListener(null);
                goodsSearch.setKeyListener(null);
                addGoodsBtn.setOnClickListener(null);
                scan_code_bar.setOnClickListener(null);
                llSelectwareout.setOnClickListener(null);
                llSelectwarein.setOnClickListener(null);
                ll_select_type.setOnClickListener(null);
            } else if (warehouseDao.isWarehouseCloud(moveBill.getInWarehouseId()) || warehouseDao.isWarehouseCloud(moveBill.getOutWarehouseId())) {
                if (!RightManger.getInstance(this).hasCloudRight(Constants.BillType.MOVE.getValue())
                        || (moveBill.getMpState() != null && moveBill.getMpState() > 0)) {//没有云仓权限或已发送云仓
                    tvGoSave.setVisibility(View.GONE);
                    listView.setOnItemClickListener(null);
                    goodsSearch.setKeyListener(null);
                    addGoodsBtn.setOnClickListener(null);
                    scan_code_bar.setOnClickListener(null);
                    llSelectwareout.setOnClickListener(null);
                    llSelectwarein.setOnClickListener(null);
                    ll_select_type.setOnClickListener(null);
                }
            } else {
                if (!RightManger.getInstance(this).isUsedButton(115L, 32L)) {
                    tvGoSave.setVisibility(View.GONE);
                    listView.setOnItemClickListener(null);
                    goodsSearch.setKeyListener(null);
                    addGoodsBtn.setOnClickListener(null);
                    scan_code_bar.setOnClickListener(null);
                    llSelectwareout.setOnClickListener(null);
                    llSelectwarein.setOnClickListener(null);
                    ll_select_type.setOnClickListener(null);
                }
            }
            // The menu is rebuilt with print items here; MyHandler adds red and delete items to
            // this new popup afterwards.
            createOverflowMenu(true);
            sign(true);

            // Server rows carry no production-date state, so each row copies it from the local
            // goods record when one exists.
            if (moveBill.getDetails() != null && moveBill.getDetails().size() > 0) {
                for (MoveBillDetail detail : moveBill.getDetails()) {
                    Goods goods = goodsDao.loadByRowId(detail.getGoodsId());
                    if (goods != null) {
                        detail.setProductionDateState(goods.getProductionDateState());
                    }
                }
            }

            moveBillDetailList.addAll(moveBill.getDetails());
            adapter.notifyDataSetChanged();
            // Runs only while the bill is still editable, because preCheckStock returns early once
            // the search field has no key listener.
            preCheckStock();
        }

        // Reapplies button rights to the newly built popup and buttons.
        RightManger.getInstance(this).loadRight(this);
    }


    /**
     * 从本地数据库加载MoveBill
     */
    private void loadMoveBill(Long lid) {
        // A missing stored bill leaves the screen empty. A draft stays editable with the editing
        // menu; any later state is locked the same way updateForm does it and gets the print menu
        // and the status stamp.
        moveBill = moveBillDao.load(lid);
        if (moveBill != null) {
            initWare(moveBill.getOutWarehouseId(), tvSelectwareout);
            initWare(moveBill.getInWarehouseId(), tvSelectwarein);

            adapter.setBillType(billType);
            adapter.setOutWarehouseId(moveBill.getOutWarehouseId());
            tvMovebillNo.setText(moveBill.getBillNo());
            tvMovebillDate.setText(moveBill.getWorkTime());

            tvMovebillNo.setVisibility(View.VISIBLE);
            tvMovebillDate.setVisibility(View.VISIBLE);

            if (moveBill.getState() == Constants.BillState.DRAFT.getValue()) {
                tvGoSave.setVisibility(View.VISIBLE);
                createOverflowMenu(false);
                sign(false);
            } else {
                tvGoSave.setVisibility(View.INVISIBLE);
                listView.setOnItemClickListener(null);
                goodsSearch.setKeyListener(null);
                addGoodsBtn.setOnClickListener(null);
                scan_code_bar.setOnClickListener(null);
                llSelectwareout.setOnClickListener(null);
                llSelectwarein.setOnClickListener(null);
                ll_select_type.setOnClickListener(null);
                createOverflowMenu(true);
                sign(true);
            }
            // Rows are appended from the database here; onCreate then calls doLoadTotalquantity to
            // show the footer.
            showMoveBillDetail(moveBill.getLid());
            printOpLog("local move bill:" + moveBill.getBillNo() + ",lId:" + moveBill.getLid() + ",state:" + moveBill.getState());
        }
    }

    private void addMenu() {
        // The editing actions: whole-bill remark, supplement by sale, move by returns, move by
        // stock, and clear bill. The click listener matches them by these same titles.
        titlePopup.addAction(new ActionItem(this, getString(R.string.text_all_remark),
                R.drawable.icon_item_remark));
        titlePopup.addAction(new ActionItem(this, getString(R.string.text_sale_supplement),
                R.drawable.icon_item_sale_supplement));
        titlePopup.addAction(new ActionItem(this, getString(R.string.text_reject_move),
                R.drawable.icon_item_reject_move));
        titlePopup.addAction(new ActionItem(this, getString(R.string.text_reject_store_left),
                R.drawable.icon_item_reject_store_left));
        titlePopup.addAction(new ActionItem(this, getString(R.string.text_delete_bill),
                R.drawable.icon_item_delete));
    }

    private void addRemotePrintMenu() {
        // Remote print is offered only while the shared setting enables it.
        if (CommonService.isOpenRemotePrint()) {
            titlePopup.addAction(new ActionItem(this, getString(R.string.text_print_remote),
                    R.drawable.icon_item_print_remote));
        }
    }

    /**
     * 创建更多功能操作菜单<br>
     *
     * @param hasPrint
     */
    private void createOverflowMenu(boolean hasPrint) {
        // Each call discards the previous popup and builds a new one, so its rights must be loaded
        // again. With hasPrint the bill must be non-null, because its warehouses and flags are
        // read.
        titlePopup = new TitlePopup(this, -2, -2);
        titlePopup.setUiType(billType);
        if (hasPrint) {
            // Red reversal items appear only for a local bill in the submitted state.
            if (!isBillSummary() && isBillSubmit()) {
                addRedMenu();
            }
            // Editing actions stay available for a cloud-warehouse bill only with the cloud right,
            // an mpState of null or at most zero, and approve flag 0.
            if (warehouseDao.isWarehouseCloud(moveBill.getInWarehouseId()) || warehouseDao.isWarehouseCloud(moveBill.getOutWarehouseId())) {
                if (RightManger.getInstance(this).hasCloudRight(Constants.BillType.MOVE.getValue())
                        && (moveBill.getMpState() == null || moveBill.getMpState() <= 0)
                        && moveBill.getApproveFlag() != null && moveBill.getApproveFlag().equals(0)) {
                    addMenu();
                }
            } else {
                // A non-cloud bill gets editing actions only when opened from the summary screen,
                // still unapproved, and the approve right is granted.
                if (isBillSummary() && moveBill.getApproveFlag() != null && moveBill.getApproveFlag().equals(0)
                        && RightManger.getInstance(this).isUsedButton(115L, 32L)) {
                    addMenu();
                }
            }

            titlePopup.addAction(new ActionItem(this, getString(R.string.text_print),
                    R.drawable.icon_item_print));
            addRemotePrintMenu();
        } else {
            addMenu();
        }
        // Items are matched by title rather than position, because the menu contents vary with
        // bill state, rights and settings.
        titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {

            @Override
            public void onItemClick(ActionItem item, int position) {
                // Print has no return, but no other title can match after it, so only this action
                // runs.
                if (item.mTitle.equals(getString(R.string.text_print))) {
                    print();
                }
                if (item.mTitle.equals(getString(R.string.text_print_remote))) {
                    RemotePrintActivity.start(mContext, moveBill, billType);
                    return;
                }
                if (item.mTitle.equals(getString(R.string.text_all_remark))) {
                    UMonEventValue("move_bill_remark", 32);
                    // A remark needs the same checks as saving, so an invalid bill cannot get one.
                    if (!validateSave()) {
                        return;
                    }
                    remark();
                }
                // 按销补货
                if (item.mTitle.equals(getString(R.string.text_sale_supplement))) {
                    UMonEventValue("move_bill_anXiaoBuHuo", 27);
                    // Supplementing by sale needs an inbound warehouse; moving by returns or by
                    // stock below needs an outbound one, and those also clear the category and
                    // date filters first.
                    if (validateWarehousein()) {
                        supplementBySale();
                    }
                }
                // 清空单据
                if (item.mTitle.equals(getString(R.string.text_delete_bill))) {
                    UMonEventValue("move_bill_clear", 28);
                    clearBill();
                }
                // 按退货调拨
                if (item.mTitle.equals(getString(R.string.text_reject_move))) {
                    UMonEventValue("move_bill_anTuiDiaoBo", 26);

                    if (validateWarehouseout()) {
                        clearBranchData();
                        moveByReject();
                    }

                }
                // 按库存调拨
                if (item.mTitle.equals(getString(R.string.text_reject_store_left))) {
                    UMonEventValue("move_bill_anKuCunDiaoBo", 25);

                    if (validateWarehouseout()) {
                        clearBranchData();
                        getMoveByStock(getOutWarehouseId());
                    }

                }
                //红冲
                if (item.mTitle.equals(getString(R.string.text_red))) {
                    // isDoRedMod tells redDashHandler whether a successful reversal should end
                    // there (false) or also copy the bill into a new draft (true).
                    isDoRedMod = false;
                    showRedRemark(redRemarkHandler);
                }
                //修订
                if (item.mTitle.equals(getString(R.string.text_red_mod))) {
                    // Revising is refused while this bill type already has a draft with rows,
                    // because the copy needs that draft slot.
                    if (MoveBillService.getInstance().hasDraftDetailList(billType)) {
                        showToast(R.string.error_copy_draft);
                        return;
                    }
                    isDoRedMod = true;
                    showRedRemark(redRemarkHandler);
                }
                //拷贝单据
                if (item.mTitle.equals(getString(R.string.lable_copy_menu))) {
                    // The copy opens a new screen for the draft, so this one finishes right after.
                    copyOnRedDashed();
                    finishThis();
                }

                //删除单据
                if (item.mTitle.equals(getString(R.string.text_delete))) {
                    // A bill already sent to a cloud warehouse cannot be deleted.
                    if (moveBill.getMpState() != null && moveBill.getMpState() > 0) {
                        showToast("已发送到云仓的单据不允许删除");
                        return;
                    }
                    // The delete dialog is built on first use and then reused.
                    if (deleteDialogBuilder == null || deleteDialog == null) {
                        initDeleteDialog();
                    }
                    showDeleteDialog();
                }
            }
        });
    }

    private void showDeleteDialog() {
        // The buttons are only created once the dialog is shown, so their colors are set after
        // show.
        deleteDialog.show();
        deleteDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.titleback));
        deleteDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.titleback));
    }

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
                // Deletes on the server by summary type and server id. Success closes the screen;
                // a reported failure shows the server's message, and a network error shows a
                // generic toast.
                CommonService.deleteSalebillFromServer(CommonService.getBillSummaryType(billType), moveBill.getId(), new CommonHandler() {
                    @Override
                    public void handleMessage(Message msg) {
                        switch (msg.what) {
                            case CommonService.DELETE_BILL_OK:
                                finishThis();
                                break;
                            case CommonService.DELETE_BILL_FAIL:
                                showToast((String)msg.obj);
                                break;
                            case CommonService.NETWORK_ERROR:
                                showToast(R.string.msg_net_iserr2);
                                break;
                        }
                        super.handleMessage(msg);
                    }
                });
            }
        });
        deleteDialog = deleteDialogBuilder.create();
    }

    private AlertDialog deleteDialog;
    private AlertDialog.Builder deleteDialogBuilder;

    private void copyOnRedDashed() {
        // The service copies the bill and rows into a new draft. On success a new screen opens
        // with the same bill type and no lid, so its getDraft picks up that copy.
        boolean isOk = MoveBillService.getInstance().copyOnRedDashed(billType, moveBill, moveBillDetailList);
        if (isOk) {
            gotoDraftActivity();
        } else {
            showToast(R.string.error_copy_draft);
        }
    }

    private void addRedMenu() {
        // Red items are never offered for bills touching a cloud warehouse, or for summary bills
        // that are still unapproved.
        if (moveBill == null) {
            return;
        }

        boolean hasCloudFlag = MoveBillService.isCloudWarehouse(getInWarehouseId()) || MoveBillService.isCloudWarehouse(getOutWarehouseId());
        if (hasCloudFlag) {
            return;
        }
        if (isBillSummary()) {
            if (moveBill.getApproveFlag() != null && moveBill.getApproveFlag().equals(0)) {
                return;
            }
        }
        // A bill already reversed (red flag 1) can only be copied; otherwise it can be reversed or
        // revised.
        if (moveBill.getRedFlag() == 1) {
            titlePopup.addAction(new ActionItem(this, getString(R.string.lable_copy_menu),
                    R.drawable.icon_redcopy));
        } else {
            titlePopup.addAction(new ActionItem(this, getString(R.string.text_red),
                    R.drawable.icon_red));
            titlePopup.addAction(new ActionItem(this, getString(R.string.text_red_mod),
                    R.drawable.icon_redmod));
        }

        // New menu items need their rights applied, so rights are loaded again.
        RightManger.getInstance(this).loadRight(this);
    }

    private void addDeleteMenu() {
        // Delete is offered only for summary bills with approve flag 0, not sent to a cloud
        // warehouse, when the delete right matching getRight_delete is granted.
        if (moveBill.getApproveFlag() == 0) {
            if (isBillSummary()) {
                if (moveBill.getMpState() == null || moveBill.getMpState() <= 0) {
                    if (RightManger.getInstance(this).isUsedButton(114L, 32L)) {
                        titlePopup.addAction(new ActionItem(this, R.string.text_delete, R.drawable.icon_item_delete));
                    }
                }
            }
        }
    }

    private boolean isBillSubmit() {
        // True only when the state equals the submitted value exactly, so audited or server states
        // do not count.
        boolean isSubmit = false;
        if (moveBill != null && moveBill.getState() != null) {
            isSubmit = moveBill.getState().equals(Constants.BillState.SUBMIT
                    .getValue());
        }
        return isSubmit;
    }

    /**
     * 修改本地红冲标记<br>
     */
    private void updateRedFlag() {
        // The in-memory bill is always flagged. A local bill updates its own row if that still
        // exists. A summary bill flags any local copy found by number, uuid and company id. If
        // neither is found, only memory changes.
        moveBill.setRedFlag(1);
        if (!isBillSummary()) {
            MoveBill existBill = moveBillDao.load(moveBillDao.getKey(moveBill));
            if (existBill != null) {
                moveBillDao.update(moveBill);
                return;
            }
        }
        if (isBillSummary()) {
            MoveBill existBill = moveBillDao.loadByBillNo(
                    moveBill.getBillNo(), moveBill.getUuid(),
                    String.valueOf(moveBill.getCid()));
            if (existBill != null) {
                existBill.setRedFlag(1);
                moveBillDao.update(existBill);
            }
        }
    }

    /**
     * Created only on the summary path in onCreate.
     */
    private MyHandler mHandler;
    /**
     * True on both local entry paths; makes every submit check the server for a duplicate bill
     * first.
     */
    private boolean mIsFromDraft = false;

    /**
     * Holds the activity only weakly, so a late server reply is ignored if the screen is gone.
     * Every message dismisses the progress dialog before it is handled.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<MoveBillActivity> mActivity;

        public MyHandler(MoveBillActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MoveBillActivity activity = mActivity.get();
            if (activity != null) {
                if (msg == null) {
                    return;
                }
                int flag = msg.what;
                activity.dismissProgressDialog();
                switch (flag) {
                    // The order matters: updateForm builds the print menu and loads rows first,
                    // then the red and delete items are added to that menu.
                    case CommonService.GETBILLINFO_OK://成功收到服务器的调拨单汇总
                        activity.moveBill = (MoveBill) msg.obj;
                        activity.updateForm();
                        activity.doLoadTotalquantity();
                        activity.addRedMenu();
                        activity.addDeleteMenu();
                        break;
                    case CommonService.GETBILLINFO_ERROR:
                        activity.showToast(R.string.msg_request_iserr);
                        break;
                    // The server reports the bill as deleted; its message is shown and the screen
                    // closes.
                    case CommonService.GETBILLINFO_DELETE:
                        activity.showToast((String) msg.obj);
                        activity.finish();
                        break;
                }
            }
        }
    }


    /**
     * Set by the reverse or revise menu item just before the remark dialog opens.
     */
    private boolean isDoRedMod = false;
    /**
     * Result of the reversal request. On success (13) the local red flag is set, then the bill is
     * copied into a new draft or a toast shows, and the screen closes. On failure (14) an error
     * code goes through uploadBillFail, otherwise the info text is shown.
     */
    @SuppressLint("HandlerLeak")
    private Handler redDashHandler = new com.calnoren.saas.commons.MyHandler() {
        @Override
        public void onHandleMessage(Message msg) {
            dismissProgressDialog();
            String info = msg.getData().getString("info");
            switch (msg.what) {
                case 13://红冲成功
                    //更新本地草稿
                    updateRedFlag();

                    if (isDoRedMod) {
                        copyOnRedDashed();
                    } else {
                        showToast(info);
                    }
                    finishThis();
                    break;
                case 14:
                    String errCode = msg.getData().getString("errorCode", null);
                    if (!TextUtils.isEmpty(errCode)) {
                        uploadBillFail(errCode, (ResultRsp) msg.obj);
                    } else {
                        showToast(info);
                    }
                    break;
                default:
                    showToast(info);
                    break;
            }
        }
    };
    private AlertDialog redDialog = null;
    /**
     * Handles message 2 from the dialog built in showRedRemark. If the service rejects the remark,
     * the dialog stays open. Otherwise the reversal is sent for the bill's server id and the
     * dialog is closed.
     */
    private Handler redRemarkHandler = new com.calnoren.saas.commons.MyHandler() {
        @Override
        public void onHandleMessage(Message msg) {
            if (msg.what == 2) {
                if (!MoveBillService.getInstance().isRedRemark(redRemark,
                        MoveBillActivity.this)) {
                    return;
                }
                String remark = redRemark.getText().toString();
                showProgressDialog();
                MoveBillService.getInstance().redDash(MoveBillActivity.this,
                        moveBill.getSerid(),
                        Constants.BillType.MOVE.getValue(),
                        remark, redDashHandler);
                redDialog.dismiss();
            }
        }
    };

    private void gotoDraftActivity() {
        // Opens a fresh screen with no lid, which lands on getDraft and picks up the copied draft.
        Intent intent = new Intent(MoveBillActivity.this, MoveBillActivity.class);
        intent.putExtra("billType", billType);
        startActivity(intent);
    }

    /**
     * Set by showRedRemark and read by redRemarkHandler, so the handler always sees the field of
     * the dialog opened most recently.
     */
    private InputEditText redRemark;

    // 输入红冲理由
    private void showRedRemark(Handler handler) {
        // The dialog reports its buttons through the given handler; redRemarkHandler acts on them.
        View view = LayoutInflater.from(this).inflate(
                R.layout.list_input_one_item2, null);
        redRemark = view.findViewById(R.id.et_num);
        redDialog = ViewUtils.showDialog(this, getString(R.string.text_input_redremark),
                "", view, 66, handler);
    }

    /**
     * Resets the category and production-date filters, so bulk moves do not reuse a selection left
     * from an earlier dialog.
     */
    private void clearBranchData() {
        setBranchText("");
        setInTypeChains("");
        setLessThanDate("");
        setGreaterThanDate("");
    }

    // 清空单据
    private void clearBill() {
        DialogHelper.showDialog(this, getString(R.string.msg_clear_salebill), (view) -> {
            doClearBill();
        });
    }

    private void doClearBill() {
        // Footer totals are refreshed after clearing, which removes the footer because the list is
        // now empty.
        moveBillDetailList.clear();
        doLoadTotalquantity();
        // Stored rows are deleted only for a bill with a local id; deleteMoveDetailsByBillId also
        // skips summary bills.
        if (moveBill != null && moveBill.getLid() != null) {
            deleteMoveDetailsByBillId(moveBill.getLid());
        }
        adapter.notifyDataSetChanged();
        // With no rows left, the shared snapshot ends up null.
        initUnApproveDetailS();
    }

    // 按退货调拨
    private void moveByReject() {
        // validateWarehouseout has already made sure the tag is set, so the id string here is a
        // real id.
        showMoveReject(String.valueOf(tvSelectwareout.getTag()),
                tvSelectwareout.getText().toString());
    }

    // 选择退货方式
    private void showMoveReject(final String outWarehouseId, final String outWarehouseName) {
        String[] typeArr = {getString(R.string.msg_move_reject_type1, outWarehouseName),
                getString(R.string.msg_move_reject_type2, outWarehouseName),
                getString(R.string.msg_move_reject_type3, outWarehouseName)};

        // The same list given to setTypes is passed to doMoveByReject on confirm, so it carries
        // whatever the adapter recorded in it.
        final List<String> types = new ArrayList<>();
        MoveRejectAdapter selectAdapter = new MoveRejectAdapter(this, R.layout.list_movereject_item, typeArr);
        selectAdapter.setTypes(types);
        View moveView = LayoutInflater.from(this).inflate(R.layout.list_supplement_reject_list, null);
        ListView listView = moveView.findViewById(R.id.lv_select);
        listView.setAdapter(selectAdapter);
        AlertDialog.Builder moveBuilder = new AlertDialog.Builder(this);
        moveBuilder.setView(moveView);
        moveBuilder.setTitle(R.string.title_select_reject_move);
        AlertDialog moveRejectDialog = moveBuilder.create();

        moveRejectDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.text_sure),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doMoveByReject(types, outWarehouseId);
                    }
                });
        moveRejectDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                getString(R.string.text_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        // Button colors can only be set after show, when the buttons exist.
        moveRejectDialog.show();
        moveRejectDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(
                ContextCompat.getColor(this, R.color.titleback));
        moveRejectDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(
                ContextCompat.getColor(this, R.color.titleback));
    }

    // 按退货调拨
    private void doMoveByReject(List<String> types, String warehouseId) {
        // Code 1 carries the rows found from returns, code 2 means none, and Integer.MIN_VALUE a
        // network error. Each reply removes its message and closes the progress dialog.
        showProgressDialog();
        MoveBillService.getInstance().getMoveReturnGoodsDetailList(types, warehouseId, new CommonHandler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // The rows are stamped with the bill's id, number and company and appended.
                    // The whole list is then stored again, which updates rows that already have
                    // ids and inserts the new ones. If the bill has no local id yet, the new rows
                    // keep a null bill id until addWareHouse fills it in.
                    case 1:
                        createOneMoveBill();
                        List<MoveBillDetail> moveList = (List<MoveBillDetail>) msg.obj;
                        for (MoveBillDetail detail : moveList) {
                            detail.setBillId(moveBill.getLid());
                            detail.setBillNo(moveBill.getBillNo());
                            detail.setCid(AppCache.getInstance().getUser().getCid());
                        }
                        moveBillDetailList.addAll(moveList);
                        insertOrReplaceMoveBillDetail(moveBillDetailList);
                        doLoadTotalquantity();
                        adapter.notifyDataSetChanged();
                        preCheckStock();
                        break;
                    case 2:
                        showToast(R.string.msg_reject_movebill_none);
                        break;
                    case Integer.MIN_VALUE:
                        showToast(R.string.msg_net_iserr2);
                        break;
                }
                removeMessages(msg.what, msg.obj);
                dismissProgressDialog();
            }

        });

    }

    // 按销补货
    private void supplementBySale() {
        // validateWarehousein has already made sure the inbound tag is set.
        showSupplementBySale(String.valueOf(tvSelectwarein.getTag()),
                tvSelectwarein.getText().toString());
    }

    // 选择销补类别
    private void showSupplementBySale(final String warehouseId, final String warehouseName) {
        String[] typeArr = {getString(R.string.msg_move_supplement_type1, warehouseName),
                getString(R.string.msg_move_supplement_type2, warehouseName),
                getString(R.string.msg_move_supplement_type3, warehouseName),
                getString(R.string.msg_move_supplement_type4, warehouseName)};

        SupplementAdapter selectAdapter = new SupplementAdapter(
                this, R.layout.list_supplement_item, typeArr);
        View supplementView = LayoutInflater.from(this).inflate(R.layout.list_supplement_list, null);
        TextView tv_goBack = supplementView.findViewById(R.id.navbar_back_btn);//导航栏返回键
        TextView tv_title = supplementView.findViewById(R.id.navbar_title_text);//界面标题
        Button bt_submit = supplementView.findViewById(R.id.bt_submit);//按钮
        LinearLayout llGoodBranch = supplementView.findViewById(R.id.ll_goodBranch);
        tvGoodBranchOnSale = supplementView.findViewById(R.id.tv_goodBranch);
        tv_goBack.setVisibility(View.VISIBLE);
        tv_title.setText(R.string.lable_supplementBySale_onMove);
        final ListView listView = supplementView.findViewById(R.id.lv_select);
        listView.setAdapter(selectAdapter);
        AlertDialog.Builder supplementBuilder = new AlertDialog.Builder(this, R.style.DialogFullscreen);
        supplementBuilder.setView(supplementView);
        final AlertDialog supplementDialog = supplementBuilder.create();

        final Map<String, String> params = new TreeMap<>();
        params.put("warehouseId", warehouseId);
        // Starts from the type used last time, so submitting without tapping an option repeats
        // that choice.
        params.put("type", AppCache.getFastMoveBillType());
        // Clears every visible check mark and then marks the tapped row. Positions 0 to 3 map to
        // type codes "1" to "4".
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (view != null) {
                    resetSupplementListView(listView);
                    ImageView iv_selected = view.findViewById(R.id.iv_selected);
                    iv_selected.setVisibility(View.VISIBLE);
                    switch (position) {
                        case 0:
                            params.put("type", "1");
                            break;
                        case 1:
                            params.put("type", "2");
                            break;
                        case 2:
                            params.put("type", "3");
                            break;
                        case 3:
                            params.put("type", "4");
                            break;
                    }
                }
            }
        });
        //提交按钮
        bt_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen type becomes the default for the next time this dialog opens.
                AppCache.setFastMoveBillType(params.get("type"));

                // A category chosen in BranchSelectActivity arrives through onActivityResult and
                // is sent only when it is not empty.
                String inTypeChains = getInTypeChains();
                if (StringUtils.isNotEmpty(inTypeChains)) {
                    params.put("inTypeChains", inTypeChains);
                }
                doSupplement(params);
                supplementDialog.dismiss();
            }
        });
        //导航栏返回键
        tv_goBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                supplementDialog.dismiss();
            }
        });

        //进入商品类别选择界面
        llGoodBranch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The result comes back in onActivityResult, which stores the category chain and
                // updates this dialog's label.
                Intent intent = new Intent(MoveBillActivity.this,
                        BranchSelectActivity.class);
                startActivityForResult(intent, Constants.BRANCH_SELECT_REQUESTCODE);
            }
        });

        supplementDialog.show();
        supplementDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(
                ContextCompat.getColor(this, R.color.titleback));
        supplementDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(
                ContextCompat.getColor(this, R.color.titleback));
    }

    private void resetSupplementListView(ListView listView) {
        // Goes through the list's current child views, which are the rows on screen.
        for (int i = 0; i < listView.getChildCount(); i++) {
            View child = listView.getChildAt(i);
            ImageView iv_selected = child.findViewById(R.id.iv_selected);
            iv_selected.setVisibility(View.INVISIBLE);
        }
    }

    // 按销补货
    private void doSupplement(final Map<String, String> params) {
        showProgressDialog();
        // Any server failure shows the server's info text. Parsing errors are caught and shown as
        // a generic load failure, so a bad reply changes no rows.
        HttpUtils.post(Api.ACTION.GETMOVEDETAILLIST, params,
                new AbstractResult(this) {
                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        dismissProgressDialog();
                    }

                    @Override
                    public void onResponse(ResultRsp rsp) {
                        if (!rsp.isResult()) {
                            showToast(rsp.getInfo());
                            return;
                        }
                        try {
                            // The row list comes back as a JSON array and is mapped onto
                            // MoveBillDetail with Gson.
                            JSONArray detailsJsonArray = (JSONArray) rsp.getRetData();
                            List<MoveBillDetail> list = gson.fromJson(
                                    detailsJsonArray.toString(),
                                    new TypeToken<List<MoveBillDetail>>() {
                                    }.getType());
                            // An empty result shows a message that depends on the chosen type:
                            // codes 1 to 3 share one message, code 4 has its own.
                            if (list == null || list.isEmpty()) {
                                if (params.get("type").equals("1") || params.get("type").equals("2") || params.get("type").equals("3")) {
                                    showToast(R.string.msg_fast_movebill_none);
                                } else if (params.get("type").equals("4")) {
                                    showToast(R.string.msg_fast_movebill_history_none);
                                }
                                return;
                            }
                            // Same append-and-store path as moving by returns: make sure the bill
                            // exists, stamp the rows, append them, store the list, then refresh
                            // totals and stock flags.
                            createOneMoveBill();
                            for (MoveBillDetail detail : list) {
                                detail.setBillId(moveBill.getLid());
                                detail.setBillNo(moveBill.getBillNo());
                                detail.setCid(AppCache.getInstance().getUser().getCid());
                            }
                            moveBillDetailList.addAll(list);
                            insertOrReplaceMoveBillDetail(moveBillDetailList);
                            doLoadTotalquantity();
                            adapter.notifyDataSetChanged();
                            preCheckStock();
                        } catch (Exception e) {
                            Log.e("MoveBillActivity", "error = " + e.getMessage());
                            showToast(R.string.get_serverdata_failed);
                        }
                    }
                });
    }

    // 备注
    private void remark() {
        View remarkView = LayoutInflater.from(this).inflate(R.layout.list_input_one_item2, null);
        final InputEditText et_remark = remarkView.findViewById(R.id.et_num);
        // Remarks are limited to 50 characters.
        et_remark.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        CustomDialogSingleton customDialogSingleton = new CustomDialogSingleton(this, R.string.text_input_remark,
                remarkView, new CustomDialogSingleton.OnClickclistener() {
            @Override
            public void onClick(View v, final AlertDialog dialog) {
                // An empty remark is refused and the dialog stays open.
                if (TextUtils.isEmpty(et_remark.getText())) {
                    showToast(R.string.text_input_remark);
                    return;
                }
                // Only the in-memory bill changes here; the remark reaches the database with the
                // next bill save, for example on back or submit.
                moveBill.setRemark(et_remark.getText().toString());
                dialog.dismiss();
            }
        });
        customDialogSingleton.initCustomDialog();
        customDialogSingleton.show();
        // The field is filled after the dialog is shown, so an existing remark appears for
        // editing.
        if (moveBill != null) {
            et_remark.setText(moveBill.getRemark());
        }
    }

    /**
     * Shows or hides the status stamp. Red-reversed has priority, then approved. A summary bill
     * otherwise shows unaudited. A local bill shows submitted only in that state; otherwise the
     * image is left unchanged.
     */
    private void sign(Boolean flag) {
        if (moveBill == null) {
            return;
        }
        if (flag) {
            imgSign.setVisibility(View.VISIBLE);
            if (isBillSummary()) {
                if (moveBill.getRedFlag() != null && moveBill.getRedFlag().equals(1)) {
                    imgSign.setImageResource(R.drawable.icon_red_dashed);
                } else if (moveBill.getApproveFlag() != null && moveBill.getApproveFlag().equals(1)) {
                    imgSign.setImageResource(R.drawable.icon_aduding);
                } else {
                    imgSign.setImageResource(R.drawable.icon_unaudit);
                }
            } else {
                if (moveBill.getRedFlag() != null && moveBill.getRedFlag().equals(1)) {
                    imgSign.setImageResource(R.drawable.icon_red_dashed);
                } else if (moveBill.getApproveFlag() != null && moveBill.getApproveFlag().equals(1)) {
                    imgSign.setImageResource(R.drawable.icon_aduding);
                } else if (moveBill.getState() != null && moveBill.getState().equals(Constants.BillState.SUBMIT.getValue())) {
                    imgSign.setImageResource(R.drawable.icon_submit);
                }
            }
        } else {
            imgSign.setVisibility(View.INVISIBLE);
        }

    }

    private void showMoveBillDetail(Long lid) {
        // Appends the stored rows for this bill id and refreshes the rows and stock flags; callers
        // that already hold rows must clear the list first.
        List<MoveBillDetail> moveBillDetails = moveBillDetailDao.getListByBillId(lid);
        moveBillDetailList.addAll(moveBillDetails);
        adapter.notifyDataSetChanged();
        preCheckStock();
    }

    private MoveBillDetail modifyMoveBillDetail;
    private Goods modifyGoods = null;
    private String selectedCurrUnitId = null;
    private AlertDialog.Builder builderAddGoods;
    private AlertDialog dialogAddGoods;

    private void showModifyMoveBillDetailDialog(MoveBillDetail detail) {
        if (detail == null) {
            return;
        }
        initUnApproveDetailS();
        // Rows whose goods are no longer stored locally cannot be edited, so the tap is ignored.
        Goods goods = goodsDao.load(detail.getGoodsId());
        if (goods == null) {
            return;
        }
        modifyMoveBillDetail = detail;
        modifyGoods = goods;
        selectedCurrUnitId = modifyMoveBillDetail.getCurrUnitId();
        ModifyMoveBillDialog modifyDialog = new ModifyMoveBillDialog(this);
        // The dialog gets both warehouses and the bill's mode, so it can show the stock and price
        // that apply to this bill.
        modifyDialog.initData(modifyMoveBillDetail, modifyGoods, goodsDao, getOutWarehouseId(), getInWarehouseId(), getOutWarehouseName(), getInWarehouseName(), moveBill.getMoveBillType());
        modifyDialog.setDialogCallback(new ModifyMoveBillDialog.ModifyDialogCallback() {
            @Override
            public void onDialogShow() {
                initUnApproveDetailS();
            }

            @Override
            public void onDialogHide() {
                initUnApproveDetailS();
            }

            // A delete from the dialog removes the row from memory and from the database.
            @Override
            public void onGoodsDelete(MoveBillDetail data) {
                doDelGood(data);
            }

            // Only the row is stored here; the list itself is not updated, so the refresh relies
            // on this being the same row object that was passed to initData.
            @Override
            public void onGoodsMod(MoveBillDetail data) {
                insertOrReplaceMoveBillDetail(data);
                adapter.notifyDataSetChanged();
                preCheckStock();
                doLoadTotalquantity();
            }
        });
        modifyDialog.show();
    }

    private void doDelGood(MoveBillDetail cartItem) {
        // Removal uses the row's equals; the database row is deleted only when it has a local id
        // and the bill is local.
        moveBillDetailList.remove(cartItem);
        deleteMoveBillDetail(cartItem);
        adapter.notifyDataSetChanged();
        preCheckStock();
        doLoadTotalquantity();
    }

    private long getInWarehouseId() {
        // Returns 0 when nothing is selected. Every caller and validator treats 0 as no warehouse.
        long inWarehouseId = 0;
        if (tvSelectwarein != null && tvSelectwarein.getTag() != null) {
            inWarehouseId = Utils.parseLong(tvSelectwarein.getTag().toString());
        }
        return inWarehouseId;
    }

    private long getOutWarehouseId() {
        long outWarehouseId = 0;
        if (tvSelectwareout != null && tvSelectwareout.getTag() != null) {
            outWarehouseId = Utils.parseLong(tvSelectwareout.getTag().toString());
        }
        return outWarehouseId;
    }

    private String getOutWarehouseName() {
        return tvSelectwareout.getText().toString();
    }

    private String getInWarehouseName() {
        return tvSelectwarein.getText().toString();
    }

    public void addGoods() {

        // Both warehouses must be set and different before goods can be added; the typed text then
        // drives the search.
        if (!validateWarehouse()) {
            return;
        }
        String name = goodsSearch.getText().toString();
        processSearch(name);
    }

    private void getMoveByStock(final Long warehouseId) {
        // 按库存调拨的View
        View moveStockView = LayoutInflater.from(this).inflate(R.layout.list_supplement_stock_list,
                null);
        final EditText etLsPd = moveStockView.findViewById(R.id.et_ls_pd);
        final EditText etMtPd = moveStockView.findViewById(R.id.et_mt_pd);
        LinearLayout llPd = moveStockView.findViewById(R.id.ll_pd);
        Button btSubmit = moveStockView.findViewById(R.id.bt_submit);
        TextView tvTitle = moveStockView.findViewById(R.id.navbar_title_text);
        TextView tvGoBack = moveStockView.findViewById(R.id.navbar_back_btn);
        LinearLayout llGoodBranch = moveStockView.findViewById(R.id.ll_goodBranch);
        tvGoodBranchOnStock = moveStockView.findViewById(R.id.tv_goodBranch);
        tvGoBack.setVisibility(View.VISIBLE);
        tvTitle.setText(R.string.lable_supplementByStock_onMove);
        // The production-date range fields are shown only when every goods item tracks production
        // dates.
        if (MoveBillService.isAllProductDateStatus()) {
            llPd.setVisibility(View.VISIBLE);
        }
        final AlertDialog alertDialog = ViewUtils.showDialog(this, "", "", moveStockView,
                48, null);
        TextWatcher etWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String startTime;
                // Works out which field changed by comparing the Editable instance, and checks
                // only that field's text.
                if (etLsPd.getText() == s) {
                    startTime = etLsPd.getText().toString();
                } else {
                    startTime = etMtPd.getText().toString();
                }
                // Partial input is ignored: a seven-character entry is not checked, and the eighth
                // character triggers validation.
                if (startTime.length() < 8) {
                    return;
                }
                boolean isRight = SaleBillService.getInstance().validateInputProductDate(startTime);
                if (!isRight) {
                    showToast(R.string.msg_inputproductdate_error);
                    return;
                }
                // Once valid, both bounds are stored from their fields; doGetMoveByStock reads
                // these stored values, not the text fields.
                setLessThanDate(etLsPd.getText().toString());
                setGreaterThanDate(etMtPd.getText().toString());
            }

        };
        etLsPd.addTextChangedListener(etWatcher);
        etMtPd.addTextChangedListener(etWatcher);

        // 提交
        btSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String lessThanDate = etLsPd.getText().toString();
                String greaterThanDate = etMtPd.getText().toString();
                // Empty bounds are allowed; only entered values must pass the date check before
                // the request is sent.
                if (StringUtils.isNotEmpty(lessThanDate)) {
                    boolean isRight = SaleBillService.getInstance().validateInputProductDate(lessThanDate);
                    if (!isRight) {
                        showToast(R.string.msg_inputproductdate_error);
                        return;
                    }
                }
                if (StringUtils.isNotEmpty(greaterThanDate)) {
                    boolean isRight = SaleBillService.getInstance().validateInputProductDate(greaterThanDate);
                    if (!isRight) {
                        showToast(R.string.msg_inputproductdate_error);
                        return;
                    }
                }
                doGetMoveByStock(String.valueOf(warehouseId));
                alertDialog.dismiss();
            }
        });
        tvGoBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                alertDialog.dismiss();
            }
        });

        //进入商品类别选择界面
        llGoodBranch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MoveBillActivity.this,
                        BranchSelectActivity.class);
                startActivityForResult(intent, Constants.BRANCH_SELECT_REQUESTCODE);
            }
        });
    }

    private void doGetMoveByStock(String warehouseId) {
        String lessThanDate = getLessThanDate();
        String greaterThanDate = getGreaterThanDate();
        String inTypeChains = getInTypeChains();
        // The request uses the outbound warehouse and the stored category and date filters. Code
        // 16 carries the resulting rows.
        storeService.getMoveByStock(String.valueOf(warehouseId), lessThanDate,
                greaterThanDate, inTypeChains, new CommonHandler() {
                    @Override
                    public void handleMessage(Message msg) {
                        switch (msg.what) {
                            case 16:
                                List<MoveBillDetail> moveBillDetails = (List<MoveBillDetail>) msg.obj;
                                // No stock rows gives a toast naming the outbound warehouse, and
                                // the list is left as it was.
                                if (moveBillDetails == null || moveBillDetails.isEmpty()) {
                                    showToast(getString(R.string.msg_noRet_onMoveStock, getOutWarehouseName()));
                                    return;
                                }
                                addExistGoodsByStock(moveBillDetails);
                                break;
                        }
                        removeMessages(msg.what, msg.obj);
                        dismissProgressDialog();
                    }
                });
    }

    //按仓库库存补货
    private void addExistGoodsByStock(List<MoveBillDetail> moveDetails) {
        // Same stamp, append and store sequence as the other bulk fills; the adapter is also given
        // the list again before refreshing.
        moveBill = createOneMoveBill();
        for (MoveBillDetail detail : moveDetails) {
            detail.setBillId(moveBill.getLid());
            detail.setBillNo(moveBill.getBillNo());
            detail.setCid(AppCache.getInstance().getUser().getCid());
        }
        moveBillDetailList.addAll(moveDetails);
        insertOrReplaceMoveBillDetail(moveBillDetailList);
        doLoadTotalquantity();
        adapter.setDataList(moveBillDetailList);
        adapter.notifyDataSetChanged();
        preCheckStock();
    }

    /**
     * 切换模式<br>
     */
    private void changeBillModel() {
        if(moveBill==null){
            return;
        }
        String[] oldTypes = new String[]{"普通"};
        // Without the mode-switch right only the ordinary option is listed.
        final String[] newTypes = isSupportChangeStyle() ? new String[]{"普通", "承包"} : oldTypes;
        new AlertDialog.Builder(this)
                .setTitle("请选择模式")
                .setItems(newTypes, (dialog, which) -> {
                    // Option index 0 maps to mode 1 (ordinary) and index 1 to mode 2 (contract);
                    // choosing the current mode does nothing.
                    int newType = which == 0 ? 1 : 2;
                    if (moveBill.getMoveBillType() != newType) {
                        // With rows present the switch asks for confirmation and clears all rows
                        // first; an empty bill switches at once.
                        if (!moveBillDetailList.isEmpty()) {
                            DialogHelper.showDialog(mContext, "切换之后将清空数据，确认继续？",(view)->{
                                doClearBill();
                                changeToNewType(newType);
                            });
                        } else {
                            changeToNewType(newType);
                        }
                    }
                })
                .show();
    }

    private void changeToNewType(int newType) {
        // The mode is stored on the bill and also kept per bill type, so createOneMoveBill starts
        // new bills in the last mode used.
        moveBill.setMoveBillType(newType);
        insertOrReplaceMoveBill(moveBill);
        AppCacheManager.getInstance().saveMoveBillType(billType, newType);
        updateMoveBillModel();
    }

    public void addWareHouse(final TextView tv, final int WAREHOUSE) {
        // The shared picker gets a new listener on each call, which captures the target view and
        // side code: 2 for outbound, 1 for inbound.
        storeService.setOnItemClickListener(new StoreService.OnItemClickListener<Warehouse>() {
            @Override
            public void getReturnObj(Warehouse warehouse) {
                if (moveBill == null) {
                    return;
                }
                Long selectId = warehouse.getId();
                boolean isSelectedCloudWarie = SaleBillService.getInstance().isCloudWarehouse(selectId);
                // A contract-mode bill cannot use a cloud warehouse on either side.
                if (moveBill.isContractModel() && isSelectedCloudWarie) {
                    showToast("承包调拨单不支持按云仓调拨");
                    return;
                }
                // At most one side may be a cloud warehouse, checked against the warehouse already
                // on the other side.
                if (WAREHOUSE == 2) {//是选择出仓
                    Long inId = (Long) tvSelectwarein.getTag();
                    boolean isInCloudWarie = SaleBillService.getInstance().isCloudWarehouse(inId);
                    if (isSelectedCloudWarie && isInCloudWarie) {
                        ToastUtils.showLong("出仓和入仓不可以同时选云仓");
                        return;
                    }
                } else if (WAREHOUSE == 1) {//选择入仓
                    Long outId = (Long) tvSelectwareout.getTag();
                    boolean isOutCloudWarie = SaleBillService.getInstance().isCloudWarehouse(outId);
                    if (isSelectedCloudWarie && isOutCloudWarie) {
                        ToastUtils.showLong("入仓和出仓不可以同时选云仓");
                        return;
                    }
                }
                tv.setText(warehouse.getName());
                tv.setTag(warehouse.getId());
                // Changing the outbound warehouse changes which stock applies, so the adapter gets
                // the new id and stock flags are rechecked.
                if (tv.getId() == R.id.tv_selectwareout) {
                    adapter.setBillType(billType);
                    adapter.setOutWarehouseId(getOutWarehouseId());
                    adapter.notifyDataSetChanged();
                    preCheckStock();
                }
                // Saving may give the bill its first local id. Rows added before that still have a
                // null bill id and are linked and stored here.
                updateWarehouse(moveBill);
                insertOrReplaceMoveBill(moveBill);
                if (moveBill.getLid() != null) {
                    for (MoveBillDetail detail : moveBillDetailList) {
                        if (detail.getBillId() == null) {
                            detail.setBillId(moveBill.getLid());
                            insertOrReplaceMoveBillDetail(detail);
                        }
                    }
                }
            }
        });
        // The list depends on bill type and side code; the negative button is colored after show,
        // when it exists.
        storeService.loadWareList_Move(billType, WAREHOUSE);
        storeService.getStroeAlertDialog().show();
        storeService.getStroeAlertDialog().getButton(
                DialogInterface.BUTTON_NEGATIVE).setTextColor(
                ContextCompat.getColor(this, R.color.titleback));
    }

    private void startSelectGoodsActivity(String name, boolean isLaunchSearch) {
        // The selected goods come back as JSON in onActivityResult under GOODS_REQUESTCODE.
        Intent intent = new Intent(MoveBillActivity.this,
                SelectGoodsActivity.class);
        intent.putExtra("isLaunchSearch", isLaunchSearch);
        intent.putExtra("searchText", name);
        intent.putExtra("billType", billType);
        intent.putExtra("warehouseId", getInWarehouseId());
        intent.putExtra("outWarehouseId", getOutWarehouseId());
        startActivityForResult(intent, Constants.GOODS_REQUESTCODE);
    }

    private void processSearchOnScanedCodeEvent(String barcode) {
        processSearch(barcode, SCANEDCODE_EVENT);
    }

    private void processSearch(String name) {
        processSearch(name, SEARCH_EVENT);
    }

    // 查询货品
    private void processSearch(String name, final int event) {
        // A null name falls back to the search field, and blank text becomes empty, which opens
        // the selection screen without a search.
        if (name == null) {
            name = goodsSearch.getText().toString();
        }
        name = StringUtils.isBlank(name) ? "" : name;
        final String searchText = name;
        if (StringUtils.isEmpty(name)) {
            startSelectGoodsActivity(name, false);
        } else {
            SelectGoodsService selectGoodsService = new SelectGoodsService(this,
                    new SelectGoodsService.Datacomplete() {

                        @Override
                        public void onDatacomplete(List<Goods> result) {

                            // A scan that finds nothing offers to create a goods file if the user
                            // has that right, and otherwise shows a message naming the barcode.
                            if ((result == null || result.size() == 0)
                                    && SCANEDCODE_EVENT == event) {
                                if (RightManger.hasDocProduct()) {
                                    builderAddGoods
                                            .setMessage(getString(
                                                    R.string.msg_to_add_googs,
                                                    searchText));
                                    dialogAddGoods = builderAddGoods.create();
                                    dialogAddGoods.show();
                                    dialogAddGoods.getButton(DialogInterface.BUTTON_POSITIVE)
                                            .setTextColor(ContextCompat.getColor(MoveBillActivity.this, R.color.titleback));
                                    dialogAddGoods.getButton(DialogInterface.BUTTON_NEGATIVE)
                                            .setTextColor(ContextCompat.getColor(MoveBillActivity.this, R.color.titleback));
                                } else {
                                    showToast(getString(
                                            R.string.msg_noright_addgoodfile,
                                            searchText));
                                }
                                return;
                            } else if (result == null || result.size() == 0) {
                                showToast(R.string.text_search_goods_data_empty);
                                return;
                            }
                            goodsList = result;
                            goodsSize = result.size();
                            // A single match creates the bill if needed and opens the quantity
                            // dialog right away; several matches open the selection screen with
                            // the same search text.
                            if (1 == goodsSize) {
                                moveBill = createOneMoveBill();
                                goodIndex = 0;
                                initAddGoodsDialog(result.get(goodIndex), moveBill.getLid());
                            } else {
                                startSelectGoodsActivity(searchText, true);
                            }
                        }
                    });
            // The local goods table is used when server lookup is off for this bill type or there
            // is no network. Otherwise the server is queried for the outbound warehouse, with a
            // flag saying whether the inbound one is a cloud warehouse.
            if (!AppCacheManager.getInstance().getGoodsFromService(billType) || !Utils.checkNetWork(mContext)) {
                selectGoodsService.queryOnMove(getInWarehouseId(), getOutWarehouseId(), name, "shortName asc");
            } else {
                boolean hasCloudFlag = SaleBillService.getInstance().isCloudWarehouse(getInWarehouseId());
                selectGoodsService.getGoodsByWarehouseId(name, getOutWarehouseId(), null, 1, null, null, null, hasCloudFlag ? 1 : 0);
            }
        }


    }

    /**
     * The queue of goods waiting for quantity entry. The dismiss listener in initAddGoodsDialog
     * walks it with goodIndex.
     */
    private List<Goods> goodsList = null;
    private int goodIndex = 0;

    private ImageView scan_code_bar;

    /**
     * 扫码功能<br>
     */
    public void scanCodeBar() {

        if (!validateWarehouse()) {
            return;
        }
        // 关闭小键盘
        if (goodsSearch != null) {
            KeyBoardUtils.closeKeybord(goodsSearch, this);
        }

        // Without camera permission, a request is made and the scanner opens from
        // onRequestPermissionsResult if it is granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, Constants.REQUEST_CAMERA);
        } else {
            toZBarCodeCaptureActivity();
        }
    }

    private void toZBarCodeCaptureActivity() {
        CameraHelper.startScanActivity(this);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case Constants.REQUEST_CAMERA: {
                // An empty result array counts as refused, the same as an explicit denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    toZBarCodeCaptureActivity();
                } else {
                    DialogUtils.showNoPermissionDialog(this,permissions,grantResults);
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    double stockNum = Double.MAX_VALUE;

    private int goodsSize = 0;

    /**
     * Filter state shared by the supplement and stock dialogs; clearBranchData resets it before a
     * returns or stock move.
     */
    private String inTypeChains = "";

    private String lessThanDate = "";

    private String greaterThanDate = "";

    private String branchText = "";

    private TextView tvGoodBranchOnSale;

    private TextView tvGoodBranchOnStock;

    private String getInTypeChains() {
        return inTypeChains;
    }

    private String getLessThanDate() {
        return lessThanDate;
    }

    private String getGreaterThanDate() {
        return greaterThanDate;
    }

    public void setLessThanDate(String lessThanDate) {
        this.lessThanDate = lessThanDate;
    }

    public void setGreaterThanDate(String greaterThanDate) {
        this.greaterThanDate = greaterThanDate;
    }

    public void setInTypeChains(String inTypeChains) {
        this.inTypeChains = inTypeChains;
    }

    public String getBranchText() {
        return branchText;
    }

    public void setBranchText(String branchText) {
        this.branchText = branchText;
    }

    public void setTvGoodBranchOnSaleText() {
        if (tvGoodBranchOnSale != null) {
            tvGoodBranchOnSale.setText(getBranchText());
        }
    }

    public void setTvGoodBranchOnStockText() {
        if (tvGoodBranchOnStock != null) {
            tvGoodBranchOnStock.setText(getBranchText());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // Selected goods arrive as a JSON list. They are sorted by sort timestamp in ascending
        // order, and any pair with a null timestamp compares as equal. Quantity dialogs then open
        // one after another, starting at index 0.
        if (result != null && Constants.GOODS_REQUESTCODE == requestCode && resultCode == Constants.GOODS_RESULTCODE) {
            String listGoodsStr = result.getStringExtra("json");
            goodsList = gson.fromJson(
                    listGoodsStr, new TypeToken<List<Goods>>() {
                    }.getType());
            if (goodsList != null && goodsList.size() > 0) {
                if (goodsList != null && !goodsList.isEmpty()) {
                    Collections.sort(goodsList, new Comparator<Goods>() {
                        @Override
                        public int compare(Goods o1, Goods o2) {
                            Long sort1 = o1.getSortTimestamp();
                            Long sort2 = o2.getSortTimestamp();
                            if (sort1 != null && sort2 != null) {
                                return (int) (sort1 - sort2);
                            } else {
                                return 0;
                            }

                        }
                    });
                }
                goodIndex = 0;
                goodsSize = goodsList.size();
                moveBill = createOneMoveBill();
                initAddGoodsDialog(goodsList.get(goodIndex), moveBill.getLid());
            }
        } else if (CameraHelper.isScanResult(requestCode, resultCode)){
            String content = CameraHelper.getScanResult(result);
            if (content != null) {
                processSearchOnScanedCodeEvent(content);
            }
        } else if (Constants.BRANCH_SELECT_REQUESTCODE == requestCode && result != null) {
            Bundle bundle = result.getBundleExtra("data");//取出bundle数据
            String branchText = bundle.getString("branchText");
            String branchTypeChain = bundle.getString("branchTypeChain");
            setInTypeChains(branchTypeChain);
            setBranchText(branchText);
            setTvGoodBranchOnSaleText();
            setTvGoodBranchOnStockText();
        }
        // Runs after every result, including cancelled ones.
        doLoadTotalquantity();
    }

    @Override
    public void finish() {
        // A later setResult replaces this one, so only a summary bill returns its approve flag and
        // server id; local bills return an empty intent with code 22.
        if(moveBill!=null) {
            Intent data=new Intent();
            data.putExtra("approveFlag", moveBill.getApproveFlag());
            data.putExtra("billId", moveBill.getId());
            setResult(22, data);
        }
        Intent intent = new Intent();
        if (isBillSummary()) {
            if (moveBill != null) {
                intent.putExtra("approveFlag", moveBill.getApproveFlag());
                intent.putExtra("billId", moveBill.getId());
            }
        }
        setResult(22, intent);
        super.finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        if (goodsSearch != null) {
            KeyBoardUtils.closeKeybord(goodsSearch, this);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    private MoveBill createOneMoveBill() {
        // A new bill is made only when there is none or the current one has no local id, so an
        // unsaved bill is replaced with a new uuid and number on each call. Nothing is written to
        // the database here.
        if (moveBill == null || moveBill.getLid() == null) {
            Log.i(TAG, "createOneMoveBill move bill is null ");
            moveBill = new MoveBill();
            moveBill.setUuid(Utils.getUUID());
            String seq = generalSeq.getSeq(Constants.BillType.MOVE.getValue());
            moveBill.setBillNo(seq);
            Log.i(TAG, "createOneMoveBill billNo = " + seq);
            moveBill.setCid(AppCache.getInstance().getUser().getCid());
            moveBill.setState(Constants.BillState.DRAFT.getValue());
            // Takes whichever warehouses are selected in the header at this moment.
            updateWarehouse(moveBill);
            // 操作时间
            String operTimeStr = Utils.parseDate2(new Date());
            moveBill.setOperTime(operTimeStr);
            moveBill.setBillType(billType);
            // Starts in the mode last chosen for this bill type.
            moveBill.setMoveBillType(AppCacheManager.getInstance().getMoveBillType(billType));
            setBillDateAndBillNo();
        }
        return moveBill;
    }

    private MoveBillDetail createOneMoveBillDetail(Double quantity,
                                                   String price, String unit, Long billId, Goods goods) {

        printOpLog(
                "add move details:" + goods.getName() + ",id:"
                        + goods.getId() + ",quantity:"
                        + quantity + ",unit:" + unit + ",price:" + price);

        MoveBillDetail detail = new MoveBillDetail();
        detail.setCid(AppCache.getInstance().getUser().getCid());
        detail.setGoodsId(goods.getId());
        detail.setGoodsName(goods.getName());
        detail.setOutWarehouseId((Long) tvSelectwareout.getTag());
        detail.setInWarehouseId((Long) tvSelectwarein.getTag());
        detail.setBillId(billId);
        detail.setBarcode(goods.getBaseBarcode());
        detail.setQuantity(quantity);
        // Unit codes select the package (P), middle (M) or base (B) unit name, factor, wholesale
        // price and unit id. Any other code leaves them unset.
        if (unit.equals("M")) {
            detail.setCurrUnitName(goods.getMidUnitName());
            detail.setCurrUnitFactor(goods.getMidUnitFactor());
            detail.setCurrWholesale(goods.getMidWholesale());
            detail.setCurrUnitId(goods.getMidUnitId());
        }
        if (unit.equals("B")) {
            detail.setCurrUnitName(goods.getBaseUnitName());
            detail.setCurrUnitFactor(1.0);// 基准单位为1倍
            detail.setCurrWholesale(goods.getBaseWholesale());
            detail.setCurrUnitId(goods.getBaseUnitId());
        }
        if (unit.equals("P")) {
            detail.setCurrUnitName(goods.getPkgUnitName());
            detail.setCurrUnitFactor(goods.getUnitFactor());
            detail.setCurrWholesale(goods.getPkgWholesale());
            detail.setCurrUnitId(goods.getPkgUnitId());
        }

        // The entered price is stored as the contract price, and the row then recomputes its own
        // amount.
        detail.setContractPrice(Utils.parseDouble(price));
        detail.autoCountSubAmount();
        detail.setCurrUnitFactorName(goods.getUnitFactorName());
        detail.setBaseUnitName(goods.getBaseUnitName());
        return detail;
    }

    /**
     * 生成货品对应的材料货品明细<br>
     */
    private List<MoveBillDetail> createMaterialBills(Goods goods, double quantity, Long billId) {
        if (goods != null) {
            List<MaterialGoodsWithFactor> materialGoodsList = goodsDao.queryMaterialGoodWithFactor(goods.getId());
            if (materialGoodsList != null && !materialGoodsList.isEmpty()) {
                List<MoveBillDetail> materialDetails = new ArrayList<>();
                for (MaterialGoodsWithFactor item : materialGoodsList) {
                    Goods mGoods = item.getGoodInfo();
                    int mainFactor = item.getMainGoodsFactor();
                    int materialFactor = item.getMaterialGoodsFactor();
                    // Material quantity is main quantity × material factor ÷ main factor, rounded
                    // to 4 places half-even. For example 10 × 1 ÷ 3 gives 3.3333, which then goes
                    // through NumberUtils.ceilDouble. A main factor of zero makes
                    // BigDecimal.divide throw ArithmeticException.
                    double mQuantity = BigDecimal.valueOf(quantity)
                            .multiply(BigDecimal.valueOf(materialFactor))
                            .divide(BigDecimal.valueOf(mainFactor), 4, BigDecimal.ROUND_HALF_EVEN)
                            .doubleValue();
                    MoveBillDetail materialDetail = createMaterialBillDetail(mGoods, NumberUtils.ceilDouble(mQuantity), billId);
                    if (materialDetail != null) {
                        materialDetails.add(materialDetail);
                    }
                }
                return materialDetails;
            }
        }
        // Null means no goods or no materials; callers check for it.
        return null;
    }

    /**
     * Material rows always use the base unit with factor 1 and the base wholesale price, and carry
     * no contract price.
     */
    private MoveBillDetail createMaterialBillDetail(Goods goods, double quantity, Long billId) {
        printOpLog("create material goods move bill detail");
        MoveBillDetail detail = new MoveBillDetail();
        detail.setCid(AppCache.getInstance().getUser().getCid());
        detail.setGoodsId(goods.getId());
        detail.setGoodsName(goods.getName());
        detail.setOutWarehouseId((Long) tvSelectwareout.getTag());
        detail.setInWarehouseId((Long) tvSelectwarein.getTag());
        detail.setBillId(billId);
        detail.setBarcode(goods.getBaseBarcode());
        detail.setQuantity(quantity);
        detail.setCurrUnitName(goods.getBaseUnitName());
        detail.setCurrUnitFactor(1.0);// 基准单位为1倍
        detail.setCurrWholesale(goods.getBaseWholesale());
        detail.autoCountSubAmount();
        detail.setCurrUnitId(goods.getBaseUnitId());
        detail.setProductionDateState(goods.getProductionDateState());
        detail.setCurrUnitFactorName(goods.getUnitFactorName());
        detail.setBaseUnitName(goods.getBaseUnitName());
        return detail;
    }

    private void updateWarehouse(List<MoveBillDetail> details) {
        for (MoveBillDetail cdetail : details) {
            updateWarehouse(cdetail);
        }
    }

    private void updateWarehouse(MoveBillDetail detail) {
        // Copies the current header selection onto a row; a side with no tag keeps the row's old
        // value.
        if (tvSelectwarein.getTag() != null) {
            detail.setInWarehouseId((Long) tvSelectwarein.getTag());
        }
        if (tvSelectwareout.getTag() != null) {
            detail.setOutWarehouseId((Long) tvSelectwareout.getTag());
        }
        // A row with no production date gets the fixed default date literal, so it always has one
        // before upload.
        if (detail.getProductionDate() == null) {
            detail.setProductionDate("1970-01-01");
        }
    }

    private void updateWarehouse(MoveBill bill) {
        if (tvSelectwarein.getTag() != null) {
            bill.setInWarehouseId((Long) tvSelectwarein.getTag());
        }
        if (tvSelectwareout.getTag() != null) {
            bill.setOutWarehouseId((Long) tvSelectwareout.getTag());
        }
        // Besides ids, the bill takes the displayed warehouse names, and the submit label is
        // updated for cloud warehouses.
        if (tvSelectwareout.getText() != null) {
            bill.setOutWarehouseName(tvSelectwareout.getText().toString());
        }
        if (tvSelectwarein.getText() != null) {
            bill.setInWarehouseName(tvSelectwarein.getText().toString());
        }
        updateCloudState();
    }

    private AddGoodsDialogForMoveBill addGoodsDialogForMoveBill = null;
    private AlertDialog addGoodsDialog = null;

    /**
     * 初始化调拨数量输入对话框<br>
     *
     * @param oneGood 货品
     * @param moveBillId 调拨单ID
     */
    private void initAddGoodsDialog(final Goods oneGood, final Long moveBillId) {

        // moveBillId may be null when the bill is not saved yet; such rows are linked later by
        // addWareHouse.
        addGoodsDialogForMoveBill = new AddGoodsDialogForMoveBill(this, billType);

        // The header selection is copied onto the bill first, so the dialog sees the same
        // warehouses as the header.
        moveBill.setOutWarehouseId((Long) tvSelectwareout.getTag());
        moveBill.setInWarehouseId((Long) tvSelectwarein.getTag());
        String inWarehouseId = String.valueOf(moveBill.getInWarehouseId());
        String outWarehouseId = String.valueOf(moveBill.getOutWarehouseId());

        /**
         * 初始化加货品对话框
         */
        String InWarehouseName = getInWarehouseName();
        String OutWarehouseName = getOutWarehouseName();
        addGoodsDialog = addGoodsDialogForMoveBill.buildAddGoodsDialog(oneGood, inWarehouseId, outWarehouseId, InWarehouseName, OutWarehouseName, billType);

        // Prices loaded into the dialog depend on the bill's mode.
        addGoodsDialogForMoveBill.loadContactPrice(moveBill.getMoveBillType());

        addGoodsDialogForMoveBill.autoFocusInput();
        addGoodsDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                initUnApproveDetailS();
                if (goodsSearch != null) {
                    KeyBoardUtils.closeKeybord(goodsSearch, MoveBillActivity.this);
                }
                // Adding goods already in the list is allowed; only a warning is shown.
                boolean isDuplicated = MoveBillService.getInstance().isDuplicatedGood(
                        oneGood.getId(), moveBillDetailList);
                if (isDuplicated) {
                    showToast(R.string.msg_duplicatedGood);
                }
            }
        });
        // 确定操作
        addGoodsDialogForMoveBill.setOnSubmitCallback(new Observer<AddGoodsDialogForMoveBill.InputInfo>() {
            @Override
            public void onChanged(AddGoodsDialogForMoveBill.InputInfo info) {
                doAddGood(oneGood, moveBillId, info);
            }
        });
        addGoodsDialog.show();
        // Each dismissal moves to the next queued goods. In carry-on mode the current goods is put
        // back at index 0, so the next index points to it again. For example queue [A,B] at index
        // 0 becomes [A,A,B] at index 1, showing A again. After the last one the search text is
        // cleared.
        addGoodsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (MoveBillService.isCarryOnAddGood()) {
                    goodsList.add(0, oneGood);
                }
                goodIndex++;
                goodsSize = goodsList.size();
                if (goodIndex < goodsSize) {
                    Goods good1 = goodsList.get(goodIndex);
                    initAddGoodsDialog(good1, moveBill.getLid());
                } else if (goodsSearch != null) {
                    goodsSearch.setText(null);
                }
                initUnApproveDetailS();
            }
        });
    }

    private void doAddGood(Goods oneGood, final Long moveBillId, AddGoodsDialogForMoveBill.InputInfo info) {
        adapter.setBillType(billType);
        adapter.setOutWarehouseId(getOutWarehouseId());
        String productionDate = null;
        // Goods that track production dates need a valid date; on invalid input this returns
        // without closing the dialog, so it can be corrected.
        if (MoveBillService.getInstance().hasProductDateStatus(oneGood.getProductionDateState())) {
            ChooseGoodsDateBar chooseGoodsDateBar = addGoodsDialogForMoveBill.getChooseDateBar();
            if (!chooseGoodsDateBar.inputTimeIsOk()) {
                return;
            }
            productionDate = chooseGoodsDateBar.getInputTimeByDate();
        }
        List<MoveBillDetail> details = createMoveBillDetails(info, oneGood, moveBillId);
        for (MoveBillDetail detail : details) {
            // Only rows for the entered goods get the production date and date options; material
            // rows keep what createMaterialBillDetail set.
            if (detail.getGoodsId() != null
                    && oneGood.getId().equals(detail.getGoodsId())) {
                detail.setProductionDate(productionDate);
                detail.setProductionDateState(oneGood.getProductionDateState());
                // Date options are copied from the goods only when the specify-date setting
                // applies to this bill type and outbound warehouse; otherwise they are cleared.
                boolean isShowSpecifyConfig = SaleBillService.getInstance().isShowSpecifyDateConfig(billType, getOutWarehouseId());
                if (isShowSpecifyConfig) {
                    detail.setSpecifyDateOpt(oneGood.getSpecifyDateOpt());
                    detail.setSpecifyDateValue(oneGood.getSpecifyDateValue());
                    detail.setAcceptAdjust(oneGood.getAcceptAdjust());
                } else {
                    detail.setSpecifyDateOpt(null);
                    detail.setSpecifyDateValue(null);
                    detail.setAcceptAdjust(null);
                }
            }
            moveBillDetailList.add(detail);
            insertOrReplaceMoveBillDetail(detail);
        }
        adapter.notifyDataSetChanged();
        preCheckStock();
        doLoadTotalquantity();
        // Closing the dialog fires its dismiss listener, which opens the next queued goods.
        addGoodsDialog.dismiss();
    }

    private List<MoveBillDetail> createMoveBillDetails(AddGoodsDialogForMoveBill.InputInfo inputInfo, Goods oneGood, Long billId) {
        List<MoveBillDetail> details = new ArrayList<>();
        List<Double> countArrys = new ArrayList<Double>();
        List<String> unitTypeArrys = new ArrayList<>();
        List<String> priceArrays = new ArrayList<>();

        String baseCount = inputInfo.baseQuantity;
        String pkgCount = inputInfo.pkgQuantity;
        String midCount = inputInfo.midQuantity;

        // Rows are made in package, middle, base order, one per unit whose quantity is filled in.
        if (StringUtils.isNotEmpty(pkgCount.trim())) {
            countArrys.add(Double.valueOf(pkgCount.trim()));
            unitTypeArrys.add("P");
            priceArrays.add(inputInfo.pkgPrice);
        }
        if (StringUtils.isNotEmpty(midCount)) {
            countArrys.add(Double.valueOf(midCount.trim()));
            unitTypeArrys.add("M");
            priceArrays.add(inputInfo.midPrice);
        }
        if (StringUtils.isNotEmpty(baseCount.trim())) {
            countArrys.add(Double.valueOf(baseCount.trim()));
            unitTypeArrys.add("B");
            priceArrays.add(inputInfo.basePrice);
        }


        for (int loop = 0; loop < countArrys.size(); loop++) {
            String currUnitId = unitTypeArrys.get(loop);
            MoveBillDetail moveBillDetail = createOneMoveBillDetail(countArrys.get(loop), priceArrays.get(loop), currUnitId, billId, oneGood);
            details.add(moveBillDetail);

            // Material quantities are based on base units: package count × unit factor or middle
            // count × middle factor. For example 2 packages at factor 12 pass 24 to
            // createMaterialBills.
            Double factor = countArrys.get(loop);
            if (currUnitId.equals("P")) {
                factor = BigDecimal.valueOf(countArrys.get(loop)).multiply(BigDecimal.valueOf(oneGood.getUnitFactor())).doubleValue();
            } else if (currUnitId.equals("M")) {
                factor = BigDecimal.valueOf(countArrys.get(loop)).multiply(BigDecimal.valueOf(oneGood.getMidUnitFactor())).doubleValue();
            }
            List<MoveBillDetail> materialDetails = createMaterialBills(oneGood, factor, billId);
            if (materialDetails != null) {
                details.addAll(materialDetails);
                // In contract mode material prices are refreshed asynchronously, then the list and
                // totals are redrawn when the refresh calls back.
                if (moveBill.isContractModel()) {
                    MoveBillService.getInstance().refreshListContactPrice(materialDetails, result -> {
                        adapter.notifyDataSetChanged();
                        doLoadTotalquantity();
                    });
                }

            }
        }

        return details;
    }

    private long insertOrReplaceMoveBill(MoveBill moveBill) {
        // Returns -1 and writes nothing for a summary bill or when either warehouse is missing or
        // zero. A new bill is inserted, a known one updated, and its local id returned.
        if (isBillSummary()) {
            return -1;
        }
        long key = -1;
        if (moveBill.getInWarehouseId() == null
                || moveBill.getInWarehouseId() == 0) {
            return key;
        }
        if (moveBill.getOutWarehouseId() == null
                || moveBill.getOutWarehouseId() == 0) {
            return key;
        }
        if (moveBill.getLid() == null) {
            key = moveBillDao.insertOrReplace(moveBill);
        } else {
            moveBillDao.update(moveBill);
            key = moveBill.getLid();
        }
        return key;
    }

    /**
     * Returns -1 for a summary bill. Otherwise a row with no local id is inserted and any other
     * row updated; no warehouse check is made here.
     */
    private long insertOrReplaceMoveBillDetail(MoveBillDetail moveBillDetail) {
        if (isBillSummary()) {
            return -1;
        }
        long key;

        if (moveBillDetail.getLid() == null) {
            key = moveBillDetailDao.insertOrReplace(moveBillDetail);
        } else {
            moveBillDetailDao.update(moveBillDetail);
            key = moveBillDetail.getLid();
        }


        return key;
    }

    private void insertOrReplaceMoveBillDetail(
            List<MoveBillDetail> moveBillDetailList) {
        for (MoveBillDetail detail : moveBillDetailList) {
            insertOrReplaceMoveBillDetail(detail);
        }
    }

    private void deleteMoveBillDetail(MoveBillDetail detail) {
        // Only rows already stored, on a local bill, are deleted from the database.
        if (detail.getLid() != null) {
            if (!isBillSummary()) {
                moveBillDetailDao.delete(detail);
            }
        }
    }

    private void deleteMoveDetailsByBillId(Long billId) {
        if (billId != null && !isBillSummary()) {
            moveBillDetailDao.deleteByBillId(billId);
        }
    }

    private void updateTime(MoveBill moveBill) {
        // Work time and submit time get the same current timestamp.
        String nowDateStr = Utils.parseDate(Utils.getTodayDate(), "yyyy-MM-dd HH:mm:ss");
        moveBill.setWorkTime(nowDateStr);
        moveBill.setSubmitTime(nowDateStr);
    }

    private boolean isNegativeQuantity() {
        // The first row with a negative quantity shows a toast and blocks submission.
        if (moveBillDetailList == null || moveBillDetailList.isEmpty()) {
            return false;
        }
        boolean negative = false;
        for (MoveBillDetail detailBill : moveBillDetailList) {
            if (detailBill.getQuantity() < 0) {
                negative = true;
                showToast(R.string.msg_isNegativeQuantity_onMove);
                break;
            }
        }
        return negative;
    }

    // 发送调拨单数据到服务器
    private void submitToServer(MoveBill moveBill) {
        // Local bills get fresh work and submit times; summary bills keep their own.
        if (isNegativeQuantity()) {
            return;
        }
        if (!isBillSummary()) {
            updateTime(moveBill);
        }
        // Header warehouses are copied onto the bill and every row, and the list is attached as
        // the bill's details before validation.
        updateWarehouse(moveBill);
        updateWarehouse(moveBillDetailList);
        moveBill.setDetails(moveBillDetailList);
        List<MoveBillDetail> details = moveBill.getDetails();
        if (details == null || details.isEmpty()) {
            showToast("明细不能为空");
            return;
        }
        // Amounts are recomputed before checking, so edits that changed quantity or price are
        // reflected.
        for (MoveBillDetail detailBill : details) {
            detailBill.autoCountSubAmount();
        }
        int moveBillType = moveBill.getMoveBillType();
        // Each row is checked in order and the first failure stops the upload; messages use
        // 1-based row numbers.
        for (int i = 0; i < details.size(); i++) {
            MoveBillDetail detail = details.get(i);
            if (detail == null) {
                showToast("第" + (i + 1) + "行明细有误，请修改");
                return;
            }
            if (moveBill.isContractModel() && detail.getShowSubAmount(moveBillType) == null) {
                showToast("第[" + (i + 1) + "]行承包金额不能为空，请修改");
                return;
            }
            if (detail.getShowSubAmount(moveBillType) != null && !Utils.isValidAmount(detail.getShowSubAmount(moveBillType))) {
                showToast("第" + (i + 1) + "行明细总金额超出限制，请修改");
                return;
            }
            if (detail.getQuantity() != null && !Utils.isValidQuantiy(detail.getQuantity())) {
                showToast("第" + (i + 1) + "行明细数量超出限制，请修改");
                return;
            }
            if (detail.getShowPrice(moveBillType) != null && !Utils.isValidPrice(detail.getShowPrice(moveBillType))) {
                showToast("第" + (i + 1) + "行明细价格超出限制，请修改");
                return;
            }
        }

        Map<String, String> params = new TreeMap<String, String>();
        Api.ACTION action = Api.ACTION.ADDMOVEBILL;
        moveBill.setSeq();
        // A summary bill is never posted as a new bill. It is approved when no cloud warehouse is
        // involved, or sent to the cloud warehouse, with a stock check first when isNegativeStock
        // is true for the outbound warehouse.
        if (isBillSummary()) {// 审核
            moveBill.setId(fromNetId);
            boolean hasCloudFlag = SaleBillService.getInstance().isCloudWarehouse(moveBill.getInWarehouseId()) || SaleBillService.getInstance().isCloudWarehouse(moveBill.getOutWarehouseId());
            if (!hasCloudFlag) {
                action = Api.ACTION.APPROVEMOVEBILL;
                moveBill.setDeliveryType(1);
                approve(moveBill);
            } else {
                if (MoveBillService.isNegativeStock(getOutWarehouseId())) {//发送到云仓前检查库存
                    validateStockForSync();
                } else {
                    synchMoveBill(moveBill);
                }
            }
            return;
        } else if (moveBill.getDetails() != null) {
            // Rows set to the latest-date option drop their adjust flag and specify-date value
            // before upload.
            for (MoveBillDetail item : moveBill.getDetails()) {
                if (StringUtils.isNotEmpty(item.getSpecifyDateOpt()) && item.getSpecifyDateOpt().equals("最新")) {
                    item.setAcceptAdjust(null);
                    item.setSpecifyDateValue(null);
                }
            }
        }
        requestLocation();
        // The bill object goes along as the final argument; the params map itself is empty.
        HttpUtils.post(action, params, new AbstractResult(MainApplication.getContext()) {
            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                showProgressDialog();
            }

            @Override
            public void onFailure(Call call, Exception e) {
                String msg = getString(R.string.msg_request_iserr2);
                showToast(msg);
            }

            @Override
            public void onAfter() {
                dismissProgressDialog();
            }

            @Override
            public void onResponse(ResultRsp rsp) {
                String info = rsp.getInfo();

                // Server rejections go through uploadBillFail, which may offer renumbering or list
                // the goods at fault.
                if (!rsp.isResult()) {
                    uploadBillFail(rsp.getErrCode(), rsp);
                    return;
                }

                // The reply holds the server id and server time. With no id, the bill is not
                // marked submitted locally, but the toast and finish still happen.
                JSONObject json = (JSONObject) rsp.getRetData();
                String currTime = JsonUtils.getString(json, "currTime", "");
                Long serId = null;
                try {
                    serId = json.getLong("id");
                } catch (JSONException e) {
                    Log.e("MoveBillActivity", "error = " + e.getMessage());
                }
                // With an id, the bill takes the server time for work, operation and approval
                // times, becomes submitted, and is stored with its rows.
                if (serId != null) {
                    moveBill.setSerid(serId);
                    if (StringUtils.isNotEmpty(currTime)) {
                        moveBill.setWorkTime(currTime);
                        moveBill.setOperTime(currTime);
                        moveBill.setApproveTime(currTime);
                    }
                    if (isBillSummary()) {
                        moveBill.setApproveFlag(1);
                    }
                    moveBill.setState(Constants.BillState.SUBMIT.getValue());
                    insertOrReplaceMoveBill(moveBill);
                    insertOrReplaceMoveBillDetail(moveBillDetailList);
                }
                showToast(info);
                // 是否打印
                if (AppCache.getInstance().getPrintInfo() != null
                        && AppCache.isAutoPrint(Constants.BillType.MOVE.getValue())) {
                    // With auto-print on, print checks run before closing. If they fail, the tip
                    // dialog shown closes the screen instead.
                    if (!isPrintAvailable()) {
                        return;
                    }
                    doPrint();
                }
                finish();
            }
        }, null, false, moveBill);
    }

    /**
     * 上传失败的处理<br>
     *
     * @param rsp
     */
    private void uploadBillFail(String errCode, ResultRsp rsp) {
        // Error code DB0001 in any letter case means the bill number is taken, which leads to the
        // renumber prompt. Codes 130001 and 130002 show the list of goods the server rejected.
        // Anything else, or no code, shows the info text.
        if (StringUtils.isNotEmpty(errCode)) {
            if ("DB0001".toUpperCase().equals(errCode.toUpperCase())) {
                showBillHasExistDialog();
            } else if ("130001".equals(errCode) || "130002".equals(errCode)) {
                showGoodsListDialog(rsp);
            } else {
                showToast(rsp.getInfo(), true);
            }
        } else {
            showToast(rsp.getInfo(), true);
        }
    }

    private void showGoodsListDialog(ResultRsp rsp) {
        // The reply data is parsed as a list of goods errors; an empty or unparsable list shows
        // nothing.
        if (rsp != null && rsp.getRetData() != null) {
            Type type = new TypeToken<List<GoodsErrorBean>>() {}.getType();
            List<GoodsErrorBean> list = (List<GoodsErrorBean>) Utils.jsonToObj(rsp.getRetData().toString(), type);
            if (list != null && !list.isEmpty()) {
                List<RecyclerDataHolder> holders = new ArrayList<>();
                StringBuilder builder = new StringBuilder();
                for(GoodsErrorBean bean : list){
                    holders.add(new GoodsErrorHolder(bean));
                    builder.append(bean.getName());
                    builder.append(bean.getBaseBarcode());
                    builder.append("\n");
                }
                // The copy button puts each goods name followed by its barcode, one per line, on
                // the clipboard.
                DialogUtils.showCustomerDialogList(this,rsp.getInfo(),holders,"复制商品", view -> {
                    ToastUtils.showShort("复制成功");
                    try {
                        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setPrimaryClip(ClipData.newPlainText("Label", builder.toString()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                },null,null);
            }
        }
    }

    @SuppressLint("HandlerLeak")
    private void validateStockForSync() {
        // Checks stock before a cloud sync. Any row over stock shows the tip and re-marks rows;
        // otherwise the bill is synced and synchMoveBill's onAfter closes the progress dialog.
        final String warehouseId = tvSelectwareout.getTag() == null ? "" : tvSelectwareout.getTag().toString();
        showProgressDialog();
        initUnApproveDetailS();
        CommonService.getInstance().getGoodsStock(new CommonHandler(Constants.BillType.MOVE.getValue()) {
                    @Override
                    public void handleMessage(Message msg) {
                        if (msg.what == 14) {
                            List stockList = (List) msg.obj;
                            if (MoveBillService.getInstance().isOverStock(stockList, billType)) {
                                showOverStockDialog();
                                dismissProgressDialog();
                            } else {
                                synchMoveBill(moveBill);
                            }
                        } else {
                            dismissProgressDialog();
                        }
                        removeMessages(msg.what, msg.obj);
                    }
                }, MoveBillService.getInstance().createGoodsStockReq(warehouseId,
                DataValue.UNAPPROVE_BILLDETAILS), null, -1, billType);
    }

    @SuppressLint("HandlerLeak")
    private void preCheckStock() {
        // Skipped without a bill, for a locked bill (no key listener on the search field) or with
        // no rows.
        if(moveBill==null){
           return;
        }
        if (goodsSearch.getKeyListener() == null) {
            return;
        }
        if (moveBillDetailList == null || moveBillDetailList.isEmpty()) {
            return;
        }

        // When isNegativeStock is false for the outbound warehouse, all over-stock marks are
        // cleared and no lookup is made.
        boolean isNegativeStock = MoveBillService.isNegativeStock(getOutWarehouseId());
        if (!isNegativeStock) {
            for (MoveBillDetail detail : moveBillDetailList) {
                if (detail.isOverStock()) {
                    detail.setOverStock(false);
                }
            }
            adapter.notifyDataSetChanged();
            return;
        }

        final String warehouseId = tvSelectwareout.getTag() == null ? "" : tvSelectwareout.getTag().toString();
        initUnApproveDetailS();
        CommonService.getInstance().getGoodsStock(new CommonHandler(Constants.BillType.MOVE.getValue()) {
                    @Override
                    public void handleMessage(Message msg) {
                        if (msg.what == 14) {
                            List stockList = (List) msg.obj;
                            // An empty stock reply leaves every mark as it was.
                            if (stockList == null || stockList.isEmpty()) {
                                return;
                            }
                            // Stock and bill quantities are keyed by goods id plus production
                            // date, so the same goods with different dates are checked separately.
                            Map<String, Double> goodsMap = SaleBillService.transStockToMap(stockList);
                            Map<String, Double> billDetailsMap = SaleBillService.transMoveBillDetailToMap(moveBillDetailList);

                            for (MoveBillDetail detail : moveBillDetailList) {
                                if (detail.getGoodsId() == null) {
                                    continue;
                                }
                                String key = SaleBillService.getKeyByIdAndDate(detail.getGoodsId(), detail.getProductionDate());
                                Double stock = goodsMap.get(key);
                                Double billQuantity = billDetailsMap.get(key);

                                // Missing or zero stock always marks the row as over stock.
                                if (stock == null || stock == 0) {
                                    detail.setOverStock(true);
                                    continue;
                                }
                                if (billQuantity == null) {
                                    continue;
                                }
                                // Otherwise the row is marked when stock is below the bill
                                // quantity for that key: stock 5 against 6 gives a negative
                                // compare and a mark.
                                int result = NumberUtils.compareDouble(stock, billQuantity);
                                detail.setOverStock(result < 0);
                            }
                            adapter.notifyDataSetChanged();
                        }
                        removeMessages(msg.what, msg.obj);
                        dismissProgressDialog();
                    }
                }, MoveBillService.getInstance().createGoodsStockReq(warehouseId,
                DataValue.UNAPPROVE_BILLDETAILS), null, -1, billType);
    }

    @SuppressLint("HandlerLeak")
    private void validateStock() {

        // The same stock lookup as preCheckStock, but here it decides whether submission
        // continues. On success it goes to the duplicate check for drafts, or straight to upload.
        final String warehouseId = tvSelectwareout.getTag() == null ? "" : tvSelectwareout.getTag().toString();
        showProgressDialog();
        initUnApproveDetailS();
        CommonService.getInstance().getGoodsStock(new CommonHandler(Constants.BillType.MOVE.getValue()) {
                    @Override
                    public void handleMessage(Message msg) {
                        if (msg.what == 14) {
                            List stockList = (List) msg.obj;
                            if (MoveBillService.getInstance().isOverStock(stockList, billType)) {
                                showOverStockDialog();
                            } else {
                                if (mIsFromDraft) {
                                    checkIsBillExist(moveBill);
                                } else {
                                    submitToServer(moveBill);
                                }
                            }
                        }
                        removeMessages(msg.what, msg.obj);
                        dismissProgressDialog();
                    }
                }, MoveBillService.getInstance().createGoodsStockReq(warehouseId,
                DataValue.UNAPPROVE_BILLDETAILS), null, -1, billType);
    }

    private void showOverStockDialog() {
        // Shows the tip and reruns preCheckStock so the rows over stock are marked.
        if (isFinishing()) {
            return;
        }
        showToast(R.string.tips_some_goods_no_stock);
        preCheckStock();
    }

    private boolean validateSave() {
        // Contract mode rejects cloud warehouses on either side, read from the bill's stored
        // warehouse ids.
        if (!validateWarehouse()) {
            return false;
        }
        if(moveBill.isContractModel() ){
            if(SaleBillService.getInstance().isCloudWarehouse(moveBill.getInWarehouseId())){
                showToast("承包调拨单不支持按云仓调拨");
                return false;
            }
            if(SaleBillService.getInstance().isCloudWarehouse(moveBill.getOutWarehouseId())){
                showToast("承包调拨单不支持按云仓调拨");
                return false;
            }
        }
        if (moveBillDetailList == null || moveBillDetailList.size() == 0) {
            showToast(R.string.msg_input_add_goods_movebill);
            return false;
        }
        int moveBillType = moveBill.getMoveBillType();
        for (int i = 0; i < moveBillDetailList.size(); i++) {
            MoveBillDetail detail = moveBillDetailList.get(i);
            if(detail==null){
                return false;
            }
            // Row checks stop at the first failure. Contract mode also needs an amount on every
            // row.
            if (!Utils.isValidQuantiy(detail.getQuantity())) {
                showToast("第[" + (i + 1) + "]行数量不合法，请修改");
                return false;
            }
            if (moveBill.isContractModel() && detail.getShowSubAmount(moveBillType) == null) {
                showToast("第[" + (i + 1) + "]行承包金额不能为空，请修改");
                return false;
            }
            if (detail.getShowSubAmount(moveBillType) != null && !Utils.isValidAmount(detail.getShowSubAmount(moveBillType))) {
                showToast("第[" + (i + 1) + "]行金额不合法，请修改");
                return false;
            }
        }

        // The total over all rows must also be a valid amount for the bill's mode.
        if (!Utils.isValidAmount(MoveBillService.getInstance().getTotalAmount(moveBillDetailList,moveBillType))) {
            showToast("合计金额超出上限，请修改");
            return false;
        }
        return true;
    }

    private boolean validateWarehouse() {
        // Both tags must be set and non-zero, and the ids compared as strings must differ.
        Object wareoutId = tvSelectwareout.getTag();
        Object warehouseId = tvSelectwarein.getTag();
        if (wareoutId == null || warehouseId == null
                || "0".equals(wareoutId.toString().trim())
                || "0".equals(warehouseId.toString().trim())) {
            showToast(R.string.msg_selectwarestore);
            return false;
        }
        if (wareoutId.toString().equals(warehouseId.toString())) {
            showToast(R.string.msg_deffrentwarestore);
            return false;
        }
        return true;
    }

    private boolean validateWarehouseout() {
        // The one-sided checks used by the bulk actions follow the same null-or-zero rule.
        Object wareoutId = tvSelectwareout.getTag();
        if (wareoutId == null || "0".equals(wareoutId.toString().trim())) {
            showToast(R.string.msg_selectwareout);
            return false;
        }
        return true;
    }

    private boolean validateWarehousein() {
        Object warehouseId = tvSelectwarein.getTag();
        if (warehouseId == null || "0".equals(warehouseId.toString().trim())) {
            showToast(R.string.msg_selectwarestore_in);
            return false;
        }
        return true;
    }

    /**
     * 滚动时隐藏软键盘<br>
     */
    private void hideKeyboardOnListScrolling() {
        if (goodsSearch != null && listView != null) {
            // Closes the keyboard when the user starts dragging the list.
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                        KeyBoardUtils.closeKeybord(goodsSearch, MoveBillActivity.this);
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }
            });
        }
    }

    /**
     * Inflated once and reused. It is attached only while rows exist and removed when the list
     * becomes empty.
     */
    View footerView = null;

    /**
     * 更新合计数量<br>
     */
    @SuppressLint("SetTextI18n")
    private void doLoadTotalquantity() {
        // Footer totals need both the bill and the list view; the counts come from the current
        // rows, and the amount follows the bill's mode.
        if (moveBill == null || listView == null) {
            return;
        }
        if (footerView == null) {
            footerView = LayoutInflater.from(this).inflate(R.layout.list_movebill_item_footer, null);
        }
        if (moveBillDetailList != null && moveBillDetailList.size() > 0) {
            if (moveBill != null) {
                // The footer count check keeps the footer from being added twice.
                if (listView.getFooterViewsCount() == 0) {
                    listView.addFooterView(footerView);
                }
                int goodsDetailCount = moveBillDetailList.size();
                StringBuffer buffer = new StringBuffer().append(getString(R.string.lable_totalquantity, String.valueOf(goodsDetailCount), MoveBillService.getInstance().getTotalQuantity(moveBillDetailList)));
                ((TextView) footerView.findViewById(R.id.movebilldetail_totalquantity)).setText(buffer.toString());
                ((TextView) footerView.findViewById(R.id.movebilldetail_totalAmount)).setText("共计:" + MoveBillService.getInstance().getTotalAmount(moveBillDetailList, moveBill.getMoveBillType()));
            }
        } else {
            ((TextView) footerView.findViewById(R.id.movebilldetail_totalquantity)).setText("");
            listView.removeFooterView(footerView);
        }
    }


    /**
     * Created on first use by isPrintAvailable.
     */
    BluetoothService mService = null;

    private void print() {
        if (!isPrintAvailable()) {
            return;
        }
        doPrint();
    }

    private void doPrint() {
        Intent printIntent = new Intent(this, PrintActivity.class);
        printIntent.putExtra("billType", Constants.BillType.MOVE.getValue());
        // The print screen gets the local id and the bill as JSON with the current rows attached.
        printIntent.putExtra("id", moveBill.getLid());
        moveBill.setDetails(moveBillDetailList);
        printIntent.putExtra("moveBillJson", Utils.objToJson(moveBill));
        startActivity(printIntent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    private boolean isPrintAvailable() {
        // Printing needs Bluetooth to be available, a stored printer address in the app's
        // preferences, and auto print not disabled. Any failure shows a tip that closes this
        // screen.
        if (mService == null) {
            mService = new BluetoothService(this, null);
        }
        if (!mService.isAvailable()) {
            showBluetoothTip(R.string.msg_bluetooth_is_not_available);
            return false;
        }
        if (config == null) {
            config = getSharedPreferences("calnoren_config", MODE_PRIVATE);
        }
        String address = config.getString("print_bluetooth_address", null);
        if (StringUtils.isEmpty(address) || AppCache.isDisableAutoPrint()) {
            showBluetoothTip(R.string.msg_mess_buleaddress);
            return false;
        }
        return true;
    }

    private void showBluetoothTip(int resId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(MoveBillActivity.this);
        builder.setMessage(resId);
        // Confirming or dismissing the tip both call finish, so a failed print check always ends
        // the screen.
        builder.setPositiveButton(R.string.text_sure,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
        AlertDialog alertDialog = builder.create();
        if (this.isFinishing()) {
            return;
        }
        alertDialog.show();
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
    }

    private void updateCloudState() {
        // Local bills show "submit". Summary bills show the send-to-cloud label when either
        // selected warehouse is a cloud warehouse, and "approve" otherwise.
        if (!isBillSummary()) {
            tvGoSave.setText(R.string.text_submit);
        } else if (warehouseDao.isWarehouseCloud(getOutWarehouseId()) || warehouseDao.isWarehouseCloud(getInWarehouseId())) {
            tvGoSave.setText("发送云仓");
        } else {
            tvGoSave.setText(R.string.text_audioing);
        }
    }

    /**
     * Opened on first use in isPrintAvailable.
     */
    private SharedPreferences config;

    /**
     * 发送到云仓
     *
     * @param moveBill
     */
    private void synchMoveBill(MoveBill moveBill) {

        // Marks the bill with delivery type 2 and sends only its server id as a parameter, with
        // the bill object as the final argument. Success shows the server message and closes;
        // failures go through uploadBillFail.
        Api.ACTION action = Api.ACTION.SYNCMOVEBILL;
        moveBill.setDeliveryType(2);
        final MoveBill finalBill = moveBill;
        Map<String, String> params = new TreeMap<String, String>();
        params.put("id", String.valueOf(moveBill.getId()));
        if (moveBill.getDetails() != null) {
            for (MoveBillDetail item : moveBill.getDetails()) {
                if (StringUtils.isNotEmpty(item.getSpecifyDateOpt()) && item.getSpecifyDateOpt().equals("最新")) {
                    item.setAcceptAdjust(null);
                    item.setSpecifyDateValue(null);
                }
            }
        }
        moveBill.setSeq();
        HttpUtils.post(action, params, new AbstractResult(MainApplication.getContext()) {
            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
            }

            @Override
            public void onFailure(Call call, Exception e) {
                String msg = getString(R.string.msg_request_iserr2);
                showToast(msg);
            }

            @Override
            public void onAfter() {
                dismissProgressDialog();
            }

            @Override
            public void onResponse(ResultRsp rsp) {
                String info = rsp.getInfo();
                if (!rsp.isResult()) {
                    uploadBillFail(rsp.getErrCode(), rsp);
                    return;
                }
                showToast(info);
                finish();
            }
        }, null, false, finalBill);
    }

    /**
     * 单据审核<br>
     *
     * @param moveBill
     */
    private void approve(final MoveBill moveBill) {

        // Approval needs a network connection and sends the server id with the bill object as the
        // final argument. On rejection the error is handled and stock marks are refreshed; on
        // success the server message is shown and the screen closes.
        if (!Utils.checkNetWork(this)) {
            showToast("网络异常，请稍后重试");
            return;
        }
        Api.ACTION action = Api.ACTION.APPROVEMOVEBILL;
        final MoveBill finalBill = moveBill;
        Map<String, String> params = new TreeMap<String, String>();
        params.put("id", String.valueOf(moveBill.getId()));
        if (moveBill.getDetails() != null) {
            for (MoveBillDetail item : moveBill.getDetails()) {
                if (StringUtils.isNotEmpty(item.getSpecifyDateOpt()) && item
                        .getSpecifyDateOpt().equals("最新")) {
                    item.setAcceptAdjust(null);
                    item.setSpecifyDateValue(null);
                }
            }
        }

        HttpUtils.post(action, params, new AbstractResult(MainApplication.getContext()) {
            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                showProgressDialog();
            }

            @Override
            public void onFailure(Call call, Exception e) {
                String msg = getString(R.string.msg_request_iserr2);
                showToast(msg);
            }

            @Override
            public void onAfter() {
                dismissProgressDialog();
            }

            @Override
            public void onResponse(ResultRsp rsp) {
                String info = rsp.getInfo();
                if (!rsp.isResult()) {
                    uploadBillFail(rsp.getErrCode(), rsp);
                    preCheckStock();
                    return;
                }
                showToast(info);
                finish();
            }
        }, null, false, finalBill);
    }

}

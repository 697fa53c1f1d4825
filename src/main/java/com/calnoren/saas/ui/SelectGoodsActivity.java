/*
 * Hosts up to three goods-selection screens for one bill in a single container and passes the bill
 * context from the launching intent to them through getters. onCreate reads the intent extras,
 * then initFragment fills slot 0 with a catalog fragment chosen by bill type. It fills slot 1
 * (order goods) and slot 2 (present goods) only when the matching intent flags are true, and it
 * reuses any fragment the fragment manager already holds under its class-name tag. changeFragment
 * switches the visible slot by hide/show, and setCurFragmentStatus tells the visible BaseFragment
 * when it is shown or hidden; onResume and onPause also call it.
 */
package com.calnoren.saas.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.calnoren.saas.R;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.base.BaseFragment;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.commons.EditionFunctionManager;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.dao.DaoSession;
import com.calnoren.saas.dao.GoodsDao;

public class SelectGoodsActivity extends BaseActivity {


    /**
     * Index into fragments of the slot now shown; initFragment resets it to 0, and
     * setCurFragmentStatus and onBackPressed read it.
     */
    private int currentFragmentIdx;
    /**
     * Slot 0 is catalog selection, slot 1 order goods, slot 2 present goods; slots 1 and 2 stay
     * null unless their intent flag is true, so changeFragment(1) or (2) needs that flag.
     */
    private Fragment[] fragments = null;

    /**
     * Set only when billType is outside the five types listed in initFragment; it stays null
     * otherwise, and initFragment uses that to decide whether a restored fragment may be cast to
     * this type.
     */
    private CatalogGoodsSelectFragment selectGoodsFragment;
    private OrderGoodsFragment orderGoodsFragment;
    private PresentGoodsFragment presentGoodsFragment;

    private String searchTextFromParent;
    private String billCatalog;
    /**
     * Stays -1 when the intent carries no "billType", which matches none of the five listed types
     * and so selects the plain CatalogGoodsSelectFragment.
     */
    private int billType = -1;
    private Long warehouseId;
    // 选择商品页面的来源，默认为空，由进入页面时的 intent 参数赋值
    private String from;
    /**
     * Read from the "preOrderJson" boolean extra; when true, initFragment fills slot 1.
     */
    private boolean existPreOrderStockData;
    private Long consumerId;
    private String json;
    private Long mOrderBillId;
    //入库仓库
    private Long inWarehouseId;
    //退货仓库
    private Long outWarehouseId;
    private boolean existPresentGoods; //是否是订单单据并且存在赠品，
    public static final int REQUEST_MODIFY_INVENTORY_CODE = 1001;

    private boolean is_multiple_select_good = true; //是否支持同时选择多个商品 true--支持多个   false--只能选一个商品

    private DaoSession daoSession;
    private GoodsDao goodsDao;

    private Long settleConsumerId;//操作单据中的客户 销售退货/订单退货操作中的转单后客户

    @Override
    @SuppressWarnings("static-access")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_goods_frame);
        initDao();
        this.from = getIntent().getStringExtra("from");
        this.searchTextFromParent = getIntent().getStringExtra("searchText");
        // Defaults differ by extra: warehouseId falls back to -1, while orderBillId, inWarehouseId
        // and outWarehouseId fall back to 0.
        this.warehouseId = getIntent().getLongExtra("warehouseId", -1);
        this.billCatalog = getIntent().getStringExtra("billCatalog");
        this.json = getIntent().getStringExtra("json");
        this.billType = getIntent().getIntExtra("billType", -1);
        this.mOrderBillId = getIntent().getLongExtra("orderBillId", 0);
        this.existPreOrderStockData = getIntent().getBooleanExtra("preOrderJson", false);
        this.existPresentGoods = getIntent().getBooleanExtra("existPresentGoods", false);
        this.inWarehouseId = getIntent().getLongExtra("inWarehouseId", 0);
        this.outWarehouseId = getIntent().getLongExtra("outWarehouseId", 0);
        this.is_multiple_select_good = getIntent().getBooleanExtra("is_multiple_select_good", true);
        String consumerIdS = getIntent().getStringExtra("consumerId");

        // consumerId arrives as a string and stays null when absent; a non-numeric string makes
        // Long.parseLong throw NumberFormatException.
        if (consumerIdS != null) {
            this.consumerId = Long.parseLong(consumerIdS);
        }

        settleConsumerId = Utils.parseLong(getIntent().getStringExtra("settleConsumerId"));

        // Runs last because it reads billType, the two boolean flags and mOrderBillId set above.
        initFragment();

    }

    /**
     * 根据单据类型创建商品选择页面，并按需准备订单商品和赠品页面
     */
    private void initFragment() {

        fragments = new Fragment[3];
        // For these five bill types slot 0 comes from EditionFunctionManager; any other type gets
        // a plain CatalogGoodsSelectFragment that the activity keeps a typed reference to.
        if (Constants.BillType.NORMAL.getValue() == billType
                || Constants.BillType.ORDER.getValue() == billType
                || Constants.BillType.REJECTED.getValue() == billType
                || Constants.BillType.REJECTED_ORDER.getValue() == billType
                || Constants.BillType.PUSH.getValue() == billType) {
            fragments[0] = EditionFunctionManager.getCatalogGoodsFragment();
        } else {
            selectGoodsFragment = new CatalogGoodsSelectFragment();
            fragments[0] = selectGoodsFragment;
        }

        // After recreation the manager may already hold a fragment under this class-name tag;
        // reusing it keeps a second copy out of the container.
        Fragment restored = getSupportFragmentManager()
                .findFragmentByTag(fragments[0].getClass().getName());
        if (restored != null) {
            fragments[0] = restored;
            // Casts only on the typed branch, where the tag was built from
            // CatalogGoodsSelectFragment.
            if (selectGoodsFragment != null) {
                selectGoodsFragment = (CatalogGoodsSelectFragment) restored;
            }
        }

        currentFragmentIdx = 0;
        FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
        // A restored fragment is already added, so only a new one goes into the container.
        if (!fragments[currentFragmentIdx].isAdded()) {
            tr.add(
                    R.id.fragment_container,
                    fragments[currentFragmentIdx],
                    fragments[currentFragmentIdx].getClass().getName()
            );
        }
        // Restored order or present fragments may still be showing after recreation; hiding them
        // leaves slot 0 as the only visible screen, matching the reset index.
        for (String tag : new String[]{OrderGoodsFragment.class.getName(), PresentGoodsFragment.class.getName()}) {
            Fragment other = getSupportFragmentManager().findFragmentByTag(tag);
            if (other != null) {
                tr.hide(other);
            }
        }
        tr.show(fragments[currentFragmentIdx]).commit();

        if (existPreOrderStockData) {
            orderGoodsFragment = (OrderGoodsFragment) getSupportFragmentManager()
                    .findFragmentByTag(OrderGoodsFragment.class.getName());
            if (orderGoodsFragment == null) {
                orderGoodsFragment = new OrderGoodsFragment();
            }
            // Applied to restored instances too, so the fragment always gets the current order
            // bill id.
            orderGoodsFragment.setOrderBillId(mOrderBillId);
            fragments[1] = orderGoodsFragment;
        }

        if (existPresentGoods) {
            presentGoodsFragment = (PresentGoodsFragment) getSupportFragmentManager()
                    .findFragmentByTag(PresentGoodsFragment.class.getName());
            if (presentGoodsFragment == null) {
                presentGoodsFragment = new PresentGoodsFragment();
            }
            fragments[2] = presentGoodsFragment;
        }
        setCurFragmentStatus(true);
    }

    public void changeFragment(int idx) {

        // Choosing the slot already shown does nothing, so there is no extra transaction and no
        // status callback.
        if (currentFragmentIdx != idx) {
            // The old fragment is told it is hidden before the index moves, and the new one is
            // told it is visible after.
            setCurFragmentStatus(false);
            FragmentTransaction tr = getSupportFragmentManager()
                    .beginTransaction();
            tr.hide(fragments[currentFragmentIdx]);
            // A slot is added only the first time it is shown, under its class-name tag so
            // initFragment can find it after recreation.
            if (fragments[idx].isAdded() == false) {
                tr.add(R.id.fragment_container, fragments[idx],
                        fragments[idx].getClass().getName());
            }
            currentFragmentIdx = idx;
            tr.show(fragments[currentFragmentIdx]).commit();
            setCurFragmentStatus(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setCurFragmentStatus(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        setCurFragmentStatus(false);
    }

    private void setCurFragmentStatus(boolean isshow) {
        @SuppressWarnings("null")
        Fragment fragment = fragments[currentFragmentIdx];
        // Fragments that are not BaseFragment receive no show or hide calls.
        if (!(fragment instanceof BaseFragment)) return;
        if (isshow) {
            ((BaseFragment) fragment).setVisiable();
        } else {
            ((BaseFragment) fragment).sethide();
        }
    }

    public boolean isExistPresentGoods() {
        return existPresentGoods;
    }

    private void initDao() {
        daoSession = DaoSessionUtil.getDaoSession();
        goodsDao = daoSession.getGoodsDao();
    }

    public GoodsDao getGoodsDao() {
        return goodsDao;
    }

    @Override
    public void onBackPressed() {
        // Back on slot 1 or 2 returns to slot 0, and only back on slot 0 closes the activity.
        if (currentFragmentIdx != 0) {
            changeFragment(0);
        } else {
            finish();
        }
    }


    public String getSearchTextFromParent() {
        return searchTextFromParent;
    }

    public String getBillCatalog() {
        return billCatalog;
    }

    public String getJson() {
        return json;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public int getBillType() {
        return billType;
    }

    public Long getWarehouseId() {
        return warehouseId;
    }

    public boolean isExistPreOrderStockData() {
        return existPreOrderStockData;
    }

    public Long getConsumerId() {
        return consumerId;
    }

    public Long getSettleConsumerId() {
        return settleConsumerId;
    }

    public Long getInWarehouseId() {
        return inWarehouseId;
    }

    public Long getOutWarehouseId() {
        return outWarehouseId;
    }

    public boolean is_multiple_select_good() {
        return is_multiple_select_good;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}

/*
 * Shows one goods record in an editable form and saves it back to the server and the local
 * database. onCreate binds the views and the picker services. With an "id" extra, initGood loads
 * the record from the server, or failing that from GoodsDao, and setGoodInfo fills the form and
 * attaches the focus and text listeners last, so its own setText calls do not fire them. Focus
 * changes auto-fill prices and recompute them from the unit factors, while one shared TextWatcher
 * rolls back invalid input. save validates the form, then chains a barcode check, a confirm
 * dialog, the picture upload, the goods post and the local insert.
 */
package com.calnoren.saas.ui;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;

import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.CommonHandler;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.commons.DialogUtils;
import com.calnoren.saas.commons.EditInputFilter;
import com.calnoren.saas.commons.JsonUtils;
import com.calnoren.saas.commons.KeyBoardUtils;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.MyHandler;
import com.calnoren.saas.commons.PinYin2Abbreviation;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.ViewUtils;
import com.calnoren.saas.commons.camera.CameraHelper;
import com.calnoren.saas.commons.okhttp.AbstractResult;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.dao.DaoSession;
import com.calnoren.saas.dao.GoodsDao;
import com.calnoren.saas.mvp.goodfiles.ViewGoodsFilesInterface;
import com.calnoren.saas.mvp.goodfiles.components.PicGroupBar;
import com.calnoren.saas.pojo.DataTemp;
import com.calnoren.saas.pojo.server.Brand;
import com.calnoren.saas.pojo.server.Dict;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.pojo.server.GoodsType;
import com.calnoren.saas.pojo.server.TreeNode;
import com.calnoren.saas.right.RightManger;
import com.calnoren.saas.right.annotation.ButtonRight;
import com.calnoren.saas.service.BrandService;
import com.calnoren.saas.service.CommonService;
import com.calnoren.saas.service.CommonService.ValueInputType;
import com.calnoren.saas.service.DictService;
import com.calnoren.saas.service.GoodsTypeService;
import com.calnoren.saas.view.ModifyGoodsItemHelper;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品档案
 */
public class ViewGoodsFilesActivity extends BaseActivity implements OnFocusChangeListener, ViewGoodsFilesInterface {

    /**
     * Marks the "id" extra as missing. onCreate, save and inertSqlite compare against it to tell a
     * new goods, whose id inertSqlite takes from the server reply, from an edit of an existing
     * one.
     */
    static final long    INVALID_ID = -9999L;
    private static final String        TAG                 = "ViewGoodsFilesActivity";

    @BindView(R.id.navbar_back_btn)
    View                               backUp;
    @BindView(R.id.scrollview)
    ScrollView                         scrollView;
    @BindView(R.id.et_name)
    EditText                           etName;
    @BindView(R.id.et_shortname)
    EditText                           etShortName;
    @BindView(R.id.et_articleNumber)
    EditText                           etArticleNumber;
    @BindView(R.id.ll_selecttype)
    View                               selectType;
    @BindView(R.id.ll_selectbrand)
    View                               selectBrand;
    @BindView(R.id.et_unitfactor)
    EditText                           etUnitFactor;
    @BindView(R.id.ll_baseunit)
    View                               baseUnit;
    @BindView(R.id.ll_pkgunit)
    View                               pkgUint;
    @BindView(R.id.tv_selecttype)
    TextView                           tvSelectType;
    @BindView(R.id.tv_selectbrand)
    TextView                           tvSelectBrand;
    @BindView(R.id.tv_baseunit)
    TextView                           tvBaseUnit;
    @BindView(R.id.tv_baseunit2)
    TextView                           tvBaseUnit2;
    @BindView(R.id.tv_pkgunit)
    TextView                           tvPkgUnit;
    @BindView(R.id.tv_midbaseunit)
    TextView                           tvMidbaseunit;
    @BindView(R.id.tv_baseprice)
    TextView                           tvBasePrice;
    @BindView(R.id.tv_pkgprice)
    TextView                           tvPkgPrice;
    @BindView(R.id.et_baseprice)
    EditText                           etBasePrice;
    @BindView(R.id.et_pkgprice)
    EditText                           etPkgPrice;
    @BindView(R.id.tv_basecode)
    EditText                           etBaseCode;
    @BindView(R.id.tv_pkgcode)
    EditText                           etPkgCode;
    @BindView(R.id.ly_root)
    View                               ly_root;
    /**
     * Id read from the intent. It stays null when the activity starts without extras, and
     * inertSqlite then copies the server-assigned id and createTime into the goods.
     * updateServiceGoodsImageToLocal also uses it to find the local row.
     */
    private Long                       id;
    /**
     * The record being edited. initGood sets it from the server or the local database. save
     * creates an empty Goods when it is still null and writes every form value into this same
     * object before posting it, so fields the form does not show keep their loaded values.
     */
    private Goods                      mGoods;

    /**
     * Holds the picture list. Entries are either Strings (pictures already stored, as loaded in
     * setGoodInfo) or Files (new pictures not yet uploaded). checkImgChange, addGoods and
     * onActivityResult all branch on that type, and list position maps to picture slots 1 to 3.
     */
    private PicGroupBar                picGroupBar;
    /**
     * Last price or factor view that gained focus, recorded in computePrice. save replays a focus
     * loss on it, so the recomputation that normally runs when the user leaves the field still
     * happens before the field values are read.
     */
    private View                       currFocusView;

    private DaoSession                 daoSession;
    private GoodsDao                   goodsDao;

    private BrandService               brandService;
    private DictService                dictService;
    private GoodsTypeService           goodsTypeService;
    @BindView(R.id.ll_specifications)
    LinearLayout                       llSpecifications;

    @BindView(R.id.ll_specificationsshow)
    LinearLayout                       llSpecificationsShow;
    /**
     * One helper per sub-goods panel, created in setGoodInfo; it stays null for goods without
     * sub-goods. The unit pickers push new unit names into every helper, and save asks each one to
     * validate and then to build its sub-goods.
     */
    private List<ModifyGoodsItemHelper>       modifyGoodsItemHelperList = null;
    /**
     * Sub-goods helper set through setCurrModifyGoodsHelper. onActivityResult hands it barcodes
     * that come back with result code 161.
     */
    public ModifyGoodsItemHelper       mCurrModifyHelper         = null;
    @BindView(R.id.ll_midunit)
    LinearLayout                       llMidunit;
    @BindView(R.id.et_midprice)
    EditText                           etMidprice;
    @BindView(R.id.tv_midprice)
    TextView                           tvMidprice;
    @BindView(R.id.et_midunitfactor)
    EditText                           etMidunitfactor;
    @BindView(R.id.tv_midunit)
    TextView                           tvMidunit;

    @BindView(R.id.tv_middle_jinjia)
    TextView                           tv_middle_jinjia;

    @BindView(R.id.tv_big_jinjia)
    TextView                           tv_big_jinjia;

    @BindView(R.id.tv_base_jinjia)
    TextView                           tv_base_jinjia;

    @BindView(R.id.lly_base_jinjia)
    View                               lly_base_jinjia;

    @BindView(R.id.lly_big_jinjia)
    View                               lly_big_jinjia;

    @BindView(R.id.lly_middle_jinjia)
    View                               lly_middle_jinjia;

    @BindView(R.id.et_midcode)
    EditText                           etMidCode;

    @BindView(R.id.iv_pkgcode)
    ImageView                          ivPkgcode;
    @BindView(R.id.iv_midcode)
    ImageView                          ivMidcode;

    /**
     * Installed by initUnitViewInModify on the factor fields and unit pickers of goods that
     * already have bill records. setOnClickListener replaces the click handler ButterKnife bound
     * to the same picker view, so the picker no longer opens and this toast shows instead.
     */
    OnClickListener                    noModUnitListner          = new OnClickListener()
                                                                 {
                                                                     @Override
                                                                     public void onClick( View arg0 ) {
                                                                         Toast.makeText(ViewGoodsFilesActivity.this, getString(R.string.msg_check_billInModGood), Toast.LENGTH_SHORT)
                                                                              .show();
                                                                     }
                                                                 };

    /**
     * The layout is set before super.onCreate runs and before ButterKnife.bind, which needs it to
     * find the bound views. The brand, dict and type services are created and their dialogs
     * initialised before any data load, because the picker click handlers below use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setmNameForMobclickAgent("商品档案详情");
        setContentView(R.layout.activity_view_goods_files);
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        initDao();

        brandService = new BrandService(this);
        brandService.initSelectBrandDialog();

        dictService = new DictService(this);
        // The name is capped at 64 characters; initView caps the barcodes and the article number
        // at 32.
        etName.setFilters(new InputFilter[] { new InputFilter.LengthFilter(64) });
        goodsTypeService = new GoodsTypeService(this);
        goodsTypeService.initSelectGoodsTypeDialog();
        initView();

        // The purchase-price rows are shown only when the company config's basepurchaseright is
        // non-zero. setGoodInfo repeats the same check after loading.
        if (AppCache.getInstance().getCompanyConfig().getBasepurchaseright() == 0)   //基本采购价查看权限
        {
            lly_base_jinjia.setVisibility(View.GONE);
            lly_big_jinjia.setVisibility(View.GONE);
            lly_middle_jinjia.setVisibility(View.GONE);

        }
        else {
            lly_base_jinjia.setVisibility(View.VISIBLE);
            lly_big_jinjia.setVisibility(View.VISIBLE);
            lly_middle_jinjia.setVisibility(View.VISIBLE);
        }

        // With an id extra the record loads asynchronously, and setGoodInfo attaches the listeners
        // once the fields are filled. Without extras the form starts empty and the listeners go on
        // at once. Extras without an "id" entry lead to neither call.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            id = bundle.getLong("id", INVALID_ID);
            if (INVALID_ID != id) {
                initGood(id);
            }
        } else {
            addListener();
        }

        // Runs after initView has made rightBtn visible as the save button, which getRight_add
        // hands out.
        RightManger.getInstance(this).loadRight(this);
    }

    /**
     * Returns the navigation bar's right button, which initView relabels as the save button; the
     * ButtonRight annotation attaches the two ids to this getter.
     */
    @ButtonRight(id = "247", rightId = "58")
    public View getRight_add() {
        return rightBtn;
    }

    /**
     * Registers the activity as focus listener on all sale-price, unit-factor and purchase-price
     * fields: gaining focus runs computePrice and losing it runs computePriceInUnifactor. The
     * input-checking watcher always goes on the purchase and factor fields, and on the sale-price
     * fields only when CommonService.isPrePriceRateConfig is true.
     */
    private void addListener() {

        etBasePrice.setOnFocusChangeListener(this);
        etPkgPrice.setOnFocusChangeListener(this);
        etMidprice.setOnFocusChangeListener(this);
        etMidunitfactor.setOnFocusChangeListener(this);
        etUnitFactor.setOnFocusChangeListener(this);

        tv_base_jinjia.setOnFocusChangeListener(this);
        tv_big_jinjia.setOnFocusChangeListener(this);
        tv_middle_jinjia.setOnFocusChangeListener(this);
        if (CommonService.isPrePriceRateConfig()) {
            addComputeListener();
        }
        addComputeListenerOnPurchase();

    }

    /**
     * Attaches the one shared priceComputeWatcher to the factor and purchase fields.
     * removeComputeListenerOnPurchase detaches the same instance by reference, so the two methods
     * must name the same fields.
     */
    private void addComputeListenerOnPurchase() {
        etMidunitfactor.addTextChangedListener(priceComputeWatcher);
        etUnitFactor.addTextChangedListener(priceComputeWatcher);
        tv_base_jinjia.addTextChangedListener(priceComputeWatcher);
        tv_middle_jinjia.addTextChangedListener(priceComputeWatcher);
        tv_big_jinjia.addTextChangedListener(priceComputeWatcher);
    }

    /**
     * Sale-price counterpart of addComputeListenerOnPurchase, paired with removeComputeListener.
     */
    private void addComputeListener() {
        etBasePrice.addTextChangedListener(priceComputeWatcher);
        etMidprice.addTextChangedListener(priceComputeWatcher);
        etPkgPrice.addTextChangedListener(priceComputeWatcher);
    }

    /**
     * Runs after setGoodInfo. When hasBillRecord is 1, both unit factors become read-only and the
     * three unit pickers get noModUnitListner, so the units and factors of goods already used in
     * bills cannot be changed here. Any other value leaves the views as they are.
     */
    private void initUnitViewInModify() {
        if (mGoods == null) {
            return;
        }
        Integer hasBillRecord = mGoods.getHasBillRecord();
        if (hasBillRecord == 1) {//不可修改
            //编辑框
            ViewUtils.setEditTextReadOnly(etUnitFactor, true);
            ViewUtils.setEditTextReadOnly(etMidunitfactor, true);
            etUnitFactor.setOnClickListener(noModUnitListner);
            etMidunitfactor.setOnClickListener(noModUnitListner);
            //单位
            baseUnit.setOnClickListener(noModUnitListner);
            pkgUint.setOnClickListener(noModUnitListner);
            llMidunit.setOnClickListener(noModUnitListner);
        }
    }

    /**
     * Copies a loaded goods into the form. Empty picture slots are skipped, so picGroupBar
     * positions are compacted: with picture1 empty and picture2 set the list has one entry, which
     * addGoods later writes back as picture1. Tags on the type, brand and unit labels hold the ids
     * that save reads back.
     */
    private void setGoodInfo(final Goods goods) {
        if (null == goods) {
            return;
        }

        List<Object> files = new ArrayList<>();
        if (!TextUtils.isEmpty(goods.getPicture1())) {
            files.add(goods.getPicture1());
        }
        if (!TextUtils.isEmpty(goods.getPicture2())) {
            files.add(goods.getPicture2());
        }
        if (!TextUtils.isEmpty(goods.getPicture3())) {
            files.add(goods.getPicture3());
        }
        picGroupBar.setFiles(files);
        etName.setText(goods.getName());
        etShortName.setText(goods.getShortName());
        // A type is shown only when it has a non-null, non-zero id. Otherwise the label keeps no
        // tag, and save refuses to proceed until a type is picked.
        if (null != goods.getType() && null != goods.getType().getId() && !goods.getType().getId().equals(0L)) {
            tvSelectType.setText(goods.getType().getName());
            tvSelectType.setTag(goods.getType().getId());
        }
        // Brand id 0 counts as no brand. A brand whose state is 1 is shown with the brand_not_used
        // text in grey but keeps its id as tag, so saving keeps that brand. Picking a brand in
        // selectBrand turns the text black again.
        if (null != goods.getBrand() && !Long.valueOf(0L).equals(goods.getBrand().getId())) {
            Brand brand = goods.getBrand();
            //检查品牌设置停用的状态
            if (Byte.valueOf("1").equals(brand.getState())) {
                tvSelectBrand.setText(getResources().getString(R.string.brand_not_used, brand.getName()));
                tvSelectBrand.setTextColor(getResources().getColor(R.color.color_80848F));
            } else {
                tvSelectBrand.setText(goods.getBrand().getName());
                tvSelectBrand.setTextColor(getResources().getColor(R.color.black));
            }
            tvSelectBrand.setTag(goods.getBrand().getId());
        }
        // The base unit name is also copied into tvBaseUnit2 and tvMidbaseunit, the other labels
        // that show the base unit, and into the base price caption.
        if (StringUtils.isNotEmpty(goods.getBaseUnitId())) {
            tvBaseUnit.setText(goods.getBaseUnitName());
            tvBaseUnit.setTag(goods.getBaseUnitId());
            tvBasePrice.setText(getBaseContext().getString(R.string.text_goods_priceunit) + goods.getBaseUnitName());
            tvBaseUnit2.setText(goods.getBaseUnitName());
            tvMidbaseunit.setText(goods.getBaseUnitName());
        }
        if (null != goods.getPkgUnitId()) {
            tvPkgUnit.setText(goods.getPkgUnitName());
            tvPkgUnit.setTag(goods.getPkgUnitId());
            tvPkgPrice.setText(getBaseContext().getString(R.string.text_goods_priceunit) + goods.getPkgUnitName());
        }
        if (null != goods.getMidUnitId()) {
            tvMidunit.setText(goods.getMidUnitName());
            tvMidunit.setTag(goods.getMidUnitId());
            tvMidprice.setText(getBaseContext().getString(R.string.text_goods_priceunit) + goods.getMidUnitName());
        }

        // Purchase prices are written through string concatenation, while the wholesale prices
        // below go through Utils.formatDouble, so the two display formats can differ.
        if (null != goods.getBasePurchase()) {
            tv_base_jinjia.setText("" + goods.getBasePurchase());
        }

        if (null != goods.getPkgPurchase()) {
            tv_big_jinjia.setText("" + goods.getPkgPurchase());
        }
        if (null != goods.getMidPurchase()) {
            tv_middle_jinjia.setText("" + goods.getMidPurchase());
        }

        if (AppCache.getInstance().getCompanyConfig().getBasepurchaseright() == 0)   //基本采购价查看权限
        {
            lly_base_jinjia.setVisibility(View.GONE);
            lly_big_jinjia.setVisibility(View.GONE);
            lly_middle_jinjia.setVisibility(View.GONE);

        }
        else {
            lly_base_jinjia.setVisibility(View.VISIBLE);
            lly_big_jinjia.setVisibility(View.VISIBLE);
            lly_middle_jinjia.setVisibility(View.VISIBLE);
        }

        if (null != goods.getBaseBarcode()) {
            etBaseCode.setText(goods.getBaseBarcode());
        }
        if (null != goods.getPkgBarcode()) {
            etPkgCode.setText(goods.getPkgBarcode());
        }
        if (null != goods.getMidBarcode()) {
            etMidCode.setText(goods.getMidBarcode());
        }

        // A factor of 0 is treated like a missing one and leaves the field empty. save then
        // reports an error if the matching unit is still set.
        if (null != goods.getUnitFactor() && goods.getUnitFactor() != 0) {
            etUnitFactor.setText(Utils.formatDouble(goods.getUnitFactor()));
        }
        if (null != goods.getMidUnitFactor() && goods.getMidUnitFactor() != 0) {
            etMidunitfactor.setText(Utils.formatDouble(goods.getMidUnitFactor()));
        }
        if (null != goods.getPkgWholesale()) {
            etPkgPrice.setText(Utils.formatDouble(goods.getPkgWholesale()));
        }
        if (null != goods.getBaseWholesale()) {
            etBasePrice.setText(Utils.formatDouble(goods.getBaseWholesale()));
        }
        if (null != goods.getMidWholesale()) {
            etMidprice.setText(Utils.formatDouble(goods.getMidWholesale()));
        }
        if (null != goods.getArticleNumber()) {
            etArticleNumber.setText(goods.getArticleNumber());
        }
        // parentState 1 shows the spec section and builds one panel for each sub-goods row in the
        // local database. With no sub-goods the listeners are attached and the method returns
        // early.
        if (null != goods.getParentState() && goods.getParentState().equals(1)) {
            llSpecificationsShow.setVisibility(View.VISIBLE);
            llSpecifications.setVisibility(View.VISIBLE);
            // Sub-goods come from the local database, not from the server reply, and are appended
            // to whatever sub list the goods already carries.
            List<Goods> subGoods = goodsDao.getSubGoods(goods.getId());
            if (subGoods == null || subGoods.size() == 0) {
                addListener();
                return;
            }
            if (goods.getSubList() == null) {
                goods.setSubList(new ArrayList<Goods>());
            }
            goods.getSubList().addAll(subGoods);
            modifyGoodsItemHelperList = new ArrayList<>(goods.getSubList().size());
            for( Goods goods2 : goods.getSubList() ) {
                // Each panel is inflated without a parent and added to llSpecificationsShow below.
                // The helper receives the activity as its callback interface, the panel view and
                // both factor fields, and the header toggle gets the panel's body and arrow.
                View view = LayoutInflater.from(this)
                                          .inflate(R.layout.sub_layout_goods, null);
                View lay_sub_goods_tyoe = view.findViewById(R.id.lay_sub_goods_tyoe);
                View lay_sub_goods = view.findViewById(R.id.lay_sub_goods);
                TextView tv_sub_good_name = (TextView) view.findViewById(R.id.tv_sub_good_name);

                ModifyGoodsItemHelper mModifyGoodsItemHelper = new ModifyGoodsItemHelper(this, goods2, this, view, etMidunitfactor, etUnitFactor);

                modifyGoodsItemHelperList.add(mModifyGoodsItemHelper);
                ImageView iv_arrow = (ImageView) view.findViewById(R.id.iv_arrow);
                lay_sub_goods_tyoe.setOnClickListener(new IOnClickListener(iv_arrow, lay_sub_goods, view));
                tv_sub_good_name.setText(goods2.getName());

                llSpecificationsShow.addView(view);
            }
        }
        // Listeners are attached only after every setText above, so filling the form runs neither
        // the watcher nor the price recomputation.
        addListener();
    }

    /**
     * Reads the local copy of the goods by id through GoodsDao.
     */
    private Goods getGoodByLocal(Long goodId) {
        return goodsDao.load(goodId);
    }

    /**
     * Shows the progress dialog and asks CommonService for the goods. The handler uses the local
     * row when the reply is not GETGOODSBYID_OK or carries no object; on a server hit the server's
     * picture paths are first copied into the local row. setGoodInfo must run before
     * initUnitViewInModify, which locks views that setGoodInfo has just filled. If neither source
     * has the record, mGoods is null and both return early.
     */
    private void initGood(final Long goodId) {
        showProgressDialog();
        CommonService.getInstance()
                     .getGoodsById(goodId.toString(), new CommonHandler() {
                         @Override
                         public void handleMessage(Message msg) {
                             if (msg.what != CommonService.GETGOODSBYID_OK) {
                                 mGoods = getGoodByLocal(goodId);
                             } else {
                                 if (msg.obj == null) {
                                     mGoods = getGoodByLocal(goodId);
                                 } else {
                                     mGoods = (Goods) msg.obj;
                                     updateServiceGoodsImageToLocal(mGoods);
                                 }
                             }
                             setGoodInfo(mGoods);
                             // Drops any further queued copy of the same message from this
                             // handler.
                             removeMessages(msg.what, msg.obj);
                             dismissProgressDialog();
                             initUnitViewInModify();
                         }
                     });
    }

    /**
     * Only the three picture fields are copied from the server goods into the local row found by
     * the activity's id; the other local fields stay as they were. Nothing is written when the
     * local row or the server goods is missing.
     */
    private void updateServiceGoodsImageToLocal( Goods serverGoods ) {
        Goods goods = getGoodByLocal(id);
        if (goods == null) {
            return;
        }
        if (serverGoods == null) {
            return;
        }
        goods.setPicture1(serverGoods.getPicture1());
        goods.setPicture2(serverGoods.getPicture2());
        goods.setPicture3(serverGoods.getPicture3());

        goodsDao.update(goods);
    }

    /**
     * Blocks a price field until its unit label has text. With an empty label the field cannot
     * take focus, and a tap shows the choose-a-unit toast and closes the keyboard. Once the label
     * has text, focus is allowed again and the tap listener is removed.
     */
    private void updateViewState(EditText et, TextView tv) {
        if (StringUtils.isEmpty(tv.getText()
                                  .toString())) {
            et.setFocusable(false);
            et.setFocusableInTouchMode(false);
            et.setOnClickListener(new ETViewOnClickListener());
        } else {
            et.setFocusable(true);
            et.setFocusableInTouchMode(true);
            et.setOnClickListener(null);
        }
    }

    private class ETViewOnClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            showToast("请先选择单位");
            KeyBoardUtils.closeKeybord(v, ViewGoodsFilesActivity.this);
        }
    }

    /**
     * The DAO comes from the shared session; initDao runs in onCreate before anything reads
     * goodsDao.
     */
    private void initDao() {
        daoSession = DaoSessionUtil.getDaoSession();
        goodsDao = daoSession.getGoodsDao();
    }

    /**
     * Turns the navigation bar's right button into the save button and hides the more button. One
     * EditInputFilter array is shared by the sale-price and factor fields. The barcodes and the
     * article number are capped at 32 characters, and the package factor and package price get a
     * numeric raw input type.
     */
    private void initView() {
        setNavTitle(R.string.text_goods_doc);
        picGroupBar = (PicGroupBar) findViewById(R.id.picgroup);
        backUp.setVisibility(View.VISIBLE);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setText(R.string.text_save);
        rightMore.setVisibility(View.GONE);

        etUnitFactor.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        etPkgPrice.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        InputFilter[] filters = new InputFilter[] { new EditInputFilter() };
        etBasePrice.setFilters(filters);
        etPkgPrice.setFilters(filters);
        etUnitFactor.setFilters(filters);
        etBaseCode.setFilters(new InputFilter[] { new InputFilter.LengthFilter(32) });
        etMidCode.setFilters(new InputFilter[] { new InputFilter.LengthFilter(32) });
        etPkgCode.setFilters(new InputFilter[] { new InputFilter.LengthFilter(32) });

        etMidunitfactor.setFilters(filters);
        etMidprice.setFilters(filters);
        etArticleNumber.setFilters(new InputFilter[] { new InputFilter.LengthFilter(32) });

    }

    @OnClick(R.id.navbar_back_btn)
    public void goBack() {
        finishthis();
    }

    /**
     * Leaves the screen with the slide-out animation. Only an existing record (mGoods with an id)
     * is checked for picture changes. If checkImgChange reports one, a non-cancelable dialog opens
     * with code 2, and its handler finishes the activity only when it receives what equal to 2.
     */
    private void finishthis() {
        if (mGoods != null && mGoods.getId() != null) {
            if (checkImgChange()) {
                ViewUtils.showDialog(ViewGoodsFilesActivity.this, "图片修改未保存，确认返回？", "", null,
                                     2, new MyHandler() {
                                         @Override
                                         public void onHandleMessage(Message msg) {
                                             if (msg.what == 2) {
                                                 finish();
                                                 overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                                             }
                                         }
                                     })
                         .setCancelable(false);
            } else {
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        } else {
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }

    /**
     * Rebuilds the stored picture list of mGoods the same way setGoodInfo does and compares it
     * with picGroupBar's current entries. Different lengths mean a change, and two empty lists
     * mean none. Otherwise, position by position, a File entry (a new picture) is a change, and so
     * is an entry that does not match the stored path. Example: stored [a, b] against [a, newFile]
     * reports a change at the second position.
     */
    private boolean checkImgChange() {
        List<String> imggoods = new ArrayList<String>();
        if (!TextUtils.isEmpty(mGoods.getPicture1())) {
            imggoods.add(mGoods.getPicture1());
        }
        if (!TextUtils.isEmpty(mGoods.getPicture2())) {
            imggoods.add(mGoods.getPicture2());
        }
        if (!TextUtils.isEmpty(mGoods.getPicture3())) {
            imggoods.add(mGoods.getPicture3());
        }

        if (imggoods.size() != picGroupBar.getFiles()
                                          .size()) {
            return true;
        } else {
            if (imggoods.size() == 0 && picGroupBar.getFiles()
                                                   .size() == 0) {
                return false;
            }
            for (int i = 0; i < imggoods.size(); i++) {
                Object object = picGroupBar.getFiles()
                                           .get(i);
                if (object instanceof File) {
                    return true;
                }
                if (object.toString() == imggoods.get(i)) {
                } else {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The system back key goes through the same unsaved-picture check as the toolbar back button.
     */
    @Override
    public void onBackPressed() {
        finishthis();
    }

    /**
     * Saving starts here. It first flushes pending recomputation on the focused main field and on
     * each sub-goods helper. It then checks the required fields, writes the form into the goods,
     * and validates units, factors, prices and barcodes, stopping at the first failing rule with a
     * toast. The goods is edited in place, so a failed validation can leave some of its fields
     * already overwritten.
     */
    @OnClick(R.id.navbar_more_btn)
    public void save() {
        UMonEventValue("goods_doc_save", 23);
        Goods goods;
        if (mGoods == null) {
            mGoods = new Goods();
            goods = mGoods;
        } else {
            goods = mGoods;

            if (null != id && INVALID_ID != id && null != goods.getParentState() && goods.getParentState()
                                                                                          .equals(1)) {
            }
        }
        // Replaying the focus loss runs computePriceInUnifactor for the field the user last
        // edited, just as leaving that field would.
        if (currFocusView != null) {
            onFocusChange(currFocusView, false);
        }
        if (modifyGoodsItemHelperList != null) {
            for( ModifyGoodsItemHelper tmphelper : modifyGoodsItemHelperList ) {
                if (tmphelper.getCurrFocusView() != null) {
                    tmphelper.onFocusChange(tmphelper.getCurrFocusView(), false);
                }
            }
        }
        // Type and base unit are checked through their labels' tags, which only the pickers and
        // setGoodInfo set, not through the label text.
        if (StringUtils.isEmpty(etName.getText())) {
            showToast(R.string.msg_goods_dia_name);
            return;
        }
        if (StringUtils.isEmpty(etShortName.getText())) {
            showToast(R.string.msg_goods_dia_shortname);
            return;
        }
        if (tvSelectType.getTag() == null) {
            showToast(R.string.msg_goods_dia_type);
            return;
        }
        if (tvBaseUnit.getTag() == null) {
            showToast(R.string.msg_goods_dia_baseunit);
            return;
        }

        // The article number is stored exactly as typed, including an empty string.
        if (etArticleNumber.getText() != null) {
            goods.setArticleNumber(etArticleNumber.getText()
                                                  .toString());
        } else {
            goods.setArticleNumber(null);
        }
        goods.setName(etName.getText()
                            .toString());
        goods.setShortName(etShortName.getText()
                                      .toString());
        // Type and brand objects are rebuilt from each label's tag (the id) and text. The type's
        // typeChain is filled in later from the server reply by inertSqlite.
        GoodsType goodsType = new GoodsType();
        goodsType.setId(Utils.parseLong(tvSelectType.getTag()
                                                    .toString()));
        goodsType.setName(tvSelectType.getText()
                                      .toString());
        goods.setType(goodsType);

        if (tvSelectBrand.getTag() != null) {
            Brand brand = new Brand();
            brand.setId(Utils.parseLong(tvSelectBrand.getTag()
                                                     .toString()));
            brand.setName(tvSelectBrand.getText()
                                       .toString());
            goods.setBrand(brand);
        } else {
            goods.setBrand(null);
        }
        goods.setBaseUnitId(tvBaseUnit.getTag()
                                      .toString());
        goods.setBaseUnitName(tvBaseUnit.getText()
                                        .toString());
        goods.setBaseWholesale(Utils.parseDouble(etBasePrice.getText()
                                                            .toString()));

        if (StringUtils.isNotEmpty(etBaseCode.getText())) {
            goods.setBaseBarcode(etBaseCode.getText()
                                           .toString());
        } else {
            goods.setBaseBarcode(null);
        }

        // The package unit counts only when its label has a tag and a factor is typed, and a
        // factor of 0 or less stops the save. Without both, every package field, including its
        // prices and specials, is cleared, so values from an earlier unit do not stay on the
        // goods.
        if (tvPkgUnit.getTag() != null && StringUtils.isNotEmpty(etUnitFactor.getText())) {
            if (Utils.parseDouble(etUnitFactor.getText()
                                              .toString()) <= 0) {
                showToast(R.string.msg_goods_dia_unitfactor3);
                return;
            } else {
                goods.setPkgUnitId(tvPkgUnit.getTag()
                                            .toString());
                goods.setPkgUnitName(tvPkgUnit.getText()
                                              .toString());
            }
        } else {
            goods.setPkgUnitId(null);
            goods.setPkgUnitName(null);
            goods.setUnitFactor(null);
            goods.setUnitFactorName(null);
            goods.setPkgRetail(null);
            goods.setPkgCheapest(null);
            goods.setPkgPurchase(null);
            goods.setPkgSpecials1(null);
            goods.setPkgSpecials2(null);
            goods.setPkgSpecials3(null);
        }
        // Same rule for the mid unit and all of its fields.
        if (tvMidunit.getTag() != null && StringUtils.isNotEmpty(etMidunitfactor.getText())) {
            if (Utils.parseDouble(etMidunitfactor.getText()
                                                 .toString()) <= 0) {
                showToast(R.string.msg_goods_dia_unitfactor3);
                return;
            } else {
                goods.setMidUnitId(tvMidunit.getTag()
                                            .toString());
                goods.setMidUnitName(tvMidunit.getText()
                                              .toString());
            }
        } else {
            goods.setMidUnitId(null);
            goods.setMidUnitName(null);
            goods.setMidUnitFactor(null);
            goods.setMidRetail(null);
            goods.setMidCheapest(null);
            goods.setMidPurchase(null);
            goods.setMidSpecials1(null);
            goods.setMidSpecials2(null);
            goods.setMidSpecials3(null);
        }
        // Builds the conversion text. Example: package unit "box", factor 12 and base unit
        // "bottle" give "1box=12bottle", with the number written by Utils.formatDouble. A mid unit
        // then overwrites it with its own "1pack=6bottle" form, and when both units exist the
        // block below rebuilds it as one chain.
        if (StringUtils.isNotEmpty(etUnitFactor.getText()) && StringUtils.isNotEmpty(tvPkgUnit.getText())) {
            goods.setUnitFactor(Utils.parseDouble(etUnitFactor.getText()
                                                              .toString()));
            goods.setUnitFactorName("1" + tvPkgUnit.getText()
                                                   .toString()
                                    + "="
                                    + Utils.formatDouble(goods.getUnitFactor())
                                    + tvBaseUnit.getText()
                                                .toString()
                                                .trim());
        }
        if (StringUtils.isNotEmpty(etMidunitfactor.getText()) && StringUtils.isNotEmpty(tvMidunit.getText())) {
            goods.setMidUnitFactor(Utils.parseDouble(etMidunitfactor.getText()
                                                                    .toString()));

            goods.setUnitFactorName("1" + tvMidunit.getText()
                                                   .toString()
                                    + "="
                                    + Utils.formatDouble(goods.getMidUnitFactor())
                                    + tvBaseUnit.getText()
                                                .toString()
                                                .trim());
        }
        // With both levels set, the package factor must be larger than the mid factor, and
        // Utils.isIntDiv must accept the pair. Example: factors 12 and 6 give the quotient 2,
        // divided to 4 decimals, and the text "1box=2pack=12bottle". Factors 6 and 12 fail the
        // first check with error_goods_bigmidunit.
        if (StringUtils.isNotEmpty(etMidunitfactor.getText()) && StringUtils.isNotEmpty(tvMidunit.getText()) && StringUtils.isNotEmpty(etUnitFactor.getText())
            && StringUtils.isNotEmpty(tvPkgUnit.getText())) {
            if (goods.getUnitFactor() <= goods.getMidUnitFactor()) {
                showToast(getString(R.string.error_goods_bigmidunit));

                return;
            } else {
                if (Utils.isIntDiv(goods.getUnitFactor(), goods.getMidUnitFactor())) {
                    double parseDouble = Utils.divide(goods.getUnitFactor(), goods.getMidUnitFactor(), 4);
                    String unit = Utils.formatDouble(Double.valueOf(parseDouble)) + tvMidunit.getText()
                                                                                             .toString();
                    goods.setUnitFactorName("1" + tvPkgUnit.getText()
                                                           .toString() + "=" + unit
                                            + "="
                                            + Utils.formatDouble(goods.getUnitFactor())
                                            + tvBaseUnit.getText()
                                                        .toString()
                                                        .trim());
                } else {
                    showToast(R.string.error_goods_mid_unitfactor);

                    return;
                }

            }
        }
        // Only the first matching rule in this else-if chain is reported: a mid unit needs a
        // package unit, each chosen unit needs its factor, and a typed base price must be numeric
        // and within range.
        if (StringUtils.isNotEmpty(tvMidunit.getText()) && StringUtils.isEmpty(tvPkgUnit.getText())) {
            showToast(R.string.error_goods_pkg_unit);
            return;
        } else if (StringUtils.isNotEmpty(tvPkgUnit.getText()) && StringUtils.isEmpty(etUnitFactor.getText())) {
            showToast(R.string.error_goods_pkg_unitfactor);
            return;
        } else if (StringUtils.isNotEmpty(tvMidunit.getText()) && StringUtils.isEmpty(etMidunitfactor.getText())) {
            showToast(R.string.error_goods_mid_unitfactor_exist);
            return;
        } else if (StringUtils.isNotEmpty(etBasePrice.getText()) && StringUtils.isEmpty(tvBaseUnit.getText())) {
            showToast(getString(R.string.error_goods_unit, "小包", "小包"));
            return;
        } else if (StringUtils.isNotEmpty(etBasePrice.getText())) {
            if (!Utils.isNumber(etBasePrice.getText()
                                           .toString())) {
                showToast("请输入合法的小单位价格");
                return;
            }
            Double dlBasePrice = Double.parseDouble(etBasePrice.getText()
                                                               .toString());
            // The range check compares the integer part of the price, so 99999999.5 passes and
            // 100000000 fails. All the price limits below use the same form.
            if (dlBasePrice.longValue() > 99999999.99) {
                showToast("小单位价格不能大于99999999.99");
                return;
            }
            if (dlBasePrice.longValue() < -99999999.99) {
                showToast("小单位价格不能小于-99999999.99");
                return;
            }
        }
        // Purchase prices are optional, but any non-empty value must pass Utils.isNumber and the
        // same range check.
        if (Utils.isNumber(tv_base_jinjia.getText()
                                         .toString())) {
            Double dljpriceBase = Double.parseDouble(tv_base_jinjia.getText()
                                                                   .toString());
            if (dljpriceBase.longValue() > 99999999.99) {
                showToast("小包进价不能大于99999999.99");
                return;
            }
            if (dljpriceBase.longValue() < -99999999.99) {
                showToast("小包进价不能小于-99999999.99");
                return;
            }
        } else {
            if (StringUtils.isNotEmpty(tv_base_jinjia.getText()
                                                     .toString())) {
                showToast("请输入合法的小包进价");
                return;
            }
        }

        if (Utils.isNumber(tv_middle_jinjia.getText()
                                           .toString())) {
            Double dljpriceMid = Double.parseDouble(tv_middle_jinjia.getText()
                                                                    .toString());
            if (dljpriceMid.longValue() > 99999999.99) {
                showToast("中包进价不能大于99999999.99");
                return;
            }
            if (dljpriceMid.longValue() < -99999999.99) {
                showToast("中包进价不能小于-99999999.99");
                return;
            }
        } else {
            if (StringUtils.isNotEmpty(tv_middle_jinjia.getText()
                                                       .toString())) {
                showToast("请输入合法的中包进价");
                return;
            }
        }

        if (Utils.isNumber(tv_big_jinjia.getText()
                                        .toString())) {
            Double dljpricePkg = Double.parseDouble(tv_big_jinjia.getText()
                                                                 .toString());
            if (dljpricePkg.longValue() > 99999999.99) {
                showToast("大包进价不能大于99999999.99");
                return;
            }
            if (dljpricePkg.longValue() < -99999999.99) {
                showToast("大包进价不能小于-99999999.99");
                return;
            }
        } else {
            if (StringUtils.isNotEmpty(tv_big_jinjia.getText()
                                                    .toString())) {
                showToast("请输入合法的大包进价");
                return;
            }
        }

        // A package or mid sale price needs its unit label filled, and it must be numeric and
        // within range.
        if (StringUtils.isNotEmpty(etPkgPrice.getText()) && StringUtils.isEmpty(tvPkgUnit.getText())) {
            showToast(getString(R.string.error_goods_unit, "大包", "大包"));
            return;
        } else if (StringUtils.isNotEmpty(etPkgPrice.getText())) {
            if (!Utils.isNumber(etPkgPrice.getText()
                                          .toString())) {
                showToast("请输入合法的大单位价格");
                return;
            }
            Double dlPkgPrice = Double.parseDouble(etPkgPrice.getText()
                                                             .toString());
            if (dlPkgPrice.longValue() > 99999999.99) {
                showToast("大单位价格不能大于99999999.99");
                return;
            }
            if (dlPkgPrice.longValue() < -99999999.99) {
                showToast("大单位价格不能小于-99999999.99");
                return;
            }
        }

        if (StringUtils.isNotEmpty(etMidprice.getText()) && StringUtils.isEmpty(tvMidunit.getText())) {
            showToast(getString(R.string.error_goods_unit, "中包", "中包"));
            return;
        } else if (StringUtils.isNotEmpty(etMidprice.getText())) {
            if (!Utils.isNumber(etMidprice.getText()
                                          .toString())) {
                showToast("请输入合法的中单位价格");
                return;
            }
            Double dlMidPrice = Double.parseDouble(etMidprice.getText()
                                                             .toString());
            if (dlMidPrice.longValue() > 99999999.99) {
                showToast("中单位价格不能大于99999999.99");
                return;
            }
            if (dlMidPrice.longValue() < -99999999.99) {
                showToast("中单位价格不能小于-99999999.99");
                return;
            }
        }
        // Each purchase price and each barcode also needs text in the matching unit label.
        if (StringUtils.isNotEmpty(tv_base_jinjia.getText()) && StringUtils.isEmpty(tvBaseUnit.getText())) {
            showToast(getString(R.string.error_goods_jinjia, "小包", "小包"));
            return;
        }

        if (StringUtils.isNotEmpty(tv_middle_jinjia.getText()) && StringUtils.isEmpty(tvMidunit.getText())) {
            showToast(getString(R.string.error_goods_jinjia, "中包", "中包"));
            return;
        }
        if (StringUtils.isNotEmpty(tv_big_jinjia.getText()) && StringUtils.isEmpty(tvPkgUnit.getText())) {
            showToast(getString(R.string.error_goods_jinjia, "大包", "大包"));
            return;
        }
        if (StringUtils.isNotEmpty(etBaseCode.getText()
                                             .toString())
            && StringUtils.isEmpty(tvBaseUnit.getText())) {
            showToast(getString(R.string.error_goods_barcode, getString(R.string.base)));
            return;
        }
        if (StringUtils.isNotEmpty(etPkgCode.getText()
                                            .toString())
            && StringUtils.isEmpty(tvPkgUnit.getText())) {
            showToast(getString(R.string.error_goods_barcode, getString(R.string.package_good)));
            return;
        }
        if (StringUtils.isNotEmpty(etMidCode.getText()
                                            .toString())
            && StringUtils.isEmpty(tvMidunit.getText())) {
            showToast(getString(R.string.error_goods_barcode, getString(R.string.middle_good)));
            return;
        }

        // Package and mid wholesale prices are stored only together with their unit. The base
        // wholesale, already set above, is set again here, with null for an empty field.
        if (StringUtils.isNotEmpty(etPkgPrice.getText()) && StringUtils.isNotEmpty(tvPkgUnit.getText())) {
            goods.setPkgWholesale(Utils.parseDouble(etPkgPrice.getText()
                                                              .toString()));
        } else {
            goods.setPkgWholesale(null);
        }

        if (StringUtils.isNotEmpty(etBasePrice.getText())) {
            goods.setBaseWholesale(Utils.parseDouble(etBasePrice.getText()
                                                                .toString()));
        } else {
            goods.setBaseWholesale(null);
        }

        if (StringUtils.isNotEmpty(etMidprice.getText()) && StringUtils.isNotEmpty(tvMidunit.getText())) {
            goods.setMidWholesale(Utils.parseDouble(etMidprice.getText()
                                                              .toString()));
        } else {
            goods.setMidWholesale(null);
        }
        if (StringUtils.isNotEmpty(etPkgCode.getText())) {
            goods.setPkgBarcode(etPkgCode.getText()
                                         .toString());
        } else {
            goods.setPkgBarcode(null);
        }
        if (StringUtils.isNotEmpty(etMidCode.getText())) {
            goods.setMidBarcode(etMidCode.getText()
                                         .toString());
        } else {
            goods.setMidBarcode(null);
        }

        // Double.parseDouble only sees values that Utils.isNumber accepted above, since any
        // non-empty, non-numeric text has already returned.
        if (StringUtils.isNotEmpty(tv_base_jinjia.getText())) {
            goods.setBasePurchase(Double.parseDouble(tv_base_jinjia.getText()
                                                                   .toString()));
        } else {
            goods.setBasePurchase(null);
        }

        if (StringUtils.isNotEmpty(tv_big_jinjia.getText())) {
            goods.setPkgPurchase(Double.parseDouble(tv_big_jinjia.getText()
                                                                 .toString()));
        } else {
            goods.setPkgPurchase(null);
        }
        if (StringUtils.isNotEmpty(tv_middle_jinjia.getText())) {
            goods.setMidPurchase(Double.parseDouble(tv_middle_jinjia.getText()
                                                                    .toString()));
        } else {
            goods.setMidPurchase(null);
        }

        // Each helper validates its sub-goods against the current base, package and mid unit
        // labels. The first invalid one ends the save, and the valid ones are collected as the new
        // sub list. Without helpers the sub list is null.
        List<Goods> list = null;
        if (modifyGoodsItemHelperList != null) {
            list = new ArrayList<>();
            for( ModifyGoodsItemHelper mModifyGoodsItemHelper : modifyGoodsItemHelperList ) {
                if (mModifyGoodsItemHelper != null) {
                    if (!mModifyGoodsItemHelper.checkGood(tvBaseUnit, tvPkgUnit, tvMidunit)) {
                        return;
                    }
                    list.add(mModifyGoodsItemHelper.getmGoods(tvBaseUnit, tvPkgUnit, tvMidunit));
                }
            }
        }
        goods.setSubList(list);
        // The goods is posted with state 0, and discount defaults to true when it was never set.
        goods.setState(Byte.valueOf("0"));
        if (goods.getDiscount() == null) {
            goods.setDiscount(true);
        }
        // The server first checks the barcodes of the whole goods. A failure shows the reply's
        // info or a generic message. A success shows its retData text in a non-cancelable confirm
        // dialog, and only what equal to 2 from that dialog goes on to addGoods. The progress
        // dialog spans the request through onBefore and onAfter.
        HttpUtils.post(Api.ACTION.CHECKGOODSBARCODE, new AbstractResult(ViewGoodsFilesActivity.this) {

            @Override
            public void onBefore( Request request ) {
                super.onBefore(request);
                showProgressDialog();
            }

            @Override
            public void onAfter() {
                dismissProgressDialog();
            }

            @Override
            public void onResponse( ResultRsp response ) {
                if (!response.isResult()) {
                    if (response.getInfo() == null || response.getInfo()
                                                              .equals("")) {
                        showToast(R.string.msg_result_failed);
                    } else {
                        showToast(response.getInfo());
                    }
                } else {
                    ViewUtils.showDialog(ViewGoodsFilesActivity.this, "确认保存？", response.getRetData()
                                                                                          .toString(), null,
                                         2, new MyHandler() {
                                             @Override
                                             public void onHandleMessage( Message msg ) {
                                                 if (msg.what == 2) {
                                                     addGoods(goods);
                                                 }
                                             }
                                         })
                             .setCancelable(false);
                }
            }
        }, goods);
    }

    /**
     * Splits picGroupBar's entries: Files are new pictures to upload, keyed by file name, so two
     * files with the same name leave one entry in the map. With new files, the upload runs first
     * and the goods post starts from its reply. Without them, the slots are set straight from the
     * existing paths.
     */
    private void addGoods( final Goods goods ) {
        Map<String, File> files = new HashMap<String, File>();
        // Both branches collect the same map; java.util.stream is available on Android only from
        // API 24 (N).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            picGroupBar.getFiles()
                       .stream()
                       .forEach(filestuff -> {
                           if (filestuff instanceof File) {
                               File file = (File) filestuff;
                               files.put(file.getName(), file);
                           }
                       });
        } else {
            for( int i = 0; i < picGroupBar.getFiles()
                                           .size(); i++ ) {
                Object filestuff = picGroupBar.getFiles()
                                              .get(i);
                if (filestuff instanceof File) {
                    File file = (File) filestuff;
                    files.put(file.getName(), file);
                }
            }
        }
        if (files.size() > 0) {
            HttpUtils.uploadFiles(Api.ACTION.uploadGoodsImage, files, new AbstractResult(ViewGoodsFilesActivity.this) {
                @Override
                public void onFailure( Call call, Exception e ) {
                    super.onFailure(call, e);
                }

                @Override
                public void onResponse( ResultRsp response ) {
                    super.onResponse(response);
                    if (!response.isResult()) {
                        if (response.getInfo() == null || response.getInfo()
                                                                  .equals("")) {
                            showToast(R.string.msg_result_failed);
                        } else {
                            showToast(response.getInfo());
                        }
                        return;
                    }
                    // The reply data is parsed as JSON holding "picture1", "picture2" and so on,
                    // numbered over the uploaded files only.
                    try {
                        JSONObject json = new JSONObject(response.getRetData()
                                                                 .toString());
                        // j 为新上传图片在返回结果中的序号
                        for( int i = 1, j = 1; i < 4; i++ ) {
                            try {
                                // Slot i is set through the matching setPicture method found by
                                // reflection. Example: entries [url, newFile1, newFile2] give slot
                                // 1 the url, slot 2 the reply's picture1 and slot 3 its picture2.
                                // A missing key gives an empty string, and slots past the end of
                                // the list are cleared to empty.
                                Method method = goods.getClass()
                                                     .getDeclaredMethod("setPicture" + i, String.class);
                                if (picGroupBar.getFiles()
                                               .size() > i - 1) {
                                    Object server = picGroupBar.getFiles()
                                                               .get(i - 1);
                                    if (server instanceof File) {
                                        method.invoke(goods, json.has("picture" + j)
                                                             ? json.getString(("picture" + j)) : "");
                                        j++;
                                    } else {
                                        method.invoke(goods, server);
                                    }
                                } else {
                                    method.invoke(goods, "");
                                }
                            } catch( NoSuchMethodException e ) {
                                e.printStackTrace();
                            } catch( InvocationTargetException e ) {
                                e.printStackTrace();
                            } catch( IllegalAccessException e ) {
                                e.printStackTrace();
                            }
                        }
                    } catch( JSONException e ) {
                        e.printStackTrace();
                        showToast(R.string.msg_result_failed);
                        return;
                    }

                    // This runs only when the reply was parsed as JSON.
                    addGoodsAfterUploadImg(goods);
                }
            }, null);
        } else {
            // No File entries exist here, so every entry is an existing path. Slots past the end
            // of the list get an empty string, which is how removed pictures are cleared on the
            // goods.
            for( int i = 1; i < 4; i++ ) {
                try {
                    Method method = goods.getClass()
                                         .getDeclaredMethod("setPicture" + i, String.class);
                    if (picGroupBar.getFiles()
                                   .size() > i - 1) {
                        Object server = picGroupBar.getFiles()
                                                   .get(i - 1);
                        method.invoke(goods, server);
                    } else {
                        method.invoke(goods, "");
                    }
                } catch( NoSuchMethodException e ) {
                    e.printStackTrace();
                } catch( InvocationTargetException e ) {
                    e.printStackTrace();
                } catch( IllegalAccessException e ) {
                    e.printStackTrace();
                }
            }
            addGoodsAfterUploadImg(goods);
        }
    }

    /**
     * Posts the goods. On success inertSqlite writes the server reply locally, then the result
     * intent carries needRefresh=true with GOODSADD_RESULTCODE and the screen finishes. If the
     * local write throws, finish is skipped and a failure toast shows, although the server has
     * already accepted the goods.
     */
    private void addGoodsAfterUploadImg( final Goods goods ) {
        HttpUtils.post(Api.ACTION.ADDGOODS, new AbstractResult(ViewGoodsFilesActivity.this) {
            @Override
            public void onBefore( Request request ) {
                super.onBefore(request);
                showProgressDialog();
            }

            @Override
            public void onAfter() {
                dismissProgressDialog();
            }

            @Override
            public void onResponse( ResultRsp response ) {
                if (!response.isResult()) {
                    if (response.getInfo() == null || response.getInfo()
                                                              .equals("")) {
                        showToast(R.string.msg_result_failed);
                    } else {
                        showToast(response.getInfo());
                    }
                } else {
                    boolean result = true;
                    try {
                        // retData is cast to a JSONObject that must hold id, createTime,
                        // type.typeChain and updateTime. A missing key throws and lands in the
                        // catch below.
                        inertSqlite(goods, (JSONObject) response.getRetData());
                        Intent intent = getIntent();
                        intent.putExtra("needRefresh", true);
                        setResult(Constants.GOODSADD_RESULTCODE, intent);

                        finish();
                        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    } catch( Exception e ) {
                        Log.e(TAG, "error = " + e.getMessage());
                        result = false;
                    }
                    if (!result) {
                        showToast(R.string.msg_result_failed);
                    } else {
                        showToast(response.getInfo());
                    }
                }
            }
        }, goods);
    }

    /**
     * Stores the saved goods locally. Only a new goods takes its id and createTime from the reply.
     * The parent id is set to the goods' own id, and a missing parentState becomes -100. Sub-goods
     * are updated through updateSubGoods before the goods row is inserted or replaced.
     * calStockByTaste is copied when the reply has non-empty text for it; text that is not an
     * integer makes Integer.valueOf throw, and the caller then reports failure.
     */
    private void inertSqlite( Goods goods, JSONObject ret ) throws Exception {
        if (null == id || INVALID_ID == id) {
            goods.setId(ret.getLong("id"));
            goods.setCreateTime(ret.getString("createTime"));
        }
        goods.setParentId(goods.getId());
        if (goods.getParentState() == null) {
            goods.setParentState(-100);
        }
        if (goods.getSubList() != null) {
            goodsDao.updateSubGoods(goods.getSubList());
        }
        goods.getType()
             .setTypeChain(ret.getJSONObject("type")
                              .getString("typeChain"));
        goods.setUpdateTime(ret.getString("updateTime"));
        if (JsonUtils.hasProperty(ret, "calStockByTaste")) {
            String calStockByType = ret.getString("calStockByTaste");
            if (StringUtils.isNotEmpty(calStockByType)) {
                goods.setCalStockByTaste(Integer.valueOf(calStockByType));
            }
        }
        goodsDao.insertOrReplace(goods);
    }

    private void insertOrUpdateDataTemp( String key, String value ) {
        if (StringUtils.isNotEmpty(value)) {
            DataTemp dataTemp = new DataTemp();
            dataTemp.setType(Constants.DataTempType.GOODS.getType());
            dataTemp.setKey(key);
            dataTemp.setValue(value);
        }
    }

    /**
     * Re-registers the brand callbacks each time, on the brandService created once in onCreate.
     * Choosing a brand sets its name and id tag in black, which undoes the grey stopped-brand
     * style. Clearing drops the tag, so save sends no brand.
     */
    @OnClick(R.id.ll_selectbrand)
    public void selectBrand() {
        brandService.setOnItemClickListener(new BrandService.OnItemClickListener<Brand>() {

            @Override
            public void getReturnObj( Brand brand ) {
                tvSelectBrand.setTextColor(getResources().getColor(R.color.black));
                tvSelectBrand.setText(brand.getName());
                tvSelectBrand.setTag(brand.getId());
            }

            @Override
            public void clear() {
                tvSelectBrand.setTextColor(getResources().getColor(R.color.black));
                tvSelectBrand.setText(null);
                tvSelectBrand.setTag(null);
            }
        });
        // Data is requested with an empty search string before the dialog shows. The negative
        // button is recoloured after show, because an AlertDialog's buttons exist only once it is
        // shown.
        brandService.getBrandServerData("");
        brandService.getBrandAlertDialog()
                    .show();
        brandService.getBrandAlertDialog()
                    .getButton(DialogInterface.BUTTON_NEGATIVE)
                    .setTextColor(ContextCompat.getColor(this, R.color.titleback));
    }

    /**
     * Picks the base unit from the dictionary dialog. A name equal to the current package or mid
     * unit name is rejected with the message from isRepetitive_UnitName. The dict key becomes the
     * tag that save stores as baseUnitId, and the name is copied to every label and sub-goods
     * helper that shows the base unit. clear is empty, so a chosen base unit cannot be removed
     * here.
     */
    @OnClick(R.id.ll_baseunit)
    public void selectBaseUnit() {

        dictService.setOnItemClickListener(new DictService.OnItemClickListener<Dict>() {

            @Override
            public void getReturnObj( Dict dict ) {
                @SuppressWarnings("rawtypes")
                Map res_Repeat_map = isRepetitive_UnitName(R.id.ll_baseunit, dict.getDictvalue());
                // Key 1 holds the duplicate flag and key 2 its message.
                boolean result = (boolean) res_Repeat_map.get(1);
                if (result) {
                    String info = (String) res_Repeat_map.get(2);
                    showToast(info);
                    return;
                }
                tvBaseUnit.setText(dict.getDictvalue());
                tvBaseUnit.setTag(dict.getDictkey());
                tvBaseUnit2.setText(dict.getDictvalue());
                tvMidbaseunit.setText(dict.getDictvalue());
                tvBasePrice.setText(getBaseContext().getString(R.string.text_goods_priceunit) + dict.getDictvalue());
                if (modifyGoodsItemHelperList != null) {
                    for( ModifyGoodsItemHelper modifyGoodsItemHelper : modifyGoodsItemHelperList ) {
                        modifyGoodsItemHelper.setBaseUnit(dict.getDictvalue());
                    }
                }
            }

            @Override
            public void clear() {
            }
        });
        // The same numeric argument goes to initSelectDictDialog and getDictServerData; the
        // package and mid pickers pass their own values.
        dictService.initSelectDictDialog(1);
        dictService.getDictServerData("", 1);
        dictService.getDictAlertDialog()
                   .show();
        dictService.getDictAlertDialog()
                   .getButton(DialogInterface.BUTTON_NEGATIVE)
                   .setTextColor(ContextCompat.getColor(this, R.color.titleback));
    }

    /**
     * Works like selectBaseUnit for the package unit, except that clearing is allowed. Clearing
     * also empties the package price and factor and resets the price label, so save sees no
     * package level, and it passes an empty package unit to each helper.
     */
    @OnClick(R.id.ll_pkgunit)
    public void selectPkgUnit() {

        dictService.setOnItemClickListener(new DictService.OnItemClickListener<Dict>() {
            @SuppressWarnings("rawtypes")
            @Override
            public void getReturnObj( Dict dict ) {

                // pkgUint is bound to R.id.ll_pkgunit, so its id matches the ll_pkgunit case in
                // isRepetitive_UnitName.
                Map res_Repeat_map = isRepetitive_UnitName(pkgUint.getId(), dict.getDictvalue());
                boolean result = (boolean) res_Repeat_map.get(1);
                if (result) {
                    String info = (String) res_Repeat_map.get(2);
                    showToast(info);
                    return;
                }
                tvPkgUnit.setText(dict.getDictvalue());
                tvPkgUnit.setTag(dict.getDictkey());
                tvPkgPrice.setText(getBaseContext().getString(R.string.text_goods_priceunit) + dict.getDictvalue());
                if (modifyGoodsItemHelperList != null) {
                    for( ModifyGoodsItemHelper modifyGoodsItemHelper : modifyGoodsItemHelperList ) {
                        modifyGoodsItemHelper.setPkgUnit(dict.getDictvalue());
                    }
                }

            }

            @Override
            public void clear() {
                tvPkgUnit.setText(null);
                tvPkgUnit.setTag(null);
                tvPkgPrice.setText(getBaseContext().getString(R.string.text_yuan));
                etPkgPrice.setText(null);
                etUnitFactor.setText(null);
                if (modifyGoodsItemHelperList != null) {
                    for( ModifyGoodsItemHelper modifyGoodsItemHelper : modifyGoodsItemHelperList ) {
                        modifyGoodsItemHelper.setPkgUnit("");
                    }
                }
            }
        });
        dictService.initSelectDictDialog(2);
        dictService.getDictServerData("", 2);
        dictService.getDictAlertDialog()
                   .show();
        dictService.getDictAlertDialog()
                   .getButton(DialogInterface.BUTTON_NEGATIVE)
                   .setTextColor(ContextCompat.getColor(this, R.color.titleback));
    }

    /**
     * Mid-unit version of selectPkgUnit; clearing empties the mid price and factor the same way.
     */
    @OnClick(R.id.ll_midunit)
    public void selectMidUnit() {

        dictService.setOnItemClickListener(new DictService.OnItemClickListener<Dict>() {
            @SuppressWarnings("rawtypes")
            @Override
            public void getReturnObj( Dict dict ) {
                Map res_Repeat_map = isRepetitive_UnitName(llMidunit.getId(), dict.getDictvalue());
                boolean result = (boolean) res_Repeat_map.get(1);
                if (result) {
                    String info = (String) res_Repeat_map.get(2);
                    showToast(info);
                    return;
                }
                tvMidunit.setText(dict.getDictvalue());
                tvMidunit.setTag(dict.getDictkey());
                tvMidprice.setText(getBaseContext().getString(R.string.text_goods_priceunit) + dict.getDictvalue());

                if (modifyGoodsItemHelperList != null) {
                    for( ModifyGoodsItemHelper modifyGoodsItemHelper : modifyGoodsItemHelperList ) {
                        modifyGoodsItemHelper.setMidUnit(dict.getDictvalue());
                    }
                }

            }

            @Override
            public void clear() {
                tvMidunit.setText(null);
                tvMidunit.setTag(null);
                tvMidprice.setText(getBaseContext().getString(R.string.text_yuan));
                etMidprice.setText(null);
                etMidunitfactor.setText(null);

                if (modifyGoodsItemHelperList != null) {
                    for( ModifyGoodsItemHelper modifyGoodsItemHelper : modifyGoodsItemHelperList ) {
                        modifyGoodsItemHelper.setMidUnit("");
                    }
                }
            }
        });
        dictService.initSelectDictDialog(4);
        dictService.getDictServerData("", 4);
        dictService.getDictAlertDialog()
                   .show();
        dictService.getDictAlertDialog()
                   .getButton(DialogInterface.BUTTON_NEGATIVE)
                   .setTextColor(ContextCompat.getColor(this, R.color.titleback));
    }

    /**
     * Reads the three current unit names and, for the picker whose view id is given, checks the
     * candidate against the other two levels. Any other id returns null.
     */
    @SuppressWarnings("rawtypes")
    private Map isRepetitive_UnitName( int vida, String unitname ) {
        Map resMap = null;
        String pkgUnit_name = tvPkgUnit.getText()
                                       .toString();
        String midUnit_name = tvMidunit.getText()
                                       .toString();
        String baseUnit_name = tvBaseUnit.getText()
                                         .toString();
        switch( vida ) {
            case R.id.ll_baseunit:
                resMap = isRepetitionUnitName_OnBase(pkgUnit_name, midUnit_name, unitname);
                break;
            case R.id.ll_pkgunit:
                resMap = isRepetitionUnitName_OnPkg(unitname, midUnit_name, baseUnit_name);
                break;
            case R.id.ll_midunit:
                resMap = isRepetitionUnitName_OnMid(pkgUnit_name, unitname, baseUnit_name);
                break;
            default:
                break;
        }

        return resMap;
    }

    /**
     * Both comparisons run, so when the candidate equals both other names the second message is
     * returned. Empty names never count as duplicates.
     */
    @SuppressWarnings("rawtypes")
    private Map isRepetitionUnitName_OnBase( String pkgUnit_name, String midUnit_name, String unitname ) {
        boolean res = false;
        String meg = "";
        Map resMap = new HashMap();
        if (StringUtils.isNotEmpty(unitname) && StringUtils.isNotEmpty(pkgUnit_name) && unitname.equals(pkgUnit_name)) {
            res = true;
            meg = "商品小单位和大单位不可以相同";
        }
        if (StringUtils.isNotEmpty(unitname) && StringUtils.isNotEmpty(midUnit_name) && unitname.equals(midUnit_name)) {
            res = true;
            meg = "商品小单位和中单位不可以相同";
        }
        resMap.put(1, res);
        resMap.put(2, meg);
        return resMap;
    }

    /**
     * Same check for a mid-unit candidate against the package and base names.
     */
    @SuppressWarnings("rawtypes")
    private Map isRepetitionUnitName_OnMid( String pkgUnit_name, String unitname, String baseUnit_name ) {
        boolean res = false;
        String meg = "";
        Map resMap = new HashMap();
        if (StringUtils.isNotEmpty(unitname) && StringUtils.isNotEmpty(pkgUnit_name) && unitname.equals(pkgUnit_name)) {
            res = true;
            meg = "商品中单位和大单位不可以相同";
        }
        if (StringUtils.isNotEmpty(unitname) && StringUtils.isNotEmpty(baseUnit_name) && unitname.equals(baseUnit_name)) {
            res = true;
            meg = "商品中单位和小单位不可以相同";
        }
        resMap.put(1, res);
        resMap.put(2, meg);
        return resMap;
    }

    /**
     * Same check for a package-unit candidate against the mid and base names.
     */
    @SuppressWarnings("rawtypes")
    private Map isRepetitionUnitName_OnPkg( String unitname, String midUnit_name, String baseUnit_name ) {
        boolean res = false;
        String meg = "";
        Map resMap = new HashMap();
        if (StringUtils.isNotEmpty(unitname) && StringUtils.isNotEmpty(midUnit_name) && unitname.equals(midUnit_name)) {
            res = true;
            meg = "商品大单位和中单位不可以相同";
        }
        if (StringUtils.isNotEmpty(unitname) && StringUtils.isNotEmpty(baseUnit_name) && unitname.equals(baseUnit_name)) {
            res = true;
            meg = "商品大单位和小单位不可以相同";
        }
        resMap.put(1, res);
        resMap.put(2, meg);
        return resMap;
    }

    /**
     * A chosen node shows as "ancestor/name" when it has an ancestor name, and otherwise as its
     * own text. Its id becomes the tag that save reads. Only a selection callback is given, so a
     * type cannot be cleared here.
     */
    @OnClick(R.id.ll_selecttype)
    public void selectType() {
        goodsTypeService.setOnItemClickListener(new GoodsTypeService.OnItemClickListener<TreeNode>() {

            @Override
            public void getReturnObj( TreeNode treeNode ) {
                tvSelectType.setText(treeNode.getAncestorName() == null ? treeNode.getText() : treeNode.getAncestorName() + "/" + treeNode.getText());
                tvSelectType.setTag(treeNode.getId());
            }
        });
        goodsTypeService.getGoodsTypeServerData("");
        goodsTypeService.getGoodsTypeAlertDialog()
                        .show();
        goodsTypeService.getGoodsTypeAlertDialog()
                        .getButton(DialogInterface.BUTTON_NEGATIVE)
                        .setTextColor(ContextCompat.getColor(this, R.color.titleback));

    }

    /**
     * Only the camera request is handled. A denial shows the no-permission dialog, and a grant
     * does not start the scanner here, so the user has to tap the scan button again.
     */
    @Override
    public void onRequestPermissionsResult( int requestCode, String[] pers, int[] result ) {
        if (requestCode == Constants.REQUEST_CAMERA) {
            if (!(result.length > 0 && result[0] == PackageManager.PERMISSION_GRANTED)) {
                DialogUtils.showNoPermissionDialog(this, pers, result);
            }
        }
    }

    /**
     * Each scan button needs its unit chosen first. It then passes its code (1 base, 2 package, 4
     * mid) to startScan, which stores it in flag for onActivityResult.
     */
    @OnClick(R.id.ibbarcode_base)
    public void scanBaseCode() {
        if (StringUtils.isEmpty(getBaseUnit())) {
            showToast(getString(R.string.msg_goods_dia_baseunit));
            return;
        }
        startScan(1);
    }

    @OnClick(R.id.ibbarcode_pack)
    public void scanPkgCode() {
        if (StringUtils.isEmpty(getPkgUnit())) {
            showToast(getString(R.string.msg_goods_dia_pkgeunit));
            return;
        }
        startScan(2);
    }

    @OnClick(R.id.ibbarcode_mid)
    public void scanMidCode() {
        if (StringUtils.isEmpty(getMidUnit())) {
            showToast(getString(R.string.msg_goods_dia_mideunit));
            return;
        }
        startScan(4);
    }

    /**
     * Which barcode field the next scan result fills: 1 base, 2 package, 4 mid. It is 0 until a
     * scan starts.
     */
    int flag = 0;

    /**
     * Without camera permission this only requests it; the scan starts on a later tap once
     * permission is granted.
     */
    private void startScan( int type ) {
        flag = type;
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CAMERA }, Constants.REQUEST_CAMERA);
        } else {
            CameraHelper.startScanActivity(this);
        }
    }

    /**
     * Bound to focus changes of three fields, but only the name acts. On both gaining and losing
     * focus, the short name is overwritten with PinYin2Abbreviation's abbreviation of the name,
     * replacing any short name typed by hand.
     */
    @OnFocusChange({ R.id.et_name, R.id.et_shortname, R.id.et_articleNumber })
    public void onChange( EditText editText ) {
        if (editText.getText() != null) {
            switch( editText.getId() ) {
                case R.id.et_name:
                    // 改名称拼音缩写
                    String shortName = PinYin2Abbreviation.cn2py(etName.getText()
                                                                       .toString());
                    etShortName.setText(shortName);
                    break;
            }
        }
    }

    /**
     * Request code 2 with RESULT_OK returns the paths of pictures to drop. Each picGroupBar entry
     * is kept only if its path (the absolute path for Files, the string itself otherwise) is not
     * in that list. Scan results then go to the barcode field chosen by flag. Result code 161 goes
     * to mCurrModifyHelper for request codes 10001 to 10003.
     */
    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                List<String> list = (ArrayList<String>) data.getSerializableExtra("CHANGE_PIC_PATH");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    picGroupBar.setFiles(picGroupBar.getFiles()
                                                    .stream()
                                                    .filter(filestuff -> {
                                                        if (filestuff instanceof File) {
                                                            return !list.contains(((File) filestuff).getAbsolutePath());
                                                        } else {
                                                            return !list.contains(((String) filestuff));
                                                        }
                                                    })
                                                    .collect(Collectors.toList()));
                } else {
                    List<Object> remainingFiles = new ArrayList<Object>();
                    for( Object filestuff : picGroupBar.getFiles() ) {
                        if (filestuff instanceof File) {
                            if (!list.contains(((File) filestuff).getAbsolutePath())) {
                                remainingFiles.add(filestuff);
                            }
                        } else if (!list.contains(((String) filestuff))) {
                            remainingFiles.add(filestuff);
                        }
                    }
                    picGroupBar.setFiles(remainingFiles);
                }
            }
        }
        if (CameraHelper.isScanResult(requestCode, resultCode)) {
            // 扫码回调
            String result = CameraHelper.getScanResult(data);
            if (result != null) {
                if (flag == 1) {
                    etBaseCode.setText(result);
                } else if (flag == 2) {
                    etPkgCode.setText(result);
                } else if (flag == 4) {
                    etMidCode.setText(result);
                }
            }
        } else if (resultCode == 161 && mCurrModifyHelper != null) {
            if (data != null) {
                String barCode = data.getStringExtra("qr_scan_result");
                if (StringUtils.isNotEmpty(barCode)) {
                    if (requestCode == 10001 || requestCode == 10003
                        || requestCode == 10002) {
                        mCurrModifyHelper.setBarCode(requestCode, barCode);
                    }
                }
            }
        }
    }

    /**
     * Gaining focus offers auto-fill of empty prices through computePrice. Losing focus recomputes
     * the dependent prices from the value just left. save calls this with false to force the
     * second step.
     */
    @Override
    public void onFocusChange( View v, boolean hasFocus ) {
        if (hasFocus) {
            computePrice(v);
        } else {
            if (v instanceof TextView) {
                TextView tv = (TextView) v;
                computePriceInUnifactor(tv.getEditableText());
            }
        }
    }

    /**
     * Finds which field was left by comparing the Editable's identity with each field's getText. A
     * sale price recomputes the other sale prices only under isPrePriceRateConfig. A changed
     * factor recomputes both sale and purchase prices once isValidUnifactor accepts the pair, and
     * otherwise shows error_goods_unitfactor. A purchase price recomputes the other purchase
     * prices.
     */
    private void computePriceInUnifactor( Editable ed ) {

        Double basePrice = CommonService.getPrice(etBasePrice.getText()
                                                             .toString());
        Double midPrice = CommonService.getPrice(etMidprice.getText()
                                                           .toString());
        Double pkgPrice = CommonService.getPrice(etPkgPrice.getText()
                                                           .toString());
        Double midUnifactor = CommonService.getUnifactor(etMidunitfactor.getText()
                                                                        .toString());
        Double pkgUnitFactor = CommonService.getUnifactor(etUnitFactor.getText()
                                                                       .toString());

        Double baseJJ = CommonService.getPrice(tv_base_jinjia.getText()
                                                             .toString());
        Double middleJJ = CommonService.getPrice(tv_middle_jinjia.getText()
                                                                 .toString());
        Double pkgJJ = CommonService.getPrice(tv_big_jinjia.getText()
                                                           .toString());

        if (ed == etBasePrice.getText() && CommonService.isPrePriceRateConfig()) {
            setPrice(ValueInputType.BASE_PRICE, CommonService.computePriceInUnifactor(ValueInputType.BASE_PRICE, basePrice, midPrice, pkgPrice, midUnifactor,
                                                                                      pkgUnitFactor));
        } else if (ed == etMidprice.getText() && CommonService.isPrePriceRateConfig()) {
            setPrice(ValueInputType.MID_PRICE, CommonService.computePriceInUnifactor(ValueInputType.MID_PRICE, basePrice, midPrice, pkgPrice, midUnifactor,
                                                                                     pkgUnitFactor));
        } else if (ed == etPkgPrice.getText() && CommonService.isPrePriceRateConfig()) {
            setPrice(ValueInputType.PAKAGE_PRICE, CommonService.computePriceInUnifactor(ValueInputType.PAKAGE_PRICE, basePrice, midPrice, pkgPrice,
                                                                                        midUnifactor, pkgUnitFactor));
        } else if (ed == etMidunitfactor.getText()) {
            if (CommonService.isValidUnifactor(pkgUnitFactor, midUnifactor)) {
                setPrice(ValueInputType.MID_UNIT, CommonService.computePriceInUnifactor(ValueInputType.MID_UNIT, basePrice, midPrice, pkgPrice,
                                                                                        midUnifactor, pkgUnitFactor));
                setPurchasePrice(ValueInputType.MID_UNIT, CommonService.computePriceInUnifactor(ValueInputType.MID_UNIT, baseJJ, middleJJ, pkgJJ,
                                                                                                midUnifactor, pkgUnitFactor));

            } else {
                showToast(R.string.error_goods_unitfactor);
                return;
            }

        } else if (ed == etUnitFactor.getText()) {
            if (CommonService.isValidUnifactor(pkgUnitFactor, midUnifactor)) {
                setPrice(ValueInputType.PAKAGE_UNIT, CommonService.computePriceInUnifactor(ValueInputType.PAKAGE_UNIT, basePrice, midPrice, pkgPrice,
                                                                                           midUnifactor, pkgUnitFactor));
                setPurchasePrice(ValueInputType.PAKAGE_UNIT, CommonService.computePriceInUnifactor(ValueInputType.PAKAGE_UNIT, baseJJ, middleJJ, pkgJJ,
                                                                                                   midUnifactor, pkgUnitFactor));
            } else {
                showToast(R.string.error_goods_unitfactor);
                return;
            }
        } else if (ed == tv_base_jinjia.getText()) {

            setPurchasePrice(ValueInputType.BASE_PRICE, CommonService.computePriceInUnifactor(ValueInputType.BASE_PRICE, baseJJ, middleJJ, pkgJJ, midUnifactor,
                                                                                               pkgUnitFactor));
        } else if (ed == tv_middle_jinjia.getText()) {

            setPurchasePrice(ValueInputType.MID_PRICE, CommonService.computePriceInUnifactor(ValueInputType.MID_PRICE, baseJJ, middleJJ, pkgJJ, midUnifactor,
                                                                                             pkgUnitFactor));
        } else if (ed == tv_big_jinjia.getText()) {

            setPurchasePrice(ValueInputType.PAKAGE_PRICE, CommonService.computePriceInUnifactor(ValueInputType.PAKAGE_PRICE, baseJJ, middleJJ, pkgJJ,
                                                                                                midUnifactor, pkgUnitFactor));
        }

    }

    /**
     * Writes the recomputed purchase prices into every field except the one the user edited; for
     * MID_UNIT and PAKAGE_UNIT none is skipped, so all three are rewritten. The watcher is
     * detached during the writes and reattached after, so programmatic text skips its validation.
     * An empty or null map writes nothing.
     */
    private void setPurchasePrice( ValueInputType type, Map<ValueInputType, Double> priceMap ) {
        if (priceMap == null || priceMap.isEmpty()) {
            return;
        }

        removeComputeListenerOnPurchase();
        if (type != ValueInputType.BASE_PRICE) {
            CommonService.setPriceMayNull(tv_base_jinjia, priceMap.get(ValueInputType.BASE_PRICE));
        }
        if (type != ValueInputType.MID_PRICE) {
            CommonService.setPriceMayNull(tv_middle_jinjia, priceMap.get(ValueInputType.MID_PRICE));
        }
        if (type != ValueInputType.PAKAGE_PRICE) {
            CommonService.setPriceMayNull(tv_big_jinjia, priceMap.get(ValueInputType.PAKAGE_PRICE));
        }
        addComputeListenerOnPurchase();
    }

    /**
     * Sale-price counterpart of setPurchasePrice, detaching and reattaching the sale-price watcher
     * around the writes.
     */
    private void setPrice( ValueInputType type, Map priceMap ) {
        if (priceMap == null || priceMap.isEmpty()) {
            return;
        }

        removeComputeListener();
        if (type != ValueInputType.BASE_PRICE) {
            CommonService.setPriceMayNull(etBasePrice, (Double) priceMap.get(ValueInputType.BASE_PRICE));
        }
        if (type != ValueInputType.MID_PRICE) {
            CommonService.setPriceMayNull(etMidprice, (Double) priceMap.get(ValueInputType.MID_PRICE));
        }
        if (type != ValueInputType.PAKAGE_PRICE) {
            CommonService.setPriceMayNull(etPkgPrice, (Double) priceMap.get(ValueInputType.PAKAGE_PRICE));
        }
        addComputeListener();
    }

    /**
     * Shared input check for every watched field. beforeTextChanged keeps the previous text. In
     * afterTextChanged, when the new text is non-empty and Utils.isValidQuantiy rejects it, the
     * saved text replaces it. The watcher detaches itself from all fields first, so its clear and
     * append do not re-enter it, and reattaches at the end. Prices are recomputed on focus loss,
     * not here.
     */
    private TextWatcher priceComputeWatcher = new TextWatcher()
                                            {
                                                // Previous text of whichever watched field changed
                                                // last. One value can serve all fields because each
                                                // change's beforeTextChanged runs right before its
                                                // own afterTextChanged.
                                                String txt = "";

                                                @Override
                                                public void onTextChanged( CharSequence s, int start, int before, int count ) {
                                                }

                                                @Override
                                                public void beforeTextChanged( CharSequence s, int start, int count, int after ) {
                                                    txt = s.toString();
                                                }

                                                @Override
                                                public void afterTextChanged( Editable s ) {
                                                    removeComputeListener();
                                                    removeComputeListenerOnPurchase();
                                                    if (StringUtils.isNotEmpty(s.toString())) {
                                                        if (!Utils.isValidQuantiy(s.toString())) {
                                                            s.clear();
                                                            s.append(txt);
                                                        }
                                                    }
                                                    addComputeListener();
                                                    addComputeListenerOnPurchase();
                                                }
                                            };

    private void removeComputeListenerOnPurchase() {
        etMidunitfactor.removeTextChangedListener(priceComputeWatcher);
        etUnitFactor.removeTextChangedListener(priceComputeWatcher);

        tv_base_jinjia.removeTextChangedListener(priceComputeWatcher);
        tv_middle_jinjia.removeTextChangedListener(priceComputeWatcher);
        tv_big_jinjia.removeTextChangedListener(priceComputeWatcher);
    }

    private void removeComputeListener() {
        etBasePrice.removeTextChangedListener(priceComputeWatcher);
        etMidprice.removeTextChangedListener(priceComputeWatcher);
        etPkgPrice.removeTextChangedListener(priceComputeWatcher);
    }

    /**
     * Remembers the focused view for save, reads the five fields and lets isNeedCompute pick a
     * case. Case 1 fills the package or mid price only when that empty field is the one just
     * focused. Case 2 fills the base price only when the empty base field is focused. Case 0
     * rewrites all three from their own values. Example: base price 3, package factor 10, an empty
     * package price and focus on it give case 1 and 30 in that field.
     */
    private void computePrice( View v ) {
        currFocusView = v;
        String basePrice = null;
        if (etBasePrice.getText() != null) {
            basePrice = etBasePrice.getText()
                                   .toString();
        }
        String pkgPrice = null;
        if (etPkgPrice.getText() != null) {
            pkgPrice = etPkgPrice.getText()
                                 .toString();
        }
        String midPrice = null;
        if (etMidprice.getText() != null) {
            midPrice = etMidprice.getText()
                                 .toString();
        }
        String pkgUnitFactor = null;
        if (etUnitFactor.getText() != null) {
            pkgUnitFactor = etUnitFactor.getText()
                                        .toString();
        }
        String midUnitFactor = null;
        if (etMidunitfactor.getText() != null) {
            midUnitFactor = etMidunitfactor.getText()
                                           .toString();
        }
        int computeType = isNeedCompute(pkgUnitFactor, midUnitFactor, basePrice, pkgPrice, midPrice);

        if (-1 == computeType) {
            return;
        } else if (1 == computeType) {
            if (v.getId() == (etPkgPrice.getId()) && StringUtils.isEmpty(pkgPrice)) {
                autoCompute(basePrice, pkgPrice, pkgUnitFactor, midUnitFactor, midPrice, computeType);
            }
            if (v.getId() == (etMidprice.getId()) && StringUtils.isEmpty(midPrice)) {
                autoCompute(basePrice, pkgPrice, pkgUnitFactor, midUnitFactor, midPrice, computeType);
            }

        } else if (2 == computeType) {
            if (v.getId() == (etBasePrice.getId()) && StringUtils.isEmpty(basePrice)) {
                autoCompute(basePrice, pkgPrice, pkgUnitFactor, midUnitFactor, midPrice, computeType);
            }
        } else {
            autoCompute(basePrice, pkgPrice, pkgUnitFactor, midUnitFactor, midPrice, computeType);
        }
    }

    /**
     * 2：由大单位价格反算小单位价格；1：由小单位价格计算大、中单位价格；其他：按原值重新填写三个价格。
     */
    @Override
    public void autoCompute( String basePrice, String pkgPrice, String pkgUnitFactor, String midUnitFactor, String midPrice, int computeType ) {
        // Results stay null until computed, and the writes after the try use whatever was computed
        // before any exception, so a failure part-way still fills the earlier fields.
        BigDecimal bg_todoBPrice = null, bg_todoPPrice = null, bg_todoMPrice = null;
        try {
            // 大单位换算关系必须是合法数字
            new Double(pkgUnitFactor);
            // Case 2 example: package price 30 and factor 12 give 2.50, rounded half-even to two
            // decimals, and that is written as the base price.
            if (2 == computeType) {
                bg_todoBPrice = new BigDecimal(pkgPrice).divide(new BigDecimal(pkgUnitFactor), 2, BigDecimal.ROUND_HALF_EVEN);
            } else if (1 == computeType) {
                // Example: base price 2.5 with package factor 12 and mid factor 6 gives 30 and 15.
                // An empty mid factor throws after the package price is computed, so only the
                // package price gets written. A package or mid price already typed is kept.
                if (StringUtils.isEmpty(pkgPrice)) {
                    bg_todoPPrice = new BigDecimal(basePrice).multiply(new BigDecimal(pkgUnitFactor));
                }
                if (StringUtils.isEmpty(midPrice)) {
                    bg_todoMPrice = new BigDecimal(basePrice).multiply(new BigDecimal(midUnitFactor));
                }
            } else {
                // isNeedCompute returns 0 only when all three prices are filled, so this re-parses
                // them and writes them back in Utils.formatDouble form.
                bg_todoBPrice = new BigDecimal(basePrice);
                bg_todoPPrice = new BigDecimal(pkgPrice);
                bg_todoMPrice = new BigDecimal(midPrice);
            }

        } catch( Exception e ) {
            Log.e(TAG, "error = " + e.getMessage());
        }
        if (bg_todoPPrice != null) {
            etPkgPrice.setText(Utils.formatDouble(bg_todoPPrice.doubleValue()));
        }
        if (bg_todoBPrice != null) {
            etBasePrice.setText(Utils.formatDouble(bg_todoBPrice.doubleValue()));
        }
        if (bg_todoMPrice != null) {
            etMidprice.setText(Utils.formatDouble(bg_todoMPrice.doubleValue()));
        }

    }

    /**
     * Stores the helper that onActivityResult sends result-code-161 barcodes to.
     */
    @Override
    public void setCurrModifyGoodsHelper( ModifyGoodsItemHelper currModifyGoodsHelper ) {
        mCurrModifyHelper = currModifyGoodsHelper;
    }

    @Override
    public ModifyGoodsItemHelper getCurrModifyGoodsHelper() {
        return mCurrModifyHelper;
    }

    /**
     * The unit getters return the label text, which is empty when no unit is chosen; the scan
     * buttons check them before scanning.
     */
    @Override
    public String getBaseUnit() {
        return tvBaseUnit.getText()
                         .toString();
    }

    @Override
    public String getPkgUnit() {
        return tvPkgUnit.getText()
                        .toString();
    }

    @Override
    public String getMidUnit() {
        return tvMidunit.getText()
                        .toString();
    }

    /**
     * 只有当输入的合法字段才可以作为可以进行计算的自动补全的字段。
     * 
     * @return -1 表示不进行自动补全算法； 1表示需要补全的为大单位的值； 2表示需要补全为小单位的值。
     */
    @Override
    public int isNeedCompute( String uF, String mF, String baseP, String pkgP, String midP ) {
        // computePrice passes the package factor and then the mid factor as the first two
        // arguments. Worked cases: both factors empty gives -1; all prices empty gives -1; an
        // empty package price gives 1; package set and base empty gives 2; all three prices set
        // gives 0; base and package set with mid empty gives 1.
        if (StringUtils.isEmpty(uF) && StringUtils.isEmpty(mF)) {
            return -1;
        }
        if (StringUtils.isEmpty(baseP) && StringUtils.isEmpty(pkgP) && StringUtils.isEmpty(midP)) {
            return -1;
        }
        if (StringUtils.isEmpty(pkgP)) {
            return 1;
        }
        if (StringUtils.isEmpty(baseP)) {
            return 2;
        }
        if (!StringUtils.isEmpty(midP)) {
            return 0;
        }
        return 1;
    }

    /**
     * Expands and collapses a sub-goods panel. The header's tag holds the state as the string
     * "close" or "open": a tag of "close" opens the body and shows the up arrow, and any other
     * string collapses it. A null tag throws, so the header needs an initial tag.
     */
    private class IOnClickListener implements OnClickListener
    {

        private ImageView imageView;
        private View      view;
        private View      parentView;

        public IOnClickListener(ImageView imageView, View view, View parentView){
            this.imageView = imageView;
            this.view = view;
            this.parentView = parentView;
        }

        @Override
        public void onClick( View v ) {
            if (v.getTag()
                 .equals("close")) {
                this.view.setVisibility(View.VISIBLE);
                imageView.setImageResource(R.drawable.top_arrow);
                v.setTag("open");
            } else {
                this.view.setVisibility(View.GONE);
                imageView.setImageResource(R.drawable.drop_arrow);
                v.setTag("close");
            }
        }
    }
}

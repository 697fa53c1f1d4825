/*
 * Lets the user pick one supplier from a list and returns it to the caller. initData takes the
 * list from the "RESULT_SUPPLERS" extra or requests it through PurchaseOrderModelImpl. Either way
 * supplierListCache keeps the full list, and initAdapter binds supplierList and preselects the
 * supplier whose id came as "SUPPLERID". Typing in the search box refilters supplierList in place
 * from the cache, tapping a row toggles its selection, and submit returns the chosen supplier with
 * Constants.SUPPLIER_RESULTCODE.
 */
package com.calnoren.saas.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.SelectSupplierAdaptor;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.KeyBoardUtils;
import com.calnoren.saas.mvp.OnPresenterCallBackListener;
import com.calnoren.saas.mvp.purchase.PurchaseOrderModelImpl;
import com.calnoren.saas.pojo.server.Supplier;

import java.util.ArrayList;
import java.util.List;

public class SelectSupplierActivity extends BaseActivity {

    @BindView(R.id.navbar_back_btn)
    View backUp;

    @BindView(R.id.listView)
    ListView listView;

    @BindView(R.id.et_seach_sj)
    EditText searchText;

    private SelectSupplierAdaptor mSelectSupplierAdaptor;

    /**
     * The adapter holds this same list object; updateAdapterDatas clears and refills it in place,
     * so it must never be replaced once the adapter exists.
     */
    private List<Supplier> supplierList;

    /**
     * Full unfiltered list and the only source for filtering; it is filled once, either from the
     * intent list or from the request result.
     */
    private List<Supplier> supplierListCache;

    private Supplier mSelectedSupplier;

    /**
     * Index into supplierList, not into the list view, whose position 0 is the header row; -1
     * means nothing is selected.
     */
    private int selected = -1;

    private String allowUnselect;//是否允许不选供应商，值为 allowed 时允许

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setmNameForMobclickAgent(getString(R.string.text_select_supplier));
        setContentView(R.layout.activity_select_supplier);
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        // initData runs before initView because initAdapter needs supplierList; while a request is
        // still pending, initAdapter returns early and the request callback calls it again.
        initData();
        initView();
        initListener();
    }

    private Long intentSupplierId;
    private PurchaseOrderModelImpl modelImpl = new PurchaseOrderModelImpl();

    /**
     * 获取数据
     */
    private void initData() {
        supplierListCache = new ArrayList<>();
        // -1 when the extra is absent, which turns off preselection in initAdapter.
        intentSupplierId = getIntent().getLongExtra("SUPPLERID", -1);
        allowUnselect = getIntent().getStringExtra("allowUnselect");
        supplierList = (List<Supplier>) getIntent().getSerializableExtra("RESULT_SUPPLERS");
        if (supplierList == null) {
            // No list came with the intent, so the adapter is built later in the request callback.
            requestSupplierList();
        } else {
            supplierListCache.addAll(supplierList);
        }
    }

    /**
     * 初始化列表view
     */
    private void initView() {
        setNavTitle(R.string.text_select_supplier);
        backUp.setVisibility(View.VISIBLE);
        rightMore.setVisibility(View.GONE);
        // The header reuses the item layout with a header colour and takes list position 0, so
        // every row position is shifted by one.
        View dsquareItem = LayoutInflater.from(this).inflate(R.layout.list_supplier_item, null, false);
        dsquareItem.setBackgroundColor(ContextCompat.getColor(this, R.color.listViewHeader));

        listView.addHeaderView(dsquareItem);
        initAdapter();


    }

    private void initAdapter() {
        // Null while the supplier request is pending.
        if (supplierList == null) {
            return;
        }
        mSelectSupplierAdaptor = new SelectSupplierAdaptor(this, supplierList, R.layout.list_supplier_item);
        listView.setAdapter(mSelectSupplierAdaptor);

        // 预先选中传入的供应商
        if (intentSupplierId != -1) {
            // Stops at the first id match; if no supplier matches, selected stays -1 and nothing
            // is highlighted.
            for (int i = 0; i < supplierList.size(); i++) {
                if (supplierList.get(i).getId().longValue() == intentSupplierId.longValue()) {
                    mSelectSupplierAdaptor.setSelected(i);
                    selected = i;
                    mSelectedSupplier = supplierList.get(i);
                    break;
                }
            }
            mSelectSupplierAdaptor.notifyDataSetChanged();
        }
    }

    private void requestSupplierList() {
        showProgressDialog();
        modelImpl.requestSupplierList(new OnPresenterCallBackListener() {
            @Override
            public void onStateSuccess(int state, Object... results) {
                dismissProgressDialog();
                // State 1001 means results[0] holds a message to show; any other success state
                // means results[0] is the supplier list.
                if (1001 == state) {
                    showToast(results[0].toString());
                } else {
                    supplierList = (List<Supplier>) results[0];
                    if (supplierList == null) {
                        return;
                    }
                    supplierListCache.addAll(supplierList);
                    initAdapter();
                }


            }

            @Override
            public void onStateFail(int state, Object... results) {
                dismissProgressDialog();
                if (0 == state) {
                    showToast(results[0].toString());
                }
            }
        });
    }

    /**
     * 初始化监听器
     */
    private void initListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header row and is ignored.
                if (position == 0) {
                    return;
                }
                // Tapping the third supplier row (position 3) gives selected = 2.
                selected = position - 1;

                // Tapping the already selected row clears the selection.
                if (mSelectSupplierAdaptor.getSelected() == selected) {
                    selected = -1;
                    mSelectSupplierAdaptor.setSelected(-1);
                } else {
                    mSelectSupplierAdaptor.setSelected(selected);
                }

                mSelectedSupplier = mSelectSupplierAdaptor.getItem(selected);

                mSelectSupplierAdaptor.notifyDataSetChanged();
                KeyBoardUtils.closeKeybord(searchText, SelectSupplierActivity.this);
            }
        });

        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s == null) {
                    return;
                }
                // The adapter is null until the list has loaded, so typing before then filters
                // nothing.
                if (mSelectSupplierAdaptor != null) {
                    // The highlight is cleared because the indices change once the list is
                    // filtered.
                    mSelectSupplierAdaptor.setSelected(-1);
                    updateAdapterDatas(s.toString());
                }
            }
        });
    }


    /**
     * 根据过滤条件，更新供应商列表.
     *
     * @param filterStr 过滤关键字，匹配名称、简称或联系电话
     */
    private void updateAdapterDatas(String filterStr) {
        if (supplierListCache == null || supplierListCache.size() == 0) {
            return;
        }

        // Keeps each supplier whose name, short name or contact phone contains the filter as a
        // case-sensitive substring; for example, "138" keeps a supplier whose phone is
        // "13800001111". An empty filter keeps every supplier with at least one of those three
        // fields non-null.
        supplierList.clear();
        for (Supplier s : supplierListCache) {
            if (s != null
                    && ((s.getName() != null && s.getName().contains(
                    filterStr))
                    || (s.getShortName() != null && s
                    .getShortName().contains(filterStr)) || (s
                    .getContactTel() != null && s
                    .getContactTel().contains(filterStr)))) {
                supplierList.add(s);
            }
        }

        mSelectSupplierAdaptor.notifyDataSetChanged();
    }

    @OnClick(R.id.b_submit)
    public void submit() {
        // When allowUnselect is "allowed", the result can carry a null supplier.
        if ((selected != -1 && mSelectedSupplier != null) || "allowed".equals(allowUnselect)) {
            // Reusing the launching intent sends the caller's own extras back along with the
            // result.
            Intent intent = getIntent();
            intent.putExtra("RESULT_SUPPLER", mSelectedSupplier);
            intent.putExtra("needClear", false);
            setResult(Constants.SUPPLIER_RESULTCODE, intent);
            finish();
        } else {
            showToast("请选择供应商");
        }

    }

    @OnClick(R.id.navbar_back_btn)
    public void backup() {
        finish();
        setResult(0);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}

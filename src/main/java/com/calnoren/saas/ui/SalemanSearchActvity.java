/*
 * Lets the user pick one salesman from the list passed in through the intent, filtering by real
 * name as they type. It returns the pick's position in the original list with result code 1.
 * initData keeps the incoming list in orginSaleList and builds a separate copy in salesmanList,
 * which the adapter shows and the search filter rewrites. initView and initListener use the
 * adapter made in initData, so that hook must run first.
 */
package com.calnoren.saas.ui;

import android.content.Intent;
import android.text.Editable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.reflect.TypeToken;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.mvp.IMVPBaseActivity;
import com.calnoren.saas.mvp.OnIBaseTextWatcher;
import com.calnoren.saas.mvp.OnIViewClickListener;
import com.calnoren.saas.mvp.maptrack.SalemanAdapter;
import com.calnoren.saas.mvp.maptrack.SalemanSearchContract;
import com.calnoren.saas.mvp.maptrack.SalemanSearchPresenterImpl;
import com.calnoren.saas.pojo.Salesman;
import com.calnoren.saas.view.ClearEditText;
import com.calnoren.saas.view.WrapContentLinearLayoutManager;

import java.util.List;

/**
 * Description: 业务员搜索类
 */

public class SalemanSearchActvity extends IMVPBaseActivity<SalemanSearchContract.SalemanSearchView, SalemanSearchPresenterImpl> implements SalemanSearchContract.SalemanSearchView {

    @BindView(R.id.ry_saleman)
    RecyclerView ry_saleman;
    @BindView(R.id.et_search_key)
    ClearEditText et_search_key;
    private List<Salesman> salesmanList;
    private SalemanAdapter salemanAdapter;
    private String itemId;
    private List<Salesman> orginSaleList;

    @Override
    protected SalemanSearchPresenterImpl createPresenter() {
        return new SalemanSearchPresenterImpl();
    }

    @Override
    protected void initData() {
        setmNameForMobclickAgent("轨迹追踪-业务员列表");
        // SERIAL_OBJ2 holds the id of the salesman to show as selected, and SERIAL_OBJ holds the
        // full list.
        itemId = getIntent().getStringExtra("SERIAL_OBJ2");
        orginSaleList = (List<Salesman>) getIntent().getSerializableExtra("SERIAL_OBJ");
        // A Gson round trip copies the list into new Salesman objects, so the two lists share no
        // elements; rows are therefore matched by id and device number, not by reference.
        String json = gson.toJson(orginSaleList);
        salesmanList = gson.fromJson(json, new TypeToken<List<Salesman>>() {}.getType());
        salemanAdapter = new SalemanAdapter(mContext, R.layout.item_saleman_search,salesmanList);
        salemanAdapter.setSearchType(true);
    }

    @Override
    protected void initView() {
        LinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.divider_transp_7dp));
        ry_saleman.addItemDecoration(itemDecoration);
        ry_saleman.setLayoutManager(linearLayoutManager);
        ry_saleman.setAdapter(salemanAdapter );
    }

    @Override
    protected void initViewData() {
        // Pre-selects the first row whose id equals itemId; at this point salesmanList still holds
        // every salesman in the original order.
        if(StringUtils.isNotEmpty(itemId)){
            for (int index = 0;index<salesmanList.size();index++){
                if(salesmanList.get(index).getId().equals(itemId)){
                    salemanAdapter.setSelectPosition(index);
                    break;
                }
            }
        }
    }

    @Override
    protected void initListener() {
        salemanAdapter.setOnIViewClickListener(new OnIViewClickListener() {
            @Override
            public void onIViewClick(View view, Object... obj) {
                // The adapter passes the row's position in salesmanList, which the search filter
                // rewrites: the caller gets the chosen salesman's position in the full list.
                Salesman chosen = salesmanList.get((int) obj[0]);
                int position = 0;
                // Rows are matched on id joined with device number, so id 7 and device D1 give
                // 7D1, and the first match in orginSaleList wins.
                while (!(orginSaleList.get(position).getId() + orginSaleList.get(position).getDeviceNo()).equals(chosen.getId() + chosen.getDeviceNo())) {
                    position++;
                }
                // The launching intent is reused as the result, carrying position under result
                // code 1.
                Intent intent = getIntent();
                intent.putExtra("position",position);
                setResult(1,intent);
                finish();
            }
        });
        et_search_key.addTextChangedListener(new OnIBaseTextWatcher(){
            @Override
            public void afterTextChanged(Editable s) {
                // With a null or empty original list the filter does nothing.
                if(orginSaleList != null && !orginSaleList.isEmpty()){
                    salesmanList.clear();
                    // Empty text restores every salesman; otherwise a case-sensitive substring
                    // match on the real name applies, so Li keeps Li Na but li does not.
                    if(s.length() == 0){
                        salesmanList.addAll(orginSaleList);
                    }else{
                        for (Salesman salesman: orginSaleList) {
                            String userRealname = salesman.getUserRealname();
                            if(userRealname.contains(s.toString())){
                                salesmanList.add(salesman);
                            }
                        }
                    }
                    salemanAdapter.notifyDataSetChanged();
                }
            }

        });
    }

    @OnClick(R.id.layout_back)
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_back:
                // No result is set on this path.
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_saleman_search;
    }

    @Override
    protected void initRight() {

    }
}

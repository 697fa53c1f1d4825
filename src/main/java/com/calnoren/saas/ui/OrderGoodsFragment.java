/*
 * Lets the user pick pre-ordered goods of the host activity's current consumer. Lists come from
 * SaleBillService through a Handler callback, first with an empty keyword and again on each
 * search. Taps toggle a per-position flag kept in selecteds. On submit, each selected entry is
 * matched to a local Goods record and tagged with its pre-order bill data. The list then goes back
 * as JSON with result code 1018 before the host finishes. The fragment depends on being attached
 * to SelectGoodsActivity.
 */
package com.calnoren.saas.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.SelectOrderGoodsAdaptor;
import com.calnoren.saas.base.BaseFragment;
import com.calnoren.saas.commons.BaseSparseArray;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.pojo.server.OrderGoods;
import com.calnoren.saas.service.SaleBillService;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择订货商品页面: 列出客户的订货(预订)商品, 选中后以商品json返回(结果码1018)
 */
public class OrderGoodsFragment extends BaseFragment {

    private SelectGoodsActivity mActivity = null;
    private EditText etSearch;
    private SelectOrderGoodsAdaptor adapter;
    /**
     * Selection flags are keyed by list position, so they only fit the current orderGoodsList;
     * this is why a reload clears them.
     */
    private BaseSparseArray selecteds = new BaseSparseArray();
    private List<OrderGoods> orderGoodsList = new ArrayList<>();
    // 订单id, 只取该订单的订货商品
    private Long orderBillId;

    /**
     * Must be set before onCreateView for the initial load to filter by this order; later searches
     * read whatever value is current at the time.
     */
    public void setOrderBillId(Long orderBillId) {
        this.orderBillId = orderBillId;
    }

    @Override
    protected void onAttachToContext(Context context) {
        super.onAttachToContext(context);
        // The cast throws ClassCastException if the host is any other activity.
        mActivity = (SelectGoodsActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_select_present_goods, container, false);
        ((TextView) view.findViewById(R.id.navbar_title_text)).setText(R.string.menu_preorder_title);
        View backUp = view.findViewById(R.id.navbar_back_btn);
        backUp.setVisibility(View.VISIBLE);
        backUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches the host back to its first fragment instead of popping this one.
                mActivity.changeFragment(0);
            }
        });
        etSearch = view.findViewById(R.id.et_search);
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    loadOrderGoods(etSearch.getText().toString());
                }
                // Returning false leaves the editor action unconsumed, so the default IME handling
                // still runs after the search.
                return false;
            }
        });
        view.findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadOrderGoods(etSearch.getText().toString());
            }
        });
        view.findViewById(R.id.b_add_goods).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        ListView listView = view.findViewById(R.id.listView);
        adapter = new SelectOrderGoodsAdaptor(getContext(), orderGoodsList);
        adapter.setSelecteds(selecteds);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Long key = (long) position;
                // Toggles the flag: an absent or false entry becomes true, and true becomes false.
                // Tapping position 2 twice stores true and then false under key 2.
                selecteds.put(key, !Boolean.TRUE.equals(selecteds.get(key)));
                adapter.notifyDataSetChanged();
            }
        });
        loadOrderGoods("");
        return view;
    }

    @SuppressLint("HandlerLeak")
    private void loadOrderGoods(String keyword) {
        // Without a consumer id nothing is requested, and the current list stays as it is.
        if (mActivity.getConsumerId() == null) {
            return;
        }
        SaleBillService.getInstance().getConsumerPreOrder(String.valueOf(mActivity.getConsumerId()), mActivity.getSettleConsumerId(),
                keyword, orderBillId, -1, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // Only the success code is handled; any other message leaves the list and
                        // the selections unchanged.
                        if (msg.what == SaleBillService.GETCONSUMERPREORDER_SUCCESS) {
                            orderGoodsList = (List<OrderGoods>) msg.obj;
                            selecteds.clear();
                            adapter.setDataList(orderGoodsList);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    /**
     * 选中的订货商品转为本地商品(带上订单信息)返回
     */
    private void submit() {
        List<Goods> goodsList = new ArrayList<>();
        for (int i = 0; orderGoodsList != null && i < orderGoodsList.size(); i++) {
            if (!Boolean.TRUE.equals(selecteds.get((long) i))) {
                continue;
            }
            OrderGoods orderGoods = orderGoodsList.get(i);
            Goods goods = mActivity.getGoodsDao().getGoodsById(String.valueOf(orderGoods.getGoodsId()));
            // A single unknown goods id aborts the whole submit with a toast naming that goods, so
            // nothing is returned even when other selections were valid.
            if (goods == null) {
                mActivity.showToast(getString(R.string.good_not_exist, orderGoods.getGoodsName()));
                return;
            }
            goods.setPreOrderBillId(orderGoods.getPreOrderBillId());
            goods.setPreOrderBillDetailId(orderGoods.getPreOrderBillDetailId());
            goods.setPreOrderBillNo(orderGoods.getPreOrderBillNo());
            goodsList.add(goods);
        }
        // Reached when nothing is selected or when the list is null or empty.
        if (goodsList.isEmpty()) {
            mActivity.showToast(R.string.msg_select_goods);
            return;
        }
        // The host's launching intent is reused as the result intent, so its existing extras
        // travel back along with the JSON.
        Intent intent = mActivity.getIntent();
        intent.putExtra("json", new Gson().toJson(goodsList));
        mActivity.setResult(1018, intent);
        mActivity.finish();
    }
}

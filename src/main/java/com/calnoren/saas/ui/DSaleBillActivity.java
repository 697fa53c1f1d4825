package com.calnoren.saas.ui;

import android.os.Bundle;
import androidx.core.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ListView;

import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.SaleBillAdaptor;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.pojo.server.SaleBillDetail;
import com.calnoren.saas.view.ActionItem;
import com.calnoren.saas.view.TitlePopup;

import java.util.ArrayList;
import java.util.List;

/**
 * 赊销单
 */
public class DSaleBillActivity extends BaseActivity implements View.OnClickListener {

    private View backUp;
    private TitlePopup titlePopup;
    private EditText etCustomer;
    private EditText ecStore;
    private ListView listView;
    private List<SaleBillDetail> saleBills;
    private SaleBillAdaptor adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is set before super.onCreate, so the view tree already exists while the
        // base class's onCreate runs.
        setContentView(R.layout.activity_dsale_bill);
        super.onCreate(savedInstanceState);
        // initView must run first because it creates titlePopup, and initData adds the menu
        // actions to it.
        initView();
        initData();
    }

    private void initView() {
        setNavTitle(R.string.text_sale_dbills);
        titlePopup = new TitlePopup(this, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
            @Override
            public void onItemClick(ActionItem item, int position) {
            }
        });
        etCustomer = (EditText) findViewById(R.id.et_customer);
        // With no key listener the field takes no keyboard input but still shows text and receives
        // clicks.
        etCustomer.setKeyListener(null);
        ecStore = (EditText) findViewById(R.id.et_store);
        ecStore.setKeyListener(null);
        backUp = findViewById(R.id.navbar_back_btn);
        backUp.setVisibility(View.VISIBLE);
        backUp.setOnClickListener(this);

        // rightBtn and rightMore are inherited and are not assigned here, so they must already be
        // set once super.onCreate returns.
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setText(R.string.text_submit);
        rightMore.setVisibility(View.VISIBLE);
        rightMore.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.listView);

        // 添加头部
        View view = LayoutInflater.from(this).inflate(R.layout.list_salebill_item, null);
        // The row layout is reused as a grey column header. A header takes list position 0, so
        // list positions are one ahead of adapter indexes.
        view.setBackgroundColor(ContextCompat.getColor(this, R.color.text_gray_hint));
        listView.addHeaderView(view);

        saleBills = new ArrayList<SaleBillDetail>();
        SaleBillDetail saleBillDetail = new SaleBillDetail();
        saleBillDetail.setGoodsName("测试测试，测试");
        // All 20 rows hold the same SaleBillDetail instance, so a change made through one row
        // appears in every row.
        for (int i = 0; i < 20; i++) {
            saleBills.add(saleBillDetail);
        }
        adapter = new SaleBillAdaptor(this, saleBills);
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navbar_back_btn:
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.navbar_right_more:
                titlePopup.show(v, 20);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    private void initData() {
        // Insertion order sets each item's position in the popup, which is the position passed to
        // onItemClick.
        titlePopup.addAction(new ActionItem(this, getString(R.string.text_pay), R.drawable.icon_item_card));
        titlePopup.addAction(new ActionItem(this, getString(R.string.text_qiank), R.drawable.icon_item_qian));
        titlePopup.addAction(new ActionItem(this, getString(R.string.text_youhui), R.drawable.icon_item_hui));
        titlePopup.addAction(new ActionItem(this, getString(R.string.text_print), R.drawable.icon_item_print));
    }
}

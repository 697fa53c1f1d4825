/*
 * Shows one day's visit records in a vertical list, taking the records from the "CHILE_LIST"
 * intent extra. onCreate sets the analytics name and layout, binds views, then runs three steps in
 * order. initDatas reads the list and builds the adapter. initViews sets the title, layout manager
 * and spaced divider, then attaches that adapter. initListeners makes the back button close the
 * screen. initDatas must run before initViews, because initViews attaches whatever adapter
 * initDatas left. When the intent is null, that adapter stays null and the list stays empty.
 */
package com.calnoren.saas.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calnoren.saas.R;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.mvp.maptrack.CurrentDayVisitRecordAdapter;
import com.calnoren.saas.pojo.RouteStorePoint;
import com.calnoren.saas.view.WrapContentLinearLayoutManager;

import java.util.List;

public class CurrentDayVisitRecordActivity extends BaseActivity {

    @BindView(R.id.ry_visit_record)
    RecyclerView ry_visit_record;

    /**
     * Created in initDatas over mDatas and stays null when there is no intent.
     */
    private CurrentDayVisitRecordAdapter mCurrentDayVisitRecordAdapter;
    private List<RouteStorePoint.ChildItem> mDatas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setmNameForMobclickAgent(getString(R.string.text_today_visit_detail_activity));

        setContentView(R.layout.activity_current_day_visitrecord);
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);

        initDatas();
        initViews();
        initListeners();
    }

    private void initDatas() {
        Intent intent = getIntent();

        if (null == intent) {
            return;
        }

        // Unchecked cast of a serialized list. The key must match the one the caller used, and a
        // missing extra gives null.
        mDatas = (List<RouteStorePoint.ChildItem>) intent.getSerializableExtra("CHILE_LIST");

        mCurrentDayVisitRecordAdapter = new CurrentDayVisitRecordAdapter(this,
            R.layout.item_currday_visit_record, mDatas);
    }

    private void initViews() {
        setNavTitle("当日拜访详情");
        LinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        DividerItemDecoration divider = new DividerItemDecoration(this,
            DividerItemDecoration.VERTICAL);
        // Replaces the default line divider with a transparent 8dp drawable, so it works as
        // spacing between items.
        divider.setDrawable(
            ContextCompat.getDrawable(this, R.drawable.divider_transp_8dp));

        ry_visit_record.addItemDecoration(divider);
        ry_visit_record.setLayoutManager(layoutManager);
        ry_visit_record.setAdapter(mCurrentDayVisitRecordAdapter);

    }

    private void initListeners() {
        // backUp is not declared here and comes from BaseActivity.
        backUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishThis();
            }
        });
    }
}

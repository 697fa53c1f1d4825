/*
 * Shows one type of notification record, read page by page from a local database, in a list whose
 * bottom pull loads the next page. onCreate sets the layout, binds views, builds the list and
 * adapter, then opens the database. Each onStart resets to page 1 and reloads from scratch. Each
 * bottom pull appends the next page after a one-second delay. Tapping a row opens its detail
 * screen with the record id, and the database is closed in onDestroy.
 */
package com.calnoren.saas.ui;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.internal.Finder;
import butterknife.OnClick;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.NotificationRecordAdaptor;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.dao.DaoMaster;
import com.calnoren.saas.dao.DaoSession;
import com.calnoren.saas.dao.NotificationRecordDao;
import com.calnoren.saas.pojo.NotificationRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * 展示通知列表
 *
 */
public class NotificationRecordsActivity extends BaseActivity implements SwipyRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener{

    @BindView(R.id.navbar_back_btn)
    View backUp;
    @BindView(R.id.listView)
    ListView listView;
    @BindView(R.id.swipyrefreshlayout)
    SwipyRefreshLayout swipyrefreshlayout;
    /**
     * The adapter is built on this same list object, so clear and addAll here change what it shows
     * in place.
     */
    private List<NotificationRecord> dataList; // 显示的数据
    private NotificationRecordAdaptor adaptor;
    private NotificationRecordDao notificationRecordDao; // 通知的存取
    private DaoMaster daoMaster;
    private DaoSession daoSession;
    private SQLiteDatabase db;
    /**
     * Next page to load: set to 1 in onStart and incremented after every load, so after the first
     * load it is 2.
     */
    private int page; // 当前页
    private int recordType; // 查看的类型

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate and the view binding so the bound views exist
        // when they are looked up.
        setContentView(R.layout.activity_notification_records);
        super.onCreate(savedInstanceState);
        // Fills backUp, listView and swipyrefreshlayout and wires the back click; initView needs
        // these fields non-null.
        new NotificationRecordsActivity$$ViewBinder<NotificationRecordsActivity>().bind(Finder.ACTIVITY, this, this);
        initView();
        // Must run before onStart, which queries notificationRecordDao immediately.
        initDao();
    }

    @Override
    protected void onStart() {
        super.onStart();
        page = 1;
        // Cleared so returning to this screen does not append a second copy of the rows.
        dataList.clear();
        initLocalData();
    }

    private void initLocalData() {
        // 加载本地数据库数据
        dataList.addAll(notificationRecordDao.loadByPage(page, recordType));
        adaptor.notifyDataSetChanged();
        page ++;
        // Stops the refresh spinner started by a pull; it is harmless when no pull is active.
        swipyrefreshlayout.setRefreshing(false);
    }

    private void initDao() {
        // 初始化存取dao
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "calnoren-saas-db", null);
        db = helper.getWritableDatabase();
        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
        notificationRecordDao = daoSession.getNotificationRecordDao();
    }

    private void initView() {
        setNavTitle(R.string.text_home_msg);
        backUp.setVisibility(View.VISIBLE);
        dataList = new ArrayList<NotificationRecord>();
        adaptor = new NotificationRecordAdaptor(this, dataList);
        listView.setAdapter(adaptor);
        // The starting Intent must carry extras, or getExtras returns null here; a missing
        // "recordType" key reads as 0.
        recordType = getIntent().getExtras().getInt("recordType");
        // 下拉刷新控件
        swipyrefreshlayout.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        swipyrefreshlayout.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only a non-null record opens the detail screen; its id is the sole extra passed.
        NotificationRecord notificationRecord = adaptor.getItem(position);
        if (notificationRecord != null) {
            Intent intent = new Intent(this, NotificationRecordDetailActivity.class);
            intent.putExtra("id", notificationRecord.getId());
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }

    @Override
    protected void onDestroy() {
        // db is null if initDao never ran.
        if (db != null) {
            db.close();
        }
        super.onDestroy();
    }

    @OnClick(R.id.navbar_back_btn)
    public void goBack() {
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public void onRefresh(final SwipyRefreshLayoutDirection direction) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only pulls from the bottom load more, and the isOpen check keeps a
                        // delayed load from querying after onDestroy closed the database.
                        if (direction == SwipyRefreshLayoutDirection.BOTTOM && db.isOpen())
                            initLocalData();
                     }
                 });
            }
        }, 1000);
    }
}

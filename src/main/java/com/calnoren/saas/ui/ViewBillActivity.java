/*
 * Lists bills saved in the local greenDAO SQLite database twenty at a time, appending a page on
 * each bottom pull, and lets the user open or delete them. initDao opens the database and DAOs,
 * initView builds the list with a header row, and onResume resets the page counter and list and
 * loads the first page, so the list is reread every time the screen returns to the foreground. The
 * saleBills list backs the adapter; list positions are shifted by one for the header, and a long
 * press stores deleteIndex for the confirmation dialog to read.
 */
package com.calnoren.saas.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.ViewSaleBillAdaptor;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.okhttp.AbstractResult;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.dao.ConsumerPaidBillDetailDao;
import com.calnoren.saas.dao.DaoMaster;
import com.calnoren.saas.dao.DaoSession;
import com.calnoren.saas.dao.SaleBillDao;
import com.calnoren.saas.dao.SaleBillDetailDao;
import com.calnoren.saas.pojo.server.SaleBill;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Request;

import org.json.JSONObject;

/**
 * 查看已开票据
 */
public class ViewBillActivity extends BaseActivity implements SwipyRefreshLayout.OnRefreshListener, View.OnClickListener {

    private View backUp;
    private ListView listView;
    private SwipyRefreshLayout swipyrefreshlayout;
    private List<SaleBill> saleBills;
    private ViewSaleBillAdaptor adapter;
    private Gson gson;
    private SaleBill saleBill;
    Intent intent;
    private int billType;
    /**
     * page is the next 1-based page to load; loadLocalData increments it after each read and
     * onResume resets it.
     */
    private int page = 1;

    private DaoMaster daoMaster;
    private DaoSession daoSession;
    private SaleBillDao saleBillDao;
    private SaleBillDetailDao saleBillDetailDao;
    ConsumerPaidBillDetailDao consumerPaidBillDetailDao;
    private SQLiteDatabase db;
    /**
     * Index into saleBills, already corrected for the header row; written by the long-press
     * listener and read when deletion is confirmed.
     */
    private int deleteIndex;
    private androidx.appcompat.app.AlertDialog dialog;
    private androidx.appcompat.app.AlertDialog.Builder builder;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_view_bill);
        super.onCreate(savedInstanceState);
        // The DAOs are set up here because onResume, which always follows onCreate, reads them at
        // once in loadLocalData.
        initDao();
        gson = new Gson();
        initView();
        initDialog();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resetting page and clearing the list before loading makes each resume show page 1 only,
        // reread from the database; the first load of the screen also happens here, not in
        // onCreate.
        page = 1;
        saleBills.clear();
        loadLocalData();
    }

    private void initDialog() {
        builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setMessage(R.string.msg_mess_delete);
        builder.setPositiveButton(R.string.text_sure, null);
        builder.setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });
        builder.setPositiveButton(R.string.text_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // deleteIndex was set by the long press that opened this dialog, so this is the
                // bill in the pressed row.
                SaleBill saleBill = saleBills.get(deleteIndex);
                Long id = saleBill.getLid();

                // Details are removed before the bill itself: paid bills' details are keyed by the
                // bill number, sale bills' details by the local id converted to a string.
                if (saleBill.getType() == Constants.BillType.PAID.getValue()) { //如果是收款单，则要删除收款单明细数据
                    String biId = saleBill.getBillNo();
                    consumerPaidBillDetailDao.deleteBySaleBillId(biId);
                } else {  //销售单，删除销售单明细数据
                    saleBillDetailDao.deleteBySaleBillId(String.valueOf(id));
                }
                saleBillDao.deleteByKey(id);
                // The database row and the in-memory row are both removed, so the list updates
                // without reloading a page.
                saleBills.remove(deleteIndex);
                adapter.notifyDataSetChanged();
            }
        });
        dialog = builder.create();
    }

    private void initDao() {
        // greenDAO's DevOpenHelper creates the database on first use and drops and recreates all
        // tables when the schema version changes.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "calnoren-saas-db", null);
        db = helper.getWritableDatabase();
        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();

        saleBillDao = daoSession.getSaleBillDao();
        saleBillDetailDao = daoSession.getSaleBillDetailDao();
        consumerPaidBillDetailDao = daoSession.getConsumerPaidBillDetailDao();
    }

    private void initView() {
        setNavTitle(R.string.text_sbills);
        backUp = findViewById(R.id.navbar_back_btn);
        backUp.setVisibility(View.VISIBLE);
        backUp.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.listview);

        // The row layout itself is reused as a column header, inflated without a parent and tinted
        // with the header color.
        View view = LayoutInflater.from(this).inflate(R.layout.list_viewsalebill_item, null);
        view.setBackgroundColor(ContextCompat.getColor(this, R.color.listViewHeader));
        // The header must be added before setAdapter on older Android versions, and it occupies
        // position 0, so every list position is one more than its saleBills index.
        listView.addHeaderView(view);

        saleBills = new ArrayList<SaleBill>();
        adapter = new ViewSaleBillAdaptor(this, saleBills);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    return;
                } else {
                    // Position 0 is the header; for example position 3 maps to saleBills index 2.
                    saleBill = saleBills.get(position - 1);
                    Long lid = saleBill.getLid();
                    billType = saleBill.getType();
                    // Paid bills open PaidBillActivity and all other types SaleBillActivity; both
                    // receive the local id and the bill type.
                    if (billType == Constants.BillType.PAID.getValue()) {
                        intent = new Intent(ViewBillActivity.this, PaidBillActivity.class);
                    } else {
                        intent = new Intent(ViewBillActivity.this, SaleBillActivity.class);
                    }
                    intent.putExtra("lid", lid);
                    intent.putExtra("billType", billType);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // the header row has no bill to delete
                if (position == 0) {
                    return false;
                }
                // Returning true below consumes the press, so the item click listener does not
                // also open the bill.
                deleteIndex = position - 1;
                dialog.show();
                // The dialog's buttons exist only after show(), so the colors are set after it.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(ViewBillActivity.this, R.color.titleback));
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(ViewBillActivity.this, R.color.titleback));
                return true;
            }
        });

        swipyrefreshlayout = (SwipyRefreshLayout) findViewById(R.id.swipyrefreshlayout);
        swipyrefreshlayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_green_light);
        swipyrefreshlayout.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh(final SwipyRefreshLayoutDirection direction) {
        // The Handler is built on the main thread, so this already runs there after 500 ms and
        // runOnUiThread executes at once.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Only a pull from the bottom loads the next page.
                        if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
                            loadLocalData();
                        }
                    }
                });
            }
        }, 500);
    }

    private void loadLocalData() {
        int totalRecord = (int) saleBillDao.count();
        int pageSize = 20;
        // Rounds up: 45 records give (45 + 19) / 20 = 3 pages, so page 4 shows the no-data toast;
        // with no records there are 0 pages and page 1 already stops here.
        int totalPageNum = (totalRecord + pageSize - 1) / pageSize;
        if (page > totalPageNum) {
            showToast(R.string.msg_no_data);
            swipyrefreshlayout.setRefreshing(false);
            return;
        }
        daoSession.clear(); //不清除缓存，会出现获取数据幻觉
        List<SaleBill> list = saleBillDao.loadByPage(page, pageSize, 0);
        // page moves on only after a read, so the next bottom pull fetches the following page.
        page++;
        saleBills.addAll(list);
        adapter.notifyDataSetChanged();
        swipyrefreshlayout.setRefreshing(false);
    }

    private Long getCid() {
        return AppCache.getInstance().getUser().getCid();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navbar_back_btn:
                finish();
                // The nav back button and the system back key use the same slide-right transition.
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    private void getServerData() {
        Map<String, String> params = new TreeMap<String, String>();

        HttpUtils.post(HttpUtils.ACTION.GETSALEBILLLIST, params, new AbstractResult(this) {

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);

            }

            @Override
            public void onAfter() {

            }

            @Override
            public void onResponse(String json) {
                parseRusult(json);

            }
        }, true);
    }

    private void parseRusult(JSONObject obj) throws Exception {
    }

    private void parseRusult(String json) {
        JsonArray jsonArray = new JsonParser().parse(json).getAsJsonObject().getAsJsonObject("retData").getAsJsonArray("rows");
        List<SaleBill> goodsList = gson.fromJson(jsonArray, new TypeToken<List<SaleBill>>() {
        }.getType());
        saleBills.addAll(goodsList);
        adapter.notifyDataSetChanged();
    }
}

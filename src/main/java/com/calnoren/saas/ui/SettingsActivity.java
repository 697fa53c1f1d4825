/*
 * Settings screen that shows and changes the saved Bluetooth printer address and opens the data
 * sync screen. When the is_show_clearcache preference is true it also offers to wipe local data.
 * onCreate binds the views through SettingsActivity$$ViewBinder, fills them from preferences,
 * builds the confirmation dialog, opens the database and creates the handler, all before any click
 * can reach them. Confirming the dialog runs clearCache on a worker thread that holds a database
 * reference, then posts message 1 to the handler, which shows a toast and closes the progress
 * dialog on the main thread.
 */
package com.calnoren.saas.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.internal.Finder;
import butterknife.OnClick;

import com.calnoren.saas.R;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.BluetoothService;
import com.calnoren.saas.commons.SharedPreferenceUtil;
import com.calnoren.saas.commons.StringUtils;
import com.calnoren.saas.dao.ConsumerDao;
import com.calnoren.saas.dao.ConsumerPaidBillDetailDao;
import com.calnoren.saas.dao.DaoMaster;
import com.calnoren.saas.dao.DaoSession;
import com.calnoren.saas.dao.GoodsDao;
import com.calnoren.saas.dao.GoodsPricePlanDao;
import com.calnoren.saas.dao.SaleBillDao;
import com.calnoren.saas.dao.SaleBillDetailDao;
import com.calnoren.saas.dao.SeqDao;
import com.calnoren.saas.dao.VisitRecordDao;
import com.calnoren.saas.dao.WarehouseDao;

public class SettingsActivity extends BaseActivity {
    private DaoMaster daoMaster;
    private SQLiteDatabase db;
    private DaoSession daoSession;
    private GoodsDao goodsDao;
    private SeqDao seqDao;
    private ConsumerDao consumerDao;
    private ConsumerPaidBillDetailDao consumerPaidBillDetailDao;
    private SaleBillDao saleBillDao;
    private SaleBillDetailDao saleBillDetailDao;
    private WarehouseDao warehouseDao;
    private VisitRecordDao visitRecordDao;
    private GoodsPricePlanDao goodsPricePlanDao;
    private AlertDialog dialog;
    private AlertDialog.Builder builder;
    /**
     * Filled by SettingsActivity$$ViewBinder in onCreate and null until then.
     */
    @BindView(R.id.navbar_back_btn) View backUp;
    @BindView(R.id.ll_clear_cache) View clearChche;
    @BindView(R.id.ll_clear_cache_line) View clearChcheLine;
    @BindView(R.id.tv_bluetooth_address) TextView bluetoothAddress;
    private String address;
    BluetoothService mService = null;
    // 向DeviceListActivity发送请求码
    private static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;
    private Handler deleteFileHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_settings);
        super.onCreate(savedInstanceState);
        // Must run before initView, which reads backUp, bluetoothAddress and the clear-cache
        // views.
        new SettingsActivity$$ViewBinder<SettingsActivity>().bind(Finder.ACTIVITY, this, this);
        initView();
        initDialog();
        initDao();
        initHander();
    }

    private void initHander() {
        // Created on the main thread, so handleMessage runs there and may touch the UI; the
        // progress dialog is closed for every message, and only what 1 also shows the success
        // toast.
        deleteFileHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        showToast(R.string.msg_success);
                        break;
                }
                dismissProgressDialog();
            }
        };
    }

    private void initDao() {
        // The helper itself is not kept; onDestroy closes db directly.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(SettingsActivity.this, "calnoren-saas-db", null);
        db = helper.getWritableDatabase();
        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
        saleBillDao = daoSession.getSaleBillDao();
        saleBillDetailDao = daoSession.getSaleBillDetailDao();
        seqDao = daoSession.getSeqDao();
        warehouseDao = daoSession.getWarehouseDao();
        goodsDao = daoSession.getGoodsDao();
        consumerDao = daoSession.getConsumerDao();
        consumerPaidBillDetailDao = daoSession.getConsumerPaidBillDetailDao();
        visitRecordDao = daoSession.getVisitRecordDao();
        goodsPricePlanDao = daoSession.getGoodsPricePlanDao();
    }

    private void initDialog() {
        builder = new AlertDialog.Builder(SettingsActivity.this);
        builder.setMessage(R.string.msg_mess_clear_data);
        builder.setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        builder.setPositiveButton(R.string.text_sure, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                showProgressDialog();
                // The extra reference keeps db open for the worker even if onDestroy calls close
                // before clearCache ends; the finally block gives the reference back whether or
                // not clearing throws.
                db.acquireReference();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            clearCache();
                        } finally {
                            db.releaseReference();
                        }
                        // Reached only when clearCache returns without throwing.
                        deleteFileHandler.sendEmptyMessage(1);
                    }
                }).start();
            }
        });
        dialog = builder.create();
    }

    /**
     * Resets the four last-sync times to a fixed early timestamp so the next sync fetches
     * everything again, clears the current user's select_items1 entry, and deletes all rows from
     * nine local tables. Needs AppCache to hold a user, because that key is built from the user's
     * username.
     */
    private void clearCache() {
        SharedPreferenceUtil.putString(this, "last_sync_time_consumer", "2016-01-01 00:00:00");
        SharedPreferenceUtil.putString(this, "last_sync_time_warehouse", "2016-01-01 00:00:00");
        SharedPreferenceUtil.putString(this, "last_sync_time_goods", "2016-01-01 00:00:00");
        SharedPreferenceUtil.putString(this, "last_sync_time_goods_priceplan", "2016-01-01 00:00:00");
        SharedPreferenceUtil.putString(this, AppCache.getInstance().getUser().getUsername() + "select_items1", "");
        saleBillDao.deleteAll();
        saleBillDetailDao.deleteAll();
        seqDao.deleteAll();
        warehouseDao.deleteAll();
        goodsDao.deleteAll();
        consumerDao.deleteAll();
        consumerPaidBillDetailDao.deleteAll();
        visitRecordDao.deleteAll();
        goodsPricePlanDao.deleteAll();
    }


    private void initView() {
        setNavTitle(R.string.text_setting);
        backUp.setVisibility(View.VISIBLE);
        // A missing or empty saved address leaves the label with its layout text.
        address = SharedPreferenceUtil.getString(this, "print_bluetooth_address", null);
        if (StringUtils.isNotEmpty(address)) {
            bluetoothAddress.setText(address);
        }

        // The clear-cache entry and its line view stay as laid out unless this flag is true.
        boolean isShow = SharedPreferenceUtil.getBoolean(this, "is_show_clearcache", false);
        if (isShow) {
            clearChche.setVisibility(View.VISIBLE);
            clearChcheLine.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.ll_bluetoolth_settings)
    public void bluetoolthSettings() {
        Intent serverIntent = new Intent(this, DeviceListActivity.class);
        // The chosen device comes back in onActivityResult under REQUEST_CONNECT_DEVICE.
        startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
    }

    @OnClick(R.id.ll_clear_cache)
    public void clearCacheClick() {
        // The dialog's buttons exist only after show, so coloring them must come after it.
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.titleback));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this, R.color.titleback));
    }

    @OnClick(R.id.ll_sync_data)
    public void syncData() {
        goActivity(SyncDataActivity.class);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * backUp and onBackPressed use the same right-slide animation, so both ways out look alike.
     */
    @OnClick(R.id.navbar_back_btn)
    public void backUp() {
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    protected void onDestroy() {
        // Releases this activity's reference; a clear still running keeps the database open until
        // it releases its own reference.
        db.close();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the device-list request is handled; results for any other request code are ignored.
        switch (requestCode) {
            case REQUEST_CONNECT_DEVICE:
                // 当DeviceListActivity返回与设备连接的信息时连接设备
                if (resultCode == Activity.RESULT_OK) {
                    // 得到DeviceListActivity发送的设备MAC地址
                    address = data.getExtras()
                            .getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                    // initView reads the address stored here on the next visit.
                    SharedPreferenceUtil.putString(this, "print_bluetooth_address", address);
                    bluetoothAddress.setText(address);
                }
                break;
        }
    }
}

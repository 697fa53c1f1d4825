/*
 * Shows the remote printers the server knows about, sends a print task for one bill to the chosen
 * printer, and shows how many times that bill has been printed. A caller opens it with a SaleBill
 * or MoveBill, and the bill number, id and type travel as intent extras. initParams copies them
 * into one request map, which is shared by the print-count query and the add-task request. A
 * single lazily created presenter handles both the device-list item clicks and the print request,
 * so the printer picked in the list is the one the task is sent to. After a print request that
 * gets a server reply, the count is loaded again.
 */
package com.calnoren.saas.mvp.print;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.blankj.utilcode.util.ToastUtils;
import com.sum.adapter.RecyclerDataHolder;
import com.calnoren.common.base.BaseAppListActivity;
import com.calnoren.common.base.RefreshType;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.pojo.server.MoveBill;
import com.calnoren.saas.pojo.server.SaleBill;

import java.util.HashMap;
import java.util.List;

/**
 * 远程打印页面
 */
public class RemotePrintActivity extends BaseAppListActivity {

    private RemotePrintPresenter mPresenter;
    private String billId;
    private String billNo;
    private String billType;
    private TextView tv_print_tip;
    private HashMap<String, Object> mReqMap;

    /**
     * A bill without a serid shows a toast and opens nothing.
     */
    public static void start(Activity activity, SaleBill saleBill, int titleRes) {
        if (saleBill != null && saleBill.getSerid() != null) {
            open(activity, saleBill.getBillNo(), saleBill.getSerid().toString(), titleRes);
        } else {
            ToastUtils.showShort("单据信息异常,请重新打开单据");
            return;
        }
    }

    public static void start(Activity activity, MoveBill saleBill, int titleRes) {
        if (saleBill != null && saleBill.getSerid() != null) {
            open(activity, saleBill.getBillNo(), saleBill.getSerid().toString(), titleRes);
        } else {
            ToastUtils.showShort("单据信息异常,请重新打开单据");
            return;
        }
    }

    private static void open(Activity activity, String billNo, String billId, int titleRes) {
        Intent intent = new Intent(activity, RemotePrintActivity.class);
        intent.putExtra("billNo", billNo);
        intent.putExtra("billId", billId);
        // The bill type sent to the server is derived from the title resource through
        // Constants.getType.
        intent.putExtra("billType", Constants.getType(titleRes));
        activity.startActivity(intent);
    }

    @Override
    public RemotePrintPresenter getPresenter() {
        // Created on first use and then reused, because the presenter holds the current printer
        // selection made in the list.
        if (mPresenter == null) {
            mPresenter = new RemotePrintPresenter(this);
        }
        return mPresenter;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_remote_print;
    }

    @Override
    protected String getPageName() {
        return "远程打印";
    }

    @Override
    protected void initParams() {
        initTitle("远程打印");
        initRefreshRecyclerView();
        initSwipeRefreshLayout(RefreshType.TOP);
        initEmptyView(0, "暂无远程打印机");

        // Missing extras leave the fields null, and those nulls are then put into the request map.
        if (getIntent() != null) {
            billNo = getIntent().getStringExtra("billNo");
            billId = getIntent().getStringExtra("billId");
            billType = getIntent().getStringExtra("billType");
        }

        // Built once and reused for every count query and print request; the presenter copies it
        // before adding the printer id, so this map keeps only the three bill fields.
        mReqMap = new HashMap<>();
        mReqMap.put("billId", billId);
        mReqMap.put("billNo", billNo);
        mReqMap.put("billType", billType);

        tv_print_tip = findViewById(R.id.tv_print_tip);
        findViewById(R.id.tv_print).setOnClickListener(v ->
                getPresenter().addPrintTask(mReqMap, new Observer<Integer>() {
                    @Override
                    public void onChanged(Integer result) {
                        // A network error delivers null and skips the refresh, while a server
                        // failure delivers 0 and still reloads the count.
                        if (result != null) {
                            loadPrintCount();
                        }
                    }
                }));

        loadData();
    }

    @Override
    public void loadData() {
        // Receives the wrapped device list, or null when the request or the server failed, and
        // hands it to both the adapter and the empty-page check.
        getPresenter().getRemoteDevices(new Observer<List<RecyclerDataHolder>>() {
            @Override
            public void onChanged(List<RecyclerDataHolder> dataHolders) {
                mAdapter.setDataHolders(dataHolders);
                checkPageData(dataHolders);
            }
        });

        // Each data load also refreshes the print count, independently of the device request.
        loadPrintCount();
    }

    final void loadPrintCount() {
        getPresenter().getPrintNum(mReqMap, new Observer<Integer>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onChanged(Integer integer) {
                int count;
                // A missing count, from an error or an empty reply, is shown as 0.
                if (integer == null) {
                    count = 0;
                } else {
                    count = integer;
                }
                tv_print_tip.setText("本单据打印次数：" + count);
            }
        });
    }

    @Override
    protected Class getPresenterClass() {
        return null;
    }

}

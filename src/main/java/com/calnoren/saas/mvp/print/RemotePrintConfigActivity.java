/*
 * Lets the user pick a default remote printer from the server's list and store it. It loads the
 * devices through RemotePrintPresenter the same way the print page does, and the presenter marks
 * the previously saved printer as checked. The save button asks the presenter to persist the
 * current choice; the page closes only when that succeeds, and otherwise it stays open while the
 * presenter shows a prompt to choose a printer.
 */
package com.calnoren.saas.mvp.print;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.lifecycle.Observer;

import com.blankj.utilcode.util.ToastUtils;
import com.sum.adapter.RecyclerDataHolder;
import com.calnoren.common.base.BaseAppListActivity;
import com.calnoren.common.base.RefreshType;
import com.calnoren.saas.R;

import java.util.List;

/**
 * 远程打印配置页面
 */
public class RemotePrintConfigActivity extends BaseAppListActivity {

    private RemotePrintPresenter mPresenter;

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, RemotePrintConfigActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public RemotePrintPresenter getPresenter() {
        // Created lazily and reused, since the presenter receives the list clicks and keeps the
        // selection that saveNewDevice stores.
        if (mPresenter == null) {
            mPresenter = new RemotePrintPresenter(this);
        }
        return mPresenter;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_remote_print_config;
    }

    @Override
    protected String getPageName() {
        return "远程打印配置";
    }

    @Override
    protected void initParams() {
        initTitle("远程打印配置");
        initRefreshRecyclerView();
        initSwipeRefreshLayout(RefreshType.TOP);
        initEmptyView(0, "暂无远程打印机");

        findViewById(R.id.tv_print).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // saveNewDevice returns false while no printer is selected, and in that case the
                // page stays open.
                if (getPresenter().saveNewDevice()) {
                    ToastUtils.showShort("保存成功");
                    finish();
                }
            }
        });

        loadData();
    }

    @Override
    public void loadData() {
        getPresenter().getRemoteDevices(new Observer<List<RecyclerDataHolder>>() {
            @Override
            public void onChanged(List<RecyclerDataHolder> dataHolders) {
                // A null list from a failed request goes straight to the adapter and the
                // empty-page check.
                mAdapter.setDataHolders(dataHolders);
                checkPageData(dataHolders);
            }
        });
    }

    @Override
    protected Class getPresenterClass() {
        return null;
    }
}

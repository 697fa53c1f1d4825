/*
 * Shows the user's rights as a titled list grouped into six categories, with two buttons per row.
 * initParams sets up the list and builds it once from whatever AllRights currently holds. loadData
 * asks AllRights to refresh from the server and fetches the global config. Each "allRightsUpdate"
 * event, observed from onCreate with this fragment as lifecycle owner, rebuilds the whole list.
 */
package com.calnoren.saas.mvp.home.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.sum.adapter.RecyclerDataHolder;
import com.sum.library.utils.LiveDataEventBus;
import com.calnoren.common.base.BaseAppListFragment;
import com.calnoren.common.base.RefreshType;
import com.calnoren.saas.R;
import com.calnoren.saas.mvp.home.fragment.holder.RightButtonItemDataHolder;
import com.calnoren.saas.mvp.home.fragment.holder.RightButtonTitleDataHolder;
import com.calnoren.saas.right.AllRights;
import com.calnoren.saas.right.RightBean;
import com.calnoren.saas.service.GetServerData;
import com.calnoren.saas.service.SyncDataProcess;

import java.util.ArrayList;
import java.util.List;

/**
 * 全部
 * Fragment  Class
 */

public class AllFragment extends BaseAppListFragment {

    private LinearLayoutManager mManager;
    /**
     * Shared placeholder with id -1. It is appended to an odd-sized rights list to fill the second
     * slot of the last row, and the same instance is passed to remove afterwards.
     */
    private static RightBean  empty = new RightBean(-1);

    @Override
    protected void initParams(View root) {

        initRefreshRecyclerView();
        initSwipeRefreshLayout(RefreshType.TOP);
        mManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mManager);
        // 禁用item动画，否则局部刷新时，会闪烁
        mRecyclerView.setItemAnimator(null);
        initTitle(getString(R.string.text_all_fragment));
        mTitleView.getTitleBackImage().setVisibility(View.GONE);

        // Builds the list right away from the rights already cached, without waiting for a server
        // refresh.
        updateData();
    }


    @Override
    public void loadData() {
        // Both onFinished and onAbort hide the refresh indicator.
        AllRights.getInstance().refreshRightFromService(null);
        new GetServerData(getActivity()).getGlobalConfig(new SyncDataProcess.OnStartupListener() {
            @Override
            public void onFinished() {
                hideRefreshWidget();
            }

            @Override
            public void onAbort() {
                hideRefreshWidget();
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The event payload is ignored; any update rebuilds every category from AllRights.
        LiveDataEventBus.with("allRightsUpdate").observe(this, s -> updateData());
    }

    private void updateData() {

        List<RecyclerDataHolder> dataHolders = new ArrayList<>();

        // Categories appear in this fixed order, and a category with no rights adds nothing, not
        // even its title.
        List dataHolderList = createOneType("单据类", AllRights.getInstance().getBillRights());
        dataHolders.addAll(dataHolderList);

        dataHolderList = createOneType("报表", AllRights.getInstance().getReportRights());
        dataHolders.addAll(dataHolderList);

        dataHolderList = createOneType("档案", AllRights.getInstance().getDocumentRights());
        dataHolders.addAll(dataHolderList);

        dataHolderList = createOneType("市场管理", AllRights.getInstance().getManageRights());
        dataHolders.addAll(dataHolderList);

        dataHolderList = createOneType("送货签收", AllRights.getInstance().getManageDeliverSignRights());
        dataHolders.addAll(dataHolderList);

        dataHolderList = createOneType("考勤管理", AllRights.getInstance().getAttendanceRights());
        dataHolders.addAll(dataHolderList);

        mAdapter.setDataHolders(dataHolders);

    }

    /**
     * Returns an empty list for a null or empty rights list. Otherwise it returns a title holder
     * followed by one row holder per pair. Example: 5 rights get the placeholder appended to make
     * 6, yielding the title plus 3 rows, the last pairing the fifth right with the placeholder.
     * The placeholder is then removed, so the caller's list goes back to 5 entries.
     */
    private List<RecyclerDataHolder> createOneType(String typeName, List<RightBean> rightBeans) {

        List<RecyclerDataHolder> result = new ArrayList<>();

        if (rightBeans != null && rightBeans.size() > 0) {

            result.add(new RightButtonTitleDataHolder(typeName));

            // 奇数个时临时补一个空位，使每行两个按钮
            boolean needRemove = false;
            if (rightBeans.size() % 2 != 0) {
                needRemove = true;
                rightBeans.add(empty);
            }

            // The step of 2 with get(i + 1) is in bounds only because the padding above makes the
            // size even.
            for (int i = 0; i < rightBeans.size(); i = i + 2) {
                result.add(new RightButtonItemDataHolder(rightBeans.get(i), rightBeans.get(i + 1)));
            }

            if (needRemove) {
                // The padding changes the list AllRights handed over, so it must be taken back out
                // before returning.
                rightBeans.remove(empty);
            }

        }

        return result;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pub_refresh_recycler_view_with_title;
    }

    @Override
    protected String getPageName() {
        return "全部功能";
    }
}

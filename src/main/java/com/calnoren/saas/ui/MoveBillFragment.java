package com.calnoren.saas.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.ViewMoveBillAdaptor;
import com.calnoren.saas.base.BaseFragment;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.dao.MoveBillDao;
import com.calnoren.saas.dao.MoveBillDetailDao;
import com.calnoren.saas.pojo.server.MoveBill;

import java.util.ArrayList;
import java.util.List;

/* 移动开单页面
 * 
 * */
public class MoveBillFragment extends BaseFragment implements SwipyRefreshLayout.OnRefreshListener{
    private View view;
    static final int pageSize = 20;

    private SwipyRefreshLayout swipyrefreshlayout;
    private ListView listView;
    private List<MoveBill> moveBillList;
    private MoveBillDao moveBillDao;
    private MoveBillDetailDao moveBillDetailDao;
    private ViewMoveBillAdaptor adapter;
    private AlertDialog.Builder builder;
    private AlertDialog dialog;
    private int deleteIndex;
    private int billType = Constants.BillType.MOVE.getValue();
    private int page = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_movebill, container, false);
        initDao();
        initView();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        page = 1;
        moveBillList.clear();
        loadLocalData();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    // 初始化视图控件
    private void initView() {
        listView = (ListView) view.findViewById(R.id.listview);
        View titleView = LayoutInflater.from(mContext).inflate(R.layout.list_viewmovebill_item, null);
        titleView.setBackgroundColor(ContextCompat.getColor(mContext,R.color.listViewHeader));
        listView.addHeaderView(titleView);
        moveBillList = new ArrayList<MoveBill>();
        adapter = new ViewMoveBillAdaptor(getContext(),moveBillList);
        listView.setAdapter(adapter);
        // 单击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView,
                                    View view, int position, long l)
            {
                if (position == 0)
                {
                    return;
                }
                Long lid = moveBillList.get(position-1).getLid();
                Intent intent = new Intent(mContext, MoveBillActivity.class);
                intent.putExtra("lid", lid);
                // 按单据类型打开MoveBillActivity
                intent.putExtra("billType", billType);
                startActivity(intent);
            }
        });

        // 列表刷新
        swipyrefreshlayout = (SwipyRefreshLayout) view.findViewById(R.id.swipyrefreshlayout);
        swipyrefreshlayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_green_light);
        swipyrefreshlayout.setOnRefreshListener(this);
    }

    private void initDao(){
        moveBillDao = DaoSessionUtil.getDaoSession().getMoveBillDao();
        moveBillDetailDao = DaoSessionUtil.getDaoSession().getMoveBillDetailDao();
    }

    // 加载本地数据;
    private void loadLocalData() {
        DaoSessionUtil.getDaoSession().clear();
        List<MoveBill> result = moveBillDao.loadByPage(page, pageSize);
        page ++;
        this.moveBillList.addAll(result);
        adapter.notifyDataSetChanged();
        swipyrefreshlayout.setRefreshing(false);
    }

    @Override
    public void onRefresh(final SwipyRefreshLayoutDirection direction) {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (mContext == null) {
                    return;
                }
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
                            // 分页加载
                            loadLocalData();
                            int pageCount = (moveBillDao.getCount() + pageSize - 1)/pageSize;
                            if (page > pageCount) {
                                showToast(R.string.msg_no_data);
                                swipyrefreshlayout.setRefreshing(false);
                            }
                        }
                    }
                });
            }
        }, 500);

    }

    public void setBillType(int billType) {
        this.billType = billType;
    }

}

/*
 * Lists received payments grouped by month and paged, filtered by the customer and salesman held
 * in the host activity. Each page request reads those filters from CodePayListActivity through
 * getActivity, so the fragment only works inside that activity. Each response is parsed into rows
 * and cut into month groups. The groups either replace the list on the first page or are appended
 * to it, and a month split across two pages is merged into one group. The header text is refreshed
 * when the fragment is shown again or when the activity passes a new salesman.
 */
package com.calnoren.saas.mvp.codepay;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calnoren.common.base.BaseAppListFragment;
import com.calnoren.common.base.RefreshType;
import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.CodePayListAdapter;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.commons.okhttp.Result;
import com.calnoren.saas.pojo.PayBean;
import com.calnoren.saas.pojo.PayBeanRetData;
import com.calnoren.saas.pojo.PayGroupBean;
import com.calnoren.saas.pojo.Salesman;
import com.calnoren.saas.pojo.server.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 收款
 */
public class CodePayListFragment extends BaseAppListFragment implements View.OnClickListener {

    private CodePayListAdapter codePayListAdapter;
    /**
     * Month groups backing the adapter. The same list object is cleared and refilled, never
     * replaced, because the adapter was given this instance.
     */
    private List<PayGroupBean> datas;
    @BindView(R.id.customer_tv)
    TextView customerTv;
    @BindView(R.id.emp_tv)
    TextView emnameTv;


    /**
     * Both taps delegate to the host activity, which owns the picker fragment and the salesman
     * dialog.
     */
    @OnClick(R.id.customer_ll)
    public void selectCus() {
        ((CodePayListActivity) getActivity()).showSelectCustomer();
    }

    @OnClick(R.id.emp_ll)
    public void selectEmp() {
        ((CodePayListActivity) getActivity()).selectEmployee();
    }

    @Nullable
    @Override
    public View onCreateView(@Nullable LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binding after the base class inflates the layout fills customerTv and emnameTv.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    protected void initParams(View view) {
        // Created before the adapter, which is handed this list.
        datas = new ArrayList<>();
        initRefreshRecyclerView();
        initSwipeRefreshLayout(RefreshType.BOTH);
        initEmptyView(0, "暂无收款记录");
        codePayListAdapter = new CodePayListAdapter(getContext(), datas);
        mRecyclerView.setAdapter(codePayListAdapter);

        initTitle("收款明细");

        // The first request uses whatever filters the activity holds at this point.
        loadData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_pay_list;
    }

    @Override
    public void loadData() {
        loadDataForMore();
    }

    /**
     * Called by the activity after a customer or salesman is chosen, to reload through the base
     * class's top-refresh path.
     */
    public void loadByQuery() {
        onRefreshTop();
    }

    private void loadDataForMore() {
        Map<String, String> params = new HashMap<>();
        params.put("cid", String.valueOf(AppCache.getInstance().getUser().getCid()));
        // Offset counts rows, not pages, and the page index starts at 1. With a page size of 20,
        // page 3 gives offset (3 - 1) * 20 = 40.
        params.put("offset", String.valueOf((getPageIndex() - 1) * getPageSize()));
        params.put("rows", String.valueOf(getPageSize()));
        // Both receive types are sent as one array-shaped text value.
        params.put("receiveTypeList", "[2, 4]");

        Consumer consumer = ((CodePayListActivity) getActivity()).getConsumer();
        // Each filter is added only when set, so an unset filter is left out rather than sent
        // empty.
        if (consumer != null) {
            params.put("consumerId", "" + consumer.getId());
        }

        Salesman employee = ((CodePayListActivity) getActivity()).getEmployee();
        if (employee != null) {
            params.put("uid", "" + employee.getId());
        }

        HttpUtils.post(Api.ACTION.getPayListInfo, null, new Result() {
            @Override
            public void onBefore(Request request) {

            }

            @Override
            public void onResponse(String response) {

            }

            @Override
            public void onFailure(Call call, Exception e) {
                // The callback can arrive after the activity is gone; touching views or showing a
                // toast then would use a finished context.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                hideRefreshWidget();
                Toast.makeText(getActivity(), "加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(ResultRsp rsp) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                // The refresh indicator is stopped before the result flag is checked, so it also
                // stops when the result is false.
                hideRefreshWidget();

                if (rsp.isResult()) {
                    // retData is turned back into JSON text and parsed into PayBeanRetData to
                    // reach its rows.
                    List<PayBean> rows = ((PayBeanRetData) new Gson().fromJson(rsp.getRetData().toString(), new TypeToken<PayBeanRetData>() {
                    }.getType())).getRows();

                    // Group the rows by month (yyyy-MM), rows arrive ordered by date
                    List<PayGroupBean> groups = new ArrayList<>();
                    String firstMonth = null;
                    PayGroupBean groupBean = null;
                    for (PayBean payBean : rows) {
                        // A new group starts whenever the first seven characters of accountDate
                        // differ from the previous row's, so a month that comes back later opens a
                        // second group. For example, rows in months M1, M1, M2, M1 give three
                        // groups. Each accountDate needs at least seven characters, or substring
                        // throws StringIndexOutOfBoundsException.
                        if (firstMonth == null || !payBean.getAccountDate().substring(0, 7).equals(firstMonth)) {
                            firstMonth = payBean.getAccountDate().substring(0, 7);
                            groupBean = new PayGroupBean();
                            groupBean.setMonth(payBean.getAccountDate().substring(0, 7));
                            groupBean.setChildrens(new ArrayList<PayBean>());
                            groups.add(groupBean);

                        }
                        // groupBean is not null here, because the first row always opens a group.
                        groupBean.getChildrens().add(payBean);
                    }

                    // On the first page the old groups are dropped; an empty first page leaves
                    // datas empty.
                    if (isFirstPage()) {
                        datas.clear();
                        datas.addAll(groups);
                    } else {
                        // Merge the first group of this page into the last loaded group when they share a month
                        if (datas.size() > 0 && groups.size() > 0) {
                            // Example: the loaded groups end with month M holding 20 rows, and the
                            // new page starts with M holding 5 more. The 5 rows join the existing
                            // group, the new M group is removed, and only later months are
                            // appended.
                            if (datas.get(datas.size() - 1).getMonth().equals(groups.get(0).getMonth())) {
                                datas.get(datas.size() - 1).getChildrens().addAll(groups.get(0).getChildrens());

                                groups.remove(0);
                            }
                        }

                        datas.addAll(groups);
                    }

                    checkPageData(rows);

                    codePayListAdapter.notifyDataChanged();
                }
            }

            @Override
            public void inProgress(float progress) {

            }

            @Override
            public void onAfter() {

            }
        }, null, false, params);
    }

    @Override
    public void onClick(View view) {
        // Routes the same two selector actions as the @OnClick methods, and finishes the activity
        // on the back button.
        switch (view.getId()) {
            case R.id.navbar_back_btn:
                getActivity().finish();
                break;
            case R.id.selectCus_ll:
                ((CodePayListActivity) getActivity()).showSelectCustomer();
                break;
            case R.id.selectEm_ll:
                ((CodePayListActivity) getActivity()).selectEmployee();
                break;
            default:
                break;
        }
    }

    @Override
    protected String getPageName() {
        return "收款明细";
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The header changes only when the fragment is shown again and a customer exists. It then
        // shows the customer's name in the highlight color; with no customer the old text stays.
        if (!hidden) {
            if (((CodePayListActivity) getActivity()).getConsumer() != null) {
                customerTv.setText(((CodePayListActivity) getActivity()).getConsumer().getName());
                customerTv.setTextColor(getResources().getColor(R.color.color_00B6FF));
            }
        }
    }

    /**
     * Called by the activity after the salesman dialog. Null resets the text but keeps whatever
     * color was last set.
     */
    public void setEmp(Salesman employee) {
        if (employee != null) {
            emnameTv.setText(employee.getName());
            emnameTv.setTextColor(getResources().getColor(R.color.color_00B6FF));
        } else {
            emnameTv.setText("请选择业务员");
        }
    }
}

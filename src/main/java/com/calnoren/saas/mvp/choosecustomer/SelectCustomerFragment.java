/*
 * Lists customers from the local consumer store one page at a time, filtered by mQueryCondition,
 * which collects search text, area, channel, route and the current location. Channel and route
 * filters return from SelectChannelActivity through onActivityResult with request codes 0 and 1,
 * and area choices arrive as messages on areaSelectHandler. In single-choice mode a tap goes
 * straight to OnConfirmListener.onSingleClick; otherwise taps add or remove customers in
 * mCheckedUser and onConfirmClick passes that list on. Public fields such as title, users,
 * showOldRow and isSingleChoose must be set before initParams runs, as buildSingleOld does.
 */
package com.calnoren.saas.mvp.choosecustomer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.ArrayMap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.google.gson.Gson;
import com.sum.adapter.RecyclerCallBack;
import com.sum.adapter.RecyclerDataHolder;
import com.calnoren.common.base.BaseAppListFragment;
import com.calnoren.common.base.RefreshType;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.commons.MyHandler;
import com.calnoren.saas.commons.PermissionManager;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.helper.LocationHelper;
import com.calnoren.saas.dao.ConsumerDao;
import com.calnoren.saas.dao.DaoSession;
import com.calnoren.saas.mvp.choosecustomer.holder.CustomerDataHolder;
import com.calnoren.saas.mvp.choosecustomer.holder.OldCustomerDataHolder;
import com.calnoren.saas.mvp.push.model.ChooseGroup;
import com.calnoren.saas.pojo.server.Area;
import com.calnoren.saas.pojo.server.Consumer;
import com.calnoren.saas.pojo.server.Group;
import com.calnoren.saas.pojo.server.TreeNode;
import com.calnoren.saas.service.CommonService;
import com.calnoren.saas.ui.AreaSelectDialog;
import com.calnoren.saas.view.EditTextWithDelay;

import java.util.ArrayList;
import java.util.List;

//选择客户
@SuppressWarnings({"unchecked", "rawtypes"})
public class SelectCustomerFragment extends BaseAppListFragment implements RecyclerCallBack<Consumer> {
    @BindView(R.id.tv_customer)
    EditTextWithDelay tvCustomer;
    @BindView(R.id.tv_selectarea)
    TextView          tvSelectArea;
    @BindView(R.id.tv_selecttime)
    TextView          tv_select_channel;
    @BindView(R.id.tv_select_worker)
    TextView          tv_select_worker;
    @BindView(R.id.tv_confirm)
    TextView          tv_confirm;
    @BindView(R.id.second_ll)
    LinearLayout      second_ll;
    // Either assigned by the host or taken in onAttach when the context implements
    // OnConfirmListener; the back, confirm and item handlers call it without a null check, so it
    // must be set before they fire.
    public OnConfirmListener             mConfirmListener;
    public boolean                       showSecondLine = true;
    public String                        title;
    //老数据使用
    public boolean                       showOldRow     = false;
    // Ids of customers who are already members; initParams copies them into checkedUserMap once,
    // so later changes to this list are not seen.
    public ArrayList<Long>               users;
    // Only the keys matter, and the stored values are never read; null when users was null, which
    // turns off the lock-in rule in showCustomer.
    private ArrayMap<Long, String>       checkedUserMap;
    //查询条件
    private Consumer mQueryCondition     = new Consumer();
    // Customers chosen in multi-choice mode, in click order; removal matches by id, not by object.
    private ArrayList<Consumer>          mCheckedUser   = new ArrayList<>();
    private DaoSession daoSession;
    private ConsumerDao consumerDao;
    // When not empty, clearing the area asks for that worker's area list instead of reloading
    // customers.
    private String      mWorkOpreId;   //具备巡访行为的工作ID
    public  Boolean     isSingleChoose = false;

    // what 2 carries the TreeNode list picked in the area dialog: its first node becomes the area
    // filter and the list refreshes, while a null or empty list clears the filter. what 3 only
    // clears. Other values are ignored.
    @SuppressLint("HandlerLeak")
    private MyHandler areaSelectHandler = new MyHandler() {
        @Override
        public void onHandleMessage(Message msg) {
            switch (msg.what) {
                case 2://本地选择区域
                    if (msg.obj != null) {
                        Area area = getArea((List<TreeNode>) msg.obj);
                        if (area != null) {
                            setArea(area);
                            onRefreshTop();
                        } else {
                            clearArea();
                        }
                    } else {
                        clearArea();
                    }
                    break;
                case 3://清除区域
                    clearArea();
                    break;
            }
        }
    };

    @OnClick(R.id.tv_confirm)
    void onConfirmClick() {
        // Drops a second tap that follows too quickly, so the listener does not receive the same
        // selection twice.
        if (Utils.isFastDoubleClick())
            return;
        mConfirmListener.onConfirmClick(mCheckedUser);
    }

    @OnClick(R.id.ll_selectarea)
    void onAreaClick() {
        // Passes the handler so the dialog's choice comes back as a message rather than as a
        // return value.
        AreaSelectDialog.getInstance().show(mWorkOpreId, getActivity(), areaSelectHandler);
    }

    @OnClick(R.id.ll_channel1)
    void onChannelClick() {
        // Request code 0 marks a channel result in onActivityResult.
        Intent intent = new Intent(getContext(), SelectChannelActivity.class);
        intent.putExtra("title", "选择渠道");
        intent.putExtra("type", "channel");
        startActivityForResult(intent, 0);
    }

    @OnClick(R.id.ll_route)
    void onWorkClick() {
        // Request code 1 marks a route result; onActivityResult treats any code other than 0 this
        // way.
        Intent intent = new Intent(getContext(), SelectChannelActivity.class);
        intent.putExtra("title", "选择线路");
        intent.putExtra("type", "route");
        startActivityForResult(intent, 1);
    }

    private void initDao() {
        daoSession = DaoSessionUtil.getDaoSession();
        consumerDao = daoSession.getConsumerDao();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A listener assigned before attach is kept; the context is used only as a fallback.
        if (mConfirmListener == null) {
            if (context instanceof OnConfirmListener) {
                mConfirmListener = (OnConfirmListener) context;
            }
        }
    }

    @Override
    protected String getPageName() {
        return "添加客户";
    }

    @Override
    protected void initParams(View view) {
        // The recycler view must exist before the refresh layout and empty view are attached to
        // it.
        super.initRefreshRecyclerView();
        if (!showSecondLine) {
            second_ll.setVisibility(View.GONE);
        }
        initSwipeRefreshLayout(RefreshType.BOTH);
        initEmptyView(0, "未搜索到相关客户");
        initTitle(title);

        findViewById(R.id.pub_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mConfirmListener.onBack();
            }
        });
        // The extra refresh button is shown only for the old row style.
        if (showOldRow) {
            final LinearLayout linearLayout = (LinearLayout) findViewById(R.id.pub_title_right);
            linearLayout.addView(
                    addRightImageButton(R.drawable.refresh_btn_selector, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onRefreshTop();
                            loadData();
                        }
                    }));
        }
        // Builds the id lookup before the first load so showCustomer can lock rows that are
        // already members.
        if (users != null) {
            checkedUserMap = new ArrayMap<>();
            for (long id : users) {
                checkedUserMap.put(id, "1");
            }
        } else {
            checkedUserMap = null;
        }
        // Single-choice mode hides fl_content, because taps confirm at once and no multi-select
        // confirm step is needed.
        if (isSingleChoose) {
            findViewById(R.id.fl_content).setVisibility(View.GONE);
        } else {
            findViewById(R.id.fl_content).setVisibility(View.VISIBLE);
        }
        //初始化dao
        consumerDao = DaoSessionUtil.getDaoSession().getConsumerDao();
        //设置位置信息查询
        mQueryCondition.setAddrLat(LocationHelper.getInstance().getCurLat());
        // Seeds the query with the location known now; getLoclData refreshes these coordinates
        // later.
        mQueryCondition.setAddrLng(LocationHelper.getInstance().getCurLng());
        // After 500 ms without typing, the text becomes the query and the list restarts from the
        // first page.
        tvCustomer.initDelaySearch(500, (s) -> {
            mQueryCondition.setQueryText(s);
            onRefreshTop();//查询
        });
        //初始化dao
        initDao();
        // 这里加入位置权限自检
        PermissionManager.checkAccessLocationAndHandler(mContext, (permList) -> this.loadData());
    }

    // Preset for a single-choice picker in the old row style, with no second filter line, titled
    // "选择客户".
    public static SelectCustomerFragment buildSingleOld() {
        SelectCustomerFragment fragment = new SelectCustomerFragment();
        fragment.title = "选择客户";
        fragment.isSingleChoose = true;
        fragment.showSecondLine = false;
        fragment.showOldRow = true;
        return fragment;
    }

    @Override
    public void loadData() {
        // Reads the page given by getPageIndex, passing the current coordinates as well. A null
        // result leaves the list untouched, and the location refresh that follows affects only
        // later queries.
        List<Consumer> consumers = consumerDao.queryByCondition(mQueryCondition, getPageIndex(),
                LocationHelper.getInstance().getCurLat(), LocationHelper.getInstance().getCurLng());
        if (consumers != null) {
            showCustomer(consumers);
        }
        LocationHelper.getInstance().refreshLocationAsync();//每次访问后 去刷新一次位置信息
    }

    //显示数据
    private void showCustomer(List<Consumer> consumers) {
        // Paging state is updated from the raw result before the holders are built.
        checkPageData(consumers);
        List<RecyclerDataHolder> holders = new ArrayList<>();
        // Flags are reset on every row, so earlier state on a reused object does not carry over;
        // isSelected follows mCheckedUser by id.
        // Customers listed in checkedUserMap are then forced to selected and disabled.
        for (Consumer consumer : consumers) {
            consumer.isSingleChoose = isSingleChoose;
            consumer.isSelected = indexOfChecked(consumer.getId()) >= 0;
            consumer.isChooseEnable = true;

            if ((checkedUserMap != null) && (checkedUserMap.containsKey(consumer.getId()))) {//已经在群组里的用户
                consumer.isSelected = true;
                consumer.isChooseEnable = false;
            }
            if (showOldRow) {
                holders.add(new OldCustomerDataHolder(consumer, this));
            } else {
                holders.add(new CustomerDataHolder(consumer, this));
            }
        }

        // The first page replaces the adapter's rows and later pages are appended, so scrolling
        // down adds to the list.
        if (isFirstPage()) {
            mAdapter.setDataHolders(holders);
        } else {
            mAdapter.addDataHolder(holders);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // A "null" payload means no entry was picked; the empty ChooseGroup then has a null
            // name and id, which clears the label and the filter.
            String retName = data.getStringExtra("chooseGroup");
            ChooseGroup resultCG = new ChooseGroup();
            if (!"null".equals(retName)) {
                resultCG = new Gson().fromJson(retName, ChooseGroup.class);
            }
            // Channel results become a Group carrying only the id, even when that id is null.
            if (requestCode == 0) {
                tv_select_channel.setText(resultCG.getName());
                Group group = new Group();
                group.setId(resultCG.getId());
                mQueryCondition.setGroup(group);
            } else {
                tv_select_worker.setText(resultCG.getName());
                // A route id of 7, for example, becomes the one-element array {7}; a null id
                // removes the route filter.
                if (resultCG.getId() == null) {
                    mQueryCondition.setRouteId(null);
                } else {
                    Long[] workerList = {resultCG.getId()};
                    mQueryCondition.setRouteId(workerList);
                }
            }
            onRefreshTop();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pub_select_customer_fragment;
    }

    @Override
    public void onItemClick(int type, int position, Consumer data) {
        // Single-choice taps go out immediately and close the keyboard so the caller can move on.
        if (isSingleChoose) {
            mConfirmListener.onSingleClick(data);
            if (getActivity() != null) {
                KeyboardUtils.hideSoftInput(getActivity());
            }
        } else {
            // In multi-choice mode only type 1 taps change the selection.
            if (type == 1) {
                chooseCustomer(data);
            }
        }
    }

    //选择
    private void chooseCustomer(Consumer data) {
        // Reads isSelected as already set by the row: true adds the customer, false removes it by
        // id.
        if (data.isSelected) {
            mCheckedUser.add(data);
        } else {
            int index = indexOfChecked(data.getId());
            if (index >= 0) {
                mCheckedUser.remove(index);
            }
        }
        // With three customers chosen the button reads "确定(3)" and is enabled; at zero it is
        // disabled and shows the plain label.
        if (mCheckedUser.size() > 0) {
            tv_confirm.setText("确定" + "(" + mCheckedUser.size() + ")");
            tv_confirm.setEnabled(true);
        } else {
            tv_confirm.setEnabled(false);
            tv_confirm.setText("确定");
        }
    }

    // Linear scan by id; a null id never matches and gives -1.
    private int indexOfChecked(Long id) {
        for (int i = 0; i < mCheckedUser.size(); i++) {
            if (id != null && id.equals(mCheckedUser.get(i).getId())) {
                return i;
            }
        }
        return -1;
    }

    //将选中区域间列表中取出赋值给Area对象, 只支持获取第一个
    private Area getArea(List<TreeNode> list) {
        // Only the first selected node is used, keeping its id and its text as the name.
        if ((list != null) && (!list.isEmpty())) {
            TreeNode node = list.get(0);
            Area area = new Area();
            area.setId(node.getId());
            area.setName(node.getText());
            return area;
        }
        return null;
    }

    //设置显示区域
    private void setArea(Area area) {
        // A null area goes through clearArea, so the label, tag and filter are reset together.
        if (area == null) {
            clearArea();
        } else {
            tvSelectArea.setText(area.getName());
            // The tag holds the area id so loadLocalData can rebuild the filter from the view.
            tvSelectArea.setTag(area.getId());
            mQueryCondition.setArea(area);
        }
    }

    //清除选择的区域
    private void clearArea() {
        // The tag is cleared first, so the loadLocalData call below sees no area and only the
        // search text can still filter.
        tvSelectArea.setText(null);
        tvSelectArea.setTag(null);
        mQueryCondition.setArea(null);
        if (!StringUtils.isEmpty(mWorkOpreId)) {
            // With a worker id, the area list is fetched for that worker and its result is sent to
            // areaSelectHandler; the customer list is not reloaded here.
            CommonService.getInstance().getAreaListByWorkerId(Utils.parseInt(mWorkOpreId), areaSelectHandler);
        } else {
            loadLocalData();
        }
    }

    //重置,查询本地数据信息
    private void loadLocalData() {
        // For example, text "abc" with no area tag goes to getLoclData("abc", ""); an empty box
        // and no tag reset both filters and refresh.
        String queryStr = (tvCustomer.getText() != null) ? tvCustomer.getText().toString() : "";
        String selectAreaid = (tvSelectArea.getTag() != null) ? tvSelectArea.getTag().toString() : "";
        if (StringUtils.isNotEmpty(queryStr) || StringUtils.isNotEmpty(selectAreaid)) {
            getLoclData(queryStr, selectAreaid);
        } else {
            mQueryCondition.setQueryText("");
            mQueryCondition.setArea(null);
            onRefreshTop();
        }
    }

    //获取本地数据
    private void getLoclData(String queryStr, String selectAreaid) {
        // Coordinates are refreshed first so distance ordering uses the latest known position.
        mQueryCondition.setAddrLat(LocationHelper.getInstance().getCurLat());
        mQueryCondition.setAddrLng(LocationHelper.getInstance().getCurLng());
        if (StringUtils.isNotEmpty(queryStr) || StringUtils.isNotEmpty(selectAreaid)) {
            if (StringUtils.isNotEmpty(queryStr)) {
                mQueryCondition.setQueryText(queryStr);
            } else {
                mQueryCondition.setQueryText("");
            }
            if (StringUtils.isNotEmpty(selectAreaid)) {
                Area area = new Area();
                // Rebuilds an Area holding only the id parsed back from the tag text.
                area.setId(Utils.parseLong(selectAreaid));
                mQueryCondition.setArea(area);
            } else {
                mQueryCondition.setArea(null);
            }
        } else {
            mQueryCondition.setQueryText("");
            mQueryCondition.setArea(null);
        }
        // Every branch restarts from the first page.
        onRefreshTop();
    }

    // The 12 dp right padding keeps the icon away from the title bar edge and widens its touch
    // area.
    public ImageView addRightImageButton(int buttonImageId, View.OnClickListener listener) {
        ImageView mRightBtn = new ImageView(getContext());
        mRightBtn.setImageResource(buttonImageId);
        mRightBtn.setScaleType(ImageView.ScaleType.CENTER);
        // 为按钮设置一定的内边距，否则显示不出来，背景是不变的，也方便按钮的点击是的效果显示
        mRightBtn.setPadding(0, 0, SizeUtils.dp2px(12), 0);
        mRightBtn.setOnClickListener(listener);
        return mRightBtn;
    }

    // Implemented by the host: onConfirmClick receives the multi-choice list, onSingleClick a
    // single tapped customer, and onBack the title back tap.
    public interface OnConfirmListener {
        void onConfirmClick(ArrayList<Consumer> users);

        void onSingleClick(Consumer consumer);

        void onBack();
    }
}

/*
 * Lets the user pick a customer from the locally stored consumer table and hands the choice back
 * to the launching screen. Rows are loaded 50 per page into the shared customers list, filtered by
 * the search text and by an optional area whose id sits in tvSelectArea's tag, and each row gets a
 * distance from the last known location. Every reload path funnels into getLoclData, either
 * restarting at page 1 through firstLoad or appending the next page through loadLocalData. Tapping
 * a row calls submit, which writes id, name and settle fields into the launching intent and
 * finishes, first asking for confirmation when the choice differs from currConsumerId.
 */
package com.calnoren.saas.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.location.BDLocation;
import com.blankj.utilcode.util.KeyboardUtils;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.sum.library.utils.TaskExecutor;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.SelectCoustomAdaptor;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.commons.KeyBoardUtils;
import com.calnoren.saas.commons.MyHandler;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.ViewUtils;
import com.calnoren.saas.commons.helper.LocationHelper;
import com.calnoren.saas.dao.ConsumerDao;
import com.calnoren.saas.dao.DaoSession;
import com.calnoren.saas.pojo.server.Area;
import com.calnoren.saas.pojo.server.Consumer;
import com.calnoren.saas.pojo.server.TreeNode;
import com.calnoren.saas.right.AllRights;
import com.calnoren.saas.view.SwipyListView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 类描述：客户选择
 */
public class SelectCustomerActivity extends BaseActivity implements SwipyRefreshLayout.OnRefreshListener {

    /**
     * Used as the request code for ViewCustomerActivity and also passed as the result code on
     * every result that carries a customer choice.
     */
    private static final int REQUEST_MODIFY_CUSTOMER_CODE = 1002;//修改客户的请求码
    /**
     * When true and the company config allows multi-consumer settlement, initView switches the
     * title and search hint to the settlement wording.
     */
    public static final String SHOW_BY_MULTI_PAY = "extra_show_by_multi_pay";//是否是 多付单的客户

    private static final String TAG = "SelectCustomerActivity";

    @BindView(R.id.navbar_back_btn)
    View backUp;// 返回
    @BindView(R.id.listView)
    SwipyListView listView;
    @BindView(R.id.et_seach_sj)
    EditText searchText;
    @BindView(R.id.refresh_gps)
    ImageButton refreshBtn;

    @BindView(R.id.tv_selectarea)
    TextView tvSelectArea;

    /**
     * The adapter is built over this list, so every reload clears and refills it in place and then
     * notifies the adapter.
     */
    private List<Consumer> customers;
    private SelectCoustomAdaptor adapter;
    private SwipyRefreshLayout swipyrefreshlayout;
    private MyHandler areaSelectHandler = null;
    private Intent intent;
    /**
     * Id of the customer the caller already has; 0 when the extra is absent, which submit treats
     * as no current customer.
     */
    private Long currConsumerId;
    /**
     * Set by the long-press handler and read later by listener_ModCustomer, so it always refers to
     * the last long-pressed row.
     */
    private Long consumerId = null;// 要修改资料的客户的ID
    private AlertDialog dialog_ModCustomer = null;// 修改客户选择的选项
    /**
     * Position in customers of the tapped row, or null after tapping the already selected row.
     */
    private Integer selected;
    private DaoSession daoSession;
    private ConsumerDao consumerDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setmNameForMobclickAgent(getString(R.string.text_select_coustom));
        setContentView(R.layout.activity_select_customer);
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);

        searchText.requestFocus();

        initDao();

        // A missing extra gives 0, which makes submit skip the change-of-customer check.
        currConsumerId = getIntent().getLongExtra("currConsumerId", 0);
        initView();
        initHandler();
        // The list loads at once with whatever position is known now; loadCustomer is also handed
        // to the helper as a callback so it can reload after the location check.
        LocationHelper.getInstance().refreshLocationAndCheck(this::loadCustomer);
        loadCustomer();
    }

    @SuppressLint("HandlerLeak")
    private void initHandler() {
        // Results from AreaSelectDialog arrive here: what 2 with a TreeNode list applies that area
        // and reloads, while what 2 with no payload or what 3 clears the area, which reloads by
        // itself.
        areaSelectHandler = new MyHandler(this) {
            @Override
            public void onHandleMessage(Message msg) {
                switch (msg.what) {
                    case 2:
                        if (msg.obj != null) {
                            Area area = getArea((List<TreeNode>) msg.obj);
                            setArea(area);
                            selectAreaData();
                        } else {
                            clearArea();
                        }
                        break;
                    case 3:
                        clearArea();
                        break;
                }
            }
        };
    }

    private void initDao() {
        daoSession = DaoSessionUtil.getDaoSession();
        consumerDao = daoSession.getConsumerDao();
    }

    private void selectAreaData() {
        // Clearing the greenDAO session cache makes the reload read entities from the database
        // instead of reusing cached objects.
        daoSession.clear();//清除map缓存
        firstLoad();
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Hides the soft keyboard on any touch, then lets the event be handled as usual.
        KeyboardUtils.hideSoftInput(this);
        return super.dispatchTouchEvent(ev);
    }

    private void initView() {

        Intent intentContainer = getIntent();
        if (intentContainer.getBooleanExtra(SHOW_BY_MULTI_PAY, false) && AppCache.getInstance().getCompanyConfig().isAllowMultiConsumerSettle()) {
            setNavTitle(R.string.text_select_settle_customer);
            searchText.setHint(R.string.text_search_hint_settle);
        } else {
            setNavTitle(R.string.text_select_coustom);
        }

        backUp.setVisibility(View.VISIBLE);
        rightMore.setVisibility(View.GONE);
        refreshBtn.setVisibility(View.VISIBLE);

        customers = new ArrayList<Consumer>();
        adapter = new SelectCoustomAdaptor(this, customers, 1);
        listView.setAdapter(adapter);
        // At the list's end the spinner is shown and, after 1000 ms on the main thread, the next
        // page is appended; page was already advanced by the previous load.
        listView.setOnEnd(new SwipyListView.OnScrollEndInterface() {

            @Override
            public void onEnd() {
                //加载新一页数据
                swipyrefreshlayout.setRefreshing(true);
                TaskExecutor.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        loadLocalData();
                    }
                }, 1000);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Tapping the selected row again clears the selection. submit runs either way, and
                // with no selection it only finishes when the caller allowed an empty choice.
                selected = position;
                if (adapter.getSelected() != null && adapter.getSelected().equals(selected)) {
                    // 单击已选择的商户，结果是取消
                    selected = null;
                    adapter.setSelected(null);
                } else {
                    adapter.setSelected(selected);
                }
                adapter.notifyDataSetChanged();
                KeyBoardUtils.closeKeybord(searchText, SelectCustomerActivity.this);
                submit();
            }


        });

        swipyrefreshlayout = (SwipyRefreshLayout) findViewById(R.id.swipyrefreshlayout);
        // 顶部刷新的样式
        swipyrefreshlayout.setColorSchemeResources(R.color.pub_refresh_color);
        swipyrefreshlayout.setOnRefreshListener(this);

        //搜索条件
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search key hides the keyboard and restarts at page 1; returning false
                // leaves the default editor handling in place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    ((InputMethodManager) searchText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                            getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    firstLoad();
                }
                return false;
            }


        });

        //增加条件过滤器 去除特殊符号
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before,
                                      int count) {
                // Each text change restarts the list at page 1 with the new text, so typing
                // filters as you go.
                if (StringUtils.isNotEmpty(charSequence)) {
                    String str = charSequence.toString().trim();
                    // The brackets make each of these a character class, so '|' is itself one of
                    // the symbols that get removed.
                    String regex = "[&|\\\\|<|>|\"|']";
                    String regex2 = "[·|…|—|“|”|‘|’]"; //正则表达式：特殊符号包括不限于：&、|、\、<、>、"、'、·、…、—、“、”、‘、’
                    Pattern pattern = Pattern.compile(regex);
                    Pattern pattern2 = Pattern.compile(regex2);
                    Matcher matcher = pattern.matcher(str);
                    Matcher matcher2 = pattern2.matcher(str);
                    if (matcher.find() || matcher2.find()) {
                        // When the text contains a listed symbol, the characters just inserted are
                        // cut from where they were inserted and the field is reset. That setText call runs this
                        // watcher again with the cut text, and that second call does the search.
                        str = charSequence.subSequence(0, start).toString() + charSequence.subSequence(start + count, charSequence.length()).toString();
                        searchText.setText(str);
                        searchText.setSelection(str.length());
                        return;
                    }
                } else if (charSequence == null) {
                    return;
                }
                // The selection is dropped because positions change once the list is refilled.
                adapter.setSelected(null);
                page = 1;
                customers.clear();
                getLoclData(charSequence.toString(), getAreaId());
            }

            @Override
            public void afterTextChanged(Editable charSequence) {
            }
        });

        addListner();
    }

    /**
     * 刷新GPS位置
     */
    @OnClick(R.id.refresh_gps)
    public void refreshGps() {
        // 更新距离
        Toast.makeText(this, R.string.update_distance, Toast.LENGTH_SHORT).show();
        // The spinner stays on until the asynchronous location refresh finishes; loadCustomer then
        // turns it off and reloads page 1 with the new coordinates.
        swipyrefreshlayout.setRefreshing(true);
        LocationHelper.getInstance().refreshLocationASync(new Observer<BDLocation>() {
            @Override
            public void onChanged(@Nullable BDLocation bdLocation) {
                loadCustomer();
            }
        });
    }

    /**
     * 地区选择
     */
    @OnClick(R.id.ll_selectarea)
    public void selectArea() {
        UMonEventValue("consumer_doc_arear", 1);
        // The dialog reports back through areaSelectHandler, not through a return value.
        AreaSelectDialog.getInstance().show(this, areaSelectHandler);
    }

    private void addListner() {
        // The long-press edit menu is only registered when the user holds the DOCUMENT_02 right;
        // otherwise long presses do nothing here.
        if (isModCustomer()) {// 判断是否修改客户
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    Object object = listView.getAdapter().getItem(position);
                    // Returning false for a missing item leaves the long press unconsumed.
                    if (object == null)
                        return false;
                    SelectCustomerActivity.this.consumerId = ((Consumer) object).getId();

                    View updateView = LayoutInflater.from(SelectCustomerActivity.this)
                            .inflate(R.layout.dialog_select_customer_onlongclick, null);
                    AlertDialog dialog = ViewUtils.showDialog(SelectCustomerActivity.this, "", "", updateView,
                            Gravity.CENTER_VERTICAL, null);
                    ViewUtils.setWindowSize(dialog.getWindow(), 400, 200);
                    // Kept so the click listener can dismiss this dialog after starting the edit
                    // screen.
                    SelectCustomerActivity.this.dialog_ModCustomer = dialog;

                    LinearLayout lvModifyCustomer = (LinearLayout) updateView.findViewById(R.id.ll_modcustomer);
                    goToModCustomer(lvModifyCustomer);

                    return true;
                }
            });
        }
    }

    /**
     * 判断是否有修改客户的权限
     *
     * @return
     */
    private boolean isModCustomer() {
        return AllRights.getInstance().hasRightInDocument(AllRights.RightId.DOCUMENT_02.getId());
    }

    private void goToModCustomer(View view) {
        view.setOnClickListener(listener_ModCustomer);
    }

    private View.OnClickListener listener_ModCustomer = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            Bundle bundle = new Bundle();
            // consumerId is unboxed here and is set by the long press that opened this dialog.
            bundle.putLong("id", SelectCustomerActivity.this.consumerId);

            Intent intent = new Intent(SelectCustomerActivity.this, ViewCustomerActivity.class);
            intent.putExtras(bundle);
            intent.putExtra("REQUEST_FROM_SELECT", true);

            // The edit screen is started for a result, so onActivityResult can reload the list
            // once it returns RESULT_OK.
            startActivityForResult(intent, REQUEST_MODIFY_CUSTOMER_CODE);
            SelectCustomerActivity.this.dialog_ModCustomer.dismiss();
        }
    };

    /**
     * The 1-based number of the next page to load, advanced after each query. The coordinates stay
     * -1 until loadCustomer reads the location helper.
     */
    private int page = 1;
    private double addrLat = -1;
    private double addrLng = -1;

    /**
     * Restarts at page 1 with an empty list; the search text and area are read from the views by
     * loadLocalData.
     */
    private void firstLoad() {
        page = 1;
        if (customers != null) {
            customers.clear();
        }
        loadLocalData();
    }

    @OnClick(R.id.navbar_back_btn)
    public void backup() {
        finish();
        setResult(Activity.RESULT_CANCELED);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    private void submit() {
        // The launching intent is reused as the result intent, so any extras it came with are sent
        // back too.
        intent = getIntent();

        Consumer consumer = null;

        try {
            // A null selected throws on unboxing and an out-of-range position throws too; both are
            // caught, leaving consumer null.
            consumer = customers.get(selected);
        } catch (Exception e) {

        }

        // Defaults to true, so the change confirmation shows unless the caller turns it off.
        boolean needShowChoiceDialog = intent.getBooleanExtra("isShowChoiceDialog", true);

        // With no usable selection, empty strings are returned only if the caller passed
        // allowUnselect; otherwise the screen stays open.
        if (selected == null || consumer == null) {
            if (isAllowUnselect()) {
                intent.putExtra("id", "");
                intent.putExtra("name", "");
                intent.putExtra("settleId", "");
                intent.putExtra("settleName", "");

                setResult(REQUEST_MODIFY_CUSTOMER_CODE, intent);
                finishThis();
            }
            return;
        }

        intent.putExtra("id", String.valueOf(consumer.getId()));
        intent.putExtra("name", consumer.getName());
        intent.putExtra("settleId", String.valueOf(consumer.getSettleConsumerId()));
        intent.putExtra("settleName", consumer.getSettleConsumerName());

        // Example: with currConsumerId 5, tapping customer 7 shows the dialog, or returns
        // needClear true if isShowChoiceDialog is false; tapping 5, or any tap when currConsumerId
        // is 0, returns needClear false.
        if (!Long.valueOf(0).equals(currConsumerId)) {
            if (!consumer.getId().equals(currConsumerId)) {
                if (needShowChoiceDialog) {
                    // 更换的是不同客户时弹出是否清单
                    showTipDialogOnChangeConsumer(consumer);
                } else {
                    // 不弹框，直接返回并清空
                    setResultWithNeedClear(true);
                }
            } else {
                // 选择相同的客户，不需要清空订单
                setResultWithNeedClear(false);
            }
        } else {
            setResultWithNeedClear(false);
        }
    }

    private boolean isAllowUnselect() {
        String allowUnselect = intent.getStringExtra("allowUnselect");
        // Only the exact string "allowed" permits returning an empty choice; a missing extra does
        // not.
        return "allowed".equals(allowUnselect);
    }

    private void setResultWithNeedClear(boolean needClear) {
        intent.putExtra("needClear", needClear);
        setResult(REQUEST_MODIFY_CUSTOMER_CODE, intent);
        finish();
    }

    private void showTipDialogOnChangeConsumer(Consumer consumer) {
        final Context thisActivity = this;

        // Confirming returns needClear true and finishes; Cancel has no listener, so it just
        // closes the dialog and the user can choose again.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(R.string.msg_change_consumer_clear_salebill)
                .setPositiveButton(R.string.text_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        intent.putExtra("needClear", true);
                        ((Activity) thisActivity).setResult(REQUEST_MODIFY_CUSTOMER_CODE, intent);
                        finish();
                    }
                }).setNegativeButton(R.string.text_cancel, null).show();

        // The buttons are fetched after show() because an AlertDialog only creates its buttons
        // when it is shown.
        Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        negativeButton.setTextColor(ContextCompat.getColor(this, R.color.titleback));
        positiveButton.setTextColor(ContextCompat.getColor(this, R.color.titleback));
    }

    private void loadCustomer() {
        // Saved so that getLoclData can compute distances for rows loaded later, such as the next
        // page, without asking the helper again.
        addrLat = LocationHelper.getInstance().getCurLat();
        addrLng = LocationHelper.getInstance().getCurLng();
        swipyrefreshlayout.setRefreshing(false);
        firstLoad();
    }

    private void getLoclData(String queryText, String areaId) {
        // 页面总数
        int count = (int) consumerDao.count();
        int pageSize = 50;
        // Ceiling division: 120 rows give (120 + 49) / 50 = 3 pages, so a request for page 4 only
        // shows the no-data toast; with 0 rows even page 1 stops here.
        int totalPage = (count + pageSize - 1) / pageSize;
        if (page > totalPage) {
            showToast(R.string.msg_no_data);
            swipyrefreshlayout.setRefreshing(false);
            return;
        }
        if (customers == null) {
            customers = new ArrayList<Consumer>();
        }
        // A Consumer object carries the query conditions: the current coordinates, the search text
        // and an optional area.
        Consumer consumer = new Consumer();
        consumer.setAddrLng(addrLng);
        consumer.setAddrLat(addrLat);
        if (StringUtils.isEmpty(queryText)) {
            consumer.setQueryText("");
        } else {
            consumer.setQueryText(queryText);
        }

        if (StringUtils.isEmpty(areaId)) {
            consumer.setArea(null);
        } else {
            Area area = new Area();
            // The area id comes back from the view tag as a string and is parsed back into a
            // number.
            area.setId(Utils.parseLong(areaId));
            consumer.setArea(area);
        }


        List<Consumer> data = consumerDao.loadByCondition(consumer, page);

        // The page advances even when the query returns no rows.
        page++;
        for (Consumer item : data) {
            // The distance is -1 when either side lacks coordinates or has a zero one; otherwise
            // it is computed from the two positions.
            if (item.getAddrLat() == null || item.getAddrLng() == null
                    || Utils.isZero(addrLat) || Utils.isZero(addrLng)
                    || Utils.isZero(item.getAddrLat()) || Utils.isZero(item.getAddrLng())) {
                item.setDistance(-1);
            } else {
                //计算真实距离
                item.setDistance(Utils.getDistance(addrLat, addrLng, item.getAddrLat(), item.getAddrLng()));
            }
        }
        customers.addAll(data);
        adapter.notifyDataSetChanged();
        swipyrefreshlayout.setRefreshing(false);
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // Appends the next page with the current filters rather than restarting.
        loadLocalData();

    }

    @OnClick(R.id.imageButton)
    public void query() {
        // The search button restarts at page 1 with the current text and area.
        firstLoad();
    }

    private void loadLocalData() {
        getLoclData(getSearchTxt(), getAreaId());
    }

    private String getAreaId() {
        String txt = "";
        // setArea stores the area id as the tag, so this returns its string form, or "" when no
        // area is chosen.
        if (tvSelectArea != null && tvSelectArea.getTag() != null) {
            txt = tvSelectArea.getTag().toString();
        }
        return txt;
    }

    private String getSearchTxt() {
        String txt = "";
        if (searchText != null && searchText.getText() != null) {
            txt = searchText.getText().toString();
        }
        return txt;
    }

    private Area getArea(List<TreeNode> treeNodes) {
        // Only the first selected node is used; a null or empty list gives null, which setArea
        // turns into clearing the area.
        if (treeNodes == null || treeNodes.isEmpty()) {
            return null;
        }
        TreeNode treeNode = treeNodes.get(0);

        Area area = new Area();
        area.setId(treeNode.getId());
        area.setName(treeNode.getText());

        return area;
    }

    private void setArea(Area area) {
        if (area == null) {
            clearArea();
        } else {
            tvSelectArea.setText(area.getName());
            tvSelectArea.setTag(area.getId());
        }
    }

    private void clearArea() {
        tvSelectArea.setText(null);
        tvSelectArea.setTag(null);
        // Clearing the area also reloads page 1 without the area filter.
        firstLoad();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a successful edit the list reloads from page 1 with the current filters so the
        // edited row shows its new data; the selection is dropped first.
        if (requestCode == REQUEST_MODIFY_CUSTOMER_CODE && RESULT_OK == resultCode) {
            adapter.setSelected(null);
            page = 1;
            customers.clear();
            getLoclData(getSearchTxt(), getAreaId());
        }
    }

}

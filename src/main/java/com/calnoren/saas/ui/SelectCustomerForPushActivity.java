/*
 * Shows a paged list of customers, filtered by area, route and a search key, and lets the user
 * pick one and confirm it. Every filter change (the area handler, the route dialog callback, the
 * search field, or an OK result for REQUEST_MODIFY_CUSTOMER_CODE) goes to requestCoustomerDatas.
 * That method reads the key from the edit text and the area and route ids from the tags of their
 * TextViews, then asks the presenter for a page. Results come back through the contract callbacks:
 * onGetConsumerSuc builds the adapter once, onGetConsumerFail steps the page back, and hideLoading
 * stops the pull spinner. Confirming hands the selection to the presenter, and onAddBigConsumerSuc
 * returns the resulting info to the caller and finishes.
 */
package com.calnoren.saas.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.SelectCoustomForPushAdaptor;
import com.calnoren.saas.adaptor.common.OnPhoneNumberDialogListener;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.KeyBoardUtils;
import com.calnoren.saas.commons.MyHandler;
import com.calnoren.saas.commons.ViewUtils;
import com.calnoren.saas.mvp.OnIBaseTextWatcher;
import com.calnoren.saas.mvp.OnIViewClickListener;
import com.calnoren.saas.mvp.dialogs.SelectRouteDialog;
import com.calnoren.saas.mvp.push.SelectCustomerForPushContract;
import com.calnoren.saas.mvp.push.SelectCustomerForPushPresenter;
import com.calnoren.saas.mvp.push.model.ConsumerForPush;
import com.calnoren.saas.mvp.push.model.ConsumerOtherInfo;
import com.calnoren.saas.pojo.server.Area;
import com.calnoren.saas.pojo.server.Route;
import com.calnoren.saas.pojo.server.TreeNode;
import com.calnoren.saas.service.RouteService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SelectCustomerForPushActivity extends BaseActivity implements
        SwipyRefreshLayout.OnRefreshListener, SelectCustomerForPushContract.View, OnPhoneNumberDialogListener {

    /**
     * onActivityResult reloads from page 1 only when a RESULT_OK result comes back with this
     * request code.
     */
    private static final int REQUEST_MODIFY_CUSTOMER_CODE = 1002;
    private static final String TAG = "SelectCustomerForPushActivity";
    /**
     * Static, so each initHandler call replaces it and onDestroy clears and nulls it; it is handed
     * to the area dialog, which answers with what 2 or 3.
     */
    private static MyHandler areaSelectHandler;
    @BindView(R.id.listView)
    ListView listView;
    @BindView(R.id.et_seach_sj)
    EditText searchText;
    @BindView(R.id.navbar_back_btn)
    View backUp;
    @BindView(R.id.tv_selectarea)
    TextView tvSelectArea;
    @BindView(R.id.tv_sele_route)
    TextView tv_sele_route;

    /**
     * Extra key for the id list; the factory writes it and onCreate reads it back to build the
     * presenter.
     */
    private static final String CONSUMER_ID_LIST = "consumer_id_list";

    /**
     * Taken once in onCreate; showRouteDialog resets the select flags on these same Route objects
     * whenever no route is shown.
     */
    private List<Route> routeList = null;
    private SelectRouteDialog routeDialog = null;
    private SelectCoustomForPushAdaptor forPushAdaptor;
    private SwipyRefreshLayout swipyrefreshlayout;
    private SelectCustomerForPushContract.PresenterInterface mPresenter;
    /**
     * 1-based page for the presenter. Any new filter resets it to 1, a bottom pull raises it, and
     * a failure lowers it again but never below 1.
     */
    private int mPage = 1;

    /**
     * The list may be null, in which case the presenter is built with null.
     */
    public static Intent getSelectBigConsumerActivity(Activity activity, ArrayList<String> consumerIdList) {
        Intent intent = new Intent(activity, SelectCustomerForPushActivity.class);
        intent.putExtra(SelectCustomerForPushActivity.CONSUMER_ID_LIST, consumerIdList);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setmNameForMobclickAgent(getString(R.string.text_select_coustom));
        // The layout is set before super.onCreate and ButterKnife.bind runs after, so the bound
        // fields exist before initView and initListener use them.
        setContentView(R.layout.activity_select_customer_forpush);
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        // With no intent the presenter gets a null id list.
        ArrayList<String> consumerIdList = getIntent() != null ? getIntent().getStringArrayListExtra(CONSUMER_ID_LIST) : null;
        mPresenter = new SelectCustomerForPushPresenter(this, consumerIdList);
        // If this is null or empty, the route row only shows a toast.
        routeList = RouteService.getInstance().getRouteList();
        // initView must run before initListener, because it looks up swipyrefreshlayout, which
        // initListener then uses.
        initView();
        initListener();
        initHandler();
        // First load is page 1 with an empty key and no area or route, since both tags are still
        // null.
        requestCoustomerDatas(false);
    }

    private void initView() {
        // 标题设置
        setNavTitle(R.string.text_select_coustom);
        backUp.setVisibility(View.VISIBLE);
        rightMore.setVisibility(View.GONE);
        rightBtn.setVisibility(View.VISIBLE);
        // Copies the button's current params into LinearLayout params so a 5 px left margin can be
        // added.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(rightBtn.getLayoutParams());
        layoutParams.leftMargin = 5;
        rightBtn.setLayoutParams(layoutParams);
        rightBtn.setBackgroundResource(R.drawable.pub_textview_button_bg);
        rightBtn.setVisibility(View.VISIBLE);
        rightMore.setVisibility(View.GONE);
        rightBtn.setText("确定");
        rightBtn.setBackgroundResource(R.drawable.pub_textview_button_bg);
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no selection the user gets a toast and the presenter is not called.
                if (mPresenter.getSelectConumser() == null) {
                    showToast(R.string.msg_salebill_error1);
                } else {
                    mPresenter.onSetBigConumserBtnClick();
                }
            }
        });
        KeyBoardUtils.closeKeybord(searchText, this);
        // Not covered by @BindView, so it is looked up by id here.
        swipyrefreshlayout = (SwipyRefreshLayout) findViewById(R.id.swipyrefreshlayout);
        swipyrefreshlayout.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
    }

    /**
     * Initializes the handler that receives the area selection result.
     */
    private void initHandler() {
        areaSelectHandler = new MyHandler(this) {
            @Override
            public void onHandleMessage(Message msg) {
                // Code 2 carries a List of TreeNode. Only the first node is used, and its id goes
                // into the area tag that getAreaId reads. A null obj clears the area, while an
                // empty list returns without reloading. Code 3 clears the area. Any other code is
                // ignored.
                switch (msg.what) {
                    // area selected
                    case 2:
                        Object object = msg.obj;
                        if (object != null) {
                            // Unchecked cast, so a non-List obj would throw ClassCastException
                            // here.
                            List<TreeNode> list = (List<TreeNode>) object;
                            if (list == null || list.isEmpty()) {
                                return;
                            } else {
                                TreeNode treeNode = list.get(0);
                                Area selectArea = new Area();
                                selectArea.setId(treeNode.getId());
                                selectArea.setName(treeNode.getText());
                                tvSelectArea.setText(selectArea.getName());
                                tvSelectArea.setTag(selectArea.getId());

                                requestCoustomerDatas(false);
                            }
                        } else {
                            clearArea();
                        }

                        break;
                    // area cleared
                    case 3:
                        clearArea();
                        break;
                }
            }
        };
    }

    @OnClick(R.id.ll_selectarea)
    public void selectArea() {
        UMonEventValue("consumer_doc_arear", 1);
        // The static handler receives the dialog's result on messages 2 and 3.
        AreaSelectDialog.getInstance().show(this, areaSelectHandler);
    }

    @OnClick(R.id.ll_sele_route)
    public void selectRoute() {
        UMonEventValue("consumer_doc_route", 1);
        if (routeList == null || routeList.isEmpty()) {
            showToast("暂无路线");
        } else {
            showRouteDialog();
        }
    }

    /**
     * Reuses one dialog instance and returns early if it is already visible. If no fragment has
     * the tag, or the dialog is not added, it is removed and added again with
     * commitAllowingStateLoss, which does not throw after state is saved. Otherwise it is only
     * shown again.
     */
    private void showRouteDialog() {
        if (routeDialog == null) {
            routeDialog = new SelectRouteDialog();
        }

        if (routeDialog.isVisible()) {
            return;
        }

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag(SelectRouteDialog.class.getSimpleName());
        if (prev == null || !routeDialog.isAdded()) {
            ft.remove(routeDialog)
                    .add(routeDialog, SelectRouteDialog.class.getSimpleName());
            ft.commitAllowingStateLoss();
        } else {
            ft.show(routeDialog).commit();
        }

        // When no route name is shown, every route's flag is cleared so the dialog opens with none
        // picked.
        if (tv_sele_route.getText().length() == 0) {
            for (Route route : routeList) {
                route.setSelect(false);
            }
        }

        Bundle args = new Bundle();
        // The route list goes in under the key "OBJECT".
        args.putSerializable("OBJECT", (Serializable) routeList);
        routeDialog.setArguments(args);

        // Set on each show, replacing the previous listener.
        routeDialog.setOnIViewClickListener(new OnIViewClickListener() {

            @Override
            public void onIViewClick(View iViewClick, Object... params) {
                if (iViewClick == null) {
                    return;
                }

                switch (iViewClick.getId()) {
                    case R.id.tv_cancel:
                        break;
                    // Clearing empties both text and tag, so getRouteId returns "" and page 1
                    // reloads without a route.
                    case R.id.tv_clear:
                        tv_sele_route.setText(null);
                        tv_sele_route.setTag(null);
                        requestCoustomerDatas(false);
                        break;
                    case R.id.tv_confirm:
                        // params[0] is the chosen Route. If its flag is set, its name is shown and
                        // its id stored; if not, the route is cleared. A null param keeps the
                        // current route, but the list still reloads.
                        Object selObj = params[0];
                        if (selObj != null) {
                            Route selectedRoute = (Route) selObj;
                            if (selectedRoute.isSelect()) {
                                tv_sele_route.setText(selectedRoute.getName());
                                tv_sele_route.setTag(selectedRoute.getId());
                            } else {
                                tv_sele_route.setText(null);
                                tv_sele_route.setTag(null);
                            }

                        }
                        requestCoustomerDatas(false);
                        break;
                    default:
                        break;
                }

            }
        });
    }


    private void initListener() {

        swipyrefreshlayout.setOnRefreshListener(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                KeyBoardUtils.closeKeybord(searchText, SelectCustomerForPushActivity.this);
                List<ConsumerForPush> conumserList = mPresenter.getConumserList();
                // Rejects taps outside 0 to size-1 of the presenter's current list.
                if (conumserList == null || position < 0 || position > conumserList.size() - 1) {
                    return;
                }

                // The presenter's clearSelectItem runs before the tapped item's flag is flipped;
                // then the adapter redraws.
                mPresenter.clearSelectItem();
                ConsumerForPush selConsumer = conumserList.get(position);
                if (selConsumer == null) {
                    return;
                }
                if (selConsumer.isSelect()) {
                    selConsumer.setSelect(false);
                } else {
                    selConsumer.setSelect(true);

                }
                forPushAdaptor.notifyDataSetChanged();
            }
        });

        // The search action hides the keyboard using the focused window's token and reloads page
        // 1. Returning false leaves the default editor handling in place.
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) searchText
                            .getContext().getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(
                            SelectCustomerForPushActivity.this.getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    requestCoustomerDatas(false);
                }
                return false;
            }
        });

        // strip special characters from the search key before querying
        searchText.addTextChangedListener(new OnIBaseTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // If the trimmed text contains any of these characters, the characters just typed
                // are cut out where they were typed. For example, typing "<" after "ab" gives src "ab<" with count 1, so
                // "ab" is kept. A literal '|' also matches, because '|' inside brackets is not
                // alternation. The setText call fires this listener again with the cut text, and
                // that call does the reload.
                if (StringUtils.isNotEmpty(s)) {
                    String src = s.toString().trim();
                    Pattern pattern = Pattern.compile("[&|\\\\|<|>|\"|']");
                    Matcher matcher = pattern.matcher(src);

                    Pattern pattern1 = Pattern.compile("[·|…|—|“|”|‘|’]");
                    Matcher matcher1 = pattern1.matcher(src);

                    if (matcher.find() || matcher1.find()) {
                        String modify = s.subSequence(0, start).toString() + s.subSequence(start + count, s.length()).toString();
                        searchText.setText(modify);
                        searchText.setSelection(modify.length());
                        return;
                    }
                } else if (s == null) {
                    return;
                }

                requestCoustomerDatas(false);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        final EditText searchTextVar = searchText;
        // Set on each resume; the keyboard closes as soon as the user starts a touch scroll.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    // 關閉虛擬鍵盤
                    KeyBoardUtils.closeKeybord(searchTextVar, SelectCustomerForPushActivity.this);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

            }
        });
    }


    private void requestCoustomerDatas(boolean isLoadMore) {
        // Filters are read from the views at call time, and each missing one becomes "".
        String key = getSearchKey();
        String areaId = getAreaId();
        String routeId = getRouteId();
        // Two bottom pulls after a reset request page 3. The page advances before the request,
        // and onGetConsumerFail steps it back on a failed result.
        if (isLoadMore)
            mPage++;
        else
            mPage = 1;
        mPresenter.getConsumerForService(areaId, routeId, key, mPage);
    }

    @Override
    @OnClick(R.id.navbar_back_btn)
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling to play the slide-right animation; the nav back
        // button also lands here through @OnClick.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }


    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {

        // Only bottom pulls load more, after a 2000 ms delay on this thread's Handler. A top pull
        // starts no request here.
        if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            requestCoustomerDatas(true);
                        }
                    });
                }
            }, 2000);

        }
    }


    private String getSearchKey() {
        if (searchText != null && searchText.getText() != null) {
            return searchText.getText().toString();
        }
        return "";
    }

    /**
     * The tag holds the id stored by the area handler; toString turns it into the request string,
     * and a cleared tag gives "".
     */
    private String getAreaId() {
        if (tvSelectArea != null && tvSelectArea.getTag() != null) {
            return tvSelectArea.getTag().toString();
        }
        return "";
    }

    private String getRouteId() {
        if (tv_sele_route != null && tv_sele_route.getTag() != null) {
            return tv_sele_route.getTag().toString();
        }
        return "";
    }

    /**
     * Called by the adapter through the listener set in onGetConsumerSuc. An empty number is
     * ignored. Otherwise a confirm dialog is shown, and only a message with what 2 opens the
     * dialer with a tel: URI through ACTION_DIAL.
     */
    @Override
    public void onDial(final String phoneNumber) {
        if (StringUtils.isEmpty(phoneNumber)) {
            return;
        }
        ViewUtils.showDialog(this, getString(R.string.msg_dial_phone, phoneNumber), "",
                2, new MyHandler() {
                    @Override
                    public void onHandleMessage(Message msg) {
                        if (msg.what == 2) {
                            Intent intent = new Intent(
                                    Intent.ACTION_DIAL,
                                    Uri.parse("tel:" + phoneNumber));
                            startActivity(intent);
                        }
                    }
                });
    }

    /**
     * Empties the area text and tag, then reloads page 1 without an area.
     */
    private void clearArea() {
        tvSelectArea.setText(null);
        tvSelectArea.setTag(null);
        requestCoustomerDatas(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == REQUEST_MODIFY_CUSTOMER_CODE && Activity.RESULT_OK == resultCode) {

            requestCoustomerDatas(false);
        }
    }

    @Override
    protected void onDestroy() {
        // Drops pending messages and the static reference before the activity is torn down.
        if (areaSelectHandler != null) {
            areaSelectHandler.removeCallbacksAndMessages(null);
            areaSelectHandler = null;
        }
        super.onDestroy();
    }

    @Override
    public void startNewActivity(int viewId, Object dataViewBridge) {
    }

    @Override
    public void startNewActivityForResult(Object object) {
    }

    @Override
    public void showTips(String tips) {
        showToast(tips);
    }

    @Override
    public void showLoading() {
        showProgressDialog();
    }

    /**
     * Also stops the pull spinner, so a bottom pull ends when its request ends.
     */
    @Override
    public void hideLoading() {
        dismissProgressDialog();
        if (swipyrefreshlayout.isRefreshing()) {
            swipyrefreshlayout.setRefreshing(false);
        }
    }

    @Override
    public void onGetConsumerFail(String message) {
        if (mPage > 1) {
            mPage--;
        }
        if (StringUtils.isEmpty(message)) {
            showToast(R.string.msg_net_iserr);
        } else {
            showToast(message);
        }
    }

    @Override
    public void onGetConsumerSuc(List<ConsumerForPush> consumerList) {
        if (forPushAdaptor == null) {
            forPushAdaptor = new SelectCoustomForPushAdaptor(this, consumerList, R.layout.item_coustomer_push_batch);
            forPushAdaptor.setOnPhoneNumberDialogListener(this);
            listView.setAdapter(forPushAdaptor);
        } else {
            forPushAdaptor.notifyDataSetChanged();
        }
    }

    @Override
    public void onAddBigConsumerSuc(ConsumerOtherInfo consumerOtherInfo) {
        Intent intentSucc = new Intent();
        intentSucc.putExtra("RESULT_SELECT_CONSUMER", consumerOtherInfo);
        setResult(RESULT_OK, intentSucc);
        finish();
    }

    @Override
    public void onAddBigConsumerFail(String msg) {
        showToast(msg);
    }
}

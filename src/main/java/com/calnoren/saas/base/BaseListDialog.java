/*
 * Shows a searchable list dialog, asks the subclass for data matching the current query, and
 * returns the chosen items to a caller's Handler. show builds the views, wires the listeners,
 * fetches the first result and opens the dialog. Each edit or search action in the query box
 * fetches again, and every result replaces the adapter. Taps add items to selectedList when the
 * adapter accepts the position. goToSubmit and goBack close the dialog and post 6000 with the
 * selection or 6004 without it.
 */
package com.calnoren.saas.base;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.ToastUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.CommonAdapter;
import com.calnoren.saas.commons.KeyBoardUtils;
import com.calnoren.saas.commons.MyHandler;
import com.calnoren.saas.commons.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 带查询框的List选择框
 *
 */
public abstract class BaseListDialog implements View.OnClickListener {

    protected Activity activity;
    private AlertDialog dialog;

    private View view;
    private EditText etQuery;
    private ListView dataListView;
    private TextView tvBack;
    private TextView tvTitle;
    private Button btSubmit;
    /**
     * Created fresh in each show and kept across reloads, so items picked under an earlier query
     * stay selected.
     */
    private List selectedList;

    private Handler handler;
    private CommonAdapter adapter;//适配器

    private RelativeLayout rlSubmit;

    protected abstract void getData(String queryKey, Handler handler);

    protected abstract CommonAdapter getDataAdapter(List list);

    protected abstract String getTitle();

    protected abstract String getQueryHint();

    protected abstract boolean isMutipleCheck();

    public void show(final Activity activity, Handler handler) {

        this.activity = activity;
        this.handler = handler;

        selectedList = new ArrayList();

        // 初始化View
        initView();

        addListener();

        // The query box has only just been inflated, so this first fetch uses its initial text.
        getData(getQueryText(), getDataHandler);

        this.dialog = ViewUtils.showDialog(activity, "", "", view,
                32, null);

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Consumes the back key so that goBack replaces the dialog's own dismissal and
                // also notifies the caller.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    goBack();
                    return true;
                }
                return false;
            }
        });

    }

    /**
     * 初始化视图
     */
    private void initView() {

        view = LayoutInflater.from(activity).inflate(R.layout.list_basequery,
                null);
        dataListView = (ListView) view.findViewById(R.id.lv_list);

        //设置头view
        View headerView = LayoutInflater.from(activity).inflate(
                getHeaderViewId(), null);

        headerView.setBackgroundColor(ContextCompat.getColor(activity, R.color.listViewHeader));

        dataListView.addHeaderView(headerView);

        etQuery = (EditText) view.findViewById(R.id.et_query);
        btSubmit = (Button) view.findViewById(R.id.bt_submit);
        tvBack = (TextView) view.findViewById(R.id.navbar_back_btn);
        tvTitle = (TextView) view.findViewById(R.id.navbar_title_text);
        rlSubmit = (RelativeLayout) view.findViewById(R.id.rl_submit);

        tvBack.setVisibility(View.VISIBLE);

        this.tvTitle.setText(getTitle());

        this.etQuery.setHint(getQueryHint());

    }

    /**
     * 设置不显示确定按钮，并且重写添加数据的事件监听
     */
    public void setNoSubmitButton() {

        // This depends on views created in show, so call it after show. It replaces the item
        // listener set in addListener, and each accepted tap then submits at once.
        rlSubmit.setVisibility(View.GONE);

        this.dataListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int pos,
                                    long id) {

                int position = pos;

                Object itemAtPosition = dataListView
                        .getItemAtPosition(position);
                // The header added in initView yields a null item at position 0, so taps on the
                // header are ignored.
                if (itemAtPosition == null) {
                    return;
                }

                if (!isMutipleCheck()) {
                    selectedList.clear();
                }

                // List positions count the header row, so the adapter index is one less. For
                // example, the first data row sits at list position 1 and adapter index 0.
                if (adapter.addSelectPosition(position - 1)) {
                    selectedList.add(itemAtPosition);
                }

                adapter.notifyDataSetChanged();

                goToSubmit();

            }
        });

    }

    /**
     * 添加监听
     */
    private void addListener() {

        tvBack.setOnClickListener(this);
        btSubmit.setOnClickListener(this);

        dataListView.setOnItemClickListener(onItemClickHandler);

        etQuery.addTextChangedListener(onQueryTextChange);
        etQuery.setOnEditorActionListener(onQueryKeybord);

    }

    private TextView.OnEditorActionListener onQueryKeybord = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

            switch (actionId) {
                case EditorInfo.IME_ACTION_SEARCH:
                    KeyBoardUtils.closeKeybord(v, activity);
                    // The action is not consumed (the method returns false), and the same fetch
                    // also runs on every text change below.
                    getData(getQueryText(), getDataHandler);
                    break;

                default:
                    break;
            }

            return false;
        }
    };

    private TextWatcher onQueryTextChange = new TextWatcher() {

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        public void afterTextChanged(Editable s) {

            // Fires one fetch per edit, so typing three characters requests data three times.
            getData(getQueryText(), getDataHandler);

        }
    };

    private AdapterView.OnItemClickListener onItemClickHandler = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View itemView, int pos,
                                long id) {

            int position = pos;

            Object itemAtPosition = dataListView.getItemAtPosition(position);
            if (itemAtPosition == null) {
                return;
            }

            // In single-select mode the previous choice is dropped first; if the adapter then
            // rejects the position, the list stays empty.
            if (!isMutipleCheck()) {
                selectedList.clear();
            }

            if (adapter.addSelectPosition(position - 1)) {
                selectedList.add(itemAtPosition);
            }

            adapter.notifyDataSetChanged();

        }
    };

    private String getQueryText() {

        String queryText = "";

        // Guards calls made before initView has run.
        if (etQuery != null) {
            queryText = etQuery.getText().toString();
        }

        return queryText;

    }

    /**
     * 数据监听处理
     */
    private MyHandler getDataHandler = new MyHandler() {

        @SuppressWarnings({"rawtypes", "unchecked"})
        public void onHandleMessage(android.os.Message msg) {

            //如果加载失败
            if (msg.what != 6000) {
                // Any what other than 6000 shows a toast and leaves the current list untouched.
                ToastUtils.showShort(R.string.msg_no_data);
            } else {

                List list = (List) msg.obj;

                loadUI(list, dataListView);

            }

        }
    };

    /**
     * 子类可设置头view
     */
    protected abstract int getHeaderViewId();

    private void loadUI(List list, ListView dataListView) {

        // Each result builds a new adapter, which replaces the old one along with its selection
        // marks.
        adapter = getDataAdapter(list);
        adapter.setMutipleCheck(isMutipleCheck());

        adapter.notifyDataSetChanged();

        dataListView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        switch (id) {
            case R.id.navbar_back_btn:
                goBack();
                break;

            case R.id.bt_submit:
                goToSubmit();

                break;

        }

    }

    private void goToSubmit() {

        // The dialog closes even when no handler is set.
        if (dialog != null) {
            dialog.dismiss();
        }

        if (handler == null) {
            return;
        }

        android.os.Message message = handler.obtainMessage();
        message.what = 6000;
        // The live list is sent rather than a copy.
        message.obj = this.selectedList;

        handler.sendMessage(message);
    }

    private void goBack() {

        if (dialog != null) {
            dialog.dismiss();
        }

        if (handler == null) {
            return;
        }

        android.os.Message message = handler.obtainMessage();
        // 6004 carries no payload, so the caller receives no selection on back.
        message.what = 6004;

        handler.sendMessage(message);
    }

}

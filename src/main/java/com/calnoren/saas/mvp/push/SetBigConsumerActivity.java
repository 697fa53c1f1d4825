/*
 * Lets the user edit a list of big-customer ids passed in by the caller. The customers' details
 * are shown in a list where rows can be swiped to delete, and a changed list is returned through
 * setResult. The presenter holds the ids and handles loading, deleting, adding and saving, while
 * the activity forwards clicks and picker results to it and redraws the adapter when the presenter
 * calls back. Adding goes through SelectCustomerForPushActivity with request code 1001. Its result
 * is handed to the presenter in onActivityResult.
 */
package com.calnoren.saas.mvp.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.mvp.push.model.ConsumerOtherInfo;
import com.calnoren.saas.mvp.push.model.SetBigConsumerAdapter;
import com.calnoren.saas.ui.SelectCustomerForPushActivity;
import com.calnoren.saas.view.RecycleViewDivider;
import com.calnoren.saas.view.SlideRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class SetBigConsumerActivity extends BaseActivity implements SetBigConsumerContract.View {

    private static final String TAG = "SetBigConsumerActivity";

    private SetBigConsumerPresenter mPresenter;
    @BindView(R.id.add_consumer)
    TextView mAddConsumer;

    @BindView(R.id.big_consumer_list)
    SlideRecyclerView mRecyclerView;
    private SetBigConsumerAdapter mSetBigConsumerAdapter;

    @BindView(R.id.navbar_back_btn)
    TextView mBackView;

    /**
     * Extra key shared by getSetBigConsumerIntent, which writes the ids, and onCreate, which reads
     * them.
     */
    private static final String CONSUMER_ID_LIST = "consumer_id_list";

    /**
     * Puts the ids in as a string ArrayList extra, which onCreate reads back with
     * getStringArrayListExtra.
     */
    public static Intent getSetBigConsumerIntent(Activity activity, ArrayList<String> consumerIdList) {
        Intent intent = new Intent(activity, SetBigConsumerActivity.class);
        intent.putExtra(CONSUMER_ID_LIST, consumerIdList);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.select_set_big_consumer);
        super.onCreate(savedInstanceState);
        // Binding runs after setContentView so that the bound ids exist in the window.
        ButterKnife.bind(this);

        // 获取传递的数据
        Intent intent = getIntent();
        // Without an intent there are no ids to edit, so the screen closes and no presenter is
        // created.
        if (intent == null) {
            this.finishThis();
            return;
        }
        // Null when the caller left out the extra; it is passed to the presenter as is.
        ArrayList<String> consumerIdList = intent.getStringArrayListExtra(CONSUMER_ID_LIST);
        mPresenter = new SetBigConsumerPresenter(this, consumerIdList);

        //初始化列表
        LinearLayoutManager lm = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        mRecyclerView.addItemDecoration(new RecycleViewDivider(
                this, LinearLayoutManager.VERTICAL, 1, getResources()
                .getColor(R.color.line_push), true));
        mRecyclerView.setLayoutManager(lm);
        mRecyclerView.setCanFing(false);

        //初始化Adapter
        mSetBigConsumerAdapter = new SetBigConsumerAdapter(this);
        mRecyclerView.setAdapter(mSetBigConsumerAdapter);

        // On a swipe-menu delete the presenter removes the item, the open menu is closed, and the
        // list is redrawn.
        mSetBigConsumerAdapter.setOnItemClickListener(new SetBigConsumerAdapter.onItemClickListener() {
            @Override
            public void onDeleteClick(ConsumerOtherInfo info) {
                mPresenter.onItemDeleteClick(info);
                mRecyclerView.closeMenu();
                mSetBigConsumerAdapter.notifyDataSetChanged();
            }
        });

        mPresenter.getConsumerForService(consumerIdList);
    }

    @OnClick(R.id.add_consumer)
    void onAddConsumerClick() {
        // Opens the picker with the current big-customer ids; code 1001 must match the check in
        // onActivityResult.
        startActivityForResult(SelectCustomerForPushActivity.getSelectBigConsumerActivity(this, mPresenter.getBigConsumerIdList()), 1001);
    }

    @OnClick(R.id.keepBigConsumer)
    void onKeepConsumerClick() {
        mPresenter.onKeepBigConsumerClick();
    }

    @OnClick(R.id.navbar_back_btn)
    void onBackClick() {
        onBackPressed();
    }

    /**
     * When the presenter reports a change, the activity returns RESULT_OK with the added ids under
     * RESULT_BIG_CONSUMER_LIST and finishes. Otherwise the default back handling runs and no
     * result is set here.
     */
    @Override
    public void onBackPressed() {
        // 判读是否销售大客户列表有发生变化
        if (mPresenter.needRefreshBigConsumerList()) {
            Intent intent = new Intent();
            intent.putExtra("RESULT_BIG_CONSUMER_LIST", mPresenter.getAddConsumerIdList());
            setResult(RESULT_OK, intent);
            finishThis();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onGetConsumerFail(String msg) {
        // Shows the server's message when it has text, otherwise the generic network-error string.
        if (StringUtils.isNotEmpty(msg)) {
            showToast(msg);
        } else {
            showToast(R.string.msg_net_iserr);
        }
    }

    @Override
    public void onGetConsumerSuc(List<ConsumerOtherInfo> consumerOtherInfos) {
        mSetBigConsumerAdapter.setData(consumerOtherInfos);
        mSetBigConsumerAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the presenter release its work when the activity is destroyed.
        mPresenter.onDestory();
    }

    @Override
    public void refreshAdapter() {
        mSetBigConsumerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDeleteConsumerSuc() {
        mSetBigConsumerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDeleteConsumerFail(String msg) {
        showToast(msg);
    }

    /**
     * Required by the view contract; this screen does nothing for either navigation request.
     */
    @Override
    public void startNewActivity(int requestCode, Object msg) {

    }

    @Override
    public void startNewActivityForResult(Object msg) {

    }

    @Override
    public void showTips(String msg) {
        showToast(msg);
    }

    @Override
    public void showLoading() {
        showProgressDialog();
    }

    @Override
    public void hideLoading() {
        dismissProgressDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 判读是否返回
        if (requestCode == 1001 && data != null) {
            // The picked customer comes back as a Parcelable under RESULT_SELECT_CONSUMER and may
            // be null.
            ConsumerOtherInfo info = (ConsumerOtherInfo) data.getParcelableExtra("RESULT_SELECT_CONSUMER");
            mPresenter.onBackFromSelectConsumer(resultCode == RESULT_OK, info);
        }
    }
}

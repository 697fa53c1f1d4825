package com.calnoren.saas.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.blankj.utilcode.util.ToastUtils;
import com.dx168.patchsdk.TinkerManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sum.library.utils.LiveDataEventBus;
import com.tencent.android.tpush.XGPushManager;
import com.calnoren.common.app.AppCommonManager;
import com.calnoren.common.statistics.zp.ZpEventLogConfig;
import com.calnoren.saas.R;
import com.calnoren.saas.base.AppCacheManager;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.camera.CameraHelper;
import com.calnoren.saas.commons.helper.PrivacyAgreementHelper;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.commons.okhttp.MsgAbstractResult;
import com.calnoren.saas.mvp.home.HomeHelper;
import com.calnoren.saas.mvp.home.fragment.AllFragment;
import com.calnoren.saas.mvp.home.fragment.MyFragment;
import com.calnoren.saas.mvp.home.fragment.NewMsgFragment;
import com.calnoren.saas.mvp.home.fragment.WorkFragment;
import com.calnoren.saas.pojo.server.MsgUnreadCountItem;
import com.calnoren.saas.service.ClearCache;
import com.calnoren.saas.service.SyncDataAdapter;
import com.calnoren.saas.service.sync.ISyncCallback;

import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/*
 *  工作,消息，全部，我的，tab切换主页面
 * */
public class MainActivity extends BaseActivity {
    private final static String TAG = "MainActivity";
    private ImageView[] imagebuttons;
    private TextView[] textviews;
    private Fragment[] fragments;
    private int currentTabIndex;
    private int index;
    private WorkFragment workFragment;
    private NewMsgFragment msgFragment;
    private AllFragment allFragment;
    private MyFragment myFragment;
    private TextView unreadNumber;
    private long oldTime = 0;

    private int[] imagebuttonsIndex = {R.id.ib_home_page, R.id.ib_home_message,
            R.id.ib_home_all, R.id.ib_home_my};
    private int[] textviewsIndex = {R.id.tv_home_page, R.id.tv_home_message,
            R.id.tv_home_all, R.id.tv_home_my};
    public List<MsgUnreadCountItem> mUnreadCountItems;
    private boolean mNeedLogOut = false;
    private HomeHelper mHomeHelper;
    private static long mStartTime;
    private static final long liveTime = 60 * 60 * 1000;
    private static boolean mNeedExitProcess;

    private Fragment showFg;
    private boolean isFristCreated = true;
    private SyncDataAdapter mSyncAdapter;
    private static MainActivity instance;

    /**
     * 当前的首页, 未打开时为null
     */
    public static MainActivity getInstance() {
        return instance;
    }

    public static void logout(Context context) {
        ClearCache mClearCache = new ClearCache(context);
        mClearCache.clearDateWhenLogout();
        //退出登录时，清除用户信息
        AppCacheManager.logout();
        ZpEventLogConfig.stopSession();
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("tag", 1);
        context.startActivity(intent);
    }

    public static void goHome(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("tag", 2);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        dealPubIntent(intent);
    }

    private void dealPubIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        mNeedLogOut = false;

        // 在走到首页时，检测是否是登出通知
        int tag = intent.getIntExtra("tag", 0);
        if (tag == 1) {
            mNeedLogOut = true;

            Intent loginIntent = new Intent(this, LoginActivity.class);
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(loginIntent);

            printOpLog("logout success");

            finish();
            return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);

        //设置页面恢复状态
        AppCommonManager.AppRecoveryState = 2;
        super.onCreate(savedInstanceState);

        dealPubIntent(getIntent());
        if (mNeedLogOut) {
            return;
        }
        instance = this;

        mStartTime = SystemClock.elapsedRealtime();

        mHomeHelper = new HomeHelper(this);
        mHomeHelper.onCreate();

        initViews();

        mSyncAdapter = new SyncDataAdapter(this);
        mSyncAdapter.onCreate(new ISyncCallback() {
            @Override
            public void syncStart() {
                showProgressDialog(getString(R.string.msg_getdata));
            }

            @Override
            public void syncIng(float progress) {
                showProgressDialog(getString(R.string.msg_getdata2, progress + "%"));
            }

            @Override
            public void syncFinish() {
                dismissProgressDialog();
            }
        });

        //进入工作后申请定位权限
        requestLocation(4);

        //日志需要提示时，通过toast 告知用户
        if (Log.isNeedShowFullToast()) {
            ToastUtils.showLong(R.string.please_delete_file);
        }

        LiveDataEventBus.with("event_refresh_all_data").observe(this, s -> {
            mSyncAdapter.refreshData();
        });

        LiveDataEventBus.with("patch_update",Boolean.class,true).observe(this,a->{
            if(a){
                findViewById(R.id.iv_red_point_main).setVisibility(View.VISIBLE);
            }else{
                findViewById(R.id.iv_red_point_main).setVisibility(View.GONE);
            }
        });

        PrivacyAgreementHelper.getInstance().checkProtocolShow(this, true,isHasProtocol -> {
            if (!isHasProtocol) {
                //未同意隐私协议时，退出到登陆页面
                logout(MainActivity.this);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (SystemClock.elapsedRealtime() - mStartTime > liveTime) {
            mNeedExitProcess = true;
        }

        mHomeHelper.onResume();
        getMessageTotalCount();
    }

    @Override
    protected boolean needDefaultAnim() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (CameraHelper.isScanResult(requestCode, resultCode)) {
            String msg = CameraHelper.getScanResult(data);
            if (msg != null) {
                if (CameraHelper.isTinkerPatch(msg)) {
                    TinkerManager.downloadDebugPatch(msg);
                    return;
                }
                if (!msg.contains("/saas/i/")) {
                    showToast(R.string.select_zp);
                    return;
                } else {
                    Intent QcintoLoginIntent = new Intent(this, QcloginSureActivity.class);
                    QcintoLoginIntent.putExtra("msg", msg);
                    startActivity(QcintoLoginIntent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        XGPushManager.unregisterPush(this);
        super.onDestroy();
    }

    /**
     * 初始化首页tab，默认打开进入工作tab
     */
    private void initViews() {
        unreadNumber = findViewById(R.id.unread_address_number);
        fragments = new Fragment[4];

        workFragment = new WorkFragment();
        fragments[0] = workFragment;

        imagebuttons = new ImageView[imagebuttonsIndex.length];
        for (int i = 0; i < imagebuttonsIndex.length; i++) {
            imagebuttons[i] = (ImageView) findViewById(imagebuttonsIndex[i]);
        }
        imagebuttons[0].setSelected(true);

        textviews = new TextView[textviewsIndex.length];
        for (int i = 0; i < textviewsIndex.length; i++) {
            textviews[i] = (TextView) findViewById(textviewsIndex[i]);
        }
        textviews[0].setTextColor(ContextCompat.getColor(this, R.color.color_00B6FF));

        workFragment.setVisiable();
        showFg = workFragment;

        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, workFragment, WorkFragment.class.getName())
                .show(workFragment)
                .commitAllowingStateLoss();
    }

    @Override
    protected boolean needRecoveryPage() {
        return true;
    }

    @Override
    public void onBackPressed() {
        long oldTime2 = System.currentTimeMillis();
        if (oldTime2 - oldTime > 2000) {
            showToast(R.string.msg_pressagain_quitapp);
            oldTime = System.currentTimeMillis();
        } else if (oldTime2 - oldTime < 2000) {
            try {
                //超过存活时间则结束进程，否则返回桌面
                if (mNeedExitProcess) {
                    android.os.Process.killProcess(android.os.Process.myPid());
                } else {
                    Intent i = new Intent(Intent.ACTION_MAIN);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.addCategory(Intent.CATEGORY_HOME);
                    startActivity(i);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 设置分页
     *
     * @param view
     */
    public void onTabClicked(View view) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        switch (view.getId()) {
            case R.id.re_home_page:
                index = 0;
                isFristCreated = false;
                break;
            case R.id.re_home_message:
                index = 1;
                if (msgFragment == null) {
                    msgFragment = new NewMsgFragment();
                    fragments[1] = msgFragment;
                    isFristCreated = true;
                } else {
                    isFristCreated = false;
                }
                break;
            case R.id.re_home_all:
                index = 2;
                if (allFragment == null) {
                    allFragment = new AllFragment();
                    fragments[2] = allFragment;
                    isFristCreated = true;
                } else {
                    isFristCreated = false;
                }
                break;
            case R.id.re_home_my:
                index = 3;
                if (myFragment == null) {
                    myFragment = new MyFragment();
                    fragments[3] = myFragment;
                    isFristCreated = true;
                } else {
                    isFristCreated = false;
                }
                break;
        }
        if (currentTabIndex != index) {
            fragmentTransaction.hide(fragments[currentTabIndex]);

            showFragment(fragments[index], index);
        }
        if (this.index == 1)
            getMessageTotalCount();
        imagebuttons[currentTabIndex].setSelected(false);
        imagebuttons[index].setSelected(true);
        textviews[currentTabIndex].setTextColor(ContextCompat.getColor(this, R.color.color_BBBEC4));
        textviews[index].setTextColor(ContextCompat.getColor(this, R.color.color_00B6FF));
        currentTabIndex = index;
    }

    /**
     * 装载fragment.
     *
     * @param fragment  the fragment
     * @param showIndex the show index
     */
    private void showFragment(Fragment fragment, int showIndex) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // 第一次创建且尚未添加的fragment则添加，否则直接展示
        if (!fragment.isAdded() && getSupportFragmentManager().findFragmentByTag(
                "TAG" + showIndex) == null && isFristCreated) {
            if (showFg != null) {
                ft.hide(showFg).add(R.id.fragment_container, fragment, "TAG" + showIndex);
            } else {
                ft.add(R.id.fragment_container, fragment, "TAG" + showIndex);
            }
        } else {
            if (showFg != null) {
                ft.hide(showFg).show(fragment);
            } else {
                ft.show(fragment);
            }
        }
        showFg = fragment;
        if (!isFinishing()) {
            ft.commitAllowingStateLoss();
            //强制立即执行事务
            getSupportFragmentManager().executePendingTransactions();
        }
    }


    public void getMessageTotalCount() {

        HttpUtils.msgPost("api/message/count", null,
                new MsgAbstractResult(getBaseContext()) {
                    @Override
                    public void onFailure(Call call, Exception e) {
                        MainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                unreadNumber.setVisibility(View.GONE);
                            }
                        });
                    }

                    @Override
                    public void onResponse(final String responseInfo) {
                        MainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                int count = 0;
                                try {
                                    JSONObject jsonObj = new JSONObject(responseInfo);
                                    if (jsonObj.getInt("code") == 0) {
                                        if (jsonObj.get("obj") != null) {
                                            JSONObject obj = jsonObj.getJSONObject("obj");
                                            count = obj.getInt("totalCount");

                                            Gson gson = new Gson();
                                            String strUnreadCountObj = obj.getString("detail");
                                            mUnreadCountItems = gson.fromJson(strUnreadCountObj,
                                                    new TypeToken<List<MsgUnreadCountItem>>() {
                                                    }.getType());

                                            // 消息页面已创建时，传递未读数量
                                            if (msgFragment != null) {
                                                msgFragment.setUnreadCountItems(mUnreadCountItems);
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    Log.e(TAG, "error = " + e.getMessage(), e);
                                } finally {
                                    updateUnreadCount(count);
                                }
                            }
                        });
                    }
                });
    }

    /**
     * 未读消息数量刷新
     *
     * @param count
     */
    private void updateUnreadCount(int count) {
        if (unreadNumber != null) {
            if (count > 0) {
                if (count > 99) {
                    unreadNumber.setText("99+");
                } else {
                    unreadNumber.setText(String.valueOf(count));
                }
                unreadNumber.setVisibility(View.VISIBLE);
            } else {
                unreadNumber.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 跳转消息页
     */
    public void toMsgFragment() {
        NewMsgFragment.selectedTabIndex = 2;
        onTabClicked(findViewById(R.id.re_home_message));
        ((NewMsgFragment) fragments[1]).setMsgSelected();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.remove("android:support:fragments");
        }
    }
}

/*
 * Shows a payment QR code for a chosen customer and salesman, then polls the presenter every ten
 * seconds until a payment result with state 1 arrives. The code is either an image URL the
 * presenter returns on the WeChat path, or a bitmap built here from an H5 payment link. Three
 * fragments share one container and are switched by hide/show transactions: the code fragment, the
 * customer picker, and a success fragment added on first use. The code-building paths set ordToken
 * and then call buildCodeSuccessAndLoop, which starts the Timer; cleanLoop cancels it on every
 * mode switch, on success and in onDestroy. In bill mode the customer and salesman come from the
 * SaleBill extra.
 */
package com.calnoren.saas.mvp.codepay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.calnoren.common.base.BaseAppActivity;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.MyHandler;
import com.calnoren.saas.commons.QRCodeUtil;
import com.calnoren.saas.config.NetWorkConfig;
import com.calnoren.saas.mvp.choosecustomer.SelectCustomerFragment;
import com.calnoren.saas.pojo.PayResult;
import com.calnoren.saas.pojo.Salesman;
import com.calnoren.saas.pojo.User;
import com.calnoren.saas.pojo.server.Consumer;
import com.calnoren.saas.pojo.server.SaleBill;
import com.calnoren.saas.ui.SalesmanSelectDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CodePayActivity extends BaseAppActivity<CodePayPresenter> implements SelectCustomerFragment.OnConfirmListener {
    private static final String TAG = "CodePayActivity";
    private CodePayFragment codePayFragment;
    private CodePaySuccessFragment codePaySuccessFragment;
    private SelectCustomerFragment selectCustomerFragment;
    private List<CodePayAccount> mAccounts;
    private Timer timer;
    /**
     * TimerTask paired with timer; cleanLoop nulls both, so each startLoop schedules a fresh task
     * on a fresh Timer.
     */
    private CodePayActivity.Task myTask;
    private Consumer consumer;
    private Salesman employee;
    private PayResult payResult;
    /**
     * Token sent with every poll in checkResult; the WeChat path takes it from the presenter
     * response, the H5 path copies it from h5TempOrdToken.
     */
    private String ordToken;
    /**
     * Cached from the first account-list response; once it is non-empty, loadH5pay skips the
     * network call and reuses it for every later H5 code.
     */
    private String h5TempOrdToken;
    /**
     * True once a code is on screen, so polling may run; onBack uses it to return to the code
     * instead of finishing, and checkResult resets it on success.
     */
    private boolean isCreateCode = false;
    //选择后的支付账号
    private String mPayAccountId = "";
    // 是否为生成微信code码。否则就是生成网页版
    private boolean isWechatPayCode = true;
    private int mType = 0;//0：正常，1：根据账单

    private SaleBill mBill;//mType = 1时用到
    private String mBillId;//mType = 1时用到

    /**
     * Starts the screen in bill mode (type 1); the bill must be non-null because initData
     * dereferences it without a check.
     */
    public static void openByBill(Context context, SaleBill bill, String billId) {
        Intent intent = new Intent(context, CodePayActivity.class);
        intent.putExtra("type", 1);
        intent.putExtra("bill", bill);
        intent.putExtra("billId", billId);
        context.startActivity(intent);
    }

    @Override
    protected void initParams() {
        // Both fragments are added in one transaction before a second transaction picks the
        // visible one. In normal mode with no customer the picker shows first; in bill mode the
        // code fragment shows directly.
        mType = getIntent().getIntExtra("type", 0);
        mBillId = getIntent().getStringExtra("billId");
        codePayFragment = new CodePayFragment();
        codePaySuccessFragment = new CodePaySuccessFragment();
        selectCustomerFragment = new SelectCustomerFragment();
        selectCustomerFragment.title = "选择客户";
        selectCustomerFragment.isSingleChoose = true;
        selectCustomerFragment.showSecondLine = false;
        selectCustomerFragment.showOldRow = true;
        getSupportFragmentManager().beginTransaction().add(R.id.container, codePayFragment, "code")
                .add(R.id.container, selectCustomerFragment, "select")
                .commitAllowingStateLoss();
        if (consumer == null && mType == 0) {
            getSupportFragmentManager().beginTransaction().hide(codePayFragment).show(selectCustomerFragment).commitAllowingStateLoss();
        } else {
            getSupportFragmentManager().beginTransaction().hide(selectCustomerFragment).show(codePayFragment).commitAllowingStateLoss();
        }
    }

    /**
     * Called by CodePayFragment.initParams after its views are bound, and returns mType so the
     * fragment can lay itself out. In normal mode it only returns 0; in bill mode it fills
     * customer and salesman from the bill and builds the first code immediately.
     */
    public int initData() {
        if (mType == 1) {
            mBill = (SaleBill) getIntent().getSerializableExtra("bill");
            String billNo = mBill.getBillNo();
            codePayFragment.setBillInfo(billNo);
            //（顾客）
            consumer = new Consumer();
            consumer.setId(mBill.getConsumerId());
            consumer.setName(mBill.getConsumerName());
            codePayFragment.setCustomer(consumer);
            //（业务员）
            Long workOperId = mBill.getWorkOperId();
            if (workOperId != null) {
                employee = new Salesman();
                employee.setId(String.valueOf(workOperId));
                employee.setName(mBill.getWorkOperName());
                codePayFragment.setEmpName(employee);
            } else {
                if (employee == null) {
                    employee = new Salesman();
                    User user = AppCache.getInstance().getUser();
                    employee.setId(String.valueOf(user.getId()));
                    employee.setName(user.getRealname());
                    codePayFragment.setEmpName(employee);
                }
            }
            createScanCode();
        }
        return mType;
    }

    public void showSelectCustomer() {
        getSupportFragmentManager().beginTransaction().hide(codePayFragment).show(selectCustomerFragment).commitAllowingStateLoss();
    }

    public void showCode() {
        getSupportFragmentManager().beginTransaction().hide(selectCustomerFragment).show(codePayFragment)
                .commitAllowingStateLoss();
    }

    /**
     * The success fragment is created and added under tag "success" only the first time; later
     * calls just show the existing one.
     */
    public void showSuccess() {
        if (getSupportFragmentManager().findFragmentByTag("success") == null) {
            codePaySuccessFragment = new CodePaySuccessFragment();
            getSupportFragmentManager().beginTransaction().hide(codePayFragment).add(R.id.container, codePaySuccessFragment, "success").commitAllowingStateLoss();
        } else {
            getSupportFragmentManager().beginTransaction().hide(codePayFragment).show(codePaySuccessFragment)
                    .commitAllowingStateLoss();
        }
    }

    @SuppressLint("HandlerLeak")
    public void selectEmployee() {
        SalesmanSelectDialog instance = SalesmanSelectDialog.getInstance();
        instance.show(this, new MyHandler() {
            @Override
            public void onHandleMessage(Message msg) {
                if (msg.what == 6000) {
                    @SuppressWarnings("unchecked")
                    List<Salesman> result = (List<Salesman>) msg.obj;
                    if (result != null && !result.isEmpty()) {
                        if (employee == null || !employee.getName().equals(result.get(0).getName())) {
                            employee = result.get(0);
                            if (codePayFragment != null) {
                                codePayFragment.setEmpName(employee);
                            }
                            createScanCode();
                        }
                    }
                }
            }
        });
        instance.setNoSubmitButton();
    }

    /**
     * Selects the account whose id matches the stored "scan_account_default" preference, otherwise
     * the first one. A null list only shows a toast and returns. Callers reach here right after
     * h5TempOrdToken is set, so the loadH5pay inside setPayAccount goes straight to drawing the
     * code instead of fetching again.
     */
    private void setPayAccountList(List<CodePayAccount> accounts) {
        mAccounts = accounts;
        if (mAccounts == null) {
            ToastUtils.showShort("暂无绑定的支付账号");
            return;
        }
        SPUtils sp = SPUtils.getInstance();
        String name = sp.getString("scan_account_default", "");
        boolean isHad = false;
        for (CodePayAccount account : mAccounts) {
            if (account.getId().equals(name)) {
                setPayAccount(account);
                isHad = true;
                break;
            }
        }

        if (!isHad) {
            if (mAccounts.size() > 0) {
                setPayAccount(mAccounts.get(0));
            }
        }
    }

    /**
     * With no accounts loaded this retries loading. Otherwise it marks the stored default as
     * checked and opens a single-choice sheet whose pick goes to setPayAccount.
     */
    public void showChangeAccount() {
        if (mAccounts == null || mAccounts.isEmpty()) {
            loadH5pay();
            return;
        }
        SPUtils sp = SPUtils.getInstance();
        String name = sp.getString("scan_account_default", "");
        for (CodePayAccount account : mAccounts) {
            if (account.getId().equals(name)) {
                account.isChecked = true;
            } else {
                account.isChecked = false;
            }
        }
        BottomSheetSingleChooseFragment fragment = new BottomSheetSingleChooseFragment();
        fragment.setShowData(mAccounts);
        fragment.setListener((BottomSheetSingleChooseFragment.ChooseListener<CodePayAccount>) this::setPayAccount);
        fragment.showFast(mContext);
    }

    /**
     * The id becomes the pd parameter of the H5 URL and is saved as the default for next time.
     * loadH5pay runs even for a null account, so the H5 code is always redrawn.
     */
    private void setPayAccount(CodePayAccount account) {
        if (codePayFragment != null && account != null) {
            codePayFragment.setPayAccount(account);
            mPayAccountId = account.getId();
            SPUtils sp = SPUtils.getInstance();
            sp.put("scan_account_default", account.getId());
            Log.i("CodePay", "设置付款账户: " + account.getShowName() + ","+account.getId());
        }
        //设置支付账号后，界面初始的状态。
        loadH5pay();
    }

    /**
     * Builds the first code. isWechatPayCode starts true, so the presenter is asked for a WeChat
     * code. A null response falls back to H5 with the account row visible. Polling starts only
     * when a non-empty payUrl came back.
     */
    private void createScanCode() {
        Log.i("CodePay", "开始生成初始化二维码，WeChat:" + isWechatPayCode);
        if (isWechatPayCode) {
            getPresenter().loadPayQRcode(consumer, employee, this, info -> {
                if (info != null) {
                    isWechatPayCode = true;
                    ordToken = info.getOrdToken();
                    if (codePayFragment != null) {
                        codePayFragment.showPayQrcode(info.getPayUrl());
                        codePayFragment.updateFirstInfo(1);
                    }
                    if (!TextUtils.isEmpty(info.getPayUrl())) {
                        buildCodeSuccessAndLoop();
                    }
                } else {
                    //说明微信收款码已经失效。
                    codePayFragment.updateFirstInfo(1);
                    if (codePayFragment != null) {
                        codePayFragment.ll_pay_account.setVisibility(View.VISIBLE);
                    }
                    loadH5pay();
                }
            });
        } else {
            codePayFragment.updateFirstInfo(0);
            loadH5pay();
        }
    }

    /**
     * Switches to H5 mode and stops polling. The first call fetches the account list, whose
     * callback leads back here through setPayAccountList and setPayAccount. Once h5TempOrdToken is
     * cached, later calls draw the code at once, and showPayScanCode hides the loading indicator.
     */
    public void loadH5pay() {
        isWechatPayCode = false;
        showLoading();
        cleanLoop();
        if (TextUtils.isEmpty(h5TempOrdToken)) {
            getPresenter().getPayAccountList(this, data -> {
                hideLoading();
                if (data == null || data.dataList.isEmpty()) {
                    if (codePayFragment != null) {
                        codePayFragment.setPayAccountError();
                    }
                } else {
                    h5TempOrdToken = data.ordToken;
                    setPayAccountList(data.dataList);
                }
            });
        } else {
            ordToken = h5TempOrdToken;
            showPayScanCode(ordToken);
        }
    }

    /**
     * Same request as createScanCode but without updating the fragment's mode label, because the
     * fragment's own toggle sets that. A null response falls back to H5.
     */
    public void loadWXPay() {
        isWechatPayCode = true;
        showLoading();
        cleanLoop();
        getPresenter().loadPayQRcode(consumer, employee, this, info -> {
            if (info != null) {
                ordToken = info.getOrdToken();
                if (codePayFragment != null) {
                    codePayFragment.showPayQrcode(info.getPayUrl());
                }
                if (!TextUtils.isEmpty(info.getPayUrl())) {
                    buildCodeSuccessAndLoop();
                }
            } else {
                //说明微信收款码已经失效。
                loadH5pay();
                if (codePayFragment != null) {
                    codePayFragment.ll_pay_account.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Needs both a customer and a salesman; without them it returns and the finally block still
     * hides loading. Polling starts only if the 700x700 bitmap was produced without an exception.
     */
    private void showPayScanCode(String ordToken) {
        try {
            if (consumer == null || employee == null) {
                return;
            }
            Log.i("CodePay", "生成网页支付二维码");
            String url = createPayUrl(ordToken);
            int width = 700;
            int height = width;
            Bitmap code = QRCodeUtil.generateBitmap(url, width, height);
            if (codePayFragment != null) {
                codePayFragment.showScanCode(code);
            }
            buildCodeSuccessAndLoop();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            hideLoading();
        }
    }

    /**
     * Example: ordToken "t1", consumer "c9", salesman "5" and account "a2" give
     * "ordToken=t1&consumerId=c9&workOperId=5&pd=a2" followed by the user parameters. In bill
     * mode, bill id, bill number and bank amount are appended as bd, bn and mo.
     */
    private String createPayUrl(String ordToken) {
        String params = "ordToken=" + ordToken +
                "&consumerId=" + consumer.getId() +
                "&workOperId=" + employee.getId() +
                "&pd=" + mPayAccountId + getUserParams();

        //如果是账单收款，还需要带上账单信息
        if (mType == 1 && mBill != null) {
            String billId = mBillId;
            String billNo = mBill.getBillNo();
            String amount = String.valueOf(mBill.getBankAmount());
            params += "&bd=" + billId + "&bn=" + billNo + "&mo=" + amount;
        }
        String url = NetWorkConfig.getH5Url() + "codePay?" + params;
        com.calnoren.saas.commons.Log.e("CodePayActivity", "scan url->" + url);
        return url;
    }

    /**
     * Begins with '&' so it attaches directly after the pd value. It adds the cached user's
     * company id and user id plus fixed appVersion and apiVersion values.
     */
    private String getUserParams() {
        User user = AppCache.getInstance().getUser();
        return "&cid=" + user.getCid() +
                "&uid=" + user.getId() +
                "&appVersion=400" +
                "&apiVersion=55";
    }

    @Override
    public void onSingleClick(Consumer result) {
        if (consumer == null || !consumer.getName().equals(result.getName())) {
            consumer = result;
            if (employee == null) {
                employee = new Salesman();
                User user = AppCache.getInstance().getUser();
                employee.setId(String.valueOf(user.getId()));
                employee.setName(user.getRealname());
                codePayFragment.setEmpName(employee);
            }
            createScanCode();
            showCode();
        }
    }

    @Override
    public void onConfirmClick(ArrayList<Consumer> result) {

    }

    @Override
    public void onBack() {
        if (isCreateCode) {
            showCode();
        } else {
            finish();
        }
    }

    public Consumer getConsumer() {
        return consumer;
    }

    public PayResult getPayResult() {
        return payResult;
    }

    public Salesman getEmployee() {
        return employee;
    }

    private void checkResult() {
        // States other than 1 are ignored, so the next timer tick asks again. Clearing
        // isCreateCode before showing success also keeps onHiddenChanged from restarting the loop.
        getPresenter().getScanPayResult(ordToken, consumer, employee, isWechatPayCode, this, payResult -> {
            if (payResult.getState() == 1) {
                Log.i("CodePay", "获取支付结果成功，并展示");
                CodePayActivity.this.payResult = payResult;
                isCreateCode = false;
                showSuccess();
                cleanLoop();
            }
        });
    }

    /**
     * Runs on the Timer thread, so it hands checkResult to the UI thread, where the fragments are
     * updated.
     */
    private class Task extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(() -> checkResult());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the Timer so no poll fires after the activity is gone.
        cleanLoop();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_code_pay;
    }

    @Override
    protected Class<CodePayPresenter> getPresenterClass() {
        return CodePayPresenter.class;
    }

    @Override
    protected String getPageName() {
        return null;
    }

    private void buildCodeSuccessAndLoop() {
        isCreateCode = true;
        startLoop();
    }

    /**
     * Public because CodePayFragment calls it whenever it becomes visible. It cancels first so at
     * most one timer exists; the first poll comes 10 seconds after scheduling, then every 10
     * seconds. Nothing is scheduled when no code has been built.
     */
    public void startLoop() {
        cleanLoop();
        if (isCreateCode) {
            hideLoading();
            Log.i("CodePay", "开始轮询检测支付结果");
            timer = new Timer();
            myTask = new Task();
            timer.schedule(myTask, 10 * 1000, 10 * 1000);
        }
    }

    /**
     * Can be called repeatedly; each field is cancelled only if set, then nulled.
     */
    public void cleanLoop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (myTask != null) {
            myTask.cancel();
            myTask = null;
        }
    }
}

/*
 * Shows a collection QR code for a chosen customer and salesman in one of two modes: a WeChat code
 * whose image URL the presenter returns, or a web-page code drawn locally from a URL carrying an
 * order token and the chosen receiving account. createScanCode tries the WeChat mode first and
 * falls back to the web-page one when that request yields nothing, and the underlined switch
 * toggles between the modes later. Each displayed code goes through buildCodeSuccessAndLoop, which
 * restarts polling, and checkPayResult queries the result using the current ordToken and
 * isWechatPayCode. mPayType drives the switch label and the account row, while h5TempOrdToken
 * keeps the web-page token across switches, so the account list is requested only while no token
 * is cached.
 */
package com.calnoren.saas.mvp.codepay.newpage.fragment;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.QRCodeUtil;
import com.calnoren.saas.commons.image.ImageHelper;
import com.calnoren.saas.config.NetWorkConfig;
import com.calnoren.saas.mvp.codepay.BottomSheetSingleChooseFragment;
import com.calnoren.saas.mvp.codepay.CodePayAccount;
import com.calnoren.saas.mvp.codepay.CodePayPresenter;
import com.calnoren.saas.pojo.Salesman;
import com.calnoren.saas.pojo.User;
import com.calnoren.saas.pojo.server.Consumer;

import java.util.List;

public class PayTabJHCodeFragment extends BaseTabFragment implements View.OnClickListener {
    private static final String TAG = "CodePay";

    private TextView tv_change_pay_type, tv_pay_account, tv_bill_num;
    private View ll_pay_account;
    private TextView cusnameTv, emnameTv;
    private ImageView codeImg;

    /**
     * Receiving accounts from the last successful list request; while null or empty,
     * showChangeAccount reloads instead of opening the picker.
     */
    private List<CodePayAccount> mAccounts;
    /**
     * Token of the code currently on screen; checkPayResult polls with it, so it must change
     * whenever a different code is displayed.
     */
    private String ordToken;
    private String h5TempOrdToken;//缓存的H5 ordToken

    /**
     * 0 means web-page collection with the account row visible, 1 means WeChat; the switch handler
     * and updatePayType read it.
     */
    private int mPayType = 0;
    private String mPayAccountId = "";//选择的收款账户id--PD

    /**
     * Kind of code on screen, passed to the result query; it starts true so the first attempt is
     * the WeChat code, and loadH5pay and loadWXPay set it before their requests.
     */
    private boolean isWechatPayCode = true;

    private CodePayPresenter mPresenter;

    @Override
    public CodePayPresenter getPresenter() {
        if (mPresenter ==null){
            mPresenter = new CodePayPresenter();
        }
        return mPresenter;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_code_pay;
    }

    @Override
    protected void initParams(View contentView) {
        contentView.findViewById(R.id.lt_title).setVisibility(View.GONE);
        tv_change_pay_type = (TextView) findViewById(R.id.tv_change_pay_type);
        tv_pay_account = (TextView) findViewById(R.id.tv_pay_account);
        ll_pay_account = findViewById(R.id.ll_pay_account);
        tv_bill_num = (TextView) findViewById(R.id.tv_bill_num);

        cusnameTv = (TextView) findViewById(R.id.cusname_tv);
        emnameTv = (TextView) findViewById(R.id.emname_tv);
        codeImg = (ImageView) findViewById(R.id.code_img);

        // Mode 0 wires the customer and salesman pickers, marks both as required and hides the
        // bill row; mode 1 shows the bill number, hides the arrows and never wires the pickers, so
        // customer and salesman stay as given.
        if (mType == 0) {
            findViewById(R.id.selectCus_ll).setOnClickListener(this);
            findViewById(R.id.selectEm_ll).setOnClickListener(this);
            findViewById(R.id.ll_pay_bill).setVisibility(View.GONE);
            findViewById(R.id.customer_must).setVisibility(View.VISIBLE);
            findViewById(R.id.employee_must).setVisibility(View.VISIBLE);
        } else if (mType == 1) {
            findViewById(R.id.ll_pay_bill).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_arrow_1).setVisibility(View.GONE);
            findViewById(R.id.iv_arrow_2).setVisibility(View.GONE);
            findViewById(R.id.customer_must).setVisibility(View.GONE);
            findViewById(R.id.employee_must).setVisibility(View.GONE);
        }

        findViewById(R.id.tv_change_pay_account).setOnClickListener(this);

        tv_change_pay_type.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_change_pay_type.getPaint().setAntiAlias(true);//抗锯齿
        // The activity check keeps a tap during teardown from starting requests; from mode 0 it
        // sets 1 and loads the WeChat code, otherwise it loads the web-page code and sets 0, and
        // the label is refreshed either way.
        tv_change_pay_type.setOnClickListener((v) -> {
            FragmentActivity activity = getActivity();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            if (mPayType == 0) {
                mPayType = 1;//切换微信二维码
                loadWXPay();
            } else {
                loadH5pay();
                mPayType = 0;//切换H5收款
            }
            updatePayType();
        });

        // Texts are filled first; createScanCode then produces nothing unless both customer and
        // salesman are already set.
        showInitInfo();

        createScanCode();

    }

    private void createScanCode() {
        // Both ids go into every request and URL, so nothing is generated until both are chosen;
        // the pickers call this again after each change.
        if (mConsumer == null || mEmployee == null) {
            return;
        }
        Log.i(TAG, "开始生成初始化二维码，WeChat:" + isWechatPayCode);
        if (isWechatPayCode) {
            // On success the mode becomes WeChat (1) and polling starts only when a pay URL came
            // back; a null result sets mode 0, shows the account row and falls back to the
            // web-page code.
            getPresenter().loadPayQRcode(mConsumer, mEmployee, this, info -> {
                if (info != null) {
                    isWechatPayCode = true;
                    ordToken = info.getOrdToken();
                    showPayQrcode(info.getPayUrl());
                    updateFirstInfo(1);
                    if (!TextUtils.isEmpty(info.getPayUrl())) {
                        buildCodeSuccessAndLoop();
                    }
                } else {
                    updateFirstInfo(0);
                    ll_pay_account.setVisibility(View.VISIBLE);
                    loadH5pay();
                }
            });
        } else {
            updateFirstInfo(0);
            loadH5pay();
        }
    }

    private void loadH5pay() {
        // The flag and cleanLoop come first, so polling for the previous code stops before the
        // token is replaced.
        isWechatPayCode = false;
        showLoading();
        cleanLoop();
        // Without a cached token, the account list request supplies both the token and the
        // accounts; setPayAccountList picks one and setPayAccount re-enters this method, which
        // then takes the cached branch and draws the code.
        if (TextUtils.isEmpty(h5TempOrdToken)) {
            getPresenter().getPayAccountList(this, accountWarpper -> {
                hideLoading();
                // A failed or empty list leaves no token cached, so the next call, such as a tap
                // on change account, requests the list again.
                if (accountWarpper == null || accountWarpper.dataList.isEmpty()) {
                    setPayAccountError();
                    return;
                }
                h5TempOrdToken = accountWarpper.ordToken;
                setPayAccountList(accountWarpper.dataList);
            });
        } else {
            // Reusing the cached token lets a switch back from WeChat redraw the web-page code
            // locally without another list request.
            ordToken = h5TempOrdToken;
            showPayScanCode(ordToken);
        }
    }

    private void loadWXPay() {
        isWechatPayCode = true;
        showLoading();
        cleanLoop();
        // Same request as the WeChat branch of createScanCode, but the mode and label are left to
        // the caller; a null result falls back to the web-page code.
        getPresenter().loadPayQRcode(mConsumer, mEmployee, this, info -> {
            if (info != null) {
                ordToken = info.getOrdToken();
                showPayQrcode(info.getPayUrl());
                if (!TextUtils.isEmpty(info.getPayUrl())) {
                    buildCodeSuccessAndLoop();
                }
            } else {
                // 微信二维码生成失败，切换H5收款
                loadH5pay();
                ll_pay_account.setVisibility(View.VISIBLE);
            }
        });

    }

    private void showPayScanCode(String ordToken) {
        try {
            if (mConsumer == null || mEmployee == null) {
                return;
            }
            Log.i(TAG, "生成网页支付二维码");
            // The URL is encoded locally into a 700 by 700 pixel bitmap, and polling starts only
            // if generation does not throw.
            Bitmap mCode = QRCodeUtil.generateBitmap(createPayUrl(ordToken), 700, 700);
            showScanCode(mCode);
            buildCodeSuccessAndLoop();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block also runs on the early return and on exceptions, so the loading
            // shown by loadH5pay is dismissed on every path.
            hideLoading();
        }
    }

    /**
     * 生成H5页面参数
     */
    private String createPayUrl(String ordToken) {
        // For example, token T, consumer 5, salesman 8 and account A give
        // ordToken=T&consumerId=5&workOperId=8&pd=A, followed by the user parameters; values are
        // appended as they are.
        StringBuilder param = new StringBuilder();
        param.append("ordToken=").append(ordToken);
        param.append("&consumerId=").append(mConsumer.getId());
        param.append("&workOperId=").append(mEmployee.getId());
        param.append("&pd=").append(mPayAccountId);
        param.append(getParams());

        // Only bill-bound mode with a bill present adds the bill id, number and bank amount.
        if (mType == 1 && mBill != null) {
            param.append("&bd=" + mBillId + "&bn=" + mBill.getBillNo() + "&mo=" + mBill.getBankAmount());
        }
        String url = NetWorkConfig.getH5Url() + "codePay?" + param.toString();
        // Only the base address is logged, not the query holding ids and token.
        Log.e(TAG, "scan url->" + NetWorkConfig.getH5Url() + "codePay");
        return url;
    }

    private String getParams() {
        // Requires a cached logged-in user; a null user here would throw.
        User user = AppCache.getInstance().getUser();
        StringBuilder params = new StringBuilder();
        params.append("&cid=").append(user.getCid());
        params.append("&uid=").append(user.getId());
        params.append("&appVersion=").append(400);
        params.append("&apiVersion=").append(55);

        return params.toString();
    }

    /**
     * 更新支付方式相关视图
     */
    private void updatePayType() {
        // Mode 0 shows the account row because the web-page URL carries the chosen account id;
        // mode 1 hides it.
        if (mPayType == 0) {
            tv_change_pay_type.setText("点击切换成微信收款");
            ll_pay_account.setVisibility(View.VISIBLE);
        } else if (mPayType == 1) {
            tv_change_pay_type.setText("点击切换成支付宝收款");
            ll_pay_account.setVisibility(View.GONE);
        }

    }

    /**
     * 展示初始的数据，客户等基础信息
     */
    private void showInitInfo() {
        if (mType == 1 && mBill != null) {
            final String billNo = mBill.getBillNo();
            if(!TextUtils.isEmpty(billNo)) {
                tv_bill_num.setText(billNo);
            } else {
                tv_bill_num.setText("");
            }
        }
        setCustomer();
        setEmpName();
    }

    private void setPayAccountInfo(CodePayAccount account) {
        if (tv_pay_account == null) {
            return;
        }
        tv_pay_account.setText(account.getShowName());
    }

    private void setPayAccountError() {
        if (tv_pay_account == null) {
            return;
        }
        // Resets the image to the placeholder so no outdated code stays on screen; the toast
        // points to the change button, whose handler reloads while no accounts are held.
        codeImg.setImageResource(R.drawable.code_pay);
        tv_pay_account.setText("无收款账户信息");
        ToastUtils.showShort("获取收款账户失败,点击更换重新获取");
    }

    private void setCustomer() {
        if (cusnameTv == null || mConsumer == null) {
            return;
        }
        cusnameTv.setText(mConsumer.getName());
    }

    private void setEmpName() {
        if (mEmployee == null) {
            return;
        }
        emnameTv.setText(mEmployee.getName());
    }

    private void updateFirstInfo(int first) {
        mPayType = first;
        updatePayType();
    }

    private void showScanCode(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        // Skips drawing while the fragment has no activity, as showPayQrcode does.
        if (null == getActivity()) {
            return;
        }
        codeImg.setImageBitmap(bitmap);
    }

    private void showPayQrcode(String url) {
        if (url == null) {
            return;
        }
        if (null == getActivity()) {
            return;
        }
        // The WeChat code is an image loaded from the returned URL, with the placeholder drawable
        // as fallback.
        ImageHelper.loadImage(codeImg, url, R.drawable.code_pay);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.selectCus_ll: {// 选择客户
                // Changing customer or salesman regenerates the code through createScanCode, since
                // both ids are part of it.
                selectCustomer(new Observer<Consumer>() {
                    @Override
                    public void onChanged(Consumer consumer) {
                        setCustomer();//更新客户视图
                        createScanCode();//更新客户，重新生成二维码
                    }
                });
                break;
            }
            case R.id.selectEm_ll: {// 选择业务员
                selectEmployee(new Observer<Salesman>() {
                    @Override
                    public void onChanged(Salesman salesman) {
                        setEmpName();//更新业务员视图
                        createScanCode();//更新业务员，重新生成二维码
                    }
                });
                break;
            }
            case R.id.tv_change_pay_account: {// 切换支付账户
                showChangeAccount();
                break;
            }
            default:
                break;
        }
    }

    private void setPayAccountList(List<CodePayAccount> data) {
        this.mAccounts = data;
        // Prefers the account saved as default and otherwise takes the first; either path goes
        // through setPayAccount, which draws the code.
        if (mAccounts == null) {
            ToastUtils.showShort("暂无绑定的支付账号");
            return;
        }
        SPUtils spUtils = SPUtils.getInstance();
        String payAccountId = spUtils.getString("scan_account_default", "");
        boolean hasChecked = false;
        for (CodePayAccount account : mAccounts) {
            if (account.getId().equals(payAccountId)) {
                hasChecked = true;
                setPayAccount(account);
                break;
            }
        }
        //默认第一个
        if (!hasChecked) {
            if (mAccounts.size() > 0) {
                setPayAccount(mAccounts.get(0));
            }
        }
    }

    /**
     * 切换收款账号界面
     */
    private void showChangeAccount() {
        // With no accounts held there is nothing to pick, so it retries the web-page load, which
        // requests the list again only when no token is cached.
        if (mAccounts == null || mAccounts.isEmpty()) {
            loadH5pay();
            return;
        }
        SPUtils spUtils = SPUtils.getInstance();
        String payAccountId = spUtils.getString("scan_account_default", "");
        // Marks the saved default so the sheet opens with it checked.
        for (CodePayAccount account : mAccounts) {
            if (account.getId().equals(payAccountId)) {
                account.isChecked = true;
            } else {
                account.isChecked = false;
            }
        }
        BottomSheetSingleChooseFragment singleChooseFragment = new BottomSheetSingleChooseFragment();
        singleChooseFragment.setShowData(mAccounts);
        singleChooseFragment.setListener((BottomSheetSingleChooseFragment.ChooseListener<CodePayAccount>) account -> {
            setPayAccount(account);
        });
        singleChooseFragment.showFast(mContext);
    }

    private void setPayAccount(CodePayAccount account) {
        // The id is stored before loadH5pay so the new URL carries it, and persisted so the next
        // list load preselects it; a null account still redraws the code with the previous id.
        if (account != null) {
            setPayAccountInfo(account);
            mPayAccountId = account.getId();
            SPUtils.getInstance().put("scan_account_default", account.getId());
            Log.i(TAG, "设置付款账户: " + account.getShowName() + "," + account.getId());
        }
        loadH5pay();
    }

    /**
     * 请求支付成功的结果
     */
    @Override
    protected void checkPayResult() {
        super.checkPayResult();
        // State 1 means paid, so the URL flag is cleared and polling stops before the success
        // view; a null result or any other state leaves the loop untouched.
        getPresenter().getScanPayResult(ordToken,mConsumer, mEmployee, isWechatPayCode, this, result -> {
            if (result != null && result.getState() == 1) {
                Log.i(TAG, "获取支付结果成功，并展示");
                hasCreateURL = false;
                cleanLoop();
                showPaySuccess(result);
            }
        });
    }

    private void buildCodeSuccessAndLoop() {
        // Previous polling is cleared before starting, so only the newest code is watched.
        hasCreateURL = true;
        cleanLoop();
        startLoop();
    }

    @Override
    protected String getPageName() {
        return "聚合支付";
    }
}

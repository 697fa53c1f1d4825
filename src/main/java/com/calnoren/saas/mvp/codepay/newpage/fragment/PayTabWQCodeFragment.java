/*
 * Offers a second collection mode, shown only when the presenter reports it open, that builds a QR
 * code from a customer, salesman, bill type and amount. All choices are gathered into one
 * WQFPayInfo. Loading a customer fetches its advance data and then its debt bill count, and from
 * these the three bill types and a default type are derived. createPayUrl validates the gathered
 * info, asks the presenter for a code URL, draws the code locally and starts polling, and
 * checkPayResult stops polling once a result reports state 2. A customer change reloads
 * everything, while salesman, type and amount changes only rebuild the code.
 */
package com.calnoren.saas.mvp.codepay.newpage.fragment;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.calnoren.common.utils.NumberUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.QRCodeUtil;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.mvp.codepay.newpage.data.PayWQPresenter;
import com.calnoren.saas.mvp.codepay.newpage.data.WQFPayInfo;
import com.calnoren.saas.pojo.Salesman;
import com.calnoren.saas.pojo.server.Consumer;
import com.calnoren.saas.service.BillService;
import com.calnoren.saas.service.SaleBillService;

import java.util.ArrayList;
import java.util.List;

public class PayTabWQCodeFragment extends BaseTabFragment {
    private static final String TAG = "CodePay";

    private PayWQPresenter mPresenter;

    //控件
    private TextView tv_customer_name, tv_use_name, tv_pay_type, tv_pay_money, tv_bill_num;
    private ImageView iv_code_img;

    //状态
    /**
     * 预收余额
     */
    private SaleBillService.GetConsumerMoreRetData mPreAccount;
    /**
     * Holds every choice sent for the code; the reference is final and only its fields change, and
     * the amount page receives it as well.
     */
    private final WQFPayInfo mPayInputInfo = new WQFPayInfo();

    //数据
    private List<PayTypeFragment.PayTypeData> mPayTypeList = new ArrayList<>();

    @Override
    public PayWQPresenter getPresenter() {
        if (mPresenter == null) {
            mPresenter = new PayWQPresenter(this);
        }
        return mPresenter;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_code_pay_wqf;
    }

    @Override
    protected void initParams(View contentView) {
        // Every view field stays null unless this reports the feature open, because those views
        // exist only inside the stub; otherwise the not-open view remains.
        getPresenter().getIsOpenWQF(isOpen -> {
            if (isOpen) {
                findViewById(R.id.ll_not_open).setVisibility(View.GONE);
                ViewStub vs_open = (ViewStub) findViewById(R.id.vs_open);
                // After inflation the stub leaves the view hierarchy, so a repeated callback finds
                // null and the views are not wired twice.
                if (vs_open != null) {
                    vs_open.inflate();
                    initOpenView();
                }
            }
        });
    }

    private void initOpenView() {
        tv_customer_name = (TextView) findViewById(R.id.tv_customer_name);
        tv_use_name = (TextView) findViewById(R.id.tv_use_name);
        tv_pay_type = (TextView) findViewById(R.id.tv_pay_type);
        tv_pay_money = (TextView) findViewById(R.id.tv_pay_money);
        tv_bill_num = (TextView) findViewById(R.id.tv_bill_num);
        iv_code_img = (ImageView) findViewById(R.id.iv_code_img);

        tv_pay_type.setOnClickListener(v -> showPayTypePage());
        // A new customer goes through initPayUrl, since balance, debt and bill types all depend on
        // it; a new salesman only rebuilds the code.
        tv_customer_name.setOnClickListener(v -> {
            selectCustomer(new Observer<Consumer>() {
                @Override
                public void onChanged(Consumer consumer) {
                    setCustomer();//更新客户视图
                    initPayUrl();
                }
            });
        });
        tv_use_name.setOnClickListener(v -> {
            selectEmployee(new Observer<Salesman>() {
                @Override
                public void onChanged(Salesman salesman) {
                    setEmpName();//更新业务员视图
                    createPayUrl();//重新生成二维码信息
                }
            });
        });
        tv_pay_money.setOnClickListener(v -> showPayInputPage());

        setCustomer();
        setEmpName();

        initPayUrl();
    }

    /**
     * Copies the id into the pay info as well as the label; createPayUrl refuses to run while it
     * is missing.
     */
    private void setCustomer() {
        if (mConsumer == null) {
            return;
        }
        tv_customer_name.setText(mConsumer.getName());
        mPayInputInfo.consumerId = mConsumer.getId();
    }

    private void setEmpName() {
        if (mEmployee == null) {
            return;
        }
        tv_use_name.setText(mEmployee.getName());
        mPayInputInfo.operatorId = mEmployee.getId();
    }

    /**
     * 收款方式二级页面
     */
    private void showPayTypePage() {
        PayTypeFragment fragment = new PayTypeFragment();
        //设置之前选择了的收款类型
        List<PayTypeFragment.PayTypeData> payTypeList = mPayTypeList;
        // Marks the type held in the pay info so the page opens with it checked; before
        // initPayInfo runs, the list is empty.
        for (PayTypeFragment.PayTypeData typeData : payTypeList) {
            typeData.isChecked = typeData.payId == mPayInputInfo.billType;
        }
        fragment.bindData(payTypeList, data -> {
            // Picking the same type keeps the entered amount; another type clears it through
            // updatePayType before the rebuild.
            if (mPayInputInfo.billType == data.payId) {
                return;
            }
            //清空原来之前输入的信息
            updatePayType(data);
            createPayUrl();
        });
        showNewFragmentPage(fragment);
    }

    /**
     * 收款金额二级输入页面
     */
    private void showPayInputPage() {
        PayWQInputMoneyFragment fragment = new PayWQInputMoneyFragment();
        // The amount page receives the advance data and the shared pay info, and its callback
        // rebuilds the code from that info.
        fragment.bindData(mPreAccount, mPayInputInfo);
        fragment.mListener = confirmed -> createPayUrl();
        showNewFragmentPage(fragment);
    }

    private void clearInputData() {
        // Besides the info, the amount text and image are reset and polling stops, so a changed
        // input never leaves the previous code being polled.
        mPayInputInfo.clear();
        tv_pay_money.setText(null);
        iv_code_img.setImageResource(R.drawable.code_pay);

        cleanLoop();
    }

    /**
     * 初始化界面，
     */
    private void initPayUrl() {
        // Loading stays up across both chained requests and is hidden in initPayInfo; the debt
        // count is requested only after the advance data arrives, so mPreAccount is already set
        // when initPayInfo reads it.
        showLoading();
        clearInputData();
        getPresenter().loadAccountPreMoney(mConsumer, new Observer<SaleBillService.GetConsumerMoreRetData>() {
            @Override
            public void onChanged(SaleBillService.GetConsumerMoreRetData data) {
                mPreAccount = data;
                getPresenter().loadDebtBillCount(mConsumer, new Observer<Integer>() {
                    @Override
                    public void onChanged(Integer integer) {
                        initPayInfo(integer);
                    }
                });
            }
        });
    }

    private void initPayInfo(Integer billCount) {
        hideLoading();
        // A null or zero count means no debt.
        boolean hasDebt = billCount != null && billCount > 0;
        boolean hasPreGive = !BillService.getInstance().getPreGiveList().isEmpty();

        List<PayTypeFragment.PayTypeData> payTypeList = new ArrayList<>();
        PayTypeFragment.PayTypeData debtType = new PayTypeFragment.PayTypeData();
        debtType.payId = 1;
        debtType.showName = "欠款";
        // Debt is selectable only when debt bills exist, and only then gets a new bill number of
        // the paid type; advance works the same way with the advance subject list.
        if (!hasDebt) {
            debtType.notEnable = true;
            debtType.showNameTip = "欠款存在时可用";
        } else {
            debtType.billNum = Utils.getBillNo(Constants.BillType.PAID.getValue());
        }
        payTypeList.add(debtType);

        PayTypeFragment.PayTypeData advanceType = new PayTypeFragment.PayTypeData();
        advanceType.payId = 2;
        advanceType.showName = "预收款";
        if (!hasPreGive) {
            advanceType.notEnable = true;
            advanceType.showNameTip = "需要设置预收款科目才可用";
        } else {
            advanceType.billNum = Utils.getBillNo(Constants.BillType.PAY_ADVANCE.getValue());
        }
        payTypeList.add(advanceType);

        PayTypeFragment.PayTypeData otherType = new PayTypeFragment.PayTypeData();
        otherType.payId = 3;
        otherType.showName = "其他";
        otherType.billNum = "";
        payTypeList.add(otherType);

        // Assigned before updatePayType, which looks up the label and bill number in this list.
        mPayTypeList = payTypeList;

        //有欠款需要默认欠款显示，没有如果有科目默认选预收款单，否则默认其他
        updatePayType(hasDebt ? payTypeList.get(0) : (hasPreGive ? payTypeList.get(1) : payTypeList.get(2)));
        // A positive debt from the advance data is prefilled as both amount and total, and the
        // code is built at once; otherwise the user must enter an amount first.
        if (hasDebt && mPreAccount != null) {
            Double debtAmount = mPreAccount.getDebtAmount();
            if (debtAmount != null && debtAmount > 0) {
                mPayInputInfo.amount = NumberUtils.formatMax2(mPreAccount.getDebtAmount());
                mPayInputInfo.totalAmount = mPayInputInfo.amount;
                createPayUrl();
            }
        }
    }

    private void updatePayType(PayTypeFragment.PayTypeData data) {
        clearInputData();
        // The type's bill number goes into the pay info, and the other type carries an empty one.
        mPayInputInfo.billType = data.payId;
        mPayInputInfo.billNo = data.billNum;

        for (PayTypeFragment.PayTypeData payTypeData : mPayTypeList) {
            if (payTypeData.payId == mPayInputInfo.billType) {
                tv_pay_type.setText(payTypeData.showName);
                tv_bill_num.setText(payTypeData.billNum);
            }
        }
    }

    private void createPayUrl() {
        // Checks run in the order type, customer, salesman, each with its own toast, so only the
        // first missing item is reported.
        if (mPayInputInfo.billType == null) {
            showToast("请选择收款类型");
            return;
        }
        if (mPayInputInfo.consumerId == null) {
            showToast("请选择客户");
            return;
        }
        if (mPayInputInfo.operatorId == null) {
            showToast("请选择收款人");
            return;
        }
        // The amount text shows amount plus advance amount, for example 100 and 20 show 120, but
        // the request is gated on totalAmount alone.
        double totalMoney = Utils.parseDouble(mPayInputInfo.amount) + Utils.parseDouble(mPayInputInfo.prepayAmount);
        if (totalMoney > 0) {
            String preMoneyStr = NumberUtils.formatMin2WithSeparator(totalMoney);
            tv_pay_money.setText(preMoneyStr);
        }
        if (NumberUtils.parseDouble(mPayInputInfo.totalAmount) <= 0) {
            showToast("请先输入金额");
            return;
        }
        showLoading();
        getPresenter().getMseChargeCode(mPayInputInfo, new Observer<String>() {
            @Override
            public void onChanged(String codeUrl) {
                hideLoading();
                // An empty URL resets the image to the placeholder; a detached fragment or a null
                // bitmap leaves the image as it was, and polling starts only after a code is
                // drawn.
                if (TextUtils.isEmpty(codeUrl)) {
                    iv_code_img.setImageResource(R.drawable.code_pay);
                } else if (null != getActivity()) {
                    Bitmap mCode = QRCodeUtil.generateBitmap(codeUrl, 700, 700);
                    if (mCode != null) {
                        iv_code_img.setImageBitmap(mCode);
                        buildCodeSuccessAndLoop();
                    }
                }
            }
        });
    }

    /**
     * 请求支付成功的结果
     */
    @Override
    protected void checkPayResult() {
        super.checkPayResult();
        getPresenter().getScanPayResult(result -> {
            // Here state 2 means paid; the URL flag is then cleared and polling stops before the
            // success view.
            if (result != null && result.payState == 2) {
                Log.i(TAG, "获取支付结果成功，并展示");
                hasCreateURL = false;
                cleanLoop();
                showPaySuccess(result);
            }
        });
    }

    private void buildCodeSuccessAndLoop() {
        hasCreateURL = true;
        cleanLoop();
        startLoop();
    }

    @Override
    protected String getPageName() {
        return "微企付";
    }
}

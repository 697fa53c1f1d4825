package com.calnoren.saas.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;

import com.blankj.utilcode.util.SpanUtils;
import com.calnoren.common.utils.NumberUtils;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.dao.ConsumerDao;
import com.calnoren.saas.dao.SaleBillDao;
import com.calnoren.saas.dao.SaleBillDetailDao;
import com.calnoren.saas.mvp.bill.rejectOrderbill.RejectOrderBillContract;
import com.calnoren.saas.mvp.visit.details.PreRecBalanceDetailActivity;
import com.calnoren.saas.pojo.server.Consumer;
import com.calnoren.saas.pojo.server.SaleBill;
import com.calnoren.saas.pojo.server.SaleBillDetail;
import com.calnoren.saas.pojo.server.Warehouse;
import com.calnoren.saas.right.RightManger;
import com.calnoren.saas.right.annotation.ButtonRight;
import com.calnoren.saas.service.CommonService;
import com.calnoren.saas.service.GeneralSeq;
import com.calnoren.saas.service.SaleBillService;
import com.calnoren.saas.view.ActionItem;
import com.calnoren.saas.view.ClickLineSpan;
import com.calnoren.saas.view.TitlePopup;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RejectedOrderBillActivity extends BaseActivity implements View.OnClickListener, RejectOrderBillContract.View
{
    TextView seCustomer;
    @BindView(R.id.rl_bottom)
    View rlBottom;
    TextView tvSelectck;
    TextView tvPrepayAmount;
    TextView tvDeptAmount;
    TextView salebillid;
    TextView salebilldate;
    LinearLayout headerFirstRow;
    TextView mSettleCustomerTv;

    @BindView(R.id.id_img_state)
    ImageView imgState;
    @BindView(R.id.et_goods_search)
    EditText goodsSearch; // 商品搜索框

    private SaleBill saleBill;
    private RejectOrderBillContract.PresenterInterface mPresenter;
    private List<SaleBillDetail> listSaleBillDetails; // 销售单明细
    private Long lid4FirstAdd;// 第一次新增销售单时插入得到的本地id
    private Long lidForUpdate;// 用于从服务器获取单据详情的单据id
    private Long consumerIdFromVisit; // 从拜访跳转过来的时候，客户联系人id

    private String consumerNameFromVisit; // 从拜访跳转过来的时候，客户联系人姓名
    private String billNo4FirstAdd;
    private int billType = Constants.BillType.REJECTED_ORDER.getValue();


    private TitlePopup titlePopup;

    private SaleBillDao saleBillDao;
    private SaleBillDetailDao saleBillDetailDao;
    private ConsumerDao consumerDao;
    // 标记单据是否可以修改，为false表示单据不能修改只能查看
    private boolean isSupportModify = true;
    // 标记 是否能支持选择客户
    private boolean isSupportSelectConsumer;

    private Map<String, Double> goodsMap = new HashMap<>(); // 客户上次的商品单价缓存，键为商品id加单位后缀
    private GeneralSeq generalSeq;
    /**
     * All five getters return the same popup. They differ only in the annotation's title, and ids
     * 23 and 24 are each shared by several of them.
     */
    @ButtonRight(id = "23", rightId = "155", title = R.string.text_getbill)
    public TitlePopup getRight_print()
    {
        return titlePopup;
    }

    @ButtonRight(id = "23", rightId = "155", title = R.string.text_get_remote_bill)
    public TitlePopup getRight_print_remote()
    {
        return titlePopup;
    }

    @ButtonRight(id = "24", rightId = "155", title = R.string.text_red)
    public TitlePopup getRight_red()
    {
        return titlePopup;
    }

    @ButtonRight(id = "24", rightId = "155", title = R.string.text_min_red)
    public TitlePopup getRight_redMod()
    {
        return titlePopup;
    }

    @ButtonRight(id = "24", rightId = "155", title = R.string.text_red_copy)
    public TitlePopup getRight_redCopy()
    {
        return titlePopup;
    }
    View rl_00012;
    TextView tv_all_remark;
    /**
     * The remark row is hidden when there is no bill or the remark is null or empty.
     */
    private void updateRemarkState()
    {
        if (null == saleBill || null == saleBill.getRemark() || 0 == saleBill.getRemark().length())
        {
            rl_00012.setVisibility(View.GONE);
        }
        else
        {
            rl_00012.setVisibility(View.VISIBLE);
            tv_all_remark.setText("" + saleBill.getRemark());
        }
    }

    /**
     * 如果跳转到当前页面的时候，跳转意图为交易摘要
     */
    private boolean isBillSummary()
    {
        // A missing extra reads as Integer.MIN_VALUE.
        int intentType =  getIntent().getIntExtra("intentType", Integer.MIN_VALUE);
        if(intentType == Constants.IntentType.BillSummary.getValue())
        {
            return true;
        }
        return false;
    }


    /**
     * 如果仓库有有效数据，则初始化为该仓库，否则清空
     */
    private void initWare(Long wareId)
    {
        if(null == wareId)
        {
            tvSelectck.setTag(null);
            tvSelectck.setText("");
            return;
        }

        Warehouse wh = CommonService.getInstance().getWarehouse(wareId, billType);

        if (null != wh)
        {
            tvSelectck.setTag(wh.getId());
            tvSelectck.setText(wh.getName());
        }
        else
        {
            tvSelectck.setTag(null);
            tvSelectck.setText("");
        }
    }

    /**
     * The tag holds the consumer id that LoadCache, doGetAccountMoney and the search read. A null
     * id or a missing record clears both the text and the tag.
     */
    private void initConsumer(Long consumerId)
    {
        if(null == consumerId)
        {
            seCustomer.setText("");
            seCustomer.setTag(null);
            return;
        }

        Consumer cl = consumerDao.load(consumerId);
        if (null != cl)
        {
            seCustomer.setText(cl.getName());
            seCustomer.setTag(cl.getId());
        }
        else
        {
            seCustomer.setText("");
            seCustomer.setTag(null);
        }
    }
    /**
     * Order matters: the customer tag must be set before LoadCache and doGetAccountMoney read it.
     * The settlement customer must be refreshed before doGetAccountMoney, which reads
     * mSettleCustomerTv's tag. With a null consumerIdFromVisit, LoadCache returns early.
     */
    private void initConsumer()
    {
        seCustomer.setText(consumerNameFromVisit);
        seCustomer.setTag(consumerIdFromVisit);
        final Consumer consumer = getConsumerInfo(consumerIdFromVisit);
        if (consumer != null) {
            refreshSettleCustomerInfo(consumer.getSettleConsumerId(), consumer.getSettleConsumerName());
        }
        LoadCache();  // 加载客户缓存的商品信息
        doClear();
        insertOrReplaceSaleBill(); // 用来保存SaleBill
        doGetAccountMoney();
        getConsumerLoanLeftAmount();
        setSettleMethodOnChangeConsumer();
    }

    /**
     * This can only turn customer selection off; it never turns it back on.
     */
    private void signedLimit()
    {
        if(AppCache.getInstance().getCompanyConfig().isCreateBillAfterVisit())
        {
            isSupportSelectConsumer = false;
        }
    }


    /**
     * The bill opens read-only with the right button hidden. Editing, approval and menu entries
     * are granted only after the server bill arrives.
     */
    @SuppressLint("HandlerLeak")
    private void initForBillSummary()
    {
        // 第一步 默认不可修改，隐藏右边按钮
        isSupportModify = false;

        rightBtn.setVisibility(View.GONE);
        if (isHistoryBill()) // 如果是历史单，则隐藏更多标签
        {
            rightMore.setVisibility(View.GONE);
        }
        else
        {
            rightMore.setVisibility(View.VISIBLE);
        }

        // 第二步，更新数据

        String strBillType = CommonService.getBillTypeStr(billType);
        showProgressDialog();
        // A Handler created without a Looper binds to the calling thread's looper, so
        // handleMessage runs on the UI thread and may touch views.
        CommonService.getInstance().getBillInfoFromServer(this.lidForUpdate, strBillType, new Handler()
        {

            @Override
            public void handleMessage(Message msg)
            {
                // Only message code 5 is acted on, and the progress dialog is dismissed only in
                // this branch.
                if (msg.what == 5)
                {
                    saleBill = (SaleBill) msg.obj;

                    // 设置图标在右上角
                    setIconInBillState();

                    initSetDataToForm();
                    setPayViewVisible();

                    if (isBillSummary() && saleBill.getApproveFlag() == 0)
                    { // 如果是从交易摘要中跳转进来，且单据未审核
                        if (RightManger.getInstance(mContext).hasApproveRight(billType)) // 审核按钮
                        {
                            // modifyBill may run twice here, once for the approve right and again
                            // for the modify right, and each run calls initData again.
                            modifyBill();
                            rightBtn.setVisibility(View.VISIBLE);
                            rightBtn.setText(getString(R.string.text_audioing));
                            rightBtn.setOnClickListener(new View.OnClickListener()
                            {

                                @Override
                                public void onClick(View v)
                                {
                                    approve(1);
                                }
                            });
                        }
                        // Only the bill's own operator, matched by user id, gets the modify
                        // action, even when the modify right is present.
                        boolean isOprBill = AppCache.getInstance()
                                .getUser()
                                .getId()
                                .equals(saleBill.getWorkOperId());
                        if (RightManger.getInstance(mContext).hasModifyBillRight(billType)
                                && isOprBill) // 修改权限
                        {
                            modifyBill();
                            // Index 0 puts the modify action at the head of the popup.
                            titlePopup.addAction(0,
                                    new ActionItem(mContext,
                                            R.string.text_modify_order,
                                            R.drawable.icon_item_modify_order));
                        }
                        // Delete is offered only when the bill type allows deletion, with no
                        // separate right check.
                        if (isBillSummary()
                                && saleBill.getApproveFlag() == 0
                                && CommonService.isBillDeleteAble(billType)) // 删除权限
                        {
                            titlePopup.addAction(new ActionItem(mContext,
                                    R.string.text_delete,
                                    R.drawable.icon_item_delete));
                        }
                    }
                    else if (saleBill.getApproveFlag() == 1)
                    {

                        addRedMenu();
                        addTransformOrderMenu();
                    }
                    dismissProgressDialog();
                }

            }

            // The type is read before updatePayInfo and written back after it, so whatever that
            // call sets, the bill keeps the type it had when it was loaded.
            private void modifyBill()
            {
                isSupportModify = true;
                initData();
                int oldType = saleBill.getType();
                updatePayInfo();
                saleBill.setType(oldType);
                rlBottom.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 是否从历史单跳转。
     */
    private boolean isHistoryBill()
    {
        return getIntent().getBooleanExtra("isFromHistory", false);
    }

    /**
     * 设置单据状态图标
     */
    private void setIconInBillState()
    {
        // The red-reversal flag takes precedence over state. States not listed here leave the icon
        // as it was rather than hiding it.
        if (null == saleBill)
        {
            return;
        }
        if (saleBill.getRedFlag() == 1) // 红冲单
        {
            imgState.setImageResource(R.drawable.icon_red_dashed);
            imgState.setVisibility(View.VISIBLE);
        }
        else if (saleBill.getState() == Constants.BillState.AUDIT.getValue()) // 未提交
        {
            imgState.setImageResource(R.drawable.icon_unsubmit);
            imgState.setVisibility(View.VISIBLE);
        }
        else if (saleBill.getState() == Constants.BillState.SUBMIT.getValue())// 提交
        {
            imgState.setImageResource(R.drawable.icon_submit);
            imgState.setVisibility(View.VISIBLE);
        }
        else if (saleBill.getState() == Constants.BillState.SERVER_AUDIT
                .getValue())// 审核中
        {
            imgState.setImageResource(R.drawable.icon_aduding);
            imgState.setVisibility(View.VISIBLE);
        }
        else if (saleBill.getState() == Constants.BillState.SERVER_UNAUDIT
                .getValue())// 审核失败
        {
            imgState.setImageResource(R.drawable.icon_unaudit);
            imgState.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Builds the price cache keyed by goods id plus a unit suffix: a unit id starting with "M"
     * gives "_MID", "B" gives "_MIN" and "P" gives "_MAX". For example, goods 101 with unit "B1"
     * at price 3.5 is stored as "101_MIN" -> 3.5. Only the first non-null, non-zero price per key
     * is kept, so the order of the cached details decides which price wins. Details with an empty
     * unit id or any other prefix are skipped. With no customer the map is left as it was.
     */
    private void LoadCache()
    {
        if (null == seCustomer.getTag() || StringUtils.isEmpty(seCustomer.getTag().toString())) // 如果客户为空，则不做缓存
        {
            return;
        }
        List<SaleBillDetail> lstBillDetail = saleBillDetailDao.getLastCachedSaleBill(
                billType,
                seCustomer.getTag().toString());
        if (null == lstBillDetail || lstBillDetail.isEmpty())
        {
            goodsMap.clear();
            return;
        }


        goodsMap.clear();
        for (SaleBillDetail billDetail : lstBillDetail)
        {
            if (StringUtils.isEmpty(billDetail.getCurrUnitId()))
            {
                continue;
            }
            // 如果当前单位为大,中或者小
            if (billDetail.getCurrUnitId().startsWith("M"))
            {
                if (!goodsMap.containsKey(billDetail.getGoodsId() + "_MID")
                        && null != billDetail.getRealPrice()
                        && 0 != billDetail.getRealPrice())
                {
                    goodsMap.put(billDetail.getGoodsId() + "_MID",
                            billDetail.getRealPrice());
                }

            }
            else if (billDetail.getCurrUnitId().startsWith("B"))
            {
                if (!goodsMap.containsKey(billDetail.getGoodsId() + "_MIN")
                        && null != billDetail.getRealPrice()
                        && 0 != billDetail.getRealPrice())
                {
                    goodsMap.put(billDetail.getGoodsId() + "_MIN",
                            billDetail.getRealPrice());
                }

            }
            else if (billDetail.getCurrUnitId().startsWith("P"))
            {
                if (!goodsMap.containsKey(billDetail.getGoodsId() + "_MAX")
                        && null != billDetail.getRealPrice()
                        && 0 != billDetail.getRealPrice())
                {
                    goodsMap.put(billDetail.getGoodsId() + "_MAX",
                            billDetail.getRealPrice());
                }
            }
        }
    }
    /**
     * 初始化销售单
     */
    private void createSaleBill()
    {
        // A new bill and its local bill number are created only once. Later calls keep the
        // existing bill and number. The bill is inserted only while it has no id and at least one
        // detail, and lid4FirstAdd holds the local id from that insert. The settlement customer is
        // copied on every call, but only when the tag holds a Long.
        Log.i("RejectedOrderActivity", "createSaleBill");
        if (saleBill == null)
        {
            saleBill = new SaleBill();
            saleBill.setOperTime(Utils.parseDate2(new Date()));
            saleBill.setState(Constants.BillState.DRAFT.getValue()); // 未提交
            saleBill.setType(billType);
            // 从本地获取单据号
            billNo4FirstAdd = generalSeq.getSeq(billType);
            saleBill.setBillNo(billNo4FirstAdd);
            saleBill.setUuid(Utils.getUUID());
            mPresenter.updateDiverMan(saleBill);
            Log.i("RejectedOrderActivity", "createSaleBill billNo4FirstAdd = " + billNo4FirstAdd);
        }
        if (saleBill.getId() == null)
        {
            if (null != listSaleBillDetails && listSaleBillDetails.size() > 0)// 销售单明细不为空，则保存销售单
            {
                lid4FirstAdd = saleBillDao.insertOrReplace(saleBill);

            }
        }
        if (mSettleCustomerTv.getTag() != null && mSettleCustomerTv.getTag() instanceof Long) { // 设置结算客户id和姓名
            saleBill.setSettleConsumerId((Long) mSettleCustomerTv.getTag());
            saleBill.setSettleConsumerName(mSettleCustomerTv.getText().toString());
        }

    }
    /**
     * A search needs a customer whose tag is non-empty and not "0", and a warehouse whose tag is
     * non-null and not "0". Every path returns false, so the editor action is not reported as
     * consumed.
     */
    private void initKeyWordSearch()
    {
        // 软键盘搜索事件
        goodsSearch.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                if (actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    if (null == seCustomer.getTag() ||
                            StringUtils.isEmpty(seCustomer.getTag().toString())
                            || "0".equals(seCustomer.getTag().toString()))
                    {
                        showToast(R.string.msg_salebill_error1);

                    }
                    else
                    {
                        if (null == tvSelectck.getTag() || "0".equals(tvSelectck.getTag().toString()))
                        {
                            showToast(R.string.msg_salebill_error2);
                            return false;
                        }
                        // 隐藏软键盘
                        InputMethodManager imm = (InputMethodManager) goodsSearch.getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mContext.getCurrentFocus()
                                .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        processSearch(null);
                    }

                }
                return false;
            }
        });
    }


    private void doShowAccountMoney(SaleBillService.GetConsumerMoreRetData consumer)
    {

        if (null == salebillid)
        {
            return;
        }

        final Consumer c = consumerDao.queryById(getConsumerId());

        // Double.MIN_VALUE is treated like zero as "no amount", and either one hides the prepaid
        // line.
        if (consumer == null || Utils.isTwoDoubleEquals(Double.MIN_VALUE, consumer.getPrePayAmount()) || Utils.isZero(Double.valueOf(consumer.getPrePayAmount()))) {// 预收款
            tvPrepayAmount.setVisibility(View.GONE);
        } else {
            SpanUtils spanUtils = new SpanUtils();
            spanUtils.append(getString(R.string.lable_prepay_money, NumberUtils.formatMin2WithSeparator(Double.valueOf(consumer.getPrePayAmount()))))
                    .setClickSpan(new ClickLineSpan(this) {
                        @Override
                        public void onClick(@NonNull View widget) {
                            // The detail page opens for the settlement customer when one is set,
                            // otherwise for the loaded consumer.
                            Long pId = getSettleConsumerId();
                            String pName = getSettleConsumerName();
                            PreRecBalanceDetailActivity.open(mContext,
                                    pId == null ? c.getId() : pId, pId == null ? c.getName() : pName);
                        }
                    });
            SpannableStringBuilder sp = spanUtils.create();
            if (sp.length() > 0) {
                headerFirstRow.setVisibility(View.VISIBLE);
                tvPrepayAmount.setVisibility(View.VISIBLE);
                tvPrepayAmount.setText(sp);
                tvPrepayAmount.setMovementMethod(LinkMovementMethod.getInstance()); // 在TextView中增加MovementMethod
                tvPrepayAmount.setHighlightColor(0); // 去除高亮效果
                if (saleBill != null) {
                    String workTime =saleBill.getOperTime();
                    if (StringUtils.isNotEmpty(workTime))
                    {
                        // The stored operation time is "yyyy-MM-dd HH:mm:ss", and only its date
                        // part is shown.
                        Date date = Utils.parseDateFormat(workTime,
                                "yyyy-MM-dd HH:mm:ss");
                        salebilldate.setText(Utils.parseDate(date,
                                "yyyy-MM-dd"));
                    }
                }

            }

        }


        String deptAmountStr = getDebtAmountStr(consumer);
        if (StringUtils.isNotEmpty(deptAmountStr)) // 欠款
        {

            SpanUtils spanUtils = new SpanUtils();
            spanUtils.append(getString(R.string.lable_debt_money,deptAmountStr))
                    .setClickSpan(new ClickLineSpan(this) {
                        @Override
                        public void onClick(@NonNull View widget)
                        {
                            if (null == c)
                            {
                                return;
                            }
                            Long consumerId = getSettleConsumerId();
                            String consumerName = getSettleConsumerName();
                            Intent intent = PaidBillActivity.getPaidBillIntent(mContext,
                                    String.valueOf(consumerId == null ? c.getId() : consumerId),
                                    StringUtils.isEmpty(consumerName) ?c.getName() : consumerName);
                            // A null intent means the user lacks the paid-bill right.
                            if (null == intent) {
                                showToast(R.string.no_paid_bill_right);
                            } else {
                                // Request code 10001 identifies this launch when the result comes
                                // back.
                                startActivityForResult(intent, 10001);
                            }
                        }
                    });
            SpannableStringBuilder sp = spanUtils.create();
            if (sp.length() > 0) {
                headerFirstRow.setVisibility(View.VISIBLE);
                tvDeptAmount.setVisibility(View.VISIBLE);
                tvDeptAmount.setText(sp);
                tvDeptAmount.setMovementMethod(LinkMovementMethod.getInstance()); // 在TextView中增加MovementMethod
                tvDeptAmount.setHighlightColor(0); // 去除高亮效果
                if (saleBill != null) {
                    String workTime =saleBill.getOperTime();
                    if (StringUtils.isNotEmpty(workTime))
                    {
                        Date date = Utils.parseDateFormat(workTime,
                                "yyyy-MM-dd HH:mm:ss");
                        salebilldate.setText(Utils.parseDate(date,
                                "yyyy-MM-dd"));
                    }
                }
            }
        }else {
            tvDeptAmount.setVisibility(View.GONE);

        }

        if (null != saleBill)
        {
            salebillid.setText(saleBill.getBillNo());
        }
        else
        {
            salebillid.setText("");
            salebilldate.setText("");
        }
    }

    /**
     * An empty string means "do not show a debt". This covers a null result, a null amount, the
     * Double.MIN_VALUE marker and zero.
     */
    @NonNull
    private String getDebtAmountStr(SaleBillService.GetConsumerMoreRetData consumer) {
        if (consumer == null) {
            return "";
        }
        Double debtAmount = consumer.getDebtAmount();
        if (debtAmount == null) {
            return "";
        }
        if (!Utils.isTwoDoubleEquals(Double.valueOf(Double.MIN_VALUE), debtAmount)
                && !Utils.isZero(debtAmount))
        {
            return NumberUtils.formatMin2WithSeparator(debtAmount);
        }
        else{
            return "";
        }
    }

    /**
     * Bills that are audited, submitted, under server audit or rejected by the server keep their
     * stored work time and become read-only. Every other state is stamped with the current time,
     * and the stamp is written to the local database only when the bill already has a local id.
     */
    private void setBillDateAndBillNo()
    {

        if (saleBill.getState() == Constants.BillState.AUDIT.getValue() // 未审核
                || saleBill.getState() == Constants.BillState.SUBMIT.getValue() // 已提交
                || saleBill.getState() == Constants.BillState.SERVER_AUDIT // 审核中
                .getValue()
                || saleBill.getState() == Constants.BillState.SERVER_UNAUDIT// 审核未通过
                .getValue())
        {
            salebilldate.setText(saleBill.getWorkTime());
            // 不支持修改
            isSupportModify = false;
        }
        else
        {
            Date date = Utils.getTodayDate();
            String today = Utils.parseDate(date, "yyyy-MM-dd");
            salebilldate.setText(today);
            String oper_time = Utils.parseDate(date, "yyyy-MM-dd HH:mm:ss");
            saleBill.setWorkTime(oper_time);

            // 如果是修改的情况下 则直接更新 销售单

            if (null != saleBill.getLid())
            {
                DaoSessionUtil.getDaoSession().getSaleBillDao().update(saleBill);
            }
        }
        salebillid.setText(saleBill.getBillNo());

    }

    /**
     * Balances are fetched when there is no bill or state yet, for drafts, and for an unapproved
     * bill opened from the summary by a user with the approve right. All other cases skip the
     * fetch.
     */
    private boolean isGetAccountMoney()
    {
        if (null == saleBill || null == saleBill.getState())
        {
            return true;
        }
        if (Constants.BillState.DRAFT.getValue() != saleBill.getState())
        {
            // 是否从交易摘要进入，且单据未审核
            if (isBillSummary() && saleBill.getApproveFlag() == 0
                    && RightManger.getInstance(mContext).hasApproveRight(billType)) // 有审核权限
            {
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * With no settlement customer, 0 is sent as its id. Any exception, such as a non-numeric
     * customer tag, is logged and swallowed, and the result arrives on saleBillHandler.
     */
    private void doGetAccountMoney()
    {
        try
        {
            if (isGetAccountMoney() && null != seCustomer.getTag()
                    && !"0".equals(seCustomer.getTag().toString()))
            {
                Long recID = Long.valueOf(seCustomer.getTag().toString());
                Long settleId = 0L;
                if (mSettleCustomerTv.getTag() != null && mSettleCustomerTv.getTag() instanceof Long) {
                    settleId = (Long) mSettleCustomerTv.getTag();
                }
                // 获得该客户的预收款和欠款
                SaleBillService.getInstance().getAccountMoney(recID,
                        settleId,
                        saleBillHandler);
            }

        }
        catch (Exception e)
        {
            Log.e("RejectedOrderActivity", "error = " + e.getMessage());
        }
    }

    /**
     * 加载销售单详细
     */
    private List<SaleBillDetail> doLoadSaleBillDetails()
    {
        if (null == listSaleBillDetails)
        {
            listSaleBillDetails = new ArrayList<SaleBillDetail>();
        }

        int intentType = getIntent().getIntExtra("intentType", Integer.MIN_VALUE);
        if (intentType == Constants.IntentType.BillSummary.getValue())
        {
            listSaleBillDetails = saleBill.getDetails();
        }
        else
        {
            List<SaleBillDetail> tmpListSaleBillDetails = saleBillDetailDao.loadByLbillId(
                    saleBill.getLid());
            if (null != tmpListSaleBillDetails)
            {
                listSaleBillDetails.addAll(tmpListSaleBillDetails);
            }
        }

        return listSaleBillDetails;
    }
}

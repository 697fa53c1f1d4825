package com.calnoren.saas.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;
import com.sum.library.view.sheet.DialogChooseView;
import com.calnoren.common.utils.DialogHelper;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.CommonHandler;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.DialogUtils;
import com.calnoren.saas.commons.KeyBoardUtils;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.ViewUtils;
import com.calnoren.saas.commons.camera.CameraHelper;
import com.calnoren.saas.dao.SaleBillDao;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.pojo.server.SaleBill;
import com.calnoren.saas.pojo.server.SaleBillDetail;
import com.calnoren.saas.right.RightManger;
import com.calnoren.saas.service.BillService;
import com.calnoren.saas.service.CommonService;
import com.calnoren.saas.service.CustomDialogSingleton;
import com.calnoren.saas.service.SaleBillService;
import com.calnoren.saas.service.SelectGoodsService;
import com.calnoren.saas.view.ActionItem;
import com.calnoren.saas.view.InputEditText;
import com.calnoren.saas.view.TitlePopup;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Pre-order bill screen: goods search, action menus, pay and delete flows,
 * red (reversal) remark and print menu entries.
 */
public class PreOrderBillActivity extends BaseActivity  implements View.OnClickListener {

    private AlertDialog.Builder builder;
    private TitlePopup titlePopup;
    private int billType = -1;
    private SaleBill saleBill;
    private SaleBillDao saleBillDao;
    private boolean isSupportModify = true;
    private EditText viewNum2;
    private SaleBillService.GetConsumerMoreRetData getConsumerMoreRetData;
    TextView seCustomer;

    private AlertDialog.Builder builderAddGoods;
    private AlertDialog dialogAddGoods;
    private String searchTextTemp;

    private CustomDialogSingleton customDialog2;


    private CustomDialogSingleton customDialog3;
    @BindView(R.id.yh_tv)
    TextView yhTv;
    @BindView(R.id.qk_tv)
    TextView qkTv;
    @BindView(R.id.xianjing_tv)
    TextView xianjinTv;
    @BindView(R.id.tv_pay2_lable)
    TextView tvPay2Lable;
    @BindView(R.id.tv_heji)
    TextView heji;

    @BindView(R.id.tv_xianjin)
    TextView xianjin;
    @BindView(R.id.tv_pay2_num)
    TextView tvPay2Num;
    @BindView(R.id.tv_qk)
    TextView qk;
    @BindView(R.id.tv_yh)
    TextView yh;

    @BindView(R.id.et_goods_search)
    EditText goodsSearch;

    private Long lidForUpdate;

    private List<SaleBillDetail> listSaleBillDetails;
    @BindView(R.id.scan_code_bar)
    ImageView scanCodeBar;

    private boolean isDoRedMod = false;

    /**
     * 检查输入参数是否合法
     */
    private boolean inputParamsIsNotOk() {
        // customer not null
        if (seCustomer.getTag() == null || "0".equals(seCustomer.getTag().toString())) {
            showToast(R.string.msg_salebill_error1);
            return true;
        }
        // Clears the warehouse before any check that can fail, so the bill leaves this method
        // without a warehouse even when it is rejected.
        saleBill.setWarehouseId(null);
        // A bill with no detail lines is rejected.
        if (listSaleBillDetails.size() == 0) {
            showToast(R.string.msg_salebill_error3);
            return true;
        }
        if (!BillService.getInstance().isAllowNegativePrepayment()) {
            // 不允许负预收款时，预收款支付不能超过剩余金额
            if ("pg".equals(saleBill.getPay1AccountType())) {
                // Only positive amounts on a "pg" account are limited. Each of the two payments is
                // compared with the whole remaining prepayment on its own.
                if (saleBill.getPay1Amount() > 0
                        && saleBill.getPay1Amount() > getConsumerMoreRetData.getPrePayAmount()) {
                    showToast("预收款支付金额不能大于剩余金额");
                    return true;
                }
            }
            if ("pg".equals(saleBill.getPay2AccountType())) {
                if (saleBill.getPay2Amount() > 0
                        && saleBill.getPay2Amount() > getConsumerMoreRetData.getPrePayAmount()) {
                    showToast("预收款支付金额不能大于剩余金额");
                    return true;
                }
            }
        }
        // The discount right is checked for the pre-order bill type, while the debt right below
        // uses the billType field.
        if (!RightManger.isButtonRight_discount(Constants.BillType.PRE_ORDER.getValue())
                && Utils.isNotZero(Utils.parseDouble(yh.getText().toString()))) {
            showToast(R.string.msg_bill_nodiscount_right);
            return true;
        }
        if (Utils.isNegativeNumber(Utils.parseDouble(yh.getText().toString()))) {
            showToast(R.string.msg_bill_no_discount_not_negative);
            return true;
        }
        if (!RightManger.isButtonRight_debt(billType)
                && Utils.isNotZero(Utils.parseDouble(qk.getText().toString()))) {
            showToast(R.string.msg_bill_nodebt_right);
            return true;
        }
        if (Utils.isNegativeNumber(Utils.parseDouble(qk.getText().toString()))) {
            showToast(R.string.msg_bill_nodebt_not_negative);
            return true;
        } else {
            // Offline, a non-zero debt is refused only for customers with a debt limit. Online,
            // isValidDebtSale decides, and this method adds no toast of its own.
            if (!Utils.checkNetWork(this)) {
                if (Utils.isNotZero(Utils.parseDouble(qk.getText().toString()))) {
                    if (SaleBillService.getInstance().hasSetDebt(seCustomer)) {
                        String customerName = SaleBillService.getInstance().showDebtInfo(seCustomer.getTag().toString());
                        showToast(customerName + "有欠款限额，请在网络条件良好或者不欠款的情况下开单");
                        return true;
                    }
                }
            } else {
                if (!isValidDebtSale()) {// 校验欠款额度
                    return true;
                }
            }

        }
        // Uses Double.parseDouble rather than Utils.parseDouble, so the total text must be a plain
        // number or this throws NumberFormatException. The cap rejects totals of ten billion and
        // above.
        if (Double.parseDouble(heji.getText().toString()) > 9.99999999999E09) {
            showToast(R.string.msg_salebill_error6);
            return true;
        }
        if (Utils.isNegativeNumber(Double.parseDouble(heji.getText().toString()))) {
            showToast(R.string.msg_salebill_error7);
            return true;
        }
        Double yhmoney = Utils.parseDouble(yh.getText().toString());
        Double qkmoney = Utils.parseDouble(qk.getText().toString());
        Double xianjinmoney = Utils.parseDouble(xianjin.getText().toString());
        Double pay2money = Utils.parseDouble(tvPay2Num.getText().toString());
        Double hejimoney = Utils.parseDouble(heji.getText().toString());
        // Cash, debt, second payment and discount must add up exactly to the total, with no
        // tolerance. For example, 80 + 15 + 0 + 5 must equal 100. The sum goes through BigDecimal
        // before being turned back into a double for the comparison.
        double total = Utils.toBigDecimal(xianjinmoney).add(Utils.toBigDecimal(qkmoney))
                .add(Utils.toBigDecimal(pay2money)).add(Utils.toBigDecimal(yhmoney)).doubleValue();
        if (total == hejimoney.doubleValue()) {
            return false;
        } else {
            showToast(R.string.msg_preorderbill_consistency);
            return true;
        }
    }

    private void processSearch(String searchText) {
        processSearch(searchText, 2);
    }

    private void processSearchOnScanedCodeEvent(String searchText) {
        processSearch(searchText, 1);
    }
    private void startSelectGoodsActivity(String searchText, boolean isLaunchSearch) {
        Intent intent = new Intent(PreOrderBillActivity.this, SelectGoodsActivity.class);
        intent.putExtra("isLaunchSearch", isLaunchSearch);
        intent.putExtra("searchText", searchText);
        intent.putExtra("billType", Constants.BillType.PRE_ORDER.getValue());
        // 1003 is the request code for goods selection results.
        startActivityForResult(intent, 1003);
    }
    /**
     * event 1 is a scanned code and event 2 a typed search. Null text falls back to the search
     * box, and blank text becomes "", which opens goods selection without launching a search.
     */
    private void processSearch(String searchText2, final int event) {
        String searchText = searchText2;
        if (searchText == null) {
            searchText = goodsSearch.getText().toString();
        }
        if (StringUtils.isBlank(searchText)) {
            searchText = "";
        }
        if (StringUtils.isEmpty(searchText)) {// 搜索内容为空
            startSelectGoodsActivity(searchText, false);
            return;
        }

        final String tempSearchText = searchText;
        SelectGoodsService s = new SelectGoodsService(this, new SelectGoodsService.Datacomplete() {

            @Override
            public void onDatacomplete(List<Goods> list) {
                // Exactly one match goes straight to the add-goods dialog. An unknown scanned code
                // offers to create the goods if the user has the right, and shows a toast
                // otherwise. Every other case opens the selection screen with the search text.
                if (1 == list.size()) {
                    initAddGoodsDialog(list);
                } else {
                    // Stored before the dialog is built because the dialog message reads it.
                    searchTextTemp = tempSearchText;
                    if (list.size() == 0 && 1 == event) {// 扫描的条码不存在
                        if (RightManger.hasDocProduct()) {
                            builderAddGoods.setMessage(
                                    PreOrderBillActivity.this.getString(R.string.msg_to_add_googs, searchTextTemp));
                            dialogAddGoods = builderAddGoods.create();
                            dialogAddGoods.show();

                            // Buttons are colored only after show(), because AlertDialog creates
                            // its buttons when it is shown.
                            dialogAddGoods
                                    .getButton(AlertDialog.BUTTON_POSITIVE)
                                    .setTextColor(ContextCompat.getColor(PreOrderBillActivity.this,
                                            R.color.titleback));
                            dialogAddGoods.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(
                                    ContextCompat.getColor(PreOrderBillActivity.this, R.color.titleback));
                        }else{
                            Toast.makeText(PreOrderBillActivity.this, PreOrderBillActivity.this.getString(R.string.msg_noright_addgoodfile, tempSearchText), Toast.LENGTH_SHORT).show();

                        }
                    } else {
                        startSelectGoodsActivity(tempSearchText, true);
                    }
                }
            }
        });
        s.getLoclData(searchText);
    }

    @OnClick(R.id.scan_code_bar)
    public void scanCodeBar() {
        // A scan needs a chosen customer. A null, empty or "0" tag means none is chosen.
        if (seCustomer.getTag() == null
                || StringUtils.isEmpty(seCustomer.getTag().toString()) || "0".equals(seCustomer.getTag().toString())) {
            showToast(R.string.msg_salebill_error1);
            return;
        }
        if (goodsSearch != null) {
            // 关闭键盘
            KeyBoardUtils.closeKeybord(goodsSearch, this);
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // 1010 must match the case handled in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CAMERA }, 1010);
        } else {
            toZBarCodeCaptureActivity();
        }
    }

    private void toZBarCodeCaptureActivity() {
        CameraHelper.startScanActivity(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
        case 1010: {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                toZBarCodeCaptureActivity();
            } else {
            	DialogUtils.showNoPermissionDialog(this, permissions, grantResults);
            }
            return;
        }
        default:
            // Other request codes are left to the base class.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onBackPressed() {
        finishthis();
    }

    private void initData() {
        // Editable bills and drafts get the editing menu. Any other bill gets only reversal, copy,
        // print and delete entries.
        if (isSupportModify
                || (saleBill != null && saleBill.getState() == Constants.BillState.DRAFT.getValue())) {
            titlePopup.addAction(
                    new ActionItem(this, getString(R.string.text_pay_new), R.drawable.icon_item_card));
            if (RightManger.isButtonRight_discount(Constants.BillType.PRE_ORDER.getValue())) {
                titlePopup.addAction(
                        new ActionItem(this, getString(R.string.text_youhui), R.drawable.icon_item_hui));
            }
            titlePopup.addAction(new ActionItem(this, getString(R.string.text_all_remark),
                    R.drawable.icon_item_remark));
            titlePopup.addAction(
                    new ActionItem(this, getString(R.string.text_delete_bill), R.drawable.icon_item_delete));
            titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
                @Override
                public void onItemClick(ActionItem item, int position) {
                    // Items are matched by title against string resources, so a title must equal
                    // the resource text used when the item was added.
                    if (item.mTitle.equals(getString(R.string.text_pay_new))) {
                        UMonEventValue("order_goods_bill_pay", 46);
                        // 收款
                        payNew();
                    } else if (item.mTitle.equals(getString(R.string.text_qiank))) {
                        viewNum2.setText(qk.getText());
                        customDialog2.show();
                    } else if (item.mTitle.equals(getString(R.string.text_youhui))) {
                        // 优惠
                        UMonEventValue("order_goods_bill_discount", 45);
                        customDialog3.show();
                    } else if (item.mTitle.equals(getString(R.string.text_all_remark))) {
                        // 备注
                        UMonEventValue("order_goods_bill_remark", 48);
                        remark();
                    } else if (item.mTitle.equals(getString(R.string.text_delete_bill))) {
                        // 清空
                        UMonEventValue("order_goods_bill_clear", 42);
                        DialogHelper.showDialog(mContext, getString(R.string.msg_clear_salebill),
                                view -> doClear());
                    } else if (item.mTitle.equals(getString(R.string.text_print))) {
                        // 打印
                        UMonEventValue("order_goods_bill_print", 47);
                        print();
                    } else if (item.mTitle.equals(getString(R.string.text_delete))) {
                        showDeleteDialog();
                    }
                }
            });
        } else {// summary single bill
        	if(!isBillSummary() && isBillSubmit()){
        		addRedMenu();
        	}
        	addPrintMenu();
            titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
                @Override
                public void onItemClick(ActionItem item, int position) {
                    if (item.mTitle.equals(getString(R.string.text_print))) {
                        // 打印
                        print();
                    } else if (item.mTitle.equals(getString(R.string.text_red))) {
                    	// false means a plain reversal. The reversal-and-modify branch sets true.
                    	isDoRedMod = false;
                        showRedRemark(redRemarkHandler);
                    } else if (item.mTitle.equals(getString(R.string.text_red_mod))) {
                        // Reversal-and-modify is refused while a draft of this bill type already
                        // exists.
                        if (SaleBillService.getInstance().hasDraftDetailList(billType)) {
							showToast(R.string.error_copy_draft);
						}else{
                    		isDoRedMod = true;
                        	showRedRemark(redRemarkHandler);
                        }
                    } else if (item.mTitle.equals(getString(R.string.lable_copy_menu))) {
                    	// The copy screen is started before this one finishes.
                    	copyOnRedDashed();
                    	finishThis();
                    } else if (item.mTitle.equals(getString(R.string.text_delete))) {
                        showDeleteDialog();
                    }
                }
            });
        }
    }

    /**
     * 收款
     */
    @SuppressLint("HandlerLeak")
    private void payNew() {
        if (saleBill == null) {
            showToast("数据错误,请返回重试");
            return;
        }
        Map<String, Object> payParams = new HashMap<String, Object>();
        payParams.put(Constants.Pay.PARAMS_GETCONSUMERMORERETDATA, getConsumerMoreRetData);
        payParams.put("billType", billType);
        payParams.put("consumer", seCustomer);// 客户
        // Falls back to 0 when no customer tag is set.
        payParams.put("consumerId", seCustomer.getTag() != null ? Utils.parseLong(seCustomer.getTag().toString()) : 0L
                );// 客户ID
        // 收款界面辅助工具
        SaleBillService.PayView payView = new SaleBillService.PayView();
        payView.setDebtMoney(qk);
        payView.setDebt_lable(qkTv);
        payView.setDiscountMoney(yh);
        payView.setDiscount_lable(yhTv);
        payView.setPayAMoney(xianjin);
        payView.setPayA_accountName(xianjinTv);
        payView.setPayBMoney(tvPay2Num);
        payView.setPayB_accountName(tvPay2Lable);
        payView.setSumMoney(heji);
        BillService billService = BillService.getInstance();
        // Gives the pay views the bill's current accounts before the pay dialog opens.
        billService.setPayViewTag(payView, saleBill.getPay1AccountId(), saleBill.getPay1AccountType(), saleBill.getPay2AccountId(), saleBill.getPay2AccountType());
        billService.showPayDialog_sale_reject(this, payView, payParams, new CommonHandler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                // 6000 is the only message that saves the bill.
                case 6000:
                    insertOrReplaceSaleBill();
                    break;
                }
                super.handleMessage(msg);
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private void showDeleteDialog() {
        DialogHelper.showDialog(this,
                "确定删除该单据吗?",
                new DialogChooseView.ClickListener() {
                    @Override
                    public void onClick(DialogChooseView dialog) {
                        // Deletes the bill identified by lidForUpdate on the server. Message 35
                        // closes the screen, 36 shows the server's text carried in msg.obj, and 37
                        // reports a network error.
                        CommonService.deleteSalebillFromServer(CommonService.getBillSummaryType(billType),
                                lidForUpdate, new CommonHandler() {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        switch (msg.what) {
                                            case 35:
                                                finishThis();
                                                break;
                                            case 36:
                                                showToast((String) msg.obj);
                                                break;
                                            case 37:
                                                showToast(R.string.msg_net_iserr2);
                                                break;
                                            default:
                                                break;
                                        }
                                        super.handleMessage(msg);
                                    }
                                });
                    }
                });
    }
    
    private void copyOnRedDashed() {
        // Opens the draft screen only when the copy succeeds.
        if (SaleBillService.getInstance().copyOnRedDashed(billType, saleBill, listSaleBillDetails)) {
            gotoDraftActivity();
        } else {
            showToast(R.string.error_copy_draft);
        }

    }

	private void addRedMenu() {
		if(saleBill == null){
			return;
		}
		// A bill with red flag 1 only offers copying. Any other bill offers reversal and
		// reversal-and-modify.
		if(saleBill.getRedFlag() == 1){
			titlePopup.addAction(new ActionItem(this, getString(R.string.lable_copy_menu), R.drawable.icon_redcopy));
		}else{
			titlePopup.addAction(new ActionItem(this, getString(R.string.text_red), R.drawable.icon_red));
			titlePopup.addAction(new ActionItem(this, getString(R.string.text_red_mod), R.drawable.icon_redmod));
		}
	}
    private boolean isBillSubmit(){
    	if(saleBill == null){
    		return false;
    	}
    	// getState() must not be null here, since equals is called on it.
    	return saleBill.getState().equals(Constants.BillState.SUBMIT.getValue());
    }
	@SuppressWarnings("unused")
	private void updateRedFlag() {
		saleBill.setRedFlag(1);
        if (!isBillSummary()) {
        	if(saleBillDao.load(saleBillDao.getKey(saleBill)) != null){
        		saleBillDao.update(saleBill);
        		return;
        	}
        } 
        if(isBillSummary()){
        	SaleBill updateSaleBill = saleBillDao.loadByBillNo(saleBill.getBillNo(), saleBill.getUuid(), String.valueOf(saleBill.getCid()));
        	if(updateSaleBill != null){
        		updateSaleBill.setRedFlag(1);
        		saleBillDao.update(updateSaleBill);
        	}
        }
	}
	private void gotoDraftActivity() {
		// Opens a new instance of this same screen, passing only the bill type.
		Intent intent = new Intent(PreOrderBillActivity.this, PreOrderBillActivity.class);
		intent.putExtra("billType", billType);
		startActivity(intent);
	}
    private InputEditText redRemark;
    private AlertDialog redDialog = null;
    /**
     * Keeps the input field and dialog in fields because showConfirmRedRemarkDialog and
     * doRedRemark use them later. Either of those must only run after this method.
     */
    private void showRedRemark(Handler handler) {
        View layout = LayoutInflater.from(this).inflate(R.layout.list_input_one_item2, null);
        redRemark = (InputEditText) layout.findViewById(R.id.et_num);
        redDialog = ViewUtils.showDialog(this,getString(R.string.text_input_redremark), "", layout,
                66, handler);

    }
    private void showConfirmRedRemarkDialog(String msg){
        // Closes the remark input before showing the confirmation.
        redDialog.dismiss();
        AlertDialog.Builder mDialog = new AlertDialog.Builder(this).setTitle(msg);
        mDialog.setNegativeButton(R.string.text_cancel, null);
        mDialog.setPositiveButton(R.string.text_sure, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                doRedRemark();
            }
        });
        AlertDialog mAlertDialog = mDialog.create();
        mAlertDialog.show();
    }
    private void doRedRemark(){
        // The progress dialog is dismissed here only when the remark is invalid. Otherwise it
        // stays up while the stock check for the reversal runs.
        showProgressDialog();
        if(!SaleBillService.getInstance().isRedRemark(redRemark, this)){
        	dismissProgressDialog();
            return;
        }

        String redRemarks = redRemark.getText().toString();
        BillService.getInstance().checkStockForRedByBillID(this,saleBill.getSerid(),Constants.BillType.PRE_ORDER.getValue(), redRemarks,redDashHandler);
        redDialog.dismiss();
    }

	private void addPrintMenu() {
		int itemCount = titlePopup.getItemCount();
		// Adds print only when the last item is not already print, which prevents a duplicate
		// entry when this runs again.
		if(itemCount >0) {
			if (!getString(R.string.text_print).equals(titlePopup.getAction(itemCount-1).mTitle)) {
				titlePopup.addAction(new ActionItem(this, getString(R.string.text_print), R.drawable.icon_item_print));
			}
		}else{
			titlePopup.addAction(new ActionItem(this, getString(R.string.text_print), R.drawable.icon_item_print));
		}
	}

}

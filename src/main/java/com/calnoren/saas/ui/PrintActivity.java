/*
 * Lets the user choose print options for a bill and send it to a Bluetooth printer. onCreate reads
 * the bill type and bill data from the launching Intent. Each init method then shows or hides one
 * switch based on the bill type and company settings, and restores its last state from shared
 * preferences; toggling a switch writes it back. onStart checks Bluetooth, asks for a device or
 * for Bluetooth to be turned on, connects, and wires the send button, which stays disabled until
 * connectSuccess. On send, the switch states are copied into the print flags and launchPrint runs,
 * while a collect-money QR code is fetched asynchronously and stored as a greyscale bitmap.
 */
package com.calnoren.saas.ui;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Switch;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.google.gson.reflect.TypeToken;
import com.sum.library.utils.TaskExecutor;
import com.calnoren.common.utils.BitmapUtils;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.JsonUtils;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.SharedPreferenceUtil;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.mvp.codepay.CodePayPresenter;
import com.calnoren.saas.pojo.server.OrderGoods;
import com.calnoren.saas.pojo.server.SaleBill;
import com.calnoren.saas.service.CommonService;
import com.calnoren.saas.service.SaleBillService;

import java.util.List;

import org.json.JSONObject;

/**
 * Only the back button uses this listener; the search and send buttons get a ClickEvent in
 * onStart.
 */
public class PrintActivity extends BasePrintActivity implements View.OnClickListener {

	@BindView(R.id.llPrintOption)
	View llPrintOption;
    @BindView(R.id.ckPrintBarcodePic)
    Switch ckPrintBarcodePic;

	@BindView(R.id.ckPrintBarcodeNo)
	Switch ckPrintBarcodeNo;

	@BindView(R.id.switch_print_mulit_prod)
	Switch mSwitchPrintMulitProd;

	@BindView(R.id.ckPrintDHHT)
	Switch ckPrintDHHT;

	@BindView(R.id.switch_print_one_ticket)
	Switch mSwitchPrintOneTicket;

	@BindView(R.id.rb_barcode)
	RadioButton rbBarcode;

	@BindView(R.id.rb_baseBarcode)
	RadioButton rbBaseBarcode;

	@BindView(R.id.ll_selectBarcode)
	LinearLayout llSelectBarcode;

    private Button btnSearch, btnSend;
    private View backUp ;

    private Intent intent;

	/**
	 * True only while initView restores the barcode switches, so clickSwitch, which fires on every
	 * checked change, neither writes the restored values back nor re-runs initBarCodeType.
	 */
	private boolean m_bIgnoreSwitch = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
		setmNameForMobclickAgent(getString(R.string.btnSend));
        setContentView(R.layout.activity_print);
        super.onCreate(savedInstanceState);

		// Marks the printer as not connected yet; sending stays disabled until connectSuccess.
		isConnectPrint = false;
        // Views must be bound before the init calls below, because they all touch bound switches
        // and layouts.
        ButterKnife.bind(this);

        // initData sets billType, which initView and every init method below branch on, so it must
        // run first.
        initData();

        initView();

        initBarcodePicNo();
        // initBarCodeType reads the barcode switches that initView has just restored, so it must
        // follow initView.
        initBarCodeType();
        initPrintMultiProds();
        initPrintOneTicket();
        initPrintDHTH();
    }

    @Override
    public void onStart() {
    	super.onStart();
		//先判断是否有蓝牙, 没有的话直接关了界面
		if(!mService.isAvailable()){
			showToast(R.string.msg_bluetooth_is_not_available);
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			}, 2000);
		}

	    // With no saved printer address, the device-picking dialog opens. Otherwise, if Bluetooth
	    // is already on, a waiting dialog shows and a connection to con_dev starts when one is
	    // set.
	    if (StringUtils.isEmpty(address)) {
			// Get the bluetooth dev
	    	dialog.show();
	    	dialog.getButton(DialogInterface.BUTTON_POSITIVE).
			setTextColor(ContextCompat.getColor(this, R.color.titleback));
		} else if (mService.isBTopen()) {
			showProgressDialog(R.string.text_blue_wating);
			if(con_dev != null){
				mService.connect(con_dev);
				Log.d("UNIT_TEST","PRINT con_dev="+con_dev);
			}
		}

		// Bluetooth is off but an address is saved, so the system is asked to turn it on, using
		// request code 2.
		if (!mService.isBTopen() && StringUtils.isNotEmpty(address)) {
			Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableIntent, 2);
		}


        // The buttons are looked up on every onStart, and each call attaches a new ClickEvent.
        // Send starts disabled; lookup failures are only logged.
        try {
            btnSearch = (Button)this.findViewById(R.id.btnSearch);
            btnSearch.setOnClickListener(new ClickEvent());
            btnSend = (Button)this.findViewById(R.id.btnSend);
            btnSend.setOnClickListener(new ClickEvent());
            btnSend.setEnabled(false);
        } catch (Exception ex) {
            Log.e("出错信息", ex.getMessage());
        }

        canPrint = true;
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Defaults when an extra is absent: billType 0, billId and consumerId -1, isAutoPrint
        // false.
        intent = this.getIntent();
        billType = intent.getIntExtra("billType", 0);
        Long billId = intent.getLongExtra("billId", -1l);
        boolean isAutoPrintCollectCode = intent.getBooleanExtra("isAutoPrint", false);
        Long consumerId = intent.getLongExtra("consumerId", -1l);
        String billNo = intent.getStringExtra("billNo");

        // showCollectMoneyDialog returns at once for any bill type other than NORMAL, so this flag
        // only matters for those bills.
        if (isAutoPrintCollectCode) {
            showCollectMoneyDialog(consumerId, billId, billNo);
        }

        // Returns at once when no billId was passed (-1).
        getScanCodePrintUrl(billId);

        billTypeForPrint = intent.getStringExtra("billTypeForPrint");

        saleTotalNumStr = intent.getStringExtra("saleTotalNumStr");
        // A missing or empty total becomes "0.00"; the same applies to the reject total below.
        if (saleTotalNumStr == null || saleTotalNumStr.equals("")) {
            saleTotalNumStr = "0.00";
        }

        rejectTotalNumStr = intent.getStringExtra("rejectTotalNumStr");
        if (rejectTotalNumStr == null || rejectTotalNumStr.equals("")) {
            rejectTotalNumStr = "0.00";
        }

		String orderGoodsJson = intent.getStringExtra("orderGoodsJson");
		// orderGoods is parsed only from a non-empty JSON list; otherwise it is left untouched,
		// and initPrintDHTH hides its switch when the list is null or empty.
		if(orderGoodsJson!=null && !orderGoodsJson.equals("")){
			orderGoods = gson.fromJson(orderGoodsJson,new TypeToken<List<OrderGoods>>(){}.getType());
		}
    }

    /**
     * 初始化界面
     */
    private void initView() {
        setNavTitle(R.string.btnSend);
        backUp = findViewById(R.id.navbar_back_btn) ;
        backUp.setVisibility(View.VISIBLE);
        backUp.setOnClickListener(this);
        // PAID bills hide both barcode switches. Other bills restore them from preferences, where
        // only the string "1" means on, so a missing key ("") and "0" both give off.
        if (billType != Constants.BillType.PAID.getValue()) {
            // 初始化开关状态时不触发开关回调
            m_bIgnoreSwitch = true;
            String print_bar_pic = SharedPreferenceUtil.getString(this, "print_bar_pic", "");
            String print_bar_no = SharedPreferenceUtil.getString(this, "print_bar_no", "");

            boolean print_bar_pic_sw = false;
            if (print_bar_pic.equals("1")) {
                print_bar_pic_sw = true;
            }
            ckPrintBarcodePic.setChecked(print_bar_pic_sw);

            boolean print_bar_no_sw = false;
            if (print_bar_no.equals("1")) {
                print_bar_no_sw = true;
            }
            ckPrintBarcodeNo.setChecked(print_bar_no_sw);
            // Cleared so that later user toggles are saved by clickSwitch.
            m_bIgnoreSwitch = false;
        } else {
            ckPrintBarcodePic.setVisibility(View.GONE);
            ckPrintBarcodeNo.setVisibility(View.GONE);
        }

    }

    /**
     * 获得收款码地址
     *
     * @param orderId 单据id
     */

    //打印小票显示二维码
	private void getScanCodePrintUrl(Long orderId) {
		// A null or -1 id means there is no saved bill, so no code is fetched.
		if (orderId == null || orderId == -1) {
			return;
		}
		// The presenter is scoped to this activity through ViewModelProviders.
		CodePayPresenter codePayPresenter = ViewModelProviders.of(this).get(CodePayPresenter.class);
		SaleBill bill = getSaleBill();
		// The collect-money QR code URL is tried first; a non-empty one is downloaded as an image.
		// If it is empty, the order scan-pay URL is requested instead and stored in mScanPayCode
		// only when non-empty.
		codePayPresenter.getCollectMoneyQrCode(billType, bill.getConsumerId(), bill.getSerid(), bill.getBillNo()
				, this, collectMoneyQrCodeUrl -> {
					if (StringUtils.isNotEmpty(collectMoneyQrCodeUrl)) {
						loadQrCodeImage(collectMoneyQrCodeUrl);
					} else {
						codePayPresenter.getOrderScanPayUrl(String.valueOf(orderId), Constants.getType(billType), this
								, scanCodePayUrl -> {
									if (StringUtils.isNotEmpty(scanCodePayUrl)) {
										mScanPayCode = scanCodePayUrl;
									}
								});
					}
				});

	}

	private void loadQrCodeImage(String url) {
		this.showProgressDialog();
		// Download and scaling run on an IO thread; any failure is logged and the progress dialog
		// dismissed.
		TaskExecutor.ioThread(() -> {
			Bitmap bitmap = null;
			try {
				// Downloaded and scaled to 470 px wide in RGB_565, rescaled to 300 by 341, then
				// converted to grey.
				bitmap = BitmapUtils.scaleBitmap(HttpUtils.getImageStream(url), 470, BitmapUtils.BitmapStandardSide.WIDTH, Bitmap.Config.RGB_565);
				bitmap = BitmapUtils.scaleBitmap(bitmap, 300, 341, true);
				bitmap = BitmapUtils.convertGreyImg(bitmap);
				// On success the progress dialog is dismissed inside saveQrCodeImage instead of
				// here.
				saveQrCodeImage(bitmap);
			} catch (Exception e) {
				Log.e(e.getLocalizedMessage());
				runOnUiThread(() -> this.dismissProgressDialog());
			}
		});
	}

	private void saveQrCodeImage(Bitmap bitmap) {
    	// The bitmap field and the dialog are changed on the UI thread, not on the IO thread that
    	// produced the bitmap.
    	runOnUiThread(() -> {
    		this.collectMoneyQrCodeImage = bitmap;
    		this.dismissProgressDialog();
		});
	}

	private void initPrintDHTH() {

		// Only NORMAL and ORDER bills offer this switch; all other types hide it and stop here.
		if(billType ==  Constants.BillType.NORMAL.getValue() || billType == Constants.BillType.ORDER.getValue()){
			;
		}else{
			ckPrintDHHT.setVisibility(View.GONE);
			return ;
		}

		//如果商品列表为空, 则不显示订货/换货切换
		if(orderGoods == null || orderGoods.size()<=0){
			ckPrintDHHT.setVisibility(View.GONE);
			return ;
		}else{
			ckPrintDHHT.setVisibility(View.VISIBLE);
		}


		// Defaults to on when the key has never been stored.
		boolean linxiaodan_print_dhht = SharedPreferenceUtil.getBoolean(this,"print_left_dhht",true);
		ckPrintDHHT.setChecked(linxiaodan_print_dhht);
		// Each toggle is saved at once; m_bPrintDHHT itself is set only when send is pressed.
		ckPrintDHHT.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				SharedPreferenceUtil.putBoolean(PrintActivity.this,"print_left_dhht",b);
			}
		});
	}

	// 打印成一张小票的开关
	private void initPrintOneTicket() {
		// Applies to NORMAL and REJECTED bills, and is shown only when the company's print setting
		// getPrintOneTicket() equals 1.
		if (billType == Constants.BillType.NORMAL.getValue() || billType == Constants.BillType.REJECTED.getValue()) {

			//企业没有开启该打印配置,不显示
			if(AppCache.getInstance().getPrintInfo().getPrintOneTicket() == 1){
				mSwitchPrintOneTicket.setVisibility(View.VISIBLE);
			}else{
				mSwitchPrintOneTicket.setVisibility(View.GONE);
				return;
			}

			boolean default_key = false;
			// Defaults to off when never stored.
			boolean linxiaodan_print_one_ticket = SharedPreferenceUtil.getBoolean(this,"print_one_ticket",default_key);
            mSwitchPrintOneTicket.setChecked(linxiaodan_print_one_ticket);
            mSwitchPrintOneTicket.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    SharedPreferenceUtil.putBoolean(PrintActivity.this,"print_one_ticket",b);
                }
            });
        }
	}

    /**
     * 初始化多规格打印
     */
    private void initPrintMultiProds() {
        // Six bill types can print multiple specifications; any other type hides the switch and
        // clears the flag.
        if (billType == Constants.BillType.NORMAL.getValue()
                || billType == Constants.BillType.ORDER.getValue()
                || billType == Constants.BillType.REJECTED.getValue()
                || billType == Constants.BillType.REJECTED_ORDER.getValue()
                || billType == Constants.BillType.UNSIGN_ORDER.getValue()
                || billType == Constants.BillType.SIGNED_ORDER.getValue()
                ) {
            // do nothing
        } else {
            mSwitchPrintMulitProd.setVisibility(View.GONE);
            m_bPrintMultiProds = false;
            return;
        }

        // A company setting of 0 turns the feature off for every bill type.
        if (AppCache.getInstance().getCompanyConfig().getCalStockPrintParent() == 0) {
            mSwitchPrintMulitProd.setVisibility(View.GONE);
            m_bPrintMultiProds = false;
        } else {
            mSwitchPrintMulitProd.setVisibility(View.VISIBLE);

            boolean default_key = false;
            boolean isMulitPrint = SharedPreferenceUtil.getBoolean(this,"print_multi_taste",default_key);
            mSwitchPrintMulitProd.setChecked(isMulitPrint);
            // Unlike the other switches, this listener also updates m_bPrintMultiProds at once,
            // besides saving the choice.
            mSwitchPrintMulitProd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    SharedPreferenceUtil.putBoolean(PrintActivity.this,"print_multi_taste",b);
                    m_bPrintMultiProds = b;
				}
            });

            // Seeds the flag from the restored switch state so it holds before any toggle.
            m_bPrintMultiProds = mSwitchPrintMulitProd.isChecked();
        }
    }

    private void initBarcodePicNo() {
        // The nine bill types listed here show the barcode picture and number switches; all others
        // hide them.
        if (billType == Constants.BillType.NORMAL.getValue()
                || billType == Constants.BillType.REJECTED.getValue()
                || billType == Constants.BillType.ORDER.getValue()
                || billType == Constants.BillType.REJECTED_ORDER.getValue()
                || billType == Constants.BillType.MOVE.getValue()
                || billType == Constants.BillType.PRE_ORDER.getValue()
                || billType == Constants.BillType.LOAN_BILL.getValue()
                || billType == Constants.BillType.BACK_BILL.getValue()
                || billType == Constants.BillType.PURCHASE_ORDER.getValue()
                ) {
        } else {
            hideBarcodePicNo();
            return;
        }

        showBarcodePicNo();

        return;
    }

    private void initBarCodeType() {
		// Same nine bill types as initBarcodePicNo. Within them, the barcode type choice shows
		// only while at least one barcode switch is on; clickSwitch calls this again so the
		// section follows the switches.
		if (billType == Constants.BillType.NORMAL.getValue()
				|| billType == Constants.BillType.REJECTED.getValue()
				|| billType == Constants.BillType.ORDER.getValue()
				|| billType == Constants.BillType.REJECTED_ORDER.getValue()
				|| billType == Constants.BillType.MOVE.getValue()
				|| billType == Constants.BillType.PRE_ORDER.getValue()
				|| billType == Constants.BillType.LOAN_BILL.getValue()
				|| billType == Constants.BillType.BACK_BILL.getValue()
				|| billType == Constants.BillType.PURCHASE_ORDER.getValue()
		) {

			// 设置如果没选中，则隐藏
			if (ckPrintBarcodePic.isChecked() || ckPrintBarcodeNo.isChecked()) {
			} else {
				hideBarcodeType();
				return;
			}
		} else {
			hideBarcodeType();
			return;
		}

		showBarcodeType();
	}

    private void showBarcodePicNo() {
		llPrintOption.setVisibility(View.VISIBLE);
    }

    private void hideBarcodePicNo() {
		llPrintOption.setVisibility(View.GONE);
    }

    private void showBarcodeType() {
		llSelectBarcode.setVisibility(View.VISIBLE);
		// A stored "BARCODE_CURRENT" checks rbBarcode; any other stored value checks
		// rbBaseBarcode. setChecked fires selectBarcode or selectBaseBarcode, which unchecks the
		// other button and stores the same value again.
		String barcodeType = CommonService.getLocal("PRINT_BARCODE_TYPE");
		if(barcodeType.equals("BARCODE_CURRENT")){
			rbBarcode.setChecked(true);
		}else{
			rbBaseBarcode.setChecked(true);
		}
    }

    private void hideBarcodeType() {
		llSelectBarcode.setVisibility(View.GONE);
    }

	/**
	 * Set to the current time on each touch or click of either barcode switch.
	 */
	long tmStart = 0l;

	@OnTouch({R.id.ckPrintBarcodePic, R.id.ckPrintBarcodeNo})
	public boolean onCheckTouched() {

		tmStart = System.currentTimeMillis();
		// Returning false leaves the touch unconsumed, so the switch still toggles.
		return false;
	}

	@OnClick({R.id.ckPrintBarcodePic, R.id.ckPrintBarcodeNo})
	public void onCheckClick() {

		tmStart = System.currentTimeMillis();
	}

	@OnCheckedChanged({R.id.ckPrintBarcodePic, R.id.ckPrintBarcodeNo})
	public void clickSwitch() {
		if (m_bIgnoreSwitch) {
			// 初始化时设置的状态，忽略这次switch
			return;
		}
		// Both switches are saved on every change as "1" or "0", the same form initView reads.
		String print_pic = "0";
		if (ckPrintBarcodePic.isChecked()) {
			print_pic = "1";
		}
		SharedPreferenceUtil.putString(this, "print_bar_pic", print_pic);

		String print_no = "0";
		if (ckPrintBarcodeNo.isChecked()) {
			print_no = "1";
		}
		SharedPreferenceUtil.putString(this, "print_bar_no", print_no);

		// Shows or hides the barcode type choice to match the new switch states.
		initBarCodeType();
	}

	@OnCheckedChanged(R.id.rb_baseBarcode)
	public void selectBaseBarcode() {
    	// The two radio buttons uncheck each other here. Acting only when checked stops the
    	// unchecked callback from overwriting the choice: tapping rbBarcode unchecks
    	// rbBaseBarcode, whose callback then sees false and does nothing.
    	if(rbBaseBarcode.isChecked()){
			rbBarcode.setChecked(false);
			CommonService.putLocal("PRINT_BARCODE_TYPE","BARCODE_BASE");
		}
	}

	@OnCheckedChanged(R.id.rb_barcode)
	public void selectBarcode() {
		if(rbBarcode.isChecked()){
			rbBaseBarcode.setChecked(false);
			CommonService.putLocal("PRINT_BARCODE_TYPE","BARCODE_CURRENT");
		}
	}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.navbar_back_btn:
    		// The printer service is stopped before the screen closes; the slide-right transition
    		// is applied after finish.
    		mService.stop();
            finish();
        	overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            break;
        }

    }

	class ClickEvent implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v == btnSearch) {
			} else if (v == btnSend) {
				// Switch states are read at send time, so launchPrint sees the latest values,
				// including those of hidden switches.
				m_bPrintBarcodePic = ckPrintBarcodePic.isChecked();
				m_bPrintBarcodeNo = ckPrintBarcodeNo.isChecked();
				m_bPrintMultiProds = mSwitchPrintMulitProd.isChecked();
				m_bPrintOneTicket = mSwitchPrintOneTicket.isChecked();
				m_bPrintDHHT = ckPrintDHHT.isChecked();

				launchPrint();
			}
		}
	}


	@Override
	protected Object initCurrentObject() {
		return null;
	}

	@Override
	protected void connectSuccess() {
		super.connectSuccess();
		// Sending is possible only after the printer connection succeeds.
		btnSend.setEnabled(true);
	}

	@SuppressLint("HandlerLeak")
	public void showCollectMoneyDialog(Long consumerId, Long billId, String billNo) {

		// The collect-money dialog applies only to NORMAL bills.
		if(billType != Constants.BillType.NORMAL.getValue()){
			return;
		}

        // The Handler belongs to the calling thread; showCollectMoneyDialog is reached from
        // onCreate, so the dialog opens on the UI thread. Only message code 100 is handled; other
        // codes are ignored.
        Handler msgHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 100: {
                        JSONObject data = (JSONObject) msg.obj;
                        Log.d("查询收钱码信息 data=" + data.toString());
                        Long billId = JsonUtils.getLong(data, "billId");
                        String billNo = JsonUtils.getString(data, "billNo");

                        // consumerId and receiveAccountId default to 0 when absent from the
                        // response.
                        Long consumerId = JsonUtils.getLong(data, "consumerId", 0l);
                        String consumerName = JsonUtils.getString(data, "consumerName");

                        Long workOperId = JsonUtils.getLong(data, "workOperId");
                        String workOperName = JsonUtils.getString(data, "workOperName");

                        Long receiveAccountId = JsonUtils.getLong(data, "receiveAccountId", 0l);
                        String receiveAccountName = JsonUtils.getString(data, "receiveAccountName");

                        String qrcodeUrl = JsonUtils.getString(data, "qrcodeUrl");
                        CollectMoneyDialog collectMoneyDialog = new CollectMoneyDialog(PrintActivity.this);
                        collectMoneyDialog.params(billId, billNo, consumerId, consumerName, workOperId, workOperName, receiveAccountId
								, receiveAccountName, qrcodeUrl).callback(new CollectMoneyDialog.DialogCallback() {
                            @Override
                            public void onDialogShow() {
                                showToast("请扫描收钱码进行付款");
                            }

                            @Override
                            public void onDialogDismiss() {

                            }
                        }).show();
                    }
                    break;
                }
            }
        };

        // The result is posted to msgHandler once the request completes.
        SaleBillService.getInstance().getCollectionMoneyInfo(consumerId, billId, billNo, msgHandler);
    }
}

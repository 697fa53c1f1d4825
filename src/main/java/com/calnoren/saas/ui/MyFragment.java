/*
 * Shows the "My" tab: the user's name, company and avatar, and rows for settings, profile, promo
 * code, about page and Bluetooth printer choice. The map switch and promo rows are shown only when
 * RightManger grants the matching right. Each row opens an activity with a left-push transition.
 * Choosing a printer comes back through onActivityResult, which creates a BluetoothService; its
 * status messages reach PrintHandler and drive the progress dialog, a test print and the saved
 * printer address. Observers registered in onCreate refresh the avatar and a patch-update red dot,
 * and onDestroy clears pending handler messages and stops the service.
 */
package com.calnoren.saas.ui;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.sum.library.utils.LiveDataEventBus;
import com.calnoren.common.utils.LiveDataEventHelper;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.base.BaseFragment;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.BluetoothPrint;
import com.calnoren.saas.commons.BluetoothService;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.PrintDataBuildUtils;
import com.calnoren.saas.commons.PrintSettingManager;
import com.calnoren.saas.commons.SharedPreferenceUtil;
import com.calnoren.saas.commons.helper.ImageUploadHelper;
import com.calnoren.saas.commons.image.ImageHelper;
import com.calnoren.saas.mvp.setting.ShopPromoCodeActivity;
import com.calnoren.saas.right.RightManger;

import java.lang.ref.WeakReference;

/**
 * 我的
 */
public class MyFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Root view, set in onCreateView. Observers registered in onCreate can fire before it exists,
     * which is why the patch observer checks it for null.
     */
    private View view;
    private TextView tvRealName;
    private TextView tvCompanyName;
    private Switch mSwitch;
    private LinearLayout mQrLayout;
    private TextView title;
    private TextView bluetoothAddress;
    /**
     * A new instance is created for each printer choice. It is stopped after the test print and
     * again in onDestroy.
     */
    BluetoothService mService = null;


    /**
     * Resolved from the chosen MAC address. Its name sets the print line width in
     * onBluetoothConnected.
     */
    BluetoothDevice con_dev = null;
    /**
     * address holds the last chosen MAC and is written to preferences only after a connection
     * succeeds.
     */
    private String address, deviceName;
    private static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;
    private View llAboutUs;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An avatar-change event reloads the head image from the locally stored avatar.
        LiveDataEventHelper.eventAvatarChange(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                initHeadViewData();
            }
        });

        // 有补丁更新时显示红点
        LiveDataEventBus.with("patch_update", Boolean.class, true).observe(this, isUpdate -> {
            // Patch events that arrive before the view is inflated are ignored; true shows the red
            // dot and false hides it.
            if (view == null) {
                return;
            }
            if (isUpdate) {
                view.findViewById(R.id.iv_red_point).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.iv_red_point).setVisibility(View.GONE);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_my, container, false);
        // The shared navbar's right area and back button are hidden on this tab.
        view.findViewById(R.id.lay_right).setVisibility(View.GONE);
        view.findViewById(R.id.navbar_back_btn).setVisibility(View.GONE);
        initViews();
        initHeadViewData();
        return view;
    }

    /**
     * 初始化View
     */
    private void initViews() {
        title = (TextView) view.findViewById(R.id.navbar_title_text);
        title.setText(R.string.text_home_my);

        llAboutUs = view.findViewById(R.id.ll_about_us);
        llAboutUs.setOnClickListener(this);

        mSwitch = (Switch) view.findViewById(R.id.sw_disable_map);
        // 没有推送权限,就没必要去关闭地图
        if (RightManger.getInstance(mContext).isOpenAutoPush()) {
            // The map switch and its divider appear only with the auto-push right. The switch
            // defaults to on when the preference has never been written.
            view.findViewById(R.id.map_line).setVisibility(View.VISIBLE);
            view.findViewById(R.id.disale_map_layout).setVisibility(View.VISIBLE);
            mSwitch.setChecked(SharedPreferenceUtil.getBoolean(mContext, "is_opne_map_for_push", true));
        } else {
            view.findViewById(R.id.map_line).setVisibility(View.GONE);
            view.findViewById(R.id.disale_map_layout).setVisibility(View.GONE);
        }

        bluetoothAddress = (TextView) view.findViewById(R.id.tv_bluetooth_address);
        // Restores the previously saved printer address. If none is saved, the label keeps its
        // layout text.
        address = SharedPreferenceUtil.getString(mContext, "print_bluetooth_address", null);
        if (StringUtils.isNotEmpty(address)) {
            bluetoothAddress.setText(address);
        }

        view.findViewById(R.id.ll__bluetoothprint).setOnClickListener(this);
        view.findViewById(R.id.ll_acount_settings).setOnClickListener(this);
        view.findViewById(R.id.rl_head_infos).setOnClickListener(this);

        //推广码
        view.findViewById(R.id.ll_acount_qr_code).setOnClickListener(this);
        mQrLayout = (LinearLayout) view.findViewById(R.id.ll_acount_qr_code);
        // The promo-code row and its divider line are shown or hidden together.
        if (RightManger.getInstance(mContext).hasShopPromoRigt()) {
            mQrLayout.setVisibility(View.VISIBLE);
            view.findViewById(R.id.ll_acount_qr_line).setVisibility(View.VISIBLE);
        } else {
            mQrLayout.setVisibility(View.GONE);
            view.findViewById(R.id.ll_acount_qr_line).setVisibility(View.GONE);
        }

        tvRealName = (TextView) view.findViewById(R.id.text_realname);
        tvCompanyName = (TextView) view.findViewById(R.id.text_company_name);
        // Assumes AppCache already holds a user when the view is built.
        tvRealName.setText(AppCache.getInstance().getUser().getRealname());
        tvCompanyName.setText(AppCache.getInstance().getUser().getCname());

        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Each toggle is saved at once under the same key that initViews reads, so the
                // switch shows it the next time the view is built.
                SharedPreferenceUtil.putBoolean(mContext, "is_opne_map_for_push", b);
            }
        });
    }

    /**
     * Looks up the avatar view on every call, so it needs the root view to be inflated already.
     */
    private void initHeadViewData() {
        ImageView sdvUserAvatar = (ImageView) view.findViewById(R.id.headImageView);
        ImageHelper.loadAvatarImage(sdvUserAvatar, ImageUploadHelper.getLocalAvatarImage());
    }

    @Override
    public void onClick(View v) {
        // Each branch calls overridePendingTransition on mContext, so mContext must be an
        // Activity.
        switch (v.getId()) {
            case R.id.ll_acount_settings://打开设置
                startActivity(new Intent(mContext, AccountSettingsActivity.class));
                mContext.overridePendingTransition(
                        R.anim.push_left_in,
                        R.anim.push_left_out);
                break;
            case R.id.rl_head_infos://头像信息

                startActivity(new Intent(mContext, PersonInfoActivity.class));
                mContext.overridePendingTransition(
                        R.anim.push_left_in,
                        R.anim.push_left_out);
                break;
            case R.id.ll__bluetoothprint:
                Intent serverIntent = new Intent(mContext, DeviceListSearchActivity.class);
                // Only the printer row waits for a result, using request code 1, which
                // onActivityResult uses to start a connection.
                startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
                mContext.overridePendingTransition(
                        R.anim.push_left_in,
                        R.anim.push_left_out);
                break;

            case R.id.ll_acount_qr_code:
                startActivity(ShopPromoCodeActivity.getShopPromoCodeActivity(mContext));
                mContext.overridePendingTransition(
                        R.anim.push_left_in,
                        R.anim.push_left_out);
                break;

            case R.id.ll_about_us:
                startActivity(new Intent(mContext, AboutusActivity.class));
                mContext.overridePendingTransition(
                        R.anim.push_left_in,
                        R.anim.push_left_out);
                break;

            default:
                break;
        }
    }

    /**
     * 处理蓝牙设备选择结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Results for requests 1007, 1008 and 1009 are passed up to the parent and otherwise
            // ignored.
            case 1007:
            case 1008:
            case 1009:
                break;
            default:
                // The result code is checked before the request code. Any request that returns
                // BLUETOOTH_ADDRESS only refreshes the label from preferences, showing text_empty
                // when nothing is saved.
                if (resultCode == Constants.BLUETOOTH_ADDRESS) {
                    String address = SharedPreferenceUtil.getString(mContext, "print_bluetooth_address", null);
                    if (StringUtils.isEmpty(address)) {
                        bluetoothAddress.setText(R.string.text_empty);
                    } else {
                        bluetoothAddress.setText(address);
                    }
                } else if (requestCode == REQUEST_CONNECT_DEVICE) {
                    // A RESULT_OK from the device list shows the progress dialog and reads the
                    // chosen MAC from the "device_address" extra.
                    if (resultCode == Activity.RESULT_OK) {
                        showProgressDialog();
                        address = data.getExtras().getString("device_address");
                        // The new service reports to the fragment's single lazily created
                        // PrintHandler.
                        mService = new BluetoothService(mContext, getPrintHandler());
                        if (StringUtils.isNotEmpty(address)) {
                            // Cancels any attempt in progress before connecting to the device
                            // resolved from the MAC.
                            mService.cancel();
                            con_dev = mService.getDevByMac(address);
                            deviceName = con_dev.getName();
                            mService.connect(con_dev);
                            Log.i("UNIT_TEST", "开始链接蓝牙打印机：" + deviceName + "," + con_dev);
                        }
                    }
                }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the three message codes PrintHandler acts on, so none reach a destroyed fragment,
        // then releases the handler.
        if (null != mPrintHandler) {
            mPrintHandler.removeMessages(1);
            mPrintHandler.removeMessages(5);
            mPrintHandler.removeMessages(6);
        }
        mPrintHandler = null;
        if (null != mService) {
            // Stops any open connection; mService is then cleared, which makes a late
            // onBluetoothConnected return early.
            mService.stop();
        }
        mService = null;
    }

    private PrintHandler mPrintHandler;
    /**
     * Static and holding only a weak reference, so pending messages do not keep the fragment
     * alive. Messages that arrive after the fragment is collected are dropped.
     */
    private static class PrintHandler extends Handler {
        WeakReference<MyFragment> mFragmentWeakReference;

        public PrintHandler(MyFragment fragment) {
            mFragmentWeakReference = new WeakReference<MyFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            MyFragment fragment = mFragmentWeakReference.get();
            if (null == fragment) {
                return;
            } else {
                switch (msg.what) {
                    // 连接状态变化
                    case 1:
                        // For code 1, arg1 3 means connected and triggers the test print; 2 and 0
                        // or 1 are only logged, and other values are ignored.
                        switch (msg.arg1) {
                            case 3:
                                fragment.onBluetoothConnected();
                                break;
                            case 2:
                                Log.d("蓝牙调试", "正在连接.....");
                                break;
                            case 0:
                            case 1:
                                Log.d("蓝牙调试", "等待连接.....");
                                break;
                        }
                        break;
                    // Code 5 just closes the progress dialog, and code 6 reports a failed
                    // connection.
                    case 5:
                        fragment.dissmisdialog();
                        break;
                    case 6:
                        fragment.onBluetoothUnableConnect();
                        break;
                }
            }
            super.handleMessage(msg);
        }
    }

    private PrintHandler getPrintHandler() {
        // Created on first use and reused for every later printer choice.
        if (mPrintHandler == null) {
            mPrintHandler = new PrintHandler(this);
        }
        return mPrintHandler;
    }

    private void onBluetoothConnected() {
        // Does nothing if the service was already released, there is no context, or the activity
        // is finishing.
        if ((null == mService) || null == mContext || mContext.isFinishing()) {
            return;
        }
        Toast.makeText(mContext, R.string.msg_connect_successful, Toast.LENGTH_SHORT).show();
        // The address is saved and shown only now, so a failed attempt keeps the previously saved
        // printer.
        SharedPreferenceUtil.putString(mContext, "print_bluetooth_address", address);
        bluetoothAddress.setText(address);

        BluetoothPrint bluetoothPrink = new BluetoothPrint(mService);
        // Sets the line layout for this device's name before the test print.
        PrintSettingManager.getInstance().initLine(deviceName);
        // Prints a short banner between two dashed lines, then three blank lines.
        bluetoothPrink.printText("------------" + PrintDataBuildUtils.NEW_LINE);
        bluetoothPrink.printText("连接成功" + PrintDataBuildUtils.NEW_LINE);
        bluetoothPrink.printText("------------" + PrintDataBuildUtils.NEW_LINE);
        bluetoothPrink.printText(PrintDataBuildUtils.NEW_LINE + PrintDataBuildUtils.NEW_LINE + PrintDataBuildUtils.NEW_LINE);
        // The service is stopped right after the test print, so this fragment keeps no connection
        // open.
        mService.stop();
        dissmisdialog();
    }

    private void onBluetoothUnableConnect() {
        // Shows the failure toast only when a context exists; the dialog is dismissed in either
        // case.
        if (null != mContext) {
            Toast.makeText(mContext, R.string.msg_unable_to_connect_device, Toast.LENGTH_SHORT).show();
        }
        dissmisdialog();
    }

    private void dissmisdialog() {
        dismissProgressDialog();
    }

    @Override
    public String getUMEventPageName() {
        // Page name under which analytics records this tab.
        return "我的";
    }
}

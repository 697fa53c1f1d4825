/*
 * Builds the "my" tab: name, company and avatar, plus entries that depend on rights or user role
 * (map-for-push switch, promo QR code, KOP link), and links to profile, account settings and about
 * screens. Pairing a Bluetooth printer starts when the Bluetooth entry opens a device picker for a
 * result. On RESULT_OK, onActivityResult creates a BluetoothService wired to a PrintHandler and
 * connects. The handler reports back: once connected, the address is saved, a test slip is printed
 * and the service is stopped. LiveData events refresh the avatar and show or hide an update red
 * dot, and onDestroy clears pending handler messages and stops the service.
 */
package com.calnoren.saas.mvp.home.fragment;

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

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.blankj.utilcode.util.ToastUtils;
import com.sum.library.utils.LiveDataEventBus;
import com.calnoren.common.utils.LiveDataEventHelper;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.base.BaseFragment;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.BluetoothPrint;
import com.calnoren.saas.commons.BluetoothService;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.PrintDataBuildUtils;
import com.calnoren.saas.commons.PrintSettingManager;
import com.calnoren.saas.commons.SharedPreferenceUtil;
import com.calnoren.saas.commons.helper.ImageUploadHelper;
import com.calnoren.saas.commons.image.ImageHelper;
import com.calnoren.saas.mvp.home.fragment.holder.KopHelper;
import com.calnoren.saas.mvp.print.RemotePrintConfigActivity;
import com.calnoren.saas.mvp.print.RemotePrintPresenter;
import com.calnoren.saas.mvp.setting.ShopPromoCodeActivity;
import com.calnoren.saas.mvp.workcheck.WorkCheckActivity;
import com.calnoren.saas.right.RightManger;
import com.calnoren.saas.service.CommonService;
import com.calnoren.saas.ui.AboutusActivity;
import com.calnoren.saas.ui.AccountSettingsActivity;
import com.calnoren.saas.ui.DeviceListSearchActivity;
import com.calnoren.saas.ui.PersonInfoActivity;

import java.lang.ref.WeakReference;

/**
 * 我的Fragment
 */

public class MyFragment extends BaseFragment implements View.OnClickListener {

    // Intent request codes
    private static final int REQUEST_CONNECT_DEVICE = 1;// 请求连接蓝牙
    private static final int REQUEST_ENABLE_BT = 2; // 请求开启蓝牙
    /**
     * Recreated for each connection attempt in onActivityResult, and stopped both after the test
     * print and in onDestroy.
     */
    BluetoothService mService = null; // 蓝牙服务类
    BluetoothDevice con_dev = null; // 蓝牙设备类
    /**
     * deviceName and address are set when a connection starts and read by onBluetoothConnected
     * once the handler reports success. address is also preloaded from preferences in initViews.
     */
    private String deviceName; // 连接的设备名
    private String address; // 连接的设备标识
    /**
     * Created lazily by getPrintHandler and reused across connection attempts.
     */
    private PrintHandler mPrintHandler;

    private View view;
    private TextView title;
    private TextView tvRealName, tvCompanyName;

    private View llAboutUs;

    private Switch mSwitch;

    private TextView bluetoothAddress;

    private LinearLayout mQrLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LiveDataEventHelper.eventAvatarChange(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                initHeadViewData();
            }
        });
        LiveDataEventBus.with("patch_update", Boolean.class, true).observe(this, aBoolean -> {
            // init 不保证走通，有可能界面已经销毁，该方法是监听者模式，在onCreate 时注册就好了
            if (view == null) {
                return;
            }
            if (aBoolean) {
                view.findViewById(R.id.iv_red_point).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.iv_red_point).setVisibility(View.GONE);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field so the event observers registered in onCreate can reach the views, and
        // can tell from null that no view exists yet.
        view = inflater.inflate(R.layout.fragment_my, container, false);
        view.findViewById(R.id.lay_right).setVisibility(View.GONE);
        view.findViewById(R.id.navbar_back_btn).setVisibility(View.GONE);
        initViews();
        initHeadViewData();
        return view;
    }

    private void initViews() {
        title = view.findViewById(R.id.navbar_title_text);
        title.setText(R.string.text_home_my);
        llAboutUs = view.findViewById(R.id.ll_about_us);
        llAboutUs.setOnClickListener(this);

        mSwitch = view.findViewById(R.id.sw_disable_map);

        RightManger rightManger = RightManger.getInstance(mContext);
        // The map switch is shown only when auto push is open. With no stored preference it
        // defaults to checked.
        if (rightManger.isOpenAutoPush()) {
            view.findViewById(R.id.map_line).setVisibility(View.VISIBLE);
            view.findViewById(R.id.disale_map_layout).setVisibility(View.VISIBLE);
            boolean isOpenMapForPush = SharedPreferenceUtil.getBoolean(mContext, "is_opne_map_for_push", true);
            mSwitch.setChecked(isOpenMapForPush);
        } else {
            view.findViewById(R.id.map_line).setVisibility(View.GONE);
            view.findViewById(R.id.disale_map_layout).setVisibility(View.GONE);
        }

        bluetoothAddress = view.findViewById(R.id.tv_bluetooth_address);
        // Last successfully connected printer address, written by onBluetoothConnected.
        address = SharedPreferenceUtil.getString(mContext, "print_bluetooth_address", null);
        if (StringUtils.isNotEmpty(address)) {
            bluetoothAddress.setText(address);
        }

        view.findViewById(R.id.ll__bluetoothprint).setOnClickListener(this);
        view.findViewById(R.id.ll_acount_settings).setOnClickListener(this);
        view.findViewById(R.id.rl_head_infos).setOnClickListener(this);
        view.findViewById(R.id.ll_acount_qr_code).setOnClickListener(this);
        mQrLayout = view.findViewById(R.id.ll_acount_qr_code);
        RightManger right = RightManger.getInstance(mContext);

        if (right.hasShopPromoRigt()) {
            mQrLayout.setVisibility(View.VISIBLE);
            view.findViewById(R.id.ll_acount_qr_line).setVisibility(View.VISIBLE);
        } else {
            mQrLayout.setVisibility(View.GONE);
            view.findViewById(R.id.ll_acount_qr_line).setVisibility(View.GONE);
        }


        tvRealName = view.findViewById(R.id.text_realname);
        tvCompanyName = view.findViewById(R.id.text_company_name);

        tvRealName.setText(AppCache.getInstance().getUser().getRealname());
        tvCompanyName.setText(AppCache.getInstance().getUser().getCname());

        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Every toggle is written straight to preferences; there is no save step.
                SharedPreferenceUtil.putBoolean(mContext, "is_opne_map_for_push", b);
            }
        });

        // Its text is filled in onResume rather than here, so it is re-read each time the fragment
        // resumes.
        tv_remote_name = view.findViewById(R.id.tv_remote_name);
        view.findViewById(R.id.ll_remote).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CommonService.isOpenRemotePrint()) {
                    RemotePrintConfigActivity.start(getActivity());
                } else {
                    ToastUtils.showShort("未开启远程打印功能");
                }
            }
        });

        View kopView = view.findViewById(R.id.ll_kop);
        // The KOP entry is visible and clickable only for a boss user.
        if (AppCache.getInstance().getUser().isBoss()) {
            kopView.setVisibility(View.VISIBLE);
            kopView.setOnClickListener(v -> jumpKOP());
        } else {
            kopView.setVisibility(View.GONE);
        }

    }

    private void jumpKOP() {
        String url = KopHelper.getKopUrl();
        WorkCheckActivity.openUrl(getActivity(), url, "KOP");
    }

    private void initHeadViewData() {
        ImageView imageView = (ImageView) view.findViewById(R.id.headImageView);
        ImageHelper.loadAvatarImage(imageView, ImageUploadHelper.getLocalAvatarImage());
    }

    private TextView tv_remote_name;

    @Override
    public void onResume() {
        super.onResume();
        // Null until onCreateView has run initViews.
        if (tv_remote_name != null) {
            String name = RemotePrintPresenter.getRemoteDeviceName();
            if (StringUtils.isEmpty(name)) {
                tv_remote_name.setText(R.string.text_empty);
            } else {
                tv_remote_name.setText(name);
            }
        }

    }

    @Override
    public void onClick(View view) {
        // Each navigation target uses the same slide-in transition, applied on the host activity
        // right after starting it.
        switch (view.getId()) {
            case R.id.rl_head_infos:
                startActivity(new Intent(mContext, PersonInfoActivity.class));
                mContext.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.ll_about_us:
                startActivity(new Intent(mContext, AboutusActivity.class));
                mContext.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.ll_acount_settings:
                startActivity(new Intent(mContext, AccountSettingsActivity.class));
                mContext.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.ll__bluetoothprint:
                Intent serverIntent = new Intent(mContext,
                        DeviceListSearchActivity.class);
                // The only entry started for a result; the chosen device address comes back
                // through onActivityResult.
                startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
                mContext.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;

            case R.id.ll_acount_qr_code:
                startActivity(ShopPromoCodeActivity.getShopPromoCodeActivity(mContext));
                mContext.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 1007 to 1009 are ignored outright; every other code goes to the default
        // branch.
        switch (requestCode) {
            case 1009: // 返回销售主页
            case 1008: // 销售订单详情返回
            case 1007:
                break;
            default:
                // The result code is checked before the request code. Any request returning 1013
                // re-reads the saved address and shows it, or the empty text when none is stored.
                if (resultCode == 1013) {
                    String address = SharedPreferenceUtil.getString(mContext, "print_bluetooth_address", null);
                    if (StringUtils.isEmpty(address)) {
                        bluetoothAddress.setText(R.string.text_empty);
                    } else {
                        bluetoothAddress.setText(address);
                    }
                } else if (requestCode == REQUEST_CONNECT_DEVICE && resultCode == Activity.RESULT_OK) {
                    // The progress dialog opened here is closed by onBluetoothConnected, or
                    // through handler messages 5 and 6.
                    showProgressDialog();
                    Bundle extras = data.getExtras();
                    address = extras.getString("device_address");
                    // 获得蓝牙连接服务
                    mService = new BluetoothService(mContext,
                            getPrintHandler());

                    if (StringUtils.isNotEmpty(address)) {
                        mService.cancel();
                        // The device is resolved from its MAC address, and its name is kept for
                        // the print-line setup after connecting.
                        con_dev = mService.getDevByMac(address);
                        deviceName = con_dev.getName();
                        mService.connect(con_dev);
                        Log.i("UNIT_TEST", "开始链接蓝牙打印机：" + deviceName + "," + con_dev);
                    }
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued messages of the three kinds handleMessage acts on, so no pending callback
        // reaches the destroyed fragment.
        if (mPrintHandler != null) {
            mPrintHandler.removeMessages(1);
            mPrintHandler.removeMessages(5);
            mPrintHandler.removeMessages(6);
        }
        mPrintHandler = null;

        if (mService != null) {
            mService.stop();
        }
        mService = null;
    }

    /**
     * 获取打印handler
     */
    private PrintHandler getPrintHandler() {
        // One handler per fragment; later connection attempts reuse it.
        if (mPrintHandler == null) {
            mPrintHandler = new PrintHandler(this);
        }
        return mPrintHandler;
    }

    /**
     * 打印Handler
     */
    private static class PrintHandler extends Handler {

        /**
         * Weak so that queued messages do not keep the fragment alive; handleMessage drops any
         * message once the fragment is collected.
         */
        WeakReference<MyFragment> mFragmentWeakReference;

        public PrintHandler(MyFragment myFragment) {
            mFragmentWeakReference = new WeakReference<>(myFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            MyFragment myFragment = mFragmentWeakReference.get();
            if (myFragment == null)
                return;
            // For what 1, only arg1 3 does anything, calling onBluetoothConnected; arg1 2, 1 and 0
            // are only logged. For what 6, a toast is shown and the dialog closed; for what 5, the
            // dialog is only closed.
            switch (msg.what) {
                case 1: // 连接状态变化
                    switch (msg.arg1) {
                        case 3:
                            myFragment.onBluetoothConnected();
                            break;
                        case 2:
                            Log.d("蓝牙调试", "正在连接.....");
                            break;
                        case 1:
                        case 0:
                            Log.d("蓝牙调试", "等待连接.....");
                            break;
                    }
                    break;
                case 6: // 无法连接设备
                    myFragment.onBluetoothUnableConnect();
                    break;
                case 5:
                    myFragment.dissmisdialog();
                    break;
            }

            super.handleMessage(msg);
        }
    }

    /**
     * 蓝牙连接成功
     */
    private void onBluetoothConnected() {
        // Skips the test print if onDestroy already cleared the service or the host activity is
        // finishing.
        if (mService == null) return;
        if (mContext == null || mContext.isFinishing()) return;
        showToast(R.string.msg_connect_successful);
        // The address is saved before printing, so it persists even if the test print goes wrong.
        SharedPreferenceUtil.putString(mContext, "print_bluetooth_address", address);
        bluetoothAddress.setText(address);
        // The test slip is a dashed line, the success text, another dashed line, then three blank
        // lines.
        final BluetoothPrint print = new BluetoothPrint(mService);
        PrintSettingManager.getInstance().initLine(deviceName);
        print.printText("------------" + PrintDataBuildUtils.NEW_LINE);
        print.printText("连接成功" + PrintDataBuildUtils.NEW_LINE);
        print.printText("------------" + PrintDataBuildUtils.NEW_LINE);
        print.printText(PrintDataBuildUtils.NEW_LINE + PrintDataBuildUtils.NEW_LINE + PrintDataBuildUtils.NEW_LINE);
        // The connection is closed as soon as the test slip has been written; no connection stays
        // open after pairing.
        mService.stop();
        dissmisdialog();

        Log.d("蓝牙调试", "连接成功，蓝牙打印测试内容结束");
    }

    /**
     * 蓝牙连接失败
     */
    private void onBluetoothUnableConnect() {
        // The toast needs a context, but the dialog is dismissed in every case.
        if (mContext != null)
            showToast(R.string.msg_unable_to_connect_device);
        dissmisdialog();
    }

    private void dissmisdialog() {
        dismissProgressDialog();
    }

    @Override
    public String getUMEventPageName() {
        return "我的";
    }
}

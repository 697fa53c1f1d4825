/*
 * Lets the user scan for Bluetooth devices, pick one as the print target, and set print options
 * kept in shared preferences. One BroadcastReceiver fills tempList, the list behind the device
 * adapter, from discovery broadcasts and updates the scan button's label. Tapping an entry parses
 * the name and address out of its text, saves a paper width and finishes with the address under
 * EXTRA_DEVICE_ADDRESS. The print switch, where checked means auto print is on, gates scanning,
 * the width buttons and the slow-print switch, and its inverse is mirrored into AppCache.
 */
package com.calnoren.saas.ui;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.blankj.utilcode.util.ToastUtils;
import com.sum.library.view.sheet.DialogChooseView;
import com.calnoren.common.utils.GpsUtils;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.MainApplication;
import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.BuleToothDeviceAdaptor;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.BluetoothService;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.DialogUtils;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.PrintSettingManager;
import com.calnoren.saas.commons.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class DeviceListSearchActivity extends BaseActivity {

    @BindView(R.id.navbar_back_btn)
    View backUp;

    /**
     * Created in onCreate and nulled in onDestroy; every discovery start, cancel and state check
     * goes through it.
     */
    BluetoothService mService = null;

    private static final int REQUEST_CONNECT_DEVICE = 1;
    /**
     * Request code for the enable-Bluetooth prompt started from onStart.
     */
    private static final int REQUEST_ENABLE_BT = 2;
    /**
     * Request code matched in onRequestPermissionsResult for the location and phone permissions.
     */
    private static final int REQUEST_FINE_LOCATION = 0;

    private BuleToothDeviceAdaptor mPairedDevicesArrayAdapter;
    /**
     * Each entry has the form name + "\n" + address + five "\r" + a paired or unpaired label. The
     * receiver appends, clearAdapter empties, and the item click reads an entry by position, so
     * the adapter is notified after each change.
     */
    private List<String> tempList;

    private DiscoveryStatus discoveryStatus = DiscoveryStatus.FINISHED;
    @BindView(R.id.button_scan)
    Button scanButton;

    @BindView(R.id.rb_76style)
    RadioButton rb76;
    @BindView(R.id.rb_58style)
    RadioButton rb58;
    @BindView(R.id.rb_80style)
    RadioButton rb80;

    @BindView(R.id.sw_disable_print)
    Switch swDisablePrint;
    @BindView(R.id.sw_print_slow)
    Switch swSlowPrint;

    @BindView(R.id.ll_printstyle)
    LinearLayout llPrintstyle;

    @BindView(R.id.rb_code_group)
    RadioGroup rb_code_group;

    /**
     * Also runs when initSwitchPrint changes the switch with setChecked. Turning on restores the
     * slow-print switch from printslowstate. initPrintStyle then shows or hides the width row, and
     * hiding also deletes DeviceName. doSwitchPrint then starts or stops scanning.
     */
    @OnCheckedChanged(R.id.sw_disable_print)
    public void switchPrint() {
        if (!swDisablePrint.isChecked()) {
            swSlowPrint.setVisibility(View.GONE);
        } else {
            swSlowPrint.setVisibility(View.VISIBLE);
            boolean slowState = SharedPreferenceUtil.getBoolean(this, "printslowstate", false);
            swSlowPrint.setChecked(slowState);
        }
        initPrintStyle();
        doSwitchPrint();
    }

    /**
     * The three width buttons keep each other exclusive by hand: whichever becomes checked
     * unchecks the other two and commits its DeviceName value. The unchecks fire the other two
     * handlers, which do nothing because their button is no longer checked.
     */
    @OnCheckedChanged(R.id.rb_58style)
    public void check58Style() {
        if (rb58.isChecked()) {
            rb80.setChecked(false);
            rb76.setChecked(false);
            SharedPreferenceUtil.putStringByCommit(MainApplication.getContext(),
                    "DeviceName",
                    PrintSettingManager.DeviceName.USER58.getValue());
        }
    }

    @OnCheckedChanged(R.id.rb_80style)
    public void check80Style() {
        if (rb80.isChecked()) {
            rb58.setChecked(false);
            rb76.setChecked(false);
            SharedPreferenceUtil.putStringByCommit(MainApplication.getContext(),
                    "DeviceName",
                    PrintSettingManager.DeviceName.USER80.getValue());
        }
    }

    @OnCheckedChanged(R.id.rb_76style)
    public void check76Style() {
        if (rb76.isChecked()) {
            rb58.setChecked(false);
            rb80.setChecked(false);
            SharedPreferenceUtil.putStringByCommit(MainApplication.getContext(),
                    "DeviceName",
                    PrintSettingManager.DeviceName.USER76.getValue());
        }
    }

    /**
     * Scan-button states passed to setScanButton, which compares them by identity; their int
     * values are not read in this class.
     */
    private enum DiscoveryStatus {
        DISCOVERING(0),
        CANCLING(1),
        FINISHED(2);

        private final int value;

        DiscoveryStatus(int value) {
            this.value = value;
        }

        public final int getValue() {
            return this.value;
        }
    }

    /**
     * Key in the result intent under which the chosen device's address is returned.
     */
    public static final String EXTRA_DEVICE_ADDRESS = "device_address";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setmNameForMobclickAgent("蓝牙扫描");
        this.setContentView(R.layout.activity_device_list_search);
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        this.mService = new BluetoothService(this, null);

        backUp.setVisibility(View.VISIBLE);
        this.setNavTitle(R.string.text_bluetooth_print);

        mayRequestLocation();

        // 0 is RESULT_CANCELED; it holds until finishthis or an item click replaces the result.
        this.setResult(0);

        tempList = new ArrayList<>(); //蓝牙设备列表数据
        mPairedDevicesArrayAdapter = new BuleToothDeviceAdaptor(this, tempList);

        ListView pairedlist1 = (ListView) this.findViewById(R.id.paired_devices);
        pairedlist1.setAdapter(mPairedDevicesArrayAdapter);
        // 选择设备连接
        pairedlist1.setOnItemClickListener(mDeviceClickListener);

        // 注册广播
        registerBroadcast();
        // Runs after the receiver is registered, so results from a scan that the switch handler
        // may start here are caught.
        initSwitchPrint();
        scanButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View paramView) {
                // The scan label means idle, so a tap starts a fresh scan; with the stop label
                // shown, a tap cancels instead.
                if (isScanning()) {
                    doDiscovery();
                    setScanButton(DiscoveryStatus.DISCOVERING);
                } else {
                    boolean wasDiscovering = mService.isDiscovering();
                    doCancleDiscovery();
                    // While a scan runs, the button keeps the stop label and stays disabled until
                    // ACTION_DISCOVERY_FINISHED resets it in doFinishDiscovery; otherwise it
                    // resets at once.
                    setScanButton(wasDiscovering ? DiscoveryStatus.CANCLING : DiscoveryStatus.FINISHED);
                }
            }
        });

        // Stored GBK and Unicode select their own buttons; any other value, including UTF-8,
        // selects the UTF-8 button, and a missing key counts as GBK.
        String printCodeStyle = SharedPreferenceUtil.getString(DeviceListSearchActivity.this, "print_code_style", "GBK");
        if ("GBK".equals(printCodeStyle)) {
            rb_code_group.check(R.id.rb_code_gbk);
        } else if ("Unicode".equals(printCodeStyle)) {
            rb_code_group.check(R.id.rb_code_unicode);
        } else {
            rb_code_group.check(R.id.rb_code_utf8);
        }
        // Attached after the initial check() so that restoring the saved choice does not write it
        // back; the else branch covers the Unicode button.
        rb_code_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_code_gbk) {
                    SharedPreferenceUtil.putStringByCommit(mContext, "print_code_style", "GBK");
                } else if (checkedId == R.id.rb_code_utf8) {
                    SharedPreferenceUtil.putStringByCommit(mContext, "print_code_style", "UTF-8");
                } else {
                    SharedPreferenceUtil.putStringByCommit(mContext, "print_code_style", "Unicode");
                }
            }
        });
    }

    /**
     * The same receiver is registered once per action; unregisterReceiver in onDestroy removes all
     * three registrations together.
     */
    private void registerBroadcast() {
        // 注册已找到设备广播
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        this.registerReceiver(mReceiver, filter);

        // 注册扫描开始广播
        filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        this.registerReceiver(mReceiver, filter);

        //注册扫描结束广播
        filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        this.registerReceiver(mReceiver, filter);
    }

    /**
     * True when the button shows the scan label, which setScanButton uses only for the FINISHED
     * state, so the click handler reads it as no scan running.
     */
    private boolean isScanning() {
        return scanButton.getText().toString().equals(getString(R.string.button_scan));
    }

    //android23蓝牙连接权限
    private void mayRequestLocation() {
        // Runtime permissions apply only from API 23; if any of the three is missing, all three
        // are requested together and the answer arrives in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int coarseLocation = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
            int access = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
            int readIME = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
            if (coarseLocation != PackageManager.PERMISSION_GRANTED ||
                    access != PackageManager.PERMISSION_GRANTED ||
                    readIME != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION);
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE}, REQUEST_FINE_LOCATION);
            }
        }
    }

    private void checkGpsIsOpen() {
        // The prompt appears only from API 29 when GPS is off; the positive button opens GPS
        // settings through GpsUtils, and the negative one shows a long toast warning that devices
        // may not be found.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (!GpsUtils.isOpenGsp(this)) {
                new DialogChooseView()
                        .setCancel(false)
                        .setMessage("蓝牙搜索需要打开GPS功能，是否马上设置？")
                        .setPos("设置").setPosListener((v) -> GpsUtils.openGsp(DeviceListSearchActivity.this))
                        .setNeg("取消").setNegListener((v) -> ToastUtils.showLong("GPS未开启,可能搜索不到蓝牙设备"))
                        .showFast(DeviceListSearchActivity.this);
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any denied item in this request shows the no-permission dialog; other request codes are
        // ignored.
        if (requestCode == REQUEST_FINE_LOCATION) {
            if (!hasAllGrand(permissions, grantResults)) {
                DialogUtils.showNoPermissionDialog(this, permissions, grantResults);
            }
        }
    }

    /**
     * Walks both arrays up to the shorter length. With empty arrays, as when the request is
     * interrupted, the loop never runs and it returns true, so no dialog is shown.
     */
    private boolean hasAllGrand(String[] permissions, int[] grantResults) {
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            int grantResult = grantResults[i];
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Prompts on every start while Bluetooth is off; onActivityResult only passes the answer
        // to super.
        if (!this.mService.isBTopen()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            this.startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Logs the saved width, or no_type when DeviceName has been removed.
        Log.i("用户蓝牙打印配置宽度：" + SharedPreferenceUtil.getString(MainApplication.getContext(), "DeviceName", "no_type"));

        // Stops any scan before the receiver is unregistered and the service reference dropped.
        if (mService != null) {
            mService.cancelDiscovery();
        }
        mService = null;
        this.unregisterReceiver(mReceiver);
    }

    private void doDiscovery() {
        // Cancelling first lets startDiscovery begin a new scan, and clearing removes rows from
        // the previous one.
        if (mService.isDiscovering()) {
            mService.cancelDiscovery();
        }
        clearAdapter();
        mService.startDiscovery();
    }

    private void clearAdapter() {
        if (tempList != null && mPairedDevicesArrayAdapter != null) {
            tempList.clear();
            // Notifying after the clear makes the ListView drop its rows instead of showing stale
            // entries.
            mPairedDevicesArrayAdapter.notifyDataSetChanged();
        }
    }

    private void doCancleDiscovery() {
        mService.cancelDiscovery();
    }

    private void doFinishDiscovery() {
        setScanButton(DiscoveryStatus.FINISHED);
    }

    /**
     * CANCLING shows the stop label disabled until ACTION_DISCOVERY_FINISHED arrives. DISCOVERING
     * shows the stop label enabled. FINISHED shows the scan label, enabled only while the print
     * switch is on, so a scan cannot start with printing off.
     */
    private void setScanButton(DiscoveryStatus discoveryStatus) {
        if (discoveryStatus == DiscoveryStatus.CANCLING) {
            setScanButtonStatus(getString(R.string.btnstop), false);
        } else if (discoveryStatus == DiscoveryStatus.DISCOVERING) {
            setScanButtonStatus(getString(R.string.btnstop), true);
        } else if (discoveryStatus == DiscoveryStatus.FINISHED) {
            if (swDisablePrint.isChecked()) {
                setScanButtonStatus(getString(R.string.button_scan), true);
            } else {
                setScanButtonStatus(getString(R.string.button_scan), false);
            }
        }
    }

    private void setScanButtonStatus(String buttonText, boolean buttonStatus) {
        scanButton.setText(buttonText);
        scanButton.setEnabled(buttonStatus);
    }

    /**
     * Uses the text before the first "\n", the device name, as the lookup key: for "P1\n..." the
     * key is "P1". The returned type maps 0 or 1 to USER58, 2 or 3 to USER80, and anything else to
     * USER76. The text must contain "\n", as every entry built by the receiver does.
     */
    private void setDeviceName(String string) {
        if (StringUtils.isNotEmpty(string)) {
            String deviceNameIndicateStr = string.substring(0, string.indexOf("\n"));
            int deviceType = PrintSettingManager.getInstance().getPrintTypeOnPaired(deviceNameIndicateStr);
            switch (deviceType) {
                case 0:
                case 1:
                    SharedPreferenceUtil.putStringByCommit(this, "DeviceName",
                            PrintSettingManager.DeviceName.USER58.getValue());
                    break;
                case 2:
                case 3:
                    SharedPreferenceUtil.putStringByCommit(this, "DeviceName",
                            PrintSettingManager.DeviceName.USER80.getValue());
                    break;
                default:
                    SharedPreferenceUtil.putStringByCommit(this, "DeviceName",
                            PrintSettingManager.DeviceName.USER76.getValue());
                    break;
            }
        }
    }

    private AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> av, View v, int arg2, long arg3) {
            // Stops scanning first, since every path below except the placeholder row finishes the
            // screen.
            mService.cancelDiscovery();

            String info = tempList.get(arg2);
            String address = info;
            if (StringUtils.isNotEmpty(info)) {
                // The no-devices placeholder row returns without choosing a device or finishing.
                if (info.equals(getString(R.string.text_none_paired))) return;
                // The address sits between the first "\n" and the first "\r" of an entry built by
                // the receiver.
                address = info.substring(info.indexOf("\n") + 1, info.indexOf("\r"));
            }
            // A colon-separated Bluetooth address is six two-digit pairs plus five colons, 17
            // characters; any other length, including an empty entry, is returned as an empty
            // address.
            address = address.length() != 17 ? "" : address;

            // Saves the width for this device, then refreshes the radio buttons from that saved
            // value before returning.
            setDeviceName(tempList.get(arg2));
            initPrintStyle();

            // Create the result Intent and include the MAC address
            Intent intent = new Intent();
            intent.putExtra(EXTRA_DEVICE_ADDRESS, address);
            Log.d("UNIT_TEST", "点击蓝牙连接地址:" + address);

            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    };

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device == null) {
                    return;
                }
                // Nameless devices are skipped, so only named devices are listed.
                String deviceName = device.getName();
                if (TextUtils.isEmpty(deviceName)) {
                    return;
                }

                String temp = "";
                // The trailing label records the bond state. Duplicates are found by comparing the
                // whole string, so a device reported once bonded and once unbonded gets two rows.
                if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                    temp = deviceName + "\n" + device.getAddress() + "\r\r\r\r\r" + getString(R.string.msg_pared);
                } else {
                    temp = deviceName + "\n" + device.getAddress() + "\r\r\r\r\r" + getString(R.string.msg_not_pared);
                }
                if (!tempList.contains(temp)) {
                    tempList.add(temp);
                }
                mPairedDevicesArrayAdapter.notifyDataSetChanged();
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(
                    action)) {
                // Any discovery start, including one this button did not begin, shows the stop
                // label enabled.
                setScanButtonStatus(getString(R.string.btnstop), true);
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(
                    action)) {
                doFinishDiscovery();
            }
        }
    };

    @Override
    public void onBackPressed() {
        finishthis();
    }

    @OnClick(R.id.navbar_back_btn)
    public void backUp() {
        finishthis();
    }

    private void finishthis() {
        // Both back paths return Constants.BLUETOOTH_ADDRESS with an empty intent, replacing the
        // cancelled result set in onCreate.
        setResult(Constants.BLUETOOTH_ADDRESS, new Intent());
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    private void initSwitchPrint() {
        // An unchecked switch means auto print is disabled in AppCache. setChecked fires
        // switchPrint only if it changes the switch's state, which then also starts or cancels
        // discovery; either way the scan button's enabled state is set here directly.
        if (AppCache.isDisableAutoPrint()) {
            swDisablePrint.setChecked(false);
            swSlowPrint.setVisibility(View.GONE);
            scanButton.setEnabled(false);
        } else {
            swDisablePrint.setChecked(true);
            swSlowPrint.setVisibility(View.VISIBLE);
            boolean slowState = SharedPreferenceUtil.getBoolean(this, "printslowstate", false);
            swSlowPrint.setChecked(slowState);
            scanButton.setEnabled(true);
        }
        initPrintStyle();
    }

    private void doSwitchPrint() {
        // With the switch on, this checks GPS where needed and starts a scan. With it off, it
        // disables the scan button, stops the scan, empties the list and blanks
        // print_bluetooth_address.
        if (swDisablePrint.isChecked()) {
            checkGpsIsOpen();
            doDiscovery();
        } else {
            setScanButtonStatus(getString(R.string.button_scan), false);
            doCancleDiscovery();
            clearAdapter();

            SharedPreferenceUtil.putString(this, "print_bluetooth_address", "");
        }
        // AppCache keeps the inverse of the switch, which initSwitchPrint reads on the next open.
        AppCache.setDisableAutoPrint(!swDisablePrint.isChecked());

    }

    public void initPrintStyle() {
        // Reads DeviceName, using USER58 when it is absent, and checks the matching button;
        // unknown values fall to USER76. Checking fires that button's handler, which commits the
        // same value and unchecks the other two.
        if (swDisablePrint.isChecked()) {
            llPrintstyle.setVisibility(View.VISIBLE);
            String string = SharedPreferenceUtil.getString(MainApplication.getContext(), "DeviceName",
                    PrintSettingManager.DeviceName.USER58.getValue());
            if (string.equals(PrintSettingManager.DeviceName.USER80.getValue())) {
                rb80.setChecked(true);
            } else if (string.equals(PrintSettingManager.DeviceName.USER58.getValue())) {
                rb58.setChecked(true);
            } else {
                rb76.setChecked(true);
            }
        } else {
            disablePrintStyle();
        }
    }

    private void disablePrintStyle() {
        // Deleting DeviceName means the next initPrintStyle falls back to USER58.
        llPrintstyle.setVisibility(View.GONE);
        SharedPreferenceUtil.removeByCommit(MainApplication.getContext(), "DeviceName");
    }

    @OnCheckedChanged(R.id.sw_print_slow)
    public void clickPrintSlow() {
        // Also runs when switchPrint or initSwitchPrint change this switch through setChecked, and
        // it then writes back the value just read.
        SharedPreferenceUtil.putBoolean(this, "printslowstate", swSlowPrint.isChecked());
    }
}

/*
 * Drives printing of text rows to a Bluetooth printer for an activity; subclasses supply the rows
 * through getPrintData, and the class adds shared helpers for salesman and bill-state text.
 * startPrint checks Bluetooth and reads the saved printer address, then either asks to enable
 * Bluetooth or connects. The main-thread handler calls connectSuccess when BluetoothService
 * reports state 3, which re-enters startPrint and reaches launchPrint. launchPrint prints copies
 * on a background thread through BluetoothPrint and posts messages 17 and 18 back to the handler
 * for the progress dialog and the finish listener. initBluePrint picks the formatting command
 * strings from the device name held by PrintSettingManager.
 */
package com.calnoren.saas.commons;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.MainApplication;
import com.calnoren.saas.R;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.mvp.PrintInterface;
import com.calnoren.saas.pojo.User;

import java.util.List;

public abstract class AbsPrintManager implements PrintInterface {

    private static final String TAG = "AbsPrintManager";
    private static final int REQUEST_CONNECT_DEVICE = 1;

    public static float SPACE_CHAR_RATE = 1.0f;
    protected BaseActivity mActivity;
    /**
     * Printer MAC address. It stays null until startPrint loads it from the shared preference
     * print_bluetooth_address, so the address branch in initBluePrint is skipped while the object
     * is being constructed.
     */
    protected String address;

    /**
     * stop() sets this to null, and every later startPrint then ends at the not-available toast.
     */
    protected BluetoothService mService = null;
    protected BluetoothDevice con_dev = null;

    /**
     * Refreshed from PrintSettingManager.getInstance() in initBluePrint and in connectSuccess.
     */
    protected PrintSettingManager printManager;
    /**
     * Formatting control strings exposed through the getters below. They are null until
     * initBluePrint assigns them, and empty after clearCmd, so appending one to a row then adds no
     * characters.
     */
    private String m_cmdBigFont;
    private String m_cmdNormalFont;
    private String m_cmdLeftAlign;
    private String m_cmdRightAlign;
    private String m_cmdMiddleAlign;
    private String m_cmdUnderLine;
    private String m_cmdMoUnderLine;
    private String m_cmdBold;
    private String m_cmdMoBold;

    /**
     * Name of the connected device, read from con_dev once an address is known. The command choice
     * in initBluePrint uses a separate name taken from PrintSettingManager.
     */
    protected String deviceName;

    /**
     * m_bPrintBarcodePic lengthens the slow-mode pause in printRows from 2500 to 5000 ms.
     */
    protected boolean m_bPrintBarcodePic = false;
    protected boolean m_bPrintBarcodeNo = false;
    protected boolean m_bPrintMultiProds = false;
    protected boolean m_bPrintOneTicket = false;

    /**
     * mHandler is a field initializer, so it already exists when initBluePrint passes it to
     * BluetoothService. canPrint must be true before the first launchPrint or nothing is printed.
     */
    public AbsPrintManager(BaseActivity activity) {
        mActivity = activity;
        canPrint = true;
        initBluePrint();
    }

    /**
     * The listener runs on the main thread for messages 18 and 5, and again when connection
     * retries run out.
     */
    public void setOnPrintFinishedListener(OnPrintFinishedListener func) {
        mPrintFinishedListener = func;
    }

    public String getM_cmdBigFont() {
        return m_cmdBigFont;
    }

    public void setM_cmdBigFont(String m_cmdBigFont) {
        this.m_cmdBigFont = m_cmdBigFont;
    }

    public String getM_cmdNormalFont() {
        return m_cmdNormalFont;
    }

    public void setM_cmdNormalFont(String m_cmdNormalFont) {
        this.m_cmdNormalFont = m_cmdNormalFont;
    }

    public String getM_cmdLeftAlign() {
        return m_cmdLeftAlign;
    }

    public void setM_cmdLeftAlign(String m_cmdLeftAlign) {
        this.m_cmdLeftAlign = m_cmdLeftAlign;
    }

    public String getM_cmdRightAlign() {
        return m_cmdRightAlign;
    }

    public void setM_cmdRightAlign(String m_cmdRightAlign) {
        this.m_cmdRightAlign = m_cmdRightAlign;
    }

    public String getM_cmdMiddleAlign() {
        return m_cmdMiddleAlign;
    }

    public void setM_cmdMiddleAlign(String m_cmdMiddleAlign) {
        this.m_cmdMiddleAlign = m_cmdMiddleAlign;
    }

    public String getM_cmdUnderLine() {
        return m_cmdUnderLine;
    }

    public void setM_cmdUnderLine(String m_cmdUnderLine) {
        this.m_cmdUnderLine = m_cmdUnderLine;
    }

    public String getM_cmdMoUnderLine() {
        return m_cmdMoUnderLine;
    }

    public void setM_cmdMoUnderLine(String m_cmdMoUnderLine) {
        this.m_cmdMoUnderLine = m_cmdMoUnderLine;
    }

    public String getM_cmdBold() {
        return m_cmdBold;
    }

    public void setM_cmdBold(String m_cmdBold) {
        this.m_cmdBold = m_cmdBold;
    }

    public String getM_cmdMoBold() {
        return m_cmdMoBold;
    }

    public void setM_cmdMoBold(String m_cmdMoBold) {
        this.m_cmdMoBold = m_cmdMoBold;
    }

    /**
     * Each command is three characters: a lead control character, a command letter, then a
     * parameter character. The three alignment commands differ only in that last character (0, 2,
     * 1), as do the underline pair and the bold pair.
     */
    private void initCmd() {

        m_cmdBigFont = Character.toString((char) 0x1D) + Character.toString('!') + Character.toString((char) 0x11);
        m_cmdNormalFont = Character.toString((char) 0x1D) + Character.toString('!') + Character.toString((char) 0x00);
        m_cmdLeftAlign = Character.toString((char) 0x1B) + Character.toString('a') + Character.toString((char) 0);
        m_cmdRightAlign = Character.toString((char) 0x1B) + Character.toString('a') + Character.toString((char) 2);
        m_cmdMiddleAlign = Character.toString((char) 0x1B) + Character.toString('a') + Character.toString((char) 1);
        m_cmdUnderLine = Character.toString((char) 0x1B) + Character.toString('-') + Character.toString((char) 2);
        m_cmdMoUnderLine = Character.toString((char) 0x1B) + Character.toString('-') + Character.toString((char) 0);
        m_cmdBold = Character.toString((char) 0x1B) + Character.toString('E') + Character.toString((char) 1);
        m_cmdMoBold = Character.toString((char) 0x1B) + Character.toString('E') + Character.toString((char) 0);
    }

    public boolean isM_bPrintBarcodePic() {
        return m_bPrintBarcodePic;
    }

    public void setM_bPrintBarcodePic(boolean m_bPrintBarcodePic) {
        this.m_bPrintBarcodePic = m_bPrintBarcodePic;
    }

    public boolean isM_bPrintBarcodeNo() {
        return m_bPrintBarcodeNo;
    }

    public void setM_bPrintBarcodeNo(boolean m_bPrintBarcodeNo) {
        this.m_bPrintBarcodeNo = m_bPrintBarcodeNo;
    }

    public boolean isM_bPrintMultiProds() {
        return m_bPrintMultiProds;
    }

    public void setM_bPrintMultiProds(boolean m_bPrintMultiProds) {
        this.m_bPrintMultiProds = m_bPrintMultiProds;
    }

    public boolean isM_bPrintOneTicket() {
        return m_bPrintOneTicket;
    }

    public void setM_bPrintOneTicket(boolean m_bPrintOneTicket) {
        this.m_bPrintOneTicket = m_bPrintOneTicket;
    }

    /**
     * Runs from the constructor and again from startPrint just before launchPrint, so the command
     * strings and line settings are re-evaluated for each print.
     */
    private void initBluePrint() {

        // 蓝牙打印接口初始化
        if (mService == null) {
            // The service is created only when absent, so later calls keep the existing
            // connection.
            mService = new BluetoothService(mActivity, mHandler);
        }
        // 获取打印设置
        printManager = PrintSettingManager.getInstance();
        // Skipped on the constructor call because address is still null at that point.
        if (StringUtils.isNotEmpty(address)) {
            con_dev = mService.getDevByMac(address);
            deviceName = con_dev.getName();
            Log.i(TAG, "printType = " + printManager.getPrintType(deviceName));
        }

        // These locals shadow the fields, so the commands are chosen from the device name stored
        // in PrintSettingManager, not from the connected device's name read above.
        PrintSettingManager printManager = PrintSettingManager.getInstance();
        String deviceName = printManager.getDeviceName();
        // With no stored name, the command fields keep their current values, which are null when
        // this runs from the constructor.
        if (deviceName != null && deviceName.length() != 0) {
            // 如果不是已支持的设备，性能和字体都用默认的，即清空指令集
            if (!printManager.isKnownDeviceName(deviceName)) {
                clearCmd();
            } else {
                // 斑马打印机清空指令集
                if (deviceName.startsWith(PrintSettingManager.DeviceName.ZBRA.getValue()) || deviceName.startsWith(PrintSettingManager.DeviceName.ZEBRA2.getValue())) {
                    clearCmd();
                }
                // 如果是已支持的设备，性能和字体用设备的配置
                else {
                    initCmd();
                }
            }
            // 初始化行
            printManager.initLine(deviceName);
        }
    }

    /**
     * Uses empty strings rather than null, because Java string concatenation would otherwise
     * insert the text "null".
     */
    private void clearCmd() {
        m_cmdBigFont = "";
        m_cmdNormalFont = "";
        m_cmdLeftAlign = "";
        m_cmdRightAlign = "";
        m_cmdMiddleAlign = "";
        m_cmdUnderLine = "";
        m_cmdMoUnderLine = "";
        m_cmdBold = "";
        m_cmdMoBold = "";
    }

    /**
     * 连接成功
     */
    protected void connectSuccess() {
        // Reached from the handler when the service reports state 3. Re-entering startPrint then
        // finds the connection up and goes on to initBluePrint and launchPrint.
        mActivity.dismissProgressDialog();
        if (mService != null) {
            con_dev = mService.getDevByMac(address);
            deviceName = con_dev.getName();
            printManager = PrintSettingManager.getInstance();
            Log.i(TAG, "printType = " + printManager.getPrintType(deviceName));

            startPrint();
        }
    }

    /**
     * Checks run in order: service present, adapter available, saved address, Bluetooth on,
     * connection state. Each early return dismisses the progress dialog so no spinner is left
     * showing.
     */
    public void startPrint() {
        if (mService == null) {
            mActivity.dismissProgressDialog();
            mActivity.showToast(R.string.msg_bluetooth_is_not_available);// 设备无蓝牙设备
            return;
        }
        if (!mService.isAvailable()) { // 蓝牙不可用
            mActivity.showToast(R.string.msg_bluetooth_is_not_available);// 设备无蓝牙设备不能打印
            mActivity.dismissProgressDialog();
            return;
        }
        // Re-read on every call, so a printer chosen in settings takes effect without rebuilding
        // this object.
        address = SharedPreferenceUtil.getSharedPreferences().getString("print_bluetooth_address", null);// 链接的蓝牙地址
        // With no saved printer, or with auto print disabled, a non-cancelable dialog appears
        // whose only button finishes the activity.
        if (StringUtils.isEmpty(address) || AppCache.isDisableAutoPrint()) {
            mActivity.dismissProgressDialog();
            AlertDialog dialog = createConnectDialog();
            dialog.show();
            // AlertDialog creates its buttons only during show(), so the colour can be set only
            // afterwards.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(mActivity, R.color.titleback));
            return;
        }

        // Ask the user to turn Bluetooth on and stop here. The result comes back to the activity
        // under request code PrintSettingManager.REQUEST_ENABLE_BT.
        if (!this.mService.isBTopen() && StringUtils.isNotEmpty(address)) {

            mActivity.dismissProgressDialog();
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            mActivity.startActivityForResult(enableIntent, PrintSettingManager.REQUEST_ENABLE_BT);
            return;
        }

        // 3: connected
        if (this.mService.getState() != 3) {
            mActivity.showProgressDialog(R.string.text_blue_wating);// 连接蓝牙打印机
            // Connecting is asynchronous: the outcome arrives as handler message 1, and printing
            // continues from connectSuccess.
            con_dev = mService.getDevByMac(address);
            mService.connect(con_dev);
            Log.d("UNIT_TEST", "PRINT" + " con_dev=" + con_dev);

        } else {
            initBluePrint();
            launchPrint();
        }

    }

    /**
     * Counts connection retries made by handler message 6. After two retries, further failures
     * show the toast instead.
     */
    private int count = 0;

    private AlertDialog createConnectDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setMessage(R.string.msg_mess_buleaddress);
        builder.setPositiveButton(R.string.text_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                mActivity.finish();
            }
        });
        builder.setCancelable(false);
        return builder.create();
    }

    /**
     * After this call the manager cannot print again, because startPrint stops at the null
     * service.
     */
    public void stop() {
        if (mService != null) {
            mService.stop();
            mService = null;
        }
    }

    protected void launchPrint() {
        // canPrint stops a second call from starting another print thread while copies are
        // running. It flips to false below and back to true after the last copy.
        if (!canPrint) {
            return;
        }
        // 开始打印
        mHandler.sendEmptyMessage(17);
        canPrint = !canPrint;
        // num is the configured copy count. With num zero no copy is printed and message 18 is
        // never posted.
        int num = AppCache.getInstance().getPrintInfo().getNum();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each copy calls getPrintData afresh because printRows clears the list it was
                // given. The one-second sleep separates the copies.
                for (int i = 0; i < num; i++) {
                    try {
                        List<String> printData = getPrintData();
                        if (printData != null && !printData.isEmpty()) {
                            PrintSettingManager.getInstance().printNullLine(printData);
                            printRows(printData);
                        }
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        // An interrupted sleep is only logged. The finally block still posts
                        // message 18 once per copy, so the dialog is dismissed and the listener
                        // notified after every copy.
                        Log.e(TAG, "error = " + e.getMessage());
                    } finally {
                        // 打印完毕
                        mHandler.sendEmptyMessage(18);
                    }
                }
                // Written from the print thread once all copies are done, which lets launchPrint
                // run again.
                canPrint = true;
            }
        }).start();
    }

    /**
     * All rows of one copy go through a single BluetoothPrint bound to the current service. Rows
     * are concatenated without separators, so each row must carry its own line ending.
     */
    private void printRows(List<String> printData) {
        if (printData != null && !printData.isEmpty()) {
            BluetoothPrint bluetoothPrint = new BluetoothPrint(mService);
            bluetoothPrint.setPrinter(0);
            // Pause in milliseconds before each slow-mode batch; it doubles when barcode pictures
            // are printed.
            long times = 2500;
            if (m_bPrintBarcodePic) {
                times = 5000;
            }
            // Without slow mode, all rows are joined and sent in one printText call after the
            // loop.
            boolean isSlow = SharedPreferenceUtil.getBoolean(mActivity, "printslowstate", false);
            int k = 1;
            StringBuffer sb = new StringBuffer();
            for (String line : printData) {
                sb.append(line);
                // k counts rows from 1. With 45 rows in slow mode, a batch of 20 goes out after
                // row 20 and another after row 40, each preceded by the pause, and rows 41 to 45
                // go in the final send.
                if (isSlow && ((k % 20) == 0)) {
                    try {
                        Thread.sleep(times);
                    } catch (InterruptedException e) {
                        Log.e(TAG, "error = " + e.getMessage());
                    }
                    bluetoothPrint.printText(sb.toString());
                    sb.delete(0, sb.length());
                }
                // Outside slow mode nothing is sent per row, so this 50 ms per row only delays the
                // final send; for example, 30 rows add 1.5 s.
                if (PrintSettingManager.getInstance().getPrintWidth() == 76) {
                    // Short pause between rows at this print width.
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        Log.e(TAG, "error = " + e.getMessage());
                    }
                }
                k++;
            }
            if (sb.length() > 0) {
                bluetoothPrint.printText(sb.toString());
            }
            // Clears the caller's list; launchPrint fetches fresh data for the next copy.
            printData.clear();
        }

    }

    /**
     * Read from the cached print settings on each call, so a change takes effect at the next
     * print.
     */
    protected boolean isPrintPhone() {
        return AppCache.getInstance().getPrintInfo().getPrintPhone();
    }

    /**
     * customerType 0 or 1 uses the given employee name and phone. Any other value, including null,
     * prints the cached user's real name, with the username in brackets when phone printing is on.
     * For example, type 1 with a name and phone printing on gives the name plus the bracketed
     * empPhone, wrapped by sale_man_print.
     */
    protected String getSaleManForPrint(String empName, String empPhone, Integer customerType) {

        Context context = MainApplication.getContext();
        User cachedUser = AppCache.getInstance().getUser();
        if (customerType == null || (customerType.intValue() != 0
                && customerType.intValue() != 1)) {
            empName = cachedUser.getRealname();
            if (isPrintPhone()) {
                empName = empName + context.getString(R.string.brackets_with_str, cachedUser.getUsername());
            }
        } else {
            if (StringUtils.isNotEmpty(empName)) {
                if (isPrintPhone()) {
                    empName = empName + context.getString(R.string.brackets_with_str, empPhone);
                }
            } else {
                // An empty name never gets a phone appended; the label is printed with an empty
                // name.
                empName = "";
            }

        }
        return context.getString(R.string.sale_man_print, empName);
    }

    /**
     * Returns an empty string for a null or unknown bill type, or when no label applies; otherwise
     * it returns the state label in parentheses. A red-reversal flag of 1 overrides everything
     * else, then an after-sale status of 1 gives audited, and only then is billState checked per
     * bill type.
     */
    protected String pubGetBillState(Integer billType, Integer billState, Integer redFlag, Integer afterSaleStatus) {
        String s = "";
        if (billType == null) {
            return s;
        }

        if (!Constants.BillType.isBillType(billType)) {
            return s;
        }
        StringBuffer sb = new StringBuffer();
        if (redFlag != null && redFlag.equals(1)) {
            sb.append("已红冲");
        } else {
            if (afterSaleStatus != null && afterSaleStatus.equals(1)) {
                sb.append("已审核");
            } else if (billState != null) {
                // For sales, order and their rejected types, the draft, audit and server-unaudited
                // states print unaudited. A submitted bill prints unaudited only when the company
                // does not auto-approve that kind. Example: NORMAL, SUBMIT, auto-approve off gives
                // (未审核); with auto-approve on it gives an empty string.
                if (billType == Constants.BillType.NORMAL.getValue() || billType == Constants.BillType.ORDER.getValue()
                        || billType == Constants.BillType.REJECTED.getValue() || billType == Constants.BillType.REJECTED_ORDER.getValue()) {
                    if (billState.equals(Constants.BillState.DRAFT.getValue()) || billState.equals(Constants.BillState.AUDIT.getValue())
                            || billState.equals(Constants.BillState.SERVER_UNAUDIT.getValue())) {
                        sb.append("未审核");
                    } else if (billState.equals(Constants.BillState.SUBMIT.getValue())) {
                        if (billType == Constants.BillType.NORMAL.getValue() || billType == Constants.BillType.REJECTED.getValue()) {
                            if (!AppCache.getInstance().getCompanyConfig().isAutoApproveSallBill()) {
                                sb.append("未审核");
                            }
                        } else if (billType == Constants.BillType.ORDER.getValue() || billType == Constants.BillType.REJECTED_ORDER.getValue()) {
                            if (!AppCache.getInstance().getCompanyConfig().isAutoApproveOrderBill()) {
                                sb.append("未审核");
                            }
                        }
                    } else if (billState.equals(Constants.BillState.SERVER_AUDIT.getValue())) {
                        sb.append("已审核");
                    }

                } else if (billType == Constants.BillType.MOVE.getValue()) {
                    if (billState.equals(Constants.BillState.SUBMIT.getValue())) {
                        if (!AppCache.getInstance().getCompanyConfig().isAutoApproveMoveBill()) {
                            sb.append("未审核");
                        }

                    }
                } else if (billType == Constants.BillType.PRE_ORDER.getValue()) {
                    if (billState.equals(Constants.BillState.SUBMIT.getValue())) {
                        if (!AppCache.getInstance().getCompanyConfig().isAutoApprovePreBill()) {
                            sb.append("未审核");
                        }
                    }
                } else if (billType == Constants.BillType.PAID.getValue()) {
                    if (billState.equals(Constants.BillState.SUBMIT.getValue())) {

                        if (!AppCache.getInstance().getCompanyConfig().isAutoApproveConsumerPaidBill()) {
                            sb.append("未审核");
                        }

                    }

                } else if (billType == Constants.BillType.PAY_ADVANCE.getValue()) {
                    // Prepayment bills count as unaudited in every state except SERVER_AUDIT, and
                    // only while auto-approve is off. Cost bills, below, follow the same rule
                    // without the setting.
                    if (billState.equals(Constants.BillState.SERVER_AUDIT.getValue())) {
                    } else {
                        if (!AppCache.getInstance().getCompanyConfig().isAutoApproveConsumerPrepayBill()) {
                            sb.append("未审核");
                        }
                    }

                } else if (billType == Constants.BillType.COST.getValue()) {
                    if (billState.equals(Constants.BillState.SERVER_AUDIT.getValue())) {
                    } else {
                        sb.append("未审核");
                    }

                } else if (billType == Constants.BillType.PURCHASE_ORDER.getValue()) {
                    // Any non-null state prints unaudited for purchase orders.
                    sb.append("未审核");
                }
            } else {
                // 售后的未审核
                if (afterSaleStatus != null && afterSaleStatus.equals(0)) {
                    // Reached only when billState is null: an after-sale status of 0 then prints
                    // unaudited.
                    sb.append("未审核");
                }
            }
        }

        if (sb.length() > 0) {
            return String.format("(%s)", sb.toString());
        }

        return sb.toString();
    }

    public interface OnPrintFinishedListener {
        void onPrintFinished();
    }

    OnPrintFinishedListener mPrintFinishedListener;
    /**
     * Gate for launchPrint, written both on the calling thread and on the print thread.
     */
    private boolean canPrint;

    /**
     * Bound to the main looper, so the dialog, toast and listener calls run on the UI thread even
     * when messages come from the print thread or from BluetoothService.
     */
    protected final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // When the activity is gone, pending messages of each code handled here are removed
            // and this one is dropped, so nothing touches a finished activity.
            if (mActivity == null || mActivity.isFinishing()) {
                removeMessages(1);
                removeMessages(5);
                removeMessages(6);
                removeMessages(17);
                removeMessages(18);
                return;
            }
            switch (msg.what) {

                // 连接状态变化
                case 1: {
                    // arg1 carries the connection state; only 3 goes on to printing, and the other
                    // values are just logged.
                    switch (msg.arg1) {
                        case 3:

                            connectSuccess();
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
                }
                case 17:
                    mActivity.showProgressDialog("正在打印");
                    break;
                case 18:
                    mActivity.dismissProgressDialog();
                    if (mPrintFinishedListener != null) {
                        mPrintFinishedListener.onPrintFinished();
                    }
                    break;
                case 6:
                    mActivity.dismissProgressDialog();
                    // Reconnects to the saved address while fewer than two retries have been made;
                    // after that it shows the failure toast and notifies the listener so the
                    // caller can continue.
                    if (count < 2) {
                        if (mService != null) {
                            mActivity.showProgressDialog();
                            con_dev = mService.getDevByMac(address);
                            mService.connect(con_dev);
                            count++;
                        }
                    } else {
                        mActivity.showToast(R.string.msg_conect_failed);// "打印连接失败"
                        if (mPrintFinishedListener != null) {
                            mPrintFinishedListener.onPrintFinished();
                        }
                    }
                    break;
                case 5:
                    // Notifies the listener without touching the progress dialog, unlike message
                    // 18.
                    if (mPrintFinishedListener != null) {
                        mPrintFinishedListener.onPrintFinished();
                    }
                    break;

            }

        }
    };
}

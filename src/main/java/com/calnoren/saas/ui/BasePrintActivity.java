/*
 * onCreate creates a BluetoothService that reports to mHandler. startPrint checks Bluetooth, then
 * either connects or prints at once; mHandler turns the service's messages into connectSuccess,
 * retries and finish notices. launchPrint builds rows on a worker thread with getPrintData and
 * sends each copy as one text block. getPrintData chooses a builder from the type of the current
 * object or from Intent extras. Every builder shares appendHead, appendGoods and appendEnd, and
 * reads billType, the m_bPrint flags, the totals and orderGoods, so subclasses must set those
 * before printing.
 */
package com.calnoren.saas.ui;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.calnoren.common.utils.NumberUtils;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.BluetoothPrint;
import com.calnoren.saas.commons.BluetoothService;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.PrintDataBuildUtils;
import com.calnoren.saas.commons.PrintSettingManager;
import com.calnoren.saas.commons.SharedPreferenceUtil;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.mvp.DataValue;
import com.calnoren.saas.mvp.PrintInterface;
import com.calnoren.saas.pojo.GoodsTasteDetail;
import com.calnoren.saas.pojo.StockRow;
import com.calnoren.saas.pojo.server.ConsumerPaidBillDetail;
import com.calnoren.saas.pojo.server.CostAgreement;
import com.calnoren.saas.pojo.server.CostAgreementDetail;
import com.calnoren.saas.pojo.server.MoveBill;
import com.calnoren.saas.pojo.server.MoveBillDetail;
import com.calnoren.saas.pojo.server.OrderGoods;
import com.calnoren.saas.pojo.server.PurchaseBill;
import com.calnoren.saas.pojo.server.PurchaseBillDetail;
import com.calnoren.saas.pojo.server.SaleBill;
import com.calnoren.saas.pojo.server.SaleBillDetail;

import com.android.print.sdk.Barcode;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 蓝牙打印界面基类: 连接保存的蓝牙打印机, 按单据类型把当前对象(initCurrentObject, 为空时取界面的Intent)
 * 生成打印行并发送. 打印结束(每一份)回调 OnPrintFinishedListener.
 */
public abstract class BasePrintActivity extends BaseActivity implements PrintInterface {

    private static final String TAG = "BasePrintActivity";

    /**
     * Created in onCreate and stopped in onDestroy; its connection state reaches this class only
     * through mHandler.
     */
    protected BluetoothService mService = null;
    protected BluetoothDevice con_dev = null;
    /**
     * MAC address of the saved printer, read again from preferences on every startPrint.
     */
    protected String address;
    protected String deviceName;
    /**
     * 没有设置打印机时的提示框, 确定后关闭界面
     */
    protected AlertDialog dialog;

    /**
     * Picks the title and state text and decides whether sale and return lines are split onto two
     * tickets; 112 sends getPrintData to the stock builder.
     */
    protected int billType;
    protected String billTypeForPrint;
    /**
     * Preformatted quantity total lines; each is skipped when empty or exactly "0.00".
     */
    protected String saleTotalNumStr;
    protected String rejectTotalNumStr;
    /**
     * Remaining ordered goods, printed only when m_bPrintDHHT is set.
     */
    protected List<OrderGoods> orderGoods;
    protected Gson gson = new Gson();

    /**
     * Set in connectSuccess, cleared when message 5 reports the connection gone.
     */
    protected boolean isConnectPrint = false;
    /**
     * Lets only one print thread run at a time: launchPrint clears it and the worker sets it back
     * after the last copy.
     */
    protected boolean canPrint = true;
    /**
     * Adds a barcode command row under each sale line that has a barcode.
     */
    protected boolean m_bPrintBarcodePic = false;
    /**
     * Adds the barcode digits as text under each sale line.
     */
    protected boolean m_bPrintBarcodeNo = false;
    /**
     * Adds a row for each taste detail under its sale line.
     */
    protected boolean m_bPrintMultiProds = false;
    /**
     * Keeps sale and return lines on one ticket instead of two.
     */
    protected boolean m_bPrintOneTicket = false;
    /**
     * Adds the remaining-order section built from orderGoods.
     */
    protected boolean m_bPrintDHHT = false;

    /**
     * 小票上的收款码: 收钱码图片优先, 没有时为扫码支付地址
     */
    protected String mScanPayCode;
    protected Bitmap collectMoneyQrCodeImage;

    private OnPrintFinishedListener mPrintFinishedListener;
    /**
     * Connection retries since the last success or give-up; it never goes above 2.
     */
    private int mRetryCount = 0;
    /**
     * startPrint 发起的连接, 连接成功后直接打印(PrintActivity 自己连接, 由发送按钮打印)
     */
    private boolean mPrintRequested = false;

    /**
     * Called on the main thread after each printed copy, and also when connecting fails for good
     * or the connection drops.
     */
    public interface OnPrintFinishedListener {
        void onPrintFinished();
    }

    /**
     * 要打印的对象: 单据(SaleBill, CostAgreement ...)或带打印参数的Intent, 为空时取界面的Intent
     */
    protected abstract Object initCurrentObject();

    public void setOnPrintFinishedListener(OnPrintFinishedListener listener) {
        mPrintFinishedListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mHandler is a field initializer, so it already exists when the service is given it here.
        mService = new BluetoothService(this, mHandler);
        address = SharedPreferenceUtil.getString(this, "print_bluetooth_address", "");
        // The device is looked up only when an address is saved and the adapter is available.
        if (StringUtils.isNotEmpty(address) && mService.isAvailable()) {
            con_dev = mService.getDevByMac(address);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.msg_mess_buleaddress);
        // Confirming this dialog finishes the activity, and setCancelable(false) stops back from
        // dismissing it.
        builder.setPositiveButton(R.string.text_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                finish();
            }
        });
        builder.setCancelable(false);
        dialog = builder.create();
    }

    @Override
    protected void onDestroy() {
        // Pending messages are dropped first so none reach this activity after it is destroyed;
        // then the Bluetooth service is stopped.
        mHandler.removeCallbacksAndMessages(null);
        if (mService != null) {
            mService.stop();
        }
        super.onDestroy();
    }

    /**
     * 连接打印机(已连接时直接打印)
     */
    public void startPrint() {
        // A missing service or an unavailable adapter stops here with a toast.
        if (mService == null || !mService.isAvailable()) {
            showToast(R.string.msg_bluetooth_is_not_available);
            return;
        }
        // Reading the address again picks up a printer chosen since onCreate.
        address = SharedPreferenceUtil.getString(this, "print_bluetooth_address", "");
        // With no printer saved, or auto print disabled, a plain tip is shown; unlike the dialog
        // field, it leaves the activity open.
        if (StringUtils.isEmpty(address) || AppCache.isDisableAutoPrint()) {
            AlertDialog tip = new AlertDialog.Builder(this).setMessage(R.string.msg_mess_buleaddress)
                    .setPositiveButton(R.string.text_sure, null).create();
            tip.show();
            tip.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.titleback));
            return;
        }
        if (!mService.isBTopen()) {
            // When Bluetooth is off, the system enable screen is started with REQUEST_ENABLE_BT
            // and printing stops here.
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), PrintSettingManager.REQUEST_ENABLE_BT);
            return;
        }
        // Set before connecting so that connectSuccess prints once state 3 arrives; in the
        // already-connected branch it is cleared and printing starts at once.
        mPrintRequested = true;
        // 3: 已连接
        if (mService.getState() != 3) {
            showProgressDialog(R.string.text_blue_wating);
            con_dev = mService.getDevByMac(address);
            // The outcome comes back through mHandler: message 1 with arg1 3 on success, or 6 on
            // failure.
            mService.connect(con_dev);
        } else {
            mPrintRequested = false;
            launchPrint();
        }
    }

    /**
     * 连接成功: 按设备名取打印宽度
     */
    protected void connectSuccess() {
        dismissProgressDialog();
        isConnectPrint = true;
        // Reset so that a later failure again gets two retries.
        mRetryCount = 0;
        con_dev = mService.getDevByMac(address);
        deviceName = con_dev.getName();
        // initLine, which sets the line width for this printer, runs only when the device name is
        // known.
        PrintSettingManager.getInstance().getPrintType(deviceName);
        if (deviceName != null) {
            PrintSettingManager.getInstance().initLine(deviceName);
        }
        // Only a connection started by startPrint prints automatically.
        if (mPrintRequested) {
            mPrintRequested = false;
            launchPrint();
        }
    }

    /**
     * 在后台线程按设置的份数打印
     */
    protected void launchPrint() {
        // canPrint is checked and cleared on the calling thread, so a second call while a print is
        // running is ignored.
        if (!canPrint) {
            return;
        }
        canPrint = false;
        // Message 17 shows the printing dialog on the main thread.
        mHandler.sendEmptyMessage(17);
        // Copy count from the print settings, never below 1; for example, a setting of 0 still
        // prints one copy.
        final int num = Math.max(1, AppCache.getInstance().getPrintInfo().getNum());
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < num; i++) {
                    try {
                        // Rows are rebuilt for every copy on the worker thread, so
                        // initCurrentObject and the builders run off the main thread once per
                        // copy.
                        List<String> printData = getPrintData();
                        if (printData != null && !printData.isEmpty()) {
                            PrintSettingManager.getInstance().printNullLine(printData);
                            printRows(printData);
                        }
                        // Each copy, even an empty one, is followed by a one second pause.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        Log.e(TAG, "error = " + e.getMessage());
                    } finally {
                        // Message 18 is sent for every copy, even after an interrupt, so the
                        // dialog is dismissed and the listener runs once per copy.
                        mHandler.sendEmptyMessage(18);
                    }
                }
                canPrint = true;
            }
        }).start();
    }

    /**
     * All rows are joined without separators and sent in one printText call, so any line breaks
     * must already be inside the rows.
     */
    private void printRows(List<String> printData) {
        BluetoothPrint bluetoothPrint = new BluetoothPrint(mService);
        bluetoothPrint.setPrinter(0);
        StringBuilder sb = new StringBuilder();
        for (String line : printData) {
            sb.append(line);
        }
        bluetoothPrint.printText(sb.toString());
    }

    /**
     * 当前打印的销售类单据(界面的 saleBillJson 或 initCurrentObject 给出的单据)
     */
    protected SaleBill getSaleBill() {
        // Lookup order is a SaleBill object itself, then saleBillJson from the given Intent or
        // from the activity's own. An absent or empty extra yields a new empty SaleBill, never
        // null.
        Object obj = initCurrentObject();
        if (obj instanceof SaleBill) {
            return (SaleBill) obj;
        }
        Intent intent = obj instanceof Intent ? (Intent) obj : getIntent();
        String json = intent.getStringExtra("saleBillJson");
        SaleBill bill = StringUtils.isNotEmpty(json) ? gson.fromJson(json, SaleBill.class) : null;
        return bill == null ? new SaleBill() : bill;
    }

    @Override
    public List<String> getPrintData() {
        // The first matching case wins: CostAgreement, SaleBill, saleBillJson, moveBillJson, a
        // PurchaseBill under SERIAL_OBJ, billType 112 for stock, and otherwise a summary. An
        // object of any other type makes the extra checks use the activity's own Intent.
        Object obj = initCurrentObject();
        Intent intent = obj instanceof Intent ? (Intent) obj : getIntent();
        List<String> rows = new ArrayList<>();
        if (obj instanceof CostAgreement) {
            buildCostAgreement((CostAgreement) obj, rows);
        } else if (obj instanceof SaleBill) {
            buildSaleTickets((SaleBill) obj, rows);
        } else if (StringUtils.isNotEmpty(intent.getStringExtra("saleBillJson"))) {
            buildSaleTickets(getSaleBill(), rows);
        } else if (StringUtils.isNotEmpty(intent.getStringExtra("moveBillJson"))) {
            buildMoveBill(gson.fromJson(intent.getStringExtra("moveBillJson"), MoveBill.class), rows);
        } else if (intent.getSerializableExtra("SERIAL_OBJ") instanceof PurchaseBill) {
            buildPurchaseBill((PurchaseBill) intent.getSerializableExtra("SERIAL_OBJ"), rows);
        } else if (billType == 112) {
            buildStock(intent, rows);
        } else {
            buildSummary(intent, rows);
        }
        return rows;
    }

    /**
     * Header order is company name, title, bill number and time when present, the row from
     * getPrintDatetTimeAndCount for this bill number, then a separator.
     */
    private void appendHead(String title, String billNo, String time, List<String> rows) {
        PrintDataBuildUtils.appendTitle(AppCache.getInstance().getPrintInfo().getCompName(), rows, null);
        PrintDataBuildUtils.appendPrintRowWithLine(title, rows);
        if (StringUtils.isNotEmpty(billNo)) {
            PrintDataBuildUtils.appendPrintRowWithLine(getString(R.string.bill_num_str_print, billNo), rows);
        }
        if (StringUtils.isNotEmpty(time)) {
            PrintDataBuildUtils.appendPrintRowWithLine(getString(R.string.work_time, time), rows);
        }
        PrintDataBuildUtils.appendPrintRow(PrintSettingManager.getInstance().getPrintDatetTimeAndCount(billNo), rows);
        rows.add(PrintSettingManager.getInstance().getLine());
    }

    /**
     * Each item takes two rows, "index.name" and an indented line such as "  3箱 x price = amount".
     * A null price or amount drops that part, a null quantity prints as 0, and a null unit prints
     * nothing.
     */
    private void appendGoods(int index, String name, Double quantity, String unit, Double price, Double amount, List<String> rows) {
        PrintDataBuildUtils.appendPrintRowWithLine(index + "." + PrintDataBuildUtils.removeSemicolonFromGoodsName(name), rows);
        StringBuilder sb = new StringBuilder("  ");
        sb.append(Utils.formateNum(String.valueOf(quantity == null ? 0d : quantity))).append(unit == null ? "" : unit);
        if (price != null) {
            sb.append(" x ").append(NumberUtils.formatMin2WithSeparator(price));
        }
        if (amount != null) {
            sb.append(" = ").append(NumberUtils.formatMin2WithSeparator(amount));
        }
        PrintDataBuildUtils.appendPrintRowWithLine(sb.toString(), rows);
    }

    /**
     * The footer is a separator, then up to three footer names from the print settings, then the
     * salesman and remark when present.
     */
    private void appendEnd(String workOperName, String remark, List<String> rows) {
        rows.add(PrintSettingManager.getInstance().getLine());
        String[] bottoms = {AppCache.getInstance().getPrintInfo().getBottomName1(),
                AppCache.getInstance().getPrintInfo().getBottomName2(),
                AppCache.getInstance().getPrintInfo().getBottomName3()};
        for (String bottom : bottoms) {
            // Footer names that are only whitespace are skipped as well, because of the trim
            // check.
            if (StringUtils.isNotEmpty(bottom) && bottom.trim().length() > 0) {
                PrintDataBuildUtils.appendPrintRowWithLine(bottom, rows);
            }
        }
        if (StringUtils.isNotEmpty(workOperName)) {
            PrintDataBuildUtils.appendPrintRowWithLine(getString(R.string.sale_man_print, workOperName), rows);
        }
        if (StringUtils.isNotEmpty(remark)) {
            PrintDataBuildUtils.appendPrintRowWithLine(getString(R.string.text_all_remark_print, remark), rows);
        }
    }

    private String billTypeName(int type) {
        return Constants.getBillEnum(type).getName();
    }

    /**
     * 销售单/退货单的销售行和退货行各打一张小票; 打印成一张小票时, 只有一种行时或其他单据打在一张上
     */
    private void buildSaleTickets(SaleBill bill, List<String> rows) {
        List<SaleBillDetail> sales = new ArrayList<>();
        List<SaleBillDetail> rejects = new ArrayList<>();
        if (bill.getDetails() != null) {
            for (SaleBillDetail d : bill.getDetails()) {
                // A line counts as a return when its goodState is REJECT or its quantity is
                // negative; for example, quantity -2 with a normal state still goes to rejects.
                boolean reject = Integer.valueOf(SaleBillDetail.GoodState.REJECT.getValue()).equals(d.getGoodState())
                        || (d.getQuantity() != null && d.getQuantity() < 0);
                (reject ? rejects : sales).add(d);
            }
        }
        // Two tickets are printed only when all of these hold: the one-ticket flag is off, both
        // groups have lines, and billType is NORMAL or REJECTED.
        if (m_bPrintOneTicket || sales.isEmpty() || rejects.isEmpty()
                || (billType != Constants.BillType.NORMAL.getValue() && billType != Constants.BillType.REJECTED.getValue())) {
            buildSaleBill(bill, rows);
            return;
        }
        // The bill's details are swapped to each group in turn and restored afterwards, so the
        // caller's bill keeps its original list. Both tickets repeat the same header and the same
        // bill totals, with printNullLine between them.
        List<SaleBillDetail> details = bill.getDetails();
        bill.setDetails(sales);
        buildSaleBill(bill, rows);
        PrintSettingManager.getInstance().printNullLine(rows);
        bill.setDetails(rejects);
        buildSaleBill(bill, rows);
        bill.setDetails(details);
    }

    private void buildSaleBill(SaleBill bill, List<String> rows) {
        // The title is the bill type name followed by the state text derived from the state, red
        // flag and approve flag.
        String state = PrintDataBuildUtils.getBillStateStrForPrint(this, billType, bill.getState(), bill.getRedFlag(), bill.getApproveFlag());
        appendHead(billTypeName(billType) + state, bill.getBillNo(), bill.getWorkTime(), rows);
        if (StringUtils.isNotEmpty(bill.getConsumerName())) {
            PrintDataBuildUtils.appendPrintRowWithLine(getString(R.string.consumer_name_print, bill.getConsumerName()), rows);
        }
        if (StringUtils.isNotEmpty(bill.getSelectTime())) {
            PrintDataBuildUtils.appendPrintRowWithLine(bill.getSelectTime(), rows);
        }
        // index keeps counting through the paid-bill lines; for example, 3 goods followed by 2
        // payments are numbered 1 to 5.
        int index = 1;
        if (bill.getDetails() != null) {
            for (SaleBillDetail d : bill.getDetails()) {
                appendGoods(index++, d.getGoodsName(), d.getQuantity(), d.getCurrUnitName(), d.getRealPrice(), d.getSubAmount(), rows);
                if (m_bPrintMultiProds && d.getGoodsTasteDetail() != null) {
                    for (GoodsTasteDetail t : d.getGoodsTasteDetail()) {
                        PrintDataBuildUtils.appendPrintRowWithLine("  " + t.getName() + " "
                                + Utils.formateNum(String.valueOf(t.getNum() == null ? 0d : t.getNum())) + (d.getCurrUnitName() == null ? "" : d.getCurrUnitName()), rows);
                    }
                }
                // The command bytes become a row through ISO-8859-1, which maps each byte to
                // exactly one char. The "{B" prefix selects CODE128 code set B.
                if (m_bPrintBarcodePic && StringUtils.isNotEmpty(d.getBarcode())) {
                    // 条码图片: 打印机按 GS k 命令画出的 CODE128 条码
                    PrintDataBuildUtils.appendPrintRowWithLine(new String(new Barcode((byte) 73, 2, 60, 0, "{B" + d.getBarcode())
                            .getBarcodeData(), StandardCharsets.ISO_8859_1), rows);
                }
                if (m_bPrintBarcodeNo && StringUtils.isNotEmpty(d.getBarcode())) {
                    PrintDataBuildUtils.appendPrintRowWithLine("  " + d.getBarcode(), rows);
                }
            }
        }
        if (bill.getPaidBillDetails() != null) {
            for (ConsumerPaidBillDetail d : bill.getPaidBillDetails()) {
                PrintDataBuildUtils.appendPrintRowWithLine(index++ + "." + (d.getSaleBillNo() == null ? "" : d.getSaleBillNo())
                        + "  " + NumberUtils.formatMin2WithSeparator(d.getNowPaidAmount() == null ? 0d : d.getNowPaidAmount()), rows);
            }
        }
        // Each remaining-order line prints its display text when present, and otherwise the
        // numeric remaining quantity, with 0 for null.
        if (m_bPrintDHHT && orderGoods != null && !orderGoods.isEmpty()) {
            rows.add(PrintSettingManager.getInstance().getLine());
            PrintDataBuildUtils.appendPrintRowWithLine("订货剩余：", rows);
            for (OrderGoods g : orderGoods) {
                PrintDataBuildUtils.appendPrintRowWithLine(PrintDataBuildUtils.removeSemicolonFromGoodsName(g.getGoodsName()) + "  "
                        + (StringUtils.isNotEmpty(g.getDisplayLeftQuantity()) ? g.getDisplayLeftQuantity()
                        : Utils.formateNum(String.valueOf(g.getLeftQuantity() == null ? 0d : g.getLeftQuantity()))), rows);
            }
        }
        rows.add(PrintSettingManager.getInstance().getLine());
        // The check compares exact text, so "0" or "0.0" would still print.
        if (StringUtils.isNotEmpty(saleTotalNumStr) && !"0.00".equals(saleTotalNumStr)) {
            PrintDataBuildUtils.appendPrintRowWithLine(saleTotalNumStr, rows);
        }
        if (StringUtils.isNotEmpty(rejectTotalNumStr) && !"0.00".equals(rejectTotalNumStr)) {
            PrintDataBuildUtils.appendPrintRowWithLine(rejectTotalNumStr, rows);
        }
        // totalAmount is preferred, payAmount is the fallback, and 0 prints when both are null.
        Double total = bill.getTotalAmount() != null ? bill.getTotalAmount() : bill.getPayAmount();
        PrintDataBuildUtils.appendPrintRowWithLine(getString(R.string.all_amount_print,
                NumberUtils.formatMin2WithSeparator(total == null ? 0d : total)), rows);
        // The debt line appears only when the amount left is present and non-zero.
        if (bill.getNowLeftAmount() != null && !Utils.isZero(bill.getNowLeftAmount())) {
            PrintDataBuildUtils.appendPrintRowWithLine(getString(R.string.text_debt_print,
                    NumberUtils.formatMin2WithSeparator(bill.getNowLeftAmount())), rows);
        }
        if (StringUtils.isNotEmpty(mScanPayCode)) {
            PrintDataBuildUtils.appendPrintRowWithLine(mScanPayCode, rows);
        }
        appendEnd(bill.getWorkOperName(), bill.getRemark(), rows);
    }

    private void buildMoveBill(MoveBill bill, List<String> rows) {
        appendHead(billTypeName(Constants.BillType.MOVE.getValue()), bill.getBillNo(), bill.getWorkTime(), rows);
        // Warehouse names print as "out -> in"; a null name shows as "null" through string
        // concatenation.
        PrintDataBuildUtils.appendPrintRowWithLine(bill.getOutWarehouseName() + " -> " + bill.getInWarehouseName(), rows);
        int index = 1;
        if (bill.getDetails() != null) {
            for (MoveBillDetail d : bill.getDetails()) {
                // Move lines carry no price or amount, and the footer has no salesman.
                appendGoods(index++, d.getGoodsName(), d.getQuantity(), d.getCurrUnitName(), null, null, rows);
            }
        }
        appendEnd(null, bill.getRemark(), rows);
    }

    private void buildPurchaseBill(PurchaseBill bill, List<String> rows) {
        appendHead(billTypeName(Constants.BillType.PURCHASE_ORDER.getValue()), bill.getBillNo(), bill.getWorkTime(), rows);
        if (StringUtils.isNotEmpty(bill.getSupplierName())) {
            PrintDataBuildUtils.appendPrintRowWithLine(bill.getSupplierName(), rows);
        }
        int index = 1;
        if (bill.getDetails() != null) {
            for (PurchaseBillDetail d : bill.getDetails()) {
                appendGoods(index++, d.getGoodsName(), d.getQuantity(), d.getCurrUnitName(), d.getRealPrice(), d.getSubAmount(), rows);
            }
        }
        rows.add(PrintSettingManager.getInstance().getLine());
        // The total is totalAmount, or 0 when it is null; this bill has no debt or payment-code
        // rows.
        PrintDataBuildUtils.appendPrintRowWithLine(getString(R.string.all_amount_print,
                NumberUtils.formatMin2WithSeparator(bill.getTotalAmount() == null ? 0d : bill.getTotalAmount())), rows);
        appendEnd(bill.getWorkOperName(), bill.getRemark(), rows);
    }

    private void buildCostAgreement(CostAgreement bill, List<String> rows) {
        // createTime serves as the time line, and lines show an amount but no unit price.
        appendHead(billTypeName(Constants.BillType.COST_AGREE.getValue()), bill.getBillNo(), bill.getCreateTime(), rows);
        if (StringUtils.isNotEmpty(bill.getConsumerName())) {
            PrintDataBuildUtils.appendPrintRowWithLine(getString(R.string.consumer_name_print, bill.getConsumerName()), rows);
        }
        int index = 1;
        if (bill.getDetails() != null) {
            for (CostAgreementDetail d : bill.getDetails()) {
                appendGoods(index++, d.getGoodsName(), d.getQuantity(), d.getCurrUnitName(), null, d.getAmount(), rows);
            }
        }
        appendEnd(bill.getWorkOperName(), bill.getRemark(), rows);
    }

    /**
     * 库存查询: 数据在 DataValue.stockGridListForPrint
     */
    private void buildStock(Intent intent, List<String> rows) {
        appendHead(intent.getStringExtra("warehouseName"), null, null, rows);
        // The rows come from a static field on DataValue. A null list prints only the header, and
        // no footer is added for stock.
        List<StockRow> stockRows = DataValue.stockGridListForPrint;
        if (stockRows != null) {
            int index = 1;
            for (StockRow row : stockRows) {
                PrintDataBuildUtils.appendPrintRowWithLine(index++ + "." + row.getTypeName(), rows);
                PrintDataBuildUtils.appendPrintRowWithLine("  " + row.getTypeQuantityName(), rows);
            }
        }
    }

    /**
     * 日结/今日总结等汇总: 打印 json 参数中的数据
     */
    private void buildSummary(Intent intent, List<String> rows) {
        String title = getNavTitle();
        // The title comes from getNavTitle, and the time line from the queryDate extra.
        appendHead(title, null, intent.getStringExtra("queryDate"), rows);
        String json = intent.getStringExtra("json");
        if (StringUtils.isNotEmpty(json)) {
            try {
                // After trimming, text starting with "[" is parsed as an array and anything else
                // as an object. Invalid JSON is logged, the body is left empty, and the footer
                // still prints.
                appendJson(json.trim().startsWith("[") ? new JSONArray(json) : new JSONObject(json), rows);
            } catch (Exception e) {
                Log.e(TAG, "error = " + e.getMessage());
            }
        }
        appendEnd(intent.getStringExtra("workOperName"), null, rows);
    }

    /**
     * Flattens JSON into rows. An object's scalar values join into one space-separated row in the
     * order keys() returns them; nested arrays and objects recurse and add their rows first; JSON
     * null values are skipped. For example {"a":"x","b":2,"c":[{"d":1}]} gives the row "1" and
     * then "x 2". An object holding only nested values still adds an empty row.
     */
    private void appendJson(Object value, List<String> rows) throws Exception {
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                appendJson(array.get(i), rows);
            }
        } else if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            StringBuilder line = new StringBuilder();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                Object item = object.get(keys.next());
                if (item instanceof JSONArray || item instanceof JSONObject) {
                    appendJson(item, rows);
                } else if (item != JSONObject.NULL) {
                    line.append(item).append(" ");
                }
            }
            PrintDataBuildUtils.appendPrintRowWithLine(line.toString().trim(), rows);
        } else if (value != null) {
            PrintDataBuildUtils.appendPrintRowWithLine(value.toString(), rows);
        }
    }

    /**
     * 连接状态和打印进度: what 1 状态(arg1 3 已连接), 5 连接断开, 6 无法连接, 17 开始打印, 18 打印完一份
     */
    protected final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after finish are ignored, since the print thread can still post
            // 18 after onDestroy has cleared the queue.
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 1:
                    // Every other state value is ignored.
                    if (msg.arg1 == 3) {
                        connectSuccess();
                    }
                    break;
                case 17:
                    showProgressDialog("正在打印");
                    break;
                case 18:
                    dismissProgressDialog();
                    // This runs once per copy, so a listener that closes the screen does so after
                    // the first copy.
                    if (mPrintFinishedListener != null) {
                        mPrintFinishedListener.onPrintFinished();
                    }
                    break;
                case 6:
                    dismissProgressDialog();
                    // 连接失败重试两次
                    if (mRetryCount < 2 && mService != null && StringUtils.isNotEmpty(address)) {
                        // The first failure retries with the count at 1 and the second with it at
                        // 2; the third failure gives up, clears the pending print, resets the
                        // count and notifies the listener.
                        mRetryCount++;
                        showProgressDialog(R.string.text_blue_wating);
                        con_dev = mService.getDevByMac(address);
                        mService.connect(con_dev);
                    } else {
                        mPrintRequested = false;
                        mRetryCount = 0;
                        showToast(R.string.msg_conect_failed);
                        if (mPrintFinishedListener != null) {
                            mPrintFinishedListener.onPrintFinished();
                        }
                    }
                    break;
                case 5:
                    // A dropped connection also notifies the listener, so a drop during printing
                    // can fire it on top of the per-copy message 18 calls.
                    isConnectPrint = false;
                    if (mPrintFinishedListener != null) {
                        mPrintFinishedListener.onPrintFinished();
                    }
                    break;
                default:
                    break;
            }
        }
    };
}

package com.calnoren.saas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.dao.DaoSession;
import com.calnoren.saas.pojo.server.MoveBill;
import com.calnoren.saas.pojo.server.Warehouse;
import com.calnoren.saas.right.RightBean;
import com.calnoren.saas.ui.MainActivity;
import com.calnoren.saas.mvp.DataValue;
import com.calnoren.saas.mvp.billLoan.LoanBillActivity;
import com.calnoren.saas.mvp.inventory.StartInventoryBillActivity;
import com.calnoren.saas.mvp.inventory.model.StockCheckBill;
import com.calnoren.saas.ui.AddCostActivity;
import com.calnoren.saas.ui.AddGoodsActivity;
import com.calnoren.saas.ui.CostPayActivity;
import com.calnoren.saas.ui.MoveBillActivity;
import com.calnoren.saas.ui.PaidBillActivity;
import com.calnoren.saas.ui.SelectCustomerActivity;
import com.calnoren.saas.ui.SelectGoodsActivity;
import com.calnoren.saas.ui.SelectAllItemsActivity;
import com.calnoren.saas.ui.PurchaseBillActivity;
import com.calnoren.saas.ui.SelectSupplierActivity;
import com.calnoren.saas.ui.CostAgreementActivity;
import com.calnoren.saas.ui.ViewAllBillActivity;
import com.calnoren.saas.ui.StockReportActivity;
import com.calnoren.saas.ui.DeliverAndSignActivity;
import com.calnoren.saas.pojo.server.PurchaseBill;
import com.calnoren.saas.pojo.server.StockReport;
import com.calnoren.saas.pojo.server.Supplier;
import com.calnoren.saas.mvp.bill.payadvance.PayAdvanceActivity;
import com.calnoren.saas.mvp.codepay.newpage.CodePayNewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** Other bill jobs: move, load truck and return, collection, expense payout, stocktaking start, lending goods, purchase, advance receipt, cost agreement, stock report, view bills, collection code, deliver and sign. */
@RunWith(RobolectricTestRunner.class)
public class OtherBillTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestApp.startServer();
        // 数据库会话是静态的, 前面测试留下的本地单据会占用库存: 从空的单据表开始
        DaoSession db = DaoSessionUtil.getDaoSession();
        db.getSaleBillDao().deleteAll();
        db.getSaleBillDetailDao().deleteAll();
        db.getMoveBillDao().deleteAll();
        db.getMoveBillDetailDao().deleteAll();
        db.getCostPayDao().deleteAll();
        db.getPurchaseBillDao().deleteAll();
        db.getStockReportDao().deleteAll();
    }

    @After
    public void tearDown() {
        TestApp.stopServer();
    }

    /** Logs in, waits for the base data, taps the Work tile with this label (first adding it from the all-items page) and returns the Intent it starts. */
    private Intent tile(String label) {
        main = TestApp.open(MainActivity.class, TestApp.login());
        TestApp.waitFor(() -> DaoSessionUtil.getDaoSession().getGoodsDao().count() == 3
                && DaoSessionUtil.getDaoSession().getWarehouseDao().count() == 3);
        return tap(label);
    }

    /** Taps the Work tile with this label on the open main screen. */
    private Intent tap(String label) {
        GridView grid = main.findViewById(R.id.gview);
        for (int round = 0; round < 2; round++) {
            long end = System.currentTimeMillis() + 3000;
            while (System.currentTimeMillis() < end) {
                TestApp.waitFor(() -> true);
                for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                    View item = grid.getAdapter().getView(i, null, grid);
                    if (label.equals(((TextView) item.findViewById(R.id.name_tv)).getText().toString())) {
                        grid.performItemClick(item, i, grid.getAdapter().getItemId(i));
                        Intent next;
                        while ((next = TestApp.nextStarted(main)) != null && (next.getComponent() == null
                                || next.getComponent().getClassName().equals(MainActivity.class.getName()))) {
                            // 登录后重进主界面的启动
                        }
                        return next;
                    }
                }
            }
            TestApp.click(main.findViewById(R.id.layout_oper));
            SelectAllItemsActivity all = TestApp.open(SelectAllItemsActivity.class, started(main, SelectAllItemsActivity.class));
            TestApp.waitFor(() -> true);
            ListView list = all.findViewById(R.id.listView);
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object o = list.getAdapter().getItem(i);
                if (o instanceof RightBean && label.equals(all.getString(((RightBean) o).getNameId()))) {
                    list.performItemClick(null, i, i);
                    break;
                }
            }
            all.finish();
        }
        throw new AssertionError("no tile " + label);
    }

    @Test
    public void moveBillBetweenWarehouses() {
        Intent next = tile("调拨单");
        assertEquals(MoveBillActivity.class.getName(), next.getComponent().getClassName());
        MoveBillActivity bill = TestApp.open(MoveBillActivity.class, next);
        // 出仓和入仓相同: 不能加商品
        pick(bill.findViewById(R.id.ll_selectwareout), "总仓");
        pick(bill.findViewById(R.id.ll_selectwarein), "总仓");
        Dialog before = ShadowDialog.getLatestDialog();
        TestApp.click(bill.findViewById(R.id.b_add_goods));
        assertEquals(bill.getString(R.string.msg_deffrentwarestore), toast());
        assertSame(before, ShadowDialog.getLatestDialog());

        pick(bill.findViewById(R.id.ll_selectwarein), "分仓");
        addGoods(bill, "矿泉水", "2");
        saveAndConfirm(bill);
        JsonObject sent = sentBill(4);
        assertEquals("1", sent.get("outWarehouseId").getAsString());
        assertEquals("2", sent.get("inWarehouseId").getAsString());
        JsonObject line = sent.getAsJsonArray("details").get(0).getAsJsonObject();
        assertEquals(11, line.get("goodsId").getAsInt());
        assertEquals(2, line.get("quantity").getAsDouble(), 0);
        TestApp.waitFor(bill::isFinishing);
        MoveBill stored = null;
        for (MoveBill m : DaoSessionUtil.getDaoSession().getMoveBillDao().loadAll()) {
            stored = sent.get("uuid").getAsString().equals(m.getUuid()) ? m : stored;
        }
        assertEquals(Constants.BillState.SUBMIT.getValue(), stored.getState().intValue());
        assertEquals(sent.get("id").getAsLong(), stored.getSerid().longValue());
    }

    @Test
    public void loadTruckWithinStockThenReturnToWarehouse() {
        MoveBillActivity load = TestApp.open(MoveBillActivity.class, tile("装车调拨"));
        // 只有一个车辆仓: 入仓已选好
        assertEquals("车辆仓", ((TextView) load.findViewById(R.id.tv_selectwarein)).getText().toString());
        pick(load.findViewById(R.id.ll_selectwareout), "总仓");
        // 总仓不许负库存: 30 箱超过 480 瓶, 不能加入
        addGoods(load, "矿泉水", "30");
        Dialog add = ShadowDialog.getLatestDialog();
        assertEquals(load.getString(R.string.msg_overstock_addgoodformove), toast());
        assertTrue(add.isShowing());
        ((EditText) add.findViewById(R.id.et_pkg_quantity)).setText("3");
        TestApp.click(add.findViewById(R.id.b_submit));
        saveAndConfirm(load);
        assertEquals("3", sentBill(4).get("inWarehouseId").getAsString());
        TestApp.waitFor(load::isFinishing);

        MoveBillActivity back = TestApp.open(MoveBillActivity.class, tap("回库调拨"));
        assertEquals("车辆仓", ((TextView) back.findViewById(R.id.tv_selectwareout)).getText().toString());
        pick(back.findViewById(R.id.ll_selectwarein), "总仓");
        addGoods(back, "矿泉水", "1");
        saveAndConfirm(back);
        TestApp.waitFor(() -> TestApp.server.data().getAsJsonArray("bills").size() == 2);
        JsonObject sent = TestApp.server.data().getAsJsonArray("bills").get(1).getAsJsonObject();
        assertEquals("3", sent.get("outWarehouseId").getAsString());
        assertEquals("1", sent.get("inWarehouseId").getAsString());
    }

    @Test
    public void stocktakingStartsForChosenWarehouse() {
        StartInventoryBillActivity start = TestApp.open(StartInventoryBillActivity.class, tile("盘点单"));
        // 没选仓库: 不开始
        TestApp.click(start.findViewById(R.id.start_inventory));
        assertEquals(start.getString(R.string.msg_salebill_error2), toast());
        assertNull(started(start, SelectGoodsActivity.class));

        pick(start.findViewById(R.id.inventory_item), "分仓");
        TestApp.click(start.findViewById(R.id.start_inventory));
        Intent[] next = new Intent[1];
        TestApp.waitFor(() -> (next[0] = started(start, SelectGoodsActivity.class)) != null);
        assertEquals(2L, next[0].getLongExtra("warehouseId", 0));
        StockCheckBill check = (StockCheckBill) next[0].getSerializableExtra("KEY_STOCK_CHECK_BILL");
        JsonObject kept = TestApp.server.data().getAsJsonArray("stockChecks").get(0).getAsJsonObject();
        assertEquals(kept.get("billNo").getAsString(), check.getBillNo());
        assertEquals(2L, check.getWarehouseId().longValue());
    }

    @Test
    public void collectionNeedsDebtsOfChosenCustomer() {
        PaidBillActivity bill = TestApp.open(PaidBillActivity.class, tile("收款单"));
        // 没选客户
        saveAndConfirm(bill);
        assertEquals(bill.getString(R.string.msg_salebill_error1), toast());
        // 选客户: 它的欠款单据从服务器取, 东街便利店没有欠款
        TestApp.click(bill.findViewById(R.id.ll_sele_coustom));
        Intent select = started(bill, SelectCustomerActivity.class);
        assertNotNull(select);
        shadowOf(bill).receiveResult(select, 1002, new Intent().putExtra("id", "21").putExtra("name", "东街便利店"));
        TextView customer = bill.findViewById(R.id.tv_customer);
        assertEquals("东街便利店", customer.getText().toString());
        TestApp.waitFor(() -> "0".equals(((TextView) bill.findViewById(R.id.tv_thisRealReceived)).getText().toString().replace(".00", "")));
        saveAndConfirm(bill);
        assertEquals(bill.getString(R.string.msg_salebill_error4), toast());
        assertEquals(0, TestApp.server.data().getAsJsonArray("bills").size());
    }

    @Test
    public void expensePayoutWithCostType() {
        CostPayActivity pay = TestApp.open(CostPayActivity.class, tile("费用支出"));
        // 没有费用: 不提交
        TestApp.click(pay.findViewById(R.id.navbar_right_btn));
        assertEquals(pay.getString(R.string.msg_costpay_submit_fail), toast());

        TestApp.click(pay.findViewById(R.id.button_add));
        Intent addIntent = started(pay, AddCostActivity.class);
        AddCostActivity add = TestApp.open(AddCostActivity.class, addIntent);
        ((EditText) add.findViewById(R.id.et_amount)).setText("50");
        TestApp.click(add.findViewById(R.id.b_submit));
        assertEquals(add.getString(R.string.msg_org_costtype_invald), toast());
        TestApp.click(add.findViewById(R.id.rl_cost_type));
        TestApp.waitFor(() -> ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.stroelistView)).getAdapter().getCount() == 3);
        ListView types = ShadowDialog.getLatestDialog().findViewById(R.id.stroelistView);
        types.performItemClick(null, 2, 2);
        assertEquals("陈列费", ((TextView) add.findViewById(R.id.sp_cost_type)).getText().toString());
        ((EditText) add.findViewById(R.id.et_amount)).setText("50");
        TestApp.click(add.findViewById(R.id.b_submit));
        assertTrue(add.isFinishing());
        shadowOf(pay).receiveResult(addIntent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        assertEquals("50.00", ((TextView) pay.findViewById(R.id.tv_heji)).getText().toString());

        TestApp.click(pay.findViewById(R.id.navbar_right_btn));
        JsonObject sent = sentBill(5);
        assertEquals(50, sent.get("totalAmount").getAsDouble(), 0);
        assertEquals(50, sent.get("payAmount").getAsDouble(), 0);
        JsonObject line = sent.getAsJsonArray("details").get(0).getAsJsonObject();
        assertEquals(52, line.get("costTypeId").getAsInt());
        assertEquals(31, sent.get("payAmountId").getAsInt());
        TestApp.waitFor(pay::isFinishing);
    }

    @Test
    public void loanGoodsForCustomerFromWarehouse() {
        LoanBillActivity loan = TestApp.open(LoanBillActivity.class, tile("借货单"));
        // 先选客户和借货仓
        TestApp.click(loan.findViewById(R.id.b_add_goods));
        assertEquals(loan.getString(R.string.msg_salebill_error1), toast());
        TestApp.click(loan.findViewById(R.id.ll_sele_coustom));
        Intent select = started(loan, SelectCustomerActivity.class);
        assertNotNull(select);
        shadowOf(loan).receiveResult(select, 1002, new Intent().putExtra("id", "22").putExtra("name", "西城超市"));
        TestApp.click(loan.findViewById(R.id.b_add_goods));
        assertEquals(loan.getString(R.string.msg_salebill_error2), toast());
        pick(loan.findViewById(R.id.ll_selectck), "总仓");

        ((EditText) loan.findViewById(R.id.et_goods_search)).setText("绿茶");
        TestApp.click(loan.findViewById(R.id.b_add_goods));
        Intent[] add = new Intent[1];
        TestApp.waitFor(() -> (add[0] = started(loan, AddGoodsActivity.class)) != null);
        assertEquals(22L, add[0].getLongExtra("CURENT_CUSTOMER_ID", 0));
        assertEquals(1L, add[0].getLongExtra("curent_wroehose_id", 0));
        assertEquals(12L, DataValue.GOODS_LIST.get(0).getId().longValue());
    }

    @Test
    public void purchaseBillNeedsSupplierKeptInDraft() {
        Intent next = tile("采购单");
        assertEquals(PurchaseBillActivity.class.getName(), next.getComponent().getClassName());
        PurchaseBillActivity bill = TestApp.open(PurchaseBillActivity.class, next);
        TestApp.click(bill.findViewById(R.id.navbar_right_btn));
        assertEquals(bill.getString(R.string.msg_purchasebill_error1), toast());
        // 供应商页的结果: 供应商存进本地草稿
        Supplier supplier = new com.google.gson.Gson().fromJson("{\"id\": 41, \"name\": \"城北饮料批发\"}", Supplier.class);
        TestApp.click(bill.findViewById(R.id.layout_sele_supplier));
        shadowOf(bill).receiveResult(started(bill, SelectSupplierActivity.class), 1023, new Intent().putExtra("RESULT_SUPPLER", supplier));
        assertEquals("城北饮料批发", ((TextView) bill.findViewById(R.id.tv_supplier)).getText().toString());
        PurchaseBill draft = DaoSessionUtil.getDaoSession().getPurchaseBillDao().loadAll().get(0);
        assertEquals(41L, draft.getSupplierId().longValue());
    }

    @Test
    public void advanceReceiptNeedsCustomer() {
        PayAdvanceActivity pay = TestApp.open(PayAdvanceActivity.class, tile("预收款单"));
        TestApp.click(pay.findViewById(R.id.navbar_right_btn));
        assertEquals(pay.getString(R.string.msg_salebill_error1), toast());
    }

    @Test
    public void costAgreementNeedsCustomer() {
        CostAgreementActivity cost = TestApp.open(CostAgreementActivity.class, tile("费用合同"));
        saveAndConfirm(cost);
        assertEquals(cost.getString(R.string.msg_salebill_error1), toast());
    }

    @Test
    public void workTilesOpenViewBillsCodePayAndDeliver() {
        assertEquals(ViewAllBillActivity.class.getName(), tile("查看单据").getComponent().getClassName());
        assertEquals(CodePayNewActivity.class.getName(), tap("收钱码").getComponent().getClassName());
        Intent deliver = tap("送货签收");
        assertEquals(DeliverAndSignActivity.class.getName(), deliver.getComponent().getClassName());
        TestApp.open(ViewAllBillActivity.class, new Intent(main, ViewAllBillActivity.class));
        TestApp.open(DeliverAndSignActivity.class, deliver);
    }

    @Test
    public void stockReportStartsLocalDraft() {
        StockReportActivity report = TestApp.open(StockReportActivity.class, tile("库存上报"));
        // 新单据是草稿, 先存进本地
        StockReport draft = DaoSessionUtil.getDaoSession().getStockReportDao().loadAll().get(0);
        assertEquals(Constants.BillState.DRAFT.getValue(), draft.getBillState().intValue());
        assertEquals(draft.getBillNo(), ((TextView) report.findViewById(R.id.tv_salebillid)).getText().toString());
    }

    private static void addGoods(android.app.Activity bill, String name, String boxes) {
        ((EditText) bill.findViewById(R.id.et_goods_search)).setText(name);
        TestApp.click(bill.findViewById(R.id.b_add_goods));
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.et_pkg_quantity) != null);
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.et_pkg_quantity)).setText(boxes);
        TestApp.click(add.findViewById(R.id.b_submit));
    }

    /** The next screen of this class that was started, past the others (permission requests, helper screens). */
    private static Intent started(android.app.Activity from, Class<?> screen) {
        Intent i;
        while ((i = TestApp.nextStarted(from)) != null
                && (i.getComponent() == null || !screen.getName().equals(i.getComponent().getClassName()))) {
            // 不是要找的界面
        }
        return i;
    }

    /** The text of the latest toast (ToastUtils puts it in a TextView of its own view). */
    private static String toast() {
        android.widget.Toast t = ShadowToast.getLatestToast();
        if (t == null || t.getView() == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        View v = t.getView() instanceof TextView ? t.getView() : t.getView().findViewById(android.R.id.message);
        return v instanceof TextView ? ((TextView) v).getText().toString() : String.valueOf(t.getView());
    }

    /** Taps save and the yes button of the confirm dialog. */
    private static void saveAndConfirm(android.app.Activity bill) {
        TestApp.click(bill.findViewById(R.id.navbar_right_btn));
        TestApp.click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** The one bill of this type that the stand-in received. */
    private static JsonObject sentBill(int type) {
        JsonObject[] found = new JsonObject[1];
        TestApp.waitFor(() -> {
            for (JsonElement e : TestApp.server.data().getAsJsonArray("bills")) {
                if (e.getAsJsonObject().get("type").getAsInt() == type) {
                    found[0] = e.getAsJsonObject();
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Taps a choice row and, in the warehouse dialog it opens, the warehouse with this name. */
    private static void pick(View row, String name) {
        TestApp.click(row);
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.stroelistView);
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((Warehouse) list.getAdapter().getItem(i)).getName())) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no warehouse " + name);
    }
}

package com.calnoren.saas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.commons.SharedPreferenceUtil;
import com.calnoren.saas.dao.SaleBillDetailDao;
import com.calnoren.saas.mvp.bill.goodsalehistory.GoodsSaleHistoryActivity;
import com.calnoren.saas.pojo.server.SaleBill;
import com.calnoren.saas.pojo.server.SaleBillDetail;
import com.calnoren.saas.right.AllRights;
import com.calnoren.saas.right.RightBean;
import com.calnoren.saas.right.RightManger;
import com.calnoren.saas.ui.AddGoodsActivity;
import com.calnoren.saas.ui.HistoryBillActivity;
import com.calnoren.saas.ui.MainActivity;
import com.calnoren.saas.ui.PreOrderBillActivity;
import com.calnoren.saas.ui.RejectedOrderBillActivity;
import com.calnoren.saas.ui.SaleBillActivity;
import com.calnoren.saas.ui.SelectCustomerActivity;
import com.calnoren.saas.ui.ShowPushBillActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Sale bill jobs: sale, return, order, pre-order and return-order bills, pickers, push and bill menus. */
@RunWith(RobolectricTestRunner.class)
public class SaleBillTest {

    @Before
    public void setUp() throws Exception {
        TestApp.startServer();
        // the database session outlives one test in this sandbox: start without the bills (and drafts) of the last one
        DaoSessionUtil.getDaoSession().getSaleBillDao().deleteAll();
        DaoSessionUtil.getDaoSession().getSaleBillDetailDao().deleteAll();
    }

    @After
    public void tearDown() {
        TestApp.stopServer();
    }

    /**
     * Logs in, waits for the base data sync and the Work menu, taps the tile with this label (a right outside the
     * Work grid is opened the way the All tab does: its RightBean proxy) and returns the Intent it starts.
     */
    private static Intent tile(String label) {
        MainActivity main = TestApp.open(MainActivity.class, TestApp.login());
        TestApp.waitFor(() -> DaoSessionUtil.getDaoSession().getGoodsDao().count() == 3
                && DaoSessionUtil.getDaoSession().getConsumerDao().count() == 2
                && (synced(main, "goods") || synced(main, "consumer") || synced(main, "warehouse")));
        GridView grid = main.findViewById(R.id.gview);
        TestApp.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0
                && RightManger.getRightBean_name(label, AllRights.getInstance().getAllRightsList()) != null);
        while (TestApp.nextStarted(main) != null) {
            // screens the main screen opened by itself (permission requests)
        }
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View item = grid.getAdapter().getView(i, null, grid);
            if (label.equals(((TextView) item.findViewById(R.id.name_tv)).getText().toString())) {
                grid.performItemClick(item, i, grid.getAdapter().getItemId(i));
                return TestApp.nextStarted(main);
            }
        }
        RightBean right = RightManger.getRightBean_name(label, AllRights.getInstance().getAllRightsList());
        right.getProxy().goStart(main, right.getTargetActivity(), main);
        return TestApp.nextStarted(main);
    }

    /** The sync of this table has finished (a bill tile asks first when all three are old). */
    private static boolean synced(Activity main, String table) {
        return !SharedPreferenceUtil.getString(main, "last_sync_time_" + table, "2016-01-01").startsWith("2016-01-01");
    }

    /** A tap on the field, then the text typed into it. */
    private static void type(EditText field, String text) {
        assertTrue(field.requestFocus());
        field.setText(text);
        ShadowLooper.idleMainLooper();
    }

    /** The text of the latest toast (ToastUtils shows it in its own view). */
    private static String toast() {
        android.widget.Toast t = ShadowToast.getLatestToast();
        if (t == null) {
            return null;
        }
        return t.getView() == null ? ShadowToast.getTextOfLatestToast()
                : ((TextView) t.getView().findViewById(android.R.id.message)).getText().toString();
    }

    /** Picks the customer at this row of the customer list the bill opens, and hands the result back. */
    private static void pickCustomer(Activity bill, int row) {
        TestApp.click(bill.findViewById(R.id.ll_sele_coustom));
        Intent pick = TestApp.nextStarted(bill);
        SelectCustomerActivity customers = TestApp.open(SelectCustomerActivity.class, pick);
        ListView list = customers.findViewById(R.id.listView);
        TestApp.waitFor(() -> list.getAdapter().getCount() == 2);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        assertTrue(customers.isFinishing());
        shadowOf(bill).receiveResult(pick, shadowOf(customers).getResultCode(), shadowOf(customers).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /** Picks the first warehouse in the warehouse dialog. */
    private static void pickWarehouse(Activity bill) {
        TestApp.click(bill.findViewById(R.id.ll_selectck));
        ListView stores = ShadowDialog.getLatestDialog().findViewById(R.id.stroelistView);
        stores.performItemClick(stores.getAdapter().getView(1, null, stores), 1, 0);
        ShadowLooper.idleMainLooper();
    }

    /** Searches the goods by name, types the package quantity on the add-goods screen and brings the line back. */
    private static void addGoods(ActivityController<? extends Activity> bill, String name, String pkgQuantity) {
        ((EditText) bill.get().findViewById(R.id.et_goods_search)).setText(name);
        TestApp.click(bill.get().findViewById(R.id.b_add_goods));
        Intent[] add = new Intent[1];
        TestApp.waitFor(() -> (add[0] = TestApp.nextStarted(bill.get())) != null
                || ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.et_max_num) != null);
        if (add[0] == null) {
            // the pre-order screen adds the goods in a dialog
            android.app.Dialog dialog = ShadowDialog.getLatestDialog();
            type(dialog.findViewById(R.id.et_max_num), pkgQuantity);
            TestApp.click(dialog.findViewById(R.id.b_submit));
            assertTrue(!dialog.isShowing());
            return;
        }
        AddGoodsActivity goods = TestApp.open(AddGoodsActivity.class, add[0]);
        RecyclerView rows = goods.findViewById(R.id.lv_add_goods);
        // the price comes with the price and stock query
        TestApp.waitFor(() -> rows.getChildCount() == 1
                && ((TextView) rows.getChildAt(0).findViewById(R.id.et_max_price)).getText().length() > 0);
        type(rows.getChildAt(0).findViewById(R.id.et_max_num), pkgQuantity);
        TestApp.click(goods.findViewById(R.id.b_submit));
        assertTrue(goods.isFinishing());
        bill.pause().resume();
    }

    /** Taps save and confirms (the sale bill screen asks in its own dialog, the others in an AlertDialog). */
    private static void save(Activity bill) {
        try {
            Thread.sleep(600); // the screen ignores a second tap within 500 ms (Utils.isFastDoubleClick)
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        TestApp.click(bill.findViewById(R.id.navbar_right_btn));
        android.app.Dialog confirm = ShadowDialog.getLatestDialog();
        TestApp.click(confirm instanceof AlertDialog ? ((AlertDialog) confirm).getButton(AlertDialog.BUTTON_POSITIVE)
                : confirm.findViewById(R.id.action_confirm_txt));
    }

    /** The local bill with this number. */
    private static SaleBill stored(String billNo) {
        for (SaleBill b : DaoSessionUtil.getDaoSession().getSaleBillDao().loadAll()) {
            if (billNo.equals(b.getBillNo())) {
                return b;
            }
        }
        throw new AssertionError("no bill " + billNo);
    }

    /** The bills the stand-in keeps. */
    private static JsonArray serverBills() {
        return TestApp.server.data().getAsJsonArray("bills");
    }

    @Test
    public void saleBillIsStoredAndUploaded() {
        Intent next = tile("销售单");
        assertEquals(SaleBillActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<SaleBillActivity> screen = Robolectric.buildActivity(SaleBillActivity.class, next).setup();
        SaleBillActivity bill = screen.get();
        pickCustomer(bill, 0);
        pickWarehouse(bill);
        assertEquals("东街便利店", ((TextView) bill.findViewById(R.id.tv_customer)).getText().toString());
        assertEquals("总仓", ((TextView) bill.findViewById(R.id.tv_selectck)).getText().toString());
        addGoods(screen, "矿泉水", "2");
        assertEquals("72.00", ((TextView) bill.findViewById(R.id.tv_heji)).getText().toString());
        save(bill);
        TestApp.waitFor(() -> serverBills().size() == 1);

        JsonObject sent = serverBills().get(0).getAsJsonObject();
        assertEquals("XS", sent.get("billType").getAsString());
        assertEquals(21, sent.get("consumerId").getAsInt());
        assertEquals(1, sent.get("warehouseId").getAsInt());
        assertEquals(72.0, sent.get("totalAmount").getAsDouble(), 0.001);
        assertEquals(72.0, sent.get("cashAmount").getAsDouble(), 0.001);
        JsonObject line = sent.getAsJsonArray("details").get(0).getAsJsonObject();
        assertEquals(11, line.get("goodsId").getAsInt());
        assertEquals(2.0, line.get("quantity").getAsDouble(), 0.001);
        assertEquals("箱", line.get("currUnitName").getAsString());
        assertEquals(36.0, line.get("realPrice").getAsDouble(), 0.001);

        String billNo = sent.get("billNo").getAsString();
        TestApp.waitFor(() -> stored(billNo).getSerid() != null);
        SaleBill stored = stored(billNo);
        assertEquals(sent.get("id").getAsLong(), stored.getSerid().longValue());
        assertEquals(Constants.BillState.SUBMIT.getValue(), stored.getState().intValue());
        List<SaleBillDetail> lines = DaoSessionUtil.getDaoSession().getSaleBillDetailDao().queryBuilder()
                .where(SaleBillDetailDao.Properties.LbillId.eq(stored.getLid())).list();
        assertEquals(1, lines.size());
        assertEquals(72.0, lines.get(0).getSubAmount(), 0.001);
    }

    /** Opens the bill screen from its Work tile and fills customer, warehouse and one goods line. */
    private static <T extends Activity> ActivityController<T> fillBill(String tileLabel, Class<T> screenType, String goods,
                                                                       String pkgQuantity) {
        Intent next = tile(tileLabel);
        assertEquals(screenType.getName(), next.getComponent().getClassName());
        ActivityController<T> screen = Robolectric.buildActivity(screenType, next).setup();
        pickCustomer(screen.get(), 1);
        if (screen.get().findViewById(R.id.ll_selectck).getVisibility() == View.VISIBLE) {
            pickWarehouse(screen.get());
        }
        addGoods(screen, goods, pkgQuantity);
        return screen;
    }

    @Test
    public void returnBillAndOrderAreUploaded() {
        save(fillBill("退货单", SaleBillActivity.class, "绿茶", "1").get());
        TestApp.waitFor(() -> serverBills().size() == 1);
        JsonObject back = serverBills().get(0).getAsJsonObject();
        assertEquals("TH", back.get("billType").getAsString());
        assertEquals(22, back.get("consumerId").getAsInt());
        assertEquals(45.0, back.get("totalAmount").getAsDouble(), 0.001);
        assertEquals(12, back.getAsJsonArray("details").get(0).getAsJsonObject().get("goodsId").getAsInt());

        save(fillBill("销售订单", SaleBillActivity.class, "饼干", "3").get());
        TestApp.waitFor(() -> serverBills().size() == 2);
        JsonObject order = serverBills().get(1).getAsJsonObject();
        assertEquals("XD", order.get("billType").getAsString());
        assertEquals(300.0, order.get("totalAmount").getAsDouble(), 0.001);
        assertEquals(0, order.get("approveFlag").getAsInt());
    }

    /** The bill as the customer's bill history opens it (HistoryBillViewFragment). */
    private static SaleBillActivity openFromHistory(long serverId, int billType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SaleBillActivity.class);
        intent.putExtra("intentType", Constants.IntentType.BillSummary.getValue());
        intent.putExtra("isFromHistory", true);
        intent.putExtra("lid", serverId);
        intent.putExtra("billType", billType);
        return TestApp.open(SaleBillActivity.class, intent);
    }

    /** Opens the bill's menu and taps the entry with this title. */
    private static void menu(SaleBillActivity bill, String title) {
        TestApp.click(bill.findViewById(R.id.navbar_right_more));
        ListView items = (ListView) bill.getRight_print().getContentView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (title.equals(bill.getRight_print().getAction(i).mTitle.toString())) {
                items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no menu entry " + title);
    }

    @Test
    public void savedSaleBillIsApprovedThenTakesAnAppendedRemark() {
        save(fillBill("销售单", SaleBillActivity.class, "矿泉水", "1").get());
        TestApp.waitFor(() -> serverBills().size() == 1);
        long id = serverBills().get(0).getAsJsonObject().get("id").getAsLong();
        SaleBillActivity bill = openFromHistory(id, Constants.BillType.NORMAL.getValue());
        TextView approve = bill.findViewById(R.id.navbar_right_btn);
        TestApp.waitFor(() -> approve.getVisibility() == View.VISIBLE);
        assertEquals("审核", approve.getText().toString());
        TestApp.click(approve);
        TestApp.waitFor(bill::isFinishing);
        assertEquals(1, serverBills().get(0).getAsJsonObject().get("approveFlag").getAsInt());

        // approved: read only, the menu appends a remark
        SaleBillActivity approved = openFromHistory(id, Constants.BillType.NORMAL.getValue());
        TestApp.waitFor(() -> approved.getSaleBill() != null && Integer.valueOf(1).equals(approved.getSaleBill().getApproveFlag()));
        assertEquals(View.GONE, approved.findViewById(R.id.navbar_right_btn).getVisibility());
        menu(approved, "添加备注");
        AlertDialog input = (AlertDialog) ShadowDialog.getLatestDialog();
        TestApp.click(input.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("请输入备注", toast());
        ((EditText) input.findViewById(R.id.et_num)).setText("下午送货");
        TestApp.click(input.getButton(AlertDialog.BUTTON_POSITIVE));
        TestApp.waitFor(() -> "\"下午送货\"".equals(String.valueOf(serverBills().get(0).getAsJsonObject().get("remark"))));
        TestApp.waitFor(() -> "下午送货".equals(((TextView) approved.findViewById(R.id.tv_all_remark)).getText().toString()));
    }

    @Test
    public void returnOrderIsUploaded() {
        save(fillBill("退货订单", RejectedOrderBillActivity.class, "绿茶", "2").get());
        TestApp.waitFor(() -> serverBills().size() == 1);
        JsonObject sent = serverBills().get(0).getAsJsonObject();
        assertEquals("TD", sent.get("billType").getAsString());
        assertEquals(22, sent.get("consumerId").getAsInt());
        assertEquals(90.0, sent.get("totalAmount").getAsDouble(), 0.001);
        JsonObject line = sent.getAsJsonArray("details").get(0).getAsJsonObject();
        assertEquals(12, line.get("goodsId").getAsInt());
        assertEquals(2.0, line.get("quantity").getAsDouble(), 0.001);
    }

    @Test
    public void saveNeedsCustomerWarehouseAndGoodsAndACustomerChangeKeepsTheLines() {
        ActivityController<SaleBillActivity> screen = Robolectric.buildActivity(SaleBillActivity.class, tile("销售单")).setup();
        SaleBillActivity bill = screen.get();
        save(bill);
        assertEquals("请先选择客户", toast());
        pickCustomer(bill, 0);
        save(bill);
        assertEquals("请选择仓库", toast());
        pickWarehouse(bill);
        save(bill);
        assertEquals("请添加商品", toast());
        addGoods(screen, "矿泉水", "1");

        // another customer: the picker asks the bill to clear, the bill asks and prices the lines again
        pickCustomer(bill, 1);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        TestApp.click(ask.getButton(AlertDialog.BUTTON_POSITIVE));
        TestApp.waitFor(() -> "西城超市".equals(((TextView) bill.findViewById(R.id.tv_customer)).getText().toString()));
        assertEquals("36.00", ((TextView) bill.findViewById(R.id.tv_heji)).getText().toString());
        save(bill);
        TestApp.waitFor(() -> serverBills().size() == 1);
        JsonObject sent = serverBills().get(0).getAsJsonObject();
        assertEquals(22, sent.get("consumerId").getAsInt());
        assertEquals(1, sent.getAsJsonArray("details").size());
    }

    @Test
    public void preOrderIsUploaded() {
        save(fillBill("订货单", PreOrderBillActivity.class, "饼干", "1").get());
        TestApp.waitFor(() -> serverBills().size() == 1);
        JsonObject sent = serverBills().get(0).getAsJsonObject();
        assertEquals("DH", sent.get("billType").getAsString());
        assertEquals(22, sent.get("consumerId").getAsInt());
        assertEquals(100.0, sent.get("totalAmount").getAsDouble(), 0.001);
        JsonObject line = sent.getAsJsonArray("details").get(0).getAsJsonObject();
        assertEquals(13, line.get("goodsId").getAsInt());
        assertEquals(1.0, line.get("quantity").getAsDouble(), 0.001);
    }

    /** The bill as the bill list opens a local bill (SaleBillFragment). */
    private static SaleBillActivity openLocal(SaleBill stored) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SaleBillActivity.class);
        intent.putExtra("lid", stored.getLid());
        intent.putExtra("billType", stored.getType());
        return TestApp.open(SaleBillActivity.class, intent);
    }

    @Test
    public void savedBillIsReversedThenCopiedFromItsMenu() {
        save(fillBill("销售单", SaleBillActivity.class, "矿泉水", "2").get());
        TestApp.waitFor(() -> serverBills().size() == 1);
        String billNo = serverBills().get(0).getAsJsonObject().get("billNo").getAsString();
        TestApp.waitFor(() -> stored(billNo).getSerid() != null);

        SaleBillActivity bill = openLocal(stored(billNo));
        menu(bill, "红冲");
        AlertDialog remark = (AlertDialog) ShadowDialog.getLatestDialog();
        TestApp.click(remark.getButton(AlertDialog.BUTTON_POSITIVE));
        TestApp.waitFor(() -> "请输入红冲备注".equals(toast()));
        assertEquals(0, serverBills().get(0).getAsJsonObject().get("redFlag").getAsInt());
        ((EditText) remark.findViewById(R.id.et_num)).setText("客户退单");
        TestApp.click(remark.getButton(AlertDialog.BUTTON_POSITIVE));
        TestApp.waitFor(bill::isFinishing);
        JsonObject red = serverBills().get(0).getAsJsonObject();
        assertEquals(1, red.get("redFlag").getAsInt());
        assertEquals("客户退单", red.get("redRemark").getAsString());
        assertEquals(1, (int) stored(billNo).getRedFlag());

        // a reversed bill offers only the copy, which opens a new draft with the same lines
        SaleBillActivity reversed = openLocal(stored(billNo));
        menu(reversed, "复制");
        Intent copy = TestApp.nextStarted(reversed);
        assertEquals(SaleBillActivity.class.getName(), copy.getComponent().getClassName());
        SaleBill draft = DaoSessionUtil.getDaoSession().getSaleBillDao().getDraft(Constants.BillType.NORMAL.getValue());
        assertNotNull(draft);
        List<SaleBillDetail> lines = DaoSessionUtil.getDaoSession().getSaleBillDetailDao().queryBuilder()
                .where(SaleBillDetailDao.Properties.LbillId.eq(draft.getLid())).list();
        assertEquals(1, lines.size());
        assertEquals(11, lines.get(0).getGoodsId().intValue());
        assertEquals(2.0, lines.get(0).getQuantity(), 0.001);
    }

    @Test
    public void customerBillHistoryListsTheSavedBill() {
        save(fillBill("销售单", SaleBillActivity.class, "矿泉水", "2").get());
        TestApp.waitFor(() -> serverBills().size() == 1);
        String billNo = serverBills().get(0).getAsJsonObject().get("billNo").getAsString();

        SaleBillActivity next = TestApp.open(SaleBillActivity.class, tile("销售单"));
        menu(next, "历史单据");
        assertEquals("请先选择客户", toast());
        pickCustomer(next, 1);
        menu(next, "历史单据");
        Intent open = TestApp.nextStarted(next);
        assertEquals(HistoryBillActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("22", open.getStringExtra("CURENT_CUSTOMER_ID"));
        HistoryBillActivity history = TestApp.open(HistoryBillActivity.class, open);
        TestApp.waitFor(() -> {
            ListView list = history.findViewById(R.id.listview);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() == 2; // header + the bill
        });
        ListView list = history.findViewById(R.id.listview);
        SaleBill row = (SaleBill) list.getAdapter().getItem(1);
        assertTrue(billNo.endsWith(row.getBillNo())); // the list shows the number's tail
        assertEquals(72.0, row.getTotalAmount(), 0.001);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent view = TestApp.nextStarted(history);
        assertEquals(SaleBillActivity.class.getName(), view.getComponent().getClassName());
        assertEquals(Constants.IntentType.BillSummary.getValue(), view.getIntExtra("intentType", -1));
        assertEquals(serverBills().get(0).getAsJsonObject().get("id").getAsLong(), view.getLongExtra("lid", -1));
    }

    @Test
    public void goodsSaleHistoryShowsTheCustomersLastSale() {
        save(fillBill("销售单", SaleBillActivity.class, "矿泉水", "2").get());
        TestApp.waitFor(() -> serverBills().size() == 1);
        String billNo = serverBills().get(0).getAsJsonObject().get("billNo").getAsString();

        SaleBillActivity next = TestApp.open(SaleBillActivity.class, tile("销售单"));
        pickCustomer(next, 1);
        pickWarehouse(next);
        ((EditText) next.findViewById(R.id.et_goods_search)).setText("矿泉水");
        TestApp.click(next.findViewById(R.id.b_add_goods));
        Intent[] add = new Intent[1];
        TestApp.waitFor(() -> (add[0] = TestApp.nextStarted(next)) != null);
        AddGoodsActivity goods = TestApp.open(AddGoodsActivity.class, add[0]);
        RecyclerView rows = goods.findViewById(R.id.lv_add_goods);
        TestApp.waitFor(() -> rows.getChildCount() == 1);
        TestApp.click(rows.getChildAt(0).findViewById(R.id.tv_history_record));
        Intent open = TestApp.nextStarted(goods);
        assertEquals(GoodsSaleHistoryActivity.class.getName(), open.getComponent().getClassName());
        GoodsSaleHistoryActivity history = TestApp.open(GoodsSaleHistoryActivity.class, open);
        RecyclerView list = history.findViewById(R.id.recycler_view);
        TestApp.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        assertEquals(billNo, ((TextView) list.getChildAt(0).findViewById(R.id.tv_goods_order)).getText().toString());

        // the order tab: this customer has no orders of the goods
        TestApp.click(history.findViewById(R.id.tv_good_sale_order_history));
        TestApp.waitFor(() -> {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS); // the pull-down animation starts the load
            return list.getAdapter().getItemCount() == 0;
        });
    }

    @Test
    public void savedOrderIsBookedForARepushToTheCustomer() {
        ActivityController<SaleBillActivity> screen = Robolectric.buildActivity(SaleBillActivity.class, tile("销售订单")).setup();
        SaleBillActivity bill = screen.get();
        pickCustomer(bill, 0); // 东街便利店 has opened the official account
        if (bill.findViewById(R.id.ll_selectck).getVisibility() == View.VISIBLE) {
            pickWarehouse(bill);
        }
        addGoods(screen, "矿泉水", "2");
        save(bill);
        Intent[] next = new Intent[1];
        TestApp.waitFor(() -> (next[0] = TestApp.nextStarted(bill)) != null
                && next[0].getComponent() != null && ShowPushBillActivity.class.getName().equals(next[0].getComponent().getClassName()));
        ShowPushBillActivity push = TestApp.open(ShowPushBillActivity.class, next[0]);
        EditText days = push.findViewById(R.id.et_days);
        days.setText("");
        TestApp.click(push.findViewById(R.id.tv_push));
        assertEquals("请输入天数", toast());
        days.setText("0");
        TestApp.click(push.findViewById(R.id.tv_push));
        assertEquals("天数必须大于0", toast());
        days.setText("7");
        TestApp.click(push.findViewById(R.id.tv_push));
        TestApp.waitFor(push::isFinishing);
        assertEquals(32, shadowOf(push).getResultCode());
        JsonObject booked = TestApp.server.data().getAsJsonArray("pushBills").get(0).getAsJsonObject();
        assertEquals(21, booked.get("consumerId").getAsInt());
        assertEquals(7, booked.get("pushAfterDays").getAsInt());
        assertEquals(2, booked.get("pushType").getAsInt()); // the screen opens on the automatic push
        assertEquals(72.0, booked.get("leftAmount").getAsDouble(), 0.001);
        JsonObject line = booked.getAsJsonArray("billDetails").get(0).getAsJsonObject();
        assertEquals(11, line.get("goodsId").getAsInt());
        assertEquals(2.0, line.get("quantity").getAsDouble(), 0.001);
    }
}

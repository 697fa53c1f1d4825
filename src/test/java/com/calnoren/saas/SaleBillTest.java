/*
 * Robolectric tests that drive the sale, return, order, pre-order and return-order bill screens,
 * the catalog and add-goods screens, the collection code pages and the push screens the way a user
 * would, then check the JSON the TestApp server recorded and the rows left in the local database.
 * Each test logs in and opens its screen through tile(), which waits for the base data sync. The
 * bill is then filled in the order customer, warehouse, goods, and saved with save(). The database
 * session outlives a single test, so setUp removes the bills and the extra goods and warehouse
 * that earlier tests leave behind. TestApp.server is started and stopped around every test, and
 * the server's JSON holds the seed that tests edit with TestApp.serve before logging in. Screens
 * started for a result get it back only through receiveResult, because Robolectric does not
 * deliver results between activities on its own.
 */
package com.calnoren.saas;

import static com.calnoren.saas.TestApp.toast;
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
import com.calnoren.saas.mvp.push.SelectCustomerWithMapActivity;
import com.calnoren.saas.mvp.push.view.ChooseAreaBubbleDialog;
import com.calnoren.saas.pojo.server.SaleBill;
import com.calnoren.saas.pojo.server.SaleBillDetail;
import com.calnoren.saas.right.AllRights;
import com.calnoren.saas.right.RightBean;
import com.calnoren.saas.right.RightManger;
import com.calnoren.saas.ui.AddGoodsActivity;
import com.calnoren.saas.ui.HistoryBillActivity;
import com.calnoren.saas.ui.MainActivity;
import com.calnoren.saas.ui.PreOrderBillActivity;
import com.calnoren.saas.ui.PushBillSummaryActivity;
import com.calnoren.saas.ui.RejectedOrderBillActivity;
import com.calnoren.saas.ui.SaleBillActivity;
import com.calnoren.saas.ui.SelectCustomerActivity;
import com.calnoren.saas.ui.SelectGoodsActivity;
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

import java.util.List;

/** Sale bill jobs: sale, return, order, pre-order and return-order bills, pickers, push and bill menus. */
@RunWith(RobolectricTestRunner.class)
public class SaleBillTest {

    /**
     * Runs before each test. The server is started first, and then the rows an earlier test may
     * have left in the shared session are removed. Counts such as serverBills().size() == 1 and
     * the lookups by bill number in stored() rely on seeing only this test's bills.
     */
    @Before
    public void setUp() throws Exception {
        TestApp.startServer();
        // the database session outlives one test in this sandbox: start without the bills (and drafts) of the last one
        DaoSessionUtil.getDaoSession().getSaleBillDao().deleteAll();
        DaoSessionUtil.getDaoSession().getSaleBillDetailDao().deleteAll();
        // tile() waits until the local goods count equals the size of the seed's goods array.
        // Taste copies 14 and 15 left over from an earlier test would keep that count from ever
        // matching, so they are deleted here.
        DaoSessionUtil.getDaoSession().getGoodsDao().deleteByKeyInTx(14L, 15L); // the tastes one test adds to the seed
        // Warehouse 4 is added to the seed by the cloud warehouse tests and then synced locally.
        // Deleting it keeps the other tests' warehouse dialog to the seed's warehouses.
        DaoSessionUtil.getDaoSession().getWarehouseDao().deleteByKey(4L); // the cloud warehouse one test adds
    }

    /**
     * Stops the server, then clears the two location properties that the area batch push test
     * sets, so that no later test starts with a located position.
     */
    @After
    public void tearDown() {
        TestApp.stopServer();
        System.clearProperty("baidu.location.lat");
        System.clearProperty("baidu.location.lng");
    }

    /**
     * Logs in, waits for the base data sync and the Work menu, taps the tile with this label (a right outside the
     * Work grid is opened the way the All tab does: its RightBean proxy) and returns the Intent it starts.
     */
    private static Intent tile(String label) {
        // The login Intent from TestApp.login() opens the main screen, and every later step works
        // on this one MainActivity instance.
        MainActivity main = TestApp.open(MainActivity.class, TestApp.login());
        JsonObject seed = TestApp.server.data();
        // The wait covers both the local goods and customer counts matching the seed arrays and a
        // recorded sync time for goods, consumer and warehouse. Without the sync times, a bill
        // tile would ask for a sync instead of opening its screen.
        TestApp.waitFor(() -> DaoSessionUtil.getDaoSession().getGoodsDao().count() == seed.getAsJsonArray("goods").size()
                && DaoSessionUtil.getDaoSession().getConsumerDao().count() == seed.getAsJsonArray("customers").size()
                && synced(main, "goods") && synced(main, "consumer") && synced(main, "warehouse"));
        GridView grid = main.findViewById(R.id.gview);
        // The fallback below looks the label up in AllRights, so the wait also needs that right to
        // be known. Otherwise getRightBean_name could return null and the proxy call would fail.
        TestApp.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0
                && RightManger.getRightBean_name(label, AllRights.getInstance().getAllRightsList()) != null);
        // This empties the started-Intent queue of the screens MainActivity started by itself.
        // Afterwards, the nextStarted after the click returns the tile's screen and not an earlier
        // permission request.
        while (TestApp.nextStarted(main) != null) {
            // screens the main screen opened by itself (permission requests)
        }
        // Each grid cell is built from the adapter without a recycled view, and its name_tv text
        // is compared with the label. On a match, the click goes through performItemClick with the
        // adapter's item id, the way a tap would.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View item = grid.getAdapter().getView(i, null, grid);
            if (label.equals(((TextView) item.findViewById(R.id.name_tv)).getText().toString())) {
                grid.performItemClick(item, i, grid.getAdapter().getItemId(i));
                return TestApp.nextStarted(main);
            }
        }
        // The label is not a Work tile, so the code starts the right's target screen through its
        // RightBean proxy. The right is known to be non-null because of the wait on
        // getRightBean_name above.
        RightBean right = RightManger.getRightBean_name(label, AllRights.getInstance().getAllRightsList());
        right.getProxy().goStart(main, right.getTargetActivity(), main);
        return TestApp.nextStarted(main);
    }

    /** The sync of this table has finished (a bill tile asks first when all three are old). */
    private static boolean synced(Activity main, String table) {
        // The stored sync time falls back to the default string passed here. A value that still
        // starts with that default means this table has not synced yet, and any real sync time
        // makes the check true.
        return !SharedPreferenceUtil.getString(main, "last_sync_time_" + table, "2016-01-01").startsWith("2016-01-01");
    }

    /** The change dialog that a tap on the bill's first line opens (row 0 is the header). */
    private static android.app.Dialog lineDialog(Activity bill) {
        // Position 1 is the first goods line, because row 0 is the header. The row view is built
        // fresh from the adapter, and both position and id are passed as 1.
        ListView lines = bill.findViewById(R.id.listView);
        lines.performItemClick(lines.getAdapter().getView(1, null, lines), 1, 1);
        // Idling the main looper lets the click's posted work run and show the dialog, so
        // getLatestDialog returns the change dialog and not an older one.
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    /** A tap on the field, then the text typed into it. */
    private static void type(EditText field, String text) {
        // The focus comes first, as with a tap, and the assertion stops the test at once if the
        // field cannot take focus.
        assertTrue(field.requestFocus());
        field.setText(text);
        // Idling runs whatever the text change posted to the main looper before the caller reads
        // the result, such as a quantity summed into another field.
        ShadowLooper.idleMainLooper();
    }

    /** Picks the customer at this row of the customer list the bill opens, and hands the result back. */
    private static void pickCustomer(Activity bill, int row) {
        // The tap on the customer row starts the picker for a result. The started Intent is kept
        // in pick so that receiveResult below can match it to the bill's request.
        TestApp.click(bill.findViewById(R.id.ll_sele_coustom));
        Intent pick = TestApp.nextStarted(bill);
        SelectCustomerActivity customers = TestApp.open(SelectCustomerActivity.class, pick);
        ListView list = customers.findViewById(R.id.listView);
        // The picker is expected to list two customers. Row 0 becomes consumer 21 and row 1
        // becomes consumer 22, as the asserted consumerId values of the tests show.
        TestApp.waitFor(() -> list.getAdapter().getCount() == 2);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // A tap on a row sets the result and finishes the picker in the same call, so isFinishing
        // is already true here.
        assertTrue(customers.isFinishing());
        // Robolectric keeps results between activities to itself, so the picker's result code and
        // Intent are handed to the bill here. Using the original pick Intent lets the bill
        // recognise its own request.
        shadowOf(bill).receiveResult(pick, shadowOf(customers).getResultCode(), shadowOf(customers).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /** Picks the first warehouse in the warehouse dialog. */
    private static void pickWarehouse(Activity bill) {
        // The warehouse dialog shows a header at position 0, so position 1 is the first warehouse,
        // passed with item id 0. In the seed this first warehouse is 总仓.
        TestApp.click(bill.findViewById(R.id.ll_selectck));
        ListView stores = ShadowDialog.getLatestDialog().findViewById(R.id.stroelistView);
        stores.performItemClick(stores.getAdapter().getView(1, null, stores), 1, 0);
        ShadowLooper.idleMainLooper();
    }

    /** Searches the goods by name, types the package quantity on the add-goods screen and brings the line back. */
    private static void addGoods(ActivityController<? extends Activity> bill, String name, String pkgQuantity) {
        ((EditText) bill.get().findViewById(R.id.et_goods_search)).setText(name);
        // The search field already holds the name, so the screen either starts the add-goods
        // screen or, on the pre-order screen, shows its quantity dialog.
        TestApp.click(bill.get().findViewById(R.id.b_add_goods));
        // The one-element arrays let the polling lambda below store whichever of the two outcomes
        // appears first, because a lambda can only capture effectively final locals.
        Intent[] add = new Intent[1];
        android.app.Dialog[] shown = new android.app.Dialog[1];
        // the showing dialog that holds the boxes, whichever was shown last
        TestApp.waitFor(() -> (add[0] = TestApp.nextStarted(bill.get())) != null
                || (shown[0] = TestApp.shownDialog(R.id.et_max_num)) != null);
        // No screen was started, so the boxes are in the dialog that TestApp.shownDialog found by
        // its et_max_num view.
        if (add[0] == null) {
            // the pre-order screen adds the goods in a dialog
            android.app.Dialog dialog = shown[0];
            type(dialog.findViewById(R.id.et_max_num), pkgQuantity);
            TestApp.click(dialog.findViewById(R.id.b_submit));
            // Submitting a valid quantity dismisses the dialog. If it is still showing, the line
            // was not accepted.
            assertTrue(!dialog.isShowing());
            return;
        }
        // The add-goods screen lists the searched goods as rows of a RecyclerView, and the row is
        // read through getChildAt, so it has to be laid out first.
        AddGoodsActivity goods = TestApp.open(AddGoodsActivity.class, add[0]);
        RecyclerView rows = goods.findViewById(R.id.lv_add_goods);
        // the price comes with the price and stock query
        TestApp.waitFor(() -> rows.getChildCount() == 1
                && ((TextView) rows.getChildAt(0).findViewById(R.id.et_max_price)).getText().length() > 0);
        // The package quantity is typed into the row's et_max_num box. The asserted currUnitName
        // of the uploaded line shows that this is the 箱 unit.
        type(rows.getChildAt(0).findViewById(R.id.et_max_num), pkgQuantity);
        TestApp.click(goods.findViewById(R.id.b_submit));
        // Submitting finishes the add screen. No result is handed back to the bill here.
        assertTrue(goods.isFinishing());
        // Cycling the bill through pause and resume runs its resume path, after which the caller
        // reads the new line's total on tv_heji.
        bill.pause().resume();
    }

    /** Taps save and confirms (the sale bill screen asks in its own dialog, the others in an AlertDialog). */
    private static void save(Activity bill) {
        // The sleep runs before every tap, so several save calls in a row, or a save right after
        // another tap on the same screen, all get past the double-tap guard.
        try {
            Thread.sleep(600); // the screen ignores a second tap within 500 ms (Utils.isFastDoubleClick)
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        TestApp.click(bill.findViewById(R.id.navbar_right_btn));
        // The save tap shows its confirm dialog at once, so the latest dialog here is that confirm
        // dialog.
        android.app.Dialog confirm = ShadowDialog.getLatestDialog();
        // An AlertDialog is confirmed with its positive button. The sale bill's own dialog is
        // confirmed with its action_confirm_txt view.
        TestApp.click(confirm instanceof AlertDialog ? ((AlertDialog) confirm).getButton(AlertDialog.BUTTON_POSITIVE)
                : confirm.findViewById(R.id.action_confirm_txt));
    }

    /** The local bill with this number. */
    private static SaleBill stored(String billNo) {
        // The local bill has a different id from the server's, so it is found by bill number,
        // scanning every stored bill. It fails with an AssertionError when no bill has that
        // number.
        for (SaleBill b : DaoSessionUtil.getDaoSession().getSaleBillDao().loadAll()) {
            if (billNo.equals(b.getBillNo())) {
                return b;
            }
        }
        throw new AssertionError("no bill " + billNo);
    }

    /** The bills the stand-in keeps. */
    private static JsonArray serverBills() {
        // The server appends bills in upload order, which is why tests read the first saved bill
        // at index 0, the second at 1 and a signed sale at 2.
        return TestApp.server.data().getAsJsonArray("bills");
    }

    @Test
    public void saleBillIsStoredAndUploaded() {
        // The 销售单 tile opens SaleBillActivity, which the next line checks before building it.
        Intent next = tile("销售单");
        assertEquals(SaleBillActivity.class.getName(), next.getComponent().getClassName());
        // The activity is built through a controller because addGoods needs the controller to
        // pause and resume the bill.
        ActivityController<SaleBillActivity> screen = Robolectric.buildActivity(SaleBillActivity.class, next).setup();
        SaleBillActivity bill = screen.get();
        // Row 0 is 东街便利店, which is uploaded as consumerId 21.
        pickCustomer(bill, 0);
        pickWarehouse(bill);
        assertEquals("东街便利店", ((TextView) bill.findViewById(R.id.tv_customer)).getText().toString());
        assertEquals("总仓", ((TextView) bill.findViewById(R.id.tv_selectck)).getText().toString());
        addGoods(screen, "矿泉水", "2");
        // 2 箱 of 矿泉水 at 36 each gives 72.00, which matches the realPrice and quantity asserted on
        // the uploaded line.
        assertEquals("72.00", ((TextView) bill.findViewById(R.id.tv_heji)).getText().toString());
        save(bill);

        // sentBill waits until exactly one bill has reached the server, and only then is the
        // upload checked field by field.
        JsonObject sent = sentBill();
        assertEquals("XS", sent.get("billType").getAsString());
        assertEquals(21, sent.get("consumerId").getAsInt());
        assertEquals(1, sent.get("warehouseId").getAsInt());
        assertEquals(72.0, sent.get("totalAmount").getAsDouble(), 0.001);
        // The whole 72.0 is posted as cash, so the bill leaves no debt.
        assertEquals(72.0, sent.get("cashAmount").getAsDouble(), 0.001);
        JsonObject line = sent.getAsJsonArray("details").get(0).getAsJsonObject();
        assertEquals(11, line.get("goodsId").getAsInt());
        assertEquals(2.0, line.get("quantity").getAsDouble(), 0.001);
        assertEquals("箱", line.get("currUnitName").getAsString());
        assertEquals(36.0, line.get("realPrice").getAsDouble(), 0.001);

        // The bill number is the only value the server copy and the local copy share before the
        // server's answer is stored.
        String billNo = sent.get("billNo").getAsString();
        // The local bill gets its serid once the upload's answer is written back, so the wait
        // keeps the next asserts from reading a bill that is not yet linked.
        TestApp.waitFor(() -> stored(billNo).getSerid() != null);
        SaleBill stored = stored(billNo);
        // serid holds the server's id for the bill, and the state value is the one
        // Constants.BillState.SUBMIT gives.
        assertEquals(sent.get("id").getAsLong(), stored.getSerid().longValue());
        assertEquals(Constants.BillState.SUBMIT.getValue(), stored.getState().intValue());
        // Lines are linked to their bill through LbillId, which is the local lid and not the
        // server id.
        List<SaleBillDetail> lines = DaoSessionUtil.getDaoSession().getSaleBillDetailDao().queryBuilder()
                .where(SaleBillDetailDao.Properties.LbillId.eq(stored.getLid())).list();
        assertEquals(1, lines.size());
        assertEquals(72.0, lines.get(0).getSubAmount(), 0.001);
    }

    @Test
    public void savedSaleBillShowsItsCollectionCodeUntilThePaymentComes() {
        // fillBill picks customer row 1, 西城超市, which is why the code dialog shows that name.
        SaleBillActivity bill = fillBill("销售单", SaleBillActivity.class, "矿泉水", "2").get();
        save(bill);
        // After a sale is saved, the collection code dialog opens once the upload is answered, so
        // the wait needs both its type and that it is showing.
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof com.calnoren.saas.ui.CollectMoneyDialog
                && ShadowDialog.getLatestDialog().isShowing());
        android.app.Dialog code = ShadowDialog.getLatestDialog();
        JsonObject sent = sentBill();
        assertEquals(sent.get("billNo").getAsString(), ((TextView) code.findViewById(R.id.txt_about_bill)).getText().toString());
        assertEquals("西城超市", ((TextView) code.findViewById(R.id.txt_consumer)).getText().toString());
        assertEquals("银行", ((TextView) code.findViewById(R.id.txt_receive_account)).getText().toString());
        assertEquals("张三", ((TextView) code.findViewById(R.id.txt_receive_person)).getText().toString());
        // The first issued collection code must point at the uploaded bill's server id, and its
        // ordToken is reused below to report the payment.
        JsonObject issued = TestApp.server.data().getAsJsonArray("collectionCodes").get(0).getAsJsonObject();
        assertEquals(sent.get("id").getAsLong(), issued.get("billId").getAsLong());
        assertTrue(!bill.isFinishing()); // unpaid: the code stays

        // the payer's side reports the payment of this code: the next poll opens the success screen
        JsonObject db = org.robolectric.util.ReflectionHelpers.getField(TestApp.server, "db");
        db.getAsJsonArray("codePayRecords").add(com.google.gson.JsonParser.parseString("{id:84,receiveType:2,payType:1,consumerId:22,"
                + "receivePrice:72,realReceivePrice:71.6,receiveTime:'2026-01-07 10:00:00',ordToken:'" + issued.get("ordToken").getAsString() + "'}"));
        Intent[] paid = new Intent[1];
        // Started Intents are taken in turn, and those without a component are passed over, until
        // the code pay success screen is the one started.
        TestApp.waitFor(() -> (paid[0] = TestApp.nextStarted(bill)) != null && paid[0].getComponent() != null // past the system's asks
                && com.calnoren.saas.mvp.codepay.CodePaySuccessActivity.class.getName().equals(paid[0].getComponent().getClassName()));
        // The payResult extra is JSON text, and "state":1 inside it marks the payment as done.
        assertTrue(paid[0].getStringExtra("payResult").contains("\"state\":1"));
        // The bill screen closes itself once the success screen has been started.
        TestApp.waitFor(bill::isFinishing);
    }

    /** Taps the row at this position of the list (bound as the list binds it) on the view with this id. */
    @SuppressWarnings("unchecked")
    private static void tapRow(RecyclerView rows, int position, int id) {
        // A view holder is created and bound as the list would do it, so rows that are not laid
        // out can still be tapped. The click goes to the view with the given id inside that row.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = rows.getAdapter();
        RecyclerView.ViewHolder row = adapter.createViewHolder(rows, adapter.getItemViewType(position));
        adapter.bindViewHolder(row, position);
        TestApp.click(row.itemView.findViewById(id));
    }

    @Test
    public void codePayCustomerPickedByChannelGetsACode() throws Exception {
        // Bill 950 leaves 50 of 西城超市's sale unpaid. Later in this test, that debt makes the 微企付
        // tab collect against 欠款.
        TestApp.serve(db -> db.getAsJsonArray("bills").add(com.google.gson.JsonParser.parseString("{id:950,type:0,billType:'XS',"
                + "billNo:'XS20260950',consumerId:22,consumerName:'西城超市',totalAmount:50,leftAmount:50,workTime:'2026-01-05 09:00:00',workOperId:1}")));
        // The 收钱码 tile opens the code pay page, whose first fragment lists the customers.
        Intent next = tile("收钱码");
        // the customer list loads once the location is allowed
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        com.calnoren.saas.mvp.codepay.newpage.CodePayNewActivity pay = TestApp.open(
                com.calnoren.saas.mvp.codepay.newpage.CodePayNewActivity.class, next);
        androidx.fragment.app.Fragment pick = pay.getSupportFragmentManager().findFragmentByTag("f_first_customer");
        RecyclerView customers = pick.getView().findViewById(R.id.recycler_view);
        // Both seed customers are listed before any filter is applied.
        TestApp.waitFor(() -> customers.getAdapter().getItemCount() == 2);
        // 渠道: the picker lists the customer groups; 超市 leaves 西城超市
        TestApp.click(pick.getView().findViewById(R.id.ll_channel1));
        // The channel picker is started from the page for a result, and the Intent is kept for
        // receiveResult.
        Intent open = TestApp.nextStarted(pay);
        com.calnoren.saas.mvp.choosecustomer.SelectChannelActivity channels = TestApp.open(
                com.calnoren.saas.mvp.choosecustomer.SelectChannelActivity.class, open);
        RecyclerView groups = channels.findViewById(R.id.recycler_view);
        TestApp.waitFor(() -> groups.getAdapter().getItemCount() == 2);
        // The picker lists the customer groups in this order, so row 1 is 超市.
        assertEquals(java.util.Arrays.asList("便利店", "超市"), rowTexts(groups, R.id.name_tv));
        tapRow(groups, 1, R.id.ll_content);
        // Confirming finishes the picker with the chosen group, and the page gets it through
        // receiveResult below.
        TestApp.click(channels.findViewById(R.id.tv_confirm));
        assertTrue(channels.isFinishing());
        shadowOf(pay).receiveResult(open, shadowOf(channels).getResultCode(), shadowOf(channels).getResultIntent());
        ShadowLooper.idleMainLooper();
        // The picked group's name is shown on tv_selecttime of the customer fragment.
        assertEquals("超市", ((TextView) pick.getView().findViewById(R.id.tv_selecttime)).getText().toString());
        // 线路: the same picker lists the synced routes
        TestApp.click(pick.getView().findViewById(R.id.ll_route));
        // The route list is opened with the same picker activity. Its only row is the synced
        // route.
        com.calnoren.saas.mvp.choosecustomer.SelectChannelActivity routes = TestApp.open(
                com.calnoren.saas.mvp.choosecustomer.SelectChannelActivity.class, TestApp.nextStarted(pay));
        assertEquals(java.util.Arrays.asList("东线"), rowTexts(routes.findViewById(R.id.recycler_view), R.id.name_tv));
        // Going back without choosing leaves the channel filter as the only filter.
        TestApp.click(routes.findViewById(R.id.navbar_back_btn));
        TestApp.waitFor(() -> {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS); // the pull-down animation starts the load
            // With the 超市 filter applied, only 西城超市 stays in the list.
            return customers.getAdapter().getItemCount() == 1;
        });
        // Tapping the customer row starts the collection code for that customer.
        tapRow(customers, 0, R.id.ll_stockgrid_item);

        // the code for 西城超市, paid to the login user into the seed's bank account
        com.calnoren.saas.mvp.codepay.newpage.fragment.PayTabJHCodeFragment[] tab = {null};
        TestApp.waitFor(() -> {
            // the tabs are the code page's own (child) fragments
            for (androidx.fragment.app.Fragment page : pay.getSupportFragmentManager().getFragments()) for (androidx.fragment.app.Fragment f : page.getChildFragmentManager().getFragments()) {
                tab[0] = f instanceof com.calnoren.saas.mvp.codepay.newpage.fragment.PayTabJHCodeFragment && f.getView() != null
                        ? (com.calnoren.saas.mvp.codepay.newpage.fragment.PayTabJHCodeFragment) f : tab[0];
            }
            // The wait also needs the server to have issued a collection code, so that the asserts
            // below read a code that exists.
            return tab[0] != null && TestApp.server.data().has("collectionCodes") && TestApp.server.data().getAsJsonArray("collectionCodes").size() > 0;
        });
        View jh = tab[0].getView();
        assertEquals("西城超市", ((TextView) jh.findViewById(R.id.cusname_tv)).getText().toString());
        JsonObject code = TestApp.server.data().getAsJsonArray("collectionCodes").get(0).getAsJsonObject();
        assertEquals(22, code.get("consumerId").getAsInt());
        // The code is issued for consumer 22, and the receive account 32 comes from the seed.
        assertEquals(32, code.get("receiveAccountId").getAsInt());
        // the WeChat code's picture comes (Glide fades it in); then the web code: the account list and a token, drawn into the code image
        android.widget.ImageView image = jh.findViewById(R.id.code_img);
        // A TransitionDrawable means Glide has faded in the WeChat code picture.
        TestApp.waitFor(() -> image.getDrawable() instanceof android.graphics.drawable.TransitionDrawable);
        TestApp.click(jh.findViewById(R.id.tv_change_pay_type));
        // The web code is drawn into a plain bitmap, so a BitmapDrawable marks the switch as done.
        TestApp.waitFor(() -> image.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        assertEquals("银行", ((TextView) jh.findViewById(R.id.tv_pay_account)).getText().toString());

        // 微企付: open (the company has a collection account); a typed amount gets its code, paid once the payer's record comes
        ((androidx.viewpager.widget.ViewPager) pay.findViewById(R.id.view_pager)).setCurrentItem(1, false);
        androidx.fragment.app.Fragment wq = null;
        // The 微企付 tab is a child fragment of the f_pay_type page. The loop keeps the last match,
        // and wq stays null when none is found.
        for (androidx.fragment.app.Fragment f : pay.getSupportFragmentManager().findFragmentByTag("f_pay_type").getChildFragmentManager().getFragments()) {
            wq = f instanceof com.calnoren.saas.mvp.codepay.newpage.fragment.PayTabWQCodeFragment ? f : wq;
        }
        View wqView = wq.getView();
        // 西城超市 owes on a sale bill: the collection is for the debt
        TestApp.waitFor(() -> wqView.findViewById(R.id.tv_pay_type) != null && "欠款".equals(((TextView) wqView.findViewById(R.id.tv_pay_type)).getText().toString()));
        // Tapping the amount opens the input fragment in the page's own fragment manager, where
        // the loop below finds it.
        TestApp.click(wqView.findViewById(R.id.tv_pay_money));
        com.calnoren.saas.mvp.codepay.newpage.fragment.PayWQInputMoneyFragment input = null;
        for (androidx.fragment.app.Fragment f : pay.getSupportFragmentManager().getFragments()) {
            input = f instanceof com.calnoren.saas.mvp.codepay.newpage.fragment.PayWQInputMoneyFragment ? (com.calnoren.saas.mvp.codepay.newpage.fragment.PayWQInputMoneyFragment) f : input;
        }
        android.widget.LinearLayout amounts = input.getView().findViewById(R.id.ll_defaultpay_list);
        // 30 is typed into the amount box of the second row in the list.
        type(amounts.getChildAt(1).findViewById(R.id.tv_account_money), "30");
        android.widget.ImageView wqImage = wqView.findViewById(R.id.iv_code_img);
        android.graphics.drawable.Drawable placeholder = wqImage.getDrawable(); // the tab shows its placeholder picture until a code comes
        TestApp.click(input.getView().findViewById(R.id.b_submit));
        // The wait needs the image to change away from the placeholder saved above and to be a
        // drawn bitmap. Both together mean the new code has arrived.
        TestApp.waitFor(() -> wqImage.getDrawable() != placeholder && wqImage.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        JsonArray codes = TestApp.server.data().getAsJsonArray("collectionCodes");
        // The charge is the last issued code, because earlier codes of this test stay in the
        // array.
        JsonObject charge = codes.get(codes.size() - 1).getAsJsonObject();
        assertEquals(30.0, charge.get("amount").getAsDouble(), 0.001);
        assertEquals(22, charge.get("consumerId").getAsInt());
    }

    @Test
    public void codePayWebCodeCarriesNoSessionToken() throws Exception {
        Intent next = tile("收钱码");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        com.calnoren.saas.mvp.codepay.newpage.CodePayNewActivity pay = TestApp.open(
                com.calnoren.saas.mvp.codepay.newpage.CodePayNewActivity.class, next);
        // The web code test uses the customer list unfiltered, and its row 0 is the customer the
        // code is made for.
        RecyclerView customers = pay.getSupportFragmentManager().findFragmentByTag("f_first_customer").getView().findViewById(R.id.recycler_view);
        TestApp.waitFor(() -> customers.getAdapter().getItemCount() == 2);
        tapRow(customers, 0, R.id.ll_stockgrid_item);
        View[] jh = {null};
        // The wait ends only when the JH tab exists with its Glide-loaded picture, which is the
        // state the pay type switch below starts from.
        TestApp.waitFor(() -> {
            for (androidx.fragment.app.Fragment page : pay.getSupportFragmentManager().getFragments()) for (androidx.fragment.app.Fragment f : page.getChildFragmentManager().getFragments()) {
                jh[0] = f instanceof com.calnoren.saas.mvp.codepay.newpage.fragment.PayTabJHCodeFragment && f.getView() != null ? f.getView() : jh[0];
            }
            return jh[0] != null && ((android.widget.ImageView) jh[0].findViewById(R.id.code_img)).getDrawable() instanceof android.graphics.drawable.TransitionDrawable;
        });
        // the web code, which the customer scans with their own phone: the order token, not the salesman's session
        android.widget.ImageView image = jh[0].findViewById(R.id.code_img);
        TestApp.click(jh[0].findViewById(R.id.tv_change_pay_type));
        TestApp.waitFor(() -> image.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        // The bitmap's pixels are copied into an int array, which the luminance source needs.
        android.graphics.Bitmap b = ((android.graphics.drawable.BitmapDrawable) image.getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        // ZXing reads the drawn QR code back into its text, which is the URL the customer's phone
        // would open.
        String url = new com.google.zxing.qrcode.QRCodeReader().decode(new com.google.zxing.BinaryBitmap(new com.google.zxing.common.HybridBinarizer(
                new com.google.zxing.RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
        // The URL has to carry an order token from the codePay path.
        assertTrue(url, url.contains("codePay?ordToken=ORD"));
        // The URL must not contain a safetoken parameter or the logged-in user's safe token value,
        // because the code is scanned outside the app.
        assertTrue(url, !url.contains("safetoken") && !url.contains(com.calnoren.saas.commons.AppCache.getInstance().getUser().getSafeToken()));
    }

    /** Opens the bill screen from its Work tile and fills customer, warehouse and one goods line. */
    private static <T extends Activity> ActivityController<T> fillBill(String tileLabel, Class<T> screenType, String goods,
                                                                       String pkgQuantity) {
        // The tile is checked to open the expected screen type before building it, so a wrong tile
        // fails here and not on some later view lookup.
        Intent next = tile(tileLabel);
        assertEquals(screenType.getName(), next.getComponent().getClassName());
        ActivityController<T> screen = Robolectric.buildActivity(screenType, next).setup();
        // Row 1 is 西城超市, which is why the filled bills are uploaded with consumerId 22.
        pickCustomer(screen.get(), 1);
        // Only screens that show the warehouse row get a warehouse picked, so the same helper
        // works for bill types that hide it.
        if (screen.get().findViewById(R.id.ll_selectck).getVisibility() == View.VISIBLE) {
            pickWarehouse(screen.get());
        }
        addGoods(screen, goods, pkgQuantity);
        return screen;
    }

    @Test
    public void returnBillAndOrderAreUploaded() {
        // One 箱 of 绿茶 is returned at 45.
        save(fillBill("退货单", SaleBillActivity.class, "绿茶", "1").get());
        TestApp.waitFor(() -> serverBills().size() == 1);
        JsonObject back = serverBills().get(0).getAsJsonObject();
        assertEquals("TH", back.get("billType").getAsString());
        assertEquals(22, back.get("consumerId").getAsInt());
        // 1 × 45 gives the return's total of 45.0, with goods 12 on its line.
        assertEquals(45.0, back.get("totalAmount").getAsDouble(), 0.001);
        assertEquals(12, back.getAsJsonArray("details").get(0).getAsJsonObject().get("goodsId").getAsInt());

        // The order is saved on a new screen from the same tile flow. The server now holds two
        // bills, and the order is at index 1.
        save(fillBill("销售订单", SaleBillActivity.class, "饼干", "3").get());
        TestApp.waitFor(() -> serverBills().size() == 2);
        JsonObject order = serverBills().get(1).getAsJsonObject();
        assertEquals("XD", order.get("billType").getAsString());
        // 3 箱 of 饼干 at 100 each gives 300.0.
        assertEquals(300.0, order.get("totalAmount").getAsDouble(), 0.001);
        // A sale order is uploaded unapproved.
        assertEquals(0, order.get("approveFlag").getAsInt());
    }

    /** The bill as the customer's bill history opens it (HistoryBillViewFragment). */
    private static SaleBillActivity openFromHistory(long serverId, int billType) {
        // The intent uses the extras of the history list. lid carries the server id here, not a
        // local id, and isFromHistory marks where the bill came from.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SaleBillActivity.class);
        intent.putExtra("intentType", Constants.IntentType.BillSummary.getValue());
        intent.putExtra("isFromHistory", true);
        intent.putExtra("lid", serverId);
        intent.putExtra("billType", billType);
        return TestApp.open(SaleBillActivity.class, intent);
    }

    /** Opens the bill's menu and taps the entry with this title. */
    private static void menu(SaleBillActivity bill, String title) {
        // The more button shows the right_print popup. Its content is a ListView whose positions
        // match the popup's actions.
        TestApp.click(bill.findViewById(R.id.navbar_right_more));
        ListView items = (ListView) bill.getRight_print().getContentView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Entries are matched by the action's title, and the list row at the same position is
            // clicked. Not finding one fails the test, so the call also asserts that the entry is
            // offered.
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
        // approvedFromHistory saves a one-line sale, approves it and returns it reopened.
        SaleBillActivity approved = approvedFromHistory("销售单", "矿泉水", Constants.BillType.NORMAL.getValue());
        assertEquals(1, serverBills().get(0).getAsJsonObject().get("approveFlag").getAsInt());

        // approved: read only, the menu appends a remark
        menu(approved, "添加备注");
        AlertDialog input = (AlertDialog) ShadowDialog.getLatestDialog();
        // With no text entered, the positive button only shows the toast, and the dialog stays so
        // the remark can be typed.
        TestApp.click(input.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("请输入备注", toast());
        ((EditText) input.findViewById(R.id.et_num)).setText("下午送货");
        TestApp.click(input.getButton(AlertDialog.BUTTON_POSITIVE));
        // String.valueOf of a Gson element gives its JSON text, so the expected value includes the
        // quotes. A missing remark reads as "null" and keeps the wait going.
        TestApp.waitFor(() -> "\"下午送货\"".equals(String.valueOf(serverBills().get(0).getAsJsonObject().get("remark"))));
        // The appended remark is also shown on the reopened bill.
        TestApp.waitFor(() -> "下午送货".equals(((TextView) approved.findViewById(R.id.tv_all_remark)).getText().toString()));
    }

    /**
     * Saves a bill of one line from this tile, opens it from the bill history and taps 审核; returns the approved bill
     * opened again (its approve button gone).
     */
    private static SaleBillActivity approvedFromHistory(String tileLabel, String goods, int billType) {
        // One package of the goods is saved, and the server must hold that single bill before its
        // id is read.
        save(fillBill(tileLabel, SaleBillActivity.class, goods, "1").get());
        TestApp.waitFor(() -> serverBills().size() == 1);
        long id = serverBills().get(0).getAsJsonObject().get("id").getAsLong();
        SaleBillActivity bill = openFromHistory(id, billType);
        // On a bill opened from history, the navbar's right button carries the 审核 label.
        TextView approve = bill.findViewById(R.id.navbar_right_btn);
        TestApp.waitFor(() -> approve.getVisibility() == View.VISIBLE);
        assertEquals("审核", approve.getText().toString());
        TestApp.click(approve);
        // The screen closes after a successful approval.
        TestApp.waitFor(bill::isFinishing);
        // The bill is opened again so that its state is read fresh from the server.
        SaleBillActivity approved = openFromHistory(id, billType);
        // Integer.valueOf(1).equals keeps the wait going while the flag is still null, where
        // unboxing would throw.
        TestApp.waitFor(() -> approved.getSaleBill() != null && Integer.valueOf(1).equals(approved.getSaleBill().getApproveFlag()));
        // An approved bill hides the approve button.
        assertEquals(View.GONE, approved.findViewById(R.id.navbar_right_btn).getVisibility());
        return approved;
    }

    /** Turns a button of a right in the seed on or off. */
    private static void button(JsonObject db, int right, int button, boolean used) {
        // Every right with this id is searched, and each matching button gets its used flag set.
        // Ids that are not in the seed change nothing.
        for (com.google.gson.JsonElement r : db.getAsJsonArray("rights")) {
            if (r.getAsJsonObject().get("id").getAsInt() == right) {
                for (com.google.gson.JsonElement b : r.getAsJsonObject().getAsJsonArray("buttons")) {
                    if (b.getAsJsonObject().get("id").getAsInt() == button) {
                        b.getAsJsonObject().addProperty("used", used);
                    }
                }
            }
        }
    }

    @Test
    public void withoutTheButtonRightsASavedBillIsNeitherApprovedNorReversed() throws Exception {
        // The two buttons are switched off in the seed before tile() logs in, so the user's rights
        // arrive without them.
        TestApp.serve(db -> {
            button(db, 13, 29, false); // 销售单 审核
            button(db, 13, 31, false); // 销售单 红冲
        });
        save(fillBill("销售单", SaleBillActivity.class, "矿泉水", "1").get());
        TestApp.waitFor(() -> serverBills().size() == 1);
        String billNo = serverBills().get(0).getAsJsonObject().get("billNo").getAsString();
        // The local copy must be linked to the server bill before it is opened below.
        TestApp.waitFor(() -> stored(billNo).getSerid() != null);
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof com.calnoren.saas.ui.CollectMoneyDialog); // the saved sale shows its code
        SaleBillActivity local = openLocal(stored(billNo));
        // The 红冲 entry is still in the menu, but tapping it only shows the no-right toast.
        menu(local, "红冲");
        assertEquals("您没有该操作权限", toast());
        // Either no AlertDialog was shown, or the one shown is not the reversal's, so no remark
        // could be asked for.
        assertTrue(!(ShadowDialog.getLatestDialog() instanceof AlertDialog) || !ShadowDialog.getLatestDialog().isShowing());

        SaleBillActivity summary = openFromHistory(serverBills().get(0).getAsJsonObject().get("id").getAsLong(), Constants.BillType.NORMAL.getValue());
        TestApp.waitFor(() -> summary.getSaleBill() != null);
        // Without the approve right, the summary does not show the approve button.
        assertEquals(View.GONE, summary.findViewById(R.id.navbar_right_btn).getVisibility());
        // Both flags stay 0 on the server, so the bill was neither reversed nor approved.
        assertEquals(0, serverBills().get(0).getAsJsonObject().get("redFlag").getAsInt());
        assertEquals(0, serverBills().get(0).getAsJsonObject().get("approveFlag").getAsInt());
    }

    @Test
    public void savedOrderIsApprovedWithTheOrderApproveRight() throws Exception {
        // The order is approved through the same history flow with the order bill type.
        SaleBillActivity order = approvedFromHistory("销售订单", "饼干", Constants.BillType.ORDER.getValue());
        JsonObject approved = serverBills().get(0).getAsJsonObject();
        assertEquals(1, approved.get("approveFlag").getAsInt());
        assertEquals("XD", approved.get("billType").getAsString());
        // One 箱 of 饼干 gives 100.0.
        assertEquals(100.0, approved.get("totalAmount").getAsDouble(), 0.001);

        // approved: the order can now be reversed
        menu(order, "红冲");
        // For an approved order, 红冲 opens its dialog instead of a toast.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void savedOrderIsSharedToTheCustomerAsAMiniProgramCard() throws Exception {
        // The company gets a mini program id, which the card below has to carry as its userName.
        TestApp.serve(db -> db.getAsJsonObject("company").addProperty("mxAppId", "gh_order_demo"));
        SaleBillActivity bill = fillBill("销售订单", SaleBillActivity.class, "饼干", "1").get();
        // The real API is taken first. The proxy forwards every call to it, and the finally block
        // puts it back.
        com.tencent.mm.opensdk.openapi.IWXAPI api = com.calnoren.common.wxshare.WXShareManager.getInstance().getWxApi(bill);
        List<Object> sent = new java.util.ArrayList<>();
        // The manager's private api field is replaced with a dynamic proxy over IWXAPI. It records
        // the argument of each sendReq and passes every call through unchanged.
        org.robolectric.util.ReflectionHelpers.setField(com.calnoren.common.wxshare.WXShareManager.getInstance(), "api",
                java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{com.tencent.mm.opensdk.openapi.IWXAPI.class},
                        (proxy, m, args) -> {
                            if (m.getName().equals("sendReq")) sent.add(args[0]);
                            return m.invoke(api, args);
                        }));
        try {
            save(bill); // the save dialog's share box is ticked the first time of the day
            TestApp.waitFor(() -> !sent.isEmpty());
        } finally {
            // The manager is a single shared instance, so its field is restored even when the wait
            // fails, and later tests see the real API.
            org.robolectric.util.ReflectionHelpers.setField(com.calnoren.common.wxshare.WXShareManager.getInstance(), "api", api);
        }
        JsonObject order = serverBills().get(0).getAsJsonObject();
        // The first recorded request carries the mini program card as its media object.
        com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req req = (com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req) sent.get(0);
        com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject card = (com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject) req.message.mediaObject;
        assertEquals("gh_order_demo", card.userName);
        // The card path carries consumer 22 and the uploaded bill's server id and number.
        assertEquals("pages/receiptDetail/receiptDetail?cid=100&consumerId=22&billId=" + order.get("id").getAsLong()
                + "&billNo=" + order.get("billNo").getAsString() + "&uid=1", card.path);
        assertTrue(req.message.title, req.message.title.contains("张三"));
        // the goods has no picture: the card shows the default one
        assertEquals(150, android.graphics.BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length).getWidth());
    }

    @Test
    public void returnOrderIsUploaded() {
        // The return order uses RejectedOrderBillActivity, and fillBill checks that the tile opens
        // it.
        save(fillBill("退货订单", RejectedOrderBillActivity.class, "绿茶", "2").get());
        JsonObject sent = sentBill();
        assertEquals("TD", sent.get("billType").getAsString());
        assertEquals(22, sent.get("consumerId").getAsInt());
        // 2 箱 of 绿茶 at 45 gives 90.0.
        assertEquals(90.0, sent.get("totalAmount").getAsDouble(), 0.001);
        JsonObject line = sent.getAsJsonArray("details").get(0).getAsJsonObject();
        assertEquals(12, line.get("goodsId").getAsInt());
        assertEquals(2.0, line.get("quantity").getAsDouble(), 0.001);
    }

    @Test
    public void saveNeedsCustomerWarehouseAndGoodsAndACustomerChangeKeepsTheLines() {
        // The screen is built through a controller so that addGoods can cycle it through pause and
        // resume later.
        ActivityController<SaleBillActivity> screen = Robolectric.buildActivity(SaleBillActivity.class, tile("销售单")).setup();
        SaleBillActivity bill = screen.get();
        // The checks run in the order customer, warehouse, goods, so each save here is refused
        // with the message for the first missing field.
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
        // Changing the customer on a bill with lines shows an AlertDialog, and the positive button
        // accepts the change.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        TestApp.click(ask.getButton(AlertDialog.BUTTON_POSITIVE));
        TestApp.waitFor(() -> "西城超市".equals(((TextView) bill.findViewById(R.id.tv_customer)).getText().toString()));
        // The single 箱 is priced again for 西城超市, at 36.00.
        assertEquals("36.00", ((TextView) bill.findViewById(R.id.tv_heji)).getText().toString());
        save(bill);
        JsonObject sent = sentBill();
        assertEquals(22, sent.get("consumerId").getAsInt());
        // The line survives the customer change, so the bill is uploaded for consumer 22 with one
        // line.
        assertEquals(1, sent.getAsJsonArray("details").size());
    }

    @Test
    public void theCustomersDebtPrepayAndLoanLeftShowInTheBillAndTheSalesmansLimitBoundsTheDebt() throws Exception {
        TestApp.serve(db -> {
            // The salesman's limit of 100 bounds how much debt the entry offers below.
            db.getAsJsonObject("user").addProperty("maxDebtAmount", 100); // the salesman may leave 100 unpaid
            JsonArray bills = db.getAsJsonArray("bills");
            // Sale 961 of 50 with 20 paid leaves 30 owed by consumer 21.
            bills.add(com.google.gson.JsonParser.parseString("{id:961,type:0,billNo:'XS20260961',consumerId:21,workOperId:1,totalAmount:50,nowPaidAmount:20,workTime:'2026-01-05 09:00:00'}"));
            // Bill 962 is a prepayment of 80 into account 33, which has to be synced locally
            // before it can be shown.
            bills.add(com.google.gson.JsonParser.parseString("{id:962,type:10,billNo:'YS20260962',consumerId:21,prepayAccountId:33,prepayAmount:80,workTime:'2026-01-05 09:00:00'}"));
            // Bill 963 has one line of 2 at 36 with a factor of 24, which the bill shows as the
            // loan balance.
            bills.add(com.google.gson.JsonParser.parseString("{id:963,type:16,billNo:'JH20260963',consumerId:21,workTime:'2026-01-05 09:00:00',"
                    + "details:[{id:964,goodsId:11,quantity:2,currUnitFactor:24,realPrice:36}]}"));
        });
        SaleBillActivity bill = TestApp.open(SaleBillActivity.class, tile("销售单"));
        TestApp.waitFor(() -> DaoSessionUtil.getDaoSession().getAccountDao().count() == 4); // the prepay account is known
        // Row 0 is consumer 21, the customer the three seeded bills belong to.
        pickCustomer(bill, 0);
        TextView debt = bill.findViewById(R.id.tv_deptAmount), prepay = bill.findViewById(R.id.tv_prepayAmount), loan = bill.findViewById(R.id.tv_noBackAmount);
        // the header's lines are shown (empty) from the start: wait for the answers to fill them
        TestApp.waitFor(() -> debt.getVisibility() == View.VISIBLE && prepay.getVisibility() == View.VISIBLE && loan.getVisibility() == View.VISIBLE
                && debt.length() > 0 && prepay.length() > 0 && loan.length() > 0);
        // 50 − 20 gives the 30.00 shown as debt.
        assertEquals("欠款：30.00", debt.getText().toString());
        assertEquals("预收款：80.00", prepay.getText().toString());
        assertEquals("借货余额：72.00", loan.getText().toString()); // 2 箱 lent at 36 a 箱, none returned
        // the salesman has 30 of his 100 unpaid: the debt entry offers 70
        menu(bill, "欠款");
        android.app.Dialog entry = ShadowDialog.getLatestDialog();
        // The entry offers the limit minus what is already unpaid: 100 − 30 = 70.0.
        assertEquals("可用欠款额度：70.0", ((TextView) entry.findViewById(R.id.tv_available_debt)).getText().toString());
    }

    @Test
    public void preOrderIsUploaded() {
        // The pre-order screen adds goods in a dialog, and addGoods takes that path.
        PreOrderBillActivity bill = fillBill("订货单", PreOrderBillActivity.class, "饼干", "1").get();
        // a tapped line opens the change dialog: 2 in place of 1
        android.app.Dialog modify = lineDialog(bill);
        type(modify.findViewById(R.id.et_dia_num), "2");
        TestApp.click(modify.findViewById(R.id.b_submit));
        assertTrue(!modify.isShowing());
        save(bill);
        JsonObject sent = sentBill();
        assertEquals("DH", sent.get("billType").getAsString());
        assertEquals(22, sent.get("consumerId").getAsInt());
        // 2 箱 of 饼干 at 100 gives 200.0.
        assertEquals(200.0, sent.get("totalAmount").getAsDouble(), 0.001);
        JsonObject line = sent.getAsJsonArray("details").get(0).getAsJsonObject();
        assertEquals(13, line.get("goodsId").getAsInt());
        assertEquals(2.0, line.get("quantity").getAsDouble(), 0.001);
    }

    @Test
    public void savedPreOrderReopensWithItsPaymentAndIsApproved() {
        // One 箱 of 饼干 is saved as a pre-order.
        save(fillBill("订货单", PreOrderBillActivity.class, "饼干", "1").get());
        JsonObject sent = sentBill();
        assertEquals(31, sent.get("pay1AccountId").getAsInt()); // posted as paid in cash
        assertEquals("现金", sent.get("pay1AccountName").getAsString()); // the account's name, not its label
        // The summary intent passes the server id as lid with the PRE_ORDER type.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreOrderBillActivity.class);
        intent.putExtra("intentType", Constants.IntentType.BillSummary.getValue());
        intent.putExtra("lid", sent.get("id").getAsLong());
        intent.putExtra("billType", Constants.BillType.PRE_ORDER.getValue());
        PreOrderBillActivity bill = TestApp.open(PreOrderBillActivity.class, intent);
        TextView approve = bill.findViewById(R.id.navbar_right_btn);
        // The visible approve button shows that the bill has loaded.
        TestApp.waitFor(() -> approve.getVisibility() == View.VISIBLE);
        // reopened from the summary with its payment
        assertEquals("现金", ((TextView) bill.findViewById(R.id.xianjing_tv)).getText().toString());
        // The 1 箱 at 100 was paid in full in cash, so 100.00 is shown under the cash account.
        assertEquals("100.00", ((TextView) bill.findViewById(R.id.tv_xianjin)).getText().toString());
        assertEquals("审核", approve.getText().toString());
        TestApp.click(approve);
        // The screen closes after approving, and the server then holds approveFlag 1.
        TestApp.waitFor(bill::isFinishing);
        assertEquals(1, serverBills().get(0).getAsJsonObject().get("approveFlag").getAsInt());
    }

    /** Taps the order with this number in the unsigned list of 送货签收 and opens the sign screen it starts. */
    private static SaleBillActivity signScreen(com.calnoren.saas.ui.DeliverAndSignActivity sign, String billNo) throws Exception {
        // Page 0 of the pager is the unsigned list, and rows are found by their bill number text.
        androidx.viewpager.widget.ViewPager pages = sign.findViewById(R.id.viewPager);
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        TestApp.waitFor(() -> {
            found.clear();
            pages.getChildAt(0).findViewsWithText(found, billNo, View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        });
        View row = found.get(0);
        // The matched view is usually a text inside the row, so the search climbs up the parents
        // to the first view with a click listener.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        TestApp.click(row);
        Intent[] open = new Intent[1];
        // the bill screen it opens (in a full run a start of MainActivity from the sign screen can come first)
        TestApp.waitFor(() -> (open[0] = TestApp.nextStarted(sign)) != null && open[0].getComponent() != null
                && SaleBillActivity.class.getName().equals(open[0].getComponent().getClassName()));
        SaleBillActivity bill = TestApp.open(SaleBillActivity.class, open[0]);
        // The shown warehouse means the order has loaded into the sign screen.
        TestApp.waitFor(() -> "总仓".equals(((TextView) bill.findViewById(R.id.tv_selectck)).getText().toString()));
        Thread.sleep(600); // a second tap within 500 ms is ignored
        return bill;
    }

    @Test
    public void orderIsSignedIntoASaleWithAChosenDeliverymanOrRefused() throws Exception {
        // Two orders are saved, biscuits first, and the number of each is taken from its place in
        // the server list.
        save(fillBill("销售订单", SaleBillActivity.class, "饼干", "1").get());
        TestApp.waitFor(() -> serverBills().size() == 1);
        save(fillBill("销售订单", SaleBillActivity.class, "绿茶", "1").get());
        TestApp.waitFor(() -> serverBills().size() == 2);
        String biscuits = serverBills().get(0).getAsJsonObject().get("billNo").getAsString();
        String tea = serverBills().get(1).getAsJsonObject().get("billNo").getAsString();

        // The 送货签收 tile opens the delivery screen that both sign flows below start from.
        com.calnoren.saas.ui.DeliverAndSignActivity sign = TestApp.open(com.calnoren.saas.ui.DeliverAndSignActivity.class, tile("送货签收"));
        SaleBillActivity bill = signScreen(sign, biscuits);
        // the deliverymen come from the server: pick 张三
        TestApp.click(bill.findViewById(R.id.rl_deliveryman));
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().findViewById(R.id.stroelistView) != null);
        ListView men = ShadowDialog.getLatestDialog().findViewById(R.id.stroelistView);
        assertEquals(2, men.getAdapter().getCount()); // the header and the login user
        // Row 1 is the login user, passed with item id 0.
        men.performItemClick(men.getAdapter().getView(1, null, men), 1, 0);
        ShadowLooper.idleMainLooper();
        assertEquals("张三", ((TextView) bill.findViewById(R.id.tv_select_deliveryman)).getText().toString());
        // Saving the sign screen uploads a new sale as the third server bill.
        save(bill);
        TestApp.waitFor(() -> serverBills().size() == 3);
        JsonObject sale = serverBills().get(2).getAsJsonObject();
        assertEquals("XS", sale.get("billType").getAsString());
        // The sale is linked to the signed order through orderBillId, and deliverId 1 is the
        // picked login user.
        assertEquals(serverBills().get(0).getAsJsonObject().get("id").getAsLong(), sale.get("orderBillId").getAsLong());
        assertEquals(1, sale.get("deliverId").getAsInt());
        // The order's signState becomes 1 on signing.
        assertEquals(1, serverBills().get(0).getAsJsonObject().get("signState").getAsInt());

        // the other order is refused (拒签): it leaves the unsigned list
        SaleBillActivity refused = signScreen(sign, tea);
        // 拒签 refuses the order from the menu, closes the screen and sets signState to 2 on the
        // server.
        menu(refused, "拒签");
        TestApp.waitFor(() -> "拒签成功".equals(toast()));
        assertTrue(refused.isFinishing());
        assertEquals(2, serverBills().get(1).getAsJsonObject().get("signState").getAsInt());
        // A fresh screen is opened so that its tab titles are counted from the server again.
        com.calnoren.saas.ui.DeliverAndSignActivity again = TestApp.open(com.calnoren.saas.ui.DeliverAndSignActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), com.calnoren.saas.ui.DeliverAndSignActivity.class));
        androidx.viewpager.widget.ViewPager pages = again.findViewById(R.id.viewPager);
        // No order is left waiting, and the signed tab counts only the biscuit order.
        TestApp.waitFor(() -> "待签收(0)".equals(pages.getAdapter().getPageTitle(0).toString())
                && "已签收(1)".equals(pages.getAdapter().getPageTitle(1).toString()));
    }

    /** The one bill the stand-in has stored, once it has come. */
    private static JsonObject sentBill() {
        // The wait is for exactly one bill, so this helper suits only tests that upload a single
        // bill.
        TestApp.waitFor(() -> serverBills().size() == 1);
        return serverBills().get(0).getAsJsonObject();
    }

    /** The first line of that bill. */
    private static JsonObject sentLine() {
        return sentBill().getAsJsonArray("details").get(0).getAsJsonObject();
    }

    /** The bill as the bill list opens a local bill (SaleBillFragment). */
    private static SaleBillActivity openLocal(SaleBill stored) {
        // Local bills are opened by their local lid and type, without the summary intentType of
        // the history flow.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SaleBillActivity.class);
        intent.putExtra("lid", stored.getLid());
        intent.putExtra("billType", stored.getType());
        return TestApp.open(SaleBillActivity.class, intent);
    }

    @Test
    public void savedBillIsReversedThenCopiedFromItsMenu() {
        // Two 箱 of 矿泉水 are saved, and the local copy has to be linked before it is opened.
        save(fillBill("销售单", SaleBillActivity.class, "矿泉水", "2").get());
        TestApp.waitFor(() -> serverBills().size() == 1);
        String billNo = serverBills().get(0).getAsJsonObject().get("billNo").getAsString();
        TestApp.waitFor(() -> stored(billNo).getSerid() != null);
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof com.calnoren.saas.ui.CollectMoneyDialog); // the saved sale shows its code

        SaleBillActivity bill = openLocal(stored(billNo));
        // 红冲 asks for a remark in an AlertDialog.
        menu(bill, "红冲");
        AlertDialog remark = (AlertDialog) ShadowDialog.getLatestDialog();
        // With an empty remark, the toast is shown and the server flag stays 0.
        TestApp.click(remark.getButton(AlertDialog.BUTTON_POSITIVE));
        TestApp.waitFor(() -> "请输入红冲备注".equals(toast()));
        assertEquals(0, serverBills().get(0).getAsJsonObject().get("redFlag").getAsInt());
        ((EditText) remark.findViewById(R.id.et_num)).setText("客户退单");
        TestApp.click(remark.getButton(AlertDialog.BUTTON_POSITIVE));
        // Once the remark is given, the reversal is sent and the screen closes.
        TestApp.waitFor(bill::isFinishing);
        JsonObject red = serverBills().get(0).getAsJsonObject();
        assertEquals(1, red.get("redFlag").getAsInt());
        assertEquals("客户退单", red.get("redRemark").getAsString());
        // Both the server and the local bill are marked as reversed.
        assertEquals(1, (int) stored(billNo).getRedFlag());

        // a reversed bill offers only the copy, which opens a new draft with the same lines
        SaleBillActivity reversed = openLocal(stored(billNo));
        menu(reversed, "复制");
        // 复制 starts a new sale bill screen.
        Intent copy = TestApp.nextStarted(reversed);
        assertEquals(SaleBillActivity.class.getName(), copy.getComponent().getClassName());
        // The copy is stored as the draft of the normal bill type, holding the original's single
        // line of 2 × goods 11.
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
        // One 箱 of 矿泉水 is sold to 西城超市 twice over, 2 箱 in all, giving 72.0.
        save(fillBill("销售单", SaleBillActivity.class, "矿泉水", "2").get());
        TestApp.waitFor(() -> serverBills().size() == 1);
        String billNo = serverBills().get(0).getAsJsonObject().get("billNo").getAsString();

        SaleBillActivity next = TestApp.open(SaleBillActivity.class, tile("销售单"));
        // Without a customer, 历史单据 only shows the toast.
        menu(next, "历史单据");
        assertEquals("请先选择客户", toast());
        pickCustomer(next, 1);
        menu(next, "历史单据");
        Intent open = TestApp.nextStarted(next);
        assertEquals(HistoryBillActivity.class.getName(), open.getComponent().getClassName());
        // The customer id is passed as the string "22".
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
        // Tapping a history row opens the bill summary by its server id.
        assertEquals(Constants.IntentType.BillSummary.getValue(), view.getIntExtra("intentType", -1));
        assertEquals(serverBills().get(0).getAsJsonObject().get("id").getAsLong(), view.getLongExtra("lid", -1));
    }

    @Test
    public void goodsSaleHistoryShowsTheCustomersLastSale() {
        save(fillBill("销售单", SaleBillActivity.class, "矿泉水", "2").get());
        TestApp.waitFor(() -> serverBills().size() == 1);
        String billNo = serverBills().get(0).getAsJsonObject().get("billNo").getAsString();

        SaleBillActivity next = TestApp.open(SaleBillActivity.class, tile("销售单"));
        // The same customer as the saved bill is picked, so the goods history finds that sale.
        pickCustomer(next, 1);
        pickWarehouse(next);
        ((EditText) next.findViewById(R.id.et_goods_search)).setText("矿泉水");
        // The search text makes the add screen open directly with 矿泉水.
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
        // The wait needs both one adapter item and one laid-out child, because the bill number is
        // read from the child.
        TestApp.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        // The full bill number is shown here, unlike the shortened one in the history list.
        assertEquals(billNo, ((TextView) list.getChildAt(0).findViewById(R.id.tv_goods_order)).getText().toString());

        // the order tab: this customer has no orders of the goods
        TestApp.click(history.findViewById(R.id.tv_good_sale_order_history));
        TestApp.waitFor(() -> {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS); // the pull-down animation starts the load
            // The order tab loads after the idled animation and shows no rows.
            return list.getAdapter().getItemCount() == 0;
        });
    }

    @Test
    public void savedOrderIsBookedForARepushToTheCustomer() {
        // The order flow is built by hand because it uses customer row 0 and not fillBill's row 1.
        ActivityController<SaleBillActivity> screen = Robolectric.buildActivity(SaleBillActivity.class, tile("销售订单")).setup();
        SaleBillActivity bill = screen.get();
        pickCustomer(bill, 0); // 东街便利店 has opened the official account
        if (bill.findViewById(R.id.ll_selectck).getVisibility() == View.VISIBLE) {
            pickWarehouse(bill);
        }
        addGoods(screen, "矿泉水", "2");
        // After saving this order, the ShowPushBillActivity screen is started. The wait skips any
        // started Intent without a component or for another screen.
        save(bill);
        Intent[] next = new Intent[1];
        TestApp.waitFor(() -> (next[0] = TestApp.nextStarted(bill)) != null
                && next[0].getComponent() != null && ShowPushBillActivity.class.getName().equals(next[0].getComponent().getClassName()));
        ShowPushBillActivity push = TestApp.open(ShowPushBillActivity.class, next[0]);
        EditText days = push.findViewById(R.id.et_days);
        // An empty day count is refused, then 0 is refused, and 7 is accepted.
        days.setText("");
        TestApp.click(push.findViewById(R.id.tv_push));
        assertEquals("请输入天数", toast());
        days.setText("0");
        TestApp.click(push.findViewById(R.id.tv_push));
        assertEquals("天数必须大于0", toast());
        days.setText("7");
        TestApp.click(push.findViewById(R.id.tv_push));
        TestApp.waitFor(push::isFinishing);
        // On booking, the screen finishes with result code 32.
        assertEquals(32, shadowOf(push).getResultCode());
        JsonArray pushBills = TestApp.server.data().getAsJsonArray("pushBills");
        // The booking is the last push bill, after those of the seed.
        JsonObject booked = pushBills.get(pushBills.size() - 1).getAsJsonObject();
        assertEquals(21, booked.get("consumerId").getAsInt());
        assertEquals(7, booked.get("pushAfterDays").getAsInt());
        assertEquals(2, booked.get("pushType").getAsInt()); // the screen opens on the automatic push
        // 2 箱 at 36 gives the leftAmount of 72.0.
        assertEquals(72.0, booked.get("leftAmount").getAsDouble(), 0.001);
        JsonObject line = booked.getAsJsonArray("billDetails").get(0).getAsJsonObject();
        assertEquals(11, line.get("goodsId").getAsInt());
        assertEquals(2.0, line.get("quantity").getAsDouble(), 0.001);
    }

    /** The rows shown on a tab of the push summary (the pager's fragment at that tab). */
    private static RecyclerView pushRows(PushBillSummaryActivity summary, int tab) {
        // The tab's fragment comes from the pager adapter's getItem, and its recylerView is the
        // list of rows.
        androidx.viewpager.widget.ViewPager pager = summary.findViewById(R.id.viewPager);
        return ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView().findViewById(R.id.recylerView);
    }

    private static String tabText(PushBillSummaryActivity summary, int tab) {
        // String.valueOf gives "null" for a tab without text, so the comparisons fail instead of
        // throwing.
        return String.valueOf(((com.google.android.material.tabs.TabLayout) summary.findViewById(R.id.tabLayout)).getTabAt(tab).getText());
    }

    /** The texts of this view in each row of the list, top to bottom (each row bound as the list binds it). */
    @SuppressWarnings("unchecked")
    private static List<String> rowTexts(RecyclerView rows, int id) {
        // Each position is bound into a fresh holder, so rows that are not laid out are read too,
        // and the texts come back in adapter order.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = rows.getAdapter();
        List<String> texts = new java.util.ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(rows, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            texts.add(((TextView) row.itemView.findViewById(id)).getText().toString());
        }
        return texts;
    }

    @Test
    public void pushSummaryShowsTodaysBillsAndPushesTheSelectedOne() {
        Intent next = tile("推单汇总");
        assertEquals(PushBillSummaryActivity.class.getName(), next.getComponent().getClassName());
        PushBillSummaryActivity summary = TestApp.open(PushBillSummaryActivity.class, next);
        // The tab titles are the format strings filled with counts: 2 not pushed, 1 waiting, 0
        // sold.
        TestApp.waitFor(() -> summary.getString(R.string.not_push_tab, "2").equals(tabText(summary, 0))
                && summary.getString(R.string.wait_sale, "1").equals(tabText(summary, 1))
                && summary.getString(R.string.has_sale, "0").equals(tabText(summary, 2)));
        RecyclerView unpushed = pushRows(summary, 0);
        // The rows must be laid out, because the checkbox below is reached through getChildAt.
        TestApp.waitFor(() -> unpushed.getAdapter().getItemCount() == 2 && unpushed.getChildCount() > 0);
        assertEquals(java.util.Arrays.asList("西城超市", "东街便利店"), rowTexts(unpushed, R.id.tv_custom_name));
        // The amounts follow the rows' order: 90.00 for 西城超市 and 72.00 for 东街便利店.
        assertEquals(java.util.Arrays.asList("90.00", "72.00"), rowTexts(unpushed, R.id.tv_bill_amount));
        RecyclerView pushed = pushRows(summary, 1);
        TestApp.waitFor(() -> pushed.getAdapter().getItemCount() == 1);
        assertEquals("100.00", rowTexts(pushed, R.id.tv_bill_amount).get(0));

        // nothing selected: no push; then the first bill is ticked and pushed
        View send = summary.findViewById(R.id.btn_send);
        TestApp.click(send);
        assertEquals("请选择单据", toast());
        ((android.widget.CheckBox) unpushed.getChildAt(0).findViewById(R.id.cb_selected)).setChecked(true);
        ShadowLooper.idleMainLooper();
        assertEquals(summary.getString(R.string.bill_select_count, 1), ((TextView) summary.findViewById(R.id.tv_select_count_hint)).getText().toString());
        TestApp.click(send);
        // The confirm dialog's ok_btn sends the push.
        TestApp.click(ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn));
        TestApp.waitFor(() -> "推送成功".equals(toast()));
        JsonArray bills = TestApp.server.data().getAsJsonArray("pushBills");
        // Only the ticked bill, the first push bill, becomes state 1.
        assertEquals(1, bills.get(0).getAsJsonObject().get("state").getAsInt());
        assertEquals(0, bills.get(1).getAsJsonObject().get("state").getAsInt());
        // The pushed bill moves tabs: 1 left not pushed, 2 now waiting.
        TestApp.waitFor(() -> summary.getString(R.string.not_push_tab, "1").equals(tabText(summary, 0))
                && summary.getString(R.string.wait_sale, "2").equals(tabText(summary, 1)));
        assertEquals(java.util.Arrays.asList("东街便利店"), rowTexts(unpushed, R.id.tv_custom_name));
    }

    @Test
    public void pushBillOpenedFromTheSummaryIsMarkedReadAndPushed() {
        PushBillSummaryActivity summary = TestApp.open(PushBillSummaryActivity.class, tile("推单汇总"));
        RecyclerView unpushed = pushRows(summary, 0);
        TestApp.waitFor(() -> unpushed.getAdapter().getItemCount() == 2 && unpushed.getChildCount() > 0);
        TestApp.click(unpushed.getChildAt(0).findViewById(R.id.ll_root)); // 西城超市, 90.00
        Intent open = TestApp.nextStarted(summary);
        assertEquals(com.calnoren.saas.ui.PushBillDetailActivity.class.getName(), open.getComponent().getClassName());
        // Opening a row reports it as read to the server before the detail screen is shown.
        TestApp.waitFor(() -> TestApp.server.data().getAsJsonArray("pushBills").get(0).getAsJsonObject().has("isRead"));
        com.calnoren.saas.ui.PushBillDetailActivity detail = TestApp.open(com.calnoren.saas.ui.PushBillDetailActivity.class, open);
        TextView push = detail.findViewById(R.id.navbar_right_btn);
        TestApp.waitFor(() -> "西城超市".equals(((TextView) detail.findViewById(R.id.tv_customer)).getText().toString())
                && push.getVisibility() == View.VISIBLE);
        // A not-pushed bill shows the push label on the navbar's right button.
        assertEquals(detail.getString(R.string.text_push), push.getText().toString());
        // a tapped line opens the change dialog: 3 in place of 2
        android.app.Dialog modify = lineDialog(detail);
        type(modify.findViewById(R.id.et_dia_num), "3");
        TestApp.click(modify.findViewById(R.id.b_submit));
        assertTrue(!modify.isShowing());
        TestApp.click(push);
        TestApp.waitFor(detail::isFinishing);
        // Pushing finishes the detail screen with result code 32.
        assertEquals(32, shadowOf(detail).getResultCode());
        JsonArray bills = TestApp.server.data().getAsJsonArray("pushBills");
        assertEquals(3, bills.size()); // the same push bill, now pushed
        JsonObject pushed = null;
        for (com.google.gson.JsonElement b : bills) {
            // Push bill 301 is found by id, because its place in the array is not relied on.
            pushed = b.getAsJsonObject().get("id").getAsInt() == 301 ? b.getAsJsonObject() : pushed;
        }
        assertEquals(1, pushed.get("state").getAsInt());
        assertEquals(22, pushed.get("consumerId").getAsInt());
        JsonObject line = pushed.getAsJsonArray("billDetails").get(0).getAsJsonObject();
        assertEquals(12, line.get("goodsId").getAsInt());
        // The changed quantity of 3 is what gets pushed.
        assertEquals(3.0, line.get("quantity").getAsDouble(), 0.001);
    }

    /** The push bill with this id at the stand-in. */
    private static JsonObject pushBill(int id) {
        // The lookup scans the current server data by id and fails with an AssertionError when no
        // push bill has it.
        for (com.google.gson.JsonElement b : TestApp.server.data().getAsJsonArray("pushBills")) {
            if (b.getAsJsonObject().get("id").getAsInt() == id) {
                return b.getAsJsonObject();
            }
        }
        throw new AssertionError("no push bill " + id);
    }

    @Test
    public void aPushBillIsOrderedForTheCustomerAndACancelledPushGoesBack() throws Exception {
        TestApp.serve(db -> db.getAsJsonArray("pushBills").get(1).getAsJsonObject().addProperty("state", 1)); // 302 pushed too
        PushBillSummaryActivity summary = TestApp.open(PushBillSummaryActivity.class, tile("推单汇总"));
        // the tabs say what they hold: not pushed, pushed and waiting for the customer's order, ordered
        TestApp.waitFor(() -> "未推送(1)".equals(tabText(summary, 0)) && "待下单(2)".equals(tabText(summary, 1))
                && "已下单(0)".equals(tabText(summary, 2)));
        RecyclerView waiting = pushRows(summary, 1);
        TestApp.waitFor(() -> waiting.getAdapter().getItemCount() == 2);
        // The waiting tab lists 302 at 72.00 and 303 at 100.00, in that order.
        assertEquals(java.util.Arrays.asList("72.00", "100.00"), rowTexts(waiting, R.id.tv_bill_amount));

        // 代下单: the 100.00 push bill becomes the customer's order
        tapRow(waiting, 1, R.id.help_take_bill);
        androidx.fragment.app.DialogFragment[] ask = {null};
        // The confirm sheet is a DialogFragment tagged with its class name. Its dialog may come
        // later than the fragment, so the wait needs both.
        TestApp.waitFor(() -> (ask[0] = (androidx.fragment.app.DialogFragment) summary.getSupportFragmentManager()
                .findFragmentByTag(com.sum.library.view.sheet.DialogChooseView.class.getName())) != null && ask[0].getDialog() != null);
        List<View> ok = new java.util.ArrayList<>();
        ask[0].getDialog().getWindow().getDecorView().findViewsWithText((java.util.ArrayList<View>) ok, "确定", View.FIND_VIEWS_WITH_TEXT);
        TestApp.click(ok.get(ok.size() - 1)); // the title asks 确定…, the button below it
        // Push bill 303 becomes state 2 once the customer's order is made.
        TestApp.waitFor(() -> pushBill(303).get("state").getAsInt() == 2);
        JsonObject order = sentBill();
        assertEquals("XD", order.get("billType").getAsString());
        assertEquals(21, order.get("consumerId").getAsInt());
        assertEquals(100.0, order.get("totalAmount").getAsDouble(), 0.001);
        // The new order keeps the push bill's id in weChatBillId, and the push bill stores the
        // order's id back in orderBillId.
        assertEquals(303, order.get("weChatBillId").getAsInt());
        assertEquals(13, order.getAsJsonArray("details").get(0).getAsJsonObject().get("goodsId").getAsInt());
        assertEquals(order.get("id").getAsLong(), pushBill(303).get("orderBillId").getAsLong());
        // After the order, one bill is still waiting and one is ordered.
        TestApp.waitFor(() -> "待下单(1)".equals(tabText(summary, 1)) && "已下单(1)".equals(tabText(summary, 2)));

        // 取消推送: the other one goes back to the not pushed
        TestApp.waitFor(() -> waiting.getAdapter().getItemCount() == 1);
        tapRow(waiting, 0, R.id.cancel_bill);
        AlertDialog cancel = (AlertDialog) ShadowDialog.getLatestDialog();
        // The cancel confirm shows its question in the txt view and confirms with ok_btn.
        assertEquals("确定要取消推送吗？", ((TextView) cancel.findViewById(R.id.txt)).getText().toString());
        TestApp.click(cancel.findViewById(R.id.ok_btn));
        // The cancelled push bill 302 goes back to state 0, and the waiting tab empties.
        TestApp.waitFor(() -> pushBill(302).get("state").getAsInt() == 0);
        TestApp.waitFor(() -> "待下单(0)".equals(tabText(summary, 1)) && waiting.getAdapter().getItemCount() == 0);
    }

    @Test
    public void pushedBillOpenedFromTheSummaryIsOrderedForTheCustomer() {
        PushBillSummaryActivity summary = TestApp.open(PushBillSummaryActivity.class, tile("推单汇总"));
        RecyclerView waiting = pushRows(summary, 1);
        // With the seed alone, only push bill 303 waits for an order.
        TestApp.waitFor(() -> waiting.getAdapter().getItemCount() == 1);
        tapRow(waiting, 0, R.id.ll_root); // 303, 东街便利店, 100.00
        Intent open = TestApp.nextStarted(summary);
        com.calnoren.saas.ui.PushBillDetailActivity detail = TestApp.open(com.calnoren.saas.ui.PushBillDetailActivity.class, open);
        // For a pushed bill, the navbar's left button carries the 代下单 label.
        TextView help = detail.findViewById(R.id.navbar_left_btn);
        // the button is shown (empty) from the start: wait for the loaded push bill
        TestApp.waitFor(() -> "东街便利店".equals(((TextView) detail.findViewById(R.id.tv_customer)).getText().toString())
                && help.getVisibility() == View.VISIBLE);
        assertEquals(detail.getString(R.string.help_take_bill), help.getText().toString());
        TestApp.click(help);
        androidx.fragment.app.DialogFragment[] ask = {null};
        TestApp.waitFor(() -> (ask[0] = (androidx.fragment.app.DialogFragment) detail.getSupportFragmentManager()
                .findFragmentByTag(com.sum.library.view.sheet.DialogChooseView.class.getName())) != null && ask[0].getDialog() != null);
        java.util.ArrayList<View> ok = new java.util.ArrayList<>();
        ask[0].getDialog().getWindow().getDecorView().findViewsWithText(ok, "确定", View.FIND_VIEWS_WITH_TEXT);
        // The last view with 确定 text is the button, because the sheet's title contains the same
        // text.
        TestApp.click(ok.get(ok.size() - 1));
        TestApp.waitFor(detail::isFinishing);
        // Ordering finishes the detail screen with result code 32 after uploading an XD order that
        // points back at push bill 303.
        assertEquals(32, shadowOf(detail).getResultCode());
        JsonObject order = sentBill();
        assertEquals("XD", order.get("billType").getAsString());
        assertEquals(21, order.get("consumerId").getAsInt());
        assertEquals(303, order.get("weChatBillId").getAsInt());
        assertEquals(13, order.getAsJsonArray("details").get(0).getAsJsonObject().get("goodsId").getAsInt());
        assertEquals(2, pushBill(303).get("state").getAsInt());
    }

    @Test
    public void batchPushByAreaPushesTheBillsOfTheCustomersThere() throws Exception {
        Intent next = tile("批量推单");
        assertEquals(SelectCustomerWithMapActivity.class.getName(), next.getComponent().getClassName());
        // TestApp.allowAll is called before the map screen opens, so the screen starts with it in
        // effect.
        TestApp.allowAll();
        // The located position this test expects is set through system properties, which tearDown
        // clears.
        System.setProperty("baidu.location.lat", "31.2290");
        System.setProperty("baidu.location.lng", "121.4700");
        SelectCustomerWithMapActivity map = TestApp.open(SelectCustomerWithMapActivity.class, next);
        // the map is added after 300 ms; once it has loaded it locates and asks for the customers
        ShadowLooper.idleMainLooper(400, java.util.concurrent.TimeUnit.MILLISECONDS);
        int customers = TestApp.server.data().getAsJsonArray("customers").size();
        // The map's customers are stored locally, one ConsumerMap row for each seed customer.
        TestApp.waitFor(() -> DaoSessionUtil.getDaoSession().getConsumerMapDao().count() == customers);
        // The map centres on the set latitude once it has located.
        TestApp.waitFor(() -> ((com.baidu.mapapi.map.TextureMapView) map.findViewById(R.id.mapView)).getMap().getMapStatus().target.latitude == 31.229);
        TestApp.click(map.findViewById(R.id.to_be_bill_txt));
        assertEquals(map.getString(R.string.has_choose_one), toast()); // no customer chosen yet

        TestApp.click(map.findViewById(R.id.choose_area));
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ChooseAreaBubbleDialog && ShadowDialog.getLatestDialog().isShowing());
        RecyclerView areas = ShadowDialog.getLatestDialog().findViewById(R.id.area_list);
        // The 西区 row is looked up by its text and not by position.
        int west = rowTexts(areas, R.id.channel_name_text).indexOf("西区");
        RecyclerView.ViewHolder row = areas.getAdapter().createViewHolder(areas, areas.getAdapter().getItemViewType(west));
        areas.getAdapter().bindViewHolder(row, west);
        // Tapping the area chooses its customers: one store, with its unpushed 90.00.
        TestApp.click(row.itemView);
        assertEquals(map.getString(R.string.all_stores, "1"), ((TextView) map.findViewById(R.id.all_stores)).getText().toString());
        TestApp.waitFor(() -> map.getString(R.string.all_amount_pre, "90.00").equals(((TextView) map.findViewById(R.id.all_amount)).getText().toString()));

        // 列表 lists the chosen customer with its day circles (a row threw while its circles lacked the day texts)
        TestApp.click(map.findViewById(R.id.consumer_list_text));
        androidx.fragment.app.Fragment[] list = {null};
        // The list fragment is searched for among the screen's fragments until one with a view is
        // found.
        TestApp.waitFor(() -> {
            for (androidx.fragment.app.Fragment f : map.getSupportFragmentManager().getFragments()) {
                list[0] = f instanceof com.calnoren.saas.mvp.push.SelectCustomerListFragment && f.getView() != null ? f : list[0];
            }
            return list[0] != null;
        });
        RecyclerView listed = list[0].getView().findViewById(R.id.consumer_list);
        TestApp.waitFor(() -> listed.getAdapter().getItemCount() == 1);
        // The single row is bound with view type 0 and read without layout.
        RecyclerView.ViewHolder shown = listed.getAdapter().createViewHolder(listed, 0);
        listed.getAdapter().bindViewHolder(shown, 0);
        assertEquals("西城超市", ((TextView) shown.itemView.findViewById(R.id.consumer_title_txt)).getText().toString());
        TextView days = shown.itemView.findViewById(R.id.first_item).findViewById(R.id.detail_txt);
        // With no visit days recorded, the first circle shows the not_visit text.
        assertEquals(map.getString(R.string.not_visit), days.getText().toString());

        // to the push summary of the chosen customers: their unpushed bills come ticked
        TestApp.click(map.findViewById(R.id.to_be_bill_txt));
        Intent open = TestApp.nextStarted(map);
        // The chosen customer ids are passed as strings, here only "22".
        assertEquals(java.util.Arrays.asList("22"), open.getStringArrayListExtra("EXTRA_CONSUMER_LIST"));
        PushBillSummaryActivity summary = TestApp.open(PushBillSummaryActivity.class, open);
        RecyclerView unpushed = pushRows(summary, 0);
        // Arriving with a customer list, the summary shows only their unpushed bills and ticks
        // them, as the hint's count of 1 shows.
        TestApp.waitFor(() -> unpushed.getAdapter().getItemCount() == 1 && unpushed.getChildCount() == 1);
        assertEquals(java.util.Arrays.asList("西城超市"), rowTexts(unpushed, R.id.tv_custom_name));
        assertEquals(summary.getString(R.string.bill_select_count, 1), ((TextView) summary.findViewById(R.id.tv_select_count_hint)).getText().toString());
        TestApp.click(summary.findViewById(R.id.btn_send));
        TestApp.click(ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn));
        TestApp.waitFor(() -> "推送成功".equals(toast()));
        JsonArray bills = TestApp.server.data().getAsJsonArray("pushBills");
        // Only 西城超市's push bill, the first, is pushed.
        assertEquals(1, bills.get(0).getAsJsonObject().get("state").getAsInt());
        assertEquals(0, bills.get(1).getAsJsonObject().get("state").getAsInt());
    }

    @Test
    public void batchPushByRouteChoosesTheCustomersOnTheRoute() throws Exception {
        // Route 41 is put on 西城超市 before login, so the route dialog recommends one customer.
        TestApp.serve(db -> db.getAsJsonArray("customers").get(1).getAsJsonObject().add("routeIdList",
                com.google.gson.JsonParser.parseString("[41]"))); // 西城超市 is on 东线
        SelectCustomerWithMapActivity map = TestApp.open(SelectCustomerWithMapActivity.class, tile("批量推单"));
        ShadowLooper.idleMainLooper(400, java.util.concurrent.TimeUnit.MILLISECONDS);
        int customers = TestApp.server.data().getAsJsonArray("customers").size();
        TestApp.waitFor(() -> DaoSessionUtil.getDaoSession().getConsumerMapDao().count() == customers);
        TestApp.click(map.findViewById(R.id.choose_route));
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof com.calnoren.saas.mvp.push.view.ChooseRouteBubbleDialog
                && ShadowDialog.getLatestDialog().isShowing());
        RecyclerView routes = ShadowDialog.getLatestDialog().findViewById(R.id.area_list);
        assertEquals(java.util.Arrays.asList("东线"), rowTexts(routes, R.id.channel_name_text));
        // The route row's detail recommends 1 customer for the push.
        assertEquals(java.util.Arrays.asList(map.getString(R.string.recommond_push_consumer_number, "1")), rowTexts(routes, R.id.channel_detail_text));
        RecyclerView.ViewHolder row = routes.getAdapter().createViewHolder(routes, routes.getAdapter().getItemViewType(0));
        routes.getAdapter().bindViewHolder(row, 0);
        TestApp.click(row.itemView);
        // Choosing the route picks 西城超市 alone, with 90.00 unpushed.
        assertEquals(map.getString(R.string.all_stores, "1"), ((TextView) map.findViewById(R.id.all_stores)).getText().toString());
        TestApp.waitFor(() -> map.getString(R.string.all_amount_pre, "90.00").equals(((TextView) map.findViewById(R.id.all_amount)).getText().toString()));
    }

    @Test
    public void keyCustomerSetForTheBatchPushIsStoredAndOffered() {
        SelectCustomerWithMapActivity map = TestApp.open(SelectCustomerWithMapActivity.class, tile("批量推单"));
        ShadowLooper.idleMainLooper(400, java.util.concurrent.TimeUnit.MILLISECONDS);
        int customers = TestApp.server.data().getAsJsonArray("customers").size();
        TestApp.waitFor(() -> DaoSessionUtil.getDaoSession().getConsumerMapDao().count() == customers);
        // no key customers yet: the choice opens their setup
        TestApp.click(map.findViewById(R.id.choose_consumer));
        Intent set = TestApp.nextStarted(map);
        assertEquals(com.calnoren.saas.mvp.push.SetBigConsumerActivity.class.getName(), set.getComponent().getClassName());
        com.calnoren.saas.mvp.push.SetBigConsumerActivity setup = TestApp.open(com.calnoren.saas.mvp.push.SetBigConsumerActivity.class, set);
        TestApp.click(setup.findViewById(R.id.add_consumer));
        Intent pick = TestApp.nextStarted(setup);
        com.calnoren.saas.ui.SelectCustomerForPushActivity picker = TestApp.open(com.calnoren.saas.ui.SelectCustomerForPushActivity.class, pick);
        ListView list = picker.findViewById(R.id.listView);
        // The picker lists every seed customer.
        TestApp.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == customers);
        TestApp.click(picker.findViewById(R.id.navbar_right_btn));
        assertTrue(!picker.isFinishing()); // nothing ticked
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1); // 西城超市
        TestApp.click(picker.findViewById(R.id.navbar_right_btn));
        TestApp.waitFor(picker::isFinishing);
        // Confirming the pick marks 西城超市 as a key customer on the server.
        assertEquals(1, TestApp.server.data().getAsJsonArray("customers").get(1).getAsJsonObject().get("bigConsumerFlag").getAsInt());
        // The setup screen gets the picker's result by hand, and then lists the key customer and
        // updates the local ConsumerMap row 22.
        shadowOf(setup).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        ShadowLooper.idleMainLooper();
        RecyclerView keys = setup.findViewById(R.id.big_consumer_list);
        assertEquals(java.util.Arrays.asList("西城超市"), rowTexts(keys, R.id.consumer_title_txt));
        assertEquals(1, DaoSessionUtil.getDaoSession().getConsumerMapDao().load(22L).getBigConsumerFlag().intValue());

        // back on the map the key customer is offered
        TestApp.click(setup.findViewById(R.id.navbar_back_btn));
        // Going back returns the key customer ids as strings.
        assertEquals(java.util.Arrays.asList("22"), shadowOf(setup).getResultIntent().getStringArrayListExtra("RESULT_BIG_CONSUMER_LIST"));
        shadowOf(map).receiveResult(set, shadowOf(setup).getResultCode(), shadowOf(setup).getResultIntent());
        ShadowLooper.idleMainLooper();
        TestApp.click(map.findViewById(R.id.choose_consumer));
        // Every started Intent is drained, and each must have no component, so no setup screen is
        // started again.
        for (Intent i; (i = TestApp.nextStarted(map)) != null; ) {
            assertTrue(i.getComponent() == null); // the system's permission ask only, no setup screen
        }
        // With key customers set, the choice shows the bubble dialog instead.
        assertTrue(ShadowDialog.getLatestDialog() instanceof com.calnoren.saas.mvp.push.view.ChooseConsumerBubbleDialog);
    }

    @Test
    public void goodsPickedFromTheWarehouseCatalogLandInTheSavedBill() {
        ActivityController<SaleBillActivity> screen = Robolectric.buildActivity(SaleBillActivity.class, tile("销售单")).setup();
        SaleBillActivity bill = screen.get();
        pickCustomer(bill, 0);
        pickWarehouse(bill);
        // the catalog starts on 常用商品 (this customer's top goods); their late answer would replace any list shown
        com.calnoren.saas.service.TopGoodsCacheManager top = com.calnoren.saas.service.TopGoodsCacheManager.getInstance();
        // topType is the cache key of the normal bill type in TopGoodsCacheManager.
        String topType = Constants.getType(Constants.BillType.NORMAL.getValue());
        // Removing the cache entry first means that a later non-null load shows this catalog's
        // request has been answered.
        top.remove(topType);
        // With no search text, the add button opens the catalog instead of the add screen.
        TestApp.click(bill.findViewById(R.id.b_add_goods)); // nothing typed: the catalog opens
        Intent[] open = new Intent[1];
        TestApp.waitFor(() -> (open[0] = TestApp.nextStarted(bill)) != null);
        assertEquals(SelectGoodsActivity.class.getName(), open[0].getComponent().getClassName());
        SelectGoodsActivity select = TestApp.open(SelectGoodsActivity.class, open[0]);
        android.widget.LinearLayout branches = select.findViewById(R.id.ll_branch);
        // The wait needs category 71 shown and the top goods cached under the key "21_1".
        TestApp.waitFor(() -> branches.findViewWithTag("71") != null && top.load(topType, "21_1") != null);

        // the goods of the warehouse's stock (from the server), category 饮料
        View local = branches.findViewWithTag("71");
        // The entry is removed again before the zero-stock switch, so the wait below sees the
        // answer to the new request.
        top.remove(topType);
        // The zero-stock checkbox reloads the categories, and a new view for tag 71 replaces the
        // one saved in local.
        TestApp.click(select.findViewById(R.id.cb_zero_stock));
        TestApp.waitFor(() -> branches.findViewWithTag("71") != null && branches.findViewWithTag("71") != local
                && top.load(topType, "21_1") != null);
        assertTrue(((android.widget.CheckBox) select.findViewById(R.id.cb_zero_stock)).isChecked());
        TestApp.click(branches.findViewWithTag("71"));
        ListView goods = select.findViewById(R.id.lv_goods);
        // Category 71 holds the two goods, listed 矿泉水 then 绿茶.
        TestApp.waitFor(() -> goods.getAdapter().getCount() == 2);
        assertEquals("矿泉水550ml", ((com.calnoren.saas.pojo.server.Goods) goods.getAdapter().getItem(0)).getName());
        assertEquals("绿茶500ml", ((com.calnoren.saas.pojo.server.Goods) goods.getAdapter().getItem(1)).getName());
        goods.performItemClick(goods.getAdapter().getView(0, null, goods), 0, 0);
        ShadowLooper.idleMainLooper();
        // The category's count badge shows one goods picked.
        assertEquals("1", ((TextView) branches.findViewWithTag("71").findViewById(R.id.tv_count)).getText().toString());

        TestApp.click(select.findViewById(R.id.b_submit));
        // Submitting the catalog starts the add screen, which gets the quantity.
        Intent edit = TestApp.nextStarted(select);
        AddGoodsActivity add = TestApp.open(AddGoodsActivity.class, edit);
        RecyclerView rows = add.findViewById(R.id.lv_add_goods);
        TestApp.waitFor(() -> rows.getChildCount() == 1
                && ((TextView) rows.getChildAt(0).findViewById(R.id.et_max_price)).getText().length() > 0);
        type(rows.getChildAt(0).findViewById(R.id.et_max_num), "2");
        TestApp.click(add.findViewById(R.id.b_submit));
        // The add screen's result goes back to the catalog, which then finishes itself.
        shadowOf(select).receiveResult(edit, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        ShadowLooper.idleMainLooper();
        assertTrue(select.isFinishing());
        screen.pause().resume();
        // 2 箱 at 36 gives 72.00 on the resumed bill.
        assertEquals("72.00", ((TextView) bill.findViewById(R.id.tv_heji)).getText().toString());
        save(bill);
        JsonObject line = sentLine();
        assertEquals(11, line.get("goodsId").getAsInt());
        assertEquals(2.0, line.get("quantity").getAsDouble(), 0.001);
    }

    @Test
    public void theCatalogKeepsTheCategoriesAfterOneWithoutSubcategories() throws Exception {
        // 饮料 has no subcategories, and the server leaves its children out
        TestApp.serve(db -> db.getAsJsonArray("goodsTypes").get(0).getAsJsonObject().getAsJsonArray("children").get(0).getAsJsonObject().remove("children"));
        SaleBillActivity bill = Robolectric.buildActivity(SaleBillActivity.class, tile("销售单")).setup().get();
        pickCustomer(bill, 0);
        pickWarehouse(bill);
        TestApp.click(bill.findViewById(R.id.b_add_goods)); // nothing typed: the catalog opens
        Intent[] open = new Intent[1];
        TestApp.waitFor(() -> (open[0] = TestApp.nextStarted(bill)) != null);
        SelectGoodsActivity select = TestApp.open(SelectGoodsActivity.class, open[0]);
        android.widget.LinearLayout branches = select.findViewById(R.id.ll_branch);
        // Category 72 still shows even though category 71 has no children array.
        TestApp.waitFor(() -> branches.findViewWithTag("71") != null && branches.findViewWithTag("72") != null);
    }

    @Test
    public void aLineTappedInTheBillTakesANewQuantityAndPrice() throws Exception {
        TestApp.serve(db -> { // prices may be changed (company switch) for 矿泉水 (the goods' flag)
            db.getAsJsonObject("company").addProperty("priceswitch", 1);
            db.getAsJsonArray("goods").get(0).getAsJsonObject().addProperty("discount", true);
        });
        ActivityController<SaleBillActivity> screen = fillBill("销售单", SaleBillActivity.class, "矿泉水", "2");
        SaleBillActivity bill = screen.get();
        // Tapping the line opens the ModifyBillGoodsDialog, which the next line checks.
        android.app.Dialog modify = lineDialog(bill);
        assertTrue(modify instanceof com.calnoren.saas.ui.ModifyBillGoodsDialog && modify.isShowing());
        // the unit prices and the stock come from the server first (before the stock any quantity counts as over stock)
        TestApp.lineDialogReady(modify);
        type(modify.findViewById(R.id.et_dia_num), "5");
        type(modify.findViewById(R.id.et_dia_price), "30");
        TestApp.click(modify.findViewById(R.id.b_submit));
        assertTrue(!modify.isShowing());
        // 5 × 30 gives 150.00.
        assertEquals("150.00", ((TextView) bill.findViewById(R.id.tv_heji)).getText().toString());
        save(bill);
        JsonObject line = sentLine();
        assertEquals(11, line.get("goodsId").getAsInt());
        assertEquals(5.0, line.get("quantity").getAsDouble(), 0.001);
        assertEquals(30.0, line.get("realPrice").getAsDouble(), 0.001);
        assertEquals(150.0, serverBills().get(0).getAsJsonObject().get("totalAmount").getAsDouble(), 0.001);
    }

    @Test
    public void aLineTakesAPriceFromItsPriceListAndTheBillAPriceStructure() throws Exception {
        TestApp.serve(db -> {
            db.getAsJsonObject("company").addProperty("priceswitch", 1);
            db.getAsJsonArray("goods").get(0).getAsJsonObject().addProperty("discount", true);
            // Price structure 9 is the one the bill's default price picks below, and it is
            // uploaded as priceType "9".
            db.getAsJsonArray("priceStructures").add(com.google.gson.JsonParser.parseString("{id:9,name:'大客户价'}"));
        });
        ActivityController<SaleBillActivity> screen = fillBill("销售单", SaleBillActivity.class, "矿泉水", "2");
        SaleBillActivity bill = screen.get();
        android.app.Dialog modify = lineDialog(bill);
        TestApp.lineDialogReady(modify);
        // the 箱 prices of 矿泉水: wholesale and the price plan of 大客户价
        TestApp.click(modify.findViewById(R.id.ll_selprice));
        com.calnoren.saas.mvp.dialogs.GoodsPriceGridDialog2[] grid = new com.calnoren.saas.mvp.dialogs.GoodsPriceGridDialog2[1];
        // The price grid is a fragment in the bill's fragment manager. The wait needs it to have a
        // view.
        TestApp.waitFor(() -> {
            for (androidx.fragment.app.Fragment f : bill.getSupportFragmentManager().getFragments()) {
                grid[0] = f instanceof com.calnoren.saas.mvp.dialogs.GoodsPriceGridDialog2 ? (com.calnoren.saas.mvp.dialogs.GoodsPriceGridDialog2) f : grid[0];
            }
            return grid[0] != null && grid[0].getView() != null;
        });
        RecyclerView prices = grid[0].getView().findViewById(R.id.recycler_view);
        // A manual measure and layout makes the RecyclerView create its children, so that
        // getChildAt can return the rows.
        prices.measure(0, 0);
        prices.layout(0, 0, 1000, 1000);
        assertEquals(2, prices.getAdapter().getItemCount());
        assertEquals("大客户价", ((TextView) prices.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());
        TestApp.click(prices.getChildAt(1));
        // Picking the 大客户价 row puts its price into the change dialog's price box.
        assertEquals("33.6", ((TextView) modify.findViewById(R.id.et_dia_price)).getText().toString());
        TestApp.click(modify.findViewById(R.id.b_submit));
        // the bill's default price: the price structures the user has
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        menu(bill, "默认价格");
        TestApp.waitFor(() -> before != ShadowDialog.getLatestDialog());
        AlertDialog pick = (AlertDialog) ShadowDialog.getLatestDialog();
        android.widget.LinearLayout items = pick.findViewById(R.id.ll_structurelist);
        assertEquals("大客户价", ((TextView) items.getChildAt(0).findViewById(R.id.tv_item)).getText().toString());
        // The first structure item is picked, then confirmed with the positive button.
        TestApp.click(items.getChildAt(0));
        TestApp.click(pick.getButton(AlertDialog.BUTTON_POSITIVE));
        save(bill);
        JsonObject sent = sentBill();
        assertEquals("9", sent.get("priceType").getAsString());
        // The line keeps the price taken from the price list.
        assertEquals(33.6, sent.getAsJsonArray("details").get(0).getAsJsonObject().get("realPrice").getAsDouble(), 0.001);
    }

    @Test
    public void theProfessionEditionAddsGoodsOnItsNewScreen() throws Exception {
        // The profession edition switch makes the add button open AddGoodsNewActivity.
        TestApp.serve(db -> db.getAsJsonObject("globalConfig").addProperty("professionVersionSwitch", true));
        ActivityController<SaleBillActivity> screen = Robolectric.buildActivity(SaleBillActivity.class, tile("销售单")).setup();
        SaleBillActivity bill = screen.get();
        pickCustomer(bill, 0);
        pickWarehouse(bill);
        ((EditText) bill.findViewById(R.id.et_goods_search)).setText("绿茶");
        TestApp.click(bill.findViewById(R.id.b_add_goods));
        Intent[] open = new Intent[1];
        TestApp.waitFor(() -> (open[0] = TestApp.nextStarted(bill)) != null);
        assertEquals(com.calnoren.saas.ui.AddGoodsNewActivity.class.getName(), open[0].getComponent().getClassName());
        com.calnoren.saas.ui.AddGoodsNewActivity add = TestApp.open(com.calnoren.saas.ui.AddGoodsNewActivity.class, open[0]);
        RecyclerView rows = add.findViewById(R.id.lv_add_goods);
        TestApp.waitFor(() -> rows.getChildCount() == 1
                && ((TextView) rows.getChildAt(0).findViewById(R.id.et_max_price)).getText().length() > 0);
        type(rows.getChildAt(0).findViewById(R.id.et_max_num), "3");
        TestApp.click(add.findViewById(R.id.b_submit));
        assertTrue(add.isFinishing());
        screen.pause().resume();
        // 3 箱 of 绿茶 at 45 gives 135.00.
        assertEquals("135.00", ((TextView) bill.findViewById(R.id.tv_heji)).getText().toString());
        save(bill);
        JsonObject line = sentLine();
        assertEquals(12, line.get("goodsId").getAsInt());
        assertEquals(3.0, line.get("quantity").getAsDouble(), 0.001);
        assertEquals(45.0, line.get("realPrice").getAsDouble(), 0.001);
    }

    @Test
    public void aSearchWithSeveralMatchesOpensThemInThePickerAndNoneOnlyTells() throws Exception {
        SaleBillActivity bill = TestApp.open(SaleBillActivity.class, tile("销售单"));
        pickCustomer(bill, 0);
        pickWarehouse(bill);
        ((EditText) bill.findViewById(R.id.et_goods_search)).setText("咖啡");
        TestApp.click(bill.findViewById(R.id.b_add_goods));
        // No goods match 咖啡, so only the toast is shown and no screen is started.
        TestApp.waitFor(() -> "没有搜索到商品".equals(toast()));
        assertEquals(null, TestApp.nextStarted(bill));

        Thread.sleep(600); // a second tap within 500 ms is ignored
        ((EditText) bill.findViewById(R.id.et_goods_search)).setText("ml");
        TestApp.click(bill.findViewById(R.id.b_add_goods));
        Intent[] open = new Intent[1];
        TestApp.waitFor(() -> (open[0] = TestApp.nextStarted(bill)) != null);
        assertEquals(SelectGoodsActivity.class.getName(), open[0].getComponent().getClassName());
        assertEquals("ml", open[0].getStringExtra("searchText"));
        SelectGoodsActivity select = TestApp.open(SelectGoodsActivity.class, open[0]);
        // the picker opens straight on its search dialog, the search run
        androidx.fragment.app.Fragment search = select.getSupportFragmentManager().findFragmentByTag("search_goods_dialog");
        assertTrue(search instanceof com.calnoren.saas.mvp.dialogs.SearchGoodsSelectDailog);
        ListView goods = search.getView().findViewById(R.id.lv_goods);
        List<String> names = new java.util.ArrayList<>();
        TestApp.waitFor(() -> {
            names.clear();
            // Only Goods items are counted, and the adapter may be null before the search has run.
            for (int i = 0; goods.getAdapter() != null && i < goods.getAdapter().getCount(); i++) {
                Object item = goods.getAdapter().getItem(i);
                if (item instanceof com.calnoren.saas.pojo.server.Goods) {
                    names.add(((com.calnoren.saas.pojo.server.Goods) item).getName());
                }
            }
            return names.size() == 2;
        });
        assertEquals(java.util.Arrays.asList("矿泉水550ml", "绿茶500ml"), names);
    }

    /** 绿茶 (goods 12) of the seed, in two tastes: 柠檬味 (14) and 蜂蜜味 (15), copies of it with these flags set first. */
    private static void tastes(JsonObject db, String... flags) {
        // The loop keeps the last goods with id 12. The method assumes the seed has it, because
        // the flag loop would fail on a null tea.
        JsonArray goods = db.getAsJsonArray("goods");
        JsonObject tea = null;
        for (com.google.gson.JsonElement g : goods) {
            tea = g.getAsJsonObject().get("id").getAsInt() == 12 ? g.getAsJsonObject() : tea;
        }
        // The flags are set on 绿茶 before the copies are made, so the tastes carry them too.
        for (String flag : flags) {
            tea.addProperty(flag, 1);
        }
        for (JsonObject taste : TestApp.tastes(db, tea)) {
            // Each taste copy gets its own barcode, built from its id.
            taste.addProperty("baseBarcode", "69000000001" + taste.get("id").getAsLong());
        }
    }

    @Test
    public void productionDateAndTasteChosenInTheirDialogsLandInTheSavedLine() throws Exception {
        // production dates are required (config 2) for 绿茶, which comes in two batches and two tastes
        TestApp.serve(db -> {
            // Production date config 2 is set on the company before login.
            db.getAsJsonObject("company").addProperty("productionDateConfig", 2);
            tastes(db, "productionDateState");
            JsonArray stocks = db.getAsJsonArray("stocks");
            // The loop runs backwards so that removing an entry does not shift the ones still to
            // be checked.
            for (int i = stocks.size() - 1; i >= 0; i--) {
                if (stocks.get(i).getAsJsonObject().get("goodsId").getAsInt() == 12) {
                    stocks.remove(i);
                }
            }
            // Two batches of 150 each of 绿茶 are put in warehouse 1.
            stocks.add(com.google.gson.JsonParser.parseString("{goodsId:12,warehouseId:1,quantity:150,productionDate:'2026-10-01'}"));
            stocks.add(com.google.gson.JsonParser.parseString("{goodsId:12,warehouseId:1,quantity:150,productionDate:'2026-11-01'}"));
        });
        ActivityController<SaleBillActivity> screen = Robolectric.buildActivity(SaleBillActivity.class, tile("销售单")).setup();
        SaleBillActivity bill = screen.get();
        pickCustomer(bill, 0);
        pickWarehouse(bill);
        ((EditText) bill.findViewById(R.id.et_goods_search)).setText("绿茶");
        TestApp.click(bill.findViewById(R.id.b_add_goods));
        Intent[] open = new Intent[1];
        TestApp.waitFor(() -> (open[0] = TestApp.nextStarted(bill)) != null);
        AddGoodsActivity add = TestApp.open(AddGoodsActivity.class, open[0]);
        RecyclerView rows = add.findViewById(R.id.lv_add_goods);
        // two batches: the date can be chosen
        TestApp.waitFor(() -> rows.getChildCount() == 1 && rows.getChildAt(0).findViewById(R.id.layout_select_date).getVisibility() == View.VISIBLE);
        TestApp.click(rows.getChildAt(0).findViewById(R.id.layout_select_date));
        com.calnoren.saas.mvp.bill.bar.ProductDateChooseDialog dates = null;
        // The date dialog is found among the add screen's fragments.
        for (androidx.fragment.app.Fragment f : add.getSupportFragmentManager().getFragments()) {
            dates = f instanceof com.calnoren.saas.mvp.bill.bar.ProductDateChooseDialog ? (com.calnoren.saas.mvp.bill.bar.ProductDateChooseDialog) f : dates;
        }
        RecyclerView batches = dates.getView().findViewById(R.id.recycler_view);
        assertEquals(java.util.Arrays.asList("2026-10-01", "2026-11-01"), rowTexts(batches, R.id.tv_product_date));
        assertEquals("20261001", ((TextView) rows.getChildAt(0).findViewById(R.id.et_productdate)).getText().toString()); // the earliest first
        // Row 1 is the later batch, and tapping it replaces the earliest date the row started
        // with.
        RecyclerView.ViewHolder november = batches.getAdapter().createViewHolder(batches, batches.getAdapter().getItemViewType(1));
        batches.getAdapter().bindViewHolder(november, 1);
        TestApp.click(november.itemView);
        assertEquals("20261101", ((TextView) rows.getChildAt(0).findViewById(R.id.et_productdate)).getText().toString());

        // the taste dialog: one box of each taste
        TestApp.click(rows.getChildAt(0).findViewById(R.id.tv_selectSpec));
        androidx.fragment.app.DialogFragment tastes = (androidx.fragment.app.DialogFragment) add.getSupportFragmentManager().findFragmentByTag("AddGoodsSpecifDialog");
        RecyclerView tasteRows = tastes.getView().findViewById(R.id.lv_add_goods_specif);
        // The taste dialog lays out one row for each taste copy.
        TestApp.waitFor(() -> tasteRows.getChildCount() == 2);
        type(tasteRows.getChildAt(0).findViewById(R.id.et_pkgNum), "1");
        type(tasteRows.getChildAt(1).findViewById(R.id.et_pkgNum), "1");
        TestApp.click(tastes.getView().findViewById(R.id.b_submit));
        // 1 + 1 gives the row's quantity of 2.
        assertEquals("2", ((TextView) rows.getChildAt(0).findViewById(R.id.et_max_num)).getText().toString());
        TestApp.click(add.findViewById(R.id.b_submit));
        assertTrue(add.isFinishing());
        screen.pause().resume();
        save(bill);
        JsonObject line = sentLine();
        assertEquals(12, line.get("goodsId").getAsInt());
        assertEquals(2.0, line.get("quantity").getAsDouble(), 0.001);
        assertEquals("2026-11-01", line.get("productionDate").getAsString());
        JsonArray taste = line.getAsJsonArray("goodsTasteDetail");
        assertEquals(2, taste.size());
        // The tastes are uploaded in order: 柠檬味 first, then id 15, one each.
        assertEquals("柠檬味", taste.get(0).getAsJsonObject().get("taste").getAsString());
        assertEquals(1.0, taste.get(0).getAsJsonObject().get("num").getAsDouble(), 0.001);
        assertEquals(15, taste.get(1).getAsJsonObject().get("id").getAsInt());
        assertEquals(1.0, taste.get(1).getAsJsonObject().get("num").getAsDouble(), 0.001);
    }

    @Test
    public void aTappedLineOfAGoodsWithTastesTakesItsTasteQuantities() throws Exception {
        // tastes() without flags only adds the two taste copies of 绿茶.
        TestApp.serve(db -> tastes(db));
        SaleBillActivity bill = fillBill("销售单", SaleBillActivity.class, "绿茶", "2").get();
        // the change dialog builds a row per taste, each with its production-date views (it threw while they lacked them)
        android.app.Dialog modify = lineDialog(bill);
        // The dialog's private isLoadingUnitPrice field is read through reflection, and the taste
        // dialog is opened only after loading ends.
        TestApp.waitFor(() -> !org.robolectric.util.ReflectionHelpers.<Boolean>getField(modify, "isLoadingUnitPrice"));
        TestApp.click(modify.findViewById(R.id.tv_select_specif));
        android.app.Dialog tastes = ShadowDialog.getLatestDialog();
        android.widget.LinearLayout rows = tastes.findViewById(R.id.ll_specif);
        // The taste rows follow the copies' order, so row 0 is 柠檬味.
        assertEquals("柠檬味", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_specification)).getText().toString());
        type(rows.getChildAt(0).findViewById(R.id.et_Num), "1");
        type(rows.getChildAt(1).findViewById(R.id.et_Num), "2");
        TestApp.click(tastes.findViewById(R.id.b_submit));
        // 1 + 2 gives the line quantity of 3.
        assertEquals("3", ((TextView) modify.findViewById(R.id.et_dia_num)).getText().toString());
        TestApp.lineDialogReady(modify);
        TestApp.click(modify.findViewById(R.id.b_submit));
        assertTrue(!modify.isShowing());
        save(bill);
        JsonObject line = sentLine();
        assertEquals(3.0, line.get("quantity").getAsDouble(), 0.001);
        JsonArray taste = line.getAsJsonArray("goodsTasteDetail");
        assertEquals(14, taste.get(0).getAsJsonObject().get("id").getAsInt());
        assertEquals(1.0, taste.get(0).getAsJsonObject().get("num").getAsDouble(), 0.001);
        assertEquals(2.0, taste.get(1).getAsJsonObject().get("num").getAsDouble(), 0.001);
    }

    @Test
    public void anOrderOnACloudWarehouseShowsItsStockByProductionDate() throws Exception {
        // the company specifies production dates on orders; a cloud warehouse (type 2) holds 矿泉水 in two batches
        TestApp.serve(db -> {
            db.getAsJsonObject("company").addProperty("specifyDateConfig", 1);
            // Warehouse 4, 云仓, is added as type 2.
            db.getAsJsonArray("warehouses").add(com.google.gson.JsonParser.parseString("{id:4,name:'云仓',type:2,state:0,negativeStock:1,operStockReport:1,billOperType:1023}"));
            // 矿泉水 has 30 and 48 in two batches in 云仓.
            db.getAsJsonArray("stocks").add(com.google.gson.JsonParser.parseString("{goodsId:11,warehouseId:4,quantity:30,productionDate:'2026-09-01',expireDate:'2027-09-01'}"));
            db.getAsJsonArray("stocks").add(com.google.gson.JsonParser.parseString("{goodsId:11,warehouseId:4,quantity:48,productionDate:'2026-11-01',expireDate:'2027-11-01'}"));
        });
        AddGoodsActivity add = addWaterOnTheCloudWarehouse();
        RecyclerView rows = add.findViewById(R.id.lv_add_goods);
        // 指定生产日期 -> 查看库存
        TestApp.click(rows.getChildAt(0).findViewById(R.id.tv_specify_date));
        // The date dialog is found by its tag.
        androidx.fragment.app.Fragment dates = add.getSupportFragmentManager().findFragmentByTag("AddGoodsSpecifyProductDateDialog");
        TestApp.click(dates.getView().findViewById(R.id.layout_viewstock));
        Intent[] stock = new Intent[1];
        // 查看库存 starts the stock screen.
        TestApp.waitFor(() -> (stock[0] = TestApp.nextStarted(add)) != null);
        com.calnoren.saas.ui.SpecifyProductDateStockActivity shown = TestApp.open(com.calnoren.saas.ui.SpecifyProductDateStockActivity.class, stock[0]);
        ListView list = shown.findViewById(R.id.lv_add_goods_productdate_stock);
        List<String> texts = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            for (int id : new int[]{R.id.tv_product_date, R.id.tv_product_stock, R.id.tv_over_product_date}) {
                texts.add(((TextView) row.findViewById(id)).getText().toString());
            }
        }
        // 矿泉水 has 24 bottles to a 箱, the factor of its line in the loan bill seed, so 30 shows as
        // 1箱6瓶 and 48 as 2箱.
        assertEquals(java.util.Arrays.asList("2026-09-01", "1箱6瓶", "2027-09-01", "2026-11-01", "2箱", "2027-11-01"), texts);
    }

    @Test
    public void aProductionDateConfirmedOnANewOrderLineTakesTheShownOption() throws Exception {
        TestApp.serve(db -> {
            // Production dates are specified on orders, and 云仓 is added as in the previous test.
            db.getAsJsonObject("company").addProperty("specifyDateConfig", 1);
            db.getAsJsonArray("warehouses").add(com.google.gson.JsonParser.parseString("{id:4,name:'云仓',type:2,state:0,negativeStock:1,operStockReport:1,billOperType:1023}"));
        });
        AddGoodsActivity add = addWaterOnTheCloudWarehouse();
        RecyclerView rows = add.findViewById(R.id.lv_add_goods);
        // 新行还没有指定生产日期: 打开后直接确定, 取对话框选中的 [晚于日期] 和今天
        TestApp.click(rows.getChildAt(0).findViewById(R.id.tv_specify_date));
        androidx.fragment.app.Fragment dates = add.getSupportFragmentManager().findFragmentByTag("AddGoodsSpecifyProductDateDialog");
        TestApp.click(dates.getView().findViewById(R.id.tv_confirm));
        // Today's date from Utils, with dashes replaced by slashes, is the date the label shows.
        String today = com.calnoren.saas.commons.Utils.getTodayDate2().replace("-", "/");
        TestApp.waitFor(() -> ("晚于日期" + today).equals(((TextView) rows.getChildAt(0).findViewById(R.id.tv_specify_date)).getText().toString()));
    }

    /** An order on 云仓 with 矿泉水 added: its new line shows the production-date field. */
    private AddGoodsActivity addWaterOnTheCloudWarehouse() throws Exception {
        // A sale order is opened on customer row 0.
        SaleBillActivity bill = TestApp.open(SaleBillActivity.class, tile("销售订单"));
        pickCustomer(bill, 0);
        TestApp.click(bill.findViewById(R.id.ll_selectck));
        ListView stores = ShadowDialog.getLatestDialog().findViewById(R.id.stroelistView);
        // The scan starts at 1 because position 0 is the header. Each warehouse is clicked with id
        // i − 1.
        for (int i = 1; i < stores.getAdapter().getCount(); i++) {
            if ("云仓".equals(((com.calnoren.saas.pojo.server.Warehouse) stores.getItemAtPosition(i)).getName())) {
                stores.performItemClick(stores.getAdapter().getView(i, null, stores), i, i - 1);
            }
        }
        ShadowLooper.idleMainLooper();
        assertEquals("云仓", ((TextView) bill.findViewById(R.id.tv_selectck)).getText().toString());
        ((EditText) bill.findViewById(R.id.et_goods_search)).setText("矿泉水");
        TestApp.click(bill.findViewById(R.id.b_add_goods));
        Intent[] open = new Intent[1];
        TestApp.waitFor(() -> (open[0] = TestApp.nextStarted(bill)) != null);
        AddGoodsActivity add = TestApp.open(AddGoodsActivity.class, open[0]);
        RecyclerView rows = add.findViewById(R.id.lv_add_goods);
        // The wait needs the row laid out with its production date field visible.
        TestApp.waitFor(() -> rows.getChildCount() == 1 && rows.getChildAt(0).findViewById(R.id.layout_specify_productdate).getVisibility() == View.VISIBLE);
        return add;
    }

    @Test
    public void aDotTypedAfterTheLastDecimalOfAReturnLinesPriceIsDropped() throws Exception {
        TestApp.serve(db -> {
            // The profession switch opens AddGoodsNewActivity, and goodsDiscount 1 enables the
            // price dialog.
            db.getAsJsonObject("globalConfig").addProperty("professionVersionSwitch", true);
            db.getAsJsonObject("company").addProperty("goodsDiscount", "1");
        });
        // The return bill is opened on customer row 0, and a warehouse is picked only when its row
        // shows.
        SaleBillActivity bill = Robolectric.buildActivity(SaleBillActivity.class, tile("退货单")).setup().get();
        pickCustomer(bill, 0);
        if (bill.findViewById(R.id.ll_selectck).getVisibility() == View.VISIBLE) {
            pickWarehouse(bill);
        }
        ((EditText) bill.findViewById(R.id.et_goods_search)).setText("绿茶");
        TestApp.click(bill.findViewById(R.id.b_add_goods));
        Intent[] open = new Intent[1];
        TestApp.waitFor(() -> (open[0] = TestApp.nextStarted(bill)) != null);
        com.calnoren.saas.ui.AddGoodsNewActivity add = TestApp.open(com.calnoren.saas.ui.AddGoodsNewActivity.class, open[0]);
        RecyclerView rows = add.findViewById(R.id.lv_add_goods);
        // The wait needs the row laid out with its price loaded.
        TestApp.waitFor(() -> rows.getChildCount() == 1
                && ((TextView) rows.getChildAt(0).findViewById(R.id.et_max_price)).getText().length() > 0);
        // the price dialog takes 4 decimals: a dot typed after the fourth is not taken
        TestApp.click(rows.getChildAt(0).findViewById(R.id.et_max_price));
        EditText price = ShadowDialog.getLatestDialog().findViewById(R.id.after_discount_price_edit);
        // A price with four decimals is taken, and the dot typed after it is dropped, leaving the
        // text unchanged.
        type(price, "40.1234");
        type(price, "40.1234.");
        assertEquals("40.1234", price.getText().toString());
    }
}

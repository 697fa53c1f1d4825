/*
 * Drives the app's bill screens end to end under Robolectric against the server that TestApp
 * starts, then asserts on the JSON each screen posts into that server's data. Most tests reach
 * their screen through tile(), which logs in, waits for the goods and warehouse sync, and taps a
 * Work tile. Screens are then filled with helpers such as pick, addGoods, saveAndConfirm and yes,
 * and results are read back with sentBill or serverBill. Bills that another device would have
 * saved are put in with addServerBill, or seeded with TestApp.serve before login. The local
 * database session outlives each test, so setUp empties the bill tables and tearDown removes the
 * seeded cloud warehouse.
 */
package com.calnoren.saas;

import static com.calnoren.saas.TestApp.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.commons.SharedPreferenceUtil;
import com.calnoren.saas.service.CommonService;
import com.calnoren.saas.ui.PrintActivity;
import com.calnoren.saas.ui.CloudBillActivity;
import com.calnoren.saas.dao.DaoSession;
import com.calnoren.saas.pojo.server.MoveBill;
import com.calnoren.saas.pojo.server.Warehouse;
import com.calnoren.saas.right.RightBean;
import com.calnoren.saas.ui.MainActivity;
import com.calnoren.saas.mvp.billLoan.LoanBillActivity;
import com.calnoren.saas.mvp.billBack.BackBillActivity;
import com.calnoren.saas.mvp.billBack.ChooseLoanBillActivity;
import com.calnoren.saas.mvp.billBack.chooseGoods.ChooseLoanGoodsActivity;
import com.calnoren.saas.mvp.addgoods.backGoods.AddBackGoodsActivity;
import com.calnoren.saas.mvp.inventory.StartInventoryBillActivity;
import com.calnoren.saas.mvp.inventory.InventoryBillActivity;
import com.calnoren.saas.mvp.inventory.InventoryCompleteSummaryActivity;
import com.calnoren.saas.mvp.inventory.ModifyInventoryDetailActivity;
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
import com.calnoren.saas.pojo.server.StockReport;
import com.calnoren.saas.mvp.bill.payadvance.PayAdvanceActivity;
import com.calnoren.saas.mvp.paymethod.SelectPayAccountsActivity;
import com.calnoren.saas.mvp.codepay.newpage.CodePayNewActivity;

import com.sum.library.view.sheet.DialogChooseView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** Other bill jobs: move, load truck and return, collection, expense payout, stocktaking, lending and giving back goods, printing a bill, cloud bills, purchase, advance receipt, cost agreement, stock report, view bills, collection code, deliver and sign. */
@RunWith(RobolectricTestRunner.class)
public class OtherBillTest {

    /**
     * Main screen opened by the latest tile() call. tap(), fromSummary() and every Intent built as
     * new Intent(main, ...) read it, so within a test it is null until tile() has run.
     */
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
        // Only bill tables are emptied here. Goods and warehouse rows stay, and tile() waits until
        // their counts and sync times show that this test's login has refreshed them.
        db.getStockReportDao().deleteAll();
    }

    @After
    public void tearDown() {
        // 云仓只在 cloudBillOpensItsOrderTracking 的种子里: 同步不删, 本地删掉
        DaoSessionUtil.getDaoSession().getWarehouseDao().deleteByKey(5L);
        TestApp.stopServer();
    }

    /** A bill that another device of the company saved: put into the running stand-in's own data. */
    private static void addServerBill(String json) {
        // Reads the private field db of TestApp.server by reflection and appends to its bills
        // array. Because setUp has already started the server, a test can call this at any point,
        // before or after login, and the next query a screen sends will see the bill.
        JsonObject db = org.robolectric.util.ReflectionHelpers.getField(TestApp.server, "db");
        // The bills are written with unquoted keys and single quotes. JsonParser.parseString
        // accepts them because Gson parses leniently.
        db.getAsJsonArray("bills").add(com.google.gson.JsonParser.parseString(json));
    }

    /** All texts shown under a view. */
    private static List<String> texts(View v) {
        // Collects texts depth first with the parent before its children, so the list follows
        // layout order. codePayListShowsScannedPayments depends on that order when it compares
        // indexOf positions.
        List<String> out = new ArrayList<>();
        // isShown also checks every ancestor's visibility. Text inside a gone row, a hidden page
        // or a detached view is therefore left out.
        if (v instanceof TextView && v.isShown()) {
            out.add(((TextView) v).getText().toString());
        }
        // The instanceof test is part of the loop condition, so a plain View ends the loop at once
        // and the cast is never reached.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    /** Logs in, waits for the base data, taps the Work tile with this label (first adding it from the all-items page) and returns the Intent it starts. */
    private Intent tile(String label) {
        // TestApp.login() supplies the Intent that opens MainActivity. main is assigned here,
        // before the wait below reads preferences through it.
        main = TestApp.open(MainActivity.class, TestApp.login());
        // 表里可能还是上个测试的数据: 等本次登录的同步写下同步时间
        TestApp.waitFor(() -> DaoSessionUtil.getDaoSession().getGoodsDao().count() == 3
                && DaoSessionUtil.getDaoSession().getWarehouseDao().count() == TestApp.server.data().getAsJsonArray("warehouses").size()
                && !SharedPreferenceUtil.getString(main, "last_sync_time_warehouse", "2016-01-01").startsWith("2016-01-01")
                && !SharedPreferenceUtil.getString(main, "last_sync_time_goods", "2016-01-01").startsWith("2016-01-01"));
        // The goods count must equal 3 exactly. Seeding a fourth goods through TestApp.serve would
        // keep this wait's condition false.
        return tap(label);
    }

    /** Opens 单据汇总 on the open main screen, the tab with this title, taps its first row and returns the Intent of the bill screen it starts. */
    private Intent fromSummary(String tab, Class<?> screen) {
        // Passing null as the bill number makes the overload below take the first row the tab
        // lists.
        return fromSummary(tab, screen, null);
    }

    /** As above, tapping the row whose texts, joined by |, hold this text (a bill number; null: the first row). */
    private Intent fromSummary(String tab, Class<?> screen, String billNo) {
        // Built through Robolectric with setup() and visible() rather than TestApp.open. The
        // summary comes from tapping 单据汇总 on the current main screen, so tile() must have run
        // first.
        com.calnoren.saas.billsummary.BillSummaryActivity summary = org.robolectric.Robolectric.buildActivity(
                com.calnoren.saas.billsummary.BillSummaryActivity.class, tap("单据汇总")).setup().visible().get();
        ViewPager pager = summary.findViewById(R.id.viewPager);
        // Every page whose title matches is selected in turn, so with duplicate titles the last
        // one wins. If nothing matches, the pager stays on its current page and the rows of that
        // page are searched instead.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            if (tab.contentEquals(pager.getAdapter().getPageTitle(i))) {
                pager.setCurrentItem(i);
            }
        }
        // A wait whose condition holds at once. It gives the page change a pass of pending work
        // before the current fragment's view is fetched.
        TestApp.waitFor(() -> true);
        // The cast assumes the summary's adapter is a FragmentPagerAdapter. getItem must return
        // the fragment already shown, since the getView() of a fragment without a view is null and
        // findViewById would then throw.
        RecyclerView rows = ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem())
                .getView().findViewById(R.id.recycler_view);
        // A one-element array, because the lambda below can only capture effectively final locals.
        // The found row is handed back through it.
        View[] row = new View[1];
        TestApp.waitFor(() -> {
            for (int i = 0; i < rows.getChildCount() && row[0] == null; i++) {
                // With billNo null the first child matches. Otherwise a row matches when its shown
                // texts, joined by "|", contain billNo, so a caller can match across neighbouring
                // fields such as customer|operator|time. The loop ends at the first hit because
                // row[0] is then non-null.
                row[0] = billNo == null || String.join("|", texts(rows.getChildAt(i))).contains(billNo) ? rows.getChildAt(i) : null;
            }
            return row[0] != null;
        });
        TestApp.click(row[0]);
        Intent[] next = new Intent[1];
        // started() skips any other launches from the summary and returns null until one for the
        // wanted class appears. The assignment inside the condition keeps the Intent it found.
        TestApp.waitFor(() -> (next[0] = started(summary, screen)) != null);
        return next[0];
    }

    /** Taps the Work tile with this label on the open main screen. */
    private Intent tap(String label) {
        GridView grid = main.findViewById(R.id.gview);
        // Two rounds. The first looks for the tile on the grid as it stands; if it is missing, the
        // end of the round adds it from the all-items page so the second round can find it. If
        // both rounds fail, the AssertionError below ends the test.
        for (int round = 0; round < 2; round++) {
            // Each round keeps re-reading the adapter for up to 3000 ms of wall-clock time,
            // letting pending work run between reads, because the grid is read while the
            // post-login screen is still settling.
            long end = System.currentTimeMillis() + 3000;
            while (System.currentTimeMillis() < end) {
                TestApp.waitFor(() -> true);
                for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                    // getView with a null convertView inflates a fresh item view only to read its
                    // label. It is not one of the grid's attached children.
                    View item = grid.getAdapter().getView(i, null, grid);
                    if (label.equals(((TextView) item.findViewById(R.id.name_tv)).getText().toString())) {
                        // Fires the grid's item-click listener with this detached view, the
                        // position and the adapter's item id, as a real tap would.
                        grid.performItemClick(item, i, grid.getAdapter().getItemId(i));
                        Intent next;
                        // Drains the launches recorded on main, skipping those with no component
                        // and those that reopen MainActivity. The first other Intent is returned;
                        // if none is left, next ends up null and null is returned.
                        while ((next = TestApp.nextStarted(main)) != null && (next.getComponent() == null
                                || next.getComponent().getClassName().equals(MainActivity.class.getName()))) {
                            // 登录后重进主界面的启动
                        }
                        return next;
                    }
                }
            }
            // The label is not on the grid, so the all-items screen is opened from layout_oper.
            // There the row with the same label is clicked, and the second round then searches the
            // grid again.
            TestApp.click(main.findViewById(R.id.layout_oper));
            SelectAllItemsActivity all = TestApp.open(SelectAllItemsActivity.class, started(main, SelectAllItemsActivity.class));
            TestApp.waitFor(() -> true);
            ListView list = all.findViewById(R.id.listView);
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object o = list.getAdapter().getItem(i);
                // Only RightBean rows are compared, by resolving their name resource id to text,
                // so rows of any other type are passed over.
                if (o instanceof RightBean && label.equals(all.getString(((RightBean) o).getNameId()))) {
                    // A null view is passed. The list's listener receives position i and id i.
                    list.performItemClick(null, i, i);
                    break;
                }
            }
            // The all-items screen is finished so that the next round reads main's grid again.
            all.finish();
        }
        throw new AssertionError("no tile " + label);
    }

    @Test
    public void moveBillBetweenWarehouses() {
        JsonObject db = org.robolectric.util.ReflectionHelpers.getField(TestApp.server, "db");
        // Set on the server before tile() logs in. The bill opened from the summary at the end is
        // expected to offer 远程打印 in its menu because of it.
        db.getAsJsonObject("company").addProperty("openRemotePrint", "1"); // 公司开启了远程打印
        Intent next = tile("调拨单");
        assertEquals(MoveBillActivity.class.getName(), next.getComponent().getClassName());
        MoveBillActivity bill = TestApp.open(MoveBillActivity.class, next);
        // 出仓和入仓相同: 不能加商品
        pick(bill.findViewById(R.id.ll_selectwareout), "总仓");
        pick(bill.findViewById(R.id.ll_selectwarein), "总仓");
        // The dialog shown before the tap is kept, so the assertSame below can prove that the
        // refused add opened no new dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        TestApp.click(bill.findViewById(R.id.b_add_goods));
        assertEquals(bill.getString(R.string.msg_deffrentwarestore), toast());
        assertSame(before, ShadowDialog.getLatestDialog());

        pick(bill.findViewById(R.id.ll_selectwarein), "分仓");
        // Adds one box of 矿泉水 for the move from 总仓 to 分仓. The quantity is raised to 2 in the
        // change dialog next.
        addGoods(bill, "矿泉水", "1");
        // 点一行: 改数量的对话框, 1 改成 2
        ListView added = bill.findViewById(R.id.listView);
        // The first row after the header views is the first goods line. Its view is built through
        // getView and passed with its list position.
        added.performItemClick(added.getAdapter().getView(added.getHeaderViewsCount(), null, added), added.getHeaderViewsCount(), 0);
        // Runs the main looper's posted work so that the change dialog is showing before it is
        // fetched.
        ShadowLooper.idleMainLooper();
        Dialog change = ShadowDialog.getLatestDialog();
        // the out warehouse's stock answer: a quantity typed before it counts as over stock and 确定 keeps the dialog open
        TestApp.waitFor(() -> ((TextView) change.findViewById(R.id.tv_realoutstock_num)).length() > 0);
        ((EditText) change.findViewById(R.id.et_dia_movebill_quantity)).setText("2");
        TestApp.click(change.findViewById(R.id.b_submit));
        // The dialog closes on 确定 only because the wait above let the stock figure arrive first.
        assertTrue(!change.isShowing());
        saveAndConfirm(bill);
        // Type 4 is the type the move bills here carry on the server, as the bill seeded in
        // moveBillIntoACloudWarehouseIsSentFromTheBillSummary also shows. sentBill keeps the last
        // bill of that type it finds.
        JsonObject sent = sentBill(4);
        // Warehouse ids 1 and 2 are the 总仓 and 分仓 picked above, and goods id 11 is 矿泉水, as the
        // other tests in this class assume too.
        assertEquals("1", sent.get("outWarehouseId").getAsString());
        assertEquals("2", sent.get("inWarehouseId").getAsString());
        JsonObject line = sent.getAsJsonArray("details").get(0).getAsJsonObject();
        assertEquals(11, line.get("goodsId").getAsInt());
        // The quantity is 2, the count typed in the change dialog, not the 1 first added, so the
        // edit reached the bill.
        assertEquals(2, line.get("quantity").getAsDouble(), 0);
        TestApp.waitFor(bill::isFinishing);
        MoveBill stored = null;
        for (MoveBill m : DaoSessionUtil.getDaoSession().getMoveBillDao().loadAll()) {
            // Keeps the last local move bill whose uuid equals the one the server received. If
            // none matches, stored stays null and the asserts below throw.
            stored = sent.get("uuid").getAsString().equals(m.getUuid()) ? m : stored;
        }
        assertEquals(Constants.BillState.SUBMIT.getValue(), stored.getState().intValue());
        // After submit, the local copy is in SUBMIT state and holds the server's id as its serid.
        assertEquals(sent.get("id").getAsLong(), stored.getSerid().longValue());
        // 查看单据: 调拨单页列出这张单
        assertTrue(viewBills("调拨单").contains(stored.getBillNo()));

        // 单据汇总: 调拨单页打开这张单, 带它的仓库、商品和打印菜单
        com.calnoren.saas.billsummary.BillSummaryActivity summary = TestApp.open(com.calnoren.saas.billsummary.BillSummaryActivity.class,
                tap("单据汇总"));
        ViewPager pager = summary.findViewById(R.id.viewPager);
        turnTo(pager, "调拨单");
        // The current tab fragment's root view is searched for the bill number rather than its
        // RecyclerView, so any shown view with that text counts.
        View rows = ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
        // tapText returns false while the row is not yet shown, so waitFor keeps retrying until
        // the bill number appears and is tapped.
        TestApp.waitFor(() -> tapText(rows, sent.get("billNo").getAsString()));
        MoveBillActivity opened = TestApp.open(MoveBillActivity.class, started(summary, MoveBillActivity.class));
        // The bill opened from the summary fills its fields after it starts. The in-warehouse
        // label is awaited before the other fields are checked.
        TestApp.waitFor(() -> "分仓".equals(((TextView) opened.findViewById(R.id.tv_selectwarein)).getText().toString()));
        assertEquals("总仓", ((TextView) opened.findViewById(R.id.tv_selectwareout)).getText().toString());
        ListView lines = opened.findViewById(R.id.listView);
        // The count includes header and footer views, so this asserts exactly one goods line
        // between them.
        assertEquals(lines.getHeaderViewsCount() + 1 + lines.getFooterViewsCount(), lines.getCount());
        com.calnoren.saas.pojo.server.MoveBillDetail moved = (com.calnoren.saas.pojo.server.MoveBillDetail) lines.getItemAtPosition(lines.getHeaderViewsCount());
        assertEquals("矿泉水550ml", moved.getGoodsName());
        assertEquals(2, moved.getQuantity(), 0);
        // Read by reflection from the field titlePopup, without opening the menu. Both print
        // actions must be present.
        com.calnoren.saas.view.TitlePopup menu = org.robolectric.util.ReflectionHelpers.getField(opened, "titlePopup");
        assertNotNull(menu.getAction("打印"));
        assertNotNull(menu.getAction("远程打印"));
    }

    @Test
    public void contractMoveBillCountsItsLinesAtTheirContractPrices() throws Exception {
        // contract prices: 矿泉水 a bottle's and a box's, 饼干 only a bag's (its box has none)
        TestApp.serve(db -> {
            db.getAsJsonArray("goods").get(0).getAsJsonObject().addProperty("baseContract", 1.25);
            db.getAsJsonArray("goods").get(0).getAsJsonObject().addProperty("pkgContract", 30);
            db.getAsJsonArray("goods").get(2).getAsJsonObject().addProperty("baseContract", 4);
        });
        MoveBillActivity bill = TestApp.open(MoveBillActivity.class, tile("调拨单"));
        // Opens the bill-type choice. Position 1 is the contract type, which is sent as
        // moveBillType 2 below.
        TestApp.click(bill.findViewById(R.id.ll_select_type));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1); // 承包
        pick(bill.findViewById(R.id.ll_selectwareout), "总仓");
        pick(bill.findViewById(R.id.ll_selectwarein), "分仓");
        // Two boxes of 矿泉水, with a box contract price of 30 typed in, make a line of 2 × 30 = 60.
        addGoods(bill, "矿泉水", "2", "30");
        // a box of 饼干 has no contract price (was 0): the dialog asks for it
        addGoods(bill, "饼干", "1", "");
        assertEquals(bill.getString(R.string.msg_input_goods_movebill_contact_price_empty), toast());
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_pkg_price)).setText("90");
        TestApp.click(ShadowDialog.getLatestDialog().findViewById(R.id.b_submit));
        // One box of 饼干 at the 90 typed in, plus 60 for 矿泉水, gives the total of 150.0.
        assertEquals("共计:150.0", ((TextView) bill.findViewById(R.id.movebilldetail_totalAmount)).getText().toString());
        // a tapped line's change dialog shows its contract amount (a null one threw); 3 boxes make it 90
        ListView added = bill.findViewById(R.id.listView);
        added.performItemClick(added.getAdapter().getView(added.getHeaderViewsCount(), null, added), added.getHeaderViewsCount(), 0);
        Dialog change = TestApp.shownDialog(R.id.et_dia_contract_amount);
        // The change dialog shows the line's contract amount, 2 × 30 = 60. After the count is
        // raised to 3, the line becomes 3 × 30 = 90.
        assertEquals("60", ((TextView) change.findViewById(R.id.et_dia_contract_amount)).getText().toString());
        TestApp.waitFor(() -> ((TextView) change.findViewById(R.id.tv_realoutstock_num)).length() > 0);
        ((EditText) change.findViewById(R.id.et_dia_movebill_quantity)).setText("3");
        TestApp.click(change.findViewById(R.id.b_submit));
        saveAndConfirm(bill);
        JsonObject sent = sentBill(4);
        assertEquals(2, sent.get("moveBillType").getAsInt());
        // Both lines are 90: 矿泉水 at 3 × 30 and 饼干 at 1 × 90.
        assertEquals(90, sent.getAsJsonArray("details").get(0).getAsJsonObject().get("contractAmount").getAsDouble(), 0);
        assertEquals(90, sent.getAsJsonArray("details").get(1).getAsJsonObject().get("contractAmount").getAsDouble(), 0);
    }

    /** Opens 查看单据 from its tile, turns to every tab and back to the one with this title; the texts of its list once it shows a bill. */
    private List<String> viewBills(String title) {
        ViewAllBillActivity view = TestApp.open(ViewAllBillActivity.class, tap("查看单据"));
        ViewPager pager = view.findViewById(R.id.viewPager);
        // Every tab is selected once, with a settle step after each, before turning to the wanted
        // one. Each page has then been shown before its list is read.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            pager.setCurrentItem(i);
            TestApp.waitFor(() -> true);
        }
        turnTo(pager, title);
        ListView list = ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView()
                .findViewById(R.id.listview);
        // More than one child is taken to mean that a bill row is present. texts() then returns
        // only the shown texts, so callers check bill numbers with contains.
        TestApp.waitFor(() -> list.getChildCount() > 1);
        return texts(list);
    }

    /** Turns the pager to the tab with this title. */
    private static void turnTo(ViewPager pager, String title) {
        // Titles are gathered first so that a missing title fails with the whole title list as the
        // assert message.
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            titles.add(pager.getAdapter().getPageTitle(i).toString());
        }
        assertTrue(titles.toString(), titles.contains(title));
        // indexOf gives the first tab with this title, and the assert above guarantees it is
        // found.
        pager.setCurrentItem(titles.indexOf(title));
        TestApp.waitFor(() -> true);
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
        // Warehouse 3 is the 车辆仓 that was already chosen as the in-warehouse.
        assertEquals("3", sentBill(4).get("inWarehouseId").getAsString());
        TestApp.waitFor(load::isFinishing);

        MoveBillActivity back = TestApp.open(MoveBillActivity.class, tap("回库调拨"));
        // 回库调拨 takes 车辆仓 as the out-warehouse on its own; only the in-warehouse is picked.
        assertEquals("车辆仓", ((TextView) back.findViewById(R.id.tv_selectwareout)).getText().toString());
        pick(back.findViewById(R.id.ll_selectwarein), "总仓");
        addGoods(back, "矿泉水", "1");
        saveAndConfirm(back);
        // The server then holds two bills, the load and this return in that order, so index 1 is
        // the return.
        TestApp.waitFor(() -> TestApp.server.data().getAsJsonArray("bills").size() == 2);
        JsonObject sent = TestApp.server.data().getAsJsonArray("bills").get(1).getAsJsonObject();
        assertEquals("3", sent.get("outWarehouseId").getAsString());
        assertEquals("1", sent.get("inWarehouseId").getAsString());
    }

    @Test
    public void savedMoveBillIsApprovedFromTheBillSummary() {
        MoveBillActivity bill = TestApp.open(MoveBillActivity.class, tile("调拨单"));
        pick(bill.findViewById(R.id.ll_selectwareout), "总仓");
        pick(bill.findViewById(R.id.ll_selectwarein), "分仓");
        addGoods(bill, "矿泉水", "2");
        saveAndConfirm(bill);
        // Kept to tell when the bill reopened from the summary has loaded this bill.
        String billNo = sentBill(4).get("billNo").getAsString();
        TestApp.waitFor(bill::isFinishing);
        // 单据汇总 -> 调拨单: 审核
        Intent open = fromSummary("调拨单", MoveBillActivity.class);
        MoveBillActivity summary = TestApp.open(MoveBillActivity.class, open);
        TextView approve = summary.findViewById(R.id.navbar_right_btn);
        // the bill is loaded (its number shows) before 审核 is tapped
        TestApp.waitFor(() -> billNo.equals(((TextView) summary.findViewById(R.id.tv_movebill_no)).getText().toString())
                && approve.getVisibility() == View.VISIBLE);
        assertEquals("审核", approve.getText().toString());
        // On a bill opened from the summary, the right navbar button is 审核. saveAndConfirm taps it
        // and confirms.
        saveAndConfirm(summary);
        TestApp.waitFor(summary::isFinishing);
        // approveFlag 1 marks the move bill approved on the server.
        assertEquals(1, sentBill(4).get("approveFlag").getAsInt());
        // 再打开: 已审核, 没有审核按钮
        MoveBillActivity again = TestApp.open(MoveBillActivity.class, open);
        TestApp.waitFor(() -> billNo.equals(((TextView) again.findViewById(R.id.tv_movebill_no)).getText().toString()));
        // An approved bill leaves the right button not visible, whether it is gone or invisible.
        assertTrue(again.findViewById(R.id.navbar_right_btn).getVisibility() != View.VISIBLE);
    }

    @Test
    public void moveBillIntoACloudWarehouseIsSentFromTheBillSummary() throws Exception {
        // Warehouse 5, of type 2, is added before login, so tile()'s wait on the warehouse count
        // includes it and the local table holds it. tearDown deletes it again.
        TestApp.serve(db -> db.getAsJsonArray("warehouses").add(com.google.gson.JsonParser.parseString("{id:5,name:'云仓',type:2,state:0,billOperType:1023}")));
        tile("调拨单");
        String now = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
        // Move bill 930 from 总仓 into warehouse 5, not approved (approveFlag 0) and not sent
        // (mpState 0), dated now.
        addServerBill("{id:930,type:4,billType:'DB',moveBillType:1,billNo:'DB20260930',outWarehouseId:1,inWarehouseId:5,approveFlag:0,mpState:0,"
                + "workTime:'" + now + "',workOperId:1,details:[{id:931,goodsId:11,goodsName:'矿泉水550ml',quantity:2,currUnitName:'箱',currUnitFactor:24,currUnitId:'P82',currWholesale:36,subAmount:72}]}");
        // Opened by its number DB20260930, since this bill is not the one that would come first in
        // the tab.
        MoveBillActivity summary = TestApp.open(MoveBillActivity.class, fromSummary("调拨单", MoveBillActivity.class, "DB20260930"));
        TextView send = summary.findViewById(R.id.navbar_right_btn);
        TestApp.waitFor(() -> "DB20260930".equals(((TextView) summary.findViewById(R.id.tv_movebill_no)).getText().toString()));
        // For a move into a cloud warehouse, the right button reads 发送云仓 instead of 审核.
        assertEquals("发送云仓", send.getText().toString());
        saveAndConfirm(summary);
        TestApp.waitFor(summary::isFinishing);
        // Sending sets mpState to 1 on the server and leaves approveFlag at 0, so sending does not
        // approve the bill.
        assertEquals(1, serverBill(930).get("mpState").getAsInt());
        assertEquals(0, serverBill(930).get("approveFlag").getAsInt());
    }

    @Test
    public void moveBillFillsFromStockSalesAndReturns() {
        MoveBillActivity bill = TestApp.open(MoveBillActivity.class, tile("调拨单"));
        // 今天: 分仓卖出 1 箱矿泉水, 总仓收回退货 1 箱绿茶
        String now = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
        // Bill 910 has two lines. One is a box of 矿泉水 sold from 分仓. The other is a box of 绿茶 with
        // goodState 1 in 总仓, the return named above.
        addServerBill("{id:910,type:0,billType:'XS',billNo:'XS20260910',consumerId:22,warehouseId:2,workTime:'" + now + "',workOperId:1,details:["
                + "{id:911,goodsId:11,quantity:1,currUnitFactor:24,warehouseId:2},{id:912,goodsId:12,quantity:1,currUnitFactor:15,warehouseId:1,goodState:1}]}");
        pick(bill.findViewById(R.id.ll_selectwareout), "总仓");
        pick(bill.findViewById(R.id.ll_selectwarein), "分仓");
        // The bill's own line list, read by reflection, so its size can be awaited while the menu
        // actions add lines.
        List<com.calnoren.saas.pojo.server.MoveBillDetail> lines = org.robolectric.util.ReflectionHelpers.getField(bill, "moveBillDetailList");
        // 退回剩余库存: 总仓的全部库存 (三种商品, 整箱)
        menu(bill, "退回剩余库存");
        // Confirms the 退回剩余库存 dialog with its submit button.
        TestApp.click(ShadowDialog.getLatestDialog().findViewById(R.id.bt_submit));
        // Three lines, one per goods held in 总仓. 矿泉水 is 480 / 24 = 20 boxes, and 绿茶 is (300 + 15)
        // / 15 = 21 boxes.
        TestApp.waitFor(() -> lines.size() == 3);
        assertEquals("20箱", plain(lines.get(0)));
        assertEquals("21箱", plain(lines.get(1))); // 300 瓶和退回的 15 瓶
        // 按销售补货 (今日): 分仓卖出的 1 箱矿泉水
        menu(bill, "按销售补货");
        ListView kinds = ShadowDialog.getLatestDialog().findViewById(R.id.lv_select);
        // Picks the first entry of the kinds list before submitting.
        kinds.performItemClick(kinds.getAdapter().getView(0, null, kinds), 0, 0);
        TestApp.click(ShadowDialog.getLatestDialog().findViewById(R.id.bt_submit));
        // The replenishment adds a fourth line: 矿泉水 (id 11), one box for the one box that 分仓 sold.
        TestApp.waitFor(() -> lines.size() == 4);
        assertEquals(11L, lines.get(3).getGoodsId().longValue());
        assertEquals("1箱", plain(lines.get(3)));
        // 退货调拨 (全部商品): 退回总仓的 1 箱绿茶
        menu(bill, "退货调拨");
        AlertDialog back = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView types = back.findViewById(R.id.lv_select);
        // The first type row is clicked through its own view, built by getView, and then the
        // positive button confirms.
        types.getAdapter().getView(0, null, types).performClick();
        TestApp.click(back.getButton(DialogInterface.BUTTON_POSITIVE));
        // The fifth line is 绿茶 (id 12), the one box returned into 总仓.
        TestApp.waitFor(() -> lines.size() == 5);
        assertEquals(12L, lines.get(4).getGoodsId().longValue());
        assertEquals("1箱", plain(lines.get(4)));
    }

    @Test
    public void returnsMovedBeforeTheInWarehouseIsChosenStayOnTheDraft() {
        MoveBillActivity bill = TestApp.open(MoveBillActivity.class, tile("调拨单"));
        // 今天: 总仓收回退货 1 箱绿茶
        String now = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
        addServerBill("{id:920,type:0,billType:'XS',billNo:'XS20260920',consumerId:22,warehouseId:1,workTime:'" + now + "',workOperId:1,details:["
                + "{id:921,goodsId:12,quantity:1,currUnitFactor:15,warehouseId:1,goodState:1}]}");
        // 只选了出仓就退货调拨, 再选入仓
        pick(bill.findViewById(R.id.ll_selectwareout), "总仓");
        List<com.calnoren.saas.pojo.server.MoveBillDetail> lines = org.robolectric.util.ReflectionHelpers.getField(bill, "moveBillDetailList");
        // 退货调拨 is run with only the out-warehouse chosen, and it adds the 绿茶 return line.
        menu(bill, "退货调拨");
        AlertDialog back = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView types = back.findViewById(R.id.lv_select);
        types.getAdapter().getView(0, null, types).performClick();
        TestApp.click(back.getButton(DialogInterface.BUTTON_POSITIVE));
        TestApp.waitFor(() -> lines.size() == 1);
        // The in-warehouse is chosen after the line exists. The line must survive that choice.
        pick(bill.findViewById(R.id.ll_selectwarein), "分仓");
        // Leaves through the navbar back button without saving. tap() below reopens the bill from
        // main's grid.
        TestApp.click(bill.findViewById(R.id.navbar_back_btn));
        // 再进来: 草稿带着这一行
        MoveBillActivity again = TestApp.open(MoveBillActivity.class, tap("调拨单"));
        List<com.calnoren.saas.pojo.server.MoveBillDetail> kept = org.robolectric.util.ReflectionHelpers.getField(again, "moveBillDetailList");
        // The reopened bill's line list is read by reflection and awaited until it holds the one
        // kept line.
        TestApp.waitFor(() -> kept.size() == 1);
        assertEquals(12L, kept.get(0).getGoodsId().longValue());
        assertEquals("1箱", plain(kept.get(0)));
    }

    /** A move line's quantity and unit. */
    private static String plain(com.calnoren.saas.pojo.server.MoveBillDetail d) {
        // stripTrailingZeros drops the .0, and toPlainString undoes the exponent form that can
        // produce. For example, 20.0 becomes 2E+1 and then prints as "20", so the result reads
        // "20箱".
        return java.math.BigDecimal.valueOf(d.getQuantity()).stripTrailingZeros().toPlainString() + d.getCurrUnitName();
    }

    /** Opens the bill's menu (its titlePopup) and taps the entry with this title. */
    private static void menu(android.app.Activity bill, String title) {
        // Opens the popup, then matches entries through TitlePopup.getAction(i). Entry i is
        // assumed to be row i of the content list, and the first match is clicked.
        TestApp.click(bill.findViewById(R.id.navbar_right_more));
        com.calnoren.saas.view.TitlePopup menu = org.robolectric.util.ReflectionHelpers.getField(bill, "titlePopup");
        ListView items = (ListView) menu.getContentView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (title.equals(menu.getAction(i).mTitle.toString())) {
                items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
                TestApp.waitFor(() -> true);
                return;
            }
        }
        // No entry with this title fails the test with that title.
        throw new AssertionError("no menu entry " + title);
    }

    @Test
    public void stocktakingCountsChosenGoods() throws Exception {
        StartInventoryBillActivity start = TestApp.open(StartInventoryBillActivity.class, tile("盘点单"));
        // 没选仓库: 不开始
        TestApp.click(start.findViewById(R.id.start_inventory));
        assertEquals(start.getString(R.string.msg_salebill_error2), toast());
        assertNull(started(start, SelectGoodsActivity.class));

        pick(start.findViewById(R.id.inventory_item), "分仓");
        TestApp.click(start.findViewById(R.id.start_inventory));
        Intent[] next = new Intent[1];
        TestApp.waitFor(() -> (next[0] = started(start, SelectGoodsActivity.class)) != null);
        // The launch carries warehouse id 2 and, under KEY_STOCK_CHECK_BILL, the bill that the
        // server keeps as its first stockCheck.
        assertEquals(2L, next[0].getLongExtra("warehouseId", 0));
        StockCheckBill check = (StockCheckBill) next[0].getSerializableExtra("KEY_STOCK_CHECK_BILL");
        JsonObject kept = TestApp.server.data().getAsJsonArray("stockChecks").get(0).getAsJsonObject();
        assertEquals(kept.get("billNo").getAsString(), check.getBillNo());
        assertEquals(2L, check.getWarehouseId().longValue());

        // 选商品: 饮料类中勾选矿泉水, 确定 -> 盘点库存: 数出 3 箱 5 瓶 -> 盘点单: 暂存
        SelectGoodsActivity select = TestApp.open(SelectGoodsActivity.class, next[0]);
        ListView goods = select.findViewById(R.id.lv_goods);
        // The category view tagged "71" is looked up inside ll_branch and awaited until the
        // categories are shown.
        TestApp.waitFor(() -> select.findViewById(R.id.ll_branch).findViewWithTag("71") != null);
        TestApp.click(select.findViewById(R.id.ll_branch).findViewWithTag("71")); // 饮料
        // The category holds two goods. Only the one with id 11 is checked.
        TestApp.waitFor(() -> goods.getAdapter() != null && goods.getAdapter().getCount() == 2);
        for (int i = 0; i < goods.getAdapter().getCount(); i++) {
            if (((com.calnoren.saas.pojo.server.Goods) goods.getAdapter().getItem(i)).getId() == 11) {
                goods.performItemClick(goods.getAdapter().getView(i, null, goods), i, i);
            }
        }
        TestApp.click(select.findViewById(R.id.b_submit));
        Intent countIntent = started(select, ModifyInventoryDetailActivity.class);
        ModifyInventoryDetailActivity count = TestApp.open(ModifyInventoryDetailActivity.class, countIntent);
        RecyclerView counted = count.findViewById(R.id.lv_inventory_goods);
        TestApp.waitFor(() -> counted.getChildCount() == 1);
        // Typed through type(), which focuses each field before setting text, as a user's typing
        // would.
        type(counted.getChildAt(0).findViewById(R.id.num_big_edit), "3");
        type(counted.getChildAt(0).findViewById(R.id.num_small_edit), "5");
        TestApp.click(count.findViewById(R.id.okBtn));
        assertTrue(count.isFinishing());
        // Robolectric does not deliver activity results by itself. Each finished screen's result
        // is handed to the screen that started it, in the order count → select → start.
        shadowOf(select).receiveResult(countIntent, shadowOf(count).getResultCode(), shadowOf(count).getResultIntent());
        assertTrue(select.isFinishing());
        shadowOf(start).receiveResult(next[0], shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        InventoryBillActivity bill = TestApp.open(InventoryBillActivity.class, started(start, InventoryBillActivity.class));
        // One goods chosen and counted, none left uncounted.
        assertEquals("共1个商品，已盘点1个，未盘点0个", ((TextView) bill.findViewById(R.id.sum_num)).getText().toString());
        TestApp.click(bill.findViewById(R.id.keepBtn));
        // keepBtn saves the count as a draft after its confirm. The server's first stockCheck then
        // gains details.
        TestApp.click(ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn));
        TestApp.waitFor(() -> TestApp.server.data().getAsJsonArray("stockChecks").get(0).getAsJsonObject().has("details"));
        JsonObject line = TestApp.server.data().getAsJsonArray("stockChecks").get(0).getAsJsonObject()
                .getAsJsonArray("details").get(0).getAsJsonObject();
        assertEquals(11, line.get("goodsId").getAsInt());
        // The counted quantity is stored in base units: 3 boxes × 24 + 5 bottles = 77.
        assertEquals(3 * 24 + 5, line.get("realQuantity").getAsDouble(), 0);
        // origQuantity is 0: before the count, 分仓 held none of this goods.
        assertEquals(0, line.get("origQuantity").getAsDouble(), 0);

        // 完成盘点: 盘点单审核, 分仓的矿泉水按盘点数计库存
        TestApp.click(bill.findViewById(R.id.submit_btn));
        // submit_btn and its confirm complete the stocktaking and close the bill.
        TestApp.click(ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn));
        TestApp.waitFor(bill::isFinishing);
        assertEquals(1, TestApp.server.data().getAsJsonArray("stockChecks").get(0).getAsJsonObject().get("approveFlag").getAsInt());
        java.util.Map<String, String> at = new java.util.TreeMap<>();
        at.put("goodsId", "11");
        at.put("warehouseId", "2");
        // Queries the stock API directly with HttpUtils.postsync for goodsId 11 in warehouseId 2,
        // then reads the entry under key "11". After approval it equals the counted 77.
        org.json.JSONObject stock = (org.json.JSONObject) com.calnoren.saas.commons.okhttp.HttpUtils.postsync(
                com.calnoren.saas.commons.okhttp.Api.ACTION.GET_STOCKMES, at, null, false, null).getRetData();
        assertEquals(3 * 24 + 5, stock.getJSONObject("11").getDouble("quantity"), 0);

        // 单据汇总: 盘点单页打开这张已完成的单, 带它的单号和盘点的商品
        InventoryCompleteSummaryActivity done = TestApp.open(InventoryCompleteSummaryActivity.class,
                fromSummary("盘点单", InventoryCompleteSummaryActivity.class, check.getBillNo()));
        TestApp.waitFor(() -> check.getBillNo().equals(((TextView) done.findViewById(R.id.billNumTxt)).getText().toString()));
        ListView rows = done.findViewById(R.id.list);
        // Exactly one goods row besides the footer views.
        assertEquals(1, rows.getAdapter().getCount() - rows.getFooterViewsCount());
        assertEquals("矿泉水550ml", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.good_name)).getText().toString());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aStocktakingRowViewBoundToTheNextGoodsLeavesTheQuantityCountedForTheFirst() {
        // Both drinks are on the count screen, and row 0 is attached.
        ModifyInventoryDetailActivity count = countBothDrinks();
        RecyclerView rows = count.findViewById(R.id.lv_inventory_goods);
        RecyclerView.ViewHolder row = rows.getChildViewHolder(rows.getChildAt(0));
        // Three boxes are typed into row 0, the first goods.
        type(row.itemView.findViewById(R.id.num_big_edit), "3");
        // the row's view, its box still being typed in, is bound to the second goods, as when the list reuses it
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) rows.getAdapter()).bindViewHolder(row, 1);
        // Goods 0 must keep the 3 typed while the view was still its own, not lose it or pass it
        // to goods 1.
        assertEquals(Double.valueOf(3), counted(count).get(0).getNewPkgQuantity());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aStocktakingRowViewBoundToTheNextGoodsLeavesTheDateTypedForTheFirst() throws Exception {
        // 严格生产日期 (配置 2), 两种饮料都按批次管理
        TestApp.serve(db -> {
            db.getAsJsonObject("company").addProperty("productionDateConfig", 2);
            db.getAsJsonArray("goods").get(0).getAsJsonObject().addProperty("productionDateState", 1);
            db.getAsJsonArray("goods").get(1).getAsJsonObject().addProperty("productionDateState", 1);
        });
        ModifyInventoryDetailActivity count = countBothDrinks();
        RecyclerView rows = count.findViewById(R.id.lv_inventory_goods);
        RecyclerView.ViewHolder row = rows.getChildViewHolder(rows.getChildAt(0));
        // The date is typed into row 0 while the row is bound to the first goods.
        type(row.itemView.findViewById(R.id.product_edit), "20240101");
        // the row's view, its date still being typed, is bound to the second goods, as when the list reuses it
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) rows.getAdapter()).bindViewHolder(row, 1);
        // The first goods keeps the date string typed for it after its view is rebound to the
        // second.
        assertEquals("20240101", counted(count).get(0).getProductionDateInputStr());
    }

    /** Starts stocktaking in 分仓 with both drinks chosen and returns the count screen once it holds both and shows its first row. */
    private ModifyInventoryDetailActivity countBothDrinks() {
        StartInventoryBillActivity start = TestApp.open(StartInventoryBillActivity.class, tile("盘点单"));
        pick(start.findViewById(R.id.inventory_item), "分仓");
        TestApp.click(start.findViewById(R.id.start_inventory));
        Intent[] next = new Intent[1];
        TestApp.waitFor(() -> (next[0] = started(start, SelectGoodsActivity.class)) != null);
        SelectGoodsActivity select = TestApp.open(SelectGoodsActivity.class, next[0]);
        ListView goods = select.findViewById(R.id.lv_goods);
        TestApp.waitFor(() -> select.findViewById(R.id.ll_branch).findViewWithTag("71") != null);
        TestApp.click(select.findViewById(R.id.ll_branch).findViewWithTag("71")); // 饮料
        TestApp.waitFor(() -> goods.getAdapter() != null && goods.getAdapter().getCount() == 2);
        // Both goods of the category are checked, by positions 0 and 1.
        for (int i = 0; i < 2; i++) {
            goods.performItemClick(goods.getAdapter().getView(i, null, goods), i, i);
        }
        TestApp.click(select.findViewById(R.id.b_submit));
        ModifyInventoryDetailActivity count = TestApp.open(ModifyInventoryDetailActivity.class, started(select, ModifyInventoryDetailActivity.class));
        RecyclerView counted = count.findViewById(R.id.lv_inventory_goods);
        // Waits for two adapter items and at least one attached row, so callers can take
        // getChildAt(0).
        TestApp.waitFor(() -> counted.getAdapter().getItemCount() == 2 && counted.getChildCount() > 0);
        return count;
    }

    /** The count screen's lines. */
    private static List<com.calnoren.saas.mvp.inventory.model.InventoryBillDetail> counted(ModifyInventoryDetailActivity count) {
        // Reads the presenter from the field mPresenter by reflection, with an explicit type
        // argument so that its getter can be called on the result, and returns the detail list
        // that the rows write into.
        return org.robolectric.util.ReflectionHelpers.<com.calnoren.saas.mvp.inventory.ModifyInventoryDetailContract.PresenterInterface>getField(count, "mPresenter")
                .getmInventoryBillDetailList();
    }

    @Test
    public void collectionNeedsDebtsOfChosenCustomer() {
        PaidBillActivity bill = TestApp.open(PaidBillActivity.class, tile("收款单"));
        // 没选客户
        saveAndConfirm(bill);
        // Saving with no customer is refused with the first error toast.
        assertEquals(bill.getString(R.string.msg_salebill_error1), toast());
        // 选客户: 它的欠款单据从服务器取, 东街便利店没有欠款
        TestApp.click(bill.findViewById(R.id.ll_sele_coustom));
        Intent select = started(bill, SelectCustomerActivity.class);
        assertNotNull(select);
        // The customer screen is never run. Its result is handed back with code 1002 and id/name
        // extras, the shape every customer pick in this class uses.
        shadowOf(bill).receiveResult(select, 1002, new Intent().putExtra("id", "21").putExtra("name", "东街便利店"));
        TextView customer = bill.findViewById(R.id.tv_customer);
        assertEquals("东街便利店", customer.getText().toString());
        // ".00" is removed so that both "0" and "0.00" match. The wait ends once the received
        // amount shows zero.
        TestApp.waitFor(() -> "0".equals(((TextView) bill.findViewById(R.id.tv_thisRealReceived)).getText().toString().replace(".00", "")));
        saveAndConfirm(bill);
        // Saving with nothing to collect is refused, and the server gets no bill.
        assertEquals(bill.getString(R.string.msg_salebill_error4), toast());
        assertEquals(0, TestApp.server.data().getAsJsonArray("bills").size());
    }

    @Test
    public void collectionSettlesPartOfCustomersDebt() throws Exception {
        // 西城超市欠着一张 72 元的销售单
        addServerBill("{id:901,type:0,billType:'XS',billNo:'XS20260901',consumerId:22,consumerName:'西城超市',totalAmount:72,"
                + "paidAmount:0,discountAmount:0,leftAmount:72,workTime:'2026-01-05 09:00:00',workOperId:1,details:[]}");
        PaidBillActivity bill = TestApp.open(PaidBillActivity.class, tile("收款单"));
        TestApp.click(bill.findViewById(R.id.ll_sele_coustom));
        Intent select = started(bill, SelectCustomerActivity.class);
        shadowOf(bill).receiveResult(select, 1002, new Intent().putExtra("id", "22").putExtra("name", "西城超市"));
        TextView debt = bill.findViewById(R.id.tv_totalDebt);
        TestApp.waitFor(() -> "72.00".equals(debt.getText().toString()));
        // 这张单收 50
        ListView rows = bill.findViewById(R.id.listView);
        // Row 0 is the debt line of bill 901. Clicking it opens the amount dialog.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        AlertDialog pay = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) pay.findViewById(R.id.et_xsje)).setText("50");
        TestApp.click(pay.getButton(DialogInterface.BUTTON_POSITIVE));
        // 50 collected leaves 72 − 50 = 22 owing.
        assertEquals("50.00", ((TextView) bill.findViewById(R.id.tv_thisRealReceived)).getText().toString());
        assertEquals("22.00", debt.getText().toString());
        saveAndConfirm(bill);
        // Type 3 is the collection bill. Its detail ties the 50 to sale bill 901.
        JsonObject sent = sentBill(3);
        assertEquals(22, sent.get("consumerId").getAsInt());
        assertEquals(50, sent.get("cashAmount").getAsDouble(), 0);
        JsonObject line = sent.getAsJsonArray("details").get(0).getAsJsonObject();
        assertEquals(901, line.get("saleBillId").getAsInt());
        assertEquals(50, line.get("nowPaidAmount").getAsDouble(), 0);
        TestApp.waitFor(bill::isFinishing);
        // 再收款: 服务器算出的欠款只剩 22
        PaidBillActivity again = TestApp.open(PaidBillActivity.class, new Intent(main, PaidBillActivity.class));
        TestApp.click(again.findViewById(R.id.ll_sele_coustom));
        shadowOf(again).receiveResult(started(again, SelectCustomerActivity.class), 1002, new Intent().putExtra("id", "22").putExtra("name", "西城超市"));
        TestApp.waitFor(() -> "22.00".equals(((TextView) again.findViewById(R.id.tv_totalDebt)).getText().toString()));
        again.finish();

        // 单据汇总 -> 收款单: 审核, 再打开时已审核
        Intent open = fromSummary("收款单", PaidBillActivity.class);
        PaidBillActivity summary = TestApp.open(PaidBillActivity.class, open);
        TextView approve = summary.findViewById(R.id.navbar_right_btn);
        TestApp.waitFor(() -> approve.getVisibility() == View.VISIBLE && "审核".equals(approve.getText().toString()));
        // The button is tapped directly, with no confirm, unlike the move bill's approval.
        TestApp.click(approve);
        TestApp.waitFor(summary::isFinishing);
        assertEquals(1, sentBill(3).get("approveFlag").getAsInt());
        // Approval leaves nowPaidAmount at the collected 50.
        assertEquals(50, sentBill(3).get("nowPaidAmount").getAsDouble(), 0);
        PaidBillActivity reopened = TestApp.open(PaidBillActivity.class, open);
        // tv_salebillid shows the bill number once the reopened bill has loaded. Only then does
        // the check on the button's visibility mean anything.
        TestApp.waitFor(() -> sent.get("billNo").getAsString().equals(((TextView) reopened.findViewById(R.id.tv_salebillid)).getText().toString()));
        assertEquals(View.GONE, reopened.findViewById(R.id.navbar_right_btn).getVisibility());
    }

    @Test
    public void expensePayoutWithCostType() {
        CostPayActivity pay = TestApp.open(CostPayActivity.class, tile("费用支出"));
        // 没有费用: 不提交
        TestApp.click(pay.findViewById(R.id.navbar_right_btn));
        // Submitting with no cost lines is refused.
        assertEquals(pay.getString(R.string.msg_costpay_submit_fail), toast());

        TestApp.click(pay.findViewById(R.id.button_add));
        Intent addIntent = started(pay, AddCostActivity.class);
        AddCostActivity add = TestApp.open(AddCostActivity.class, addIntent);
        ((EditText) add.findViewById(R.id.et_amount)).setText("50");
        TestApp.click(add.findViewById(R.id.b_submit));
        // An amount with no cost type chosen is refused, and the add screen stays open.
        assertEquals(add.getString(R.string.msg_org_costtype_invald), toast());
        TestApp.click(add.findViewById(R.id.rl_cost_type));
        // The type dialog lists three cost types. Position 2 is 陈列费.
        TestApp.waitFor(() -> ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.stroelistView)).getAdapter().getCount() == 3);
        ListView types = ShadowDialog.getLatestDialog().findViewById(R.id.stroelistView);
        types.performItemClick(null, 2, 2);
        assertEquals("陈列费", ((TextView) add.findViewById(R.id.sp_cost_type)).getText().toString());
        ((EditText) add.findViewById(R.id.et_amount)).setText("50");
        TestApp.click(add.findViewById(R.id.b_submit));
        assertTrue(add.isFinishing());
        // The add screen's result is handed back to the pay screen by hand, as Robolectric does
        // not deliver it.
        shadowOf(pay).receiveResult(addIntent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        assertEquals("50.00", ((TextView) pay.findViewById(R.id.tv_heji)).getText().toString());

        TestApp.click(pay.findViewById(R.id.navbar_right_btn));
        // Type 5 is the expense bill.
        JsonObject sent = sentBill(5);
        assertEquals(50, sent.get("totalAmount").getAsDouble(), 0);
        assertEquals(50, sent.get("payAmount").getAsDouble(), 0);
        JsonObject line = sent.getAsJsonArray("details").get(0).getAsJsonObject();
        // Cost type 52 is 陈列费. Account 31 is the same id sent as cashAccountId in
        // advanceReceiptIntoPrepayAccount.
        assertEquals(52, line.get("costTypeId").getAsInt());
        assertEquals(31, sent.get("payAmountId").getAsInt());
        TestApp.waitFor(pay::isFinishing);
    }

    @Test
    public void expenseWithCentsIsPaidToTheCent() {
        CostPayActivity pay = TestApp.open(CostPayActivity.class, tile("费用支出"));
        TestApp.click(pay.findViewById(R.id.button_add));
        Intent addIntent = started(pay, AddCostActivity.class);
        AddCostActivity add = TestApp.open(AddCostActivity.class, addIntent);
        TestApp.click(add.findViewById(R.id.rl_cost_type));
        TestApp.waitFor(() -> ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.stroelistView)).getAdapter().getCount() == 3);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.stroelistView)).performItemClick(null, 2, 2);
        ((EditText) add.findViewById(R.id.et_amount)).setText("12.34");
        TestApp.click(add.findViewById(R.id.b_submit));
        shadowOf(pay).receiveResult(addIntent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        // The total shows the cents as typed.
        assertEquals("12.34", ((TextView) pay.findViewById(R.id.tv_heji)).getText().toString());

        TestApp.click(pay.findViewById(R.id.navbar_right_btn));
        // 实付 12.34 元, 不是 double 的二进制展开
        assertEquals("12.34", sentBill(5).get("payAmount").getAsString());
        TestApp.waitFor(pay::isFinishing);
    }

    @Test
    public void expenseLineAgainstAnAgreementReopensWithItsBalance() {
        // 已审核的费用合同: 西城超市的陈列费, 一月 300 元, 已被另一张费用支出单用掉 120
        CostPayActivity pay = TestApp.open(CostPayActivity.class, tile("费用支出"));
        addServerBill("{id:951,type:8,billType:'FH',billNo:'FH20260951',consumerId:22,consumerName:'西城超市',costTypeId:52,costTypeName:'陈列费',"
                + "approveFlag:1,workOperId:1,workTime:'2026-01-05 09:00:00',details:[{id:952,month:1,amount:300,remark:'一月陈列'}]}");
        addServerBill("{id:953,type:5,billType:'FY',billNo:'FY20260953',consumerId:22,totalAmount:120,workTime:'2026-01-06 09:00:00',workOperId:1,"
                + "details:[{id:954,costTypeId:52,costcontractId:951,costcontractDetailId:952,expenditureAmount:120}]}");
        TestApp.click(pay.findViewById(R.id.choose_customer_layout));
        // settleId and settleName are passed as well as id and name.
        shadowOf(pay).receiveResult(started(pay, SelectCustomerActivity.class), 1002, new Intent()
                .putExtra("id", "22").putExtra("name", "西城超市").putExtra("settleId", "22").putExtra("settleName", "西城超市"));
        TestApp.click(pay.findViewById(R.id.button_add));
        Intent addIntent = started(pay, AddCostActivity.class);
        AddCostActivity add = TestApp.open(AddCostActivity.class, addIntent);
        TestApp.click(add.findViewById(R.id.rl_cost_type));
        TestApp.waitFor(() -> ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.stroelistView)).getAdapter().getCount() == 3);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.stroelistView)).performItemClick(null, 2, 2);
        TestApp.click(add.findViewById(R.id.rl_agreement));
        Intent toAgreements = started(add, com.calnoren.saas.ui.SelectAgreementActivity.class);
        com.calnoren.saas.ui.SelectAgreementActivity agreements = TestApp.open(com.calnoren.saas.ui.SelectAgreementActivity.class, toAgreements);
        ListView rows = agreements.findViewById(R.id.listView);
        // Two agreement rows are listed. Row 1 is picked and handed back to the add screen.
        TestApp.waitFor(() -> rows.getAdapter().getCount() == 2);
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        shadowOf(add).receiveResult(toAgreements, shadowOf(agreements).getResultCode(), shadowOf(agreements).getResultIntent());
        ((EditText) add.findViewById(R.id.et_amount)).setText("100");
        TestApp.click(add.findViewById(R.id.b_submit));
        shadowOf(pay).receiveResult(addIntent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        // 再点开这一行: 合同明细从服务器取, 剩余 180
        ListView lines = pay.findViewById(R.id.cost_infos);
        // Position 1 of cost_infos is the line just added. Clicking it reopens the add screen for
        // that line.
        lines.performItemClick(lines.getAdapter().getView(1, null, lines), 1, 1);
        AddCostActivity again = TestApp.open(AddCostActivity.class, started(pay, AddCostActivity.class));
        TestApp.waitFor(() -> "FH20260951".equals(((TextView) again.findViewById(R.id.tvAgreement)).getText().toString()));
        // The balance is read from the AgreementBean that the screen puts on tvAgreement as its
        // tag: 180, not the full 300.
        assertEquals(180, Double.parseDouble(((com.calnoren.saas.pojo.AgreementBean) again.findViewById(R.id.tvAgreement).getTag()).getAmount()), 0);
    }

    @Test
    public void expensesOfOneRefundBatchAreReversedTogether() throws Exception {
        TestApp.serve(db -> {
            // Finds right 126 among the rights and adds a used 红冲 button to it, so the bill's menu
            // offers 红冲.
            for (JsonElement r : db.getAsJsonArray("rights")) { // 费用支出的红冲按钮
                if (r.isJsonObject() && r.getAsJsonObject().get("id").getAsInt() == 126) {
                    r.getAsJsonObject().getAsJsonArray("buttons").add(com.google.gson.JsonParser.parseString("{id:212,name:'红冲',code:'HC',used:true}"));
                }
            }
        });
        tile("费用支出");
        // 同一返款批次的两张已审核费用支出单
        for (int id : new int[]{940, 941}) {
            addServerBill("{id:" + id + ",type:5,billType:'FY',billNo:'FY2026" + id + "',batchNo:'B7',consumerId:22,consumerName:'西城超市',totalAmount:20,"
                    + "payAmount:20,approveFlag:1,redFlag:0,workTime:'2026-01-05 09:00:00',workOperId:1,details:[{id:" + (id + 100) + ",costTypeId:52,costTypeName:'陈列费',expenditureAmount:20}]}");
        }
        // Opens bill 941 directly, through the lid, billType and intentType extras, in its summary
        // mode.
        Intent view = new Intent(main, com.calnoren.saas.ui.CostPaySummaryActivity.class).putExtra("lid", 941L)
                .putExtra("billType", Constants.BillType.COST.getValue()).putExtra("intentType", Constants.IntentType.BillSummary.getValue());
        com.calnoren.saas.ui.CostPaySummaryActivity bill = TestApp.open(com.calnoren.saas.ui.CostPaySummaryActivity.class, view);
        // tvWorkId is a private field, read by reflection, that shows the bill number once loaded.
        TextView billNo = org.robolectric.util.ReflectionHelpers.getField(bill, "tvWorkId");
        TestApp.waitFor(() -> "FY2026941".equals(billNo.getText().toString()));
        // 红冲: 同批次的另一张要一起红冲, 确认后两张都红冲
        menu(bill, "红冲");
        AlertDialog remark = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) remark.findViewById(R.id.et_num)).setText("返款错了");
        TestApp.click(remark.getButton(DialogInterface.BUTTON_POSITIVE));
        // The batch list dialog (rv_list) is up. Until it is confirmed, bill 940 is still not
        // reversed.
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.rv_list) != null);
        assertEquals(0, serverBill(940).get("redFlag").getAsInt());
        TestApp.click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok));
        TestApp.waitFor(bill::isFinishing);
        // After tv_ok, both bills of batch B7 carry redFlag 1, and the remark typed is stored on
        // 941.
        assertEquals(1, serverBill(940).get("redFlag").getAsInt());
        assertEquals(1, serverBill(941).get("redFlag").getAsInt());
        assertEquals("返款错了", serverBill(941).get("redRemark").getAsString());
    }

    @Test
    public void expenseBillForApprovalWithoutAPayAccountTakesItsDebtInThePayDialog() throws Exception {
        TestApp.serve(db -> db.getAsJsonObject("role").addProperty("allowExpenditureBillDebt", 1)); // 费用支出单可欠款
        tile("费用支出");
        // 待审核的费用支出单: 西城超市, 20 元, 还没有付款账户
        addServerBill("{id:942,type:5,billType:'FY',billNo:'FY2026942',csId:22,csName:'西城超市',totalAmount:20,payAmount:20,approveFlag:0,"
                + "redFlag:0,workTime:'2026-01-05 09:00:00',workOperId:1,details:[{id:1042,costTypeId:52,costTypeName:'陈列费',expenditureAmount:20}]}");
        Intent view = new Intent(main, com.calnoren.saas.ui.CostPaySummaryActivity.class).putExtra("lid", 942L)
                .putExtra("billType", Constants.BillType.COST.getValue()).putExtra("intentType", Constants.IntentType.BillSummary.getValue());
        com.calnoren.saas.ui.CostPaySummaryActivity bill = TestApp.open(com.calnoren.saas.ui.CostPaySummaryActivity.class, view);
        TextView billNo = org.robolectric.util.ReflectionHelpers.getField(bill, "tvWorkId");
        TestApp.waitFor(() -> "FY2026942".equals(billNo.getText().toString()));
        // 付款方式只有欠款一行: 欠 5 元, 确定后实付 15 元
        TestApp.click(bill.findViewById(R.id.tv_morePay));
        Dialog pay = ShadowDialog.getLatestDialog();
        ((EditText) org.robolectric.util.ReflectionHelpers.getField(bill, "mDebtEdit")).setText("5");
        TestApp.click(pay.findViewById(R.id.submit_btn));
        // 20 less the 5 left as debt gives 15 paid.
        assertEquals("15.00", ((TextView) bill.findViewById(R.id.tv_sbheji)).getText().toString());
    }

    @Test
    public void loanGoodsThenGiveBack() {
        // Built through Robolectric so that the controller can pause and resume it after the
        // add-goods screen closes.
        org.robolectric.android.controller.ActivityController<LoanBillActivity> screen =
                org.robolectric.Robolectric.buildActivity(LoanBillActivity.class, tile("借货单")).setup();
        LoanBillActivity loan = screen.get();
        // 先选客户和借货仓
        TestApp.click(loan.findViewById(R.id.b_add_goods));
        // Adding goods before a customer is chosen is refused with the customer error.
        assertEquals(loan.getString(R.string.msg_salebill_error1), toast());
        TestApp.click(loan.findViewById(R.id.ll_sele_coustom));
        Intent select = started(loan, SelectCustomerActivity.class);
        assertNotNull(select);
        shadowOf(loan).receiveResult(select, 1002, new Intent().putExtra("id", "22").putExtra("name", "西城超市"));
        TestApp.click(loan.findViewById(R.id.b_add_goods));
        // With a customer but no warehouse, adding goods is refused with the warehouse error.
        assertEquals(loan.getString(R.string.msg_salebill_error2), toast());
        pick(loan.findViewById(R.id.ll_selectck), "总仓");

        // 添加商品页: 2 箱, 回到借货单后提交
        Intent add = addLoanGoods(screen, "绿茶", "2");
        // The add-goods launch carries customer 22 and warehouse 1 under the extra keys written as
        // the bill uses them.
        assertEquals(22L, add.getLongExtra("CURENT_CUSTOMER_ID", 0));
        assertEquals(1L, add.getLongExtra("curent_wroehose_id", 0));
        saveAndConfirm(loan);
        // Type 16 is the loan bill.
        JsonObject sent = sentBill(16);
        assertEquals(22, sent.get("consumerId").getAsInt());
        assertEquals(1, sent.get("warehouseId").getAsInt());
        JsonObject line = sent.getAsJsonArray("details").get(0).getAsJsonObject();
        assertEquals(12, line.get("goodsId").getAsInt());
        assertEquals(2, line.get("quantity").getAsDouble(), 0);
        // Two boxes of 绿茶 at 45 a box make 90.
        assertEquals(90, sent.get("totalAmount").getAsDouble(), 0);
        TestApp.waitFor(loan::isFinishing);

        // 还货单: 客户, 还货仓, 借货单, 借货明细, 还 1 箱
        org.robolectric.android.controller.ActivityController<BackBillActivity> backScreen =
                org.robolectric.Robolectric.buildActivity(BackBillActivity.class, tap("还货单")).setup();
        BackBillActivity back = backScreen.get();
        TestApp.click(back.findViewById(R.id.ll_sele_coustom));
        shadowOf(back).receiveResult(started(back, SelectCustomerActivity.class), 1002, new Intent().putExtra("id", "22").putExtra("name", "西城超市"));
        pick(back.findViewById(R.id.ll_selectck), "总仓");
        // 商品只能从借货单里选
        TestApp.click(back.findViewById(R.id.b_add_goods));
        // Goods can only come from a chosen loan bill, so adding goods before that is refused.
        assertEquals("请先选择借货单", toast());
        TestApp.click(back.findViewById(R.id.tv_tag3_name));
        Intent chooseBill = started(back, ChooseLoanBillActivity.class);
        ChooseLoanBillActivity bills = TestApp.open(ChooseLoanBillActivity.class, chooseBill);
        ListView billList = bills.findViewById(R.id.lv_list);
        // The loan just saved is the only loan bill listed. Its row is clicked and its result is
        // handed back.
        TestApp.waitFor(() -> billList.getAdapter() != null && billList.getAdapter().getCount() == 1);
        billList.performItemClick(null, 0, 0);
        shadowOf(back).receiveResult(chooseBill, shadowOf(bills).getResultCode(), shadowOf(bills).getResultIntent());
        assertEquals(sent.get("billNo").getAsString(), ((TextView) back.findViewById(R.id.tv_tag3_name)).getText().toString());
        TestApp.click(back.findViewById(R.id.b_add_goods));
        ChooseLoanGoodsActivity choose = TestApp.open(ChooseLoanGoodsActivity.class, started(back, ChooseLoanGoodsActivity.class));
        RecyclerView loaned = choose.findViewById(R.id.goods_list_view);
        TestApp.waitFor(() -> loaned.getChildCount() == 1);
        // The loaned line shows the 2 boxes lent.
        assertEquals("2箱", ((TextView) loaned.getChildAt(0).findViewById(R.id.tv_quantity)).getText().toString());
        TestApp.click(loaned.getChildAt(0));
        TestApp.click(choose.findViewById(R.id.action_confirm_txt));
        AddBackGoodsActivity backGoods = TestApp.open(AddBackGoodsActivity.class, started(choose, AddBackGoodsActivity.class));
        RecyclerView backRows = backGoods.findViewById(R.id.lv_add_goods);
        // 库存到了 (行上显示) 再填数量: 没有库存时填的数量算作超出库存, 确定不关页
        TestApp.waitFor(() -> backRows.getChildCount() == 1
                && ((TextView) backRows.getChildAt(0).findViewById(R.id.tv_productdate_stock)).length() > 0);
        ((EditText) backRows.getChildAt(0).findViewById(R.id.et_max_num)).setText("1");
        TestApp.click(backGoods.findViewById(R.id.b_submit));
        assertTrue(backGoods.isFinishing());
        // Pausing and resuming brings the bill back to the front after the add-back-goods screen
        // finishes.
        backScreen.pause().resume();
        saveAndConfirm(back);
        // Type 17 is the give-back bill. It links to the loan bill and its line.
        JsonObject given = sentBill(17);
        assertEquals(sent.get("id").getAsLong(), given.get("loanBillId").getAsLong());
        JsonObject backLine = given.getAsJsonArray("details").get(0).getAsJsonObject();
        assertEquals(line.get("id").getAsLong(), backLine.get("loanBillDetailId").getAsLong());
        assertEquals(1, backLine.get("quantity").getAsDouble(), 0);
        // One box back at 45 makes 45.
        assertEquals(45, given.get("totalAmount").getAsDouble(), 0);
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "h1200dp") // 查看单据的采购单在表头下面
    public void purchaseBillFromSupplierIntoWarehouse() {
        Intent next = tile("采购单");
        assertEquals(PurchaseBillActivity.class.getName(), next.getComponent().getClassName());
        PurchaseBillActivity bill = TestApp.open(PurchaseBillActivity.class, next);
        TestApp.click(bill.findViewById(R.id.navbar_right_btn));
        // Saving with no supplier is refused.
        assertEquals(bill.getString(R.string.msg_purchasebill_error1), toast());
        // 供应商页从服务器取供应商; 选中后取它的预付和欠款, 供应商存进本地草稿
        TestApp.click(bill.findViewById(R.id.layout_sele_supplier));
        Intent toSuppliers = started(bill, SelectSupplierActivity.class);
        SelectSupplierActivity suppliers = TestApp.open(SelectSupplierActivity.class, toSuppliers);
        ListView rows = suppliers.findViewById(R.id.listView);
        TestApp.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3);
        // Position 1 of the three suppliers is 城北饮料批发, whose id is 45.
        rows.performItemClick(null, 1, 1);
        TestApp.click(suppliers.findViewById(R.id.b_submit));
        shadowOf(bill).receiveResult(toSuppliers, shadowOf(suppliers).getResultCode(), shadowOf(suppliers).getResultIntent());
        assertEquals("城北饮料批发", ((TextView) bill.findViewById(R.id.tv_supplier)).getText().toString());
        TestApp.waitFor(() -> ((TextView) bill.findViewById(R.id.tv_purchase_billid)).getText().toString().equals("预付款：200.00 欠款：120.00"));
        // Picking the supplier also stores it on the local draft, whose supplierId is 45.
        assertEquals(45L, DaoSessionUtil.getDaoSession().getPurchaseBillDao().loadAll().get(0).getSupplierId().longValue());

        TestApp.click(bill.findViewById(R.id.layout_sele_warehose));
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.stroelistView) != null);
        // Warehouse 分仓 is chosen in the dialog that has just opened.
        choose("分仓");
        ((EditText) bill.findViewById(R.id.et_goods_search)).setText("矿泉水");
        TestApp.click(bill.findViewById(R.id.b_add_goods));
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.layout_good_list) != null
                && ((android.view.ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.layout_good_list)).getChildCount() > 0);
        Dialog add = ShadowDialog.getLatestDialog();
        android.view.ViewGroup units = add.findViewById(R.id.layout_good_list);
        // 进价取自商品档案: 24 元一箱
        assertEquals("24", ((EditText) units.getChildAt(0).findViewById(R.id.et_price)).getText().toString());
        ((EditText) units.getChildAt(0).findViewById(R.id.et_num)).setText("2");
        TestApp.click(add.findViewById(R.id.b_submit));
        // 2 boxes × 24 = 48.
        TestApp.waitFor(() -> "48.00".equals(((TextView) bill.findViewById(R.id.tv_heji)).getText().toString()));
        // 合计的是数量
        assertEquals("共1种商品，合计2大包", org.robolectric.util.ReflectionHelpers.<TextView>getField(bill, "tv_footView").getText().toString());
        TestApp.click(bill.findViewById(R.id.navbar_right_btn));
        // Saving asks through a DialogChooseView, which yes() confirms.
        yes(bill);
        // Type 11 is the purchase bill.
        JsonObject sent = sentBill(11);
        assertEquals(45, sent.get("supplierId").getAsInt());
        assertEquals(2, sent.get("warehouseId").getAsInt());
        assertEquals(48, sent.get("cashAmount").getAsDouble(), 0);
        JsonObject line = sent.getAsJsonArray("details").get(0).getAsJsonObject();
        assertEquals(11, line.get("goodsId").getAsInt());
        assertEquals(2, line.get("quantity").getAsDouble(), 0);
        assertEquals(24, line.get("realPrice").getAsDouble(), 0);
        // 查看单据: 采购单页列出这张单和它的单据类型
        List<String> shown = viewBills("采购单");
        // The listing shows both the bill number and its type label.
        assertTrue(shown.toString(), shown.contains(sent.get("billNo").getAsString()) && shown.contains("采购单"));

        // 单据汇总 -> 采购单: 审核, 再打开时已审核
        Intent open = fromSummary("采购单", PurchaseBillActivity.class);
        PurchaseBillActivity summary = TestApp.open(PurchaseBillActivity.class, open);
        TextView approve = summary.findViewById(R.id.navbar_right_btn);
        TestApp.waitFor(() -> approve.getVisibility() == View.VISIBLE && "审核".equals(approve.getText().toString()));
        TestApp.click(approve);
        yes(summary);
        // Approval is awaited on the server, because yes() only taps the confirm.
        TestApp.waitFor(() -> sentBill(11).get("approveFlag").getAsInt() == 1);
        assertEquals(48, sentBill(11).get("cashAmount").getAsDouble(), 0);
        PurchaseBillActivity reopened = TestApp.open(PurchaseBillActivity.class, fromSummary("采购单", PurchaseBillActivity.class));
        // A reopened approved bill has no visible right button.
        TestApp.waitFor(() -> reopened.findViewById(R.id.navbar_right_btn).getVisibility() == View.GONE);
    }

    @Test
    public void purchasePayAccountsPickedBeforeTheGoodsChangedAreNotSavedAgain() {
        PurchaseBillActivity bill = TestApp.open(PurchaseBillActivity.class, tile("采购单"));
        TestApp.click(bill.findViewById(R.id.layout_sele_supplier));
        Intent toSuppliers = started(bill, SelectSupplierActivity.class);
        SelectSupplierActivity suppliers = TestApp.open(SelectSupplierActivity.class, toSuppliers);
        ListView rows = suppliers.findViewById(R.id.listView);
        TestApp.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3);
        rows.performItemClick(null, 1, 1);
        TestApp.click(suppliers.findViewById(R.id.b_submit));
        shadowOf(bill).receiveResult(toSuppliers, shadowOf(suppliers).getResultCode(), shadowOf(suppliers).getResultIntent());
        TestApp.waitFor(() -> ((TextView) bill.findViewById(R.id.tv_purchase_billid)).getText().toString().equals("预付款：200.00 欠款：120.00"));
        TestApp.click(bill.findViewById(R.id.layout_sele_warehose));
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.stroelistView) != null);
        choose("分仓");
        // Adds boxes of one goods through the search box and the add dialog, typing the count into
        // the first unit row.
        java.util.function.BiConsumer<String, String> addBoxes = (goods, boxes) -> {
            ((EditText) bill.findViewById(R.id.et_goods_search)).setText(goods);
            TestApp.click(bill.findViewById(R.id.b_add_goods));
            TestApp.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.layout_good_list) != null
                    && ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.layout_good_list)).getChildCount() > 0);
            Dialog add = ShadowDialog.getLatestDialog();
            ((EditText) ((ViewGroup) add.findViewById(R.id.layout_good_list)).getChildAt(0).findViewById(R.id.et_num)).setText(boxes);
            TestApp.click(add.findViewById(R.id.b_submit));
        };
        addBoxes.accept("矿泉水", "2");
        TestApp.waitFor(() -> "48.00".equals(((TextView) bill.findViewById(R.id.tv_heji)).getText().toString()));
        // 付款: 48 改由银行付
        menu(bill, bill.getString(R.string.text_pay));
        AlertDialog pay = (AlertDialog) ShadowDialog.getLatestDialog();
        // The neutral button opens the account picker. Its answer is handed back with code 29999
        // and account id 32 as a JSON array.
        TestApp.click(pay.getButton(DialogInterface.BUTTON_NEUTRAL));
        shadowOf(bill).receiveResult(started(bill, SelectPayAccountsActivity.class), 29999, new Intent().putExtra("selectedIdJson", "[32]"));
        ((EditText) pay.findViewById(R.id.et_num)).setText("48");
        TestApp.click(pay.getButton(DialogInterface.BUTTON_POSITIVE));
        // The pay label switches to 银行 once the picked account is confirmed.
        assertEquals("银行", ((TextView) bill.findViewById(R.id.xianjing_tv)).getText().toString());
        // 再加一箱绿茶: 付款回到现金付 81; 付款框照它显示的确定, 存的是现金 81, 不是先前选的银行
        addBoxes.accept("绿茶", "1");
        // Adding one box of 绿茶 raises the total from 48 to 81, so that box costs 81 − 48 = 33.
        TestApp.waitFor(() -> "81.00".equals(((TextView) bill.findViewById(R.id.tv_heji)).getText().toString()));
        menu(bill, bill.getString(R.string.text_pay));
        // The same dialog object is confirmed again, with what it now shows.
        TestApp.click(pay.getButton(DialogInterface.BUTTON_POSITIVE));
        TestApp.click(bill.findViewById(R.id.navbar_right_btn));
        yes(bill);
        JsonObject sent = sentBill(11);
        // No bank amount is sent, or it is JSON null, and the whole 81 goes as cash.
        assertTrue(sent.toString(), !sent.has("bankAmount") || sent.get("bankAmount").isJsonNull());
        assertEquals(81, sent.get("cashAmount").getAsDouble(), 0);
    }

    @Test
    public void aPurchaseLinesDateTypedBeforeItsStockComesShowsTheBatch() throws Exception {
        // 采购单要录生产日期 (配置 2), 矿泉水按批次管理
        TestApp.serve(db -> {
            db.getAsJsonObject("company").addProperty("productionDateConfig", 2);
            db.getAsJsonArray("goods").get(0).getAsJsonObject().addProperty("productionDateState", 1);
        });
        PurchaseBillActivity bill = TestApp.open(PurchaseBillActivity.class, tile("采购单"));
        TestApp.click(bill.findViewById(R.id.layout_sele_supplier));
        Intent toSuppliers = started(bill, SelectSupplierActivity.class);
        SelectSupplierActivity suppliers = TestApp.open(SelectSupplierActivity.class, toSuppliers);
        ListView rows = suppliers.findViewById(R.id.listView);
        TestApp.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3);
        rows.performItemClick(null, 1, 1);
        TestApp.click(suppliers.findViewById(R.id.b_submit));
        shadowOf(bill).receiveResult(toSuppliers, shadowOf(suppliers).getResultCode(), shadowOf(suppliers).getResultIntent());
        TestApp.click(bill.findViewById(R.id.layout_sele_warehose));
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.stroelistView) != null);
        choose("分仓");
        ((EditText) bill.findViewById(R.id.et_goods_search)).setText("矿泉水");
        TestApp.click(bill.findViewById(R.id.b_add_goods));
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.layout_good_list) != null
                && ((android.view.ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.layout_good_list)).getChildCount() > 0);
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.et_productdate)).setText("20260101");
        ((EditText) ((android.view.ViewGroup) add.findViewById(R.id.layout_good_list)).getChildAt(0).findViewById(R.id.et_num)).setText("2");
        TestApp.click(add.findViewById(R.id.b_submit));
        TestApp.waitFor(() -> "48.00".equals(((TextView) bill.findViewById(R.id.tv_heji)).getText().toString()));
        // 点这一行, 库存还没回来就输完了日期: 显示这个批次 (它曾抛空指针)
        ListView lines = bill.findViewById(R.id.pb_listView);
        // Position 1 of pb_listView is the added line. Clicking it opens the change dialog.
        lines.performItemClick(lines.getAdapter().getView(1, null, lines), 1, 1);
        Dialog change = ShadowDialog.getLatestDialog();
        ((EditText) change.findViewById(R.id.top_et_productdate)).setText("20260201");
        // 20260201 typed is shown as the batch 2026-02-01批次, and the dialog stays open.
        assertEquals("2026-02-01批次", ((TextView) change.findViewById(R.id.btn_tv_product_date_tag)).getText().toString());
        assertTrue(change.isShowing());
    }

    @Test
    public void advanceReceiptIntoPrepayAccount() {
        PayAdvanceActivity pay = TestApp.open(PayAdvanceActivity.class, tile("预收款单"));
        TestApp.click(pay.findViewById(R.id.navbar_right_btn));
        // Saving with no customer is refused.
        assertEquals(pay.getString(R.string.msg_salebill_error1), toast());
        TestApp.click(pay.findViewById(R.id.ll_selectcustomer));
        shadowOf(pay).receiveResult(started(pay, SelectCustomerActivity.class), 1002, new Intent().putExtra("id", "22").putExtra("name", "西城超市"));
        TestApp.click(pay.findViewById(R.id.navbar_right_btn));
        // With a customer but no prepay account, saving is refused with another error.
        assertEquals(pay.getString(R.string.msg_salebill_error9), toast());
        // 预收账户页列出预收款账户
        TestApp.click(pay.findViewById(R.id.ll_selectpreamount));
        Intent toAccounts = started(pay, SelectPayAccountsActivity.class);
        SelectPayAccountsActivity accounts = TestApp.open(SelectPayAccountsActivity.class, toAccounts);
        androidx.recyclerview.widget.RecyclerView rows = accounts.findViewById(R.id.account_list);
        // Two accounts are listed. Row 1's layout is the prepay account, id 33 below.
        TestApp.waitFor(() -> rows.getChildCount() == 2);
        TestApp.click(rows.getChildAt(1).findViewById(R.id.layout));
        TestApp.click(accounts.findViewById(R.id.b_submit));
        shadowOf(pay).receiveResult(toAccounts, shadowOf(accounts).getResultCode(), shadowOf(accounts).getResultIntent());
        assertEquals("预收款", ((TextView) pay.findViewById(R.id.sp_prepareAmountName)).getText().toString());
        ((EditText) pay.findViewById(R.id.et_amountCollected)).setText("100");
        ((EditText) pay.findViewById(R.id.et_pay_cash)).setText("100");
        TestApp.click(pay.findViewById(R.id.navbar_right_btn));
        yes(pay);
        // Type 10 is the advance receipt: 100 into prepay account 33, paid as 100 cash through
        // account 31.
        JsonObject sent = sentBill(10);
        assertEquals(22, sent.get("consumerId").getAsInt());
        assertEquals(33, sent.get("prepayAccountId").getAsInt());
        assertEquals(100, sent.get("prepayAmount").getAsDouble(), 0);
        assertEquals(31, sent.get("cashAccountId").getAsInt());
        assertEquals(100, sent.get("cashAmount").getAsDouble(), 0);
        TestApp.waitFor(pay::isFinishing);
        // 下一张: 该客户上次用的预收账户已选好
        PayAdvanceActivity next = TestApp.open(PayAdvanceActivity.class, new Intent(main, PayAdvanceActivity.class));
        TestApp.click(next.findViewById(R.id.ll_selectcustomer));
        shadowOf(next).receiveResult(started(next, SelectCustomerActivity.class), 1002, new Intent().putExtra("id", "22").putExtra("name", "西城超市"));
        // The next bill for the same customer picks the prepay account used last time.
        TestApp.waitFor(() -> "预收款".equals(((TextView) next.findViewById(R.id.sp_prepareAmountName)).getText().toString()));
    }

    @Test
    public void costAgreementForCustomerWithCostTypeAndGoods() {
        CostAgreementActivity cost = TestApp.open(CostAgreementActivity.class, tile("费用合同"));
        saveAndConfirm(cost);
        assertEquals(cost.getString(R.string.msg_salebill_error1), toast());
        TestApp.click(cost.findViewById(R.id.ll_sele_coustom));
        shadowOf(cost).receiveResult(started(cost, SelectCustomerActivity.class), 1002, new Intent().putExtra("id", "22").putExtra("name", "西城超市"));
        // 没选费用类型: 不能加商品
        TestApp.click(cost.findViewById(R.id.b_add_goods));
        // Adding goods with no cost type chosen is refused.
        assertEquals("请选择费用类型", toast());
        TestApp.click(cost.findViewById(R.id.ll_selectType));
        TestApp.waitFor(() -> ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.stroelistView)).getAdapter().getCount() == 3);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.stroelistView)).performItemClick(null, 2, 2);
        ((EditText) cost.findViewById(R.id.et_goods_search)).setText("绿茶");
        TestApp.click(cost.findViewById(R.id.b_add_goods));
        // The goods dialog is recognised by its et_max_num field.
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.et_max_num) != null);
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.et_max_num)).setText("2");
        TestApp.click(add.findViewById(R.id.b_submit));
        saveAndConfirm(cost);
        // Type 8 is the cost agreement.
        JsonObject sent = sentBill(8);
        assertEquals(22, sent.get("consumerId").getAsInt());
        assertEquals(52, sent.get("costTypeId").getAsInt());
        JsonObject line = sent.getAsJsonArray("details").get(0).getAsJsonObject();
        assertEquals(12, line.get("goodsId").getAsInt());
        assertEquals(2, line.get("quantity").getAsDouble(), 0);
        TestApp.waitFor(cost::isFinishing);

        // 单据汇总 -> 费用合同 (行上有业务员和交单时间): 审核
        CostAgreementActivity summary = TestApp.open(CostAgreementActivity.class, fromSummary("费用合同", CostAgreementActivity.class,
                "西城超市|张三|" + sent.get("operTime").getAsString().substring(0, 16)));
        TextView approve = summary.findViewById(R.id.navbar_right_btn);
        TestApp.waitFor(() -> approve.getVisibility() == View.VISIBLE && "审核".equals(approve.getText().toString()));
        saveAndConfirm(summary);
        TestApp.waitFor(summary::isFinishing);
        assertEquals(1, sentBill(8).get("approveFlag").getAsInt());
        // Approval keeps the detail line's id.
        assertEquals(line.get("id"), sentBill(8).getAsJsonArray("details").get(0).getAsJsonObject().get("id"));
        // 另一张 (后开的, 列在前面): 拒绝
        addServerBill("{id:9000,type:8,billType:'FH',billNo:'FH20269000',consumerId:21,consumerName:'东街便利店',costTypeId:52,costTypeName:'陈列费',"
                + "state:0,approveFlag:0,useType:0,workTime:'" + sent.get("operTime").getAsString() + "',workOperId:1,details:[{id:9001,goodsId:12,goodsName:'绿茶500ml',quantity:1}]}");
        CostAgreementActivity other = TestApp.open(CostAgreementActivity.class, fromSummary("费用合同", CostAgreementActivity.class, "FH20269000"));
        TestApp.waitFor(() -> other.findViewById(R.id.tv_reject).getVisibility() == View.VISIBLE);
        TestApp.click(other.findViewById(R.id.tv_reject));
        TestApp.click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        TestApp.waitFor(other::isFinishing);
        // Rejecting sets state 2 and leaves approveFlag at 0.
        assertEquals(2, serverBill(9000).get("state").getAsInt());
        assertEquals(0, serverBill(9000).get("approveFlag").getAsInt());
    }

    @Test
    public void costAgreementRowInMiddleUnitKeepsItWhenEdited() throws Exception {
        // 绿茶 in 盒 (middle unit) and 瓶, no box
        TestApp.serve(db -> {
            // Goods 1 is 绿茶. Its box unit is removed and a middle unit M84 of 5 is added.
            JsonObject tea = db.getAsJsonArray("goods").get(1).getAsJsonObject();
            tea.remove("pkgUnitId");
            tea.remove("pkgUnitName");
            tea.addProperty("midUnitId", "M84");
            tea.addProperty("midUnitName", "盒");
            tea.addProperty("midUnitFactor", 5);
        });
        CostAgreementActivity cost = TestApp.open(CostAgreementActivity.class, tile("费用合同"));
        TestApp.click(cost.findViewById(R.id.ll_sele_coustom));
        shadowOf(cost).receiveResult(started(cost, SelectCustomerActivity.class), 1002, new Intent().putExtra("id", "22").putExtra("name", "西城超市"));
        TestApp.click(cost.findViewById(R.id.ll_selectType));
        TestApp.waitFor(() -> ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.stroelistView)).getAdapter().getCount() == 3);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.stroelistView)).performItemClick(null, 2, 2);
        ((EditText) cost.findViewById(R.id.et_goods_search)).setText("绿茶");
        TestApp.click(cost.findViewById(R.id.b_add_goods));
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.et_mid_num) != null);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_mid_num)).setText("2");
        TestApp.click(ShadowDialog.getLatestDialog().findViewById(R.id.b_submit));
        // the 盒 row's edit dialog shows 盒; changed to 瓶 and then back to 盒, the row is in 盒
        ListView rows = cost.findViewById(R.id.listView);
        rows.performItemClick(null, 1, 1);
        android.widget.Spinner unit = TestApp.shownDialog(R.id.et_unit).findViewById(R.id.et_unit);
        // Spinner item 0 is 盒 and item 1 is 瓶, as the selections below show.
        TestApp.waitFor(() -> "盒".equals(unit.getSelectedItem()));
        unit.setSelection(1);
        TestApp.waitFor(() -> "瓶".equals(unit.getSelectedItem()));
        TestApp.click(TestApp.shownDialog(R.id.et_unit).findViewById(R.id.b_submit));
        rows.performItemClick(null, 1, 1);
        TestApp.waitFor(() -> "瓶".equals(unit.getSelectedItem()));
        unit.setSelection(0);
        TestApp.waitFor(() -> "盒".equals(unit.getSelectedItem()));
        TestApp.click(TestApp.shownDialog(R.id.et_unit).findViewById(R.id.b_submit));
        saveAndConfirm(cost);
        // M84 is the middle unit id seeded above, so the row ends in 盒.
        assertEquals("M84", sentBill(8).getAsJsonArray("details").get(0).getAsJsonObject().get("currUnitId").getAsString());
    }

    @Test
    public void workTilesOpenViewBillsCodePayAndDeliver() {
        Intent view = tile("查看单据");
        assertEquals(ViewAllBillActivity.class.getName(), view.getComponent().getClassName());
        ViewPager tabs = TestApp.open(ViewAllBillActivity.class, view).findViewById(R.id.viewPager);
        assertEquals(CodePayNewActivity.class.getName(), tap("收钱码").getComponent().getClassName());
        Intent sign = tap("送货签收");
        assertEquals(DeliverAndSignActivity.class.getName(), sign.getComponent().getClassName());
        // 进过两次送货签收, 查看单据的页签不变
        TestApp.open(DeliverAndSignActivity.class, sign);
        TestApp.open(DeliverAndSignActivity.class, sign);
        ViewPager again = TestApp.open(ViewAllBillActivity.class, new Intent(main, ViewAllBillActivity.class)).findViewById(R.id.viewPager);
        // Two visits to 送货签收 must not change the tab count of 查看单据.
        assertEquals(tabs.getAdapter().getCount(), again.getAdapter().getCount());
    }

    @Test
    public void viewBillsWithoutALoggedInUserTakesATapOnMore() {
        // 没有登录的用户: 不建页签, 右上角的更多照样显示, 点它不崩
        com.calnoren.saas.base.AppCacheManager.logout();
        ViewAllBillActivity view = TestApp.open(ViewAllBillActivity.class, new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ViewAllBillActivity.class));
        // The test passes if this tap on 更多 throws nothing.
        TestApp.click(view.findViewById(R.id.navbar_right_more));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "h1200dp") // 两个客户都在屏上
    public void deliverAndSignTurnsOrderIntoSaleBill() {
        // 配送中的订单: 西城超市 2 箱矿泉水, 总仓发货, 送货员张三; 东街便利店 1 箱, 还没有送货员 (业务员不是送货员)
        addServerBill("{id:902,type:2,billType:'XD',billNo:'XD20260902',consumerId:22,consumerName:'西城超市',warehouseId:1,warehouseName:'总仓',"
                + "totalAmount:72,leftAmount:72,isCalStock:0,settleMethod:1,signState:0,deliverId:1,deliverName:'张三',"
                + "workTime:'2026-01-05 09:00:00',workOperId:1,details:[{id:903,goodsId:11,goodsName:'矿泉水',quantity:2,currUnitName:'箱',"
                + "currUnitFactor:24,currUnitType:1,realPrice:36,subAmount:72,warehouseId:1,goodState:0}]}");
        addServerBill("{id:904,type:2,billType:'XD',billNo:'XD20260904',consumerId:21,consumerName:'东街便利店',warehouseId:1,warehouseName:'总仓',"
                + "totalAmount:36,leftAmount:36,isCalStock:0,settleMethod:1,signState:0,workTime:'2026-01-05 09:30:00',workOperId:1,"
                + "details:[{id:905,goodsId:11,goodsName:'矿泉水',quantity:1,currUnitName:'箱',currUnitFactor:24,currUnitType:1,realPrice:36,"
                + "subAmount:36,warehouseId:1,goodState:0}]}");
        DeliverAndSignActivity sign = TestApp.open(DeliverAndSignActivity.class, tile("送货签收"));
        ViewPager pages = sign.findViewById(R.id.viewPager);
        // 未签收的订单按客户列在待签收页
        TestApp.waitFor(() -> "待签收(2)".equals(pages.getAdapter().getPageTitle(0).toString())
                && texts(pages.getChildAt(0)).contains("XD20260902") && texts(pages.getChildAt(0)).contains("西城超市")
                && texts(pages.getChildAt(0)).contains("XD20260904"));
        assertEquals("已签收(0)", pages.getAdapter().getPageTitle(1).toString());
        // 没有送货员: 不提交
        saveAndConfirm(signBill(sign, pages, "XD20260904"));
        TestApp.waitFor(() -> "送货员不能为空".equals(toast()));
        com.calnoren.saas.ui.SaleBillActivity bill = signBill(sign, pages, "XD20260902");
        // 签收单: 订单的商品, 送货员; 仓库是服务器给的员工可用仓库
        assertEquals("张三", ((TextView) bill.findViewById(R.id.tv_select_deliveryman)).getText().toString());
        saveAndConfirm(bill);
        // 签收: 提交一张关联订单的销售单, 订单记为已签收, 移到已签收页
        JsonObject sale = sentBill(0);
        assertEquals(902, sale.get("orderBillId").getAsInt());
        assertEquals(22, sale.get("consumerId").getAsInt());
        assertEquals(72, sale.get("totalAmount").getAsDouble(), 0);
        assertEquals(2, sale.getAsJsonArray("details").get(0).getAsJsonObject().get("quantity").getAsDouble(), 0);
        // Three bills: the two orders and the new sale.
        assertEquals(3, TestApp.server.data().getAsJsonArray("bills").size());
        for (JsonElement e : TestApp.server.data().getAsJsonArray("bills")) {
            int id = e.getAsJsonObject().get("id").getAsInt();
            // Order 902 has signState 1 and order 904 still has 0. Every other bill passes.
            assertTrue(id != 902 && id != 904 || e.getAsJsonObject().get("signState").getAsInt() == (id == 902 ? 1 : 0));
        }
        DeliverAndSignActivity again = TestApp.open(DeliverAndSignActivity.class, new Intent(main, DeliverAndSignActivity.class));
        ViewPager pages2 = again.findViewById(R.id.viewPager);
        // The reopened screen shows one order on each page.
        TestApp.waitFor(() -> "待签收(1)".equals(pages2.getAdapter().getPageTitle(0).toString())
                && "已签收(1)".equals(pages2.getAdapter().getPageTitle(1).toString()) && texts(pages2).contains("XD20260902"));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "h1200dp") // 两个客户都在屏上
    public void deliverAndSignStillListsAndReloadsItsOrdersAfterTheScreenTurns() {
        addServerBill("{id:902,type:2,billType:'XD',billNo:'XD20260902',consumerId:22,consumerName:'西城超市',warehouseId:1,warehouseName:'总仓',"
                + "totalAmount:72,leftAmount:72,isCalStock:0,settleMethod:1,signState:0,deliverId:1,deliverName:'张三',"
                + "workTime:'2026-01-05 09:00:00',workOperId:1,details:[{id:903,goodsId:11,goodsName:'矿泉水',quantity:2,currUnitName:'箱',"
                + "currUnitFactor:24,currUnitType:1,realPrice:36,subAmount:72,warehouseId:1,goodState:0}]}");
        org.robolectric.android.controller.ActivityController<DeliverAndSignActivity> screen =
                org.robolectric.Robolectric.buildActivity(DeliverAndSignActivity.class, tile("送货签收")).setup();
        TestApp.waitFor(() -> texts(screen.get().findViewById(R.id.viewPager)).contains("XD20260902"));
        // 转屏: 页签里是恢复出来的页面, 单据仍列在里面
        screen.recreate();
        ViewPager pages = screen.get().findViewById(R.id.viewPager);
        TestApp.waitFor(() -> "待签收(1)".equals(pages.getAdapter().getPageTitle(0).toString()) && texts(pages).contains("XD20260902"));
        // 又来一张: 在待签收页下拉刷新, 两张都列出
        addServerBill("{id:904,type:2,billType:'XD',billNo:'XD20260904',consumerId:21,consumerName:'东街便利店',warehouseId:1,warehouseName:'总仓',"
                + "totalAmount:36,leftAmount:36,isCalStock:0,settleMethod:1,signState:0,workTime:'2026-01-05 09:30:00',workOperId:1,"
                + "details:[{id:905,goodsId:11,goodsName:'矿泉水',quantity:1,currUnitName:'箱',currUnitFactor:24,currUnitType:1,realPrice:36,"
                + "subAmount:36,warehouseId:1,goodState:0}]}");
        // Calls onRefresh with TOP on the fragment whose view shows 902, as a pull-down would. The
        // cast assumes that fragment is a SaleBillDeliverFragment.
        for (androidx.fragment.app.Fragment page : screen.get().getSupportFragmentManager().getFragments()) {
            if (page.getView() != null && texts(page.getView()).contains("XD20260902")) {
                ((com.calnoren.saas.ui.SaleBillDeliverFragment) page).onRefresh(
                        com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection.TOP);
            }
        }
        TestApp.waitFor(() -> "待签收(2)".equals(pages.getAdapter().getPageTitle(0).toString()) && texts(pages).contains("XD20260904"));
    }

    /** Taps this bill in the unsigned list and opens the sign screen it starts (its warehouse set from the server). */
    private static com.calnoren.saas.ui.SaleBillActivity signBill(DeliverAndSignActivity sign, ViewPager pages, String billNo) {
        ArrayList<View> found = new ArrayList<>();
        // Searches only the first page, the unsigned one.
        pages.getChildAt(0).findViewsWithText(found, billNo, View.FIND_VIEWS_WITH_TEXT);
        View row = found.get(0);
        // Climbs from the text to the nearest ancestor that has a click listener.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        TestApp.click(row);
        Intent[] open = new Intent[1];
        TestApp.waitFor(() -> (open[0] = started(sign, com.calnoren.saas.ui.SaleBillActivity.class)) != null);
        com.calnoren.saas.ui.SaleBillActivity bill = TestApp.open(com.calnoren.saas.ui.SaleBillActivity.class, open[0]);
        // Waits until the warehouse from the server shows 总仓 before the bill is returned.
        TestApp.waitFor(() -> "总仓".equals(((TextView) bill.findViewById(R.id.tv_selectck)).getText().toString()));
        try {
            Thread.sleep(600); // 500 ms 内的第二次点击不算 (Utils.isFastDoubleClick)
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        return bill;
    }

    @Test
    public void stockReportStartsLocalDraft() {
        StockReportActivity report = TestApp.open(StockReportActivity.class, tile("库存上报"));
        // 新单据是草稿, 先存进本地
        StockReport draft = DaoSessionUtil.getDaoSession().getStockReportDao().loadAll().get(0);
        assertEquals(Constants.BillState.DRAFT.getValue(), draft.getBillState().intValue());
        assertEquals(draft.getBillNo(), ((TextView) report.findViewById(R.id.tv_salebillid)).getText().toString());
        // 查看单据: 库存上报页列出这张草稿 (不是红冲单)
        List<String> shown = viewBills("库存上报");
        // The list holds the draft's number and not the red-reversal label.
        assertTrue(shown.toString(), shown.contains(draft.getBillNo()) && !shown.contains(report.getString(R.string.text_red)));
    }

    @Test
    public void cloudBillsLoadFromTheirTile() {
        Intent next = tile("云仓云配");
        assertEquals(CloudBillActivity.class.getName(), next.getComponent().getClassName());
        CloudBillActivity cloud = TestApp.open(CloudBillActivity.class, next);
        // 第一页已从服务器取回 (页码前进到 2): 没有云仓, 没有云单
        TestApp.waitFor(() -> org.robolectric.util.ReflectionHelpers.<Integer>getField(cloud, "page") == 2);
        assertEquals(0, ((RecyclerView) cloud.findViewById(R.id.rv_bills)).getAdapter().getItemCount());
        TestApp.click(cloud.findViewById(R.id.btn_send));
        // Sending with none chosen is refused.
        assertEquals("请选择可发送的单据", toast());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "h1200dp") // 三个节点都在屏上
    public void cloudBillOpensItsOrderTracking() throws Exception {
        // 云仓 (type 2) 发出的订单, 云仓回传了出库和配送两个节点
        String day = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(System.currentTimeMillis() - 86400000L));
        TestApp.serve(db -> {
            db.getAsJsonArray("warehouses").add(com.google.gson.JsonParser.parseString("{id:5,name:'云仓',type:2,state:0,billOperType:1023}"));
            // db.add replaces the whole bills array with these two orders.
            db.add("bills", com.google.gson.JsonParser.parseString("[{id:905,type:2,billType:'XD',billNo:'XD20260905',consumerId:22,consumerName:'西城超市',"
                    + "warehouseId:5,totalAmount:72,mpState:3,deliveryType:1,workTime:'" + day + " 10:00:00',workOperId:1,details:[]},"
                    + "{id:906,type:2,billType:'XD',billNo:'XD20260906',consumerId:21,consumerName:'东街便利店',warehouseId:5,totalAmount:36,mpState:0,"
                    + "deliveryType:1,workTime:'" + day + " 10:30:00',workOperId:1,details:[]}]"));
            // The track for XD20260999 belongs to no listed bill, so the three steps checked below
            // are all 905's.
            db.add("ycTracks", com.google.gson.JsonParser.parseString("[{billNo:'XD20260905',code:'10050',codeName:'已出库',createTime:'" + day + " 11:00:00'},"
                    + "{billNo:'XD20260905',code:'10080',codeName:'配送中',createTime:'" + day + " 12:30:00',driverName:'李四',driverPhone:'13900000000'},"
                    + "{billNo:'XD20260905',code:'10060',codeName:'已送达',createTime:'" + day + " 13:00:00',pictures:['http://127.0.0.1/p1.png']},"
                    + "{billNo:'XD20260999',code:'10050',codeName:'别的单据',createTime:'" + day + " 11:00:00'}]"));
        });
        CloudBillActivity cloud = TestApp.open(CloudBillActivity.class, tile("云仓云配"));
        RecyclerView bills = cloud.findViewById(R.id.rv_bills);
        TestApp.waitFor(() -> org.robolectric.util.ReflectionHelpers.<Integer>getField(cloud, "page") == 2);
        // 默认只列未发送的: 选中后发送到云仓, 列表里不再有它
        assertEquals(1, bills.getAdapter().getItemCount());
        TestApp.waitFor(() -> bills.getChildCount() == 1);
        TestApp.click(bills.getChildAt(0).findViewById(R.id.rl_root));
        TestApp.click(cloud.findViewById(R.id.btn_send));
        TestApp.waitFor(() -> bills.getAdapter().getItemCount() == 0);
        // Sending sets 906's mpState to 1, and the list empties.
        assertEquals(1, serverBill(906).get("mpState").getAsInt());
        GridView states = cloud.findViewById(R.id.constellation);
        // The grid position of AREADY_WAREHOUSE's name in the cloud bill types.
        int at = CommonService.getCloudBillTypes().indexOf(Constants.CloudBillState.AREADY_WAREHOUSE.getName());
        states.performItemClick(null, at, at);
        TestApp.waitFor(() -> bills.getAdapter().getItemCount() == 1 && bills.getChildCount() == 1);
        assertTrue(texts(bills.getChildAt(0)).contains("XD20260905"));
        TestApp.click(bills.getChildAt(0).findViewById(R.id.tv_track_bill));
        com.calnoren.saas.ui.OrderTrackActivity track = TestApp.open(com.calnoren.saas.ui.OrderTrackActivity.class,
                started(cloud, com.calnoren.saas.ui.OrderTrackActivity.class));
        assertEquals("XD20260905", ((TextView) track.findViewById(R.id.tv_order_no)).getText().toString());
        assertEquals("72.00", ((TextView) track.findViewById(R.id.tv_amount)).getText().toString());
        // 节点新的在前, 司机是云仓回传的; 送达节点带门店图片
        RecyclerView steps = track.findViewById(R.id.lv_order_track);
        // Newest first: child 0 is 13:00, child 1 is 12:30 and child 2 is 11:00.
        TestApp.waitFor(() -> steps.getChildCount() == 3);
        assertEquals("配送中", ((TextView) steps.getChildAt(1).findViewById(R.id.tv_order_track_state)).getText().toString());
        assertEquals("12:30:00", ((TextView) steps.getChildAt(1).findViewById(R.id.tv_time)).getText().toString());
        assertEquals("已出库", ((TextView) steps.getChildAt(2).findViewById(R.id.tv_order_track_state)).getText().toString());
        TestApp.click(steps.getChildAt(0).findViewById(R.id.layout_view_images));
        Intent[] pictures = new Intent[1];
        TestApp.waitFor(() -> (pictures[0] = started(track, com.calnoren.saas.ui.PicturePreviewActivity.class)) != null);
        assertEquals(java.util.Collections.singletonList("http://127.0.0.1/p1.png"),
                pictures[0].getStringArrayListExtra("PIC_LIST"));
        assertEquals("李四", ((TextView) track.findViewById(R.id.tv_driver_name)).getText().toString());
        // The driver helper field stays gone when no helper is given.
        assertEquals(View.GONE, track.findViewById(R.id.tv_driver_helper_name).getVisibility());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "h1200dp") // 整个列表都在屏上
    public void codePayListShowsScannedPayments() {
        // Location permissions are granted so the screen does not stop at a permission request.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        // 收钱码: 先选客户, 再到收款码页, 菜单 -> 收款明细
        CodePayNewActivity code = TestApp.open(CodePayNewActivity.class, tile("收钱码"));
        TestApp.waitFor(() -> tapText(code.getWindow().getDecorView(), "西城超市"));
        androidx.fragment.app.Fragment[] type = new androidx.fragment.app.Fragment[1];
        TestApp.waitFor(() -> {
            for (androidx.fragment.app.Fragment f : code.getSupportFragmentManager().getFragments()) {
                type[0] = f instanceof com.calnoren.saas.mvp.codepay.newpage.fragment.CodePayTypeFragment && f.isVisible() ? f : type[0];
            }
            return type[0] != null;
        });
        // mTitleView and its mRight are read by reflection. The first child of mRight is the menu
        // button.
        ViewGroup right = org.robolectric.util.ReflectionHelpers.getField(
                org.robolectric.util.ReflectionHelpers.getField(type[0], "mTitleView"), "mRight");
        TestApp.click(right.getChildAt(0));
        // 弹出的菜单 (TitlePopup 的列表) 在最后加入的、带列表的窗口里 (加载框也是窗口)
        List<View> windows = ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(
                code.getSystemService(android.content.Context.WINDOW_SERVICE))).getViews();
        View menu = null;
        // Walks the windows from the last added. In each it follows first children down to a
        // ListView or a leaf, and it stops once a ListView is found.
        for (int w = windows.size() - 1; w >= 0 && !(menu instanceof ListView); w--) {
            menu = windows.get(w);
            while (!(menu instanceof ListView) && menu instanceof ViewGroup && ((ViewGroup) menu).getChildCount() > 0) {
                menu = ((ViewGroup) menu).getChildAt(0);
            }
        }
        // If no ListView was found, this cast throws.
        ListView items = (ListView) menu;
        assertEquals("收款明细", ((com.calnoren.saas.view.ActionItem) items.getAdapter().getItem(0)).mTitle.toString());
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        com.calnoren.saas.mvp.codepay.CodePayListActivity list = TestApp.open(com.calnoren.saas.mvp.codepay.CodePayListActivity.class,
                started(code, com.calnoren.saas.mvp.codepay.CodePayListActivity.class));
        // 支付方回传的收款记录: 扫码收款类型 (2, 4) 的, 新的在前, 按月分组
        View rows = list.findViewById(R.id.container);
        TestApp.waitFor(() -> texts(rows).contains("东街便利店"));
        List<String> shown = texts(rows);
        // Months are listed newest first, and each customer's row sits under its month.
        assertTrue(shown.toString(), shown.indexOf("2026-01") < shown.indexOf("西城超市") && shown.indexOf("西城超市") < shown.indexOf("2025-12")
                && shown.indexOf("2025-12") < shown.indexOf("东街便利店"));
        assertTrue(shown.contains("71.6") && shown.contains("收款: 72") && shown.contains("29.83"));
        // The 15 payment is not listed.
        assertTrue(!shown.contains("收款: 15"));
        // 按客户查: 只剩该客户的收款
        TestApp.click(list.findViewById(R.id.customer_ll));
        TestApp.waitFor(() -> !rows.findViewById(R.id.recycler_view).isShown());
        TestApp.waitFor(() -> tapText(list.getWindow().getDecorView(), "东街便利店"));
        // 列表下拉刷新的动画 (200 ms 后开始) 结束时重新查询
        TestApp.waitFor(() -> {
            org.robolectric.shadows.ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
            return !texts(rows).contains("西城超市");
        });
        assertTrue(texts(rows).contains("29.83"));
        assertEquals("东街便利店", ((TextView) list.findViewById(R.id.customer_tv)).getText().toString());
    }

    /** Taps the first shown view with this text (or the nearest parent that takes taps); false when none is shown yet. */
    private static boolean tapText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            // Climbs while the view is shown and has no listener, stopping at a parent that is not
            // a View.
            while (v.isShown() && !v.hasOnClickListeners() && v.getParent() instanceof View) {
                v = (View) v.getParent();
            }
            if (v.isShown() && v.hasOnClickListeners()) {
                TestApp.click(v);
                return true;
            }
        }
        return false;
    }

    @Test
    public void loanBillPrintsOnThePrintScreen() {
        // 已设置的蓝牙打印机, 蓝牙已打开
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        String mac = "00:11:22:33:44:77";
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)).setName("T12 BT Printer");
        org.robolectric.android.controller.ActivityController<LoanBillActivity> screen =
                org.robolectric.Robolectric.buildActivity(LoanBillActivity.class, tile("借货单")).setup();
        // commit writes the printer address and the auto-print flag synchronously.
        SharedPreferenceUtil.getSharedPreferences().edit().putString("print_bluetooth_address", mac)
                .putBoolean("disableAutoPrint", false).commit();
        LoanBillActivity loan = screen.get();
        TestApp.click(loan.findViewById(R.id.ll_sele_coustom));
        shadowOf(loan).receiveResult(started(loan, SelectCustomerActivity.class), 1002, new Intent().putExtra("id", "22").putExtra("name", "西城超市"));
        pick(loan.findViewById(R.id.ll_selectck), "总仓");
        addLoanGoods(screen, "绿茶", "2");

        // 菜单 -> 打印: 打印界面连上打印机后能发送
        TestApp.click(loan.findViewById(R.id.navbar_right_more));
        com.calnoren.saas.view.TitlePopup menu = org.robolectric.util.ReflectionHelpers.getField(loan, "titlePopup");
        ListView items = (ListView) menu.getContentView();
        // Unlike menu(), this checks every entry and does not stop at the first 打印.
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if ("打印".equals(menu.getAction(i).mTitle.toString())) {
                items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
            }
        }
        PrintActivity print = TestApp.open(PrintActivity.class, started(loan, PrintActivity.class));
        android.widget.Button send = print.findViewById(R.id.btnSend);
        TestApp.waitFor(send::isEnabled);
        // 打印的是界面上的借货单: 单号, 客户, 商品行和合计
        String billNo = org.robolectric.util.ReflectionHelpers.<com.calnoren.saas.pojo.server.SaleBill>getField(loan, "saleBill").getBillNo();
        String printed = String.join("", print.getPrintData());
        assertTrue(printed, printed.contains("借货单") && printed.contains(billNo) && printed.contains("西城超市")
                && printed.contains("绿茶500ml") && printed.contains("箱 x 45.00 = 90.00") && printed.contains("合计金额：90.00"));
        boolean[] done = {false};
        print.setOnPrintFinishedListener(() -> done[0] = true);
        TestApp.click(send);
        // done is set by the print-finished listener.
        TestApp.waitFor(() -> done[0]);
    }

    /**
     * With no contractPrice argument the price loop never runs.
     */
    private static void addGoods(android.app.Activity bill, String name, String boxes, String... contractPrice) {
        ((EditText) bill.findViewById(R.id.et_goods_search)).setText(name);
        TestApp.click(bill.findViewById(R.id.b_add_goods));
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.et_pkg_quantity) != null);
        Dialog add = ShadowDialog.getLatestDialog();
        // the out warehouse's stock answer: before it the dialog takes any quantity for over stock
        TestApp.waitFor(() -> ((TextView) add.findViewById(R.id.tv_realoutstock_num)).length() > 0);
        ((EditText) add.findViewById(R.id.et_pkg_quantity)).setText(boxes);
        for (String price : contractPrice) { // a contract bill's box price, typed ("" keeps the server's) once the server's contract prices (a bottle's, a bag's) are in
            TestApp.waitFor(() -> ((TextView) add.findViewById(R.id.et_base_price)).length() > 0);
            if (!price.isEmpty()) {
                ((EditText) add.findViewById(R.id.et_pkg_price)).setText(price);
            }
        }
        TestApp.click(add.findViewById(R.id.b_submit));
    }

    /** Searches the goods on the loan bill, types the boxes on the add-goods screen and brings the line back; returns the add-goods Intent. */
    private static Intent addLoanGoods(org.robolectric.android.controller.ActivityController<? extends android.app.Activity> screen,
            String name, String boxes) {
        android.app.Activity bill = screen.get();
        ((EditText) bill.findViewById(R.id.et_goods_search)).setText(name);
        TestApp.click(bill.findViewById(R.id.b_add_goods));
        Intent[] add = new Intent[1];
        TestApp.waitFor(() -> (add[0] = started(bill, AddGoodsActivity.class)) != null);
        AddGoodsActivity goods = TestApp.open(AddGoodsActivity.class, add[0]);
        RecyclerView rows = goods.findViewById(R.id.lv_add_goods);
        // Waits for the price before the count is typed.
        TestApp.waitFor(() -> rows.getChildCount() == 1
                && ((TextView) rows.getChildAt(0).findViewById(R.id.et_max_price)).getText().length() > 0);
        ((EditText) rows.getChildAt(0).findViewById(R.id.et_max_num)).setText(boxes);
        TestApp.click(goods.findViewById(R.id.b_submit));
        assertTrue(goods.isFinishing());
        screen.pause().resume();
        return add[0];
    }

    /** Typing into a field the user tapped (the field has the focus). */
    private static void type(EditText field, String text) {
        // The assert fails if the field cannot take focus.
        assertTrue(field.requestFocus());
        field.setText(text);
    }

    /** The next screen of this class that was started, past the others (permission requests, helper screens). */
    private static Intent started(android.app.Activity from, Class<?> screen) {
        Intent i;
        // Skips launches with no component or of another class, and returns null when none is
        // left.
        while ((i = TestApp.nextStarted(from)) != null
                && (i.getComponent() == null || !screen.getName().equals(i.getComponent().getClassName()))) {
            // 不是要找的界面
        }
        return i;
    }

    /** Taps save and the yes button of the confirm dialog. */
    private static void saveAndConfirm(android.app.Activity bill) {
        TestApp.click(bill.findViewById(R.id.navbar_right_btn));
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirm dialog is either an AlertDialog, whose positive button is tapped, or a
        // custom dialog with action_confirm_txt.
        TestApp.click(confirm instanceof AlertDialog ? ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE)
                : confirm.findViewById(R.id.action_confirm_txt));
    }

    /** Taps 确定 in the confirm dialog (DialogChooseView) open on this screen. */
    private static void yes(androidx.fragment.app.FragmentActivity screen) {
        TestApp.waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag(DialogChooseView.class.getName()) != null);
        View root = ((DialogChooseView) screen.getSupportFragmentManager().findFragmentByTag(DialogChooseView.class.getName())).getDialog().getWindow().getDecorView();
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        root.findViewsWithText(found, "确定", View.FIND_VIEWS_WITH_TEXT);
        // The last view holding 确定 is taken as the button.
        TestApp.click(found.get(found.size() - 1));
    }

    /** The stand-in's bill with this id. */
    private static JsonObject serverBill(int id) {
        for (JsonElement e : TestApp.server.data().getAsJsonArray("bills")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        // Null when the server has no bill with this id.
        return null;
    }

    /** The one bill of this type that the stand-in received. */
    private static JsonObject sentBill(int type) {
        JsonObject[] found = new JsonObject[1];
        TestApp.waitFor(() -> {
            for (JsonElement e : TestApp.server.data().getAsJsonArray("bills")) {
                // Keeps the last bill of this type, and waits until one exists.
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
        choose(name);
    }

    /** Taps the warehouse with this name in the open warehouse dialog. */
    private static void choose(String name) {
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.stroelistView);
        // Starts at 1, so position 0 is never picked. The cast assumes every later item is a
        // Warehouse.
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((Warehouse) list.getAdapter().getItem(i)).getName())) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no warehouse " + name);
    }
}

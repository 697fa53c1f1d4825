/*
 * Robolectric tests that drive the app's service flows end to end against the HTTP server TestApp
 * runs, checking both the phone's greenDAO tables and the server's JSON collections. Most tests
 * start with main(), which logs in and waits until the start-up sync has filled every base table.
 * They then reach a screen through tile(), which runs a Work tile's proxy and returns the Intent
 * it started, and open it with TestApp.open or Robolectric's controller; a picker's result is
 * handed back by hand through the shadows' receiveResult. Helpers such as texts, pick and tap read
 * and click drawn views, while offlineBill, upload and serverBill move bills from the local tables
 * to the server and find them there. Background work is awaited with TestApp.waitFor, and timers
 * are moved on with ShadowLooper.
 */
package com.calnoren.saas;

import static com.calnoren.saas.TestApp.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calnoren.saas.billsummary.BillSummaryActivity;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.commons.SharedPreferenceUtil;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.dao.DaoSession;
import com.calnoren.saas.pojo.server.SaleBill;
import com.calnoren.saas.pojo.server.SaleBillDetail;
import com.calnoren.saas.pojo.server.Warehouse;
import com.calnoren.saas.report.ReportFilterActivity;
import com.calnoren.saas.right.AllRights;
import com.calnoren.saas.right.RightBean;
import com.calnoren.saas.ui.ConsumerSaleamountActivity;
import com.calnoren.saas.ui.MainActivity;
import com.calnoren.saas.ui.MyChartActivity;
import com.calnoren.saas.ui.ReportSettingActivity;
import com.calnoren.saas.ui.SaleBillActivity;
import com.calnoren.saas.ui.SelectCustomerActivity;
import com.calnoren.saas.ui.StockListActivity;
import com.calnoren.saas.view.TitlePopup;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.ChartData;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.sum.library.view.sheet.DialogChooseView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Service jobs: base-data sync, offline upload, bill summary, the shared pickers, reports and charts. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test begins with the server up; the matching stop is the
        // first step of tearDown.
        TestApp.startServer();
    }

    @After
    public void tearDown() {
        // The server is stopped before the local rows are removed. Keys 14 and 15 are the ids the
        // taste tests use (14 is the taste the change-dialog tests store), and deleting a key that
        // was never inserted leaves the table as it is.
        TestApp.stopServer();
        // the tastes that some tests add: the local goods table outlives the test (the next tests count it against the seed)
        db().getGoodsDao().deleteByKeyInTx(14L, 15L);
    }

    private static DaoSession db() {
        // The one session that every helper and test reads and writes through; clearing it in
        // name() affects every later read in the same test.
        return DaoSessionUtil.getDaoSession();
    }

    /** The customer's name as stored now (past greenDAO's cache, which a read racing a sync's write can leave stale). */
    private static String name(long id) {
        // clear() empties the session's identity scope, so the query below reads the row from the
        // database instead of handing back an entity object that an earlier read left cached.
        db().clear();
        return db().getConsumerDao().queryById(id).getName();
    }

    private static int size(String coll) {
        // Counts one collection of the server's JSON data. main() compares each local table with
        // these counts, so a collection changed through TestApp.serve before login changes what
        // the start-up sync must reach.
        return TestApp.server.data().getAsJsonArray(coll).size();
    }

    /** Logs in and waits until the start-up sync has filled the base tables. */
    private MainActivity main() {
        MainActivity main = TestApp.open(MainActivity.class, TestApp.login());
        // All six counts must match the server's in the same poll, so a sync still writing any one
        // table keeps the wait going; a table with more rows than the server would also never
        // match.
        TestApp.waitFor(() -> db().getGoodsDao().count() == size("goods") && db().getConsumerDao().count() == size("customers")
                && db().getWarehouseDao().count() == size("warehouses") && db().getAccountDao().count() == size("accounts")
                && db().getRouteDao().count() == size("routes") && db().getGoodsPricePlanDao().count() == size("goodsPricePlans"));
        // the sync is over once each task has kept its time (the bill tiles look at these)
        for (String kind : new String[]{"goods", "consumer", "warehouse"}) {
            // A kind counts as done only once its last_sync_time_ entry reads non-empty; the empty
            // default is what an unset key reads as, so the wait spans the whole sync of goods,
            // customers and warehouses.
            TestApp.waitFor(() -> !SharedPreferenceUtil.getString(main, "last_sync_time_" + kind, "").isEmpty());
        }
        return main;
    }

    /** A Work tile tapped: its proxy starts the screen. */
    private static Intent tile(Activity from, AllRights.RightId id) {
        // Looks the tile up by its numeric id among every right the app knows, not only those
        // shown on the Work page, and fails the test with an AssertionError when no right has that
        // id.
        for (RightBean r : AllRights.getInstance().getAllRightsList()) {
            if (r.getId() == id.getId()) {
                // Drains every intent the screen has started so far, so the nextStarted after
                // goStart can only be what this tile's proxy started; the loop ends at the first
                // null.
                while (TestApp.nextStarted(from) != null) {
                    // what the main screen started before (permission requests)
                }
                r.getProxy().goStart(from, r.getTargetActivity(), from);
                // Null when the proxy starts no activity, and callers then fail on the null intent
                // when opening the screen.
                return TestApp.nextStarted(from);
            }
        }
        throw new AssertionError("no tile " + id);
    }

    /** A sale bill kept on the phone as offline (state 1, not yet submitted), as the sale bill screen leaves it. */
    private static SaleBill offlineBill(String billNo, long consumerId, String consumerName) {
        // The header is stored before its line, since insertOrReplace returns the local row id the
        // line needs as its LbillId; the header total 3.0 equals the one line's 2 × 1.5.
        SaleBill b = new SaleBill();
        b.setBillNo(billNo);
        b.setType(0);
        // A bill built here is listed by getSycnData(0) until it is uploaded, as
        // offlineBillIsUploadedByTheTimer and withoutNetworkNothingIsSentUntilItIsBack check from
        // both sides.
        b.setState(1);
        b.setConsumerId(consumerId);
        b.setConsumerName(consumerName);
        b.setWarehouseId(1L);
        b.setWarehouseName("总仓");
        b.setTotalAmount(3.0);
        // The work time is now, to the second;
        // offlineUploadRoutesOrdersFlipsReturnsAndDropsStaleBills overwrites it with an old time
        // to get a bill that is dropped instead of sent.
        b.setWorkTime(LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        // greenDAO also writes the new row id back into b, which is how callers later reach its
        // line through getLid.
        long lid = db().getSaleBillDao().insertOrReplace(b);
        SaleBillDetail d = new SaleBillDetail();
        d.setLbillId(lid);
        // One line: 2 of goods 11 at 1.5 each, amount 3.0, good state 0; tests that need a
        // returned line load this line back and change only its state.
        d.setGoodsId(11L);
        d.setGoodsName("矿泉水550ml");
        d.setQuantity(2.0);
        d.setRealPrice(1.5);
        d.setSubAmount(3.0);
        d.setGoodState(0);
        d.setWarehouseId(1L);
        db().getSaleBillDetailDao().insertOrReplace(d);
        // Returns the stored entity, so a caller can change fields and insertOrReplace it again;
        // because its key is set, that replaces the same row instead of adding one.
        return b;
    }

    private static JsonObject serverBill(String billNo) {
        // Linear scan of the server's bills by billNo. Null when no bill has that number, which
        // upload() polls on and which the drop and delete tests assert.
        for (JsonElement e : TestApp.server.data().getAsJsonArray("bills")) {
            if (billNo.equals(e.getAsJsonObject().get("billNo").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void loginSyncsBaseDataAndPullToRefreshPicksUpChanges() {
        MainActivity main = main();
        // Customer 21's seeded name shows the customer table synced; the price plan's package
        // price shows the price plans came through with their values.
        assertEquals("东街便利店", name(21));
        assertEquals(33.6, db().getGoodsPricePlanDao().loadAll().get(0).getPkgPlanPrice(), 0);
        // another device renames a customer at the server
        JsonObject c = null;
        // The customer is found in the server's own JSON and renamed in place, then posted back
        // through the app's HTTP client as a customer save; c stays null if no customer has id 21.
        for (JsonElement e : TestApp.server.data().getAsJsonArray("customers")) {
            if (e.getAsJsonObject().get("id").getAsLong() == 21) c = e.getAsJsonObject();
        }
        c.addProperty("name", "东街便利店二店");
        // postsync waits for the answer, so the rename is at the server before the pull starts.
        assertTrue(HttpUtils.postsync(Api.ACTION.ADDCUSTOMER, null, null, false, c).isResult());
        // The pull starts a fresh sync; the rename is read back through name(), which goes past
        // the session cache.
        pull(main);
        TestApp.waitFor(() -> "东街便利店二店".equals(name(21)));
        // The rename must update the existing row, not add one: the local customer count still
        // matches the server's.
        assertEquals(size("customers"), db().getConsumerDao().count());
    }

    @Test
    public void changesAtTheServerArriveWithTheHourlySync() {
        MainActivity main = main();
        // the change comes a second after the start-up sync's time
        long settled = System.currentTimeMillis() + 1100;
        // The wait is on real time, not looper time, since the change's stamp comes from the
        // clock.
        TestApp.waitFor(() -> System.currentTimeMillis() > settled);
        JsonObject c = null;
        for (JsonElement e : TestApp.server.data().getAsJsonArray("customers")) {
            if (e.getAsJsonObject().get("id").getAsLong() == 22) c = e.getAsJsonObject();
        }
        c.addProperty("name", "西城超市北店");
        assertTrue(HttpUtils.postsync(Api.ACTION.ADDCUSTOMER, null, null, false, c).isResult());
        // within the hour nothing is fetched again; an hour after the start the base data is synced anew
        ShadowLooper.idleMainLooper(59, TimeUnit.MINUTES);
        // After 59 simulated minutes a real second is allowed for any fetch that might have
        // started, so the old name read below shows nothing was fetched early.
        long until = System.currentTimeMillis() + 1000;
        TestApp.waitFor(() -> System.currentTimeMillis() > until);
        assertEquals("西城超市", name(22));
        // The sixtieth minute reaches the timer measured from start-up, and the rename then
        // arrives.
        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
        TestApp.waitFor(() -> "西城超市北店".equals(name(22)));
    }

    /** Pull-to-refresh on the Work page (what the pull gesture ends in: the layout's refresh listener). */
    private static void pull(MainActivity main) {
        // The layout's private mListener is read by reflection and called with the top direction,
        // which is what a finished pull ends in, without the gesture or its animation.
        SwipyRefreshLayout.OnRefreshListener l = ReflectionHelpers.getField(main.findViewById(R.id.pub_refresh_layout), "mListener");
        l.onRefresh(SwipyRefreshLayoutDirection.TOP);
    }

    /** Bills kept offline on the phone reach the stand-in through the main screen's upload timer. */
    private static void upload(SaleBill... bills) {
        // 31 simulated seconds of the main looper pass the upload timer's first round; the other
        // tests show later rounds coming every five minutes.
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        for (SaleBill b : bills) {
            // Each bill is awaited by its billNo at the server; whether the phone has marked it
            // submitted is left to the tests that care.
            TestApp.waitFor(() -> serverBill(b.getBillNo()) != null);
        }
    }

    /** Every text shown under the view (list rows drawn through their adapters). */
    private static List<String> texts(View v) {
        // Collects depth first, a view's own text before its children's.
        List<String> out = new ArrayList<>();
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        // AdapterView is checked before ViewGroup because it is one: its rows are built fresh from
        // the adapter with no recycled view, so rows never laid out are included and laid-out rows
        // are not counted twice.
        if (v instanceof AdapterView) {
            AdapterView<?> a = (AdapterView<?>) v;
            // The null check sits in the loop condition, so a list whose adapter is not set yet
            // gives no texts instead of failing.
            for (int i = 0; a.getAdapter() != null && i < a.getAdapter().getCount(); i++) {
                // The raw Adapter cast lets getView be called on the wildcard-typed adapter; each
                // row is passed back in for its own texts.
                out.addAll(texts(((android.widget.Adapter) a.getAdapter()).getView(i, null, a)));
            }
        } else if (v instanceof RecyclerView) {
            // RecyclerView items get a new holder for each position, bound before reading, so
            // every item the adapter holds is seen whether or not it is on screen.
            RecyclerView r = (RecyclerView) v;
            for (int i = 0; r.getAdapter() != null && i < r.getAdapter().getItemCount(); i++) {
                RecyclerView.ViewHolder h = r.getAdapter().createViewHolder(r, r.getAdapter().getItemViewType(i));
                r.getAdapter().bindViewHolder(h, i);
                out.addAll(texts(h.itemView));
            }
        } else if (v instanceof ViewGroup) {
            // Any other group is walked through its laid-out children only.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    @Test
    public void offlineBillIsUploadedByTheTimer() {
        MainActivity main = main();
        SaleBill bill = offlineBill("OFF-1", 21L, "东街便利店");
        upload(bill);
        // The server's copy carries the customer, an offline flag of 1 and the line's goods, as
        // the phone sent them.
        JsonObject sent = serverBill("OFF-1");
        assertEquals(21, sent.get("consumerId").getAsLong());
        assertEquals(1, sent.get("offline").getAsInt());
        assertEquals(11, sent.getAsJsonArray("details").get(0).getAsJsonObject().get("goodsId").getAsLong());
        // the phone keeps it as submitted with the server's id, so the next round sends it no more
        TestApp.waitFor(() -> db().getSaleBillDao().getSycnData(0).isEmpty());
        // The local row, found by bill number, holds the server's id in its serid field.
        assertEquals(sent.get("id").getAsLong(), (long) db().getSaleBillDao().queryRaw(" where BILLNO=?", "OFF-1").get(0).getSerid());
    }

    @Test
    public void offlineUploadRoutesOrdersFlipsReturnsAndDropsStaleBills() {
        MainActivity main = main();
        // worked long before the cut-off day (and kept first, so it would go first): dropped on the phone, never sent
        SaleBill stale = offlineBill("OFF-9", 21L, "东街便利店");
        // The stale bill is the first one stored, and its work time is moved far back before the
        // upload round.
        stale.setWorkTime("2021-01-01 08:00:00");
        // insertOrReplace on the returned entity replaces the same row, since its key was set by
        // the first insert.
        db().getSaleBillDao().insertOrReplace(stale);
        SaleBill sale = offlineBill("OFF-7", 21L, "东街便利店");
        // a returned line on a sale bill
        SaleBillDetail back = db().getSaleBillDetailDao().loadByLbillId(sale.getLid()).get(0);
        // The sale's only line is marked REJECT: on upload its quantity 2 and amount 3.0 become -2
        // and -3.0, as asserted below.
        back.setGoodState(SaleBillDetail.GoodState.REJECT.getValue());
        db().getSaleBillDetailDao().insertOrReplace(back);
        SaleBill order = offlineBill("OFF-8", 22L, "西城超市");
        // The type is changed after the bill was stored, so the row is replaced; at the server
        // this bill is expected under billType XD.
        order.setType(Constants.BillType.ORDER.getValue());
        db().getSaleBillDao().insertOrReplace(order);
        // upload waits only for the sale and the order; the stale bill is checked afterwards by
        // its absence both at the server and on the phone.
        upload(sale, order);
        JsonObject line = serverBill("OFF-7").getAsJsonArray("details").get(0).getAsJsonObject();
        // 2 × 1.5 = 3.0 for the line, with both signs flipped for the returned goods.
        assertEquals(-2.0, line.get("quantity").getAsDouble(), 0);
        assertEquals(-3.0, line.get("subAmount").getAsDouble(), 0);
        assertEquals("XD", serverBill("OFF-8").get("billType").getAsString());
        assertEquals(null, serverBill("OFF-9"));
        // The stale bill is deleted from the phone, not kept waiting for a later round.
        assertTrue(db().getSaleBillDao().queryRaw(" where BILLNO=?", "OFF-9").isEmpty());
        // the timer goes on: a bill kept after the first round leaves five minutes later
        SaleBill later = offlineBill("OFF-10", 22L, "西城超市");
        // Five more simulated minutes reach the timer's next round; OFF-10 was stored after the
        // first round, so only this round can send it.
        ShadowLooper.idleMainLooper(5, TimeUnit.MINUTES);
        TestApp.waitFor(() -> serverBill(later.getBillNo()) != null);
    }

    @Test
    public void offlineVisitIsUploadedByTheTimer() {
        MainActivity main = main();
        // The permission is granted on the application before the visit is stored and the timer
        // runs.
        shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // a visit signed out on the phone without network: kept with no server id
        com.calnoren.saas.pojo.server.ConsumerVisitRecord visit = new com.calnoren.saas.pojo.server.ConsumerVisitRecord();
        // Customer 22, signed in and out at now with the signed-out flag 1, and no server id set:
        // the upload query lists it until the upload stores the server's id.
        visit.setConsumerId(22L);
        visit.setConsumerName("西城超市");
        visit.setSigninTime(daysAgo(0));
        visit.setSignoutTime(daysAgo(0));
        visit.setIsSignout((byte) 1);
        db().getVisitRecordDao().insert(visit);
        // 31 simulated seconds pass the first upload round, as in upload(); the wait then needs
        // exactly one visit at the server.
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        TestApp.waitFor(() -> TestApp.server.data().getAsJsonArray("visits").size() == 1);
        JsonObject sent = TestApp.server.data().getAsJsonArray("visits").get(0).getAsJsonObject();
        assertEquals(22, sent.get("consumerId").getAsLong());
        assertEquals(1, sent.get("offline").getAsInt());
        // kept with the server's id, so the next round sends it no more
        TestApp.waitFor(() -> db().getVisitRecordDao().queryNoUploadRecord().isEmpty());
        // The local record, loaded by its own id, keeps the server's id as a string.
        assertEquals(sent.get("id").getAsString(), db().getVisitRecordDao().load(visit.getId()).getServerId());
    }

    @Test
    public void withoutNetworkNothingIsSentUntilItIsBack() {
        MainActivity main = main();
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The live network info is kept so it can be put back; setting null makes the app see no
        // active network.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        SaleBill bill = offlineBill("OFF-11", 21L, "东街便利店");
        // The first upload round passes while offline; the bill must still be waiting afterwards.
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        // pull-to-refresh says the network is down
        pull(main);
        // Idling lets the refresh's toast show before it is read.
        ShadowLooper.idleMainLooper();
        assertEquals(main.getString(R.string.msg_net_iserr), toast());
        assertEquals(null, serverBill("OFF-11"));
        // getSycnData(0) still lists the one offline bill, so the next round will send it.
        assertEquals(1, db().getSaleBillDao().getSycnData(0).size());
        shadowOf(cm).setActiveNetworkInfo(online);
        // With the network back, five simulated minutes reach the next upload round, which sends
        // the bill.
        ShadowLooper.idleMainLooper(5, TimeUnit.MINUTES);
        TestApp.waitFor(() -> serverBill(bill.getBillNo()) != null);
    }

    /** Taps the shown view with this text under the root. */
    private static void tap(View root, String text) {
        // Only a TextView (Buttons included) whose text equals the given one is clicked. The
        // search goes on through every child, so each matching view under the root is clicked, not
        // just the first.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            TestApp.click(root);
            return;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            tap(((ViewGroup) root).getChildAt(i), text);
        }
    }

    /** Taps the row of the list that shows this text. */
    private static void pick(ListView list, String text) {
        // Rows are built from the adapter, not taken from laid-out children, so a row not yet
        // drawn can be picked; the first row whose texts include the text wins.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(text)) {
                // The click passes the adapter's own item id, and the looper is idled so work the
                // click posts runs before return; a missing row fails the test below.
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Waits till the bill summary's list requests are all answered (the tab loads on setup and again when shown). */
    private static void billListLoadsAnswered() {
        // Reads the dispatcher of the OkGo client the app sends through, and waits until no
        // running call has a tag starting with getBillListTag; String.valueOf turns a missing tag
        // into "null", which never matches.
        okhttp3.Dispatcher http = cn.memedai.okhttp.OkGo.getInstance().getOkHttpClient().dispatcher();
        TestApp.waitFor(() -> http.runningCalls().stream().noneMatch(c -> String.valueOf(c.request().tag()).startsWith("getBillListTag")));
    }

    /** The rows the shown page of the bill summary holds, as the customer names they show. */
    private static List<String> shownRows(RecyclerView rows) {
        // Binds a fresh holder for every adapter position and reads its store_name_txt, so the
        // list is the adapter's data in order, drawn or not; on the stocktaking page the same view
        // shows the warehouse.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder h = rows.getAdapter().createViewHolder(rows, rows.getAdapter().getItemViewType(i));
            rows.getAdapter().bindViewHolder(h, i);
            out.add(((TextView) h.itemView.findViewById(R.id.store_name_txt)).getText().toString());
        }
        return out;
    }

    @Test
    public void billSummaryFiltersAndDeletesServerBills() {
        MainActivity main = main();
        // Two offline bills for the two customers are uploaded first, so the sale tab has one row
        // for each.
        upload(offlineBill("OFF-2", 21L, "东街便利店"), offlineBill("OFF-6", 22L, "西城超市"));
        // Built, set up and made visible so the pager's fragments create their views.
        BillSummaryActivity summary = Robolectric.buildActivity(BillSummaryActivity.class, tile(main, AllRights.RightId.BILL_08))
                .setup().visible().get();
        ViewPager pager = summary.findViewById(R.id.viewPager);
        // The tab is found by its title; page stays -1 if no title matches, and the last match
        // wins.
        int page = -1;
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            if ("销售单".contentEquals(pager.getAdapter().getPageTitle(i))) page = i;
        }
        pager.setCurrentItem(page);
        ShadowLooper.idleMainLooper();
        // The fragment is taken from the FragmentPagerAdapter at the found page, and its view
        // holds the list.
        RecyclerView rows = ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView().findViewById(R.id.recycler_view);
        TestApp.waitFor(() -> shownRows(rows).containsAll(Arrays.asList("东街便利店", "西城超市")));
        // every unfiltered load answered before the filter (a later one brings both rows back)
        billListLoadsAnswered();
        // 客户 filter from the menu: 西城超市 only
        TestApp.click(summary.findViewById(R.id.right_menu_img));
        // The popup is read from the screen's private mMoreMenuPopup field; its content view is
        // the menu's list.
        ListView menu = (ListView) ((TitlePopup) ReflectionHelpers.getField(summary, "mMoreMenuPopup")).getContentView();
        pick(menu, "客户名称");
        // The filter item starts the customer picker; its intent is kept to pair the result with
        // the request.
        Intent toCustomers = TestApp.nextStarted(summary);
        SelectCustomerActivity customers = TestApp.open(SelectCustomerActivity.class, toCustomers);
        ListView list = customers.findViewById(R.id.listView);
        // The wait makes sure the customer rows have loaded before one is picked.
        TestApp.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        pick(list, "西城超市");
        // The picker's result code and intent are delivered to the summary through its shadow, as
        // if the picker had finished over it.
        shadowOf(summary).receiveResult(toCustomers, shadowOf(customers).getResultCode(), shadowOf(customers).getResultIntent());
        TestApp.waitFor(() -> shownRows(rows).equals(Collections.singletonList("西城超市")));
        // long press: cancel keeps the bill, confirm deletes it at the server and from the list
        for (String answer : new String[]{"取消", "确定"}) {
            // Before each answer exactly one row is shown, so the cancel round proves the row
            // stays.
            assertEquals(1, shownRows(rows).size());
            rows.getChildAt(0).performLongClick();
            ShadowLooper.idleMainLooper();
            // The choice dialog is a fragment tagged with its class name; its decor view is
            // searched for the answer's text.
            DialogChooseView ask = (DialogChooseView) summary.getSupportFragmentManager().findFragmentByTag(DialogChooseView.class.getName());
            tap(ask.getDialog().getWindow().getDecorView(), answer);
            // The next round needs this dialog gone, so the second long press shows a fresh one.
            TestApp.waitFor(() -> summary.getSupportFragmentManager().findFragmentByTag(DialogChooseView.class.getName()) == null);
        }
        // The confirm deletes OFF-6 at the server, then the filtered list empties; OFF-2, outside
        // the filter, stays.
        TestApp.waitFor(() -> serverBill("OFF-6") == null);
        TestApp.waitFor(() -> shownRows(rows).isEmpty());
        assertTrue(serverBill("OFF-2") != null);
    }

    @Test
    public void billSummaryCancelsAnOpenStocktaking() throws Exception {
        MainActivity main = main();
        // a stocktaking started at 分仓, not yet approved
        java.util.Map<String, String> at = new java.util.TreeMap<>();
        // The check is started with warehouseId 2 as a form value and no body; a TreeMap of
        // strings is what postsync takes for values.
        at.put("warehouseId", "2");
        assertTrue(HttpUtils.postsync(Api.ACTION.STARTSTOCKCHECK, at, null, false, null).isResult());
        BillSummaryActivity summary = Robolectric.buildActivity(BillSummaryActivity.class, tile(main, AllRights.RightId.BILL_08))
                .setup().visible().get();
        ViewPager pager = summary.findViewById(R.id.viewPager);
        // Here the page is switched as soon as its title matches.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            if ("盘点单".contentEquals(pager.getAdapter().getPageTitle(i))) pager.setCurrentItem(i);
        }
        ShadowLooper.idleMainLooper();
        RecyclerView rows = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView().findViewById(R.id.recycler_view);
        // the row shows the warehouse stocktaken
        TestApp.waitFor(() -> shownRows(rows).equals(Collections.singletonList("分仓")));
        // the tab loads its list on setup and again when shown: every load answered before the cancel (a later one brings the row back)
        billListLoadsAnswered();
        // Only once every load has answered is the row long-pressed, so no late load brings it
        // back after the cancel.
        rows.getChildAt(0).performLongClick();
        ShadowLooper.idleMainLooper();
        DialogChooseView ask = (DialogChooseView) summary.getSupportFragmentManager().findFragmentByTag(DialogChooseView.class.getName());
        tap(ask.getDialog().getWindow().getDecorView(), "确定");
        // The confirm empties the server's stockChecks, then the row leaves the list.
        TestApp.waitFor(() -> TestApp.server.data().getAsJsonArray("stockChecks").size() == 0);
        TestApp.waitFor(() -> shownRows(rows).isEmpty());
    }

    @Test
    public void warehousePickerHandsBackTheChoice() {
        MainActivity main = main();
        SaleBillActivity bill = TestApp.open(SaleBillActivity.class, tile(main, AllRights.RightId.BILL_02));
        ListView lines = bill.findViewById(R.id.listView);
        // Row 0 of the bill's list is its header, which holds the warehouse field and its tap
        // area.
        View header = lines.getAdapter().getView(0, null, lines);
        TextView shown = header.findViewById(R.id.tv_selectck);
        TestApp.click(header.findViewById(R.id.ll_selectck));
        // The picker is the latest dialog; its list is read from it.
        ListView stores = ShadowDialog.getLatestDialog().findViewById(R.id.stroelistView);
        Warehouse w = null;
        // Starting at 1 skips the first row. The ternary keeps the earlier choice when a row's
        // name is the one already shown, so w ends as the last listed warehouse that differs from
        // the shown one, and picking it must change the field.
        for (int i = 1; i < stores.getAdapter().getCount(); i++) {
            Warehouse at = (Warehouse) stores.getAdapter().getItem(i);
            w = at.getName().equals(shown.getText().toString()) ? w : at;
        }
        pick(stores, w.getName());
        assertEquals(w.getName(), shown.getText().toString());
        // The chosen id goes into the text view's tag and is compared as an object with the
        // warehouse's id.
        assertEquals(w.getId(), shown.getTag());
        // Picking closes the dialog.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void customerPickerSearchDropsATypedSymbolAndKeepsTheName() {
        MainActivity main = main();
        SaleBillActivity bill = TestApp.open(SaleBillActivity.class, tile(main, AllRights.RightId.BILL_02));
        TestApp.click(bill.findViewById(R.id.ll_sele_coustom));
        SelectCustomerActivity customers = TestApp.open(SelectCustomerActivity.class, TestApp.nextStarted(bill));
        ListView list = customers.findViewById(R.id.listView);
        EditText search = customers.findViewById(R.id.et_seach_sj);
        // More than one row means the customer list has loaded before the search is typed.
        TestApp.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        // a name pasted in quotes with a space after it: the pasted text goes, every customer stays listed
        search.setText("“西城超市” ");
        // The field is emptied at once by the screen's own handling of the text, before any wait.
        assertEquals("", search.getText().toString());
        TestApp.waitFor(() -> texts(list).containsAll(Arrays.asList("东街便利店", "西城超市")));
        // a quote typed before the name: only the quote goes, and the name is searched
        search.setText("西城超市");
        // insert puts the quote in front of text already typed; only that quote goes, and the name
        // stays to be searched.
        search.getText().insert(0, "“");
        assertEquals("西城超市", search.getText().toString());
        TestApp.waitFor(() -> texts(list).contains("西城超市") && !texts(list).contains("东街便利店"));
    }

    @Test
    public void brandPickerNarrowsAndClearsTheGoodsFiles() {
        MainActivity main = main();
        com.calnoren.saas.ui.GoodsFilesActivity files = TestApp.open(com.calnoren.saas.ui.GoodsFilesActivity.class,
                tile(main, AllRights.RightId.DOCUMENT_01));
        ListView list = files.findViewById(R.id.listView);
        TextView shown = files.findViewById(R.id.tv_selectbrand);
        TestApp.click(files.findViewById(R.id.ll_selectbrand));
        // The brand picker is the latest dialog and is an AlertDialog with its own list.
        AlertDialog brands = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView rows = brands.findViewById(R.id.listView);
        // the brands of the goods files, under the header row
        TestApp.waitFor(() -> rows.getAdapter().getCount() == 1 + 3);
        // Picking 茶园 shows its name and narrows the list to its goods.
        pick(rows, "茶园");
        assertEquals("茶园", shown.getText().toString());
        assertTrue(texts(list).toString(), texts(list).contains("绿茶500ml") && !texts(list).contains("矿泉水550ml"));
        // 清除: all brands again
        TestApp.click(files.findViewById(R.id.ll_selectbrand));
        // The dialog's positive button is the clear action; afterwards the field holds no brand
        // tag and every goods file is listed again.
        TestApp.click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(null, shown.getTag());
        assertTrue(texts(list).containsAll(Arrays.asList("绿茶500ml", "矿泉水550ml", "苏打饼干200g")));
    }

    /** 客户档案 from the All tab: 西城超市 searched and opened for editing. */
    private com.calnoren.saas.ui.ViewCustomerActivity editWestCityShop() throws Exception {
        MainActivity main = main();
        com.calnoren.saas.ui.CustomerFilesActivity files = TestApp.open(com.calnoren.saas.ui.CustomerFilesActivity.class,
                tile(main, AllRights.RightId.DOCUMENT_02));
        ((EditText) files.findViewById(R.id.tv_customer)).setText("西城");
        // The search for 西城 must put 西城超市 first, since the first row is opened with position and
        // id 0.
        TestApp.click(files.findViewById(R.id.iv_searchButton));
        ListView list = files.findViewById(R.id.listView);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The edit screen is started by the files screen and opened from that intent.
        com.calnoren.saas.ui.ViewCustomerActivity edit = TestApp.open(com.calnoren.saas.ui.ViewCustomerActivity.class, TestApp.nextStarted(files));
        // The screen is ready once its name field is filled from the loaded customer.
        TestApp.waitFor(() -> "西城超市".equals(((EditText) edit.findViewById(R.id.et_name)).getText().toString()));
        return edit;
    }

    @Test
    public void levelPickerSetsTheGradeOfAnEditedCustomer() throws Exception {
        // A levels collection with two grades is added to the server data before login; the JSON
        // is parsed leniently, so keys need no quotes.
        TestApp.serve(db -> db.add("levels", com.google.gson.JsonParser.parseString("[{id:61,name:'A级',description:'大客户'},{id:62,name:'B级'}]")));
        com.calnoren.saas.ui.ViewCustomerActivity edit = editWestCityShop();
        // The level picker is shown as a dialog with its own list.
        TestApp.click(edit.findViewById(R.id.ll_select_level));
        ListView levels = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        TestApp.waitFor(() -> texts(levels).containsAll(Arrays.asList("A级", "B级")));
        pick(levels, "A级");
        assertEquals("A级", ((TextView) edit.findViewById(R.id.tv_select_level)).getText().toString());
        // One simulated second lets posted work run; the real sleep after it keeps the save's tap
        // guard from dropping the click.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Thread.sleep(600); // the save ignores a tap within 500 ms of the last one
        TestApp.click(edit.findViewById(R.id.navbar_right_btn));
        // The server's customer 22 must hold a consumerGrade object whose id is 61, the A级 row;
        // the lambda returns false until the grade is there with an id.
        TestApp.waitFor(() -> {
            for (JsonElement e : TestApp.server.data().getAsJsonArray("customers")) {
                JsonObject c = e.getAsJsonObject();
                if (c.get("id").getAsLong() == 22 && c.has("consumerGrade") && c.getAsJsonObject("consumerGrade").has("id")) {
                    return c.getAsJsonObject("consumerGrade").get("id").getAsLong() == 61;
                }
            }
            return false;
        });
    }

    @Test
    public void turningACustomerOffFirstTellsOfItsDebtAndOpenOrders() throws Exception {
        TestApp.serve(db -> {
            // For customer 22: a bill of type 0 with 50 total and 20 paid leaves 50 - 20 = 30
            // owed, and one bill of type 2 is the open order; the message below holds both
            // numbers.
            db.getAsJsonArray("bills").add(json("{id:961,type:0,billNo:'XS20260961',consumerId:22,totalAmount:50,nowPaidAmount:20,workTime:'2026-01-05 09:00:00'}"));
            db.getAsJsonArray("bills").add(json("{id:962,type:2,billNo:'XD20260962',consumerId:22,totalAmount:45,workTime:'2026-01-05 09:00:00'}"));
        });
        com.calnoren.saas.ui.ViewCustomerActivity edit = editWestCityShop();
        android.widget.CompoundButton state = edit.findViewById(R.id.switch_state);
        // The latest dialog before the tap is kept so the wait can tell when a new one is shown.
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        TestApp.click(state);
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() != before);
        AlertDialog tip = (AlertDialog) ShadowDialog.getLatestDialog();
        // The message names the customer, the 30 owed and the one open order, and asks before
        // turning it off.
        assertEquals("客户【西城超市】还有欠款30元、1张未签收的订单, 确定停用吗?", ((TextView) tip.findViewById(android.R.id.message)).getText().toString());
        // 取消: the customer stays on
        TestApp.click(tip.getButton(DialogInterface.BUTTON_NEGATIVE));
        // Cancelling leaves the switch checked.
        assertTrue(state.isChecked());
    }

    /**
     * 东街便利店 has pre-ordered 5 boxes of 矿泉水 at 30 (an uploaded pre-order bill), a Bluetooth printer is set up; a sale
     * bill at 总仓 takes these boxes of it through the catalog's pre-ordered goods page and the add-goods dialog.
     */
    private ActivityController<SaleBillActivity> preOrderedLine(String boxes) {
        ActivityController<SaleBillActivity> screen = preOrderedDialog();
        android.app.Dialog add = ShadowDialog.getLatestDialog();
        // and the price (without it the line is saved with none)
        TestApp.waitFor(() -> ((TextView) add.findViewById(R.id.et_max_price)).getText().length() > 0);
        ((EditText) add.findViewById(R.id.et_max_num)).setText(boxes);
        // Submitting the dialog adds the line to the bill; the controller is returned so callers
        // can pause and resume the bill screen.
        TestApp.click(add.findViewById(R.id.b_submit));
        return screen;
    }

    /** As above, up to the add-goods dialog that the pre-ordered line opens, once it shows the stock. */
    private ActivityController<SaleBillActivity> preOrderedDialog() {
        MainActivity main = main();
        // A type 7 bill for customer 21 at warehouse 1: 5 boxes of goods 11, 24 bottles per box,
        // at 30 a box, 5 × 30 = 150 in all.
        assertTrue(HttpUtils.postsync(Api.ACTION.ADDPREORDERBILL, null, null, false, json("{type:7,consumerId:21,consumerName:'东街便利店',"
                + "totalAmount:150,warehouseId:1,details:[{goodsId:11,goodsName:'矿泉水550ml',quantity:5,currUnitFactor:24,realPrice:30,subAmount:150}]}")).isResult());
        // Bluetooth is granted, switched on, given a named remote device, and that device's
        // address stored as the print address; with auto-print turned on, a saved bill then starts
        // the print screen.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55")).setName("T12 BT Printer");
        SharedPreferenceUtil.getSharedPreferences().edit().putString("print_bluetooth_address", "00:11:22:33:44:55").commit();
        com.calnoren.saas.commons.AppCache.setDisableAutoPrint(false);
        // The controller is kept so callers can pause and resume the bill screen.
        ActivityController<SaleBillActivity> screen = Robolectric.buildActivity(SaleBillActivity.class, tile(main, AllRights.RightId.BILL_02)).setup();
        SaleBillActivity bill = screen.get();
        TestApp.click(bill.findViewById(R.id.ll_sele_coustom));
        Intent toCustomers = TestApp.nextStarted(bill);
        SelectCustomerActivity customers = TestApp.open(SelectCustomerActivity.class, toCustomers);
        ListView list = customers.findViewById(R.id.listView);
        TestApp.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        // 东街便利店 is picked and the result delivered to the bill by hand.
        pick(list, "东街便利店");
        shadowOf(bill).receiveResult(toCustomers, shadowOf(customers).getResultCode(), shadowOf(customers).getResultIntent());
        // Warehouse 总仓 is picked from the dialog's list.
        TestApp.click(bill.findViewById(R.id.ll_selectck));
        pick(ShadowDialog.getLatestDialog().findViewById(R.id.stroelistView), "总仓");
        // The bill screen loads the customer's pre-order stock after the customer and warehouse
        // are set; the catalog is opened only once its private preOrderStockListForBigConsumer
        // field is filled.
        TestApp.waitFor(() -> ReflectionHelpers.getField(bill, "preOrderStockListForBigConsumer") != null);
        // the catalog, then its pre-ordered goods page: the line is ticked and handed back
        TestApp.click(bill.findViewById(R.id.b_add_goods));
        // A one-slot array lets the wait's lambda keep the intent it found, since the catalog may
        // start after a delay.
        Intent[] open = new Intent[1];
        TestApp.waitFor(() -> (open[0] = TestApp.nextStarted(bill)) != null);
        com.calnoren.saas.ui.SelectGoodsActivity select = TestApp.open(com.calnoren.saas.ui.SelectGoodsActivity.class, open[0]);
        // The pre-ordered goods page is a fragment tagged with its class name.
        TestApp.click(select.findViewById(R.id.layout_dinghuo));
        View page = select.getSupportFragmentManager().findFragmentByTag(com.calnoren.saas.ui.OrderGoodsFragment.class.getName()).getView();
        ListView ordered = page.findViewById(R.id.listView);
        TestApp.waitFor(() -> ordered.getAdapter().getCount() == 1);
        // 5箱 is the whole pre-order, nothing taken yet.
        assertEquals("5箱", ((TextView) ordered.getAdapter().getView(0, null, ordered).findViewById(R.id.tv_no)).getText().toString());
        // The row is ticked by an item click, the page's add button sets the catalog's result, and
        // that result is delivered to the bill by hand.
        ordered.performItemClick(ordered.getAdapter().getView(0, null, ordered), 0, 0);
        TestApp.click(page.findViewById(R.id.b_add_goods));
        shadowOf(bill).receiveResult(open[0], shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        ShadowLooper.idleMainLooper();
        // the add-goods dialog of the sale bill: the boxes
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.et_max_num) != null);
        android.app.Dialog add = ShadowDialog.getLatestDialog();
        // the stock comes from the server after the dialog opens (more than it is refused)
        TestApp.waitFor(() -> ((TextView) add.findViewById(R.id.tv_real_stock_num)).getText().length() > 0);
        return screen;
    }

    @Test
    public void preOrderedGoodsComeIntoTheSaleBillThroughTheAddGoodsDialog() throws Exception {
        // 2 of the 5 pre-ordered boxes.
        SaleBillActivity bill = preOrderedLine("2").get();
        // the line reopened and changed to 6 boxes: past the 5 left on the pre-order, refused
        ListView lines = bill.findViewById(R.id.listView);
        // Position 1 is the first line, below the header row at 0.
        lines.performItemClick(lines.getAdapter().getView(1, null, lines), 1, 1);
        android.app.Dialog modify = ShadowDialog.getLatestDialog();
        TestApp.lineDialogReady(modify);
        ((EditText) modify.findViewById(R.id.et_dia_num)).setText("6");
        // 6 is more than the 5 boxes on the pre-order, so the change is refused with a toast.
        TestApp.click(modify.findViewById(R.id.b_submit));
        assertEquals("超出预订库存", toast());
        // The refused dialog is dismissed by hand, and saved() is given it so the confirm dialog
        // can be told from it.
        modify.dismiss();
        JsonObject sale = saved(bill, modify), line = sale.getAsJsonArray("details").get(0).getAsJsonObject();
        // 2 boxes at 30 each: a total of 60, unchanged by the refused 6.
        assertEquals(Arrays.asList(11L, 2.0, 30.0, 60.0), Arrays.asList(line.get("goodsId").getAsLong(), line.get("quantity").getAsDouble(),
                line.get("realPrice").getAsDouble(), sale.get("totalAmount").getAsDouble()));
        // printed with what is left on the pre-order (3 boxes, shown as 3箱), and the stock of 总仓 is 2 boxes less
        Intent[] print = new Intent[1];
        // The print screen is started with the pre-order's goods as JSON once the bill is saved.
        TestApp.waitFor(() -> (print[0] = TestApp.nextStarted(bill)) != null && print[0].hasExtra("orderGoodsJson"));
        // 5 pre-ordered - 2 sold = 3 boxes, 3 × 24 = 72 bottles left, displayed as 3箱.
        assertEquals(72.0, new org.json.JSONArray(print[0].getStringExtra("orderGoodsJson")).getJSONObject(0).getDouble("leftQuantity"), 0);
        assertEquals("3箱", new org.json.JSONArray(print[0].getStringExtra("orderGoodsJson")).getJSONObject(0).getString("displayLeftQuantity"));
        java.util.Map<String, String> at = new java.util.TreeMap<>();
        at.put("goodsId", "11");
        at.put("warehouseId", "1");
        // The stock is read through the app's own stock query, keyed by goods id 11; 2 boxes × 24
        // = 48 bottles less at warehouse 1.
        assertEquals(480 - 48, ((org.json.JSONObject) HttpUtils.postsync(Api.ACTION.GET_STOCKMES, at, null, false, null).getRetData()).getJSONObject("11").getDouble("quantity"), 0);
        // The pre-order is the first bill at the server, and the sold line points at its detail
        // line's id.
        JsonObject pre = TestApp.server.data().getAsJsonArray("bills").get(0).getAsJsonObject();
        assertEquals(pre.getAsJsonArray("details").get(0).getAsJsonObject().get("id").getAsLong(), line.get("preOrderBillDetailId").getAsLong());
    }

    @Test
    public void aPreOrderedGoodsInTwoTastesTakesItsBoxesTasteByTasteInTheAddGoodsDialog() throws Exception {
        // 矿泉水 comes in two tastes: the dialog builds a row for each (it threw on the rows' missing date and stock views)
        TestApp.serve(db -> TestApp.tastes(db, db.getAsJsonArray("goods").get(0).getAsJsonObject()));
        // The same path as preOrderedLine, stopping at the add dialog once it shows the stock.
        preOrderedDialog();
        android.app.Dialog add = ShadowDialog.getLatestDialog();
        // The taste dialog opens from the add dialog's spec field, one row per taste.
        TestApp.click(add.findViewById(R.id.tv_selectSpec));
        android.app.Dialog tastes = ShadowDialog.getLatestDialog();
        android.widget.LinearLayout rows = tastes.findViewById(R.id.ll_specif);
        assertEquals(2, rows.getChildCount());
        for (int i = 0; i < 2; i++) {
            ((EditText) rows.getChildAt(i).findViewById(R.id.et_pkgNum)).setText("1");
        }
        // Each taste row holds 1 box; the dialog's submit sums them, so 2 appears in the add
        // dialog's boxes field.
        TestApp.click(tastes.findViewById(R.id.b_submit));
        TestApp.waitFor(() -> "2".equals(((TextView) add.findViewById(R.id.et_max_num)).getText().toString()));
    }

    @Test
    public void theTasteDialogOpenedWithoutAUnitClosesOnceItSendsTheTastes() throws Exception {
        TestApp.serve(db -> TestApp.tastes(db, db.getAsJsonArray("goods").get(0).getAsJsonObject()));
        List<Object> sent = new ArrayList<>();
        // Called straight on the helper with goods 11 and warehouse "1"; each message the helper
        // sends lands in sent.
        com.calnoren.saas.service.GoodsTasteHelper.getInstance(main()).showGoodsTasteAddDialog(11L, "1",
                new com.calnoren.saas.commons.CommonHandler() {
                    @Override
                    public void handleMessage(android.os.Message msg) {
                        sent.add(msg.obj);
                    }
                }, null, -1);
        android.app.Dialog tastes = ShadowDialog.getLatestDialog();
        android.widget.LinearLayout rows = tastes.findViewById(R.id.ll_specif);
        ((EditText) rows.getChildAt(0).findViewById(R.id.et_pkgNum)).setText("1");
        TestApp.click(tastes.findViewById(R.id.b_submit));
        // Exactly one message is sent for one submit.
        TestApp.waitFor(() -> sent.size() == 1);
        // closed: no second tap can send the same tastes again
        assertTrue(!tastes.isShowing());
    }

    @Test
    public void theTasteDialogWorksWithoutAWarehouse() throws Exception {
        // no warehouse chosen (an empty id): each row loads its stock, and the tastes are sent (both threw on the empty id)
        TestApp.serve(db -> TestApp.tastes(db, db.getAsJsonArray("goods").get(0).getAsJsonObject()));
        // Same call as the test above, but with an empty warehouse id.
        List<Object> sent = new ArrayList<>();
        com.calnoren.saas.service.GoodsTasteHelper.getInstance(main()).showGoodsTasteAddDialog(11L, "",
                new com.calnoren.saas.commons.CommonHandler() {
                    @Override
                    public void handleMessage(android.os.Message msg) {
                        sent.add(msg.obj);
                    }
                }, null, -1);
        android.app.Dialog tastes = ShadowDialog.getLatestDialog();
        android.widget.LinearLayout rows = tastes.findViewById(R.id.ll_specif);
        // The second row's stock field fills, which needs its stock load to finish with the empty
        // id.
        TestApp.waitFor(() -> ((TextView) rows.getChildAt(1).findViewById(R.id.tv_real_stock_num)).getText().length() > 0);
        ((EditText) rows.getChildAt(0).findViewById(R.id.et_pkgNum)).setText("1");
        TestApp.click(tastes.findViewById(R.id.b_submit));
        // One message shows the tastes were sent.
        TestApp.waitFor(() -> sent.size() == 1);
    }

    @Test
    public void theTasteChangeDialogShowsAStoredHalfBoxAsHalfABox() throws Exception {
        // 36 bottles of 柠檬味 stored, 24 to the box: 1.5 boxes (it showed 1, and saving again lost 12 bottles)
        TestApp.serve(db -> TestApp.tastes(db, db.getAsJsonArray("goods").get(0).getAsJsonObject()));
        // The stored taste has id 14 and 36 as its original number: 36 ÷ 24 = 1.5 boxes.
        com.calnoren.saas.pojo.GoodsTasteDetail stored = new com.calnoren.saas.pojo.GoodsTasteDetail();
        stored.setId(14L);
        stored.setOrigNum(36.0);
        // The change dialog gets goods 11, unit P82, the one stored taste and warehouse "1".
        com.calnoren.saas.service.GoodsTasteHelper.getInstance(main()).showGoodsTasteModDialog(11L, "P82",
                new ArrayList<>(Collections.singletonList(stored)), "1", new com.calnoren.saas.commons.CommonHandler(), -1, null, -1);
        android.widget.LinearLayout rows = ShadowDialog.getLatestDialog().findViewById(R.id.ll_specif);
        // The box field of the first row shows 1.5.
        assertEquals("1.5", ((EditText) rows.getChildAt(0).findViewById(R.id.et_pkgNum)).getText().toString());
    }

    @Test
    public void aRefusedTasteChangeLeavesTheStoredTastesAsTheyWere() throws Exception {
        // 1 box of 柠檬味 stored; 2 boxes entered, refused by the checker, and the user backs out
        TestApp.serve(db -> TestApp.tastes(db, db.getAsJsonArray("goods").get(0).getAsJsonObject()));
        // One stored box: 24 bottles.
        com.calnoren.saas.pojo.GoodsTasteDetail stored = new com.calnoren.saas.pojo.GoodsTasteDetail();
        stored.setId(14L);
        stored.setOrigNum(24.0);
        List<com.calnoren.saas.pojo.GoodsTasteDetail> list = new ArrayList<>(Collections.singletonList(stored));
        // The checker lambda returns false, which refuses every result.
        com.calnoren.saas.service.GoodsTasteHelper.getInstance(main()).showGoodsTasteModDialog(11L, "P82", list, "1",
                new com.calnoren.saas.commons.CommonHandler(), result -> false, null, -1, null, -1);
        android.app.Dialog tastes = ShadowDialog.getLatestDialog();
        android.widget.LinearLayout rows = tastes.findViewById(R.id.ll_specif);
        ((EditText) rows.getChildAt(0).findViewById(R.id.et_pkgNum)).setText("2");
        // The submit is refused, and the back button then leaves the dialog without sending
        // anything.
        TestApp.click(tastes.findViewById(R.id.b_submit));
        TestApp.click(tastes.findViewById(R.id.navbar_back_btn));
        // no result was sent: the stored box stays (it was overwritten with the refused 2)
        assertEquals(Collections.singletonList(stored), list);
    }

    @Test
    public void eachSwitchOfThePrintScreenChangesTheTicket() throws Exception {
        // 绿茶 comes in two tastes; the company prints 多规格 and offers 打印成一张小票
        TestApp.serve(db -> {
            // The company flag and printInfo turn on the print screen's multi-spec and one-ticket
            // switches; goods 1 in the server list gets the two tastes.
            db.getAsJsonObject("company").addProperty("calStockPrintParent", 1);
            db.add("printInfo", com.google.gson.JsonParser.parseString("{printOneTicket:1}"));
            TestApp.tastes(db, db.getAsJsonArray("goods").get(1).getAsJsonObject());
        });
        // 1 box of the pre-ordered 矿泉水 sold, and 绿茶 taken back: a box of each taste
        ActivityController<SaleBillActivity> screen = preOrderedLine("1");
        // 1 box of the pre-ordered water is sold first.
        SaleBillActivity bill = screen.get();
        ((EditText) bill.findViewById(R.id.et_goods_search)).setText("绿茶");
        // With 绿茶 typed in the search field the add button opens AddGoodsActivity, not the
        // catalog.
        TestApp.click(bill.findViewById(R.id.b_add_goods));
        Intent[] open = new Intent[1];
        TestApp.waitFor(() -> (open[0] = TestApp.nextStarted(bill)) != null);
        com.calnoren.saas.ui.AddGoodsActivity add = TestApp.open(com.calnoren.saas.ui.AddGoodsActivity.class, open[0]);
        RecyclerView rows = add.findViewById(R.id.lv_add_goods);
        // Exactly one goods row, with its price filled.
        TestApp.waitFor(() -> rows.getChildCount() == 1 && ((TextView) rows.getChildAt(0).findViewById(R.id.et_max_price)).length() > 0);
        // layout_change_billtype switches the row to the returned kind; the ticket later shows
        // each taste as -1.0箱.
        TestApp.click(rows.getChildAt(0).findViewById(R.id.layout_change_billtype));
        TestApp.click(rows.getChildAt(0).findViewById(R.id.tv_selectSpec));
        View tastes = add.getSupportFragmentManager().findFragmentByTag("AddGoodsSpecifDialog").getView();
        RecyclerView tasteRows = tastes.findViewById(R.id.lv_add_goods_specif);
        TestApp.waitFor(() -> tasteRows.getChildCount() == 2);
        // Each box field is asserted to take focus before its text is set, and the looper idled
        // after each, before the next row.
        for (int i = 0; i < 2; i++) {
            EditText boxes = tasteRows.getChildAt(i).findViewById(R.id.et_pkgNum);
            assertTrue(boxes.requestFocus());
            boxes.setText("1");
            ShadowLooper.idleMainLooper();
        }
        TestApp.click(tastes.findViewById(R.id.b_submit));
        TestApp.click(add.findViewById(R.id.b_submit));
        // The add screen finishes after its submit.
        assertTrue(add.isFinishing());
        // The bill screen is paused and resumed, as when the add screen closes over it, before it
        // is saved.
        screen.pause().resume();
        // saved() is given the latest dialog as the one to look past.
        saved(bill, ShadowDialog.getLatestDialog());
        Intent[] started = new Intent[1];
        TestApp.waitFor(() -> (started[0] = TestApp.nextStarted(bill)) != null && started[0].hasExtra("orderGoodsJson"));
        com.calnoren.saas.ui.PrintActivity print = TestApp.open(com.calnoren.saas.ui.PrintActivity.class, started[0]);
        // The send button is enabled once the print screen is ready; the method reference is the
        // wait's condition.
        TestApp.waitFor(print.findViewById(R.id.btnSend)::isEnabled);
        // each switch on and off, the ticket printed
        String on = ticket(print, R.id.ckPrintDHHT, true), off = ticket(print, R.id.ckPrintDHHT, false);
        // With the pre-order switch on, the left-over block starts with the water's line; off, it
        // is gone.
        assertTrue(on, on.contains("订货剩余：\n矿泉水550ml  ") && !off.contains("订货剩余"));
        // The barcode switch adds a barcode command with the goods' code to the ticket.
        on = ticket(print, R.id.ckPrintBarcodePic, true);
        off = ticket(print, R.id.ckPrintBarcodePic, false);
        assertTrue(on, on.contains("\u001dk") && on.contains("{B6900000000011") && !off.contains("\u001dk"));
        // The multi-spec switch lists each taste of the returned tea.
        on = ticket(print, R.id.switch_print_mulit_prod, true);
        off = ticket(print, R.id.switch_print_mulit_prod, false);
        assertTrue(on, on.contains("柠檬味 -1.0箱") && on.contains("蜂蜜味 -1.0箱") && !off.contains("柠檬味"));
        // one ticket: the sale and the return under one head; else a ticket each
        on = ticket(print, R.id.switch_print_one_ticket, true);
        off = ticket(print, R.id.switch_print_one_ticket, false);
        // split gives one more piece than there are matches: 2 pieces mean one bill-number head, 3
        // mean two.
        assertEquals(on, 2, on.split("单据编号：").length);
        assertEquals(off, 3, off.split("单据编号：").length);
        // Printed apart, the water sale comes before the second head and the tea return after it.
        assertTrue(off, off.indexOf("矿泉水550ml") < off.lastIndexOf("单据编号：") && off.lastIndexOf("单据编号：") < off.indexOf("绿茶500ml"));
    }

    /** This switch of the print screen (shown) set as the user does, 发送 tapped; the ticket that reached the printer. */
    private static String ticket(com.calnoren.saas.ui.PrintActivity print, int id, boolean on) {
        android.widget.Switch s = print.findViewById(id);
        // A hidden switch fails the test here, so each switch checked must be on screen.
        assertTrue(s.isShown());
        if (s.isChecked() != on) {
            s.performClick(); // a tap toggles it (only the barcode switches listen to clicks)
            ShadowLooper.idleMainLooper();
        }
        // The socket is read from the print screen's private mService.mSocket, and its shadow's
        // output sink gives back every byte written to the printer.
        java.io.InputStream sink = shadowOf((android.bluetooth.BluetoothSocket) ReflectionHelpers.getField(
                ReflectionHelpers.getField(print, "mService"), "mSocket")).getOutputStreamSink();
        java.io.ByteArrayOutputStream printed = new java.io.ByteArrayOutputStream();
        // A one-slot array lets the listener's lambda flag the end of the copy.
        boolean[] done = {false};
        print.setOnPrintFinishedListener(() -> done[0] = true);
        TestApp.click(print.findViewById(R.id.btnSend));
        // the printer's socket read as it fills, until the copy is done and all of it has come
        TestApp.waitFor(() -> {
            // Bytes are read one at a time while any are waiting, on each poll.
            try {
                while (sink.available() > 0) {
                    printed.write(sink.read());
                }
                // Done needs the finished callback, canPrint true again and nothing left unread;
                // an IOException fails the test.
                return done[0] && ReflectionHelpers.<Boolean>getField(print, "canPrint") && sink.available() == 0;
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        });
        // The bytes are decoded as GBK, so the Chinese texts can be searched in the returned
        // ticket.
        return new String(printed.toByteArray(), java.nio.charset.Charset.forName("GBK"));
    }

    /** A sale bill for 东街便利店 at 总仓, its catalog's gift page showing these texts, and its first gift line ticked and handed back. */
    private SaleBillActivity giftPicked(List<String> shown) {
        MainActivity main = main();
        SaleBillActivity bill = Robolectric.buildActivity(SaleBillActivity.class, tile(main, AllRights.RightId.BILL_02)).setup().get();
        TestApp.click(bill.findViewById(R.id.ll_sele_coustom));
        Intent toCustomers = TestApp.nextStarted(bill);
        SelectCustomerActivity customers = TestApp.open(SelectCustomerActivity.class, toCustomers);
        ListView list = customers.findViewById(R.id.listView);
        TestApp.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        pick(list, "东街便利店");
        shadowOf(bill).receiveResult(toCustomers, shadowOf(customers).getResultCode(), shadowOf(customers).getResultIntent());
        TestApp.click(bill.findViewById(R.id.ll_selectck));
        pick(ShadowDialog.getLatestDialog().findViewById(R.id.stroelistView), "总仓");
        // The bill's existPresentGoods flag turns true once gifts are known for the customer and
        // warehouse; the catalog is opened only then.
        TestApp.waitFor(() -> (boolean) ReflectionHelpers.getField(bill, "existPresentGoods"));
        TestApp.click(bill.findViewById(R.id.b_add_goods));
        Intent[] open = new Intent[1];
        TestApp.waitFor(() -> (open[0] = TestApp.nextStarted(bill)) != null);
        com.calnoren.saas.ui.SelectGoodsActivity select = TestApp.open(com.calnoren.saas.ui.SelectGoodsActivity.class, open[0]);
        // The gift page is a fragment tagged with its class name.
        TestApp.click(select.findViewById(R.id.layout_zeng));
        View page = select.getSupportFragmentManager().findFragmentByTag(com.calnoren.saas.ui.PresentGoodsFragment.class.getName()).getView();
        ListView gifts = page.findViewById(R.id.listView);
        // Exactly one gift row must show, whose texts include all the expected ones.
        TestApp.waitFor(() -> gifts.getAdapter().getCount() == 1);
        assertTrue(texts(gifts).toString(), texts(gifts).containsAll(shown));
        // The first child of the row's llContainer is its first gift line; clicking it ticks that
        // line.
        TestApp.click(((ViewGroup) gifts.getAdapter().getView(0, null, gifts).findViewById(R.id.llContainer)).getChildAt(0));
        TestApp.click(page.findViewById(R.id.b_submit));
        // The catalog's result goes to the bill by hand, and idling lets the bill open its add
        // dialog.
        shadowOf(bill).receiveResult(open[0], shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        ShadowLooper.idleMainLooper();
        return bill;
    }

    /** The bill saved and confirmed after the add dialog: the sale bill the stand-in stored. */
    private static JsonObject saved(SaleBillActivity bill, android.app.Dialog add) throws Exception {
        // The sleep is real time, since the save's guard is on the clock.
        Thread.sleep(600); // the save ignores a tap within 500 ms of the last one
        TestApp.click(bill.findViewById(R.id.navbar_right_btn));
        // The save shows a confirm dialog; it must be newer than the given dialog and be showing.
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() != add && ShadowDialog.getLatestDialog().isShowing());
        android.app.Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirm is either an AlertDialog with a positive button or a custom dialog with
        // action_confirm_txt.
        TestApp.click(confirm instanceof AlertDialog ? ((AlertDialog) confirm).getButton(AlertDialog.BUTTON_POSITIVE)
                : confirm.findViewById(R.id.action_confirm_txt));
        JsonObject[] sale = new JsonObject[1];
        TestApp.waitFor(() -> {
            for (JsonElement e : TestApp.server.data().getAsJsonArray("bills")) {
                // JsonPrimitive.equals with a missing billType (null) is false, so bills without
                // one are skipped; the last XS bill in the list is kept.
                sale[0] = new com.google.gson.JsonPrimitive("XS").equals(e.getAsJsonObject().get("billType")) ? e.getAsJsonObject() : sale[0];
            }
            return sale[0] != null;
        });
        return sale[0];
    }

    @Test
    public void promotionGiftComesIntoTheSaleBillThroughThePromotionDialog() throws Exception {
        // 买一箱矿泉水送两瓶绿茶, in force today
        TestApp.serve(db -> db.add("promotions", com.google.gson.JsonParser.parseString("[{id:501,name:'买水送茶',promotionNo:'CX001',startDate:'"
                + daysAgo(1) + "',endDate:'" + daysAgo(-1) + "',goodsList:[{id:511,goodsId:11,currUnitId:'P82',quantity:1,salePrice:36}],"
                + "goodsPresent:[{id:521,goodsId:12,currUnitId:'B81',quantity:2}]}]")));
        // The promotion's dates run from daysAgo(1) to daysAgo(-1), yesterday to tomorrow, so
        // today falls inside.
        SaleBillActivity bill = giftPicked(Arrays.asList("买水送茶", "矿泉水550ml", "1箱", "绿茶500ml", "2瓶"));
        // the promotion dialog: one group, submitted once both lines show the stock the stand-in answered
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.et_group_num) != null);
        // The promotion dialog is the latest one once it holds the group count field.
        android.app.Dialog add = ShadowDialog.getLatestDialog();
        ViewGroup rows = add.findViewById(R.id.ll_container);
        // Both rows must show a stock that is neither empty nor 0 before the group count is
        // entered.
        TestApp.waitFor(() -> rows.getChildCount() == 2 && !Arrays.asList("", "0").contains(((TextView) rows.getChildAt(0).findViewById(R.id.tv_storenum)).getText().toString())
                && !Arrays.asList("", "0").contains(((TextView) rows.getChildAt(1).findViewById(R.id.tv_storenum)).getText().toString()));
        ((EditText) add.findViewById(R.id.et_group_num)).setText("1");
        // One group: 1 of goods 11 bought and 2 of goods 12 free.
        TestApp.click(add.findViewById(R.id.b_submit));
        JsonObject sale = saved(bill, add);
        // the box bought at the promotion's price, and the two free bottles as the promotion's gift
        JsonObject bought = sale.getAsJsonArray("details").get(0).getAsJsonObject();
        // The bought line: goods 11, 1 unit at the promotion's 36.
        assertEquals(Arrays.asList(11L, 1.0, 36.0), Arrays.asList(bought.get("goodsId").getAsLong(), bought.get("quantity").getAsDouble(), bought.get("realPrice").getAsDouble()));
        JsonObject gift = sale.getAsJsonArray("details").get(1).getAsJsonObject();
        // The gift: goods 12, 2 in currUnitId B81, at price 0.
        assertEquals(Arrays.asList(12L, 2.0, "B81", 0.0), Arrays.asList(gift.get("goodsId").getAsLong(), gift.get("quantity").getAsDouble(),
                gift.get("currUnitId").getAsString(), gift.get("realPrice").getAsDouble()));
        JsonObject promotion = gift.getAsJsonObject("salePromotionDetail");
        assertEquals(Arrays.asList(1, 501L, 521L), Arrays.asList(promotion.get("isPresent").getAsInt(), promotion.get("promotionId").getAsLong(),
                promotion.get("presentGoodsId").getAsLong()));
    }

    @Test
    public void aLoneDotTypedAsThePromotionsGroupCountCountsAsNoGroupYet() throws Exception {
        TestApp.serve(db -> db.add("promotions", com.google.gson.JsonParser.parseString("[{id:501,name:'买水送茶',promotionNo:'CX001',startDate:'"
                + daysAgo(1) + "',endDate:'" + daysAgo(-1) + "',goodsList:[{id:511,goodsId:11,currUnitId:'P82',quantity:1,salePrice:36}],"
                + "goodsPresent:[{id:521,goodsId:12,currUnitId:'B81',quantity:2}]}]")));
        giftPicked(Arrays.asList("买水送茶", "矿泉水550ml", "1箱", "绿茶500ml", "2瓶"));
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.et_group_num) != null);
        android.app.Dialog add = ShadowDialog.getLatestDialog();
        ViewGroup rows = add.findViewById(R.id.ll_container);
        // Two rows: the bought goods and the gift.
        TestApp.waitFor(() -> rows.getChildCount() == 2);
        // the dot key hit by mistake as the group count counts as no group yet; corrected to 2 groups
        EditText groups = add.findViewById(R.id.et_group_num);
        // With only a dot the first row shows 0; with 2 groups the rows show 1 × 2 = 2 and 2 × 2 =
        // 4.
        groups.setText(".");
        assertEquals("0", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_quantity)).getText().toString());
        groups.setText("2");
        assertEquals("2", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_quantity)).getText().toString());
        assertEquals("4", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_quantity)).getText().toString());
    }

    @Test
    public void costContractGoodsComeIntoTheSaleBillFromTheGiftPage() throws Exception {
        // 东街便利店's approved display-fee contract pays 10 bags of biscuits; one not yet approved is not offered
        TestApp.serve(db -> {
            // Type 8 bills for customer 21: FH001 approved (approveFlag 1) with 10 of goods 13,
            // FH002 not approved (0); giftPicked expects exactly one gift row, so only the first
            // is offered.
            db.getAsJsonArray("bills").add(json("{id:801,type:8,billNo:'FH001',consumerId:21,approveFlag:1,costTypeName:'陈列费',year:'2026',"
                    + "details:[{id:811,goodsId:13,currUnitId:'B83',quantity:10}]}"));
            db.getAsJsonArray("bills").add(json("{id:802,type:8,billNo:'FH002',consumerId:21,approveFlag:0,costTypeName:'堆头费',year:'2026',"
                    + "details:[{id:812,goodsId:12,currUnitId:'B81',quantity:5}]}"));
        });
        SaleBillActivity bill = giftPicked(Arrays.asList("陈列费", "苏打饼干200g", "10袋"));
        // The contract's add dialog is the latest one once it holds the quantity field.
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.et_goodquantity) != null);
        android.app.Dialog add = ShadowDialog.getLatestDialog();
        // once the stand-in's stock has come: more than the contract has left is refused; 3 bags come in free, booked against the contract's line
        TestApp.waitFor(() -> ((TextView) add.findViewById(R.id.tv_stockLeft)).getText().length() > 0);
        // 11 is over the 10 the contract has left, so the dialog stays open; 3 is accepted and
        // closes it.
        for (String bags : new String[]{"11", "3"}) {
            ((EditText) add.findViewById(R.id.et_goodquantity)).setText(bags);
            TestApp.click(add.findViewById(R.id.bt_submit));
            assertEquals(bags.equals("11"), add.isShowing());
        }
        JsonObject line = saved(bill, add).getAsJsonArray("details").get(0).getAsJsonObject();
        // 3 bags of goods 13 at price 0.
        assertEquals(Arrays.asList(13L, 3.0, 0.0), Arrays.asList(line.get("goodsId").getAsLong(), line.get("quantity").getAsDouble(), line.get("realPrice").getAsDouble()));
        JsonObject contract = line.getAsJsonObject("salePromotionDetail");
        assertEquals(Arrays.asList(1, 801L, 811L), Arrays.asList(contract.get("isCostcontract").getAsInt(), contract.get("costcontractId").getAsLong(),
                contract.get("costcontractDetailId").getAsLong()));
    }

    @Test
    public void queryDialogNarrowsAndClearsTheStockList() {
        MainActivity main = main();
        // The stock list report opened from its tile.
        StockListActivity stock = TestApp.open(StockListActivity.class, tile(main, AllRights.RightId.REPORT_06));
        ListView list = stock.findViewById(R.id.listView);
        // Both waters and teas must be listed before the query.
        TestApp.waitFor(() -> texts(list).containsAll(Arrays.asList("矿泉水550ml", "绿茶500ml")));
        for (String query : new String[]{"", "绿茶"}) {
            TestApp.click(stock.findViewById(R.id.iv_searchButton));
            AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) ask.findViewById(R.id.et_num)).setText(query);
            // The positive button runs the query typed into et_num.
            TestApp.click(ask.getButton(DialogInterface.BUTTON_POSITIVE));
            // an empty query is refused and the dialog stays
            assertEquals(query.isEmpty(), ask.isShowing());
            // The refused dialog is closed by hand before the next round.
            if (query.isEmpty()) ask.dismiss();
        }
        // The 绿茶 query narrows the list to the tea.
        TestApp.waitFor(() -> texts(list).contains("绿茶500ml") && !texts(list).contains("矿泉水550ml"));
        TestApp.click(stock.findViewById(R.id.iv_searchButton));
        // The negative button clears the query, and the full list returns.
        TestApp.click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
        TestApp.waitFor(() -> texts(list).contains("矿泉水550ml"));
    }

    @Test
    public void reportFilterNarrowsTheCustomerRanking() {
        MainActivity main = main();
        // Two uploaded bills give the ranking one row per customer.
        upload(offlineBill("OFF-3", 21L, "东街便利店"), offlineBill("OFF-4", 22L, "西城超市"));
        ConsumerSaleamountActivity report = TestApp.open(ConsumerSaleamountActivity.class, tile(main, AllRights.RightId.REPORT_01));
        View list = report.findViewById(R.id.listView);
        TestApp.waitFor(() -> texts(list).contains("东街便利店") && texts(list).contains("西城超市"));
        // 筛选: the menu item opens the filter screen, a customer is picked there and submitted
        TestApp.click(report.findViewById(R.id.navbar_right_more));
        // The title menu is read from the report's private moreMenu field.
        TitlePopup menu = ReflectionHelpers.getField(report, "moreMenu");
        pick((ListView) menu.getContentView(), "筛选");
        Intent toFilter = TestApp.nextStarted(report);
        // The filter screen's intent is kept to deliver its result to the report.
        ReportFilterActivity filter = TestApp.open(ReportFilterActivity.class, toFilter);
        TestApp.click(filter.findViewById(R.id.report_filter_consumer));
        Intent toCustomers = TestApp.nextStarted(filter);
        SelectCustomerActivity customers = TestApp.open(SelectCustomerActivity.class, toCustomers);
        ListView rows = customers.findViewById(R.id.listView);
        TestApp.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 1);
        pick(rows, "西城超市");
        // Results go by hand from the picker to the filter, then from the filter to the report.
        shadowOf(filter).receiveResult(toCustomers, shadowOf(customers).getResultCode(), shadowOf(customers).getResultIntent());
        TestApp.click(filter.findViewById(R.id.b_submit));
        shadowOf(report).receiveResult(toFilter, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        // Only 西城超市 is left in the ranking.
        TestApp.waitFor(() -> texts(list).contains("西城超市") && !texts(list).contains("东街便利店"));
    }

    @Test
    public void aSalesmanTickedInTheReportFilterStaysTickedWhenTheListIsLaidOutAgain() {
        MainActivity main = main();
        // the filter screen with no mode shows all its rows, 送货人员 among them
        ReportFilterActivity filter = TestApp.open(ReportFilterActivity.class, new Intent(main, ReportFilterActivity.class));
        // The salesman row opens a dialog holding lv_select.
        TestApp.click(filter.findViewById(R.id.report_filter_salesman));
        TestApp.waitFor(() -> TestApp.shownDialog(R.id.lv_select) != null);
        // TestApp.shownDialog finds the showing dialog that has this list.
        ListView staff = TestApp.shownDialog(R.id.lv_select).findViewById(R.id.lv_select);
        // One laid-out row: the single salesman.
        TestApp.waitFor(() -> staff.getChildCount() == 1);
        // a tap ticks 张三, and a later layout pass draws his row again
        staff.performItemClick(staff.getChildAt(0), 0, 0);
        // Layout is requested and idled through, so the row is drawn again from the adapter; the
        // tick must come from the adapter's selected position.
        ShadowLooper.idleMainLooper();
        staff.requestLayout();
        ShadowLooper.idleMainLooper();
        com.calnoren.saas.adaptor.SalesmanAdapter adapter = (com.calnoren.saas.adaptor.SalesmanAdapter) staff.getAdapter();
        // The adapter holds position 0 and the redrawn row shows its tick.
        assertEquals(0, adapter.getSelectedPosition());
        assertEquals(View.VISIBLE, staff.getChildAt(0).findViewById(R.id.iv_selected).getVisibility());
        // a second tap on the ticked row unticks it
        staff.performItemClick(staff.getChildAt(0), 0, 0);
        // The second tap leaves no position selected: -1.
        ShadowLooper.idleMainLooper();
        assertEquals(-1, adapter.getSelectedPosition());
    }

    @Test
    public void categoryFilterListsTheCategoriesAfterOneWithoutSubcategories() throws Exception {
        // 饮料 has no subcategories, and the server leaves its children out
        TestApp.serve(db -> db.getAsJsonArray("goodsTypes").get(0).getAsJsonObject().getAsJsonArray("children").get(0).getAsJsonObject().remove("children"));
        // Login runs after the edit, so the synced goods types lack that subcategory's children
        // key.
        MainActivity main = main();
        com.calnoren.saas.ui.HotSaleGoodsActivity report = TestApp.open(com.calnoren.saas.ui.HotSaleGoodsActivity.class, tile(main, AllRights.RightId.REPORT_04));
        TestApp.click(report.findViewById(R.id.navbar_right_more));
        // The title menu is read from the report's private moreMenu field.
        TitlePopup menu = ReflectionHelpers.getField(report, "moreMenu");
        pick((ListView) menu.getContentView(), "筛选");
        ReportFilterActivity filter = TestApp.open(ReportFilterActivity.class, TestApp.nextStarted(report));
        TestApp.click(filter.findViewById(R.id.report_filter_goodcatalog));
        // The category picker is started by the filter screen.
        com.calnoren.saas.ui.BranchSelectActivity catalogs = TestApp.open(com.calnoren.saas.ui.BranchSelectActivity.class, TestApp.nextStarted(filter));
        View tree = catalogs.findViewById(R.id.ll_branch);
        // Both top categories are listed past the one without children.
        TestApp.waitFor(() -> texts(tree).containsAll(Arrays.asList("饮料", "食品")));
    }

    @Test
    public void myReportsDrawTheChosenCharts() {
        MainActivity main = main();
        // An uploaded bill gives the report a row to draw.
        upload(offlineBill("OFF-5", 22L, "西城超市"));
        ActivityController<MyChartActivity> screen = Robolectric.buildActivity(MyChartActivity.class, tile(main, AllRights.RightId.REPORT_10)).setup();
        MyChartActivity charts = screen.get();
        // No report chosen yet: the card list is empty.
        assertEquals(0, ((ListView) charts.findViewById(R.id.listView)).getAdapter().getCount());
        chooseReport(charts, AllRights.RightId.REPORT_01);
        // Pausing and resuming makes the screen read the chosen reports again.
        screen.pause().resume();
        ListView list = charts.findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        // the card on screen draws what the stand-in reports
        BarChart[] chart = new BarChart[1];
        // The chart's private mData is set only after its data arrives.
        TestApp.waitFor(() -> list.getChildCount() == 1
                && ReflectionHelpers.getField(chart[0] = list.getChildAt(0).findViewById(R.id.chart), "mData") != null);
        ChartData<?> data = ReflectionHelpers.getField(chart[0], "mData");
        // The one customer with a bill is the only x-value.
        assertEquals(Collections.singletonList("西城超市"), data.getXVals());
    }

    @Test
    public void aChartWhoseRequestFailedLoadsOnceTheServerAnswers() throws Exception {
        MainActivity main = main();
        ActivityController<MyChartActivity> screen = Robolectric.buildActivity(MyChartActivity.class, tile(main, AllRights.RightId.REPORT_10)).setup();
        MyChartActivity charts = screen.get();
        chooseReport(charts, AllRights.RightId.REPORT_01);
        // The server is stopped after the choice, so the resume's request fails and shows the
        // request-error toast.
        TestApp.stopServer();
        screen.pause().resume();
        TestApp.waitFor(() -> main.getString(R.string.msg_request_iserr).equals(toast()));
        // the server answers again: the card is drawn when the screen comes back
        TestApp.serve(db -> { });
        // A bill is uploaded so the report has a row to draw.
        upload(offlineBill("OFF-7", 22L, "西城超市"));
        // Resuming again requests the card anew.
        screen.pause().resume();
        ListView list = charts.findViewById(R.id.listView);
        TestApp.waitFor(() -> list.getChildCount() == 1
                && ReflectionHelpers.getField(list.getChildAt(0).findViewById(R.id.chart), "mData") != null);
    }

    @Test
    public void theSalesTrendCardKeepsEachDaysPointUnderItsDay() throws Exception {
        MainActivity main = main();
        // An uploaded bill gives the trend a day with an amount.
        upload(offlineBill("OFF-6", 22L, "西城超市"));
        ActivityController<MyChartActivity> screen = Robolectric.buildActivity(MyChartActivity.class, tile(main, AllRights.RightId.REPORT_10)).setup();
        MyChartActivity charts = screen.get();
        chooseReport(charts, AllRights.RightId.REPORT_05);
        screen.pause().resume();
        ListView list = charts.findViewById(R.id.listView);
        TestApp.waitFor(() -> list.getChildCount() == 1
                && ReflectionHelpers.getField(list.getChildAt(0).findViewById(R.id.chart), "mData") != null);
        // the server's days, newest first, the middle one without an amount; the card is drawn from them again
        ReflectionHelpers.callInstanceMethod(com.calnoren.saas.chart.ChartServiceCache.getChartService(AllRights.RightId.REPORT_05.getId()),
                "parseRusult", ReflectionHelpers.ClassParameter.from(org.json.JSONObject.class, new org.json.JSONObject(
                        "{\"rows\":[{\"name\":\"20240103\",\"amount\":\"5\"},{\"name\":\"20240102\",\"amount\":null},{\"name\":\"20240101\",\"amount\":\"3\"}]}")));
        // The chart service cached for REPORT_05 has been handed three days through its
        // parseRusult method, newest first with the middle one empty; resuming redraws the card
        // from them.
        screen.pause().resume();
        ChartData<?>[] data = new ChartData<?>[1];
        // Waits for three x-values, one per day, including the day without an amount.
        TestApp.waitFor(() -> list.getChildCount() == 1 && (data[0] = ReflectionHelpers.getField(
                list.getChildAt(0).findViewById(R.id.chart), "mData")) != null && data[0].getXValCount() == 3);
        // Entry 1 of the first data set must sit at the x-index of the newest day in the x-values
        // list.
        assertEquals(data[0].getXVals().indexOf("20240103"), data[0].getDataSets().get(0).getEntryForIndex(1).getXIndex());
    }

    private static JsonObject json(String s) {
        // JsonParser parses leniently, which the unquoted keys and single-quoted strings used
        // throughout need; text that is not a JSON object throws.
        return com.google.gson.JsonParser.parseString(s).getAsJsonObject();
    }

    /** What the push SDK hands the manifest's receiver: kind text (a silent command), showed or clicked. */
    private static void push(Activity from, String kind, String content) {
        // The receiver is called directly with an intent carrying the push action, the app's
        // package, and the kind and custom_content extras; idling lets whatever it posts run.
        new com.calnoren.saas.mvp.message.receiver.MessageReceiver().onReceive(from.getApplication(),
                new Intent(com.tencent.android.tpush.XGPushBaseReceiver.ACTION_PUSH_MESSAGE).setPackage(from.getPackageName())
                        .putExtra("kind", kind).putExtra("custom_content", content));
        ShadowLooper.idleMainLooper();
    }

    private static String daysAgo(int days) {
        // Formatted to the second like the app's times; a negative count gives a future time, so
        // daysAgo(-1) is this time tomorrow.
        return LocalDateTime.now().minusDays(days).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    @Test
    public void lossAndStockAlertsOpenTheirDetailsWithTheServersRows() throws Exception {
        TestApp.serve(db -> {
            db.getAsJsonArray("messageCategories").add(json("{id:10,groupId:1,categoryName:'客户流失预警'}"));
            // The message's extendData carries the alert's msgid as escaped JSON inside a string.
            db.getAsJsonArray("messages").add(json("{id:601,categoryId:10,title:'客户流失预警',longTxt:'1家客户30天未下单',"
                    + "extendData:'{\"msgid\":\"rfm-9\"}',createTime:'" + daysAgo(0) + "'}"));
            // 东街便利店 last bought 40 days ago, 西城超市 3 days ago; 矿泉水 at 总仓 is under its warning level
            db.getAsJsonArray("bills").add(json("{id:1,type:0,consumerId:21,warehouseId:1,totalAmount:3,workTime:'" + daysAgo(40) + "',details:[]}"));
            // Work times 40 and 3 days back; the visit 10 days back shows as its date part.
            db.getAsJsonArray("bills").add(json("{id:2,type:0,consumerId:22,warehouseId:1,totalAmount:3,workTime:'" + daysAgo(3) + "',details:[]}"));
            db.getAsJsonArray("visits").add(json("{id:3,consumerId:21,signinTime:'" + daysAgo(10) + "'}"));
            // Warning levels on the first two stock rows.
            db.getAsJsonArray("stocks").get(0).getAsJsonObject().addProperty("warnQuantity", 500);
            db.getAsJsonArray("stocks").get(1).getAsJsonObject().addProperty("warnQuantity", 100);
        });
        MainActivity main = main();
        // Messages tab, to-do page: the loss-alert channel opens its alert list, an alert its customers
        com.calnoren.saas.mvp.home.fragment.NewMsgFragment.selectedTabIndex = 0;
        // The Messages page opens on its first tab, set through the fragment's static field before
        // the tab is shown.
        TestApp.click(main.findViewById(R.id.re_home_message));
        RecyclerView todo = main.findViewById(R.id.rv_msg_todo);
        TestApp.waitFor(() -> texts(todo).contains("客户流失预警"));
        // Each adapter position is bound into a fresh holder, and the holder whose texts show the
        // channel is clicked.
        for (int i = 0; i < todo.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder h = todo.getAdapter().createViewHolder(todo, todo.getAdapter().getItemViewType(i));
            todo.getAdapter().bindViewHolder(h, i);
            if (texts(h.itemView).contains("客户流失预警")) TestApp.click(h.itemView);
        }
        com.calnoren.saas.ui.WarningAlertActivity alerts = TestApp.open(com.calnoren.saas.ui.WarningAlertActivity.class, TestApp.nextStarted(main));
        ListView list = alerts.findViewById(R.id.listView);
        TestApp.waitFor(() -> texts(list).contains("1家客户30天未下单"));
        // the channel's messages are read now
        TestApp.waitFor(() -> TestApp.server.data().getAsJsonArray("messages").get(0).getAsJsonObject().has("readFlag"));
        // The alert row opens its customers.
        pick(list, "1家客户30天未下单");
        com.calnoren.saas.ui.RfmAlarmDetailActivity loss = TestApp.open(com.calnoren.saas.ui.RfmAlarmDetailActivity.class, TestApp.nextStarted(alerts));
        ListView customers = loss.findViewById(R.id.listView);
        TestApp.waitFor(() -> customers.getAdapter().getCount() > 1);
        List<String> shown = texts(customers);
        // substring(0, 10) keeps the yyyy-MM-dd part of the visit time; 40 is the days since the
        // last bill, and 西城超市, 3 days back, is not listed.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("东街便利店", daysAgo(10).substring(0, 10), "40")) && !shown.contains("西城超市"));
        // a tapped stock-alert notification: the goods under their warning level
        push(main, "clicked", "{\"categoryId\":8,\"title\":\"库存预警\",\"extendData\":\"{\\\"msgid\\\":\\\"m-77\\\"}\"}");
        // The clicked notification starts the stock alert's detail screen.
        Intent[] open = new Intent[1];
        TestApp.waitFor(() -> (open[0] = TestApp.nextStarted(main)) != null);
        com.calnoren.saas.ui.WarningAlertDetailActivity stock = TestApp.open(com.calnoren.saas.ui.WarningAlertDetailActivity.class, open[0]);
        ListView goods = stock.findViewById(R.id.listView);
        TestApp.waitFor(() -> goods.getAdapter().getCount() > 1);
        // The last four texts of the goods list: warehouse, goods and two quantities.
        assertEquals(Arrays.asList("总仓", "矿泉水550ml", "20箱20瓶", "20箱"), texts(goods).subList(texts(goods).size() - 4, texts(goods).size()));
        // Two rows in all.
        assertEquals(2, goods.getAdapter().getCount());
    }

    @Test
    public void pushedFixSyncCommandResyncsTheBaseData() {
        MainActivity main = main();
        long settled = System.currentTimeMillis() + 1100; // the change is stamped after the start-up sync's time
        TestApp.waitFor(() -> System.currentTimeMillis() > settled);
        // Customer 22 is renamed at the server after that second, as in the hourly test.
        JsonObject c = null;
        for (JsonElement e : TestApp.server.data().getAsJsonArray("customers")) {
            if (e.getAsJsonObject().get("id").getAsLong() == 22) c = e.getAsJsonObject();
        }
        c.addProperty("name", "西城超市总店");
        assertTrue(HttpUtils.postsync(Api.ACTION.ADDCUSTOMER, null, null, false, c).isResult());
        // an unknown command and a custom command of another tag change nothing
        push(main, "text", "{\"instruction\":\"saas_kuaixiao_unknown\",\"extendData\":\"{\\\"tag\\\":1}\"}");
        // The unknown instruction and the tag 5 command are both pushed as silent text.
        push(main, "text", "{\"instruction\":\"saas_kuaixiao_custom_instruction\",\"extendData\":\"{\\\"tag\\\":5}\"}");
        // A real second passes before the name is checked unchanged.
        long until = System.currentTimeMillis() + 1000;
        TestApp.waitFor(() -> System.currentTimeMillis() > until);
        assertEquals("西城超市", name(22));
        // tag 1: the main screen syncs the base data again
        push(main, "text", "{\"instruction\":\"saas_kuaixiao_custom_instruction\",\"extendData\":\"{\\\"tag\\\":1}\"}");
        // Only the tag 1 command brings the new name.
        TestApp.waitFor(() -> "西城超市总店".equals(name(22)));
    }

    @Test
    public void commandWaitingAtTheServerIsPulledOnceAtLogin() throws Exception {
        // One command with tag 0 and a message waits at the server before login.
        TestApp.serve(db -> db.add("instructions", com.google.gson.JsonParser.parseString(
                "[{instruction:'saas_kuaixiao_custom_instruction',extendData:'{\"tag\":0,\"msg\":\"请升级到最新版本\"}'}]")));
        MainActivity main = main();
        // The message is shown as a toast, and the command is removed at the server once pulled.
        TestApp.waitFor(() -> "请升级到最新版本".equals(toast()));
        assertEquals(0, TestApp.server.data().getAsJsonArray("instructions").size());
    }

    /** A real PNG of this size (drawn by the JVM, so it decodes whatever Robolectric's graphics mode). */
    private static java.io.File png(java.io.File dir, String name, int w, int h) throws Exception {
        // The file is written under dir; an earlier file of that name is overwritten.
        java.io.File f = new java.io.File(dir, name);
        // A fresh TYPE_INT_RGB image is all black, so only its size matters.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", f);
        return f;
    }

    @Test
    public void posterIsSavedToTheAlbumAndSharedToWeChat() throws Exception {
        MainActivity main = main();
        // the poster picture and the mini-program code the poster page shows, kept at the server
        java.util.Map<String, java.io.File> files = new java.util.TreeMap<>();
        // The poster is 1500 wide, twice the 750 the saved and shared pictures must have.
        files.put("poster", png(main.getCacheDir(), "poster.png", 1500, 2000));
        files.put("qr", png(main.getCacheDir(), "qr.png", 264, 264));
        org.json.JSONObject[] urls = new org.json.JSONObject[1];
        // uploadFiles posts both files; the callback keeps the response's data, a JSON object with
        // a URL under each file's key.
        HttpUtils.uploadFiles(Api.ACTION.UPLOADFILES, files, new com.calnoren.saas.commons.okhttp.AbstractResult(main) {
            @Override
            public void onResponse(com.calnoren.saas.commons.ResultRsp rsp) {
                urls[0] = (org.json.JSONObject) rsp.getRetData();
            }
        }, null);
        // Both URLs are known before the poster screen opens.
        TestApp.waitFor(() -> urls[0] != null);
        com.calnoren.saas.mvp.tinyPoster.PosterActivity poster = TestApp.open(com.calnoren.saas.mvp.tinyPoster.PosterActivity.class,
                tile(main, AllRights.RightId.TINY_POSTER));
        // The page's JavaScript bridge is registered on the WebView as android; its save and share
        // methods are called by reflection as the page's script would.
        Object page = shadowOf((android.webkit.WebView) poster.findViewById(R.id.webview)).getJavascriptInterface("android");
        java.lang.reflect.Method save = page.getClass().getMethod("savePic", String.class, String.class);
        java.lang.reflect.Method share = page.getClass().getMethod("sharePic", String.class, String.class);
        save.setAccessible(true);
        share.setAccessible(true);
        // 保存: a JPEG of the poster at the standard width goes into the album
        android.content.ContentResolver resolver = main.getContentResolver();
        java.io.ByteArrayOutputStream written = new java.io.ByteArrayOutputStream();
        // All twenty row URIs write into the same buffer, so the JPEG lands there whichever row
        // the insert gives.
        for (int row = 1; row <= 20; row++) {
            // whichever row the album gives the picture (the test's resolver has no media store behind it)
            shadowOf(resolver).registerOutputStream(android.content.ContentUris.withAppendedId(
                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row), written);
        }
        // a picture the server no longer has: nothing is saved
        save.invoke(page, TestApp.server.getUrl() + "/files/1", urls[0].getString("qr"));
        // The bad URL gives the failure toast, and no insert was made.
        TestApp.waitFor(() -> "图片保存失败".equals(toast()));
        assertTrue(shadowOf(resolver).getInsertStatements().isEmpty());
        save.invoke(page, urls[0].getString("poster"), urls[0].getString("qr"));
        TestApp.waitFor(() -> "图片已保存".equals(toast()));
        // The first insert holds the saved picture's row.
        android.content.ContentValues row = shadowOf(resolver).getInsertStatements().get(0).getContentValues();
        assertEquals("image/jpeg", row.getAsString(android.provider.MediaStore.Images.Media.MIME_TYPE));
        // The written JPEG decodes to 750 wide.
        assertEquals(750, android.graphics.BitmapFactory.decodeByteArray(written.toByteArray(), 0, written.size()).getWidth());
        // 分享: the request the app hands to WeChat's api
        com.tencent.mm.opensdk.openapi.IWXAPI api = com.calnoren.common.wxshare.WXShareManager.getInstance().getWxApi(main);
        // Every sendReq argument lands in sent.
        List<Object> sent = new ArrayList<>();
        // The manager's private api is swapped for a proxy that records each sendReq and passes
        // every call on to the real api; the finally block puts the real one back even when the
        // wait fails.
        ReflectionHelpers.setField(com.calnoren.common.wxshare.WXShareManager.getInstance(), "api", java.lang.reflect.Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{com.tencent.mm.opensdk.openapi.IWXAPI.class}, (proxy, m, args) -> {
                    if (m.getName().equals("sendReq")) sent.add(args[0]);
                    return m.invoke(api, args);
                }));
        try {
            share.invoke(page, urls[0].getString("poster"), urls[0].getString("qr"));
            TestApp.waitFor(() -> !sent.isEmpty());
        } finally {
            ReflectionHelpers.setField(com.calnoren.common.wxshare.WXShareManager.getInstance(), "api", api);
        }
        com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req req = (com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req) sent.get(0);
        // WXSceneSession sends the picture to a chat.
        assertEquals(com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req.WXSceneSession, req.scene);
        byte[] image = ((com.tencent.mm.opensdk.modelmsg.WXImageObject) req.message.mediaObject).imageData;
        // The shared image is 750 wide and has a thumbnail.
        assertEquals(750, android.graphics.BitmapFactory.decodeByteArray(image, 0, image.length).getWidth());
        assertTrue(req.message.thumbData.length > 0);
    }

    @Test
    public void loanLeftOpensTheSummaryOnTheCustomersCheckedLoanBillsOnly() throws Exception {
        String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        TestApp.serve(db -> {
            // Two loan bills (type 16) for customer 22 with 45 left: id 90, JH-0, not approved,
            // and id 91, JH-1, approved.
            for (int flag = 0; flag < 2; flag++) {
                db.getAsJsonArray("bills").add(com.google.gson.JsonParser.parseString("{\"id\":" + (90 + flag) + ",\"type\":16,\"billNo\":\"JH-" + flag
                        + "\",\"consumerId\":22,\"consumerName\":\"西城超市\",\"approveFlag\":" + flag
                        + ",\"totalAmount\":45,\"leftAmount\":45,\"workTime\":\"" + now + "\"}"));
            }
        });
        MainActivity main = main();
        // the customer's 未还金额 opens the loan bills with bill state 1 (checked)
        BillSummaryActivity.openFromLoanLeft(main, 22L, "2020-08-01", now.substring(0, 10));
        // The summary is built from the intent openFromLoanLeft started.
        BillSummaryActivity summary = Robolectric.buildActivity(BillSummaryActivity.class, TestApp.nextStarted(main)).setup().visible().get();
        ShadowLooper.idleMainLooper();
        ViewPager pager = summary.findViewById(R.id.viewPager);
        RecyclerView rows = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView().findViewById(R.id.recycler_view);
        // After rows first appear, every list load is waited out and the looper idled, so the
        // count of 1 is the final one.
        TestApp.waitFor(() -> rows.getAdapter().getItemCount() > 0);
        billListLoadsAnswered();
        ShadowLooper.idleMainLooper();
        assertEquals(1, rows.getAdapter().getItemCount());
        RecyclerView.ViewHolder h = rows.getAdapter().createViewHolder(rows, rows.getAdapter().getItemViewType(0));
        rows.getAdapter().bindViewHolder(h, 0);
        // Only the approved bill, JH-1, is listed.
        assertEquals("JH-1", ((TextView) h.itemView.findViewById(R.id.xd_order_no_txt)).getText().toString());
    }

    /** 报表设置 from the charts' title button: the given report ticked, then back. */
    private static void chooseReport(MyChartActivity charts, AllRights.RightId report) {
        // The title button opens the report settings.
        TestApp.click(charts.findViewById(R.id.navbar_right_more));
        ReportSettingActivity setting = TestApp.open(ReportSettingActivity.class, TestApp.nextStarted(charts));
        ListView choices = setting.findViewById(R.id.listView);
        // Every row whose right id matches is clicked; rows are built from the adapter and the
        // item id passed is 0.
        for (int i = 0; i < choices.getAdapter().getCount(); i++) {
            if (((RightBean) choices.getAdapter().getItem(i)).getId() == report.getId()) {
                choices.performItemClick(choices.getAdapter().getView(i, null, choices), i, 0);
            }
        }
        // Back closes the settings; callers resume the charts screen to read the choice.
        TestApp.click(setting.findViewById(R.id.navbar_back_btn));
    }

    @Test
    public void aChartFirstShownWithoutNetworkLoadsOnceTheNetworkIsBack() {
        MainActivity main = main();
        ActivityController<MyChartActivity> screen = Robolectric.buildActivity(MyChartActivity.class, tile(main, AllRights.RightId.REPORT_10)).setup();
        MyChartActivity charts = screen.get();
        // REPORT_14 is the report chosen here.
        chooseReport(charts, AllRights.RightId.REPORT_14);
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // Setting null makes the app see no active network.
        shadowOf(cm).setActiveNetworkInfo(null);
        screen.pause().resume();
        ListView list = charts.findViewById(R.id.listView);
        // The card is laid out even without network.
        TestApp.waitFor(() -> list.getChildCount() == 1);
        // back online, the card is drawn again when the screen comes back
        shadowOf(cm).setActiveNetworkInfo(online);
        // Back online, resuming the screen loads the card, and its chart then holds data.
        screen.pause().resume();
        TestApp.waitFor(() -> list.getChildCount() == 1
                && ReflectionHelpers.getField(list.getChildAt(0).findViewById(R.id.chart), "mData") != null);
    }
}

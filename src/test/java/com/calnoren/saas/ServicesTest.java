package com.calnoren.saas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.calnoren.saas.billsummary.BillSummaryActivity;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.dao.DaoSession;
import com.calnoren.saas.pojo.server.SaleBill;
import com.calnoren.saas.pojo.server.SaleBillDetail;
import com.calnoren.saas.right.AllRights;
import com.calnoren.saas.right.RightBean;
import com.calnoren.saas.ui.MainActivity;
import com.calnoren.saas.view.DragRefreshView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Collections;

/** Service jobs: base-data sync, offline upload, bill summary, the shared pickers, reports and charts. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    @Before
    public void setUp() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        TestApp.startServer();
    }

    @After
    public void tearDown() {
        TestApp.stopServer();
    }

    private static DaoSession db() {
        return DaoSessionUtil.getDaoSession();
    }

    private static int size(String coll) {
        return TestApp.server.data().getAsJsonArray(coll).size();
    }

    /** Logs in and waits until the start-up sync has filled the base tables. */
    private MainActivity main() {
        MainActivity main = TestApp.open(MainActivity.class, TestApp.login());
        TestApp.waitFor(() -> db().getGoodsDao().count() == size("goods") && db().getConsumerDao().count() == size("customers")
                && db().getWarehouseDao().count() == size("warehouses") && db().getAccountDao().count() == size("accounts")
                && db().getRouteDao().count() == size("routes"));
        return main;
    }

    /** A Work tile tapped: its proxy starts the screen. */
    private static Intent tile(Activity from, AllRights.RightId id) {
        for (RightBean r : AllRights.getInstance().getAllRightsList()) {
            if (r.getId() == id.getId()) {
                r.getProxy().goStart(from, r.getTargetActivity(), from);
                return TestApp.nextStarted(from);
            }
        }
        throw new AssertionError("no tile " + id);
    }

    /** A sale bill kept on the phone as offline (state 1, not yet submitted), as the sale bill screen leaves it. */
    private static SaleBill offlineBill(String billNo) {
        SaleBill b = new SaleBill();
        b.setBillNo(billNo);
        b.setType(0);
        b.setState(1);
        b.setConsumerId(21L);
        b.setConsumerName("东街便利店");
        b.setWarehouseId(1L);
        b.setWarehouseName("总仓");
        b.setTotalAmount(3.0);
        b.setWorkTime(LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        long lid = db().getSaleBillDao().insertOrReplace(b);
        SaleBillDetail d = new SaleBillDetail();
        d.setLbillId(lid);
        d.setGoodsId(11L);
        d.setGoodsName("矿泉水550ml");
        d.setQuantity(2.0);
        d.setRealPrice(1.5);
        d.setSubAmount(3.0);
        d.setGoodState(0);
        d.setWarehouseId(1L);
        db().getSaleBillDetailDao().insertOrReplace(d);
        return b;
    }

    private static JsonObject serverBill(String billNo) {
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
        assertEquals("东街便利店", db().getConsumerDao().queryById(21L).getName());
        // another device renames a customer at the server
        JsonObject c = null;
        for (JsonElement e : TestApp.server.data().getAsJsonArray("customers")) {
            if (e.getAsJsonObject().get("id").getAsLong() == 21) c = e.getAsJsonObject();
        }
        c.addProperty("name", "东街便利店二店");
        assertTrue(HttpUtils.postsync(Api.ACTION.ADDCUSTOMER, null, null, false, c).isResult());
        DragRefreshView refresh = main.findViewById(R.id.pub_refresh_layout);
        SwipyRefreshLayout.OnRefreshListener l = ReflectionHelpers.getField(refresh, "mListener");
        l.onRefresh(SwipyRefreshLayoutDirection.TOP);
        TestApp.waitFor(() -> "东街便利店二店".equals(db().getConsumerDao().queryById(21L).getName()));
        assertEquals(size("customers"), db().getConsumerDao().count());
    }

    @Test
    public void offlineBillIsUploadedByTheTimer() {
        MainActivity main = main();
        offlineBill("OFF-1");
        ShadowLooper.idleMainLooper(Duration.ofSeconds(31));
        TestApp.waitFor(() -> serverBill("OFF-1") != null);
        JsonObject sent = serverBill("OFF-1");
        assertEquals(21, sent.get("consumerId").getAsLong());
        assertEquals(1, sent.getAsJsonArray("details").size());
        TestApp.waitFor(() -> db().getSaleBillDao().getSycnData(0).isEmpty());
    }

    @Test
    public void billSummaryListsServerBills() {
        MainActivity main = main();
        offlineBill("OFF-2");
        ShadowLooper.idleMainLooper(Duration.ofSeconds(31));
        TestApp.waitFor(() -> serverBill("OFF-2") != null);
        BillSummaryActivity summary = TestApp.open(BillSummaryActivity.class, tile(main, AllRights.RightId.BILL_08));
        TestApp.waitFor(() -> false);
    }
}

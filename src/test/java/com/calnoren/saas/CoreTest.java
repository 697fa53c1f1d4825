/*
 * Robolectric tests for the app's core: the database and every DAO, rights and the menu built from
 * them, request logging and the forced re-login, background location, Bluetooth and remote
 * printing, money collected in a bill, expenses against an agreement, crash and event logs, and
 * the test server's own rules. setUp first nulls the listed static singletons so each test builds
 * its own state, then starts the server. tearDown stops the server and clears the location
 * properties some tests set. Tests log in through TestApp, change the server's JSON data through
 * TestApp.serve or reflection, and check results on screen, in the local database, and in what the
 * server stored, read through stored().
 */
package com.calnoren.saas;

import static com.calnoren.saas.TestApp.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteFullException;
import android.widget.TextView;

import com.calnoren.saas.base.CrashHandler;
import com.calnoren.saas.bgservice.LocationManager;
import com.calnoren.saas.bgservice.PositionServiceAfter8;
import com.calnoren.saas.commons.AbsPrintManager;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.BluetoothService;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.commons.EventLogUtils;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.MD5;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.SharedPreferenceUtil;
import com.calnoren.saas.commons.okhttp.AbstractResult;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.dao.DaoMaster;
import com.calnoren.saas.dao.DaoSession;
import com.calnoren.saas.mvp.SingleTipActivity;
import com.calnoren.saas.mvp.bill.payadvance.PayAdvanceActivity;
import com.calnoren.saas.mvp.bill.payadvance.model.PayAdvancePrintManager;
import com.calnoren.saas.pojo.CompanyConfig;
import com.calnoren.saas.pojo.server.PayAdvance;
import com.calnoren.saas.pojo.server.SaleBill;
import com.calnoren.saas.pojo.server.SaleBillDetail;
import com.calnoren.saas.right.AllRights;
import com.calnoren.saas.right.RightBean;
import com.calnoren.saas.right.RightManger;
import com.calnoren.saas.service.GetServerData;
import com.calnoren.saas.service.SyncDataProcess;
import com.calnoren.saas.service.impl.SyncDataToServerServiceImpl;
import com.calnoren.saas.ui.ConsumerSaleamountActivity;
import com.calnoren.saas.ui.MainActivity;
import com.calnoren.saas.ui.SaleBillActivity;
import com.calnoren.saas.ui.StartupActivity;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import okhttp3.Call;

/** Core jobs: local database, rights and menu, request log and re-login, location, printing (Bluetooth, pairing, remote), logs, the stand-in end to end; money collected in a bill, expenses against an agreement. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    /**
     * The date-time pattern used for bill work times and for the times of location points.
     */
    private static final String NOW = "yyyy-MM-dd HH:mm:ss";

    @Before
    public void setUp() throws Exception {
        // singletons of the app outlive one test's application: start each test from a fresh app state
        for (String[] s : new String[][]{{"com.calnoren.saas.commons.DaoSessionUtil", "mDaoSession"},
                {"com.calnoren.saas.right.AllRights", "instance"}, {"com.calnoren.saas.right.RightManger", "instance"},
                {"com.calnoren.saas.commons.helper.EventLogHelper", "mHelper"},
                {"com.calnoren.saas.commons.helper.PrivacyAgreementHelper", "instance"}}) {
            // Each pair names a class and its static field. Setting the field to null drops the
            // object made under an earlier test's application, so the app builds a new one for
            // this test.
            Field f = Class.forName(s[0]).getDeclaredField(s[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        // The server is started only after the reset, so requests made during startup already
        // reach it.
        TestApp.startServer();
    }

    @After
    public void tearDown() {
        TestApp.stopServer();
        // The location tests set these properties to the coordinates the location client reports.
        // Clearing them keeps those coordinates from leaking into a later test.
        System.clearProperty("baidu.location.lat");
        System.clearProperty("baidu.location.lng");
    }

    private static DaoSession db() {
        // DaoSessionUtil holds the session. After setUp has nulled it, the first call here opens a
        // session for this test.
        return DaoSessionUtil.getDaoSession();
    }

    private static Intent started(Class<?> type) {
        // Drains the application's queue of started activities until one of the given class
        // appears. Intents of other classes are dropped on the way. Polling means an activity
        // started after the call is still caught.
        Intent[] found = new Intent[1];
        TestApp.waitFor(() -> {
            // getNextStartedActivity removes each intent it returns, so any intent skipped here
            // cannot be read again later.
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static JsonArray stored(String coll) {
        // A collection the server has never written counts as empty, so size checks can start at
        // zero.
        JsonObject data = TestApp.server.data();
        return data.has(coll) ? data.getAsJsonArray(coll) : new JsonArray();
    }

    // ---------------- 本地数据库 ----------------

    @Test
    public void databaseHasSchema1087AndEveryDaoStoresAndReadsItsEntity() throws Exception {
        // Building StartupActivity runs the app's startup, which opens the database.
        Robolectric.buildActivity(StartupActivity.class).setup();
        DaoSession session = db();
        assertEquals(1087, session.getDatabase().getVersion());
        int daos = 0;
        // Every public no-argument getXxxDao method of DaoSession is passed to roundTrip.
        for (Method m : DaoSession.class.getDeclaredMethods()) {
            if (m.getName().startsWith("get") && m.getName().endsWith("Dao") && m.getParameterTypes().length == 0) {
                roundTrip((AbstractDao) m.invoke(session));
                daos++;
            }
        }
        // The count must equal 38, so adding a DAO to DaoSession or removing one makes this
        // assertion fail until the number is changed.
        assertEquals(38, daos);

        SaleBill bill = saleBill();
        // insert returns the bill's local id, which links the lines to the bill through lbillId.
        long lid = session.getSaleBillDao().insert(bill);
        for (SaleBillDetail d : bill.getDetails()) {
            d.setLbillId(lid);
            session.getSaleBillDetailDao().insert(d);
        }
        // roundTrip emptied every table, so the bill inserted here is the only bill getSycnData
        // can return for the normal type.
        SaleBill read = session.getSaleBillDao().getSycnData(Constants.BillType.NORMAL.getValue()).get(0);
        assertEquals(bill.getUuid(), read.getUuid());
        assertEquals("东街便利店", read.getConsumerName());
        assertEquals(87.0, read.getTotalAmount(), 0.001);
        List<SaleBillDetail> lines = session.getSaleBillDetailDao().loadByLbillId(lid);
        assertEquals(2, lines.size());
        // Lines come back in insert order: first the water (goods 11, factor 24), then the
        // crackers, whose subAmount is 3 x 5 = 15.
        assertEquals(Long.valueOf(11), lines.get(0).getGoodsId());
        assertEquals(24.0, lines.get(0).getCurrUnitFactor(), 0.001);
        assertEquals(15.0, lines.get(1).getSubAmount(), 0.001);
    }

    @Test
    public void aCustomersApprovedLoanBillsAreListed() {
        Robolectric.buildActivity(StartupActivity.class).setup();
        SaleBill loan = saleBill();
        // saleBill() sets state 1. The loan is changed to state 2 before it is inserted, and
        // loadList for customer id "21" with null as its second argument must return exactly that
        // bill.
        loan.setState(2);
        db().getLoanBillDao().insert(loan);
        List<SaleBill> listed = db().getLoanBillDao().loadList("21", null);
        assertEquals(1, listed.size());
        assertEquals(loan.getUuid(), listed.get(0).getUuid());
    }

    /** Every column the DAO declares is written from the entity and read back into the same field. */
    private static void roundTrip(AbstractDao dao) throws Exception {
        // The entity class is the first type argument of the DAO's generic superclass, since
        // greenDAO's AbstractDao is declared as AbstractDao<entity, key>.
        Class<?> type = (Class<?>) ((ParameterizedType) dao.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        java.lang.reflect.Constructor<?> ctor = type.getDeclaredConstructor();
        ctor.setAccessible(true);
        Object entity = ctor.newInstance();
        // i advances only for properties that have a setter, so each filled property gets a
        // different value. For example, a String setter first gives "v1", a long setter next gives
        // 2, and a double setter after that gives 3.5.
        int i = 1;
        for (Property p : dao.getProperties()) {
            // The setter lookup ignores case, so a property name matches its setter however the
            // letters are cased.
            Method set = setter(type, p.name);
            Object v = set == null ? null : sample(set.getParameterTypes()[0], i++);
            if (v != null) {
                set.invoke(entity, v);
            }
        }
        // The entity is inserted, and then the raw row is read back as strings.
        dao.insert(entity);
        List<String> row = lastRow(dao);
        // More than half the columns must be non-null. A DAO that writes few of its columns from
        // the entity fails here, with its table name as the message.
        assertTrue(dao.getTablename(), row.stream().filter(v -> v != null).count() > dao.getProperties().length / 2);
        // what is read back is written again unchanged: every column is read from the place it was written to
        Method read = dao.getClass().getMethod("readEntity", Cursor.class, int.class);
        // readEntity(cursor, 0) reads columns starting at offset 0. The query therefore selects
        // the DAO's columns in its declared order, and moveToLast takes the row just written.
        try (Cursor c = dao.getDatabase().rawQuery("SELECT " + columns(dao) + " FROM " + dao.getTablename(), null)) {
            assertTrue(c.moveToLast());
            // insertOrReplace writes the entity that was read back onto the same key. If
            // readEntity took any column from the wrong index, the stored row would change.
            dao.insertOrReplace(read.invoke(dao, c, 0));
        }
        // The row before and after must match column by column, compared as text.
        assertEquals(dao.getTablename(), row, lastRow(dao));
        // The table is emptied so the next steps and the later DAOs start with blank tables.
        dao.deleteAll();
    }

    private static String columns(AbstractDao dao) {
        StringBuilder cols = new StringBuilder();
        // Each column name is double-quoted, so names that are SQL keywords still work in the
        // query.
        for (String c : dao.getAllColumns()) {
            cols.append(cols.length() == 0 ? "" : ",").append('"').append(c).append('"');
        }
        return cols.toString();
    }

    private static List<String> lastRow(AbstractDao dao) {
        // ORDER BY rowid DESC LIMIT 1 picks the row inserted most recently.
        try (Cursor c = dao.getDatabase().rawQuery("SELECT " + columns(dao) + " FROM " + dao.getTablename() + " ORDER BY rowid DESC LIMIT 1", null)) {
            assertTrue(c.moveToFirst());
            List<String> row = new java.util.ArrayList<>();
            for (int i = 0; i < c.getColumnCount(); i++) {
                // getString turns every column into text (null stays null), so numbers and dates
                // compare the same way in both reads.
                row.add(c.getString(i));
            }
            return row;
        }
    }

    private static Method setter(Class<?> type, String name) {
        for (Method m : type.getMethods()) {
            if (m.getName().equalsIgnoreCase("set" + name) && m.getParameterTypes().length == 1) {
                return m;
            }
        }
        return null;
    }

    private static Object sample(Class<?> t, int i) {
        // Builds a value from i for the common column types: String "v3", long 3, int 3, double
        // 3.5, float 3.5f, boolean true, and Date 3 seconds after the epoch. Any other type gives
        // null, and that setter is skipped.
        if (t == String.class) {
            return "v" + i;
        } else if (t == Long.class || t == long.class) {
            return (long) i;
        } else if (t == Integer.class || t == int.class) {
            return i;
        } else if (t == Double.class || t == double.class) {
            return i + 0.5;
        } else if (t == Float.class || t == float.class) {
            return i + 0.5f;
        } else if (t == Boolean.class || t == boolean.class) {
            return true;
        } else if (t == Date.class) {
            return new Date(i * 1000L);
        }
        return null;
    }

    /** An offline sale bill (state 1) of today: 2 boxes of water and 3 bags of crackers to 东街便利店. */
    private static SaleBill saleBill() {
        // The total of 87 equals 2 x 36 for the water plus 3 x 5 for the crackers.
        SaleBill bill = new SaleBill();
        bill.setType(Constants.BillType.NORMAL.getValue());
        bill.setState(1);
        bill.setUuid(UUID.randomUUID().toString());
        bill.setConsumerId(21L);
        bill.setConsumerName("东街便利店");
        bill.setWarehouseId(1L);
        bill.setWarehouseName("总仓");
        bill.setWorkOperId(1L);
        bill.setWorkTime(new SimpleDateFormat(NOW).format(new Date()));
        // The total is set by hand, so it only agrees with the lines because of the numbers passed
        // to line().
        bill.setTotalAmount(87.0);
        bill.setDetails(new java.util.ArrayList<>());
        bill.getDetails().add(line(11L, "矿泉水550ml", 2.0, 24.0, 36.0));
        bill.getDetails().add(line(13L, "苏打饼干200g", 3.0, 1.0, 5.0));
        return bill;
    }

    private static SaleBillDetail line(long goodsId, String name, double qty, double factor, double price) {
        SaleBillDetail d = new SaleBillDetail();
        d.setGoodsId(goodsId);
        d.setGoodsName(name);
        d.setQuantity(qty);
        d.setCurrUnitFactor(factor);
        d.setRealPrice(price);
        // The sub amount is quantity times price, for example 2 x 36 = 72 for the water.
        d.setSubAmount(qty * price);
        d.setGoodState(SaleBillDetail.GoodState.SALE.getValue());
        d.setWarehouseId(1L);
        return d;
    }

    // ---------------- 权限与菜单 ----------------

    @Test
    public void rightsFromServerBuildTheMenuAndButtonRights() throws Exception {
        // withheld here: 销售订单's 审核 (11) stored but not used, 退货订单's 修改 (476) not stored
        TestApp.serve(db -> {
            // The serve hook changes the server's data before login. Every right's buttons list is
            // walked.
            for (JsonElement r : db.getAsJsonArray("rights")) {
                JsonArray buttons = r.getAsJsonObject().has("buttons") ? r.getAsJsonObject().getAsJsonArray("buttons") : new JsonArray();
                // The loop runs from the end, so removing button 476 does not shift the indexes
                // still to be visited.
                for (int i = buttons.size() - 1; i >= 0; i--) {
                    int id = buttons.get(i).getAsJsonObject().get("id").getAsInt();
                    if (id == 11) {
                        buttons.get(i).getAsJsonObject().addProperty("used", false);
                    } else if (id == 476) {
                        buttons.remove(i);
                    }
                }
            }
        });
        MainActivity main = TestApp.open(MainActivity.class, TestApp.login());
        java.util.Set<Integer> granted = new java.util.HashSet<>();
        // The expected counts are taken from what the server stores rather than from fixed
        // numbers. The stored button count goes in the first slot, and the used buttons under
        // right 12 go in the second.
        int[] buttons = {0, 0}; // stored, used under 销售订单 (12)
        // A stored right is either a bare id or an object with an id and buttons. Both forms are
        // read, and a bare id has no buttons.
        for (JsonElement r : stored("rights")) {
            JsonObject o = r.isJsonObject() ? r.getAsJsonObject() : new JsonObject();
            granted.add(r.isJsonObject() ? o.get("id").getAsInt() : r.getAsInt());
            for (JsonElement b : o.has("buttons") ? o.getAsJsonArray("buttons") : new JsonArray()) {
                buttons[0]++;
                buttons[1] += o.get("id").getAsInt() == 12 && b.getAsJsonObject().get("used").getAsBoolean() ? 1 : 0;
                if (o.get("id").getAsInt() == 12 && "WCB".equals(b.getAsJsonObject().get("code").getAsString())) {
                    granted.add(AllRights.RightId.BILL_19.getId()); // the push button is stored as a push-summary right too
                }
            }
        }
        // The wait lasts until the local right and button tables hold exactly those counts.
        TestApp.waitFor(() -> db().getRightDao().count() == granted.size() && db().getButtonRightDao().count() == buttons[0]);

        AllRights all = AllRights.getInstance();
        RightBean sale = tile(all.getBillRights(), AllRights.RightId.BILL_02.getId());
        assertEquals(SaleBillActivity.class, sale.getTargetActivity());
        int ungranted = 0;
        // Every right id that was not granted, other than REPORT_21, must be missing from all
        // tiles and must fail hasRight.
        for (AllRights.RightId id : AllRights.RightId.values()) {
            if (id != AllRights.RightId.REPORT_21 && !granted.contains(id.getId())) { // 我的目标 is always shown
                assertNull(id.getDesc(), tile(all.getAllRightsList(), id.getId()));
                assertFalse(id.getDesc(), all.hasRight(id.getId()));
                ungranted++;
            }
        }
        // At least one ungranted id must exist, so the loop above has really checked something.
        assertTrue(ungranted > 0);
        assertTrue(all.hasRight(AllRights.RightId.REPORT_01.getId()));

        RightBean report = tile(all.getReportRights(), AllRights.RightId.REPORT_01.getId());
        // The report tile's proxy starts its target screen, and started() finds that intent in the
        // application's queue.
        report.getProxy().goStart(main, report.getTargetActivity(), main);
        assertNotNull(started(ConsumerSaleamountActivity.class));

        // 销售订单 (12): 修改 (475) used, 审核 (11) stored but not used; 退货订单 has no 修改 (476)
        RightManger rm = RightManger.getInstance();
        // The order type has modify button 475 and it is used. The rejected-order type lost button
        // 476 in the serve hook.
        assertTrue(rm.hasModifyBillRight(Constants.BillType.ORDER.getValue()));
        assertFalse(rm.hasModifyBillRight(Constants.BillType.REJECTED_ORDER.getValue()));
        assertFalse(rm.isUsedButton(11L, 12L));
        // The right loaded for id 12 carries only the buttons that are used, matching the count
        // taken from the server.
        assertEquals(buttons[1], rm.loadRightById(12).getButtons().size());
    }

    private static RightBean tile(List<RightBean> list, int id) {
        for (RightBean r : list) {
            // Null entries in the list are skipped. The method returns null when no tile has the
            // id.
            if (r != null && r.getId() == id) {
                return r;
            }
        }
        return null;
    }

    // ---------------- 请求日志与重新登录 ----------------

    @Test
    public void requestsAreLoggedAndAWrongSafetokenForcesReLogin() throws Exception {
        // Logging in first gives the cached user whose token is changed below.
        TestApp.login();
        // The log is cleared after login, so the scan below sees only this request and those the
        // app sends alongside it.
        ShadowLog.clear();
        Field token = com.calnoren.saas.pojo.User.class.getDeclaredField("safetoken");
        token.setAccessible(true);
        // The cached user's safetoken is overwritten by reflection, so the next request is signed
        // with a token the server rejects.
        token.set(AppCache.getInstance().getUser(), "wrong-token");
        boolean[] answered = {false};
        HttpUtils.post(Api.ACTION.GETRIGHTS, new AbstractResult(null) {
            @Override
            public void onResponse(ResultRsp rsp) {
                answered[0] = true;
            }

            @Override
            public void onFailure(Call call, Exception e) {
                answered[0] = true;
            }
        });
        // A rejected token starts SingleTipActivity. The answered flag shows that neither
        // onResponse nor onFailure was called.
        Intent tip = started(SingleTipActivity.class);
        assertFalse("the caller gets no answer", answered[0]);

        // other requests of the app (event-log config ...) log beside it: the answers logged after the request
        String req = null;
        // Response lines are collected only after the getRights request line has been seen,
        // because the lines of other requests are interleaved with it.
        List<String> rsps = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains("req url=" + TestApp.server.getUrl() + "/OpenApi?action=getRights")) {
                req = item.msg;
            } else if (req != null && item.msg.contains("rsp->")) {
                rsps.add(item.msg);
            }
        }
        assertNotNull(req);
        // The logged request masks the safetoken as *** and never contains the real value.
        assertTrue(req, req.contains("\"safetoken\":\"***\"") && !req.contains("wrong-token"));
        // One of the answers must carry 100000, the code the last test shows the server returns
        // for a wrong token.
        assertTrue(rsps.toString(), rsps.stream().anyMatch(r -> r.contains("100000")));

        // Opening the tip screen shows a toast and the screen finishes. It starts MainActivity
        // with the extra tag 1 and clears the user's token.
        SingleTipActivity screen = TestApp.open(SingleTipActivity.class, tip);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals("身份信息失效，请重新登录", toastText());
        assertTrue(screen.isFinishing());
        Intent home = started(MainActivity.class);
        assertEquals(1, home.getIntExtra("tag", 0));
        assertNull(AppCache.getInstance().getUser().getSafeToken());
    }

    /** The latest toast's text (ToastUtils shows it in its own view). */
    private static String toastText() {
        // A toast must exist, or the test fails here with "no toast".
        android.widget.Toast toast = ShadowToast.getLatestToast();
        assertNotNull("no toast", toast);
        // Plain toast text is used when it is non-empty or when there is no view to search.
        if (ShadowToast.getTextOfLatestToast() != null && !ShadowToast.getTextOfLatestToast().isEmpty() || toast.getView() == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        // Otherwise the custom view is searched breadth first, and the first TextView with text
        // wins. The method returns null if there is none.
        java.util.ArrayDeque<android.view.View> views = new java.util.ArrayDeque<>();
        views.add(toast.getView());
        while (!views.isEmpty()) {
            android.view.View v = views.poll();
            if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
                return ((TextView) v).getText().toString();
            } else if (v instanceof android.view.ViewGroup) {
                for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                    views.add(((android.view.ViewGroup) v).getChildAt(i));
                }
            }
        }
        return null;
    }

    // ---------------- 后台定位 ----------------

    @Test
    public void locationPointsAreStoredThenReportedInTheBackground() {
        // The location client in this environment reports the coordinates set in these properties.
        System.setProperty("baidu.location.lat", "31.2304");
        System.setProperty("baidu.location.lng", "121.4737");
        TestApp.login();
        // usePositionServiceVal "1" turns location on in the cached company config.
        AppCache.getInstance().setCompanyConfig(new Gson().fromJson("{\"usePositionServiceVal\":\"1\"}", CompanyConfig.class));

        // start() asks for PositionServiceAfter8. The service is built from that started intent
        // (type 1) and run once.
        new LocationManager(RuntimeEnvironment.getApplication()).start();
        PositionServiceAfter8 service = Robolectric.buildService(PositionServiceAfter8.class, startedService(1))
                .create().startCommand(0, 1).get();
        // the first fix is reported at once: the stand-in keeps it and the local table is emptied
        TestApp.waitFor(() -> stored("positions").toString().contains("31.2304") && db().getPositionDao().count() == 0);
        assertTrue(stored("positions").toString().contains("121.4737"));

        // within ten minutes a point stays in the table (through the content provider) until later
        LocationManager.updateAppSate(3);
        // After updateAppSate(3), commands of type 3 and then type 2 are delivered by hand with
        // start ids 2 and 3, each taken from the application's started-service queue.
        service.onStartCommand(startedService(3), 0, 2);
        service.onStartCommand(startedService(2), 0, 3);
        // This time exactly one point is kept in the local table instead of being posted.
        TestApp.waitFor(() -> db().getPositionDao().count() == 1);
        try (Cursor c = db().getDatabase().rawQuery("SELECT * FROM " + db().getPositionDao().getTablename(), null)) {
            assertTrue(c.moveToFirst());
            String all = "";
            for (int i = 0; i < c.getColumnCount(); i++) {
                all += c.getString(i) + ";";
            }
            // The stored row, joined as text, must contain -110 and the app state 3 in its JSON.
            assertTrue(all, all.contains("-110") && all.contains("\"appState\":3"));
        }
        service.onDestroy();
    }

    @Test
    public void locationIsOffWithoutTheCompanySwitchAndPointsWaitForTenWithinTenMinutes() {
        System.setProperty("baidu.location.lat", "31.2310");
        System.setProperty("baidu.location.lng", "121.4600");
        TestApp.login();
        // With location off, inserting a point must not start PositionServiceAfter8. The loop
        // drains every started service intent and checks that none is for that service.
        new LocationManager(RuntimeEnvironment.getApplication()).start(); // the seed's company has usePositionServiceVal 0
        LocationManager.insertPoint(fix(1));
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            assertFalse(i.toString(), PositionServiceAfter8.class.getName().equals(i.getComponent().getClassName()));
        }

        // Location is then switched on in the cached config.
        AppCache.getInstance().setCompanyConfig(new Gson().fromJson("{\"usePositionServiceVal\":\"1\"}", CompanyConfig.class));
        // Setting the last upload time to now keeps the service from posting at once, so points
        // wait in the table.
        SharedPreferenceUtil.putLong(RuntimeEnvironment.getApplication(), "LAST_UPOAD_POINT_TIME", System.currentTimeMillis());
        new LocationManager(RuntimeEnvironment.getApplication()).start();
        PositionServiceAfter8 service = Robolectric.buildService(PositionServiceAfter8.class, startedService(1))
                .create().startCommand(0, 1).get();
        // The service stores one point of its own as soon as it starts.
        TestApp.waitFor(() -> db().getPositionDao().count() == 1); // the service's own fix
        // Points 2 to 9 are inserted, each followed by a type 2 command. Together with the
        // service's own point that makes nine rows.
        for (int n = 2; n <= 9; n++) {
            LocationManager.insertPoint(fix(n));
            service.onStartCommand(startedService(2), 0, n);
        }
        // Nine rows are still under ten, so nothing has been posted yet.
        assertEquals(9, db().getPositionDao().count());
        assertFalse(stored("positions").toString().contains("31.2310"));
        // The tenth point makes the service post all ten, and the table is emptied.
        LocationManager.insertPoint(fix(10));
        service.onStartCommand(startedService(2), 0, 10);
        TestApp.waitFor(() -> db().getPositionDao().count() == 0);
        JsonArray kept = stored("positions");
        JsonArray points = kept.get(kept.size() - 1).getAsJsonObject().getAsJsonArray("points");
        assertEquals(10, points.size());
        // The first posted point is the service's own, at 31.231. The last is point 10, at 30 +
        // 10/100 = 30.1.
        assertEquals(31.231, points.get(0).getAsJsonObject().get("lat").getAsDouble(), 1e-9);
        assertEquals(30.1, points.get(9).getAsJsonObject().get("lat").getAsDouble(), 1e-9);
        service.onDestroy();
    }

    @Test
    public void companyConfigSyncReportsFinishedOnceTheLocationSwitchIsStored() throws Exception {
        // 首次登录后: 本机还没有公司配置 (定位关), 服务器上公司打开了定位
        TestApp.serve(db -> db.getAsJsonObject("company").addProperty("usePositionServiceVal", "1"));
        // Logging in after the hook means the server's company already has location on.
        TestApp.login();
        // The local config is reset to an empty one, as on a first login, so location starts off.
        AppCache.getInstance().setCompanyConfig(new Gson().fromJson("{}", CompanyConfig.class));
        // 同步公司配置, 报完成时读定位开关 (SyncDataAdapter 此时启动定位)
        Boolean[] on = new Boolean[1];
        // getGlobalConfig syncs the company config and then calls onFinished.
        new GetServerData(RuntimeEnvironment.getApplication()).getGlobalConfig(new SyncDataProcess.OnStartupListener() {
            @Override
            public void onFinished() {
                // onFinished reads the switch from the cache, so the synced value must already be
                // stored there when the callback runs.
                on[0] = AppCache.getInstance().getCompanyConfig().isOpenLocation();
            }

            @Override
            public void onAbort() {
            }
        });
        TestApp.waitFor(() -> on[0] != null);
        assertTrue(on[0]);
    }

    private static com.baidu.location.BDLocation fix(int n) {
        com.baidu.location.BDLocation l = new com.baidu.location.BDLocation();
        // Latitude grows by 0.01 per n: point 2 is 30.02 and point 10 is 30.1. Longitude stays at
        // 120.
        l.setLatitude(30 + n / 100.0);
        l.setLongitude(120.0);
        l.setTime(new SimpleDateFormat(NOW).format(new Date()));
        return l;
    }

    private static Intent startedService(int type) {
        // Takes started service intents off the queue until one has the given type extra.
        // Non-matching intents are discarded, and the test fails if none matches.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (i.getIntExtra("type", 0) == type) {
                return i;
            }
        }
        throw new AssertionError("no location command " + type);
    }

    // ---------------- 蓝牙打印 ----------------

    @Test
    public void aBillIsPrintedAsBytesOnTheBluetoothPrinter() throws Exception {
        TestApp.login();
        // The permission and the enabled adapter are set on Robolectric's shadows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        AppCache.setDisableAutoPrint(false); // 打印设置: 自动打印
        // The printer's address and the UTF-8 code page are written to the app's preferences,
        // where the print manager reads them.
        String mac = "00:11:22:33:44:55";
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)).setName("T12 BT Printer");
        SharedPreferenceUtil.getSharedPreferences().edit().putString("print_bluetooth_address", mac)
                .putString("print_code_style", "UTF-8").commit(); // 蓝牙打印: 编码选 UTF-8
        // The print manager is given a real screen to work with.
        PayAdvanceActivity screen = TestApp.open(PayAdvanceActivity.class, new Intent());

        PayAdvance bill = new PayAdvance();
        bill.setBillNo("YS20260001");
        bill.setConsumerName("东街便利店");
        bill.setPrepayAccountName("现金");
        bill.setPrepayAmount(100.0);
        bill.setRedFlag(0L);
        bill.setState(1);
        bill.setApproveFlag(1);
        bill.setWorkTime("2026-01-02 10:00:00");
        bill.setWorkOperName("张三");
        // The fields set on the bill above are the ones the printed text is checked for below.
        PayAdvancePrintManager printer = new PayAdvancePrintManager(screen, bill);
        boolean[] done = {false};
        printer.setOnPrintFinishedListener(() -> done[0] = true);
        // startPrint returns before the printing is done. The finished listener sets done.
        printer.startPrint();

        // the connection is made on its own thread; read what reaches the printer's socket
        Field f = AbsPrintManager.class.getDeclaredField("mService");
        // mService is private in AbsPrintManager, so it is read by reflection.
        f.setAccessible(true);
        BluetoothService service = (BluetoothService) f.get(printer);
        long deadline = System.currentTimeMillis() + 10_000;
        // Polls for state 3 for up to ten seconds and then asserts it, so a connection that never
        // reaches that state fails with a message instead of hanging.
        while (service.getState() != 3 && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        assertEquals(3, service.getState());
        Field s = BluetoothService.class.getDeclaredField("mSocket");
        s.setAccessible(true);
        // The shadow socket exposes whatever the app writes as an input stream.
        InputStream sink = shadowOf((BluetoothSocket) s.get(service)).getOutputStreamSink();
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // A daemon thread drains the stream into `printed` under a lock, because the test thread
        // reads the same buffer after printing is done.
        Thread reader = new Thread(() -> {
            byte[] buf = new byte[1024];
            try {
                for (int n; (n = sink.read(buf)) > 0; ) {
                    synchronized (printed) {
                        printed.write(buf, 0, n);
                    }
                }
            } catch (Exception ignored) {
                // the writer's thread ends after the last copy
            }
        });
        reader.setDaemon(true);
        reader.start();
        // After the finished callback, the short sleep lets the reader copy the last bytes.
        TestApp.waitFor(() -> done[0]);
        Thread.sleep(100);
        byte[] bytes;
        synchronized (printed) {
            bytes = printed.toByteArray();
        }
        assertTrue(bytes.length > 2);
        // The output starts with the bytes 0x1b and 0x40, followed by the text.
        assertEquals(0x1b, bytes[0]);
        assertEquals(0x40, bytes[1]);
        // The bytes are decoded as UTF-8 because that code page was chosen. The amount 100.0 is
        // expected as 100.00.
        String text = new String(bytes, StandardCharsets.UTF_8);
        assertTrue(text, text.contains("YS20260001") && text.contains("东街便利店") && text.contains("现金")
                && text.contains("100.00") && text.contains("张三") && text.contains("2026-01-02 10:00:00"));
    }

    @Test
    public void stoppingWhileThePrinterIsStillConnectingClosesTheSocketAndLeavesItDisconnected() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.BLUETOOTH_CONNECT);
        android.bluetooth.BluetoothDevice printer = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        BluetoothSocket socket = printer.createRfcommSocketToServiceRecord(java.util.UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        // blockConnect holds the socket's connect call until it is unblocked.
        shadowOf(socket).blockConnect(); // the printer has not answered yet
        BluetoothService service = new BluetoothService(RuntimeEnvironment.getApplication(), null);
        service.connect(printer);
        TestApp.waitFor(socket::isConnected); // the connect thread waits in the socket's connect
        // The connect thread is found by its name, BluetoothConnect, so the test can join it after
        // unblocking.
        Thread connecting = Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("BluetoothConnect")).findFirst().get();
        // stop() must close the socket while the connect call is still blocked.
        service.stop(); // the print screen is closed
        assertFalse(socket.isConnected());
        shadowOf(socket).unblockConnect();
        connecting.join();
        // After unblocking and joining, the late connect attempt leaves the service at state 0.
        assertEquals(0, service.getState());
    }

    @Test
    public void pairingListsTheNamedPrintersFoundAndTheChosenOneBecomesTheAppsPrinter() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.BLUETOOTH_CONNECT,
                android.Manifest.permission.BLUETOOTH_SCAN, android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.READ_PHONE_STATE);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        AppCache.setDisableAutoPrint(false);
        MainActivity main = TestApp.open(MainActivity.class, TestApp.login());
        // 我的 -> 蓝牙打印
        TestApp.click(main.findViewById(R.id.re_home_my));
        TestApp.click(main.findViewById(R.id.ll__bluetoothprint));
        org.robolectric.shadows.ShadowActivity.IntentForResult ask;
        // Each pass takes the next activity started for result. The loop ends at
        // DeviceListSearchActivity, and that intent is kept for the result below.
        while (!(ask = shadowOf(main).getNextStartedActivityForResult()).intent.getComponent().getClassName()
                .equals(com.calnoren.saas.ui.DeviceListSearchActivity.class.getName())) {
            // 主界面自己打开的界面
        }
        com.calnoren.saas.ui.DeviceListSearchActivity search = TestApp.open(com.calnoren.saas.ui.DeviceListSearchActivity.class, ask.intent);
        // Opening the search screen starts discovery.
        assertTrue(adapter.isDiscovering());

        // 搜索到的设备: 已配对的打印机, 未配对的打印机, 没有名字的设备 (不列出)
        String[][] found = {{"00:11:22:33:44:88", "T12 BT Printer"}, {"00:11:22:33:44:99", "T9 BT Printer"}, {"00:11:22:33:44:AA", null}};
        // Three found devices are broadcast. The T12 printer is bonded, the T9 printer is not, and
        // the device with no name must be left out of the list.
        for (String[] d : found) {
            android.bluetooth.BluetoothDevice device = adapter.getRemoteDevice(d[0]);
            shadowOf(device).setName(d[1]);
            shadowOf(device).setBondState(d[1] != null && d[1].startsWith("T12")
                    ? android.bluetooth.BluetoothDevice.BOND_BONDED : android.bluetooth.BluetoothDevice.BOND_NONE);
            search.sendBroadcast(new Intent(android.bluetooth.BluetoothDevice.ACTION_FOUND)
                    .putExtra(android.bluetooth.BluetoothDevice.EXTRA_DEVICE, device));
        }
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        android.widget.ListView list = search.findViewById(R.id.paired_devices);
        assertEquals(2, list.getAdapter().getCount());
        // Each list item is the name, a newline, the address, five carriage returns, then the
        // pairing label.
        assertEquals("T12 BT Printer\n00:11:22:33:44:88\r\r\r\r\r已配对", list.getAdapter().getItem(0));
        assertEquals("T9 BT Printer\n00:11:22:33:44:99\r\r\r\r\r未配对", list.getAdapter().getItem(1));

        // Picking T9 finishes the screen with RESULT_OK and the device address.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertTrue(search.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(search).getResultCode());
        assertEquals("00:11:22:33:44:99", shadowOf(search).getResultIntent().getStringExtra("device_address"));
        // The search screen also stores USER80 under DeviceName.
        assertEquals("USER80", SharedPreferenceUtil.getString(search, "DeviceName", "")); // T9 是 80 毫米打印机
        // 我的: 连上选中的打印机后记下它的地址
        shadowOf(main).receiveResult(ask.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        // The main screen connects to the chosen printer and only then saves the address, so the
        // test waits for that.
        TestApp.waitFor(() -> "00:11:22:33:44:99".equals(SharedPreferenceUtil.getString(main, "print_bluetooth_address", "")));
        assertEquals("00:11:22:33:44:99", ((TextView) main.findViewById(R.id.tv_bluetooth_address)).getText().toString());

        // 关掉打印开关: 停止搜索, 忘掉已存的打印机
        com.calnoren.saas.ui.DeviceListSearchActivity again = TestApp.open(com.calnoren.saas.ui.DeviceListSearchActivity.class,
                new Intent(main, com.calnoren.saas.ui.DeviceListSearchActivity.class));
        // Turning the switch off stops discovery, blanks the saved address, and disables auto
        // print.
        again.findViewById(R.id.sw_disable_print).performClick(); // 开关只有切换监听, 点击不报已处理
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertFalse(((android.widget.Switch) again.findViewById(R.id.sw_disable_print)).isChecked());
        // The address is set to an empty string rather than removed.
        assertEquals("", SharedPreferenceUtil.getString(main, "print_bluetooth_address", null));
        assertTrue(AppCache.isDisableAutoPrint());
        assertFalse(adapter.isDiscovering());
    }

    @Test
    public void thePrintCodePageIsChosenOnThePrinterScreen() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.BLUETOOTH_CONNECT,
                android.Manifest.permission.BLUETOOTH_SCAN, android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.READ_PHONE_STATE);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        MainActivity main = TestApp.open(MainActivity.class, TestApp.login());
        // 我的 -> 蓝牙打印: 编码默认 GBK, 点 UTF-8
        TestApp.click(main.findViewById(R.id.re_home_my));
        TestApp.click(main.findViewById(R.id.ll__bluetoothprint));
        com.calnoren.saas.ui.DeviceListSearchActivity search = TestApp.open(com.calnoren.saas.ui.DeviceListSearchActivity.class,
                started(com.calnoren.saas.ui.DeviceListSearchActivity.class));
        // GBK is checked by default.
        assertTrue(((android.widget.RadioButton) search.findViewById(R.id.rb_code_gbk)).isChecked());
        // Tapping UTF-8 stores it under print_code_style at once.
        search.findViewById(R.id.rb_code_utf8).performClick(); // 单选钮只有选中监听, 点击不报已处理
        assertEquals("UTF-8", SharedPreferenceUtil.getString(search, "print_code_style", ""));
        // 再进来: UTF-8 仍选中
        com.calnoren.saas.ui.DeviceListSearchActivity again = TestApp.open(com.calnoren.saas.ui.DeviceListSearchActivity.class,
                new Intent(main, com.calnoren.saas.ui.DeviceListSearchActivity.class));
        // A new screen shows UTF-8 checked, read back from the stored value.
        assertTrue(((android.widget.RadioButton) again.findViewById(R.id.rb_code_utf8)).isChecked());
    }

    @Test
    public void printingNeedsASavedPrinterAndBluetoothSwitchedOn() {
        TestApp.login();
        AppCache.setDisableAutoPrint(false);
        PayAdvanceActivity screen = TestApp.open(PayAdvanceActivity.class, new Intent());
        PayAdvance bill = new PayAdvance();
        bill.setRedFlag(0L);
        // no printer saved: a dialog sends the user to the print settings
        new PayAdvancePrintManager(screen, bill).startPrint();
        // With no printer saved, the manager shows a dialog instead of printing.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("请先设置蓝牙打印机", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        // a printer saved but Bluetooth off: the user is asked to switch it on
        SharedPreferenceUtil.getSharedPreferences().edit().putString("print_bluetooth_address", "00:11:22:33:44:66").commit();
        // A printer address is now saved, but the adapter is switched off.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        PayAdvancePrintManager printer = new PayAdvancePrintManager(screen, bill);
        printer.startPrint();
        org.robolectric.shadows.ShadowActivity.IntentForResult ask = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.intent.getAction());
        // The manager asks for ACTION_REQUEST_ENABLE for result, using request code 9999.
        assertEquals(9999, ask.requestCode);
    }

    // ---------------- 单据内收款 ----------------

    @Test
    public void moneyCollectedInTheSaleBillIsSplitOverTwoAccountsAndTheRestIsDebt() {
        MainActivity main = TestApp.open(MainActivity.class, TestApp.login());
        // Waits until each local table holds as many rows as the server's matching collection and
        // the sale tile exists, so the bill screen has all the data it needs.
        TestApp.waitFor(() -> db().getGoodsDao().count() == stored("goods").size() && db().getAccountDao().count() == stored("accounts").size()
                && db().getConsumerDao().count() == stored("customers").size() && db().getWarehouseDao().count() == stored("warehouses").size()
                && tile(AllRights.getInstance().getBillRights(), AllRights.RightId.BILL_02.getId()) != null);
        RightBean sale = tile(AllRights.getInstance().getBillRights(), AllRights.RightId.BILL_02.getId());
        sale.getProxy().goStart(main, sale.getTargetActivity(), main);
        // The bill screen is built through an ActivityController so it can be paused and resumed
        // later.
        org.robolectric.android.controller.ActivityController<SaleBillActivity> screen =
                Robolectric.buildActivity(SaleBillActivity.class, started(SaleBillActivity.class)).setup();
        SaleBillActivity bill = screen.get();
        // 客户 东街便利店, 总仓, 2 箱矿泉水 (72 元)
        TestApp.click(bill.findViewById(R.id.ll_sele_coustom));
        // The customer screen's result is later passed back by hand with receiveResult.
        Intent pick = TestApp.nextStarted(bill);
        com.calnoren.saas.ui.SelectCustomerActivity customers = TestApp.open(com.calnoren.saas.ui.SelectCustomerActivity.class, pick);
        android.widget.ListView rows = customers.findViewById(R.id.listView);
        TestApp.waitFor(() -> rows.getAdapter().getCount() == 2);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        // Customer 0 is picked and the result is handed back to the bill screen.
        shadowOf(bill).receiveResult(pick, shadowOf(customers).getResultCode(), shadowOf(customers).getResultIntent());
        TestApp.click(bill.findViewById(R.id.ll_selectck));
        android.widget.ListView stores = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.stroelistView);
        // The warehouse at position 1 is picked in the dialog.
        stores.performItemClick(stores.getAdapter().getView(1, null, stores), 1, 0);
        ((android.widget.EditText) bill.findViewById(R.id.et_goods_search)).setText("矿泉水");
        // Goods are added by searching for the name and then opening the add-goods screen.
        TestApp.click(bill.findViewById(R.id.b_add_goods));
        Intent[] add = new Intent[1];
        TestApp.waitFor(() -> (add[0] = TestApp.nextStarted(bill)) != null);
        com.calnoren.saas.ui.AddGoodsActivity goods = TestApp.open(com.calnoren.saas.ui.AddGoodsActivity.class, add[0]);
        androidx.recyclerview.widget.RecyclerView lines = goods.findViewById(R.id.lv_add_goods);
        // The goods screen has a single row, and it is ready once its price field is filled.
        TestApp.waitFor(() -> lines.getChildCount() == 1 && ((TextView) lines.getChildAt(0).findViewById(R.id.et_max_price)).getText().length() > 0);
        android.widget.EditText boxes = lines.getChildAt(0).findViewById(R.id.et_max_num);
        assertTrue(boxes.requestFocus());
        boxes.setText("2");
        TestApp.click(goods.findViewById(R.id.b_submit));
        // Pausing and resuming the bill screen makes it pick up the added line. The total must
        // then read 72.00.
        screen.pause().resume();
        assertEquals("72.00", ((TextView) bill.findViewById(R.id.tv_heji)).getText().toString());

        // 菜单 -> 收款: 选其它收款账户 (现金和银行), 现金 50, 银行 12, 余下 10 元欠款
        TestApp.click(bill.findViewById(R.id.navbar_right_more));
        // getRight_print is the title menu. Its actions are matched by title, and the one called
        // 收款 is clicked.
        android.widget.ListView items = (android.widget.ListView) bill.getRight_print().getContentView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if ("收款".equals(bill.getRight_print().getAction(i).mTitle.toString())) {
                items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
            }
        }
        android.app.AlertDialog pay = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        java.util.ArrayList<android.view.View> other = new java.util.ArrayList<>();
        // The other-accounts link is found in the dialog's view tree by its text.
        pay.getWindow().getDecorView().findViewsWithText(other, "选择其它收款账户", android.view.View.FIND_VIEWS_WITH_TEXT);
        TestApp.click(other.get(0));
        Intent toAccounts = TestApp.nextStarted(bill);
        com.calnoren.saas.mvp.paymethod.SelectPayAccountsActivity accounts =
                TestApp.open(com.calnoren.saas.mvp.paymethod.SelectPayAccountsActivity.class, toAccounts);
        androidx.recyclerview.widget.RecyclerView list = accounts.findViewById(R.id.account_list);
        TestApp.waitFor(() -> list.getChildCount() > 1);
        for (String name : new String[]{"现金", "银行"}) {
            // Each row whose label is 现金 or 银行 is tapped, so both accounts are chosen.
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView label = list.getChildAt(i).findViewById(R.id.tv_label);
                if (label != null && name.equals(label.getText().toString())) {
                    TestApp.click(list.getChildAt(i).findViewById(R.id.layout));
                }
            }
        }
        TestApp.click(accounts.findViewById(R.id.b_submit));
        // The chosen accounts go back to the bill screen, which opens a new dialog with one amount
        // row per account plus the debt row.
        shadowOf(bill).receiveResult(toAccounts, shadowOf(accounts).getResultCode(), shadowOf(accounts).getResultIntent());
        android.app.AlertDialog split = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        other.clear();
        split.getWindow().getDecorView().findViewsWithText(other, "选择其它收款账户", android.view.View.FIND_VIEWS_WITH_TEXT);
        // The amount rows are siblings of the link inside one LinearLayout.
        android.widget.LinearLayout content = (android.widget.LinearLayout) other.get(0).getParent();
        android.widget.EditText cash = amountOf(content, "现金"), bank = amountOf(content, "银行"), debt = amountOf(content, "欠款");
        cash.setText("50");
        bank.setText("12");
        // The debt is what remains: 72 - 50 - 12 = 10.00.
        assertEquals("10.00", debt.getText().toString());
        TestApp.click(split.getButton(android.content.DialogInterface.BUTTON_POSITIVE));

        try {
            Thread.sleep(600); // 500 毫秒内的第二次点击不算
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        // Save is pressed after the pause.
        TestApp.click(bill.findViewById(R.id.navbar_right_btn));
        android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The confirmation is either an appcompat dialog or a custom dialog, so either its
        // positive button or its custom confirm view is tapped.
        TestApp.click(confirm instanceof androidx.appcompat.app.AlertDialog
                ? ((androidx.appcompat.app.AlertDialog) confirm).getButton(android.content.DialogInterface.BUTTON_POSITIVE)
                : confirm.findViewById(R.id.action_confirm_txt));
        TestApp.waitFor(() -> stored("bills").size() == 1);
        JsonObject sent = stored("bills").get(0).getAsJsonObject();
        assertEquals(72, sent.get("totalAmount").getAsDouble(), 0.001);
        // The server received account 31 with 50, account 32 with 12, and 10 left as debt.
        assertEquals(31, sent.get("cashAccountId").getAsInt());
        assertEquals(50, sent.get("cashAmount").getAsDouble(), 0.001);
        assertEquals(32, sent.get("bankAccountId").getAsInt());
        assertEquals(12, sent.get("bankAmount").getAsDouble(), 0.001);
        assertEquals(10, sent.get("leftAmount").getAsDouble(), 0.001);
    }

    /** The amount field of the pay dialog row with this label. */
    private static android.widget.EditText amountOf(android.widget.LinearLayout content, String label) {
        for (int i = 0; i < content.getChildCount(); i++) {
            android.view.View row = content.getChildAt(i);
            // Each pay row is tagged with its label TextView, and the amount field is the row's
            // second child.
            if (row.getTag() instanceof TextView && label.equals(((TextView) row.getTag()).getText().toString())) {
                return (android.widget.EditText) ((android.view.ViewGroup) row).getChildAt(1);
            }
        }
        throw new AssertionError("no pay row " + label);
    }

    // ---------------- 费用上缴 (按费用合同) 与费用支出单的查看/审核/红冲 ----------------

    @Test
    public void expenseHandedInAgainstAnAgreementUsesItsAmountUntilReversed() {
        JsonObject db = org.robolectric.util.ReflectionHelpers.getField(TestApp.server, "db");
        // 已审核的费用合同: 西城超市的陈列费, 一月 300 元
        db.getAsJsonArray("bills").add(JsonParser.parseString("{id:951,type:8,billType:'FH',billNo:'FH20260951',consumerId:22,"
                + "consumerName:'西城超市',costTypeId:52,costTypeName:'陈列费',year:'2026',approveFlag:1,workOperId:1,"
                + "workTime:'2026-01-05 09:00:00',details:[{id:952,month:1,amount:300,remark:'一月陈列'}]}"));
        MainActivity main = TestApp.open(MainActivity.class, TestApp.login());
        TestApp.waitFor(() -> db().getAccountDao().count() == stored("accounts").size()
                && tile(AllRights.getInstance().getBillRights(), AllRights.RightId.BILL_07.getId()) != null);
        RightBean cost = tile(AllRights.getInstance().getBillRights(), AllRights.RightId.BILL_07.getId());
        cost.getProxy().goStart(main, cost.getTargetActivity(), main);
        com.calnoren.saas.ui.CostPayActivity pay = TestApp.open(com.calnoren.saas.ui.CostPayActivity.class,
                started(com.calnoren.saas.ui.CostPayActivity.class));
        TestApp.click(pay.findViewById(R.id.choose_customer_layout));
        // The customer choice is answered directly, with result code 1002 and id 22, without
        // opening the customer screen.
        shadowOf(pay).receiveResult(started(com.calnoren.saas.ui.SelectCustomerActivity.class), 1002, new Intent()
                .putExtra("id", "22").putExtra("name", "西城超市").putExtra("settleId", "22").putExtra("settleName", "西城超市"));
        TestApp.click(pay.findViewById(R.id.button_add));
        Intent addIntent = started(com.calnoren.saas.ui.AddCostActivity.class);
        com.calnoren.saas.ui.AddCostActivity add = TestApp.open(com.calnoren.saas.ui.AddCostActivity.class, addIntent);
        TestApp.click(add.findViewById(R.id.rl_agreement)); // 先选费用类型
        assertEquals(add.getString(R.string.msg_org_costtype), toast());
        TestApp.click(add.findViewById(R.id.rl_cost_type));
        // The cost-type dialog lists three types. The one at position 2 is then picked, with a
        // null view.
        TestApp.waitFor(() -> ((android.widget.ListView) org.robolectric.shadows.ShadowDialog.getLatestDialog()
                .findViewById(R.id.stroelistView)).getAdapter().getCount() == 3);
        ((android.widget.ListView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.stroelistView)).performItemClick(null, 2, 2);

        // 协议: 该客户陈列费的可用合同明细, 剩余 300
        TestApp.click(add.findViewById(R.id.rl_agreement));
        // The agreement screen lists the usable lines for this customer and cost type.
        Intent toAgreements = started(com.calnoren.saas.ui.SelectAgreementActivity.class);
        com.calnoren.saas.ui.SelectAgreementActivity agreements = TestApp.open(com.calnoren.saas.ui.SelectAgreementActivity.class, toAgreements);
        android.widget.ListView rows = agreements.findViewById(R.id.listView);
        TestApp.waitFor(() -> rows.getAdapter().getCount() == 2); // 表头 + 一条明细
        // Item 1 is the only line, since item 0 is the header.
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        shadowOf(add).receiveResult(toAgreements, shadowOf(agreements).getResultCode(), shadowOf(agreements).getResultIntent());
        // Picking the agreement line fills in its bill number.
        assertEquals("FH20260951", ((TextView) add.findViewById(R.id.tvAgreement)).getText().toString());
        android.widget.EditText amount = add.findViewById(R.id.et_amount);
        // The amount field is filled with the 300 left on the line.
        assertEquals("300", amount.getText().toString());
        // 400 is more than is left, so submit only shows the range toast.
        amount.setText("400"); // 超过合同剩余
        TestApp.click(add.findViewById(R.id.b_submit));
        assertEquals(add.getString(R.string.msg_money_rang_costpay_error), toast());
        amount.setText("100");
        TestApp.click(add.findViewById(R.id.b_submit));
        // 100 is accepted, and the line goes back to the pay screen, which is then saved.
        shadowOf(pay).receiveResult(addIntent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        TestApp.click(pay.findViewById(R.id.navbar_right_btn));
        TestApp.waitFor(() -> stored("bills").size() == 2);
        JsonObject sent = stored("bills").get(1).getAsJsonObject();
        assertEquals(5, sent.get("type").getAsInt());
        JsonObject line = sent.getAsJsonArray("details").get(0).getAsJsonObject();
        assertEquals(951, line.get("costcontractId").getAsInt());
        assertEquals(952, line.get("costcontractDetailId").getAsInt());
        assertEquals(100, line.get("expenditureAmount").getAsDouble(), 0.001);
        // The agreement now shows 300 - 100 = 200 left.
        assertEquals(200, usableLeft(toAgreements), 0.001);

        // 单据汇总打开这张单 (CostOrderListFragment): 审核, 再打开红冲, 合同金额退回
        Intent view = new Intent(main, com.calnoren.saas.ui.CostPaySummaryActivity.class);
        // The summary screen opens the server bill by its id, passed as lid.
        view.putExtra("lid", sent.get("id").getAsLong());
        view.putExtra("billType", Constants.BillType.COST.getValue());
        view.putExtra("intentType", Constants.IntentType.BillSummary.getValue());
        com.calnoren.saas.ui.CostPaySummaryActivity summary = TestApp.open(com.calnoren.saas.ui.CostPaySummaryActivity.class, view);
        TextView approve = summary.findViewById(R.id.navbar_right_btn);
        TestApp.waitFor(() -> approve.getVisibility() == android.view.View.VISIBLE);
        // The total may be shown with .00, which is stripped before comparing.
        assertEquals("100", ((TextView) summary.findViewById(R.id.tv_heji)).getText().toString().replace(".00", ""));
        TestApp.click(approve);
        TestApp.waitFor(() -> stored("bills").get(1).getAsJsonObject().get("approveFlag").getAsInt() == 1);
        // Approving sets approveFlag 1 and payAmountId 31 on the server.
        assertEquals(31, stored("bills").get(1).getAsJsonObject().get("payAmountId").getAsInt());

        // The approved bill is opened again on a new screen.
        com.calnoren.saas.ui.CostPaySummaryActivity approved = TestApp.open(com.calnoren.saas.ui.CostPaySummaryActivity.class, view);
        TitlePopupHolder menu = new TitlePopupHolder(approved);
        // Its menu only offers 红冲 once the bill has loaded, hence the wait.
        TestApp.waitFor(() -> menu.has("红冲"));
        menu.tap("红冲");
        android.app.Dialog remark = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) remark.findViewById(R.id.et_num)).setText("费用报错");
        // The remark is entered and confirmed. The reversal then sets redFlag 1 on the server.
        TestApp.click(((androidx.appcompat.app.AlertDialog) remark).getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        TestApp.waitFor(() -> stored("bills").get(1).getAsJsonObject().has("redFlag")
                && stored("bills").get(1).getAsJsonObject().get("redFlag").getAsInt() == 1);
        // The reversal returns the 100, so the line shows 300 left again.
        assertEquals(300, usableLeft(toAgreements), 0.001);
    }

    /** The left amount the agreement list shows for the one usable agreement line. */
    private static double usableLeft(Intent toAgreements) {
        // A copy of the original intent opens a new agreement list each time.
        com.calnoren.saas.ui.SelectAgreementActivity again = TestApp.open(com.calnoren.saas.ui.SelectAgreementActivity.class,
                new Intent(toAgreements));
        android.widget.ListView rows = again.findViewById(R.id.listView);
        TestApp.waitFor(() -> rows.getAdapter().getCount() == 2);
        // Item 1 is the single usable line, and its amount text is parsed as the amount left.
        return Double.parseDouble(((com.calnoren.saas.pojo.AgreementBean) rows.getAdapter().getItem(1)).getAmount());
    }

    /** The title menu (TitlePopup) of a screen. */
    private static final class TitlePopupHolder {
        /**
         * The screen whose titlePopup field is read.
         */
        private final android.app.Activity screen;

        TitlePopupHolder(android.app.Activity screen) {
            this.screen = screen;
        }

        private com.calnoren.saas.view.TitlePopup popup() {
            // The popup is read from the screen's titlePopup field on every call.
            return org.robolectric.util.ReflectionHelpers.getField(screen, "titlePopup");
        }

        boolean has(String title) {
            // Entries are matched by their title text.
            for (int i = 0; i < ((android.widget.ListView) popup().getContentView()).getAdapter().getCount(); i++) {
                if (title.equals(popup().getAction(i).mTitle.toString())) {
                    return true;
                }
            }
            return false;
        }

        void tap(String title) {
            // Opens the menu, then clicks the first entry with the title. The test fails if there
            // is none.
            TestApp.click(screen.findViewById(R.id.navbar_right_more));
            android.widget.ListView items = (android.widget.ListView) popup().getContentView();
            for (int i = 0; i < items.getAdapter().getCount(); i++) {
                if (title.equals(popup().getAction(i).mTitle.toString())) {
                    items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
                    return;
                }
            }
            throw new AssertionError("no menu entry " + title);
        }
    }

    // ---------------- 远程打印 ----------------

    @Test
    public void aSavedBillIsSentToTheChosenRemotePrinter() {
        JsonObject db = org.robolectric.util.ReflectionHelpers.getField(TestApp.server, "db");
        // Remote print is switched on in the server's data before login, so the synced company
        // config carries it.
        db.getAsJsonObject("company").addProperty("openRemotePrint", "1"); // 公司开启了远程打印
        MainActivity main = TestApp.open(MainActivity.class, TestApp.login());
        // The sync must finish first so the bill's goods and customer exist locally.
        TestApp.waitFor(() -> db().getGoodsDao().count() == stored("goods").size()
                && db().getConsumerDao().count() == stored("customers").size());
        SaleBill bill = saleBill();
        bill.setBillNo("XS2026010200001");
        // A bill with a bill number is stored locally and its lines are linked to it.
        long lid = db().getSaleBillDao().insert(bill);
        for (SaleBillDetail d : bill.getDetails()) {
            d.setLbillId(lid);
            d.setBillNo(bill.getBillNo());
            db().getSaleBillDetailDao().insert(d);
        }
        new SyncDataToServerServiceImpl(main).start();
        // The upload runs in the background. The wait ends once the local row has a server id.
        TestApp.waitFor(() -> db().getSaleBillDao().queryRaw("where LID=?", String.valueOf(lid)).get(0).getSerid() != null);
        JsonObject sent = stored("bills").get(0).getAsJsonObject();

        // 单据列表打开已上传的单据 (SaleBillFragment), 菜单 -> 远程打印
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SaleBillActivity.class);
        // Opening the bill by local id and type shows the uploaded bill.
        open.putExtra("lid", lid);
        open.putExtra("billType", Constants.BillType.NORMAL.getValue());
        SaleBillActivity screen = TestApp.open(SaleBillActivity.class, open);
        TestApp.click(screen.findViewById(R.id.navbar_right_more));
        // The 远程打印 action in the title menu opens the remote print screen.
        android.widget.ListView items = (android.widget.ListView) screen.getRight_print().getContentView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if ("远程打印".equals(screen.getRight_print().getAction(i).mTitle.toString())) {
                items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
            }
        }
        Intent next = TestApp.nextStarted(screen);
        assertEquals(com.calnoren.saas.mvp.print.RemotePrintActivity.class.getName(), next.getComponent().getClassName());
        com.calnoren.saas.mvp.print.RemotePrintActivity print = TestApp.open(com.calnoren.saas.mvp.print.RemotePrintActivity.class, next);
        androidx.recyclerview.widget.RecyclerView list = print.findViewById(R.id.recycler_view);
        TextView tip = print.findViewById(R.id.tv_print_tip);
        // Two printers load, and the tip shows that this bill has been printed zero times.
        TestApp.waitFor(() -> list.getAdapter().getItemCount() == 2 && "本单据打印次数：0".equals(tip.getText().toString()));
        // 没选打印机: 不发送
        TestApp.click(print.findViewById(R.id.tv_print));
        // With no printer chosen, nothing is sent and no print task is stored.
        assertEquals("请先选择打印机", toast());
        assertEquals(0, stored("printTasks").size());

        // The rows are laid out so the first one can be tapped.
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        TestApp.click(list.getLayoutManager().findViewByPosition(0)); // 前台云打印机
        TestApp.click(print.findViewById(R.id.tv_print));
        TestApp.waitFor(() -> "本单据打印次数：1".equals(tip.getText().toString()));
        // The print task carries the server bill's id and number, type XS, and cloud id 7.
        JsonObject task = stored("printTasks").get(0).getAsJsonObject();
        assertEquals(sent.get("id").getAsString(), task.get("billId").getAsString());
        assertEquals(sent.get("billNo").getAsString(), task.get("billNo").getAsString());
        assertEquals("XS", task.get("billType").getAsString());
        assertEquals(7, task.get("cloudId").getAsInt());
        // The chosen printer's id is also saved under remote_device_id.
        assertEquals(7, com.blankj.utilcode.util.SPStaticUtils.getInt("remote_device_id", -1));
    }

    // ---------------- 崩溃与事件日志 ----------------

    @Test
    public void crashesAndEventsAreLogged() {
        TestApp.login();
        // The previous default handler is kept and restored in finally, so the recording handler
        // does not outlive the test.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Throwable[] passedOn = new Throwable[1];
        // The recording handler is installed before init, so CrashHandler finds it as the handler
        // to pass crashes on to.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn[0] = e);
        try {
            // Before any crash, the full-storage toast flag is off.
            CrashHandler.getInstance().init();
            assertFalse(Log.isNeedShowFullToast());
            Throwable crash = new SQLiteFullException("database or disk is full");
            // The crash goes through the handler that init installed. It must pass on the same
            // throwable and set the full-storage toast flag for this SQLiteFullException.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertSame(crash, passedOn[0]);
            assertTrue(Log.isNeedShowFullToast());
            boolean logged = false;
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CrashHandler")) {
                // The logged trace must name both the exception and this test class, which appears
                // in the stack.
                logged |= item.msg.contains("SQLiteFullException") && item.msg.contains("CoreTest");
            }
            assertTrue(logged);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }

        // One event with consumerid 21 is added and then everything is uploaded. The wait ends
        // when the server holds it and the local table is empty.
        Map<String, String> values = new HashMap<>();
        values.put("consumerid", "21");
        EventLogUtils.addNormalEventValue("打开客户档案", values);
        EventLogUtils.uploadAllEventLog();
        TestApp.waitFor(() -> stored("buriedData").toString().contains("打开客户档案") && db().getEventLogDao().count() == 0);
        JsonObject props = null;
        for (JsonElement kept : stored("buriedData")) {
            // buriedData is a JSON string of events, and each event's property is also a JSON
            // string, so both levels are parsed again.
            for (JsonElement e : JsonParser.parseString(kept.getAsJsonObject().get("buriedData").getAsString()).getAsJsonArray()) {
                if ("打开客户档案".equals(e.getAsJsonObject().get("action").getAsString())) {
                    props = JsonParser.parseString(e.getAsJsonObject().get("property").getAsString()).getAsJsonObject();
                }
            }
        }
        assertNotNull(props);
        assertEquals("21", props.get("consumerid").getAsString());
        // uid and cid are filled from the logged-in user's data, which are 1 and 100 here.
        assertEquals("1", props.get("uid").getAsString());
        assertEquals("100", props.get("cid").getAsString());
    }

    @Test
    public void eventLogsStayStoredWhileTheServerIsUnreachable() throws Exception {
        TestApp.login();
        // The server is stopped after login, so the upload's request fails.
        TestApp.stopServer();
        EventLogUtils.addNormalEventValue("离线时的事件");
        EventLogUtils.uploadAllEventLog();
        // The loop finds the upload's request line, then a later onError line for the same
        // request.
        TestApp.waitFor(() -> { // the upload's request failed
            String req = null;
            for (ShadowLog.LogItem l : ShadowLog.getLogs()) {
                if (l.msg.contains("action=submitBuriedData")) {
                    // The request line is cut after its first ')' and "post(" is changed to "(".
                    // This gives the text that the matching "post rsp onError" line contains.
                    req = l.msg.substring(0, l.msg.indexOf(')') + 1).replace("post(", "(");
                } else if (req != null && l.msg.contains("post rsp onError " + req)) {
                    return true;
                }
            }
            return false;
        });
        // After the failure, the events are still stored locally.
        assertTrue(db().getEventLogDao().count() > 0);
        long retry = System.currentTimeMillis() + 3100; // uploads are asked for at most once in 3 s
        TestApp.waitFor(() -> System.currentTimeMillis() > retry);

        // With the server back, a new upload sends the stored event and empties the table.
        TestApp.startServer();
        EventLogUtils.uploadAllEventLog();
        TestApp.waitFor(() -> stored("buriedData").toString().contains("离线时的事件") && db().getEventLogDao().count() == 0);
    }

    // ---------------- 替身服务器端到端 ----------------

    @Test
    public void syncedDataAndAnUploadedSaleBillShowInTheCustomerRanking() {
        MainActivity main = TestApp.open(MainActivity.class, TestApp.login());
        TestApp.waitFor(() -> db().getGoodsDao().count() == stored("goods").size()
                && db().getConsumerDao().count() == stored("customers").size()
                && db().getWarehouseDao().count() == stored("warehouses").size());

        SaleBill bill = saleBill();
        long lid = db().getSaleBillDao().insert(bill);
        for (SaleBillDetail d : bill.getDetails()) {
            d.setLbillId(lid);
            db().getSaleBillDetailDao().insert(d);
        }
        // The local bill is uploaded. The server stores it with the same uuid, customer 21, and
        // both lines.
        new SyncDataToServerServiceImpl(main).start();
        TestApp.waitFor(() -> stored("bills").size() == 1);
        JsonObject sent = stored("bills").get(0).getAsJsonObject();
        assertEquals(bill.getUuid(), sent.get("uuid").getAsString());
        assertEquals(21, sent.get("consumerId").getAsInt());
        assertEquals(2, sent.getAsJsonArray("details").size());
        long serverId = sent.get("id").getAsLong();
        // The local bill becomes SUBMIT and takes the server's id.
        TestApp.waitFor(() -> {
            SaleBill local = db().getSaleBillDao().queryRaw("where LID=?", String.valueOf(lid)).get(0);
            return local.getState() == Constants.BillState.SUBMIT.getValue() && Long.valueOf(serverId).equals(local.getSerid());
        });

        // The report tile is waited for because rights arrive after login.
        TestApp.waitFor(() -> tile(AllRights.getInstance().getReportRights(), AllRights.RightId.REPORT_01.getId()) != null);
        RightBean report = tile(AllRights.getInstance().getReportRights(), AllRights.RightId.REPORT_01.getId());
        report.getProxy().goStart(main, report.getTargetActivity(), main);
        ConsumerSaleamountActivity ranking = TestApp.open(ConsumerSaleamountActivity.class, started(ConsumerSaleamountActivity.class));
        TextView amount = ranking.findViewById(R.id.tv_amount_2);
        TextView count = ranking.findViewById(R.id.tv_quantity_2);
        // The ranking shows 87, the bill's total, for a single bill.
        TestApp.waitFor(() -> amount.getText().toString().startsWith("87"));
        assertEquals("1", count.getText().toString());
    }

    // ---------------- 替身服务器自身的规则 ----------------

    @Test
    public void standInRefusesWrongPasswordSyncsOnlyNewerRecordsAndRefusesARepeatedUuid() throws Exception {
        // Requests go straight to the server's HTTP endpoint through call(), without the app.
        JsonObject login = new JsonObject();
        login.addProperty("username", TestApp.USER);
        login.addProperty("password", MD5.MD5Encode("wrong"));
        JsonObject refused = call("login", login, null);
        assertFalse(refused.get("result").getAsBoolean());
        assertEquals("密码错误", refused.get("info").getAsString());

        // Passwords are sent MD5-hashed. The right one returns a safetoken used for the calls
        // below.
        login.addProperty("password", MD5.MD5Encode(TestApp.PASSWORD));
        JsonObject ok = call("login", login, null);
        assertTrue(ok.get("result").getAsBoolean());
        String token = ok.getAsJsonObject("retData").get("safetoken").getAsString();

        // Waits for a later second so the lastTime boundary falls after every seeded record.
        Thread.sleep(1100); // the seed records carry the start time; lastTime is a later second
        String lastTime = new SimpleDateFormat(NOW).format(new Date());
        JsonObject goods = new JsonObject();
        goods.addProperty("name", "新品酸奶");
        assertTrue(call("addGoods", params(token), goods).get("result").getAsBoolean());
        JsonObject since = params(token);
        since.addProperty("lastTime", lastTime);
        // Only goods changed after lastTime come back, so the new goods is the only one.
        JsonArray newer = call("getGoodsSyncUpdateData", since, null).getAsJsonObject("retData").getAsJsonArray("updateList");
        assertEquals(1, newer.size());
        assertEquals("新品酸奶", newer.get(0).getAsJsonObject().get("name").getAsString());
        since.addProperty("lastTime", "2016-01-01 00:00:00");
        // An early lastTime returns all four goods, the three seeded ones plus the new one.
        assertEquals(4, call("getGoodsSyncUpdateData", since, null).getAsJsonObject("retData").getAsJsonArray("updateList").size());

        JsonObject bill = new JsonObject();
        bill.addProperty("uuid", "bill-uuid-1");
        bill.addProperty("type", 0);
        bill.addProperty("consumerId", 21);
        assertTrue(call("addSaleBill", params(token), bill).get("result").getAsBoolean());
        // The same uuid sent again is refused with 100004, and only one bill is stored.
        JsonObject again = call("addSaleBill", params(token), bill);
        assertFalse(again.get("result").getAsBoolean());
        assertEquals("100004", again.get("errCode").getAsString());
        assertEquals(1, stored("bills").size());
        // A wrong token gets errCode 100000.
        assertEquals("100000", call("getRights", params("wrong"), null).get("errCode").getAsString());
    }

    private static JsonObject params(String token) {
        // Each call carries the token under safetoken in params.
        JsonObject p = new JsonObject();
        p.addProperty("safetoken", token);
        return p;
    }

    /** One OpenApi request as the app sends it: {action, params, sign, reqEntry}. */
    private static JsonObject call(String action, JsonObject params, JsonElement entry) throws Exception {
        // Builds the body with action, params, and sign. reqEntry is left out when entry is null.
        JsonObject body = new JsonObject();
        body.addProperty("action", action);
        body.add("params", params);
        body.addProperty("sign", MD5.MD5Encode("SIGN_SALT_PLACEHOLDER"));
        if (entry != null) {
            body.add("reqEntry", entry);
        }
        // The action is also put in the query string, and the body is posted as UTF-8.
        HttpURLConnection c = (HttpURLConnection) new URL(TestApp.server.getUrl() + "/OpenApi?action=" + action).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // read returns -1 at the end of the stream, and the loop stops on any count that is
            // not positive.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            // The whole answer is parsed as a single JSON object.
            return JsonParser.parseString(new String(out.toByteArray(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}

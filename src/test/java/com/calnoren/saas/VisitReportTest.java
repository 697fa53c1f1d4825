/*
 * Drives the app's customer and goods files, store visits, visit tasks, today summary and report
 * screens end to end under Robolectric, against the local HTTP server that TestApp runs and whose
 * JSON data the assertions read back. Each test logs in through main(), which blocks until the
 * first sync has filled the static DAO session. Screens are then opened the way the Work tiles
 * open them, through tile() and tileIntent(), and driven with helpers such as tap(), pick() and
 * confirm(). Records that another device would create are put in with post() before the screen
 * that shows them loads. setUp() empties the local tables that outlive a test, and tearDown()
 * stops the server and drops the location properties. Visible text is read back as '|'-joined
 * strings from shown(), rows() and cards(), so many assertions depend on the order of views inside
 * a row.
 */
package com.calnoren.saas;

import static com.calnoren.saas.TestApp.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.dao.DaoSession;
import com.calnoren.saas.right.AllRights;
import com.calnoren.saas.right.RightBean;
import com.calnoren.saas.ui.CustomerFilesActivity;
import com.calnoren.saas.mvp.visit.CustomerVisitActivity;
import com.calnoren.saas.ui.GoodsFilesActivity;
import com.calnoren.saas.ui.MainActivity;
import com.calnoren.saas.ui.NearCustomerListActivity;
import com.calnoren.saas.ui.ShowQRCodeActivity;
import com.calnoren.saas.ui.ViewCustomerActivity;
import com.calnoren.saas.ui.ViewGoodsFilesActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Customer and goods files, store visits, the report screens and the today summary. */
@RunWith(RobolectricTestRunner.class)
public class VisitReportTest {

    @Before
    public void setUp() throws Exception {
        // Started before anything else because every test logs in and syncs against this server;
        // tearDown() stops it again, so each test pairs one start with one stop.
        TestApp.startServer();
        // 数据库会话是静态的: 前面测试留下的未签退拜访会让拜访门店直接回到那次拜访
        DaoSession db = DaoSessionUtil.getDaoSession();
        // Visit records, watermarks and report goods are cleared together. This keeps
        // getNoSignoutRecord() null at the start, and it keeps an earlier test's watermark from
        // becoming the loadAll().get(0) that visitNearestStoreSignInAndSignOut reads.
        db.getVisitRecordDao().deleteAll();
        db.getWaterMarkDao().deleteAll();
        db.getReportGoodsDao().deleteAll();
        // 上个测试新增的客户也还在: 客户表从本次登录的同步重新来
        db.getConsumerDao().deleteAll();
        db.getGoodsDao().deleteAll(); // 新增的商品同样
        db.getDataTempDao().clearByType(com.calnoren.saas.commons.Constants.DataTempType.CONSUMER.getType()); // 没等到保存答复的新客户草稿同样
        // 每个测试的外部存储目录不同, FileProvider 却按 authority 记住第一个测试的目录: 清掉它记下的
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        // sCache is a static field, so get(null) reads it. Clearing the map in place makes
        // FileProvider parse its path roots again, for the current test's storage directory, the
        // next time a content URI is built.
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void tearDown() {
        // Stopped here so that the next setUp() can start the server again for its own test.
        TestApp.stopServer();
        // Only some tests set the two location properties. Clearing both keeps a later test that
        // sets none from starting at the coordinates the previous test left behind.
        System.clearProperty("baidu.location.lat");
        System.clearProperty("baidu.location.lng");
    }

    /**
     * Logs in, opens the main screen and blocks until the login sync has stored goods, customers
     * and warehouses. setUp() emptied the goods and customer tables, so these counts can only turn
     * non-zero through this sync, and later screens read their lists from these tables.
     */
    private MainActivity main() {
        MainActivity main = TestApp.open(MainActivity.class, TestApp.login());
        DaoSession s = DaoSessionUtil.getDaoSession();
        TestApp.waitFor(() -> s.getGoodsDao().count() > 0 && s.getConsumerDao().count() > 0
                && s.getWarehouseDao().count() > 0);
        return main;
    }

    /** The Work tile: the granted right's proxy starts its screen, which is then opened. */
    @SuppressWarnings("unchecked")
    private Activity tile(MainActivity main, AllRights.RightId id) throws Exception {
        // The component class named by the started intent is loaded by name and opened with that
        // same intent, so any extras the proxy set reach the screen. Callers cast the result to
        // the screen type they expect for the right.
        Intent next = tileIntent(main, id);
        return TestApp.open((Class<Activity>) Class.forName(next.getComponent().getClassName()), next);
    }

    /**
     * Polls until AllRights holds a bean with the right's id, because the rights list can fill in
     * after the main screen opens. It then empties the started-activity queue, so the intent read
     * afterwards is the one the tile's own start produced. A null result fails with the right's
     * name.
     */
    private Intent tileIntent(MainActivity main, AllRights.RightId id) {
        RightBean[] found = new RightBean[1];
        TestApp.waitFor(() -> {
            for (RightBean b : AllRights.getInstance().getAllRightsList()) {
                // The found[0] == null check keeps the first bean with the id in list order. The
                // 拜访任务 tile shares its id with 拜访门店, which is why visitTasks() looks up its tile
                // by target class instead.
                if (b.getId() == id.getId() && found[0] == null) {
                    found[0] = b;
                }
            }
            return found[0] != null;
        });
        RightBean bean = found[0];
        while (TestApp.nextStarted(main) != null) {
            // screens the main screen opened by itself before
        }
        // The main screen is passed both as the context and as the third argument of goStart.
        // Idling the main looper afterwards lets a start that goStart posts run before the queue
        // is read.
        bean.getProxy().goStart(main, bean.getTargetActivity(), main);
        ShadowLooper.idleMainLooper();
        Intent next = TestApp.nextStarted(main);
        // The loop ends at a null intent or at one without a component, and that intent is
        // returned as it is. A null one fails the assertNotNull below.
        while (next != null && next.getComponent() != null && MainActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = TestApp.nextStarted(main); // 登录后重进主界面的启动
        }
        assertNotNull(id.name(), next);
        return next;
    }

    /** Taps the 拜访任务 tile; it shares its id with 拜访门店, so the tile is found by the screen it opens. */
    private static com.calnoren.saas.mvp.visitplan.VisitPlanActivity visitTasks(MainActivity main) {
        // The loop always runs to the end, so tile ends up as the last bean whose target is
        // VisitPlanActivity. The queue is drained before goStart, so the nextStarted() passed to
        // open() is the tile's own start.
        RightBean tile = null;
        for (RightBean b : AllRights.getInstance().getAllRightsList()) {
            tile = b.getTargetActivity() == com.calnoren.saas.mvp.visitplan.VisitPlanActivity.class ? b : tile;
        }
        while (TestApp.nextStarted(main) != null) {
            // screens the main screen opened by itself before
        }
        tile.getProxy().goStart(main, tile.getTargetActivity(), main);
        // Opens VisitPlanActivity with the intent the proxy started rather than a new one, so the
        // proxy's extras reach the screen.
        return TestApp.open(com.calnoren.saas.mvp.visitplan.VisitPlanActivity.class, TestApp.nextStarted(main));
    }

    /** A tap over half a second after the last one (the screens drop quicker taps: Utils.isFastDoubleClick). */
    private static void tap(View v) throws InterruptedException {
        pause();
        TestApp.click(v);
    }

    /**
     * Advances the paused main looper by one second and also sleeps 600 ms of wall time. Either
     * way of measuring then sees more than half a second since the previous tap. The advance also
     * fires delayed posts, such as list loads queued behind a refresh animation.
     */
    private static void pause() throws InterruptedException {
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        Thread.sleep(600);
    }

    /** All texts shown under a view. */
    private static List<String> texts(View v, List<String> out) {
        // isShown() leaves out views that are GONE or INVISIBLE, or that sit under a hidden
        // ancestor. Children are visited depth first in child order, and that order fixes how
        // shown() joins the texts.
        if (v instanceof TextView && v.isShown()) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }

    private static String shown(Activity a) {
        // Texts are joined with '|'. A list row holding a name, a distance and an address TextView
        // becomes 'name|distance|address', so assertions can look for adjacent runs such as
        // '西城超市|14米|西城路8号|已拜访'.
        return String.join("|", texts(a.getWindow().getDecorView(), new ArrayList<>()));
    }

    /** 新建计划 周末巡店 from the title's add picture: the customer picker that its submit opens. */
    private static com.calnoren.saas.mvp.visitplan.AddCustomerActivity newPlanCustomers(
            com.calnoren.saas.mvp.visitplan.VisitPlanActivity plan) throws InterruptedException {
        // The add picture is taken as the last ImageView among the title's touchable views.
        // Tapping it starts VisitPlanAddActivity from the plan screen.
        ViewGroup title = plan.findViewById(R.id.pub_title_view);
        View add = null;
        for (View v : title.getTouchables()) {
            add = v instanceof android.widget.ImageView ? v : add;
        }
        tap(add);
        com.calnoren.saas.mvp.visitplan.VisitPlanAddActivity plan2 = TestApp.open(com.calnoren.saas.mvp.visitplan.VisitPlanAddActivity.class, TestApp.nextStarted(plan));
        ((EditText) plan2.findViewById(R.id.et_name)).setText("周末巡店");
        // Both location permissions are granted before submit, so the customer picker that submit
        // opens finds them already allowed and doesn't stop at a permission request.
        org.robolectric.Shadows.shadowOf(plan.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        tap(plan2.findViewById(R.id.btn_submit));
        com.calnoren.saas.mvp.visitplan.AddCustomerActivity pick = TestApp.open(com.calnoren.saas.mvp.visitplan.AddCustomerActivity.class, TestApp.nextStarted(plan2));
        // The pause lets the picker begin loading its customers and spaces the next tap, so
        // callers can go straight to looking up rows.
        pause();
        return pick;
    }

    /** The customer files filtered by this area: the area dialog, its box ticked, OK. */
    private static void filterByArea(CustomerFilesActivity files, String area) throws InterruptedException {
        // dialogText(area).getParent() is the row holding both the area label and its ck_branch
        // box, so the box that gets ticked is the one beside that label. The latest dialog's
        // positive button then applies the filter.
        tap(files.findViewById(R.id.ll_selectarea));
        TestApp.waitFor(() -> dialogText(area) != null);
        ((android.widget.CheckBox) ((View) dialogText(area).getParent()).findViewById(R.id.ck_branch)).setChecked(true);
        TestApp.click(((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE));
    }

    /** Data posted to the stand-in's action over HTTP, as another device of the company would. */
    private static JsonObject post(String action, String entry) throws Exception {
        // The action travels both in the query string and in the body's action field. The body has
        // the form {"action":A,"params":{"safetoken":T},"reqEntry":E}, and entry is inserted
        // unescaped, so it must already be valid JSON. AppCache must hold a logged-in user, so
        // callers post only after main() or TestApp.login().
        HttpURLConnection c = (HttpURLConnection) new URL(TestApp.server.getUrl() + "/OpenApi?action=" + action).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        String body = "{\"action\":\"" + action + "\",\"params\":{\"safetoken\":\""
                + AppCache.getInstance().getUser().getSafeToken() + "\"},\"reqEntry\":" + entry + "}";
        // The output stream is closed by try-with-resources before the response is read.
        try (OutputStream o = c.getOutputStream()) {
            o.write(body.getBytes(StandardCharsets.UTF_8));
        }
        JsonObject r = JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        // A false result fails the test, with the server's whole reply as the message.
        assertTrue(r.toString(), r.get("result").getAsBoolean());
        // 有的动作只回一个值 (如拜访记录的 id)
        return r.has("retData") && r.get("retData").isJsonObject() ? r.getAsJsonObject("retData") : null;
    }

    /** The view of the latest dialog that shows the given text. */
    private static View dialogText(String text) {
        // Text is collected from every dialog still showing, in getShownDialogs() order, and the
        // last match is returned, so a later dialog wins over an earlier one. FIND_VIEWS_WITH_TEXT
        // matches a case-insensitive substring, so '东区' would also match a longer label that
        // contains it.
        ArrayList<View> found = new ArrayList<>();
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                d.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            }
        }
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    /**
     * Matches the name field exactly and returns the first hit or null. The null lets waitFor()
     * poll until an asynchronous save reaches the server.
     */
    private static JsonObject byName(String coll, String name) {
        for (com.google.gson.JsonElement e : TestApp.server.data().getAsJsonArray(coll)) {
            if (name.equals(e.getAsJsonObject().get("name").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Two customers are seeded, so the total starts at 2, and searching '东街' narrows it to 1. The
     * new customer takes its position from baidu.location.lat, so 31.2290 comes back as addrLat
     * 31.229. After the contact edit the server holds 3 customers: the 2 seeded plus the new one.
     * That shows the edit updated 西城超市 in place and did not add another customer.
     */
    @Test
    @Config(qualifiers = "h800dp") // 客户档案 with its filter labels, refresh and search pictures leaves its list room for two rows
    public void customerFilesFilterAddEditAndQrCode() throws Exception {
        MainActivity main = main();
        CustomerFilesActivity files = (CustomerFilesActivity) tile(main, AllRights.RightId.DOCUMENT_02);
        TextView total = files.findViewById(R.id.tv_total_count);
        assertEquals("2", total.getText().toString());
        ((EditText) files.findViewById(R.id.tv_customer)).setText("东街");
        TestApp.click(files.findViewById(R.id.iv_searchButton));
        assertEquals("1", total.getText().toString());
        assertTrue(shown(files), shown(files).contains("东街便利店") && !shown(files).contains("西城超市"));

        // 新增: 名称, 联系人, 电话, 分组和区域从服务器列表中选
        TestApp.click(files.findViewById(R.id.navbar_right_more));
        ViewCustomerActivity add = TestApp.open(ViewCustomerActivity.class, TestApp.nextStarted(files));
        // 定位, with the manifest's permissions allowed, takes the shop's place
        TestApp.allowAll();
        System.setProperty("baidu.location.lat", "31.2290");
        System.setProperty("baidu.location.lng", "121.4700");
        tap(add.findViewById(R.id.ll_positioning));
        newCustomer(add, "南门烟酒店", "赵六", "13900000003", "东区");
        // The save reaches the server over HTTP asynchronously, so the server data is polled
        // rather than checked at once.
        TestApp.waitFor(() -> byName("customers", "南门烟酒店") != null);
        JsonObject added = byName("customers", "南门烟酒店");
        assertEquals(31.229, added.get("addrLat").getAsDouble(), 1e-9);
        assertEquals("便利店", added.getAsJsonObject("group").get("name").getAsString());
        assertEquals("东区", added.getAsJsonObject("area").get("name").getAsString());
        // Also waiting on the local DAO, by the server's id, confirms that the new customer came
        // back into the local table.
        TestApp.waitFor(() -> DaoSessionUtil.getDaoSession().getConsumerDao().queryById(added.get("id").getAsLong()) != null);

        // 修改: 列表中点开客户, 改联系人后保存; 打开它的小程序码
        ((EditText) files.findViewById(R.id.tv_customer)).setText("西城");
        TestApp.click(files.findViewById(R.id.iv_searchButton));
        android.widget.ListView list = files.findViewById(R.id.listView);
        // The pause lets the search results lay out before getChildAt(0) is read, and it spaces
        // this click from the search tap just before it.
        pause();
        list.performItemClick(list.getChildAt(0), 0, 0);
        ViewCustomerActivity edit = TestApp.open(ViewCustomerActivity.class, TestApp.nextStarted(files));
        // 表单在服务器答复后才填上
        TestApp.waitFor(() -> "西城超市".equals(((EditText) edit.findViewById(R.id.et_name)).getText().toString()));
        ((EditText) edit.findViewById(R.id.et_contactname)).setText("王小五");
        tap(edit.findViewById(R.id.navbar_right_btn));
        TestApp.waitFor(() -> "王小五".equals(byName("customers", "西城超市").get("contactName").getAsString()));
        assertEquals(3, TestApp.server.data().getAsJsonArray("customers").size());
        TestApp.click(edit.findViewById(R.id.iv_qr_code));
        ShowQRCodeActivity qr = TestApp.open(ShowQRCodeActivity.class, TestApp.nextStarted(edit));
        TestApp.waitFor(() -> ((android.widget.ImageView) qr.findViewById(R.id.iv_qr_code)).getDrawable() != null);
    }

    /**
     * Moving focus from the address to the name field is the step that writes the address into the
     * draft. finish() closes the form without going through back, so the draft survives, and the
     * next new-customer form is expected to read the address back.
     */
    @Test
    public void newCustomerDraftBringsBackTheTypedAddress() throws Exception {
        MainActivity main = main();
        CustomerFilesActivity files = (CustomerFilesActivity) tile(main, AllRights.RightId.DOCUMENT_02);
        // 新增客户: 地址填好, 离开地址栏时记进草稿; 页面不是按返回关掉的, 草稿留着
        TestApp.click(files.findViewById(R.id.navbar_right_more));
        ViewCustomerActivity add = TestApp.open(ViewCustomerActivity.class, TestApp.nextStarted(files));
        EditText address = add.findViewById(R.id.et_address);
        address.requestFocus();
        address.setText("南门路8号");
        add.findViewById(R.id.et_name).requestFocus();
        add.finish();
        // 再开新增客户: 草稿里的地址回到表单
        TestApp.click(files.findViewById(R.id.navbar_right_more));
        ViewCustomerActivity again = TestApp.open(ViewCustomerActivity.class, TestApp.nextStarted(files));
        assertEquals("南门路8号", ((EditText) again.findViewById(R.id.et_address)).getText().toString());
    }

    /**
     * The location is set at 西城超市's door before login, so the nearby list ranks it ahead of 东街便利店.
     * The sale posted for 西城超市 is dated yesterday, and the board then shows it as the last deal of
     * 72. Signing out sends one visit for customer 22 and clears the local unsigned-out record.
     */
    @Test
    public void visitNearestStoreSignInAndSignOut() throws Exception {
        // 定位在西城超市门口
        System.setProperty("baidu.location.lat", "31.2311");
        System.setProperty("baidu.location.lng", "121.4601");
        MainActivity main = main();
        // The first replace moves SALE to customer 22. The second adds a workTime right after the
        // leading type, giving {"type":0,"workTime":"<yesterday> 10:00:00","consumerId":22,...}.
        // Yesterday is computed as now minus 86400000 ms, which is one day.
        post("addSaleBill", SALE.replace("\"consumerId\":21,\"consumerName\":\"东街便利店\"", "\"consumerId\":22,\"consumerName\":\"西城超市\"")
                .replace("{\"type\":0,", "{\"type\":0,\"workTime\":\"" + new java.text.SimpleDateFormat("yyyy-MM-dd")
                        .format(new java.util.Date(System.currentTimeMillis() - 86400000L)) + " 10:00:00\","));
        NearCustomerListActivity near = (NearCustomerListActivity) tile(main, AllRights.RightId.MANAGE_01);
        android.widget.ListView list = near.findViewById(R.id.listView);
        TestApp.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Comparing indexOf positions in the joined screen text checks the order of the rows: the
        // nearer store is listed first.
        assertTrue(shown(near), shown(near).indexOf("西城超市") < shown(near).indexOf("东街便利店"));
        list.performItemClick(list.getChildAt(0), 0, 0);
        CustomerVisitActivity visit = TestApp.open(CustomerVisitActivity.class, TestApp.nextStarted(near));
        signIn(visit);
        // Sign-in writes a local record without a sign-out, and getNoSignoutRecord() returns it.
        // Its consumer id 22 ties it to the row that was tapped.
        com.calnoren.saas.pojo.server.ConsumerVisitRecord record = DaoSessionUtil.getDaoSession().getVisitRecordDao().getNoSignoutRecord();
        assertEquals(22L, (long) record.getConsumerId());
        // 工作台: 上次成交 (昨天 72 元), 欠款
        TestApp.waitFor(() -> shown(visit).contains("72"));
        takeHeadPhoto(visit);
        // 水印: 客户名和拍照时间 (服务器时间)
        com.calnoren.saas.mvp.visit.model.WaterMark mark = DaoSessionUtil.getDaoSession().getWaterMarkDao().loadAll().get(0);
        assertEquals("head", mark.getKey());
        assertEquals("西城超市", mark.getCustomerName());
        // The watermark date is stored as a number string. Parsing it checks that it is a positive
        // number and not a formatted time, and the date goes into the failure message.
        assertTrue(mark.getDate(), Long.parseLong(mark.getDate()) > 0);
        tap(visit.findViewById(R.id.sign_out_layout));
        // Waiting for exactly one visit relies on the server holding no visits at the start of the
        // test.
        TestApp.waitFor(() -> TestApp.server.data().getAsJsonArray("visits").size() == 1);
        JsonObject sent = TestApp.server.data().getAsJsonArray("visits").get(0).getAsJsonObject();
        assertEquals(22, sent.get("consumerId").getAsInt());
        // After sign-out the local record has a sign-out time, so getNoSignoutRecord() turns null
        // again.
        TestApp.waitFor(() -> DaoSessionUtil.getDaoSession().getVisitRecordDao().getNoSignoutRecord() == null);
    }

    /**
     * Refreshing starts an asynchronous location request, and cancel removes the sign-in fragment
     * right away. Running pending transactions and idling the looper lets the location result come
     * back after the removal. The test expects the fragment to be detached and the visit screen to
     * stay open.
     */
    @Test
    public void signInPageClosedBeforeItsLocationRefreshReturns() throws Exception {
        CustomerVisitActivity visit = visitScreen(main());
        tap(visit.findViewById(R.id.visit_layout));
        androidx.fragment.app.Fragment[] page = new androidx.fragment.app.Fragment[1];
        TestApp.waitFor(() -> {
            for (androidx.fragment.app.Fragment f : visit.getSupportFragmentManager().getFragments()) {
                // The sign-in page is the fragment whose view has refresh_layout. It is added
                // after the tap, so the fragment list is polled until it appears.
                page[0] = f.getView() != null && f.getView().findViewById(R.id.refresh_layout) != null ? f : page[0];
            }
            return page[0] != null;
        });
        // 刷新定位, 定位结果回来之前就关掉签到页
        assertTrue(page[0].getView().findViewById(R.id.refresh_layout).performClick());
        assertTrue(page[0].getView().findViewById(R.id.cancel_btn).performClick());
        visit.getSupportFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();
        assertTrue(!page[0].isAdded() && !visit.isFinishing());
    }

    /** 门头照: 相机拍下的照片交回拜访页, 加上水印后记入拜访记录 */
    private static void takeHeadPhoto(CustomerVisitActivity visit) throws Exception {
        // Waits on the local unsigned-out record's header picture, so callers run it only after
        // signIn() has created that record.
        takePhoto(visit, R.id.head_pic_layout);
        TestApp.waitFor(() -> DaoSessionUtil.getDaoSession().getVisitRecordDao().getNoSignoutRecord().getHeaderPicture() != null);
    }

    /** Taps the button that opens the camera and hands back the photo it took. */
    private static void takePhoto(CustomerVisitActivity visit, int button) throws Exception {
        // Camera and storage permissions are granted first, so the tap goes straight to the
        // capture intent without a permission request in between.
        org.robolectric.Shadows.shadowOf(visit.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        tap(visit.findViewById(button));
        Intent[] camera = new Intent[1];
        // The assignment inside the condition keeps the latest intent polled. Starts other than
        // ACTION_IMAGE_CAPTURE are consumed and skipped until the camera intent shows up.
        TestApp.waitFor(() -> (camera[0] = TestApp.nextStarted(visit)) != null
                && android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(camera[0].getAction()));
        // The screen stores the photo's target path under take_pic_file before it starts the
        // camera. A blank 320x240 JPEG is written to that path, and RESULT_OK is delivered with no
        // data intent, as a camera that writes its output file would do.
        java.io.File photo = new java.io.File(com.blankj.utilcode.util.SPUtils.getInstance().getString("take_pic_file"));
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(320, 240, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        org.robolectric.Shadows.shadowOf(visit).receiveResult(camera[0], Activity.RESULT_OK, null);
    }

    /** Taps the row of the shown dialog's list that holds the text. */
    /** The new-customer form filled: name, contact, phone, the group 便利店, one area, monthly settlement; then save. */
    private static void newCustomer(ViewCustomerActivity add, String name, String contact, String tel, String area) throws InterruptedException {
        ((EditText) add.findViewById(R.id.et_name)).setText(name);
        ((EditText) add.findViewById(R.id.et_contactname)).setText(contact);
        ((EditText) add.findViewById(R.id.et_contacttel)).setText(tel);
        // The group and area pickers fill from server lists, so each one waits for its label in a
        // dialog before picking.
        TestApp.click(add.findViewById(R.id.ll_selectgroup));
        TestApp.waitFor(() -> dialogText("便利店") != null);
        pick("便利店");
        TestApp.click(add.findViewById(R.id.ll_selectarea));
        TestApp.waitFor(() -> dialogText(area) != null);
        ((android.widget.CheckBox) ((View) dialogText(area).getParent()).findViewById(R.id.ck_branch)).setChecked(true);
        // Ticking the area box does not close the area dialog, so its positive button is clicked
        // to apply the choice.
        TestApp.click(((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        tap(add.findViewById(R.id.ll_select_method));
        // The settlement dialog is found through any view showing '挂账'. That view's root holds the
        // monthly option, which is clicked and then confirmed with the dialog's positive button.
        TestApp.click(dialogText("挂账").getRootView().findViewById(R.id.bill_dialog_paySettlement_monthly));
        TestApp.click(((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        // tap() rather than click(): the save comes right after several quick dialog clicks, and
        // the pause puts it outside the fast double-click window.
        tap(add.findViewById(R.id.navbar_right_btn));
    }

    /**
     * Callers wait for the text to show before calling, because this looks it up only once.
     */
    private static void pick(String text) throws InterruptedException {
        pick(dialogText(text));
    }

    /**
     * Climbs from the text view up to the direct child of the nearest AdapterView, which is the
     * row, and clicks that row at the position getPositionForView() reports for it, as a real tap
     * on the row would. Idling afterwards runs whatever the click posts, such as closing the
     * dialog.
     */
    private static void pick(View row) throws InterruptedException {
        pause();
        while (!(row.getParent() instanceof android.widget.AdapterView)) {
            row = (View) row.getParent();
        }
        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) row.getParent();
        list.performItemClick(row, list.getPositionForView(row), 0);
        ShadowLooper.idleMainLooper();
    }

    /** Taps 确定 in the shown confirm dialog (DialogChooseView) of the screen. */
    private static void confirm(androidx.fragment.app.FragmentActivity a) throws InterruptedException {
        // The DialogChooseView fragment is tagged with its class name and is added asynchronously,
        // so the tag lookup is polled before the dialog is read.
        TestApp.waitFor(() -> a.getSupportFragmentManager().findFragmentByTag(com.sum.library.view.sheet.DialogChooseView.class.getName()) != null);
        androidx.fragment.app.DialogFragment ask = (androidx.fragment.app.DialogFragment) a.getSupportFragmentManager()
                .findFragmentByTag(com.sum.library.view.sheet.DialogChooseView.class.getName());
        ArrayList<View> ok = new ArrayList<>();
        ask.getDialog().getWindow().getDecorView().findViewsWithText(ok, "确定", View.FIND_VIEWS_WITH_TEXT);
        tap(ok.get(ok.size() - 1)); // 按钮在消息之后
    }

    /**
     * The nearby list puts 西城超市 first, and its distance must match 1\dm, which means 10 to 19
     * metres. The area filter takes the total from 2 to 1, and its reset brings it back to 2. A
     * new customer whose phone already belongs to 东街便利店 first triggers a prompt and is not on the
     * server yet. After 确定 it is saved with state 0, matching the switch that showed 启用.
     */
    @Test
    @Config(qualifiers = "h800dp") // 客户档案 with its filter labels, refresh and search pictures leaves its list room for two rows
    public void newCustomerEnabledDuplicatePhoneAskedAreaResetAndNearbyDistance() throws Exception {
        System.setProperty("baidu.location.lat", "31.2311");
        System.setProperty("baidu.location.lng", "121.4601");
        MainActivity main = main();
        // 拜访门店: 附近客户按距离排, 每行显示距离
        NearCustomerListActivity near = (NearCustomerListActivity) tile(main, AllRights.RightId.MANAGE_01);
        android.widget.ListView list = near.findViewById(R.id.listView);
        TestApp.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // getView(0, null, list) builds row 0 through the adapter, apart from the list, so the row
        // can be read whether or not it has been laid out.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("西城超市", ((TextView) first.findViewById(R.id.tv_custom_name)).getText().toString());
        assertTrue(((TextView) first.findViewById(R.id.tv_custom_distance)).getText().toString().matches("1\\dm"));

        CustomerFilesActivity files = (CustomerFilesActivity) tile(main, AllRights.RightId.DOCUMENT_02);
        TextView total = files.findViewById(R.id.tv_total_count);
        // 区域 东区 -> 只有东街便利店; 重置 -> 全部客户
        filterByArea(files, "东区");
        TestApp.waitFor(() -> "1".equals(total.getText().toString()));
        tap(files.findViewById(R.id.ll_selectarea));
        TestApp.waitFor(() -> dialogText("东区") != null);
        // The neutral button resets the area choice. The total then goes back from 1 to 2 and both
        // stores show again.
        TestApp.click(((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_NEUTRAL));
        TestApp.waitFor(() -> "2".equals(total.getText().toString()));
        assertTrue(shown(files), shown(files).contains("西城超市") && shown(files).contains("东街便利店"));

        // 新增客户: 状态开关默认 启用; 电话与东街便利店相同 -> 先问, 确定后保存为启用
        TestApp.click(files.findViewById(R.id.navbar_right_more));
        ViewCustomerActivity add = TestApp.open(ViewCustomerActivity.class, TestApp.nextStarted(files));
        androidx.appcompat.widget.SwitchCompat state = add.findViewById(R.id.switch_state);
        assertTrue(state.isChecked());
        assertEquals("启用", state.getText().toString());
        newCustomer(add, "北门烟酒店", "钱八", "13900000001", "西区");
        // The prompt must match in full, including the name of the customer the app found by the
        // same phone.
        TestApp.waitFor(() -> dialogText("电话已被客户【东街便利店】使用, 是否继续保存?") != null);
        assertEquals(null, byName("customers", "北门烟酒店"));
        confirm(add);
        TestApp.waitFor(() -> byName("customers", "北门烟酒店") != null);
        assertEquals(0, byName("customers", "北门烟酒店").get("state").getAsInt());
    }

    /**
     * Four customers sit on route 41, and 南站便利店 has no coordinates. The user stands at 东街便利店's
     * door. 北站副食 is 0.0126 degrees of latitude due north, about 1.4 km away. 西城超市 is 0.0137
     * degrees of longitude due west, about 1.3 km at this latitude. So the rows run 东街, 西城, 北站,
     * and 南站 comes last with no distance.
     */
    @Test
    public void routeModeListsTheRoutesCustomersWithDistancesNearestFirst() throws Exception {
        // 东街便利店、西城超市和北站副食在东线上; 公司里又在东线上建了没有坐标的南站便利店
        TestApp.serve(db -> {
            db.getAsJsonArray("customers").add(JsonParser.parseString("{id:23,name:'北站副食',state:0,addrLat:31.2431,addrLng:121.4738}"));
            db.getAsJsonArray("customers").forEach(c -> c.getAsJsonObject().add("routeIdList", JsonParser.parseString("[41]")));
        });
        System.setProperty("baidu.location.lat", "31.2311");
        System.setProperty("baidu.location.lng", "121.4601");
        // Logging in first gives post() a safe token. 南站便利店 is posted before MainActivity opens,
        // so the first sync brings 4 customers and the one route.
        Intent home = TestApp.login();
        post("addCustomer", "{\"name\":\"南站便利店\",\"routeId\":[41]}");
        MainActivity main = TestApp.open(MainActivity.class, home);
        TestApp.waitFor(() -> DaoSessionUtil.getDaoSession().getConsumerDao().count() == 4 && DaoSessionUtil.getDaoSession().getRouteDao().count() == 1);
        NearCustomerListActivity near = (NearCustomerListActivity) tile(main, AllRights.RightId.MANAGE_01);
        android.widget.ListView list = near.findViewById(R.id.listView);
        TestApp.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4); // 附近, 已定位
        // 走到东街便利店门口后选线路: 距离按新的位置; 正北 1.4km 的北站副食排在正西 1.3km 的西城超市之后
        System.setProperty("baidu.location.lat", "31.2305");
        System.setProperty("baidu.location.lng", "121.4738");
        // Changing the properties has no effect until the location is refreshed. Waiting for
        // getCurLat() to read 31.2305 makes sure the new position is in place before the route is
        // chosen.
        com.calnoren.saas.commons.helper.LocationHelper.getInstance().refreshLocationAsync();
        TestApp.waitFor(() -> com.calnoren.saas.commons.helper.LocationHelper.getInstance().getCurLat() == 31.2305);
        near.selectRouteDialog(1);
        TestApp.waitFor(() -> dialogText("东线") != null);
        pick("东线");
        // Rows are built through the adapter rather than read off the screen, so all four count
        // whether or not they are laid out.
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.tv_custom_name)).getText() + " " + ((TextView) row.findViewById(R.id.tv_custom_distance)).getText());
        }
        // The expected text is 东街 at 10 to 19 m, then 西城超市 and 北站副食 at 1.x km each, then 南站便利店
        // with an empty distance. The empty distance leaves a trailing space after its name.
        assertTrue(rows.toString(), String.join("|", rows).matches("东街便利店 1\\dm\\|西城超市 1\\.\\d+km\\|北站副食 1\\.\\d+km\\|南站便利店 "));
    }

    /** The auth screen a clicked push of a shop's authorization application opens. */
    private static com.calnoren.saas.ui.CustomerAuthActivity authPush(MainActivity main, String apply) {
        // JsonPrimitive(apply) prints as a quoted and escaped JSON string, so the application JSON
        // travels as a string value of extendData inside custom_content, with categoryId 24.
        main.sendBroadcast(new Intent(com.tencent.android.tpush.XGPushBaseReceiver.ACTION_PUSH_MESSAGE).setPackage(main.getPackageName())
                .putExtra("kind", "clicked").putExtra("custom_content", "{\"categoryId\":24,\"title\":\"客户申请授权\",\"extendData\":"
                        + new com.google.gson.JsonPrimitive(apply) + "}"));
        // Each recorded broadcast is handed to a new MessageReceiver. Clearing the record
        // afterwards keeps a later call from delivering this push again, which matters because one
        // test pushes four times.
        for (Intent i : org.robolectric.Shadows.shadowOf(main.getApplication()).getBroadcastIntents()) {
            new com.calnoren.saas.mvp.message.receiver.MessageReceiver().onReceive(main.getApplication(), i);
        }
        org.robolectric.Shadows.shadowOf(main.getApplication()).clearBroadcastIntents();
        Intent[] open = new Intent[1];
        // nextStarted() is polled, and starts other than CustomerAuthActivity are consumed along
        // the way, so the loop stops at the auth screen.
        TestApp.waitFor(() -> (open[0] = TestApp.nextStarted(main)) != null
                && com.calnoren.saas.ui.CustomerAuthActivity.class.getName().equals(open[0].getComponent().getClassName()));
        com.calnoren.saas.ui.CustomerAuthActivity auth = TestApp.open(com.calnoren.saas.ui.CustomerAuthActivity.class, open[0]);
        // The shop list gets its adapter once the auth screen's load has returned.
        TestApp.waitFor(() -> ((android.widget.ListView) auth.findViewById(R.id.shop_list)).getAdapter() != null);
        return auth;
    }

    /**
     * Seeds three applications with ids 701 to 703. Denying 701 is expected to store approval 0,
     * and a second push then shows 认证失败 with neither button. Agreeing to 702, a new-shop
     * application (type 1), is expected to find customer 22 by phone and store approval 1 with
     * that consumerId. Agreeing to 703, whose phone matches no customer, opens a new-customer form
     * filled with the shop name and phone.
     */
    @Test
    public void miniShopApplicationsPendingDeniedAndNewShopMatchedByPhone() throws Exception {
        // 三个待处理的申请 (新开店铺的申请要客户档案的门店促销按钮 456, 种子给了)
        TestApp.serve(db -> {
            db.add("authApplies", JsonParser.parseString("[{id:701,consumerName:'东街便利店',consumerPhone:'13900000001'},"
                    + "{id:702,consumerName:'西城超市',consumerPhone:'13900000002'},{id:703,consumerName:'河西小卖部',consumerPhone:'13977770002'}]"));
        });
        MainActivity main = main();
        // 待处理: 可同意/拒绝, 不显示认证结果; 拒绝后再打开为 认证失败
        com.calnoren.saas.ui.CustomerAuthActivity auth = authPush(main, "{\"id\":701,\"type\":0,\"consumerName\":\"东街便利店\",\"consumerPhone\":\"13900000001\"}");
        assertEquals(View.GONE, auth.findViewById(R.id.auth_state_layout).getVisibility());
        TestApp.click(auth.findViewById(R.id.tv_deny));
        TestApp.waitFor(auth::isFinishing);
        // get(0) is application 701, because the seeded array keeps its order on the server.
        assertEquals(0, TestApp.server.data().getAsJsonArray("authApplies").get(0).getAsJsonObject().get("approval").getAsInt());
        com.calnoren.saas.ui.CustomerAuthActivity again = authPush(main, "{\"id\":701,\"type\":0,\"consumerName\":\"东街便利店\",\"consumerPhone\":\"13900000001\"}");
        assertTrue(again.findViewById(R.id.auth_state_layout).isShown());
        assertEquals("认证失败", ((TextView) again.findViewById(R.id.tv_auth_state)).getText().toString());
        assertTrue(!again.findViewById(R.id.tv_agree).isShown() && !again.findViewById(R.id.tv_deny).isShown()); // 已处理: 不能再审
        // 新开店铺: 同意时按手机号找到西城超市, 同意记在它上面
        com.calnoren.saas.ui.CustomerAuthActivity shop = authPush(main, "{\"id\":702,\"type\":1,\"consumerName\":\"西城超市\",\"consumerPhone\":\"13900000002\"}");
        TestApp.click(shop.findViewById(R.id.tv_agree));
        TestApp.waitFor(shop::isFinishing);
        JsonObject apply = TestApp.server.data().getAsJsonArray("authApplies").get(1).getAsJsonObject();
        assertEquals(1, apply.get("approval").getAsInt());
        assertEquals("22", apply.get("consumerId").getAsString());
        // 手机号对不上客户: 同意打开新建客户, 填好店名和手机号
        com.calnoren.saas.ui.CustomerAuthActivity hexi = authPush(main, "{\"id\":703,\"type\":1,\"consumerName\":\"河西小卖部\",\"consumerPhone\":\"13977770002\"}");
        TestApp.click(hexi.findViewById(R.id.tv_agree));
        Intent[] form = new Intent[1];
        TestApp.waitFor(() -> (form[0] = TestApp.nextStarted(hexi)) != null && form[0].getComponent() != null // 先是定位权限的询问
                && ViewCustomerActivity.class.getName().equals(form[0].getComponent().getClassName()));
        ViewCustomerActivity add = TestApp.open(ViewCustomerActivity.class, form[0]);
        assertEquals("河西小卖部 13977770002", ((EditText) add.findViewById(R.id.et_name)).getText() + " " + ((EditText) add.findViewById(R.id.et_contacttel)).getText());
    }

    /**
     * A prepay bill of 150 is posted for customer 22 before the visit to 西城超市. The board's result
     * line is expected to count one prepay bill and show its total with two decimals, 150.00.
     */
    @Test
    public void visitResultSumsThePrepayAmount() throws Exception {
        MainActivity main = main();
        post("addConsumerPrepayBill", "{\"consumerId\":22,\"settleConsumerId\":22,\"prepayAccountName\":\"预收账户\",\"prepayAmount\":150}");
        CustomerVisitActivity visit = signedInVisit(main);
        // Waits on the shorter text first, then asserts the full one, so a failure prints the
        // whole screen.
        TestApp.waitFor(() -> shown(visit).contains("预收款1单"));
        assertTrue(shown(visit), shown(visit).contains("预收款1单，共150.00元"));
    }

    /** The nearest view holding the text of the screen that has a view of the given id under it. */
    private static View around(Activity a, String text, int id) {
        // Only the first view with the text is used. The climb stops at the first ancestor that
        // has the id somewhere beneath it, which is the row or card holding both. A task card's
        // date label, for example, climbs to its card, and the card's iv_close is returned. The
        // result is null if no ancestor has the id.
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        View v = found.isEmpty() ? null : found.get(0);
        while (v != null && v.findViewById(id) == null) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        return v == null ? null : v.findViewById(id);
    }

    /**
     * Two tasks are posted. 铺货 runs today only, for customer 21. 巡店 runs from yesterday to
     * tomorrow, for 21 and 22, with one display group. Both are ongoing, so the tab reads 进行中(2).
     * Cancelling 铺货 leaves 1 and moves 铺货 to the ended tab as 已取消. Cancelling 21 inside 巡店 changes
     * its detail state, and visiting 22 from the task ties the visit to that task detail.
     */
    @Test
    public void visitTaskCancelledAndItsCustomerVisitedFromTheTask() throws Exception {
        System.setProperty("baidu.location.lat", "31.2311");
        System.setProperty("baidu.location.lng", "121.4601");
        MainActivity main = main();
        java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyy-MM-dd");
        String today = day.format(new java.util.Date()), yesterday = day.format(new java.util.Date(System.currentTimeMillis() - 86400000L)),
                tomorrow = day.format(new java.util.Date(System.currentTimeMillis() + 86400000L));
        post("createAndUpdateVisitTask", "{\"name\":\"铺货\",\"startTime\":\"" + today + "\",\"endTime\":\"" + today
                + "\",\"detailList\":[{\"consumerId\":21,\"consumerName\":\"东街便利店\",\"state\":0}]}");
        post("createAndUpdateVisitTask", "{\"name\":\"巡店\",\"startTime\":\"" + yesterday + "\",\"endTime\":\"" + tomorrow
                + "\",\"groupList\":[{\"id\":5,\"groupName\":\"冰柜陈列\"}],\"detailList\":[{\"consumerId\":21,\"consumerName\":\"东街便利店\",\"state\":0},"
                + "{\"consumerId\":22,\"consumerName\":\"西城超市\",\"state\":0}]}");
        com.calnoren.saas.mvp.visitplan.VisitPlanActivity plan = visitTasks(main);
        com.google.android.material.tabs.TabLayout tabs = plan.findViewById(R.id.tab_layout);
        pause();
        tabs.getTabAt(1).select();
        pause();
        // A task card shows its span as 'MM-dd 00:00至MM-dd'. substring(5) drops the 'yyyy-' part
        // of the yyyy-MM-dd strings, so a task running today only shows today's MM-dd on both
        // sides.
        TestApp.waitFor(() -> shown(plan).contains("进行中(2)") && around(plan, today.substring(5) + " 00:00至" + today.substring(5), R.id.iv_close) != null);
        // 铺货: 行头的取消可见; 确认后任务已取消, 在已结束页签显示 已取消
        View close = around(plan, today.substring(5) + " 00:00至" + today.substring(5), R.id.iv_close);
        assertTrue(close.isShown());
        tap(close);
        confirm(plan);
        // expirationTime appearing on the server task marks that the cancel request arrived. The
        // test then expects its state to be 4.
        TestApp.waitFor(() -> TestApp.server.data().getAsJsonArray("visitTasks").get(0).getAsJsonObject().has("expirationTime"));
        assertEquals(4, TestApp.server.data().getAsJsonArray("visitTasks").get(0).getAsJsonObject().get("state").getAsInt());
        tabs.getTabAt(2).select();
        pause();
        TestApp.waitFor(() -> shown(plan).contains("已取消"));
        tabs.getTabAt(1).select();
        pause();
        TestApp.waitFor(() -> shown(plan).contains("进行中(1)"));

        // 巡店: 展开列出客户; 取消东街便利店
        tap(around(plan, yesterday.substring(5) + " 00:00至" + tomorrow.substring(5), R.id.rl_bg));
        TestApp.waitFor(() -> around(plan, "东街便利店", R.id.iv_close) != null);
        tap(around(plan, "东街便利店", R.id.iv_close));
        confirm(plan);
        JsonObject task = TestApp.server.data().getAsJsonArray("visitTasks").get(1).getAsJsonObject();
        // Cancelling 东街便利店 is expected to set state 2 on the first detail row, index 0, which
        // belongs to customer 21.
        TestApp.waitFor(() -> TestApp.server.data().getAsJsonArray("visitTasks").get(1).getAsJsonObject()
                .getAsJsonArray("detailList").get(0).getAsJsonObject().get("state").getAsInt() == 2);
        // 从任务拜访西城超市: 拜访页列出任务的陈列分组; 签退后任务中的它为已拜访
        TestApp.waitFor(() -> around(plan, "西城超市", R.id.ll_root) != null);
        tap(around(plan, "西城超市", R.id.ll_root));
        CustomerVisitActivity visit = TestApp.open(CustomerVisitActivity.class, TestApp.nextStarted(plan));
        TestApp.waitFor(() -> shown(visit).contains("已选0/1"));
        signIn(visit);
        takeHeadPhoto(visit);
        tap(visit.findViewById(R.id.sign_out_layout));
        TestApp.waitFor(() -> TestApp.server.data().getAsJsonArray("visits").size() == 1);
        JsonObject sent = TestApp.server.data().getAsJsonArray("visits").get(0).getAsJsonObject();
        // The sent visit must name 西城超市's detail row, index 1 of the task's detailList, by that
        // row's id.
        assertEquals(task.getAsJsonArray("detailList").get(1).getAsJsonObject().get("id").getAsString(), sent.get("visitTaskDetailId").getAsString());
        TestApp.waitFor(visit::isFinishing);
        pause(); // 列表在下拉刷新的动画之后重新加载
        TestApp.waitFor(() -> shown(plan).contains("西城超市|14米|西城路8号|已拜访"));
    }

    /**
     * The sale of 72 has 50 paid, and an expense of 8 is posted. The summary then shows 50.00 from
     * sales, 8.00 of expenses and 42.00 = 50 - 8 not yet handed in. The sale carries the order's
     * orderBillId, so its hand-in row shows the order's number, and tapping that number starts a
     * screen with lid set to the order id. Handing in everything posts one collection of 50 whose
     * first bill is the sale.
     */
    @Test
    public void todaySummaryHandInAndHistory() throws Exception {
        MainActivity main = main();
        // the sale is made from an order (posted with its orderBillId): its row links to that order
        JsonObject order = post("addOrderSaleBill", SALE.replace("\"type\":0", "\"type\":2"));
        // SALE.substring(1) drops SALE's leading '{', so orderBillId can go first:
        // {"orderBillId":<id>,"type":0,"consumerId":21,...}.
        JsonObject sale = post("addSaleBill", "{\"orderBillId\":" + order.get("id") + "," + SALE.substring(1));
        post("addExpenditureBill", "{\"totalAmount\":8,\"details\":[]}");
        com.calnoren.saas.ui.TodaySummaryActivity summary = (com.calnoren.saas.ui.TodaySummaryActivity) tile(main, AllRights.RightId.REPORT_11);
        TextView undealt = summary.findViewById(R.id.tv_total_undeal);
        TestApp.waitFor(() -> "50.00".equals(((TextView) summary.findViewById(R.id.tv_sale_undeal)).getText().toString()));
        assertEquals("8.00", ((TextView) summary.findViewById(R.id.tv_expend_undeal)).getText().toString());
        assertEquals("42.00", undealt.getText().toString());
        // 打印: 先取要打印的明细条数, 不多时直接打印 (没设置打印机: 提示先设置)
        tap(summary.findViewById(R.id.lay_print));
        // No Bluetooth printer is set, so printing ends in a message dialog, and its message must
        // match the wait's text exactly.
        TestApp.waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null
                && "请先设置蓝牙打印机".equals(((TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString()));
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();

        // 交账: 选定员工, 销售退货收款明细全选后上交
        tap(summary.findViewById(R.id.ll_sele_saleman));
        TestApp.waitFor(() -> dialogText("张三") != null);
        pick("张三");
        tap(summary.findViewById(R.id.btn_submit));
        com.calnoren.saas.ui.TodaySummaryHandDetailActivity hand = TestApp.open(com.calnoren.saas.ui.TodaySummaryHandDetailActivity.class,
                TestApp.nextStarted(summary));
        android.widget.ListView bills = hand.findViewById(R.id.listView);
        // The wait also requires laid-out children, because getChildAt(0) below reads the first
        // row on screen.
        TestApp.waitFor(() -> bills.getAdapter() != null && bills.getAdapter().getCount() > 0 && bills.getChildCount() > 0);
        TextView linked = bills.getChildAt(0).findViewById(R.id.about_order_no_txt);
        assertEquals(order.get("billNo").getAsString(), linked.getText().toString());
        tap(linked);
        assertEquals(order.get("id").getAsLong(), TestApp.nextStarted(hand).getLongExtra("lid", 0));
        tap(hand.findViewById(R.id.layout_select_all));
        tap(hand.findViewById(R.id.btn_submit));
        TestApp.waitFor(() -> TestApp.server.data().has("collections"));
        JsonObject handed = TestApp.server.data().getAsJsonArray("collections").get(0).getAsJsonObject();
        assertEquals(50, handed.get("amount").getAsInt());
        assertEquals(sale.get("billNo").getAsString(), handed.getAsJsonArray("bills").get(0).getAsJsonObject().get("billNo").getAsString());

        // 交账记录
        tap(summary.findViewById(R.id.lay_history_recoder));
        com.calnoren.saas.ui.TodaySummaryHandHistoryActivity history = TestApp.open(com.calnoren.saas.ui.TodaySummaryHandHistoryActivity.class,
                TestApp.nextStarted(summary));
        TestApp.waitFor(() -> shown(history).contains("50.00"));
    }

    /**
     * Three bills are posted: a sale of 2 boxes for 72, a return (type 1) of 1 box for 36, and a
     * sale of 1 box of 绿茶 for 0, which the summary counts as given. Each of the three rows opens a
     * goods list that must show name|quantity|amount.
     */
    @Test
    public void todaySummaryGoodsListsSaleReturnAndGiven() throws Exception {
        MainActivity main = main();
        post("addSaleBill", SALE);
        // replace("72","36") changes both totalAmount and subAmount, since both are 72 in SALE,
        // and quantity 2 becomes 1.
        post("addSaleBill", SALE.replace("\"type\":0", "\"type\":1").replace("72", "36").replace("\"quantity\":2", "\"quantity\":1"));
        post("addSaleBill", "{\"type\":0,\"consumerId\":22,\"consumerName\":\"西城超市\",\"totalAmount\":0,\"warehouseId\":1,\"details\":["
                + "{\"goodsId\":12,\"goodsName\":\"绿茶500ml\",\"quantity\":1,\"currUnitFactor\":15,\"subAmount\":0}]}");
        com.calnoren.saas.ui.TodaySummaryActivity summary = (com.calnoren.saas.ui.TodaySummaryActivity) tile(main, AllRights.RightId.REPORT_11);
        // 销售商品 / 退货商品 / 赠送商品: 今天各单据的商品行按商品合计
        int[] rows = {R.id.llSaleGoods, R.id.llReturnGoods, R.id.llGivenGoods};
        String[] expect = {"矿泉水550ml|2箱|72.00", "矿泉水550ml|1箱|36.00", "绿茶500ml|1箱|0.00"};
        for (int i = 0; i < rows.length; i++) {
            tap(summary.findViewById(rows[i]));
            Intent next = TestApp.nextStarted(summary);
            @SuppressWarnings("unchecked")
            Activity list = TestApp.open((Class<Activity>) Class.forName(next.getComponent().getClassName()), next);
            String want = expect[i];
            // waitFor's AssertionError is thrown again with the expected text and what the screen
            // showed, so a failure tells which row broke.
            try {
                TestApp.waitFor(() -> shown(list).contains(want));
            } catch (AssertionError e) {
                throw new AssertionError(want + " not in " + shown(list));
            }
        }
    }

    /**
     * Four bills for 东街便利店 go through four different actions. Each summary row must start
     * TodaySummaryHandDetailActivity with its own requestType and list its one bill. The prepay of
     * 30 with 9 left shows 21.00 = 30 - 9, and the pre-order amount is read from
     * tv_afterDiscountAmount instead of tvAmount.
     */
    @Test
    public void todaySummaryRowsOpenTheirHandInDetails() throws Exception {
        MainActivity main = main();
        // 收欠款 / 预收款 (30, 欠 9) / 订货款 / 费用支出: 各行进入该类单据的交账明细, 列出单据和它收(付)的钱
        String[] adds = {"addPaidBill", "addConsumerPrepayBill", "addPreOrderBill", "addExpenditureBill"};
        String[] amounts = {"\"totalAmount\":20", "\"prepayAmount\":30,\"nowLeftAmount\":9", "\"totalAmount\":40", "\"totalAmount\":8"};
        int[] rows = {R.id.llSQAmount, R.id.llReadyCollectAmount, R.id.ll_PreoderGoods, R.id.llCostPay};
        int[] amountIds = {R.id.tvAmount, R.id.tvAmount, R.id.tv_afterDiscountAmount, R.id.tvAmount};
        String[] types = {"SQK", "YSK", "SDHK", "FYZC"}, expect = {"20.00", "21.00", "40.00", "8.00"};
        String[] billNos = new String[adds.length];
        for (int i = 0; i < adds.length; i++) {
            // The amount fields are spliced in after the customer fields, for example
            // {"consumerId":21,"consumerName":"东街便利店","totalAmount":20,"details":[]}. The billNo
            // each reply returns is what that row's detail list must show.
            billNos[i] = post(adds[i], "{\"consumerId\":21,\"consumerName\":\"东街便利店\"," + amounts[i] + ",\"details\":[]}")
                    .get("billNo").getAsString();
        }
        com.calnoren.saas.ui.TodaySummaryActivity summary = (com.calnoren.saas.ui.TodaySummaryActivity) tile(main, AllRights.RightId.REPORT_11);
        for (int i = 0; i < rows.length; i++) {
            tap(summary.findViewById(rows[i]));
            Intent next = TestApp.nextStarted(summary);
            assertEquals(types[i], next.getStringExtra("requestType"));
            Activity hand = TestApp.open(com.calnoren.saas.ui.TodaySummaryHandDetailActivity.class, next);
            String billNo = billNos[i];
            TestApp.waitFor(() -> shown(hand).contains(billNo));
            android.widget.ListView list = hand.findViewById(R.id.listView);
            // Exactly one bill per list shows that the other three bill types don't appear under
            // this row.
            assertEquals(1, list.getAdapter().getCount());
            assertEquals(types[i], expect[i], ((TextView) list.getChildAt(0).findViewById(amountIds[i])).getText().toString());
        }
    }

    /**
     * Two collections of 20 and 15 are posted for different customers. The detail list must show
     * both rows with no 撤销, since neither has been handed in. Ticking only the first row and
     * submitting must post a collection that holds just that bill.
     */
    @Test
    public void oneOfTwoCollectionsIsPickedByItsRowAndHandedIn() throws Exception {
        MainActivity main = main();
        post("addPaidBill", "{\"consumerId\":21,\"consumerName\":\"东街便利店\",\"totalAmount\":20,\"details\":[]}");
        post("addPaidBill", "{\"consumerId\":22,\"consumerName\":\"西城超市\",\"totalAmount\":15,\"details\":[]}");
        com.calnoren.saas.ui.TodaySummaryActivity summary = (com.calnoren.saas.ui.TodaySummaryActivity) tile(main, AllRights.RightId.REPORT_11);
        tap(summary.findViewById(R.id.ll_sele_saleman));
        TestApp.waitFor(() -> dialogText("张三") != null);
        pick("张三");
        tap(summary.findViewById(R.id.llSQAmount));
        Activity hand = TestApp.open(com.calnoren.saas.ui.TodaySummaryHandDetailActivity.class, TestApp.nextStarted(summary));
        android.widget.ListView bills = hand.findViewById(R.id.listView);
        TestApp.waitFor(() -> bills.getAdapter() != null && bills.getAdapter().getCount() == 2 && bills.getChildCount() > 0);
        // 还没交账的收欠款单: 行上没有撤销; 只勾选一张后上交
        assertTrue(shown(hand), !shown(hand).contains("撤销"));
        // The first laid-out row is ticked with its own select box. Its order number is read
        // before submit, to compare with the bill the collection holds.
        View row = bills.getChildAt(0);
        String picked = ((TextView) row.findViewById(R.id.tvOrderNo)).getText().toString();
        tap(row.findViewById(R.id.layout_select_item));
        tap(hand.findViewById(R.id.btn_submit));
        TestApp.waitFor(() -> TestApp.server.data().has("collections"));
        com.google.gson.JsonArray handed = TestApp.server.data().getAsJsonArray("collections").get(0).getAsJsonObject().getAsJsonArray("bills");
        assertEquals(1, handed.size());
        assertEquals(picked, handed.get(0).getAsJsonObject().get("billNo").getAsString());
    }

    /**
     * collectMoney with workOperId 1 hands the sale in directly, so the history has one entry. Its
     * detail shows the sale with the 50.00 paid. Repealing the only bill is expected to delete the
     * whole collection and set the bill's collectState to false.
     */
    @Test
    public void handInHistoryDetailListsTheHandedBills() throws Exception {
        MainActivity main = main();
        String billNo = post("addSaleBill", SALE).get("billNo").getAsString();
        post("collectMoney", "{\"workOperId\":1,\"bills\":[{\"billNo\":\"" + billNo + "\"}]}");
        com.calnoren.saas.ui.TodaySummaryActivity summary = (com.calnoren.saas.ui.TodaySummaryActivity) tile(main, AllRights.RightId.REPORT_11);
        // 交账记录 -> 点开这次交账: 上交的单据和金额
        tap(summary.findViewById(R.id.lay_history_recoder));
        Activity history = TestApp.open(com.calnoren.saas.ui.TodaySummaryHandHistoryActivity.class, TestApp.nextStarted(summary));
        // sub_listView is looked up again on each poll, because it can be missing until the
        // history has loaded.
        TestApp.waitFor(() -> history.findViewById(R.id.sub_listView) != null
                && ((android.widget.ListView) history.findViewById(R.id.sub_listView)).getChildCount() == 1);
        android.widget.ListView handed = history.findViewById(R.id.sub_listView);
        pause();
        handed.performItemClick(handed.getChildAt(0), 0, 0);
        Activity detail = TestApp.open(com.calnoren.saas.ui.TodaySummaryHandHistoryDetailActivity.class, TestApp.nextStarted(history));
        TestApp.waitFor(() -> shown(detail).contains(billNo));
        assertTrue(shown(detail), shown(detail).contains("东街便利店") && shown(detail).contains("50.00"));
        // 撤销这张单据: 交账里没有单据了, 交账删去, 单据回到未交账
        tap(detail.findViewById(R.id.tv_repeal));
        tap(((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        TestApp.waitFor(() -> TestApp.server.data().getAsJsonArray("collections").size() == 0);
        TestApp.waitFor(() -> !shown(detail).contains(billNo));
        assertTrue(!TestApp.server.data().getAsJsonArray("bills").get(0).getAsJsonObject().get("collectState").getAsBoolean());
    }

    @Test
    public void goodsFilesBrowseCreateAndEdit() throws Exception {
        MainActivity main = main();
        GoodsFilesActivity files = (GoodsFilesActivity) tile(main, AllRights.RightId.DOCUMENT_01);
        android.widget.ListView list = files.findViewById(R.id.listView);
        // The list adapter holds a header row plus one row per goods, hence counts written as 1 +
        // n.
        tap(files.findViewById(R.id.iv_searchButton));
        assertEquals(1 + 3, list.getAdapter().getCount()); // 表头和三个商品
        ((EditText) files.findViewById(R.id.tv_goods)).setText("绿茶");
        tap(files.findViewById(R.id.iv_searchButton));
        assertEquals(1 + 1, list.getAdapter().getCount());
        assertTrue(shown(files), shown(files).contains("绿茶500ml"));

        // 新增: 名称, 简称, 分类和基本单位从服务器列表中选, 价格; 条码核对后确认保存
        tap(files.findViewById(R.id.navbar_right_more));
        ViewGoodsFilesActivity add = TestApp.open(ViewGoodsFilesActivity.class, TestApp.nextStarted(files));
        ((EditText) add.findViewById(R.id.et_name)).setText("红茶500ml");
        ((EditText) add.findViewById(R.id.et_shortname)).setText("红茶");
        tap(add.findViewById(R.id.ll_selecttype));
        TestApp.waitFor(() -> dialogText("饮料") != null);
        pick("饮料");
        tap(add.findViewById(R.id.ll_baseunit));
        TestApp.waitFor(() -> dialogText("瓶") != null);
        pick("瓶");
        // 大单位 (字典类型 2) 件, 中单位 (类型 4) 盒
        tap(add.findViewById(R.id.ll_pkgunit));
        TestApp.waitFor(() -> dialogText("件") != null);
        pick("件");
        tap(add.findViewById(R.id.ll_midunit));
        TestApp.waitFor(() -> dialogText("盒") != null);
        pick("盒");
        ((EditText) add.findViewById(R.id.et_baseprice)).setText("3.5");
        ((EditText) add.findViewById(R.id.et_unitfactor)).setText("24");
        ((EditText) add.findViewById(R.id.et_pkgprice)).setText("80");
        ((EditText) add.findViewById(R.id.et_midprice)).setText("20");
        // 中包系数须小于大包系数且整除它: 提示说出没过的那一条
        ((EditText) add.findViewById(R.id.et_midunitfactor)).setText("5");
        add.findViewById(R.id.tv_base_jinjia).requestFocus(); // 保存先替它算失去焦点: 空着的小包进价不出错
        // Large factor 24 and mid factor 5: 24 % 5 = 4, so the first rule fails and the toast
        // names the multiple rule.
        tap(add.findViewById(R.id.navbar_right_btn));
        TestApp.waitFor(() -> "大包换算系数必须是中包换算系数的整数倍".equals(toast()));
        ((EditText) add.findViewById(R.id.et_midunitfactor)).setText("24");
        // Mid factor 24 equals the large factor. It divides 24 but is not smaller, so the second
        // rule fails instead.
        tap(add.findViewById(R.id.navbar_right_btn));
        TestApp.waitFor(() -> "大包换算系数必须大于中包换算系数".equals(toast()));
        ((EditText) add.findViewById(R.id.et_midunitfactor)).setText("6");
        // Mid factor 6: 24 / 6 = 4 and 6 < 24, so both rules pass and the save confirmation
        // appears.
        tap(add.findViewById(R.id.navbar_right_btn));
        TestApp.waitFor(() -> dialogText("确认保存") != null);
        TestApp.click(((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        TestApp.waitFor(() -> byName("goods", "红茶500ml") != null);
        JsonObject added = byName("goods", "红茶500ml");
        // The three unit names are joined in large|mid|base order, so a unit stored in the wrong
        // field shows up in the assertion.
        assertEquals("件|盒|瓶", added.get("pkgUnitName").getAsString() + "|" + added.get("midUnitName").getAsString()
                + "|" + added.get("baseUnitName").getAsString());
        assertEquals(24, added.get("unitFactor").getAsInt());
        assertEquals(3.5, added.get("baseWholesale").getAsDouble(), 0.001);
        assertEquals("饮料", added.getAsJsonObject("type").get("name").getAsString());
        TestApp.waitFor(() -> DaoSessionUtil.getDaoSession().getGoodsDao().load(added.get("id").getAsLong()) != null);

        // 修改: 搜出新商品, 点开改价后保存
        ((EditText) files.findViewById(R.id.tv_goods)).setText("红茶");
        tap(files.findViewById(R.id.iv_searchButton));
        assertEquals(1 + 1, list.getAdapter().getCount());
        pause();
        // Position 1 is the first goods row, because position 0 is the header.
        list.performItemClick(list.getChildAt(1), 1, 0);
        ViewGoodsFilesActivity edit = TestApp.open(ViewGoodsFilesActivity.class, TestApp.nextStarted(files));
        TestApp.waitFor(() -> "红茶500ml".equals(((EditText) edit.findViewById(R.id.et_name)).getText().toString()));
        ((EditText) edit.findViewById(R.id.et_baseprice)).setText("4");
        tap(edit.findViewById(R.id.navbar_right_btn));
        TestApp.waitFor(() -> dialogText("确认保存") != null);
        TestApp.click(((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        TestApp.waitFor(() -> byName("goods", "红茶500ml").get("baseWholesale").getAsDouble() == 4);
        // The same id, and a total of 4 goods (3 seeded plus the new one), show that the edit
        // updated the existing goods and didn't add another.
        assertEquals(added.get("id"), byName("goods", "红茶500ml").get("id"));
        assertEquals(4, TestApp.server.data().getAsJsonArray("goods").size());
    }

    /**
     * 矿泉水550ml is seeded with the large unit 箱 at factor 24. The large-unit dialog's positive
     * button clears the unit, and tv_big_jinjia is emptied so no large-unit price is left. The
     * saved goods is expected to lack both pkgUnitName and unitFactor.
     */
    @Test
    public void goodsWithItsPackageUnitClearedIsSavedWithoutItsFactor() throws Exception {
        MainActivity main = main();
        GoodsFilesActivity files = (GoodsFilesActivity) tile(main, AllRights.RightId.DOCUMENT_01);
        android.widget.ListView list = files.findViewById(R.id.listView);
        ((EditText) files.findViewById(R.id.tv_goods)).setText("矿泉水");
        tap(files.findViewById(R.id.iv_searchButton));
        assertEquals(1 + 1, list.getAdapter().getCount());
        pause();
        list.performItemClick(list.getChildAt(1), 1, 0);
        ViewGoodsFilesActivity edit = TestApp.open(ViewGoodsFilesActivity.class, TestApp.nextStarted(files));
        // The form fills after the server replies, and the factor 24 appearing marks it as loaded.
        TestApp.waitFor(() -> "24".equals(((EditText) edit.findViewById(R.id.et_unitfactor)).getText().toString()));
        ((EditText) edit.findViewById(R.id.et_shortname)).setText("矿泉水");
        // 大单位 箱 清除: 保存后的商品没有大单位, 也没有 1箱=24瓶 的系数
        tap(edit.findViewById(R.id.ll_pkgunit));
        TestApp.waitFor(() -> dialogText("箱") != null);
        TestApp.click(((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        ((TextView) edit.findViewById(R.id.tv_big_jinjia)).setText("");
        tap(edit.findViewById(R.id.navbar_right_btn));
        TestApp.waitFor(() -> dialogText("确认保存") != null);
        TestApp.click(((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        TestApp.waitFor(() -> !byName("goods", "矿泉水550ml").has("pkgUnitName"));
        assertTrue(byName("goods", "矿泉水550ml").toString(), !byName("goods", "矿泉水550ml").has("unitFactor"));
    }

    /**
     * Setting '"绿茶" ' in one call, as a paste would, is expected to leave the field empty.
     * Inserting one quote inside 绿茶 removes just that character. The list is then filtered by 绿茶
     * to the header plus one row.
     */
    @Test
    public void aQuoteTypedOrPastedIntoTheGoodsSearchIsTakenOutAlone() throws Exception {
        MainActivity main = main();
        GoodsFilesActivity files = (GoodsFilesActivity) tile(main, AllRights.RightId.DOCUMENT_01);
        EditText search = files.findViewById(R.id.tv_goods);
        android.widget.ListView list = files.findViewById(R.id.listView);
        // 粘贴带引号和末尾空格的名称: 引号不收, 拿掉粘贴的文字
        search.setText("\"绿茶\" ");
        assertEquals("", search.getText().toString());
        // 在 绿茶 中间打一个引号: 只拿掉这个引号
        search.setText("绿茶");
        search.getText().insert(1, "'");
        assertEquals("绿茶", search.getText().toString());
        assertEquals(1 + 1, list.getAdapter().getCount());
        assertTrue(shown(files), shown(files).contains("绿茶500ml"));
    }

    @Test
    public void goodsWithSpecsOpensWithAPanelPerSubGoods() throws Exception {
        // 果汁1L 有规格 (parentState 1), 本地商品表里有它的两个子商品 橙味 和 苹果味
        TestApp.serve(db -> {
            // rest is appended to all three goods, so the parent 14 also carries parentId 14, and
            // every goods gets the base unit 瓶 at 4.0.
            String rest = ",\"baseUnitId\":\"B81\",\"baseUnitName\":\"瓶\",\"baseWholesale\":4.0,\"state\":0,\"parentId\":14}";
            db.getAsJsonArray("goods").add(JsonParser.parseString("{\"id\":14,\"name\":\"果汁1L\",\"articleNumber\":\"G004\",\"parentState\":1" + rest));
            db.getAsJsonArray("goods").add(JsonParser.parseString("{\"id\":15,\"name\":\"果汁1L 橙味\"" + rest));
            db.getAsJsonArray("goods").add(JsonParser.parseString("{\"id\":16,\"name\":\"果汁1L 苹果味\"" + rest));
        });
        MainActivity main = main();
        GoodsFilesActivity files = (GoodsFilesActivity) tile(main, AllRights.RightId.DOCUMENT_01);
        ((EditText) files.findViewById(R.id.tv_goods)).setText("G004");
        android.widget.ListView list = files.findViewById(R.id.listView);
        // No search tap is made: setting the search text alone is expected to filter the list to
        // the header plus the parent goods.
        assertEquals(1 + 1, list.getAdapter().getCount());
        pause();
        list.performItemClick(list.getChildAt(1), 1, 0);
        ViewGoodsFilesActivity goods = TestApp.open(ViewGoodsFilesActivity.class, TestApp.nextStarted(files));
        TestApp.waitFor(() -> "果汁1L".equals(((EditText) goods.findViewById(R.id.et_name)).getText().toString()));
        // 规格下每个子商品一栏: 名称, 各单位的价格和条码; 点栏头收起这一栏
        ViewGroup specs = goods.findViewById(R.id.ll_specificationsshow);
        assertEquals(2, specs.getChildCount());
        assertTrue(shown(goods), shown(goods).contains("果汁1L 橙味|") && shown(goods).contains("果汁1L 苹果味|"));
        View orange = specs.getChildAt(0);
        assertEquals("4", ((EditText) orange.findViewById(R.id.base_layout).findViewById(R.id.tv_base_pifa)).getText().toString());
        tap(orange.findViewById(R.id.lay_sub_goods_tyoe));
        // Tapping the first panel's header collapses only that panel, and the second stays shown.
        assertTrue(!orange.findViewById(R.id.lay_sub_goods).isShown() && specs.getChildAt(1).findViewById(R.id.lay_sub_goods).isShown());
    }

    /** Opens a report tile and waits until its screen shows the text. */
    private String report(MainActivity main, AllRights.RightId id, String text) throws Exception {
        // Returns the whole joined screen text once it contains the wanted text, so callers can
        // assert longer runs. On a timeout, the error names the right and what the screen showed.
        Activity a = tile(main, id);
        try {
            TestApp.waitFor(() -> shown(a).contains(text));
        } catch (AssertionError e) {
            throw new AssertionError(id + " shows " + shown(a));
        }
        return shown(a);
    }

    /** 东街便利店买两箱矿泉水 72 元, 现收 50 元 */
    private static final String SALE = "{\"type\":0,\"consumerId\":21,\"consumerName\":\"东街便利店\",\"totalAmount\":72,\"nowPaidAmount\":50,"
            + "\"warehouseId\":1,\"details\":[{\"goodsId\":11,\"goodsName\":\"矿泉水550ml\",\"quantity\":2,"
            + "\"currUnitFactor\":24,\"subAmount\":72}]}";

    /**
     * One sale, one order of 90, one new customer and a visit signed in now are posted, and each
     * report tile must show a figure that these produce. Failures are collected instead of
     * stopping at the first tile, so the final assertEquals("") lists every tile that failed. Then
     * REPORT_13 is added in the report settings of 我的报表, and its chart must show 72.
     */
    @Test
    public void reportTilesShowStoredData() throws Exception {
        MainActivity main = main();
        post("addSaleBill", SALE);
        post("addOrderSaleBill", "{\"type\":2,\"consumerId\":22,\"consumerName\":\"西城超市\",\"totalAmount\":90,"
                + "\"warehouseId\":1,\"details\":[{\"goodsId\":12,\"goodsName\":\"绿茶500ml\",\"quantity\":2,"
                + "\"currUnitFactor\":15,\"subAmount\":90}]}");
        post("addCustomer", "{\"name\":\"北站小卖部\",\"contactName\":\"孙七\",\"contactTel\":\"13900000004\"}");
        post("addConsumerVisitRecord", "{\"consumerId\":21,\"userId\":1,\"signinTime\":\""
                + new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()) + "\"}");
        String[][] expect = {{"REPORT_01", "72"}, {"REPORT_02", "张三"}, {"REPORT_03", "清泉"}, {"REPORT_04", "72"},
                {"REPORT_05", "72"}, {"REPORT_06", "矿泉水550ml"}, {"REPORT_07", "绿茶500ml"}, {"REPORT_08", "东街便利店"}, {"REPORT_09", "张三"},
                {"REPORT_10", "报表"}, {"REPORT_12", "矿泉水550ml"}, {"REPORT_13", "72"}, {"REPORT_14", "新增客户"},
                {"REPORT_15", "张三"}, {"REPORT_16", "西城超市"}, {"REPORT_17", "90"}, {"REPORT_18", "90"}, {"REPORT_19", "已拜访|1|久未拜访|2"}};
        StringBuilder fails = new StringBuilder();
        for (String[] e : expect) {
            try {
                // RightId.valueOf maps each name to its enum. Catching Throwable also records
                // errors from opening a screen, not only failed waits.
                report(main, AllRights.RightId.valueOf(e[0]), e[1]);
            } catch (Throwable t) {
                fails.append(e[0]).append(' ').append(t).append('\n');
            }
        }
        assertEquals("", fails.toString());

        // 我的报表: 设置里选上销售额分析, 回到我的报表后显示它的图表
        org.robolectric.android.controller.ActivityController<com.calnoren.saas.ui.MyChartActivity> mine =
                org.robolectric.Robolectric.buildActivity(com.calnoren.saas.ui.MyChartActivity.class,
                        tileIntent(main, AllRights.RightId.REPORT_10)).setup();
        // MyChartActivity is built with a Robolectric controller rather than TestApp.open, so
        // pause() and resume() can be driven on it later.
        tap(mine.get().findViewById(R.id.navbar_right_more));
        com.calnoren.saas.ui.ReportSettingActivity setting = TestApp.open(com.calnoren.saas.ui.ReportSettingActivity.class,
                TestApp.nextStarted(mine.get()));
        android.widget.ListView reports = setting.findViewById(R.id.listView);
        for (int i = 0; i < reports.getAdapter().getCount(); i++) {
            // The settings list holds RightBean items, and the one for REPORT_13 is toggled by
            // clicking its position with a null view.
            if (((RightBean) reports.getAdapter().getItem(i)).getId() == AllRights.RightId.REPORT_13.getId()) {
                reports.performItemClick(null, i, i);
            }
        }
        // pause() then resume() runs the screen's return path, after which the added chart must
        // show the 72 sale.
        mine.pause().resume();
        TestApp.waitFor(() -> shown(mine.get()).contains("72"));
    }

    /**
     * A sale of 2 boxes for 72 and a return of 1 box for 36. The customer ranking must show the
     * net 36 beside 销售：72 and 退货：36. For profit, the net volume is 2 - 1 = 1 box of 24 bottles,
     * and the net amount is 36, so the profit is 12.
     */
    @Test
    public void returnsLowerRankingAndProfit() throws Exception {
        MainActivity main = main();
        post("addSaleBill", SALE);
        // 退货一箱 (24 瓶, 36 元)
        post("addSaleBill", SALE.replace("\"type\":0", "\"type\":1").replace("72", "36").replace("\"quantity\":2", "\"quantity\":1"));
        String ranking = report(main, AllRights.RightId.REPORT_01, "退货：36");
        assertTrue(ranking, ranking.contains("|36|销售：72|退货：36"));
        // 毛利 = 净额 36 - 净销量 24 瓶 x 进价 1.0
        String profit = report(main, AllRights.RightId.REPORT_12, "矿泉水550ml");
        assertTrue(profit, profit.contains("净销量:1箱") && profit.contains("销售净额:36|12"));
    }

    /**
     * Uses the same sale and return. The customer and salesman rankings must show 2 bills, net 36,
     * return 36 and sale 72. The trend, stock, receivable and profit reports must show their own
     * figures, such as the receivable 72 - 50 = 22.00. In 热销排行, expanding the goods row must show
     * the return amount 36.
     */
    @Test
    public void rankingTrendStockReceivableAndProfitRowsShowTheirFigures() throws Exception {
        MainActivity main = main();
        post("addSaleBill", SALE);
        post("addSaleBill", SALE.replace("\"type\":0", "\"type\":1").replace("72", "36").replace("\"quantity\":2", "\"quantity\":1"));
        // 客户排行 (行在图表下, 读列表的行) 和业务员排行: 行上的销售与退货额
        Activity customers = tile(main, AllRights.RightId.REPORT_01);
        // rows() builds every list row through the adapter, because this list sits under a chart
        // and its rows are not all laid out.
        TestApp.waitFor(() -> rows(customers).contains("东街便利店"));
        assertTrue(rows(customers), rows(customers).contains("东街便利店|2|36|退：36|销：72"));
        report(main, AllRights.RightId.REPORT_02, "张三|2|36|退：36|销：72");
        // 销量走势的行, 库存查询的成本 (19 箱 x 24 瓶 x 进价 1), 应收款的编号和欠款 (72 只收了 50), 利润排行合计的净额
        report(main, AllRights.RightId.REPORT_05, "|2|36|销：72|退：36");
        report(main, AllRights.RightId.REPORT_06, "矿泉水550ml|19箱|成本金额：456|");
        report(main, AllRights.RightId.REPORT_08, "21|东街便利店|22.00");
        report(main, AllRights.RightId.REPORT_12, "销售净额：36|");
        // 热销排行: 点商品行展开它的销售退货明细
        android.widget.ListView hot = tile(main, AllRights.RightId.REPORT_04).findViewById(R.id.listView);
        TestApp.waitFor(() -> hot.getChildCount() > 1);
        // Row 0 is the header, so position 1 is the goods. Clicking it expands its sale/return
        // section, which must show 36.
        hot.performItemClick(hot.getChildAt(1), 1, 0);
        assertTrue(hot.getChildAt(1).findViewById(R.id.sale_reject_layout).isShown());
        assertEquals("36", ((TextView) hot.getChildAt(1).findViewById(R.id.reject_amount__id)).getText().toString());
    }

    @Test
    public void saleAndOrderAmountAnalysisCompareTodayWithAnEarlierDay() throws Exception {
        MainActivity main = main();
        java.time.LocalDate today = java.time.LocalDate.now();
        // 销售: 今天 72, 三天前 50, 上周今天 36; 订单: 今天 90, 三天前 40
        post("addSaleBill", SALE);
        post("addSaleBill", on(SALE.replace("72", "50"), today.minusDays(3)));
        post("addSaleBill", on(SALE.replace("72", "36"), today.minusDays(7)));
        String order = "{\"type\":2,\"consumerId\":22,\"consumerName\":\"西城超市\",\"totalAmount\":90,\"warehouseId\":1,\"details\":[{\"goodsId\":12,"
                + "\"goodsName\":\"绿茶500ml\",\"quantity\":2,\"currUnitFactor\":15,\"subAmount\":90}]}";
        post("addOrderSaleBill", order);
        post("addOrderSaleBill", on(order.replace("90", "40"), today.minusDays(3)));
        // getValue() runs from 1 for Monday to 7 for Sunday, so value - 1 indexes 一 to 日. On a
        // Wednesday, for example, the label is 上周三.
        String week = "上周" + "一二三四五六日".charAt(today.getDayOfWeek().getValue() - 1);
        String sales = report(main, AllRights.RightId.REPORT_13, "增加");
        // Today's 72 against 36 on the same weekday last week gives an increase of 72 - 36 = 36.
        // The 50 from three days ago falls on neither day.
        assertTrue(sales, sales.contains("36|" + week + "销售净额|比" + week + "增加36元"));
        String orders = report(main, AllRights.RightId.REPORT_18, "增加");
        // Orders are compared with yesterday, which has none: 90 - 0 = 90, shown next to
        // yesterday's net of 0.
        assertTrue(orders, orders.contains("0|昨日订单净额|相比昨日增加90元"));
    }

    /**
     * The two visits to 东街便利店 last 40 and 2 minutes, and the one to 西城超市 lasts 15, so the total
     * stay is 57 minutes. The day's 72 sale and 90 order show once, on the latest visit to 东街,
     * which is 162.00. Both customers were visited, so the rate is 2/2 = 100%. Filtered to LI_LEI,
     * who visited one of the two, it is 1/2 = 50%.
     */
    @Test
    public void visitAnalysisAndVisitRecordsFollowTheVisits() throws Exception {
        // A second salesman, id 2, is seeded so that visits and the staff filter can be told apart
        // by userId.
        TestApp.serve(db -> db.getAsJsonArray("salesmen").add(JsonParser.parseString(LI_LEI)));
        MainActivity main = main();
        String today = java.time.LocalDate.now().toString();
        // 张三 在东街便利店 09:00 到 09:40 和 11:00 到 11:02, 当天卖 72 元, 订货 90 元; 李雷 在西城超市 10:00 到 10:15
        post("addSaleBill", SALE);
        post("addOrderSaleBill", "{\"type\":2,\"consumerId\":21,\"consumerName\":\"东街便利店\",\"totalAmount\":90,\"details\":[]}");
        post("addConsumerVisitRecord", "{\"consumerId\":21,\"userId\":1,\"signinTime\":\"" + today + " 09:00:00\",\"signoutTime\":\"" + today + " 09:40:00\"}");
        post("addConsumerVisitRecord", "{\"consumerId\":22,\"userId\":2,\"signinTime\":\"" + today + " 10:00:00\",\"signoutTime\":\"" + today + " 10:15:00\"}");
        post("addConsumerVisitRecord", "{\"consumerId\":21,\"userId\":1,\"signinTime\":\"" + today + " 11:00:00\",\"signoutTime\":\"" + today + " 11:02:00\"}");
        // 拜访记录: 每条的停留和金额 (当天的单据只记在最近的一次拜访上), 底部合计 (当天的单据各一次)
        Activity visits = tile(main, AllRights.RightId.REPORT_20);
        pause();
        TestApp.waitFor(() -> shown(visits).contains("总停留时长：57分钟"));
        assertTrue(shown(visits), shown(visits).contains("东街便利店||￥162.00|订单：90.00 销售：72.00|" + today + " 11:00 停留2分钟|")
                && shown(visits).contains("西城超市||￥0.00|订单：0.00 销售：0.00|" + today + " 10:00 停留15分钟|")
                && shown(visits).contains("总停留时长：57分钟|￥162.00|订单：90.00 销售：72.00"));
        // 拜访分析: 两家都拜访过 (100%); 筛选员工李雷后只有他拜访的西城超市 (50%)
        Activity chart = tile(main, AllRights.RightId.REPORT_09);
        // The chart's center text is a private field, read by reflection. It holds the label and
        // the rate, split by a newline.
        TestApp.waitFor(() -> "拜访率\n100%".equals(String.valueOf(field(field(chart, "chart"), "mCenterText"))));
        TestApp.click(chart.findViewById(R.id.navbar_right_more));
        Intent toFilter = TestApp.nextStarted(chart);
        com.calnoren.saas.report.ReportFilterActivity filter = TestApp.open(com.calnoren.saas.report.ReportFilterActivity.class, toFilter);
        tap(filter.findViewById(R.id.report_filter_otheruser));
        TestApp.waitFor(() -> dialogText("李雷") != null);
        // The dialog's root is kept so its bt_submit can be clicked after the row pick.
        View staff = dialogText("李雷").getRootView();
        pick("李雷");
        TestApp.click(staff.findViewById(R.id.bt_submit));
        TestApp.click(filter.findViewById(R.id.b_submit));
        // The filter screen's result is delivered to the chart by hand with receiveResult, as a
        // Robolectric test has to do.
        org.robolectric.Shadows.shadowOf(chart).receiveResult(toFilter, org.robolectric.Shadows.shadowOf(filter).getResultCode(),
                org.robolectric.Shadows.shadowOf(filter).getResultIntent());
        TestApp.waitFor(() -> "拜访率\n50%".equals(String.valueOf(field(field(chart, "chart"), "mCenterText"))));
        assertEquals("2|1|1|李雷|1|50%", rows(chart)); // 客户数, 拜访, 未拜访; 李雷的行
    }

    /**
     * LI_LEI's first visit was signed in 2000 m from the store and his second 30 m from it. Only
     * the first is expected to count as a sign-in exception, so his card shows 1 and the seeded
     * salesman's card shows 0. Picking him in search switches the track to his one store, and its
     * more-visits page lists both visits.
     */
    @Test
    public void fieldTrackSearchedSalesmanShowsHisDayVisitsAndSignInExceptions() throws Exception {
        TestApp.serve(db -> db.getAsJsonArray("salesmen").add(JsonParser.parseString(LI_LEI)));
        MainActivity main = main();
        String today = java.time.LocalDate.now().toString();
        // 李雷 今天两次到西城超市: 09:00 到 09:20 补货 (在离店 2 公里处签到), 15:00 收款 (未签退)
        post("addConsumerVisitRecord", "{\"consumerId\":22,\"userId\":2,\"signinTime\":\"" + today + " 09:00:00\",\"signoutTime\":\""
                + today + " 09:20:00\",\"remark\":\"补货\",\"signInDistance\":2000}");
        post("addConsumerVisitRecord", "{\"consumerId\":22,\"userId\":2,\"signinTime\":\"" + today + " 15:00:00\",\"remark\":\"收款\",\"signInDistance\":30}");
        Activity track = tile(main, AllRights.RightId.REPORT_19);
        androidx.recyclerview.widget.RecyclerView salesmen = track.findViewById(R.id.ry_saleman);
        TestApp.waitFor(() -> salesmen.getAdapter() != null && salesmen.getAdapter().getItemCount() == 2);
        // 业务员卡片上的签到异常数: 张三 0, 李雷 1
        assertTrue(cards(salesmen), cards(salesmen).contains("张三|业务员|签到异常0次") && cards(salesmen).contains("李雷|业务员|签到异常1次"));
        // 搜索李雷并点他: 轨迹页换成他当天拜访的西城超市
        TestApp.click(track.findViewById(R.id.layout_search));
        Intent toSearch = TestApp.nextStarted(track);
        Activity search = TestApp.open(com.calnoren.saas.ui.SalemanSearchActvity.class, toSearch);
        ((EditText) search.findViewById(R.id.et_search_key)).setText("李雷");
        // bound() builds the first result row, which after typing the name is expected to be
        // LI_LEI. Clicking it sets the search screen's result.
        TestApp.click(bound(search.findViewById(R.id.ry_saleman), 0).itemView);
        org.robolectric.Shadows.shadowOf(track).receiveResult(toSearch, org.robolectric.Shadows.shadowOf(search).getResultCode(),
                org.robolectric.Shadows.shadowOf(search).getResultIntent());
        androidx.recyclerview.widget.RecyclerView stores = track.findViewById(R.id.ry_track);
        TestApp.waitFor(() -> stores.getAdapter() != null && stores.getAdapter().getItemCount() == 1);
        // 更多拜访记录: 这家店当天的两次拜访
        TestApp.click(bound(stores, 0).itemView.findViewById(R.id.layout_visit_more));
        Activity day = TestApp.open(com.calnoren.saas.ui.CurrentDayVisitRecordActivity.class, TestApp.nextStarted(track));
        // cards() joins the visible texts of every bound card in order, so the second visit, with
        // no sign-out, shows 未签退 where a sign-out time would be.
        assertEquals("签到：" + today + " 09:00:00|签退：" + today + " 09:20:00|补货|签到：" + today + " 15:00:00|未签退|收款",
                cards(day.findViewById(R.id.ry_visit_record)));
    }

    /**
     * Two stores are visited today, first 21 and then 22. The first card must hide its
     * previous-store button, and the last card must hide its next-store button.
     */
    @Test
    public void fieldTrackCardsOfferOnlyTheStoresBeforeAndAfter() throws Exception {
        MainActivity main = main();
        String today = java.time.LocalDate.now().toString();
        // 今天先到东街便利店, 再到西城超市
        post("addConsumerVisitRecord", "{\"consumerId\":21,\"userId\":1,\"signinTime\":\"" + today + " 09:00:00\"}");
        post("addConsumerVisitRecord", "{\"consumerId\":22,\"userId\":1,\"signinTime\":\"" + today + " 10:00:00\"}");
        Activity track = tile(main, AllRights.RightId.REPORT_19);
        androidx.recyclerview.widget.RecyclerView stores = track.findViewById(R.id.ry_track);
        TestApp.waitFor(() -> stores.getAdapter() != null && stores.getAdapter().getItemCount() == 2);
        // 第一张卡片只有下一个, 最后一张只有上一个
        View first = bound(stores, 0).itemView, last = bound(stores, 1).itemView;
        // INVISIBLE is asserted exactly, so a button that is GONE instead would fail these checks.
        assertEquals(View.INVISIBLE, first.findViewById(R.id.layout_left).getVisibility());
        assertEquals(View.VISIBLE, first.findViewById(R.id.layout_right).getVisibility());
        assertEquals(View.VISIBLE, last.findViewById(R.id.layout_left).getVisibility());
        assertEquals(View.INVISIBLE, last.findViewById(R.id.layout_right).getVisibility());
    }

    /** The row of the list, bound to a holder of its own (rows off screen are not laid out on this host). */
    @SuppressWarnings("unchecked")
    private static androidx.recyclerview.widget.RecyclerView.ViewHolder bound(androidx.recyclerview.widget.RecyclerView list, int i) {
        // The adapter is cast so that onCreateViewHolder and onBindViewHolder can be called
        // directly. The holder is not attached to the list, so what the list shows is left as it
        // was.
        androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder> a =
                (androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>) list.getAdapter();
        androidx.recyclerview.widget.RecyclerView.ViewHolder h = a.onCreateViewHolder(list, a.getItemViewType(i));
        a.onBindViewHolder(h, i);
        return h;
    }

    private static String cards(androidx.recyclerview.widget.RecyclerView list) {
        // Builds a fresh holder for each adapter position, so cards that are off screen are read
        // as well.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            all(bound(list, i).itemView, out);
        }
        return String.join("|", out);
    }

    /** A second salesman of the company. */
    private static final String LI_LEI = "{\"id\":2,\"name\":\"李雷\",\"phone\":\"13800000002\"}";

    private static Object field(Object o, String name) {
        // ReflectionHelpers reads a private field by name, walking up the class hierarchy, which
        // reaches fields such as the chart's mCenterText.
        return org.robolectric.util.ReflectionHelpers.getField(o, name);
    }

    /** The bill made on that day. */
    private static String on(String bill, java.time.LocalDate day) {
        // Only the first match, the bill's own type, is changed, and (\d) keeps the one-digit
        // type. For example, {"type":2,"consumerId":22,... becomes {"type":2,"workTime":"<day>
        // 10:00:00","consumerId":22,....
        return bill.replaceFirst("\\{\"type\":(\\d),", "{\"type\":$1,\"workTime\":\"" + day + " 10:00:00\",");
    }

    /** The texts of all rows of the screen's list (rows under a chart are not laid out on this host). */
    private static String rows(Activity a) {
        // When there is no adapter yet, the loop condition ends the loop and the result is an
        // empty string, so the method can be polled.
        android.widget.ListView list = a.findViewById(R.id.listView);
        List<String> out = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            all(list.getAdapter().getView(i, null, list), out);
        }
        return String.join("|", out);
    }

    private static void all(View v, List<String> out) {
        // A view built by getView() is not attached to a window, so isShown() would be false for
        // it. The view's own visibility is checked instead.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            out.add(((TextView) v).getText().toString());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            all(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /**
     * Both visits are by user 1: one today with the remark 补货, and one on an old day at 西城超市. The
     * list must hold only today's, showing 共(1)条 and no 西城超市.
     */
    @Test
    public void salesmanVisitRecordsListStoredVisits() throws Exception {
        MainActivity main = main();
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        post("addConsumerVisitRecord", "{\"consumerId\":21,\"userId\":1,\"signinTime\":\"" + today + " 09:00:00\",\"remark\":\"补货\"}");
        post("addConsumerVisitRecord", "{\"consumerId\":22,\"userId\":1,\"signinTime\":\"2020-01-02 09:00:00\"}");
        // 列表在下拉刷新的动画 (200 毫秒后) 之后请求
        Activity visits = tile(main, AllRights.RightId.REPORT_20);
        pause();
        TestApp.waitFor(() -> shown(visits).contains("东街便利店"));
        assertTrue(shown(visits), shown(visits).contains("补货") && shown(visits).contains("共(1)条") && !shown(visits).contains("西城超市"));
    }

    /**
     * The sale for 东街便利店 today and a signed-out visit with two picture names are posted. Opening
     * the row must show both times, the remark, the salesman who signed out, the day's sale line
     * and two pictures.
     */
    @Test
    public void visitRecordDetailShowsTimesPhotosAndBills() throws Exception {
        MainActivity main = main();
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        post("addSaleBill", SALE);
        post("addConsumerVisitRecord", "{\"consumerId\":21,\"userId\":1,\"signinTime\":\"" + today + " 09:00:00\",\"signoutTime\":\""
                + today + " 09:40:00\",\"remark\":\"补货\",\"picList\":[\"p1\",\"p2\"]}");
        // 拜访记录列表 -> 点开一条: 服务器上的详情 (时间, 备注, 签退人, 陈列照) 和当天的单据
        Activity visits = tile(main, AllRights.RightId.REPORT_20);
        pause();
        TestApp.waitFor(() -> row(visits, "东街便利店") != null);
        tap(row(visits, "东街便利店"));
        Intent[] next = new Intent[1];
        TestApp.waitFor(() -> (next[0] = TestApp.nextStarted(visits)) != null);
        CustomerVisitActivity record = TestApp.open(CustomerVisitActivity.class, next[0]);
        TestApp.waitFor(() -> shown(record).contains("销售1单，共72.00元"));
        String shown = shown(record);
        assertTrue(shown, shown.contains(today + " 09:00") && shown.contains(today + " 09:40")
                && shown.contains("补货") && shown.contains("签退人：张三"));
        // The two names in picList give two items in the record's pic_list.
        assertEquals(2, ((androidx.recyclerview.widget.RecyclerView) record.findViewById(R.id.pic_list)).getAdapter().getItemCount());
    }

    @Test
    public void aTaskVisitsRecordOpensWithItsBrandGroupPictures() throws Exception {
        // The group id is the string '81' here and in the visit's groupPics, so the record's
        // pictures match this group.
        TestApp.serve(db -> db.add("visitTasks", com.google.gson.JsonParser.parseString("[{id:971,name:'冰柜巡检',groupList:[{id:'81',groupName:'冰柜陈列'}]}]")));
        MainActivity main = main();
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        post("addConsumerVisitRecord", "{\"consumerId\":21,\"userId\":1,\"visitTaskId\":\"971\",\"signinTime\":\"" + today + " 09:00:00\","
                + "\"groupPics\":[{\"groupId\":\"81\",\"picList\":[\"g1\",\"g2\"]}]}");
        // 拜访记录列表 -> 点开这条: 打开的记录带着它的分组和各组的照片
        Activity visits = tile(main, AllRights.RightId.REPORT_20);
        pause();
        TestApp.waitFor(() -> row(visits, "东街便利店") != null);
        tap(row(visits, "东街便利店"));
        Intent[] next = new Intent[1];
        TestApp.waitFor(() -> (next[0] = TestApp.nextStarted(visits)) != null);
        // The record travels as a Serializable extra. Reading it from the intent checks its groups
        // and pictures without opening the screen.
        com.calnoren.saas.pojo.server.ConsumerVisitRecord record = (com.calnoren.saas.pojo.server.ConsumerVisitRecord) next[0].getSerializableExtra("ConsumerVisitRecord");
        assertEquals(1, record.getGroupList().size());
        assertEquals("冰柜陈列", record.getGroupList().get(0).getGroupName());
        assertEquals(2, record.getGroupList().get(0).getWaterMarkList().size());
    }

    /**
     * Customer 22 gets a sale with 22 unpaid, a prepay of 100, a pre-order of 2 boxes and a cost
     * contract with one goods line and one cash line. Each board cell must open the matching
     * detail screen. Tapping the debt row must start PaidBillActivity for customer 22.
     */
    @Test
    public void visitBoardDetailsShowPrepayPreOrdersAndContracts() throws Exception {
        MainActivity main = main();
        post("addSaleBill", SALE.replace("\"consumerId\":21,\"consumerName\":\"东街便利店\"", "\"consumerId\":22,\"consumerName\":\"西城超市\""));
        post("addConsumerPrepayBill", "{\"consumerId\":22,\"settleConsumerId\":22,\"prepayAccountName\":\"预收账户\",\"prepayAmount\":100}");
        post("addPreOrderBill", "{\"consumerId\":22,\"consumerName\":\"西城超市\",\"totalAmount\":72,\"details\":[{\"goodsId\":11,"
                + "\"goodsName\":\"矿泉水550ml\",\"quantity\":2,\"currUnitFactor\":24,\"price\":36,\"subAmount\":72}]}");
        post("addCostContract", "{\"consumerId\":22,\"year\":\"2026\",\"details\":[{\"goodsId\":12,\"goodsName\":\"绿茶500ml\","
                + "\"quantity\":1,\"currUnitFactor\":15,\"month\":3},{\"goodsId\":-1,\"goodsName\":\"现金\",\"amount\":50,\"month\":4}]}");
        CustomerVisitActivity visit = visitScreen(main);
        // 工作台: 预收款 100, 预订单 1 单, 费用合同 1 单, 欠款 22; 点开各格看明细
        TestApp.waitFor(() -> shown(visit).contains("100.00"));
        // Board cells are found through their arrow group and then the item id. The first item of
        // second_arrow opens the prepay balance.
        TestApp.click(visit.findViewById(R.id.second_arrow).findViewById(R.id.first_item));
        Activity prepay = TestApp.open(com.calnoren.saas.mvp.visit.details.PreRecBalanceDetailActivity.class, TestApp.nextStarted(visit));
        TestApp.waitFor(() -> shown(prepay).contains("预收账户"));
        assertTrue(shown(prepay), shown(prepay).contains("100.00"));
        TestApp.click(visit.findViewById(R.id.second_arrow).findViewById(R.id.second_item));
        Activity orders = TestApp.open(com.calnoren.saas.mvp.visit.details.GoodOrdersDetailActivity.class, TestApp.nextStarted(visit));
        TestApp.waitFor(() -> shown(orders).contains("矿泉水550ml"));
        assertTrue(shown(orders), shown(orders).contains("2箱") && shown(orders).contains("DH"));
        TestApp.click(visit.findViewById(R.id.third_arrow).findViewById(R.id.first_item));
        Activity contracts = TestApp.open(com.calnoren.saas.mvp.visit.details.FeeContractDetailActivity.class, TestApp.nextStarted(visit));
        TestApp.waitFor(() -> shown(contracts).contains("绿茶500ml"));
        assertTrue(shown(contracts), shown(contracts).contains("2026-03|1箱") && shown(contracts).contains("2026-04|￥50.00"));
        // 欠款: 这家客户的应收款 (72 元只收了 50)
        TestApp.click(visit.findViewById(R.id.first_arrow).findViewById(R.id.third_item));
        Activity debt = TestApp.open(com.calnoren.saas.ui.ConsumerFinanceActivity.class, TestApp.nextStarted(visit));
        TestApp.waitFor(() -> shown(debt).contains("22.00"));
        assertTrue(shown(debt), shown(debt).contains("西城超市"));
        // 点这一行: 给这家开收款单 (收款单的查看按钮)
        ArrayList<View> row = new ArrayList<>();
        debt.findViewById(R.id.listView).findViewsWithText(row, "西城超市", View.FIND_VIEWS_WITH_TEXT);
        // pick() climbs from the store text to its row and clicks the row's position, as a tap
        // would.
        pick(row.get(0));
        Intent paid = TestApp.nextStarted(debt);
        assertEquals(com.calnoren.saas.ui.PaidBillActivity.class.getName(), paid.getComponent().getClassName());
        // consumerId is passed as a String extra, so it is compared with "22".
        assertEquals("22", paid.getStringExtra("consumerId"));
    }

    /** The visit screen of the store nearby (西城超市), from the 拜访门店 tile. */
    private CustomerVisitActivity visitScreen(MainActivity main) throws Exception {
        // Places the user at 西城超市's door before opening 拜访门店, which puts that store in the nearby
        // list.
        System.setProperty("baidu.location.lat", "31.2311");
        System.setProperty("baidu.location.lng", "121.4601");
        NearCustomerListActivity near = (NearCustomerListActivity) tile(main, AllRights.RightId.MANAGE_01);
        android.widget.ListView list = near.findViewById(R.id.listView);
        // 本地客户表是静态会话中的, 前面的测试可能多存了 (没有位置的) 客户: 按名称点西城超市
        TestApp.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
        ArrayList<View> store = new ArrayList<>();
        list.findViewsWithText(store, "西城超市", View.FIND_VIEWS_WITH_TEXT);
        pick(store.get(0));
        return TestApp.open(CustomerVisitActivity.class, TestApp.nextStarted(near));
    }

    /** Taps 签到 on the visit screen and 确定 in the sign-in page it opens. */
    private static void signIn(CustomerVisitActivity visit) throws Exception {
        // The sign-in page is the fragment whose view has ok_btn. It is added after the tap, so
        // the fragments are polled until it appears.
        tap(visit.findViewById(R.id.visit_layout));
        View[] ok = new View[1];
        TestApp.waitFor(() -> {
            for (androidx.fragment.app.Fragment f : visit.getSupportFragmentManager().getFragments()) {
                if (f.getView() != null && f.getView().findViewById(R.id.ok_btn) != null) {
                    ok[0] = f.getView().findViewById(R.id.ok_btn);
                }
            }
            return ok[0] != null;
        });
        TestApp.click(ok[0]);
    }

    /** The visit screen of 西城超市, signed in (after the sales given were stored). */
    private CustomerVisitActivity signedInVisit(MainActivity main, String... sales) throws Exception {
        // Sales are posted before the visit screen opens, so its board loads them. The isSignIn()
        // check makes every caller start from a signed-in visit.
        for (String sale : sales) {
            post("addSaleBill", sale);
        }
        CustomerVisitActivity visit = visitScreen(main);
        signIn(visit);
        assertTrue(visit.getPresenter().isSignIn());
        return visit;
    }

    /**
     * The sale for 西城超市 makes 矿泉水 (id 11) the customer's one common goods. Counting 3 boxes and 5
     * bottles and submitting must add the stock report to the server's bills as type 9, for
     * customer 22, with the two counts kept apart.
     */
    @Test
    public void stockReportDuringVisitIsSent() throws Exception {
        // 西城超市买过矿泉水
        CustomerVisitActivity visit = signedInVisit(main(), SALE.replace("\"consumerId\":21,\"consumerName\":\"东街便利店\"", "\"consumerId\":22,\"consumerName\":\"西城超市\""));
        // 工作台按钮 库存上报; 基础数据久未同步的提示确认后打开上报单, 客户为拜访的客户
        ArrayList<View> found = new ArrayList<>();
        visit.findViewById(R.id.viewpager).findViewsWithText(found, "库存上报", View.FIND_VIEWS_WITH_TEXT);
        tap(found.get(0));
        // The long-sync prompt appears only when the basic data is old, so it is confirmed only if
        // it is shown.
        if (dialogText(visit.getString(R.string.msg_sycn_long_time)) != null) {
            TestApp.click(dialogText(visit.getString(R.string.msg_sycn_long_time)).getRootView().findViewById(R.id.ok_btn));
        }
        com.calnoren.saas.ui.StockReportActivity report = TestApp.open(com.calnoren.saas.ui.StockReportActivity.class, TestApp.nextStarted(visit));
        assertEquals("西城超市", ((TextView) report.findViewById(R.id.tv_customer)).getText().toString());
        // 选商品 矿泉水, 录入店内库存 3 箱 5 瓶, 提交
        TestApp.click(report.findViewById(R.id.b_add_goods));
        Intent pickIntent = TestApp.nextStarted(report);
        com.calnoren.saas.ui.SelectGoodsActivity pick = TestApp.open(com.calnoren.saas.ui.SelectGoodsActivity.class, pickIntent);
        android.widget.ListView goods = pick.findViewById(R.id.lv_goods);
        // 常用商品: 该客户买过的矿泉水
        TestApp.waitFor(() -> goods.getAdapter() != null && goods.getAdapter().getCount() == 1);
        for (int i = 0; i < goods.getAdapter().getCount(); i++) {
            if (((com.calnoren.saas.pojo.server.Goods) goods.getAdapter().getItem(i)).getId() == 11) {
                goods.performItemClick(goods.getAdapter().getView(i, null, goods), i, i);
            }
        }
        TestApp.click(pick.findViewById(R.id.b_submit));
        // The picker's result is delivered to the report screen by hand. The report then opens a
        // count dialog for the picked goods.
        org.robolectric.Shadows.shadowOf(report).receiveResult(pickIntent, org.robolectric.Shadows.shadowOf(pick).getResultCode(),
                org.robolectric.Shadows.shadowOf(pick).getResultIntent());
        View add = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.ll_stock_detail);
        ((EditText) add.findViewById(R.id.et_pkgnum)).setText("3");
        ((EditText) add.findViewById(R.id.et_basenum)).setText("5");
        TestApp.click(add.getRootView().findViewById(R.id.bt_submit));
        tap(report.findViewById(R.id.navbar_right_btn));
        // bills holds the sale posted by signedInVisit plus the stock report, so size 2 marks the
        // report arriving at index 1.
        TestApp.waitFor(() -> TestApp.server.data().getAsJsonArray("bills").size() == 2);
        JsonObject sent = TestApp.server.data().getAsJsonArray("bills").get(1).getAsJsonObject();
        assertEquals(9, sent.get("type").getAsInt());
        assertEquals(22, sent.get("consumerId").getAsInt());
        JsonObject line = sent.getAsJsonArray("detail").get(0).getAsJsonObject();
        assertEquals(11, line.get("goodsId").getAsInt());
        JsonObject counted = line.getAsJsonArray("stock").get(0).getAsJsonObject();
        assertEquals(3, counted.get("pkgQuantity").getAsDouble(), 0);
        assertEquals(5, counted.get("baseQuantity").getAsDouble(), 0);
    }

    /**
     * The 商品上报 button opens the goods picker. Picking 矿泉水 (id 11) under the 饮料 category records
     * one report in the visit result, and sign-out must send it in reportGoods with
     * emptyVisitReportGoods as "0".
     */
    @Test
    public void goodsReportSentWithSignOut() throws Exception {
        CustomerVisitActivity visit = signedInVisit(main());
        // 工作台按钮 商品上报 -> 选商品 (分类 饮料 中的矿泉水) -> 拜访结果中记下, 签退时随拜访记录上报
        ArrayList<View> found = new ArrayList<>();
        visit.findViewById(R.id.viewpager).findViewsWithText(found, "商品上报", View.FIND_VIEWS_WITH_TEXT);
        tap(found.get(0));
        if (dialogText(visit.getString(R.string.msg_sycn_long_time)) != null) {
            TestApp.click(dialogText(visit.getString(R.string.msg_sycn_long_time)).getRootView().findViewById(R.id.ok_btn));
        }
        Intent pickIntent = TestApp.nextStarted(visit);
        com.calnoren.saas.ui.SelectGoodsActivity pick = TestApp.open(com.calnoren.saas.ui.SelectGoodsActivity.class, pickIntent);
        android.widget.ListView goods = pick.findViewById(R.id.lv_goods);
        TestApp.waitFor(() -> row(pick, "饮料") != null);
        tap(row(pick, "饮料"));
        // The 饮料 category is expected to hold two goods, and only id 11 is clicked.
        TestApp.waitFor(() -> goods.getAdapter() != null && goods.getAdapter().getCount() == 2);
        for (int i = 0; i < goods.getAdapter().getCount(); i++) {
            if (((com.calnoren.saas.pojo.server.Goods) goods.getAdapter().getItem(i)).getId() == 11) {
                goods.performItemClick(goods.getAdapter().getView(i, null, goods), i, i);
            }
        }
        TestApp.click(pick.findViewById(R.id.b_submit));
        org.robolectric.Shadows.shadowOf(visit).receiveResult(pickIntent, org.robolectric.Shadows.shadowOf(pick).getResultCode(),
                org.robolectric.Shadows.shadowOf(pick).getResultIntent());
        TestApp.waitFor(() -> shown(visit).contains("商品上报1单"));
        takeHeadPhoto(visit);
        tap(visit.findViewById(R.id.sign_out_layout));
        TestApp.waitFor(() -> TestApp.server.data().getAsJsonArray("visits").size() == 1);
        JsonObject sent = TestApp.server.data().getAsJsonArray("visits").get(0).getAsJsonObject();
        assertEquals("0", sent.get("emptyVisitReportGoods").getAsString());
        assertEquals(11, sent.getAsJsonArray("reportGoods").get(0).getAsJsonObject().get("goodsId").getAsInt());
    }

    /**
     * Two display photos are taken, and the first is deleted from the preview, which shows 1/2.
     * Only the second remains, and sign-out uploads it: the visit's single picList entry is an
     * imgId whose stored image data contains the store name. Reopening the visit from 拜访记录 must
     * show that photo by its server download URL.
     */
    @Test
    public void displayPhotosPreviewDeleteAndTheKeptOneShowsInTheVisitRecord() throws Exception {
        MainActivity main = main();
        CustomerVisitActivity visit = signedInVisit(main);
        takeHeadPhoto(visit);
        // 陈列照两张; 预览第一张 (1/2) 并删除: 只剩第二张, 签退时上传它, 拜访记录带上它的 imgId
        for (int n = 1; n <= 2; n++) {
            // count copies n, because the lambda needs a value that does not change.
            int count = n;
            takePhoto(visit, R.id.add_store_pic);
            TestApp.waitFor(() -> visit.getPresenter().getWaterMarkList().size() == count);
        }
        // The second photo's local path is kept, to check the survivor after the first one is
        // deleted.
        String kept = visit.getPresenter().getWaterMarkList().get(1).getLocalPath();
        androidx.recyclerview.widget.RecyclerView pics = visit.findViewById(R.id.pic_list);
        // Waits until the first picture's holder is laid out before tapping its image.
        TestApp.waitFor(() -> pics.findViewHolderForAdapterPosition(0) != null);
        tap(pics.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_pic));
        Intent previewIntent = TestApp.nextStarted(visit);
        com.calnoren.saas.ui.PicturePreviewActivity preview = TestApp.open(com.calnoren.saas.ui.PicturePreviewActivity.class, previewIntent);
        assertEquals("1/2", ((TextView) preview.findViewById(R.id.page_text)).getText().toString());
        TestApp.click(preview.findViewById(R.id.delete));
        org.robolectric.Shadows.shadowOf(visit).receiveResult(previewIntent, org.robolectric.Shadows.shadowOf(preview).getResultCode(),
                org.robolectric.Shadows.shadowOf(preview).getResultIntent());
        assertEquals(1, visit.getPresenter().getWaterMarkList().size());
        assertEquals(kept, visit.getPresenter().getWaterMarkList().get(0).getLocalPath());
        tap(visit.findViewById(R.id.sign_out_layout));
        TestApp.waitFor(() -> TestApp.server.data().getAsJsonArray("visits").size() == 1);
        assertEquals(1, TestApp.server.data().getAsJsonArray("visits").get(0).getAsJsonObject().getAsJsonArray("picList").size());
        String imgId = TestApp.server.data().getAsJsonArray("visits").get(0).getAsJsonObject().getAsJsonArray("picList").get(0).getAsString();
        JsonObject file = null;
        for (com.google.gson.JsonElement e : TestApp.server.data().getAsJsonArray("files")) {
            file = imgId.equals(e.getAsJsonObject().get("imgId").getAsString()) ? e.getAsJsonObject() : file;
        }
        assertTrue(String.valueOf(file), file.get("imageData").getAsString().contains("西城超市"));

        // 拜访记录中点开这次拜访: 陈列照是服务器上的这张
        Activity visits = tile(main, AllRights.RightId.REPORT_20);
        pause();
        TestApp.waitFor(() -> row(visits, "西城超市") != null);
        tap(row(visits, "西城超市"));
        Intent[] next = new Intent[1];
        TestApp.waitFor(() -> (next[0] = TestApp.nextStarted(visits)) != null);
        CustomerVisitActivity record = TestApp.open(CustomerVisitActivity.class, next[0]);
        // The reopened record's photo must point at the server's download URL, not at a local
        // path.
        assertEquals(file.get("downloadUrl").getAsString(), record.getPresenter().getWaterMarkList().get(0).getServerPath());
        assertEquals(1, ((androidx.recyclerview.widget.RecyclerView) record.findViewById(R.id.pic_list)).getAdapter().getItemCount());
    }

    /**
     * A task is posted for today and another for tomorrow. The first tab (未开始) must show
     * tomorrow's and the second (进行中) today's. A new plan named 周末巡店 with 西城超市 picked must be
     * saved as the third task, starting today at 00:00:00.
     */
    @Test
    public void visitTasksListAndAdd() throws Exception {
        MainActivity main = main();
        java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyy-MM-dd");
        String today = day.format(new java.util.Date()), tomorrow = day.format(new java.util.Date(System.currentTimeMillis() + 86400000L));
        post("createAndUpdateVisitTask", "{\"name\":\"铺货\",\"startTime\":\"" + today + "\",\"endTime\":\"" + today
                + "\",\"detailList\":[{\"consumerId\":21,\"consumerName\":\"东街便利店\",\"state\":0}]}");
        post("createAndUpdateVisitTask", "{\"name\":\"回访\",\"startTime\":\"" + tomorrow + "\",\"endTime\":\"" + tomorrow
                + "\",\"detailList\":[{\"consumerId\":22,\"consumerName\":\"西城超市\",\"state\":0}]}");
        com.calnoren.saas.mvp.visitplan.VisitPlanActivity plan = visitTasks(main);
        // 第一页 (未开始) 显示时加载 (下拉刷新动画 200 毫秒后请求); 选中进行中页签后显示今天的任务
        pause();
        // The tab labels carry counts, and matching '未开始(1)|进行中(' also checks that the two labels
        // are adjacent.
        TestApp.waitFor(() -> shown(plan).contains("未开始(1)|进行中("));
        assertTrue(shown(plan), shown(plan).contains("客户(1)") && shown(plan).contains("时间：" + tomorrow.substring(5)));
        ((com.google.android.material.tabs.TabLayout) plan.findViewById(R.id.tab_layout)).getTabAt(1).select();
        pause();
        TestApp.waitFor(() -> shown(plan).contains("进行中(1)") && shown(plan).contains("时间：" + today.substring(5)));

        // 新建计划: 名称, 今天; 选客户西城超市后保存到服务器
        com.calnoren.saas.mvp.visitplan.AddCustomerActivity pick = newPlanCustomers(plan);
        TestApp.waitFor(() -> row(pick, "西城超市") != null);
        tap(row(pick, "西城超市"));
        tap(pick.findViewById(R.id.tv_confirm));
        // Two posted tasks plus the new plan make 3, so the new one is at index 2.
        TestApp.waitFor(() -> TestApp.server.data().getAsJsonArray("visitTasks").size() == 3);
        JsonObject saved = TestApp.server.data().getAsJsonArray("visitTasks").get(2).getAsJsonObject();
        assertEquals("周末巡店", saved.get("name").getAsString());
        assertEquals("22", saved.get("consumerIds").getAsString());
        assertEquals(today + " 00:00:00", saved.get("startTime").getAsString());
        TestApp.waitFor(pick::isFinishing);
    }

    /**
     * 南站便利店 in 东区 is posted between login and the main screen, so the first sync brings 3
     * customers. 东区 then leaves 2. Adding the creation day 今天 leaves only 南站便利店, 1 customer.
     * Cancelling the day picker drops the day filter, and the area filter still gives 2.
     */
    @Test
    @Config(qualifiers = "h800dp") // 客户档案 with its filter labels, refresh and search pictures leaves its list room for two rows
    public void customerFilesFilterByAreaAndCreationDay() throws Exception {
        // 登录后、进主界面同步前, 公司里今天新建了东区的南站便利店
        Intent home = TestApp.login();
        post("addCustomer", "{\"name\":\"南站便利店\",\"contactName\":\"孙七\",\"area\":{\"id\":51,\"name\":\"东区\"}}");
        MainActivity main = TestApp.open(MainActivity.class, home);
        TestApp.waitFor(() -> DaoSessionUtil.getDaoSession().getConsumerDao().count() == 3);
        CustomerFilesActivity files = (CustomerFilesActivity) tile(main, AllRights.RightId.DOCUMENT_02);
        TextView total = files.findViewById(R.id.tv_total_count);
        assertEquals("3", total.getText().toString());
        // 区域: 东区 -> 东街便利店和南站便利店
        filterByArea(files, "东区");
        TestApp.waitFor(() -> "2".equals(total.getText().toString()));
        assertTrue(shown(files), shown(files).contains("南站便利店") && !shown(files).contains("西城超市"));
        // 建档时间: 今天 -> 南站便利店; 不选时间返回则不再按时间筛
        tap(files.findViewById(R.id.ll_selecttime));
        Intent timeIntent = TestApp.nextStarted(files);
        com.calnoren.saas.ui.CustomerCreateTimeFilterActivity time = TestApp.open(com.calnoren.saas.ui.CustomerCreateTimeFilterActivity.class, timeIntent);
        android.widget.ListView days = time.findViewById(R.id.dateListView);
        // Row 0 of the date list is expected to be 今天, and clicking it sets the picker's result.
        days.performItemClick(days.getAdapter().getView(0, null, days), 0, 0);
        org.robolectric.Shadows.shadowOf(files).receiveResult(timeIntent, org.robolectric.Shadows.shadowOf(time).getResultCode(),
                org.robolectric.Shadows.shadowOf(time).getResultIntent());
        assertEquals("今天", ((TextView) files.findViewById(R.id.tv_selecttime)).getText().toString());
        TestApp.waitFor(() -> "1".equals(total.getText().toString()));
        assertTrue(shown(files), shown(files).contains("南站便利店") && !shown(files).contains("东街便利店"));
        tap(files.findViewById(R.id.ll_selecttime));
        // Cancelling without a choice is expected to remove the time filter while keeping 东区, so
        // the total goes back to 2.
        org.robolectric.Shadows.shadowOf(files).receiveResult(TestApp.nextStarted(files), Activity.RESULT_CANCELED, null);
        TestApp.waitFor(() -> "2".equals(total.getText().toString()));
    }

    /**
     * Position points are posted out of time order, plus one from yesterday. The map must draw a
     * solid line from 09:00 to 09:05 and a dotted stay line from 09:05 to 09:25, and leave
     * yesterday's point out. Today's visit to 西城超市 appears as a store marker with its card. The
     * legend's 久未拜访 switch must add markers for a store last visited ten days ago and one never
     * visited.
     */
    @Test
    public void fieldTrackDrawsTodaysReportedPointsAndTheStop() throws Exception {
        MainActivity main = main();
        java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyy-MM-dd");
        String today = day.format(new java.util.Date()), yesterday = day.format(new java.util.Date(System.currentTimeMillis() - 86400000L));
        // 业务员手机上报的定位: 今天三个点 (09:05 到 09:25 停了 20 分钟), 还有昨天的一个
        post("pushUserPosition", "{\"points\":[{\"lat\":\"31.2310\",\"lon\":\"121.4601\",\"locTime\":\"" + today + " 09:05:00\"},"
                + "{\"lat\":\"31.2304\",\"lon\":\"121.4737\",\"locTime\":\"" + today + " 09:00:00\"},"
                + "{\"lat\":\"31.2330\",\"lon\":\"121.4650\",\"locTime\":\"" + today + " 09:25:00\"},"
                + "{\"lat\":\"31.3000\",\"lon\":\"121.5000\",\"locTime\":\"" + yesterday + " 18:00:00\"}]}");
        // 停留时拜访了西城超市
        post("addConsumerVisitRecord", "{\"consumerId\":22,\"userId\":1,\"signinTime\":\"" + today + " 09:10:00\"}");
        // 东街便利店上次拜访在十天前, 新建的北站便利店从未拜访过
        String old = day.format(new java.util.Date(System.currentTimeMillis() - 10 * 86400000L)) + " 10:00:00";
        post("addConsumerVisitRecord", "{\"consumerId\":21,\"userId\":1,\"signinTime\":\"" + old + "\"}");
        post("addCustomer", "{\"name\":\"北站便利店\",\"addrLat\":31.25,\"addrLng\":121.45}");
        Activity track = tile(main, AllRights.RightId.REPORT_19);
        com.baidu.mapapi.map.BaiduMap map = ((com.baidu.mapapi.map.MapView) track.findViewById(R.id.mapView)).getMap();
        // The map keeps its overlays in a private list, read by reflection to find the lines and
        // markers the screen drew.
        java.lang.reflect.Field overlays = com.baidu.mapapi.map.BaiduMap.class.getDeclaredField("mOverlays");
        overlays.setAccessible(true);
        List<com.baidu.mapapi.map.Polyline> lines = new ArrayList<>();
        TestApp.waitFor(() -> {
            lines.clear();
            // A copy of the list is iterated, so overlays the screen adds meanwhile do not disturb
            // the loop.
            for (Object o : new ArrayList<>((List<?>) get(overlays, map))) {
                if (o instanceof com.baidu.mapapi.map.Polyline) {
                    lines.add((com.baidu.mapapi.map.Polyline) o);
                }
            }
            return !lines.isEmpty();
        });
        // 轨迹: 09:00 到 09:05 实线, 09:05 到 09:25 的停留虚线 (带起止两点); 昨天的点不在其中
        assertEquals(2, lines.size());
        assertTrue(!lines.get(0).isDottedLine() && lines.get(1).isDottedLine());
        android.os.Bundle stop = lines.get(1).getExtraInfo();
        com.calnoren.saas.pojo.RouteTrackPoint.TrackPoint from = (com.calnoren.saas.pojo.RouteTrackPoint.TrackPoint) stop.getSerializable("BUNDLE_START");
        com.calnoren.saas.pojo.RouteTrackPoint.TrackPoint to = (com.calnoren.saas.pojo.RouteTrackPoint.TrackPoint) stop.getSerializable("BUNDLE_END");
        assertEquals(today + " 09:05:00", from.getCreate_time());
        assertEquals(today + " 09:25:00", to.getCreate_time());
        // loc_time differs by 20 x 60 = 1200 between the stay's start and end points, that is
        // 09:05 to 09:25 counted in seconds.
        assertEquals(20 * 60, to.getLoc_time() - from.getLoc_time());
        // 拜访过的门店: 西城超市的位置上一个门店标记, 卡片上是这次拜访
        java.lang.reflect.Field at = com.baidu.mapapi.map.Marker.class.getDeclaredField("mPosition");
        at.setAccessible(true);
        List<com.baidu.mapapi.model.LatLng> stores = new ArrayList<>();
        TestApp.waitFor(() -> {
            stores.clear();
            for (Object o : new ArrayList<>((List<?>) get(overlays, map))) {
                if (o instanceof com.baidu.mapapi.map.Marker && ((com.baidu.mapapi.map.Marker) o).getTitle() != null
                        && ((com.baidu.mapapi.map.Marker) o).getTitle().matches("\\d+")) {
                    // Store markers are the ones titled with digits only. Their private position
                    // is read by reflection.
                    stores.add((com.baidu.mapapi.model.LatLng) get(at, o));
                }
            }
            return !stores.isEmpty();
        });
        assertEquals(1, stores.size());
        assertEquals(31.231, stores.get(0).latitude, 1e-6);
        assertEquals(121.46, stores.get(0).longitude, 1e-6);
        androidx.recyclerview.widget.RecyclerView cards = track.findViewById(R.id.ry_track);
        assertEquals(1, cards.getAdapter().getItemCount());
        @SuppressWarnings("unchecked")
        androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder> a =
                (androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>) cards.getAdapter();
        androidx.recyclerview.widget.RecyclerView.ViewHolder card = a.onCreateViewHolder(cards, a.getItemViewType(0));
        a.onBindViewHolder(card, 0);
        // The card shows the 09:10 visit to 西城超市 as its last visit.
        assertEquals("上次拜访：" + today + " 09:10:00", ((TextView) card.itemView.findViewById(R.id.tv_content)).getText().toString());
        // 停留点: 09:05 起停在西城超市门口 20 分钟; 点开它显示时长和起止时间
        TestApp.waitFor(() -> marker(overlays, map, "STAY_POINT;0") != null);
        assertEquals(121.4601, ((com.baidu.mapapi.model.LatLng) get(at, marker(overlays, map, "STAY_POINT;0"))).longitude, 1e-6);
        java.lang.reflect.Field tapped = com.baidu.mapapi.map.BaiduMap.class.getDeclaredField("mOnMarkerClickListener");
        tapped.setAccessible(true);
        // The map's click listener is private. Calling it with the marker does what a tap on that
        // marker would.
        com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener onTap = (com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener) get(tapped, map);
        onTap.onMarkerClick(marker(overlays, map, "STAY_POINT;0"));
        assertEquals("停留20分钟|09:05 至 09:25", ((TextView) track.findViewById(R.id.tv_time)).getText() + "|"
                + ((TextView) track.findViewById(R.id.tv_time_rang)).getText());
        // 图例中打开久未拜访: 东街便利店 (十天未拜访) 和北站便利店 (从未拜访) 标在地图上; 点开东街便利店, 卡片是上次拜访
        TestApp.click(track.findViewById(R.id.iv_map_intr));
        androidx.fragment.app.Fragment legend = ((androidx.fragment.app.FragmentActivity) track).getSupportFragmentManager().findFragmentByTag("LegendIntrDialog");
        TestApp.click(legend.getView().findViewById(R.id.ll_no_recent_visit));
        // The unvisited marker's title carries the customer id and the last visit time.
        // NEVERVISIT_POINT;1 being absent shows that only one store, 北站便利店, counts as never
        // visited.
        TestApp.waitFor(() -> marker(overlays, map, "UNVISIT_POINT;21;" + old) != null && marker(overlays, map, "NEVERVISIT_POINT;0") != null);
        assertEquals(31.25, ((com.baidu.mapapi.model.LatLng) get(at, marker(overlays, map, "NEVERVISIT_POINT;0"))).latitude, 1e-6);
        assertEquals(null, marker(overlays, map, "NEVERVISIT_POINT;1"));
        onTap.onMarkerClick(marker(overlays, map, "UNVISIT_POINT;21;" + old));
        TestApp.waitFor(() -> {
            // The card is bound again on each poll, because the detached holder does not refresh
            // on its own.
            a.onBindViewHolder(card, 0);
            return ("上次拜访：" + old).equals(((TextView) card.itemView.findViewById(R.id.tv_content)).getText().toString());
        });
    }

    /** The marker of the map stand-in with the given title, or null. */
    private static com.baidu.mapapi.map.Marker marker(java.lang.reflect.Field overlays, com.baidu.mapapi.map.BaiduMap map, String title) {
        // Iterates a copy of the overlay list and returns the first marker whose title equals the
        // given one exactly.
        for (Object o : new ArrayList<>((List<?>) get(overlays, map))) {
            if (o instanceof com.baidu.mapapi.map.Marker && title.equals(((com.baidu.mapapi.map.Marker) o).getTitle())) {
                return (com.baidu.mapapi.map.Marker) o;
            }
        }
        return null;
    }

    private static Object get(java.lang.reflect.Field f, Object o) {
        // IllegalAccessException is wrapped in an unchecked exception so that this can be called
        // inside waitFor() lambdas.
        try {
            return f.get(o);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /** The row (clickable parent) of the screen that shows the text. */
    private static View row(Activity a, String text) {
        // Starts from the first view showing the text and climbs to the nearest clickable view,
        // itself included. It returns null when no view shows the text or no ancestor is
        // clickable.
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        View v = found.isEmpty() ? null : found.get(0);
        while (v != null && !v.isClickable()) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        return v;
    }

    /**
     * 东区 is ticked first and then 西区. The dialog is expected to keep only the later tick, so the
     * filter gives 1 customer, 西城超市.
     */
    @Test
    @Config(qualifiers = "h800dp") // 客户档案 with its filter labels, refresh and search pictures leaves its list room for two rows
    public void areaDialogTakesTheAreaTickedAfterAnother() throws Exception {
        CustomerFilesActivity files = (CustomerFilesActivity) tile(main(), AllRights.RightId.DOCUMENT_02);
        TextView total = files.findViewById(R.id.tv_total_count);
        // 区域: 先勾东区, 再改勾西区 -> 只有西城超市
        tap(files.findViewById(R.id.ll_selectarea));
        TestApp.waitFor(() -> dialogText("西区") != null);
        ((android.widget.CheckBox) ((View) dialogText("东区").getParent()).findViewById(R.id.ck_branch)).setChecked(true);
        ((android.widget.CheckBox) ((View) dialogText("西区").getParent()).findViewById(R.id.ck_branch)).setChecked(true);
        TestApp.click(((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        TestApp.waitFor(() -> "1".equals(total.getText().toString()));
        assertTrue(shown(files), shown(files).contains("西城超市") && !shown(files).contains("东街便利店"));
    }

    /**
     * 西城超市 is ticked, then searching '西城' reloads the list with one row. The tick must survive the
     * reload, the confirm button must read 确定(1), and the saved task's consumerIds must hold 22
     * once.
     */
    @Test
    public void aCustomerTickedForAPlanStaysTickedWhenASearchReloadsTheList() throws Exception {
        com.calnoren.saas.mvp.visitplan.VisitPlanActivity plan = visitTasks(main());
        com.calnoren.saas.mvp.visitplan.AddCustomerActivity pick = newPlanCustomers(plan);
        androidx.recyclerview.widget.RecyclerView customers = pick.findViewById(R.id.recycler_view);
        TestApp.waitFor(() -> customers.getAdapter().getItemCount() == 2 && row(pick, "西城超市") != null);
        tap(row(pick, "西城超市"));
        // 搜 "西城": the list is read again, 西城超市 stays ticked and is saved once
        ((EditText) pick.findViewById(R.id.tv_customer)).setText("西城");
        TestApp.waitFor(() -> {
            // Advances the main looper by 100 ms on each poll, so a search posted with a delay
            // gets to run.
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            return customers.getAdapter().getItemCount() == 1 && row(pick, "西城超市") != null;
        });
        assertTrue(((android.widget.CheckBox) row(pick, "西城超市").findViewById(R.id.checkbox)).isChecked());
        assertEquals("确定(1)", ((TextView) pick.findViewById(R.id.tv_confirm)).getText().toString());
        tap(pick.findViewById(R.id.tv_confirm));
        TestApp.waitFor(() -> TestApp.server.data().has("visitTasks") && TestApp.server.data().getAsJsonArray("visitTasks").size() == 1);
        assertEquals("22", TestApp.server.data().getAsJsonArray("visitTasks").get(0).getAsJsonObject().get("consumerIds").getAsString());
    }

    /**
     * After the head photo, the camera is opened for a display photo but never returns a result.
     * Sign-out must then show the tips_can_not_take_photo toast, and the visit must stay signed
     * in.
     */
    @Test
    public void signOutWaitsWhileTheCameraIsOpenForADisplayPhoto() throws Exception {
        CustomerVisitActivity visit = signedInVisit(main());
        takeHeadPhoto(visit);
        // the camera opened for a display photo has not handed it back yet: sign-out is refused
        tap(visit.findViewById(R.id.add_store_pic));
        Intent[] camera = new Intent[1];
        TestApp.waitFor(() -> (camera[0] = TestApp.nextStarted(visit)) != null
                && android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(camera[0].getAction()));
        tap(visit.findViewById(R.id.sign_out_layout));
        assertEquals(visit.getString(R.string.tips_can_not_take_photo), toast());
        assertTrue(!visit.getPresenter().isSignOut());
    }
}

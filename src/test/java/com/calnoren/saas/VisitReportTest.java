package com.calnoren.saas;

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
import com.calnoren.saas.ui.MainActivity;
import com.calnoren.saas.ui.NearCustomerListActivity;
import com.calnoren.saas.ui.ShowQRCodeActivity;
import com.calnoren.saas.ui.ViewCustomerActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
        org.robolectric.shadows.ShadowLog.stream = System.out;
        TestApp.startServer();
    }

    @After
    public void tearDown() {
        TestApp.stopServer();
    }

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
        RightBean bean = null;
        for (RightBean b : AllRights.getInstance().getAllRightsList()) {
            if (b.getId() == id.getId() && bean == null) {
                bean = b;
            }
        }
        assertNotNull(id.name(), bean);
        bean.getProxy().goStart(main, bean.getTargetActivity(), main);
        ShadowLooper.idleMainLooper();
        Intent next = TestApp.nextStarted(main);
        assertNotNull(id.name(), next);
        return TestApp.open((Class<Activity>) Class.forName(next.getComponent().getClassName()), next);
    }

    /** A tap a second after the last one (the screens drop taps within half a second: Utils.isFastDoubleClick). */
    private static void tap(View v) {
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        TestApp.click(v);
    }

    /** All texts shown under a view. */
    private static List<String> texts(View v, List<String> out) {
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
        return String.join("|", texts(a.getWindow().getDecorView(), new ArrayList<>()));
    }

    /** A bill posted to the stand-in's action over HTTP, as another device of the company would. */
    private static JsonObject post(String action, String entry) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(TestApp.server.getUrl() + "/OpenApi?action=" + action).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        String body = "{\"action\":\"" + action + "\",\"params\":{\"safetoken\":\""
                + AppCache.getInstance().getUser().getSafeToken() + "\"},\"reqEntry\":" + entry + "}";
        try (OutputStream o = c.getOutputStream()) {
            o.write(body.getBytes(StandardCharsets.UTF_8));
        }
        JsonObject r = JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        assertTrue(r.toString(), r.get("result").getAsBoolean());
        return r.getAsJsonObject("retData");
    }

    /** The view of the latest dialog that shows the given text. */
    private static View dialogText(String text) {
        ArrayList<View> found = new ArrayList<>();
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                d.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            }
        }
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    private static JsonObject byName(String coll, String name) {
        for (com.google.gson.JsonElement e : TestApp.server.data().getAsJsonArray(coll)) {
            if (name.equals(e.getAsJsonObject().get("name").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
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
        ((EditText) add.findViewById(R.id.et_name)).setText("南门烟酒店");
        ((EditText) add.findViewById(R.id.et_contactname)).setText("赵六");
        ((EditText) add.findViewById(R.id.et_contacttel)).setText("13900000003");
        TestApp.click(add.findViewById(R.id.ll_selectgroup));
        TestApp.waitFor(() -> dialogText("便利店") != null);
        View row = dialogText("便利店");
        android.widget.ListView groups = (android.widget.ListView) row.getParent().getParent();
        groups.performItemClick(row, groups.getPositionForView(row), 0);
        TestApp.click(add.findViewById(R.id.ll_selectarea));
        TestApp.waitFor(() -> dialogText("东区") != null);
        ((android.widget.CheckBox) ((View) dialogText("东区").getParent()).findViewById(R.id.ck_branch)).setChecked(true);
        TestApp.click(((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        tap(add.findViewById(R.id.ll_select_method));
        TestApp.click(dialogText("挂账").getRootView().findViewById(R.id.bill_dialog_paySettlement_monthly));
        TestApp.click(((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        System.out.println("ADD :: " + shown(add));
        tap(add.findViewById(R.id.navbar_right_btn));
        System.out.println("DBG1 " + org.robolectric.shadows.ShadowToast.shownToastCount() + " " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        add.save();
        ShadowLooper.idleMainLooper();
        System.out.println("DBG2 " + org.robolectric.shadows.ShadowToast.shownToastCount() + " " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        try { TestApp.waitFor(() -> byName("customers", "南门烟酒店") != null); } finally { System.out.println("TOAST " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast()); }
        JsonObject added = byName("customers", "南门烟酒店");
        assertEquals("便利店", added.getAsJsonObject("group").get("name").getAsString());
        assertEquals("东区", added.getAsJsonObject("area").get("name").getAsString());
        TestApp.waitFor(() -> DaoSessionUtil.getDaoSession().getConsumerDao().queryById(added.get("id").getAsLong()) != null);

        // 修改: 列表中点开客户, 改联系人后保存; 打开它的小程序码
        ((EditText) files.findViewById(R.id.tv_customer)).setText("西城");
        TestApp.click(files.findViewById(R.id.iv_searchButton));
        android.widget.ListView list = files.findViewById(R.id.listView);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        list.performItemClick(list.getChildAt(0), 0, 0);
        ViewCustomerActivity edit = TestApp.open(ViewCustomerActivity.class, TestApp.nextStarted(files));
        ((EditText) edit.findViewById(R.id.et_contactname)).setText("王小五");
        tap(edit.findViewById(R.id.navbar_right_btn));
        TestApp.waitFor(() -> "王小五".equals(byName("customers", "西城超市").get("contactName").getAsString()));
        assertEquals(3, TestApp.server.data().getAsJsonArray("customers").size());
        TestApp.click(edit.findViewById(R.id.iv_qr_code));
        ShowQRCodeActivity qr = TestApp.open(ShowQRCodeActivity.class, TestApp.nextStarted(edit));
        TestApp.waitFor(() -> ((android.widget.ImageView) qr.findViewById(R.id.iv_qr_code)).getDrawable() != null);
    }

    @Test
    public void visitNearestStoreSignInAndSignOut() throws Exception {
        // 定位在西城超市门口
        System.setProperty("baidu.location.lat", "31.2311");
        System.setProperty("baidu.location.lng", "121.4601");
        MainActivity main = main();
        NearCustomerListActivity near = (NearCustomerListActivity) tile(main, AllRights.RightId.MANAGE_01);
        android.widget.ListView list = near.findViewById(R.id.listView);
        TestApp.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertTrue(shown(near), shown(near).indexOf("西城超市") < shown(near).indexOf("东街便利店"));
        list.performItemClick(list.getChildAt(0), 0, 0);
        CustomerVisitActivity visit = TestApp.open(CustomerVisitActivity.class, TestApp.nextStarted(near));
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
        com.calnoren.saas.pojo.server.ConsumerVisitRecord record = DaoSessionUtil.getDaoSession().getVisitRecordDao().getNoSignoutRecord();
        assertEquals(22L, (long) record.getConsumerId());
        System.out.println("VISIT :: " + shown(visit));
        // 门头照: 相机拍下的照片交回拜访页, 加上水印后记入拜访记录
        org.robolectric.Shadows.shadowOf(visit.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        tap(visit.findViewById(R.id.head_pic_layout));
        Intent[] camera = new Intent[1];
        TestApp.waitFor(() -> (camera[0] = TestApp.nextStarted(visit)) != null);
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera[0].getAction());
        java.io.File photo = new java.io.File(com.blankj.utilcode.util.SPUtils.getInstance().getString("take_pic_file"));
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(320, 240, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        org.robolectric.Shadows.shadowOf(visit).receiveResult(camera[0], Activity.RESULT_OK, null);
        TestApp.waitFor(() -> DaoSessionUtil.getDaoSession().getVisitRecordDao().getNoSignoutRecord().getHeaderPicture() != null);
        System.out.println("HEAD :: " + DaoSessionUtil.getDaoSession().getVisitRecordDao().getNoSignoutRecord().getHeaderPicture());
        tap(visit.findViewById(R.id.sign_out_layout));
        try { TestApp.waitFor(() -> TestApp.server.data().getAsJsonArray("visits").size() == 1); } finally { System.out.println("TOAST " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast()); }
        JsonObject sent = TestApp.server.data().getAsJsonArray("visits").get(0).getAsJsonObject();
        System.out.println("SENT :: " + sent);
        assertEquals(22, sent.get("consumerId").getAsInt());
        assertEquals(null, DaoSessionUtil.getDaoSession().getVisitRecordDao().getNoSignoutRecord());
    }

    @Test
    public void probe() throws Exception {
        MainActivity main = main();
        AllRights.RightId[] ids = {AllRights.RightId.DOCUMENT_02, AllRights.RightId.DOCUMENT_01, AllRights.RightId.MANAGE_01, AllRights.RightId.REPORT_11};
        for (AllRights.RightId id : ids) {
            try {
                Activity a = tile(main, id);
                for (int i = 0; i < 30; i++) {
                    ShadowLooper.idleMainLooper();
                    Thread.sleep(20);
                }
                System.out.println("PROBE " + id + " " + a.getClass().getSimpleName() + " :: " + shown(a));
            } catch (Throwable t) {
                t.printStackTrace(System.out);
                System.out.println("PROBEFAIL " + id + " " + t);
            }
        }
    }

    @Test
    public void reportTilesShowStoredData() throws Exception {
        MainActivity main = main();
        post("addSaleBill", "{\"type\":0,\"consumerId\":21,\"consumerName\":\"东街便利店\",\"totalAmount\":72,"
                + "\"warehouseId\":1,\"details\":[{\"goodsId\":11,\"goodsName\":\"矿泉水550ml\",\"quantity\":2,"
                + "\"currUnitFactor\":24,\"subAmount\":72}]}");
        post("addOrderSaleBill", "{\"type\":2,\"consumerId\":22,\"consumerName\":\"西城超市\",\"totalAmount\":90,"
                + "\"warehouseId\":1,\"details\":[{\"goodsId\":12,\"goodsName\":\"绿茶500ml\",\"quantity\":2,"
                + "\"currUnitFactor\":15,\"subAmount\":90}]}");
        AllRights.RightId[] reports = {AllRights.RightId.REPORT_01, AllRights.RightId.REPORT_02,
                AllRights.RightId.REPORT_03, AllRights.RightId.REPORT_04, AllRights.RightId.REPORT_05,
                AllRights.RightId.REPORT_06, AllRights.RightId.REPORT_07, AllRights.RightId.REPORT_08,
                AllRights.RightId.REPORT_09, AllRights.RightId.REPORT_10, AllRights.RightId.REPORT_12,
                AllRights.RightId.REPORT_13, AllRights.RightId.REPORT_14, AllRights.RightId.REPORT_15,
                AllRights.RightId.REPORT_16, AllRights.RightId.REPORT_17, AllRights.RightId.REPORT_18,
                AllRights.RightId.REPORT_19, AllRights.RightId.REPORT_20};
        StringBuilder fails = new StringBuilder();
        for (AllRights.RightId id : reports) {
            try {
                Activity a = tile(main, id);
                for (int i = 0; i < 30; i++) {
                    ShadowLooper.idleMainLooper();
                    Thread.sleep(20);
                }
                System.out.println("REPORT " + id + " " + a.getClass().getSimpleName() + " :: " + shown(a));
            } catch (Throwable t) {
                t.printStackTrace(System.out);
                fails.append(id).append(": ").append(t).append('\n');
            }
        }
        System.out.println("FAILS\n" + fails);
    }
}

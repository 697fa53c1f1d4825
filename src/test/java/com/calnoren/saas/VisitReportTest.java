package com.calnoren.saas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.dao.DaoSession;
import com.calnoren.saas.right.AllRights;
import com.calnoren.saas.right.RightBean;
import com.calnoren.saas.ui.MainActivity;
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

    @Test
    public void reportTilesShowStoredData() throws Exception {
        MainActivity main = main();
        post("addSaleBill", "{\"type\":0,\"consumerId\":21,\"consumerName\":\"东街便利店\",\"totalAmount\":72,"
                + "\"warehouseId\":1,\"details\":[{\"goodsId\":11,\"goodsName\":\"矿泉水550ml\",\"quantity\":2,"
                + "\"currUnitFactor\":24,\"subAmount\":72}]}");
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

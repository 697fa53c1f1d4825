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

import androidx.recyclerview.widget.RecyclerView;

import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.pojo.server.SaleBill;
import com.calnoren.saas.pojo.server.SaleBillDetail;
import com.calnoren.saas.ui.AddGoodsActivity;
import com.calnoren.saas.ui.MainActivity;
import com.calnoren.saas.ui.SaleBillActivity;
import com.calnoren.saas.ui.SelectCustomerActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
    }

    @After
    public void tearDown() {
        TestApp.stopServer();
    }

    /** Logs in, waits for the base data sync, taps the Work tile with this label and returns the Intent it starts. */
    private static Intent tile(String label) {
        MainActivity main = TestApp.open(MainActivity.class, TestApp.login());
        TestApp.waitFor(() -> DaoSessionUtil.getDaoSession().getGoodsDao().count() == 3
                && DaoSessionUtil.getDaoSession().getConsumerDao().count() == 2);
        GridView grid = main.findViewById(R.id.gview);
        View[] item = new View[1];
        int[] at = new int[1];
        TestApp.waitFor(() -> {
            for (at[0] = 0; grid.getAdapter() != null && at[0] < grid.getAdapter().getCount(); at[0]++) {
                item[0] = grid.getAdapter().getView(at[0], null, grid);
                if (label.equals(((TextView) item[0].findViewById(R.id.name_tv)).getText().toString())) {
                    return true;
                }
            }
            return false;
        });
        grid.performItemClick(item[0], at[0], grid.getAdapter().getItemId(at[0]));
        return TestApp.nextStarted(main);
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
        TestApp.waitFor(() -> (add[0] = TestApp.nextStarted(bill.get())) != null);
        AddGoodsActivity goods = TestApp.open(AddGoodsActivity.class, add[0]);
        RecyclerView rows = goods.findViewById(R.id.lv_add_goods);
        TestApp.waitFor(() -> rows.getChildCount() == 1);
        type(rows.getChildAt(0).findViewById(R.id.et_max_num), pkgQuantity);
        TestApp.click(goods.findViewById(R.id.b_submit));
        assertTrue(goods.isFinishing());
        bill.pause().resume();
    }

    /** Taps save and confirms. */
    private static void save(Activity bill) {
        TestApp.click(bill.findViewById(R.id.navbar_right_btn));
        TestApp.click(ShadowDialog.getLatestDialog().findViewById(R.id.action_confirm_txt));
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

        TestApp.waitFor(() -> DaoSessionUtil.getDaoSession().getSaleBillDao().loadAll().get(0).getSerid() != null);
        SaleBill stored = DaoSessionUtil.getDaoSession().getSaleBillDao().loadAll().get(0);
        assertEquals(sent.get("billNo").getAsString(), stored.getBillNo());
        assertEquals(sent.get("id").getAsLong(), stored.getSerid().longValue());
        assertEquals(Constants.BillState.SUBMIT.getValue(), stored.getState().intValue());
        List<SaleBillDetail> lines = DaoSessionUtil.getDaoSession().getSaleBillDetailDao().loadAll();
        assertEquals(1, lines.size());
        assertEquals(stored.getLid(), lines.get(0).getLbillId());
        assertEquals(72.0, lines.get(0).getSubAmount(), 0.001);
    }

    /** Opens the bill screen from its Work tile and fills customer, warehouse and one goods line. */
    private static ActivityController<SaleBillActivity> fillBill(String tileLabel, String goods, String pkgQuantity) {
        Intent next = tile(tileLabel);
        assertEquals(SaleBillActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<SaleBillActivity> screen = Robolectric.buildActivity(SaleBillActivity.class, next).setup();
        pickCustomer(screen.get(), 1);
        pickWarehouse(screen.get());
        addGoods(screen, goods, pkgQuantity);
        return screen;
    }

    @Test
    public void returnBillAndOrderAreUploaded() {
        SaleBillActivity back = fillBill("退货单", "绿茶", "1").get();
        save(back);
        TestApp.waitFor(() -> serverBills().size() == 1);
        JsonObject sent = serverBills().get(0).getAsJsonObject();
        System.out.println("RET " + sent + " toast " + toast());
    }

    @Test
    public void orderIsUploaded() {
        SaleBillActivity order = fillBill("销售订单", "饼干", "3").get();
        save(order);
        TestApp.waitFor(() -> serverBills().size() == 1);
        JsonObject sent = serverBills().get(0).getAsJsonObject();
        System.out.println("ORD " + sent + " toast " + toast());
    }
}

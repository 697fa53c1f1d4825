package com.calnoren.saas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.pojo.server.Warehouse;
import com.calnoren.saas.right.RightBean;
import com.calnoren.saas.ui.MainActivity;
import com.calnoren.saas.ui.MoveBillActivity;
import com.calnoren.saas.ui.SelectAllItemsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Other bill jobs: move, collection, expense, purchase, stocktaking, loan/back, and the bill views. */
@RunWith(RobolectricTestRunner.class)
public class OtherBillTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        TestApp.startServer();
    }

    @After
    public void tearDown() {
        TestApp.stopServer();
    }

    /** Logs in, waits for the base data, taps the Work tile with this label (first adding it from the all-items page) and returns the Intent it starts. */
    private Intent tile(String label) {
        main = TestApp.open(MainActivity.class, TestApp.login());
        TestApp.waitFor(() -> DaoSessionUtil.getDaoSession().getGoodsDao().count() == 3
                && DaoSessionUtil.getDaoSession().getWarehouseDao().count() == 3);
        GridView grid = main.findViewById(R.id.gview);
        for (int round = 0; round < 2; round++) {
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                View item = grid.getAdapter().getView(i, null, grid);
                if (label.equals(((TextView) item.findViewById(R.id.name_tv)).getText().toString())) {
                    grid.performItemClick(item, i, grid.getAdapter().getItemId(i));
                    return TestApp.nextStarted(main);
                }
            }
            TestApp.click(main.findViewById(R.id.layout_oper));
            SelectAllItemsActivity all = TestApp.open(SelectAllItemsActivity.class, TestApp.nextStarted(main));
            ListView list = all.findViewById(R.id.listView);
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object o = list.getAdapter().getItem(i);
                if (o instanceof RightBean && label.equals(all.getString(((RightBean) o).getNameId()))) {
                    list.performItemClick(null, i, i);
                    break;
                }
            }
            all.finish();
            TestApp.waitFor(() -> true);
        }
        throw new AssertionError("no tile " + label);
    }

    @Test
    public void moveBill() {
        Intent next = tile("调拨单");
        assertEquals(MoveBillActivity.class.getName(), next.getComponent().getClassName());
        MoveBillActivity bill = TestApp.open(MoveBillActivity.class, next);
        pick(bill.findViewById(R.id.ll_selectwareout), "总仓");
        pick(bill.findViewById(R.id.ll_selectwarein), "分仓");
        ((EditText) bill.findViewById(R.id.et_goods_search)).setText("矿泉水");
        TestApp.click(bill.findViewById(R.id.b_add_goods));
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.et_pkg_quantity) != null);
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.et_pkg_quantity)).setText("2");
        TestApp.click(add.findViewById(R.id.b_submit));
        TestApp.click(bill.findViewById(R.id.navbar_right_btn));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.waitFor(() -> TestApp.server.data().getAsJsonArray("bills").size() == 1);
        System.out.println("BILL " + TestApp.server.data().getAsJsonArray("bills"));
    }

    /** Taps a choice row and, in the warehouse dialog it opens, the warehouse with this name. */
    private static void pick(View row, String name) {
        TestApp.click(row);
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.stroelistView);
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((Warehouse) list.getAdapter().getItem(i)).getName())) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no warehouse " + name);
    }
}

package com.calnoren.saas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.ui.MainActivity;
import com.calnoren.saas.ui.SaleBillActivity;
import com.calnoren.saas.ui.SelectCustomerActivity;
import android.widget.ListView;
import static org.robolectric.Shadows.shadowOf;
import org.robolectric.shadows.ShadowLooper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sale bill jobs: sale, return, order, pre-order and return-order bills, pickers, push and bill menus. */
@RunWith(RobolectricTestRunner.class)
public class SaleBillTest {

    @Before
    public void setUp() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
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
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View item = grid.getAdapter().getView(i, null, grid);
            if (label.equals(((TextView) item.findViewById(R.id.name_tv)).getText().toString())) {
                grid.performItemClick(item, i, grid.getAdapter().getItemId(i));
                return TestApp.nextStarted(main);
            }
        }
        throw new AssertionError("no tile " + label);
    }

    @Test
    public void saleBill() {
        Intent next = tile("销售单");
        assertEquals(SaleBillActivity.class.getName(), next.getComponent().getClassName());
        SaleBillActivity bill = TestApp.open(SaleBillActivity.class, next);
        TestApp.click(bill.findViewById(R.id.ll_sele_coustom));
        Intent pick = TestApp.nextStarted(bill);
        System.out.println("PICK " + pick);
        SelectCustomerActivity customers = TestApp.open(SelectCustomerActivity.class, pick);
        TestApp.waitFor(() -> ((ListView) customers.findViewById(R.id.listView)).getAdapter().getCount() > 0);
        ListView list = customers.findViewById(R.id.listView);
        System.out.println("COUNT " + list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        shadowOf(bill).receiveResult(pick, shadowOf(customers).getResultCode(), shadowOf(customers).getResultIntent());
        ShadowLooper.idleMainLooper();
        System.out.println("CUST " + ((TextView) bill.findViewById(R.id.tv_customer)).getText() + " WH " + ((TextView) bill.findViewById(R.id.tv_selectck)).getText());
    }
}

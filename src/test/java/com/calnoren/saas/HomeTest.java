package com.calnoren.saas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.ui.LoginActivity;
import com.calnoren.saas.ui.MainActivity;
import com.calnoren.saas.ui.StartupActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** Home jobs: auto-login, logout, the Work/Messages/All/Me tabs and the screens they open. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        TestApp.startServer();
    }

    @After
    public void tearDown() {
        TestApp.stopServer();
    }

    private static MainActivity main() {
        MainActivity main = TestApp.open(MainActivity.class, TestApp.login());
        TestApp.waitFor(() -> !main.isFinishing());
        return main;
    }

    @Test
    public void storedUserLogsInAutomaticallyAndLogoutReturnsToLogin() {
        TestApp.login();
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        Intent[] next = new Intent[1];
        TestApp.waitFor(() -> (next[0] = TestApp.nextStarted(startup)) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(startup.isFinishing());

        MainActivity main = TestApp.open(MainActivity.class, next[0]);
        MainActivity.logout(main);
        Intent out = TestApp.nextStarted(main);
        MainActivity again = TestApp.open(MainActivity.class, out);
        assertEquals(LoginActivity.class.getName(), TestApp.nextStarted(again).getComponent().getClassName());
        assertTrue(again.isFinishing());
        assertEquals(null, AppCache.getInstance().getUser().getCid());

        // 退出后再启动: 没有保存的用户, 回到登录页
        StartupActivity startup2 = Robolectric.buildActivity(StartupActivity.class).setup().get();
        TestApp.waitFor(() -> (next[0] = TestApp.nextStarted(startup2)) != null);
        assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
    }

    @Test
    public void workTabShowsTodayCountersAndTilesFromRights() {
        MainActivity main = main();
        TextView sale = main.findViewById(R.id.tv_sale_count);
        TextView visit = main.findViewById(R.id.tv_visit_count);
        TestApp.waitFor(() -> visit.getText().length() > 0);
        assertEquals("0", visit.getText().toString());
        GridView grid = main.findViewById(R.id.gview);
        List<String> tiles = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            TextView name = grid.getAdapter().getView(i, null, grid).findViewById(R.id.name_tv);
            tiles.add(name.getText().toString());
        }
        System.out.println("TILES " + tiles + " sale=" + sale.getText());
        assertFalse(tiles.isEmpty());
    }
}

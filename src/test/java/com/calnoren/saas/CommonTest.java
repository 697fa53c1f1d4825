package com.calnoren.saas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.HandlerThread;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SPStaticUtils;
import com.blankj.utilcode.util.Utils;
import com.calnoren.common.statistics.AppEventManager;
import com.calnoren.common.statistics.zp.ZpEventLogConfig;
import com.calnoren.saas.mvp.print.RemotePrintConfigActivity;
import com.calnoren.saas.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicBoolean;

/** Common jobs: the base list screens, usage events, WeChat share, photo blur check, voice goods entry, field track. */
@RunWith(RobolectricTestRunner.class)
public class CommonTest {

    @Before
    public void setUp() throws Exception {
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

    /** Lays out a list so its rows exist as views. */
    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    @Test
    public void remotePrintListFillsFromServerAndSavesChoice() {
        MainActivity main = main();
        RemotePrintConfigActivity.start(main);
        RemotePrintConfigActivity page = TestApp.open(RemotePrintConfigActivity.class, TestApp.nextStarted(main));
        RecyclerView list = page.findViewById(R.id.recycler_view);
        TestApp.waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(View.GONE, page.findViewById(R.id.pub_empty_view).getVisibility());
        layout(list);
        View second = list.getLayoutManager().findViewByPosition(1);
        assertEquals("仓库云打印机", ((TextView) second.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(View.VISIBLE, second.findViewById(R.id.tv_update_tip).getVisibility());

        // saving with nothing chosen keeps the page open
        TestApp.click(page.findViewById(R.id.tv_print));
        assertEquals("请先选择打印机", ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());

        TestApp.click(second);
        TestApp.click(page.findViewById(R.id.tv_print));
        assertEquals(8, SPStaticUtils.getInt("remote_device_id", -1));
        assertEquals("仓库云打印机", SPStaticUtils.getString("remote_device_name"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void pageEventsReachTheLogServiceWithServerConfig() throws Exception {
        MainActivity main = main();
        RemotePrintConfigActivity.start(main);
        RemotePrintConfigActivity page = TestApp.open(RemotePrintConfigActivity.class, TestApp.nextStarted(main));
        page.finish();
        // what the app does when it goes to the background, then on logout
        AppEventManager.flushCache();
        HandlerThread logThread = null;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if ("app_log_thread".equals(t.getName())) {
                logThread = (HandlerThread) t;
            }
        }
        AtomicBoolean flushed = new AtomicBoolean();
        new android.os.Handler(logThread.getLooper()).post(() -> flushed.set(true));
        TestApp.waitFor(flushed::get);
        ZpEventLogConfig.stopSession();
        String[] sent = new String[1];
        TestApp.waitFor(() -> {
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                if (item.msg.contains("post 127.0.0.1/saas-event-log/event-log")) {
                    sent[0] = item.msg;
                }
            }
            return sent[0] != null;
        });
        assertTrue(sent[0], sent[0].contains("page_load") && sent[0].contains("远程打印配置"));
        assertTrue(sent[0], sent[0].contains("page_appear") && sent[0].contains("\\\"sk\\\""));
    }
}

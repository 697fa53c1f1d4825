/*
 * Robolectric tests that drive the app's screens and helper classes against a local test server,
 * which setUp starts and tearDown stops for every test. Most tests log in through main(), then
 * open each further screen from the intent the previous one started, using TestApp.nextStarted and
 * TestApp.open. Outcomes are read from views, toasts, shared preferences, the local database, or
 * the log lines Robolectric captures in ShadowLog. TestApp.waitFor polls until an asynchronous
 * answer has landed. A few tests reach private fields by reflection, either to seed the server's
 * data or to swap an SDK object inside a singleton.
 */
package com.calnoren.saas;

import static com.calnoren.saas.TestApp.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SPStaticUtils;
import com.blankj.utilcode.util.Utils;
import com.calnoren.common.statistics.AppEventManager;
import com.calnoren.common.statistics.zp.ZpEventLogConfig;
import com.calnoren.common.wxshare.WXShareManager;
import com.calnoren.common.wxshare.entity.MiniProEntity;
import com.calnoren.lib_track.TrackManager;
import com.calnoren.opencv.ui.ImageCheckHelper;
import com.calnoren.opencv.ui.PictureDetectResultDialog;
import com.calnoren.saas.bgservice.TrackHelper;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.commons.image.ImageCheckUtils;
import com.calnoren.saas.mvp.bill.goodsalehistory.GoodsSaleHistoryActivity;
import com.calnoren.saas.mvp.bill.goodsalehistory.bean.HistoryBean;
import com.calnoren.saas.mvp.print.RemotePrintConfigActivity;
import com.calnoren.saas.pojo.server.SaleBillDetail;
import com.calnoren.saas.ui.MainActivity;
import com.calnoren.saas.ui.SaleBillActivity;
import com.calnoren.saas.ui.SelectCustomerActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.sum.adapter.RecyclerAdapter;
import com.selronix.voicerecognized.recognized.VoiceFragment;
import com.selronix.voicerecognized.searched.VoiceSearchListFragment;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import server.StandInServer;

/** Common jobs: the base list screens, usage events, WeChat share, photo blur check, voice goods entry, field track. */
@RunWith(RobolectricTestRunner.class)
public class CommonTest {

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server run, so data one test adds to the server does not carry
        // into the next.
        TestApp.startServer();
    }

    @After
    public void tearDown() {
        TestApp.stopServer();
    }

    private static MainActivity main() {
        // TestApp.login() signs in and returns the intent for the main screen. The wait polls
        // until that activity is not finishing, so a screen that closes itself fails the wait
        // instead of being used.
        MainActivity main = TestApp.open(MainActivity.class, TestApp.login());
        TestApp.waitFor(() -> !main.isFinishing());
        return main;
    }

    /** Lays out a list so its rows exist as views. */
    private static void layout(RecyclerView list) {
        // A RecyclerView creates row views only during layout, and findViewByPosition returns null
        // for rows that were never laid out. Measuring and laying out at a fixed 1080x1920 makes
        // the rows exist without an attached window.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    @Test
    public void remotePrintListFillsFromServerAndSavesChoice() {
        MainActivity main = main();
        RemotePrintConfigActivity.start(main);
        // start() only asks the main screen to start the page. nextStarted takes that intent, and
        // TestApp.open builds the activity from it.
        RemotePrintConfigActivity page = TestApp.open(RemotePrintConfigActivity.class, TestApp.nextStarted(main));
        RecyclerView list = page.findViewById(R.id.recycler_view);
        // The printer list arrives by an asynchronous request, so the test polls until the adapter
        // holds the server's two printers.
        TestApp.waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(View.GONE, page.findViewById(R.id.pub_empty_view).getVisibility());
        layout(list);
        View second = list.getLayoutManager().findViewByPosition(1);
        assertEquals("仓库云打印机", ((TextView) second.findViewById(R.id.tv_name)).getText().toString());
        // The row at position 1 is the one checked here and chosen below. Its update tip is
        // visible according to the data the server returns for that printer.
        assertEquals(View.VISIBLE, second.findViewById(R.id.tv_update_tip).getVisibility());

        // saving with nothing chosen keeps the page open
        TestApp.click(page.findViewById(R.id.tv_print));
        // Saving with no printer chosen only shows a toast, and the page must stay open.
        assertEquals("请先选择打印机", toast());
        assertFalse(page.isFinishing());

        // Tapping the row selects it. Saving then writes that printer's id (8 in the server data)
        // and its name to SPStaticUtils and finishes the page.
        TestApp.click(second);
        TestApp.click(page.findViewById(R.id.tv_print));
        assertEquals(8, SPStaticUtils.getInt("remote_device_id", -1));
        assertEquals("仓库云打印机", SPStaticUtils.getString("remote_device_name"));
        assertTrue(page.isFinishing());

        // the printer list can't be had: the list stays empty and the empty view shows
        TestApp.stopServer();
        // The page is built from a plain intent because the main screen started nothing this time.
        // With the server stopped, its printer request fails.
        RemotePrintConfigActivity again = TestApp.open(RemotePrintConfigActivity.class, new Intent(main, RemotePrintConfigActivity.class));
        View empty = again.findViewById(R.id.pub_empty_view);
        // The empty view only appears once the failed request has come back, which is why the test
        // waits before checking that the adapter holds 0 items.
        TestApp.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(0, ((RecyclerView) again.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void pageEventsReachTheLogServiceWithServerConfig() throws Exception {
        MainActivity main = main();
        RemotePrintConfigActivity.start(main);
        RemotePrintConfigActivity page = TestApp.open(RemotePrintConfigActivity.class, TestApp.nextStarted(main));
        // The page is opened and then finished, so that page events are recorded under its title.
        page.finish();
        // what the app does when it goes to the background, then on logout
        AppEventManager.flushCache();
        // The event log work runs on a HandlerThread named app_log_thread. The test finds it by
        // name among all live threads so it can queue work behind it.
        HandlerThread logThread = null;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if ("app_log_thread".equals(t.getName())) {
                logThread = (HandlerThread) t;
            }
        }
        AtomicBoolean flushed = new AtomicBoolean();
        // A marker is posted to that thread's looper and the test waits for it to run. Because a
        // looper runs its tasks in order, everything queued before the marker, including the
        // flush, has already finished by then.
        new Handler(logThread.getLooper()).post(() -> flushed.set(true));
        TestApp.waitFor(flushed::get);
        // The session is stopped only after the flush has run. The test then watches ShadowLog for
        // the post to the event-log path, keeping the last matching line.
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
        // Both event kinds and the page title must appear in the same request. The escaped quotes
        // around sk show that this field travels inside a JSON string nested in the body.
        assertTrue(sent[0], sent[0].contains("page_load") && sent[0].contains("远程打印配置"));
        assertTrue(sent[0], sent[0].contains("page_appear") && sent[0].contains("\\\"sk\\\""));
    }

    /** Records what the WeChat SDK is asked to send (there is no WeChat app here). */
    private static List<BaseReq> recordWxRequests() throws Exception {
        // The proxy fills this list on whatever thread calls sendReq. The caller reads it after
        // each share has returned.
        List<BaseReq> sent = new ArrayList<>();
        Field api = WXShareManager.class.getDeclaredField("api");
        api.setAccessible(true);
        // Replaces WXShareManager's private api field with a dynamic proxy of IWXAPI. sendReq
        // records its request and returns true; every other method returns false if it returns
        // boolean, and null otherwise.
        api.set(WXShareManager.getInstance(), Proxy.newProxyInstance(IWXAPI.class.getClassLoader(),
                new Class<?>[]{IWXAPI.class}, (proxy, method, args) -> {
                    if (method.getName().equals("sendReq")) {
                        sent.add((BaseReq) args[0]);
                        return true;
                    }
                    // Returning null from a method declared to return the primitive boolean would
                    // fail on unboxing, so those methods get false instead.
                    return method.getReturnType() == boolean.class ? false : null;
                }));
        return sent;
    }

    @Test
    public void sharePosterToWeChat() throws Exception {
        Context app = Utils.getApp();
        // the WeChat app id the manifest carries for the SDK
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = new Bundle();
        // The SDK reads the app id from the application meta-data. For that reason a fresh Bundle
        // carrying WX_APP_ID is placed in the package info that Robolectric keeps for the app.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("WX_APP_ID", "wx0123456789abcdef");
        // no WeChat installed: the SDK refuses the request, the share returns without failing
        Bitmap first = Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888);
        // This first share still goes through the SDK's real API. The assertion after it checks
        // that sharePic recycles the bitmap it was given even though the request is refused.
        WXShareManager.getInstance().sharePic(app, first, WXShareManager.SCENE_CHAT);
        assertTrue(first.isRecycled());

        // From here on, every request is recorded by the proxy instead of reaching the SDK.
        List<BaseReq> sent = recordWxRequests();
        WXShareManager.getInstance().sharePic(app, Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888),
                WXShareManager.SCENE_TIMELINE);
        SendMessageToWX.Req pic = (SendMessageToWX.Req) sent.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, pic.scene);
        assertTrue(pic.transaction.startsWith("img"));
        assertTrue(pic.message.mediaObject instanceof WXImageObject);
        // The thumbnail is the 600x300 picture scaled to 150x75, a quarter on each side, so the
        // 2:1 ratio is kept.
        Bitmap thumb = BitmapFactory.decodeByteArray(pic.message.thumbData, 0, pic.message.thumbData.length);
        assertEquals(150, thumb.getWidth());
        assertEquals(75, thumb.getHeight());

        // a mini program without its page path is not shared; with it, the request carries the program
        MiniProEntity.Build mini = new MiniProEntity.Build().title("张三的订单").userName("gh_0001")
                .webPageUrl("www.official-site.example").miniProgramType(2);
        // A mini program with no page path sends nothing, so the list still holds only the picture
        // request.
        WXShareManager.getInstance().shareMiniProgram(app, mini.builder());
        assertEquals(1, sent.size());
        // path() is set on the same builder, so the second share carries every field set earlier
        // plus the path.
        WXShareManager.getInstance().shareMiniProgram(app, mini.path("pages/bill?billNo=XS001").builder());
        SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(1);
        WXMiniProgramObject program = (WXMiniProgramObject) req.message.mediaObject;
        assertEquals("gh_0001", program.userName);
        assertEquals("pages/bill?billNo=XS001", program.path);
        assertEquals(2, program.miniprogramType);
        assertTrue(program.withShareTicket);
        assertEquals("张三的订单", req.message.title);
        // the next share builds the SDK's own API again
        Field api = WXShareManager.class.getDeclaredField("api");
        api.setAccessible(true);
        // WXShareManager is a singleton that outlives this test, so the recording proxy must not
        // be left inside it.
        api.set(WXShareManager.getInstance(), null);
    }

    @Test
    public void photoCheckWithoutOpenCvPassesThePhoto() throws Exception {
        // Only the login side effect of main() is needed here.
        main();
        File photo = File.createTempFile("visit", ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A blank 200x200 JPEG written to a temp file is the photo on disk.
            Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // As the test name says, OpenCV is not available in this JVM. The check is expected to
        // report onPass with the same path instead of asking the user to choose.
        ImageCheckUtils.initOpenCV();
        String[] result = new String[1];
        ImageCheckUtils.checkImage(Utils.getApp(), photo.getPath(), new ImageCheckHelper.CheckListener() {
            public void onRePickClick(String path) {
                result[0] = "repick";
            }

            public void onUseClick(String path) {
                result[0] = "use";
            }

            public void onPass(String path) {
                result[0] = "pass:" + path;
            }
        });
        // The listener may be called later from another step, so the result is polled rather than
        // read right away.
        TestApp.waitFor(() -> result[0] != null);
        assertEquals("pass:" + photo.getPath(), result[0]);
    }

    @Test
    public void blurDialogReportsOneChoiceAndBackKeepsIt() throws Exception {
        MainActivity main = main();
        String[] result = new String[1];
        // The dialog reports to the static mListener of ImageCheckHelper. It is set here by
        // reflection because this test shows the dialog directly, without going through
        // checkImage.
        Field listener = ImageCheckHelper.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        listener.set(null, new ImageCheckHelper.CheckListener() {
            public void onRePickClick(String path) {
                result[0] = "repick:" + path;
            }

            public void onUseClick(String path) {
                result[0] = "use:" + path;
            }

            public void onPass(String path) {
                result[0] = "pass";
            }
        });
        PictureDetectResultDialog dialog = new PictureDetectResultDialog();
        dialog.setLocalFile("/sdcard/visit.jpg");
        // showFast adds the dialog fragment. Idling the main looper runs the pending fragment
        // transaction, so getView() has a view afterwards.
        dialog.showFast(main);
        ShadowLooper.idleMainLooper();
        View view = dialog.getView();
        // The dialog is not cancelable, so back has to be handled through its key dispatch instead
        // of dismissing it.
        assertFalse(dialog.isCancelable());
        // a tap on the photo hides the bottom bar; back brings it back and never closes the dialog
        TestApp.click(view.findViewById(R.id.pic_list));
        assertEquals(View.GONE, view.findViewById(R.id.ll_content).getVisibility());
        // dispatchKeyEvent returns true when the back key was consumed.
        assertTrue(dialog.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(View.VISIBLE, view.findViewById(R.id.ll_content).getVisibility());
        assertTrue(dialog.getDialog().isShowing());
        // tv_cancel reports onUseClick with the file path and removes the fragment. It also sets
        // the static listener back to null, so nothing stays referenced after the dialog is gone.
        TestApp.click(view.findViewById(R.id.tv_cancel));
        assertEquals("use:/sdcard/visit.jpg", result[0]);
        assertFalse(dialog.isAdded());
        assertEquals(null, listener.get(null));

        // without a photo path the dialog closes at once
        PictureDetectResultDialog empty = new PictureDetectResultDialog();
        // A dialog given no setLocalFile path removes itself as soon as the looper runs.
        empty.showFast(main);
        ShadowLooper.idleMainLooper();
        assertFalse(empty.isAdded());
    }

    @Test
    public void listScreenLoadsNextPageAndStopsAtDataEnd() throws Exception {
        // 东街便利店买过 55 次矿泉水 (每单一行, 新单在前), 商品历史每页 50 行
        Field db = StandInServer.class.getDeclaredField("db");
        // The server's private db object is reached by reflection. Fifty-five one-line bills for
        // goods 11 and customer 21 are appended, numbered XS0001 to XS0055, where bill i has
        // quantity i.
        db.setAccessible(true);
        JsonArray bills = ((JsonObject) db.get(TestApp.server)).getAsJsonArray("bills");
        for (int i = 1; i <= 55; i++) {
            JsonObject line = new JsonObject();
            line.addProperty("goodsId", 11);
            line.addProperty("quantity", i);
            line.addProperty("currUnitName", "箱");
            JsonObject bill = new JsonObject();
            bill.addProperty("id", 1000 + i);
            bill.addProperty("billNo", String.format("XS%04d", i));
            bill.addProperty("billType", "XS");
            bill.addProperty("consumerId", 21);
            bill.addProperty("workTime", "2026-12-01 10:00:00");
            bill.add("details", new JsonArray());
            bill.getAsJsonArray("details").add(line);
            bills.add(bill);
        }
        // The bills are added before login, so the history request already sees all 55.
        MainActivity main = main();
        GoodsSaleHistoryActivity.open(main, "11", "21", "矿泉水550ml");
        GoodsSaleHistoryActivity page = TestApp.open(GoodsSaleHistoryActivity.class, TestApp.nextStarted(main));
        RecyclerView list = page.findViewById(R.id.recycler_view);
        RecyclerAdapter rows = (RecyclerAdapter) list.getAdapter();
        // The first page holds the newest 50 rows, XS0055 down to XS0006, because the server
        // returns newest bills first.
        TestApp.waitFor(() -> rows.getItemCount() == 50);
        assertEquals("XS0055", ((HistoryBean) rows.getDataHolders().get(0).getData()).getBillNo());
        assertEquals("XS0006", ((HistoryBean) rows.getDataHolders().get(49).getData()).getBillNo());

        // 上拉加载: 第 2 页 (跳过 50 行) 接在后面, 不满一页即到底
        SmartRefreshLayout refresh = page.findViewById(R.id.smart_refresh_view);
        // Requests are counted from the log before the load, so the later checks measure only the
        // requests made after this point.
        int asked = historyRequests();
        // autoLoadMore returns true when it starts a load. The main looper is idled in 100 ms
        // steps so the layout's animation and the request callback both get to run.
        assertTrue(refresh.autoLoadMore());
        TestApp.waitFor(() -> {
            shadowOf(page.getMainLooper()).idleFor(Duration.ofMillis(100));
            return rows.getItemCount() > 50;
        });
        // Exactly one more history request was made.
        assertEquals(asked + 1, historyRequests());
        assertEquals(55, rows.getItemCount());
        assertEquals("XS0055", ((HistoryBean) rows.getDataHolders().get(0).getData()).getBillNo());
        // Page two (skipping 50) brings the last five, XS0005 to XS0001, appended after page one.
        // Five rows is less than a page of 50, so the list marks the end and shows the
        // no-more-data toast.
        assertEquals("XS0005", ((HistoryBean) rows.getDataHolders().get(50).getData()).getBillNo());
        assertEquals("XS0001", ((HistoryBean) rows.getDataHolders().get(54).getData()).getBillNo());
        assertEquals("没有更多数据了", toast());

        // 到底后再上拉不再请求
        refresh.autoLoadMore();
        // Once the end is reached, another load-more followed by two seconds of idling makes no
        // request and adds no row.
        shadowOf(page.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(asked + 1, historyRequests());
        assertEquals(55, rows.getItemCount());

        // 下拉刷新回到第 1 页, 之后又能加载下一页
        assertTrue(refresh.autoRefresh());
        // The refresh reloads page one (50 rows). The wait also needs the layout back at
        // RefreshState.None before the next load-more can start.
        TestApp.waitFor(() -> {
            shadowOf(page.getMainLooper()).idleFor(Duration.ofMillis(100));
            return rows.getItemCount() == 50 && refresh.getState() == RefreshState.None;
        });
        assertTrue(refresh.autoLoadMore());
        TestApp.waitFor(() -> {
            shadowOf(page.getMainLooper()).idleFor(Duration.ofMillis(100));
            return rows.getItemCount() == 55;
        });
        // Three requests were made since `asked`: the first load-more, the refresh, and the second
        // load-more.
        assertEquals(asked + 3, historyRequests());
    }

    /** How many times the app has asked for a goods' sale history so far. */
    private static int historyRequests() {
        // Counts the log lines that contain both `req url=` and the getGoodsSaleHistory action.
        // This relies on ShadowLog keeping every line logged during the test.
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Each request logs a single `req url=` line, so one match is counted as one request.
            n += item.msg.contains("req url=") && item.msg.contains("action=getGoodsSaleHistory") ? 1 : 0;
        }
        return n;
    }

    @Test
    public void fieldTrackStartsTraceThenGathering() {
        main();
        // The wait is on the flag that is set later (gathering). The earlier flag (trace) is then
        // expected to be set already.
        TrackHelper.start();
        TestApp.waitFor(() -> TrackManager.instance().isGatherStarted);
        assertTrue(TrackManager.instance().isTraceStarted);
        NotificationManager nm = (NotificationManager) Utils.getApp().getSystemService(Context.NOTIFICATION_SERVICE);
        // Starting the track also registers a notification channel with the id loc, and its name
        // is checked.
        assertEquals("loc_channel", nm.getNotificationChannel("loc").getName().toString());
        TrackHelper.stop();
    }

    @Test
    public void spokenGoodsReachSearchAndResultList() throws Exception {
        MainActivity main = TestApp.open(MainActivity.class, TestApp.login());
        // Waits until the sync has stored the three goods and two customers that the server seeds.
        TestApp.waitFor(() -> DaoSessionUtil.getDaoSession().getGoodsDao().count() == 3
                && DaoSessionUtil.getDaoSession().getConsumerDao().count() == 2);
        // 销售单宫格先看这三个同步时间, 没记下时只弹"很久没同步"的对话框
        for (String kind : new String[]{"goods", "consumer", "warehouse"}) {
            // All three sync-time keys must hold a value before the grid is used, so each key is
            // polled in turn.
            TestApp.waitFor(() -> !com.calnoren.saas.commons.SharedPreferenceUtil.getString(main, "last_sync_time_" + kind, "").isEmpty());
        }
        GridView grid = main.findViewById(R.id.gview);
        int[] at = {-1};
        // The tile's position depends on which rights the server granted, so the adapter is
        // searched on every pass until 销售单 is found.
        TestApp.waitFor(() -> {
            for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
                View item = grid.getAdapter().getView(i, null, grid);
                if ("销售单".equals(((TextView) item.findViewById(R.id.name_tv)).getText().toString())) {
                    at[0] = i;
                }
            }
            return at[0] >= 0;
        });
        // performItemClick drives the grid's item listener with a freshly made item view, the same
        // way a tap would.
        grid.performItemClick(grid.getAdapter().getView(at[0], null, grid), at[0], grid.getAdapter().getItemId(at[0]));
        SaleBillActivity bill = TestApp.open(SaleBillActivity.class, TestApp.nextStarted(main));
        TestApp.click(bill.findViewById(R.id.ll_sele_coustom));
        Intent pick = TestApp.nextStarted(bill);
        SelectCustomerActivity customers = TestApp.open(SelectCustomerActivity.class, pick);
        ListView people = customers.findViewById(R.id.listView);
        TestApp.waitFor(() -> people.getAdapter().getCount() > 0);
        people.performItemClick(people.getAdapter().getView(0, null, people), 0, 0);
        // Robolectric does not pass a result between activities built separately. The customer
        // screen's result code and data are therefore handed to the bill screen by hand.
        shadowOf(bill).receiveResult(pick, shadowOf(customers).getResultCode(), shadowOf(customers).getResultIntent());
        ShadowLooper.idleMainLooper();
        TestApp.click(bill.findViewById(R.id.ll_selectck));
        ListView stores = ShadowDialog.getLatestDialog().findViewById(R.id.stroelistView);
        // The warehouse at position 1 of the dialog's list is picked.
        stores.performItemClick(stores.getAdapter().getView(1, null, stores), 1, 0);
        ShadowLooper.idleMainLooper();

        TestApp.allowAll();
        // nothing heard: the recognizer's error shows, the voice panel stays until closed
        System.setProperty("iflytek.iat.input", "");
        // The spoken text comes from the iflytek.iat.input system property. An empty value
        // produces the error toast checked below, and the voice panel stays open.
        TestApp.click(bill.findViewById(R.id.speech_btn));
        // The voice panel is the fragment shown in fragment_container.
        TestApp.waitFor(() -> bill.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof VoiceFragment);
        assertEquals("您好像没有说话哦.(错误码:10118)", toast());
        Fragment voice = bill.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        TestApp.click(voice.getView().findViewById(R.id.voice_close_btn));
        assertFalse(voice.isAdded());

        // With a phrase set, the voice panel is replaced by VoiceSearchListFragment. The wait also
        // needs that fragment's view to exist before it can be read.
        System.setProperty("iflytek.iat.input", "矿泉水3箱");
        TestApp.click(bill.findViewById(R.id.speech_btn));
        Fragment[] shown = new Fragment[1];
        TestApp.waitFor(() -> (shown[0] = bill.getSupportFragmentManager().findFragmentById(R.id.fragment_container))
                instanceof VoiceSearchListFragment && shown[0].getView() != null);
        View list = shown[0].getView();
        assertEquals("矿泉水3箱", ((TextView) list.findViewById(R.id.tv_title)).getText().toString());
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        // Exactly one goods row matches the phrase.
        assertEquals(1, rows.getAdapter().getItemCount());
        // confirming with nothing picked keeps the list open
        TestApp.click(list.findViewById(R.id.tv_conform));
        // Confirming with no goods picked only shows a toast.
        assertEquals("请选择商品", toast());
        assertTrue(shown[0].isAdded());

        // the goods picked goes into the bill with the spoken quantity, in cases
        layout(rows);
        // Once laid out, the first row can be read and tapped.
        View row = rows.getLayoutManager().findViewByPosition(0);
        assertEquals("矿泉水550ml", ((TextView) row.findViewById(R.id.tv_goods_name)).getText().toString());
        TestApp.click(row);
        // The confirm label counts the picked rows in brackets.
        assertEquals("确定(1)", ((TextView) list.findViewById(R.id.tv_conform)).getText().toString());
        TestApp.click(list.findViewById(R.id.tv_conform));
        SaleBillDetail[] line = new SaleBillDetail[1];
        // Every stored detail row is scanned, and the last one with goods id 11 is kept. The wait
        // ends once such a line has been written.
        TestApp.waitFor(() -> {
            for (SaleBillDetail d : DaoSessionUtil.getDaoSession().getSaleBillDetailDao().loadAll()) {
                line[0] = d.getGoodsId() == 11 ? d : line[0];
            }
            return line[0] != null;
        });
        assertFalse(shown[0].isAdded());
        // The quantity 3 comes from the phrase. The unit factor 24 shows the line was entered in
        // the larger unit (cases).
        assertEquals(3.0, line[0].getQuantity(), 0.001);
        assertEquals(24.0, line[0].getUnitFactor(), 0.001);
    }
}

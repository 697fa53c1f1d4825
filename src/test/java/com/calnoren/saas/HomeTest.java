/*
 * Runs the app's home flows end to end under Robolectric against the local test server that
 * TestApp starts. The flows covered are password, SMS-code, slider and forced-update logins,
 * logout, the Work, Messages, All and Me tabs, and the screens they open. Tests that need
 * particular data edit the server's JSON store through TestApp.serve before logging in. They then
 * tap views, follow the intents the app starts with next and follow, and poll for asynchronous
 * replies with TestApp.waitFor. Process-wide state is reset around every test: pending LiveData
 * events, FileProvider's root cache, the saved user, the custom tile menu and privacy consent.
 */
package com.calnoren.saas;

import static com.calnoren.saas.TestApp.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SPUtils;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.config.NetWorkConfig;
import com.calnoren.saas.mvp.message.MsgDetailActivity;
import com.calnoren.saas.ui.AccountSettingsActivity;
import com.calnoren.saas.ui.ChangePasswordActivity;
import com.calnoren.saas.ui.LoginActivity;
import com.calnoren.saas.ui.MainActivity;
import com.calnoren.saas.ui.SelectAllItemsActivity;
import com.calnoren.saas.ui.StartupActivity;
import com.calnoren.saas.ui.base.DataDowngrade;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Home jobs: auto-login, logout, the Work/Messages/Me tabs, passwords, and the screens the tabs open. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Today's date as yyyy-MM-dd in the default time zone, fixed when the class loads; seeded
     * records are stamped with it (for example workTime '<today> 09:00:00') so they fall into
     * today's counters and lists.
     */
    private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    /**
     * Order matters here. Stale pending events are cleared before anything can post, and the
     * FileProvider cache is emptied so URIs resolve against this test's app folders. The app state
     * is then reset, and only after that is the server started for the test to log in against.
     */
    @Before
    public void setUp() throws Exception {
        unstickEvents();
        // FileProvider keeps the file roots of the first test's (temporary) app folders in a static cache
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field, so it is made accessible and read with get(null);
        // clearing the map makes FileProvider rebuild its roots on the next lookup.
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // Reset before the server starts, so no user saved by an earlier test makes the start
        // screen log in on its own.
        fresh();
        TestApp.startServer();
    }

    @After
    public void tearDown() {
        // 先停服务器, 再让主线程跑完还在路上的回调, 不带进下一个测试
        TestApp.stopServer();
        // until is fixed once before the wait, so the condition only turns true about 500 ms of
        // wall-clock time later, however often waitFor polls it.
        long until = System.currentTimeMillis() + 500;
        TestApp.waitFor(() -> System.currentTimeMillis() > until);
        // Reset again after the late callbacks have had their time, so anything they stored does
        // not carry into the next test's start.
        fresh();
    }

    /**
     * Robolectric empties the main looper between tests; a LiveData.postValue still queued there at the end of an
     * earlier test leaves that (process-wide) event "pending" for good, and every later post of it is dropped. A real
     * process never loses the queued post, so the app's event channels start each test with nothing pending.
     */
    private static void unstickEvents() throws Exception {
        // mPendingData holds a value posted but not yet dispatched, and NOT_SET is LiveData's
        // static marker for none pending; postValue only schedules a dispatch when it finds the
        // marker, which is why copying it in revives later posts.
        java.lang.reflect.Field pending = androidx.lifecycle.LiveData.class.getDeclaredField("mPendingData");
        java.lang.reflect.Field notSet = androidx.lifecycle.LiveData.class.getDeclaredField("NOT_SET");
        // sChannels is the event bus's static map of named channels; its values are the LiveData
        // instances that get reset.
        java.lang.reflect.Field channels = com.sum.library.utils.LiveDataEventBus.class.getDeclaredField("sChannels");
        pending.setAccessible(true);
        notSet.setAccessible(true);
        channels.setAccessible(true);
        // The map's values are copied into a new list so the helper's own LiveData fields can be
        // added to the same list.
        List<Object> events = new ArrayList<>(((java.util.Map<?, ?>) channels.get(null)).values());
        // Every declared field of LiveDataEventHelper whose type is a LiveData is read with
        // get(null), that is as a static field, and reset along with the bus channels.
        for (java.lang.reflect.Field f : com.calnoren.common.utils.LiveDataEventHelper.class.getDeclaredFields()) {
            if (androidx.lifecycle.LiveData.class.isAssignableFrom(f.getType())) {
                f.setAccessible(true);
                events.add(f.get(null));
            }
        }
        for (Object e : events) {
            pending.set(e, notSet.get(null));
        }
    }

    /** 像刚装好的应用: 没有保存的用户和自定义菜单, 没有同意过协议 (这些状态在进程里的单例中) */
    private static void fresh() {
        // Null clears the saved custom tile menu; editedTilesShowOnTheWorkTab relies on the Work
        // tab then lacking 商品档案 until it is added.
        DataDowngrade.saveCustomMenu(null);
        com.calnoren.saas.base.AppCacheManager.logout();
        // Consent is withdrawn too, so loginScreen has to tick the agreement box and
        // loginWaitsForTheAgreementWhichLoadsTheSliderPage can see login refused before consent.
        com.calnoren.saas.commons.helper.PrivacyAgreementHelper.getInstance().setAgreeProtocol(false);
    }

    /**
     * Gson's parseString parses leniently, which lets the seeds use unquoted keys and
     * single-quoted strings such as {id:901,type:0}; a non-object literal makes getAsJsonObject
     * throw.
     */
    private static JsonObject json(String s) {
        return JsonParser.parseString(s).getAsJsonObject();
    }

    /**
     * TestApp.loginScreen, but it waits for the login screen the start screen opens: the start screen's auto-login
     * fails on an io thread, and a late one would otherwise be taken for the next screen of a later step.
     */
    private static LoginActivity loginScreen() {
        // A start screen with no saved user leads to the login screen; the wait keeps taking
        // started intents until an app screen appears, so a late one cannot be mistaken for a
        // later step's screen.
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        Intent[] next = new Intent[1];
        TestApp.waitFor(() -> (next[0] = next(startup)) != null);
        // The login screen is opened on the intent the start screen produced, so it gets the same
        // extras a real start would give it.
        LoginActivity login = TestApp.open(LoginActivity.class, next[0]);
        ((EditText) login.findViewById(R.id.et_username)).setText(TestApp.USER);
        ((EditText) login.findViewById(R.id.et_password)).setText(TestApp.PASSWORD);
        // Ticks the privacy agreement box; without it the login button only toasts
        // text_protocol_tips, as loginWaitsForTheAgreementWhichLoadsTheSliderPage shows.
        TestApp.click(login.findViewById(R.id.lay_select_proto));
        // Hands in a slider result directly, the same call the slider page makes through its
        // slideAppInterface bridge, so the slider check counts as passed before any login tap.
        login.getCaptchaVerifyParam("{\"slide\":\"ok\"}");
        return login;
    }

    /** TestApp.login from the login screen above. */
    private static Intent login() {
        // Returns the first app screen the login tap starts, the main screen when the login
        // succeeds. A refused login starts none and leaves this wait unsatisfied, so callers use
        // it only where the login must pass.
        LoginActivity login = loginScreen();
        TestApp.click(login.findViewById(R.id.login_loginbutton));
        Intent[] next = new Intent[1];
        TestApp.waitFor(() -> (next[0] = next(login)) != null);
        return next[0];
    }

    /**
     * Used by most tests: start screen, login screen, login tap, then the main screen opened on
     * the login's intent, returned once waitFor sees it is not finishing.
     */
    private static MainActivity main() {
        MainActivity main = TestApp.open(MainActivity.class, login());
        TestApp.waitFor(() -> !main.isFinishing());
        return main;
    }

    /** The next screen of the app started (implicit intents and the utils' helper screens skipped), or null. */
    private static Intent next(Activity from) {
        Intent i;
        // Pops started intents until one names an explicit component outside the com.blankj
        // utilities. Skipped intents are consumed, so no later call sees them, and null comes back
        // once the queue is empty.
        while ((i = TestApp.nextStarted(from)) != null
                && (i.getComponent() == null || i.getComponent().getClassName().startsWith("com.blankj."))) {
        }
        return i;
    }

    /**
     * Asserts the next app screen is of the given type and opens it; when nothing was started,
     * next is null and this fails with a NullPointerException instead of an assertion message.
     */
    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = next(from);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return TestApp.open(type, next);
    }

    /** The texts of every row an adapter view or recycler view shows, one string a row. */
    private static List<String> rows(View list) {
        List<String> out = new ArrayList<>();
        if (list instanceof AdapterView) {
            AdapterView<?> a = (AdapterView<?>) list;
            for (int i = 0; i < a.getAdapter().getCount(); i++) {
                // getView with a null convertView inflates a new row each time, so the texts come
                // from the adapter's data rather than from rows laid out on screen.
                out.add(texts(a.getAdapter().getView(i, null, a)));
            }
        } else {
            for (int i = 0; i < ((RecyclerView) list).getAdapter().getItemCount(); i++) {
                // Recycler rows come from row, which creates and binds a holder outside the
                // recycler's own layout.
                out.add(texts(row((RecyclerView) list, i)));
            }
        }
        return out;
    }

    /** A row of a recycler view as its adapter binds it. */
    private static View row(RecyclerView r, int i) {
        // Unchecked cast to the base holder type, so any concrete adapter can create and bind its
        // own holders here.
        RecyclerView.Adapter<RecyclerView.ViewHolder> a = (RecyclerView.Adapter<RecyclerView.ViewHolder>) r.getAdapter();
        // A new holder for the row's view type on every call, not attached to the RecyclerView;
        // listeners set while binding still work on the returned view, which is how the tests tap
        // rows.
        RecyclerView.ViewHolder h = a.onCreateViewHolder(r, a.getItemViewType(i));
        a.onBindViewHolder(h, i);
        return h.itemView;
    }

    /** Taps the tile / list row with this text. */
    private static void tapItem(AdapterView<?> a, String text) {
        // Rows are compared on their whole joined text from texts, so the text must match a tile
        // exactly, e.g. 销售单 and not a part of a longer label.
        for (int i = 0; i < a.getAdapter().getCount(); i++) {
            View v = a.getAdapter().getView(i, null, a);
            if (texts(v).equals(text)) {
                // Calls the list's item click listener with the freshly built view, the position
                // and the adapter's item id, as a tap on that row would.
                a.performItemClick(v, i, a.getAdapter().getItemId(i));
                // Runs what the click posted to the main looper, so a started screen or an updated
                // list is visible to the caller at once.
                org.robolectric.shadows.ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * A TextView gives its own text, a ViewGroup joins its children's texts depth first with "|",
     * and any other view gives "". Empty parts add no separator, so children "", "考勤打卡", "" and
     * "我的考勤" give "考勤打卡|我的考勤". Visibility is not checked, so hidden views still count.
     */
    private static String texts(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String t = texts(((ViewGroup) v).getChildAt(i));
                sb.append(sb.length() > 0 && !t.isEmpty() ? "|" : "").append(t);
            }
        }
        return sb.toString();
    }

    /** Taps the button with this text in the dialog fragment the activity shows. */
    private static void confirm(FragmentActivity activity, String button) {
        // Only dialog fragments whose dialog exists are searched; the buttons live in that dialog
        // window's decor view, not in the fragment's own view.
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
                View root = ((DialogFragment) f).getDialog().getWindow().getDecorView();
                List<View> found = new ArrayList<>();
                // FIND_VIEWS_WITH_TEXT matches views whose text contains the given text, ignoring
                // case, so a button need only contain the words.
                root.findViewsWithText((ArrayList<View>) found, button, View.FIND_VIEWS_WITH_TEXT);
                if (!found.isEmpty()) {
                    // The last match in traversal order is clicked, so an earlier view in the
                    // dialog that contains the same words is passed over; the first dialog with
                    // any match wins.
                    TestApp.click(found.get(found.size() - 1));
                    return;
                }
            }
        }
        throw new AssertionError("no dialog");
    }

    /**
     * The first login saves the user, and a second start screen then goes straight to the main
     * screen and finishes. Logging out from account settings clears the cached user's company id
     * and removes the push-registered device from the server. A third start then stops at login
     * again.
     */
    @Test
    public void storedUserLogsInAtStartAndLogoutFromAccountSettingsReturnsToLogin() {
        // The returned intent is not used; the login only serves to leave a saved user behind.
        login();
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        Intent[] next = new Intent[1];
        TestApp.waitFor(() -> (next[0] = next(startup)) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(startup.isFinishing());

        // 我的 -> 账号设置 -> 退出登录 -> 确定; 推送注册过的设备退出后从服务器上去掉
        MainActivity main = TestApp.open(MainActivity.class, next[0]);
        String push = com.tencent.android.tpush.XGPushConfig.getToken(main);
        // The device's push token must first reach the server's xingeDevices list, so the later
        // empty-list check shows that logout removed it rather than that it was never sent.
        TestApp.waitFor(() -> TestApp.server.data().getAsJsonArray("xingeDevices").toString().contains(push));
        TestApp.click(main.findViewById(R.id.re_home_my));
        TestApp.click(main.findViewById(R.id.ll_acount_settings));
        AccountSettingsActivity settings = follow(main, AccountSettingsActivity.class);
        assertEquals(TestApp.USER, ((TextView) settings.findViewById(R.id.curr_account)).getText().toString());
        TestApp.click(settings.findViewById(R.id.ll_qiut_account));
        confirm(settings, "确定");
        // The intent the logout starts carries the flag for the main screen. A new MainActivity is
        // only created with it, and that is enough for it to start the login screen and finish.
        Intent out = next(settings);
        // 首页收到退出标记: 打开登录页并关闭
        MainActivity home = Robolectric.buildActivity(MainActivity.class, out).create().get();
        assertEquals(LoginActivity.class.getName(), next(home).getComponent().getClassName());
        assertTrue(home.isFinishing());
        // A null company id on the cached user is how the test sees the stored user was cleared.
        assertNull(AppCache.getInstance().getUser().getCid());
        TestApp.waitFor(() -> TestApp.server.data().getAsJsonArray("xingeDevices").size() == 0);

        // 退出后再启动: 没有保存的用户, 停在登录页
        StartupActivity again = Robolectric.buildActivity(StartupActivity.class).setup().get();
        TestApp.waitFor(() -> (next[0] = next(again)) != null);
        assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
    }

    /**
     * Seeds two bills, one visit and one customer, all dated today, and removes right 14. The sale
     * counter must read 20.50, which is the type 0 bill's 25.5 less the type 1 bill's 5. The visit
     * and new-customer counters must read 1, and the grid must show 销售单 but lose 退货单.
     */
    @Test
    public void workTabShowsTodayCountersAndOnlyGrantedTiles() throws Exception {
        TestApp.serve(TestApp.USER, db -> {
            db.getAsJsonArray("bills").add(json("{id:901,type:0,totalAmount:25.5,workTime:'" + TODAY + " 09:00:00'}"));
            db.getAsJsonArray("bills").add(json("{id:902,type:1,totalAmount:5,workTime:'" + TODAY + " 10:00:00'}"));
            db.getAsJsonArray("visits").add(json("{id:903,consumerId:21,signinTime:'" + TODAY + " 08:00:00'}"));
            db.getAsJsonArray("customers").add(json("{id:904,name:'新店',state:0,createTime:'" + TODAY + " 08:00:00'}"));
            // 没有退货单的权限
            JsonElement drop = null;
            // Keeps the last element whose id is 14, or null when none has it. Removal waits until
            // after the loop because changing the array while iterating it would throw a
            // ConcurrentModificationException.
            for (JsonElement e : db.getAsJsonArray("rights")) {
                drop = e.getAsJsonObject().get("id").getAsInt() == 14 ? e : drop;
            }
            db.getAsJsonArray("rights").remove(drop);
        });
        MainActivity main = main();
        TextView sale = main.findViewById(R.id.tv_sale_count);
        // The counter is empty until the day's summary arrives; once it has any text, the exact
        // values can be compared without further waiting.
        TestApp.waitFor(() -> sale.getText().length() > 0);
        assertEquals("20.50", sale.getText().toString());
        assertEquals("1", ((TextView) main.findViewById(R.id.tv_visit_count)).getText().toString());
        assertEquals("1", ((TextView) main.findViewById(R.id.tv_add_count)).getText().toString());
        // text_company shows the user's real name, the same 张三 that the Me tab shows in
        // text_realname.
        assertEquals("张三", ((TextView) main.findViewById(R.id.text_company)).getText().toString());

        // 权限从服务器刷新后, 宫格只有授予的
        AdapterView<?> grid = main.findViewById(R.id.gview);
        // Polled, because the grid only changes once the refreshed rights reply has arrived.
        TestApp.waitFor(() -> !rows(grid).contains("退货单"));
        assertTrue(rows(grid).contains("销售单"));
    }

    /**
     * The company has createBillAfterVisit on and no customer is signed in. Tapping the 销售单 tile
     * then starts no screen and toasts sign_empty, while the 客户档案 tile still opens
     * CustomerFilesActivity.
     */
    @Test
    public void workTileOpensItsScreenUnlessVisitFirstRuleBlocksIt() throws Exception {
        TestApp.serve(TestApp.USER, db -> db.getAsJsonObject("company").addProperty("createBillAfterVisit", 1));
        MainActivity main = main();
        AdapterView<?> grid = main.findViewById(R.id.gview);
        // 同步记下了时间 (否则宫格先弹"很久没同步"), 公司配置也已从服务器取回
        for (String kind : new String[]{"goods", "consumer", "warehouse"}) {
            // The keys are last_sync_time_goods, last_sync_time_consumer and
            // last_sync_time_warehouse; the empty default means the kind has not been stored yet.
            TestApp.waitFor(() -> !com.calnoren.saas.commons.SharedPreferenceUtil.getString(main, "last_sync_time_" + kind, "").isEmpty());
        }
        TestApp.waitFor(() -> AppCache.getInstance().getCompanyConfig().isCreateBillAfterVisit());
        TestApp.waitFor(() -> rows(grid).contains("销售单") && rows(grid).contains("客户档案"));
        // 宫格在滚动页里有全部行的高度: 每格都排了出来
        TestApp.waitFor(() -> grid.getChildCount() == grid.getAdapter().getCount());
        // Drains the screens started during login and the main screen's start, so the assertNull
        // below sees only what the tap starts.
        while (next(main) != null) {
        }
        // 先拜访后开单: 没有签到的客户时, 销售单不打开
        tapItem(grid, "销售单");
        // Null means the tap started no app screen at all, implicit intents and com.blankj screens
        // aside.
        assertNull(next(main));
        assertEquals(main.getString(R.string.sign_empty), toast());
        tapItem(grid, "客户档案");
        assertEquals(com.calnoren.saas.ui.CustomerFilesActivity.class.getName(), next(main).getComponent().getClassName());
    }

    /**
     * Once the first sync times are stored, all three are backdated by one day. The sale bill is
     * then tapped in the All tab, and the visit-first rule must still win: a sign_empty toast and
     * no screen.
     */
    @Test
    public void visitFirstRuleAlsoBlocksTheSaleBillWhenBaseDataIsLongUnsynced() throws Exception {
        TestApp.serve(TestApp.USER, db -> db.getAsJsonObject("company").addProperty("createBillAfterVisit", 1));
        MainActivity main = main();
        for (String kind : new String[]{"goods", "consumer", "warehouse"}) {
            TestApp.waitFor(() -> !com.calnoren.saas.commons.SharedPreferenceUtil.getString(main, "last_sync_time_" + kind, "").isEmpty());
        }
        TestApp.waitFor(() -> AppCache.getInstance().getCompanyConfig().isCreateBillAfterVisit());
        // 基础数据已一天没有同步: 先弹"很久没同步"的那条路
        String dayAgo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 24 * 3600 * 1000L));
        // dayAgo is the current time less 24 * 3600 * 1000L = 86,400,000 ms, written as yyyy-MM-dd
        // HH:mm:ss; the long suffix keeps the product in long arithmetic.
        for (String kind : new String[]{"goods", "consumer", "warehouse"}) {
            // Written only after the waits above saw the first sync times stored, so that sync
            // does not overwrite these values.
            com.calnoren.saas.commons.SharedPreferenceUtil.putString(main, "last_sync_time_" + kind, dayAgo);
        }
        while (next(main) != null) {
        }
        // 全部页的销售单: 没有签到的客户时同样不打开, 也不先问同步
        TestApp.click(main.findViewById(R.id.re_home_all));
        tapRight(main.findViewById(R.id.recycler_view), "销售单");
        assertNull(next(main));
        assertEquals(main.getString(R.string.sign_empty), toast());
    }

    /**
     * Native graphics and a fixed 360dp by 640dp xhdpi screen make labels measure by real glyph
     * widths, so long names wrap onto two lines. Tapping 商品档案 and 销售单 in the selection list adds
     * the first to the Work tab and takes the second away. Three long-named tiles are then added,
     * and every laid-out grid child must end within the grid's height.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // 标签按字的宽度折行
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void editedTilesShowOnTheWorkTab() {
        MainActivity main = main();
        // Before any edit the default menu has no 商品档案 tile, which fresh ensured by clearing the
        // custom menu.
        assertFalse(rows(main.findViewById(R.id.gview)).contains("商品档案"));
        TestApp.click(main.findViewById(R.id.layout_oper));
        SelectAllItemsActivity select = follow(main, SelectAllItemsActivity.class);
        AdapterView<?> list = select.findViewById(R.id.listView);
        tapItem(list, "商品档案");
        tapItem(list, "销售单");
        // Read right after the two taps, with the selection screen still open, so its changes must
        // reach the main screen's grid without reopening it.
        List<String> tiles = rows(main.findViewById(R.id.gview));
        assertTrue(tiles.toString(), tiles.contains("商品档案"));
        assertFalse(tiles.contains("销售单"));
        // 标签折成两行的格子: 宫格有全部行的高度, 每格都整格在内
        tapItem(list, "业务员销售排行");
        tapItem(list, "客户活跃度报表");
        tapItem(list, "业务员拜访分析");
        AdapterView<?> grid = main.findViewById(R.id.gview);
        // tiles.size() + 3 counts the three tiles just added on top of the earlier list, and every
        // one of them must be laid out as a child of the grid.
        TestApp.waitFor(() -> grid.getChildCount() == grid.getAdapter().getCount() && grid.getAdapter().getCount() == tiles.size() + 3);
        for (int i = 0; i < grid.getChildCount(); i++) {
            // getBottom is relative to the grid, so a child ending at or above the grid's height
            // lies wholly inside it; the child's text serves as the failure message.
            assertTrue(texts(grid.getChildAt(i)), grid.getChildAt(i).getBottom() <= grid.getHeight());
        }
    }

    /**
     * Seeds one category 3 news item and two category 36 notices, the older one already read. The
     * badge starts at 2, for 501 and 502, and drops to 1 once the news page marks its channel
     * read. The notices channel then opens MsgDetailActivity, which lists the read notice, a
     * divider and the unread one, and reports 502 read.
     */
    @Test
    public void messagesTabListsNewsAndNoticesAndMarksThemRead() throws Exception {
        TestApp.serve(TestApp.USER, db -> {
            db.getAsJsonArray("messages").add(json("{id:501,categoryId:3,title:'新品上市',longTxt:'绿茶新口味',url:'http://127.0.0.1/n/501',createTime:'" + TODAY + " 08:00:00'}"));
            db.getAsJsonArray("messages").add(json("{id:502,categoryId:36,title:'国庆放假通知',subTitle:'放假七天',createTime:'" + TODAY + " 09:00:00'}"));
            db.getAsJsonArray("messages").add(json("{id:503,categoryId:36,title:'旧通知',subTitle:'旧通知内容',readFlag:true,createTime:'2020-01-01 09:00:00'}"));
        });
        MainActivity main = main();
        TextView badge = main.findViewById(R.id.unread_address_number);
        TestApp.waitFor(() -> "2".contentEquals(badge.getText()));
        TextView notice = main.findViewById(R.id.tv_message);
        // The bar shows 502's title, not that of the older notice 503, which is already read.
        TestApp.waitFor(() -> "国庆放假通知".contentEquals(notice.getText()));

        // 资讯: 列出并整频道标为已读, 角标减一
        com.calnoren.saas.mvp.home.fragment.NewMsgFragment.selectedTabIndex = 2;
        // selectedTabIndex is a static field, so it is set before the tab opens and keeps its
        // value for later tests unless they set it; here it selects the news page.
        TestApp.click(main.findViewById(R.id.re_home_message));
        AdapterView<?> news = main.findViewById(R.id.listView);
        TestApp.waitFor(() -> news.getAdapter().getCount() > 0);
        assertTrue(rows(news).get(0).contains("新品上市"));
        TestApp.waitFor(() -> "1".contentEquals(badge.getText()));
        // The server's copy of 501 carries readFlag true once the app has reported the news
        // channel read.
        assertTrue(message(501).get("readFlag").getAsBoolean());

        // 通知: 频道行带未读数, 打开频道看消息详情并标为已读
        TestApp.click(((ViewGroup) main.findViewById(R.id.tab_layout)).getChildAt(1));
        // rv_notifications is the notices page's channel list, reached by tapping child 1 of the
        // tab layout just above.
        RecyclerView channels = main.findViewById(R.id.rv_notifications);
        TestApp.waitFor(() -> channels.getAdapter().getItemCount() > 0);
        assertTrue(rows(channels).get(0).contains("首页公告"));
        TestApp.click(row(channels, 0));
        MsgDetailActivity detail = follow(main, MsgDetailActivity.class);
        RecyclerView msgs = detail.findViewById(R.id.rv_msg_detail);
        TestApp.waitFor(() -> msgs.getAdapter().getItemCount() > 0);
        // 已读的在上, 分隔行, 未读的在下
        List<String> shown = rows(msgs);
        // Three rows: the read 503, one divider row, and the unread 502.
        assertEquals(3, shown.size());
        assertTrue(shown.get(0).contains("旧通知内容"));
        assertTrue(shown.get(2).contains("放假七天"));
        // 502 was seeded without readFlag, so the key's presence on the server shows the app
        // reported it read.
        TestApp.waitFor(() -> message(502).has("readFlag"));
    }

    /**
     * DateUtils needs the full yyyy-MM-dd HH:mm:ss form: for a day-only string the display text is
     * empty and the epoch value is 0.
     */
    @Test
    public void aMessageTimeWithoutItsClockTimeGivesNoTime() {
        // only the day: the message's time does not parse as "yyyy-MM-dd HH:mm:ss"
        assertEquals("", com.calnoren.saas.commons.DateUtils.getMsgDateStr("2020-01-01"));
        assertEquals(0, com.calnoren.saas.commons.DateUtils.getDateLong("2020-01-01"));
    }

    /**
     * Reads the server's current copy of a message by id, or null; it reflects what the app has
     * sent since, such as readFlag and hits.
     */
    private static JsonObject message(int id) {
        for (JsonElement e : TestApp.server.data().getAsJsonArray("messages")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Only the 36 channel is subscribed in the notices tab. Switching it off in message settings
     * must store subscribed false for 36 on the server, while every other category stays
     * subscribed or has no subscribed key. Reselecting the tab then shows an empty list.
     */
    @Test
    public void unsubscribedCategoryIsStoredOnTheServer() {
        MainActivity main = main();
        com.calnoren.saas.mvp.home.fragment.NewMsgFragment.selectedTabIndex = 1;
        TestApp.click(main.findViewById(R.id.re_home_message));
        RecyclerView channels = main.findViewById(R.id.rv_notifications);
        // The default server data has exactly one notice channel, 首页公告.
        TestApp.waitFor(() -> channels.getAdapter().getItemCount() == 1);
        TestApp.click(main.findViewById(R.id.navbar_right_btn));
        com.calnoren.saas.mvp.message.MsgSettingActivity setting = follow(main, com.calnoren.saas.mvp.message.MsgSettingActivity.class);
        RecyclerView noti = setting.findViewById(R.id.rv_msg_setting_todo);
        TestApp.waitFor(() -> noti.getAdapter().getItemCount() == 1);
        View r = row(noti, 0);
        assertTrue(texts(r).contains("首页公告"));
        // 首页公告在"通知"页签 (第 2 组), 设置里也列在"通知"下
        ViewGroup box = (ViewGroup) noti.getParent();
        // The view just before the list in its parent is taken as the group's heading.
        assertEquals("通知", texts(box.getChildAt(box.indexOfChild(noti) - 1)));
        android.widget.Switch sw = r.findViewById(R.id.switch_state);
        assertTrue(sw.isChecked());
        // setChecked runs the switch's change listener just as a tap would, and that listener
        // sends the unsubscribe.
        sw.setChecked(false);
        TestApp.waitFor(() -> "已取消订阅".equals(toast()));
        for (JsonElement c : TestApp.server.data().getAsJsonArray("messageCategories")) {
            // For id 36 both sides must be false, meaning subscribed is present and false. For
            // every other id both must be true, meaning subscribed is absent or true.
            assertEquals(c.getAsJsonObject().get("id").getAsInt() != 36, !c.getAsJsonObject().has("subscribed")
                    || c.getAsJsonObject().get("subscribed").getAsBoolean());
        }
        // 再选中通知页签: 该组没有订阅的频道, 列表空了
        TestApp.click(((ViewGroup) main.findViewById(R.id.tab_layout)).getChildAt(0));
        // Switching to child 0 and back to child 1 makes the notices page load its channels again.
        TestApp.click(((ViewGroup) main.findViewById(R.id.tab_layout)).getChildAt(1));
        TestApp.waitFor(() -> channels.getAdapter().getItemCount() == 0);
    }

    /**
     * The Me tab shows the user's name and company, and its about and head-info rows start
     * AboutusActivity and PersonInfoActivity.
     */
    @Test
    public void meTabShowsUserAndOpensItsScreens() {
        MainActivity main = main();
        TestApp.click(main.findViewById(R.id.re_home_my));
        assertEquals("张三", ((TextView) main.findViewById(R.id.text_realname)).getText().toString());
        assertEquals("示例商贸公司", ((TextView) main.findViewById(R.id.text_company_name)).getText().toString());
        TestApp.click(main.findViewById(R.id.ll_about_us));
        assertEquals(com.calnoren.saas.ui.AboutusActivity.class.getName(), next(main).getComponent().getClassName());
        TestApp.click(main.findViewById(R.id.rl_head_infos));
        assertEquals(com.calnoren.saas.ui.PersonInfoActivity.class.getName(), next(main).getComponent().getClassName());
    }

    /**
     * Reads the QR image back from the promo screen and decodes it with ZXing. The payload must be
     * the server's URL followed by /saas/promo and the company and user ids.
     */
    @Test
    public void shopPromoCodeShowsTheSalesmansAddressAsAQrCode() throws Exception {
        MainActivity main = main();
        TestApp.click(main.findViewById(R.id.re_home_my));
        TestApp.click(main.findViewById(R.id.ll_acount_qr_code));
        com.calnoren.saas.mvp.setting.ShopPromoCodeActivity page = follow(main, com.calnoren.saas.mvp.setting.ShopPromoCodeActivity.class);
        android.widget.ImageView qr = page.findViewById(R.id.iv_qr_code);
        TestApp.waitFor(() -> qr.getDrawable() != null);
        // 二维码里是业务代表的推广地址 (公司 100, 用户 1)
        android.graphics.Bitmap b = ((android.graphics.drawable.BitmapDrawable) qr.getDrawable()).getBitmap();
        // getPixels copies ARGB ints row by row with a stride equal to the width, the layout
        // RGBLuminanceSource expects. HybridBinarizer turns the luminance into black and white for
        // the QR reader.
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        com.google.zxing.BinaryBitmap bits = new com.google.zxing.BinaryBitmap(new com.google.zxing.common.HybridBinarizer(
                new com.google.zxing.RGBLuminanceSource(b.getWidth(), b.getHeight(), px)));
        assertEquals(TestApp.server.getUrl() + "/saas/promo?cid=100&uid=1",
                new com.google.zxing.qrcode.QRCodeReader().decode(bits).getText());
    }

    /**
     * Walks the change-password form through three refusals and one success. The new password abc
     * fails the 6-16 letters-or-digits rule on the device, a wrong old password is refused by the
     * server, and mismatched confirmations are refused on the device. Success starts a screen with
     * tag 1; afterwards the old password is refused at login and abc12345 logs in.
     */
    @Test
    public void changedPasswordLogsOutAndOnlyTheNewOneLogsIn() {
        MainActivity main = main();
        TestApp.click(main.findViewById(R.id.re_home_my));
        TestApp.click(main.findViewById(R.id.ll_acount_settings));
        AccountSettingsActivity settings = follow(main, AccountSettingsActivity.class);
        TestApp.click(settings.findViewById(R.id.ll_changepassword));
        ChangePasswordActivity change = follow(settings, ChangePasswordActivity.class);
        // 新密码不合规则 (6-16 位字母或数字): 不提交
        ((EditText) change.findViewById(R.id.et_org_password)).setText(TestApp.PASSWORD);
        ((EditText) change.findViewById(R.id.et_new_password)).setText("abc");
        TestApp.click(change.findViewById(R.id.b_submit));
        // Checked without waiting, since the rule is applied on the device before any request and
        // its toast is shown at once.
        assertEquals("密码须为6-16位字母或数字", toast());
        ((EditText) change.findViewById(R.id.et_new_password)).setText("abc12345");
        ((EditText) change.findViewById(R.id.et_conf_password)).setText("abc12345");
        // 原密码错误: 服务器拒绝, 不退出
        ((EditText) change.findViewById(R.id.et_org_password)).setText("654321");
        TestApp.click(change.findViewById(R.id.b_submit));
        TestApp.waitFor(() -> "原密码错误".equals(toast()));
        // The refused change starts no screen, so the user stays logged in.
        assertNull(next(change));
        // 两次新密码不一致: 不提交
        ((EditText) change.findViewById(R.id.et_org_password)).setText(TestApp.PASSWORD);
        ((EditText) change.findViewById(R.id.et_conf_password)).setText("abc12346");
        TestApp.click(change.findViewById(R.id.b_submit));
        assertEquals(change.getString(R.string.msg_org_confpassword_not), toast());
        ((EditText) change.findViewById(R.id.et_conf_password)).setText("abc12345");
        TestApp.click(change.findViewById(R.id.b_submit));
        Intent[] next = new Intent[1];
        TestApp.waitFor(() -> (next[0] = next(change)) != null);
        // Only the tag extra's value 1 is checked; the component of the started screen is not.
        assertEquals(1, next[0].getIntExtra("tag", 0));

        // 旧密码登录失败, 新密码登录成功 (隐私协议已同意过)
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        TestApp.waitFor(() -> (next[0] = next(startup)) != null);
        LoginActivity login = TestApp.open(LoginActivity.class, next[0]);
        ((EditText) login.findViewById(R.id.et_username)).setText(TestApp.USER);
        ((EditText) login.findViewById(R.id.et_password)).setText(TestApp.PASSWORD);
        // The slider result is handed in before each login tap, as in loginScreen; the agreement
        // box is not tapped again here.
        login.getCaptchaVerifyParam("{\"slide\":\"ok\"}");
        TestApp.click(login.findViewById(R.id.login_loginbutton));
        TestApp.waitFor(() -> "密码错误".equals(toast()));
        assertNull(next(login));
        ((EditText) login.findViewById(R.id.et_password)).setText("abc12345");
        TestApp.click(login.findViewById(R.id.login_loginbutton));
        TestApp.waitFor(() -> (next[0] = next(login)) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
    }

    /** The login screen as the start opens it, user typed, privacy agreed, slider passed. */
    private static LoginActivity loginScreenFor(String user) {
        LoginActivity login = loginScreen();
        ((EditText) login.findViewById(R.id.et_username)).setText(user);
        return login;
    }

    /**
     * Reads the code the server issued for this user from its verCodes object, or null when there
     * is no such object or no entry; the SMS login test expects the entry gone after a successful
     * login.
     */
    private static String verCode(String user) {
        JsonObject codes = TestApp.server.data().getAsJsonObject("verCodes");
        return codes != null && codes.has(user) ? codes.get(user).getAsString() : null;
    }

    /**
     * The code screen carries over the typed user name, and a wrong code is refused with 验证码错误.
     * The right code opens the main screen, closes both login screens and removes the server's
     * code. The next start then logs in without any input.
     */
    @Test
    public void smsCodeLogsInAndTheNextStartLogsInAutomatically() {
        LoginActivity login = loginScreenFor(TestApp.USER);
        TestApp.click(login.findViewById(R.id.code_login));
        com.calnoren.saas.ui.LoginByCodeActivity byCode = follow(login, com.calnoren.saas.ui.LoginByCodeActivity.class);
        assertEquals(TestApp.USER, ((EditText) byCode.findViewById(R.id.et_username)).getText().toString());
        TestApp.click(byCode.findViewById(R.id.b_getvercode));
        TestApp.waitFor(() -> verCode(TestApp.USER) != null);
        // 错误的验证码: 不登录
        ((EditText) byCode.findViewById(R.id.et_vercode)).setText("000000".equals(verCode(TestApp.USER)) ? "111111" : "000000");
        // The code typed above is one certain to differ from the issued one: 111111 when the
        // server issued 000000, otherwise 000000.
        TestApp.click(byCode.findViewById(R.id.login_loginbutton));
        TestApp.waitFor(() -> "验证码错误".equals(toast()));
        assertNull(next(byCode));
        ((EditText) byCode.findViewById(R.id.et_vercode)).setText(verCode(TestApp.USER));
        TestApp.click(byCode.findViewById(R.id.login_loginbutton));
        Intent[] next = new Intent[1];
        TestApp.waitFor(() -> (next[0] = next(byCode)) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(byCode.isFinishing());
        assertTrue(login.isFinishing());
        assertNull(verCode(TestApp.USER));

        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        TestApp.waitFor(() -> (next[0] = next(startup)) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
    }

    /**
     * Registers a user named by a phone number and resets its password with the SMS code to
     * xyz98765. After the reset screen finishes, the same login screen logs in with the new
     * password.
     */
    @Test
    public void resetPasswordBySmsCodeLetsTheNewPasswordLogIn() throws Exception {
        String phone = "13800000000";
        TestApp.serve(phone, db -> { });
        LoginActivity login = loginScreenFor(phone);
        TestApp.click(login.findViewById(R.id.restPassword));
        com.calnoren.saas.ui.RestPasswordActivity reset = follow(login, com.calnoren.saas.ui.RestPasswordActivity.class);
        ((EditText) reset.findViewById(R.id.et_username)).setText(phone);
        TestApp.click(reset.findViewById(R.id.b_getvercode));
        TestApp.waitFor(() -> verCode(phone) != null);
        ((EditText) reset.findViewById(R.id.et_vercode)).setText(verCode(phone));
        ((EditText) reset.findViewById(R.id.et_new_password)).setText("xyz98765");
        ((EditText) reset.findViewById(R.id.et_conf_password)).setText("xyz98765");
        TestApp.click(reset.findViewById(R.id.b_submit));
        // The login screen stays open under the reset screen, so the same instance is used for the
        // login below.
        TestApp.waitFor(reset::isFinishing);

        ((EditText) login.findViewById(R.id.et_password)).setText("xyz98765");
        TestApp.click(login.findViewById(R.id.login_loginbutton));
        Intent[] next = new Intent[1];
        TestApp.waitFor(() -> (next[0] = next(login)) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
    }

    /**
     * The All tab groups rights under headings such as 考勤管理, two rights to a row. 我的考勤 is the
     * second right of its row, so its ll_rights02 is tapped; it opens WorkCheckActivity with that
     * title, loading the H5 base plus myAttendance. 微海报 opens PosterActivity at microPoster/list,
     * and the page's goBack bridge call closes it.
     */
    @Test
    public void allTabGroupsTheRightsAndOpensTheAttendanceAndPosterPages() throws Exception {
        MainActivity main = main();
        TestApp.click(main.findViewById(R.id.re_home_all));
        RecyclerView all = main.findViewById(R.id.recycler_view);
        List<String> shown = rows(all);
        assertTrue(shown.contains("考勤管理"));
        int i = shown.indexOf("考勤打卡|我的考勤");
        // i > 0 fails both when the row is missing (-1) and when it is the very first row.
        assertTrue(shown.toString(), i > 0);
        TestApp.click(row(all, i).findViewById(R.id.ll_rights02));
        Intent open = next(main);
        assertEquals(com.calnoren.saas.mvp.workcheck.WorkCheckActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("我的考勤", open.getStringExtra("title"));
        com.calnoren.saas.mvp.workcheck.WorkCheckActivity page = TestApp.open(com.calnoren.saas.mvp.workcheck.WorkCheckActivity.class, open);
        android.webkit.WebView web = page.findViewById(R.id.webview);
        assertEquals(NetWorkConfig.getH5Url() + "myAttendance", org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl());

        // 微海报: 海报列表页, 页面里的返回关闭本页
        List<String> now = rows(all);
        // Rows are read again after the first screen was opened; p ends as the last row containing
        // 微海报, and stays -1 if none does, which makes row fail.
        int p = -1;
        for (int k = 0; k < now.size(); k++) {
            p = now.get(k).contains("微海报") ? k : p;
        }
        View poster = row(all, p);
        // Which half of the row is tapped depends on whether 微海报 is the row's first or second
        // right.
        TestApp.click(poster.findViewById(now.get(p).startsWith("微海报") ? R.id.ll_rights01 : R.id.ll_rights02));
        com.calnoren.saas.mvp.tinyPoster.PosterActivity page2 = follow(main, com.calnoren.saas.mvp.tinyPoster.PosterActivity.class);
        android.webkit.WebView web2 = page2.findViewById(R.id.webview);
        assertEquals(NetWorkConfig.getH5Url() + "microPoster/list", org.robolectric.Shadows.shadowOf(web2).getLastLoadedUrl());
        // goBack is what the poster page calls on its android bridge; setAccessible lets the
        // reflective call go through even when the bridge class itself is not public.
        Object js = org.robolectric.Shadows.shadowOf(web2).getJavascriptInterface("android");
        java.lang.reflect.Method back = js.getClass().getMethod("goBack");
        back.setAccessible(true);
        back.invoke(js);
        TestApp.waitFor(page2::isFinishing);
    }

    /**
     * Adds category 10, 客户流失预警, in group 1, with one message whose extendData holds msgid rfm-9.
     * Its to-do row opens WarningAlertActivity listing the message. Tapping that item opens
     * RfmAlarmDetailActivity with id rfm-9, taken from extendData.
     */
    @Test
    public void customerLossAlertsListInTheirChannelAndOpenTheDetail() throws Exception {
        TestApp.serve(TestApp.USER, db -> {
            db.getAsJsonArray("messageCategories").add(json("{id:10,groupId:1,categoryName:'客户流失预警'}"));
            // The Java escapes \\' become \' in the JSON text, and the lenient parser reads them
            // as plain quotes, so extendData is stored as the string {'msgid':'rfm-9'}.
            db.getAsJsonArray("messages").add(json("{id:601,categoryId:10,title:'3家客户30天未下单',longTxt:'东街便利店等',extendData:'{\\'msgid\\':\\'rfm-9\\'}',createTime:'" + TODAY + " 07:00:00'}"));
        });
        MainActivity main = main();
        com.calnoren.saas.mvp.home.fragment.NewMsgFragment.selectedTabIndex = 0;
        TestApp.click(main.findViewById(R.id.re_home_message));
        RecyclerView todo = main.findViewById(R.id.rv_msg_todo);
        TestApp.waitFor(() -> rows(todo).toString().contains("客户流失预警"));
        // Finds the first to-do row naming the category; the wait above guarantees one exists, so
        // i never runs past the list.
        int i = 0;
        while (!rows(todo).get(i).contains("客户流失预警")) {
            i++;
        }
        TestApp.click(row(todo, i));
        com.calnoren.saas.ui.WarningAlertActivity alerts = follow(main, com.calnoren.saas.ui.WarningAlertActivity.class);
        AdapterView<?> list = alerts.findViewById(R.id.listView);
        TestApp.waitFor(() -> list.getAdapter().getCount() == 1);
        assertTrue(rows(list).get(0).contains("3家客户30天未下单"));
        tapItem(list, rows(list).get(0));
        Intent open = next(alerts);
        assertEquals(com.calnoren.saas.ui.RfmAlarmDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("rfm-9", open.getStringExtra("id"));
    }

    /**
     * Seeds a category 8 alert, a category 3 news item and print settings. The sync must store
     * alert 611 with alarm type 2 and uuid m-61, and news 612 with its subTitle as short content.
     * It must also broadcast an unread count of 2 and cache the company's print header, copy count
     * and footer.
     */
    @Test
    public void theSyncKeepsTheNewAlertsAndNewsCountsThemUnreadAndTakesThePrintSettings() throws Exception {
        TestApp.serve(TestApp.USER, db -> {
            db.getAsJsonArray("messages").add(json("{id:611,categoryId:8,title:'2种商品低于警戒库存',longTxt:'矿泉水550ml等',extendData:'{\\'msgid\\':\\'m-61\\'}',createTime:'" + TODAY + " 07:00:00'}"));
            db.getAsJsonArray("messages").add(json("{id:612,categoryId:3,title:'新品上市',subTitle:'绿茶新包装',longTxt:'绿茶500ml换新包装',createTime:'" + TODAY + " 07:30:00'}"));
            db.add("printInfo", json("{compName:'示例商贸',num:2,bottomName1:'谢谢惠顾'}"));
        });
        MainActivity main = main();
        TestApp.waitFor(() -> com.calnoren.saas.commons.DaoSessionUtil.getDaoSession().getWarningAlertDao().load(611L) != null
                && com.calnoren.saas.commons.DaoSessionUtil.getDaoSession().getNewsInfoDao().load(612L) != null);
        com.calnoren.saas.pojo.server.WarningAlert alert = com.calnoren.saas.commons.DaoSessionUtil.getDaoSession().getWarningAlertDao().load(611L);
        assertEquals("2种商品低于警戒库存", alert.getTitle());
        assertEquals(2, alert.getAlarmType().intValue()); // a stock alert opens its detail by the message's id
        assertEquals("m-61", alert.getUuid());
        assertEquals("绿茶新包装", com.calnoren.saas.commons.DaoSessionUtil.getDaoSession().getNewsInfoDao().load(612L).getShrotContent());
        // one new alert and one news: two unread
        Intent[] count = new Intent[1];
        // Keeps the last INTENT_MSG_ACTION broadcast among all those sent so far, so the unread
        // count is read from the newest one.
        TestApp.waitFor(() -> {
            for (Intent i : org.robolectric.Shadows.shadowOf(main.getApplication()).getBroadcastIntents()) {
                count[0] = com.calnoren.saas.commons.Constants.INTENT_MSG_ACTION.equals(i.getAction()) ? i : count[0];
            }
            return count[0] != null;
        });
        assertEquals(2, count[0].getIntExtra("UN_READ", 0));
        // bills print under the company's header and in its number of copies
        TestApp.waitFor(() -> AppCache.getInstance().getPrintInfo() != null && "示例商贸".equals(AppCache.getInstance().getPrintInfo().getCompName()));
        assertEquals(2, AppCache.getInstance().getPrintInfo().getNum().intValue());
        assertEquals("谢谢惠顾", AppCache.getInstance().getPrintInfo().getBottomName1());
    }

    /** What the system does with the app's broadcasts of this action: hands them to the manifest's receiver. */
    private static void deliver(Activity from, String action) {
        for (Intent i : org.robolectric.Shadows.shadowOf(from.getApplication()).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                // Each matching broadcast goes, in send order, to a new MessageReceiver with the
                // application as its context.
                new com.calnoren.saas.mvp.message.receiver.MessageReceiver().onReceive(from.getApplication(), i);
            }
        }
        // All recorded broadcasts are cleared afterwards, so a later call does not deliver the
        // same ones again.
        org.robolectric.Shadows.shadowOf(from.getApplication()).clearBroadcastIntents();
    }

    /**
     * A feedback broadcast makes the receiver send the device's push token and account to the
     * server, and the server's deviceId is stored on the cached user. A clicked category 8 push
     * whose extendData holds msgid m-77 then opens WarningAlertDetailActivity with that id and the
     * push's title.
     */
    @Test
    public void pushRegistrationIsSentAndAClickedAlertOpensItsDetail() {
        MainActivity main = main();
        // 推送注册成功 -> 设备信息发给服务器, 返回的设备号记在用户上
        deliver(main, com.tencent.android.tpush.XGPushBaseReceiver.ACTION_FEEDBACK);
        // Both conditions are needed: the server holding a device entry and the reply's deviceId
        // having reached the cached user.
        TestApp.waitFor(() -> TestApp.server.data().has("devices") && AppCache.getInstance().getUser().getDeviceId() != null);
        JsonObject device = TestApp.server.data().getAsJsonArray("devices").get(0).getAsJsonObject();
        assertEquals(com.tencent.android.tpush.XGPushConfig.getToken(main), device.get("token").getAsString());
        assertEquals(TestApp.USER, device.get("account").getAsString());
        assertEquals(device.get("deviceId").getAsLong(), AppCache.getInstance().getUser().getDeviceId().longValue());

        // 点击通知栏里的预警消息
        main.sendBroadcast(new Intent(com.tencent.android.tpush.XGPushBaseReceiver.ACTION_PUSH_MESSAGE).setPackage(main.getPackageName())
                .putExtra("kind", "clicked")
                .putExtra("custom_content", "{\"categoryId\":8,\"title\":\"库存预警\",\"extendData\":\"{\\\"msgid\\\":\\\"m-77\\\"}\"}"));
        // The broadcast sent above is only recorded by Robolectric; deliver hands it to the
        // receiver, which reads kind clicked and the custom_content JSON.
        deliver(main, com.tencent.android.tpush.XGPushBaseReceiver.ACTION_PUSH_MESSAGE);
        Intent[] open = new Intent[1];
        TestApp.waitFor(() -> (open[0] = next(main)) != null);
        assertEquals("com.calnoren.saas.ui.WarningAlertDetailActivity", open[0].getComponent().getClassName());
        assertEquals("m-77", open[0].getStringExtra("id"));
        assertEquals("库存预警", open[0].getStringExtra("title"));
    }

    /**
     * A loopback HTTP server hands out a small file as version 4.1.0. The about screen shows 4.1.0
     * with the new marker, and accepting the offer downloads it into the external cache as
     * calnoren.apk. An ACTION_VIEW install intent follows, with the FileProvider URI and the
     * package-archive type. With 4.0.0 on the server, the same tap toasts soft_update_no and hides
     * the marker.
     */
    @Test
    public void aboutShowsANewerVersionAndOffersTheUpdate() throws Exception {
        // 新版本的安装包放在本机的下载地址上
        byte[] apk = "PK\3\4 calnoren 4.1.0".getBytes(java.nio.charset.StandardCharsets.UTF_8);
        // Port 0 lets the system pick a free port, read back through getAddress below; a backlog
        // of 0 means the system default.
        com.sun.net.httpserver.HttpServer dl = com.sun.net.httpserver.HttpServer.create(
                new java.net.InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), 0), 0);
        dl.createContext("/dl/calnoren.apk", ex -> {
            // Sending the exact length as the response length gives a fixed-length body, and close
            // ends the exchange.
            ex.sendResponseHeaders(200, apk.length);
            ex.getResponseBody().write(apk);
            ex.close();
        });
        dl.start();
        String path = "http://127.0.0.1:" + dl.getAddress().getPort() + "/dl/calnoren.apk";
        TestApp.serve(TestApp.USER, db -> db.add("app", json("{versionname:'4.1.0',versioncode:410,miniVersionCode:0,path:'" + path + "'}")));
        MainActivity main = main();
        TestApp.click(main.findViewById(R.id.re_home_my));
        TestApp.click(main.findViewById(R.id.ll_about_us));
        com.calnoren.saas.ui.AboutusActivity about = follow(main, com.calnoren.saas.ui.AboutusActivity.class);
        // 版本查询回来前, 这一行显示本机版本
        TextView version = about.findViewById(R.id.tv_new_version);
        // Until the version reply arrives the row shows the local version name, so any other text
        // means the reply has been applied.
        TestApp.waitFor(() -> !AppCache.getInstance().getAppInfo().getVersionLocalname().equals(version.getText().toString()));
        assertEquals(View.VISIBLE, about.findViewById(R.id.iv_new).getVisibility());
        assertEquals("4.1.0", version.getText().toString());
        TestApp.click(about.findViewById(R.id.ll_new_version));
        android.app.Dialog offer = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        // 立即更新: 下载完后以下载的文件打开安装界面
        TestApp.click(((androidx.appcompat.app.AlertDialog) offer).getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        Intent[] install = new Intent[1];
        // nextStarted is used rather than next because the install intent is implicit and next
        // would skip it; other started intents are dropped until an ACTION_VIEW comes.
        TestApp.waitFor(() -> (install[0] = TestApp.nextStarted(about)) != null && Intent.ACTION_VIEW.equals(install[0].getAction()));
        // Stopped with no delay once the install intent shows the download has finished.
        dl.stop(0);
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        java.io.File file = new java.io.File(about.getExternalCacheDir(), "calnoren.apk");
        // The expected URI uses the same authority and file; it resolves against this test's
        // folders because setUp cleared FileProvider's cached roots.
        assertEquals(androidx.core.content.FileProvider.getUriForFile(about, "com.calnoren.saas.fileprovider", file), install[0].getData());
        // The saved file must equal the served bytes exactly; their content is not examined in any
        // other way.
        assertTrue(java.util.Arrays.equals(apk, java.nio.file.Files.readAllBytes(file.toPath())));

        // 服务器上是同一版本: 没有新版本
        TestApp.serve(TestApp.USER, db -> db.add("app", json("{versionname:'4.0.0',versioncode:400,miniVersionCode:0,path:'x/a.apk'}")));
        // A new about screen is opened directly on an empty intent, so it asks the server again
        // after the app record was replaced.
        com.calnoren.saas.ui.AboutusActivity same = TestApp.open(com.calnoren.saas.ui.AboutusActivity.class, new Intent());
        TestApp.click(same.findViewById(R.id.ll_new_version));
        TestApp.waitFor(() -> same.getString(R.string.soft_update_no).equals(toast()));
        assertEquals(View.GONE, same.findViewById(R.id.iv_new).getVisibility());
    }

    /**
     * Feeds the main screen a scan result as if the scanner had returned. A URL under the server's
     * /saas/i/ path opens QcloginSureActivity, which moves the server's qr42 login to step 1 and,
     * on confirm, to step 2 with uid 1. Any other URL toasts that it is not a login code and opens
     * nothing.
     */
    @Test
    public void scannedConsoleQrCodeIsConfirmedForTheWebLogin() {
        MainActivity main = main();
        // 扫码页返回的结果: 网页端的登录二维码
        Intent scan = new Intent().putExtra("SCAN_RESULT", new com.huawei.hms.ml.scan.HmsScan(TestApp.server.getUrl() + "/saas/i/qr42"));
        // Runs the main screen's result handler with request code 4097, RESULT_OK and the scan
        // extra, as if the scanner screen had finished.
        org.robolectric.Shadows.shadowOf(main).callOnActivityResult(4097, Activity.RESULT_OK, scan);
        Intent open = next(main);
        assertEquals(com.calnoren.saas.ui.QcloginSureActivity.class.getName(), open.getComponent().getClassName());
        com.calnoren.saas.ui.QcloginSureActivity sure = TestApp.open(com.calnoren.saas.ui.QcloginSureActivity.class, open);
        TestApp.waitFor(() -> TestApp.server.data().has("qrLogins"));
        assertEquals("1", TestApp.server.data().getAsJsonObject("qrLogins").getAsJsonObject("qr42").get("step").getAsString());
        TestApp.click(sure.findViewById(R.id.login_loginbutton));
        TestApp.waitFor(sure::isFinishing);
        JsonObject qr = TestApp.server.data().getAsJsonObject("qrLogins").getAsJsonObject("qr42");
        assertEquals("2", qr.get("step").getAsString());
        assertEquals("1", qr.get("uid").getAsString());

        // 不是本系统的二维码: 不打开确认页
        Intent other = new Intent().putExtra("SCAN_RESULT", new com.huawei.hms.ml.scan.HmsScan("http://127.0.0.1/other/1"));
        org.robolectric.Shadows.shadowOf(main).callOnActivityResult(4097, Activity.RESULT_OK, other);
        assertNull(next(main));
        assertEquals("不是扫码登录的二维码，无法使用", toast());
    }

    /**
     * Opens the confirm screen for qr43 the same way, waits until the server has recorded the
     * scan, and only then makes the confirm request fail.
     */
    @Test
    public void webLoginConfirmThatFailsLeavesTheConfirmScreenOpen() {
        MainActivity main = main();
        Intent scan = new Intent().putExtra("SCAN_RESULT", new com.huawei.hms.ml.scan.HmsScan(TestApp.server.getUrl() + "/saas/i/qr43"));
        org.robolectric.Shadows.shadowOf(main).callOnActivityResult(4097, Activity.RESULT_OK, scan);
        com.calnoren.saas.ui.QcloginSureActivity sure = TestApp.open(com.calnoren.saas.ui.QcloginSureActivity.class, next(main));
        TestApp.waitFor(() -> TestApp.server.data().has("qrLogins"));
        // 确认时服务器连不上: 提示请求失败, 确认页不关 (网页端并没有登录)
        TestApp.stopServer();
        TestApp.click(sure.findViewById(R.id.login_loginbutton));
        TestApp.waitFor(() -> sure.getString(R.string.msg_request_iserr).equals(toast()));
        assertFalse(sure.isFinishing());
    }

    /**
     * The verification code is refused until the agreement is ticked, and a ten-digit number is
     * refused on submit. The eleven-digit number with the issued code opens the main screen, is
     * recorded in the server's trialAccounts and becomes the cached user name.
     */
    @Test
    public void trialAccountIsOpenedBySmsCodeAndLogsIn() {
        String phone = "13912345678";
        LoginActivity login = loginScreen();
        TestApp.click(login.findViewById(R.id.use_now));
        com.calnoren.saas.ui.UseNowActivity trial = follow(login, com.calnoren.saas.ui.UseNowActivity.class);
        ((EditText) trial.findViewById(R.id.et_username)).setText(phone);
        // 没有同意协议: 不发验证码
        TestApp.click(trial.findViewById(R.id.b_getvercode));
        assertEquals(trial.getString(R.string.text_protocol_tips), toast());
        assertNull(verCode(phone));
        TestApp.click(trial.findViewById(R.id.lay_select_proto));
        TestApp.click(trial.findViewById(R.id.b_getvercode));
        // 验证码的回答到了 (提示过, 倒计时开始), 它的提示不会晚于后面的
        TestApp.waitFor(() -> !trial.findViewById(R.id.b_getvercode).isEnabled());
        ((EditText) trial.findViewById(R.id.et_vercode)).setText(verCode(phone));
        // 手机号不是 11 位: 不提交
        ((EditText) trial.findViewById(R.id.et_username)).setText(phone.substring(1));
        // The field now holds phone.substring(1): 13912345678 loses its first digit and becomes
        // 1912345678, ten digits long, so the submit is refused before any request.
        TestApp.click(trial.findViewById(R.id.b_submit));
        assertEquals("请输入11位手机号", toast());
        ((EditText) trial.findViewById(R.id.et_username)).setText(phone);
        TestApp.click(trial.findViewById(R.id.b_submit));
        Intent[] next = new Intent[1];
        TestApp.waitFor(() -> (next[0] = next(trial)) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(TestApp.server.data().getAsJsonObject("trialAccounts").has(phone));
        assertEquals(phone, AppCache.getInstance().getUser().getUsername());
    }

    /**
     * A clicked category 24 push whose extendData describes application 701 opens
     * CustomerAuthActivity. Agreeing finishes the screen with msg_success and stores approval 1 on
     * the server's record.
     */
    @Test
    public void pushedMiniShopAuthorizationIsApproved() throws Exception {
        TestApp.serve(TestApp.USER, db -> db.add("authApplies", com.google.gson.JsonParser.parseString(
                "[{id:701,consumerName:'东街便利店',consumerPhone:'13900000001'}]")));
        MainActivity main = main();
        main.sendBroadcast(new Intent(com.tencent.android.tpush.XGPushBaseReceiver.ACTION_PUSH_MESSAGE).setPackage(main.getPackageName())
                .putExtra("kind", "clicked")
                .putExtra("custom_content", "{\"categoryId\":24,\"title\":\"客户申请授权\",\"extendData\":"
                        + "\"{\\\"id\\\":701,\\\"type\\\":0,\\\"consumerName\\\":\\\"东街便利店\\\",\\\"consumerPhone\\\":\\\"13900000001\\\"}\"}"));
        deliver(main, com.tencent.android.tpush.XGPushBaseReceiver.ACTION_PUSH_MESSAGE);
        Intent[] open = new Intent[1];
        TestApp.waitFor(() -> (open[0] = next(main)) != null);
        com.calnoren.saas.ui.CustomerAuthActivity auth = TestApp.open(com.calnoren.saas.ui.CustomerAuthActivity.class, open[0]);
        // 先等审批状态查回来 (列表显示出申请的客户), 否则它晚到时会在"操作成功"之后再提示"已认证"
        TestApp.waitFor(() -> ((android.widget.ListView) auth.findViewById(R.id.shop_list)).getAdapter() != null);
        TestApp.click(auth.findViewById(R.id.tv_agree));
        TestApp.waitFor(auth::isFinishing);
        assertEquals(auth.getString(R.string.msg_success), toast());
        JsonObject apply = TestApp.server.data().getAsJsonArray("authApplies").get(0).getAsJsonObject();
        assertEquals(1, apply.get("approval").getAsInt());
    }

    /**
     * Seeds two ads: 801 is closeable and links to a page opened in a webview, 802 is not
     * closeable. The current banner page shows a close button and the next one does not. Tapping
     * 801 opens WorkCheckActivity with its URL, and closing it leaves one page locally and only
     * 802 in the server's list.
     */
    @Test
    public void adBannerOpensItsPageAndAClosedAdIsDropped() throws Exception {
        TestApp.serve(TestApp.USER, db -> db.add("ads", JsonParser.parseString("[{adId:801,adImg:'http://127.0.0.1:9/ad/801.png',"
                + "openUrl:'http://127.0.0.1:9/ad/801',urlOpenType:'WEBVIEW',closeable:true,closeOptionList:[{key:'dislike',text:'不感兴趣'}]},"
                + "{adId:802,adImg:'http://127.0.0.1:9/ad/802.png',closeable:false}]")));
        MainActivity main = main();
        com.bigkoo.convenientbanner.ConvenientBanner<?> banner = main.findViewById(R.id.vp_ad_loop);
        // The banner's first child is used as its ViewPager.
        androidx.viewpager.widget.ViewPager pager = (androidx.viewpager.widget.ViewPager) banner.getChildAt(0);
        TestApp.waitFor(() -> banner.getVisibility() == View.VISIBLE && pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
        // 两条广告轮播: 当前页是第一条 (可关闭), 下一页是第二条 (不可关闭)
        View first = (View) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        View second = (View) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem() + 1);
        assertEquals(View.VISIBLE, first.findViewById(R.id.ad_close).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.ad_close).getVisibility());
        TestApp.click(first);
        Intent open = next(main);
        assertEquals(com.calnoren.saas.mvp.workcheck.WorkCheckActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("http://127.0.0.1:9/ad/801", open.getStringExtra("url"));
        // 关闭第一条: 横幅只剩第二条, 服务器记下不感兴趣
        TestApp.click(first.findViewById(R.id.ad_close));
        // Checked at once: the page is dropped from the banner before the server's reply is
        // awaited below.
        assertEquals(1, pager.getAdapter().getCount());
        TestApp.waitFor(() -> TestApp.server.data().getAsJsonArray("ads").size() == 1);
        assertEquals(802, TestApp.server.data().getAsJsonArray("ads").get(0).getAsJsonObject().get("adId").getAsInt());
    }

    /**
     * Seeds two bill messages in category 4: one for bill 905, which exists, and one for bill 999,
     * which does not. Tapping the missing one toasts 单据不存在 and opens nothing. Tapping the other
     * opens SaleBillActivity for bill 905 with the BillSummary intent type.
     */
    @Test
    public void billMessageInTheToDoTabOpensItsBill() throws Exception {
        TestApp.serve(TestApp.USER, db -> {
            db.getAsJsonArray("messageCategories").add(json("{id:4,groupId:1,categoryName:'单据消息'}"));
            db.getAsJsonArray("bills").add(json("{id:905,type:0,billNo:'XS905',consumerId:21,consumerName:'东街便利店',totalAmount:72,"
                    + "warehouseId:1,workTime:'" + TODAY + " 09:00:00',details:[{goodsId:11,goodsName:'矿泉水550ml',quantity:2,currUnitFactor:24,subAmount:72}]}"));
            db.getAsJsonArray("messages").add(json("{id:511,categoryId:4,title:'销售单',subTitle:'东街便利店 72元',"
                    + "extendData:'{\\'billType\\':\\'XS\\',\\'billId\\':905}',createTime:'" + TODAY + " 09:00:00'}"));
            db.getAsJsonArray("messages").add(json("{id:512,categoryId:4,title:'销售单',subTitle:'已删除的单',"
                    + "extendData:'{\\'billType\\':\\'XS\\',\\'billId\\':999}',createTime:'" + TODAY + " 08:00:00'}"));
        });
        MainActivity main = main();
        com.calnoren.saas.mvp.home.fragment.NewMsgFragment.selectedTabIndex = 0;
        TestApp.click(main.findViewById(R.id.re_home_message));
        RecyclerView todo = main.findViewById(R.id.rv_msg_todo);
        TestApp.waitFor(() -> rows(todo).toString().contains("单据消息"));
        int i = 0;
        while (!rows(todo).get(i).contains("单据消息")) {
            i++;
        }
        TestApp.click(row(todo, i));
        MsgDetailActivity detail = follow(main, MsgDetailActivity.class);
        RecyclerView msgs = detail.findViewById(R.id.rv_msg_detail);
        TestApp.waitFor(() -> rows(msgs).toString().contains("已删除的单"));
        // 单据已不存在: 只提示
        TestApp.click(msgRow(msgs, "已删除的单"));
        TestApp.waitFor(() -> "单据不存在".equals(toast()));
        assertNull(next(detail));
        // 单据消息: 服务器查到单据后打开销售单 (查看)
        TestApp.click(msgRow(msgs, "东街便利店 72元"));
        Intent[] open = new Intent[1];
        TestApp.waitFor(() -> (open[0] = next(detail)) != null);
        assertEquals(com.calnoren.saas.ui.SaleBillActivity.class.getName(), open[0].getComponent().getClassName());
        assertEquals(905L, open[0].getLongExtra("lid", 0));
        assertEquals(com.calnoren.saas.commons.Constants.IntentType.BillSummary.getValue(), open[0].getIntExtra("intentType", -1));
    }

    /**
     * A clicked push for purchase bill 906 opens PurchaseBillActivity with lid 906 and the bill
     * passed serialized. Its supplier money text joins the prepay and debt labels with one space,
     * expected as 200.00 prepaid and 150.00 owed.
     */
    @Test
    public void clickedPurchaseOrderPushOpensTheBillWithTheSuppliersBalance() throws Exception {
        TestApp.serve(TestApp.USER, db -> db.getAsJsonArray("bills").add(json("{id:906,type:11,billNo:'CG906',supplierId:45,supplierName:'城北饮料批发',"
                + "totalAmount:30,leftAmount:30,warehouseId:1,workTime:'" + TODAY + " 09:00:00',details:[{goodsId:11,goodsName:'矿泉水550ml',"
                + "quantity:1,currUnitFactor:24,subAmount:30}]}")));
        MainActivity main = main();
        // Drains the screens started so far, so the wait below only sees the screen the push
        // opens.
        while (next(main) != null) {
        }
        main.sendBroadcast(new Intent(com.tencent.android.tpush.XGPushBaseReceiver.ACTION_PUSH_MESSAGE).setPackage(main.getPackageName())
                .putExtra("kind", "clicked")
                .putExtra("custom_content", "{\"categoryId\":4,\"title\":\"采购单\",\"extendData\":\"{\\\"billType\\\":\\\"CG\\\",\\\"billId\\\":906}\"}"));
        deliver(main, com.tencent.android.tpush.XGPushBaseReceiver.ACTION_PUSH_MESSAGE);
        // 先查单据, 再查供应商的预付款和欠款 (原欠 120 加这张单的 30), 然后打开采购单
        Intent[] open = new Intent[1];
        TestApp.waitFor(() -> (open[0] = next(main)) != null);
        assertEquals(com.calnoren.saas.ui.PurchaseBillActivity.class.getName(), open[0].getComponent().getClassName());
        // getSerializableExtra returns a boxed Long, and 906L is boxed to a Long too, so the two
        // compare equal.
        assertEquals(906L, open[0].getSerializableExtra("lid"));
        com.calnoren.saas.pojo.server.PurchaseBill bill = (com.calnoren.saas.pojo.server.PurchaseBill) open[0].getSerializableExtra("SERIAL_OBJ");
        assertEquals("CG906", bill.getBillNo());
        assertEquals(main.getString(R.string.lable_prepay_money2, "200.00") + " " + main.getString(R.string.lable_debt_money, "150.00"),
                bill.getSupplierMoney());
    }

    /** The tappable part of the message row that shows this text. */
    private static View msgRow(RecyclerView list, String text) {
        List<String> shown = rows(list);
        for (int k = 0; k < shown.size(); k++) {
            if (shown.get(k).contains(text)) {
                // The first row whose joined text contains the given text is used, and within it
                // the ll_msg_root view is returned for tapping.
                return row(list, k).findViewById(R.id.ll_msg_root);
            }
        }
        throw new AssertionError("no message " + text + " in " + shown);
    }

    /**
     * A notice with a url on the notice bar is opened as an implicit ACTION_VIEW, so nextStarted
     * is used rather than next. The server then records readFlag and one hit for 521.
     */
    @Test
    public void noticeBarOpensTheNoticePageAndMarksItRead() throws Exception {
        TestApp.serve(TestApp.USER, db -> db.getAsJsonArray("messages").add(json("{id:521,categoryId:36,title:'盘点通知',"
                + "url:'http://127.0.0.1:9/n/521',createTime:'" + TODAY + " 08:00:00'}")));
        MainActivity main = main();
        TextView notice = main.findViewById(R.id.tv_message);
        TestApp.waitFor(() -> "盘点通知".contentEquals(notice.getText()));
        // Drains every started intent, implicit ones included, so the next one read belongs to the
        // bar's tap.
        while (TestApp.nextStarted(main) != null) {
        }
        TestApp.click(main.findViewById(R.id.rl_message));
        Intent view = TestApp.nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1:9/n/521", view.getDataString());
        TestApp.waitFor(() -> message(521).has("readFlag") && message(521).has("hits"));
        assertEquals(1, message(521).get("hits").getAsInt());
    }

    /**
     * Grants the Bluetooth and location permissions, turns the shadow adapter on and names a
     * remote device, then opens the device search from the Me tab. A found broadcast lists the
     * device, and tapping it finishes the search screen with a result. That result is passed back
     * to the main screen by hand, which stores the address under print_bluetooth_address, shows it
     * and toasts a successful connection.
     */
    @Test
    public void printerFoundInTheMeTabIsConnectedAndSaved() throws Exception {
        MainActivity main = main();
        org.robolectric.Shadows.shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.BLUETOOTH_CONNECT,
                android.Manifest.permission.BLUETOOTH_SCAN, android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.READ_PHONE_STATE);
        android.bluetooth.BluetoothAdapter bt = android.bluetooth.BluetoothAdapter.getDefaultAdapter();
        org.robolectric.Shadows.shadowOf(bt).setEnabled(true);
        String mac = "00:11:22:33:44:66";
        android.bluetooth.BluetoothDevice printer = bt.getRemoteDevice(mac);
        org.robolectric.Shadows.shadowOf(printer).setName("T12 BT Printer");
        TestApp.click(main.findViewById(R.id.re_home_my));
        TestApp.click(main.findViewById(R.id.ll__bluetoothprint));
        Intent pickIntent = next(main);
        com.calnoren.saas.ui.DeviceListSearchActivity pick = TestApp.open(com.calnoren.saas.ui.DeviceListSearchActivity.class, pickIntent);
        // 搜索到的打印机列进列表, 点它连接
        pick.sendBroadcast(new Intent(android.bluetooth.BluetoothDevice.ACTION_FOUND).putExtra(android.bluetooth.BluetoothDevice.EXTRA_DEVICE, printer));
        // Runs the delivery of the found broadcast to the search screen's receiver, which adds the
        // device to the list.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        AdapterView<?> list = pick.findViewById(R.id.paired_devices);
        assertEquals(1, list.getAdapter().getCount());
        // Taps position 0, the only row, with a freshly built row view and item id 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(pick.isFinishing());
        // Robolectric does not route a finished activity's result back on its own, so the picker's
        // result code and data are given to the main screen against the original intent.
        org.robolectric.Shadows.shadowOf(main).receiveResult(pickIntent, org.robolectric.Shadows.shadowOf(pick).getResultCode(),
                org.robolectric.Shadows.shadowOf(pick).getResultIntent());
        // 连上后记下地址并显示, 再打一张测试页
        TestApp.waitFor(() -> mac.equals(com.calnoren.saas.commons.SharedPreferenceUtil.getString(main, "print_bluetooth_address", null)));
        assertEquals(mac, ((TextView) main.findViewById(R.id.tv_bluetooth_address)).getText().toString());
        assertEquals(main.getString(R.string.msg_connect_successful), toast());
    }

    /**
     * The company has openRemotePrint set to "1". The main screen is kept through its controller
     * so pause and resume can be run, which makes the Me tab read the chosen cloud printer again.
     * The first choice is made by clicking the first row; the second is made by a touch on the
     * second row's checkbox.
     */
    @Test
    public void remotePrinterChosenFromTheMeTabShowsThere() throws Exception {
        TestApp.serve(TestApp.USER, db -> db.getAsJsonObject("company").addProperty("openRemotePrint", "1"));
        // setup runs the full create, start and resume cycle, and the controller is what makes the
        // later pause().resume() possible.
        org.robolectric.android.controller.ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, login()).setup();
        MainActivity main = home.get();
        TestApp.waitFor(() -> AppCache.getInstance().getCompanyConfig().isOpenRemotePrint());
        TestApp.click(main.findViewById(R.id.re_home_my));
        TextView name = main.findViewById(R.id.tv_remote_name);
        assertEquals(main.getString(R.string.text_empty), name.getText().toString());
        TestApp.click(main.findViewById(R.id.ll_remote));
        com.calnoren.saas.mvp.print.RemotePrintConfigActivity page = follow(main, com.calnoren.saas.mvp.print.RemotePrintConfigActivity.class);
        RecyclerView list = page.findViewById(R.id.recycler_view);
        TestApp.waitFor(() -> list.getAdapter().getItemCount() == 2);
        // Measured and laid out by hand at 1080 by 1920, so findViewByPosition returns a real
        // child for position 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        TestApp.click(list.getLayoutManager().findViewByPosition(0));
        TestApp.click(page.findViewById(R.id.tv_print));
        assertTrue(page.isFinishing());
        // 回到"我的": 显示选中的云打印机
        home.pause().resume();
        assertEquals("前台云打印机", name.getText().toString());
        // 换一台: 手指点在仓库云打印机的勾选框上, 保存
        TestApp.click(main.findViewById(R.id.ll_remote));
        com.calnoren.saas.mvp.print.RemotePrintConfigActivity again = follow(main, com.calnoren.saas.mvp.print.RemotePrintConfigActivity.class);
        RecyclerView other = again.findViewById(R.id.recycler_view);
        TestApp.waitFor(() -> other.getChildCount() == 2);
        View row = other.getChildAt(1), box = row.findViewById(R.id.checkbox);
        long t = android.os.SystemClock.uptimeMillis();
        // A down and an up event at the checkbox's centre, in list coordinates (row offset plus
        // box offset plus half its size), make a finger tap on it rather than a click on the row.
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            other.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, action, row.getLeft() + box.getLeft() + box.getWidth() / 2f,
                    row.getTop() + box.getTop() + box.getHeight() / 2f, 0));
        }
        // Runs what the touch posted on the main looper before the selection is saved.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        TestApp.click(again.findViewById(R.id.tv_print));
        home.pause().resume();
        assertEquals("仓库云打印机", name.getText().toString());
    }

    /**
     * Starts with no consent: the slider webview has loaded nothing and the login tap toasts
     * text_protocol_tips. Ticking the box loads the bundled sliderV2.html, and the server refuses
     * an unknown user with 用户不存在. After the slider interface has returned a result, the real user
     * logs in.
     */
    @Test
    public void loginWaitsForTheAgreementWhichLoadsTheSliderPage() throws Exception {
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        Intent[] next = new Intent[1];
        TestApp.waitFor(() -> (next[0] = next(startup)) != null);
        LoginActivity login = TestApp.open(LoginActivity.class, next[0]);
        android.webkit.WebView web = login.findViewById(R.id.web_view);
        assertNull(org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl());
        EditText user = login.findViewById(R.id.et_username), password = login.findViewById(R.id.et_password);
        user.setText("nobody");
        password.setText(TestApp.PASSWORD);
        // 没有同意协议: 不登录
        TestApp.click(login.findViewById(R.id.login_loginbutton));
        assertEquals(login.getString(R.string.text_protocol_tips), toast());
        // 同意后载入应用自带的滑块校验页
        TestApp.click(login.findViewById(R.id.lay_select_proto));
        assertEquals("file:///android_asset/sliderV2.html", org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl());
        // Opening and closing the asset fails the test when sliderV2.html is not packaged with the
        // app.
        login.getAssets().open("sliderV2.html").close();
        // 没有这个用户: 服务器拒绝
        TestApp.click(login.findViewById(R.id.login_loginbutton));
        TestApp.waitFor(() -> "用户不存在".equals(toast()));
        assertNull(next(login));
        // 滑块页交回校验结果后, 正确的用户登录
        Object js = org.robolectric.Shadows.shadowOf(web).getJavascriptInterface("slideAppInterface");
        // Called through the webview's slideAppInterface bridge, the same path the slider page's
        // script uses.
        js.getClass().getMethod("getCaptchaVerifyParam", String.class).invoke(js, "{\"slide\":\"ok\"}");
        user.setText(TestApp.USER);
        TestApp.click(login.findViewById(R.id.login_loginbutton));
        TestApp.waitFor(() -> (next[0] = next(login)) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
    }

    /**
     * Opens person info from the Me tab, picks the camera in the photo dialog and writes a JPEG
     * where the app asked. UCrop's result is then handed back. The upload is recorded as
     * uploadHead, and its URL becomes both the server user's headUrl and the locally kept avatar.
     */
    @Test
    public void avatarFromTheCameraIsCroppedUploadedAndKept() throws Exception {
        MainActivity main = main();
        org.robolectric.Shadows.shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        TestApp.click(main.findViewById(R.id.re_home_my));
        TestApp.click(main.findViewById(R.id.rl_head_infos));
        com.calnoren.saas.ui.PersonInfoActivity info = follow(main, com.calnoren.saas.ui.PersonInfoActivity.class);
        assertEquals(TestApp.USER, ((TextView) info.findViewById(R.id.tv_user_name)).getText().toString());
        // 点头像 -> 选图对话框 -> 拍照
        TestApp.click(info.findViewById(R.id.rl_head_infos));
        View camera = null;
        // Searches every fragment's view for tv_camera and keeps the last one found; camera stays
        // null when no fragment has it.
        for (androidx.fragment.app.Fragment f : info.getSupportFragmentManager().getFragments()) {
            camera = f.getView() != null && f.getView().findViewById(R.id.tv_camera) != null ? f.getView().findViewById(R.id.tv_camera) : camera;
        }
        TestApp.click(camera);
        takePhoto(info);
        // 拍好的照片进裁剪页 (正方形), 裁剪结果交回后上传
        Intent[] crop = new Intent[1];
        TestApp.waitFor(() -> (crop[0] = TestApp.nextStarted(info)) != null);
        assertEquals(com.yalantis.ucrop.UCropActivity.class.getName(), crop[0].getComponent().getClassName());
        com.yalantis.ucrop.UCropActivity cropped = TestApp.open(com.yalantis.ucrop.UCropActivity.class, crop[0]);
        // The crop screen's result code and data are handed back to the info screen by hand,
        // against the intent that started it.
        org.robolectric.Shadows.shadowOf(info).receiveResult(crop[0], org.robolectric.Shadows.shadowOf(cropped).getResultCode(),
                org.robolectric.Shadows.shadowOf(cropped).getResultIntent());
        TestApp.waitFor(() -> TestApp.server.data().has("files"));
        JsonObject file = TestApp.server.data().getAsJsonArray("files").get(0).getAsJsonObject();
        assertEquals("uploadHead", file.get("action").getAsString());
        String url = file.get("downloadUrl").getAsString();
        assertEquals(url, TestApp.server.data().getAsJsonObject("user").get("headUrl").getAsString());
        TestApp.waitFor(() -> url.equals(com.calnoren.saas.commons.helper.ImageUploadHelper.getLocalAvatarImage()));
    }

    /** Taps the right with this name on the All tab (once the rights of this login have come into it). */
    private static void tapRight(RecyclerView all, String name) {
        // String.valueOf gives the list's [a, b] form, so the name appearing anywhere in any row
        // satisfies the wait.
        TestApp.waitFor(() -> String.valueOf(rows(all)).contains(name));
        List<String> shown = rows(all);
        for (int k = 0; k < shown.size(); k++) {
            // A row whose whole text is the name plus 管理 is a group heading and is skipped; the
            // first other row containing the name is tapped.
            if (shown.get(k).contains(name) && !shown.get(k).equals(name + "管理")) {
                // Rows read first|second: a row starting with the name holds it as the first right
                // (ll_rights01), otherwise as the second (ll_rights02). For example, 我的考勤 in
                // 考勤打卡|我的考勤 taps ll_rights02.
                TestApp.click(row(all, k).findViewById(shown.get(k).startsWith(name) ? R.id.ll_rights01 : R.id.ll_rights02));
                return;
            }
        }
        throw new AssertionError("no right " + name + " in " + shown);
    }

    /** What the page calls on the app's JS interface "android". */
    private static Object js(android.webkit.WebView web, String method, String... args) {
        Object js = org.robolectric.Shadows.shadowOf(web).getJavascriptInterface("android");
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        try {
            java.lang.reflect.Method m = js.getClass().getMethod(method, types);
            m.setAccessible(true);
            return m.invoke(js, (Object[]) args);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** The camera the screen opened takes a photo into the file it was given. */
    private static void takePhoto(Activity screen) throws Exception {
        Intent[] shot = new Intent[1];
        // Waits for the ACTION_IMAGE_CAPTURE intent, taking and dropping any other intents started
        // before it.
        TestApp.waitFor(() -> (shot[0] = TestApp.nextStarted(screen)) != null
                && android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(shot[0].getAction()));
        // The path is the one the app stored in SPUtils under take_pic_file when it opened the
        // camera.
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(SPUtils.getInstance().getString("take_pic_file"))) {
            android.graphics.Bitmap.createBitmap(320, 240, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        // RESULT_OK with null data: the screen has to find the photo at the path it chose, since
        // the result carries none.
        org.robolectric.Shadows.shadowOf(screen).receiveResult(shot[0], Activity.RESULT_OK, null);
    }

    /**
     * Three system properties supply the location fix; finally clears them so no later test sees
     * them. Tapping 考勤打卡 looks up the user's attendance group and opens the check-in page with it.
     * The page's getLocation answer gives the coordinates, and the openCamera photo is uploaded as
     * uploadAttendancePunchImage with the address and today's date before its URL is handed back
     * to the page.
     */
    @Test
    public void attendanceCheckInSendsThePhotoWithTheLocation() throws Exception {
        System.setProperty("baidu.location.lat", "31.2304");
        System.setProperty("baidu.location.lng", "121.4737");
        System.setProperty("baidu.location.address", "上海市黄浦区南京东路1号");
        try {
            MainActivity main = main();
            org.robolectric.Shadows.shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.CAMERA,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
            TestApp.click(main.findViewById(R.id.re_home_all));
            tapRight(main.findViewById(R.id.recycler_view), "考勤打卡");
            // 先查用户的考勤组, 组信息带进打卡页
            Intent[] open = new Intent[1];
            TestApp.waitFor(() -> (open[0] = next(main)) != null);
            assertEquals(com.calnoren.saas.mvp.workcheck.WorkCheckActivity.class.getName(), open[0].getComponent().getClassName());
            // The data extra is the attendance group as JSON; its workTimeBegin 09:00 comes from
            // the default server data.
            assertEquals("09:00", json(open[0].getStringExtra("data")).get("workTimeBegin").getAsString());
            com.calnoren.saas.mvp.workcheck.WorkCheckActivity page = TestApp.open(com.calnoren.saas.mvp.workcheck.WorkCheckActivity.class, open[0]);
            android.webkit.WebView web = page.findViewById(R.id.webview);
            assertEquals(NetWorkConfig.getH5Url(), org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl());

            // 页面取定位: 定位回来后给出经纬度
            JsonObject[] at = new JsonObject[1];
            // Polled until the answer's state reads 0; the lat and lng are then read from that
            // same answer.
            TestApp.waitFor(() -> (at[0] = json((String) js(web, "getLocation"))).get("state").getAsInt() == 0);
            assertEquals(31.2304, at[0].get("lat").getAsDouble(), 1e-6);
            assertEquals(121.4737, at[0].get("lng").getAsDouble(), 1e-6);

            // 页面拍照: 照片带时间和地址上传, 结果交回页面
            js(web, "openCamera");
            takePhoto(page);
            // The page receives the result as a javascript: URL loaded in the webview, so the last
            // loaded URL tells when the upload has finished.
            TestApp.waitFor(() -> org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl().startsWith("javascript:window.responseImageLocalPath"));
            JsonObject file = TestApp.server.data().getAsJsonArray("files").get(0).getAsJsonObject();
            assertEquals("uploadAttendancePunchImage", file.get("action").getAsString());
            // imageData is itself a JSON string on the server's file record, holding the address
            // and a date whose text starts with today's date.
            JsonObject info = json(file.get("imageData").getAsString());
            assertEquals("上海市黄浦区南京东路1号", info.get("address").getAsString());
            assertTrue(info.get("date").getAsString().startsWith(TODAY));
            assertTrue(org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl().contains(file.get("downloadUrl").getAsString()));
        } finally {
            System.clearProperty("baidu.location.lat");
            System.clearProperty("baidu.location.lng");
            System.clearProperty("baidu.location.address");
        }
    }

    /**
     * Seeds accounttype 1 on the user before login. Covers the leave page and its approval-records
     * button, and the leave photo handed back as thumbnail, picture and image id. It also covers
     * the target page, opened with the token, company 100 and user 1, whose callTel bridge starts
     * the dialler and closes the page, and the KOP link in the Me tab.
     */
    @Test
    public void leaveTargetAndKopPagesOpenWithTheirAddresses() throws Exception {
        TestApp.serve(TestApp.USER, db -> db.getAsJsonObject("user").addProperty("accounttype", 1));
        MainActivity main = main();
        org.robolectric.Shadows.shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        TestApp.click(main.findViewById(R.id.re_home_all));
        RecyclerView all = main.findViewById(R.id.recycler_view);
        tapRight(all, "考勤请假");
        com.calnoren.saas.mvp.workcheck.WorkCheckActivity leave = follow(main, com.calnoren.saas.mvp.workcheck.WorkCheckActivity.class);
        android.webkit.WebView web = leave.findViewById(R.id.webview);
        assertEquals(NetWorkConfig.getH5Url() + "applyForLeave", org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl());
        // 页面标题是考勤请假时, 右上角"审批记录"打开审批记录页
        org.robolectric.Shadows.shadowOf(web).getWebChromeClient().onReceivedTitle(web, "考勤请假");
        // onReceivedTitle was called on the chrome client by hand just above, as a loaded page
        // would report its title; the toolbar's right button then reads 审批记录.
        TextView records = leave.findViewById(R.id.navbar_right_btn);
        assertEquals("审批记录", records.getText().toString());
        TestApp.click(records);
        assertEquals(NetWorkConfig.getH5Url() + "applyForLeaveManager", org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl());
        // 请假附图: 上传后原图, 缩略图和图片号交回页面
        js(web, "openCameraForLeave");
        takePhoto(leave);
        TestApp.waitFor(() -> org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl().startsWith("javascript:window.responseImageLocalPath"));
        JsonObject file = TestApp.server.data().getAsJsonArray("files").get(0).getAsJsonObject();
        assertEquals("uploadFilesImage", file.get("action").getAsString());
        assertEquals("javascript:window.responseImageLocalPath({pictureThumbnailPath:'" + file.get("downloadUrl").getAsString()
                + "',picturePath:'" + file.get("downloadUrl").getAsString() + "',imgId:'" + file.get("imgId").getAsString() + "'});",
                org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl());

        // 我的目标: 带用户的令牌, 公司和用户号
        tapRight(all, "我的目标");
        Intent target = next(main);
        assertEquals(com.calnoren.saas.mvp.workcheck.WorkCheckActivity.class.getName(), target.getComponent().getClassName());
        com.calnoren.saas.pojo.User user = AppCache.getInstance().getUser();
        assertTrue(target.getStringExtra("url").endsWith("myTarget?token=" + user.getGlobalToken() + "&cid=100&userId=1"));
        com.calnoren.saas.mvp.workcheck.WorkCheckActivity page = TestApp.open(com.calnoren.saas.mvp.workcheck.WorkCheckActivity.class, target);
        android.webkit.WebView web2 = page.findViewById(R.id.webview);
        assertEquals(target.getStringExtra("url"), org.robolectric.Shadows.shadowOf(web2).getLastLoadedUrl());
        // 页面里拨号: 打开拨号盘并关闭本页
        js(web2, "callTel", "{\"phone\":\"13900000001\"}");
        // callTel was given a JSON argument holding the phone; the dial intent is implicit, so
        // nextStarted reads it.
        Intent dial = TestApp.nextStarted(page);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000001", dial.getDataString());
        assertTrue(page.isFinishing());

        // KOP: 只有老板账号在"我的"里有入口
        TestApp.click(main.findViewById(R.id.re_home_my));
        TestApp.click(main.findViewById(R.id.ll_kop));
        Intent kop = next(main);
        assertEquals("KOP", kop.getStringExtra("title"));
        // The token is matched as any run of characters without &, so only its presence and the
        // cid and source parts are checked.
        assertTrue(kop.getStringExtra("url").matches(".*/crm/kop\\?token=[^&]+&cid=100&source=saas_android"));
    }

    /**
     * A server app record with forceUpdate '1' and a higher version blocks the login. The app
     * toasts the required version, starts no screen and keeps no token. The dialog's manual update
     * starts a view of the app's fixed downloadApk address, not the record's path, followed by an
     * uninstall of this package.
     */
    @Test
    public void forcedNewVersionStopsTheLoginAndOffersTheDownload() throws Exception {
        TestApp.serve(TestApp.USER, db -> db.add("app", json("{versionname:'4.1.0',versioncode:410,miniVersionCode:0,forceUpdate:'1',path:'http://127.0.0.1:9/dl/calnoren.apk'}")));
        LoginActivity login = loginScreen();
        TestApp.click(login.findViewById(R.id.login_loginbutton));
        TestApp.waitFor(() -> "当前版本过低, 请升级到4.1.0".equals(toast()));
        assertNull(next(login));
        assertNull(AppCache.getInstance().getUser().getSafeToken());
        // 版本升级: 只有"手动更新", 打开下载地址, 再请卸载本应用 (后开的先取出)
        confirm(login, "手动更新");
        Intent uninstall = TestApp.nextStarted(login);
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.calnoren.saas", uninstall.getDataString());
        Intent view = TestApp.nextStarted(login);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The opened address is the app's constant download URL, not the path in the server's app
        // record.
        assertEquals(com.calnoren.saas.config.Constant.URL.downloadApk, view.getDataString());
    }

    /**
     * Gives the first attendance group an empty userIds list, so the user belongs to no group.
     * Tapping 考勤打卡 toasts 未加入考勤组 and opens nothing, and once that lookup has ended a second tap
     * must toast again.
     */
    @Test
    public void attendanceCheckInStaysClosedOutsideAnAttendanceGroup() throws Exception {
        TestApp.serve(TestApp.USER, db -> db.getAsJsonArray("attendanceGroups").get(0).getAsJsonObject().add("userIds", new com.google.gson.JsonArray()));
        MainActivity main = main();
        TestApp.click(main.findViewById(R.id.re_home_all));
        RecyclerView all = main.findViewById(R.id.recycler_view);
        tapRight(all, "考勤打卡");
        TestApp.waitFor(() -> "未加入考勤组".equals(toast()));
        assertNull(next(main));
        // 查询结束后可以再点
        ShadowToast.reset();
        // The shadow toasts were reset just above, so this wait needs a new toast from the second
        // tap rather than the first one that is still the latest.
        tapRight(all, "考勤打卡");
        TestApp.waitFor(() -> "未加入考勤组".equals(toast()));
    }

    /**
     * Opens the notices detail list, stops the server and asks for a top refresh with the spinner
     * showing. The failed request must turn refreshing off.
     */
    @Test
    public void messagePullWithTheServerDownStopsTheSpinner() throws Exception {
        TestApp.serve(TestApp.USER, db -> db.getAsJsonArray("messages").add(json("{id:502,categoryId:36,title:'国庆放假通知',subTitle:'放假七天',createTime:'" + TODAY + " 09:00:00'}")));
        MainActivity main = main();
        com.calnoren.saas.mvp.home.fragment.NewMsgFragment.selectedTabIndex = 1;
        TestApp.click(main.findViewById(R.id.re_home_message));
        RecyclerView channels = main.findViewById(R.id.rv_notifications);
        TestApp.waitFor(() -> channels.getAdapter().getItemCount() > 0);
        TestApp.click(row(channels, 0));
        MsgDetailActivity detail = follow(main, MsgDetailActivity.class);
        RecyclerView msgs = detail.findViewById(R.id.rv_msg_detail);
        TestApp.waitFor(() -> msgs.getAdapter().getItemCount() > 0);
        // 断网时下拉: 请求失败, 转圈要停下
        TestApp.stopServer();
        com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout pull = detail.findViewById(R.id.swipyrefreshlayout);
        // The spinner is switched on by hand because calling onRefresh directly skips the pull
        // gesture that would show it.
        pull.setRefreshing(true);
        detail.onRefresh(com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection.TOP);
        TestApp.waitFor(() -> !pull.isRefreshing());
    }
}

package com.calnoren.saas;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.calnoren.saas.config.NetWorkConfig;
import com.calnoren.saas.ui.LoginActivity;
import com.calnoren.saas.ui.StartupActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import server.StandInServer;

/**
 * Test support: the server stand-in on a free port of this machine, the app pointed at it the way the developer
 * dialog (view/DialogTempConfig) does, and the steps a user takes to log in.
 */
public final class TestApp {

    public static final String USER = "demo";
    public static final String PASSWORD = "123456";

    public static StandInServer server;

    private TestApp() {
    }

    /** Starts the stand-in (from stubs/server/seed.json) and points the running app at it. */
    public static StandInServer startServer() throws Exception {
        start(new File("stubs/server/seed.json"), USER);
        // the event bus outlives a test: the main screens of earlier tests (never destroyed) would sync again on a
        // pull or a fix-sync command, into this test's database
        com.sum.library.utils.LiveDataEventBus.removeKey("event_refresh_all_data");
        return server;
    }

    /** Two tastes of this goods of the seed, copies of it added to the seed's goods: 柠檬味 (id 14) and 蜂蜜味 (id 15). */
    public static JsonObject[] tastes(JsonObject db, JsonObject of) {
        String[][] names = {{"14", "柠檬味"}, {"15", "蜂蜜味"}};
        JsonObject[] added = new JsonObject[names.length];
        for (int i = 0; i < names.length; i++) {
            added[i] = of.deepCopy();
            added[i].addProperty("id", Long.parseLong(names[i][0]));
            added[i].addProperty("name", names[i][1]);
            added[i].addProperty("specifications1", names[i][1]);
            db.getAsJsonArray("goods").add(added[i]);
        }
        return added;
    }

    /** Restarts the stand-in on seed.json changed by the test, for this login name (in place of the one setUp started). */
    public static void serve(String user, Consumer<JsonObject> change) throws Exception {
        stopServer();
        JsonObject db = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        change.accept(db);
        File seed = File.createTempFile("seed", ".json");
        seed.deleteOnExit();
        Files.write(seed.toPath(), db.toString().getBytes(StandardCharsets.UTF_8));
        start(seed, user);
    }

    public static void serve(Consumer<JsonObject> change) throws Exception {
        serve(USER, change);
    }

    /** The stand-in on this seed, the app pointed at it the way the developer dialog does. */
    private static void start(File seed, String user) throws Exception {
        server = new StandInServer(seed, user, PASSWORD, null).start(0);
        SPUtils.getInstance().put("env_input_url", server.getUrl());
        NetWorkConfig.changeNetWorkType("test_input");
    }

    public static void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Runs the main looper until the condition holds (requests run on other threads and post back). */
    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 30_000;
        boolean met;
        while (!(met = condition.getAsBoolean()) && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        ShadowLooper.idleMainLooper();
        assertTrue("timed out", met);
    }

    /** Waits till a bill line's change dialog has its unit price and stock (its 确定 is refused till then). */
    public static void lineDialogReady(android.app.Dialog modify) {
        waitFor(() -> !org.robolectric.util.ReflectionHelpers.<Boolean>getField(modify, "isLoadingUnitPrice")
                && ((TextView) modify.findViewById(R.id.tv_real_stock_num)).length() > 0);
    }

    /** The showing dialog that holds the view of this id, whichever was shown last; null if none does. */
    public static android.app.Dialog shownDialog(int id) {
        return org.robolectric.shadows.ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.isShowing() && d.findViewById(id) != null).findFirst().orElse(null);
    }

    /** Allows every permission that the manifest asks for, as a user who taps "allow" on each request would. */
    public static void allowAll() throws Exception {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    /** A tap: the click, then the main looper runs (ButterKnife takes one click per looper turn). */
    public static void click(android.view.View view) {
        assertTrue(view.performClick());
        ShadowLooper.idleMainLooper();
    }

    /** The text of the latest toast, or null (ToastUtils puts it in a TextView of its own view). */
    public static String toast() {
        android.widget.Toast t = ShadowToast.getLatestToast();
        if (t == null || t.getView() == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        android.view.View v = t.getView() instanceof TextView ? t.getView() : t.getView().findViewById(android.R.id.message);
        return v instanceof TextView ? ((TextView) v).getText().toString() : String.valueOf(t.getView());
    }

    /** The next screen started from {@code from}; utilcode's permission screen (the system's ask) is passed over. */
    public static Intent nextStarted(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        while (next != null && next.getComponent() != null
                && next.getComponent().getClassName().endsWith("UtilsTransActivity")) {
            next = shadowOf(from).getNextStartedActivity();
        }
        return next;
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** From the start: the login screen, user and password typed, the privacy box ticked, the slider passed. */
    public static LoginActivity loginScreen() {
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        LoginActivity login = open(LoginActivity.class, nextStarted(startup));
        ((EditText) login.findViewById(R.id.et_username)).setText(USER);
        ((EditText) login.findViewById(R.id.et_password)).setText(PASSWORD);
        if (!com.calnoren.saas.commons.helper.PrivacyAgreementHelper.getInstance().hasAgreeProtocol()) {
            click(login.findViewById(R.id.lay_select_proto));
        }
        // what the slider page hands over through its JS interface once the slider reaches the end
        login.getCaptchaVerifyParam("{\"slide\":\"ok\"}");
        return login;
    }

    /** Logs in against the stand-in and returns the Intent of the screen that login opens. */
    public static Intent login() {
        LoginActivity login = loginScreen();
        click(login.findViewById(R.id.login_loginbutton));
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted(login)) != null);
        return next[0];
    }
}

/*
 * Drives the account screens end to end against the stub server: registering, logging in from
 * different entry points, logging out, resetting and changing a password, version checks, the
 * about screens and the input checks. Each test builds activities with Robolectric, types into
 * fields and clicks. It then checks the latest toast, the values in BaseApp storage and the rows
 * in the stub server's tables. A @Before hook wraps the password-carrying endpoints to record each
 * request's query, so assertKept can show a password never appeared in a link or a log message.
 */
package cn.calrinor.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.calrinor.app.activity.About;
import cn.calrinor.app.activity.AboutActivity;
import cn.calrinor.app.activity.Login;
import cn.calrinor.app.activity.ModifyPassword;
import cn.calrinor.app.activity.Register;
import cn.calrinor.app.activity.ResetPassword;
import cn.calrinor.app.activity.Setting;
import cn.calrinor.app.user.MobileUser;
import cn.calrinor.app.user.UserUtil;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountsTest extends AppTestBase {

    /** The links' own queries of the requests that carry a password. */
    private final List<String> queries = new ArrayList<String>();

    @Before
    public void recordQueries() {
        // Each named endpoint is replaced by a wrapper that records the query and then calls the
        // endpoint it replaced, so replies are unchanged.
        for (String name : new String[] {"userLogin", "userRegister", "resetPasswordByVerifyCodeURL", "modifyPasswordURL"}) {
            StubServer.Endpoint real = server.endpoint(name);
            server.on(name, request -> {
                queries.add(String.valueOf(request.query));
                return real.handle(request);
            });
        }
    }

    /** The password went in a request's body: neither a link nor the log holds it. */
    private void assertKept(String password) {
        // An empty list would let the loop pass without any check, so at least one password
        // request must have been made.
        assertFalse(queries.isEmpty());
        for (String query : queries) {
            assertFalse(query, query.contains(password));
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains(password));
        }
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Reads the code the server stored for the phone, so a test can type the right code.
     */
    private static String code(String phone) {
        return (String) server.db.find("ver_codes", "phone", phone).get("code");
    }

    private static String password(String id) {
        return (String) server.db.find("users", "id", id).get("password");
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Checks that the next started intent targets the given class and returns it, so the test can
     * build that screen.
     */
    private static Intent started(Class<?> activity) {
        Intent intent = nextStarted();
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Logs in on the Login screen built from intent; returns it. */
    private static Login login(Intent intent, String phone, String password) {
        // setup runs the activity through create, start and resume, so its views exist before
        // typing.
        Login login = Robolectric.buildActivity(Login.class, intent).setup().get();
        type(login, R.id.name, phone);
        type(login, R.id.psd, password);
        click(login, R.id.login);
        return login;
    }

    /**
     * Puts the stored state of a logged-in user with id 1 into BaseApp without going through the
     * server.
     */
    private static void logInUser1() {
        BaseApp.set("user_id", "1");
        BaseApp.set("user_phone", "13800000001");
        BaseApp.set("user_password", "123456");
    }

    @Test
    public void registerThenLogIn() {
        Register register = Robolectric.buildActivity(Register.class).setup().get();
        type(register, R.id.phone, "13900000009");
        click(register, R.id.get_ver_code);
        assertEquals("发送成功，请注意查收！", toast());
        // Types the code the server saved for this phone, which exists only because the send above
        // succeeded.
        type(register, R.id.ver_code, code("13900000009"));
        type(register, R.id.passoword, "abc12345");
        type(register, R.id.confirm_psd, "abc12345");
        click(register, R.id.registerSubmit);
        assertEquals("注册成功，请登录", toast());
        assertTrue(register.isFinishing());

        Login login = login(new Intent(), "13900000009", "abc12345");
        assertTrue(login.isFinishing());
        assertEquals("13900000009", BaseApp.get("user_phone", ""));
        // The stored user id must equal the id the server gave the new row.
        assertEquals(server.db.find("users", "phone", "13900000009").get("id"), BaseApp.get("user_id", ""));
        assertKept("abc12345");
    }

    @Test
    public void autoLoginKeepsThePasswordOutOfTheLinkAndTheLog() throws Exception {
        logInUser1();
        // autoLogin uses the credentials set by logInUser1; assertKept then shows the stored
        // password went only in a body.
        UserUtil.autoLogin();
        settle();
        assertEquals("张师傅", MobileUser.getInstance().getUser().getUser_name());
        assertKept("123456");
    }

    @Test
    public void registerRefusesAWrongCodeAndATakenPhone() {
        int users = server.db.table("users").size();
        Register register = Robolectric.buildActivity(Register.class).setup().get();
        type(register, R.id.phone, "13800000001");
        click(register, R.id.get_ver_code);
        String right = code("13800000001");
        // Picks a code that cannot equal the right one: "000000", or "000001" when the right code
        // is "000000".
        type(register, R.id.ver_code, right.equals("000000") ? "000001" : "000000");
        type(register, R.id.passoword, "abc12345");
        type(register, R.id.confirm_psd, "abc12345");
        click(register, R.id.registerSubmit);
        // The wrong code is refused even though the phone is taken, and the taken phone shows only
        // with the right code, so the code is checked before the phone.
        assertEquals("验证码错误", toast());
        type(register, R.id.ver_code, right);
        click(register, R.id.registerSubmit);
        assertEquals("该手机号已经注册", toast());
        assertFalse(register.isFinishing());
        // Neither attempt added a user row.
        assertEquals(users, server.db.table("users").size());
    }

    @Test
    public void logInFromSettingShowsLogout() {
        // The controller is kept so the screen can be paused and resumed later.
        ActivityController<Setting> controller = Robolectric.buildActivity(Setting.class).setup();
        Setting setting = controller.get();
        assertTrue(shown(setting, R.id.login));
        click(setting, R.id.login);
        // The Login screen is built from the intent that Setting started; 654321 is the wrong
        // password for this user.
        Login login = login(started(Login.class), "13800000001", "654321");
        assertEquals("用户名或密码错误", toast());
        type(login, R.id.psd, "123456");
        click(login, R.id.login);
        assertEquals("已登录", toast());
        assertTrue(login.isFinishing());
        assertEquals("1", BaseApp.get("user_id", ""));
        assertEquals("张师傅", BaseApp.get("user_name", ""));
        assertEquals("123456", BaseApp.get("user_password", ""));
        assertEquals("顺达汽修", BaseApp.get("engineer_company", ""));
        // The rows are checked after pausing and resuming Setting, so the screen has run onResume
        // again since the login.
        controller.pause().resume();
        assertTrue(shown(setting, R.id.logout));
        assertFalse(shown(setting, R.id.login));
    }

    @Test
    public void logInFromTheLaunchAdStoresTheUserAndOpensMain() {
        // The fromLaunch extra is the string "true". With it, a failed login starts nothing and
        // the left title is hidden, and a successful one opens MainActivity.
        Intent intent = new Intent().putExtra("fromLaunch", "true");
        Login login = login(intent, "13800000001", "12345678");
        assertEquals("用户名或密码错误", toast());
        assertNull(nextStarted());
        assertFalse(shown(login, R.id.left_title));
        type(login, R.id.psd, "123456");
        click(login, R.id.login);
        assertEquals("1", BaseApp.get("user_id", ""));
        assertEquals("123456", BaseApp.get("user_password", ""));
        started(MainActivity.class);
        assertTrue(login.isFinishing());
    }

    @Test
    public void unknownPhoneCannotLogIn() {
        // A phone with no users row gets the register prompt, and nothing is stored.
        login(new Intent(), "13700000000", "123456");
        assertEquals("该用户名还未注册，请注册", toast());
        assertEquals("", BaseApp.get("user_id", ""));
    }

    @Test
    public void logOutFromSetting() {
        logInUser1();
        BaseApp.set("user_name", "张师傅");
        Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
        assertTrue(shown(setting, R.id.logout));
        click(setting, R.id.logout);
        // Moves the main looper's clock 1.5 seconds ahead, so work the logout posted with a delay
        // has run before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("已退出", toast());
        assertEquals("", BaseApp.get("user_id", ""));
        assertEquals("", BaseApp.get("user_name", ""));
        assertTrue(shown(setting, R.id.login));
        assertFalse(shown(setting, R.id.logout));
    }

    @Test
    public void resetPasswordThenLogIn() {
        ResetPassword reset = Robolectric.buildActivity(ResetPassword.class).setup().get();
        type(reset, R.id.phone, "13800000001");
        click(reset, R.id.get_ver_code);
        assertEquals("验证码已发送，请注意查收短信", toast());
        String right = code("13800000001");
        type(reset, R.id.ver_code, right.equals("000000") ? "000001" : "000000");
        type(reset, R.id.new_psd, "newpass1");
        click(reset, R.id.right);
        assertEquals("验证码错误", toast());
        // The refused reset leaves the stored password as it was.
        assertEquals("123456", password("1"));
        type(reset, R.id.ver_code, right);
        click(reset, R.id.right);
        assertEquals("密码已重置", toast());
        assertTrue(reset.isFinishing());

        // Logging in with the new password shows the reset reached the server's users row.
        login(new Intent(), "13800000001", "newpass1");
        assertEquals("1", BaseApp.get("user_id", ""));
        assertKept("newpass1");
    }

    @Test
    public void changePasswordFromSetting() {
        Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
        // Without a logged-in user, the row shows a prompt and starts Login instead of the change
        // screen.
        click(setting, R.id.modify_password_layout);
        assertEquals("请登录", toast());
        started(Login.class);

        logInUser1();
        click(setting, R.id.modify_password_layout);
        // Builds ModifyPassword from the intent Setting started, so any extras it carries reach
        // the screen.
        ModifyPassword modify = Robolectric.buildActivity(ModifyPassword.class, started(ModifyPassword.class)).setup().get();
        type(modify, R.id.old_psd, "1234567");
        type(modify, R.id.new_psd, "654321a");
        type(modify, R.id.confirm_new_psd, "654321a");
        click(modify, R.id.right);
        assertEquals("用户名或密码错误", toast());
        assertEquals("123456", password("1"));
        type(modify, R.id.old_psd, "123456");
        click(modify, R.id.right);
        assertEquals("修改成功", toast());
        assertTrue(modify.isFinishing());
        // A successful change clears the stored id and password, so the user must log in again.
        // The next two logins check this: the old password fails and the new one works.
        assertEquals("", BaseApp.get("user_id", ""));
        assertEquals("", BaseApp.get("user_password", ""));

        login(new Intent(), "13800000001", "123456");
        assertEquals("用户名或密码错误", toast());
        login(new Intent(), "13800000001", "654321a");
        assertEquals("1", BaseApp.get("user_id", ""));
        assertKept("654321a");
        // Both the new and the old password are checked, since the change request carried each.
        assertKept("123456");
    }

    @Test
    public void aNewerVersionOpensTheUpdateDialog() {
        // Sets the url that the dialog's positive button must open; server.absolute turns it into
        // the full address checked at the end.
        server.db.find("versions", "plate", "1").put("url", "/download/app-1.1.apk");
        Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
        click(setting, R.id.check_version_layout);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("有新版本，点击确定下载。", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the click's work run before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(server.absolute("/download/app-1.1.apk"), view.getDataString());
    }

    @Test
    public void theSameVersionIsTheNewest() {
        // Setting the server's version to 1.0, the version the about screens show, makes the check
        // report no update.
        server.db.find("versions", "plate", "1").put("version", "1.0");
        Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
        click(setting, R.id.check_version_layout);
        assertEquals("已经是最新版本", toast());
    }

    @Test
    public void bothAboutRowsOpenTheirScreen() {
        Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
        // Parallel arrays: row i must open screens[i], whose title is titles[i].
        int[] rows = {R.id.about_layout, R.id.about_layout_2};
        Class<?>[] screens = {About.class, AboutActivity.class};
        String[] titles = {"关于我们", "软件介绍"};
        for (int i = 0; i < 2; i++) {
            click(setting, rows[i]);
            // asSubclass gives buildActivity the Activity type it needs from the Class<?> in the
            // array.
            Activity about = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), started(screens[i])).setup().get();
            assertEquals(titles[i], ((TextView) about.findViewById(R.id.title)).getText().toString());
            assertEquals("e点到 V1.0", ((TextView) about.findViewById(R.id.version)).getText().toString());
            about.findViewById(R.id.back).performClick();
            assertTrue(about.isFinishing());
        }
    }

    /** Fills the fields in order, clicks submit, and checks the tip and that nothing was sent. */
    private static void refuses(Activity activity, int submit, int[] fields, String[] values, String tip) {
        for (int i = 0; i < fields.length; i++) {
            type(activity, fields[i], values[i]);
        }
        // Counted after typing and before the click, so only the submit itself is checked for
        // adding a user.
        int users = server.db.table("users").size();
        click(activity, submit);
        assertEquals(tip, toast());
        assertFalse(activity.isFinishing());
        assertEquals(users, server.db.table("users").size());
    }

    @Test
    public void filtersRefuseMissingOrBadFields() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        int[] l = {R.id.name, R.id.psd};
        // Each case breaks one field and leaves the others valid, so the tip shows which check
        // caught it.
        refuses(login, R.id.login, l, new String[] {"", "123456"}, "请输入手机号");
        refuses(login, R.id.login, l, new String[] {"13800000001", ""}, "请输入密码");
        refuses(login, R.id.login, l, new String[] {"1380000", "123456"}, "请输入正确的手机号");
        // Five characters is one short of the 6-to-18 range.
        refuses(login, R.id.login, l, new String[] {"13800000001", "12345"}, "请输入6-18位的密码");
        assertEquals("", BaseApp.get("user_id", ""));

        Register register = Robolectric.buildActivity(Register.class).setup().get();
        int[] r = {R.id.phone, R.id.ver_code, R.id.passoword, R.id.confirm_psd};
        // Empty field lists mean the send-code button is clicked with the phone still empty.
        refuses(register, R.id.get_ver_code, new int[0], new String[0], "请输入手机号");
        refuses(register, R.id.registerSubmit, r, new String[] {"1390000", "1", "abc123", "abc123"}, "请输入正确的手机号");
        refuses(register, R.id.registerSubmit, r, new String[] {"13900000009", "", "abc123", "abc123"}, "请输入验证码");
        refuses(register, R.id.registerSubmit, r, new String[] {"13900000009", "1", "", "abc123"}, "请输入密码");
        refuses(register, R.id.registerSubmit, r, new String[] {"13900000009", "1", "abc123", ""}, "请确认密码");
        refuses(register, R.id.registerSubmit, r, new String[] {"13900000009", "1", "abc", "abc"}, "请输入6-18位的密码");
        refuses(register, R.id.registerSubmit, r, new String[] {"13900000009", "1", "abc123", "abc124"}, "密码确认不一致");
        // No code row for this phone shows that none of these cases sent a send-code request for
        // it.
        assertNull(server.db.find("ver_codes", "phone", "13900000009"));

        ResetPassword reset = Robolectric.buildActivity(ResetPassword.class).setup().get();
        int[] s = {R.id.phone, R.id.ver_code, R.id.new_psd};
        refuses(reset, R.id.get_ver_code, s, new String[] {"123", "", ""}, "请输入正确的手机号");
        refuses(reset, R.id.right, s, new String[] {"13800000001", "", "abc123"}, "请输入验证码");
        refuses(reset, R.id.right, s, new String[] {"13800000001", "1", ""}, "请设置密码");
        // Twenty characters, two over the 18 limit.
        refuses(reset, R.id.right, s, new String[] {"13800000001", "1", "abc12345678901234567"}, "请设置6-18位的密码");
        assertEquals("123456", password("1"));

        // The ModifyPassword checks run with a stored login, and none of the refusals logs the
        // user out.
        logInUser1();
        ModifyPassword modify = Robolectric.buildActivity(ModifyPassword.class).setup().get();
        int[] m = {R.id.old_psd, R.id.new_psd, R.id.confirm_new_psd};
        refuses(modify, R.id.right, m, new String[] {"", "abc123", "abc123"}, "请输入原密码");
        refuses(modify, R.id.right, m, new String[] {"123456", "", "abc123"}, "请输入新密码");
        refuses(modify, R.id.right, m, new String[] {"123456", "abc", "abc"}, "请输入6-18位的密码");
        refuses(modify, R.id.right, m, new String[] {"123456", "abc123", ""}, "请确认新密码");
        refuses(modify, R.id.right, m, new String[] {"123456", "abc123", "abc124"}, "密码确认不一致");
        assertEquals("123456", password("1"));
        assertEquals("1", BaseApp.get("user_id", ""));
    }
}

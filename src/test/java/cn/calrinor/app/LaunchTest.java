/*
 * Checks the start of the app: the launch screen sends a first start to the guide and later starts
 * to the main screen, shows a picture from the server or the default one without a network, and
 * logs in again from stored settings. Tests set the stored keys through BaseApp first, build the
 * activity, and wait on the activity intent the app starts. waitForStart keeps that intent in
 * started, so the next step can build the screen it names. The last two tests open main-screen
 * entries and check the screen that follows.
 */
package cn.calrinor.app;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.calrinor.app.activity.Login;
import cn.calrinor.app.activity.Msg;
import cn.calrinor.app.fragment.GuideFragment;
import cn.calrinor.app.user.MobileUser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends AppTestBase {

    private Intent started;

    private void waitForStart(Class<?> activity) {
        // The started intent is polled because the launch screen may start the next one only after
        // a delay.
        waitFor(() -> (started = nextStarted()) != null);
        assertEquals(activity.getName(), started.getComponent().getClassName());
    }

    @Test
    public void firstStartOpensGuideWhoseLastPageOpensMain() {
        // No first-launch key is set here, so the start counts as the first.
        Robolectric.buildActivity(LaunchActivity.class).setup();
        waitForStart(Guide.class);

        Guide guide = Robolectric.buildActivity(Guide.class, started).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_pager);
        // Page 2 is the guide's last page, whose fragment holds the join button; pending
        // transactions are run first so the fragments exist.
        pager.setCurrentItem(2);
        guide.getSupportFragmentManager().executePendingTransactions();
        for (Fragment fragment : guide.getSupportFragmentManager().getFragments()) {
            GuideFragment page = (GuideFragment) fragment;
            if (page.getPosition() == 2) {
                page.join.performClick();
            }
        }
        // Joining stores the first-launch flag as the string false, which sends later starts past
        // the guide.
        assertEquals("false", BaseApp.get("is_first_launch", ""));
        waitForStart(MainActivity.class);
        assertTrue(guide.isFinishing());
    }

    @Test
    public void laterStartShowsTheServersAdThenOpensMainAndLogsTheUserInAgain() {
        BaseApp.set("is_first_launch", "false");
        BaseApp.set("user_id", "1");
        BaseApp.set("user_phone", "13800000001");
        BaseApp.set("user_password", "123456");
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        settle();
        // The stored phone and password log user 1 in again during launch, giving that user's
        // name.
        assertEquals("张师傅", MobileUser.getInstance().getUser().getUser_name());
        final ImageView launchImg = (ImageView) launch.findViewById(R.id.launch_img);
        // The launch picture comes from the server, so the test waits until a drawable has been
        // set.
        waitFor(() -> launchImg.getDrawable() != null);
        waitForStart(MainActivity.class);
    }

    @Test
    public void aWrongStoredPasswordClearsTheStoredUser() {
        BaseApp.set("is_first_launch", "false");
        BaseApp.set("user_id", "1");
        BaseApp.set("user_phone", "13800000001");
        BaseApp.set("user_password", "wrong1");
        Robolectric.buildActivity(LaunchActivity.class).setup();
        settle();
        // A failed login clears the stored user id to an empty string.
        assertEquals("", BaseApp.get("user_id", ""));
    }

    @Test
    public void withoutNetworkTheDefaultImageShowsAndMainOpens() {
        BaseApp.set("is_first_launch", "false");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the launch screen keeps the default picture as its background and
        // still moves on to the main screen.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ImageView launchImg = (ImageView) launch.findViewById(R.id.launch_img);
        assertEquals(R.drawable.default_launch, shadowOf(launchImg.getBackground()).getCreatedFromResId());
        waitForStart(MainActivity.class);
    }

    @Test
    public void mainOpensMsgAndBackTwiceLeavesIt() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        openEntry(main, "消息");
        waitForStart(Msg.class);
        Msg msg = Robolectric.buildActivity(Msg.class, started).setup().get();
        assertEquals("消息", ((TextView) msg.title_center).getText().toString());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press leaves the screen open; only a second press finishes it.
        msg.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(msg.isFinishing());
        msg.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(msg.isFinishing());
    }

    @Test
    public void theProfileEntryAsksALoggedOutUserToLogIn() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // No user is logged in, so the profile entry opens login instead.
        openEntry(main, "个人资料");
        waitForStart(Login.class);
    }
}

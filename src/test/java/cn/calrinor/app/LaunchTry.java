package cn.calrinor.app;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The README's start: the stand-in server comes up, LaunchActivity starts as on a new phone, and
 * the screen it reaches is reported. Run with -Dcalrinor.started=true for a later start.
 */
public class LaunchTry extends AppTestBase {

    @Test
    public void start() {
        if (Boolean.getBoolean("calrinor.started")) {
            BaseApp.set("is_first_launch", "false");
        }
        Robolectric.buildActivity(LaunchActivity.class).setup();
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted()) != null);
        System.out.println("stand-in server: " + System.getProperty("calrinor.server"));
        System.out.println("LaunchActivity -> screen reached: " + next[0].getComponent().getShortClassName());
    }
}

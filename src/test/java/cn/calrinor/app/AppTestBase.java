package cn.calrinor.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import cn.calrinor.app.xutils.XutilsHttp;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the stand-in server, started once and reset before each test, and
 * waiting for the HTTP callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static StubServer server;

    @Before
    public void startServer() throws IOException {
        if (server == null) {
            server = StubServer.start(0, StubServer.dataFile());
            System.setProperty("calrinor.server", "http://localhost:" + server.port() + "/");
        }
        server.reset();
    }

    /** Runs the main looper until no request is under way and every reply has been handled. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (XutilsHttp.pending() == 0) {
                // every callback is posted: run them, then look again for requests they sent
                shadowOf(Looper.getMainLooper()).idle();
                if (XutilsHttp.pending() == 0) {
                    return;
                }
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        throw new AssertionError("requests still under way");
    }

    /** Runs the main looper until the condition holds, for up to ten seconds of real time. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("waited in vain");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Clicks the view and waits for what it asked of the server. */
    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        settle();
    }

    /** Taps the home screen's entry that reads text. */
    protected static void openEntry(MainActivity main, String text) {
        ViewGroup entries = (ViewGroup) main.findViewById(R.id.entries);
        for (int i = 0; i < entries.getChildCount(); i++) {
            if (text.equals(((TextView) entries.getChildAt(i)).getText().toString())) {
                entries.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no entry " + text);
    }

    /** The activity the app started last, or null. */
    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}

package cn.calrinor.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import cn.calrinor.app.AppTestBase;
import cn.calrinor.app.R;
import cn.calrinor.app.user.MobileUser;
import cn.calrinor.app.user.User;
import cn.calrinor.app.utils.ObjectMapperUtil;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the bank card and profile tests. */
abstract class CardProfileTestBase extends AppTestBase {

    /** Logs the server's user in as Login does. */
    static void login(String id) {
        MobileUser.getInstance().setUserInfo(ObjectMapperUtil.getInstance().convertValue(server.db.find("users", "id", id), User.class));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void assertToast(String text) {
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /** Starts the activity the caller asked for (checked by class), loads it and returns it. */
    static <T extends Activity> T open(Class<T> type) {
        Intent intent = nextStarted();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** Taps the row with the text in the activity's list and hands the activity's result to the caller. */
    static void pick(Activity caller, Activity picker, ListView list, String row) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView area = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.area);
            if (area.getText().toString().equals(row)) {
                list.performItemClick(null, i, i);
                settle();
                returnResult(caller, picker);
                return;
            }
        }
        throw new AssertionError("no row " + row);
    }

    static void returnResult(Activity caller, Activity picker) {
        assertEquals(true, picker.isFinishing());
        Intent request = new Intent(caller, picker.getClass());
        shadowOf(caller).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        settle();
    }
}

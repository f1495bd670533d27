/*
 * Robolectric tests cover the wallet: its silver balance, the gift mall and exchange form,
 * recharging through PayActivity, the paged bill list and the exchange records fragment. The
 * package-level static helpers log user 1 in from the server's users row, read and type text, and
 * check which screen a click started; they also hand results between a form and the picker it
 * starts for a result. Assertions read server.db directly, so they check stored effects as well as
 * what the screens show. Tests that need a user call login() first; without it, recharging asks
 * the user to log in.
 */
package cn.calrinor.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import cn.calrinor.app.activity.AmapAddressList;
import cn.calrinor.app.activity.ExchangeMall;
import cn.calrinor.app.activity.Login;
import cn.calrinor.app.activity.MallDetail;
import cn.calrinor.app.activity.MyBillList;
import cn.calrinor.app.activity.MyWallet;
import cn.calrinor.app.activity.PayActivity;
import cn.calrinor.app.activity.RechargingInstructions;
import cn.calrinor.app.activity.YinliangDescriptionActivity;
import cn.calrinor.app.fragment.ExchangeRecordFragment;
import cn.calrinor.app.user.MobileUser;
import cn.calrinor.app.user.User;
import cn.calrinor.app.view.CustomGridView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WalletTest extends AppTestBase {

    /** Logs user 1 in with the server's row, as the login screen does. */
    static void login() {
        // Jackson's convertValue maps the users row's keys onto User properties by name. The
        // resulting User becomes the MobileUser singleton's current user, as if the login screen
        // had run.
        MobileUser.getInstance().setUserInfo(new ObjectMapper().convertValue(server.db.find("users", "id", "1"), User.class));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * This overload reads a row view returned by an adapter's getView, which belongs to no
     * activity.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    /**
     * Takes the next started Intent and fails at once if its target class differs. A wrong
     * navigation then shows up at the click that caused it.
     */
    static Intent started(Class<?> activity) {
        Intent intent = nextStarted();
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Picks address in the picker the form starts and hands the answer back to the form. */
    static void pickAddress(Activity form, String address) {
        click(form, R.id.right_tag);
        // The form starts the picker for a result, and the request code is checked against the
        // literal value the form uses.
        ShadowActivity.IntentForResult request = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(276, request.requestCode);
        AmapAddressList picker = Robolectric.buildActivity(AmapAddressList.class, request.intent).setup().get();
        type(picker, R.id.address, address);
        click(picker, R.id.confirm);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Passes the picker's result code and Intent back into the form, the same path a real
        // finish would take. This is how the chosen address reaches amap_addr.
        shadowOf(form).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    static Object users(String field) {
        // Returns one column of user 1's row as stored, for example "charges" as a string.
        return server.db.find("users", "id", "1").get(field);
    }

    private ExchangeMall exchangeForm(String giftId, String price) {
        // Builds ExchangeMall with the same extras MallDetail puts on the Intent (type "mall",
        // mall_id and price), so tests can skip the mall and detail screens.
        Intent intent = new Intent().putExtra("type", "mall").putExtra("mall_id", giftId).putExtra("price", price);
        return Robolectric.buildActivity(ExchangeMall.class, intent).setup().get();
    }

    @Test
    public void walletShowsTheSilverAndTheMallsGiftsWhoseDetailOpensTheExchangeWithThePrice() {
        login();
        MyWallet wallet = Robolectric.buildActivity(MyWallet.class).setup().get();
        settle();
        assertEquals("500", text(wallet, R.id.silver_num));
        CustomGridView grid = (CustomGridView) wallet.findViewById(R.id.gridview);
        assertEquals(3, grid.getAdapter().getCount());
        View row = grid.getAdapter().getView(0, null, grid);
        assertEquals("车载充电器", text(row, R.id.name));
        assertEquals("120", text(row, R.id.value));
        assertEquals("50", text(row, R.id.remaining));

        grid.performItemClick(row, 0, 0);
        MallDetail detail = Robolectric.buildActivity(MallDetail.class, started(MallDetail.class)).setup().get();
        assertEquals("120两", text(detail, R.id.gold_num));
        assertEquals("车载充电器", text(detail, R.id.name));
        click(detail, R.id.shake);
        Intent exchange = started(ExchangeMall.class);
        assertEquals("1", exchange.getStringExtra("mall_id"));
        assertEquals("120", exchange.getStringExtra("price"));
    }

    @Test
    public void exchangingLowersTheBalanceAndShowsInTheRecordsTab() {
        login();
        ExchangeMall form = exchangeForm("1", "120");
        pickAddress(form, "北京市海淀区");
        assertEquals("北京市海淀区", text(form, R.id.amap_addr));
        type(form, R.id.addr, "中关村大街1号");
        type(form, R.id.name, "张三");
        type(form, R.id.phone, "13800000001");
        click(form, R.id.submit);
        assertEquals("兑换信息已提交", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());
        assertEquals("380", users("charges"));
        assertEquals("380", BaseApp.get("user_charges", ""));
        assertEquals("1", BaseApp.get("user_audit_status", ""));
        assertEquals("49", server.db.find("gifts", "id", "1").get("gift_number"));
        assertEquals("北京市海淀区中关村大街1号", server.db.find("exchanges", "id", "2").get("address"));

        MyWallet wallet = Robolectric.buildActivity(MyWallet.class).setup().get();
        settle();
        assertEquals("380", text(wallet, R.id.silver_num));
        click(wallet, R.id.record_layout);
        ListView records = (ListView) wallet.findViewById(R.id.listview);
        // The records tab lists two exchanges, plus one extra adapter entry. The new exchange
        // comes first with status 未处理, and the seeded one follows with 已寄到.
        assertEquals(2 + 1, records.getAdapter().getCount());
        View row = records.getAdapter().getView(0, null, records);
        assertEquals("车载充电器", text(row, R.id.name));
        assertEquals("未处理", text(row, R.id.status));
        assertEquals("已寄到", text(records.getAdapter().getView(1, null, records), R.id.status));
    }

    @Test
    public void theFormRefusesEachMissingFieldWithItsTextAndTooLittleSilverWith033() {
        login();
        ExchangeMall form = exchangeForm("3", "800");
        // Each step pairs the toast expected on submit with the field filled just before it. The
        // first step fills nothing, so the address prompt comes first; filling addr then brings
        // the name prompt, and filling the name brings the phone prompt.
        String[][] steps = {{"请填写收货地址", null}, {"请填写收件人姓名", "addr"}, {"请填写收件人联系电话", "name"}};
        for (String[] step : steps) {
            if (step[1] != null) {
                type(form, step[1].equals("addr") ? R.id.addr : R.id.name, "北京");
            }
            click(form, R.id.submit);
            assertEquals(step[0], ShadowToast.getTextOfLatestToast());
        }
        // Once every field is filled, the only remaining refusal is the balance. The form stays
        // open, charges stays 500 and the exchanges table keeps its single seeded row.
        type(form, R.id.phone, "13800000001");
        click(form, R.id.submit);
        assertEquals("银两余额不足", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        assertEquals("500", users("charges"));
        assertEquals(1, server.db.table("exchanges").size());
    }

    @Test
    public void rechargeOpensPayWhichReportsUnpaidAndLeavesTheBalance() {
        login();
        MyWallet wallet = Robolectric.buildActivity(MyWallet.class).setup().get();
        settle();
        click(wallet, R.id.chongzhi);
        // Recharge starts PayActivity for a result with a fixed request code.
        ShadowActivity.IntentForResult request = shadowOf(wallet).getNextStartedActivityForResult();
        assertEquals(277, request.requestCode);
        assertEquals(PayActivity.class.getName(), request.intent.getComponent().getClassName());
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, request.intent).setup().get();
        type(pay, R.id.amount, "50");
        click(pay, R.id.pay);
        // The payment is not completed, so PayActivity reports 未支付，银两余额不变 and sets
        // RESULT_CANCELED. The stored charges stay at 500.
        assertEquals("未支付，银两余额不变", text(pay, R.id.pay_state));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pay).getResultCode());
        assertEquals("500", users("charges"));
    }

    @Test
    public void aPaidRechargeShowsTheNewBalance() {
        login();
        MyWallet wallet = Robolectric.buildActivity(MyWallet.class).setup().get();
        settle();
        click(wallet, R.id.chongzhi);
        ShadowActivity.IntentForResult request = shadowOf(wallet).getNextStartedActivityForResult();
        // Payment is simulated by changing charges on the server and delivering RESULT_OK with a
        // null Intent. Because the result carries no data, the 550 the wallet shows can only come
        // from fetching the server again.
        server.db.find("users", "id", "1").put("charges", "550");
        shadowOf(wallet).receiveResult(request.intent, Activity.RESULT_OK, null);
        settle();
        assertEquals("550", text(wallet, R.id.silver_num));
    }

    @Test
    public void recordsMadeVisibleBeforeTheyAreAttachedLoadOnceAttached() {
        login();
        MyWallet wallet = Robolectric.buildActivity(MyWallet.class).setup().get();
        settle();
        ExchangeRecordFragment records = new ExchangeRecordFragment();
        // Calling setUserVisibleHint(true) before the fragment is attached must not lose the load.
        // After the add commits and settles, the list holds the one seeded exchange plus its extra
        // entry.
        records.setUserVisibleHint(true);
        wallet.getSupportFragmentManager().beginTransaction().add(android.R.id.content, records).commit();
        wallet.getSupportFragmentManager().executePendingTransactions();
        settle();
        assertEquals(1 + 1, ((ListView) records.getView().findViewById(R.id.listview)).getAdapter().getCount());
    }

    @Test
    public void scrollingBillsWhoseFirstLoadFailedKeepsTheScreen() {
        login();
        // The first bill request throws, so the list starts empty. A later idle scroll must still
        // leave the screen open.
        server.on("chargeRecordsURL", request -> {
            throw new IOException("x");
        });
        MyBillList bills = Robolectric.buildActivity(MyBillList.class, new Intent().putExtra("amount", "500")).setup().get();
        settle();
        ListView list = (ListView) bills.findViewById(R.id.listview);
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertFalse(bills.isFinishing());
    }

    @Test
    public void rechargeWithoutLoginAsksForIt() {
        MyWallet wallet = Robolectric.buildActivity(MyWallet.class).setup().get();
        settle();
        click(wallet, R.id.chongzhi);
        assertEquals("请登录", ShadowToast.getTextOfLatestToast());
        ShadowActivity.IntentForResult request = shadowOf(wallet).getNextStartedActivityForResult();
        assertEquals(265, request.requestCode);
        assertEquals(Login.class.getName(), request.intent.getComponent().getClassName());
    }

    @Test
    public void billsListTheChargeRecordsByPageAndTheLinksOpenTheirPages() throws Exception {
        login();
        // Adds 21 bills whose reasons end in their index 0 to 20. Together with the seeded bills,
        // this makes the list span two pages.
        for (int i = 0; i < 21; i++) {
            Map<String, Object> bill = new LinkedHashMap<String, Object>();
            bill.put("user_id", "1");
            bill.put("reason", "回答被采纳" + i);
            bill.put("type", "1");
            bill.put("charge_change", "5");
            bill.put("log_time", "1440000000");
            server.db.insert("charge_records", bill);
        }
        MyWallet wallet = Robolectric.buildActivity(MyWallet.class).setup().get();
        settle();
        click(wallet, R.id.silver_layout);
        MyBillList bills = Robolectric.buildActivity(MyBillList.class, started(MyBillList.class)).setup().get();
        settle();
        assertEquals("500", text(bills, R.id.amount));
        ListView list = (ListView) bills.findViewById(R.id.listview);
        ListAdapter rows = list.getAdapter();
        // The first page holds 20 bills between one leading and one trailing adapter entry.
        // Position 1 is the newest bill, 回答被采纳20, shown as +5.
        assertEquals(1 + 20 + 1, rows.getCount());
        View newest = rows.getView(1, null, list);
        assertEquals("回答被采纳20", text(newest, R.id.reazon));
        assertEquals("+5", text(newest, R.id.change));

        // Selecting the second-to-last position and idling the main looper lays the list out at
        // its end. Only then does the idle scroll event load the next page.
        list.setSelection(rows.getCount() - 2);
        shadowOf(Looper.getMainLooper()).idle();
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        settle();
        // After the second page there are 25 bills, so the last bill sits at position 25 and is
        // the oldest, 注册赠送. Position 22 shows a spend of -300.
        assertEquals(1 + 25 + 1, list.getAdapter().getCount());
        View oldest = list.getAdapter().getView(25, null, list);
        assertEquals("注册赠送", text(oldest, R.id.reazon));
        assertEquals("-300", text(list.getAdapter().getView(22, null, list), R.id.change));

        // The guide and recharge links each start their own explanation screen, identified by its
        // title.
        click(bills, R.id.guide);
        Activity guide = Robolectric.buildActivity(YinliangDescriptionActivity.class, started(YinliangDescriptionActivity.class)).setup().get();
        assertEquals("银两说明", text(guide, R.id.title_center));
        assertTrue(text(guide, R.id.text).contains("银两"));
        click(bills, R.id.chongzhi_shuo);
        Activity recharge = Robolectric.buildActivity(RechargingInstructions.class, started(RechargingInstructions.class)).setup().get();
        assertEquals("充值说明", text(recharge, R.id.title_center));
    }
}

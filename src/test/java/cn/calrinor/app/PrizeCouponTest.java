/*
 * Tests the prize-claiming and coupon screens against the server's prizes, users and user_coupons
 * tables, reusing WalletTest's login, typing, address-picking and started-intent helpers.
 * claimForm opens MyPrize, checks its claimed and open rows, and taps the open prize's button. It
 * builds the ExchangePrize form from the Intent that tap started, and fill completes the form.
 * exchange opens CouponMall, taps a coupon's exchange button and confirms the dialog. Each test
 * then checks the toast, the screen and the stored row.
 */
package cn.calrinor.app;

import android.app.AlertDialog;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Map;

import cn.calrinor.app.activity.CouponMall;
import cn.calrinor.app.activity.ExchangePrize;
import cn.calrinor.app.activity.MyCoupon;
import cn.calrinor.app.activity.MyPrize;

import static cn.calrinor.app.WalletTest.login;
import static cn.calrinor.app.WalletTest.pickAddress;
import static cn.calrinor.app.WalletTest.started;
import static cn.calrinor.app.WalletTest.text;
import static cn.calrinor.app.WalletTest.type;
import static cn.calrinor.app.WalletTest.users;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PrizeCouponTest extends AppTestBase {

    private ExchangePrize claimForm() {
        MyPrize prizes = Robolectric.buildActivity(MyPrize.class).setup().get();
        settle();
        ListView list = (ListView) prizes.findViewById(R.id.listview);
        // The adapter counts one item beyond the two prize rows, hence 2 + 1.
        assertEquals(2 + 1, list.getAdapter().getCount());
        View claimed = list.getAdapter().getView(0, null, list);
        assertEquals("精洗车券一张", text(claimed, R.id.name));
        assertEquals("已兑奖", text(claimed, R.id.status));
        assertFalse(claimed.findViewById(R.id.get_prize).isEnabled());
        View open = list.getAdapter().getView(1, null, list);
        assertEquals("未兑奖", text(open, R.id.status));
        // Row 1 is the unclaimed prize 1. Row 0's button is disabled, so only this row can open
        // the form.
        open.findViewById(R.id.get_prize).performClick();
        return Robolectric.buildActivity(ExchangePrize.class, started(ExchangePrize.class)).setup().get();
    }

    private void fill(ExchangePrize form) {
        pickAddress(form, "北京市海淀区");
        type(form, R.id.addr, "中关村大街1号");
        type(form, R.id.name, "张三");
        type(form, R.id.phone, "13800000001");
    }

    @Test
    public void prizesListTheUsersPrizesAndClaimingOneWithAnAddressMarksItClaimed() {
        login();
        ExchangePrize form = claimForm();
        fill(form);
        assertEquals("北京市海淀区", text(form, R.id.amap_addr));
        WalletTest.click(form, R.id.submit);
        assertEquals("兑奖信息已提交", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());
        Map<String, Object> prize = server.db.find("prizes", "id", "1");
        assertEquals("1", prize.get("status"));
        // The stored address is the picked region followed by the typed street, "北京市海淀区" +
        // "中关村大街1号".
        assertEquals("北京市海淀区中关村大街1号", prize.get("address"));
        assertEquals("张三", prize.get("consignee"));
    }

    @Test
    public void aPrizeIsClaimedOnceAndTheFormRefusesAMissingField() {
        login();
        ExchangePrize form = claimForm();
        // The empty form is refused before anything is sent. Prize 1 is then marked claimed behind
        // the open form, so the complete second submission is refused by the server and the form
        // stays open.
        WalletTest.click(form, R.id.submit);
        assertEquals("请填写收货地址", ShadowToast.getTextOfLatestToast());
        server.db.find("prizes", "id", "1").put("status", "1");
        fill(form);
        WalletTest.click(form, R.id.submit);
        assertEquals("兑奖失败", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
    }

    @Test
    public void afterAFailedFirstLoadAPullLoadsThePrizesAlsoWithoutStatusOrDeadline() throws IOException {
        login();
        // The first load fails on the network. After reset() the same screen is pulled again, with
        // prize 1's status and dead_line both null.
        server.on("myPrizeListURL", request -> {
            throw new IOException("x");
        });
        MyPrize prizes = Robolectric.buildActivity(MyPrize.class).setup().get();
        settle();
        server.reset();
        server.db.find("prizes", "id", "1").put("status", null);
        server.db.find("prizes", "id", "1").put("dead_line", null);
        prizes.onRefresh();
        settle();
        assertFalse(((SwipeRefreshLayout) prizes.findViewById(R.id.swipeRefreshLayout)).isRefreshing());
        ListView list = (ListView) prizes.findViewById(R.id.listview);
        assertEquals(2 + 1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        // Row 1 (prize 1) still shows the claimed label with a null status, and its null deadline
        // shows as empty text.
        assertEquals("已兑奖", text(row, R.id.status));
        assertEquals("", text(row, R.id.get_end_time));
    }

    @Test
    public void couponsShowTheirPrice() {
        login();
        CouponMall mall = Robolectric.buildActivity(CouponMall.class).setup().get();
        settle();
        ListView list = (ListView) mall.findViewById(R.id.listview);
        // The mall's list wraps its adapter for header or footer views, hence coupons();
        // MyCoupon's adapter is read directly.
        assertEquals("50", text(coupons(list).getView(0, null, list), R.id.value_text));
        MyCoupon mine = Robolectric.buildActivity(MyCoupon.class).setup().get();
        settle();
        ListView own = (ListView) mine.findViewById(R.id.listview);
        assertEquals("100", text(own.getAdapter().getView(0, null, own), R.id.value_text));
    }

    /**
     * The cast fails unless the list has header or footer views added.
     */
    private static ListAdapter coupons(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static CouponMall exchange(int position) {
        CouponMall mall = Robolectric.buildActivity(CouponMall.class).setup().get();
        settle();
        ListView list = (ListView) mall.findViewById(R.id.listview);
        // Three coupons are offered. The click raises a confirm dialog, and only its positive
        // button sends the exchange; settle() then lets the reply arrive.
        assertEquals(3, coupons(list).getCount());
        View row = coupons(list).getView(position, null, list);
        row.findViewById(R.id.exchange).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        return mall;
    }

    @Test
    public void exchangingACouponLowersTheCoinsAndItShowsInMyCoupons() {
        login();
        CouponMall mall = exchange(0);
        assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
        // Coins start at 80, as the refused case shows, so coupon 0 costs 30: the title, the users
        // row and BaseApp's user_coins all read 50.
        assertEquals("我的元宝：50", text(mall, R.id.title));
        assertEquals("50", users("coins"));
        assertEquals("50", BaseApp.get("user_coins", ""));

        mall.findViewById(R.id.right_title).performClick();
        MyCoupon mine = Robolectric.buildActivity(MyCoupon.class, started(MyCoupon.class)).setup().get();
        settle();
        ListView list = (ListView) mine.findViewById(R.id.listview);
        // The new coupon is listed first, without its tag, above the one already held.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("50元保养优惠券", text(row, R.id.name));
        assertEquals(View.GONE, row.findViewById(R.id.tag).getVisibility());
        assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.tag).getVisibility());
    }

    @Test
    public void tooFewCoinsAreRefusedAndKeepTheCoins() {
        login();
        CouponMall mall = exchange(2);
        assertEquals("元宝数量不足", ShadowToast.getTextOfLatestToast());
        assertEquals("我的元宝：80", text(mall, R.id.title));
        assertEquals("80", users("coins"));
        // user_coupons still holds only its one seed row.
        assertEquals(1, server.db.table("user_coupons").size());
    }
}

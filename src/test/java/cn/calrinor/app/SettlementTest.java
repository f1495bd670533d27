/*
 * Robolectric tests drive the settlement screens against the shared stub server and check both
 * what the screens show and what the server stored. The setup logs user 1 in, opens the order
 * screen and follows its title-bar button into Settlement. Each test then clicks through to the
 * pending or total order lists, the withdrawal form or the withdrawal records. Every child screen
 * is built from the Intent the previous click started, and settle() is called so that queued
 * server replies arrive before any assertion. At the start, user 1 has a balance of 630.00 and two
 * stored withdrawals.
 */
package cn.calrinor.app;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.calrinor.app.activity.BalanceSettlement;
import cn.calrinor.app.activity.CashWithdrawalRecords;
import cn.calrinor.app.activity.Order;
import cn.calrinor.app.activity.OrderDetail;
import cn.calrinor.app.activity.ServiceForBalance;
import cn.calrinor.app.activity.Settlement;
import cn.calrinor.app.model.OrderModel;
import cn.calrinor.app.view.LoadingFooter;
import stubserver.StubServer;

import static cn.calrinor.app.OrdersTest.ids;
import static cn.calrinor.app.OrdersTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SettlementTest extends AppTestBase {

    /**
     * The controller is kept rather than the activity, so the withdrawal test can pause and resume
     * Settlement to make it fetch its figures again.
     */
    private ActivityController<Settlement> settlement;

    /**
     * The order screen has to be set up and settled before its title_right click, because that
     * click is what starts Settlement. nextStarted() hands over the Intent it produced, and the
     * second settle lets the balance request answer.
     */
    @Before
    public void openSettlement() {
        OrdersTest.login();
        Order order = Robolectric.buildActivity(Order.class).setup().get();
        settle();
        click(order, R.id.title_right);
        settlement = Robolectric.buildActivity(Settlement.class, nextStarted()).setup();
        settle();
    }

    /**
     * ServiceForBalance has no accessor for its orders, so the private dataList field is read by
     * reflection. The list returned is the screen's own reference, so later loads are visible
     * through it.
     */
    @SuppressWarnings("unchecked")
    private static List<OrderModel> orders(ServiceForBalance screen) throws Exception {
        Field field = ServiceForBalance.class.getDeclaredField("dataList");
        field.setAccessible(true);
        return (List<OrderModel>) field.get(screen);
    }

    /**
     * Clicks the given layout on Settlement and builds ServiceForBalance from the Intent that
     * click started. It settles before returning, so the first page of orders has already loaded.
     */
    private ServiceForBalance open(int id) {
        click(settlement.get(), id);
        ServiceForBalance screen = Robolectric.buildActivity(ServiceForBalance.class, nextStarted()).setup().get();
        settle();
        return screen;
    }

    /**
     * Opens the withdrawal form through Settlement's balance row, so the form gets the same Intent
     * a user's tap would give it.
     */
    private BalanceSettlement withdrawal() {
        click(settlement.get(), R.id.yue_layout);
        return Robolectric.buildActivity(BalanceSettlement.class, nextStarted()).setup().get();
    }

    private static void withdraw(BalanceSettlement screen, String amount) {
        ((EditText) screen.findViewById(R.id.amount)).setText(amount);
        click(screen, R.id.submit);
    }

    /**
     * Counts every withdrawal row for user 1 on the server, whatever its status. Tests compare
     * this count against the two rows seeded at the start.
     */
    private static int withdrawals() {
        return server.db.where("withdrawals", "user_id", "1").size();
    }

    @Test
    public void settlementShowsBalancePendingAndTotalWhoseOrdersOpenTheirDetail() throws Exception {
        assertEquals("630.00", text(settlement.get(), R.id.yue));
        assertEquals("450.00", text(settlement.get(), R.id.daifuwu));
        assertEquals("1380.00", text(settlement.get(), R.id.zonge));

        ServiceForBalance pending = open(R.id.daifuwu_layout);
        assertEquals("3,4", ids(orders(pending)));
        ((ListView) pending.findViewById(R.id.listview)).performItemClick(null, 1, 1);
        OrderDetail detail = Robolectric.buildActivity(OrderDetail.class, nextStarted()).setup().get();
        settle();
        assertEquals("道路救援", text(detail, R.id.serve_title));

        assertEquals("3,4,5,6,7,8,9", ids(orders(open(R.id.zonge_layout))));
    }

    @Test
    public void aFailedNextPageIsAskedForAgainAndAnEmptyRefreshEmptiesTheList() {
        ServiceForBalance pending = open(R.id.daifuwu_layout);
        List<String> pages = new CopyOnWriteArrayList<String>();
        server.on("techManOrdersURL", request -> {
            pages.add(request.get("page"));
            throw new IOException("x");
        });
        ListView list = (ListView) pending.findViewById(R.id.listview);
        // ListView exposes no getter for its scroll listener, so the private mOnScrollListener
        // field is read to fire idle events directly.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        settle();
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        settle();
        assertEquals("[2, 2]", pages.toString());

        server.on("techManOrdersURL", request -> {
            Map<String, Object> reply = StubServer.ok();
            reply.put("data", new ArrayList<Object>());
            return reply;
        });
        // A refresh that returns an empty data array must clear the earlier rows, leaving the
        // LoadingFooter as the list's only child.
        pending.onRefresh();
        settle();
        assertEquals(1, list.getChildCount());
        assertTrue(list.getChildAt(0) instanceof LoadingFooter);
    }

    @Test
    public void withdrawingRecordsTheAmountLowersTheBalanceAndListsIt() {
        BalanceSettlement screen = withdrawal();
        assertEquals("630.00", text(screen, R.id.balance));
        withdraw(screen, "100.5");
        assertEquals("提现申请已提交", ShadowToast.getTextOfLatestToast());
        assertEquals("529.50", text(screen, R.id.balance));
        assertEquals(3, withdrawals());

        click(screen, R.id.records);
        CashWithdrawalRecords records = Robolectric.buildActivity(CashWithdrawalRecords.class, nextStarted()).setup().get();
        settle();
        ListView list = (ListView) records.findViewById(R.id.listview);
        View row = list.getAdapter().getView(0, null, list);
        // The adapter reports one entry more than there are withdrawal records, so 1 is subtracted
        // before comparing with the row count.
        assertEquals(3, list.getAdapter().getCount() - 1);
        assertEquals("等待结算", text(row, R.id.status));
        assertEquals("100.50", text(row, R.id.price));

        // Pausing and resuming Settlement makes it fetch the balance again. It now shows the
        // lowered figure without being rebuilt.
        settlement.pause().resume();
        settle();
        assertEquals("529.50", text(settlement.get(), R.id.yue));
    }

    @Test
    public void theServerRefusesMoreThanTheBalanceAndTheScreenShowsIt() {
        BalanceSettlement screen = withdrawal();
        withdraw(screen, "630.01");
        assertEquals("参数非法", ShadowToast.getTextOfLatestToast());
        assertEquals("630.00", text(screen, R.id.balance));
        assertEquals(2, withdrawals());
    }

    @Test
    public void amountRules() {
        BalanceSettlement screen = withdrawal();
        withdraw(screen, "");
        assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
        withdraw(screen, "0");
        assertEquals("参数非法", ShadowToast.getTextOfLatestToast());
        withdraw(screen, "1.005");
        assertEquals("参数非法", ShadowToast.getTextOfLatestToast());
        assertEquals(2, withdrawals());
        withdraw(screen, "630");
        assertEquals("0.00", text(screen, R.id.balance));
    }

    @Test
    public void recordsReloadOnPullAndTheirBackButtonKeepsItsNumber() throws Exception {
        // Pins the generated resource id of records_back to a literal value, so renumbering the
        // resources makes this test fail.
        assertEquals(2131362285, R.id.records_back);
        CashWithdrawalRecords records = Robolectric.buildActivity(CashWithdrawalRecords.class).setup().get();
        settle();
        ListView list = (ListView) records.findViewById(R.id.listview);
        // The two seeded withdrawals show as the adapter count minus its one extra entry.
        assertEquals(2, list.getAdapter().getCount() - 1);

        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("user_id", "1");
        row.put("price", "50.00");
        row.put("status", "1");
        row.put("b_time", "1733600000");
        // The row is written straight into the server table, with no UI involved. Only a reload
        // can bring it onto the list.
        server.db.insert("withdrawals", row);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) records.findViewById(R.id.swipeRefreshLayout);
        // SwipeRefreshLayout keeps its refresh listener in the private mListener field. Setting
        // refreshing to true and then calling the listener mimics a pull. After settle, the list
        // shows 3 records and the spinner must be off.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        settle();
        assertEquals(3, list.getAdapter().getCount() - 1);
        assertFalse(swipe.isRefreshing());

        click(records, R.id.records_back);
        // The back button finishes the records screen.
        assertTrue(records.isFinishing());
    }
}

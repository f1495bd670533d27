/*
 * Tests the technician's order screens. Each test logs user 1 in from the server's users table,
 * opens Order from MainActivity's entry, and checks its tabs, rows and OrderDetail screens against
 * the server's orders table. Tabs 0–3 are OrderDetailFragments whose dataList holds the listed
 * orders, and tab 4 is the CommFragment with the rating counts. A test edits rows or replaces an
 * endpoint's reply with server.on, acts, calls settle() so the replies are handled, then checks
 * both the screen and the stored status. server.reset() brings back the seed rows and endpoints,
 * so added rows must be added again after it.
 */
package cn.calrinor.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.calrinor.app.activity.MapLocate;
import cn.calrinor.app.activity.Order;
import cn.calrinor.app.activity.OrderDetail;
import cn.calrinor.app.activity.ServiceDetail;
import cn.calrinor.app.fragment.CommFragment;
import cn.calrinor.app.fragment.OrderDetailFragment;
import cn.calrinor.app.model.OrderModel;
import cn.calrinor.app.user.MobileUser;
import cn.calrinor.app.user.User;
import cn.calrinor.app.utils.DateTimeFormatUtil;
import cn.calrinor.app.utils.ObjectMapperUtil;
import cn.calrinor.app.view.LoadingFooter;
import cn.calrinor.app.view.PageListView;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OrdersTest extends AppTestBase {

    /** Logs the technician (user 1) in as Login does. */
    static void login() {
        // The User is built from the stored row itself, so it carries whatever fields user 1's row
        // holds at login time.
        MobileUser.getInstance().setUserInfo(
                ObjectMapperUtil.getInstance().convertValue(server.db.find("users", "id", "1"), User.class));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Joins ids in list order, e.g. orders 1 and 2 give "1,2". An empty list gives "", which the
     * emptied-tab test checks, while a null list (before the first reply) throws.
     */
    static String ids(List<OrderModel> orders) {
        List<String> ids = new ArrayList<String>();
        for (OrderModel order : orders) {
            ids.add(order.getId());
        }
        return String.join(",", ids);
    }

    /**
     * Reads the status the server stored, not what the screen shows, so a test can tell that its
     * request reached the server; statuses are kept as strings such as "1" or "-1".
     */
    static String status(String id) {
        return (String) server.db.find("orders", "id", id).get("status");
    }

    private Order order;

    /**
     * Login comes first so every screen opened here runs as user 1. Order is built from the Intent
     * that the "订单" entry started, and settle() lets the first lists arrive.
     */
    @Before
    public void openOrders() {
        login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        openEntry(main, "订单");
        order = Robolectric.buildActivity(Order.class, nextStarted()).setup().get();
        settle();
    }

    private Fragment tab(int position) {
        ((ViewPager) order.findViewById(R.id.pager)).setCurrentItem(position);
        // Settling after the page switch lets the page's fragment create its view and load before
        // fragment() looks it up.
        settle();
        return fragment(position);
    }

    /**
     * Position 4 is matched by type and positions 0–3 by each OrderDetailFragment's
     * positionInFarther, so the result does not depend on the order the fragment manager holds
     * them in; a tab with no fragment yet ends in an AssertionError.
     */
    private Fragment fragment(int position) {
        for (Fragment fragment : order.getSupportFragmentManager().getFragments()) {
            if (position == 4 ? fragment instanceof CommFragment
                    : fragment instanceof OrderDetailFragment && ((OrderDetailFragment) fragment).positionInFarther == position) {
                return fragment;
            }
        }
        throw new AssertionError("no tab " + position);
    }

    private String listed(int position) {
        return ids(((OrderDetailFragment) tab(position)).dataList);
    }

    /** Taps row `row` of tab `position` and opens the OrderDetail it starts. */
    private OrderDetail openDetail(int position, int row) {
        ListView list = (ListView) tab(position).getView().findViewById(R.id.listview);
        // With a null view, row serves as both position and id. The Intent the click started
        // builds OrderDetail, so the detail gets the extras the list put in it.
        list.performItemClick(null, row, row);
        OrderDetail detail = Robolectric.buildActivity(OrderDetail.class, nextStarted()).setup().get();
        settle();
        return detail;
    }

    @Test
    public void tabsListTheOrdersOfTheirStatusesAndRatingsShowTheirCounts() {
        assertEquals("订单", text(order, R.id.title));
        assertEquals("1,2,3,4,5,6,7,8,9,10", listed(0));
        assertEquals("1,2", listed(1));
        assertEquals("3,4", listed(2));
        assertEquals("5,6,7,8,9", listed(3));
        // Row 1 of tab 3 is order 6, the second of "5,6,7,8,9". getView with no recycled view
        // inflates a fresh row, so reading it needs no layout pass.
        ListView list = (ListView) tab(3).getView().findViewById(R.id.listview);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("已完成：", text(row, R.id.status));
        assertEquals("变速箱检修", text(row, R.id.name));
        assertEquals("¥ 300.00", text(row, R.id.price));

        View comm = tab(4).getView();
        assertEquals("张三", text(comm, R.id.name));
        assertEquals("满意：2", text(comm, R.id.eva_satisfy_text));
        assertEquals("一般：1", text(comm, R.id.eva_general_text));
        assertEquals("不满意：1", text(comm, R.id.eva_not_satisf_text));
    }

    @Test
    public void detailShowsTheOrderAndOpensDialerMapAndService() {
        // Row 0 of tab 2 ("3,4") is order 3.
        OrderDetail detail = openDetail(2, 0);
        assertEquals("已付款", text(detail, R.id.head_status_text));
        assertEquals("变速箱检修", text(detail, R.id.serve_title));
        assertEquals("300.00", text(detail, R.id.price));
        // The expected time uses the same formatter as the screen instead of a fixed string.
        assertEquals(DateTimeFormatUtil.billTimeShow(1733907600L), text(detail, R.id.serve_time));
        assertEquals("孙先生", text(detail, R.id.order_people_name));
        assertEquals("本田 雅阁", text(detail, R.id.car_type));
        assertEquals("银色", text(detail, R.id.car_color));
        assertEquals("预约到店", text(detail, R.id.order_type));
        assertEquals("北京市东城区东直门南大街5号", text(detail, R.id.order_addr));

        click(detail, R.id.order_phone);
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13911110003", dial.getDataString());

        click(detail, R.id.top_left_layout);
        MapLocate map = Robolectric.buildActivity(MapLocate.class, nextStarted()).setup().get();
        assertEquals("北京市东城区东直门南大街5号", text(map, R.id.addr));

        click(detail, R.id.serve_header_detail);
        ServiceDetail service = Robolectric.buildActivity(ServiceDetail.class, nextStarted()).setup().get();
        settle();
        assertEquals("变速箱检修", text(service, R.id.title));
        assertEquals("¥ 300.00", text(service, R.id.price));
        assertTrue(text(service, R.id.description).startsWith("检查变速箱油质"));
    }

    @Test
    public void finishingAServedOrderMovesItToFinished() {
        // Order 3 again; of the two actions it offers only finish.
        OrderDetail detail = openDetail(2, 0);
        assertEquals(View.GONE, detail.findViewById(R.id.cancel_order).getVisibility());
        click(detail, R.id.finish_order);
        assertEquals("已提交", ShadowToast.getTextOfLatestToast());
        assertTrue(detail.isFinishing());
        assertEquals("1", status("3"));
        // Order 3, now stored as "1", shows first on the finished tab, ahead of seed orders 5–9.
        assertEquals("3,5,6,7,8,9", listed(3));
    }

    @Test
    public void cancellingAnUnpaidOrderShowsItCancelled() {
        // Row 0 of tab 1 ("1,2") is order 1, which offers cancel but not finish.
        OrderDetail detail = openDetail(1, 0);
        assertEquals(View.GONE, detail.findViewById(R.id.finish_order).getVisibility());
        click(detail, R.id.cancel_order);
        assertEquals("已取消", ShadowToast.getTextOfLatestToast());
        assertTrue(detail.isFinishing());
        assertEquals("-1", status("1"));
        assertEquals("已取消", text(openDetail(0, 0), R.id.head_status_text));
    }

    @Test
    public void finishedAndCancelledOrdersOfferNoActionAndShowTheirStatus() {
        // Row 1 of tab 3 is order 6, and row 9 of the all tab is order 10, the last of its ten.
        OrderDetail rated = openDetail(3, 1);
        assertEquals("已完成", text(rated, R.id.head_status_text));
        assertEquals(View.GONE, rated.findViewById(R.id.finish_order).getVisibility());
        assertEquals(View.GONE, rated.findViewById(R.id.cancel_order).getVisibility());
        assertEquals("已取消", text(openDetail(0, 9), R.id.head_status_text));
    }

    @Test
    public void theServerRefusesToFinishAnOrderNoLongerBeingServed() {
        OrderDetail detail = openDetail(2, 0);
        // The row changes after the detail opened, so the screen still offers finish but the
        // server refuses it. The screen stays open and the stored "-1" is kept.
        server.db.find("orders", "id", "3").put("status", "-1");
        click(detail, R.id.finish_order);
        assertEquals("更新状态失败", ShadowToast.getTextOfLatestToast());
        assertFalse(detail.isFinishing());
        assertEquals("-1", status("3"));
    }

    @Test
    public void returningBeforeTheFirstListArrivesReloadsIt() {
        ActivityController<Order> controller;
        synchronized (server) { // holds the server's replies back
            controller = Robolectric.buildActivity(Order.class).setup();
            order = controller.get();
            // Idling runs what setup posted to the main thread while the replies stay blocked, so
            // tab 0 exists with a null dataList, not an empty one.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(null, ((OrderDetailFragment) fragment(0)).dataList);
            controller.pause().resume();
        }
        // The held replies go through once the block is left, and settle() lets them be handled
        // before the check.
        settle();
        assertEquals("1,2,3,4,5,6,7,8,9,10", listed(0));
    }

    /** Gives the technician 15 more paid orders, older than the seed ones: 25 in all. */
    private static void addOrders() {
        // With the ten seed orders, tab 0 then holds 25 orders: a refresh shows the first 20 and
        // one load-more adds the last 5.
        for (int i = 0; i < 15; i++) {
            Map<String, Object> row = new HashMap<String, Object>();
            row.put("engineer_id", "1");
            row.put("service_id", "1");
            row.put("price", "100.00");
            row.put("status", "0");
            row.put("order_time", String.valueOf(1700000000 + i));
            server.db.insert("orders", row);
        }
    }

    /** Pulls tab 0 to refresh and returns how many orders it lists. */
    private int refresh(OrderDetailFragment all) {
        // Calls onRefresh directly instead of going through the swipe layout. In the paging test
        // the size afterwards is one page, 20.
        all.onRefresh();
        settle();
        return all.dataList.size();
    }

    /** Scrolls tab 0's list to its end and lets it go, which asks for the next page. */
    private PageListView scrollToEnd() {
        PageListView list = (PageListView) fragment(0).getView().findViewById(R.id.listview);
        // Measuring and laying out at 480×800 gives the list child views and a visible range.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Scrolls by 700 px at a time until the last adapter position is visible, at most 10
        // times. Then the private mOnScrollListener is told the scroll came to rest, and that is
        // what asks for the next page.
        for (int i = 0; i < 10 && list.getLastVisiblePosition() < list.getAdapter().getCount() - 1; i++) {
            list.scrollListBy(700);
        }
        ((AbsListView.OnScrollListener) ReflectionHelpers.getField(list, "mOnScrollListener"))
                .onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        settle();
        return list;
    }

    @Test
    public void aRefusedOrFailedLoadMoreEndsTheFooterAndLeavesItsPageToLoadAgain() throws IOException {
        OrderDetailFragment all = (OrderDetailFragment) fragment(0);
        addOrders();
        assertEquals(20, refresh(all));
        // An error-status reply ends the footer in TheEnd and shows the server's message as a
        // toast.
        server.on("techManOrdersURL", request -> StubServer.error("001"));
        assertEquals(LoadingFooter.State.TheEnd, scrollToEnd().getState());
        assertEquals("参数非法", ShadowToast.getTextOfLatestToast());
        // reset() also drops the 15 added rows, so they are added again before the refresh counts
        // 20.
        server.reset();
        addOrders();
        assertEquals(20, refresh(all));

        // This time the failed page is retried by scrolling, not by refreshing.
        server.on("techManOrdersURL", request -> StubServer.error("001"));
        scrollToEnd();
        server.reset();
        addOrders();
        scrollToEnd();
        // 20 shown plus the 5 of page two make 25, so the failed page was not counted as loaded.
        assertEquals(25, all.dataList.size());

        assertEquals(20, refresh(all));
        server.on("techManOrdersURL", request -> {
            throw new IOException("数据库不可用");
        });
        // A network failure (the handler throws) also ends the footer, and the page loads after
        // reset().
        assertEquals(LoadingFooter.State.TheEnd, scrollToEnd().getState());
        server.reset();
        addOrders();
        scrollToEnd();
        assertEquals(25, all.dataList.size());
    }

    @Test
    public void refreshingATabThatHasBecomeEmptyEmptiesItsList() {
        ListView list = (ListView) tab(1).getView().findViewById(R.id.listview);
        // Both orders of tab 1 are cancelled on the server, leaving the tab nothing to list.
        server.db.find("orders", "id", "1").put("status", "-1");
        server.db.find("orders", "id", "2").put("status", "-1");
        ((OrderDetailFragment) fragment(1)).onRefresh();
        settle();
        assertEquals("", listed(1));
        // getChildCount counts attached views, so 1 means the old order rows were taken off too,
        // not just the data.
        assertEquals(1, list.getChildCount());
        assertTrue(list.getChildAt(0) instanceof LoadingFooter); // no order row is left shown
    }
}

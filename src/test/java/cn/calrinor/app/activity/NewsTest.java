/*
 * Tests the news list, its paging and the web page that shows an article, against the stub
 * server's NewsApi handlers. openNews reaches NewsActvity through MainActivity's entry and builds
 * it from the intent that entry started. scrollToEnd lays the list out, scrolls until the last
 * adapter position is visible and reports an idle scroll, which makes the activity ask for the
 * next page. Some tests swap the newsListURL handler for a throwing or error reply, and
 * restoreServer registers NewsApi again after every test. The assertions show a first page of 20
 * articles and 25 in all.
 */
package cn.calrinor.app.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import cn.calrinor.app.AppTestBase;
import cn.calrinor.app.BaseApp;
import cn.calrinor.app.LaunchActivity;
import cn.calrinor.app.MainActivity;
import cn.calrinor.app.R;
import cn.calrinor.app.config.URLManager;
import cn.calrinor.app.model.NewsModel;
import cn.calrinor.app.view.LoadingFooter;
import cn.calrinor.app.view.PageListView;
import stubserver.NewsApi;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewsTest extends AppTestBase {

    /**
     * Set by openNews; any test using news or list must call it first.
     */
    private NewsActvity news;
    private PageListView list;

    @After
    public void restoreServer() {
        // Undoes any server.on override of newsListURL so later tests get normal replies.
        NewsApi.register(server);
    }

    private void openNews() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        openEntry(main, "新闻");
        // Building from the started intent gives the activity the extras the main screen passed.
        news = Robolectric.buildActivity(NewsActvity.class, nextStarted()).setup().get();
        list = (PageListView) news.findViewById(R.id.listview);
        settle();
    }

    private int rows() {
        // The adapter counts one item past the articles, the loading footer, so 21 items give 20
        // rows.
        return list.getAdapter().getCount() - 1;
    }

    private String title(int position) {
        return ((NewsModel) list.getItemAtPosition(position)).getTitle();
    }

    private void scrollToEnd() {
        // Views have no size until measured and laid out, so without this getLastVisiblePosition
        // would never reach the end.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // At most ten scrolls of 700 pixels, stopping once the last adapter item is visible.
        for (int i = 0; i < 10 && list.getLastVisiblePosition() < list.getAdapter().getCount() - 1; i++) {
            list.scrollListBy(700);
        }
        // The idle state is passed straight to the activity's listener, where loading the next
        // page is triggered.
        news.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        settle();
    }

    private Intent tapArticle(int position) {
        list.performItemClick(null, position, position);
        Intent web = nextStarted();
        assertEquals(WebPage.class.getName(), web.getComponent().getClassName());
        return web;
    }

    private static String get(String url) throws IOException {
        try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // The \A delimiter makes the whole stream one token; an empty body makes next throw.
            return s.useDelimiter("\\A").next();
        }
    }

    @Test
    public void theListShowsTheServersArticlesNewestFirst() {
        openNews();
        assertEquals(20, rows());
        assertEquals("秋季长途出行检查", title(0));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("秋季长途出行检查", ((TextView) row.findViewById(R.id.news_title)).getText().toString());
        assertEquals("冬季用车提醒", title(2));
    }

    @Test
    public void pullingDownReloadsTheFirstPage() {
        openNews();
        scrollToEnd();
        Map<String, Object> article = new HashMap<String, Object>();
        article.put("title", "机油滤清器选购");
        article.put("content", "选购机滤应认准原厂规格。");
        // add_time is the current time in seconds, so the new article sorts before all seeded
        // ones.
        article.put("add_time", String.valueOf(System.currentTimeMillis() / 1000));
        server.db.insert("news", article);
        news.onRefresh();
        settle();
        // The refresh replaces the 25 loaded rows with a fresh first page of 20 headed by the new
        // article.
        assertEquals(20, rows());
        assertEquals("机油滤清器选购", title(0));
        assertEquals("秋季长途出行检查", title(1));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageBelowTheFirst() {
        openNews();
        scrollToEnd();
        // One scroll adds page two below page one, 20 plus 5, and the footer switches to TheEnd.
        assertEquals(25, rows());
        assertEquals("秋季长途出行检查", title(0));
        assertEquals("发动机积碳的成因与清理", title(23));
        assertEquals("春季保养要点", title(24));
        assertEquals(LoadingFooter.State.TheEnd, list.getState());
    }

    @Test
    public void tappingAnArticleOpensItsPageFromTheServer() throws IOException {
        openNews();
        Intent web = tapArticle(0);
        assertEquals("秋季长途出行检查", web.getStringExtra("title"));
        String url = web.getStringExtra("url");
        // The newest article has id 25, and the time_stamp part varies, so only the prefix is
        // compared.
        assertTrue(url.startsWith(URLManager.newsDetailURL + "news_id=25&time_stamp="));
        WebPage page = Robolectric.buildActivity(WebPage.class, web).setup().get();
        assertEquals("秋季长途出行检查", ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals(url, shadowOf(page.webView).getLastLoadedUrl());
        // Fetches the same URL from the stub server to check that it serves the article's HTML.
        String html = get(url);
        assertTrue(html.contains("<h3>秋季长途出行检查</h3>"));
        assertTrue(html.contains("备胎气压及随车工具是否齐全"));
    }

    @Test
    public void theShareButtonOpensTheChooserWithTheContentAndLink() {
        openNews();
        Intent web = tapArticle(1);
        WebPage page = Robolectric.buildActivity(WebPage.class, web).setup().get();
        assertEquals(View.VISIBLE, page.findViewById(R.id.right_title).getVisibility());
        page.findViewById(R.id.right_title).performClick();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is the content preview followed directly by the page URL, with nothing
        // between.
        assertEquals("查看车身漆面色差、焊点是否原厂、纵梁有无" + web.getStringExtra("url"),
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theLaunchAdOpensItsPageAndBackOpensLoginOrMain() throws IOException {
        // With is_first_launch false the launch screen shows the ad image that is clicked below.
        BaseApp.set("is_first_launch", "false");
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        settle();
        launch.findViewById(R.id.launch_img).performClick();
        Intent web = nextStarted();
        assertEquals(WebPage.class.getName(), web.getComponent().getClassName());
        String url = server.absolute("/api/newsDetail?news_id=1");
        assertEquals(url, web.getStringExtra("url"));
        WebPage page = Robolectric.buildActivity(WebPage.class, web).setup().get();
        assertEquals("春季保养", ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals(url, shadowOf(page.webView).getLastLoadedUrl());
        assertTrue(get(url).contains("<h3>春季保养要点</h3>"));

        click(page, R.id.back);
        Intent login = nextStarted();
        assertEquals(Login.class.getName(), login.getComponent().getClassName());
        assertEquals("true", login.getStringExtra("fromLaunch"));
        assertTrue(page.isFinishing());

        // With a stored user_id, the back key leads to MainActivity instead of Login.
        BaseApp.set("user_id", "1");
        page = Robolectric.buildActivity(WebPage.class, web).setup().get();
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(page.isFinishing());
    }

    @Test
    public void backGoesBackInThePageHistoryFirstThenCloses() {
        openNews();
        WebPage page = Robolectric.buildActivity(WebPage.class, tapArticle(0)).setup().get();
        ShadowWebView web = shadowOf(page.webView);
        // Two history entries let the web view go back once; the first back press goes back and
        // keeps the page, the second finishes it.
        web.pushEntryToHistory(web.getLastLoadedUrl());
        web.pushEntryToHistory(URLManager.newsDetailURL + "news_id=3");
        page.findViewById(R.id.back).performClick();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(page.isFinishing());
        page.findViewById(R.id.back).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void aFailingLoadMoreEndsTheFooterAndScrollingAgainLoadsThatPage() {
        openNews();
        server.on("newsListURL", request -> {
            throw new IOException("数据库不可用");
        });
        // A throwing handler ends the footer and leaves 20 rows; scrolling again after restoring
        // loads page two, so the failed page counts as unloaded.
        scrollToEnd();
        assertEquals(LoadingFooter.State.TheEnd, list.getState());
        assertEquals(20, rows());
        NewsApi.register(server);
        scrollToEnd();
        assertEquals(25, rows());
        assertEquals("春季保养要点", title(24));
    }

    @Test
    public void aLoadMoreErrorIsAskedForAgainAndAPullThenReplacesTheList() {
        openNews();
        // An error reply on load more likewise lets the next scroll load page two, and a later
        // pull brings the list back to 20 rows.
        server.on("newsListURL", request -> StubServer.error("001"));
        scrollToEnd();
        NewsApi.register(server);
        scrollToEnd();
        assertEquals(25, rows());
        news.onRefresh();
        settle();
        assertEquals(20, rows());
    }

    @Test
    public void pastTheLastPageNothingIsAdded() {
        openNews();
        scrollToEnd();
        // A second scroll past the last page adds nothing and keeps the footer at TheEnd.
        scrollToEnd();
        assertEquals(25, rows());
        assertEquals(LoadingFooter.State.TheEnd, list.getState());
    }

    @Test
    public void anErrorReplyShowsItsText() {
        // The error code 001 on the first load is shown as its text and no adapter is set.
        server.on("newsListURL", request -> StubServer.error("001"));
        openNews();
        assertEquals("参数非法", ShadowToast.getTextOfLatestToast());
        assertNull(list.getAdapter());
        // An idle scroll with a null adapter must not throw; the test fails if it does.
        news.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }
}

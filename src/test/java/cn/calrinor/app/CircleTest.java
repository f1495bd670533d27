/*
 * Drives the posts feature end to end against the test server: the third tab of the questions
 * screen, the user's own posts, a post's detail and replies, and publishing a post with pictures.
 * Each test seeds or alters the server's tables or swaps an endpoint's handler, builds the
 * activity with Robolectric, runs the looper with settle so the replies land, and then checks the
 * screen and the server's tables together. The helpers here pick rows, praise counters and picked
 * pictures, while login, rows, texts, scrollToEnd, pull and field come from the base class. The
 * seed data holds five posts, two of them by user 1, and post 1 has two praises and two replies.
 */
package cn.calrinor.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import cn.calrinor.app.activity.CircleDetail;
import cn.calrinor.app.activity.Login;
import cn.calrinor.app.activity.MyCircle;
import cn.calrinor.app.activity.MyDevicePhotoActivity;
import cn.calrinor.app.activity.MyPicRemoveActivity;
import cn.calrinor.app.activity.PubCircle;
import cn.calrinor.app.activity.QuestionsAndAnswers;
import cn.calrinor.app.activity.UrlPicBrowser;
import cn.calrinor.app.adapter.LocalImageAdapter;
import cn.calrinor.app.model.ImageInfo;
import cn.calrinor.app.view.LoadingFooter;
import cn.calrinor.app.view.PageListView;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CircleTest extends QaTestBase {

    private QuestionsAndAnswers qa;

    /**
     * Builds a fresh questions screen each call and stores it in qa, so later lookups of circleFrg
     * go to the newest screen. It settles once for the first tab's requests and again after
     * switching to page 2, which loads the posts list.
     */
    private ListView circle() {
        qa = Robolectric.buildActivity(QuestionsAndAnswers.class).setup().get();
        settle();
        ((ViewPager) qa.findViewById(R.id.pager)).setCurrentItem(2);
        settle();
        return (ListView) qa.circleFrg.getView().findViewById(R.id.listview);
    }

    /**
     * Posts added this way belong to user 4, whose name and type come from the seed users.
     */
    private static void addPost(String content, long time) {
        addPost("4", content, time);
    }

    private static void addPost(String userId, String content, long time) {
        Map<String, Object> post = new LinkedHashMap<String, Object>();
        post.put("user_id", userId);
        post.put("content", content);
        post.put("images", "");
        post.put("location", "北京");
        // The time is stored as a string of Unix seconds, as in the seed rows.
        post.put("add_time", String.valueOf(time));
        server.db.insert("posts", post);
    }

    private static TextView praise(ListView list, int row) {
        return (TextView) rows(list).get(row).findViewById(R.id.praise_num);
    }

    private static int praiseIcon(TextView praise) {
        // Reads which drawable resource the left compound drawable was made from, so a test can
        // tell the praised icon from the unpraised one.
        return shadowOf(praise.getCompoundDrawables()[0]).getCreatedFromResId();
    }

    @Test
    public void circleListPagesLoadsMoreRefreshesAndPicturesOpenTheBrowser() {
        login("1");
        for (int i = 0; i < 20; i++) {
            // Times fall by one second per post, so the twenty posts sort in insertion order after
            // the newer seed posts.
            addPost("旧帖" + i, 1790000000L - i);
        }
        ListView list = circle();
        // The first page holds 20 rows, and scrolling to the end loads the rest: 20 added plus 5
        // seeded gives 25.
        assertEquals(20, rows(list).size());
        assertEquals("求助：老款凯美瑞怠速不稳，节气门已经清洗过了", texts(list, R.id.content).get(0));
        scrollToEnd(list);
        assertEquals(25, rows(list).size());

        addPost("新帖：今天天气不错", System.currentTimeMillis() / 1000);
        pull((SwipeRefreshLayout) qa.circleFrg.getView().findViewById(R.id.swipeRefreshLayout));
        // A refresh drops the loaded pages and shows only the first page again, now led by the
        // post just added with the current time.
        assertEquals(20, rows(list).size());
        assertEquals("新帖：今天天气不错", texts(list, R.id.content).get(0));

        GridView pictures = (GridView) rows(list).get(2).findViewById(R.id.imgs_gv);
        assertEquals(3, pictures.getAdapter().getCount());
        pictures.getAdapter().getView(2, null, pictures).findViewById(R.id.image).performClick();
        assertEquals(UrlPicBrowser.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void praisingRaisesTheCountOnceAndAgainSaysAlreadyPraised() {
        login("1");
        ListView list = circle();
        // Row 4 is post 1, which starts with two praises and the unpraised icon, so a praise
        // raises the count to 3.
        assertEquals("2", praise(list, 4).getText().toString());
        assertEquals(R.drawable.praise_not, praiseIcon(praise(list, 4)));
        praise(list, 4).performClick();
        settle();
        assertEquals("3", praise(list, 4).getText().toString());
        assertEquals(R.drawable.praise_is, praiseIcon(praise(list, 4)));
        praise(list, 4).performClick();
        settle();
        // The second praise is stopped on the device with a toast, and the server still holds
        // three praises for post 1.
        assertEquals("已赞过", ShadowToast.getTextOfLatestToast());
        assertEquals(3, server.db.where("post_praises", "article_id", "1").size());

        // a list loaded afresh does not know the praise; the server refuses the second one
        list = circle();
        // This praise reaches the server, which already has one from user 1 for post 1, so neither
        // the count shown nor the table changes.
        praise(list, 4).performClick();
        settle();
        assertEquals("3", praise(list, 4).getText().toString());
        assertEquals(3, server.db.where("post_praises", "article_id", "1").size());
    }

    @Test
    public void praisingLoggedOutOpensLogin() {
        ListView list = circle();
        praise(list, 0).performClick();
        assertEquals("请登录", ShadowToast.getTextOfLatestToast());
        assertEquals(Login.class.getName(), nextStarted().getComponent().getClassName());
        // Four praises is the seed count, so no praise was stored.
        assertEquals(4, server.db.table("post_praises").size());
    }

    @Test
    public void detailShowsThePostAndRepliesAndReplyingAddsOne() {
        login("1");
        // Row 4 is post 1; the click only starts the detail activity, and its intent is then used
        // to build the activity by hand.
        rows(circle()).get(4).findViewById(R.id.child_layout).performClick();
        Intent started = nextStarted();
        assertEquals("1", started.getStringExtra("post_id"));
        CircleDetail detail = Robolectric.buildActivity(CircleDetail.class, started).setup().get();
        settle();
        assertEquals("赵师傅", ((TextView) detail.findViewById(R.id.name)).getText().toString());
        ListView replies = (ListView) detail.findViewById(R.id.listview);
        assertEquals(Arrays.asList("阀体清洗用什么清洗剂？", "化油器清洗剂就行"), texts(replies, R.id.content));
        // The second seeded reply has no location and shows an empty string.
        assertEquals(Arrays.asList("北京", ""), texts(replies, R.id.location));

        TextView input = (TextView) detail.findViewById(R.id.qst_content_et);
        // An empty input is refused on the device before any request.
        click(detail, R.id.qst_pub_btn);
        assertEquals("回复不能为空", ShadowToast.getTextOfLatestToast());
        input.setText("多谢，学到了");
        click(detail, R.id.qst_pub_btn);
        assertEquals("已回复", ShadowToast.getTextOfLatestToast());
        assertEquals("多谢，学到了", texts(replies, R.id.content).get(2));
        // A reply written on the device carries no location, and the input is cleared after
        // sending.
        assertEquals("", texts(replies, R.id.location).get(2));
        assertEquals("", input.getText().toString());
    }

    private MyCircle myCircle() {
        MyCircle my = Robolectric.buildActivity(MyCircle.class).setup().get();
        settle();
        return my;
    }

    @Test
    public void myPostsListOnlyTheUsersAndTakeTwoPraisesInARow() {
        login("1");
        ListView list = (ListView) myCircle().findViewById(R.id.listview);
        assertEquals(Arrays.asList("求助：老款凯美瑞怠速不稳，节气门已经清洗过了", "店里新到的诊断仪，读数据流快多了"),
                texts(list, R.id.content));
        praise(list, 0).performClick();
        settle();
        praise(list, 1).performClick();
        settle();
        // Each row keeps its own praise state: the second praise right after the first still goes
        // through, taking row 0 from 0 to 1 and row 1 from 1 to 2.
        assertEquals(Arrays.asList("1", "2"), texts(list, R.id.praise_num));
        assertEquals(R.drawable.praise_is, praiseIcon(praise(list, 1)));
    }

    private static File picture(String name) throws IOException {
        // The name serves only as a suffix of a new temp file; every picture is a copy of the same
        // image from the server's image folder.
        File file = File.createTempFile("pic", name);
        Files.copy(new File("stubs/server/images/circle_1.png").toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return file;
    }

    private static ImageInfo info(long id, File file) {
        ImageInfo info = new ImageInfo();
        info.setId(id);
        info.setData(file.getPath());
        return info;
    }

    private static Intent pickerResult(List<ImageInfo> pictures) {
        Bundle bundle = new Bundle();
        // The pickers return the chosen pictures as an ArrayList under selectedList, so the test
        // builds the same bundle.
        bundle.putSerializable("selectedList", new ArrayList<ImageInfo>(pictures));
        return new Intent().putExtras(bundle);
    }

    private static Intent chooseFromDialog(int item) {
        // Item 1 of the add-picture dialog opens the album picker and item 0 the camera, as the
        // asserts after each call check.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        return nextStarted();
    }

    @Test
    public void aNewPostWithPicturesFromAlbumAndCameraIsUploadedPublishedAndShown() throws IOException {
        login("1");
        MyCircle my = myCircle();
        my.findViewById(R.id.right_image).performClick();
        Intent pubIntent = nextStarted();
        PubCircle pub = Robolectric.buildActivity(PubCircle.class, pubIntent).setup().get();
        ((TextView) pub.findViewById(R.id.post_content)).setText("新买的举升机到了");

        pub.findViewById(R.id.add_img).performClick();
        Intent album = chooseFromDialog(1);
        assertEquals(MyDevicePhotoActivity.class.getName(), album.getComponent().getClassName());
        shadowOf(pub).receiveResult(album, Activity.RESULT_OK, pickerResult(Arrays.asList(
                info(11, picture("a.png")), info(12, picture("b.png")))));
        pub.findViewById(R.id.add_img).performClick();
        Intent camera = chooseFromDialog(0);
        // The camera result carries no data, so the picture must already sit at the fixed path in
        // LocalImageAdapter.theLarge when the result arrives.
        new File(LocalImageAdapter.theLarge).getParentFile().mkdirs();
        Files.copy(new File("stubs/server/images/circle_2.png").toPath(), new File(LocalImageAdapter.theLarge).toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        shadowOf(pub).receiveResult(camera, Activity.RESULT_OK, null);

        GridView grid = (GridView) pub.findViewById(R.id.pics_gv);
        // Three pictures are picked, and the grid counts one item more than the pictures: 4 here,
        // 3 after one is removed.
        assertEquals(4, grid.getAdapter().getCount());
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.image).performClick();
        Intent remove = nextStarted();
        assertEquals(MyPicRemoveActivity.class.getName(), remove.getComponent().getClassName());
        // The remove screen gets the current three pictures; dropping the first and returning the
        // list leaves two, which is what gets uploaded.
        List<ImageInfo> kept = new ArrayList<ImageInfo>((List<ImageInfo>) remove.getExtras().getSerializable("selectedList"));
        assertEquals(3, kept.size());
        kept.remove(0);
        shadowOf(pub).receiveResult(remove, Activity.RESULT_OK, pickerResult(kept));
        assertEquals(3, grid.getAdapter().getCount());

        click(pub, R.id.publish);
        // Only files under uploads/ are counted, so the server's own images are left out; two
        // pictures give two uploads.
        assertEquals(2, server.images.keySet().stream().filter(path -> path.startsWith("uploads/")).count());
        Map<String, Object> post = server.db.find("posts", "content", "新买的举升机到了");
        String[] paths = ((String) post.get("images")).split(",");
        assertEquals(2, paths.length);
        assertTrue(server.images.containsKey(paths[0]) && server.images.containsKey(paths[1]));
        // 273 is the result the publish screen returns on success, and feeding it back to my posts
        // makes that list reload.
        assertEquals(273, shadowOf(pub).getResultCode());
        assertTrue(pub.isFinishing());

        shadowOf(my).receiveResult(pubIntent, 273, null);
        settle();
        View first = rows((ListView) my.findViewById(R.id.listview)).get(0);
        assertEquals("新买的举升机到了", ((TextView) first.findViewById(R.id.content)).getText().toString());
        assertEquals(2, ((GridView) first.findViewById(R.id.imgs_gv)).getAdapter().getCount());
    }

    @Test
    public void aPostWithoutTextIsRefused() {
        login("1");
        PubCircle pub = Robolectric.buildActivity(PubCircle.class).setup().get();
        click(pub, R.id.publish);
        assertEquals("帖子内容不能为空", ShadowToast.getTextOfLatestToast());
        // The table keeps its five seed posts, and the screen stays open.
        assertEquals(5, server.db.table("posts").size());
        assertFalse(pub.isFinishing());
    }
    /** Page 2 fails, is refused, then cannot be read; each time the footer ends and page 2 is asked for again. */
    private static void failPageTwoThreeWays(String endpoint, PageListView list, List<String> pages) {
        // The first call fails on the server itself with an exception.
        server.on(endpoint, request -> {
            pages.add(request.get("page"));
            throw new IOException("数据库不可用");
        });
        scrollToEnd(list);
        server.on(endpoint, request -> {
            pages.add(request.get("page"));
            // The second call gets an error reply with code 001, and the third gets text that is
            // not JSON. Each failure leaves the page number where it was, so all three calls ask
            // for page 2 again.
            return pages.size() == 2 ? StubServer.error("001") : "服务器维护中";
        });
        scrollToEnd(list);
        scrollToEnd(list);
        // After the three failures the footer shows the end state.
        assertEquals(LoadingFooter.State.TheEnd, list.getState());
        assertEquals(Arrays.asList("2", "2", "2"), pages);
    }

    @Test
    public void circlePageThatFailsIsAskedForAgainAndARefreshThenReplacesTheList() throws IOException {
        login("1");
        for (int i = 0; i < 20; i++) {
            addPost("旧帖" + i, 1790000000L - i);
        }
        PageListView list = (PageListView) circle();
        failPageTwoThreeWays("bbsListURL", list, new ArrayList<String>());
        // The reset restores the seed data, so the refresh finds only the five seed posts and
        // replaces the longer list.
        server.reset();
        pull((SwipeRefreshLayout) qa.circleFrg.getView().findViewById(R.id.swipeRefreshLayout));
        assertEquals(5, rows(list).size());
    }

    @Test
    public void myPostsPageThatFailsIsAskedForAgainAndARefreshThenReplacesTheList() throws IOException {
        login("1");
        for (int i = 0; i < 20; i++) {
            addPost("1", "我的旧帖" + i, 1790000000L - i);
        }
        MyCircle my = myCircle();
        PageListView list = (PageListView) my.findViewById(R.id.listview);
        failPageTwoThreeWays("myPostListURL", list, new ArrayList<String>());
        server.reset();
        pull((SwipeRefreshLayout) my.findViewById(R.id.swipeRefreshLayout));
        // Only user 1's two seed posts remain after the reset.
        assertEquals(2, rows(list).size());
    }

    @Test
    public void aRefreshThatFindsNoPostsEmptiesTheLists() {
        login("1");
        MyCircle my = myCircle();
        ListView all = circle();
        // Both lists were filled before the table was emptied; each is then refreshed and must
        // drop its old rows.
        server.db.table("posts").clear();
        pull((SwipeRefreshLayout) my.findViewById(R.id.swipeRefreshLayout));
        pull((SwipeRefreshLayout) qa.circleFrg.getView().findViewById(R.id.swipeRefreshLayout));
        // the lists' own counts: the footer alone, not the rows shown before
        assertEquals(1, ((ListView) my.findViewById(R.id.listview)).getCount());
        assertEquals(1, all.getCount());
    }

    @Test
    public void scrollingMyPostsBeforeTheyArriveWaitsForThem() throws InterruptedException {
        login("1");
        CountDownLatch answer = new CountDownLatch(1);
        // The handler holds its reply until the latch opens, so the first page is still under way
        // while the list is scrolled.
        server.on("myPostListURL", request -> {
            answer.await(10, TimeUnit.SECONDS);
            Map<String, Object> reply = StubServer.ok();
            reply.put("data", new ArrayList<Object>());
            return reply;
        });
        MyCircle my = Robolectric.buildActivity(MyCircle.class).setup().get();
        ListView list = (ListView) my.findViewById(R.id.listview);
        ((AbsListView.OnScrollListener) field(list, AbsListView.class, "mOnScrollListener"))
                .onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        answer.countDown();
        settle();
        // The empty first page leaves the adapter empty, and the earlier scroll adds nothing to
        // it.
        assertEquals(0, my.mAdapter.getCount());
    }

    @Test
    public void postsAndRepliesOfAnAuthorWithoutTypeOrOfNoKnownAuthorAreDrawn() {
        login("1");
        // User 4 loses its type, and the new reply comes from user 99, who has no row in users.
        server.db.find("users", "id", "4").remove("user_type");
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("article_id", "1");
        reply.put("user_id", "99");
        reply.put("content", "账号已注销");
        reply.put("add_time", "1797200000");
        server.db.insert("post_replies", reply);
        assertEquals("赵师傅", texts(circle(), R.id.name).get(4));
        CircleDetail detail = Robolectric.buildActivity(CircleDetail.class, new Intent().putExtra("post_id", "1")).setup().get();
        settle();
        assertEquals("赵师傅", ((TextView) detail.findViewById(R.id.name)).getText().toString());
        // The reply by the unknown user is drawn with an empty name, after the two seed replies.
        assertEquals(Arrays.asList("张师傅", "赵师傅", ""), texts((ListView) detail.findViewById(R.id.listview), R.id.name));
    }

    @Test
    public void aPostWithoutPraiseStatusIsDrawn() {
        // The row has no praise status field, and the list still draws it.
        server.on("bbsListURL", request -> "{\"return_status\":1,\"data\":[{\"id\":\"1\",\"content\":\"没有点赞状态\","
                + "\"images\":\"\",\"add_time\":\"1797084300\",\"praise\":\"2\",\"replay_num\":\"2\"}]}");
        assertEquals(Arrays.asList("没有点赞状态"), texts(circle(), R.id.content));
    }

    @Test
    public void aDetailThatCannotBeReadLetsGoOfTheScreenAndStillTakesAReply() {
        login("1");
        // The detail endpoint answers with text that is not JSON.
        server.on("postDetailURL", request -> "服务器维护中");
        CircleDetail detail = Robolectric.buildActivity(CircleDetail.class, new Intent().putExtra("post_id", "1")).setup().get();
        settle();
        // The loading dialog must be closed even though the detail could not be read.
        assertFalse(detail.getDialog().isShowing());
        ((TextView) detail.findViewById(R.id.qst_content_et)).setText("先回复一句");
        click(detail, R.id.qst_pub_btn);
        assertEquals("已回复", ShadowToast.getTextOfLatestToast());
        // The new reply is the third of post 1's replies, after the two seeded ones.
        assertEquals("先回复一句", server.db.where("post_replies", "article_id", "1").get(2).get("content"));
        assertFalse(((SwipeRefreshLayout) detail.findViewById(R.id.swipeRefreshLayout)).isRefreshing());
    }
}

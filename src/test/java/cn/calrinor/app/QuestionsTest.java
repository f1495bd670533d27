/*
 * Tests the question-and-answer screens against the server's asks, answers and users tables. It
 * covers the QuestionsAndAnswers pager, whose pages 0, 1, 3 and 4 the tests read as all, reward,
 * my questions and my answers. It also covers AskDetail with answering, follow-ups, accepting,
 * pictures and emoticons, and the profile and chat screens opened from avatars. Helpers add
 * questions so that paging shows: a page holds 20 rows and a load-more brings the next 5.
 * failedLoadMoresAreLoadedAgain runs one error-then-retry sequence on any page, and restore()
 * resets the server and re-adds user 1's questions between its steps.
 */
package cn.calrinor.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.ChattingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.calrinor.app.activity.AskDetail;
import cn.calrinor.app.activity.Login;
import cn.calrinor.app.activity.OtherView_CarOwer_Profile_Activity;
import cn.calrinor.app.activity.OtherView_Tech_Profile_Activity;
import cn.calrinor.app.activity.MyCircle;
import cn.calrinor.app.activity.QuestionsAndAnswers;
import cn.calrinor.app.activity.UrlPicBrowser;
import cn.calrinor.app.pictures.DeviceGallery;
import cn.calrinor.app.view.EmoteInputView;
import cn.calrinor.app.view.EmoticonsEditText;
import cn.calrinor.app.view.LoadingFooter;
import cn.calrinor.app.view.PageListView;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class QuestionsTest extends QaTestBase {

    private QuestionsAndAnswers openQa() {
        QuestionsAndAnswers qa = Robolectric.buildActivity(QuestionsAndAnswers.class).setup().get();
        settle();
        return qa;
    }

    private ListView page(QuestionsAndAnswers qa, int position) {
        ((ViewPager) qa.findViewById(R.id.pager)).setCurrentItem(position, false);
        settle();
        // The current page is found as the fragment that has both a user-visible hint and a view;
        // the switch above is made without animation so it takes effect at once.
        for (Fragment fragment : qa.getSupportFragmentManager().getFragments()) {
            if (fragment.getUserVisibleHint() && fragment.getView() != null) {
                return (ListView) fragment.getView().findViewById(R.id.listview);
            }
        }
        throw new AssertionError("no page " + position);
    }

    private AskDetail detail(String askId) {
        AskDetail detail = Robolectric.buildActivity(AskDetail.class,
                new Intent().putExtra("ask_id", askId)).setup().get();
        settle();
        return detail;
    }

    private ListView list(AskDetail detail) {
        return (ListView) detail.findViewById(R.id.listview);
    }

    /**
     * The text is set straight on the input and may be empty, which the empty-answer test relies
     * on.
     */
    private void publish(AskDetail detail, String text) {
        ((TextView) detail.findViewById(R.id.qst_content_et)).setText(text);
        click(detail, R.id.qst_pub_btn);
    }

    /**
     * Inserts a question by user 2 with no images, a charge of "5" and no accepted answer. Its
     * time is in seconds, and the returned row carries the id the server gave it, which addMine
     * reads.
     */
    private static Map<String, Object> addAsk(String content, String askType, long time) {
        Map<String, Object> ask = new LinkedHashMap<String, Object>();
        ask.put("user_id", "2");
        ask.put("content", content);
        ask.put("image", "");
        ask.put("charge", "5");
        ask.put("ask_type", askType);
        ask.put("accept_answer", "0");
        ask.put("create_time", String.valueOf(time));
        return server.db.insert("asks", ask);
    }

    /** count older questions that user 1 asked and answered himself ("我的问题0" the newest). */
    private static void addMine(int count) {
        for (int i = 0; i < count; i++) {
            // i = 0 gets the latest time, so "我的问题0" is the newest and "我的问题(count-1)" the oldest.
            // Each question also gets an answer by user 1, so it shows under my answers too.
            Map<String, Object> ask = addAsk("我的问题" + i, "0", 1790000000L - i);
            ask.put("user_id", "1");
            Map<String, Object> answer = new LinkedHashMap<String, Object>();
            answer.put("ask_id", ask.get("id"));
            answer.put("user_id", "1");
            answer.put("sub_ask", "0");
            server.db.insert("answers", answer);
        }
    }

    /** Back to the seed data and endpoints (ending a replaced one), with count questions of user 1. */
    private static void restore(int count) throws IOException {
        // reset() also drops the added questions, so they are added again to keep the page counts.
        server.reset();
        addMine(count);
    }

    /**
     * A load-more answered with an error status, then a pull, shows page 1 alone; a load-more that
     * fails on the network, then a scroll to the end, adds page 2 (25 rows in all).
     */
    private ListView failedLoadMoresAreLoadedAgain(QuestionsAndAnswers qa, int position, String endpoint,
            int count) throws IOException {
        ListView list = page(qa, position);
        SwipeRefreshLayout layout = (SwipeRefreshLayout) list.getParent();
        // First a load-more answered with an error status; after restore, the pull must show page
        // 1 alone, 20 rows.
        server.on(endpoint, request -> StubServer.error("001"));
        scrollToEnd(list);
        restore(count);
        pull(layout);
        assertEquals(20, rows(list).size());
        // Next a network failure ends the footer in TheEnd; after restore, a plain scroll to the
        // end loads page 2.
        server.on(endpoint, request -> {
            throw new IOException("数据库不可用");
        });
        scrollToEnd(list);
        assertEquals(LoadingFooter.State.TheEnd, ((PageListView) list).getState());
        restore(count);
        scrollToEnd(list);
        // Each caller reaches 25 rows: all questions is 5 seed + 20 added, my questions is 1 seed
        // + 24, and my answers is 2 seed + 23. Row 24 is user 1's oldest added question.
        assertEquals(25, rows(list).size());
        assertEquals("我的问题" + (count - 1), texts(list, R.id.content).get(24));
        return list;
    }

    @Test
    public void allQuestionsLoadAFailedPageAgain() throws IOException {
        login("1");
        addMine(20);
        failedLoadMoresAreLoadedAgain(openQa(), 0, "askListURl", 20);
    }

    @Test
    public void myQuestionsLoadAFailedPageAgainAndAPageOnlyOnce() throws IOException {
        login("1");
        addMine(24);
        ListView list = failedLoadMoresAreLoadedAgain(openQa(), 3, "askListURl", 24);
        // The pull puts the list back at page 1, 20 rows.
        pull((SwipeRefreshLayout) list.getParent());
        // the list comes to rest at its end twice before the server answers
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 60000);
        ((AbsListView.OnScrollListener) field(list, AbsListView.class, "mOnScrollListener"))
                .onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Two rests at the end before the reply must ask for page 2 once: 20 + 5 = 25, where a
        // second request would have made 30.
        scrollToEnd(list);
        assertEquals(25, rows(list).size());
    }

    @Test
    public void myAnswersScrollBeforeAListLoadAFailedPageAgainAndEmpty() throws IOException {
        login("1");
        // My answers fail from the first open, so the page is scrolled to its end before any list
        // has loaded.
        server.on("myAnswerURL", request -> {
            throw new IOException("数据库不可用");
        });
        QuestionsAndAnswers qa = openQa();
        ListView list = page(qa, 4);
        scrollToEnd(list);
        // restore(23) ends the failing endpoint and puts back 23 questions answered by user 1
        // before the pull.
        restore(23);
        pull((SwipeRefreshLayout) list.getParent());
        failedLoadMoresAreLoadedAgain(qa, 4, "myAnswerURL", 23);
        // With every answer removed, the next pull has nothing to list.
        server.db.table("answers").clear();
        pull((SwipeRefreshLayout) list.getParent());
        assertEquals(0, rows(list).size());
        // the list is told that its rows are gone (else its next layout throws)
        assertEquals(list.getAdapter().getCount(), list.getCount());
    }

    @Test
    public void usersWithoutAUserTypeShowInTheDetail() {
        login("1");
        // Users 2 and 4 lose user_type, and question 1's detail still shows its asker's name and
        // both answers.
        server.db.find("users", "id", "2").remove("user_type");
        server.db.find("users", "id", "4").remove("user_type");
        AskDetail detail = detail("1");
        assertEquals("李车主", ((TextView) detail.findViewById(R.id.name)).getText().toString());
        assertEquals(2, rows(list(detail)).size());
    }

    @Test
    public void anUnreadableDetailEndsItsDialogAndAnsweringStillWorks() throws IOException {
        login("1");
        // The detail endpoint replies with an HTML page instead of the expected data. The loading
        // dialog still ends, and after reset() answering adds a third row.
        server.on("askDetailURl", request -> "<html>维护中</html>");
        AskDetail detail = detail("1");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        server.reset();
        publish(detail, "也检查一下机油泵");
        assertEquals("已回答", ShadowToast.getTextOfLatestToast());
        assertEquals(3, rows(list(detail)).size());
    }

    @Test
    public void aPickedPictureTheGalleryLacksIsNotFound() {
        // DeviceGallery is registered under the MediaStore authority, so the picked content URI is
        // looked up there, and the picture it names is one this gallery lacks.
        Robolectric.setupContentProvider(DeviceGallery.class, MediaStore.AUTHORITY);
        AskDetail detail = detail("1");
        click(detail, R.id.from_photo);
        // The picker's Intent is answered with RESULT_OK and the URI, as if a picture had been
        // chosen.
        shadowOf(detail).receiveResult(nextStarted(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertEquals("没有找到图片", ShadowToast.getTextOfLatestToast());
    }

    private static int visibility(View row, int id) {
        return row.findViewById(id).getVisibility();
    }

    @Test
    public void homeEntriesOpenQuestionsAndAnswersAndMyPosts() {
        // No login is needed here; each entry is opened by its label, and only the started class
        // is checked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        openEntry(main, "问答");
        assertEquals(QuestionsAndAnswers.class.getName(), nextStarted().getComponent().getClassName());
        openEntry(main, "我的帖子");
        assertEquals(MyCircle.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void allQuestionsPageBy20LoadMoreAndRefresh() {
        login("1");
        // 20 older questions after the 5 seed ones make 25. The first page shows 20 with the
        // newest seed question on top, and the load-more adds 5, ending with "旧问题19", the oldest.
        for (int i = 0; i < 20; i++) {
            addAsk("旧问题" + i, "0", 1790000000L - i);
        }
        QuestionsAndAnswers qa = openQa();
        ListView list = page(qa, 0);
        assertEquals(20, rows(list).size());
        assertEquals("变速箱换油用重力换还是循环机换好？", texts(list, R.id.content).get(0));
        scrollToEnd(list);
        assertEquals(25, rows(list).size());
        assertEquals("旧问题19", texts(list, R.id.content).get(24));

        // create_time is in seconds, so dividing currentTimeMillis by 1000 gives a time newer than
        // every seed question. The pull then goes back to one page of 20 with this question on
        // top.
        addAsk("新问题：机油灯亮了", "0", System.currentTimeMillis() / 1000);
        pull((SwipeRefreshLayout) qa.findViewById(R.id.swipeRefreshLayout));
        assertEquals(20, rows(list).size());
        assertEquals("新问题：机油灯亮了", texts(list, R.id.content).get(0));
    }

    @Test
    public void rewardQuestionsMyQuestionsAndMyAnswersShowOnlyTheirs() {
        login("1");
        QuestionsAndAnswers qa = openQa();
        assertEquals(Arrays.asList("刹车时方向盘抖动，需要换刹车盘吗？", "发动机冷启动时有哒哒的异响，热车后就没了，是什么原因？"),
                texts(page(qa, 1), R.id.content));
        assertEquals(Arrays.asList("10", "20"), texts(page(qa, 1), R.id.award_text));
        assertEquals(Arrays.asList("EA888烧机油，除了换活塞环还有什么办法？"), texts(page(qa, 3), R.id.content));
        assertEquals(Arrays.asList("刹车时方向盘抖动，需要换刹车盘吗？", "发动机冷启动时有哒哒的异响，热车后就没了，是什么原因？"),
                texts(page(qa, 4), R.id.content));
    }

    @Test
    public void listsStayAfterOtherTabsAndMyQuestionsLoggedOutListNone() {
        QuestionsAndAnswers qa = openQa();
        assertEquals(5, rows(page(qa, 0)).size());
        assertEquals(0, rows(page(qa, 3)).size());
        assertEquals(5, rows(page(qa, 0)).size());
    }

    @Test
    public void detailShowsQuestionPicturesAndAnswersAndAnsweringAddsOne() {
        login("1");
        AskDetail detail = detail("1");
        assertEquals("李车主", ((TextView) detail.findViewById(R.id.name)).getText().toString());
        assertEquals("20", ((TextView) detail.findViewById(R.id.award_text)).getText().toString());
        GridView pictures = (GridView) detail.findViewById(R.id.imgs_gv);
        assertEquals(2, pictures.getAdapter().getCount());
        // Question 1 has two pictures; tapping the second starts UrlPicBrowser with its index, 1.
        pictures.getAdapter().getView(1, null, pictures).findViewById(R.id.image).performClick();
        Intent browser = nextStarted();
        assertEquals(UrlPicBrowser.class.getName(), browser.getComponent().getClassName());
        assertEquals(1, browser.getIntExtra("position", -1));
        assertEquals(2, texts(list(detail), R.id.content).size());

        publish(detail, "也检查一下机油泵");
        assertEquals("已回答", ShadowToast.getTextOfLatestToast());
        List<String> answers = texts(list(detail), R.id.content);
        assertEquals(Arrays.asList("冷启动异响多半是液压挺柱，机油压力建立慢，先换原厂规格的机油试试。",
                "也可能是正时链条松了，听听声音是不是在正时罩那边[f_025]", "也检查一下机油泵"), answers);
        // The published answer is appended last and the input is cleared.
        assertEquals("", ((TextView) detail.findViewById(R.id.qst_content_et)).getText().toString());
    }

    @Test
    public void anEmptyAnswerIsRefusedAndAnsweringLoggedOutOpensLogin() {
        login("1");
        AskDetail detail = detail("1");
        publish(detail, "");
        assertEquals("回答内容不能为空", ShadowToast.getTextOfLatestToast());
        // The empty answer is refused before any request, so the answers table keeps its 6 rows.
        assertEquals(6, server.db.table("answers").size());

        // An empty user_id is enough for the screen to treat the user as logged out: it shows the
        // login toast, starts Login and stores no answer.
        BaseApp.set("user_id", "");
        publish(detail, "换个机油试试");
        assertEquals("请登录", ShadowToast.getTextOfLatestToast());
        assertEquals(Login.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(6, server.db.table("answers").size());
    }

    @Test
    public void theAskerFollowsUpUnderAnAnswerAndAcceptsOne() {
        login("1");
        // Question 3 is user 1's own, so its rows offer follow-up. The follow-up is inserted as
        // row 1, under the answer it quotes, and cannot itself be accepted.
        AskDetail detail = detail("3");
        List<View> rows = rows(list(detail));
        assertEquals(View.VISIBLE, visibility(rows.get(0), R.id.continue_ask));
        rows.get(0).findViewById(R.id.continue_ask).performClick();
        publish(detail, "除积碳后多久能看出效果？");
        assertEquals("已追问", ShadowToast.getTextOfLatestToast());
        rows = rows(list(detail));
        assertEquals(3, rows.size());
        assertEquals("追问 赵师傅：可以先做一次活塞环除积碳，再观察机油消耗。",
                ((TextView) rows.get(1).findViewById(R.id.continue_ask_content)).getText().toString());
        assertEquals("除积碳后多久能看出效果？", ((TextView) rows.get(1).findViewById(R.id.content)).getText().toString());
        assertEquals(View.GONE, visibility(rows.get(1), R.id.accept));

        // Accepting row 2 marks it best, hides every accept button and stores "4" as question 3's
        // accept_answer.
        rows.get(2).findViewById(R.id.accept).performClick();
        settle();
        assertEquals("已采纳", ShadowToast.getTextOfLatestToast());
        rows = rows(list(detail));
        assertEquals(View.VISIBLE, visibility(rows.get(2), R.id.best));
        for (View row : rows) {
            assertEquals(View.GONE, visibility(row, R.id.accept));
        }
        assertEquals("4", server.db.find("asks", "id", "3").get("accept_answer"));
    }

    @Test
    public void onlyTheAskerSeesFollowUpAndAcceptAndTheBestShowsToAll() {
        login("1");
        // User 1 did not ask question 1, so no row offers follow-up or accept. Logged out,
        // question 4's accepted answer still shows as best.
        for (View row : rows(list(detail("1")))) {
            assertEquals(View.GONE, visibility(row, R.id.continue_ask));
            assertEquals(View.GONE, visibility(row, R.id.accept));
        }
        BaseApp.set("user_id", "");
        View best = rows(list(detail("4"))).get(0);
        assertEquals(View.VISIBLE, visibility(best, R.id.best));
        assertEquals(View.GONE, visibility(best, R.id.accept));
    }

    @Test
    public void emoticonsPickedFromThePanelShowAsPicturesInTheAnswer() {
        login("1");
        AskDetail detail = detail("2");
        // Question 2's text already holds one emoticon code drawn as an ImageSpan.
        assertTrue(images((TextView) detail.findViewById(R.id.content)) == 1);
        click(detail, R.id.chat_textditor_ib_emote);
        EmoteInputView panel = (EmoteInputView) detail.findViewById(R.id.chat_eiv_inputview);
        assertEquals(View.VISIBLE, panel.getVisibility());
        EmoticonsEditText input = (EmoticonsEditText) detail.findViewById(R.id.qst_content_et);
        input.setText("谢谢");
        // The cursor sits at 2, after "谢谢", so panel item 2 inserts "[f_003]" there. The code
        // stays in the text and is drawn as one image, both in the input and in the posted row.
        input.setSelection(2);
        panel.performItemClick(null, 2, 2);
        assertEquals("谢谢[f_003]", input.getText().toString());
        assertEquals(1, images(input));
        click(detail, R.id.qst_pub_btn);
        List<View> rows = rows(list(detail));
        TextView posted = (TextView) rows.get(rows.size() - 1).findViewById(R.id.content);
        assertEquals("谢谢[f_003]", posted.getText().toString());
        assertEquals(1, images(posted));
    }

    private static int images(TextView view) {
        // Counts ImageSpans over the whole text; the cast needs the TextView to hold Spanned text.
        return ((Spanned) view.getText()).getSpans(0, view.length(), ImageSpan.class).length;
    }

    @Test
    public void avatarsOpenTheProfilesAndTheCarOwnersChat() {
        login("1");
        ListView list = page(openQa(), 0);
        // Row 1's asker is a car owner, user 3 by the chat's peer extra, and row 0's is the
        // technician. Each profile is built from the Intent its avatar started and settled before
        // its fields are read.
        rows(list).get(1).findViewById(R.id.avatar).performClick();
        Intent started = nextStarted();
        assertEquals(OtherView_CarOwer_Profile_Activity.class.getName(), started.getComponent().getClassName());
        OtherView_CarOwer_Profile_Activity owner = Robolectric.buildActivity(
                OtherView_CarOwer_Profile_Activity.class, started).setup().get();
        settle();
        assertEquals("王女士", ((TextView) owner.findViewById(R.id.nickname)).getText().toString());
        assertEquals("女", ((TextView) owner.findViewById(R.id.gender)).getText().toString());
        assertEquals("大众 帕萨特 2019款", ((TextView) owner.findViewById(R.id.car_type)).getText().toString());
        assertEquals("开车十年，安全第一", ((TextView) owner.findViewById(R.id.signature)).getText().toString());
        owner.findViewById(R.id.chat_btn).performClick();
        Intent chat = nextStarted();
        assertEquals(ChattingActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("3", chat.getStringExtra(ChattingActivity.EXTRA_PEER));

        rows(list).get(0).findViewById(R.id.avatar).performClick();
        started = nextStarted();
        assertEquals(OtherView_Tech_Profile_Activity.class.getName(), started.getComponent().getClassName());
        OtherView_Tech_Profile_Activity tech = Robolectric.buildActivity(
                OtherView_Tech_Profile_Activity.class, started).setup().get();
        settle();
        assertEquals("赵师傅", ((TextView) tech.findViewById(R.id.nickname)).getText().toString());
        assertEquals("机修组长", ((TextView) tech.findViewById(R.id.post)).getText().toString());
        assertEquals("电路，空调，自动变速箱", ((TextView) tech.findViewById(R.id.tech)).getText().toString());
        assertEquals("2005-01-01", ((TextView) tech.findViewById(R.id.time)).getText().toString());
    }
}

/*
 * Robolectric tests of picking device pictures: from the album list into an album grid, through
 * the full-screen browser, and back with the ticked pictures; also of removing picked pictures.
 * Each test fills the gallery, starts screens through a Parcel as the system would, follows each
 * screen's startActivityForResult with next(), and returns finished screens' results with back().
 * The static started list holds every controller so closeScreens can destroy them after each test.
 * next() must come after the click that opened the screen, and back() only after the finishing
 * screen has finished.
 */
package cn.calrinor.app.pictures;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import cn.calrinor.app.AppTestBase;
import cn.calrinor.app.R;
import cn.calrinor.app.activity.MyDevicePhotoActivity;
import cn.calrinor.app.activity.MyDevicePicActivity;
import cn.calrinor.app.activity.MyDevicePicBrowser;
import cn.calrinor.app.activity.MyPicRemoveActivity;
import cn.calrinor.app.adapter.LocalImageAdapter;
import cn.calrinor.app.fragment.PhotoFragment;
import cn.calrinor.app.model.CoverInfo;
import cn.calrinor.app.model.ImageInfo;
import cn.calrinor.app.view.ImgBrowserViewPager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PhotoPickerTest extends AppTestBase {

    /**
     * Inserted with dates 1000, 3000 and 2000 in that order, so newest-first order by date differs
     * from order by row id and the tests can tell the two apart.
     */
    private long old, newest, mid;

    @Before
    public void fillGallery() throws Exception {
        // Must come first: add inserts through the content resolver, which needs the provider
        // registered.
        DeviceGallery.install();
        old = DeviceGallery.add("相机", "old.png", 1000);
        newest = DeviceGallery.add("相机", "newest.png", 3000);
        mid = DeviceGallery.add("相机", "mid.png", 2000);
        // A second album with one picture, so the album list shows two covers; its id is never
        // checked.
        DeviceGallery.add("微信", "wx.png", 4000);
    }

    /**
     * Every screen started through start() is added here; closeScreens empties it after each test.
     */
    private static final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup drives the screen through create, start and resume before it is returned.
        ActivityController<T> controller = Robolectric.buildActivity(type, parcelled(intent)).setup();
        started.add(controller);
        return controller.get();
    }

    /** Closes the screens as the system would, so none of them is laid out during a later test. */
    @After
    public void closeScreens() {
        for (ActivityController<?> controller : started) {
            // Pause, stop and destroy in the order the system would use, so each screen's teardown
            // code runs.
            controller.pause().stop().destroy();
        }
        started.clear();
    }

    /** The intent as the system hands it over: through a Parcel, so lists arrive as copies. */
    private static Intent parcelled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Writing leaves the position at the end; without rewinding, reading back would start past
        // the data.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    private static void loaded(Activity screen) {
        // A screen counts as loaded once its loading indicator is GONE.
        waitFor(() -> screen.findViewById(R.id.ntv_loading_pb).getVisibility() == View.GONE);
    }

    private static View cell(Activity screen, int position) {
        GridView grid = (GridView) screen.findViewById(R.id.grid);
        // Builds the cell from the adapter, so a cell can be read or clicked at any position
        // without the grid having laid it out.
        return grid.getAdapter().getView(position, null, grid);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Starts what the screen last started for result, checking the request code. */
    private static <T extends Activity> T next(Activity from, Class<T> type, int requestCode) {
        // Takes the next queued for-result start; if the screen started nothing this way, started
        // is null and reading its request code throws.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        return start(type, started.intent);
    }

    /** Hands the finished screen's result back to the screen that started it. */
    private static void back(Activity from, Activity to) {
        assertTrue(from.isFinishing());
        // The request names the finished screen's class; receiveResult uses it to find the
        // matching request and delivers the result code and a parcelled copy of the result to the
        // starting screen's onActivityResult.
        Intent request = new Intent(to, from.getClass());
        shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), parcelled(shadowOf(from).getResultIntent()));
    }

    @SuppressWarnings("unchecked")
    private static List<Long> ids(Activity screen) {
        List<Long> ids = new ArrayList<Long>();
        // Reads the "selectedList" extra of the screen's result; a screen that set no result
        // intent makes this throw.
        for (ImageInfo info : (ArrayList<ImageInfo>) shadowOf(screen).getResultIntent().getSerializableExtra("selectedList")) {
            ids.add(info.getId());
        }
        return ids;
    }

    /** The first album of the album list started with choosableCount, as LocalImageAdapter starts it. */
    private MyDevicePicActivity cameraAlbum(MyDevicePhotoActivity albums) {
        loaded(albums);
        GridView grid = (GridView) albums.findViewById(R.id.grid);
        // Position 0 is the "相机" album, as the first test checks.
        grid.performItemClick(cell(albums, 0), 0, 0);
        MyDevicePicActivity pics = next(albums, MyDevicePicActivity.class, MyDevicePhotoActivity.REQUEST_PIC);
        loaded(pics);
        return pics;
    }

    private MyDevicePhotoActivity albums(int choosable) {
        // choosableCount caps how many pictures may be ticked.
        return start(MyDevicePhotoActivity.class, new Intent().putExtra("choosableCount", choosable));
    }

    @Test
    public void picksPicturesOfAnAlbumNewestFirstAndSendsThemToTheCaller() {
        // A bare activity hosts the adapter, so the adapter's tap starts the album list for result
        // from it.
        Activity host = start(Activity.class, new Intent());
        // With an empty list and ALBUM_CHECK, tapping cell 0's image starts the album list with
        // request code 0, which next() checks; the 2 becomes the limit shown as "/2".
        LocalImageAdapter adapter = new LocalImageAdapter(host, R.layout.faq_gv_item_three, new LinkedList<ImageInfo>(), 2);
        adapter.setCheckType(LocalImageAdapter.ALBUM_CHECK);
        adapter.getView(0, null, new GridView(host)).findViewById(R.id.image).performClick();
        MyDevicePhotoActivity albums = next(host, MyDevicePhotoActivity.class, 0);
        loaded(albums);

        GridView grid = (GridView) albums.findViewById(R.id.grid);
        assertEquals(2, grid.getAdapter().getCount());
        View camera = cell(albums, 0);
        assertEquals("相机", ((TextView) camera.findViewById(R.id.covername_tv)).getText().toString());
        // Three pictures were added to "相机", giving "3张".
        assertEquals("3张", ((TextView) camera.findViewById(R.id.covercount_tv)).getText().toString());
        // The cover is old.png, the album's first-added and earliest-dated picture.
        assertTrue(((CoverInfo) grid.getAdapter().getItem(0)).getImageInfo().getData().endsWith("old.png"));
        assertEquals("1张", ((TextView) cell(albums, 1).findViewById(R.id.covercount_tv)).getText().toString());

        MyDevicePicActivity pics = cameraAlbum(albums);
        assertEquals("相机", text(pics, R.id.nav_title_tv));
        GridView picGrid = (GridView) pics.findViewById(R.id.grid);
        // Newest first by date taken: 3000, 2000, 1000.
        assertEquals(newest, ((ImageInfo) picGrid.getAdapter().getItem(0)).getId());
        assertEquals(mid, ((ImageInfo) picGrid.getAdapter().getItem(1)).getId());
        assertEquals(old, ((ImageInfo) picGrid.getAdapter().getItem(2)).getId());
        // Sending is disabled while nothing is ticked.
        assertFalse(pics.findViewById(R.id.nav_right_btn).isEnabled());

        cell(pics, 0).findViewById(R.id.cover_ib).performClick();
        cell(pics, 2).findViewById(R.id.cover_ib).performClick();
        // Two ticked out of a limit of 2.
        assertEquals("发送(2/2)", text(pics, R.id.nav_right_btn));
        pics.findViewById(R.id.nav_right_btn).performClick();
        // Sending finishes the album grid; its result reaches the album list, which then sets its
        // own result.
        back(pics, albums);

        assertEquals(Activity.RESULT_OK, shadowOf(albums).getResultCode());
        // Ids come back in tick order: newest (cell 0), then old (cell 2).
        assertEquals(List.of(newest, old), ids(albums));
    }

    @Test
    public void tickingStopsAtTheChoosableCount() {
        MyDevicePicActivity pics = cameraAlbum(albums(2));
        cell(pics, 0).findViewById(R.id.cover_ib).performClick();
        cell(pics, 1).findViewById(R.id.cover_ib).performClick();
        // A third tick over the limit of 2 is refused with a toast and the count stays at 2/2.
        cell(pics, 2).findViewById(R.id.cover_ib).performClick();
        assertEquals("最多只能选择2张照片", ShadowToast.getTextOfLatestToast());
        assertEquals("发送(2/2)", text(pics, R.id.nav_right_btn));

        // Unticking cell 0 frees a slot, so cell 2, refused before, can now be ticked: result is
        // mid then old.
        cell(pics, 0).findViewById(R.id.cover_ib).performClick();
        assertEquals("发送(1/2)", text(pics, R.id.nav_right_btn));
        cell(pics, 2).findViewById(R.id.cover_ib).performClick();
        pics.findViewById(R.id.nav_right_btn).performClick();
        assertEquals(List.of(mid, old), ids(pics));
    }

    @Test
    public void ticksInTheFullScreenBrowserCarryBackToTheGridAndItsSendSends() {
        MyDevicePhotoActivity albums = albums(3);
        MyDevicePicActivity pics = cameraAlbum(albums);
        // Tapping the picture itself, not its tick mark, opens the browser with request code 2.
        cell(pics, 1).findViewById(R.id.cover_v).performClick();
        MyDevicePicBrowser browser = next(pics, MyDevicePicBrowser.class, 2);
        // One-based index: second of three pictures.
        assertEquals("2/3", text(browser, R.id.nav_index));
        browser.findViewById(R.id.cover_ib).performClick();
        assertEquals("发送(1/3)", text(browser, R.id.nav_right_btn));
        // Leaving the browser by its left button finishes it with its ticks; the grid takes them
        // over and stays open.
        browser.findViewById(R.id.nav_left_btn).performClick();
        back(browser, pics);

        assertFalse(pics.isFinishing());
        assertEquals("发送(1/3)", text(pics, R.id.nav_right_btn));
        // A tick shows as a drawable on the cell's mark.
        assertNotNull(((ImageButton) cell(pics, 1).findViewById(R.id.cover_ib)).getDrawable());
        cell(pics, 0).findViewById(R.id.cover_ib).performClick();
        assertEquals("发送(2/3)", text(pics, R.id.nav_right_btn));

        cell(pics, 2).findViewById(R.id.cover_v).performClick();
        browser = next(pics, MyDevicePicBrowser.class, 2);
        // The browser opens with the grid's two ticks already counted.
        assertEquals("发送(2/3)", text(browser, R.id.nav_right_btn));
        browser.findViewById(R.id.nav_right_btn).performClick();
        // The browser's send finishes it and, through the grid, sends to the album list: mid
        // ticked first, then newest.
        back(browser, pics);
        back(pics, albums);
        assertEquals(List.of(mid, newest), ids(albums));
    }

    @Test
    public void theAlbumScreenKeepsItsPicturesAndTicksWhenRecreatedAndAClosedBrowserIsLetGo() {
        MyDevicePicActivity pics = cameraAlbum(albums(3));
        // The album grid is the last screen started so far; its controller is kept to recreate it
        // later.
        ActivityController<?> screen = started.get(started.size() - 1);
        cell(pics, 0).findViewById(R.id.cover_ib).performClick();
        cell(pics, 1).findViewById(R.id.cover_v).performClick();
        MyDevicePicBrowser browser = next(pics, MyDevicePicBrowser.class, 2);
        browser.findViewById(R.id.nav_left_btn).performClick();
        back(browser, pics);
        // Destroys the browser and drops it from started, so closeScreens does not destroy it a
        // second time; afterwards PhotoFragment.mContent must no longer hold it.
        started.remove(started.size() - 1).pause().stop().destroy();
        assertNull(PhotoFragment.mContent);

        // Recreation destroys the screen and builds a new one from saved state; it must still list
        // 3 pictures with the one tick on newest.
        screen.recreate();
        pics = (MyDevicePicActivity) screen.get();
        assertEquals(3, ((GridView) pics.findViewById(R.id.grid)).getAdapter().getCount());
        assertEquals("发送(1/3)", text(pics, R.id.nav_right_btn));
        pics.findViewById(R.id.nav_right_btn).performClick();
        assertEquals(List.of(newest), ids(pics));
    }

    @Test
    public void untickingInTheBrowserRemovesThatPictureAndTheLimitHoldsThere() {
        // Limit 1: ticking newest at cell 0 fills it before the browser opens.
        MyDevicePicActivity pics = cameraAlbum(albums(1));
        cell(pics, 0).findViewById(R.id.cover_ib).performClick();
        cell(pics, 0).findViewById(R.id.cover_v).performClick();
        MyDevicePicBrowser browser = next(pics, MyDevicePicBrowser.class, 2);
        ImageButton mark = (ImageButton) browser.findViewById(R.id.cover_ib);
        assertNotNull(mark.getDrawable());

        // Unticking in the browser frees the only slot: 0/1 and send disabled.
        mark.performClick();
        assertNull(mark.getDrawable());
        assertEquals("发送(0/1)", text(browser, R.id.nav_right_btn));
        assertFalse(browser.findViewById(R.id.nav_right_btn).isEnabled());
        ((ImgBrowserViewPager) browser.findViewById(R.id.view_pager)).setCurrentItem(1);
        mark.performClick();
        ((ImgBrowserViewPager) browser.findViewById(R.id.view_pager)).setCurrentItem(2);
        mark.performClick();
        assertEquals("最多只能选择1张照片", ShadowToast.getTextOfLatestToast());
        assertEquals("3/3", text(browser, R.id.nav_index));
        browser.findViewById(R.id.nav_left_btn).performClick();
        back(browser, pics);

        // Back in the grid, only mid is ticked, so the result is mid alone.
        assertEquals("发送(1/1)", text(pics, R.id.nav_right_btn));
        pics.findViewById(R.id.nav_right_btn).performClick();
        assertEquals(List.of(mid), ids(pics));
    }

    /**
     * Only id and path are set; the removal screen needs no more.
     */
    private static ImageInfo picked(long id, String path) {
        ImageInfo info = new ImageInfo();
        info.setId(id);
        info.setData(path);
        return info;
    }

    @Test
    public void removesTheShownPictureAndReturnsTheRest() {
        Activity host = start(Activity.class, new Intent());
        LinkedList<ImageInfo> list = new LinkedList<ImageInfo>();
        String file = host.getFilesDir() + "/newest.png";
        list.add(picked(11, file));
        // All three entries share one file, so only their ids tell them apart.
        list.add(picked(12, file));
        list.add(picked(13, file));
        LocalImageAdapter adapter = new LocalImageAdapter(host, R.layout.faq_gv_item_three, list, 9);
        // Tapping a picked picture, not the add cell, opens the removal screen at that position
        // with REQUEST_REMOVE.
        adapter.getView(1, null, new GridView(host)).findViewById(R.id.image).performClick();
        MyPicRemoveActivity remove = next(host, MyPicRemoveActivity.class, LocalImageAdapter.REQUEST_REMOVE);
        assertEquals("2/3", text(remove, R.id.nav_index));

        remove.findViewById(R.id.nav_right_btn).performClick();
        // Removing the shown second picture (12) leaves two, and the one that moved into its place
        // (13) is now shown as 2/2.
        assertEquals("2/2", text(remove, R.id.nav_index));
        remove.findViewById(R.id.nav_left_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(remove).getResultCode());
        // Leaving returns RESULT_OK with the remaining ids 11 and 13.
        assertEquals(List.of(11L, 13L), ids(remove));
    }

    @Test
    public void removingTheLastPictureReturnsAnEmptyList() {
        ArrayList<ImageInfo> list = new ArrayList<ImageInfo>();
        list.add(picked(11, "/none.png"));
        // The list is passed straight in the intent; start() parcels it, so the screen receives a
        // copy.
        MyPicRemoveActivity remove = start(MyPicRemoveActivity.class,
                new Intent().putExtra("position", 0).putExtra("selectedList", list));
        remove.findViewById(R.id.nav_right_btn).performClick();
        assertTrue(remove.isFinishing());
        // Removing the only picture finishes the screen at once with an empty list.
        assertEquals(List.of(), ids(remove));
    }
}

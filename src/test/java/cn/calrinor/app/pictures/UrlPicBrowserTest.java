/*
 * Tests the full-screen browser of server pictures as a post's picture grid opens it. openFromGrid
 * taps a grid cell over two server file names, checks the started intent names UrlPicBrowser and
 * builds the browser from it. shown waits until the page whose arguments carry the given url shows
 * a bitmap, checks the static UrlPicBrowser.mAttacher is attached to that page's image, and
 * returns the bitmap's size. The tests page, zoom, rotate and save pictures, check that a closed
 * browser is released by its pages, and check that clearing the cache deletes stored brand
 * pictures.
 */
package cn.calrinor.app.pictures;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import cn.calrinor.app.AppTestBase;
import cn.calrinor.app.R;
import cn.calrinor.app.activity.UrlPicBrowser;
import cn.calrinor.app.adapter.UrlCoverImageAdapter;
import cn.calrinor.app.fragment.PicFragment;
import cn.calrinor.app.model.ImageInfoModel;
import cn.calrinor.app.utils.FileUtil;
import cn.calrinor.app.view.ImgBrowserViewPager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class UrlPicBrowserTest extends AppTestBase {

    /** The browser as a post's picture grid opens it: tapping the picture at index. */
    private ActivityController<UrlPicBrowser> openFromGrid(int index) {
        Activity post = Robolectric.buildActivity(Activity.class).setup().get();
        UrlCoverImageAdapter adapter = new UrlCoverImageAdapter(post, R.layout.faq_gv_item_two,
                "browse_engine.png,browse_brake.png".split(","));
        adapter.getView(index, null, new GridView(post)).findViewById(R.id.image).performClick();
        Intent intent = nextStarted();
        assertEquals(UrlPicBrowser.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(UrlPicBrowser.class, intent).setup();
    }

    /** The page's picture once the server's bitmap is shown: its width and height. */
    private static String shown(UrlPicBrowser browser, String url) {
        // A one-element array, because the lambda cannot assign a local variable.
        ImageView[] image = new ImageView[1];
        waitFor(() -> {
            for (Fragment f : browser.getSupportFragmentManager().getFragments()) {
                PicFragment page = (PicFragment) f;
                ImageInfoModel model = (ImageInfoModel) page.getArguments().getSerializable("imageInfo");
                // Pages are matched by the url in their arguments, not by their order in the
                // fragment manager; a page counts only once its image holds a BitmapDrawable.
                if (model.url.equals(url) && page.image != null && page.image.getDrawable() instanceof BitmapDrawable) {
                    image[0] = page.image;
                    return true;
                }
            }
            return false;
        });
        // Zoom and rotate act through the shared attacher, so it must be on the page just shown.
        assertEquals(image[0], UrlPicBrowser.mAttacher.getImageView());
        BitmapDrawable drawable = (BitmapDrawable) image[0].getDrawable();
        return drawable.getBitmap().getWidth() + "x" + drawable.getBitmap().getHeight();
    }

    @Test
    public void browsesTheServersPicturesPagesZoomsRotatesAndSaves() {
        UrlPicBrowser browser = openFromGrid(0).get();
        // The engine picture is 320 wide by 240 high and the brake picture the other way round, so
        // showing the wrong page would fail.
        assertEquals("320x240", shown(browser, "browse_engine.png"));

        ((ImgBrowserViewPager) browser.findViewById(R.id.view_pager)).setCurrentItem(1);
        assertEquals("240x320", shown(browser, "browse_brake.png"));

        UrlPicBrowser.mAttacher.setScale(3f);
        assertEquals(0, ImgBrowserViewPager.scrollDirection);
        browser.findViewById(R.id.rotate_btn).performClick();
        float[] m = new float[9];
        UrlPicBrowser.mAttacher.getDisplayMatrix().getValues(m);
        // Index 0 of the matrix values is the x scale; after a quarter turn it is the scale times
        // cos 90°, which is 0.
        assertEquals(0f, m[0], 0.001f);

        File saved = new File(FileUtil.FILE_MY_DOWN_IMG, "browse_brake.png");
        // Deleted first, so the file appearing proves this click saved it.
        saved.delete();
        browser.findViewById(R.id.save_btn).performClick();
        waitFor(saved::exists);
        assertTrue(saved.length() > 0);
        assertEquals("图片已保存到" + saved.getPath(), ShadowToast.getTextOfLatestToast());
        // Saving the same picture again reports it as already downloaded.
        browser.findViewById(R.id.save_btn).performClick();
        assertEquals("图片已下载", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aClosedBrowserIsLetGoByItsPages() {
        ActivityController<UrlPicBrowser> browser = openFromGrid(1);
        shown(browser.get(), "browse_brake.png");
        browser.pause().stop().destroy();
        assertNull(PicFragment.mContent);
    }

    @Test
    public void clearingTheCacheDeletesTheStoredBrandPictures() throws Exception {
        File brand = new File(FileUtil.FILE_BRAND_DIR, "brand_1.png");
        brand.getParentFile().mkdirs();
        // 1536 × 1024 bytes is 1.5 × 1024 × 1024, shown as "1.50M".
        Files.write(brand.toPath(), new byte[1536 * 1024]);
        assertEquals("1.50M", FileUtil.getCacheNum());
        FileUtil.deleteCacheFile();
        assertFalse(brand.exists());
        assertEquals("0.00M", FileUtil.getCacheNum());
    }
}

/*
 * Drives the two-step technician certification flow of user 1 against the stub server from the
 * base class, and checks what each step refuses. The @Before marks that user uncertified and logs
 * it in, then tests open the steps, type fields, add photos and submit. addPhoto answers the
 * camera or album request with a copy of one PNG, and expects the dialog choice to have just
 * started that request. MediaScanner answers the media store's scan call with a file URI, and
 * Gallery stands in for an album whose picture has no file. Tests check the server's certification
 * record and stored images, and the status shown after a fresh login.
 */
package cn.calrinor.app.activity;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Map;

import cn.calrinor.app.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CertificationTest extends CardProfileTestBase {

    /**
     * The one image copied to every camera output path and every album file; the relative path is
     * resolved from the directory the tests run in.
     */
    private static final File PICTURE = new File("stubs/server/images/ad_launch_1.png");

    /** The technician 13800000001, not yet certified. */
    @Before
    public void uncertifiedTechnician() {
        // The stored record is changed before login, because login converts the server's record
        // into the app's user, so the status must already be changed by then.
        Map<String, Object> user = server.db.find("users", "id", "1");
        user.put("audit_status", "-1");
        user.remove("signed_info");
        login("1");
        // Mounted storage lets album picks be written under the external storage directory, as
        // addPhoto does.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registering under MediaStore.AUTHORITY routes the app's media store calls to
        // MediaScanner instead of a missing provider.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
    }

    /** The media scanner that Android asks to scan the camera's output file: it keeps the file's address. */
    public static class MediaScanner extends ContentProvider {
        /**
         * Takes arg as a file path and answers with its file URI under EXTRA_STREAM.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        /**
         * Returning true marks the provider as loaded.
         */
        public boolean onCreate() {
            return true;
        }

        /**
         * The remaining operations answer nothing: queries give null, insert gives no URI and
         * delete or update report zero rows.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A gallery whose picture has no file: its cursor has no row and no DATA column. */
    public static class Gallery extends MediaScanner {
        /**
         * Keeps the latest cursor handed out, so a test can check that the activity closed it
         * after reading.
         */
        static Cursor last;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor has only an _ID column and no rows, so a lookup of the picture's file
            // path finds nothing.
            return last = new MatrixCursor(new String[]{MediaStore.Images.Media._ID});
        }
    }

    /** Opens the photo dialog of the row and takes a photo (item 0) or picks one from the album (item 1). */
    private static void addPhoto(Activity activity, int row, int item) throws IOException {
        click(activity, row);
        // Item 0 of the photo dialog is the camera and item 1 the album.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        Intent request = nextStarted();
        Intent result = null;
        if (item == 0) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.getAction());
            // The camera path writes the picture into the file named by EXTRA_OUTPUT and leaves
            // the result intent null, since the activity reads that file itself.
            Files.copy(PICTURE.toPath(), new File(((Uri) request.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        } else {
            // A nanoTime name keeps repeated album picks in one test from colliding, as Files.copy
            // without REPLACE_EXISTING fails on an existing file.
            File picked = new File(Environment.getExternalStorageDirectory(), "album_" + System.nanoTime() + ".png");
            Files.copy(PICTURE.toPath(), picked.toPath());
            result = new Intent().setData(Uri.fromFile(picked));
        }
        // Delivers RESULT_OK against the very request intent, then settles so the activity's
        // handling and any upload finish before the next step.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
        settle();
    }

    @Test
    public void bothStepsUploadThePhotosAndTheNextLoginShowsTheCertificationUnderReview() throws IOException {
        UserProfile profile = Robolectric.buildActivity(UserProfile.class, new Intent()).setup().get();
        assertEquals("未认证", text(profile, R.id.certificate));
        click(profile, R.id.certificate_layout);
        TechManCertification step1 = open(TechManCertification.class);
        assertEquals("13800000001", text(step1, R.id.phone));
        type(step1, R.id.name, "赵六");
        addPhoto(step1, R.id.my_photo_layout, 0);
        click(step1, R.id.step_one_btn);
        assertTrue(step1.isFinishing());

        TechManCertificationNextStep step2 = open(TechManCertificationNextStep.class);
        type(step2, R.id.comp, "顺达汽修");
        type(step2, R.id.post, "机修工");
        click(step2, R.id.tech_title_layout);
        // Item 3 of the title dialog is the title that the server record is later checked to hold.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        addPhoto(step2, R.id.work_layout, 1);
        addPhoto(step2, R.id.qc_layout, 0);
        click(step2, R.id.submit);
        assertToast("已提交，请等待审核通知");
        assertTrue(step2.isFinishing());

        Map<String, Object> cert = server.db.find("certifications", "user_id", "1");
        assertEquals("赵六", cert.get("real_name"));
        assertEquals("技师", cert.get("title"));
        for (String image : new String[]{"personal_photo", "employee_card_image", "certificates_image"}) {
            // Each of the three image fields must name a key present in the server's stored
            // images.
            assertTrue(image, server.images.containsKey((String) cert.get(image)));
        }
        // the work card goes up as its upload thumbnail, not as the picked file
        assertFalse(Arrays.equals(Files.readAllBytes(PICTURE.toPath()), server.images.get((String) cert.get("employee_card_image"))));

        // A fresh login with the seeded password reloads the user from the server, so the profile
        // reflects the status the submit left.
        Login relogin = Robolectric.buildActivity(Login.class).setup().get();
        type(relogin, R.id.name, "13800000001");
        type(relogin, R.id.psd, "123456");
        click(relogin, R.id.login);
        UserProfile again = Robolectric.buildActivity(UserProfile.class, new Intent()).setup().get();
        assertEquals("认证信息审核中", text(again, R.id.certificate));
        click(again, R.id.certificate_layout);
        assertToast("审核中，请耐心等待");
    }

    @Test
    public void stepOneRefusesAMissingNameOrPhoto() {
        TechManCertification step1 = Robolectric.buildActivity(TechManCertification.class).setup().get();
        click(step1, R.id.step_one_btn);
        assertToast("请填写真实姓名");
        type(step1, R.id.name, "赵六");
        click(step1, R.id.step_one_btn);
        assertToast("请添加工作证照片");
        assertNull(server.db.find("certifications", "user_id", "1"));
    }

    @Test
    public void stepTwoRefusesMissingFieldsAndPhotos() throws IOException {
        // Step two is built directly with an id extra; its checks run in order company, post, work
        // photo, qualification photo.
        TechManCertificationNextStep step2 = Robolectric.buildActivity(TechManCertificationNextStep.class,
                new Intent().putExtra("id", "1")).setup().get();
        click(step2, R.id.submit);
        assertToast("请填写单位名称");
        type(step2, R.id.comp, "顺达汽修");
        click(step2, R.id.submit);
        assertToast("请填写职业工种");
        type(step2, R.id.post, "机修工");
        click(step2, R.id.submit);
        assertToast("请添加工作证照片");
        addPhoto(step2, R.id.work_layout, 1);
        click(step2, R.id.submit);
        assertToast("请添加资格证书照片");
        // No file under uploads/ means validation stops before any upload, even though a work
        // photo was already picked.
        assertEquals(0, server.images.keySet().stream().filter(path -> path.startsWith("uploads/")).count());
    }

    @Test
    public void aGalleryPictureWithoutAFileIsReportedNotFoundOnBothSteps() {
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        Activity step1 = Robolectric.buildActivity(TechManCertification.class).setup().get();
        Activity step2 = Robolectric.buildActivity(TechManCertificationNextStep.class,
                new Intent().putExtra("id", "1")).setup().get();
        int[] rows = {R.id.my_photo_layout, R.id.work_layout};
        Activity[] steps = {step1, step2};
        // The two arrays pair each step with its photo row; both must show the not-found string
        // and close the cursor.
        for (int i = 0; i < 2; i++) {
            click(steps[i], rows[i]);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
            shadowOf(steps[i]).receiveResult(nextStarted(), Activity.RESULT_OK,
                    new Intent().setData(Uri.parse("content://gallery/" + i)));
            assertToast(steps[i].getString(R.string.cant_find_pictures));
            assertTrue(Gallery.last.isClosed());
        }
    }
}

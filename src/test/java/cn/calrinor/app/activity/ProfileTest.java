/*
 * Tests the user profile screen and the editors it opens, logging in user 1 from the stub server's
 * record first. Each edit is checked in the server's users record, or in its nested signed_info
 * map read by details, and then in a freshly opened profile. Editors that are separate activities
 * (nickname, skills, place) must finish; their result is handed back through returnResult or pick.
 * Gender and start date are set through dialogs on the profile itself.
 */
package cn.calrinor.app.activity;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import cn.calrinor.app.MainActivity;
import cn.calrinor.app.R;
import cn.calrinor.app.utils.DateTimeFormatUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends CardProfileTestBase {

    /**
     * Settles after setup so the texts filled in from server replies are in place before the test
     * reads them.
     */
    private static UserProfile openProfile() {
        UserProfile profile = Robolectric.buildActivity(UserProfile.class, new Intent()).setup().get();
        settle();
        return profile;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> details() {
        // Place, start time and skills live in the user's nested signed_info map, not at its top
        // level.
        return (Map<String, Object>) server.db.find("users", "id", "1").get("signed_info");
    }

    @Test
    public void profileShowsTheStoredUserAndItsBankCardRowOpensBindBankCard() {
        login("1");
        UserProfile profile = openProfile();
        assertEquals("张师傅", text(profile, R.id.nickname));
        assertEquals("男", text(profile, R.id.gender));
        assertEquals("北京", text(profile, R.id.province_area));
        assertEquals("发动机，变速箱", text(profile, R.id.tech));
        assertEquals("已认证", text(profile, R.id.certificate));
        assertEquals("未绑定", text(profile, R.id.bank_card_text));
        click(profile, R.id.bind_card_layout);
        // A user with no card shows the bind text row as invisible.
        assertEquals(View.INVISIBLE, open(BindBankCard.class).findViewById(R.id.bind_text).getVisibility());
    }

    @Test
    public void nicknameAndGenderReachTheServerAndStay() {
        login("1");
        UserProfile profile = openProfile();
        click(profile, R.id.nickname_layout);
        ModifyNickname modify = open(ModifyNickname.class);
        assertEquals("张师傅", text(modify, R.id.nickname));
        type(modify, R.id.nickname, "王师傅");
        click(modify, R.id.right);
        // returnResult asserts the editor finished before handing its result to the profile.
        returnResult(profile, modify);
        assertEquals("王师傅", text(profile, R.id.nickname));
        click(profile, R.id.gender_layout);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        settle();
        assertToast("修改成功");
        assertEquals("女", text(profile, R.id.gender));

        Map<String, Object> user = server.db.find("users", "id", "1");
        assertEquals("王师傅", user.get("user_name"));
        // Gender item 1 is stored as 2; item 0 is stored as 1, as the last test shows.
        assertEquals("2", user.get("gender"));
        UserProfile again = openProfile();
        assertEquals("王师傅", text(again, R.id.nickname));
        assertEquals("女", text(again, R.id.gender));
    }

    @Test
    public void anEmptyNicknameIsRefusedByTheServer() {
        login("1");
        UserProfile profile = openProfile();
        click(profile, R.id.nickname_layout);
        ModifyNickname modify = open(ModifyNickname.class);
        // A single space is refused, so the editor stays open and the server keeps the old name.
        type(modify, R.id.nickname, " ");
        click(modify, R.id.right);
        assertToast("修改用户信息失败");
        assertFalse(modify.isFinishing());
        assertEquals("张师傅", server.db.find("users", "id", "1").get("user_name"));
    }

    @Test
    public void startDateReachesTheServerAndStays() {
        login("1");
        UserProfile profile = openProfile();
        click(profile, R.id.time_layout);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so month 2 is March and the date is 2012-03-07; the server
        // keeps it as a seconds stamp in a string.
        dialog.updateDate(2012, 2, 7);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertToast("设置成功");
        assertEquals("" + DateTimeFormatUtil.dateStringToStampSecondDate("2012-03-07"), details().get("start_time"));
        assertEquals("2012-03-07", text(openProfile(), R.id.time));
    }

    @Test
    public void placeIsPickedProvinceThenCityAndStays() {
        login("1");
        UserProfile profile = openProfile();
        click(profile, R.id.place_layout);
        ProvinceActivity place = open(ProvinceActivity.class);
        ((ListView) place.findViewById(R.id.listview)).performItemClick(null, 1, 1);
        settle();
        // Province row 1 fills a popup city list reached through the popListview field; picking a
        // city returns the result to the profile.
        pick(profile, place, (ListView) ReflectionHelpers.getField(place, "popListview"), "深圳");
        assertEquals("深圳", text(profile, R.id.city_area));
        assertEquals("广东", details().get("province"));
        // Picking the city stores the province name and the city id 3.
        assertEquals("3", details().get("city_id"));
        UserProfile again = openProfile();
        assertEquals("广东", text(again, R.id.province_area));
        assertEquals("深圳", text(again, R.id.city_area));
    }

    @Test
    public void aProvinceWithoutCitiesIsThePlace() {
        login("1");
        UserProfile profile = openProfile();
        click(profile, R.id.place_layout);
        ProvinceActivity place = open(ProvinceActivity.class);
        ((ListView) place.findViewById(R.id.listview)).performItemClick(null, 3, 3);
        settle();
        // Row 3 has no cities, so the tap finishes the activity directly and the city is stored
        // empty.
        returnResult(profile, place);
        assertEquals("香港", details().get("province"));
        assertEquals("", details().get("city"));
    }

    @Test
    public void aProvinceListThatIsNotJsonClosesTheLoadingDialog() {
        // A reply that is not JSON must still leave the loading dialog dismissed.
        server.on("provincesInfoURL", request -> "<html>busy</html>");
        ProvinceActivity place = Robolectric.buildActivity(ProvinceActivity.class).setup().get();
        settle();
        assertFalse(place.getDialog().isShowing());
    }

    @Test
    public void skillsReachTheServerAndStay() {
        login("1");
        UserProfile profile = openProfile();
        click(profile, R.id.tech_layout);
        ModifyTechManSkills skills = open(ModifyTechManSkills.class);
        assertEquals("发动机，变速箱", text(skills, R.id.skills));
        type(skills, R.id.skills, "空调，电路");
        // After typing, the counter label still reads the 25-character limit text.
        assertEquals("最多输入25字", text(skills, R.id.word_num));
        click(skills, R.id.right);
        returnResult(profile, skills);
        assertEquals("空调，电路", text(profile, R.id.tech));
        assertEquals("空调，电路", details().get("about"));
        assertEquals("空调，电路", text(openProfile(), R.id.tech));
    }

    @Test
    public void aCertifiedTechniciansRowOpensTheStoredCertificationAndBothInfoScreensGoBack() {
        login("1");
        click(openProfile(), R.id.certificate_layout);
        // A certified user's row opens the stored certification instead of the certification
        // steps.
        TechManCertificationInfoShow show = open(TechManCertificationInfoShow.class);
        assertEquals("张三", text(show, R.id.name));
        assertEquals("顺达汽修", text(show, R.id.comp));
        assertEquals("高级技师", text(show, R.id.title_et));
        click(show, R.id.back_cb);
        assertTrue(show.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The main screen's certification entry opens the user's own view of the same record.
        openEntry(main, "认证信息");
        UserCertificationInfoShow userShow = open(UserCertificationInfoShow.class);
        assertEquals("13800000001", text(userShow, R.id.phone));
        assertEquals("高级技师", text(userShow, R.id.title_et));
        click(userShow, R.id.back_btn);
        assertTrue(userShow.isFinishing());
    }

    @Test
    public void aUserWhoseRecordHasNoGenderOpensTheProfileAndPicksOne() {
        // The record loses its gender before login, so the profile must open without one.
        server.db.find("users", "id", "1").remove("gender");
        login("1");
        UserProfile profile = openProfile();
        click(profile, R.id.gender_layout);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        settle();
        assertEquals("男", text(profile, R.id.gender));
        assertEquals("1", server.db.find("users", "id", "1").get("gender"));
    }
}

/*
 * Robolectric tests cover binding a bank card. BindBankCard shows either nothing or the bound
 * card, and its bank row opens MyCardInfoAndEdit. There the area is chosen top-down through
 * ProvinceForCard and CityActivity pickers, each result handed back to the form. The verification
 * code is read from the server's ver_codes table, so a test can type the code the server actually
 * issued. Assertions check both the stored bank_cards row and BaseApp's cached user_is_bind_card
 * flag.
 */
package cn.calrinor.app.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.LinkedHashMap;
import java.util.Map;

import cn.calrinor.app.BaseApp;
import cn.calrinor.app.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class BankCardTest extends CardProfileTestBase {

    /** The code the server sent to the phone. */
    private static String issuedCode(String phone) {
        // Looks the code up by phone number in the server table. The test therefore never needs to
        // know how codes are generated.
        return (String) server.db.find("ver_codes", "phone", phone).get("code");
    }

    private static BindBankCard openBindBankCard() {
        // Opened with an empty Intent and then settled, so the screen's card fetch has answered
        // before it is returned.
        BindBankCard bind = Robolectric.buildActivity(BindBankCard.class, new Intent()).setup().get();
        settle();
        return bind;
    }

    /** The card form opened from BindBankCard, filled but for the area and the code. */
    private static MyCardInfoAndEdit openFilledForm() {
        // The area and the code stay blank, so each test can pick its own area and decide whether
        // to request a real code.
        click(openBindBankCard(), R.id.bank_layout);
        MyCardInfoAndEdit form = open(MyCardInfoAndEdit.class);
        type(form, R.id.card_number, "6222021001112223334");
        type(form, R.id.host_name, "张三");
        type(form, R.id.id_num, "110101199001011234");
        type(form, R.id.zhihang, "南山支行");
        return form;
    }

    private static void pickArea(MyCardInfoAndEdit form, String province, String city, String county) {
        // Province, city and county are picked in that order. CityActivity serves both the city
        // and the county lists, and each list depends on the choice before it.
        click(form, R.id.province);
        ProvinceForCard provinces = open(ProvinceForCard.class);
        pick(form, provinces, (ListView) provinces.findViewById(R.id.listview), province);
        click(form, R.id.city);
        CityActivity cities = open(CityActivity.class);
        pick(form, cities, (ListView) cities.findViewById(R.id.listview), city);
        click(form, R.id.county);
        CityActivity counties = open(CityActivity.class);
        pick(form, counties, (ListView) counties.findViewById(R.id.listview), county);
    }

    @Test
    public void withNoCardBoundTheUserBindsOneAndBindBankCardShowsIt() {
        login("1");
        // Before binding, bind_text is invisible, and the new-card form shows id_layout.
        assertEquals(View.INVISIBLE, openBindBankCard().findViewById(R.id.bind_text).getVisibility());
        MyCardInfoAndEdit form = openFilledForm();
        assertEquals(View.VISIBLE, form.findViewById(R.id.id_layout).getVisibility());
        pickArea(form, "广东", "深圳", "南山区");
        assertEquals("深圳", text(form, R.id.city));
        click(form, R.id.get_ver_code);
        assertToast("发送成功，请注意查收！");
        // After a code is sent, the send button stops being clickable.
        assertFalse(form.findViewById(R.id.get_ver_code).isClickable());
        type(form, R.id.ver_code, issuedCode("13800000001"));
        click(form, R.id.title_right);

        // A correct code binds the card. The form closes, the flag is cached as "1", and circles
        // stores the three area names joined by commas. BindBankCard then shows the card with the
        // last four digits of its number (3334) in parentheses.
        assertToast("绑定成功");
        assertTrue(form.isFinishing());
        assertEquals("1", BaseApp.get("user_is_bind_card", ""));
        Map<String, Object> card = server.db.find("bank_cards", "user_id", "1");
        assertEquals("广东,深圳,南山区", card.get("circles"));
        assertEquals("110101199001011234", card.get("id_card"));
        BindBankCard bind = open(BindBankCard.class);
        assertEquals("工商银行（3334）", text(bind, R.id.bank_name));
        assertEquals(View.VISIBLE, bind.findViewById(R.id.bind_text).getVisibility());
    }

    @Test
    public void withACardBoundBindBankCardShowsItFromTheServerAndOpensItForEditing() {
        // The card row and the is_bind_card flag are set before login, so the user info loaded at
        // login already marks a bound card.
        Map<String, Object> card = new LinkedHashMap<String, Object>();
        card.put("user_id", "1");
        card.put("bank_card", "6227001234567894321");
        card.put("realname", "张三");
        card.put("id_card", "110101199001011234");
        card.put("circles", "北京,北京,海淀区");
        card.put("address", "中关村支行");
        server.db.insert("bank_cards", card);
        server.db.find("users", "id", "1").put("is_bind_card", "1");
        login("1");

        BindBankCard bind = openBindBankCard();
        assertEquals("建设银行（4321）", text(bind, R.id.bank_name));
        click(bind, R.id.bank_layout);
        MyCardInfoAndEdit form = open(MyCardInfoAndEdit.class);
        // Editing an existing card hides id_layout. The fields come from the stored row, and the
        // county shown is the last name in circles.
        assertEquals(View.GONE, form.findViewById(R.id.id_layout).getVisibility());
        assertEquals("6227001234567894321", text(form, R.id.card_number));
        assertEquals("海淀区", text(form, R.id.county));
        assertEquals("中关村支行", text(form, R.id.zhihang));
    }

    @Test
    public void aWrongCodeShowsThe015TextAndBindsNothing() {
        login("1");
        MyCardInfoAndEdit form = openFilledForm();
        pickArea(form, "北京", "北京", "朝阳区");
        // No code was ever requested for this form. The submit gets 验证码错误, the form stays open, no
        // bank_cards row appears and the flag stays "0".
        type(form, R.id.ver_code, "000000");
        click(form, R.id.title_right);
        assertToast("验证码错误");
        assertFalse(form.isFinishing());
        assertNull(server.db.find("bank_cards", "user_id", "1"));
        assertEquals("0", BaseApp.get("user_is_bind_card", ""));
    }

    @Test
    public void emptyFieldsAreRefusedInOrderAndAreasArePickedTopDown() {
        login("1");
        click(openBindBankCard(), R.id.bank_layout);
        MyCardInfoAndEdit form = open(MyCardInfoAndEdit.class);
        click(form, R.id.title_right);
        assertToast("请填写银行卡号");
        type(form, R.id.card_number, "6222021001112223334");
        type(form, R.id.host_name, "张三");
        click(form, R.id.title_right);
        assertToast("请填写身份证号码");
        type(form, R.id.id_num, "110101199001011234");
        click(form, R.id.title_right);
        assertToast("请选择支行所在省份");
        // Opening the city picker before a province, or the county picker before a city, only
        // shows a toast. assertNull(nextStarted()) confirms that neither tap started a picker.
        click(form, R.id.city);
        assertToast("请选择省份");
        click(form, R.id.county);
        assertToast("请选择城市");
        assertNull(nextStarted());
        pickArea(form, "广东", "广州", "天河区");
        click(form, R.id.title_right);
        assertToast("请填写银行支行名称");
        type(form, R.id.zhihang, "天河支行");
        click(form, R.id.title_right);
        assertToast("请填写验证码");
        assertNull(server.db.find("bank_cards", "user_id", "1"));
    }

    @Test
    public void anotherProvinceClearsCityAndCounty() {
        login("1");
        MyCardInfoAndEdit form = openFilledForm();
        pickArea(form, "广东", "广州", "天河区");
        click(form, R.id.province);
        ProvinceForCard provinces = open(ProvinceForCard.class);
        pick(form, provinces, (ListView) provinces.findViewById(R.id.listview), "上海");
        assertEquals("", text(form, R.id.city));
        assertEquals("", text(form, R.id.county));
        click(form, R.id.title_right);
        assertToast("请选择支行所在市");
        click(form, R.id.city);
        CityActivity cities = open(CityActivity.class);
        assertEquals(1, ((ListView) cities.findViewById(R.id.listview)).getAdapter().getCount());
    }
}

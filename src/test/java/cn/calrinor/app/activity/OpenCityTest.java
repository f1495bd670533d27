/*
 * Tests the open-city picker, whose location comes from the calrinor.city and calrinor.city_code
 * system properties. openCities sets them before building the activity, and unsetLocation clears
 * them after every test. A picked city is saved as BaseApp's city_code and returned with result
 * code 280 and a city extra, and registration then sends that code to the server as the user's
 * city_id. The located city is taken only when it is open; without a location a message is shown
 * and city_code stays empty.
 */
package cn.calrinor.app.activity;

import android.widget.ExpandableListView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import cn.calrinor.app.BaseApp;
import cn.calrinor.app.R;
import cn.calrinor.app.model.CityModelForGroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OpenCityTest extends CardProfileTestBase {

    private static OpenCityActivity openCities(String city, String cityCode) {
        // A null city sets no properties, which stands for no location at all.
        if (city != null) {
            System.setProperty("calrinor.city", city);
            System.setProperty("calrinor.city_code", cityCode);
        }
        OpenCityActivity cities = Robolectric.buildActivity(OpenCityActivity.class).setup().get();
        settle();
        return cities;
    }

    @After
    public void unsetLocation() {
        System.clearProperty("calrinor.city");
        System.clearProperty("calrinor.city_code");
    }

    @Test
    public void theListShowsTheOpenCitiesByLetterAndAPickedCityIsSentByRegister() {
        OpenCityActivity cities = openCities("深圳", "0755");
        assertEquals("深圳", text(cities, R.id.local_city));
        ExpandableListView list = (ExpandableListView) cities.findViewById(R.id.expandlistview_opencity);
        // The open cities form four letter groups, the first B, and group 3 is already expanded.
        assertEquals(4, list.getExpandableListAdapter().getGroupCount());
        assertEquals("B", ((CityModelForGroup) list.getExpandableListAdapter().getGroup(0)).getLetter());
        assertTrue(list.isGroupExpanded(3));
        // flat rows: B, 北京, G, 广州, ...
        list.performItemClick(null, 3, 0);
        // Picking Guangzhou saves 020 as city_code and returns result code 280 with the city name.
        assertEquals("020", BaseApp.get("city_code", ""));
        assertEquals(280, shadowOf(cities).getResultCode());
        assertEquals("广州", shadowOf(cities).getResultIntent().getStringExtra("city"));

        Register register = Robolectric.buildActivity(Register.class).setup().get();
        type(register, R.id.phone, "13900000009");
        click(register, R.id.get_ver_code);
        // The code is read from the server's ver_codes table after it was requested for the phone.
        type(register, R.id.ver_code, (String) server.db.find("ver_codes", "phone", "13900000009").get("code"));
        type(register, R.id.passoword, "abc12345");
        type(register, R.id.confirm_psd, "abc12345");
        click(register, R.id.registerSubmit);
        // The new user's city_id is 020, the city_code saved by the pick.
        assertEquals("020", server.db.find("users", "phone", "13900000009").get("city_id"));
    }

    @Test
    public void theLocatedCityIsPickedWhenItIsOpen() {
        OpenCityActivity cities = openCities("深圳", "0755");
        click(cities, R.id.loacl_layout);
        assertEquals("0755", BaseApp.get("city_code", ""));
        assertEquals("深圳", shadowOf(cities).getResultIntent().getStringExtra("city"));
        assertTrue(cities.isFinishing());
    }

    @Test
    public void aLocatedCityNotOpenOrNoLocationIsRefused() {
        // This located city is not among the open ones, so the tap is refused and the activity
        // stays open.
        OpenCityActivity cities = openCities("成都", "028");
        click(cities, R.id.loacl_layout);
        assertToast("定位城市尚未开通服务");
        assertFalse(cities.isFinishing());
        unsetLocation();
        OpenCityActivity unlocated = openCities(null, null);
        assertEquals("未定位到城市", text(unlocated, R.id.local_city));
        click(unlocated, R.id.loacl_layout);
        assertToast("未定位到城市");
        // Nothing was picked, so city_code still reads as the empty default.
        assertEquals("", BaseApp.get("city_code", ""));
    }
}

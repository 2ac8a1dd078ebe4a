/*
 * Exercises CityManager with one listener that records every callback as text, so the order and
 * number of notifications can be compared as a single string. A second CityManager built on the
 * same context then shows which choices outlive a restart, and a CityLocator built on it is
 * expected to see the first manager's locate time.
 */
package com.sankuai.meituan.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.meituan.android.base.ICityController;
import com.meituan.android.common.locate.AddressResult;
import com.sankuai.meituan.model.Area;
import com.sankuai.meituan.model.dao.City;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The chosen city, its recent list and area, the located city, and what outlives a restart. */
@RunWith(RobolectricTestRunner.class)
public class CityManagerTest {

    @Test
    public void choosingCitiesKeepsTheRecentOnesAndTellsListeners() {
        Context context = RuntimeEnvironment.getApplication();
        CityManager cities = new CityManager(context);
        final List<String> heard = new ArrayList<>();
        cities.addOnCityChangedListener(new ICityController.OnCityChangedListener() {
            public void onCityChanged(long id) {
                heard.add("city " + id);
            }

            public void onAreaChanged(Area area) {
                heard.add("area " + (area == null ? null : area.getName()));
            }

            public void onLocateCityChanged(long id) {
                heard.add("locate " + id);
            }
        });
        assertFalse(cities.hasCity());
        // Cities 1 to 4 are registered first, so each can later be chosen by id.
        for (long id = 1; id <= 4; id++) {
            cities.addCity(new City(id, "城" + id, "cheng" + id));
        }
        // Trace of the steps city 1, area, 2, 3, 1, 4: every setCityId fires a city callback, even
        // for an id chosen before, and the area set under city 1 is gone once another city is
        // chosen.
        cities.setCityId(1, context);
        cities.setArea(new Area(7, "朝阳区"));
        cities.setCityId(2, context);
        cities.setCityId(3, context);
        cities.setCityId(1, context);
        cities.setCityId(4, context);
        assertNull("a new city drops the area", cities.getArea());
        assertEquals("城4", cities.getCityName());
        List<City> recent = cities.getRecentCities();
        // At most three recent cities are kept, newest first: after the choices 1, 2, 3, 1, 4 the
        // list starts with 4 and then 1.
        assertEquals(3, recent.size());
        assertEquals(4L, (long) recent.get(0).getId());
        assertEquals(1L, (long) recent.get(1).getId());

        cities.setLocateCityId(4);
        // Setting the same located city twice notifies once, since the expected string holds a
        // single locate 4.
        cities.setLocateCityId(4);
        // With both the chosen and the located city set to 4, isLocalBrowse is expected to be
        // true.
        assertTrue(cities.isLocalBrowse());
        assertEquals("[city 1, area 朝阳区, city 2, city 3, city 1, city 4, locate 4]", heard.toString());
        // The address gives city 2's name followed by one more character, and it is still matched
        // to city 2.
        assertEquals(2L, (long) cities.findCityByAddress(new AddressResult("城2市", "", "")).getId());

        // A fresh CityManager on the same context sees city 4 and its pinyin, so the choice is
        // persisted rather than held in memory only.
        CityManager restarted = new CityManager(context);
        assertEquals(4, restarted.getCityId());
        assertEquals("cheng4", restarted.getCityPinyin());
        assertEquals(cities.getLocateCityTime(), new CityLocator(restarted).getTimestamp());
    }
}

/*
 * Builds the country-code picker and the ServiceManager phone formatters, with no server involved.
 * A click on the list's second row must end the picker with RESULT_OK and code 852. The formatters
 * for 86 and 852 must group and cut digits as asserted.
 */
package com.meituan.passport;

import android.app.Activity;
import android.widget.ListView;

import com.meituan.passport.country.NewSelectCountryCodeActivity;
import com.meituan.passport.country.phonecontroler.PhoneFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Picking a country code, and how phone numbers are grouped for the country picked.
 */
@RunWith(RobolectricTestRunner.class)
public class CountryCodeTest {

    @Test
    public void pickedCountryEndsTheScreenWithItsCode() {
        NewSelectCountryCodeActivity activity = Robolectric.buildActivity(NewSelectCountryCodeActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.passport_country_list);
        // The row view comes from the adapter at position 1, the same position and id passed to
        // performItemClick.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("852", shadowOf(activity).getResultIntent().getStringExtra("country_code"));
    }

    @Test
    public void chinaNumbersAreGroupedThreeFourFourAndCut() {
        PhoneFormatter china = ServiceManager.getInstance().getMobileFormatter(86);
        assertEquals("138", china.formatText("138"));
        assertEquals("138 1234", china.formatText("1381234"));
        assertEquals("138 1234 5678", china.formatText("13812345678"));
        // Digits beyond the eleventh are dropped, so 13 digits give the same text as their first
        // 11.
        assertEquals("138 1234 5678", china.formatText("1381234567899"));
        // The maximum length counts digits only, not the two separating spaces.
        assertEquals(11, china.getMaxLength());
    }

    @Test
    public void otherNumbersAreGroupedByThreeUpToFifteenDigits() {
        PhoneFormatter other = ServiceManager.getInstance().getMobileFormatter(852);
        assertEquals("123 456", other.formatText("123456"));
        assertEquals("123 456 7", other.formatText("1234567"));
        // The 17 digits are cut to 15 and then split into five groups of three.
        assertEquals("123 456 789 012 345", other.formatText("12345678901234567"));
    }
}

/*
 * Checks that PreferencesUtils keeps strings per preferences file and key: a missing key yields
 * the given default, the same key in another file stays separate, and a second put overwrites the
 * first.
 */
package com.dianping.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferencesUtilsTest {

    @Test
    public void valuesAreKeptPerFileAndKey() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("FALSE", PreferencesUtils.getString(context, "MTZP_GUIDE", "KEY_MTZP_GUIDE_IS_SHOW", "FALSE"));

        PreferencesUtils.putString(context, "MTZP_GUIDE", "KEY_MTZP_GUIDE_IS_SHOW", "VALUE_MZTP_GUIDE_SHOWED");
        // Same key in the ROLE_CHOOSE file; it must not change the MTZP_GUIDE value read next.
        PreferencesUtils.putString(context, "ROLE_CHOOSE", "KEY_MTZP_GUIDE_IS_SHOW", "other file");
        assertEquals("VALUE_MZTP_GUIDE_SHOWED", PreferencesUtils.getString(context, "MTZP_GUIDE", "KEY_MTZP_GUIDE_IS_SHOW", "FALSE"));
        assertEquals("none", PreferencesUtils.getString(context, "MTZP_GUIDE", "ROLE_CHOOSE_KEY", "none"));

        PreferencesUtils.putString(context, "MTZP_GUIDE", "KEY_MTZP_GUIDE_IS_SHOW", "again");
        assertEquals("again", PreferencesUtils.getString(context, "MTZP_GUIDE", "KEY_MTZP_GUIDE_IS_SHOW", "FALSE"));
    }
}

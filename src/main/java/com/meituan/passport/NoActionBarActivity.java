package com.meituan.passport;

/**
 * Base of the app's own screens built on the passport screen: they bring their own toolbar.
 */
public class NoActionBarActivity extends PassportActivity {
    @Override
    protected void applyTheme() {
        setTheme(R.style.PassportTheme_NoActionBar);
    }
}

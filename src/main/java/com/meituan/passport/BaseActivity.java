package com.meituan.passport;

import android.os.Bundle;

/**
 * A passport screen whose subclass only builds its content.
 */
public abstract class BaseActivity extends PassportActivity {
    @Override
    protected void initViews(Bundle savedInstanceState) {
        onCreateContent(savedInstanceState);
    }

    protected abstract void onCreateContent(Bundle savedInstanceState);
}

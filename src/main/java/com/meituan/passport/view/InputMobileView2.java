package com.meituan.passport.view;

import android.content.Context;
import android.util.AttributeSet;

import com.meituan.passport.clickaction.ParamAction;
import com.meituan.passport.pojo.Mobile;

/**
 * The phone input of the account pages: the typed number with its country code is the parameter
 * of the request it feeds.
 */
public class InputMobileView2 extends InputMobileView implements ParamAction<Mobile> {

    public InputMobileView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starts empty, with the default country code.
     */
    public void initView() {
        setDataSource(null);
    }

    public void requestInputFocus() {
        findViewById(com.meituan.passport.R.id.passport_mobile_phone).requestFocus();
    }

    @Override
    public Mobile get() {
        return getParam();
    }
}

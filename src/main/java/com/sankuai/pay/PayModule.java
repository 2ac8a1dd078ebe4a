/*
 * Guice module for the pay package that keeps the given Context and binds nothing in configure.
 */
package com.sankuai.pay;

import android.content.Context;

import com.google.inject.AbstractModule;

public class PayModule extends AbstractModule {

    private final Context context;

    public PayModule(Context context) {
        this.context = context;
    }

    protected void configure() {
    }

}

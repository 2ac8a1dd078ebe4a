/*
 * Sets up the custom widgets at startup. Four wrappers are registered directly under their node
 * type names. The common-module wrappers are loaded by class name, so any whose class cannot be
 * loaded or created is skipped. A lifecycle callback unregisters each destroyed activity from
 * GifImageViewManager, pairing with the registration in GifViewWrapper.createView. The data
 * service used by other widgets is held in a static field set through initMapiService.
 */
package com.dianping.base.picasso;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.dianping.dataservice.mapi.MApiService;
import com.dianping.picasso.PicassoViewMap;
import com.dianping.picasso.creator.BaseViewWrapper;

public class PicassoWidgetInit {
    /**
     * Static and mutable: it holds whatever service initMapiService last received, and null until
     * then.
     */
    public static MApiService mapiService;

    /** Node types of the widgets whose wrappers come with the common modules, by wrapper class. */
    private static final String[][] MODULE_WIDGETS = {
            {"scrollPage", "com.dianping.base.picasso.ScrollPageViewWrapper"},
            {"emojiText", "com.dianping.base.picasso.EmojiTextViewWrapper"},
            {"textCombination", "com.dianping.base.picasso.TextCombinationViewWrapper"},
    };

    /**
     * Registers the view wrapper of each widget node type with the page runtime, and forgets a
     * page's gif views when its activity is destroyed.
     */
    public static void init(Context context) {
        PicassoViewMap.register("gif", new GifViewWrapper());
        PicassoViewMap.register("gravityImage", new GravityImageViewWrapper());
        PicassoViewMap.register("rock", new RockViewWrapper());
        PicassoViewMap.register("pageScroll", new PageScrollViewWrapper());
        for (String[] widget : MODULE_WIDGETS) {
            try {
                // newInstance needs a no-argument constructor; ReflectiveOperationException covers
                // an absent class as well as failed instantiation or access, and the entry is then
                // simply left unregistered.
                PicassoViewMap.register(widget[0], (BaseViewWrapper) Class.forName(widget[1]).newInstance());
            } catch (ReflectiveOperationException e) {
                // not in this build
            }
        }
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityDestroyed(Activity activity) {
                GifImageViewManager.getInstance().unregister(activity);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    /**
     * Replaces the shared service for every reader of the static field.
     */
    public static void initMapiService(MApiService mapiService) {
        PicassoWidgetInit.mapiService = mapiService;
    }
}

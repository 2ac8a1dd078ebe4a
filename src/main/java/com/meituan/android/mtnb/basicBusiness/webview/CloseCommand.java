/*
 * Produces the data for a close request: the page's own animation when given, otherwise the
 * reverse of the animation saved from the last open. It is passed back with code 10 for the close
 * handler.
 */
package com.meituan.android.mtnb.basicBusiness.webview;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.meituan.android.interfaces.CommandResponse;
import com.meituan.android.mtnb.JsAbstractNativeCommand;

/**
 * 根据上次的openanimation 定义此次的closeAnimation
 */
public class CloseCommand extends JsAbstractNativeCommand {
    String openAnimation;

    public void setOpenAnimation(String openAnimation) {
        this.openAnimation = openAnimation;
    }

    @Override
    protected Object onExecute(CommandResponse asyncResult) {
        String data = message.getArgs();
        CloseData closeData = null;
        try {
            // Bad or empty args are tolerated; a null result becomes an empty CloseData so a close
            // still happens.
            closeData = new Gson().fromJson(data, CloseData.class);
        } catch (Exception e) {

        }
        if (closeData == null) {
            closeData = new CloseData();
        }
        if (TextUtils.isEmpty(closeData.getAnimation())) {
            // With no saved open animation, this yields the default "slideRight".
            closeData.setAnimation(getOppositeAnimation(openAnimation));
        }
        asyncResult.setCode(10);
        return closeData;
    }


    /**
     * Maps an open animation to its reverse, ignoring case and treating swipe and slide alike:
     * "swipeUp" or "slideUp" gives "slideDown", and "fadeIn" gives "fadeOut". Any empty or
     * unrecognised value falls through to "slideRight", which is also what "swipeLeft" maps to.
     */
    private String getOppositeAnimation(String openAnime) {
        String result = "slideRight";
        if (!TextUtils.isEmpty(openAnime)) {
            if (openAnime.equalsIgnoreCase("swipeLeft") ||
                    openAnime.equalsIgnoreCase("slideLeft")) {
                result = "slideRight";
            } else if (openAnime.equalsIgnoreCase("swipeRight") ||
                    openAnime.equalsIgnoreCase("slideRight")) {
                result = "slideLeft";
            } else if (openAnime.equalsIgnoreCase("swipeUp") ||
                    openAnime.equalsIgnoreCase("slideUp")) {
                result = "slideDown";
            } else if (openAnime.equalsIgnoreCase("swipeDown") ||
                    openAnime.equalsIgnoreCase("slideDown")) {
                result = "slideUp";
            } else if (openAnime.equalsIgnoreCase("fadeIn")) {
                result = "fadeOut";
            } else if (openAnime.equalsIgnoreCase("fadeOut")) {
                result = "fadeIn";
            }
        }
        return result;
    }

    public static class CloseData {
        /**
         * The JSON key is anime, even though the accessors are named for animation.
         */
        String anime;

        public void setAnimation(String animation) {
            anime = animation;
        }

        public String getAnimation() {
            return anime;
        }
    }
}

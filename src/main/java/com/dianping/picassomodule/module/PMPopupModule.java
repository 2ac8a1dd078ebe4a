/*
 * Lets scripts open, close and replace a popup page. popup turns the script's JSON options into
 * extras on an ACTION_VIEW intent for the given url, converting every size from dp to pixels, and
 * starts it directly on the calling thread. dismiss and dismissAndNavigateTo instead post their
 * work to the UI thread and finish the host Activity, and dismissAndNavigateTo then opens a new
 * url within this app's package. The extra names written here are the contract with whatever
 * screen handles the url.
 */
package com.dianping.picassomodule.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.bridge.JsCallback;
import com.dianping.picassocontroller.vc.HostContext;
import com.dianping.picassocontroller.vc.UiThreadHost;
import com.dianping.picassomodule.dialog.PMDialogUtils;
import com.dianping.util.DisplayUtils;

import org.json.JSONObject;

@PCSBModule(name = "modulePopup", enabled = true)
@Keep
public class PMPopupModule {

    @PCSBMethod(name = "popup")
    @Keep
    public void popup(HostContext hostContext, JSONObject argument, final JsCallback callback) {
        // optString yields an empty string for a missing url, so a call without url starts nothing
        // and sends no completion.
        String urlStr = argument.optString("url");
        if(!TextUtils.isEmpty(urlStr)){
            Context context = hostContext.getContext();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlStr));
            // A missing type is passed as -1, and the same value later decides whether an entry
            // animation is applied.
            intent.putExtra("type", argument.optInt("type", -1));
            intent.putExtra("finish_on_touch_outside", argument.optBoolean("clickMaskToDismiss", false));
            int direction = argument.optInt("direction");
            intent.putExtra("anim_direction", direction);

            // Heights are sent only when strictly positive, so 0 or a negative value leaves the
            // extra unset; for example, maxHeight 300 is stored as the pixel equivalent of 300 dp.
            int max_height = argument.optInt("maxHeight", -1);
            if(max_height > 0){
                intent.putExtra("max_height", DisplayUtils.dpToPx(context, max_height));
            }
            int min_height = argument.optInt("minHeight", -1);
            if(min_height > 0){
                intent.putExtra("min_height", DisplayUtils.dpToPx(context, min_height));
            }
            setRadius(context, intent, argument);
            JSONObject margin = argument.optJSONObject("margin");

            // Unlike the heights, margins accept 0, so an explicit zero margin is sent while a
            // missing or negative one is omitted.
            if(margin != null){
                int left = margin.optInt("leftMargin", -1);
                if(left >= 0){
                    intent.putExtra("space_left", DisplayUtils.dpToPx(context.getApplicationContext(), left));
                }
                int top = margin.optInt("topMargin", -1);
                if(top >= 0){
                    intent.putExtra("space_top", DisplayUtils.dpToPx(context.getApplicationContext(), top));
                }
                int right = margin.optInt("rightMargin", -1);
                if(right >= 0){
                    intent.putExtra("space_right", DisplayUtils.dpToPx(context.getApplicationContext(), right));
                }
                int bottom = margin.optInt("bottomMargin", -1);
                if(bottom >= 0){
                    intent.putExtra("space_bottom", DisplayUtils.dpToPx(context.getApplicationContext(), bottom));
                }
            }
            context.startActivity(intent);
            // The enter animation is overridden only when type is positive and the context is an
            // Activity; the 0 exit resource means the page underneath gets no exit animation.
            if(context instanceof Activity && argument.optInt("type", -1) > 0){
                ((Activity)context).overridePendingTransition(PMDialogUtils.getInAnimRes(direction),0);
            }
            // Completion is sent as soon as the page is launched, not when it closes.
            callback.sendComplete(null);
        }
    }

    /**
     * cornerRadius may be a plain integer, which gives one uniform radius, or an object with a
     * radius plus four booleans that choose which corners are rounded; missing flags count as
     * false.
     */
    private static void setRadius(Context context, Intent intent, JSONObject argument){
            Object radius1 = argument.opt("cornerRadius");
            // Only an Integer matches here, so a fractional value such as 8.5 arrives as a Double,
            // is not an object either, and sets no radius at all.
            if(radius1 instanceof Integer){
                intent.putExtra("corner_radius", DisplayUtils.dpToPx(context, argument.optInt("cornerRadius")));
            }else {
                JSONObject cornerRadius = argument.optJSONObject("cornerRadius");
                if (cornerRadius != null) {
                    intent.putExtra("custom_corner_radius", DisplayUtils.dpToPx(context, cornerRadius.optInt("radius")));
                    intent.putExtra("top_left_corners", cornerRadius.optBoolean("leftTop", false));
                    intent.putExtra("top_right_corners", cornerRadius.optBoolean("rightTop", false));
                    intent.putExtra("bottom_right_corners", cornerRadius.optBoolean("rightBottom", false));
                    intent.putExtra("bottom_left_corners", cornerRadius.optBoolean("leftBottom", false));
                }
            }
    }

    @PCSBMethod(name = "dismiss")
    @Keep
    public void dismiss(HostContext hostContext) {
        // The host must implement UiThreadHost, because it is cast without a check.
        final HostContext host = hostContext;
        ((UiThreadHost) hostContext).postOnUIThread(new Runnable() {
            @Override
            public void run() {
                Context context = host.getContext();
                if(context instanceof Activity){
                    ((Activity)context).finish();
                }
            }
        });
    }

    @PCSBMethod(name = "dismissAndNavigateTo")
    @Keep
    public void dismissAndNavigateTo(HostContext hostContext, JSONObject argument) {
        final HostContext host = hostContext;
        ((UiThreadHost) hostContext).postOnUIThread(new Runnable() {
            @Override
            public void run() {
                Context context = host.getContext();
                // A non-Activity context is not finished, but the navigation below still happens.
                if(context instanceof Activity){
                    ((Activity)context).finish();
                }
                String url = argument.optString("url");
                if(!TextUtils.isEmpty(url)){
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // NEW_TASK lets the start succeed from a non-Activity context, and setPackage
                    // keeps the url from resolving to another app.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setPackage(host.getContext().getPackageName());
                    host.getContext().startActivity(intent);
                }

            }
        });
    }

}

/*
 * Applies one bound property value to a view. The key is normalized and looked up as a
 * BindingProperty constant. A known constant is dispatched to the matching PropertyApplier setter
 * with the value, options, exit mode and host context. A key with no constant is forwarded, only
 * for XPBinderPropertyView views, as a one-entry map to applyProperties, posted to the UI thread
 * through the host's Activity. A corner4Radius value is both applied and forwarded this way.
 */
package com.dianping.ppbind.internal;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;

import com.alibaba.android.bindingx.core.e;
import com.dianping.picassocontroller.vc.HostContext;

import java.util.HashMap;
import java.util.Map;

public class PropertyBinder {
    /**
     * Keeps only the part between the first and second dots, then drops hyphens:
     * "style.background-color" becomes "backgroundcolor". If nothing but dots follows the first
     * part, indexing [1] throws, and the catch around the lookup turns that into an unknown
     * property.
     */
    private static KeyNormalizer keyNormalizer = new KeyNormalizer() {
        @Override
        public String normalize(String key) {
            if (key.contains(".")) {
                key = key.split("\\.")[1];
            }
            return key.contains("-")?key.replace("-",""):key;
        }
    };
    /**
     * 属性绑定；未识别的属性交给视图自行处理
     *
     * @param view
     * @param value
     * @param item
     */
    @SuppressWarnings("unchecked")
    public static void bindProperty(@NonNull final View view, @NonNull Object value,
                                    @NonNull String item, @NonNull e.b exitMode,
                                    @NonNull Map<String, Object> options, @NonNull HostContext hostContext) {

        // Stays null when the key names no constant.
        BindingProperty property = null;
        try {
            // valueOf is case sensitive and throws for an unknown name; the empty catch leaves
            // property null so the fallback below decides.
            property = BindingProperty.valueOf(keyNormalizer.normalize(item));
        } catch (Exception e) {
        }
        // Unknown keys go to views that handle their own properties, under the key as given rather
        // than the normalized one.
        if (property == null && view instanceof com.dianping.xpbinderagent.XPBinderPropertyView) {
            final Map<String, Object> extendItem = new HashMap<>();
            extendItem.put(item, value);
            // The update is posted only when the host context is an Activity; with any other
            // context the value is dropped.
            if (hostContext.getContext() instanceof Activity) {
                ((Activity) hostContext.getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((com.dianping.xpbinderagent.XPBinderPropertyView) view).applyProperties(extendItem);
                    }
                });
            }
            return;
        } else if (property != null) {
            // Several names share one setter: rotate and rotateZ, alpha and opacity, x and left, y
            // and top, backgroundColor and backgroundcolor.
            switch (property) {
                case translate:
                    PropertyApplier.setTranslation(view, value, options, exitMode, hostContext);
                    return;
                case translateX:
                    PropertyApplier.setTranslationX(view, value, options, exitMode, hostContext);
                    return;
                case translateY:
                    PropertyApplier.setTranslationY(view, value, options, exitMode, hostContext);
                    return;
                case rotate:
                    PropertyApplier.setRotation(view, value, options, exitMode, hostContext);
                    return;
                case rotateZ:
                    PropertyApplier.setRotation(view, value, options, exitMode, hostContext);
                    return;
                case rotateX:
                    PropertyApplier.setRotationX(view, value, options, exitMode, hostContext);
                    return;
                case rotateY:
                    PropertyApplier.setRotationY(view, value, options, exitMode, hostContext);
                    return;
                case scale:
                    PropertyApplier.setScale(view, value, options, exitMode, hostContext);
                    return;
                case scaleX:
                    PropertyApplier.setScaleX(view, value, options, exitMode, hostContext);
                    return;
                case scaleY:
                    PropertyApplier.setScaleY(view, value, options, exitMode, hostContext);
                    return;
                case width:
                    PropertyApplier.setWidth(view, value, options, exitMode, hostContext);
                    return;
                case height:
                    PropertyApplier.setHeight(view, value, options, exitMode, hostContext);
                    return;
                case x:
                    PropertyApplier.setLeftMargin(view, value, options, exitMode, hostContext);
                    return;
                case y:
                    PropertyApplier.setTopMargin(view, value, options, exitMode, hostContext);
                    return;
                case backgroundColor:
                    PropertyApplier.setBackgroundColor(view, value, options, exitMode, hostContext);
                    return;
                case backgroundcolor:
                    PropertyApplier.setBackgroundColor(view, value, options, exitMode, hostContext);
                    return;
                case color:
                    PropertyApplier.setTextColor2(view, value, options, exitMode, hostContext);
                    return;
                case contentOffset:
                    PropertyApplier.setScroll(view, value, options, exitMode, hostContext);
                    return;
                case contentOffsetX:
                    PropertyApplier.setScrollX(view, value, options, exitMode, hostContext);
                    return;
                case contentOffsetY:
                    PropertyApplier.setScrollY(view, value, options, exitMode, hostContext);
                    return;
                case text:
                    PropertyApplier.setText2(view, value, options, exitMode, hostContext);
                    return;
                case hidden:
                    // hidden is the one setter called without exitMode.
                    PropertyApplier.setVisibility(view, value, options, hostContext);
                    return;
                case borderColor:
                    PropertyApplier.setBorderColor(view, value, options, exitMode, hostContext);
                    return;
                case borderWidth:
                    PropertyApplier.setBorderWidth(view, value, options, exitMode, hostContext);
                    return;
                case alpha:
                    PropertyApplier.setAlpha(view, value, options, exitMode, hostContext);
                    return;
                case opacity:
                    PropertyApplier.setAlpha(view, value, options, exitMode, hostContext);
                    return;
                case top:
                    PropertyApplier.setTopMargin(view, value, options, exitMode, hostContext);
                    return;
                case left:
                    PropertyApplier.setLeftMargin(view, value, options, exitMode, hostContext);
                    return;
                case showkeyboard:
                    PropertyApplier.setSoftInputVisible(view, value, options, exitMode, hostContext);
                    return;
                case cornerRadius:
                    PropertyApplier.setCornerRadius2(view, value, options, exitMode, hostContext);
                    return;
                case corner4Radius:
                    PropertyApplier.setCornerRadii2(view, value, options, exitMode, hostContext);
                    // Unlike the other cases this one breaks instead of returning, so the value
                    // also reaches the XPBinderPropertyView block below.
                    break;
            }
        } else return;
        // Reached only when the switch ends without returning, as for corner4Radius; the same
        // Activity condition applies.
        if (view instanceof com.dianping.xpbinderagent.XPBinderPropertyView) {
            final Map<String, Object> extendItem = new HashMap<>();
            extendItem.put(item, value);
            if (hostContext.getContext() instanceof Activity) {
                ((Activity) hostContext.getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((com.dianping.xpbinderagent.XPBinderPropertyView) view).applyProperties(extendItem);
                    }
                });
            }
        }
    }
}

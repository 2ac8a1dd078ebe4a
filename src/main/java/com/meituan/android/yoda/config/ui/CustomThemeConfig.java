/*
 * Builds a ThemeConfig from a caller's BaseThemeConfig. The constructor copies the caller's title,
 * snack-bar text and extra info, then reads the caller's style resource once through applyTheme.
 * applyTheme parses one of two attribute sets, business or base, depending on whether the style
 * sets yoda_status_background_color. It fills the protected color fields of DefaultThemeConfig and
 * builds StyleAttr records for the drawables. Getters return a value read from the style when
 * there is one, and otherwise defer to DefaultThemeConfig. loadDrawable builds each drawable only
 * on first request; it is then held through a WeakReference and rebuilt after it has been
 * collected.
 */
package com.meituan.android.yoda.config.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.util.StyledAttributes;
import com.meituan.android.yoda.util.ResourceUtils;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * Theme built from a caller's BaseThemeConfig style resource. Values read from the style override
 * the defaults. Any color still NO_COLOR, or any string or drawable still null, falls back to
 * DefaultThemeConfig. Custom drawables are resolved lazily and held only through WeakReferences,
 * so they are reloaded if they have been garbage-collected.
 */
final class CustomThemeConfig extends ThemeConfig.DefaultThemeConfig {

    private static final String TAG = CustomThemeConfig.class.getSimpleName();

    /**
     * Only the constructor reads this. clearCache sets it to null, and no getter consults it
     * afterwards.
     */
    private BaseThemeConfig sourceConfig;
    
    /**
     * -1 means no style has been applied. applyTheme compares against it to avoid parsing the same
     * style twice, and getThemeStyle and hasCustomTheme treat it as "none".
     */
    private int themeResId = -1;
    private String titleText = null;
    private JSONObject extraInfo = null;
    private String snackBarText = null;
    /**
     * Only applyBaseStyle sets this, so in business mode it stays null and getDialogTitle returns
     * the parent's null.
     */
    private String dialogTitle = null;

    /**
     * Starts true, so a config built with a null theme, or with a style id of -1, reports itself
     * as the default theme.
     */
    private boolean useDefaultStyle = true;

    /**
     * Each drawable slot pairs a StyleAttr parsed from the style with a weakly held instance built
     * from it. A null StyleAttr means the active attribute set never read that slot; for example,
     * backgroundAttr is read only in business mode.
     */
    private StyleAttr backgroundAttr = null;
    private WeakReference<Drawable> cachedBackgroundDrawable;

    private StyleAttr buttonBackgroundAttr = null;
    private WeakReference<Drawable> cachedButtonBackground;

    private StyleAttr containerBackgroundAttr = null;
    private WeakReference<Drawable> cachedContainerBackground;

    private StyleAttr dialogBackgroundAttr = null;
    private WeakReference<Drawable> cachedDialogBackground;

    private StyleAttr slideErrorBackgroundAttr = null;
    private WeakReference<Drawable> cachedSlideErrorBackground;

    private StyleAttr slideProgressAttr = null;
    private WeakReference<Drawable> cachedSlideProgressDrawable;

    private StyleAttr slideKeyAttr;
    private WeakReference<Drawable> cachedSlideKeyDrawable;

    private StyleAttr slideSuccessAttr;
    private WeakReference<Drawable> cachedSlideSuccessDrawable;

    private StyleAttr slideFailedAttr;
    private WeakReference<Drawable> cachedSlideFailedDrawable;

    private StyleAttr nineDividerAttr;
    private WeakReference<Drawable> cachedNineDividerDrawable;

    private StyleAttr nineCloseAttr;
    private WeakReference<Drawable> cachedNineCloseDrawable;

    /**
     * A color rather than a drawable. Its value is boxed into an Integer so it can be cached the
     * same way as the drawables.
     */
    private StyleAttr nineTextColorAttr;
    private WeakReference<Integer> cachedNineTextColor;

    /**
     * With a null theme nothing is read, so every getter returns the DefaultThemeConfig result and
     * isDefaultTheme stays true.
     */
    public CustomThemeConfig(@NonNull Context context, BaseThemeConfig theme) {
        // save theme config
        sourceConfig = theme;

        if (sourceConfig != null) {
            // read string
            titleText = sourceConfig.getToolbarTitle();
            // In base mode, applyBaseStyle then replaces this value with the style's yodaSnackBar
            // string, even when that string is null. Business mode keeps the value from the
            // caller.
            snackBarText = sourceConfig.getSnackBarText();

            // apply theme
            applyTheme(context, theme.getThemeStyle());

            // read extra info
            extraInfo = sourceConfig.getExtraInfo();
        }
    }

    /**
     * Nulls the status-bar, button, container, dialog, slide-error and slide-progress attributes
     * and their cached drawables, so those getters return their fallbacks afterwards. Colors,
     * strings and the remaining drawable slots keep their values.
     */
    public void clearCache() {
        sourceConfig = null;

        backgroundAttr = null;
        cachedBackgroundDrawable = null;

        buttonBackgroundAttr = null;
        cachedButtonBackground = null;

        containerBackgroundAttr = null;
        cachedContainerBackground = null;

        dialogBackgroundAttr = null;
        slideErrorBackgroundAttr = null;
        cachedSlideErrorBackground = null;
        cachedDialogBackground = null;

        slideProgressAttr = null;
        cachedSlideProgressDrawable = null;
    }

    private void applyTheme(@NonNull Context context, int themeResId) {
        // themeResId starts at -1, so a theme whose getThemeStyle returns -1 returns here at once.
        // Nothing is parsed and useDefaultStyle stays true.
        if (themeResId == this.themeResId) {
            return;
        }

        this.themeResId = themeResId;

        // The check chooses the parser. For example, a style that sets
        // yoda_status_background_color is parsed by applyBusinessStyle, and a style that does not
        // is parsed by applyBaseStyle.
        useDefaultStyle = checkDefaultStyle(context, themeResId);
        if (useDefaultStyle) {
            applyBaseStyle(context, themeResId);
        } else {
            applyBusinessStyle(context, themeResId);
        }
    }

    /**
     * Returns true when the style does not set yoda_status_background_color; the attribute is read
     * with NO_COLOR as its default. An id of -1 answers true without obtaining any attributes.
     */
    private boolean checkDefaultStyle(Context context, int themeResId) {
        if (themeResId == -1) {
            return true;
        }

        StyledAttributes attrs = StyledAttributes.obtain(
                context,
                null,
                R.styleable.YodaUIBusinessConfig,
                0,
                themeResId
        );

        int backgroundValue = attrs.getColor(R.styleable.YodaUIBusinessConfig_yoda_status_background_color, NO_COLOR);

        // Recycled right after the single read; the attributes object must not be used after this.
        attrs.recycle();

        return backgroundValue == NO_COLOR;
    }

    private void applyBaseStyle(Context context, int themeResId) {
        StyledAttributes attrs = StyledAttributes.obtain(
                context,
                null,
                R.styleable.YodaBase,
                0,
                themeResId
        );
        // Base mode reads only the arrow and cursor colors from YodaBase. The title, frame and
        // button colors stay NO_COLOR and resolve through the parent's resources. textColor is set
        // below from colorPrimary.
        arrowColor = attrs.getColor(R.styleable.YodaBase_yodaToolbarNavigationIconColor, NO_COLOR);
        cursorColor = attrs.getColor(R.styleable.YodaBase_yodaCursorColor, NO_COLOR);

        dialogTitle = attrs.getString(R.styleable.YodaBase_yodaSlideDialogTitle);

        snackBarText = attrs.getString(R.styleable.YodaBase_yodaSnackBar);

        // Business-only slots, such as backgroundAttr and buttonBackgroundAttr, are not read here
        // and stay null, so their getters use the parent.
        containerBackgroundAttr = readAttr(attrs, R.styleable.YodaBase_yodaContainerBackgroundDrawable);
        dialogBackgroundAttr = readAttr(attrs, R.styleable.YodaBase_yodaDialogBackgroundDrawable);
        slideErrorBackgroundAttr = readAttr(attrs, R.styleable.YodaBase_yodaDialogSlideErrorBackgroundDrawable);
        slideProgressAttr = readAttr(attrs, R.styleable.YodaBase_yodaSlideProgressDrawable);
        slideKeyAttr = readAttr(attrs, R.styleable.YodaBase_yodaSlideKeyDrawable);
        slideSuccessAttr = readAttr(attrs, R.styleable.YodaBase_yodaSlideSuccessDrawable);
        slideFailedAttr = readAttr(attrs, R.styleable.YodaBase_yodaSlideFailedDrawable);

        nineDividerAttr = readAttr(attrs, R.styleable.YodaBase_yodaNineDiagramDividerDrawable);
        nineCloseAttr = readAttr(attrs, R.styleable.YodaBase_yodaNineDiagramCloseDrawable);
        nineTextColorAttr = readAttr(attrs, R.styleable.YodaBase_yodaNineDiagramTextColor);

        attrs.recycle();

        // The primary color comes from AppCompat colorPrimary in the same style, and the text
        // color copies it. If colorPrimary is absent, both stay NO_COLOR and each falls back to its
        // own resource color.
        attrs = StyledAttributes.obtain(context, null, R.styleable.AppCompatTheme, 0, themeResId);
        primaryColor = attrs.getColor(R.styleable.AppCompatTheme_colorPrimary, NO_COLOR);
        textColor = primaryColor;
        attrs.recycle();
    }

    /**
     * Reads the toolbar, frame, text, button and cursor colors and the status and button
     * background drawables from YodaUIBusinessConfig. It then reads the nine-grid attributes from
     * YodaBase. Container, dialog, slide-error, slide-progress and slide key/success/failed slots
     * stay null.
     */
    private void applyBusinessStyle(Context context, int themeResId) {
        StyledAttributes attrs = StyledAttributes.obtain(context,
                null,
                R.styleable.YodaUIBusinessConfig,
                0,
                themeResId);
        arrowColor = attrs.getColor(R.styleable.YodaUIBusinessConfig_yoda_status_backArrow_color, NO_COLOR);
        titleColor = attrs.getColor(R.styleable.YodaUIBusinessConfig_yoda_status_title_color, NO_COLOR);

        // Read as a StyleAttr rather than as a color, so this attribute may name a drawable
        // resource or give a plain color. It is the same attribute that checkDefaultStyle tested.
        backgroundAttr = readAttr(attrs, R.styleable.YodaUIBusinessConfig_yoda_status_background_color);

        frameColor = attrs.getColor(R.styleable.YodaUIBusinessConfig_yoda_frame_color, NO_COLOR);
        textColor = attrs.getColor(R.styleable.YodaUIBusinessConfig_yoda_text_color, NO_COLOR);
        activeButtonColor = attrs.getColor(R.styleable.YodaUIBusinessConfig_yoda_background_active_color, NO_COLOR);
        normalButtonColor = attrs.getColor(R.styleable.YodaUIBusinessConfig_yoda_background_normal_color, NO_COLOR);
        cursorColor = attrs.getColor(R.styleable.YodaUIBusinessConfig_yoda_cursor_color, NO_COLOR);

        // For example, if the cursor color is unset but the normal button color is set, the cursor
        // uses the button color. If both are unset, both stay NO_COLOR and getCursorColor returns the
        // default.
        if (cursorColor == NO_COLOR) {
            // if not set cursor color, will use normal button color
            cursorColor = normalButtonColor;
        }

        banButtonColor = attrs.getColor(R.styleable.YodaUIBusinessConfig_yoda_background_ban_color, NO_COLOR);

        buttonBackgroundAttr = readAttr(attrs, R.styleable.YodaUIBusinessConfig_yoda_button_background_drawable);

        // The business set is recycled before YodaBase is obtained from the same style, so only
        // one attributes object is open at a time.
        attrs.recycle();
        attrs = StyledAttributes.obtain(context, null, R.styleable.YodaBase, 0, themeResId);

        nineDividerAttr = readAttr(attrs, R.styleable.YodaBase_yodaNineDiagramDividerDrawable);
        nineCloseAttr = readAttr(attrs, R.styleable.YodaBase_yodaNineDiagramCloseDrawable);
        nineTextColorAttr = readAttr(attrs, R.styleable.YodaBase_yodaNineDiagramTextColor);

        attrs.recycle();

        // The primary color mirrors the business text color. For example, if yoda_text_color is
        // red, both getters return red. If it is unset, both stay NO_COLOR and each falls back to
        // its own resource.
        primaryColor = textColor;
    }

    @Override
    public int getThemeStyle() {
        // Without an applied style, the parent's YodaThemeBase is reported.
        return themeResId != -1 ? themeResId : super.getThemeStyle();
    }

    @Override
    public boolean isDefaultTheme() {
        return useDefaultStyle;
    }

    @Override
    public boolean hasCustomTheme() {
        // True for any applied style, base or business. A base-mode style therefore reports true
        // here while isDefaultTheme is also true.
        return themeResId != -1;
    }

    /**
     * Pattern for every color getter: a value read from the style wins. NO_COLOR defers to the parent,
     * which loads the resource color and stores it in this same field, so later calls return it
     * directly.
     */
    @Override
    public int getPrimaryColor() {
        return this.primaryColor != NO_COLOR ? primaryColor : super.getPrimaryColor();
    }

    @Override
    public int getArrowColor() {
        return this.arrowColor != NO_COLOR ? arrowColor : super.getArrowColor();
    }

    @Override
    public int getTitleColor() {
        return this.titleColor != NO_COLOR ? titleColor : super.getTitleColor();
    }

    /**
     * The drawable getters share one pattern. Each returns the weakly cached drawable if it is
     * still alive; otherwise it builds one from its StyleAttr and caches it; otherwise it uses the
     * parent. Here the parent builds a new ColorDrawable from the default status color on every
     * call, and that fallback is not cached.
     */
    @Override
    public Drawable getStatusBarBackground() {
        if (cachedBackgroundDrawable != null && cachedBackgroundDrawable.get() != null) {
            return cachedBackgroundDrawable.get();
        }

        Drawable result = null;

        if (backgroundAttr != null) {
            result = loadDrawable(backgroundAttr);
            if (result != null) {
                cachedBackgroundDrawable = new WeakReference<>(result);
                return result;
            }
        }

        result = super.getStatusBarBackground();
        return result;
    }

    @Override
    public int getFrameColor() {
        return frameColor != NO_COLOR ? frameColor : super.getFrameColor();
    }

    @Override
    public int getCursorColor() {
        // In business mode, cursorColor may already hold the normal button color copied during
        // parsing.
        return cursorColor != NO_COLOR ? cursorColor : super.getCursorColor();
    }

    @Override
    public int getTextColor() {
        return textColor != NO_COLOR ? textColor : super.getTextColor();
    }

    @Override
    public int getActiveButtonColor() {
        return activeButtonColor != NO_COLOR ? activeButtonColor : super.getActiveButtonColor();
    }

    @Override
    public int getNormalButtonColor() {
        return normalButtonColor != NO_COLOR ? normalButtonColor : super.getNormalButtonColor();
    }

    @Override
    public int getBanButtonColor() {
        return banButtonColor != NO_COLOR ? banButtonColor : super.getBanButtonColor();
    }

    /**
     * Only business mode reads buttonBackgroundAttr. Without a styled drawable, the parent's null
     * is returned, so callers must handle null.
     */
    @Override
    public Drawable getButtonBackground() {
        if (cachedButtonBackground != null && cachedButtonBackground.get() != null) {
            return cachedButtonBackground.get();
        }

        Drawable result = null;
        if (buttonBackgroundAttr != null) {
            result = loadDrawable(buttonBackgroundAttr);
            if (result != null) {
                cachedButtonBackground = new WeakReference<>(result);
                return result;
            }
        }

        result = super.getButtonBackground();
        return result;
    }

    /**
     * Only base mode reads containerBackgroundAttr; otherwise this returns the parent's null.
     */
    @Override
    public Drawable getContainerBackground() {
        if (cachedContainerBackground != null && cachedContainerBackground.get() != null) {
            return cachedContainerBackground.get();
        }

        Drawable result = null;
        if (containerBackgroundAttr != null) {
            result = loadDrawable(containerBackgroundAttr);
            if (result != null) {
                cachedContainerBackground = new WeakReference<>(result);
                return result;
            }
        }

        result = super.getContainerBackground();
        return result;
    }

    @Override
    public String getToolbarTitle() {
        // titleText comes only from the source config, never from the style. null falls back to
        // the parent's empty string, so this never returns null.
        return titleText == null ? super.getToolbarTitle() : titleText;
    }

    @Override
    public JSONObject getExtraInfo() {
        return extraInfo == null ? super.getExtraInfo() : extraInfo;
    }

    @Override
    public String getSnackBarText() {
        return snackBarText == null ? super.getSnackBarText() : snackBarText;
    }

    @Override
    public String getDialogTitle() {
        return dialogTitle == null ? super.getDialogTitle() : dialogTitle;
    }

    /**
     * Unlike the other drawable getters, this never defers to the parent. If the styled value
     * fails to load, it uses a white ColorDrawable and caches it. If no attribute was read, it
     * builds a new, uncached white ColorDrawable on every call.
     */
    @Override
    public Drawable getDialogBackground() {
        if (cachedDialogBackground != null && cachedDialogBackground.get() != null) {
            return cachedDialogBackground.get();
        }

        Drawable result = null;
        if (dialogBackgroundAttr != null) {
            result = loadDrawable(dialogBackgroundAttr);
            if (result != null) {
                cachedDialogBackground = new WeakReference<>(result);
            } else {
                result = new ColorDrawable(Color.WHITE);
                cachedDialogBackground = new WeakReference<>(result);
            }
        } else {
            result = new ColorDrawable(Color.WHITE);
        }

        return result;
    }

    @Override
    public Drawable getSlideErrorBackground() {
        if (cachedSlideErrorBackground != null && cachedSlideErrorBackground.get() != null) {
            return cachedSlideErrorBackground.get();
        }

        Drawable result = null;
        if (slideErrorBackgroundAttr != null) {
            result = loadDrawable(slideErrorBackgroundAttr);
            if (result != null) {
                cachedSlideErrorBackground = new WeakReference<>(result);
                return result;
            }
        }

        // The parent returns null here, so an unset or unloadable slide-error background reaches
        // callers as null.
        result = super.getSlideErrorBackground();
        return result;
    }

    @Override
    public Drawable getSlideProgressDrawable() {
        if (cachedSlideProgressDrawable != null && cachedSlideProgressDrawable.get() != null) {
            return cachedSlideProgressDrawable.get();
        }

        Drawable result = null;
        if (slideProgressAttr != null) {
            result = loadDrawable(slideProgressAttr);
            if (result != null) {
                cachedSlideProgressDrawable = new WeakReference<>(result);
                return result;
            }
        }

        result = super.getSlideProgressDrawable();
        return result;
    }

    /**
     * The slide key, success and failed drawables are read only in base mode, so in business mode
     * these getters return the parent's null.
     */
    @Override
    public Drawable getSlideKeyDrawable() {
        if (cachedSlideKeyDrawable != null && cachedSlideKeyDrawable.get() != null) {
            return cachedSlideKeyDrawable.get();
        }

        Drawable result = null;
        if (slideKeyAttr != null) {
            result = loadDrawable(slideKeyAttr);
            if (result != null) {
                cachedSlideKeyDrawable = new WeakReference<>(result);
                return result;
            }
        }

        result = super.getSlideKeyDrawable();
        return result;
    }

    @Override
    public Drawable getSlideSuccessDrawable() {
        if (cachedSlideSuccessDrawable != null && cachedSlideSuccessDrawable.get() != null) {
            return cachedSlideSuccessDrawable.get();
        }

        Drawable result = null;
        if (slideSuccessAttr != null) {
            result = loadDrawable(slideSuccessAttr);
            if (result != null) {
                cachedSlideSuccessDrawable = new WeakReference<>(result);
                return result;
            }
        }

        result = super.getSlideSuccessDrawable();
        return result;
    }

    @Override
    public Drawable getSlideFailedDrawable() {
        if (cachedSlideFailedDrawable != null && cachedSlideFailedDrawable.get() != null) {
            return cachedSlideFailedDrawable.get();
        }

        Drawable result = null;
        if (slideFailedAttr != null) {
            result = loadDrawable(slideFailedAttr);
            if (result != null) {
                cachedSlideFailedDrawable = new WeakReference<>(result);
                return result;
            }
        }

        result = super.getSlideFailedDrawable();
        return result;
    }

    @Override
    public Drawable getNineDiagramDivider() {
        if (cachedNineDividerDrawable != null && cachedNineDividerDrawable.get() != null) {
            return cachedNineDividerDrawable.get();
        }

        Drawable result = null;
        if (nineDividerAttr != null) {
            result = loadDrawable(nineDividerAttr);
            if (result != null) {
                cachedNineDividerDrawable = new WeakReference<>(result);
                return result;
            }
        }

        result = super.getNineDiagramDivider();
        return result;
    }

    /**
     * Supplies the yoda_icon_delete drawable in two cases. It is the fallback when the styled
     * value fails to load. It is also the direct result when no attribute was read; that path uses
     * a StyleAttr holding only the icon id and does not cache the result. The parent's null is
     * reached only when both the styled value and the icon fail to load.
     */
    @Override
    public Drawable getNineDiagramClose() {
        if (cachedNineCloseDrawable != null && cachedNineCloseDrawable.get() != null) {
            return cachedNineCloseDrawable.get();
        }

        Drawable result = null;
        if (nineCloseAttr != null) {
            result = loadDrawable(nineCloseAttr);

            // 九宫格的关闭按钮默认给一个
            if (result == null) {
                result = ResourceUtils.getDrawable(R.drawable.yoda_icon_delete);
            }

            if (result != null) {
                cachedNineCloseDrawable = new WeakReference<>(result);
                return result;
            }
        } else {
            StyleAttr attr = new StyleAttr();
            attr.resId = R.drawable.yoda_icon_delete;
            result = loadDrawable(attr);
            return result;
        }

        result = super.getNineDiagramClose();
        return result;
    }

    @Override
    public int getNineTextColor() {
        // The boxed Integer is held weakly like the drawables. After it has been collected, the
        // value is read again from nineTextColorAttr.
        if (cachedNineTextColor != null && cachedNineTextColor.get() != null) {
            int value = cachedNineTextColor.get();
            return value;
        }

        int value = NO_COLOR;
        // Only colorValue is consulted. A text color given as a resource reference leaves
        // colorValue at NO_COLOR, so the result falls back to white.
        if (nineTextColorAttr != null) {
            value = nineTextColorAttr.colorValue;
            if (value != NO_COLOR) {
                cachedNineTextColor = new WeakReference<>(value);
                return value;
            }
        }

        // The parent returns Color.WHITE, so white is the fallback for an unset nine-grid text
        // color.
        value = super.getNineTextColor();
        return value;
    }

    /**
     * A resId of -1 and a colorValue of NO_COLOR mean absent. readAttr sets colorValue only when
     * the attribute has no resource id, so at most one of the two is filled.
     */
    private static class StyleAttr {
        int resId = -1;
        int colorValue = NO_COLOR;
    }

    /**
     * Always returns a new StyleAttr, even when the style omits the attribute; both fields then
     * stay absent and loadDrawable turns the record into null. An attribute that refers to a
     * resource fills resId; one with no resource id is read as a color instead.
     */
    private StyleAttr readAttr(StyledAttributes attrs, int index) {
        StyleAttr result = new StyleAttr();
        result.resId = attrs.getResourceId(index, -1);
        if (result.resId == -1) {
            // try read color value
            result.colorValue = attrs.getColor(index, NO_COLOR);
        }
        return result;
    }

    /**
     * Tries the resource first, then the color. A null attribute, or both fields absent, yields
     * null, which the getters treat as "use the fallback". A failure while building the
     * ColorDrawable is swallowed and also yields null.
     */
    private Drawable loadDrawable(StyleAttr attr) {
        if (attr == null) {
            return null;
        }

        Drawable result = null;

        // try load resource
        if (attr.resId != -1) {
            result = ResourceUtils.getDrawable(attr.resId);
        }

        // try load colorValue
        if (result == null && attr.colorValue != NO_COLOR) {
            try {
                result = new ColorDrawable(attr.colorValue);
            } catch (Exception ignored) {
            }
        }

        return result;
    }



}

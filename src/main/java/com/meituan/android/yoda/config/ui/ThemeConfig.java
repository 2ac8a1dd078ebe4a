/*
 * Declares the theme queries the verification UI reads, on top of BaseThemeConfig, and supplies
 * DefaultThemeConfig, the built-in implementation that CustomThemeConfig extends. Most
 * DefaultThemeConfig color getters load a color resource on first request and store it in a
 * protected field; a subclass can fill that field first to skip the lookup. Most drawable getters
 * and the dialog title, extra info and snack-bar getters return null. The toolbar title is an
 * empty string and the nine-grid text color is white.
 */
package com.meituan.android.yoda.config.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.util.ResourceUtils;

import org.json.JSONObject;

/**
 * isDefaultTheme and hasCustomTheme are separate answers: CustomThemeConfig with a base-mode style
 * reports true for both.
 */
public interface ThemeConfig extends BaseThemeConfig {
    // 指示当前配置是否是系统默认的配置
    boolean isDefaultTheme();
    // 当前主题是否包含定制化
    boolean hasCustomTheme();
    int getPrimaryColor();
    int getArrowColor();
    int getTitleColor();
    Drawable getStatusBarBackground();
    Drawable getContainerBackground();
    Drawable getButtonBackground();
    int getFrameColor();
    int getCursorColor();
    int getTextColor();
    int getActiveButtonColor();
    int getNormalButtonColor();
    int getBanButtonColor();
    String getDialogTitle();
    Drawable getDialogBackground();
    Drawable getSlideErrorBackground();
    Drawable getSlideProgressDrawable();
    Drawable getSlideKeyDrawable();
    Drawable getSlideSuccessDrawable();
    Drawable getSlideFailedDrawable();
    Drawable getNineDiagramDivider();
    Drawable getNineDiagramClose();
    int getNineTextColor();

    /**
     * Built-in theme. Colors use NO_COLOR to mean "not loaded yet". Each is read from resources on
     * first call and then kept in its field for the life of the object. Most drawable getters return
     * null, meaning no custom drawable, so callers must handle null.
     */
    class DefaultThemeConfig implements ThemeConfig {

        /**
         * Fully transparent, so no style uses it for a color to be seen; -1 would be opaque white.
         */
        protected static final int NO_COLOR = 0x00000001;

        /**
         * These fields are protected so CustomThemeConfig can write values parsed from a style
         * into them. A value left at NO_COLOR still triggers the resource lookup below.
         */
        protected int primaryColor = NO_COLOR;
        protected int arrowColor = NO_COLOR;
        protected int titleColor = NO_COLOR;
        protected int frameColor = NO_COLOR;
        protected int cursorColor = NO_COLOR;
        protected int textColor = NO_COLOR;
        protected int activeButtonColor = NO_COLOR;
        protected int normalButtonColor = NO_COLOR;
        protected int banButtonColor = NO_COLOR;

        @Override
        public int getThemeStyle() {
            // Used when no caller style is applied; CustomThemeConfig returns it whenever its own
            // style id is -1.
            return R.style.YodaThemeBase;
        }

        @Override
        public boolean isDefaultTheme() {
            return true;
        }

        @Override
        public boolean hasCustomTheme() {
            return false;
        }

        @Override
        public int getPrimaryColor() {
            if (primaryColor != NO_COLOR) {
                return primaryColor;
            }

            // Stored so that later calls skip the resource lookup and return the field directly.
            primaryColor = ResourceUtils.getColor(R.color.yoda_colorPrimary);
            return primaryColor;
        }

        @Override
        public int getArrowColor() {
            if (arrowColor != NO_COLOR) {
                return arrowColor;
            }

            arrowColor = ResourceUtils.getColor(R.color.yoda_default_status_arrow_color);
            return arrowColor;
        }

        @Override
        public int getTitleColor() {
            if (titleColor != NO_COLOR) {
                return titleColor;
            }

            titleColor = ResourceUtils.getColor(R.color.yoda_default_status_title_color);
            return titleColor;
        }

        @Override
        public Drawable getStatusBarBackground() {
            // Built afresh on every call, so each caller gets its own ColorDrawable instance.
            return new ColorDrawable(ResourceUtils.getColor(R.color.yoda_default_status_background_color));
        }

        @Override
        public Drawable getContainerBackground() {
            // null means no container drawable is configured; callers must handle null.
            return null;
        }

        @Override
        public Drawable getButtonBackground() {
            return null;
        }

        @Override
        public int getFrameColor() {
            if (frameColor != NO_COLOR) {
                return frameColor;
            }

            frameColor = ResourceUtils.getColor(R.color.yoda_default_frame_color);
            return frameColor;
        }

        @Override
        public int getCursorColor() {
            // Unlike the other color getters, this reads the resource on every call and leaves
            // cursorColor untouched.
            return ResourceUtils.getColor(R.color.yoda_default_cursor_color);
        }

        @Override
        public int getTextColor() {
            if (textColor != NO_COLOR) {
                return textColor;
            }

            textColor = ResourceUtils.getColor(R.color.yoda_default_text_color);
            return textColor;
        }

        @Override
        public int getActiveButtonColor() {
            if (activeButtonColor != NO_COLOR) {
                return activeButtonColor;
            }

            activeButtonColor = ResourceUtils.getColor(R.color.yoda_default_btn_background_active_color);
            return activeButtonColor;
        }

        @Override
        public int getNormalButtonColor() {
            if (normalButtonColor != NO_COLOR) {
                return normalButtonColor;
            }

            normalButtonColor = ResourceUtils.getColor(R.color.yoda_default_btn_background_normal_color);
            return normalButtonColor;
        }

        @Override
        public int getBanButtonColor() {
            if (banButtonColor != NO_COLOR) {
                return banButtonColor;
            }

            banButtonColor = ResourceUtils.getColor(R.color.yoda_default_btn_background_ban_color);
            return banButtonColor;
        }

        @Override
        public Drawable getDialogBackground() {
            // Returns null, but CustomThemeConfig never calls this method and substitutes white
            // instead.
            return null;
        }

        @Override
        public Drawable getSlideErrorBackground() {
            return null;
        }

        @Override
        public Drawable getSlideProgressDrawable() {
            return null;
        }

        @Override
        public String getDialogTitle() {
            // null means no dialog title; CustomThemeConfig sets one only from a base-mode style.
            return null;
        }

        @Override
        public Drawable getSlideKeyDrawable() {
            return null;
        }

        @Override
        public Drawable getSlideSuccessDrawable() {
            return null;
        }

        @Override
        public Drawable getSlideFailedDrawable() {
            return null;
        }

        @Override
        public Drawable getNineDiagramDivider() {
            return null;
        }

        @Override
        public Drawable getNineDiagramClose() {
            // null here, but CustomThemeConfig substitutes the yoda_icon_delete drawable whenever
            // it can load it.
            return null;
        }

        @Override
        public int getNineTextColor() {
            // White is also the value CustomThemeConfig falls back to when its style gives no
            // nine-grid text color.
            return Color.WHITE;
        }

        @Override
        public String getToolbarTitle() {
            // An empty string rather than null, so the toolbar title from this class or from
            // CustomThemeConfig is never null.
            return "";
        }

        @Override
        public JSONObject getExtraInfo() {
            // null means no extra information; CustomThemeConfig returns the caller's value when
            // that value is non-null.
            return null;
        }

        @Override
        public String getSnackBarText() {
            // null means no snack-bar text; a base-mode style can replace the caller's text with
            // this null.
            return null;
        }
    }
}

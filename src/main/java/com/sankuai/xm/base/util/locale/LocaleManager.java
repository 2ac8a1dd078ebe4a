/*
 * Keeps the app's locale choice in a lazily created singleton. The first getInstance call
 * initializes BaseManager with the application context. getLocale reads a stored language_country
 * string under LOCALE_SETTING once, then parses and caches it.
 */
package com.sankuai.xm.base.util.locale;

import android.content.Context;
import android.text.TextUtils;

import com.sankuai.xm.base.BaseManager;

import java.util.Locale;

public class LocaleManager {
    public static final Locale EMPTY_LOCALE = new Locale("", "");

    private static volatile LocaleManager instance;

    public static LocaleManager getInstance(Context context) {
        if (instance == null) {
            synchronized (LocaleManager.class) {
                if (instance == null) {
                    BaseManager.getInstance().init(context.getApplicationContext());
                    instance = new LocaleManager();
                }
            }
        }
        return instance;
    }

    private Locale locale;

    public Locale getLocale() {
        if (locale == null) {
            // The default is zh_CN when nothing is stored. After the first call, the cached Locale
            // is returned without reading the setting again.
            locale = parseLocale(BaseManager.getInstance().getString("LOCALE_SETTING",
                    localeToString(Locale.SIMPLIFIED_CHINESE)));
        }
        return locale;
    }

    private String localeToString(Locale l) {
        return l == null ? null : l.getLanguage() + "_" + l.getCountry();
    }

    /**
     * Examples: an empty string gives zh_CN; "_" gives EMPTY_LOCALE; "en_US" becomes en and US;
     * "en_" loses its trailing empty part to split and becomes language en alone. "en", which has
     * no underscore, and "__", which splits to nothing, both fall back to zh_CN.
     */
    private Locale parseLocale(String localeCode) {
        if (TextUtils.isEmpty(localeCode)) {
            return Locale.SIMPLIFIED_CHINESE;
        } else if (localeCode.equals(localeToString(EMPTY_LOCALE))) {
            return EMPTY_LOCALE;
        } else {
            String[] split = localeCode.split("_");
            if (split.length < 1) {
                return Locale.SIMPLIFIED_CHINESE;
            } else if (split.length < 2) {
                if (localeCode.endsWith("_")) {
                    return new Locale(split[0]);
                } else {
                    return Locale.SIMPLIFIED_CHINESE;
                }
            } else {
                return new Locale(split[0], split[1]);
            }
        }
    }
}

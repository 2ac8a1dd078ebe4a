/*
 * Keeps one theme per channel number in a process-wide singleton and hands each new theme to every
 * registered listener, synchronously on the caller's thread. The concurrent map and copy-on-write
 * list let reads, registrations and notifications come from any thread; a listener added during a
 * notification misses that round.
 */
package com.sankuai.xm.imui.theme;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The themes by channel; the screens that listen are told when one changes.
 */
public class ThemeManager {
    private static final ThemeManager INSTANCE = new ThemeManager();
    private final Map<Short, Theme> themes = new ConcurrentHashMap<>();
    private final List<OnThemeChangedListener> listeners = new CopyOnWriteArrayList<>();

    public interface OnThemeChangedListener {
        void onThemeChanged(Theme theme);
    }

    public static ThemeManager getInstance() {
        return INSTANCE;
    }

    /**
     * Null when no theme was ever set for this channel.
     */
    public Theme getTheme(short channel) {
        return themes.get(channel);
    }

    public void setTheme(short channel, Theme theme) {
        themes.put(channel, theme);
        // Listeners receive only the theme, not its channel, so every listener hears about every
        // channel.
        for (OnThemeChangedListener listener : listeners) {
            listener.onThemeChanged(theme);
        }
    }

    public void addListener(OnThemeChangedListener listener) {
        listeners.add(listener);
    }

    public void removeListener(OnThemeChangedListener listener) {
        listeners.remove(listener);
    }
}

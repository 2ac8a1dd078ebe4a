package com.sankuai.meituan.navigation;

import android.view.View;
import android.view.ViewParent;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Finds the page navigator of a screen from any view inside it: the host view whose pages it
 * swaps, or one of its parents, carries it.
 */
public final class Navigation {
    private static final Map<View, NavController> HOSTS = new WeakHashMap<>();

    private Navigation() {
    }

    public static void setViewNavController(View host, NavController controller) {
        HOSTS.put(host, controller);
    }

    public static NavController findNavController(View view) {
        View current = view;
        while (current != null) {
            NavController controller = HOSTS.get(current);
            if (controller != null) {
                return controller;
            }
            ViewParent parent = current.getParent();
            current = parent instanceof View ? (View) parent : null;
        }
        throw new IllegalStateException("no navigator above " + view);
    }
}

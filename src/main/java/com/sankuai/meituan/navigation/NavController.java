/*
 * Keeps a map from route names to Fragment classes for one container of an activity. Each navigate
 * or switchTo builds a fresh fragment of the routed class and replaces the container's content
 * with it, tagged with the route. Only navigate records the transaction on the back stack.
 */
package com.sankuai.meituan.navigation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Swaps the pages of a screen in one container, by route: navigate() keeps the page left behind
 * for the back key, switchTo() replaces it.
 */
public class NavController {
    private final FragmentActivity activity;
    private final int containerId;
    /**
     * Adding the same route again replaces its earlier class.
     */
    private final Map<String, Class<? extends Fragment>> destinations = new HashMap<>();

    public NavController(FragmentActivity activity, int containerId) {
        this.activity = activity;
        this.containerId = containerId;
    }

    public NavController addDestination(String route, Class<? extends Fragment> page) {
        destinations.put(route, page);
        return this;
    }

    public void navigate(String route, Bundle args) {
        show(route, args, true);
    }

    public void switchTo(String route) {
        show(route, null, false);
    }

    private void show(String route, Bundle args, boolean keepCurrent) {
        Class<? extends Fragment> page = destinations.get(route);
        // A route never added fails at once rather than showing nothing.
        if (page == null) {
            throw new IllegalArgumentException("unknown route " + route);
        }
        // A new instance is made on every call; args become its arguments, and they are null from
        // switchTo.
        Fragment fragment = Fragment.instantiate(activity, page.getName(), args);
        android.support.v4.app.FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction()
                .replace(containerId, fragment, route);
        if (keepCurrent) {
            transaction.addToBackStack(route);
        }
        // Committing this way does not throw after the activity has saved its state, but such a
        // change can be lost when that state is restored.
        transaction.commitAllowingStateLoss();
    }
}

package com.dianping.agentsdk.framework;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The view of a page that the agents' cells are laid out in (T: the list view).
 */
public interface PageContainerInterface<T extends ViewGroup> {
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    T getAgentContainerView();
}

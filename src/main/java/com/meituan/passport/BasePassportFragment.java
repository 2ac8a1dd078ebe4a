/*
 * Fixes the order in which a login page is set up. initData runs in onCreate, the layout from
 * getLayoutId is inflated in onCreateView, and initViews runs once the view exists, so views may
 * use what initData read. newInstance builds a page by reflection and attaches its arguments.
 */
package com.meituan.passport;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A page of the login screens: its layout, the data it reads from its arguments, and its views.
 */
public abstract class BasePassportFragment extends Fragment {

    /**
     * A new page of the class with the arguments.
     */
    public static <T extends Fragment> T newInstance(Class<T> type, Bundle args) {
        // The class needs a public no-argument constructor; a missing or inaccessible one ends in
        // an IllegalArgumentException that carries the class name.
        try {
            T fragment = type.newInstance();
            fragment.setArguments(args);
            return fragment;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(type.getName(), e);
        }
    }

    protected abstract int getLayoutId();

    protected void initData(Bundle savedInstanceState) {
    }

    protected abstract void initViews(View view, Bundle savedInstanceState);

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view, savedInstanceState);
    }
}

package com.dianping.shield.component.widgets.container;

import android.content.Context;
import android.graphics.Rect;
import android.view.ViewGroup;

import com.dianping.agentsdk.framework.PageContainerInterface;

/**
 * A page container made in a context, with its margins.
 */
public abstract class PageContainer<T extends ViewGroup> implements PageContainerInterface<T> {
    protected final Context context;
    protected final Rect pageContainerMargin = new Rect();
    protected final Rect recyclerMargin = new Rect();

    public PageContainer(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public ContainerThemePackage getContainerThemePackage() {
        return new ContainerThemePackage(new Rect(pageContainerMargin), new Rect(recyclerMargin));
    }
}

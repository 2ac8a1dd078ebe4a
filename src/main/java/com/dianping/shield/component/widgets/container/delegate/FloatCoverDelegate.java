/*
 * Hosts one caller-supplied view in the bottom area of the root layout. setupView finds that area,
 * puts a fresh LinearLayout container inside it and hides it. setBottomView then swaps a view into
 * the container and shows or hides the area. setupView must run first, since setBottomView uses
 * the fields it assigns.
 */
package com.dianping.shield.component.widgets.container.delegate;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dianping.agentsdk.pagecontainer.BottomViewSetter;
import com.dianping.shield.component.R;

public class FloatCoverDelegate extends HostDelegate<ViewGroup> implements BottomViewSetter {

    protected boolean shown = false;
    protected boolean dismissed = false;
    protected RelativeLayout floatCoverLayout;
    protected ViewGroup coverContainer;
    protected ViewGroup bottomView;

    public FloatCoverDelegate(Context context) {
        super(context);
    }

    @Override
    public void setupView() {
        floatCoverLayout = (RelativeLayout) getRootView().findViewById(R.id.floatcover_layout);
        bottomView = (ViewGroup) getRootView().findViewById(R.id.bottom_view);
        // Detaches the previous container so that running setup again does not leave a stale one
        // attached.
        if (coverContainer != null && coverContainer.getParent() != null) {
            ((ViewGroup) coverContainer.getParent()).removeView(coverContainer);
        }
        coverContainer = new LinearLayout(getContext());
        coverContainer.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        bottomView.setVisibility(View.GONE);
        bottomView.addView(coverContainer);
        shown = false;
        dismissed = false;
    }

    @Override
    public boolean setBottomView(View view) {
        if (view != null) {
            // A view can have only one parent, so addView would throw if it were still attached
            // elsewhere.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            // Keeps the container at one child at most.
            coverContainer.removeAllViews();
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if (lp == null) {
                lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            coverContainer.addView(view, lp);
            bottomView.setVisibility(View.VISIBLE);
            shown = true;
            return true;
        } else {
            // Passing null clears and hides the area but leaves shown unchanged.
            coverContainer.removeAllViews();
            bottomView.setVisibility(View.GONE);
            return false;
        }
    }
}

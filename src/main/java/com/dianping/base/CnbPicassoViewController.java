/*
 * Picasso view controller that inflates its own layout, takes the PicassoView from it with
 * resizing turned off, and registers it as the controller's view.
 */
package com.dianping.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.bridge.jshost.BridgeJsHost;
import com.dianping.picasso.PicassoView;
import com.dianping.picasso_cnb_jla.R;
import com.dianping.picassocontroller.vc.PicassoVcListener;

import org.json.JSONObject;

public class CnbPicassoViewController extends PicassoVcListener {
    BridgeJsHost jsHost;

    @Override
    public View createView(ViewGroup viewGroup) {
        // Because viewGroup is passed as root, the layout is attached to it and the returned view
        // is viewGroup itself, not the inflated layout root.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_picasso_cnb, viewGroup);
        PicassoView picassoView = view.findViewById(R.id.picasso_view);
        picassoView.setAllowResize(false);
        this.setPicassoView(picassoView);
        return view;
    }

    protected CnbPicassoViewController() {
        super(null, null, (JSONObject)null, null);
    }


    public BridgeJsHost getJsHost() {
        return jsHost;
    }
}

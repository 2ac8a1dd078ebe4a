package com.dianping.picasso.view.command;

import android.view.View;

import com.dianping.jscore.model.DecodingFactory;
import com.dianping.picasso.model.PicassoModel;

/**
 * A view wrapper whose views take commands from the page script.
 */
public interface CommandViewInterface {
    DecodingFactory getCommandViewDecodingFactory();

    void handleCommandView(View view, BaseViewCommandModel viewCommand, PicassoModel picassoModel);
}

/*
 * Turns the page model's dot image names into drawable resource ids, with the bundled normal and
 * current dot drawables as fallbacks. It runs inside PageScrollViewModel.switchModel after the
 * common params are set.
 */
package com.dianping.base.picasso.model;

import com.dianping.base.picasso.R;
import com.dianping.picasso.ParsingJSHelper;
import com.dianping.picasso.PicassoUtils;
import com.dianping.picasso.model.params.PicassoModelParams;

public class PageScrollViewParams extends PicassoModelParams<PageScrollViewModel>{
    private static int DEFAULT_NORMAL = R.drawable.page_dot_normal;
    private static int DEFAULT_SELECT = R.drawable.page_dot_current;
    public int dotImageNormalId;
    public int dotImageSelectedId;

    @Override
    public void switchModel(PageScrollViewModel model) {
        // The parent conversion runs first, so the common view params are filled even when the dot
        // lookup below is skipped.
        super.switchModel(model);

        // For a hidden model both ids keep their prior values, which are 0 on the fresh instance
        // switchModel creates. Each lookup passes its default drawable id as the fallback
        // argument.
        if(!model.hidden) {
            dotImageNormalId = PicassoUtils.getResourcesId(
                    ParsingJSHelper.sContext, model.dotImageNormal,
                    DEFAULT_NORMAL);
            dotImageSelectedId = PicassoUtils.getResourcesId(
                    ParsingJSHelper.sContext, model.dotImageSelected,
                    DEFAULT_SELECT);
        }
    }
}

/*
 * Public entry point that hands a MaskViewFactory straight to VCMaskModule.
 */
package com.dianping.picassobox

object MaskViewManager {
    fun setMaskViewFactory(factory: MaskViewFactory) = VCMaskModule.setMaskViewFactory(factory)
}

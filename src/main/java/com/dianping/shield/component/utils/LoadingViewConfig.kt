/*
 * Default settings for the loading view: colours, resource ids, texts, margins and rects. Only the
 * margins and rects can be reassigned after construction.
 */
package com.dianping.shield.component.utils

import android.graphics.Rect

import com.dianping.shield.component.R

class LoadingViewConfig {

    val loadingTextColor = 0

    val errorTextColor = 0

    val extraIds: IntArray? = null

    val loadingDrawable = R.drawable.shieldc_loading

    val loadingAnimation = R.anim.shieldc_loading_rotate_anim

    val emptyDrawable = R.drawable.shieldc_loading

    val errorLayout = R.layout.shieldc_load_error_empty_view

    val errorText = "加载失败"

    /**
     * Each config creates and holds its own ViewFactory instance.
     */
    val viewFactory = ViewFactory()

    var topMargin = 15

    var bottomMargin = 15

    val minHeight = 80

    var paddingRect = Rect()

    var contentRect = Rect()
}

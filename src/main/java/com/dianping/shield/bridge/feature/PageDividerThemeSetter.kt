/*
 * Contract for applying a PageDividerTheme, that is, divider height and colour.
 */
package com.dianping.shield.bridge.feature

import com.dianping.shield.entity.PageDividerTheme

interface PageDividerThemeSetter {

    /**
     * 设置分区线高度和颜色
     * @param theme theme
     */
    fun setPageDividerTheme(theme: PageDividerTheme)

}

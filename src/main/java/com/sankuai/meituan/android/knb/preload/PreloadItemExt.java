/*
 * PreloadItem plus its resolved chain of config items, root level first.
 */
package com.sankuai.meituan.android.knb.preload;

import java.util.List;

class PreloadItemExt extends PreloadItem {
    // preload配置文件list
    List<PreloadEntity.PreloadConfigItem> configItems;
}

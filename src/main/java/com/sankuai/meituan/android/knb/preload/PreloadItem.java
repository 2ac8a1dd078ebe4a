package com.sankuai.meituan.android.knb.preload;

import com.sankuai.meituan.android.knb.KNBWebCompat;

import java.util.List;

/**
 * A preloaded page: the chain of config names it ran (root first), the page, the level it
 * reached, and whether it is handed out (dispose) rather than kept for reuse.
 */
public class PreloadItem {

    public List<String> names;
    public KNBWebCompat page;
    public int level;
    public boolean dispose;
}

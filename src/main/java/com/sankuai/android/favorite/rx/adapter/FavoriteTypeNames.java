package com.sankuai.android.favorite.rx.adapter;

/**
 * The favorite list types by index: 0 deal, 1 poi, 2 article, 3 album; their API names and
 * the names shown to the user.
 */
public enum FavoriteTypeNames {
    INSTANCE;

    private static final String[] TYPES = {"deal", "poi", "article", "album"};
    private static final String[] NAMES = {"团购", "商家", "文章", "专辑"};

    public String getType(int type) {
        return type >= 0 && type < TYPES.length ? TYPES[type] : null;
    }

    public String getName(int type, String defaultName) {
        return type >= 0 && type < NAMES.length ? NAMES[type] : defaultName;
    }
}

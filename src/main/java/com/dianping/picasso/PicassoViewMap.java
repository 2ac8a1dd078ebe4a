package com.dianping.picasso;

import com.dianping.picasso.creator.BaseViewWrapper;
import com.dianping.picasso.creator.GroupViewWrapper;
import com.dianping.picasso.creator.ImageViewWrapper;
import com.dianping.picasso.creator.ScrollViewWrapper;
import com.dianping.picasso.creator.TextViewWrapper;
import com.dianping.picasso.creator.ViewWrapper;
import com.dianping.picasso.model.PicassoModel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The view wrapper of each kind of node, by the node's type name ("view", "text", "image",
 * "group", "scroll" and what else is registered).
 */
public class PicassoViewMap {
    private static final Map<Integer, BaseViewWrapper> wrappers = new ConcurrentHashMap<>();

    static {
        register("view", new ViewWrapper());
        register("text", new TextViewWrapper());
        register("image", new ImageViewWrapper());
        register("group", new GroupViewWrapper());
        register("scroll", new ScrollViewWrapper());
    }

    public static void register(String typeName, BaseViewWrapper wrapper) {
        wrappers.put(PicassoModel.typeOf(typeName), wrapper);
    }

    public static BaseViewWrapper getViewWrapper(int type) {
        return wrappers.get(type);
    }
}

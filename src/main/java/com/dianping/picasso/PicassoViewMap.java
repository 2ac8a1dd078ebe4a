/*
 * Maps node types to the wrappers that draw them, keyed by the integer PicassoModel.typeOf gives
 * for each type name. The static block registers the built-in kinds when the class is first used,
 * including the grid and waterfall views from the common modules. register can add kinds later,
 * and registering a name again overwrites its earlier wrapper.
 */
package com.dianping.picasso;

import com.dianping.picasso.creator.BaseViewWrapper;
import com.dianping.picasso.creator.GroupViewWrapper;
import com.dianping.picasso.creator.ImageViewWrapper;
import com.dianping.picasso.creator.ListViewWrapper;
import com.dianping.picasso.creator.ScrollViewWrapper;
import com.dianping.picasso.creator.TextViewWrapper;
import com.dianping.picasso.creator.ViewWrapper;
import com.dianping.picasso.model.ListItemModel;
import com.dianping.picasso.model.PicassoModel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The view wrapper of each kind of node, by the node's type name ("view", "text", "image",
 * "group", "scroll", "list", "listItem" and what else is registered).
 */
public class PicassoViewMap {
    private static final Map<Integer, BaseViewWrapper> wrappers = new ConcurrentHashMap<>();

    static {
        register("view", new ViewWrapper());
        register("text", new TextViewWrapper());
        register("image", new ImageViewWrapper());
        register("group", new GroupViewWrapper());
        register("scroll", new ScrollViewWrapper());
        register("list", new ListViewWrapper());
        register("grid", new com.dianping.picassocommonmodules.views.gridview.GridViewWrapper());
        register("gridItem", new com.dianping.picassocommonmodules.views.gridview.GridItemWrapper());
        register("waterfall", new com.dianping.picassocommonmodules.views.WaterfallViewWrapper());
        register("waterfallItem", new com.dianping.picassocommonmodules.views.WaterfallItemViewWrapper());
        // List items reuse the group wrapper and differ only in decoding their nodes as
        // ListItemModel.
        register("listItem", new GroupViewWrapper() {
            @Override
            public com.dianping.jscore.model.DecodingFactory getDecodingFactory() {
                return LIST_ITEM_FACTORY;
            }
        });
    }

    /**
     * Declared after the static block, but read only when getDecodingFactory runs, not while the
     * block registers the wrappers.
     */
    private static final com.dianping.jscore.model.DecodingFactory<ListItemModel> LIST_ITEM_FACTORY = new com.dianping.jscore.model.DecodingFactory<ListItemModel>() {
        @Override
        public ListItemModel[] createArray(int size) {
            return new ListItemModel[size];
        }

        @Override
        public ListItemModel createInstance() {
            return new ListItemModel();
        }
    };

    public static void register(String typeName, BaseViewWrapper wrapper) {
        wrappers.put(PicassoModel.typeOf(typeName), wrapper);
    }

    public static BaseViewWrapper getViewWrapper(int type) {
        // Null for a type with no registered wrapper; callers then fall back to the view wrapper.
        return wrappers.get(type);
    }
}

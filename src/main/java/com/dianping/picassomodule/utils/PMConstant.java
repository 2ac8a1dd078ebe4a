package com.dianping.picassomodule.utils;

/**
 * The numbers module scripts and module JSON use: each enum is sent or read as its ordinal, so
 * the order of the constants is part of the contract with the scripts.
 */
public class PMConstant {

    /** A page's or module's loading state ("loadingStatus"). */
    public enum LoadingStatus {
        Done, Loading, Fail
    }

    /** The "style" of the page's title bar. */
    public enum TitleBarStyle {
        Normal, Hidden, Transparent
    }

    /** A module's cell "type" in its JSON. */
    public enum PicassoModuleCellType {
        PicassoModuleCellTypeNormal,
        PicassoModuleCellTypeGrid,
        PicassoModuleCellTypeScroll,
        PicassoModuleCellTypeTab,
        PicassoModuleCellTypeHoverTop,
        PicassoModuleCellTypeHoverBottom,
        PicassoModuleCellTypeWaterFall
    }

    /** The view a cell is drawn with (a scroll cell becomes one of two). */
    public enum PicassoModuleViewCellType {
        PicassoModuleCellTypeNormal,
        PicassoModuleCellTypeGrid,
        PicassoModuleCellTypeScrollNormal,
        PicassoModuleCellTypeScrollViewPager,
        PicassoModuleCellTypeTab,
        PicassoModuleCellTypeHoverTop,
        PicassoModuleCellTypeHoverBottom,
        PicassoModuleCellTypeWaterFall
    }

    /** "scrollStyle" of a scroll cell. */
    public enum ScrollStyle {
        Normal, Page, LoopPage, GalleryPage, GalleryLoopPage
    }

    /** "viewType" of a view in a cell: a layout-only Picasso view or a view with its own controller. */
    public enum PicassoModuleViewType {
        PicassoView, PicassoVCView
    }

    /** Views whose input is computed at once, and views attached after the first ones are drawn. */
    public enum VCViewComputeStep {
        First, Second
    }

    public enum SectionType {
        NORMAL, WATERFALL
    }

    public enum DefaultCellType {
        CELL, HEADER, FOOTER
    }

    public enum HoverType {
        TOP, BOTTOM
    }

    public enum AutoStopHoverType {
        SectionEnd, ModuleEnd
    }

    public enum ArrowPositionType {
        CellCenter, ContentTop, ContentCenter, ContentBottom
    }

    public enum ContextActionStyle {
        Default, Destructive
    }

    public enum FontStyle {
        Normal, Bold, Italic, BoldItalic
    }

    public enum PopAnimationType {
        PopAnimationTypeNone,
        PopAnimationTypeFade,
        PopAnimationTypeTop,
        PopAnimationTypeBottom,
        PopAnimationTypeLeft,
        PopAnimationTypeRight
    }

    /** "type" of a message a view controller sends its module. */
    public enum SendMsgType {
        SendEvent, CallModuleMethod
    }

    public enum ModuleOnAppearType {
        Appear, ScrollInFromTop, ScrollInFromBottom, PageBack
    }

    public enum ModuleOnDisappearType {
        Disappear, ScrollOutFromTop, ScrollOutFromBottom, Goahead, Goback
    }

    public enum ShareResultStatus {
        Success, Fail, Cancel
    }
}

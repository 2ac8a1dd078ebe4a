/*
 * Gathers public string constants under section comments covering common fields, tab host, title
 * bar, share, remote module subscription, table cells and sections, scrolling, hover, grid, pop
 * views, messages and scroll attach. The class has no methods or state, so callers read the fields
 * directly. Each field is a static final String set from a literal, so it is a compile-time
 * constant that Java copies into every class that uses it. Changing a value therefore reaches
 * callers only after they are recompiled.
 */
package com.dianping.picassomodule.utils;

/**
 * Several constants hold the same value: "type", "style", "data" and "title" each appear under
 * more than one name. In any string-keyed map, two such constants name one and the same entry, not
 * two separate ones.
 */
public class PMKeys {

    // common
    public static final String KEY_TYPE = "type";
    /**
     * Equal to KEY_SHARE_INFO_TYPE further down, since both hold "type".
     */
    public static final String KEY_VIEW_TYPE = "viewType";
    /**
     * Holds "style", the same value as KEY_TITLE_BAR_STYLE in the title bar group.
     */
    public static final String KEY_STYLE = "style";
    public static final String KEY_VIEW_INFO = "viewInfo";
    /**
     * Differs from KEY_VIEW_INFO only by a trailing "s". String comparison needs the exact text,
     * so the two never match each other.
     */
    public static final String KEY_VIEW_INFOS = "viewInfos";

    /**
     * Shares the value "data" with KEY_CALLBACK_DATA and KEY_SIMPLE_MESSAGE_DATA, so the three
     * names are interchangeable wherever only the string matters.
     */
    public static final String KEY_DATA = "data";
    public static final String KEY_CONTEXT = "context";
    public static final String KEY_IDENTIFIER = "identifier";
    public static final String KEY_CATEGORY = "category";
    public static final String KEY_CELL_INFOS = "cellInfos";
    public static final String KEY_EVENTS = "events";
    public static final String KEY_SELECTED = "selected";
    public static final String KEY_USER_INTERACTION_ENABLED = "userInteractionEnabled";
    public static final String KEY_JUMP_URL = "jumpUrl";
    /**
     * Holds "title", the same as KEY_SIMPLE_MESSAGE_TITLE.
     */
    public static final String KEY_TITLE = "title";
    public static final String KEY_BACKGROUND_COLOR = "backgroundColor";
    public static final String KEY_ACTIONS = "actions";
    /**
     * The value is "actionCallBack" with a capital B, while keys such as "didSelectCallback" and
     * "exposeCallback" use a lowercase b. String equality is case-sensitive, so the casing must be
     * copied exactly.
     */
    public static final String KEY_ACTION_CALLBACK = "actionCallBack";
    /**
     * These callback keys carry plain words as values ("section", "row", "index"). The CALLBACK
     * part exists only in the Java names.
     */
    public static final String KEY_CALLBACK_SECTION = "section";
    public static final String KEY_CALLBACK_ROW = "row";
    public static final String KEY_CALLBACK_INDEX = "index";

    //tabHost
    public static final String KEY_TAB_CONFIGS = "tabConfigs";
    /**
     * The KEY_TAB_ prefix belongs only to the Java names. Most values in this group, such as
     * "independentWhiteBoard" or "enableHover", carry no tab prefix at all.
     */
    public static final String KEY_TAB_INDEPENDENT_WHITEBOARD = "independentWhiteBoard";
    public static final String KEY_TAB_EXTRA_MODULE_KEYS = "extraModuleKeys";
    public static final String KEY_TAB_EXTRA_CONFIG_KEY = "extraConfigKey";
    public static final String KEY_TAB_LAZY_LOAD = "lazyLoad";
    public static final String KEY_TAB_INITIAL_SELECTED_INDEX = "initialSelectedIndex";
    public static final String KEY_TAB_SELECTED_STATUS_CHANGED_CALLBACK = "tabSelectedStatusChangedCallback";
    public static final String KEY_TAB_ENABLE_HOVER = "enableHover";
    public static final String KEY_TAB_HEIGHT = "tabHeight";
    public static final String KEY_TAB_WIDTH = "tabWidth";
    public static final String KEY_TAB_MIN_SHOW_TAB_COUNT = "minShowTabCount";
    /**
     * The value is "selectedTitleFont" even though the name ends in STYLE. The next constant
     * likewise holds "titleFont".
     */
    public static final String KEY_TAB_TITLE_SELECTED_STYLE = "selectedTitleFont";
    public static final String KEY_TAB_TITLE_STYLE = "titleFont";
    /**
     * Text size and title font are separate entries: "textSize"/"selectedTextSize" here, and
     * "titleFont"/"selectedTitleFont" above.
     */
    public static final String KEY_TAB_TEXT_SIZE = "textSize";
    public static final String KEY_TAB_SELECTED_TEXT_SIZE = "selectedTextSize";
    public static final String KEY_TAB_SELECTED_TITLE_COLOR = "selectedTitleColor";
    public static final String KEY_TAB_TITLE_COLOR = "titleColor";
    public static final String KEY_TAB_SLIDE_BAR_IS_ROUNDED = "slideBarIsRounded";
    public static final String KEY_TAB_RATIO_FOR_SLIDE_BAR_WIDTH = "ratioForSlideBarWidth";
    /**
     * The names spell the slide bar both as SLIDEBAR and SLIDE_BAR. Every value in this run still
     * starts with "slideBar" in camel case.
     */
    public static final String KEY_TAB_SLIDEBAR_COLOR = "slideBarColor";
    public static final String KEY_TAB_SLIDEBAR_HEIGHT = "slideBarHeight";
    /**
     * The value is the longer "slideBarWrapTitle", not just "slideBarWrap".
     */
    public static final String KEY_TAB_SLIDE_BAR_WRAP = "slideBarWrapTitle";
    public static final String KEY_TAB_SLIDEBAR_WIDTH = "slideBarWidth";
    public static final String KEY_TAB_ANCHOR_INDEX_PATH = "anchorIndexPath";
    public static final String KEY_TAB_SELECT_INDEX = "selectIndex";
    public static final String KEY_TAB_EXTRA_INFO = "extraInfo";
    public static final String KEY_TAB_BUTTON_TITLES = "buttonTitles";
    public static final String KEY_TAB_SLIDE_BAR_VIEW_INFO = "slideBarViewInfo";

    //VC
    public static final String KEY_VC_INFO_TITLE_BAR_INFO = "titleBarInfo";
    /**
     * Holds "style", the same string as KEY_STYLE in the common group.
     */
    public static final String KEY_TITLE_BAR_STYLE = "style";
    public static final String KEY_TITLE_BAR_BAR_COLOR = "barColor";
    /**
     * The value is "barAlphaThreshold", which differs from KEY_TITLE_BAR_BAR_COLOR's "barColor" by
     * more than one word.
     */
    public static final String KEY_TITLE_BAR_BAR_ALPHA_THRESHOLD = "barAlphaThreshold";

    public static final String KEY_VC_INFO_DRAG_REFRESH_INFO = "dragRefreshInfo";
    public static final String KEY_DRAG_INFO_HAS_DRAG_REFRESH = "hasDragRefresh";
    /**
     * A bare "offset", distinct from "hoverOffset" and "arrowOffset" in later groups.
     */
    public static final String KEY_DRAG_INFO_OFFSET = "offset";

    public static final String KEY_VC_INFO_MPT_INFO = "mptInfo";
    public static final String KEY_VC_INFO_SETTING_INFO = "settingInfo";
    /**
     * These two values spell out the whole phrase ("heightForExtraFirstSectionHeader",
     * "heightForExtraLastSectionFooter") rather than a short form.
     */
    public static final String KEY_VC_SETTING_HEIGHT_FOR_EXTRA_FIRST_SECTION_HEADER = "heightForExtraFirstSectionHeader";
    public static final String KEY_VC_SETTING_HEIGHT_FOR_EXTRA_LAST_SECTION_FOOTER = "heightForExtraLastSectionFooter";

    //share
    public static final String KEY_SHARE_INFO_IMAGE = "image";
    public static final String KEY_SHARE_INFO_DESC = "desc";
    public static final String KEY_SHARE_INFO_SOURCE = "source";
    /**
     * Holds "type", the same value as KEY_TYPE in the common group.
     */
    public static final String KEY_SHARE_INFO_TYPE = "type";
    public static final String KEY_SHARE_INFO_URL = "url";
    public static final String KEY_SHARE_INFO_ANIMATED = "animated";
    
    //remote modules subscription
    public static final String KEY_PICASSO_JSNAME = "jsName";
    /**
     * These keys are "moduleKeys" and "configKey". The tab group uses the different strings
     * "extraModuleKeys" and "extraConfigKey".
     */
    public static final String KEY_MODULE_KEYS = "moduleKeys";
    public static final String KEY_CONFIG_KEY= "configKey";
    public static final String KEY_LABS = "labs";
    public static final String KEY_BID = "bid";
    public static final String KEY_CID = "cid";

    //tableview cellinfo and table information
    public static final String KEY_ROWCOUNT = "rowCount";
    /**
     * The value uses the short form "colCount", matching "rowCount" above.
     */
    public static final String KEY_COLCOUNT = "colCount";
    /**
     * Gap keys are "xGap" and "yGap" with a capital second letter.
     */
    public static final String KEY_XGAP = "xGap";
    public static final String KEY_YGAP = "yGap";
    public static final String KEY_REUSE_IDENTIFIER = "reuseIdentifier";
    public static final String KEY_IS_EMPTY = "isEmpty";
    public static final String KEY_AUTO_MARGIN = "autoMargin";
    /**
     * Keys for view size end in Height/Width here. KEY_GRID_HEIGHT below is simply "height".
     */
    public static final String KEY_VIEW_HEIGHT = "viewHeight";
    public static final String KEY_VIEW_WIDTH = "viewWidth";
    public static final String KEY_SELECTION_STYLE = "selectionStyle";
    public static final String KEY_SEPARATOR_LINE_STYLE = "separatorLineStyle";
    public static final String KEY_VIEW_MGE_INFO = "viewMgeInfo";
    public static final String KEY_CLICK_MGE_INFO = "clickMgeInfo";
    /**
     * "animationType" is distinct from the pop view keys "showAnimationType" and
     * "dismissAnimationType".
     */
    public static final String KEY_ANIMATION_TYPE = "animationType";
    public static final String KEY_SEPARATOR_LINE_INFO = "separatorLineInfo";
    public static final String KEY_MASK_VIEW_INFO = "maskViewInfo";
    public static final String KEY_PAGE_MASK_VIEW_INFO = "pageMaskViewInfo";

    public static final String KEY_HEADER_CELL_INFO = "headerCellInfo";
    public static final String KEY_FOOTER_CELL_INFO = "footerCellInfo";
    /**
     * The value has a lowercase b ("exposeCallback"), unlike "actionCallBack" in the common group.
     */
    public static final String KEY_EXPOSE_CALLBACK = "exposeCallback";
    public static final String KEY_EXPOSE_DELAY = "exposeDelay";
    public static final String KEY_ENABLE_ON_SCREEN_NOTICE = "enableOnScreenNotice";

    //scroll specific
    public static final String KEY_SCROLL_DIRECTION = "scrollDirection";
    public static final String KEY_AUTO_LOOP_INTERVAL = "autoLoopInterval";
    public static final String KEY_GRADIENT_BACKGROUND_COLOR = "gradientBackgroundColor";
    public static final String KEY_BACKGROUND_VIEW_INFO = "backgroundViewInfo";
    public static final String KEY_PAGE_BACKGROUND_COLOR = "pageBackgroundColor";
    public static final String KEY_PAGE_BACKGROUND_VIEW_INFO = "pageBackgroundViewInfo";
    /**
     * The value "pageChangedCallBack" has a capital B. The two constants after it, "current" and
     * "total", are bare words.
     */
    public static final String KEY_PAGE_CHANGED_CALLBACK = "pageChangedCallBack";
    public static final String KEY_PAGE_CHANGED_CALLBACK_INFO_CURRENT = "current";
    public static final String KEY_PAGE_CHANGED_CALLBACK_INFO_TOTAL = "total";
    public static final String KEY_SCROLL_STYLE = "scrollStyle";
    /**
     * The value is "galleryGap" even though the name contains SCROLL.
     */
    public static final String KEY_SCROLL_GALLERY_GAP = "galleryGap";

    //sectionindextitle
    public static final String KEY_SECTION_INDEX_TITLE = "sectionIndexTitle";

    //sectioninfos
    public static final String KEY_SECTION_INFOS = "sectionInfos";
    /**
     * "marginInfo" and "fixedMarginInfo" below are separate keys. The four margin keys that follow
     * hold "topMargin", "leftMargin", "rightMargin" and "bottomMargin".
     */
    public static final String KEY_MARGIN_INFO = "marginInfo";
    public static final String KEY_SECTION_HEADER_HEIGHT = "sectionHeaderHeight";
    public static final String KEY_SECTION_FOOTER_HEIGHT = "sectionFooterHeight";
    public static final String KEY_SECTION_HEADER_BACKGROUND_COLOR = "sectionHeaderBackgroundColor";
    public static final String KEY_SECTION_FOOTER_BACKGROUND_COLOR = "sectionFooterBackgroundColor";
    public static final String KEY_FIXED_MARGIN_INFO = "fixedMarginInfo";

    //margininfo
    public static final String KEY_MARGIN_TOP_MARGIN = "topMargin";
    public static final String KEY_MARGIN_LEFT_MARGIN = "leftMargin";
    public static final String KEY_MARGIN_RIGHT_MARGIN = "rightMargin";
    public static final String KEY_MARGIN_BOTTOM_MARGIN = "bottomMargin";

    //separatorlineinfo
    public static final String KEY_LINE_TOP_LINE_COLOR = "topLineColor";
    public static final String KEY_LINE_MIDDLE_LINE_COLOR = "middleLineColor";
    public static final String KEY_LINE_BOTTOM_LINE_COLOR = "bottomLineColor";
    /**
     * Separator margins are "leftSeparatorMargin" and "rightSeparatorMargin", unlike the plain
     * "leftMargin"/"rightMargin" keys.
     */
    public static final String KEY_LINE_LEFT_SEPARATOR_MARGIN = "leftSeparatorMargin";
    public static final String KEY_LINE_RIGHT_SEPARATOR_MARGIN = "rightSeparatorMargin";

    //gradientBackgroundColor
    public static final String KEY_GRADIENT_COLOR_INFO_START_COLOR = "startColor";
    public static final String KEY_GRADIENT_COLOR_INFO_END_COLOR = "endColor";
    /**
     * Start color, end color and orientation hold the bare words "startColor", "endColor" and
     * "orientation", with no gradient prefix.
     */
    public static final String KEY_GRADIENT_COLOR_INFO_ORIENTATION = "orientation";

    //jumpUrl
    public static final String KEY_LINK_TYPE = "linkType";

    //hoverViewInfo
    public static final String KEY_HOVER_VIEW_INFO = "hoverViewInfo";
    /**
     * Apart from "hoverViewInfo", "hoverOffset", "hoverStatus" and "hoverStatusChangedCallBack",
     * the hover values drop the hover prefix, for example "showShadow", "zPosition" and
     * "alwaysHover".
     */
    public static final String KEY_HOVER_OFFSET = "hoverOffset";
    public static final String KEY_HOVER_SHOW_TOP_LINE = "showTopLine";
    public static final String KEY_HOVER_SHOW_BOTTOM_LINE = "showBottomLine";
    public static final String KEY_HOVER_SHOW_SHADOW = "showShadow";
    public static final String KEY_HOVER_Z_POSITION = "zPosition";
    /**
     * The value ends in "CallBack" with a capital B.
     */
    public static final String KEY_HOVER_STATUS_CHANGED_CALLBACK = "hoverStatusChangedCallBack";
    public static final String KEY_HOVER_CHANGED_INFO_STATUS = "hoverStatus";
    public static final String KEY_HOVER_ALWAYS = "alwaysHover";
    public static final String KEY_HOVER_AUTO_OFFSET = "autoOffset";
    public static final String KEY_HOVER_AUTO_STOP_HOVER = "autoStopHover";
    public static final String KEY_HOVER_AUTO_STOP_HOVER_TYPE = "autoStopHoverType";

    // grid
    public static final String KEY_GRID_AREAS = "gridAreas";
    public static final String KEY_GRID_AREA_TAG = "gridAreaTag";
    public static final String KEY_GRID_ROW_HEIGHTS = "gridRowHeights";
    /**
     * The value is "gridColWidths", shortened from the name. Span and start keys below likewise
     * use "colSpan" and "colStart".
     */
    public static final String KEY_GRID_COLUMN_WIDTHS = "gridColWidths";
    public static final String KEY_GRID_ITEM_INFO = "gridItemInfo";
    public static final String KEY_GRID_ROW_SPAN = "rowSpan";
    public static final String KEY_GRID_ROW_START = "rowStart";
    public static final String KEY_GRID_COLUMN_SPAN = "colSpan";
    public static final String KEY_GRID_COLUMN_START = "colStart";
    /**
     * Just "height", without the grid prefix the other grid values carry.
     */
    public static final String KEY_GRID_HEIGHT = "height";
    public static final String KEY_GRID_SEPARATOR_LINE_COLOR = "gridSeparatorLineColor";
    public static final String KEY_GRID_SEPARATOR_LINE_STYLE = "gridSeparatorLineStyle";
    public static final String KEY_GRID_SELECTION_STYLE = "gridSelectionStyle";

    //leadingActionsConfiguration
    public static final String KEY_LEADING_ACITONS_CONFIGURATION = "leadingActionsConfiguration";
    //trailingActionsConfiguration
    public static final String KEY_TRAILING_ACITONS_CONFIGURATION = "trailingActionsConfiguration";


    // picasso call back data
    public static final String KEY_CALLBACK_DATA = "data";

    //request fail info
    public static final String KEY_REQUEST_FAIL_INFO = "info";
    /**
     * The failure keys are "info", "errCode" and "errMsg", in shortened form.
     */
    public static final String KEY_REQUEST_FAIL_ERROR_CODE = "errCode";
    public static final String KEY_REQUEST_FAIL_ERROR_MSG = "errMsg";

    //setLoadingStatus
    public static final String KEY_LOADING_STATUS = "loadingStatus";
    //setLoadingMoreStatus
    public static final String KEY_LOADING_MORE_STATUS = "loadingMoreStatus";
    //setEmptyMessage
    public static final String KEY_EMPTY_MESSAGE = "emptyMessage";

    //sendEvent info: method + data
    public static final String KEY_SEND_EVENT_INFO_METHOD = "method";

    //setInputActionListener info: didSelectCallback
    public static final String KEY_DID_SELECT_CALLBACK = "didSelectCallback";

    //addResponder info: popViewInfo
    public static final String KEY_POP_VIEW_INFO = "popViewInfo";
    /**
     * Show and dismiss animations are two separate keys.
     */
    public static final String KEY_POP_VIEW_INFO_SHOW_ANIMATION_TYPE = "showAnimationType";
    public static final String KEY_POP_VIEW_INFO_DISMISS_ANIMATION_TYPE = "dismissAnimationType";
    public static final String KEY_POP_VIEW_INFO_TAP_MASK_CALLBACK = "tapMaskCallback";

    //simple message
    public static final String KEY_SIMPLE_MESSAGE_CONTENT = "content";
    /**
     * "title" and "data" in this group equal KEY_TITLE and KEY_DATA, so they name the same
     * entries.
     */
    public static final String KEY_SIMPLE_MESSAGE_TITLE = "title";
    public static final String KEY_SIMPLE_MESSAGE_STATUS_CODE = "statusCode";
    public static final String KEY_SIMPLE_MESSAGE_DATA = "data";
    /**
     * "flag" and "statusCode" appear only in this group.
     */
    public static final String KEY_SIMPLE_MESSAGE_FLAG = "flag";

    //screen shot
    public static final String KEY_IMAGE_BASE64 = "imageBase64";

    //slidebar gradient color
    public static final String KEY_SLIDE_BAR_GRADIENT_COLOR = "slideBarGradientColor";

    //scrollattach
    public static final String KEY_SCROLL_ATTACH_VIEW_INFO = "attachViewInfo";
    /**
     * This value ends in "Callback" with a lowercase b, while KEY_SCROLL_ATTACH_CALLBACK two lines
     * down holds "attachTriggeredCallBack" with a capital B.
     */
    public static final String KEY_SCROLL_ATTACH_STATUS_CHANGED_CALLBACK = "attachStatusChangedCallback";
    public static final String KEY_SCROLL_ATTACH_TRIGGERED = "triggered";
    public static final String KEY_SCROLL_ATTACH_CALLBACK = "attachTriggeredCallBack";
    /**
     * The value is "subViewWidth" with no attach prefix, and KEY_SCROLL_ATTACH_TRIGGERED is the
     * bare "triggered".
     */
    public static final String KEY_SCROLL_ATTACH_SUB_VIEW_WIDTH ="subViewWidth";
    public static final String KEY_SCROLL_ATTACH_TRIGGER_DISTANCE = "attachTriggerDistance";
    /**
     * The arrow keys carry no attach prefix in either name or value: "showArrow",
     * "arrowTintColor", "arrowPositionType", "arrowOffset".
     */
    public static final String KEY_SHOW_ARROW = "showArrow";
    public static final String KEY_ARROW_TINT_COLOR = "arrowTintColor";
    public static final String KEY_ARROW_POSITION_TYPE = "arrowPositionType";
    public static final String KEY_ARROW_OFFSET = "arrowOffset";

}

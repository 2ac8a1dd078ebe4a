/*
 * Resolves resource ids with fallbacks, reads raw resource values and attribute types, and parses
 * an XML emotion list into ImageInfo groups. The *OrDefault methods test a resource by loading it
 * and return the fallback id whenever loading throws. getResourceString feeds getLastSegment,
 * which parseEmotionList uses to take each group's format from the file extension of its icon
 * resource. A list may name a "parent" list, whose groups are parsed recursively and placed first.
 */
package com.sankuai.xm.imui.common.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.util.TypedValue;

import com.sankuai.xm.base.util.CollectionUtils2;
import com.sankuai.xm.im.utils.IMLog;
import com.sankuai.xm.imui.common.entity.ImageInfo;
import com.sankuai.xm.monitor.statistics.StatisticsReporter;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

public class ResourceUtils {

    public static int getDrawableOrDefault(Context context, int resId, int defaultResId) {
        try {
            // The drawable is loaded only to prove the id resolves, and the result is discarded.
            context.getResources().getDrawable(resId);
            return resId;
        } catch (Exception e) {
            return defaultResId;
        }
    }

    public static int getLayoutOrDefault(Context context, int resId, int defaultResId) {
        try {
            // An id of 0 goes straight to the default without a lookup, and the opened layout
            // parser is closed at once because only its existence matters.
            if (resId != 0) {
                context.getResources().getLayout(resId).close();
            } else {
                resId = defaultResId;
            }
            return resId;
        } catch (Exception e) {
            return defaultResId;
        }
    }

    public static int getXmlOrDefault(Context context, int resId, int defaultResId) {
        try {
            // Unlike the layout check, 0 is not special-cased here, so it reaches getXml, throws
            // and falls back.
            context.getResources().getXml(resId).close();
            return resId;
        } catch (Exception e) {
            return defaultResId;
        }
    }

    public static int valueOrDefault(int value, int defaultValue) {
        // Only negative values are replaced, so -1 gives the default while 0 is kept.
        return value >= 0 ? value : defaultValue;
    }

    public static String getResourceString(Context context, int id) {
        TypedValue tv = new TypedValue();
        try {
            // With resolveRefs true, references are followed to the final value. If the lookup
            // fails, the error is logged and tv.string stays null, so null is returned.
            context.getResources().getValue(id, tv, true);
        } catch (Exception ex) {
            ErrorReporter.logException(ex);
        }
        return tv.string == null ? null : tv.string.toString();
    }

    /**
     * 获取资源的文件名（扩展名）
     */
    public static String getLastSegment(Context context, int id) {
        String uri = ResourceUtils.getResourceString(context, id);
        if (uri != null) {
            int index = uri.lastIndexOf('.');
            // Requires a dot that is not the last character. For example, "res/drawable/a.png"
            // gives "png", while "a." or "a" gives null.
            if (index > -1 && index + 1 < uri.length()) {
                return uri.substring(index + 1);
            }
        }
        return null;
    }

    public static int getAttrType(TypedArray a, int index) {
        int type;
        // TypedArray.getType exists only from API 21. Older versions peek the raw value instead
        // and report a missing one as TYPE_NULL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            type = a.getType(index);
        } else {
            TypedValue value = a.peekValue(index);
            type = value == null ? TypedValue.TYPE_NULL : value.type;
        }
        return type;
    }

    public static boolean isColorType(TypedArray a, int index) {
        int type = getAttrType(a, index);
        // Both ends of the color type range are inclusive.
        return type >= TypedValue.TYPE_FIRST_COLOR_INT && type <= TypedValue.TYPE_LAST_COLOR_INT;
    }

    public static List<ImageInfo> parseEmotionList(Context context, int xmlResourceId) {
        // A zero id or null context yields null rather than an empty list.
        if (xmlResourceId == 0 || context == null) {
            return null;
        }
        List<ImageInfo> infoList = null;
        XmlResourceParser xmlParser = null;
        ImageInfo group = null;
        try {
            xmlParser = context.getResources().getXml(xmlResourceId);
            int evtType = xmlParser.getEventType();
            while (evtType != XmlPullParser.END_DOCUMENT) {
                String tag = xmlParser.getName();
                switch (evtType) {
                    case XmlPullParser.START_DOCUMENT:
                        IMLog.logDebug("ResourceUtils", "Start document");
                        break;
                    case XmlPullParser.START_TAG:
                        // Each "list" tag starts a fresh result, and inherited parent groups are
                        // added before this file's own groups.
                        if ("list".equalsIgnoreCase(tag)) {
                            infoList = new ArrayList<>();

                            int parentId = xmlParser.getAttributeResourceValue(null, "parent", 0);
                            if (parentId != 0) {
                                List<ImageInfo> parentInfoList = parseEmotionList(context, parentId);
                                if (!CollectionUtils2.isEmpty(parentInfoList)) {
                                    infoList.addAll(parentInfoList);
                                }
                            }
                        } else if ("emotion".equalsIgnoreCase(tag)) {
                            // An emotion before any list tag ends parsing and returns null.
                            if (infoList == null) {
                                return infoList;
                            }
                            group = new ImageInfo();
                            // The icon resource id, the integer "type" and the "show_name" flag
                            // are stored in these fields exactly as read.
                            group.selectedIndex = xmlParser.getAttributeResourceValue(null, "icon", 0);
                            group.count = xmlParser.getAttributeIntValue(null, "type", 0);
                            group.selected = xmlParser.getAttributeBooleanValue(null, "show_name", false);
                            group.name = xmlParser.getAttributeValue(null, "name");
                            // A name starting with "@" is treated as a string reference and
                            // resolved. If no resource id can be read, the literal text is kept.
                            if (group.name != null && group.name.startsWith("@")) {
                                int stringId = xmlParser.getAttributeResourceValue(null, "name", 0);
                                if (stringId != 0) {
                                    group.name = context.getString(stringId);
                                }
                            }
                            group.format = getLastSegment(context, group.selectedIndex);
                            infoList.add(group);
                        } else if ("item".equalsIgnoreCase(tag)) {
                            // An item outside an open group ends parsing and returns the groups
                            // collected so far.
                            if (group != null) {
                                ImageInfo.ImageItem item = new ImageInfo.ImageItem();
                                group.items.add(item);
                                item.icon = xmlParser.getAttributeResourceValue(null, "icon", -1);
                                // nextText consumes the item's text and leaves the parser on the
                                // item's own end tag, which next() then skips, so that tag never
                                // reaches the END_TAG case and does not clear the group.
                                item.text = xmlParser.nextText();
                            } else {
                                return infoList;
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // Any other end tag, such as an emotion's closing tag, closes the current
                        // group, so later items need a new emotion.
                        group = null;
                        break;
                }
                evtType = xmlParser.next();
            }
        } catch (Exception e) {
            // On a parse error, the error is reported and logged, and whatever groups were
            // collected before it are still returned.
            StatisticsReporter.reportDailyThrowable("imui", "ResourcesUtils::parserEmotion", e);
            ErrorReporter.logException(e);
        } finally {
            if (xmlParser != null) {
                // Runs on every exit, including the early returns inside the loop, so the parser
                // is always closed.
                xmlParser.close();
            }
        }
        return infoList;
    }
}

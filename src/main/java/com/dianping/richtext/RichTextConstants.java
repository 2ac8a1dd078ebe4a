/*
 * Defines the short keys that identify rich-text style attributes. It also builds a table from
 * most of those keys to full lowercase style names, and two tables from characters to
 * single-character iconfont glyph strings. Everything is static and filled once when the class
 * initializes: the key fields get their values first, then the static block copies those values
 * into styleNameMap and builds the two icon maps. Callers look up a short key to get its full
 * name, or a digit or letter to get its glyph.
 */
package com.dianping.richtext;

import java.util.HashMap;

public class RichTextConstants {

    /**
     * The key fields are public, static and not final; styleNameMap keeps the values they held at
     * class initialization, so reassigning a field later leaves the map unchanged.
     */
    public static String alignmentKey = "al"; // 对齐方式
    public static String verticalAlignmentKey = "va"; // 垂直对齐方式
    public static String lineSpacingKey = "ls"; // 行间距
    public static String richTextListKey = "rl"; // 富文本列表



    // 颜色
    public static String labelColorKey = "lc";

    // 渐变色
    public static String startColorKey = "sc"; //开始颜色
    public static String endColorKey = "ec"; // 结束颜色
    public static String gradientOrientationKey = "go"; //色彩渐变方向

    // 圆角 & 描边
    public static String cornerRadiusKey = "cr"; // 圆角
    public static String rectCornerKey = "rc"; // 矩形圆角
    public static String borderColorKey = "bc"; // 描边颜色
    public static String borderWidthKey = "bw"; // 描边宽度

    //段落
    public static String firstLineHeadIndentKey = "fhi"; // 段落首行缩进

    // padding
    public static String paddingKey = "pd"; // Padding
    public static String paddingTopKey = "pdt"; // Padding
    public static String paddingRightKey = "pdr"; // Padding
    public static String paddingBottomKey = "pdb"; // Padding
    public static String paddingLeftKey = "pdl"; // Padding

    // 文本相关

    public static String typeKey = "tp";
    /**
     * typeKey, declared just above, has no entry in styleNameMap, so looking up "tp" there returns
     * null.
     */
    public static String textKey = "te"; // 文字key
    public static String textStyleKey = "tst"; // Text全部样式key

    public static String kerningKey = "ke"; // 字符间距
    public static String backgroundColorKey = "bgc"; // 背景色
    public static String textColorKey = "tc"; // 文字色
    public static String strikethroughKey = "st"; // 删除线
    public static String underlineKey = "ul"; // 下划线
    public static String textSizeKey = "ts"; // 文字大小
    public static String fontNameKey = "fn"; // 字体
    

    /**
     * None of these six keys is put into styleNameMap, so looking them up there returns null.
     */
    public static String hKey = "h";
    public static String wKey = "w";
    public static String uKey = "u";
    public static String inKey = "in";
    public static String lkKey = "lk";
    public static String laKey = "la";

    /**
     * 文本style和属性
     * key是缩写的key，value是完整的样式名
     */

    public static HashMap<String, String> styleNameMap = new HashMap<>();


    /**
     * 数字和字母对应的iconfont
     */
    public static HashMap<String, String> digitIconMap;
    /**
     * Both icon maps stay null until the static block below assigns them, unlike styleNameMap,
     * which is created at its declaration.
     */
    public static HashMap<String, String> letterIconMap;

    static {
        // Each put uses a key field's current value, so two fields holding the same string would
        // keep only the later full name; the shown key strings are all distinct. Full names are
        // lowercase words run together, e.g. "fhi" maps to "firstlineheadindent".
        styleNameMap.put(alignmentKey, "alignment");
        styleNameMap.put(verticalAlignmentKey, "verticalalignment");
        styleNameMap.put(lineSpacingKey, "linespacing");
        styleNameMap.put(richTextListKey, "richtextlist");

        styleNameMap.put(labelColorKey, "labelcolor");
        styleNameMap.put(startColorKey, "startcolor");
        styleNameMap.put(endColorKey, "endcolor");
        styleNameMap.put(gradientOrientationKey, "gradientorientation");

        styleNameMap.put(cornerRadiusKey, "cornerradius");
        styleNameMap.put(rectCornerKey, "rectcorner");
        styleNameMap.put(borderColorKey, "bordercolor");
        styleNameMap.put(borderWidthKey, "borderwidth");

        styleNameMap.put(firstLineHeadIndentKey, "firstlineheadindent");

        // "pd" maps to the general "padding", while each of the four side keys maps to its own
        // name, e.g. "pdl" to "paddingleft".
        styleNameMap.put(paddingKey, "padding");
        styleNameMap.put(paddingTopKey, "paddingtop");
        styleNameMap.put(paddingRightKey, "paddingright");
        styleNameMap.put(paddingBottomKey, "paddingbottom");
        styleNameMap.put(paddingLeftKey, "paddingleft");

        styleNameMap.put(textKey, "text");
        styleNameMap.put(textStyleKey, "textstyle");
        styleNameMap.put(kerningKey, "kerning");
        styleNameMap.put(backgroundColorKey, "backgroundcolor");
        styleNameMap.put(textColorKey, "textcolor");
        styleNameMap.put(strikethroughKey, "strikethrough");
        styleNameMap.put(underlineKey, "underline");
        styleNameMap.put(textSizeKey, "textsize");
        styleNameMap.put(fontNameKey, "fontname");


        // Digit keys cover "0" to "9" plus "."; any other string, such as "-" or ",", is absent
        // and get returns null.
        digitIconMap = new HashMap<>();
        digitIconMap.put("0","\ue90e");
        digitIconMap.put("1","\ue90f");
        digitIconMap.put("2","\ue910");
        digitIconMap.put("3","\ue911");
        digitIconMap.put("4","\ue912");
        digitIconMap.put("5","\ue913");
        digitIconMap.put("6","\ue914");
        digitIconMap.put("7","\ue915");
        digitIconMap.put("8","\ue916");
        digitIconMap.put("9","\ue917");
        digitIconMap.put(".","\ue918");

        // Only uppercase "A" to "Z" are keys, so a lowercase "a" finds nothing unless the caller
        // uppercases it first.
        letterIconMap = new HashMap<>();
        letterIconMap.put("A","\ue938");
        letterIconMap.put("B","\ue939");
        letterIconMap.put("C","\ue93a");
        letterIconMap.put("D","\ue93b");
        letterIconMap.put("E","\ue93c");
        letterIconMap.put("F","\ue93d");
        letterIconMap.put("G","\ue93e");
        letterIconMap.put("H","\ue93f");
        letterIconMap.put("I","\ue940");
        letterIconMap.put("J","\ue941");
        letterIconMap.put("K","\ue942");
        letterIconMap.put("L","\ue943");
        letterIconMap.put("M","\ue944");
        letterIconMap.put("N","\ue945");
        letterIconMap.put("O","\ue92e");
        letterIconMap.put("P","\ue92f");
        letterIconMap.put("Q","\ue946");
        letterIconMap.put("R","\ue947");
        letterIconMap.put("S","\ue948");
        letterIconMap.put("T","\ue932");
        letterIconMap.put("U","\ue949");
        letterIconMap.put("V","\ue94a");
        letterIconMap.put("W","\ue94b");
        letterIconMap.put("X","\ue94c");
        letterIconMap.put("Y","\ue94d");
        letterIconMap.put("Z","\ue94e");
    }
}

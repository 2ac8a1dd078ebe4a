/*
 * Holds one text span's style values in public fields with no logic; code that builds or reads a
 * span sets and reads them directly.
 */
package com.dianping.richtext;

import android.graphics.drawable.GradientDrawable;
import android.text.SpannableStringBuilder;

/**
 * Holds the style values of a text span.
 */
public class SpanStyle {

    /**
     * Boxed fields start as null, while underline defaults to false.
     */
    public Float textSize;
    public Integer textColor;
    public Integer backgroundColor;
    public Integer borderColor;
    public Integer borderWidth;
    public Integer paddingLeft;
    public Float cornerRadius;
    public Integer startColor;
    public Integer endColor;
    public Double alpha;
    public GradientDrawable gradientDrawable;
    public SpannableStringBuilder spannableText;
    public boolean underline;
}

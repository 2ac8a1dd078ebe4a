package com.dianping.agentsdk.framework;

/**
 * The separator lines of a cell: top, middle and bottom line colors, left and right insets (px)
 * and which lines are drawn.
 */
public class SeparatorLineInfo {
    public enum LineType {
        AUTO, NONE, TOP, MIDDLE, BOTTOM, SINGLE
    }

    public int topLineColor = Integer.MAX_VALUE;
    public int middleLineColor = Integer.MAX_VALUE;
    public int bottomLineColor = Integer.MAX_VALUE;
    public int leftMargin = -1;
    public int rightMargin = -1;
    public LineType lineType = LineType.AUTO;

    public SeparatorLineInfo setLeftMargin(int leftMargin) {
        this.leftMargin = leftMargin;
        return this;
    }

    public SeparatorLineInfo setRightMargin(int rightMargin) {
        this.rightMargin = rightMargin;
        return this;
    }

    public SeparatorLineInfo setTopLineColor(int color) {
        this.topLineColor = color;
        return this;
    }

    public SeparatorLineInfo setMiddleLineColor(int color) {
        this.middleLineColor = color;
        return this;
    }

    public SeparatorLineInfo setBottomLineColor(int color) {
        this.bottomLineColor = color;
        return this;
    }

    public SeparatorLineInfo setLineType(LineType lineType) {
        this.lineType = lineType;
        return this;
    }
}

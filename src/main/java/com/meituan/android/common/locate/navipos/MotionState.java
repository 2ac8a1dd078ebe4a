/*
 * Lists the motion states the classifier assigns, each with a display label and an integer code
 * from -1 for UNKNOW to 5 for SLOW_UP.
 */
package com.meituan.android.common.locate.navipos;

public enum MotionState {
    UNKNOW("\u672a\u77e5", -1),
    STATIC("\u9759\u6b62", 0),
    LAUNCH("\u542f\u52a8", 1),
    NORMAL("\u6b63\u5e38\u884c\u9a76", 2),
    SLOW_STATIC("\u964d\u901f\u53bb\u9759\u6b62", 3),
    LOW_SPEED("\u4f4e\u901f\u884c\u9a76", 4),
    SLOW_UP("\u4f4e\u901f\u52a0\u901f", 5);
    
    /**
     * getCode and getLabel return these values unchanged.
     */
    private int code;
    private String label;

    MotionState(String label, int code) {
        this.label = label;
        this.code = code;
    }

    public String getLabel() {
        return this.label;
    }

    public int getCode() {
        return this.code;
    }
}

/*
 * A text view that shortens long text to maxRows lines ending in an ellipsis and can switch
 * between the short and the full text on tap. Both setStretchText variants post their work on a
 * Handler to run 100 ms later, once the text has a layout to measure, and then compare its line
 * count with maxRows. The four-argument variant also shows or hides a switch view, swaps its arrow
 * background on each tap and reports the new state to plotEvent; the two-argument variant does
 * none of this.
 */
package com.meituan.android.base.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * 文字超过给定的行数，折叠显示，显示效果给定。
 * 
 * 使用方法如下：
 * 
 * ellipsisTextView= (EllipsisTextView) findViewById(R.id.ellipsis);
 * ellipsisTextView.setStretchText(descText == null ? "" : descText, tvSwtichTag, -1, -1);
 * 或者
 * ellipsisTextView.setStretchText(descText == null ? "" : descText, true);
 * 
 */
public class EllipsisTextView extends TextView {

    /**
     * Display states kept in status: EXPAND means the full text is shown, CONSTACT means it is
     * collapsed.
     */
    private final int EXPAND = 1, CONSTACT = 2;
    private final int delayTime = 100;
    /**
     * Starts as EXPAND and becomes CONSTACT only after a delayed check finds more than maxRows
     * lines.
     */
    private int status = EXPAND; // 记录当前显示状态
    private int maxRows = 3;     // 设置显示行数
    private String ellipsis = "...";   // 设置默认省略号
    private ChangePlotEvent plotEvent; // 设置切换状态事件

    public EllipsisTextView(Context context) {
        super(context);
    }

    public EllipsisTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EllipsisTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 返回默认最大显示行数
     */
    public int getMaxRows() {
        return maxRows;
    }

    /**
     * 设置默认最大显示行数，默认3行
     */
    public void setMaxRows(final int maxRows) {
        // Zero or negative values are ignored, so the previous line count stays.
        if (maxRows > 0) {
            this.maxRows = maxRows;
        }
    }

    /**
     * 返回显示状态
     */
    public int getStatus() {
        return status;
    }

    /**
     * 只有文字scrollView <br>
     * 当文字超过给定的行数，折叠显示，显示效果给定，该方法无箭头
     * 
     * @param contentStr 文字内容
     * @param clickEnable 是否支持点击
     */
    public void setStretchText(final String contentStr, final boolean clickEnable) {
        // The Handler is created on the calling thread, so this method has to be called on a
        // thread with a Looper, normally the UI thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                // Any exception in the delayed step is caught and dropped, which leaves the text
                // as it was last set.
                try {
                    // This variant sets the text inside the delayed step; the four-argument
                    // variant sets it before posting.
                    setText(contentStr);
                   if (getLayout().getLineCount() > maxRows) {
                        // 默认设置超过显示行数就以省略号显示
                        status = CONSTACT;
                        setMaxLines(maxRows);
                        // The text is set again after the line limit, so the layout reflects
                        // maxRows before the end of the last visible line is read.
                        setText(contentStr);
                        final int lineEndIndex = getLayout().getLineEnd(maxRows - 1);
                        // Three characters are cut to make room for the three-character ellipsis:
                        // if line maxRows - 1 ends at index 120, the first 117 characters followed
                        // by "..." are shown.
                        setText(contentStr.subSequence(0, lineEndIndex - 3) + ellipsis);
                        // 如果设置的需要点击，则可以伸缩
                        if (clickEnable) {
                            setOnClickListener(new OnClickListener() {
                                public void onClick(View v) {
                                    // The tap toggles on line count. The collapsed text was cut to
                                    // fit within maxRows lines, so its count is not above maxRows
                                    // and a tap expands it; the full text goes over maxRows, so
                                    // the next tap collapses it.
                                    if (getLayout().getLineCount() > maxRows) {
                                        status = CONSTACT;
                                        setMaxLines(maxRows);
                                        setText(contentStr.subSequence(0, lineEndIndex - 3) + ellipsis);
                                    } else {
                                        status = EXPAND;
                                        // 100 lines is the limit used for the expanded state.
                                        setMaxLines(100);
                                        setText(contentStr);
                                    }
                                }
                            });
                        } 
                    } 
                } catch (Exception e) {
                }
            }
        }, delayTime);
    }

    /**
     * 当文字超过给定的行数，折叠显示，显示效果给定。
     * 伸缩按钮可设置不同的伸缩背景图片
     * 
     * @param contentStr 文字内容
     * @param tagSwitch 伸缩按钮父控件
     * @param arrowDownResId 折叠时的下箭头图片
     * @param arrowUpResId 展开时的上箭头图片
     */
    public void setStretchText(final String contentStr, final View tagSwitch, final int arrowDownResId,
            final int arrowUpResId) {
        setText(contentStr);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                try {
                    if (getLayout().getLineCount() > maxRows) {
                        // 默认设置超过显示行数就以省略号显示
                        status = CONSTACT;
                        setMaxLines(maxRows);
                        setText(contentStr);
                        final int lineEndIndex = getLayout().getLineEnd(maxRows - 1);
                        setText(contentStr.subSequence(0, lineEndIndex - 3) + ellipsis);
                        // The switch view appears only when there is text to collapse.
                        tagSwitch.setVisibility(View.VISIBLE);
                        tagSwitch.setBackgroundResource(arrowDownResId);
                        setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                if (getLayout().getLineCount() > maxRows) {
                                    status = CONSTACT;
                                    setMaxLines(maxRows);
                                    // lineEndIndex is measured once, on the first check, and
                                    // reused for every later collapse.
                                    setText(contentStr.subSequence(0, lineEndIndex - 3) + ellipsis);
                                    // 切换按钮背景图
                                    tagSwitch.setBackgroundResource(arrowDownResId);
                                } else {
                                    status = EXPAND;
                                    setMaxLines(100);
                                    setText(contentStr);
                                    // 切换按钮背景图
                                    tagSwitch.setBackgroundResource(arrowUpResId);
                                }
                                if (null != plotEvent) {
                                    // Passes true after expanding and false after collapsing.
                                    plotEvent.onChanged(status == EXPAND);
                                }
                            }
                        });
                    } else {
                        // For short text, removes any tap toggle left over from earlier text and
                        // hides the switch view.
                        setOnClickListener(null);
                        tagSwitch.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                }
            }
        }, delayTime);
    }

    /**
     * 设置切换状态的监听事件
     */
    public void setPlotEvent(ChangePlotEvent plotEvent) {
        this.plotEvent = plotEvent;
    }

    /**
     * 创建监听方法
     */
    public interface ChangePlotEvent {
        void onChanged(boolean updated);
    }
}

/**
 * 布局文件示例如下
 * 
 * <?xml version="1.0" encoding="utf-8"?>
 * <LinearLayout xmlns:android="http://schemas.android.com/apk/res/android"
 * xmlns:tools="http://schemas.android.com/tools" android:layout_width="match_parent" android:layout_height="wrap_content"
 * android:orientation="vertical" > //包裹textview的复合布局按钮
 * <LinearLayout android:layout_width="fill_parent" android:layout_height="wrap_content" android:orientation="horizontal" >
 * < com.meituan.android.base.ui.widget.EllipsisTextView android:id="@+id/ellipsis" android:layout_gravity="left" android:layout_width="fill_parent" android:layout_height="wrap_content" android:textAppearance="@style/textStyle" />
 * <FrameLayout android:id="@+id/switch_tag_fl" android:layout_width="21dp" android:layout_height="21dp"
 * android:layout_gravity="right" > // 按钮的父控件
 * <ImageView android:id="@+id/switch_tag" android:layout_width="21dp" android:layout_height="21dp" android:layout_gravity="center"
 * // 父控件采用FrameLayout可保证按钮在父控件中居中 android:src="@drawable/ic_launcher" // 按钮的icon android:visibility="gone" // 默认不显示按钮
 * /> </FrameLayout> </LinearLayout> ...
 * </LinearLayout>
 * 
 */

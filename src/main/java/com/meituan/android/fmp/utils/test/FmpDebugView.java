/*
 * Floating, draggable debug text panel that shows live FMP figures. Each setter stores its values
 * in package-visible fields and calls updateText, which rebuilds the whole text from every field.
 * Setters can therefore arrive in any order, and values not yet set show their initial -1 or "--".
 * A bold title heads the text, and when an unsupported view is reported a red warning line follows
 * the title. The constructor attaches an inner touch listener that moves the view by the finger's
 * movement.
 */
package com.meituan.android.fmp.utils.test;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatTextView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

/**
 * 用于调试FMP的全局变量
 */
public class FmpDebugView extends AppCompatTextView {

    /**
     * The -1 and "--" starting values mark data not yet received, and they appear as written in
     * the panel.
     */
    String timeline = "--";
    float fmpTime = -1f;
    String fmpStage = "--";
    float fillRateFmp = -1f;
    float interactionFmp = -1f;
    float fillRateNodeCount = -1;
    float interactionNodeCount = -1;
    int horizontalFillRate = -1;
    int verticalFillRate = -1;
    /**
     * An empty value means no unsupported view; any non-empty value adds the red warning line.
     */
    String unsupportedView = "";

    public FmpDebugView(Context context) {
        super(context);
        setupView();
    }

    public void setUnsupportView(String unsupportView) {
        this.unsupportedView = unsupportView;
        updateText();
    }

    public void setFillRates(int horizontalRate, int verticalRate) {
        this.horizontalFillRate = horizontalRate;
        this.verticalFillRate = verticalRate;
        updateText();
    }

    public void setFillRateFmp(float fillRateFmp, float fillRateNodeCount) {
        this.fillRateFmp = fillRateFmp;
        this.fillRateNodeCount = fillRateNodeCount;
        updateText();
    }

    public void setInteractionFmp(float interactionFmp, float interactionNodeCount) {
        this.interactionFmp = interactionFmp;
        this.interactionNodeCount = interactionNodeCount;
        updateText();
    }

    public void setFmpResult(String fmpStage, float fmpTime) {
        this.fmpStage = fmpStage;
        this.fmpTime = fmpTime;
        updateText();
    }

    public void setRealTimeText(String realTimeText) {
        this.timeline = realTimeText;
        updateText();
    }

    private void updateText() {
        // %.0f rounds the float timings and node counts to whole numbers. %d takes the int fill
        // rates, so -1 shows until setFillRates runs.
        String text = String.format("Timeline:%s\n首屏时间(FMP):%.0f\n达成FMP的阶段:%s\n横向填充率:%d\n纵向填充率:%d\n填充率达成的FMP(有效节点数):%.0f(%.0f)\n交互达成的FMP(有效节点数):%.0f(%.0f)", timeline, fmpTime, fmpStage, horizontalFillRate, verticalFillRate, fillRateFmp, fillRateNodeCount, interactionFmp, interactionNodeCount);
        int highlightStart = 0;
        String unsupportedViewTip = "";
        if (!TextUtils.isEmpty(unsupportedView)) {
            unsupportedViewTip = String.format("检测到不支持组件：%s 中断了秒开度量（背景已标红）\n", unsupportedView);
            // highlightStart becomes the warning's length, so the red span covers exactly that
            // prefix; with no warning it stays 0 and the red span is empty.
            highlightStart += unsupportedViewTip.length();
            text = unsupportedViewTip + text;
        }
        String debugTitle = "Native秒开DEBUG面板" + "\n\n";
        int blackStart = 0;
        int blackEnd = debugTitle.length();
        int redStart = blackEnd;
        // The spans are offset by the title length because the title is prepended after the
        // warning. For example, the 17-character title and a 30-character warning give bold over 0
        // to 17 and red over 17 to 47.
        int redEnd = blackEnd + highlightStart;
        text = debugTitle + text;
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        StyleSpan span = new StyleSpan(android.graphics.Typeface.BOLD);
        builder.setSpan(span, blackStart, blackEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#FF0000"));
        builder.setSpan(colorSpan, redStart, redEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(builder);
    }

    private void setupView() {
        setText("");
        setBackgroundColor(Color.BLACK);
        setTextColor(Color.WHITE);
        int padding = 20;
        setPadding(padding, padding, padding, padding);
        setTextSize(12);
        setGravity(Gravity.CENTER_VERTICAL);
        // Max width and the X and Y position are raw pixels while the text size is in sp, so the
        // panel's on-screen width and start position vary with screen density.
        setMaxWidth(540);
        setX(40);
        setY(80);

        DragTouchListener touchListener = new DragTouchListener();
        setOnTouchListener(touchListener);
    }

    class DragTouchListener implements OnTouchListener {
        /**
         * These hold the last raw screen coordinates seen; each move applies the change since the
         * previous event, not since ACTION_DOWN.
         */
        float dX, dY;
        boolean dragged;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    dragged = true;
                    dX = event.getRawX();
                    dY = event.getRawY();
                    break;
                case MotionEvent.ACTION_UP:
                    dragged = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    moveView(event);
                    break;
            }
            // Returning true consumes every event, which keeps MOVE and UP coming after DOWN. It
            // also means the text view's own touch handling never runs.
            return true;
        }

        private void moveView(MotionEvent event) {
            dragged = true;
            // Raw coordinates are used because the view itself moves, so view-relative coordinates
            // would shift under the finger. For example, a last x of 100 and a current x of 112
            // move the panel right by 12.
            final float x = event.getRawX();
            final float y = event.getRawY();
            final float xDiff = x - dX;
            final float yDiff = y - dY;
            // set it where it should be
            FmpDebugView.this.setX(xDiff + FmpDebugView.this.getX());
            FmpDebugView.this.setY(yDiff + FmpDebugView.this.getY());
            dX = x;
            dY = y;
        }
    }
}

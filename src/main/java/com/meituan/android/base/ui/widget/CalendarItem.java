/*
 * One day cell of a calendar grid, drawn by hand: a filled rectangle whose colour depends on
 * selection, a grey one-pixel border, then the day text. setData must run before the first draw,
 * since drawing reads the stored date. Today's cell shows a "today" string with the month and day
 * beneath it; the first day of a month other than today's shows the month number below the day.
 * Days outside the active month get transparent text. On active cells that are not today, a press
 * fades the cell in, a vertical drag past a threshold cancels the tap, and release selects the
 * cell and notifies the listener; Enter and d-pad centre also notify.
 */
package com.meituan.android.base.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;

import com.meituan.android.base.ui.R;
import com.meituan.android.time.TimeProvider;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class CalendarItem extends View {

    /**
     * Vertical drift in pixels after ACTION_DOWN beyond which the gesture stops counting as a tap.
     */
    private static final int ACTION_MOVE_OFFSET = 120;

    private static final int ANIM_ALPHA_DURATION = 100;

    /**
     * Set once, in the static initializer when the class loads, from TimeProvider, and used to
     * hide the month label in today's month.
     */
    private static final Calendar sTodayCalendar = Calendar.getInstance(Locale.getDefault());

    private RectF rect;

    private Paint viewPaint;
    private Paint textPaint;
    private Paint paintTips;

    private OnItemClickListener onItemClickListener = null;

    private Calendar currentCalendar;

    // this date will be a highlight
    private boolean isSelected = false;

    /**
     * Outside the active month the text is drawn transparent and touches are ignored.
     */
    private boolean isActiveMonth = false;
    private boolean isToday = false;
    // use this flag to see if user want to click this View
    private boolean isActionDown = true;
    // y position of the last ACTION_DOWN
    private float downPositionY = 0;

    static {
        sTodayCalendar.setTimeInMillis(TimeProvider.currentTimeMillis());
    }

    public CalendarItem(Context context, int width, int height) {
        super(context);
        this.viewPaint = new Paint();
        this.textPaint = new Paint();
        this.paintTips = new Paint();
        this.rect = new RectF();
        this.setFocusable(true);
        this.setLayoutParams(new LinearLayout.LayoutParams(width, height));

    }

    /**
     * @param item the view to show alpha animation
     */
    public static void startAlphaAnimIn(View item) {
        // Fades from half to full opacity over ANIM_ALPHA_DURATION milliseconds.
        AlphaAnimation alphaAnim = new AlphaAnimation(0.5f, 1.0f);
        alphaAnim.setDuration(ANIM_ALPHA_DURATION);
        alphaAnim.startNow();
        item.startAnimation(alphaAnim);
    }

    /**
     * get this date information
     *
     * @return date information
     */
    public Calendar getDate() {
        // Returns a clone so callers cannot change the cell's stored date.
        return (Calendar) this.currentCalendar.clone();
    }

    /**
     * set this View data
     *
     * @param date          the date of this day
     * @param isToday       this day isToday
     * @param isActiveMonth this month isActiveMonth
     */
    public void setData(final Calendar date, Boolean isToday, Boolean isActiveMonth) {
        // Cloned so later changes to the caller's Calendar do not alter this cell.
        this.currentCalendar = (Calendar) date.clone();
        this.isActiveMonth = isActiveMonth;
        this.isToday = isToday;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Rect is reset on each draw so it follows the current view size.
        rect.set(0, 0, getWidth(), getHeight());
        drawDayView(canvas);
        drawDayNumber(canvas);
    }

    private void drawDayView(Canvas canvas) {
        // draw background
        viewPaint.setStyle(Paint.Style.FILL);
        viewPaint.setAntiAlias(true);
        if (this.isSelected) {
            viewPaint.setColor(this.getResources().getColor(
                    R.color.tour_green));
        } else {
            viewPaint.setColor(this.getResources().getColor(R.color.white));
        }
        // The same rect is filled first and then stroked, giving the border on top of the
        // background.
        canvas.drawRect(rect, viewPaint);
        viewPaint.setStyle(Paint.Style.STROKE);
        viewPaint.setStrokeWidth(1);
        viewPaint.setColor(Color.parseColor("#d9d9d9"));
        canvas.drawRect(rect, viewPaint);
    }

    public void drawDayNumber(Canvas canvas) {
        textPaint.setTypeface(null);
        textPaint.setAntiAlias(true);
        textPaint.setShader(null);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 17, this.getResources().getDisplayMetrics()));
        textPaint.setColor(this.getResources().getColor(R.color.black1));
        textPaint.setStrokeWidth(0);
        paintTips.setColor(this.getResources().getColor(R.color.black3));
        // Transparent paint keeps the cell's layout but hides the text of days outside the active
        // month.
        if (!isActiveMonth) {
            textPaint.setColor(this.getResources().getColor(R.color.transparent));
            paintTips.setColor(this.getResources().getColor(R.color.transparent));
        }

        paintTips.setTextSize(this.getResources().getDimension(R.dimen.text_size_h10));

        Paint.FontMetricsInt fmInt = textPaint.getFontMetricsInt();
        Paint.FontMetricsInt fmIntsmall = paintTips.getFontMetricsInt();
        // Baseline that centres the text box vertically, since top is negative; with height 100,
        // top -20 and bottom 5 it gives (100-5-20)/2+20 = 57.5, so the text spans 37.5 to 62.5
        // around 50.
        float tempY = rect.top + ((rect.bottom - rect.top) - fmInt.bottom + fmInt.top) / 2 - fmInt.top;
        textPaint.setTextAlign(Paint.Align.CENTER);
        paintTips.setTextAlign(Paint.Align.CENTER);
        // White text for a selected cell applies only inside the active month, so hidden days stay
        // transparent.
        if (isSelected && isActiveMonth) {
            textPaint.setColor(this.getResources().getColor(R.color.white));
            paintTips.setColor(this.getResources().getColor(R.color.white));
        }

        // The "today" string is raised 8 pixels and the date sits 5 pixels above the small paint's
        // lowest reach.
        if (this.isToday) {
            SimpleDateFormat tempsdf = new SimpleDateFormat("MM月dd日", Locale.CHINA);
            canvas.drawText(this.getResources()
                    .getString(R.string.today), rect.centerX(), tempY - 8, textPaint);
            canvas.drawText(tempsdf.format(this.currentCalendar.getTime()),
                    rect.centerX(), rect.bottom - fmIntsmall.bottom - 5, paintTips);
        } else {
            canvas.drawText(
                    Integer.toString(this.currentCalendar.get(Calendar.DAY_OF_MONTH)),
                    rect.centerX(), tempY, textPaint);
            if (this.currentCalendar.get(Calendar.DAY_OF_MONTH) == 1) {
                // The month label is drawn only when CalendarView.areEqualMonth reports that this
                // date's month differs from the stored today.
                if (!CalendarView.areEqualMonth(this.currentCalendar, sTodayCalendar)) {

                    // Calendar.MONTH counts from zero, so January (0) is shown as "1月".
                    int month = this.currentCalendar.get(Calendar.MONTH) + 1;
                    canvas.drawText(month + "月",
                            rect.centerX(), rect.bottom - fmIntsmall.bottom, paintTips);

                }

            }
        }
    }

    @Override
    public void setSelected(boolean selected) {
        // Redraws only when the state really changes.
        if (this.isSelected != selected) {
            this.isSelected = selected;
            invalidate();
        }
    }

    /**
     * Does not invalidate, so the change shows on the next redraw.
     */
    public void setActiveMonth(boolean isActiveMonth) {
        this.isActiveMonth = isActiveMonth;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void doItemClick() {
        if (this.onItemClickListener != null) {
            this.onItemClickListener.OnClick(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Today and inactive days get no handling, but the event is still consumed by returning
        // true.
        if (this.isActiveMonth && !this.isToday) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                this.isActionDown = true;
                invalidate();
                CalendarItem.startAlphaAnimIn(this);
                // recode down position
                downPositionY = event.getY();
            }
            // For example, a press at y=50 dragged to y=200 moves 150, past 120, so release will
            // not select.
            if (event.getAction() == MotionEvent.ACTION_MOVE && Math
                    .abs(event.getY() - downPositionY) > ACTION_MOVE_OFFSET) {
                this.isActionDown = false;
            }
            if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                this.isActionDown = false;
                invalidate();
            }

            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (isActionDown) {
                    // The flag is set directly instead of through setSelected, and the invalidate
                    // below redraws; the listener is notified first.
                    this.isSelected = true;
                    doItemClick();
                }
                invalidate();
            }
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The superclass result is returned, and the click fires in addition to it.
        boolean flag = super.onKeyDown(keyCode, event);
        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                doItemClick();
                break;

        }
        return flag;
    }

    public interface OnItemClickListener {
        void OnClick(CalendarItem item);
    }

}

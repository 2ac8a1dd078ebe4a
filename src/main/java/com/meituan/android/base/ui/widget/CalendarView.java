/*
 * Builds a month calendar as a vertical stack: a month bar with previous and next buttons, a row
 * of seven weekday headers, and five or six rows of seven day cells. initialize runs three steps
 * in order: the screen width sets the cell size, initCalendarData finds the active month and a
 * grid start on the Sunday before it from the current time plus monthOffset, and initView rebuilds
 * every child view before updateCalendar writes a date into each cell. The navigation buttons
 * change monthOffset and run initialize again. Tapping a cell moves the selection, copies its date
 * into calSelected and reports it to the optional listener.
 */
package com.meituan.android.base.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meituan.android.base.ui.R;
import com.meituan.android.time.TimeProvider;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class CalendarView extends LinearLayout {

    // 单个item的宽度和高度
    private static int CALENDAR_ITEM_SIDE_LENGTH;

    // 日历控件的总宽度
    private static int CALENDAR_VIEW_WIDTH;

    // 当前传入的偏移量
    private int monthOffset = 0;

    public CalendarView(Context context) {
        super(context);
        initialize(0);
    }

    public CalendarView(Context context, int month_offset) {
        super(context);
        // Stored before initialize so the navigation buttons step from this offset rather than
        // from the current month.
        monthOffset = month_offset;
        initialize(month_offset);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(0);
    }

    private void initLengthOfSide() {
        // The context must be an Activity, because its window manager supplies the display width;
        // the view is then set to that width with wrap_content height (-2).
        WindowManager mWindowManager = ((Activity)getContext()).getWindowManager();
        CALENDAR_VIEW_WIDTH = mWindowManager.getDefaultDisplay().getWidth();
        setLayoutParams(new LinearLayout.LayoutParams(CALENDAR_VIEW_WIDTH, -2));
        // Adding one means seven cells cover at least the full width: at 1080 px, 1080 / 7 = 154,
        // so cells are 155 px and a row is 1085 px. Both sizes are static, so they are shared by
        // every instance and rewritten on each initialize.
        CALENDAR_ITEM_SIDE_LENGTH = CALENDAR_VIEW_WIDTH / 7 + 1;
    }

    private void initialize(int month_offset) {
        // Order matters: rows need the cell size, and initView reads calEndDate, which
        // initCalendarData sets.
        initLengthOfSide();
        initCalendarData(month_offset);
        initView();
    }

    // 日历item的集合
    protected ArrayList<CalendarItem> calendarItems = new ArrayList<CalendarItem>();

    // 日历控件的容器
    protected LinearLayout calendarViewContent;

    /**
     * The 1st of the displayed month at midnight; it gives the month bar title and decides which
     * cells belong to the month.
     */
    protected Calendar activeCalendar;

    // 被点击的日期item
    protected CalendarItem selectedCalendarItem;

    /**
     * 初始化日历控件中的View部分
     */
    void initView() {

        // Cells are created again on every rebuild, and updateCalendar assigns dates by list
        // index, so old cells left in the list would shift every date.
        calendarItems.clear();

        // 生成容器
        calendarViewContent = createLayout(LinearLayout.VERTICAL);

        // 生成第一个子控件月份栏
        calendarViewContent.addView(generateCalendarMonthBar());
        // 生成第二个子控件日期栏
        calendarViewContent.addView(generateCalendarHeader());
        // 第三个以后的子控件是日期item栏
        for (int i = 0; i < (calEndDate.get(Calendar.DATE) < 7 ? 6 : 5); i++) {
            // Six rows are built only when the 42-day span ends before the 7th. Example: a 31-day
            // month starting on a Saturday has its start 6 days earlier and its end on the 5th of
            // the next month, so a sixth row is needed to reach its last day. When the end falls
            // on the 7th or later, five rows (35 days) already reach the month's last day.
            calendarViewContent.addView(generateCalendarRow());
        }
        // Clears the previous content so that a rebuild after navigation replaces the calendar
        // instead of adding a second one.
        removeAllViews();
        addView(calendarViewContent);
        updateCalendar();
    }

    /**
     * 生成一个LinearLayout容器
     */
    protected LinearLayout createLayout(int orientation) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        layout.setOrientation(orientation);
        return layout;
    }

    /**
     * 生成一个日历行
     */
    protected View generateCalendarRow() {
        LinearLayout layout = createLayout(LinearLayout.HORIZONTAL);
        // Each cell is also appended to calendarItems, so the list runs row by row from Sunday to
        // Saturday, matching the day-by-day walk in updateCalendar.
        for (int i = 0; i < 7; i++) {
            CalendarItem calendarItem = new CalendarItem(getContext(), CALENDAR_ITEM_SIDE_LENGTH, CALENDAR_ITEM_SIDE_LENGTH);
            calendarItem.setOnItemClickListener(onItemClickListener);
            calendarItems.add(calendarItem);
            layout.addView(calendarItem);
        }
        return layout;
    }

    /**
     * 生成日历的日期栏
     */
    protected View generateCalendarHeader() {
        LinearLayout headerLayout = createLayout(LinearLayout.HORIZONTAL);
        for (int i = 0; i < 7; i++) {
            // The index i (0 to 6) picks the weekday name, and the header height is 30 dp
            // converted to pixels.
            CalendarWeekItem calendarWeekRow = new CalendarWeekItem(getContext(), CALENDAR_ITEM_SIDE_LENGTH,
                    (int)TypedValue
                    .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics()), i);
            headerLayout.addView(calendarWeekRow);
        }
        return headerLayout;
    }

    /**
     * 生成日历的月份栏，可左右移动
     */
    protected View generateCalendarMonthBar() {

        LayoutInflater mInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mCalendarMonthBar = mInflater.inflate(R.layout.view_calendar_month_bar, null);
        mCalendarMonthBar.setLayoutParams(new RelativeLayout.LayoutParams(
                CALENDAR_ITEM_SIDE_LENGTH * 7, CALENDAR_ITEM_SIDE_LENGTH * 2 / 3));

        TextView mCalendarMonthBarDate = (TextView) mCalendarMonthBar.findViewById(R.id.calendar_date);
        // Calendar.MONTH counts from zero, so one is added for display.
        mCalendarMonthBarDate.setText(String.format(getResources()
                .getString(R.string.calendar_month_format), activeCalendar.get(Calendar.YEAR), activeCalendar
                .get(Calendar.MONTH) + 1));

        mCalendarMonthBar.findViewById(R.id.calendar_navigate_to_last_month)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Rebuilds all data and views for the previous month; the prefix decrement
                        // updates the field before it is passed.
                        initialize(--monthOffset);
                    }

                });
        mCalendarMonthBar.findViewById(R.id.calendar_navigate_to_next_month)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        initialize(++monthOffset);
                    }

                });
        return mCalendarMonthBar;
    }

    // 日历控件开始日期（以周日为第一天的日历带时分秒的数据）
    protected Calendar calStartDate = Calendar.getInstance();

    // 日历控件结束日期从（开始日期起的42天）
    protected Calendar calEndDate = Calendar.getInstance();

    // 用户选中的日历（含时分秒）
    protected Calendar calSelected = Calendar.getInstance();

    // 系统当前时间（含时分秒）
    protected Calendar calToday = Calendar.getInstance();

    //初始化日历数据
    void initCalendarData(int month_offset) {

        // Today is read again on every initialize, so the today mark follows the clock when the
        // user navigates.
        calToday.setTimeInMillis(TimeProvider.currentTimeMillis());
        calToday.setFirstDayOfWeek(Calendar.SUNDAY);

        // 显示日历时间的开始日期（以周日为第一天的日历）
        calStartDate.setTimeInMillis(TimeProvider.currentTimeMillis());
        calStartDate.setFirstDayOfWeek(Calendar.SUNDAY);
        calStartDate.add(Calendar.MONTH, month_offset);
        calStartDate.set(calStartDate.get(Calendar.YEAR), calStartDate.get(Calendar.MONTH), 1, 0, 0, 0);

        // 当前显示时间的月与天
        activeCalendar = (Calendar) calStartDate.clone();
        // Steps back to the Sunday on or before the 1st: DAY_OF_WEEK is 1 for Sunday, so a 1st
        // falling on Wednesday (4) moves back 3 days and a 1st on Sunday stays where it is.
        calStartDate.add(Calendar.DAY_OF_WEEK, -(calStartDate.get(Calendar.DAY_OF_WEEK) - 1));

        // 显示日历时间的结束日期（开始日期起的42天）
        calEndDate = (Calendar) calStartDate.clone();
        // Sets the end 41 days after the start, which is the last of 6 × 7 = 42 cells.
        calEndDate.add(Calendar.DATE, 6 * 7 - 1);
    }

    /**
     * 点击日历日期item的监听器
     */
    private CalendarItem.OnItemClickListener onItemClickListener = new CalendarItem.OnItemClickListener() {
        @Override
        public void OnClick(CalendarItem calendarItem) {
            // 更新选中的日期信息
            calSelected.setTimeInMillis(calendarItem.getDate().getTimeInMillis());
            // 设置选中状态
            if (selectedCalendarItem != null) {
                selectedCalendarItem.setSelected(false);
            }
            calendarItem.setSelected(true);
            // 记录当前选中的item
            selectedCalendarItem = calendarItem;
            // 回调监听器
            if (onDateSelectedChangeListener != null) {
                // The listener receives the shared calSelected object, the same instance that
                // getCalSelected returns, and not a copy.
                onDateSelectedChangeListener.onDateSelectedChange(calSelected);
            }
            updateCalendar();
        }
    };

    /**
     * 根据当前存储的日期信息更新日历控件内容
     */
    public void updateCalendar() {
        // A separate Calendar advances one day per cell, which leaves calStartDate unchanged for
        // later refreshes.
        Calendar diaplayDate = Calendar.getInstance();
        diaplayDate.setTimeInMillis(calStartDate.getTimeInMillis());
        for (int i = 0; i < calendarItems.size(); i++) {
            calendarItems.get(i).setData(diaplayDate, areEqualDays(diaplayDate, calToday),
                    areEqualMonth(diaplayDate, activeCalendar));
            diaplayDate.add(Calendar.DATE, 1);
        }
        calendarViewContent.invalidate();
    }

    /**
     * 比较calendar1与calendar2日期是否相同，对比范围到日
     */
    public static boolean areEqualDays(Calendar calendar1, Calendar calendar2) {
        // Compares the formatted day, month and year, so the time of day is ignored; both dates
        // are formatted in the same default time zone.
        String[] formats = {"dd-MM-yyyy"};
        SimpleDateFormat dateFormat = new SimpleDateFormat(formats[0]);
        return dateFormat.format(calendar1.getTime()).equals(dateFormat.format(calendar2.getTime()));
    }

    /**
     * 比较calendar1与calendar2日期是否相同，对比范围到月
     */
    public static boolean areEqualMonth(Calendar calendar1, Calendar calendar2) {
        String[] formats = {"MM-yyyy"};
        SimpleDateFormat dateFormat = new SimpleDateFormat(formats[0]);
        return dateFormat.format(calendar1.getTime()).equals(dateFormat.format(calendar2.getTime()));
    }

    /**
     * Returns the field itself, which each cell click overwrites in place.
     */
    public Calendar getCalSelected() {
        return calSelected;
    }

    private CalendarView.OnDateSelectedChangeListener onDateSelectedChangeListener;

    public void setOnDateSelectedChangeListener(CalendarView.OnDateSelectedChangeListener onDateSelectedChangeListener) {
        this.onDateSelectedChangeListener = onDateSelectedChangeListener;
    }

    public interface OnDateSelectedChangeListener {
        public void onDateSelectedChange(Calendar calendar);
    }
}

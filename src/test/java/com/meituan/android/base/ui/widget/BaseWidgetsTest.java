/*
 * Drives three widgets under Robolectric with a real Activity: a CalendarView whose title the test
 * expects to show next month, a CircleAnimateDrawable that wraps each state's layer, and a
 * SwipeListView in left-swipe mode. Each test builds its widget directly and feeds it synthetic
 * MotionEvents or drawable states. It then checks what a user would see: the title text, the
 * reported date, layer alpha or row translation. Before any translation is read, the main looper's
 * shadow is idled so posted work and animations have finished.
 */
package com.meituan.android.base.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.meituan.android.base.ui.R;
import com.meituan.android.base.ui.widget.swipelistview.SwipeListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/** The month calendar, the circle state drawable and the swipe list. */
@RunWith(RobolectricTestRunner.class)
public class BaseWidgetsTest {
    /**
     * One Activity that is already set up, created per test instance because JUnit makes a fresh
     * instance for each test. It serves as the Context for every widget and as the host whose
     * content view the swipe list becomes.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void calendarShowsTheMonthAndReportsATappedDay() {
        // The expected title is one month ahead, so the day lookup below matches against next
        // rather than the current month.
        CalendarView calendar = new CalendarView(activity, 1);
        final Calendar[] picked = new Calendar[1];
        calendar.setOnDateSelectedChangeListener(new CalendarView.OnDateSelectedChangeListener() {
            @Override
            public void onDateSelectedChange(Calendar date) {
                picked[0] = date;
            }
        });
        // Calendar.add rolls the year over, so in December next points at January of the following
        // year; reading YEAR from next keeps the title check right in that case.
        Calendar next = Calendar.getInstance();
        next.add(Calendar.MONTH, 1);
        TextView title = (TextView) calendar.findViewById(R.id.calendar_date);
        // Expected format is the year, the year character, the 1-based month and the month
        // character; Calendar.MONTH is 0-based, so MONTH 2 shows as 3.
        assertEquals(next.get(Calendar.YEAR) + "年" + (next.get(Calendar.MONTH) + 1) + "月", title.getText().toString());

        CalendarItem fifteenth = null;
        // The item is matched on month as well as day, so a 15th belonging to another month is not
        // picked if the grid shows one; if several matched, the last would win.
        for (CalendarItem item : calendar.calendarItems) {
            if (item.getDate().get(Calendar.MONTH) == next.get(Calendar.MONTH) && item.getDate().get(Calendar.DATE) == 15) {
                fifteenth = item;
            }
        }
        // A DOWN then an UP at the same local point, both with one timestamp, is sent straight to
        // the item's own onTouchEvent and bypasses the parent's dispatch, so it acts as a tap on
        // that day.
        long now = SystemClock.uptimeMillis();
        fifteenth.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        fifteenth.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(15, picked[0].get(Calendar.DATE));
        // assertSame shows the listener receives the very Calendar object the view keeps as its
        // selection, not an equal copy.
        assertSame(calendar.getCalSelected(), picked[0]);

        // Going back one month from next should land on the current month; the regex drops
        // everything up to the year character, so only the month part is compared and the check
        // also holds across a year boundary.
        calendar.findViewById(R.id.calendar_navigate_to_last_month).performClick();
        title = (TextView) calendar.findViewById(R.id.calendar_date);
        assertEquals((Calendar.getInstance().get(Calendar.MONTH) + 1) + "月", title.getText().toString().replaceAll(".*年", ""));
        // Drawing onto a 700x700 bitmap only shows that rendering after navigation runs without
        // throwing; no pixels are checked.
        calendar.draw(new Canvas(Bitmap.createBitmap(700, 700, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void stateDrawableKeepsItsLayersOpaqueAndRemembersThePreviousOne() {
        CircleAnimateDrawable drawable = new CircleAnimateDrawable();
        ColorDrawable pressed = new ColorDrawable(0xFF00AA00);
        ColorDrawable normal = new ColorDrawable(0xFFFFFFFF);
        // The empty state set matches any state, so it is added after the pressed entry to serve
        // as the fallback.
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        drawable.addState(new int[0], normal);
        // Bounds are set before any state change, and the wrapped layer is later expected to carry
        // the same 40-pixel width.
        drawable.setBounds(0, 0, 40, 40);
        drawable.setState(new int[0]);
        // before is the layer chosen for the empty state; after the switch to pressed it must be
        // reported as the last drawable and no longer be current.
        Object before = drawable.getCurrent();
        drawable.setState(new int[]{android.R.attr.state_pressed});
        assertSame(before, drawable.getLastDrawable());
        assertNotSame(before, drawable.getCurrent());

        // The current layer is a wrapper around the added ColorDrawable, not the ColorDrawable
        // itself.
        AlphaIgnoreWrapDrawable layer = (AlphaIgnoreWrapDrawable) drawable.getCurrent();
        assertSame(pressed, layer.getWrappedDrawable());
        assertEquals(40, pressed.getBounds().width());
        // With alpha ignored, which the test expects by default, setAlpha(100) is stored on the
        // wrapper and reported back while the wrapped drawable stays at 255.
        layer.setAlpha(100);
        assertEquals(100, layer.getAlpha());
        assertEquals("the wrapped layer stays opaque", 255, pressed.getAlpha());
        layer.setWhetherIgnoreAlpha(false);
        // Once ignoring is off, the wrapped drawable takes the stored 100; the third argument
        // turns this into a double comparison that tolerates a difference of 1.
        assertEquals(100, pressed.getAlpha(), 1);
        drawable.draw(new Canvas(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void aSwipedRowStaysOpenUntilAnotherIsTouched() {
        // Left mode with an offset of -200: a leftward swipe is expected to leave the row
        // translated to -200 pixels.
        SwipeListView list = new SwipeListView(activity, SwipeListView.SWIPE_MODE_LEFT, -200);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[]{"a", "b", "c"}));
        // The list is attached, then measured and laid out by hand at 1080x1500, so rows exist
        // with real positions before any touch is dispatched.
        activity.setContentView(list, new ViewGroup.LayoutParams(1080, 1500));
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1500);
        View row = list.getChildAt(0);
        // y is the vertical centre of the first row in list coordinates, so every swipe event
        // lands on that row.
        float y = row.getTop() + row.getHeight() / 2f;

        // From x=900 to x=500 is a 400-pixel drag to the left.
        swipe(list, 900, 500, y);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-200f, row.getTranslationX(), 0.5f);

        // A tap 5 pixels below the second row's top is expected to close the open first row back
        // to 0.
        float y2 = list.getChildAt(1).getTop() + 5;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 500, y2, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 500, y2, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0f, row.getTranslationX(), 0.5f);

        // A rightward swipe of the same length on the closed row must leave it closed.
        swipe(list, 500, 900, y);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("a right swipe doesn't open in left mode", row.getTranslationX() == 0f);
    }

    /**
     * Sends DOWN, four MOVE events 10 ms apart and UP at 60 ms, all at one y. The events go
     * through dispatchTouchEvent, so the view's interception handles them as a real drag.
     */
    private static void swipe(View view, float fromX, float toX, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 4; i++) {
            // The i-th move lies i quarters of the way; for 900 to 500 the moves land at 800, 700,
            // 600 and 500, computed in float so nothing is truncated.
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 10, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 4, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, toX, y, 0));
    }
}

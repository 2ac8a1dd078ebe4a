/*
 * Draws a horizontal row of totalDot dots centered in the view, highlighting currentDot. When a
 * normal bitmap is set, each dot is drawn as a bitmap and its size comes from that bitmap;
 * otherwise the dots are circles in two colors with radius dotRadius. Measuring stores the width
 * that onDraw uses for centering. The highlight moves by index through setCurrentIndex,
 * moveToPosition, moveToNext and moveToPrevious. startFlipping drives moveToNext repeatedly
 * through a TimerHandler that holds the view only weakly.
 */
package com.dianping.base.picasso.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.dianping.base.picasso.R;

import java.lang.ref.WeakReference;

public class PicassoNavigationDot extends View {
	/**
	 * One Paint is shared by all instances; circle mode sets its color before drawing each circle.
	 */
	protected final static Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	protected Bitmap dotNormal, dotPressed;
	private int dotNormalId, dotPressedId;
	/**
	 * ARGB colors: opaque white for normal dots and opaque gray for the highlighted dot.
	 */
	private int dotNormalColor = 0xFFFFFFFF;
	private int dotPressedColor = 0xFF888888;

	private static final int DEFAULT_RADIUS = 3;

	protected int dotRadius;
	/**
	 * Gap between dots, 6 dp converted to pixels.
	 */
	protected final int padding;

	protected int currentDot;

	protected int totalDot;

	/**
	 * Set during measuring and read by onDraw to center the row.
	 */
	protected int width, height;

	protected int dot_width, dot_height;

    /**
     * Flip interval in milliseconds, 0 until set or until startFlipping first runs.
     */
    long deleayedTime = 0;

	public PicassoNavigationDot(Context context) {
		this(context, null);
	}

	public PicassoNavigationDot(Context context, boolean isLoop) {
		this(context, null);
		this.isLoop = isLoop;
	}

	/**
	 * A resource id of 0 means no bitmap was given, and the dots stay circles; a normal bitmap
	 * fixes the dot width and height.
	 */
	public PicassoNavigationDot(Context context, AttributeSet attrs) {
		super(context, attrs);
		Resources resources = getResources();
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.PicassoNavigationDot);

		dotPressedId = a.getResourceId(R.styleable.PicassoNavigationDot_navigationDotSelected, 0);
		dotNormalId = a.getResourceId(R.styleable.PicassoNavigationDot_navigationDotUnselected, 0);
		totalDot = a.getInt(R.styleable.PicassoNavigationDot_navigationDotCount, 0);
		a.recycle();

		if (dotPressedId != 0) {
			dotPressed = BitmapFactory.decodeResource(resources, dotPressedId);
		}
		if (dotNormalId != 0) {
			dotNormal = BitmapFactory.decodeResource(resources, dotNormalId);
		}
		if (dotNormal != null) {
			dot_width = dotNormal.getWidth();
			dot_height = dotNormal.getHeight();
		}

		dotRadius = dip2px(context, DEFAULT_RADIUS);
		padding = dip2px(context, 6);
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel; for example, 3 dp at density 2.0 gives 6.5, which truncates
		// to 6.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	public void setDotNormalId(int id) {
		setDotNormalBitmap(BitmapFactory.decodeResource(getResources(), id));
	}

	/**
	 * The pressed bitmap does not change the dot size; only the normal bitmap sets dot_width and
	 * dot_height.
	 */
	public void setDotPressedId(int id) {
		dotPressed = BitmapFactory.decodeResource(getResources(), id);
	}

	public void setDotNormalColor(int dotNormalColor) {
		this.dotNormalColor = dotNormalColor;
	}

	public void setDotPressedColor(int dotPressedColor) {
		this.dotPressedColor = dotPressedColor;
	}

	/**
	 * A non-null bitmap switches drawing and measuring to bitmap mode and takes its size as the
	 * dot size; null is ignored.
	 */
	public void setDotNormalBitmap(Bitmap bitmap) {
		if (bitmap != null) {
			dotNormal = bitmap;
			dot_width = dotNormal.getWidth();
			dot_height = dotNormal.getHeight();
		}
	}

	public void setDotPressedBitmap(Bitmap bitmap) {
		if (bitmap != null) {
			dotPressed = bitmap;
		}
	}

	/**
	 * Only a BitmapDrawable is accepted; any other drawable throws ClassCastException on the cast.
	 */
	public void setDotNormalBitmap(Drawable drawable) {
		setDotNormalBitmap(((BitmapDrawable) drawable).getBitmap());
	}

	public void setDotPressedBitmap(Drawable drawable) {
		setDotPressedBitmap(((BitmapDrawable) drawable).getBitmap());
	}

	/**
	 * A zero or negative total is ignored, keeping the previous count; a new total triggers a new
	 * measure.
	 */
	public void setTotalDot(int total) {
		if (total > 0) {
			this.totalDot = total;
			requestLayout();
		}
	}

	public void setCurrentIndex(int index) {
		// Negative indexes, indexes at or above totalDot, and the current index are ignored, so no
		// redundant redraw happens.
		if (index < 0 || index >= totalDot || currentDot == index) {
			return;
		}
		currentDot = index;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
	}

	private int measureWidth(int measureSpec) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode != MeasureSpec.EXACTLY) {
			int result = 0;
			if (dotNormal != null) {
				// Example in circle mode with radius 6 px, gap 12 px, 4 dots and no view padding:
				// (12 + 12) * 4 = 96, which includes a trailing gap after the last dot.
				result = (dot_width + padding) * totalDot + getPaddingLeft() + getPaddingRight();
			} else {
				result = (dotRadius * 2 + padding) * totalDot + getPaddingLeft()
						+ getPaddingRight();
			}
			if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
			specSize = result;
		}
		width = specSize;
		return specSize;
	}

	private int measureHeight(int measureSpec) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode != MeasureSpec.EXACTLY) {
			int result = 0;
			if (dotNormal != null) {
				result = dot_height + getPaddingTop() + getPaddingBottom();
			} else {
				result = dotRadius * 2 + getPaddingTop() + getPaddingBottom();
			}
			if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
			specSize = result;
		}
		height = specSize;
		return specSize;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.translate(getPaddingLeft(), getPaddingTop());
		if (dotNormal != null) {
			// Example: 4 circles with radius 6 px and a gap of 12 px make 48 + 36 = 84; in a view
			// 96 px wide, startX = 6 and the row is centered.
			int totalWidth = dot_width * totalDot + padding * (totalDot - 1);
			int startX = (width - totalWidth) / 2;
			for (int i = 0; i < totalDot; i++) {
				Bitmap bmp = currentDot == i ? dotPressed : dotNormal;
				if (bmp != null) {
					canvas.drawBitmap(bmp, startX + (dot_width + padding) * i, 0, paint);
				}
			}
		} else {
			int totalWidth = dotRadius * 2 * totalDot + padding * (totalDot - 1);
			int startX = (width - totalWidth) / 2;
			for (int i = 0; i < totalDot; i++) {
				int color = currentDot == i ? dotPressedColor : dotNormalColor;
				paint.setColor(color);
				// The center y equals the radius, so each circle touches the top of the padded
				// area.
				canvas.drawCircle(startX + (dotRadius * 2 + padding) * i + dotRadius, dotRadius,
						dotRadius, paint);
			}
		}
	}

	private boolean isLoop;

	/**
	 * Unlike setCurrentIndex, this redraws even when the position is already current.
	 */
	public void moveToPosition(int position) {
		if (position < 0 || position >= totalDot) { return; }

		currentDot = position;
		invalidate();
	}

	public void moveToNext() {
		// Wraps to 0 only in loop mode; for example, with 3 dots, index 2 becomes 0. Without
		// looping, the last dot stays.
		if (totalDot > 0 && (currentDot < totalDot - 1 || isLoop)) {
			currentDot++;
			currentDot %= totalDot;
			invalidate();
		}
	}

	public void moveToPrevious() {
		// At 0 in loop mode it wraps to totalDot - 1; without looping it stays at 0.
		if (currentDot <= 0) {
			if (!isLoop) {
				return;
			}
			currentDot = totalDot;
		}
		currentDot--;
		invalidate();
	}

	public void startFlipping() {
        // Uses 500 ms unless setFlipInterval gave an interval. A later setFlipInterval still applies
        // from the next tick, because the handler rereads deleayedTime each time.
        if (deleayedTime <= 0) {
            deleayedTime = 500;
        }
		// Pending message 1 is removed first, so only one flipping chain runs.
		handler.removeMessages(1);
		handler.sendEmptyMessageDelayed(1, deleayedTime);
	}

	public void setFlipInterval(int flipInc) {
        if (flipInc > 0) {
            deleayedTime = flipInc;
        } else {
            deleayedTime = 500;
        }
	}

	public void stopFlipping() {
		handler.removeMessages(1);
	}

	private TimerHandler handler = new TimerHandler(this);

	/**
	 * The weak reference means a queued message does not by itself keep the view reachable; once
	 * the view is collected, the chain stops.
	 */
	private static class TimerHandler extends Handler {
		private final WeakReference<PicassoNavigationDot> mNavigationDot;

		TimerHandler(PicassoNavigationDot dot) {
			mNavigationDot = new WeakReference<PicassoNavigationDot>(dot);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				PicassoNavigationDot dot = mNavigationDot.get();
				if (dot != null) {
					dot.moveToNext();
					// Rescheduled with the view's current interval, so a later setFlipInterval
					// takes effect from the next tick.
					sendEmptyMessageDelayed(1, dot.deleayedTime);
				}
				break;
			}
		}
	};
}

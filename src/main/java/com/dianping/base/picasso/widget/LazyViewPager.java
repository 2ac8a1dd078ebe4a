/*
 * Hosts a PicassoViewPager whose pages are built from a list of PicassoModel, plus a
 * PicassoNavigationDot row pinned to the bottom center. setPagerViews loads the models, resets the
 * dot count and the start page, and then posts a rebuild of every cached page. The adapter builds
 * each page root on its first instantiation and keeps it in mPagerViews keyed by adapter position.
 * In loop mode, adapter position 0 and the last position stand for the last and first real pages:
 * onPageSelected maps the position to a real index and a target page, and onPageScrollStateChanged
 * jumps to that target without animation once scrolling stops. Auto-play is a handler message that
 * reschedules itself, and taps found by the touch listener go to the click listener.
 */
package com.dianping.base.picasso.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dianping.picasso.PicassoUtils;
import com.dianping.picasso.PicassoView;
import com.dianping.picasso.model.PicassoModel;
import com.dianping.widget.view.NovaFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LazyViewPager extends NovaFrameLayout implements
		ViewPager.OnPageChangeListener {

	private int direction;
	/**
	 * Holds 2 in loop mode and 0 otherwise; it is the number of boundary pages left out of the dot
	 * count and used by onPageSelected to map positions.
	 */
	private int HACK_ITEM_COUNT = 0;
	private boolean showPageControl;
	private boolean autoPlay;
	private int autoPlayTimeInteval;
	private View.OnClickListener mClickListener;

	private PicassoNavigationDot mNaviDot;
	private PicassoViewPager mPager;

	protected List<PicassoModel> mViewModels = new ArrayList<PicassoModel>();
	/**
	 * Page roots keyed by adapter position, filled lazily by instantiateItem and rebuilt in place
	 * by updatePosition.
	 */
	protected Map<Integer, FrameLayout> mPagerViews = new HashMap<Integer, FrameLayout>();
	/**
	 * realIndex is the index among real items, reported to the dots and the listener; pageIndex is
	 * the adapter position the pager should rest on once scrolling stops.
	 */
	private int realIndex, pageIndex;
	private static final int MSG_AUTO_FLIP = 1001;

	/**
	 * Each MSG_AUTO_FLIP advances one page and queues the next one, so playback runs until
	 * stopAutoFlip removes the pending message.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_AUTO_FLIP:
				autoFlip();
				startAutoFlip();
				break;
			}
		}
	};

	private PicassoView mPicassoView;

	public LazyViewPager(Context context) {
		this(context, null);
	}

	public LazyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	protected void initView() {
		mPager = new PicassoViewPager(getContext());
		mPager.setDirection(direction);
		mPager.setOffscreenPageLimit(6);
		mPager.setOnPageChangeListener(this);

		mPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return mViewModels.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// A cached root is reused, so a page that scrolls back into range keeps its view
				// tree instead of being rebuilt.
				FrameLayout item = mPagerViews.get(position);
				if (mPagerViews.get(position) == null) {
					item = createItem(getContext(), mViewModels.get(position),
							mPicassoView);
					mPagerViews.put(position, item);
				}
				container.addView(item);

				// On API 21 and above an Activity context starts its postponed enter transition.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && getContext() instanceof Activity) {
					((Activity) getContext()).startPostponedEnterTransition();
				}
				return item;
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
									Object object) {
				// The view is only detached from the container; its root stays in mPagerViews for
				// the next instantiateItem.
				container.removeView((View) object);
			}
		});
		// Returns false for every event, so the pager still does its own paging; it only records
		// whether the gesture stayed within the paging touch slop and treats such a gesture as a
		// tap.
		mPager.setOnTouchListener(new View.OnTouchListener() {
			float x, y;
			int touchFlag = 0;
			int touchSlop = ViewConfiguration
					.get(getContext())
					.getScaledPagingTouchSlop();

			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				switch (motionEvent.getAction()) {
				case MotionEvent.ACTION_DOWN:
					touchFlag = 0;
					x = motionEvent.getX();
					y = motionEvent.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					float dx = Math.abs(motionEvent.getX() - x);
					float dy = Math.abs(motionEvent.getY() - y);
					// Each move is compared with the down point, not the previous move, so a
					// finger that strays past the slop and comes back inside it before release
					// still counts as a tap.
					if (dx < touchSlop && dy < touchSlop) {
						touchFlag = 0;
					} else {
						touchFlag = -1;
					}
					break;
				case MotionEvent.ACTION_UP:
					// The release time lets autoFlip skip any flip that falls within one interval
					// of the user's last touch.
					mLastTouchUpTime = SystemClock.elapsedRealtime();
					if (touchFlag == 0 && mClickListener != null) {
						mClickListener.onClick(view);
					}
					break;
				}
				return false;
			}
		});
		addView(mPager);
		mNaviDot = new PicassoNavigationDot(getContext());
		LayoutParams lp = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
		// The dots sit centered along the bottom, 6 dp above the bottom edge.
		lp.bottomMargin = PicassoUtils.dip2px(getContext(), 6);
		addView(mNaviDot, lp);
		setShowDot();
	}

	FrameLayout createItem(Context context, PicassoModel item, PicassoView picassoView) {
		FrameLayout rootView = new FrameLayout(context);
		updateItem(rootView, item, picassoView);
		return rootView;
	}

	/**
	 * Builds the model's view tree into parent and then stretches its first child to fill the page
	 * in both directions, when that child has layout params.
	 */
	private void updateItem(ViewGroup parent, PicassoModel viewModel, PicassoView picassoView) {
		// the page's earlier tree is replaced, not stacked under the new one
		parent.removeAllViews();
		PicassoUtils.createViewTree(viewModel, parent, 0, picassoView);
		if (parent.getChildCount() > 0) {
			View view = parent.getChildAt(0);
			if (view != null && view.getLayoutParams() != null) {
				ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
				layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
				layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
				view.setLayoutParams(layoutParams);
			}
		}
	}

	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;

	public void setShowPageControl(boolean showPageControl) {
		if (showPageControl != this.showPageControl) {
			this.showPageControl = showPageControl;
			setShowDot();
		}
	}

	public void setDirection(int direction) {
		if (direction != this.direction) {
			this.direction = direction;
			mPager.setDirection(direction);
			setShowDot();
		}
	}

	private int lastPosition, lastRealPosition;

	public void setPagerViews(List<PicassoModel> data, boolean isLoop, PicassoView picassoView) {
		mPicassoView = picassoView;

		// Looping uses one extra boundary page at each end
		HACK_ITEM_COUNT = isLoop && data.size() > 3 ? 2 : 0;

		mViewModels.clear();
		if (data != null) {
			mViewModels.addAll(data);
		}

		mNaviDot.setTotalDot(
				HACK_ITEM_COUNT != 0 ? mViewModels.size() - HACK_ITEM_COUNT : mViewModels.size()
		);
		mNaviDot.setCurrentIndex(0);
		setShowDot();

		lastPosition = 0;
		gaUserInfo.index = realIndex;
		mPager.getAdapter().notifyDataSetChanged();
		// In loop mode, position 1 is the first real page, since position 0 is the boundary copy.
		mPager.setCurrentItem(HACK_ITEM_COUNT != 0 ? 1 : 0);

		// Deferred to a later turn of the UI thread's message queue, after this call returns;
		// updatePosition only rebuilds pages that already exist in mPagerViews.
		mPager.post(new Runnable() {
			@Override
			public void run() {
				updateAllItem();
			}
		});
	}

	public void updateAllItem() {
		for (int i = 0; i < mViewModels.size(); i++) {
			updatePosition(i);
		}
	}

	/**
	 * The new listener is called at once with the current real index, so it starts in step with
	 * the pager.
	 */
	public void setOnPageChangedListener(OnPageChangedListener listener) {
		mPageChangedListener = listener;
		if (mPageChangedListener != null) {
			mPageChangedListener.onChanged(realIndex);
		}
	}

	private OnPageChangedListener mPageChangedListener;

	public interface OnPageChangedListener {
		void onChanged(int currentIndex);
	}

	@Override
	public void setOnClickListener(View.OnClickListener listener) {
		mClickListener = listener;
	}

	/**
	 * Dots show only when page control is on, paging is horizontal, and there is more than one
	 * model.
	 */
	public void setShowDot() {
		if (showPageControl && direction == HORIZONTAL && mViewModels.size() > 1) {
			mNaviDot.setVisibility(View.VISIBLE);
		} else {
			mNaviDot.setVisibility(View.GONE);
		}
	}

	/**
	 * Starting or stopping happens only when the flag actually changes; repeated calls with the
	 * same value do nothing.
	 */
	public void setAutoPlay(boolean autoPlay) {
		if (autoPlay != this.autoPlay) {
			if (autoPlay) {
				startAutoFlip();
			} else {
				stopAutoFlip();
			}
		}
		this.autoPlay = autoPlay;
	}

	public void setAutoPlayTimeInteval(int sec) {
		// Seconds become milliseconds, for example 3 gives 3000; until this is called, the
		// interval is 0.
		autoPlayTimeInteval = sec * 1000;
	}

	/**
	 * Any pending flip is removed first, so repeated calls never queue two chains; fewer than two
	 * models schedules nothing.
	 */
	public void startAutoFlip() {
		stopAutoFlip();
		if (mViewModels.size() >= 2) {
			mHandler.sendEmptyMessageDelayed(MSG_AUTO_FLIP, autoPlayTimeInteval);
		}
	}

	public void stopAutoFlip() {
		mHandler.removeMessages(MSG_AUTO_FLIP);
	}

	public void setDotNormalColor(int color) {
		mNaviDot.setDotNormalColor(color);
	}

	public void setDotPressedColor(int color) {
		mNaviDot.setDotPressedColor(color);
	}

	public void setDotNormalDrawable(int res) {
		mNaviDot.setDotNormalId(res);
	}

	public void setDotPressedDrawable(int res) {
		mNaviDot.setDotPressedId(res);
	}

	public void setDotLayoutParams(LayoutParams lp) {
		mNaviDot.setLayoutParams(lp);
	}

	public void setPager() {

	}

	@Override
	public void setGAString(String gaString) {
		super.setGAString(gaString);
	}

	private long mLastTouchUpTime;

	/**
	 * Flips only when the context is an Activity, and not within one interval of the last touch
	 * release; past the last adapter position it wraps to 0.
	 */
	void autoFlip() {
		if (getContext() != null && getContext() instanceof Activity) {
			if (SystemClock.elapsedRealtime() - mLastTouchUpTime < autoPlayTimeInteval) {
				return;
			}

			int item = mPager.getCurrentItem() + 1;
			if (item >= mPager.getAdapter().getCount()) {
				item = 0;
			}
			mPager.setCurrentItem(item);
		}
	}

	/**
	 * Rebuilds one cached page from its model; positions outside the cache range or with no cached
	 * root are ignored.
	 */
	public void updatePosition(int position) {
		if (position >= 0
				&& position <= mPagerViews.size() - 1
				&& mPagerViews.get(position) != null) {
			updateItem(mPagerViews.get(position), mViewModels.get(position), mPicassoView);
		}
	}

	/**
	 * When scrolling stops, a loop boundary page is swapped for its real twin without animation,
	 * and the previous and current pages are rebuilt from their models.
	 */
	@Override
	public void onPageScrollStateChanged(int state) {
		if (state == ViewPager.SCROLL_STATE_IDLE) {
			if (mPager.getCurrentItem() != pageIndex) {
				mPager.setCurrentItem(pageIndex, false);
			}
			updatePosition(lastPosition);
			updatePosition(mPager.getCurrentItem());
			lastPosition = mPager.getCurrentItem();

			if (lastRealPosition != realIndex) {
				lastRealPosition = realIndex;
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	/**
	 * Example with 5 models in loop mode (3 real): position 0 gives pageIndex 3 and realIndex 2,
	 * position 4 gives pageIndex 1 and realIndex 0, and position 2 gives realIndex 1.
	 */
	@Override
	public void onPageSelected(int position) {
		realIndex = position;
		pageIndex = position;

		if (HACK_ITEM_COUNT == 2) {
			if (position == 0) {
				pageIndex = mViewModels.size() - HACK_ITEM_COUNT;
				realIndex = pageIndex - 1;
			} else if (position == (mViewModels.size() - 1)) {
				pageIndex = 1;
				realIndex = pageIndex - 1;
			} else {
				realIndex = position - 1;
			}
		}
		mNaviDot.setCurrentIndex(realIndex);

		gaUserInfo.index = realIndex;

		if (mPageChangedListener != null) {
			mPageChangedListener.onChanged(realIndex);
		}
	}
}

/*
 * Wraps a view created by a subclass in a vertical layout, with a header label above it and a
 * footer label below it, and turns vertical drags at that view's scroll limits into
 * pull-to-refresh gestures. onInterceptTouchEvent decides whether a drag is a pull: down at the
 * top, or up at the bottom only in BOTH mode. onTouchEvent then grows the matching label to half
 * the drag distance. A release past the threshold sets refreshing, pins the label and calls the
 * listener, and no new pull starts until onRefreshComplete collapses both labels.
 */
package com.fennotix.arbook.widget.pulltorefresh;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Vertical layout of header label, refreshable view and footer label: a pull down at the top or
 * up at the bottom past the threshold reports to the OnRefreshListener2 until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public static enum Mode {
		PULL_FROM_START, BOTH
	}

	/**
	 * onPullDownToRefresh answers a pull that opened the header; onPullUpToRefresh answers one
	 * that opened the footer.
	 */
	public static interface OnRefreshListener2<V extends View> {

		public void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		public void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T refreshableView;
	private final LoadingLayout header, footer;
	private final int touchSlop, threshold;
	private Mode mode = Mode.PULL_FROM_START;
	/**
	 * With scrollingWhileRefreshing false by default, every touch is kept from the child while a
	 * refresh runs.
	 */
	private boolean enabled = true, scrollingWhileRefreshing, refreshing;
	private OnRefreshListener2<T> listener;
	private float downY;
	/**
	 * 0 means no pull has been detected in the current gesture.
	 */
	private int pulling;// 1 下拉, -1 上拉

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// The release threshold is 60 dp in pixels; for example, density 2 gives 120 px.
		threshold = (int) (60 * getResources().getDisplayMetrics().density);
		header = new LoadingLayout(context, "下拉刷新...", "松开刷新...", "正在刷新...");
		// Creation order sets the child order: the header constructor adds its text first, then
		// this view is added, and the footer text comes last.
		refreshableView = createRefreshableView(context, attrs);
		// Height 0 with weight 1 lets the view fill whatever space the labels leave, and the
		// labels start at height 0.
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		footer = new LoadingLayout(context, "上拉加载...", "松开加载...", "正在加载...");
	}

	/**
	 * Runs inside the base constructor, before any subclass field initialisers, so an
	 * implementation can't depend on its own fields.
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public final T getRefreshableView() {
		return refreshableView;
	}

	public void setPullToRefreshEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void setScrollingWhileRefreshingEnabled(boolean allow) {
		scrollingWhileRefreshing = allow;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		this.listener = listener;
	}

	public ILoadingLayout getLoadingLayoutProxy() {
		return getLoadingLayoutProxy(true, true);
	}

	/**
	 * An excluded side is passed as null, and the proxy skips it.
	 */
	public ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
		return new LoadingLayoutProxy(includeStart ? header : null, includeEnd ? footer : null);
	}

	public void onRefreshComplete() {
		// Clears the refreshing flag so pulls are detected again, and collapses both labels back
		// to height 0 with the pull label.
		refreshing = false;
		header.show(0, 0);
		footer.show(0, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!enabled) {
			return false;
		}
		if (refreshing) {
			// Returning true sends the events to onTouchEvent, which swallows them while
			// refreshing.
			return !scrollingWhileRefreshing;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			// A new gesture clears any direction left over from a previous one.
			pulling = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - downY;
			// canScrollVertically(-1) being false means the child is already at its top. Once
			// pulling is set, later moves in the same gesture don't change it.
			if (dy > touchSlop && !refreshableView.canScrollVertically(-1)) {
				pulling = 1;
			} else if (dy < -touchSlop && mode == Mode.BOTH && !refreshableView.canScrollVertically(1)) {
				pulling = -1;
			}
			break;
		}
		return pulling != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!enabled || refreshing) {
			return refreshing;
		}
		// 没有子视图接收时事件直接到这里
		if (pulling == 0 && !onInterceptTouchEvent(ev)) {
			// Keeps the gesture coming here, so a pull can still be detected on later moves.
			return true;
		}
		LoadingLayout layout = pulling > 0 ? header : footer;
		// Half the drag, in whole pixels: for example, 301.5 px gives 150, which is past a 120 px
		// threshold.
		int distance = (int) Math.abs(ev.getY() - downY) / 2;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// Label state 0 shows the pull text and state 1 shows the release text.
			layout.show(distance, distance > threshold ? 1 : 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A cancel never starts a refresh, even past the threshold.
			if (distance > threshold && ev.getActionMasked() == MotionEvent.ACTION_UP) {
				refreshing = true;
				// The label is held at threshold height with the refreshing text (state 2) until
				// onRefreshComplete.
				layout.show(threshold, 2);
				if (listener != null) {
					if (pulling > 0) {
						listener.onPullDownToRefresh(this);
					} else {
						listener.onPullUpToRefresh(this);
					}
				}
			} else {
				layout.show(0, 0);
			}
			// The next gesture must detect its direction afresh.
			pulling = 0;
			break;
		}
		return true;
	}

	/**
	 * A non-static inner class, so addView in its constructor attaches the text to the enclosing
	 * layout. The labels are indexed by state: 0 pull, 1 release, 2 refreshing.
	 */
	private class LoadingLayout implements ILoadingLayout {
		private final TextView text;
		private CharSequence[] labels;
		private CharSequence lastUpdated;
		private int state;

		LoadingLayout(Context context, CharSequence... labels) {
			this.labels = labels;
			text = new TextView(context);
			text.setGravity(Gravity.CENTER);
			// Starts at height 0, so the label stays hidden until a pull sizes it.
			addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		}

		void show(int height, int state) {
			this.state = state;
			text.getLayoutParams().height = height;
			// When a last-updated text is set, it goes on a second line under the state label.
			text.setText(lastUpdated == null ? labels[state] : labels[state] + "\n" + lastUpdated);
			text.requestLayout();
		}

		/**
		 * Redraws at the current height and state, so a changed label shows at once even mid-pull.
		 */
		private void setLabel(int index, CharSequence label) {
			labels[index] = label;
			show(text.getLayoutParams().height, state);
		}

		public void setPullLabel(CharSequence pullLabel) {
			setLabel(0, pullLabel);
		}

		public void setReleaseLabel(CharSequence releaseLabel) {
			setLabel(1, releaseLabel);
		}

		public void setRefreshingLabel(CharSequence refreshingLabel) {
			setLabel(2, refreshingLabel);
		}

		public void setLastUpdatedLabel(CharSequence label) {
			lastUpdated = label;
			show(text.getLayoutParams().height, state);
		}

		public void setTextTypeface(Typeface tf) {
			text.setTypeface(tf);
		}

		public void setLoadingDrawable(Drawable imageDrawable) {
			text.setCompoundDrawablesWithIntrinsicBounds(imageDrawable, null, null, null);
		}
	}

	/**
	 * Forwards each setter to the header and footer it holds, skipping either one that was left
	 * out as null.
	 */
	private static class LoadingLayoutProxy implements ILoadingLayout {
		private final ILoadingLayout[] layouts;

		LoadingLayoutProxy(ILoadingLayout... layouts) {
			this.layouts = layouts;
		}

		public void setPullLabel(CharSequence pullLabel) {
			for (ILoadingLayout l : layouts) if (l != null) l.setPullLabel(pullLabel);
		}

		public void setRefreshingLabel(CharSequence refreshingLabel) {
			for (ILoadingLayout l : layouts) if (l != null) l.setRefreshingLabel(refreshingLabel);
		}

		public void setReleaseLabel(CharSequence releaseLabel) {
			for (ILoadingLayout l : layouts) if (l != null) l.setReleaseLabel(releaseLabel);
		}

		public void setTextTypeface(Typeface tf) {
			for (ILoadingLayout l : layouts) if (l != null) l.setTextTypeface(tf);
		}

		public void setLoadingDrawable(Drawable imageDrawable) {
			for (ILoadingLayout l : layouts) if (l != null) l.setLoadingDrawable(imageDrawable);
		}

		public void setLastUpdatedLabel(CharSequence label) {
			for (ILoadingLayout l : layouts) if (l != null) l.setLastUpdatedLabel(label);
		}
	}
}

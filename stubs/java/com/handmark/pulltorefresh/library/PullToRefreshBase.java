// Stand-in for Android-PullToRefresh's PullToRefreshBase: a vertical host of header, refreshable view and footer; pullDown()/pullUp() act as the user's pull.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * Lacks the library's MANUAL_REFRESH_ONLY mode and its deprecated PULL_DOWN_TO_REFRESH and
	 * PULL_UP_TO_REFRESH aliases.
	 */
	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T refreshableView;
	private final LoadingLayout header;
	private final LoadingLayout footer;
	private Mode mode = Mode.PULL_FROM_START;
	private Mode currentMode = Mode.PULL_FROM_START;
	private boolean refreshing;
	private OnRefreshListener2<T> listener;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		header = new LoadingLayout(context, "下拉刷新", "正在刷新...");
		footer = new LoadingLayout(context, "上拉加载更多", "正在载入...");
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addLoadingViews(header, footer);
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected void addLoadingViews(View headerView, View footerView) {
		addView(headerView, 0);
		addView(footerView);
	}

	public final T getRefreshableView() {
		return refreshableView;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
		currentMode = mode == Mode.PULL_FROM_END ? Mode.PULL_FROM_END : Mode.PULL_FROM_START;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		this.listener = listener;
	}

	public void changeDownMode() {
		currentMode = Mode.PULL_FROM_START;
	}

	public void setPUTO_MIN(float min) {
	}

	public final boolean isRefreshing() {
		return refreshing;
	}

	public void setRefreshing() {
		if (refreshing) {
			return;
		}
		refreshing = true;
		boolean down = currentMode != Mode.PULL_FROM_END;
		(down ? header : footer).show(true);
		if (listener != null) {
			if (down) {
				listener.onPullDownToRefresh(this);
			} else {
				listener.onPullUpToRefresh(this);
			}
		}
	}

	/**
	 * Both loading views vanish at once, while the library scrolls the refreshing one back out of
	 * sight.
	 */
	public void onRefreshComplete() {
		refreshing = false;
		header.show(false);
		footer.show(false);
	}

	public void pullDown() {
		pull(Mode.PULL_FROM_START);
	}

	public void pullUp() {
		pull(Mode.PULL_FROM_END);
	}

	private void pull(Mode from) {
		if (!refreshing && (mode == from || mode == Mode.BOTH)) {
			currentMode = from;
			setRefreshing();
		}
	}

	public ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
		return new ILoadingLayout() {
			public void setPullLabel(CharSequence label) {
				if (includeStart) header.setPullLabel(label);
				if (includeEnd) footer.setPullLabel(label);
			}

			public void setRefreshingLabel(CharSequence label) {
				if (includeStart) header.setRefreshingLabel(label);
				if (includeEnd) footer.setRefreshingLabel(label);
			}

			public void setReleaseLabel(CharSequence label) {
				if (includeStart) header.setReleaseLabel(label);
				if (includeEnd) footer.setReleaseLabel(label);
			}
		};
	}

	/**
	 * A bare text line hidden with GONE, in place of the library's loading layout with its arrow
	 * or spinner image.
	 */
	private static class LoadingLayout extends TextView implements ILoadingLayout {
		private CharSequence pullLabel;
		private CharSequence refreshingLabel;

		LoadingLayout(Context context, CharSequence pullLabel, CharSequence refreshingLabel) {
			super(context);
			this.pullLabel = pullLabel;
			this.refreshingLabel = refreshingLabel;
			int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
			setPadding(0, pad, 0, pad);
			setGravity(Gravity.CENTER);
			show(false);
		}

		void show(boolean on) {
			setText(on ? refreshingLabel : pullLabel);
			setVisibility(on ? VISIBLE : GONE);
		}

		public void setPullLabel(CharSequence label) {
			pullLabel = label;
			show(getVisibility() == VISIBLE);
		}

		public void setRefreshingLabel(CharSequence label) {
			refreshingLabel = label;
			show(getVisibility() == VISIBLE);
		}

		/**
		 * Ignored here: with no drag gesture there is no release state, which the library labels
		 * once a pull passes its threshold.
		 */
		public void setReleaseLabel(CharSequence label) {
		}
	}
}

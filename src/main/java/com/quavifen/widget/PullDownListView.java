/*
 * Wraps a ListView with a pull-to-refresh header and a tap-to-load-more footer. dispatchTouchEvent
 * sees every touch before the list does. While the list is at its top, it turns vertical drag into
 * header padding and steps through DONE, PULL, RELEASE and REFRESHING via setState, which also
 * sets the header's text and spinner. Releasing in RELEASE calls onRefresh, and the caller ends it
 * with onRefreshComplete; tapping the footer calls onLoadMore, ended by onLoadMoreComplete.
 * Nothing reacts until a listener is set.
 */
package com.quavifen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavifen.ytsl.R;

/**
 * 下拉刷新、点“查看更多”加载下一页的列表。列表本身是 mListView，它带一个头部（下拉刷新条）和一个尾部（查看更多），
 * 所以列表的 position 比适配器的下标大 1。
 */
public class PullDownListView extends FrameLayout implements View.OnClickListener {
	private static final int DONE = 0;// 头部收起
	private static final int PULL = 1;// 正在下拉，还不够刷新的距离
	private static final int RELEASE = 2;// 拉够了，松开即刷新
	private static final int REFRESHING = 3;// 刷新中
	private static final int RATIO = 2;// 手指移动的距离与头部拉出的距离之比

	public ListView mListView;
	private View header;
	private ProgressBar progress;
	private TextView tips;
	private TextView more;
	private int headerHeight;
	private int state = DONE;
	private boolean isLoading = false;// 正在加载更多
	private float startY = -1;// 开始下拉时手指的纵坐标，-1 表示还没开始
	private OnRefreshListioner refreshListioner;

	public PullDownListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mListView = new ListView(context);

		header = LayoutInflater.from(context).inflate(R.layout.refresh_bar, null);
		progress = (ProgressBar) header.findViewById(R.id.progress);
		tips = (TextView) header.findViewById(R.id.tv);
		// Measuring with zero specs, which are UNSPECIFIED, gives the header's natural height
		// before any layout.
		header.measure(0, 0);
		headerHeight = header.getMeasuredHeight();
		// A negative top padding equal to its height hides the header above the list's top edge,
		// and pulling reduces it toward zero.
		header.setPadding(0, -headerHeight, 0, 0);
		// The header is added as not selectable. Together with the footer it shifts list
		// positions, and ListView wraps the adapter in a HeaderViewListAdapter.
		mListView.addHeaderView(header, null, false);

		View footer = LayoutInflater.from(context).inflate(R.layout.ref2, null);
		more = (TextView) footer.findViewById(R.id.ref);
		more.setOnClickListener(this);
		// The footer itself stays in the list; only its text is hidden until setMore(true).
		more.setVisibility(View.GONE);
		mListView.addFooterView(footer, null, false);

		addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	public void setRefreshListioner(OnRefreshListioner refreshListioner) {
		this.refreshListioner = refreshListioner;
	}

	/**
	 * 是否还有下一页：有则显示“查看更多”
	 */
	public void setMore(boolean isMore) {
		more.setVisibility(isMore ? View.VISIBLE : View.GONE);
	}

	/**
	 * 刷新结束，收起头部
	 */
	public void onRefreshComplete() {
		// Going back to DONE through setState also resets the padding, spinner and text, and
		// re-enables touch tracking, which is skipped while REFRESHING.
		setState(DONE);
	}

	/**
	 * 加载更多结束，恢复“查看更多”
	 */
	public void onLoadMoreComplete() {
		isLoading = false;
		more.setText(R.string.seen_more);
	}

	/**
	 * 点“查看更多”加载下一页
	 */
	@Override
	public void onClick(View v) {
		// isLoading blocks further taps until onLoadMoreComplete clears it; with no listener a tap
		// changes nothing.
		if (!isLoading && refreshListioner != null) {
			isLoading = true;
			more.setText(R.string.loading);
			refreshListioner.onLoadMore();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While refreshing, all drag tracking is skipped, so a second refresh cannot start before
		// onRefreshComplete.
		if (refreshListioner != null && state != REFRESHING) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A drag that starts with the list scrolled down records nothing here; MOVE picks
				// up the start once the list reaches its top.
				startY = isTop() ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				// 列表滚到顶以后才开始记下拉的距离
				if (startY == -1 && isTop()) {
					startY = ev.getY();
				}
				if (startY != -1) {
					// Only half the finger's travel shows. With a 60 px header, a 240 px drag
					// gives distance 120, padding 60 and RELEASE, and a 100 px drag gives 50,
					// padding −10 and PULL. Dragging back to or above the start collapses the
					// header.
					int distance = (int) (ev.getY() - startY) / RATIO;
					if (distance > 0) {
						header.setPadding(0, distance - headerHeight, 0, 0);
						setState(distance >= headerHeight ? RELEASE : PULL);
					} else if (state != DONE) {
						setState(DONE);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Releasing short of the threshold just collapses the header; releasing in RELEASE
				// pins it fully open and calls the listener.
				if (state == RELEASE) {
					setState(REFRESHING);
					refreshListioner.onRefresh();
				} else if (state == PULL) {
					setState(DONE);
				}
				// Resetting startY makes the next gesture take its own starting point.
				startY = -1;
				break;
			}
		}
		// The list always gets the event too, so scrolling and clicks keep working during a pull.
		return super.dispatchTouchEvent(ev);
	}

	// 列表是否在最顶上（第一行就是头部，且没有往上滚）
	private boolean isTop() {
		// Checking the first child's top catches a list at position 0 that is partly scrolled; an
		// empty list counts as at the top.
		return mListView.getFirstVisiblePosition() == 0
				&& (mListView.getChildCount() == 0 || mListView.getChildAt(0)
						.getTop() >= 0);
	}

	/**
	 * Only DONE and REFRESHING set the padding; PULL and RELEASE keep whatever padding the drag
	 * just applied.
	 */
	private void setState(int state) {
		this.state = state;
		switch (state) {
		case DONE:
			header.setPadding(0, -headerHeight, 0, 0);
			progress.setVisibility(View.GONE);
			tips.setText(R.string.drop_dowm);
			break;
		case PULL:
			progress.setVisibility(View.GONE);
			tips.setText(R.string.drop_dowm);
			break;
		case RELEASE:
			progress.setVisibility(View.GONE);
			tips.setText(R.string.release_update);
			break;
		case REFRESHING:
			header.setPadding(0, 0, 0, 0);
			progress.setVisibility(View.VISIBLE);
			tips.setText(R.string.loading);
			break;
		}
	}

	public interface OnRefreshListioner {
		void onRefresh();

		void onLoadMore();
	}
}

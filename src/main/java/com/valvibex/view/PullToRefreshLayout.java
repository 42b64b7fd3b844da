/*
 * Moves the header, content and footer together by one vertical offset, the sum of pullDownY and
 * pullUpY. dispatchTouchEvent turns drags into that offset whenever the content, cast to Pullable,
 * allows it, and changeState keeps the prompt texts in step with the state. When a pull is
 * released past its threshold, the offset is held and the listener is called. The layout then
 * stays busy until refreshFinish runs.
 */
package com.valvibex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvibex.R;
import com.valvibex.impl.Pullable;

/**
 * 下拉刷新、上拉加载的布局。子view依次为：刷新头(refresh_head)、实现Pullable的内容view、加载更多(load_more)。
 * 在内容顶部下拉超过头部高度后松开回调onRefresh，在内容底部上拉超过底部高度后松开回调onLoadMore，
 * 结束时调用refreshFinish，0为成功，其他为失败。
 */
public class PullToRefreshLayout extends RelativeLayout {
	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	/**
	 * INIT and the two RELEASE_TO states follow the finger. REFRESHING, LOADING and DONE ignore
	 * moves until the delayed reset in refreshFinish returns the state to INIT.
	 */
	private static final int INIT = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int RELEASE_TO_LOAD = 3;
	private static final int LOADING = 4;
	private static final int DONE = 5;

	private int state = INIT;
	private OnRefreshListener listener;
	/**
	 * Holds the previous touch Y and is updated on every move, so each move adds only its own
	 * delta.
	 */
	private float lastY;
	/**
	 * pullDownY stays at or above 0 and pullUpY at or below 0. During a drag only one of them is
	 * nonzero, because each branch below is entered only while the other is 0.
	 */
	private float pullDownY;
	private float pullUpY;
	private View head;
	private View content;
	private View foot;
	private TextView headState;
	private TextView footState;

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// With fewer than three children this leaves a null that fails on first use; a missing
		// state_tv or loadstate_tv makes the first setText fail.
		head = getChildAt(0);
		content = getChildAt(1);
		foot = getChildAt(2);
		headState = (TextView) head.findViewById(R.id.state_tv);
		footState = (TextView) foot.findViewById(R.id.loadstate_tv);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Take a 100 px header and pullDownY 120: the header spans 20..120 and the content starts
		// at 120. At rest, offset 0 puts the header just above the top edge and the footer just
		// below the content.
		int offset = (int) (pullDownY + pullUpY);
		head.layout(0, offset - head.getMeasuredHeight(), head.getMeasuredWidth(), offset);
		content.layout(0, offset, content.getMeasuredWidth(), offset + content.getMeasuredHeight());
		foot.layout(0, offset + content.getMeasuredHeight(), foot.getMeasuredWidth(),
				offset + content.getMeasuredHeight() + foot.getMeasuredHeight());
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Moves during a refresh, a load or the finished pause leave the offset unchanged, but
			// they are still passed on to the children.
			if (state == REFRESHING || state == LOADING || state == DONE) {
				break;
			}
			// 拉动有阻力，移动距离的一半
			float dy = (ev.getY() - lastY) / 2;
			// A pull-down starts only when the finger moves down, no pull-up is active and the
			// content is at its top. After that it follows the finger both ways, clamped at 0.
			// With a 100 px header, a 300 px drag gives pullDownY 150, which selects
			// RELEASE_TO_REFRESH.
			lastY = ev.getY();
			Pullable pullable = (Pullable) content;
			if (pullDownY > 0 || (dy > 0 && pullUpY == 0 && pullable.canPullDown())) {
				pullDownY = Math.max(0, pullDownY + dy);
				changeState(pullDownY > head.getMeasuredHeight() ? RELEASE_TO_REFRESH : INIT);
			} else if (pullUpY < 0 || (dy < 0 && pullable.canPullUp())) {
				pullUpY = Math.min(0, pullUpY + dy);
				changeState(-pullUpY > foot.getMeasuredHeight() ? RELEASE_TO_LOAD : INIT);
			}
			// Each move requests a layout so that onLayout applies the new offset.
			requestLayout();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (state == RELEASE_TO_REFRESH) {
				// Snaps to exactly the header height so the header stays fully shown. The state
				// becomes REFRESHING before the listener is called, so further moves are ignored.
				pullDownY = head.getMeasuredHeight();
				changeState(REFRESHING);
				requestLayout();
				if (listener != null) {
					listener.onRefresh(this);
				}
			} else if (state == RELEASE_TO_LOAD) {
				pullUpY = -foot.getMeasuredHeight();
				changeState(LOADING);
				requestLayout();
				if (listener != null) {
					listener.onLoadMore(this);
				}
			} else if (state == INIT) {
				// A release short of the threshold springs back without calling the listener.
				pullDownY = 0;
				pullUpY = 0;
				requestLayout();
			}
			break;
		default:
			break;
		}
		// Every event reaches the children and true is returned, so this layout receives the whole
		// gesture even when no child takes ACTION_DOWN.
		super.dispatchTouchEvent(ev);
		return true;
	}

	private void changeState(int newState) {
		state = newState;
		// INIT resets the header and footer texts; every other state changes only the text on its
		// own side, and DONE changes neither.
		switch (state) {
		case INIT:
			headState.setText(R.string.pull_to_refresh);
			footState.setText(R.string.pullup_to_load);
			break;
		case RELEASE_TO_REFRESH:
			headState.setText(R.string.release_to_refresh);
			break;
		case REFRESHING:
			headState.setText(R.string.refreshing);
			break;
		case RELEASE_TO_LOAD:
			footState.setText(R.string.release_to_load);
			break;
		case LOADING:
			footState.setText(R.string.loading);
			break;
		default:
			break;
		}
	}

	/**
	 * 结束刷新或加载，result为0表示成功，其他表示失败
	 */
	public void refreshFinish(int result) {
		// The finished side is read from the offset: a negative pullUpY means a load, anything
		// else a refresh.
		if (pullUpY < 0) {
			footState.setText(result == 0 ? R.string.load_succeed : R.string.load_fail);
		} else {
			headState.setText(result == 0 ? R.string.refresh_succeed : R.string.refresh_fail);
		}
		// DONE blocks moves and releases, so the result text stays visible for the 1000 ms before
		// both offsets reset and INIT restores the prompts.
		state = DONE;
		postDelayed(new Runnable() {
			@Override
			public void run() {
				pullDownY = 0;
				pullUpY = 0;
				changeState(INIT);
				requestLayout();
			}
		}, 1000);
	}
}

/*
 * ListView that tells PullToRefreshLayout, through Pullable, when it sits at its top or bottom
 * edge.
 */
package com.valvibex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.valvibex.impl.Pullable;

/**
 * 在顶部可以下拉，在最后一行可以上拉的ListView
 */
public class PullableListView extends ListView implements Pullable {

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean canPullDown() {
		// An empty list allows pulling. Otherwise the first row must be position 0 and its top
		// must not be scrolled above the list's top edge.
		return getCount() == 0
				|| (getFirstVisiblePosition() == 0 && getChildCount() > 0 && getChildAt(0).getTop() >= 0);
	}

	@Override
	public boolean canPullUp() {
		// The mirror check: the last adapter row is visible and its bottom does not pass the
		// list's measured height.
		return getCount() == 0 || (getLastVisiblePosition() == getCount() - 1 && getChildCount() > 0
				&& getChildAt(getChildCount() - 1).getBottom() <= getMeasuredHeight());
	}
}

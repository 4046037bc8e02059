/*
 * Adapter view that makes one child per adapter item, places the children in one row at their
 * natural widths and scrolls the row with getScrollX. A data change only sets a flag and requests
 * layout; the next measure rebuilds every child, and layout recomputes the content width and
 * clamps the scroll. Sideways drags are taken from the children by the intercept, and every later
 * move scrolls the row.
 */
package com.solbero.ui.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Lays out every adapter view side by side, left to right, and scrolls them with a sideways drag.
 * A click on a view reaches the OnItemClickListener with that view's adapter position.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	/**
	 * Set by the observer and cleared by fillChildren, so children are rebuilt only on the measure
	 * after a change.
	 */
	private boolean mDataChanged;
	/**
	 * Total row width with padding, computed in onLayout and used to clamp scrolling.
	 */
	private int mContentWidth;
	/**
	 * X of the last touch event seen, used as the starting point of each scroll step.
	 */
	private float mLastX;
	/**
	 * Distance a finger must move before a touch counts as a drag rather than a click.
	 */
	private int mTouchSlop;

	private DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			// An invalidated adapter is treated like a changed one: the children are rebuilt from
			// whatever it reports now.
			onChanged();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Detaches from the old adapter so its later changes no longer trigger layout here.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		// Forces a rebuild even for a null adapter, which leaves the view with no children.
		mObserver.onChanged();
	}

	@Override
	public View getSelectedView() {
		// Selection is not supported: no view is ever selected and setSelection does nothing.
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	/**
	 * Builds a fresh child for every adapter position, each clicking through to performItemClick.
	 */
	private void fillChildren() {
		// Cleared first, so a change during the rebuild schedules another.
		mDataChanged = false;
		// The in-layout variants add and remove without requesting another layout while measuring.
		removeAllViewsInLayout();
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			final int position = i;
			// A null convertView means no view is recycled; each rebuild makes new children.
			View child = mAdapter.getView(position, null, this);
			child.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					performItemClick(v, position, mAdapter.getItemId(position));
				}
			});
			// generateDefaultLayoutParams gives wrap-content in both directions.
			addViewInLayout(child, i, generateDefaultLayoutParams(), true);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mDataChanged) {
			fillChildren();
		}
		int vertical = getPaddingTop() + getPaddingBottom();
		// UNSPECIFIED width lets each child take its natural width; the row can be wider than the
		// view.
		int childWidthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		// Wrap-content against the parent's height minus vertical padding, so children cannot grow
		// past the view.
		int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, vertical, LayoutParams.WRAP_CONTENT);
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(childWidthSpec, childHeightSpec);
			height = Math.max(height, child.getMeasuredHeight());
		}
		// Width follows the parent's spec, while height is the tallest child plus padding,
		// resolved against the parent's spec.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height + vertical, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int x = getPaddingLeft();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Every child sits at the top padding and starts where the previous one ended.
			child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		// For example, a left and right padding of 10 and three children 120 wide give x = 370
		// after the loop and a content width of 380.
		mContentWidth = x + getPaddingRight();
		// Re-clamps the scroll so a row that got shorter does not stay scrolled past its end.
		scrollToClamped(getScrollX());
	}

	private void scrollToClamped(int x) {
		// With content 900 and width 400 the scroll stays between 0 and 500; when the content is
		// narrower than the view, the max with 0 keeps it at 0.
		scrollTo(Math.max(0, Math.min(x, mContentWidth - getWidth())), 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// The down position is the start for the slop check and for the first scroll step.
			mLastX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// A sideways drag past the slop scrolls the list instead of clicking a child.
			if (Math.abs(ev.getX() - mLastX) > mTouchSlop) {
				// Once this returns true, the rest of the gesture goes to onTouchEvent; mLastX
				// still holds the down position, so the first scroll step covers the slop distance
				// too.
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			// Dragging left (x decreasing) gives a positive delta and scrolls toward later items.
			scrollToClamped(getScrollX() + (int) (mLastX - ev.getX()));
		}
		mLastX = ev.getX();
		// Consumes every event, so the parent never gets a gesture that reaches here.
		return true;
	}
}

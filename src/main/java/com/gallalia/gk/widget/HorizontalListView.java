/*
 * Lays out one view per adapter item in a horizontal LinearLayout inside a scroll view. A
 * DataSetObserver registered on the adapter calls fillViews on every change. fillViews reuses the
 * child at each index as convertView, swaps in a different view only when the adapter returns one,
 * and trims surplus children.
 */
package com.gallalia.gk.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * Horizontal strip of the adapter's views, rebuilt whenever the adapter reports a change.
 */
public class HorizontalListView extends HorizontalScrollView {

	/**
	 * The single child a HorizontalScrollView may host; all item views live inside it.
	 */
	private LinearLayout mContainer;
	private ListAdapter mAdapter;

	private DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillViews();
		}

		@Override
		public void onInvalidated() {
			fillViews();
		}
	};

	public HorizontalListView(Context context) {
		super(context);
		init(context);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public HorizontalListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setHorizontalScrollBarEnabled(false);
		mContainer = new LinearLayout(context);
		mContainer.setOrientation(LinearLayout.HORIZONTAL);
		// A WRAP_CONTENT width lets the strip grow wider than the scroll view, which is what makes
		// it scroll.
		addView(mContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public ListAdapter getAdapter() {
		return mAdapter;
	}

	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			// Unregistering stops the old adapter's changes from rebuilding this view.
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		fillViews();
	}

	private void fillViews() {
		// A null adapter gives count 0, so every child is removed below.
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			View old = mContainer.getChildAt(i);
			// The current child at i is passed as convertView so that the adapter can rebind it
			// instead of building a new view.
			View view = mAdapter.getView(i, old, mContainer);
			if (view != old) {
				if (old != null) {
					mContainer.removeViewAt(i);
				}
				mContainer.addView(view, i);
			}
		}
		// Drops children left over after the data shrank. For example, 5 children with count 3
		// calls removeViews(3, 2).
		if (mContainer.getChildCount() > count) {
			mContainer.removeViews(count, mContainer.getChildCount() - count);
		}
	}
}

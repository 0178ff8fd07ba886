/*
 * Expandable list that can measure itself against an enlarged height limit and report when
 * scrolling stops at its top or bottom edge. setMeasureSpec switches the measuring mode.
 * setInteractive turns on the edge callbacks, and the two listener setters route them by making
 * the view its own scroll listener.
 */
package com.rensabex.xwin.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

public class CustomExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener{

	private OnScrollTopListener onScrollTopListener;
	private OnScrollBottomListener onScrollBottomListener;
	private boolean measureSpec = false, interactive = false;

	public CustomExpandableListView(Context context) {
		super(context);
	}

	public CustomExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public boolean isMeasureSpec() {
		return measureSpec;
	}

	public void setMeasureSpec(boolean b) {
		measureSpec = b;
	}
	
	public boolean isInteractive() {
		return interactive;
	}

	public void setInteractive(boolean b) {
		interactive = b;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = heightMeasureSpec;
		try {			
			// With the flag set, the parent's height spec is replaced by AT_MOST 20000 pixels, so
			// the list measures to its content height up to that limit.
			if (isMeasureSpec()) height = MeasureSpec.makeMeasureSpec(20000, MeasureSpec.AT_MOST);		
		} catch (Exception ex){
		}
		super.onMeasure(widthMeasureSpec, height);
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		try {
			if (isInteractive()){
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
					// Top means item 0 is shown with its top edge not cut off. On an empty list
					// getChildAt(0) is null, the resulting exception is caught, and neither
					// callback fires.
					if (view.getFirstVisiblePosition() == 0 && view.getChildAt(0).getTop() >= 0){
						if (null != onScrollTopListener){
							onScrollTopListener.onScrollTop();
						}
					}
					// Bottom also requires the last child's bottom to lie within the measured
					// height. A list whose content fits entirely on screen triggers both callbacks
					// in one pass.
					if (view.getLastVisiblePosition() == view.getCount()-1 && (view.getChildAt(view.getChildCount() - 1).getBottom() <= view.getMeasuredHeight())) {
						if (null != onScrollBottomListener){
							onScrollBottomListener.onScrollBottom();
						}
					}
				}
			}
		} catch (Exception ex){
		}
	}	
	
	public void setOnScrollTopListener(OnScrollTopListener listener) {
		// The list keeps only one scroll listener, so this replaces any listener set earlier
		// through setOnScrollListener.
		setOnScrollListener(this);
		onScrollTopListener = listener;
	}

	public void setOnScrollBottomListener(OnScrollBottomListener listener) {
		setOnScrollListener(this);
		onScrollBottomListener = listener;
	}	

	public interface OnScrollTopListener {
		void onScrollTop();
	}
	
	public interface OnScrollBottomListener {
		void onScrollBottom();
	}	
}

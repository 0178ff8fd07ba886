/*
 * GridView that can size itself to its full content height for use inside a scrolling parent, and
 * can report when it comes to rest at its top or bottom. setExpanded switches the measuring mode.
 * setInteractive turns on the edge callbacks, whose setters make the view its own scroll listener.
 */
package com.rensabex.xwin.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;

/**
 * Custom layout to enable GridView Scrolling Inside Scrollview 
 */

public class CustomGridView extends GridView implements AbsListView.OnScrollListener {

	private OnScrollTopListener onScrollTopListener;
	private OnScrollBottomListener onScrollBottomListener;
	private boolean expanded = false, interactive = false;

    public CustomGridView(Context context) {
        super(context);
    }

    public CustomGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }	
    
	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean b) {
		expanded = b;
	}
	
	public boolean isInteractive() {
		return interactive;
	}

	public void setInteractive(boolean b) {
		interactive = b;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		try {			
			if (isExpanded()){
				// Shifting MAX_VALUE right by two keeps the size inside the bits a MeasureSpec
				// reserves for size, below its two mode bits. AT_MOST with that value then acts as
				// a nearly unbounded cap, so every row is measured.
				int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
				super.onMeasure(widthMeasureSpec, expandSpec);
				ViewGroup.LayoutParams params = getLayoutParams();
				// Stores the measured content height in the layout params, so the parent lays the
				// grid out at that height. If the params are null, the exception is caught
				// silently.
				params.height = getMeasuredHeight();
			} else {
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}
		} catch (Exception ex){
		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		try {
			if (isInteractive()){
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
					if (view.getFirstVisiblePosition() == 0 && view.getChildAt(0).getTop() >= 0){
						if (null != onScrollTopListener){
							onScrollTopListener.onScrollTop();
						}
					}
					// Unlike the top check, this fires whenever the last item is visible at all,
					// even if it is only partly on screen.
					if (view.getLastVisiblePosition() == view.getCount()-1){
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
		// The list keeps only one scroll listener, so registering here replaces any listener set
		// earlier through setOnScrollListener.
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

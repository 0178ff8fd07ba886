package com.rensabex.xwin.utils;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public abstract class CustomRecyclerViewScrollListener extends RecyclerView.OnScrollListener {

	private int visibleThreshold = 5;
    private int currentPage = 0;
    private int previousTotalItemCount = 0;
    private boolean loading = true;
    private int startingPageIndex = 0;
    private RecyclerView.LayoutManager layoutManager;
    
    public CustomRecyclerViewScrollListener(GridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        visibleThreshold = visibleThreshold * layoutManager.getSpanCount();
    }

    public CustomRecyclerViewScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public CustomRecyclerViewScrollListener(StaggeredGridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        visibleThreshold = visibleThreshold * layoutManager.getSpanCount();
    }   
    
    private int getLastVisibleItem(int[] lastPositions) {
        int maxSize = 0;
        try {
	        for (int i = 0; i < lastPositions.length; i++) {
	            if (i == 0) {
	                maxSize = lastPositions[i];
	            }
	            else if (lastPositions[i] > maxSize) {
	                maxSize = lastPositions[i];
	            }
	        }
        } catch (Exception ex){
        }
        return maxSize;
    }
    
    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
    	try {
	        // Get the total item count
	        int totalItemCount = layoutManager.getItemCount();
	
	        // Get last visible item position
	        int lastVisibleItemPosition = 0;
	        if (layoutManager instanceof StaggeredGridLayoutManager) {
	            int[] lastVisibleItemPositions = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
	            lastVisibleItemPosition = getLastVisibleItem(lastVisibleItemPositions);
	        } else if (layoutManager instanceof GridLayoutManager) {
	            lastVisibleItemPosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
	        } else if (layoutManager instanceof LinearLayoutManager) {
	            lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
	        }
	
	        // If the total item count has dropped, assume the
	        // list is invalidated and should be reset back to initial state
	        if (totalItemCount < previousTotalItemCount) {
	            this.currentPage = this.startingPageIndex;
	            this.previousTotalItemCount = totalItemCount;
	            if (totalItemCount == 0) { this.loading = true; }
	        }
	        // If it's still loading, we check to see if the dataset count has
	        // changed, if so we conclude it has finished loading and update the
	        // total item count.
	        if (loading && (totalItemCount > previousTotalItemCount)) {
	            loading = false;
	            previousTotalItemCount = totalItemCount;
	        }
	
	        // If it isn't currently loading, we check to see if we have breached
	        // the visibleThreshold and need to reload more data.
	        // If we do need to reload some more data, we execute onLoadMore to fetch the data.
	        if (!loading && (lastVisibleItemPosition + visibleThreshold) > totalItemCount) {
	            onLoadMore(++currentPage, totalItemCount, view);
	            loading = true;
	        }
    	} catch (Exception ex){    	
    	}
    }	
	
    public void resetState() {
        this.currentPage = this.startingPageIndex;
        this.previousTotalItemCount = 0;
        this.loading = true;
    }	
    
	public abstract void onLoadMore(int page, int totalItemsCount, RecyclerView view);	
}

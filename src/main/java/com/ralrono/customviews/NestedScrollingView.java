/*
 * NestedScrollView that tells a ScrollListener when its nested scrolling switches between dragging
 * and idle, reusing RecyclerView's scroll state constants. Starting a nested scroll, by this view
 * or a child, reports DRAGGING, and stopNestedScroll reports IDLE; updateScrollState passes on
 * only actual changes.
 */
package com.ralrono.customviews;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class NestedScrollingView extends NestedScrollView {

    private ScrollListener scrollListener;
    private int scrollState = 0; // see RecyclerView.SCROLL_STATE_IDLE

    public NestedScrollingView(Context context) {
        super(context);
    }

    public NestedScrollingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NestedScrollingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollListener(ScrollListener scrollListener){
        this.scrollListener = scrollListener;
    }


    @Override
    public void stopNestedScroll() {
        super.stopNestedScroll();
        updateScrollState(RecyclerView.SCROLL_STATE_IDLE);
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        // Reported before the superclass decides, so DRAGGING is sent even when the superclass
        // declines the nested scroll.
        updateScrollState(RecyclerView.SCROLL_STATE_DRAGGING);
        return super.onStartNestedScroll(child, target, nestedScrollAxes);
    }

    @Override
    public boolean startNestedScroll(int axes) {
        boolean result = super.startNestedScroll(axes);
        updateScrollState(RecyclerView.SCROLL_STATE_DRAGGING);
        return result;
    }

    private void updateScrollState(int scrollState){

        // Without a listener the stored state is left unchanged, so the first event after
        // setScrollListener is compared against the state from before.
        if (scrollListener == null)
            return;
        // Duplicate states are dropped, e.g. repeated starts while already dragging send only one
        // DRAGGING.
        if (this.scrollState != scrollState) {
            scrollListener.onScrollStateChanged(scrollState);
            this.scrollState = scrollState;
        }
    }

    public interface ScrollListener {
        void onScrollStateChanged(int newState);
    }

}

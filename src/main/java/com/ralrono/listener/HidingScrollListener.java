/*
 * Keeps a running sum of vertical scroll in the direction that would flip controlsVisible, and
 * flips it once the sum passes the threshold.
 */
package com.ralrono.listener;

import android.support.v7.widget.RecyclerView;

/**
 * Tells a list's screen when to hide and when to show a bar over the list: scrolling down past a
 * small threshold hides it, scrolling back up past the same threshold shows it again. Each call is
 * made once per change, not on every scroll step.
 */
public abstract class HidingScrollListener extends RecyclerView.OnScrollListener {
    private static final int HIDE_THRESHOLD = 20;

    private int scrolledDistance = 0;
    private boolean controlsVisible = true;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        // The check runs before this step's dy is added, so the flip happens on the call after the
        // threshold is crossed. For example, with dy 15 and then 10 the sum reaches 25, and onHide
        // runs on the third call.
        if (scrolledDistance > HIDE_THRESHOLD && controlsVisible) {
            onHide();
            controlsVisible = false;
            scrolledDistance = 0;
        } else if (scrolledDistance < -HIDE_THRESHOLD && !controlsVisible) {
            onShow();
            controlsVisible = true;
            scrolledDistance = 0;
        }

        // Only movement in the direction that would change the state is summed.
        if ((controlsVisible && dy > 0) || (!controlsVisible && dy < 0)) {
            // Scrolling the other way is ignored, not subtracted: down 15, up 10, then down 10
            // sums to 25.
            scrolledDistance += dy;
        }
    }

    public abstract void onHide();

    public abstract void onShow();
}

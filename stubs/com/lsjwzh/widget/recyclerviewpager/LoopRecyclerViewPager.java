// Stand-in for com.lsjwzh's LoopRecyclerViewPager: a RecyclerView that shows one item a page
// (with a horizontal layout each page is as wide as the pager) and keeps its current page.
// The fling settings are only kept.
package com.lsjwzh.widget.recyclerviewpager;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class LoopRecyclerViewPager extends RecyclerView {

    private float triggerOffset = 0.25f;
    private float flingFactor = 0.15f;
    private boolean singlePageFling;
    /**
     * Only setAdapter and scrollToPosition change this, so a swipe leaves the current page as it
     * was.
     */
    private int currentPosition;

    public LoopRecyclerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTriggerOffset(float triggerOffset) {
        this.triggerOffset = triggerOffset;
    }

    public void setFlingFactor(float flingFactor) {
        this.flingFactor = flingFactor;
    }

    public void setSinglePageFling(boolean singlePageFling) {
        this.singlePageFling = singlePageFling;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    @Override
    public void setAdapter(Adapter<?> adapter) {
        super.setAdapter(adapter);
        currentPosition = 0;
    }

    @Override
    public void scrollToPosition(int position) {
        if (getAdapter() != null && position >= 0 && position < getAdapter().getItemCount()) {
            currentPosition = position;
        }
        super.scrollToPosition(position);
    }

    @Override
    public void smoothScrollToPosition(int position) {
        // This jumps straight to the page, unlike the library's pager, which scrolls there
        // smoothly.
        scrollToPosition(position);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Every page gets the pager's width
        if (isHorizontal() && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
            for (View item : getItemViews()) {
                item.getLayoutParams().width = width;
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}

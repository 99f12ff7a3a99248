// Stand-in for the Android support library's RecyclerView: a small list view with no recycling.
// It holds one ScrollView (vertical: a column of rows, span count items a row) or one
// HorizontalScrollView (LinearLayoutManager.HORIZONTAL: one row of items) and builds every item
// through the adapter on setAdapter, setLayoutManager and notifyDataSetChanged.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends FrameLayout {

    private Adapter<?> adapter;
    private LayoutManager layoutManager;

    private FrameLayout scroller;
    private LinearLayout content;
    private final List<View> itemViews = new ArrayList<>();
    private int pendingPosition = -1;

    private OnTouchListener touchListener;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        buildScroller();
    }

    public void setAdapter(Adapter<?> adapter) {
        // An adapter keeps only the last RecyclerView it was set on, so notifyDataSetChanged
        // rebuilds only that one; the library's adapter notifies every RecyclerView it is attached
        // to.
        if (this.adapter != null && this.adapter.recyclerView == this) {
            this.adapter.recyclerView = null;
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.recyclerView = this;
        }
        pendingPosition = -1;
        scroller.scrollTo(0, 0);
        rebuild();
    }

    public Adapter<?> getAdapter() {
        return adapter;
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        buildScroller();
        rebuild();
    }

    /** Every item is built and laid out anyway, so the hint changes nothing here. */
    public void setHasFixedSize(boolean hasFixedSize) {
    }

    /** Scrolls so that the item's row (or, horizontally, the item) starts at the top (left). */
    public void scrollToPosition(int position) {
        pendingPosition = position;
        if (!isLayoutRequested()) {
            applyScroll();
        } // else onLayout scrolls once the items have their places
    }

    /** Same as scrollToPosition: jumps, so the result is there at once. */
    public void smoothScrollToPosition(int position) {
        scrollToPosition(position);
    }

    /** The listener sees every touch first, even those the inner scroll view consumes. */
    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        touchListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (touchListener != null && isEnabled() && touchListener.onTouch(this, event)) {
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        applyScroll();
    }

    protected boolean isHorizontal() {
        return layoutManager instanceof LinearLayoutManager
                && ((LinearLayoutManager) layoutManager).orientation == LinearLayoutManager.HORIZONTAL;
    }

    /** The item views in adapter order. */
    protected List<View> getItemViews() {
        return itemViews;
    }

    private void buildScroller() {
        boolean horizontal = isHorizontal();
        removeAllViews();
        scroller = horizontal ? new HorizontalScrollView(getContext()) : new ScrollView(getContext());
        content = new LinearLayout(getContext());
        content.setOrientation(horizontal ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        scroller.addView(content, new LayoutParams(
                horizontal ? LayoutParams.WRAP_CONTENT : LayoutParams.MATCH_PARENT,
                horizontal ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT));
        addView(scroller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    void rebuild() {
        content.removeAllViews();
        itemViews.clear();
        if (adapter == null) {
            return;
        }
        boolean horizontal = isHorizontal();
        int span = layoutManager instanceof GridLayoutManager ? ((GridLayoutManager) layoutManager).spanCount : 1;
        LinearLayout row = null;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            ViewGroup parent = content;
            if (!horizontal) {
                if (i % span == 0) {
                    row = new LinearLayout(getContext());
                    row.setOrientation(LinearLayout.HORIZONTAL);
                    content.addView(row, new LinearLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                }
                parent = row;
            }
            // The parent handed to onCreateViewHolder is the inner row or LinearLayout, not the
            // RecyclerView itself as in the library, so views inflated against it get LinearLayout
            // layout params.
            View item = createItem(adapter, parent, i);
            parent.addView(item);
            itemViews.add(item);
        }
    }

    private static <VH extends ViewHolder> View createItem(Adapter<VH> adapter, ViewGroup parent, int position) {
        int type = adapter.getItemViewType(position);
        VH holder = adapter.onCreateViewHolder(parent, type);
        holder.itemViewType = type;
        adapter.onBindViewHolder(holder, position);
        return holder.itemView;
    }

    private void applyScroll() {
        if (pendingPosition < 0) {
            return;
        }
        if (pendingPosition >= itemViews.size()) {
            pendingPosition = -1;
            return;
        }
        View item = itemViews.get(pendingPosition);
        if (!item.isLaidOut()) {
            return;
        }
        if (isHorizontal()) {
            scroller.scrollTo(item.getLeft(), 0);
        } else {
            scroller.scrollTo(0, ((View) item.getParent()).getTop());
        }
        pendingPosition = -1;
    }

    public abstract static class LayoutManager {
    }

    public abstract static class ViewHolder {

        public final View itemView;
        int itemViewType;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }

        public final int getItemViewType() {
            return itemViewType;
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {

        RecyclerView recyclerView;

        public int getItemViewType(int position) {
            return 0;
        }

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        /** Rebuilds every item of the RecyclerView this adapter is set on. */
        public final void notifyDataSetChanged() {
            if (recyclerView != null) {
                recyclerView.rebuild();
            }
        }
    }
}

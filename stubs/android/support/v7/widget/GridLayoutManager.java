// Stand-in for the Android support library's GridLayoutManager: a vertical layout that records
// the span count; RecyclerView puts that many items in each row.
package android.support.v7.widget;

import android.content.Context;

public class GridLayoutManager extends LinearLayoutManager {

    final int spanCount;

    public GridLayoutManager(Context context, int spanCount) {
        super(context, VERTICAL, false);
        // Below 1 becomes 1 here, while the library throws.
        this.spanCount = Math.max(1, spanCount);
    }
}

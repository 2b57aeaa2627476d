/*
 * A ListView that grows its own height to fit all rows, so the list itself never needs to scroll.
 * The height is recomputed in onDraw only when the item count changes, by setting it on the layout
 * params and reapplying them. An empty list gets height 0.
 */
package com.peltafen.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

public class ExpandedListView extends ListView {
    private int lastCount = 0;
    private ViewGroup.LayoutParams cachedLayoutParams;

    public ExpandedListView(Context context, AttributeSet attributes) {
        super(context, attributes);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getCount() != lastCount) {
            lastCount = getCount();
            cachedLayoutParams = getLayoutParams();
            if (getCount() > 0) {
                int heightSum = 0,
                        childCount = 0,
                        heightPlus = (getDividerHeight() > 0 ? getDividerHeight() : 0);

                for (int i = 0; i < getCount(); i++) {
                    if (getChildAt(i) != null) {
                        heightSum += getChildAt(i).getHeight() + heightPlus;
                        childCount++;
                    }
                }

                // Rows without a child view are assumed to be as tall as the first row
                int emptyCount = getCount() - childCount;
                // Example: 5 items, 3 child views of 100 px and a 2 px divider give 3 × 102 = 306,
                // plus the 2 rows without a view at 100 + 2 each, for 510 px in all.
                int firstRowHeight = childCount > 0 ? getChildAt(0).getHeight() : measureFirstRow();
                cachedLayoutParams.height = heightSum + ((firstRowHeight + heightPlus) * emptyCount);
            } else {
                cachedLayoutParams.height = 0;
            }
            setLayoutParams(cachedLayoutParams);
        }
        super.onDraw(canvas);
    }

    /**
     * Builds row 0 through the adapter and measures it at the list's exact width with unbounded
     * height.
     */
    private int measureFirstRow() {
        View row = getAdapter().getView(0, null, this);
        row.measure(View.MeasureSpec.makeMeasureSpec(getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return row.getMeasuredHeight();
    }
}

package com.obdelin.tabandroid.diziizle.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A RecyclerView that installs its own grid: as many columns as android:columnWidth fits into
 * its width (at least one).
 */
public class AutofitRecyclerView extends RecyclerView {
    // Used when the layout gives no android:columnWidth.
    private static final int DEFAULT_COLUMN_WIDTH_DP = 150;
    private GridLayoutManager manager;
    private int columnWidth;

    public AutofitRecyclerView(Context context) {
        super(context);
        init(context, null);
    }

    public AutofitRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public AutofitRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        columnWidth = -1;
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.columnWidth});
            columnWidth = array.getDimensionPixelSize(0, -1);
            array.recycle();
        }
        if (columnWidth <= 0) {
            columnWidth = (int) (DEFAULT_COLUMN_WIDTH_DP * context.getResources().getDisplayMetrics().density);
        }
        // Set here, so the list works before its first measure; onMeasure fits the columns.
        manager = new GridLayoutManager(context, spanCountFor(context.getResources().getDisplayMetrics().widthPixels));
        setLayoutManager(manager);
    }

    private int spanCountFor(int width) {
        return Math.max(1, width / columnWidth);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        int spanCount = spanCountFor(getMeasuredWidth());
        if (getMeasuredWidth() > 0 && manager.getSpanCount() != spanCount) {
            manager.setSpanCount(spanCount);
        }
    }
}

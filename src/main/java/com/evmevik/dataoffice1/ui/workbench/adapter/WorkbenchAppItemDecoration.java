/*
 * Sets each RecyclerView item's offsets to zero on the top and left and to mOffsetSize on the
 * right and bottom. Because mOffsetSize is set to 0 in the constructor, all four offsets come out
 * as zero.
 */
package com.evmevik.dataoffice1.ui.workbench.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class WorkbenchAppItemDecoration extends RecyclerView.ItemDecoration {

    private Context mContext;
    private DisplayMetrics mDisplayMetrics;

    // Item之间的边距
    private int mOffsetSize;

    private int mTopOffset;
    private int mLeftOffset;
    private int mRightOffset;
    private int mBottomOffset;

    public WorkbenchAppItemDecoration(Context context) {
        this.mContext = context;
        mDisplayMetrics = context.getResources().getDisplayMetrics();

        // Pixel spacing for the right and bottom edges only; a value of 8, for example, would
        // leave an 8 px gap to the right of and below every item.
        mOffsetSize = 0;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // These fields are recomputed on every call, so between calls they hold only the values
        // for the last item measured.
        mTopOffset = 0;
        mLeftOffset = 0;
        mRightOffset = mOffsetSize;
        mBottomOffset = mOffsetSize;

        outRect.set(mLeftOffset, mTopOffset, mRightOffset, mBottomOffset);
    }
}

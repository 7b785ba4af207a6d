/*
 * ListView that measures every row and takes their full height, so an outer scrolling container
 * scrolls it rather than the list scrolling itself.
 */
package com.evmevik.dataoffice1.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 不自己滚动的 ListView：高度撑开到全部行，放在滚动布局里使用
 */
public class NoScrollListView extends ListView {

    public NoScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with a very large size makes ListView measure all rows. The shift by 2 keeps the
        // size out of the two top bits, where MeasureSpec stores the mode.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST));
    }
}

/*
 * Draws a row of dot indicators for the banner's BaseIndicator, with the current page's dot in
 * white and every other dot in white40. onMeasure sizes the view from the page count in the shared
 * config and also sets maxRadius, which onDraw then uses as the vertical centre of the dots. With
 * one page or none, both methods return early, so the base class measurement stands and no dots
 * are drawn. Dots are laid out left to right, and each step advances by one dot width plus the
 * spacing.
 */
package com.evmevik.dataoffice1.ui.home;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.evmevik.dataoffice1.R;
import com.youth.banner.indicator.BaseIndicator;
import com.youth.banner.util.BannerUtils;

public class MyCircleIndicator extends BaseIndicator {
    /**
     * The normal and selected widths are both 6dp, so every dot has a 3dp radius and only the
     * colour marks the selected page.
     */
    final int INDICATOR_NORMAL_WIDTH = BannerUtils.dp2px(6);
    final int INDICATOR_SELECTED_WIDTH = BannerUtils.dp2px(6);
    final int INDICATOR_SPACE = BannerUtils.dp2px(7);
    private int mNormalRadius = INDICATOR_NORMAL_WIDTH / 2;
    private int mSelectedRadius = INDICATOR_SELECTED_WIDTH / 2;
    private int maxRadius;//需要用到的最大半径

    private Context mContext;

    public MyCircleIndicator(Context context) {
        this(context, null);
        mContext = context;
    }

    public MyCircleIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        mContext = context;
    }

    public MyCircleIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //计算总长度和总高度
        int count = config.getIndicatorSize();
        // For a count of 0 or 1, super.onMeasure has already set a size, and the method keeps it.
        if (count <= 1) {
            return;
        }
        mNormalRadius = INDICATOR_NORMAL_WIDTH / 2;
        mSelectedRadius = INDICATOR_SELECTED_WIDTH / 2;
        maxRadius = Math.max(mSelectedRadius, mNormalRadius);
        // Width is every dot's width plus the gaps between them. With 3 pages this is 2*6 + 6 +
        // 2*7 = 32dp, and the height is 6dp.
        int estimatedWidth = (count - 1) * INDICATOR_NORMAL_WIDTH + INDICATOR_SELECTED_WIDTH + (count - 1) * INDICATOR_SPACE;
        int estimatedHeight = Math.max(INDICATOR_NORMAL_WIDTH, INDICATOR_SELECTED_WIDTH);

        setMeasuredDimension(estimatedWidth, estimatedHeight);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = config.getIndicatorSize();
        // No dots are drawn for a count of 0 or 1. This also avoids relying on maxRadius, which is
        // only set once onMeasure sees more than one page.
        if (count <= 1) {
            return;
        }
        float cx = 0;
        // 逐个绘制指示点，选中项使用白色
        for (int i = 0; i < count; i++) {
            mPaint.setColor(config.getCurrentPosition() == i ? mContext.getResources().getColor(R.color.white) : mContext.getResources().getColor(R.color.white40));
            int size = config.getCurrentPosition() == i ? INDICATOR_SELECTED_WIDTH : INDICATOR_NORMAL_WIDTH;
            float radius = config.getCurrentPosition() == i ? mSelectedRadius : mNormalRadius;
            float cy = maxRadius;
            // Each circle's left edge sits at cx, so its centre is cx plus the radius. With 3
            // dots, the left edges fall at 0, 13 and 26dp.
            canvas.drawCircle(cx + radius, cy, radius, mPaint);
            cx += size + INDICATOR_SPACE;
        }
    }
}

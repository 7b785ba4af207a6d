/*
 * Image view that draws its content clipped to a circle centred in the view, whose diameter is the
 * shorter side.
 */
package com.evmevik.dataoffice1.ui.my.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 圆形头像：绘制时裁剪为以较短边为直径的内切圆
 */
public class CircleImageView extends AppCompatImageView {
    private final Path mClipPath = new Path();

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mClipPath.reset();
        // For a 200x100 view this gives centre (100, 50) and radius 50. The path is rebuilt on
        // every draw, so it follows size changes without extra hooks.
        mClipPath.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        // The save/restore pair keeps the clip local to this image, so drawing done after
        // super.onDraw is not clipped.
        canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}

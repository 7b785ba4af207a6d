/*
 * Stand-in for ImageSelector's ImageLoader (com.yuyh.library.imgsel), a small replacement written
 * for this project: the app's way of drawing a picture file into the picker's grid.
 */
package com.yuyh.library.imgsel.common;

import android.content.Context;
import android.widget.ImageView;

public interface ImageLoader {

    void displayImage(Context context, String path, ImageView imageView);
}

/*
 * Stand-in for ImageSelector's ISNav (com.yuyh.library.imgsel), a small replacement written for
 * this project: holds the app's ImageLoader and opens the picker, ISListActivity, for a result.
 */
package com.yuyh.library.imgsel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.yuyh.library.imgsel.common.ImageLoader;
import com.yuyh.library.imgsel.config.ISListConfig;

public class ISNav {

    private static final ISNav INSTANCE = new ISNav();
    private ImageLoader imageLoader;

    public static ISNav getInstance() {
        return INSTANCE;
    }

    public void init(ImageLoader loader) {
        imageLoader = loader;
    }

    void displayImage(Context context, String path, ImageView imageView) {
        imageLoader.displayImage(context, path, imageView);
    }

    /** source is an androidx Fragment or an Activity, which receives the result for reqCode. */
    public void toListActivity(Object source, ISListConfig config, int reqCode) {
        Context context = source instanceof Fragment ? ((Fragment) source).requireContext() : (Activity) source;
        Intent intent = new Intent(context, ISListActivity.class).putExtra(ISListActivity.INTENT_CONFIG, config);
        if (source instanceof Fragment) {
            ((Fragment) source).startActivityForResult(intent, reqCode);
        } else {
            ((Activity) source).startActivityForResult(intent, reqCode);
        }
    }
}

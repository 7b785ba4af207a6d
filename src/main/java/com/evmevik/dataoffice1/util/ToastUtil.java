/*
 * Shows centred custom toasts from the application context: a text-only toast and an image toast.
 * Each is kept as one static Toast object, built on first use. Every show inflates a fresh layout,
 * sets the text and optional image, and replaces the toast's view. A new call therefore reuses the
 * same Toast rather than stacking another one. cancelToast hides both.
 */
package com.evmevik.dataoffice1.util;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evmevik.dataoffice1.MainApplication;
import com.evmevik.dataoffice1.R;

/**
 * Toast 工具类
 */

public class ToastUtil {
    /**
     * Shared by shortToast and longToast; its gravity is set once, when it is created.
     */
    private static Toast mToast;
    /**
     * Shared by every image variant, including the left-aligned layout, so a later call replaces
     * whichever image toast is showing.
     */
    private static Toast mImageToast;

    public static void cancelToast(){
        if(mToast!=null){
            mToast.cancel();
        }
        if(mImageToast!=null){
            mImageToast.cancel();
        }
    }

    private static Toast initToast(){
        if(mToast == null){
            mToast = Toast.makeText(MainApplication.getInstance(), "", Toast.LENGTH_SHORT);
            // Runs only on first creation. setToastGravity does nothing while mToast is null,
            // which is why this call follows the assignment.
            setToastGravity(Gravity.CENTER, 0, 0);
        }
        return mToast;
    }

    public static void shortToast(String text){
        normalToast(text, Toast.LENGTH_SHORT);
    }

    public static void longToast(String text){
        normalToast(text, Toast.LENGTH_LONG);
    }

    private static void normalToast(String text, int length){
        initToast();
        if(mToast!=null){
            // A new view is inflated with no parent on every call; a null text leaves the layout's
            // own text.
            View toastView = LayoutInflater.from(MainApplication.getInstance()).inflate(R.layout.toast_simple_view, null);
            TextView tv_tip = toastView.findViewById(R.id.tv_tip);
            if(text!=null){
                tv_tip.setText(text);
            }
            mToast.setView(toastView);
            mToast.setDuration(length);
            mToast.show();
        }
    }

    /**
     * Only changes the text toast, and only after a first show or initToast has created it.
     */
    public static void setToastGravity(int gravity, int xOffset, int yOffset){
        if(mToast!=null){
            mToast.setGravity(gravity, xOffset, yOffset);
        }
    }

    private static Toast initImageToast(){
        if(mImageToast == null){
            mImageToast = new Toast(MainApplication.getInstance());
            mImageToast.setGravity(Gravity.CENTER, 0, 0);
        }
        return mImageToast;
    }

    public static void shortImageToast(String text){
        imageToast(text, null, Toast.LENGTH_SHORT);
    }

    public static void longImageToast(String text){
        imageToast(text, null,  Toast.LENGTH_LONG);
    }

    public static void shortImageToast(String text, int id){
        imageToast(text, id, Toast.LENGTH_SHORT);
    }

    public static void longImageToast(String text, int id){
        imageToast(text, id,  Toast.LENGTH_LONG);
    }

    public static void longLeftImageToast(String text, int id){
        imageToastLeft(text, id,  Toast.LENGTH_LONG);
    }
    private static void imageToast(String text, Integer id, int length){
        initImageToast();
        if(mImageToast!=null){
            View toastView = LayoutInflater.from(MainApplication.getInstance()).inflate(R.layout.toast_view, null);
            TextView tv_tip = toastView.findViewById(R.id.tv_tip);
            ImageView iv_tip = toastView.findViewById(R.id.iv_tip);
            if(text!=null){
                tv_tip.setText(text);
            }
            // id is boxed so that the text-only overloads can pass null and keep the layout's
            // default image.
            if(id!=null){
                iv_tip.setImageResource(id);
            }
            mImageToast.setView(toastView);
            mImageToast.setDuration(length);
            mImageToast.show();
        }
    }
    private static void imageToastLeft(String text, Integer id, int length){
        initImageToast();
        if(mImageToast!=null){
            // Works like imageToast but with the toast_left_view layout; the centre gravity of the
            // shared toast still applies.
            View toastView = LayoutInflater.from(MainApplication.getInstance()).inflate(R.layout.toast_left_view, null);
            TextView tv_tip = toastView.findViewById(R.id.tv_tip);
            ImageView iv_tip = toastView.findViewById(R.id.iv_tip);
            if(text!=null){
                tv_tip.setText(text);
            }
            if(id!=null){
                iv_tip.setImageResource(id);
            }
            mImageToast.setView(toastView);
            mImageToast.setDuration(length);
            mImageToast.show();
        }
    }
}

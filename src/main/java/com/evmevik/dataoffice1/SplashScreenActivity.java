/*
 * Splash screen that plays a GIF once and then opens MainActivity or LoginActivity, depending on
 * whether a token is stored. Navigation starts from whichever comes first: a GIF load failure, the
 * end of the GIF's total frame delay (2 s if that cannot be read), or a 10 s fallback. Each
 * trigger calls jump, which waits another second and then finishes the splash, so later triggers
 * find it finishing and do nothing.
 */
package com.evmevik.dataoffice1;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.evmevik.dataoffice1.ui.login.LoginActivity;
import com.evmevik.dataoffice1.util.SharedPreferencesUtils;

public class SplashScreenActivity extends BaseActivity {
    private ImageView gif_iv;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setReservedTop(false);
        setContentView(R.layout.activity_splash_screen);
        // 隐藏导航栏，沉浸式全屏
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        gif_iv = findViewById(R.id.gif_iv);
        //加载启动页gif
        Glide.with(this).load(R.drawable.splash_bg_gif)
                .listener(new RequestListener<Integer, GlideDrawable>() {

                    @Override
                    public boolean onException(Exception e, Integer model, Target<GlideDrawable> target, boolean isFirstResource) {
                        jump();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(final GlideDrawable resource, Integer model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        try {
                            // The play time is the sum of per-frame delays. For example, 25 frames
                            // of 80 ms give 2000 ms, so navigation begins about 3 s after the GIF
                            // is ready once jump's extra second is added.
                            GifDrawable drawable = (GifDrawable) resource;
                            GifDecoder decoder = drawable.getDecoder();
                            int totalCount = drawable.getFrameCount();
                            int totalDuration = 0;
                            for (int index = 0; index < totalCount; index++){
                                totalDuration += decoder.getDelay(index);
                            }
                            gif_iv.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // 如果希望循环播放，可以屏蔽下面这行代码
                                    //清楚动画数据，停止播放
                                    resource.stop();
                                    jump();
                                }
                            }, totalDuration);
                        }catch (Exception e){
                            // Reached if the resource is not a GifDrawable or its frame delays
                            // cannot be read. A fixed 2000 ms is used in place of the computed
                            // length.
                            gif_iv.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // 如果希望循环播放，可以屏蔽下面这行代码
                                    //清楚动画数据，停止播放
                                    resource.stop();
                                    jump();
                                }
                            }, 2000);
                        }

                        // Playback starts only after the stop-and-jump task is scheduled, so the
                        // delay is timed from roughly the first frame.
                        resource.start();

                        // Returning false lets Glide still put the drawable into the ImageView.
                        return false;
                    }
                }).into(new GlideDrawableImageViewTarget(gif_iv,1).getView());

        // 启动界面10s还没走自动走
        try {
            // Fallback in case neither Glide callback leads to navigation within 10000 ms. The
            // isDestroyed check avoids jumping from a splash that is already gone.
            new android.os.Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isDestroyed()) {
                        jump();
                    }
                }
            }, 10000);
        }catch (Exception e){

        }



    }

    /**
     * Every path adds another 1 s before navigating. A non-empty stored token leads to
     * MainActivity, otherwise to LoginActivity. finish() removes the splash screen from the back
     * stack. A splash that is already finishing (the user left it) jumps nowhere.
     */
    private void jump(){
        // 小动画放完或者10s到跳转，延迟1s跳
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // 用户已退出启动页时不再跳转
                if (isFinishing()) {
                    return;
                }
                // 检查是否有token
                String token = (String) SharedPreferencesUtils.getParam(getApplicationContext(), "token", "");
                if (!TextUtils.isEmpty(token)) {
                    // MainActivity is chosen purely on a non-empty stored token. The token is not
                    // checked against the server here.
                    Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
                    startActivity(intent);

                } else {
                    Intent intent = new Intent(SplashScreenActivity.this, LoginActivity.class);
                    startActivity(intent);
                }

                finish();
            }
        }, 1000);
    }
}

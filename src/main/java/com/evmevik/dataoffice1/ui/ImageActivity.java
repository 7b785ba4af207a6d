/*
 * Shows one image full screen and closes when it is tapped. The image comes from the "imgUrl"
 * intent extra and is loaded by Universal Image Loader. If that extra is missing or empty, the
 * screen instead shows an avatar bitmap built from the logged-in user's real name.
 */
package com.evmevik.dataoffice1.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.evmevik.dataoffice1.BaseActivity;
import com.evmevik.dataoffice1.MainApplication;
import com.evmevik.dataoffice1.R;
import com.evmevik.dataoffice1.util.NameAvatarBitmapUtil;

public class ImageActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setReservedTop(false);

        // The loader is initialised with a default configuration on every creation, before
        // displayImage is called.
        ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(this);
        //Initialize ImageLoader with Configuration
        ImageLoader.getInstance().init(configuration);
        Intent intent = getIntent();
        String imgUrl = intent.getStringExtra("imgUrl");
        setContentView(R.layout.activity_image);
        ImageLoader imageLoader = ImageLoader.getInstance();
        ImageView imageView = findViewById(R.id.image_view);
        // TextUtils.isEmpty is true for both null and "", so a missing extra and an empty one both
        // take the avatar path, which requires a logged-in user.
        if (TextUtils.isEmpty(imgUrl)) {
            imageView.setImageBitmap(NameAvatarBitmapUtil.getUserImageByNickName(MainApplication.getInstance().getmLoggedInUser().getRealName(), this));
        }else {
            imageLoader.displayImage(imgUrl, imageView);
        }
        // The whole image acts as the close button.
        imageView.setOnClickListener(v -> {
            finish();
        });
    }
}

/*
 * Screen with no layout of its own that launches the system camera into a fixed file, then encodes
 * the photo and hands it over through the static WebViewActivity.ocrBase64Str. onCreate starts the
 * capture. onActivityResult downsizes and encodes the photo on success, deletes the file in every
 * case and finishes. The caller gets RESULT_OK only when a base64 string is ready.
 */
package com.evmevik.dataoffice1.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;

import androidx.core.content.FileProvider;

import com.evmevik.dataoffice1.BaseActivity;
import com.evmevik.dataoffice1.util.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * 身份证识别拍照：用系统相机拍一张身份证正面，压缩后以 base64 放进 WebViewActivity.ocrBase64Str，
 * 返回 RESULT_OK，由调用方发起识别。照片用完即删。
 */
public class OCRCameraActivity extends BaseActivity {
    private static final int REQUEST_CODE_TAKE_PHOTO = 1;
    // 百度身份证识别要求最长边不超过4096px、base64后不超过4MB
    private static final int MAX_SIDE = 1600;
    /**
     * The file name is the same every time, so each capture overwrites the previous one.
     */
    private File photoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        photoFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "ocr_idcard.jpg");
        // The authority is the package name plus ".fileProvider" and must match the provider
        // declared for the app, or getUriForFile throws.
        Uri photoUri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", photoFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);
        } catch (ActivityNotFoundException e) {
            // Finishing without setResult returns RESULT_CANCELED to the caller.
            ToastUtil.shortToast("未找到可用的相机");
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CODE_TAKE_PHOTO) {
            return;
        }
        if (resultCode == RESULT_OK) {
            String base64 = encodePhoto();
            if (base64 != null) {
                WebViewActivity.ocrBase64Str = base64;
                setResult(RESULT_OK);
            } else {
                ToastUtil.shortToast("拍照失败，请重试");
            }
        }
        photoFile.delete();
        finish();
    }

    /**
     * 把照片缩到最长边不超过 MAX_SIDE，转成 JPEG 的 base64；读不出图片时返回 null
     */
    private String encodePhoto() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photoFile.getAbsolutePath(), options);
        options.inSampleSize = 1;
        // Doubles the sample size until the long side fits. A 4000x3000 photo tries 4000, then
        // 2000, then 1000, and decodes at sample size 4, about 1000x750. If the bounds could not
        // be read, outWidth is -1 and the loop does not run.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(photoFile.getAbsolutePath(), options);
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG at quality 80; the bitmap is recycled right after compressing, since only the bytes
        // are needed.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        bitmap.recycle();
        // NO_WRAP keeps the base64 on one line with no inserted line breaks.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}

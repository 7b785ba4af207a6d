/*
 * Image helpers. They read EXIF rotation and apply it, encode bitmaps as JPEG, and shrink a photo
 * by a power-of-two sample so its longest side falls below twice 1280 px before compressing for
 * upload. saveBitmap downloads or Base64-decodes an image on its own thread, writes it into the
 * public Pictures folder, asks the media scanner to index it and reports the result by toast on
 * the main thread.
 */
package com.evmevik.dataoffice1.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 图片工具：EXIF 旋转、压缩编码、保存到相册
 */
public class ImageUtil {
    // 上传图片的最长边
    private static final int UPLOAD_MAX_SIDE = 1280;

    /**
     * 读取图片 EXIF 中的旋转角度
     */
    public static int getBitmapDegree(String path) {
        try {
            // A file that cannot be read gives 0 through the catch. Mirrored EXIF orientations
            // fall to the default and also give 0.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 读取图片并按角度旋转
     */
    public static Bitmap rotateBitmapByDegree(String path, int degree) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        // Returns the decoded bitmap untouched when there is nothing to rotate, and null if the
        // file cannot be decoded.
        if (bitmap == null || degree == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // Filtering set to true smooths angles that are not multiples of 90.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static byte[] bitmapToBytes(Bitmap bitmap) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Quality 100 keeps detail but gives much larger output than the 80 used for uploads.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        return bos.toByteArray();
    }

    /**
     * 同一文件的两个流：先读尺寸，再按比例缩小解码，输出 JPEG
     */
    public static byte[] fitImageToUpload(InputStream boundsStream, InputStream imageStream) {
        // Two streams are needed because the bounds-only pass consumes the first one.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(boundsStream, null, options);
        int sampleSize = 1;
        // Doubles the sample while halving again would still leave at least 1280. For 4000x3000:
        // 4000/2 = 2000 passes and 4000/4 = 1000 fails, so the sample is 2 and the result is
        // 2000x1500. An unreadable header leaves the size at -1 and the sample at 1.
        while (Math.max(options.outWidth, options.outHeight) / (sampleSize * 2) >= UPLOAD_MAX_SIDE) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeStream(imageStream, null, options);
        try {
            // Both streams are closed here whatever the outcome, so callers must not reuse them.
            boundsStream.close();
            imageStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (bitmap == null) {
            // An empty array, not null, signals that decoding failed.
            return new byte[0];
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
        return bos.toByteArray();
    }

    /**
     * 把网页中的图片（base64 或网址）存入相册目录并通知媒体库
     */
    public static void saveBitmap(String imageString, Context context) {
        // Only the application context is captured, so the worker thread does not hold on to the
        // caller's context.
        Context appContext = context.getApplicationContext();
        Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                byte[] bytes;
                if (imageString.startsWith("http://") || imageString.startsWith("https://")) {
                    try (Response response = HttpClient.getClient().newCall(new Request.Builder().url(imageString).build()).execute()) {
                        bytes = response.body().bytes();
                    }
                } else {
                    // Takes everything after the first comma, which drops a data-URI header. With
                    // no comma, indexOf gives -1 and the whole string is decoded.
                    bytes = Base64.decode(imageString.substring(imageString.indexOf(',') + 1), Base64.DEFAULT);
                }
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                if (bitmap == null) {
                    // Turns non-image data into the failure toast instead of writing an empty
                    // file.
                    throw new IOException("not an image");
                }
                File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                dir.mkdirs();
                // The millisecond timestamp keeps names distinct between saves.
                File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
                try (OutputStream os = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                }
                appContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                mainHandler.post(() -> ToastUtil.shortToast("图片已保存到相册"));
            } catch (Exception e) {
                e.printStackTrace();
                mainHandler.post(() -> ToastUtil.shortToast("图片保存失败"));
            }
        }).start();
    }
}

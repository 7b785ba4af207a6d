package com.evmevik.dataoffice1.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import com.evmevik.dataoffice1.MainApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 文件工具：Uri 转文件、读流、新建拍照文件
 */
public class FileUtil {

    /**
     * file:// 直接取文件；content:// 复制到缓存目录后返回。取不到时返回 null
     */
    public static File getFileFromUri(Uri uri, Context context) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        String name = queryColumn(context, uri, OpenableColumns.DISPLAY_NAME);
        // getName() keeps only the last path segment of the display name, so the copy always lands
        // directly in the cache directory. A second pick with the same name overwrites the earlier
        // copy.
        File file = new File(context.getCacheDir(), name != null ? new File(name).getName() : "upload_" + System.currentTimeMillis());
        // Both streams open before the null check, so the output file exists even when the
        // provider returns no stream.
        try (InputStream is = context.getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(file)) {
            if (is == null) {
                return null;
            }
            byte[] buf = new byte[8192];
            int len;
            while ((len = is.read(buf)) != -1) {
                os.write(buf, 0, len);
            }
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 媒体库中 Uri 对应的文件路径，取不到时返回 null
     */
    public static String getFilePathByUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Uses the media DATA column, so non-media providers or missing rows give null.
        return queryColumn(context, uri, MediaStore.MediaColumns.DATA);
    }

    private static String queryColumn(Context context, Uri uri, String column) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null)) {
            // A null cursor gives index -1, and the short-circuit then skips moveToFirst. The
            // try-with-resources closes a non-null cursor.
            int index = cursor == null ? -1 : cursor.getColumnIndex(column);
            if (index >= 0 && cursor.moveToFirst()) {
                return cursor.getString(index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 读完并关闭输入流
     */
    public static byte[] inputStream2byte(InputStream inputStream) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Assigning to a resource variable makes this method close the caller's stream when it
        // finishes, even on error.
        try (InputStream is = inputStream) {
            byte[] buf = new byte[8192];
            int len;
            while ((len = is.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // After an IOException the bytes read up to that point are still returned, so a short
        // array does not prove the read succeeded.
        return bos.toByteArray();
    }

    /**
     * 在应用的外部图片目录中新建拍照文件（FileProvider 的 external-files-path），失败时返回 null
     */
    public static File createImageFile() {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
        File storageDir = MainApplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        try {
            // createTempFile adds random characters after the prefix, so two captures in the same
            // second still get different files.
            return File.createTempFile("JPEG_" + timeStamp + "_", ".jpg", storageDir);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}

/*
 * Passes PictureSelector's compression step to Luban. All selected URIs go to Luban in one batch,
 * and each result is reported back through the selector's key-value callback, keyed by the source.
 */
package com.evmevik.dataoffice1.util.engine;

import android.content.Context;
import android.net.Uri;

import com.luck.picture.lib.engine.CompressFileEngine;
import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener;

import java.io.File;
import java.util.ArrayList;

import top.zibin.luban.Luban;
import top.zibin.luban.OnNewCompressListener;

/**
 * PictureSelector 的图片压缩引擎：用 Luban 压缩，100KB 以下的图片不压缩。
 * 每张图片回调 (原路径, 压缩后路径)，压缩失败时压缩后路径为 null，即使用原图。
 */
public class ImageFileCompressEngine implements CompressFileEngine {

    @Override
    public void onStartCompress(Context context, ArrayList<Uri> source, OnKeyValueResultCallbackListener call) {
        // launch starts the work; results arrive through the listener below, not as a return
        // value.
        Luban.with(context).load(source).ignoreBy(100)
                .setCompressListener(new OnNewCompressListener() {
                    // Nothing has to happen when compression begins.
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(String source, File compressFile) {
                        if (call != null) {
                            // The compressed file's absolute path is paired with the source, so
                            // the selector uses it in place of the original.
                            call.onCallback(source, compressFile.getAbsolutePath());
                        }
                    }

                    @Override
                    public void onError(String source, Throwable e) {
                        if (call != null) {
                            // A null value leaves this source without a compressed path, so the
                            // original file is used.
                            call.onCallback(source, null);
                        }
                    }
                }).launch();
    }
}

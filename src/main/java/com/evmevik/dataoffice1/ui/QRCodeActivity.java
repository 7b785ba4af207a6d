/*
 * Ends the capture screen on the first decoded code and hands its text back to whichever activity
 * started it for a result.
 */
package com.evmevik.dataoffice1.ui;

import android.content.Intent;

import com.google.zxing.Result;
import com.king.zxing.CameraScan;
import com.king.zxing.CaptureActivity;

/**
 * 扫描二维码（zxing-lite）。扫到内容后以 RESULT_OK 返回：网页桥接用 CameraScan.parseScanResult(data)
 * 取出扫码内容，首页扫码读 "content"，两处都放同一内容。
 */
public class QRCodeActivity extends CaptureActivity {

    @Override
    public boolean onScanResultCallback(Result result) {
        setResult(RESULT_OK, new Intent()
                .putExtra(CameraScan.SCAN_RESULT, result.getText())
                .putExtra("content", result.getText()));
        finish();
        // Returning true tells the CaptureActivity base that this callback consumed the result.
        return true;
    }
}

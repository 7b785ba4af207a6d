package com.evmevik.dataoffice1.ui;

import com.king.zxing.CaptureActivity;

/**
 * 扫描二维码（zxing-lite）。扫到内容后由 zxing-lite 以 RESULT_OK 返回，
 * 调用方用 CameraScan.parseScanResult(data) 取出扫码内容。
 */
public class QRCodeActivity extends CaptureActivity {
}

/*
 * Opens WebViewActivity with its own relative page path and a title as extras, ignores the link
 * parameters, and returns null.
 */
package com.evmevik.dataoffice1.util.jump.impl;

import android.content.Context;
import android.content.Intent;

import com.evmevik.dataoffice1.ui.WebViewActivity;
import com.evmevik.dataoffice1.util.jump.inter.IFuncJumpService;

public class WorkAttendanceFuncJumpService implements IFuncJumpService {
    @Override
    public Object handleFunction(Context context, Intent intent, int requestCode, String linkParam, Object otherParam) {
        intent.setClass(context, WebViewActivity.class);
        // This path differs from the one shared by the other titled web view handlers.
        intent.putExtra("webViewUrl","/workorder/attend");
        intent.putExtra("title","工作签到");
        context.startActivity(intent);
        return null;
    }
}

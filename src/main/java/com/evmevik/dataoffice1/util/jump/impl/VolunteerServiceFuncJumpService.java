/*
 * Opens WebViewActivity with a relative page path and a screen title as extras; the link
 * parameters are not read, and null is returned.
 */
package com.evmevik.dataoffice1.util.jump.impl;

import android.content.Context;
import android.content.Intent;

import com.evmevik.dataoffice1.ui.WebViewActivity;
import com.evmevik.dataoffice1.util.jump.inter.IFuncJumpService;

public class VolunteerServiceFuncJumpService implements IFuncJumpService {
    @Override
    public Object handleFunction(Context context, Intent intent, int requestCode, String linkParam, Object otherParam) {
        intent.setClass(context, WebViewActivity.class);
        intent.putExtra("webViewUrl","/workorder/toBeBuild");
        // Only this title tells the screen apart from the other handlers that open the same path.
        intent.putExtra("title","志愿者服务");
        context.startActivity(intent);
        return null;
    }
}

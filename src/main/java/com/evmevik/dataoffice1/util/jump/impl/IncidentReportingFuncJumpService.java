/*
 * Opens WebViewActivity on a relative page path given in the webViewUrl extra and returns null;
 * linkParam and otherParam are not read.
 */
package com.evmevik.dataoffice1.util.jump.impl;

import android.content.Context;
import android.content.Intent;

import com.evmevik.dataoffice1.ui.WebViewActivity;
import com.evmevik.dataoffice1.util.jump.inter.IFuncJumpService;

public class IncidentReportingFuncJumpService implements IFuncJumpService {
    @Override
    public Object handleFunction(Context context, Intent intent, int requestCode, String linkParam, Object otherParam) {
        intent.setClass(context, WebViewActivity.class);
        // Unlike the other web view handlers, this one sets no title extra.
        intent.putExtra("webViewUrl","/workorder/createTicket/createTicketForm");
        context.startActivity(intent);
        return null;
    }
}

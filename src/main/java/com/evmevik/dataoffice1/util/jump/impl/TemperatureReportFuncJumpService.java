/*
 * Handles its link by doing nothing and returning null; no intent is started and the parameters go
 * unread.
 */
package com.evmevik.dataoffice1.util.jump.impl;

import android.content.Context;
import android.content.Intent;

import com.evmevik.dataoffice1.util.jump.inter.IFuncJumpService;

public class TemperatureReportFuncJumpService implements IFuncJumpService {
    @Override
    public Object handleFunction(Context context, Intent intent, int requestCode, String linkParam, Object otherParam) {
        return null;
    }
}

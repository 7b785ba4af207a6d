/*
 * Opens ActionListActivity, copying each top-level field of the JSON object in linkParam into the
 * intent as a string extra.
 */
package com.evmevik.dataoffice1.util.jump.impl;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.evmevik.dataoffice1.ui.home.ActionListActivity;
import com.evmevik.dataoffice1.util.jump.inter.IFuncJumpService;

import java.util.HashMap;
import java.util.Map;

public class ActionListFuncJumpService implements IFuncJumpService {
  @Override
  public Object handleFunction(Context context, Intent intent, int requestCode, String linkParam, Object otherParam) {
    if (!TextUtils.isEmpty(linkParam)) {
      final Map<String, Object> map = new Gson().fromJson(linkParam, HashMap.class);
      for (String key : map.keySet()) {
        // Gson reads JSON numbers into an untyped map as Double, so {"id":5} becomes the extra
        // id="5.0", and a JSON null becomes "null".
        intent.putExtra(key, String.valueOf(map.get(key)));
      }
    }
    intent.setClass(context, ActionListActivity.class);
    context.startActivity(intent);
    return null;
  }
}

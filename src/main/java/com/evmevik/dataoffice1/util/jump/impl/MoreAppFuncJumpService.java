/*
 * Registered under the key that JumpManager marks with the notification comment, this handler
 * switches MainActivity to the notifications destination; for any other context it does nothing.
 */
package com.evmevik.dataoffice1.util.jump.impl;

import android.content.Context;
import android.content.Intent;

import androidx.navigation.NavController;

import com.evmevik.dataoffice1.MainActivity;
import com.evmevik.dataoffice1.R;
import com.evmevik.dataoffice1.util.jump.inter.IFuncJumpService;

public class MoreAppFuncJumpService implements IFuncJumpService {
  @Override
  public Object handleFunction(Context context, Intent intent, int requestCode, String linkParam, Object otherParam) {
    //跳去消息通知页面
    if (context instanceof MainActivity) {
      MainActivity mainActivity = (MainActivity) context;
      NavController navController = mainActivity.getNavController();
      // navigate is called without arguments, so the parameters passed to handleFunction are
      // dropped.
      navController.navigate(R.id.navigation_notifications);
    }
    return null;
  }
}

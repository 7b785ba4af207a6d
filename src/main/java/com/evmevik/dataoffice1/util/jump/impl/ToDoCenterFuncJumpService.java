/*
 * When the context is MainActivity, navigates to the dashboard destination; for any other context
 * it does nothing, and it always returns null.
 */
package com.evmevik.dataoffice1.util.jump.impl;

import android.content.Context;
import android.content.Intent;

import androidx.navigation.NavController;

import com.evmevik.dataoffice1.MainActivity;
import com.evmevik.dataoffice1.R;
import com.evmevik.dataoffice1.util.jump.inter.IFuncJumpService;

public class ToDoCenterFuncJumpService implements IFuncJumpService {
    @Override
    public Object handleFunction(Context context, Intent intent, int requestCode, String linkParam, Object otherParam) {
        if(context instanceof MainActivity){
            MainActivity mainActivity=(MainActivity) context;
            NavController navController=mainActivity.getNavController();
            // No bundle is passed, unlike the GRIDTASK and SupervisionAndManagement handlers,
            // which reach the same destination with a tab argument.
            navController.navigate(R.id.navigation_dashboard);
        }
        return null;
    }
}

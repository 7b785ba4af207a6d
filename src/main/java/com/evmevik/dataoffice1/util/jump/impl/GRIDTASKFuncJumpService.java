/*
 * When the context is MainActivity, navigates its NavController to the dashboard destination with
 * the argument tab set to 1; for any other context nothing happens.
 */
package com.evmevik.dataoffice1.util.jump.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evmevik.dataoffice1.MainActivity;
import com.evmevik.dataoffice1.R;
import com.evmevik.dataoffice1.util.jump.inter.IFuncJumpService;

public class GRIDTASKFuncJumpService implements IFuncJumpService {
    @Override
    public Object handleFunction(Context context, Intent intent, int requestCode, String linkParam, Object otherParam) {
        if(context instanceof MainActivity){
            MainActivity mainActivity=(MainActivity) context;
            Bundle bundle=new Bundle();
            bundle.putInt("tab",1);
            mainActivity.getNavController().navigate(R.id.navigation_dashboard,bundle);
        }
        return null;
    }
}

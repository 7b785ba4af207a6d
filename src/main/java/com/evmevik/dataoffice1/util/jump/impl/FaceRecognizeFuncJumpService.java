/*
 * Asks for the camera permission through PermissionX and, once it is granted, opens
 * FaceCameraActivity with string extras parsed from the JSON object in linkParam. The context must
 * be a FragmentActivity, or the cast throws ClassCastException before any request is made. The
 * request is asynchronous, so null is returned right away, before the user has answered.
 */
package com.evmevik.dataoffice1.util.jump.impl;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.permissionx.guolindev.PermissionX;
import com.evmevik.dataoffice1.ui.facerecognize.FaceCameraActivity;
import com.evmevik.dataoffice1.util.jump.inter.IFuncJumpService;

import java.util.HashMap;
import java.util.Map;

public class FaceRecognizeFuncJumpService implements IFuncJumpService {
    @Override
    public Object handleFunction(Context context, Intent intent, int requestCode, String linkParam, Object otherParam) {
        PermissionX.init((FragmentActivity) context)
                .permissions(Manifest.permission.CAMERA)
                .onForwardToSettings((scope, deniedList) -> scope.showForwardToSettingsDialog(deniedList,
                        "您需要手动授予相机权限", "确认", "取消"))
                .request((allGranted, grantedList, deniedList) -> {
                    // When the permission is refused, the callback ends here and no screen opens.
                    if (allGranted) {
                        try {
                            if (!TextUtils.isEmpty(linkParam)) {
                                final Map<String, Object> map = new Gson().fromJson(linkParam, HashMap.class);
                                for (String key : map.keySet()) {
                                    intent.putExtra(key, String.valueOf(map.get(key)));
                                }
                            }
                            intent.setClass(context, FaceCameraActivity.class);
                            context.startActivity(intent);

                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });


        return null;
    }
}

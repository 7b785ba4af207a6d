/*
 * Contract for a jump target that receives the launch context, intent, request code and link
 * parameters, and returns any result.
 */
package com.evmevik.dataoffice1.util.jump.inter;

import android.content.Context;
import android.content.Intent;

/**
 * 应用跳转服务：JumpManager 按 appLink 找到实现类后调用
 */
public interface IFuncJumpService {
    Object handleFunction(Context context, Intent intent, int requestCode, String linkParam, Object otherParam);
}

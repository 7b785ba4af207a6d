// Stand-in for Umeng push's IUmengRegisterCallback (com.umeng.message): a plain stand-in, see
// PushAgent.
package com.umeng.message;

public interface IUmengRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String errCode, String errDesc);
}

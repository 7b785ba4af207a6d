/*
 * Callback with three outcomes for submitting frequently used apps: success, failure, or an
 * exception carrying its cause.
 */
package com.evmevik.dataoffice1.data.model.workbench;

/**
 * 提交常用应用的回调
 */
public interface ISubmitCommonAppDataCallBack {
    void onSubmitCommonAppDataSuccess();

    void onSubmitCommonAppDataFail();

    void onSubmitCommonAppDataException(Throwable t);
}

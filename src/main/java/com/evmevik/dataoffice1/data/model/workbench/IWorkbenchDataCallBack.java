/*
 * Callback that reports workbench data as a WorkbenchItemBean on success, a plain failure, or the
 * thrown exception.
 */
package com.evmevik.dataoffice1.data.model.workbench;

import com.evmevik.dataoffice1.ui.workbench.bean.WorkbenchItemBean;

/**
 * 获取工作台应用数据的回调
 */
public interface IWorkbenchDataCallBack {
    void onGetWorkbenchDataSuccess(WorkbenchItemBean workbenchItemBean);

    void onGetWorkbenchDataFail();

    void onGetWorkbenchDataException(Throwable t);
}

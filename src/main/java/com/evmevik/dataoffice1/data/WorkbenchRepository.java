/*
 * Loads the workbench app list and submits app data through ApiService, turning each asynchronous
 * Retrofit reply into a success, fail or exception callback. A reply counts as success only when
 * its body is non-null and its status equals SUCCESS; for the list, the result must also be
 * non-null. Replies without a body, including HTTP error responses, go to the fail callback. Only
 * a call that cannot complete reaches the exception callback. The class keeps no state, and each
 * method gets its own service from ServiceGenerator.
 */
package com.evmevik.dataoffice1.data;

import com.evmevik.dataoffice1.data.model.ApiCommonResult;
import com.evmevik.dataoffice1.data.model.workbench.ISubmitCommonAppDataCallBack;
import com.evmevik.dataoffice1.data.model.workbench.IWorkbenchDataCallBack;
import com.evmevik.dataoffice1.remote.ApiService;
import com.evmevik.dataoffice1.remote.RemoteErrorCode;
import com.evmevik.dataoffice1.remote.ServiceGenerator;
import com.evmevik.dataoffice1.ui.workbench.bean.SubmitCommonAppDataBean;
import com.evmevik.dataoffice1.ui.workbench.bean.WorkbenchItemBean;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WorkbenchRepository {

    public void getWorkbenchData(IWorkbenchDataCallBack workbenchDataCallBack) {
        ApiService apiService = ServiceGenerator.getService(ApiService.class);
        // The query sends a single parameter with value "app" to ask for the app list.
        Map<String, Object> map = new HashMap<>();
        // 获取工作台应用列表数据
        map.put("catagory", "app");
        Call<ApiCommonResult<WorkbenchItemBean>> call = apiService.getWorkbenchQuery(map);
        call.enqueue(new Callback<ApiCommonResult<WorkbenchItemBean>>() {
            @Override
            public void onResponse(Call<ApiCommonResult<WorkbenchItemBean>> call, Response<ApiCommonResult<WorkbenchItemBean>> response) {
                // Retrofit leaves body() null for non-2xx responses, so those fall to the fail
                // branch below.
                ApiCommonResult<WorkbenchItemBean> result = response.body();
                if (result != null) {
                    Integer status = result.getStatus();
                    WorkbenchItemBean workbenchItemBean = result.getResult();
                    // Both sides are unboxed before comparing, since == on two Integer objects
                    // would compare identity, not value.
                    if (status.intValue() == RemoteErrorCode.SUCCESS.intValue() && workbenchItemBean != null) {
                        workbenchDataCallBack.onGetWorkbenchDataSuccess(workbenchItemBean);
                    } else {
                        workbenchDataCallBack.onGetWorkbenchDataFail();
                    }
                } else {
                    workbenchDataCallBack.onGetWorkbenchDataFail();
                }
            }

            @Override
            public void onFailure(Call<ApiCommonResult<WorkbenchItemBean>> call, Throwable t) {
                // Network or conversion errors land here and are kept apart from server-reported
                // failures.
                workbenchDataCallBack.onGetWorkbenchDataException(t);
            }
        });
    }

    /**
     * The bean is sent as the request body. Success depends only on the status, and any returned
     * result is ignored.
     */
    public void submitCommonAppData(SubmitCommonAppDataBean submitCommonAppDataBean, ISubmitCommonAppDataCallBack submitCommonAppDataCallBack) {
        ApiService apiService = ServiceGenerator.getService(ApiService.class);
        Call<ApiCommonResult<Object>> call = apiService.submitCommonAppData(submitCommonAppDataBean);
        call.enqueue(new Callback<ApiCommonResult<Object>>() {
            @Override
            public void onResponse(Call<ApiCommonResult<Object>> call, Response<ApiCommonResult<Object>> response) {
                ApiCommonResult<Object> result = response.body();
                if (result != null) {
                    // The same unboxed status check as the list request, without the non-null
                    // result requirement.
                    if (result.getStatus().intValue() == RemoteErrorCode.SUCCESS.intValue()) {
                        submitCommonAppDataCallBack.onSubmitCommonAppDataSuccess();
                    } else {
                        submitCommonAppDataCallBack.onSubmitCommonAppDataFail();
                    }
                } else {
                    submitCommonAppDataCallBack.onSubmitCommonAppDataFail();
                }
            }

            @Override
            public void onFailure(Call<ApiCommonResult<Object>> call, Throwable t) {
                // As in getWorkbenchData, only failures of the call itself reach the exception
                // callback.
                submitCommonAppDataCallBack.onSubmitCommonAppDataException(t);
            }
        });
    }
}

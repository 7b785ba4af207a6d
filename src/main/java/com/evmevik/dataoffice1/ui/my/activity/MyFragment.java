/*
 * Shows the signed-in user's profile page and routes taps to other screens. Each row tap either
 * logs a click with clickLog and opens a WebViewActivity page, or opens a settings activity. Every
 * onResume calls initData, which fills the views from the logged-in user held by MainApplication
 * and may call getUserSection to fetch the organisation name for the grid line. Logout asks for
 * confirmation, calls the logout API, then clears the token and opens the login screen. The logout
 * callback uses mMainApplication, which initData sets on resume before the user can tap anything.
 */
package com.evmevik.dataoffice1.ui.my.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.evmevik.dataoffice1.MainApplication;
import com.evmevik.dataoffice1.R;
import com.evmevik.dataoffice1.data.model.ApiCommonResult;
import com.evmevik.dataoffice1.data.model.LoggedInUser;
import com.evmevik.dataoffice1.remote.ApiService;
import com.evmevik.dataoffice1.remote.ServiceGenerator;
import com.evmevik.dataoffice1.remote.request.ClickLogReq;
import com.evmevik.dataoffice1.remote.response.UserResponse;
import com.evmevik.dataoffice1.ui.BaseFragment;
import com.evmevik.dataoffice1.ui.ImageActivity;
import com.evmevik.dataoffice1.ui.WebViewActivity;
import com.evmevik.dataoffice1.ui.login.LoginActivity;
import com.evmevik.dataoffice1.ui.my.dialog.MessageDialog;
import com.evmevik.dataoffice1.util.NameAvatarBitmapUtil;
import com.evmevik.dataoffice1.util.SharedPreferencesUtils;
import com.evmevik.dataoffice1.util.ToastUtil;
import com.shehuan.niv.NiceImageView;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A simple {@link Fragment} subclass.
 */
public class MyFragment extends BaseFragment {
    private TextView mTvUserName;
    private TextView mTvPhoneNumber;
    private TextView mTvRole;
    private TextView mTvGrid;
    private TextView mTvVerName;
    private NiceImageView mIvAvatar;
    private MainApplication mMainApplication;
    /**
     * Created once when the fragment is built and shared by the three click-logging handlers;
     * getUserSection and logout fetch their own service instances instead.
     */
    private ApiService apiService = ServiceGenerator.getService(ApiService.class);

    public MyFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_my, container, false);

        // Views are kept in fields because initData fills them later, on every resume, not here.
        mIvAvatar = view.findViewById(R.id.iv_avatar);
        mTvUserName = view.findViewById(R.id.tv_user_name);
        mTvPhoneNumber = view.findViewById(R.id.tv_current_account);
        mTvRole = view.findViewById(R.id.tv_role);
        mTvGrid = view.findViewById(R.id.tv_grid);
        mTvVerName = view.findViewById(R.id.tv_version_name);
        /** goto my order */
        view.findViewById(R.id.cl_my_order).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tracking request carries an application tag and srcSystem "1". The request
                // is enqueued asynchronously with a callback that discards the reply, so the
                // screen opens without waiting for it.
                ClickLogReq req = new ClickLogReq();
                req.setApplication("handlingWorkOrder");
                req.setSrcSystem("1");
                apiService.clickLog(req).enqueue(ApiService.ignoreRespCallBack);

                // My-order and my-task open the same relative path with initialPage=0, while
                // supervise below uses initialPage=1.
                startActivity(new Intent(getContext(), WebViewActivity.class).putExtra(
                        "webViewUrl", "/data/workorderfrontentry?initialPage=0&isHistory=true"));
            }
        });
        /** goto my task */
        view.findViewById(R.id.cl_my_task).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ClickLogReq req = new ClickLogReq();
                req.setApplication("handlingTask");
                req.setSrcSystem("1");
                apiService.clickLog(req).enqueue(ApiService.ignoreRespCallBack);

                startActivity(new Intent(getContext(), WebViewActivity.class).putExtra(
                        "webViewUrl", "/data/workorderfrontentry?initialPage=0&isHistory=true"));
            }
        });
        /** my supervise */
        view.findViewById(R.id.cl_my_supervise).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickLogReq req = new ClickLogReq();
                req.setApplication("handlingSupervise");
                req.setSrcSystem("1");
                apiService.clickLog(req).enqueue(ApiService.ignoreRespCallBack);

                startActivity(new Intent(getContext(), WebViewActivity.class).putExtra(
                        "webViewUrl", "/data/workorderfrontentry?initialPage=1&isHistory=true"));
            }
        });
        /** 设置 */
        view.findViewById(R.id.cl_setting).setOnClickListener(v -> startActivity(new Intent(getActivity(),
                SettingActivity.class)));
        /** 账号与安全 */
        view.findViewById(R.id.cl_security_setting).setOnClickListener(v -> startActivity(
                new Intent(getContext(), SecuritySettingActivity.class)));
        /** 意见建议*/
        view.findViewById(R.id.cl_advice).setOnClickListener(v -> startActivity(
                new Intent(getContext(), AdviceActivity.class)));
        /** 关于*/
        view.findViewById(R.id.cl_about).setOnClickListener(v -> startActivity(
                new Intent(getContext(), AboutActivity.class)));
        /** 登出 */
        view.findViewById(R.id.cl_logout).setOnClickListener(v -> {
            //开启对话框
            logout();

        });
        // The superclass result is ignored; the fragment returns its own inflated view.
        super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        // Refreshing on each resume makes changes made in other screens, such as security
        // settings, visible on return.
        super.onResume();
        //获取用户信息
        initData();
    }

    private void initData() {
        // Stored so the logout callback can clear the logged-in user later.
        mMainApplication = MainApplication.getInstance();
        LoggedInUser mLoggedInUser = mMainApplication.getmLoggedInUser();
        // With no logged-in user nothing is touched, so the views keep whatever they showed
        // before.
        if (mLoggedInUser != null) {
            //用户头像
            String avatar = mLoggedInUser.getAvatar();
            // The listener is replaced on each resume and captures the avatar URL current at that
            // moment, which may be null.
            mIvAvatar.setOnClickListener(view -> {
                startActivity(new Intent(getContext(), ImageActivity.class).putExtra("imgUrl", avatar));
            });
            //电话号码
            String phone = mLoggedInUser.getPhone();
            if (phone != null) {
                // Only the part after the first dash is shown, so "86-5551234" displays "5551234".
                // A value with more dashes, such as "a-b-c", shows just "b".
                if (phone.split("-").length > 1) {
                    mTvPhoneNumber.setText(phone.split("-")[1]);
                } else {
                    mTvPhoneNumber.setText(phone);
                }
            }
            //姓名
            String realName = mLoggedInUser.getRealName();
            if (realName != null) {
                mTvUserName.setText(realName);
            }
            //头像
            String avatarUrl = mLoggedInUser.getAvatar();
            if (avatarUrl != null) {
                // SOURCE caching keeps the original download on disk. The placeholder stays
                // visible until the bitmap is loaded and centre-cropped into the round view.
                Glide.with(getContext())
                        .load(avatarUrl)
                        .asBitmap()
                        .placeholder(R.drawable.ic_default_photo)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .dontAnimate()
                        .centerCrop()
                        .into(mIvAvatar);
            } else {
                // Without an avatar URL, a bitmap is generated from the real name, which may
                // itself be null here.
                Bitmap userImageByNickName = NameAvatarBitmapUtil.getUserImageByNickName(realName, getContext());
                mIvAvatar.setImageBitmap(userImageByNickName);
            }
            //角色
            String jobDesc = mLoggedInUser.getJobDesc();
            if (TextUtils.isEmpty(jobDesc)) {
                mTvRole.setVisibility(View.GONE);
            } else {
                mTvRole.setVisibility(View.VISIBLE);
                mTvRole.setText(jobDesc);
            }
            mTvRole.setText(jobDesc);

            //网格
            String orgFullPath = mLoggedInUser.getOrgFullPath();
            // A non-empty orgFullPath is used directly. Otherwise the grid names of the first
            // GridsBean are joined with "/", so names A and B build "A/B/".
            if (!TextUtils.isEmpty(orgFullPath)) {
                mTvGrid.setText(orgFullPath);
            } else {
                StringBuilder stringBuilder = new StringBuilder();
                List<LoggedInUser.GridsBean> grids = mLoggedInUser.getGrids();
                if (grids != null && grids.size() > 0) {
                    LoggedInUser.GridsBean gridsBean = grids.get(0);
                    if (gridsBean != null) {
                        List<LoggedInUser.GridsBean.GridBean> grid = gridsBean.getGrid();
                        if (grid != null && grid.size() > 0) {
                            for (int i = 0; i < grid.size(); i++) {
                                stringBuilder.append(grid.get(i).getGridName()).append("/");
                            }
                        }
                    }
                }
                // Drops the trailing slash, turning "A/B/" into "A/B". An empty builder stays
                // empty.
                if (stringBuilder.length() > 0) {
                    stringBuilder = stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                }
                // The grid text is set asynchronously by the network callback, even when gridName
                // is empty.
                getUserSection(stringBuilder.toString(), mLoggedInUser.getUserId());
            }

        }
    }

    /**
     * Fetches the user record and writes the grid line. If the first organisation has a name, that
     * name is prefixed to gridName with no separator, so "Org" and "A/B" give "OrgA/B". Otherwise
     * gridName alone is used.
     */
    private void getUserSection(String gridName, String userId) {
        ApiService service = ServiceGenerator.getService(ApiService.class);
        service.getUserByUserId(userId).enqueue(new Callback<ApiCommonResult<UserResponse>>() {
            @Override
            public void onResponse(Call<ApiCommonResult<UserResponse>> call, Response<ApiCommonResult<UserResponse>> response) {
                // A missing body, a null result, or a failure writes gridName only when it is
                // non-empty, leaving earlier text in place.
                if (response.body() == null) {
                    if (!TextUtils.isEmpty(gridName) && !"".equals(gridName)) {
                        mTvGrid.setText(gridName);
                    }
                } else {
                    UserResponse result = response.body().getResult();
                    if (result != null) {
                        if (result.getUcUserOrgDTOList() != null && result.getUcUserOrgDTOList().size() > 0) {
                            if (!TextUtils.isEmpty(result.getUcUserOrgDTOList().get(0).getOrgName())) {
                                mTvGrid.setText(result.getUcUserOrgDTOList().get(0).getOrgName() +
                                        gridName);
                            } else {
                                mTvGrid.setText(gridName);
                            }
                        } else {
                            // Unlike the null cases, this branch writes gridName even when it is
                            // empty, clearing the line.
                            mTvGrid.setText(gridName);
                        }
                    } else {
                        if (!TextUtils.isEmpty(gridName) && !"".equals(gridName)) {
                            mTvGrid.setText(gridName);
                        }

                    }
                }

            }

            @Override
            public void onFailure(Call<ApiCommonResult<UserResponse>> call, Throwable t) {
                if (!TextUtils.isEmpty(gridName) && !"".equals(gridName)) {
                    mTvGrid.setText(gridName);
                }
            }
        });
    }

    /**
     * Shows a confirm dialog. Only the right-hand confirm button triggers the server logout; any
     * other click does nothing here.
     */
    private void logout() {
        MessageDialog messageDialog = MessageDialog
                .getInstance("确定退出当前帐号吗？", "取消", "确定");
        messageDialog.setOnViewClick(view -> {
            int id = view.getId();
            switch (id) {
                case R.id.tv_right_operation:
                    ApiService service = ServiceGenerator.getService(ApiService.class);
                    service.logout().enqueue(new Callback<ApiCommonResult<Boolean>>() {
                        @Override
                        public void onResponse(Call<ApiCommonResult<Boolean>> call, Response<ApiCommonResult<Boolean>> response) {
                            // Runs for any HTTP reply, error statuses included. It clears the
                            // stored token, opens login, drops the in-memory user, and finishes
                            // the host activity.
                            SharedPreferencesUtils.remove(getContext(), "token");
                            startActivity(new Intent(getContext(), LoginActivity.class));
                            mMainApplication.setmLoggedInUser(null);
                            getActivity().finish();
                        }

                        @Override
                        public void onFailure(Call<ApiCommonResult<Boolean>> call, Throwable t) {
                            // On a network failure the user stays logged in and only sees a retry
                            // toast.
                            ToastUtil.shortToast("网络/服务器不太给力，请稍后重试！");
                        }
                    });
                    break;
                default:
                    break;
            }

        });
        messageDialog.show(getParentFragmentManager(), "logout");
    }

    /**
     * Returns false for every key, so this fragment consumes no key event passed to it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}

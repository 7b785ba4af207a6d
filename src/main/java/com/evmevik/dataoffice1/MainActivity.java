/*
 * Main screen that hosts five bottom-navigation tabs through a navigation graph built in code.
 * onCreate wires that graph to the bottom bar. It then asks the view model for the logged-in
 * user's details using the stored token; on success the user is stored in both MainApplication and
 * LoginRepository. Last, it starts real-time track reporting. Key presses and activity results are
 * offered to the inherited currentFragment alongside the default handling.
 */
package com.evmevik.dataoffice1;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.NavGraph;
import androidx.navigation.NavGraphNavigator;
import androidx.navigation.NavigatorProvider;
import androidx.navigation.fragment.FragmentNavigator;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.NavigationUI;

import com.evmevik.dataoffice1.data.LoginRepository;
import com.evmevik.dataoffice1.data.model.LoggedInUser;
import com.evmevik.dataoffice1.data.model.login.LoginCallBack;
import com.evmevik.dataoffice1.ui.MainActViewModel;
import com.evmevik.dataoffice1.util.ToastUtil;
import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * 主页：底部五个标签（首页、工单、工作台、消息、我的）
 */
public class MainActivity extends BaseActivity {

    /**
     * 网页选择图片时是否上传原图
     */
    public boolean isRawImg = false;

    private NavController navController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        BottomNavigationView navView = findViewById(R.id.nav_view);
        NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        navController = navHostFragment.getNavController();
        // The graph is set before the bar is bound, and NavigationUI navigates by menu item id, so
        // each menu id must match a destination id created in createNavGraph.
        navController.setGraph(createNavGraph());
        NavigationUI.setupWithNavController(navView, navController);

        // 获取当前用户信息
        MainActViewModel mainActViewModel = new ViewModelProvider(this).get(MainActViewModel.class);
        mainActViewModel.getLoggedDetail(LoginRepository.getInstance().getToken(), new LoginCallBack() {
            @Override
            public void onLoginSuccess(boolean bRet, String msg, String token, LoggedInUser user) {
                // A failed lookup with a null message is silent, and onLoginException ignores
                // errors, so the stored user can stay unset.
                if (bRet) {
                    MainApplication.getInstance().setmLoggedInUser(user);
                    LoginRepository.getInstance().setUser(user);
                } else if (msg != null) {
                    ToastUtil.shortToast(msg);
                }
            }

            @Override
            public void onRefreshBaiduOcrToken(String ocr_token) {
            }

            @Override
            public void onLoginException(Throwable t) {
            }
        });
        // 开启实时轨迹上报
        MainApplication.getInstance().doOpenRealTimeTrack();
    }

    /**
     * 底部标签的导航图：每个菜单项对应一个Fragment，工单页接收参数tab
     */
    private NavGraph createNavGraph() {
        // fragments and ids are parallel arrays: index i pairs a menu id with a fragment class, so
        // both must keep the same order and length.
        NavigatorProvider provider = navController.getNavigatorProvider();
        NavGraph graph = new NavGraph(provider.getNavigator(NavGraphNavigator.class));
        FragmentNavigator fragmentNavigator = provider.getNavigator(FragmentNavigator.class);
        String[] fragments = {"ui.home.HomeFragmentNew", "ui.dashboard.WorkOrderFragment",
                "ui.workbench.WorkbenchFragment", "ui.message.MessageFragment", "ui.my.activity.MyFragment"};
        int[] ids = {R.id.navigation_home, R.id.navigation_dashboard, R.id.navigation_notifications,
                R.id.navigation_message, R.id.navigation_my};
        for (int i = 0; i < ids.length; i++) {
            FragmentNavigator.Destination destination = fragmentNavigator.createDestination();
            destination.setId(ids[i]);
            // Class names are built from the application package: the first entry becomes
            // getPackageName() + ".ui.home.HomeFragmentNew". They only resolve while that package
            // matches the Java package of the fragments.
            destination.setClassName(getPackageName() + "." + fragments[i]);
            graph.addDestination(destination);
        }
        graph.setStartDestination(R.id.navigation_home);
        return graph;
    }

    public NavController getNavController() {
        return navController;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The current fragment gets the first chance at a key; returning true there skips the
        // activity's default key handling.
        if (currentFragment != null && currentFragment.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to the current fragment after the activity's own handling; nothing is
        // forwarded when no fragment is set.
        if (currentFragment != null) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}

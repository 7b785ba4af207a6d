/*
 * Lists current key actions of one type and opens the detail screen for a tapped row. The type
 * comes from the intent, or ALL when missing, and the filter dialog can change it. initData posts
 * it to the server, and setData picks the adapter for that type, fills it and shows the empty view
 * when there are no rows. The type field is shared state: setData, the item click handler and the
 * stale-reply check in initData all read it, so an adapter's rows are read back under the type
 * that filled them. Pull-to-refresh and a tap on the empty view both reload the current type.
 */
package com.evmevik.dataoffice1.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.evmevik.dataoffice1.BaseActivity;
import com.evmevik.dataoffice1.R;
import com.evmevik.dataoffice1.data.model.ApiCommonResult;
import com.evmevik.dataoffice1.remote.ApiService;
import com.evmevik.dataoffice1.remote.ServiceGenerator;
import com.evmevik.dataoffice1.remote.response.ActionListResponse;
import com.evmevik.dataoffice1.util.DeviceUtil;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActionListActivity extends BaseActivity {

    ApiService apiService = ServiceGenerator.getService(ApiService.class);

    private LinearLayout empty_ll;

    private View filler;
    TextView tv_title;

    String type;

    /**
     * One adapter per list shape, each created once in onCreate and reused; setData swaps which
     * one the list view holds.
     */
    HomeActionRepeatAdapter homeActionRepeatAdapter;
    HomeActionCityLeaderAdapter homeActionCityLeaderAdapter;
    HomeActionCountyLeaderAdapter homeActionCountyLeaderAdapter;
    HomeActionMergeAdapter homeActionMergeAdapter;
    HomeActionSupervisionHandlingAdapter homeActionSupervisionHandlingAdapter;

    ListView action_lv;

    AlertDialog filterDialog;

    int filterType;

    TwinklingRefreshLayout refreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setReservedTop(false);
        setContentView(R.layout.activity_action_list);

        this.filler = findViewById(R.id.filler);
        int statusBarHeight = DeviceUtil.getStatusBarHeight(this);
        LinearLayout.LayoutParams fillerLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
        filler.setLayoutParams(fillerLayoutParams);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        tv_title = findViewById(R.id.tv_title);
        String titleExtra = getIntent().getStringExtra("title");
        // A null extra first concatenates as the text null, but TextUtils.isEmpty treats null and
        // empty alike, so either case ends with the 全部 title.
        String customTitle = "当前重点行动-" + titleExtra;
        if(TextUtils.isEmpty(titleExtra)){
            customTitle = "当前重点行动-全部";
        }
        tv_title.setText(customTitle);

        type = getIntent().getStringExtra("type");
        // A missing or empty type becomes ALL, which setData serves with the merge adapter.
        if(TextUtils.isEmpty(type)){
            type = "ALL";
        }

        action_lv = findViewById(R.id.action_lv);

        empty_ll = findViewById(R.id.empty_ll);
        // Tapping the empty view hides it, shows the progress dialog and reloads the current type;
        // the matching reply or failure dismisses the dialog.
        empty_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                empty_ll.setVisibility(View.GONE);
                showProgressDialog();
                initData(type);
            }
        });

        homeActionRepeatAdapter = new HomeActionRepeatAdapter(getBaseContext(),new ArrayList<>(),true);
        homeActionCityLeaderAdapter = new HomeActionCityLeaderAdapter(getBaseContext(),new ArrayList<>(),true);
        homeActionCountyLeaderAdapter = new HomeActionCountyLeaderAdapter(getBaseContext(),new ArrayList<>(),true);
        homeActionMergeAdapter = new HomeActionMergeAdapter(getBaseContext(),new ArrayList<>(),true);
        homeActionSupervisionHandlingAdapter = new HomeActionSupervisionHandlingAdapter(getBaseContext(),new ArrayList<>(),true);

        action_lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String actionCaseId = "";
                String actionCaseType = "";
                // The position is read back from the adapter that setData attached for the same
                // type, and each cast matches the list that adapter was filled with. For ALL, the
                // merge adapter holds RepetitiveMattersList items, and each item's own respType
                // becomes the detail type, so a merged row opens with the layout of its own kind.
                // Every other branch forwards the screen's type unchanged.
                if ("REPETITIVE_MATTERS".equals(type)){
                    actionCaseId = ((ActionListResponse.RepetitiveMattersList) homeActionRepeatAdapter.getItem(position)).getId();
                    actionCaseType = type;
                }else if ("CITY_LEADER".equals(type)){
                    actionCaseId = ((ActionListResponse.CityLeaderList) homeActionCityLeaderAdapter.getItem(position)).getId();
                    actionCaseType = type;
                }else if ("COUNTY_LEADER".equals(type)){
                    actionCaseId = ((ActionListResponse.CountyLeaderList) homeActionCountyLeaderAdapter.getItem(position)).getId();
                    actionCaseType = type;
                }else if ("ALL".equals(type)){
                    actionCaseId = ((ActionListResponse.RepetitiveMattersList) homeActionMergeAdapter.getItem(position)).getId();
                    actionCaseType = ((ActionListResponse.RepetitiveMattersList) homeActionMergeAdapter.getItem(position)).getRespType();
                }else {
                    actionCaseId = ((ActionListResponse.SupervisionHandlingList) homeActionSupervisionHandlingAdapter.getItem(position)).getId();
                    actionCaseType = type;
                }
                Intent intent = new Intent(getBaseContext(), ActionCaseDetailActivity.class);
                intent.putExtra("id", actionCaseId);
                intent.putExtra("type", actionCaseType);
                // The detail title is this screen's title extra from the intent, not the filter
                // choice shown in the header.
                intent.putExtra("title", getIntent().getStringExtra("title"));
                startActivity(intent);
            }
        });

        findViewById(R.id.iv_filter).setOnClickListener(view -> {

            showFilterDialog();
        });

        refreshLayout = findViewById(R.id.refreshLayout);

        // A pull reloads the current type. Load more is switched off just below, so paging is not
        // offered and onLoadMore stays empty.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                initData(type);
            }
            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
            }
        });
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setAutoLoadMore(false);

        // The first load runs with the refresh header only, unlike the empty-view retry, which
        // also shows the progress dialog.
        initData(type);
    }

    private void showFilterDialog(){

        // The two arrays are parallel, so the tapped index picks both the header text and the
        // type. For example, index 2 sets the type to SUPERVISION_HANDLING, reloads, and the
        // header reads 当前重点行动-督查督办. CITY_LEADER and COUNTY_LEADER are not offered here and arrive
        // only through the intent.
        String[] titleSelected = new String[] { "全部", "重复信访事项治理", "督查督办"};
        String[] typeSelected = new String[] { "ALL", "REPETITIVE_MATTERS", "SUPERVISION_HANDLING"};
        AlertDialog.Builder dialog =
                new AlertDialog.Builder(this);
        dialog.setTitle("请选择类型");

        dialog.setItems(titleSelected, (dialogInterface, i) -> {
            // The field changes before initData runs, so a reply still in flight for the previous
            // type fails the check in the callbacks and is dropped.
            this.type = typeSelected[i];
            initData(type);
            filterDialog.dismiss();
            tv_title.setText("当前重点行动-" + titleSelected[i]);
        });
        filterDialog = dialog.create();
        filterDialog.show();
    }

    /**
     * Takes the type as a parameter so the callbacks can compare the type they asked for with the
     * field when the reply arrives.
     */
    private void initData(String type) {
        // Shows the refresh header. Both callbacks of the current type's request call
        // finishRefreshing, so it never stays spinning after a reply or a failure.
        refreshLayout.startRefresh();
        HashMap<String, Object> requestBody = new HashMap<>();
        // The body is a one-entry map under the key type. The reply holds separate lists per kind,
        // and setData reads the one matching the type.
        requestBody.put("type",type);
        apiService.getActionList(requestBody).enqueue(new Callback<ApiCommonResult<ActionListResponse>>() {
            @Override
            public void onResponse(Call<ApiCommonResult<ActionListResponse>> call, Response<ApiCommonResult<ActionListResponse>> response) {
                // A reply for a type the filter has since left is dropped; the current type's
                // own request answers for the screen.
                if (!type.equals(ActionListActivity.this.type)) {
                    return;
                }
                dismissProgressDialog();
                refreshLayout.finishRefreshing();
                if(response.code() == 200 && response.body() != null && response.body().getResult() != null){
                    setData(response.body().getResult());
                }else {
                    empty_ll.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<ApiCommonResult<ActionListResponse>> call, Throwable t) {
                if (!type.equals(ActionListActivity.this.type)) {
                    return;
                }
                dismissProgressDialog();
                refreshLayout.finishRefreshing();
                // A failure goes through setData with an empty response object, so the count check
                // there decides the empty view, just as for an empty reply.
                setData(new ActionListResponse());
            }
        });
    }

    private void setData(ActionListResponse result) {
        // count stays 0 if a step in the try block throws before it is assigned, and the empty
        // view then appears.
        int count = 0;
        try{
            // ALL loads the repetitive-matters list into the merge adapter. Any type not named
            // here, as in the click handler, loads the supervision list.
            if ("REPETITIVE_MATTERS".equals(type)){
                action_lv.setAdapter(homeActionRepeatAdapter);
                homeActionRepeatAdapter.setData(result.getRepetitiveMattersList());
                count = homeActionRepeatAdapter.getCount();
            }else if ("CITY_LEADER".equals(type)){
                action_lv.setAdapter(homeActionCityLeaderAdapter);
                homeActionCityLeaderAdapter.setData(result.getCityLeaderList());
                count = homeActionCityLeaderAdapter.getCount();
            }else if ("COUNTY_LEADER".equals(type)){
                action_lv.setAdapter(homeActionCountyLeaderAdapter);
                homeActionCountyLeaderAdapter.setData(result.getCountyLeaderList());
                count = homeActionCountyLeaderAdapter.getCount();
            }else if ("ALL".equals(type)){
                action_lv.setAdapter(homeActionMergeAdapter);
                homeActionMergeAdapter.setData(result.getRepetitiveMattersList());
                count = homeActionMergeAdapter.getCount();
            }else {
                action_lv.setAdapter(homeActionSupervisionHandlingAdapter);
                homeActionSupervisionHandlingAdapter.setData(result.getSupervisionHandlingList());
                count = homeActionSupervisionHandlingAdapter.getCount();
            }
        }catch (Exception e){
            Log.e("ex", e.getMessage());
        }

        if(count > 0){
            empty_ll.setVisibility(View.GONE);
        }else {
            empty_ll.setVisibility(View.VISIBLE);
        }
    }
}

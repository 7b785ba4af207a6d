/*
 * Shows one action case in detail. onCreate reads the title, type and id extras, binds the views
 * and then calls initData, which fetches the case by type and id. The reply either goes to setData
 * or, when it fails or has no result, reveals the empty view. setData writes every labelled text
 * row, then uses the same type to choose which rows become visible, so the type extra drives both
 * the request and the layout.
 */
package com.evmevik.dataoffice1.ui.home;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evmevik.dataoffice1.BaseActivity;
import com.evmevik.dataoffice1.R;
import com.evmevik.dataoffice1.data.model.ApiCommonResult;
import com.evmevik.dataoffice1.remote.ApiService;
import com.evmevik.dataoffice1.remote.ServiceGenerator;
import com.evmevik.dataoffice1.remote.response.ActionCaseDetail;
import com.evmevik.dataoffice1.util.DeviceUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActionCaseDetailActivity extends BaseActivity {

    /**
     * Built when the activity object is constructed, before onCreate, so it is ready by the time
     * initData enqueues the request.
     */
    ApiService apiService = ServiceGenerator.getService(ApiService.class);

    /**
     * Sent with the request and matched again in setData against REPETITIVE_MATTERS, CITY_LEADER
     * and COUNTY_LEADER; any other value, null included, takes the last branch there.
     */
    private String type;

    private String id;

    TextView tv_title;
    LinearLayout empty_ll;

    private View filler;
    TextView case_no_tv;

    TextView city_include_leader_tv ;
    TextView county_include_leader_tv ;
    TextView county_include_leader_phone_tv ;
    TextView county_leader_tv ;
    TextView duty_organization_tv ;
    TextView person_tv ;
    TextView person_address_tv ;
    TextView date_tv ;
    TextView person_number_tv ;
    TextView category_tv ;
    TextView pattern_tv ;
    TextView case_type_tv ;
    TextView case_detail_tv ;
    TextView remark_tv;

    TextView person_idcard_tv;
    TextView person_phone_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setReservedTop(false);
        setContentView(R.layout.activity_action_case_detail);

        this.filler = findViewById(R.id.filler);
        int statusBarHeight = DeviceUtil.getStatusBarHeight(this);
        // The width is MATCH_PARENT. The height equals the status bar height, so the filler
        // pushes the header below the status bar.
        LinearLayout.LayoutParams fillerLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
        filler.setLayoutParams(fillerLayoutParams);

        this.empty_ll = findViewById(R.id.empty_ll);

        findViewById(R.id.iv_back).setOnClickListener(view -> {
            finish();
        });


        this.tv_title = findViewById(R.id.tv_title);
        tv_title.setText(getIntent().getStringExtra("title"));

        // Both extras must be stored before initData runs, since the request reads these fields
        // rather than the intent.
        this.type = getIntent().getStringExtra("type");
        this.id = getIntent().getStringExtra("id");

        case_no_tv = findViewById(R.id.case_no_tv);

        city_include_leader_tv = findViewById(R.id.city_include_leader_tv);
        county_include_leader_tv = findViewById(R.id.county_include_leader_tv);
        county_include_leader_phone_tv = findViewById(R.id.county_include_leader_phone_tv);
        county_leader_tv = findViewById(R.id.county_leader_tv);
        duty_organization_tv = findViewById(R.id.duty_organization_tv);
        person_tv = findViewById(R.id.person_tv);
        person_address_tv = findViewById(R.id.person_address_tv);
        date_tv = findViewById(R.id.date_tv);
        person_number_tv = findViewById(R.id.person_number_tv);
        category_tv = findViewById(R.id.category_tv);
        pattern_tv = findViewById(R.id.pattern_tv);
        case_type_tv = findViewById(R.id.case_type_tv);
        case_detail_tv = findViewById(R.id.case_detail_tv);
        remark_tv = findViewById(R.id.remark_tv);

        person_idcard_tv = findViewById(R.id.person_idcard_tv);
        person_phone_tv = findViewById(R.id.person_phone_tv);


        // Runs last, after every row view is bound, because the callbacks and setData write to
        // those views.
        initData();
    }

    private void initData() {
        showProgressDialog();
        apiService.getActionCaseDetail(type, id).enqueue(new Callback<ApiCommonResult<ActionCaseDetail>>() {
            @Override
            public void onResponse(Call<ApiCommonResult<ActionCaseDetail>> call, Response<ApiCommonResult<ActionCaseDetail>> response) {
                dismissProgressDialog();
                // Success needs an HTTP 200, a body and a non-null result. Any other reply, such
                // as a 404 or a body whose result is null, reveals the empty view instead of
                // calling setData.
                if(response.code() == 200 && response.body() != null &&response.body().getResult() != null){
                    setData(response.body().getResult());
                }else {
                    empty_ll.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<ApiCommonResult<ActionCaseDetail>> call, Throwable t) {
                // A failure shows the empty view, as a reply without a result does.
                dismissProgressDialog();
                empty_ll.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Fills every row for every type and only afterwards sets visibility, so a row that stays
     * hidden still holds its text.
     */
    private void setData(ActionCaseDetail result) {
        if(result == null){
            empty_ll.setVisibility(View.VISIBLE);
            return;
        }

        // Each row is a fixed label with the value concatenated into one string. The main-appeal
        // row puts a newline after its label so the appeal starts on its own line.
        case_no_tv.setText("案件编号：" + result.getCaseNo());
        city_include_leader_tv.setText("市级包联领导：" + result.getCityLeaders());
        county_include_leader_tv.setText("县级包联领导：" + result.getCountyLeaders());
        county_include_leader_phone_tv.setText("县级包联领导电话：" + result.getCountyLeadersPhone());
        county_leader_tv.setText("县级领导：" + result.getCountyLeaders());
        duty_organization_tv.setText("责任单位：" + result.getResponsibilityUnit());
        person_tv.setText("信访人：" + result.getLetterPerson());
        person_address_tv.setText("信访人住址：" + result.getLetterPersonAddress());
        date_tv.setText("信访日期：" + result.getLetterDate());
        person_number_tv.setText("信访人人数：" + result.getLetterPersonSize());
        category_tv.setText("问题分类：" + result.getType());
        pattern_tv.setText("信访形式：" + result.getLetterShape());
        case_type_tv.setText("初、重件：" + result.getInitialHeavyPiece());
        case_detail_tv.setText("主要诉求：\n" + result.getMainAppeal());
        remark_tv.setText("备注：" + result.getDescription());
        person_idcard_tv.setText("身份证号：" + result.getLetterPersonIdCard());
        person_phone_tv.setText("联系电话：" + result.getLetterPersonPhone());

        // The constant comes first in each equals call, so a null type falls through to the last
        // branch without throwing. This block only ever sets VISIBLE and never hides a row, so the
        // rows shown are those turned on here plus any the layout already shows.
        // REPETITIVE_MATTERS turns on seven rows, including the county leader and remark rows.
        if("REPETITIVE_MATTERS".equals(type)){
            case_no_tv.setVisibility(View.VISIBLE);
            person_tv.setVisibility(View.VISIBLE);
            person_address_tv.setVisibility(View.VISIBLE);
            county_leader_tv.setVisibility(View.VISIBLE);
            duty_organization_tv.setVisibility(View.VISIBLE);
            case_detail_tv.setVisibility(View.VISIBLE);
            remark_tv.setVisibility(View.VISIBLE);
        }else if ("CITY_LEADER".equals(type)){
            case_no_tv.setVisibility(View.VISIBLE);
            city_include_leader_tv.setVisibility(View.VISIBLE);
            county_include_leader_tv.setVisibility(View.VISIBLE);
            county_include_leader_phone_tv.setVisibility(View.VISIBLE);
            duty_organization_tv.setVisibility(View.VISIBLE);
            person_tv.setVisibility(View.VISIBLE);
            person_address_tv.setVisibility(View.VISIBLE);
            date_tv.setVisibility(View.VISIBLE);
            person_number_tv.setVisibility(View.VISIBLE);
            category_tv.setVisibility(View.VISIBLE);
            pattern_tv.setVisibility(View.VISIBLE);
            case_type_tv.setVisibility(View.VISIBLE);
            case_detail_tv.setVisibility(View.VISIBLE);
        }else if ("COUNTY_LEADER".equals(type)){
            case_no_tv.setVisibility(View.VISIBLE);
            county_include_leader_tv.setVisibility(View.VISIBLE);
            duty_organization_tv.setVisibility(View.VISIBLE);
            person_tv.setVisibility(View.VISIBLE);
            person_address_tv.setVisibility(View.VISIBLE);
            person_idcard_tv.setVisibility(View.VISIBLE);
            person_phone_tv.setVisibility(View.VISIBLE);
            case_detail_tv.setVisibility(View.VISIBLE);
        }else {
            county_include_leader_tv.setVisibility(View.VISIBLE);
            duty_organization_tv.setVisibility(View.VISIBLE);
            person_tv.setVisibility(View.VISIBLE);
            person_address_tv.setVisibility(View.VISIBLE);
            person_idcard_tv.setVisibility(View.VISIBLE);
            person_phone_tv.setVisibility(View.VISIBLE);
            case_detail_tv.setVisibility(View.VISIBLE);
        }
    }
}

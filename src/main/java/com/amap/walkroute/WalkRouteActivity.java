/*
 * Plans and draws a walking route on an AMap map, from the application's last stored position to a
 * destination passed in the intent. onCreate places the end marker and the camera first, then
 * stops if the start is (0, 0); otherwise it marks the start and fires an asynchronous walk query
 * with this activity as listener. onWalkRouteSearched turns the first returned path into one
 * polyline and fills the distance and time label. The lifecycle overrides forward each event to
 * the MapView, which needs them to render and release its resources.
 */
package com.amap.walkroute;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.ServiceSettings;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.amap.api.services.route.WalkStep;
import com.amap.walkroute.util.ToastUtil;
import com.evmevik.dataoffice1.BaseActivity;
import com.evmevik.dataoffice1.MainApplication;
import com.evmevik.dataoffice1.MyPreferences;
import com.evmevik.dataoffice1.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 步行路线：从当前位置（MainApplication 最近一次定位）到目的地（extra lon/lat），
 * 用高德路径规划查询步行路线并画在地图上，底部显示距离和时间。
 */
public class WalkRouteActivity extends BaseActivity implements RouteSearch.OnRouteSearchListener {
    private MapView mapView;
    private AMap aMap;
    private TextView routeInfoTv;
    /**
     * Both points are fixed in onCreate and reused by the callback to pin the polyline ends to the
     * markers.
     */
    private LatLonPoint startPoint;
    private LatLonPoint endPoint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_walk_route);
        findViewById(R.id.route_back_iv).setOnClickListener(v -> finish());
        routeInfoTv = findViewById(R.id.route_info_tv);
        mapView = findViewById(R.id.route_map);
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();

        // Missing extras default to 0, so an intent without them targets (0, 0); LatLonPoint takes
        // latitude before longitude.
        endPoint = new LatLonPoint(getIntent().getDoubleExtra("lat", 0), getIntent().getDoubleExtra("lon", 0));
        startPoint = new LatLonPoint(MainApplication.getInstance().latitude, MainApplication.getInstance().longitude);
        aMap.addMarker(new MarkerOptions().position(toLatLng(endPoint)).title("终点"));
        // The camera is centred on the destination before the start check, so the map still shows
        // the target when no position is known.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(toLatLng(endPoint), 16));
        // Exactly (0, 0) is treated as no position fix, so a real fix at that point would also
        // stop here.
        if (startPoint.getLatitude() == 0 && startPoint.getLongitude() == 0) {
            ToastUtil.show(this, "未获取到当前位置，无法规划路线");
            return;
        }
        aMap.addMarker(new MarkerOptions().position(toLatLng(startPoint)).title("起点"));
        try {
            // Privacy flags are set before RouteSearch is built, with the agree flag mirroring the
            // stored consent; any AMapException from this block is shown by its error code rather
            // than crashing.
            ServiceSettings.updatePrivacyShow(this, true, true);
            ServiceSettings.updatePrivacyAgree(this, MyPreferences.getInstance(this).hasAgreePrivacyAgreement());
            RouteSearch routeSearch = new RouteSearch(this);
            routeSearch.setRouteSearchListener(this);
            routeSearch.calculateWalkRouteAsyn(new RouteSearch.WalkRouteQuery(new RouteSearch.FromAndTo(startPoint, endPoint)));
        } catch (AMapException e) {
            ToastUtil.showerror(this, e.getErrorCode());
        }
    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {
        if (errorCode != AMapException.CODE_AMAP_SUCCESS) {
            ToastUtil.showerror(this, errorCode);
            return;
        }
        if (result == null || result.getPaths() == null || result.getPaths().isEmpty()) {
            ToastUtil.show(this, "没有找到步行路线");
            return;
        }
        // Only the first path is drawn, even when several come back.
        WalkPath path = result.getPaths().get(0);
        List<LatLng> points = new ArrayList<>();
        // Start and end are added around the step polylines so the drawn line reaches both
        // markers.
        points.add(toLatLng(startPoint));
        for (WalkStep step : path.getSteps()) {
            for (LatLonPoint point : step.getPolyline()) {
                points.add(toLatLng(point));
            }
        }
        points.add(toLatLng(endPoint));
        aMap.addPolyline(new PolylineOptions().addAll(points).width(18).color(Color.parseColor("#3399FF")));
        // Metres below 1000, else kilometres with one decimal: 850 gives 850米, 2345 gives 2.3公里.
        String distance = path.getDistance() < 1000 ? (int) path.getDistance() + "米"
                : String.format("%.1f公里", path.getDistance() / 1000);
        // Duration seconds are divided by 60 with integer division and floored at 1: 45 s shows 1
        // minute, 610 s shows 10.
        routeInfoTv.setText("步行" + distance + "，约" + Math.max(1, path.getDuration() / 60) + "分钟");
    }

    /**
     * Only walk queries are issued, so the bus, drive and ride callbacks stay empty to satisfy the
     * listener interface.
     */
    @Override
    public void onBusRouteSearched(BusRouteResult result, int errorCode) {
    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
    }

    @Override
    public void onRideRouteSearched(RideRouteResult result, int errorCode) {
    }

    private static LatLng toLatLng(LatLonPoint point) {
        return new LatLng(point.getLatitude(), point.getLongitude());
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }
}

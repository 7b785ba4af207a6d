// Stand-in for AMap's route-planning service (com.amap.api.services.route.RouteSearch), whose web
// service can't be reached here: a plain route search that answers a walking query on the main thread
// with one straight step from start to end, its distance (AMap location's real calculateLineDistance)
// and the time at an even walking speed. The result classes and the rest of the search package are
// AMap's real ones.
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.CoordinateConverter;
import com.amap.api.location.DPoint;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;

import java.util.Collections;
import java.util.List;

public class RouteSearch {
    /** An even walking speed, 4.5 km/h. */
    private static final double WALK_METRES_PER_SECOND = 1.25;

    private OnRouteSearchListener listener;

    public RouteSearch(Context context) throws AMapException {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    public void calculateWalkRouteAsyn(WalkRouteQuery query) {
        LatLonPoint from = query.getFromAndTo().getFrom();
        LatLonPoint to = query.getFromAndTo().getTo();
        float distance = CoordinateConverter.calculateLineDistance(new DPoint(from.getLatitude(), from.getLongitude()),
                new DPoint(to.getLatitude(), to.getLongitude()));
        long duration = Math.round(distance / WALK_METRES_PER_SECOND);
        WalkStep step = new WalkStep();
        step.setPolyline(List.of(from, to));
        step.setDistance(distance);
        step.setDuration(duration);
        WalkPath path = new WalkPath();
        path.setSteps(Collections.singletonList(step));
        path.setDistance(distance);
        path.setDuration(duration);
        WalkRouteResult result = new WalkRouteResult();
        result.setStartPos(from);
        result.setTargetPos(to);
        result.setPaths(Collections.singletonList(path));
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onWalkRouteSearched(result, AMapException.CODE_AMAP_SUCCESS);
            }
        });
    }

    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int errorCode);

        void onDriveRouteSearched(DriveRouteResult result, int errorCode);

        void onWalkRouteSearched(WalkRouteResult result, int errorCode);

        void onRideRouteSearched(RideRouteResult result, int errorCode);
    }

    public static class FromAndTo {
        private final LatLonPoint from;
        private final LatLonPoint to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }

        public LatLonPoint getFrom() {
            return from;
        }

        public LatLonPoint getTo() {
            return to;
        }
    }

    public static class WalkRouteQuery {
        private final FromAndTo fromAndTo;

        public WalkRouteQuery(FromAndTo fromAndTo) {
            this.fromAndTo = fromAndTo;
        }

        public FromAndTo getFromAndTo() {
            return fromAndTo;
        }
    }
}

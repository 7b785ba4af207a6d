// Stand-in for AMap's PolylineOptions (com.amap.api.maps.model), see MapView: a plain line builder.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
    private final List<LatLng> points = new ArrayList<>();

    public PolylineOptions addAll(Iterable<LatLng> points) {
        points.forEach(this.points::add);
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    /**
     * Unlike AMap, width and color are ignored here.
     */
    public PolylineOptions width(float width) {
        return this;
    }

    public PolylineOptions color(int color) {
        return this;
    }
}

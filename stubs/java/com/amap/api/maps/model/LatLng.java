// Stand-in for AMap's LatLng (com.amap.api.maps.model), see MapView: a plain map position.
package com.amap.api.maps.model;

public final class LatLng {

    public LatLng(double latitude, double longitude) {
    }
}

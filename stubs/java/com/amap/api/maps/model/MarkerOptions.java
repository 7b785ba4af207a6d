// Stand-in for AMap's MarkerOptions (com.amap.api.maps.model), see MapView: a plain marker builder.
package com.amap.api.maps.model;

public final class MarkerOptions {

    public MarkerOptions position(LatLng position) {
        return this;
    }

    public MarkerOptions title(String title) {
        return this;
    }
}

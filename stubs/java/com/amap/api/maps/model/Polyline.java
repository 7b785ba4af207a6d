// Stand-in for AMap's Polyline (com.amap.api.maps.model), see MapView: a line added to the map.
package com.amap.api.maps.model;

public final class Polyline {
}

// Stand-in for AMap's Marker (com.amap.api.maps.model), see MapView: a marker added to the map.
package com.amap.api.maps.model;

public final class Marker {
}

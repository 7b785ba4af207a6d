// Stand-in for AMap's CameraUpdate (com.amap.api.maps), see MapView: a plain camera move.
package com.amap.api.maps;

public final class CameraUpdate {
}

// Stand-in for CameraX's ZoomState (androidx.camera.core): a plain stand-in, see ProcessCameraProvider.
package androidx.camera.core;

public interface ZoomState {
    float getZoomRatio();

    float getMaxZoomRatio();

    float getMinZoomRatio();

    float getLinearZoom();
}

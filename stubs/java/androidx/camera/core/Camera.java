// Stand-in for CameraX's Camera (androidx.camera.core): a plain stand-in, see ProcessCameraProvider.
package androidx.camera.core;

public interface Camera {
    CameraInfo getCameraInfo();

    CameraControl getCameraControl();
}

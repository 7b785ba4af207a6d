// Stand-in for CameraX's CameraInfo (androidx.camera.core): a plain stand-in, see ProcessCameraProvider.
package androidx.camera.core;

import androidx.lifecycle.LiveData;

public interface CameraInfo {
    LiveData<ZoomState> getZoomState();

    boolean hasFlashUnit();

    LiveData<Integer> getTorchState();
}

// Stand-in for CameraX's CameraSelector (androidx.camera.core): a plain stand-in; the one camera of
// ProcessCameraProvider is always chosen.
package androidx.camera.core;

public final class CameraSelector {

    public static final class Builder {
        public CameraSelector build() {
            return new CameraSelector();
        }
    }
}

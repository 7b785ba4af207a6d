// Stand-in for CameraX's MeteringPointFactory (androidx.camera.core): a plain stand-in, see
// ProcessCameraProvider.
package androidx.camera.core;

public class MeteringPointFactory {
    public final MeteringPoint createPoint(float x, float y) {
        return new MeteringPoint();
    }
}

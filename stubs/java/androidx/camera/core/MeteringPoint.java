// Stand-in for CameraX's MeteringPoint (androidx.camera.core): a plain stand-in, see ProcessCameraProvider.
package androidx.camera.core;

public class MeteringPoint {
}

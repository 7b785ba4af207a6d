// Stand-in for CameraX's UseCase (androidx.camera.core): a plain stand-in, see ProcessCameraProvider.
package androidx.camera.core;

public abstract class UseCase {
}

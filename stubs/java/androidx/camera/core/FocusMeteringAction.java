// Stand-in for CameraX's FocusMeteringAction (androidx.camera.core): a plain stand-in; the stand-in
// camera has no focus to drive (see ProcessCameraProvider).
package androidx.camera.core;

public final class FocusMeteringAction {

    public static class Builder {
        public Builder(MeteringPoint point) {
        }

        public FocusMeteringAction build() {
            return new FocusMeteringAction();
        }
    }
}

// Stand-in for CameraX's ProcessCameraProvider (androidx.camera.lifecycle): a plain stand-in for the
// camera, a device API whose artifacts this machine can't reach. It offers one camera with a zoom
// (1x to 4x) and no flash unit; bindToLifecycle binds the given use cases to it, so that frames a run
// hands to ImageAnalysis.deliverFrame reach the bound analyzer. Futures are already done.
package androidx.camera.lifecycle;

import android.content.Context;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.FocusMeteringAction;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.UseCase;
import androidx.camera.core.ZoomState;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

/**
 * Unlike CameraX, where getInstance completes once the camera service is ready and bindToLifecycle
 * ties the use cases to the owner's lifecycle and the selected camera, here the future is already
 * done, the owner and selector are ignored, and only the last ImageAnalysis is kept.
 */
public final class ProcessCameraProvider {
    private static final ProcessCameraProvider INSTANCE = new ProcessCameraProvider();
    private static final float MAX_ZOOM = 4f;

    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        return done(INSTANCE);
    }

    public Camera bindToLifecycle(LifecycleOwner lifecycleOwner, CameraSelector cameraSelector, UseCase... useCases) {
        for (UseCase useCase : useCases) {
            if (useCase instanceof ImageAnalysis) {
                ImageAnalysis.bind((ImageAnalysis) useCase);
            }
        }
        return new StandInCamera();
    }

    public void unbindAll() {
        ImageAnalysis.bind(null);
    }

    private static <V> ListenableFuture<V> done(V value) {
        return new ListenableFuture<V>() {
            @Override
            public void addListener(Runnable listener, Executor executor) {
                executor.execute(listener);
            }

            @Override
            public boolean cancel(boolean mayInterruptIfRunning) {
                return false;
            }

            @Override
            public boolean isCancelled() {
                return false;
            }

            @Override
            public boolean isDone() {
                return true;
            }

            @Override
            public V get() {
                return value;
            }

            @Override
            public V get(long timeout, TimeUnit unit) {
                return value;
            }
        };
    }

    private static final class StandInCamera implements Camera, CameraInfo, CameraControl {
        private final MutableLiveData<ZoomState> zoom = new MutableLiveData<>(zoomState(1f));
        private final MutableLiveData<Integer> torch = new MutableLiveData<>(0);

        private static ZoomState zoomState(float ratio) {
            return new ZoomState() {
                @Override
                public float getZoomRatio() {
                    return ratio;
                }

                @Override
                public float getMaxZoomRatio() {
                    return MAX_ZOOM;
                }

                @Override
                public float getMinZoomRatio() {
                    return 1f;
                }

                @Override
                public float getLinearZoom() {
                    return (ratio - 1f) / (MAX_ZOOM - 1f);
                }
            };
        }

        @Override
        public CameraInfo getCameraInfo() {
            return this;
        }

        @Override
        public CameraControl getCameraControl() {
            return this;
        }

        @Override
        public LiveData<ZoomState> getZoomState() {
            return zoom;
        }

        @Override
        public boolean hasFlashUnit() {
            return false;
        }

        @Override
        public LiveData<Integer> getTorchState() {
            return torch;
        }

        @Override
        public ListenableFuture<Void> setZoomRatio(float ratio) {
            // CameraX fails the future with IllegalArgumentException for a ratio outside the zoom
            // range and leaves the zoom as it was; this stub clamps the ratio to 1x to 4x instead.
            zoom.postValue(zoomState(Math.max(1f, Math.min(MAX_ZOOM, ratio))));
            return done(null);
        }

        @Override
        public ListenableFuture<Void> setLinearZoom(float linearZoom) {
            return setZoomRatio(1f + linearZoom * (MAX_ZOOM - 1f));
        }

        @Override
        public ListenableFuture<Void> startFocusAndMetering(FocusMeteringAction action) {
            return done(null);
        }

        @Override
        public ListenableFuture<Void> enableTorch(boolean on) {
            return done(null);
        }
    }
}

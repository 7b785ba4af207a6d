// Stand-in for CameraX's ImageAnalysis (androidx.camera.core): a plain stand-in for the camera, a
// device API whose artifacts this machine can't reach. No camera produces frames here.
// Hook for a run: ImageAnalysis.deliverFrame(luminance, width, height) hands one frame (the Y plane
// of a YUV_420_888 image, one byte per pixel, row by row) to the analyzer of the ImageAnalysis that
// ProcessCameraProvider.bindToLifecycle bound last, on the analyzer's executor. It returns false,
// delivering nothing, when no analyzer is bound.
package androidx.camera.core;

import android.graphics.ImageFormat;
import android.util.Size;

import java.nio.ByteBuffer;
import java.util.concurrent.Executor;

public final class ImageAnalysis extends UseCase {
    static volatile ImageAnalysis bound;
    private Executor executor;
    private Analyzer analyzer;

    public interface Analyzer {
        void analyze(ImageProxy image);
    }

    public void setAnalyzer(Executor executor, Analyzer analyzer) {
        this.executor = executor;
        this.analyzer = analyzer;
    }

    public static void bind(ImageAnalysis analysis) {
        bound = analysis;
    }

    public static boolean deliverFrame(byte[] luminance, int width, int height) {
        ImageAnalysis use = bound;
        if (use == null || use.analyzer == null) {
            return false;
        }
        ImageProxy.PlaneProxy plane = () -> ByteBuffer.wrap(luminance);
        use.executor.execute(() -> use.analyzer.analyze(new ImageProxy() {
            @Override
            public int getFormat() {
                return ImageFormat.YUV_420_888;
            }

            @Override
            public int getWidth() {
                return width;
            }

            @Override
            public int getHeight() {
                return height;
            }

            @Override
            public PlaneProxy[] getPlanes() {
                return new PlaneProxy[]{plane};
            }

            @Override
            public void close() {
            }
        }));
        return true;
    }

    public static final class Builder {
        public Builder setBackpressureStrategy(int strategy) {
            return this;
        }

        public Builder setTargetResolution(Size resolution) {
            return this;
        }

        public Builder setTargetAspectRatio(int aspectRatio) {
            return this;
        }

        public ImageAnalysis build() {
            return new ImageAnalysis();
        }
    }
}

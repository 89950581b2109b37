/*
 * Lets the app's camera2 code run under Robolectric without hardware. registrar adds a back-facing
 * camera "0" to the CameraManager. Tela gives each SurfaceView a holder whose Surface appears once
 * a fixed size is set. Sessao turns each capture request into a frame on every ImageReader target,
 * then a completed result whose SENSOR_TIMESTAMP is that reader's image count. Quadro serves each
 * frame as a single-plane black JPEG of the reader's size. registrar must run before the app asks
 * for cameras, and the three shadows must be enabled in the test's @Config.
 */
package raj.view;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.impl.CameraCaptureSessionImpl;
import android.media.Image;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.shadows.TotalCaptureResultBuilder;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/**
 * O aparelho de câmera no teste (não é reconstruído): registra uma câmera traseira no CameraManager e, onde as
 * sombras do Robolectric param, faz o papel do hardware: a SurfaceView da pré-visualização recebe uma superfície,
 * e cada pedido de captura põe um quadro JPEG no ImageReader alvo e responde onCaptureCompleted com o mesmo
 * SENSOR_TIMESTAMP do quadro. Uso: {@code @Config(shadows = {CameraFalsa.Tela.class, CameraFalsa.Sessao.class,
 * CameraFalsa.Quadro.class})} e {@code CameraFalsa.registrar(ctx)}.
 */
public class CameraFalsa {

    static void registrar(Context ctx) {
        CameraCharacteristics cc = ShadowCameraCharacteristics.newCameraCharacteristics();
        // CameraCharacteristics has no public setter, so the values are written through its
        // shadow.
        ShadowCameraCharacteristics scc = Shadow.extract(cc);
        scc.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        scc.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        scc.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        scc.set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES,
                new int[] {CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE});
        scc.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(0x21 /* HAL BLOB = JPEG */, new Size(640, 480))
                .addOutputSize(0x22 /* HAL IMPLEMENTATION_DEFINED = PRIVATE */, new Size(640, 480))
                .addOutputSize(0x22, new Size(320, 240))
                .addOutputSize(ImageFormat.YUV_420_888, new Size(640, 480))
                .addOutputSize(ImageFormat.YUV_420_888, new Size(320, 240))
                .build());
        // The camera id is "0", paired with the characteristics built above.
        shadowOf(ctx.getSystemService(CameraManager.class)).addCamera("0", cc);
    }

    /** A SurfaceView ganha uma superfície do tamanho fixado, como o compositor faria. */
    @Implements(SurfaceView.class)
    public static class Tela extends ShadowSurfaceView {
        /**
         * One holder per shadowed SurfaceView, so callbacks added through getHolder and the later
         * setFixedSize reach the same object.
         */
        private final Suporte suporte = new Suporte();

        @Implementation
        protected SurfaceHolder getHolder() {
            return suporte;
        }
    }

    static class Suporte extends ShadowSurfaceView.FakeSurfaceHolder {
        /**
         * Stays null until the first setFixedSize task has run on the main looper.
         */
        private Surface superficie;

        @Override
        public Surface getSurface() {
            return superficie;
        }

        @Override
        public void setFixedSize(int largura, int altura) {
            // Posting makes the surface callbacks arrive after setFixedSize returns, on the main
            // thread, as the compositor would deliver them.
            new Handler(Looper.getMainLooper()).post(() -> {
                // surfaceCreated fires only once; later size changes emit only surfaceChanged.
                if (superficie == null) {
                    superficie = new Surface(new SurfaceTexture(0));
                    for (SurfaceHolder.Callback cb : getCallbacks()) cb.surfaceCreated(this);
                }
                emitSurfaceChanged(PixelFormat.RGBA_8888, largura, altura);
            });
        }
    }

    /** A sessão de captura: cada pedido avulso vira um quadro nos ImageReaders alvo e um resultado completo. */
    @Implements(value = CameraCaptureSessionImpl.class, isInAndroidSdk = false)
    public static class Sessao extends ShadowCameraCaptureSessionImpl {
        @RealObject private CameraCaptureSessionImpl sessao;
        /**
         * Static, so sequence ids keep rising across sessions and tests in the same JVM and are
         * never reset.
         */
        private static final AtomicLong sequencia = new AtomicLong();

        @Implementation(minSdk = 28)
        protected int captureBurstRequests(List<CaptureRequest> pedidos, Executor executor,
                                           CameraCaptureSession.CaptureCallback cb) {
            return responder(pedidos, executor, cb, true);
        }

        @Implementation(minSdk = 28)
        protected int captureSingleRequest(CaptureRequest pedido, Executor executor, CameraCaptureSession.CaptureCallback cb) {
            return responder(List.of(pedido), executor, cb, true);
        }

        /** O pedido repetido (pré-visualização) rende um quadro por chamada: basta para confirmar os ajustes. */
        @Implementation(minSdk = 28)
        protected int setSingleRepeatingRequest(CaptureRequest pedido, Executor executor, CameraCaptureSession.CaptureCallback cb) {
            return responder(List.of(pedido), executor, cb, false);
        }

        private int responder(List<CaptureRequest> pedidos, Executor executor, CameraCaptureSession.CaptureCallback cb,
                              boolean avulso) {
            // The sequence id is returned at once, while frames and callbacks run later on the
            // caller's executor.
            int seq = (int) sequencia.incrementAndGet();
            executor.execute(() -> {
                for (CaptureRequest pedido : pedidos) {
                    long quadro = 0;
                    for (Surface s : pedido.getTargets()) {
                        // Only surfaces belonging to Robolectric's ImageReader shadow get a frame;
                        // other targets such as the preview are skipped.
                        if (s.getClass().getName().startsWith(ShadowImageReader.class.getName())) {
                            // Lock and post push one image into the reader, and its image count
                            // after that becomes the frame number; with no ImageReader target,
                            // quadro stays 0.
                            s.unlockCanvasAndPost(s.lockCanvas(null));
                            quadro = ((AtomicLong) ReflectionHelpers.getField(ReflectionHelpers.getField(s, "this$0"), "imageCount")).get();
                        }
                    }
                    cb.onCaptureStarted(sessao, pedido, quadro, quadro);
                    TotalCaptureResult r = TotalCaptureResultBuilder.newBuilder().setSequenceId(seq)
                            .set(CaptureResult.SENSOR_TIMESTAMP, quadro).build();
                    // Set by reflection so that getRequest() on the result returns the request
                    // that was captured.
                    ReflectionHelpers.setField(CaptureResult.class, r, "mRequest", pedido);
                    cb.onCaptureCompleted(sessao, pedido, r);
                }
                // Repeating requests never end a sequence, so only burst and single captures
                // report onCaptureSequenceCompleted.
                if (avulso) cb.onCaptureSequenceCompleted(sessao, seq, seq);
            });
            return seq;
        }
    }

    /** O quadro do ImageReader: um plano com um JPEG do tamanho do leitor. */
    @Implements(className = "android.media.ImageReader$SurfaceImage")
    public static class Quadro extends ShadowImageReader.ShadowSurfaceImage {
        @Implementation
        protected Image.Plane[] getPlanes() throws Exception {
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            // A new TYPE_INT_RGB image is all black, encoded at the reader's width and height.
            ImageIO.write(new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
            ByteBuffer dados = ByteBuffer.wrap(jpeg.toByteArray());
            return new Image.Plane[] {new Image.Plane() {
                // Both strides are 0 because the plane holds compressed JPEG bytes, not rows of
                // pixels.
                public int getRowStride() { return 0; }
                public int getPixelStride() { return 0; }
                public ByteBuffer getBuffer() { return dados; }
            }};
        }
    }
}

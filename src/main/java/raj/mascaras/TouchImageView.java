/*
 * ajustarAoTamanho builds the base matrix, fitting and centring the image, whenever the view's
 * size or drawable changes, and it resets escalaAtual. Pinch and drag events then change that same
 * matriz in place through postScale and postTranslate. After each change ajustarLimites maps the
 * image rectangle through matriz, shifts it back inside the view and applies it with
 * setImageMatrix. escalaAtual is the zoom relative to the fitted size, not the matrix's absolute
 * scale.
 */
package raj.mascaras;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that shows its image fitted and centred, and lets the user zoom it with two fingers
 * (from 1x up to 4x the fitted size) and drag it while zoomed. The image never leaves the view's
 * edges: a side smaller than the view stays centred.
 */
public class TouchImageView extends ImageView {

    private static final float ZOOM_MAXIMO = 4f;

    private final Matrix matriz = new Matrix();
    private ScaleGestureDetector detectorEscala;
    /**
     * Kept within 1..ZOOM_MAXIMO by onScale; 1 means the fitted size.
     */
    private float escalaAtual = 1f;
    private float ultimoX, ultimoY;

    public TouchImageView(Context context) {
        super(context);
        iniciar(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniciar(context);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void iniciar(Context context) {
        // With MATRIX the view draws the image through the matrix given to setImageMatrix, so
        // changes to matriz take effect.
        setScaleType(ScaleType.MATRIX);
        detectorEscala = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float fator = detector.getScaleFactor();
                // The accumulated zoom is clamped, then the factor actually applied is recomputed:
                // at 3.5x with a gesture factor of 1.5, novaEscala is 4 and fator becomes 4/3.5 ≈
                // 1.143.
                float novaEscala = Math.max(1f, Math.min(ZOOM_MAXIMO, escalaAtual * fator));
                fator = novaEscala / escalaAtual;
                escalaAtual = novaEscala;
                matriz.postScale(fator, fator, detector.getFocusX(), detector.getFocusY());
                ajustarLimites();
                return true;
            }
        });
        setOnTouchListener((v, event) -> {
            // The detector sees every event first, so isInProgress is up to date when ACTION_MOVE
            // checks it.
            detectorEscala.onTouchEvent(event);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    ultimoX = event.getX();
                    ultimoY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // At 1x the image fits inside the view and ajustarLimites would recentre it
                    // anyway, so a drag is skipped then.
                    if (!detectorEscala.isInProgress() && escalaAtual > 1f) {
                        matriz.postTranslate(event.getX() - ultimoX, event.getY() - ultimoY);
                        ajustarLimites();
                    }
                    // The reference moves even when nothing was dragged, so the first drag after a
                    // pinch does not jump.
                    ultimoX = event.getX();
                    ultimoY = event.getY();
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // The finger left on the screen becomes the drag reference.
                    int restante = event.getActionIndex() == 0 ? 1 : 0;
                    ultimoX = event.getX(restante);
                    ultimoY = event.getY(restante);
                    break;
                default:
                    break;
            }
            // Returning true claims the gesture, so the later MOVE and UP events keep arriving.
            return true;
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        ajustarAoTamanho();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        ajustarAoTamanho();
    }

    /**
     * Fits the whole image inside the view, centred, and resets the zoom to 1x.
     */
    private void ajustarAoTamanho() {
        Drawable d = getDrawable();
        // Before layout the view has no size; the call from onSizeChanged fits the image once it
        // has one.
        if (d == null || getWidth() == 0 || getHeight() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        // For example, a 1000x500 image in a 500x500 view is scaled by 0.5 to 500x250 and placed
        // with its top at 125.
        matriz.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        escalaAtual = 1f;
        setImageMatrix(matriz);
    }

    /**
     * Moves the image back so no gap opens between its edge and the view's edge.
     */
    private void ajustarLimites() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matriz.mapRect(r);
        float dx = deslocamento(r.left, r.right, getWidth());
        float dy = deslocamento(r.top, r.bottom, getHeight());
        matriz.postTranslate(dx, dy);
        setImageMatrix(matriz);
    }

    /**
     * Returns the shift along one axis for a view 500 wide: an image at 100..400 gives
     * (500-300)/2-100 = 50, which centres it; 20..820 gives -20; -400..400 gives 100; -50..700
     * gives 0.
     */
    private static float deslocamento(float inicio, float fim, float tamanhoView) {
        float tamanho = fim - inicio;
        if (tamanho <= tamanhoView) {
            return (tamanhoView - tamanho) / 2f - inicio;
        }
        if (inicio > 0) {
            return -inicio;
        }
        if (fim < tamanhoView) {
            return tamanhoView - fim;
        }
        return 0;
    }
}

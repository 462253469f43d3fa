/*
 * Draws a waveform from a byte buffer. updateVisualizer stores the samples and invalidates the
 * view. onDraw then joins each pair of neighbouring samples with a yellow line segment, spread
 * across the view's width.
 */
package pw.bribenix.xc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class AudioVisualizer extends View {

    private byte[] mBytes;
    private float[] mPoints;
    private Rect mRect = new Rect();

    private Paint mForePaint = new Paint();

    public AudioVisualizer(Context context) {
        super(context);
        init();
    }

    public AudioVisualizer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AudioVisualizer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mBytes = null;

        mForePaint.setStrokeWidth(1f);
        mForePaint.setAntiAlias(true);
        mForePaint.setColor(Color.YELLOW);
    }

    public void updateVisualizer(byte[] bytes) {
        mBytes = bytes;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mBytes == null) {
            return;
        }

        // Each segment needs four floats (x0, y0, x1, y1). The array is reused and only grows,
        // never shrinks.
        if (mPoints == null || mPoints.length < mBytes.length * 4) {
            mPoints = new float[mBytes.length * 4];
        }

        Rect rect = mRect;
        rect.set(0, 0, getWidth(), getHeight());

        for (int i = 0; i < mBytes.length - 1; i++) {

            mPoints[i * 4] = rect.width() * i / (mBytes.length - 1);
            // Adding 128 and casting back to byte flips the sign bit, so unsigned samples 0..255
            // map from top to bottom with 128 at the centre. With height 200, byte -128 gives 0,
            // so y=100; byte -1 gives 127, so y=100+127*100/128=199 in integer arithmetic.
            mPoints[i * 4 + 1] = rect.height() / 2 + ((byte) (mBytes[i] + 128)) * (rect.height() / 2) / 128;
            mPoints[i * 4 + 2] = rect.width() * (i+1) / (mBytes.length - 1);
            mPoints[i * 4 + 3] = rect.height() / 2 + ((byte) (mBytes[i+1] + 128)) * (rect.height() / 2) / 128;
        }

        canvas.drawLines(mPoints, mForePaint);
    }
}

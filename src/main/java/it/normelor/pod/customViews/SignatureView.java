/*
 * Captures a finger-drawn signature. Touch events build a smoothed Path, and on lift the stroke is
 * painted into an off-screen bitmap created in onSizeChanged. onDraw paints white, then the
 * bitmap, then any live stroke. A bitmap given through setSignatureBitmap waits in mPending until
 * a canvas exists. getSignatureBitmap flattens everything into a fresh white-backed image.
 */
package it.normelor.pod.customViews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import it.normelor.pod.R;

/**
 * Signature pad: finished strokes are kept in mBitmap, the stroke in progress in mPath. A bitmap
 * given before the view is sized is drawn in once the size is known.
 */
public class SignatureView extends View {

    /**
     * Movement, in pixels along either axis, below which a MOVE event is ignored. This thins out
     * jittery points.
     */
    private static final float TOUCH_TOLERANCE = 4;

    private Bitmap mBitmap;
    private Canvas mCanvas;
    /**
     * Signature waiting to be scaled into mBitmap. It is set by setSignatureBitmap or by a resize
     * and cleared once drawn.
     */
    private Bitmap mPending;
    private final Path mPath = new Path();
    private final Paint mPaint = new Paint();
    private float mX, mY;

    public SignatureView(Context context) {
        super(context);
        init();
    }

    public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SignatureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(getResources().getColor(R.color.color_azul_oscuro));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        // A width of 3 dp, for example 9 px at density 3.
        mPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    /**
     * Replaces the pad's content with the given signature, scaled to the pad; null leaves it blank.
     */
    public void setSignatureBitmap(Bitmap bitmap) {
        mPending = bitmap;
        if (mCanvas != null) {
            // The bitmap is erased first, so the new signature replaces what was drawn rather than
            // overlaying it.
            mBitmap.eraseColor(Color.WHITE);
            drawPending();
        }
        invalidate();
    }

    /**
     * The signature on an opaque white background, the size of the pad.
     */
    public Bitmap getSignatureBitmap() {
        // Math.max(1, ...) keeps createBitmap from rejecting a zero size before layout; the result
        // is then 1x1.
        Bitmap result = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        if (mBitmap != null) {
            canvas.drawBitmap(mBitmap, 0, 0, null);
        } else if (mPending != null) {
            canvas.drawBitmap(mPending, null, new Rect(0, 0, result.getWidth(), result.getHeight()), null);
        }
        // This includes a stroke still in progress, or one finished before any canvas existed.
        canvas.drawPath(mPath, mPaint);
        return result;
    }

    public void clear() {
        mPending = null;
        mPath.reset();
        if (mBitmap != null) {
            mBitmap.eraseColor(Color.WHITE);
        }
        invalidate();
    }

    private void drawPending() {
        if (mPending != null) {
            mCanvas.drawBitmap(mPending, null, new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight()), null);
            mPending = null;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero size keeps the current bitmap and any pending signature untouched.
        if (w <= 0 || h <= 0) {
            return;
        }
        // Keeps what was drawn before a resize, scaled to the new size.
        if (mBitmap != null && mPending == null) {
            // The old bitmap becomes pending, so drawPending scales it into the new one. A
            // signature that is already pending takes precedence over it.
            mPending = mBitmap;
        }
        mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mBitmap.eraseColor(Color.WHITE);
        mCanvas = new Canvas(mBitmap);
        drawPending();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.WHITE);
        if (mBitmap != null) {
            canvas.drawBitmap(mBitmap, 0, 0, null);
        }
        canvas.drawPath(mPath, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mPath.reset();
                mPath.moveTo(x, y);
                mX = x;
                mY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // From (10,10), a move to (12,13) is skipped because both deltas are under 4,
                // while a move to (15,11) is taken.
                if (Math.abs(x - mX) >= TOUCH_TOLERANCE || Math.abs(y - mY) >= TOUCH_TOLERANCE) {
                    // The last point is the control point and the midpoint the end point, giving a
                    // smooth curve through the touches.
                    mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
                    mX = x;
                    mY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
                // Ends the stroke at the last accepted point.
                mPath.lineTo(mX, mY);
                // Without a canvas the path is kept, so onDraw and getSignatureBitmap still show
                // it until the next DOWN resets it.
                if (mCanvas != null) {
                    mCanvas.drawPath(mPath, mPaint);
                    mPath.reset();
                }
                break;
            default:
                // Other actions, such as CANCEL, are not consumed and leave the path as it is.
                return false;
        }
        invalidate();
        return true;
    }
}

/*
 * Draws a valve from up to three bitmaps centred in the view and animates its ball turning between
 * 0 and 90 degrees. open and close only set a target angle; each onDraw then steps the current
 * angle 2.5 degrees toward it and schedules the next frame until the two match. The open overlay
 * fades with the angle and is drawn over the ball once the open position is reached.
 */
package com.jalnovo.ventiloremotecontrol;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

class ValveAnimation extends View {
    private static final String TAG = "ValveAnimation";
    private static final float ROTATION_INCREMENT = 2.5f;
    private Bitmap mValveBitmap;
    private Bitmap mValveBallBitmap;
    private Bitmap mValveOpenBitmap;
    /**
     * Milliseconds for a full 90-degree turn, spread over 36 steps.
     */
    private int mAnimationTime = 3000;
    private float mAnimationAngle = 0f;
    private float mAnimationTargetAngle = 0f;
    /**
     * True means 0 degrees is closed and 90 is open; false swaps them.
     */
    private boolean mDefaultClosed = true;
    private final Paint mAlphaPaint = new Paint();

    public ValveAnimation(Context context, AttributeSet attr) {
      super(context, attr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height;
        if (mValveBitmap == null) {
            // Before the valve bitmap arrives the height falls back to two thirds of the width by
            // integer division: width 1000 gives 333*2 = 666.
            height = width/3*2;
        } else {
            height = mValveBitmap.getHeight() + getPaddingTop() + getPaddingBottom();
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.translate(getWidth()/2f, getHeight()/2f);

        if (mValveBitmap != null) {
            canvas.drawBitmap(mValveBitmap, mValveBitmap.getWidth()/-2f, mValveBitmap.getHeight()/-2f, null);
        }

        if (mValveOpenBitmap != null) {
            // Mid-turn the overlay sits under the ball, its alpha rising toward the open angle: at
            // 45 degrees alpha is 127.
            if (mDefaultClosed && mAnimationAngle < 90f) {
                mAlphaPaint.setAlpha((int)(255f*mAnimationAngle/90f));
                canvas.drawBitmap(mValveOpenBitmap, mValveOpenBitmap.getWidth() / -2f, mValveOpenBitmap.getHeight() / -2f, mAlphaPaint);
            }
            if (!mDefaultClosed && mAnimationAngle > 0f) {
                mAlphaPaint.setAlpha((int)(255f*(90f-mAnimationAngle)/90f));
                canvas.drawBitmap(mValveOpenBitmap, mValveOpenBitmap.getWidth() / -2f, mValveOpenBitmap.getHeight() / -2f, mAlphaPaint);
            }
        }

        canvas.save();
        if (mValveBallBitmap != null) {
            canvas.rotate(mAnimationAngle);
            canvas.drawBitmap(mValveBallBitmap, mValveBallBitmap.getWidth()/-2f, mValveBallBitmap.getHeight()/-2f, null);
        }
        canvas.restore();

        if (mValveOpenBitmap != null) {
            // Exact float comparison holds because 2.5 and its multiples up to 90 are exact in
            // float and the angle starts at 0.
            if (mDefaultClosed && mAnimationAngle == 90f) {
                canvas.drawBitmap(mValveOpenBitmap, mValveOpenBitmap.getWidth() / -2f, mValveOpenBitmap.getHeight() / -2f, null);
            }
            if (!mDefaultClosed && mAnimationAngle == 0f) {
                canvas.drawBitmap(mValveOpenBitmap, mValveOpenBitmap.getWidth() / -2f, mValveOpenBitmap.getHeight() / -2f, null);
            }
        }

        // The angle changes after this frame is drawn, and no frame is posted once it equals the
        // target. With the default 3000 ms each delay is 3000/36 = 83 ms; times under 36 ms give
        // zero delay.
        if (mAnimationAngle < mAnimationTargetAngle) {
            mAnimationAngle += ROTATION_INCREMENT;
            postInvalidateDelayed(mAnimationTime/ ((int)(90f/ROTATION_INCREMENT)));
        }
        if (mAnimationAngle > mAnimationTargetAngle) {
            mAnimationAngle -= ROTATION_INCREMENT;
            postInvalidateDelayed(mAnimationTime/ ((int)(90f/ROTATION_INCREMENT)));
        }
    }

    void setValveBitmap(Bitmap valveBitmap) {
        mValveBitmap = valveBitmap;
        this.invalidate();
    }

    /**
     * Changing the flag leaves the current angle as it is, so the ball keeps its position while
     * its meaning flips.
     */
    void setValveBallBitmap(Bitmap valveBallBitmap, boolean defaultClosed) {
        mDefaultClosed = defaultClosed;
        mValveBallBitmap = valveBallBitmap;
        this.invalidate();
    }

    void setValveOpenOverlay(Bitmap valveOpenBitmap) {
        mValveOpenBitmap = valveOpenBitmap;
        this.invalidate();
    }

    void setAnimationTime(int animationTime) {
        mAnimationTime = animationTime;
    }

    void open() {
        mAnimationTargetAngle = mDefaultClosed ? 90f : 0f;
        this.invalidate();
    }

    void close() {
        mAnimationTargetAngle = mDefaultClosed ? 0f : 90f;
        this.invalidate();
    }
}

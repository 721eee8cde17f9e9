// Stand-in for the circular loading button library's CircularProgressButton (br.com.simplepass, not served here):
// a Button that, while animating, hides its label and background and draws a circular spinner (or the progress arc
// once setProgress gives one) in its middle.
package br.com.simplepass.loading_button_lib.customViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.Button;

import br.com.simplepass.loading_button_lib.interfaces.OnAnimationEndListener;

public class CircularProgressButton extends Button {

    private static final long SPIN_PERIOD_MS = 1000;
    private static final float ARC_WIDTH_DP = 3;

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private boolean animating;
    private int progress;
    private Drawable savedBackground;

    public CircularProgressButton(Context context) {
        super(context);
        init();
    }

    public CircularProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircularProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setStrokeWidth(ARC_WIDTH_DP * getResources().getDisplayMetrics().density);
    }

    /**
     * Turns the button into the spinner. It stays that way until revertAnimation.
     */
    public void startAnimation() {
        if (animating) {
            return;
        }
        animating = true;
        progress = 0;
        savedBackground = getBackground();
        setBackground(null);
        invalidate();
    }

    public boolean isAnimating() {
        return animating;
    }

    /**
     * Progress in percent, 0 to 100, drawn as an arc while animating. 0 shows the endless spinner.
     */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void revertAnimation() {
        revertAnimation(null);
    }

    /**
     * Gives the button back its label and background at once, so a label or background set right after this
     * call stays. The listener is told on the next frame, when the button is back.
     */
    public void revertAnimation(final OnAnimationEndListener listener) {
        if (animating) {
            animating = false;
            setBackground(savedBackground);
            savedBackground = null;
            invalidate();
        }
        if (listener != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onAnimationEnd();
                }
            });
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!animating) {
            super.onDraw(canvas);
            return;
        }
        float inset = arcPaint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight()) - 2 * inset;
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        arcBounds.set(left, top, left + size, top + size);
        arcPaint.setColor(getCurrentTextColor());
        if (progress > 0) {
            canvas.drawArc(arcBounds, -90, 360f * progress / 100f, false, arcPaint);
        } else {
            float start = 360f * (SystemClock.uptimeMillis() % SPIN_PERIOD_MS) / SPIN_PERIOD_MS;
            canvas.drawArc(arcBounds, start, 270, false, arcPaint);
            postInvalidateOnAnimation();
        }
    }
}

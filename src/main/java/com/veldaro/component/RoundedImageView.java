package com.veldaro.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView drawn inside a rounded rectangle, with an optional border along its edge. The
 * image is always clipped to the corners; the background is clipped too once mutateBackground is
 * on. Sizes are in pixels. From a layout, the corner radius is read from android:radius.
 * A view can also carry a string id of its own (setViewId), separate from its int view id.
 */
public class RoundedImageView extends AppCompatImageView {

    private float mCornerRadius;
    private float mBorderWidth;
    private int mBorderColor;
    private boolean mMutateBackground;
    private Shader.TileMode mTileModeX;
    private Shader.TileMode mTileModeY;
    private String mViewId;

    private final Path mClipPath = new Path();
    private final RectF mRect = new RectF();
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RoundedImageView(Context context) {
        super(context);
        init();
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.radius});
        mCornerRadius = a.getDimension(0, 0);
        a.recycle();
        init();
    }

    private void init() {
        mBorderPaint.setStyle(Paint.Style.STROKE);
    }

    public void setCornerRadius(float radius) {
        mCornerRadius = radius;
        invalidate();
    }

    public void setBorderWidth(float width) {
        mBorderWidth = width;
        invalidate();
    }

    public void setBorderColor(int color) {
        mBorderColor = color;
        invalidate();
    }

    /**
     * Whether the background is rounded along with the image.
     */
    public void mutateBackground(boolean mutate) {
        mMutateBackground = mutate;
        invalidate();
    }

    /**
     * Tile modes for a bitmap image that does not fill the view.
     */
    public void setTileModeX(Shader.TileMode tileModeX) {
        mTileModeX = tileModeX;
        updateTileMode();
    }

    public void setTileModeY(Shader.TileMode tileModeY) {
        mTileModeY = tileModeY;
        updateTileMode();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateTileMode();
    }

    private void updateTileMode() {
        Drawable drawable = getDrawable();
        if (drawable instanceof BitmapDrawable && (mTileModeX != null || mTileModeY != null)) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable.mutate();
            bitmapDrawable.setTileModeXY(mTileModeX, mTileModeY);
            invalidate();
        }
    }

    public String getViewId() {
        return mViewId;
    }

    public void setViewId(String viewId) {
        mViewId = viewId;
    }

    /**
     * An option shown by this view can be selected while the view is enabled.
     */
    public boolean isCanSelected() {
        return isEnabled();
    }

    @Override
    public void draw(Canvas canvas) {
        if (!mMutateBackground) {
            super.draw(canvas);
            return;
        }
        int save = canvas.save();
        canvas.clipPath(getClipPath());
        super.draw(canvas);
        canvas.restoreToCount(save);
        drawBorder(canvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mMutateBackground) {
            super.onDraw(canvas);
            return;
        }
        int save = canvas.save();
        canvas.clipPath(getClipPath());
        super.onDraw(canvas);
        canvas.restoreToCount(save);
        drawBorder(canvas);
    }

    private Path getClipPath() {
        mRect.set(0, 0, getWidth(), getHeight());
        mClipPath.reset();
        mClipPath.addRoundRect(mRect, mCornerRadius, mCornerRadius, Path.Direction.CW);
        return mClipPath;
    }

    private void drawBorder(Canvas canvas) {
        if (mBorderWidth <= 0) {
            return;
        }
        float half = mBorderWidth / 2;
        mRect.set(half, half, getWidth() - half, getHeight() - half);
        float radius = Math.max(mCornerRadius - half, 0);
        mBorderPaint.setStrokeWidth(mBorderWidth);
        mBorderPaint.setColor(mBorderColor);
        canvas.drawRoundRect(mRect, radius, radius, mBorderPaint);
    }
}

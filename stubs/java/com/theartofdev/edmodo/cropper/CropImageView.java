// Stand-in for the image cropper library's CropImageView (com.theartofdev.edmodo.cropper, not served here): shows an
// image fitted in the view with a crop frame over it. Dragging inside the frame moves it, dragging a corner resizes
// it (keeping the aspect ratio when one is fixed); outside the frame the image is dimmed.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * Extends View and draws the image, dimming and frame itself, unlike the library's CropImageView,
 * which is a FrameLayout holding an image view and a crop overlay; it also has no auto zoom and no
 * rotation.
 */
public class CropImageView extends View {

    /**
     * Whether the crop frame shows lines dividing it in thirds.
     */
    public enum Guidelines {
        /**
         * Only ON exists here, unlike the library, whose Guidelines also has OFF and ON_TOUCH.
         */
        ON
    }

    public enum CropShape {
        /**
         * Only RECTANGLE exists here, unlike the library, whose CropShape also has OVAL.
         */
        RECTANGLE
    }

    private static final float TOUCH_SLOP_DP = 24;
    private static final float MIN_FRAME_DP = 48;

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint dimPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint guidelinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float touchSlop;
    private final float minFrame;

    private Bitmap bitmap;
    private Guidelines guidelines;
    private int aspectRatioX;
    private int aspectRatioY;
    private boolean fixAspectRatio;

    /**
     * Where the image is drawn, and the crop frame, both in view coordinates.
     */
    private final RectF imageRect = new RectF();
    private final RectF frame = new RectF();

    /**
     * What the current touch drags: the whole frame, one corner, or nothing.
     */
    private static final int DRAG_NONE = -1;
    private static final int DRAG_MOVE = 0;
    private int dragCorner = DRAG_NONE;
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        touchSlop = TOUCH_SLOP_DP * density;
        minFrame = MIN_FRAME_DP * density;
        dimPaint.setColor(Color.argb(136, 0, 0, 0));
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2 * density);
        guidelinePaint.setStyle(Paint.Style.STROKE);
        guidelinePaint.setColor(Color.argb(170, 255, 255, 255));
        guidelinePaint.setStrokeWidth(density);
    }

    void setOptions(Guidelines guidelines, boolean fixAspectRatio, int aspectRatioX, int aspectRatioY) {
        this.guidelines = guidelines;
        this.fixAspectRatio = fixAspectRatio && aspectRatioX > 0 && aspectRatioY > 0;
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
    }

    void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        layoutImage();
        invalidate();
    }

    /**
     * The part of the image inside the frame, at the image's own resolution, flipped as asked.
     */
    Bitmap getCroppedImage(boolean flipHorizontally, boolean flipVertically) {
        float scale = bitmap.getWidth() / imageRect.width();
        int left = clamp(Math.round((frame.left - imageRect.left) * scale), 0, bitmap.getWidth() - 1);
        int top = clamp(Math.round((frame.top - imageRect.top) * scale), 0, bitmap.getHeight() - 1);
        int width = clamp(Math.round(frame.width() * scale), 1, bitmap.getWidth() - left);
        int height = clamp(Math.round(frame.height() * scale), 1, bitmap.getHeight() - top);
        Matrix matrix = new Matrix();
        matrix.setScale(flipHorizontally ? -1 : 1, flipVertically ? -1 : 1);
        return Bitmap.createBitmap(bitmap, left, top, width, height, matrix, true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutImage();
    }

    /**
     * Fits the image in the view and starts the frame as the largest one of the aspect ratio, centered.
     */
    private void layoutImage() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float scale = Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
        float width = bitmap.getWidth() * scale;
        float height = bitmap.getHeight() * scale;
        imageRect.set((getWidth() - width) / 2f, (getHeight() - height) / 2f,
                (getWidth() + width) / 2f, (getHeight() + height) / 2f);
        frame.set(imageRect);
        if (fixAspectRatio) {
            float ratio = aspectRatioX / (float) aspectRatioY;
            if (width / height > ratio) {
                float frameWidth = height * ratio;
                frame.left = imageRect.centerX() - frameWidth / 2f;
                frame.right = frame.left + frameWidth;
            } else {
                float frameHeight = width / ratio;
                frame.top = imageRect.centerY() - frameHeight / 2f;
                frame.bottom = frame.top + frameHeight;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, null, imageRect, bitmapPaint);
        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, frame.top, dimPaint);
        canvas.drawRect(imageRect.left, frame.bottom, imageRect.right, imageRect.bottom, dimPaint);
        canvas.drawRect(imageRect.left, frame.top, frame.left, frame.bottom, dimPaint);
        canvas.drawRect(frame.right, frame.top, imageRect.right, frame.bottom, dimPaint);
        if (guidelines == Guidelines.ON) {
            for (int i = 1; i < 3; i++) {
                float x = frame.left + frame.width() * i / 3f;
                float y = frame.top + frame.height() * i / 3f;
                canvas.drawLine(x, frame.top, x, frame.bottom, guidelinePaint);
                canvas.drawLine(frame.left, y, frame.right, y, guidelinePaint);
            }
        }
        canvas.drawRect(frame, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragCorner = cornerAt(x, y);
                if (dragCorner == DRAG_NONE && frame.contains(x, y)) {
                    dragCorner = DRAG_MOVE;
                }
                lastX = x;
                lastY = y;
                return dragCorner != DRAG_NONE;
            case MotionEvent.ACTION_MOVE:
                if (dragCorner == DRAG_MOVE) {
                    float dx = clamp(x - lastX, imageRect.left - frame.left, imageRect.right - frame.right);
                    float dy = clamp(y - lastY, imageRect.top - frame.top, imageRect.bottom - frame.bottom);
                    frame.offset(dx, dy);
                } else if (dragCorner != DRAG_NONE) {
                    dragCorner(x, y);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragCorner = DRAG_NONE;
                return true;
            default:
                return false;
        }
    }

    /**
     * Corners are numbered 1 to 4: top left, top right, bottom right, bottom left.
     */
    private int cornerAt(float x, float y) {
        float[][] corners = {{frame.left, frame.top}, {frame.right, frame.top},
                {frame.right, frame.bottom}, {frame.left, frame.bottom}};
        for (int i = 0; i < corners.length; i++) {
            if (Math.abs(x - corners[i][0]) <= touchSlop && Math.abs(y - corners[i][1]) <= touchSlop) {
                return i + 1;
            }
        }
        return DRAG_NONE;
    }

    /**
     * Moves the dragged corner to the touch, within the image, keeping the opposite corner in place.
     */
    private void dragCorner(float x, float y) {
        boolean left = dragCorner == 1 || dragCorner == 4;
        boolean top = dragCorner == 1 || dragCorner == 2;
        float anchorX = left ? frame.right : frame.left;
        float anchorY = top ? frame.bottom : frame.top;
        float maxWidth = left ? anchorX - imageRect.left : imageRect.right - anchorX;
        float maxHeight = top ? anchorY - imageRect.top : imageRect.bottom - anchorY;
        float width = clamp(Math.abs(x - anchorX), Math.min(minFrame, maxWidth), maxWidth);
        float height = clamp(Math.abs(y - anchorY), Math.min(minFrame, maxHeight), maxHeight);
        if (fixAspectRatio) {
            float ratio = aspectRatioX / (float) aspectRatioY;
            width = Math.min(width, maxHeight * ratio);
            height = width / ratio;
        }
        frame.set(left ? anchorX - width : anchorX, top ? anchorY - height : anchorY,
                left ? anchorX : anchorX + width, top ? anchorY : anchorY + height);
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}

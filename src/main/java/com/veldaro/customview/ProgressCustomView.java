/*
 * Draws a progress indicator on a 40-by-40 unit design grid, scaled to the view's size at draw
 * time. In progress mode, draw picks one of several hand-built tint shapes by the progress value.
 * The shape starts as a dot at the bottom middle and becomes a bar that grows left along the
 * bottom, up the left side, across the top and down the right side. At 100 it becomes the full
 * rounded frame, drawn through a translucent layer. In point mode it draws only a small dot whose
 * x position follows progress along the top band of the frame. The seven-argument constructor
 * supplies every value draw reads.
 */
package com.veldaro.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.Size;
import android.view.View;

public class ProgressCustomView extends View {

    /**
     * Picks the mode in draw: true draws the growing tint shape, false draws the sliding dot.
     */
    private boolean isProgressView;
    /**
     * Fill color for the dot in point mode; progress mode does not read it.
     */
    private int bgColor;
    /**
     * Fill color of the partial tint shape and of the full frame at 100.
     */
    private int tintColor;
    /**
     * Value on a 0 to 100 scale; the branch limits in createProgressTintView (1, 12, 37, 62, 87,
     * 100) and the dot position in createProgressPointView both assume that range.
     */
    private float progress;
    /**
     * Layer opacity from 0 to 1, turned into 0 to 255 by createProgressView; it only takes effect
     * once progress reaches 100.
     */
    private float alpha;
    /**
     * Target pixel size; draw divides each side by 40 to scale the grid.
     */
    private Size size;
    private Context mContext;

    public ProgressCustomView(Context context) {
        super(context);
    }

    public ProgressCustomView(Context context, int bgColor, int tintColor, boolean isProgressView, float progress, Size size, float alpha) {
        super(context);
        mContext = context;
        this.bgColor = bgColor;
        this.tintColor = tintColor;
        this.isProgressView = isProgressView;
        this.progress = progress;
        this.alpha = alpha;
        this.size = size;

        // Clearing this flag makes sure the view's drawing pass reaches draw even though the view
        // has no background of its own.
        setWillNotDraw(false);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Shape coordinates are in a 40-unit grid, so a size of 80 by 120 gives scales 2 and 3,
        // and the frame's outer edge at 4..36 lands at 8..72 by 12..108 pixels.
        float scaleWidth = this.size.getWidth() / 40.0f;
        float scaleHeight = this.size.getHeight() / 40.0f;
        // The mode flag decides which helper runs and which color field it receives.
        if(this.isProgressView) {
            // At zero or below, progress mode adds nothing on top of what super.draw painted.
            if(this.progress > 0) {
                createProgressTintView(canvas, this.tintColor, this.progress, scaleWidth, scaleHeight, this.alpha);
            }
        }
        else {
            // Point mode draws even at zero progress, putting the dot at its leftmost spot.
            createProgressPointView(canvas, this.bgColor, this.progress, scaleWidth, scaleHeight);
        }
    }

    /**
     * Draws the complete rounded frame: the outer rounded square from 4 to 36 and the inner square
     * from 8 to 32 form one path, and even-odd filling leaves only the 4-unit band between them.
     */
    private static void createProgressView(Canvas canvas, int color, float scaleWidth, float scaleHeight, float alpha) {
        Path path = new Path();
        Paint paint = new Paint();

        // Layer 1
        int saveCount = canvas.saveLayerAlpha(null, (int) (255f * alpha), Canvas.ALL_SAVE_FLAG);

        // Inner square, cut out by the even-odd fill
        path.moveTo(32.0f, 8.0f);
        path.lineTo(8.0f, 8.0f);
        path.lineTo(8.0f, 32.0f);
        path.lineTo(32.0f, 32.0f);
        path.lineTo(32.0f, 8.0f);
        path.close();

        // Outer rounded square with cubic-eased corners; it has to be in the same path as the
        // inner square for the even-odd cut-out to happen.
        path.moveTo(33.32f, 4.26f);
        path.lineTo(33.47f, 4.3f);
        path.cubicTo(34.51f, 4.68f, 35.32f, 5.49f, 35.7f, 6.53f);
        path.cubicTo(36.0f, 7.47f, 36.0f, 8.35f, 36.0f, 10.11f);
        path.lineTo(36.0f, 29.89f);
        path.cubicTo(36.0f, 31.65f, 36.0f, 32.53f, 35.74f, 33.32f);
        path.lineTo(35.7f, 33.47f);
        path.cubicTo(35.32f, 34.51f, 34.51f, 35.32f, 33.47f, 35.7f);
        path.cubicTo(32.53f, 36.0f, 31.65f, 36.0f, 29.89f, 36.0f);
        path.lineTo(10.11f, 36.0f);
        path.cubicTo(8.35f, 36.0f, 7.47f, 36.0f, 6.68f, 35.74f);
        path.lineTo(6.53f, 35.7f);
        path.cubicTo(5.49f, 35.32f, 4.68f, 34.51f, 4.3f, 33.47f);
        path.cubicTo(4.0f, 32.53f, 4.0f, 31.65f, 4.0f, 29.89f);
        path.lineTo(4.0f, 10.11f);
        path.cubicTo(4.0f, 8.35f, 4.0f, 7.47f, 4.26f, 6.68f);
        path.lineTo(4.3f, 6.53f);
        path.cubicTo(4.68f, 5.49f, 5.49f, 4.68f, 6.53f, 4.3f);
        path.cubicTo(7.47f, 4.0f, 8.35f, 4.0f, 10.11f, 4.0f);
        path.lineTo(29.89f, 4.0f);
        path.cubicTo(31.65f, 4.0f, 32.53f, 4.0f, 33.32f, 4.26f);
        path.close();

        final Matrix matrix = new Matrix();
        RectF bound = new RectF();

        path.computeBounds(bound, true);
        matrix.setScale(scaleWidth, scaleHeight);
        path.transform(matrix);
        // Under even-odd, points inside both subpaths count as outside, so the area within 8..32
        // stays unpainted.
        path.setFillType(Path.FillType.EVEN_ODD);

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawPath(path, paint);
        // Restores to the count returned by saveLayerAlpha, which composites the frame at the
        // requested opacity; without it the layer would stay open for later drawing on this
        // canvas.
        canvas.restoreToCount(saveCount);
    }

    /**
     * Builds a partial frame for a progress value in raw 40-unit coordinates, then scales and
     * fills it once at the end. Every branch starts from the bottom middle, so higher values
     * extend the same outline left, up, across and down.
     */
    private static void createProgressTintView(Canvas canvas, int tintColor, float progress, float scaleWidth, float scaleHeight, float alpha) {
        Path path = new Path();

        boolean isDraw = true;
        // Exactly 1 gets a 4-unit dot centered at (20, 34), the bottom middle of the frame band;
        // values between 0 and 1 fall through to the bottom-capsule branch.
        if(progress == 1) {
            RectF oval = new RectF();
            oval.set(18.0f, 32.0f, 22.0f, 36.0f);
            path.reset();
            path.addOval(oval, Path.Direction.CW);
        }
        else if(progress >= 100){
            isDraw = false;
            createProgressView(canvas, tintColor, scaleWidth, scaleHeight, alpha);
        }
        else if(progress <= 12){
            // Left end of a bottom capsule: progress 10 gives 17 - 8 = 9, so its rounded end
            // reaches x 7; progress 12 gives 7.4 and an end at 5.4.
            float newValue = (float) (17 - (progress * 0.8));
            path.moveTo(newValue, 32.0f);
            path.lineTo(20.0f, 32.0f);
            // Offsets for the left cap, a half circle of radius 2 centered at (newValue, 34).
            float newValue2  = newValue + 0.11f;
            float newValue3 = newValue - 2.0f;
            float newValue4 = newValue - 1.1f;
            // Every partial shape below shares this right end, rounded around (20, 34) out to x
            // 22.
            path.cubicTo(20.22f, 32.0f, 20.44f, 32.04f, 20.64f, 32.10f);
            path.cubicTo(21.43f, 32.37f, 22.0f, 33.12f, 22.0f, 34.0f);
            path.cubicTo(22.0f, 35.10f, 21.1f, 36.0f, 20.0f, 36.0f);
            path.lineTo(newValue2, 36.0f);
            path.cubicTo(newValue2, 36.0f, newValue, 36.0f, newValue, 36.0f);
            path.cubicTo(newValue4, 36.0f, newValue3, 35.1f, newValue3, 34.0f);
            path.cubicTo(newValue3, 32.9f, newValue4, 32.0f, newValue, 32.0f);
            path.close();
        }
        else if(progress > 12 && progress <= 37) {
            // Top end of the left-side bar: (progress - 13) * 0.9 is held to 1..22 and then
            // subtracted from 31. Progress 13 gives 30, progress 25 gives 31 - 10.8 = 20.2, and
            // progress 37 gives 21.6, which the clamp raises to 22, so the result is 9.
            float newValue = (float) ((progress - 13) * 0.9);
            if(newValue > 21) {
                newValue = 22;
            }
            if(newValue  < 1) {
                newValue = 1;
            }
            newValue = 31 - newValue;
            // Offsets that round the bar's top into a cap of radius 2 centered at (6, newValue),
            // so its tip sits at newValue - 2.
            float newValue2 = newValue - 1.91f;
            float newValue3 = newValue - 1.65f;
            float newValue4 = newValue - 0.89f;
            float newValue5 = newValue - 2.0f;
            float newValue6 = newValue - 1.10f;
            float newValue7 = newValue - 1.97f;
            float newValue8 = newValue + 3.30f;
            float newValue9 = newValue + 2.02f;
            float newValue10 = newValue + 0.88f;

            // Traces the inner left edge down and the bottom band to the shared end at x 22, then
            // returns along the outer edge and climbs to the cap.
            path.moveTo(6.61f, newValue2);
            path.cubicTo(7.42f, newValue3, 8.0f, newValue4, 8.0f, newValue);
            path.cubicTo(8.0f, 17.37f, 8.0f, 29.67f, 8.0f, 30.43f);
            path.cubicTo(8.0f, 30.92f, 8.0f, 31.14f, 8.07f, 31.37f);
            path.cubicTo(8.17f, 31.63f, 8.37f, 31.83f, 8.63f, 31.93f);
            path.cubicTo(8.87f, 32.0f, 9.09f, 32.0f, 9.53f, 32.0f);
            path.lineTo(20.0f, 32.0f);
            path.cubicTo(20.22f, 32.0f, 20.44f, 32.04f, 20.64f, 32.10f);
            path.cubicTo(21.43f, 32.37f, 22.0f, 33.12f, 22.0f, 34.0f);
            path.cubicTo(22.0f, 35.10f, 21.1f, 36.0f, 20.0f, 36.0f);
            path.lineTo(10.11f, 36.0f);
            path.cubicTo(8.35f, 36.0f, 7.47f, 36.0f, 6.68f, 35.74f);
            path.lineTo(6.53f, 35.7f);
            path.cubicTo(5.49f, 35.32f, 4.68f, 34.51f, 4.3f, 33.47f);
            path.cubicTo(4.0f, 32.53f, 4.0f, 31.65f, 4.0f, 29.89f);
            path.cubicTo(4.0f, 29.89f, 4.0f, 21.16f, 4.0f, newValue8);
            path.cubicTo(4.0f, newValue9, 4.0f, newValue10, 4.0f, newValue);
            path.cubicTo(4.0f, newValue6, 4.9f, newValue5, 6.0f, newValue5);
            path.cubicTo(6.21f, newValue5, 6.42f, newValue7, 6.61f, newValue2);
            path.close();
        }
        else if(progress > 37 && progress <= 62) {
            // Right end of the top bar, counted from x 9 with the same clamp: progress 38 gives
            // 10, progress 50 gives 9 + 10.8 = 19.8, and progress 62 gives 31.
            float newValue = (float) ((progress - 38) * 0.9);
            if(newValue > 21) {
                newValue = 22;
            }
            if(newValue < 1) {
                newValue = 1;
            }
            newValue = 9 + newValue;
            float newValue2 = newValue + 2.0f;
            float newValue3 = newValue + 1.10f;

            // Starts at the cap tip x newValue + 2 and runs through the whole bottom-left L and
            // along the top edge to the cap centered at (newValue, 6).
            path.moveTo(newValue2, 6.0f);
            path.cubicTo(newValue2, 7.10f, newValue3, 8.0f, newValue, 8.0f);
            path.lineTo(9.53f, 8.0f);
            path.cubicTo(9.09f, 8.0f, 8.87f, 8.0f, 8.63f, 8.07f);
            path.cubicTo(8.37f, 8.17f, 8.17f, 8.37f, 8.07f, 8.63f);
            path.cubicTo(8.0f, 8.87f, 8.0f, 9.09f, 8.0f, 9.53f);
            path.lineTo(8.0f, 30.47f);
            path.cubicTo(8.0f, 30.91f, 8.0f, 31.13f, 8.07f, 31.37f);
            path.cubicTo(8.17f, 31.63f, 8.37f, 31.83f, 8.63f, 31.93f);
            path.cubicTo(8.87f, 32.0f, 9.09f, 32.0f, 9.53f, 32.0f);
            path.lineTo(20.0f, 32.0f);
            path.cubicTo(20.22f, 32.0f, 20.44f, 32.04f, 20.64f, 32.10f);
            path.cubicTo(21.43f, 32.37f, 22.0f, 33.12f, 22.0f, 34.0f);
            path.cubicTo(22.0f, 35.10f, 21.1f, 36.0f, 20.0f, 36.0f);
            path.lineTo(10.11f, 36.0f);
            path.cubicTo(8.35f, 36.0f, 7.47f, 36.0f, 6.68f, 35.74f);
            path.lineTo(6.53f, 35.7f);
            path.cubicTo(5.49f, 35.32f, 4.68f, 34.51f, 4.3f, 33.47f);
            path.cubicTo(4.0f, 32.53f, 4.0f, 31.65f, 4.0f, 29.89f);
            path.lineTo(4.0f, 10.11f);
            path.cubicTo(4.0f, 8.35f, 4.0f, 7.47f, 4.26f, 6.68f);
            path.lineTo(4.3f, 6.53f);
            path.cubicTo(4.56f, 5.81f, 5.03f, 5.20f, 5.63f, 4.77f);
            path.cubicTo(5.91f, 4.58f, 6.21f, 4.42f, 6.53f, 4.30f);
            path.cubicTo(7.47f, 4.0f, 8.34f, 4.0f, 10.08f, 4.0f);
            path.cubicTo(10.08f, 4.0f, 23.05f, 4.0f, newValue, 4.0f);
            path.cubicTo(newValue3, 4.0f, newValue2, 4.9f, newValue2, 6.0f);
            path.close();
        }
        else if(progress > 62 && progress <= 87) {
            // Lower end of the right-side bar, counted from y 9 with the same clamp: progress 63
            // gives 10 and progress 87 gives 31, so the cap's tip reaches y 33.
            float newValue = (float) ((progress - 63) * 0.9);
            if(newValue > 21) {
                newValue = 22;
            }
            if(newValue < 1) {
                newValue = 1;
            }
            newValue = 9 + newValue;
            float newValue2 = newValue + 1.10f;
            float newValue3 = newValue + 2.0f;

            path.moveTo(30.99f, 4.0f);
            path.cubicTo(32.06f, 4.01f, 32.71f, 4.06f, 33.32f, 4.26f);
            path.lineTo(33.47f, 4.3f);
            path.cubicTo(34.51f, 4.68f, 35.32f, 5.49f, 35.7f, 6.53f);
            path.cubicTo(36.0f, 7.47f, 36.0f, 8.35f, 36.0f, 10.11f);
            // Runs down the right outer edge to the cap centered at (34, newValue), then back up
            // the inner edge at x 32.
            path.cubicTo(36.0f, 10.11f, 36.0f, 25.16f, 36.0f, newValue);
            path.cubicTo(36.0f, newValue2, 35.1f, newValue3, 34.0f, newValue3);
            path.cubicTo(32.9f, newValue3, 32.0f, newValue2, 32.0f, newValue);
            path.cubicTo(32.0f, 24.23f, 32.0f, 9.53f, 32.0f, 9.53f);
            path.cubicTo(32.0f, 9.09f, 32.0f, 8.87f, 31.93f, 8.63f);
            path.cubicTo(31.83f, 8.37f, 31.63f, 8.17f, 31.37f, 8.07f);
            path.cubicTo(31.13f, 8.0f, 30.91f, 8.0f, 30.47f, 8.0f);
            path.lineTo(9.53f, 8.0f);
            path.cubicTo(9.09f, 8.0f, 8.87f, 8.0f, 8.63f, 8.07f);
            path.cubicTo(8.37f, 8.17f, 8.17f, 8.37f, 8.07f, 8.63f);
            path.cubicTo(8.0f, 8.87f, 8.0f, 9.09f, 8.0f, 9.53f);
            path.lineTo(8.0f, 30.47f);
            path.cubicTo(8.0f, 30.91f, 8.0f, 31.13f, 8.07f, 31.37f);
            path.cubicTo(8.17f, 31.63f, 8.37f, 31.83f, 8.63f, 31.93f);
            path.cubicTo(8.87f, 32.0f, 9.09f, 32.0f, 9.53f, 32.0f);
            path.lineTo(20.0f, 32.0f);
            path.cubicTo(20.22f, 32.0f, 20.44f, 32.04f, 20.64f, 32.10f);
            path.cubicTo(21.43f, 32.37f, 22.0f, 33.12f, 22.0f, 34.0f);
            path.cubicTo(22.0f, 35.10f, 21.1f, 36.0f, 20.0f, 36.0f);
            path.lineTo(10.11f, 36.0f);
            path.cubicTo(8.35f, 36.0f, 7.47f, 36.0f, 6.68f, 35.74f);
            path.lineTo(6.53f, 35.7f);
            path.cubicTo(5.49f, 35.32f, 4.68f, 34.51f, 4.3f, 33.47f);
            path.cubicTo(4.0f, 32.53f, 4.0f, 31.65f, 4.0f, 29.89f);
            path.lineTo(4.0f, 10.11f);
            path.cubicTo(4.0f, 8.35f, 4.0f, 7.47f, 4.26f, 6.68f);
            path.lineTo(4.3f, 6.53f);
            path.cubicTo(4.56f, 5.81f, 5.03f, 5.20f, 5.63f, 4.77f);
            path.cubicTo(5.91f, 4.58f, 6.21f, 4.42f, 6.53f, 4.30f);
            path.cubicTo(7.47f, 4.0f, 8.34f, 4.0f, 10.08f, 4.0f);
            path.lineTo(29.89f, 4.0f);
            path.cubicTo(30.3f, 4.0f, 30.67f, 4.0f, 30.99f, 4.0f);
            path.close();
        }
        else if(progress > 87 && progress < 100) {
            // Above 87 the shape no longer depends on progress: it is the whole frame except a
            // bottom gap between the capsule ends at x 22 and x 25.
            path.moveTo(30.99f, 4.0f);
            path.cubicTo(32.06f, 4.01f, 32.71f, 4.06f, 33.32f, 4.26f);
            path.lineTo(33.47f, 4.3f);
            path.cubicTo(34.51f, 4.68f, 35.32f, 5.49f, 35.7f, 6.53f);
            path.cubicTo(36.0f, 7.47f, 36.0f, 8.35f, 36.0f, 10.11f);
            path.lineTo(36.0f, 29.89f);
            path.cubicTo(36.0f, 31.65f, 36.0f, 32.53f, 35.74f, 33.32f);
            path.lineTo(35.7f, 33.47f);
            path.cubicTo(35.32f, 34.51f, 34.51f, 35.32f, 33.47f, 35.7f);
            path.cubicTo(32.53f, 36.0f, 31.65f, 36.0f, 29.89f, 36.0f);
            // Rounded end of the right-hand bottom segment, centered at (27, 34).
            path.lineTo(27.0f, 36.0f);
            path.cubicTo(25.9f, 36.0f, 25.0f, 35.1f, 25.0f, 34.0f);
            path.cubicTo(25.0f, 32.9f, 25.9f, 32.0f, 27.0f, 32.0f);
            path.cubicTo(27.0f, 32.0f, 27.05f, 32.0f, 27.12f, 32.0f);
            path.cubicTo(27.75f, 32.0f, 30.47f, 32.0f, 30.47f, 32.0f);
            path.cubicTo(30.91f, 32.0f, 31.13f, 32.0f, 31.37f, 31.93f);
            path.cubicTo(31.63f, 31.83f, 31.83f, 31.63f, 31.93f, 31.37f);
            path.cubicTo(32.0f, 31.13f, 32.0f, 30.91f, 32.0f, 30.47f);
            path.lineTo(32.0f, 9.53f);
            path.cubicTo(32.0f, 9.09f, 32.0f, 8.87f, 31.93f, 8.63f);
            path.cubicTo(31.83f, 8.37f, 31.63f, 8.17f, 31.37f, 8.07f);
            path.cubicTo(31.13f, 8.0f, 30.91f, 8.0f, 30.47f, 8.0f);
            path.lineTo(9.53f, 8.0f);
            path.cubicTo(9.09f, 8.0f, 8.87f, 8.0f, 8.63f, 8.07f);
            path.cubicTo(8.37f, 8.17f, 8.17f, 8.37f, 8.07f, 8.63f);
            path.cubicTo(8.0f, 8.87f, 8.0f, 9.09f, 8.0f, 9.53f);
            path.lineTo(8.0f, 30.47f);
            path.cubicTo(8.0f, 30.91f, 8.0f, 31.13f, 8.07f, 31.37f);
            path.cubicTo(8.17f, 31.63f, 8.37f, 31.83f, 8.63f, 31.93f);
            path.cubicTo(8.87f, 32.0f, 9.09f, 32.0f, 9.53f, 32.0f);
            path.lineTo(20.0f, 32.0f);
            path.cubicTo(20.22f, 32.0f, 20.44f, 32.04f, 20.64f, 32.10f);
            path.cubicTo(21.43f, 32.37f, 22.0f, 33.12f, 22.0f, 34.0f);
            path.cubicTo(22.0f, 35.10f, 21.1f, 36.0f, 20.0f, 36.0f);
            path.lineTo(10.11f, 36.0f);
            path.cubicTo(8.35f, 36.0f, 7.47f, 36.0f, 6.68f, 35.74f);
            path.lineTo(6.53f, 35.7f);
            path.cubicTo(5.49f, 35.32f, 4.68f, 34.51f, 4.3f, 33.47f);
            path.cubicTo(4.0f, 32.53f, 4.0f, 31.65f, 4.0f, 29.89f);
            path.lineTo(4.0f, 10.11f);
            path.cubicTo(4.0f, 8.35f, 4.0f, 7.47f, 4.26f, 6.68f);
            path.lineTo(4.3f, 6.53f);
            path.cubicTo(4.56f, 5.81f, 5.03f, 5.20f, 5.63f, 4.77f);
            path.cubicTo(5.91f, 4.58f, 6.21f, 4.42f, 6.53f, 4.30f);
            path.cubicTo(7.47f, 4.0f, 8.34f, 4.0f, 10.08f, 4.0f);
            path.lineTo(29.89f, 4.0f);
            path.cubicTo(30.3f, 4.0f, 30.67f, 4.0f, 30.99f, 4.0f);
            path.close();
        }

        // False only after the full-frame branch, which has already drawn.
        if(isDraw) {
            Paint paint = new Paint();
            final Matrix matrix = new Matrix();
            RectF bound = new RectF();

            path.computeBounds(bound, true);
            // Every branch builds its path in grid units, so one scale transform here fits them
            // all to the view.
            matrix.setScale(scaleWidth, scaleHeight);
            path.transform(matrix);
            path.setFillType(Path.FillType.EVEN_ODD);

            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(tintColor);
            canvas.drawPath(path, paint);
        }
    }

    /**
     * Draws a 4-unit dot whose left edge moves from x 5 to x 31 as progress goes from 0 to 100, so
     * it slides along the top band of the frame.
     */
    private static void createProgressPointView(Canvas canvas, int color, float progress, float scaleWidth, float scaleHeight) {
        Path path = new Path();
        Paint paint = new Paint();
        float newValue = 4;
        // At exactly 0 or 100 the dot sits half a unit lower, with its top at 4.5 instead of 4.
        if(progress == 0 || progress == 100) {
            newValue = (float) 4.5;
        }
        float newValue2 = 5f;
        if(progress != 0) {
            // Progress 50 gives 5 + 0.5 * 26 = 18, so the dot spans x 18..22 around the center;
            // 100 gives 31, spanning 31..35.
            newValue2 = newValue2 + ((progress / 100) * 26);
        }
        RectF oval = new RectF();
        oval.set(newValue2, newValue, newValue2 + 4, newValue + 4);
        path.reset();
        path.addOval(oval, Path.Direction.CW);

        final Matrix matrix = new Matrix();
        RectF bound = new RectF();

        path.computeBounds(bound, true);
        matrix.setScale(scaleWidth, scaleHeight);
        // The oval is built in grid units, so it gets the same scaling as the frame shapes and
        // stays lined up with them.
        path.transform(matrix);
        path.setFillType(Path.FillType.EVEN_ODD);

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawPath(path, paint);
    }
}

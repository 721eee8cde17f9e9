/*
 * Draws key preview outlines for the left, middle, right and top cases. Each outline is built as a
 * Path in a fixed design space and painted in four layers: outer shadow, color fill, inner shadow
 * and thin stroke. Each draw*Side method fits a design frame into the caller's target through
 * resizingBehaviorApply and scales the canvas to match. The draw*SideImage methods pick offsets
 * from the PreviewKey and pass them to drawImage, which paints the key's background bitmap
 * enlarged and shifted. Each shape keeps its Paint, Path and RectF in a static cache shared by its
 * side and image methods. Every canvas save is paired with a restore.
 */
package com.veldaro.stylekit;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;

import com.veldaro.pastelkeyboard.PreviewKey;

/**
 * Holds no instance state; every method is static and works on the nested cache classes, so calls
 * that draw the same shape reuse the same Paint, Path and RectF objects.
 */
public class StyleKitPreviewButton {

    /**
     * Objects used by all four shapes, created once when the nested class is first touched, as
     * Java initializes a static nested class on first access to its fields.
     */
    private static class GlobalCache {
        /**
         * SRC_IN keeps the source only where the destination already has coverage; the outer
         * shadow pass uses it to tint a blurred silhouette in the shadow color.
         */
        static PorterDuffXfermode blendModeSourceIn = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        /**
         * DST_OUT erases the destination wherever the source has coverage; the inner shadow pass
         * uses it to cut a shifted copy of the shape out of a colored copy.
         */
        static PorterDuffXfermode blendModeDestinationOut = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
        /**
         * One bitmap wrapper shared by all image methods; drawImage calls get with the current
         * bitmap on every call and takes its shader and bounds from the result.
         */
        static PaintCodeBitmap image = new PaintCodeBitmap();
    }

    /**
     * The caller picks a value and each draw method hands it to resizingBehaviorApply, which turns
     * it into the rectangle that sets the canvas scale.
     */
    public enum ResizingBehavior
    {
        AspectFit, //!< The content is proportionally resized to fit into the target rectangle.
        AspectFill, //!< The content is proportionally resized to completely fill the target rectangle.
        Stretch, //!< The content is stretched to match the entire target rectangle.
        Center, //!< The content is centered in the target rectangle, but it is NOT resized.
    }

    /**
     * Writes into result, the rectangle that rect should occupy inside target, centered on
     * target's center; rect and target are only read. Example with rect 56x87 and target
     * (0,0,100,100): AspectFit gives (17.8,0,82.2,100), AspectFill gives about
     * (0,-27.7,100,127.7), and Center gives (22,6.5,78,93.5).
     */
    public static void resizingBehaviorApply(ResizingBehavior behavior, RectF rect, RectF target, RectF result) {
        // When the two rectangles are equal, or target is null, rect is copied through unchanged.
        // RectF.equals returns false for null, so a null target gets past the first test without
        // error and is caught by the second.
        if ( rect.equals(target) || target == null)
        {
            result.set(rect);
            return;
        }

        // Stretch ignores the aspect ratio and returns target itself, so the draw methods then
        // scale x and y by different factors.
        if (behavior ==ResizingBehavior.Stretch )
        {
            result.set(target);
            return;
        }

        // Per-axis factor by which target is larger than rect; abs keeps both factors positive
        // even for rectangles whose edges are inverted.
        float xRatio = (float)Math.abs(target.width()/rect.width());
        float yRatio = (float)Math.abs(target.height()/rect.height());
        float scale ;

        // AspectFit takes the smaller factor so the whole rect fits inside; AspectFill takes the
        // larger so target is covered and one axis may overflow. For rect 56x87 in a 100x100
        // target the factors are 1.786 and 1.149.
        switch (behavior)
        {
            case AspectFit:
                scale = Math.min(xRatio, yRatio);
                break;
            case AspectFill:
                scale = Math.max(xRatio ,yRatio);
                break;
            // Center keeps the original size, so the result can be larger than target when rect is
            // bigger.
            case Center:
                scale = 1f;
                break;
            default:
                scale = 0f;
                break;

        }

        // Scales both sides by the same factor and centers them on target. AspectFit with a factor
        // of 1.149 turns 56x87 into 64.4x100, so left = 50 - 32.2 = 17.8.
        float newWidth = (float)Math.abs(rect.width() * scale);
        float newHeight = (float) Math.abs(rect.height() * scale);
        result.set(target.centerX() - newWidth / 2f, target.centerY() - newHeight / 2f, target.centerX() + newWidth / 2f, target.centerY() + newHeight / 2f);


    }

    /**
     * Draws the left outline into the canvas scaled to targetFrame. orientation is compared only
     * against Configuration.ORIENTATION_LANDSCAPE; any other value, including portrait or
     * undefined, selects the portrait shape, frame and design height.
     */
    public static void drawLeftSide(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int backgroundColor, int orientation)
    {
        // Shared with drawLeftSideImage; it is reset before each use, so no settings carry over
        // from an earlier call.
        Paint paint = CacheForLeftSide.paint;


        //Color Declarations
        int strokeColor4 = Color.argb(71, 0, 0, 0);

        //Shadow Declarations
        PaintCodeShadow shadow = CacheForLeftSide.blurUpper.get(PaintCodeColor.colorByChangingAlpha(Color.BLACK, 26), 0, -1.5f, 2.0f);
        // shadow is the soft outer shadow drawn behind the fill, and shadow3 is the inner shadow
        // cut inside the shape. Both objects live in this shape's cache and are reused on every
        // call; only their dx, dy, color and blur are read below.
        PaintCodeShadow shadow3 = CacheForLeftSide.inner.get(PaintCodeColor.colorByChangingAlpha(Color.BLACK, 77), 0, -1, 0);

        //// Rectangle Drawing

        canvas.save();

        // Fits the orientation's design frame into the target. Example: portrait frame 56x87 with
        // AspectFit into (0,0,112,174) gives factors 2 and 2, so the resized frame is 112x174.
        RectF resizedFrame = CacheForLeftSide.resizedFrame;
        resizingBehaviorApply(resizing, (orientation == Configuration.ORIENTATION_LANDSCAPE) ? CacheForLeftSide.originalFrameLandScape: CacheForLeftSide.originalFrame, targetFrame, resizedFrame);
        // The design space is 112 wide and 178 tall in portrait or 109 tall in landscape. With the
        // 112x174 example the scale is 1 in x and 174/178 ≈ 0.978 in y. Only the resized size is
        // used here; its left and top are not applied, so the path starts at the canvas's current
        // origin.
        canvas.scale((float)resizedFrame.width() / 112.0f, (float)resizedFrame.height() / ((orientation == Configuration.ORIENTATION_LANDSCAPE) ? 109f:178));

        // Both objects are rebuilt below on each call, because drawLeftSideImage turns the same
        // rect and path into a plain rectangle sized to its target.
        RectF previewLeftRect = CacheForLeftSide.previewLeftRect;
        Path previewLeftPath = CacheForLeftSide.previewLeftPath;


        // The landscape left shape is a rounded body spanning x 3.02 to 109. Near y 55 its right
        // side curves in to a narrower stem from x 3.02 to 70.3, which runs down to y 107, so the
        // stem sits under the left part of the body.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {


            // The box the landscape path spans in design units.
            previewLeftRect.set(3.02f, 3.25f, 109, 107);
            // Clears the contour left by the previous call or by drawLeftSideImage before the
            // shape is traced again.
            previewLeftPath.reset();

            previewLeftPath.moveTo(94.69f, 3.25f);
            previewLeftPath.cubicTo(102.62f, 3.25f, 109.05f, 9.6f, 109, 17.49f); //109, 17.49f: right
            previewLeftPath.lineTo(109, 51.13f); //109, 17.49f vertical right
            previewLeftPath.lineTo(108.95f, 51.13f);
            previewLeftPath.lineTo(108.95f, 52.62f);
            // All four x values are 108.95, so this curve is a straight vertical piece of the
            // right edge.
            previewLeftPath.cubicTo(108.95f, 53.58f, 108.95f, 50.68f, 108.95f, 54.86f);
            // These two curves sweep from the right edge in toward the stem's right side at x
            // 70.3.
            previewLeftPath.cubicTo(108.95f, 70.41f, 93.16f, 75.3f, 87.19f, 77.94f);
            previewLeftPath.cubicTo(81.21f, 80.58f, 70.3f, 83.95f, 70.3f, 94.93f); //70.3, 94.93f: inner right center
            previewLeftPath.cubicTo(70.3f, 99.57f, 70.3f, 94.7f, 70.3f, 94.7f); //70.3, 94.7f: inner right bottom
            previewLeftPath.lineTo(70.3f, 100.4f); //70.3, 94.7f: vertical inner right bottom
            previewLeftPath.cubicTo(70.3f, 104.05f, 67.34f, 107f, 63.66f, 107f); //67.34, 107f: bottom
            // Bottom edge of the stem at y 107, between the two rounded lower corners.
            previewLeftPath.lineTo(9.66f, 107f); //67.34, 107f: horizontal bottom
            previewLeftPath.cubicTo(5.99f, 107f, 3.02f, 104.05f, 3.02f, 100.4f); //3.02f, 100.4f: left
            previewLeftPath.lineTo(3.02f, 93.16f); //3.02, 100.4f: vertical left
            previewLeftPath.lineTo(3.05f, 93.16f);
            previewLeftPath.cubicTo(3.05f, 92.98f, 3.02f, 92.79f, 3.02f, 92.61f);
            previewLeftPath.lineTo(3.02f, 17.49f);  //3.02f, 92.61f
            previewLeftPath.cubicTo(3.02f, 9.6f, 9.41f, 3.25f, 17.33f, 3.25f); //top
            previewLeftPath.lineTo(94.69f, 3.25f);
            // Adds a zero-length segment at the start point; close then joins the contour.
            previewLeftPath.lineTo(94.69f, 3.25f);
            previewLeftPath.close();
        }else {
            // The portrait left shape has a body from x 6.48 to 106.98 starting at y 5.45. Between
            // about y 84 and y 143 its right side curves in to a stem from x 6.48 to 60.25, which
            // runs down to y 172.11.
            previewLeftRect.set(6.48f,5.45f,106.98f,172.11f);
            previewLeftPath.reset();
            previewLeftPath.moveTo(91.6f, 5.45f);
            previewLeftPath.cubicTo(100.12f, 5.45f, 106.98f, 12.37f, 106.98f, 20.97f);
            previewLeftPath.lineTo(106.98f, 74.7f);
            // The control points keep x at about 106.98, so the right edge stays vertical down to
            // y 84.23.
            previewLeftPath.cubicTo(106.98f, 75.6f, 106.99f, 64.84f, 106.98f, 84.23f);
            previewLeftPath.cubicTo(106.95f, 98.15f, 96.84f, 102.08f, 88.11f, 108.62f);
            previewLeftPath.cubicTo(78.14f, 116.08f, 76.39f, 118.17f, 68.77f, 124.25f);
            previewLeftPath.cubicTo(61.15f, 130.32f, 60.25f, 134.89f, 60.25f, 143.05f);
            previewLeftPath.lineTo(60.25f, 164.82f);
            // This chain of short curves traces the stem's rounded lower-right corner, from
            // (60.25,164.82) to (53.06,172.11).
            previewLeftPath.cubicTo(60.25f, 165.8f, 60.03f, 166.74f, 59.68f, 167.59f);
            previewLeftPath.cubicTo(59.68f, 167.6f, 59.68f, 167.62f, 59.68f, 167.62f);
            previewLeftPath.cubicTo(59.67f, 167.65f, 59.66f, 167.68f, 59.65f, 167.71f);
            previewLeftPath.cubicTo(59.57f, 167.9f, 59.49f, 168.08f, 59.39f, 168.26f);
            previewLeftPath.cubicTo(59.33f, 168.38f, 59.26f, 168.49f, 59.19f, 168.61f);
            previewLeftPath.cubicTo(59.14f, 168.69f, 59.1f, 168.79f, 59.05f, 168.87f);
            previewLeftPath.cubicTo(59.03f, 168.89f, 59.01f, 168.9f, 58.99f, 168.93f);
            previewLeftPath.cubicTo(58.88f, 169.09f, 58.75f, 169.26f, 58.62f, 169.42f);
            previewLeftPath.cubicTo(58.61f, 169.43f, 58.6f, 169.46f, 58.59f, 169.48f);
            previewLeftPath.cubicTo(58.46f, 169.64f, 58.31f, 169.79f, 58.16f, 169.94f);
            previewLeftPath.cubicTo(58.01f, 170.1f, 57.84f, 170.26f, 57.67f, 170.4f);
            previewLeftPath.cubicTo(57.65f, 170.42f, 57.64f, 170.44f, 57.62f, 170.46f);
            previewLeftPath.cubicTo(56.38f, 171.49f, 54.79f, 172.11f, 53.06f, 172.11f);
            previewLeftPath.lineTo(13.65f, 172.11f);
            // The matching chain for the lower-left corner, ending on the left edge at
            // (6.48,164.81).
            previewLeftPath.cubicTo(12.14f, 172.11f, 10.76f, 171.61f, 9.6f, 170.81f);
            previewLeftPath.cubicTo(9.25f, 170.56f, 8.91f, 170.3f, 8.6f, 170f);
            previewLeftPath.cubicTo(8.44f, 169.83f, 8.29f, 169.65f, 8.14f, 169.48f);
            previewLeftPath.cubicTo(8.12f, 169.46f, 8.1f, 169.44f, 8.09f, 169.42f);
            previewLeftPath.cubicTo(7.82f, 169.08f, 7.57f, 168.73f, 7.37f, 168.35f);
            previewLeftPath.cubicTo(7.35f, 168.32f, 7.33f, 168.29f, 7.31f, 168.26f);
            previewLeftPath.cubicTo(7.22f, 168.08f, 7.16f, 167.89f, 7.08f, 167.71f);
            previewLeftPath.cubicTo(6.98f, 167.48f, 6.9f, 167.28f, 6.82f, 167.04f);
            previewLeftPath.cubicTo(6.81f, 167.02f, 6.8f, 167.01f, 6.8f, 166.99f);
            previewLeftPath.cubicTo(6.73f, 166.78f, 6.7f, 166.56f, 6.65f, 166.35f);
            previewLeftPath.cubicTo(6.55f, 165.86f, 6.48f, 165.34f, 6.48f, 164.81f);
            // Three collinear segments continue straight up the left edge before the top-left
            // corner curve.
            previewLeftPath.lineTo(6.48f, 26.41f);
            previewLeftPath.lineTo(6.48f, 26.18f);
            previewLeftPath.lineTo(6.48f, 21.11f);
            previewLeftPath.cubicTo(6.47f, 12.44f, 13.57f, 5.45f, 22.17f, 5.45f);
            // The top edge is split into collinear pieces that lead back to the start point.
            previewLeftPath.lineTo(34.38f, 5.45f);
            previewLeftPath.lineTo(77.26f, 5.45f);
            previewLeftPath.lineTo(91.61f, 5.45f);
            previewLeftPath.lineTo(91.6f, 5.45f);
            previewLeftPath.close();
        }

        // Outer shadow pass: the blurred silhouette is drawn offset into its own layer, then
        // tinted with the shadow color.
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // Everything drawn until the matching restore is merged as one layer, and that restore
        // also undoes the offset translate applied below.
        canvas.saveLayerAlpha(null, 255, Canvas.ALL_SAVE_FLAG);
        canvas.translate(shadow.dx, shadow.dy);

        Paint shadowPaint = CacheForLeftSide.shadowPaint;
        // Paint.set copies paint's freshly reset state, anti-aliased and opaque black by default,
        // into shadowPaint before the blur is added, so the shadow paint also starts clean on
        // every call.
        shadowPaint.set(paint);
        shadow.setBlurOfPaint(shadowPaint);
        canvas.drawPath(previewLeftPath, shadowPaint);

        // The transfer mode takes effect when the next layer, which is opened with shadowPaint, is
        // merged back.
        shadowPaint.setXfermode(GlobalCache.blendModeSourceIn);

        // The color layer is filled entirely with the shadow color. On restore, SRC_IN keeps that
        // color only where the blurred silhouette has coverage, so the result is the silhouette in
        // the shadow color with soft edges.
        canvas.saveLayer(null, shadowPaint, Canvas.ALL_SAVE_FLAG);
        canvas.drawColor(shadow.color);

        // The first restore merges the color layer and the second merges the shadow layer, leaving
        // the canvas at the scaled state from the start.
        canvas.restore();
        canvas.restore();

        // The fill is drawn after the shadow so the body covers it, and the shadow only shows
        // where the offset and blur reach past the outline. The paint still carries anti-aliasing
        // from the earlier reset.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(backgroundColor);
        canvas.drawPath(previewLeftPath, paint);


        // Inner shadow pass: the shape is drawn in the inner shadow color, and a shifted copy is
        // then erased from it, leaving a thin band inside the outline along the edge opposite the
        // shift.
        canvas.saveLayerAlpha(null, 255, Canvas.ALL_SAVE_FLAG);
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);

        paint.setColor(shadow3.color);
        canvas.drawPath(previewLeftPath, paint);

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);

        // With DST_OUT on the inner layer's paint, whatever is drawn in that layer removes pixels
        // from the colored shape when it is merged.
        paint.setXfermode(GlobalCache.blendModeDestinationOut);
        canvas.saveLayer(null, paint, Canvas.ALL_SAVE_FLAG);

        canvas.translate(shadow3.dx, shadow3.dy);


        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // Under DST_OUT only coverage matters, so opaque white erases fully wherever the shifted
        // shape lands.
        paint.setColor(Color.WHITE);
        shadow3.setBlurOfPaint(paint);


        canvas.drawPath(previewLeftPath, paint);


        // The first restore erases the shifted copy from the colored shape; the second merges the
        // remaining band over the fill and drops the translate.
        canvas.restore();
        canvas.restore();

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // The width is in design units, so it scales with the canvas: at a scale of 2 the stroke
        // is 0.6 pixels.
        paint.setStrokeWidth(0.3f);
        canvas.save();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(strokeColor4);
        canvas.drawPath(previewLeftPath, paint);

        canvas.restore();

        // Matches the canvas.save at the start and removes the scale, so the caller's canvas
        // matrix and clip come back unchanged.
        canvas.restore();

    }

    /**
     * Same layering as drawLeftSide, using the middle outline and the middle cache. The portrait
     * frame here is 56x89, while the landscape frame is the same 68x66 as the left.
     */
    public static void drawMiddleSide(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int backgroundColor, int orientation)
    {
        Paint paint = CacheForMiddleSide.paint;

        //Color Declarations
        int strokeColor4 = Color.argb(71, 0, 0, 0);

        //Shadow Declarations
        PaintCodeShadow shadow = CacheForMiddleSide.blurUpper.get(PaintCodeColor.colorByChangingAlpha(Color.BLACK, 26), 0, -1.5f, 2.0f);
        PaintCodeShadow shadow3 = CacheForMiddleSide.inner.get(PaintCodeColor.colorByChangingAlpha(Color.BLACK, 77), 0, -1, 0);


        canvas.save();

        RectF resizedFrame = CacheForMiddleSide.resizedFrame;
        resizingBehaviorApply(resizing, (orientation == Configuration.ORIENTATION_LANDSCAPE) ? CacheForMiddleSide.originalFrameLandscape: CacheForMiddleSide.originalFrame, targetFrame, resizedFrame);
        // Example: landscape with a resized frame of 136x132 gives a scale of 136/112 ≈ 1.214 in x
        // and 132/109 ≈ 1.211 in y.
        canvas.scale((float)resizedFrame.width() / 112.0f, (float)resizedFrame.height() / ((orientation == Configuration.ORIENTATION_LANDSCAPE) ? 109f:178));


        RectF previewMiddleRect = CacheForMiddleSide.previewMiddleRect;
        Path previewMiddlePath = CacheForMiddleSide.previewMiddlePath;


        // The landscape middle shape has a body spanning x 2.79 to 109. Near y 81 it curves in
        // from both sides to a centered stem from x 22.44 to 89.35, which ends at y 107.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            previewMiddleRect.set(2.78f, 3.26f, 109, 107);

            previewMiddlePath.reset();
            previewMiddlePath.moveTo(16.99f, 3.26f);
            previewMiddlePath.cubicTo(9.12f, 3.26f, 2.79f, 9.61f, 2.79f, 17.49f); //2.79, 58.86f : most left
            previewMiddlePath.lineTo(2.79f, 58.86f);
            previewMiddlePath.cubicTo(2.79f, 59.82f, 2.77f, 58.9f, 2.79f, 63.08f);
            previewMiddlePath.cubicTo(2.8f, 71.09f, 8.34f, 75.51f, 15.71f, 81.02f); //15.71, 81.02f: left
            previewMiddlePath.cubicTo(21.83f, 85.6f, 22.4f, 92.45f, 22.44f, 94.09f); //21.83, 85.6f: inner left top. 22.44, 94.09f: middle bottom
            previewMiddlePath.cubicTo(22.44f, 94.32f, 22.44f, 94.46f, 22.44f, 94.46f);
            previewMiddlePath.lineTo(22.44f, 100.39f); //22.44, 94.46f
            previewMiddlePath.cubicTo(22.44f, 104.05f, 25.39f, 107f, 29.04f, 107f); //: bottom
            previewMiddlePath.lineTo(82.75f, 107f);
            previewMiddlePath.cubicTo(86.4f, 107f, 89.35f, 104.05f, 89.35f, 100.39f); //89.35f, 100.39f: most right
            previewMiddlePath.lineTo(89.35f, 94.46f); //89.35f, 100.39f
            previewMiddlePath.cubicTo(89.35f, 94.46f, 89.35f, 94.32f, 89.35f, 94.09f); //89.35f, 94.32f
            previewMiddlePath.cubicTo(89.39f, 92.45f, 89.9f, 85.6f, 96.02f, 81.02f); //89.9f, 96.02f
            previewMiddlePath.cubicTo(103.4f, 75.51f, 108.91f, 71.09f, 108.97f, 63.08f); //103.4, 108.97f
            previewMiddlePath.cubicTo(108.99f, 60.76f, 109f, 60.14f, 109f, 58.96f);
            previewMiddlePath.lineTo(109f, 56.12f); //109, 58.96f
            previewMiddlePath.cubicTo(109f, 55.09f, 109f, 55.03f, 109f, 55.03f);
            previewMiddlePath.lineTo(109f, 17.49f); //109, 55.03f
            previewMiddlePath.cubicTo(109f, 9.61f, 102.67f, 3.27f, 94.8f, 3.26f); //109, 17.49f
            previewMiddlePath.lineTo(16.99f, 3.26f);
            previewMiddlePath.close();
        }else {
            // The portrait middle shape has a body from x 4.44 to 107.58. Near y 105 it narrows
            // from both sides to a centered stem from x 28.63 to 83.39, which ends at y 172.3.
            previewMiddleRect.set(4.44f, 5.98f, 107.58f, 172.3f);

            previewMiddlePath.reset();
            previewMiddlePath.moveTo(19.82f, 5.98f);
            previewMiddlePath.cubicTo(11.3f, 5.98f, 4.44f, 12.94f, 4.44f, 21.54f);
            previewMiddlePath.lineTo(4.44f, 81.68f);
            previewMiddlePath.cubicTo(4.44f, 82.73f, 4.43f, 79.99f, 4.44f, 84.55f);
            previewMiddlePath.cubicTo(4.46f, 93.29f, 8.19f, 98.68f, 16.76f, 104.99f);
            previewMiddlePath.cubicTo(25.33f, 111.3f, 28.39f, 113.02f, 28.63f, 122.05f);
            previewMiddlePath.cubicTo(28.18f, 123.76f, 28.63f, 123.74f, 28.63f, 123.74f);
            previewMiddlePath.lineTo(28.63f, 165.11f);
            previewMiddlePath.cubicTo(28.63f, 169.1f, 31.8f, 172.3f, 35.76f, 172.3f);
            // The stem's bottom edge is split at x 55.88 and 56.13.
            previewMiddlePath.lineTo(55.88f, 172.3f);
            previewMiddlePath.lineTo(56.13f, 172.3f);
            previewMiddlePath.lineTo(76.26f, 172.3f);
            previewMiddlePath.cubicTo(80.22f, 172.3f, 83.39f, 169.1f, 83.39f, 165.11f);
            previewMiddlePath.lineTo(83.39f, 123.74f);
            previewMiddlePath.cubicTo(83.39f, 123.74f, 83.84f, 123.76f, 83.39f, 122.05f);
            previewMiddlePath.cubicTo(83.63f, 113.02f, 86.69f, 111.3f, 95.26f, 104.99f);
            previewMiddlePath.cubicTo(103.83f, 98.68f, 107.56f, 93.29f, 107.58f, 84.55f);
            previewMiddlePath.cubicTo(107.59f, 80f, 107.58f, 82.73f, 107.58f, 81.68f);
            previewMiddlePath.lineTo(107.58f, 21.54f);
            previewMiddlePath.cubicTo(107.58f, 12.94f, 100.72f, 5.95f, 92.2f, 5.98f);
            previewMiddlePath.lineTo(56.13f, 5.98f);
            previewMiddlePath.lineTo(55.88f, 5.98f);
            previewMiddlePath.lineTo(19.82f, 5.98f);
            previewMiddlePath.close();
        }

        // These steps match drawLeftSide line for line; keeping the four draw methods in step
        // keeps their shadows and strokes alike.
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        canvas.saveLayerAlpha(null, 255, Canvas.ALL_SAVE_FLAG);
        canvas.translate(shadow.dx, shadow.dy);

        Paint shadowPaint = CacheForMiddleSide.shadowPaint;
        shadowPaint.set(paint);
        shadow.setBlurOfPaint(shadowPaint);
        canvas.drawPath(previewMiddlePath, shadowPaint);

        shadowPaint.setXfermode(GlobalCache.blendModeSourceIn);

        canvas.saveLayer(null, shadowPaint, Canvas.ALL_SAVE_FLAG);
        canvas.drawColor(shadow.color);

        canvas.restore();
        canvas.restore();

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(backgroundColor);
        canvas.drawPath(previewMiddlePath, paint);


        // Inner shadow pass: a colored copy of the shape has a shifted white copy erased from it
        // through the DST_OUT layer.
        canvas.saveLayerAlpha(null, 255, Canvas.ALL_SAVE_FLAG);
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);

        paint.setColor(shadow3.color);
        canvas.drawPath(previewMiddlePath, paint);

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);

        paint.setXfermode(GlobalCache.blendModeDestinationOut);
        canvas.saveLayer(null, paint, Canvas.ALL_SAVE_FLAG);

        canvas.translate(shadow3.dx, shadow3.dy);


        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        shadow3.setBlurOfPaint(paint);



        canvas.drawPath(previewMiddlePath, paint);

        canvas.restore();
        canvas.restore();

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(0.3f);
        canvas.save();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(strokeColor4);
        canvas.drawPath(previewMiddlePath, paint);

        canvas.restore();

        // Closes the canvas.save taken before scaling.
        canvas.restore();

    }

    /**
     * Same layering as drawLeftSide, using the right outline and the right cache, whose frames are
     * 56x89 portrait and 68x66 landscape.
     */
    public static void drawRightSide(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int backgroundColor, int orientation)
    {
        Paint paint = CacheForRightSide.paint;

        //Color Declarations
        int strokeColor4 = Color.argb(71, 0, 0, 0);

        //Shadow Declarations
        PaintCodeShadow shadow = CacheForRightSide.blurUpper.get(PaintCodeColor.colorByChangingAlpha(Color.BLACK, 26), 0, -1.5f, 2.0f);
        PaintCodeShadow shadow3 = CacheForRightSide.inner.get(PaintCodeColor.colorByChangingAlpha(Color.BLACK, 77), 0, -1, 0);


        canvas.save();

        RectF resizedFrame = CacheForRightSide.resizedFrame;
        resizingBehaviorApply(resizing, (orientation == Configuration.ORIENTATION_LANDSCAPE) ? CacheForRightSide.originalFrameLandscape: CacheForRightSide.originalFrame, targetFrame, resizedFrame);
        canvas.scale((float)resizedFrame.width() / 112.0f, (float)resizedFrame.height() / ((orientation == Configuration.ORIENTATION_LANDSCAPE) ? 109f:178));

        Path previewRightPath = CacheForRightSide.previewRightPath;
        RectF previewRightRect = CacheForRightSide.previewRightRect;


        // The landscape right shape has a body spanning x 3.02 to 109. Its left side curves in
        // near y 55 to a stem from x 41.73 to 109, so the stem sits under the right part of the
        // body, ending at y 106.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            previewRightRect.set(3.02f, 3f, 109, 106);

            previewRightPath.reset();
            previewRightPath.moveTo(17.33f, 3);
            previewRightPath.cubicTo(9.41f, 3f, 2.97f, 9.3f, 3.02f, 17.13f);
            previewRightPath.lineTo(3.02f, 50.53f);
            previewRightPath.lineTo(3.07f, 50.53f);
            previewRightPath.lineTo(3.07f, 52.01f);
            previewRightPath.cubicTo(3.07f, 52.97f, 3.07f, 50.09f, 3.07f, 54.23f);
            previewRightPath.cubicTo(3.07f, 69.67f, 18.87f, 74.53f, 24.84f, 77.15f);
            previewRightPath.cubicTo(30.81f, 79.77f, 41.73f, 83.11f, 41.73f, 94.02f);
            previewRightPath.cubicTo(41.73f, 98.63f, 41.73f, 93.79f, 41.73f, 93.79f);
            previewRightPath.lineTo(41.73f, 99.45f);
            previewRightPath.cubicTo(41.73f, 103.08f, 44.69f, 106, 48.36f, 106);
            previewRightPath.lineTo(102.37f, 106);
            previewRightPath.cubicTo(106.04f, 106, 109, 103.08f, 109, 99.45f);
            previewRightPath.lineTo(109, 92.26f);
            previewRightPath.lineTo(108.97f, 92.26f);
            previewRightPath.cubicTo(108.97f, 92.08f, 109, 91.9f, 109, 91.71f);
            previewRightPath.lineTo(109, 17.13f);
            previewRightPath.cubicTo(109, 9.3f, 102.62f, 3, 94.69f, 3);
            previewRightPath.lineTo(17.33f, 3);
            previewRightPath.lineTo(17.33f, 3);
            previewRightPath.close();
        }else {
            // The portrait right shape has a body from x 5.76 to 106.26. Its left side curves in
            // between about y 84 and y 143 to a stem from x 52.49 to 106.26, which ends at y
            // 172.4.
            previewRightRect.set(5.76f, 5.74f, 106.26f, 172.4f);

            previewRightPath.reset();
            previewRightPath.moveTo(21.14f, 5.74f);
            previewRightPath.cubicTo(12.62f, 5.74f, 5.76f, 12.66f, 5.76f, 21.26f);
            previewRightPath.lineTo(5.76f, 74.99f);
            previewRightPath.cubicTo(5.76f, 75.89f, 5.75f, 65.13f, 5.76f, 84.52f);
            previewRightPath.cubicTo(5.79f, 98.44f, 15.9f, 102.37f, 24.63f, 108.91f);
            previewRightPath.cubicTo(34.6f, 116.37f, 36.35f, 118.46f, 43.97f, 124.54f);
            previewRightPath.cubicTo(51.59f, 130.61f, 52.49f, 135.18f, 52.49f, 143.34f);
            previewRightPath.lineTo(52.49f, 165.11f);
            // This chain of short curves traces the stem's rounded lower-left corner, ending at
            // (59.68,172.4).
            previewRightPath.cubicTo(52.49f, 166.09f, 52.71f, 167.03f, 53.06f, 167.88f);
            previewRightPath.cubicTo(53.06f, 167.89f, 53.06f, 167.91f, 53.06f, 167.91f);
            previewRightPath.cubicTo(53.07f, 167.94f, 53.08f, 167.97f, 53.09f, 168f);
            previewRightPath.cubicTo(53.17f, 168.19f, 53.25f, 168.37f, 53.35f, 168.55f);
            previewRightPath.cubicTo(53.41f, 168.67f, 53.48f, 168.78f, 53.55f, 168.9f);
            previewRightPath.cubicTo(53.6f, 168.98f, 53.64f, 169.08f, 53.69f, 169.16f);
            previewRightPath.cubicTo(53.71f, 169.18f, 53.73f, 169.19f, 53.75f, 169.22f);
            previewRightPath.cubicTo(53.86f, 169.38f, 53.99f, 169.55f, 54.12f, 169.71f);
            previewRightPath.cubicTo(54.13f, 169.72f, 54.14f, 169.75f, 54.15f, 169.77f);
            previewRightPath.cubicTo(54.28f, 169.93f, 54.43f, 170.08f, 54.58f, 170.23f);
            previewRightPath.cubicTo(54.73f, 170.39f, 54.9f, 170.55f, 55.07f, 170.69f);
            previewRightPath.cubicTo(55.09f, 170.71f, 55.1f, 170.73f, 55.12f, 170.75f);
            previewRightPath.cubicTo(56.36f, 171.78f, 57.95f, 172.4f, 59.68f, 172.4f);
            previewRightPath.lineTo(99.09f, 172.4f);
            // The matching chain for the lower-right corner, ending on the right edge at
            // (106.26,165.1).
            previewRightPath.cubicTo(100.6f, 172.4f, 101.98f, 171.9f, 103.14f, 171.1f);
            previewRightPath.cubicTo(103.49f, 170.85f, 103.83f, 170.59f, 104.14f, 170.29f);
            previewRightPath.cubicTo(104.3f, 170.12f, 104.45f, 169.94f, 104.6f, 169.77f);
            previewRightPath.cubicTo(104.62f, 169.75f, 104.64f, 169.73f, 104.65f, 169.71f);
            previewRightPath.cubicTo(104.92f, 169.37f, 105.17f, 169.02f, 105.37f, 168.64f);
            previewRightPath.cubicTo(105.39f, 168.61f, 105.41f, 168.58f, 105.43f, 168.55f);
            previewRightPath.cubicTo(105.52f, 168.37f, 105.58f, 168.18f, 105.66f, 168f);
            previewRightPath.cubicTo(105.76f, 167.77f, 105.84f, 167.57f, 105.92f, 167.33f);
            previewRightPath.cubicTo(105.93f, 167.31f, 105.94f, 167.3f, 105.94f, 167.28f);
            previewRightPath.cubicTo(106.01f, 167.07f, 106.04f, 166.85f, 106.09f, 166.64f);
            previewRightPath.cubicTo(106.19f, 166.15f, 106.26f, 165.63f, 106.26f, 165.1f);
            previewRightPath.lineTo(106.26f, 26.7f);
            previewRightPath.lineTo(106.26f, 26.47f);
            previewRightPath.lineTo(106.26f, 21.4f);
            previewRightPath.cubicTo(106.27f, 12.73f, 99.17f, 5.74f, 90.57f, 5.74f);
            previewRightPath.lineTo(78.36f, 5.74f);
            previewRightPath.lineTo(35.48f, 5.74f);
            previewRightPath.lineTo(21.13f, 5.74f);
            previewRightPath.lineTo(21.14f, 5.74f);
            previewRightPath.close();
        }

        // Outer shadow, fill, inner shadow and stroke follow in the same order as in drawLeftSide.
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        canvas.saveLayerAlpha(null, 255, Canvas.ALL_SAVE_FLAG);
        canvas.translate(shadow.dx, shadow.dy);

        Paint shadowPaint = CacheForRightSide.shadowPaint;
        shadowPaint.set(paint);
        shadow.setBlurOfPaint(shadowPaint);
        canvas.drawPath(previewRightPath, shadowPaint);

        shadowPaint.setXfermode(GlobalCache.blendModeSourceIn);

        canvas.saveLayer(null, shadowPaint, Canvas.ALL_SAVE_FLAG);
        canvas.drawColor(shadow.color);

        canvas.restore();
        canvas.restore();

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(backgroundColor);
        canvas.drawPath(previewRightPath, paint);


        canvas.saveLayerAlpha(null, 255, Canvas.ALL_SAVE_FLAG);
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);

        paint.setColor(shadow3.color);
        canvas.drawPath(previewRightPath, paint);

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);

        paint.setXfermode(GlobalCache.blendModeDestinationOut);
        canvas.saveLayer(null, paint, Canvas.ALL_SAVE_FLAG);

        canvas.translate(shadow3.dx, shadow3.dy);


        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        shadow3.setBlurOfPaint(paint);

        canvas.drawPath(previewRightPath, paint);

        canvas.restore();
        canvas.restore();

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(0.3f);
        canvas.save();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(strokeColor4);
        canvas.drawPath(previewRightPath, paint);

        canvas.restore();

        // Closes the canvas.save taken before scaling.
        canvas.restore();

    }

    /**
     * Same layering, using the top outline: a plain rounded rectangle with no stem. Its design
     * height is 90 in landscape and 120 in portrait, and its frames are 68x55 and 56x60.
     */
    public static void drawTopSide(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int backgroundColor, int orientation)
    {
        Paint paint = CacheForTopSide.paint;

        //Color Declarations
        int strokeColor4 = Color.argb(71, 0, 0, 0);

        //Shadow Declarations
        PaintCodeShadow shadow = CacheForTopSide.blurUpper.get(PaintCodeColor.colorByChangingAlpha(Color.BLACK, 26), 0, -1.5f, 2.0f);
        PaintCodeShadow shadow3 = CacheForTopSide.inner.get(PaintCodeColor.colorByChangingAlpha(Color.BLACK, 77), 0, -1, 0);


        canvas.save();

        RectF resizedFrame = CacheForTopSide.resizedFrame;
        resizingBehaviorApply(resizing, (orientation == Configuration.ORIENTATION_LANDSCAPE) ? CacheForTopSide.originalFrameLandscape: CacheForTopSide.originalFrame, targetFrame, resizedFrame);
        // Example: portrait frame 56x60 with AspectFit into (0,0,112,120) gives a factor of 2, so
        // the scale is 112/112 = 1 in x and 120/120 = 1 in y.
        canvas.scale((float)resizedFrame.width() / 112.0f, (float)resizedFrame.height() / ((orientation == Configuration.ORIENTATION_LANDSCAPE) ? 90f:120));

        RectF previewTopRect = CacheForTopSide.previewTopRect;
        Path previewTopPath = CacheForTopSide.previewTopPath;

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {




            // These bounds match the path's extremes exactly, because the path is a rounded
            // rectangle.
            previewTopRect.set(2.88f, 3.26f, 109f, 87f);

            previewTopPath.reset();
            previewTopPath.moveTo(17.13f, 3.26f);
            previewTopPath.lineTo(94.75f, 3.26f);
            // The corner curves span about 14 units on each axis in landscape and about 16 in
            // portrait.
            previewTopPath.cubicTo(102.65f, 3.26f, 109f, 9.62f, 109f, 17.51f); // right top
            previewTopPath.lineTo(109f, 72.75f);
            previewTopPath.cubicTo(109f, 80.64f, 102.65f, 87f, 94.75f, 87f); // bottom center
            previewTopPath.lineTo(17.13f, 87f);
            previewTopPath.cubicTo(9.24f, 87f, 2.88f, 80.64f, 2.88f, 72.75f);
            previewTopPath.lineTo(2.88f, 17.51f);
            previewTopPath.cubicTo(2.88f, 9.62f, 9.24f, 3.26f, 17.13f, 3.26f); // top center, top center
            previewTopPath.close();
        }else {
            previewTopRect.set(4.76f, 5.86f, 107.24f, 115.04f);

            previewTopPath.reset();
            previewTopPath.moveTo(21.3f, 5.86f);
            previewTopPath.lineTo(90.7f, 5.86f);
            previewTopPath.cubicTo(99.86f, 5.86f, 107.24f, 12.97f, 107.24f, 21.8f);
            previewTopPath.lineTo(107.24f, 99.1f);
            previewTopPath.cubicTo(107.24f, 107.93f, 99.86f, 115.04f, 90.7f, 115.04f);
            previewTopPath.lineTo(21.3f, 115.04f);
            previewTopPath.cubicTo(12.14f, 115.04f, 4.76f, 107.93f, 4.76f, 99.1f);
            previewTopPath.lineTo(4.76f, 21.8f);
            previewTopPath.cubicTo(4.76f, 12.97f, 12.14f, 5.86f, 21.3f, 5.86f);
            previewTopPath.close();
        }

        // The shadow pass comes before the fill so that the fill covers most of the shadow.
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        canvas.saveLayerAlpha(null, 255, Canvas.ALL_SAVE_FLAG);
        canvas.translate(shadow.dx, shadow.dy);

        Paint shadowPaint = CacheForTopSide.shadowPaint;
        shadowPaint.set(paint);
        shadow.setBlurOfPaint(shadowPaint);
        canvas.drawPath(previewTopPath, shadowPaint);

        shadowPaint.setXfermode(GlobalCache.blendModeSourceIn);

        canvas.saveLayer(null, shadowPaint, Canvas.ALL_SAVE_FLAG);
        canvas.drawColor(shadow.color);

        canvas.restore();
        canvas.restore();

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(backgroundColor);
        canvas.drawPath(previewTopPath, paint);


        canvas.saveLayerAlpha(null, 255, Canvas.ALL_SAVE_FLAG);
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);

        paint.setColor(shadow3.color);
        canvas.drawPath(previewTopPath, paint);

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);

        paint.setXfermode(GlobalCache.blendModeDestinationOut);
        canvas.saveLayer(null, paint, Canvas.ALL_SAVE_FLAG);

        canvas.translate(shadow3.dx, shadow3.dy);


        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        shadow3.setBlurOfPaint(paint);

        canvas.drawPath(previewTopPath, paint);

        canvas.restore();
        canvas.restore();

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(0.3f);
        canvas.save();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(strokeColor4);
        canvas.drawPath(previewTopPath, paint);

        canvas.restore();

        // Closes the canvas.save taken before scaling.
        canvas.restore();

    }

    /**
     * Paints the key's background image using the middle cache. The vertical shift is 50 in
     * landscape when isTHKeyboard is true, 40 in other landscape cases and 0 in portrait; the
     * horizontal shift is 0.
     */
    public static void drawMiddleSideImage(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, PreviewKey previewKey)
    {
        int topOffset;
        // Example: landscape with isTHKeyboard true gives topOffset 50, so drawImage translates by
        // (-65, -125) before enlarging.
        if (previewKey.isLandScape() && previewKey.isTHKeyboard()) {
            topOffset = 50;
        }else if (previewKey.isLandScape() && !previewKey.isTHKeyboard()) {
            topOffset = 40;
        }else {
            topOffset = 0;
        }

        Paint paint = CacheForMiddleSide.paint;
        // Passes the middle cache's paint, rect, path and resizedFrame, which drawImage
        // overwrites. drawMiddleSide rebuilds the path on its next call, so the two methods can
        // run in either order.
        drawImage(canvas, targetFrame, resizing, previewKey.getBackgroundImage(), paint, 0, topOffset, CacheForMiddleSide.previewMiddleRect, CacheForMiddleSide.previewMiddlePath, CacheForMiddleSide.resizedFrame, previewKey);

    }

    /**
     * Shifts the image right by 30 in landscape, because a negative leftOffset increases the x
     * translate, and always shifts it up by 40.
     */
    public static void drawTopSideImage(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, PreviewKey previewKey)
    {
        int leftOffset;
        if (previewKey.isLandScape()) {
            leftOffset = -30;
        }else {
            leftOffset = 0;
        }

        Paint paint = CacheForTopSide.paint;
        // Example in landscape: drawImage translates by (-65 + 30, -75 - 40) = (-35, -115).
        drawImage(canvas, targetFrame, resizing, previewKey.getBackgroundImage(), paint, leftOffset, 40, CacheForTopSide.previewTopRect, CacheForTopSide.previewTopPath, CacheForTopSide.resizedFrame, previewKey);

    }

    /**
     * Uses the same vertical shift table as drawMiddleSideImage, applied through the left cache's
     * objects.
     */
    public static void drawLeftSideImage(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, PreviewKey previewKey)
    {
        int topOffset;
        if (previewKey.isLandScape() && previewKey.isTHKeyboard()) {
            topOffset = 50;
        }else if (previewKey.isLandScape() && !previewKey.isTHKeyboard()) {
            topOffset = 40;
        }else {
            topOffset = 0;
        }

        Paint paint = CacheForLeftSide.paint;
        // The left cache's rect and path are overwritten here; drawLeftSide rebuilds them when it
        // next runs.
        drawImage(canvas, targetFrame, resizing, previewKey.getBackgroundImage(), paint, 0, topOffset, CacheForLeftSide.previewLeftRect, CacheForLeftSide.previewLeftPath, CacheForLeftSide.resizedFrame, previewKey);

    }

    /**
     * Uses the same vertical shift table as the middle and left image methods, with the right
     * cache's objects.
     */
    public static void drawRightSideImage(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, PreviewKey previewKey)
    {
        int topOffset;
        if (previewKey.isLandScape() && previewKey.isTHKeyboard()) {
            topOffset = 50;
        }else if (previewKey.isLandScape() && !previewKey.isTHKeyboard()) {
            topOffset = 40;
        }else {
            topOffset = 0;
        }

        Paint paint = CacheForRightSide.paint;
        // The right cache's rect, path and resizedFrame are overwritten here; drawRightSide
        // rebuilds them when it next runs.
        drawImage(canvas, targetFrame, resizing, previewKey.getBackgroundImage(), paint, 0, topOffset, CacheForRightSide.previewRightRect, CacheForRightSide.previewRightPath, CacheForRightSide.resizedFrame, previewKey);
    }

    /**
     * Sizes the bitmap into targetFrame, then fills a clip the size of the image's bounds with a
     * shader built from the bitmap, shifted and enlarged 1.6 times. previewRect, previewPath,
     * resizedRect and paint belong to the caller's cache and are overwritten.
     */
    public static void drawImage(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, final Bitmap backgroundImage, Paint paint, int leftOffSet, int topOffSet, RectF previewRect, Path previewPath, RectF resizedRect, PreviewKey previewKey)
    {
        // Hands the bitmap to the shared wrapper, which supplies the shader and clip bounds used
        // below.
        PaintCodeBitmap imageCache = GlobalCache.image.get(backgroundImage);
        // backgroundImage must not be null, since its width and height are read here and in the
        // scale below.
        RectF spriteRect = new RectF(0f, 0f, (float) backgroundImage.getWidth(), (float) backgroundImage.getHeight());
        //// Crop Rectangle Drawing
        canvas.save();

        RectF resizedFrame = resizedRect;
        // Example: a 1080x600 bitmap with AspectFill into 200x150 gives factors 0.185 and 0.25, so
        // it is scaled by 0.25 to 270x150.
        resizingBehaviorApply(resizing, spriteRect, targetFrame, resizedFrame);
        // Converts the canvas to bitmap units; with the example above both axes are scaled by
        // 0.25.
        canvas.scale((float)resizedFrame.width() / (float) backgroundImage.getWidth(), (float)resizedFrame.height() / (float) backgroundImage.getHeight());

        // Its left and top are always 0, so the translate below depends only on the constants and
        // the offsets.
        previewRect.set(0f, 0f, targetFrame.width(), targetFrame.height());



        // Replaces the cached shape path with a rectangle of the target's size.
        previewPath.reset();
        previewPath.addRect(previewRect, Path.Direction.CW);

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(imageCache.getShader());

        canvas.save();
        // With leftOffSet 0 and topOffSet 40 the canvas moves by (-65, -115) in bitmap units,
        // before the 1.6 enlargement.
        canvas.translate(previewRect.left - 65 - leftOffSet, previewRect.top - 75 - topOffSet);
        canvas.scale(1.6f, 1.6f);

        // Region.Op.REPLACE is passed only below API 28. There the clip replaces the caller's clip
        // until the restore below; from API 28 on, clipRect intersects with the existing clip.
        if ( Build.VERSION.SDK_INT < 28) {
            canvas.clipRect(imageCache.getBounds() , Region.Op.REPLACE);
        } else {
            canvas.clipRect(imageCache.getBounds());
        }





        // Fills the whole current clip with the bitmap shader.
        canvas.drawPaint(paint);
        canvas.restore();
        // Both saves are now restored, leaving the caller's canvas state unchanged.
        canvas.restore();
    }

    /**
     * Static objects for the left shape, shared by drawLeftSide and drawLeftSideImage and reused
     * across calls and canvases rather than allocated per draw.
     */
    private static class CacheForLeftSide {
        private static Paint paint = new Paint();
        private static Paint shadowPaint = new Paint();
        private static PaintCodeShadow blurUpper = new PaintCodeShadow();
        private static PaintCodeShadow inner = new PaintCodeShadow();
        /**
         * The design frames fitted into the target: 56x87 in portrait and 68x66 in landscape.
         */
        private static RectF originalFrame = new RectF(0f,0f,56f,87f);
        private static RectF originalFrameLandScape = new RectF(0f,0f,68f,66f);
        private static RectF resizedFrame = new RectF();
        private static RectF previewLeftRect = new RectF();
        private static Path previewLeftPath = new Path();
    }

    /**
     * Static objects for the middle shape, shared by drawMiddleSide and drawMiddleSideImage.
     */
    private static class CacheForMiddleSide {
        private static Paint paint = new Paint();
        private static Paint shadowPaint = new Paint();
        private static PaintCodeShadow blurUpper = new PaintCodeShadow();
        private static PaintCodeShadow inner = new PaintCodeShadow();
        private static RectF originalFrameLandscape = new RectF(0f,0f,68f,66f);
        /**
         * The portrait frame is 56x89, two units taller than the left shape's.
         */
        private static RectF originalFrame = new RectF(0f,0f,56f,89f);
        private static RectF resizedFrame = new RectF();
        private static RectF previewMiddleRect = new RectF();
        private static Path previewMiddlePath = new Path();
    }

    /**
     * Static objects for the right shape, shared by drawRightSide and drawRightSideImage; its
     * frames match the middle shape's.
     */
    private static class CacheForRightSide {
        private static Paint paint = new Paint();
        private static Paint shadowPaint = new Paint();
        private static PaintCodeShadow blurUpper = new PaintCodeShadow();
        private static PaintCodeShadow inner = new PaintCodeShadow();
        private static RectF originalFrameLandscape = new RectF(0f,0f,68f,66f);
        private static RectF originalFrame = new RectF(0f,0f,56f,89f);
        private static RectF resizedFrame = new RectF();
        private static RectF previewRightRect = new RectF();
        private static Path previewRightPath = new Path();
    }

    /**
     * Static objects for the top shape, shared by drawTopSide and drawTopSideImage.
     */
    private static class CacheForTopSide {
        private static Paint paint = new Paint();
        private static Paint shadowPaint = new Paint();
        private static PaintCodeShadow blurUpper = new PaintCodeShadow();
        private static PaintCodeShadow inner = new PaintCodeShadow();
        /**
         * These frames are shorter than the other shapes' (68x55 and 56x60), in step with the
         * smaller design heights of 90 and 120 used in drawTopSide.
         */
        private static RectF originalFrameLandscape = new RectF(0f,0f,68f,55f);
        private static RectF originalFrame = new RectF(0f,0f,56f,60f);
        private static RectF resizedFrame = new RectF();
        private static RectF previewTopRect = new RectF();
        private static Path previewTopPath = new Path();
    }
}

/*
 * Fills a fixed 285 by 54 path in a single color, scaled into a target frame: a left chevron, a
 * right chevron, and an I-beam outline between them. drawText maps the design frame through
 * resizingBehaviorApply, then translates and scales so the path coordinates stay in design units.
 * In this file AspectFit divides the fitting scale by 1.5, so fitted output sits inside the target
 * with a margin.
 */
package com.veldaro.stylekit;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

public class StyleKitSpacebarMoveCursorText {

    /**
     * Shared by every drawText call; the path and paint are reset before use.
     */
    private static class CacheForText {
        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0, 0, 285, 54);
        private static RectF resizedFrame = new RectF();
        private static RectF bezier4Rect = new RectF();
        private static Path bezier4Path = new Path();
    }
    
    public enum ResizingBehavior {
        AspectFit,
        AspectFill,
        Stretch,
        Center
    }

    //// Resizing Behavior Apply
    public static void resizingBehaviorApply(ResizingBehavior behavior, RectF rect, RectF target, RectF result) {
        // A null target, or one equal to the design frame, yields the design frame;
        // rect.equals(null) is false, so the null test is still reached.
        if (rect.equals(target) || target == null) {
            result.set(rect);
            return;
        }
        
        // Stretch takes the target exactly, and the 1.5 reduction does not apply to it.
        if (behavior == ResizingBehavior.Stretch) {
            result.set(target);
            return;
        }
        
        float xRatio = Math.abs(target.width() / rect.width());
        float yRatio = Math.abs(target.height() / rect.height());
        float scale = 0;
        
        switch (behavior) {
            case AspectFit: {
                // For a 570 by 108 target, the ratios are 2 and 2, so the scale is 1.333 and the
                // frame is 380 by 72, leaving margins of 95 on the left and right and 18 on the
                // top and bottom.
                scale = Math.min(xRatio, yRatio) / 1.5f;
                break;
            }
            case AspectFill: {
                // A 570 by 54 target gives ratios 2 and 1, so the scale is 2 and the frame is 570
                // by 108, overflowing vertically.
                scale = Math.max(xRatio, yRatio);
                break;
            }
            case Center: {
                // The design keeps its 285 by 54 size, centered on the target.
                scale = 1f;
                break;
            }
        }
        
        float newWidth = Math.abs(rect.width() * scale);
        float newHeight = Math.abs(rect.height() * scale);
        // Every scaled mode is centered on the target's center, so any margin or overflow is split
        // evenly between opposite sides.
        result.set(target.centerX() - newWidth / 2, target.centerY() - newHeight / 2, target.centerX() + newWidth / 2, target.centerY() + newHeight / 2);
        
    }

    /**
     * textColor fills all three contours; the canvas transform is restored before returning.
     */
    public static void drawText(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int textColor) {

    // Shapes Drawing
    //// General Declarations
        Paint paint = CacheForText.paint;

        // Resize to Target Rect
        canvas.save();
        RectF resizedFrame = CacheForText.resizedFrame;
        resizingBehaviorApply(resizing, CacheForText.originalFrame, targetFrame, resizedFrame);
        canvas.translate(resizedFrame.left, resizedFrame.top);
        // The divisors match the design frame, so a 570 by 108 frame doubles every coordinate
        // below.
        canvas.scale(resizedFrame.width() / 285.0f, resizedFrame.height() / 54.0f);

        
        //// Bezier 4 Drawing
        RectF bezier4Rect = CacheForText.bezier4Rect;
        bezier4Rect.set(0.46f, 0.0f, 284.54f, 54.0f);
        Path bezier4Path = CacheForText.bezier4Path;
        // Without this reset, each call would append another set of contours to the cached path.
        bezier4Path.reset();
        // The first contour is a right-pointing chevron whose tip lies near x 284 at mid-height y
        // 27.
        bezier4Path.moveTo(268.75f, 42.82f);
        bezier4Path.cubicTo(268.16f, 42.82f, 267.58f, 42.59f, 267.13f, 42.15f);
        bezier4Path.cubicTo(266.24f, 41.26f, 266.24f, 39.81f, 267.13f, 38.92f);
        bezier4Path.lineTo(279.03f, 27.0f);
        bezier4Path.lineTo(267.13f, 15.09f);
        bezier4Path.cubicTo(266.24f, 14.19f, 266.24f, 12.75f, 267.13f, 11.85f);
        bezier4Path.cubicTo(268.03f, 10.96f, 269.47f, 10.96f, 270.36f, 11.85f);
        bezier4Path.lineTo(283.87f, 25.38f);
        bezier4Path.cubicTo(284.76f, 26.28f, 284.76f, 27.72f, 283.87f, 28.61f);
        bezier4Path.lineTo(270.36f, 42.15f);
        bezier4Path.cubicTo(269.92f, 42.59f, 269.33f, 42.82f, 268.75f, 42.82f);
        bezier4Path.close();
        // The second contour mirrors the first about x 142.5 (each x becomes 285 minus x), forming
        // a left chevron with its tip near x 1.
        bezier4Path.moveTo(16.25f, 42.82f);
        bezier4Path.cubicTo(16.84f, 42.82f, 17.42f, 42.59f, 17.87f, 42.15f);
        bezier4Path.cubicTo(18.76f, 41.26f, 18.76f, 39.81f, 17.87f, 38.92f);
        bezier4Path.lineTo(5.97f, 27.0f);
        bezier4Path.lineTo(17.87f, 15.09f);
        bezier4Path.cubicTo(18.76f, 14.19f, 18.76f, 12.75f, 17.87f, 11.85f);
        bezier4Path.cubicTo(16.98f, 10.96f, 15.53f, 10.96f, 14.64f, 11.85f);
        bezier4Path.lineTo(1.13f, 25.38f);
        bezier4Path.cubicTo(0.24f, 26.28f, 0.24f, 27.72f, 1.13f, 28.61f);
        bezier4Path.lineTo(14.64f, 42.15f);
        bezier4Path.cubicTo(15.08f, 42.59f, 15.67f, 42.82f, 16.25f, 42.82f);
        bezier4Path.close();
        // The third contour is an I-beam: a stem from x 141.47 to 146.25 with rounded serifs
        // spanning x 133.33 to 154.39 over the full height from 0 to 54.
        bezier4Path.moveTo(151.99f, 49.22f);
        bezier4Path.lineTo(149.24f, 49.22f);
        bezier4Path.cubicTo(147.59f, 49.22f, 146.25f, 47.87f, 146.25f, 46.23f);
        bezier4Path.lineTo(146.25f, 7.77f);
        bezier4Path.cubicTo(146.25f, 6.13f, 147.59f, 4.78f, 149.24f, 4.78f);
        bezier4Path.lineTo(151.99f, 4.78f);
        bezier4Path.cubicTo(153.31f, 4.78f, 154.39f, 3.71f, 154.39f, 2.39f);
        bezier4Path.cubicTo(154.39f, 1.07f, 153.32f, 0.0f, 151.99f, 0.0f);
        bezier4Path.lineTo(149.24f, 0.0f);
        bezier4Path.cubicTo(147.15f, 0.0f, 145.26f, 0.83f, 143.86f, 2.18f);
        bezier4Path.cubicTo(142.46f, 0.83f, 140.57f, 0.0f, 138.48f, 0.0f);
        bezier4Path.lineTo(135.73f, 0.0f);
        bezier4Path.cubicTo(134.4f, 0.0f, 133.33f, 1.07f, 133.33f, 2.39f);
        bezier4Path.cubicTo(133.33f, 3.71f, 134.4f, 4.78f, 135.73f, 4.78f);
        bezier4Path.lineTo(138.48f, 4.78f);
        bezier4Path.cubicTo(140.13f, 4.78f, 141.47f, 6.13f, 141.47f, 7.77f);
        bezier4Path.lineTo(141.47f, 46.23f);
        bezier4Path.cubicTo(141.47f, 47.87f, 140.13f, 49.22f, 138.48f, 49.22f);
        bezier4Path.lineTo(135.73f, 49.22f);
        bezier4Path.cubicTo(134.4f, 49.22f, 133.33f, 50.28f, 133.33f, 51.61f);
        bezier4Path.cubicTo(133.33f, 52.93f, 134.4f, 54.0f, 135.73f, 54.0f);
        bezier4Path.lineTo(138.48f, 54.0f);
        bezier4Path.cubicTo(140.57f, 54.0f, 142.46f, 53.17f, 143.86f, 51.82f);
        bezier4Path.cubicTo(145.26f, 53.17f, 147.15f, 54.0f, 149.24f, 54.0f);
        bezier4Path.lineTo(151.99f, 54.0f);
        bezier4Path.cubicTo(153.31f, 54.0f, 154.39f, 52.93f, 154.39f, 51.61f);
        bezier4Path.cubicTo(154.39f, 50.28f, 153.31f, 49.22f, 151.99f, 49.22f);
        bezier4Path.close();

        // Draw path.
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textColor);

        canvas.drawPath(bezier4Path, paint);

        // Balances the save taken before resizing, so the caller's canvas keeps its original
        // transform.
        canvas.restore();
    }
}

/*
 * Draws a 250 by 45 design into a caller's frame: a filled chevron pointing left near the left
 * edge, a filled chevron pointing right near the right edge, and a text label centered between
 * them, all in one color. drawSwipeLabel first has resizingBehaviorApply map the design frame onto
 * the target, then translates and scales the canvas so every hard-coded coordinate below stays in
 * design units. The paint, paths, rects and text layout come from one static cache and are reset
 * or set on each call instead of being allocated per draw.
 */
package com.veldaro.stylekit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

public class StyleKitSpaceBarChangeLanguage {

    /**
     * Objects shared by every drawSwipeLabel call; each one is reset or set before it is used, so
     * no drawing state carries over from the previous call.
     */
    private static class CacheForMove_cursor_leftCanvas {
        private static Paint paint = new Paint();
        /**
         * Design-space frame; its 250 and 45 are the same numbers the scale step divides by.
         */
        private static RectF originalFrame = new RectF(0, 0, 250, 45);
        private static RectF resizedFrame = new RectF();
        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();
        private static RectF bezier2Rect = new RectF();
        private static Path bezier2Path = new Path();
        private static RectF textRect = new RectF();
        private static TextPaint textTextPaint = new TextPaint();
        private static PaintCodeStaticLayout textStaticLayout = new PaintCodeStaticLayout();
    }
    
    /**
     * AspectFit keeps the aspect ratio and fits inside the target, AspectFill keeps it and covers
     * the target, Stretch takes the target exactly, and Center keeps the design size.
     */
    public enum ResizingBehavior {
        AspectFit,
        AspectFill,
        Stretch,
        Center
    }
    
    
    /**
     * The label is drawn after the canvas is scaled, so textSize is in design units and grows or
     * shrinks with the frame; context is not read here.
     */
    public static void drawSwipeLabel(Canvas canvas, Context context, RectF targetFrame, ResizingBehavior resizing, Typeface fontRegular, float textSize, String text, int colorHelveticaNeueDarkOnTwo) {
        //// General Declarations
        Paint paint = CacheForMove_cursor_leftCanvas.paint;
        
        //// Move cursor left Drawing
        canvas.save();
        RectF resizedFrame = CacheForMove_cursor_leftCanvas.resizedFrame;
        // The result is written into the cached resizedFrame, and the translate and scale below
        // read it immediately afterwards.
        resizingBehaviorApply(resizing, CacheForMove_cursor_leftCanvas.originalFrame, targetFrame, resizedFrame);
        canvas.translate(resizedFrame.left, resizedFrame.top);
        // With a Stretch target of 500 by 45, the factors are 2 and 1, so the shapes widen but
        // keep their design height.
        canvas.scale(resizedFrame.width() / 250.0f, resizedFrame.height() / 45.0f);
        
        
        //// Bezier Drawing
        RectF bezierRect = CacheForMove_cursor_leftCanvas.bezierRect;
        bezierRect.set(7.0f, 6.0f, 25.08f, 37.63f);
        Path bezierPath = CacheForMove_cursor_leftCanvas.bezierPath;
        // Without this reset, each draw would append another copy of the contours to the cached
        // path.
        bezierPath.reset();
        bezierPath.moveTo(22.8f, 37.63f);
        bezierPath.cubicTo(23.38f, 37.63f, 23.96f, 37.41f, 24.41f, 36.97f);
        bezierPath.cubicTo(25.3f, 36.07f, 25.3f, 34.63f, 24.41f, 33.73f);
        bezierPath.lineTo(12.52f, 21.82f);
        bezierPath.lineTo(24.41f, 9.9f);
        bezierPath.cubicTo(25.3f, 9.01f, 25.3f, 7.56f, 24.41f, 6.67f);
        bezierPath.cubicTo(23.52f, 5.78f, 22.07f, 5.78f, 21.18f, 6.67f);
        bezierPath.lineTo(7.67f, 20.2f);
        bezierPath.cubicTo(6.78f, 21.09f, 6.78f, 22.54f, 7.67f, 23.43f);
        bezierPath.lineTo(21.18f, 36.96f);
        bezierPath.cubicTo(21.62f, 37.41f, 22.21f, 37.63f, 22.8f, 37.63f);
        bezierPath.close();
        
        // The shared paint may still hold a style or color from earlier use, so it is cleared
        // before each shape.
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(colorHelveticaNeueDarkOnTwo);
        canvas.drawPath(bezierPath, paint);
        
        //// Bezier 2 Drawing
        RectF bezier2Rect = CacheForMove_cursor_leftCanvas.bezier2Rect;
        bezier2Rect.set(225.92f, 6.0f, 244.0f, 37.63f);
        Path bezier2Path = CacheForMove_cursor_leftCanvas.bezier2Path;
        bezier2Path.reset();
        bezier2Path.moveTo(228.2f, 37.63f);
        bezier2Path.cubicTo(227.62f, 37.63f, 227.04f, 37.41f, 226.59f, 36.97f);
        bezier2Path.cubicTo(225.7f, 36.07f, 225.7f, 34.63f, 226.59f, 33.73f);
        bezier2Path.lineTo(238.48f, 21.82f);
        bezier2Path.lineTo(226.59f, 9.9f);
        bezier2Path.cubicTo(225.7f, 9.01f, 225.7f, 7.56f, 226.59f, 6.67f);
        bezier2Path.cubicTo(227.48f, 5.78f, 228.93f, 5.78f, 229.82f, 6.67f);
        bezier2Path.lineTo(243.33f, 20.2f);
        bezier2Path.cubicTo(244.22f, 21.09f, 244.22f, 22.54f, 243.33f, 23.43f);
        bezier2Path.lineTo(229.82f, 36.96f);
        bezier2Path.cubicTo(229.38f, 37.41f, 228.79f, 37.63f, 228.2f, 37.63f);
        bezier2Path.close();
        
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(colorHelveticaNeueDarkOnTwo);
        canvas.drawPath(bezier2Path, paint);
        
        //// Text Drawing
        RectF textRect = CacheForMove_cursor_leftCanvas.textRect;
        // The box overhangs the 45-unit frame by 4 above and 5 below, so the label centers on y 23
        // rather than 22.5.
        textRect.set(4.0f, -4.0f, 250.0f, 50.0f);
        TextPaint textTextPaint = CacheForMove_cursor_leftCanvas.textTextPaint;
        textTextPaint.reset();
        textTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textTextPaint.setColor(colorHelveticaNeueDarkOnTwo);
        textTextPaint.setTypeface(fontRegular);
        textTextPaint.setTextSize(textSize);
        
        // The layout width is 246 units (250 minus 4, cast to int), and each line is centered
        // within that width.
        StaticLayout textTextStaticLayout = CacheForMove_cursor_leftCanvas.textStaticLayout.get((int)textRect.width(), Layout.Alignment.ALIGN_CENTER, text, textTextPaint);
        canvas.save();
        canvas.clipRect(textRect);
        // This centers the layout vertically: a layout 24 units tall gives an offset of -4 + (54 -
        // 24) / 2 = 11, so the text spans y 11 to 35.
        canvas.translate(textRect.left, textRect.top + (textRect.height() - textTextStaticLayout.getHeight()) / 2);
        textTextStaticLayout.draw(canvas);
        // This drops the clip and the text offset while the outer scale stays in place.
        canvas.restore();
        
        
        // Balances the save made before resizing, so the translate and scale do not remain on the
        // caller's canvas.
        canvas.restore();
        
        
    }
    
    //// Resizing Behavior Apply
    public static void resizingBehaviorApply(ResizingBehavior behavior, RectF rect, RectF target, RectF result) {
        // A null target, or one equal to the design frame, returns the design frame unchanged;
        // rect.equals(null) is false, so the null test is still reached.
        if (rect.equals(target) || target == null) {
            result.set(rect);
            return;
        }
        
        if (behavior == ResizingBehavior.Stretch) {
            result.set(target);
            return;
        }
        
        // abs keeps both ratios positive even when a rect has its edges swapped.
        float xRatio = Math.abs(target.width() / rect.width());
        float yRatio = Math.abs(target.height() / rect.height());
        float scale = 0;
        
        switch (behavior) {
            case AspectFit: {
                // The smaller ratio wins. With ratios 2 and 2, scale = min(2, 2) = 2, giving a
                // 500x90 frame.
                scale = Math.min(xRatio, yRatio);
                break;
            }
            case AspectFill: {
                // The larger ratio covers the target: a 500 by 135 target gives ratios 2 and 3, so
                // the scale is 3 and the frame is 750 by 135, overflowing horizontally.
                scale = Math.max(xRatio, yRatio);
                break;
            }
            case Center: {
                // The design keeps its 250 by 45 size and is only moved onto the target's center.
                scale = 1f;
                break;
            }
        }
        
        float newWidth = Math.abs(rect.width() * scale);
        float newHeight = Math.abs(rect.height() * scale);
        // Every scaled mode is centered on the target's center, so any AspectFill overflow is
        // split evenly between the two sides.
        result.set(target.centerX() - newWidth / 2, target.centerY() - newHeight / 2, target.centerX() + newWidth / 2, target.centerY() + newHeight / 2);
        
    }
    
}

/*
 * Draws a fixed degree reading in a 203 by 75 design frame scaled into a target frame, and hands
 * out a 203 by 75 bitmap that is created once. drawWeatherTextInfo maps the design frame through
 * resizingBehaviorApply, translates and scales the canvas, and then centers a one-line layout in a
 * 71 by 22 box at the design origin, using a fixed color and a text size of 20.5. The rects,
 * paints and layouts come from static caches that are reset on every call.
 */
package com.veldaro.stylekit;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

public class StyleKitSpaceBarWeatherText {

    private static class CacheForMove_cursor_leftCanvas {
        private static Paint paint = new Paint();
        /**
         * Design frame; 203 and 75 are the same numbers used as the scale divisors and as the
         * bitmap size.
         */
        private static RectF originalFrame = new RectF(0, 0, 203, 75);
        private static RectF resizedFrame = new RectF();
        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();
        private static RectF bezier2Rect = new RectF();
        private static Path bezier2Path = new Path();
        private static RectF textRect = new RectF();
        private static TextPaint textTextPaint = new TextPaint();
        private static PaintCodeStaticLayout textStaticLayout = new PaintCodeStaticLayout();
    }
    
    public enum ResizingBehavior {
        AspectFit,
        AspectFill,
        Stretch,
        Center
    }
 
    /**
     * Set by the first imageOfWeatherTextInfo call; later calls return this same object.
     */
    private static Bitmap imageOfWeatherTextInfo;

    private static class GlobalCache {
        static Typeface.Builder helveticaNeue;

        private static void initializeTypefaceBuilders(AssetManager assets) {
            if (helveticaNeue == null) {
                // No typeface is loaded here; helveticaNeue stays null.
                int sdkVersion = Build.VERSION.SDK_INT;
            }
        }
    }

    private static class CacheForWeatherTextInfo {
        private static RectF labelDisplayDegreeRect = new RectF();
        private static TextPaint labelDisplayDegreeTextPaint = new TextPaint();
        private static PaintCodeWeatherStaticLayout labelDisplayDegreeStaticLayout = new PaintCodeWeatherStaticLayout();
    }

    /**
     * Writes into result the frame that the 203 by 75 design is drawn into; a null or equal target
     * leaves the design frame unchanged.
     */
    public static void resizingBehaviorApply(ResizingBehavior behavior, RectF rect, RectF target, RectF result) {
        if (rect.equals(target) || target == null) {
            result.set(rect);
            return;
        }
        
        // Stretch ignores the aspect ratio and takes the target exactly.
        if (behavior == ResizingBehavior.Stretch) {
            result.set(target);
            return;
        }
        
        float xRatio = Math.abs(target.width() / rect.width());
        float yRatio = Math.abs(target.height() / rect.height());
        float scale = 0;
        
        switch (behavior) {
            case AspectFit: {
                // The smaller of the two ratios keeps the whole frame inside the target.
                scale = Math.min(xRatio, yRatio);
                break;
            }
            case AspectFill: {
                // The larger ratio covers the target, and part of the design can fall outside it.
                scale = Math.max(xRatio, yRatio);
                break;
            }
            case Center: {
                // The design keeps its size and is only recentered on the target.
                scale = 1f;
                break;
            }
        }
        
        float newWidth = Math.abs(rect.width() * scale);
        float newHeight = Math.abs(rect.height() * scale);
        result.set(target.centerX() - newWidth / 2, target.centerY() - newHeight / 2, target.centerX() + newWidth / 2, target.centerY() + newHeight / 2);
        
    }

    /**
     * The translate and scale below are wrapped in save and restore, so they do not remain on the
     * canvas after this returns.
     */
    public static void drawWeatherTextInfo(Canvas canvas, Context context, ResizingBehavior resizing, RectF targetFrame) {
        //// General Declarations
        GlobalCache.initializeTypefaceBuilders(context.getAssets());
        
        Paint paint = CacheForMove_cursor_leftCanvas.paint;

        RectF resizedFrame = CacheForMove_cursor_leftCanvas.resizedFrame;
        // The mapping is computed before save, and the resulting frame's width over 203 and height
        // over 75 become the scale factors below.
        resizingBehaviorApply(resizing, CacheForMove_cursor_leftCanvas.originalFrame, targetFrame, resizedFrame);
        canvas.save();
        canvas.translate(resizedFrame.left, resizedFrame.top);
        // With a 406 by 150 frame, both factors are 2, so the 71 by 22 text box is 142 by 44 on
        // screen.
        canvas.scale(resizedFrame.width() / 203.0f, resizedFrame.height() / 75.0f);
        
        
        //// Group
        {
            //// Text Drawing
            RectF labelDisplayDegreeRect = CacheForWeatherTextInfo.labelDisplayDegreeRect;
            // A 71 by 22 box anchored at the design frame's origin, interpreted in the already
            // translated and scaled space.
            labelDisplayDegreeRect.set(0f, 0f, 71f, 22f);

            
            TextPaint labelDisplayDegreeTextPaint = CacheForWeatherTextInfo.labelDisplayDegreeTextPaint;
            // Clears any typeface or size left from the previous call before the fixed attributes
            // are applied.
            labelDisplayDegreeTextPaint.reset();
            labelDisplayDegreeTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
            labelDisplayDegreeTextPaint.setColor(0xff00ff00);
            int sdkVersion = Build.VERSION.SDK_INT;
            // The size is in design units, so it scales together with the canvas.
            labelDisplayDegreeTextPaint.setTextSize(20.5f);
            
            // The layout width is 71, the box width cast to int, and each line is centered
            // horizontally within it.
            StaticLayout labelDisplayDegreeTextStaticLayout = CacheForWeatherTextInfo.labelDisplayDegreeStaticLayout.get((int) labelDisplayDegreeRect.width(), Layout.Alignment.ALIGN_CENTER, "27°", labelDisplayDegreeTextPaint);
            canvas.save();
            canvas.clipRect(labelDisplayDegreeRect);
            // For a layout 25 units tall, the offset is (22 - 25) / 2 = -1.5, so the text rises
            // above the box and the clip trims it.
            canvas.translate(labelDisplayDegreeRect.left, labelDisplayDegreeRect.top + (labelDisplayDegreeRect.height() - labelDisplayDegreeTextStaticLayout.getHeight()) / 2);
            labelDisplayDegreeTextStaticLayout.draw(canvas);
            canvas.restore();
            // The first restore drops the clip and text offset; this one balances the save taken
            // before the translate and scale.
            canvas.restore();
            
        }
        
    }
    
    //// Image Declarations
    //// imageOfWeatherTextInfo Drawing
    public static Bitmap imageOfWeatherTextInfo(Context context) {
        // After the first call, the stored bitmap is returned without creating a new one.
        if (imageOfWeatherTextInfo != null) {
            return imageOfWeatherTextInfo;
        }
        
        // ARGB_8888 at the design size, so one pixel corresponds to one design unit.
        Bitmap imageContext = Bitmap.createBitmap(203, 75, Bitmap.Config.ARGB_8888);
        imageOfWeatherTextInfo = imageContext;
        Canvas canvas = new Canvas(imageContext);
        
        return imageOfWeatherTextInfo;
    }
    
}

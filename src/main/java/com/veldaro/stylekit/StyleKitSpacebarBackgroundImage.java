/*
 * Draws a caller's bitmap stretched over a target rect at a given layer alpha.
 * drawSpacebarBackground moves the origin to the target's top-left corner, opens an alpha layer,
 * shifts down by the target height, clips to a rect reaching back up to the top edge, and then
 * calls drawSpacebarBackgroundSymbol. That method scales the canvas from bitmap pixels to the
 * frame size and fills the bitmap's bounds with the shader from the shared PaintCodeBitmap.
 */
package com.veldaro.stylekit;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.Stack;

public class StyleKitSpacebarBackgroundImage {

    private static class CacheForSpacebarBackground {
        private static RectF symbolRect = new RectF();
        private static RectF symbolTargetRect = new RectF();
    }

    private static class CacheForSpacebarBackgroundSymbol {
        private static Paint paint = new Paint();
        private static RectF pictureRect = new RectF();
        private static Path picturePath = new Path();
    }
    
    public enum ResizingBehavior {
        AspectFit,
        AspectFill,
        Stretch,
        Center
    }
    
    private static class GlobalCache {
        //// Background
        static PaintCodeBitmap background = new PaintCodeBitmap();
    }
    
    
    /**
     * A null image draws nothing; imageAlpha (0 to 255) applies to everything drawn into the layer
     * until the layer is restored.
     */
    public static void drawSpacebarBackground(Canvas canvas, RectF targetFrame, Bitmap image, int imageAlpha) {
        if (image != null) {
            //// General Declarations
            Stack<Matrix> spacebarBackgroundFlipTransformStack = new Stack<>();
            spacebarBackgroundFlipTransformStack.push(new Matrix());
            
            
            //// Spacebar Background Drawing
            canvas.save();
            canvas.translate(targetFrame.left, targetFrame.top);
            
            canvas.saveLayerAlpha(null, imageAlpha, Canvas.ALL_SAVE_FLAG);
            
            // This moves the origin to the target's bottom edge; the symbol rect below starts at
            // minus the height, so the net placement returns to the top edge.
            canvas.translate(0, targetFrame.height());
            spacebarBackgroundFlipTransformStack.peek().postTranslate(0, targetFrame.height());
            
            
            //// Symbol Drawing
            RectF symbolRect = CacheForSpacebarBackground.symbolRect;
            // For a 300 by 40 target, the rect is (0, -40, 300, 0), and translating to its
            // top-left corner lands back on the target's top-left.
            symbolRect.set(0, -1 * targetFrame.height(), targetFrame.width(), 0);
            canvas.save();
            canvas.clipRect(symbolRect);
            canvas.translate(symbolRect.left, symbolRect.top);
            
            RectF symbolTargetRect = CacheForSpacebarBackground.symbolTargetRect;
            symbolTargetRect.set(0, 0, targetFrame.width(), targetFrame.height());
            drawSpacebarBackgroundSymbol(canvas, symbolTargetRect, image);
            
            
            // Closes the alpha layer, which composites its content onto the canvas at imageAlpha.
            canvas.restore();
            
            
            canvas.restore();
            
        }
    }
    
    
    public static void drawSpacebarBackgroundSymbol(Canvas canvas, RectF targetFrame, Bitmap image) {
        //// General Declarations
        Paint paint = CacheForSpacebarBackgroundSymbol.paint;
        
        // Supplies the shader and bounds used by the fill below.
        PaintCodeBitmap background = GlobalCache.background.get(image);
        
        //// Subframes
        RectF picture = CacheForSpacebarBackgroundSymbol.pictureRect;
        picture.set(targetFrame);

        Path imagePath = CacheForSpacebarBackgroundSymbol.picturePath;
        imagePath.reset();
        imagePath.addRect(picture, Path.Direction.CW);

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(background.getShader());
        paint.setColor(Color.RED);

        canvas.save();
        canvas.translate(picture.left, picture.top);
        // Maps bitmap pixels onto the frame: a 600 by 80 bitmap in a 300 by 40 frame scales by 0.5
        // on both axes. The float width keeps the division from being truncated to an integer.
        canvas.scale(targetFrame.width() / image.getWidth(), targetFrame.height() / image.getHeight());
        canvas.clipRect(background.getBounds());
        // drawPaint fills the whole current clip, so clipping to the bitmap bounds first limits
        // the fill to the scaled image area.
        canvas.drawPaint(paint);
        
        canvas.restore();
        
        // Unbalanced restore: closes the save drawSpacebarBackground makes before clipping.
        canvas.restore();
    }
    
}

package com.veldaro.stylekit;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.RectF;
import android.graphics.Shader;

/**
 * Repeating shader of one bitmap. get rebuilds the shader only when a different bitmap is passed,
 * so drawing the same image key after key reuses it.
 */
class PaintCodeBitmap {
    private Bitmap bitmap;
    private BitmapShader shader;
    private RectF bounds = new RectF();

    PaintCodeBitmap get(Bitmap bitmap) {
        if (this.bitmap != bitmap) {
            this.bitmap = bitmap;
            shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            bounds.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
        return this;
    }

    BitmapShader getShader() {
        return shader;
    }

    /**
     * The bitmap's own frame, 0,0 to its width and height in pixels.
     */
    RectF getBounds() {
        return bounds;
    }
}

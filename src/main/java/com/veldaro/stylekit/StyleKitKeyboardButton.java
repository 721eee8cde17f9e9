/*
 * Draws keyboard key visuals onto an Android Canvas: rounded key backgrounds with theme-driven
 * borders, bitmap-filled keys, bottom-anchored accessory images, and a fixed pattern of dots for
 * the space bar. Every draw method takes its Paint, Path and RectF objects from static cache
 * classes instead of allocating them. Each call overwrites those objects, so their contents are
 * only valid until the next draw call and calls must not overlap. resizingBehaviorApply is the
 * shared geometry helper that places a source rectangle inside a target for drawButtonImage and
 * drawSpacebarDot. drawAccessoryImage opens canvas state that drawAccessoryImageSymbol closes, so
 * those two run as a pair.
 */
package com.veldaro.stylekit;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.SizeF;

import com.veldaro.helper.Helper;
import com.veldaro.helper.Utils;
import com.veldaro.object.KeyboardThemeColor;

import java.util.Stack;

public class StyleKitKeyboardButton {
    /**
     * Fills targetFrame as a pill whose corner radius is half the frame height passed through
     * Helper.convertDpToPixels, then strokes the same path. The border takes its width, color and
     * dash from the theme's space bar settings only when isSpaceBar is true and a space bar stroke
     * shape is set.
     */
    public static void drawSpaceBarSwipe(Context context, Canvas canvas, RectF targetFrame, int fillColor, int alpha, KeyboardThemeColor themeColor, boolean isSpaceBar) {
        //// Global Cache
        Paint paint = CacheForButton.paint;

        //// Variables
        int buttonBorderColor = 0;

        //// Subframes
        canvas.save();
        RectF keyboardBackgroundRect = CacheForButton.keyboardBackgroundRect;
        // Copying into the shared rect leaves the caller's targetFrame untouched while the path is
        // built.
        keyboardBackgroundRect.set(targetFrame);

        //// keyboard background
        Path keyboardBackgroundPath = CacheForButton.keyboardBackgroundPath;
        {
            // The cached path still holds the outline from the previous draw call, so it must be
            // cleared before the new one is added.
            keyboardBackgroundPath.reset();
            int orientation = context.getResources().getConfiguration().orientation;
            Float cornerRadius = Helper.convertDpToPixels(context, targetFrame.height() / 2);
            keyboardBackgroundPath.addRoundRect(keyboardBackgroundRect, cornerRadius, cornerRadius, Path.Direction.CW);

            // The reset clears any shader, stroke width or path effect left on the shared paint by
            // an earlier call.
            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(fillColor);
            canvas.drawPath(keyboardBackgroundPath, paint);
        }


        // The fill pass is done, so reset again. The stroke then starts with default width and no
        // path effect unless a theme branch below sets them.
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        if (themeColor.getSpacebarStrokeShape() != null && isSpaceBar) {
            // The theme stores the width as a string, parsed with Float.parseFloat, so it must be
            // set and numeric whenever a shape is set. A width of "2" becomes 2 dp converted to
            // pixels.
            float borderWidth = Helper.convertDpToPixels(context, Float.parseFloat(themeColor.getSpacebarStrokeWidth()));
            buttonBorderColor = themeColor.getSpacebarStrokeColorDrawable().getColor();
            paint.setStrokeWidth(borderWidth);
            // Only the value "dash" gives a dashed line, and any other non-null shape draws a
            // solid border. Dashes are 3 dp on and 2 dp off with no phase, using the reusable
            // effect in CacheForButton.
            if (themeColor.getSpacebarStrokeShape() != null && themeColor.getSpacebarStrokeShape().equals("dash")) {
                paint.setStrokeMiter(Helper.convertDpToPixels(context, 10));
                paint.setPathEffect(CacheForButton.rectanglePathDashEffect.get(Helper.convertDpToPixels(context, 3), Helper.convertDpToPixels(context, 2), Helper.convertDpToPixels(context, 0)));
            }
        }
        canvas.save();
        paint.setStyle(Paint.Style.STROKE);
        // If the theme branch did not run, buttonBorderColor is still 0, which is fully
        // transparent, so this pass leaves no visible border.
        paint.setColor(buttonBorderColor);
        canvas.drawPath(keyboardBackgroundPath, paint);
        canvas.restore();
    }

    /**
     * Draws one key as a rounded rectangle filled with fillColor, then an outline styled by the
     * theme. The radius and border depend on keyboardType, the key's row and whether it is the
     * space bar. A key that is both isBottomRow and isSpaceBar gets the bottom-row settings when
     * they are set, because they are checked first.
     */
    public static void drawButton(Context context, Canvas canvas, RectF targetFrame, int fillColor, int alpha, KeyboardThemeColor themeColor, boolean isBottomRow, boolean isSpaceBar, String keyboardType, boolean isTablet, boolean is7inchTablet) {
        //// Global Cache
        Paint paint = CacheForButton.paint;

        //// Variables
        float buttonCornerRadius;
        // Stays 0, fully transparent, unless a stroke branch below picks a theme color, so keys
        // without a border style draw an invisible outline.
        int buttonBorderColor = 0;

        //// Subframes
        canvas.save();
        RectF keyboardBackgroundRect = CacheForButton.keyboardBackgroundRect;
        keyboardBackgroundRect.set(targetFrame);

        //// keyboard background
        Path keyboardBackgroundPath = CacheForButton.keyboardBackgroundPath;
        {
            keyboardBackgroundPath.reset();
            int orientation = context.getResources().getConfiguration().orientation;
            boolean isLandscapeMode = orientation == Configuration.ORIENTATION_LANDSCAPE;
            // For the "phone" keyboard type the theme radii are ignored and only the device
            // matters. A 7-inch tablet gets 5 dp in landscape and 7 dp in portrait, any other
            // tablet 10 dp, and a non-tablet 5 dp. is7inchTablet only counts when isTablet is also
            // true.
            if (keyboardType.equals("phone")) {
                if (isTablet && is7inchTablet) {
                    if (isLandscapeMode)
                        buttonCornerRadius = Helper.convertDpToPixels(context, 5);
                    else
                        buttonCornerRadius = Helper.convertDpToPixels(context, 7);
                } else if (isTablet) {
                    buttonCornerRadius = Helper.convertDpToPixels(context, 10);
                } else {
                    buttonCornerRadius = Helper.convertDpToPixels(context, 5);
                }
            } else {
                // Other keyboard types take the first theme radius that applies: bottomRow for
                // bottom-row keys, button for keys that are neither bottom-row nor space bar,
                // spacebar for the space bar. A bottom-row key with a bottom-row radius of "12"
                // gets 12 dp. If no theme value applies, the same device defaults as for phones
                // are used.
                if (themeColor.getBottomRowCornerRadius() != null && isBottomRow)
                    buttonCornerRadius = Helper.convertDpToPixels(context, Float.parseFloat(themeColor.getBottomRowCornerRadius()));
                else if (themeColor.getButtonCornerRadius() != null && !isBottomRow && !isSpaceBar)
                    buttonCornerRadius = Helper.convertDpToPixels(context, Float.parseFloat(themeColor.getButtonCornerRadius()));
                else if (themeColor.getSpacebarCornerRadius() != null && isSpaceBar)
                    buttonCornerRadius = Helper.convertDpToPixels(context, Float.parseFloat(themeColor.getSpacebarCornerRadius()));
                else if (isTablet) {
                    if (is7inchTablet) {
                        if (isLandscapeMode)
                            buttonCornerRadius = Helper.convertDpToPixels(context, 5);
                        else
                            buttonCornerRadius = Helper.convertDpToPixels(context, 7);
                    } else {
                        buttonCornerRadius = Helper.convertDpToPixels(context, 10);
                    }
                }
                else {
                    buttonCornerRadius = Helper.convertDpToPixels(context, 5);
                }
            }
            // The same value is used for the x and y radii, which gives circular corners.
            keyboardBackgroundPath.addRoundRect(keyboardBackgroundRect, buttonCornerRadius, buttonCornerRadius, Path.Direction.CW);

            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(fillColor);
            canvas.drawPath(keyboardBackgroundPath, paint);
        }

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // Phone keyboards never get a theme border, so they fall through to the transparent stroke
        // below.
        if (!keyboardType.equals("phone")) {
            // The precedence matches the radius choice: bottom-row style first, then ordinary
            // keys, then the space bar, and at most one branch runs. Each branch expects its width
            // string and color drawable to be set whenever its shape is set.
            if (themeColor.getBottomRowStrokeShape() != null && isBottomRow) {
                float borderWidth = Helper.convertDpToPixels(context, Float.parseFloat(themeColor.getBottomRowStrokeWidth()));
                buttonBorderColor = themeColor.getBottomRowStrokeColorDrawable().getColor();
                paint.setStrokeWidth(borderWidth);
                if (themeColor.getBottomRowStrokeShape() != null && themeColor.getBottomRowStrokeShape().equals("dash")) {
                    paint.setStrokeMiter(Helper.convertDpToPixels(context, 10));
                    paint.setPathEffect(CacheForButton.rectanglePathDashEffect.get(Helper.convertDpToPixels(context, 3), Helper.convertDpToPixels(context, 2), Helper.convertDpToPixels(context, 0)));
                }
            } else if (themeColor.getButtonStrokeShape() != null && !isBottomRow && !isSpaceBar) {
                float borderWidth = Helper.convertDpToPixels(context, Float.parseFloat(themeColor.getButtonStrokeWidth()));
                buttonBorderColor = themeColor.getButtonStrokeColorDrawable().getColor();
                paint.setStrokeWidth(borderWidth);
                if (themeColor.getButtonStrokeShape() != null && themeColor.getButtonStrokeShape().equals("dash")) {
                    paint.setStrokeMiter(Helper.convertDpToPixels(context, 10));
                    paint.setPathEffect(CacheForButton.rectanglePathDashEffect.get(Helper.convertDpToPixels(context, 3), Helper.convertDpToPixels(context, 2), Helper.convertDpToPixels(context, 0)));
                }
            } else if (themeColor.getSpacebarStrokeShape() != null && isSpaceBar) {
                float borderWidth = Helper.convertDpToPixels(context, Float.parseFloat(themeColor.getSpacebarStrokeWidth()));
                buttonBorderColor = themeColor.getSpacebarStrokeColorDrawable().getColor();
                paint.setStrokeWidth(borderWidth);
                if (themeColor.getSpacebarStrokeShape() != null && themeColor.getSpacebarStrokeShape().equals("dash")) {
                    paint.setStrokeMiter(Helper.convertDpToPixels(context, 10));
                    paint.setPathEffect(CacheForButton.rectanglePathDashEffect.get(Helper.convertDpToPixels(context, 3), Helper.convertDpToPixels(context, 2), Helper.convertDpToPixels(context, 0)));
                }
            }
        }
        canvas.save();
        paint.setStyle(Paint.Style.STROKE);
        // Color 0 here means no visible border.
        paint.setColor(buttonBorderColor);
        canvas.drawPath(keyboardBackgroundPath, paint);
        canvas.restore();
    }

    /**
     * Shared drawing objects used by drawButton, drawSpaceBarSwipe, drawButtonWithTileBackground,
     * drawSpacebarDot and drawAccessoryImage. Each call overwrites them, so their contents only
     * mean something during the call that set them.
     */
    private static class CacheForButton {
        private static Paint paint = new Paint();
        private static RectF keyboardBackgroundRect = new RectF();
        private static Path keyboardBackgroundPath = new Path();
        /**
         * Used only by drawAccessoryImage, for its clip area and for the frame it hands to
         * drawAccessoryImageSymbol.
         */
        private static RectF symbolRect = new RectF();
        private static RectF symbolTargetRect = new RectF();
        /// Shadows
        private static PaintCodeShadow buttonInnerShadow = new PaintCodeShadow();
        /// Patterns
        private static PaintCodeDashPathEffect rectanglePathDashEffect = new PaintCodeDashPathEffect();

    }

    /**
     * Fills a 5 dp rounded rectangle at targetFrame with the shader that GlobalCache.background
     * returns for the bitmap, blended at the given alpha. The canvas is moved to the frame's
     * top-left, so the pattern starts at the key's corner rather than at the canvas origin.
     */
    public static void drawButtonWithTileBackground(Canvas canvas, Context context, RectF targetFrame, Bitmap bitmap, int alpha) {
        Paint paint = CacheForButton.paint;
        PaintCodeBitmap bitmapShader = GlobalCache.background.get(bitmap);
        float patternRoundedKeyLabelCornerRadius = (float) Utils.dpToPixel(context, 5);
        RectF keyboardLayoutCalloutBgRect = CacheForButton.keyboardBackgroundRect;
        keyboardLayoutCalloutBgRect.set(targetFrame);
        Path keyboardLayoutCalloutBgPath = CacheForButton.keyboardBackgroundPath;
        keyboardLayoutCalloutBgPath.reset();
        keyboardLayoutCalloutBgPath.addRoundRect(keyboardLayoutCalloutBgRect, patternRoundedKeyLabelCornerRadius, patternRoundedKeyLabelCornerRadius, Path.Direction.CW);

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(bitmapShader.getShader());
        canvas.save();
        // Drawing into an offscreen layer applies alpha, 0 to 255, once to the whole fill.
        canvas.saveLayerAlpha(null, alpha, Canvas.ALL_SAVE_FLAG);
        // The clip is set before the translate and scale, so it stays in the caller's coordinates
        // and the key's corners keep their true size.
        canvas.clipPath(keyboardLayoutCalloutBgPath);
        canvas.translate(keyboardLayoutCalloutBgRect.left, keyboardLayoutCalloutBgRect.top);
        // The pattern is scaled by half of Utils.getDp() times the zoom from
        // Helper.getKeyboardZoomScale. If getDp returns 3 and the zoom is 1 by 1, the factor is
        // 1.5 by 1.5, so each bitmap pixel covers 1.5 canvas pixels.
        float scaleFactor = Utils.getDp() / 2.0f;
        SizeF size = Helper.getKeyboardZoomScale(context);
        canvas.scale(size.getWidth() * scaleFactor, size.getHeight() * scaleFactor);
        // drawPaint fills the whole clip, which is the rounded key, with the shader.
        canvas.drawPaint(paint);
        // This restore pops the layer, which composites it onto the canvas at the given alpha.
        canvas.restore();
    }

    /**
     * background serves drawButtonWithTileBackground, and image serves drawButtonImage and the
     * accessory image methods.
     */
    private static class GlobalCache {
        static PaintCodeBitmap background = new PaintCodeBitmap();
        static PaintCodeBitmap image = new PaintCodeBitmap();
        /// Blend Modes
        static PorterDuffXfermode blendModeDestinationOut = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
    }

    /**
     * Draws bitmap into targetFrame using the chosen resizing behavior, and a null bitmap draws
     * nothing. isBottomRow is a Boolean object that gets unboxed, so it must not be null.
     */
    public static void drawButtonImage(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, Bitmap bitmap, Boolean isBottomRow) {

        if (bitmap != null) {
            //// Global Cache
            Paint paint = CacheForButtonImage.paint;
            PaintCodeBitmap patternShader = GlobalCache.image.get(bitmap);


            //// Symbol Drawing
            RectF symbolRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            canvas.save();

            //// symbolOb Resizing
            RectF symbolRectResizingFrame = CacheForButtonImage.resizedFrame;
            // Writes the placed frame into the shared resizedFrame. With AspectFit, a 64 by 64
            // bitmap in a target of 0,0,120,80 uses the smaller ratio 1.25, giving the centered
            // frame 20,0,100,80.
            resizingBehaviorApply(resizing, symbolRect, targetFrame, symbolRectResizingFrame);
            canvas.translate(symbolRectResizingFrame.left, symbolRectResizingFrame.top);
            // Dividing the frame size by the bitmap size makes drawing units equal bitmap pixels.
            // In the example the factor is 80 / 64 = 1.25 on each axis.
            canvas.scale(symbolRectResizingFrame.width() / bitmap.getWidth(), symbolRectResizingFrame.height() / bitmap.getHeight());


            RectF keyboardLayoutAbcBgRect = CacheForButtonImage.keyboardBackgroundRect;
            keyboardLayoutAbcBgRect.set(0, 0, targetFrame.width(), targetFrame.height());
            Path keyboardLayoutAbcBgPath = CacheForButtonImage.keyboardBackgroundPath;
            keyboardLayoutAbcBgPath.reset();
            keyboardLayoutAbcBgPath.addRect(keyboardLayoutAbcBgRect, Path.Direction.CW);


            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(patternShader.getShader());
            // Keys outside the bottom row draw the image 1.2 times larger. It is first shifted 8
            // units left and 10 units up, measured in the already scaled bitmap space.
            if (!isBottomRow) {
                canvas.translate(-8, -10);
                canvas.scale(1.2f, 1.2f);
            }
            // The clip is taken in the transformed space, so the 1.2 enlargement enlarges the
            // visible area as well.
            canvas.clipRect(patternShader.getBounds());
            canvas.drawPaint(paint);
            // Returns the canvas to the state saved before the resize transform.
            canvas.restore();

        }
    }

    public enum ResizingBehavior {
        /**
         * AspectFit : The content is proportionally resized to fit into the smallest bounding box of the target.
         */
        AspectFit,

        /**
         * AspectFill : The content is proportionally resized to completely cover the entire image area.
         */
        AspectFill,

        /**
         * Stretch : The content is stretched to match the entire target bounding box.
         */
        Stretch,

        /**
         * Center : The content is not resized.
         */
        Center
    }

    /**
     * Computes where rect lands inside target and writes it to result, while rect and target are
     * only read. A null target, or a rect equal to target, gives rect unchanged, and Stretch gives
     * target exactly. The other behaviors scale rect uniformly and center it. For rect 0,0,100,50
     * and target 0,0,40,40 the ratios are 0.4 and 0.8. AspectFit then gives 0,10,40,30, AspectFill
     * gives -20,0,60,40 and Center gives -30,-5,70,45.
     */
    public static void resizingBehaviorApply(ResizingBehavior behavior, RectF rect, RectF target, RectF result) {
        // RectF.equals returns false for null, so a null target still reaches the second check
        // instead of throwing.
        if (rect.equals(target) || target == null) {
            result.set(rect);
            return;
        }

        if (behavior == ResizingBehavior.Stretch) {
            result.set(target);
            return;
        }

        // rect must have a nonzero width and height, since both are divisors. Math.abs keeps the
        // ratios positive.
        float widthRatio = Math.abs(target.width() / rect.width());
        float heightRatio = Math.abs(target.height() / rect.height());

        // A null behavior throws at the switch, because switching on a null enum throws.
        float scales = 0;

        switch (behavior) {
            case AspectFit:
                scales = Math.min(widthRatio, heightRatio);
                break;
            case AspectFill:
                scales = Math.max(widthRatio, heightRatio);
                break;
            case Center:
                scales = 1f;
                break;
            default:
                break;
        }

        float newWidth = Math.abs(rect.width() * scales);
        float newHeight = Math.abs(rect.height() * scales);
        // The result is centered on target's center, so AspectFill or Center can extend it past
        // target's edges.
        result.set(target.centerX() - newWidth / 2, target.centerY() - newHeight / 2, target.centerX() + newWidth / 2, target.centerY() + newHeight / 2);
    }

    /**
     * drawButtonImage has its own paint and rects, separate from CacheForButton.
     */
    private static class CacheForButtonImage {
        private static Paint paint = new Paint();
        private static RectF resizedFrame = new RectF();
        private static RectF keyboardBackgroundRect = new RectF();
        private static Path keyboardBackgroundPath = new Path();
    }

    /**
     * Kept apart from CacheForButton so that drawAccessoryImageSymbol, called from inside
     * drawAccessoryImage, does not write to the symbol rects its caller is still using.
     */
    private static class CacheForAccessorySymbol {
        private static Paint paint = new Paint();
        private static RectF pictureRect = new RectF();
        private static Path picturePath = new Path();
    }

    /**
     * Keeps one DashPathEffect for the last dash, gap and phase seen, so repeated draws with the
     * same values reuse one object.
     */
    static class PaintCodeDashPathEffect {
        private float dash;
        private float gap;
        private float phase;
        private DashPathEffect effect;

        DashPathEffect get(float dash, float gap, float phase) {
            // The fields start at 0, so a first call with all three at 0 skips construction and
            // returns null. Values are compared exactly, and any change rebuilds the effect.
            if (this.dash != dash || this.gap != gap || this.phase != phase) {
                this.dash = dash;
                this.gap = gap;
                this.phase = phase;
                // The pattern is one dash length followed by one gap length, repeated along the
                // path and offset by phase.
                effect = new DashPathEffect(new float[]{dash, gap}, phase);
            }
            return effect;
        }
    }

    /**
     * Fills targetFrame's size at the current origin with the bitmap, scaled on each axis
     * separately. A 100 by 50 bitmap in a 40 by 40 frame gets factors 0.4 and 0.8. The bitmap must
     * be non-null, since its size is used as a divisor.
     */
    public static void drawAccessoryImageSymbol(Canvas canvas, RectF targetFrame, Bitmap bitmap) {
        //// Global Cache
        Paint paint = CacheForAccessorySymbol.paint;
        PaintCodeBitmap patternShader = GlobalCache.image.get(bitmap);


        //// Symbol Drawing
        RectF pictureRect = CacheForAccessorySymbol.pictureRect;
        // The rect starts at the current origin, which drawAccessoryImage has already moved to the
        // symbol's top-left.
        pictureRect.set(0f, 0f, targetFrame.width(), targetFrame.height());
        Path picturePath = CacheForAccessorySymbol.picturePath;
        picturePath.reset();
        picturePath.addRect(pictureRect, Path.Direction.CW);


        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(patternShader.getShader());
        canvas.save();
        canvas.translate(pictureRect.left, pictureRect.top);
        // drawAccessoryImage passes a width proportional to the height, so the two factors are
        // equal in that call and the image keeps its aspect ratio.
        canvas.scale(targetFrame.width() / bitmap.getWidth(), targetFrame.height() / bitmap.getHeight());
        canvas.clipRect(patternShader.getBounds());
        canvas.drawPaint(paint);
        canvas.restore();
        // Also closes the layer opened by drawAccessoryImage
        canvas.restore();
    }

    /**
     * Draws bitmap scaled to targetFrame's height with its aspect ratio kept, anchored to the
     * frame's bottom edge, aligned left, center or right, and with alpha applied to the whole
     * image. A null bitmap draws nothing.
     */
    public static void drawAccessoryImage(Canvas canvas, RectF targetFrame, Bitmap bitmap, String position, int alpha) {
        if (bitmap != null) {
            Stack<Matrix> transformStack = new Stack<>();
            transformStack.push(new Matrix());
            float symbolHeight = targetFrame.height();
            // The width follows the height scale: a 200 by 100 bitmap in a frame 40 high becomes
            // 80 wide.
            float symbolWidth = bitmap.getWidth() * (targetFrame.height() / bitmap.getHeight());


            // symbolY is the frame's bottom edge, and the symbol is drawn upward from there.
            float symbolX = targetFrame.left, symbolY = targetFrame.top + targetFrame.height();

            // Only an image wider than the frame is clipped to it.
            if (symbolWidth > targetFrame.width()) {
                canvas.clipRect(targetFrame);
            }

            // "center" adds half of the spare width and "right" adds all of it, while null or any
            // other value keeps the image at the left. In a 100-wide frame with an 80-wide symbol,
            // center adds 10 and right adds 20. A symbol wider than the frame gets a negative
            // offset.
            if (position != null) {
                if (position.equals("center"))
                    symbolX += ((targetFrame.width() / 2f) - (symbolWidth / 2f));
                else if (position.equals("right"))
                    symbolX += targetFrame.width() - symbolWidth;
            } 
            canvas.saveLayerAlpha(null, alpha, Canvas.ALL_SAVE_FLAG);
            canvas.translate(symbolX, symbolY);
            {
                // Records the same translation in a matrix, alongside the canvas transform.
                Matrix t = transformStack.peek();
                t.postTranslate(symbolX, symbolY);
            }

            //// Symbol Drawing
            RectF symbolRect = CacheForButton.symbolRect;
            // The rect spans from minus the height up to 0, so in the translated space it sits
            // directly above the bottom-edge origin.
            symbolRect.set(0f, -1f * symbolHeight, symbolWidth, 0f);
            canvas.save();
            canvas.clipRect(symbolRect);
            // Moves the origin to the symbol's top-left, so drawAccessoryImageSymbol draws from
            // 0,0.
            canvas.translate(symbolRect.left, symbolRect.top);

            //// symbolOb Drawing
            RectF symbolTargetRect = CacheForButton.symbolTargetRect;
            symbolTargetRect.set(0f, 0f, symbolWidth, symbolHeight);
            // This method opens the alpha layer and the clip save, and drawAccessoryImageSymbol
            // adds one save of its own. Three restores, two inside that method and one below, pop
            // all three, so the counts in both methods must change together.
            drawAccessoryImageSymbol(canvas, symbolTargetRect, bitmap);
            canvas.restore();
        }
    }


    /**
     * Draws a space bar key: a rounded background in backgroundColor with its radius from
     * Utils.pxFromDp(5), then a fixed pattern of dots in dotColor scaled into targetFrame by the
     * resizing behavior.
     */
    public static void drawSpacebarDot(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int dotColor, int backgroundColor)
    {
        //// Global Cache
        Paint paint = CacheForSpacebarDot.paint;


        //// Subframes
        canvas.save();
        RectF keyboardBackgroundRect = CacheForButton.keyboardBackgroundRect;
        keyboardBackgroundRect.set(targetFrame);

        //// keyboard background
        {
            Path keyboardBackgroundPath = CacheForButton.keyboardBackgroundPath;
            keyboardBackgroundPath.reset();
            Float spacebarCornerRadius = Utils.pxFromDp(5);
            keyboardBackgroundPath.addRoundRect(keyboardBackgroundRect, spacebarCornerRadius, spacebarCornerRadius, Path.Direction.CW);

            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(backgroundColor);
            canvas.drawPath(keyboardBackgroundPath, paint);
        }


        //// Dot Drawing
        canvas.save();

        //// Resize to Original
        RectF resizedFrame = CacheForSpacebarDot.resizedFrame;
        // The 134 by 46 reference frame is fitted into targetFrame. With AspectFit and a 268 by 92
        // target both ratios are 2, so the resized frame is 268 by 92.
        resizingBehaviorApply(resizing, CacheForSpacebarDot.originalFrame, targetFrame, resizedFrame);
        canvas.translate(resizedFrame.left, resizedFrame.top);
        // The path coordinates below lie in a 250 by 86 space, which this scale maps onto the
        // resized frame. For the 268 by 92 frame the factors are 1.072 and about 1.07.
        canvas.scale(resizedFrame.width() / 250f, resizedFrame.height() / 86f);

        ////// Dot Drawing
        RectF dotRect = CacheForSpacebarDot.dotRect;
        dotRect.set(4.44f, 6.53f, 245.56f, 79.63f);
        Path dotPath = CacheForSpacebarDot.dotPath;
        dotPath.reset();
        // Thirteen closed, near-circular subpaths, each about 17.8 units across, in three
        // staggered rows: four at the top, five in the middle and four at the bottom.
        dotPath.moveTo(41.23f, 6.53f);
        dotPath.cubicTo(36.32f, 6.53f, 32.38f, 10.53f, 32.38f, 15.44f);
        dotPath.cubicTo(32.38f, 20.36f, 36.32f, 24.36f, 41.23f, 24.36f);
        dotPath.cubicTo(46.15f, 24.36f, 50.14f, 20.36f, 50.14f, 15.44f);
        dotPath.cubicTo(50.14f, 10.53f, 46.15f, 6.53f, 41.23f, 6.53f);
        dotPath.close();
        dotPath.moveTo(97.05f, 6.53f);
        dotPath.cubicTo(92.14f, 6.53f, 88.2f, 10.53f, 88.2f, 15.44f);
        dotPath.cubicTo(88.2f, 20.36f, 92.14f, 24.36f, 97.05f, 24.36f);
        dotPath.cubicTo(101.97f, 24.36f, 105.97f, 20.36f, 105.97f, 15.44f);
        dotPath.cubicTo(105.97f, 10.53f, 101.97f, 6.53f, 97.05f, 6.53f);
        dotPath.close();
        dotPath.moveTo(152.94f, 6.53f);
        dotPath.cubicTo(148.03f, 6.53f, 144.03f, 10.53f, 144.03f, 15.44f);
        dotPath.cubicTo(144.03f, 20.36f, 148.03f, 24.36f, 152.94f, 24.36f);
        dotPath.cubicTo(157.85f, 24.36f, 161.79f, 20.36f, 161.79f, 15.44f);
        dotPath.cubicTo(161.79f, 10.53f, 157.85f, 6.53f, 152.94f, 6.53f);
        dotPath.close();
        dotPath.moveTo(208.76f, 6.53f);
        dotPath.cubicTo(203.85f, 6.53f, 199.85f, 10.53f, 199.85f, 15.44f);
        dotPath.cubicTo(199.85f, 20.36f, 203.85f, 24.36f, 208.76f, 24.36f);
        dotPath.cubicTo(213.68f, 24.36f, 217.62f, 20.36f, 217.62f, 15.44f);
        dotPath.cubicTo(217.62f, 10.53f, 213.68f, 6.53f, 208.76f, 6.53f);
        dotPath.close();
        dotPath.moveTo(13.35f, 34.17f);
        dotPath.cubicTo(8.44f, 34.17f, 4.44f, 38.17f, 4.44f, 43.08f);
        dotPath.cubicTo(4.44f, 48.0f, 8.44f, 51.99f, 13.35f, 51.99f);
        dotPath.cubicTo(18.26f, 51.99f, 22.2f, 48.0f, 22.2f, 43.08f);
        dotPath.cubicTo(22.2f, 38.17f, 18.26f, 34.17f, 13.35f, 34.17f);
        dotPath.close();
        dotPath.moveTo(69.17f, 34.17f);
        dotPath.cubicTo(64.26f, 34.17f, 60.26f, 38.17f, 60.26f, 43.08f);
        dotPath.cubicTo(60.26f, 48.0f, 64.26f, 51.99f, 69.17f, 51.99f);
        dotPath.cubicTo(74.09f, 51.99f, 78.09f, 48.0f, 78.09f, 43.08f);
        dotPath.cubicTo(78.09f, 38.17f, 74.09f, 34.17f, 69.17f, 34.17f);
        dotPath.close();
        dotPath.moveTo(125.0f, 34.17f);
        dotPath.cubicTo(120.08f, 34.17f, 116.09f, 38.17f, 116.09f, 43.08f);
        dotPath.cubicTo(116.09f, 48.0f, 120.08f, 51.99f, 125.0f, 51.99f);
        dotPath.cubicTo(129.91f, 51.99f, 133.91f, 48.0f, 133.91f, 43.08f);
        dotPath.cubicTo(133.91f, 38.17f, 129.91f, 34.17f, 125.0f, 34.17f);
        dotPath.close();
        dotPath.moveTo(180.82f, 34.17f);
        dotPath.cubicTo(175.91f, 34.17f, 171.91f, 38.17f, 171.91f, 43.08f);
        dotPath.cubicTo(171.91f, 48.0f, 175.91f, 51.99f, 180.82f, 51.99f);
        dotPath.cubicTo(185.73f, 51.99f, 189.73f, 48.0f, 189.73f, 43.08f);
        dotPath.cubicTo(189.73f, 38.17f, 185.73f, 34.17f, 180.82f, 34.17f);
        dotPath.close();
        dotPath.moveTo(236.64f, 34.17f);
        dotPath.cubicTo(231.73f, 34.17f, 227.79f, 38.17f, 227.79f, 43.08f);
        dotPath.cubicTo(227.79f, 48.0f, 231.73f, 51.99f, 236.64f, 51.99f);
        dotPath.cubicTo(241.56f, 51.99f, 245.56f, 48.0f, 245.56f, 43.08f);
        dotPath.cubicTo(245.56f, 38.17f, 241.56f, 34.17f, 236.64f, 34.17f);
        dotPath.close();
        dotPath.moveTo(41.23f, 61.81f);
        dotPath.cubicTo(36.32f, 61.81f, 32.38f, 65.81f, 32.38f, 70.72f);
        dotPath.cubicTo(32.38f, 75.63f, 36.32f, 79.63f, 41.23f, 79.63f);
        dotPath.cubicTo(46.15f, 79.63f, 50.14f, 75.63f, 50.14f, 70.72f);
        dotPath.cubicTo(50.14f, 65.81f, 46.15f, 61.81f, 41.23f, 61.81f);
        dotPath.close();
        dotPath.moveTo(97.05f, 61.81f);
        dotPath.cubicTo(92.14f, 61.81f, 88.2f, 65.81f, 88.2f, 70.72f);
        dotPath.cubicTo(88.2f, 75.63f, 92.14f, 79.63f, 97.05f, 79.63f);
        dotPath.cubicTo(101.97f, 79.63f, 105.97f, 75.63f, 105.97f, 70.72f);
        dotPath.cubicTo(105.97f, 65.81f, 101.97f, 61.81f, 97.05f, 61.81f);
        dotPath.close();
        dotPath.moveTo(152.94f, 61.81f);
        dotPath.cubicTo(148.03f, 61.81f, 144.03f, 65.81f, 144.03f, 70.72f);
        dotPath.cubicTo(144.03f, 75.63f, 148.03f, 79.63f, 152.94f, 79.63f);
        dotPath.cubicTo(157.85f, 79.63f, 161.79f, 75.63f, 161.79f, 70.72f);
        dotPath.cubicTo(161.79f, 65.81f, 157.85f, 61.81f, 152.94f, 61.81f);
        dotPath.close();
        dotPath.moveTo(208.76f, 61.81f);
        dotPath.cubicTo(203.85f, 61.81f, 199.85f, 65.81f, 199.85f, 70.72f);
        dotPath.cubicTo(199.85f, 75.63f, 203.85f, 79.63f, 208.76f, 79.63f);
        dotPath.cubicTo(213.68f, 79.63f, 217.62f, 75.63f, 217.62f, 70.72f);
        dotPath.cubicTo(217.62f, 65.81f, 213.68f, 61.81f, 208.76f, 61.81f);
        dotPath.close();
        // All dots are in one path and are filled in a single draw call.
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(dotColor);
        canvas.drawPath(dotPath, paint);

        canvas.restore();

    }

    /**
     * Holds the dot path and the 134 by 46 reference frame. originalFrame is never changed,
     * because resizingBehaviorApply writes only to its result argument.
     */
    private static class CacheForSpacebarDot {
        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0, 0, 134, 46);
        private static RectF resizedFrame = new RectF();
        private static RectF dotRect = new RectF();
        private static Path dotPath = new Path();
    }

}

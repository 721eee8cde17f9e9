/*
 * Draws the keyboard's buddy-bar and suggestion-bar icons as vector shapes on a Canvas. Every
 * public draw method first calls applyFrame, which saves the canvas and maps the 100 by 100 design
 * square onto the caller's frame through resizingBehaviorApply. Each method then draws in that
 * square's coordinates and restores once at the end. fillPaint and strokePaint both hand out the
 * one cached Paint after resetting it, and the shapes reuse one cached RectF and Path, so a paint
 * or path stays valid only until the next helper call. drawIcon takes its colours from the
 * BuddyBarItem's selected state and picks the glyph by menu id.
 */
package com.veldaro.stylekit;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.veldaro.customview.BuddyBarItem;

/**
 * Buddy-bar icons: a round background in the item's colours (or its background image) with a
 * simple glyph for each menu id on top. All glyphs are drawn in a 100 by 100 design square.
 */
public class StyleKitBuddyBarItem {

    /**
     * Shared drawing objects, reset before each use, so calls must not overlap.
     */
    private static class CacheForIcon {
        /**
         * The single Paint every helper returns. Each helper resets it, so earlier settings do not
         * carry into the next shape.
         */
        private static Paint paint = new Paint();
        /**
         * The coordinate space of every shape below; the divisor 100 in applyFrame must stay equal
         * to its size.
         */
        private static RectF originalFrame = new RectF(0, 0, 100, 100);
        /**
         * Output of resizingBehaviorApply in applyFrame: where the design square sits in the
         * caller's frame.
         */
        private static RectF resizedFrame = new RectF();
        /**
         * Scratch rectangle for ovals, arcs and rounded shapes; each use sets it first.
         */
        private static RectF rect = new RectF();
        /**
         * Scratch path; each use resets it before adding points.
         */
        private static Path path = new Path();
    }

    public enum ResizingBehavior {
        AspectFit, //!< The content is proportionally resized to fit into the target rectangle.
        AspectFill, //!< The content is proportionally resized to completely fill the target rectangle.
        Stretch, //!< The content is stretched to match the entire target rectangle.
        Center //!< The content is centered in the target rectangle, but it is NOT resized.
    }

    /**
     * Computes where rect lands inside target for the given behaviour and writes it into result;
     * equal rectangles are simply copied. Example with rect 0,0,100,100 and target 0,0,200,100:
     * AspectFit scales by 1 to 50,0,150,100; AspectFill scales by 2 to 0,-50,200,150; Center keeps
     * the 100 by 100 size at 50,0,150,100; Stretch gives 0,0,200,100.
     */
    public static void resizingBehaviorApply(ResizingBehavior behavior, RectF rect, RectF target, RectF result) {
        if (rect.equals(target) || target == null) {
            result.set(rect);
            return;
        }

        if (behavior == ResizingBehavior.Stretch) {
            result.set(target);
            return;
        }

        // Ratios of target size to source size on each axis; abs keeps them positive for
        // rectangles with inverted edges.
        float xRatio = Math.abs(target.width() / rect.width());
        float yRatio = Math.abs(target.height() / rect.height());
        float scale = 0f;

        // AspectFit takes the smaller ratio so the whole source fits. AspectFill takes the larger
        // so the target is fully covered and the overflow sticks out.
        switch (behavior) {
            case AspectFit: {
                scale = Math.min(xRatio, yRatio);
                break;
            }
            case AspectFill: {
                scale = Math.max(xRatio, yRatio);
                break;
            }
            case Center: {
                scale = 1f;
                break;
            }
        }

        float newWidth = Math.abs(rect.width() * scale);
        float newHeight = Math.abs(rect.height() * scale);
        // The scaled size is centred on the target's centre, so any overflow or gap is split
        // evenly between opposite sides.
        result.set(target.centerX() - newWidth / 2, target.centerY() - newHeight / 2, target.centerX() + newWidth / 2, target.centerY() + newHeight / 2);
    }

    /**
     * Saves the canvas and maps the 100 by 100 design square into frame. Every draw method
     * restores once at its end.
     */
    private static void applyFrame(Canvas canvas, RectF frame, ResizingBehavior resizing) {
        // This save pairs with the canvas.restore at the end of each draw method, and that restore
        // also undoes the translate and scale.
        canvas.save();
        resizingBehaviorApply(resizing, CacheForIcon.originalFrame, frame, CacheForIcon.resizedFrame);
        canvas.translate(CacheForIcon.resizedFrame.left, CacheForIcon.resizedFrame.top);
        // Example: frame 0,0,200,100 with AspectFit gives resizedFrame 50,0,150,100. The canvas
        // then moves by 50,0 and scales by 1, so design point 50,50 lands at 100,50.
        canvas.scale(CacheForIcon.resizedFrame.width() / 100f, CacheForIcon.resizedFrame.height() / 100f);
    }

    private static Paint fillPaint(int color) {
        Paint paint = CacheForIcon.paint;
        // reset clears any text size, alignment, filtering or stroke settings a previous caller
        // left on the shared paint.
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        return paint;
    }

    private static Paint strokePaint(int color, float width) {
        Paint paint = CacheForIcon.paint;
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(width);
        // Round caps and joins soften the ends and corners of lines and open paths such as the
        // chevrons.
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(color);
        return paint;
    }

    /**
     * The baseline y subtracts half of ascent plus descent. ascent is negative and descent is
     * positive, so the baseline moves below 50 by half the glyph height. For an ascent of -28 and
     * a descent of 7, the baseline sits at 60.5.
     */
    private static void drawLabel(Canvas canvas, String text, float size, int color) {
        Paint paint = fillPaint(color);
        paint.setTextSize(size);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setFakeBoldText(true);
        // centred on the design square's middle
        canvas.drawText(text, 50f, 50f - (paint.ascent() + paint.descent()) / 2f, paint);
    }

    /**
     * Draws the icon of a buddy-bar menu id (BuddyBarItem.MENU_*) in the item's selected or
     * deselected colours. With drawBackground, the round background goes under the glyph: the
     * item's background image when its background type is "bg", otherwise its background colour.
     */
    public static void drawIcon(int iconId, Canvas canvas, RectF frame, ResizingBehavior resizing, BuddyBarItem item, boolean drawBackground) {
        // Colour, background type and image all come from the same selected or deselected side,
        // and are read once before drawing.
        boolean selected = item.isSelected();
        int iconColor = selected ? item.getSelectedIconColor() : item.getDeselectedIconColor();
        int backgroundColor = selected ? item.getSelectedIconBackgroundColor() : item.getDeselectedIconBackgroundColor();
        String backgroundType = selected ? item.getSelectedIconBackgroundType() : item.getDeselectedIconBackgroundType();
        Bitmap backgroundImage = selected ? item.getSelectedIconBackgroundImage() : item.getDeselectedIconBackgroundImage();

        // From here on, coordinates are in the 100 by 100 design square; the matching restore is
        // the last call of this method.
        applyFrame(canvas, frame, resizing);
        RectF rect = CacheForIcon.rect;
        Path path = CacheForIcon.path;

        if (drawBackground) {
            // The background circle spans 8 to 92, a diameter of 84 centred at 50,50.
            rect.set(8f, 8f, 92f, 92f);
            // The image is used only when the type is "bg" and the bitmap exists. Otherwise the
            // colour fill is drawn, so a "bg" item with no image still gets a background.
            if ("bg".equals(backgroundType) && backgroundImage != null) {
                path.reset();
                path.addOval(rect, Path.Direction.CW);
                // The clip is saved and restored around the bitmap alone, so it does not cut the
                // glyph drawn afterwards.
                canvas.save();
                canvas.clipPath(path);
                // Only the paint's alpha affects drawBitmap here; opaque black draws the bitmap at
                // full opacity.
                Paint paint = fillPaint(0xff000000);
                paint.setFilterBitmap(true);
                // A null source rectangle scales the whole bitmap into rect, and the oval clip
                // then rounds it.
                canvas.drawBitmap(backgroundImage, null, rect, paint);
                canvas.restore();
            } else {
                canvas.drawOval(rect, fillPaint(backgroundColor));
            }
        }

        // An id not listed here falls to default and gets no glyph, only the background when
        // drawBackground is set.
        switch (iconId) {
            case BuddyBarItem.MENU_KEYBOARD_ID: {
                // keyboard outline with a row of keys and a spacebar
                rect.set(24f, 32f, 76f, 68f);
                canvas.drawRoundRect(rect, 5f, 5f, strokePaint(iconColor, 4f));
                Paint paint = fillPaint(iconColor);
                for (int i = 0; i < 4; i++) {
                    // Four keys, each 5 units wide and 11 apart: x 31 to 36, 42 to 47, 53 to 58
                    // and 64 to 69.
                    canvas.drawRect(31f + i * 11f, 40f, 36f + i * 11f, 45f, paint);
                }
                canvas.drawRect(36f, 54f, 64f, 59f, paint);
                break;
            }
            case BuddyBarItem.MENU_PHONE_PAD_ID: {
                // 3 by 3 dial pad
                Paint paint = fillPaint(iconColor);
                for (int row = 0; row < 3; row++) {
                    for (int column = 0; column < 3; column++) {
                        // Dot centres sit at 36, 50 and 64 on each axis, so the grid is centred on
                        // 50,50.
                        canvas.drawCircle(36f + column * 14f, 36f + row * 14f, 4.5f, paint);
                    }
                }
                break;
            }
            case BuddyBarItem.MENU_QUICK_TEXT_ID: {
                // speech bubble with two text lines
                rect.set(26f, 30f, 74f, 62f);
                Paint paint = strokePaint(iconColor, 4f);
                canvas.drawRoundRect(rect, 8f, 8f, paint);
                path.reset();
                path.moveTo(36f, 62f);
                path.lineTo(34f, 72f);
                path.lineTo(46f, 62f);
                // The tail is an open path stroked with the same paint, so it shows as two lines
                // meeting at 34,72.
                canvas.drawPath(path, paint);
                canvas.drawLine(35f, 41f, 65f, 41f, paint);
                canvas.drawLine(35f, 51f, 56f, 51f, paint);
                break;
            }
            case BuddyBarItem.MENU_CUTE_FONT_ID:
            case BuddyBarItem.MENU_RIGHT_BAR_CUTE_FONT:
                drawLabel(canvas, "Aa", 30f, iconColor);
                break;
            case BuddyBarItem.MENU_PHOTO_GALLERY_ID: {
                // picture frame with a hill and a sun
                rect.set(26f, 30f, 74f, 70f);
                canvas.drawRoundRect(rect, 4f, 4f, strokePaint(iconColor, 4f));
                Paint paint = fillPaint(iconColor);
                path.reset();
                // The hill is a closed path whose base runs along y 66, and it is filled rather
                // than stroked.
                path.moveTo(30f, 66f);
                path.lineTo(45f, 48f);
                path.lineTo(56f, 60f);
                path.lineTo(62f, 54f);
                path.lineTo(70f, 66f);
                path.close();
                canvas.drawPath(path, paint);
                canvas.drawCircle(62f, 40f, 4f, paint);
                break;
            }
            case BuddyBarItem.MENU_TEXT_ART_ID:
                drawLabel(canvas, "^_^", 24f, iconColor);
                break;
            case BuddyBarItem.MENU_STICKER_ID: {
                // smiling face
                Paint paint = strokePaint(iconColor, 4f);
                canvas.drawCircle(50f, 50f, 22f, paint);
                rect.set(38f, 42f, 62f, 62f);
                // Android measures arc angles clockwise from the positive x axis, so the arc from
                // 20 to 160 degrees is the lower part of the oval, the smile.
                canvas.drawArc(rect, 20f, 140f, false, paint);
                // Reassigned because fillPaint resets the shared paint and ends the stroke
                // settings used above.
                paint = fillPaint(iconColor);
                canvas.drawCircle(42f, 44f, 3f, paint);
                canvas.drawCircle(58f, 44f, 3f, paint);
                break;
            }
            case BuddyBarItem.MENU_CALCULATOR_ID: {
                // calculator body, display and four keys
                rect.set(32f, 26f, 68f, 74f);
                canvas.drawRoundRect(rect, 5f, 5f, strokePaint(iconColor, 4f));
                Paint paint = fillPaint(iconColor);
                canvas.drawRect(38f, 33f, 62f, 41f, paint);
                canvas.drawRect(38f, 48f, 47f, 57f, paint);
                canvas.drawRect(53f, 48f, 62f, 57f, paint);
                canvas.drawRect(38f, 61f, 47f, 68f, paint);
                canvas.drawRect(53f, 61f, 62f, 68f, paint);
                break;
            }
            case BuddyBarItem.MENU_MICROPHONE_ID: {
                // microphone: capsule, holder arc and stand
                rect.set(42f, 24f, 58f, 56f);
                canvas.drawRoundRect(rect, 8f, 8f, fillPaint(iconColor));
                Paint paint = strokePaint(iconColor, 4f);
                rect.set(33f, 34f, 67f, 64f);
                // Sweeping 0 to 180 degrees clockwise passes through the bottom, which gives the
                // U-shaped holder under the capsule.
                canvas.drawArc(rect, 0f, 180f, false, paint);
                canvas.drawLine(50f, 64f, 50f, 74f, paint);
                canvas.drawLine(40f, 74f, 60f, 74f, paint);
                break;
            }
            case BuddyBarItem.MENU_DATETIME_ID: {
                // clock
                Paint paint = strokePaint(iconColor, 4f);
                canvas.drawCircle(50f, 50f, 23f, paint);
                canvas.drawLine(50f, 50f, 50f, 35f, paint);
                canvas.drawLine(50f, 50f, 61f, 56f, paint);
                break;
            }
            case BuddyBarItem.MENU_MORE_ID: {
                // three dots
                Paint paint = fillPaint(iconColor);
                canvas.drawCircle(34f, 50f, 5f, paint);
                canvas.drawCircle(50f, 50f, 5f, paint);
                canvas.drawCircle(66f, 50f, 5f, paint);
                break;
            }
            case BuddyBarItem.MENU_SETTINGS_ID: {
                // gear: ring with eight teeth
                Paint paint = strokePaint(iconColor, 6f);
                for (int i = 0; i < 8; i++) {
                    // Teeth are 45 degrees apart and run from radius 17 to 25. For i = 2 the angle
                    // is π/2 and y grows downward, so that tooth runs from 50,67 to 50,75.
                    double angle = Math.PI / 4 * i;
                    canvas.drawLine((float) (50 + 17 * Math.cos(angle)), (float) (50 + 17 * Math.sin(angle)),
                            (float) (50 + 25 * Math.cos(angle)), (float) (50 + 25 * Math.sin(angle)), paint);
                }
                // The ring and hub use width 5; strokePaint is called again because the paint
                // object is shared.
                paint = strokePaint(iconColor, 5f);
                canvas.drawCircle(50f, 50f, 15f, paint);
                canvas.drawCircle(50f, 50f, 5f, paint);
                break;
            }
            case BuddyBarItem.MENU_CONTACT_ID: {
                // person: head and shoulders
                Paint paint = fillPaint(iconColor);
                canvas.drawCircle(50f, 40f, 10f, paint);
                rect.set(30f, 54f, 70f, 90f);
                // Starting at 180 degrees and sweeping 180 clockwise covers the top half of an
                // oval centred at 50,72. useCenter true fills it as a half disc for the shoulders.
                canvas.drawArc(rect, 180f, 180f, true, paint);
                break;
            }
            case BuddyBarItem.MENU_SYMBOL:
                drawLabel(canvas, "#&", 30f, iconColor);
                break;
            case BuddyBarItem.MENU_TRANSLATION:
                drawLabel(canvas, "Aก", 30f, iconColor);
                break;
            case BuddyBarItem.MENU_LOTTO_ID: {
                // lottery ticket with a number
                rect.set(24f, 34f, 76f, 66f);
                canvas.drawRoundRect(rect, 4f, 4f, strokePaint(iconColor, 4f));
                canvas.save();
                // Scaling by 0.6 about 50,50 shrinks the label to an effective size of 18 and
                // keeps it centred. The save and restore undo the scale before the method's final
                // restore.
                canvas.scale(0.6f, 0.6f, 50f, 50f);
                drawLabel(canvas, "123", 30f, iconColor);
                canvas.restore();
                break;
            }
            case BuddyBarItem.MENU_SHARE_ID: {
                // three linked nodes
                Paint paint = strokePaint(iconColor, 4f);
                canvas.drawLine(36f, 50f, 64f, 34f, paint);
                canvas.drawLine(36f, 50f, 64f, 66f, paint);
                paint = fillPaint(iconColor);
                canvas.drawCircle(36f, 50f, 7f, paint);
                canvas.drawCircle(64f, 34f, 7f, paint);
                canvas.drawCircle(64f, 66f, 7f, paint);
                break;
            }
            case BuddyBarItem.MENU_CHANGE_THEME_ID: {
                // palette: ring with three paint dots
                canvas.drawCircle(50f, 50f, 23f, strokePaint(iconColor, 4f));
                Paint paint = fillPaint(iconColor);
                canvas.drawCircle(41f, 41f, 5f, paint);
                canvas.drawCircle(58f, 39f, 5f, paint);
                canvas.drawCircle(61f, 55f, 5f, paint);
                break;
            }
            case BuddyBarItem.MENU_GIPHY:
                drawLabel(canvas, "GIF", 24f, iconColor);
                break;
            case BuddyBarItem.MENU_TEXT_PROCESSING:
            case BuddyBarItem.MENU_MORE_ICON_TEXT_PROCESSING:
                drawLabel(canvas, "Σ", 34f, iconColor);
                break;
            default:
                break;
        }

        // Pairs with the save in applyFrame; without it, the translate and scale would stay on the
        // caller's canvas.
        canvas.restore();
    }

    /**
     * A cross that closes the suggestion bar.
     */
    public static void drawCloseSuggest(Canvas canvas, RectF frame, ResizingBehavior resizing, int iconColor) {
        // Same frame mapping and single restore as drawIcon. The cross runs between 36 and 64 on
        // both axes.
        applyFrame(canvas, frame, resizing);
        Paint paint = strokePaint(iconColor, 6f);
        canvas.drawLine(36f, 36f, 64f, 64f, paint);
        canvas.drawLine(64f, 36f, 36f, 64f, paint);
        canvas.restore();
    }

    /**
     * A downward chevron that opens the more-suggestions panel.
     */
    public static void drawMoreSuggest(Canvas canvas, RectF frame, ResizingBehavior resizing, int iconColor) {
        applyFrame(canvas, frame, resizing);
        Path path = CacheForIcon.path;
        path.reset();
        path.moveTo(34f, 42f);
        path.lineTo(50f, 58f);
        path.lineTo(66f, 42f);
        // The chevron path is left open and only stroked, with its tip at 50,58.
        canvas.drawPath(path, strokePaint(iconColor, 6f));
        canvas.restore();
    }

    /**
     * A four-point sparkle on a round background, for special effects.
     */
    public static void drawEventAnimation(Canvas canvas, RectF frame, ResizingBehavior resizing, int iconColor, int backgroundColor) {
        applyFrame(canvas, frame, resizing);
        RectF rect = CacheForIcon.rect;
        rect.set(8f, 8f, 92f, 92f);
        canvas.drawOval(rect, fillPaint(backgroundColor));
        Path path = CacheForIcon.path;
        path.reset();
        path.moveTo(50f, 24f);
        // Each quadTo bends toward a control point 3 units off the centre lines, so the sides
        // curve inward between the tips at 24 and 76.
        path.quadTo(53f, 47f, 76f, 50f);
        path.quadTo(53f, 53f, 50f, 76f);
        path.quadTo(47f, 53f, 24f, 50f);
        path.quadTo(47f, 47f, 50f, 24f);
        path.close();
        // fillPaint is called again for the sparkle because the background was drawn with the same
        // shared paint object.
        canvas.drawPath(path, fillPaint(iconColor));
        canvas.restore();
    }

    /**
     * A small keyboard over a downward chevron: hide the keyboard.
     */
    public static void drawHidden(Canvas canvas, RectF frame, ResizingBehavior resizing, int iconColor) {
        applyFrame(canvas, frame, resizing);
        RectF rect = CacheForIcon.rect;
        rect.set(28f, 24f, 72f, 54f);
        Paint paint = strokePaint(iconColor, 4f);
        canvas.drawRoundRect(rect, 4f, 4f, paint);
        canvas.drawLine(38f, 46f, 62f, 46f, paint);
        Path path = CacheForIcon.path;
        path.reset();
        path.moveTo(40f, 64f);
        path.lineTo(50f, 74f);
        path.lineTo(60f, 64f);
        // A second strokePaint call resets the shared paint to width 5 for the chevron, while the
        // rectangle and its line used width 4.
        canvas.drawPath(path, strokePaint(iconColor, 5f));
        canvas.restore();
    }
}

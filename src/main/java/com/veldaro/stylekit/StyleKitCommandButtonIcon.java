/*
 * Draws one of a fixed set of filled vector icons onto an Android Canvas, choosing the shape by an
 * integer code and fitting it into a rectangle the caller supplies. Every shape is written in a
 * 150 by 150 design square. resizingBehaviorApply works out where that square lands inside the
 * target frame, and drawIcon translates and scales the canvas so the path's design coordinates
 * land there. The Paint, Path and rectangles come from one static holder and are changed in place
 * on each call, so every draw overwrites what the previous one left in them. drawIcon saves the
 * canvas state before transforming and restores it after drawing, so the caller's matrix is the
 * same afterwards.
 */
package com.veldaro.stylekit;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.veldaro.helper.Utils;

/**
 * Has only static members: the public constants pick a shape, and the two static methods do all
 * the work against the shared cache below.
 */
public class StyleKitCommandButtonIcon {

    /**
     * Holds the drawing objects that every drawIcon call reuses instead of allocating. As a nested
     * static class, its fields are built once, the first time drawIcon touches it, and each call
     * then rewrites them in place.
     */
    private static class CacheForCapslock {
        /**
         * Single Paint for every icon; drawIcon resets it and sets color and flags again just
         * before drawing, so nothing from an earlier call's paint settings carries over.
         */
        private static Paint paint = new Paint();
        /**
         * The design square every path is written in, 0 to 150 on both axes; this is why drawIcon
         * divides by 150 when it scales the canvas.
         */
        private static RectF originalFrame = new RectF(0, 0, 150, 150);
        /**
         * Output slot for resizingBehaviorApply: where the 150-unit square sits inside the
         * caller's frame, rewritten on every call.
         */
        private static RectF resizedFrame = new RectF();
        /**
         * Each icon case writes the box its shape spans here, in design units.
         */
        private static RectF iconRect = new RectF();
        /**
         * Shared path that each icon case clears with reset() and refills; it is the object
         * finally handed to drawPath.
         */
        private static Path iconPath = new Path();
    }

    /**
     * Codes accepted as drawIcon's iconType; each of these eight values has its own case in the
     * switch there, and any other number goes to the default branch.
     */
    public static final int ICON_SHIFT= 1;
    public static final int ICON_CAPSLOCK = 2;
    public static final int ICON_BACKSPACE = 3;
    public static final int ICON_EMOJI = 4;
    public static final int ICON_PASTEL = 5;
    public static final int ICON_GLOBE = 6;
    public static final int ICON_ABC = 7;
    public static final int ICON_TRANSLATE = 8;

    /**
     * How the 150-unit design square is fitted into the caller's frame; resizingBehaviorApply
     * picks its scale from this.
     */
    public enum ResizingBehavior {
        AspectFit, //!< The content is proportionally resized to fit into the target rectangle.
        AspectFill, //!< The content is proportionally resized to completely fill the target rectangle.
        Stretch, //!< The content is stretched to match the entire target rectangle.
        Center //!< The content is centered in the target rectangle, but it is NOT resized.
    }


    /**
     * Writes into result the rectangle that rect should occupy inside target under the given
     * behavior, without allocating. AspectFit and AspectFill both keep rect's aspect ratio and
     * center the result on target, differing only in whether the smaller or larger ratio wins.
     * rect needs a nonzero width and height, because both ratios divide by them; Math.abs keeps
     * the ratios and sizes positive even for rectangles with inverted edges.
     */
    public static void resizingBehaviorApply(ResizingBehavior behavior, RectF rect, RectF target, RectF result) {
        // Equal rectangles need no fitting, and a null target has nothing to fit into, so both
        // cases copy rect unchanged. rect.equals(null) is false, so a null target reaches the
        // second test instead of failing on the first.
        if ((rect.equals(target) || target == null)) {
            result.set(rect);
            return;
        }

        // Stretch ignores aspect ratio and takes target as it is, skipping the ratio math: a 150
        // by 150 rect with target (0, 0, 300, 200) gives (0, 0, 300, 200).
        if (behavior == ResizingBehavior.Stretch) {
            result.set(target);
            return;
        }
        // Factors that would make rect's width or height match target's; 150 by 150 into 300 by
        // 200 gives xRatio 2 and yRatio about 1.333.
        float xRatio = Math.abs(target.width() / rect.width());
        float yRatio = Math.abs(target.height() / rect.height());
        float scale = 0.f;

        // Stretch has already returned above, so each of the other three enum values has its own
        // case here.
        switch (behavior) {
            case AspectFit: {
                // The smaller ratio keeps the whole of rect inside target: with ratios 2 and
                // 1.333, scale 1.333 turns 150 by 150 into 200 by 200, which fits within 300 by
                // 200.
                scale = Math.min(xRatio, yRatio);
                break;
            }
            case AspectFill: {
                // The larger ratio makes rect cover target completely and spill past its shorter
                // side: scale 2 turns 150 by 150 into 300 by 300 over a 300 by 200 target.
                scale = Math.max(xRatio, yRatio);
                break;
            }
            case Center: {
                // Keeps rect's own size; only its position moves, to target's center.
                scale = 1.f;
                break;
            }
            default:
                break;
        }

        // Scaled size of rect, before it is placed.
        float newWidth = Math.abs(rect.width() * scale);
        float newHeight = Math.abs(rect.height() * scale);
        // Centers the scaled size on target's center. For target (0, 0, 300, 200), AspectFit gives
        // (50, 0, 250, 200), AspectFill gives (0, -50, 300, 250), reaching past target above and
        // below, and Center gives (75, 25, 225, 175).
        result.set(target.centerX() - newWidth / 2, target.centerY() - newHeight / 2, target.centerX() + newWidth / 2, target.centerY() + newHeight / 2);

    }

    /**
     * Fills the icon chosen by iconType with iconColor inside frame, sized according to resizing.
     * It first maps the 150-unit design square onto the rectangle that resizingBehaviorApply
     * computes, then builds the chosen path in design units and draws it once with a filled
     * anti-aliased paint.
     */
    public static void drawIcon(Canvas canvas, RectF frame, ResizingBehavior resizing, int iconColor, int iconType) {
        // Local alias for the shared Paint; it is configured only after the path has been built.
        Paint paint = CacheForCapslock.paint;
        // Pairs with canvas.restore() at the end, so the translate and scale below apply only to
        // this draw.
        canvas.save();

        // Works out where the design square sits in frame and stores it in the shared
        // resizedFrame.
        resizingBehaviorApply(resizing, CacheForCapslock.originalFrame, frame, CacheForCapslock.resizedFrame);
        // Translating before scaling makes a design point (x, y) land at (left + x times sx, top +
        // y times sy); in the other order the offset itself would be scaled as well.
        canvas.translate(CacheForCapslock.resizedFrame.left, CacheForCapslock.resizedFrame.top);
        // Maps 150 design units onto the resized width and height. For frame (0, 0, 300, 200) with
        // AspectFit, resizedFrame is (50, 0, 250, 200) and both factors are 200 / 150, about
        // 1.333, so design point (75, 75) lands at (150, 100), the center of the frame.
        canvas.scale(CacheForCapslock.resizedFrame.width() / 150, CacheForCapslock.resizedFrame.height() / 150);

        // Short aliases for the shared rectangle and path that each case below fills.
        RectF icon = CacheForCapslock.iconRect;
        Path iconPath = CacheForCapslock.iconPath;
        // Each case resets the shared path and appends its own subpaths in design coordinates.
        // Several cases end without closing their last subpath and rely on the close() after the
        // switch.
        switch (iconType) {
            case ICON_CAPSLOCK:
                // Box in design units that this icon spans, stored on the shared rectangle before
                // the path is built; the other cases do the same with their own numbers.
                icon.set(
                        38.52f,
                        40.66f,
                        112.0f,
                        109.0f
                );
                // reset() drops the contours from the previous call so they are not drawn again
                // along with this icon.
                iconPath.reset();
                iconPath.moveTo(75.28f,40.66f);
                iconPath.lineTo(75.28f,40.81f);
                iconPath.cubicTo(74.61f,40.81f,74.06f,40.92f,73.75f,41.26f);
                iconPath.lineTo(38.75f,76.04f);
                iconPath.cubicTo(38.07f,76.68f,38.99f,77.58f,40.29f,77.56f);
                iconPath.lineTo(57.78f,77.56f);
                iconPath.lineTo(57.78f,82.27f);
                iconPath.cubicTo(57.69f,82.5f,57.63f,82.76f,57.63f,83.03f);
                iconPath.lineTo(57.63f,93.05f);
                iconPath.cubicTo(57.63f,94.12f,58.55f,95.03f,59.63f,95.03f);
                iconPath.lineTo(90.79f,95.03f);
                iconPath.cubicTo(91.87f,95.03f,92.78f,94.12f,92.78f,93.05f);
                iconPath.lineTo(92.78f,91.08f);
                iconPath.lineTo(92.78f,83.03f);
                iconPath.lineTo(92.78f,77.56f);
                iconPath.lineTo(110.13f,77.56f);
                iconPath.cubicTo(111.39f,77.56f,112.44f,76.68f,111.81f,76.04f);
                iconPath.lineTo(76.82f,41.26f);
                iconPath.cubicTo(76.52f,40.96f,75.89f,40.68f,75.28f,40.66f);
                iconPath.close();
                // Second subpath of this icon; the case ends without closing it, so the close()
                // after the switch brings it back to its starting point (59.63, 100.95).
                iconPath.moveTo(59.63f,100.95f);
                iconPath.cubicTo(58.54f,100.95f,57.63f,101.85f,57.63f,102.93f);
                iconPath.lineTo(57.63f,107.18f);
                iconPath.cubicTo(57.63f,108.25f,58.54f,109.0f,59.63f,109.0f);
                iconPath.lineTo(90.78f,109.0f);
                iconPath.cubicTo(91.87f,109.0f,92.78f,108.25f,92.78f,107.18f);
                iconPath.lineTo(92.78f,102.93f);
                iconPath.cubicTo(92.78f,101.85f,91.87f,100.95f,90.78f,100.95f);
                iconPath.lineTo(59.63f,100.95f);
                break;
            // Made of many small subpaths, each closed explicitly, followed by one larger contour
            // that is not closed here.
            case ICON_GLOBE:
                icon.set(
                        39f,
                        39f,
                        111f,
                        111f);
                // Same reset as in the other cases, so only this icon's contours remain in the
                // shared path.
                iconPath.reset();
                iconPath.moveTo(100.59f,95.99f);
                iconPath.cubicTo(97.36f,94.21f,93.93f,92.76f,90.34f,91.68f);
                iconPath.cubicTo(91.5f,87.09f,92.19f,81.92f,92.29f,76.44f);
                iconPath.lineTo(108.08f,76.44f);
                iconPath.cubicTo(107.77f,83.84f,105.01f,90.62f,100.59f,95.99f);
                iconPath.close();
                iconPath.moveTo(82.71f,107.2f);
                iconPath.cubicTo(85.51f,104.3f,87.87f,99.87f,89.55f,94.45f);
                iconPath.cubicTo(92.71f,95.41f,95.74f,96.66f,98.61f,98.2f);
                iconPath.cubicTo(94.33f,102.56f,88.85f,105.73f,82.71f,107.2f);
                iconPath.close();
                iconPath.moveTo(76.44f,107.89f);
                iconPath.lineTo(76.44f,92.31f);
                iconPath.cubicTo(79.99f,92.42f,83.43f,92.89f,86.76f,93.69f);
                iconPath.cubicTo(84.26f,101.63f,80.32f,106.82f,76.44f,107.89f);
                iconPath.close();
                iconPath.moveTo(76.44f,76.44f);
                iconPath.lineTo(89.4f,76.44f);
                iconPath.cubicTo(89.29f,81.79f,88.62f,86.68f,87.55f,90.92f);
                iconPath.cubicTo(83.97f,90.05f,80.26f,89.54f,76.44f,89.44f);
                iconPath.lineTo(76.44f,76.44f);
                iconPath.close();
                iconPath.moveTo(76.44f,60.54f);
                iconPath.cubicTo(80.26f,60.44f,83.97f,59.93f,87.55f,59.06f);
                iconPath.cubicTo(88.62f,63.3f,89.29f,68.2f,89.4f,73.56f);
                iconPath.lineTo(76.44f,73.56f);
                iconPath.lineTo(76.44f,60.54f);
                iconPath.close();
                iconPath.moveTo(76.44f,42.11f);
                iconPath.cubicTo(80.32f,43.18f,84.26f,48.35f,86.76f,56.29f);
                iconPath.cubicTo(83.43f,57.1f,79.99f,57.56f,76.44f,57.66f);
                iconPath.lineTo(76.44f,42.11f);
                iconPath.close();
                iconPath.moveTo(98.6f,51.79f);
                iconPath.cubicTo(95.74f,53.32f,92.71f,54.58f,89.55f,55.53f);
                iconPath.cubicTo(87.87f,50.12f,85.51f,45.7f,82.71f,42.79f);
                iconPath.cubicTo(88.84f,44.26f,94.32f,47.44f,98.6f,51.79f);
                iconPath.close();
                iconPath.moveTo(100.58f,53.99f);
                iconPath.cubicTo(105f,59.37f,107.77f,66.15f,108.08f,73.56f);
                iconPath.lineTo(92.29f,73.56f);
                iconPath.cubicTo(92.19f,68.07f,91.5f,62.9f,90.33f,58.31f);
                iconPath.cubicTo(93.93f,57.22f,97.35f,55.77f,100.58f,53.99f);
                iconPath.close();
                iconPath.moveTo(73.56f,57.66f);
                iconPath.cubicTo(69.99f,57.56f,66.51f,57.09f,63.16f,56.27f);
                iconPath.cubicTo(65.68f,48.29f,69.66f,43.09f,73.56f,42.07f);
                iconPath.lineTo(73.56f,57.66f);
                iconPath.close();
                iconPath.moveTo(73.56f,73.56f);
                iconPath.lineTo(60.52f,73.56f);
                iconPath.cubicTo(60.62f,68.19f,61.29f,63.29f,62.36f,59.04f);
                iconPath.cubicTo(65.97f,59.93f,69.72f,60.44f,73.56f,60.54f);
                iconPath.lineTo(73.56f,73.56f);
                iconPath.close();
                iconPath.moveTo(73.56f,89.44f);
                iconPath.cubicTo(69.72f,89.54f,65.97f,90.05f,62.36f,90.94f);
                iconPath.cubicTo(61.29f,86.69f,60.62f,81.8f,60.52f,76.44f);
                iconPath.lineTo(73.56f,76.44f);
                iconPath.lineTo(73.56f,89.44f);
                iconPath.close();
                iconPath.moveTo(73.56f,107.92f);
                iconPath.cubicTo(69.65f,106.9f,65.68f,101.7f,63.15f,93.71f);
                iconPath.cubicTo(66.51f,92.89f,69.99f,92.42f,73.56f,92.31f);
                iconPath.lineTo(73.56f,107.92f);
                iconPath.close();
                iconPath.moveTo(51.39f,98.2f);
                iconPath.cubicTo(54.23f,96.68f,57.23f,95.43f,60.36f,94.47f);
                iconPath.cubicTo(62.04f,99.87f,64.39f,104.28f,67.17f,107.18f);
                iconPath.cubicTo(61.08f,105.69f,55.64f,102.52f,51.39f,98.2f);
                iconPath.close();
                iconPath.moveTo(49.41f,96f);
                iconPath.cubicTo(44.99f,90.62f,42.23f,83.84f,41.92f,76.44f);
                iconPath.lineTo(57.61f,76.44f);
                iconPath.cubicTo(57.72f,81.93f,58.42f,87.11f,59.58f,91.7f);
                iconPath.cubicTo(56.02f,92.78f,52.62f,94.23f,49.41f,96f);
                iconPath.close();
                iconPath.moveTo(49.41f,54f);
                iconPath.cubicTo(52.62f,55.77f,56.02f,57.21f,59.58f,58.29f);
                iconPath.cubicTo(58.42f,62.88f,57.72f,68.06f,57.61f,73.56f);
                iconPath.lineTo(41.92f,73.56f);
                iconPath.cubicTo(42.23f,66.15f,44.99f,59.37f,49.41f,54f);
                iconPath.close();
                iconPath.moveTo(67.17f,42.82f);
                iconPath.cubicTo(64.39f,45.72f,62.04f,50.12f,60.36f,55.5f);
                iconPath.cubicTo(57.24f,54.55f,54.24f,53.3f,51.4f,51.79f);
                iconPath.cubicTo(55.65f,47.46f,61.09f,44.3f,67.17f,42.82f);
                iconPath.close();
                // Final contour of this icon, starting at (75, 39) and running out to 39 and 111
                // on both axes; it is left open for the close() after the switch.
                iconPath.moveTo(75f,39f);
                iconPath.lineTo(74.91f,39f);
                iconPath.cubicTo(55.07f,39.05f,39f,55.14f,39f,75f);
                iconPath.cubicTo(39f,94.84f,55.07f,110.94f,74.91f,110.99f);
                iconPath.lineTo(74.92f,110.99f);
                iconPath.lineTo(74.95f,111f);
                iconPath.lineTo(75f,111f);
                iconPath.cubicTo(94.88f,111f,111f,94.88f,111f,75f);
                iconPath.cubicTo(111f,55.11f,94.88f,39f,75f,39f);
                break;
            // A single contour with no close() of its own; the close() after the switch completes
            // it.
            case ICON_SHIFT:
                // Spans the same width as the capslock box, 38.52 to 112, but ends at 105.69
                // instead of 109.
                icon.set(38.52f, 44.4f, 112.0f, 105.69f);
                iconPath.reset();
                iconPath.moveTo(75.37f, 44.4f);
                iconPath.lineTo(75.37f, 44.46f);
                iconPath.cubicTo(74.69f, 44.46f ,74.04f, 44.67f ,73.72f, 45.01f);
                iconPath.lineTo(38.75f, 80.02f);
                iconPath.cubicTo(38.07f, 80.66f ,39.03f, 81.62f ,40.33f, 81.6f);
                iconPath.lineTo(57.73f, 81.6f);
                iconPath.lineTo(57.73f, 98.49f);
                iconPath.cubicTo(57.73f, 102.48f ,60.94f, 105.69f ,64.93f, 105.69f);
                iconPath.lineTo(85.62f, 105.69f);
                iconPath.cubicTo(89.61f, 105.69f ,92.82f, 102.48f ,92.82f, 98.49f);
                iconPath.lineTo(92.82f, 81.6f);
                iconPath.lineTo(110.22f, 81.6f);
                iconPath.cubicTo(111.49f, 81.6f ,112.43f, 80.66f ,111.8f, 80.02f);
                iconPath.lineTo(76.83f, 44.95f);
                iconPath.cubicTo(76.53f, 44.64f ,75.98f, 44.42f ,75.37f, 44.4f);
                break;
            // Two subpaths, both closed inside this case: an outline first, then a straight-edged
            // shape that lies within the outline's box.
            case ICON_BACKSPACE:
                icon.set(
                        38.69f,
                        47.7f,
                        112f,
                        102f
                );
                iconPath.reset();
                iconPath.moveTo(68.12f,47.71f);
                iconPath.cubicTo(66.16f,47.71f,64.23f,48.29f,62.82f,49.4f);
                iconPath.cubicTo(62.65f,49.44f,62.62f,49.48f,62.57f,49.53f);
                iconPath.lineTo(61.28f,50.57f);
                iconPath.lineTo(41.27f,71.01f);
                iconPath.cubicTo(40.28f,72.13f, 38.69f,73.29f, 38.69f,75.05f);
                iconPath.cubicTo(38.69f,76.81f, 40.23f,78.34f, 40.49f,78.57f);
                iconPath.lineTo(61.53f,99.14f);
                iconPath.cubicTo(61.79f, 99.41f, 62.02f,99.68f, 62.31f,99.92f);
                iconPath.lineTo(62.56f,100.05f);
                iconPath.cubicTo(62.56f,100.09f, 62.68f,100.17f, 62.69f,100.18f);
                iconPath.cubicTo(64.2f,101.32f, 66.07f,102f, 68.11f,102f);
                iconPath.lineTo(102.96f,102f);
                iconPath.cubicTo(107.97f,102f, 112f,97.93f, 112f,92.89f);
                iconPath.lineTo(112f,56.82f);
                iconPath.cubicTo(112f,51.77f, 107.97f,47.7f, 102.96f,47.7f);
                iconPath.lineTo(68.12f,47.71f);
                iconPath.close();

                // Second subpath, drawn with straight segments only; it stays between x 70.18 and
                // 96.9 and y 61.38 and 88.33, inside the first subpath's box.
                iconPath.moveTo(72.5f,61.38f);
                iconPath.lineTo(83.47f,72.45f);
                iconPath.lineTo(94.58f,61.38f);
                iconPath.lineTo(96.9f,63.72f);
                iconPath.lineTo(85.8f,74.79f);
                iconPath.lineTo(96.9f,85.99f);
                iconPath.lineTo(94.58f,88.33f);
                iconPath.lineTo(83.47f,77.13f);
                iconPath.lineTo(72.5f,88.33f);
                iconPath.lineTo(70.18f,85.99f);
                iconPath.lineTo(81.15f,74.79f);
                iconPath.lineTo(70.18f,63.72f);
                iconPath.lineTo(72.5f,61.38f);
                iconPath.close();
                break;
            // Five subpaths within the 39 to 111 box; the last one, starting at (84.34, 58.25),
            // has no close() of its own and is closed after the switch.
            case ICON_EMOJI:
                icon.set(
                        39f,
                        39f,
                        111f,
                        111f
                );
                iconPath.reset();
                iconPath.moveTo(75f, 111f);
                iconPath.cubicTo(55.15f, 111f, 39f, 94.85f, 39f, 75f);
                iconPath.cubicTo(39f,55.15f ,55.15f,39f ,75f,39f);
                iconPath.cubicTo(94.85f,39f ,111f,55.15f ,111f,75f);
                iconPath.cubicTo(111f,94.85f ,94.85f,111f ,75f,111f);
                iconPath.close();

                // Second loop, spanning 42.03 to 107.98, which sits inside the first loop's 39 to
                // 111 span.
                iconPath.moveTo(75f, 42.03f);
                iconPath.cubicTo(56.82f, 42.03f, 42.03f, 56.82f, 42.03f, 75f);
                iconPath.cubicTo(42.03f,93.18f ,56.82f,107.98f ,75f,107.98f);
                iconPath.cubicTo(93.18f,107.98f,107.97f,93.18f ,107.97f,75f);
                iconPath.cubicTo(107.97f,56.82f ,93.18f,42.03f ,75f,42.03f);
                iconPath.close();

                // Two curves and then straight edges back along y = 75.08 to the starting point.
                iconPath.moveTo(97.39f,75.08f);
                iconPath.cubicTo(97.39f,87.45f ,87.37f,97.48f ,75f,97.48f);
                iconPath.cubicTo(62.63f,97.48f ,52.61f,87.45f ,52.61f,75.08f);
                iconPath.lineTo(75f,75.08f);
                iconPath.lineTo(97.39f,75.08f);
                iconPath.close();

                // Small loop centered near (65.66, 61.9); the next subpath repeats the same shape
                // near (84.34, 61.9), 18.68 units further right.
                iconPath.moveTo(65.66f,58.25f);
                iconPath.cubicTo(67.67f,58.25f ,69.31f,59.89f ,69.31f,61.9f);
                iconPath.cubicTo(69.31f,63.92f ,67.67f,65.56f ,65.66f,65.56f);
                iconPath.cubicTo(63.64f,65.56f ,62.01f,63.92f ,62.01f,61.9f);
                iconPath.cubicTo(62.01f,59.89f ,63.64f,58.25f ,65.66f,58.25f);
                iconPath.close();

                iconPath.moveTo(84.34f,58.25f);
                iconPath.cubicTo(86.36f,58.25f ,87.99f,59.89f ,87.99f,61.9f);
                iconPath.cubicTo(87.99f,63.92f ,86.36f,65.56f ,84.34f,65.56f);
                iconPath.cubicTo(82.33f,65.56f ,80.69f,63.92f ,80.69f,61.9f);
                iconPath.cubicTo(80.69f,59.89f ,82.33f,58.25f ,84.34f,58.25f);
                break;
            case ICON_PASTEL:
                // Subscribers get a different icon, drawn in a small frame and scaled up
                if (Utils.checkSubscriptionActive()){
                    // These coordinates use a 38 by 44 box at the origin rather than the 150-unit
                    // square; the matrix further down enlarges them.
                    icon.set(0.0f, 0.0f, 38.0f, 44.0f);

                    iconPath.reset();
                    iconPath.moveTo(16.63f, 9.33f);
                    iconPath.cubicTo(16.63f, 9.73f, 16.48f, 10.08f, 16.23f, 10.35f);
                    iconPath.cubicTo(15.950001f, 10.66f, 15.549999f, 10.860001f, 15.1f, 10.860001f);
                    iconPath.cubicTo(14.26f, 10.860001f, 13.58f, 10.17f, 13.58f, 9.33f);
                    iconPath.cubicTo(13.58f, 9.23f, 13.59f, 9.13f, 13.6f, 9.030001f);
                    iconPath.cubicTo(13.74f, 8.34f, 14.360001f, 7.81f, 15.1f, 7.81f);
                    iconPath.cubicTo(15.940001f, 7.81f, 16.63f, 8.49f, 16.63f, 9.33f);
                    iconPath.close();

                    // Two loops of the same size, centered near (23.58, 11.34) and, in the next
                    // subpath, (6.63, 11.34).
                    iconPath.moveTo(25.1f, 11.34f);
                    iconPath.cubicTo(25.1f, 12.18f, 24.42f, 12.86f, 23.58f, 12.86f);
                    iconPath.cubicTo(22.73f, 12.86f, 22.050001f, 12.18f, 22.050001f, 11.34f);
                    iconPath.cubicTo(22.050001f, 10.5f, 22.73f, 9.809999f, 23.58f, 9.809999f);
                    iconPath.cubicTo(24.42f, 9.809999f, 25.1f, 10.5f, 25.1f, 11.34f);
                    iconPath.close();

                    iconPath.moveTo(8.15f, 11.34f);
                    iconPath.cubicTo(8.15f, 12.18f, 7.47f, 12.86f, 6.63f, 12.86f);
                    iconPath.cubicTo(5.7799997f, 12.86f, 5.1f, 12.18f, 5.1f, 11.34f);
                    iconPath.cubicTo(5.1f, 10.5f, 5.7799997f, 9.809999f, 6.63f, 9.809999f);
                    iconPath.cubicTo(7.47f, 9.809999f, 8.15f, 10.5f, 8.15f, 11.34f);
                    iconPath.close();

                    // Subpath spanning about x 7.05 to 22.78 and y 12.1 to 23.2, starting just
                    // under the three loops before it.
                    iconPath.moveTo(15.15f, 12.11f);
                    iconPath.cubicTo(15.35f, 12.1f, 15.58f, 12.24f, 15.709999f, 12.46f);
                    iconPath.lineTo(18.33f, 17.04f);
                    iconPath.lineTo(21.51f, 13.57f);
                    iconPath.cubicTo(21.720001f, 13.35f, 22.08f, 13.28f, 22.35f, 13.42f);
                    iconPath.cubicTo(22.630001f, 13.56f, 22.78f, 13.88f, 22.710001f, 14.19f);
                    iconPath.lineTo(20.92f, 22.89f);
                    iconPath.cubicTo(20.890001f, 23.05f, 20.74f, 23.17f, 20.57f, 23.17f);
                    iconPath.cubicTo(16.89f, 23.19f, 13.24f, 23.2f, 9.63f, 23.17f);
                    iconPath.cubicTo(9.46f, 23.17f, 9.32f, 23.06f, 9.28f, 22.9f);
                    iconPath.lineTo(7.13f, 14.18f);
                    iconPath.cubicTo(7.05f, 13.87f, 7.1899996f, 13.55f, 7.46f, 13.4f);
                    iconPath.cubicTo(7.73f, 13.25f, 8.08f, 13.3f, 8.299999f, 13.51f);
                    iconPath.lineTo(11.860001f, 17.060001f);
                    iconPath.lineTo(14.49f, 12.46f);
                    iconPath.cubicTo(14.620001f, 12.24f, 14.85f, 12.1f, 15.1f, 12.1f);
                    iconPath.lineTo(15.15f, 12.11f);
                    iconPath.close();

                    iconPath.moveTo(14.940001f, 15.99f);
                    iconPath.cubicTo(14.129999f, 15.99f, 13.620001f, 16.4f, 13.389999f, 16.810001f);
                    iconPath.cubicTo(13.17f, 17.21f, 13.17f, 17.619999f, 13.17f, 17.619999f);
                    iconPath.lineTo(13.17f, 17.880001f);
                    iconPath.cubicTo(13.17f, 18.07f, 13.33f, 18.23f, 13.52f, 18.23f);
                    iconPath.cubicTo(13.719999f, 18.23f, 13.879999f, 18.07f, 13.879999f, 17.880001f);
                    iconPath.lineTo(13.879999f, 17.619999f);
                    iconPath.cubicTo(13.879999f, 17.61f, 13.879999f, 17.380001f, 14.01f, 17.16f);
                    iconPath.cubicTo(14.139999f, 16.92f, 14.34f, 16.7f, 14.940001f, 16.7f);
                    iconPath.cubicTo(15.41f, 16.7f, 15.82f, 16.83f, 16.11f, 17.07f);
                    iconPath.cubicTo(16.4f, 17.310001f, 16.59f, 17.66f, 16.6f, 18.220001f);
                    iconPath.cubicTo(16.62f, 18.86f, 16.37f, 19.11f, 16.039999f, 19.29f);
                    iconPath.cubicTo(15.709999f, 19.46f, 15.289999f, 19.5f, 15.16f, 19.5f);
                    iconPath.lineTo(13.879999f, 19.5f);
                    iconPath.lineTo(13.879999f, 19.16f);
                    iconPath.cubicTo(13.879999f, 18.96f, 13.719999f, 18.8f, 13.530001f, 18.8f);
                    iconPath.cubicTo(13.32f, 18.8f, 13.16f, 18.96f, 13.17f, 19.16f);
                    iconPath.lineTo(13.17f, 19.5f);
                    iconPath.lineTo(12.469999f, 19.5f);
                    iconPath.cubicTo(12.35f, 19.5f, 12.23f, 19.560001f, 12.17f, 19.66f);
                    iconPath.cubicTo(12.129999f, 19.71f, 12.110001f, 19.77f, 12.110001f, 19.84f);
                    iconPath.cubicTo(12.1f, 20.04f, 12.25f, 20.2f, 12.440001f, 20.21f);
                    iconPath.lineTo(13.17f, 20.21f);
                    iconPath.lineTo(13.17f, 21.11f);
                    iconPath.lineTo(13.879999f, 21.11f);
                    iconPath.lineTo(13.879999f, 20.21f);
                    iconPath.lineTo(15.17f, 20.21f);
                    iconPath.cubicTo(15.4f, 20.21f, 15.889999f, 20.18f, 16.38f, 19.91f);
                    iconPath.cubicTo(16.87f, 19.64f, 17.34f, 19.07f, 17.31f, 18.2f);
                    iconPath.cubicTo(17.289999f, 17.48f, 17.01f, 16.9f, 16.57f, 16.529999f);
                    iconPath.cubicTo(16.12f, 16.15f, 15.539999f, 15.99f, 14.940001f, 15.99f);
                    iconPath.close();

                    iconPath.moveTo(13.870001f, 21.59f);
                    iconPath.lineTo(13.17f, 21.59f);
                    iconPath.cubicTo(13.25f, 21.88f, 13.27f, 21.92f, 13.309999f, 21.97f);
                    iconPath.cubicTo(13.35f, 22.03f, 13.4f, 22.11f, 13.469999f, 22.17f);
                    iconPath.cubicTo(13.639999f, 22.11f, 13.690001f, 22.03f, 13.73f, 21.97f);
                    iconPath.cubicTo(13.77f, 21.92f, 13.789999f, 21.88f, 13.809999f, 21.83f);
                    iconPath.lineTo(13.870001f, 21.59f);
                    iconPath.close();
                    // A new Matrix is allocated on each draw of this branch, unlike the objects
                    // kept in the cache.
                    Matrix matrix = new Matrix();
                    iconPath.computeBounds(new RectF(), true);
                    // Scales about the origin by 4.7 on both axes, before the canvas scale
                    // applies: the 38 by 44 box becomes about 178.6 by 206.8 design units, and the
                    // first point (16.63, 9.33) moves to about (78.2, 43.9).
                    matrix.setScale(4.7f, 4.7f);
                    // transform() rewrites the path's points in place, so the enlargement is built
                    // into the shared path itself rather than into the canvas.
                    iconPath.transform(matrix);
                    // With even-odd filling, areas covered by an even number of this path's
                    // subpaths are left unfilled, so subpaths that lie inside one another show as
                    // holes.
                    iconPath.setFillType(Path.FillType.EVEN_ODD);
                }
                else{
                    // This branch's path is already written in 150-unit design coordinates,
                    // spanning 44 to 106 across and 38 to 111 down, so it needs no matrix.
                    icon.set(44.0f, 38.0f, 106.0f, 111.0f);
                    iconPath.reset();
                    iconPath.moveTo(60.87f, 111.0f);
                    iconPath.lineTo(60.86f, 111.0f);
                    iconPath.cubicTo(60.59f, 111.0f ,60.45f, 110.87f ,60.24f, 110.69f);
                    iconPath.cubicTo(59.44f, 110.05f ,58.84f, 109.12f ,58.39f, 108.43f);
                    iconPath.cubicTo(57.94f, 107.74f ,57.68f, 107.32f ,57.39f, 106.73f);
                    iconPath.cubicTo(57.29f, 106.54f ,57.23f, 106.41f ,57.16f, 106.27f);
                    iconPath.cubicTo(57.12f, 106.18f ,57.07f, 106.09f ,57.03f, 105.99f);
                    iconPath.cubicTo(57.02f, 105.97f ,57.02f, 105.96f ,57.01f, 105.94f);
                    iconPath.cubicTo(56.99f, 105.91f ,56.98f, 105.88f ,56.96f, 105.84f);
                    iconPath.cubicTo(56.9f, 105.71f ,56.85f, 105.58f ,56.8f, 105.46f);
                    iconPath.cubicTo(56.72f, 105.26f ,56.68f, 104.97f ,56.66f, 104.69f);
                    iconPath.lineTo(56.66f, 104.63f);
                    iconPath.cubicTo(56.66f, 104.55f ,56.66f, 104.48f ,56.66f, 104.41f);
                    iconPath.cubicTo(56.65f, 104.35f ,56.65f, 104.31f ,56.65f, 104.26f);
                    iconPath.lineTo(56.65f, 103.9f);
                    iconPath.lineTo(65.09f, 103.9f);
                    iconPath.lineTo(65.09f, 104.26f);
                    iconPath.cubicTo(65.09f, 104.34f ,65.09f, 104.42f ,65.08f, 104.5f);
                    iconPath.cubicTo(65.08f, 104.53f ,65.07f, 104.56f ,65.07f, 104.6f);
                    iconPath.cubicTo(65.05f, 104.9f ,65.02f, 105.24f ,64.93f, 105.46f);
                    iconPath.cubicTo(64.91f, 105.52f ,64.87f, 105.6f ,64.84f, 105.66f);
                    iconPath.cubicTo(64.8f, 105.79f ,64.75f, 105.92f ,64.69f, 106.04f);
                    iconPath.cubicTo(64.67f, 106.06f ,64.65f, 106.09f ,64.64f, 106.11f);
                    iconPath.cubicTo(64.56f, 106.29f ,64.47f, 106.47f ,64.35f, 106.73f);
                    iconPath.cubicTo(64.04f, 107.32f ,63.8f, 107.74f ,63.35f, 108.43f);
                    iconPath.cubicTo(62.89f, 109.12f ,62.29f, 110.05f ,61.5f, 110.69f);
                    iconPath.cubicTo(61.28f, 110.87f ,61.14f, 111.0f ,60.87f, 111.0f);
                    iconPath.close();

                    // Second subpath of this branch; it has no close() here and is finished by the
                    // one after the switch.
                    iconPath.moveTo(48.4f, 87.67f);
                    iconPath.cubicTo(48.28f, 87.67f ,48.16f, 87.67f ,48.05f, 87.67f);
                    iconPath.cubicTo(45.71f, 87.57f ,43.91f, 85.62f ,44.0f, 83.32f);
                    iconPath.cubicTo(44.1f, 81.02f ,46.07f, 79.24f ,48.4f, 79.33f);
                    iconPath.lineTo(56.65f, 79.33f);
                    iconPath.lineTo(56.65f, 75.27f);
                    iconPath.cubicTo(56.62f, 72.96f ,58.48f, 71.07f ,60.8f, 71.04f);
                    iconPath.lineTo(60.92f, 71.04f);
                    iconPath.cubicTo(63.26f, 71.07f ,65.11f, 72.96f ,65.09f, 75.27f);
                    iconPath.lineTo(65.09f, 79.33f);
                    iconPath.lineTo(80.35f, 79.33f);
                    iconPath.cubicTo(81.96f, 79.33f ,86.98f, 78.89f ,90.86f, 76.8f);
                    iconPath.cubicTo(94.73f, 74.71f ,97.77f, 71.73f ,97.56f, 64.24f);
                    iconPath.cubicTo(97.36f, 57.65f ,95.1f, 53.51f ,91.7f, 50.68f);
                    iconPath.cubicTo(88.28f, 47.85f ,83.4f, 46.34f ,77.75f, 46.34f);
                    iconPath.cubicTo(70.62f, 46.34f ,68.24f, 48.98f ,66.69f, 51.7f);
                    iconPath.cubicTo(65.18f, 54.39f ,65.1f, 57.1f ,65.1f, 57.17f);
                    iconPath.lineTo(65.1f, 60.21f);
                    iconPath.cubicTo(65.09f, 62.51f ,63.21f, 64.37f ,60.89f, 64.38f);
                    iconPath.cubicTo(58.55f, 64.38f ,56.66f, 62.51f ,56.66f, 60.21f);
                    iconPath.lineTo(56.66f, 57.13f);
                    iconPath.cubicTo(56.66f, 57.13f ,56.63f, 52.4f ,59.33f, 47.63f);
                    iconPath.cubicTo(62.03f, 42.86f ,68.09f, 38f ,77.75f, 38f);
                    iconPath.cubicTo(84.91f, 38f ,91.83f, 39.91f ,97.11f, 44.29f);
                    iconPath.cubicTo(102.4f, 48.67f ,105.74f, 55.49f ,105.99f, 64.01f);
                    iconPath.cubicTo(106.29f, 74.24f ,100.77f, 80.96f ,94.88f, 84.13f);
                    iconPath.cubicTo(89.07f, 87.25f ,83.2f, 87.66f ,80.46f, 87.67f);
                    iconPath.lineTo(65.09f, 87.67f);
                    iconPath.lineTo(65.09f, 98.24f);
                    iconPath.lineTo(56.65f, 98.24f);
                    iconPath.lineTo(56.65f, 87.67f);
                    iconPath.lineTo(48.4f, 87.67f);
                }
                break;
            case ICON_ABC:
                // Five closed subpaths plus a last one from (68.18, 76.02) that the close() after
                // the switch finishes; running from 27.83 to 123, this is the widest box any case
                // sets.
                icon.set(27.83f, 56.48f, 123f, 94f);
                iconPath.reset();
                iconPath.moveTo(110.28f, 56.48f);
                iconPath.cubicTo(99.65f, 56.48f, 93.17f, 62.5f, 93.17f, 75.17f);
                iconPath.cubicTo(93.17f, 88.32f, 99.65f, 94f, 110.28f, 94f);
                iconPath.cubicTo(115.32f, 94f, 120.15f, 91.71f, 122.56f, 88.29f);
                iconPath.cubicTo(122.78f, 87.97f, 123f, 87.72f, 123f, 87.29f);
                iconPath.cubicTo(123f, 86.33f, 122.23f, 85.58f, 121.25f, 85.58f);
                iconPath.cubicTo(120.81f, 85.58f, 120.17f, 85.76f, 119.78f, 86.3f);
                iconPath.cubicTo(117.65f, 89.29f, 113.9f, 90.58f, 110.28f, 90.58f);
                iconPath.cubicTo(101.84f, 90.58f, 96.98f, 86.29f, 96.98f, 75.17f);
                iconPath.cubicTo(96.98f, 64.69f, 101.84f, 59.76f, 110.28f, 59.76f);
                iconPath.cubicTo(114.39f, 59.76f, 117.92f, 61.81f, 119.78f, 64.33f);
                iconPath.cubicTo(120.22f, 64.86f, 120.75f, 65.04f, 121.25f, 65.04f);
                iconPath.cubicTo(122.23f, 65.04f, 123f, 64.29f, 123f, 63.33f);
                iconPath.cubicTo(123f, 62.95f, 122.84f, 62.56f, 122.56f, 62.19f);
                iconPath.cubicTo(119.98f, 58.71f, 115.48f, 56.48f, 110.28f, 56.48f);
                iconPath.close();

                iconPath.moveTo(43.18f, 56.76f);
                iconPath.cubicTo(42.19f, 56.76f, 41.7f, 57.41f, 41.42f, 58.05f);
                iconPath.lineTo(28.12f, 91f);
                iconPath.cubicTo(28.01f, 91.22f, 27.83f, 91.64f, 27.83f, 91.86f);
                iconPath.cubicTo(27.83f, 92.82f, 28.69f, 93.57f, 29.73f, 93.57f);
                iconPath.cubicTo(30.66f, 93.57f, 31.36f, 92.98f, 31.63f, 92.29f);
                iconPath.lineTo(35.58f, 82.58f);
                iconPath.lineTo(50.78f, 82.58f);
                iconPath.lineTo(54.73f, 92.43f);
                iconPath.cubicTo(55f, 93.12f, 55.7f, 93.57f, 56.63f, 93.57f);
                iconPath.cubicTo(57.78f, 93.57f, 58.53f, 92.82f, 58.53f, 91.86f);
                iconPath.cubicTo(58.53f, 91.7f, 58.48f, 91.27f, 58.38f, 91f);
                iconPath.lineTo(44.93f, 58.05f);
                iconPath.cubicTo(44.66f, 57.41f, 44.11f, 56.76f, 43.18f, 56.76f);
                iconPath.close();

                iconPath.moveTo(66.28f, 57.19f);
                iconPath.cubicTo(65.29f, 57.19f, 64.37f, 58.03f, 64.37f, 59.05f);
                iconPath.lineTo(64.37f, 91.43f);
                iconPath.cubicTo(64.37f, 92.45f, 65.29f, 93.14f, 66.28f, 93.14f);
                iconPath.lineTo(77.24f, 93.14f);
                iconPath.cubicTo(84.47f, 93.14f, 88.5f, 89.07f, 88.5f, 82.87f);
                iconPath.cubicTo(88.5f, 77.69f, 85.42f, 74.99f, 81.48f, 74.03f);
                iconPath.cubicTo(84.55f, 73.17f, 86.74f, 70.28f, 86.74f, 66.75f);
                iconPath.cubicTo(86.74f, 60.98f, 83.36f, 57.19f, 75.63f, 57.19f);
                iconPath.lineTo(66.28f, 57.19f);
                iconPath.close();

                iconPath.moveTo(68.18f, 60.47f);
                iconPath.lineTo(75.49f, 60.47f);
                iconPath.cubicTo(80.58f, 60.47f, 82.94f, 62.9f, 82.94f, 66.75f);
                iconPath.cubicTo(82.94f, 70.49f, 80.36f, 72.89f, 75.49f, 72.89f);
                iconPath.lineTo(68.18f, 72.89f);
                iconPath.lineTo(68.18f, 60.47f);
                iconPath.close();

                iconPath.moveTo(43.18f, 62.9f);
                iconPath.lineTo(49.75f, 79.3f);
                iconPath.lineTo(36.74f, 79.3f);
                iconPath.lineTo(43.18f, 62.9f);
                iconPath.close();

                iconPath.moveTo(68.18f, 76.02f);
                iconPath.lineTo(77.09f, 76.02f);
                iconPath.cubicTo(81.75f, 76.02f, 84.7f, 78.49f, 84.7f, 82.87f);
                iconPath.cubicTo(84.7f, 87.2f, 82.08f, 89.86f, 77.09f, 89.86f);
                iconPath.lineTo(68.18f, 89.86f);
                iconPath.lineTo(68.18f, 76.02f);
                break;
            case ICON_TRANSLATE:
                // Box runs from 46.2 to 99.81 across and 20 to 78 down, so it is centered near y
                // 49 instead of around the square's middle at 75.
                icon.set(46.20f, 20f, 99.81f, 78f);
                iconPath.reset();
                iconPath.moveTo(50.12f, 65.78f);
                iconPath.lineTo(48.51f, 65.78f);
                iconPath.cubicTo(48.26f, 65.78f, 48.03f, 65.63f, 47.93f, 65.41f);
                iconPath.cubicTo(47.83f, 65.18f, 47.87f, 64.91f, 48.04f, 64.73f);
                iconPath.lineTo(51.23f, 61.25f);
                iconPath.cubicTo(51.35f, 61.12f, 51.52f, 61.04f, 51.7f, 61.04f);
                iconPath.cubicTo(51.88f, 61.04f, 52.05f, 61.12f, 52.17f, 61.25f);
                iconPath.lineTo(55.26f, 64.61f);
                iconPath.cubicTo(55.43f, 64.73f, 55.55f, 64.92f, 55.55f, 65.15f);
                iconPath.cubicTo(55.55f, 65.5f ,55.27f, 65.78f ,54.92f, 65.78f);
                iconPath.lineTo(53.4f, 65.78f);
                iconPath.cubicTo(53.83f, 67.24f ,54.62f, 69.03f ,56.08f, 70.35f);
                iconPath.cubicTo(57.43f, 71.59f ,58.96f, 72.24f ,60.22f, 72.58f);
                iconPath.lineTo(60.22f, 71.03f);
                iconPath.cubicTo(60.22f, 70.78f ,60.37f, 70.55f ,60.6f, 70.45f);
                iconPath.cubicTo(60.83f, 70.35f ,61.1f, 70.4f ,61.28f, 70.56f);
                iconPath.lineTo(64.78f, 73.74f);
                iconPath.cubicTo(64.91f, 73.85f ,64.99f, 74.02f ,64.99f, 74.2f);
                iconPath.cubicTo(64.99f, 74.38f ,64.91f, 74.55f ,64.78f, 74.67f);
                iconPath.lineTo(61.28f, 77.83f);
                iconPath.cubicTo(61.17f, 77.94f ,61.01f, 78f ,60.86f, 78f);
                iconPath.cubicTo(60.77f, 78f ,60.68f, 77.98f ,60.6f, 77.95f);
                iconPath.cubicTo(60.37f, 77.84f ,60.22f, 77.62f ,60.22f, 77.37f);
                iconPath.lineTo(60.22f, 75.82f);
                iconPath.cubicTo(58.44f, 75.45f ,56.04f, 74.6f ,53.93f, 72.68f);
                iconPath.cubicTo(51.65f, 70.6f ,50.6f, 67.85f ,50.12f, 65.78f);
                iconPath.close();

                iconPath.moveTo(69.16f, 56.97f);
                iconPath.lineTo(53.28f, 56.97f);
                iconPath.cubicTo(49.37f, 56.97f, 46.2f, 53.81f, 46.2f, 49.93f);
                iconPath.lineTo(46.2f, 28.31f);
                iconPath.cubicTo(46.2f, 24.43f, 49.37f, 21.28f, 53.28f, 21.28f);
                iconPath.lineTo(69.76f, 21.28f);
                iconPath.cubicTo(73.66f, 21.28f, 76.84f, 24.43f, 76.84f, 28.31f);
                iconPath.lineTo(76.84f, 41.11f);
                iconPath.lineTo(92.72f, 41.11f);
                iconPath.cubicTo(96.63f, 41.11f, 99.81f, 44.26f, 99.81f, 48.14f);
                iconPath.lineTo(99.81f, 69.76f);
                iconPath.cubicTo(99.81f, 73.64f, 96.63f, 76.8f, 92.72f, 76.8f);
                iconPath.lineTo(76.24f, 76.8f);
                iconPath.cubicTo(72.34f, 76.8f, 69.16f, 73.64f, 69.16f, 69.76f);
                iconPath.lineTo(69.16f, 56.97f);
                iconPath.close();

                iconPath.moveTo(92.72f, 44.26f);
                iconPath.lineTo(76.24f, 44.26f);
                iconPath.cubicTo(74.09f, 44.26f, 72.34f, 46f, 72.34f, 48.14f);
                iconPath.lineTo(72.34f, 69.76f);
                iconPath.cubicTo(72.34f, 71.9f, 74.09f, 73.64f, 76.24f, 73.64f);
                iconPath.lineTo(92.72f, 73.64f);
                iconPath.cubicTo(94.88f, 73.64f, 96.63f, 71.9f, 96.63f, 69.76f);
                iconPath.lineTo(96.63f, 48.14f);
                iconPath.cubicTo(96.63f, 46f, 94.88f, 44.26f, 92.72f, 44.26f);
                iconPath.close();

                iconPath.moveTo(79.07f, 59.62f);
                iconPath.lineTo(83.05f, 50.41f);
                iconPath.cubicTo(83.3f, 49.83f, 83.87f, 49.45f, 84.51f, 49.45f);
                iconPath.lineTo(84.51f, 49.45f);
                iconPath.cubicTo(85.15f, 49.46f, 85.72f, 49.83f, 85.97f, 50.41f);
                iconPath.lineTo(92.74f, 66.25f);
                iconPath.cubicTo(93.09f, 67.05f ,92.71f, 67.98f ,91.9f, 68.32f);
                iconPath.cubicTo(91.7f, 68.4f ,91.49f, 68.44f ,91.28f, 68.44f);
                iconPath.cubicTo(90.67f, 68.44f ,90.08f, 68.08f ,89.82f, 67.48f);
                iconPath.lineTo(87.43f, 61.88f);
                iconPath.lineTo(81.55f, 61.88f);
                iconPath.lineTo(79.14f, 67.44f);
                iconPath.cubicTo(78.79f, 68.24f ,77.86f, 68.62f ,77.05f, 68.27f);
                iconPath.cubicTo(76.25f, 67.92f ,75.88f, 67f ,76.22f, 66.2f);
                iconPath.lineTo(79.01f, 59.75f);
                iconPath.cubicTo(79.03f, 59.7f ,79.05f, 59.66f ,79.07f, 59.62f);
                iconPath.close();

                iconPath.moveTo(82.91f,58.72f);
                iconPath.lineTo(86.08f,58.72f);
                iconPath.lineTo(84.5f,55.04f);
                iconPath.lineTo(82.91f,58.72f);
                iconPath.close();

                iconPath.moveTo(69.76f,24.43f);
                iconPath.lineTo(53.28f,24.43f);
                iconPath.cubicTo(51.12f,24.43f,49.37f,26.17f,49.37f,28.31f);
                iconPath.lineTo(49.37f,49.93f);
                iconPath.cubicTo(49.37f,52.07f,51.12f,53.81f,53.28f,53.81f);
                iconPath.lineTo(69.16f,53.81f);
                iconPath.lineTo(69.16f,48.14f);
                iconPath.cubicTo(69.16f,45.16f,71.03f,42.61f,73.67f,41.59f);
                iconPath.lineTo(73.67f,28.31f);
                iconPath.cubicTo(73.67f,26.17f,71.91f,24.43f,69.76f,24.43f);
                iconPath.close();

                iconPath.moveTo(60f, 32.14f);
                iconPath.lineTo(60f, 30.55f);
                iconPath.cubicTo(60f, 29.68f, 60.71f, 28.97f, 61.59f, 28.97f);
                iconPath.cubicTo(62.47f, 28.97f, 63.18f, 29.68f, 63.18f, 30.55f);
                iconPath.lineTo(63.18f, 32.14f);
                iconPath.lineTo(70.41f, 32.14f);
                iconPath.cubicTo(71.29f, 32.14f, 72f, 32.85f, 72f, 33.72f);
                iconPath.cubicTo(72f, 34.59f, 71.29f, 35.29f, 70.41f, 35.29f);
                iconPath.lineTo(68.54f, 35.29f);
                iconPath.cubicTo(67.88f, 37f, 66.19f, 40.85f, 63.32f, 43.94f);
                iconPath.cubicTo(64.28f, 44.67f, 65.36f, 45.32f, 66.57f, 45.73f);
                iconPath.cubicTo(67.4f, 46.02f, 67.83f, 46.92f, 67.54f, 47.74f);
                iconPath.cubicTo(67.32f, 48.39f, 66.7f, 48.8f, 66.05f, 48.8f);
                iconPath.cubicTo(65.87f, 48.8f, 65.7f, 48.77f, 65.52f, 48.71f);
                iconPath.cubicTo(63.75f, 48.1f, 62.21f, 47.13f, 60.9f, 46.05f);
                iconPath.cubicTo(57.62f, 48.33f, 54.52f, 48.41f, 54.14f, 48.41f);
                iconPath.lineTo(54.11f, 48.41f);
                iconPath.cubicTo(53.23f, 48.39f, 52.53f, 47.68f, 52.55f, 46.81f);
                iconPath.cubicTo(52.56f, 45.94f, 53.27f, 45.25f, 54.13f, 45.25f);
                iconPath.lineTo(54.15f, 45.25f);
                iconPath.cubicTo(54.26f, 45.25f, 56.27f, 45.23f, 58.59f, 43.79f);
                iconPath.cubicTo(56.74f, 41.68f, 55.74f, 39.74f, 55.67f, 39.59f);
                iconPath.cubicTo(55.27f, 38.81f, 55.59f, 37.87f, 56.37f, 37.48f);
                iconPath.cubicTo(57.15f, 37.09f, 58.11f, 37.4f, 58.5f, 38.18f);
                iconPath.cubicTo(58.52f, 38.21f, 59.4f, 39.92f, 61.02f, 41.76f);
                iconPath.cubicTo(63f, 39.63f, 64.35f, 37.01f, 65.1f, 35.29f);
                iconPath.lineTo(52.85f, 35.29f);
                iconPath.cubicTo(51.97f, 35.29f, 51.26f, 34.59f, 51.26f, 33.72f);
                iconPath.cubicTo(51.26f, 32.85f, 51.97f, 32.14f, 52.85f, 32.14f);
                iconPath.lineTo(60f, 32.14f);
                iconPath.close();

                // Last subpath, starting at (85.29, 25.41); it has no close() of its own and is
                // finished by the one after the switch.
                iconPath.moveTo(85.29f, 25.41f);
                iconPath.lineTo(85.29f, 26.97f);
                iconPath.cubicTo(85.29f, 27.22f, 85.14f, 27.44f, 84.91f, 27.54f);
                iconPath.cubicTo(84.83f, 27.58f, 84.74f, 27.6f, 84.65f, 27.6f);
                iconPath.cubicTo(84.5f, 27.6f, 84.34f, 27.54f, 84.23f, 27.44f);
                iconPath.lineTo(80.73f, 24.26f);
                iconPath.cubicTo(80.6f, 24.14f, 80.52f, 23.98f, 80.52f, 23.8f);
                iconPath.cubicTo(80.52f, 23.62f, 80.6f, 23.45f, 80.73f, 23.33f);
                iconPath.lineTo(84.23f, 20.16f);
                iconPath.cubicTo(84.41f, 19.99f, 84.68f, 19.95f, 84.91f, 20.05f);
                iconPath.cubicTo(85.14f, 20.15f, 85.29f, 20.38f, 85.29f, 20.63f);
                iconPath.lineTo(85.29f, 22.17f);
                iconPath.cubicTo(87.04f, 22.54f, 89.46f, 23.38f, 91.58f, 25.31f);
                iconPath.cubicTo(93.87f, 27.4f, 94.91f, 30.19f, 95.39f, 32.21f);
                iconPath.lineTo(97.06f, 32.21f);
                iconPath.cubicTo(97.31f, 32.21f, 97.54f, 32.36f, 97.64f, 32.58f);
                iconPath.cubicTo(97.74f, 32.81f, 97.7f, 33.08f, 97.53f, 33.26f);
                iconPath.lineTo(94.34f, 36.74f);
                iconPath.cubicTo(94.21f, 36.87f, 94.04f, 36.95f, 93.87f, 36.95f);
                iconPath.cubicTo(93.69f, 36.95f, 93.52f, 36.87f, 93.4f, 36.74f);
                iconPath.lineTo(90.21f, 33.26f);
                iconPath.cubicTo(90.04f, 33.08f, 90f, 32.81f, 90.1f, 32.58f);
                iconPath.cubicTo(90.2f, 32.36f, 90.43f, 32.21f, 90.68f, 32.21f);
                iconPath.lineTo(92.11f, 32.21f);
                iconPath.cubicTo(91.68f, 30.73f, 90.89f, 28.96f, 89.44f, 27.63f);
                iconPath.cubicTo(88.08f, 26.4f, 86.54f, 25.75f, 85.29f, 25.41f);
                break;
            default:
                iconPath = null;
                break;
        }
        // Closes whichever contour the chosen case left open, such as the single outline of
        // ICON_SHIFT or the final subpaths of ICON_CAPSLOCK, ICON_GLOBE, ICON_EMOJI, ICON_ABC and
        // ICON_TRANSLATE.
        iconPath.close();

        // Clears the color, style and flags left by the previous draw before this one is
        // configured.
        paint.reset();
        // setFlags replaces the whole flag set, so anti-aliasing ends up as the only flag that is
        // on.
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // FILL paints the interiors of the subpaths and strokes no outline, so every visible line
        // of an icon comes from filled area.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(iconColor);

        // Draws in design units; the canvas transform set up above maps them into frame.
        canvas.drawPath(iconPath, paint);
        // Undoes the translate and scale, returning the canvas to the state saved at the start of
        // the call.
        canvas.restore();

    }

}

/*
 * Renders one of two fixed vector icons, filled with a tint colour and scaled from a 92 by 92
 * design space to the size given at construction. On each draw the shared Path field is emptied
 * and the normal View drawing runs. The widget type then picks a static builder, which appends the
 * icon's contours to that Path, scales it in place with a Matrix and fills it with an anti-aliased
 * paint on top of what super.draw produced. The builders change the Path they are handed, so the
 * reset at the start of draw keeps each frame from stacking on the previous one. The type, tint
 * and size that draw reads are set by the two programmatic constructors, and setTintColor can
 * change the tint later.
 */
package com.veldaro.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Size;
import android.view.View;

public class CustomBuddyBarView extends View {

    /**
     * Selects which icon draw renders; types other than adWeather and theme get no icon.
     */
    private CustomWidgetBuddyBarView.WidgetType widgetType;

    /**
     * ARGB colour used to fill every contour of the icon.
     */
    private int tintColor;

    private Bitmap image;

    /**
     * Target width and height in pixels; each is divided by 92 to get the scale factors applied to
     * the icon path.
     */
    private Size size;

    /**
     * Instantiates a new buddy bar view.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public CustomBuddyBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Instantiates a new buddy bar view.
     *
     * @param context      the context
     * @param attrs        the attrs
     * @param defStyleAttr the def style attr
     */
    public CustomBuddyBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    /**
     * Instantiates a new buddy bar view.
     * @param context      the context
     * @param attrs        the attrs
     * @param defStyleAttr the def style attr
     * @param defStyleRes  the def style res
     */
    public CustomBuddyBarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Builds the view in code with everything draw needs; setWillNotDraw(false) makes sure the
     * framework runs this view's drawing pass.
     */
    public CustomBuddyBarView(Context context, CustomWidgetBuddyBarView.WidgetType type, int tint, Bitmap image, Size size) {
        super(context);
        this.widgetType = type;
        this.tintColor = tint;
        this.image = image;
        this.size = size;
        setWillNotDraw(false);
    }

    /**
     * Same as the bitmap constructor but leaves image unset; draw reads only the type, tint and
     * size.
     */
    public CustomBuddyBarView(Context context, CustomWidgetBuddyBarView.WidgetType type, int tint, Size size) {
        super(context);
        this.widgetType = type;
        this.tintColor = tint;
        this.size = size;
        setWillNotDraw(false);
    }

    /**
     * The new colour is used on the next draw; this setter does not invalidate the view, so a
     * caller wanting an immediate repaint has to call invalidate() itself.
     */
    public void setTintColor(int tintColor) {
        this.tintColor = tintColor;
    }

    // Icon
    private Path icon = new Path();

    /**
     * Draws in three steps: empty the reused Path, let View.draw paint the view as usual, then
     * append and fill the selected icon on top. The order matters because the builder transforms
     * the Path in place, so without the reset a second frame would add fresh contours to
     * already-scaled ones.
     */
    @Override
    public void draw(Canvas canvas) {

        // ------------
        // 1. Icon initialization

        if (icon == null) {
            // Recreates the Path if the field is null so the builders always receive a usable
            // object.
            icon = new Path();
        } else {
            // reset() removes every contour left from the previous frame, including the scaling
            // baked into their points.
            icon.reset();
        }
        canvas.drawPath(icon, new Paint());

        // ------------
        // 2. Icon Bounding box

        // Calculate target's dimensions, proportions and center
        float targetWidth = size.getWidth();
        // Icon coordinates are authored in a 92 by 92 space, so dividing the target size by 92
        // gives the scale: a 46 by 69 pixel size yields widthScale 0.5 and heightScale 0.75, and
        // the point (38.79, 20.04) ends up at about (19.4, 15.03).
        float proportionalOriginalWidth = 92f;
        float widthScale = targetWidth / proportionalOriginalWidth;

        // Width and height are scaled independently, so a non-square size stretches the icon
        // rather than keeping its proportions.
        float targetHeight = size.getHeight();
        float proportionalOriginalHeight = 92f;
        float heightScale = targetHeight / proportionalOriginalHeight;

        // Runs the standard View drawing (background, onDraw, children, foreground) before the
        // icon, so the icon is painted over all of it.
        super.draw(canvas);
        // ------------
        // 3. Rendering logic

        switch (widgetType) {
            case adWeather:
                createAdWeather(canvas,icon, tintColor, widthScale, heightScale);
                break;
            case theme:
                createTheme(canvas, icon, tintColor, widthScale, heightScale);
                break;
            // Any other widget type leaves only what super.draw painted.
            default:
                break;
        }
    }

    /**
     * Appends seven closed contours in design-space coordinates to iconPath, then scales the whole
     * path and fills it with tintColor. The first is a small rounded vertical bar, the next three
     * are larger curved shapes nested inside each other, and the last three are small slanted
     * rounded bars.
     */
    private static void createAdWeather(Canvas canvas, Path iconPath, int tintColor, float widthScale, float heightScale) {
        Paint mPaint = new Paint();
        // weatherForwardGrp
        // Bezier 3 Drawing
        iconPath.moveTo(38.79f,20.04f);
        // The curves round off both ends of a vertical bar running from y 19.12 to 26.32 between x
        // 35.9 and 38.9.
        iconPath.cubicTo(38.9f,20.39f, 38.9f,20.72f, 38.9f,21.38f);
        iconPath.lineTo(38.9f,24.18f);
        iconPath.cubicTo(38.9f,24.71f, 38.9f,25.04f, 38.8f,25.34f);
        iconPath.cubicTo(38.59f,25.95f, 38.06f,26.32f, 37.48f,26.32f);
        iconPath.lineTo(37.33f,26.32f);
        iconPath.cubicTo(36.74f,26.32f, 36.21f,25.95f, 36.01f,25.4f);
        iconPath.cubicTo(35.91f,25.06f, 35.9f,24.75f, 35.9f,24.18f);
        iconPath.cubicTo(35.9f,24.14f, 35.9f,24.09f, 35.9f,24.05f);
        iconPath.lineTo(35.9f,24.18f);
        iconPath.cubicTo(35.9f,24.18f, 35.9f,24.07f, 35.9f,24.05f);
        iconPath.cubicTo(35.9f,20.71f, 35.9f,20.39f, 36.0f,20.09f);
        iconPath.cubicTo(36.21f,19.48f, 36.74f,19.12f, 37.33f,19.12f);
        iconPath.lineTo(37.48f,19.12f);
        iconPath.cubicTo(38.06f,19.12f, 38.59f,19.48f, 38.79f,20.04f);
        iconPath.close();
        // Each moveTo after a close() starts an independent contour, and the even-odd rule
        // combines it with the others.
        iconPath.moveTo(37.42f,32.93f);
        iconPath.cubicTo(32.05f,32.93f, 27.56f,36.72f, 26.5f,41.78f);
        iconPath.cubicTo(26.34f,42.520000000000003f, 26.26f,43.3f, 26.26f,44.09f);
        iconPath.cubicTo(26.26f,48.36f, 28.66f,52.07f, 32.18f,53.95f);
        iconPath.cubicTo(33.68f,52.769999999999996f, 35.54f,52.019999999999996f, 37.55f,51.88f);
        iconPath.lineTo(37.55f,51.69f);
        iconPath.cubicTo(37.55f,45.59f, 41.71f,40.46f, 47.35f,38.98f);
        iconPath.cubicTo(45.49f,35.39f, 41.74f,32.93f, 37.42f,32.93f);
        iconPath.close();
        // This contour spans x 31.39 to 73.45 and y 41.55 to 68.59; under the even-odd fill, area
        // covered by both it and the next contour is left unpainted.
        iconPath.moveTo(50.69f,41.55f);
        iconPath.cubicTo(45.09f,41.55f, 40.55f,46.09f, 40.55f,51.69f);
        iconPath.cubicTo(40.55f,52.2f, 40.59f,52.7f, 40.66f,53.19f);
        iconPath.cubicTo(40.73f,53.65f, 40.58f,54.11f, 40.26f,54.45f);
        iconPath.cubicTo(39.94f,54.78f, 39.48f,54.95f, 39.01f,54.9f);
        iconPath.cubicTo(38.76f,54.870000000000005f, 38.51f,54.86f, 38.25f,54.86f);
        iconPath.cubicTo(34.46f,54.86f, 31.39f,57.940000000000005f, 31.39f,61.730000000000004f);
        iconPath.cubicTo(31.39f,65.52f, 34.46f,68.59f, 38.25f,68.59f);
        iconPath.lineTo(64.13f,68.59f);
        iconPath.cubicTo(69.28f,68.59f, 73.45f,64.42f, 73.45f,59.27f);
        iconPath.cubicTo(73.45f,54.129999999999995f, 69.28f,49.949999999999996f, 64.13f,49.949999999999996f);
        iconPath.cubicTo(63.48f,49.949999999999996f, 62.84f,50.019999999999996f, 62.23f,50.15f);
        iconPath.cubicTo(61.45f,50.31f, 60.68f,49.83f, 60.48f,49.07f);
        iconPath.cubicTo(59.32f,44.739999999999995f, 55.37f,41.55f, 50.69f,41.55f);
        iconPath.close();
        // Outer contour spanning x 23.26 to 76.45 and y 29.93 to 71.59; the two preceding contours
        // lie inside it.
        iconPath.moveTo(50.46f,38.56f);
        iconPath.lineTo(50.69f,38.550000000000004f);
        iconPath.cubicTo(56.29f,38.550000000000004f, 61.07f,42.07f, 62.96f,47.01f);
        iconPath.cubicTo(63.35f,46.97f, 63.74f,46.95f, 64.13f,46.95f);
        iconPath.cubicTo(70.93f,46.95f, 76.45f,52.47f, 76.45f,59.27f);
        iconPath.cubicTo(76.45f,66.07f, 70.93f,71.59f, 64.13f,71.59f);
        iconPath.lineTo(38.25f,71.59f);
        iconPath.cubicTo(32.81f,71.59f, 28.39f,67.17f, 28.39f,61.730000000000004f);
        iconPath.cubicTo(28.39f,59.68f, 29.01f,57.78f, 30.08f,56.199999999999996f);
        iconPath.cubicTo(25.99f,53.72f, 23.26f,49.22f, 23.26f,44.09f);
        iconPath.cubicTo(23.26f,41.93f, 23.74f,39.89f, 24.61f,38.05f);
        iconPath.cubicTo(26.87f,33.25f, 31.76f,29.93f, 37.42f,29.93f);
        iconPath.cubicTo(43.28f,29.93f, 48.31f,33.48f, 50.46f,38.56f);
        iconPath.close();
        // End Bezier
        // weatherForwardLeftGrp
        // Bezier 5 Drawing
        iconPath.moveTo(18.19f,29.19f);
        // The remaining bars are each two straight sides joined by rounded caps; repeated lineTo
        // calls to the same point add zero-length segments that do not change the filled area.
        iconPath.lineTo(20.86f,30.74f);
        iconPath.cubicTo(21.33f,31.009999999999998f, 21.61f,31.169999999999998f, 21.82f,31.409999999999997f);
        iconPath.lineTo(21.87f,31.449999999999996f);
        iconPath.cubicTo(22.24f,31.9f, 22.3f,32.53f, 22.009999999999998f,33.04f);
        iconPath.cubicTo(21.97f,33.11f, 21.97f,33.11f, 21.97f,33.11f);
        iconPath.lineTo(21.97f,33.11f);
        iconPath.lineTo(21.97f,33.11f);
        iconPath.lineTo(21.93f,33.17f);
        iconPath.cubicTo(21.64f,33.68f, 21.06f,33.95f, 20.48f,33.849999999999994f);
        iconPath.cubicTo(20.11f,33.77f, 19.83f,33.6f, 19.26f,33.27f);
        iconPath.lineTo(16.84f,31.88f);
        iconPath.cubicTo(16.37f,31.61f, 16.09f,31.439999999999998f, 15.879999999999999f,31.209999999999997f);
        iconPath.lineTo(15.829999999999998f,31.169999999999998f);
        iconPath.cubicTo(15.459999999999999f,30.72f, 15.399999999999999f,30.08f, 15.7f,29.57f);
        iconPath.cubicTo(15.73f,29.51f, 15.73f,29.51f, 15.73f,29.51f);
        iconPath.lineTo(15.73f,29.51f);
        iconPath.lineTo(15.73f,29.51f);
        iconPath.lineTo(15.77f,29.439999999999998f);
        iconPath.cubicTo(16.06f,28.93f, 16.64f,28.66f, 17.22f,28.77f);
        iconPath.cubicTo(17.59f,28.85f, 17.87f,29.01f, 18.44f,29.34f);
        iconPath.lineTo(18.34f,29.28f);
        iconPath.lineTo(18.19f,29.19f);
        iconPath.close();
        // End Bezier
        // weatherForwardRightGrp
        // Bezier 6 Drawing
        iconPath.moveTo(53.79f,30.82f);
        iconPath.lineTo(56.46f,29.28f);
        iconPath.cubicTo(56.93f,29.009999999999998f, 57.21f,28.849999999999998f, 57.52f,28.779999999999998f);
        iconPath.lineTo(57.58f,28.769999999999996f);
        iconPath.cubicTo(58.16f,28.659999999999997f, 58.74f,28.929999999999996f, 59.03f,29.439999999999998f);
        iconPath.cubicTo(59.07f,29.51f, 59.07f,29.51f, 59.07f,29.51f);
        iconPath.lineTo(59.07f,29.51f);
        iconPath.lineTo(59.07f,29.51f);
        iconPath.lineTo(59.11f,29.569999999999997f);
        iconPath.cubicTo(59.4f,30.08f, 59.34f,30.72f, 58.97f,31.169999999999998f);
        iconPath.cubicTo(58.71f,31.44f, 58.43f,31.61f, 57.86f,31.939999999999998f);
        iconPath.lineTo(55.44f,33.339999999999996f);
        iconPath.cubicTo(54.97f,33.599999999999994f, 54.69f,33.769999999999996f, 54.379999999999995f,33.83f);
        iconPath.lineTo(54.32f,33.849999999999994f);
        iconPath.cubicTo(53.739999999999995f,33.949999999999996f, 53.16f,33.68f, 52.87f,33.169999999999995f);
        iconPath.cubicTo(52.83f,33.11f, 52.83f,33.11f, 52.83f,33.11f);
        iconPath.lineTo(52.83f,33.11f);
        iconPath.lineTo(52.83f,33.11f);
        iconPath.lineTo(52.8f,33.04f);
        iconPath.cubicTo(52.5f,32.53f, 52.56f,31.9f, 52.93f,31.449999999999996f);
        iconPath.cubicTo(53.19f,31.169999999999998f, 53.47f,31.009999999999998f, 54.04f,30.679999999999996f);
        iconPath.lineTo(53.94f,30.739999999999995f);
        iconPath.lineTo(53.79f,30.82f);
        iconPath.close();
        // End Bezier
        // weatherForwardMoonGrp
        // Bezier 7 Drawing
        iconPath.moveTo(16.69f,52.22f);
        iconPath.lineTo(19.359999999999996f,50.67999999999999f);
        iconPath.cubicTo(19.83f,50.41f, 20.11f,50.249999999999986f, 20.419999999999998f,50.179999999999986f);
        iconPath.lineTo(20.48f,50.16999999999999f);
        iconPath.cubicTo(21.06f,50.059999999999995f, 21.64f,50.329999999999984f, 21.93f,50.83999999999999f);
        iconPath.cubicTo(21.97f,50.91f, 21.97f,50.91f, 21.97f,50.91f);
        iconPath.lineTo(21.97f,50.91f);
        iconPath.lineTo(21.97f,50.91f);
        iconPath.lineTo(22.009999999999998f,50.97f);
        iconPath.cubicTo(22.299999999999997f,51.480000000000004f, 22.239999999999995f,52.12f, 21.87f,52.56999999999999f);
        iconPath.cubicTo(21.61f,52.839999999999996f, 21.33f,53.009999999999984f, 20.76f,53.33999999999999f);
        iconPath.lineTo(18.34f,54.739999999999995f);
        iconPath.cubicTo(17.87f,54.99999999999999f, 17.59f,55.169999999999995f, 17.28f,55.23f);
        iconPath.lineTo(17.22f,55.24999999999999f);
        iconPath.cubicTo(16.64f,55.34999999999999f, 16.06f,55.079999999999984f, 15.77f,54.56999999999999f);
        iconPath.cubicTo(15.729999999999999f,54.51f, 15.729999999999999f,54.51f, 15.729999999999999f,54.51f);
        iconPath.lineTo(15.729999999999999f,54.51f);
        iconPath.lineTo(15.729999999999999f,54.51f);
        iconPath.lineTo(15.7f,54.43999999999999f);
        iconPath.cubicTo(15.399999999999999f,53.929999999999986f, 15.459999999999999f,53.29999999999999f, 15.829999999999998f,52.84999999999999f);
        iconPath.cubicTo(16.09f,52.56999999999999f, 16.37f,52.41f, 16.94f,52.07999999999999f);
        iconPath.lineTo(16.84f,52.13999999999999f);
        iconPath.lineTo(16.69f,52.22f);
        iconPath.close();
        // End Bezier
        Matrix matrix = new Matrix();
        RectF finalRect = new RectF();
        iconPath.computeBounds(finalRect, true);
        // setScale scales about the origin, so each point's x and y are simply multiplied; the
        // icon's position inside the view scales with its size, and the 92-unit design square maps
        // onto the full target size.
        matrix.setScale(widthScale, heightScale);
        // transform() rewrites the points of the shared Path itself, which is why draw must reset
        // it before the next build.
        iconPath.transform(matrix);
        // Even-odd filling leaves regions covered by an even number of contours unpainted, which
        // the nested contours above rely on.
        iconPath.setFillType(Path.FillType.EVEN_ODD);
        mPaint.reset();
        // setFlags replaces the whole flag set, so anti-aliasing is the only flag left.
        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // Main Color
        mPaint.setStyle(Paint.Style.FILL);
        // The single tint colour fills every contour; no stroke is drawn.
        mPaint.setColor(tintColor);

        canvas.drawPath(iconPath,mPaint);
    }

    /**
     * Builds a second icon from two closed contours in the same 92-unit space and renders it as
     * createAdWeather does: scale in place, even-odd fill, anti-aliased tint.
     */
    private static void createTheme(Canvas canvas, Path iconPath, int tintColor, float widthScale, float heightScale) {
        Paint mPaint = new Paint();
        // divekitBullMatriks20Grp
        // Bezier 18 Drawing
        iconPath.moveTo(29.36f,54.33f);
        // First contour: one outline of straight runs and curves, starting from a horizontal bar
        // between y 49.06 and 54.33, sweeping through a large arc out to about x 65, and ending in
        // a vertical stem down to y 61.02.
        iconPath.cubicTo(29.29f,54.33f, 29.21f,54.33f, 29.14f,54.33f);
        iconPath.cubicTo(27.68f,54.27f, 26.55f,53.04f, 26.61f,51.58f);
        iconPath.cubicTo(26.67f,50.13f, 27.9f,49.0f, 29.36f,49.06f);
        iconPath.lineTo(34.52f,49.06f);
        iconPath.lineTo(34.52f,46.48f);
        iconPath.cubicTo(34.5f,45.03f, 35.67f,43.83f, 37.12f,43.81f);
        iconPath.lineTo(37.2f,43.81f);
        iconPath.cubicTo(38.65f,43.83f, 39.82f,45.03f, 39.8f,46.48f);
        iconPath.lineTo(39.8f,49.06f);
        iconPath.lineTo(49.35f,49.06f);
        iconPath.cubicTo(50.35f,49.06f, 53.49f,48.779999999999994f, 55.92f,47.45f);
        iconPath.cubicTo(58.35f,46.129999999999995f, 60.25f,44.25f, 60.11f,39.51f);
        iconPath.cubicTo(59.99f,35.34f, 58.58f,32.72f, 56.44f,30.93f);
        iconPath.cubicTo(54.31f,29.14f, 51.26f,28.18f, 47.72f,28.18f);
        iconPath.cubicTo(43.26f,28.18f, 41.77f,29.85f, 40.81f,31.569999999999997f);
        iconPath.cubicTo(39.86f,33.28f, 39.81f,34.989999999999995f, 39.81f,35.029999999999994f);
        iconPath.lineTo(39.81f,36.96f);
        iconPath.cubicTo(39.8f,38.41f, 38.62f,39.59f, 37.17f,39.59f);
        iconPath.cubicTo(35.71f,39.6f, 34.53f,38.41f, 34.53f,36.96f);
        iconPath.lineTo(34.53f,35.01f);
        iconPath.cubicTo(34.53f,35.01f, 34.51f,32.02f, 36.2f,29.0f);
        iconPath.cubicTo(37.89f,25.98f, 41.68f,22.91f, 47.72f,22.91f);
        iconPath.cubicTo(52.2f,22.91f, 56.53f,24.11f, 59.83f,26.89f);
        iconPath.cubicTo(63.14f,29.65f, 65.23f,33.98f, 65.38f,39.36f);
        iconPath.cubicTo(65.58f,45.83f, 62.12f,50.09f, 58.44f,52.09f);
        iconPath.cubicTo(54.8f,54.07f, 51.13f,54.32f, 49.42f,54.33f);
        iconPath.lineTo(39.8f,54.33f);
        iconPath.lineTo(39.8f,61.02f);
        iconPath.lineTo(34.52f,61.02f);
        iconPath.lineTo(34.52f,54.33f);
        iconPath.lineTo(29.36f,54.33f);
        iconPath.close();
        // End Bezier
        // divekitBullPlungerTopGrp
        // Bezier 19 Drawing
        iconPath.moveTo(37.16f,69.09f);
        // Second contour lies between y 64.6 and 69.09 with its flat edge at y 64.6; this opening
        // lineTo repeats the start point and adds nothing to the shape.
        iconPath.lineTo(37.16f,69.09f);
        iconPath.cubicTo(36.99f,69.09f, 36.9f,69.01f, 36.760000000000005f,68.9f);
        iconPath.cubicTo(36.27f,68.49f, 35.89f,67.91f, 35.61f,67.47f);
        iconPath.cubicTo(35.33f,67.03f, 35.17f,66.77f, 34.980000000000004f,66.39f);
        iconPath.cubicTo(34.93f,66.27f, 34.89f,66.19f, 34.84f,66.1f);
        iconPath.cubicTo(34.82f,66.04f, 34.78f,65.99f, 34.76f,65.92999999999999f);
        iconPath.cubicTo(34.76f,65.91f, 34.75f,65.91f, 34.75f,65.9f);
        iconPath.cubicTo(34.74f,65.88f, 34.730000000000004f,65.85f, 34.72f,65.83f);
        iconPath.cubicTo(34.68f,65.75f, 34.65f,65.66f, 34.61f,65.59f);
        iconPath.cubicTo(34.56f,65.47f, 34.54f,65.28f, 34.53f,65.1f);
        iconPath.lineTo(34.53f,65.06f);
        iconPath.cubicTo(34.53f,65.01f, 34.53f,64.97f, 34.53f,64.92f);
        iconPath.cubicTo(34.52f,64.89f, 34.52f,64.86f, 34.52f,64.83f);
        iconPath.lineTo(34.52f,64.59999999999999f);
        iconPath.lineTo(39.8f,64.59999999999999f);
        iconPath.lineTo(39.8f,64.83f);
        iconPath.cubicTo(39.8f,64.88f, 39.8f,64.93f, 39.79f,64.98f);
        iconPath.cubicTo(39.79f,65.0f, 39.79f,65.02f, 39.79f,65.04f);
        iconPath.cubicTo(39.78f,65.23f, 39.760000000000005f,65.45f, 39.7f,65.59f);
        iconPath.cubicTo(39.69f,65.63f, 39.67f,65.68f, 39.65f,65.72f);
        iconPath.cubicTo(39.62f,65.8f, 39.59f,65.88f, 39.550000000000004f,65.96f);
        iconPath.cubicTo(39.54f,65.97f, 39.53f,65.99f, 39.52f,66.0f);
        iconPath.cubicTo(39.47f,66.11f, 39.410000000000004f,66.23f, 39.34f,66.39f);
        iconPath.cubicTo(39.150000000000006f,66.77f, 39.0f,67.03f, 38.71f,67.47f);
        iconPath.cubicTo(38.42f,67.91f, 38.05f,68.49f, 37.550000000000004f,68.9f);
        iconPath.cubicTo(37.42f,69.01f, 37.33f,69.09f, 37.16f,69.09f);
        iconPath.close();
        // End Bezier
        Matrix matrix = new Matrix();
        RectF finalRect = new RectF();
        iconPath.computeBounds(finalRect, true);
        // Same origin-based scaling as in createAdWeather; a 184 by 184 size doubles every
        // coordinate, so the stem bottom at y 61.02 lands at 122.04.
        matrix.setScale(widthScale, heightScale);
        iconPath.transform(matrix);
        // The two contours are separated vertically, so here the fill rule does not change which
        // areas are painted.
        iconPath.setFillType(Path.FillType.EVEN_ODD);
        mPaint.reset();
        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // Main Color
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(tintColor);

        canvas.drawPath(iconPath,mPaint);
    }
}

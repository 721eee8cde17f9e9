// Stand-in for the HTML text view library's HtmlHttpImageGetter (org.sufficientlysecure.htmltextview, not served
// here): gives Html an empty drawable for each <img>, downloads the image over HTTP on a background thread, then puts
// it in the drawable and lays the text out again.
package org.sufficientlysecure.htmltextview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.Log;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HtmlHttpImageGetter implements Html.ImageGetter {

    private static final String TAG = "HtmlHttpImageGetter";
    private static final ExecutorService LOADER = Executors.newSingleThreadExecutor();

    private final TextView container;
    private final String baseUrl;
    private final boolean matchParentWidth;

    /**
     * @param baseUrl relative image sources are resolved against it; null takes sources as they are
     * @param matchParentWidth whether each image is scaled to the view's width
     */
    public HtmlHttpImageGetter(TextView container, String baseUrl, boolean matchParentWidth) {
        this.container = container;
        this.baseUrl = baseUrl;
        this.matchParentWidth = matchParentWidth;
    }

    @Override
    public Drawable getDrawable(final String source) {
        final UrlDrawable urlDrawable = new UrlDrawable();
        LOADER.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = baseUrl != null ? new URL(new URL(baseUrl), source) : new URL(source);
                    final Bitmap bitmap;
                    try (InputStream in = url.openStream()) {
                        bitmap = BitmapFactory.decodeStream(in);
                    }
                    if (bitmap == null) {
                        return;
                    }
                    container.post(new Runnable() {
                        @Override
                        public void run() {
                            show(urlDrawable, new BitmapDrawable(container.getResources(), bitmap));
                        }
                    });
                } catch (IOException e) {
                    Log.w(TAG, "Could not load image " + source, e);
                }
            }
        });
        return urlDrawable;
    }

    private void show(UrlDrawable urlDrawable, Drawable image) {
        int width = image.getIntrinsicWidth();
        int height = image.getIntrinsicHeight();
        int availableWidth = container.getWidth() - container.getPaddingLeft() - container.getPaddingRight();
        if (availableWidth > 0 && (matchParentWidth || width > availableWidth)) {
            height = Math.round(height * (availableWidth / (float) width));
            width = availableWidth;
        }
        image.setBounds(0, 0, width, height);
        urlDrawable.drawable = image;
        urlDrawable.setBounds(0, 0, width, height);
        // Setting the same text again makes the view measure the image spans anew.
        container.setText(container.getText());
    }

    /**
     * Stands in the text for an image until it has loaded.
     */
    private static class UrlDrawable extends Drawable {
        Drawable drawable;

        @Override
        public void draw(Canvas canvas) {
            if (drawable != null) {
                drawable.draw(canvas);
            }
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}

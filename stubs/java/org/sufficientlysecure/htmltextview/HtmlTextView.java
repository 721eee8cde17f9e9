// Stand-in for the HTML text view library's HtmlTextView (org.sufficientlysecure.htmltextview, not served here): a
// TextView that shows the HTML it is given, rendered by the platform's Html, with clickable links.
package org.sufficientlysecure.htmltextview;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

public class HtmlTextView extends TextView {

    public HtmlTextView(Context context) {
        super(context);
    }

    public HtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HtmlTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows the HTML, with its images from the image getter. Null HTML shows nothing.
     */
    public void setHtml(String html, Html.ImageGetter imageGetter) {
        // This form renders as FROM_HTML_MODE_LEGACY and exists on every API level the app supports.
        setText(Html.fromHtml(html == null ? "" : html, imageGetter, null));
        setMovementMethod(LinkMovementMethod.getInstance());
    }
}

/*
 * Full-size overlay that shows one emoji, coloured with the theme's pressed-key text and
 * background colours. The constructor finds the views and applies the theme, and setCurrentTheme
 * reapplies it when the theme changes. showPreview sets the emoji and wires its tap and the close
 * button to the listener, so taps do nothing until it has been called once.
 */
package com.veldaro.pastelkeyboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.veldaro.object.KeyboardThemeColor;

public class PreviewEmoji extends ConstraintLayout {

    Context context;

    View rootView;

    ViewGroup mainView;

    // Component
    private ConstraintLayout layoutEmojiPreview;
    private TextView emojiExampleText;
    private TextView emojiText;
    private TextView emojiSettingText;
    private ImageButton closePreviewImage;

    // Data
    KeyboardThemeColor currentTheme;

    // Listener
    previewEmojiListener previewEmojiListener;

    public PreviewEmoji(Context context, ViewGroup mainView, KeyboardThemeColor currentTheme, int width, int height, previewEmojiListener listener) {
        super(context);

        this.context = context;
        this.currentTheme = currentTheme;
        this.previewEmojiListener = listener;
        this.mainView = mainView;

        ViewGroup.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        this.setLayoutParams(layoutParam);

        // inflate with attachToRoot true returns this view, so rootView refers to this overlay.
        rootView = ((LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_preview_emoji, this, true);

        layoutEmojiPreview = (ConstraintLayout) rootView.findViewById(R.id.layout_preview_emoji_parent);

        emojiExampleText = (TextView) rootView.findViewById(R.id.text_emoji_preview_example);
        emojiText = (TextView) rootView.findViewById(R.id.text_emoji_preview_emoji);
        emojiSettingText = (TextView) rootView.findViewById(R.id.text_emoji_preview_setting);

        closePreviewImage = (ImageButton) rootView.findViewById(R.id.imagebtn_emoji_preview_close);

        // This must run after the lookups above, because setContentTheme dereferences every one of
        // those views.
        setContentTheme();
    }

    /**
     * Swapping the theme recolours the views at once; no new showPreview call is needed.
     */
    public void setCurrentTheme(KeyboardThemeColor currentTheme) {
        this.currentTheme = currentTheme;
        setContentTheme();
    }

    /**
     * Both colours come from the pressed-button drawables, so the overlay matches a pressed key.
     * The close button gets both the background and a colour filter, so its icon takes the text
     * colour.
     */
    private void setContentTheme() {
        int textColor = currentTheme.getButtonPressedTextColorDrawable().getColor();
        int bgColor = currentTheme.getButtonPressedBackgroundColorDrawable().getColor();

        layoutEmojiPreview.setBackgroundColor(bgColor);
        emojiExampleText.setTextColor(textColor);
        emojiText.setTextColor(textColor);
        emojiSettingText.setTextColor(textColor);
        closePreviewImage.setBackgroundColor(bgColor);
        closePreviewImage.setColorFilter(textColor);
    }

    /**
     * Each call replaces both click listeners. The emoji is captured in the handler, so a tap
     * reports the emoji shown by the most recent call.
     */
    public void showPreview(String emoji) {

        emojiText.setText(emoji);

        emojiText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                previewEmojiListener.onEmojiPressed(emoji);
            }
        });

        closePreviewImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                previewEmojiListener.onCloseEmojiPreview();
            }
        });
    }

    /**
     * Listener
     * */
    public interface previewEmojiListener {
        /**
         * Called with the emoji that was displayed when it is tapped.
         */
        void onEmojiPressed(String emoji);
        /**
         * Called when the close button is tapped. Hiding the overlay is left to the implementer.
         */
        void onCloseEmojiPreview();
    }
}

/*
 * Draws the popup preview for a pressed keyboard key. The constructor only stores the key,
 * colours, font, orientation, language, background type and bitmap, and onDraw reads them all.
 * onDraw first paints a background shape chosen by the key's position: top row, left edge, right
 * edge or middle. It uses image-based drawing when the background type is "bg" and colour-based
 * drawing otherwise. It then draws the key label, cased by shift except for "TH", at a position
 * chosen by the key's primary code. The static helper loads the pressed-key bitmap from a
 * downloaded theme pack for callers to pass in.
 */
package com.veldaro.pastelkeyboard;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.inputmethodservice.Keyboard;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.veldaro.helper.Helper;
import com.veldaro.manager.AppPreferences;
import com.veldaro.object.KeyboardThemeColor;
import com.veldaro.stylekit.StyleKitPreviewButton;

import java.io.File;

public class PreviewKey extends FrameLayout {

    private TextView mTextviewPreview;
    private Context mContext;

    private Keyboard.Key mPreviewKey;
    private int mTextColor;
    private int mEdgeFlag;
    private int mBackgroundColor;
    private boolean mTopRow;

    private int mTextSize;
    private int mOrientation;
    private Typeface mFontFace;

    private String mLanguage;
    private String mBackgroundType;
    private Bitmap mBackgroundImage;
    private boolean mIsShift;

    public Bitmap getBackgroundImage() {
        return mBackgroundImage;
    }

    public PreviewKey(Context context, Keyboard.Key previewKey, int textSize, int backgroundColor, int textColor, boolean isTopRow, int edgeFlag, Typeface fontFace,int orientation,String language,String backgroundType,Bitmap backgroundImage, boolean isShift) {
        super(context);

        mPreviewKey = previewKey;
        mTextColor = textColor;
        mEdgeFlag = edgeFlag;
        mTopRow = isTopRow;
        mBackgroundColor = backgroundColor;

        mContext = context;
        mTextSize = textSize;
        mFontFace = fontFace;
        mOrientation = orientation;
        mLanguage = language;
        mBackgroundType = backgroundType;
        mBackgroundImage = backgroundImage;
        mIsShift = isShift;
    }

    @Override
    public void onDraw(Canvas canvas) {

        // The rect comes from the view's bounds in its parent; the label math below uses only its
        // width and height.
        RectF rect = new RectF(this.getLeft(), this.getTop(), this.getRight(), this.getBottom());

        // A null background type takes the same colour-based drawing as any value other than "bg".
        if(mBackgroundType != null) {
            if (mBackgroundType.equals("bg")) {
                // The top-row check runs before the edge checks, so a top-row key on the left or
                // right edge still gets the top shape. The image variants receive this view
                // instead of a colour.
                if (mTopRow) {
                    StyleKitPreviewButton.drawTopSideImage(canvas, rect, StyleKitPreviewButton.ResizingBehavior.AspectFit, this);
                } else if (mEdgeFlag == Keyboard.EDGE_LEFT) {
                    StyleKitPreviewButton.drawLeftSideImage(canvas, rect, StyleKitPreviewButton.ResizingBehavior.AspectFit, this);
                } else if (mEdgeFlag == Keyboard.EDGE_RIGHT) {
                    StyleKitPreviewButton.drawRightSideImage(canvas, rect, StyleKitPreviewButton.ResizingBehavior.AspectFit, this);
                } else {
                    StyleKitPreviewButton.drawMiddleSideImage(canvas, rect, StyleKitPreviewButton.ResizingBehavior.AspectFit, this);
                }
            } else {
                if (mTopRow) {
                    StyleKitPreviewButton.drawTopSide(canvas, rect, StyleKitPreviewButton.ResizingBehavior.AspectFit, mBackgroundColor, mOrientation);
                } else if (mEdgeFlag == Keyboard.EDGE_LEFT) {
                    StyleKitPreviewButton.drawLeftSide(canvas, rect, StyleKitPreviewButton.ResizingBehavior.AspectFit, mBackgroundColor, mOrientation);
                } else if (mEdgeFlag == Keyboard.EDGE_RIGHT) {
                    StyleKitPreviewButton.drawRightSide(canvas, rect, StyleKitPreviewButton.ResizingBehavior.AspectFit, mBackgroundColor, mOrientation);
                } else {
                    StyleKitPreviewButton.drawMiddleSide(canvas, rect, StyleKitPreviewButton.ResizingBehavior.AspectFit, mBackgroundColor, mOrientation);
                }
            }
        } else {
            if (mTopRow) {
                StyleKitPreviewButton.drawTopSide(canvas, rect, StyleKitPreviewButton.ResizingBehavior.AspectFit, mBackgroundColor, mOrientation);
            } else if (mEdgeFlag == Keyboard.EDGE_LEFT) {
                StyleKitPreviewButton.drawLeftSide(canvas, rect, StyleKitPreviewButton.ResizingBehavior.AspectFit, mBackgroundColor, mOrientation);
            } else if (mEdgeFlag == Keyboard.EDGE_RIGHT) {
                StyleKitPreviewButton.drawRightSide(canvas, rect, StyleKitPreviewButton.ResizingBehavior.AspectFit, mBackgroundColor, mOrientation);
            } else {
                StyleKitPreviewButton.drawMiddleSide(canvas, rect, StyleKitPreviewButton.ResizingBehavior.AspectFit, mBackgroundColor, mOrientation);
            }
        }

        // draw with main label

        String label = mPreviewKey.label.toString();

        // Thai labels are drawn as given; for any other language the label is upper-cased when
        // shifted and lower-cased otherwise.
        if(!isTHKeyboard()) {
            if(mIsShift) {
                label = label.toUpperCase();
            } else {
                label = label.toLowerCase();
            }
        }

        AppPreferences.defaultPreferences();

        Paint textPaint = new Paint();
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(mTextSize);
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(mFontFace);
        textPaint.setColor(mTextColor);

        Rect textBoundRect = new Rect();
        // The label's measured bounds in this paint give the width and height used for the offsets
        // below.
        textPaint.getTextBounds(label, 0, label.length(), textBoundRect);


        // With CENTER alignment, xPos is where the text's horizontal centre lands, so half the
        // width centres the label.
        float xPos = rect.width() / 2;
        float yPos;

        // label position depends on the key code
        switch (mPreviewKey.codes[0]) {
            // The special cases use a fixed fraction of the height for the baseline. They shift
            // the centre right by half the text width, so the text starts at the middle. For width
            // 100 and text width 31: 50 + 31/2, integer division giving 15, so x = 65 and the text
            // spans roughly 50 to 81.
            case -1079:
                yPos = 0.6f*rect.height();
                xPos = rect.width()/2 + textBoundRect.width()/2;
                break;
            case -1048:
                yPos = 0.2f*rect.height();
                xPos = rect.width()/2 + textBoundRect.width()/2;
                break;
            case 39:
                yPos = 0.4f*rect.height();
                xPos = rect.width()/2 + textBoundRect.width()/2;
                break;
            case -1071:
                yPos = 0.6f*rect.height();
                xPos = rect.width()/2 + textBoundRect.width()/2;
                break;
            case -1070:
                yPos = 0.5f*rect.height();
                xPos = rect.width()/2 + textBoundRect.width()/2;
                break;
            case -1060:
            case -1059:
                yPos = 0.6f*rect.height();
                xPos = rect.width()/2 + textBoundRect.width()/2;
                break;
            case -1039:
            case -1038:
                yPos = 0.5f*rect.height();
                xPos = rect.width()/2 + textBoundRect.width()/2;
                break;
            case -1028:
                yPos = 0.6f*rect.height();
                // This code centres the text at 55% of the width instead of offsetting by the text
                // width; 100 wide gives x = 55.
                xPos = rect.width() * 0.55f;
                break;
            case -1027:
                yPos = 0.6f*rect.height();
                xPos = rect.width()/2 + textBoundRect.width()/2;
                break;
            case -1016:
            case -1015:
                yPos = 0.5f*rect.height();
                xPos = rect.width()/2 + textBoundRect.width()/2;
                break;
            case -1004:
                yPos = 0.6f*rect.height();
                xPos = rect.width()/2 + textBoundRect.width()/2;
                break;
            case -1003:
                yPos = 0.2f*rect.height();
                // Here the full text width is added, so the text starts right of the middle; width
                // 100 and text 30 give x = 80, spanning 65 to 95.
                xPos = rect.width()/2 + textBoundRect.width();
                break;
            default:
                // The default baseline is 30% of the height plus half the text height. Height 200
                // and text height 40 give 60 + 20 = 80.
                yPos = 0.3f * rect.height() + textBoundRect.height() / 2;
        }


        canvas.drawText(label, xPos, yPos, textPaint);
    }

    /**
     * Returns true only for the exact string "TH". The language must be non-null, since equals is
     * called on it.
     */
    public Boolean isTHKeyboard() {
        if(mLanguage.equals("TH")) {
            return true;
        }

        return false;
    }

    /**
     * True when the key's primary code is one of the five punctuation characters listed.
     */
    public Boolean isBottomRowNumberKey() {
        if(mPreviewKey.codes[0] == '.'
                || mPreviewKey.codes[0] == ','
                || mPreviewKey.codes[0] == '!'
                || mPreviewKey.codes[0] == '?'
                || mPreviewKey.codes[0] == '\'') {
            return true;
        }

        return false;
    }

    public Boolean isLandScape() {
        // Compares the orientation passed at construction, not the device's current orientation.
        if(mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            return true;
        }

        return false;
    }

    public static Bitmap getPreviewKeyBitMapImage(Context context, KeyboardThemeColor theme) {

        String packFolderName = Helper.getPackFolderName(theme.getPackInappId());

        String filesDir = "downloaded_themepacks" + File.separator + packFolderName;
        if(new File(context.getFilesDir(), filesDir).exists()) {
            if(theme.getButtonPressedBackgroundType() != null && theme.getButtonPressedBackgroundType().equals("bg")) {
                String imagePath = filesDir + File.separator + theme.getThemeId() + "_ABCPressed@2x.png";

                return BitmapFactory.decodeFile(context.getFilesDir() + File.separator + imagePath);
            }
        }

        return null;
    }
}

/*
 * Builds one ViewPager page per lottery result held in a list of maps, each page showing a title
 * and four labelled results in fixed slots. The constructor picks one text color and one
 * background color from the keyboard theme, and every page uses that same pair: labels in
 * textColor, numbers and the card in bgColor, and number boxes tinted with textColor. Pages are
 * created and added in instantiateItem, matched by identity in isViewFromObject and removed in
 * destroyItem. Tapping a card joins the page's fields into one multi-line string and hands it to
 * the public listener.
 */
package com.veldaro.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.veldaro.object.KeyboardThemeColor;
import com.veldaro.pastelkeyboard.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LottoAppPagerAdapter extends PagerAdapter {
    private Context mContext;
    /**
     * Raw list whose elements are cast to HashMap in setData; each map needs non-null values for
     * titlelotery, lototitle0 to lototitle3 and lottovar0 to lottovar3, since every one is read
     * with toString().
     */
    ArrayList lottoList;
    KeyboardThemeColor keyboardThemeColor;
    /**
     * Resolved once in the constructor and used for labels and for the tint of the number boxes.
     */
    int textColor;
    /**
     * Also resolved once; used for the number texts and the card background, so card and boxes
     * show the two colors swapped.
     */
    int bgColor;
    private String A_SKV_B = "sukhumvitsetmedium.ttf";
    private String A_SKV_SET = "sukhumvitsetbold.ttf";


    /**
     * The colors are computed only here, so pages keep the pair chosen at construction even if the
     * theme object changes later.
     */
    public LottoAppPagerAdapter(Context mContext, ArrayList list, KeyboardThemeColor keyboardTheme) {
        this.mContext = mContext;
        lottoList = list;
        keyboardThemeColor = keyboardTheme;

        // When the theme has neither a selected nor a deselected buddy bar icon background, the
        // pressed-button colors are used crosswise: pressed background becomes the text color and
        // pressed text color becomes the page background. If either one is set, the selected icon
        // color is the text color and the background comes from
        // getSelectedIconBackgroundColorWithTheme.
        if (keyboardTheme.getBuddyBarSelectedIconBackgroundColor() == null && keyboardThemeColor.getBuddyBarDeselectedIconBackgroundColor() == null) {
            textColor = keyboardThemeColor.getButtonPressedBackgroundColorDrawable().getColor();
            bgColor = keyboardThemeColor.getButtonPressedTextColorDrawable().getColor();
        } else {
            textColor = keyboardThemeColor.getBuddyBarSelectedIconColorDrawable().getColor();
            bgColor = LottoAppPagerAdapter.getSelectedIconBackgroundColorWithTheme(mContext, keyboardThemeColor);
        }
    }


    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Inflating with attachToRoot false and then calling addView keeps the page out of the
        // container until its data and colors are set; the returned view is the key that
        // isViewFromObject compares.
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View layout = inflater.inflate(R.layout.layout_lotto_item, container, false);
        setData(layout, position);

        container.addView(layout);
        return layout;
    }

    /**
     * Fills one page from lottoList.get(position); position stays in range as long as getCount
     * reports the list size.
     */
    private void setData(final View itemView, final int position) {
        final TextView textViewTitle = itemView.findViewById(R.id.txtTitle);
        final TextView textViewTitleJackpot = itemView.findViewById(R.id.txtTitleJackpot);
        final TextView textViewTitleJackpotNumber = itemView.findViewById(R.id.numberOfJackpot);
        final TextView textViewTitleTwoDigits = itemView.findViewById(R.id.theLastTwoDigits);
        final TextView textViewTitleTwoDigitsNumber = itemView.findViewById(R.id.numberOfTwoDigits);
        final TextView textViewTitleLastThreeDigits = itemView.findViewById(R.id.theLastThreeDigits);
        final TextView textViewTitleLastThreeDigitsFirst = itemView.findViewById(R.id.numberOfThreeDigitsFirst);
        final TextView textViewTitleLastThreeDigitsSecond = itemView.findViewById(R.id.numberOfThreeDigitsSecond);
        final TextView textViewTitleFrontThreeDigits = itemView.findViewById(R.id.theFrontThreeDigits);
        final TextView textViewTitleFrontThreeDigitsFirst = itemView.findViewById(R.id.numberOfFrontThreeDigitsFirst);
        final TextView textViewTitleFrontThreeDigitsSecond = itemView.findViewById(R.id.numberOfFrontThreeDigitsSecond);

        final ConstraintLayout conJackpot = itemView.findViewById(R.id.conJackpot);
        final ConstraintLayout conTwoDigits = itemView.findViewById(R.id.conNumberTwoDigits);
        final ConstraintLayout conLastThreeDigitsFirst = itemView.findViewById(R.id.conLastThreeDigitsFirst);
        final ConstraintLayout conLastThreeDigitsSecond = itemView.findViewById(R.id.conLastThreeDigitsSecond);
        final ConstraintLayout conFrontThreeDigitsFirst = itemView.findViewById(R.id.conFrontThreeDigitsFirst);
        final ConstraintLayout conFrontThreeDigitsSecond = itemView.findViewById(R.id.conFrontThreeDigitsSecond);
        final CardView cardView = itemView.findViewById(R.id.card_view);


        final Map lottoItem = (HashMap) lottoList.get(position);

        final String titlelotery = lottoItem.get("titlelotery").toString();
        final String lototitle0 = lottoItem.get("lototitle0").toString();
        final String lottovar0 = lottoItem.get("lottovar0").toString();
        final String lototitle1 = lottoItem.get("lototitle1").toString();
        final String lottovar1 = lottoItem.get("lottovar1").toString();
        final String lototitle2 = lottoItem.get("lototitle2").toString();
        final String lottovar2 = lottoItem.get("lottovar2").toString();
        final String lototitle3 = lottoItem.get("lototitle3").toString();
        final String lottovar3 = lottoItem.get("lottovar3").toString();



        textViewTitle.setText(titlelotery);
        textViewTitleJackpot.setText(lototitle0);
        textViewTitleTwoDigits.setText(lototitle1);
        textViewTitleLastThreeDigits.setText(lototitle2);
        textViewTitleFrontThreeDigits.setText(lototitle3);

        textViewTitleJackpotNumber.setText(lottovar0);
        textViewTitleTwoDigitsNumber.setText(lottovar1);
        // lottovar2 and lottovar3 must be at least 7 characters long: characters 0 to 2 go to the
        // first box and 4 to 6 to the second, skipping index 3. For "123-456" the boxes show "123"
        // and "456"; a shorter value throws StringIndexOutOfBoundsException.
        textViewTitleLastThreeDigitsFirst.setText(lottovar2.substring(0,3));
        textViewTitleLastThreeDigitsSecond.setText(lottovar2.substring(4, 7));
        textViewTitleFrontThreeDigitsFirst.setText(lottovar3.substring(0,3));
        textViewTitleFrontThreeDigitsSecond.setText(lottovar3.substring(4, 7));

        // The font file named by A_SKV_SET is loaded from assets on every page creation and
        // applied to all eleven text views.
        Typeface typefaceMediumTxt = Typeface.createFromAsset(mContext.getAssets(), A_SKV_SET);
        textViewTitle.setTypeface(typefaceMediumTxt);

        textViewTitleJackpot.setTypeface(typefaceMediumTxt);
        textViewTitleTwoDigits.setTypeface(typefaceMediumTxt);
        textViewTitleLastThreeDigits.setTypeface(typefaceMediumTxt);
        textViewTitleFrontThreeDigits.setTypeface(typefaceMediumTxt);
        textViewTitleJackpotNumber.setTypeface(typefaceMediumTxt);
        textViewTitleTwoDigitsNumber.setTypeface(typefaceMediumTxt);
        textViewTitleLastThreeDigitsFirst.setTypeface(typefaceMediumTxt);
        textViewTitleLastThreeDigitsSecond.setTypeface(typefaceMediumTxt);
        textViewTitleFrontThreeDigitsFirst.setTypeface(typefaceMediumTxt);
        textViewTitleFrontThreeDigitsSecond.setTypeface(typefaceMediumTxt);


        // Labels use textColor while numbers use bgColor, so each number appears in bgColor on its
        // textColor-tinted box.
        textViewTitle.setTextColor(textColor);


        textViewTitleJackpot.setTextColor(textColor);
        textViewTitleJackpotNumber.setTextColor(bgColor);
        textViewTitleTwoDigits.setTextColor(textColor);
        textViewTitleTwoDigitsNumber.setTextColor(bgColor);
        textViewTitleLastThreeDigits.setTextColor(textColor);
        textViewTitleLastThreeDigitsFirst.setTextColor(bgColor);
        textViewTitleLastThreeDigitsSecond.setTextColor(bgColor);
        textViewTitleFrontThreeDigits.setTextColor(textColor);
        textViewTitleFrontThreeDigitsFirst.setTextColor(bgColor);
        textViewTitleFrontThreeDigitsSecond.setTextColor(bgColor);
        cardView.setCardBackgroundColor(bgColor);


        conJackpot.setBackgroundColor(textColor);
        conTwoDigits.setBackgroundColor(textColor);
        conLastThreeDigitsFirst.setBackgroundColor(textColor);
        conLastThreeDigitsSecond.setBackgroundColor(textColor);
        conFrontThreeDigitsFirst.setBackgroundColor(textColor);
        conFrontThreeDigitsSecond.setBackgroundColor(textColor);

        conJackpot.setBackgroundResource(R.drawable.round_corner_lotto);
        conTwoDigits.setBackgroundResource(R.drawable.round_corner_lotto);
        conLastThreeDigitsFirst.setBackgroundResource(R.drawable.round_corner_lotto);
        conLastThreeDigitsSecond.setBackgroundResource(R.drawable.round_corner_lotto);
        conFrontThreeDigitsFirst.setBackgroundResource(R.drawable.round_corner_lotto);
        conFrontThreeDigitsSecond.setBackgroundResource(R.drawable.round_corner_lotto);

        // getBackground() returns the rounded drawable set just above, so tinting it is what gives
        // each box the textColor fill.
        conJackpot.getBackground().setTint(textColor);
        conTwoDigits.getBackground().setTint(textColor);
        conLastThreeDigitsFirst.getBackground().setTint(textColor);
        conLastThreeDigitsSecond.getBackground().setTint(textColor);
        conFrontThreeDigitsFirst.getBackground().setTint(textColor);
        conFrontThreeDigitsSecond.getBackground().setTint(textColor);


        // The click text has five lines: the title, then one "label value" line per result, with
        // split values written as their two 3-character parts separated by a space.
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read the item at click time so the shared text reflects the current map contents
                String textLotto = lottoItem.get("titlelotery").toString() + "\n" +
                        lottoItem.get("lototitle0").toString() + " " + lottoItem.get("lottovar0").toString() + "\n" +
                        lottoItem.get("lototitle1").toString() + " " + lottoItem.get("lottovar1").toString() + "\n" +
                        lottoItem.get("lototitle2").toString() + " " + lottoItem.get("lottovar2").toString().substring(0,3) + " " + lottoItem.get("lottovar2").toString().substring(4, 7) + "\n" +
                        lottoItem.get("lototitle3").toString() + " " + lottoItem.get("lottovar3").toString().substring(0,3) + " " + lottoItem.get("lottovar3").toString().substring(4, 7) + "\n";
                // listener is read at tap time, so it may be assigned after pages exist, but it
                // must be non-null when a card is tapped.
                listener.lottoSelectedPeriodListener(textLotto);


                // The same text is also logged under the tag "lottoAll".
                Log.d("lottoAll", textLotto);
            }
        });

    }

    /**
     * Requires the container to be the ViewPager itself, as the cast shows, and removes the view
     * that instantiateItem returned.
     */
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public int getCount() {
        // A null list yields zero pages instead of failing.
        if (lottoList != null) {
            return lottoList.size();
        } else {
            return 0;
        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // Identity comparison works because instantiateItem returns the page view itself as its
        // key.
        return view == (View) o;
    }

    // Custom listener
    public interface LottoAppListener {
        /**
         * Receives the full text built for the tapped page.
         */
        void lottoSelectedPeriodListener(String lottoAll);
    }

    /**
     * Not set by the constructor; callers assign it directly before cards can be tapped.
     */
    public LottoAppListener listener;

    /**
     * Static so callers can use it without an adapter. A selected-icon background type equal to
     * "bg" (case-sensitive) returns the theme default color; a null type or any other value
     * returns the selected-icon background color.
     */
    public static int getSelectedIconBackgroundColorWithTheme(Context context, KeyboardThemeColor keyboardTheme) {
        if ((keyboardTheme.getBuddyBarSelectedIconBackgroundType() != null) && (keyboardTheme.getBuddyBarSelectedIconBackgroundType().equals("bg"))) {
            return keyboardTheme.getDefaultColorDrawable().getColor();
        } else {
            return keyboardTheme.getBuddyBarSelectedIconBackgroundColorDrawable().getColor();
        }
    }
}

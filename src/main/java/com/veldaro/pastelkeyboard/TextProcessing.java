/*
 * Builds a keyboard panel that shows a vertical list of text-processing results for a
 * TextProcessingItem. The list adapter is rebuilt in three cases: from the item given to the
 * constructor, whenever ObservingService delivers a new item under the observerSetTextProcessing
 * key, and when setTextProcessing is called. The observer is registered in the constructor and
 * again on each attach to a window, and is removed on detach.
 */
package com.veldaro.pastelkeyboard;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldaro.adapter.TextProcessingDataAdapter;
import com.veldaro.helper.Helper;
import com.veldaro.object.KeyboardThemeColor;
import com.veldaro.services.ObservingService;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class TextProcessing extends ConstraintLayout implements View.OnClickListener{

    Context mContext;
    private KeyboardApp.KeyboardAppListener listener;
    TextProcessingItem mTextProcessingItem;
    KeyboardThemeColor keyboardTheme;
    public static final boolean STATUS_TEXTPROCESSING_PAGE = false;

    private static List<String> CATEGORY_LIST;
    private RecyclerView mRecyclerView;
    private RecyclerView contactAppRecyclerView;
    private Observer observer;

    private int buttonBackgroundColor, buttonIconColor, buttonCommandBackgroundColor, buttonCommandIconColor;

    public TextProcessing(Context context, int mInputViewHeight, final KeyboardThemeColor keyboardTheme, final TextProcessingItem textProcessingItem ,final KeyboardApp.KeyboardAppListener listener) {
        super(context);

        this.mContext = context;
        this.listener = listener;
        this.keyboardTheme = keyboardTheme;
        this.mTextProcessingItem = textProcessingItem;
        // The height comes from the caller so the panel fills the input view area.
        this.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mInputViewHeight));

        View mTextProcessingAppView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_text_processing, this, true);
        Helper.setBackgroundWithTheme(mContext,keyboardTheme,mTextProcessingAppView);

        mRecyclerView = mTextProcessingAppView.findViewById(R.id.recycler_view_text_processing);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));

        // With an RGB shift background the command colors come from the theme's shift colors;
        // otherwise the default text color and default color are used, swapped against the regular
        // colors below.
        if (keyboardTheme.isButtonShiftRgbBackground()){
            buttonCommandBackgroundColor = keyboardTheme.getButtonShiftBackgroundColorDrawable().getColor();
            buttonCommandIconColor = keyboardTheme.getButtonShiftIconColorDrawable().getColor();
        }else {
            buttonCommandBackgroundColor = keyboardTheme.getDefaultTextColorDrawable().getColor();
            buttonCommandIconColor = keyboardTheme.getDefaultColorDrawable().getColor();

        }

        // Without a default color, the theme's button background and button text colors are used.
        if (keyboardTheme.getDefaultColor() == null){
            buttonBackgroundColor = keyboardTheme.getButtonBackgroundColorDrawable().getColor();
            buttonIconColor = keyboardTheme.getButtonTextColorDrawable().getColor();
        }else {
            buttonBackgroundColor = keyboardTheme.getDefaultColorDrawable().getColor();
            buttonIconColor = keyboardTheme.getDefaultTextColorDrawable().getColor();
        }


        // The payload must be a TextProcessingItem, or the cast throws ClassCastException. A
        // delivered item replaces mTextProcessingItem.
        observer = new Observer() {
            @Override
            public void update(Observable observable, Object o) {
                mTextProcessingItem = (TextProcessingItem) o;
                // Each delivery replaces the whole adapter with a new one built for the new item,
                // passing 7.
                TextProcessingDataAdapter mDataAdapter = new TextProcessingDataAdapter(mContext, keyboardTheme, 7, mTextProcessingItem);
                mRecyclerView.setAdapter(mDataAdapter);
            }
        };
        // Each panel's observer stays registered while the panel is in a window.
        ObservingService.defaultService().addObserver("observerSetTextProcessing", observer);

        // The first adapter is built from the constructor's item, with the same 7 as the observer
        // path.
        TextProcessingDataAdapter mDataAdapter = new TextProcessingDataAdapter(mContext, keyboardTheme, 7, mTextProcessingItem);
        mRecyclerView.setAdapter(mDataAdapter);

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers the same observer object under the same key the constructor used.
        ObservingService.defaultService().addObserver("observerSetTextProcessing", observer);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing it with the same object and key stops deliveries to a panel that is no longer
        // in a window.
        ObservingService.defaultService().removeObserver("observerSetTextProcessing", observer);
        super.onDetachedFromWindow();
    }

    /**
     * Rebuilds from the latest item delivered to the observer, or the one given at construction,
     * and passes 3 instead of 7.
     */
    public void setTextProcessing() {
        Log.d("","");

        TextProcessingDataAdapter mDataAdapter = new TextProcessingDataAdapter(mContext, keyboardTheme, 3, mTextProcessingItem);
        mRecyclerView.setAdapter(mDataAdapter);
    }

    @Override
    public void onClick(View v) {

    }


}

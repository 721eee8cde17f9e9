/*
 * A keyboard-height panel that lists suggestion strings in a vertical staggered grid, with 3
 * columns in portrait and 4 in landscape; tapping a cell passes that string to the
 * KeyboardAppListener. The constructor does all the setup: it inflates the layout into this view,
 * applies the theme background, works out button colors from the theme, and wires the grid, its
 * adapter and a touch listener. The adapter and the click handler share the same suggestion list,
 * so a tapped position maps directly to its string.
 */
package com.veldaro.pastelkeyboard;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.veldaro.adapter.MoreSuggestionDataAdapter;
import com.veldaro.component.ItemOffsetDecoration;
import com.veldaro.helper.Helper;
import com.veldaro.helper.Utils;
import com.veldaro.listener.RecyclerItemClickListener;
import com.veldaro.object.KeyboardThemeColor;
import com.veldaro.object.TextArtRecentlyUsedItem;

import java.util.ArrayList;
import java.util.List;

public class MoreSuggestionApp extends ConstraintLayout implements View.OnClickListener {

	private static List<String> CATEGORY_LIST;
	private ImageButton buttonGoToApp;
	private ConstraintLayout layoutBar;
	private ConstraintLayout layoutNoQuickText;
	private ImageButton mButtonQuickText;
	private int mCurrentSelectedCategory;
	private ConstraintLayout mLayoutBar;
	private HorizontalScrollView mScrollViewCategoryList;
	private ArrayList<String> mTextArtList;
	private ArrayList<TextArtRecentlyUsedItem> mTextArtRecentlyUsedList;

	private int buttonBackgroundColor;
	private int buttonIconColor;
	private int buttonCommandBackgroundColor;
	private int buttonCommandIconColor;

	/**
	 * Column count used when the device is not in landscape.
	 */
	public static final int MORE_SUGGESTION_PORTRAIT_SPAN_SIZE = 3;
	public static final int MORE_SUGGESTION_LANDSCAPE_SPAN_SIZE = 4;

	private Context mContext;

	private RecyclerView mRecyclerView;
	private StaggeredGridLayoutManager mLayoutManager;
	private ArrayList<String> dataSuggestion;

	private KeyboardApp.KeyboardAppListener mListener;

	//Spacebar control
	private ConstraintLayout buttonSpace;
	private ImageView imageSpace;
	private ConstraintLayout buttonBackSpace;
	private ImageView imageBackSpace;
	private ConstraintLayout buttonEnter;
	private ImageView imageEnter;
	private MoreSuggestionDataAdapter mDataAdapter;
	private View divider2;
	private View divider3;
	private KeyboardThemeColor mKeyboardTheme;
	private ConstraintLayout mLayoutNoRecentlyUse;
	/**
	 * The suggestion list is kept by reference and handed to the adapter, and clicks index into
	 * this same list, so positions line up only while the list keeps its order.
	 */
	public MoreSuggestionApp(final Context context, int keyboardHeight, KeyboardThemeColor keyboardTheme, ArrayList<String> dataSuggestion, final KeyboardApp.KeyboardAppListener listener) {
		super(context);

		this.mContext = context;
		this.mKeyboardTheme = keyboardTheme;

		this.mListener = listener;

		this.dataSuggestion = dataSuggestion;

		// Fills the parent's width and takes exactly keyboardHeight pixels of height.
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, keyboardHeight));
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot true the returned view is this panel itself, so the theme background
		// and the findViewById lookups below apply to this view.
		View view = inflater.inflate(R.layout.layout_more_suggestion_app, this, true);
		Helper.setBackgroundWithTheme(mContext, keyboardTheme,view);

		mRecyclerView =view.findViewById(R.id.recycler_view_textart);

		imageBackSpace = view.findViewById(R.id.image_backspace);
		imageEnter = view.findViewById(R.id.image_enter);
		imageSpace = view.findViewById(R.id.image_space);

		buttonBackSpace = view.findViewById(R.id.button_backspace);
		buttonEnter = view.findViewById(R.id.button_enter);
		buttonSpace = view.findViewById(R.id.button_space);
		divider2 = view.findViewById(R.id.divider2);
		divider3 = view.findViewById(R.id.divider3);
		mLayoutNoRecentlyUse = view.findViewById(R.id.layout_no_recent);

		// With the RGB shift flag the command colors come from the shift button colors; otherwise
		// they are the default colors swapped, with the background taken from the default text
		// color and the icon from the default color.
		if(keyboardTheme.isButtonShiftRgbBackground()){
			buttonCommandBackgroundColor = keyboardTheme.getButtonShiftBackgroundColorDrawable().getColor();
			buttonCommandIconColor = keyboardTheme.getButtonShiftIconColorDrawable().getColor();
		}else{
			buttonCommandBackgroundColor = keyboardTheme.getDefaultTextColorDrawable().getColor();
			buttonCommandIconColor = keyboardTheme.getDefaultColorDrawable().getColor();
		}

		// Without a default color the regular button colors come from the theme's button
		// drawables; with one they use the default color as background and the default text color
		// as icon.
		if(keyboardTheme.getDefaultColor()==null){
			buttonBackgroundColor = keyboardTheme.getButtonBackgroundColorDrawable().getColor();
			buttonIconColor = keyboardTheme.getButtonTextColorDrawable().getColor();
		}else{
			buttonBackgroundColor = keyboardTheme.getDefaultColorDrawable().getColor();
			buttonIconColor = keyboardTheme.getDefaultTextColorDrawable().getColor();
		}

		// Orientation is read only once, at construction, so the column count does not follow a
		// rotation while this view exists.
		int orientation = context.getResources().getConfiguration().orientation;

		int spanCount = MORE_SUGGESTION_PORTRAIT_SPAN_SIZE;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			spanCount = MORE_SUGGESTION_LANDSCAPE_SPAN_SIZE;
		}

		mLayoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
		mRecyclerView.setLayoutManager(mLayoutManager);

		mRecyclerView.addItemDecoration(new ItemOffsetDecoration(context, R.dimen.item_more_suggestion_column_left,
				R.dimen.item_more_suggestion_column_top,R.dimen.item_more_suggestion_column_right, R.dimen.item_more_suggestion_column_bottom));

		int orientationSuggestion = Utils.dpToPixel(getContext(), 0);
		mRecyclerView.setHasFixedSize(true);
		mRecyclerView.setPadding(0, orientationSuggestion, 0, orientationSuggestion);
		mDataAdapter = new MoreSuggestionDataAdapter(mContext, mKeyboardTheme, dataSuggestion, dataSuggestion.size());
		mRecyclerView.setAdapter(mDataAdapter);
		// The click listener reports the adapter position, which is used to look up the string;
		// long presses are ignored.
		mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context, mRecyclerView ,new RecyclerItemClickListener.OnItemClickListener() {
			@Override
			public void onItemClick(RecyclerView view, View childView, int position) {
				mListener.keyboardAppSelectedMoreSuggestionText(MoreSuggestionApp.this.dataSuggestion.get(position));
			}

			@Override
			public void onLongItemClick(View view, int position) {}
		}));
	}

	@Override
	public void onClick(View v){
	}


	public interface MoreSuggestionAppListener{
		void moreSuggestionSelectText(final String text);
	}
}

package com.veldaro.pastelkeyboard;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.view.textservice.SpellCheckerSession;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.Toast;
import com.veldaro.customview.BuddyBarItem;
import com.veldaro.customview.EmojiKeyboard;
import com.veldaro.customview.FeatureButtonItem;
import com.veldaro.customview.SuggestionBarView;
import com.veldaro.helper.Helper;
import com.veldaro.helper.Utils;
import com.veldaro.manager.AppPreferences;
import com.veldaro.object.EmojiItem;
import com.veldaro.object.KeyboardTheme;
import com.veldaro.object.KeyboardThemeColor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Input method service that also handles callbacks from the key view, emoji keyboard, buddy bar,
 * mini apps, suggestion bar, clipboard, emoji preview and Giphy views.
 */
public class MainKeyboard extends InputMethodService
        implements
        KeyboardView.OnKeyboardActionListener,
		SpellCheckerSession.SpellCheckerSessionListener,
        LayoutKeyboardView.KeyboardListener,
        EmojiKeyboard.EmojiKeyboardListener,
        BuddyBarItem.BuddyBarItemListener,
MiniAppManager.MiniAppListener,
        SuggestionBarView.SuggestionBarListener,
		    ClipboardManager.OnPrimaryClipChangedListener, PreviewEmoji.previewEmojiListener, Giphy.GiphyListener, GiphySearchBar.GiphySearchbarListener, FeatureButtonItem.FeatureButtonItemListener{

	private FrameLayout mViewBar;
	private FrameLayout cursorViewBar;
    private boolean mEnableBar;
	private boolean mIsTablet;

    private StringBuilder mComposing = new StringBuilder();

    private String currentSelectedKeyboardLanguage;
    private LayoutKeyboardView mInputView;
    private EmojiKeyboard mEmojiKeyboard;
    private MiniAppManager mMiniAppManager;
	private KeyboardThemeColor mCurrentActiveTheme;
	private Boolean isDuplicationOn;

    private FrameLayout mViewKeyboardParent;
	
    AudioManager audioManager;
	SoundPool mSoundPool;
	boolean mClickSoundEnabled;
	float mClickSoundVolume;
    boolean clickSoundSameAsAlert;
	HashMap clickSound;
	private ArrayList<HashMap> soundId;

	private int currentNote;
	
	private SuggestionBarView mSuggestBarView;
	private String selectedText;
	private Typeface mCustomFont, mDefaultFont;
	private HorizontalScrollView mScrollViewSelection;

    @Override public void pasteText() {
        String mStr = Utils.getLastedStringFromClipboard(this);
        isDuplicationOn = false;

        InputConnection connection = getCurrentInputConnection();
        ExtractedText text = connection.getExtractedText(new ExtractedTextRequest(), 0);
        int start = text.selectionStart;
        int end = text.selectionEnd;
        connection.commitText(mStr, end);

        if (mScrollViewSelection.getVisibility() == View.VISIBLE) {
            switchSelectionBar(false);
        }
    }

    @Override public void selectAllText() {
        isDuplicationOn = false;

        InputConnection connection = getCurrentInputConnection();

        connection.performContextMenuAction(android.R.id.selectAll);
        CharSequence selectedTextCS = connection.getSelectedText(0);
        // The selection runs from 0 to the length of all the text, which covers the whole field.
        connection.setSelection(0, selectedTextCS.length());
    }

    @Override public void duplicateText() {
        isDuplicationOn = true;
        InputConnection connection = getCurrentInputConnection();
        ExtractedText text = connection.getExtractedText(new ExtractedTextRequest(), 0);
        int start = text.selectionStart;
        int end = text.selectionEnd;
        int len = selectedText.length();
        connection.commitText(selectedText + selectedText, end);
        // If selectedText matches the selection, e.g. "abc" at 4..7, the field now holds "abcabc"
        // at 4..10. Selecting 7..10 then marks the second copy.
        connection.setSelection(end, end + len);
    }

    @Override public void shareText() {
        isDuplicationOn = false;
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, selectedText);
        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(sendIntent,selectedText).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override public void gotoSettingsBuddybar() {
        isDuplicationOn = false;
        switchSelectionBar(false);
        miniAppOpenMiniApp(7010);
    }

    @Override public void goToQuickText() {
        isDuplicationOn = false;
        // Empty or single-space selections are not saved as quick text, but the quick text app
        // still opens.
        if (selectedText != null && !selectedText.equals("") && !selectedText.equals(" ")) {
            new QuickTextApp.InsertQuickTextAsync(getApplicationContext()).execute(QuickTextApp.prepareQuickAddItem(selectedText));
        }
        switchSelectionBar(false);
        miniAppOpenMiniApp(7001);
    }

    @Override public void goToTranslateBuddybar() {
        isDuplicationOn = false;
        switchSelectionBar(false);

        buddyBarItemClicked(String.valueOf(4017), false);
    }

    @Override public void gotoSuggestBuddybar() {
        isDuplicationOn = false;
        switchSelectionBar(false);
        buddyBarItemClicked(String.valueOf(4022), false);
    }

    @Override public void copyAllText() {
        InputConnection connection = getCurrentInputConnection();
        connection.performContextMenuAction(android.R.id.selectAll);
        CharSequence selectedTextCS = connection.getSelectedText(0);
        // Committing the selected text over itself leaves the content the same but replaces the
        // select-all highlight before copying.
        connection.commitText(selectedTextCS.toString(), selectedTextCS.length());
        Utils.copyTextToClipboard(this, selectedTextCS.toString());
        Toast.makeText(this,"Copied.",Toast.LENGTH_SHORT).show();
        if (mSuggestBarView != null){
            mViewBar.removeView(mSuggestBarView);
        }
    }

    @Override public void deleteAllText() {
        InputConnection connection = getCurrentInputConnection();
        connection.performContextMenuAction(android.R.id.selectAll);
        CharSequence selectedTextCS = connection.getSelectedText(0);
        // Select everything and then commit an empty string, so the whole field is replaced with
        // nothing.
        connection.setSelection(0, selectedTextCS.length());
        connection.commitText("", 0);
        switchSelectionBar(false);

        if (mSuggestBarView != null) {
            mViewBar.removeView(mSuggestBarView);
        }
    }


    @Override
	public void showKeyPreview(LayoutKey key) {
		// Remove any earlier preview first, so only one view with id 556644 exists for
		// hideKeyPreview to find.
		hideKeyPreview(key);
		AppPreferences pref = AppPreferences.defaultPreferences();
		if (pref.getBoolean("SettingCharacterPreview", true) && !mIsTablet) {
			String language;
			int offset;
			
			int textSize = 0;
			Typeface myfont = null;
			// Thai in text mode uses the custom Thai font at size 18, or 25 when bold; every other
			// case uses the theme's button text size.
			if ((currentSelectedKeyboardLanguage.equals("th_th") && ((LayoutKeyboard) mInputView.getKeyboard()).getKeyboardMode().equals(
					"text"))) {
				textSize = 18;
				if (!pref.getBoolean("TextBold", false)) {
					myfont = mCustomFont;
				} else {
					myfont = Helper.mapFontBold(this, mCurrentActiveTheme.getButtonTHFont());
					textSize = 25;
				}
				
				language = "TH";
				offset = 0;
			} else {
				textSize = mCurrentActiveTheme.getButtonTextSize();
				mDefaultFont = Helper.mapFont(this, "SukhumvitSet-Medium");
				if (!pref.getBoolean("TextBold", false)) {
					myfont = mDefaultFont;
				} else {
					myfont = Helper.mapFontBold(this, mCurrentActiveTheme.getButtonFont());
				}
				
				language = "EN";
				// The EN offset lowers the preview by 5dp relative to the key; the Thai preview
				// sits flush.
				offset = Utils.dpToPixel(getApplicationContext(), 5);
			}

			float height = Utils.dpToPixel(getApplicationContext(), 56);
			float width = Utils.dpToPixel(getApplicationContext(), 89);
			float adjust = Utils.dpToPixel(getApplicationContext(), 60);
			float inflate = (float) 0.87;
			int orientation = getResources().getConfiguration().orientation;
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				height = Utils.dpToPixel(getApplicationContext(), 56);
				width = Utils.dpToPixel(getApplicationContext(), 55);
				adjust = Utils.dpToPixel(getApplicationContext(), 44);
				inflate = (float) 0.57;
			}
			// The preview is wider than the key by the inflate factor: a 100px key gives 187px in
			// portrait (0.87) and 157px in landscape (0.57).
			int previewKeyWidth = (int) (key.width + key.width * inflate);
			// Height follows a fixed width/height ratio: 89/56 × 187 ≈ 297px in portrait, and
			// 55/56 × 157 ≈ 154px in landscape.
			int previewKeyHeight = (int) (width / height * previewKeyWidth);

			// The theme text size is doubled, then treated as dp and converted to pixels.
			int previewTextSize = (int) (textSize * 2);
			previewTextSize = Utils.dpToPixel(getApplicationContext(), previewTextSize);

			boolean keyVAlign = false;

			// Keys in the top row get a shorter preview
			if (key.getParent().rowEdgeFlags == Keyboard.EDGE_TOP) {
				// With adjust in place of width, a portrait 187px preview is 60/56 × 187 ≈ 200px
				// tall instead of 297px.
				previewKeyHeight = (int) (adjust / height * previewKeyWidth);
				keyVAlign = true;
			}
			Bitmap selPreviewBitMap = PreviewKey.getPreviewKeyBitMapImage(getApplicationContext(), mCurrentActiveTheme);
			PreviewKey previewKey = new PreviewKey(MainKeyboard.this, key, previewTextSize, mCurrentActiveTheme.getButtonPressedBackgroundColorDrawable()
					.getColor(), mCurrentActiveTheme.getButtonPressedTextColorDrawable().getColor(), keyVAlign, key.edgeFlags, myfont,
					orientation, language, mCurrentActiveTheme.getButtonPressedBackgroundType(), selPreviewBitMap, mInputView.isShifted());
			previewKey.setId(556644);
			previewKey.setBackgroundColor(0);
			        
            int barStyle = 0;
            if (mEnableBar) {
                // The preview's parent also holds the bar above the keys, so the bar height is
                // added to the key's y.
                barStyle = (int)getResources().getDimension(R.dimen.bar_height);
            }
			FrameLayout.LayoutParams mLayout = new FrameLayout.LayoutParams(previewKeyWidth, previewKeyHeight);
			// Left-edge keys align the preview's left edge with the key, right-edge keys align the
			// right edges, and other keys are centred. For example, a 100px key with a 187px
			// preview gives x − (93 − 50) = x − 43.
			if (key.edgeFlags == Keyboard.EDGE_LEFT || key.edgeFlags == Keyboard.EDGE_LEFT + Keyboard.EDGE_TOP){
				mLayout.leftMargin = key.x - 1;
			}else if (key.edgeFlags == Keyboard.EDGE_RIGHT || key.edgeFlags == Keyboard.EDGE_RIGHT + Keyboard.EDGE_TOP){
				mLayout.leftMargin = key.x - (previewKeyWidth - key.width);
			}else{
				mLayout.leftMargin = key.x - (previewKeyWidth / 2 - key.width / 2);
			}
			
			// The preview's bottom lands at key.y + key.height − offset + bar. The top is clamped
			// at 0 so a tall preview never gets a negative margin.
			mLayout.topMargin =  Math.max(0, key.y
					- (previewKeyHeight - (key.height - offset))+ barStyle);
			
			mViewKeyboardParent.addView(previewKey, mLayout);
		}
	}

	@Override
	public void hideKeyPreview(Keyboard.Key key) {
		 mViewKeyboardParent.removeView(mViewKeyboardParent.findViewById(556644));
	}

	@Override
	public void playClickSound(Keyboard.Key key) {
		float volume = 1.0f;

		// Nothing plays until sounds are loaded and click sound is enabled.
		if (soundId.isEmpty() || !mClickSoundEnabled) {
			return;
		}
		
		String soundType = (String) clickSound.get("soundType");
		switch (soundType) {
		case "song":
			// "song" plays its notes in order, one per key press. The note name is matched against
			// the loaded sound maps.
			List<String> mNoteList = (List<String>) clickSound.get("songFileName");
			String currentNoteName = mNoteList.get(currentNote);
			int mSoundID = -1;
            for(int mIndex = 0; mIndex < soundId.size(); mIndex++){
                if (soundId.get(mIndex).containsValue(currentNoteName)){
                    mSoundID = mIndex;
                    break;
                }
            }
			if ((mSoundID != -1)) {

				// When the click sound follows alerts it plays at full volume; otherwise it uses
				// the configured click volume.
				if (clickSoundSameAsAlert) {
                    if (mSoundPool != null) {
                        mSoundPool.play((Integer) soundId.get(mSoundID).get("id"), volume, volume, 1, 0, 1.0f);
                    }
                } else {
					audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
					audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
					audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    if (mSoundPool != null) {
                        mSoundPool.play((Integer) soundId.get(mSoundID).get("id"), mClickSoundVolume, mClickSoundVolume, 1, 0, 1.0f);
                    }
                }
				// The note index wraps: with three notes it goes 0, 1, 2, 0. It does not advance
				// when the note has no loaded sound.
				if (currentNote < (mNoteList.size() - 1)) {
					currentNote = currentNote + 1;
				} else {
					currentNote = 0;
				}
			}
			break;
		case "soundPack":
			if (clickSoundSameAsAlert) {
                // A sound pack always plays the first loaded sound.
                if (mSoundPool != null && soundId != null && soundId.size() > 0 && soundId.get(0) != null) {
                    mSoundPool.play((Integer) soundId.get(0).get("id"), volume, volume, 1, 0, 1.0f);
                }
            } else {
				audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
				audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                if (mSoundPool != null) {
                    mSoundPool.play((Integer) soundId.get(0).get("id"), mClickSoundVolume, mClickSoundVolume, 1, 0, 1.0f);
                }
            }
			break;
		default:
			break;
		}
	}
	
	/**
	 * Cursor Control Listener
	 */
	@Override
	public void showSpaceBarMoveCursor(Keyboard.Key prevKey) {
		// While the space bar drags the cursor, the cursor bar takes the top bar's place.
		mViewBar.setVisibility(View.GONE);
		cursorViewBar.setVisibility(View.VISIBLE);
		Log.d("MainKeyboard", "Move Cursor");
	}

	@Override
	public void hideSpaceBarMoveCursor() {
		cursorViewBar.setVisibility(View.GONE);
		mViewBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void spaceBarChangeLanguage(int swipeDirection) {
		Log.d("MainKeyboard", "Change Language.");
		swipeChangeLanguage(swipeDirection);
	}

	@Override
	public void getSwipeLanguageLabel(int swipeDirection) {
		Log.d("MainKeyboard", "Change Language.");
		getNextLanguageLabel(swipeDirection);
	}

	@Override
	public void spaceBarMoveCursor(int moveDirection) {
		// Commit pending composing text first, so moving the cursor does not carry the composing
		// region along.
		if (mComposing.length() > 0) {
			commitTyped(getCurrentInputConnection());
		}
		
		if (moveDirection < 0) {
			moveCursorLeft();
		} else if (moveDirection > 0) {
			moveCursorRight();
		}
	}

    private void moveCursorLeft() {
        // Committing empty text with newCursorPosition −1 places the cursor one character before
        // the current position.
        commitText("", -1);
    }

    private void moveCursorRight() {
        // With a positive value the position is relative to the end of the inserted text minus
        // one, so 2 moves the cursor one character right.
        commitText("", 2);
    }

    @Override
	public void keyboardBubbleSelectedLanguage(String language) {
		// Picking the language that is already active does nothing.
		if (!language.equals(currentSelectedKeyboardLanguage)) {
			switchToLanguage(language);
		}
	}

	@Override
	public void keyboardBubbleSelectedTheme(KeyboardTheme theme) {
		handleChangeTheme(theme);
	}

	@Override
	public void keyboardBubbleShowSubscriptionExpiredInfo() {
		mMiniAppManager.activateKeyboardApp(7011, null);
	}

	@Override
	public void keyboardBubbleShareClicked(KeyboardTheme theme) {
		String mOriginal = getString(R.string.share_text);
		String googlePlayUrl = getString(R.string.google_play_store_url);
		// The share text template holds #THEME# and #URL# placeholders, which are replaced here
		// before insertion.
		mOriginal = mOriginal.replace("#THEME#", theme.getThemeName());
		mOriginal = mOriginal.replace("#URL#", googlePlayUrl);
		commitText(mOriginal, 1);
	}

	@Override
	public void emojiItemClicked(EmojiItem emoji) {
		commitText(emoji.text, 1);
	}

	@Override
	public void emojiDeleteText() {
		// A down and up pair of DEL events makes the editor perform a single backspace.
		getCurrentInputConnection().sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		getCurrentInputConnection().sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
	}

	@Override
	public void emojiClosed() {
		// A null reference marks the emoji keyboard as closed.
		mEmojiKeyboard = null;
	}

}

/*
 * Searches the store's pack catalogue off the UI thread for packs whose name, keywords or user
 * display name contain a keyword, ignoring case. The result is stored in a static field of
 * StoreUniversalSearchFragment and handed to the listener on the UI thread.
 */
package com.veldaro.manager;

import android.content.Context;
import android.os.AsyncTask;

import com.veldaro.fragment.StoreUniversalSearchFragment;
import com.veldaro.object.KeyboardPack;
import com.veldaro.object.KeyboardPacks;

import java.util.ArrayList;

public class SearchPackTask extends AsyncTask<String, Integer, KeyboardPacks> {

    Context mContext;
    SearchPackTaskListener mCallback;

    String mKeyword;

    public SearchPackTask(Context context, SearchPackTaskListener callback) {
        this.mContext = context;
        this.mCallback = callback;
    }


    // callback for a finished search
    public interface SearchPackTaskListener {
        void onSearchComplete(KeyboardPacks keyboardPacks);
    }

    @Override
    protected KeyboardPacks doInBackground(String... params) {
        KeyboardPacks allStorePacks = StoreManager.getInstance(mContext).getAllStorePacks();
        KeyboardPacks keyboardPacks = new KeyboardPacks();
        mKeyword = "";
        // A null or empty keyword gives an empty result rather than the whole catalogue; for the
        // keyword Cat, a pack named Cute Cats matches because both sides are lowercased.
        if(params[0] != null) {
            mKeyword = params[0].toLowerCase();
        }

        if(!mKeyword.equals("")) {
            for (KeyboardPack keyboardPack : allStorePacks.getPacks()) {
                if (keyboardPack.getPackName().toLowerCase().contains(mKeyword)
                        || containInKeywords(keyboardPack.getKeywords(), mKeyword)
                        || keyboardPack.getUserDisplayName().toLowerCase().contains(mKeyword)) {
                    // The matching catalogue object itself gets the thumbnail URL and the search
                    // type before it is added to the result.
                    keyboardPack.setTopChartThemeThumbnailUrl(StoreManager.getInstance(mContext).getThemeThumbnailUrl(keyboardPack.getPackId()));
                    keyboardPack.setTypeForSearch("digitalProduct");
                    keyboardPacks.addPack(keyboardPack);
                }
            }
        }

        StoreUniversalSearchFragment.searchKeyboardPackData = keyboardPacks;

        return keyboardPacks;
    }

    /**
     * True when any keyword contains the lowercase term; an empty list gives false, and the loop
     * keeps scanning after a match.
     */
    private boolean containInKeywords(ArrayList<String> keywords, String mKeyword) {
        boolean result = false;
        for (String value : keywords) {
            if(value.toLowerCase().contains(mKeyword)) {
                result = true;
            }
        }
        return result;
    }


    @Override
    protected void onPostExecute(KeyboardPacks keyboardPacks) {
        super.onPostExecute(keyboardPacks);
        // Runs on the UI thread; the callback passed to the constructor must be non-null.
        mCallback.onSearchComplete(keyboardPacks);
    }
}

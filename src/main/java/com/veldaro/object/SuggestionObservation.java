/*
 * Looks up emoji words whose tag starts with a typed query and returns them through an RxJava
 * Observable. getEmojiSuggestObservable wraps getEmoItem in fromCallable, so the database query
 * runs only on subscription, on whatever thread the subscriber picks. The keyboard is held through
 * a weak reference and is used to reach the application context for the database.
 */
package com.veldaro.object;

import com.veldaro.manager.AppPreferences;
import com.veldaro.pastelkeyboard.MainKeyboard;
import com.veldaro.room.AppDatabase;
import com.veldaro.room.emoji.EmoItem;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

public class SuggestionObservation {

    WeakReference<MainKeyboard> context;
    Disposable disposable;

    public SuggestionObservation(MainKeyboard context) {
        this.context = new WeakReference<MainKeyboard>(context);
    }

    private HashMap getEmoItem(String query, int getFeature, int limitItem) {
        AppDatabase emoDatabase;
        // The stored language en_us picks one emoji database, and any other value picks the other
        // one.
        if (AppPreferences.defaultPreferences().getString("SettingUserSelectedLanguage").equals("en_us")) {
            emoDatabase = AppDatabase.getEmoEnDatabase(context.get().getApplicationContext());
        } else {
            emoDatabase = AppDatabase.getEmoThDatabase(context.get().getApplicationContext());
        }

        // escape LIKE wildcards with '!'
        boolean isBackslash = false;
        // Existing ! characters are doubled before ! is put in front of _ and %, so the added
        // escapes are not doubled: a_b! becomes a!_b!! and, after the trailing %, a!_b!!%.
        if (query.contains("_") || query.contains("%")) {
            query = query.replace("!", "!!");
        }
        if (query.contains( "_")) {
            query = query.replace("_", "!_");
            isBackslash = true;
        }

        if (query.contains( "%")) {
            query = query.replace("%", "!%");
            isBackslash = true;
        }

        // The trailing % makes the lookup a prefix match on the tag.
        query += "%";

        List<String> words = new ArrayList<>(0);
        List<EmoItem> items;
        // A limit of 0 is replaced by 30.
        if (limitItem == 0){
            limitItem = 30;
        }
        if (isBackslash){
            items = emoDatabase.emoTagDao().getEmojiItemByTagWithEscape(query,limitItem);
        } else {
            items = emoDatabase.emoTagDao().getEmojiItemByTag(query,limitItem);
        }

        for (EmoItem item : items) {
            words.add(item.getWord());
        }

        // The map pairs the caller's feature code under Feature with a copy of the matched words
        // under Word.
        HashMap hashMap = new HashMap();
        hashMap.put("Feature", getFeature);
        hashMap.put("Word", new ArrayList<>(words));

        return hashMap;
    }

    public Observable<List<HashMap>> getEmojiSuggestObservable(final String query, final int getFeature, final int limitItem) {
        return Observable.fromCallable(new Callable<List<HashMap>>() {
            @Override
            public List<HashMap> call() throws Exception {
                List<HashMap> emoItemList = new ArrayList<>();
                emoItemList.add(getEmoItem(query, getFeature, limitItem));
                return emoItemList;
            }
        });
    }
}

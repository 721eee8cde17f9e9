package com.veldaro.pastelkeyboard;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.database.Cursor;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.KeyboardView;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.textservice.SpellCheckerSession;
import com.veldaro.customview.BuddyBarItem;
import com.veldaro.customview.EmojiKeyboard;
import com.veldaro.customview.FeatureButtonItem;
import com.veldaro.customview.SuggestionBarView;
import com.veldaro.helper.Utils;
import com.veldaro.object.SuggestionObservation;
import com.veldaro.room.AppDatabase;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

public class MainKeyboard extends InputMethodService
        implements KeyboardView.OnKeyboardActionListener, SpellCheckerSession.SpellCheckerSessionListener, LayoutKeyboardView.KeyboardListener,
        EmojiKeyboard.EmojiKeyboardListener, BuddyBarItem.BuddyBarItemListener, MiniAppManager.MiniAppListener, SuggestionBarView.SuggestionBarListener,
        ClipboardManager.OnPrimaryClipChangedListener, PreviewEmoji.previewEmojiListener, Giphy.GiphyListener,
        GiphySearchBar.GiphySearchbarListener, FeatureButtonItem.FeatureButtonItemListener {

    private boolean autoSuggestion;
    private boolean suggestDomain;
    private boolean mIsAutoCorrectEnabled;
    private boolean emojiSuggestion;
    private boolean suggestContactEnabled;
    private boolean mEnableBar;
    private boolean upperCaseSuggestion;

    private boolean lockAutoSuggestion;

    private ArrayList<HashMap> usableLanguageList;
    private List<HashMap> autoCorrectHashMap;

    private StringBuilder mComposing = new StringBuilder();
    List<String> suggestList;

    private CompositeDisposable compositeDisposable;
    private SuggestionObservation suggestionObservation;

    private SpellCheckerSession mSpellChecker;
    private ArrayList<HashMap> suggestionsHashMapList;
    private ArrayList<HashMap> preSuggestionsHashMap;
    private AutoCorrectAsyncTask mAutoCorrectAsyncTask;

    private Observable mergeObservable;
    private boolean mGiphyOn;

    private void updateCandidates() {
        try{
            Log.d("test1","test1");
            // Clearing disposes the subscriptions from the previous call, so results for an older
            // composing text are not delivered.
            if (compositeDisposable == null)
                compositeDisposable = new CompositeDisposable();
            else
                compositeDisposable.clear();

            if (suggestionsHashMapList != null)
                suggestionsHashMapList.clear();
            else
                suggestionsHashMapList = new ArrayList<HashMap>();

            if (preSuggestionsHashMap != null)
                preSuggestionsHashMap.clear();
            else
                preSuggestionsHashMap = new ArrayList<HashMap>();

            // One empty map per feature, 0 to 5. Observers fill the slots by index and
            // setListSuggestLength reads them by position, so all six must exist before any source
            // reports.
            preSuggestionsHashMap.add(0, new HashMap<>());
            preSuggestionsHashMap.add(1, new HashMap<>());
            preSuggestionsHashMap.add(2, new HashMap<>());
            preSuggestionsHashMap.add(3, new HashMap<>());
            preSuggestionsHashMap.add(4, new HashMap<>());
            preSuggestionsHashMap.add(5, new HashMap<>());

            // On the Thai keyboard, composing text of 10 or more characters goes to
            // commitSomeTextInComposingText before suggestions are built. For example, 14
            // characters gives (0, 4).
            if (isThaiKeyboard() && mComposing.length() >= 10) {
                commitSomeTextInComposingText(0, mComposing.length() - 10);
                lockAutoSuggestion = false;
            }

            // With domain suggestion on, only the domain source runs. Quick text, auto-correct,
            // emoji and contact sources are skipped.
            if(mEnableBar && mComposing.length() > 0 && suggestDomain) {
                //domain suggestion
                Observable domainObservable = getDomainSuggestionObservable();
                domainObservable
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(getDomainSuggestObserver());
            } else {
                suggestionObservation = new SuggestionObservation(MainKeyboard.this);

                if (mEnableBar && mComposing.length() > 0) {
                    Observable observableEmoji = null;
                    // Emoji lookup runs only for composing text of at most 10 characters.
                    if (mEnableBar && mComposing.length() > 0 && mComposing.length() <= 10 && emojiSuggestion)
                        observableEmoji = getEmojiSuggestionObservable().subscribeOn(Schedulers.io());

                    Observable observableSpellChecker = null;
                    Observable quickTextObservable = null;
                    Observable observableSubjectAutoCorrect = null;
                    Observable observableDbAutoCorrect = null;
                    // Inside this branch mEnableBar is on and the composing text is not empty, so
                    // this reduces to auto-correct or auto-suggestion being on.
                    if ((mEnableBar && mComposing.length() > 0 && mIsAutoCorrectEnabled) || autoSuggestion) {
                        // The enclosing branch guarantees at least one character here.
                        // upperCaseSuggestion is true when the first character changes under
                        // toLowerCase: "Hel" gives true, while "hel" and "9el" give false. The
                        // quick-text and auto-correct lookups use it to choose their query.
                        String currentCharInCompose = mComposing.toString().substring(0, 1);
                        if (currentCharInCompose.equals(currentCharInCompose.toLowerCase()))
                            upperCaseSuggestion = false;
                        else
                            upperCaseSuggestion = true;

                        if (mSpellChecker != null) {
                            // This source never emits or completes; it only starts a spell-checker
                            // request. Whenever a spell checker exists, the merged sources below
                            // are not subscribed here, and mergeObservable stays in the field.
                            observableSpellChecker = Observable.create(new ObservableOnSubscribe<String>() {
                                @Override
                                public void subscribe(ObservableEmitter e) throws Exception {
                                    getSpellCheckerResult(mComposing.toString());
                                }
                            });
                        }

                        quickTextObservable = getQuickTextShortcutObservable().subscribeOn(Schedulers.io());
                        // Null on the Thai keyboard or for composing text over 10 characters. Each
                        // call builds a new observable.
                        observableSubjectAutoCorrect = getSubjectAutoCorrectObservable() == null ? null : getSubjectAutoCorrectObservable().subscribeOn(Schedulers.io());
                        observableDbAutoCorrect = getDbAutoCorrectObservable().subscribeOn(Schedulers.io());
                    }

                    Observable observableContacts = null;
                    if (mEnableBar && mComposing.length() > 0 && suggestContactEnabled)
                        observableContacts = getContactsObservable().subscribeOn(Schedulers.io());

                    // Each source runs on the io scheduler, and merge emits results in completion
                    // order. The observer's onComplete, and with it the bar update, runs only
                    // after every merged source has completed. An error in any source ends the
                    // merge, and then no setSuggestions call is made for that batch.
                    mergeObservable = null;
                    if (quickTextObservable != null) {
                        mergeObservable = quickTextObservable;
                        Log.d("quickTextObservable", quickTextObservable.toString());
                    }
                    if (observableSubjectAutoCorrect != null) {
                        mergeObservable = mergeObservable != null ? mergeObservable.mergeWith(observableSubjectAutoCorrect) : observableSubjectAutoCorrect;
                    }
                    if (observableDbAutoCorrect != null) {
                        mergeObservable = mergeObservable != null ? mergeObservable.mergeWith(observableDbAutoCorrect) : observableDbAutoCorrect;
                    }
                    if (observableEmoji != null) {
                        mergeObservable = mergeObservable != null ? mergeObservable.mergeWith(observableEmoji) : observableEmoji;
                    }
                    if (observableContacts != null) {
                        mergeObservable = mergeObservable != null ? mergeObservable.mergeWith(observableContacts) : observableContacts;
                    }

                    if (observableSpellChecker != null) {
                        Disposable spellCheckerDisposable = observableSpellChecker
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe();
                        // Added so that the next updateCandidates disposes it.
                        compositeDisposable.add(spellCheckerDisposable);
                    } else {
                        if (mergeObservable != null) {
                            mergeObservable
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(getSuggestObserver());
                        }
                    }
                } else {
                    // An empty composing text or a disabled bar clears the suggestions.
                    setSuggestions(null, false, false);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public Observer<HashMap> getDomainSuggestObserver() {
        return new Observer<HashMap>() {
            @Override
            public void onSubscribe(Disposable d) {
                compositeDisposable.add(d);
            }

            @Override
            public void onNext(HashMap item) {
                updateDomainSuggestion(item);
            }

            // onComplete does not run after an error, so a failed domain lookup leaves the bar as
            // it was.
            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
                updateSuggestions();
                try{
                    setSuggestions(suggestionsHashMapList, true, true);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        };
    }

    public Observer<List<HashMap>> getSuggestObserver() {
        return new Observer<List<HashMap>>() {
            @Override
            public void onSubscribe(Disposable d) {
                compositeDisposable.add(d);
            }

            @Override
            public void onNext(List<HashMap> itemList) {
                for (HashMap item : itemList)
                    updateObservableSuggestion(item);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onComplete() {
                updateSuggestions();
                try{
                    setSuggestions(suggestionsHashMapList, true, true);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        };
    }

    private Observable getDomainSuggestionObservable() {
        return Observable.fromCallable(new Callable<HashMap>() {
            @Override
            public HashMap call() throws Exception {
                return getDomainSuggestion(4);
            }
        });
    }

    private Observable getContactsObservable() {
        return Observable.fromCallable(new Callable<List<HashMap>>() {
            @Override
            public List<HashMap> call() throws Exception {
                return getContactsSuggestion(mComposing.toString(), 5);
            }
        });
    }

    private Observable getEmojiSuggestionObservable() {
        return suggestionObservation.getEmojiSuggestObservable(mComposing.toString(), 3, 20);
    }

    private Observable getQuickTextShortcutObservable() {
        return Observable.fromCallable(new Callable<List<HashMap>>() {
            @Override
            public List<HashMap> call() throws Exception {
                return getQuicktextSuggestion(mComposing.toString(), 0);
            }
        });
    }

    private Observable getDbAutoCorrectObservable() {
        return Observable.fromCallable(new Callable<List<HashMap>>() {

            @Override
            public List<HashMap> call() throws Exception {
                return getDictAutoCorrectSuggestion(mComposing.toString(),
                        new int[]{1, 2});
            }

        });
    }

    private Observable getSubjectAutoCorrectObservable() {
        return isThaiKeyboard() || mComposing.length() > 10 ? null : Observable.fromCallable(new Callable<List<HashMap>>() {

            @Override
            public List<HashMap> call() throws Exception {
                return getSubjectAutoCorrectSuggestion(mComposing.toString(), 1);
            }

        });
    }


    public void updateDomainSuggestion(HashMap item){
        // Reset so that updateSuggestions adds the quoted composing word to a fresh list.
        suggestList = new ArrayList<>();
        // Feature is used as an index into the six-slot list, so it must be 0 to 5.
        int type = (int) item.get("Feature");

        ArrayList<HashMap> itemListTemp = (ArrayList<HashMap>)item.get("Word");
        // Caps the list at 20, so 35 domain words keep the first 20.
        if(itemListTemp.size() > 20) {
            itemListTemp.subList(20, itemListTemp.size()).clear();
            item.put("Word", itemListTemp);
        }
        preSuggestionsHashMap.set(type, item);
    }

    public void updateObservableSuggestion(HashMap item) {
        suggestList = new ArrayList<>();

        int type = (int) item.get("Feature");
        ArrayList<HashMap> itemListTemp = (ArrayList<HashMap>)item.get("Word");
        if(itemListTemp.size() > 20) {
            itemListTemp.subList(20, itemListTemp.size()).clear();
            item.put("Word", itemListTemp);
        }

        // Feature 1 can arrive twice in one batch, once from subject auto-correct and once from
        // dictionary auto-correct. The second item's words are appended in place to the list
        // already in the slot. The 20-word cap applies to each item, so a slot can reach 40 words
        // before setListSuggestLength trims it.
        if(preSuggestionsHashMap.get(type).isEmpty()){
            preSuggestionsHashMap.set(type, item);
        }else{
            ArrayList<HashMap> suggestListEx = (ArrayList<HashMap>)preSuggestionsHashMap.get(type).get("Word");
            suggestListEx.addAll(itemListTemp);
            item.put("Word", suggestListEx);
        }
    }

    private HashMap getDomainSuggestion(int type) {
        List<String> suggestItemList = new ArrayList<>();
        HashMap hashMap = new HashMap<>();
        suggestItemList.addAll(getDomainSuggestionFromArrayResource());
        hashMap.put("Feature", type);
        hashMap.put("Word", suggestItemList);

        return hashMap;
    }

    private List<String> getDomainSuggestionFromArrayResource() {
        List<String> suggestListString = new ArrayList<>();
        for (HashMap iap : usableLanguageList) {
            String iap_code = (String) iap.get("code");
            // The resource name is the language code plus "_suggestion", so code "en" looks up
            // "en_suggestion". Every entry is added in usableLanguageList order, without filtering
            // by the composing text.
            int res_id = Utils.getResId(iap_code.concat("_suggestion"), R.array.class);
            String[] iap_suggestions = getResources().getStringArray(res_id);
            List<String> iap_suggestionList = Arrays.asList(iap_suggestions);
            suggestListString.addAll(iap_suggestionList);
        }
        return suggestListString;
    }

    private List<HashMap> getContactsSuggestion(String keyword, int type) {
        List<HashMap> suggestListHashMap = new ArrayList<>();
        HashMap hashMap = new HashMap<>();
        List<String> suggestList = new ArrayList<>();
        suggestList.addAll(getContactsSuggestionWord(keyword));
        hashMap.put("Feature", type);
        hashMap.put("Word", suggestList);
        suggestListHashMap.add(hashMap);
        return suggestListHashMap;
    }

    private List<String> getContactsSuggestionWord(String keyword) {
        Cursor cursor = null;
        List<String> cur_bool = new ArrayList<String>();
        ContentResolver cr = getContentResolver();
        String[] projection = new String[]{
                ContactsContract.Data._ID,
                ContactsContract.Data.DISPLAY_NAME,

        };
        String selection = ContactsContract.Data.DISPLAY_NAME + " LIKE ?";
        // With % on both sides, LIKE matches the keyword anywhere in the display name. A % or _
        // typed by the user also acts as a wildcard.
        String[] selectionArgs = new String[]{"%" + keyword + "%"};
        cursor = cr.query(ContactsContract.Data.CONTENT_URI,
                null, selection,
                selectionArgs, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                // The Data table can hold several rows per contact, so names go through a set.
                // Duplicates collapse and the row order is lost.
                Set<String> hs = new HashSet<>();

                while (cursor.moveToNext()) {
                    String name = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Data.DISPLAY_NAME));

                    hs.add(name);
                }
                cur_bool.addAll(hs);
            }
            cursor.close();
        }
        return cur_bool;
    }

    private List<HashMap> getQuicktextSuggestion(String composeWord, int type) {
        List<HashMap> mAutoCorrectHashMap = new ArrayList<>();

        HashMap quickHashMap  = new HashMap<>();
        List suggestList = new ArrayList<>();

        // upperCaseSuggestion, set from the first composing character, chooses between the two DAO
        // searches.
        if(upperCaseSuggestion) {
            suggestList.addAll(AppDatabase.getAppDatabase(getApplicationContext()).quickTextDao().searchShortcutKeywordCaptial(composeWord));
        }else {
            suggestList.addAll(AppDatabase.getAppDatabase(getApplicationContext()).quickTextDao().searchShortcutKeyword(composeWord));
        }

        quickHashMap.put("Feature", type);
        quickHashMap.put("Word", suggestList);
        mAutoCorrectHashMap.add(quickHashMap);

        return mAutoCorrectHashMap;
    }

    /**
     * Returns two entries: types[0] gets the "auto_correct" words and types[1] gets the
     * "auto_complete" words. It is called with {1, 2}.
     */
    public List<HashMap> getDictAutoCorrectSuggestion(String composeWord, int[] types) {
        List<HashMap> mAutoCorrectList = new ArrayList<>();

        Map mAutoCorrectHashMap = AutoCorrectHelper.getArrayAutoCorrection(composeWord, upperCaseSuggestion);
        HashMap autoCorrectHashMap = new HashMap<>();
        HashMap autoCompleteHashMap = new HashMap<>();

        List<String> auto_correct_arr = new ArrayList<String>();
        auto_correct_arr = (ArrayList<String>) mAutoCorrectHashMap.get("auto_correct");

        autoCorrectHashMap.put("Feature", types[0]);
        autoCorrectHashMap.put("Word", auto_correct_arr);

        List<String> auto_complete_arr = new ArrayList<String>();
        auto_complete_arr = (ArrayList<String>) mAutoCorrectHashMap.get("auto_complete");

        autoCompleteHashMap.put("Feature", types[1]);
        autoCompleteHashMap.put("Word", auto_complete_arr);

        mAutoCorrectList.add(autoCorrectHashMap);
        mAutoCorrectList.add(autoCompleteHashMap);

        return mAutoCorrectList;
    }

    public List<HashMap> getSubjectAutoCorrectSuggestion(String composeWord, int type) {
        List<HashMap> mAutoCorrectList = new ArrayList<>();

        HashMap autoCorrectHashMap = new HashMap<>();

        List<String> auto_correct_arr = new ArrayList<String>();
        auto_correct_arr = AutoCorrectHelper.getAutoCorrectSubject(this.autoCorrectHashMap, composeWord, upperCaseSuggestion);

        autoCorrectHashMap.put("Feature", type);
        autoCorrectHashMap.put("Word", auto_correct_arr);

        mAutoCorrectList.add(autoCorrectHashMap);

        return mAutoCorrectList;
    }

    /**
     * A task that is still running is cancelled first, so only the task for the latest text stays
     * active. Non-Thai text of 10 or more characters starts no task.
     */
    private void getDBAutoCorrect() {
        if (mAutoCorrectAsyncTask != null
                && mAutoCorrectAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
            mAutoCorrectAsyncTask.cancel(true);
        }

        if (isThaiKeyboard() && mComposing.length() >= 10) {
            commitSomeTextInComposingText(0, mComposing.length() - 10);
        }

        if (!isThaiKeyboard() && mComposing.length() >= 10)
            return;

        mAutoCorrectAsyncTask = new AutoCorrectAsyncTask(mComposing.toString());
        mAutoCorrectAsyncTask.execute(mComposing.toString());
    }


    private void updateSuggestions() {
        try {
            // While Giphy is on, suggestionsHashMapList stays as updateCandidates cleared it.
            if (mGiphyOn)
                return;

            if (mComposing != null && !mComposing.equals("")) {
                if (mIsAutoCorrectEnabled || emojiSuggestion || suggestContactEnabled) {
                    HashMap hashMap = new HashMap<>();
                    // The composing text is added in double quotes, so hel becomes "hel". It goes
                    // under Feature -1, ahead of the feature slots.
                    suggestList.add(String.format("\"%s\"", mComposing.toString()));
                    hashMap.put("Feature", -1);
                    hashMap.put("Word", suggestList);
                    suggestionsHashMapList.add(hashMap);
                }
            }
            // The 19 words are shared across the feature slots and come on top of the quoted
            // composing word.
            suggestionsHashMapList.addAll(setListSuggestLength(preSuggestionsHashMap, 19));
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * Trims the six feature slots to one shared budget (19 when called from updateSuggestions) and
     * writes each trimmed list back under "Word". Temps is a new list, but it holds the same map
     * objects as preSuggestionsHashMap, so every put here also changes those slots. Slots are read
     * by position, so the input must hold exactly six entries in feature order.
     */
    private ArrayList<HashMap> setListSuggestLength(List<HashMap> suggList, int lengthSugg) {
        ArrayList<HashMap> Temps = new ArrayList<HashMap>(suggList);
        ArrayList<String> suggestionList1 = new ArrayList<>();
        ArrayList<String> suggestionList2 = new ArrayList<>();
        ArrayList<String> suggestionList3 = new ArrayList<>();
        ArrayList<String> suggestionList4 = new ArrayList<>();
        ArrayList<String> suggestionList5 = new ArrayList<>();
        ArrayList<String> suggestionList6 = new ArrayList<>();

        for (HashMap temp : Temps) {
            if (!temp.isEmpty()) {
                if ((int) temp.get("Feature") == 0) {
                    suggestionList1 = (ArrayList<String>) temp.get("Word");
                } else if ((int) temp.get("Feature") == 1) {
                    // Feature 1 is copied into a fresh list. The other features use the stored
                    // list itself, so trimming them also trims the list held in the slot.
                    suggestionList2.addAll((ArrayList<String>) temp.get("Word"));
                    suggestionList2.size();
                } else if ((int) temp.get("Feature") == 2) {
                    suggestionList3 = (ArrayList<String>) temp.get("Word");
                    suggestionList3.size();
                } else if ((int) temp.get("Feature") == 3) {
                    suggestionList4 = (ArrayList<String>) temp.get("Word");
                    suggestionList4.size();
                } else if ((int) temp.get("Feature") == 4) {
                    suggestionList5 = (ArrayList<String>) temp.get("Word");
                } else if ((int) temp.get("Feature") == 5) {
                    suggestionList6 = (ArrayList<String>) temp.get("Word");
                }
            }
        }

        boolean enableAutoComplete = false, enableAutoCorrect = false;

        //Quick text
        if (!suggestionList1.isEmpty()) {
            suggestionList1.remove(mComposing.toString());

            // Quick text takes from the budget first. With a budget of 19, 4 quick-text words
            // leave 15 for the later slots, and 25 words are cut to 19 and leave 0.
            if (suggestionList1.size() <= lengthSugg) {
                lengthSugg = lengthSugg - suggestionList1.size();
            } else {
                suggestionList1.subList(lengthSugg, suggestionList1.size()).clear();
                lengthSugg = 0;
            }
        }
        // On an empty slot this put adds "Word" with no "Feature". The cast of Feature above works
        // only because updateCandidates rebuilds all six slots for every batch.
        Temps.get(0).put("Word", suggestionList1);

        //Auto-correct
        if (!suggestionList2.isEmpty()) {
            suggestionList2.remove(mComposing.toString());

            // When auto-correct (slot 1) and auto-complete (slot 2) both have words, the composing
            // word is appended to auto-correct. Auto-complete then drops every word already in
            // auto-correct, so no word is shown twice.
            if (!suggestionList3.isEmpty()) {
                enableAutoComplete = true;
                suggestionList2.add(mComposing.toString());

                suggestionList3.removeAll(suggestionList2);
                // The budget shrinks by 3 only when auto-correct held more than 3 words.
                if (suggestionList2.size() > 3) {
                    suggestionList2.subList(3, suggestionList2.size()).clear();
                    lengthSugg = lengthSugg - 3;
                }
            }

            // When slot 3 also has words, auto-correct and auto-complete are cut to 2 each if both
            // are shown. Otherwise auto-correct keeps up to 5.
            if (!suggestionList4.isEmpty()) {
                enableAutoCorrect = true;
                if (enableAutoComplete) {
                    if (suggestionList2.size() > 2)
                        suggestionList2.subList(2, suggestionList2.size()).clear();

                    if (suggestionList3.size() > 2)
                        suggestionList3.subList(2, suggestionList3.size()).clear();
                } else {
                    if (suggestionList2.size() > 5) {
                        suggestionList2.subList(5, suggestionList2.size()).clear();
                    }
                }
            }

            // When slot 5 has words and auto-complete or slot 3 is shown, slots 1 to 3 keep at
            // most 2 each. Otherwise auto-correct keeps up to 5.
            if (!suggestionList6.isEmpty()) {
                if (enableAutoComplete || enableAutoCorrect) {
                    if (suggestionList2.size() > 2)
                        suggestionList2.subList(2, suggestionList2.size()).clear();

                    if (suggestionList3.size() > 2)
                        suggestionList3.subList(2, suggestionList3.size()).clear();

                    if (suggestionList4.size() > 2)
                        suggestionList4.subList(2, suggestionList4.size()).clear();
                } else {
                    if (suggestionList2.size() > 5) {
                        suggestionList2.subList(5, suggestionList2.size()).clear();
                    }
                }
            }

        } else if (!suggestionList3.isEmpty()) {
            enableAutoComplete = true;
            suggestionList3.remove(mComposing.toString());

            if (!suggestionList4.isEmpty()) {
                enableAutoCorrect = true;
                if (suggestionList3.size() > 5) {
                    suggestionList3.subList(5, suggestionList3.size()).clear();
                }
            }

            if (!suggestionList6.isEmpty()) {
                if (enableAutoCorrect) {
                    if (suggestionList3.size() > 5) {
                        suggestionList3.subList(5, suggestionList3.size()).clear();
                    }
                    if (suggestionList4.size() > 2)
                        suggestionList4.subList(2, suggestionList4.size()).clear();
                } else {
                    if (suggestionList3.size() > 5) {
                        suggestionList3.subList(5, suggestionList3.size()).clear();
                    }
                }
            }
        } else if (!suggestionList4.isEmpty() && !suggestionList6.isEmpty()) {
            enableAutoCorrect = true;
            if (suggestionList4.size() > 5) {
                suggestionList4.subList(5, suggestionList4.size()).clear();
            }
        }

        Temps.get(1).put("Word", suggestionList2);
        Temps.get(2).put("Word", suggestionList3);
        Temps.get(3).put("Word", suggestionList4);
        Temps.get(5).put("Word", suggestionList6);

        //Domain
        if (lengthSugg >= suggestionList5.size())
            lengthSugg = suggestionList5.size();
        else
            suggestionList5.subList(lengthSugg, suggestionList5.size()).clear();
        Temps.get(4).put("Word", suggestionList5);

        return Temps;
    }

}

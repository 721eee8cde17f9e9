/*
 * Looks up correction and completion candidates for a typed word in a word database and returns
 * them in a map keyed auto_correct, auto_complete and commit_index. The constructor stores the
 * database helper and keyboard flag in static fields, so it must run before
 * getArrayAutoCorrection, and each new instance replaces both for every caller. A lookup first
 * tries completions, then shortened prefixes, and on a Thai keyboard falls back to suffix matching
 * when nothing is found.
 */
package com.veldaro.pastelkeyboard;

import android.content.Context;
import android.util.Log;

import com.veldaro.helper.DataBaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AutoCorrectHelper {

    public static final String WORD_LENGTH_EQUAL_WORD = "1";
    public static final String WORD_LENGTH_LESS_THAN_WORD = "2";
    public static final String WORD_LENGTH_MORE_THAN_WORD = "3";
    public static final String WORD_LENGTH_LESS_THAN_WORD_AND_ORDER_DESC = "4";

    private static DataBaseHelper mDatabaseHelper;
    private static boolean mIsThaiKeyboard;

    public AutoCorrectHelper(Context context, String dbName, boolean isThaiKeyboard) {
        mDatabaseHelper = new DataBaseHelper(context, dbName, isThaiKeyboard);
        mIsThaiKeyboard = isThaiKeyboard;
    }

    /**
     * Returns null when the database is absent. Otherwise the map holds all three keys, though its
     * lists may be empty: completions from the first query go to auto_complete, and prefix matches
     * go to auto_correct with commit_index 0.
     */
    public static Map getArrayAutoCorrection(String word, boolean isCapital) {

        List<String> listForAutoCorrect = new ArrayList();
        List<String> listForAutoComplete = new ArrayList();
        Map map = new HashMap();

        if (!mDatabaseHelper.isDatabaseExists()) {
            return null;
        }

        ArrayList<String> arrCorrectWord = new ArrayList<>();
        Log.d("TAG", "getArrayAutoCorrection: Input" + "");

        // The word is trimmed before its length is taken, so surrounding spaces are not counted,
        // and an all-space input becomes empty and skips every query.
        word = trimWord(word);
        int wordLength = word.length();

        if (!word.equals("")) {
            arrCorrectWord = mDatabaseHelper.getAutoCorrectionItemByText(isCapital, word, true, "20", WORD_LENGTH_MORE_THAN_WORD, wordLength);
            // Shortening needs at least two characters; a one-letter word with no match falls to
            // the else branch, which adds an empty list.
            if (arrCorrectWord.size() == 0 && wordLength > 1) {
                // Try up to three shorter prefixes of the word
                for (int i = wordLength - 1; i >= 0; i--) {
                    // Only the first three values of i pass this test, and the loop keeps counting
                    // down to 0 afterwards without querying anything more.
                    if (wordLength - 1 - i < 3) {
                        // For hello, i=4 gives s1 hell, s2 o and s3 l, and then hel and he are
                        // tried with the same s2 and s3; for words of three or fewer letters the
                        // last pass uses an empty prefix.
                        String s1 = word.substring(0, i);
                        String s2 = word.substring(wordLength - 1);
                        String s3 = word.substring(wordLength - 2, wordLength - 1);

                        arrCorrectWord = mDatabaseHelper.getAutoCorrectionItemByText(isCapital, s1, true, "20", WORD_LENGTH_EQUAL_WORD, wordLength, s2, s3);

                        if (arrCorrectWord.size() > 0) {
                            for (String s : arrCorrectWord) {
                                // Inserting each result at index 0 reverses the database order.
                                listForAutoCorrect.add(0, s);
                            }
                            break;
                        } else {
                            if (listForAutoCorrect.size() == 0) {
                                ArrayList<String> arrPrefixWord = mDatabaseHelper.getAutoCorrectionItemByText(isCapital, s1, true, "20", WORD_LENGTH_MORE_THAN_WORD, wordLength);
                                if (arrPrefixWord.size() > 0) {
                                    for (String s : arrPrefixWord) {
                                        // Candidates exactly as long as the typed word go to the
                                        // front, and all others are appended in order.
                                        if (s.length() == wordLength) {
                                            listForAutoCorrect.add(0, s);
                                        } else {
                                            listForAutoCorrect.add(s);
                                        }
                                    }

                                    break;
                                }
                            }

                        }
                    }
                }

            } else {
                listForAutoComplete.addAll(arrCorrectWord);
            }
        }

        // The suffix fallback runs only on a Thai keyboard when both lists are empty; it replaces
        // the map but keeps the empty completion list.
        if (listForAutoCorrect.size() == 0 && listForAutoComplete.size() == 0 && mIsThaiKeyboard) {
            map = getNewSuggestionWordForNotFoundAutoCorrectWord(word);
            map.put("auto_complete", listForAutoComplete);
        } else {
            map.put("auto_correct", listForAutoCorrect);
            map.put("auto_complete", listForAutoComplete);
            map.put("commit_index", 0);
        }
        return map;

    }

    /**
     * Tries suffixes from the whole word downward and keeps the first one of two or more
     * characters that has matches, recording its start index as commit_index. For abcd the queries
     * are abcd, bcd, cd and d, and a hit on cd gives commit_index 2. With no hit, the list is
     * empty and the index is 0.
     */
    private static Map getNewSuggestionWordForNotFoundAutoCorrectWord(String word) {
        ArrayList<String> listAutoCorrectNotSharp = new ArrayList<>();
        ArrayList<String> list = new ArrayList<>();
        boolean isCapital = false;
        int commitIndex = 0;
        if (!word.equals("")) {
            for (int i = 0; i <= word.length() - 1; i++) {
                String words = trimWord(word.substring(i));
                list = mDatabaseHelper.getAutoCorrectionItemByText(isCapital, words, true, "20", WORD_LENGTH_MORE_THAN_WORD, words.length() - 1);
                if (list.size() > 0 && words.length() > 1) {
                    commitIndex = i;
                    listAutoCorrectNotSharp.addAll(list);
                    break;
                }
            }
        }

        Map map = new HashMap();
        map.put("auto_correct", listAutoCorrectNotSharp);
        map.put("commit_index", commitIndex);

        return map;
    }

    /**
     * @param word Word to trim whitespaces
     * @return trimmed word
     */
    private static String trimWord(String word) {
        return word.trim();
    }

    /**
     * Scans every entry without stopping, so when several keywords match ignoring case, the last
     * one's suggest_word list wins; with no match it returns an empty list. Each entry needs a
     * keyword string, and with isBigLetter each suggestion needs at least one character because
     * only its first character is upper-cased.
     */
    public static List<String> getAutoCorrectSubject(List<HashMap> listAutoCorrect, String arg_targetWord, boolean isBigLetter) {

        List<String> targetSubject = new ArrayList<>();

        for (HashMap hashMap : listAutoCorrect) {
            String key = (String) hashMap.get("keyword");

            if (key.equalsIgnoreCase(arg_targetWord)) {

                targetSubject = (List<String>) hashMap.get("suggest_word");

                if (isBigLetter) {
                    List<String> data = new ArrayList();
                    for (int i = 0; i < targetSubject.size(); i++) {
                        String word = targetSubject.get(i).substring(0, 1).toUpperCase().concat(targetSubject.get(i).substring(1));
                        data.add(word);
                    }
                    targetSubject = data;
                }
            }
        }
        return targetSubject;
    }
}

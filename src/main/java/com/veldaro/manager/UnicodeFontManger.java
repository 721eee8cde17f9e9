/*
 * Turns plain text into decorative Unicode by replacing each character through a per-font JSON map
 * loaded from a bundled asset. getInstance must run first, then prepareFont, whose stored map the
 * one-argument replaceTextWithFont uses.
 */
package com.veldaro.manager;

import android.content.Context;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnicodeFontManger {

    /**
     * The first context passed to getInstance is kept; later contexts are ignored.
     */
    private static UnicodeFontManger INSTANCE;
    private Context mContext;
    private JSONArray mFontList;
    private JSONObject mFontCharacterMap;

    private UnicodeFontManger(Context context){
        mContext = context;
    }

    public static synchronized UnicodeFontManger getInstance(Context context) {
        if(INSTANCE == null){
            INSTANCE = new UnicodeFontManger(context);
        }

        return INSTANCE;
    }

    public void prepareFont(int cuteFontId) {
        try {
            // Re-reads the asset on each call. Any failure, including an unknown id, leaves the
            // map null so text passes through unchanged.
            mFontCharacterMap = loadAllCuteFont().getJSONObject("UnicodeFont").getJSONObject(String.valueOf(cuteFontId));
        } catch (Exception e) {
            mFontCharacterMap = null;
            e.printStackTrace();
        }
    }

    public static String replaceTextWithFont(String text, JSONObject fontMap) {
        // Without a loaded font map the text stays as it is.
        if (fontMap == null) {
            return text;
        }

        StringBuilder outputText = new StringBuilder();

        try {
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                String _c = String.valueOf(c);

                // Each UTF-16 unit is tried as-is, then lowercased, then kept. For example, "A"
                // with only "a" mapped takes the value of "a".
                if (fontMap.isNull(_c)) {
                    if (fontMap.isNull(_c.toLowerCase())) {
                        //no matching font map, keep the original character
                        outputText.append(_c);
                    } else {
                        outputText.append(fontMap.getString(_c.toLowerCase()));
                    }
                } else {
                    outputText.append(fontMap.getString(_c));
                }
            }

        } catch (JSONException e) {
            // Text converted before the error is returned, and the rest is dropped.
            e.printStackTrace();
        }

        return outputText.toString();
    }

    public static String replaceTextWithFont(String text) {

        // Reads the singleton's map, so it needs an earlier getInstance.
        return replaceTextWithFont(text, INSTANCE.mFontCharacterMap);
    }

    public JSONObject loadAllCuteFont() {
        JSONObject json = null;
        try {
            InputStream is = mContext.getAssets().open("UnicodeFont.json");

            // The buffer is sized from available() and filled by one read, then decoded as UTF-8;
            // null is returned on any failure.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String json_string = new String(buffer, "UTF-8");

            json = new JSONObject(json_string);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return json;
    }
}

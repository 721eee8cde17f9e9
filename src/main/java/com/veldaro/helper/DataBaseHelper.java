/*
 * Runs read-only lookups against a prebuilt SQLite word database in the app's data folder. The
 * folder name comes from a string resource. If the file name is empty or opening fails, the handle
 * stays null, and isDatabaseExists reports that. Both query methods build a LIKE prefix match with
 * a word-length limit and pick the table and columns by keyboard language. The second method also
 * requires the word's last or second-to-last character to match. Rows come back in cursor order as
 * strings.
 */
package com.veldaro.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.veldaro.pastelkeyboard.R;

import java.io.File;
import java.util.ArrayList;

public class DataBaseHelper {
    /**
     * Null when no file name was given or opening threw; checked through isDatabaseExists.
     */
    private SQLiteDatabase mSQLiteDB = null;
    private boolean mIsThaiKeyboard;

    public DataBaseHelper(Context context, String dbFileName, boolean isThaiKeyboard) {
        mIsThaiKeyboard = isThaiKeyboard;
        File databaseFolder = new File(context.getApplicationInfo().dataDir,
                context.getResources().getString(R.string.database_folder_name));
        String dbPath = databaseFolder.getAbsolutePath();

        // An empty file name skips opening entirely.
        if (!dbFileName.isEmpty()) {
            try {
                mSQLiteDB = SQLiteDatabase.openDatabase(dbPath + "/" + dbFileName, null, SQLiteDatabase.OPEN_READONLY);
            } catch (SQLiteException sqle) {
                mSQLiteDB = null;
            }
        }
    }

    public boolean isDatabaseExists() {
        return mSQLiteDB != null;
    }

    public ArrayList<String> getAutoCorrectionItemByText(boolean defaultIsWellFormatCase, String text, boolean wantWildCard, String resultLimit, String resultLength, int typedWordLength) {
        ArrayList<String> result = new ArrayList<>();

        // Non-Thai lookups use column esearch in table edata; the Thai branch switches to column
        // tsearch in table tedata.
        String searchColumnName = "esearch";
        // Table to query
        String outputColumnName = "edata";

        String finalSearchColumn, finalOutputColumn;
        String searchCriteria = "";
        String lengthComparison = "";

        if (mIsThaiKeyboard) {
            finalOutputColumn = finalSearchColumn = "tsearch";
            outputColumnName = "tedata";
            searchColumnName = "tsearch";
        } else {
            finalOutputColumn = finalSearchColumn = searchColumnName;
            if (defaultIsWellFormatCase) {
                // Capitalizes the first letter in SQL, so a stored "hello" is returned as "Hello".
                finalOutputColumn = "(UPPER(SUBSTR(" + searchColumnName + ", 1,1)) || SUBSTR(" + searchColumnName + ", 2))";
            }
        }
        // With the wildcard, "hel" becomes the pattern "hel%" and matches every word starting with
        // it; without it, LIKE needs the whole word to match, ignoring ASCII case in SQLite.
        searchCriteria = (wantWildCard) ? "%" : "";
        // A typed length of 0 means "derive it": text "hel" gives 4.
        int searchLength = (typedWordLength == 0) ? text.length() + 1 : typedWordLength;
        String orderByString;

        // Length codes: "1" means exactly searchLength, "2" at most, "3" at least and sorted by
        // the search column, and "4" at most and sorted by the column in descending order.
        switch (resultLength) {
            case "1":
                lengthComparison = "=";
                orderByString = "";
                break;
            case "2":
                lengthComparison = "<=";
                orderByString = "";
                break;
            case "3":
                lengthComparison = ">=";
                orderByString = finalSearchColumn;
                break;
            case "4":
                lengthComparison = "<= ";
                orderByString = finalSearchColumn + " DESC";
                break;
            default:
                orderByString = "";
                break;
        }

        // Example: text "hel" with the wildcard, code "2" and typed length 0 gives "esearch LIKE ?
        // AND LENGTH(esearch) <= 4" on edata with "hel%" bound, and resultLimit as the LIMIT.
        Cursor cursor = mSQLiteDB.query(outputColumnName, new String[]{finalOutputColumn},
                finalSearchColumn + " LIKE ? AND LENGTH(" + finalSearchColumn + ") " + lengthComparison + " " + searchLength, new String[]{text + searchCriteria}, null, null, orderByString, resultLimit);
        if (cursor != null) {
            // Reads the first column of every row in order.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                result.add(cursor.getString(0));
                cursor.moveToNext();
            }
            cursor.close();
        }

        return result;
    }

    /**
     * Same lookup as the method above, plus an end-character test; here codes "3" and "4" sort by
     * word length rather than alphabetically.
     */
    public ArrayList<String> getAutoCorrectionItemByText(boolean defaultIsWellFormatCase, String text, boolean wantWildCard, String resultLimit, String resultLength, int typedWordLength,String lastCharacter, String prevLastCharacter) {
        ArrayList<String> result = new ArrayList<>();

        String searchColumnName = "esearch";
        // Table to query
        String outputColumnName = "edata";

        String finalSearchColumn, finalOutputColumn;

        if (mIsThaiKeyboard) {
            finalOutputColumn = finalSearchColumn = "tsearch";
            outputColumnName = "tedata";
            searchColumnName = "tsearch";
        } else {
            finalOutputColumn = finalSearchColumn = searchColumnName;
            if (defaultIsWellFormatCase) {
                finalOutputColumn = "(UPPER(SUBSTR(" + searchColumnName + ", 1,1)) || SUBSTR(" + searchColumnName + ", 2))";
            }
        }
        String searchCriteria = (wantWildCard) ? "%" : "";
        int searchLength = (typedWordLength == 0) ? text.length() + 1 : typedWordLength;
        String lengthComparison = "";
        String orderByString = "";

        switch (resultLength) {
            case "1":
                lengthComparison = "=";
                break;
            case "2":
                lengthComparison = "<=";
                break;
            case "3":
                lengthComparison = ">=";
                // Code "3" lists shorter words first; code "4" lists longer words first.
                orderByString = "LENGTH(" + searchColumnName + ")";
                break;
            case "4":
                lengthComparison = "<= ";
                orderByString = "LENGTH(" + searchColumnName + ") DESC";

                break;
        }
        // Match the prefix, require the last or second-to-last character to match, and limit the word length
        final String condition = searchColumnName + " LIKE ? AND ( SUBSTR(" + searchColumnName + ",LENGTH(" + searchColumnName + ") ,1) = ? OR " +
                "SUBSTR(" + searchColumnName + ",LENGTH(" + searchColumnName + ")-1 ,1) = ? ) AND LENGTH(" + searchColumnName + ") " + lengthComparison + " " + searchLength;
        // For "hel" with last "o" and previous "l", "hello" matches, because its last character is
        // "o"; SUBSTR at LENGTH-1 reads the second-to-last character.
        Cursor cursor = mSQLiteDB.query(outputColumnName, new String[]{finalOutputColumn},
                condition, new String[]{text + searchCriteria, lastCharacter, prevLastCharacter,}, null, null, orderByString, resultLimit);
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                result.add(cursor.getString(0));
                cursor.moveToNext();
            }
            cursor.close();
        }

        return result;
    }
}

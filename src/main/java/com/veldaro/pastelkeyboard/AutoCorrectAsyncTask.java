/*
 * Runs one autocorrect lookup off the UI thread and then broadcasts the result. doInBackground
 * ignores its arguments and queries AutoCorrectHelper with the text given to the constructor,
 * keeping the map in a field. onPostExecute then posts that map on the UI thread under
 * query_auto_correct_completed.
 */
package com.veldaro.pastelkeyboard;

import android.os.AsyncTask;
import android.util.Log;

import com.veldaro.services.ObservingService;

import java.util.Map;

class AutoCorrectAsyncTask extends AsyncTask<String, Integer, String> {

    private String mTextToAutoCorrect;
    private Map mAutoCorrectList;

    public AutoCorrectAsyncTask(String textToAutoCorrect) {
        mTextToAutoCorrect = textToAutoCorrect;
    }

    @Override
    protected String doInBackground(String... text) {

        // Capitalisation is fixed to false here; the map is null when the database is missing, so
        // the notification can carry null.
        mAutoCorrectList = AutoCorrectHelper.getArrayAutoCorrection(mTextToAutoCorrect, false);

        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Log.d("AutoCorrectAsync", "OnPreExecute");
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(String s) {
        Log.d("AutoCorrectAsync", "onPostExecute");
        ObservingService.defaultService().postNotification("query_auto_correct_completed", mAutoCorrectList);
    }
}

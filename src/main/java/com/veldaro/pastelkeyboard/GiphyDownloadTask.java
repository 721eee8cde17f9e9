/*
 * Downloads one GIF from the URL given to the constructor. The file goes into a temp file in the
 * app's cache directory, on AsyncTask's background thread. doInBackground returns the file name
 * relative to the cache directory on success, an error text on a non-200 response or exception,
 * and null on cancel. onPostExecute then passes that value and the stored position to the listener
 * on the UI thread, so setListener must be called before the task finishes.
 */
package com.veldaro.pastelkeyboard;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GiphyDownloadTask extends AsyncTask<String, Integer, String> {
    private Context mContext;
    /**
     * Progress runs from 0 to 80 rather than 100. For example, 2048 of 4096 bytes gives 2048 * 80
     * / 4096 = 40.
     */
    private static final int DELAY_PROGRESS = 80;
    private int mDisplayProgress;
    private String mDownloadFileName;
    private String mGiphyDownloadUrl;
    private String mPackName;
    private String mPackVersion;
    private File mDownloadedFile;
    private int mPosition;
    KeyboardApp.KeyboardAppListener keyboardListener;

    public interface GiphyDownloadTaskListener {
        public void giphyDownloadCompleted(String downloadedFile, int position);
    }

    GiphyDownloadTaskListener mListener;

    /**
     * The position is stored only to be passed back unchanged in giphyDownloadCompleted.
     */
    public GiphyDownloadTask(Context context, String packInappId, String packName, String GiphyDownloadUrl, int position) {
        this.mContext = context;
        this.mPosition = position;
        this.mGiphyDownloadUrl = GiphyDownloadUrl;
    }


    public void setListener(GiphyDownloadTaskListener listener) {
        this.mListener = listener;
    }

    @Override
    protected String doInBackground(String... params) {

        String result = null;

        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        File gifFile = null;
        boolean completed = false;

        try {
            URL url = new URL(mGiphyDownloadUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();

            // expect HTTP 200 OK, so we don't mistakenly save error report
            // instead of the file

            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // This early return happens before the temp file exists, so the finally block has
                // nothing to delete and only disconnects.
                result = "Server returned HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage();
                return result;

            }

            // this will be useful to display download percentage
            // might be -1: server did not report the length

            int fileLength = connection.getContentLength();
            // input stream to read file - with 4k buffers

            input = connection.getInputStream();
            // The temp file is created before any bytes arrive, and is deleted if reading does not
            // finish.
            gifFile = File.createTempFile("gif", ".gif", mContext.getCacheDir());


            output = new FileOutputStream(gifFile);

            // Keeps the part of the path after the first "cache/", so ".../cache/gif123.gif" gives
            // "gif123.gif". This stays the result if the loop finishes.
            result = gifFile.toString().split("cache/")[1];
            byte data[] = new byte[4096];
            long total = 0;

            int count;

            while ((count = input.read(data)) != -1) {
                // allow canceling
                if (isCancelled()) {
                    // Returning null leaves completed false, so the partial file is removed in
                    // finally. After a cancel, AsyncTask calls onCancelled instead of
                    // onPostExecute, so the listener hears nothing.
                    input.close();
                    return null;
                }

                // total is a long, so total * DELAY_PROGRESS below is computed in long and does
                // not overflow before the division.
                total += count;

                // publishing the progress....

                if (fileLength > 0) // only if total length is known

                    publishProgress((int) (total * DELAY_PROGRESS / fileLength));

                output.write(data, 0, count);

            }
            completed = true;

        } catch (Exception e) {

            result = e.toString();

        } finally {

            try {

                if (output != null) {

                    output.close();

                }

                if (input != null) {

                    input.close();

                }

            } catch (IOException ignored) {

            }
            if (!completed && gifFile != null) {
                gifFile.delete();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(String downloadedFile) {
        // A file name, an error text and null all arrive through this one parameter, so the
        // listener must tell them apart itself.
        mListener.giphyDownloadCompleted(downloadedFile, mPosition);
    }
}

/*
 * Downloads a keyboard theme pack as a zip, unpacks it, and records the pack as installed. The
 * zip's URL is the base from Setting plus a name taken from the pack id. The background step
 * streams the zip into the app's downloaded_themepacks folder and unzips it there, publishing
 * progress on one 0–100 scale: the download fills 0–80 and the unzip fills 80–100. A partial wake
 * lock is taken before the work and released by whichever of onCancelled or onPostExecute runs. A
 * null result means success; any other string is an error text shown to the user.
 */
package com.veldaro.manager;

import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import com.veldaro.helper.Helper;
import com.veldaro.helper.Utils;
import com.veldaro.object.KeyboardPack;
import com.veldaro.object.KeyboardTheme;
import com.veldaro.pastelkeyboard.R;
import com.veldaro.services.ObservingService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class PackDownloadTask extends AsyncTask<String, Integer, String> {
    private Context mContext;
    /**
     * Held from onPreExecute until the task ends, so the CPU keeps running if the screen turns
     * off; both end callbacks release it.
     */
    private PowerManager.WakeLock mWakeLock;
    private String mPackDownloadUrl;
    private String mPackName;
    private String mPackVersion;
    private String mDownloadFileName;
    /**
     * Share of the 0–100 progress scale given to the download; the unzip phase fills the remaining
     * 20.
     */
    private static final int DELAY_PROGRESS = 80;
    /**
     * Assigned only after an HTTP OK response; the unzip step reads it, which works because every
     * earlier failure has already returned.
     */
    private File mDownloadedFile;
    private int mDisplayProgress;
    private String mPackInappId;
    /**
     * Optional; it is called only after a successful download and the version bookkeeping.
     */
    private PackDownloadTaskListener mListener;

    public void setListener(PackDownloadTaskListener listener) {
        mListener = listener;
    }

    public interface PackDownloadTaskListener {
        void packDownloadCompleted(String packInappId);
    }

    public PackDownloadTask(Context context,
                            String packInappId,
                            String packName,
                            String packVersion) {
        this.mContext = context;
        // The pack id needs at least four dot-separated parts, or indexing the fourth one throws;
        // for an id like a.b.c.hearts the file name is hearts.zip, appended to the download base
        // URL.
        String[] fileNames = packInappId.split("\\.");
        mDownloadFileName = fileNames[3] + ".zip";
        mPackDownloadUrl = Setting.getPackDownloadURL() + mDownloadFileName;
        mPackInappId = packInappId;
        mPackName = packName;
        mPackVersion = packVersion;
    }

    /**
     * Ignores its arguments and uses the URL fixed in the constructor. It returns null on success
     * or cancellation and an error text otherwise, which onPostExecute turns into a toast and an
     * error notification.
     */
    @Override
    protected String doInBackground(String... sUrl) {
        Log.d("zip-doInBackground", mPackInappId);
        InputStream input = null;
        FileOutputStream output = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(mPackDownloadUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();

            // expect HTTP 200 OK, so we don't mistakenly save error report
            // instead of the file
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "Server returned HTTP " + connection.getResponseCode()
                        + " " + connection.getResponseMessage();
            }

            // this will be useful to display download percentage
            // might be -1: server did not report the length
            int fileLength = connection.getContentLength();

            // download the file
            mDownloadedFile = new File(mContext.getFilesDir().getCanonicalPath(), "downloaded_themepacks/" + mDownloadFileName);
            input = connection.getInputStream();
            output = new FileOutputStream(mDownloadedFile);

            byte data[] = new byte[4096];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                // stop if the task was cancelled
                if (isCancelled()) {
                    // Returning here skips the unzip; the finally block still closes the streams
                    // and disconnects.
                    input.close();
                    return null;
                }
                // total is a long, so DELAY_PROGRESS*total cannot overflow on large files; with
                // 2048 of 4096 bytes read, progress is 80*2048/4096 = 40.
                total += count;
                // publishing the progress....
                if (fileLength > 0) // only if total length is known
                    publishProgress((int) (DELAY_PROGRESS*total / fileLength));
                output.write(data, 0, count);
            }
        } catch (Exception e) {
            return e.toString();
        } finally {
            // Runs on every exit path, including the early returns, so the file handle and the
            // connection are freed; close failures are ignored.
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException ignored) {
            }

            if (connection != null)
                connection.disconnect();
        }

        final String downloadFilePath = mDownloadedFile.getPath();
        // The unzip target is the zip's parent folder, downloaded_themepacks, so the pack contents
        // land beside the zip.
        final String unzippedFilePath= downloadFilePath.substring(0, downloadFilePath.lastIndexOf("/"));
        File unzippedFile = new File(unzippedFilePath);
        try {
            Utils.unzip(mDownloadedFile,
                    unzippedFile,
                    new Utils.UnzipFileListener() {
                        @Override
                        public void unZipProgress(int progress) {
                            Log.d("unzipProcessPercent : ", mPackDownloadUrl +
                                    "( " + progress + "% )" );
                            // Maps unzip percent onto 80–100: at 50% the published value is 80 +
                            // 10 = 90.
                            publishProgress(DELAY_PROGRESS+(int)(0.2f*progress));
                            mDownloadedFile.delete();
                            if(progress == 100)
                                Log.d("unzipProcessSuccess : ", mPackDownloadUrl +
                                        " Success! Success! Success! Success!" );
                        }
                    });
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("unzipError : ", mPackDownloadUrl);
            // An unzip failure returns a localized error text, so onPostExecute does not record
            // the pack as installed.
            return mContext.getResources().getString(R.string.unzip_error);
        }

        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // take CPU lock to prevent CPU from going off if the user
        // presses the power button during download
        PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        // Acquired without a timeout and tagged with the class name, so the release in the end
        // callbacks is required.
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                getClass().getName());
        mWakeLock.acquire();
        Log.d("download file", "start download pack " + mPackInappId);
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        // Values from both phases arrive on one 0–100 scale and are forwarded to observers keyed
        // by pack id.
        int downloadProgressPreview = (progress[0]);
        postNotificationUpdateProgress(mPackInappId, downloadProgressPreview);
        Log.d("download file", "progress download pack " + mPackInappId + " " + String.valueOf(downloadProgressPreview) + "%");
    }

    @Override
    protected void onCancelled(String result) {
        super.onCancelled(result);
        // AsyncTask calls this instead of onPostExecute after a cancel, so the lock must also be
        // released here.
        mWakeLock.release();
    }

    @Override
    protected void onPostExecute(String result) {
        mWakeLock.release();
        Log.d("zip-onPostExecute", mPackInappId);
        if (result != null) {
            Toast.makeText(mContext, "Download error: " + result, Toast.LENGTH_LONG).show();
            ObservingService.defaultService().postNotification("pack_download_error", mPackInappId);
        }
        else {
            String packVersion = mPackVersion;
            // Without an explicit version, the store catalogue's version for this pack is used,
            // falling back to 1.0 if the pack is not listed.
            if(packVersion == null)
            { //version mac dinh
                packVersion = "1.0";
                for (KeyboardPack store_pack : StoreManager.getInstance(mContext).getAllStorePacks().getPacks()) {
                    if (store_pack.getPackInappId().equals(mPackInappId)) {
                        packVersion = store_pack.getPackVersion();
                        break;
                    }
                }
            }
            // Reads the installed-version map, adds this pack, and passes the whole map back
            // through the setter.
            Map<String, String> currentPackVersionList = StoreManager.getInstance(mContext).getCurrentPackVersionList();
            currentPackVersionList.put(mPackInappId, packVersion);
            StoreManager.getInstance(mContext).setCurrentPackVersionList(currentPackVersionList);
            // Must stay before removeNeedUpdatePack below; reversing the order would skip
            // refreshing favourites after an update.
            if(StoreManager.getInstance(mContext).getNeedUpdatePackList().contains(mPackInappId))
                Helper.refreshAllFavoriteTheme(mContext);
            StoreManager.getInstance(mContext).removeNeedUpdatePack(mPackInappId);
            ObservingService.defaultService().postNotification("update_tab_bar_badge", null);
            if(mPackName == null)
               Toast.makeText(mContext, mContext.getString(R.string.text_download_complete), Toast.LENGTH_SHORT).show();
            else {
                String downloadCompleteText = String.format(mContext.getString(R.string.text_download_complete_with_pack_name),
                        mPackName
                );
                Toast.makeText(mContext, downloadCompleteText, Toast.LENGTH_SHORT).show();
            }
            if(mListener != null)
                mListener.packDownloadCompleted(mPackInappId);

            KeyboardPack uniStorePack = null;
            // mark every theme of the downloaded pack as auto-favorite
            uniStorePack = Helper.getDownloadedThemePack(mContext, mPackInappId);

            // Every theme in the installed pack is saved as a favourite, and then one notification
            // tells observers to reload favourites.
            if(uniStorePack != null) {
                for (int i = 0; i < uniStorePack.getThemes().size(); i++) {
                    KeyboardTheme keyboardTheme = uniStorePack.getThemes().get(i);
                    Helper.saveThemeFavorite(mContext, keyboardTheme, true);
                }
                ObservingService.defaultService().postNotification("OBSERVING_UPDATE_FAVORITE_DATA", "auto-favorites");
            }
            // Posted last, after the version, favourites and listener are updated.
            ObservingService.defaultService().postNotification("pack_download_completed", mPackInappId);
        }
    }

    /**
     * Posts a map with progress and packInappId keys under pack_download_update_progress, so
     * observers can match each update to its pack.
     */
    public void postNotificationUpdateProgress(String pack_id, int progress) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("progress", progress);
        map.put("packInappId", pack_id);
        ObservingService.defaultService().postNotification("pack_download_update_progress", map);
    }
}

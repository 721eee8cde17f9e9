/*
 * Runs pack downloads one at a time from a first-in, first-out queue of requests. addQueueDownload
 * appends a request and starts it only when nothing is in progress. packDownloadCompleted, called
 * back by each PackDownloadTask, drops the finished pack's entries and starts the new head of the
 * queue. statusDownloadInProgress and queueDownLoad are the shared state, and cancelDownload
 * resets both. When the queue empties, the DownloadingAllPackKey preference is set false and
 * download_all_count is posted.
 */
package com.veldaro.manager;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.veldaro.services.ObservingService;

import java.util.ArrayList;
import java.util.HashMap;

public class DownloadQueueManager implements PackDownloadTask.PackDownloadTaskListener {
    private static DownloadQueueManager INSTANCE;
    boolean statusDownloadInProgress = false;
    String mKeyword;
    /**
     * Each entry keeps the context and the three strings needed to start a PackDownloadTask; the
     * entry at index 0 is the one started when a download completes.
     */
    ArrayList<HashMap<String, Object>> queueDownLoad = new ArrayList<>(0);

    public static synchronized DownloadQueueManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new DownloadQueueManager();
        }
        return INSTANCE;
    }

    public void addQueueDownload(Context context, String packInappId, String packName, String packVersion) {
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("context", context);
        hashMap.put("packInappId", packInappId);
        hashMap.put("packName", packName);
        hashMap.put("packVersion", packVersion);


        queueDownLoad.add(hashMap);


        // While a download runs, new requests only wait in the queue, and packDownloadCompleted
        // starts them in order.
        if (!statusDownloadInProgress) {
            statusDownloadInProgress = true;
            processDownload(context, packInappId, packName, packVersion);
        }
    }

    public void processDownload(Context context, String packInappId, String packName, String packVersion) {
        Log.d("unzipProcessDownload", packInappId);
        PackDownloadTask downloadTask = new PackDownloadTask(context, packInappId, packName, packVersion);
        downloadTask.setListener(this);

        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one; the task starts 1500 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                downloadTask.execute("");
            }
        }, 1500);
    }

    /**
     * Clears the queue and the status flag without touching a task already started; that task's
     * completion is handled by the check in packDownloadCompleted.
     */
    public void cancelDownload() {
        queueDownLoad.clear();
        statusDownloadInProgress = false;

        AppPreferences preferences = AppPreferences.defaultPreferences();
        preferences.setBoolean("DownloadingAllPackKey", false);
    }

    @Override
    public void packDownloadCompleted(String packInappId) {
        boolean wasQueued = false;
        // Removes every entry for this pack, stepping i back after each removal so the next entry
        // is not skipped. Example: after A completes, the queue [A, B, A] becomes [B].
        for (int i = 0; i < queueDownLoad.size(); i++) {
            if (queueDownLoad.get(i).get("packInappId").equals(packInappId)) {
                queueDownLoad.remove(i);
                i--;
                wasQueued = true;
            }
        }
        // A task whose entry a cancel cleared leaves the queue to the download started after it.
        if (!wasQueued && statusDownloadInProgress) {
            return;
        }

        //next process download
        if (queueDownLoad.size() > 0) {
            HashMap<String, Object> nextDownload = queueDownLoad.get(0);
            Context context = (Context) nextDownload.get("context");
            String packInappId1 = (String) nextDownload.get("packInappId");
            String packName = (String) nextDownload.get("packName");
            String packVersion = (String) nextDownload.get("packVersion");

            processDownload(context, packInappId1, packName, packVersion);
        }
        else {
            statusDownloadInProgress = false;
        }

        // Reached with an empty queue either after the last download or when a cancelled task
        // completes with nothing queued.
        if (queueDownLoad.size() <= 0) {
            AppPreferences preferences = AppPreferences.defaultPreferences();
            preferences.setBoolean("DownloadingAllPackKey", false);
            ObservingService.defaultService().postNotification("download_all_count", null);
        }
    }
}

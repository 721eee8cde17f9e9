/*
 * Runs pack downloads one at a time through a shared first-in, first-out queue. Adding to an empty
 * queue starts a PackDownloadTask at once and marks the entry as downloading; otherwise the pack
 * waits. Removing an entry by pack id starts the new head if it is still waiting, so the head
 * entry is the one downloading.
 */
package com.veldaro.manager;

import android.content.Context;

import com.veldaro.object.KeyboardPack;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Queue of pack downloads. Each entry is a map with "id" and "status"; waiting entries also keep "pack".
 */
public class PackDownloadQueueManager {
    private static final String TAG = "PackDownloadQueueManager";

    private static PackDownloadQueueManager mInstance = null;


    private static final int QUEUE_STATUS_WAITING = 0;
    private static final int QUEUE_STATUS_DOWNLOADING = 1;

    private Context mContext;
    /**
     * Raw LinkedList of maps whose order is the download order; getInstance creates it together
     * with the instance.
     */
    private List mDownloadQueue;

    public PackDownloadQueueManager(Context context){

        mContext = context;
    }

    /**
     * Synchronized lazy creation. The context from the first call is kept, and later contexts are
     * ignored.
     */
    public synchronized static PackDownloadQueueManager getInstance(Context mContext) {
        if(mInstance == null) {
            mInstance = new PackDownloadQueueManager(mContext);
            mInstance.mDownloadQueue = new LinkedList();
        }

        return mInstance;
    }

    /**
     * For example, adding A to an empty queue starts A at once. Adding B then stores it as waiting
     * until A is removed.
     */
    public void addPackDownloadQueue(KeyboardPack packItem) {

        if(mDownloadQueue.size() == 0) {
            PackDownloadTask downloadTask = new PackDownloadTask(mContext, packItem.getPackInappId(),packItem.getPackName(), packItem.getPackVersion());
            downloadTask.execute("");
            Map mapPackDownload = new HashMap();
            mapPackDownload.put("id", packItem.getPackInappId());
            mapPackDownload.put("status", QUEUE_STATUS_DOWNLOADING);
            mDownloadQueue.add(mapPackDownload);
        } else {
            Map mapPackDownload = new HashMap();
            mapPackDownload.put("id", packItem.getPackInappId());
            mapPackDownload.put("status", QUEUE_STATUS_WAITING);
            mapPackDownload.put("pack", packItem);
            mDownloadQueue.add(mapPackDownload);
        }
    }

    /**
     * Matching uses only the in-app id, so a pack carrying just that id is enough.
     */
    public void removePackDownloadQueue(String packInappId) {
        KeyboardPack packItem = new KeyboardPack();
        packItem.setPackInappId(packInappId);
        removePackDownloadQueue(packItem);
    }

    public void removePackDownloadQueue(KeyboardPack packItem) {

        int downloadQueueIndex = -1;
        for(int i=0; i<mDownloadQueue.size(); i++) {
            Map downloadQueueItem = (Map)mDownloadQueue.get(i);
            if(downloadQueueItem.get("id").equals(packItem.getPackInappId())) {
                downloadQueueIndex = i;
                break;
            }
        }

        // An unknown id leaves the queue unchanged and starts nothing.
        if(downloadQueueIndex != -1) {
            mDownloadQueue.remove(downloadQueueIndex);
            if(mDownloadQueue.size() > 0) {
                Map nextItem = (Map)mDownloadQueue.get(0);
                // Status values are boxed Integers, so equals compares them by value. A head that
                // is already downloading is not started again, as when a waiting entry behind it
                // is removed.
                if(nextItem.get("status").equals(QUEUE_STATUS_WAITING)) {
                    KeyboardPack nextPack = (KeyboardPack)nextItem.get("pack");
                    PackDownloadTask downloadTask = new PackDownloadTask(mContext, nextPack.getPackInappId(), nextPack.getPackName(), nextPack.getPackVersion());
                    downloadTask.execute("");
                    nextItem.put("status", QUEUE_STATUS_DOWNLOADING);
                }
            }
        }
    }
}

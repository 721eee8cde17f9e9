/*
 * Counts how often themes from subscription packs are used and uploads those counts to a server.
 * Each use first lands in an in-memory map keyed by theme id, through updateSubscriptionUsageData,
 * UpdateUsageDataAsync and updateUsageData. addUsageLog then writes one row per theme to SQLite
 * and clears the map. uploadLogToServer starts UploadUsageLogAsync, which sends up to 200 rows as
 * Base64-encoded JSON at most once per two hours and deletes the sent rows when the server reports
 * success.
 */
package com.veldaro.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.veldaro.object.APIError;
import com.veldaro.object.UserProfile;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KeyboardSubscriptionLog extends SQLiteOpenHelper {
    private final String TAG = this.getClass().getSimpleName();

    /**
     * With DB_VERSION at 1, raising the version makes SQLiteOpenHelper call onUpgrade, which drops
     * every stored row.
     */
    private static final String DB_NAME = "PastelKeyboardSubscriptionLog";
    private static final int DB_VERSION = 1;

    private static final String TABLE_NAME = "keyboard_subscription_log";

    /**
     * These columns appear in this order in onCreate, and getUsageLogData reads the row by
     * position 0 to 4 in the same order, so reordering them changes what each position holds.
     */
    private static final String COL_LOG_ID = "log_id";
    private static final String COL_PACK_ID = "pack_id";
    private static final String COL_THEME_ID = "theme_id";
    private static final String COL_USAGE_COUNT = "usage_count";
    private static final String COL_LOG_TIMESTAMP = "log_timestamp";

    private Date startKeyboardTimer;
    private Date startAppTimer;

    // second
    private static int UPLOAD_USAGE_LOG_INTERVER_SECOND = 7200; //2 hrs

    /**
     * Shared by every method that touches the table; each one reassigns it from
     * getWritableDatabase and closes it before returning.
     */
    private static SQLiteDatabase databaseKeyboardUsageLog;
    /**
     * Set by the first getSharedInstance call; addUsageLog and the upload task reach the table
     * through it.
     */
    private static KeyboardSubscriptionLog mInstance = null;
    /**
     * Captured only on the first getSharedInstance call; later calls with another context do not
     * replace it, and both async tasks are given this one.
     */
    private static Context mContext;

    /**
     * Each inner map holds "packId", "themeId", "count" and "timestamp" (in seconds) as Integer
     * values. updateUsageData writes them and addUsageLog reads them back with int casts, so the
     * keys in both places must match.
     */
    private HashMap<Integer, HashMap> tempKeyboardUsage; //theme_id

    public KeyboardSubscriptionLog(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * The context passed on later calls is ignored, and instances made directly with the
     * constructor do not set mContext.
     */
    public static KeyboardSubscriptionLog getSharedInstance(Context context) {
        if (mInstance == null) {
            mInstance = new KeyboardSubscriptionLog(context);
            mContext = context;
        }
        return mInstance;
    }

    /**
     * Runs only when the database file is first created. AUTOINCREMENT keeps SQLite from reusing
     * the ids of deleted rows, so ids already sent to the server are not given to later rows.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        Log.i(TAG, "create usage log sqlite table");
        String CREATE_PREFERENCES_TABLE = "CREATE TABLE " + TABLE_NAME + " (" +
                COL_LOG_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                COL_PACK_ID + " INTEGER, " +
                COL_THEME_ID + " INTEGER, " +
                COL_USAGE_COUNT + " INTEGER, " +
                COL_LOG_TIMESTAMP + " INTEGER);";
        sqLiteDatabase.execSQL(CREATE_PREFERENCES_TABLE);
    }

    /**
     * Any version change drops the table, so rows not yet uploaded are lost.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        Log.i(TAG, "upgrade usage log sqlite table");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(sqLiteDatabase);
    }

    /**
     * Records a use only when the user is logged in, the subscription is active, and packInAppId
     * is among the subscription's downloaded packs. A repeat use of the same theme adds 1 to count
     * and moves timestamp to now, keeping the packId from the first use. Example: three uses of
     * theme 5 give one entry with count 3 and the time of the third use.
     */
    private void updateUsageData(int packId, int themeId, String packInAppId) {
        if (Setting.isUserLoggedIn()) {
            UserProfile userProfile = Setting.getUserProfile();
            if (userProfile.isUserSubscriptionActive()) { //if subscription valid,
                // check if the active/selected pack is in the in-App pid list?
                List<String> downloadedPackInAppIdList = userProfile.getSubscriptionDownloadedPackInAppIdList();
                if (downloadedPackInAppIdList.contains(packInAppId)) { // current active-pack exist in subscription list
                    // write int time (seconds) to assoc array/list, key is themeId
                    Date now = new Date();
                    // Milliseconds since the epoch divided by 1000 gives whole seconds, cast to
                    // int to match the int casts in addUsageLog.
                    Integer mTimestamp = (int) (now.getTime() / 1000); // for db record

                    if(tempKeyboardUsage == null){
                        tempKeyboardUsage = new HashMap<Integer, HashMap>(0);
                    }

                    if(tempKeyboardUsage.containsKey(themeId)) {
                        HashMap cachedItem = tempKeyboardUsage.get(themeId);
                        cachedItem.put("count", (int) cachedItem.get("count") + 1);
                        cachedItem.put("timestamp", (int) mTimestamp);

                    } else{
                        HashMap mKeyboardUse = new HashMap();
                        mKeyboardUse.put("packId", packId);
                        mKeyboardUse.put("themeId", themeId);
                        mKeyboardUse.put("count", 1);
                        mKeyboardUse.put("timestamp", (int) mTimestamp);
                        tempKeyboardUsage.put(themeId, mKeyboardUse);
                    }

                }

            }

        }
    }

    /**
     * Packs the arguments into a map and hands them to UpdateUsageDataAsync, so the subscription
     * checks in updateUsageData run on a background thread. The keys put here are the ones read
     * back in doInBackground.
     */
    public void updateSubscriptionUsageData(int packId, int themeId, String packInAppId) {
        // add thread to communicate with local sqlite
        UpdateUsageDataAsync mUpdateUsageDataTask = new UpdateUsageDataAsync(mContext, this);
        HashMap usageData = new HashMap();
        usageData.put("packId", packId);
        usageData.put("themeId", themeId);
        usageData.put("packInAppId", packInAppId);
        mUpdateUsageDataTask.execute(usageData);
    }

    /**
     * Does nothing if no use has been cached since this object was created. Each cached theme
     * becomes one row, then the cache is cleared so the same uses are not written twice. After the
     * database is closed, getUsageLogData re-reads the table and its list is not kept.
     */
    public void addUsageLog(){
        if(tempKeyboardUsage != null) {
            databaseKeyboardUsageLog = this.getWritableDatabase();
            for (Integer key : tempKeyboardUsage.keySet()) {
                HashMap cachedItem = tempKeyboardUsage.get(key);
                int packId = (int) cachedItem.get("packId");
                int themeId = (int) cachedItem.get("themeId");
                int count = (int) cachedItem.get("count");
                int timestamp = (int) cachedItem.get("timestamp");

                ContentValues cv;
                cv = new ContentValues();
                cv.put(COL_PACK_ID, packId);
                cv.put(COL_THEME_ID, themeId);
                cv.put(COL_USAGE_COUNT, count);
                cv.put(COL_LOG_TIMESTAMP, timestamp);
                databaseKeyboardUsageLog.insert(TABLE_NAME, null, cv);
            }
            tempKeyboardUsage.clear();
            databaseKeyboardUsageLog.close();
            mInstance.getUsageLogData();
        }
    }

    /**
     * Passes "200" as the LIMIT with no ORDER BY, so at most 200 rows come back. log_id is read as
     * a string because deleteUsageLog later puts the ids into the SQL as quoted text. An exception
     * while reading is printed, and the items read so far are returned.
     */
    private List<SubscriptionLogItem> getUsageLogData() {
        List<SubscriptionLogItem> subscriptionLogItemList = new ArrayList<>();
        databaseKeyboardUsageLog = this.getWritableDatabase();
        Cursor cursor = databaseKeyboardUsageLog.query(TABLE_NAME, null, null, null, null, null, null, "200");
        try{
            if (cursor != null) {
                cursor.moveToFirst();
            }

            while (!cursor.isAfterLast()) {
                String logId = cursor.getString(0);
                Integer packId = cursor.getInt(1);
                Integer themeId = cursor.getInt(2);
                Integer usageCount = cursor.getInt(3);
                Integer logTimestamp = cursor.getInt(4);
                SubscriptionLogItem mSubscriptionLogItem = new SubscriptionLogItem();
                mSubscriptionLogItem.setLogId(logId);
                mSubscriptionLogItem.setPackId(packId);
                mSubscriptionLogItem.setThemeId(themeId);
                mSubscriptionLogItem.setUsageCount(usageCount);
                mSubscriptionLogItem.setLogTimestamp(logTimestamp);

                subscriptionLogItemList.add(mSubscriptionLogItem);
                cursor.moveToNext();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        if (cursor != null) {
            cursor.close();
        }
        databaseKeyboardUsageLog.close();
        return subscriptionLogItemList;
    }

    /**
     * Joins the ids into one quoted, comma-separated list. Example: ids 3, 4 and 9 give the
     * condition log_id in ('3','4','9').
     */
    private void deleteUsageLog(List<String> logIdList){
        Log.d("UploadUsageLogAsync", "start delete sent log 2");
        String mLogIdList = "";
        for(int i=0;i<logIdList.size();i++){
            String id = logIdList.get(i);
            if(i == logIdList.size()-1){
                mLogIdList = mLogIdList + "'"+id+"'";
            }else{
                mLogIdList = mLogIdList + "'"+id+"',";
            }
        }
        Log.d("UploadUsageLogAsync", "will get database and prepare to delete");
        databaseKeyboardUsageLog = this.getWritableDatabase();
        Log.d("UploadUsageLogAsync", "did get database and prepare to delete");
        String condition = "log_id in ("+mLogIdList+")";
        databaseKeyboardUsageLog.delete(TABLE_NAME, condition, null);
        Log.d("UploadUsageLogAsync", "deleted sent log from database success");
        databaseKeyboardUsageLog.close();
        Log.d("UploadUsageLogAsync", "close database");
    }

    /**
     * A null where clause makes delete remove every row in the table.
     */
    private void clearAllUsageLog() {
        databaseKeyboardUsageLog = this.getWritableDatabase();
        databaseKeyboardUsageLog.delete(TABLE_NAME,null,null);
        databaseKeyboardUsageLog.close();
    }

    /**
     * Starts the upload task only for a logged-in user whose subscription StoreManager reports as
     * active; the two-hour limit is checked inside the task.
     */
    public void uploadLogToServer() {
        Log.d("UploadUsageLogAsync", "call upload log");
        if (Setting.isUserLoggedIn()) {
            if(StoreManager.isUserSubscriptionActive()) {
                Log.d("UploadUsageLogAsync", "user subscription and prepare to upload log");
                new UploadUsageLogAsync(mContext).execute();
            }
        }
    }

    /**
     * Holds the log object through a WeakReference, so a pending task does not keep it alive.
     */
    private static class UpdateUsageDataAsync extends AsyncTask<HashMap, Void, Void> {
        WeakReference<KeyboardSubscriptionLog> mThisClass;

        public UpdateUsageDataAsync(Context context, KeyboardSubscriptionLog thisClass) {
            mThisClass = new WeakReference<>(thisClass);
        }

        @Override
        protected Void doInBackground(HashMap... hashMaps) {
            int packId = (int) hashMaps[0].get("packId");
            int themeId = (int) hashMaps[0].get("themeId");
            String packInAppId = hashMaps[0].get("packInAppId").toString();

            mThisClass.get().updateUsageData(packId, themeId, packInAppId);
            return null;
        }
    }

    /**
     * Holds one table row as it moves from getUsageLogData into the upload JSON and into the list
     * of ids to delete.
     */
    private class SubscriptionLogItem{
        private String mLogId;
        private Integer mPackId;
        private Integer mThemeId;
        private Integer mUsageCount;
        private Integer mLogTimestamp;

        String getLogId() {
            return mLogId;
        }

        void setLogId(String mLogId) {
            this.mLogId = mLogId;
        }

        public Integer getPackId() {
            return mPackId;
        }

        public void setPackId(Integer mPackId) {
            this.mPackId = mPackId;
        }

        public Integer getThemeId() {
            return mThemeId;
        }

        public void setThemeId(Integer mThemeId) {
            this.mThemeId = mThemeId;
        }

        public Integer getUsageCount() {
            return mUsageCount;
        }

        public void setUsageCount(Integer mUsageCount) {
            this.mUsageCount = mUsageCount;
        }

        public Integer getLogTimestamp() {
            return mLogTimestamp;
        }

        public void setLogTimestamp(Integer mLogTimestamp) {
            this.mLogTimestamp = mLogTimestamp;
        }
    }

    private static class UploadUsageLogAsync extends AsyncTask<Void, Void, Void> {
        private static String TASK_TAG = "UploadUsageLogAsync";
        WeakReference<Context> mContext;

        public UploadUsageLogAsync(Context context) {
            mContext = new WeakReference<>(context);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            Log.d(TASK_TAG, "start UploadUsageLogAsync background task");
            boolean readyToTransfer = false;
            Type dateType = new TypeToken<Date>() {}.getType();
            // Time of the last upload attempt, stored as a Date in app preferences. When it is
            // null no attempt has been made yet, and the task goes ahead at once.
            Date dt = (Date) AppPreferences.defaultPreferences(mContext.get()).getObject("ApplicationUsageLogTransferTime", dateType);
            if (dt != null) { // transfer already once
                Date now = new Date();
                // The absolute difference means a stored time later than now also counts as
                // elapsed time. Example: an attempt 7,300 s ago exceeds 7,200 and uploads, while
                // exactly 7,200 s does not, since the test is strictly greater.
                long timeDiff = Math.abs(now.getTime() - dt.getTime());
                long seconds = TimeUnit.SECONDS.convert(timeDiff, TimeUnit.MILLISECONDS);
                if(seconds > KeyboardSubscriptionLog.UPLOAD_USAGE_LOG_INTERVER_SECOND) { // exceed transfer interval
                    readyToTransfer = true;
                }
            }else{
                readyToTransfer = true;
            }

            if(readyToTransfer) {
                Date now = new Date();
                // The new time is stored before any row is read or sent, so an attempt that finds
                // no rows or fails on the server still starts a fresh two-hour wait.
                AppPreferences.defaultPreferences(mContext.get()).setObject("ApplicationUsageLogTransferTime", now, dateType);
                final List<SubscriptionLogItem> logItems = mInstance.getUsageLogData();
                JSONArray logArray = new JSONArray();
                try {
                    // With no rows, nothing is sent and nothing is deleted.
                    if (logItems.size() > 0) {
                        for (SubscriptionLogItem mLogItem : logItems) {
                            JSONObject mLog = new JSONObject();
                            mLog.put("logId", mLogItem.getLogId());
                            mLog.put("packId", mLogItem.getPackId());
                            mLog.put("themeId", mLogItem.getThemeId());
                            mLog.put("usageCount", mLogItem.getUsageCount());
                            mLog.put("timestamp", mLogItem.getLogTimestamp());
                            logArray.put(mLog);
                        }

                        StoreManager mStoreManager = StoreManager.getInstance(mContext.get());
                        Log.d(TASK_TAG, "start upload log");
                        // The JSON text is Base64-encoded with DEFAULT flags, which insert line
                        // breaks into the output, before it is passed to StoreManager.
                        mStoreManager.uploadSubscriptionLogToServer(Base64.encodeToString(logArray.toString().getBytes(), Base64.DEFAULT), new StoreManager.APIManagerListener() {
                            @Override
                            public void onResult(Object result) {
                                Log.d(TASK_TAG, "upload log success");
                                // delete the log
                                List<String> logIds = new ArrayList<>();
                                for (SubscriptionLogItem mLogItem : logItems) {
                                    String logId = mLogItem.getLogId();
                                    logIds.add(logId);
                                }
                                Log.d(TASK_TAG, "start delete log");

                                mInstance.deleteUsageLog(logIds);
                            }

                            @Override
                            public void onError(APIError error) {
                                Log.d("upload log", "eror upload "+error.getErrorDescription());
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    }

    /**
     * Runs addUsageLog on a background thread, holding the log object through a WeakReference.
     */
    private static class TransferLogToDBAsync extends AsyncTask<Void, Void, Void> {
        WeakReference<KeyboardSubscriptionLog> mThisClass;

        public TransferLogToDBAsync(Context context, KeyboardSubscriptionLog thisClass) {
            mThisClass = new WeakReference<>(thisClass);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            mThisClass.get().addUsageLog();
            return null;
        }
    }
}

/*
 * Records translation API usage for a logged-in user with an active subscription and sends it to
 * the server in batches. updateSubscriptionUsageData hands each record to a background task, which
 * appends a map to the in-memory buffer tempKeyboardUsage. addUsageLog later writes that buffer
 * into the SQLite table and empties it. uploadLogToServer starts a task that runs at most once per
 * interval: it reads up to 200 rows, posts them as Base64-encoded JSON and deletes the sent rows
 * on success. The static nested tasks reach the helper through the static mInstance and mContext.
 * Each read, insert and delete method reopens the shared static handle databaseKeyboardUsageLog
 * and closes it again.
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

public class KeyboardSubscriptionTranslationLog extends SQLiteOpenHelper {
    //for debug
    private final String TAG = this.getClass().getSimpleName();
    
    // All Static variables
    // Database Version
    private static final int DB_VERSION = 1;
    
    // Database Name
    private static final String DB_NAME = "PastelKeyboardSubscriptionTranslationLog";
    
    // Database table name
    private static final String TABLE_NAME = "keyboard_subscription_translation_log";
    
    // table columns names
    private static final String COL_LOG_ID = "log_id";
    private static final String COL_API_NAME = "api_name";
    private static final String COL_API_VERSION = "api_version";
    private static final String COL_CHARACTER_COUNT = "character_count";
    private static final String COL_SOURCE_LANGUAGE_CODE = "source_language_code";
    private static final String COL_DESTINATION_LANGUAGE_CODE = "destination_language_code";
    /**
     * Holds seconds since the epoch, written as an int by updateUsageData and sent as
     * usageTimestampGmt.
     */
    private static final String COL_LOG_TIMESTAMP = "log_timestamp";
    
    /**
     * Set only by getSharedInstance. The static upload task reads and deletes rows through this
     * field, not through the object that started it.
     */
    private static KeyboardSubscriptionTranslationLog mInstance = null;
    /**
     * Set together with mInstance, so later getSharedInstance calls keep the first caller's
     * context. The upload task receives this context for preferences and StoreManager.
     */
    private static Context mContext;

    /**
     * Static handle reassigned by every method that touches the table and closed after each use.
     * No method may assume it is still open from an earlier call.
     */
    private static SQLiteDatabase databaseKeyboardUsageLog;
    /**
     * Buffered entries waiting for addUsageLog. The list is created on the first accepted record
     * and emptied after each flush. Each map carries api_name, api_version, character_count,
     * source_language_code, destination_language_code and timestamp.
     */
    private ArrayList<HashMap> tempKeyboardUsage;
    private Date startAppTimer;
    private Date startKeyboardTimer;

    /**
     * Minimum gap between uploads in seconds; 7200 s is two hours. It is compared against the
     * stored last-transfer time in UploadUsageLogAsync.
     */
    private static int UPLOAD_USAGE_LOG_INTERVER_SECOND = 7200;


    //SharedInstance -------------------------------------------------------------------------------------------
    public static KeyboardSubscriptionTranslationLog getSharedInstance(Context context) {
        // The first call builds the helper, which opens the database, and stores the context
        // shared by the tasks. Later calls return the same object and ignore their context.
        if(mInstance == null) {
            mInstance = new KeyboardSubscriptionTranslationLog(context);
            mContext = context;
        }
        return mInstance;
    }

    //Constructor ----------------------------------------------------------------------------------------------
    public KeyboardSubscriptionTranslationLog(Context contexts) {
        super(contexts, DB_NAME, null, DB_VERSION);
        // Opening the writable database here runs onCreate on first launch, so the table exists
        // before any insert.
        databaseKeyboardUsageLog = this.getWritableDatabase();
    }//KeyboardSubscriptionTranslationLog constructor


    //DB Handling ----------------------------------------------------------------------------------------------
    // Create log table
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i(TAG, "create usage log sqlite table");

        // getUsageLogData reads columns by position, so this order must stay log_id, api_name,
        // api_version, character_count, source, destination, timestamp.
        String CREATE_LOG_TABLE = "CREATE TABLE " + TABLE_NAME
                + " (" + COL_LOG_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COL_API_NAME + " TEXT, "
                + COL_API_VERSION + " INTEGER, "
                + COL_CHARACTER_COUNT + " INTEGER, "
                + COL_SOURCE_LANGUAGE_CODE + " TEXT, "
                + COL_DESTINATION_LANGUAGE_CODE + " TEXT, "
                + COL_LOG_TIMESTAMP + " INTEGER);";
        db.execSQL(CREATE_LOG_TABLE);
    }//onCreate


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(TAG, "upgrade usage log sqlite table");

        // Dropping discards every stored row, uploaded or not, before the table is rebuilt, so
        // raising DB_VERSION loses unsent usage.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }//onUpgrade

    /**
     * Packs the arguments into a map and passes it to UpdateUsageDataAsync, so the login and
     * subscription checks in updateUsageData run on a background thread. Nothing reaches the
     * database until addUsageLog runs.
     */
    public void updateSubscriptionUsageData(String api_name, int api_version, int character_count, String source_language_code, String destination_language_code) {
        //update usage data background
        UpdateUsageDataAsync check = new UpdateUsageDataAsync(mContext, KeyboardSubscriptionTranslationLog.this);
        HashMap hashAutoCompletionAPI = new HashMap();
        hashAutoCompletionAPI.put("api_name", api_name);
        hashAutoCompletionAPI.put("api_version", api_version);
        hashAutoCompletionAPI.put("character_count", character_count);
        hashAutoCompletionAPI.put("source_language_code", source_language_code);
        hashAutoCompletionAPI.put("destination_language_code", destination_language_code);
        check.execute(hashAutoCompletionAPI);
    }

    /**
     * Buffers one entry only when a user is logged in and StoreManager reports an active
     * subscription at the moment the task runs. Otherwise the usage is dropped, not queued for
     * later.
     */
    private void updateUsageData(String api_name, int api_version, int character_count, String source_language_code, String destination_language_code) {
        Date currentDate = new Date();

        if (Setting.isUserLoggedIn()) {
            if(StoreManager.isUserSubscriptionActive()) {
                // Milliseconds are divided down to whole seconds, so 1,234,567 ms gives 1,234.
                int timestamp = (int)(currentDate.getTime()/1000);

                if (tempKeyboardUsage == null) {
                    tempKeyboardUsage = new ArrayList<HashMap>(0);
                }

                HashMap hashAutoCompletionAPI = new HashMap();
                hashAutoCompletionAPI.put("api_name", api_name);
                hashAutoCompletionAPI.put("api_version", api_version);
                hashAutoCompletionAPI.put("character_count", character_count);
                hashAutoCompletionAPI.put("source_language_code", source_language_code);
                hashAutoCompletionAPI.put("destination_language_code", destination_language_code);
                hashAutoCompletionAPI.put("timestamp", timestamp);

                tempKeyboardUsage.add(hashAutoCompletionAPI);
            }
        }
    }

    /**
     * Flushes the buffer by inserting one row per buffered map, with log_id assigned by
     * AUTOINCREMENT, then empties the buffer and closes the database. If nothing was ever
     * buffered, the list is still null and nothing happens.
     */
    public void addUsageLog() {
        if(tempKeyboardUsage != null) {
            databaseKeyboardUsageLog = this.getWritableDatabase();
            for(HashMap hashTemp: tempKeyboardUsage) {
                // updateUsageData sets every key, so each lookup finds a value. The int casts
                // unbox the stored Integer objects.
                int api_version =  (int)hashTemp.get("api_version");
                int character_count = (int)hashTemp.get("character_count");
                String api_name = hashTemp.get("api_name").toString();
                String source_language_code = hashTemp.get("source_language_code").toString();
                String destination_language_code = hashTemp.get("destination_language_code").toString();
                int timestamp = (int)hashTemp.get("timestamp");


                ContentValues insertValues = new ContentValues();
                insertValues.put(COL_API_NAME, api_name);
                insertValues.put(COL_API_VERSION, api_version);
                insertValues.put(COL_CHARACTER_COUNT, character_count);
                insertValues.put(COL_SOURCE_LANGUAGE_CODE, source_language_code);
                insertValues.put(COL_DESTINATION_LANGUAGE_CODE, destination_language_code);
                insertValues.put(COL_LOG_TIMESTAMP, timestamp);

                databaseKeyboardUsageLog.insert(TABLE_NAME, null, insertValues);
            }

            // Clearing after the inserts keeps the same entries from being written again on the
            // next flush.
            tempKeyboardUsage.clear();
            databaseKeyboardUsageLog.close();

            mInstance.getUsageLogData();

        }
    }

    /**
     * Reads at most 200 rows into SubscriptionLogItem objects; that cap is the size of one upload
     * batch. A failure while reading is printed, and the rows read so far are still returned.
     */
    private List<SubscriptionLogItem> getUsageLogData() {
        List<SubscriptionLogItem> getUsageLog = new ArrayList<SubscriptionLogItem>();

        databaseKeyboardUsageLog = this.getWritableDatabase();
        // No selection or ordering is given, and the final argument is the LIMIT clause.
        Cursor cursor = databaseKeyboardUsageLog.query(TABLE_NAME, null, null, null, null, null, null, "200");
        try {
            if (cursor != null) {
                cursor.moveToFirst();
            }
            while (!cursor.isAfterLast()) {
                // Columns are read by index, from 0 log_id through 6 log_timestamp. log_id is read
                // as text so it can be sent and later quoted in deleteUsageLog.
                String log_id = cursor.getString(0);
                String api_name = cursor.getString(1);
                Integer api_version = cursor.getInt(2);
                Integer character_count = cursor.getInt(3);
                String source_language_code = cursor.getString(4);
                String destination_language_code = cursor.getString(5);
                Integer timestamp = cursor.getInt(6);

                SubscriptionLogItem objUsageLog = new SubscriptionLogItem();
                objUsageLog.setLogId(log_id);
                objUsageLog.setApiName(api_name);
                objUsageLog.setApiVersion(api_version);
                objUsageLog.setCharacterCount(character_count);
                objUsageLog.setSourceLanguageCode(source_language_code);
                objUsageLog.setDestinationLanguageCode(destination_language_code);
                objUsageLog.setLogTimestamp(timestamp);

                getUsageLog.add(objUsageLog);

                cursor.moveToNext();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        databaseKeyboardUsageLog.close();

        return getUsageLog;
    }

    /**
     * Deletes exactly the rows whose ids were sent. It is called from the upload success callback
     * with a non-empty list. Ids are joined as quoted values with no comma after the last, so ids
     * 3 and 4 give log_id in ('3','4').
     */
    private void deleteUsageLog(List<String> deleteLogId) {
        Log.d(TAG, "UploadUsageLogAsync: start delete sent log 2");
        String logToDelete = "";
        for(int i=0; i<deleteLogId.size(); i++) {
            String deleteLogIdString = deleteLogId.get(i);
            if(i == deleteLogId.size()-1) {
                logToDelete += "'"+deleteLogIdString+"'";
            } else {
                logToDelete += "'"+deleteLogIdString+"',";
            }
        }

        Log.d(TAG, "UploadUsageLogAsync: will get database and prepare to delete");
        databaseKeyboardUsageLog = this.getWritableDatabase();
        Log.d(TAG, "UploadUsageLogAsync: did get database and prepare to delete");
        String where = COL_LOG_ID + " in (" + logToDelete + ")";
        databaseKeyboardUsageLog.delete(TABLE_NAME, where, null);
        Log.d(TAG, "UploadUsageLogAsync: deleted sent log from database success");
        databaseKeyboardUsageLog.close();
        Log.d(TAG, "UploadUsageLogAsync: close database");
    }

    /**
     * Removes every row, sent or not, with one delete that has no where clause.
     */
    private void clearAllUsageLog() {
        databaseKeyboardUsageLog = this.getWritableDatabase();
        databaseKeyboardUsageLog.delete(TABLE_NAME, null, null);
        databaseKeyboardUsageLog.close();
    }

    /**
     * Starts the upload task only for a logged-in user whose stored profile reports an active
     * subscription; the task itself decides whether enough time has passed. updateUsageData checks
     * the subscription through StoreManager instead.
     */
    public void uploadLogToServer() {
        Log.d(TAG, "UploadUsageLogAsync: call upload log");
        if (Setting.isUserLoggedIn()) {
            UserProfile userProfile = Setting.getUserProfile();
            Log.d(TAG, "UploadUsageLogAsync: user loged in");
            if(userProfile.isUserSubscriptionActive()) {
                Log.d(TAG, "UploadUsageLogAsync: user subscription and prepare to upload log");
                new UploadUsageLogAsync(mContext).execute();
            }
        }
    }

    /**
     * Static nested class, so it holds no reference to an outer instance. It works on the database
     * through mInstance and keeps the context only through a weak reference.
     */
    private static class UploadUsageLogAsync extends AsyncTask<Void, Void, Void> {
        private static String TASK_TAG = "UploadTranslationUsageLogAsync";
        WeakReference<Context> mContext;

        public UploadUsageLogAsync(Context context) {
            mContext = new WeakReference<>(context);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            Log.d(TASK_TAG, "start UploadUsageLogAsync background task");
            // Type passed to AppPreferences so the last transfer time is stored and read back as a
            // Date.
            Type type = new TypeToken<Date>(){}.getType();

            AppPreferences appPreferences = AppPreferences.defaultPreferences(mContext.get());
            Date appTranslationUsageLogTransferDate = (Date) appPreferences.getObject("ApplicationTranslationUsageLogTransferTime", type);

            // With no stored time, the first run always uploads.
            boolean shouldUploadLogByTimeDifference = true;

            if(appTranslationUsageLogTransferDate != null) {
                Date currentDate = new Date();
                // The absolute difference means a stored time later than now is also measured by
                // its distance. A gap of 7,260,000 ms is 7,260 s, which is above 7,200, so the
                // upload goes ahead. A gap of 5,400,000 ms is 5,400 s, so the upload is skipped.
                long diff = Math.abs(currentDate.getTime() - appTranslationUsageLogTransferDate.getTime());
                long durationDiffInSecond = TimeUnit.SECONDS.convert(diff, TimeUnit.MILLISECONDS);

                if(durationDiffInSecond > UPLOAD_USAGE_LOG_INTERVER_SECOND) {
                    shouldUploadLogByTimeDifference = true;
                } else {
                    shouldUploadLogByTimeDifference = false;
                }
            }

            if(shouldUploadLogByTimeDifference) {
                Date currentDateTime = new Date();
                // The time is saved before rows are read or sent, so an empty table or a failed
                // upload still waits a full interval before the next attempt.
                appPreferences.setObject("ApplicationTranslationUsageLogTransferTime", currentDateTime, type);

                JSONArray jsonArray = new JSONArray();
                // The same list later supplies the ids to delete, so only rows that were actually
                // sent are removed, even if new rows are inserted meanwhile.
                List<SubscriptionLogItem> subscription_translation_log =  mInstance.getUsageLogData();

                try {
                    // With no rows nothing is sent, though the transfer time above has already
                    // moved forward.
                    if(subscription_translation_log.size()>0) {
                        for(final SubscriptionLogItem logItem: subscription_translation_log) {
                            JSONObject itemObject = new JSONObject();
                            itemObject.put("logId", logItem.getLogId());
                            itemObject.put("apiName", logItem.getApiName());
                            itemObject.put("apiVersion", logItem.getApiVersion());
                            itemObject.put("characterCount", logItem.getCharacterCount());
                            itemObject.put("sourceLanguageCode", logItem.getSourceLanguageCode());
                            itemObject.put("destinationLanguageCode", logItem.getDestinationLanguageCode());
                            itemObject.put("usageTimestampGmt", logItem.getLogTimestamp());

                            jsonArray.put(itemObject);
                        }

                        StoreManager storeManager = StoreManager.getInstance(mContext.get());

                        //convert json to base64
                        byte[] data = jsonArray.toString().getBytes();
                        // The JSON text is turned into bytes with the platform default charset.
                        // Base64.DEFAULT inserts line breaks into long output.
                        String base64Json = Base64.encodeToString(data, Base64.DEFAULT);

                        Log.d(TASK_TAG, "start upload log");
                        // Rows are deleted only in onResult. onError just logs, so the rows stay
                        // in the table and go out again in a later upload.
                        storeManager.uploadSubscriptionTranslationLogToServer(base64Json, new StoreManager.APIManagerListener() {
                            @Override
                            public void onResult(Object object) {
                                Log.d(TASK_TAG, "upload log success");
                                List<String> logToDelete = new ArrayList<String>();
                                for(SubscriptionLogItem obj: subscription_translation_log) {
                                    logToDelete.add(obj.getLogId());
                                }
                                Log.d(TASK_TAG, "start delete log");
                                mInstance.deleteUsageLog(logToDelete);
                            }

                            @Override
                            public void onError(APIError error) {
                                Log.d("upload log", "error upload "+error.getErrorDescription());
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
     * Carries one usage map from updateSubscriptionUsageData to updateUsageData on a background
     * thread. Only the first map passed to execute is read. The context argument is not stored,
     * and the helper is held through a weak reference.
     */
    private static class UpdateUsageDataAsync extends AsyncTask<HashMap, Void, Void> {
        WeakReference<KeyboardSubscriptionTranslationLog> mThisClass;
        public UpdateUsageDataAsync(Context context, KeyboardSubscriptionTranslationLog thisClass) {
            mThisClass = new WeakReference<KeyboardSubscriptionTranslationLog>(thisClass);
        }

        @Override
        protected Void doInBackground(HashMap... hashData) {
            String api_name = hashData[0].get("api_name").toString();
            int api_version =  (int)hashData[0].get("api_version");
            int character_count = (int)hashData[0].get("character_count");
            String source_language_code = hashData[0].get("source_language_code").toString();
            String destination_language_code = hashData[0].get("destination_language_code").toString();
            mThisClass.get().updateUsageData(api_name, api_version, character_count, source_language_code, destination_language_code);
            return null;
        }
    }

    /**
     * Runs addUsageLog on a background thread, so buffered entries are written to SQLite off the
     * caller's thread.
     */
    private static class TransferLogToDBAsync extends AsyncTask<Void, Void, Void> {
        WeakReference<KeyboardSubscriptionTranslationLog> mThisClass;
        public TransferLogToDBAsync(Context context, KeyboardSubscriptionTranslationLog thisClass) {
            mThisClass = new WeakReference<KeyboardSubscriptionTranslationLog>(thisClass);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            mThisClass.get().addUsageLog();
            return null;
        }
    }

    //log object
    private class SubscriptionLogItem {
        /**
         * Holds one table row as read by getUsageLogData and serialized by UploadUsageLogAsync.
         * Each field stays an empty string or zero until its setter is called.
         */
        private String mLogId = "";
        private String mApiName = "";
        private Integer mApiVersion = 0;
        private Integer mCharacterCount = 0;
        private String mSourceLanguageCode = "";
        private String mDestinationLanguageCode = "";
        private Integer mLogTimestamp = 0;

        String getLogId() {
            return mLogId;
        }

        void setLogId(final String LOG_ID) {
            mLogId = LOG_ID;
        }

        public String getApiName() {
            return mApiName;
        }

        public void setApiName(final String API_NAME) {
            mApiName = API_NAME;
        }

        public Integer getApiVersion() {
            return mApiVersion;
        }

        public void setApiVersion(final Integer API_VERSION) {
            mApiVersion = API_VERSION;
        }

        public Integer getCharacterCount() {
            return mCharacterCount;
        }

        public void setCharacterCount(final Integer CHARACTER_COUNT) {
            mCharacterCount = CHARACTER_COUNT;
        }

        public String getSourceLanguageCode() {
            return mSourceLanguageCode;
        }

        public void setSourceLanguageCode(final String LANGUAGE_CODE) {
            mSourceLanguageCode = LANGUAGE_CODE;
        }

        public String getDestinationLanguageCode() {
            return mDestinationLanguageCode;
        }

        public void setDestinationLanguageCode(final String LANGUAGE_CODE) {
            mDestinationLanguageCode = LANGUAGE_CODE;
        }

        public Integer getLogTimestamp() {
            return mLogTimestamp;
        }

        public void setLogTimestamp(final Integer LOG_TIMESTAMP) {
            mLogTimestamp = LOG_TIMESTAMP;
        }

    }//SubscriptionLogItem

}// KeyboardSubscriptionTranslationLog

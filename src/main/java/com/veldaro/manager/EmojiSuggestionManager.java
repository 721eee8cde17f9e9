package com.veldaro.manager;

import android.content.Context;
import android.util.Log;

import com.veldaro.room.AppDatabase;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;

/***
 *      EmojiSuggestionManager -
 *
 * 1. copy the bundled emoji database from the app assets
 * 2. allow access of the emoji room database
 *
 */

public class EmojiSuggestionManager {
    private final String TAG = "EmojiSuggestionManager";
    private Context context;
    private AppDatabase mAppDataBase;
    private Disposable disposable;

    public EmojiSuggestionManager(Context context) {
        this.context = context;

    }

    /**
     * Stays null until copyAttachedDatabase("sg_emo.db") finds the file present or finishes
     * copying it.
     */
    public AppDatabase getRoomDatabase() {
        return mAppDataBase;
    }

    private void createEnglishRoomDatabase() {
        mAppDataBase = AppDatabase.getEmoEnDatabase(context);
        if(disposable != null && disposable.isDisposed()){
            disposable.dispose();
        }
    }

    private void createThaiRoomDatabase() {
        mAppDataBase = AppDatabase.getEmoThDatabase(context);
        if(disposable != null && disposable.isDisposed()){
            disposable.dispose();
        }
    }

    /**
     * The copy runs on the io scheduler and results are delivered on the main thread, so the
     * completion action that opens Room runs on the main thread.
     */
    private Observable getCopyDatabaseObservable(final String databaseName) {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return copyFileToDatabase(databaseName);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Copies the named asset into the app's database directory, and only when no file of that name
     * exists there yet, so an existing file is never overwritten. Only "sg_emo.db" opens a Room
     * database, at once when the file exists or once the copy completes.
     */
    public void copyAttachedDatabase(final String databaseName) {
        // check if database exists
        final File databaseFile = context.getDatabasePath(databaseName);

        if (databaseFile.exists()) {
            // Database already exists
            if (databaseName.equals("sg_emo.db")) createEnglishRoomDatabase();
            return;
        }
        // database file does not exist yet, make sure its directory exists before copy
        databaseFile.getParentFile().mkdirs();

        Action doOnCompleted = new Action() {
            @Override
            public void run() throws Exception {
                if (databaseName.equals("sg_emo.db") && databaseFile.exists()) {
                    createEnglishRoomDatabase();
                }
            }
        };

        Consumer<Throwable> doOnError = new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // database create failed
                throwable.printStackTrace();
                if(disposable != null && disposable.isDisposed()){
                    disposable.dispose();
                }
            }
        };

        disposable = getCopyDatabaseObservable(databaseName).doOnComplete(doOnCompleted).doOnError(doOnError).subscribe();

    }

    /**
     * Returns false on any IOException. The false value still completes the stream, so
     * doOnComplete runs either way.
     */
    private boolean copyFileToDatabase(String databaseName) {
        boolean copyed = false;
        File databaseFile = context.getDatabasePath(databaseName);
        InputStream is = null;
        OutputStream os = null;

        try {
            is = context.getAssets().open(databaseName);

            os = new FileOutputStream(databaseFile);
            byte[] buffer = new byte[8192];
            int length;
            // read returns -1 at end of stream; the loop stops on any count that is not positive.
            while ((length = is.read(buffer, 0, 8192)) > 0) {
                os.write(buffer, 0, length);
            }

            os.flush();
            os.close();
            is.close();

            copyed = true;
        } catch (IOException e) {
            Log.d(TAG, "Failed to open file", e);
            e.printStackTrace();
        } finally {
            closeQuietly(os);
            closeQuietly(is);
        }
        if (!copyed) {
            databaseFile.delete();
        }
        return copyed;
    }

    private void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

}

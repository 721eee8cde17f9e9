/*
 * Declares a Room schema of four entity tables and hands out three separately named databases
 * built from it: two plain emoji files and one main file encrypted through SafeHelperFactory. Each
 * getter builds its database on the first call and caches it in its own static field. Later calls
 * therefore return that same object whatever context is passed. All three getters register the
 * same version 1 to 2 migration, which adds the emoji and tag tables. The destroy methods only
 * clear a cached reference, so the next getter call builds a fresh instance.
 */
package com.veldaro.room;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.commonsware.cwac.saferoom.SafeHelperFactory;
import com.veldaro.room.emoji.EmoItem;
import com.veldaro.room.emoji.EmoDao;
import com.veldaro.room.emoji.EmoTagItem;
import com.veldaro.room.emoji.EmoTagDao;
import com.veldaro.room.emoji.TagItem;
import com.veldaro.room.emoji.TagDao;

/**
 * Version 2 must equal the end version of the migrations. With exportSchema false, Room writes no
 * schema file at build time.
 */
@Database(entities = {QuickTextItem.class,
        TagItem.class,
        EmoItem.class, EmoTagItem.class}, version = 2, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    // There is one cached instance per database file, and each getter fills only its own field.
    private static AppDatabase INSTANCE;
    private static AppDatabase EMOINSTANCE;
    private static AppDatabase EMOTHINSTANCE;

    public static AppDatabase getEmoEnDatabase(Context context) {
        if (EMOINSTANCE == null) {


            // IF NOT EXISTS makes re-running harmless; columns must match the EmoItem, EmoTagItem and
            // TagItem entities or Room's schema check fails on open.
            Migration MIGRATION_1_2 = new Migration(1, 2) {
                @Override
                public void migrate(SupportSQLiteDatabase database) {

                    database.execSQL("CREATE TABLE IF NOT EXISTS `emo` (`emo_id` INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,`word` TEXT NOT NULL UNIQUE,`word_line` INTEGER NOT NULL,`word_order` INTEGER NOT NULL,`usage_count` INTEGER NOT NULL)");
                    database.execSQL("CREATE TABLE IF NOT EXISTS `emo_tag` (`emo_tag_id` INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,`tag_id` INTEGER NOT NULL,`emo_id` INTEGER NOT NULL,`tag_order` INTEGER NOT NULL,`word_order` INTEGER NOT NULL)");
                    database.execSQL("CREATE TABLE IF NOT EXISTS `tag` (`tag_id` INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,`tag_order` INTEGER NOT NULL,`tag` TEXT NOT NULL UNIQUE)");
                }
            };

            // Building from the application context keeps the cached database from holding the
            // caller's activity. No openHelperFactory is set, so this file is not encrypted.
            EMOINSTANCE = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "sg_emo.db")
                    .addMigrations(MIGRATION_1_2)
                    .build();


        }

        return EMOINSTANCE;
    }

    public static AppDatabase getEmoThDatabase(Context context) {
        if (EMOTHINSTANCE == null) {


            Migration MIGRATION_1_2 = new Migration(1, 2) {
                @Override
                public void migrate(SupportSQLiteDatabase database) {

                    database.execSQL("CREATE TABLE IF NOT EXISTS `emo` (`emo_id` INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,`word` TEXT NOT NULL UNIQUE,`word_line` INTEGER NOT NULL,`word_order` INTEGER NOT NULL,`usage_count` INTEGER NOT NULL)");
                    database.execSQL("CREATE TABLE IF NOT EXISTS `emo_tag` (`emo_tag_id` INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,`tag_id` INTEGER NOT NULL,`emo_id` INTEGER NOT NULL,`tag_order` INTEGER NOT NULL,`word_order` INTEGER NOT NULL)");
                    database.execSQL("CREATE TABLE IF NOT EXISTS `tag` (`tag_id` INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,`tag_order` INTEGER NOT NULL,`tag` TEXT NOT NULL UNIQUE)");
                }
            };

            // Same schema and migration as getEmoEnDatabase but a separate file, so the two emoji
            // data sets stay apart.
            EMOTHINSTANCE = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "sg_emo_th.db")
                    .addMigrations(MIGRATION_1_2)
                    .build();


        }

        return EMOTHINSTANCE;
    }

    public static AppDatabase getAppDatabase(Context context) {
        if (INSTANCE == null) {

            Migration MIGRATION_1_2 = new Migration(1, 2) {
                @Override
                public void migrate(SupportSQLiteDatabase database) {

                    database.execSQL("CREATE TABLE IF NOT EXISTS `emo` (`emo_id` INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,`word` TEXT NOT NULL UNIQUE,`word_line` INTEGER NOT NULL,`word_order` INTEGER NOT NULL,`usage_count` INTEGER NOT NULL)");
                    database.execSQL("CREATE TABLE IF NOT EXISTS `emo_tag` (`emo_tag_id` INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,`tag_id` INTEGER NOT NULL,`emo_id` INTEGER NOT NULL,`tag_order` INTEGER NOT NULL,`word_order` INTEGER NOT NULL)");
                    database.execSQL("CREATE TABLE IF NOT EXISTS `tag` (`tag_id` INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,`tag_order` INTEGER NOT NULL,`tag` TEXT NOT NULL UNIQUE)");
                }
            };

            SafeHelperFactory factory = new SafeHelperFactory("DATABASE_PASSPHRASE_PLACEHOLDER".toCharArray(),
                    "PRAGMA cipher_migrate;");

            // Only this getter sets an open-helper factory, so only the main file is encrypted.
            INSTANCE = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "pastel-keyboard-db")
                    .openHelperFactory(factory)
                    .addMigrations(MIGRATION_1_2)
                    .build();


        }

        return INSTANCE;
    }

    // Drops the cached reference without closing the database, so the next getAppDatabase call
    // builds a new instance.
    public static void destroyInstance() {
        INSTANCE = null;
    }

    public static void destroyEmoInstance() {
        EMOINSTANCE = null;
    }


    // Room generates these DAO implementations, and each one is bound to the file of the database
    // it came from.
    public abstract QuickTextDao quickTextDao();

    public abstract TagDao tagDao();

    public abstract EmoDao emoDao();

    public abstract EmoTagDao emoTagDao();

}

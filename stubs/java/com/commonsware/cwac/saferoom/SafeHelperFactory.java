// Stand-in for com.commonsware.cwac.saferoom.SafeHelperFactory (not served here). SQLCipher's native library loads on
// no JVM here, so this factory hands on to the framework SQLite open helper (androidx.sqlite's
// FrameworkSQLiteOpenHelperFactory): the database file is NOT encrypted, and the passphrase and the post-key SQL are
// not used.
package com.commonsware.cwac.saferoom;

import androidx.annotation.NonNull;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;

public class SafeHelperFactory implements SupportSQLiteOpenHelper.Factory {

    private final SupportSQLiteOpenHelper.Factory frameworkFactory = new FrameworkSQLiteOpenHelperFactory();

    public SafeHelperFactory(char[] passphrase, String postKeySql) {
    }

    @NonNull
    @Override
    public SupportSQLiteOpenHelper create(@NonNull SupportSQLiteOpenHelper.Configuration configuration) {
        return frameworkFactory.create(configuration);
    }
}

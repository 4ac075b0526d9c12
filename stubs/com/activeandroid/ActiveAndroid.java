/*
 * Stand-in for ActiveAndroid's entry class (the library is not served): opens the app's SQLite database
 * ("Application.db", the library's default name), creates each model's table when first used, runs transactions.
 */
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashSet;
import java.util.Set;

public final class ActiveAndroid {
    private static final String DB_NAME = "Application.db";
    private static Context sContext;
    private static SQLiteDatabase sDatabase;
    private static final Set<String> sTables = new HashSet<>();

    private ActiveAndroid() {
    }

    /**
     * loggingEnabled is ignored here, whereas ActiveAndroid uses it to turn its own logging on or
     * off.
     */
    public static synchronized void initialize(Context context, boolean loggingEnabled) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (sDatabase != null && sContext == app) {
            return;
        }
        dispose();
        sContext = app;
        sDatabase = app.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
    }

    public static synchronized void dispose() {
        if (sDatabase != null) {
            sDatabase.close();
        }
        sDatabase = null;
        sContext = null;
        sTables.clear();
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (sDatabase == null) {
            throw new IllegalStateException("ActiveAndroid is not initialized");
        }
        return sDatabase;
    }

    /**
     * Tables are created lazily on first use here, whereas ActiveAndroid creates every model's
     * table when it builds the database.
     */
    static synchronized void createTable(TableInfo info) {
        SQLiteDatabase db = getDatabase();
        if (sTables.add(info.getTableName())) {
            for (String sql : info.createStatements()) {
                db.execSQL(sql);
            }
        }
    }

    public static void beginTransaction() {
        getDatabase().beginTransaction();
    }

    public static void setTransactionSuccessful() {
        getDatabase().setTransactionSuccessful();
    }

    /** A rolled-back transaction may take tables created in it along, so they are created again when next used. */
    public static synchronized void endTransaction() {
        SQLiteDatabase db = getDatabase();
        db.endTransaction();
        if (!db.inTransaction()) {
            sTables.clear();
        }
    }
}

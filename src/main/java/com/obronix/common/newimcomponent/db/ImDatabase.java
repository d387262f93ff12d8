/*
 * Declares the Room database that hands out the message DAO, along with the schema migrations from
 * version 1 to 5. Each migration runs raw SQL to move an existing database up one version. In turn
 * they add a conversations column, then a user_info table, then more conversation columns, then a
 * message_status table. Once registered, Room chains them, so an upgrade from 1 to 5 applies all
 * four in order.
 */
package com.obronix.common.newimcomponent.db;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import app.chat.db.dao.ImMsgDao;

public abstract class ImDatabase extends RoomDatabase {

    public abstract ImMsgDao getImDao();


    public static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // SQLite requires a default for a NOT NULL column added to a table that may already
            // hold rows, so existing conversations get 0.
            database.execSQL("ALTER TABLE conversations ADD COLUMN isLastMsgLocal INTEGER NOT NULL DEFAULT 0");
        }
    };

    public static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE 'user_info' "
                    + "('autoId' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                    + "'uid' INTEGER NOT NULL,"
                    + "'nick' TEXT,"
                    + "'portrait' TEXT,"
                    + "'originDataString' TEXT)");
            // The unique index allows only one row per uid, so a second insert with the same uid
            // conflicts.
            database.execSQL("CREATE UNIQUE INDEX 'index_user_info_uid' ON 'user_info' ('uid')");
            database.execSQL("ALTER TABLE conversations ADD COLUMN topSign INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final Migration MIGRATION_3_4 = new Migration(3, 4) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE conversations ADD COLUMN undisturbedSign INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE conversations ADD COLUMN draft TEXT");
        }
    };
    public static final Migration MIGRATION_4_5 = new Migration(4, 5) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE 'message_status' "
                    + "('autoId' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                    + "'hostUid' INTEGER NOT NULL,"
                    + "'messageId' INTEGER NOT NULL,"
                    + "'conversationType' INTEGER NOT NULL,"
                    + "'targetId' INTEGER NOT NULL,"
                    + "'createTime' INTEGER NOT NULL,"
                    + "'recallStatus' INTEGER NOT NULL,"
                    + "'versionId' INTEGER NOT NULL)");
            // Column types, nullability and index names here must match what Room expects for the
            // entity, or Room's schema check fails after migration.
            database.execSQL("CREATE UNIQUE INDEX 'index_message_status_messageId' ON 'message_status' ('messageId')");
            database.execSQL("CREATE INDEX 'index_message_status_versionId' ON 'message_status' ('versionId')");
        }
    };


}

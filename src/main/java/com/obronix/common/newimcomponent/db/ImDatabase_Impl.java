/*
 * Defines, creates, checks and clears the SQLite schema for four chat tables (conversations,
 * chat_messages, user_info and message_status) on top of Room's RoomDatabase. createOpenHelper
 * wraps a RoomOpenHelper delegate that creates, drops and validates these tables, then hands that
 * callback to the configured SQLite open-helper factory. When a connection opens, onOpen stores it
 * in mDatabase and starts invalidation tracking before user callbacks run. getImDao lazily builds
 * one DAO per database instance, clearAllTables empties all four tables in one transaction, and
 * createInvalidationTracker lists the same tables so changes to them can be observed.
 */
package com.obronix.common.newimcomponent.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.chat.db.dao.ChatDatabaseDao;
import app.chat.db.dao.ImMsgDao;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Each table name appears in createAllTables, dropAllTables, validateMigration, clearAllTables and
 * createInvalidationTracker, so adding or renaming a table means changing all five places
 * together.
 */
public final class ImDatabase_Impl extends ImDatabase {
  /**
   * Volatile so a thread that reads this field without the lock sees a fully built ChatDatabaseDao,
   * not a half-initialised one.
   */
  public volatile ImMsgDao imDao;

  /**
   * Uses double-checked locking: the unlocked read returns an existing DAO cheaply, and the locked
   * path builds it at most once per database instance.
   */
  @Override
  public ImMsgDao getImDao() {
    if (imDao != null) {
      return imDao;
    } else {
      synchronized(this) {
        // Checked again inside the lock because two threads can both see null above; without this
        // second check each would build its own ChatDatabaseDao and one would overwrite the other.
        if(imDao == null) {
          imDao = new ChatDatabaseDao(this);
        }
        return imDao;
      }
    }
  }

  /**
   * The SQLite implementation comes from configuration.sqliteOpenHelperFactory; this method only
   * supplies the context, the database name and the callback that drives schema creation and
   * checking.
   */
  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate carries schema version 5, and the first string passed after it equals the value
    // written into room_master_table in createAllTables, so a schema change has to update the
    // version, both copies of that string and the validation below together.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(5) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // conversations keeps one row per (hostUid, targetId, conversationType) through the unique
        // index created next, so a second insert for the same triple fails unless the insert names
        // a conflict strategy.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `conversations` (`autoId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `hostUid` INTEGER NOT NULL, `targetId` INTEGER NOT NULL, `conversationType` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL, `unreadCount` INTEGER NOT NULL, `versionId` INTEGER NOT NULL, `topSign` INTEGER NOT NULL, `undisturbedSign` INTEGER NOT NULL, `originDataString` TEXT, `isLastMsgLocal` INTEGER NOT NULL, `draft` TEXT)");
        _db.execSQL("CREATE UNIQUE INDEX `index_conversations_hostUid_targetId_conversationType` ON `conversations` (`hostUid`, `targetId`, `conversationType`)");
        // versionId and unreadCount get plain indices, so many conversations may share the same
        // value.
        _db.execSQL("CREATE  INDEX `index_conversations_versionId` ON `conversations` (`versionId`)");
        _db.execSQL("CREATE  INDEX `index_conversations_unreadCount` ON `conversations` (`unreadCount`)");
        // Every column except originDataString is NOT NULL, so inserts must supply them all.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `chat_messages` (`autoId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `hostUid` INTEGER NOT NULL, `messageId` INTEGER NOT NULL, `conversationType` INTEGER NOT NULL, `targetId` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `sequenceId` INTEGER NOT NULL, `versionId` INTEGER NOT NULL, `originDataString` TEXT, `isLocal` INTEGER NOT NULL)");
        _db.execSQL("CREATE  INDEX `index_chat_messages_hostUid_targetId_conversationType` ON `chat_messages` (`hostUid`, `targetId`, `conversationType`)");
        // The pair is unique, not each part: rows (messageId 7, sequenceId 1) and (7, 2) can
        // coexist, but a second (7, 1) is rejected.
        _db.execSQL("CREATE UNIQUE INDEX `index_chat_messages_messageId_sequenceId` ON `chat_messages` (`messageId`, `sequenceId`)");
        _db.execSQL("CREATE  INDEX `index_chat_messages_sequenceId` ON `chat_messages` (`sequenceId`)");
        _db.execSQL("CREATE  INDEX `index_chat_messages_versionId` ON `chat_messages` (`versionId`)");
        // user_info allows one row per uid through the unique index below; nick, portrait and
        // originDataString may be null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `user_info` (`autoId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uid` INTEGER NOT NULL, `nick` TEXT, `portrait` TEXT, `originDataString` TEXT)");
        _db.execSQL("CREATE UNIQUE INDEX `index_user_info_uid` ON `user_info` (`uid`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `message_status` (`autoId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `hostUid` INTEGER NOT NULL, `messageId` INTEGER NOT NULL, `conversationType` INTEGER NOT NULL, `targetId` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `recallStatus` INTEGER NOT NULL, `versionId` INTEGER NOT NULL)");
        // This unique index covers messageId alone, so two status rows with the same messageId
        // conflict even if their hostUid or targetId differ.
        _db.execSQL("CREATE UNIQUE INDEX `index_message_status_messageId` ON `message_status` (`messageId`)");
        _db.execSQL("CREATE  INDEX `index_message_status_versionId` ON `message_status` (`versionId`)");
        // INSERT OR REPLACE on the next line overwrites the single row keyed 42 instead of adding
        // another, so running these statements again leaves exactly one row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"2579c28e0d83e527e2ad93a0de0bc570\")");
      }

      // Drops only the four data tables and leaves room_master_table in place; IF EXISTS keeps a
      // partly created database from failing here.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `conversations`");
        _db.execSQL("DROP TABLE IF EXISTS `chat_messages`");
        _db.execSQL("DROP TABLE IF EXISTS `user_info`");
        _db.execSQL("DROP TABLE IF EXISTS `message_status`");
      }

      // mCallbacks may be null when no callbacks were registered, hence the check; callbacks are
      // called in list order, with the size read once before the loop.
      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before internalInitInvalidationTracker and the callbacks run, so both
        // can already use this connection.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        // User onOpen callbacks run after the invalidation tracker is set up, so they can already
        // observe table changes.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Compares each expected table schema with the one found in the database
      @Override
      public void validateMigration(SupportSQLiteDatabase _db) {
        // Each map is sized to its table's column count (12, 10, 5, 8). In each Column, true marks
        // NOT NULL and the last argument is the primary-key position: 1 for autoId, 0 for columns
        // outside the key.
        final HashMap<String, TableInfo.Column> _columnsConversation = new HashMap<String, TableInfo.Column>(12);
        _columnsConversation.put("autoId", new TableInfo.Column("autoId", "INTEGER", true, 1));
        _columnsConversation.put("hostUid", new TableInfo.Column("hostUid", "INTEGER", true, 0));
        _columnsConversation.put("targetId", new TableInfo.Column("targetId", "INTEGER", true, 0));
        _columnsConversation.put("conversationType", new TableInfo.Column("conversationType", "INTEGER", true, 0));
        _columnsConversation.put("updateTime", new TableInfo.Column("updateTime", "INTEGER", true, 0));
        _columnsConversation.put("unreadCount", new TableInfo.Column("unreadCount", "INTEGER", true, 0));
        _columnsConversation.put("versionId", new TableInfo.Column("versionId", "INTEGER", true, 0));
        _columnsConversation.put("topSign", new TableInfo.Column("topSign", "INTEGER", true, 0));
        _columnsConversation.put("undisturbedSign", new TableInfo.Column("undisturbedSign", "INTEGER", true, 0));
        _columnsConversation.put("originDataString", new TableInfo.Column("originDataString", "TEXT", false, 0));
        _columnsConversation.put("isLastMsgLocal", new TableInfo.Column("isLastMsgLocal", "INTEGER", true, 0));
        _columnsConversation.put("draft", new TableInfo.Column("draft", "TEXT", false, 0));
        // An empty set means the live table must also have no foreign keys, or the comparison
        // below fails.
        final HashSet<TableInfo.ForeignKey> _foreignKeysConversation = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesConversation = new HashSet<TableInfo.Index>(3);
        _indicesConversation.add(new TableInfo.Index("index_conversations_hostUid_targetId_conversationType", true, Arrays.asList("hostUid", "targetId", "conversationType")));
        _indicesConversation.add(new TableInfo.Index("index_conversations_versionId", false, Arrays.asList("versionId")));
        _indicesConversation.add(new TableInfo.Index("index_conversations_unreadCount", false, Arrays.asList("unreadCount")));
        final TableInfo _infoConversation = new TableInfo("conversations", _columnsConversation, _foreignKeysConversation, _indicesConversation);
        // TableInfo.read builds the same kind of description from the live table in _db, covering
        // its columns, foreign keys and indices.
        final TableInfo _existingConversation = TableInfo.read(_db, "conversations");
        // Any difference, such as a missing column, changed nullability or an index with other
        // uniqueness, throws and stops the open; the message prints both descriptions so the
        // mismatch can be found.
        if (! _infoConversation.equals(_existingConversation)) {
          throw new IllegalStateException("Migration didn't properly handle conversations(com.obronix.common.newimcomponent.db.table.ConversationTableEntity).\n"
                  + " Expected:\n" + _infoConversation + "\n"
                  + " Found:\n" + _existingConversation);
        }
        final HashMap<String, TableInfo.Column> _columnsChatMessages = new HashMap<String, TableInfo.Column>(10);
        _columnsChatMessages.put("autoId", new TableInfo.Column("autoId", "INTEGER", true, 1));
        _columnsChatMessages.put("hostUid", new TableInfo.Column("hostUid", "INTEGER", true, 0));
        _columnsChatMessages.put("messageId", new TableInfo.Column("messageId", "INTEGER", true, 0));
        _columnsChatMessages.put("conversationType", new TableInfo.Column("conversationType", "INTEGER", true, 0));
        _columnsChatMessages.put("targetId", new TableInfo.Column("targetId", "INTEGER", true, 0));
        _columnsChatMessages.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0));
        _columnsChatMessages.put("sequenceId", new TableInfo.Column("sequenceId", "INTEGER", true, 0));
        _columnsChatMessages.put("versionId", new TableInfo.Column("versionId", "INTEGER", true, 0));
        _columnsChatMessages.put("originDataString", new TableInfo.Column("originDataString", "TEXT", false, 0));
        _columnsChatMessages.put("isLocal", new TableInfo.Column("isLocal", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysChatMessages = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesChatMessages = new HashSet<TableInfo.Index>(4);
        // Unlike the conversations index on the same three columns, this one is not unique,
        // matching the CREATE INDEX in createAllTables; each entry here must mirror its create
        // statement exactly.
        _indicesChatMessages.add(new TableInfo.Index("index_chat_messages_hostUid_targetId_conversationType", false, Arrays.asList("hostUid", "targetId", "conversationType")));
        _indicesChatMessages.add(new TableInfo.Index("index_chat_messages_messageId_sequenceId", true, Arrays.asList("messageId", "sequenceId")));
        _indicesChatMessages.add(new TableInfo.Index("index_chat_messages_sequenceId", false, Arrays.asList("sequenceId")));
        _indicesChatMessages.add(new TableInfo.Index("index_chat_messages_versionId", false, Arrays.asList("versionId")));
        final TableInfo _infoChatMessages = new TableInfo("chat_messages", _columnsChatMessages, _foreignKeysChatMessages, _indicesChatMessages);
        final TableInfo _existingChatMessages = TableInfo.read(_db, "chat_messages");
        if (! _infoChatMessages.equals(_existingChatMessages)) {
          throw new IllegalStateException("Migration didn't properly handle chat_messages(com.obronix.common.newimcomponent.db.table.ChatMsgTableEntity).\n"
                  + " Expected:\n" + _infoChatMessages + "\n"
                  + " Found:\n" + _existingChatMessages);
        }
        // The nullable TEXT columns (nick, portrait, originDataString) carry false for NOT NULL,
        // matching their declarations without NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsUserInfo = new HashMap<String, TableInfo.Column>(5);
        _columnsUserInfo.put("autoId", new TableInfo.Column("autoId", "INTEGER", true, 1));
        _columnsUserInfo.put("uid", new TableInfo.Column("uid", "INTEGER", true, 0));
        _columnsUserInfo.put("nick", new TableInfo.Column("nick", "TEXT", false, 0));
        _columnsUserInfo.put("portrait", new TableInfo.Column("portrait", "TEXT", false, 0));
        _columnsUserInfo.put("originDataString", new TableInfo.Column("originDataString", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUserInfo = new HashSet<TableInfo.Index>(1);
        _indicesUserInfo.add(new TableInfo.Index("index_user_info_uid", true, Arrays.asList("uid")));
        final TableInfo _infoUserInfo = new TableInfo("user_info", _columnsUserInfo, _foreignKeysUserInfo, _indicesUserInfo);
        final TableInfo _existingUserInfo = TableInfo.read(_db, "user_info");
        if (! _infoUserInfo.equals(_existingUserInfo)) {
          throw new IllegalStateException("Migration didn't properly handle user_info(com.obronix.common.newimcomponent.db.table.UserInfoTableEntity).\n"
                  + " Expected:\n" + _infoUserInfo + "\n"
                  + " Found:\n" + _existingUserInfo);
        }
        // message_status has no TEXT columns, so every column here is declared NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsMessageStatus = new HashMap<String, TableInfo.Column>(8);
        _columnsMessageStatus.put("autoId", new TableInfo.Column("autoId", "INTEGER", true, 1));
        _columnsMessageStatus.put("hostUid", new TableInfo.Column("hostUid", "INTEGER", true, 0));
        _columnsMessageStatus.put("messageId", new TableInfo.Column("messageId", "INTEGER", true, 0));
        _columnsMessageStatus.put("conversationType", new TableInfo.Column("conversationType", "INTEGER", true, 0));
        _columnsMessageStatus.put("targetId", new TableInfo.Column("targetId", "INTEGER", true, 0));
        _columnsMessageStatus.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0));
        _columnsMessageStatus.put("recallStatus", new TableInfo.Column("recallStatus", "INTEGER", true, 0));
        _columnsMessageStatus.put("versionId", new TableInfo.Column("versionId", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMessageStatus = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMessageStatus = new HashSet<TableInfo.Index>(2);
        _indicesMessageStatus.add(new TableInfo.Index("index_message_status_messageId", true, Arrays.asList("messageId")));
        _indicesMessageStatus.add(new TableInfo.Index("index_message_status_versionId", false, Arrays.asList("versionId")));
        final TableInfo _infoMessageStatus = new TableInfo("message_status", _columnsMessageStatus, _foreignKeysMessageStatus, _indicesMessageStatus);
        final TableInfo _existingMessageStatus = TableInfo.read(_db, "message_status");
        if (! _infoMessageStatus.equals(_existingMessageStatus)) {
          throw new IllegalStateException("Migration didn't properly handle message_status(com.obronix.common.newimcomponent.db.table.MsgStatusTableEntity).\n"
                  + " Expected:\n" + _infoMessageStatus + "\n"
                  + " Found:\n" + _existingMessageStatus);
        }
      }
    }, "2579c28e0d83e527e2ad93a0de0bc570", "1369a70dfe6a184aabd1b8086bddf813");
    // The builder takes the context and name from the same configuration the factory comes from,
    // and the callback carries the delegate above.
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
    _sqliteConfig.name(configuration.name);
    _sqliteConfig.callback(_openCallback);
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig.build());
    return _helper;
  }

  /**
   * Throws when called on the main thread. Rows are deleted but tables, indices and
   * room_master_table stay, so no recreation or validation happens afterwards.
   */
  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    // The writable database is opened before the try block, so if opening fails no transaction has
    // been started and the finally block is never reached.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `conversations`");
      _db.execSQL("DELETE FROM `chat_messages`");
      _db.execSQL("DELETE FROM `user_info`");
      _db.execSQL("DELETE FROM `message_status`");
      // Marked successful only after all four deletes succeed, so a failure in any of them rolls
      // back the ones already done.
      super.setTransactionSuccessful();
    } finally {
      // Always ends the transaction, so an exception from a DELETE cannot leave it open on this
      // connection.
      super.endTransaction();
    }
  }

  /**
   * Only the tables named here are watched; a table missing from this list would not signal
   * observers when its rows change.
   */
  @Override
  public InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "conversations","chat_messages","user_info","message_status");
  }
}

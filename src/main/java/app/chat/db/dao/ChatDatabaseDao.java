/*
 * Stores and reads chat data in a Room database with four tables: chat_messages, conversations,
 * user_info and message_status. The constructor builds one insert adapter per table, one update
 * adapter for conversations, and a set of reusable DELETE statements. The methods bind their
 * arguments into these objects, or into pooled RoomSQLiteQuery objects, run them, and map cursor
 * rows back into the table entity classes by column name. Every write runs in its own transaction,
 * so an exception thrown before setTransactionSuccessful rolls the whole call back. Reads open no
 * transaction, and each one closes its cursor and returns its query object to the pool in a
 * finally block.
 */
package app.chat.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.obronix.common.newimcomponent.db.table.ChatMsgTableEntity;
import com.obronix.common.newimcomponent.db.table.ConversationTableEntity;
import com.obronix.common.newimcomponent.db.table.MsgStatusTableEntity;
import com.obronix.common.newimcomponent.db.table.UserInfoTableEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * All fields are built once in the constructor and shared by every call, so one instance serves
 * repeated reads and writes against the same RoomDatabase. Four overrides run the inherited
 * ImMsgDao body inside a transaction opened here.
 */
public final class ChatDatabaseDao extends ImMsgDao {
  /**
   * Database that every adapter, statement and query in this class is bound to; its
   * beginTransaction and endTransaction calls bracket each write.
   */
  public final RoomDatabase database;

  /**
   * Writes ChatMsgTableEntity rows with INSERT OR REPLACE. It serves single inserts that return a
   * row id (insertChatMsg) and list upserts (updateChatMsgs).
   */
  public final EntityInsertionAdapter<ChatMsgTableEntity> chatMsgInserter;

  /**
   * Writes ConversationTableEntity rows with INSERT OR REPLACE, so saving a conversation whose key
   * already exists overwrites the stored row instead of failing.
   */
  public final EntityInsertionAdapter<ConversationTableEntity> conversationInserter;

  /**
   * Writes UserInfoTableEntity rows with INSERT OR REPLACE; used by insertUserInfo and
   * updateUserInfos.
   */
  public final EntityInsertionAdapter<UserInfoTableEntity> userInfoInserter;

  /**
   * Writes MsgStatusTableEntity rows with INSERT OR REPLACE; its only caller here is
   * updateMsgStatus.
   */
  public final EntityInsertionAdapter<MsgStatusTableEntity> msgStatusInserter;

  /**
   * Rewrites every column of a conversation row found by its autoId; used by
   * updateConversationEntity and markConversationsRead.
   */
  public final EntityDeletionOrUpdateAdapter<ConversationTableEntity> conversationUpdater;

  /**
   * Each SharedSQLiteStatement field holds one fixed DELETE. acquire hands out a compiled
   * statement that is reused across calls, and every caller releases it in a finally block. This
   * one matches host, target, type and sequenceId, but only rows whose messageId is 0;
   * deleteMsgsByVersion calls it.
   */
  public final SharedSQLiteStatement deleteChatMsgBySequenceStmt;

  /**
   * Removes every message of one host's conversation, keyed by host, target and type;
   * updateConversation calls it.
   */
  public final SharedSQLiteStatement deleteChatMsgsByTargetStmt;

  /**
   * Removes messages by messageId and sequenceId alone, across all hosts and conversations;
   * deleteMsgs calls it.
   */
  public final SharedSQLiteStatement deleteChatMsgByMessageSeqStmt;

  /**
   * Removes the conversation row for one host, target and type; deleteConversation calls it.
   */
  public final SharedSQLiteStatement deleteConversationStmt;

  /**
   * Removes every message belonging to one host; deleteChatMsgs calls it.
   */
  public final SharedSQLiteStatement deleteChatMsgsByHostStmt;

  /**
   * Removes every conversation belonging to one host; deleteConversations calls it.
   */
  public final SharedSQLiteStatement deleteConversationsByHostStmt;

  /**
   * Empties user_info with no filter; clearAll calls it.
   */
  public final SharedSQLiteStatement deleteUserInfoStmt;

  /**
   * Removes every message_status row of one host; deleteMsgStatus calls it.
   */
  public final SharedSQLiteStatement deleteMsgStatusByHostStmt;

  /**
   * Wraps each SQL string in an adapter or statement around the same database. The SQL is compiled
   * only when an adapter or statement is first acquired, so building this object runs no query.
   */
  public ChatDatabaseDao(RoomDatabase __db) {
    this.database = __db;
    this.chatMsgInserter = new EntityInsertionAdapter<ChatMsgTableEntity>(__db) {
      @Override
      public String createQuery() {
        // bind fills the ten placeholders in column order. nullif(?, 0) turns an autoId of 0 into
        // NULL, which lets the database generate the key. A non-zero autoId is written as given,
        // and OR REPLACE then overwrites the row that already holds that key, or any row clashing
        // on a unique constraint.
        return "INSERT OR REPLACE INTO `chat_messages`(`autoId`,`hostUid`,`messageId`,`conversationType`,`targetId`,`createTime`,`sequenceId`,`versionId`,`originDataString`,`isLocal`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, ChatMsgTableEntity entity) {
        // Parameter indexes start at 1 and must match the column order in createQuery. An autoId
        // bound here as 0 reaches the table as NULL through nullif.
        statement.bindLong(1, entity.autoId);
        statement.bindLong(2, entity.hostUid);
        statement.bindLong(3, entity.messageId);
        statement.bindLong(4, entity.conversationType);
        statement.bindLong(5, entity.targetId);
        statement.bindLong(6, entity.createTime);
        statement.bindLong(7, entity.sequenceId);
        statement.bindLong(8, entity.versionId);
        // A null originDataString is written as SQL NULL; bindString is used only for non-null
        // text.
        if (entity.originDataString == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.originDataString);
        }
        final int _tmp;
        // isLocal is stored as the integer 1 or 0. The reads below turn it back into a boolean
        // with != 0.
        _tmp = entity.isLocal ? 1 : 0;
        statement.bindLong(10, _tmp);
      }
    };
    this.conversationInserter = new EntityInsertionAdapter<ConversationTableEntity>(__db) {
      @Override
      public String createQuery() {
        // Twelve columns, filled by bind in the same order. As with messages, an autoId of 0
        // becomes NULL through nullif, and a non-zero key replaces any existing row with that key.
        return "INSERT OR REPLACE INTO `conversations`(`autoId`,`hostUid`,`targetId`,`conversationType`,`updateTime`,`unreadCount`,`versionId`,`topSign`,`undisturbedSign`,`originDataString`,`isLastMsgLocal`,`draft`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, ConversationTableEntity entity) {
        statement.bindLong(1, entity.autoId);
        statement.bindLong(2, entity.hostUid);
        statement.bindLong(3, entity.targetId);
        statement.bindLong(4, entity.conversationType);
        statement.bindLong(5, entity.updateTime);
        statement.bindLong(6, entity.unreadCount);
        statement.bindLong(7, entity.versionId);
        statement.bindLong(8, entity.topSign);
        statement.bindLong(9, entity.undisturbedSign);
        if (entity.originDataString == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.originDataString);
        }
        final int _tmp;
        // isLastMsgLocal is stored as 1 or 0, the same encoding the conversation reads decode.
        _tmp = entity.isLastMsgLocal ? 1 : 0;
        statement.bindLong(11, _tmp);
        // draft may be null, and so may originDataString above; each is written as SQL NULL when
        // missing.
        if (entity.draft == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.draft);
        }
      }
    };
    this.userInfoInserter = new EntityInsertionAdapter<UserInfoTableEntity>(__db) {
      @Override
      public String createQuery() {
        // Five columns for user_info, with the same nullif handling of autoId 0.
        return "INSERT OR REPLACE INTO `user_info`(`autoId`,`uid`,`nick`,`portrait`,`originDataString`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, UserInfoTableEntity entity) {
        statement.bindLong(1, entity.autoId);
        statement.bindLong(2, entity.uid);
        // nick, portrait and originDataString are each nullable and are bound as NULL when absent.
        if (entity.nick == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.nick);
        }
        if (entity.portrait == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.portrait);
        }
        if (entity.originDataString == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.originDataString);
        }
      }
    };
    this.msgStatusInserter = new EntityInsertionAdapter<MsgStatusTableEntity>(__db) {
      @Override
      public String createQuery() {
        // Eight columns for message_status. Every value is numeric, so bind below has no null
        // branches.
        return "INSERT OR REPLACE INTO `message_status`(`autoId`,`hostUid`,`messageId`,`conversationType`,`targetId`,`createTime`,`recallStatus`,`versionId`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, MsgStatusTableEntity entity) {
        statement.bindLong(1, entity.autoId);
        statement.bindLong(2, entity.hostUid);
        statement.bindLong(3, entity.messageId);
        statement.bindLong(4, entity.conversationType);
        statement.bindLong(5, entity.targetId);
        statement.bindLong(6, entity.createTime);
        statement.bindLong(7, entity.recallStatus);
        statement.bindLong(8, entity.versionId);
      }
    };
    this.conversationUpdater = new EntityDeletionOrUpdateAdapter<ConversationTableEntity>(__db) {
      @Override
      public String createQuery() {
        // SET writes every column, autoId included, and WHERE selects the row by autoId. OR
        // REPLACE makes a unique-constraint clash delete the conflicting row instead of aborting
        // the update. There is no nullif here, so an entity whose autoId is 0 matches only a row
        // actually stored with key 0.
        return "UPDATE OR REPLACE `conversations` SET `autoId` = ?,`hostUid` = ?,`targetId` = ?,`conversationType` = ?,`updateTime` = ?,`unreadCount` = ?,`versionId` = ?,`topSign` = ?,`undisturbedSign` = ?,`originDataString` = ?,`isLastMsgLocal` = ?,`draft` = ? WHERE `autoId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, ConversationTableEntity entity) {
        statement.bindLong(1, entity.autoId);
        statement.bindLong(2, entity.hostUid);
        statement.bindLong(3, entity.targetId);
        statement.bindLong(4, entity.conversationType);
        statement.bindLong(5, entity.updateTime);
        statement.bindLong(6, entity.unreadCount);
        statement.bindLong(7, entity.versionId);
        statement.bindLong(8, entity.topSign);
        statement.bindLong(9, entity.undisturbedSign);
        if (entity.originDataString == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.originDataString);
        }
        final int _tmp;
        _tmp = entity.isLastMsgLocal ? 1 : 0;
        statement.bindLong(11, _tmp);
        if (entity.draft == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.draft);
        }
        // The thirteenth parameter is the WHERE key. It is the same autoId bound to parameter 1,
        // so the updated row keeps its key.
        statement.bindLong(13, entity.autoId);
      }
    };
    this.deleteChatMsgBySequenceStmt = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The messageId = 0 condition limits the delete. For example, with rows (sequenceId 12,
        // messageId 0) and (sequenceId 12, messageId 55), only the first is removed.
        final String _query = "DELETE FROM chat_messages WHERE hostUid = ? AND targetId = ? AND conversationType = ? AND sequenceId = ? AND messageId = 0";
        return _query;
      }
    };
    this.deleteChatMsgsByTargetStmt = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM chat_messages WHERE hostUid = ? AND targetId = ? AND conversationType = ?";
        return _query;
      }
    };
    this.deleteChatMsgByMessageSeqStmt = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM chat_messages WHERE messageId = ? AND sequenceId = ?";
        return _query;
      }
    };
    this.deleteConversationStmt = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM conversations WHERE hostUid = ? AND targetId = ? AND conversationType = ?";
        return _query;
      }
    };
    this.deleteChatMsgsByHostStmt = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM chat_messages WHERE hostUid = ?";
        return _query;
      }
    };
    this.deleteConversationsByHostStmt = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM conversations WHERE hostUid = ?";
        return _query;
      }
    };
    this.deleteUserInfoStmt = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause: every user_info row is deleted, whatever host it belongs to.
        final String _query = "DELETE FROM user_info";
        return _query;
      }
    };
    this.deleteMsgStatusByHostStmt = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM message_status WHERE hostUid = ? ";
        return _query;
      }
    };
  }

  /**
   * Upserts one message in its own transaction and returns the row id that the insert adapter
   * reports. With autoId 0, that id is the newly generated key.
   */
  @Override
  public long insertChatMsg(final ChatMsgTableEntity entity) {
    database.beginTransaction();
    try {
      long _result = chatMsgInserter.insertAndReturnId(entity);
      // Marking success before endTransaction is what commits. If insertAndReturnId throws, this
      // line is skipped and endTransaction rolls the insert back.
      database.setTransactionSuccessful();
      return _result;
    } finally {
      // endTransaction runs on both the normal and the exception path, so the transaction opened
      // above is always closed.
      database.endTransaction();
    }
  }

  /**
   * Rewrites one conversation through conversationUpdater. If no row has the entity's autoId,
   * nothing changes and no error is raised.
   */
  @Override
  public void updateConversationEntity(final ConversationTableEntity entity) {
    database.beginTransaction();
    try {
      conversationUpdater.handle(entity);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Runs the inherited ImMsgDao saveConversation inside a transaction, so the database calls it
   * makes commit together, or roll back together if it throws. Its return value is passed through
   * unchanged.
   */
  @Override
  public long saveConversation(final ConversationTableEntity msgTableEntity) {
    database.beginTransaction();
    try {
      long _result = super.saveConversation(msgTableEntity);
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Upserts every message of the list in one transaction. If the third of three entities throws,
   * the first two are rolled back as well. An empty list writes nothing and simply commits.
   */
  @Override
  public void updateChatMsgs(final List<ChatMsgTableEntity> list) {
    database.beginTransaction();
    try {
      chatMsgInserter.insert(list);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Upserts each conversation of the list in one transaction; any failure discards the whole
   * batch.
   */
  @Override
  public void updateConversations(final List<ConversationTableEntity> list) {
    database.beginTransaction();
    try {
      conversationInserter.insert(list);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Upserts message_status rows as one batch. A row whose autoId already exists, or that clashes
   * on a unique constraint, is replaced rather than duplicated.
   */
  @Override
  public void updateMsgStatus(final List<MsgStatusTableEntity> list) {
    database.beginTransaction();
    try {
      msgStatusInserter.insert(list);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Upserts user_info rows in one transaction, replacing rows whose key already exists.
   */
  @Override
  public void updateUserInfos(final List<UserInfoTableEntity> list) {
    database.beginTransaction();
    try {
      userInfoInserter.insert(list);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Rewrites each listed conversation by autoId in one transaction. Every column is set from the
   * entity, so the values the caller put in each entity are exactly what is stored; entities with
   * no matching autoId are skipped silently.
   */
  @Override
  public void markConversationsRead(final List<ConversationTableEntity> list) {
    database.beginTransaction();
    try {
      conversationUpdater.handleMultiple(list);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Returns the smallest versionId among one host's messages for the given target and conversation
   * type, local and remote messages alike.
   */
  @Override
  public long getMinVersionId(long uid, long targetId, int targetType) {
    final String _sql = "SELECT MIN(versionId) FROM chat_messages WHERE hostUid = ? AND targetId = ? AND conversationType = ?";
    final int _argCount = 3;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, uid);
    _argIndex = 2;
    _statement.bindLong(_argIndex, targetId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, targetType);
    final Cursor _cursor = database.query(_statement);
    try {
      final long _result;
      // An aggregate without GROUP BY always returns exactly one row, so moveToFirst succeeds
      // here. When no message matches, that row holds NULL and the result is whatever getLong
      // gives for NULL; the 0L branch is not what handles it.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0L;
      }
      return _result;
    } finally {
      _cursor.close();
      // The cursor is closed before the query object goes back to the RoomSQLiteQuery pool, and
      // both steps run even if reading the cursor throws.
      _statement.release();
    }
  }

  /**
   * Returns the largest versionId in message_status for the given host, target and type. It has
   * the same single-row aggregate behaviour as getMinVersionId when nothing matches.
   */
  @Override
  public long getMaxMsgTime(long uid, long targetId, int targetType) {
    final String _sql = "SELECT MAX(versionId) FROM message_status WHERE hostUid = ? AND targetId = ? AND conversationType = ?";
    final int _argCount = 3;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, uid);
    _argIndex = 2;
    _statement.bindLong(_argIndex, targetId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, targetType);
    final Cursor _cursor = database.query(_statement);
    try {
      final long _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0L;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the unreadCount column of the matching conversation. If several rows match, only the
   * first row the cursor yields is read.
   */
  @Override
  public int getStatus(long uid, long targetId, int targetType) {
    final String _sql = "SELECT unreadCount FROM conversations WHERE hostUid = ? AND targetId = ? AND conversationType = ?";
    final int _argCount = 3;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, uid);
    _argIndex = 2;
    _statement.bindLong(_argIndex, targetId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, targetType);
    final Cursor _cursor = database.query(_statement);
    try {
      final int _result;
      // This is a plain SELECT, not an aggregate, so it can return no rows; that is the case where
      // the 0 branch applies.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Upserts one conversation and returns the row id the insert reports.
   */
  @Override
  public long insertConversation(final ConversationTableEntity entity) {
    database.beginTransaction();
    try {
      long _result = conversationInserter.insertAndReturnId(entity);
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Runs the inherited ImMsgDao saveChatMsg inside a transaction, so its writes commit or roll
   * back as a unit; its return value is passed through.
   */
  @Override
  public long saveChatMsg(final ChatMsgTableEntity entity) {
    database.beginTransaction();
    try {
      long _result = super.saveChatMsg(entity);
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Deletes the conversation row of one host, target and type. This statement does not touch the
   * conversation's messages in chat_messages.
   */
  @Override
  public void deleteConversation(final long uid, final long targetId, final int targetType) {
    // The shared statement is acquired before the transaction starts and released only after it
    // ends, in the finally block, so no other caller is handed this instance while it is bound.
    final SupportSQLiteStatement _stmt = deleteConversationStmt.acquire();
    database.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, uid);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, targetId);
      _argIndex = 3;
      _stmt.bindLong(_argIndex, targetType);
      // executeUpdateDelete returns the number of deleted rows, which is discarded; deleting zero
      // rows is not an error.
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteConversationStmt.release(_stmt);
    }
  }

  /**
   * Deletes every message_status row of one host inside a transaction; rows of other hosts stay.
   */
  @Override
  public void deleteMsgStatus(final long uid) {
    final SupportSQLiteStatement _stmt = deleteMsgStatusByHostStmt.acquire();
    database.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, uid);
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteMsgStatusByHostStmt.release(_stmt);
    }
  }

  /**
   * Computes MIN(versionId) over the conversation's messages whose isLocal flag is stored as 0, so
   * locally flagged messages never affect the result. It has the same single aggregate row
   * behaviour as getMinVersionId.
   */
  @Override
  public long getUnreadCount(long uid, long targetId, int targetType) {
    final String _sql = "SELECT MIN(versionId) FROM chat_messages WHERE hostUid = ? AND targetId = ? AND conversationType = ? AND isLocal = 0";
    final int _argCount = 3;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, uid);
    _argIndex = 2;
    _statement.bindLong(_argIndex, targetId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, targetType);
    final Cursor _cursor = database.query(_statement);
    try {
      final long _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0L;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Lists every message whose targetId equals the given value, across all hosts and conversation
   * types, ordered by sequenceId from highest to lowest. hostUid is not part of this filter.
   */
  @Override
  public List<ChatMsgTableEntity> getChatMsgsByUid(long uid) {
    final String _sql = "SELECT * FROM chat_messages WHERE  targetId = ? ORDER BY sequenceId DESC ";
    final int _argCount = 1;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, uid);
    final Cursor _cursor = database.query(_statement);
    try {
      // Column indexes are looked up by name once, before the loop. getColumnIndexOrThrow throws
      // if the result has no such column, so a renamed column fails here rather than yielding
      // wrong data.
      final int _cursorIndexOfAutoId = _cursor.getColumnIndexOrThrow("autoId");
      final int _cursorIndexOfHostUid = _cursor.getColumnIndexOrThrow("hostUid");
      final int _cursorIndexOfMessageId = _cursor.getColumnIndexOrThrow("messageId");
      final int _cursorIndexOfConversationType = _cursor.getColumnIndexOrThrow("conversationType");
      final int _cursorIndexOfTargetId = _cursor.getColumnIndexOrThrow("targetId");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
      final int _cursorIndexOfSequenceId = _cursor.getColumnIndexOrThrow("sequenceId");
      final int _cursorIndexOfVersionId = _cursor.getColumnIndexOrThrow("versionId");
      final int _cursorIndexOfOriginDataString = _cursor.getColumnIndexOrThrow("originDataString");
      final int _cursorIndexOfIsLocal = _cursor.getColumnIndexOrThrow("isLocal");
      // getCount sizes the list up front. A query with no matches returns an empty list, never
      // null.
      final List<ChatMsgTableEntity> _result = new ArrayList<ChatMsgTableEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ChatMsgTableEntity _item;
        _item = new ChatMsgTableEntity();
        _item.autoId = _cursor.getLong(_cursorIndexOfAutoId);
        _item.hostUid = _cursor.getLong(_cursorIndexOfHostUid);
        _item.messageId = _cursor.getLong(_cursorIndexOfMessageId);
        _item.conversationType = _cursor.getInt(_cursorIndexOfConversationType);
        _item.targetId = _cursor.getLong(_cursorIndexOfTargetId);
        _item.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.sequenceId = _cursor.getLong(_cursorIndexOfSequenceId);
        _item.versionId = _cursor.getLong(_cursorIndexOfVersionId);
        _item.originDataString = _cursor.getString(_cursorIndexOfOriginDataString);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsLocal);
        // Any non-zero stored value reads back as true.
        _item.isLocal = _tmp != 0;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the largest versionId across all of the conversation's messages. For messages with
   * versionIds 3 (isLocal 0) and 7 (isLocal 1), this returns 7, while getConversationVersion
   * returns 3.
   */
  @Override
  public long getMsgVersionId(long uid, long targetId, int targetType) {
    final String _sql = "SELECT MAX(versionId) FROM chat_messages WHERE hostUid = ? AND targetId = ? AND conversationType = ?";
    final int _argCount = 3;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, uid);
    _argIndex = 2;
    _statement.bindLong(_argIndex, targetId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, targetType);
    final Cursor _cursor = database.query(_statement);
    try {
      final long _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0L;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the largest versionId among messages stored with isLocal = 0 only, so a newer local
   * message does not raise it.
   */
  @Override
  public long getConversationVersion(long uid, long targetId, int targetType) {
    final String _sql = "SELECT MAX(versionId) FROM chat_messages WHERE hostUid = ? AND targetId = ? AND conversationType = ? AND isLocal = 0 ";
    final int _argCount = 3;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, uid);
    _argIndex = 2;
    _statement.bindLong(_argIndex, targetId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, targetType);
    final Cursor _cursor = database.query(_statement);
    try {
      final long _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0L;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Upserts one user_info row in its own transaction and returns the row id from the insert.
   */
  @Override
  public long insertUserInfo(final UserInfoTableEntity entity) {
    database.beginTransaction();
    try {
      long _result = userInfoInserter.insertAndReturnId(entity);
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Deletes every chat_messages row of one host, target and type through
   * deleteChatMsgsByTargetStmt. The conversations table is not changed by this statement.
   */
  @Override
  public void updateConversation(final long uid, final long targetId, final int targetType) {
    final SupportSQLiteStatement _stmt = deleteChatMsgsByTargetStmt.acquire();
    database.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, uid);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, targetId);
      _argIndex = 3;
      _stmt.bindLong(_argIndex, targetType);
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteChatMsgsByTargetStmt.release(_stmt);
    }
  }

  /**
   * Runs the inherited ImMsgDao deleteConversationMsgs inside a transaction, so all the deletes it
   * issues are applied together or not at all.
   */
  @Override
  public void deleteConversationMsgs(final long uid, final long targetId, final int targetType) {
    database.beginTransaction();
    try {
      super.deleteConversationMsgs(uid, targetId, targetType);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Loads the conversation of one host, target and type into a new entity, reading only the first
   * matching row.
   */
  @Override
  public ConversationTableEntity getConversation(long uid, long targetId, int targetType) {
    final String _sql = "SELECT * FROM conversations WHERE hostUid = ? AND targetId = ? AND conversationType = ?";
    final int _argCount = 3;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, uid);
    _argIndex = 2;
    _statement.bindLong(_argIndex, targetId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, targetType);
    final Cursor _cursor = database.query(_statement);
    try {
      final int _cursorIndexOfAutoId = _cursor.getColumnIndexOrThrow("autoId");
      final int _cursorIndexOfHostUid = _cursor.getColumnIndexOrThrow("hostUid");
      final int _cursorIndexOfTargetId = _cursor.getColumnIndexOrThrow("targetId");
      final int _cursorIndexOfConversationType = _cursor.getColumnIndexOrThrow("conversationType");
      final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
      final int _cursorIndexOfUnreadCount = _cursor.getColumnIndexOrThrow("unreadCount");
      final int _cursorIndexOfVersionId = _cursor.getColumnIndexOrThrow("versionId");
      final int _cursorIndexOfTopSign = _cursor.getColumnIndexOrThrow("topSign");
      final int _cursorIndexOfUndisturbedSign = _cursor.getColumnIndexOrThrow("undisturbedSign");
      final int _cursorIndexOfOriginDataString = _cursor.getColumnIndexOrThrow("originDataString");
      final int _cursorIndexOfIsLastMsgLocal = _cursor.getColumnIndexOrThrow("isLastMsgLocal");
      final int _cursorIndexOfDraft = _cursor.getColumnIndexOrThrow("draft");
      final ConversationTableEntity _result;
      if(_cursor.moveToFirst()) {
        _result = new ConversationTableEntity();
        _result.autoId = _cursor.getLong(_cursorIndexOfAutoId);
        _result.hostUid = _cursor.getLong(_cursorIndexOfHostUid);
        _result.targetId = _cursor.getLong(_cursorIndexOfTargetId);
        _result.conversationType = _cursor.getInt(_cursorIndexOfConversationType);
        _result.updateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        _result.unreadCount = _cursor.getInt(_cursorIndexOfUnreadCount);
        _result.versionId = _cursor.getLong(_cursorIndexOfVersionId);
        _result.topSign = _cursor.getInt(_cursorIndexOfTopSign);
        _result.undisturbedSign = _cursor.getInt(_cursorIndexOfUndisturbedSign);
        _result.originDataString = _cursor.getString(_cursorIndexOfOriginDataString);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsLastMsgLocal);
        _result.isLastMsgLocal = _tmp != 0;
        _result.draft = _cursor.getString(_cursorIndexOfDraft);
      } else {
        // No match yields null rather than an empty entity, so callers must check the result
        // before using it.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Deletes every chat_messages row whose hostUid is the given uid, inside a transaction.
   */
  @Override
  public void deleteChatMsgs(final long uid) {
    final SupportSQLiteStatement _stmt = deleteChatMsgsByHostStmt.acquire();
    database.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, uid);
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteChatMsgsByHostStmt.release(_stmt);
    }
  }

  /**
   * Returns all conversations of one host. The SQL has no ORDER BY, so the list comes in whatever
   * order SQLite produces.
   */
  @Override
  public List<ConversationTableEntity> getConversationsByUid(long uid) {
    final String _sql = "SELECT * FROM conversations WHERE hostUid = ?";
    final int _argCount = 1;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, uid);
    final Cursor _cursor = database.query(_statement);
    try {
      final int _cursorIndexOfAutoId = _cursor.getColumnIndexOrThrow("autoId");
      final int _cursorIndexOfHostUid = _cursor.getColumnIndexOrThrow("hostUid");
      final int _cursorIndexOfTargetId = _cursor.getColumnIndexOrThrow("targetId");
      final int _cursorIndexOfConversationType = _cursor.getColumnIndexOrThrow("conversationType");
      final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
      final int _cursorIndexOfUnreadCount = _cursor.getColumnIndexOrThrow("unreadCount");
      final int _cursorIndexOfVersionId = _cursor.getColumnIndexOrThrow("versionId");
      final int _cursorIndexOfTopSign = _cursor.getColumnIndexOrThrow("topSign");
      final int _cursorIndexOfUndisturbedSign = _cursor.getColumnIndexOrThrow("undisturbedSign");
      final int _cursorIndexOfOriginDataString = _cursor.getColumnIndexOrThrow("originDataString");
      final int _cursorIndexOfIsLastMsgLocal = _cursor.getColumnIndexOrThrow("isLastMsgLocal");
      final int _cursorIndexOfDraft = _cursor.getColumnIndexOrThrow("draft");
      final List<ConversationTableEntity> _result = new ArrayList<ConversationTableEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ConversationTableEntity _item;
        _item = new ConversationTableEntity();
        _item.autoId = _cursor.getLong(_cursorIndexOfAutoId);
        _item.hostUid = _cursor.getLong(_cursorIndexOfHostUid);
        _item.targetId = _cursor.getLong(_cursorIndexOfTargetId);
        _item.conversationType = _cursor.getInt(_cursorIndexOfConversationType);
        _item.updateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        _item.unreadCount = _cursor.getInt(_cursorIndexOfUnreadCount);
        _item.versionId = _cursor.getLong(_cursorIndexOfVersionId);
        _item.topSign = _cursor.getInt(_cursorIndexOfTopSign);
        _item.undisturbedSign = _cursor.getInt(_cursorIndexOfUndisturbedSign);
        _item.originDataString = _cursor.getString(_cursorIndexOfOriginDataString);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsLastMsgLocal);
        _item.isLastMsgLocal = _tmp != 0;
        _item.draft = _cursor.getString(_cursorIndexOfDraft);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Finds a status row by messageId alone, without host or conversation keys. When several rows
   * share the id, only the first row the cursor yields is returned; when none do, the result is
   * null.
   */
  @Override
  public MsgStatusTableEntity getMsgStatus(long messageId) {
    final String _sql = "SELECT * FROM message_status WHERE messageId =?";
    final int _argCount = 1;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, messageId);
    final Cursor _cursor = database.query(_statement);
    try {
      final int _cursorIndexOfAutoId = _cursor.getColumnIndexOrThrow("autoId");
      final int _cursorIndexOfHostUid = _cursor.getColumnIndexOrThrow("hostUid");
      final int _cursorIndexOfMessageId = _cursor.getColumnIndexOrThrow("messageId");
      final int _cursorIndexOfConversationType = _cursor.getColumnIndexOrThrow("conversationType");
      final int _cursorIndexOfTargetId = _cursor.getColumnIndexOrThrow("targetId");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
      final int _cursorIndexOfRecallStatus = _cursor.getColumnIndexOrThrow("recallStatus");
      final int _cursorIndexOfVersionId = _cursor.getColumnIndexOrThrow("versionId");
      final MsgStatusTableEntity _result;
      if(_cursor.moveToFirst()) {
        _result = new MsgStatusTableEntity();
        _result.autoId = _cursor.getLong(_cursorIndexOfAutoId);
        _result.hostUid = _cursor.getLong(_cursorIndexOfHostUid);
        _result.messageId = _cursor.getLong(_cursorIndexOfMessageId);
        _result.conversationType = _cursor.getInt(_cursorIndexOfConversationType);
        _result.targetId = _cursor.getLong(_cursorIndexOfTargetId);
        _result.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _result.recallStatus = _cursor.getInt(_cursorIndexOfRecallStatus);
        _result.versionId = _cursor.getLong(_cursorIndexOfVersionId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Loads the user_info row for a uid into a new entity, or returns null when none exists.
   */
  @Override
  public UserInfoTableEntity getUserInfo(long uid) {
    final String _sql = "SELECT * FROM user_info WHERE uid = ?";
    final int _argCount = 1;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, uid);
    final Cursor _cursor = database.query(_statement);
    try {
      final int _cursorIndexOfAutoId = _cursor.getColumnIndexOrThrow("autoId");
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfNick = _cursor.getColumnIndexOrThrow("nick");
      final int _cursorIndexOfPortrait = _cursor.getColumnIndexOrThrow("portrait");
      final int _cursorIndexOfOriginDataString = _cursor.getColumnIndexOrThrow("originDataString");
      final UserInfoTableEntity _result;
      if(_cursor.moveToFirst()) {
        _result = new UserInfoTableEntity();
        _result.autoId = _cursor.getLong(_cursorIndexOfAutoId);
        _result.uid = _cursor.getLong(_cursorIndexOfUid);
        _result.nick = _cursor.getString(_cursorIndexOfNick);
        _result.portrait = _cursor.getString(_cursorIndexOfPortrait);
        _result.originDataString = _cursor.getString(_cursorIndexOfOriginDataString);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Runs the inherited ImMsgDao clearUserData for one host inside a transaction, so its deletions
   * succeed or fail as a whole.
   */
  @Override
  public void clearUserData(final long hostUid) {
    database.beginTransaction();
    try {
      super.clearUserData(hostUid);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Deletes every conversation of one host inside a transaction.
   */
  @Override
  public void deleteConversations(final long uid) {
    final SupportSQLiteStatement _stmt = deleteConversationsByHostStmt.acquire();
    database.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, uid);
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteConversationsByHostStmt.release(_stmt);
    }
  }

  /**
   * Removes, for one host's conversation, the messages at the given sequenceId that still have
   * messageId 0. Messages carrying a real messageId at the same sequenceId are kept.
   */
  @Override
  public void deleteMsgsByVersion(final long uid, final long targetId, final int targetType,
      final long sequenceId) {
    final SupportSQLiteStatement _stmt = deleteChatMsgBySequenceStmt.acquire();
    database.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, uid);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, targetId);
      _argIndex = 3;
      _stmt.bindLong(_argIndex, targetType);
      _argIndex = 4;
      _stmt.bindLong(_argIndex, sequenceId);
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteChatMsgBySequenceStmt.release(_stmt);
    }
  }

  /**
   * Loads the user_info rows whose uid is in the given list, building the IN clause to match the
   * list size.
   */
  @Override
  public List<UserInfoTableEntity> getUserInfos(List<Long> uids) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM user_info WHERE uid IN(");
    final int _inputSize = uids.size();
    // appendPlaceholders writes one comma-separated ? per element, so the query always has as many
    // parameters as the list has elements. Three uids give IN(?,?,?); an empty list gives IN(),
    // which SQLite evaluates as false, returning no rows.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Parameters are numbered from 1 in list order. A null element binds SQL NULL, which equals
    // nothing under IN and so matches no row. A uid repeated in the list still returns its row
    // only once.
    for (Long _item : uids) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    final Cursor _cursor = database.query(_statement);
    try {
      final int _cursorIndexOfAutoId = _cursor.getColumnIndexOrThrow("autoId");
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfNick = _cursor.getColumnIndexOrThrow("nick");
      final int _cursorIndexOfPortrait = _cursor.getColumnIndexOrThrow("portrait");
      final int _cursorIndexOfOriginDataString = _cursor.getColumnIndexOrThrow("originDataString");
      final List<UserInfoTableEntity> _result = new ArrayList<UserInfoTableEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final UserInfoTableEntity _item_1;
        _item_1 = new UserInfoTableEntity();
        _item_1.autoId = _cursor.getLong(_cursorIndexOfAutoId);
        _item_1.uid = _cursor.getLong(_cursorIndexOfUid);
        _item_1.nick = _cursor.getString(_cursorIndexOfNick);
        _item_1.portrait = _cursor.getString(_cursorIndexOfPortrait);
        _item_1.originDataString = _cursor.getString(_cursorIndexOfOriginDataString);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Pages backwards through one conversation: it returns up to limit messages whose versionId is
   * strictly below targetVersion, newest createTime first. For example, with versionIds 5 to 50,
   * targetVersion 30 and limit 20, only rows with versionId 5 to 29 qualify, and of those the 20
   * latest by createTime come back.
   */
  @Override
  public List<ChatMsgTableEntity> getChatMsgsPage(long uid, long targetId, int targetType,
      long targetVersion, int limit) {
    final String _sql = "SELECT * FROM chat_messages WHERE hostUid = ? AND targetId = ? AND conversationType = ? AND versionId < ? ORDER BY createTime DESC LIMIT ?";
    final int _argCount = 5;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, uid);
    _argIndex = 2;
    _statement.bindLong(_argIndex, targetId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, targetType);
    _argIndex = 4;
    _statement.bindLong(_argIndex, targetVersion);
    _argIndex = 5;
    // limit is bound as an integer. In SQLite a negative LIMIT means no upper bound, and 0 returns
    // no rows.
    _statement.bindLong(_argIndex, limit);
    final Cursor _cursor = database.query(_statement);
    try {
      final int _cursorIndexOfAutoId = _cursor.getColumnIndexOrThrow("autoId");
      final int _cursorIndexOfHostUid = _cursor.getColumnIndexOrThrow("hostUid");
      final int _cursorIndexOfMessageId = _cursor.getColumnIndexOrThrow("messageId");
      final int _cursorIndexOfConversationType = _cursor.getColumnIndexOrThrow("conversationType");
      final int _cursorIndexOfTargetId = _cursor.getColumnIndexOrThrow("targetId");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
      final int _cursorIndexOfSequenceId = _cursor.getColumnIndexOrThrow("sequenceId");
      final int _cursorIndexOfVersionId = _cursor.getColumnIndexOrThrow("versionId");
      final int _cursorIndexOfOriginDataString = _cursor.getColumnIndexOrThrow("originDataString");
      final int _cursorIndexOfIsLocal = _cursor.getColumnIndexOrThrow("isLocal");
      final List<ChatMsgTableEntity> _result = new ArrayList<ChatMsgTableEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ChatMsgTableEntity _item;
        _item = new ChatMsgTableEntity();
        _item.autoId = _cursor.getLong(_cursorIndexOfAutoId);
        _item.hostUid = _cursor.getLong(_cursorIndexOfHostUid);
        _item.messageId = _cursor.getLong(_cursorIndexOfMessageId);
        _item.conversationType = _cursor.getInt(_cursorIndexOfConversationType);
        _item.targetId = _cursor.getLong(_cursorIndexOfTargetId);
        _item.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.sequenceId = _cursor.getLong(_cursorIndexOfSequenceId);
        _item.versionId = _cursor.getLong(_cursorIndexOfVersionId);
        _item.originDataString = _cursor.getString(_cursorIndexOfOriginDataString);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsLocal);
        _item.isLocal = _tmp != 0;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Deletes messages matching both messageId and sequenceId in every host and conversation, since
   * the statement has no other keys.
   */
  @Override
  public void deleteMsgs(final long messageId, final long sequenceId) {
    final SupportSQLiteStatement _stmt = deleteChatMsgByMessageSeqStmt.acquire();
    database.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, messageId);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, sequenceId);
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteChatMsgByMessageSeqStmt.release(_stmt);
    }
  }

  /**
   * Returns the highest sequenceId stored for the conversation, read from the single aggregate
   * row. For sequenceIds 1, 2 and 5, the result is 5, not the row count 3.
   */
  @Override
  public long getMsgCount(long uid, long targetId, int targetType) {
    final String _sql = "SELECT MAX(sequenceId) FROM chat_messages WHERE hostUid = ? AND targetId = ? AND conversationType = ?";
    final int _argCount = 3;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, uid);
    _argIndex = 2;
    _statement.bindLong(_argIndex, targetId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, targetType);
    final Cursor _cursor = database.query(_statement);
    try {
      final long _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0L;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Empties the user_info table only; chat_messages, conversations and message_status are not
   * touched by this statement.
   */
  @Override
  public void clearAll() {
    final SupportSQLiteStatement _stmt = deleteUserInfoStmt.acquire();
    database.beginTransaction();
    try {
      // Nothing is bound because the DELETE has no placeholders.
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteUserInfoStmt.release(_stmt);
    }
  }

  /**
   * Looks up one message by all five keys and returns it, or null when no row matches.
   */
  @Override
  public ChatMsgTableEntity getChatMsg(long uid, long targetId, int targetType, long messageId,
      long sequenceId) {
    final String _sql = "SELECT * FROM chat_messages WHERE messageId = ? AND sequenceId = ? AND hostUid = ? AND targetId = ? AND conversationType = ?";
    final int _argCount = 5;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Binding follows the placeholder order in the SQL (messageId, sequenceId, hostUid, targetId,
    // type), not the order of the Java parameters.
    _statement.bindLong(_argIndex, messageId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, sequenceId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, uid);
    _argIndex = 4;
    _statement.bindLong(_argIndex, targetId);
    _argIndex = 5;
    _statement.bindLong(_argIndex, targetType);
    final Cursor _cursor = database.query(_statement);
    try {
      final int _cursorIndexOfAutoId = _cursor.getColumnIndexOrThrow("autoId");
      final int _cursorIndexOfHostUid = _cursor.getColumnIndexOrThrow("hostUid");
      final int _cursorIndexOfMessageId = _cursor.getColumnIndexOrThrow("messageId");
      final int _cursorIndexOfConversationType = _cursor.getColumnIndexOrThrow("conversationType");
      final int _cursorIndexOfTargetId = _cursor.getColumnIndexOrThrow("targetId");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
      final int _cursorIndexOfSequenceId = _cursor.getColumnIndexOrThrow("sequenceId");
      final int _cursorIndexOfVersionId = _cursor.getColumnIndexOrThrow("versionId");
      final int _cursorIndexOfOriginDataString = _cursor.getColumnIndexOrThrow("originDataString");
      final int _cursorIndexOfIsLocal = _cursor.getColumnIndexOrThrow("isLocal");
      final ChatMsgTableEntity _result;
      if(_cursor.moveToFirst()) {
        _result = new ChatMsgTableEntity();
        _result.autoId = _cursor.getLong(_cursorIndexOfAutoId);
        _result.hostUid = _cursor.getLong(_cursorIndexOfHostUid);
        _result.messageId = _cursor.getLong(_cursorIndexOfMessageId);
        _result.conversationType = _cursor.getInt(_cursorIndexOfConversationType);
        _result.targetId = _cursor.getLong(_cursorIndexOfTargetId);
        _result.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _result.sequenceId = _cursor.getLong(_cursorIndexOfSequenceId);
        _result.versionId = _cursor.getLong(_cursorIndexOfVersionId);
        _result.originDataString = _cursor.getString(_cursorIndexOfOriginDataString);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsLocal);
        _result.isLocal = _tmp != 0;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the originDataString of each message in the conversation whose versionId equals
   * targetVersion exactly and whose createTime is strictly below the given one, newest first.
   * There is no LIMIT, so every qualifying row is read.
   */
  @Override
  public List<String> getMsgDataPage(long uid, long targetId, int targetType, long targetVersion,
      long createTime) {
    final String _sql = "SELECT originDataString FROM chat_messages WHERE hostUid = ? AND targetId = ? AND conversationType = ? AND versionId = ? AND createTime <? ORDER BY createTime DESC ";
    final int _argCount = 5;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, uid);
    _argIndex = 2;
    _statement.bindLong(_argIndex, targetId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, targetType);
    _argIndex = 4;
    _statement.bindLong(_argIndex, targetVersion);
    _argIndex = 5;
    _statement.bindLong(_argIndex, createTime);
    final Cursor _cursor = database.query(_statement);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        // The query selects a single column, so index 0 is always originDataString.
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the conversation's messages with versionId at or above targetVersion, oldest
   * createTime first, with no limit. It is the complement of getChatMsgsPage's versionId < filter:
   * for targetVersion 30, this method covers 30 and up and the page query covers everything below.
   */
  @Override
  public List<ChatMsgTableEntity> getChatMsgs(long uid, long targetId, int targetType,
      long targetVersion) {
    final String _sql = "SELECT * FROM chat_messages WHERE hostUid = ? AND targetId = ? AND conversationType = ? AND versionId >= ? ORDER BY createTime ";
    final int _argCount = 4;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, uid);
    _argIndex = 2;
    _statement.bindLong(_argIndex, targetId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, targetType);
    _argIndex = 4;
    _statement.bindLong(_argIndex, targetVersion);
    final Cursor _cursor = database.query(_statement);
    try {
      final int _cursorIndexOfAutoId = _cursor.getColumnIndexOrThrow("autoId");
      final int _cursorIndexOfHostUid = _cursor.getColumnIndexOrThrow("hostUid");
      final int _cursorIndexOfMessageId = _cursor.getColumnIndexOrThrow("messageId");
      final int _cursorIndexOfConversationType = _cursor.getColumnIndexOrThrow("conversationType");
      final int _cursorIndexOfTargetId = _cursor.getColumnIndexOrThrow("targetId");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
      final int _cursorIndexOfSequenceId = _cursor.getColumnIndexOrThrow("sequenceId");
      final int _cursorIndexOfVersionId = _cursor.getColumnIndexOrThrow("versionId");
      final int _cursorIndexOfOriginDataString = _cursor.getColumnIndexOrThrow("originDataString");
      final int _cursorIndexOfIsLocal = _cursor.getColumnIndexOrThrow("isLocal");
      final List<ChatMsgTableEntity> _result = new ArrayList<ChatMsgTableEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ChatMsgTableEntity _item;
        _item = new ChatMsgTableEntity();
        _item.autoId = _cursor.getLong(_cursorIndexOfAutoId);
        _item.hostUid = _cursor.getLong(_cursorIndexOfHostUid);
        _item.messageId = _cursor.getLong(_cursorIndexOfMessageId);
        _item.conversationType = _cursor.getInt(_cursorIndexOfConversationType);
        _item.targetId = _cursor.getLong(_cursorIndexOfTargetId);
        _item.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.sequenceId = _cursor.getLong(_cursorIndexOfSequenceId);
        _item.versionId = _cursor.getLong(_cursorIndexOfVersionId);
        _item.originDataString = _cursor.getString(_cursorIndexOfOriginDataString);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsLocal);
        _item.isLocal = _tmp != 0;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Uses the same filter, order and limit as getChatMsgsPage but returns only the messageId
   * column, in the same order.
   */
  @Override
  public List<Long> getMsgIds(long uid, long targetId, int targetType, long targetVersion,
      int limit) {
    final String _sql = "SELECT messageId FROM chat_messages WHERE hostUid = ? AND targetId = ? AND conversationType = ? AND versionId < ? ORDER BY createTime DESC LIMIT ?";
    final int _argCount = 5;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, uid);
    _argIndex = 2;
    _statement.bindLong(_argIndex, targetId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, targetType);
    _argIndex = 4;
    _statement.bindLong(_argIndex, targetVersion);
    _argIndex = 5;
    _statement.bindLong(_argIndex, limit);
    final Cursor _cursor = database.query(_statement);
    try {
      final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Long _item;
        // The isNull check keeps a NULL messageId as a null list element instead of reading it
        // through getLong.
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getLong(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the largest versionId among one host's conversations that have the given topSign
   * value. As with the other MAX queries, no match leaves NULL in the single result row.
   */
  @Override
  public long getVersionId(long uid, int topSign) {
    final String _sql = "SELECT MAX(versionId) FROM conversations WHERE hostUid = ? AND topSign = ?";
    final int _argCount = 2;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, uid);
    _argIndex = 2;
    _statement.bindLong(_argIndex, topSign);
    final Cursor _cursor = database.query(_statement);
    try {
      final long _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0L;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Pages one host's conversations with the given topSign: up to limit rows whose versionId is
   * below targetVersion, most recent updateTime first.
   */
  @Override
  public List<ConversationTableEntity> getConversations(long uid, long targetVersion, int limit,
      int topSign) {
    final String _sql = "SELECT * FROM conversations WHERE hostUid = ? AND versionId < ? AND topSign = ? ORDER BY updateTime DESC LIMIT ?";
    final int _argCount = 4;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, uid);
    _argIndex = 2;
    _statement.bindLong(_argIndex, targetVersion);
    _argIndex = 3;
    _statement.bindLong(_argIndex, topSign);
    _argIndex = 4;
    _statement.bindLong(_argIndex, limit);
    final Cursor _cursor = database.query(_statement);
    try {
      final int _cursorIndexOfAutoId = _cursor.getColumnIndexOrThrow("autoId");
      final int _cursorIndexOfHostUid = _cursor.getColumnIndexOrThrow("hostUid");
      final int _cursorIndexOfTargetId = _cursor.getColumnIndexOrThrow("targetId");
      final int _cursorIndexOfConversationType = _cursor.getColumnIndexOrThrow("conversationType");
      final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
      final int _cursorIndexOfUnreadCount = _cursor.getColumnIndexOrThrow("unreadCount");
      final int _cursorIndexOfVersionId = _cursor.getColumnIndexOrThrow("versionId");
      final int _cursorIndexOfTopSign = _cursor.getColumnIndexOrThrow("topSign");
      final int _cursorIndexOfUndisturbedSign = _cursor.getColumnIndexOrThrow("undisturbedSign");
      final int _cursorIndexOfOriginDataString = _cursor.getColumnIndexOrThrow("originDataString");
      final int _cursorIndexOfIsLastMsgLocal = _cursor.getColumnIndexOrThrow("isLastMsgLocal");
      final int _cursorIndexOfDraft = _cursor.getColumnIndexOrThrow("draft");
      // The list is sized from getCount; when no conversation qualifies, it stays empty.
      final List<ConversationTableEntity> _result = new ArrayList<ConversationTableEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ConversationTableEntity _item;
        _item = new ConversationTableEntity();
        _item.autoId = _cursor.getLong(_cursorIndexOfAutoId);
        _item.hostUid = _cursor.getLong(_cursorIndexOfHostUid);
        _item.targetId = _cursor.getLong(_cursorIndexOfTargetId);
        _item.conversationType = _cursor.getInt(_cursorIndexOfConversationType);
        _item.updateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        _item.unreadCount = _cursor.getInt(_cursorIndexOfUnreadCount);
        _item.versionId = _cursor.getLong(_cursorIndexOfVersionId);
        _item.topSign = _cursor.getInt(_cursorIndexOfTopSign);
        _item.undisturbedSign = _cursor.getInt(_cursorIndexOfUndisturbedSign);
        _item.originDataString = _cursor.getString(_cursorIndexOfOriginDataString);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsLastMsgLocal);
        _item.isLastMsgLocal = _tmp != 0;
        _item.draft = _cursor.getString(_cursorIndexOfDraft);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Loads the status rows whose messageId is in the list, newest createTime first. Placeholder,
   * null and empty-list handling match getUserInfos, and an id repeated in the list still matches
   * each row once.
   */
  @Override
  public List<MsgStatusTableEntity> getMsgStatuses(List<Long> messageIds) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM message_status WHERE messageId IN(");
    final int _inputSize = messageIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    // The ORDER BY follows the closing parenthesis with no space between them, which SQLite still
    // parses as separate tokens.
    _stringBuilder.append(")ORDER BY createTime DESC");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (Long _item : messageIds) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    final Cursor _cursor = database.query(_statement);
    try {
      final int _cursorIndexOfAutoId = _cursor.getColumnIndexOrThrow("autoId");
      final int _cursorIndexOfHostUid = _cursor.getColumnIndexOrThrow("hostUid");
      final int _cursorIndexOfMessageId = _cursor.getColumnIndexOrThrow("messageId");
      final int _cursorIndexOfConversationType = _cursor.getColumnIndexOrThrow("conversationType");
      final int _cursorIndexOfTargetId = _cursor.getColumnIndexOrThrow("targetId");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
      final int _cursorIndexOfRecallStatus = _cursor.getColumnIndexOrThrow("recallStatus");
      final int _cursorIndexOfVersionId = _cursor.getColumnIndexOrThrow("versionId");
      final List<MsgStatusTableEntity> _result = new ArrayList<MsgStatusTableEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MsgStatusTableEntity _item_1;
        _item_1 = new MsgStatusTableEntity();
        _item_1.autoId = _cursor.getLong(_cursorIndexOfAutoId);
        _item_1.hostUid = _cursor.getLong(_cursorIndexOfHostUid);
        _item_1.messageId = _cursor.getLong(_cursorIndexOfMessageId);
        _item_1.conversationType = _cursor.getInt(_cursorIndexOfConversationType);
        _item_1.targetId = _cursor.getLong(_cursorIndexOfTargetId);
        _item_1.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item_1.recallStatus = _cursor.getInt(_cursorIndexOfRecallStatus);
        _item_1.versionId = _cursor.getLong(_cursorIndexOfVersionId);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the originDataString of one host's conversations whose versionId equals targetVersion
   * and whose updateTime is below the createTime argument, most recently updated first, with no
   * limit.
   */
  @Override
  public List<String> getMsgDataList(long uid, long targetVersion, long createTime) {
    final String _sql = "SELECT originDataString FROM conversations WHERE hostUid = ? AND versionId = ? AND updateTime <? ORDER BY updateTime DESC ";
    final int _argCount = 3;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, uid);
    _argIndex = 2;
    _statement.bindLong(_argIndex, targetVersion);
    _argIndex = 3;
    _statement.bindLong(_argIndex, createTime);
    final Cursor _cursor = database.query(_statement);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the originDataString of every conversation whose targetId is in the list, across all
   * hosts, most recently updated first. The result has one entry per matching row, so a target
   * present under two hosts yields two strings.
   */
  @Override
  public List<String> getOriginDataStrings(List<Long> targetIds) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT originDataString FROM conversations WHERE targetId IN(");
    final int _inputSize = targetIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") ORDER BY updateTime DESC");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Each id is bound in list order; a null id binds NULL and contributes no rows.
    for (Long _item : targetIds) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    final Cursor _cursor = database.query(_statement);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item_1;
        _item_1 = _cursor.getString(0);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}

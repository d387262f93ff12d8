/*
 * Exercises ImRepository against a real SQLite database under Robolectric. The tests insert chat
 * messages and page them back as the Flutter wrapper type, merge stored user info and recall
 * status, replace duplicates, survive a reopen and migrate a version 1 schema. setUp fills in the
 * application context, the host user id and the content-type registry that every test relies on.
 * insert and page block on the single result of the repository's observables, so each step has
 * finished before the next assertion. tearDown closes whatever database the test left open.
 */
package app.chat.db.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.obronix.common.newimcomponent.api.model.NWChatMessageEntity;
import com.obronix.common.newimcomponent.api.model.NWDefaultUserInfoEntity;
import com.obronix.common.newimcomponent.api.model.NWImBaseUserInfoEntity;
import com.obronix.common.newimcomponent.api.model.NWMsgStatusEntity;
import com.obronix.common.newimcomponent.db.table.ChatMsgTableEntity;
import com.obronix.common.newimcomponent.db.table.ConversationTableEntity;
import com.obronix.common.newimcomponent.db.table.UserInfoTableEntity;
import com.obronix.common.newimcomponent.net.model.BaseMessageContent;
import com.obronix.common.newimcomponent.net.model.NWAtContent;
import com.obronix.common.newimcomponent.net.model.NWImageContent;
import com.obronix.common.newimcomponent.net.model.NWVoiceContent;
import com.obronix.common.nvwa_im.entity.NWChatMessageEntityForFlutter;

import app.im.conversation.MessageTypeRegistry;
import app.im.util.ImEntityUtils;
import im.sdk.facade.AppContextHolder;
import im.sdk.facade.IMManager;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImRepositoryTest {
    /**
     * Every message is stored for HOST talking to TARGET in conversation type 1, which is the
     * conversation page queries.
     */
    private static final long HOST = 1001;
    private static final long TARGET = 2002;

    /**
     * tearDown closes this repository's database; it stays null if a test fails before building
     * one.
     */
    private ImRepository repository;

    @Before
    public void setUp() {
        // What NvwaImServiceImpl.init(context) and the login leave behind.
        AppContextHolder.getInstance().setContext(RuntimeEnvironment.getApplication());
        IMManager.getInstance().userId = HOST;
        // The content classes of a new process (the IM plugin's init maps these types to the Flutter wrapper).
        MessageTypeRegistry types = MessageTypeRegistry.getInstance();
        // Type 35 maps to NWAtContent; the first test checks that a message of this type comes
        // back as that class.
        types.register(1, BaseMessageContent.class);
        types.register(2, NWImageContent.class);
        types.register(3, NWVoiceContent.class);
        types.register(35, NWAtContent.class);
    }

    @After
    public void tearDown() {
        if (repository != null) {
            // Closes the last repository built in the test; messagesSurviveARestart closes its
            // first one itself.
            repository.imDatabase.close();
        }
    }

    /**
     * Builds a message in the HOST-TARGET type-1 conversation. createTime is set equal to
     * versionId, and versionId is what the tests pass as the paging cursor, so a larger versionId
     * means a newer message.
     */
    private static NWChatMessageEntity<?> message(long msgId, long seqId, long versionId, int type, BaseMessageContent content) {
        NWChatMessageEntity<Object> message = new NWChatMessageEntity<>();
        message.messageId = msgId;
        message.sequenceId = seqId;
        message.versionId = versionId;
        message.createTime = versionId;
        message.conversationType = 1;
        message.targetId = TARGET;
        message.contentType = type;
        message.content = content;
        return message;
    }

    private static NWChatMessageEntity<?> text(long msgId, long seqId, long versionId, String text) {
        BaseMessageContent content = new BaseMessageContent();
        content.content = text;
        return message(msgId, seqId, versionId, 1, content);
    }

    /**
     * Blocks until the insert's single result arrives and returns it; the tests expect true for a
     * stored or replaced row.
     */
    private boolean insert(NWChatMessageEntity<?> message) {
        return repository.insertChatMessage(message).toBlocking().single();
    }

    /**
     * Loads one page of HOST's type-1 conversation with TARGET, blocking for the list. Cursor 0
     * gives the newest page, and a versionId gives messages older than it.
     */
    private List<NWChatMessageEntityForFlutter> page(long cursor) {
        return repository.loadChatMsgs(NWChatMessageEntityForFlutter.class, HOST, TARGET, 1, cursor).toBlocking().single();
    }

    @Test
    public void pagesComeNewestFirstInThirtiesWithTheContentClassOfTheirType() {
        repository = new ImRepository();
        // Inserts ids 1 to 34 with versionIds 101 to 134, then id 35 at 135, so 35 messages in
        // all.
        for (int i = 1; i <= 34; i++) {
            assertTrue(insert(text(i, i, 100 + i, "m" + i)));
        }
        NWAtContent at = new NWAtContent();
        at.content = "@you";
        at.type = 1; // the content's own "type" must not choose its class
        insert(message(35, 35, 135, 35, at));

        // The newest 30 come back oldest first: ids 6 to 35, so index 0 is id 6 and index 29 is id
        // 35, whose class follows contentType 35.
        List<NWChatMessageEntityForFlutter> first = page(0);
        assertEquals(30, first.size());
        assertEquals(6, first.get(0).messageId);
        assertEquals(35, first.get(29).messageId);
        assertEquals(NWAtContent.class, first.get(29).content.getClass());
        assertEquals("m6", first.get(0).content.content);

        // Using this page's oldest versionId, 106, as the cursor gives the remaining 5, ids 1 to
        // 5. The cursor 101 of id 1 then gives an empty page.
        List<NWChatMessageEntityForFlutter> older = page(first.get(0).versionId);
        assertEquals(5, older.size());
        assertEquals(1, older.get(0).messageId);
        assertEquals(0, page(older.get(0).versionId).size());
    }

    @Test
    public void pagesCarryTheStoredSenderAndRecallStatus() {
        repository = new ImRepository();
        NWChatMessageEntity<Object> sent = new NWChatMessageEntity<>();
        sent.messageId = 11;
        sent.versionId = 100;
        sent.conversationType = 1;
        sent.targetId = TARGET;
        // The message stores its sender as uid 5 with nick "old". The user table entry written
        // below carries nick "new", and the page shows "new", so pages take the sender from the
        // user table.
        sent.userInfo = Map.of("uid", 5L, "nick", "old");
        insert(sent);
        NWDefaultUserInfoEntity user = NWImBaseUserInfoEntity.fromJson("{\"uid\":5,\"nick\":\"new\"}", NWDefaultUserInfoEntity.class);
        repository.getDao().insertUserInfo(UserInfoTableEntity.fromUserInfoEntity(user));
        NWMsgStatusEntity recalled = new NWMsgStatusEntity();
        recalled.messageId = 11;
        recalled.versionId = 101;
        recalled.createTime = 555;
        recalled.recallStatus = 1;
        // The status row marks message 11 as recalled; its createTime 555 is what the page reports
        // as recallTime.
        repository.updateMsgStatus(ImEntityUtils.toMsgStatusTables(List.of(recalled), TARGET));

        NWChatMessageEntityForFlutter message = page(0).get(0);
        assertEquals("new", message.userInfo.get("nick"));
        assertEquals(1, message.recallStatus);
        assertEquals(555, message.recallTime);
    }

    @Test
    public void aDuplicateKeepsOneRowAndASentMessageReplacesItsLocalCopy() {
        repository = new ImRepository();
        // The same messageId 7 and sequenceId 70 are inserted twice. The second insert still
        // reports true and replaces the row, leaving one message with text "again".
        insert(text(7, 70, 100, "first"));
        assertTrue(insert(text(7, 70, 100, "again")));
        List<NWChatMessageEntityForFlutter> messages = page(0);
        assertEquals(1, messages.size());
        assertEquals("again", messages.get(0).content.content);

        // A local message (no server id yet) and then its sent copy with the same sequence id.
        NWChatMessageEntity<?> local = text(0, 80, 101, "hello");
        local.isLocal = true;
        repository.getDao().saveChatMsg(ChatMsgTableEntity.fromChatMsgEntity(local));
        // After both saves the page holds message 7 and message 8, so the sent copy with messageId
        // 8 replaced the local one with messageId 0 instead of adding a third row.
        repository.getDao().saveChatMsg(ChatMsgTableEntity.fromChatMsgEntity(text(8, 80, 101, "hello")));
        messages = page(0);
        assertEquals(2, messages.size());
        assertEquals(8, messages.get(1).messageId);
    }

    @Test
    public void messagesSurviveARestart() {
        repository = new ImRepository();
        insert(text(9, 90, 100, "kept"));
        // Closing and building a new repository opens the same database file again, so the page
        // below must come from disk.
        repository.imDatabase.close();

        repository = new ImRepository();
        List<NWChatMessageEntityForFlutter> messages = page(0);
        assertEquals(1, messages.size());
        assertEquals("kept", messages.get(0).content.content);
    }

    @Test
    public void aVersionOneDatabaseIsMigratedToFive() {
        Context context = RuntimeEnvironment.getApplication();
        // The database path's directory may not exist before any database was opened, so it is
        // created before the raw open.
        context.getDatabasePath("nvwa_im.db").getParentFile().mkdirs();
        SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("nvwa_im.db"), null);
        // These statements build the version 1 schema: conversations and chat_messages with their
        // indexes, without the topSign and draft columns checked below.
        v1.execSQL("CREATE TABLE `conversations` (`autoId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `hostUid` INTEGER NOT NULL, `targetId` INTEGER NOT NULL, `conversationType` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL, `unreadCount` INTEGER NOT NULL, `versionId` INTEGER NOT NULL, `originDataString` TEXT)");
        v1.execSQL("CREATE UNIQUE INDEX `index_conversations_hostUid_targetId_conversationType` ON `conversations` (`hostUid`, `targetId`, `conversationType`)");
        v1.execSQL("CREATE INDEX `index_conversations_versionId` ON `conversations` (`versionId`)");
        v1.execSQL("CREATE INDEX `index_conversations_unreadCount` ON `conversations` (`unreadCount`)");
        v1.execSQL("CREATE TABLE `chat_messages` (`autoId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `hostUid` INTEGER NOT NULL, `messageId` INTEGER NOT NULL, `conversationType` INTEGER NOT NULL, `targetId` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `sequenceId` INTEGER NOT NULL, `versionId` INTEGER NOT NULL, `originDataString` TEXT, `isLocal` INTEGER NOT NULL)");
        v1.execSQL("CREATE INDEX `index_chat_messages_hostUid_targetId_conversationType` ON `chat_messages` (`hostUid`, `targetId`, `conversationType`)");
        v1.execSQL("CREATE UNIQUE INDEX `index_chat_messages_messageId_sequenceId` ON `chat_messages` (`messageId`, `sequenceId`)");
        v1.execSQL("CREATE INDEX `index_chat_messages_sequenceId` ON `chat_messages` (`sequenceId`)");
        v1.execSQL("CREATE INDEX `index_chat_messages_versionId` ON `chat_messages` (`versionId`)");
        // One conversation for HOST and TARGET with unreadCount 3, to check that existing rows
        // keep their values through the migration.
        v1.execSQL("INSERT INTO conversations (hostUid, targetId, conversationType, updateTime, unreadCount, versionId, originDataString) VALUES (?, ?, 1, 5, 3, 5, '{}')",
                new Object[]{HOST, TARGET});
        // Version 1 is what makes the repository's open run the migrations up to 5.
        v1.setVersion(1);
        v1.close();

        repository = new ImRepository();
        ConversationTableEntity conversation = repository.getDao().getConversation(HOST, TARGET, 1);
        assertEquals(3, conversation.unreadCount);
        // Columns the migration adds read as 0 for topSign and null for draft on the old row.
        assertEquals(0, conversation.topSign);
        assertEquals(null, conversation.draft);
        // Inserting and paging after the migration show that chat_messages still works under the
        // new schema.
        insert(text(10, 100, 100, "after"));
        assertEquals(1, page(0).size());
        assertEquals(5, repository.imDatabase.getOpenHelper().getReadableDatabase().getVersion());
    }
}

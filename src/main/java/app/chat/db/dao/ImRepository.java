/*
 * Gives the app one shared access layer over the Room chat database and converts between API model
 * objects and table rows. The singleton's constructor opens the database once, and every method
 * reaches the DAO through getDao. Most methods wrap a DAO call in an RxJava 1 chain on the io
 * scheduler. Methods that return an Observable do nothing until the caller subscribes, while void
 * methods subscribe themselves and return at once. Message and conversation lists are paged by
 * version id and time, and a full page triggers one extra query for rows on the boundary version.
 * Stored JSON strings are parsed back into typed entities through ImEntityUtils.
 */
package app.chat.db.dao;

import android.util.Pair;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.quavatro.ingkee.logger.IKLog;
import com.obronix.common.newimcomponent.api.model.NWChatMessageEntity;
import com.obronix.common.newimcomponent.api.model.NWConversationEntity;
import com.obronix.common.newimcomponent.api.model.NWImBaseUserInfoEntity;
import com.obronix.common.newimcomponent.db.ImDatabase;
import com.obronix.common.newimcomponent.db.table.ChatMsgTableEntity;
import com.obronix.common.newimcomponent.db.table.ConversationTableEntity;
import com.obronix.common.newimcomponent.db.table.MsgStatusTableEntity;
import com.obronix.common.newimcomponent.db.table.UserInfoTableEntity;

import im.sdk.facade.AppContextHolder;
import app.im.util.ImEntityUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The only state is imDatabase. Several methods are synchronized, but for those that build or
 * start Rx chains the lock covers only assembling the chain, not the later work on the io thread.
 */
public class ImRepository {

    //数据库信息
    public ImDatabase imDatabase = null;

    /**
     * 获取当前唯一实例
     *
     * @return
     */
    public static ImRepository getInstance() {
        // Delegates to the nested holder, so the instance is created when SingletonHolder is first
        // initialised. JVM class-initialisation rules make that happen once.
        return SingletonHolder.getInstance();
    }

    /**
     * 数据库操作实例
     */
    public static class SingletonHolder {

        /**
         * Built during class initialisation of the holder. The constructor needs AppContextHolder
         * to supply a context by then, because it opens the database with it.
         */
        public static final ImRepository INSTANCE = new ImRepository();

        public static ImRepository getInstance() {
            return INSTANCE;
        }
    }

    public ImMsgDao getDao(){
        // Callers never cache the DAO, so every operation goes through this lookup on the current
        // imDatabase.
        return imDatabase.getImDao();
    }
    public ImRepository() {
        RoomDatabase.Builder<ImDatabase> builder = Room.databaseBuilder(AppContextHolder.getInstance().getContext(), ImDatabase.class, /*name*/ "nvwa_im.db");
        // Room otherwise rejects queries on the main thread. This lets the blocking helpers such
        // as getChatMsgsSync, getMaxTime, getChatMsgAsync and getConversationsByIds run on
        // whatever thread calls them.
        builder.allowMainThreadQueries();
        // Upgrades from schema versions 1 to 4 run these migrations in sequence. An upgrade path
        // not covered here makes Room fail when opening rather than drop data, because only
        // downgrades are set to be destructive.
        builder.addMigrations(ImDatabase.MIGRATION_1_2,ImDatabase.MIGRATION_2_3, ImDatabase.MIGRATION_3_4,ImDatabase.MIGRATION_4_5);
        // On a downgrade Room recreates the tables, losing stored chats, instead of throwing.
        builder.fallbackToDestructiveMigrationOnDowngrade();
        this.imDatabase = (ImDatabase) builder.build();
    }

    /**
     * Converts API conversation objects to rows and passes them to updateConversations on an io
     * thread. A null or empty list is filtered out, so nothing is written. Conversion or DAO
     * errors are only printed.
     */
    public <T extends NWConversationEntity<?, ?>> void saveConversationEntities(List<T> nwConversationEntities){
        Observable.just(nwConversationEntities)
                .subscribeOn(Schedulers.io())
                .filter(new Func1<List<T>, Boolean>() {
                    @Override
                    public Boolean call(List<T> conversationEntities) {
                        return conversationEntities != null && !conversationEntities.isEmpty();
                    }
                })
                .map(new Func1<List<T>, List<ConversationTableEntity>>() {
                    @Override
                    public List<ConversationTableEntity> call(List<T> conversationEntities) {
                        return ImEntityUtils.toConversationTablesFromItems(conversationEntities);
                    }
                })
                // 写入数据库
                .subscribe(new Action1<List<ConversationTableEntity>>() {
                    @Override
                    public void call(List<ConversationTableEntity> conversationTableEntities) {
                        getDao().updateConversations(conversationTableEntities);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Errors end the chain here and are only printed, so the caller has no way
                        // to learn that the write failed.
                        throwable.printStackTrace();
                    }
                });

    }

    /**
     * 保存会话列表
     * @param nwConversationEntities
     */
    public void saveConversations(List<ConversationTableEntity> nwConversationEntities){
        // Same pipeline as saveConversationEntities, but the input is already table rows, so there
        // is no conversion step.
        Observable.just(nwConversationEntities)
                .subscribeOn(Schedulers.io())
                .filter(new Func1<List<ConversationTableEntity>, Boolean>() {
                    @Override
                    public Boolean call(List<ConversationTableEntity> conversationEntities) {
                        return conversationEntities != null && !conversationEntities.isEmpty();
                    }
                })
                // 写入数据库
                .subscribe(new Action1<List<ConversationTableEntity>>() {
                    @Override
                    public void call(List<ConversationTableEntity> conversationTableEntities) {
                        getDao().updateConversations(conversationTableEntities);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });

    }

    /**
     * 将聊天消息实体转换为数据库实体对象并保存
     *
     * @param nwChatMessageEntity 聊天消息实体对象
     */
    public synchronized void saveChatMessage(NWChatMessageEntity<?> nwChatMessageEntity) {
        // The write happens on an io thread after this method returns, so two quick calls can
        // still write at the same time despite synchronized. It goes through saveChatMsg, so
        // matching rows for the same key and sequence id are deleted first.
        Observable.just(nwChatMessageEntity)
                .subscribeOn(Schedulers.io())
                .map(new Func1<NWChatMessageEntity<?>, ChatMsgTableEntity>() {
                    @Override
                    public ChatMsgTableEntity call(NWChatMessageEntity<?> o) {
                        ChatMsgTableEntity table = ChatMsgTableEntity.fromChatMsgEntity(o);
                        return table;
                    }
                }).subscribe(new Action1<ChatMsgTableEntity>() {
                    @Override
                    public void call(ChatMsgTableEntity chatMsgTableEntity) {
                        getDao().saveChatMsg(chatMsgTableEntity);
                    }
                });
    }

    /**
     * 将聊天消息实体转换为数据库实体对象并插入
     *
     * @param nwChatMessageEntity 聊天消息实体对象
     * @return 插入返回值大于0时为true
     */
    public synchronized Observable<Boolean> insertChatMessage(NWChatMessageEntity<?> nwChatMessageEntity) {
        // Unlike saveChatMessage, this calls insertChatMsg directly and skips the
        // delete-by-sequence step. Nothing runs until the returned Observable is subscribed.
        return Observable.just(nwChatMessageEntity)
                .subscribeOn(Schedulers.io())
                .map(new Func1<NWChatMessageEntity<?>, Boolean>() {
                    @Override
                    public Boolean call(NWChatMessageEntity<?> o) {
                        ChatMsgTableEntity table = ChatMsgTableEntity.fromChatMsgEntity(o);
                        // A returned value of 12 maps to true, while 0 or any negative value maps
                        // to false.
                        return getDao().insertChatMsg(table) > 0L;
                    }
                });
    }

    /**
     * 保存消息状态列表
     *
     * @param nwChatMessageEntities 消息状态实体列表
     */
    public synchronized void updateMsgStatus(List<MsgStatusTableEntity> nwChatMessageEntities) {
        // Runs on the caller's thread while holding the instance lock. updateMsgStatuses calls it
        // from inside an io-thread chain.
        getDao().updateMsgStatus(nwChatMessageEntities);
    }

    /**
     * 同步获取消息列表
     *
     * @param hostUid
     * @param targetId
     * @param conversationType 会话类型
     * @param createTime
     * @return 消息集合
     */
    public synchronized  List<ChatMsgTableEntity> getChatMsgsSync(long hostUid,long targetId, int conversationType,long createTime) {
        // Blocking read on the caller's thread. createTime is passed unchanged as the DAO's
        // versionId argument.
        return getDao().getChatMsgs(hostUid,targetId,conversationType,createTime);
    }

    /**
     * 获取未读总数
     *
     * @param hostUid
     * @param targetId
     * @param conversationType
     * @return
     */
    public Observable<Long> getUnreadCountAsync(long hostUid,long targetId, int conversationType) {
        // The emitted 0 is only a trigger, so the count query runs on the io scheduler when
        // someone subscribes. The three arguments are captured from this method.
        return Observable.just(0)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Object, Long>() {
                    @Override
                    public Long call(Object nwConversationDbEntity) {
                        return getDao().getUnreadCount(hostUid,targetId,conversationType);
                    }
                });
    }

    public Observable<Long> getMsgCountAsync(long hostUid,long targetId, int conversationType) {
        // Same trigger pattern as getUnreadCountAsync. conversationType is passed as getMsgCount's
        // third argument.
        return Observable.just(0)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Object, Long>() {
                    @Override
                    public Long call(Object nwConversationDbEntity) {
                        return getDao().getMsgCount(hostUid,targetId,conversationType);
                    }
                });
    }

    /**
     * 清除未读数
     *
     * @param hostUid
     * @param targetId
     * @param conversationType
     */
    public void clearUnread(long hostUid,long targetId, int conversationType) {
        // Runs in the background: doOnNext does the work and the empty subscribe starts it. Both
        // the unreadCount column and the unread_count JSON key are zeroed and remind_info is
        // dropped, so the row and its stored JSON agree when parsed later.
        Observable.just(0)
                .subscribeOn(Schedulers.io())
                .doOnNext(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        ConversationTableEntity entity = getDao().getConversation(hostUid,targetId,conversationType);
                        if (entity != null) {
                            entity.unreadCount = 0;
                            try {
                                // If originDataString is not valid JSON, the exception is printed
                                // and updateConversationEntity is skipped, so the zeroed
                                // unreadCount never reaches the database.
                                JSONObject jsonObject = new JSONObject(entity.originDataString);
                                jsonObject.put("unread_count",0);
                                if (jsonObject.has("remind_info")) {
                                    jsonObject.remove("remind_info");
                                }
                                entity.originDataString = jsonObject.toString();
                                getDao().updateConversationEntity(entity);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }).subscribe();
    }


    /**
     * 获取会话内消息的最大时间
     *
     * @param hostUid
     * @param targetId
     * @return 最大时间
     */
    public synchronized Long getMaxTime(long hostUid,long targetId,int conversationType) {
        // Runs synchronously under the instance lock and boxes the DAO's primitive result, so the
        // returned Long is never null. getMaxTimeAsync calls it from an io thread.
        return getDao().getMaxMsgTime(hostUid,targetId,conversationType);
    }

    /**
     * 分页查询历史消息
     *
     * @param clazz 目标类型的class对象，必须是NWChatMessageEntity的子类
     * @param createTime 分页起点，为0时从最新开始
     * @return 解析为类型T的消息列表
     */
    public <T extends NWChatMessageEntity<?>> Observable<List<T>> loadChatMsgs(Class<T> clazz, long hostUid,long targetId,int conversationType,long createTime) {
        // Returns a lazy Observable that reads one page of messages at the cursor and adds rows
        // that share the boundary version. It parses the stored JSON into clazz, attaches user
        // info and message statuses, and sorts the result by time.
        return Observable.just(createTime)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Long, Long>() {
                    @Override
                    public Long call(Long versionId) {
                        // A cursor of 0 means start from the newest, so it becomes Long.MAX_VALUE;
                        // a cursor of 1700 passes through as 1700.
                        return versionId == 0 ? Long.MAX_VALUE : versionId;
                    }
                })
                .map(new Func1<Long, List<T>>() {
                    @Override
                    public List<T> call(Long createTime) {
                        // 从数据库中分页拿到数据
                        List<ChatMsgTableEntity> table = getDao().getChatMsgsPage(hostUid,targetId,conversationType,createTime,30);
                        List<String> originDataList = new ArrayList<>();
                        // Tracks the smallest versionId in the page and, among rows with that
                        // versionId, the smallest createTime. For rows (5,100), (5,90), (7,80)
                        // given as (versionId, createTime), the result is minVersion 5 and
                        // minCreate 90.
                        long minVersion = Long.MAX_VALUE;
                        long minCreate = Long.MAX_VALUE;
                        for (ChatMsgTableEntity entity : table) {
                            originDataList.add(entity.originDataString);
                            if (entity.versionId < minVersion) {
                                minVersion = entity.versionId;
                                minCreate = entity.createTime;
                            } else if (entity.versionId == minVersion) {
                                if (entity.createTime < minCreate) {
                                    minCreate = entity.createTime;
                                }
                            }
                        }
                        //同版本数据边界未知，继续加载一次
                        if (table.size() == 30) {
                            // getMsgDataPage receives the boundary pair, and its JSON strings are
                            // appended after the page's own strings before parsing.
                            List<String> latest = getDao().getMsgDataPage(hostUid,targetId,conversationType,minVersion,minCreate);
                            originDataList.addAll(latest);
                        }
                        List<T> entities = ImEntityUtils.parseChatMessageJsons(originDataList, clazz);
                        // The parsed messages supply the user ids (first) and message ids (second)
                        // for the two lookups that follow.
                        Pair<List<Long>, List<Long>> pair = ImEntityUtils.extractUserAndMessageIds(entities);
                        List<UserInfoTableEntity> users = getDao().getUserInfos(pair.first);
                        List<MsgStatusTableEntity> statuses = getDao().getMsgStatuses(pair.second);
                        // Both lookups are turned into maps keyed by uid and by message id, and
                        // applyUserInfoAndStatus uses those maps to fill in each parsed message.
                        ConcurrentHashMap<Long, UserInfoTableEntity> userMap = ImEntityUtils.mapUserInfosByUid(users);
                        ConcurrentHashMap<Long, MsgStatusTableEntity> statusMap = ImEntityUtils.mapMsgStatusByMessageId(statuses);
                        ImEntityUtils.applyUserInfoAndStatus(userMap, statusMap, entities);
                        // Sorting comes last because the extra boundary rows were appended after
                        // the page.
                        ImEntityUtils.sortMessagesByTime(entities);
                        return entities;
                    }
                });
    }

    /**
     * 获取会话
     *
     * @param hostUid 当前用户
     * @param targetId 目标用户
     * @param conversationType 会话类型
     * @return 会话实体
     */
    public Observable<ConversationTableEntity> getConversationAsync(long hostUid,long targetId,int conversationType) {
        // A targetId of 0 is filtered out, so the Observable completes without querying. When no
        // row matches, map emits whatever the DAO returns.
        return Observable.just(targetId)
                .subscribeOn(Schedulers.io())
                .filter(new Func1<Long, Boolean>() {
                    @Override
                    public Boolean call(Long identifier) {
                        return identifier != 0;
                    }
                })
                .map(new Func1<Long, ConversationTableEntity>() {
                    @Override
                    public ConversationTableEntity call(Long uid) {
                        ConversationTableEntity table = getDao().getConversation(hostUid,targetId,conversationType);
                        return table;
                    }
                });
    }

    /**
     * 保存聊天会话
     *
     * @param entity 会话实体
     */
    public <T extends NWConversationEntity<?, ?>> Observable<Long> insertConversationAsync(T entity) {
        // A null entity completes with no emission. Otherwise the model is converted to a row and
        // saved through saveConversation, and the emitted Long is insertConversation's return
        // value.
        return Observable.just(entity)
                .subscribeOn(Schedulers.io())
                .filter(new Func1<T,Boolean>() {
                    @Override
                    public Boolean call(T nwConversationEntity) {
                        return nwConversationEntity != null;
                    }
                }).map(new Func1<T, Long>() {
                    @Override
                    public Long call(T nwConversationEntity) {
                        ConversationTableEntity entity = ImEntityUtils.toConversationTable(nwConversationEntity);
                        return getDao().saveConversation(entity);
                    }
                });
    }

    /**
     * 保存消息
     *
     * @param entity 消息实体
     */
    public synchronized void saveChatMsgAsync(ChatMsgTableEntity entity) {
        // Goes through saveChatMsg, so the delete-by-sequence step runs before the insert. Both
        // happen on an io thread after this method returns.
        Observable.just(entity)
                .subscribeOn(Schedulers.io())
                .filter(new Func1<ChatMsgTableEntity, Boolean>() {
                    @Override
                    public Boolean call(ChatMsgTableEntity chatMsgTableEntity) {
                        return entity != null;
                    }
                }).subscribe(new Action1<ChatMsgTableEntity>() {
                    @Override
                    public void call(ChatMsgTableEntity chatMsgTableEntity) {
                        getDao().saveChatMsg(chatMsgTableEntity);
                    }
                });
    }

    /**
     * 获取消息
     * @param hostUid  当前用户
     * @param targetId 目标用户
     * @param conversationType  会话类型
     * @param versionId 消息版本
     * @param createTime 消息创建日期
     * @return 消息实体
     */
    public ChatMsgTableEntity getChatMsgAsync(long hostUid,long targetId,int conversationType,long versionId,long createTime) {
        // Runs synchronously on the caller's thread and returns whatever the DAO returns.
        // allowMainThreadQueries permits calling it from the main thread.
        ChatMsgTableEntity entity = getDao().getChatMsg(hostUid,targetId,conversationType,versionId,createTime);
        return entity;
    }

    /**
     * 按ID列表获取会话
     *
     * @param clazz 目标类型
     * @param ids ID列表
     * @return 解析为类型T的会话列表
     */
    public <T extends NWConversationEntity> List<T> getConversationsByIds(Class<T> clazz, List<Long> ids) {
        // Blocking: loads the stored JSON strings for the given ids and parses each one into
        // clazz.
        return ImEntityUtils.parseConversationJsons(getDao().getOriginDataStrings(ids), clazz);
    }

    /**
     * 保存用户实体
     *
     * @param entity 用户实体
     */
    public <T extends NWImBaseUserInfoEntity> void saveUserInfo(T entity) {
        // Conversion runs on an io thread. If toUserInfoTable yields null, the subscriber skips
        // the insert instead of passing null to the DAO.
        Observable.just(entity)
                .subscribeOn(Schedulers.io())
                .map(new Func1<T, UserInfoTableEntity>() {
                    @Override
                    public UserInfoTableEntity call(T nwImBaseUserInfoEntity) {
                        UserInfoTableEntity table = ImEntityUtils.toUserInfoTable(nwImBaseUserInfoEntity);
                        return table;
                    }
                }).subscribe(new Action1<UserInfoTableEntity>() {
                    @Override
                    public void call(UserInfoTableEntity userInfoTableEntity) {
                        if (userInfoTableEntity != null) {
                            getDao().insertUserInfo(userInfoTableEntity);
                        }
                    }
                });
    }

    /**
     * 获取用户实体
     *
     * @param uid 用户ID
     * @return 用户实体
     */
    public Observable<UserInfoTableEntity> getUserInfoAsync(long uid) {
        // Logs the request and its result under the NWIMSDK tag. When no user is stored, the chain
        // emits null rather than completing empty.
        return Observable.just(uid)
                .subscribeOn(Schedulers.io())
                .filter(new Func1<Long, Boolean>() {
                    @Override
                    public Boolean call(Long identifier) {
                        IKLog.e("NWIMSDK", "获取单个用户uid=" + uid, new Object[0]);
                        return identifier != null;
                    }
                })
                .map(new Func1<Long, UserInfoTableEntity>() {
                    @Override
                    public UserInfoTableEntity call(Long uid) {
                        UserInfoTableEntity table = getDao().getUserInfo(uid);
                        if (table != null) {
                            IKLog.i("NWIMSDK", "获取到用户:" + table.originDataString, new Object[0]);
                        } else {
                            IKLog.e("NWIMSDK", "未查到用户数据", new Object[0]);
                        }
                        return table;
                    }
                });
    }

    /**
     * 获取用户实体
     *
     * @param uids 用户ID
     * @return 容器
     */
    public Observable<ConcurrentHashMap<Long,UserInfoTableEntity>> getUserInfos(List<Long> uids) {
        // An empty list completes without emission, so subscribers get no map rather than an empty
        // one. A null list makes the filter's size() call throw, and that exception reaches the
        // subscriber's error path.
        return Observable.just(uids)
                .subscribeOn(Schedulers.io())
                .filter(new Func1<List<Long>, Boolean>() {
                    @Override
                    public Boolean call(List<Long> identifier) {
                        IKLog.e("NWIMSDK", "获取"+identifier.size()+"个用户", new Object[0]);
                        return !identifier.isEmpty();
                    }
                })
                .map(new Func1<List<Long>, ConcurrentHashMap<Long,UserInfoTableEntity>>() {
                    @Override
                    public ConcurrentHashMap<Long, UserInfoTableEntity> call(List<Long> uids) {
                        List<UserInfoTableEntity> tables = getDao().getUserInfos(uids);
                        return ImEntityUtils.mapUserInfosByUid(tables);
                    }
                });
    }

    /**
     * 清除用户数据
     *
     * @param uid 当前用户
     */
    public void clearUserConversation(long uid) {
        // observeOn moves delivery of the uid to an io thread, so clearUserData and all its
        // deletes run there. Errors are printed.
        Observable.just(uid)
                .observeOn(Schedulers.io())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long uid) {
                        getDao().clearUserData(uid);
                    }
                }, Throwable::printStackTrace);
    }

    /**
     * 保存用户集合
     *
     * @param tables 用户集合
     */
    public void saveUserInfos(List<UserInfoTableEntity> tables) {
        // Passes the list to updateUserInfos on an io thread without checking for null or empty
        // input.
        Observable.just(tables)
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<List<UserInfoTableEntity>>() {
                    @Override
                    public void call(List<UserInfoTableEntity> entities) {
                        getDao().updateUserInfos(entities);
                    }
                });
    }

    /**
     * 分批次加载会话列表项目
     *
     * @param clazz 目标类型，必须为NWConversationEntity的子类
     * @param uid 当前用户ID
     * @param version 版本对（first对应置顶标识1，second对应置顶标识0）
     * @return 解析为类型T的会话列表
     */
    public <T extends NWConversationEntity<?, ?>> Observable<List<T>> loadConversations(Class<T> clazz, long uid, Pair<Long, Long> version) {
        // Loads one page of up to 50 conversations. Rows with priority 1 come first, read from the
        // pair's first version, then rows with priority 0 fill the rest, read from the second
        // version. A full page adds rows from the boundary version.
        return Observable.just(version)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Pair<Long, Long>, Pair<Long, Long>>() {
                    @Override
                    public Pair<Long, Long> call(Pair<Long, Long> pair) {
                        // Each half is handled on its own: a 0 means start from the newest and
                        // becomes Long.MAX_VALUE. For example, (0, 420) becomes (Long.MAX_VALUE,
                        // 420).
                        long version1 = pair.first == 0 ? Long.MAX_VALUE : pair.first;
                        long version2 = pair.second == 0 ? Long.MAX_VALUE : pair.second;
                        return Pair.create(version1, version2);
                    }
                })
                .map(new Func1<Pair<Long, Long>, List<T>>() {
                    @Override
                    public List<T> call(Pair<Long, Long> pair) {
                        List<String> originDataList = new ArrayList<>();
                        List<ConversationTableEntity> first = getDao().getConversations(uid,pair.first, 50,1);
                        // Priority-0 rows are requested only when the priority-1 rows leave room.
                        // With 32 priority-1 rows, skip is 18 and is used as the limit, so at most
                        // 18 more rows are added.
                        if (first.size() < 50) {
                            //第一版本内未到50条
                            int skip = 50 - first.size();
                            List<ConversationTableEntity> second = getDao().getConversations(uid,pair.second, skip,0);
                            first.addAll(second);
                        }
                        // Same boundary tracking as loadChatMsgs: the lowest versionId and, within
                        // it, the lowest updateTime, taken across both groups together.
                        long minVersion = Long.MAX_VALUE;
                        long minTime = Long.MAX_VALUE;
                        for (ConversationTableEntity entry : first) {
                            originDataList.add(entry.originDataString);
                            if (entry.versionId < minVersion) {
                                minVersion = entry.versionId;
                                minTime = entry.updateTime;
                            } else if (entry.versionId == minVersion) {
                                if (entry.updateTime < minTime) {
                                    minTime = entry.updateTime;
                                }
                            }
                        }
                        //同版本数据边界未知，继续加载一次
                        if (first.size() == 50) {
                            // The extra JSON strings are appended after the page and parsed with
                            // it, with no further paging.
                            List<String> latest = getDao().getMsgDataList(uid,minVersion,minTime);
                            originDataList.addAll(latest);
                        }
                        return ImEntityUtils.parseConversationJsons(originDataList, clazz);
                    }
                });
    }

    /**
     * 获取置顶与未置顶空间的版本号
     *
     * @param uid
     * @return
     */
    public Observable<Pair<Long, Long>> getVersionPair(long uid) {
        // The emitted pair can be passed straight to loadConversations: first holds the version
        // for argument 1 and second the version for argument 0, matching the priority-1 and
        // priority-0 queries there.
        return Observable.just(uid)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Long, Pair<Long, Long>>() {
                    @Override
                    public Pair<Long, Long> call(Long uid) {
                        long key1 = getDao().getVersionId(uid, 1);//已置顶空间的版本号
                        long key2 = getDao().getVersionId(uid, 0);//未置顶空间的版本号
                        Pair<Long, Long> pair = Pair.create(key1, key2);
                        return pair;
                    }
                });
    }

    /**
     * 加载消息ID列表
     *
     * @param uid 当前用户
     * @param targetId 目标ID
     * @param conversationType 会话类型
     * @param createTime 消息创建时间
     * @return 消息ID列表
     */
    public Observable<List<Long>> loadMsgIds(long uid,long targetId, int conversationType, long createTime) {
        return Observable.just(createTime)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Long, Long>() {
                    @Override
                    public Long call(Long createTime) {
                        // 0 means start from the newest; one below MAX so the +1 below cannot overflow.
                        return createTime == 0? Long.MAX_VALUE - 1:createTime;
                    }
                })
                .map(new Func1<Long, List<Long>>() {
                    @Override
                    public List<Long> call(Long createTime) {
                        // Adding 1 moves the bound one step past the cursor. For example,
                        // createTime 1000 queries with 1001, and a start of 0 queries with
                        // Long.MAX_VALUE. At most 45 ids come back.
                        List<Long> first = getDao().getMsgIds(uid,targetId,conversationType, createTime + 1, 45);
                        return first;
                    }
                });
    }


    /**
     * 更新消息状态列表
     *
     * @param messageIds 消息状态列表
     * @return 总是返回true
     */
    public Observable<Boolean>  updateMsgStatuses(List<MsgStatusTableEntity> messageIds) {
        // Null or empty input skips the write but still emits true. The write goes through the
        // synchronized updateMsgStatus, so it holds the instance lock on the io thread.
        return Observable.just(messageIds)
                .subscribeOn(Schedulers.io())
                .map(new Func1<List<MsgStatusTableEntity>, Boolean>() {
                    @Override
                    public Boolean call(List<MsgStatusTableEntity> messageIds) {
                        if (messageIds != null && !messageIds.isEmpty()) {
                            updateMsgStatus(messageIds);
                        }
                        return true;
                    }
                });
    }


    /**
     * 更新消息列表
     *
     * @param msgEntities 消息列表
     * @return 总是返回true
     */
    public Observable<Boolean>  updateChatMsgsAsync(List<ChatMsgTableEntity> msgEntities) {
        // Same shape as updateMsgStatuses, but it calls the DAO directly without taking the
        // instance lock.
        return Observable.just(msgEntities)
                .subscribeOn(Schedulers.io())
                .map(new Func1<List<ChatMsgTableEntity>, Boolean>() {
                    @Override
                    public Boolean call(List<ChatMsgTableEntity> messageIds) {
                        if (messageIds != null && !messageIds.isEmpty()) {
                            getDao().updateChatMsgs(messageIds);
                        }
                        return true;
                    }
                });
    }


    /**
     * A hostUid of 0 completes with no emission. Otherwise getMaxTime runs on the io thread under
     * the instance lock.
     */
    public Observable<Long> getMaxTimeAsync(long hostUid,long targetId,int conversationType) {
        return Observable.just(hostUid)
                .subscribeOn(Schedulers.io())
                .filter(new Func1<Long, Boolean>() {
                    @Override
                    public Boolean call(Long identifier) {
                        return hostUid != 0;
                    }
                })
                .map(new Func1<Long, Long>() {
                    @Override
                    public Long call(Long identifier) {
                        return getMaxTime(hostUid,targetId,conversationType);
                    }
                });
    }

    /**
     * Same trigger pattern as getUnreadCountAsync; the version is read only when someone
     * subscribes.
     */
    public Observable<Long> getConversationVersionAsync(long hostUid,long targetId, int conversationType) {
        return Observable.just(0)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Object, Long>() {
                    @Override
                    public Long call(Object nwConversationDbEntity) {
                        return getDao().getConversationVersion(hostUid,targetId,conversationType);
                    }
                });
    }

    /**
     * Zeroes unread state for every conversation of hostUid: each row's column and its
     * unread_count JSON key, then one batched markConversationsRead call. Unlike clearUnread,
     * remind_info stays, and a row whose JSON fails to parse still joins the batch with only its
     * column zeroed.
     */
    public void clearUnreadCount(long hostUid) {
        Observable.just(0)
                .subscribeOn(Schedulers.io())
                .doOnNext(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        List<ConversationTableEntity> entities = getDao().getConversationsByUid(hostUid);
                        if (!entities.isEmpty()) {
                            for (ConversationTableEntity entity : entities) {
                                if (entity != null) {
                                    entity.unreadCount = 0;
                                    try {
                                        JSONObject jsonObject = new JSONObject(entity.originDataString);
                                        jsonObject.put("unread_count",0);
                                        entity.originDataString = jsonObject.toString();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            getDao().markConversationsRead(entities);
                        }
                    }
                }).subscribe();
    }

    // 更新免打扰标识
    public void clearDraft(long hostUid,long targetId,int conversationType,int sign) {
        // Sets undisturbedSign and the undisturbed_sign JSON key to sign, then writes the row; the
        // draft is not touched. A missing row or unparsable JSON leaves the database unchanged.
        Observable.just(0)
                .subscribeOn(Schedulers.io())
                .doOnNext(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        ConversationTableEntity entities = getDao().getConversation(hostUid,targetId,conversationType);
                        if (entities != null) {
                            try {
                                entities.undisturbedSign = sign;
                                JSONObject jsonObject = new JSONObject(entities.originDataString);
                                jsonObject.put("undisturbed_sign",sign);
                                entities.originDataString = jsonObject.toString();
                                getDao().updateConversationEntity(entities);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).subscribe();
    }

    // 更新草稿
    public Observable<ConversationTableEntity> updateDraft(long hostUid,long targetId,int conversationType,String draft) {
       // Saving a draft also updates the row's paging keys. versionId is set from getVersionId for
       // the row's topSign and updateTime is set to now, and both are copied into the JSON. The
       // emitted entity is the in-memory object even when the JSON step fails, and whatever
       // getConversation returned when no row exists.
       return Observable.just(0)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Integer, ConversationTableEntity>() {
                    @Override
                    public ConversationTableEntity call(Integer integer) {
                        ConversationTableEntity entity = getDao().getConversation(hostUid,targetId,conversationType);
                        if (entity != null) {
                            long versionId = getDao().getVersionId(hostUid,entity.topSign);
                            long currentMills = System.currentTimeMillis();
                            try {
                                entity.versionId = versionId;
                                entity.updateTime = currentMills;
                                entity.draft = draft;
                                JSONObject jsonObject = new JSONObject(entity.originDataString);
                                jsonObject.put("version_id", versionId);
                                jsonObject.put("update_time",currentMills);
                                jsonObject.put("draft",draft);
                                entity.originDataString = jsonObject.toString();
                                getDao().updateConversationEntity(entity);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                IKLog.e("NWIMSDK",e.toString(), new Object[0]);
                            }
                        }
                        return entity;
                    }
                });
    }

    // 清理草稿
    public Observable<ConversationTableEntity> clearDraft(long hostUid,long targetId,int conversationType) {
        // Clears the draft column and removes the draft JSON key. Unlike updateDraft it leaves
        // versionId and updateTime unchanged. It emits the entity, or whatever getConversation
        // returned when no row matches.
        return Observable.just(0)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Integer, ConversationTableEntity>() {
                    @Override
                    public ConversationTableEntity call(Integer integer) {
                        ConversationTableEntity entity = getDao().getConversation(hostUid,targetId,conversationType);
                        if (entity != null) {
                            try {
                                entity.draft = null;
                                JSONObject jsonObject = new JSONObject(entity.originDataString);
                                if (jsonObject.has("draft")) {
                                    jsonObject.remove("draft");
                                }
                                entity.originDataString = jsonObject.toString();
                                getDao().updateConversationEntity(entity);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                IKLog.e("NWIMSDK",e.toString(), new Object[0]);
                            }
                        }
                        return entity;
                    }
                });

    }
}

/*
 * Decides which user records need saving to ImRepository, tells registered listeners about them,
 * then saves them. Messages and conversations are scanned for embedded user info, which is
 * collected into a uid-keyed map and passed to filterChangedUsers. That step loads the stored rows
 * for those ids and drops users whose raw JSON is unchanged, then persistUsers converts, notifies
 * about and saves the rest. saveUserInfo takes the single-user path through isUserInfoChanged. The
 * type recorded by addListener is shared by all listeners and decides which class persistUsers
 * rebuilds users into.
 */
package app.im.conversation;

import android.text.TextUtils;

import com.quavatro.ingkee.logger.IKLog;
import com.obronix.common.newimcomponent.api.listener.OnUserUpdateListenerListener;
import com.obronix.common.newimcomponent.api.model.NWChatMessageEntity;
import com.obronix.common.newimcomponent.api.model.NWConversationEntity;
import com.obronix.common.newimcomponent.api.model.NWDefaultUserInfoEntity;
import com.obronix.common.newimcomponent.api.model.NWImBaseUserInfoEntity;
import com.obronix.common.newimcomponent.db.table.UserInfoTableEntity;

import app.chat.db.dao.ImRepository;
import app.im.util.ImEntityUtils;
import app.im.util.UserInfoChecker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class UserInfoManager {
    /**
     * Set by every addListener call, so the last registered type wins; while it is null,
     * persistUsers hands listeners the default entities unchanged.
     */
    private Class<? extends NWImBaseUserInfoEntity> userInfoClass;

    @SuppressWarnings("rawtypes")
    private List<OnUserUpdateListenerListener> listeners = new ArrayList<>();

    public <T extends NWImBaseUserInfoEntity> void saveUserInfo(final T userInfo) {
        // Listeners are notified before the save is requested, and the subscription is made on the
        // main thread.
        isUserInfoChanged(userInfo).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                if (aBoolean) {
                    IKLog.i("NWIMSDK", "用户数据不存在需要入库", new Object[0]);
                    List<T> wrapUserInfosInList = ImEntityUtils.wrapUserInfoInList(userInfo);
                    notifyListeners(wrapUserInfosInList);
                    ImRepository.getInstance().saveUserInfo(userInfo);
                }
            }
        });
    }

    /**
     * 针对消息队列，缓存消息列表中用户的 UserInfo
     *
     * @param <T> NWChatMessageEntity 的子类
     * @param <U> NWImBaseUserInfoEntity 的子类
     */
    public <T extends NWChatMessageEntity<?>, U extends NWImBaseUserInfoEntity> void cacheMessageUsers(List<T> messages) {
        // An empty list returns before any repository lookup.
        if (messages.isEmpty()) return;

        List<Long> ids = new ArrayList<>();
        Map<Long, NWDefaultUserInfoEntity> usersMap = new HashMap<>();

        for (T message : messages) {
            // 提取消息中的用户数据
            if (message.userInfo != null) {
                NWImBaseUserInfoEntity userInfo = NWImBaseUserInfoEntity.fromJsonUserInfo(message, NWDefaultUserInfoEntity.class);
                if (userInfo != null) {
                    // A uid seen in several messages keeps only the last parsed user in the map,
                    // while ids gets that uid once per message.
                    ids.add(userInfo.uid);
                    usersMap.put(userInfo.uid, (NWDefaultUserInfoEntity) userInfo);
                }
            }
        }

        /**
         * 查找已存在的数据，从待入库 Map 中移除重复的数据
         */
        filterChangedUsers(ids, usersMap);
    }

    /**
     * 缓存会话列表中单聊用户的 UserInfo
     *
     * @param <T> NWConversationEntity 的子类
     */
    public <T extends NWConversationEntity<?, ?>> void cacheConversationUsers(List<T> sessions) {
        if (sessions.isEmpty()) return;

        List<Long> ids = new ArrayList<>();
        Map<Long, NWDefaultUserInfoEntity> usersMap = new HashMap<>();

        for (T session : sessions) {
            // Only conversations whose conversationType is 1 and that carry user info are
            // collected; all others are skipped.
            if (session.conversationType == 1 && session.userInfo != null) {
                NWImBaseUserInfoEntity userInfo = NWImBaseUserInfoEntity.fromJsonUserInfo(session, NWDefaultUserInfoEntity.class);
                if (userInfo != null) {
                    ids.add(userInfo.uid);
                    usersMap.put(userInfo.uid, (NWDefaultUserInfoEntity) userInfo);
                }
            }
        }

        /**
         * 查找已存在的数据，从待入库 Map 中移除重复的数据
         */
        filterChangedUsers(ids, usersMap);
    }

    /**
     * 注册用户数据更新回调，并记录业务层的用户数据类型
     */
    public <T extends NWImBaseUserInfoEntity> void addListener(Class<T> clazz, OnUserUpdateListenerListener<T> listener) {
        this.userInfoClass = clazz;
        // Adding the same listener twice is ignored, but userInfoClass is still overwritten by the
        // line above.
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public <T extends NWImBaseUserInfoEntity> void removeListener(OnUserUpdateListenerListener<T> listener) {
        // Removing a listener leaves userInfoClass as it was.
        if(listeners.contains(listener)) this.listeners.remove(listener);
    }

    private <T extends NWImBaseUserInfoEntity> void notifyListeners(List<T> users) {
        if (users == null || users.isEmpty()) return;

        // Listeners are called in registration order, all with the same list; null entries are
        // skipped, and the raw type lets one list go to listeners of any user type.
        for (OnUserUpdateListenerListener userInfoListener : listeners) {
            if (userInfoListener != null) {
                userInfoListener.onUserUpdate(users);
            }
        }
    }

    /**
     * 判断用户数据是否需要入库：库中不存在或原始数据不同时为 true
     */
    public <T extends NWImBaseUserInfoEntity> Observable<Boolean> isUserInfoChanged(T userInfo) {
        // Emits true when no row is stored for the uid. With a stored row, an empty raw JSON on
        // either side yields false; otherwise the result is true only if the two strings differ.
        // Users of other classes are first converted to the default entity to obtain their raw
        // JSON.
        return ImRepository.getInstance().getUserInfoAsync(userInfo.uid).map(new Func1<UserInfoTableEntity, Boolean>() {
            @Override
            public Boolean call(UserInfoTableEntity userInfoTable) {
                int compare = 0;

                if (userInfoTable != null) {
                    if (userInfo instanceof NWDefaultUserInfoEntity) {
                        if (TextUtils.isEmpty(userInfoTable.originDataString) || TextUtils.isEmpty(((NWDefaultUserInfoEntity) userInfo).originUserModel)) return false;

                        return !userInfoTable.originDataString.equals(((NWDefaultUserInfoEntity) userInfo).originUserModel);
                    }

                    NWDefaultUserInfoEntity defaultUserInfoModel = NWDefaultUserInfoEntity.fromObjectToDefaultUserInfo(userInfo);

                    if (TextUtils.isEmpty(userInfoTable.originDataString) || TextUtils.isEmpty(defaultUserInfoModel.originUserModel)) return false;

                    return !userInfoTable.originDataString.equals(defaultUserInfoModel.originUserModel);
                } else {
                    // compare is always 0 at this point, so the missing-row case returns true.
                    compare = 0;
                }
                return compare == 0;
            }
        });
    }

    /**
     * 过滤已存在的跟当前要入库的数据完全一样的数据
     */
    private void filterChangedUsers(List<Long> ids, final Map<Long, NWDefaultUserInfoEntity> userInfoMap) {
        ImRepository.getInstance().getUserInfos(ids).map(new Func1<ConcurrentHashMap<Long, UserInfoTableEntity>, Map<Long, NWDefaultUserInfoEntity>>() {
            @Override
            public Map<Long, NWDefaultUserInfoEntity> call(ConcurrentHashMap<Long, UserInfoTableEntity> longUserModelConcurrentHashMap) {
                int compare = 0;

                // Removing through the iterator is what allows entries to be dropped while walking
                // the map.
                for (Iterator<Map.Entry<Long, NWDefaultUserInfoEntity>> iteratorMap = userInfoMap.entrySet().iterator(); iteratorMap.hasNext();) {
                    Map.Entry<Long, NWDefaultUserInfoEntity> entry = iteratorMap.next();
                    NWDefaultUserInfoEntity userInfo = entry.getValue();

                    UserInfoTableEntity userInfoTable = longUserModelConcurrentHashMap.get(userInfo.uid);
                    // Each user is validated before the comparison, whether or not a stored row
                    // exists.
                    UserInfoChecker.validateUserInfo(userInfo);

                    // Unlike isUserInfoChanged, a missing row or an empty raw JSON on either side
                    // keeps the user, so it is saved again; only a non-empty exact match is
                    // removed. Example: stored "{a:1}" with new "{a:1}" removes the entry, while
                    // new "{a:2}" keeps it.
                    if (userInfoTable != null && userInfo != null && !TextUtils.isEmpty(userInfoTable.originDataString) && !TextUtils.isEmpty(userInfo.originUserModel)) {
                        compare = userInfoTable.originDataString.equals(userInfo.originUserModel) ? 0 : -1;
                        if (compare == 0) iteratorMap.remove();
                   }
                }

                // Returns the same map instance that was passed in, now trimmed.
                return userInfoMap;
            }
        }).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Map<Long, NWDefaultUserInfoEntity>>() {
            @Override
            public void call(Map<Long, NWDefaultUserInfoEntity> userInfoModelMap) {
                persistUsers(userInfoModelMap);
            }
        });
    }

    /**
     * 持久化用户数据
     */
    public <U extends NWImBaseUserInfoEntity> void persistUsers(Map<Long, NWDefaultUserInfoEntity> userInfoMap) {
        // An empty map, such as when every user matched its stored row, does nothing: no
        // notification and no save.
        if (userInfoMap.size() > 0) {
            List<UserInfoTableEntity> list = new ArrayList<>();
            List<U> extraUserInfos = new ArrayList<>();

            for (NWDefaultUserInfoEntity userModel : userInfoMap.values()) {
                list.add(UserInfoTableEntity.fromUserInfoEntity(userModel));
                if (userInfoClass != null) {
                    // With a registered type, listeners get an object rebuilt from the raw JSON,
                    // while the table list always uses the default entity.
                    extraUserInfos.add((U) NWImBaseUserInfoEntity.fromJson(userModel.originUserModel, userInfoClass));
                } else {
                    extraUserInfos.add((U) userModel);
                }
            }

            // 通知监听者更新缓存
            notifyListeners(extraUserInfos);

            // 保存到持久层
            ImRepository.getInstance().saveUserInfos(list);
        }
    }
}

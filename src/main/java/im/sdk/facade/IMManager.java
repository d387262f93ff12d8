/*
 * Central IM state: holds the current user object and id, owns the conversation, group, chat and
 * user-info components, and starts or stops the long connection. The id is also persisted through
 * ImSdkUtils and reloaded lazily by getUserId. Call init once, then updateUser to set, store and
 * start listening, and logout to stop listening and clear the user, id and stored conversations.
 */
package im.sdk.facade;

import com.quavatro.ingkee.logger.IKLog;
import com.obronix.common.newimcomponent.api.model.NWDefaultUserInfoEntity;
import com.obronix.common.newimcomponent.api.model.NWImBaseUserInfoEntity;

import im.connection.LongConnectionManager;
import app.chat.db.dao.ImRepository;
import app.im.conversation.ChatRepository;
import app.im.conversation.ConversationManager;
import app.im.conversation.GroupOperations;
import app.im.conversation.UserInfoManager;
import app.im.util.UserInfoChecker;
import im.sdk.facade.util.ImSdkUtils;

import java.util.Map;

/**
 * IM管理类
 *
 */
public class IMManager {
    public Object user;
    public boolean initialized = false;
    public long userId;
    public ChatRepository conversationManager = new ChatRepository();
    public GroupOperations messageManager = new GroupOperations();
    public ConversationManager chatManager = new ConversationManager();
    public UserInfoManager userInfoRegistry = new UserInfoManager();

    public static IMManager getInstance() {
        return SingletonHolder.getInstance();
    }

    public IMManager() {
    }

    @Deprecated
    public void setUser(long uid, Object user) {
        ImSdkUtils.saveUserId(uid);
        this.user = user;
        this.userId = uid;

        // Unlike setUserInfo, this path also starts listening on the long connection right away.
        LongConnectionManager.getInstance().startListening();
    }

    /**
     * 保存账号信息
     */
    public <T extends NWImBaseUserInfoEntity> void setUserInfo(final T userInfo) {
        ImSdkUtils.saveUserId(userInfo.uid);
        if (userInfo instanceof NWDefaultUserInfoEntity) {
            NWDefaultUserInfoEntity userInfo1 = (NWDefaultUserInfoEntity) userInfo;
            // For the default entity the stored user is its originUserModel parsed into a Map, so
            // getUser then yields a Map, not the entity.
            this.user = NWImBaseUserInfoEntity.fromJsonToObj(userInfo1.originUserModel, Map.class);
        } else {
            this.user = userInfo;
        }
        this.userId = userInfo.uid;
    }

    public void init() {
        // Repeated calls only log an error; nothing resets this flag, not even logout.
        if (initialized) {
            IKLog.e("NWIMSDK", "IM SDK 已经初始化过了，请勿重复调用初始化方法");
            return;
        }
        // 标记IM已经初始化
        initialized = true;
        // 初始化相关组件
        // 1. 初始化会话Manager
        conversationManager.startPollingAndListening();
        // 2. 初始化聊天Manager
        chatManager.registerSyncListeners();
    }


    /**
     * The stored conversations are cleared with getUserId before the field is zeroed, so the
     * outgoing user's data is removed. The persisted id is cleared afterwards so getUserId cannot
     * reload it.
     */
    public void logout() {
        // 清空长链接缓存用户
        LongConnectionManager.getInstance().stopListening();
        // 清空SDK客户信息
        this.user = null;
        // 清除本地缓存的用户会话信息
        ImRepository.getInstance().clearUserConversation(getUserId());
        // 清除本地缓存的用户
        this.userId = 0;
        ImSdkUtils.clearUserId();
    }


    public <T extends NWImBaseUserInfoEntity> void updateUser(T userInfo) {
        // 1. 数据校验
        UserInfoChecker.validateUserInfo(userInfo);
        // 2. 保存用户及userId。
        setUserInfo(userInfo);
        // 3. 保存userInfo信息到本地
        userInfoRegistry.saveUserInfo(userInfo);
        // 4. 注册通知消息接收接口
        LongConnectionManager.getInstance().startListening();
    }

    public <T> T getUser() {
        // The cast is unchecked: the caller picks T, so a wrong type fails only where the result
        // is assigned or used.
        return (T) this.user;
    }

    public <T extends NWImBaseUserInfoEntity> void refreshUser(T userInfo) {
        // 1. 数据校验
        UserInfoChecker.validateUserInfo(userInfo);
        // 2. 当前用户则保存用户及userId。
        if (getUserId() == userInfo.uid) {
            // The comparison goes through getUserId, so a persisted id still counts as current
            // after a restart. Other users are only saved locally.
            setUserInfo(userInfo);
        }
        // 3. 保存userInfo信息到本地
        this.userInfoRegistry.saveUserInfo(userInfo);
    }

    /**
     * The instance is created when this holder class loads and is shared by both getInstance
     * methods. The public constructor can still make separate instances with their own state.
     */
    public static class SingletonHolder {
        public static final IMManager instance = new IMManager();

        public static IMManager getInstance() {
            return instance;
        }
    }

    public long getUserId() {
        // Zero marks an unset id, so every call that finds zero re-reads the persisted value
        // through ImSdkUtils.
        if (userId == 0) {
            userId = ImSdkUtils.getUserId();
        }
        return userId;
    }
}

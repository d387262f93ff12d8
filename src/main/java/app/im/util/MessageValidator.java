/*
 * Static argument and entity checks for the IM layer that return a boolean and log failures with
 * IKLog under the "NWIMSDK" tag. The target-based checks first call isInvalidParameter, which
 * needs a positive targetId and conversation type 1 or 2, and then apply their own range test. The
 * entity checks need a non-null entity with a positive versionId, and message rows also need a
 * positive messageId. When a check fails on a non-null entity, that entity is written to the log
 * as JSON. rejectIfInvalidTarget also reports the failure to a SendMsgListener.
 */
package app.im.util;

import android.text.TextUtils;

import com.quavatro.ingkee.logger.IKLog;
import com.obronix.common.newimcomponent.api.listener.SendMsgListener;
import com.obronix.common.newimcomponent.api.model.NWChatMessageEntity;
import com.obronix.common.newimcomponent.api.model.NWConversationEntity;
import com.obronix.common.newimcomponent.db.table.ChatMsgTableEntity;
import com.obronix.common.newimcomponent.db.table.ConversationTableEntity;
import com.obronix.common.newimcomponent.db.table.MsgStatusTableEntity;

import app.json.JsonUtil;

public class MessageValidator {
    /**
     * Returns true for invalid input. For example, targetId 5, type 1 and topSign 2 give true
     * because only 0 and 1 pass. A bad target produces two log lines: one from isInvalidParameter
     * and one here.
     */
    public static boolean isInvalidTopSign(long targetId, int conversationType, long topSign) {
        if (!isInvalidParameter(targetId, conversationType) && (topSign == 0 || topSign == 1)) {
            return false;
        }
        IKLog.e("NWIMSDK", "\u26a0\ufe0f\u26a0\ufe0f\u26a0\ufe0f\u26a0\ufe0f\u26a0\ufe0f\u26a0\ufe0f invalid parameters! topSign = %s", topSign);
        return true;
    }

    public static boolean isInvalidMessageId(long targetId, int conversationType, long messageId) {
        // A messageId of zero or less counts as invalid, even when the target is valid.
        if (!isInvalidParameter(targetId, conversationType) && messageId > 0) {
            return false;
        }
        IKLog.e("NWIMSDK", "\u26a0\ufe0f\u26a0\ufe0f\u26a0\ufe0f\u26a0\ufe0f\u26a0\ufe0f\u26a0\ufe0f invalid parameters! messageId = %s", messageId);
        return true;
    }

    public static <T extends NWChatMessageEntity<?>> boolean isValidChatMessage(T entity) {
        // A null entity returns false without logging, while a non-null entity that fails the
        // check is serialized with JsonUtil so the bad row can be inspected.
        if (entity != null && entity.versionId > 0 && entity.messageId > 0) {
            return true;
        } else {
            if (entity != null) {
                IKLog.e("NWIMSDK", "[msg] 消息原始数据:" + JsonUtil.toJson(entity));
            }
            return false;
        }
    }

    public static boolean isValidMsgStatus(MsgStatusTableEntity entity) {
        // Uses the same versionId and messageId rule as isValidChatMessage, applied to a status
        // table row.
        if (entity != null && entity.versionId > 0 && entity.messageId > 0) {
            return true;
        } else {
            if (entity != null) {
                IKLog.e("NWIMSDK", "[msg] 消息原始数据:" + JsonUtil.toJson(entity));
            }
            return false;
        }
    }

    public static boolean isValidChatMsg(ChatMsgTableEntity entity) {
        // Uses the same rule as isValidMsgStatus, applied to a stored chat message row.
        if (entity != null && entity.versionId > 0 && entity.messageId > 0) {
            return true;
        } else {
            if (entity != null) {
                IKLog.e("NWIMSDK", "[msg] 消息原始数据:" + JsonUtil.toJson(entity));
            }
            return false;
        }
    }

    public static boolean isValidConversationEntity(ConversationTableEntity entity) {
        // Conversations are checked on versionId alone; they have no messageId requirement.
        if (entity != null && entity.versionId > 0) {
            return true;
        } else {
            if (entity != null) {
                IKLog.e("NWIMSDK", "[Conversations] 会话原始数据:" + JsonUtil.toJson(entity));
            }
            return false;
        }
    }

    public static <T extends NWConversationEntity<?, ?>> boolean isValidConversation(T entity) {
        // Uses the same rule as isValidConversationEntity, for the API-level conversation model.
        if (entity != null && entity.versionId > 0) {
            return true;
        } else {
            if (entity != null) {
                IKLog.e("NWIMSDK", "[Conversations] 会话原始数据:" + JsonUtil.toJson(entity));
            }
            return false;
        }
    }

    public static <T extends NWChatMessageEntity<?>> boolean rejectIfInvalidTarget(long targetId, int conversationType, SendMsgListener<T> l, T msg) {
        // On an invalid target, the listener is told first with code -1001 and true is returned so
        // the caller can stop. The listener is dereferenced here, so it must be non-null when the
        // target is bad.
        if (isInvalidParameter(targetId, conversationType)) {
            l.onFailed(-1001, "invalid parameters", msg);
            return true;
        }
        return false;
    }

    /**
     * 无效入参
     */
    public static <T extends NWChatMessageEntity<?>> boolean isInvalidParameter(long targetId, int conversationType) {
        // only conversation types 1 and 2 are accepted
        boolean parameterInvalid = (targetId <= 0 || (conversationType != 1 && conversationType != 2));
        // For example, targetId 0 or conversationType 3 logs both values and returns true.
        if (parameterInvalid) {
            IKLog.e("NWIMSDK", "\u26a0\ufe0f\u26a0\ufe0f\u26a0\ufe0f\u26a0\ufe0f\u26a0\ufe0f\u26a0\ufe0f invalid parameters! targetId = %s ,conversationType = %s", targetId, conversationType);
            return true;
        }
        return false;
    }

    public static boolean isInvalidNotificationStatus(long targetId, int conversationType, long notificationStatus) {
        // Only notificationStatus values 0 and 1 are accepted.
        if (!isInvalidParameter(targetId, conversationType) && (notificationStatus == 0 || notificationStatus == 1)) {
            return false;
        }
        IKLog.e("NWIMSDK", "\u26a0\ufe0f\u26a0\ufe0f\u26a0\ufe0f\u26a0\ufe0f\u26a0\ufe0f\u26a0\ufe0f invalid parameters! notificationStatus = %s", notificationStatus);
        return true;
    }

    public static boolean isInvalidDraft(long targetId, int conversationType, String draft) {
        // TextUtils.isEmpty rejects both null and zero-length drafts, so this check never accepts
        // an empty draft.
        if (!isInvalidParameter(targetId, conversationType) && !TextUtils.isEmpty(draft)) {
            return false;
        }
        IKLog.e("NWIMSDK", "\u26a0\ufe0f\u26a0\ufe0f\u26a0\ufe0f\u26a0\ufe0f\u26a0\ufe0f\u26a0\ufe0f invalid parameters! draft = %s", draft);
        return true;
    }
}

/*
 * Logs an error for a non-positive uid and warnings for an empty nick or portrait on a user
 * entity.
 */
package app.im.util;

import android.text.TextUtils;

import com.quavatro.ingkee.logger.IKLog;
import com.obronix.common.newimcomponent.api.model.NWImBaseUserInfoEntity;

/**
 * 用户信息校验工具类
 */
public class UserInfoChecker {

    /**
     * 校验用户信息，字段非法或为空时打印日志
     *
     * @param user 用户实体
     */
    public static <T extends NWImBaseUserInfoEntity> void validateUserInfo(T user) {
        // Each check is independent, so one user can produce all three log lines; nothing is
        // thrown and the user is not changed.
        if (user.uid <= 0) {
            IKLog.e("NWIMSDK", "用户uid非法：" + user.uid);
        }
        if (TextUtils.isEmpty(user.nick)) {
            IKLog.w("NWIMSDK", "用户昵为空");
        }
        if (TextUtils.isEmpty(user.portrait)) {
            IKLog.w("NWIMSDK", "用头像为空");
        }
    }
}

/*
 * Success carries a user model of type T; failure carries code and message.
 */
package app.login.callback;

import com.obronix.common.user.api.NvwaUserModel;

public interface UserModelCallback<T extends NvwaUserModel<?>> {
    void onSuccess(T t);
    void onFailed(int code, String msg);
}

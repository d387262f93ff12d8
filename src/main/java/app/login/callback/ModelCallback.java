/*
 * Returns a typed BaseLoginInfo subtype on success, else code and message.
 */
package app.login.callback;

import app.login.model.BaseLoginInfo;

public interface ModelCallback<T extends BaseLoginInfo> {
    void onSuccess(T t);
    void onFailed(int code, String msg);
}

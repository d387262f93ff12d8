/*
 * Single-method listener handed a BaseLoginInfo, with no separate failure path.
 */
package app.login.callback;

import app.login.model.BaseLoginInfo;

public interface ModelListener {
    void onResponse(BaseLoginInfo info);
}

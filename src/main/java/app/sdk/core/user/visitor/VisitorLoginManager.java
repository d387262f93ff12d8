/*
 * Runs visitor login: it asks the server for a visitor account, stores the returned model in the
 * user session, then fetches the full user data for its uid before reporting to the caller.
 * Dispatcher events mark the login's start and its successful end, and results are handled on the
 * Android main thread. A failed fetch clears the stored user data.
 */
package app.sdk.core.user.visitor;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.user.api.FetchUserModelListener;
import com.obronix.common.user.api.NvwaUserModel;
import com.obronix.common.user.api.UserSDK;
import com.obronix.common.user.api.login.VisitorLoginListener;
import com.obronix.common.user.manager.LoginNetManager;
import com.quavatro.ingkee.logger.IKLog;

import app.user.flutter.FlutterUserModelHelper;
import rx.android.schedulers.AndroidSchedulers;
import user.listener.ListenerDispatcher;
import user.listener.UserSession;

/**
 * Visitor login: the server makes a visitor account, which is stored and then fetched in full, as
 * the other logins do.
 */
public class VisitorLoginManager {
    /**
     * Created eagerly when the class loads; getInstance always returns this one object.
     */
    private static final VisitorLoginManager INSTANCE = new VisitorLoginManager();

    public static VisitorLoginManager getInstance() {
        return INSTANCE;
    }

    public <T extends NvwaUserModel> void visitorLogin(int visitor, final Class<T> modelClass, final VisitorLoginListener listener) {
        IKLog.i(UserSDK.TAG, "[visitorLogin] start, visitor = " + visitor);
        // Tells the registered lifecycle listeners that a login is starting, before the request is
        // sent.
        ListenerDispatcher.getInstance().onPause();
        // observeOn moves the response and error handlers, and so every listener callback, onto
        // the main thread.
        LoginNetManager.visitorLogin(visitor, modelClass)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    T model = response.getData();
                    // When the response is not a success, the server's own code and message are
                    // passed on; the model is checked only after that.
                    if (!response.isSuccess()) {
                        listener.onError(new NvwaError(response.getCode(), response.getErrorMessage()));
                        return;
                    }
                    if (model == null) {
                        listener.onError(new NvwaError(-10001, "服务数据异常"));
                        return;
                    }
                    // Runs on the model with the raw info body before the session stores the
                    // model.
                    FlutterUserModelHelper.mayHandleOriginData(model, response.getInfoBody());
                    // The session holds the visitor model from here on, before the fetch finishes.
                    UserSession.getInstance(modelClass).onLogin(model);
                    UserSession.getInstance(modelClass).fetchLoginResult(model.uid, new FetchUserModelListener<T>() {
                        @Override
                        public void onNewData(T fetched) {
                            listener.onNewData(fetched);
                            // onDestroy follows only a successful fetch; the error paths send no
                            // dispatcher event after the onPause above.
                            ListenerDispatcher.getInstance().onDestroy();
                        }

                        @Override
                        public void onError(NvwaError error) {
                            listener.onError(error);
                            // Clears the session's user data stored by onLogin above, so a failed
                            // fetch does not leave it in place.
                            UserSession.getInstance(modelClass).clearUserData();
                        }
                    });
                }, throwable -> {
                    // An exception from the request, or one thrown in the success handler, lands
                    // here as -10000; the throwable itself is only logged.
                    listener.onError(new NvwaError(-10000, "内部异常"));
                    IKLog.e(UserSDK.TAG, "[visitorLogin] throwable Msg:" + throwable);
                });
    }
}

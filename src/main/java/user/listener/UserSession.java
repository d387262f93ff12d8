/*
 * Holds the signed-in user's model in memory and in a serialized file, and offers login, logout,
 * session id, bind status and profile updates on top of it. A shared UserSession from getInstance
 * owns one ModelCache, and reads go through ModelCache.loadModel, which deserializes lazily from
 * the current path and falls back to an older path. Writes go through setModel or saveModel, which
 * replace the in-memory model and serialize it to the current path; clearUserData deletes both
 * files and resets the uid/sid held by AtomManager. Network operations subscribe to
 * LoginNetManager observables, and several of their callbacks re-check that the same uid is still
 * logged in before merging results, because they run after the session lock has been released.
 */
package user.listener;

import android.text.TextUtils;

import com.wellara.core.framework.IKFramework;
import com.quavatro.ingkee.atom.AtomManager;
import com.quavatro.ingkee.logger.IKLog;
import com.quavatro.ingkee.tracker.Trackers;
import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.gson.NwGson;
import com.obronix.common.pickle.api.PickleService;
import com.obronix.common.user.api.BindInfo;
import com.obronix.common.user.api.FetchUserModelListener;
import com.obronix.common.user.api.NvwaUserModel;
import com.obronix.common.user.api.SaveUserModelListener;
import com.obronix.common.user.api.UpdateUserProfileListener;
import com.obronix.common.user.api.UserSDK;
import com.obronix.common.user.api.login.LoginOutListener;
import com.obronix.common.user.flutter.NwFlutterUserModel;
import com.obronix.common.user.manager.LoginNetManager;
import com.obronix.common.user.trackData.UserSdkLogoutTrackData;
import com.obronix.common.user.trackData.UserSdkUpdateTrackData;

import app.context.AppContextStore;
import app.debug.DebugLog;
import app.download.response.DownloadResponse;
import app.environment.EnvironmentFacade;
import app.json.JsonUtil;
import app.serviceinfo.ServiceInfoManager2;
import app.storage.AppStorage;
import app.user.flutter.FlutterUserModelHelper;
import http.response.RawResponse;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

import rx.Observable;
import rx.functions.Func1;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.functions.Action1;

/**
 * T is the caller's NvwaUserModel subtype. The erased type cannot be recovered at runtime, so
 * modelClass is carried alongside it for deserialization, Gson parsing and the network calls.
 */
public class UserSession<T extends NvwaUserModel> {
    /**
     * The shared instance that getInstance sets. It is a raw type, so callers get an unchecked
     * UserSession<T> back.
     */
    public static UserSession instance;
    /**
     * Passed to PickleService, Gson and LoginNetManager so they produce T. saveFlutterUserModel
     * only does its work when this is exactly NwFlutterUserModel.class.
     */
    public Class<T> modelClass;
    public final ModelCache<T> cache = new ModelCache<>();

    public UserSession(Class<T> modelClass) {
        this.modelClass = modelClass;
    }

    /**
     * Static accessor used from the anonymous callbacks in updatePartialProfile and
     * updateFlutterUserProfile. It returns the raw ModelCache, so its type argument is lost.
     */
    public static ModelCache getCache(UserSession session) {
        return session.cache;
    }

    /**
     * Only the first call creates the instance, and it fixes modelClass for good. Later calls
     * return that same object whatever class they pass, so a second caller asking for another
     * model type still gets the first type's session.
     */
    public static synchronized <T extends NvwaUserModel> UserSession<T> getInstance(Class<T> modelClass) {
        if (instance == null) {
            instance = new UserSession(modelClass);
        }
        return instance;
    }

    /**
     * Sentinel uid, 0 by default. getUid returns it when no valid login exists, and isValidUid
     * treats only this value as invalid. clearUserData writes the literal "0" to AtomManager
     * rather than reading this field.
     */
    public long invalidUid = 0L;
    /**
     * Validates the model, stores it under the lock, then publishes its uid and sid to
     * AtomManager. An invalid result returns false before any state is touched.
     */
    public boolean onLogin(T loginResultModel) {
        IKLog.i(UserSDK.TAG, "[onLogin] start");
        if (IKFramework.getInstance().isDebuggable()) {
            DebugLog.logModel(loginResultModel);
        }
        // Valid means non-null, a uid other than invalidUid and a non-empty sid. Passing this
        // check is what makes the later dereferences of loginResultModel safe.
        if (!isLoginResultValid(loginResultModel)) {
            if (IKFramework.getInstance().isDebuggable()) {
                IKLog.e(UserSDK.TAG, "登陆信息非法 loginResult: %s", loginResultModel);
            }
            IKLog.e(UserSDK.TAG, "[onLogin] 登陆信息非法");
            return false;
        }
        IKLog.i(UserSDK.TAG, "[model]:" + debugJson(loginResultModel) + "ClassName:" + loginResultModel.getClass().getName());
        synchronized (this) {
            // Example: cached uid 100 and new login uid 200 gives a differing valid uid, so
            // clearUserData deletes both cache files and resets the atom before the new model is
            // written. A repeat login as uid 100 skips the clear and only overwrites the file.
            long uidBeforeOperation = getUid();
            if (isValidUid(uidBeforeOperation) && loginResultModel != null) {
                if (loginResultModel.uid != uidBeforeOperation) {
                    clearUserData();
                }
            }
            // setModel returns early when this exact instance is already cached, so passing the
            // cached object again does not re-serialize it.
            cache.setModel(loginResultModel);
        }
        if (IKFramework.getInstance().isDebuggable()) {
            DebugLog.logBoolean(isLogin());
        }
        // Runs outside the lock. After a uid switch the atom was just reset to "0"/"" by
        // clearUserData and is overwritten here with the new pair.
        AtomManager.Editor atomEditor = AtomManager.getInstance().edit();
        atomEditor.setUidAndSid(String.valueOf(loginResultModel.uid),loginResultModel.sid);
        atomEditor.apply();
        IKLog.i(UserSDK.TAG, "[onLogin] end");
        return true;

    }

    /**
     * Same result as getLocalLoginResult, but read under the session lock and logged.
     */
    public T getLoginResult() {
        synchronized (this) {
            T userModel = cache.loadModel(modelClass);
            if (userModel != null){
                IKLog.i(UserSDK.TAG,"[getLoginResult userModel]:" + debugJson(userModel) + "[userModel ClassName]:" + userModel.getClass().getName());
            }
            return userModel;
        }
    }

    /**
     * Returns "" unless logged in. Because isLogin already requires a non-empty sid, a logged-in
     * result is the stored sid. The null check covers the model being cleared between the two
     * unlocked reads.
     */
    public String getLoginSessionId() {
        String oss = "";
        IKLog.i(UserSDK.TAG, "[方法名称]:getLoginSessionId");
        if (isLogin()) {
            T loginResultModel = getLocalLoginResult();
            if (IKFramework.getInstance().isDebuggable()) {
                DebugLog.logModel(loginResultModel);
            }
            oss = loginResultModel == null ? "" : loginResultModel.sid;
        }
        return oss;
    }

    /**
     * Returns the unionid of the first bind entry whose plat is "phone", skipping null entries. It
     * returns "" when there is no model, no bindInfo or no phone entry.
     */
    public String getPhone() {
        IKLog.i(UserSDK.TAG, "[方法名称]:getPhone");
        T userModel = getLocalLoginResult();
        if (userModel != null && userModel.bindInfo != null){
            for (BindInfo info : userModel.bindInfo) {
                if (info != null && TextUtils.equals(info.plat, "phone")) {
                    return info.unionid;
                }
            }
        }
        return "";
    }

    /**
     * The lock is reentrant, so the nested calls to isLogin and getLocalLoginResult, which may
     * also lock, cannot deadlock. Example: with no cached model, or a model whose sid is empty,
     * the result is invalidUid (0).
     */
    public long getUid() {
        IKLog.i(UserSDK.TAG, "[方法名称]:getUid");
        synchronized (this) {
            if (!isLogin()) {
                return invalidUid;
            }
            T loginResultModel = getLocalLoginResult();
            if (IKFramework.getInstance().isDebuggable()) {
                DebugLog.logModel(loginResultModel);
            }
            if (loginResultModel != null){
                IKLog.i(UserSDK.TAG, "[loginResultModel]:" + debugJson(loginResultModel) + "[ClassName]:" + loginResultModel.getClass().getName());
            }

            return loginResultModel == null ? invalidUid : loginResultModel.uid;
        }
    }

    /**
     * The first call after process start may deserialize from disk through loadModel. The result
     * is exactly isLoginResultValid on whatever the cache returns.
     */
    public boolean isLogin() {
        IKLog.i(UserSDK.TAG, "方法名称:isLogin");
        synchronized (this) {
            T loginResultModel = getLocalLoginResult();
            if (loginResultModel != null){
                IKLog.i(UserSDK.TAG, "[loginResultModel]:" + debugJson(loginResultModel) + "[ClassName]:" + loginResultModel.getClass().getName());
            }
            if (IKFramework.getInstance().isDebuggable() && loginResultModel != null) {
                DebugLog.logBoolean(isLoginResultValid(loginResultModel));
            }
            return isLoginResultValid(loginResultModel);
        }
    }

    /**
     * True when any entry's plat equals "phone"; a null entry is compared as "". Unlike getPhone,
     * it does not look at unionid.
     */
    public boolean isPhoneBind() {
        IKLog.i(UserSDK.TAG, "[方法名称]:isPhoneBind");
        T userModel = getLocalLoginResult();
        if (userModel != null && userModel.bindInfo != null) {
            for (BindInfo info : userModel.bindInfo) {
                if (TextUtils.equals(info != null ? info.plat : "", "phone")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same scan as isPhoneBind, matching plat "weixin" instead.
     */
    public boolean isWechatBind() {
        IKLog.i(UserSDK.TAG, "[方法名称]:isWechatBind");
        T userModel = getLocalLoginResult();
        if (userModel != null && userModel.bindInfo != null) {
            for (BindInfo info : userModel.bindInfo) {
                String plat = info != null ? info.plat : "";
                if (TextUtils.equals(plat, "weixin")) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Does nothing when not logged in. Otherwise it starts the server logout and then clears local
     * data straight away without waiting, so the local session ends even if the request later
     * fails. The listener callbacks only send tracking data. ListenerDispatcher's onStart and
     * onResume bracket the whole operation.
     */
    public void logout() {
        if (!isLogin()) {
            IKLog.e(UserSDK.TAG, "[logout] 未登录");
            return;
        }
        IKLog.i(UserSDK.TAG, "[logout] start");
        ListenerDispatcher.getInstance().onStart();
        // Captured before the request so both callbacks can report the elapsed milliseconds as
        // duration.
        final long startTime = System.currentTimeMillis();
        LoginNetManager.logout(new LoginOutListener() {
            @Override
            public void onFailed(int errorCode, String err_msg, RawResponse rawResponse) {
                // Failure only records the error code, message and duration. Local data has
                // already been cleared or soon will be.
                IKLog.i(UserSDK.TAG,"logout onFailed errorCode = " + errorCode + "errorMsg = " + err_msg);
                UserSdkLogoutTrackData data = new UserSdkLogoutTrackData();
                data.duration = String.valueOf((System.currentTimeMillis() -startTime));
                data.err_code = String.valueOf(errorCode);
                data.err_msg = err_msg;
                Trackers.getInstance().sendTrackData(data);
            }

            @Override
            public void onSuccess(RawResponse rawResponse) {
                IKLog.i(UserSDK.TAG,"logout onSuccess");
                UserSdkLogoutTrackData data = new UserSdkLogoutTrackData();
                data.duration = String.valueOf((System.currentTimeMillis() - startTime));
                // The trace id is recorded only when a response object exists.
                if (rawResponse != null){
                    data.trace_id = rawResponse.traceId;
                }
                Trackers.getInstance().sendTrackData(data);
            }
        });
        synchronized (this) {
            // oldUid is read only for the debug log. clearUserData re-enters the lock this block
            // already holds.
            long oldUid = getUid();
            if (IKFramework.getInstance().isDebuggable()) {
                DebugLog.logBoolean(isValidUid(oldUid));
            }

            clearUserData();
        }
        if (IKFramework.getInstance().isDebuggable()) {
            DebugLog.logBoolean(!isLogin());
        }
        ListenerDispatcher.getInstance().onResume();
        IKLog.i(UserSDK.TAG, "[logout] end");
    }

    /**
     * Requests the profile of uid on behalf of the current uid. On success it merges the result
     * into the cached model, persists it and passes it to listener.onNewData. Responses arriving
     * after a logout or user switch are only logged, and the listener is not called.
     */
    public void fetchLoginResult(final long uid, final FetchUserModelListener listener) {
        synchronized (this) {
            IKLog.i(UserSDK.TAG, "[fetchLoginResult] start");
            // Captured so the callback, which may run after this block releases the lock, can tell
            // whether the session changed in the meantime.
            final long uidBeforeOperation = getUid();
            LoginNetManager.getUserProfile(getUid(), uid, modelClass).subscribe(new Action1<DownloadResponse<T>>() {
                @Override
                public void call(DownloadResponse<T> response) {
                    synchronized (UserSession.this) {
                    // Example: started as uid 100 and the user then logs out, so getUid returns 0,
                    // which is not 100, and the response is discarded.
                    if (isLogin() && getUid() == uidBeforeOperation) {
                        if (response.isSuccess()) {
                            T oldUserModel = (T) cache.loadModel(modelClass);
                            IKLog.i(UserSDK.TAG, "[fetchLoginResult oldUserModel]:" + debugJson(oldUserModel) + "[oldUserModel ClassName]:" + oldUserModel.getClass().getName());

                            T newUserModel = response.getData();
                            if (newUserModel != null){
                                IKLog.i(UserSDK.TAG, "[fetchLoginResult newUserModel]:" + debugJson(newUserModel) + "[newUserModel ClassName]:" + newUserModel.getClass().getName());
                            }
                            if (newUserModel != null) {
                                // profile and audit are replaced with whatever the response holds,
                                // even null. bindInfo is replaced only when non-null, so an absent
                                // bind list keeps the existing bindings.
                                oldUserModel.profile = newUserModel.profile;
                                oldUserModel.audit = newUserModel.audit;
                                if (newUserModel.bindInfo != null) {
                                    oldUserModel.bindInfo = newUserModel.bindInfo;
                                }
                            }

                            // Called before saveModel so any change it makes to the model is
                            // persisted too. saveModel is used because the cached instance was
                            // edited in place, and setModel would skip the write for the same
                            // instance.
                            FlutterUserModelHelper.mayUpdateOriginData(oldUserModel, response.getInfoBody());
                            IKLog.i(UserSDK.TAG, "[fetchLoginResult oldUserModel]:" + debugJson(oldUserModel) + "[oldUserModel ClassName]:" + oldUserModel.getClass().getName());
                            cache.saveModel(oldUserModel);
                            listener.onNewData(oldUserModel);
                            IKLog.i(UserSDK.TAG, "[fetchLoginResult success] [oldUserModel.uid] = " + oldUserModel.uid);
                        } else {
                            listener.onError(new NvwaError(response.getCode(), response.getErrorMessage()));
                            IKLog.e(UserSDK.TAG, "[fetchLoginResult] netError"
                                    + ", errorCode = " + response.getCode()
                                    + ", errorMessage = " + response.getErrorMessage());
                        }

                    } else {
                        IKLog.e(UserSDK.TAG, "[fetchLoginResult] error" + ", !isLogin() || getUid() != uidBeforeOperation");
                    }
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    throwable.printStackTrace();
                    // Errors emitted by the observable are reported with code -10000. This path
                    // has no login check.
                    listener.onError(new NvwaError(-10000, "内部异常"));
                    IKLog.e(UserSDK.TAG, "[fetchLoginResult] throwable Msg:" + throwable.toString());
                }
            });
        }
    }

    /**
     * Writes straight through saveModel with no lock and no uid or sid validation.
     */
    public void cacheLoginResult(final T loginResultModel) {
        cache.saveModel(loginResultModel);
    }

    /**
     * No lock is taken here; the volatile mModel keeps unlocked readers current.
     */
    public T getLocalLoginResult() {
        IKLog.i(UserSDK.TAG, "方法名称:getLocalLoginResult");
        return cache.loadModel(modelClass);
    }
    /**
     * One volatile in-memory model backed by a file at the current path. A file at the older path
     * is read only as a fallback and is deleted by clearModel.
     */
    public static class ModelCache<T extends NvwaUserModel> {
        /**
         * Volatile so that methods reading without the session lock see the latest assignment.
         */
        public volatile T mModel;

        public ModelCache() {

        }

        /**
         * Builds <root>/<appName>_<envName>/. appName falls back from the application label name,
         * to className, to packageName when each is empty. Example: with empty name and className,
         * package p and env name e, the result is <root>/p_e/.
         */
        public static String getAppPath() {
            IKLog.i(UserSDK.TAG, "[方法名称]:getAppPath");
            String app = EnvironmentFacade.getCurrentEnv().getName();
            String appName = AppContextStore.getAppContext().getApplicationInfo().name;
            if (TextUtils.isEmpty(appName)) {
                appName = AppContextStore.getAppContext().getApplicationInfo().className;
            }
            if (TextUtils.isEmpty(appName)) {
                appName = AppContextStore.getAppContext().getApplicationInfo().packageName;
            }
            final String finalPath = appName.concat("_").concat(app);
            return AppStorage.getRootDir() + File.separator + finalPath + File.separator;
        }

        /**
         * getAppPath already ends with a separator and another is appended, so the path holds two
         * in a row before "login".
         */
        public static String getLoginResultSerializePath() {
            IKLog.i(UserSDK.TAG, "[方法名称]:getLoginResultSerializePath");
            String path = (getAppPath() + File.separator) + "login" + File.separator + "loginresult.cache";
            return path;
        }

        /**
         * Same layout as getAppPath, except the suffix is ServiceInfoManager2's config key instead
         * of the environment name.
         */
        public static String getOldAppPath() {
            IKLog.i(UserSDK.TAG, "[方法名称]:getOldAppPath");
            String app = ServiceInfoManager2.getInstance().getConfigKey();
            String appName = AppContextStore.getAppContext().getApplicationInfo().name;
            if (TextUtils.isEmpty(appName)) {
                appName = AppContextStore.getAppContext().getApplicationInfo().className;
            }
            if (TextUtils.isEmpty(appName)) {
                appName = AppContextStore.getAppContext().getApplicationInfo().packageName;
            }
            final String finalPath = appName.concat("_").concat(app);
            return AppStorage.getRootDir() + File.separator + finalPath + File.separator;
        }

        /**
         * Built the same way as getLoginResultSerializePath on top of getOldAppPath.
         */
        public static String getOldLoginResultSerializePath() {
            IKLog.i(UserSDK.TAG, "[方法名称]:getOldLoginResultSerializePath");
            String path = (getOldAppPath() + File.separator) + "login" + File.separator + "loginresult.cache";
            return path;
        }


        /**
         * Returns the in-memory model. When that is null, it deserializes the current path and
         * then the old one, so a null result from the first moves on to the second. Any exception
         * is caught and logged, and whatever mModel holds, possibly null, is returned. A model
         * loaded only from the old path stays in memory without being rewritten, unless the
         * recovery branch below saves it.
         */
        public T loadModel(Class<T> modelClass) {
            IKLog.i(UserSDK.TAG, "[方法名称]:get");
            if (mModel == null) {

                try {
                    if (modelClass != null){
                        IKLog.i(UserSDK.TAG,"[ClassName]:" + modelClass.getClass().getName());
                    }

                    mModel = IKFramework.getInstance().getService(PickleService.class).deserialize(getLoginResultSerializePath(), modelClass);
                    if (mModel == null) {
                        mModel = IKFramework.getInstance().getService(PickleService.class).deserialize(getOldLoginResultSerializePath(), modelClass);
                    }
                    if (mModel != null) {
                        IKLog.i(UserSDK.TAG, "[model]:" + debugJson(mModel)+ "[ClassName]:" + mModel.getClass().getName());
                        if (mModel instanceof NwFlutterUserModel && TextUtils.isEmpty(((NwFlutterUserModel) mModel).originUserModel)) {
                            // Recover originUserModel from the "a" entry of the stored data when it is missing
                            Map map = IKFramework.getInstance().getService(PickleService.class).deserialize(getLoginResultSerializePath(), Map.class);
                            // Reads the same files as raw maps, current path first, mirroring the
                            // model read above.
                            if (map == null) {
                                map = IKFramework.getInstance().getService(PickleService.class).deserialize(getOldLoginResultSerializePath(), Map.class);
                            }
                            if (map != null) {
                                IKLog.i(UserSDK.TAG, "[map]:" + debugJson(map));
                                // A non-String value under "a" throws ClassCastException, which
                                // the catch below absorbs, leaving the model loaded but
                                // unrecovered.
                                String a = (String) map.get("a");
                                if (!TextUtils.isEmpty(a)) {
                                    ((NwFlutterUserModel) mModel).originUserModel = a;
                                    // saveModel writes to the current path, so a model that came
                                    // from the old path is migrated to the new location here.
                                    saveModel(mModel);
                                }
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    IKLog.e(UserSDK.TAG, "[get throwable]:" + e.getMessage());
                }
            }
            return mModel;
        }

        /**
         * Skips everything when newModel is the instance already held. Otherwise it replaces the
         * model and serializes it, passing null through unchanged. Edits made in place to the
         * cached instance therefore need saveModel instead.
         */
        public void setModel(T newModel) {
            IKLog.i(UserSDK.TAG, "[方法名称]:set");
            if (newModel != null && mModel != null){
                IKLog.i(UserSDK.TAG, "[set mModel]:%s [newModel]:%s", debugJson(mModel), debugJson(newModel));
            }
            if (mModel != null && mModel == newModel) {
                return;
            }
            mModel = newModel;
            IKLog.i(UserSDK.TAG, "set end");
            IKFramework.getInstance().getService(PickleService.class).serialize(getLoginResultSerializePath(), newModel);
        }

        /**
         * Always replaces and serializes, even for the instance already held. Callers that modify
         * the cached model in place use this so the change reaches disk.
         */
        public void saveModel(T newModel) {
            IKLog.i(UserSDK.TAG, "[方法名称]:save");
            if (newModel != null && mModel != null){
                IKLog.i(UserSDK.TAG, "[save mModel]:%s [newModel]:%s", debugJson(mModel), debugJson(newModel));
            }
            mModel = newModel;
            IKLog.i(UserSDK.TAG, "save end");
            IKFramework.getInstance().getService(PickleService.class).serialize(getLoginResultSerializePath(), newModel);
        }


        /**
         * Clears the old path as well as the current one, so loadModel cannot fall back to a stale
         * file after logout.
         */
        public void clearModel() {
            IKLog.i(UserSDK.TAG, "[方法名称]:clear");
            if (mModel != null){
                IKLog.i(UserSDK.TAG, "[clear mModel]:%s", debugJson(mModel));
            }
            mModel = null;
            IKFramework.getInstance().getService(PickleService.class).clear(getLoginResultSerializePath());
            IKFramework.getInstance().getService(PickleService.class).clear(getOldLoginResultSerializePath());
        }
    }

    /**
     * Reports -10034 when not logged in. The response is applied only while the same uid is still
     * logged in; otherwise neither the listener nor tracking is called. Tracking data is sent on
     * both success and failure within that branch.
     */
    public void updatePartialProfile(String partialProfile, final UpdateUserProfileListener listener) {
        if (!isLogin()) {
            if (listener != null) {
                listener.onError(new NvwaError(-10034, "用户未登录"));
            }
            return;
        }
        synchronized (this) {
            IKLog.i(UserSDK.TAG, "[updatePartialProfile] start");
            final long uid = getUid();
            final long startTime = System.currentTimeMillis();
            LoginNetManager.updatePartialProfile(partialProfile, modelClass).subscribe(new Action1<DownloadResponse<T>>() {
                @Override
                public void call(DownloadResponse<T> t) {
                    // Unlike fetchLoginResult, this callback does not take the session lock before
                    // checking and editing the model.
                    if (isLogin() && uid == getUid()) {
                        UserSdkUpdateTrackData updateTrackData = new UserSdkUpdateTrackData();
                        updateTrackData.duration = (System.currentTimeMillis() - startTime) + "";
                        if (t.getInfo() != null) {
                            updateTrackData.trace_id = t.getInfo().traceId;
                        }

                        updateTrackData.update_type = "2";
                        if (t.isSuccess()) {
                            T model = getLocalLoginResult();
                            if (t.getData() != null && t.getData().profile != null) {
                                // Only profile is taken from the response, and only when both data
                                // and profile are non-null; other fields of the cached model are
                                // kept.
                                model.profile = t.getData().profile;
                            }
                            FlutterUserModelHelper.mayUpdateOriginData(model, t.getInfoBody());
                            // Persists the instance edited in place, so saveModel is required
                            // rather than setModel.
                            UserSession.getCache(UserSession.this).saveModel(model);
                            IKLog.i(UserSDK.TAG, "[updatePartialUserProfile userModel]:" + debugJson(model) + "[userModel ClassName]:" + model.getClass().getName());
                            if (listener != null) {
                                listener.onSuccess();
                            }
                            IKLog.i(UserSDK.TAG, "[updatePartialProfile] success");
                        } else {
                            if (listener != null) {
                                listener.onError(new NvwaError(t.getCode(), t.getErrorMessage()));
                            }
                            IKLog.e(UserSDK.TAG, "[updatePartialProfile] failed"
                                    + ", errorCode = " + t.getCode()
                                    + ", errorMessage = " + t.getErrorMessage());
                            updateTrackData.err_code = t.getCode() + "";
                            updateTrackData.err_msg = t.getErrorMessage();
                        }
                        Trackers.getInstance().sendTrackData(updateTrackData);
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    throwable.printStackTrace();
                    if (listener != null) {
                        listener.onError(new NvwaError(-10000, "内部异常"));
                    }
                    IKLog.e(UserSDK.TAG, "[updatePartialProfile] throwable Msg:" + throwable.toString());
                }
            });
        }
    }


    /**
     * Ignores an empty sid and does nothing unless logged in. It sets sid on the cached instance,
     * publishes uid/sid to AtomManager, then persists, all without the session lock.
     */
    public void setLoginSessionId(String oss) {
        IKLog.i(UserSDK.TAG, "[方法名称]:setLoginSessionId");
        if (TextUtils.isEmpty(oss)) {
            return;
        }
        if (isLogin()) {
            T loginResultModel = getLocalLoginResult();
            if (loginResultModel == null) {
                return;
            }
            loginResultModel.sid = oss;
            AtomManager.Editor atomEditor = AtomManager.getInstance().edit();
            atomEditor.setUidAndSid(String.valueOf(loginResultModel.uid),loginResultModel.sid);
            atomEditor.apply();
            cache.saveModel(loginResultModel);

            IKLog.i(UserSDK.TAG, "[loginResultModel]:" + debugJson(loginResultModel) + "[loginResultModel ClassName]:" + loginResultModel.getClass().getName());
        }
    }


    /**
     * When logged in, a model with a different uid is rejected with -10033. When not logged in,
     * any model is saved; if it has a valid uid and non-empty sid, isLogin becomes true. userModel
     * must be non-null, because both branches dereference it.
     */
    public void updateUserModelCache(T userModel, SaveUserModelListener saveUserModelListener) {
        IKLog.i(UserSDK.TAG, "[方法名称]:updateUserModelCache");
        synchronized (this) {
            long oldUid = getUid();
            if (isLogin()) {
                if (oldUid != userModel.uid) {
                    if (saveUserModelListener != null) {
                        saveUserModelListener.onError(new NvwaError(-10033, "非当前用户"));
                    }
                    return;
                }
            }
            IKLog.i(UserSDK.TAG, "[updateUserModelCache userModel]:" + debugJson(userModel) + "[userModel ClassName]:" + userModel.getClass().getName());

            cache.saveModel(userModel);
            if (saveUserModelListener != null) {
                saveUserModelListener.onSuccess();
            }
        }
    }

    /**
     * Parses the JSON into the model on the io thread, stores the raw string as originUserModel
     * and saves it locally, then uploads the "profile" object and reports the upload result on the
     * main thread. The lock covers only building and subscribing the chain. If the first filter
     * rejects the input, nothing is emitted and the listener is never called.
     */
    public void saveFlutterUserModel(final String userModelJsonStr, final SaveUserModelListener listener) {
        IKLog.i(UserSDK.TAG, "[方法名称]:saveFlutterUserModel");
        if (IKFramework.getInstance().isDebuggable()) {
            IKLog.i(UserSDK.TAG, "[userModelJsonStr]:" + userModelJsonStr);
        }
        synchronized (this) {
            Observable.just(userModelJsonStr)
                    .subscribeOn(Schedulers.io())
                    .filter(new Func1<String, Boolean>() {
                        @Override
                        public Boolean call(String userModelJsonStr) {
                            // Passes only a non-empty string when the session's model class is
                            // exactly NwFlutterUserModel. That makes the cast below hold.
                            return !TextUtils.isEmpty(userModelJsonStr) && modelClass == NwFlutterUserModel.class;
                        }
                    })
                    .map(new Func1<String, JSONObject>() {
                        @Override
                        public JSONObject call(String userModelJsonStr) {
                            T userModel = NwGson.get().fromJson(userModelJsonStr, modelClass);
                            ((NwFlutterUserModel) userModel).originUserModel = userModelJsonStr;

                            IKLog.i(UserSDK.TAG, "[flutterUserModel]:" + debugJson(userModel) + "[ClassName]:" + userModel.getClass().getName());
                            // The local save happens before the upload and is not undone if the
                            // upload fails.
                            cache.saveModel(userModel);
                            try {
                                JSONObject root = new JSONObject(userModelJsonStr);
                                // optJSONObject returns null when "profile" is missing or is not
                                // an object. Parse errors are rethrown as IllegalArgumentException
                                // and reach the error callback as -10000.
                                return root.optJSONObject("profile");
                            } catch (Exception e) {
                                throw new IllegalArgumentException(e.getMessage());
                            }
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .filter(new Func1<JSONObject, Boolean>() {
                        @Override
                        public Boolean call(JSONObject profileObj) {
                            // With no profile there is nothing to upload, so the chain ends here
                            // with success.
                            if (profileObj == null) {
                                if (listener != null) {
                                    listener.onSuccess();
                                }

                            }
                            return profileObj != null;
                        }
                    })
                    .flatMap(new Func1<JSONObject, Observable<DownloadResponse<Object>>>() {
                        @Override
                        public Observable<DownloadResponse<Object>> call(final JSONObject profileObj) {
                            IKLog.i(UserSDK.TAG, "[updateUserProfile] start");
                            IKLog.i(UserSDK.TAG, "[profileObj]:" + profileObj.toString());

                            // The upload's response replaces the profile in the stream, and the
                            // subscriber reports its outcome.
                            return LoginNetManager.updateProfile(profileObj.toString());
                        }
                    }).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<DownloadResponse<Object>>() {
                        @Override
                        public void call(DownloadResponse<Object> t) {
                            if (t.isSuccess()) {
                                if (listener != null) {
                                    listener.onSuccess();
                                }
                                IKLog.i(UserSDK.TAG, "[updateUserProfile] success");
                            } else {
                                if (listener != null) {
                                    listener.onError(new NvwaError(t.getCode(), t.getErrorMessage()));
                                }
                                IKLog.e(UserSDK.TAG, "[updateUserProfile] failed"
                                        + ", errorCode = " + t.getCode()
                                        + ", errorMessage = " + t.getErrorMessage());
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // Any error in parsing, saving or uploading ends here with code
                            // -10000.
                            if (listener != null) {
                                listener.onError(new NvwaError(-10000, "内部异常"));
                            }
                            IKLog.e(UserSDK.TAG, throwable.getMessage());
                            IKLog.e(UserSDK.TAG, "[updateUserProfile] throwable, " + throwable.getMessage());
                        }
                    });
        }
    }

    /**
     * Uploads profile JSON. On success, it applies the change to the cached model only when the
     * same uid is still logged in. listener.onSuccess runs regardless of that check, unlike
     * fetchLoginResult, which stays silent after a user switch.
     */
    public void updateFlutterUserProfile(final String profileJsonStr, final UpdateUserProfileListener listener) {
        synchronized (this) {
            IKLog.i(UserSDK.TAG, "[updateUserProfile] start");
            final long oldUid = getUid();
            LoginNetManager.updateProfile(profileJsonStr)
                    .subscribe(new Action1<DownloadResponse<Object>>() {
                        @Override
                        public void call(DownloadResponse<Object> t) {
                            if (t.isSuccess()) {
                                if (isLogin() && oldUid == getUid()) {
                                    T model = getLocalLoginResult();
                                    // The model is edited in place, so saveModel is used to force
                                    // the write.
                                    FlutterUserModelHelper.mayUpdateProfile(model, profileJsonStr);
                                    UserSession.getCache(UserSession.this).saveModel(model);
                                    IKLog.i(UserSDK.TAG, "[updateFlutterUserProfile userModel]:" + debugJson(model) + "[userModel ClassName]:" + model.getClass().getName());
                                }
                                if (listener != null) {
                                    listener.onSuccess();
                                }
                                IKLog.i(UserSDK.TAG, "[updateUserProfile] success");
                            } else {
                                if (listener != null) {
                                    listener.onError(new NvwaError(t.getCode(), t.getErrorMessage()));
                                }

                                IKLog.e(UserSDK.TAG, "[updateUserProfile] failed"
                                        + ", errorCode = " + t.getCode()
                                        + ", errorMessage = " + t.getErrorMessage());
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            if (listener != null) {
                                listener.onError(new NvwaError(-10000, "内部异常"));
                            }
                            throwable.printStackTrace();
                            IKLog.e(UserSDK.TAG, "[updateUserProfile] throwable Msg:" + throwable.toString());
                        }
                    });
        }

    }


    /**
     * Deletes both cache files and resets the atom to uid "0" and an empty sid, all under the
     * session lock.
     */
    public void clearUserData() {
        IKLog.i(UserSDK.TAG, "[方法名称]:clearUserDataAndAtom");
        synchronized (this) {
            cache.clearModel();
            AtomManager.Editor atomEditor = AtomManager.getInstance().edit();
            atomEditor.setUidAndSid("0","");
            atomEditor.apply();
        }
    }
    /**
     * Every uid other than invalidUid counts as valid, including negative values.
     */
    public boolean isValidUid(long uid) {
        IKLog.i(UserSDK.TAG, "[方法名称]:isValidUid uid:" + uid);
        return uid != invalidUid;
    }

    /**
     * Example: uid 42 with sid "" is invalid, as is uid 0 with any sid.
     */
    public boolean isLoginResultValid(T loginResultModel) {
        IKLog.i(UserSDK.TAG, "[方法名称]:isLoginResultValid");
        return loginResultModel != null && isValidUid(loginResultModel.uid) && !TextUtils.isEmpty(loginResultModel.sid);
    }

    /**
     * Produces JSON only in debuggable builds and an empty string otherwise, so release logs omit
     * model contents.
     */
    private static String debugJson(Object model) {
        return IKFramework.getInstance().isDebuggable() ? JsonUtil.toJson(model) : "";
    }
}

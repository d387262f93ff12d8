/*
 * Keeps a JSON string copy of the raw user data, originUserModel, inside an NwFlutterUserModel in
 * step with later responses. mayHandleOriginData seeds it from a response's "data" object; the
 * other methods parse it, replace one part (profile, audit, bind_info or sid) and write it back.
 * Each method does nothing for any other model type and logs the model as JSON before and after. A
 * failed parse is logged and leaves the stored string as it was, except that mayUpdateOriginData
 * first turns null into "{}".
 */
package app.user.flutter;

import com.quavatro.ingkee.logger.IKLog;
import com.obronix.common.baselibcomponent.utils.gson.NwGson;
import com.obronix.common.user.api.BindInfo;
import com.obronix.common.user.api.NvwaUserModel;
import com.obronix.common.user.api.UserSDK;
import com.obronix.common.user.flutter.NwFlutterUserModel;

import app.json.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlutterUserModelHelper {
    /**
     * 将原始登录数据模型保存到Flutter用户模型
     */
    public static <T extends NvwaUserModel<?>> void mayHandleOriginData(T t, String originStr) {
        IKLog.i(UserSDK.TAG, "[方法名称]:mayHandleOriginData");
        if (t instanceof NwFlutterUserModel) {
            NwFlutterUserModel flutterUserModel = (NwFlutterUserModel) t;
            try {
                IKLog.i(UserSDK.TAG, "[登录转换数据模型 start]:" + JsonUtil.toJson(t) + "[ClassName]:" + t.getClass().getName());
                IKLog.i(UserSDK.TAG, "[originStr]:" + originStr);
                // originStr must be a JSON object, or null when the response had no body. Only
                // JSONException is caught here, so any other exception reaches the caller.
                JSONObject jsonObject = new JSONObject(originStr == null ? "{}" : originStr);
                // Only a "data" object counts; with none, e.g. input {"code":0} or a null
                // originStr, originUserModel keeps its previous value.
                JSONObject data = jsonObject.optJSONObject("data");

                if (data != null) {
                    // Replaces the whole stored copy, unlike the update methods, which swap single
                    // keys.
                    flutterUserModel.originUserModel = data.toString();
                }
                IKLog.i(UserSDK.TAG, "[登录转换数据模型 end]:" + JsonUtil.toJson(t) + "[ClassName]:" + t.getClass().getName());
            } catch (JSONException throwable) {
                throwable.printStackTrace();
                IKLog.e(UserSDK.TAG, "[mayHandleOriginData throwable]:" + throwable.getMessage());
            }
        }
    }

    /**
     * 将新的原始数据覆盖旧的数据[bind_info/audit/profile]
     */
    public static <T extends NvwaUserModel<?>> void mayUpdateOriginData(T t, String originStr) {
        IKLog.i(UserSDK.TAG, "[方法名称]:mayUpdateOriginData");
        if (t instanceof NwFlutterUserModel) {
            IKLog.i(UserSDK.TAG, "[转换数据模型start]:" + JsonUtil.toJson(t) + "[oldData ClassName]:" + t.getClass().getName());
            IKLog.i(UserSDK.TAG, "[newOriginStr]:" + originStr);
            NwFlutterUserModel flutterUserModel = (NwFlutterUserModel) t;
            // Treats a missing copy as an empty object so parts can still be merged in; this
            // assignment stays even if parsing fails below.
            if (flutterUserModel.originUserModel == null) {
                flutterUserModel.originUserModel = "{}";
            }
            try {
                JSONObject oldJsonObject = new JSONObject(((NwFlutterUserModel) t).originUserModel);
                JSONObject newOriginStr = new JSONObject(originStr).optJSONObject("data");
                if (newOriginStr != null) {
                    // Only profile, audit and bind_info are merged, each only when it has the
                    // right type (object, object, array); e.g. old {"sid":"a","profile":{"n":1}}
                    // with new {"data":{"profile":{"n":2}}} becomes {"sid":"a","profile":{"n":2}},
                    // while "profile": null keeps the old profile.
                    JSONObject profile = newOriginStr.optJSONObject("profile");
                    if (profile != null) {
                        oldJsonObject.remove("profile");
                        oldJsonObject.put("profile", profile);
                    }
                    JSONObject audit = newOriginStr.optJSONObject("audit");
                    if (audit != null) {
                        oldJsonObject.remove("audit");
                        oldJsonObject.put("audit", audit);
                    }
                    JSONArray bindinfo = newOriginStr.optJSONArray("bind_info");
                    if (bindinfo != null) {
                        oldJsonObject.remove("bind_info");
                        oldJsonObject.put("bind_info", bindinfo);
                    }
                }
                ((NwFlutterUserModel) t).originUserModel = oldJsonObject.toString();
                IKLog.i(UserSDK.TAG, "[转换数据模型end]:" + JsonUtil.toJson(t) + "ClassName:" + t.getClass().getName());
            } catch (Exception e) {
                e.printStackTrace();
                IKLog.e(UserSDK.TAG, "[mayUpdateOriginData throwable]:" + e.getMessage());
            }
        }
    }

    /**
     * 更新用户设置
     */
    public static <T extends NvwaUserModel<?>> void mayUpdateProfile(T t, String profileStr) {
        IKLog.i(UserSDK.TAG, "[方法名称]:mayUpdateProfile");
        if (t instanceof NwFlutterUserModel) {
            try {
                IKLog.i(UserSDK.TAG, "[修改profile start]:" + JsonUtil.toJson(t) + "[ClassName]:" + t.getClass().getName());
                // A malformed stored copy or a profileStr that is not a JSON object ends in the
                // catch, leaving the stored copy unchanged.
                JSONObject oldJsonObject = new JSONObject(((NwFlutterUserModel) t).originUserModel);
                JSONObject profile = new JSONObject(profileStr);
                oldJsonObject.remove("profile");
                // The profile is replaced, not merged: old {"profile":{"a":1,"b":2}} with
                // profileStr {"a":3} becomes {"profile":{"a":3}}.
                oldJsonObject.put("profile", profile);
                ((NwFlutterUserModel) t).originUserModel = oldJsonObject.toString();
                IKLog.i(UserSDK.TAG, "[修改profile end]:" + JsonUtil.toJson(t) + "[ClassName]:" + t.getClass().getName());
            } catch (Exception e) {
                e.printStackTrace();
                IKLog.e(UserSDK.TAG, "[mayUpdateProfile throwable]:" + e.getMessage());
            }
        }
    }

    /**
     * 修改 session id
     */
    public static <T extends NvwaUserModel<?>> void mayUpdateSession(T t, String sid) {
        IKLog.i(UserSDK.TAG, "[方法名称]:mayUpdateSession");
        if (t instanceof NwFlutterUserModel) {
            try {
                IKLog.i(UserSDK.TAG, "[修改sid start]:" + JsonUtil.toJson(t) + "[ClassName]:" + t.getClass().getName());
                JSONObject oldJsonObject = new JSONObject(((NwFlutterUserModel) t).originUserModel);
                // Sets sid as a top-level key, replacing any earlier value, e.g. {"uid":1} with
                // sid "s2" becomes {"uid":1,"sid":"s2"}; org.json removes the key when sid is
                // null.
                oldJsonObject.put("sid", sid);
                ((NwFlutterUserModel) t).originUserModel = oldJsonObject.toString();
                IKLog.i(UserSDK.TAG, "[修改sid end]:" + JsonUtil.toJson(t) + "[ClassName]:" + t.getClass().getName());
            } catch (Exception e) {
                e.printStackTrace();
                IKLog.e(UserSDK.TAG, "[mayUpdateSession throwable]:" + e.getMessage());
            }
        }
    }

    /**
     * 修改 bind_info
     */
    public static <T extends NvwaUserModel<?>> void myUpdateBindInfo(T t, BindInfo[] bindInfo) {
        IKLog.i(UserSDK.TAG, "[方法名称]:myUpdateBindInfo");
        if (t instanceof NwFlutterUserModel) {
            try {
                IKLog.i(UserSDK.TAG, "[修改bind_info start]:" + JsonUtil.toJson(t) + "[ClassName]:" + t.getClass().getName());
                JSONObject oldJsonObject = new JSONObject(((NwFlutterUserModel) t).originUserModel);
                oldJsonObject.remove("bind_info");
                // The array is serialized with NwGson and re-parsed as a JSONArray, so the stored
                // bind_info uses that serializer's field names and the old list is dropped, not
                // merged.
                JSONArray array = new JSONArray(NwGson.get().toJson(bindInfo));
                oldJsonObject.put("bind_info", array);
                ((NwFlutterUserModel) t).originUserModel = oldJsonObject.toString();
                IKLog.i(UserSDK.TAG, "[修改bind_info end]:" + JsonUtil.toJson(t) + "[ClassName]:" + t.getClass().getName());
            } catch (Exception e) {
                e.printStackTrace();
                IKLog.e(UserSDK.TAG, "[myUpdateBindInfo throwable]:" + e.getMessage());
            }
        }
    }
}

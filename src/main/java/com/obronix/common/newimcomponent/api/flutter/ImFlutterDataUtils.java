/*
 * Fills the realDataContent map of NwFlutterContentWrapper message content in one of two ways: by
 * reading it again from the raw message JSON after parsing, or by building it from typed fields.
 * The parse path takes the object under a content key and prefers its nested
 * "real_data_content_only_for_flutter" object. It then converts that object to a HashMap with
 * NwGson. The wrap methods set the map only while it is still null, so a map that is already
 * there, parsed or built, is kept.
 */
package com.obronix.common.newimcomponent.api.flutter;

import com.obronix.common.baselibcomponent.utils.gson.NwGson;
import com.obronix.common.newimcomponent.api.model.NWImBaseUserInfoEntity;
import com.obronix.common.newimcomponent.net.model.BaseMessageContent;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ImFlutterDataUtils {

    /**
     * Does nothing unless the content is a NwFlutterContentWrapper, so null content is also a
     * no-op. A missing content key leaves realDataContent unchanged, and malformed JSON is printed
     * and swallowed. Example: {"content":{"a":1}} with key "content" stores a map of a;
     * {"content":{"real_data_content_only_for_flutter":{"b":2}}} stores a map of b only.
     */
    public static void handleFlutterContent(String message, String contentKey, BaseMessageContent baseMessageContent) {
        if (baseMessageContent instanceof NwFlutterContentWrapper) {
            try {
                JSONObject jsonObject = new JSONObject(message);
                JSONObject contentObject = jsonObject.optJSONObject(contentKey);
                if (contentObject != null) {
                    JSONObject realDataContentObject = contentObject.optJSONObject("real_data_content_only_for_flutter");
                    // Without the nested object the whole content object is used, so both wrapped
                    // and plain payloads give a map.
                    if (realDataContentObject == null) {
                        realDataContentObject = contentObject;
                    }
                    // The org.json object is turned back into text so that Gson can read it into
                    // an untyped HashMap.
                    HashMap hashMap = NwGson.get().fromJson(realDataContentObject.toString(), HashMap.class);
                    ((NwFlutterContentWrapper) baseMessageContent).realDataContent = hashMap;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static void handleFlutterChatMsgContent(String message, BaseMessageContent baseMessageContent) {
        handleFlutterContent(message, "content", baseMessageContent);
    }

    /**
     * Conversation JSON holds the last message payload under "last_msg_content", the same key as
     * NWConversationEntity.lasMsgContent.
     */
    public static void handleFlutterConversationMsgContent(String message, BaseMessageContent baseMessageContent) {
        handleFlutterContent(message, "last_msg_content", baseMessageContent);
    }

    /**
     * Returns a wrapper holding the nested "real_data_content_only_for_flutter" object of the
     * content, or null when there is none or the JSON is malformed.
     */
    public static NwFlutterContentWrapper resolverFlutterContent(String sourceContent, String contentKey) {
        try {
            JSONObject obj = new JSONObject(sourceContent);
            JSONObject msgContentObject = obj.optJSONObject(contentKey);
            if (msgContentObject != null) {
                JSONObject realDataContentObject = msgContentObject.optJSONObject("real_data_content_only_for_flutter");
                // Unlike handleFlutterContent, there is no fallback to the whole content object
                // here; without the nested key the result is null.
                if (realDataContentObject != null) {
                    HashMap hashMap = NwGson.get().fromJson(realDataContentObject.toString(), HashMap.class);
                    NwFlutterContentWrapper wrapper = new NwFlutterContentWrapper();
                    wrapper.realDataContent = hashMap;
                    return wrapper;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * @param content 消息内容
     * @param users   @信息
     * @param type    消息类型
     */
    public static void wrapFlutterAtContent(NwFlutterContentWrapper wrapper, String content, List<NWImBaseUserInfoEntity> users, int type) {
        // The wrapper must be non-null. Only a wrapper with no map gets one, so a second call, or
        // a call after handleFlutterContent filled the map, ignores the fields passed in.
        if (wrapper.realDataContent == null) {
            //flutter已经调过了
            HashMap realDataContent = new HashMap();
            realDataContent.put("content", content);
            realDataContent.put("users", users);
            // The users list is stored by reference and type is boxed to Integer, so later changes
            // to the list show up in the map.
            realDataContent.put("type", type);
            wrapper.realDataContent = realDataContent;
        }
    }

    /**
     * @param content     消息内容
     * @param imageFormat 图片类型
     */
    public static void wrapFlutterImageContent(NwFlutterContentWrapper wrapper, String content, int width, int height, String imageFormat) {
        if (wrapper.realDataContent == null) {
            HashMap realDataContent = new HashMap();
            realDataContent.put("content", content);
            realDataContent.put("width", width);
            realDataContent.put("height", height);
            // The image format goes under "extend", the same key that wrapFlutterVoiceContent uses
            // for the voice format.
            realDataContent.put("extend", imageFormat);
            wrapper.realDataContent = realDataContent;
        }
    }

    /**
     * @param content     消息内容
     */
    public static void wrapFlutterTextContent(NwFlutterContentWrapper wrapper, String content) {
        if (wrapper.realDataContent == null) {
            HashMap realDataContent = new HashMap();
            realDataContent.put("content", content);
            wrapper.realDataContent = realDataContent;
        }
    }

    /**
     * @param content     音频内容
     * @param duration    音频时长 s
     * @param voiceForamt 音频格式
     */
    public static void wrapFlutterVoiceContent(NwFlutterContentWrapper wrapper, String content, double duration, String voiceForamt) {
        if (wrapper.realDataContent == null) {
            HashMap realDataContent = new HashMap();
            realDataContent.put("content", content);
            // Duration is boxed to Double, so a value such as 3 is stored as 3.0.
            realDataContent.put("duration", duration);
            realDataContent.put("extend", voiceForamt);
            wrapper.realDataContent = realDataContent;
        }
    }

}

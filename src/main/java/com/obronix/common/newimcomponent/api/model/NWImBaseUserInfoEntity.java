/*
 * Shared user model with uid, nick and portrait, plus static parsing helpers. When a result is an
 * NWDefaultUserInfoEntity, the JSON text it was parsed from is kept in originUserModel. The
 * fromJsonUserInfo overloads turn an entity's generic userInfo back into JSON with GsonProvider.
 * They then parse it again through ImJsonParser with "user_info_type" as the requested subclass.
 */
package com.obronix.common.newimcomponent.api.model;

import androidx.annotation.Keep;

import sdk.base.im.core.data.parser.ImJsonParser;
import json.GsonProvider;

/**
 * 定义一个公共的用户信息
 */
@Keep
public class NWImBaseUserInfoEntity{

    public long uid;
    public String nick;
    public String portrait;

    /**
     * Returns null and prints the trace if Gson throws.
     */
    public static <T extends NWImBaseUserInfoEntity> T fromJson(String json, final Class<T> entityClass) {
        try {
            T t = GsonProvider.get().fromJson(json,entityClass);
            if(t instanceof NWDefaultUserInfoEntity){
                ((NWDefaultUserInfoEntity) t).originUserModel = json;
            }
            return t;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The cast to T is unchecked, so a T that does not match targetClazz fails at the caller's
     * assignment, not inside this try.
     */
    public static <T extends Object> T fromJsonToObj(String json, final Class<?> targetClazz) {
        try {
            T t = (T) GsonProvider.get().fromJson(json,targetClazz);
            return t;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    public static <T extends NWConversationEntity<?,?>,U extends NWImBaseUserInfoEntity> U fromJsonUserInfo(T t, final Class<U> entityClass) {
        try {
            // Serializing the already-parsed userInfo gives text that can be parsed again into the
            // requested subclass; this same text is what originUserModel keeps.
            String json = GsonProvider.get().toJson(t.userInfo);
            U u =  ImJsonParser.getParser().parseUserInfo(json,entityClass, entityClass, "user_info_type");
            if(u instanceof NWDefaultUserInfoEntity){
                ((NWDefaultUserInfoEntity) u).originUserModel = json;
            }
            return u;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same steps as the conversation overload; the two differ only in the bound on T, which
     * decides which entity's userInfo is read.
     */
    public static <T extends NWChatMessageEntity<?>,U extends NWImBaseUserInfoEntity> U fromJsonUserInfo(T t, final Class<U> entityClass) {
        try {
            String json = GsonProvider.get().toJson(t.userInfo);
            U u =  ImJsonParser.getParser().parseUserInfo(json,entityClass, entityClass, "user_info_type");
            if(u instanceof NWDefaultUserInfoEntity){
                ((NWDefaultUserInfoEntity) u).originUserModel = json;
            }
            return u;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}

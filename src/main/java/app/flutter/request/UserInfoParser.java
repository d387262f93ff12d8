/*
 * Reads the user_model map from a Flutter method call into a user info entity. It copies uid, nick
 * and portrait into fields and keeps the whole map serialized as JSON.
 */
package app.flutter.request;

import com.obronix.common.baselibcomponent.utils.gson.NwGson;
import com.obronix.common.newimcomponent.api.model.NWDefaultUserInfoEntity;

import app.util.NumberConverter;

import io.flutter.plugin.common.MethodCall;

import java.util.Map;

@SuppressWarnings("unchecked")
public class UserInfoParser {

    public static NWDefaultUserInfoEntity parse(MethodCall call) {
        // If the user_model argument is missing, the uid lookup on the next line throws
        // NullPointerException.
        Map map = (Map) call.argument("user_model");
        long uid = NumberConverter.toLong(map.get("uid"));
        String nick = (String) map.get("nick");
        String portrait = (String) map.get("portrait");
        NWDefaultUserInfoEntity entity = new NWDefaultUserInfoEntity();
        entity.uid = uid;
        entity.nick = nick;
        entity.portrait = portrait;
        // Gson serializes every entry of the map, so keys that have no entity field are still kept
        // in this JSON copy.
        entity.originUserModel = NwGson.get().toJson(map);
        return entity;
    }

}

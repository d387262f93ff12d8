/*
 * Parses each user entity's raw JSON text, originUserModel, into a HashMap and returns the maps in
 * list order; an empty input gives an empty list.
 */
package app.util;

import com.quavatro.ingkee.logger.IKLog;
import com.obronix.common.baselibcomponent.utils.gson.NwGson;
import com.obronix.common.newimcomponent.api.model.NWDefaultUserInfoEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 解析用户信息
 */
public class UserModelConverter {

    public static List<Map> toMapList(List<NWDefaultUserInfoEntity> list) {
        List<Map> result = new ArrayList<>();
        if (list.isEmpty()) {
            return result;
        }
        // One failed parse ends the loop and is only logged, so the maps parsed before it are
        // still returned and the rest are dropped.
        try {
            for (NWDefaultUserInfoEntity item : list) {
                Map map = NwGson.get().fromJson(item.originUserModel, HashMap.class);
                result.add(map);
            }
        } catch (Exception e) {
            IKLog.e("NWIMSDK", "解析userModel失败");
        }
        return result;
    }

}

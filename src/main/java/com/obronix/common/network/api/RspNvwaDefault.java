package com.obronix.common.network.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obronix.common.baselibcomponent.utils.gson.NwGson;
import com.wellara.core.network.model.BaseResponse;

/**
 * A reply in the API's envelope (dm_error, error_msg, data): success when dm_error is 0, and then resultEntity is
 * data (or, without data, the whole body) as the entity class.
 */
public class RspNvwaDefault<T> extends BaseResponse<T> {
    /** The error code of a body that is not the envelope. */
    public static final int ERROR_PARSE = -510;

    public boolean isSuccess;
    public int errorCode;
    public String errorMessage;

    public RspNvwaDefault(Class<T> entityClass) {
        super(entityClass);
    }

    @Override
    public boolean parserBody(String body) {
        resultEntity = null;
        try {
            JsonObject envelope = JsonParser.parseString(body).getAsJsonObject();
            errorCode = envelope.has("dm_error") ? envelope.get("dm_error").getAsInt() : 0;
            errorMessage = envelope.has("error_msg") && !envelope.get("error_msg").isJsonNull()
                    ? envelope.get("error_msg").getAsString() : "";
            isSuccess = errorCode == 0;
            if (isSuccess) {
                JsonElement data = envelope.has("data") ? envelope.get("data") : envelope;
                resultEntity = NwGson.get().fromJson(data, mEntityClass);
            }
        } catch (RuntimeException e) {
            isSuccess = false;
            errorCode = ERROR_PARSE;
            errorMessage = "服务返回非json数据，解析失败";
        }
        return isSuccess;
    }
}

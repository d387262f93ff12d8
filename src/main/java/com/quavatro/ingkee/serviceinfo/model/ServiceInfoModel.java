package com.quavatro.ingkee.serviceinfo.model;

import android.text.TextUtils;

import app.json.JsonUtil;

import java.util.List;

/**
 * The service-info document, as the server answers it and as it is stored:
 * {"data": {"md5": "...", "servers": [{"key": "...", "url": "..."}]}}.
 */
public class ServiceInfoModel {

    public Data data;

    public static class Data {
        /** The server's digest of the servers list; sent back on the next fetch to learn whether anything changed. */
        public String md5;
        public List<ServerModel> servers;
    }

    /** Null when the text is empty or does not parse. */
    public static ServiceInfoModel fromJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return JsonUtil.fromJson(json, ServiceInfoModel.class);
    }

    /** A usable document carries an md5 and at least one server. */
    public static boolean isValid(ServiceInfoModel model) {
        return model != null && model.data != null && !TextUtils.isEmpty(model.data.md5)
                && model.data.servers != null && !model.data.servers.isEmpty();
    }

    /** The document's md5, "" when there is none. */
    public static String getMd5(ServiceInfoModel model) {
        return model == null || model.data == null || model.data.md5 == null ? "" : model.data.md5;
    }

    public String toJson() {
        return JsonUtil.toJson(this);
    }
}

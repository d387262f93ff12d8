/*
 * Parses the connection config response and turns it into per-channel connection settings.
 * fromJson deserializes the typed fields and also keeps the raw JSONObject, which getChannelConfig
 * needs. A "tcp" channel is built from single_ips and link_ipv6s, while any other type is read
 * from the raw object under that type's name. Instances not created through fromJson have no raw
 * object, so getChannelConfig returns null for them.
 */
package com.wellara.luban.comm.adapter.network;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.wellara.luban.comm.adapter.config.ChannelConfig;
import com.quavatro.ingkee.logger.IKLog;

import app.json.JsonUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 配置接口响应体
 */
@Keep
public class ConnConfigResponse implements Serializable {

    /**
     * 错误码，msg
     */
    @SerializedName("dm_error")
    public int dm_error;

    /**
     * Several JSON keys in this class differ from the field names (for example uaconnect_timeout
     * fills connect_timeout), so parsing follows the annotations rather than the names.
     */
    @SerializedName("error_msg")
    public String error_msg;

    /**
     * 连接超时
     */
    @SerializedName("uaconnect_timeout")
    public int connect_timeout;

    /**
     * 心跳间隔
     */
    @SerializedName("heartbeat_interval")
    public int heartbeat_interval;

    /**
     * 握手超时
     */
    @SerializedName("handshake_timeout")
    public int handshake_timeout;

    /**
     * 登陆超时
     */
    @SerializedName("ua_login_timeout")
    public int login_timeout;

    /**
     * 订阅超时
     */
    @SerializedName("subscribe_timeout")
    public int subscribe_timeout;

    /**
     * 备份域名连接超时
     */
    @SerializedName("sa_backup_connect_timeout")
    public int backup_connect_timeout;

    /**
     * 备份域名读写超时
     */
    @SerializedName("sa_backup_readtimeout")
    public int backup_read_timeout;

    /**
     * 连接ip列表
     */
    @SerializedName("single_ips")
    public ArrayList<String> single_ips;

    /**
     * ipv6 link
     */
    @SerializedName("link_ipv6s")
    public ArrayList<LinkAddress> link_ipv6s;

    /**
     * 链路session
     */
    @SerializedName("link_session")
    public int link_session;

    /**
     * qos cache timeout
     */
    @SerializedName("qos_cache_timeout")
    public long qos_cache_timeout;

    /**
     * qos ack interval
     */
    @SerializedName("qos_ack_interval")
    public long qos_ack_interval;

    /**
     * 备份域名
     */
    @SerializedName("single_backup_uri")
    public String[] single_backup_uri;

    /**
     * 原始json
     */
    @Expose(serialize = false, deserialize = false)
    public JSONObject originalJson;

    public static ConnConfigResponse fromJson(String json) {
        // If deserialization yields null, no instance is returned.
        ConnConfigResponse res = JsonUtil.fromJson(json, ConnConfigResponse.class);
        if (res == null) {
            return null;
        }
        try {
            // A parse failure here is only logged, and the instance is still returned with
            // originalJson null, so every getChannelConfig call on it returns null.
            res.originalJson = new JSONObject(json);
        } catch (JSONException e) {
            IKLog.e("ConnConfigResponse", "obtain original json exception: " + e);
        }
        return res;
    }

    /**
     * 构造TCP连接类型的配置
     *
     * @return 配置
     */
    private ChannelConfig getTcpChannelConfig(String type) {
        ChannelConfig config = new ChannelConfig();
        config.type = type;
        // TCP always gets score 100, and type keeps the caller's casing, such as "TCP", because
        // the match ignores case.
        config.score = 100;

        // The ipv4 list is created whenever single_ips has entries, so if every entry is skipped
        // it is empty rather than null.
        if (single_ips != null && !single_ips.isEmpty()) {
            config.ipv4 = new ArrayList<>();
            for (String address : single_ips) {
                if (TextUtils.isEmpty(address)) continue;
                String[] ips = address.split(":");
                if (ips.length != 2 || TextUtils.isEmpty(ips[0]) || TextUtils.isEmpty(ips[1])) continue;
                ChannelConfig.Address addr = new ChannelConfig.Address();
                addr.ip = ips[0];
                addr.port = ips[1];
                config.ipv4.add(addr);
            }
        }

        if (link_ipv6s != null && !link_ipv6s.isEmpty()) {
            config.ipv6 = new ArrayList<>();
            for (LinkAddress linkAddress : link_ipv6s) {
                // Null elements are skipped, and ip and port are copied without checks, so either
                // may be null.
                if (linkAddress == null) continue;
                ChannelConfig.Address addr = new ChannelConfig.Address();
                addr.ip = linkAddress.ipv6;
                addr.port = linkAddress.port;
                config.ipv6.add(addr);
            }
        }

        return config;
    }

    /**
     * 获取通道的连接配置
     *
     * @param channelType 通道类型
     * @return 配置
     */
    public ChannelConfig getChannelConfig(String channelType) {
        // Without the raw JSON no channel can be built, tcp included.
        if (originalJson == null) return null;

        if (channelType.equalsIgnoreCase("tcp")) {
            return getTcpChannelConfig(channelType);
        }

        ChannelConfig channelConfig = new ChannelConfig();
        JSONObject object = originalJson.optJSONObject(channelType);
        // A type that has no object in the raw JSON gives null.
        if (object == null) return null;
        channelConfig.type = channelType;
        // Unlike TCP and the field default of 100, a missing score here becomes -1.
        channelConfig.score = object.optInt("score", -1);
        JSONArray ipv4 = object.optJSONArray("ipv4");
        JSONArray ipv6 = object.optJSONArray("ipv6");
        if (ipv4 != null) {
            channelConfig.ipv4 = (List) JsonUtil.fromJson(ipv4.toString(),
                    TypeToken.getParameterized(ArrayList.class, ChannelConfig.Address.class).getType());
        }

        if (ipv6 != null) {
            channelConfig.ipv6 = (List) JsonUtil.fromJson(ipv6.toString(),
                    TypeToken.getParameterized(ArrayList.class, ChannelConfig.Address.class).getType());
        }
        return channelConfig;
    }

    @Override
    public String toString() {
        // Omits link_ipv6s, the qos fields and originalJson.
        return "ConnConfigResponse{" +
                "dm_error=" + dm_error +
                ", error_msg='" + error_msg + '\'' +
                ", connect_timeout=" + connect_timeout +
                ", heartbeat_interval=" + heartbeat_interval +
                ", handshake_timeout=" + handshake_timeout +
                ", login_timeout=" + login_timeout +
                ", subscribe_timeout=" + subscribe_timeout +
                ", backup_connect_timeout=" + backup_connect_timeout +
                ", backup_read_timeout=" + backup_read_timeout +
                ", single_ips=" + single_ips +
                ", link_session=" + link_session +
                ", single_backup_uri=" + Arrays.toString(single_backup_uri) +
                '}';
    }

    /**
     * ipv6 link
     */
    @Keep
    public static class LinkAddress {
        /**
         * ipv6 address
         */
        public String ipv6;

        /**
         * port
         */
        public String port;

        @Override
        public String toString() {
            return "LinkAddress{" +
                    "ip=" + ipv6 + '\'' +
                    ", port='" + port + '\'' +
                    '}';
        }
    }

}

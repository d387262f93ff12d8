/*
 * Describes how to reach one connection channel: its type, a priority score that defaults to 100,
 * and lists of IPv4 and IPv6 addresses, filled in by the connection config response. Ports are
 * kept as strings and copied without parsing.
 */
package com.wellara.luban.comm.adapter.config;

import androidx.annotation.Keep;

import java.util.List;

/**
 * 连接配置
 */
@Keep
public class ChannelConfig {

    /**
     * 通道类型
     */
    public String type;

    /**
     * 连接优先级
     */
    public int score = 100;

    /**
     * ipv4地址配置
     */
    public List<Address> ipv4;

    /**
     * ipv6地址配置
     */
    public List<Address> ipv6;

    @Override
    public String toString() {
        return "ChannelConfig{" +
                "type='" + type + '\'' +
                ", score=" + score +
                ", ipv4=" + ipv4 +
                ", ipv6=" + ipv6 +
                '}';
    }

    @Keep
    public static class Address {
        public String ip;

        public String port;

        @Override
        public String toString() {
            return "Address{" +
                    "ip='" + ip + '\'' +
                    ", port='" + port + '\'' +
                    '}';
        }
    }
}

/*
 * Plain data holder for connection settings: timeouts and intervals, the session value, QoS
 * message cache timeout and ack interval, IPv4 and IPv6 host lists, backup URIs and channel
 * configs; it has no logic beyond a readable dump in toString.
 */
package app.connection.config;

import com.wellara.luban.comm.adapter.config.ChannelConfig;
import com.wellara.luban.comm.conn.core.addr.ConnSocketAddressV4;
import com.wellara.luban.comm.conn.core.addr.ConnSocketAddressV6;

import java.util.Arrays;
import java.util.List;

public class ConnConfig {
    public int heartbeatInterval;
    public int connectTimeout;
    public int handshakeTimeout;
    public int loginTimeout;
    public int subscribeTimeout;
    public int backupConnectTimeout;
    public int backupReadTimeout;
    public int linkSession;
    public long qosMsgCacheTimeout;
    public long qosMsgAckInterval;
    public List<ConnSocketAddressV4> hostV4;
    public List<ConnSocketAddressV6> hostV6;
    /**
     * An array rather than a List, so toString formats it with Arrays.toString; concatenating it
     * directly would print only the array's identity.
     */
    public String[] singleBackupUri;
    public List<ChannelConfig> channelConfigs;

    @Override
    public String toString() {
        // The hostV4 list is printed under the label "host"; the other labels are snake_case forms
        // of the field names.
        return "ConnConfig{heartbeat_interval=" + this.heartbeatInterval + ", connect_timeout=" + this.connectTimeout + ", handshake_timeout=" + this.handshakeTimeout + ", login_timeout=" + this.loginTimeout + ", subscribe_timeout=" + this.subscribeTimeout + ", backup_connect_timeout=" + this.backupConnectTimeout + ", backup_read_timeout=" + this.backupReadTimeout + ", link_session=" + this.linkSession + ", qos_msg_cache_timeout=" + this.qosMsgCacheTimeout + ", qos_msg_ack_interval=" + this.qosMsgAckInterval + ", host=" + this.hostV4 + ", hostV6=" + this.hostV6 + ", single_backup_uri=" + Arrays.toString(this.singleBackupUri) + ", channelConfigs=" + this.channelConfigs + '}';
    }
}

package com.quavatro.ingkee.ikdnsoptimize.core;

import java.util.ArrayList;

/**
 * The DNS config: the hosts and their IPs, the margin (ms) a faster IP must win by, the refresh interval (s), the
 * switch, and the IPv6 preference with its leeway (ms) and leeway fraction, both as text.
 */
public class DnsConfigInfo {
    public ArrayList<DnsNameIpsInfo> httpdns_hostnames;
    public int httpdns_buffer;
    public int httpdns_refresh_timeout;
    public boolean httpdns_switch;
    public boolean httpdns_ipv6_first;
    public String httpdns_ipv6_leeway;
    public String httpdns_ipv6_leeway_percent;
}

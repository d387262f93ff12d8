package com.quavatro.ingkee.ikdnsoptimize.core;

import java.util.List;

/**
 * One host of the DNS config and its candidate IPv4 and IPv6 addresses.
 */
public class DnsNameIpsInfo {
    public String hostname;
    public List<String> ip;
    public List<String> ipv6;
}

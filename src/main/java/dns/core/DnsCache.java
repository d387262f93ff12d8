/*
 * Keeps one preferred IP per host name, chosen by probing candidate addresses, with separate maps
 * for IPv4 and IPv6. applyConfig takes a host list, pingHosts walks each valid host, and
 * pingAndPick measures every candidate, reporting each result and the end of the pass to an
 * optional listener. Other code asks isOptimized whether a connection IP is the preferred one and
 * calls removeIp to drop it after failures. Both maps are concurrent, so probing on one thread and
 * lookups on others can share them.
 */
package dns.core;

import android.text.TextUtils;

import com.quavatro.ingkee.ikdnsoptimize.core.DnsConfigInfo;
import com.quavatro.ingkee.ikdnsoptimize.core.DnsNameIpsInfo;
import com.quavatro.ingkee.logger.IKLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DnsCache {
    public static final DnsCache INSTANCE = new DnsCache();

    public final Map<String, OptimizedIp> ipv4Cache;
    public final Map<String, OptimizedIp> ipv6Cache;
    public PingListener pingListener;
    /**
     * Minimum gain in round-trip time a new IP must offer over the current one before the cache
     * switches; a positive httpdns_buffer from config replaces it.
     */
    public volatile int switchThreshold = 2;

    public DnsCache() {
        ipv4Cache = new ConcurrentHashMap<>();
        ipv6Cache = new ConcurrentHashMap<>();
    }

    public static DnsCache getInstance() {
        return INSTANCE;
    }

    public void applyConfig(DnsConfigInfo dnsConfigInfo) {
        // A config without host names leaves the threshold and both caches unchanged.
        if (dnsConfigInfo.httpdns_hostnames == null || dnsConfigInfo.httpdns_hostnames.size() <= 0) {
            return;
        }
        if (dnsConfigInfo.httpdns_buffer > 0) {
            switchThreshold = dnsConfigInfo.httpdns_buffer;
        }
        pingHosts(dnsConfigInfo.httpdns_hostnames);
    }

    public final void pingHosts(ArrayList<DnsNameIpsInfo> allNames) {
        for (DnsNameIpsInfo dnsNameIpsInfo : allNames) {
            if (!isValidHost(dnsNameIpsInfo)) continue;
            cacheIpv4(dnsNameIpsInfo);
            cacheIpv6(dnsNameIpsInfo);
        }
        // Signalled once per pass after all hosts, even when none were valid, so a listener can
        // flush what it gathered.
        if (pingListener != null) {
            pingListener.onPingFinished();
        }
    }

    public final boolean isValidHost(DnsNameIpsInfo dnsNameIpsInfo) {
        return dnsNameIpsInfo != null
                && !TextUtils.isEmpty(dnsNameIpsInfo.hostname)
                && dnsNameIpsInfo.ip != null
                && dnsNameIpsInfo.ip.size() > 0;
    }

    public final void cacheIpv4(DnsNameIpsInfo dnsNameIpsInfo) {
        if (dnsNameIpsInfo.ip == null
                || dnsNameIpsInfo.ip.isEmpty()) {
            return;
        }
        pingAndPick(dnsNameIpsInfo.hostname, dnsNameIpsInfo.ip, ipv4Cache);
    }

    public final void cacheIpv6(DnsNameIpsInfo dnsNameIpsInfo) {
        if (dnsNameIpsInfo.ipv6 == null
                || dnsNameIpsInfo.ipv6.isEmpty()) {
            return;
        }
        pingAndPick(dnsNameIpsInfo.hostname, dnsNameIpsInfo.ipv6, ipv6Cache);
    }

    public final void pingAndPick(String host, List<String> ips, Map<String, OptimizedIp> cache) {
        String optimizeIp = null;
        OptimizedIp last = cache.get(host);
        String lastIp = (last != null) ? last.ip : null;
        // Stays -1 unless the current preferred IP is among the candidates; -1 means there is
        // nothing worth keeping, so any valid fastest candidate replaces it.
        int lastIp2Rtt = -1;
        int minRtt = Integer.MAX_VALUE;
        int ipSize = ips.size();
        for (int i = 0; i < ipSize; i++) {
            String ip = ips.get(i);
            if (TextUtils.isEmpty(ip)) continue;
            int rtt = RttProbe.measure(ip);
            if (pingListener != null) {
                pingListener.onPingResult(host, ip, rtt);
            }
            IKLog.d("Dns", String.format(Locale.US, "ping host=%s, ip=%s, rtt=%s",
                    host, ip, String.valueOf(rtt)));
            // Only positive times under 300 count as candidates; -1 and slower replies are
            // reported but never chosen.
            if (rtt > 0) {
                // pick fastest ip
                if (rtt < 300 && rtt < minRtt){
                    optimizeIp = ip;
                    minRtt = rtt;
                }
            }
            if (TextUtils.equals(ip, lastIp)) {
                // The current choice did not answer, so it is dropped at once; remove with the
                // value deletes it only if no other thread replaced the entry meanwhile.
                if (rtt == -1) {
                    OptimizedIp cacheIp = cache.get(host);
                    if (cacheIp != null && cacheIp.ip.equals(lastIp)) {
                        cache.remove(host, cacheIp);
                        IKLog.i("Dns", String.format(Locale.US, "remove unusable ip=%s from host=%s", lastIp, host));
                    }
                }
                lastIp2Rtt = rtt;
            }
        }
        // Example with threshold 2: current IP at 50 and a candidate at 47 gives 50-47=3>2, so the
        // candidate is stored with rtt 47; a candidate at 49 gives 1 and the current IP stays. If
        // the current IP is itself fastest the difference is 0 and nothing changes.
        if (!TextUtils.isEmpty(optimizeIp)
                && (lastIp2Rtt == -1 || lastIp2Rtt - minRtt > switchThreshold )) {
            cache.put(host, new OptimizedIp(optimizeIp, minRtt));
            IKLog.i("Dns", String.format(Locale.US, "host=%s, lastIp2Rtt=%s, optimizeIp=%s", host, String.valueOf(lastIp2Rtt), optimizeIp));
        }
    }

    public boolean isOptimized(String host, String ip) {
        // Null or empty arguments, such as a call with no recorded connection IP, are never
        // reported as optimized.
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(ip)) return false;
        OptimizedIp v4 = ipv4Cache.get(host);
        if (v4 != null && ip.equals(v4.ip)) {
            return true;
        }
        OptimizedIp v6 = ipv6Cache.get(host);
        return v6 != null && ip.equals(v6.ip);
    }

    /**
     * Drops the host's entry in each family only if it still holds this IP, so a newer choice made
     * in between is not lost.
     */
    public void removeIp(String host, String ip) {
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(ip)) return;
        OptimizedIp optimizedIp = ipv4Cache.get(host);
        if (optimizedIp != null && ip.equals(optimizedIp.ip)) {
            ipv4Cache.remove(host, optimizedIp);
        }
        optimizedIp = ipv6Cache.get(host);
        if (optimizedIp != null && ip.equals(optimizedIp.ip)) {
            ipv6Cache.remove(host, optimizedIp);
        }
    }

    public Map<String, OptimizedIp> getIpv4Cache() {
        return ipv4Cache;
    }

    public Map<String, OptimizedIp> getIpv6Cache() {
        return ipv6Cache;
    }

    public void setPingListener(PingListener pingListener) {
        this.pingListener = pingListener;
    }

}

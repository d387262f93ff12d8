/*
 * Keeps connection addresses per channel type, both in memory and in the "connection"
 * SharedPreferences file. On a memory miss, getAddresses loads IPv6 entries stored as JSON and
 * IPv4 entries stored as a semicolon list, merges them, shuffles them and caches the result if it
 * is non-empty. updateAddresses replaces the memory entry and writes each family back, but only
 * when its serialized form has changed. isEmpty combines the memory map with the file contents.
 * The static cache is built during class initialization from ChannelRegistry.getContext().
 */
package app.connection.config;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.wellara.luban.comm.conn.core.addr.ConnSocketAddress;
import com.wellara.luban.comm.conn.core.addr.ConnSocketAddressV4;
import com.wellara.luban.comm.conn.core.addr.ConnSocketAddressV6;

import app.net.channel.ChannelRegistry;
import app.json.JsonUtil;
import app.sdk.link.client.conn.core.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class IpManager {
    private static final String TAG = "IpManager";
    public static final IpCache cache = new IpCache(ChannelRegistry.getContext());

    public static void updateAddresses(String type, List<ConnSocketAddress> addresses) {
        Logger.info("IpManager", String.format("更新用户链接地址 %s host: %s", type, addresses));
        cache.updateAddresses(type, addresses);
    }

    /**
     * Calling this may trigger a load from disk and populate the memory cache.
     */
    public static boolean hasNoAddresses(String type) {
        return cache.getAddresses(type).isEmpty();
    }

    public static List<ConnSocketAddress> getAddresses(String type) {
        // An empty result is still returned; it is only logged as a warning.
        List<ConnSocketAddress> list = cache.getAddresses(type);
        if (list.size() < 1) {
            Logger.warn(TAG, String.format("用户链接地址为空，未获取到地址(type=%s)", type));
        }
        return list;
    }

    public static boolean isCacheEmpty() {
        return cache.isEmpty();
    }

    public static void clearAll() {
        cache.clearAll();
    }

    public static class IpCache {
        public final Map<String, List<ConnSocketAddress>> memoryCache = new ConcurrentHashMap();
        public final SharedPreferences prefs;

        public IpCache(final Context context) {
            this.prefs = context.getSharedPreferences("connection", 0);
        }

        /**
         * The "tcp" type uses the bare key, and other types get a prefix. For example, "udp" maps
         * to "udp_Connection".
         */
        public final String v4Key(final String type) {
            if ("tcp".equals(type)) {
                return "Connection";
            }
            return type + "_Connection";
        }

        public final String v6Key(final String type) {
            if ("tcp".equals(type)) {
                return "ConnectionV6";
            }
            return type + "_ConnectionV6";
        }

        public List<ConnSocketAddress> getAddresses(String type) {
            // A hit returns the cached list instance itself, so every caller shares the same order
            // until updateAddresses replaces it.
            final List<ConnSocketAddress> cached = this.memoryCache.get(type);
            if (cached != null) {
                return cached;
            }
            List<ConnSocketAddress> allAddresses = new ArrayList();

            List<ConnSocketAddress> addressesV4 = this.readV4Addresses(type);
            List<ConnSocketAddress> addressesV6 = this.readV6Addresses(type);
            // IPv6 entries are added before IPv4, but the shuffle below randomizes the final order
            // either way.
            if (addressesV6 != null && !addressesV6.isEmpty()) {
                allAddresses.addAll(addressesV6);
            }
            if (addressesV4 != null && !addressesV4.isEmpty()) {
                allAddresses.addAll(addressesV4);
            }

            Collections.shuffle(allAddresses);
            // An empty list is not kept, so isEmpty still reports a cache with no address.
            if (!allAddresses.isEmpty()) {
                this.memoryCache.put(type, allAddresses);
            }
            return allAddresses;
        }

        public final List<ConnSocketAddress> readV4Addresses(final String type) {
            final String key = v4Key(type);
            final String addressesString = this.prefs.getString(key, "");

            List<ConnSocketAddress> result = null;
            final String[] addresses = addressesString.split(";");
            for (final String address : addresses) {
                if (!TextUtils.isEmpty(address)) {
                    final String[] item = address.split(":");
                    // Entries with fewer than two colon-separated parts are skipped silently. A
                    // port or timestamp that fails to parse drops only that entry, after a
                    // warning.
                    if (item.length >= 2) {
                        if (result == null) {
                            result = new ArrayList();
                        }
                        try {
                            final int port = Integer.parseInt(item[1]);
                            long timestamp = 0;
                            if (item.length >= 3) {
                                timestamp = Long.parseLong(item[2]);
                            }
                            result.add(new ConnSocketAddress(item[0], port, timestamp));
                        } catch (NumberFormatException ignored) {
                            Logger.warn(TAG, "addressV4 parse failed: " + addressesString);
                        }
                    }
                }
            }
            // Null when no entry was parsed, including for an empty stored string; getAddresses
            // checks for null.
            return result;
        }

        public final List<ConnSocketAddress> readV6Addresses(final String type) {
            final String key = v6Key(type);
            final String addressesString = this.prefs.getString(key, "");
            if (TextUtils.isEmpty(addressesString)) {
                return null;
            }
            // The JSON is read back as the base address type. An empty string, a null parse or an
            // empty list all yield null.
            final ArrayList<ConnSocketAddress> addresses = JsonUtil.fromJson(addressesString, new TypeToken<ArrayList<ConnSocketAddress>>() {
            }.getType());
            if (addresses == null || addresses.isEmpty()) {
                return null;
            }
            return new ArrayList<>(addresses);
        }

        public void updateAddresses(String type, List<ConnSocketAddress> addrList) {
            // The caller's list itself is cached, even when empty; unlike getAddresses, an empty
            // list is kept here, so isEmpty then reports false.
            this.memoryCache.put(type, addrList);
            this.saveV6Addresses(type, addrList);
            this.saveV4Addresses(type, addrList);
        }

        public final void saveV4Addresses(String type, List<ConnSocketAddress> addrList) {
            final StringBuilder builder = new StringBuilder();
            for (final ConnSocketAddress address : addrList) {
                if (address instanceof ConnSocketAddressV4) {
                    // The output relies on the address's toString matching the format
                    // readV4Addresses parses.
                    builder.append(address.toString()).append(";");
                }
            }

            final String addresses = builder.toString();
            final String key = v4Key(type);
            String existingAddresses = this.prefs.getString(key, "");
            // Compared with the stored string so an unchanged list does no write. apply makes the
            // write asynchronous.
            if (!existingAddresses.equals(addresses)) {
                this.prefs.edit().putString(key, addresses).apply();
            }
        }

        @SuppressLint("ApplySharedPref")
        public void clearAll() {
            this.memoryCache.clear();
            this.prefs.edit().clear().commit();
        }

        public boolean isEmpty() {
            try {
                // True only when nothing is in memory and the preferences file has no entries at
                // all. Any exception while reading counts as empty.
                return this.memoryCache.isEmpty()
                        && (this.prefs.getAll() == null || this.prefs.getAll().isEmpty());
            } catch (Exception ignored) {
                return true;
            }
        }

        public final void saveV6Addresses(String type, List<ConnSocketAddress> addrList) {
            final List<ConnSocketAddressV6> v6List = new ArrayList();
            for (final ConnSocketAddress address : addrList) {
                if (address instanceof ConnSocketAddressV6) {
                    v6List.add((ConnSocketAddressV6) address);
                }
            }

            // Only IPv6 entries are serialized, so IPv4 and IPv6 lists are stored under separate
            // keys for the same type.
            String addressesString = JsonUtil.toJson(v6List);
            final String key = v6Key(type);
            String existingAddresses = this.prefs.getString(key, "");
            if (!existingAddresses.equals(addressesString)) {
                this.prefs.edit().putString(key, addressesString).apply();
            }
        }
    }
}

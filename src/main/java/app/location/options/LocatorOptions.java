/*
 * Mutable settings handed to kernels. copy duplicates every field and gives the copy its own
 * apiKeys map, so a per-kernel apiKey change never reaches the source.
 */
package app.location.options;

import java.util.LinkedHashMap;

public class LocatorOptions {
    public static LocatorOptions copy(LocatorOptions source) {
        LocatorOptions target = new LocatorOptions();
        target.timeout = source.timeout;
        target.maxRetries = source.maxRetries;
        target.enableCache = source.enableCache;
        target.allowNetwork = source.allowNetwork;
        target.verbose = source.verbose;
        target.singleUpdateTimeout = source.singleUpdateTimeout;
        target.apiKey = source.apiKey;
        LinkedHashMap<String, String> apiKeys = source.apiKeys;
        if (apiKeys != null) {
            apiKeys = new LinkedHashMap<>(apiKeys);
        }
        target.apiKeys = apiKeys;
        return target;
    }

    public String apiKey;
    /**
     * Insertion order matters: LocatorProxy takes the first listed kernel that is loaded as its
     * default.
     */
    public LinkedHashMap<String, String> apiKeys;
    public int maxRetries = 1;
    public boolean enableCache = true;
    public boolean allowNetwork = true;
    public boolean verbose = false;
    /**
     * Milliseconds; SystemLocator raises values below 3000 to 3000.
     */
    public int singleUpdateTimeout = 8000;
    public int timeout = 30000;
}

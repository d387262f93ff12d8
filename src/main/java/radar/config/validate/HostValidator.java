/*
 * Treats the provider's host as production when it is non-empty and does not contain the test host
 * marker.
 */
package radar.config.validate;

import android.text.TextUtils;

import radar.config.host.RadarHostProvider;

/**
 * 域名校验
 */
public class HostValidator {

    public final RadarHostProvider provider;

    public HostValidator(RadarHostProvider provider) {
        this.provider = provider;
    }

    public boolean isProductionHost() {
        String host = provider.getHost();
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        if (host.contains("test-host.example")) {
            return false;
        }
        return true;
    }
}

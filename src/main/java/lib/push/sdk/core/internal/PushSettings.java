package lib.push.sdk.core.internal;

/**
 * Whether push is on for this device: PushManager.startPush turns it on; the vendor channels then bind the device
 * (register by device id) when their token arrives later.
 */
public final class PushSettings {
    private static final PushSettings instance = new PushSettings();

    private volatile boolean pushEnabled;

    public static PushSettings getInstance() {
        return instance;
    }

    public boolean isPushEnabled() {
        return pushEnabled;
    }

    public void setPushEnabled(boolean enabled) {
        pushEnabled = enabled;
    }
}

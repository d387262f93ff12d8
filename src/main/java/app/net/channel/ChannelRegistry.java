/*
 * Process-wide holder, reached through one static instance, for the Android Context and the active
 * ChannelConfig2. The setters are instance methods, while the static readers go through
 * getInstance. setChannel must therefore run before requireChannel, which throws
 * IllegalStateException while no channel is set.
 */
package app.net.channel;

import android.content.Context;

public class ChannelRegistry {

    public static final ChannelRegistry instance = new ChannelRegistry();

    public static ChannelRegistry getInstance() {
        return instance;
    }

    public ChannelConfig2 channel;

    public Context context;

    public void setContext(Context context) {
        this.context = context;
    }

    public static Context getContext() {
        return getInstance().context;
    }

    public void setChannel(ChannelConfig2 channel) {
        this.channel = channel;
    }

    public static ChannelConfig2 requireChannel() {
        ChannelConfig2 result = getInstance().channel;
        if (result == null) {
            throw new IllegalStateException("还没有对长链接进行配置");
        }
        return result;
    }
}

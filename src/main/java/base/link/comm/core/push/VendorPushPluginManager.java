package base.link.comm.core.push;

import com.wellara.luban.comm.protocol.VendorPushPlugin;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The vendor push channels the app registered.
 */
public final class VendorPushPluginManager {
    private static final VendorPushPluginManager instance = new VendorPushPluginManager();

    private final List<VendorPushPlugin> plugins = new CopyOnWriteArrayList<>();

    public static VendorPushPluginManager getInstance() {
        return instance;
    }

    public List<VendorPushPlugin> getPlugins() {
        return new ArrayList<>(plugins);
    }
}

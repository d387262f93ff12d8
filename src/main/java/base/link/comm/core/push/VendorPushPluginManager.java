/*
 * Finds the VendorPushPlugin implementations once, through ServiceLoader, when the singleton is
 * created, and keeps them in the order they were found. getPlugins returns a fresh copy on every
 * call, so callers can change it without touching the shared list.
 */
package base.link.comm.core.push;

import com.wellara.luban.comm.protocol.VendorPushPlugin;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The vendor push channels built into the app: those its META-INF/services file for VendorPushPlugin names.
 */
public final class VendorPushPluginManager {
    private static final VendorPushPluginManager instance = new VendorPushPluginManager();

    private final List<VendorPushPlugin> plugins = new CopyOnWriteArrayList<>();

    private VendorPushPluginManager() {
        // Loads with the interface's own class loader, so an implementation is found only if that
        // loader can see it.
        for (VendorPushPlugin plugin : ServiceLoader.load(VendorPushPlugin.class, VendorPushPlugin.class.getClassLoader())) {
            plugins.add(plugin);
        }
    }

    public static VendorPushPluginManager getInstance() {
        return instance;
    }

    public List<VendorPushPlugin> getPlugins() {
        return new ArrayList<>(plugins);
    }
}

/*
 * Discovers InKeChannelFactory implementations with ServiceLoader and keeps one ChannelBuilder per
 * factory type in a static, read-only map, which is loaded lazily on first use.
 */
package app.net.channel2;

import com.wellara.luban.comm.conn.channel.factory.InKeChannelFactory;
import com.quavatro.ingkee.logger.IKLog;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.Set;

public class ChannelFactoryLoader {
  /**
   * Stays null until a load finds at least one factory, and after that holds an unmodifiable map.
   */
  public static Map<String, ChannelBuilder> factories;

  public static ChannelBuilder find(String type) {
    Map<String, ChannelBuilder> factories = ChannelFactoryLoader.factories;
    if (factories == null || factories.isEmpty()) {
      return getFactories().get(type);
    }
    return factories.get(type);
  }

  public static Map<String, ChannelBuilder> getFactories() {
    Map<String, ChannelBuilder> factories = ChannelFactoryLoader.factories;
    if (factories != null && !factories.isEmpty()) {
      return factories;
    }
    // Checked again inside the lock, so two threads racing here load only once.
    synchronized (ChannelFactoryLoader.class) {
      factories = ChannelFactoryLoader.factories;
      if (factories != null && !factories.isEmpty()) {
        return factories;
      }
      factories = load();
      // An empty result is returned but not cached, so the next call runs ServiceLoader again.
      if (!factories.isEmpty()) {
        factories = Collections.unmodifiableMap(factories);
        ChannelFactoryLoader.factories = factories;
      }
      return factories;
    }
  }

  public static Set<String> getNames() {
    return getFactories().keySet();
  }

  public static Map<String, ChannelBuilder> load() {
    Map<String, ChannelBuilder> map = new HashMap<>();
    ServiceLoader<InKeChannelFactory> loader = ServiceLoader.load(InKeChannelFactory.class);
    for (InKeChannelFactory factory : loader) {
      if (factory == null) {
        continue;
      }
      IKLog.i("InKeChannelFactoryLoader", String.format("load %s channel factory", factory.getType
          ()), new Object[0]);
      // Keyed by getType; if two factories report the same type, the one iterated later replaces
      // the earlier.
      map.put(factory.getType(), new ChannelBuilder(factory));
    }
    return map;
  }
}

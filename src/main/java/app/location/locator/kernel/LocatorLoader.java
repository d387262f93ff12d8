/*
 * Discovers location kernels through Java's ServiceLoader, skipping any kernel named "system" and
 * keeping at most one instance per concrete class in a static cache.
 */
package app.location.locator.kernel;

import com.quavatro.ingkee.location.kernel.LocatorProvider;

import app.location.locator.Locator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ServiceLoader;

public class LocatorLoader {
    /**
     * Keyed by the locator's Class and never cleared, so repeat loads keep the first instance of
     * each class.
     */
    public static final HashMap<Object, Locator> locatorCache = new HashMap<>(1);

    public static ArrayList<Locator> loadLocators() {
        Iterator<LocatorProvider> iterator = ServiceLoader.load(LocatorProvider.class).iterator();
        while (iterator.hasNext()) {
            LocatorProvider next = iterator.next();
            if (next != null) {
                Locator locator = next.getLocator();
                if (!"system".equals(locator.getName())) {
                    Class<?> cls = locator.getClass();
                    if (locatorCache.get(cls) == null) {
                        locatorCache.put(cls, locator);
                    }
                }
            }
        }
        // Returns a new list in HashMap iteration order, not provider order.
        return new ArrayList<>(locatorCache.values());
    }
}

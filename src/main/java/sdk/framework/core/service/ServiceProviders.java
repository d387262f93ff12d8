package sdk.framework.core.service;

import androidx.core.util.Supplier;

/** How a service registered with IKFramework is made when it is looked up. */
public final class ServiceProviders {
    private ServiceProviders() {
    }

    /** Asks the supplier on every lookup. */
    public static <T> Supplier<T> of(Supplier<T> supplier) {
        return supplier;
    }

    /** Asks the supplier on the first lookup only and hands out that instance from then on. */
    public static <T> Supplier<T> lazy(Supplier<T> supplier) {
        return new Supplier<T>() {
            private volatile T instance;

            @Override
            public T get() {
                if (instance == null) {
                    synchronized (this) {
                        if (instance == null) {
                            instance = supplier.get();
                        }
                    }
                }
                return instance;
            }
        };
    }
}

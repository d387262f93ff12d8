/*
 * Selects how failures of a cached optimized IP are handled and installs the matching machinery.
 * setStrategy validates the value, ignores a repeat, unregisters the listener of the old strategy
 * and applies the new one. For STRATEGY_CONNECTION_LISTENER it registers a factory whose per-call
 * listener remembers the IP the call connected or tried to connect to; when the call then fails
 * with a timeout or connect error and that IP is the host's cached choice, it drops the IP from
 * the cache and stops new streams on pooled connections to it.
 */
package dns.core;

import android.util.Log;

import app.network.metrics.NetworkMetricsEventListener;

import g.y.c.k.a.listener.EventListener;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.util.Deque;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.internal.connection.RealConnection;

/**
 * 这里持有多个策略
 */
public class DnsStrategyHelper {

    public static final int STRATEGY_CONNECTION_LISTENER = 2;
    public static final int STRATEGY_CONNECTION_POOL_MANIPULATION = 1;

    public static final DnsStrategyHelper INSTANCE = new DnsStrategyHelper();
    /**
     * Starts at 0, which is not a valid strategy, so the first setStrategy with a valid value
     * always applies it.
     */
    public volatile int strategy;
    public EventListener.ListenerFactory connectionListener;

    public DnsStrategyHelper() {
    }

    public static DnsStrategyHelper getInstance() {
        return INSTANCE;
    }

    public void setStrategy(int newStrategy) {
        if (!isValidStrategy(newStrategy)) {
            Log.e("DnsStrategyHelper", "no such strategy, your strategy: " + newStrategy);
            return;
        }
        if (strategy == newStrategy) {
            return;
        }

        // The old listener is removed before the field changes so removeListener still sees which
        // strategy was active.
        removeListener(strategy);
        strategy = newStrategy;
        applyStrategy(strategy);
    }

    public final void applyStrategy(int strategy) {
        // Only this strategy installs anything here; choosing
        // STRATEGY_CONNECTION_POOL_MANIPULATION just unregisters the listener.
        if (strategy == STRATEGY_CONNECTION_LISTENER) {
            NetworkMetricsEventListener.registerListenerFactory(connectionListener = new EventListener.ListenerFactory() {
                @Override
                public EventListener create(Call call) {
                    return new EventListener() {
                        // One listener is created per call, so this IP belongs to that call alone;
                        // a later failed attempt overwrites an earlier one.
                        public String connectedIp;

                        @Override
                        public void onConnectionAcquired(Call call, Connection connection) {
                            // Checked on each event because listeners already created for
                            // in-flight calls keep running after disabling or a strategy change.
                            if (!DnsConfigHelper.getInstance().isEnabled()
                                    || getStrategy(DnsStrategyHelper.this) != STRATEGY_CONNECTION_LISTENER) {
                                return;
                            }
                            connectedIp = routeIp(connection);
                        }

                        @Override
                        public void onConnectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
                            if (!DnsConfigHelper.getInstance().isEnabled()
                                    || getStrategy(DnsStrategyHelper.this) != STRATEGY_CONNECTION_LISTENER) {
                                return;
                            }
                            connectedIp = addressIp(inetSocketAddress);
                        }

                        @Override
                        public void onCallFailed(Call call, IOException ioe) {
                            if (!DnsConfigHelper.getInstance().isEnabled()
                                    || getStrategy(DnsStrategyHelper.this) != STRATEGY_CONNECTION_LISTENER) {
                                return;
                            }
                            // Only timeouts and connect errors count as the IP failing; other IO
                            // errors leave the cache alone, and a null connectedIp never matches
                            // isOptimized.
                            if (ioe instanceof SocketTimeoutException || ioe instanceof ConnectException) {
                                String host = hostOf(call);
                                if (DnsCache.getInstance().isOptimized(host, connectedIp)) {
                                    DnsCache.getInstance().removeIp(host, connectedIp);
                                    closeConnectionsTo(connectedIp);
                                }
                            }
                        }

                        public final String hostOf(Call call) {
                            return (call != null && call.request() != null && call.request().url() != null)
                                    ? call.request().url().host()
                                    : null;
                        }

                        public final void closeConnectionsTo(String ip) {
                            OkHttpClient api = DnsConfigHelper.getInstance().getApi();
                            if (api == null) {
                                return;
                            }
                            ConnectionPool pool = api.connectionPool();
                            if (pool == null) {
                                return;
                            }
                            try {
                                // Reaches the pool's private connections deque and each
                                // connection's noNewStreams flag by name; setting the flag keeps
                                // new requests off that connection while the pool walk holds the
                                // pool's monitor.
                                Field field = pool.getClass().getDeclaredField("connections");
                                field.setAccessible(true);
                                Deque<RealConnection> connections = (Deque<RealConnection>) field.get(pool);
                                synchronized (pool) {
                                    for (RealConnection connection : connections) {
                                        if (connection == null) {
                                            continue;
                                        }
                                        String connectedIp = routeIp(connection);
                                        if (connectedIp != null && connectedIp.equals(ip)) {
                                            Field noNewStreams = connection.getClass().getDeclaredField("noNewStreams");
                                            noNewStreams.setAccessible(true);
                                            noNewStreams.set(connection, true);
                                        }
                                    }
                                }
                            } catch (Throwable throwable) {
                                // If any step fails, such as a field name that is not present,
                                // every idle connection in the pool is evicted instead.
                                pool.evictAll();
                                throwable.printStackTrace();
                            }
                        }

                        public final String routeIp(Connection connection) {
                            // Null when the connection has no route or the address is unresolved;
                            // getHostAddress gives the textual IP that the cache compares against.
                            return connection.route() != null ? addressIp(connection.route().socketAddress()) : null;
                        }

                        public final String addressIp(InetSocketAddress address) {
                            return address != null && address.getAddress() != null
                                    ? address.getAddress().getHostAddress()
                                    : null;
                        }
                    };
                }
            });
        }
    }

    public final boolean isValidStrategy(int newStrategy) {
        return newStrategy == STRATEGY_CONNECTION_POOL_MANIPULATION
                || newStrategy == STRATEGY_CONNECTION_LISTENER;
    }

    /**
     * Unregisters the factory and clears the reference, so switching back later registers a fresh
     * one.
     */
    public final void removeListener(int strategy) {
        if (strategy == STRATEGY_CONNECTION_LISTENER) {
            NetworkMetricsEventListener.unregisterListenerFactory(connectionListener);
            connectionListener = null;
        }
    }

    public static int getStrategy(DnsStrategyHelper dnsStrategyHelper) {
        return dnsStrategyHelper.strategy;
    }
}

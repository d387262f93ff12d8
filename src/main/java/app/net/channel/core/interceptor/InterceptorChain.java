/*
 * Two ordered lists of interceptors, applied in insertion order to inbound and outbound values by
 * AbstractChannel. Each step receives the previous step's result, and a null at any point ends the
 * walk and yields null. The add methods return this, so calls can be chained.
 */
package app.net.channel.core.interceptor;

import java.util.ArrayList;
import java.util.List;

public class InterceptorChain<T> {

    public final List<Interceptor<T>> inbound = new ArrayList<>();
    public final List<Interceptor<T>> outbound = new ArrayList<>();

    public InterceptorChain<T> addInbound(Interceptor<T> interceptor) {
        this.inbound.add(interceptor);
        return this;
    }

    public InterceptorChain<T> addOutbound(Interceptor<T> interceptor) {
        this.outbound.add(interceptor);
        return this;
    }

    public T applyInbound(T value) {
        for (Interceptor<T> interceptor : inbound) {
            // The check runs before each step, so a null input returns null at once; with A, B, C
            // where B returns null, C never runs.
            if (value == null) return null;
            // A null entry is skipped instead of ending the chain.
            if (interceptor == null) continue;
            value = interceptor.intercept(value);
        }
        return value;
    }

    public T applyOutbound(T value) {
        for (Interceptor<T> interceptor : outbound) {
            if (value == null) return null;
            if (interceptor == null) continue;
            value = interceptor.intercept(value);
        }
        return value;
    }
}

/*
 * One transformation step for InterceptorChain; returning null drops the value and stops the
 * chain.
 */
package app.net.channel.core.interceptor;

public interface Interceptor<T> {

    public T intercept(T t);
}

/*
 * Consumer of decoded values; ListenerSet calls receive once per dispatched value.
 */
package app.net.channel.core.receiver;

public interface Receiver<T> {

    public void receive(T t);
}

/*
 * A marker event for the start of a connect, carrying no data.
 */
package app.conn.strategy.parallel.event;

public class ConnectStartEvent {
}

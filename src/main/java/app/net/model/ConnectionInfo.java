/*
 * Plain mutable holder of a connection's type code, timeout, size limit and name.
 */
package app.net.model;

public class ConnectionInfo {

    public int type;

    public int timeoutMs;

    public int maxSize;

    public String name;

}

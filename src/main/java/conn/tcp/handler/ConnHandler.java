package conn.tcp.handler;

//marker interface
public interface ConnHandler {
}

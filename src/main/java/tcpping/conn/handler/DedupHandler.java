package tcpping.conn.handler;

//客户端去重服务
public interface DedupHandler {
}

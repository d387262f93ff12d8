package g.y.c.k.a.listener;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.Handshake;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

/**
 * {@link EventListener} 各回调的默认空实现
 */
public final class EventDispatcher {

    /**
     * 请求开始时回调
     * @param call 发送请求实体
     */
    public static void onCallStart(EventListener listener, Call call) {

    }

    /**
     * 当发送网络请求时，上传流量大小的变化
     * @param call 发送请求实体
     * @param byteCount 网络请求数据流量大小
     */
    public static void onRequestBytes(EventListener listener, Call call, long byteCount) {

    }

    /**
     * 对一个域名进行DNS解析之前回调
     * @param call 发送请求实体
     * @param domainName app请求地址的域名
     */
    public static void onDnsStart(EventListener listener, Call call, String domainName) {

    }

    /**
     * 对一个域名进行DNS解析之后回调
     * @param call 发送请求实体
     * @param domainName app请求地址的域名
     * @param addrs 请求地址的ip集合
     */
    public static void onDnsEnd(EventListener listener, Call call, String domainName, List<InetAddress> addrs) {

    }

    /**
     * 开始建立连接时回调
     * @param call 发送请求实体
     * @param inetSocketAddress 连接目标地址的对象
     * @param proxy 网络代理
     */
    public static void onConnectStart(EventListener listener, Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {

    }

    /**
     * 建立连接结束时回调
     * @param call 发送请求实体
     * @param inetSocketAddress 连接目标地址的对象
     * @param proxy 网络代理
     * @param protocol 用户与服务器之间的数据传输协议
     */
    public static void onConnectEnd(EventListener listener, Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {

    }

    /**
     * 获取到可用连接后回调
     * @param call 发送请求实体
     * @param connection 连接
     */
    public static void onConnectionAcquired(EventListener listener, Call call, Connection connection) {

    }

    /**
     * 发送请求header时回调
     * @param call 发送请求实体
     * @param request 请求对象
     */
    public static void onRequestHeaders(EventListener listener, Call call, Request request) {

    }

    /**
     * 收到响应header时回调
     * @param call 发送请求实体
     * @param response 响应对象
     */
    public static void onResponseHeaders(EventListener listener, Call call, Response response) {

    }

    /**
     * 建立安全连接(SSL握手)时回调
     * @param call 发送请求实体
     * @param handshake 握手信息
     */
    public static void onSecureConnect(EventListener listener, Call call, Handshake handshake) {

    }

    /**
     * 开始写入请求Body时回调
     * @param call 发送请求实体
     */
    public static void onRequestBodyStart(EventListener listener, Call call) {

    }

    /**
     * 当发送网络请求时，接收网络数据变化的流量大小
     * @param call 发送请求实体
     * @param byteCount 网络请求数据流量大小
     */
    public static void onResponseBodyBytes(EventListener listener, Call call, long byteCount) {

    }

    /**
     * 请求Body写入结束时回调
     * @param call 发送请求实体
     */
    public static void onRequestBodyEnd(EventListener listener, Call call) {

    }

    /**
     * 开始读取响应Body时回调
     * @param call 发送请求实体
     */
    public static void onResponseBodyStart(EventListener listener, Call call) {

    }

    /**
     * 响应Body读取结束时回调
     * @param call 发送请求实体
     */
    public static void onResponseBodyEnd(EventListener listener, Call call) {

    }

    /**
     * Call执行结束后回调
     * @param call 发送请求实体
     */
    public static void onCallEnd(EventListener listener, Call call) {

    }

    /**
     * 网络请求执行完毕并进行收尾工作时回调
     * @param call 发送请求实体
     */
    public static void onResponseEnd(EventListener listener, Call call) {

    }
}

package g.y.c.k.a.listener;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

import o.e_2;
import o.i_2;
import o.x;
import o.z;

import okhttp3.Handshake;
import okhttp3.Protocol;

/**
 * 网络请求的回调接口
 */
public interface EventListener {

    /**
     * 发送网络请求
     * @param call 网络请求附带信息
     */
    void onCallStart(e_2 call);

    /**
     * 发送网络请求时，流量上传的流量
     * @param call 网络请求附带信息
     * @param byteCount 上传字节数
     */
    void onRequestBytes(e_2 call, long byteCount);

    /**
     * 网络请求失败
     * @param call 网络请求附带信息
     * @param e IOException
     */
    void onCallFailed(e_2 call, IOException e);

    /**
     * 发送网络请求，域名解析前
     * @param call 网络请求附带信息
     * @param domainName 发送网络请求的域名
     */
    void onDnsStart(e_2 call, String domainName);

    /**
     * 发送网络请求，域名解析后
     * @param call 网络请求附带信息
     * @param domainName 网络请求的域名
     * @param inetAddressList ip集合
     */
    void onDnsEnd(e_2 call, String domainName, List<InetAddress> inetAddressList);

    /**
     * 建立连接开始
     * @param call 网络请求附带信息
     * @param inetSocketAddress 目标地址
     * @param proxy 网络代理
     */
    void onConnectStart(e_2 call, InetSocketAddress inetSocketAddress, Proxy proxy);

    /**
     * 建立连接结束
     * @param call 网络请求附带信息
     * @param inetSocketAddress 目标地址
     * @param proxy 网络代理
     * @param protocol 用户与服务器之间的数据传输协议
     */
    void onConnectEnd(e_2 call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol);

    /**
     * 建立连接失败
     * @param call 网络请求附带信息
     * @param inetSocketAddress 目标地址
     * @param proxy 网络代理
     * @param protocol 用户与服务器之间的数据传输协议
     * @param e IOException
     */
    void onConnectFailed(e_2 call,
                         InetSocketAddress inetSocketAddress,
                         Proxy proxy, Protocol protocol,
                         IOException e);

    /**
     * 获取到连接
     * @param call 网络请求附带信息
     * @param connection 连接
     */
    void onConnectionAcquired(e_2 call, i_2 connection);

    /**
     * 请求头
     * @param call 网络请求附带信息
     * @param request 请求
     */
    void onRequestHeaders(e_2 call, x request);

    /**
     * 响应头
     * @param call 网络请求附带信息
     * @param response 响应
     */
    void onResponseHeaders(e_2 call, z response);

    /**
     * 建立https连接
     * @param call 网络请求附带信息
     * @param handshake https连接
     */
    void onSecureConnect(e_2 call, Handshake handshake);

    /**
     * 请求body开始
     * @param call 网络请求附带信息
     */
    void onRequestBodyStart(e_2 call);

    /**
     * 释放连接
     * @param call 网络请求附带信息
     * @param connection 连接
     */
    void onConnectionReleased(e_2 call, i_2 connection);

    /**
     * 下载
     * @param call 网络请求附带信息
     * @param byteCount 下载字节数
     */
    void onResponseBodyBytes(e_2 call, long byteCount);

    /**
     * 请求body结束
     * @param call 网络请求附带信息
     */
    void onRequestBodyEnd(e_2 call);

    /**
     * 响应body开始
     * @param call 网络请求附带信息
     */
    void onResponseBodyStart(e_2 call);

    /**
     * 下载结束
     * @param call 网络请求附带信息
     */
    void onResponseBodyEnd(e_2 call);

    /**
     * 请求结束
     * @param call 网络请求附带信息
     */
    void onCallEnd(e_2 call);

    /**
     * 响应结束
     * @param call 网络请求附带信息
     */
    void onResponseEnd(e_2 call);

    /**
     * Supplies the EventListener for one call. Because the call is passed in, an implementation
     * can return a fresh listener per request, or choose one based on the request, rather than
     * sharing one instance for every call.
     */
    interface ListenerFactory {
        /**
         * The returned listener receives the callbacks declared above. Each callback also passes
         * the call, so a listener that is shared across several calls has to tell them apart by
         * that argument. A listener created for a single call can keep per-request state such as
         * start times or byte counts in its own fields.
         */
        EventListener create(e_2 call);
    }
}

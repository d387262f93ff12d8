package g.y.c.k.a.listener;

import java.io.IOException;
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
 * 网络请求的回调接口
 */
public interface EventListener {

    /**
     * 发送网络请求
     * @param call 网络请求附带信息
     */
    default void onCallStart(Call call) {
        EventDispatcher.onCallStart(this, call);
    }

    /**
     * 发送网络请求时，流量上传的流量
     * @param call 网络请求附带信息
     * @param byteCount 上传字节数
     */
    default void onRequestBytes(Call call, long byteCount) {
        EventDispatcher.onRequestBytes(this, call, byteCount);
    }

    /**
     * 网络请求失败
     * @param call 网络请求附带信息
     * @param e IOException
     */
    default void onCallFailed(Call call, IOException e) {
    }

    /**
     * 发送网络请求，域名解析前
     * @param call 网络请求附带信息
     * @param domainName 发送网络请求的域名
     */
    default void onDnsStart(Call call, String domainName) {
        EventDispatcher.onDnsStart(this, call, domainName);
    }

    /**
     * 发送网络请求，域名解析后
     * @param call 网络请求附带信息
     * @param domainName 网络请求的域名
     * @param inetAddressList ip集合
     */
    default void onDnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        EventDispatcher.onDnsEnd(this, call, domainName, inetAddressList);
    }

    /**
     * 建立连接开始
     * @param call 网络请求附带信息
     * @param inetSocketAddress 目标地址
     * @param proxy 网络代理
     */
    default void onConnectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        EventDispatcher.onConnectStart(this, call, inetSocketAddress, proxy);
    }

    /**
     * 建立连接结束
     * @param call 网络请求附带信息
     * @param inetSocketAddress 目标地址
     * @param proxy 网络代理
     * @param protocol 用户与服务器之间的数据传输协议
     */
    default void onConnectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        EventDispatcher.onConnectEnd(this, call, inetSocketAddress, proxy, protocol);
    }

    /**
     * 建立连接失败
     * @param call 网络请求附带信息
     * @param inetSocketAddress 目标地址
     * @param proxy 网络代理
     * @param protocol 用户与服务器之间的数据传输协议
     * @param e IOException
     */
    default void onConnectFailed(Call call,
                         InetSocketAddress inetSocketAddress,
                         Proxy proxy, Protocol protocol,
                         IOException e) {
    }

    /**
     * 获取到连接
     * @param call 网络请求附带信息
     * @param connection 连接
     */
    default void onConnectionAcquired(Call call, Connection connection) {
        EventDispatcher.onConnectionAcquired(this, call, connection);
    }

    /**
     * 请求头
     * @param call 网络请求附带信息
     * @param request 请求
     */
    default void onRequestHeaders(Call call, Request request) {
        EventDispatcher.onRequestHeaders(this, call, request);
    }

    /**
     * 响应头
     * @param call 网络请求附带信息
     * @param response 响应
     */
    default void onResponseHeaders(Call call, Response response) {
        EventDispatcher.onResponseHeaders(this, call, response);
    }

    /**
     * 建立https连接
     * @param call 网络请求附带信息
     * @param handshake https连接
     */
    default void onSecureConnect(Call call, Handshake handshake) {
        EventDispatcher.onSecureConnect(this, call, handshake);
    }

    /**
     * 请求body开始
     * @param call 网络请求附带信息
     */
    default void onRequestBodyStart(Call call) {
        EventDispatcher.onRequestBodyStart(this, call);
    }

    /**
     * 释放连接
     * @param call 网络请求附带信息
     * @param connection 连接
     */
    default void onConnectionReleased(Call call, Connection connection) {
    }

    /**
     * 下载
     * @param call 网络请求附带信息
     * @param byteCount 下载字节数
     */
    default void onResponseBodyBytes(Call call, long byteCount) {
        EventDispatcher.onResponseBodyBytes(this, call, byteCount);
    }

    /**
     * 请求body结束
     * @param call 网络请求附带信息
     */
    default void onRequestBodyEnd(Call call) {
        EventDispatcher.onRequestBodyEnd(this, call);
    }

    /**
     * 响应body开始
     * @param call 网络请求附带信息
     */
    default void onResponseBodyStart(Call call) {
        EventDispatcher.onResponseBodyStart(this, call);
    }

    /**
     * 下载结束
     * @param call 网络请求附带信息
     */
    default void onResponseBodyEnd(Call call) {
        EventDispatcher.onResponseBodyEnd(this, call);
    }

    /**
     * 请求结束
     * @param call 网络请求附带信息
     */
    default void onCallEnd(Call call) {
        EventDispatcher.onCallEnd(this, call);
    }

    /**
     * 响应结束
     * @param call 网络请求附带信息
     */
    default void onResponseEnd(Call call) {
        EventDispatcher.onResponseEnd(this, call);
    }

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
        EventListener create(Call call);
    }
}

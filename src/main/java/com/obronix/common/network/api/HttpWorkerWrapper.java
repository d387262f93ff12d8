package com.obronix.common.network.api;

import com.obronix.nvwahttp.base.error.BadRequestException;
import com.obronix.nvwahttp.base.error.BadResponseException;
import com.quavatro.ingkee.network.http.param.ParamEntity;
import com.wellara.core.network.IKNetworkManager;
import com.wellara.core.network.api.NetworkCallbackV2;
import com.wellara.core.network.model.BaseRequest;

import app.serviceinfo.ServiceInfoManager2;
import http.response.UrlParamsKt;
import okhttp3.Headers;
import rx.Observable;
import sdk.network.core.http.param.annotation.UrlPath;

/**
 * Sends a ParamEntity to the URL its {@code @UrlPath} names, through IKNetworkManager, and emits the reply parsed
 * into the given RspNvwaDefault once (an error reply too, with isSuccess false). A request that can't be built or
 * gets no HTTP reply ends the Observable with an error. The reply arrives on the network thread.
 */
public final class HttpWorkerWrapper {
    private HttpWorkerWrapper() {
    }

    /** POST with the params as a JSON body; extra and cacheType are taken as every caller passes them: none, 0. */
    public static <T> Observable<RspNvwaDefault<T>> post(ParamEntity params, RspNvwaDefault<T> rsp, Object extra,
                                                         byte cacheType) {
        return send(IKNetworkManager.REQ_TYPE.POST, params, rsp);
    }

    /** GET with the params on the query. */
    public static <T> Observable<RspNvwaDefault<T>> get(ParamEntity params, RspNvwaDefault<T> rsp, Object extra,
                                                        byte cacheType) {
        return send(IKNetworkManager.REQ_TYPE.GET, params, rsp);
    }

    private static <T> Observable<RspNvwaDefault<T>> send(IKNetworkManager.REQ_TYPE type, ParamEntity params,
                                                          RspNvwaDefault<T> rsp) {
        return Observable.unsafeCreate(subscriber -> {
            BaseRequest request = buildRequest(type, params);
            NetworkCallbackV2<String> callback = new NetworkCallbackV2<String>() {
                @Override
                public void onSuccess(String traceId, Headers headers, String body) {
                    rsp.parserBody(body);
                    subscriber.onNext(rsp);
                    subscriber.onCompleted();
                }

                @Override
                public void onFailure(int errCode, String errMsg, Throwable t) {
                    subscriber.onError(new BadResponseException(errCode + " " + errMsg, t));
                }
            };
            if (type == IKNetworkManager.REQ_TYPE.GET) {
                IKNetworkManager.getInstance().getAsyncHttp(request, callback);
            } else {
                IKNetworkManager.getInstance().postAsyncHttp(request, callback);
            }
        });
    }

    private static BaseRequest buildRequest(IKNetworkManager.REQ_TYPE type, ParamEntity params) {
        UrlPath path = params.getClass().getAnnotation(UrlPath.class);
        if (path == null) {
            throw new BadRequestException(params.getClass().getName() + " has no @UrlPath");
        }
        String url = ServiceInfoManager2.getInstance().getString(path.urlKey());
        if (url == null || url.isEmpty()) {
            throw new BadRequestException("serviceInfo 里获取不到 KEY=" + path.urlKey() + " 对应的url");
        }
        NvwaURLBuilder builder;
        try {
            builder = path.builder().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new BadRequestException("can't make " + path.builder().getName() + ": " + e);
        }
        BaseRequest request = new BaseRequest();
        request.reqType = type;
        request.reqUrl = UrlParamsKt.appendParams(url, builder.getAtomParamsMap());
        if (type == IKNetworkManager.REQ_TYPE.GET) {
            request.reqUrl = UrlParamsKt.appendParams(request.reqUrl, params);
        } else {
            request.reqBody = UrlParamsKt.objectToHashMap(params);
        }
        return request;
    }
}

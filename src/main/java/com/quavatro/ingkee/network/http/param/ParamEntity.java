package com.quavatro.ingkee.network.http.param;

/**
 * Base of a request's params class for HttpWorkerWrapper: its public fields are the request's parameters, and its
 * {@code @UrlPath} names where the request goes.
 */
public class ParamEntity {
}

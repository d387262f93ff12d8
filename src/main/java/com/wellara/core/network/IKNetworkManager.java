package com.wellara.core.network;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/** The SDK's HTTP client and its request entry points. */
public class IKNetworkManager {
    private static final IKNetworkManager INSTANCE = new IKNetworkManager();

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .build();

    public static IKNetworkManager getInstance() {
        return INSTANCE;
    }

    public OkHttpClient getClient() {
        return client;
    }
}

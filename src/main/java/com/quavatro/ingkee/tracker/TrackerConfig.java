package com.quavatro.ingkee.tracker;

import java.util.HashMap;

import okhttp3.OkHttpClient;

/**
 * What the tracker needs from the app: where to upload, how often to retry (seconds), the atom fields sent with every
 * upload, extra query fields (may be null) and the client to upload with (null for the SDK's shared one).
 */
public interface TrackerConfig {
    String getUploadUrl();

    int getRetryInterval();

    String getCC();

    String getCv();

    String getDevi();

    String getLc();

    String getLogId();

    String getNdid();

    String getOaid();

    String getSmid();

    String getSourceInfo();

    String getUid();

    boolean isDebuggable();

    HashMap<String, String> getExtras();

    OkHttpClient getOkHttpClient();
}

package com.wellara.core.network.http;

import com.wellara.core.network.model.BaseRequest;

/** Uploads the file at filePath as the body, typed contentType. */
public class UploadRequest extends BaseRequest {
    public transient String filePath;
    public transient String contentType;
}

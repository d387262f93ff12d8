/*
 * Uploads one image file. The File is wrapped in RqParams, a FileParams subclass tagged with the
 * IMAGE_UPLOAD_IM urlKey, and sent through RxNetwork.requestWithProgress with null as its third
 * argument. The reply parses into ImageUploadRspEntity.
 */
package com.obronix.common.newimcomponent.net;

import com.obronix.common.newimcomponent.net.model.ImageUploadRspEntity;
import com.obronix.nvwahttp.base.request.Request;

import app.network.request.FileParams;
import app.network.rx.RxNetwork;
import app.download.response.DownloadResponse;

import java.io.File;

import rx.Observable;

public class ImageUploadHelper {

    public static Observable<DownloadResponse<ImageUploadRspEntity>> uploadImage(File file) {
        return RxNetwork.requestWithProgress(new RqParams(file),
                ImageUploadRspEntity.class, null);
    }
    @Request(urlKey = "IMAGE_UPLOAD_IM")
    public static class RqParams extends FileParams {
        public RqParams(File file) {
            super(file);
        }
    }
}

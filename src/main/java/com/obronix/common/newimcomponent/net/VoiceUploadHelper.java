/*
 * Uploads one voice file. The File is wrapped in RqParams, a FileParams subclass tagged with the
 * IMAGE_UPLOAD_IM urlKey, and sent through RxNetwork.requestWithProgress with a null third
 * argument. The reply parses into VoiceUploadRspEntity.
 */
package com.obronix.common.newimcomponent.net;

import com.obronix.common.newimcomponent.net.model.VoiceUploadRspEntity;
import com.obronix.nvwahttp.base.request.Request;

import app.network.request.FileParams;
import app.network.rx.RxNetwork;
import app.download.response.DownloadResponse;

import java.io.File;

import rx.Observable;

public class VoiceUploadHelper {

    public static Observable<DownloadResponse<VoiceUploadRspEntity>> uploadVoice(File file) {
        return RxNetwork.requestWithProgress(new RqParams(file),
                VoiceUploadRspEntity.class, null);
    }
    @Request(urlKey = "IMAGE_UPLOAD_IM")
    public static class RqParams extends FileParams {
        public RqParams(File file) {
            super(file);
        }
    }
}

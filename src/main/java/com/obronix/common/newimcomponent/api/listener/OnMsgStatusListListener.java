/*
 * Callback for a message-status list request: success gives the DownloadResponse wrapping
 * RspMsgStatusListEntity, failure gives a code and a message.
 */
package com.obronix.common.newimcomponent.api.listener;

import com.obronix.common.newimcomponent.domain.entity.RspMsgStatusListEntity;

import app.download.response.DownloadResponse;

public interface OnMsgStatusListListener {

    void onSuccess(DownloadResponse<RspMsgStatusListEntity> response);

    void onFailed(int code, String message);

}

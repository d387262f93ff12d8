package com.obronix.common.newimcomponent.api.model.request;

/**
 * 删除消息 请求参数；messageId 0 deletes a local-only message by its sequenceId.
 */
public class NWDeleteMessageRequest {
    public long targetId;
    public long messageId;
    public long sequenceId;
    public int conversationType;
    public Object extra;
}

package com.obronix.common.newimcomponent.api.model.request;

/**
 * 本地插入消息 请求参数。A targetId or conversationType of 0 means the open conversation.
 */
public class NWInsertMessageRequest<C> {
    public C content;
    public int customContentType;
    public int conversationType;
    public long targetId;
}

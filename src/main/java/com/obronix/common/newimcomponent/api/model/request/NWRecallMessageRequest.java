/*
 * Names the message to recall by its id, and the conversation that holds it by target id and type,
 * plus extra data.
 */
package com.obronix.common.newimcomponent.api.model.request;

/**
 * 撤回消息 请求参数
 */
public class NWRecallMessageRequest {
    public long targetId;
    public long messageId;
    public int conversationType;
    public Object extra;
}

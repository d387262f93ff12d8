/*
 * Holds the target, conversation type and draft text of a save-draft request.
 */
package com.obronix.common.newimcomponent.api.model.request;

/**
 * 保存会话草稿 请求参数
 */
public class NWSaveDraftRequest {
    public long targetId;
    public int conversationType;
    public String content;
}

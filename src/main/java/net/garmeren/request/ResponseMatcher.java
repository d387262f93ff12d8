package net.garmeren.request;

import packet.InKeConnPacket;

/**
 * 响应包匹配接口
 * 用于判断 request 和 response 是否属于同一次请求
 * 可根据序列号、命令字、业务字段等自定义匹配规则
 */
public interface ResponseMatcher {
    /**
     * @param request  请求包
     * @param response 收到的响应包
     * @return 是否匹配成功（用于处理响应）
     */
    boolean matches(InKeConnPacket request, InKeConnPacket response);
}

/*
 * Default matcher pairing a response with its request when both seq fields are non-null and hold
 * equal values.
 */
package net.garmeren.request;

import packet.InKeConnPacket;

/**
 * 默认序列号匹配器
 */
public class SequenceMatcher implements ResponseMatcher {
    public static final SequenceMatcher INSTANCE = new SequenceMatcher();

    @Override
    public boolean matches(InKeConnPacket request, InKeConnPacket response) {
        return request.seq != null && response.seq != null && request.seq.getValue() == response.seq.getValue();
    }
}

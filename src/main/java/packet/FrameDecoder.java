/*
 * Contract for reporting the byte length of the next complete frame in a buffer.
 */
package packet;

import java.nio.ByteBuffer;

public interface FrameDecoder {
    int getFrameLength(ByteBuffer buffer);
}

// Stand-in for the Flutter engine's DartExecutor: the engine's messenger. It routes each channel's messages between
// the platform-side handlers that plugins set and the Dart side, which the host program plays.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DartExecutor implements BinaryMessenger {
    /** What the Dart side of the engine receives. */
    public interface DartSide {
        void onMessage(String channel, Object message);
    }

    private final Map<String, BinaryMessageHandler> handlers = new ConcurrentHashMap<>();
    private volatile DartSide dartSide;

    public void setDartSide(DartSide dartSide) {
        this.dartSide = dartSide;
    }

    @Override
    public void send(String channel, Object message) {
        DartSide side = dartSide;
        if (side != null) {
            side.onMessage(channel, message);
        }
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /** A message from Dart: a channel with no handler answers null, as a missing plugin does. */
    public void sendFromDart(String channel, Object message, BinaryReply reply) {
        BinaryMessageHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.reply(null);
        } else {
            handler.onMessage(message, reply);
        }
    }
}

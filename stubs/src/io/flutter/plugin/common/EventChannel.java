// Stand-in for the Flutter engine's EventChannel. Dart's "listen" and "cancel" arrive as method calls; events travel
// as ["success", event].
package io.flutter.plugin.common;

import java.util.Arrays;

/**
 * Unlike Flutter's, the sink here has no error or endOfStream, and a "cancel" with no active
 * stream answers success rather than an error.
 */
public final class EventChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public EventChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setStreamHandler(StreamHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : new BinaryMessenger.BinaryMessageHandler() {
            private Sink activeSink;

            @Override
            public void onMessage(Object message, BinaryMessenger.BinaryReply reply) {
                MethodCall call = (MethodCall) message;
                try {
                    if (activeSink != null) {
                        activeSink.ended = true;
                        activeSink = null;
                        handler.onCancel(call.arguments);
                    }
                    if ("listen".equals(call.method)) {
                        activeSink = new Sink();
                        handler.onListen(call.arguments, activeSink);
                    } else if (!"cancel".equals(call.method)) {
                        reply.reply(null);
                        return;
                    }
                    reply.reply(Arrays.asList("success", null));
                } catch (RuntimeException e) {
                    reply.reply(Arrays.asList("error", "error", e.getMessage(), null));
                }
            }
        });
    }

    private final class Sink implements EventSink {
        volatile boolean ended;

        @Override
        public void success(Object event) {
            if (!ended) {
                messenger.send(name, Arrays.asList("success", StandardMessageCodec.check(event)));
            }
        }
    }

    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    public interface EventSink {
        void success(Object event);
    }
}

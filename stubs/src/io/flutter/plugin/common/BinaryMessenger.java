// Stand-in for the Flutter engine's BinaryMessenger (the Flutter embedding is a host program that no registry
// serves here). Messages travel as checked Java values, not as encoded bytes.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Sends a message from the platform side to the Dart side of the channel. */
    void send(String channel, Object message);

    /** Sets the platform-side handler of a channel; null removes it. */
    void setMessageHandler(String channel, BinaryMessageHandler handler);

    interface BinaryMessageHandler {
        void onMessage(Object message, BinaryReply reply);
    }

    interface BinaryReply {
        void reply(Object reply);
    }
}

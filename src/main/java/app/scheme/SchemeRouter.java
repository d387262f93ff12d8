/*
 * Holds at most one incoming intent URI and sends it to Dart as a map with a "url" string once an
 * event sink is set. A single process-wide instance is shared through a static holder. This lets
 * activity code and the plugin's stream handler reach the same pending URI and sink, and whichever
 * of the two arrives second triggers delivery.
 */
package app.scheme;

import android.content.Intent;
import android.net.Uri;

import io.flutter.plugin.common.EventChannel;

import java.util.HashMap;
import java.util.Map;

public class SchemeRouter {

    public Uri pendingUri;

    public io.flutter.plugin.common.EventChannel.EventSink eventSink;

    public void setEventSink(io.flutter.plugin.common.EventChannel.EventSink eventSink) {
        this.eventSink = eventSink;
    }

    public static class InstanceHolder {
        public static final SchemeRouter INSTANCE = new SchemeRouter();

        public static SchemeRouter getInstance(){
            return INSTANCE;
        }
    }


    public static SchemeRouter getInstance(){
        return InstanceHolder.getInstance();
    }

    public void handleIntent(final Intent intent) {
        if (intent == null) return;
        final Uri uri = intent.getData();
        // A later intent replaces an undelivered URI, and an intent with no data sets it to null.
        pendingUri = uri;
        this.sendPendingUri();
    }

    public void flushPendingUri() {
        this.sendPendingUri();
    }

    public final void sendPendingUri() {
        if (this.eventSink != null && this.pendingUri != null) {
            final Map<String, Object> event = new HashMap<>();
            event.put("url", this.pendingUri.toString());
            this.eventSink.success(event);
            // The URI is cleared only after it has been sent, so a URI that arrives with no
            // listener waits for the next flush.
            this.clearPendingUri();
        }
    }

    public final void clearPendingUri() {
        this.pendingUri = null;
    }
}

/*
 * Checks the scheme router plugin through the host's method and event channels. openApp and
 * canOpenApp take a JSON string with a url field and answer whether an activity resolves it. Deep
 * links delivered as intents become events on a stream channel. Each test starts a new host, and
 * Robolectric's shadow application records any activity started.
 */
package app.scheme;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import example.Host;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SchemeRouterPluginTest {
    private static final String EVENTS = "wt_router_scheme_notification";

    /**
     * Builds the JSON argument by plain concatenation, so a uri containing quotes or backslashes
     * would produce invalid JSON.
     */
    private static String url(String uri) {
        return "{\"url\": \"" + uri + "\"}";
    }

    @Test
    public void openAppStartsTheActivityThatResolvesTheUri() {
        Host host = Host.start();
        assertEquals(true, host.callAndWait("wtrouter", "openApp", url("intent://profile/42#Intent;scheme=nvwa;end"), 1000).value);
        Intent started = shadowOf(host.app()).getNextStartedActivity();
        assertEquals("nvwa://profile/42", started.getDataString());
        assertEquals(true, host.callAndWait("wtrouter", "canOpenApp", url("intent://home#Intent;scheme=nvwa;end"), 1000).value);
    }

    @Test
    public void unresolvedUriOrBadArgumentsAnswerFalse() {
        Host host = Host.start();
        assertEquals(false, host.callAndWait("wtrouter", "canOpenApp", url("intent://home#Intent;scheme=other;end"), 1000).value);
        assertEquals(false, host.callAndWait("wtrouter", "openApp", url("intent://home#Intent;scheme=other;end"), 1000).value);
        // Non-JSON text, and a Map instead of a JSON string, are both answered with false. The
        // final check confirms that none of these calls started an activity.
        assertEquals(false, host.callAndWait("wtrouter", "openApp", "not json", 1000).value);
        assertEquals(false, host.callAndWait("wtrouter", "canOpenApp", Map.of("url", "nvwa://home"), 1000).value);
        assertEquals(null, shadowOf(host.app()).getNextStartedActivity());
    }

    @Test
    public void deepLinkBeforeListenIsFlushedOnListenAndOnlyOnce() throws Exception {
        Host host = Host.start();
        host.deliver(new Intent(Intent.ACTION_VIEW, Uri.parse("nvwa://chat/7")));
        assertEquals(0, host.events().size());
        // A link delivered before listen is held until the first listen. Cancelling and listening
        // again must not replay it, so exactly one event exists afterwards.
        host.callAndWait(EVENTS, "listen", null, 1000);
        host.callAndWait(EVENTS, "cancel", null, 1000);
        host.callAndWait(EVENTS, "listen", null, 1000);
        assertEquals(1, host.events().size());
        assertEquals(Map.of("url", "nvwa://chat/7"), host.events().get(0).value);
        // Once a listener is attached, a new link is sent straight away and becomes the second
        // event.
        host.deliver(new Intent(Intent.ACTION_VIEW, Uri.parse("nvwa://chat/8")));
        assertEquals(Map.of("url", "nvwa://chat/8"), host.events().get(1).value);
    }
}

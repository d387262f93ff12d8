/*
 * Checks the environment plugin over the inke_env channel. It covers reads of the current
 * environment and its config, and a switch that emits an intending event and then a finished event
 * to Dart. It also checks that a later manager keeps the chosen environment, that unknown or
 * missing names are refused, and that a detached plugin does not break later switches.
 */
package env;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.environment.impl.EnvironmentManager;

import com.quavatro.ingkee.atom.AtomManager;
import com.quavatro.ingkee.ikenv.environment.IKEnvironment;

import example.Host;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EnvPluginTest {
    private Host host;

    @Before
    public void startFresh() {
        // The manager is process-wide; each test starts from an uninitialised one, as a new process would.
        EnvironmentManager.getInstance().envConfig = null;
        // Listeners left from an earlier test's host would otherwise still receive this test's
        // switch events.
        EnvironmentManager.getInstance().listeners.clear();
        host = Host.start();
    }

    @Test
    public void switchEnvTellsDartBeforeAndAfterAndIsAnsweredNext() {
        assertEquals("Production", host.callAndWait("inke_env", "getCurrentEnv", null, 1000).value);
        assertEquals(Map.of("h5_host", "https://h5.production.test"), host.callAndWait("inke_env", "getCurrentEnvConfig", null, 1000).value);
        assertEquals(true, host.callAndWait("inke_env", "switchEnv", Map.of("env", "QA"), 1000).value);
        // Events arrive in order: index 0 carries both the current and the upcoming name, index 1
        // only the new current one.
        assertEquals("invokeOnIntendingCallbacks", host.events().get(0).name);
        assertEquals(Map.of("currentEnv", "Production", "upcomingEnv", "QA"), host.events().get(0).value);
        assertEquals("invokeOnFinishedCallbacks", host.events().get(1).name);
        assertEquals(Map.of("currentEnv", "QA"), host.events().get(1).value);
        assertEquals("QA", host.callAndWait("inke_env", "getCurrentEnv", null, 1000).value);
        assertEquals(Map.of("h5_host", "https://h5.qa.test"), host.callAndWait("inke_env", "getCurrentEnvConfig", null, 1000).value);
        // The switch is expected to also put the QA token into the atom parameters.
        assertEquals("qa-token", AtomManager.getInstance().getAtomModel().getParamsMap().get("ik_token"));
    }

    @Test
    public void switchedEnvIsKeptByTheNextManager() {
        host.callAndWait("inke_env", "switchEnv", Map.of("env", "Beta"), 1000);
        // A fresh manager reads the switch back from storage: Beta becomes current while the
        // default stays Production.
        EnvironmentManager next = new EnvironmentManager();
        next.init(host.app());
        assertEquals(IKEnvironment.Beta, next.getCurrentEnv());
        assertEquals(IKEnvironment.Production, next.getDefaultEnv());
    }

    @Test
    public void unknownOrMissingEnvIsRefusedAndNothingSwitches() {
        Host.Reply unknown = host.callAndWait("inke_env", "switchEnv", Map.of("env", "Staging"), 1000);
        assertEquals("error", unknown.kind);
        assertTrue(unknown.message.contains("Staging"));
        assertEquals("error", host.callAndWait("inke_env", "switchEnv", Map.of(), 1000).kind);
        // A refused switch emits no events and writes no current_env preference.
        assertEquals(0, host.events().size());
        assertNull(host.app().getSharedPreferences("ikenv_config", 0).getString("current_env", null));
    }

    @Test
    public void aPluginWhoseEngineIsGoneIsToldOfNoLaterSwitch() {
        FlutterEngine engine = new FlutterEngine(host.app());
        FlutterPlugin.FlutterPluginBinding binding = new FlutterPlugin.FlutterPluginBinding(host.app(), engine);
        EnvPlugin gone = new EnvPlugin();
        gone.onAttachedToEngine(binding);
        // One call goes through before detaching, so the plugin has served its own engine; the
        // switch on the host afterwards must still answer true.
        engine.getDartExecutor().sendFromDart("inke_env", new MethodCall("getCurrentEnv", null), reply -> { });
        gone.onDetachedFromEngine(binding);
        assertEquals(true, host.callAndWait("inke_env", "switchEnv", Map.of("env", "QA"), 1000).value);
    }
}

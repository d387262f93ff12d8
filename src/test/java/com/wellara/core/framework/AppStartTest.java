/*
 * Checks that starting the host dispatches four application callbacks to each component in a fixed
 * order, by reading the log lines written under the Nvwa tag. It also checks that the framework
 * and the global context both hold the host's application, and that the framework reports it as
 * the main process.
 */
package com.wellara.core.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.obronix.common.baselibcomponent.util.NvwaGlobalContext;

import example.Host;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartRunsEveryComponentOnceInPriorityOrderBeforeThePlugins() {
        Host host = Host.start();
        List<String> expected = new ArrayList<>();
        // The expected list is callback-major: all five components receive attachBaseContext
        // before any receives beforeAppCreate, giving 20 lines in all. IKApplication$1 is the
        // binary name of the first anonymous class inside IKApplication.
        for (String callback : new String[]{"attachBaseContext", "beforeAppCreate", "afterAppCreate", "onAppForeground"}) {
            for (String component : new String[]{"com.obronix.common.ikbasecomponent.IKBaseComponent",
                    "com.obronix.common.pickle.PickleComponent", "com.obronix.common.baselibcomponent.BaseLibComponent",
                    IKApplication.class.getName() + "$1",
                    "com.obronix.common.verificationlib.RiskVerificationComponent"}) {
                expected.add("[Nvwa component]" + callback + " " + component);
            }
        }
        List<String> dispatched = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Nvwa")) {
            dispatched.add(item.msg);
        }
        // Comparing whole lists means any duplicate, missing or reordered dispatch line fails the
        // test.
        assertEquals(expected, dispatched);
        assertSame(host.app(), IKFramework.getInstance().getAppContext());
        assertSame(host.app(), NvwaGlobalContext.getAppContext());
        assertTrue(IKFramework.getInstance().isMainProcess(host.app()));
    }
}

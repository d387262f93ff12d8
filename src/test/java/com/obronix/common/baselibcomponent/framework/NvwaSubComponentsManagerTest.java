/*
 * Checks that the manager singleton forwards each application-creation callback from SDK
 * components to its sub-component list. The test clears the manager's three dispatch flags and
 * replaces its list. It then drives two SDK components through attach, before and after in turn.
 * The recorded calls must show each callback reaching the sub-components once, in list order, even
 * though both components fire it.
 */
package com.obronix.common.baselibcomponent.framework;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import framework.component.lifecycle.api.AppComponent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NvwaSubComponentsManagerTest {

    @Test
    public void eachCreationCallbackReachesTheSubComponentsOnceInListOrder() {
        List<String> calls = new ArrayList<>();
        NvwaSubComponentsManager manager = NvwaSubComponentsManager.INSTANCE;
        // INSTANCE keeps these flags for the life of the JVM, so they are cleared before dispatch
        // is observed.
        manager.hasDisPatchAttachBaseContext = manager.hasDispatchBeforeAppCreate = manager.hasDispatchAfterAppCreate = false;
        manager.subComponents = new ArrayList<>(List.of(recording("first", calls), recording("second", calls)));
        Application app = RuntimeEnvironment.getApplication();
        NvwaSdkComponent user = new NvwaSdkComponent() {
        };
        NvwaSdkComponent im = new NvwaSdkComponent() {
        };
        // Both components fire all three callbacks; the six-entry expected list means the second
        // component's calls must add nothing.
        for (NvwaSdkComponent component : List.of(user, im)) {
            component.attachBaseContext(app);
            component.beforeAppCreate(app);
            component.afterAppCreate(app);
        }
        assertEquals(List.of("first attach", "second attach", "first before", "second before", "first after", "second after"), calls);
        // The list still holds two entries after dispatch, so dispatching neither adds nor removes
        // sub-components.
        assertEquals(2, manager.subComponents.size());
    }

    private static AppComponent recording(String name, List<String> calls) {
        return new AppComponent() {
            @Override
            public void attachBaseContext(Context context) {
                calls.add(name + " attach");
            }

            @Override
            public void beforeAppCreate(Application application) {
                calls.add(name + " before");
            }

            @Override
            public void afterAppCreate(Application application) {
                calls.add(name + " after");
            }
        };
    }
}

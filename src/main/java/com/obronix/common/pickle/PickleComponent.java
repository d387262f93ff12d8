/*
 * App component that, before the application is created, makes sure a PickleService is registered
 * and stores the Application in AppContextHolder.
 */
package com.obronix.common.pickle;

import android.app.Application;

import com.wellara.core.framework.IKFramework;
import com.obronix.common.pickle.api.PickleService;

import app.cache.AppContextHolder;
import app.cache.pickle.PickleServiceImpl;
import framework.component.lifecycle.api.AppComponent;
import sdk.framework.core.service.ServiceProviders;

public class PickleComponent implements AppComponent {

    @Override
    public void beforeAppCreate(Application application) {
        PickleService pickleService = IKFramework.getInstance().getService(PickleService.class);
        // An existing PickleService registration is kept; only when none exists is a provider
        // built around a PickleServiceImpl lambda registered.
        if (pickleService == null) {
            IKFramework.getInstance().registerService(PickleService.class,
                    ServiceProviders.lazy(() -> new PickleServiceImpl()));
        }

        AppContextHolder.setAppContext(application);
    }

    @Override
    public short getPriority() {
        return 1900;
    }
}

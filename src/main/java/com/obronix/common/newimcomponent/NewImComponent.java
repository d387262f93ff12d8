/*
 * Before the application is created, builds one IM service and one Flutter IM service, registers
 * each with IKFramework under its interface, and then initialises the IM SDK with the application.
 * Both services are registered before the SDK initialises.
 */
package com.obronix.common.newimcomponent;

import android.app.Application;

import com.wellara.core.framework.IKFramework;
import com.obronix.common.baselibcomponent.framework.NvwaSdkComponent;
import com.obronix.common.newimcomponent.api.NvwaImService;
import com.obronix.common.newimcomponent.api.flutter.ImFlutterServiceImpl;
import com.obronix.common.newimcomponent.api.flutter.NvwaImFlutterService;

import app.im.nvwa.NvwaImServiceImpl;
import im.sdk.facade.ImSdkManager;
import sdk.framework.core.service.ServiceProviders;

@Deprecated
public class NewImComponent extends NvwaSdkComponent {
    @Override
    public short getPriority() {
        // Fixed priority of 1600, compared with 1700 in UserComponent.
        return 1600;
    }

    @Override
    public void beforeAppCreate(Application application) {
        super.beforeAppCreate(application);

        NvwaImServiceImpl imService = new NvwaImServiceImpl();

        // The supplier always returns the single instance built above, so repeated calls through
        // this provider yield the same object.
        IKFramework.getInstance().registerService(NvwaImService.class, ServiceProviders.of(() -> unwrapImService(imService)));

        ImFlutterServiceImpl flutterService = new ImFlutterServiceImpl();
        IKFramework.getInstance().registerService(NvwaImFlutterService.class, ServiceProviders.of(() -> unwrapImFlutterService(flutterService)));

        ImSdkManager.get().init(application);
    }

    /**
     * Identity function that returns its argument unchanged; both provider lambdas route their
     * captured instance through it.
     */
    public static NvwaImService unwrapImService(NvwaImService imService) {
        return imService;
    }

    public static NvwaImFlutterService unwrapImFlutterService(NvwaImFlutterService imService) {
        return imService;
    }
}

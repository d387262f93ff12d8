/*
 * Hooks the risk verification library into the app component lifecycle, so other code can look up
 * RiskVerificationService through IKFramework instead of constructing RiskVerificationServiceImpl
 * itself.
 */
package com.obronix.common.verificationlib;

import android.app.Application;
import android.content.Context;

import com.obronix.common.verificationlib.api.RiskVerificationService;
import com.obronix.common.verificationlib.core.RiskVerificationServiceImpl;
import com.wellara.core.framework.IKFramework;

import framework.component.lifecycle.api.AppComponent;
import sdk.framework.core.service.ServiceProviders;

/**
 * Registers the library's RiskVerificationService before the app is created; every other override only calls the
 * AppComponent default.
 */
public class RiskVerificationComponent implements AppComponent {

  @Override
  public short getPriority() {
    // Keeps the interface default priority, unlike the IM and user components, which return fixed
    // values.
    return AppComponent.super.getPriority();
  }

  @Override
  public void afterAppCreate(Application application) {
    AppComponent.super.afterAppCreate(application);
  }

  @Override
  public void onEvent(String name, Object... params) {
    AppComponent.super.onEvent(name, params);
  }

  @Override
  public void beforeAppCreate(Application application) {
    // The default hook runs first, and the service is registered after it.
    AppComponent.super.beforeAppCreate(application);
    // Passes ServiceProviders.lazy a constructor reference, so no implementation instance is built
    // here. The user and IM components instead construct theirs before registering.
    IKFramework.getInstance().registerService(RiskVerificationService.class,
        ServiceProviders.lazy(RiskVerificationServiceImpl::new));
  }

  @Override
  public void onAppForeground() {
    AppComponent.super.onAppForeground();
  }

  @Override
  public void attachBaseContext(Context context) {
    AppComponent.super.attachBaseContext(context);
  }

  @Override
  public void onAppBackground() {
    AppComponent.super.onAppBackground();
  }

  @Override
  public void onAppTerminate() {
    AppComponent.super.onAppTerminate();
  }
}

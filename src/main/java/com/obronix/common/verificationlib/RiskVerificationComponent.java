package com.obronix.common.verificationlib;

import android.app.Application;
import android.content.Context;

import framework.component.lifecycle.api.AppComponent;

/**
 * Every override only calls the AppComponent default, so behaviour matches not overriding at all.
 */
public class RiskVerificationComponent implements AppComponent {

  @Override
  public short getPriority() {
    // Uses the interface default priority, not a fixed number like the other components.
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
    AppComponent.super.beforeAppCreate(application);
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

/*
 * Before app creation, registers one UserServiceImpl instance as UserService and then initialises
 * UserModule with the application. Its event handler recognises afterLogin and afterLogout but
 * does nothing for either.
 */
package com.obronix.common.user;

import android.app.Application;

import com.wellara.core.framework.IKFramework;
import com.obronix.common.baselibcomponent.framework.NvwaSdkComponent;
import com.obronix.common.user.api.UserService;

import sdk.business.common.user.UserModule;
import app.user.service.UserServiceImpl;
import sdk.framework.core.service.ServiceProviders;

@Deprecated
public class UserComponent extends NvwaSdkComponent {

    public static final String TAG = "UserComponent";

    @Override
    public short getPriority() {
        return 1700;
    }

    @Override
    public void beforeAppCreate(Application application) {
        super.beforeAppCreate(application);

        UserServiceImpl userImpl = new UserServiceImpl<>();

        //注册UserService
        IKFramework.getInstance().registerService(UserService.class, ServiceProviders.of(() -> unwrapUserService(userImpl)));
        // Runs after registration, so UserService is already registered when UserModule
        // initialises.
        UserModule.init(application);

    }

    @Override
    public void onEvent(String name, Object... params) {
        // Any other event name matches no case and has no effect. A null name makes the string
        // switch throw NullPointerException.
        switch (name) {
            case "afterLogin": {
            }
            break;
            case "afterLogout": {
            }
            break;
        }
    }

    public static UserService unwrapUserService(UserService userService) {
        return userService;
    }
}

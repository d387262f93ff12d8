package sdk.business.common.user;

import android.app.Application;

import app.context.AppContextStore;

/**
 * The user module's start: keeps the application context its model cache works in.
 */
public class UserModule {

    public static void init(Application application) {
        AppContextStore.setAppContext(application);
    }
}

/*
 * Singleton UserSDK bound to NwFlutterUserModel that forwards raw JSON profile updates and model
 * saves to proxyService, and returns false from shouldInitThird.
 */
package app.user.flutter;

import com.obronix.common.user.api.SaveUserModelListener;
import com.obronix.common.user.api.UpdateUserProfileListener;
import com.obronix.common.user.api.UserSDK;
import com.obronix.common.user.flutter.NwFlutterUserModel;

public final class FlutterUserSDK extends UserSDK<NwFlutterUserModel> {
    public FlutterUserSDK(){}

    public static FlutterUserSDK getInstance() {
        return InstanceHolder.getInstance();
    }

    @Override
    public Class<NwFlutterUserModel> getModelClass() {
        return NwFlutterUserModel.class;
    }

    public void updateUserProfile(String jsonStr, UpdateUserProfileListener listener) {
        // Called first in both forwarding methods, before proxyService is touched.
        assetInit();
        proxyService.updateFlutterUserProfile(jsonStr,listener);
    }

    public void saveUserModel(String originDataStr, SaveUserModelListener listener) {
        assetInit();
        proxyService.saveFlutterUserModel(originDataStr,listener);
    }

    @Override
    public boolean shouldInitThird() {
        return false;
    }

    public static class InstanceHolder {
        /**
         * The instance is created when InstanceHolder is first loaded, and class initialization
         * runs only once, so getInstance always returns this same object.
         */
        public final static FlutterUserSDK instance = new FlutterUserSDK();

        public static FlutterUserSDK getInstance() {
            return instance;
        }
    }
}

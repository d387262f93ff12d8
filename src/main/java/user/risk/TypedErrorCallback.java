/*
 * Code-and-message error callback typed by a user model; parseOldErrorData reports through it.
 */
package user.risk;

import com.obronix.common.user.api.NvwaUserModel;

public interface TypedErrorCallback<T extends NvwaUserModel> {

    void onError(int errorCode, String errorMessage);

}

/*
 * Extends the base observer with two outcomes: onSuccess carrying no data, or onError carrying an
 * error.
 */
package app.context;

import com.obronix.common.baselibcomponent.base.NvwaObserver;
import com.obronix.common.baselibcomponent.http.NvwaError;

public interface UserCallbackObserver extends NvwaObserver {
    void onSuccess();

    void onError(NvwaError error);
}

package app.context;

import com.obronix.common.baselibcomponent.base.NvwaObserver;
import com.obronix.common.baselibcomponent.http.NvwaError;

/**
 * NvwaObserver whose success carries one value of type T; the failure is an NvwaError.
 */
public interface UserDataObserver<T> extends NvwaObserver {
    void onNewData(T data);

    void onError(NvwaError error);
}

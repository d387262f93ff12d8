// Stand-in for Heytap (Oppo) push's result callback (the Heytap SDK, which no public registry serves).
package com.heytap.msp.push.callback;

public interface ICallBackResultService {
    void onRegister(int responseCode, String registerId);

    void onUnRegister(int responseCode);
}

/*
 * Callback for a request's outcome: onSuccess receives the reply JSON and a sequence value, and
 * onFailure receives an error code, a cause and JSON. The interface also holds a constant that is
 * set by calling initialize().
 */
package app.tcp.message;

import org.json.JSONObject;

/**
 * 结果回调接口
 */
public interface ResultCallback {

    /**
     * Creates an empty anonymous implementation, discards it, and returns true. Its only effect is
     * that the anonymous class gets loaded.
     */
    static boolean initialize() {
        new ResultCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject, long seqFlag) {

            }

            @Override
            public void onFailure(int resultCode, Throwable throwable, JSONObject jsonObject, long seqFlag) {

            }
        };
        return true;
    }

    /**
     * Interface fields are implicitly public static final, so initialize() runs once, when
     * ResultCallback itself is initialized.
     */
    boolean initialized = initialize();

    /**
     * 请求成功回调
     */
    void onSuccess(JSONObject jsonObject, long seqFlag);

    /**
     * 请求失败情况回调
     */
    void onFailure(int errorCode, Throwable throwable, JSONObject jsonObject, long seqFlag);
}

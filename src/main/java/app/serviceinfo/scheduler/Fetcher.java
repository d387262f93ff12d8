/*
 * Starts one fetch and reports its outcome through FetchCallback.
 */
package app.serviceinfo.scheduler;

public interface Fetcher {

    void fetch(FetchCallback callback);

    interface FetchCallback {

        void onFailure(String message);

        void onSuccess();
    }
}

package app.sdk.core.user.listener;

/**
 * User status: onStart and onResume bracket a logout, onPause starts a login and onDestroy ends a
 * successful one, onStop tells that the session is no longer valid.
 */
public interface LifecycleListener {
    void onStart();

    void onStop();

    void onPause();

    void onResume();

    void onDestroy();
}

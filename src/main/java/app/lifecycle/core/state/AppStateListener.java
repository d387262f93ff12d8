package app.lifecycle.core.state;

/**
 * Told when the app comes to the foreground (its first Activity starts) and goes to the background (its last stops).
 */
public interface AppStateListener {
    void onForeground();

    void onBackground();
}

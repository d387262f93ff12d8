package app.lifecycle.core.state;

public interface AppStateListener {
    void onForeground();

    void onBackground();
}

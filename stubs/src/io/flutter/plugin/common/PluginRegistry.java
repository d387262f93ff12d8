// Stand-in for the Flutter engine's PluginRegistry: the permission-result listener and the old embedding's Registrar.
package io.flutter.plugin.common;

public interface PluginRegistry {
    interface RequestPermissionsResultListener {
        boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }

    interface Registrar {
        Registrar addRequestPermissionsResultListener(RequestPermissionsResultListener listener);
    }
}

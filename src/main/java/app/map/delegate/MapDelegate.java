/*
 * Map-side contract for handling overlays by string id. It covers adding, configuring, moving,
 * hiding, raising and removing overlays, hit-testing by touch event or LatLng, projecting to
 * screen points, and showing or hiding info windows. It also takes gesture and camera listeners
 * and controls rendering through pause, resume, refresh and destroy. MarkerDelegate reaches it
 * through a weak reference to push marker options and to issue calls by name.
 */
package app.map.delegate;

import android.os.RemoteException;
import android.view.MotionEvent;

import com.amap.api.maps.model.LatLng;
import com.autonavi.base.amap.mapcore.FPoint;

import app.config.MapConfig;
import app.core.CameraListener;
import app.core.GestureListener;
import app.map.overlay.OverlayBase;
import app.map.overlay.OverlayPosition;
import app.map.overlay.OverlayRoot;
import app.map.overlay.ScreenPoint;

public interface MapDelegate {
    OverlayBase findOverlayByEvent(MotionEvent event);

    OverlayBase findOverlayAt(LatLng latLng);

    OverlayBase addOverlay(String id, OverlayBase overlay, OverlayRoot options);

    /**
     * MarkerDelegate sends "getPosition", "isInfoWindowShown" and "setClickable" through this
     * method, with null args for the two queries, and treats a null result as no answer.
     */
    Object callOverlayMethod(String id, String methodName, Object[] args);

    String getOverlayTitle(String id);

    void showInfoWindow(LatLng latLng, OverlayPosition marker);

    void setGestureListener(GestureListener listener);

    void setCameraListener(CameraListener listener);

    void setOverlayPoint(String id, FPoint point);

    void setOverlayOptions(String id, OverlayRoot options);

    void setInteractionEnabled(boolean enabled);

    void removeOverlays(String... ids);

    boolean setOverlayEnabled(String id, boolean enabled) throws RemoteException;

    ScreenPoint toScreenPoint(LatLng latLng);

    void refresh();

    void moveOverlayPoint(String id, FPoint point);

    /**
     * MarkerDelegate.remove catches the RemoteException declared here inside its Throwable
     * handler.
     */
    boolean removeOverlay(String id) throws RemoteException;

    MapConfig getMapConfig();

    void bringOverlayToTop(String id);

    void pauseRendering();

    void hideOverlay(String id);

    void destroy();

    void resumeRendering();

    boolean hasOverlay(String id);

    void hideInfoWindow(String id);
}

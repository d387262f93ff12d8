/*
 * Wraps one map marker in either of two modes and routes each call to whichever backing is
 * present. With an engine MarkerHandle, calls go straight to the handle or to its MarkerState.
 * Without a handle, a MarkerOptions object holds the state: each setter edits it, and updateMap
 * then pushes the whole options object to the MapDelegate under the marker's id. A few queries go
 * to the map by method name instead. Because the map is held weakly, map-side calls do nothing
 * once it is collected, and most methods catch Throwable and fall back to null, false or no
 * action.
 */
package app.map.overlay;

import android.text.TextUtils;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.engine.DoublePoint;
import app.engine.overlay.MarkerHandle;
import app.engine.overlay.MarkerState;
import app.engine.overlay.TransformableOverlay;
import app.map.delegate.MapDelegate;

public final class MarkerDelegate extends MarkerBase {
   /**
    * Scratch point that getPosition reuses for custom markers. Each call overwrites it, so its
    * contents are only meaningful right after that call.
    */
   public DoublePoint tempPoint = new DoublePoint();
   /**
    * When its coordinates exactly match the freshly converted point, getPosition returns this
    * object instead of allocating a new LatLng.
    */
   public LatLng position = null;
   /**
    * Records the last value passed to setDraggable, starting at true. isDraggable returns it when
    * neither the handle state nor the options can answer.
    */
   public boolean visible = true;
   /**
    * When non-null, every method that checks this field forwards to the handle and skips both the
    * options and the map.
    */
   public MarkerHandle marker;
   public MarkerOptions options;
   /**
    * Held weakly so this wrapper never keeps the map alive. It is left null by the handle-only
    * constructor.
    */
   public WeakReference<MapDelegate> mapRef;
   /**
    * When set and the marker is not custom, getPosition asks the map for the position before
    * falling back to the options.
    */
   public boolean useMapPosition = false;

   /**
    * Handle mode. The inherited id stays empty, so getId reads the id from the handle instead.
    */
   public MarkerDelegate(MarkerHandle marker) {
      super("");
      this.marker = marker;
   }

   /**
    * Options mode. The id names this overlay in MapDelegate calls, and every call guarded by
    * TextUtils.isEmpty skips an empty id.
    */
   public MarkerDelegate(MapDelegate map, MarkerOptions options, String id) {
      super(id);
      this.mapRef = new WeakReference<>(map);
      this.options = options;
   }

   /**
    * Returns null when the id is empty, the map is gone or anything throws. That includes a null
    * mapRef, whose failure is swallowed by the catch.
    */
   public final Object callMapMethod(String method, Object[] args) {
      try {
         MapDelegate map = this.mapRef.get();
         if (!TextUtils.isEmpty(id) && map != null) {
            return map.callOverlayMethod(id, method, args);
         }
      } catch (Throwable e) {
         // ignored
      }

      return null;
   }

   public final void bringToFront() {
      try {
         if (this.marker != null) {
            this.marker.bringToFront();
            return;
         }

         MapDelegate map = this.mapRef.get();
         if (!TextUtils.isEmpty(id) && map != null) {
            map.bringOverlayToTop(id);
         }
      } catch (Throwable e) {
         e.printStackTrace();
      }
   }

   /**
    * Handle-backed wrappers compare by isSameAs on their handles. Options-backed wrappers need
    * equal options and equal ids. With neither handle nor options, or when anything throws, the
    * result is false.
    */
   @Override
   public final boolean equals(Object other) {
      if (other != null && other instanceof MarkerDelegate) {
         try {
            if (this.marker != null) {
               return this.marker.isSameAs(((MarkerDelegate)other).marker);
            }

            if (this.options != null) {
               return this.options.equals(((MarkerDelegate)other).options) && id.equals(((MarkerDelegate)other).id);
            }
         } catch (Throwable e) {
            e.printStackTrace();
         }
      }

      return false;
   }

   /**
    * The anchor comes from the handle, else from options.d(), else 0. getAnchorV below follows the
    * same pattern with e().
    */
   public final float getAnchorU() {
      TransformableOverlay handle = this.marker;
      if (handle != null) {
         return handle.getAnchorU();
      } else {
         MarkerOptions opts = this.options;
         return opts != null ? opts.d() : 0.0F;
      }
   }

   public final float getAnchorV() {
      TransformableOverlay handle = this.marker;
      if (handle != null) {
         return handle.getAnchorV();
      } else {
         MarkerOptions opts = this.options;
         return opts != null ? opts.e() : 0.0F;
      }
   }

   /**
    * With no handle and null options, the call throws inside the try and the method returns null.
    */
   public final ArrayList<BitmapDescriptor> getIcons() {
      try {
         if (this.marker != null) {
            return this.marker.getIcons();
         } else {
            return this.options.h();
         }
      } catch (Throwable e) {
         e.printStackTrace();
         return null;
      }
   }

   @Override
   public final String getId() {
      try {
         if (this.marker != null) {
            return this.marker.getId();
         } else {
            return id;
         }
      } catch (Throwable e) {
         e.printStackTrace();
         return null;
      }
   }

   /**
    * Resolution order: the handle's position; for a custom marker, options.t() and options.u()
    * converted through the map's MapConfig; the map's own answer when useMapPosition is set;
    * finally options.r(). The result is null when nothing applies or a step throws, for example
    * when the map has been collected.
    */
   @Override
   public final LatLng getPosition() {
      try {
         if (this.marker != null) {
            return this.marker.getPosition();
         }

         if (this.options != null) {
            if (this.isCustomMarker()) {
               // The converted point is read back from tempPoint, using y as latitude and x as
               // longitude.
               this.mapRef.get().getMapConfig().toLatLng(this.options.t(), this.options.u(), this.tempPoint);
               // The exact double comparison means any difference, however small, produces a new
               // LatLng.
               if (this.position != null && this.position.latitude == this.tempPoint.y && this.position.longitude == this.tempPoint.x) {
                  return this.position;
               }

               return new LatLng(this.tempPoint.y, this.tempPoint.x);
            }

            if (this.useMapPosition) {
               // A non-null reply is cast to LatLng; a null reply falls through to the options.
               Object result = this.callMapMethod("getPosition", null);
               if (result != null) {
                  return (LatLng)result;
               }
            }

            return this.options.r();
         }
      } catch (Throwable e) {
         e.printStackTrace();
      }

      return null;
   }

   @Override
   public final String getSnippet() {
      try {
         if (this.marker != null) {
            return this.marker.getSnippet();
         }

         if (this.options != null) {
            return this.options.v();
         }
      } catch (Throwable e) {
         e.printStackTrace();
      }

      return null;
   }

   @Override
   public final String getTitle() {
      try {
         if (this.marker != null) {
            return this.marker.getTitle();
         }

         if (this.options != null) {
            return this.options.w();
         }
      } catch (Throwable e) {
         e.printStackTrace();
      }

      return null;
   }

   /**
    * Mirrors equals: the handle's hash, else the id combined with the options, else the identity
    * hash. For example, an empty id hashes to 0, becomes 31 after the addition, then 961 plus the
    * options' hash.
    */
   @Override
   public final int hashCode() {
      MarkerHandle handle = this.marker;
      if (handle != null) {
         return handle.hashCode();
      } else {
         if (this.options != null) {
            int result;
            if (id == null) {
               result = 0;
            } else {
               result = id.hashCode();
            }

            result += 31;
            return result * 31 + this.options.hashCode();
         } else {
            return super.hashCode();
         }
      }
   }

   public final void hideInfoWindow() {
      try {
         if (this.marker != null) {
            this.marker.hideInfoWindow();
            return;
         }

         MapDelegate map = this.mapRef.get();
         if (!TextUtils.isEmpty(id) && map != null) {
            map.hideInfoWindow(id);
         }
      } catch (Throwable e) {
         e.printStackTrace();
      }
   }

   /**
    * False without options; otherwise options.G() decides. getPosition uses this to choose the
    * MapConfig conversion.
    */
   public final boolean isCustomMarker() {
      MarkerOptions opts = this.options;
      return opts != null ? opts.G() : false;
   }

   @Override
   public final boolean isDraggable() {
      MarkerHandle handle = this.marker;
      if (handle != null) {
         MarkerState state = handle.getState();
         if (state != null) {
            return state.isDraggable();
         }
      } else {
         MarkerOptions opts = this.options;
         if (opts != null) {
            return opts.D();
         }
      }

      return this.visible;
   }

   public final boolean isInfoWindowEnabled() {
      MarkerHandle handle = this.marker;
      if (handle != null) {
         return handle.isInfoWindowEnabled();
      } else {
         MarkerOptions opts = this.options;
         return opts != null ? opts.z() : false;
      }
   }

   /**
    * Without a handle, only a Boolean reply from the map counts. A null reply, a reply of another
    * type, an empty id or a collected map all give false.
    */
   public final boolean isInfoWindowShown() {
      MarkerHandle handle = this.marker;
      if (handle != null) {
         return handle.isInfoWindowShown();
      } else {
         MapDelegate map = this.mapRef.get();
         if (!TextUtils.isEmpty(id) && map != null) {
            Object result = this.callMapMethod("isInfoWindowShown", null);
            if (result instanceof Boolean) {
               return (Boolean)result;
            }
         }

         return false;
      }
   }

   public final boolean isVisible() {
      try {
         if (this.marker != null) {
            return this.marker.isVisible();
         }

         if (this.options != null) {
            return this.options.H();
         }
      } catch (Throwable e) {
         e.printStackTrace();
      }

      return false;
   }

   public final void remove() {
      try {
         if (this.marker != null) {
            this.marker.remove();
            return;
         }

         // The window is hidden only when the map reports it shown, and this happens before the
         // overlay itself is removed.
         if (this.isInfoWindowShown()) {
            this.hideInfoWindow();
         }

         MapDelegate map = this.mapRef.get();
         if (map != null) {
            map.removeOverlay(id);
         }
      } catch (Throwable e) {
         e.printStackTrace();
      }
   }

   /**
    * No try block surrounds this method, so exceptions from the state, the options or the map
    * reach the caller. The handle path does nothing when the state is null.
    */
   public final void setAlpha(float alpha) {
      MarkerHandle handle = this.marker;
      if (handle != null) {
         MarkerState state = handle.getState();
         if (state != null) {
            state.setAlpha(alpha);
         }
      } else {
         MarkerOptions opts = this.options;
         if (opts != null) {
            opts.a(alpha);
            this.updateMap();
         }
      }
   }

   public final void setAnchor(float anchorU, float anchorV) {
      try {
         if (this.marker != null) {
            this.marker.setAnchor(anchorU, anchorV);
            return;
         }

         if (this.options != null) {
            this.options.a(anchorU, anchorV);
            this.updateMap();
         }
      } catch (Throwable e) {
         e.printStackTrace();
      }
   }

   /**
    * Options mode keeps no clickable value locally; the flag goes straight to the map by name in a
    * one-element argument array.
    */
   public final void setClickable(boolean flag) {
      MarkerHandle handle = this.marker;
      if (handle != null) {
         MarkerState state = handle.getState();
         if (state != null) {
            state.setClickable(flag);
         }
      } else {
         this.callMapMethod("setClickable", new Object[]{Boolean.valueOf(flag)});
      }
   }

   public final void setDraggable(boolean dragable) {
      // Recorded before either path runs, so isDraggable can fall back to this value even when no
      // state or options exist.
      this.visible = dragable;
      MarkerHandle handle = this.marker;
      if (handle != null) {
         MarkerState state = handle.getState();
         if (state != null) {
            state.setDraggable(dragable);
         }
      } else {
         MarkerOptions opts = this.options;
         if (opts != null) {
            opts.d(dragable);
            this.updateMap();
         }
      }

   }

   public final void setFlat(boolean flat) {
      try {
         if (this.marker != null) {
            this.marker.setFlat(flat);
            return;
         }

         if (this.options != null) {
            this.options.e(flat);
            this.updateMap();
         }
      } catch (Throwable e) {
         e.printStackTrace();
      }
   }

   public final void setIcon(BitmapDescriptor icon) {
      // A null icon is ignored in both modes, leaving the current icon in place.
      if (icon != null) {
         try {
            if (this.marker != null) {
               this.marker.setIcon(icon);
               return;
            }

            if (this.options != null) {
               this.options.a(icon);
               this.updateMap();
            }
         } catch (Throwable e) {
            e.printStackTrace();
         }
      }

   }

   /**
    * As with the other setters, the handle path returns early, so updateMap runs only after the
    * options have been changed.
    */
   public final void setPosition(LatLng latLng) {
      try {
         if (this.marker != null) {
            this.marker.setPosition(latLng);
            return;
         }

         if (this.options != null) {
            this.options.a(latLng);
            this.updateMap();
         }
      } catch (Throwable e) {
         e.printStackTrace();
      }
   }

   public final void setRotation(float rotation) {
      TransformableOverlay handle = this.marker;
      if (handle != null) {
         handle.setRotation(rotation);
      } else {
         MarkerOptions opts = this.options;
         if (opts != null) {
            opts.c(rotation);
            this.updateMap();
         }
      }

   }

   public final void setSnippet(String snippet) {
      try {
         if (this.marker != null) {
            this.marker.setSnippet(snippet);
            return;
         }

         if (this.options != null) {
            this.options.b(snippet);
            this.updateMap();
         }
      } catch (Throwable e) {
         e.printStackTrace();
      }
   }

   public final void setTitle(String title) {
      try {
         if (this.marker != null) {
            this.marker.setTitle(title);
            return;
         }

         if (this.options != null) {
            this.options.a(title);
            this.updateMap();
         }
      } catch (Throwable e) {
         e.printStackTrace();
      }
   }

   public final void setTouchable(boolean touchable) {
      try {
         if (this.marker != null) {
            this.marker.setTouchable(touchable);
            return;
         }

         if (this.options != null) {
            this.options.c(touchable);
            this.updateMap();
         }
      } catch (Throwable e) {
         e.printStackTrace();
      }
   }

   public final void setVisible(boolean visible) {
      try {
         if (this.marker != null) {
            this.marker.setVisible(visible);
            return;
         }

         if (this.options != null) {
            this.options.h(visible);
            this.updateMap();
         }
      } catch (Throwable e) {
         e.printStackTrace();
      }
   }

   public final void setZIndex(float zIndex) {
      try {
         if (this.marker != null) {
            this.marker.setZIndex(zIndex);
            return;
         }

         if (this.options != null) {
            this.options.b(zIndex);
            this.updateMap();
         }
      } catch (Throwable e) {
         e.printStackTrace();
      }
   }

   /**
    * Sends the whole options object, not just the changed field, to the map under this id. An
    * empty id, a collected map or any throwable turns the call into a silent no-op.
    */
   public final void updateMap() {
      try {
         MapDelegate map = this.mapRef.get();
         if (TextUtils.isEmpty(id)) {
            return;
         }

         if (map == null) {
            return;
         }

         if (map != null) {
            map.setOverlayOptions(id, this.options);
         }
      } catch (Throwable e) {
         // ignored
      }
   }
}

/*
 * Abstract marker type on OverlayBase; subclasses such as MarkerDelegate supply the id, position,
 * text and drag state.
 */
package app.map.overlay;

import com.amap.api.maps.model.LatLng;

public abstract class MarkerBase extends OverlayBase {
   public MarkerBase(String id) {
      super(id);
   }

   public abstract String getId();

   public abstract LatLng getPosition();

   public abstract String getSnippet();

   public abstract String getTitle();

   public abstract boolean isDraggable();
}

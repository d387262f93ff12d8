/*
 * Mutable holder for a LatLng, an IPoint, two text fields and a tag, with identity decided by the
 * tag. Instances whose tags are both non-null compare and hash by the tag; otherwise equality
 * falls back to object identity.
 */
package app.map.overlay;

import com.amap.api.maps.model.LatLng;
import com.autonavi.amap.mapcore.IPoint;

public class OverlayPosition {
   public LatLng latLng;
   public IPoint point;
   public String snippet;
   public String tag = null;
   public String title;

   public OverlayPosition() {
   }

   public OverlayPosition(LatLng latLng) {
      this.latLng = latLng;
   }

   @Override
   public boolean equals(Object o) {
      if (o == null) {
         return false;
      } else if (o instanceof OverlayPosition) {
         // Example: two instances tagged "a" are equal. If either tag is null, an instance equals
         // only itself.
         return this.tag != null && ((OverlayPosition)o).getTag() != null ? this.tag.equals(((OverlayPosition)o).getTag()) : super.equals(o);
      } else {
         return false;
      }
   }

   public LatLng getLatLng() {
      return this.latLng;
   }

   public IPoint getPoint() {
      return this.point;
   }

   public String getSnippet() {
      return this.snippet;
   }

   public String getTag() {
      return this.tag;
   }

   public String getTitle() {
      return this.title;
   }

   /**
    * Changing the tag while the object sits in a hash-based collection changes its hash, so set
    * the tag before inserting.
    */
   @Override
   public int hashCode() {
      return this.tag != null ? this.tag.hashCode() : super.hashCode();
   }

   public void setLatLng(LatLng latLng) {
      this.latLng = latLng;
   }

   public void setPoint(IPoint point) {
      this.point = point;
   }

   public void setSnippet(String snippet) {
      this.snippet = snippet;
   }

   public void setTag(String tag) {
      this.tag = tag;
   }

   public void setTitle(String title) {
      this.title = title;
   }
}

/*
 * Wraps an engine GroundOverlayHandle so it can act as an OverlayBase, taking identity from the
 * handle when one is present. equals, getId and hashCode each check the handle first and otherwise
 * use the inherited id, which the constructor sets to an empty string. Any throwable is printed
 * and turned into false, null or 0.
 */
package app.map.overlay;

import app.engine.overlay.GroundOverlayHandle;

public class GroundOverlayProxy extends OverlayBase {
   public GroundOverlayHandle delegate;

   public GroundOverlayProxy(GroundOverlayHandle delegate) {
      super("");
      this.delegate = delegate;
   }

   @Override
   public boolean equals(Object other) {
      if (other != null && other instanceof GroundOverlayProxy) {
         try {
            if (this.delegate != null) {
               return this.delegate.isSameAs(((GroundOverlayProxy)other).delegate);
            }

            // Without a handle, two proxies match by identity or by equal ids. Two handle-less
            // proxies both carry the empty id, so they compare equal and both hash to 0.
            return super.equals(other) || java.util.Objects.equals(((GroundOverlayProxy)other).getId(), this.getId());
         } catch (Throwable e) {
            e.printStackTrace();
            return false;
         }
      }

      return false;
   }

   public String getId() {
      try {
         if (this.delegate != null) {
            return this.delegate.getId();
         }

         return id;
      } catch (Throwable e) {
         e.printStackTrace();
         return null;
      }
   }

   @Override
   public int hashCode() {
      try {
         if (this.delegate != null) {
            return this.delegate.getHashCode();
         }

         return java.util.Objects.hashCode(getId());
      } catch (Throwable e) {
         e.printStackTrace();
         return 0;
      }
   }
}

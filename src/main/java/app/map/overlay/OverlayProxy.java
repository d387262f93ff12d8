/*
 * Wraps an engine OverlayHandle as an OverlayBase and takes its identity from the handle when one
 * is present. Without a handle it uses the inherited id, which the constructor sets to an empty
 * string. equals, getId and hashCode print any throwable and return false, null or 0.
 */
package app.map.overlay;

import app.engine.overlay.OverlayHandle;

public final class OverlayProxy extends OverlayBase {
   public OverlayHandle delegate;

   public OverlayProxy(OverlayHandle delegate) {
      super("");
      this.delegate = delegate;
   }

   @Override
   public final boolean equals(Object other) {
      if (other != null && other instanceof OverlayProxy) {
         try {
            if (this.delegate != null) {
               return this.delegate.isSameAs(((OverlayProxy)other).delegate);
            }

            // Without a handle, proxies match by identity or by equal ids, so two handle-less
            // proxies with the empty id compare equal.
            return super.equals(other) || java.util.Objects.equals(((OverlayProxy)other).getId(), this.getId());
         } catch (Throwable e) {
            e.printStackTrace();
            return false;
         }
      }

      return false;
   }

   public final String getId() {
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
   public final int hashCode() {
      try {
         if (this.delegate != null) {
            return this.delegate.getHashCode();
         }

         // Reads the id field directly; this matches getId whenever there is no handle, keeping
         // the hash consistent with equals.
         return java.util.Objects.hashCode(id);
      } catch (Throwable e) {
         e.printStackTrace();
         return 0;
      }
   }
}

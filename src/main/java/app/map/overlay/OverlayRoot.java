/*
 * Root overlay type whose release and ViewState.activate both do nothing.
 */
package app.map.overlay;

public class OverlayRoot {
   public void release() {
   }

   public static class ViewState {
      public boolean active;

      public void activate() {
      }
   }
}

/*
 * Base type holding a public string id; the proxies and MarkerBase extend it.
 */
package app.map.overlay;

public class OverlayBase {
   public String id = "";

   public OverlayBase(String id) {
      this.id = id;
   }
}
